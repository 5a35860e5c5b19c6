/*
 * Keeps the remember-login preference in step with the checkbox. Unchecking turns auto login off,
 * hides its box and removes the saved email. Checking turns auto login on, shows its box and saves
 * the email. It also saves the SHA-1 hash of the password field, unless the field already holds
 * the stored value. All edits go out in one commit.
 */
package com.jalralin.mannschaftskasse.listener;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.util.SimpleSHA1;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Stores or clears the remembered login when the "remember login" box changes
 */
public class RememberLogin_CheckListener implements CompoundButton.OnCheckedChangeListener {

	private CheckBox mAutoLogin;
	private TextView mTvLoginEmail;
	private TextView mTvPassword;
	
	/**
	 * Takes the password view before the email view, the reverse of the field order.
	 */
	public RememberLogin_CheckListener(CheckBox _autoLogin, TextView _TvPassword, TextView _TvLoginEmail){
		mAutoLogin = _autoLogin;
		mTvLoginEmail = _TvLoginEmail;
		mTvPassword = _TvPassword;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// If any view is null, nothing is written, not even the remember flag.
		if (mAutoLogin == null || mTvLoginEmail == null || mTvPassword == null) {
			return;
		}

		SharedPreferences.Editor edit = DefaultApplication.GetPreferences().edit();
		edit.putBoolean("login_remember", isChecked);

		if(!isChecked){
			// Unchecking the auto-login box also fires LoginFragment's auto-login listener, which
			// commits login_automatic as false on its own.
			mAutoLogin.setChecked(false);
			mAutoLogin.setVisibility(View.GONE);
			// Removes only the email entry; the login_password entry is left as it is.
			edit.remove("login_email");
		}
		else{
			mAutoLogin.setChecked(true);
			mAutoLogin.setVisibility(View.VISIBLE);
			try {
				// Same rule as LoginFragment.login: text equal to the stored value counts as
				// already hashed and is not stored again.
				if(!DefaultApplication.GetPreferences().getString("login_password", "").equals(mTvPassword.getText().toString()))
					edit.putString("login_password", SimpleSHA1.SHA1(mTvPassword.getText().toString()));
			} catch (NoSuchAlgorithmException e) {
				// On a hashing error the password stays as stored, while the flag and the email
				// are still saved.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			edit.putString("login_email", mTvLoginEmail.getText().toString());
		}
		edit.commit();		
	}
	
}
