/*
 * Lists the team's user groups with an add button and a refresh button. The list adapter observes
 * the groups manager, so a refresh only has to fetch the groups with an AGetGroupsTask and pass
 * them to setGroups. The adapter is deregistered in onDestroyView. New groups are created through
 * a GroupEditDialog that receives null for its group.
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
import android.widget.ListView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.group.AGetGroupsTask;
import com.jalralin.mannschaftskasse.adapters.UsersGroupAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.dialogs.GroupEditDialog;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsersGroupsFragment extends Fragment {
	private ProgressDialog mProgressDialog;

	public UsersGroupsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_view, container, false);

		TitlePanelSetup.SetupTitlePanel(view, false, new UpdateListener());
		TitlePanelSetup.SetupFooterPanel(view);

		ListView list = (ListView) view.findViewById(R.id.list);
		// While the adapter has no rows, the empty view is shown in place of the list.
		list.setEmptyView(view.findViewById(R.id.empty));
		UsersGroupAdapter listAdapter = new UsersGroupAdapter(super
				.getActivity());
		list.setAdapter(listAdapter);

		// The click listener is set for every rank, unlike in UsersFragment, which wires its add
		// button only for admins.
		view.findViewById(R.id.button_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GroupEditDialog dialog = new GroupEditDialog(
								UsersGroupsFragment.super.getActivity(), null);
						dialog.show();
					}
				});
		
		if(DefaultApplication.IsAllowStatistics()){
			User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
			if(u != null){
				Map<String, String> params = new HashMap<String, String>();
				params.put("userrank", u.getRank().name());
				FlurryAgent.logEvent("GROUPS_DISPLAYED", params);
			}
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// The adapter registers itself with the groups manager; drop it with the view.
		DefaultApplication.GetUserGroupsManager().deleteObserver((UsersGroupAdapter) ((ListView) super.getView().findViewById(R.id.list)).getAdapter());
		super.onDestroyView();
	}

	private class UpdateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AGetGroupsTask task = new AGetGroupsTask() {
				@Override
				protected void handleResult(List<UsersGroup> _t) {
					mProgressDialog.dismiss();

					// Unlike in UsersFragment, an empty group list counts as success, so the
					// groups are replaced with an empty list.
					if (_t == null || hasError()) {
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.error)
								.setMessage(
										hasError() ? getError() : getString(R.string.error))
								.setPositiveButton(R.string.ok, null).create().show();
						return;
					}

					DefaultApplication.GetUserGroupsManager().setGroups(_t);
				}
			};

			// Both the title and the message show please_wait. The dialog is assigned before
			// execute() because handleResult dismisses it through the field.
			mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
					getString(R.string.please_wait), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							task.cancel(true);
						}
					});
			task.execute();
		}
	}
}
