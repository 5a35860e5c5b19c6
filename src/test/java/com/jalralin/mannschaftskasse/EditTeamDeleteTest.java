/*
 * Tests deleting a team from its settings screen in Robolectric. An admin fixture owns two teams,
 * reaches the settings page through login, team choice and the drawer, and confirms the deletion
 * with the right or a wrong password. Each test checks what the screen does next and how many
 * teams the server still lists for the admin.
 */
package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deleting the team from the team settings (admin): three questions, the last with the password. */
@RunWith(RobolectricTestRunner.class)
public class EditTeamDeleteTest {

	/**
	 * Login yields the team selection and choosing the named team yields the main screen; only
	 * then is the drawer entry picked, so the settings page shown is for that team.
	 */
	private static MainActivity openTeamSettings(String _email, String _team) {
		MainActivity main = AppFlow.choose(AppFlow.login(_email), _team);
		AppFlow.drawer(main, R.string.title_team_settings);
		return main;
	}

	/** Uwe, admin of the teams Altherren and Jugend. */
	private static TeamFixture uwe() throws Exception {
		// The fixture creates the admin with one team, and the second team is added on the server,
		// so the admin starts each test with exactly two teams.
		TeamFixture uwe = new TeamFixture("Uwe", "Altherren");
		AppFlow.createTeam(uwe.mAdmin, "Jugend");
		return uwe;
	}

	@Test
	public void deletedTeamIsGoneFromTheTeamSelection() throws Exception {
		TeamFixture uwe = uwe();
		MainActivity main = openTeamSettings(uwe.mAdminEmail, "Altherren");

		// Runs the three confirmation questions; the last one takes the password.
		AppFlow.confirmDeletion(main, R.id.button_delete_team, AppFlow.PASSWORD);

		SelectTeamActivity select = AppFlow.next(main, SelectTeamActivity.class);
		assertEquals("[Jugend]", AppFlow.listedTeams(select));
		// Two teams minus the deleted one leaves one on the server, which matches the single row
		// left in the selection list.
		assertEquals(1, AppFlow.teams(uwe.mAdmin).length());
	}

	@Test
	public void wrongPasswordKeepsTheTeam() throws Exception {
		TeamFixture uwe = uwe();
		MainActivity main = openTeamSettings(uwe.mAdminEmail, "Jugend");

		AppFlow.confirmDeletion(main, R.id.button_delete_team, "falsch");

		assertEquals(main.getString(R.string.error) + ": Falsches Passwort", AppFlow.error(main));
		// No started activity means the app stayed on the settings page instead of returning to
		// team selection.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(2, AppFlow.teams(uwe.mAdmin).length());
	}
}
