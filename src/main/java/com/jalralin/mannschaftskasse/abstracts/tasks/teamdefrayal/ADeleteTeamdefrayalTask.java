/*
 * Asks the server to delete one team expense item by its id and reports the "success" flag of the
 * JSON reply as a Boolean.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.teamdefrayal;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * abstract class ADeleteTeamdefrayalTask
 * {@link ADeleteTeamdefrayalTask} used for deleting items from an user.
 * 
 */
public abstract class ADeleteTeamdefrayalTask extends AGetUrlContentTask<Boolean> {
	public ADeleteTeamdefrayalTask() {
		super(true);
	}

	public void execute(int _teamdefrayalId) {
		String url = MBaseURL + "Teamdefrayals/deleteTeamdefrayal?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("teamdefrayalId", _teamdefrayalId + ""));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// Starts as false, so an unreadable reply or a missing "success" key reports failure
		// rather than success; an error message already present is kept, otherwise the exception's
		// message is stored.
		boolean result = false;
		try {
			JSONObject joe = new JSONObject(_result);
			result = joe.getBoolean("success");
		} catch (Exception e) {
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}

		handleResult(result);
	}

}
