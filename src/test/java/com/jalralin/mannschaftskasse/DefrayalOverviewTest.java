package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.DefrayalListFragment;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.TeamdefrayalOverviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The defrayal overview from the drawer: its tabs and refresh, editing, deleting, paid marks. */
@RunWith(RobolectricTestRunner.class)
public class DefrayalOverviewTest {

	private int mAdmin, mTeam;
	private String mAdminEmail;

	private void team() throws Exception {
		mAdminEmail = AppFlow.email("Anna");
		mAdmin = AppFlow.register("Anna", mAdminEmail);
		mTeam = AppFlow.createTeam(mAdmin, "FC Übersicht");
	}

	private int member(String _email, String _name, ERanks _rank) throws Exception {
		int id = AppFlow.register(_name, _email);
		AppFlow.join(mTeam, mAdmin, id, _rank);
		return id;
	}

	private JSONObject admin(String _action, Object... _params) throws Exception {
		Object[] all = new Object[_params.length + 6];
		System.arraycopy(new Object[] {"userId", mAdmin, "password", AppFlow.sha1(AppFlow.PASSWORD), "teamId", mTeam}, 0, all, 0, 6);
		System.arraycopy(_params, 0, all, 6, _params.length);
		return new JSONObject(AppFlow.call(_action, all));
	}

	private int defrayal(String _name, double _amount, int... _users) throws Exception {
		Object[] params = new Object[8 + 2 * _users.length];
		System.arraycopy(new Object[] {"date_created", "2026-02-02 10:00:00", "date_due", "2026-02-09 10:00:00", "name", _name, "amount", _amount}, 0, params, 0, 8);
		for (int i = 0; i < _users.length; i++) {
			params[8 + 2 * i] = "user[]";
			params[9 + 2 * i] = _users[i] + "-";
		}
		return admin("Defrayals/addDefrayal", params).getInt("id");
	}

