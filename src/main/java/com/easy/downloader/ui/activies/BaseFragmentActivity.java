package com.easy.downloader.ui.activies;

import android.support.v4.app.FragmentActivity;

/**
 * The common base of the app's screens that hold fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
