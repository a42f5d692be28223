package veldedor.app.msiaprayertimes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.facebook.FacebookSdk;

import veldedor.app.msiaprayertimes.fragments.MosqueFragment;
import veldedor.app.msiaprayertimes.fragments.PrayFragment;
import veldedor.app.msiaprayertimes.fragments.ProfileFragment;
import veldedor.app.msiaprayertimes.fragments.QuranFragment;
import veldedor.app.msiaprayertimes.fragments.TimeFragment;

/**
 * The start: holds the Time, Mosque, Quran, Pray and Profile pages in a ViewPager.
 */
public class MainActivity extends FragmentActivity {
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages read the Facebook access token, so the SDK is set up before they are made.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // All pages stay alive in page order, so the first R.id.fragment_container in the
        // activity is always the Quran page's, where VerseIndexFragment puts VerseFragment.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
    }

    /**
     * Pages are numbered from 1 (Time) to 5 (Profile).
     */
    public void changeViewPage(int page) {
        // Page 1 is index 0, so changeViewPage(4) shows the Pray page.
        viewPager.setCurrentItem(page - 1);
    }

    private class PageAdapter extends FragmentPagerAdapter {
        /**
         * The order here must match getItem, since both the page count and the titles come from
         * this array.
         */
        private final String[] titles = {"Time", "Mosque", "Quran", "Pray", "Profile"};

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount() - 1, so the default branch is only ever reached
            // by 4, the Profile page.
            switch (position) {
                case 0:
                    return new TimeFragment();
                case 1:
                    return new MosqueFragment();
                case 2:
                    return new QuranFragment();
                case 3:
                    return new PrayFragment();
                default:
                    return new ProfileFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
