/*
 * A help screen with two collapsible sections, "how to" and "about". Each section is a title
 * carrying an arrow drawable plus a detail layout that is shown or gone according to a boolean
 * flag. initEditText draws the starting state from both flags and fills in the texts. onClick
 * flips one flag and redraws that section the same way, and it also handles the back button, the
 * email address and a web link.
 */
package com.easy.downloader.ui.activies.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.et.easy.download.R;

public class DownloadHelpActivity extends Activity implements View.OnClickListener {

	/**
	 * Both flags start false, so both sections open collapsed with the closed arrow.
	 */
	private boolean mIsHowToTextExpanded = false;
	private boolean mIsAboutTextExpanded = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_main);
		initEditText();
	}

	/**
	 * init text of view
	 */
	private void initEditText() {
		TextView howToTitle = (TextView) findViewById(R.id.btn_how_to);
		int imageId = (mIsHowToTextExpanded) ? R.drawable.arrow_open : R.drawable.arrow_closed;
		// The arrow goes in the end (right) drawable slot, replacing any other compound drawables
		// on the title.
		howToTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageId, 0);

		LinearLayout howToDetailLy = (LinearLayout) findViewById(R.id.how_to_detail_ly);
		howToDetailLy.setVisibility((mIsHowToTextExpanded) ? View.VISIBLE : View.GONE);

		TextView howToText1 = (TextView) findViewById(R.id.how_to_text_1);
		String text1 = getResources().getString(R.string.how_to_text_1);
		// Both how-to strings are parsed as HTML, while the about text below is set as plain text.
		howToText1.setText(Html.fromHtml(text1));
		TextView howToText2 = (TextView) findViewById(R.id.how_to_text_2);
		String text2 = getResources().getString(R.string.how_to_text_2);
		howToText2.setText(Html.fromHtml(text2));

		TextView aboutTitle = (TextView) findViewById(R.id.btn_about);
		imageId = (mIsAboutTextExpanded) ? R.drawable.arrow_open : R.drawable.arrow_closed;
		aboutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageId, 0);

		LinearLayout aboutDetailLy = (LinearLayout) findViewById(R.id.about_detail_ly);
		aboutDetailLy.setVisibility((mIsAboutTextExpanded) ? View.VISIBLE : View.GONE);

		TextView aboutText1 = (TextView) findViewById(R.id.about_text_1);
		String text3 = getResources().getString(R.string.about_text_1);
		aboutText1.setText(text3);
	}

	@Override
	public void onClick(View v) {
		int index = v.getId();
		Intent myIntent;
		// The switch is on view ids; a click from any id not listed does nothing.
		switch (index) {
		case R.id.btn_help_back:
			finish();
			break;
		case R.id.how_to_title_ly:
			// Toggling repeats initEditText's drawing for the new value, so the arrow and the
			// visibility always follow the flag.
			mIsHowToTextExpanded = !mIsHowToTextExpanded;
			TextView howToTitle = (TextView) findViewById(R.id.btn_how_to);
			int imageId = (mIsHowToTextExpanded) ? R.drawable.arrow_open : R.drawable.arrow_closed;
			howToTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageId, 0);
			LinearLayout howToDetailLy = (LinearLayout) findViewById(R.id.how_to_detail_ly);
			howToDetailLy.setVisibility((mIsHowToTextExpanded) ? View.VISIBLE : View.GONE);
			break;

		case R.id.btn_about_ly:
			mIsAboutTextExpanded = !mIsAboutTextExpanded;
			TextView aboutTitle = (TextView) findViewById(R.id.btn_about);
			imageId = (mIsAboutTextExpanded) ? R.drawable.arrow_open : R.drawable.arrow_closed;
			aboutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageId, 0);
			LinearLayout aboutDetailLy = (LinearLayout) findViewById(R.id.about_detail_ly);
			aboutDetailLy.setVisibility((mIsAboutTextExpanded) ? View.VISIBLE : View.GONE);
			break;

		case R.id.mail_to:
			// The recipient is the clicked view's own text, sent as the only EXTRA_EMAIL entry.
			// The chooser lets the user pick a mail app, and the help screen stays open.
			TextView emailText = (TextView) findViewById(R.id.mail_to);
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("plain/text");
			String[] strEmailReciver = new String[] { emailText.getText().toString() };
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, strEmailReciver);
			startActivity(Intent.createChooser(intent, "Choose Email Client"));
			break;

		case R.id.twitter_to:
			// Unlike the email case, opening the web link also finishes this activity, so back
			// does not return here.
			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampleaccount"));
			startActivity(myIntent);
			finish();
			break;

		}
	}

}
