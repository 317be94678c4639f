/*
 * Taps on any of the six text buttons go to this view's onClick, which switches on the tapped view
 * id and calls the matching callback of one registered listener. With no listener set, taps are
 * ignored. The two show methods always toggle the edit and cancel layouts as a pair, so exactly
 * one of them is visible after either call.
 */
package com.easy.downloader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.et.easy.download.R;

/**
 * Edit bar offering copy, cut, delete, select all and paste actions, plus a
 * separate cancel layout. Clicks are forwarded to an OnEditSelectedListener.
 */
public class EditView extends FrameLayout implements View.OnClickListener {
	private OnEditSelectedListener mOnEditSelectedListener;
	private TextView mCopyView;
	private TextView mCutView;
	private TextView mDeleteView;
	private TextView mSelectAllView;
	private TextView mPasteView;
	private TextView mCancelView;
	
	private View mEditLayout;
	private View mCancelLayout;
	/**
	 * Only one listener is kept; a later call replaces the earlier one, and null stops all
	 * forwarding.
	 */
	public void setOnEditSelectedListener(OnEditSelectedListener listener) {
		mOnEditSelectedListener = listener;
	}

	public EditView(Context context) {
		super(context);
		init();
	}

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this; the lookups below need the layout inflated first.
	 */
	private void init() {
		View.inflate(getContext(), R.layout.view_edit, this);
		mCopyView  = (TextView) findViewById(R.id.copy_view);
		mCopyView.setOnClickListener(this);
		mCutView = (TextView) findViewById(R.id.cut_view);
		mCutView.setOnClickListener(this);
		mDeleteView = (TextView) findViewById(R.id.delete_view);
		mDeleteView.setOnClickListener(this);
		mSelectAllView =(TextView) findViewById(R.id.select_all_view);
		mSelectAllView.setOnClickListener(this);
		mPasteView =(TextView) findViewById(R.id.paste_view);
		mPasteView.setOnClickListener(this);
		mCancelView =(TextView) findViewById(R.id.cancel_view);
		mCancelView.setOnClickListener(this);
		mEditLayout = findViewById(R.id.edit_layout);
		mCancelLayout = findViewById(R.id.cancel_layout);

	}

	@Override
	public void onClick(View v) {
		// Returns early so no callback runs when no listener is registered.
		if(mOnEditSelectedListener == null){
			return;
		}
		int id =  v.getId();
		// Ids that match no case produce no callback.
		switch(id){
		case R.id.copy_view:
			mOnEditSelectedListener.onCopy();
			break;
		case R.id.cut_view:
			mOnEditSelectedListener.onCut();
			break;
		case R.id.delete_view:
			mOnEditSelectedListener.onDelete();
			break;
		case R.id.select_all_view:
			mOnEditSelectedListener.onSelectAll();
			break;
		case R.id.paste_view:
			mOnEditSelectedListener.onPaste();
			break;
		case R.id.cancel_view:
			mOnEditSelectedListener.onCancel();
			break;
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden layout takes no space in the frame.
	 */
	public void showEditLayout() {
		mEditLayout.setVisibility(View.VISIBLE);
		mCancelLayout.setVisibility(View.GONE);
	}
	
	public void showCancelLayout() {
		mEditLayout.setVisibility(View.GONE);
		mCancelLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Each method matches one button, called once per tap.
	 */
	public interface OnEditSelectedListener {
		public void onCopy();
		public void onCut();
		public void onDelete();
		public void onSelectAll();
		public void onPaste();
		public void onCancel();
	}
}
