/*
 * Hosts the money screens in a pager of child fragments: an overview, the team defrayals, and, for
 * admins and treasurers, a third page with per-member defrayals. The title panel's refresh button
 * reloads the team defrayal manager. It also fetches all defrayals with an AGetDefrayalTask and
 * replaces the contents of the defrayal manager, which SpecificUsersDefrayalsFragment observes.
 * Callers can open a given page through a "page" argument.
 */
package com.jalralin.mannschaftskasse.fragments.main.teamdefrayal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AGetDefrayalTask;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamdefrayalMainFragment extends Fragment {
	private ProgressDialog mProgress;

	public TeamdefrayalMainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.teamdefrayal_pager, container,
				false);

		TitlePanelSetup.SetupTitlePanel(view, false, new UpdateListener());
		TitlePanelSetup.SetupFooterPanel(view);

		view.findViewById(R.id.pager_title_strip).setBackgroundColor(
				(DefaultApplication.GetTeamManager().getTeam().getColor(0)));

		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		TeamdefrayalPagerAdapter adapter = new TeamdefrayalPagerAdapter(
				super.getChildFragmentManager(), super.getActivity());
		pager.setAdapter(adapter);
		
		if(DefaultApplication.IsAllowStatistics()){
			User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
			if(u != null){
				Map<String, String> params = new HashMap<String, String>();
				params.put("userrank", u.getRank().name());
				FlurryAgent.logEvent("TEAM_DEFRAYALS_DISPLAYED", params);
			}
		}
		
		// Without arguments the pager stays on page 0; if arguments exist but have no "page" key,
		// the default of 0 applies as well.
		if(super.getArguments() != null){
			pager.setCurrentItem(super.getArguments().getInt("page", 0));
		}

		return view;
	}

	private class TeamdefrayalPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Fixed when the adapter is built from the current user's rank, so a rank change only
		 * takes effect with a new adapter, which means a new view.
		 */
		private final boolean mIsAdminOrTreasurer;
		private final Context mCtxt;

		public TeamdefrayalPagerAdapter(FragmentManager _fm, Context _ctxt) {
			super(_fm);
			mCtxt = _ctxt;
			ERanks rank = DefaultApplication
					.GetUserSelfManager().getCurrentUser().getRank();
			mIsAdminOrTreasurer = rank == ERanks.ADMIN
					|| rank == ERanks.TREASURER;
		}

		@Override
		public CharSequence getPageTitle(int _index) {
			// Indexes 0 and 1 have fixed titles. Index 2 uses the member-defrayals title for
			// admins and treasurers and the my-moneys title otherwise. Any other index gets an
			// empty title.
			return _index == 0 ? mCtxt
					.getString(R.string.title_defrayal_overview) : _index == 1 ? mCtxt
					.getString(R.string.title_teamdefrayals) : _index == 2 ? mIsAdminOrTreasurer ? mCtxt
					.getString(R.string.title_member_defrayals) : mCtxt
					.getString(R.string.title_mymoneys)
					: "";
		}

		@Override
		public Fragment getItem(int _index) {
			// Builds a new fragment for each index. The FragmentPagerAdapter base only calls this
			// when its fragment manager holds no page for that position yet. Indexes above 2
			// return null.
			return _index == 0 ? new TeamdefrayalOverviewFragment() : _index == 1 ? new TeamdefrayalListFragment()
					: _index == 2 ? new SpecificUsersDefrayalsFragment() : null;
		}

		@Override
		public int getCount() {
			// Admins and treasurers get three pages and every other rank gets two, so the
			// per-member page is only offered to the first group.
			return mIsAdminOrTreasurer ? 3 : 2;
		}
	}

	private class UpdateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The team list reloads through its own manager, separately from the task below, which
			// fetches defrayals for the defrayal manager.
			DefaultApplication.GetTeamdefrayalManager().reload();
			
			AGetDefrayalTask task = new AGetDefrayalTask() {
				@Override
				protected void handleResult(List<Defrayal> _t) {
					mProgress.dismiss();

					if (_t == null || hasError()) {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.error)
								.setMessage(hasError() ? getError() : getString(R.string.error))
								.setPositiveButton(R.string.ok, null)
								.create().show();
						return;
					}
					// Clearing first makes the fetched list replace the old entries instead of
					// being added on top of them.
					DefaultApplication.GetDefrayalManager().clear();
					DefaultApplication.GetDefrayalManager().addDefrayals(_t);
				}
			};

			// The dialog has no title, only the please_wait message. It is stored before execute()
			// so that handleResult can dismiss it, and cancelling it calls task.cancel(true).
			mProgress = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait), true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							task.cancel(true);
						}
					});
			task.execute();
		}
	}
}
