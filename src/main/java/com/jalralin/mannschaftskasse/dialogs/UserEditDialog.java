/*
 * Shows an existing user's name, email and phone read-only and lets the rank and group memberships
 * change. OK collects the checked groups and chosen rank and hands them with the user's id to
 * EditUserTask, which receives this dialog. saveUser copies the same choices into mUser, and
 * dismissProgress closes the waiting dialog; both are public for code outside the class. The _new
 * flag only picks the title.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AEditUserTask;
import com.jalralin.mannschaftskasse.adapters.spinner.RankAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.tasks.useredit.EditUserTask;

import java.util.List;
import java.util.Vector;

public class UserEditDialog extends Dialog {

	private TextView						mUserEmail;
	private LinearLayout				mUserGroup;
	private ProgressDialog			mProgress;
	private TextView						mUserName;
	private Spinner							mUserRank;
	private TextView						mUserPhone;

	public User									mUser;
	private boolean							mNewUser;

	/**
	 * mUser is assigned before createView so that fillUserGroupList can pre-check the user's
	 * groups.
	 */
	public UserEditDialog(Context _act, User _user, boolean _new) {
		super(_act);
		mNewUser = _new;
		mUser = _user;
		createView();
		super.setTitle(mNewUser ? R.string.title_add_user : R.string.title_edit_user);
		loadCurrentValues();
	}

	private void createView() {
		super.setContentView(R.layout.user_edit_dialog);

		mUserName = (TextView) super.findViewById(R.id.text_name);
		mUserEmail = (TextView) super.findViewById(R.id.text_mail);
		mUserPhone = (TextView) super.findViewById(R.id.text_phone);
		mUserRank = (Spinner) super.findViewById(R.id.spinner_rank);

		mUserGroup = (LinearLayout) super.findViewById(R.id.list_groups);

		mUserRank.setAdapter(new RankAdapter(super.getContext()));

		setupClickListener();

		fillUserGroupList();
	}

	private void loadCurrentValues() {
		mUserName.setText(mUser.getName());
		mUserEmail.setText(mUser.getMail());
		mUserPhone.setText(mUser.getPhone());
		// Uses the rank's ordinal as the spinner position, relying on the adapter listing ranks in
		// enum order.
		mUserRank.setSelection(mUser.getRank().ordinal());

		// Sets every group box again, matching the user's groups to the box's tag object through
		// contains.
		for (int i = mUserGroup.getChildCount() - 1; i >= 0; i--) {
			CheckBox cb = (CheckBox) mUserGroup.getChildAt(i);
			cb.setChecked(mUser.getGroupsPointer().contains(cb.getTag()));
		}
	}

	private void fillUserGroupList() {
		List<UsersGroup> groups = DefaultApplication.GetUserGroupsManager().getGroupListPointer();

		for (UsersGroup g : groups) {
			CheckBox child = new CheckBox(super.getContext());
			child.setText(g.getName());
			child.setTag(g);
			// Pre-checks the user's current groups; loadCurrentValues sets the same state again
			// once the view is built.
			child.setChecked(mUser != null && mUser.getGroupsPointer().contains(g));
			mUserGroup.addView(child);
		}
		if (groups.size() == 0) {
			super.findViewById(R.id.no_groups).setVisibility(View.VISIBLE);
		}
	}

	private void setupClickListener() {
		super.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onlineEditUser();
			}
		});
		super.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserEditDialog.super.dismiss();
			}
		});
	}

	private void onlineEditUser() {
		AEditUserTask task = new EditUserTask(this);
		Context c = super.getContext();
		// The progress dialog is shown before the task starts so that dismissProgress has a dialog
		// to close.
		mProgress = ProgressDialog.show(c, c.getString(R.string.please_wait), c.getString(R.string.submitting), true, false);
		List<UsersGroup> groups = new Vector<UsersGroup>();
		for (int i = mUserGroup.getChildCount() - 1; i >= 0; i--) {
			CheckBox cb = (CheckBox) mUserGroup.getChildAt(i);
			if (cb.isChecked()) {
				groups.add((UsersGroup) cb.getTag());
			}
		}

		// Position 0 is raised to 1: a spinner left at position 0 submits ERanks.values()[1],
		// while positions 1 and above map to the constant with that ordinal.
		task.execute(mUser.getId(), groups, ERanks.values()[Math.max(1, mUserRank.getSelectedItemPosition())]);
	}

	/**
	 * Applies the same group and rank choices as onlineEditUser to the local user, replacing its
	 * groups rather than merging them.
	 */
	public void saveUser() {
		List<UsersGroup> groups = new Vector<UsersGroup>();
		for (int i = mUserGroup.getChildCount() - 1; i >= 0; i--) {
			CheckBox cb = (CheckBox) mUserGroup.getChildAt(i);
			if (cb.isChecked()) {
				groups.add((UsersGroup) cb.getTag());
			}
		}
		mUser.clearGroups();
		mUser.addGroups(groups);
		mUser.setRank(ERanks.values()[Math.max(1, mUserRank.getSelectedItemPosition())]);
	}

	public void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
}
