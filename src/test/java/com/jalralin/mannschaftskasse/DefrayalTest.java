/*
 * Tests penalties and rewards for members: recording one from the team cash dialog, marking a
 * member paid or taking one out on the member defrayals page, and a member's own list. Each test
 * builds a fresh team with TeamFixture, acts through the opened team's screens, and checks server
 * rows through mFixture.admin and mFixture.members as well as screen texts. showMember and label
 * read the member page and the cash overview by their layout, so layout changes there break these
 * helpers.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.defrayalRow;
import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.UserDefrayalListFragment;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.SpecificUsersDefrayalsFragment;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.TeamdefrayalMainFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Penalties and rewards for members: recorded from the team cash, a member's open ones, one's own. */
@RunWith(RobolectricTestRunner.class)
public class DefrayalTest {

	private TeamFixture mFixture;

	private double cashSum() throws Exception {
		// The server's running sum of the team cash, fetched with the admin's
		// Teamdefrayals/getTeamdefrayals call.
		return mFixture.admin("Teamdefrayals/getTeamdefrayals").getDouble("TeamdefrayalSum");
	}

	/** Shows the member in the spinner of the member defrayals page and returns the page. */
	private static View showMember(MainActivity _main, String _name) {
		View page = AppFlow.page(_main, SpecificUsersDefrayalsFragment.class);
		Spinner spinner = (Spinner) page.findViewById(R.id.spinner_user);
		for (int i = 0; i < spinner.getCount(); i++) {
			// If names repeat, the last match is the one left selected.
			if (_name.equals(((User) spinner.getItemAtPosition(i)).getName())) spinner.setSelection(i);
		}
		StubServer.waitFor(() -> true);
		// Fails when the name is not in the spinner at all.
		assertEquals(_name, ((User) spinner.getSelectedItem()).getName());
		return page;
	}

	/** The label in front of the figure with this id on the team cash overview. */
	private static String label(View _overview, int _id) {
		// Relies on the caption being the first child of the figure's parent layout.
		return ((TextView) ((ViewGroup) _overview.findViewById(_id).getParent()).getChildAt(0)).getText().toString();
	}

	@Test
	public void adminRecordsPenaltyForMembersPickedSinglyAndByGroup() throws Exception {
		mFixture = new TeamFixture("FC Strafe");
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int leo = mFixture.member(AppFlow.email("Leo"), "Leo", ERanks.MEMBER);
		int tom = mFixture.member(AppFlow.email("Tom"), "Tom", ERanks.TREASURER);
		// Group Sturm holds Mia and Leo.
		mFixture.admin("Groups/addGroup", "name", "Sturm", "user[]", mia, "user[]", leo);
		// A 50.00 booking is the starting balance of the cash.
		mFixture.teamdefrayal("Sponsor", 50.0, "2026-01-01 10:00:00");

		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		View overview = AppFlow.openCash(main);
		overview.findViewById(R.id.button_new_teamdefrayal).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		type(form, R.id.edit_title, "Zu spät");
		type(form, R.id.edit_amount, "5");
		form.findViewById(R.id.radio_penalty).performClick();
		form.findViewById(R.id.check_players).performClick();
		form.findViewById(R.id.button_add_user).performClick();
		AppFlow.pick("Tom");
		form.findViewById(R.id.button_add_group).performClick();
		AppFlow.pick("Sturm");
		// Tom picked singly plus the two members of Sturm makes three.
		assertEquals("3 Mitglieder ausgewählt", text(form, R.id.button_add_user));
		AppFlow.pickDate(form, 2030, 4, 17);
		// The month argument is zero-based, so 4 shows as 05.
		assertEquals("17.05.2030", text(form, R.id.text_date));
		form.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !form.isShowing());

