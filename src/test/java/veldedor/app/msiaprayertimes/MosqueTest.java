/*
 * Drives the Mosque page under Robolectric with a faked last known location and faked network
 * state. Each test starts MainActivity through TestApp, lets background loads finish, and reads
 * either the page's list rows or its error layout. Together the tests cover the sorted list and
 * the map intent a tap sends, and a mosque whose row shows only a town as its address. They also
 * cover a missing location, the permission being asked for and then granted, and being offline
 * until a retry.
 */
package veldedor.app.msiaprayertimes;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import veldedor.app.msiaprayertimes.fragments.MosqueFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MosqueTest {
    private Application app;

    /**
     * Fine location is granted before every test, so only the permission test has to deny it
     * itself.
     */
    @Before
    public void grantLocation() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Only the passive provider gets a fix, so the page is expected to load from this last known
     * location.
     */
    private void locateAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
    }

    /**
     * Builds a fresh row view for the position through the adapter, so rows that are off screen
     * can be read too.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theNearestMosquesShowWithTheirDistancesAndATapOpensTheMap() throws Exception {
        // From this point the nearest mosque is expected to be Masjid Putra, at 2.9360, 101.6895.
        locateAt(2.9264, 101.6964);
        MainActivity activity = TestApp.start();
        TestApp.finishLoading();
        ListView list = (ListView) TestApp.page(activity, MosqueFragment.class).getView().findViewById(R.id.mosque_lv);

        assertEquals(9, list.getCount());
        assertEquals("Masjid Putra", row(list, 0, R.id.mosque_item_name));
        assertEquals("Persiaran Persekutuan, Presint 1, Putrajaya", row(list, 0, R.id.mosque_item_address));
        assertEquals("Masjid Tuanku Mizan Zainal Abidin", row(list, 1, R.id.mosque_item_name));
        float[] metres = new float[1];
        // The expected distance is Location.distanceBetween in metres divided by 1000. It is
        // compared, within 0.01 km, with the shown text once its " KM" suffix is cut off.
        Location.distanceBetween(2.9264, 101.6964, 2.9360, 101.6895, metres);
        String distance = row(list, 0, R.id.mosque_item_distance);
        assertEquals(metres[0] / 1000, Double.parseDouble(distance.replace(" KM", "")), 0.01);
        // Each row's distance must be no greater than the next row's, which means the list runs
        // nearest first.
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(Double.parseDouble(row(list, i - 1, R.id.mosque_item_distance).replace(" KM", ""))
                    <= Double.parseDouble(row(list, i, R.id.mosque_item_distance).replace(" KM", "")));
        }

        shadowOf(list).performItemClick(0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Both the point and the query carry the mosque's coordinates with six decimals, so 2.936
        // shows as 2.936000.
        assertEquals("geo:2.936000,101.689500?q=2.936000,101.689500", map.getDataString());
    }

    @Test
    public void aMosqueWithoutAnAddressIsListedWithTheOthers() throws Exception {
        // At this point the first mosque's row shows only Kota Kinabalu in its address field, and
        // the list still has nine rows.
        locateAt(5.9804, 116.0735);
        MainActivity activity = TestApp.start();
        TestApp.finishLoading();
        ListView list = (ListView) TestApp.page(activity, MosqueFragment.class).getView().findViewById(R.id.mosque_lv);
        assertEquals(9, list.getCount());
        assertEquals("Masjid Bandaraya Kota Kinabalu", row(list, 0, R.id.mosque_item_name));
        assertEquals("Kota Kinabalu", row(list, 0, R.id.mosque_item_address));
    }

    @Test
    public void withoutALocationTheErrorLayoutShowsAndStaysAfterRetry() throws Exception {
        // No location is set, so as soon as the page is built it must show a toast and its error
        // layout instead of the list.
        View page = TestApp.page(TestApp.start(), MosqueFragment.class).getView();
        assertEquals("GPS Location cannot be determined!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_layout_mosque).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mosque_lv).getVisibility());

        // Retry runs the search again with still no fix, and the error layout must stay visible
        // after loads finish.
        page.findViewById(R.id.error_button_mosque).performClick();
        TestApp.finishLoading();
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_layout_mosque).getVisibility());
    }

    @Test
    public void withoutThePermissionItIsAskedForAndTheMosquesLoadOnceItIsGranted() throws Exception {
        // This undoes the grant made before each test, so the page has to ask the activity for
        // fine location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locateAt(2.9264, 101.6964);
        MainActivity activity = TestApp.start();
        View page = TestApp.page(activity, MosqueFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_layout_mosque).getVisibility());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant result is delivered to the activity, and the page must reload once it receives
        // it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        TestApp.finishLoading();
        // The page is looked up again because its view may have been rebuilt after the grant.
        View located = TestApp.page(activity, MosqueFragment.class).getView();
        assertEquals(View.GONE, located.findViewById(R.id.error_layout_mosque).getVisibility());
        assertEquals("Masjid Putra", row((ListView) located.findViewById(R.id.mosque_lv), 0, R.id.mosque_item_name));
    }

    @Test
    public void offlineTheErrorLayoutShowsAndRetryLoadsTheMosques() throws Exception {
        locateAt(3.1390, 101.6869);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The original network info is kept so it can be restored later; with no active network,
        // the page must show its error layout rather than search.
        shadowOf(cm).setActiveNetworkInfo(null);
        View page = TestApp.page(TestApp.start(), MosqueFragment.class).getView();
        ListView list = (ListView) page.findViewById(R.id.mosque_lv);
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_layout_mosque).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // A retry while still offline must leave the error layout showing.
        page.findViewById(R.id.error_button_mosque).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_layout_mosque).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, the same retry button fills the same ListView, and Masjid
        // Negara is expected to be nearest to this point.
        page.findViewById(R.id.error_button_mosque).performClick();
        TestApp.finishLoading();
        assertEquals(View.GONE, page.findViewById(R.id.error_layout_mosque).getVisibility());
        assertEquals("Masjid Negara", row(list, 0, R.id.mosque_item_name));
    }
}
