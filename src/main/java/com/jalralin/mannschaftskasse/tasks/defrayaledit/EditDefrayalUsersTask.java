package com.jalralin.mannschaftskasse.tasks.defrayaledit;

import android.app.AlertDialog;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AEditDefrayalUsersTask;
import com.jalralin.mannschaftskasse.dialogs.DefrayalDetailsDialog;

/**
 * Handles the server's answer to changing a defrayal's users from DefrayalDetailsDialog. On
 * failure it shows an error dialog. On success it applies the dialog's values, closes it and
 * clears the team defrayals so they are fetched again.
 */
public class EditDefrayalUsersTask extends AEditDefrayalUsersTask{
	private DefrayalDetailsDialog mParent;
	
	public EditDefrayalUsersTask(DefrayalDetailsDialog _parent)
	{
		this.mParent = _parent;
	}
	
	@Override
	protected void handleResult(Boolean _result) {
		this.mParent.dismissProgress();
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
			// Values are copied into the defrayal only after the server has confirmed the change.
			this.mParent.applyValuesToDefrayal();
			// close the dialog
			this.mParent.dismiss();						
			
			// reset the team defrayals so they are loaded again
			DefaultApplication.GetTeamdefrayalManager().clear();
		}		
	}	
}
