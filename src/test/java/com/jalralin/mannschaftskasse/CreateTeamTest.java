/*
 * Drives the team-creation wizard under Robolectric from the start screen or the team selection.
 * It goes through name, season and league, background and logo, colours, and then either a new
 * admin account or a login, and checks what the server stored and what the next screens show.
 * Steps advance only by clicking button_ok and then waiting with StubServer.waitFor until a view
 * of the next step exists, so lookups of later fields must come after those waits. Server rows are
 * read back through AppFlow.teams and logos through the team's logo URL.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.color;
import static com.jalralin.mannschaftskasse.AppFlow.resource;
import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jalralin.mannschaftskasse.data.Team;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tests share no fields; every fixture and wizard is built inside its own test.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest {

	@Test
	public void wizardWithNewAdminCreatesTeamWithLogoAndOpensIt() throws Exception {
		CreateTeamActivity wizard = openWizard(AppFlow.start());
		// Background index 3 is checked below as bg3_2x and as background_id 3. The lambda runs
		// while the wizard is still on the logo step, before walkToColors clicks button_ok.
		walkToColors(wizard, "SV Blau", "2026/27", "Kreisliga A", 3, _w -> {
			AppFlow.pickFromGallery(_w, AppFlow.png(0xFF2E7D32));
			// the logo step shows the chosen background and the picked picture
			StubServer.waitFor(() -> true);
			// The logo step must show the chosen background, and its bitmap must be 40 pixels
			// wide, the same width the drawer header is later awaited with.
			assertEquals(R.drawable.bg3_2x, resource(_w, R.id.image_teamlogo_background));
			assertEquals(40, ((BitmapDrawable) ((ImageView) _w.findViewById(R.id.image_teamlogo)).getDrawable()).getBitmap().getWidth());
		});
		// Later checks compare against the values pickColor returns, not against the arguments
		// passed here.
		int color0 = AppFlow.pickColor(wizard, R.id.text_teamcolor0, 0xFFFF0000);
		int color1 = AppFlow.pickColor(wizard, R.id.text_teamcolor1, 0xFF0000FF);
		// Leaves the colours step and opens the form for a new admin account instead of the login
		// dialog.
		toNewAccountForm(wizard);
		String email = AppFlow.email("Berta");
		// Both password fields get AppFlow.PASSWORD so that the repeat check passes.
		fillAdmin(wizard, "Berta", "0171", email, AppFlow.PASSWORD, AppFlow.PASSWORD);
		wizard.findViewById(R.id.button_ok).performClick();

		// Submitting the new account ends the wizard on the team selection, which lists only the
		// new team because the account is fresh.
		SelectTeamActivity select = AppFlow.next(wizard, SelectTeamActivity.class);
		assertEquals("[SV Blau]", AppFlow.listedTeams(select));
		MainActivity main = AppFlow.next(select, MainActivity.class);

		// the stand-in holds the account, the team with the admin and the logo
		int userId = DefaultApplication.GetUserSelfManager().getCurrentUser().getId();
		// The account made by the wizard is now the current user; its only team row is at index 0.
		JSONObject row = AppFlow.teams(userId).getJSONObject(0).getJSONObject("Team");
		assertEquals("SV Blau", row.getString("name"));
		assertEquals("2026/27", row.getString("season"));
		assertEquals("Kreisliga A", row.getString("league"));
		// Colours are stored as eight uppercase hex digits including alpha, so the returned ints
		// are formatted the same way; for example, 0xFF00FF00 becomes FF00FF00.
		assertEquals(String.format("%08X", color0), row.getString("color1"));
		assertEquals(String.format("%08X", color1), row.getString("color2"));
		assertEquals(3, row.getInt("background_id"));
		// The creator's row must carry userrank_id 1, the value the login test also expects for a
		// team added to an existing account.
		assertEquals(1, row.getInt("userrank_id"));
		Team team = DefaultApplication.GetTeamManager().getTeam();
		// The team opened in MainActivity must be the very row checked above.
		assertEquals(row.getInt("id"), team.getId());
		// The logo is fetched from the team's URL and sampled at its centre, so the check does not
		// depend on the image edges.
		BufferedImage logo = ImageIO.read(new URL(team.getLogoUrl()));
		assertEquals(0xFF2E7D32, logo.getRGB(logo.getWidth() / 2, logo.getHeight() / 2));

		// the opened team shows its background, colour and logo in the drawer header
		ImageView drawerLogo = (ImageView) main.findViewById(R.id.image_teamlogo);
		// The drawer logo arrives after the screen opens, so the test waits for the 40-pixel-wide
		// bitmap before the other header checks.
		StubServer.waitFor(() -> ((BitmapDrawable) drawerLogo.getDrawable()).getBitmap().getWidth() == 40);
		assertEquals(R.drawable.bg3_2x, resource(main, R.id.image_teamlogo_background));
		assertEquals(color0, color(main, R.id.text_teamcolor));
		assertEquals("SV Blau", text(main, R.id.text_teamname));
	}

	@Test
	public void wizardWithLoginOfExistingAccountAddsTeam() throws Exception {
		// An existing account with its own team; its admin email is used to log in and its admin
		// id to read rows.
		TeamFixture carl = new TeamFixture("Carl", "Alte Herren");
		CreateTeamActivity wizard = openWizard(AppFlow.start());
		// Background 0 and no logo pick, so the wizard's default logo is what gets stored.
		walkToColors(wizard, "Zweite", "2026", "Kreisklasse", 0, null);
		// From the colours step, the wizard moves to the account choice, whose login button is
		// awaited.
		wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> wizard.findViewById(R.id.button_login) != null);

		// a wrong password is refused, the wizard stays
		login(wizard, carl.mAdminEmail, "falsch123");
		// Waits until the latest alert dialog is showing and names the wrong password; the next
		// line pins the whole text, login_failed followed by the server's reason.
		StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && message(ShadowAlertDialog.getLatestAlertDialog()).contains("Falsches Passwort"));
		assertEquals(wizard.getString(R.string.login_failed) + ": Falsches Passwort", message(ShadowAlertDialog.getLatestAlertDialog()));

		// A second attempt with the right password on the same wizard completes the creation.
		login(wizard, carl.mAdminEmail, AppFlow.PASSWORD);
		SelectTeamActivity select = AppFlow.next(wizard, SelectTeamActivity.class);
		// The old team is listed before the new one, in the same order as the server rows read
		// next.
		assertEquals("[Alte Herren, Zweite]", AppFlow.listedTeams(select));
		JSONArray rows = AppFlow.teams(carl.mAdmin);
		assertEquals(2, rows.length());
		// Index 1 is the newly created team, after the fixture's own team at index 0.
		JSONObject created = rows.getJSONObject(1).getJSONObject("Team");
		assertEquals("Zweite", created.getString("name"));
		assertEquals(1, created.getInt("userrank_id"));
		// without a picked picture the wizard's default logo is sent
		assertEquals(96, logoOf(created.getInt("id")).getWidth());
	}

	@Test
	public void loggedInUserCreatesAnotherTeamWithCameraLogo() throws Exception {
		// The admin already has two teams before the wizard opens, so the new one becomes the
		// third row.
		TeamFixture dora = new TeamFixture("Dora", "A-Team");
		AppFlow.createTeam(dora.mAdmin, "B-Team");
		// Logging in lands on the team selection, from which the wizard opens instead of from the
		// start screen.
		SelectTeamActivity select = AppFlow.login(dora.mAdminEmail);
		CreateTeamActivity wizard = openWizard(select);
		// Here the logo comes from AppFlow.takePhoto rather than the gallery.
		walkToColors(wizard, "C-Team", "2027", "Bezirksliga", 5, _w -> AppFlow.takePhoto(_w, AppFlow.png(0xFF1565C0)));
		// With a user logged in, button_ok on the colours leads straight to the team selection,
		// with no account step.
		wizard.findViewById(R.id.button_ok).performClick();

		SelectTeamActivity again = AppFlow.next(wizard, SelectTeamActivity.class);
		assertEquals("[A-Team, B-Team, C-Team]", AppFlow.listedTeams(again));
		// Index 2 is the new team, after A-Team and B-Team.
		JSONObject created = AppFlow.teams(dora.mAdmin).getJSONObject(2).getJSONObject("Team");
		assertEquals("C-Team", created.getString("name"));
		assertEquals(5, created.getInt("background_id"));
		BufferedImage logo = logoOf(created.getInt("id"));
		assertEquals(0xFF1565C0, logo.getRGB(logo.getWidth() / 2, logo.getHeight() / 2));
	}

	@Test
	public void wizardStepsMarkMissingNameSeasonAndLeague() {
		CreateTeamActivity wizard = openWizard(AppFlow.start());

		EditText name = (EditText) wizard.findViewById(R.id.edit_team_name);
		// A name of only spaces counts as empty.
		name.setText("   ");
		wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> true);
		// The name turns red and the wizard stays on its first step, as the absent season field
		// shows.
		assertEquals(Color.RED, color(wizard, R.id.edit_team_name));
		assertNull(wizard.findViewById(R.id.edit_team_season));

		name.setText("TuS");
		wizard.findViewById(R.id.button_ok).performClick();
		// A valid name moves on; season and league are looked up only once their step exists.
		StubServer.waitFor(() -> wizard.findViewById(R.id.edit_team_season) != null);
		EditText season = (EditText) wizard.findViewById(R.id.edit_team_season);
		EditText league = (EditText) wizard.findViewById(R.id.edit_team_league);
		// Both fields are empty, yet only the season is marked: the check stops at the first
		// missing field.
		wizard.findViewById(R.id.button_ok).performClick();
		assertEquals(Color.RED, ((ColorDrawable) season.getBackground()).getColor());
		assertFalse(league.getBackground() instanceof ColorDrawable);
		season.setText("2026");
		wizard.findViewById(R.id.button_ok).performClick();
		// With the season filled, the league is marked next, and the background step never
		// appears.
		assertEquals(Color.RED, ((ColorDrawable) league.getBackground()).getColor());
		StubServer.waitFor(() -> true);
		assertNull(wizard.findViewById(R.id.spinner_background));
	}

	@Test
	public void adminFormRefusesIncompleteOrWrongInput() throws Exception {
		// Registers an account first, so its address is already taken for the last case.
		String taken = AppFlow.email("Emil");
		AppFlow.register("Emil", taken);
		CreateTeamActivity wizard = openWizard(AppFlow.start());
		walkToColors(wizard, "FC Form", "2026", "Kreisliga", 0, null);
		toNewAccountForm(wizard);
		String email = AppFlow.email("Frida");

		// Each row holds name, phone, email, password, repeat and the expected refusal. Each case
		// breaks one rule: empty phone, an address the app rejects, a too-short password, or
		// differing repeats.
		String[][] cases = {
				{ "Frida", "", email, AppFlow.PASSWORD, AppFlow.PASSWORD, wizard.getString(R.string.please_fill_in_all_fields) },
				{ "Frida", "0171", "frida@verein", AppFlow.PASSWORD, AppFlow.PASSWORD, wizard.getString(R.string.email_not_valid) },
				{ "Frida", "0171", email, "geheim", "geheim", wizard.getString(R.string.password_too_short) },
				{ "Frida", "0171", email, AppFlow.PASSWORD, AppFlow.PASSWORD + "x", wizard.getString(R.string.passwords_dont_match) },
		};
		// fillAdmin overwrites all five fields on each pass, so no earlier case's value carries
		// into the next.
		for (String[] c : cases) {
			fillAdmin(wizard, c[0], c[1], c[2], c[3], c[4]);
			assertEquals(c[5], AppFlow.refused(wizard));
		}
		// Users/getSelf answering -1 for the new address and hashed password shows that none of
		// the refused forms created an account.
		assertEquals("-1", AppFlow.call("Users/getSelf", "email", email, "password", AppFlow.sha1(AppFlow.PASSWORD)));

		// an address that already has an account is refused by the server
		fillAdmin(wizard, "Frida", "0171", taken, AppFlow.PASSWORD, AppFlow.PASSWORD);
		// These inputs pass the form's own checks, so the refusal can only come back from the
		// server as an alert.
		wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Die angegebene"));
		assertEquals("Die angegebene E-Mail-Adresse ist bereits einem anderen Account zugewiesen.", message(ShadowAlertDialog.getLatestAlertDialog()));
		// After the server refuses, no user is signed in.
		assertNull(DefaultApplication.GetUserSelfManager().getCurrentUser());
	}

	/** Name, season and league, then background and logo; leaves the wizard on the colours. */
	private static void walkToColors(CreateTeamActivity _wizard, String _name, String _season, String _league, int _background, Consumer<CreateTeamActivity> _pickLogo) {
		// Each button_ok moves to the next step asynchronously; waiting on a view of that step
		// keeps the following lookups from returning null.
		type(_wizard, R.id.edit_team_name, _name);
		_wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> _wizard.findViewById(R.id.edit_team_season) != null);
		type(_wizard, R.id.edit_team_season, _season);
		type(_wizard, R.id.edit_team_league, _league);
		_wizard.findViewById(R.id.button_ok).performClick();
		// The spinner position chosen next becomes the stored background_id, as the tests check
		// with 3 and 5.
		StubServer.waitFor(() -> _wizard.findViewById(R.id.spinner_background) != null);

		((Spinner) _wizard.findViewById(R.id.spinner_background)).setSelection(_background);
		// A null picker skips the logo, leaving the wizard's default logo.
		if (_pickLogo != null) {
			_pickLogo.accept(_wizard);
		}
		StubServer.waitFor(() -> true);
		_wizard.findViewById(R.id.button_ok).performClick();
		// Returns only once the colours step is shown, which is where every caller continues.
		StubServer.waitFor(() -> _wizard.findViewById(R.id.text_teamcolor0) != null);
	}

	private static BufferedImage logoOf(int _teamId) throws Exception {
		// Builds a Team with only the id filled in meaningfully, reads the image at its logo URL,
		// and returns it.
		return ImageIO.read(new URL(new Team(_teamId, 0, "", "", "", new int[2]).getLogoUrl()));
	}

	private static String message(AlertDialog _d) {
		// Reads the message through the Robolectric shadow, since AlertDialog has no public getter
		// for it.
		return shadowOf(_d).getMessage().toString();
	}

	/** Taps the create-team button of the start screen or the team selection; returns the wizard. */
	private static CreateTeamActivity openWizard(Activity _from) {
		_from.findViewById(R.id.button_create_team).performClick();
		// The click starts CreateTeamActivity; AppFlow.next hands back that started activity.
		return AppFlow.next(_from, CreateTeamActivity.class);
	}

	/** From the colours on to the form for a new admin account. */
	private static void toNewAccountForm(CreateTeamActivity _wizard) {
		_wizard.findViewById(R.id.button_ok).performClick();
		// The colours step's button_ok leads to the account choice; the second wait ensures the
		// new-account form is shown before fillAdmin types into it.
		StubServer.waitFor(() -> _wizard.findViewById(R.id.button_new_account) != null);
		_wizard.findViewById(R.id.button_new_account).performClick();
		StubServer.waitFor(() -> _wizard.findViewById(R.id.edit_password1) != null);
	}

	/** CreateTeamFinal's login dialog. */
	private static void login(Activity _wizard, String _email, String _password) {
		_wizard.findViewById(R.id.button_login).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view holds the email field as child 0 and the password as child 1; this
		// helper depends on that order.
		ViewGroup form = (ViewGroup) shadowOf(d).getView();
		((EditText) form.getChildAt(0)).setText(_email);
		((EditText) form.getChildAt(1)).setText(_password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Types into all five admin fields without submitting; callers click button_ok or ask
	 * AppFlow.refused themselves.
	 */
	private static void fillAdmin(Activity _a, String _name, String _phone, String _mail, String _pw0, String _pw1) {
		type(_a, R.id.edit_name, _name);
		type(_a, R.id.edit_phone, _phone);
		type(_a, R.id.edit_mail, _mail);
		type(_a, R.id.edit_password0, _pw0);
		type(_a, R.id.edit_password1, _pw1);
	}
}
