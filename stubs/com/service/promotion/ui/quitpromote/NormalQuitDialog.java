/*
 * Builds the dialog in code from the adapter's values. addButton gives each of the three buttons
 * zero width and weight 1, so they share the row evenly. Each click dismisses the dialog before
 * calling its listener method.
 */
package com.service.promotion.ui.quitpromote;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the promotion (ad) SDK's quit dialog, which no package registry serves: a plain
 * dialog built in code that shows the adapter's title background, texts, colours and backgrounds,
 * and the default ad in the centre (no ad is ever loaded). The left, middle and right buttons and
 * the centre area close it and call the listener.
 */
public class NormalQuitDialog extends Dialog {

	public interface NormalQuitDialogResourceAdapter {
		boolean outsidecancelable();

		int getTitleBgResId();

		int getTextColor();

		int getMiddleBtnTextColor();

		String getRightButtonText();

		int getRightButtonBgResId();

		String getMiddleButtonText();

		String getMiddleButtonReserveText();

		int getMiddleButtonReserveBgResId();

		int getMiddleButtonBgResId();

		String getLeftButtonText();

		int getLeftButtonBgResId();

		int getDefaultAdResourceId();

		int getCenterAdBgResId();

		boolean cancelable();
	}

	private final QuitDialogClickListener mListener;

	public NormalQuitDialog(Activity activity, NormalQuitDialogResourceAdapter adapter,
			QuitDialogClickListener listener) {
		super(activity);
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(adapter.cancelable());
		setCanceledOnTouchOutside(adapter.outsidecancelable());

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(activity);
		title.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		title.setTextColor(adapter.getTextColor());
		title.setBackgroundResource(adapter.getTitleBgResId());
		title.setGravity(Gravity.CENTER);
		title.setPadding(16, 16, 16, 16);
		root.addView(title);

		ImageView center = new ImageView(activity);
		center.setImageResource(adapter.getDefaultAdResourceId());
		center.setBackgroundResource(adapter.getCenterAdBgResId());
		center.setPadding(16, 16, 16, 16);
		center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onCenterAdsReserveClick();
			}
		});
		root.addView(center);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button left = addButton(buttons, adapter.getLeftButtonText(), adapter.getTextColor(),
				adapter.getLeftButtonBgResId());
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onLeftBtnClick();
			}
		});
		// Without a text of its own the middle button shows its reserve text and background.
		String middleText = adapter.getMiddleButtonText();
		Button middle = middleText != null
				? addButton(buttons, middleText, adapter.getMiddleBtnTextColor(),
						adapter.getMiddleButtonBgResId())
				: addButton(buttons, adapter.getMiddleButtonReserveText(),
						adapter.getMiddleBtnTextColor(), adapter.getMiddleButtonReserveBgResId());
		middle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onMiddleReserveClick();
			}
		});
		Button right = addButton(buttons, adapter.getRightButtonText(), adapter.getTextColor(),
				adapter.getRightButtonBgResId());
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onRightBtnClick();
			}
		});
		root.addView(buttons);
		setContentView(root);
	}

	private Button addButton(LinearLayout parent, String text, int textColor, int bgResId) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(textColor);
		button.setBackgroundResource(bgResId);
		parent.addView(button, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}
}
