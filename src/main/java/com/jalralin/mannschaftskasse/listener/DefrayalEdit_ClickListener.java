/*
 * Handles every button of a DefrayalEditDialog, choosing the action by comparing the clicked view
 * with the dialog's public view fields. Template, user, group and date choices open selection or
 * picker dialogs, and their callbacks write the results back into the dialog. OK creates a new
 * defrayal online or edits the existing one, but only if the dialog's form check passes. Cancel
 * just dismisses the dialog.
 */
package com.jalralin.mannschaftskasse.listener;

import android.text.format.DateFormat;
import android.view.View;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.DefrayalTemplate;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.dialogs.DefrayalEditDialog;
import com.jalralin.mannschaftskasse.enums.EDefrayals;
import com.jalralin.mannschaftskasse.interfaces.IParamAction;
import com.jalralin.mannschaftskasse.util.Messages;
import com.redinput.datetimepickercompat.date.DatePickerDialog;

import java.util.Calendar;
import java.util.List;

public class DefrayalEdit_ClickListener implements View.OnClickListener {

	/**
	 * Dialog whose public views and state this listener reads and changes.
	 */
	private DefrayalEditDialog mParent;
	
	public DefrayalEdit_ClickListener(DefrayalEditDialog _parent){
		mParent = _parent;
	}
	
	@Override
	public void onClick(View _src) {
		// Comparison is by identity; a view matching none of the fields is ignored.
		if(_src == mParent.mPickDate){
			onDatePickerClick();
		}
		else if(_src == mParent.mAddGroup){
			clickAddGroup();
		}
		else if(_src == mParent.mSelectTemplate){
			clickSelectTemplate();
		}
		else if(_src == mParent.mAddUser){
			clickAddUser();
		}
		else if(_src == mParent.mOk){
			// When the form check fails, the dialog stays open and nothing else happens here.
			if(mParent.checkForm()){
				clickOk();
			}
		}
		else if(_src == mParent.mCancel){
			mParent.dismiss();
		}
		
	}
	
	/**
	 * Opens a Template Selection Dialog when "Select Template" is clicked
	 * This method will update the defrayal form with the new values
	 */
	private void clickSelectTemplate(){
		List<DefrayalTemplate> data = null;
		int titleResId;
		
		// The penalties type offers penalty templates; every other type offers rewards. Both use
		// the same title.
		if(mParent.mDefrayalType == EDefrayals.PENALTIES){
			data = DefaultApplication.GetDefrayalTemplatesManager().getPenalties();
			titleResId = R.string.choose_template;
		}
		else{
			data = DefaultApplication.GetDefrayalTemplatesManager().getRewards();
			titleResId = R.string.choose_template;
		}
		Messages.ShowSelectionDialog(data, titleResId, mParent.getContext(), new IParamAction<DefrayalTemplate>() {
			
			@Override
			public void Do(DefrayalTemplate _t) {
				mParent.loadTemplate(_t);
			}
		});
	}
	
	/**
	 * Creates a new defrayal or saves the edited one online
	 */
	private void clickOk(){
		// A null mObject means the dialog was opened to create a new defrayal.
		if(mParent.mObject == null){ // Create new Defrayal
			mParent.onlineCreateNewDefrayal();
		}
		else{ // edit current Defrayal
			mParent.onlineEditDefrayal();
		}
	}
	
	/**
	 * Lets the user pick users to add to the defrayal
	 */
	private void clickAddUser(){
		IParamAction<List<User>> userCallback = new IParamAction<List<User>>() {
			@Override
			public void Do(List<User> _t) {
				mParent.addUsers(_t);
			}
		};
		// Offers the list from getUsers(null); clickAddGroup instead passes each chosen group to
		// the same method.
		Messages.ShowMultiSelectionDialog(DefaultApplication.GetUsersManager().getUsers(null), R.string.add_user, mParent.getContext(),userCallback);
	}
	
	private void clickAddGroup(){
		Messages.ShowMultiSelectionDialog(DefaultApplication.GetUserGroupsManager().getGroupListPointer(), R.string.add_group, mParent.getContext(), new IParamAction<List<UsersGroup>>() {
			
			@Override
			public void Do(List<UsersGroup> _t) {
				// Calls addUsers once per chosen group, so a user in two chosen groups is passed
				// to addUsers twice.
				for(UsersGroup u : _t){
					mParent.addUsers(DefaultApplication.GetUsersManager().getUsers(u));
				}
			}
		});
	}
	private void onDatePickerClick(){
		// The picker opens on the current due date. Its month is zero-based like Calendar.MONTH,
		// so the value passes through unchanged both ways.
		DatePickerDialog d = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
				// Only year, month and day change; the time of day in mDueDate is kept.
				mParent.mDueDate.set(Calendar.YEAR, year);
				mParent.mDueDate.set(Calendar.MONTH, monthOfYear);
				mParent.mDueDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// The label uses the device's locale date format.
				mParent.mDefrayalDateDue.setText(DateFormat.getDateFormat(mParent.getContext()).format(mParent.mDueDate.getTimeInMillis()));
			}
		}, mParent.mDueDate.get(Calendar.YEAR), mParent.mDueDate.get(Calendar.MONTH), mParent.mDueDate.get(Calendar.DAY_OF_MONTH));
		// Shown through the dialog's fragment manager under the tag "DueDate".
		d.show(mParent.mFragMan, "DueDate");
	}
}
