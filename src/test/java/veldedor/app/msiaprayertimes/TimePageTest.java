package veldedor.app.msiaprayertimes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import veldedor.app.msiaprayertimes.database.Database;
import veldedor.app.msiaprayertimes.model.PrayerTimeModel;
import veldedor.app.msiaprayertimes.model.Times;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimePageTest {
    private static final int[] TIME_IDS = {R.id.tf_imsak, R.id.tf_subuh, R.id.tf_syuruk, R.id.tf_zohor,
            R.id.tf_asar, R.id.tf_maghrib, R.id.tf_isyak};
    private static final int[] LABEL_IDS = {R.id.tf_imsak_label, R.id.tf_subuh_label, R.id.tf_syuruk_label,
            R.id.tf_zohor_label, R.id.tf_asar_label, R.id.tf_maghrib_label, R.id.tf_isyak_label};

    /** Today's stored times of a place as "HH:mm", read straight from the bundled database. */
    private static String[] storedTimes(Activity activity, String place, String date) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("solat_my_android_2018.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT imsak, subuh, syuruk, zohor, asar, maghrib, isyak FROM message_solat"
                + " WHERE code = (SELECT code FROM location WHERE location = ?) AND dispdate = ?", new String[]{place, date});
        assertTrue(c.moveToFirst());
        String[] times = new String[7];
        for (int i = 0; i < 7; i++) {
            int hour = Integer.parseInt(c.getString(i).substring(0, 2));
            // from zohor on, an hour below 12 is in the afternoon
            times[i] = String.format("%02d%s", i >= 3 && hour < 12 ? hour + 12 : hour, c.getString(i).substring(2, 5));
        }
        c.close();
        db.close();
        return times;
    }

    private static String[] shownTimes(Activity activity) {
        String[] shown = new String[7];
        for (int i = 0; i < 7; i++) {
            shown[i] = ((TextView) activity.findViewById(TIME_IDS[i])).getText().toString();
        }
        return shown;
    }

    @Test
    public void startShowsTodaysPutrajayaTimesWithTheNextPrayerHighlighted() throws Exception {
        MainActivity activity = TestApp.start();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        String[] expected = storedTimes(activity, "putrajaya", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertEquals(Arrays.asList(expected), Arrays.asList(shownTimes(activity)));

        String now = new SimpleDateFormat("HH:mm:ss").format(new Date());
        int next = 6;
        while (next > 0 && (expected[next - 1] + ":00").compareTo(now) >= 0) {
            next--;
        }
        assertEquals(expected[next], ((TextView) activity.findViewById(R.id.tf_next_prayer_time)).getText().toString());
        for (int i = 0; i < 7; i++) {
            int colour = Color.parseColor(i == next ? "#55751E" : "#ffffff");
            assertEquals(colour, ((TextView) activity.findViewById(LABEL_IDS[i])).getCurrentTextColor());
            assertEquals(colour, ((TextView) activity.findViewById(TIME_IDS[i])).getCurrentTextColor());
        }
        assertEquals("PUTRA JAYA", ((TextView) activity.findViewById(R.id.tf_current_location)).getText().toString());
    }

    @Test
    public void aPlacePickedFromTheListShowsThatPlaceAndItsTimes() throws Exception {
        MainActivity activity = TestApp.start();
        activity.findViewById(R.id.tf_current_location).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlaceListClass.class.getName(), request.intent.getComponent().getClassName());

        PlaceListClass placeList = Robolectric.buildActivity(PlaceListClass.class, request.intent).setup().get();
        ListView list = placeList.getListView();
        int kuching = Arrays.asList(new Database(placeList).getLocation()).indexOf("kuching");
        shadowOf(list).performItemClick(kuching);
        assertTrue(placeList.isFinishing());
        Intent result = shadowOf(placeList).getResultIntent();
        assertEquals("SWK08", result.getStringExtra("code"));

        shadowOf(activity).receiveResult(request.intent, shadowOf(placeList).getResultCode(), result);
        assertEquals("KUCHING", ((TextView) activity.findViewById(R.id.tf_current_location)).getText().toString());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(Arrays.asList(storedTimes(activity, "kuching", today)), Arrays.asList(shownTimes(activity)));
    }

    @Test
    public void getTimeMovesTwelveHourAfternoonReadingsPastNoon() throws Exception {
        Database database = new Database(TestApp.start());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // stored as 01:07, 04:31, 07:06 and 08:20 after 07:08 in the morning
        Times putrajaya = database.getTime("2026-12-12", "WLY01");
        assertEquals(format.parse("2026-12-12 07:08").getTime(), putrajaya.getSyuruk());
        assertEquals(format.parse("2026-12-12 13:07").getTime(), putrajaya.getZohor());
        assertEquals(format.parse("2026-12-12 16:31").getTime(), putrajaya.getAsar());
        assertEquals(format.parse("2026-12-12 19:06").getTime(), putrajaya.getMaghrib());
        assertEquals(format.parse("2026-12-12 20:20").getTime(), putrajaya.getIsyak());
        // a zohor stored as 12:09 is already past noon and stays
        Times kotaKinabalu = database.getTime("2026-12-12", "SBH07");
        assertEquals(format.parse("2026-12-12 12:09").getTime(), kotaKinabalu.getZohor());
        assertEquals(format.parse("2026-12-12 15:31").getTime(), kotaKinabalu.getAsar());
    }

    @Test
    public void aDayWithoutARowReadsAsZeroAndTimesSavedForItAreReadBack() throws Exception {
        Database database = new Database(TestApp.start());
        assertEquals(0, database.getTime("2031-01-02", "WLY01").getSubuh());

        // as the timetable service sends a day: subuh to isyak in epoch seconds
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String[] clock = {"05:55", "07:19", "13:18", "16:42", "19:16", "20:31"};
        long[] times = new long[6];
        StringBuilder day = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            times[i] = format.parse("2031-01-02 " + clock[i]).getTime();
            day.append(i > 0 ? "," : "").append(times[i] / 1000);
        }
        database.addTime(new Gson().fromJson("{\"response\":{\"times\":[[" + day + "]]}}", PrayerTimeModel.class), "WLY01");
        Times saved = database.getTime("2031-01-02", "WLY01");
        assertEquals(Arrays.asList(times[0], times[1], times[2], times[3], times[4], times[5]), Arrays.asList(
                saved.getSubuh(), saved.getSyuruk(), saved.getZohor(), saved.getAsar(), saved.getMaghrib(), saved.getIsyak()));
        assertEquals(0, database.getTime("2031-01-02", "SBH07").getSubuh());
    }
}
