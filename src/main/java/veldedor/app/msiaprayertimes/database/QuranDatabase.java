/*
 * Reads sura and verse data from a bundled SQLite database through SQLiteAssetHelper. getSura
 * lists every sura. getVerseIndex and getVerse take a sura id and return that sura's verse ids or
 * its verses. Each method opens and closes the database on its own.
 */
package veldedor.app.msiaprayertimes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

import veldedor.app.msiaprayertimes.model.Sura;
import veldedor.app.msiaprayertimes.model.Verse;

public class QuranDatabase extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "quran.db";
    private static final int DATABASE_VERSION = 1;

    public QuranDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public ArrayList<Sura> getSura() {
        SQLiteDatabase db = this.getWritableDatabase();
        final String query = "SELECT * from sura;";
        ArrayList<Sura> suraList = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Sura sura = new Sura();
                // Columns are read by position: 0 is the id, 1 the anglicized name and 3 the
                // English name, so the sura table's column order must not change. Column 2 is not
                // read.
                sura.setSura_id(cursor.getInt(0));
                sura.setAnglicized(cursor.getString(1));
                sura.setEnglish(cursor.getString(3));
                suraList.add(sura);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return suraList;
    }

    public int[] getVerseIndex(int sura_index) {
        SQLiteDatabase db = this.getWritableDatabase();
        // sura_index is an int, so concatenating it can only add digits to the SQL. Ids come back
        // in ascending order, and an unknown sura gives an empty array.
        final String query = "SELECT verse_id from verse where sura_id = " + (sura_index) + " order by verse_id";
        Cursor cursor = db.rawQuery(query, null);
        int indexArray[] = new int[cursor.getCount()];
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                indexArray[i] = cursor.getInt(0);
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return indexArray;
    }

    public ArrayList<Verse> getVerse(int sura_index) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Unlike getVerseIndex, this query has no ORDER BY, so verses come in whatever order
        // SQLite returns them.
        final String query = "SELECT verse_id,ayah_text from verse where sura_id = " + (sura_index);
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<Verse> verseList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Verse verse = new Verse();
                verse.setVerse_id(cursor.getInt(0));
                verse.setAyah_text(cursor.getString(1));
                verseList.add(verse);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return verseList;
    }
}
