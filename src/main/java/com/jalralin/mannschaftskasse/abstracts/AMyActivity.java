/*
 * Base activity that swaps fragments into the main container, shows a blocking spinner dialog, and
 * ties an analytics session to the activity's start and stop. On start it asks for consent to
 * anonymous statistics while no answer is stored, and saves the answer in the preferences. A
 * session begins only when the application reports that statistics are allowed. Creating the
 * activity registers it with the application object.
 */
package com.jalralin.mannschaftskasse.abstracts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.flurry.android.FlurryAgent;

public class AMyActivity extends FragmentActivity {

	private ProgressDialog mProgress;
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DefaultApplication.SetActivity(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
	}
	
	public String getPageTitle() {
		return mTitle;
	}
	
	public void setPageTitle(String _tit) {
		mTitle = _tit;
	}
	
	public void updateContent(int _titleRessource, String _fragmentClass, boolean _animate) {
		updateContent(_titleRessource, _fragmentClass, true, null, _animate);
	}
	
	public void updateContent(int _titleRessource, String _fragmentClass, Bundle _bundle, boolean _animate) {
		updateContent(_titleRessource, _fragmentClass, true, _bundle, _animate);
	}
	
	/**
	 * Builds the fragment named by its class name, gives it the optional arguments, and puts it in
	 * place of the content of the main view. The resolved title becomes the page title and, when
	 * the fragment is kept on the back stack, the name of that entry.
	 */
	public void updateContent(int _titleRessource, String _fragmentClass, boolean _addToBackStack, Bundle _bundle, boolean _animate) {
		
		String title = super.getString(_titleRessource);
		mTitle = title;
		
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		
		// Entering and leaving slide to the left, and going back slides the other way.
		if (_animate) {
			tx.setCustomAnimations(
					R.anim.slide_in_right,
					R.anim.slide_out_left,
					android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		
		Fragment frag = Fragment.instantiate(this, _fragmentClass);
		if (_bundle != null) frag.setArguments(_bundle);
		
		tx.replace(R.id.main, frag);
		
		if (_addToBackStack) tx.addToBackStack(title);
		
		tx.commit();
	}
	
	public void showWaitDialog(String title, String message) {
		// Closes any dialog that is still showing so that only one spinner is on screen. The user
		// cannot cancel it, so removeProgress has to be called.
		if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
		
		mProgress = new ProgressDialog(this);
		mProgress.setTitle(title);
		mProgress.setMessage(message);
		mProgress.setCancelable(false);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		mProgress.show();
	}
	
	public void removeProgress() {
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// A negative answer stores false. Dismissing the dialog without pressing a button stores
		// nothing, so the question comes back on the next start.
		if (!DefaultApplication.GetPreferences().contains("allow_statistics")){
	        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                DefaultApplication.GetPreferences().edit().putBoolean("allow_statistics", which == DialogInterface.BUTTON_POSITIVE ).commit();
	            }
	        };

	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Hilf uns, uns zu verbessern! Nur anonyme Daten werden übermittelt. Einverstanden?")
                .setPositiveButton("Ja", dialogClickListener)
                .setNegativeButton("Nein", dialogClickListener).show();
		}
		
		if (DefaultApplication.IsAllowStatistics()){
			FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
}
