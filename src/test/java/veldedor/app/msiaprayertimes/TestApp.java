package veldedor.app.msiaprayertimes;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, against stubs/' server.
 */
class TestApp {

    static MainActivity start() throws Exception {
        return launch().get();
    }

    /** The same start, handing back the controller that can recreate the screen. */
    static ActivityController<MainActivity> launch() throws Exception {
        StubServer.start();
        // The Facebook SDK binds Google's ad-id service, which this host lacks.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The SDK keeps the login in static state, which outlives a test here.
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** The page of the main view pager that is a fragment of this type. */
    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        return null;
    }

    /** Logs in the way the Facebook SDK reports a login: the access token, then the profile. */
    static Profile logIn() {
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "1001",
                null, null, null, null, null));
        Profile profile = new Profile("1001", "Siti", null, "Aisyah", "Siti Aisyah", null);
        Profile.setCurrentProfile(profile);
        shadowOf(getMainLooper()).idle();
        return profile;
    }

    /** Lets the app's background tasks run until every progress dialog they showed is closed. */
    static void finishLoading() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        shadowOf(getMainLooper()).idle();
    }
}
