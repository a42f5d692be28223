/*
 * Wakes on each prayer alarm, schedules the next one through AlarmSet and passes the alarm code to
 * AlarmNotifications under a wakeful start.
 */
package veldedor.app.msiaprayertimes.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmSet alarmSet = new AlarmSet(context);
        // The next alarm is set first, so the daily chain continues even if no notification is
        // shown. The intent must carry extras holding "alarmCode".
        alarmSet.setNextAlarm(intent.getExtras().getInt("alarmCode"));

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "wakeup");
        // This wake lock is held only while the service is started; startWakefulService holds
        // another until AlarmNotifications has posted the notification.
        wakelock.acquire();
        Intent serviceIntent = new Intent(context, AlarmNotifications.class);
        serviceIntent.putExtra("alarmCode", intent.getExtras().getInt("alarmCode"));
        startWakefulService(context, serviceIntent);

        wakelock.release();
    }
}
