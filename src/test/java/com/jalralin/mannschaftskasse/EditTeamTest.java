package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.manager.RessourcesManager;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Team settings (admin): "Teameinstellungen" in the drawer (EditTeamFragment -> Teams/editTeamWithLogo). */
@RunWith(RobolectricTestRunner.class)
public class EditTeamTest {

	/** Draws frames until the drawer has slid open or shut. */
	private static void slide(MainActivity _main, boolean _open) {
		DrawerLayout root = (DrawerLayout) _main.findViewById(R.id.root);
		View decor = _main.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		StubServer.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(frame);
			return root.isDrawerOpen(_main.findViewById(R.id.navListContainer)) == _open;
		});
	}

	/** Opens the drawer with the drawer button of the shown page, picks the team settings in it. */
	private static MainActivity openTeamSettings(String _email) {
		MainActivity main = AppFlow.openTeam(_email);
		main.findViewById(R.id.image_drawer).performClick();
		slide(main, true);
		AppFlow.drawer(main, R.string.title_team_settings);
		slide(main, false);
		return main;
	}

	private static void type(MainActivity _main, int _id, String _text) {
		((TextView) _main.findViewById(_id)).setText(_text);
	}

	/** Picks a colour for the swatch through the colour picker dialog and returns the colour chosen. */
	private static int pickColour(MainActivity _main, int _swatch, int _colour) {
		_main.findViewById(_swatch).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
		picker.setColor(_colour);
		int chosen = picker.getColor();
		dialog.findViewById(R.id.button_ok).performClick();
		return chosen;
	}

	private static File png() throws Exception {
		File f = File.createTempFile("logo", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static JSONObject team(int _adminId) throws Exception {
		return new JSONObject(AppFlow.call("Teams/getTeams", "userId", _adminId, "password", AppFlow.sha1(AppFlow.PASSWORD)))
				.getJSONArray("Team").getJSONObject(0).getJSONObject("Team");
	}

	private static boolean hasLogo(int _teamId) {
		try {
			return AppFlow.call("Serverdienste/TeamCash/logos/tclogo_" + _teamId + ".png").length() > 0;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private static int colour(View _v) {
		return ((ColorDrawable) _v.getBackground()).getColor();
	}

	private static int resId(ImageView _v) {
		return shadowOf(_v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void savedSettingsWithGalleryLogoReachServerDrawerAndFooter() throws Exception {
		String email = AppFlow.email("Tom");
		int tom = AppFlow.register("Tom", email);
		int id = AppFlow.createTeam(tom, "FC Alt");
		MainActivity main = openTeamSettings(email);
		assertEquals("FC Alt", ((TextView) main.findViewById(R.id.edit_teamname)).getText().toString());

		type(main, R.id.edit_teamname, "SV Neu");
		type(main, R.id.edit_teamseason, "2027/28");
		type(main, R.id.edit_teamleague, "Bezirksliga");
		((Spinner) main.findViewById(R.id.spinner_background)).setSelection(5);
		int first = pickColour(main, R.id.text_teamcolor0, 0xFF2E7D32);
		int second = pickColour(main, R.id.text_teamcolor1, 0xFFFFEB3B);
		assertEquals(first, colour(main.findViewById(R.id.text_teamcolor0)));
		main.findViewById(R.id.button_loadimage).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
		main.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> "SV Neu".equals(DefaultApplication.GetTeamManager().getTeam().getName()));

		JSONObject t = team(tom);
		assertEquals("SV Neu|2027/28|Bezirksliga|5", t.getString("name") + "|" + t.getString("season") + "|" + t.getString("league") + "|" + t.getInt("background_id"));
		assertEquals(String.format("%08X|%08X", first, second), t.getString("color1") + "|" + t.getString("color2"));
		assertTrue(hasLogo(id));

		int pattern = RessourcesManager.getBackgroundRessourceId(5);
		assertEquals(pattern, resId((ImageView) main.findViewById(R.id.image_teamlogo_background_footer)));
		assertEquals(first, colour(main.findViewById(R.id.text_teamcolor_footer)));
		main.findViewById(R.id.image_drawer).performClick();
		slide(main, true);
		View header = main.findViewById(R.id.navListContainer);
		assertEquals("SV Neu", ((TextView) header.findViewById(R.id.text_teamname)).getText().toString());
		assertEquals("2027/28", ((TextView) header.findViewById(R.id.text_teamseason)).getText().toString());
		assertEquals(pattern, resId((ImageView) header.findViewById(R.id.image_teamlogo_background)));
		assertEquals(first, colour(header.findViewById(R.id.text_teamcolor)));
	}

	@Test
	public void logoFromCameraIsUploaded() throws Exception {
		String email = AppFlow.email("Tom");
		int id = AppFlow.createTeam(AppFlow.register("Tom", email), "FC Foto");
		MainActivity main = openTeamSettings(email);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		main.findViewById(R.id.button_loadimage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(png().renameTo(new File(target.getPath())));
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
		main.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> DefaultApplication.MTasks.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());

		assertTrue(hasLogo(id));
	}

	@Test
	public void emptyFieldIsRefusedResetRestoresAndSaveKeepsNoLogo() throws Exception {
		String email = AppFlow.email("Tom");
		int tom = AppFlow.register("Tom", email);
		int id = AppFlow.createTeam(tom, "FC Leer");
		MainActivity main = openTeamSettings(email);

		type(main, R.id.edit_teamname, "FC Voll");
		type(main, R.id.edit_teamleague, "  ");
		main.findViewById(R.id.button_ok).performClick();
		assertEquals(main.getString(R.string.please_fill_in_all_fields), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("FC Leer", team(tom).getString("name"));

		TextView reset = (TextView) main.findViewById(R.id.button_cancel);
		assertEquals(main.getString(R.string.reset), reset.getText().toString());
		reset.performClick();
		assertEquals("FC Leer", ((TextView) main.findViewById(R.id.edit_teamname)).getText().toString());
		assertEquals("Kreisliga", ((TextView) main.findViewById(R.id.edit_teamleague)).getText().toString());

		type(main, R.id.edit_teamname, "FC Voll");
		main.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> "FC Voll".equals(DefaultApplication.GetTeamManager().getTeam().getName()));
		assertEquals("FC Voll|Kreisliga", team(tom).getString("name") + "|" + team(tom).getString("league"));
		assertFalse(hasLogo(id));
	}
}
