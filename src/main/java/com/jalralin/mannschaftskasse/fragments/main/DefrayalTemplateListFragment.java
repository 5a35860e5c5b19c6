/*
 * Builds the defrayal template screen: it inflates the shared list layout, fills the title and
 * footer panels, binds a new DefrayalTemplatesAdapter to the list and opens DefrayalTemplateDialog
 * from the add button. If statistics are allowed and there is a current user, it logs one
 * analytics event with the user's rank each time the view is created. onDestroyView removes the
 * adapter from the templates manager, which pairs with the adapter made in onCreateView.
 */
package com.jalralin.mannschaftskasse.fragments.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.adapters.defrayal.DefrayalTemplatesAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.dialogs.DefrayalTemplateDialog;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the team's defrayal templates. Templates are kept on the device only, so there is no
 * refresh button.
 */
public class DefrayalTemplateListFragment extends Fragment {
	private DefrayalTemplatesAdapter mAdapter;

	public DefrayalTemplateListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		View view = _inflater.inflate(R.layout.list_view, _container, false);

		// False keeps the drawer button visible, and the null listener hides the refresh button.
		TitlePanelSetup.SetupTitlePanel(view, false, null);
		TitlePanelSetup.SetupFooterPanel(view);

		ListView list = (ListView) view.findViewById(R.id.list);
		// The list shows the empty view while the adapter has no rows.
		list.setEmptyView(view.findViewById(R.id.empty));
		// Each view creation makes a new adapter, so each one must be removed again in
		// onDestroyView.
		mAdapter = new DefrayalTemplatesAdapter(super.getActivity());
		list.setAdapter(mAdapter);

		view.findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside the anonymous listener, a plain super would refer to the listener's own
				// class; the qualified super reaches the fragment's activity.
				new DefrayalTemplateDialog(DefrayalTemplateListFragment.super.getActivity()).show();
			}
		});

		// Nothing is logged unless statistics are allowed, and nothing is logged without a current
		// user.
		if (DefaultApplication.IsAllowStatistics()) {
			User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
			if (u != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userrank", u.getRank().name());
				FlurryAgent.logEvent("DEFRAYAL_TEMPLATES_DISPLAYED", params);
			}
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// The adapter registers itself with the manager; drop it with the view.
		DefaultApplication.GetDefrayalTemplatesManager().deleteObserver(mAdapter);
		super.onDestroyView();
	}
}
