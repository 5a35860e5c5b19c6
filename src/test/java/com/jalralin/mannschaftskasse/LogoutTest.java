/*
 * Tests logging out from the drawer. A member with remembered automatic login reaches the main
 * screen and first declines the logout question, which keeps the session. Then they confirm, and
 * the test checks that the login form comes back with the address kept, automatic login off and
 * the app's session state cleared.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.jalralin.mannschaftskasse.enums.ERanks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Abmelden" in the drawer: a question, then the login form. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutAsksThenShowsLoginFormWithoutSession() throws Exception {
		String email = AppFlow.email("Willi");
		// Adds the user as a plain member of another admin's team, so login has a team to open.
		new TeamFixture("Vera", "FC Tschuess").member(email, "Willi", ERanks.MEMBER);
		StartActivity first = AppFlow.rememberLogin(email);
		assertTrue(((CheckBox) first.findViewById(R.id.auto_login)).isChecked());
		first.findViewById(R.id.button_login).performClick();
		// Automatic login passes through team selection to the main screen.
		MainActivity main = AppFlow.next(AppFlow.next(first, SelectTeamActivity.class), MainActivity.class);

		AppFlow.drawer(main, R.string.logout);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ask_logout), shadowOf(question).getMessage().toString());
		// Declining keeps the session and starts nothing.
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StubServer.waitFor(() -> !question.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(email, DefaultApplication.GetUserSelfManager().getCurrentUser().getMail());

		AppFlow.drawer(main, R.string.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent in place, so next() can still take it
		// afterwards.
		StubServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// FLAG_ACTIVITY_CLEAR_TOP is expected on the intent back to the start screen.
		assertTrue((shadowOf(main).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		StartActivity start = AppFlow.next(main, StartActivity.class);

		// The address stays filled in, but automatic login is unticked so the form waits for the
		// user.
		assertEquals(View.VISIBLE, start.findViewById(R.id.button_login).getVisibility());
		assertEquals(email, text(start, R.id.edit_login_id));
		assertFalse(((CheckBox) start.findViewById(R.id.auto_login)).isChecked());
		// The current user, the current team and the task queue are all cleared.
		assertNull(DefaultApplication.GetUserSelfManager().getCurrentUser());
		assertNull(DefaultApplication.GetTeamManager().getTeam());
		assertTrue(DefaultApplication.MTasks.isEmpty());
	}
}
