/*
 * A dialog for editing a bookmark's label and address. The caller's values prefill two text
 * fields, and OK hands both the old and the edited values to the listener. OK closes the dialog
 * only when the listener returns true or when no listener is set. Cancel always closes it.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.et.easy.download.R;

public class EditBookmarksDialog extends Dialog {

    private String mLabel;
    private String mAddress;
    private OnEditBookmarkListener mListener;

    private EditText mTextLabel;
    private EditText mTextAddress;
    /**
     * Label, address and listener are set before show, because onCreate copies them into the
     * fields on first show through setupViews.
     */
    public static void showDialog(Context context, String label, String address, OnEditBookmarkListener l) {
        EditBookmarksDialog dialog = new EditBookmarksDialog(context);
        dialog.setLabel(label);
        dialog.setAddress(address);
        dialog.setOnEditBookmarkListener(l);
        dialog.show();
    }

    public void setOnEditBookmarkListener(OnEditBookmarkListener l) {
        mListener = l;
    }

    private void setupViews() {
        mTextLabel = (EditText) findViewById(R.id.edit_bookmark_label);
        mTextLabel.setText(mLabel);
        mTextAddress = (EditText) findViewById(R.id.edit_bookmark_address);
        mTextAddress.setText(mAddress);
        findViewById(R.id.edit_bookmark_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The first two arguments are the strings given at creation, not the field
                    // contents; the last two are the current text. A false result keeps the dialog
                    // open with the edits in place.
                    if (mListener.onClickConfirm(mLabel,
                            mAddress,
                            mTextLabel.getText().toString(),
                            mTextAddress.getText().toString())) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.edit_bookmark_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public EditBookmarksDialog(Context context) {
        super(context, R.style.new_task_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_bookmark_edit_dialog);
        setupViews();
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public interface OnEditBookmarkListener {
        boolean onClickConfirm(String oldTitle, String oldUrl, String newTitle, String newUrl);
    }
}
