/*
 * Lets the logged-in user edit name, phone, mail and password, choose a team to open at startup,
 * and delete the account. Field values come from the current user. OK runs checkForm and passes
 * the values, together with a SHA-1 hash of a new password or null, to an edit task; Cancel
 * reloads the stored values. save copies the form into the current user object and the shared
 * preferences, including the per-user startup-team keys that setupAutoTeamSelectionElements reads.
 * Deleting the account goes through three dialogs; the last one asks for the password and sends
 * only its hash.
 */
package com.jalralin.mannschaftskasse.fragments.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.ADeleteAccountTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AEditSelfTask;
import com.jalralin.mannschaftskasse.adapters.spinner.AutoloadTeamAdapter;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.tasks.userselfedit.DeleteAccountTask;
import com.jalralin.mannschaftskasse.tasks.userselfedit.EditSelfTask;
import com.jalralin.mannschaftskasse.util.Messages;
import com.jalralin.mannschaftskasse.util.SimpleSHA1;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UserSelfEditFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	/**
	 * mPassword0 holds the new password and mPassword1 its repetition; leaving both empty keeps
	 * the current password.
	 */
	private EditText mName,
			mPhone,
			mMail,
			mPassword0,
			mPassword1;
	
	private Spinner mStartupTeam;
	
	private CheckBox mAutoLoadTeam;
	
	private ProgressDialog mProgress;
	
	/**
	 * Lists the current user's teams; save reads the team at the spinner's selected position from
	 * it.
	 */
	private ArrayAdapter<TeamSelectionItem> mStartupTeamAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.user_edit_self_fragment, container, false);
		
		v.findViewById(R.id.delete_account).setVisibility(View.VISIBLE);
		
		mName = (EditText) v.findViewById(R.id.edit_name);
		mPhone = (EditText) v.findViewById(R.id.edit_phone);
		mMail = (EditText) v.findViewById(R.id.edit_mail);
		mPassword0 = (EditText) v.findViewById(R.id.edit_password0);
		mPassword1 = (EditText) v.findViewById(R.id.edit_password1);
		
		mStartupTeam = (Spinner) v.findViewById(R.id.spinner_startup_team);
		mAutoLoadTeam = (CheckBox) v.findViewById(R.id.check_auto_team_select);
		
		setupAutoTeamSelectionElements();
		
		TitlePanelSetup.SetupTitlePanel(v, false, null);
		TitlePanelSetup.SetupFooterPanel(v);
		
		setupClickListener(v);
		
		loadCurrentValues();
		
		if(DefaultApplication.IsAllowStatistics()) {
			User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
			if(u!=null) {
				Map<String,String> params = new HashMap<String, String>();
				params.put("userrank", u.getRank().name());
				FlurryAgent.logEvent("EDIT_SELF_DISPLAYED", params);
			}
		}
		
		return v;
	}
	
	private void setupAutoTeamSelectionElements() {
		// Both keys end in the user id, so each account on the device keeps its own choice; -1
		// means no team was stored.
		boolean autoLoadEnabled = DefaultApplication.GetPreferences().getBoolean("enable_load_team_" + DefaultApplication.GetUserSelfManager().getCurrentUser().getId(), false);
		
		int autoLoadTeam = DefaultApplication.GetPreferences().getInt("auto_load_team_" + DefaultApplication.GetUserSelfManager().getCurrentUser().getId(), -1);
		
		mAutoLoadTeam.setVisibility(View.VISIBLE);
		mStartupTeam.setVisibility(View.VISIBLE);
		
		mAutoLoadTeam.setChecked(autoLoadEnabled);
		mStartupTeam.setEnabled(autoLoadEnabled);
		mAutoLoadTeam.setOnCheckedChangeListener(this);
		mStartupTeam.setAdapter(mStartupTeamAdapter = new AutoloadTeamAdapter(super.getActivity(), DefaultApplication.GetUserSelfManager().getCurrentUsersTeams()));

		// With no stored team, the team currently held by the team manager is preselected.
		if(autoLoadTeam == -1)
			autoLoadTeam = DefaultApplication.GetTeamManager().getTeam().getId();
		
		// Selects the row whose team id matches; if none matches, the spinner keeps its default
		// selection.
		for(int i = mStartupTeamAdapter.getCount()-1; i>=0 ; i--) {
			if(autoLoadTeam == mStartupTeamAdapter.getItem(i).mTeam.getId()) {
				mStartupTeam.setSelection(i);
				break;
			}
		}
	}
	
	private void setupClickListener(View v) {
		v.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(checkForm())
					onlineEditSelf();					
			}
		});
		
		v.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCurrentValues();
			}
		});
		
		v.findViewById(R.id.button_delete_accout).setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				deleteAccountAsk0();
			}
		});
	}
	
	/**
	 * First of three confirmations; each Yes opens the next dialog and any No ends the chain with
	 * nothing sent.
	 */
	private void deleteAccountAsk0() {
		new AlertDialog.Builder(super.getActivity())
			.setMessage(super.getString(R.string.ask_delete_account0))
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(super.getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteAccountAsk1();
				}
			}).create().show();
	}
	
	private void deleteAccountAsk1() {
		new AlertDialog.Builder(super.getActivity())
		.setTitle(R.string.ask_delete_short)
		.setMessage(super.getString(R.string.ask_delete_account1))
		.setNegativeButton(R.string.no, null)
		.setPositiveButton(super.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAccountAsk2();
			}
		}).create().show();
	}
	
	private void deleteAccountAsk2() {
		final EditText input = new EditText(super.getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		new AlertDialog.Builder(super.getActivity())
			.setTitle(R.string.ask_delete_short)
			.setMessage(super.getString(R.string.ask_delete_account2))
			.setView(input)
			.setNegativeButton(R.string.no, null)
			.setPositiveButton(super.getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Only the hash leaves the device; if hashing throws, a toast is shown and
						// nothing is sent.
						String passwordHash = SimpleSHA1.SHA1(input.getText().toString());
						onlineDeleteAccount(passwordHash);						
					} catch (Exception e) {
						Toast.makeText(UserSelfEditFragment.super.getActivity(), "Verschlüsselungsfehler!", Toast.LENGTH_SHORT).show();
					}
				}
			}).create().show();
	}
	
	private void onlineDeleteAccount(String _passwordHash) {
		ADeleteAccountTask task = new DeleteAccountTask(this);
		Context c = super.getActivity();
		// Not cancellable, so it stays until dismissProgress is called.
		mProgress = ProgressDialog.show(c, c.getString(R.string.please_wait), c.getString(R.string.please_wait), true, false);
		task.execute(_passwordHash);
	}
	
	private void onlineEditSelf(){
		AEditSelfTask task = new EditSelfTask(this);
		Context c = super.getActivity();
		mProgress = ProgressDialog.show(c, c.getString(R.string.submitting), c.getString(R.string.please_wait), true, false);
		// getPasswordHash can throw, in which case the dialog shown just before is closed again in
		// the catch.
		try {
			task.executeForCurrentUser(mName.getText().toString().trim(),
					mMail.getText().toString().trim(),
					mPhone.getText().toString().trim(),
					getPasswordHash());
		} catch (Exception e) {
			mProgress.dismiss();
			Toast.makeText(super.getActivity(), "Verschlüsselungsfehler!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Also empties both password fields, so Cancel throws away a half-typed password.
	 */
	protected void loadCurrentValues() {
		User currentUser = DefaultApplication.GetUserSelfManager().getCurrentUser();
		
		mName.setText(currentUser.getName());
		mPhone.setText(currentUser.getPhone());
		mMail.setText(currentUser.getMail());
		mPassword0.setText("");
		mPassword1.setText("");
	}
	
	/**
	 * Reports only the first problem found: an empty name, phone or mail, then a mail that does
	 * not match EMAIL_PATTERN, then the password rule. Passwords pass when both are empty, or when
	 * the first has at least 7 characters and equals the second. For example, "abc"/"abc" and
	 * ""/"abc" both give too short, and "abcdefg"/"abcdefh" gives no match.
	 */
	private boolean checkForm() {
		boolean noErrors = true;
		
		String password0 = mPassword0.getText().toString();
		String password1 = mPassword1.getText().toString();

		if (mName.getText().toString().trim().isEmpty()
				|| mPhone.getText().toString().trim().isEmpty()
				|| mMail.getText().toString().trim().isEmpty()) {
			noErrors = false;
			Messages.ShowMessage(R.string.please_fill_in_all_fields, super.getActivity());
		} else if (!Pattern.compile(DefaultApplication.EMAIL_PATTERN).matcher(mMail.getText().toString().trim()).matches()) {
			noErrors = false;
			Messages.ShowMessage(R.string.email_not_valid, super.getActivity());
		} else if ((password0.isEmpty() && password1.isEmpty()) || (password0.length() >= 7)) {
			if (!password0.equals(password1)) {
				noErrors = false;
				Messages.ShowMessage(R.string.passwords_dont_match, super.getActivity());
			}
		} else {
			noErrors = false;
			Messages.ShowMessage(R.string.password_too_short, super.getActivity());
		}
		
		return noErrors;
	}
	
	/**
	 * Null stands for keeping the current password; unlike the other fields, the password is
	 * hashed without trimming.
	 */
	private String getPasswordHash() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String pw = mPassword0.getText().toString();
		
		if(pw.isEmpty())
			return null;
		else
			return SimpleSHA1.SHA1(pw);
	}
	
	/**
	 * Writes the form into the in-memory current user and the preferences; the password changes
	 * only when a new one was typed.
	 */
	public void save() {
		String passwordHash;
		
		try {
			passwordHash = getPasswordHash();
		} catch (Exception e) {
			Toast.makeText(super.getActivity(), "Verschlüsselungsfehler!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		User currentUser = DefaultApplication.GetUserSelfManager().getCurrentUser();
		
		currentUser.setName(mName.getText().toString().trim());
		currentUser.setPhone(mPhone.getText().toString().trim());
		currentUser.setMail(mMail.getText().toString().trim());
		
		if(passwordHash!=null && !passwordHash.isEmpty())
			currentUser.setPassword(passwordHash);
		
		SharedPreferences pref = DefaultApplication.GetPreferences();
		SharedPreferences.Editor edit = pref.edit();
		
		// Stored login values are overwritten only when they already exist, so a login that was
		// never saved is not created here.
		if(!pref.getString("login_email", "").isEmpty())
			edit.putString("login_email", mMail.getText().toString().trim());
		
		if(passwordHash!=null && !passwordHash.isEmpty())
			if(!pref.getString("login_password", "").isEmpty())
				edit.putString("login_password", passwordHash);
		
		// Relies on the spinner having a selected row, which it has whenever the team list is not
		// empty.
		edit
		.putBoolean("enable_load_team_" + currentUser.getId(), mAutoLoadTeam.isChecked())
		.putInt("auto_load_team_" + currentUser.getId(), mStartupTeamAdapter.getItem(mStartupTeam.getSelectedItemPosition()).mTeam.getId()); 
		
		edit.commit();
		
	}
	
	public void dismissProgress() {
		if(mProgress!=null)
			mProgress.dismiss();
	}

	@Override
	public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
		// The startup team can be chosen only while auto-loading is switched on.
		if(_buttonView == mAutoLoadTeam) {
			mStartupTeam.setEnabled(_isChecked);
		}
	}
}
