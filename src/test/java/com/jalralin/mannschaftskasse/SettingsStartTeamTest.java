/*
 * One Robolectric test of the start-team setting. Paul has many teams, enables Zielteam as his
 * start team, logs out and in again and lands straight in that team. The setting then shows up as
 * saved. The preferences enable_load_team_ and auto_load_team_, each followed by the user's id,
 * hold the choice.
 */
package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jalralin.mannschaftskasse.data.TeamSelectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The team that opens at start: check box and spinner in "Meine Einstellungen". */
@RunWith(RobolectricTestRunner.class)
public class SettingsStartTeamTest {

	/**
	 * Reads the name of the team chosen in the spinner; the cast to TeamSelectionItem holds
	 * because those are the spinner's items.
	 */
	private static String selectedTeam(MainActivity _main) {
		return ((TeamSelectionItem) ((Spinner) _main.findViewById(R.id.spinner_startup_team)).getSelectedItem()).mTeam.getName();
	}

	@Test
	public void chosenStartTeamOpensAtNextLoginAndStaysSelected() throws Exception {
		String email = AppFlow.email("Paul");
		int paul = AppFlow.register("Paul", email);
		int target = AppFlow.createTeam(paul, "Zielteam");
		// Team ids count up on the stand-in; with more teams than the id, the target's row in the
		// name-sorted spinner lies beyond its id.
		for (int i = 0; i <= target; i++) AppFlow.createTeam(paul, "Anderes Team " + (1000 + i));

		MainActivity main = AppFlow.choose(AppFlow.login(email), "Zielteam");
		AppFlow.drawer(main, R.string.title_edit_personal_settings);
		CheckBox auto = (CheckBox) main.findViewById(R.id.check_auto_team_select);
		Spinner spinner = (Spinner) main.findViewById(R.id.spinner_startup_team);
		// Neither the box nor the spinner is on at first, while the spinner already shows the team
		// that is open.
		assertEquals(false, auto.isChecked() || spinner.isEnabled());
		assertEquals("Zielteam", selectedTeam(main));
		auto.performClick();
		// Ticking the box enables the spinner.
		assertTrue(spinner.isEnabled());
		main.findViewById(R.id.button_ok).performClick();
		// Pressing OK saves in the background; the wait ends once the flag for Paul's id is true.
		StubServer.waitFor(() -> DefaultApplication.GetPreferences().getBoolean("enable_load_team_" + paul, false));

		AppFlow.drawer(main, R.string.logout);
		// Logout asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppFlow.next(main, StartActivity.class);
		// With the start team saved, the login goes straight to MainActivity and skips the team
		// selection.
		main = AppFlow.next(AppFlow.login(email), MainActivity.class);
		assertEquals(target, DefaultApplication.GetTeamManager().getTeam().getId());

		AppFlow.drawer(main, R.string.title_edit_personal_settings);
		assertTrue(((CheckBox) main.findViewById(R.id.check_auto_team_select)).isChecked());
		assertEquals("Zielteam", selectedTeam(main));
		main.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> DefaultApplication.MTasks.isEmpty());
		// The stored value must be the target's team id and not its row in the spinner; the extra
		// teams make the two numbers differ.
		assertEquals(target, DefaultApplication.GetPreferences().getInt("auto_load_team_" + paul, -1));
	}
}
