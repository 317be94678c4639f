/*
 * Registered as a broadcast receiver for connectivity changes, it asks ConnectivityManager whether
 * the active network is connected and passes that flag to each registered listener. The listener
 * list is guarded by its own lock, and onReceive works on a copy.
 */
package com.easy.downloader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Watches connectivity changes (registered once for the whole app) and tells its listeners whether
 * a network is connected now. Listeners come and go from download threads, so the list is locked.
 */
public class NetworkStatusWatcher extends BroadcastReceiver {
	private static final String TAG = NetworkStatusWatcher.class.getSimpleName();

	public interface StatusListener {
		void onNetworkStatusChange(boolean currentStatus);
	}

	/**
	 * Lock object and list at once; every access synchronizes on it.
	 */
	private final ArrayList<StatusListener> mListeners = new ArrayList<StatusListener>();

	public void register(Context context) {
		// Each call registers again, so register and unregister should be paired.
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unregister(Context context) {
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "not registered");
		}
	}

	public void registerNetworkListener(StatusListener listener) {
		synchronized (mListeners) {
			// Adding a listener twice keeps one entry, so it is called once per change.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unregisterNetworkListener(StatusListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No service or no active network counts as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		ArrayList<StatusListener> listeners;
		synchronized (mListeners) {
			// Snapshot taken under the lock, so a listener may unregister itself in its callback
			// without disturbing this loop.
			listeners = new ArrayList<StatusListener>(mListeners);
		}
		for (StatusListener listener : listeners) {
			listener.onNetworkStatusChange(connected);
		}
	}
}
