/*
 * Runs the prayer-request feed against a local stub of the prayer API. Each test first stores
 * posts through a plain HTTP form post, as another user's app would. It then opens MainActivity on
 * the Pray page and lets the loads finish. The tests cover a first page of ten newest posts with
 * the next page loading on scroll, and a refresh that overlaps a page load. They also cover
 * praying for a post and keeping that after a refresh, recycled rows showing their own state, and
 * the offline error layout with retry.
 */
package veldedor.app.msiaprayertimes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import veldedor.app.msiaprayertimes.constant.Constant;
import veldedor.app.msiaprayertimes.fragments.PrayFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayTest {

    /** Stores a post on the prayer API, as another user's app does. */
    private static void addPost(String content) throws Exception {
        // Posts to Constant.PRAY_API_HOST, so each caller starts the stub server before calling
        // this.
        HttpURLConnection connection = (HttpURLConnection) new URL(Constant.PRAY_API_HOST + "/add_post").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Sends the same form fields that WriteFragment sends, with the content URL-encoded;
            // setDoOutput makes HttpURLConnection send a POST.
            out.write(("device_id=other&region=my&app_name=solat_my&fb_id=7&fb_user_name=Aminah"
                    + "&fb_profile_picture_url=https%3A%2F%2Fgraph.facebook.com%2F7%2Fpicture&post_content="
                    + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request, and the test fails unless the stub answers
        // 200.
        assertEquals(200, connection.getResponseCode());
    }

    private static String prayButton(RecyclerView feed, int position) {
        // Scrolling and idling the main looper lets the RecyclerView bind the row, since
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        feed.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return ((Button) feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pray_btn)).getText().toString();
    }

    /** Scrolls the feed to a post and reads it. */
    private static String content(RecyclerView feed, int position) {
        feed.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.pray_content)).getText().toString();
    }

    /** Stores fifteen posts, "tag 1" to "tag 15", then opens the feed and lets its first page load. */
    private static MainActivity openFeedAfterFifteenPosts(String tag) throws Exception {
        // Each caller passes a fresh UUID as the tag, so its own posts can be told apart from any
        // others the stub holds.
        stubs.StubServer.start();
        for (int i = 1; i <= 15; i++) {
            addPost(tag + " " + i);
        }
        MainActivity activity = TestApp.start();
        // Page 4 is the Pray page, because changeViewPage counts from 1.
        activity.changeViewPage(4);
        TestApp.finishLoading();
        return activity;
    }

    @Test
    public void theFeedShowsTheNewestPostsAndTheNextPageOnScrolling() throws Exception {
        String tag = UUID.randomUUID().toString();
        MainActivity activity = openFeedAfterFifteenPosts(tag);
        RecyclerView feed = (RecyclerView) TestApp.page(activity, PrayFragment.class).getView().findViewById(R.id.pray_rcv);
        // Only the first page is loaded: 10 of the 15 posts, newest first, so row 0 holds post 15
        // and row 9 holds post 6.
        assertEquals(10, feed.getAdapter().getItemCount());
        assertEquals(tag + " 15", content(feed, 0));

        // Reaching row 9, the last loaded row, starts the second page; once it finishes, rows 10
        // to 14 hold posts 5 down to 1.
        assertEquals(tag + " 6", content(feed, 9));
        TestApp.finishLoading();
        assertEquals(tag + " 5", content(feed, 10));
        assertEquals(tag + " 1", content(feed, 14));
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsShowsOnlyTheRefreshedFeed() throws Exception {
        String tag = UUID.randomUUID().toString();
        MainActivity activity = openFeedAfterFifteenPosts(tag);
        RecyclerView feed = (RecyclerView) TestApp.page(activity, PrayFragment.class).getView().findViewById(R.id.pray_rcv);
        // scrolling to the end asks for page 2, and the feed is pulled to refresh before it arrives
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks started from here on are queued in loads instead of run, so the page-2 load
        // and the refresh are both pending at once.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        feed.scrollToPosition(9);
        shadowOf(getMainLooper()).idle();
        TestApp.page(activity, PrayFragment.class).onRefresh();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Exactly two loads are queued: the next page from the scroll, and the refresh.
        assertEquals(2, loads.size());
        // The queued loads run in order, page 2 first and then the refresh, and afterwards row 0
        // must still be the newest post.
        loads.forEach(Runnable::run);
        TestApp.finishLoading();
        assertEquals(tag + " 15", content(feed, 0));
    }

    @Test
    public void prayingCountsThePrayerAndARefreshShowsItKept() throws Exception {
        stubs.StubServer.start();
        addPost("pray for my exam");
        MainActivity activity = TestApp.start();
        activity.changeViewPage(4);
        RecyclerView feed = (RecyclerView) TestApp.page(activity, PrayFragment.class).getView().findViewById(R.id.pray_rcv);
        TestApp.finishLoading();
        View card = feed.findViewHolderForAdapterPosition(0).itemView;
        // A new post shows a count of 0, with a line break before the label.
        assertEquals("0\n Prayer", ((TextView) card.findViewById(R.id.pray_number)).getText().toString());

        card.findViewById(R.id.pray_btn).performClick();
        TestApp.finishLoading();
        // After the pray request finishes, the button must read Prayed and be disabled, and the
        // count must go to 1.
        assertEquals("Prayed", prayButton(feed, 0));
        View prayed = feed.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1\n Prayer", ((TextView) prayed.findViewById(R.id.pray_number)).getText().toString());
        assertFalse(prayed.findViewById(R.id.pray_btn).isEnabled());

        // pulled to refresh, the feed shows what the server kept
        TestApp.page(activity, PrayFragment.class).onRefresh();
        TestApp.finishLoading();
        // The refreshed rows are rebuilt from the server's reply, so Prayed and the count of 1
        // must come from what the server kept.
        assertEquals("Prayed", prayButton(feed, 0));
        assertEquals("1\n Prayer", ((TextView) feed.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.pray_number)).getText().toString());
    }

    @Test
    public void aPrayedRowReusedForAnotherPostShowsThatPostUnprayed() throws Exception {
        stubs.StubServer.start();
        // Ten posts fill exactly one page, so each row is a different post and later rows can
        // reuse the prayed row's view.
        for (int i = 1; i <= 10; i++) {
            addPost("post " + i);
        }
        MainActivity activity = TestApp.start();
        activity.changeViewPage(4);
        TestApp.finishLoading();
        RecyclerView feed = (RecyclerView) TestApp.page(activity, PrayFragment.class).getView().findViewById(R.id.pray_rcv);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pray_btn).performClick();
        TestApp.finishLoading();
        assertEquals("Prayed", prayButton(feed, 0));
        // Rows 1 to 9 are reached by scrolling, which can rebind row 0's recycled view, and each
        // must show Pray rather than the state left on that view.
        for (int i = 1; i < 10; i++) {
            assertEquals("Pray", prayButton(feed, i));
        }
    }

    @Test
    public void offlineTheFeedShowsItsErrorLayoutAndRetryLoadsIt() throws Exception {
        stubs.StubServer.start();
        addPost("offline post");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // There is no active network when the page is built, so it must show its error layout and
        // hide the feed.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = TestApp.start();
        View page = TestApp.page(activity, PrayFragment.class).getView();
        RecyclerView feed = (RecyclerView) page.findViewById(R.id.pray_rcv);
        // On the Pray page the error layout has the id error_layout_mosque, while its retry button
        // is error_button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_layout_mosque).getVisibility());
        assertEquals(View.GONE, feed.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retrying after the network returns must load the posts and swap the error layout for the
        // feed.
        page.findViewById(R.id.error_button).performClick();
        TestApp.finishLoading();
        assertTrue(feed.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, page.findViewById(R.id.error_layout_mosque).getVisibility());
        assertEquals(View.VISIBLE, feed.getVisibility());
    }
}
