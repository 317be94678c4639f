/*
 * A compound row view for one download in progress. It inflates its own layout into itself and
 * exposes setters for the title, status text, speed, progress, time and a clickable status icon.
 * All three constructors call init, so the child views are looked up once and every setter can
 * assume they exist.
 */
package com.easy.downloader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.et.easy.download.R;

public class DownloadingItem extends LinearLayout {
	private TextView mTitleView;
	private TextView mSpeedView;
	private TextView mDownloadingText;
	private ImageView mDownloadIcon; 
	private ProgressBar mProgressBar;
	private TextView mDownloadTime;
	public DownloadingItem(Context context) {
		super(context);
		init(context);
	}
	
	public DownloadingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public DownloadingItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(Context context){
		// Inflating with this view as root attaches the children and returns this view, so
		// v.findViewById and plain findViewById search the same tree.
		View v = inflate(context, R.layout.downloading_item, this);
		mSpeedView = (TextView) v.findViewById(R.id.download_speed);
		mTitleView = (TextView) v.findViewById(R.id.download_title);
		mDownloadingText = (TextView) v.findViewById(R.id.downloading_text);
		mDownloadIcon =(ImageView) v.findViewById(R.id.downloading_status_icon);
		mProgressBar =(ProgressBar) findViewById(R.id.download_progress);
		mDownloadTime =(TextView) findViewById(R.id.download_time);
	}
	
	public void setTitle(String text){
		mTitleView.setText(text);
	}
	public void setDownloadingText(String strDownloading){
		mDownloadingText.setText(strDownloading);
	}
	public void setDownloadIconListener(View.OnClickListener l){
		mDownloadIcon.setOnClickListener(l);
	}
	/**
	 * Sets the icon as a background, not as the image source, so any source image set on the
	 * returned ImageView is drawn on top of it.
	 */
	public void setDownloadIcon(int resId){
		mDownloadIcon.setBackgroundResource(resId);
	}
	
	/**
	 * Gives callers direct access for anything beyond the click listener and background setters.
	 */
	public ImageView getDownloadIcon(){
		return mDownloadIcon;
	}
	
	public void setSpeedText(String strSpeed){
		mSpeedView.setText(strSpeed);
	}
	
	/**
	 * ProgressBar clamps the value to its own range, so out-of-range values do not throw.
	 */
	public void setProgress(int progress){
		mProgressBar.setProgress(progress);
	}
	public void setDownloadTime(String downloadTime) {
		mDownloadTime.setText(downloadTime);
	}
}
