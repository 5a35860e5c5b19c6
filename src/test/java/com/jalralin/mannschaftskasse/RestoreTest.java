/*
 * Robolectric tests that MainActivity brings a logged-in session back after the activity is
 * destroyed. The first test builds a team on the stub server through TeamFixture and saves the
 * members screen's instance state. It sends the Bundle through a Parcel and calls AppFlow.reset,
 * which leaves no current user. It then checks that a new MainActivity set up from that Bundle
 * reloads the user, team, groups, members, deleted member and defrayals, and redraws the members
 * page. The second test rotates the activity in the same process with recreate. Both tests end in
 * membersPageRow, which waits until the page is filled and returns Mia's row.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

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

	@Test
	public void recreatedMainActivityRestoresTheSession() throws Exception {
		TeamFixture team = new TeamFixture("FC Restore");
		int mia = team.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		int ben = team.member(AppFlow.email("Ben"), "Ben", ERanks.MEMBER);
		// The group Sturm holds only Mia, so after the restore her row shows it and the pager's
		// page 1 carries its name.
		team.admin("Groups/addGroup", "name", "Sturm", "user[]", mia);
		team.defrayal("Zu spät", 5.0, mia);
		// Ben is removed from the team, so the restore must list him among the deleted users while
		// the active list holds only the admin and Mia, giving the size of 2 checked below.
		team.admin("Teams/removeUser", "targetId", ben);
		AppFlow.openTeam(team.mAdminEmail);

		// The members screen is shown when Android takes the activity down and the process with it.
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		AppFlow.drawer(shown.get(), R.string.title_members);
		Bundle saved = new Bundle();
		// The calls run in the order Android uses before it kills the process: pause, stop,
		// saveInstanceState (which fills saved), destroy.
		shown.pause().stop().saveInstanceState(saved).destroy();
		// Writing the Bundle into a Parcel and reading it back makes every saved value go through
		// parceling, as it would across a real process restart.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The class loader of MainActivity is passed so that the app's own classes can be read
		// back from the parcel.
		Bundle restored = parcel.readBundle(MainActivity.class.getClassLoader());
		parcel.recycle();
		AppFlow.reset();
		// With no current user left, everything asserted below has to come from the restore path.
		assertNull(DefaultApplication.GetUserSelfManager().getCurrentUser());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(restored).get();
		// The condition is true at once, so this idles the main looper exactly one time and lets
		// work that was already posted run.
		StubServer.waitFor(() -> true);

		User self = DefaultApplication.GetUserSelfManager().getCurrentUser();
		assertEquals(team.mAdmin, self.getId());
		assertEquals(ERanks.ADMIN, self.getRank());
		// The user object keeps the value AppFlow.sha1 gives for the password, not the plain
		// password.
		assertEquals(AppFlow.sha1(AppFlow.PASSWORD), self.getPassword());
		assertEquals("FC Restore", DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().get(0).mTeam.getName());
		assertEquals(team.mTeam, DefaultApplication.GetTeamManager().getTeam().getId());
		assertEquals("FC Restore", DefaultApplication.GetTeamManager().getTeam().getName());
		List<UsersGroup> groups = DefaultApplication.GetUserGroupsManager().getGroupListPointer();
		assertEquals(1, groups.size());
		assertEquals("Sturm", groups.get(0).getName());
		List<User> users = DefaultApplication.GetUsersManager().getListPointer();
		assertEquals(2, users.size());
		// assertSame checks identity: the current user must be the same object as the users
		// manager's entry for the admin.
		assertSame(self, DefaultApplication.GetUsersManager().get(team.mAdmin));
		// Mia's group must be the same object as the one in the group list, not an equal copy.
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
		// 5.00 is Mia's single unpaid defrayal of 5.0, shown with two decimals.
		assertEquals("5.00", text(membersPageRow(main, mia), R.id.text_amount));
	}

	@Test
	public void mainActivityRecreatedInTheSameProcessKeepsMembersAndGroups() throws Exception {
		TeamFixture team = new TeamFixture("FC Drehung");
		int mia = team.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		team.admin("Groups/addGroup", "name", "Sturm", "user[]", mia);
		AppFlow.openTeam(team.mAdminEmail);
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();

		// The phone is turned while the members page shows.
		AppFlow.drawer(turned.get(), R.string.title_members);
		// Unlike the first test there is no reset, so the activity is rebuilt within the same
		// process.
		turned.recreate();
		membersPageRow(turned.get(), mia);

		// It is turned on the appointments page; the members page opens afterwards.
		AppFlow.drawer(turned.get(), R.string.title_appointments);
		// This rotation happens on another page, so the members page is only opened after the
		// rebuild and must still show both members and the group.
		turned.recreate();
		AppFlow.drawer(turned.get(), R.string.title_members);
		membersPageRow(turned.get(), mia);
	}

	/** Mia's row on the shown members page, once it lists both members and has the group's tab. */
	private static View membersPageRow(MainActivity _main, int _mia) {
		// Idles the main looper once so that work posted when the page was opened runs before the
		// views are looked up.
		StubServer.waitFor(() -> true);
		ViewPager tabs = (ViewPager) AppFlow.page(_main, UsersFragment.class).findViewById(R.id.pager);
		// Page 1 of the members pager must carry the group's name, which shows that the group
		// reached this page.
		assertEquals("Sturm", tabs.getAdapter().getPageTitle(1));
		ListView all = (ListView) AppFlow.page(_main, UsersListFragment.class).findViewById(R.id.list);
		// The list fills asynchronously; waiting for exactly two rows (the admin and Mia) avoids
		// reading a half-filled adapter.
		StubServer.waitFor(() -> all.getCount() == 2);
		// The row order is not fixed here: with only two rows, Mia is at position 1 whenever she
		// is not at position 0.
		int i = ((User) all.getItemAtPosition(0)).getId() == _mia ? 0 : 1;
		// getView with a null convertView builds a fresh row, so its texts can be read without the
		// list being laid out.
		View row = all.getAdapter().getView(i, null, all);
		assertEquals("Mia", text(row, R.id.text_name));
		assertEquals("Sturm", text(row, R.id.text_groups));
		return row;
	}
}
