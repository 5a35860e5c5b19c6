package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Deleting the own account from "Meine Einstellungen": three questions, the last with the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDeleteAccountTest {

	/** Answers the three questions with yes, the last one with the given password. */
	private static void deleteAccount(MainActivity _main, String _password) {
		_main.findViewById(R.id.button_delete_accout).performClick();
		for (int i = 0; i < 3; i++) {
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			if (i == 2) ((EditText) shadowOf(question).getView()).setText(_password);
			question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StubServer.waitFor(() -> true);
		}
	}

	@Test
	public void deletedAccountEndsOnLoginFormAndCannotLogIn() throws Exception {
		String email = AppFlow.email("Lea");
		AppFlow.createTeam(AppFlow.register("Lea", email), "FC Abschied");
		StartActivity start = AppFlow.start();
		((TextView) start.findViewById(R.id.edit_login_id)).setText(email);
		((TextView) start.findViewById(R.id.edit_login_password)).setText(AppFlow.PASSWORD);
		start.findViewById(R.id.remember_login).performClick();
		start.findViewById(R.id.button_login).performClick();
		MainActivity main = AppFlow.next(AppFlow.next(start, SelectTeamActivity.class), MainActivity.class);
		AppFlow.drawer(main, R.string.title_edit_personal_settings);

		deleteAccount(main, AppFlow.PASSWORD);

		StartActivity login = AppFlow.next(main, StartActivity.class);
		assertEquals("", ((TextView) login.findViewById(R.id.edit_login_id)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.edit_login_password)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.auto_login)).isChecked());
		assertNull(DefaultApplication.GetUserSelfManager().getCurrentUser());
		assertEquals("-1", AppFlow.call("Users/getSelf", "email", email, "password", AppFlow.sha1(AppFlow.PASSWORD)));
	}

	@Test
	public void wrongPasswordKeepsTheAccount() throws Exception {
		String email = AppFlow.email("Lea");
		AppFlow.createTeam(AppFlow.register("Lea", email), "FC Bleiben");
		MainActivity main = AppFlow.openTeam(email);
		AppFlow.drawer(main, R.string.title_edit_personal_settings);

		deleteAccount(main, "falsch");
		StubServer.waitFor(() -> main.getString(R.string.error).equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		assertEquals(main.getString(R.string.error) + "Falsches Passwort", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(email, DefaultApplication.GetUserSelfManager().getCurrentUser().getMail());
		assertEquals(true, AppFlow.call("Users/getSelf", "email", email, "password", AppFlow.sha1(AppFlow.PASSWORD)).startsWith("{"));
	}
}
