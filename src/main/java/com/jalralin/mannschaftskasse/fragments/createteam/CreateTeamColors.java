/*
 * Handles the team-color step of team creation. Name, season, league and logo background id come
 * from the fragment arguments. Two color views can be recoloured through ColorPickerDialog, and
 * each view's background is the only place the chosen color is held. On OK, a logged-in user's
 * team is built from these values and uploaded with the MTemp logo right away, then
 * SelectTeamActivity opens. Without a user, the team is parked in the team manager and the flow
 * moves on to CreateTeamFinal.
 */
package com.jalralin.mannschaftskasse.fragments.createteam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.SelectTeamActivity;
import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.abstracts.tasks.team.AAddTeamWithLogoTask;
import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.interfaces.IParamAction;
import com.jalralin.mannschaftskasse.uiObjects.ColorPickerDialog;

public class CreateTeamColors extends Fragment {
	/**
	 * Index 0 and 1 become the first and second entries of the team's color array.
	 */
	private View[] mTeamColor;
	private String mTeamName, mTeamSeason, mTeamLeague;
	private int mTeamBgId;
	private ProgressDialog mProgress;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The creator must set these arguments. getInt yields 0 if "teamlogobg" is absent.
		Bundle args = super.getArguments();

		mTeamName = args.getString("teamname");
		mTeamSeason = args.getString("teamseason");
		mTeamLeague = args.getString("teamleague");
		mTeamBgId = args.getInt("teamlogobg");

		View view = inflater.inflate(R.layout.create_team_color, container,
				false);

		// initialize array of color-fields
		mTeamColor = new View[] { view.findViewById(R.id.text_teamcolor0),
				view.findViewById(R.id.text_teamcolor1) };

		// Must run after mTeamColor is filled, since it attaches a listener to each entry.
		setupClickListener();
		setupNextListener(view);

		return view;
	};

	private void setupNextListener(View view) {
		View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A logged-in user uploads immediately. Otherwise the team waits in the team manager
			// until a login or a new admin account exists.
			if(DefaultApplication.GetUserSelfManager().getCurrentUser() != null) {
				onlineAddTeam();
			} else {
				AMyActivity activity = DefaultApplication.GetActivity();

				if(activity != null) {
					Team createdTeam = createTeam();
					// CreateTeamFinal and CreateAdminFragment read the team back from here.
					DefaultApplication.GetTeamManager().setTeam(createdTeam);
	
					// change fragment
					activity.updateContent(
							R.string.title_create_team,
							CreateTeamFinal.class.getName(), true);
				}
			}
		}}; view.findViewById(R.id.button_ok).setOnClickListener(listener);
	}

	private void setupClickListener() {
		// The loop runs backwards, but order does not matter because each view gets its own
		// listener.
		for (int i = mTeamColor.length - 1; i > -1; i--) {
			// need for using "i" inside of anonymous class
			final View colorView = mTeamColor[i];
			final int index = i;

			mTeamColor[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// open ColorPickerDialog
					new ColorPickerDialog(CreateTeamColors.this.getActivity(),
							getTeamColor(index),
							new IParamAction<Integer>() {
								@Override
								public void Do(Integer _color) {
									// Writing the background is what stores the choice, because
									// getTeamColor reads it back from there.
									colorView.setBackgroundColor(_color);
								}
							}).show();
				}
			});
		}
	}

	/**
	 * Returns 0 (fully transparent) when the view's background is not a plain ColorDrawable, for
	 * example before any color was picked.
	 */
	private int getTeamColor(int index) {
		int result = 0;

		final Drawable background = mTeamColor[index].getBackground();
		if(background instanceof ColorDrawable)
			result = ((ColorDrawable) background).getColor();

		return result;
	}

	private void onlineAddTeam() {
		// The dialog is not cancelable, so the upload cannot be abandoned from the dialog.
		mProgress = ProgressDialog.show(getActivity(),
				super.getString(R.string.please_wait),
				super.getString(R.string.please_wait), true, false);

		// createTeam() is evaluated when execute is called, so the colors shown at that moment are
		// the ones uploaded.
		new AAddTeamWithLogoTask((Bitmap) DefaultApplication.MTemp) {

            @Override
            protected void handleResult(Team _t) {
                if(_t != null && !super.hasError()) {

	            	// The dialog is dismissed on both outcomes, before navigating or alerting.
	            	mProgress.dismiss();
	            	AMyActivity myActivity = DefaultApplication.GetActivity();
	            	if(myActivity != null) {
		                // put team into global selectable teams, so it can be opened after creation
		                DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().add(new TeamSelectionItem(_t));

		                Intent intent = new Intent(CreateTeamColors.this.getActivity(), SelectTeamActivity.class);
		                myActivity.startActivity(intent);
	            	}
                } else {
					// no notification - show local alert dialog
	                mProgress.dismiss();
	                // The alert shows the task's error if there is one, and the generic error
	                // string otherwise.
	                new AlertDialog.Builder(CreateTeamColors.this.getActivity())
	                .setTitle("Verbindung fehlgeschlagen")
					.setMessage(super.hasError() ? super.getError()
							: CreateTeamColors.this.getActivity().getString(R.string.error))
					.setPositiveButton(R.string.ok,
							null).create()
					.show();
                }
        }
        }.execute(createTeam());
	}

	/**
	 * Reads both colors from the views at call time.
	 */
	private Team createTeam() {
		// create team with available data
		return new Team(mTeamBgId, mTeamName, mTeamSeason,
				mTeamLeague,
				new int[] { this.getTeamColor(0), this.getTeamColor(1) });
	}
}
