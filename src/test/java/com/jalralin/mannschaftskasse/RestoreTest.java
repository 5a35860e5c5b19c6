package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.adapters.users.UsersListFragment;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.UsersFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

	private int mAnna, mTeam;

	private void asAnna(String _action, Object... _params) {
		Object[] p = new Object[6 + _params.length];
		System.arraycopy(new Object[] { "userId", mAnna, "password", AppFlow.sha1(AppFlow.PASSWORD), "teamId", mTeam }, 0, p, 0, 6);
		System.arraycopy(_params, 0, p, 6, _params.length);
		AppFlow.call(_action, p);
	}

	private static String text(View _view, int _id) {
		return ((TextView) _view.findViewById(_id)).getText().toString();
	}

	@Test
	public void recreatedMainActivityRestoresTheSession() throws Exception {
		String email = AppFlow.email("Anna");
		int anna = mAnna = AppFlow.register("Anna", email);
		int team = mTeam = AppFlow.createTeam(anna, "FC Restore");
		int mia = AppFlow.register("Mia", AppFlow.email("Mia"));
		AppFlow.join(team, anna, mia, ERanks.MEMBER);
		int ben = AppFlow.register("Ben", AppFlow.email("Ben"));
		AppFlow.join(team, anna, ben, ERanks.MEMBER);
		asAnna("Groups/addGroup", "name", "Sturm", "user[]", mia);
		asAnna("Defrayals/addDefrayal", "date_created", "2026-02-02 10:00:00",
				"date_due", "2026-02-09 10:00:00", "name", "Zu spät", "amount", 5.0, "user[]", mia + "-");
		asAnna("Teams/removeUser", "targetId", ben);
		AppFlow.openTeam(email);

		// The members screen is shown when Android takes the activity down and the process with it.
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		AppFlow.drawer(shown.get(), R.string.title_members);
		Bundle saved = new Bundle();
		shown.pause().stop().saveInstanceState(saved).destroy();
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(MainActivity.class.getClassLoader());
		parcel.recycle();
		AppFlow.reset();
		assertNull(DefaultApplication.GetUserSelfManager().getCurrentUser());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(restored).get();
		StubServer.waitFor(() -> true);

		User self = DefaultApplication.GetUserSelfManager().getCurrentUser();
		assertEquals(anna, self.getId());
		assertEquals(ERanks.ADMIN, self.getRank());
		assertEquals(AppFlow.sha1(AppFlow.PASSWORD), self.getPassword());
		assertEquals("FC Restore", DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().get(0).mTeam.getName());
		assertEquals(team, DefaultApplication.GetTeamManager().getTeam().getId());
		assertEquals("FC Restore", DefaultApplication.GetTeamManager().getTeam().getName());
		List<UsersGroup> groups = DefaultApplication.GetUserGroupsManager().getGroupListPointer();
		assertEquals(1, groups.size());
		assertEquals("Sturm", groups.get(0).getName());
		List<User> users = DefaultApplication.GetUsersManager().getListPointer();
		assertEquals(2, users.size());
		assertSame(self, DefaultApplication.GetUsersManager().get(anna));
		assertSame(groups.get(0), DefaultApplication.GetUsersManager().get(mia).getGroupsPointer().get(0));
		assertEquals("Ben", DefaultApplication.GetUsersManager().getDeletedUsers().get(0).getName());
		List<Defrayal> defrayals = DefaultApplication.GetDefrayalManager().getAll();
		assertEquals(1, defrayals.size());
		assertEquals("Zu spät", defrayals.get(0).getName());
		assertEquals(1, DefaultApplication.GetDefrayalManager().getAll(mia, true).size());

		// The members screen comes back with its title and Mia's group and balance.
		View page = AppFlow.page(main, UsersFragment.class);
		assertEquals(main.getString(R.string.title_members), text(page, R.id.text_pagetitle));
		assertEquals("FC Restore", text(main.findViewById(R.id.navListContainer), R.id.text_teamname));
		ListView all = (ListView) AppFlow.page(main, UsersListFragment.class).findViewById(R.id.list);
		StubServer.waitFor(() -> all.getCount() == 2);
		int i = ((User) all.getItemAtPosition(0)).getId() == mia ? 0 : 1;
		View row = all.getAdapter().getView(i, null, all);
		assertEquals("Mia", text(row, R.id.text_name));
		assertEquals("Sturm", text(row, R.id.text_groups));
		assertEquals("5.00", text(row, R.id.text_amount));
	}
}
