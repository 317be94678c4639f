/*
 * Shows plugin entries supplied by the shared EasyPluginCenter and lets the user tap one to act on
 * it. onCreate registers a listener, then starts an async update and an async retrieval of the
 * list. The listener's callbacks replace mToolsList and either rebuild the list view directly or
 * post a message to mPluginHander, which rebuilds the rows or redraws them for new icons. The
 * listener is removed in onDestroy, and onStart/onStop open and close an analytics session through
 * FlurryUtils.
 */
package com.easy.plugin;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.easy.downloader.util.FlurryUtils;
import com.easy.downloader.util.Log;
import com.easy.platform.EasyPluginCenter;
import com.easy.platform.business.EasyPluginServiceListener;
import com.easy.platform.model.EasyPluginProxy;
import com.et.easy.download.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件列表页面类
 * 
 */
public class PluginActivity extends ListActivity implements OnItemClickListener {

    private final static String TAG = PluginActivity.class.getSimpleName();

    private EasyPluginCenter mCenter;
    private ListView mListView;

    private PluginAdapter mToolsAdapter;
    /**
     * Replaced wholesale by the listener callbacks, which may set it to null; refreshListView
     * treats null as a network error.
     */
    private List<EasyPluginProxy> mToolsList = new ArrayList<EasyPluginProxy>();
    private PluginListener mPluginListener = new PluginListener();

    private final int MSG_REFRESH_LIST = 1;
    private final int MSG_REFRESH_LIST_ICON = 2;

    private ImageView mNetWorkErrorIcon;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * listener callbacks hand UI work to that thread through it.
     */
    private Handler mPluginHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    refreshListView();
                    break;
                case MSG_REFRESH_LIST_ICON:
                    // The adapter exists only after refreshListView has run with a non-null list,
                    // so an icon message arriving earlier is ignored.
                    if (mToolsAdapter != null) {
                        mToolsAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_layout);
        mCenter = EasyPluginCenter.getInstance();
        // The listener is in place before either request starts, so it is registered when their
        // completion callbacks arrive.
        mCenter.addEasyPluginServiceListener(mPluginListener);
        mCenter.updatePluginListAsync();
        mCenter.retrievePluginListAsync();

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mNetWorkErrorIcon = (ImageView) findViewById(R.id.network_error);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is built over this same list in refreshListView, so a row position is a
        // direct index into it.
        EasyPluginProxy toolItem = mToolsList.get(position);
        toolItem.clickPlugin();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void refreshListView() {
        if (mToolsList == null) {
            Log.d(TAG, "list is null");
            // A null list is the only case that shows the network error icon; an empty list shows
            // an empty list view instead.
            mNetWorkErrorIcon.setVisibility(View.VISIBLE);
            // no rows of an older list stay behind to be tapped
            mListView.setAdapter(null);
        } else {
            mNetWorkErrorIcon.setVisibility(View.GONE);
            Log.d(TAG, "list is not null, refresh LiveView");
            // A fresh adapter wraps mToolsList itself on each refresh, so the rows always reflect
            // the list last assigned.
            mToolsAdapter = new PluginAdapter(this, mToolsList);
            mListView.setAdapter(mToolsAdapter);
        }
    }

    /**
     * 生命周期onDestory()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later plugin callbacks from reaching this destroyed activity.
        mCenter.removeEasyPluginServiceListener(mPluginListener);
    }

    private class PluginListener implements EasyPluginServiceListener {

        @Override
        public void onLoadPluginListStart() {
        }

        @Override
        public void onLoadPluginListCompleted(boolean success, ArrayList<EasyPluginProxy> pluginList) {
            // The success flag is ignored; only whether pluginList is null decides between the
            // list and the error icon.
            mToolsList = pluginList;
            refreshListView();
        }

        @Override
        public void onLoadPluginListCanceled() {
        }

        @Override
        public void onUpdatePluginListCompleted(boolean success, ArrayList<EasyPluginProxy> pluginList) {
            mToolsList = pluginList;
            // Goes through the handler instead of calling refreshListView directly, so the rebuild
            // runs on the handler's thread.
            mPluginHander.sendEmptyMessage(MSG_REFRESH_LIST);
            Log.d(TAG, "update success...");
        }

        @Override
        public void onDownloadIconStart() {
        }

        @Override
        public void onDownloadIconCompleted() {
            // New icons only need the existing rows redrawn, so the adapter is notified rather
            // than replaced.
            mPluginHander.sendEmptyMessage(MSG_REFRESH_LIST_ICON);
        }

    }
    
    /**
     * 开始Flurry统计会话
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtils.onStartSession(this);
    }
    
    /**
     * 结束Flurry统计会话
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryUtils.onEndSession(this);
    }
}
