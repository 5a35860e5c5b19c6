package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.UserDefrayalListFragment;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.SpecificUsersDefrayalsFragment;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.TeamdefrayalMainFragment;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.TeamdefrayalOverviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Penalties and rewards for members: recorded from the team cash, a member's open ones, one's own. */
@RunWith(RobolectricTestRunner.class)
public class DefrayalTest {

	private int mAdmin, mTeam;
	private String mAdminEmail;

	private void team() throws Exception {
		mAdminEmail = AppFlow.email("Anna");
		mAdmin = AppFlow.register("Anna", mAdminEmail);
		mTeam = AppFlow.createTeam(mAdmin, "FC Strafe");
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

	/** Adds an unpaid defrayal for the members on the stand-in; returns its id. */
	private int defrayal(String _name, double _amount, int... _users) throws Exception {
		Object[] params = new Object[8 + 2 * _users.length];
		System.arraycopy(new Object[] {"date_created", "2026-02-02 10:00:00", "date_due", "2026-02-09 10:00:00", "name", _name, "amount", _amount}, 0, params, 0, 8);
		for (int i = 0; i < _users.length; i++) {
			params[8 + 2 * i] = "user[]";
			params[9 + 2 * i] = _users[i] + "-";
		}
		return admin("Defrayals/addDefrayal", params).getInt("id");
	}

	/** The defrayal's members on the stand-in, as "id:paid" with paid true or false, by id. */
	private String members(int _defrayal) throws Exception {
		JSONArray all = admin("Defrayals/getDefrayals").getJSONArray("Defrayal");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getJSONObject("Defrayal").getInt("id") != _defrayal) continue;
			java.util.TreeMap<Integer, String> res = new java.util.TreeMap<>();
			JSONArray m = all.getJSONObject(i).getJSONArray("DefrayalMembership");
			for (int j = 0; j < m.length(); j++) res.put(m.getJSONObject(j).getInt("user_id"), m.getJSONObject(j).getInt("user_id") + ":" + !m.getJSONObject(j).isNull("date_completed"));
			return String.join(" ", res.values());
		}
		return null;
	}

	private double cashSum() throws Exception {
		return admin("Teamdefrayals/getTeamdefrayals").getDouble("TeamdefrayalSum");
	}

	private static String text(View _root, int _id) {
		return ((TextView) _root.findViewById(_id)).getText().toString();
	}

	/** Ticks the named entries of a Messages multi-selection dialog and confirms. */
	private static void pick(String... _names) {
		Dialog d = ShadowDialog.getLatestDialog();
		LinearLayout list = (LinearLayout) d.findViewById(R.id.list);
		for (String name : _names) {
			boolean found = false;
			for (int i = 0; i < list.getChildCount(); i++) {
				CheckBox cb = (CheckBox) list.getChildAt(i);
				if (name.equals(cb.getText().toString())) {
					cb.setChecked(true);
					found = true;
				}
			}
			assertTrue("no entry " + name, found);
		}
		d.findViewById(R.id.button_ok).performClick();
	}

	/** Shows the member in the spinner of the member defrayals page and returns the page. */
	private static View showMember(MainActivity _main, String _name) {
		View page = AppFlow.page(_main, SpecificUsersDefrayalsFragment.class);
		Spinner spinner = (Spinner) page.findViewById(R.id.spinner_user);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (_name.equals(((User) spinner.getItemAtPosition(i)).getName())) spinner.setSelection(i);
		}
		StubServer.waitFor(() -> true);
		assertEquals(_name, ((User) spinner.getSelectedItem()).getName());
		return page;
	}

	/** The row of the named defrayal, scrolled into view. */
	private static View row(ListView _list, String _name) {
		for (int i = 0; i < _list.getCount(); i++) {
			if (_name.equals(((com.jalralin.mannschaftskasse.data.Defrayal) _list.getItemAtPosition(i)).getName())) {
				_list.setSelection(i);
				StubServer.waitFor(() -> true);
				return _list.getChildAt(i - _list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + _name);
	}

	@Test
	public void adminRecordsPenaltyForMembersPickedSinglyAndByGroup() throws Exception {
		team();
		int mia = member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int leo = member(AppFlow.email("Leo"), "Leo", ERanks.MEMBER);
		int tom = member(AppFlow.email("Tom"), "Tom", ERanks.TREASURER);
		admin("Groups/addGroup", "name", "Sturm", "user[]", mia, "user[]", leo);
		admin("Teamdefrayals/addTeamdefrayal", "title", "Sponsor", "description", "", "amount", 50.0, "date", "2026-01-01 10:00:00");

		MainActivity main = AppFlow.openTeam(mAdminEmail);
		AppFlow.drawer(main, R.string.teamcash);
		View overview = AppFlow.page(main, TeamdefrayalOverviewFragment.class);
		overview.findViewById(R.id.button_new_teamdefrayal).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((TextView) form.findViewById(R.id.edit_title)).setText("Zu spät");
		((TextView) form.findViewById(R.id.edit_amount)).setText("5");
		form.findViewById(R.id.radio_penalty).performClick();
		form.findViewById(R.id.check_players).performClick();
		form.findViewById(R.id.button_add_user).performClick();
		pick("Tom");
		form.findViewById(R.id.button_add_group).performClick();
		pick("Sturm");
		assertEquals("3 Mitglieder ausgewählt", text(form.getWindow().getDecorView(), R.id.button_add_user));
		form.findViewById(R.id.button_pick_date).performClick();
		StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2030, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> !picker.isShowing());
		assertEquals("17.05.2030", text(form.getWindow().getDecorView(), R.id.text_date));
		form.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !form.isShowing());

		JSONObject made = admin("Defrayals/getDefrayals").getJSONArray("Defrayal").getJSONObject(0);
		assertEquals(5.0, made.getJSONObject("Defrayal").getDouble("amount"), 0.001);
		assertTrue(made.getJSONObject("Defrayal").getString("date_due").startsWith("2030-05-17"));
		assertEquals(mia + ":false " + leo + ":false " + tom + ":false", members(made.getJSONObject("Defrayal").getInt("id")));
		// Without a reload: the overview counts it, and each picked member's open defrayals show it.
		assertEquals("15.00", text(overview, R.id.to_receive));
		assertEquals("65.00", text(overview, R.id.final_cash_sum));
		AppFlow.drawer(main, R.string.title_member_defrayals);
		for (String name : new String[] {"Mia", "Leo", "Tom"}) {
			View page = showMember(main, name);
			assertEquals(1, ((ListView) page.findViewById(R.id.list)).getCount());
			assertEquals(name + " muss noch 5.00 € bezahlen.", text(page, R.id.defrayal_sum));
		}
		assertEquals(0, ((ListView) showMember(main, "Anna").findViewById(R.id.list)).getCount());
	}

	@Test
	public void treasurerMarksMemberPaidIntoTheCash() throws Exception {
		team();
		String tomEmail = AppFlow.email("Tom");
		member(tomEmail, "Tom", ERanks.TREASURER);
		int mia = member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int late = defrayal("Zu spät", 5.0, mia);
		defrayal("Getränke", 2.5, mia);
		defrayal("Tor", -3.0, mia);

		MainActivity main = AppFlow.openTeam(tomEmail);
		AppFlow.drawer(main, R.string.title_member_defrayals);
		assertEquals(2, ((ViewPager) AppFlow.page(main, TeamdefrayalMainFragment.class).findViewById(R.id.pager)).getCurrentItem());
		View page = showMember(main, "Mia");
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		assertEquals("Mia muss noch 4.50 € bezahlen.", text(page, R.id.defrayal_sum));
		View row = row(list, "Zu spät");
		assertEquals(View.GONE, row.findViewById(R.id.button_delete).getVisibility());
		assertEquals("Erhalten", text(row, R.id.button_mark_paid));
		row.findViewById(R.id.button_mark_paid).performClick();
		StubServer.waitFor(() -> list.getCount() == 2);

		assertEquals("Durchgeführte Zahlung 'Zu spät' eingetragen", ShadowToast.getTextOfLatestToast());
		assertEquals("Mia bekommt noch 0.50 €.", text(page, R.id.defrayal_sum));
		assertEquals(mia + ":true", members(late));
		assertEquals(5.0, cashSum(), 0.001);
		// The booked payment came back with the reply and is in the team cash already.
		assertEquals(5.0, DefaultApplication.GetTeamdefrayalManager().getSum(), 0.001);
		AppFlow.drawer(main, R.string.teamcash);
		View overview = AppFlow.page(main, TeamdefrayalOverviewFragment.class);
		assertEquals("5.00", text(overview, R.id.current_cash));
		assertEquals("-3.00", text(overview, R.id.to_pay));
		assertEquals("2.50", text(overview, R.id.to_receive));
		assertEquals("4.50", text(overview, R.id.final_cash_sum));
	}

	@Test
	public void adminTakesMemberOutOfDefrayal() throws Exception {
		team();
		int mia = member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int leo = member(AppFlow.email("Leo"), "Leo", ERanks.MEMBER);
		int late = defrayal("Zu spät", 5.0, mia, leo);

		MainActivity main = AppFlow.openTeam(mAdminEmail);
		AppFlow.drawer(main, R.string.title_member_defrayals);
		View page = showMember(main, "Leo");
		ListView list = (ListView) page.findViewById(R.id.list);
		row(list, "Zu spät").findViewById(R.id.button_delete).performClick();
		StubServer.waitFor(() -> list.getCount() == 0);

		assertEquals("Mitglied von 'Zu spät' ausgeschlossen", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.pay_or_receive).getVisibility());
		assertEquals(mia + ":false", members(late));
		assertEquals(1, ((ListView) showMember(main, "Mia").findViewById(R.id.list)).getCount());
		assertEquals(0.0, cashSum(), 0.001);
	}

	@Test
	public void memberSeesOwnOpenDefrayalsAndRefreshes() throws Exception {
		team();
		String miaEmail = AppFlow.email("Mia");
		int mia = member(miaEmail, "Mia", ERanks.MEMBER);
		int late = defrayal("Zu spät", 5.0, mia);
		defrayal("Tor", -1.5, mia);
		defrayal("Getränke", 2.0, mAdmin);

		MainActivity main = AppFlow.openTeam(miaEmail);
		AppFlow.drawer(main, R.string.title_mymoneys);
		View page = AppFlow.page(main, UserDefrayalListFragment.class);
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("Sie müssen noch 3.50 € bezahlen.", text(page, R.id.defrayal_sum));
		assertEquals("-5.00", text(row(list, "Zu spät"), R.id.text_amount));

		admin("Defrayals/markUserPaid", "defrayalId", late, "targetUserId", mia);
		defrayal("Sieg", -4.0, mia);
		page.findViewById(R.id.image_update).performClick();
		StubServer.waitFor(() -> list.getCount() == 2 && "Sie bekommen noch 5.50 €.".equals(text(page, R.id.defrayal_sum)));
		assertEquals("4.00", text(row(list, "Sieg"), R.id.text_amount));
	}
}
