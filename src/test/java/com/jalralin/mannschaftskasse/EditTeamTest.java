/*
 * Tests the team settings page, which is opened from the drawer. Each test builds a fresh admin
 * fixture with one team and types into the page's fields. It then checks the server copy of the
 * team through the stub server, along with the team manager, the page footer and the drawer
 * header. The tests also cover a logo taken by camera across an activity recreate, the refusal of
 * blank fields, and the reset button.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.color;
import static com.jalralin.mannschaftskasse.AppFlow.resource;
import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.manager.RessourcesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Team settings (admin): "Teameinstellungen" in the drawer (EditTeamFragment -> Teams/editTeamWithLogo). */
@RunWith(RobolectricTestRunner.class)
public class EditTeamTest {

	/** Opens the drawer with the drawer button of the shown page, picks the team settings in it. */
	private static MainActivity openTeamSettings(String _email) {
		MainActivity main = AppFlow.openTeam(_email);
		AppFlow.openDrawer(main);
		AppFlow.drawer(main, R.string.title_team_settings);
		// Steps frames until the navigation container is no longer reported open, so the caller
		// gets the settings page with the drawer shut.
		AppFlow.frames(main, () -> !((DrawerLayout) main.findViewById(R.id.root)).isDrawerOpen(main.findViewById(R.id.navListContainer)));
		return main;
	}

	private static JSONObject team(int _adminId) throws Exception {
		// Index 0 is the admin's only team, because each fixture here creates exactly one.
		return AppFlow.teams(_adminId).getJSONObject(0).getJSONObject("Team");
	}

	private static boolean hasLogo(int _teamId) {
		try {
			// Asks the stub server for the stored logo file; a non-empty body counts as an
			// uploaded logo.
			return AppFlow.call("Serverdienste/TeamCash/logos/tclogo_" + _teamId + ".png").length() > 0;
		} catch (IllegalStateException e) {
			// A failed fetch, which shows up as IllegalStateException, counts as no logo.
			return false;
		}
	}

	@Test
	public void savedSettingsWithGalleryLogoReachServerDrawerAndFooter() throws Exception {
		TeamFixture tom = new TeamFixture("Tom", "FC Alt");
		MainActivity main = openTeamSettings(tom.mAdminEmail);
		assertEquals("FC Alt", text(main, R.id.edit_teamname));

		type(main, R.id.edit_teamname, "SV Neu");
		type(main, R.id.edit_teamseason, "2027/28");
		type(main, R.id.edit_teamleague, "Bezirksliga");
		((Spinner) main.findViewById(R.id.spinner_background)).setSelection(5);
		// The returned int is the colour actually set; the server stores it as eight hex digits,
		// so 0xFF2E7D32 must come back as the string FF2E7D32.
		int first = AppFlow.pickColor(main, R.id.text_teamcolor0, 0xFF2E7D32);
		int second = AppFlow.pickColor(main, R.id.text_teamcolor1, 0xFFFFEB3B);
		AppFlow.pickFromGallery(main, AppFlow.png(0xFF2E7D32));
		main.findViewById(R.id.button_ok).performClick();
		// Saving runs asynchronously, so this polls until the app's current team carries the new
		// name before the server is read.
		StubServer.waitFor(() -> "SV Neu".equals(DefaultApplication.GetTeamManager().getTeam().getName()));

		JSONObject t = team(tom.mAdmin);
		// Joins the four fields with '|' so one assertion compares them all; background index 5
		// must come back as the int 5.
		assertEquals("SV Neu|2027/28|Bezirksliga|5", t.getString("name") + "|" + t.getString("season") + "|" + t.getString("league") + "|" + t.getInt("background_id"));
		assertEquals(String.format("%08X|%08X", first, second), t.getString("color1") + "|" + t.getString("color2"));
		assertTrue(hasLogo(tom.mTeam));

		// The stored index 5 is mapped to a drawable id, which both the footer and the drawer
		// header must show.
		int pattern = RessourcesManager.getBackgroundRessourceId(5);
		assertEquals(pattern, resource(main, R.id.image_teamlogo_background_footer));
		assertEquals(first, color(main, R.id.text_teamcolor_footer));
		AppFlow.openDrawer(main);
		View header = main.findViewById(R.id.navListContainer);
		assertEquals("SV Neu", text(header, R.id.text_teamname));
		assertEquals("2027/28", text(header, R.id.text_teamseason));
		assertEquals(pattern, resource(header, R.id.image_teamlogo_background));
		assertEquals(first, color(header, R.id.text_teamcolor));
	}

	@Test
	public void logoFromCameraIsUploadedAlsoWhenTheScreenTurnsMeanwhile() throws Exception {
		TeamFixture tom = new TeamFixture("Tom", "FC Foto");
		AppFlow.openTeam(tom.mAdminEmail);
		// A second MainActivity builds on the session that openTeam set up, and the settings page
		// is opened in it.
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
		AppFlow.drawer(turned.get(), R.string.title_team_settings);
		// Keeps the pending camera request so its request code can be delivered after the
		// recreate.
		ShadowActivity.IntentForResult camera = AppFlow.shoot(turned.get(), AppFlow.png(0xFF1565C0));
		// Recreating between taking the picture and receiving the result simulates a screen
		// rotation.
		turned.recreate();
		// The result reaches the recreated instance with null data, and the upload must still
		// happen.
		shadowOf(turned.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		MainActivity main = turned.get();
		main.findViewById(R.id.button_ok).performClick();
		// Done means the task queue is empty and the latest dialog is no longer showing.
		StubServer.waitFor(() -> DefaultApplication.MTasks.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());

		assertTrue(hasLogo(tom.mTeam));
	}

	@Test
	public void emptyFieldIsRefusedResetRestoresAndSaveKeepsNoLogo() throws Exception {
		TeamFixture tom = new TeamFixture("Tom", "FC Leer");
		MainActivity main = openTeamSettings(tom.mAdminEmail);

		type(main, R.id.edit_teamname, "FC Voll");
		// A league of only spaces counts as empty, so the refusal message is expected.
		type(main, R.id.edit_teamleague, "  ");
		assertEquals(main.getString(R.string.please_fill_in_all_fields), AppFlow.refused(main));
		// The refused save left the server's name unchanged.
		assertEquals("FC Leer", team(tom.mAdmin).getString("name"));

		TextView reset = (TextView) main.findViewById(R.id.button_cancel);
		// On this page the cancel button is labelled reset.
		assertEquals(main.getString(R.string.reset), reset.getText().toString());
		reset.performClick();
		assertEquals("FC Leer", text(main, R.id.edit_teamname));
		// Reset restores both fields from the stored team, including the league the fixture
		// created.
		assertEquals("Kreisliga", text(main, R.id.edit_teamleague));

		type(main, R.id.edit_teamname, "FC Voll");
		main.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> "FC Voll".equals(DefaultApplication.GetTeamManager().getTeam().getName()));
		assertEquals("FC Voll|Kreisliga", team(tom.mAdmin).getString("name") + "|" + team(tom.mAdmin).getString("league"));
		// Saving without picking an image uploads no logo.
		assertFalse(hasLogo(tom.mTeam));
	}
}
