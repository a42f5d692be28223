package veldedor.app.msiaprayertimes;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veldedor.app.msiaprayertimes.fragments.QuranFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuranTest {

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    @Test
    public void fromTheSuraListToAVerseAndBack() throws Exception {
        MainActivity activity = TestApp.start();
        // reached from the Profile page, after the pages beyond the Quran page
        activity.changeViewPage(5);
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        View quranPage = TestApp.page(activity, QuranFragment.class).getView();
        ListView suras = (ListView) quranPage.findViewById(R.id.quran_lv);
        assertEquals(114, suras.getCount());

        shadowOf(suras).performItemClick(1);
        idle();
        GridView grid = (GridView) quranPage.findViewById(R.id.verse_gb);
        assertEquals(286, grid.getCount());
        assertEquals("5", ((TextView) grid.getAdapter().getView(4, null, grid).findViewById(R.id.grid_item_label)).getText());

        shadowOf(grid).performItemClick(4);
        idle();
        ListView verses = (ListView) quranPage.findViewById(R.id.verse_lv);
        assertTrue(shown(verses));
        assertEquals(286, verses.getCount());
        assertEquals(4, verses.getFirstVisiblePosition());
        assertEquals("2.5", ((TextView) verses.getChildAt(0).findViewById(R.id.verse_title)).getText());

        ((View) verses.getParent()).findViewById(R.id.back_button).performClick();
        idle();
        assertTrue(shown(grid));
        assertTrue(quranPage.findViewById(R.id.verse_lv) == null);

        ((View) grid.getParent()).findViewById(R.id.back_button).performClick();
        idle();
        assertTrue(quranPage.findViewById(R.id.verse_gb) == null);
        assertTrue(shown(suras));
    }
}
