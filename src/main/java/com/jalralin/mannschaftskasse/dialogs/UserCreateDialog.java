/*
 * Collects an email, name, rank and group choices to add a team member, in two steps driven by the
 * OK button. The first OK click validates the typed email and locks it through setEmail, which
 * rejects an address already in the local users list or else starts GetUserForInviteTask with this
 * dialog. A later OK click either invites mUserFromDB through InviteTask when that field is set,
 * or builds a new User and submits it through an AAddUserTask. mEmail, mUserFromDB and
 * mProgressDialog are the state shared between the button handler and the background tasks.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.invitation.AInviteTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AAddUserTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AGetUserForInviteTask;
import com.jalralin.mannschaftskasse.adapters.spinner.RankAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.enums.EMembershipState;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.UsersFragment;
import com.jalralin.mannschaftskasse.tasks.usercreate.GetUserForInviteTask;
import com.jalralin.mannschaftskasse.tasks.usercreate.InviteTask;
import com.jalralin.mannschaftskasse.util.Messages;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCreateDialog extends Dialog {

	private View						mProgressView;
	public ImageButton				mAdressbookButton;
	public LinearLayout				mUserCreationForm;
	public EditText						mUserEmail;
	/**
	 * Read by the OK handler to choose invite over add; nothing in this class assigns it, so it
	 * stays null unless set from outside.
	 */
	public User								mUserFromDB;
	/**
	 * Null until an email is accepted; while it is null, OK means "validate the email" rather than
	 * "submit".
	 */
	public String							mEmail;
	public EditText						mUserName;
	private LinearLayout			mUserGroup;
	private ProgressDialog		mProgressDialog;
	public UsersFragment			mParent;
	private Spinner						mUserRank;

	public UserCreateDialog(UsersFragment _Parent) {
		super(_Parent.getActivity());
		mParent = _Parent;
		createView();
		super.setTitle(R.string.title_add_user);
	}

	/**
	 * A null email leaves the form in its first step, the same as the one-argument constructor.
	 */
	public UserCreateDialog(UsersFragment _Parent, String _email) {
		super(_Parent.getActivity());
		mParent = _Parent;
		createView();
		super.setTitle(R.string.title_add_user);
		if (_email != null) {
			setEmail(_email);
		}
	}

	/**
	 * Prefills the name from the given user; an email, if present, goes through setEmail and so
	 * starts the duplicate check and lookup at once.
	 */
	public UserCreateDialog(UsersFragment _Parent, User _data) {
		super(_Parent.getActivity());
		mParent = _Parent;
		createView();
		super.setTitle(R.string.title_add_user);
		mUserName.setText(_data.getName());
		if (_data.getMail() != null) {
			setEmail(_data.getMail());
		}
	}

	private void createView() {
		super.setContentView(R.layout.users_create_dialog);
		mProgressView = super.findViewById(R.id.progress);
		mAdressbookButton = (ImageButton) super.findViewById(R.id.button_adressbook);
		mUserCreationForm = (LinearLayout) super.findViewById(R.id.create_form);
		mUserEmail = (EditText) super.findViewById(R.id.edit_mail);
		mUserName = (EditText) super.findViewById(R.id.edit_name);
		mUserGroup = (LinearLayout) super.findViewById(R.id.list_groups);
		fillUserGroupList();
		mUserRank = (Spinner) super.findViewById(R.id.spinner_rank);
		mUserRank.setAdapter(new RankAdapter(super.getContext()));
		// Spinner positions are mapped back through ERanks.values() elsewhere, so adapter order
		// and enum order are treated as the same here too.
		mUserRank.setSelection(ERanks.MEMBER.ordinal());
		setupClickListener();
	}

	/**
	 * Locks the email field and address-book button so the checked address cannot change;
	 * checkUserForEmail lifts the lock again on a duplicate.
	 */
	protected void setEmail(String _email) {
		mEmail = _email;
		mUserEmail.setText(mEmail);
		mUserEmail.setEnabled(false);
		mAdressbookButton.setEnabled(false);
		checkUserForEmail(mEmail);
	}

	/**
	 * Uses exact equals, so an address that differs only in case counts as new; on a match mEmail
	 * returns to null so the next OK click validates again.
	 */
	private void checkUserForEmail(String _email) {
		mProgressView.setVisibility(View.VISIBLE);
		for (User u : DefaultApplication.GetUsersManager().getListPointer())
			if (_email.equals(u.getMail())) {
				mEmail = null;
				mUserEmail.setEnabled(true);
				mAdressbookButton.setEnabled(true);
				mProgressView.setVisibility(View.GONE);
				Toast.makeText(super.getContext(), R.string.user_already_exists, Toast.LENGTH_LONG).show();
				return;
			}
		// With no local match the progress view stays visible; hideProgress is public so it can be
		// cleared from outside once the lookup ends.
		AGetUserForInviteTask task = new GetUserForInviteTask(this);
		task.execute(_email);
	}

	private void fillUserGroupList() {
		List<UsersGroup> groups = DefaultApplication.GetUserGroupsManager().getGroupListPointer();

		for (UsersGroup g : groups) {
			CheckBox child = new CheckBox(super.getContext());
			child.setText(g.getName());
			// The tag carries the group object so getSelectedGroups can read the selection
			// straight from the checkboxes.
			child.setTag(g);
			mUserGroup.addView(child);
		}
		if (groups.size() == 0) {
			super.findViewById(R.id.no_groups).setVisibility(View.VISIBLE);
		}
	}

	public void hideProgress() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.GONE);
		}
	}

	private void setupClickListener() {
		mAdressbookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCreateDialog.super.dismiss();
				mParent.newUserFromAdressbook();
			}
		});
		super.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step one while no email is accepted; after that, a looked-up user is invited and
				// otherwise a new user is created.
				if (mEmail == null) {
					String email = mUserEmail.getText().toString().trim();
					if (validateEmail(email)) {
						setEmail(email);
					}
				} else if (mUserFromDB != null) {
					onlineInviteUser();
				} else {
					onlineAddUser();
				}
			}
		});
		super.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCreateDialog.super.dismiss();
			}
		});
	}

	private void onlineAddUser() {
		if (!checkForm()) {
			Context act = super.getContext();
			new AlertDialog.Builder(act)
					.setMessage(act.getString(R.string.please_fill_in_all_fields)).setCancelable(false)
					.setPositiveButton(act.getString(R.string.ok), null).create().show();
		} else {
			// On success the new user joins the users manager and any deleted-user entry with the
			// same id is removed before the dialog closes.
			AAddUserTask task = new AAddUserTask() {
				@Override
				protected void handleResult(User _result) {
					// mProgressDialog is assigned before execute below, so it is already set when
					// this callback runs.
					mProgressDialog.dismiss();
					if (!super.hasError() && _result != null) {
						DefaultApplication.GetUsersManager().add(_result);
						DefaultApplication.GetUsersManager().removeDeletedUser(_result.getId());
						UserCreateDialog.super.dismiss();
					} else {
						// Shows the task's own error when it has one, otherwise a generic
						// connection error, which also covers a null result without an error.
						new AlertDialog.Builder(UserCreateDialog.super.getContext()).setTitle(R.string.error)
								.setMessage(super.hasError() ? super.getError() : DefaultApplication.GetActivity().getString(R.string.connection_error))
								.setPositiveButton(R.string.ok, null).create().show();
					}
				}
			};

			Context c = super.getContext();
			mProgressDialog = ProgressDialog.show(c, c.getString(R.string.please_wait), c.getString(R.string.submitting), true,
					false);
			task.execute(createUser());
		}
	}

	private void onlineInviteUser() {
		AInviteTask task = new InviteTask(this);

		Context c = super.getContext();
		mProgressDialog = ProgressDialog.show(c, c.getString(R.string.please_wait), c.getString(R.string.submitting), true, false);

		// Group and rank choices are written into the looked-up user before it is sent.
		mUserFromDB.setGroups(getSelectedGroups());
		mUserFromDB.setRank(ERanks.values()[mUserRank.getSelectedItemPosition()]);
		task.execute(mUserFromDB);
	}

	/**
	 * Matches the email field's current trimmed text against EMAIL_PATTERN; on a mismatch a
	 * message is shown and false keeps mEmail null.
	 */
	private boolean validateEmail(String _email) {
		Pattern pattern = Pattern.compile(DefaultApplication.EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(mUserEmail.getText().toString().trim());
		if (!matcher.matches()) {
			Messages.ShowMessage(R.string.email_not_valid, super.getContext());
			return false;
		}
		return true;
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Spinner position 0 fails the check: with name and email filled but the rank at position 0,
	 * the result is false and the "fill in all fields" alert appears.
	 */
	private boolean checkForm() {
		return !mUserEmail.getText().toString().trim().isEmpty() && !mUserName.getText().toString().trim().isEmpty()
				&& mUserRank.getSelectedItemPosition() > 0;
	}

	private List<UsersGroup> getSelectedGroups() {
		List<UsersGroup> groups = new Vector<UsersGroup>();
		// Walks the checkboxes from last to first, so the list holds the checked groups in reverse
		// display order.
		for (int i = mUserGroup.getChildCount() - 1; i >= 0; i--) {
			CheckBox cb = (CheckBox) mUserGroup.getChildAt(i);
			if (cb.isChecked()) {
				groups.add((UsersGroup) cb.getTag());
			}
		}
		return groups;
	}

	/**
	 * mEmail is non-null here because onlineAddUser is reached only from the mEmail != null branch
	 * of the OK handler; the two string fields are left empty and the user starts as INVITED.
	 */
	private User createUser() {
		return new User(mUserName.getText().toString().trim(), mEmail.trim(), "",
				ERanks.values()[mUserRank.getSelectedItemPosition()], getSelectedGroups(), "", EMembershipState.INVITED);
	}

}
