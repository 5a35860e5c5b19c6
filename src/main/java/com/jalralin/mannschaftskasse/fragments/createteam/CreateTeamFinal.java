/*
 * Is the last team-creation step for a user who is not logged in. "New account" moves on to
 * CreateAdminFragment. "Login" asks for email and password, hashes the password with SHA1, and
 * runs ALoginTask behind a cancelable progress dialog. After a successful login, the user is
 * stored as current. The team from the team manager, the MTemp logo and the same still-open dialog
 * are then passed to CreateAdminFragment.Upload.
 */
package com.jalralin.mannschaftskasse.fragments.createteam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.abstracts.tasks.ALoginTask;
import com.jalralin.mannschaftskasse.util.SimpleSHA1;

public class CreateTeamFinal extends Fragment {
	/**
	 * Created in loginAndUploadTeam. It is dismissed by the login callback on failure, or handed
	 * on to Upload.
	 */
	private ProgressDialog mProgress;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.create_team_finish, container, false);

		setupNextListener(view);
		
		return view;
	}

	private void setupNextListener(View _view) {
		_view.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// show Dialog with edittexts for eMail and Password...
				showLoginDialog();
			}
		});

		_view.findViewById(R.id.button_new_account).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
            	AMyActivity myActivity = DefaultApplication.GetActivity();
            	
            	if(myActivity != null) {
            		myActivity.updateContent(R.string.title_create_admin, CreateAdminFragment.class.getName(), true);
            	}
			}
		});
	}

	private void showLoginDialog() {
		// layout for the edittexts/textviews
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tParams.setMargins(20, 10, 20, 10);
		
		LinearLayout ll = new LinearLayout(this.getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		
		final EditText emailInput = new EditText(this.getActivity());
		emailInput.setHint(R.string.email);
		// Requests an email keyboard for the address field.
		emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		final EditText pwInput = new EditText(this.getActivity());
		pwInput.setHint(R.string.password);
		// Masks the typed password.
		pwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		ll.addView(emailInput, tParams);
		ll.addView(pwInput, tParams);
		
		new AlertDialog.Builder(this.getActivity())
		.setTitle(R.string.login)
		.setView(ll)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						try {
							// The password is hashed untrimmed while the email is trimmed. If
							// hashing throws, only the toast appears and no login starts.
							String userPassword = SimpleSHA1.SHA1(pwInput.getText().toString());
							String userMail = emailInput.getText().toString().trim();

							loginAndUploadTeam(userMail, userPassword);
						} catch (Exception e) {
							Toast.makeText(CreateTeamFinal.super.getActivity(), "Verschlüsselungsfehler!", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void loginAndUploadTeam(String _email, final String _passwordHash) {
		// Declared before the dialog so the dialog's cancel listener can cancel it. It is started
		// only at the end.
		final ALoginTask task = new ALoginTask() {
			@Override
			protected void handleResult(UserSelfLoginObject _t) {
				// A missing user or team list counts as failure just like a task error. The
				// message ends in ": " plus the error, or in a plain ".".
				if (_t == null || _t.user == null || _t.teams == null || super.hasError()) {
					mProgress.dismiss();
					new AlertDialog.Builder(
							CreateTeamFinal.super.getActivity())
							.setTitle(R.string.error)
							.setMessage(CreateTeamFinal.super.getString(R.string.login_failed) +  (super.hasError() ? ": " + super.getError() : "."))
							.setPositiveButton(R.string.ok,
									null).create().show();
				} else {
					// If the user cancelled the dialog, it is no longer showing and the result is
					// dropped. Otherwise, cancelling is switched off for the upload that follows.
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.setCancelable(false);

						// The locally computed hash is attached to the returned user before it is
						// stored.
						_t.user.setPassword(_passwordHash);

						// Must come before Upload, whose success path counts and extends this
						// user's team list.
						DefaultApplication.GetUserSelfManager().setCurrentUser(_t.user, _t.teams, _t.teamInvites);
						
						CreateAdminFragment.Upload(DefaultApplication.GetTeamManager().getTeam(), (Bitmap) DefaultApplication.MTemp, mProgress, CreateTeamFinal.super.getActivity());
					}
				}
			}
		};
		
		// Cancelable dialog. Cancelling it cancels the login task with interruption allowed.
		mProgress = ProgressDialog
				.show(CreateTeamFinal.super.getActivity(),
						CreateTeamFinal.super
								.getString(R.string.title_login),
						CreateTeamFinal.super
								.getString(R.string.please_wait),
						true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(
									DialogInterface _dialog) {
								task.cancel(true);
							}
						});
		
		// Passes the trimmed email and the password hash as task parameters.
		task.execute(_email, _passwordHash);
	}
}
