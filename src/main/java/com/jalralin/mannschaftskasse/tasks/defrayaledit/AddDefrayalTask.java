package com.jalralin.mannschaftskasse.tasks.defrayaledit;

import android.app.AlertDialog;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AAddDefrayalTask;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.dialogs.DefrayalEditDialog;

public class AddDefrayalTask extends AAddDefrayalTask{
	private DefrayalEditDialog mParent;
	
	public AddDefrayalTask(DefrayalEditDialog _parent)
	{
		this.mParent = _parent;
	}
	
	@Override
	protected void handleResult(Defrayal _result) {
		this.mParent.dismissProgress();
		if (super.hasError()  || _result == null)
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
			// add the dialog's defrayal to the defrayal manager
			DefaultApplication.GetDefrayalManager().addDefrayal(this.mParent.mObject);
			//Set the result (new) defrayal to the dialogs defrayal and load the values
			this.mParent.mObject = _result;
			this.mParent.loadCurrentValues();
			
			//On result close the dialog
			this.mParent.dismiss();
			
			//reset the team defrayals
			DefaultApplication.GetTeamdefrayalManager().clear();
		}			
	}
}
