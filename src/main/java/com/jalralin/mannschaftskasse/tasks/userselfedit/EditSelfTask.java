/*
 * Handles the result of the logged-in user editing their own data: on success the fragment's save
 * runs, otherwise an error alert appears.
 */
package com.jalralin.mannschaftskasse.tasks.userselfedit;

import android.app.AlertDialog;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AEditSelfTask;
import com.jalralin.mannschaftskasse.fragments.main.UserSelfEditFragment;

public class EditSelfTask extends AEditSelfTask
{
	private UserSelfEditFragment mParent;

	public EditSelfTask(UserSelfEditFragment _parent)
	{
		this.mParent = _parent;
	}

	@Override
	protected void handleResult(Integer _result)
	{
		// A null parent skips all handling, including hiding the progress.
		if(mParent != null)
		{
			mParent.dismissProgress();
			// The returned id must match the id of the current user held by the self manager.
			if(super.hasError() || _result == null || DefaultApplication.GetUserSelfManager().getCurrentUser().getId() != _result)
			{
				new AlertDialog.Builder(mParent.getActivity()).setTitle(R.string.error).setMessage(super.hasError() ? super.getError() : mParent.getString(R.string.error)).setPositiveButton(R.string.ok, null).create().show();
			}
			else
			{
				mParent.save();
			}
		}
	}
}
