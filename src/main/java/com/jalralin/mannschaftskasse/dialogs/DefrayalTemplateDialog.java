/*
 * Dialog for creating or editing a defrayal template: a name, a description and a default price
 * whose sign is chosen by the penalty and reward radio buttons. OK saves only with a non-empty
 * name. It either registers a new template with the templates manager or changes the edited one in
 * place, then closes. Cancel closes without changes.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.DefrayalTemplate;

import java.util.ArrayList;
import java.util.List;

public class DefrayalTemplateDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	private View				mAddGroup;
	private View				mAddUser;
	private View				mCancel;
	private TextView			mDefrayalAmount;
	private TextView			mDefrayalDescription;

	private TextView			mDefrayalName;

	/**
	 * null for a new template; in the edit constructor it is assigned after createView.
	 */
	private final DefrayalTemplate	mObject;						// null, if newly created

	private TextView			mDefrayalUsers;
	private final List<Integer>	mUserIds;
	private final List<Integer>	mGroupIds;

	private View				mOk;
	private RadioButton			mRadPenalty;
	private RadioButton			mRadReward;
	private RadioGroup			mRadPenaltyOrReward;

	public DefrayalTemplateDialog(final Context _ctxt)
	{
		super(_ctxt);
		super.setTitle("Neue Vorlage");

		mObject = null; // new object!
		mUserIds = new ArrayList<Integer>();
		mGroupIds = new ArrayList<Integer>();

		createView();
	}

	public DefrayalTemplateDialog(final Context _ctxt, DefrayalTemplate _object)
	{
		// edit existing template

		super(_ctxt);
		super.setTitle("Vorlage bearbeiten");

		mUserIds = new ArrayList<Integer>();
		mGroupIds = new ArrayList<Integer>();

		createView();

		// The views exist only after createView, so they are filled afterwards. A positive price
		// checks the penalty button; zero or negative checks reward.
		mObject = _object;
		mDefrayalDescription.setText(_object.getDescription());
		mDefrayalName.setText(_object.getName());
		mDefrayalAmount.setText(String.format("%.2f", Math.abs(_object.getDefaultPrice())));
		if (_object.getDefaultPrice() > 0) mRadPenalty.setChecked(true);
		else mRadReward.setChecked(true);
	}

	private void createView()
	{

		super.setContentView(R.layout.template_edit_dialog);

		mRadPenalty = (RadioButton) super.findViewById(R.id.radio_penalty);
		mRadReward = (RadioButton) super.findViewById(R.id.radio_reward);
		mRadPenaltyOrReward = (RadioGroup) super.findViewById(R.id.radio_type);
		mRadPenaltyOrReward.setOnCheckedChangeListener(this);

		mDefrayalAmount = (TextView) super.findViewById(R.id.edit_amount);
		mDefrayalDescription = (TextView) super.findViewById(R.id.edit_description);
		// Starts in the reward colour; onCheckedChanged switches it whenever a radio button is
		// checked.
		mDefrayalAmount.setTextColor(getContext().getResources().getColor(R.color.moneys_negative));
		mDefrayalName = (TextView) super.findViewById(R.id.edit_name);

		mDefrayalUsers = (TextView) super.findViewById(R.id.list_users);

		mOk = super.findViewById(R.id.button_ok);
		mOk.setOnClickListener(this);
		mCancel = super.findViewById(R.id.button_cancel);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(final View _src)
	{
		if (_src == mCancel)
		{
			super.dismiss();
		}
		else if (_src == mOk)
		{
			final String name = mDefrayalName.getText().toString().trim();
			if (!name.isEmpty())
			{
				final String description = mDefrayalDescription.getText().toString().trim();
				final double price = getPrice();
				if (mObject == null)
				{
					// A new template gets System.nanoTime() as id; an edited one keeps its id and
					// is changed in place.
					DefaultApplication.GetDefrayalTemplatesManager().addDefrayalTemplate(new DefrayalTemplate(System.nanoTime(), name, description, price));
				}
				else
				{
					mObject.setDefaultPrice(price);
					mObject.setDescription(description);
					mObject.setName(name);
				}
				dismiss();
			}
			else mDefrayalName.setBackgroundColor(Color.RED);
		}
	}

	/**
	 * Uses a two-step parse: "3,50" fails the first parse and becomes 3.5 in the second, while
	 * text that fails both gives 0.0.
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
		// The sign follows only the reward button: with reward checked "3,50" gives -3.5,
		// otherwise 3.5, even if neither button is checked.
		return mRadReward.isChecked() ? -Math.abs(res) : Math.abs(res);
	}

 
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Penalties show in moneys_positive and rewards in moneys_negative.
		if (mRadReward.isChecked()) mDefrayalAmount.setTextColor(getContext().getResources().getColor(R.color.moneys_negative));
		else if (mRadPenalty.isChecked()) mDefrayalAmount.setTextColor(getContext().getResources().getColor(R.color.moneys_positive));
	}

}
