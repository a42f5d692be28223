package veldedor.app.msiaprayertimes;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import veldedor.app.msiaprayertimes.fragments.PrayFragment;
import veldedor.app.msiaprayertimes.fragments.ProfileFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void aLoginCachesTheProfileAndTheProfilePageShowsIt() throws Exception {
        MainActivity activity = TestApp.start();
        assertNotNull(TestApp.page(activity, ProfileFragment.class).getView().findViewById(R.id.login_button));

        Profile profile = TestApp.logIn();
        SharedPreferences prefs = activity.getSharedPreferences("SolatPrefs", Context.MODE_PRIVATE);
        assertEquals("1001", prefs.getString("fb_id", null));
        assertEquals("Siti Aisyah", prefs.getString("fb_name", null));
        assertEquals(profile.getProfilePictureUri(200, 200).toString(), prefs.getString("fb_picture", null));
        View page = TestApp.page(activity, ProfileFragment.class).getView();
        assertNull(page.findViewById(R.id.login_button));
        assertEquals("Siti Aisyah", ((TextView) page.findViewById(R.id.fb_name)).getText().toString());
    }

    @Test
    public void aLogoutBringsTheLoginBack() throws Exception {
        MainActivity activity = TestApp.start();
        TestApp.logIn();
        assertNull(TestApp.page(activity, ProfileFragment.class).getView().findViewById(R.id.login_button));

        AccessToken.setCurrentAccessToken(null);
        shadowOf(getMainLooper()).idle();
        assertNotNull(TestApp.page(activity, ProfileFragment.class).getView().findViewById(R.id.login_button));
    }

    @Test
    public void aProfilePageLeftBehindByARecreatedScreenIgnoresALaterLogout() throws Exception {
        ActivityController<MainActivity> screen = TestApp.launch();
        TestApp.logIn();
        screen.recreate();
        shadowOf(getMainLooper()).idle();

        AccessToken.setCurrentAccessToken(null);
        shadowOf(getMainLooper()).idle();
        assertNotNull(TestApp.page(screen.get(), ProfileFragment.class).getView().findViewById(R.id.login_button));
    }

    @Test
    public void theWriteButtonShowsTheProfilePageLoggedOutAndWriteLoggedIn() throws Exception {
        MainActivity activity = TestApp.start();
        View prayPage = TestApp.page(activity, PrayFragment.class).getView();
        prayPage.findViewById(R.id.write_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertNull(prayPage.findViewById(R.id.write_text));

        TestApp.logIn();
        prayPage.findViewById(R.id.write_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(prayPage.findViewById(R.id.write_text));
    }
}
