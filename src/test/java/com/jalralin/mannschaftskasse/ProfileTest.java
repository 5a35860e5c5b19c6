package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.jalralin.mannschaftskasse.enums.ERanks;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Own profile: "Meine Einstellungen" in the drawer (UserSelfEditFragment -> Users/editSelf). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static MainActivity openProfileAsMember(String _email) throws Exception {
		// The fixture's admin is named "Trainer"; the fixture is not kept, so server checks use
		// AppFlow.call.
		new TeamFixture("Trainer", "FC Profil").member(_email, "Mia", ERanks.MEMBER);
		MainActivity main = AppFlow.openTeam(_email);
		AppFlow.drawer(main, R.string.title_edit_personal_settings);
		return main;
	}

	@Test
	public void memberSavesProfileStaysMemberAndLogsInWithNewData() throws Exception {
		String email = AppFlow.email("Mia");
		MainActivity main = openProfileAsMember(email);
		assertEquals(email, text(main, R.id.edit_mail));

		String newMail = AppFlow.email("Mia.Neu");
		type(main, R.id.edit_name, "Mia Neu");
		type(main, R.id.edit_phone, "0170 555");
		type(main, R.id.edit_mail, newMail);
		type(main, R.id.edit_password0, "neuesPasswort");
		type(main, R.id.edit_password1, "neuesPasswort");
		main.findViewById(R.id.button_ok).performClick();
		// The current user's address changing marks the save as finished.
		StubServer.waitFor(() -> newMail.equals(DefaultApplication.GetUserSelfManager().getCurrentUser().getMail()));

		// A member keeps the member's screens: the news page offers no news form.
		assertEquals(ERanks.MEMBER, DefaultApplication.GetUserSelfManager().getCurrentUser().getRank());
		AppFlow.drawer(main, R.string.title_news);
		assertEquals(View.GONE, main.findViewById(R.id.add_news).getVisibility());

		// getSelf succeeds with the new address and the new password's SHA-1 only if both were
		// saved; the phone is checked here.
		JSONObject self = new JSONObject(AppFlow.call("Users/getSelf", "email", newMail, "password", AppFlow.sha1("neuesPasswort")));
		assertEquals("0170 555", self.getJSONObject("User").getString("phone"));
		// Logging in with the new data passes team selection into MainActivity, where the saved
		// name is loaded.
		AppFlow.next(AppFlow.next(AppFlow.typeLogin(newMail, "neuesPasswort"), SelectTeamActivity.class), MainActivity.class);
		assertEquals("Mia Neu", DefaultApplication.GetUserSelfManager().getCurrentUser().getName());
	}

	@Test
	public void formRefusesBadInputAndServerRefusesTakenMail() throws Exception {
		String email = AppFlow.email("Mia");
		MainActivity main = openProfileAsMember(email);

		// A phone made only of a space counts as empty.
		type(main, R.id.edit_phone, " ");
		assertEquals(main.getString(R.string.please_fill_in_all_fields), AppFlow.refused(main));
		type(main, R.id.edit_phone, "0123");
		// An address without a dot after the "@" part is refused.
		type(main, R.id.edit_mail, "mia@verein");
		assertEquals(main.getString(R.string.email_not_valid), AppFlow.refused(main));
		type(main, R.id.edit_mail, email);
		// "kurz" has four characters and is refused as too short.
		type(main, R.id.edit_password0, "kurz");
		type(main, R.id.edit_password1, "kurz");
		assertEquals(main.getString(R.string.password_too_short), AppFlow.refused(main));
		type(main, R.id.edit_password0, "langesPasswort");
		type(main, R.id.edit_password1, "anderesPasswort");
		assertEquals(main.getString(R.string.passwords_dont_match), AppFlow.refused(main));

		// The reset button brings back the stored values.
		main.findViewById(R.id.button_cancel).performClick();
		assertEquals("", text(main, R.id.edit_password0));

		String taken = AppFlow.email("Ole");
		AppFlow.register("Ole", taken);
		type(main, R.id.edit_mail, taken);
		main.findViewById(R.id.button_ok).performClick();
		// The server's refusal is shown, and the local user keeps the old address.
		assertEquals("Die angegebene E-Mail-Adresse ist bereits einem anderen Account zugewiesen.", AppFlow.error(main));
		assertEquals(email, DefaultApplication.GetUserSelfManager().getCurrentUser().getMail());
	}
}
