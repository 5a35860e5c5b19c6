/*
 * Handles the server's answer to an edit made in DefrayalEditDialog. It always dismisses the
 * progress first. On failure it shows an error dialog. On success it copies the dialog's values
 * into the defrayal, closes the dialog and reloads the team defrayals.
 */
package com.jalralin.mannschaftskasse.tasks.defrayaledit;

import android.app.AlertDialog;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AEditDefrayalTask;
import com.jalralin.mannschaftskasse.dialogs.DefrayalEditDialog;

public class EditDefrayalTask extends AEditDefrayalTask{
	private DefrayalEditDialog mParent;
	
	public EditDefrayalTask(DefrayalEditDialog _parent)
	{
		this.mParent = _parent;
	}
	
	@Override
	protected void handleResult(Boolean _result) {
		this.mParent.dismissProgress();
		// A null or false result counts as a failure, just like a reported error. The error text
		// is appended to the message only when one exists.
		if (super.hasError()  || _result == null || !_result)
		{
			//error
			new AlertDialog.Builder(this.mParent.getContext())
						.setTitle(R.string.error)
						.setMessage(this.mParent.getContext().getString(R.string.error) + (super.hasError() ? ": " + super.getError(): "") )
						.setPositiveButton(R.string.ok, null)
						.create()
						.show();
		}
		else
		{
			// apply the changed values to the defrayal
			this.mParent.applyValuesToDefrayal();
			this.mParent.loadCurrentValues();
			
			// close the dialog
			this.mParent.dismiss();
			
			//reload the team defrayals
			DefaultApplication.GetTeamdefrayalManager().reload();
		}		
	}
}
