/*
 * Checks the prayer-alarm chain under Robolectric. The first test stores a place, starts the app
 * and fires the alarm it armed. It then checks three things: the receiver holds a wake lock, the
 * next prayer is armed at the time read from the database for zone WLY01, and AlarmNotifications
 * is started. That service posts a notification naming the prayer and place and releases the lock.
 * The second test sends code 7 straight to the receiver and expects tomorrow's Imsak to be armed
 * next.
 */
package veldedor.app.msiaprayertimes;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import veldedor.app.msiaprayertimes.alarm.AlarmNotifications;
import veldedor.app.msiaprayertimes.alarm.AlarmReceiver;
import veldedor.app.msiaprayertimes.database.Database;
import veldedor.app.msiaprayertimes.model.Times;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Indexed by alarm code minus one, so code 1 is Imsak and code 7 is Isyak.
     */
    private static final String[] PRAYERS = {"Imsak", "Subuh", "Syuruk", "Zohor", "Asar", "Maghrib", "Isyak"};

    @Test
    public void aFiredAlarmSchedulesTheNextPrayerAndPostsItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The place stored here is the name the notification text must repeat.
        app.getSharedPreferences("SolatPrefs", Context.MODE_PRIVATE).edit().putString("place", "putrajaya").commit();
        TestApp.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm armed = alarms.peekNextScheduledAlarm();
        // Which prayer is armed first depends on the clock when the test runs, so the checks below
        // are written in terms of this code.
        int code = shadowOf(armed.operation).getSavedIntent().getIntExtra("alarmCode", 0);

        alarms.fireAlarm(armed);
        shadowOf(getMainLooper()).idle();
        // the phone stays awake until the notification is out
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // Codes wrap from 7 back to 1: for code 3, 3 % 7 + 1 = 4, and for code 7, 7 % 7 + 1 = 1.
        assertEquals(code % 7 + 1, shadowOf(next.operation).getSavedIntent().getIntExtra("alarmCode", 0));
        // the prayer after the fired one: today's, or tomorrow's Imsak after Isyak
        Database database = new Database(app);
        Calendar day = Calendar.getInstance();
        // Times are read by date string and zone code, so the expected trigger matches the
        // database whatever day the test runs.
        Times today = database.getTime(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), "WLY01");
        day.add(Calendar.DATE, 1);
        // after[code - 1] is the time of the prayer that follows the fired one: a fired Imsak,
        // code 1, gives Subuh, and a fired Isyak, code 7, gives tomorrow's Imsak.
        long[] after = {today.getSubuh(), today.getSyuruk(), today.getZohor(), today.getAsar(), today.getMaghrib(),
                today.getIsyak(), database.getTime(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), "WLY01").getImsak()};
        assertEquals(after[code - 1], next.triggerAtTime);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmNotifications.class.getName(), service.getComponent().getClassName());
        // The started intent is handed to the service here, since Robolectric only records a
        // started service and does not run it.
        Robolectric.buildIntentService(AlarmNotifications.class, service).handleIntent();
        // The service must release the wake lock the receiver took once the notification is
        // posted.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Solat " + PRAYERS[code - 1], shadowOf(posted).getContentTitle());
        assertEquals("Solat " + PRAYERS[code - 1] + " di kawasan putrajaya", shadowOf(posted).getContentText());
        // The notification's tap intent opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void afterIsyakTheChainGoesOnToTomorrowsImsak() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is driven directly with Isyak's code, without starting the activity first.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("alarmCode", 7));
        shadowOf(getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(1, shadowOf(next.operation).getSavedIntent().getIntExtra("alarmCode", 0));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        assertEquals(new Database(app).getTime(date, "WLY01").getImsak(), next.triggerAtTime);
    }
}
