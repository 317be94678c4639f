/*
 * A confirmation dialog for deleting one history entry. It holds the entry's title and URL and
 * hands them to the listener on OK. It closes only if the listener returns true or no listener is
 * set. Cancel closes it without calling the listener.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.et.easy.download.R;

public class HistoryDeleteConfirmDialog extends Dialog {
    private String mTitle;
    private String mUrl;
    private OnDeleteHistoryListener mListener;
    Context context;

    /**
     * The theme goes straight to the Dialog constructor. The OK handler reads mTitle and mUrl when
     * tapped, so it uses whatever seTitle and seUrl last stored.
     */
    public static void showDialog(Context context, int theme, String mTitle,String mUrl,
            OnDeleteHistoryListener l) {

        HistoryDeleteConfirmDialog dialog = new HistoryDeleteConfirmDialog(context,theme);
        dialog.setOnDeleteHistoryListener(l);
        dialog.seTitle(mTitle);
        dialog.seUrl(mUrl);
        dialog.show();
    }

    public void setOnDeleteHistoryListener(OnDeleteHistoryListener l) {
        mListener = l;
    }

    public HistoryDeleteConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Same as the one-argument constructor, but with the caller's theme style.
     */
    public HistoryDeleteConfirmDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.delete_dialog);

        initBtn();

    }

    private void initBtn() {

        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (mListener.onClickConfirm(mTitle,mUrl)) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
                
            }
        });

    }
    
    public void seTitle(String mTitle) {
        this.mTitle = mTitle;

    }

    public void seUrl(String mUrl) {
        this.mUrl = mUrl;

    }

    public interface OnDeleteHistoryListener {
        // 返回false表示不退出
        boolean onClickConfirm(String oldLabel, String oldUrl);
    }
}
