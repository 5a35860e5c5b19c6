/*
 * Dialog for creating or renaming a user group and choosing its members. The member list mUsers is
 * shown through a RemovableItemListAdapter and grows through the add-user and add-group pickers,
 * which skip users already present. OK checks the name, then runs an add or edit task behind a
 * cancellable progress dialog. Only when the task result is accepted are the name and memberships
 * applied to the local objects and the dialog closed; otherwise an error alert is shown and the
 * dialog stays open.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.group.AAddGroupTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.group.AEditGroupTask;
import com.jalralin.mannschaftskasse.adapters.RemovableItemListAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.interfaces.IParamAction;
import com.jalralin.mannschaftskasse.listener.TaskCancelListener;
import com.jalralin.mannschaftskasse.util.Messages;

import java.util.List;
import java.util.Vector;

public class GroupEditDialog extends Dialog
{
	private TextView								mGroupName;

	/**
	 * null while creating; after a successful create it holds the group returned by the task.
	 */
	private UsersGroup								mGroup;

	/**
	 * Passed to the adapter; each change is followed by notifyDataSetChanged so the list
	 * refreshes.
	 */
	private Vector<User>							mUsers;

	private ListView								mGroupUsers;

	private ProgressDialog							mProgress;

	private RemovableItemListAdapter				mUserAdapter;

	public GroupEditDialog(final Context _context, final UsersGroup _group)
	{
		super(_context);
		mGroup = _group; // null, if adding
		mUsers = new Vector<User>();
		// createView has to run first, since loadCurrentValues uses the name field and the adapter
		// it sets up.
		createView();
		super.setTitle(mGroup == null ? R.string.title_create_usersgroup : R.string.title_edit_usersgroup);
		loadCurrentValues();
	}

	private void createView()
	{
		super.setContentView(R.layout.group_edit_dialog);

		mGroupName = (TextView) super.findViewById(R.id.edit_name);
		mGroupUsers = (ListView) super.findViewById(R.id.list);
		mGroupUsers.setEmptyView(super.findViewById(R.id.empty));

		mUserAdapter = new RemovableItemListAdapter(super.getContext(), mUsers);
		mGroupUsers.setAdapter(mUserAdapter);

		super.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (checkForm())
				{
					if (mGroup == null) onlineCreateNewGroup();
					else onlineEditGroup();
				}
			}
		});

		super.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				GroupEditDialog.super.dismiss();
			}
		});
		setupAddButtons();
	}

	private void onlineEditGroup()
	{
		final AEditGroupTask task = new AEditGroupTask() {
			@Override
			protected void handleResult(Integer _result)
			{
				mProgress.dismiss();
				// The edit succeeds only if there is no error, a result exists and it equals this
				// group's id.
				if (!super.hasError() && _result != null && mGroup.getId() == _result.intValue())
				{
					applyChangesToGroup();
					GroupEditDialog.super.dismiss();
				}
				else
				{
					// On failure the dialog stays open; the message includes the task's error text
					// only when one is reported.
					final AlertDialog.Builder builder = new AlertDialog.Builder(GroupEditDialog.super.getContext())
							.setTitle(R.string.error)
							.setMessage(
									GroupEditDialog.super.getContext().getString(R.string.error)
											+ (super.hasError() ? ": " + super.getError() : "")).setPositiveButton(R.string.ok, null);
					builder.create().show();
				}
			}
		};
		// mProgress is assigned before execute, since handleResult dismisses it.
		mProgress = ProgressDialog.show(super.getContext(), super.getContext().getString(R.string.please_wait), super.getContext()
				.getString(R.string.please_wait), true, true, new TaskCancelListener(task));
		task.execute(mGroupName.getText().toString().trim(), mGroup.getId(), mUsers);
	}

	private void onlineCreateNewGroup() // create new group (online)
	{
		final AAddGroupTask task = new AAddGroupTask() {
			@Override
			protected void handleResult(UsersGroup _result)
			{
				mProgress.dismiss();

				if (!super.hasError() && _result != null)
				{
					// The returned group is registered with the manager and becomes mGroup before
					// memberships are applied to it.
					DefaultApplication.GetUserGroupsManager().addGroup(_result);
					mGroup = _result;
					applyChangesToGroup();
					GroupEditDialog.super.dismiss();
				}
				else
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(GroupEditDialog.super.getContext())
							.setTitle(R.string.error)
							.setMessage(
									GroupEditDialog.super.getContext().getString(R.string.error)
											+ (super.hasError() ? ": " + super.getError() : "")).setPositiveButton(R.string.ok, null);
					builder.create().show();
				}
			}
		};
		mProgress = ProgressDialog.show(super.getContext(), super.getContext().getString(R.string.please_wait), super.getContext()
				.getString(R.string.please_wait), true, true, new TaskCancelListener(task));
		task.execute(new UsersGroup(mGroupName.getText().toString().trim()), mUsers);
	}

	private void loadCurrentValues()
	{
		// Fields start empty for a new group; for an edit, the name and the group's current
		// members are loaded from the managers.
		mGroupName.setText("");
		mUsers.clear();
		if (mGroup != null) // editing a group
		{
			mGroupName.setText(mGroup.getName());
			mUsers.addAll(DefaultApplication.GetUsersManager().getUsers(mGroup));
			mUserAdapter.notifyDataSetChanged();
		}
	}

	private void setupAddButtons()
	{
		super.findViewById(R.id.button_add_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				final List<User> list = DefaultApplication.GetUsersManager().getUsers(null);
				Messages.ShowMultiSelectionDialog(list, R.string.add_user, GroupEditDialog.super.getContext(), new IParamAction<List<User>>() {
					@Override
					public void Do(List<User> _t)
					{
						addUsers(_t);
					}
				});
			}
		});
		// Without any groups the add-group button is hidden.
		if (DefaultApplication.GetUserGroupsManager().getGroupListPointer().size() == 0) super.findViewById(R.id.button_add_group).setVisibility(View.GONE);
		else
		{
			super.findViewById(R.id.button_add_group).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					final List<UsersGroup> list = DefaultApplication.GetUserGroupsManager().getGroupListPointer();
					Messages.ShowMultiSelectionDialog(list, R.string.add_group, GroupEditDialog.super.getContext(), new IParamAction<List<UsersGroup>>() {
						@Override
						public void Do(List<UsersGroup> _t)
						{
							// Members of every picked group are added; addUsers skips those
							// already listed.
							for (UsersGroup group : _t)
								addUsers(DefaultApplication.GetUsersManager().getUsers(group));
						}
					});
				}
			});
		}
	}

	private void addUsers(List<User> _users)
	{
		for (User user : _users)
			if (!mUsers.contains(user)) mUsers.add(user);
		mUserAdapter.notifyDataSetChanged();
	}

	/**
	 * Rewrites memberships in two steps: first every current member loses the group, then each
	 * user in mUsers gains it. A user in both lists ends up a member again, and one dropped from
	 * mUsers stays removed.
	 */
	private void applyChangesToGroup()
	{
		mGroup.setName(mGroupName.getText().toString().trim());
		final List<User> users = DefaultApplication.GetUsersManager().getUsers(mGroup);
		for (User user : users)
			user.removeGroup(mGroup);
		for (User user : mUsers)
			user.addGroup(mGroup);
		mGroup.notifyChanged();
	}

	private boolean checkForm()
	{
		// Only the name is required; a group may be saved without members.
		if (mGroupName.getText().toString().trim().isEmpty())
		{
			Messages.ShowMessage(R.string.please_fill_in_all_fields, super.getContext());
			return false;
		}
		return true;
	}

}
