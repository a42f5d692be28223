/*
 * Shows the place names from the local timetable database as a plain list. When a name is tapped,
 * it hands that name and its code back to the calling activity as a RESULT_OK result, then closes.
 */
package veldedor.app.msiaprayertimes;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import veldedor.app.msiaprayertimes.database.Database;

/**
 * Lists the places of the timetable database; a tap returns the place and its code to the caller.
 */
public class PlaceListClass extends ListActivity {
    private Database database;
    /**
     * Kept so that a tapped position maps back to the same name the adapter shows, in whatever
     * order getLocation returned them.
     */
    private String[] places;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new Database(this);
        places = database.getLocation();
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, places));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent data = new Intent();
        data.putExtra("place", places[position]);
        // The code is looked up by name when the row is tapped, so each shown name needs a
        // matching code in the database.
        data.putExtra("code", database.getCode(places[position]));
        setResult(RESULT_OK, data);
        finish();
    }
}
