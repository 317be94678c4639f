/*
 * Shows a two-button dialog and, on OK, asks the listener to clear history; a false return keeps
 * the dialog open. With no listener, OK simply closes it, and Cancel always closes it without
 * calling the listener.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.et.easy.download.R;

/**
 * Yes/no confirmation before clearing all history.
 */
public class HistoryClearConfirmDialog extends Dialog {
    /**
     * Read only at click time, so it may be set any time before OK is pressed.
     */
    private OnClearHistoryListener mListener;

    public static void showDialog(Context context, int theme, OnClearHistoryListener l) {
        HistoryClearConfirmDialog dialog = new HistoryClearConfirmDialog(context, theme);
        dialog.setOnClearHistoryListener(l);
        dialog.show();
    }

    public HistoryClearConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnClearHistoryListener(OnClearHistoryListener l) {
        mListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as BookmarkDeleteConfirmDialog; the ok_button and cancel_button ids must
        // exist in it.
        setContentView(R.layout.delete_dialog);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the dialog closes only if it returns true.
                if (mListener == null || mListener.onClickConfirm()) {
                    dismiss();
                }
            }
        });
        // Cancel never calls the listener.
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnClearHistoryListener {
        // false keeps the dialog open
        boolean onClickConfirm();
    }
}