		// Index 0 is the only defrayal in this team.
		JSONObject made = mFixture.admin("Defrayals/getDefrayals").getJSONArray("Defrayal").getJSONObject(0);
		assertEquals(5.0, made.getJSONObject("Defrayal").getDouble("amount"), 0.001);
		assertTrue(made.getJSONObject("Defrayal").getString("date_due").startsWith("2030-05-17"));
		assertEquals(mia + ":false " + leo + ":false " + tom + ":false", mFixture.members(made.getJSONObject("Defrayal").getInt("id")));
		// Without a reload: the overview counts it, and each picked member's open defrayals show it.
		assertEquals("15.00", text(overview, R.id.to_receive));
		// 5.00 × 3 open members gives 15.00 to receive, and 50 + 15 = 65.00 final.
		assertEquals("65.00", text(overview, R.id.final_cash_sum));
		AppFlow.drawer(main, R.string.title_member_defrayals);
		for (String name : new String[] {"Mia", "Leo", "Tom"}) {
			View page = showMember(main, name);
			assertEquals(1, ((ListView) page.findViewById(R.id.list)).getCount());
			assertEquals(name + " muss noch 5.00 € bezahlen.", text(page, R.id.defrayal_sum));
		}
		// A member who was not picked has an empty list.
		assertEquals(0, ((ListView) showMember(main, "Anna").findViewById(R.id.list)).getCount());
	}

	@Test
	public void treasurerMarksMemberPaidIntoTheCash() throws Exception {
		mFixture = new TeamFixture("FC Strafe");
		String tomEmail = AppFlow.email("Tom");
		mFixture.member(tomEmail, "Tom", ERanks.TREASURER);
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int late = mFixture.defrayal("Zu spät", 5.0, mia);
		mFixture.defrayal("Getränke", 2.5, mia);
		mFixture.defrayal("Tor", -3.0, mia);

		MainActivity main = AppFlow.openTeam(tomEmail);
		AppFlow.drawer(main, R.string.title_member_defrayals);
		// The member defrayals page opens on its third tab, index 2.
		assertEquals(2, ((ViewPager) AppFlow.page(main, TeamdefrayalMainFragment.class).findViewById(R.id.pager)).getCurrentItem());
		View page = showMember(main, "Mia");
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		// Open amounts 5 + 2.5 − 3 = 4.50 owed.
		assertEquals("Mia muss noch 4.50 € bezahlen.", text(page, R.id.defrayal_sum));
		View row = defrayalRow(list, "Zu spät");
		// A treasurer sees no delete button on the row, only the mark-paid button labelled
		// Erhalten.
		assertEquals(View.GONE, row.findViewById(R.id.button_delete).getVisibility());
		assertEquals("Erhalten", text(row, R.id.button_mark_paid));
		row.findViewById(R.id.button_mark_paid).performClick();
		StubServer.waitFor(() -> list.getCount() == 2);

		assertEquals("Durchgeführte Zahlung 'Zu spät' eingetragen", ShadowToast.getTextOfLatestToast());
		// With the penalty paid, 2.5 − 3 = −0.50, so the text switches from paying to receiving.
		assertEquals("Mia bekommt noch 0.50 €.", text(page, R.id.defrayal_sum));
		assertEquals(mia + ":true", mFixture.members(late));
		assertEquals(5.0, cashSum(), 0.001);
		// The booked payment came back with the reply and is in the team cash already.
		assertEquals(5.0, DefaultApplication.GetTeamdefrayalManager().getSum(), 0.001);
		View overview = AppFlow.openCash(main);
		assertEquals("5.00", text(overview, R.id.current_cash));
		assertEquals("-3.00", text(overview, R.id.to_pay));
		assertEquals("2.50", text(overview, R.id.to_receive));
		// The unpaid reward is an open payout, the unpaid penalty an open claim.
		assertEquals("Offene Auszahlungen:", label(overview, R.id.to_pay));
		assertEquals("Offene Forderungen:", label(overview, R.id.to_receive));
		assertEquals("4.50", text(overview, R.id.final_cash_sum));
	}

	@Test
	public void adminTakesMemberOutOfDefrayal() throws Exception {
		mFixture = new TeamFixture("FC Strafe");
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int leo = mFixture.member(AppFlow.email("Leo"), "Leo", ERanks.MEMBER);
		int late = mFixture.defrayal("Zu spät", 5.0, mia, leo);

		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		AppFlow.drawer(main, R.string.title_member_defrayals);
		View page = showMember(main, "Leo");
		ListView list = (ListView) page.findViewById(R.id.list);
		defrayalRow(list, "Zu spät").findViewById(R.id.button_delete).performClick();
		// Removing Leo empties his list of open defrayals.
		StubServer.waitFor(() -> list.getCount() == 0);

		assertEquals("Mitglied von 'Zu spät' ausgeschlossen", ShadowToast.getTextOfLatestToast());
		// With nothing open, the pay-or-receive line is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.pay_or_receive).getVisibility());
		assertEquals(mia + ":false", mFixture.members(late));
		assertEquals(1, ((ListView) showMember(main, "Mia").findViewById(R.id.list)).getCount());
		// Taking a member out books nothing, so the cash sum stays 0.
		assertEquals(0.0, cashSum(), 0.001);
	}

	@Test
	public void memberSeesOwnOpenDefrayalsAndRefreshes() throws Exception {
		mFixture = new TeamFixture("FC Strafe");
		String miaEmail = AppFlow.email("Mia");
		int mia = mFixture.member(miaEmail, "Mia", ERanks.MEMBER);
		int late = mFixture.defrayal("Zu spät", 5.0, mia);
		mFixture.defrayal("Tor", -1.5, mia);
		// This one belongs to the admin, so it does not appear in Mia's list.
		mFixture.defrayal("Getränke", 2.0, mFixture.mAdmin);

		MainActivity main = AppFlow.openTeam(miaEmail);
		AppFlow.drawer(main, R.string.title_mymoneys);
		View page = AppFlow.page(main, UserDefrayalListFragment.class);
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		// Mia owes 5 − 1.5 = 3.50; rows are shown from her side, so her penalty reads -5.00.
		assertEquals("Sie müssen noch 3.50 € bezahlen.", text(page, R.id.defrayal_sum));
		assertEquals("-5.00", text(defrayalRow(list, "Zu spät"), R.id.text_amount));

		// Both changes happen on the server after the page loaded, so only the refresh shows them.
		mFixture.admin("Defrayals/markUserPaid", "defrayalId", late, "targetUserId", mia);
		mFixture.defrayal("Sieg", -4.0, mia);
		page.findViewById(R.id.image_update).performClick();
		// After the refresh, Tor at −1.5 and Sieg at −4 remain open, so she is owed 5.50, and the
		// list again has two rows.
		StubServer.waitFor(() -> list.getCount() == 2 && "Sie bekommen noch 5.50 €.".equals(text(page, R.id.defrayal_sum)));
		assertEquals("4.00", text(defrayalRow(list, "Sieg"), R.id.text_amount));
	}
}
