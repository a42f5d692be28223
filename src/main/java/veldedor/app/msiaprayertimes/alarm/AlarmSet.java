/*
 * Keeps exactly one prayer alarm pending, and its code tells what comes next. initAlarm picks the
 * first of today's seven times that is still in the future. Each time an alarm fires, setNextAlarm
 * schedules the following prayer, and isyak rolls over to tomorrow's imsak. Times come from
 * Database.getTime for the place stored under "place" in the shared preferences. Every alarm goes
 * through setAlarm, which broadcasts to AlarmReceiver with a code from 1 to 7.
 */
package veldedor.app.msiaprayertimes.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;

import veldedor.app.msiaprayertimes.database.Database;
import veldedor.app.msiaprayertimes.model.Times;

import static veldedor.app.msiaprayertimes.constant.Constant.PREFS;

public class AlarmSet {
    private Context context;
    /**
     * Loaded only by the methods that need the place name.
     */
    private SharedPreferences prefs;

    public AlarmSet(Context context) {
        this.context = context;
    }

    /*
    initAlarm sets the alarm for the next prayer still ahead today,
     or for tomorrow's imsak when all of today's have passed
     */
    public void initAlarm(Times today) {
        // The checks run in prayer order, so the earliest future time wins. If no row matched
        // today, every time is 0, and the chain falls through to tomorrow's imsak.
        if (convertToLong(today.getImsak()) > System.currentTimeMillis()) {
            setAlarm(1, convertToLong(today.getImsak()), "Imsak ALARM : ", "Today Imsak");
        } else if (convertToLong(today.getSubuh()) > System.currentTimeMillis()) {
            setAlarm(2, convertToLong(today.getSubuh()), "Subuh ALARM : ", "Today Subuh");
        } else if (convertToLong(today.getSyuruk()) > System.currentTimeMillis()) {
            setAlarm(3, convertToLong(today.getSyuruk()), "Syuruk ALARM : ", "Today Syuruk");
        } else if (convertToLong(today.getZohor()) > System.currentTimeMillis()) {
            setAlarm(4, convertToLong(today.getZohor()), "Zohor ALARM : ", "Today Zohor");
        } else if (convertToLong(today.getAsar()) > System.currentTimeMillis()) {
            setAlarm(5, convertToLong(today.getAsar()), "Asar ALARM : ", "Today Asar");
        } else if (convertToLong(today.getMaghrib()) > System.currentTimeMillis()) {
            setAlarm(6, convertToLong(today.getMaghrib()), "Maghrib ALARM : ", "Today Maghrib");
        } else if (convertToLong(today.getIsyak()) > System.currentTimeMillis()) {
            setAlarm(7, convertToLong(today.getIsyak()), "Isyak ALARM : ", "Today Isyak");
        } else {
            // Tomorrow's date is formatted as yyyy-MM-dd, the form Database.getTime queries with.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            String sdate = (String) DateFormat.format("yyyy-MM-dd", c);
            Database db = new Database(context);
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // With no stored place, "putrajaya" is looked up instead.
            String code = db.getCode(prefs.getString("place", "putrajaya"));
            Times tomorrow = db.getTime(sdate, code);
            setAlarm(1, convertToLong(tomorrow.getImsak()), "Imsak ALARM : ", "Today Imsak");
        }
    }

    /**
     * Codes 1 to 6 schedule the next prayer of today, and 7 schedules tomorrow's imsak, so the
     * cycle wraps; any other code schedules nothing. If the chosen time has already passed,
     * AlarmManager fires the alarm at once.
     */
    public void setNextAlarm(int currentAlarmCode) {
        Calendar c = Calendar.getInstance();
        String sdate = (String) DateFormat.format("yyyy-MM-dd", c);

        // c1 is one day ahead of c; only case 7 uses it, through tomorrow.
        Calendar c1 = Calendar.getInstance();
        c1.add(Calendar.DATE, 1);
        String sdate1 = (String) DateFormat.format("yyyy-MM-dd", c1);

        Database db = new Database(context);
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String code = db.getCode(prefs.getString("place", "putrajaya"));
        Times today = db.getTime(sdate, code);
        Times tomorrow = db.getTime(sdate1, code);
        Log.d("next_alarm", "" + today.getSubuh());
        switch (currentAlarmCode) {
            case 1:
                setAlarm(2, convertToLong(today.getSubuh()), "Subuh ALARM : ", "Today Subuh");
                break;
            case 2:
                setAlarm(3, convertToLong(today.getSyuruk()), "Syuruk ALARM : ", "Today Syuruk");
                break;
            case 3:
                setAlarm(4, convertToLong(today.getZohor()), "Zohor ALARM : ", "Today Zohor");
                break;
            case 4:
                setAlarm(5, convertToLong(today.getAsar()), "Asar ALARM : ", "Today Asar");
                break;
            case 5:
                setAlarm(6, convertToLong(today.getMaghrib()), "Maghrib ALARM : ", "Today Maghrib");
                break;
            case 6:
                setAlarm(7, convertToLong(today.getIsyak()), "Isyak ALARM : ", "Today Isyak");
                break;
            case 7:
                setAlarm(1, convertToLong(tomorrow.getImsak()), "Imsak ALARM : ", "Today Imsak");
                break;
        }
    }

    /**
     * The request code equals the alarm code and FLAG_UPDATE_CURRENT is set, so there is one
     * pending intent per code. Setting a code again replaces its earlier alarm, while alarms under
     * other codes stay scheduled.
     */
    private void setAlarm(int alarmCode, long timeInMillis, String logTag, String logMsg) {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context,
                AlarmReceiver.class);
        intent.putExtra("alarmCode", alarmCode);
        PendingIntent pi = PendingIntent
                .getBroadcast(context, alarmCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device when the time comes.
        am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
        Log.d(logTag, logMsg+"  "+timeInMillis);
    }

    /**
     * Returns its input unchanged, since the Times values are already epoch milliseconds.
     */
    private long convertToLong(long time) {
        return time;
    }
}
