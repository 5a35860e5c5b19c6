/*
 * Robolectric tests of the team member screens: inviting an existing account, creating a new one
 * by hand or from the address book, browsing the pager of member pages, editing rank and groups,
 * removing members and the deleted-members list, and what members and treasurers see. Each test
 * first calls admin() to build a team in mFixture, opens MainActivity through AppFlow, and drives
 * the dialogs and lists by clicks. Server replies arrive asynchronously, so each check waits on
 * StubServer.waitFor. Results are checked both in freshly built list rows and in the server's data
 * via serverUser. The Contacts provider answers the lookups that the address-book path makes.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.resource;
import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalralin.mannschaftskasse.adapters.users.UsersListFragment;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.DeletedUsersFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	/** The device's contacts: contact 7 is Carla with one e-mail address, contact 8 Dora with two. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so the provider instance that Robolectric creates sees the value a test sets; it
		 * must be set before contact 7 is picked, or that contact yields a null address.
		 */
		static String MMail;

		@Override
		public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _args, String _sort) {
			// URIs whose first path segment is "contacts" are contact lookups; each row puts the
			// id first and the name second, so it matches only a projection asking for those two
			// columns in that order.
			if (_uri.getPathSegments().get(0).equals("contacts")) {
				MatrixCursor c = new MatrixCursor(_projection);
				if (_uri.getLastPathSegment().equals("7")) c.addRow(new Object[] { "7", "Carla Kontakt" });
				if (_uri.getLastPathSegment().equals("8")) c.addRow(new Object[] { "8", "Dora Doppel" });
				return c;
			}
			// Any other URI gets this two-column cursor, which stays empty unless it is the Email
			// content URI filtered by CONTACT_ID=? for contact 7 or 8.
			MatrixCursor c = new MatrixCursor(new String[] { Email.CONTACT_ID, Email.DATA });
			if (_uri.equals(Email.CONTENT_URI) && _selection.equals(Email.CONTACT_ID + "=?") && _args[0].equals("7")) c.addRow(new Object[] { "7", MMail });
			// Contact 8 has two addresses so the app must offer a choice; the test picks index 1,
			// the second row.
			if (_uri.equals(Email.CONTENT_URI) && _selection.equals(Email.CONTACT_ID + "=?") && _args[0].equals("8")) {
				c.addRow(new Object[] { "8", "dora@privat.example" });
				c.addRow(new Object[] { "8", "dora@arbeit.example" });
			}
			return c;
		}

		/**
		 * Returning true marks the provider as loaded; the remaining overrides do nothing, since
		 * the tests only query.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri _uri) {
			return null;
		}

		@Override
		public Uri insert(Uri _uri, ContentValues _values) {
			return null;
		}

		@Override
		public int delete(Uri _uri, String _selection, String[] _args) {
			return 0;
		}

		@Override
		public int update(Uri _uri, ContentValues _values, String _selection, String[] _args) {
			return 0;
		}
	}

	private TeamFixture mFixture;

	/** Makes the team with its admin Anna; returns her address. */
	private String admin() throws Exception {
		mFixture = new TeamFixture("FC Mitglieder");
		return mFixture.mAdminEmail;
	}

	/** The stand-in's row of the team member with this name. */
	private JSONObject serverUser(String _name) throws Exception {
		// Asks the server as the admin for the team's users; each entry wraps a "User" object
		// beside others such as "TeamMembership" and "Userrank", and the whole entry of the first
		// name match is returned.
		JSONArray users = mFixture.admin("Users/getUsers").getJSONArray("User");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getJSONObject("User").getString("name").equals(_name)) return users.getJSONObject(i);
		}
		return null;
	}

	/** The member list of the pager page of the given group (-1: all). */
	private static ListView page(MainActivity _main, int _groupId) {
		// The fragment in R.id.main hosts the pager; its child fragment list can still be null
		// before any page exists, hence the wait. Pages are told apart by their "groupId"
		// argument, and a page whose view is not yet built cannot match, which ends in the
		// AssertionError.
		Fragment users = _main.getSupportFragmentManager().findFragmentById(R.id.main);
		StubServer.waitFor(() -> users.getChildFragmentManager().getFragments() != null);
		for (Fragment f : users.getChildFragmentManager().getFragments()) {
			if (f instanceof UsersListFragment && f.getView() != null && f.getArguments().getInt("groupId") == _groupId) return (ListView) f.getView().findViewById(R.id.list);
		}
		throw new AssertionError("no page for group " + _groupId);
	}

	/** The member list the pager shows after swiping to the given page, with that page's title. */
	private static ListView swipe(MainActivity _main, int _position, String _title) {
		Fragment users = _main.getSupportFragmentManager().findFragmentById(R.id.main);
		ViewPager pager = (ViewPager) users.getView().findViewById(R.id.pager);
		// Jumps without smooth scrolling; the title check below then confirms the position maps to
		// the expected group.
		pager.setCurrentItem(_position, false);
		StubServer.waitFor(() -> true);
		assertEquals(_title, pager.getAdapter().getPageTitle(_position));
		for (Fragment f : users.getChildFragmentManager().getFragments()) {
			// The page shown is the one whose user-visible hint is true, which the pager sets on
			// its current item.
			if (f instanceof UsersListFragment && f.getUserVisibleHint() && f.getView() != null) return (ListView) f.getView().findViewById(R.id.list);
		}
		throw new AssertionError("no page shown");
	}

	/** The row the list shows for the user with this name, or null. */
	private static View row(ListView _list, String _name) {
		for (int i = 0; i < _list.getCount(); i++) {
			// Builds a new view with no view to reuse, so it reflects the adapter's data at this
			// moment; tests call row again after each edit instead of keeping an old view. Every
			// item is cast to User, so the list must hold only users.
			if (((User) _list.getItemAtPosition(i)).getName().equals(_name)) return _list.getAdapter().getView(i, null, _list);
		}
		return null;
	}

	private static Dialog openCreateDialog(MainActivity _main) {
		// Expects the add button to open its dialog at once, so the latest dialog is the create
		// dialog.
		_main.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.button_add).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void adminInvitesAnExistingAccount() throws Exception {
		String anna = admin();
		String bert = AppFlow.email("Bert");
		AppFlow.register("Bert", bert);
		MainActivity main = AppFlow.openTeam(anna);
		AppFlow.drawer(main, R.string.title_members);
		ListView all = page(main, -1);

		// An invalid address and one that already belongs to the team are refused.
		Dialog d = openCreateDialog(main);
		type(d, R.id.edit_mail, "bert.at.verein");
		assertEquals(main.getString(R.string.email_not_valid), AppFlow.refused(d));
		type(d, R.id.edit_mail, anna);
		// An address already in the team is caught before any lookup: a toast appears and the mail
		// field stays editable, so the dialog has not moved on to its form.
		d.findViewById(R.id.button_ok).performClick();
		assertEquals(main.getString(R.string.user_already_exists), ShadowToast.getTextOfLatestToast());
		assertTrue(d.findViewById(R.id.edit_mail).isEnabled());

		// An account that another admin has invited meanwhile is refused by the server.
		String cleo = AppFlow.email("Cleo");
		// Cleo is invited directly on the server after the dialog opened, so the app does not know
		// her as a member; the first OK looks up the account and the second sends the invite,
		// which the server refuses with the alert message checked below while the dialog stays
		// open.
		AppFlow.invite(mFixture.mTeam, mFixture.mAdmin, AppFlow.register("Cleo", cleo), ERanks.MEMBER);
		type(d, R.id.edit_mail, cleo);
		d.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> d.findViewById(R.id.create_form).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> "Ein entsprechender Eintrag existiert bereits.".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(d.isShowing());
		d.findViewById(R.id.button_cancel).performClick();

		// A known address brings the account's name; the second OK invites it.
		Dialog invite = openCreateDialog(main);
		type(invite, R.id.edit_mail, bert);
		invite.findViewById(R.id.button_ok).performClick();
		// The form becoming visible marks that the address lookup has finished.
		StubServer.waitFor(() -> invite.findViewById(R.id.create_form).getVisibility() == View.VISIBLE);
		assertEquals("Bert", text(invite, R.id.edit_name));
		// For a known account the name comes from that account and cannot be edited.
		assertFalse(invite.findViewById(R.id.edit_name).isEnabled());
		invite.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !invite.isShowing());
		View row = row(all, "Bert");
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_invited).getVisibility());
		assertEquals(R.drawable.marker_invited, resource(row, R.id.image_invited));
		// After the invite the server holds membership state 1, the state that the row marks with
		// the invited marker.
		assertEquals(1, serverUser("Bert").getJSONObject("TeamMembership").getInt("state"));

		// Bert finds the invitation in his team selection.
		assertEquals("[FC Mitglieder]", AppFlow.listedTeams(AppFlow.login(bert)));
	}

	@Test
	public void adminAddsANewAccountAndAContact() throws Exception {
		MainActivity main = AppFlow.openTeam(admin());
		AppFlow.drawer(main, R.string.title_members);
		ListView all = page(main, -1);

		// An unknown address opens the form for a new account; the name is required.
		String cleo = AppFlow.email("Cleo");
		Dialog d = openCreateDialog(main);
		type(d, R.id.edit_mail, cleo);
		d.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> d.findViewById(R.id.create_form).getVisibility() == View.VISIBLE);
		// For an unknown address the name is editable and, while empty, the form is refused.
		assertTrue(d.findViewById(R.id.edit_name).isEnabled());
		assertEquals(main.getString(R.string.please_fill_in_all_fields), AppFlow.refused(d));
		type(d, R.id.edit_name, "Cleo");
		((Spinner) d.findViewById(R.id.spinner_rank)).setSelection(ERanks.TREASURER.ordinal());
		d.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !d.isShowing());
		assertEquals(R.drawable.marker_treasurer, resource(row(all, "Cleo"), R.id.image_rank));
		JSONObject server = serverUser("Cleo");
		assertEquals(cleo, server.getJSONObject("User").getString("email"));
		assertEquals(ERanks.TREASURER.ordinal(), server.getJSONObject("Userrank").getInt("id"));

		// The address book hands over a contact; its name and address fill the form.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.MMail = AppFlow.email("Carla");
		Dialog pick = openCreateDialog(main);
		pick.findViewById(R.id.button_adressbook).performClick();
		// The create dialog closes when the picker starts; the picked contact then opens a new
		// dialog.
		assertFalse(pick.isShowing());
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, request.intent.getData());
		// The result points at contact 7, which Contacts answers with "Carla Kontakt" and MMail.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		Dialog c = ShadowDialog.getLatestDialog();
		// The address is in the field at once, while the name is checked only after the lookup has
		// shown the form.
		assertEquals(Contacts.MMail, text(c, R.id.edit_mail));
		StubServer.waitFor(() -> c.findViewById(R.id.create_form).getVisibility() == View.VISIBLE);
		assertEquals("Carla Kontakt", text(c, R.id.edit_name));
		c.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !c.isShowing());
		assertEquals(Contacts.MMail, serverUser("Carla Kontakt").getJSONObject("User").getString("email"));

		// A contact with several addresses lets the user choose one.
		openCreateDialog(main).findViewById(R.id.button_adressbook).performClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 8)));
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, choice.getItems().length);
		choice.clickOnItem(1);
		Dialog dora = ShadowDialog.getLatestDialog();
		assertEquals("Dora Doppel", text(dora, R.id.edit_name));
		assertEquals("dora@arbeit.example", text(dora, R.id.edit_mail));
		StubServer.waitFor(() -> dora.findViewById(R.id.create_form).getVisibility() == View.VISIBLE);
	}

	@Test
	public void adminBrowsesEditsAndRemovesMembers() throws Exception {
		String anna = admin();
		// member returns the new member's id, which then places her in the group "Sturm";
		// addGroup's reply gives the group id used for its page.
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int sturm = mFixture.admin("Groups/addGroup", "name", "Sturm", "user[]", mia).getInt("id");
		// A 5.0 charge for Mia becomes her open balance "5.00" in the row.
		mFixture.defrayal("Zu spät", 5.0, mia);
		MainActivity main = AppFlow.openTeam(anna);
		AppFlow.drawer(main, R.string.title_members);

		// One page for all and one per group, with rank, groups and open balance.
		ListView all = page(main, -1);
		ListView group = page(main, sturm);
		// The all page holds Anna and Mia, the Sturm page only Mia.
		assertEquals(2, all.getCount());
		assertEquals(1, group.getCount());
		View row = row(all, "Mia");
		assertEquals(R.drawable.marker_player, resource(row, R.id.image_rank));
		assertEquals(View.GONE, row.findViewById(R.id.image_invited).getVisibility());
		assertEquals("Sturm", text(row, R.id.text_groups));
		assertEquals("5.00", text(row, R.id.text_amount));
		// For the admin's own row the edit icon is INVISIBLE, keeping its space, while a plain
		// member sees it GONE.
		assertEquals(View.INVISIBLE, row(all, "Anna").findViewById(R.id.image_edit).getVisibility());

		// The rank and groups change in the edit dialog.
		row.findViewById(R.id.image_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((Spinner) edit.findViewById(R.id.spinner_rank)).setSelection(ERanks.TREASURER.ordinal());
		// Sturm is the only group, so its box is the first child, checked because Mia belongs to
		// it.
		CheckBox sturmBox = (CheckBox) ((LinearLayout) edit.findViewById(R.id.list_groups)).getChildAt(0);
		assertTrue(sturmBox.isChecked());
		sturmBox.setChecked(false);
		edit.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !edit.isShowing());
		// The row is built again because the earlier view shows the old data.
		row = row(all, "Mia");
		assertEquals(R.drawable.marker_treasurer, resource(row, R.id.image_rank));
		assertEquals(main.getString(R.string.user_no_group), text(row, R.id.text_groups));
		// The group page updates asynchronously, so this is waited for instead of asserted.
		StubServer.waitFor(() -> page(main, sturm).getCount() == 0);
		assertEquals(ERanks.TREASURER.ordinal(), serverUser("Mia").getJSONObject("Userrank").getInt("id"));
		assertEquals(0, mFixture.admin("Groups/getGroups").getJSONArray("Group").getJSONObject(0).getJSONArray("User").length());

		// Members and groups added elsewhere show after the refresh.
		int ben = mFixture.member(AppFlow.email("Ben"), "Ben", ERanks.MEMBER);
		mFixture.admin("Groups/addGroup", "name", "Abwehr", "user[]", ben);
		// Ben and the group "Abwehr" were created only on the server; the refresh button in the
		// members fragment loads them.
		main.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.image_update).performClick();
		StubServer.waitFor(() -> row(page(main, -1), "Ben") != null);
		// Position 0 is the all page; Abwehr, made after Sturm, takes position 1, so group pages
		// are not in creation order.
		ListView abwehr = swipe(main, 1, "Abwehr");
		assertEquals(1, abwehr.getCount());
		assertEquals("Ben", ((User) abwehr.getItemAtPosition(0)).getName());
		assertEquals(0, swipe(main, 2, "Sturm").getCount());

		// A member who came with the refresh is edited as well: his row, place and group pages follow.
		ListView back = swipe(main, 0, main.getString(R.string.all));
		row(back, "Ben").findViewById(R.id.image_edit).performClick();
		Dialog benEdit = ShadowDialog.getLatestDialog();
		((Spinner) benEdit.findViewById(R.id.spinner_rank)).setSelection(ERanks.TREASURER.ordinal());
		LinearLayout benGroups = (LinearLayout) benEdit.findViewById(R.id.list_groups);
		// Checking every box puts Ben in both Abwehr and Sturm.
		for (int i = 0; i < benGroups.getChildCount(); i++) ((CheckBox) benGroups.getChildAt(i)).setChecked(true);
		benEdit.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !benEdit.isShowing());
		// After his rank change Ben is at index 1, right after the admin, so the list re-sorts
		// after an edit.
		assertEquals("Ben", ((User) back.getItemAtPosition(1)).getName());
		assertEquals(R.drawable.marker_treasurer, resource(row(back, "Ben"), R.id.image_rank));
		// Mia left Sturm earlier, so Ben is its only member.
		assertEquals(1, swipe(main, 2, "Sturm").getCount());

		// Removing asks first; the member then shows among the deleted members.
		ListView again = swipe(main, 0, main.getString(R.string.all));
		row(again, "Mia").findViewById(R.id.image_delete).performClick();
		// Removal happens only after the confirmation's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> row(again, "Mia") == null);
		// A removed member has membership state 3 on the server.
		assertEquals(3, serverUser("Mia").getJSONObject("TeamMembership").getInt("state"));
		AppFlow.drawer(main, R.string.title_deleted_members);
		ListView deleted = (ListView) AppFlow.page(main, DeletedUsersFragment.class).findViewById(R.id.list);
		assertEquals(1, deleted.getCount());
		assertEquals("Mia", text(deleted.getAdapter().getView(0, null, deleted), R.id.text_name));
	}

	@Test
	public void deletedMembersRefresh() throws Exception {
		String anna = admin();
		int ben = mFixture.member(AppFlow.email("Ben"), "Ben", ERanks.MEMBER);
		MainActivity main = AppFlow.openTeam(anna);
		AppFlow.drawer(main, R.string.title_deleted_members);
		View page = AppFlow.page(main, DeletedUsersFragment.class);
		ListView deleted = (ListView) page.findViewById(R.id.list);
		assertEquals(0, deleted.getCount());

		// Removed directly on the server, so the deleted page only shows Ben after its own refresh
		// button.
		mFixture.admin("Teams/removeUser", "targetId", ben);
		page.findViewById(R.id.image_update).performClick();
		StubServer.waitFor(() -> deleted.getCount() == 1);
		assertEquals("Ben", text(deleted.getAdapter().getView(0, null, deleted), R.id.text_name));
		// Only removed members are listed; the admin is still in the team.
		assertNull(row(deleted, "Anna"));
	}

	@Test
	public void membersAndTreasurersBrowseWithoutAdminTools() throws Exception {
		// The returned address is not needed, but the fixture must exist for the member calls.
		admin();
		String mia = AppFlow.email("Mia");
		mFixture.member(mia, "Mia", ERanks.MEMBER);
		String tom = AppFlow.email("Tom");
		mFixture.member(tom, "Tom", ERanks.TREASURER);
		mFixture.member(AppFlow.email("Ute"), "Ute", ERanks.UNRANKED);
		MainActivity main = AppFlow.openTeam(mia);
		AppFlow.drawer(main, R.string.title_members);

		// Members are sorted by rank, a member without rank last.
		ListView all = page(main, -1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < all.getCount(); i++) names.add(((User) all.getItemAtPosition(i)).getName());
		// Order is admin, treasurer, member, then the member without rank, matching the ranks
		// given above.
		assertEquals(Arrays.asList("Anna", "Tom", "Mia", "Ute"), names);
		View anna = row(all, "Anna");
		assertEquals(R.drawable.marker_admin, resource(anna, R.id.image_rank));
		// A plain member sees no balances, edit or delete icons, and no add button.
		assertEquals(View.GONE, anna.findViewById(R.id.text_amount).getVisibility());
		assertEquals(View.GONE, anna.findViewById(R.id.image_edit).getVisibility());
		assertEquals(View.GONE, anna.findViewById(R.id.image_delete).getVisibility());
		assertEquals(View.GONE, main.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.button_add).getVisibility());

		// A treasurer also sees the balances.
		MainActivity treasurer = AppFlow.openTeam(tom);
		AppFlow.drawer(treasurer, R.string.title_members);
		anna = row(page(treasurer, -1), "Anna");
		// A treasurer sees balances, "0.00" for the admin with no charges, but still cannot edit.
		assertEquals("0.00", text(anna, R.id.text_amount));
		assertEquals(View.GONE, anna.findViewById(R.id.image_edit).getVisibility());
	}
}
