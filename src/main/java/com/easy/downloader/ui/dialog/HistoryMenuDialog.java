/*
 * A full-width menu at the bottom of the screen with a single clear-history item, which calls the
 * listener and then closes. The menu key or a touch outside closes it without calling the
 * listener.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.et.easy.download.R;

public class HistoryMenuDialog extends Dialog implements View.OnClickListener {

    private OnHistoryMenuListener mListener;

    public void setOnHistoryMenuListener(OnHistoryMenuListener l) {
        mListener = l;
    }

    /**
     * Gravity, transparent background and closing on outside touch are set at construction. The
     * full width is set in onCreate once the layout exists.
     */
    public HistoryMenuDialog(Context context, OnHistoryMenuListener l) {
        super(context, R.style.menudialog);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnHistoryMenuListener(l);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_menu_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout) findViewById(android.R.id.content)).setForeground(null);
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The menu key closes the open menu and is consumed; other keys keep the default Dialog
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.dismiss();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void setupViews() {
        findViewById(R.id.menu_clear_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.menu_clear_history: {
                // The boolean result of onClickConfirm is not read; the menu closes after the call
                // either way.
                mListener.onClickConfirm();
                break;
            }
        }
        dismiss();
    }

    public interface OnHistoryMenuListener {
        boolean onClickConfirm();
    }
}
