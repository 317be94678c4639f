/*
 * Builder gathers the title, message, content, buttons and cancel settings, and create() copies
 * them into a new dialog, also keeping the button listeners in mButtonListeners. show() lets
 * AlertDialog build its buttons first. When dismiss-on-click is off, it then replaces each
 * button's click handler with one that only calls the stored listener. The replacement runs after
 * super.show() because the buttons do not exist before then.
 */
package com.file.explorer.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * The explorer's alert dialog. Unlike AlertDialog, its buttons can leave it open
 * (Builder.setIsClickButtonDismiss(false)), so a listener can keep it up after a wrong input.
 */
public class MoboAlertDialog extends AlertDialog {

	/**
	 * Its order matches mButtonListeners, which create() fills with positive at 0 and negative at
	 * 1.
	 */
	private static final int[] BUTTONS = { BUTTON_POSITIVE, BUTTON_NEGATIVE };

	private boolean mIsClickButtonDismiss = true;
	private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[BUTTONS.length];

	public MoboAlertDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
		if (mIsClickButtonDismiss)
			return;
		// The buttons only call their listeners; the dialog stays until it is dismissed.
		for (int i = 0; i < BUTTONS.length; i++) {
			Button button = getButton(BUTTONS[i]);
			// A button that getButton does not return is left alone.
			if (button == null)
				continue;
			final int which = BUTTONS[i];
			final DialogInterface.OnClickListener listener = mButtonListeners[i];
			// This replaces AlertDialog's own handler, which would dismiss the dialog after
			// calling the listener.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener the button does nothing, and the dialog stays open.
					if (listener != null)
						listener.onClick(MoboAlertDialog.this, which);
				}
			});
		}
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;
		private View mView;
		/**
		 * Null means the view is set without custom padding.
		 */
		private int[] mViewPadding;
		private CharSequence[] mItems;
		private DialogInterface.OnClickListener mItemsListener;
		private boolean mCancelable = true;
		private DialogInterface.OnCancelListener mOnCancelListener;
		private boolean mIsClickButtonDismiss = true;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			// Clears padding left by an earlier five-argument call.
			mViewPadding = null;
			return this;
		}

		/**
		 * The padding around the view is in pixels.
		 */
		public Builder setView(View view, int left, int top, int right, int bottom) {
			mView = view;
			mViewPadding = new int[] { left, top, right, bottom };
			return this;
		}

		/**
		 * Clicking an item calls the listener with its position and closes the dialog.
		 */
		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			mItems = items;
			mItemsListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mOnCancelListener = listener;
			return this;
		}

		/**
		 * True (the default): a button click calls its listener, then closes the dialog.
		 */
		public Builder setIsClickButtonDismiss(boolean isClickButtonDismiss) {
			mIsClickButtonDismiss = isClickButtonDismiss;
			return this;
		}

		public MoboAlertDialog create() {
			final MoboAlertDialog dialog = new MoboAlertDialog(mContext);
			dialog.setTitle(mTitle);
			if (mMessage != null)
				dialog.setMessage(mMessage);
			// A list of items takes the place of any custom view; when both are set, the view is
			// ignored.
			if (mItems != null) {
				ListView list = new ListView(mContext);
				list.setAdapter(new ArrayAdapter<CharSequence>(mContext,
						android.R.layout.simple_list_item_1, mItems));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (mItemsListener != null)
							mItemsListener.onClick(dialog, position);
						// An item click always closes the dialog, whatever setIsClickButtonDismiss
						// says.
						dialog.dismiss();
					}
				});
				dialog.setView(list);
			} else if (mView != null) {
				if (mViewPadding != null)
					dialog.setView(mView, mViewPadding[0], mViewPadding[1], mViewPadding[2], mViewPadding[3]);
				else
					dialog.setView(mView);
			}
			// A button appears only when it has text; a listener without text is still stored but
			// has no button to run it.
			if (mPositiveText != null)
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			if (mNegativeText != null)
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			dialog.mButtonListeners[0] = mPositiveListener;
			dialog.mButtonListeners[1] = mNegativeListener;
			// Read by show(), so it has to be set before the dialog is shown.
			dialog.mIsClickButtonDismiss = mIsClickButtonDismiss;
			dialog.setCancelable(mCancelable);
			dialog.setOnCancelListener(mOnCancelListener);
			return dialog;
		}
	}
}
