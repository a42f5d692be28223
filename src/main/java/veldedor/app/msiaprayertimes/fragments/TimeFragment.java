/*
 * Shows today's prayer times for the place saved in the "SolatPrefs" preferences, read from the
 * local Database by place code and date. onCreateView inflates and wires the layout once and fills
 * it. onResume and a place picked in PlaceListClass reload it through getPrayerTime.
 * setValueToScreen formats each timestamp as HH:mm and highlights the first time not yet passed as
 * the next prayer. It also shows the place name and a Malay date, then hands the same Times to
 * AlarmSet.
 */
package veldedor.app.msiaprayertimes.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import veldedor.app.msiaprayertimes.ConnectionDetector;
import veldedor.app.msiaprayertimes.PlaceListClass;
import veldedor.app.msiaprayertimes.R;
import veldedor.app.msiaprayertimes.SettingsActivity;
import veldedor.app.msiaprayertimes.alarm.AlarmSet;
import veldedor.app.msiaprayertimes.database.Database;
import veldedor.app.msiaprayertimes.model.PrayerTimeModel;
import veldedor.app.msiaprayertimes.model.Times;

public class TimeFragment extends Fragment {
    private TextView nextPrayerName;
    private TextView nextPrayerTime;
    private TextView imsak, subuh, zohor, asar, maghrib, isyak, syuruk;
    private TextView imsakLabel, subuhLabel, syurukLabel, zohorLabel, asarLabel, maghribLabel, isyakLabel;
    private TextView placeName, todayDate;
    private ImageView pin;
    private Button settingBtn;

    private Database database;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * One listener shared by the pin image and the place name, so tapping either opens the place
     * list with the same request code.
     */
    private PlaceOnClick thisClick;
    /**
     * Kept across onCreateView calls, so the layout is inflated and the setup below runs once per
     * fragment instance; later calls return the same view.
     */
    private View rootView;
    private OkHttpClient okHttpClient;
    private Request request;
    private Response response;
    private Gson gson;

    public TimeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists, the cached view is returned as it is, and the next
        // onResume refreshes its contents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.time_fragment, container, false);

            Calendar date = Calendar.getInstance();
            String dateString = (String) DateFormat.format("yyyy-MM-dd", date);

            // Must run before getPrayerTimeLocal, because the database and prefs fields it reads
            // are created there.
            this.instantiateAll();

            Times times = getPrayerTimeLocal(dateString);
            // A zero in any of these six times leaves the screen unfilled and sets no alarms;
            // Imsak is not part of the check.
            if(times.getSubuh() != 0 && times.getSyuruk() != 0 && times.getZohor() != 0 && times.getAsar() != 0 && times.getMaghrib() != 0 && times.getIsyak() != 0){
                this.setValueToScreen(times);
            }

