/*
 * Tests the defrayal overview reached from the drawer: its three tabs for all, income and
 * expenses, the refresh button, the edit dialog, deleting, and marking members paid in the details
 * dialog. Each test builds a fresh team through TeamFixture, adds members and defrayals on the
 * server side, opens the team as some user and acts on the lists from defrayalTab. Results are
 * checked on screen and in stored rows, where mFixture.members lists id:paid pairs separated by
 * spaces.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.defrayalRow;
import static com.jalralin.mannschaftskasse.AppFlow.defrayalTab;
import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.DefrayalListFragment;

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

	/**
	 * Set anew at the start of every test; JUnit 4 makes a fresh instance per test as well.
	 */
	private TeamFixture mFixture;

	/** The member rows of DefrayalEditDialog by name. */
	private static View memberRow(Dialog _form, String _name) {
		// Matches the row's visible text exactly, so a name must be spelled as the dialog shows
		// it.
		ViewGroup users = (ViewGroup) _form.findViewById(R.id.list_users);
		for (int i = 0; i < users.getChildCount(); i++) {
			if (_name.equals(text(users.getChildAt(i), R.id.list_item_text))) return users.getChildAt(i);
		}
		// Fails the test when the name is absent instead of returning null.
		throw new AssertionError("no member " + _name);
	}

	@Test
	public void tabsSplitIncomeAndExpensesAndRefreshReloads() throws Exception {
		mFixture = new TeamFixture("FC Übersicht");
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		String tom = AppFlow.email("Tom");
		mFixture.member(tom, "Tom", ERanks.TREASURER);
		// The positive amount shows under income, and the negative one under expenses.
		mFixture.defrayal("Zu spät", 5.0, mia);
		mFixture.defrayal("Tor", -3.0, mia);

		MainActivity main = AppFlow.openTeam(tom);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		ViewPager pager = (ViewPager) AppFlow.page(main, DefrayalListFragment.class).findViewById(R.id.pager);
		// Page titles in order: all, income, expenses.
		assertEquals("Alle Einnahmen Ausgaben", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
		assertEquals(2, defrayalTab(main, 0).getCount());
		assertEquals("Zu spät", ((Defrayal) defrayalTab(main, 1).getItemAtPosition(0)).getName());
		assertEquals(1, defrayalTab(main, 1).getCount());
		// Amounts keep their sign and show two decimals.
		assertEquals("-3.00", text(defrayalRow(defrayalTab(main, 2), "Tor"), R.id.text_amount));
		assertEquals(1, defrayalTab(main, 2).getCount());

		// Added on the server after the screen loaded, so it appears only after the refresh; with
		// two open members, its row shows 2.0 × 2 = 4.00.
		mFixture.defrayal("Getränke", 2.0, mia, mFixture.mAdmin);
		AppFlow.page(main, DefrayalListFragment.class).findViewById(R.id.image_update).performClick();
		ListView all = defrayalTab(main, 0);
		StubServer.waitFor(() -> all.getCount() == 3);
		assertEquals("4.00", text(defrayalRow(all, "Getränke"), R.id.text_amount));
		// The new positive defrayal joins the income tab, which now has two rows.
		assertEquals(2, defrayalTab(main, 1).getCount());
	}

	@Test
	public void adminEditsDefrayalAndTheCashFollows() throws Exception {
		mFixture = new TeamFixture("FC Übersicht");
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int leo = mFixture.member(AppFlow.email("Leo"), "Leo", ERanks.MEMBER);
		int tom = mFixture.member(AppFlow.email("Tom"), "Tom", ERanks.TREASURER);
		// The group holds the admin and Leo, who is also picked singly below; the stored members
		// still list Leo once.
		mFixture.admin("Groups/addGroup", "name", "Sturm", "user[]", mFixture.mAdmin, "user[]", leo);
		int late = mFixture.defrayal("Zu spät", 5.0, mia, tom);

		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		defrayalRow(defrayalTab(main, 0), "Zu spät").findViewById(R.id.text_name).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("5.00", text(form, R.id.edit_amount));
		type(form, R.id.edit_amount, "6");
		type(form, R.id.edit_name, "Zu spät!");
		// The month is zero-based, so 5 stores as June, as date_due 2030-06-01 shows.
		AppFlow.pickDate(form, 2030, 5, 1);
		form.findViewById(R.id.button_add_user).performClick();
		AppFlow.pick("Leo");
		form.findViewById(R.id.button_add_group).performClick();
		AppFlow.pick("Sturm");
		// The image on Tom's row removes him; the button on Mia's row marks her paid.
		memberRow(form, "Tom").findViewById(R.id.list_item_image).performClick();
		memberRow(form, "Mia").findViewById(R.id.button).performClick();
		form.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !form.isShowing());

		JSONObject d = mFixture.stored(late).getJSONObject("Defrayal");
		assertEquals("Zu spät!", d.getString("name"));
		assertEquals(6.0, d.getDouble("amount"), 0.001);
		assertTrue(d.getString("date_due"), d.getString("date_due").startsWith("2030-06-01"));
		// Stored members are the admin, Mia marked paid, and Leo once; Tom is gone.
		assertEquals(mFixture.mAdmin + ":false " + mia + ":true " + leo + ":false", mFixture.members(late));
		// The row amount counts only unpaid members: 6.00 × 2 = 12.00.
		assertEquals("12.00", text(defrayalRow(defrayalTab(main, 0), "Zu spät!"), R.id.text_amount));

		// Mia's payment is in the team cash; the open rest counts as still to receive.
		View cash = AppFlow.openCash(main);
		// Current 6.00 plus 12.00 still to receive gives a final sum of 18.00.
		StubServer.waitFor(() -> "6.00".equals(text(cash, R.id.current_cash)));
		assertEquals("12.00", text(cash, R.id.to_receive));
		assertEquals("18.00", text(cash, R.id.final_cash_sum));
	}

	@Test
	public void editFormNeedsAmountNameAndMembers() throws Exception {
		mFixture = new TeamFixture("FC Übersicht");
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int late = mFixture.defrayal("Zu spät", 5.0, mia);

		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		// All three cases expect the same please-fill-in message.
		String refused = RuntimeEnvironment.getApplication().getString(R.string.please_fill_in_all_fields);
		// Each pass reopens the dialog from the edit icon and breaks one field: a blank amount, a
		// blank name, or removal of the only member.
		for (int field : new int[] {R.id.edit_amount, R.id.edit_name, R.id.list_users}) {
			defrayalRow(defrayalTab(main, 0), "Zu spät").findViewById(R.id.image_edit).performClick();
			Dialog form = ShadowDialog.getLatestDialog();
			if (field == R.id.list_users) memberRow(form, "Mia").findViewById(R.id.list_item_image).performClick();
			else type(form, field, " ");
			assertEquals(refused, AppFlow.refused(form));
			// After the refusal, the dialog stays open and is closed with cancel, so the stored
			// checks below see nothing saved.
			assertTrue(form.isShowing());
			form.findViewById(R.id.button_cancel).performClick();
		}
		assertEquals("Zu spät", mFixture.stored(late).getJSONObject("Defrayal").getString("name"));
		assertEquals(mia + ":false", mFixture.members(late));
	}

	@Test
	public void adminDeletesDefrayal() throws Exception {
		mFixture = new TeamFixture("FC Übersicht");
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int late = mFixture.defrayal("Zu spät", 5.0, mia);
		int goal = mFixture.defrayal("Tor", -3.0, mia);

		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		ListView all = defrayalTab(main, 0);
		defrayalRow(all, "Tor").findViewById(R.id.image_delete).performClick();
		// Confirms the delete question the icon opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> all.getCount() == 1);

		// The deleted defrayal is gone from the server, while the other keeps its member.
		assertEquals(null, mFixture.stored(goal));
		assertEquals(mia + ":false", mFixture.members(late));
		// With the only negative defrayal gone, the expenses tab is empty.
		assertEquals(0, defrayalTab(main, 2).getCount());
	}

	@Test
	public void treasurerMarksPaidInDetailsAndTheCashFollows() throws Exception {
		mFixture = new TeamFixture("FC Übersicht");
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int leo = mFixture.member(AppFlow.email("Leo"), "Leo", ERanks.MEMBER);
		String tom = AppFlow.email("Tom");
		mFixture.member(tom, "Tom", ERanks.TREASURER);
		mFixture.teamdefrayal("Sponsor", 50.0, "2026-01-01 10:00:00");
		int late = mFixture.defrayal("Zu spät", 5.0, mia, leo);

		MainActivity main = AppFlow.openTeam(tom);
		AppFlow.drawer(main, R.string.title_defrayal_overview);
		// Tapping the members text opens the details dialog rather than the edit form.
		defrayalRow(defrayalTab(main, 0), "Zu spät").findViewById(R.id.text_users).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		ListView users = (ListView) details.findViewById(R.id.list_users);
		// The two member rows arrive asynchronously, and their order is not relied on, so Mia's
		// row is picked by its name.
		StubServer.waitFor(() -> users.getChildCount() == 2);
		View miaRow = text(users.getChildAt(0), R.id.text_name).equals("Mia") ? users.getChildAt(0) : users.getChildAt(1);
		miaRow.findViewById(R.id.button_mark_paid).performClick();
		// The mark button hides at once; the mark is stored only when OK is pressed.
		assertEquals(View.GONE, miaRow.findViewById(R.id.button_mark_paid).getVisibility());
		details.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> mFixture.members(late).equals(mia + ":true " + leo + ":false"));
		StubServer.waitFor(() -> true);
		// The row now shows only Leo's open 5.00.
		assertEquals("5.00", text(defrayalRow(defrayalTab(main, 0), "Zu spät"), R.id.text_amount));

		View cash = AppFlow.openCash(main);
		// Sponsor 50 plus Mia's 5 gives 55 in the cash, 5 is still open, and the final sum is 60.
		StubServer.waitFor(() -> "55.00".equals(text(cash, R.id.current_cash)));
		assertEquals("5.00", text(cash, R.id.to_receive));
		assertEquals("60.00", text(cash, R.id.final_cash_sum));
	}
}
