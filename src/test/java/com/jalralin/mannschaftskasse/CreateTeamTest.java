package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.data.Team;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest {

	@Test
	public void wizardWithNewAdminCreatesTeamWithLogoAndOpensIt() throws Exception {
		StartActivity start = AppFlow.start();
		start.findViewById(R.id.button_create_team).performClick();
		CreateTeamActivity wizard = AppFlow.next(start, CreateTeamActivity.class);

		walkToColors(wizard, "SV Blau", "2026/27", "Kreisliga A", 3, _w -> {
			pickFromGallery(0xFF2E7D32).accept(_w);
			// the logo step shows the chosen background and the picked picture
			StubServer.waitFor(() -> true);
			assertEquals(R.drawable.bg3_2x, shadowOf(((ImageView) _w.findViewById(R.id.image_teamlogo_background)).getDrawable()).getCreatedFromResId());
			assertEquals(40, ((BitmapDrawable) ((ImageView) _w.findViewById(R.id.image_teamlogo)).getDrawable()).getBitmap().getWidth());
		});
		int color0 = pickColor(wizard, R.id.text_teamcolor0, 0xFFFF0000);
		int color1 = pickColor(wizard, R.id.text_teamcolor1, 0xFF0000FF);
		wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> wizard.findViewById(R.id.button_new_account) != null);

		wizard.findViewById(R.id.button_new_account).performClick();
		StubServer.waitFor(() -> wizard.findViewById(R.id.edit_password1) != null);
		String email = AppFlow.email("Berta");
		fillAdmin(wizard, "Berta", "0171", email, AppFlow.PASSWORD, AppFlow.PASSWORD);
		wizard.findViewById(R.id.button_ok).performClick();

		SelectTeamActivity select = AppFlow.next(wizard, SelectTeamActivity.class);
		assertEquals("[SV Blau]", AppFlow.listedTeams(select));
		MainActivity main = AppFlow.next(select, MainActivity.class);

		// the stand-in holds the account, the team with the admin and the logo
		int userId = DefaultApplication.GetUserSelfManager().getCurrentUser().getId();
		JSONObject row = teamRows(userId).getJSONObject(0).getJSONObject("Team");
		assertEquals("SV Blau", row.getString("name"));
		assertEquals("2026/27", row.getString("season"));
		assertEquals("Kreisliga A", row.getString("league"));
		assertEquals(String.format("%08X", color0), row.getString("color1"));
		assertEquals(String.format("%08X", color1), row.getString("color2"));
		assertEquals(3, row.getInt("background_id"));
		assertEquals(1, row.getInt("userrank_id"));
		Team team = DefaultApplication.GetTeamManager().getTeam();
		assertEquals(row.getInt("id"), team.getId());
		BufferedImage logo = ImageIO.read(new URL(team.getLogoUrl()));
		assertEquals(0xFF2E7D32, logo.getRGB(logo.getWidth() / 2, logo.getHeight() / 2));

		// the opened team shows its background, colour and logo in the drawer header
		ImageView drawerLogo = (ImageView) main.findViewById(R.id.image_teamlogo);
		StubServer.waitFor(() -> ((BitmapDrawable) drawerLogo.getDrawable()).getBitmap().getWidth() == 40);
		assertEquals(R.drawable.bg3_2x, shadowOf(((ImageView) main.findViewById(R.id.image_teamlogo_background)).getDrawable()).getCreatedFromResId());
		assertEquals(color0, ((ColorDrawable) main.findViewById(R.id.text_teamcolor).getBackground()).getColor());
		assertEquals("SV Blau", ((TextView) main.findViewById(R.id.text_teamname)).getText().toString());
	}

	@Test
	public void wizardWithLoginOfExistingAccountAddsTeam() throws Exception {
		String email = AppFlow.email("Carl");
		int carl = AppFlow.register("Carl", email);
		AppFlow.createTeam(carl, "Alte Herren");
		StartActivity start = AppFlow.start();
		start.findViewById(R.id.button_create_team).performClick();
		CreateTeamActivity wizard = AppFlow.next(start, CreateTeamActivity.class);
		walkToColors(wizard, "Zweite", "2026", "Kreisklasse", 0, null);
		wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> wizard.findViewById(R.id.button_login) != null);

		// a wrong password is refused, the wizard stays
		login(wizard, email, "falsch123");
		StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && message(ShadowAlertDialog.getLatestAlertDialog()).contains("Falsches Passwort"));
		assertEquals(wizard.getString(R.string.login_failed) + ": Falsches Passwort", message(ShadowAlertDialog.getLatestAlertDialog()));

		login(wizard, email, AppFlow.PASSWORD);
		SelectTeamActivity select = AppFlow.next(wizard, SelectTeamActivity.class);
		assertEquals("[Alte Herren, Zweite]", AppFlow.listedTeams(select));
		JSONArray rows = teamRows(carl);
		assertEquals(2, rows.length());
		JSONObject created = rows.getJSONObject(1).getJSONObject("Team");
		assertEquals("Zweite", created.getString("name"));
		assertEquals(1, created.getInt("userrank_id"));
		// without a picked picture the wizard's default logo is sent
		assertEquals(96, logoOf(created.getInt("id")).getWidth());
	}

	@Test
	public void loggedInUserCreatesAnotherTeamWithCameraLogo() throws Exception {
		String email = AppFlow.email("Dora");
		int dora = AppFlow.register("Dora", email);
		AppFlow.createTeam(dora, "A-Team");
		AppFlow.createTeam(dora, "B-Team");
		SelectTeamActivity select = AppFlow.login(email);
		select.findViewById(R.id.button_create_team).performClick();
		CreateTeamActivity wizard = AppFlow.next(select, CreateTeamActivity.class);
		walkToColors(wizard, "C-Team", "2027", "Bezirksliga", 5, takeWithCamera(0xFF1565C0));
		wizard.findViewById(R.id.button_ok).performClick();

		SelectTeamActivity again = AppFlow.next(wizard, SelectTeamActivity.class);
		assertEquals("[A-Team, B-Team, C-Team]", AppFlow.listedTeams(again));
		JSONObject created = teamRows(dora).getJSONObject(2).getJSONObject("Team");
		assertEquals("C-Team", created.getString("name"));
		assertEquals(5, created.getInt("background_id"));
		BufferedImage logo = logoOf(created.getInt("id"));
		assertEquals(0xFF1565C0, logo.getRGB(logo.getWidth() / 2, logo.getHeight() / 2));
	}

	@Test
	public void wizardStepsMarkMissingNameSeasonAndLeague() {
		StartActivity start = AppFlow.start();
		start.findViewById(R.id.button_create_team).performClick();
		CreateTeamActivity wizard = AppFlow.next(start, CreateTeamActivity.class);

		EditText name = (EditText) wizard.findViewById(R.id.edit_team_name);
		name.setText("   ");
		wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> true);
		assertEquals(Color.RED, ((ColorDrawable) name.getBackground()).getColor());
		assertNull(wizard.findViewById(R.id.edit_team_season));

		name.setText("TuS");
		wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> wizard.findViewById(R.id.edit_team_season) != null);
		EditText season = (EditText) wizard.findViewById(R.id.edit_team_season);
		EditText league = (EditText) wizard.findViewById(R.id.edit_team_league);
		wizard.findViewById(R.id.button_ok).performClick();
		assertEquals(Color.RED, ((ColorDrawable) season.getBackground()).getColor());
		assertFalse(league.getBackground() instanceof ColorDrawable);
		season.setText("2026");
		wizard.findViewById(R.id.button_ok).performClick();
		assertEquals(Color.RED, ((ColorDrawable) league.getBackground()).getColor());
		StubServer.waitFor(() -> true);
		assertNull(wizard.findViewById(R.id.spinner_background));
	}

	@Test
	public void adminFormRefusesIncompleteOrWrongInput() throws Exception {
		String taken = AppFlow.email("Emil");
		AppFlow.register("Emil", taken);
		StartActivity start = AppFlow.start();
		start.findViewById(R.id.button_create_team).performClick();
		CreateTeamActivity wizard = AppFlow.next(start, CreateTeamActivity.class);
		walkToColors(wizard, "FC Form", "2026", "Kreisliga", 0, null);
		wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> wizard.findViewById(R.id.button_new_account) != null);
		wizard.findViewById(R.id.button_new_account).performClick();
		StubServer.waitFor(() -> wizard.findViewById(R.id.edit_password1) != null);
		String email = AppFlow.email("Frida");

		String[][] cases = {
				{ "Frida", "", email, AppFlow.PASSWORD, AppFlow.PASSWORD, wizard.getString(R.string.please_fill_in_all_fields) },
				{ "Frida", "0171", "frida@verein", AppFlow.PASSWORD, AppFlow.PASSWORD, wizard.getString(R.string.email_not_valid) },
				{ "Frida", "0171", email, "geheim", "geheim", wizard.getString(R.string.password_too_short) },
				{ "Frida", "0171", email, AppFlow.PASSWORD, AppFlow.PASSWORD + "x", wizard.getString(R.string.passwords_dont_match) },
		};
		for (String[] c : cases) {
			fillAdmin(wizard, c[0], c[1], c[2], c[3], c[4]);
			wizard.findViewById(R.id.button_ok).performClick();
			assertEquals(c[5], message(ShadowAlertDialog.getLatestAlertDialog()));
		}
		assertEquals("-1", AppFlow.call("Users/getSelf", "email", email, "password", AppFlow.sha1(AppFlow.PASSWORD)));

		// an address that already has an account is refused by the server
		fillAdmin(wizard, "Frida", "0171", taken, AppFlow.PASSWORD, AppFlow.PASSWORD);
		wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Die angegebene"));
		assertEquals("Die angegebene E-Mail-Adresse ist bereits einem anderen Account zugewiesen.", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(DefaultApplication.GetUserSelfManager().getCurrentUser());
	}

	/** Name, season and league, then background and logo; leaves the wizard on the colours. */
	private static void walkToColors(CreateTeamActivity _wizard, String _name, String _season, String _league, int _background, Consumer<CreateTeamActivity> _pickLogo) {
		((EditText) _wizard.findViewById(R.id.edit_team_name)).setText(_name);
		_wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> _wizard.findViewById(R.id.edit_team_season) != null);
		((EditText) _wizard.findViewById(R.id.edit_team_season)).setText(_season);
		((EditText) _wizard.findViewById(R.id.edit_team_league)).setText(_league);
		_wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> _wizard.findViewById(R.id.spinner_background) != null);

		((Spinner) _wizard.findViewById(R.id.spinner_background)).setSelection(_background);
		if (_pickLogo != null) {
			_pickLogo.accept(_wizard);
		}
		StubServer.waitFor(() -> true);
		_wizard.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> _wizard.findViewById(R.id.text_teamcolor0) != null);
	}

	/** The gallery hands back the Uri of a PNG in one colour. */
	private static Consumer<CreateTeamActivity> pickFromGallery(int _argb) {
		return _wizard -> {
			_wizard.findViewById(R.id.button_loadimage).performClick();
			Intent asked = takeStartedForResult(_wizard);
			assertEquals(Intent.ACTION_PICK, asked.getAction());
			File f = writePng(new File(System.getProperty("java.io.tmpdir"), "logo" + System.nanoTime() + ".png"), _argb);
			shadowOf(_wizard).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		};
	}

	/** With a camera on the device the user chooses it; the camera writes its photo to the given Uri. */
	private static Consumer<CreateTeamActivity> takeWithCamera(int _argb) {
		return _wizard -> {
			ResolveInfo camera = new ResolveInfo();
			camera.activityInfo = new ActivityInfo();
			camera.activityInfo.packageName = "camera.example";
			camera.activityInfo.name = "Camera";
			shadowOf(_wizard.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
			_wizard.findViewById(R.id.button_loadimage).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Intent asked = takeStartedForResult(_wizard);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
			Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writePng(new File(output.getPath()), _argb);
			shadowOf(_wizard).receiveResult(asked, Activity.RESULT_OK, null);
		};
	}

	private static Intent takeStartedForResult(Activity _a) {
		Intent asked = shadowOf(_a).getNextStartedActivityForResult().intent;
		shadowOf(_a).getNextStartedActivity();
		return asked;
	}

	private static File writePng(File _f, int _argb) {
		try {
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
			for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, _argb);
			ImageIO.write(img, "png", _f);
			_f.deleteOnExit();
			return _f;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static BufferedImage logoOf(int _teamId) throws Exception {
		return ImageIO.read(new URL(new Team(_teamId, 0, "", "", "", new int[2]).getLogoUrl()));
	}

	private static String message(AlertDialog _d) {
		return shadowOf(_d).getMessage().toString();
	}

	/** Opens the colour picker of a colour field, picks the colour and confirms. */
	private static int pickColor(Activity _wizard, int _field, int _color) {
		_wizard.findViewById(_field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ColorPicker picker = (ColorPicker) d.findViewById(R.id.picker);
		picker.setColor(_color);
		int picked = picker.getColor();
		d.findViewById(R.id.button_ok).performClick();
		assertEquals(picked, ((ColorDrawable) _wizard.findViewById(_field).getBackground()).getColor());
		return picked;
	}

	/** CreateTeamFinal's login dialog. */
	private static void login(Activity _wizard, String _email, String _password) {
		_wizard.findViewById(R.id.button_login).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(d).getView();
		((EditText) form.getChildAt(0)).setText(_email);
		((EditText) form.getChildAt(1)).setText(_password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void fillAdmin(Activity _a, String _name, String _phone, String _mail, String _pw0, String _pw1) {
		((EditText) _a.findViewById(R.id.edit_name)).setText(_name);
		((EditText) _a.findViewById(R.id.edit_phone)).setText(_phone);
		((EditText) _a.findViewById(R.id.edit_mail)).setText(_mail);
		((EditText) _a.findViewById(R.id.edit_password0)).setText(_pw0);
		((EditText) _a.findViewById(R.id.edit_password1)).setText(_pw1);
	}

	private static JSONArray teamRows(int _userId) throws Exception {
		return new JSONObject(AppFlow.call("Teams/getTeams", "userId", _userId, "password", AppFlow.sha1(AppFlow.PASSWORD), "teamId", -1)).getJSONArray("Team");
	}
}
