/*
 * Shows the supplied sort labels as a list in a MoboAlertDialog and reports a tap to the listener
 * with the label and its index. The builder is made once with the title; each show sets the items
 * on it and builds a new dialog.
 */
package com.file.explorer.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.et.easy.download.R;

public class SortDialog {
    private MoboAlertDialog mDialog;
	private final String[] mSrotOrderText;
	private MoboAlertDialog.Builder mBuilder;
    private final OnSortOrderClickListener mListener;

	public SortDialog(Context context, String[] sortText, OnSortOrderClickListener listener) {
        mBuilder = new MoboAlertDialog.Builder(context);
        mBuilder.setTitle(context.getText(R.string.sort_by));
        mSrotOrderText = sortText;
        mListener = listener;
    }
    
	public void show() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into the labels, so tapping the second row
                // passes sortText[1] and 1. The listener is called without a null check, so it
                // must be given.
                mListener.onSortOrderClick(SortDialog.this, mSrotOrderText[which], which);
            }
        };
        
        // Kept so dimiss can close the dialog built by the latest show.
        mDialog = mBuilder.setItems(mSrotOrderText, clickListener).create();
        mDialog.show();
    }

    public interface OnSortOrderClickListener{
       public void onSortOrderClick(SortDialog sortDialog, String text, int which);
    }

	public void dimiss() {
		mDialog.dismiss();
	}
}
