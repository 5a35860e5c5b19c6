/*
 * Robolectric tests of SelectTeamActivity against the stub server. They cover a refresh that picks
 * up a new invitation, accepting and declining invitations, opening a team with all its data, and
 * a team deleted on the server before it is tapped. They also cover the cases in which a single
 * team does not open by itself. AppFlow.listedTeams gives the listed names, with invitations
 * before the user's teams. The helpers row, tap and answer work on adapter positions, and flipper
 * tells whether the list or the loading screen is shown.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.NewsFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamSelectionTest {

	@Test
	public void refreshShowsNewInvitation() throws Exception {
		TeamFixture gustav = new TeamFixture("Gustav", "G-Eins");
		AppFlow.createTeam(gustav.mAdmin, "G-Zwei");
		TeamFixture hans = new TeamFixture("Hans", "Hansa");
		SelectTeamActivity select = AppFlow.login(gustav.mAdminEmail);
		// No invitation exists yet, so only Gustav's own two teams are listed.
		assertEquals("[G-Eins, G-Zwei]", AppFlow.listedTeams(select));

		AppFlow.invite(hans.mTeam, hans.mAdmin, gustav.mAdmin, ERanks.MEMBER);
		// The refresh button reloads the list; the wait idles the looper until the new team's name
		// appears.
		select.findViewById(R.id.image_update).performClick();
		StubServer.waitFor(() -> AppFlow.listedTeams(select).contains("Hansa"));

		// The invitation, Hansa, is listed before Gustav's own teams.
		assertEquals("[Hansa, G-Eins, G-Zwei]", AppFlow.listedTeams(select));
		// No dialog is left showing once the refresh is done.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Row 1 carries the invitation marker, while row 3, one of Gustav's teams, does not.
		assertEquals(View.VISIBLE, row(select, 1).findViewById(R.id.image_marker_invite).getVisibility());
		assertEquals(View.GONE, row(select, 3).findViewById(R.id.image_marker_invite).getVisibility());
	}

	@Test
	public void acceptedInvitationBecomesTeamAndDeclinedOneGoes() throws Exception {
		String email = AppFlow.email("Ida");
		int ida = AppFlow.register("Ida", email);
		TeamFixture jan = new TeamFixture("Jan", "Kicker");
		AppFlow.invite(jan.mTeam, jan.mAdmin, ida, ERanks.MEMBER);
		AppFlow.invite(AppFlow.createTeam(jan.mAdmin, "Laeufer"), jan.mAdmin, ida, ERanks.MEMBER);
		SelectTeamActivity select = AppFlow.login(email);
		assertEquals("[Kicker, Laeufer]", AppFlow.listedTeams(select));

		// Row 1 is the invitation to Kicker; accepting it makes Kicker a team, and the wait ends
		// when Ida's team list holds that one team.
		answer(select, 1, AlertDialog.BUTTON_POSITIVE);
		StubServer.waitFor(() -> DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().size() == 1);
		// Laeufer, still an invitation, now comes first and Kicker follows as a team.
		assertEquals("[Laeufer, Kicker]", AppFlow.listedTeams(select));
		assertEquals(View.GONE, row(select, 3).findViewById(R.id.image_marker_invite).getVisibility());

		// Row 1 is now the remaining invitation, Laeufer; declining it empties the invitations and
		// removes it from the list.
		answer(select, 1, AlertDialog.BUTTON_NEGATIVE);
		StubServer.waitFor(() -> DefaultApplication.GetUserSelfManager().getCurrentUsersInvitations().isEmpty());
		assertEquals("[Kicker]", AppFlow.listedTeams(select));

		// The server also lists only Kicker for Ida, with state 0, so the declined team is not
		// stored as hers.
		JSONArray rows = AppFlow.teams(ida);
		assertEquals(1, rows.length());
		assertEquals(jan.mTeam, rows.getJSONObject(0).getJSONObject("Team").getInt("id"));
		assertEquals(0, rows.getJSONObject(0).getJSONObject("Team").getInt("state"));
	}

	@Test
	public void tappedTeamOpensWithAllItsData() throws Exception {
		TeamFixture karl = new TeamFixture("Karl", "Erste");
		AppFlow.createTeam(karl.mAdmin, "Zweite");
		int lena = karl.member(AppFlow.email("Lena"), "Lena", ERanks.MEMBER);
		karl.admin("Groups/addGroup", "name", "Abwehr", "user[]", lena);
		karl.admin("News/addNews", "title", "Training", "text", "Dienstag 19 Uhr");
		karl.defrayal("Zu spaet", 5.0, lena);
		karl.teamdefrayal("Baelle", -30.5, "2026-03-02 12:00:00");
		SelectTeamActivity select = AppFlow.login(karl.mAdminEmail);
		assertEquals("[Erste, Zweite]", AppFlow.listedTeams(select));

		// Tapping Erste flips to the loading screen, child 1, which shows the chosen team's name
		// before MainActivity starts.
		tap(select, 1);
		assertEquals(1, flipper(select).getDisplayedChild());
		assertEquals("Erste", text(select.findViewById(R.id.selectedTeam), R.id.text_teamname));
		// Moving the looper clock forward by 500 ms lets delayed work run, after which
		// MainActivity must have been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		MainActivity main = AppFlow.next(select, MainActivity.class);

		// A freshly opened team starts on the news page.
		assertEquals(main.getString(R.string.title_news), main.getPageTitle());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof NewsFragment);
		assertEquals(karl.mTeam, DefaultApplication.GetTeamManager().getTeam().getId());
		// Two users belong to the team: Karl and Lena.
		assertEquals(2, DefaultApplication.GetUsersManager().count());
		User l = DefaultApplication.GetUsersManager().get(lena);
		assertEquals("Lena", l.getName());
		assertEquals("Abwehr", DefaultApplication.GetUserGroupsManager().getGroupListPointer().get(0).getName());
		assertEquals("Abwehr", l.getGroupsPointer().get(0).getName());
		assertEquals("Training", DefaultApplication.GetNewsManager().getListPointer().get(0).getTitle());
		assertEquals("Zu spaet", DefaultApplication.GetDefrayalManager().getAll().get(0).getName());
		assertEquals("Baelle", DefaultApplication.GetTeamdefrayalManager().getListPointer().get(0).getTitle());
		// The team cash sum equals its single entry of -30.5.
		assertEquals(-30.5, DefaultApplication.GetTeamdefrayalManager().getSum(), 0.001);
	}

	@Test
	public void teamThatCannotBeLoadedShowsErrorAndTheListAgain() throws Exception {
		TeamFixture moritz = new TeamFixture("Moritz", "Alt");
		AppFlow.createTeam(moritz.mAdmin, "Neu");
		SelectTeamActivity select = AppFlow.login(moritz.mAdminEmail);
		// The team is deleted on the server after the list was loaded, so the tap tries to open a
		// team that no longer exists.
		moritz.admin("Teams/deleteTeam");

		tap(select, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppFlow.error(select);
		// After the failure the list is shown again (child 0) and can be tapped, no activity was
		// started and no team is loaded.
		assertEquals(0, flipper(select).getDisplayedChild());
		assertTrue(select.findViewById(R.id.list).isEnabled());
		assertNull(shadowOf(select).peekNextStartedActivity());
		assertNull(DefaultApplication.GetTeamManager().getTeam());
	}

	/** The only team opens by itself (LoginTest), but not when the saved start team is unknown or invitations wait. */
	@Test
	public void onlyTeamStaysInListWhenStartTeamIsUnknownOrInvitationsWait() throws Exception {
		TeamFixture nils = new TeamFixture("Nils", "Solo");

		// The preferences file com.jalralin.teamcash holds the start-team setting per user id;
		// 999999 is the id of no team here, so the saved start team is unknown.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.jalralin.teamcash", 0).edit()
				.putBoolean("enable_load_team_" + nils.mAdmin, true).putInt("auto_load_team_" + nils.mAdmin, 999999).commit();
		assertStaysOnList(AppFlow.login(nils.mAdminEmail), "[Solo]");

		// The start team is switched off again, so only the waiting invitation can keep the single
		// team from opening.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.jalralin.teamcash", 0).edit()
				.putBoolean("enable_load_team_" + nils.mAdmin, false).commit();
		TeamFixture olga = new TeamFixture("Olga", "Gast");
		AppFlow.invite(olga.mTeam, olga.mAdmin, nils.mAdmin, ERanks.MEMBER);
		// Olga's team shows as an invitation before Nils's own team, Solo.
		assertStaysOnList(AppFlow.login(nils.mAdminEmail), "[Gast, Solo]");
	}

	private static void assertStaysOnList(SelectTeamActivity _select, String _teams) {
		// Waits until DefaultApplication.MTasks is empty, so every started background task has
		// ended before the list is checked.
		StubServer.waitFor(() -> DefaultApplication.MTasks.isEmpty());
		assertEquals(_teams, AppFlow.listedTeams(_select));
		assertEquals(0, flipper(_select).getDisplayedChild());
		assertNull(shadowOf(_select).peekNextStartedActivity());
		assertNull(DefaultApplication.GetTeamManager().getTeam());
	}

	/** The team selection's flipper: the list, or the loading screen. */
	private static ViewFlipper flipper(SelectTeamActivity _select) {
		// The flipper is found below the view with id main.
		return (ViewFlipper) _select.findViewById(R.id.main).findViewById(R.id.root);
	}

	private static View row(SelectTeamActivity _select, int _pos) {
		ListView list = (ListView) _select.findViewById(R.id.list);
		// Builds a fresh row from the adapter with a null convertView, so a row can be inspected
		// without the list being laid out.
		return list.getAdapter().getView(_pos, null, list);
	}

	/** Taps a row of the team selection, as the user does. */
	private static void tap(SelectTeamActivity _select, int _pos) {
		ListView list = (ListView) _select.findViewById(R.id.list);
		// performItemClick passes the position as both position and id and runs the list's click
		// listener as a real tap would.
		list.performItemClick(row(_select, _pos), _pos, _pos);
	}

	/** Taps an invitation and answers the question with the given button. */
	private static void answer(SelectTeamActivity _select, int _pos, int _button) {
		tap(_select, _pos);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The question text is checked so that a tap on a row that is not an invitation fails
		// here, before a button is pressed.
		assertEquals(_select.getString(R.string.invited_to_join_team), shadowOf(d).getMessage().toString());
		d.getButton(_button).performClick();
	}
}
