package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void explore() throws Exception {
		String email = AppFlow.email("Anna");
		int id = AppFlow.register("Anna", email);
		AppFlow.createTeam(id, "FC Logout");
		MainActivity main = AppFlow.openTeam(email);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.root);
		View c = main.findViewById(R.id.navListContainer);
		main.findViewById(R.id.image_drawer).performClick();
		android.graphics.Canvas cv = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100 && !drawer.isDrawerOpen(c); i++) { main.getWindow().getDecorView().draw(cv); shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16)); }
		System.out.println("OPEN " + drawer.isDrawerOpen(c) + " vis " + drawer.isDrawerVisible(c) + " left " + c.getLeft() + " w " + drawer.getWidth() + " cw " + c.getWidth() + " act " + DefaultApplication.GetActivity() + " imgdrawer " + main.findViewById(R.id.image_drawer).hasOnClickListeners());
		System.out.println("DRAWERVIEW " + main.mDrawerToggle.getDrawerView());
		ProfileTest.clickDrawer(main, R.string.title_edit_personal_settings);
		for (int i = 0; i < 100 && drawer.isDrawerOpen(c); i++) { main.getWindow().getDecorView().draw(cv); shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16)); }
		System.out.println("CLOSED " + drawer.isDrawerOpen(c));
		main.findViewById(R.id.button_delete_accout).performClick();
		for (int i = 0; i < 3; i++) {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Q " + shadowOf(a).getMessage());
			if (i == 2) ((EditText) shadowOf(a).getView()).setText(AppFlow.PASSWORD);
			a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StubServer.waitFor(() -> true);
		}
		StartActivity s = AppFlow.next(main, StartActivity.class);
		System.out.println("LOGIN " + s.findViewById(R.id.button_login));
		System.out.println("SERVER " + AppFlow.call("Users/getSelf", "email", email, "password", AppFlow.sha1(AppFlow.PASSWORD)));
	}

	public void xexplore2() throws Exception {
		String email = AppFlow.email("Anna");
		int id = AppFlow.register("Anna", email);
		AppFlow.createTeam(id, "FC Logout");
		MainActivity main = AppFlow.openTeam(email);
		ProfileTest.clickDrawer(main, R.string.logout);
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Q " + shadowOf(a).getMessage());
		a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartActivity s = AppFlow.next(main, StartActivity.class);
		System.out.println("LOGIN " + s.findViewById(R.id.button_login) + " " + DefaultApplication.GetUserSelfManager().getCurrentUser());
	}
}
