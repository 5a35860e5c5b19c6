/*
 * Two Robolectric tests of deleting the own account from the personal settings, both answering the
 * dialogs through AppFlow.confirmDeletion. Afterwards each test checks both the app's state and
 * what the stub server answers for the account's credentials.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deleting the own account from "Meine Einstellungen": three questions, the last with the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDeleteAccountTest {

	@Test
	public void deletedAccountEndsOnLoginFormAndCannotLogIn() throws Exception {
		String email = new TeamFixture("Lea", "FC Abschied").mAdminEmail;
		// The login is remembered first, so the checks below prove that deleting the account
		// clears the login form and the auto-login box.
		StartActivity start = AppFlow.rememberLogin(email);
		start.findViewById(R.id.button_login).performClick();
		// The login leads through the team selection to MainActivity; each AppFlow.next step
		// follows the activity that the step before it started.
		MainActivity main = AppFlow.next(AppFlow.next(start, SelectTeamActivity.class), MainActivity.class);
		AppFlow.drawer(main, R.string.title_edit_personal_settings);

		AppFlow.confirmDeletion(main, R.id.button_delete_accout, AppFlow.PASSWORD);

		StartActivity login = AppFlow.next(main, StartActivity.class);
		assertEquals("", text(login, R.id.edit_login_id));
		assertEquals("", text(login, R.id.edit_login_password));
		assertFalse(((CheckBox) login.findViewById(R.id.auto_login)).isChecked());
		assertNull(DefaultApplication.GetUserSelfManager().getCurrentUser());
		// The server answers -1 for the old credentials, so the account is gone there as well as
		// in the app.
		assertEquals("-1", AppFlow.call("Users/getSelf", "email", email, "password", AppFlow.sha1(AppFlow.PASSWORD)));
	}

	@Test
	public void wrongPasswordKeepsTheAccount() throws Exception {
		String email = new TeamFixture("Lea", "FC Bleiben").mAdminEmail;
		MainActivity main = AppFlow.openTeam(email);
		AppFlow.drawer(main, R.string.title_edit_personal_settings);

		AppFlow.confirmDeletion(main, R.id.button_delete_accout, "falsch");

		assertEquals(main.getString(R.string.error) + "Falsches Passwort", AppFlow.error(main));
		// No activity was started, so the app stays on the settings page.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(email, DefaultApplication.GetUserSelfManager().getCurrentUser().getMail());
		// A reply that starts with an opening brace is a JSON object, so the account still exists
		// and the right password still works.
		assertEquals(true, AppFlow.call("Users/getSelf", "email", email, "password", AppFlow.sha1(AppFlow.PASSWORD)).startsWith("{"));
	}
}
