package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.fragments.start.LoginFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginOpensTheOnlyTeam() throws Exception {
		String email = AppFlow.email("Anna");
		int id = AppFlow.register("Anna", email);
		AppFlow.createTeam(id, "FC Test");

		MainActivity main = AppFlow.openTeam(email);

		Team team = DefaultApplication.GetTeamManager().getTeam();
		assertNotNull(team);
		assertEquals("FC Test", team.getName());
		assertEquals(id, DefaultApplication.GetUserSelfManager().getCurrentUser().getId());
		assertNotNull(main.findViewById(R.id.drawer));
	}

	@Test
	public void loginListsTeamsAndInvitations() throws Exception {
		String email = AppFlow.email("Bert");
		int id = AppFlow.register("Bert", email);
		AppFlow.createTeam(id, "Beta");
		AppFlow.createTeam(id, "Alpha");
		int other = AppFlow.register("Carla", AppFlow.email("Carla"));
		int gamma = AppFlow.createTeam(other, "Gamma");
		AppFlow.call("TeamMemberships/invite", "userId", other, "password", AppFlow.sha1(AppFlow.PASSWORD), "teamId", gamma, "targetId", id, "rank", 2);

		SelectTeamActivity select = AppFlow.login(email);

		ListView list = select.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.text_teamname);
			rows.add(name != null ? name.getText().toString() : ((TextView) row.findViewById(R.id.list_header_text)).getText().toString());
		}
		assertEquals(Arrays.asList("Einladungen", "Gamma", "Meine Teams", "Alpha", "Beta"), rows);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.image_marker_invite).getVisibility());
		assertEquals(id, DefaultApplication.GetUserSelfManager().getCurrentUser().getId());
	}

	@Test
	public void loginChecksFieldsAndPassword() throws Exception {
		String email = AppFlow.email("Dora");
		AppFlow.register("Dora", email);

		StartActivity start = AppFlow.typeLogin(email, "");
		assertEquals("Bitte Passwort eingeben", ShadowToast.getTextOfLatestToast());

		((TextView) start.findViewById(R.id.edit_login_id)).setText("");
		((TextView) start.findViewById(R.id.edit_login_password)).setText(AppFlow.PASSWORD);
		start.findViewById(R.id.button_login).performClick();
		assertEquals("Bitte E-Mail-Adresse eingeben", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		((TextView) start.findViewById(R.id.edit_login_id)).setText(email);
		((TextView) start.findViewById(R.id.edit_login_password)).setText("falsch123");
		start.findViewById(R.id.button_login).performClick();
		StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals("Anmeldung fehlgeschlagen: Falsches Passwort", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, loginForm(start).mRootFlipper.getDisplayedChild());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void rememberedLoginLogsInAutomaticallyOnNextStart() throws Exception {
		String email = AppFlow.email("Emil");
		int id = AppFlow.register("Emil", email);

		StartActivity first = AppFlow.start();
		((TextView) first.findViewById(R.id.edit_login_id)).setText(email);
		((TextView) first.findViewById(R.id.edit_login_password)).setText(AppFlow.PASSWORD);
		first.findViewById(R.id.remember_login).performClick();
		CheckBox auto = first.findViewById(R.id.auto_login);
		assertTrue(auto.isChecked());
		assertEquals(View.VISIBLE, auto.getVisibility());
		first.findViewById(R.id.button_login).performClick();
		AppFlow.next(first, SelectTeamActivity.class);

		SharedPreferences prefs = DefaultApplication.GetPreferences();
		assertEquals(email, prefs.getString("login_email", null));
		assertEquals(AppFlow.sha1(AppFlow.PASSWORD), prefs.getString("login_password", null));

		AppFlow.next(AppFlow.start(), SelectTeamActivity.class);
		assertEquals(id, DefaultApplication.GetUserSelfManager().getCurrentUser().getId());
	}

	@Test
	public void rememberedLoginWithoutAutoLoginFillsTheForm() throws Exception {
		String email = AppFlow.email("Fritz");
		AppFlow.register("Fritz", email);
		StartActivity first = AppFlow.start();
		((TextView) first.findViewById(R.id.edit_login_id)).setText(email);
		((TextView) first.findViewById(R.id.edit_login_password)).setText(AppFlow.PASSWORD);
		first.findViewById(R.id.remember_login).performClick();
		first.findViewById(R.id.auto_login).performClick();

		// Remembered but not automatic: the form is filled and waits; the stored hash logs in.
		StartActivity second = AppFlow.start();
		assertEquals(0, loginForm(second).mRootFlipper.getDisplayedChild());
		assertEquals(email, ((TextView) second.findViewById(R.id.edit_login_id)).getText().toString());
		assertFalse(((CheckBox) second.findViewById(R.id.auto_login)).isChecked());
		second.findViewById(R.id.button_login).performClick();
		AppFlow.next(second, SelectTeamActivity.class);

		// Forgetting the login hides and clears the automatic login and the address.
		StartActivity third = AppFlow.start();
		third.findViewById(R.id.remember_login).performClick();
		assertEquals(View.GONE, third.findViewById(R.id.auto_login).getVisibility());
		assertFalse(DefaultApplication.GetPreferences().contains("login_email"));
		assertEquals("", ((TextView) AppFlow.start().findViewById(R.id.edit_login_id)).getText().toString());
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		String email = AppFlow.email("Gina");
		AppFlow.register("Gina", email);
		StartActivity start = AppFlow.start();
		((TextView) start.findViewById(R.id.edit_login_id)).setText(email);

		AlertDialog answer = requestPassword(start, null);
		assertEquals("An die angegebene Adresse wurde ein neues Passwort gesendet.", shadowOf(answer).getMessage().toString());
		assertEquals("-2", AppFlow.call("Users/getSelf", "email", email, "password", AppFlow.sha1(AppFlow.PASSWORD)));

		answer = requestPassword(start, "niemand@verein.example");
		assertEquals("Fehler: Userdaten fehlerhaft", shadowOf(answer).getMessage().toString());
	}

	@Test
	public void statisticsQuestionIsAskedOnce() {
		AppFlow.reset();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.jalralin.teamcash", 0);
		prefs.edit().remove("allow_statistics").commit();

		Robolectric.buildActivity(StartActivity.class).setup();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hilf uns, uns zu verbessern! Nur anonyme Daten werden übermittelt. Einverstanden?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StubServer.waitFor(() -> prefs.contains("allow_statistics"));
		assertFalse(DefaultApplication.IsAllowStatistics());

		Robolectric.buildActivity(StartActivity.class).setup();
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());

		prefs.edit().remove("allow_statistics").commit();
		Robolectric.buildActivity(StartActivity.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> prefs.contains("allow_statistics"));
		assertTrue(prefs.getBoolean("allow_statistics", false));
	}

	private static LoginFragment loginForm(StartActivity _start) {
		return (LoginFragment) _start.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	/** Asks for a new password through the login screen's dialog and returns the answer shown. */
	private static AlertDialog requestPassword(StartActivity _start, String _email) {
		_start.findViewById(R.id.button_forgot_password).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		if (_email != null) ((EditText) shadowOf(ask).getView()).setText(_email);
		else assertEquals(((TextView) _start.findViewById(R.id.edit_login_id)).getText().toString(), ((EditText) shadowOf(ask).getView()).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
