/*
 * Posts the notification for a prayer alarm on the service's worker thread, handling one intent at
 * a time. onHandleIntent stores the preferences and the alarm code in fields. checkAlarm then
 * picks the title and text for that code and skips prayers the user has switched off.
 * generateNotification builds and posts the notification from those same fields, so they must be
 * set before checkAlarm runs. Last, the wake lock that AlarmReceiver took through
 * startWakefulService is released.
 */
package veldedor.app.msiaprayertimes.alarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import veldedor.app.msiaprayertimes.MainActivity;
import veldedor.app.msiaprayertimes.R;

import static veldedor.app.msiaprayertimes.constant.Constant.*;

public class AlarmNotifications extends IntentService {
    private SharedPreferences prefs;
    private NotificationManager mManager;
    private Bundle bundle;
    /**
     * Also serves as the request code of the notification's pending intent; 0 when the intent
     * carried no extras.
     */
    private int alarmCode = 0;

    public AlarmNotifications() {
        super("AlarmNotifications");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.bundle = intent.getExtras();
        // With no extras, bundle is null and getInt throws; the catch turns that into code 0,
        // which shows the generic notification. A bundle without the key also yields 0 from
        // getInt.
        try {
            alarmCode = bundle.getInt("alarmCode");
        } catch (NullPointerException e) {
            alarmCode = 0;
        }
        checkAlarm(alarmCode);
        // Must follow checkAlarm so the device stays awake until the notification is posted; it
        // releases the wake lock held for this intent.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    /**
     * The notification reopens MainActivity; CLEAR_TOP with SINGLE_TOP brings an existing instance
     * forward instead of stacking a new one.
     */
    private void generateNotification(String title, String desc) {
        mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent2 = new Intent(this, MainActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // the alarm code keeps the pending intent unique per prayer
        PendingIntent pIntent = PendingIntent.getActivity(
                getApplicationContext(), alarmCode, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        Notification noti = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(desc)
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_launcher).build();
        noti.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

        // An unset preference counts as "nosound" and takes every default. Any other value is the
        // name of a raw resource, whose id becomes an android.resource URI; getIdentifier gives id
        // 0 for an unknown name.
        if (prefs.getString("alarmsound", "nosound")
                .equals("nosound"))
            noti.defaults = Notification.DEFAULT_ALL;
        else {
            noti.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            int resID = getResources().getIdentifier(prefs.getString("alarmsound", "sound3"), "raw", getPackageName());
            noti.sound = Uri.parse("android.resource://" + getPackageName() + "/" + resID);
        }

        // The id is always 0, so each prayer's notification replaces the one before it.
        mManager.notify(0, noti);

    }

    private void checkAlarm(int alarmCode) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Alarm codes 1 to 7 from AlarmSet stand for imsak through isyak, while the labels reuse
        // constants valued 0 to 6. Each case therefore announces the prayer one place earlier in
        // the constant list; for example, code 1 (CONST_SUBUH) reports imsak. A prayer is
        // announced unless its key is stored as false.
        switch (alarmCode) {


            // Code 0 is posted without checking any preference.
            case CONST_IMSAK:
                generateNotification(TAG, "Masanya untuk Solat...");
                break;
            case CONST_SUBUH:
                if (prefs.getBoolean(KEY_IMSAK, true))
                    generateNotification("Solat Imsak", "Solat Imsak di kawasan " + prefs.getString("place", ""));
                break;
            case CONST_SYURUK:
                if (prefs.getBoolean(KEY_SUBUH, true))
                    generateNotification("Solat Subuh", "Solat Subuh di kawasan "+prefs.getString("place", ""));
                break;
            case CONST_ZOHOR:
                if (prefs.getBoolean(KEY_SYURUK, true))
                    generateNotification("Solat Syuruk", "Solat Syuruk di kawasan "+prefs.getString("place", ""));
                break;
            case CONST_ASAR:
                if (prefs.getBoolean(KEY_ZOHOR, true))
                    generateNotification("Solat Zohor", "Solat Zohor di kawasan "+prefs.getString("place", ""));
                break;
            case CONST_MAGHRIB:
                if (prefs.getBoolean(KEY_ASAR, true))
                    generateNotification("Solat Asar", "Solat Asar di kawasan "+prefs.getString("place", ""));
                break;
            case CONST_ISYAK:
                if (prefs.getBoolean(KEY_MAGHRIB, true))
                    generateNotification("Solat Maghrib", "Solat Maghrib di kawasan "+prefs.getString("place", ""));
                break;
            // Code 7 has no named constant here; it is the isyak alarm that AlarmSet sets.
            case 7:
                if (prefs.getBoolean(KEY_ISYAK, true))
                    generateNotification("Solat Isyak", "Solat Isyak di kawasan "+prefs.getString("place", ""));
                break;

        }
    }
}
