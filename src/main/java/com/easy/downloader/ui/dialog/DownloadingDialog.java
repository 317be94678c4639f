/*
 * A long-press menu for one download shows two buttons that depend on the download's status, plus
 * details and delete. A tap becomes an ITEM_ code for the listener, and then the menu closes.
 * onCreate needs mInfo to be set already; it builds the buttons from the status through
 * initControlText and registers a ChangeObserver on that download's row. The observer rereads the
 * status on each change and closes the menu once the download has succeeded. handDownloadingItem
 * supplies the standard listener, which sends each code either to the DownloadManager singleton or
 * to a confirmation dialog.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.downloader.downloads.DownloadInfo;
import com.easy.downloader.downloads.DownloadManager;
import com.easy.downloader.downloads.Downloads;
import com.easy.downloader.util.Log;
import com.et.easy.download.R;

public class DownloadingDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = DownloadingDialog.class.getSimpleName();

    /**
     * These codes go to OnDownloadingItemSelectedListener.onSelected. The two control buttons get
     * theirs from initControlText, while details and delete always send ITEM_DETAILS and
     * ITEM_DELETE.
     */
    public static final int ITEM_PAUSE = 1;
    public static final int ITEM_DETAILS = 2;
    public static final int ITEM_DELETE = 3;
    public static final int ITEM_PAUSE_ALL = 4;
    public static final int ITEM_START = 5;
    public static final int ITEM_RESUME = 6;//重新
    public static final int ITEM_START_ALL = 7;

    /**
     * Code, label and icon for the first (menu_pause) and second (menu_pauseall) buttons.
     * initControlText fills them from the status, and initBtn and onClick read them.
     */
    private int mControlItem1;
    private int mControlItem2;
    private CharSequence mControlText1;
    private CharSequence mControlText2;
    private int mIconResId1;
    private int mIconResId2;

    /**
     * onCreate reads this download's id and status, so it must be set before the first show.
     */
    private DownloadInfo mInfo;

    private OnDownloadingItemSelectedListener mListener;

    /**
     * The observer currently registered on this download's row; onCreate replaces it, and it is
     * removed in onStop or once the download succeeds.
     */
    private ContentObserver mContentObserver;

    /**
     * The Handler is made on the constructing thread, which is onCreate's, so onChange runs there
     * and may dismiss the dialog.
     */
    private class ChangeObserver extends ContentObserver {
        private final Uri mTrack;
        public ChangeObserver(Uri track) {
            super(new Handler());
            mTrack = track;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            Cursor cursor = null;
            // An IllegalStateException from the query or the cursor is caught and ignored, and the
            // cursor is closed in every case.
            try {
                cursor = getContext().getContentResolver().query(mTrack,
                        new String[] { "status" },
                        null,
                        null,
                        null);
                // Only the status column of the tracked row is read; an empty result leaves the
                // menu open.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(0);
                    boolean finished = Downloads.Impl.isStatusSuccess(status);
                    if (finished) {
                        // The observer removes itself before closing the menu, so later changes to
                        // the row do nothing; it dismisses only while the menu is still showing.
                        getContext().getContentResolver().unregisterContentObserver(mContentObserver);
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                }
            } catch(IllegalStateException e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Shows the menu with the default handler. For example, a running download offers Pause and
     * Pause all. Delete opens DeleteDownloadDialog, whose confirm passes its withFile choice to
     * deleteDownload. A code that matches no case, such as -1 or 0, does nothing.
     */
    public static void handDownloadingItem(final Context context, DownloadInfo info) {
        OnDownloadingItemSelectedListener l = new OnDownloadingItemSelectedListener() {
            @Override
            public void onSelected(final DownloadInfo info, int item) {
                DeleteDownloadDialog.OnDeleteDownloadFileListener deleteListener
                        = new DeleteDownloadDialog.OnDeleteDownloadFileListener() {
                    @Override
                    public boolean onClickConfirm(DownloadInfo info, boolean withFile) {
                        DownloadManager.getInstance().deleteDownload(withFile, info.mId);
                        return true;
                    }
                };
                PauseConfirmDialog.OnPauseConfirmListener pauseConfirmListener = new PauseConfirmDialog.OnPauseConfirmListener() {
                    @Override
                    public boolean onClickConfirm(DownloadInfo info) {
                        DownloadManager.getInstance().pauseDownload(info.mId);
                        return true;
                    }
                };
                DownloadManager manager = DownloadManager.getInstance();
                switch (item) {
                    case ITEM_DELETE: {
                        DeleteDownloadDialog.showDialog(context, R.style.main_menu, info, deleteListener);
                        break;
                    }
                    case ITEM_DETAILS: {
                        DownloadDetails.showDialog(context, info, true);
                        break;
                    }
                    case ITEM_PAUSE: {
                        // With 5000 bytes downloaded and a null or empty ETag, PauseConfirmDialog
                        // asks first and its confirm calls pauseDownload. With 0 bytes, or with an
                        // ETag present, the download pauses at once.
                        if (info.mCurrentBytes > 0 && TextUtils.isEmpty(info.mETag)) {
                            PauseConfirmDialog.showDialog(context, R.style.main_menu, info, pauseConfirmListener);
                        } else {
                            manager.pauseDownload(info.mId);
                        }
                        break;
                    }
                    case ITEM_START: {
                        manager.startDownload(info.mId);
                        break;
                    }
                    case ITEM_PAUSE_ALL: {
                        manager.pauseAllDownloading();
                        break;
                    }
                    case ITEM_START_ALL: {
                        manager.startAllDownload();
                        break;
                    }
                    case ITEM_RESUME: {
                        manager.resumeOneDownload(info.mId);
                        break;
                    }
                }
            }
        };
        showDialog(context, info, l);
    }

    /**
     * mInfo and the listener are set before show, which is when onCreate runs.
     */
    public static void showDialog(Context context, DownloadInfo info, OnDownloadingItemSelectedListener l) {
        DownloadingDialog dialog = new DownloadingDialog(context);
        dialog.setDownloadInfo(info);
        dialog.setOnDownloadingItemSelectedListener(l);
        dialog.show();
    }

    public DownloadingDialog(Context context) {
        super(context, R.style.long_pressed_menu);
    }

    public void setOnDownloadingItemSelectedListener(OnDownloadingItemSelectedListener l) {
        mListener = l;
    }

    public void setDownloadInfo(DownloadInfo info) {
        mInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(R.layout.downloading_dialog);

        // Comes after setContentView because initBtn and initControlText look up views in the
        // inflated layout.
        initBtn();

        Uri track = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, mInfo.mId);
        // Removing any earlier observer before creating a new one keeps at most one registered if
        // onCreate runs again.
        if (mContentObserver != null) {
            context.getContentResolver().unregisterContentObserver(mContentObserver);
        }
        mContentObserver = new ChangeObserver(track);
        // notifyForDescendants is false, so only changes reported for this exact row URI reach
        // onChange.
        context.getContentResolver().registerContentObserver(track, false, mContentObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dismissed menu no longer watches its row.
        getContext().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    private void initBtn() {
        TextView tv = (TextView) findViewById(R.id.menu_pause);
        // Must run before the labels and icons are applied, because it fills them; an icon id of 0
        // means no top drawable.
        initControlText();
        tv.setOnClickListener(this);
        tv.setText(this.mControlText1);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, mIconResId1, 0, 0);

        tv = (TextView) findViewById(R.id.menu_pauseall);
        tv.setOnClickListener(this);
        tv.setText(this.mControlText2);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, mIconResId2, 0, 0);

        findViewById(R.id.menu_details).setOnClickListener(this);
        findViewById(R.id.menu_delete).setOnClickListener(this);
        findViewById(R.id.menu_pauseall).setOnClickListener(this);
    }

    /**
     * Failed gives Resume/Delete and also hides the downloading_menu_lydown row and the bottom
     * line. Any other status keeps the pause labels but leaves both codes and icons at 0, so a tap
     * on either control button sends 0.
     */
    private void initControlText() {
        int status = mInfo.mStatus;
        int text1 = R.string.pause;
        int text2 = R.string.text_pauseall;
        switch (status) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING: {
                text1 = R.string.pause;
                mControlItem1 = ITEM_PAUSE;
                mIconResId1 = R.drawable.ic_menu_pause;

                text2 = R.string.text_pauseall;
                mControlItem2 = ITEM_PAUSE_ALL;
                mIconResId2 = R.drawable.ic_menu_pause_all;
                break;
            }
            case DownloadManager.STATUS_PAUSED: {
                text1 = R.string.start;
                mControlItem1 = ITEM_START;
                mIconResId1 = R.drawable.ic_menu_start;

                text2 = R.string.text_startall;
                mControlItem2 = ITEM_START_ALL;
                mIconResId2 = R.drawable.ic_menu_start_all;
                break;
            }
            case DownloadManager.STATUS_FAILED: {
                text1 = R.string.resume;
                mControlItem1 = ITEM_RESUME;
                mIconResId1 = R.drawable.ic_menu_redownload;

                text2 = R.string.delete;
                mControlItem2 = ITEM_DELETE;
                mIconResId2 = R.drawable.ic_menu_delete;

                LinearLayout lydonw = (LinearLayout) findViewById(R.id.downloading_menu_lydown);
                lydonw.setVisibility(View.GONE);

                ImageView bottomLine = (ImageView) findViewById(R.id.downloading_bottom_line);
                bottomLine.setVisibility(View.GONE);
                break;
            }
        }

        mControlText1 = getContext().getText(text1);
        mControlText2 = getContext().getText(text2);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // An id that matches no case reaches the listener as -1. The menu closes whether or not a
        // listener is set.
        int item = -1;
        switch (id) {
            case R.id.menu_pause: {
                Log.d(TAG, "menu_pause Clicked");
                item = mControlItem1;
                break;
            }
            case R.id.menu_pauseall: {
                Log.d(TAG, "menu_redown Clicked");
                item = mControlItem2;
                break;
            }
            case R.id.menu_details: {
                Log.d(TAG, "menu_details Clicked");
                item = ITEM_DETAILS;
                break;
            }
            case R.id.menu_delete: {
                Log.d(TAG, "menu_delete Clicked");
                item = ITEM_DELETE;
                break;
            }
        }
        if (mListener != null) {
            mListener.onSelected(mInfo, item);
        }
        dismiss();
    }

    public interface OnDownloadingItemSelectedListener {
        void onSelected(DownloadInfo info, int item);
    }
}
