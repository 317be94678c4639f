/*
 * A progress dialog for copy operations that wraps a MoboAlertDialog around an inflated layout
 * holding a ProgressBar. Title, message, cancelability and cancel listener are stored in fields
 * and applied when show builds the dialog. Only setTitle and setMessage also push their value into
 * a dialog that is already built. The progress bar exists from construction, so setMax and
 * setProgress can be called before or after show.
 */
package com.file.explorer.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.et.easy.download.R;

public class CopyFileDialog{
	
    /**
     * Held so show can build the dialog and resolve the cancel button text.
     */
    private Context mContext;
    /**
     * Null until show runs; each show replaces it with a newly built dialog.
     */
    private MoboAlertDialog mDialog;
    private boolean mCancelable = true;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private CharSequence mTitle = null;
    private CharSequence mMessage = null;
    private View mContentView;
    private ProgressBar mProgressBar;
    
    public CopyFileDialog(Context context) {
    	mContext = context;
    	// Inflated once and reused by every show, so progress values set earlier stay on screen.
    	mContentView = View.inflate(context, R.layout.dialog_copyfile, null);
    	mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progress);
    }
    
    public void show() {
    	MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(mContext);
    	builder.setTitle(mTitle);
    	builder.setMessage(mMessage);
    	builder.setView(mContentView);
    	// The cancelable flag and cancel listener are read only here, so changing them after show
    	// affects only the next show.
    	builder.setCancelable(mCancelable);
    	builder.setOnCancelListener(mOnCancelListener);
    	builder.setNegativeButton(mContext.getText(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	             // Calls cancel rather than dismiss so a cancel event is raised for the listener
	             // given to setOnCancelListener.
	             dialog.cancel();
			}
		});
    	mDialog = builder.create();
    	mDialog.show();
    }


	public void setTitle(CharSequence title) {
		mTitle = title;
		// Before show only the field is set; after show the live dialog is updated too.
		if(mDialog != null) {
			mDialog.setTitle(title);
		}
	}

	public void setMessage(CharSequence msg) {
		mMessage = msg;
		if(mDialog != null) {
			mDialog.setMessage(msg);
		}
	}

	public void setMax(int max) {
		mProgressBar.setMax(max);
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	public void dismiss() {
		// Does nothing if show has not yet been called.
		if(mDialog != null) {
			mDialog.dismiss();
		}
	}

	public void setCancelable(boolean cancelable) {
		mCancelable  = cancelable;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		mOnCancelListener = onCancelListener;
	}
}