	/** The defrayal on the stand-in, or null. */
	private JSONObject stored(int _id) throws Exception {
		JSONArray all = admin("Defrayals/getDefrayals").getJSONArray("Defrayal");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getJSONObject("Defrayal").getInt("id") == _id) return all.getJSONObject(i);
		}
		return null;
	}

	/** Its members as "id:paid", by id. */
	private String members(int _id) throws Exception {
		java.util.TreeMap<Integer, String> res = new java.util.TreeMap<>();
		JSONArray m = stored(_id).getJSONArray("DefrayalMembership");
		for (int j = 0; j < m.length(); j++) res.put(m.getJSONObject(j).getInt("user_id"), m.getJSONObject(j).getInt("user_id") + ":" + !m.getJSONObject(j).isNull("date_completed"));
		return String.join(" ", res.values());
	}

	private static String text(View _root, int _id) {
		return ((TextView) _root.findViewById(_id)).getText().toString();
	}

	/** The list of the tab (0 all, 1 income, 2 expenses) of the defrayal overview, shown. */
	private static ListView tab(MainActivity _main, int _index) {
		View overview = AppFlow.page(_main, DefrayalListFragment.class);
		((ViewPager) overview.findViewById(R.id.pager)).setCurrentItem(_index);
		StubServer.waitFor(() -> true);
		for (Fragment f : _main.getSupportFragmentManager().findFragmentById(R.id.main).getChildFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f.getUserVisibleHint() && f.getArguments().getInt("defrayalType") == _index) return (ListView) f.getView().findViewById(R.id.list);
		}
		throw new AssertionError("no tab " + _index);
	}

	private static View row(ListView _list, String _name) {
		for (int i = 0; i < _list.getCount(); i++) {
			if (_name.equals(((Defrayal) _list.getItemAtPosition(i)).getName())) {
				_list.setSelection(i);
				StubServer.waitFor(() -> true);
				return _list.getChildAt(i - _list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + _name);
	}

	private static void pick(String... _names) {
		Dialog d = ShadowDialog.getLatestDialog();
		LinearLayout list = (LinearLayout) d.findViewById(R.id.list);
		for (String name : _names) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (name.equals(((CheckBox) list.getChildAt(i)).getText().toString())) ((CheckBox) list.getChildAt(i)).setChecked(true);
			}
		}
		d.findViewById(R.id.button_ok).performClick();
	}

	/** The member rows of DefrayalEditDialog by name. */
	private static View memberRow(Dialog _form, String _name) {
		ViewGroup users = (ViewGroup) _form.findViewById(R.id.list_users);
		for (int i = 0; i < users.getChildCount(); i++) {
			if (_name.equals(text(users.getChildAt(i), R.id.list_item_text))) return users.getChildAt(i);
		}
		throw new AssertionError("no member " + _name);
	}

	@Test
	public void tabsSplitIncomeAndExpensesAndRefreshReloads() throws Exception {
		team();
		int mia = member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		String tom = AppFlow.email("Tom");
		member(tom, "Tom", ERanks.TREASURER);
		defrayal("Zu spät", 5.0, mia);
		defrayal("Tor", -3.0, mia);

		MainActivity main = AppFlow.openTeam(tom);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		ViewPager pager = (ViewPager) AppFlow.page(main, DefrayalListFragment.class).findViewById(R.id.pager);
		assertEquals("Alle Einnahmen Ausgaben", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
		assertEquals(2, tab(main, 0).getCount());
		assertEquals("Zu spät", ((Defrayal) tab(main, 1).getItemAtPosition(0)).getName());
		assertEquals(1, tab(main, 1).getCount());
		assertEquals("-3.00", text(row(tab(main, 2), "Tor"), R.id.text_amount));
		assertEquals(1, tab(main, 2).getCount());

		defrayal("Getränke", 2.0, mia, mAdmin);
		AppFlow.page(main, DefrayalListFragment.class).findViewById(R.id.image_update).performClick();
		ListView all = tab(main, 0);
		StubServer.waitFor(() -> all.getCount() == 3);
		assertEquals("4.00", text(row(all, "Getränke"), R.id.text_amount));
		assertEquals(2, tab(main, 1).getCount());
	}

	@Test
	public void adminEditsDefrayalAndTheCashFollows() throws Exception {
		team();
		int mia = member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int leo = member(AppFlow.email("Leo"), "Leo", ERanks.MEMBER);
		int tom = member(AppFlow.email("Tom"), "Tom", ERanks.TREASURER);
		admin("Groups/addGroup", "name", "Sturm", "user[]", mAdmin, "user[]", leo);
		int late = defrayal("Zu spät", 5.0, mia, tom);

		MainActivity main = AppFlow.openTeam(mAdminEmail);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		row(tab(main, 0), "Zu spät").findViewById(R.id.text_name).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("5.00", text(form.getWindow().getDecorView(), R.id.edit_amount));
		((TextView) form.findViewById(R.id.edit_amount)).setText("6");
		((TextView) form.findViewById(R.id.edit_name)).setText("Zu spät!");
		form.findViewById(R.id.button_pick_date).performClick();
		StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2030, 5, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> !picker.isShowing());
		form.findViewById(R.id.button_add_user).performClick();
		pick("Leo");
		form.findViewById(R.id.button_add_group).performClick();
		pick("Sturm");
		memberRow(form, "Tom").findViewById(R.id.list_item_image).performClick();
		memberRow(form, "Mia").findViewById(R.id.button).performClick();
		form.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !form.isShowing());

		JSONObject d = stored(late).getJSONObject("Defrayal");
		assertEquals("Zu spät!", d.getString("name"));
		assertEquals(6.0, d.getDouble("amount"), 0.001);
		assertTrue(d.getString("date_due"), d.getString("date_due").startsWith("2030-06-01"));
		assertEquals(mAdmin + ":false " + mia + ":true " + leo + ":false", members(late));
		assertEquals("12.00", text(row(tab(main, 0), "Zu spät!"), R.id.text_amount));

		// Mia's payment is in the team cash; the open rest counts as still to receive.
		AppFlow.drawer(main, R.string.teamcash);
		View cash = AppFlow.page(main, TeamdefrayalOverviewFragment.class);
		StubServer.waitFor(() -> "6.00".equals(text(cash, R.id.current_cash)));
		assertEquals("12.00", text(cash, R.id.to_receive));
		assertEquals("18.00", text(cash, R.id.final_cash_sum));
	}

	@Test
	public void editFormNeedsAmountNameAndMembers() throws Exception {
		team();
		int mia = member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int late = defrayal("Zu spät", 5.0, mia);

		MainActivity main = AppFlow.openTeam(mAdminEmail);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		String refused = RuntimeEnvironment.getApplication().getString(R.string.please_fill_in_all_fields);
		for (int field : new int[] {R.id.edit_amount, R.id.edit_name, R.id.list_users}) {
			row(tab(main, 0), "Zu spät").findViewById(R.id.image_edit).performClick();
			Dialog form = ShadowDialog.getLatestDialog();
			if (field == R.id.list_users) memberRow(form, "Mia").findViewById(R.id.list_item_image).performClick();
			else ((TextView) form.findViewById(field)).setText(" ");
			form.findViewById(R.id.button_ok).performClick();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(refused, shadowOf(alert).getMessage().toString());
			assertTrue(form.isShowing());
			alert.dismiss();
			form.findViewById(R.id.button_cancel).performClick();
		}
		assertEquals("Zu spät", stored(late).getJSONObject("Defrayal").getString("name"));
		assertEquals(mia + ":false", members(late));
	}

	@Test
	public void adminDeletesDefrayal() throws Exception {
		team();
		int mia = member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int late = defrayal("Zu spät", 5.0, mia);
		int goal = defrayal("Tor", -3.0, mia);

		MainActivity main = AppFlow.openTeam(mAdminEmail);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		ListView all = tab(main, 0);
		row(all, "Tor").findViewById(R.id.image_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> all.getCount() == 1);

		assertEquals(null, stored(goal));
		assertEquals(mia + ":false", members(late));
		assertEquals(0, tab(main, 2).getCount());
	}

	@Test
	public void treasurerMarksPaidInDetailsAndTheCashFollows() throws Exception {
		team();
		int mia = member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int leo = member(AppFlow.email("Leo"), "Leo", ERanks.MEMBER);
		String tom = AppFlow.email("Tom");
		member(tom, "Tom", ERanks.TREASURER);
		admin("Teamdefrayals/addTeamdefrayal", "title", "Sponsor", "description", "", "amount", 50.0, "date", "2026-01-01 10:00:00");
		int late = defrayal("Zu spät", 5.0, mia, leo);

		MainActivity main = AppFlow.openTeam(tom);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		row(tab(main, 0), "Zu spät").findViewById(R.id.text_users).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		ListView users = (ListView) details.findViewById(R.id.list_users);
		StubServer.waitFor(() -> users.getChildCount() == 2);
		View miaRow = text(users.getChildAt(0), R.id.text_name).equals("Mia") ? users.getChildAt(0) : users.getChildAt(1);
		miaRow.findViewById(R.id.button_mark_paid).performClick();
		assertEquals(View.GONE, miaRow.findViewById(R.id.button_mark_paid).getVisibility());
		details.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> members(late).equals(mia + ":true " + leo + ":false"));
		StubServer.waitFor(() -> true);
		assertEquals("5.00", text(row(tab(main, 0), "Zu spät"), R.id.text_amount));

		AppFlow.drawer(main, R.string.teamcash);
		View cash = AppFlow.page(main, TeamdefrayalOverviewFragment.class);
		StubServer.waitFor(() -> "55.00".equals(text(cash, R.id.current_cash)));
		assertEquals("5.00", text(cash, R.id.to_receive));
		assertEquals("60.00", text(cash, R.id.final_cash_sum));
	}
}
