package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.enums.ERanks;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Own profile: "Meine Einstellungen" in the drawer (UserSelfEditFragment -> Users/editSelf). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static MainActivity openProfileAsMember(String _email) throws Exception {
		int admin = AppFlow.register("Trainer", AppFlow.email("Trainer"));
		int team = AppFlow.createTeam(admin, "FC Profil");
		AppFlow.join(team, admin, AppFlow.register("Mia", _email), ERanks.MEMBER);
		MainActivity main = AppFlow.openTeam(_email);
		AppFlow.drawer(main, R.string.title_edit_personal_settings);
		return main;
	}

	private static void type(MainActivity _main, int _id, String _text) {
		((TextView) _main.findViewById(_id)).setText(_text);
	}

	/** Presses OK and returns the message the form answers with; no request is made. */
	private static String rejected(MainActivity _main) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		_main.findViewById(R.id.button_ok).performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message != before);
		message.dismiss();
		return shadowOf(message).getMessage().toString();
	}

	@Test
	public void memberSavesProfileStaysMemberAndLogsInWithNewData() throws Exception {
		String email = AppFlow.email("Mia");
		MainActivity main = openProfileAsMember(email);
		assertEquals(email, ((TextView) main.findViewById(R.id.edit_mail)).getText().toString());

		String newMail = AppFlow.email("Mia.Neu");
		type(main, R.id.edit_name, "Mia Neu");
		type(main, R.id.edit_phone, "0170 555");
		type(main, R.id.edit_mail, newMail);
		type(main, R.id.edit_password0, "neuesPasswort");
		type(main, R.id.edit_password1, "neuesPasswort");
		main.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> newMail.equals(DefaultApplication.GetUserSelfManager().getCurrentUser().getMail()));

		// A member keeps the member's screens: the news page offers no news form.
		assertEquals(ERanks.MEMBER, DefaultApplication.GetUserSelfManager().getCurrentUser().getRank());
		AppFlow.drawer(main, R.string.title_news);
		assertEquals(View.GONE, main.findViewById(R.id.add_news).getVisibility());

		JSONObject self = new JSONObject(AppFlow.call("Users/getSelf", "email", newMail, "password", AppFlow.sha1("neuesPasswort")));
		assertEquals("0170 555", self.getJSONObject("User").getString("phone"));
		AppFlow.next(AppFlow.next(AppFlow.typeLogin(newMail, "neuesPasswort"), SelectTeamActivity.class), MainActivity.class);
		assertEquals("Mia Neu", DefaultApplication.GetUserSelfManager().getCurrentUser().getName());
	}

	@Test
	public void formRefusesBadInputAndServerRefusesTakenMail() throws Exception {
		String email = AppFlow.email("Mia");
		MainActivity main = openProfileAsMember(email);

		type(main, R.id.edit_phone, " ");
		assertEquals(main.getString(R.string.please_fill_in_all_fields), rejected(main));
		type(main, R.id.edit_phone, "0123");
		type(main, R.id.edit_mail, "mia@verein");
		assertEquals(main.getString(R.string.email_not_valid), rejected(main));
		type(main, R.id.edit_mail, email);
		type(main, R.id.edit_password0, "kurz");
		type(main, R.id.edit_password1, "kurz");
		assertEquals(main.getString(R.string.password_too_short), rejected(main));
		type(main, R.id.edit_password0, "langesPasswort");
		type(main, R.id.edit_password1, "anderesPasswort");
		assertEquals(main.getString(R.string.passwords_dont_match), rejected(main));

		// The reset button brings back the stored values.
		main.findViewById(R.id.button_cancel).performClick();
		assertEquals("", ((TextView) main.findViewById(R.id.edit_password0)).getText().toString());

		String taken = AppFlow.email("Ole");
		AppFlow.register("Ole", taken);
		type(main, R.id.edit_mail, taken);
		main.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> DefaultApplication.MTasks.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null
				&& main.getString(R.string.error).equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals("Die angegebene E-Mail-Adresse ist bereits einem anderen Account zugewiesen.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(email, DefaultApplication.GetUserSelfManager().getCurrentUser().getMail());
	}
}
