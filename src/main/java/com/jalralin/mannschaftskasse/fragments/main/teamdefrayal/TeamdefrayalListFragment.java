/*
 * Shows the team's shared defrayals with the team total, in a list that loads more entries when it
 * is scrolled to its end. The fragment observes the team defrayal manager. Each notification
 * copies hasMore into the adapter and redraws the total. onScroll asks the manager to loadMore
 * once the last row becomes visible.
 */
package com.jalralin.mannschaftskasse.fragments.main.teamdefrayal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.adapters.TeamdefrayalAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class TeamdefrayalListFragment extends Fragment implements Observer, AbsListView.OnScrollListener{
	private TeamdefrayalAdapter mAdapter;
	private TextView mDefrayalSum;
	
	public TeamdefrayalListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.teamdefrayal_list, container, false);
		ListView lv = (ListView) view.findViewById(R.id.list);
		lv.setEmptyView(view.findViewById(R.id.empty));
		mAdapter = new TeamdefrayalAdapter(super.getActivity());
        // hasMore is copied into the adapter here and again on every manager notification in
        // update.
        mAdapter.setHasMore(DefaultApplication.GetTeamdefrayalManager().hasMore());
		lv.setAdapter(mAdapter);
        lv.setOnScrollListener(this);
        
        mDefrayalSum = (TextView)view.findViewById(R.id.defrayal_sum);
        updateDisplayedSum();
		
		DefaultApplication.GetTeamdefrayalManager().addObserver(this);
		if(DefaultApplication.IsAllowStatistics()){
			User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
			if(u != null){
				Map<String, String> params = new HashMap<String, String>();
				params.put("userrank", u.getRank().name());
				FlurryAgent.logEvent("TEAMDEFRAYALS_DISPLAYED", params);
			}
		}
		return view;
	}
	
	/**
	 * The check is needed because a manager notification can arrive before the view exists or
	 * after the fragment has lost its activity. The total comes from the manager, not from the
	 * list rows; for example, a sum of -12.5 is shown with two decimals in the negative color.
	 */
	private void updateDisplayedSum(){
		if(mDefrayalSum != null && super.getActivity() != null ){
			double sum = DefaultApplication.GetTeamdefrayalManager().getSum();
	        mDefrayalSum.setText(String.format("%.2f", sum));
	        if(sum < 0){
	        	mDefrayalSum.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_negative));
	        } else if(sum > 0){
	        	mDefrayalSum.setTextColor(super.getActivity().getResources().getColor(R.color.moneys_positive));
	        } else {
				// Neutral
				mDefrayalSum.setTextColor(super.getActivity().getResources()
						.getColor(R.color.moneys_neutral));
	        }
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Both values are read fresh from the manager on each notification, because the manager's
		// change may come from a reload or from loadMore.
		mAdapter.setHasMore(DefaultApplication.GetTeamdefrayalManager().hasMore());
		updateDisplayedSum();
	}

	@Override
	public void onDestroyView() {
		// This fragment and its adapter observe the team defrayal manager only while the view exists.
		DefaultApplication.GetTeamdefrayalManager().deleteObserver(this);
		DefaultApplication.GetTeamdefrayalManager().deleteObserver(mAdapter);
		super.onDestroyView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        // The check runs on every scroll callback and fires when the last visible row reaches the
        // item count. For example, with first row 10, 5 rows visible and 15 rows in total, 10 + 5
        // >= 15 calls loadMore. The hasMore check stops these requests once the manager reports no
        // more entries.
        if (DefaultApplication.GetTeamdefrayalManager().hasMore() && 
        		(firstVisibleItem + visibleItemCount >= (totalItemCount))) {
        	DefaultApplication.GetTeamdefrayalManager().loadMore();
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
