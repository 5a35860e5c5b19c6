/*
 * Shows one member's defrayals in a list, together with that member's summed balance. Admins and
 * treasurers get a spinner to pick any member; other users only see their own entries. In both
 * cases update() works out the member id, points the adapter at it and recomputes the sum. The
 * fragment observes the defrayal manager from onCreateView until onDestroyView, so every
 * notification from that manager reruns update().
 */
package com.jalralin.mannschaftskasse.fragments.main.teamdefrayal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.adapters.defrayal.SpecificUserDefrayalAdapter;
import com.jalralin.mannschaftskasse.adapters.users.UsersSpinnerAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.Observable;
import java.util.Observer;

public class SpecificUsersDefrayalsFragment extends Fragment implements
		AdapterView.OnItemSelectedListener, Observer {
	/**
	 * Both flags are set once from the current user's rank in onCreateView; if either is true, the
	 * spinner decides which member is shown.
	 */
	private boolean mIsAdmin, mIsTreasurer;
	private SpecificUserDefrayalAdapter mDefrayalAdapter;
	private TextView mSum;
	private View mPayOrReceive;
	private Spinner mUserSpinner;

	public SpecificUsersDefrayalsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.defrayal_list_w_userchooser,
				container, false);

		User user = DefaultApplication.GetUserSelfManager().getCurrentUser();

		mSum = (TextView) view.findViewById(R.id.defrayal_sum);
		mPayOrReceive = view.findViewById(R.id.pay_or_receive);
		mUserSpinner = (Spinner) view.findViewById(R.id.spinner_user);

		mIsAdmin = user.getRank() == ERanks.ADMIN;
		mIsTreasurer = user.getRank() == ERanks.TREASURER;

		if (mIsAdmin || mIsTreasurer) {
			UsersSpinnerAdapter usersAdapter = new UsersSpinnerAdapter(
					super.getActivity());
			mUserSpinner.setAdapter(usersAdapter);
			// Preselects the current user, so the spinner matches the adapter below, which is
			// built with the current user's id.
			mUserSpinner.setSelection(usersAdapter.getPosition(DefaultApplication.GetUserSelfManager().getCurrentUser()));
			mUserSpinner.setOnItemSelectedListener(this);
		} else {
			mUserSpinner.setVisibility(View.GONE);
		}

		ListView lv = (ListView) view.findViewById(R.id.list);
		lv.setEmptyView(view.findViewById(R.id.empty));
		mDefrayalAdapter = new SpecificUserDefrayalAdapter(
				super.getActivity(), user.getId());
		lv.setAdapter(mDefrayalAdapter);
		// The sum is read from the adapter's rows, so it can only be computed after the adapter
		// exists.
		updateSum(user.getId());

		DefaultApplication.GetDefrayalManager().addObserver(this);
		return view;
	}

	/**
	 * Adds up the prices of the adapter's current rows and shows the absolute value with two
	 * decimals. A positive total means the member pays: prices 5.00 and -2.50 give 2.50, with the
	 * pay text and the positive color. A total of -3 gives the receive text with 3.00 and the
	 * negative color.
	 */
	private void updateSum(int _userId) {
		double sum = 0d;
		for (int i = 0; i < mDefrayalAdapter.getCount(); i++) {
			sum += mDefrayalAdapter.getItem(i).getPrice();
		}

		// A zero total hides the whole pay or receive area and leaves the previous text unchanged.
		if (sum == 0) {
			mPayOrReceive.setVisibility(View.GONE);
		} else {
			mPayOrReceive.setVisibility(View.VISIBLE);
			
			// The current user's own balance uses the you_ strings. Another member's balance uses
			// the user_ strings, which also take that member's name, looked up by id in the users
			// manager.
			if(DefaultApplication.GetUserSelfManager().getCurrentUser().getId() == _userId){
				mSum.setText(String.format(
						super.getString(sum > 0 ? R.string.you_pay_x_moneys
								: R.string.you_get_x_moneys),
						String.format("%.2f", Math.abs(sum))));
			} else {
				mSum.setText(String.format(
						super.getString(sum > 0 ? R.string.user_pays_x_moneys
								: R.string.user_gets_x_moneys), DefaultApplication.GetUsersManager().get(_userId).getName(),
						String.format("%.2f", Math.abs(sum))));
			}


			if (sum < 0) {
				mSum.setTextColor(super.getActivity().getResources()
						.getColor(R.color.moneys_negative));
			} else if (sum > 0) {
				mSum.setTextColor(super.getActivity().getResources()
						.getColor(R.color.moneys_positive));
			} else {
				// Neutral
				mSum.setTextColor(super.getActivity().getResources()
						.getColor(R.color.moneys_neutral));
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		update();
	}

	private void update() {
		int id = 0;
		if (mIsAdmin || mIsTreasurer) {
			// The member is read straight from the spinner, so this relies on the spinner holding
			// User items and having a selection.
			id = ((User) mUserSpinner.getSelectedItem()).getId();
		} else {
			id = DefaultApplication.GetUserSelfManager().getCurrentUser()
					.getId();
		}
		this.mDefrayalAdapter.setUserId(id);
		updateSum(id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg) {
	}

	@Override
	public void update(Observable observable, Object data) {
		update();
	}

	@Override
	public void onDestroyView() {
		// This fragment and its adapter observe the defrayal manager only while the view exists.
		DefaultApplication.GetDefrayalManager().deleteObserver(this);
		DefaultApplication.GetDefrayalManager().deleteObserver(mDefrayalAdapter);
		super.onDestroyView();
	}
}
