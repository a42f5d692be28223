/*
 * Finds mosques near the device's last known position through a venue search at
 * Constant.FOURSQUARE_API_BASE and lists them; tapping a row opens a map at that mosque.
 * onCreateView inflates the layout once and reads latitude and longitude from the passive
 * provider, or the network provider if that fails. It starts GetNearestMosque only when online and
 * canRun is true; otherwise the error layout and its retry button show. GetNearestMosque fetches
 * and parses the venues on a background thread, then on the UI thread binds them through
 * CustomMosque and wires item taps. onRequestPermissionsResult clears rootView and canRun's block
 * and re-attaches the fragment so the lookup runs again.
 */
package veldedor.app.msiaprayertimes.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import veldedor.app.msiaprayertimes.ConnectionDetector;
import veldedor.app.msiaprayertimes.R;
import veldedor.app.msiaprayertimes.constant.Constant;
import veldedor.app.msiaprayertimes.model.MosqueItems;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosqueFragment extends Fragment {
    private View rootView;
    private ConnectionDetector cd;
    /**
     * Cleared when the permission is missing or no location is found, which blocks the first
     * search in onCreateView; the retry button does not check it.
     */
    private boolean canRun = true;
    private Button errorButton;
    private TextView errorText, mosqueText;
    private ListView lv;
    private RelativeLayout errorLayout;
    /**
     * Kept as strings because they are concatenated straight into the request URL; they stay null
     * when no location was found.
     */
    private String latitude, longitude;

    /**
     * These three are reassigned by each GetNearestMosque run, so they only hold the latest
     * request and response.
     */
    private OkHttpClient okHttpClient;
    private Request request;
    private Response response;

    private LocationListener locationListener = null;
    private LocationManager locationManager = null;
    private Location location = null;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's own
     * request.
     */
    private final static int REQUEST_LOCATION=2;

    public MosqueFragment() {
        //Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls reuse rootView, so the location
        // lookup and first search run only on the first creation and after the permission is granted.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mosque_fragment, container, false);

            cd = new ConnectionDetector(getActivity());
            errorText = (TextView) rootView.findViewById(R.id.error_text_mosque);
            errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_layout_mosque);
            errorButton = (Button) rootView.findViewById(R.id.error_button_mosque);
            mosqueText = (TextView) rootView.findViewById(R.id.mosque_text);
            lv = (ListView) rootView.findViewById(R.id.mosque_lv);

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // Updating location
            try {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // When permission is missing, it is asked for and no search starts; the error
                    // layout shows until onRequestPermissionsResult redoes the lookup.
                    requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                    canRun = false;
                } else {
                    // getLastKnownLocation can return null when the provider has no fix; reading
                    // coordinates from it then throws NullPointerException, which sends control to
                    // the network-provider fallback below.
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                }
            } catch (NullPointerException e) {
                try {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    longitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                } catch (NullPointerException e1) {
                    // Both providers gave no location, so the search is blocked and the error
                    // layout replaces the list.
                    Toast.makeText(getActivity(), "GPS Location cannot be determined!", Toast.LENGTH_SHORT).show();
                    lv.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    canRun = false;
                }
            }

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KasseFLF.ttf");
            mosqueText.setTypeface(tf);
            errorText.setTypeface(tf);

            // The search needs both a connection and coordinates; failing either leaves the error
            // layout showing until the retry button is pressed.
            if(cd.isConnectingToInternet() && canRun) {
                new GetNearestMosque().execute();
            } else {
                lv.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only connectivity is checked here. The list is made visible before the task
                    // ends, and onPostExecute hides it again if the search yields no list.
                    if(cd.isConnectingToInternet()) {
                        new GetNearestMosque().execute();
                        lv.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the permission dialog is dismissed without an answer, so
        // its length is checked before reading index 0.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The view is made again, so onCreateView looks up the location and searches.
            rootView = null;
            canRun = true;
            // Detaching and attaching the same instance makes the framework call onCreateView
            // again, which now sees rootView as null.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * Fetches venues for the current coordinates off the UI thread and shows them in lv;
     * mosqueInfo stays null when no usable response arrives.
     */
    public class GetNearestMosque extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd;
        private String result;
        private ArrayList<MosqueItems> mosqueInfo;
        /**
         * Built as year, two-digit month and two-digit day, and sent as the v parameter of the
         * request.
         */
        private String date;

        @Override
        protected Void doInBackground(Void... voids) {
            Calendar today = Calendar.getInstance();

            date = String.valueOf(today.get(Calendar.YEAR));

            // Calendar.MONTH counts from zero, hence the +1. With month 3 and day 7 the date
            // becomes the year followed by 0307.
            if((today.get(Calendar.MONTH) + 1) <= 9) {
                date += "0" + String.valueOf(today.get(Calendar.MONTH) + 1);
            } else {
                date += String.valueOf(today.get(Calendar.MONTH) + 1);
            }

            if(today.get(Calendar.DAY_OF_MONTH) <= 9) {
                date += "0" + String.valueOf(today.get(Calendar.DAY_OF_MONTH));
            } else {
                date += String.valueOf(today.get(Calendar.DAY_OF_MONTH));
            }
            Log.d("Solat Malaysia", "Date passed into foursquare = " + date);
            // The query sends the coordinates as ll, a fixed category filter, the client
            // credentials, intent=checkin and the date built above.
            String finalUrl = Constant.FOURSQUARE_API_BASE + "/venues/search?ll=" + latitude + "," + longitude + "&categoryId=4bf58dd8d48988d138941735&client_secret=YOUR_CLIENT_SECRET&client_id=YOUR_CLIENT_ID&intent=checkin&v=" + date;
            // The secret is masked before logging so it does not reach logcat.
            Log.d("URL GPS", finalUrl.replaceAll("client_secret=[^&]*", "client_secret=***"));
            okHttpClient = new OkHttpClient();
            request = new Request.Builder().url(finalUrl).build();
            try {
                // execute blocks until the reply arrives, which is allowed here because
                // doInBackground runs off the UI thread. An IOException leaves result null.
                response = okHttpClient.newCall(request).execute();
                result = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // No response received, leave mosqueInfo null so the error layout shows
            if (result == null) {
                return null;
            }

            try {
                JSONObject jsonResult = new JSONObject(result);
                JSONObject meta = jsonResult.getJSONObject("meta");
                // A meta code other than 200 leaves mosqueInfo null. A JSONException inside the
                // loop keeps the venues already added, so a partial list can still be shown.
                if(meta.getInt("code") == 200) {
                    JSONObject response = jsonResult.getJSONObject("response");
                    JSONArray venues = response.getJSONArray("venues");
                    mosqueInfo = new ArrayList<>();

                    for (int i = 0; i < venues.length(); i++) {
                        JSONObject singleMosqueJSON = venues.getJSONObject(i);
                        MosqueItems singleMosque = new MosqueItems();
                        singleMosque.setName(singleMosqueJSON.getString("name"));
                        JSONObject location = singleMosqueJSON.getJSONObject("location");
                        // "address" or "city" may be absent; the address then shows what there is.
                        String tempAddress = (location.optString("address") + ", " + location.optString("city")).replaceAll("^, |, $", "");
                        singleMosque.setAddress(tempAddress);
                        // The distance arrives in metres as an integer and is divided by 1000.0 to
                        // give kilometres, e.g. 1250 becomes 1.25.
                        double distance = location.getInt("distance") / 1000.0;
                        singleMosque.setDistance(distance);
                        singleMosque.setMosqueLatitude(location.getDouble("lat"));
                        singleMosque.setMosqueLongitude(location.getDouble("lng"));
                        mosqueInfo.add(singleMosque);
                    }
                }
            } catch (JSONException e){
                Log.e("Solat Malaysia", e.toString());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts, and dismissed at the end of
            // onPostExecute on both the success and the error path.
            pd = ProgressDialog.show(getActivity(), null, "Loading...");
        }

        @Override
        protected void onPostExecute(Void result) {
            if(mosqueInfo == null) {
                lv.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                CustomMosque adapter = new CustomMosque(mosqueInfo);
                lv.setAdapter(adapter);
            }

            // The listener is set even when mosqueInfo is null; the list is hidden behind the error
            // layout in that case, so no item can be tapped.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The same coordinates are used as both map centre and query so a map app
                    // places a marker there. Locale.ENGLISH keeps a dot as the decimal separator,
                    // and %f writes six decimals.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f", mosqueInfo.get(i).getMosqueLatitude(), mosqueInfo.get(i).getMosqueLongitude(),
                            mosqueInfo.get(i).getMosqueLatitude(), mosqueInfo.get(i).getMosqueLongitude());
                    Intent i1 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    getActivity().startActivity(i1);
                }
            });
            pd.dismiss();
        }
    }

    /**
     * Binds each MosqueItems to a row of the mosque_items layout, in the order the venues were
     * parsed.
     */
    public class CustomMosque extends BaseAdapter {
        private ArrayList<MosqueItems> mosqueInfo;

        public CustomMosque(ArrayList<MosqueItems> mosqueInfo) {
            super();
            this.mosqueInfo = mosqueInfo;
        }

        @Override
        public int getCount() {
            return mosqueInfo.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than a MosqueItems; onItemClick reads the data
            // from mosqueInfo by index instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is; only a new row is inflated, and the texts below
            // are set in both cases.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.mosque_items, viewGroup, false);
            }

            TextView mosqueName = (TextView) view.findViewById(R.id.mosque_item_name);
            TextView mosqueAddress = (TextView) view.findViewById(R.id.mosque_item_address);
            TextView mosqueDistance = (TextView) view.findViewById(R.id.mosque_item_distance);
            mosqueName.setText(mosqueInfo.get(i).getName());
            mosqueAddress.setText(mosqueInfo.get(i).getAddress());
            // Shows the kilometre value from String.valueOf, e.g. 1.25 KM.
            mosqueDistance.setText(String.valueOf(mosqueInfo.get(i).getDistance()) + " KM");
            return view;
        }
    }
}
