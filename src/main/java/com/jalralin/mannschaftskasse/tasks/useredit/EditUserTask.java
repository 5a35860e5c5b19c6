/*
 * Handles the result of a user edit made from a UserEditDialog: it hides the dialog's progress,
 * then either shows an error alert or saves the user and closes the dialog.
 */
package com.jalralin.mannschaftskasse.tasks.useredit;

import android.app.AlertDialog;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AEditUserTask;
import com.jalralin.mannschaftskasse.dialogs.UserEditDialog;

public class EditUserTask extends AEditUserTask
{
	private UserEditDialog mParent;

	public EditUserTask(UserEditDialog _Parent)
	{
		this.mParent = _Parent;
	}

	@Override
	protected void handleResult(Integer _result)
	{
		mParent.dismissProgress();
		// Success means no task error and a returned id equal to the edited user's id.
		if (super.hasError() || _result == null || mParent.mUser.getId() != _result)
		{
			new AlertDialog.Builder(mParent.getContext()).setTitle(R.string.error).setMessage(mParent.getContext().getString(R.string.error) + (super.hasError() ? super.getError() : "")).setPositiveButton(R.string.ok, null).create().show();
		}
		else
		{
			mParent.saveUser();
			mParent.dismiss();
		}
	}
}