            pin.setOnClickListener(thisClick);
            placeName.setOnClickListener(thisClick);
        }

        return rootView;
    }

    private void instantiateAll() {
        nextPrayerTime = (TextView) rootView.findViewById(R.id.tf_next_prayer_time);

        imsak = (TextView) rootView.findViewById(R.id.tf_imsak);
        subuh = (TextView) rootView.findViewById(R.id.tf_subuh);
        syuruk = (TextView) rootView.findViewById(R.id.tf_syuruk);
        zohor = (TextView) rootView.findViewById(R.id.tf_zohor);
        asar = (TextView) rootView.findViewById(R.id.tf_asar);
        maghrib = (TextView) rootView.findViewById(R.id.tf_maghrib);
        isyak = (TextView) rootView.findViewById(R.id.tf_isyak);

        imsakLabel = (TextView) rootView.findViewById(R.id.tf_imsak_label);
        subuhLabel = (TextView) rootView.findViewById(R.id.tf_subuh_label);
        syurukLabel = (TextView) rootView.findViewById(R.id.tf_syuruk_label);
        zohorLabel = (TextView) rootView.findViewById(R.id.tf_zohor_label);
        asarLabel = (TextView) rootView.findViewById(R.id.tf_asar_label);
        maghribLabel = (TextView) rootView.findViewById(R.id.tf_maghrib_label);
        isyakLabel = (TextView) rootView.findViewById(R.id.tf_isyak_label);

        // Both the first load in onCreateView and every later refresh read through this Database
        // instance.
        database = new Database(getActivity());

        thisClick = new PlaceOnClick();
        // Holds the chosen place under "place" and its code under "code"; onActivityResult writes
        // both through the editor below.
        prefs = getActivity().getSharedPreferences("SolatPrefs", Context.MODE_PRIVATE);
        editor = prefs.edit();

        pin = (ImageView) rootView.findViewById(R.id.tf_pin_image);
        placeName = (TextView) rootView.findViewById(R.id.tf_current_location);
        todayDate = (TextView) rootView.findViewById(R.id.tf_today_date);
        settingBtn = (Button) rootView.findViewById(R.id.settings_button);

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SettingsActivity.class);
                startActivity(i);
            }
        });

        // Set Font face
        Typeface nptTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KasseFLF.ttf");
        nextPrayerTime.setTypeface(nptTypeface);
        todayDate.setTypeface(nptTypeface);
    }

    /**
     * Writes the seven formatted times, picks the highlighted row, then sets the place, the date
     * and the alarms. Every row gets an explicit colour, so a previous highlight is cleared on
     * each refresh.
     */
    private void setValueToScreen(Times times){
        String imsakValue = convertToString(times.getImsak());
        String subuhValue = convertToString(times.getSubuh());
        String syurukValue = convertToString(times.getSyuruk());
        String zohorValue = convertToString(times.getZohor());
        String asarValue = convertToString(times.getAsar());
        String maghribValue = convertToString(times.getMaghrib());
        String isyakValue = convertToString(times.getIsyak());
        imsak.setText(imsakValue);
        subuh.setText(subuhValue);
        syuruk.setText(syurukValue);
        zohor.setText(zohorValue);
        asar.setText(asarValue);
        maghrib.setText(maghribValue);
        isyak.setText(isyakValue);

        // Epoch millis do not depend on the time zone, so the comparisons below are unaffected by
        // it. Only the day, month and year fields used for the date string are read in GMT+8.
        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Long currentMillis = current.getTimeInMillis();

        // MONTH is zero-based, hence the +1. For example, day 5 with MONTH 2 gives "5 MAC "
        // followed by the year; the day is not zero-padded.
        String todayDateString =  current.get(Calendar.DAY_OF_MONTH)+" "+returnMonthName(current.get(Calendar.MONTH)+1)+" "+current.get(Calendar.YEAR);

        // Checks the times in order and stops at the first one the current time has not yet
        // passed; equality counts as not passed. For example, a current time after Subuh but
        // before Syuruk falls through the first two tests, so Syuruk is shown as next and coloured
        // green.
        if(currentMillis <= times.getImsak()){
            nextPrayerTime.setText(imsakValue);
            setColorToGreen(imsakLabel, imsak);
            setColorToWhite(subuhLabel, subuh);
            setColorToWhite(syurukLabel, syuruk);
            setColorToWhite(zohorLabel, zohor);
            setColorToWhite(asarLabel, asar);
            setColorToWhite(maghribLabel, maghrib);
            setColorToWhite(isyakLabel, isyak);
        } else if(currentMillis <= times.getSubuh()){
            nextPrayerTime.setText(subuhValue);
            setColorToWhite(imsakLabel, imsak);
            setColorToGreen(subuhLabel, subuh);
            setColorToWhite(syurukLabel, syuruk);
            setColorToWhite(zohorLabel, zohor);
            setColorToWhite(asarLabel, asar);
            setColorToWhite(maghribLabel, maghrib);
            setColorToWhite(isyakLabel, isyak);
        } else if(currentMillis <= times.getSyuruk()){
            nextPrayerTime.setText(syurukValue);
            setColorToWhite(imsakLabel, imsak);
            setColorToWhite(subuhLabel, subuh);
            setColorToGreen(syurukLabel, syuruk);
            setColorToWhite(zohorLabel, zohor);
            setColorToWhite(asarLabel, asar);
            setColorToWhite(maghribLabel, maghrib);
            setColorToWhite(isyakLabel, isyak);
        } else if(currentMillis <= times.getZohor()){
            nextPrayerTime.setText(zohorValue);
            setColorToWhite(imsakLabel, imsak);
            setColorToWhite(subuhLabel, subuh);
            setColorToWhite(syurukLabel, syuruk);
            setColorToGreen(zohorLabel, zohor);
            setColorToWhite(asarLabel, asar);
            setColorToWhite(maghribLabel, maghrib);
            setColorToWhite(isyakLabel, isyak);
        } else if(currentMillis <= times.getAsar()){
            nextPrayerTime.setText(asarValue);
            setColorToWhite(imsakLabel, imsak);
            setColorToWhite(subuhLabel, subuh);
            setColorToWhite(syurukLabel, syuruk);
            setColorToWhite(zohorLabel, zohor);
            setColorToGreen(asarLabel, asar);
            setColorToWhite(maghribLabel, maghrib);
            setColorToWhite(isyakLabel, isyak);
        } else if(currentMillis <= times.getMaghrib()){
            nextPrayerTime.setText(maghribValue);
            setColorToWhite(imsakLabel, imsak);
            setColorToWhite(subuhLabel, subuh);
            setColorToWhite(syurukLabel, syuruk);
            setColorToWhite(zohorLabel, zohor);
            setColorToWhite(asarLabel, asar);
            setColorToGreen(maghribLabel, maghrib);
            setColorToWhite(isyakLabel, isyak);
        } else if(currentMillis <= times.getIsyak() || currentMillis > times.getIsyak()){
            nextPrayerTime.setText(isyakValue);
            setColorToWhite(imsakLabel, imsak);
            setColorToWhite(subuhLabel, subuh);
            setColorToWhite(syurukLabel, syuruk);
            setColorToWhite(zohorLabel, zohor);
            setColorToWhite(asarLabel, asar);
            setColorToWhite(maghribLabel, maghrib);
            setColorToGreen(isyakLabel, isyak);
        }

        // Shows "Putra Jaya" when no place has been saved yet, upper-cased like any stored name.
        placeName.setText(prefs.getString("place", "Putra Jaya").toUpperCase());
        todayDate.setText(todayDateString);

        AlarmSet alarmSet = new AlarmSet(getActivity());
        // Alarms are set from the same Times every time the screen is filled.
        alarmSet.initAlarm(times);
    }

    /**
     * Expects a 1-to-12 month number and returns its Malay name in capitals; any other number
     * returns null.
     */
    private String returnMonthName(int month){
        String str = null;

        switch (month){
            case 1 : str = "JANUARI";
                break;
            case 2 : str = "FEBRUARI";
                break;
            case 3 : str = "MAC";
                break;
            case 4 : str = "APRIL";
                break;
            case 5 : str = "MEI";
                break;
            case 6 : str = "JUN";
                break;
            case 7 : str = "JULAI";
                break;
            case 8 : str = "OGOS";
                break;
            case 9 : str = "SEPTEMBER";
                break;
            case 10 : str = "OKTOBER";
                break;
            case 11 : str = "NOVEMBER";
                break;
            case 12 : str = "DISEMBER";
                break;
        }

        return str;
    }

    private void setColorToGreen(TextView label, TextView value){
        label.setTextColor(Color.parseColor("#55751E"));
        value.setTextColor(Color.parseColor("#55751E"));
    }

    private void setColorToWhite(TextView label, TextView value){
        label.setTextColor(Color.parseColor("#ffffff"));
        value.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Formats epoch millis as a zero-padded 24-hour "HH:mm" in the device's default time zone. For
     * example, 5:07 in the morning gives "05:07" and 13:45 gives "13:45".
     */
    private String convertToString(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Log.d("timestamp", ""+ calendar.getTime());

        String str = new String();
        String hour = new String();
        String minute = new String();
        // Hours and minutes of 0 to 9 get a leading zero so every result is five characters.
        if(calendar.get(Calendar.HOUR_OF_DAY) <= 9){
            hour = "0"+calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = ""+calendar.get(Calendar.HOUR_OF_DAY);
        }

        if(calendar.get(Calendar.MINUTE) <= 9){
            minute = "0"+calendar.get(Calendar.MINUTE);
        } else {
            minute = ""+calendar.get(Calendar.MINUTE);
        }
        str = hour+":"+minute;
        return str;
    }

    /**
     * Maps the saved place name to a code through the database, then fetches that date's row for
     * the code. The "code" preference written in onActivityResult is not read here.
     */
    private Times getPrayerTimeLocal(String date){
        String code = database.getCode(prefs.getString("place", "putrajaya"));

        Times times = database.getTime(date, code);
        return times;
    }

    /**
     * Repeats the first load from onCreateView with the same all-non-zero guard. It is used for
     * refreshes after resume and after a new place is chosen.
     */
    private void getPrayerTime(){
        Calendar date = Calendar.getInstance();
        String dateString = (String) DateFormat.format("yyyy-MM-dd", date);
        Times times = getPrayerTimeLocal(dateString);
        if(times.getSubuh() != 0 && times.getSyuruk() != 0 && times.getZohor() != 0 && times.getAsar() != 0 && times.getMaghrib() != 0 && times.getIsyak() != 0){
            this.setValueToScreen(times);
        }

    }

    /**
     * Uses request code 888, which onActivityResult checks before applying the picked place.
     */
    private class PlaceOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), PlaceListClass.class);
            startActivityForResult(i,888);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including right after onCreateView, so the
        // screen is refilled and the alarms are set again each time.
        this.getPrayerTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        // The result is applied only while connected; when offline the chosen place is dropped and
        // nothing is saved.
        if (cd.isConnectingToInternet()){
            if (requestCode == 888) {
                // Make sure the request was successful
                if (resultCode == Activity.RESULT_OK) {
                    // The returned Intent is expected to carry both a "code" and a "place" extra.
                    editor.putString("code", data.getExtras().getString("code"));
                    editor.putString("place", data.getExtras().getString("place"));
                    // commit writes synchronously, so the getPrayerTime call below already reads
                    // the new place.
                    editor.commit();

                    getPrayerTime();
                }
            }
        }
    }

    private class GetPrayerTimeJSON extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(getActivity(), null, "Memuat turun jadual terkini...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String code = database.getCode(prefs.getString("place", "putrajaya"));
            String url = "http://mpt.i906.my/mpt.json?code=" + code + "&filter=3";

            PrayerTimeModel model;

            okHttpClient = new OkHttpClient();
            request = new Request.Builder()
                    .url(url)
                    .build();

            try {
                response = okHttpClient.newCall(request).execute();
                String responseString = response.body().string();
                // Process responseString JSON

                model = gson.fromJson(responseString, PrayerTimeModel.class);

                /**
                 * Delete old prayer time from database
                 */
                database.deleteTimes();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Calendar date = Calendar.getInstance();
            String dateString = (String) DateFormat.format("yyyy-MM-dd", date);
            setValueToScreen(getPrayerTimeLocal(dateString));

            pd.dismiss();
        }
    }
}
