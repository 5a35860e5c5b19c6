/*
 * Robolectric tests that drive the team's defrayal-template screens through the AppFlow helpers
 * against a TeamFixture and StubServer. Templates live in one SharedPreferences file per team,
 * each keyed by its id and holding the JSON string from DefrayalTemplate.getParsableString().
 * Tests either create templates through the drawer page or seed them directly with template().
 * They then check list rows, the stored preferences, or server data via mFixture.admin. Each test
 * must assign mFixture first, because openTemplates() and template() read it.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.data.DefrayalTemplate;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.DefrayalTemplateListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Defrayal templates: kept per team on the device, managed from the drawer, filling defrayal forms. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

	/**
	 * Assigned at the start of every test; the helpers read its mTeam and mAdminEmail.
	 */
	private TeamFixture mFixture;

	private SharedPreferences stored(int _team) {
		// The tests rely on this name matching the file the app writes, since storedTemplates()
		// must see templates added through the UI; mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.jalralin.teamcash.defrayal_templates_" + _team, 0);
	}

	/** The stored templates of the team as "name price", sorted. */
	private List<String> storedTemplates(int _team) throws Exception {
		List<String> res = new ArrayList<String>();
		// Each value is a JSON string stored under the template's id, so only the values are
		// needed here.
		for (Object value : stored(_team).getAll().values()) {
			JSONObject t = new JSONObject((String) value);
			// The price is read as a double, so a reward of 3 typed in the form reads back as "Tor
			// -3.0".
			res.add(t.getString("name") + " " + t.getDouble("price"));
		}
		// Sorting makes the string comparison independent of the map's iteration order.
		java.util.Collections.sort(res);
		return res;
	}

	/**
	 * Only searches children currently laid out, and throws an AssertionError naming the row if
	 * none matches, which fails the test.
	 */
	private static View row(ListView _list, String _name) {
		for (int i = 0; i < _list.getChildCount(); i++) {
			if (_name.equals(text(_list.getChildAt(i), R.id.text_name))) return _list.getChildAt(i);
		}
		throw new AssertionError("no row " + _name);
	}

	private static void fill(Dialog _d, String _name, String _amount, String _description, boolean _penalty) {
		type(_d, R.id.edit_name, _name);
		type(_d, R.id.edit_amount, _amount);
		type(_d, R.id.edit_description, _description);
		// The radio choice sets the sign: in these tests the reward "Tor" with amount 3 is stored
		// as -3.0.
		_d.findViewById(_penalty ? R.id.radio_penalty : R.id.radio_reward).performClick();
		_d.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> true);
	}

	/** The entries a Messages selection dialog offers. */
	private static List<String> offered() {
		// Assumes the most recent dialog is the selection dialog and that every child of its list
		// is a TextView.
		ViewGroup list = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) res.add(((TextView) list.getChildAt(i)).getText().toString());
		java.util.Collections.sort(res);
		return res;
	}

	private static void choose(String _name) {
		ViewGroup list = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Clicks every entry with a matching name; if none matches, nothing is clicked and the
			// caller's later asserts fail.
			if (_name.equals(((TextView) list.getChildAt(i)).getText().toString())) list.getChildAt(i).performClick();
		}
	}

	/** Opens the templates from the drawer as the admin and returns the page. */
	private View openTemplates() {
		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		AppFlow.drawer(main, R.string.title_defrayal_templates);
		return AppFlow.page(main, DefrayalTemplateListFragment.class);
	}

	private void template(long _id, String _name, String _description, double _price) {
		// The key is the id as a string, so seeding the same id twice replaces the first template.
		stored(mFixture.mTeam).edit().putString("" + _id, new DefrayalTemplate(_id, _name, _description, _price).getParsableString()).commit();
	}

	@Test
	public void adminAddsEditsAndDeletesTemplatesKeptForTheTeam() throws Exception {
		mFixture = new TeamFixture("FC Vorlage");
		View page = openTemplates();
		ListView list = (ListView) page.findViewById(R.id.list);
		// A fresh fixture starts with no templates for the team.
		assertEquals(0, list.getCount());

		page.findViewById(R.id.button_add).performClick();
		fill(ShadowDialog.getLatestDialog(), "Zu spät", "5", "Training", true);
		page.findViewById(R.id.button_add).performClick();
		fill(ShadowDialog.getLatestDialog(), "Tor", "3", "", false);
		assertEquals(2, list.getCount());
		// The list shows the amount with two decimals.
		assertEquals("5.00", text(row(list, "Zu spät"), R.id.text_value));
		assertEquals("[Tor -3.0, Zu spät 5.0]", storedTemplates(mFixture.mTeam).toString());

		row(list, "Zu spät").findViewById(R.id.image_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("5.00", text(edit, R.id.edit_amount));
		assertEquals("Training", text(edit, R.id.edit_description));
		assertTrue(((RadioButton) edit.findViewById(R.id.radio_penalty)).isChecked());
		// Saving again under the same name replaces the amount in the existing row: 5 becomes
		// "7.00".
		fill(edit, "Zu spät", "7", "Training", true);
		assertEquals("7.00", text(row(list, "Zu spät"), R.id.text_value));

		row(list, "Tor").findViewById(R.id.image_delete).performClick();
		// Deletion waits for confirmation through the alert's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the row has gone before reading the preferences.
		StubServer.waitFor(() -> list.getCount() == 1);
		assertEquals("[Zu spät 7.0]", storedTemplates(mFixture.mTeam).toString());

		// After a new login the team's templates are read back from the preferences.
		ListView shown = (ListView) openTemplates().findViewById(R.id.list);
		assertEquals(1, shown.getCount());
		assertEquals("7.00", text(row(shown, "Zu spät"), R.id.text_value));
	}

	@Test
	public void templateWithoutNameIsRefused() throws Exception {
		mFixture = new TeamFixture("FC Vorlage");
		View page = openTemplates();
		page.findViewById(R.id.button_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// A name of only spaces must count as empty.
		fill(d, "  ", "5", "Training", true);

		assertTrue(d.isShowing());
		// A refused name leaves the dialog open and paints the name field opaque red (0xffff0000);
		// nothing reaches the list or the preferences.
		assertEquals(0xffff0000, ((ColorDrawable) d.findViewById(R.id.edit_name).getBackground()).getColor());
		assertEquals(0, ((ListView) page.findViewById(R.id.list)).getCount());
		assertEquals(0, stored(mFixture.mTeam).getAll().size());
	}

	@Test
	public void templateFillsTeamCashForm() throws Exception {
		mFixture = new TeamFixture("FC Vorlage");
		// Seeded straight into the preferences; a positive price is a penalty and a negative one a
		// reward.
		template(1, "Zu spät", "Training", 5.0);
		template(2, "Tor", "Heimspiel", -3.0);

		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		AppFlow.openCash(main).findViewById(R.id.button_new_teamdefrayal).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.button_select_template).performClick();
		// A new team defrayal form offers templates of both signs.
		assertEquals("[Tor, Zu spät]", offered().toString());
		choose("Tor");
		assertEquals("Tor", text(form, R.id.edit_title));
		// The reward's -3.0 is shown as "3.00", with its sign carried by the checked reward radio.
		assertEquals("3.00", text(form, R.id.edit_amount));
		assertEquals("Heimspiel", text(form, R.id.edit_description));
		assertTrue(((RadioButton) form.findViewById(R.id.radio_reward)).isChecked());
		form.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !form.isShowing());

		// Takes the first returned team defrayal, which is the only one this test creates.
		JSONObject entry = mFixture.admin("Teamdefrayals/getTeamdefrayals").getJSONArray("Teamdefrayal").getJSONObject(0).getJSONObject("Teamdefrayal");
		assertEquals("Tor", entry.getString("title"));
		// The chosen reward is saved to the server with a negative amount.
		assertEquals(-3.0, entry.getDouble("amount"), 0.001);
	}

	@Test
	public void editFormOffersTemplatesOfItsKind() throws Exception {
		mFixture = new TeamFixture("FC Vorlage");
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		// The positive amount makes a penalty and the negative one a reward, one of each kind.
		mFixture.defrayal("Strafe", 5.0, mia);
		mFixture.defrayal("Prämie", -2.0, mia);
		template(1, "Zu spät", "", 7.0);
		template(2, "Tor", "", -3.0);

		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		ListView all = AppFlow.defrayalTab(main, 0);

		// For each case, the first value is the existing defrayal and the second is the only
		// template its form may offer: the penalty only gets "Zu spät", the reward only gets
		// "Tor".
		String[][] cases = {{"Strafe", "Zu spät", "7.0"}, {"Prämie", "Tor", "-3.0"}};
		for (String[] c : cases) {
			AppFlow.defrayalRow(all, c[0]).findViewById(R.id.text_name).performClick();
			Dialog form = ShadowDialog.getLatestDialog();
			assertEquals(View.VISIBLE, form.findViewById(R.id.button_select_template).getVisibility());
			form.findViewById(R.id.button_select_template).performClick();
			assertEquals("[" + c[1] + "]", offered().toString());
			choose(c[1]);
			// Choosing a template replaces the defrayal's name in the edit form.
			assertEquals(c[1], text(form, R.id.edit_name));
			form.findViewById(R.id.button_ok).performClick();
			StubServer.waitFor(() -> !form.isShowing());
		}

		JSONArray stored = mFixture.admin("Defrayals/getDefrayals").getJSONArray("Defrayal");
		List<String> res = new ArrayList<String>();
		// Collects "name amount" pairs, which show that each defrayal took both name and amount
		// from its template, for example "Strafe 5.0" becomes "Zu spät 7.0".
		for (int i = 0; i < stored.length(); i++) res.add(stored.getJSONObject(i).getJSONObject("Defrayal").getString("name") + " " + stored.getJSONObject(i).getJSONObject("Defrayal").getDouble("amount"));
		java.util.Collections.sort(res);
		assertEquals("[Tor -3.0, Zu spät 7.0]", res.toString());
	}
}
