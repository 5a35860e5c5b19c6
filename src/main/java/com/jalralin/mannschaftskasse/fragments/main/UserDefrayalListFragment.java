/*
 * Shows the current user's defrayal entries and a total that tells whether the user pays or
 * receives money. The entries come from the application-wide defrayal manager. This fragment
 * observes the manager from onCreateView until onDestroyView, and each notification re-runs the
 * adapter's update and recomputes the total. The title panel's refresh control fetches the whole
 * list from the server, and a successful fetch replaces the manager's contents.
 */
package com.jalralin.mannschaftskasse.fragments.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AGetDefrayalTask;
import com.jalralin.mannschaftskasse.adapters.defrayal.UserDefrayalAdapter;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UserDefrayalListFragment extends Fragment implements AdapterView.OnItemSelectedListener, Observer {
	
	private UserDefrayalAdapter mDefrayalAdapter;
	
	private TextView mSum;
	
	private View mPayOrReceive;
	
	private ProgressDialog mProgressDialog;
	
	private class UpdateListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The task is built before the dialog so that the dialog's cancel listener can stop
			// it.
			final AGetDefrayalTask task = new AGetDefrayalTask() {
				@Override
				protected void handleResult(List<Defrayal> _t) {
					mProgressDialog.dismiss();
					// The task's own error text is shown when it has one, otherwise the generic
					// error string; the manager is left unchanged.
					if (_t == null || super.hasError()) {
						new AlertDialog.Builder(UserDefrayalListFragment.super.getActivity())
								.setTitle(R.string.error)
								.setMessage(super.hasError() ? super.getError() : UserDefrayalListFragment.super.getString(R.string.error))
								.setPositiveButton(R.string.ok, null).create().show();
						
						return;
					}

					// Clearing first makes the fetched list replace what was held rather than
					// extend it.
					DefaultApplication.GetDefrayalManager().clear();
					DefaultApplication.GetDefrayalManager().addDefrayals(_t);

				}
			};
			
			mProgressDialog = ProgressDialog.show(UserDefrayalListFragment.super.getActivity(), UserDefrayalListFragment.super.getString(R.string.please_wait),
					UserDefrayalListFragment.super.getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							task.cancel(true);
					}
			});
			
			task.execute();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.defrayal_list_user, container, false);
	
		TitlePanelSetup.SetupTitlePanel(v, false, new UpdateListener());
		TitlePanelSetup.SetupFooterPanel(v);
		
		// Must not be null here, because getId is called on it directly.
		User user = DefaultApplication.GetUserSelfManager().getCurrentUser();
		
		mSum = (TextView) v.findViewById(R.id.defrayal_sum);
		mPayOrReceive = v.findViewById(R.id.pay_or_receive);
		
		ListView lv = (ListView) v.findViewById(R.id.list);
		
		lv.setEmptyView(v.findViewById(R.id.empty));
		
		lv.setAdapter(mDefrayalAdapter = new UserDefrayalAdapter(super.getActivity()));
		
		updateSum(user.getId());
		
		DefaultApplication.GetDefrayalManager().addObserver(this);
		
		return v;
	}
	
	/**
	 * Adds up getPrice over every adapter row. A positive total means the user pays and a negative
	 * one that they receive, shown as the absolute value with two decimals; for example, -12.5
	 * appears as 12.50 in the receive text with the positive color. A zero total, including an
	 * empty list, hides the line.
	 */
	private void updateSum(int _userId) {
		double sum = 0;
		
		for(int i=0; i<mDefrayalAdapter.getCount(); i++) {
			sum += mDefrayalAdapter.getItem(i).getPrice();
		}
		
		if(sum == 0) {
			mPayOrReceive.setVisibility(View.GONE);
		} else {
			mPayOrReceive.setVisibility(View.VISIBLE);
			mSum.setText(String.format(super.getString(sum>0 ? R.string.you_pay_x_moneys : R.string.you_get_x_moneys), String.format("%.2f", Math.abs(sum))));
			
			if(sum>0)
				mSum.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_negative));
			else if(sum<0) 
				mSum.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_positive));
			else
				mSum.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_neutral));
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		update();
	}
	
	
	/**
	 * The adapter is refreshed first so that the sum is taken over the new rows.
	 */
	private void update() {
		int id = DefaultApplication.GetUserSelfManager().getCurrentUser().getId();
		mDefrayalAdapter.update(null, null);
		updateSum(id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public void update(Observable o, Object arg) { 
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
