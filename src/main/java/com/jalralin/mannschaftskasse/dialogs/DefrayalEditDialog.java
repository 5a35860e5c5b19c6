/*
 * Lets the user create a new defrayal or edit an existing one, with an amount, a name, a due date
 * and a list of users, each row carrying its own paid date. Both constructors build the view first
 * and then load the current values. The defrayal's kind, penalty or reward, is fixed at
 * construction and decides the colours, the title, whether templates are offered and the sign of
 * the stored price. Button clicks go to one DefrayalEdit_ClickListener that is given this dialog.
 * mUsers and the rows in mDefrayalUsers are kept in step. Form values are copied into a Defrayal
 * by applyValuesToDefrayal or passed as separate values to the edit task.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AAddDefrayalTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AEditDefrayalTask;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.DefrayalTemplate;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.User2Defrayal;
import com.jalralin.mannschaftskasse.enums.EDefrayals;
import com.jalralin.mannschaftskasse.listener.DefrayalEdit_ClickListener;
import com.jalralin.mannschaftskasse.listener.TaskCancelListener;
import com.jalralin.mannschaftskasse.tasks.defrayaledit.AddDefrayalTask;
import com.jalralin.mannschaftskasse.tasks.defrayaledit.EditDefrayalTask;
import com.jalralin.mannschaftskasse.util.Messages;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class DefrayalEditDialog extends Dialog
{
	private TextView								mDefrayalAmount;
	private TextView								mDefrayalName;

	public Calendar									mDueDate;

	private LayoutInflater							mInflater;

	/**
	 * Stays null for a new defrayal until onlineCreateNewDefrayal creates one;
	 * applyValuesToDefrayal and onlineEditDefrayal assume it is set.
	 */
	public Defrayal									mObject;														// null,
																														// if
																														// newly
																														// created

	public final EDefrayals							mDefrayalType;

	private LinearLayout							mDefrayalUsers;
	/**
	 * Holds one entry per row in mDefrayalUsers; removing a row removes its entry too.
	 */
	private List<User2Defrayal>						mUsers;

	private DefrayalEdit_ClickListener				mClickListener;
	public View										mCancel;
	public TextView									mDefrayalDateDue;
	public View										mOk;
	public View										mSelectTemplate;
	public View										mPickDate;
	public FragmentManager							mFragMan;
	public View										mAddUser;
	public View										mAddGroup;

	private ProgressDialog							mProgress;

	// new defrayal, new to be created
	public DefrayalEditDialog(final Context _context, final FragmentManager _frag, final EDefrayals _defType)
	{
		super(_context);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDefrayalType = _defType;
		mObject = null; // new object!
		mUsers = new Vector<User2Defrayal>();
		mFragMan = _frag;
		// The listener must exist before createView, which registers it on the buttons.
		mClickListener = new DefrayalEdit_ClickListener(this);
		createView();
		loadCurrentValues();
	}

	// edit existing defrayal
	public DefrayalEditDialog(final Context _context, final FragmentManager _frag, final Defrayal _object)
	{
		super(_context);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mObject = _object;
		mUsers = new Vector<User2Defrayal>();
		mFragMan = _frag;
		// The kind is inferred from the sign: a positive price is a penalty, zero or negative a
		// reward. It must be set before createView, which reads it for colours, title and the
		// template button.
		mDefrayalType = mObject.getPrice() > 0 ? EDefrayals.PENALTIES : EDefrayals.REWARDS;
		mClickListener = new DefrayalEdit_ClickListener(this);
		createView();
		loadCurrentValues();
	}

	private void setTitle()
	{
		TextView title = (TextView) super.findViewById(R.id.title);
		View line = super.findViewById(R.id.title_line);

		// Penalties use the moneys_positive colour and rewards moneys_negative, matching the
		// amount field; the text depends on whether mObject is null (add) or not (edit).
		if (mDefrayalType == EDefrayals.PENALTIES)
		{
			title.setText(mObject == null ? R.string.title_add_penalty : R.string.title_edit_penalty);
			int c = super.getContext().getResources().getColor(R.color.moneys_positive);
			title.setTextColor(c);
			line.setBackgroundColor(c);
		}
		else
		{
			title.setText(mObject == null ? R.string.title_add_reward : R.string.title_edit_reward);
			int c = super.getContext().getResources().getColor(R.color.moneys_negative);
			title.setTextColor(c);
			line.setBackgroundColor(c);
		}
	}

	public void loadCurrentValues()
	{
		if (mObject != null)
		{
			// The amount is shown without sign because getPrice restores the sign from the kind;
			// String.format uses the default locale, so the text may contain a decimal comma,
			// which getPrice's fallback parse accepts.
			mDefrayalAmount.setText(String.format("%.2f", Math.abs(mObject.getPrice())));
			mDueDate.setTimeInMillis(mObject.getDateDue());
			mDefrayalDateDue.setText(DefaultApplication.MDateFormat.format(mDueDate.getTimeInMillis()));
			mDefrayalName.setText(mObject.getName());
			// List and rows are cleared first so a repeated call does not duplicate entries; rows
			// are added through addUser(User2Defrayal), which skips the duplicate check.
			mUsers.clear();
			mDefrayalUsers.removeAllViews();
			for (final User2Defrayal user : mObject.getUsersPointer())
			{
				mUsers.add(user);
				addUser(user);
			}
		}
	}

	private void createView()
	{
		super.setContentView(R.layout.defrayal_create_dialog);
		mInflater = LayoutInflater.from(super.getContext());

		mDefrayalAmount = (TextView) super.findViewById(R.id.edit_amount);
		mDefrayalAmount.setTextColor(getContext().getResources().getColor(
				(mDefrayalType == EDefrayals.PENALTIES ? R.color.moneys_positive : R.color.moneys_negative)));
		mDefrayalName = (TextView) super.findViewById(R.id.edit_name);

		mDefrayalUsers = (LinearLayout) super.findViewById(R.id.list_users);

		mDefrayalDateDue = (TextView) super.findViewById(R.id.text_date);
		// The default due date is one week from now; loadCurrentValues overwrites it for an
		// existing defrayal.
		mDueDate = Calendar.getInstance();
		mDueDate.add(Calendar.DATE, 7);
		mDefrayalDateDue.setText(DefaultApplication.MDateFormat.format(mDueDate.getTimeInMillis()));
		mPickDate = super.findViewById(R.id.button_pick_date);
		mPickDate.setOnClickListener(mClickListener);

		mOk = super.findViewById(R.id.button_ok);
		mOk.setOnClickListener(mClickListener);
		mCancel = super.findViewById(R.id.button_cancel);
		mCancel.setOnClickListener(mClickListener);
		setupTemplateSelectorButton();
		setupAddButtons();
		setTitle();
	}

	public void onlineCreateNewDefrayal()
	{
		final AAddDefrayalTask task = new AddDefrayalTask(this);
		mProgress = ProgressDialog.show(super.getContext(), super.getContext().getString(R.string.please_wait), super
				.getContext().getString(R.string.submitting), true, true, new TaskCancelListener(task));

		// A fresh Defrayal is filled from the form before the task runs; cancelling the progress
		// dialog goes to the task through TaskCancelListener.
		mObject = new Defrayal();
		applyValuesToDefrayal();
		task.execute(mObject);
	}

	private void setupTemplateSelectorButton()
	{
		// The template button is wired only if the manager has templates of this dialog's kind;
		// otherwise it is hidden and mSelectTemplate stays null.
		if ((mDefrayalType == EDefrayals.PENALTIES && DefaultApplication.GetDefrayalTemplatesManager()
				.hasPenaltyTemplates())
				|| (mDefrayalType == EDefrayals.REWARDS && DefaultApplication.GetDefrayalTemplatesManager()
						.hasRewardTemplates()))
		{
			mSelectTemplate = super.findViewById(R.id.button_select_template);
			mSelectTemplate.setOnClickListener(mClickListener);
		}
		else super.findViewById(R.id.button_select_template).setVisibility(View.GONE);
	}

	private void setupAddButtons()
	{
		mAddUser = super.findViewById(R.id.button_add_user);
		mAddUser.setOnClickListener(mClickListener);
		// Without any user groups the add-group button is hidden and mAddGroup stays null.
		if (DefaultApplication.GetUserGroupsManager().getGroupListPointer().size() == 0) super.findViewById(R.id.button_add_group).setVisibility(View.GONE);
		else
		{
			mAddGroup = super.findViewById(R.id.button_add_group);
			mAddGroup.setOnClickListener(mClickListener);
		}
	}

	private void addUser(User _user)
	{
		// Duplicates are found by reference identity of the User, so a distinct object for the
		// same user would still be added.
		for (User2Defrayal entry : mUsers)
			if (entry.getUser() == _user) return;

		User2Defrayal user2Defrayal = new User2Defrayal(_user.getId(), -1);
		mUsers.add(user2Defrayal);
		addUser(user2Defrayal);
	}

	private void addUser(final User2Defrayal _u2d)
	{
		final View view = mInflater.inflate(R.layout.list_item, null);
		view.setPadding(10, 10, 10, 10);
		((TextView) view.findViewById(R.id.list_item_text)).setText(_u2d.getUser().getName());
		// Removal drops the entry from mUsers and the row from the layout together, keeping both
		// in step.
		view.findViewById(R.id.list_item_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mUsers.remove(_u2d);
				mDefrayalUsers.removeView(view);
				mDefrayalUsers.invalidate();
			}
		});

		final Button button = (Button) view.findViewById(R.id.button);
		// A paid date above 1 counts as paid and is shown as a formatted date on the button;
		// anything else shows the mark-paid label.
		if (_u2d.getDatePaid() > 1)
		{
			button.setText(DefaultApplication.MDateFormat.format(_u2d.getDatePaid()));
		}
		else button.setText(R.string.mark_paid);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Each press toggles: an unpaid entry gets the current time as paid date, a paid
				// one is reset to 0.
				if (_u2d.getDatePaid() < 1)
				{
					_u2d.setDatePaid(Calendar.getInstance().getTimeInMillis());
					button.setText(DefaultApplication.MDateFormat.format(_u2d.getDatePaid()));
				}
				else
				{
					_u2d.setDatePaid(0);
					button.setText(R.string.mark_paid);
				}
			}
		});

		mDefrayalUsers.addView(view);
	}

	public void addUsers(final List<User> _users)
	{
		for (User user : _users)
		{
			addUser(user);
		}
	}

	/**
	 * Parses the amount first in plain Java notation, then with dots removed and commas turned
	 * into dots, so "1.234,50" becomes "1234.50", i.e. 1234.5. If both parses fail, for example on
	 * empty text, it returns 0.0.
	 */
	private double getPrice()
	{
		double res;
		try
		{
			res = Double.parseDouble(mDefrayalAmount.getText().toString());
		}
		catch (Exception ex)
		{
			try
			{
				res = Double.parseDouble(mDefrayalAmount.getText().toString().replace(".", "").replace(",", "."));
			}
			catch (Exception ex2)
			{
				return 0.0;
			}
		}
		// The sign comes from the kind, not the input: entering 5 or -5 gives -5.0 for a reward
		// and 5.0 for a penalty.
		return mDefrayalType == EDefrayals.REWARDS ? -Math.abs(res) : Math.abs(res);
	}

	/**
	 * Requires mObject to be non-null. An existing creation date is kept; one is set only when the
	 * stored value is below 1.
	 */
	public void applyValuesToDefrayal()
	{
		Defrayal res = mObject;
		res.setPrice(getPrice());
		res.setName(mDefrayalName.getText().toString().trim());
		if (res.getDateCreated() < 1) res.setDateCreated(Calendar.getInstance().getTimeInMillis());
		res.setDateDue(mDueDate.getTimeInMillis());
		// Each entry gets a back-reference to the defrayal before the list is handed over.
		for (User2Defrayal user2Defrayal : mUsers)
			user2Defrayal.setDefrayal(res);
		res.setUsers(mUsers);
	}

	public void onlineEditDefrayal()
	{
		final AEditDefrayalTask task = new EditDefrayalTask(this);
		mProgress = ProgressDialog.show(super.getContext(), super.getContext().getString(R.string.please_wait), super
				.getContext().getString(R.string.please_wait), true, true, new TaskCancelListener(task));

		// Unlike creation, the edit task gets the id and the separate form values, so mObject
		// itself is not changed here.
		task.execute(mDefrayalName.getText().toString().trim(), mObject.getId(), mUsers, mDueDate.getTime(), getPrice());
	}

	public boolean checkForm()
	{
		// Users are counted by rows in the layout. The amount only has to be non-empty; unparsable
		// text still passes and becomes 0.0 in getPrice.
		if (mDefrayalAmount.getText().toString().trim().isEmpty() || mDefrayalName.getText().toString().trim().isEmpty() || mDefrayalUsers
				.getChildCount() == 0)
		{
			Messages.ShowMessage(R.string.please_fill_in_all_fields, super.getContext());
			return false;
		}
		return true;
	}

	public void loadTemplate(DefrayalTemplate _t)
	{
		// Only the amount without sign and the name are copied; getPrice applies the sign later
		// from this dialog's kind.
		mDefrayalAmount.setText(String.format("%.2f", Math.abs(_t.getDefaultPrice())));
		mDefrayalName.setText(_t.getName());
	}

	public void dismissProgress()
	{
		// mProgress is set only once a task starts, hence the null check.
		if (mProgress != null) mProgress.dismiss();
	}

}
