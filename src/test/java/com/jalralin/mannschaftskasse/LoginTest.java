/*
 * Tests the start screen's login form in Robolectric. It covers opening a team directly, listing
 * invitations and own teams, and refusing empty fields or a wrong password. It also covers
 * remembered and automatic login kept in shared preferences, the forgot-password dialog, and the
 * one-time statistics question. Every server call goes to the stub server, and asynchronous
 * answers are awaited with StubServer.waitFor.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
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
import com.jalralin.mannschaftskasse.enums.ERanks;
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
		// The one-argument fixture creates an admin with a single team, so openTeam can go
		// straight to the main screen.
		TeamFixture anna = new TeamFixture("FC Test");

		MainActivity main = AppFlow.openTeam(anna.mAdminEmail);

		Team team = DefaultApplication.GetTeamManager().getTeam();
		assertNotNull(team);
		assertEquals("FC Test", team.getName());
		assertEquals(anna.mAdmin, DefaultApplication.GetUserSelfManager().getCurrentUser().getId());
		assertNotNull(main.findViewById(R.id.drawer));
	}

	@Test
	public void loginListsTeamsAndInvitations() throws Exception {
		// The first admin owns two teams and receives an invitation to the second admin's team.
		TeamFixture bert = new TeamFixture("Bert", "Beta");
		AppFlow.createTeam(bert.mAdmin, "Alpha");
		TeamFixture carla = new TeamFixture("Carla", "Gamma");
		AppFlow.invite(carla.mTeam, carla.mAdmin, bert.mAdmin, ERanks.MEMBER);

		SelectTeamActivity select = AppFlow.login(bert.mAdminEmail);

		ListView list = select.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		// Header rows have no team-name view, so their header text is read instead.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.text_teamname);
			rows.add(name != null ? name.getText().toString() : text(row, R.id.list_header_text));
		}
		// Invitations come first, then own teams in name order; the team created second is listed
		// first.
		assertEquals(Arrays.asList("Einladungen", "Gamma", "Meine Teams", "Alpha", "Beta"), rows);
		// Row 1 is the invited team, and it shows the invite marker.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.image_marker_invite).getVisibility());
		assertEquals(bert.mAdmin, DefaultApplication.GetUserSelfManager().getCurrentUser().getId());
	}

	@Test
	public void loginChecksFieldsAndPassword() throws Exception {
		String email = AppFlow.email("Dora");
		AppFlow.register("Dora", email);

		// An empty password stops the login locally with a toast.
		StartActivity start = AppFlow.typeLogin(email, "");
		assertEquals("Bitte Passwort eingeben", ShadowToast.getTextOfLatestToast());

		AppFlow.typeLogin(start, "", AppFlow.PASSWORD);
		assertEquals("Bitte E-Mail-Adresse eingeben", ShadowToast.getTextOfLatestToast());
		// An empty address also stops it with a toast, and no dialog appears, so nothing reached
		// the server.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AppFlow.typeLogin(start, email, "falsch123");
		// A wrong password does reach the server, whose error arrives later as an alert dialog.
		StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals("Anmeldung fehlgeschlagen: Falsches Passwort", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The login fragment's flipper still shows child 0 and no activity was started, so the
		// user stays on the form.
		assertEquals(0, loginForm(start).mRootFlipper.getDisplayedChild());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void rememberedLoginLogsInAutomaticallyOnNextStart() throws Exception {
		String email = AppFlow.email("Emil");
		int id = AppFlow.register("Emil", email);

		// rememberLogin returns a start screen with the address and password typed in and both
		// remember and auto-login ticked.
		StartActivity first = AppFlow.rememberLogin(email);
		CheckBox auto = first.findViewById(R.id.auto_login);
		assertTrue(auto.isChecked());
		assertEquals(View.VISIBLE, auto.getVisibility());
		first.findViewById(R.id.button_login).performClick();
		AppFlow.next(first, SelectTeamActivity.class);

		SharedPreferences prefs = DefaultApplication.GetPreferences();
		assertEquals(email, prefs.getString("login_email", null));
		// The preferences keep the SHA-1 hash of the password, not the plain text.
		assertEquals(AppFlow.sha1(AppFlow.PASSWORD), prefs.getString("login_password", null));

		// A fresh start logs in from the stored values without a click and goes on to team
		// selection.
		AppFlow.next(AppFlow.start(), SelectTeamActivity.class);
		assertEquals(id, DefaultApplication.GetUserSelfManager().getCurrentUser().getId());
	}

	@Test
	public void rememberedLoginWithoutAutoLoginFillsTheForm() throws Exception {
		String email = AppFlow.email("Fritz");
		AppFlow.register("Fritz", email);
		StartActivity first = AppFlow.rememberLogin(email);
		// Clicking auto-login unticks it, while the login stays remembered.
		first.findViewById(R.id.auto_login).performClick();

		// Remembered but not automatic: the form is filled and waits; the stored hash logs in.
		StartActivity second = AppFlow.start();
		assertEquals(0, loginForm(second).mRootFlipper.getDisplayedChild());
		assertEquals(email, text(second, R.id.edit_login_id));
		assertFalse(((CheckBox) second.findViewById(R.id.auto_login)).isChecked());
		second.findViewById(R.id.button_login).performClick();
		AppFlow.next(second, SelectTeamActivity.class);

		// Forgetting the login hides and clears the automatic login and the address.
		StartActivity third = AppFlow.start();
		// Clicking remember unticks it, which hides auto-login and removes the stored address.
		third.findViewById(R.id.remember_login).performClick();
		assertEquals(View.GONE, third.findViewById(R.id.auto_login).getVisibility());
		assertFalse(DefaultApplication.GetPreferences().contains("login_email"));
		// After forgetting the login, the next start shows an empty address field.
		assertEquals("", text(AppFlow.start(), R.id.edit_login_id));
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		String email = AppFlow.email("Gina");
		AppFlow.register("Gina", email);
		StartActivity start = AppFlow.start();
		type(start, R.id.edit_login_id, email);

		// Passing null leaves the dialog's field as prefilled from the login form, and
		// requestPassword checks that prefill.
		AlertDialog answer = requestPassword(start, null);
		assertEquals("An die angegebene Adresse wurde ein neues Passwort gesendet.", shadowOf(answer).getMessage().toString());
		// Once a new password has been sent, the old hash no longer returns the user; the call
		// answers with the string -2.
		assertEquals("-2", AppFlow.call("Users/getSelf", "email", email, "password", AppFlow.sha1(AppFlow.PASSWORD)));

		// An address the server does not know gets the error message instead.
		answer = requestPassword(start, "niemand@verein.example");
		assertEquals("Fehler: Userdaten fehlerhaft", shadowOf(answer).getMessage().toString());
	}

	@Test
	public void statisticsQuestionIsAskedOnce() {
		AppFlow.reset();
		// Removing this key makes the next start ask the statistics question again.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.jalralin.teamcash", 0);
		prefs.edit().remove("allow_statistics").commit();

		Robolectric.buildActivity(StartActivity.class).setup();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hilf uns, uns zu verbessern! Nur anonyme Daten werden übermittelt. Einverstanden?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The answer is stored asynchronously, so the test waits for the key to appear.
		StubServer.waitFor(() -> prefs.contains("allow_statistics"));
		assertFalse(DefaultApplication.IsAllowStatistics());

		Robolectric.buildActivity(StartActivity.class).setup();
		// With the answer stored, a new start shows no new dialog; the latest dialog is still the
		// earlier question.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());

		prefs.edit().remove("allow_statistics").commit();
		Robolectric.buildActivity(StartActivity.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> prefs.contains("allow_statistics"));
		// Answering with the positive button stores true.
		assertTrue(prefs.getBoolean("allow_statistics", false));
	}

	private static LoginFragment loginForm(StartActivity _start) {
		// The login form is the fragment in the R.id.main container.
		return (LoginFragment) _start.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	/** Asks for a new password through the login screen's dialog and returns the answer shown. */
	private static AlertDialog requestPassword(StartActivity _start, String _email) {
		_start.findViewById(R.id.button_forgot_password).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// A given address replaces the prefill; otherwise the prefill must equal the login form's
		// address.
		if (_email != null) ((EditText) shadowOf(ask).getView()).setText(_email);
		else assertEquals(text(_start, R.id.edit_login_id), ((EditText) shadowOf(ask).getView()).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// ProgressDialog is an AlertDialog too, so the wait skips both the question and any
		// progress dialog to reach the server's answer.
		StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
