/*
 * Login screen for the app. On creation it restores the remembered email, password and checkbox
 * states from the shared preferences, and it may log in at once when auto login is on. A login
 * first validates the input. It then turns the password into a SHA-1 hash, unless the text already
 * equals the stored value. It can save the credentials, flips the root flipper to its progress
 * page and starts a LoginTask. The forgot-password dialog runs a ForgotPasswordTask behind a
 * progress dialog that can be cancelled. The public dismissProgress and setDisplayedChild methods
 * are the hooks for closing that dialog and switching pages.
 */
package com.jalralin.mannschaftskasse.fragments.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalralin.mannschaftskasse.CreateTeamActivity;
import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.AForgotPasswordTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.ALoginTask;
import com.jalralin.mannschaftskasse.listener.RememberLogin_CheckListener;
import com.jalralin.mannschaftskasse.listener.TaskCancelListener;
import com.jalralin.mannschaftskasse.tasks.login.ForgotPasswordTask;
import com.jalralin.mannschaftskasse.tasks.login.LoginTask;
import com.jalralin.mannschaftskasse.util.SimpleSHA1;

public class LoginFragment extends Fragment{

	/**
	 * Set only by sendPasswordMail, so it stays null until a password request has been made.
	 */
	private ProgressDialog mProgress;
	private TextView mTvLoginEmail;
	private TextView mTvPassword;
	/**
	 * Child 0 holds the login form and child 1 the progress page.
	 */
	public ViewFlipper mRootFlipper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login, container, false);
		
		mRootFlipper	= (ViewFlipper) view.findViewById(R.id.root);
		mTvPassword		= (TextView) view.findViewById(R.id.edit_login_password);
		mTvLoginEmail	= (TextView) view.findViewById(R.id.edit_login_id);
		
		// Runs after the field lookups because it writes into both text fields, and an auto login
		// flips mRootFlipper.
		setupLoginCheckBoxes(view);

		
		view.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pw = mTvPassword.getText().toString();
				String email = mTvLoginEmail.getText().toString();
				// Note the argument order: password first, then email.
				login(pw,email);
			}
		});
		view.findViewById(R.id.button_create_team).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the application has no current activity, the click does nothing.
				Activity a = DefaultApplication.GetActivity();
				if(a != null){
					Intent i = new Intent(getActivity(), CreateTeamActivity.class);
					a.startActivity(i);
				}
			}
		});
		view.findViewById(R.id.button_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgotPasswordDialog();
			}
		});
		
		return view;
	}

	/**
	 * Show dialog for entering email to send password request
	 */
	private void forgotPasswordDialog(){
		final EditText input = new EditText(getActivity());
		// Prefills the dialog with whatever email is typed in the login form.
		if(mTvLoginEmail != null){
			input.setText(mTvLoginEmail.getText());
		}
		input.setHint(R.string.email);
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.password_forgotten)
		.setMessage("Bitte geben Sie die E-Mail-Adresse Ihres Accounts an:")
		.setView(input)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The email is trimmed but not checked for being empty before the task starts.
				sendPasswordMail(input.getText().toString().trim());
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.create()
		.show();
	}
	
	/**
	 * Execute forgotPasswordTask
	 * @param _email
	 */
	private void sendPasswordMail(String _email){
		AForgotPasswordTask task = new ForgotPasswordTask(this);
		// The dialog is indeterminate and can be cancelled; cancelling it cancels the task through
		// TaskCancelListener.
		mProgress = ProgressDialog.show(getActivity(), getString(R.string.password_forgotten), getString(R.string.please_wait), true, true, new TaskCancelListener(task));
		task.execute(_email);
	}
	
	/**
	 * Restores the remembered login and sets up the remember/auto login check boxes
	 * @param view
	 */
	private void setupLoginCheckBoxes(View view){
		CheckBox autoLogin		= (CheckBox) view.findViewById(R.id.auto_login);
		CheckBox rememberLogin	= (CheckBox) view.findViewById(R.id.remember_login);
		
		// Both flags default to false when no value is stored.
		rememberLogin.setChecked(DefaultApplication.GetPreferences().getBoolean("login_remember", false));
		autoLogin.setChecked(DefaultApplication.GetPreferences().getBoolean("login_automatic", false));
		if(rememberLogin.isChecked()){
			mTvLoginEmail.setText(DefaultApplication.GetPreferences().getString("login_email", ""));
			mTvPassword.setText(DefaultApplication.GetPreferences().getString("login_password", ""));
			// Shows the auto-login box only while remember is checked.
			autoLogin.setVisibility(View.VISIBLE);
			if(autoLogin.isChecked()){
				// The stored password is already a hash; login sees that it equals the stored
				// value and sends it unhashed a second time.
				String pw = DefaultApplication.GetPreferences().getString("login_password", "");
				String email = DefaultApplication.GetPreferences().getString("login_email", "");
				this.login(pw, email);
			}
		}

		// Listeners are attached only after the states are restored, so the setChecked calls above
		// do not trigger preference writes.
		rememberLogin.setOnCheckedChangeListener(new RememberLogin_CheckListener(autoLogin, mTvPassword, mTvLoginEmail));
		autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DefaultApplication.GetPreferences().edit().putBoolean("login_automatic", isChecked).commit();
			}
		});
	}

	/**
	 * Authenticate with server
	 * @param _pwUnHashed
	 * @param _email
	 */
	private void login(String _pwUnHashed, String _email){
		// Password is checked before email, so when both are empty only the password toast
		// appears.
		if(_pwUnHashed == null || _pwUnHashed.isEmpty()){
			Toast.makeText(getActivity(), "Bitte Passwort eingeben", Toast.LENGTH_SHORT).show();
			return;
		}
		if(_email == null || _email.isEmpty()){
			Toast.makeText(getActivity(), "Bitte E-Mail-Adresse eingeben", Toast.LENGTH_SHORT).show();
			return;
		}
		String pwHash;

		// Text equal to the stored value counts as already hashed. A remembered login fills the
		// field with the stored hash, and that hash is sent unchanged instead of the hash of the
		// hash.
		if(DefaultApplication.GetPreferences().getString("login_password", "").equals(_pwUnHashed))
			pwHash = _pwUnHashed;
		else{
			try {
				pwHash = SimpleSHA1.SHA1(_pwUnHashed);
			} catch (Exception e) {
				// A hashing failure aborts the login: nothing is saved and no task starts.
				Toast.makeText(getActivity(), "Verschlüsselungsfehler!", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		/*
		 * Save password and email address 
		 */
		if(DefaultApplication.GetPreferences().getBoolean("login_remember", false)){
			SharedPreferences.Editor edit = DefaultApplication.GetPreferences().edit();
			try {
				edit.putString("login_password", pwHash);
			} catch (Exception e) {
				e.printStackTrace();
			}
			edit.putString("login_email", _email);
			edit.commit();
		}
		/*
		 * Start Login task and display progress screen
		 */
		ALoginTask task = new LoginTask(this, pwHash);
		// Switches to the progress page before the task starts.
		mRootFlipper.setDisplayedChild(1);
		task.execute(_email, pwHash);

	}
	
	/**
	 * Closes progress dialog for password request
	 */
	public void dismissProgress(){
		// Null-guarded because mProgress exists only after sendPasswordMail.
		if(mProgress != null){
			mProgress.dismiss();
		}
	}
	
	/**
	 * Shows or hides login screen
	 * @param i display 0, progress 1
	 */
	public void setDisplayedChild(int i){
		// The guard covers calls made before onCreateView has assigned the flipper.
		if(mRootFlipper != null){
			mRootFlipper.setDisplayedChild(i);
		}
	}
}
