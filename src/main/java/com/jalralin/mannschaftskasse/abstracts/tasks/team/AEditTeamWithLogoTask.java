package com.jalralin.mannschaftskasse.abstracts.tasks.team;

import android.graphics.Bitmap;

import com.jalralin.mannschaftskasse.abstracts.tasks.AUploadImageTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AEditTeamWithLogoTask extends AUploadImageTask<Integer> {

	public AEditTeamWithLogoTask(Bitmap _logo) {
		super(_logo);
	}
	
	/**
	 * Executes the Edit Team with logo Request
	 * @param _teamName the team's name
	 * @param _teamSeason the team's season
	 * @param _teamLeague the team's league
	 * @param _col0 one color value of the logo
	 * @param _col1 one color value of the logo
	 * @param _backgroundId the logo's pattern identifier
	 */
	public void execute(String _teamName, String _teamSeason, String _teamLeague, int _col0, int _col1, int _backgroundId) {
		super.execute(getUrl(_teamName, _teamSeason, _teamLeague, _col0, _col1, _backgroundId));
	}

	private String getUrl(String _teamName, String _teamSeason, String _teamLeague, int _col0, int _col1, int _backgroundId) {
		String url = "Teams/editTeamWithLogo?"; 

		List<NameValuePair> params = super.getUrlParams();
		
		params.add(new BasicNameValuePair("name", _teamName));
		params.add(new BasicNameValuePair("season", _teamSeason));
		params.add(new BasicNameValuePair("league", _teamLeague));
		params.add(new BasicNameValuePair("color1", String.format("%08X", _col0)));
		params.add(new BasicNameValuePair("color2", String.format("%08X", _col1)));
		params.add(new BasicNameValuePair("backgroundId", String.valueOf(_backgroundId)));

		url += URLEncodedUtils.format(params, "utf-8");
		
		return url;
	}

	@Override
	protected void handleUrlContent(String _result) {
		int id = -1;
		try {
			id = new JSONObject(_result).getInt("team_id");
		} catch (Exception ex) {
			if (mError == null || mError.isEmpty())
				mError = ex.getLocalizedMessage();
		}
		
		handleResult(id);
	}
}
