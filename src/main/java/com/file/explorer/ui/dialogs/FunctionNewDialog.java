/*
 * Prompts for the name of a new folder or file in a MoboAlertDialog holding a single EditText. The
 * create index picks the title and hint and decides which OnNewClickListener method receives the
 * typed text when OK is pressed. show always opens the folder variant. The dialog keeps itself
 * open on OK, so closing it after a successful create is left to the caller through dismiss.
 */
package com.file.explorer.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.et.easy.download.R;
import com.file.explorer.util.DisplayManager;

public class FunctionNewDialog {

    private Context mContext;
    private static final int CREATE_FOLDER_INDEX = 0;
    private static final int CREATE_FILE_INDEX = 1;
    private OnNewClickListener mOnNewClickListener;
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
    	@Override
        public void onClick(DialogInterface dialog, int which) {
			showCreateFileDialog(which);
        }
    };

    public FunctionNewDialog(Context context) {
        mContext = context;
        // Must be set here, before any show, because showCreateFileDialog reads every string
        // through it.
        mResources = mContext.getResources();
    }

    public void setOnNewClickListener(OnNewClickListener onNewClickListener) {
        mOnNewClickListener = onNewClickListener;
    }

    private Dialog mDialog = null;
    public void show() {
        showCreateFileDialog(CREATE_FOLDER_INDEX);
    }
    
    private void showCreateFileDialog(final int createIndex) {
        CharSequence dialogTitle = null;
        CharSequence hint = null;
        // An index that is neither constant leaves title and hint null.
        if (createIndex == CREATE_FOLDER_INDEX) {
            dialogTitle = mResources.getText(R.string.dialog_new_folder);
            hint = mResources.getText(R.string.input_folder_name);
        } else if (createIndex == CREATE_FILE_INDEX) {
            dialogTitle = mResources.getText(R.string.dialog_new_file);
            hint = mResources.getText(R.string.input_file_name);
        }
        // A new EditText is inflated for every dialog, so text from an earlier prompt is not
        // carried over.
        final EditText et = (EditText) View.inflate(mContext, R.layout.mobo_alert_dialog_edittext, null);
        et.setHint(hint);
        MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(mContext);
        builder.setTitle(dialogTitle);
        builder.setView(et, DisplayManager.dipToPixel(17),
                DisplayManager.dipToPixel(13),
                DisplayManager.dipToPixel(20), DisplayManager.dipToPixel(17));
        builder.setIsClickButtonDismiss(false);
        builder.setPositiveButton(mResources.getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any index other than the file index reports a folder; the text is passed as
                // typed, empty or not, with no checks here.
                if (createIndex == CREATE_FILE_INDEX) {
                    if(mOnNewClickListener != null) {
                        mOnNewClickListener.onNewFile(et.getText().toString());
                    }

                } else {
                    if(mOnNewClickListener != null) {
                        mOnNewClickListener.onNewFolder(et.getText().toString());
                    }
                }
            }
        });

        builder.setNegativeButton(mResources.getText(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Cancel closes explicitly, unlike OK.
                dialog.dismiss();
            }
        });

        // Kept so dismiss can close the most recently shown prompt.
        mDialog = builder.create();
        mDialog.show();
    }
  
    public void dismiss() {
    	if(mDialog != null) {
    		mDialog.dismiss();
    	}
    }

    private Resources mResources;
    
    public interface OnNewClickListener {
        public void onNewFile(String fileName);
        public void onNewFolder(String folderName);
    }
}
