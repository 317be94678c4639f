/*
 * Collects a URL and a file name for a new download and hands them to OnNewTaskListener, together
 * with a file category and a thread count. showDialog fills in the fields first: it checks the URL
 * with UrlUtils.canDownloadUrl, guesses a name when none was given, and derives the category from
 * that name. On OK the field text is read back and passed on. The dialog closes only if the
 * listener returns true or no listener is set.
 */
package com.easy.downloader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.easy.downloader.model.FileCategory;
import com.easy.downloader.ui.activies.browser.UrlUtils;
import com.et.easy.download.R;

public class NewTaskDialog extends Dialog {
	
	public static final String DEFAULT_FILENAME = "downloadfile.bin";
	
	public interface OnNewTaskListener{
		boolean onClickConfirm(String url,String filename,int type,int num);
	}
	
	private OnNewTaskListener mListener;
	private String mUrl;
	private String mFileName;
	private int mType = 0;
	/**
	 * Never changed in the shown code, so every confirm passes 5.
	 */
	private int mThreadNum = 5;
	private EditText mUrlText;
	private EditText mNameText;
	private Context mContext;
	
	public static void showDialog(Context context,String url,String filename,int type,
			OnNewTaskListener l){
		NewTaskDialog dlg = new NewTaskDialog(context);
		boolean canDownload = UrlUtils.canDownloadUrl(url);
		if(canDownload){
			dlg.setUrl(url);
			if(TextUtils.isEmpty(filename)){
				// The URL is percent-decoded before the name is guessed, and no
				// Content-Disposition or MIME type is supplied, so the guess comes from the URL
				// alone.
				filename = URLUtil.guessFileName(Uri.decode(url), "", "");
				// A guess equal to DEFAULT_FILENAME means no name was found in the URL, so it is
				// blanked and the name field opens empty.
				if(DEFAULT_FILENAME.equals(filename)){
					filename = "";
				}
			}
			dlg.setFileName(filename);
			dlg.setFileType(FileCategory.getFileCategory(filename));
		}else{
			dlg.setUrl("");
			dlg.setFileName("");
			dlg.setFileType(FileCategory.OTHERS);
		}
		dlg.setOnNewTaskListener(l);
		dlg.show();
	}
	
	public void setOnNewTaskListener(OnNewTaskListener l){
		mListener = l;
	}

	public NewTaskDialog(Context context) {
		super(context, R.style.new_task_dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_new_task_dialog);
		setupViews();
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}

	public void setFileName(String filename) {
		mFileName = filename;
	}
	
	public void setFileType(int type) {
		mType = type;
	}
	
	private void setupViews() {
		mUrlText = (EditText)findViewById(R.id.new_task_address);
		mUrlText.setText(mUrl);
		
		mNameText = (EditText)findViewById(R.id.new_task_filename);
		mNameText.setText(mFileName);
		
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read from the fields on OK, so user edits replace the values passed
				// to setUrl and setFileName, and the category follows the name as edited.
				mUrl = mUrlText.getText().toString();
				mFileName = mNameText.getText().toString();
				mType = FileCategory.getFileCategory(mFileName);
				if(mListener != null){
					if(mListener.onClickConfirm(mUrl,mFileName,mType,mThreadNum)){
						dismiss();
					}
				}else{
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
}
