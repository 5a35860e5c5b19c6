package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.enums.ERanks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Abmelden" in the drawer: a question, then the login form. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutAsksThenShowsLoginFormWithoutSession() throws Exception {
		int admin = AppFlow.register("Vera", AppFlow.email("Vera"));
		int team = AppFlow.createTeam(admin, "FC Tschuess");
		String email = AppFlow.email("Willi");
		AppFlow.join(team, admin, AppFlow.register("Willi", email), ERanks.MEMBER);
		StartActivity first = AppFlow.start();
		((TextView) first.findViewById(R.id.edit_login_id)).setText(email);
		((TextView) first.findViewById(R.id.edit_login_password)).setText(AppFlow.PASSWORD);
		first.findViewById(R.id.remember_login).performClick();
		assertTrue(((CheckBox) first.findViewById(R.id.auto_login)).isChecked());
		first.findViewById(R.id.button_login).performClick();
		MainActivity main = AppFlow.next(AppFlow.next(first, SelectTeamActivity.class), MainActivity.class);

		AppFlow.drawer(main, R.string.logout);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ask_logout), shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StubServer.waitFor(() -> !question.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(email, DefaultApplication.GetUserSelfManager().getCurrentUser().getMail());

		AppFlow.drawer(main, R.string.logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue((shadowOf(main).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		StartActivity start = AppFlow.next(main, StartActivity.class);

		assertEquals(View.VISIBLE, start.findViewById(R.id.button_login).getVisibility());
		assertEquals(email, ((TextView) start.findViewById(R.id.edit_login_id)).getText().toString());
		assertFalse(((CheckBox) start.findViewById(R.id.auto_login)).isChecked());
		assertNull(DefaultApplication.GetUserSelfManager().getCurrentUser());
		assertNull(DefaultApplication.GetTeamManager().getTeam());
		assertTrue(DefaultApplication.MTasks.isEmpty());
	}
}
