/*
 * A full-width menu at the bottom of the screen offers five file actions. Each tap stores the
 * matching FILE_MENU_ code in mItem, passes it to the MainTab.OnMenuListener and closes the menu.
 * Touching outside the menu or pressing the menu key also closes it, without calling the listener.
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

import com.easy.downloader.ui.activies.MainTab;
import com.et.easy.download.R;

public class FileMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * One code per button in file_menu_layout, sent through onClickConfirm.
     */
    public static final int FILE_MENU_NEW_FOLDER = 0;
    public static final int FILE_MENU_SORT = 1;
    public static final int FILE_MENU_RATING = 2;
    public static final int FILE_MENU_REFRESH = 3;
    public static final int FILE_MENU_EXIT = 4;

    private MainTab.OnMenuListener mListener;
    private int mItem;

    public void setOnMenuListener(MainTab.OnMenuListener l) {
        mListener = l;
    }

    /**
     * The constructor sets the window gravity and transparent background; the width is applied in
     * onCreate after setContentView. The item argument only seeds mItem, which getItem returns
     * until a tap replaces it.
     */
    public FileMenuDialog(Context context, int item, MainTab.OnMenuListener l) {
        super(context, R.style.menudialog);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setItem(item);
        setOnMenuListener(l);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_menu_layout);
        // MATCH_PARENT width with WRAP_CONTENT height spans the screen at the menu's own height.
        // setForeground(null) drops the content frame's foreground drawable.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout) findViewById(android.R.id.content)).setForeground(null);
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The menu key closes the open menu and is consumed; every other key gets the default
        // Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.dismiss();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void setupViews() {
        findViewById(R.id.file_menu_new_folder).setOnClickListener(this);
        findViewById(R.id.file_menu_sort).setOnClickListener(this);
        findViewById(R.id.file_menu_rating).setOnClickListener(this);
        findViewById(R.id.file_menu_refresh).setOnClickListener(this);
        findViewById(R.id.file_menu_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An id outside the five cases leaves mItem at its earlier value, and that value is still
        // sent to the listener.
        switch (id) {
            case R.id.file_menu_new_folder: {
                mItem = FILE_MENU_NEW_FOLDER;
                break;
            }
            case R.id.file_menu_sort: {
                mItem = FILE_MENU_SORT;
                break;
            }
            case R.id.file_menu_rating: {
                mItem = FILE_MENU_RATING;
                break;
            }
            case R.id.file_menu_refresh: {
                mItem = FILE_MENU_REFRESH;
                break;
            }
            case R.id.file_menu_exit: {
                mItem = FILE_MENU_EXIT;
                break;
            }
        }
        mListener.onClickConfirm(mItem);
        dismiss();
    }

    public int getItem() {
        return mItem;
    }

    public void setItem(int item) {
        mItem = item;
    }
}
