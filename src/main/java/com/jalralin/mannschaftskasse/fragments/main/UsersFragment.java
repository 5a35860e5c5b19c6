/*
 * Shows the team's members in a pager of user groups, with a refresh button in the title panel
 * and, for admins, an add button. Refresh opens a progress dialog and runs an AGetUsersTask. On
 * success the groups go to the groups manager and the users go to the users manager. The pager
 * adapter observes the groups manager until onDestroyView. Adding a member from the address book
 * takes two calls: newUserFromAdressbook starts the contact picker, and onActivityResult turns the
 * picked contact into a pre-filled UserCreateDialog.
 */
package com.jalralin.mannschaftskasse.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AGetUsersTask;
import com.jalralin.mannschaftskasse.adapters.users.UsersPagerAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.dialogs.UserCreateDialog;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.interfaces.IParamAction;
import com.jalralin.mannschaftskasse.util.AdressbookPicker;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class UsersFragment extends Fragment {
	private ViewPager mGroupPager;
	private ProgressDialog mProgressDialog;
	/**
	 * Request code shared by newUserFromAdressbook and onActivityResult; a returning result is
	 * only handled when its code matches this value.
	 */
	private static int CONTACT_PICKER_RESULT = 7353;

	public UsersFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.users_users, container, false);

		TitlePanelSetup.SetupTitlePanel(view, false, new UpdateListener());
		TitlePanelSetup.SetupFooterPanel(view);

		// The strip behind the page titles takes the team's color at index 0.
		view.findViewById(R.id.pager_title_strip).setBackgroundColor(
				(DefaultApplication.GetTeamManager().getTeam().getColor(0)));

		mGroupPager = (ViewPager) view.findViewById(R.id.pager);
		// onDestroyView reads this adapter back from the pager to deregister it, so the pager must
		// keep this same adapter for the whole life of the view.
		mGroupPager.setAdapter(new UsersPagerAdapter(this));

		// Users button
		ERanks currentUsersRank = DefaultApplication.GetUserSelfManager()
				.getCurrentUser().getRank();
		// Only the ADMIN rank gets a visible, wired add button; for any other rank the button
		// keeps whatever visibility the layout gives it.
		if (currentUsersRank == ERanks.ADMIN) {
			View addbutton = view.findViewById(R.id.button_add);
			addbutton.setVisibility(View.VISIBLE);
			addbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new UserCreateDialog(UsersFragment.this).show();
				}
			});
		}

		// The statistics event is only logged when statistics are allowed and a current user
		// exists, and it carries that user's rank name.
		if(DefaultApplication.IsAllowStatistics()){
			User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
			if(u != null){
				Map<String, String> params = new HashMap<String, String>();
				params.put("userrank", u.getRank().name());
				FlurryAgent.logEvent("USERS_DISPLAYED", params);
			}
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// The pager adapter registers itself with the groups manager; drop it with the view.
		DefaultApplication.GetUserGroupsManager().deleteObserver((UsersPagerAdapter) mGroupPager.getAdapter());
		super.onDestroyView();
	}

	private class UpdateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AGetUsersTask task = new AGetUsersTask() {
				@Override
				protected void handleResult(GetUsersResult _t) {
					mProgressDialog.dismiss();

					// An empty user list is treated like a failure; the alert shows the task's
					// error text if there is one, otherwise the generic error string.
					if (_t == null || hasError() || _t.users.size() <= 0) {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.error)
								.setMessage(
										hasError() ? getError() : getString(R.string.error))
								.setPositiveButton(R.string.ok, null).create()
								.show();
						return;
					}

					DefaultApplication.GetUserGroupsManager().setGroups(
							_t.groups);
					// Jumps back to the first group page without animation, because the set of
					// groups has just been replaced.
					mGroupPager.setCurrentItem(0, false);

					// Load all users.
					DefaultApplication.GetUsersManager().update(_t.users,
							_t.deletedUsers);
				}
			};

			// The dialog is stored in the field before execute() because handleResult dismisses it
			// through that field. Cancelling the dialog calls task.cancel(true).
			mProgressDialog = ProgressDialog.show(getActivity(),
					getString(R.string.refreshing),
					getString(R.string.please_wait), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							task.cancel(true);
						}
					});
			task.execute();
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Any result other than RESULT_OK, such as backing out of the picker, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (reqCode == UsersFragment.CONTACT_PICKER_RESULT) {
				// The picked contact is turned into a User and handed to Do, which opens the
				// create dialog pre-filled with that user.
				AdressbookPicker.AdressbookPickerResult(data, super.getActivity(),
						new IParamAction<User>() {
							@Override
							public void Do(User t) {
								new UserCreateDialog(UsersFragment.this, t).show();
							}
						}, false);
			}
		}

	}

	/**
	 * The picker is started through this fragment rather than through its activity, so the result
	 * comes back to this fragment's onActivityResult.
	 */
	public void newUserFromAdressbook() {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		super.startActivityForResult(contactPickerIntent,
				CONTACT_PICKER_RESULT);
	}
}
