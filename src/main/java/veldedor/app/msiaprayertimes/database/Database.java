/*
 * Reads and writes prayer times in a SQLite database that SQLiteAssetHelper opens from the app's
 * bundled assets. The location table maps place names to zone codes, and message_solat holds one
 * row per date and code, with times as clock strings. addTime stores server results as GMT+8 clock
 * times. getTime turns a day's strings back into epoch milliseconds, shifting any time that reads
 * earlier than the one before it by 12 hours. Every public method opens the database itself and
 * closes it before returning.
 */
package veldedor.app.msiaprayertimes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import veldedor.app.msiaprayertimes.model.PrayerTimeModel;
import veldedor.app.msiaprayertimes.model.Times;

public class Database extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "solat_my_android_2018.db";
    private static final int DATABASE_VERSION = 1;
    
    private static final String TABLE_TIMES = "message_solat";
    private static final String TABLE_PLACECODES = "location";

    private static final String COLUMN_DATE = "dispdate";
    private static final String COLUMN_PLACE = "location";
    private static final String COLUMN_CODES = "code";

    private static final String COLUMN_IMSAK = "imsak";
    private static final String COLUMN_SUBUH = "subuh";
    private static final String COLUMN_SYURUK = "syuruk";
    private static final String COLUMN_ZOHOR = "zohor";
    private static final String COLUMN_ASAR = "asar";
    private static final String COLUMN_MAGHRIB = "maghrib";
    private static final String COLUMN_ISYAK = "isyak";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public String getCode(String placeName) {
        String code = null;
        SQLiteDatabase db = this.getWritableDatabase();
        final String query = "SELECT " + COLUMN_CODES + " FROM " + TABLE_PLACECODES + " WHERE "
                + COLUMN_PLACE + " = ?;";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(placeName)});
        // The loop keeps the code of the last matching row; with no match, the result stays null.
        if (cursor.moveToFirst()) {
            do {
                code = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Log.d("Response Time", query);
        return code;
    }

    public String[] getLocation() {
        SQLiteDatabase db = this.getWritableDatabase();
        final String query = "SELECT " + COLUMN_PLACE + " from " + TABLE_PLACECODES + ";";
        Cursor cursor = db.rawQuery(query, null);
        // The array is sized from the row count, so it holds every place name; an empty table
        // gives an empty array.
        String[] locArray = new String[cursor.getCount()];
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                locArray[i] = cursor.getString(0);
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return locArray;
    }

    public void addTime(PrayerTimeModel prayerTimeModel, String code) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Each row is read as subuh, syuruk, zohor, asar, maghrib, isyak, with times in epoch
        // seconds and no imsak value. The date is taken from the subuh time, and the times are
        // stored as the GMT+8 clock times that getTime reads, under the place's code.
        long times[][] = prayerTimeModel.getResponse().getTimes();
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        clock.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Each entry of times covers one day. Rows are only ever added, so only deleteTimes
        // removes earlier data. Example: a subuh of 1700000000 seconds is stored as "06:13:20"
        // under the date "2023-11-15".
        for (long time[] : times) {
            String date = returnDate(time[0]);
            long subuh = time[0];
            long syuruk = time[1];
            long zohor = time[2];
            long asar = time[3];
            long maghrib = time[4];
            long isyak = time[5];
            ContentValues values = new ContentValues();
            values.put(COLUMN_DATE, date);
            values.put(COLUMN_CODES, code);
            // Seconds are multiplied by 1000 as a long before formatting, because SimpleDateFormat
            // works in milliseconds.
            values.put(COLUMN_SUBUH, clock.format(subuh * 1000L));
            values.put(COLUMN_SYURUK, clock.format(syuruk * 1000L));
            values.put(COLUMN_ZOHOR, clock.format(zohor * 1000L));
            values.put(COLUMN_ASAR, clock.format(asar * 1000L));
            values.put(COLUMN_MAGHRIB, clock.format(maghrib * 1000L));
            values.put(COLUMN_ISYAK, clock.format(isyak * 1000L));
            db.insert(TABLE_TIMES, null, values);
        }

        db.close();
    }

    /**
     * Returns epoch milliseconds for the seven prayers on a date given as yyyy-MM-dd. If no row
     * matches, every time is 0.
     */
    public Times getTime(String date, String code) {
        // Stays unfilled unless a row matches.
        Times times = new Times();
        final SQLiteDatabase db = this.getWritableDatabase();
        final String query = "SELECT " + COLUMN_IMSAK + "," + COLUMN_SUBUH + "," + COLUMN_SYURUK + "," + COLUMN_ZOHOR + "," + COLUMN_ASAR + "," + COLUMN_MAGHRIB + "," + COLUMN_ISYAK
                + " FROM " + TABLE_TIMES + " WHERE " + COLUMN_DATE + " =  date(?) and code" + " = ?;";
        Log.d("query", query);
        ArrayList<String> timesStamp = new ArrayList<String>();
        // A null code, as getCode returns for an unknown place, is bound through
        // String.valueOf(Object) as the text "null".
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(date), String.valueOf(code)});
        if (cursor != null)
            if (cursor.moveToFirst()) {
                Log.d("query_start", query);
                do {
                    // Each stored clock time gets the requested date as a prefix to form a full
                    // timestamp. If more than one row matches, later rows append further groups of
                    // seven.
                    timesStamp.add(date + " " + cursor.getString(0));
                    timesStamp.add(date + " " + cursor.getString(1));
                    timesStamp.add(date + " " + cursor.getString(2));
                    timesStamp.add(date + " " + cursor.getString(3));
                    timesStamp.add(date + " " + cursor.getString(4));
                    timesStamp.add(date + " " + cursor.getString(5));
                    timesStamp.add(date + " " + cursor.getString(6));
                } while (cursor.moveToNext());
            }
        // stored times use a 12-hour clock; a time earlier than the one before it is moved into the afternoon
        for (int i=1;i < timesStamp.size();i++) {
            // The comparison uses the previous value after any shift, so shifts carry forward.
            // With syuruk "07:05:00", zohor "01:15:00" becomes "13:15:00". Asar "04:30:00" is then
            // below 13:15 and becomes "16:30:00".
            if (timeToLong(timesStamp.get(i)) < timeToLong(timesStamp.get(i-1))) {
                timesStamp.set(i, timeAdd24(timesStamp.get(i)));
            }
        }
        // Only the first seven timestamps are used, so extra matching rows affect only the
        // shifting loop.
        if (!timesStamp.isEmpty()) {
            times.setImsak(timeToLong(timesStamp.get(0)));
            times.setSubuh(timeToLong(timesStamp.get(1)));
            times.setSyuruk(timeToLong(timesStamp.get(2)));
            times.setZohor(timeToLong(timesStamp.get(3)));
            times.setAsar(timeToLong(timesStamp.get(4)));
            times.setMaghrib(timeToLong(timesStamp.get(5)));
            times.setIsyak(timeToLong(timesStamp.get(6)));
        }
        cursor.close();
        db.close();
        return times;
    }

    /**
     * Adds 12 hours and returns the same pattern; for example, "2024-03-01 01:15:00" gives
     * "2024-03-01 13:15:00". A string that fails to parse leaves tmpDate null, and setTime then
     * throws.
     */
    public String timeAdd24(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        Date tmpDate = null;

        try {
            tmpDate = inputFormat.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tmpDate);
        calendar.add(Calendar.HOUR, 12);

        return inputFormat.format(calendar.getTime());

    }
    
    /**
     * Parses in the device's default time zone and returns epoch milliseconds. Null input or any
     * string that does not fit the pattern returns 0.
     */
    public long timeToLong(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        
        try {
            Date outputDate = inputFormat.parse(time);
            return outputDate.getTime();
        } catch (Exception e) {
            
        }
        
        return 0;
    }

    /**
     * Removes the stored times of every place, not just one code.
     */
    public void deleteTimes() {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM " + TABLE_TIMES;
        db.execSQL(deleteQuery);
        db.close();
    }

    /**
     * The day is computed in GMT+8 from epoch seconds. The output is zero-padded yyyy-MM-dd, for
     * example 1700000000 gives "2023-11-15", the format getTime queries with.
     */
    private String returnDate(long time) {
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        mCalendar.setTimeInMillis(time * 1000L);
        // Calendar.MONTH counts from 0, hence the +1.
        String mmonth = Integer.toString(mCalendar.get(Calendar.MONTH) + 1);
        String mYear = Integer.toString(mCalendar.get(Calendar.YEAR));
        String mDay = Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH));

        String date = mYear + "-" + (mmonth.length() < 2 ? "0" : "") + mmonth + "-" + (mDay.length() < 2 ? "0" : "") + mDay;
        return date;
    }
}
