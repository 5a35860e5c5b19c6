/*
 * Sends a new team with its logo bitmap to the server and returns that team with the id the server
 * assigned. execute stores the team in mTeam before building the query, because getUrl and
 * handleUrlContent both read that field rather than the argument.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.team;

import android.graphics.Bitmap;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AUploadImageTask;
import com.jalralin.mannschaftskasse.data.Team;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AAddTeamWithLogoTask extends AUploadImageTask<Team> {
	private Team mTeam;
	
	public AAddTeamWithLogoTask(Bitmap _logo) {
		super(_logo);
	}
	
	public void execute(Team _team) {
		mTeam = _team;
		super.execute(getUrl(_team));
	}

	private String getUrl(Team _team) {
		String url = "Teams/addTeamWithLogo?"; 

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		
		params.add(new BasicNameValuePair("userId", String.valueOf(DefaultApplication.GetUserSelfManager().getCurrentUser().getId())));
		params.add(new BasicNameValuePair("password", DefaultApplication.GetUserSelfManager().getCurrentUser().getPassword()));
		params.add(new BasicNameValuePair("name", mTeam.getName()));
		params.add(new BasicNameValuePair("season", mTeam.getSeason()));
		params.add(new BasicNameValuePair("league", mTeam.getLeague()));
		// Colors are written as eight hex digits including alpha, e.g. 0xFF00FF00 becomes
		// "FF00FF00"; AGetTeamsTask.ParseTeam reads them back by prefixing "#".
		params.add(new BasicNameValuePair("color1", String.format("%08X", mTeam.getColor(0))));
		params.add(new BasicNameValuePair("color2", String.format("%08X", mTeam.getColor(1))));
		params.add(new BasicNameValuePair("backgroundId", String.valueOf(mTeam.getLogoBackground())));
		
		url += URLEncodedUtils.format(params, "utf-8");
		
		return url;
	}

	@Override
	protected void handleUrlContent(String _result) {
		if (super.hasError())
			handleResult(null);
		else {
			// If the reply has no numeric team_id, the error text is recorded but the team is
			// still handed on, with its id left unchanged.
			try {
				mTeam.setId(new JSONObject(_result).getInt("team_id"));
				
				handleResult(mTeam);
			} catch (Exception ex) {
				mError = ex.getLocalizedMessage();
				handleResult(mTeam);
			}
		}
	}
}
