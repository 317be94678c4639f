/*
 * Hosts two pager tabs, finished and downloading, with titles from string resources and a tab
 * strip bound to the ViewPager. The inner adapter creates each fragment when the pager asks for it
 * and stores it in the activity's fields. That stored reference lets openDownloadedTab switch to
 * the finished tab and have its fragment expand one category. Position 0 is the finished tab, and
 * every other position is the downloading tab.
 */
package com.easy.downloader.ui.activies;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.et.easy.download.R;
import com.viewpagerindicator.TabPageIndicator;

public class DownloadTabActivity extends BaseFragmentActivity {

    /**
     * These indexes must match the order of the titles array built in initTabs.
     */
    private static final int INDEX_FINISHED = 0;
    private static final int INDEX_DOWNLOADING = 1;

    private TabPageIndicator indicator;
    private ViewPager pager;
    private DownloadFinishedFragment downloadedFragment;
    private DownloadingFragment downloadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_tab_main);
        
        initTabs();
    }

    private void initTabs() {
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        String[] tabs = new String[] { getString(R.string.download_tab_finished),
                getString(R.string.download_tab_downloading) };

        DownloadFragmentPagerAdapter adapter = new DownloadFragmentPagerAdapter(getSupportFragmentManager(), tabs);
        pager.setAdapter(adapter);

        // The pager must already have its adapter, since the indicator reads its pages from the
        // pager when bound.
        indicator.setViewPager(pager);
    }

    public void openDownloadedTab(int categoryIndex) {
        // Moving the indicator also moves the pager; the category is expanded only if the finished
        // fragment has been created, otherwise the call just switches tabs.
        indicator.setCurrentItem(INDEX_FINISHED);
        if (downloadedFragment != null) {
            downloadedFragment.expendGroup(categoryIndex);
        }
    }

    public void openDownloadingTab() {
        indicator.setCurrentItem(INDEX_DOWNLOADING);
    }

    class DownloadFragmentPagerAdapter extends FragmentPagerAdapter {
        private final String[] tabs;

        public DownloadFragmentPagerAdapter(FragmentManager fm, String[] tabs) {
            super(fm);
            // A null array falls back to the same two titles, so getCount still returns 2.
            this.tabs = tabs == null ? new String[] { getString(R.string.download_tab_finished),
                    getString(R.string.download_tab_downloading) } : tabs;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == INDEX_FINISHED) {
                // The pager calls getItem when it needs a fragment for a position, and the
                // reference is kept so openDownloadedTab can reach it.
                downloadedFragment = (DownloadFinishedFragment) Fragment.instantiate(DownloadTabActivity.this,
                        DownloadFinishedFragment.class.getName());
                return downloadedFragment;
            } else {
                downloadingFragment = (DownloadingFragment) Fragment.instantiate(DownloadTabActivity.this,
                        DownloadingFragment.class.getName());
                return downloadingFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must lie within the titles array, which getCount guarantees for pager
            // calls.
            return tabs[position];
        }

        @Override
        public int getCount() {
            return tabs.length;
        }
    }

}
