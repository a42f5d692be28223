/*
 * Lists the suras loaded from QuranDatabase in a ListView. A tapped sura opens VerseIndexFragment
 * inside this fragment's child container, pushed on the back stack so back returns to the list.
 * The view, the database read and the adapter happen once; later onCreateView calls return the
 * same view.
 */
package veldedor.app.msiaprayertimes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import veldedor.app.msiaprayertimes.ConnectionDetector;
import veldedor.app.msiaprayertimes.R;
import veldedor.app.msiaprayertimes.database.QuranDatabase;
import veldedor.app.msiaprayertimes.model.Sura;

public class QuranFragment extends Fragment{
    private View rootView;
    private ListView lv;
    private QuranDatabase quranDatabase;
    private boolean canRun = true;
    private ConnectionDetector cd;
    private Request request;
    private OkHttpClient okHttpClient;
    private Response response;
    private TextView mosqueText;
    private TextView errorText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across calls, so the database is read and the adapter built only the
        // first time the view is requested.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.quran_fragment,container,false);
            lv = (ListView)rootView.findViewById(R.id.quran_lv);
            quranDatabase = new QuranDatabase(getActivity());

            // The suras are read on the calling thread, the main thread, while the view is first
            // built.
            ArrayList<Sura> sura = quranDatabase.getSura();

            CustomSura adapter = new CustomSura(sura);

            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FragmentTransaction transaction = getChildFragmentManager()
                            .beginTransaction();
                    VerseIndexFragment verseIndexFragment = new VerseIndexFragment();
                    Bundle bundle = new Bundle();
                    // Sura ids are 1-based: position 0 sends sura_id 1 and position 113 sends 114.
                    // This relies on getSura returning suras in id order.
                    bundle.putInt("sura_id",position+1);
                    verseIndexFragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_container,verseIndexFragment);
                    // The entry is named with the string "null" rather than left unnamed. Either
                    // way, back pops VerseIndexFragment and shows the list again.
                    transaction.addToBackStack("null");
                    transaction.commit();
                }
            });
        }
        return rootView;
    }
    /*
        Sura adapter pass in 2 values. Anglicized and English name of each sura
         */
    public class CustomSura extends BaseAdapter{
        /**
         * Holds the list passed to the constructor, so rows reflect that list's contents at the
         * time the adapter is bound.
         */
        private ArrayList<Sura> suraList;
        public CustomSura(ArrayList<Sura> suraList){
            this.suraList = suraList;
        }
        @Override
        public int getCount() {
            return suraList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView passes back a used row when it has one. A new row is inflated only when
            // convertView is null, and both texts are always reset so a reused row shows the new
            // sura.
            if(convertView==null){
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.sura_items,parent,false);
            }
            // The two views are looked up on every call because no holder is cached on the row.
            TextView anglicizedTV = (TextView)convertView.findViewById(R.id.sura_item_anglicized);
            TextView englishTV = (TextView)convertView.findViewById(R.id.sura_item_english);

            anglicizedTV.setText(suraList.get(position).getAnglicized());
            englishTV.setText(suraList.get(position).getEnglish());

            return convertView;
        }
    }
}
