/*
 * Tests the info dialog opened by the info button. It checks the dialog's texts and the statistics
 * checkbox, then taps each of the four buttons. For each one it reads the intent handed to the
 * system, and it also checks the toast shown when no app can handle the store link.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The info screen behind the drawer's info button: text, version, statistics and its four buttons. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {

	/** Taps the button and returns the intent the screen hands to the system. */
	private static Intent tap(MainActivity _main, Dialog _info, int _button) {
		_info.findViewById(_button).performClick();
		// getNextStartedActivity consumes the recorded intent, so each tap returns only the intent
		// from its own button.
		return shadowOf(_main).getNextStartedActivity();
	}

	@Test
	public void infoScreenShowsTextVersionStatisticsAndHandsOnItsLinks() throws Exception {
		MainActivity main = AppFlow.openTeam(new TeamFixture("Ina", "FC Info").mAdminEmail);

		main.findViewById(R.id.info_button).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertTrue(text(info, R.id.infoscreen_textView_maintext).startsWith("Mannschaftskasse\n"));
		assertEquals("Version 1.0", text(info, R.id.infoscreen_textView_version));

		CheckBox statistics = (CheckBox) info.findViewById(R.id.infoscreen_checkbox_statistics);
		// The checkbox starts unticked, and ticking it turns on the app-wide statistics flag.
		assertFalse(statistics.isChecked());
		statistics.performClick();
		assertTrue(DefaultApplication.IsAllowStatistics());

		Intent imprint = tap(main, info, R.id.infoscreen_button_impressum);
		// The imprint, website and more-apps buttons each start an ACTION_VIEW intent on a fixed
		// address.
		assertEquals(Intent.ACTION_VIEW, imprint.getAction());
		assertEquals("http://203.0.113.10/appupdates/eventapp/1/impressum.html", imprint.getDataString());
		assertEquals("http://example-apps.example", tap(main, info, R.id.infoscreen_button_website).getDataString());
		Intent more = tap(main, info, R.id.infoscreen_button_moreapps);
		assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:exampleapps", more.getAction() + " " + more.getDataString());

		Intent chooser = tap(main, info, R.id.infoscreen_button_supportmail);
		// The support mail is wrapped in a chooser, and the real send intent sits in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " message/rfc822", mail.getAction() + " " + mail.getType());
		assertEquals("support@example-apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Support für Mannschaftskasse(1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Without a store app on the device the more-apps button says so instead of crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		info.findViewById(R.id.infoscreen_button_moreapps).performClick();
		assertEquals("Keine passende App installiert!", ShadowToast.getTextOfLatestToast());

		// The cancel button closes the dialog.
		info.findViewById(R.id.button_cancel).performClick();
		assertFalse(info.isShowing());
	}
}
