/*
 * Shows a grid of verse numbers for the sura given in the "sura_id" argument, taken from
 * QuranDatabase.getVerseIndex. Tapping a cell replaces the fragment container with a VerseFragment
 * for that sura, starting at the tapped position. The transaction is added to the back stack, so
 * the VerseFragment's back button returns here. This fragment's own back button pops the stack in
 * turn.
 */
package veldedor.app.msiaprayertimes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import veldedor.app.msiaprayertimes.R;
import veldedor.app.msiaprayertimes.database.QuranDatabase;

public class VerseIndexFragment extends Fragment {

    private Button backButton;
    /**
     * Cached so the grid and its listeners are set up once per instance.
     */
    private View rootView;
    private int sura_id;
    private QuranDatabase quranDatabase;

    private GridView gv;

    public VerseIndexFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.verse_index_fragment, container, false);

            gv = (GridView) rootView.findViewById(R.id.verse_gb);
            backButton = (Button) rootView.findViewById(R.id.back_button);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            quranDatabase = new QuranDatabase(getActivity());

            // The argument must be set by whoever creates this fragment, or getArguments returns
            // nothing to read.
            sura_id = getArguments().getInt("sura_id");

            int[] index = quranDatabase.getVerseIndex(sura_id);

            // Logs the number of verse entries, which is also the number of grid cells.
            Log.i("verse number:", ""+index.length);

            VerseAdapter verseAdapter = new VerseAdapter(index);
            gv.setAdapter(verseAdapter);

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    VerseFragment mFragment = new VerseFragment();

                    Bundle args = new Bundle();
                    // The grid position, not the number shown in the cell, becomes VerseFragment's
                    // starting list position. The third cell therefore opens the third verse
                    // whatever value it displays.
                    args.putInt("verse_id", position);
                    args.putInt("sura_id", sura_id);
                    mFragment.setArguments(args);

                    transaction.replace(R.id.fragment_container, mFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // Adding to the back stack lets VerseFragment's popBackStack bring this grid
                    // back.
                    transaction.addToBackStack("tag");
                    transaction.commit();
                }
            });

        }
        return rootView;
    }

    /**
     * Only getCount and getView carry data. The click listener works from the position, so the
     * placeholder item and id values are never read.
     */
    public class VerseAdapter extends BaseAdapter{

        private int[] dataList;

        public VerseAdapter(int[] dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell on every call and ignores convertView, so cells are never
            // reused.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View gridView = inflater.inflate(R.layout.verse_index_items, null);

            TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);

            // Shows the stored value for the cell, which may differ from position plus one.
            textView.setText(""+dataList[position]);

            return gridView;
        }
    }
}
