/*
 * Robolectric tests of the team cash reached from the drawer. Each test builds a fresh TeamFixture
 * in mFixture and checks both the screen and the data on the stub server. AppFlow.openCash gives
 * the overview page with current cash, amounts to pay and to receive, and a final sum. showList
 * moves the same pager to the entry list, and entry fills and sends the dialog for a new entry.
 * cash reads the stored entries back as the admin, and row finds a laid-out list row by its title.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.TeamdefrayalListFragment;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.TeamdefrayalMainFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Team cash from the drawer: the overview, the entry list, new and deleted entries. */
@RunWith(RobolectricTestRunner.class)
public class TeamcashTest {

	/**
	 * Each test sets this before calling cash, which reads through it.
	 */
	private TeamFixture mFixture;

	private JSONArray cash() throws Exception {
		// Asks for entries from offset 0, so the reply starts with the first page.
		return mFixture.admin("Teamdefrayals/getTeamdefrayals", "offset", 0).getJSONArray("Teamdefrayal");
	}

	private static View row(ListView _list, String _title) {
		// Only the list's child views are searched, which are the rows currently laid out, so a
		// row scrolled out of view is reported as missing.
		for (int i = 0; i < _list.getChildCount(); i++) {
			View row = _list.getChildAt(i);
			TextView title = (TextView) row.findViewById(R.id.text_title);
			if (title != null && _title.equals(title.getText().toString())) return row;
		}
		throw new AssertionError("no row " + _title);
	}

	private static ListView showList(MainActivity _main) {
		((ViewPager) AppFlow.page(_main, TeamdefrayalMainFragment.class).findViewById(R.id.pager)).setCurrentItem(1);
		StubServer.waitFor(() -> true);
		return (ListView) AppFlow.page(_main, TeamdefrayalListFragment.class).findViewById(R.id.list);
	}

