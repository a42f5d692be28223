/*
 * Lists every verse of one sura from QuranDatabase, taking the sura and a starting verse position
 * from the fragment arguments. The list is scrolled to that position. Each row shows the verse
 * text under a "sura.verse" title. The back button pops the fragment back stack, returning to
 * whatever fragment opened this one.
 */
package veldedor.app.msiaprayertimes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import veldedor.app.msiaprayertimes.R;
import veldedor.app.msiaprayertimes.database.QuranDatabase;
import veldedor.app.msiaprayertimes.model.Verse;

public class VerseFragment extends Fragment {

    private ListView lv;
    private Button backButton;
    private TextView mosqueText;
    private QuranDatabase quranDatabase;
    /**
     * Cached so the list is built once per instance; later onCreateView calls return the same
     * view.
     */
    private View rootView;
    private int sura_id, verse_id;

    public VerseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.verse_fragment, container, false);
            quranDatabase = new QuranDatabase(getActivity());

            // Arguments must be set before the fragment is shown; VerseIndexFragment supplies both
            // keys.
            sura_id = getArguments().getInt("sura_id");
            verse_id = getArguments().getInt("verse_id");

            backButton = (Button) rootView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            lv = (ListView) rootView.findViewById(R.id.verse_lv);
            ArrayList<Verse> verselist = quranDatabase.getVerse(sura_id);

            VerseAdapter adapter = new VerseAdapter(verselist);
            lv.setAdapter(adapter);
            // The position is zero-based, so a starting value of 2 scrolls to the third verse.
            lv.setSelection(verse_id);
        }

        return rootView;
    }

    public class VerseAdapter extends BaseAdapter {

        private ArrayList<Verse> verseList;

        public VerseAdapter(ArrayList<Verse> verseList) {
            this.verseList = verseList;
        }

        @Override
        public int getCount() {
            return verseList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index rather than the Verse; getView reads the list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one and inflates only when none is
            // available.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.verse_items, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.verse_title);
            TextView content = (TextView) convertView.findViewById(R.id.verse_content);

            content.setText(verseList.get(position).getAyah_text());
            // Verse numbers are the row position plus one. For example, sura 2 at position 0 is
            // titled "2.1".
            title.setText(""+sura_id+"."+(position+1));

            return convertView;
        }
    }
}
