/*
 * Starts a remove-ads sync when the USER_LAUNCH_APP broadcast arrives and a sync is due. A sync is
 * due only when the SD card is ready, more than SYNC_INTERVAL_TIME separates now from the last
 * sync time held by SdcardRemoveAdStore, and the network is available. The static running flag on
 * RemoveAdsAsyncTask keeps a second task from starting while one is in progress. The task stores
 * the new sync time itself when the server answers successfully.
 */
package com.easy.remove.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easy.platform.util.NetworkHelper;
import com.easy.platform.util.SDCardManager;
import com.easy.platform.util.date.DateUtil;
import com.easy.platform.util.log.LogHelper;

public class AppLaunchReceiver extends BroadcastReceiver {

    private static final String TAG = AppLaunchReceiver.class.getSimpleName();

    public static final String ACTION_LAUNCH_APP = "com.easy.remove.ads.action.USER_LAUNCH_APP";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; the product fits in an int, so no overflow
     * occurs before widening to long.
     */
    public static final long SYNC_INTERVAL_TIME = 1000 * 60 * 60 * 24;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogHelper.d(TAG, "[onReceive]action = " + action);
        // Putting the constant first means a null action is treated as no match rather than
        // throwing; all other actions are ignored.
        if (ACTION_LAUNCH_APP.equals(action)) {
            startRemoveAdsAsyncTask(context);
        }
    }

    /**
     * Start Remove Ads AsyncTask if it is time to sync and no task is running.
     * 
     * @param context
     * @return whether the task was started
     */
    private boolean startRemoveAdsAsyncTask(Context context) {
        boolean hasStart = false;
        boolean isTimeToSync = isTimeToSyncSpec(context);
        if (isTimeToSync) {
            LogHelper.d("TagForNotify",
                    "[isTimeToSyncSpec]It's time to sync spec with server...START");
            // execute() runs onPreExecute, which sets the flag, before returning on this thread,
            // so a broadcast arriving after this point sees the task as running.
            if (!RemoveAdsAsyncTask.isTopAppAsyncTaskRunning()) {
                // isTimeToSync is always true on this path, so the task's doInBackground always
                // enters the sync loop.
                RemoveAdsAsyncTask task = new RemoveAdsAsyncTask(context,
                        isTimeToSync);
                task.execute();
                LogHelper.v("TagForNotify", "Top App Async Task...START");
                hasStart = true;
            } else {
                LogHelper
                        .w(TAG,
                                "[startTopAppAsyncTask][TopAppAsyncTask]kernel Async Task is running, just return back.");
                hasStart = false;
            }
        } else {
            LogHelper
                    .v("TagForNotify",
                            "[isTimeToSyncSpec]NOT time to sync spec with server...SKIP SYNC");
        }
        return hasStart;
    }

    /**
     * It is time to Sync Ad spec with Server.
     * 
     * @param context
     * @return whether the sync is allowed now
     */
    private boolean isTimeToSyncSpec(Context context) {
        boolean allow = false;
        // Without a prepared SD card the stored sync time is not read and the sync is refused.
        if (SDCardManager.isSDCardPrepared()) {
            long lastSyncTime = SdcardRemoveAdStore
                    .getLongForSyncRemoveAdsSpecTime();
            long interval = SYNC_INTERVAL_TIME;

            boolean isTimeForNextSync = false;
            // The interval is checked before the network, so a network check is made only when a
            // sync is actually due.
            isTimeForNextSync = isTimeForNextSyncTopAppWithServer(lastSyncTime,
                    interval);
            if (isTimeForNextSync) {
                boolean isNetworkAvailible = NetworkHelper
                        .isNetworkAvailable(context);
                if (isNetworkAvailible) {
                    allow = true;
                } else {
                    LogHelper.e(TAG,
                            "[isTimeToSyncSpec]Net work is BAD...STOP");
                    allow = false;
                }
            } else {
                allow = false;
            }
        } else {
            allow = false;
        }
        return allow;
    }

    /**
     * Is it sync time when we need it ? (Compute last sync time and normal
     * interval time.)
     * 
     * @param lastSyncTime
     * @param interval
     * @return whether the interval since the last sync has passed
     */
    private boolean isTimeForNextSyncTopAppWithServer(long lastSyncTime,
            long interval) {
        boolean allow = false;
        long current = System.currentTimeMillis();

        LogHelper.d("TagForNotify",
                "Last sync time = " + DateUtil.getDateAsString(lastSyncTime));
        LogHelper.d("TagForNotify",
                "Interval time = " + DateUtil.getMillisecondAsString(interval));
        // The absolute difference also allows a sync when the stored time lies in the future; e.g.
        // last sync 25 h ago gives 90,000,000 > 86,400,000 and syncs, 23 h ago gives 82,800,000
        // and does not, and a stored time 2 days ahead also syncs.
        if (Math.abs(current - lastSyncTime) > interval) {
            allow = true;
            LogHelper.v("TagForNotify",
                    "[isTimeForNextSyncTopAppWithServer]It time to sync spec with server");
        } else {
            allow = false;
            LogHelper.v("TagForNotify",
                    "[isTimeForNextSyncTopAppWithServer]NOT time to sync spec with server...STOP");
        }
        return allow;
    }
}
