/*
 * Asks the server to delete the team currently held by the team manager, authenticating with the
 * current user's id and a password supplied by the caller, and reports the server's success flag.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.team;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class ADeleteTeamTask extends AGetUrlContentTask<Boolean> {
	public ADeleteTeamTask(){
		super(true);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// Stays false unless the reply parses and contains success; an error message that is
		// already set is kept rather than replaced by the parse exception.
		boolean success = false;
		try{
			success = new JSONObject(_result).getBoolean("success");
		} catch (Exception ex){
			if (mError == null || mError.isEmpty())
				mError = ex.getLocalizedMessage();
		}

		handleResult(success);
	}

	public void execute(String _password){
		String url = MBaseURL + "Teams/deleteTeam?";
		
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(DefaultApplication.GetUserSelfManager().getCurrentUser().getId())));
		params.add(new BasicNameValuePair("password", _password));
		// The team id is read from the team manager at call time, not passed in.
		params.add(new BasicNameValuePair("teamId", String.valueOf(DefaultApplication.GetTeamManager().getTeam().getId())));

		url += URLEncodedUtils.format(params, "utf-8");

		super.execute(url);
	}
}
