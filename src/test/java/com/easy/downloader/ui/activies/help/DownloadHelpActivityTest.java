/*
 * Checks DownloadHelpActivity: its two detail sections start GONE and each title click toggles its
 * own section. The mail link starts a chooser that wraps an ACTION_SEND addressed to the shown
 * text, the other link opens an https page, and the back button finishes the activity.
 */
package com.easy.downloader.ui.activies.help;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.et.easy.download.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelpActivityTest {

	@Test
	public void sectionsOpenAndCloseMailAndLinkAndBack() {
		DownloadHelpActivity activity = Robolectric.buildActivity(DownloadHelpActivity.class).setup().get();
		View howTo = activity.findViewById(R.id.how_to_detail_ly);
		View about = activity.findViewById(R.id.about_detail_ly);
		assertEquals(View.GONE, howTo.getVisibility());
		assertEquals(View.GONE, about.getVisibility());

		activity.findViewById(R.id.how_to_title_ly).performClick();
		assertEquals(View.VISIBLE, howTo.getVisibility());
		assertEquals(View.GONE, about.getVisibility());
		assertTrue(((TextView) activity.findViewById(R.id.how_to_text_1)).getText().length() > 0);
		// Opening about leaves how-to open. The next two clicks close both sections again, which
		// shows each title works as a toggle.
		activity.findViewById(R.id.btn_about_ly).performClick();
		assertEquals(View.VISIBLE, about.getVisibility());
		activity.findViewById(R.id.how_to_title_ly).performClick();
		activity.findViewById(R.id.btn_about_ly).performClick();
		assertEquals(View.GONE, howTo.getVisibility());
		assertEquals(View.GONE, about.getVisibility());

		// mail goes to the address shown
		TextView mailTo = (TextView) activity.findViewById(R.id.mail_to);
		mailTo.performClick();
		// getNextStartedActivity removes the intent it returns, so the link check below sees only
		// the link's own intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual send intent travels inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The recipient list is exactly the text shown in mail_to, and that text must contain an
		// @.
		assertArrayEquals(new String[] { mailTo.getText().toString() }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mailTo.getText().toString().contains("@"));
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.twitter_to).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https", link.getData().getScheme());

		// Back is checked on a fresh instance; clicking it puts the activity into the finishing
		// state.
		DownloadHelpActivity again = Robolectric.buildActivity(DownloadHelpActivity.class).setup().get();
		again.findViewById(R.id.btn_help_back).performClick();
		assertTrue(again.isFinishing());
	}
}
