package com.easy.downloader.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The common base of the app's pages shown in a ViewPager.
 */
public abstract class BaseFragment extends Fragment {
}
