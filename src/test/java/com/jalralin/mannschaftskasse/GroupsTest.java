/*
 * Tests group management from the admin's drawer in Robolectric. One test walks through the whole
 * life of a group: creating it with two members, renaming it and removing a member, deleting it,
 * and then picking up a group added directly on the server through the refresh button. After each
 * step it compares the page's list rows with the server's Groups/getGroups answer and with the
 * users manager's group pointers.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.UsersGroupsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	/**
	 * Set by the test before serverGroups is called, which needs it for the admin's credentials.
	 */
	private TeamFixture mFixture;

	private JSONArray serverGroups() throws Exception {
		// Each entry of the returned array holds a "Group" object with id and name and a "User"
		// array of its members.
		return mFixture.admin("Groups/getGroups").getJSONArray("Group");
	}

	private static String members(Dialog _dialog) {
		ListView list = (ListView) _dialog.findViewById(R.id.list);
		StringBuilder s = new StringBuilder();
		// Appends each member's name followed by a space, then trims, so two members give "Ben
		// Mia". The order is the dialog list's order, not the order in which they were picked.
		for (int i = 0; i < list.getCount(); i++) s.append(((User) list.getItemAtPosition(i)).getName()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void adminCreatesEditsAndDeletesGroups() throws Exception {
		mFixture = new TeamFixture("FC Gruppen");
		int mia = mFixture.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int ben = mFixture.member(AppFlow.email("Ben"), "Ben", ERanks.MEMBER);
		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		AppFlow.drawer(main, R.string.title_manage_groups);
		View page = AppFlow.page(main, UsersGroupsFragment.class);
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(0, list.getCount());

		// A group needs a name; members come from the selection dialog.
		page.findViewById(R.id.button_add).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		// The create dialog hides its add-group button.
		assertEquals(View.GONE, create.findViewById(R.id.button_add_group).getVisibility());
		// Confirming with no name is refused.
		assertEquals(main.getString(R.string.please_fill_in_all_fields), AppFlow.refused(create));
		type(create, R.id.edit_name, "Sturm");
		create.findViewById(R.id.button_add_user).performClick();
		AppFlow.pick("Mia", "Ben");
		assertEquals("Ben Mia", members(create));
		create.findViewById(R.id.button_ok).performClick();
		// Waits until the dialog closes after the server call, before the list is counted.
		StubServer.waitFor(() -> !create.isShowing());
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sturm", text(row, R.id.text_name));
		// The row's value shows the member count in the form "( n )", here 2.
		assertEquals("( 2 )", text(row, R.id.text_value));
		JSONObject server = serverGroups().getJSONObject(0);
		assertEquals("Sturm", server.getJSONObject("Group").getString("name"));
		assertEquals(2, server.getJSONArray("User").length());
		UsersGroup sturm = (UsersGroup) list.getItemAtPosition(0);
		// The local group object has the same id the server assigned.
		assertEquals(sturm.getId(), server.getJSONObject("Group").getInt("id"));

		// Editing renames the group and takes a member out.
		row.findViewById(R.id.image_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Sturm", text(edit, R.id.edit_name));
		assertEquals("Ben Mia", members(edit));
		ListView editMembers = (ListView) edit.findViewById(R.id.list);
		// Finds the second member's row by name and taps its image, which removes that member from
		// the dialog list.
		for (int i = 0; i < editMembers.getCount(); i++) {
			if (((User) editMembers.getItemAtPosition(i)).getName().equals("Ben")) {
				editMembers.getAdapter().getView(i, null, editMembers).findViewById(R.id.list_item_image).performClick();
				break;
			}
		}
		assertEquals("Mia", members(edit));
		type(edit, R.id.edit_name, "Abwehr");
		edit.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !edit.isShowing());
		row = list.getAdapter().getView(0, null, list);
		assertEquals("Abwehr", text(row, R.id.text_name));
		assertEquals("( 1 )", text(row, R.id.text_value));
		server = serverGroups().getJSONObject(0);
		assertEquals("Abwehr", server.getJSONObject("Group").getString("name"));
		// Only the first member is left on the server after the edit.
		assertEquals(mia, server.getJSONArray("User").getJSONObject(0).getInt("id"));
		assertEquals(1, server.getJSONArray("User").length());

		// Deleting asks first.
		row.findViewById(R.id.image_delete).performClick();
		// The delete icon only asks; the positive button of the question performs the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> list.getCount() == 0);
		assertEquals(0, serverGroups().length());
		// The deletion also clears the group from the member's local group pointers, not just from
		// the page list.
		assertEquals(0, DefaultApplication.GetUsersManager().get(mia).getGroupsPointer().size());

		// Groups made elsewhere show after the refresh.
		mFixture.admin("Groups/addGroup", "name", "Tor", "user[]", ben);
		page.findViewById(R.id.image_update).performClick();
		StubServer.waitFor(() -> list.getCount() == 1);
		assertEquals("Tor", text(list.getAdapter().getView(0, null, list), R.id.text_name));
		// After the refresh the member's group pointer holds the new group.
		assertEquals("Tor", DefaultApplication.GetUsersManager().get(ben).getGroupsPointer().get(0).getName());
	}
}
