/*
 * A popup menu for one history entry with open, add-to-bookmarks and delete buttons. A tap becomes
 * one of the ITEM_ codes, which goes to the listener with the entry's title and URL before the
 * menu closes. The data and listener setters are private, so only showDialog fills them.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easy.downloader.util.Log;
import com.et.easy.download.R;

public class HistoryDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = HistoryDialog.class.getSimpleName();

    // 显示历史
    public static final int ITEM_OPEN = 1;

    // 添加到书签
    public static final int ITEM_ADD = 2;
    
 // DELETE
    public static final int ITEM_DELETE = 3;

    private String mTitle;
    private String mUrl;
    /**
     * Each dialog keeps its own listener, so it goes with the dialog.
     */
    private OnHistoryItemSelectedListener mListener;

    public HistoryDialog(Context context) {
        super(context,R.style.main_menu);
    }

    public static void showDialog(Context context, String title, String url,
            OnHistoryItemSelectedListener l) {
        HistoryDialog dialog = new HistoryDialog(context);
        dialog.setTitle(title);
        dialog.setUrl(url);
        dialog.setOnHistoryItemSelectedListener(l);
        dialog.show();
    }

    private void setOnHistoryItemSelectedListener(OnHistoryItemSelectedListener l) {
        mListener = l;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence). A String argument selects this more specific
     * method, so the title is only stored for the listener and the window title stays unchanged.
     */
    private void setTitle(String title) {
        mTitle = title;
    }

    private void setUrl(String url) {
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_history_dialog);
        initBtn();
    }

    @Override
    public void onClick(View v) {
        int m_BtnIndex = v.getId();
        // Starts at -1, so an id that matches none of the three buttons still reaches the listener
        // as -1. The menu closes whether or not a listener is set.
        int m_Item = -1;
        switch (m_BtnIndex) {
            case R.id.btn_history_open: { //查看历史
                Log.d(TAG, "btn_history_open Clicked");
                m_Item = ITEM_OPEN;
                break;
            }
            case R.id.btn_history_add: { //添加到favourite
                Log.d(TAG, "btn_history_add Clicked");
                m_Item = ITEM_ADD;
                break;
            }
            case R.id.btn_history_delete: {
                // 删除历史记录
                Log.d(TAG, "btn_history_delete Clicked");
                m_Item = ITEM_DELETE;
                break;
            }
        }
        if (mListener != null) {
            mListener.onSelected(mTitle, mUrl, m_Item);
        }
        dismiss();
    }

    private void initBtn() {
        TextView open_TextView = (TextView)findViewById(R.id.btn_history_open);
        TextView save_TextView = (TextView)findViewById(R.id.btn_history_add);
        TextView delete_TextView = (TextView)findViewById(R.id.btn_history_delete);
        // 查看历史
        open_TextView.setOnClickListener(this);
        // 添加到favourite
        save_TextView.setOnClickListener(this);
        delete_TextView.setOnClickListener(this);
    }

    /**
     * Receives the title and URL given to showDialog, plus ITEM_OPEN, ITEM_ADD, ITEM_DELETE or -1.
     */
    public interface OnHistoryItemSelectedListener {
        void onSelected(String title, String url, int item);
    }

}
