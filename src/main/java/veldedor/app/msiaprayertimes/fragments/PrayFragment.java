/*
 * Shows a paged feed of prayer posts from a remote API, lets a logged-in user open a compose
 * screen, and lets any user mark a post as prayed. onCreateView builds the view once and starts
 * GetPrayList for page 1. The endless scroll listener then asks for further pages, while
 * pull-to-refresh and the retry button clear the list and start again from page 1. The fragment
 * and its inner tasks and listener share prayArrayList, currentPage, previousTotal and clears.
 * GetPrayList parses a page off the main thread and appends it in onPostExecute, and PostPray
 * raises one item's count after its request. The adapter reads prayArrayList directly, so each
 * change is followed by notifyDataSetChanged.
 */
package veldedor.app.msiaprayertimes.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import veldedor.app.msiaprayertimes.ConnectionDetector;
import veldedor.app.msiaprayertimes.MainActivity;
import veldedor.app.msiaprayertimes.R;
import veldedor.app.msiaprayertimes.common.OpenUDID_Manager;
import veldedor.app.msiaprayertimes.constant.Constant;
import veldedor.app.msiaprayertimes.model.Pray;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrayFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private Button errorBtn;
    private RecyclerView rcv;
    private MyAdapter adapter; // don't create a new adapter during pull to refresh
    private SwipeRefreshLayout mSwipeLayout;
    private RelativeLayout errorLayout;
    private ArrayList<Pray> prayArrayList;
    private boolean isRefresh = false;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Last page number requested. It starts at 1 because onCreateView fetches page 1, and the
     * scroll listener increments it before each onLoadMore.
     */
    private int currentPage=1;
    /**
     * List size recorded when the last requested page arrived. The scroll listener compares
     * prayArrayList.size() against it to tell that a load has finished. It is reset to 0 on every
     * clear so the reloaded first page counts as new.
     */
    private int previousTotal=0;
    /**
     * How often refresh or retry has cleared prayArrayList; a page asked for before the last clear
     * is not added.
     */
    private int clears=0;
    private Button writeBtn;
    private ConnectionDetector cd;
    /**
     * request, okHttpClient and response are overwritten by each task's doInBackground, so they
     * only ever hold the most recent call.
     */
    private Request request;
    private OkHttpClient okHttpClient;
    private Response response;
    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public PrayFragment(){}
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("page","pray");
        // The view is kept in rootView across onCreateView calls, so the list, the listeners and
        // the first fetch are set up only once. Later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pray_fragment, container, false);
            mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
            errorBtn = (Button) rootView.findViewById(R.id.error_button);
            errorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener uses prayArrayList, rcv and errorLayout, which are assigned
                    // further down. That works because clicks arrive only after onCreateView has
                    // returned. Bumping clears makes any page task still in flight drop its
                    // result.
                    prayArrayList.clear();
                    clears++;
                    currentPage = 1;
                    previousTotal = 0;
                    new GetPrayList(1).execute();
                    rcv.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
            });
            writeBtn = (Button) rootView.findViewById(R.id.write_btn);
            writeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged in here means the Facebook SDK holds a current access token. The
                    // compose screen goes into the child container and onto the back stack, so
                    // back returns to the feed. Users who are not logged in are sent to page 5 of
                    // MainActivity.
                    if(isLoggedIn()){
                        FragmentTransaction transaction = getChildFragmentManager()
                                .beginTransaction();
                        WriteFragment writeFragment = new WriteFragment();
                        transaction.replace(R.id.fragment_container,writeFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }else{
                        ((MainActivity) getActivity()).changeViewPage(5);
                    }
                }
            });

            rcv = (RecyclerView) rootView.findViewById(R.id.pray_rcv);
            mLinearLayoutManager = new LinearLayoutManager(getActivity());

            rcv.setLayoutManager(mLinearLayoutManager);
            rcv.setItemAnimator(new DefaultItemAnimator());
            // The list must exist before the adapter and the scroll listener are attached, because
            // both read prayArrayList directly.
            prayArrayList = new ArrayList<>();
            adapter = new MyAdapter(getActivity());
            rcv.setAdapter(adapter);

            // onLoadMore receives the page number the listener has just incremented. For example,
            // after page 1 has filled the list, currentPage becomes 2 and GetPrayList(2) starts.
            rcv.addOnScrollListener(new EndLessOnScrollListener(mLinearLayoutManager) {
                @Override
                public void onLoadMore(int currentPage) {
                    new GetPrayList(currentPage).execute();
                }
            });

            errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_layout_mosque);

            mSwipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW,
                    Color.RED);
            mSwipeLayout.setDistanceToTriggerSync(200);// in dips
            // Setting background color
            mSwipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
            // Setting size
            mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
            mSwipeLayout.setOnRefreshListener(this);
            cd = new ConnectionDetector(getActivity());
            // With no connection, no fetch is made. The list is hidden and the error layout with
            // its retry button is shown.
            if(cd.isConnectingToInternet()){
                new GetPrayList(1).execute();
            }else{
                rcv.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /*
        OnRefresh method for SwipeRefresh view
         */
    @Override
    public void onRefresh() {
        if (!isRefresh) {
            isRefresh = true;

            // The swipe spinner is hidden at once, and the ProgressDialog of GetPrayList shows
            // progress instead. Clearing the list, bumping clears and resetting the paging fields
            // must all happen before page 1 is requested.
            mSwipeLayout.setRefreshing(false);
            prayArrayList.clear();
            clears++;
            currentPage=1;
            previousTotal=0;
            new GetPrayList(1).execute();

            isRefresh = false;
        }
    }
        /*
        Adapter for the recycleview
        @Params: Context (Fragment Context)
         */
        public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
            private ArrayList<Pray> prayArray;
            private Context appContext;
            /**
             * These handlers are handed to each holder when it is created. A setter called after
             * holders exist affects only holders created later.
             */
            private LongClick longClick;
            private ShortClick shortClick;

            public MyAdapter(Context context) {
                appContext = context;
            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pray_cardview, parent, false);
                MyViewHolder holder = new MyViewHolder(view, longClick, shortClick);
                return holder;
            }

            /*
            Method that binds the list item at the given position to the recycleview
            @Params: The view holder & Position
             */
            @Override
            public void onBindViewHolder(MyViewHolder holder, final int position) {
                // Binding reads the fragment's prayArrayList, not prayArray, so items appended by
                // GetPrayList show up after notifyDataSetChanged.
                holder.textView.setText(prayArrayList.get(position).getPost_content());
                holder.timeText.setText(prayArrayList.get(position).getCreate_date());
                holder.nameText.setText(prayArrayList.get(position).getFb_user_name());

                // Picasso loads the picture asynchronously and shows R.drawable.profile until it
                // arrives or if it fails.
                Picasso.with(appContext).load(prayArrayList.get(position).getFb_profile_picture_url())
                        .placeholder(R.drawable.profile)
                        .into(holder.userImage);
                holder.prayNumber.setText(prayArrayList.get(position).getPray_total()+"\n Prayer");

                // An is_pray of "1" shows a disabled Prayed button, and any other value an enabled
                // Pray button. Both branches set text and enabled state, because a recycled holder
                // keeps the previous item's state.
                if(prayArrayList.get(position).getIs_pray().equals("1")){
                    holder.prayBtn.setText("Prayed");
                    holder.prayBtn.setEnabled(false);
                }else{
                    holder.prayBtn.setText("Pray");
                    holder.prayBtn.setEnabled(true);
                }

                // The click captures the bound position. PostPray uses it to update that item once
                // its request returns. The thank-you toast appears before the request is sent.
                holder.prayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(),"Thanks for praying",Toast.LENGTH_LONG).show();
                        new PostPray(prayArrayList.get(position).getPost_id(),position).execute();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return prayArrayList.size();
            }

            public void setOnItemClickListener(ShortClick shortClick) {
                this.shortClick = shortClick;
            }

            public void setOnItemLongClickListener(LongClick longClick) {
                this.longClick = longClick;
            }

        }

        /*
         ViewHolder for the recycleview - Custom
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public TextView textView;
            public TextView timeText;
            public TextView nameText;
            public ImageView userImage;
            public TextView prayNumber;
            public Button prayBtn;
            private ShortClick shortClick;
            private LongClick longClick;

            public MyViewHolder(View itemView, LongClick longClick, ShortClick shortClick) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.pray_content);
                timeText = (TextView) itemView.findViewById(R.id.pray_time);
                nameText = (TextView) itemView.findViewById(R.id.user_name);
                userImage = (ImageView)itemView.findViewById(R.id.user_photo);
                prayNumber = (TextView)itemView.findViewById(R.id.pray_number);
                prayBtn = (Button)itemView.findViewById(R.id.pray_btn);
                this.longClick = longClick;
                this.shortClick = shortClick;
                // Only the content text reports clicks and long clicks; the rest of the card does
                // not.
                textView.setOnClickListener(this);
                textView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (shortClick != null) {
                    shortClick.onItemClick(view, getPosition());
                }
            }

            @Override
            public boolean onLongClick(View view) {
                if (longClick != null) {
                    longClick.onItemClick(view, getPosition());
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        }

        /*
        Two interface classes that takes care of the click or long click events triggered by user
        These are passed to the adapter through its setters
         */
        public interface LongClick {
            public void onItemClick(View view, int position);
        }

        public interface ShortClick {
            public void onItemClick(View view, int position);
        }

        /*
         Scroll listener that loads the next page when the end of the list is reached
         onLoadMore needs to be overridden and takes in the current page value
         */

        public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {

            private int visibleItemCount;
            private int totalItemCount;
            private int firstVisibleItem;

            /**
             * Starts as true, so nothing is requested until the first page has grown the list
             * beyond previousTotal.
             */
            private boolean loading = true;
            private LinearLayoutManager mLinearLayoutManager;

            public EndLessOnScrollListener(LinearLayoutManager linearLayoutManager) {
                this.mLinearLayoutManager = linearLayoutManager;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // getChildCount counts only the item views currently laid out, roughly the visible
                // rows.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = prayArrayList.size();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

                // While a load is pending, growth of the list past previousTotal marks it done.
                // For example, after page 1 adds 10 posts, 10 > 0, so loading clears and
                // previousTotal becomes 10. If a page comes back empty, the list never grows,
                // loading stays true, and no further pages are requested.
                if (loading) {
                    Log.d("currentpage",previousTotal+" "+totalItemCount);
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // The next page is requested when the first visible index reaches total minus
                // visible. For example, with 10 items and 4 children, that happens at
                // firstVisibleItem 6, when the last row is on screen. Setting loading to true
                // stops repeated requests on later scroll events.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                    currentPage++;
                    onLoadMore(currentPage);
                    loading = true;
                }
            }

            public abstract void onLoadMore(int page);
        }

        public class GetPrayList extends AsyncTask<Void, Void, Void> {
            /**
             * Raw response body. It stays null when the call throws.
             */
            private String result;
            private ProgressDialog pd;
            private int page;
            /**
             * Read when the task is constructed on the main thread. onPostExecute compares it with
             * clears to spot a refresh or retry that ran in between.
             */
            private int clearsAtStart = clears;
            /**
             * Filled on the background thread only. The shared list is touched on the main thread.
             */
            private ArrayList<Pray> pagePrays = new ArrayList<>();

            public GetPrayList(int page){
                this.page = page;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The page number travels in the query string. Device id, region and app name are
                // sent as a form-encoded POST body.
                String finalUrl = Constant.PRAY_API_HOST + "/get_all_post?page="+page;

                okHttpClient = new OkHttpClient();

                RequestBody formBody = new FormEncodingBuilder()
                        .add("device_id",getUniqueId())
                        .add("region", "my")
                        .add("app_name", Constant.PRAY_APP_NAME)
                        .build();

                request = new Request.Builder()
                        .url(finalUrl)
                        .post(formBody)
                        .build();

                try{
                    response = okHttpClient.newCall(request).execute();
                    // A network failure leaves result null, so the JSONArray constructor below
                    // throws and is logged, and onPostExecute shows the error layout.
                    result = response.body().string();
                }catch(Exception e){

                }

                try{
                    // The body must be a JSON array of post objects. A missing key or a non-array
                    // body throws and ends the loop. Posts parsed before the failure stay in
                    // pagePrays and are still added.
                    JSONArray jsonResult = new JSONArray(result);
                    for(int i = 0 ; i <jsonResult.length();i++){
                        JSONObject prayJSON = jsonResult.getJSONObject(i);

                        Pray pray = new Pray();
                        pray.setPost_content(prayJSON.getString("post_content"));
                        pray.setCreate_date(prayJSON.getString("create_date"));
                        pray.setFb_user_name(prayJSON.getString("fb_user_name"));
                        pray.setFb_profile_picture_url(prayJSON.getString("fb_profile_picture_url"));
                        pray.setIs_pray(prayJSON.getString("is_pray"));
                        // getString returns the text "null" for a JSON null. It is stored as "0"
                        // so that PostPray can parse and increment the total.
                        if(prayJSON.getString("pray_total").equals("null"))
                            pray.setPray_total("0");
                        else
                            pray.setPray_total(prayJSON.getString("pray_total"));
                        pray.setPost_id(prayJSON.getString("post_id"));
                        // Collected here and added to prayArrayList on the main thread in
                        // onPostExecute, where the adapter is notified.
                        pagePrays.add(pray);
                    }
                }catch(Exception e){
                    Log.e("Solat Malaysia",e.toString());
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is shown before the background work and dismissed at the end of
                // onPostExecute in both branches.
                pd = ProgressDialog.show(getActivity(), null, "Loading...");
            }

            @Override
            protected void onPostExecute(Void result) {
                // A failed request shows the error layout with its retry button.
                if (this.result == null) {
                    rcv.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    // A page fetched for a list that has since been cleared is dropped. For
                    // example, if page 3 is in flight and the user refreshes, clears goes from 0
                    // to 1 while clearsAtStart stays 0, so page 3 is not added. The adapter is
                    // still notified.
                    if (clearsAtStart == clears) {
                        prayArrayList.addAll(pagePrays);
                    }
                    adapter.notifyDataSetChanged();
                }
                pd.dismiss();
            }
        }

        /*
        The position variable tells the task which item to update after the post succeeds:
        it then sets the new pray state and prayer count of that item.
         */

        public class PostPray extends AsyncTask<Void, Void, Void> {
            private String result;
            private ProgressDialog pd;
            private String post_id;
            private int position;
            public PostPray(String post_id,int position){
                this.post_id = post_id;
                this.position = position;
            }

            @Override
            protected Void doInBackground(Void... params) {
                okHttpClient = new OkHttpClient();

                String finalUrl = Constant.PRAY_API_HOST + "/action";

                // Sends a PRAY action for one post_id, identified by this device's id and the app
                // name.
                RequestBody formBody = new FormEncodingBuilder()
                        .add("device_id",getUniqueId())
                        .add("post_id", post_id)
                        .add("app_name", Constant.PRAY_APP_NAME)
                        .add("action", "PRAY")
                        .build();

                request = new Request.Builder()
                        .url(finalUrl)
                        .post(formBody)
                        .build();
                try{
                    // Exceptions from the call are swallowed, leaving result null.
                    response = okHttpClient.newCall(request).execute();
                    result = response.body().string();
                }catch(Exception e){

                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = ProgressDialog.show(getActivity(), null, "Loading...");
            }

            @Override
            protected void onPostExecute(Void result) {
                if (prayArrayList == null) {
                    rcv.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    // The item is updated locally without reading the reply body: the total goes
                    // up by one, for example "4" becomes "5", and is_pray becomes "1", so the
                    // rebound button shows Prayed and is disabled. parseInt needs a numeric total,
                    // which is why GetPrayList stores "0" for a null total.
                    Pray pray = prayArrayList.get(position);
                    int after_pray = Integer.parseInt(pray.getPray_total())+1;
                    pray.setPray_total(""+after_pray);
                    pray.setIs_pray("1");
                    prayArrayList.set(position, pray);
                    adapter.notifyDataSetChanged();
                }
                pd.dismiss();
            }
        }
        /**
         * A ListView adapter over its own list that shows only each post's content in
         * R.layout.pray_items.
         */
        public class PrayAdapter extends BaseAdapter{
            private ArrayList<Pray> prayArray;
            public PrayAdapter(ArrayList<Pray> prayArray){
                this.prayArray = prayArray;
            }
            @Override
            public int getCount() {
                return prayArray.size();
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
                // Reuses the row ListView hands back and inflates a new one only when convertView
                // is null.
                if(convertView==null){
                    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.pray_items,parent,false);
                }
                TextView textView = (TextView)convertView.findViewById(R.id.pray_content);

                textView.setText(prayArray.get(position).getPost_content());

                return convertView;
            }
        }
        /**
         * Called from doInBackground in both tasks. It asks OpenUDID_Manager to sync with the
         * activity and returns its id once initialized; otherwise it returns an empty string,
         * which is sent as device_id.
         */
        private String getUniqueId() {
            OpenUDID_Manager.sync(getActivity());

            if (OpenUDID_Manager.isInitialized()){
                return OpenUDID_Manager.getOpenUDID();
            }
            return "";
        }
    }
