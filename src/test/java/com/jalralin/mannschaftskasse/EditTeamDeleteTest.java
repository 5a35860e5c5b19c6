package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Deleting the team from the team settings (admin): three questions, the last with the password. */
@RunWith(RobolectricTestRunner.class)
public class EditTeamDeleteTest {

	private static MainActivity openTeamSettings(String _email, String _team) {
		MainActivity main = AppFlow.choose(AppFlow.login(_email), _team);
		AppFlow.drawer(main, R.string.title_team_settings);
		return main;
	}

	/** Answers the three questions with yes, the last one with the given password. */
	private static void deleteTeam(MainActivity _main, String _password) {
		_main.findViewById(R.id.button_delete_team).performClick();
		for (int i = 0; i < 3; i++) {
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			if (i == 2) ((EditText) shadowOf(question).getView()).setText(_password);
			question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StubServer.waitFor(() -> true);
		}
	}

	private static int teamCount(int _userId) throws Exception {
		return new JSONObject(AppFlow.call("Teams/getTeams", "userId", _userId, "password", AppFlow.sha1(AppFlow.PASSWORD))).getJSONArray("Team").length();
	}

	@Test
	public void deletedTeamIsGoneFromTheTeamSelection() throws Exception {
		String email = AppFlow.email("Uwe");
		int uwe = AppFlow.register("Uwe", email);
		AppFlow.createTeam(uwe, "Altherren");
		AppFlow.createTeam(uwe, "Jugend");
		MainActivity main = openTeamSettings(email, "Altherren");

		deleteTeam(main, AppFlow.PASSWORD);

		SelectTeamActivity select = AppFlow.next(main, SelectTeamActivity.class);
		assertEquals("[Jugend]", AppFlow.listedTeams(select));
		assertEquals(1, teamCount(uwe));
	}

	@Test
	public void wrongPasswordKeepsTheTeam() throws Exception {
		String email = AppFlow.email("Uwe");
		int uwe = AppFlow.register("Uwe", email);
		AppFlow.createTeam(uwe, "Altherren");
		AppFlow.createTeam(uwe, "Jugend");
		MainActivity main = openTeamSettings(email, "Jugend");

		deleteTeam(main, "falsch");
		StubServer.waitFor(() -> main.getString(R.string.error).equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		assertEquals(main.getString(R.string.error) + ": Falsches Passwort", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(2, teamCount(uwe));
	}
}
