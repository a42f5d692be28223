package veldedor.app.msiaprayertimes;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

import uk.co.deanwild.flowtextview.FlowTextView;
import veldedor.app.msiaprayertimes.alarm.AlarmNotifications;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the settings from the Time page's button. */
    private static SettingsActivity openSettings() throws Exception {
        MainActivity main = TestApp.start();
        main.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
    }

    /** Taps a preference's row, as a user does. */
    private static void tap(SettingsActivity settings, String key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                shadowOf(settings.getListView()).performItemClick(i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static Switch alarmSwitch(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.alarm_menu_lv);
        return (Switch) rows.getChildAt(row).findViewById(R.id.alarm_menu_item_switch);
    }

    private static int notificationsFor(int alarmCode) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Robolectric.buildIntentService(AlarmNotifications.class,
                new Intent(app, AlarmNotifications.class).putExtra("alarmCode", alarmCode)).handleIntent();
        return shadowOf(manager).size();
    }

    @Test
    public void anAlarmSwitchedOffInTheAlarmsDialogPostsNothing() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, "alarmTime");
        assertTrue(alarmSwitch(0).isChecked());
        alarmSwitch(0).performClick();
        assertFalse(settings.getSharedPreferences("SolatPrefs", Context.MODE_PRIVATE).getBoolean("imsak", true));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tap(settings, "alarmTime");
        assertFalse(alarmSwitch(0).isChecked());
        assertTrue(alarmSwitch(1).isChecked());

        assertEquals(0, notificationsFor(1));
        assertEquals(1, notificationsFor(2));
    }

    @Test
    public void aboutShowsItsMessageInFlowTextView() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, "aboutUs");
        FlowTextView text = (FlowTextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.about_us_textview);
        assertEquals(settings.getString(R.string.about_us_msg), text.getText().toString());
        assertEquals(28 * settings.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
    }

    @Test
    public void timeZoneRateAndEmailOpenTheirScreens() throws Exception {
        SettingsActivity settings = openSettings();
        TimeZone tz = TimeZone.getDefault();
        assertEquals(tz.getDisplayName(false, TimeZone.SHORT) + " (" + tz.getID() + ")",
                settings.findPreference("prefSTZ").getSummary());

        tap(settings, "prefSTZ");
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        tap(settings, "rateUs");
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=veldedor.app.msiaprayertimes"), store.getData());
        tap(settings, "emailUs");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@prayerapp.example", mail.getData().getSchemeSpecificPart());
    }
}
