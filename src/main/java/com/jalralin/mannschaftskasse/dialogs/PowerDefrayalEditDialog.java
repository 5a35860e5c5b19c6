/*
 * Collects a new payment entry that is either a penalty or a reward and submits it over the
 * network in one of two forms. When the players checkbox is ticked, OK builds a Defrayal with a
 * due date and the selected users and sends it through AAddDefrayalTask. Otherwise it builds a
 * Teamdefrayal from title, description and price and sends it through AAddTeamdefrayalTask. The
 * radio group decides the price's sign, templates can prefill the form, and users are picked
 * individually or by group into the shared mUsers list. Each submission stores its progress dialog
 * in mProgress, and the task callback dismisses it before showing an error or storing the result
 * and closing.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AAddDefrayalTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.teamdefrayal.AAddTeamdefrayalTask;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.DefrayalTemplate;
import com.jalralin.mannschaftskasse.data.Teamdefrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.interfaces.IParamAction;
import com.jalralin.mannschaftskasse.listener.TaskCancelListener;
import com.jalralin.mannschaftskasse.util.Messages;
import com.redinput.datetimepickercompat.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PowerDefrayalEditDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private final FragmentManager mFragMan;
	private final List<User> mUsers;
	/**
	 * Due date for a per-user entry, defaulting to seven days after construction; the picker
	 * changes only the date fields, so the time of day stays that of construction.
	 */
	private Calendar mDueDate;

	private RadioButton mRadPenalty;
	private RadioButton mRadReward;
	private RadioGroup mRadPenaltyOrReward;
	private View mButtonCancel;
	private View mButtonOk;
	private TextView mDefrayalDateDue;
	private EditText mDAmount;
	private EditText mDDescription;
	private EditText mDTitle;
	private View mDefrayalDateButton;
	private View mButtonTemplates;
	private ProgressDialog mProgress;
	private TextView mButtonUsers;
	private TextView mButtonGroups;
	private CheckBox mAffectsUsers;
	private View mUserLayout;

	public PowerDefrayalEditDialog(Context _ctxt, FragmentManager _frag) {
		super(_ctxt);
		mFragMan = _frag;
		mUsers = new ArrayList<User>();
		mDueDate = Calendar.getInstance();
		mDueDate.add(Calendar.DAY_OF_MONTH, 7);
		
		createView();
		super.setTitle(R.string.new_defrayal);
	}

	private void createView() {
		super.setContentView(R.layout.power_defrayal_dialog);
		mUserLayout = super.findViewById(R.id.layout_players);
		
		// Rad Buttons
		mRadPenalty = (RadioButton) super.findViewById(R.id.radio_penalty);
		mRadReward = (RadioButton) super.findViewById(R.id.radio_reward);
		mRadPenaltyOrReward = (RadioGroup) super.findViewById(R.id.radio_type);
		// The dialog itself handles radio changes and all button clicks, and onClick tells the
		// sources apart by reference.
		mRadPenaltyOrReward.setOnCheckedChangeListener(this);

		// Cancel / OK
		mButtonCancel = super.findViewById(R.id.button_cancel);
		mButtonCancel.setOnClickListener(this);
		mButtonOk = super.findViewById(R.id.button_ok);
		mButtonOk.setOnClickListener(this);
		
		// Date
		mDefrayalDateDue = (TextView) super.findViewById(R.id.text_date);
		mDefrayalDateButton = super.findViewById(R.id.button_pick_date);
		mDefrayalDateButton.setOnClickListener(this);
		mDefrayalDateDue.setText(DefaultApplication.MDateFormat.format(mDueDate.getTime()));
		
		// Textes
		mDAmount = (EditText) super.findViewById(R.id.edit_amount);
		mDDescription = (EditText) super.findViewById(R.id.edit_description);
		mDTitle = (EditText) super.findViewById(R.id.edit_title);
		mButtonUsers = (TextView) super.findViewById(R.id.button_add_user);
		mButtonUsers.setText(String.format(getContext().getString(R.string.players_count), 0));
		mButtonUsers.setOnClickListener(this);
		mButtonGroups = (TextView) super.findViewById(R.id.button_add_group);
		mButtonGroups.setOnClickListener(this);
		mButtonTemplates = super.findViewById(R.id.button_select_template);
		// The template button is shown only if templates exist when the dialog is built; the list
		// is not checked again later.
		mButtonTemplates.setVisibility(DefaultApplication.GetDefrayalTemplatesManager().getAllListPointer().isEmpty() ? View.GONE : View.VISIBLE);
		mButtonTemplates.setOnClickListener(this);
		mAffectsUsers = (CheckBox) super.findViewById(R.id.check_players);
		// The player section is visible only while this box is ticked, and the same state makes OK
		// require at least one user and send a per-user entry.
		mAffectsUsers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
				mUserLayout.setVisibility(_isChecked ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void onlineAddTeamdefrayal() {
		AAddTeamdefrayalTask task = new AAddTeamdefrayalTask() {

			@Override
			protected void handleResult(Teamdefrayal _result) {
				mProgress.dismiss();
				// On error or a null result the dialog stays open with its input intact, so the
				// user can submit again; only success adds the entry to the team manager and
				// closes.
				if (super.hasError() || _result == null) {
					new AlertDialog.Builder(getContext()).setTitle(R.string.error).setMessage(getContext().getString(R.string.error) + (super.hasError() ? ": " + super.getError() : "")).setPositiveButton(R.string.ok, null).create().show();
				} else {
					DefaultApplication.GetTeamdefrayalManager().add(_result);
					PowerDefrayalEditDialog.super.dismiss();
				}
			}
		};
		Context c = getContext();
		// This progress dialog cannot be cancelled, unlike the per-user path. It must be assigned
		// before execute because handleResult dismisses it.
		mProgress = ProgressDialog.show(c, null, c.getString(R.string.submitting), true, false);
		// The team form ignores the due date and the selected users.
		task.execute(new Teamdefrayal(DefaultApplication.GetUserSelfManager().getCurrentUser(), mDTitle.getText().toString().trim(), Calendar.getInstance().getTimeInMillis(), mDDescription.getText().toString().trim(), getPrice()));		
	}

	@Override
	public void onClick(View _src) {
		if (_src == mButtonOk) {
			if (checkForm()) {
				// Both submit paths run only after checkForm passes, and the checkbox decides
				// which kind of entry is created.
				if (mAffectsUsers.isChecked()) {
					onlineAddDefrayal();
				} else {
					onlineAddTeamdefrayal();
				}
			}
		} else if (_src == mButtonCancel) {
			super.dismiss();
		} else if (mDefrayalDateButton == _src) {
			onDatePickerClick();
		} else if (_src == mButtonUsers) {
			clickUser();
		} else if (_src == mButtonGroups) {
			clickGroups();
		} else if (_src == mButtonTemplates) {
			clickSelectTemplate();
		}
	}

	public void onlineAddDefrayal() {
		Defrayal res = new Defrayal();
		res.setPrice(getPrice());
		res.setName(mDTitle.getText().toString().trim());
		res.setDateCreated(Calendar.getInstance().getTimeInMillis());
		res.setDateDue(mDueDate.getTimeInMillis());
		// Only user ids are stored on the entry, one per element of mUsers.
		for (User user : mUsers) {
			res.addUser(user.getId());
		}
		
		AAddDefrayalTask task = new AAddDefrayalTask() {

			@Override
			protected void handleResult(Defrayal _result) {
				mProgress.dismiss();
				if (super.hasError() || _result == null) {
					new AlertDialog.Builder(getContext()).setTitle(R.string.error).setMessage(getContext().getString(R.string.error) + (super.hasError() ? ": " + super.getError() : "")).setPositiveButton(R.string.ok, null).create().show();
				} else {
					DefaultApplication.GetDefrayalManager().addDefrayal(_result);
					DefaultApplication.GetTeamdefrayalManager().reload();
					dismiss();
				}
			}
		};
		// Here the progress dialog is cancelable, and the TaskCancelListener ties cancelling it to
		// the running task.
		mProgress = ProgressDialog.show(getContext(), null, getContext().getString(R.string.submitting), true, true, new TaskCancelListener(task));
		task.execute(res);
	}

	private void clickSelectTemplate() {
		Messages.ShowSelectionDialog(DefaultApplication.GetDefrayalTemplatesManager().getAllListPointer(), R.string.choose_template, getContext(), new IParamAction<DefrayalTemplate>() {

			@Override
			public void Do(DefrayalTemplate _t) {
				loadTemplate(_t);
			}
		});
	}
	
	protected void loadTemplate(DefrayalTemplate _t) {
		// The field always shows the absolute amount with two decimals in the default locale, so
		// -5 becomes 5.00 or 5,00. The sign moves to the radio buttons, and a negative template
		// price selects reward.
		mDAmount.setText(String.format("%.2f", Math.abs(_t.getDefaultPrice())));
		mDTitle.setText(_t.getName());
		mDDescription.setText(_t.getDescription());
		if (_t.getDefaultPrice() < 0) {
			mRadReward.setChecked(true);
		} else {
			mRadPenalty.setChecked(true);
		}
	}

	private void clickGroups() {
		Messages.ShowMultiSelectionDialog(DefaultApplication.GetUserGroupsManager().getGroupListPointer(), R.string.add_group, getContext(), new IParamAction<List<UsersGroup>>() {

			@Override
			public void Do(List<UsersGroup> _t) {
				for (UsersGroup u : _t) {
					// Members of each chosen group are appended to the current selection instead
					// of replacing it, then the button label shows the new count.
					mUsers.addAll(DefaultApplication.GetUsersManager().getUsers(u));
				}
				mButtonUsers.setText(String.format(getContext().getString(R.string.players_count), mUsers.size()));
			}
		});
	}

	private void clickUser() {
		Messages.ShowMultiSelectionDialog(DefaultApplication.GetUsersManager().getUsers(null), mUsers, R.string.select_users, getContext(), new IParamAction<List<User>>() {

			@Override
			public void Do(List<User> _t) {
				mUsers.clear();
				// The picker's result replaces mUsers completely, unlike group selection, which
				// appends.
				mUsers.addAll(_t);
				mButtonUsers.setText(String.format(getContext().getString(R.string.players_count), mUsers.size()));
			}
		});
	}

	private boolean checkForm() {
		boolean valid = false;
		// A price of zero also covers an empty or unparsable amount, since getPrice returns 0
		// then; users are required only when the entry affects players.
		if(getPrice() == 0 || mDTitle.getText().toString().isEmpty() || (mAffectsUsers.isChecked() && mUsers.isEmpty())) {
			Context act = getContext();
			new AlertDialog.Builder(act).setMessage(act.getString(R.string.please_fill_in_all_fields))
					.setCancelable(false).setPositiveButton(act.getString(R.string.ok), null).create().show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * The amount is parsed first in plain Java notation, then German-style by dropping dots and
	 * turning the comma into the decimal point. For example, 12.5 parses directly, 1.234,50 fails
	 * the first parse and becomes 1234.50, and 12,5 becomes 12.5.
	 */
	private double getPrice() {
		double price;
		try {
			price = Double.parseDouble(mDAmount.getText().toString());
		} catch (Exception e) {
			try {
				price = Double.parseDouble(mDAmount.getText().toString().replace(".", "").replace(",", "."));
			} catch (Exception e1) {
				// Text that fails both parses yields 0, which checkForm then rejects.
				return 0;
			}
		}
		// The sign comes only from the radio buttons, whatever was typed: with reward checked,
		// both -7 and 7 give -7.0; otherwise both give 7.0.
		return mRadReward.isChecked() ? -Math.abs(price) : Math.abs(price);
	}

	private void onDatePickerClick() {
		DatePickerDialog d = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePickerDialog _dialog, int _year, int _monthOfYear, int _dayOfMonth) {
				// The month goes back into Calendar.MONTH unchanged, matching the zero-based value
				// the picker was opened with.
				mDueDate.set(Calendar.YEAR, _year);
				mDueDate.set(Calendar.MONTH, _monthOfYear);
				mDueDate.set(Calendar.DAY_OF_MONTH, _dayOfMonth);
				mDefrayalDateDue.setText(DefaultApplication.MDateFormat.format(mDueDate.getTime()));
			}
		}, mDueDate.get(Calendar.YEAR), mDueDate.get(Calendar.MONTH), mDueDate.get(Calendar.DAY_OF_MONTH));
		d.show(mFragMan, "DueDate");
	}

	/**
	 * Only the amount's colour changes here, with penalty in the positive money colour and reward
	 * in the negative one; the price's sign is applied later in getPrice.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (mRadPenalty.isChecked()) {
			mDAmount.setTextColor(getContext().getResources().getColor(R.color.moneys_positive));
		} else if (mRadReward.isChecked()) {
			mDAmount.setTextColor(getContext().getResources().getColor(R.color.moneys_negative));
		}
	}
}
