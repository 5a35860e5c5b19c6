/*
 * Creates a new Teamdefrayal, or edits the one passed in, and submits it through
 * AAddTeamdefrayalTask. OK first validates, then copies the form into mItem and sends mItem. The
 * task callback dismisses the shared progress dialog and then either shows an error or adds the
 * result to the team manager and closes.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.teamdefrayal.AAddTeamdefrayalTask;
import com.jalralin.mannschaftskasse.data.Teamdefrayal;

import java.util.Calendar;

/**
 * Dialog, in welchem man Abzüge eingeben kann
 * */
public class TeamdefrayalEditDialog extends Dialog {

	/**
	 * For a new entry this stays null until saveTeamdefrayal runs; otherwise it is the caller's
	 * object, which is changed in place.
	 */
	private Teamdefrayal mItem;
	private EditText mDAmount;
	private EditText mDDescription;
	private EditText mDTitle;
	private ProgressDialog mProgress;

	public TeamdefrayalEditDialog(Context _ctxt, Teamdefrayal _item) {
		super(_ctxt);
		mItem = _item;
		createView();
		super.setTitle(R.string.title_add_defrayal);
	}

	private void createView() {
		super.setContentView(R.layout.teamdefrayal_edit_dialog);
		mDAmount = (EditText) super.findViewById(R.id.edit_amount);
		mDDescription = (EditText) super.findViewById(R.id.edit_description);
		mDTitle = (EditText) super.findViewById(R.id.edit_title);
		if (mItem != null) {
			// The amount is formatted in the default locale, so it may use a comma as the decimal
			// point, which getPrice's fallback parse handles.
			mDAmount.setText(String.format("%.2f", mItem.getAmount()));
			mDDescription.setText(mItem.getText());
			mDTitle.setText(mItem.getTitle());
		}
		setupClickListener();
	}

	private void setupClickListener() {
		// OK / Abbrechen
		super.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				if (checkForm()) {
					// Saving must come first, because for a new entry mItem is null until
					// saveTeamdefrayal creates it, and onlineAddTeamdefrayal sends mItem.
					saveTeamdefrayal();
					onlineAddTeamdefrayal();
				}
			}
		});
		super.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				TeamdefrayalEditDialog.super.dismiss();
			}
		});
	}

	private void saveTeamdefrayal() {
		if (mItem == null) {
			mItem = new Teamdefrayal(DefaultApplication.GetUserSelfManager().getCurrentUser(), mDTitle.getText().toString().trim(), Calendar.getInstance().getTimeInMillis(), mDDescription.getText().toString().trim(), getPrice());
		} else {
			// Editing keeps the creation time but replaces amount, text and title, and sets the
			// author to the current user.
			mItem.setAmount(getPrice());
			mItem.setText(mDDescription.getText().toString().trim());
			mItem.setTitle(mDTitle.getText().toString().trim());
			mItem.setAuthor(DefaultApplication.GetUserSelfManager().getCurrentUser());
		}
	}

	private void onlineAddTeamdefrayal() {
		AAddTeamdefrayalTask task = new AAddTeamdefrayalTask() {

			@Override
			protected void handleResult(Teamdefrayal _result) {
				mProgress.dismiss();
				if (super.hasError() || _result == null) {
					new AlertDialog.Builder(getContext()).setTitle(R.string.error).setMessage(getContext().getString(R.string.error) + (super.hasError() ? ": " + super.getError() : "")).setPositiveButton(R.string.ok, null).create().show();
				} else {
					DefaultApplication.GetTeamdefrayalManager().add(_result);
					TeamdefrayalEditDialog.super.dismiss();
				}
			}
		};
		Context c = getContext();
		// The progress dialog cannot be cancelled and closes only when handleResult runs.
		mProgress = ProgressDialog.show(c, c.getString(R.string.please_wait), c.getString(R.string.submitting), true, false);
		task.execute(mItem);
	}

	private boolean checkForm() {
		boolean valid = false;
		// Only an empty amount or title is rejected; the amount is not parsed here.
		if(mDAmount.getText().toString().isEmpty() || mDTitle.getText().toString().isEmpty()) {
			Context act = getContext();
			new AlertDialog.Builder(act).setMessage(act.getString(R.string.please_fill_in_all_fields))
					.setCancelable(false).setPositiveButton(act.getString(R.string.ok), null).create().show();
		} else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Unlike the power dialog, this keeps the typed sign, so -3,5 gives -3.5, and text that fails
	 * both parses gives 0.
	 */
	private double getPrice() {
		double price;
		try {
			price = Double.parseDouble(mDAmount.getText().toString());
		} catch (Exception e) {
			try {
				price = Double.parseDouble(mDAmount.getText().toString().replace(".", "").replace(",", "."));
			} catch (Exception e1) {
				price = 0;
			}
		}
		return price;
	}
}
