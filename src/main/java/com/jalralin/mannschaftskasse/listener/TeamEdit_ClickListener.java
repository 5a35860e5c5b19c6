/*
 * Handles the control clicks of an EditTeamFragment by comparing the clicked view with the
 * fragment's view fields. Delete starts the fragment's confirmation, reset reloads the current
 * values, and OK saves only after the form check passes. Load image asks for a photo source when a
 * camera exists and otherwise goes straight to the gallery. The drawer button opens the navigation
 * drawer.
 */
package com.jalralin.mannschaftskasse.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.IntentHelper;
import com.jalralin.mannschaftskasse.MainActivity;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.fragments.main.EditTeamFragment;

public class TeamEdit_ClickListener implements View.OnClickListener{
	
	private EditTeamFragment mParent;
	
	public TeamEdit_ClickListener(EditTeamFragment _parent){
		mParent =_parent;
	}

	@Override
	public void onClick(View _src) {
		if(_src == mParent.mlDeleteTeam){
			mParent.deleteTeamAsk0();
		}
		else if(_src == mParent.mlReset){
			mParent.loadCurrentValues(true);
		}
		else if(_src == mParent.mlOk){
			clickOk();
		}
		else if(_src == mParent.mlLoadImage){
			clickLoadImage();
		}
		else if(_src == mParent.mImageDrawer){
			clickDrawer();
		}
	}

	private void clickDrawer() {
		AMyActivity a = DefaultApplication.GetActivity();
		// Only MainActivity has a drawer; with any other or no activity the click does nothing.
		if(a != null && a instanceof MainActivity){
			((MainActivity)a).openDrawer();
		}
	}
	private void clickLoadImage(){
		// Without a camera the gallery opens directly, using SELECT_PHOTO_FROM_GALLERY as the
		// request code so the fragment can match the result.
		if(IntentHelper.IsCameraAvailable(mParent.getActivity())){
			mParent.photoSourceDialog();
		}
		else{
			IntentHelper.PickPhotoFromGallery(EditTeamFragment.SELECT_PHOTO_FROM_GALLERY, mParent);
		}
	}
	private void clickOk(){
		if(mParent.checkForm()){
			mParent.save();
		}
		else{
			Activity act = mParent.getActivity();
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(act);
			alt_bld.setMessage(act.getString(R.string.please_fill_in_all_fields));
			// The alert cannot be dismissed by back or an outside tap. Its OK button has no
			// listener, so it only closes and leaves the form as it was.
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton(act.getString(R.string.ok), null);
			alt_bld.create().show();
		}
	}
}
