/*
 * Handles the admin-account step of team creation. It previews the pending team from the team
 * manager, using the logo bitmap kept in DefaultApplication.MTemp. On OK it validates the form,
 * shows a progress dialog, builds an ADMIN user with a SHA1-hashed password, and hands it to
 * AddUserTask together with this fragment. dismissProgress lets code that holds the fragment close
 * that dialog. The static Upload posts a team with its logo and, on success, opens
 * SelectTeamActivity. CreateTeamFinal also calls Upload after a login.
 */
package com.jalralin.mannschaftskasse.fragments.createteam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.SelectTeamActivity;
import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.abstracts.tasks.team.AAddTeamWithLogoTask;
import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.manager.RessourcesManager;
import com.jalralin.mannschaftskasse.tasks.createadmin.AddUserTask;
import com.jalralin.mannschaftskasse.util.Messages;
import com.jalralin.mannschaftskasse.util.SimpleSHA1;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CreateAdminFragment extends Fragment {
	
	/**
	 * Form inputs. The two password fields must hold identical text before an account is built.
	 */
	private EditText mAdminName, mAdminPhone, mAdminMail, mAdminPassword0, mAdminPassword1;
	/**
	 * Stays null until a valid form is submitted, which is why dismissProgress checks for null.
	 */
	public ProgressDialog mProgress;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.createteam_admin, container,
				false);

		mAdminName = (EditText) view.findViewById(R.id.edit_name);
		mAdminPhone = (EditText) view.findViewById(R.id.edit_phone);
		mAdminMail = (EditText) view.findViewById(R.id.edit_mail);
		mAdminPassword0 = (EditText) view.findViewById(R.id.edit_password0);
		mAdminPassword1 = (EditText) view.findViewById(R.id.edit_password1);
		
		// initialize Team Logo etc...
		Team team = DefaultApplication.GetTeamManager().getTeam();
		((ImageView) view.findViewById(R.id.image_teamlogo_background)).setImageResource(RessourcesManager.getBackgroundRessourceId(team.getLogoBackground()));
		((ImageView) view.findViewById(R.id.image_teamlogo)).setImageBitmap((Bitmap) DefaultApplication.MTemp);
		((TextView) view.findViewById(R.id.text_teamname)).setText(team.getName());
		((TextView) view.findViewById(R.id.text_teamseason)).setText(team.getSeason());
		view.findViewById(R.id.text_teamcolor).setBackgroundColor(team.getColor(0));
		view.findViewById(R.id.image_drawer).setVisibility(View.GONE);
		TitlePanelSetup.SetupFooterPanel(view);

		setupClickListener(view);

		return view;
	};

	private void setupClickListener(View view) {
		// hide cancel button
		view.findViewById(R.id.button_cancel).setVisibility(View.GONE);

		view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkForm shows its own message for the first rule that fails, so nothing else
				// is done here. The progress dialog is indeterminate and cannot be cancelled while
				// the upload runs.
				if (checkForm()) {
					mProgress = ProgressDialog.show(getActivity(),
							getString(R.string.title_login),
							getString(R.string.please_wait), true, false);
					upload(createAdmin());
				}
			}
		});
	}
	
	private void upload(User _usr) {
		// The task gets this fragment as well as the user, so it can reach the fragment (for
		// example dismissProgress) when it finishes.
		new AddUserTask(this).execute(_usr);
	}

	/**
	 * The caller must already be showing _progress. This method dismisses it only on failure. The
	 * fallback message is resolved up front from _activity, before the task runs.
	 */
	public static void Upload(final Team _team, final Bitmap _logo, final ProgressDialog _progress, final Activity _activity) {
		final String connectionError = _activity.getString(R.string.connection_error);
		new AAddTeamWithLogoTask(_logo) {
		
			@Override
			protected void handleResult(Team _t) {
				
	            // Success requires both a returned team and no error recorded by the task.
	            if(_t != null && !super.hasError()) {
	            	if(DefaultApplication.IsAllowStatistics()) {
						Map<String, String> map = new HashMap<String, String>();
	                	// The new team is only added to the user's list further down, hence the
	                	// +1. A user with 2 teams logs "3".
	                	map.put("total_team_count", String.valueOf(DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().size() + 1));
						FlurryAgent.logEvent("TEAM_CREATED", map);
	            	}

	            	AMyActivity myActivity = DefaultApplication.GetActivity();

	            	// Navigation needs the app's current activity. Without one, the success path
	            	// does nothing further.
	            	if(myActivity != null) {
		                Intent intent = new Intent(_activity, SelectTeamActivity.class);
		                
		                DefaultApplication.GetTeamManager().clear();
		                // The created team is added to the user's selectable teams so that
		                // SelectTeamActivity can offer it.
		                DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().add(new TeamSelectionItem(_t));
		                myActivity.startActivity(intent);
	            	}
	            } else {
		            // no notification - show local alert dialog
					_progress.dismiss();
					// Shows the task's error text when there is one, and the generic connection
					// error otherwise.
					new AlertDialog.Builder(_activity)
					.setTitle(R.string.error)
					.setMessage(super.hasError() ? super.getError() : connectionError)
					.setPositiveButton(R.string.ok,
							null).create()
							.show();
	            }
			}}.execute(_team);
	}

	/**
	 * Checks in this order: all fields non-empty (name, phone and mail trimmed; passwords
	 * untrimmed), then mail pattern, then length, then match. For example, a 6-character password
	 * like "abc123" stops at password_too_short.
	 */
	private boolean checkForm() {
		boolean result = false;
		String pw0 = mAdminPassword0.getText().toString();
		String pw1 = mAdminPassword1.getText().toString();

		if (!mAdminName.getText().toString().trim().isEmpty()
				&& !mAdminPhone.getText().toString().trim().isEmpty()
				&& !mAdminMail.getText().toString().trim().isEmpty()
				&& !pw0.isEmpty()
				&& !pw1.isEmpty()) {

			Pattern pattern = Pattern.compile(DefaultApplication.EMAIL_PATTERN);

			if (!pattern.matcher(mAdminMail.getText().toString().trim())
					.matches()) {
				Messages.ShowMessage(R.string.email_not_valid,
						this.getActivity());
			} else {
				// Only the first password's length is checked, because the second must equal it to
				// pass.
				if (pw0.length() < 7) {
					Messages.ShowMessage(R.string.password_too_short,
							this.getActivity());
				} else {
					if (pw0.equals(pw1)) {
						result = true;
					} else {
						Messages.ShowMessage(R.string.passwords_dont_match,
								this.getActivity());
					}
				}
			}
		} else {
			Messages.ShowMessage(R.string.please_fill_in_all_fields,
					this.getActivity());
		}

		return result;
	}

	/**
	 * Builds the user from the trimmed fields. The password is stored as the SHA1 result, not the
	 * typed text. If hashing throws, a toast appears and null is returned.
	 */
	private User createAdmin() {
		User result = new User();

		result.setName(mAdminName.getText().toString().trim());
		result.setPhone(mAdminPhone.getText().toString().trim());
		result.setMail(mAdminMail.getText().toString().trim());
		result.setRank(ERanks.ADMIN);

		try {
			result.setPassword(SimpleSHA1.SHA1(mAdminPassword0.getText()
					.toString()));
		} catch (Exception e) {
			Toast.makeText(this.getActivity(), "Verschlüsselungsfehler!", Toast.LENGTH_SHORT).show();
			result = null;
		}

		return result;
	}
	
	/**
	 * Does nothing when no dialog has been shown yet.
	 */
	public void dismissProgress() {
		if(mProgress != null) {
			mProgress.dismiss();
		}
	}
}
