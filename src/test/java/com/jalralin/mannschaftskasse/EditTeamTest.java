package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EditTeamTest {

	@Test
	public void explore() throws Exception {
		String email = AppFlow.email("Anna");
		int id = AppFlow.register("Anna", email);
		int team = AppFlow.createTeam(id, "FC Edit");
		MainActivity main = AppFlow.openTeam(email);
		ProfileTest.clickDrawer(main, R.string.title_team_settings);
		System.out.println("TEAMNAME " + ((TextView) main.findViewById(R.id.edit_teamname)).getText());
		((TextView) main.findViewById(R.id.edit_teamname)).setText("SV Neu");
		main.findViewById(R.id.text_teamcolor0).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ColorPicker p = (ColorPicker) d.findViewById(R.id.picker);
		p.setColor(0xFF00AA00);
		d.findViewById(R.id.button_ok).performClick();
		main.findViewById(R.id.button_loadimage).performClick();
		ShadowActivity.IntentForResult ir = shadowOf(main).getNextStartedActivityForResult();
		System.out.println("PICK " + ir.intent + " " + ir.requestCode);
		File f = File.createTempFile("logo", ".png");
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
		shadowOf(main).receiveResult(ir.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		main.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> "SV Neu".equals(DefaultApplication.GetTeamManager().getTeam().getName()));
		System.out.println("SERVER " + AppFlow.call("Teams/getTeams", "userId", id, "password", AppFlow.sha1(AppFlow.PASSWORD)));
		System.out.println("DRAWER " + ((TextView) main.findViewById(R.id.navListContainer).findViewById(R.id.text_teamname)).getText());
		System.out.println("LOGO " + AppFlow.call("Serverdienste/TeamCash/logos/tclogo_" + team + ".png").length());

		main.findViewById(R.id.info_button).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		System.out.println("INFO " + ((TextView) info.findViewById(R.id.infoscreen_textView_version)).getText());
		info.findViewById(R.id.infoscreen_button_impressum).performClick();
		System.out.println("I1 " + shadowOf(main).getNextStartedActivity());
		info.findViewById(R.id.infoscreen_button_supportmail).performClick();
		System.out.println("I2 " + shadowOf(main).getNextStartedActivity());
		info.findViewById(R.id.button_cancel).performClick();

		main.findViewById(R.id.button_delete_team).performClick();
		for (int i = 0; i < 3; i++) {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			if (i == 2) ((EditText) shadowOf(a).getView()).setText(AppFlow.PASSWORD);
			a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StubServer.waitFor(() -> true);
		}
		SelectTeamActivity s = AppFlow.next(main, SelectTeamActivity.class);
		System.out.println("TEAMS " + DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().size());
		System.out.println("SERVER " + AppFlow.call("Teams/getTeams", "userId", id, "password", AppFlow.sha1(AppFlow.PASSWORD)));
	}
}
