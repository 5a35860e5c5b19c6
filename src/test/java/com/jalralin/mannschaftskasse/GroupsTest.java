package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

	private int mAdmin, mTeam;

	private JSONArray serverGroups() throws Exception {
		return new JSONObject(AppFlow.call("Groups/getGroups", "userId", mAdmin, "password", AppFlow.sha1(AppFlow.PASSWORD), "teamId", mTeam)).getJSONArray("Group");
	}

	private static String text(View _view, int _id) {
		return ((TextView) _view.findViewById(_id)).getText().toString();
	}

	/** Ticks the named entries in the selection dialog that the given button opens, then OK. */
	private static void choose(Dialog _dialog, int _button, String... _names) {
		_dialog.findViewById(_button).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		LinearLayout boxes = (LinearLayout) choice.findViewById(R.id.list);
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			box.setChecked(java.util.Arrays.asList(_names).contains(box.getText().toString()));
		}
		choice.findViewById(R.id.button_ok).performClick();
	}

	private static String members(Dialog _dialog) {
		ListView list = (ListView) _dialog.findViewById(R.id.list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) s.append(((User) list.getItemAtPosition(i)).getName()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void adminCreatesEditsAndDeletesGroups() throws Exception {
		String email = AppFlow.email("Anna");
		mAdmin = AppFlow.register("Anna", email);
		mTeam = AppFlow.createTeam(mAdmin, "FC Gruppen");
		int mia = AppFlow.register("Mia", AppFlow.email("Mia"));
		AppFlow.join(mTeam, mAdmin, mia, ERanks.MEMBER);
		int ben = AppFlow.register("Ben", AppFlow.email("Ben"));
		AppFlow.join(mTeam, mAdmin, ben, ERanks.MEMBER);
		MainActivity main = AppFlow.openTeam(email);
		AppFlow.drawer(main, R.string.title_manage_groups);
		View page = AppFlow.page(main, UsersGroupsFragment.class);
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(0, list.getCount());

		// A group needs a name; members come from the selection dialog.
		page.findViewById(R.id.button_add).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, create.findViewById(R.id.button_add_group).getVisibility());
		create.findViewById(R.id.button_ok).performClick();
		assertEquals(main.getString(R.string.please_fill_in_all_fields), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((TextView) create.findViewById(R.id.edit_name)).setText("Sturm");
		choose(create, R.id.button_add_user, "Mia", "Ben");
		assertEquals("Ben Mia", members(create));
		create.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !create.isShowing());
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sturm", text(row, R.id.text_name));
		assertEquals("( 2 )", text(row, R.id.text_value));
		JSONObject server = serverGroups().getJSONObject(0);
		assertEquals("Sturm", server.getJSONObject("Group").getString("name"));
		assertEquals(2, server.getJSONArray("User").length());
		UsersGroup sturm = (UsersGroup) list.getItemAtPosition(0);
		assertEquals(sturm.getId(), server.getJSONObject("Group").getInt("id"));

		// Editing renames the group and takes a member out.
		row.findViewById(R.id.image_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Sturm", ((TextView) edit.findViewById(R.id.edit_name)).getText().toString());
		assertEquals("Ben Mia", members(edit));
		ListView editMembers = (ListView) edit.findViewById(R.id.list);
		for (int i = 0; i < editMembers.getCount(); i++) {
			if (((User) editMembers.getItemAtPosition(i)).getName().equals("Ben")) {
				editMembers.getAdapter().getView(i, null, editMembers).findViewById(R.id.list_item_image).performClick();
				break;
			}
		}
		assertEquals("Mia", members(edit));
		((TextView) edit.findViewById(R.id.edit_name)).setText("Abwehr");
		edit.findViewById(R.id.button_ok).performClick();
		StubServer.waitFor(() -> !edit.isShowing());
		row = list.getAdapter().getView(0, null, list);
		assertEquals("Abwehr", text(row, R.id.text_name));
		assertEquals("( 1 )", text(row, R.id.text_value));
		server = serverGroups().getJSONObject(0);
		assertEquals("Abwehr", server.getJSONObject("Group").getString("name"));
		assertEquals(mia, server.getJSONArray("User").getJSONObject(0).getInt("id"));
		assertEquals(1, server.getJSONArray("User").length());

		// Deleting asks first.
		row.findViewById(R.id.image_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> list.getCount() == 0);
		assertEquals(0, serverGroups().length());
		assertEquals(0, DefaultApplication.GetUsersManager().get(mia).getGroupsPointer().size());

		// Groups made elsewhere show after the refresh.
		AppFlow.call("Groups/addGroup", "userId", mAdmin, "password", AppFlow.sha1(AppFlow.PASSWORD), "teamId", mTeam, "name", "Tor", "user[]", ben);
		page.findViewById(R.id.image_update).performClick();
		StubServer.waitFor(() -> list.getCount() == 1);
		assertEquals("Tor", text(list.getAdapter().getView(0, null, list), R.id.text_name));
		assertEquals("Tor", DefaultApplication.GetUsersManager().get(ben).getGroupsPointer().get(0).getName());
	}
}
