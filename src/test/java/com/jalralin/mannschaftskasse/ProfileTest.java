package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	static void clickDrawer(MainActivity _main, int _title) {
		ListView list = (ListView) _main.findViewById(R.id.drawer);
		ListAdapter a = list.getAdapter();
		String want = _main.getString(_title);
		for (int i = 0; i < a.getCount(); i++) {
			if (!a.isEnabled(i)) continue;
			View v = a.getView(i, null, list);
			if (want.contentEquals(((TextView) v.findViewById(R.id.list_item_text)).getText())) {
				list.performItemClick(v, i, a.getItemId(i));
				StubServer.waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no drawer entry " + want);
	}

	@Test
	public void explore() throws Exception {
		String email = AppFlow.email("Anna");
		int id = AppFlow.register("Anna", email);
		AppFlow.createTeam(id, "FC Profil");
		MainActivity main = AppFlow.openTeam(email);
		clickDrawer(main, R.string.title_edit_personal_settings);
		System.out.println("NAME " + ((TextView) main.findViewById(R.id.edit_name)).getText());
		System.out.println("TITLE " + ((TextView) main.findViewById(R.id.text_pagetitle)).getText());
		String newMail = AppFlow.email("Berta");
		((TextView) main.findViewById(R.id.edit_name)).setText("Berta");
		((TextView) main.findViewById(R.id.edit_mail)).setText(newMail);
		((TextView) main.findViewById(R.id.edit_password0)).setText("neuespw1");
		((TextView) main.findViewById(R.id.edit_password1)).setText("neuespw1");
		main.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> newMail.equals(DefaultApplication.GetUserSelfManager().getCurrentUser().getMail()));
		System.out.println("DIALOG " + ShadowAlertDialog.getLatestAlertDialog());
		SelectTeamActivity s = AppFlow.next(AppFlow.typeLogin(newMail, "neuespw1"), SelectTeamActivity.class);
		System.out.println("OK " + DefaultApplication.GetUserSelfManager().getCurrentUser().getName());
	}
}
