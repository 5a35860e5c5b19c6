package com.jalralin.mannschaftskasse.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.MainActivity;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.manager.RessourcesManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fills the title panel, the footer and the team header of a screen. Every view is looked up on
 * the given root and skipped if the layout does not contain it.
 */
public class TitlePanelSetup {

	/**
	 * Sets the page title, wires the drawer button and the refresh button.
	 * 
	 * @param _view
	 *           root view of the screen
	 * @param _hideDrawerButton
	 *           true hides the drawer button, for screens without a drawer
	 * @param _updateListener
	 *           runs when the refresh button is tapped; null hides the refresh button
	 */
	public static void SetupTitlePanel(View _view, boolean _hideDrawerButton, View.OnClickListener _updateListener) {
		AMyActivity activity = DefaultApplication.GetActivity();
		Team team = DefaultApplication.GetTeamManager().getTeam();

		TextView title = (TextView) _view.findViewById(R.id.text_pagetitle);
		if (title != null && activity != null) {
			title.setText(activity.getPageTitle());
		}

		View drawer = _view.findViewById(R.id.image_drawer);
		if (drawer != null) {
			if (_hideDrawerButton) {
				drawer.setVisibility(View.GONE);
			} else {
				drawer.setVisibility(View.VISIBLE);
				if (team != null) {
					drawer.setBackgroundColor(team.getColor(0));
				}
				drawer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AMyActivity a = DefaultApplication.GetActivity();
						if (a != null && a instanceof MainActivity) {
							((MainActivity) a).openDrawer();
						}
					}
				});
			}
		}

		View update = _view.findViewById(R.id.image_update);
		if (update != null) {
			if (_updateListener == null) {
				update.setVisibility(View.GONE);
			} else {
				update.setVisibility(View.VISIBLE);
				update.setOnClickListener(_updateListener);
			}
		}

		// A title panel may also carry the team header.
		SetupDrawerTitle(_view);
	}

	/**
	 * Shows the team's background pattern and colour in the footer.
	 */
	public static void SetupFooterPanel(View _view) {
		Team team = DefaultApplication.GetTeamManager().getTeam();
		if (team == null) {
			return;
		}

		ImageView background = (ImageView) _view.findViewById(R.id.image_teamlogo_background_footer);
		if (background != null) {
			background.setImageResource(RessourcesManager.getBackgroundRessourceId(team.getLogoBackground()));
		}

		View color = _view.findViewById(R.id.text_teamcolor_footer);
		if (color != null) {
			color.setBackgroundColor(team.getColor(0));
		}
	}

	/**
	 * Fills a team header (drawer or page): background pattern, logo, name, season and colour.
	 * MainActivity_TeamObserver refreshes the drawer's header this way when the team changes.
	 */
	public static void SetupDrawerTitle(View _view) {
		Team team = DefaultApplication.GetTeamManager().getTeam();
		if (team == null) {
			return;
		}

		ImageView background = (ImageView) _view.findViewById(R.id.image_teamlogo_background);
		if (background != null) {
			background.setImageResource(RessourcesManager.getBackgroundRessourceId(team.getLogoBackground()));
		}

		ImageView logo = (ImageView) _view.findViewById(R.id.image_teamlogo);
		if (logo != null) {
			ImageLoader.getInstance().displayImage(team.getLogoUrl(), logo, DefaultApplication.GetDisplayImageOptions());
		}

		TextView name = (TextView) _view.findViewById(R.id.text_teamname);
		if (name != null) {
			name.setText(team.getName());
		}

		TextView season = (TextView) _view.findViewById(R.id.text_teamseason);
		if (season != null) {
			season.setText(team.getSeason());
		}

		View color = _view.findViewById(R.id.text_teamcolor);
		if (color != null) {
			color.setBackgroundColor(team.getColor(0));
		}
	}
}