	/** Fills and sends PowerDefrayalEditDialog, with "players" unticked unless _players. */
	private static Dialog entry(View _overview, String _title, String _amount, boolean _income, boolean _players) {
		_overview.findViewById(R.id.button_new_teamdefrayal).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.edit_title, _title);
		type(d, R.id.edit_amount, _amount);
		// _income selects radio_penalty and otherwise radio_reward, so an income is entered as a
		// penalty.
		d.findViewById(_income ? R.id.radio_penalty : R.id.radio_reward).performClick();
		// Clicking toggles the box, so it is ticked only when _players is true.
		if (_players) d.findViewById(R.id.check_players).performClick();
		d.findViewById(R.id.button_ok).performClick();
		return d;
	}

	@Test
	public void memberSeesOverviewListLoadingMoreAndRefresh() throws Exception {
		mFixture = new TeamFixture("FC Kasse");
		String mia = AppFlow.email("Mia");
		int miaId = mFixture.member(mia, "Mia", ERanks.MEMBER);
		// 21 entries of 10.0 and one of -30.0 give 210 - 30 = 180.00 as current cash.
		for (int i = 1; i <= 21; i++) mFixture.teamdefrayal("Beitrag " + i, 10.0, String.format("2026-01-%02d 10:00:00", i));
		mFixture.teamdefrayal("Trikots", -30.0, "2026-02-01 10:00:00");
		// Mia owes 5.0 (to receive 5.00) and the admin is owed 3.0 (to pay -3.00), so the final
		// sum is 180 + 5 - 3 = 182.
		int late = mFixture.defrayal("Zu spät", 5.0, miaId);
		mFixture.defrayal("Tor", -3.0, mFixture.mAdmin);

		MainActivity main = AppFlow.openTeam(mia);
		View overview = AppFlow.openCash(main);
		assertEquals("180.00", text(overview, R.id.current_cash));
		assertEquals("-3.00", text(overview, R.id.to_pay));
		assertEquals("5.00", text(overview, R.id.to_receive));
		assertEquals("182.00", text(overview, R.id.final_cash_sum));
		// Mia is a plain member, so the button for new entries is hidden.
		assertEquals(View.GONE, overview.findViewById(R.id.button_new_teamdefrayal).getVisibility());

		// The first 20 entries and the loading row; scrolling to the end loads the other two.
		ListView list = showList(main);
		assertEquals(21, list.getCount());
		assertEquals("180.00", text(AppFlow.page(main, TeamdefrayalListFragment.class), R.id.defrayal_sum));
		// Selecting position 20, the loading row, loads the next page; afterwards the 22 entries
		// fill the list.
		list.setSelection(20);
		StubServer.waitFor(() -> list.getCount() == 22);
		// One more idle lets the list finish updating before row 0 is read.
		StubServer.waitFor(() -> true);
		// Trikots has the latest date of the 22 entries and is shown first.
		assertEquals("Trikots", ((com.jalralin.mannschaftskasse.data.Teamdefrayal) list.getItemAtPosition(0)).getTitle());

		// Changes made elsewhere show after the refresh in the title panel.
		mFixture.teamdefrayal("Spende", 8.0, "2026-03-01 10:00:00");
		mFixture.admin("Defrayals/markUserPaid", "defrayalId", late, "targetUserId", miaId);
		AppFlow.page(main, TeamdefrayalMainFragment.class).findViewById(R.id.image_update).performClick();
		// Current cash becomes 180 + 8 = 193 and, with Mia's debt paid, nothing is left to
		// receive; the final sum becomes 193 - 3 = 190.
		StubServer.waitFor(() -> "193.00".equals(text(overview, R.id.current_cash)) && "0.00".equals(text(overview, R.id.to_receive)));
		assertEquals("190.00", text(overview, R.id.final_cash_sum));
		assertEquals("193.00", text(AppFlow.page(main, TeamdefrayalListFragment.class), R.id.defrayal_sum));
		// The list starts again from the newest entry and, still scrolled to its end, loads the rest.
		StubServer.waitFor(() -> list.getCount() == 24);
	}

	@Test
	public void treasurerAddsIncomeAndExpense() throws Exception {
		mFixture = new TeamFixture("FC Kasse");
		String tom = AppFlow.email("Tom");
		mFixture.member(tom, "Tom", ERanks.TREASURER);
		MainActivity main = AppFlow.openTeam(tom);
		View overview = AppFlow.openCash(main);

		Dialog income = entry(overview, "Sponsor", "50", true, false);
		// Waiting until each dialog has closed shows that the entry was accepted before the next
		// one is made.
		StubServer.waitFor(() -> !income.isShowing());
		// The amount is typed with a comma as decimal separator and is later shown as -20.50.
		Dialog expense = entry(overview, "Bälle", "20,50", false, false);
		StubServer.waitFor(() -> !expense.isShowing());

		// 50 - 20.50 = 29.50, and with no defrayals the final sum equals the current cash.
		assertEquals("29.50", text(overview, R.id.current_cash));
		assertEquals("29.50", text(overview, R.id.final_cash_sum));
		ListView list = showList(main);
		assertEquals("29.50", text(AppFlow.page(main, TeamdefrayalListFragment.class), R.id.defrayal_sum));
		assertEquals("-20.50", text(row(list, "Bälle"), R.id.text_amount));
		JSONArray cash = cash();
		assertEquals(2, cash.length());
		// The two stored amounts must add up to 29.5, that is 50 + (-20.5), so the server keeps
		// the sign of the expense.
		assertEquals(29.5, cash.getJSONObject(0).getJSONObject("Teamdefrayal").getDouble("amount") + cash.getJSONObject(1).getJSONObject("Teamdefrayal").getDouble("amount"), 0.001);
	}

	@Test
	public void formNeedsTitleAmountAndPickedMembers() throws Exception {
		mFixture = new TeamFixture("FC Kasse");
		View overview = AppFlow.openCash(AppFlow.openTeam(mFixture.mAdminEmail));

		// Each form is title, amount and a players mark: empty title, empty amount, a word as
		// amount, zero, and an entry with players ticked but no member picked.
		for (String[] form : new String[][] {{"", "10", ""}, {"Sponsor", "", ""}, {"Sponsor", "zehn", ""}, {"Sponsor", "0", ""}, {"Zu spät", "5", "players"}}) {
			Dialog d = entry(overview, form[0], form[1], true, !form[2].isEmpty());
			StubServer.waitFor(() -> true);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_fill_in_all_fields), shadowOf(alert).getMessage().toString());
			// Every invalid form raises the please-fill-in alert and leaves the entry dialog open.
			assertTrue(d.isShowing());
			// Both dialogs are closed so that the next round finds its own latest ones.
			alert.dismiss();
			d.dismiss();
		}
		// None of the forms reached the server, neither as a cash entry nor as a defrayal.
		assertEquals(0, cash().length());
		assertEquals(0, mFixture.admin("Defrayals/getDefrayals").getJSONArray("Defrayal").length());
		assertEquals("0.00", text(overview, R.id.current_cash));
	}

	@Test
	public void adminDeletesEntryTreasurerCannot() throws Exception {
		mFixture = new TeamFixture("FC Kasse");
		String tom = AppFlow.email("Tom");
		mFixture.member(tom, "Tom", ERanks.TREASURER);
		mFixture.teamdefrayal("Sponsor", 50.0, "2026-01-01 10:00:00");
		mFixture.teamdefrayal("Bälle", -20.0, "2026-01-02 10:00:00");

		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		View overview = AppFlow.openCash(main);
		ListView list = showList(main);
		// The admin deletes Bälle through the delete icon in its row and confirms the question.
		row(list, "Bälle").findViewById(R.id.image_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list keeps only Sponsor, so the overview falls back to 50.00.
		StubServer.waitFor(() -> list.getCount() == 1);

		assertEquals("50.00", text(overview, R.id.current_cash));
		assertEquals("50.00", text(AppFlow.page(main, TeamdefrayalListFragment.class), R.id.defrayal_sum));
		JSONArray cash = cash();
		assertEquals(1, cash.length());
		assertEquals("Sponsor", cash.getJSONObject(0).getJSONObject("Teamdefrayal").getString("title"));

		MainActivity treasurer = AppFlow.openTeam(tom);
		AppFlow.openCash(treasurer);
		// The treasurer sees the same list, but without a delete icon.
		assertEquals(View.GONE, row(showList(treasurer), "Sponsor").findViewById(R.id.image_delete).getVisibility());
	}
}
