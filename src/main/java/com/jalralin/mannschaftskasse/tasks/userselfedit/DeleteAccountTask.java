package com.jalralin.mannschaftskasse.tasks.userselfedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.StartActivity;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.ADeleteAccountTask;
import com.jalralin.mannschaftskasse.fragments.main.UserSelfEditFragment;

public class DeleteAccountTask extends ADeleteAccountTask
{
	private UserSelfEditFragment mParent;
	
	public DeleteAccountTask(UserSelfEditFragment _parent)
	{
		this.mParent = _parent;
	}

	@Override
	protected void handleResult(Boolean _result)
	{
		// Without a parent fragment nothing happens at all: no progress is dismissed and no data
		// is cleared.
		if(mParent != null)
		{
			mParent.dismissProgress();
			
			// A null or false result counts as failure. The stored login and the cached data are
			// kept.
			if(super.hasError() || _result == null || !_result)
			{
				new AlertDialog.Builder(mParent.getActivity()).setTitle(R.string.error).setMessage(mParent.getString(R.string.error) + (super.hasError() ? super.getError() : "")).setPositiveButton(R.string.ok, null).create().show();
			}
			else
			{
				//Andere Informationen aus Prefs loeschen
				DefaultApplication.GetPreferences().edit().putBoolean("login_automatic", false).remove("login_password").remove("login_email").commit();
				
				//Manager leeren
				// Every cached manager is emptied and loses its observers, so that no data or
				// listener of the deleted account survives into the next login.
				DefaultApplication.RemoveSessionData();
				
				//Zur Login-Activity wechseln
				Activity a = DefaultApplication.GetActivity();
				// Without a registered activity, prefs and managers are still cleared but no login
				// screen opens.
				if(a != null)
				{
					Intent i = new Intent(mParent.getActivity(), StartActivity.class);
					a.startActivity(i);
				}
			}	
		}
		
	}
}
