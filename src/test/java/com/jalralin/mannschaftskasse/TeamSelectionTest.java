package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.fragments.main.NewsFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamSelectionTest {

	private static final String PW = AppFlow.sha1(AppFlow.PASSWORD);

	@Test
	public void refreshShowsNewInvitation() throws Exception {
		String email = AppFlow.email("Gustav");
		int gustav = AppFlow.register("Gustav", email);
		AppFlow.createTeam(gustav, "G-Eins");
		AppFlow.createTeam(gustav, "G-Zwei");
		int hans = AppFlow.register("Hans", AppFlow.email("Hans"));
		int other = AppFlow.createTeam(hans, "Hansa");
		SelectTeamActivity select = AppFlow.login(email);
		assertEquals("[G-Eins, G-Zwei]", AppFlow.listedTeams(select));

		invite(hans, other, gustav);
		select.findViewById(R.id.image_update).performClick();
		StubServer.waitFor(() -> AppFlow.listedTeams(select).contains("Hansa"));

		assertEquals("[Hansa, G-Eins, G-Zwei]", AppFlow.listedTeams(select));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, row(select, 1).findViewById(R.id.image_marker_invite).getVisibility());
		assertEquals(View.GONE, row(select, 3).findViewById(R.id.image_marker_invite).getVisibility());
	}

	@Test
	public void acceptedInvitationBecomesTeamAndDeclinedOneGoes() throws Exception {
		String email = AppFlow.email("Ida");
		int ida = AppFlow.register("Ida", email);
		int jan = AppFlow.register("Jan", AppFlow.email("Jan"));
		int kicker = AppFlow.createTeam(jan, "Kicker");
		int laeufer = AppFlow.createTeam(jan, "Laeufer");
		invite(jan, kicker, ida);
		invite(jan, laeufer, ida);
		SelectTeamActivity select = AppFlow.login(email);
		assertEquals("[Kicker, Laeufer]", AppFlow.listedTeams(select));

		answer(select, 1, AlertDialog.BUTTON_POSITIVE);
		StubServer.waitFor(() -> DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().size() == 1);
		assertEquals("[Laeufer, Kicker]", AppFlow.listedTeams(select));
		assertEquals(View.GONE, row(select, 3).findViewById(R.id.image_marker_invite).getVisibility());

		answer(select, 1, AlertDialog.BUTTON_NEGATIVE);
		StubServer.waitFor(() -> DefaultApplication.GetUserSelfManager().getCurrentUsersInvitations().isEmpty());
		assertEquals("[Kicker]", AppFlow.listedTeams(select));

		JSONArray rows = teams(ida);
		assertEquals(1, rows.length());
		assertEquals(kicker, rows.getJSONObject(0).getJSONObject("Team").getInt("id"));
		assertEquals(0, rows.getJSONObject(0).getJSONObject("Team").getInt("state"));
	}

	@Test
	public void tappedTeamOpensWithAllItsData() throws Exception {
		String email = AppFlow.email("Karl");
		int karl = AppFlow.register("Karl", email);
		int erste = AppFlow.createTeam(karl, "Erste");
		AppFlow.createTeam(karl, "Zweite");
		int lena = AppFlow.register("Lena", AppFlow.email("Lena"));
		invite(karl, erste, lena);
		AppFlow.call("TeamMemberships/handleInvite", "userId", lena, "password", PW, "teamId", erste, "accept", 1);
		AppFlow.call("Groups/addGroup", "userId", karl, "password", PW, "teamId", erste, "name", "Abwehr", "user[]", lena);
		AppFlow.call("News/addNews", "userId", karl, "password", PW, "teamId", erste, "title", "Training", "text", "Dienstag 19 Uhr");
		AppFlow.call("Defrayals/addDefrayal", "userId", karl, "password", PW, "teamId", erste, "date_created", "2026-03-01 10:00:00",
				"date_due", "2026-04-01 10:00:00", "name", "Zu spaet", "amount", "5.0", "user[]", lena + "-");
		AppFlow.call("Teamdefrayals/addTeamdefrayal", "userId", karl, "password", PW, "teamId", erste, "title", "Baelle",
				"description", "", "amount", "-30.5", "date", "2026-03-02 12:00:00");
		SelectTeamActivity select = AppFlow.login(email);
		assertEquals("[Erste, Zweite]", AppFlow.listedTeams(select));

		tap(select, 1);
		assertEquals(1, flipper(select).getDisplayedChild());
		assertEquals("Erste", ((TextView) select.findViewById(R.id.selectedTeam).findViewById(R.id.text_teamname)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		MainActivity main = AppFlow.next(select, MainActivity.class);

		assertEquals(main.getString(R.string.title_news), main.getPageTitle());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof NewsFragment);
		assertEquals(erste, DefaultApplication.GetTeamManager().getTeam().getId());
		assertEquals(2, DefaultApplication.GetUsersManager().count());
		User l = DefaultApplication.GetUsersManager().get(lena);
		assertEquals("Lena", l.getName());
		assertEquals("Abwehr", DefaultApplication.GetUserGroupsManager().getGroupListPointer().get(0).getName());
		assertEquals("Abwehr", l.getGroupsPointer().get(0).getName());
		assertEquals("Training", DefaultApplication.GetNewsManager().getListPointer().get(0).getTitle());
		assertEquals("Zu spaet", DefaultApplication.GetDefrayalManager().getAll().get(0).getName());
		assertEquals("Baelle", DefaultApplication.GetTeamdefrayalManager().getListPointer().get(0).getTitle());
		assertEquals(-30.5, DefaultApplication.GetTeamdefrayalManager().getSum(), 0.001);
	}

	@Test
	public void teamThatCannotBeLoadedShowsErrorAndTheListAgain() throws Exception {
		String email = AppFlow.email("Moritz");
		int moritz = AppFlow.register("Moritz", email);
		int gone = AppFlow.createTeam(moritz, "Alt");
		AppFlow.createTeam(moritz, "Neu");
		SelectTeamActivity select = AppFlow.login(email);
		AppFlow.call("Teams/deleteTeam", "userId", moritz, "password", PW, "teamId", gone);

		tap(select, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		StubServer.waitFor(() -> DefaultApplication.MTasks.isEmpty());

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(select.getString(R.string.error), shadowOf(error).getTitle().toString());
		assertEquals(0, flipper(select).getDisplayedChild());
		assertTrue(select.findViewById(R.id.list).isEnabled());
		assertNull(shadowOf(select).peekNextStartedActivity());
		assertNull(DefaultApplication.GetTeamManager().getTeam());
	}

	@Test
	public void savedStartTeamOpensByItself() throws Exception {
		String email = AppFlow.email("Mia");
		int mia = AppFlow.register("Mia", email);
		AppFlow.createTeam(mia, "Nord");
		int sued = AppFlow.createTeam(mia, "Sued");
		RuntimeEnvironment.getApplication().getSharedPreferences("com.jalralin.teamcash", 0).edit()
				.putBoolean("enable_load_team_" + mia, true).putInt("auto_load_team_" + mia, sued).commit();

		AppFlow.openTeam(email);

		assertEquals("Sued", DefaultApplication.GetTeamManager().getTeam().getName());
	}

	/** The only team opens by itself (LoginTest), but not when the saved start team is unknown or invitations wait. */
	@Test
	public void onlyTeamStaysInListWhenStartTeamIsUnknownOrInvitationsWait() throws Exception {
		String email = AppFlow.email("Nils");
		int nils = AppFlow.register("Nils", email);
		AppFlow.createTeam(nils, "Solo");

		RuntimeEnvironment.getApplication().getSharedPreferences("com.jalralin.teamcash", 0).edit()
				.putBoolean("enable_load_team_" + nils, true).putInt("auto_load_team_" + nils, 999999).commit();
		assertStaysOnList(AppFlow.login(email), "[Solo]");

		RuntimeEnvironment.getApplication().getSharedPreferences("com.jalralin.teamcash", 0).edit()
				.putBoolean("enable_load_team_" + nils, false).commit();
		int olga = AppFlow.register("Olga", AppFlow.email("Olga"));
		invite(olga, AppFlow.createTeam(olga, "Gast"), nils);
		assertStaysOnList(AppFlow.login(email), "[Gast, Solo]");
	}

	private static void assertStaysOnList(SelectTeamActivity _select, String _teams) {
		StubServer.waitFor(() -> DefaultApplication.MTasks.isEmpty());
		assertEquals(_teams, AppFlow.listedTeams(_select));
		assertEquals(0, flipper(_select).getDisplayedChild());
		assertNull(shadowOf(_select).peekNextStartedActivity());
		assertNull(DefaultApplication.GetTeamManager().getTeam());
	}

	/** The team selection's flipper: the list, or the loading screen. */
	private static ViewFlipper flipper(SelectTeamActivity _select) {
		return (ViewFlipper) _select.findViewById(R.id.main).findViewById(R.id.root);
	}

	private static void invite(int _adminId, int _teamId, int _userId) {
		assertEquals("{\"success\": true}", AppFlow.call("TeamMemberships/invite", "userId", _adminId, "password", PW, "teamId", _teamId,
				"targetId", _userId, "rank", 2));
	}

	private static JSONArray teams(int _userId) throws Exception {
		return new JSONObject(AppFlow.call("Teams/getTeams", "userId", _userId, "password", PW, "teamId", -1)).getJSONArray("Team");
	}

	private static View row(SelectTeamActivity _select, int _pos) {
		ListView list = (ListView) _select.findViewById(R.id.list);
		return list.getAdapter().getView(_pos, null, list);
	}

	/** Taps a row of the team selection, as the user does. */
	private static void tap(SelectTeamActivity _select, int _pos) {
		ListView list = (ListView) _select.findViewById(R.id.list);
		list.performItemClick(row(_select, _pos), _pos, _pos);
	}

	/** Taps an invitation and answers the question with the given button. */
	private static void answer(SelectTeamActivity _select, int _pos, int _button) {
		tap(_select, _pos);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(_select.getString(R.string.invited_to_join_team), shadowOf(d).getMessage().toString());
		d.getButton(_button).performClick();
	}
}
