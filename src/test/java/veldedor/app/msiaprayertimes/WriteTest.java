package veldedor.app.msiaprayertimes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import veldedor.app.msiaprayertimes.fragments.PrayFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WriteTest {

    @Test
    public void aWrittenPostIsSentAndShowsInTheFeedOnRefresh() throws Exception {
        MainActivity activity = TestApp.start();
        TestApp.logIn();
        PrayFragment feed = TestApp.page(activity, PrayFragment.class);
        View page = feed.getView();
        page.findViewById(R.id.write_btn).performClick();
        shadowOf(getMainLooper()).idle();

        page.findViewById(R.id.send_btn).performClick();
        assertEquals("Please write your prayer request first", ShadowToast.getTextOfLatestToast());
        assertNotNull(page.findViewById(R.id.write_text));

        ((EditText) page.findViewById(R.id.write_text)).setText("Pray for my mother's health");
        page.findViewById(R.id.send_btn).performClick();
        TestApp.finishLoading();
        assertNull(page.findViewById(R.id.write_text));

        feed.onRefresh();
        TestApp.finishLoading();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.pray_rcv);
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pray for my mother's health", ((TextView) newest.findViewById(R.id.pray_content)).getText().toString());
        assertEquals("Siti Aisyah", ((TextView) newest.findViewById(R.id.user_name)).getText().toString());
    }
}
