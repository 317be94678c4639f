/*
 * Shows a two-button dialog and, on OK, passes the stored bookmark id to the listener, whose
 * return value decides whether the dialog closes. Cancel always closes it without calling the
 * listener.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.et.easy.download.R;

/**
 * Yes/no confirmation before deleting one bookmark. The bookmark id is handed back unchanged.
 */
public class BookmarkDeleteConfirmDialog extends Dialog {
    /**
     * Stays 0 if setBookmarkId is never called.
     */
    private int mBookmarkId;
    private OnDeleteListener mListener;

    /**
     * Both fields are read only when OK is clicked, so they need only be set before that click.
     */
    public static void showDialog(Context context, int theme, int bookmarkId, OnDeleteListener l) {
        BookmarkDeleteConfirmDialog dialog = new BookmarkDeleteConfirmDialog(context, theme);
        dialog.setOnDeleteListener(l);
        dialog.setBookmarkId(bookmarkId);
        dialog.show();
    }

    public BookmarkDeleteConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnDeleteListener(OnDeleteListener l) {
        mListener = l;
    }

    public void setBookmarkId(int bookmarkId) {
        mBookmarkId = bookmarkId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with HistoryClearConfirmDialog, and both rely on its ok_button and
        // cancel_button ids.
        setContentView(R.layout.delete_dialog);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the dialog closes only if it returns true.
                if (mListener == null || mListener.onClickConfirm(mBookmarkId)) {
                    dismiss();
                }
            }
        });
        // Cancel never reaches the listener.
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnDeleteListener {
        // false keeps the dialog open
        boolean onClickConfirm(int bookmarkId);
    }
}
