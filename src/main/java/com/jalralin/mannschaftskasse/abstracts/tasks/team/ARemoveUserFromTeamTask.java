/*
 * Removes the user with the given id from a team on the server and reports whether the server
 * confirmed the removal.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.team;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class ARemoveUserFromTeamTask extends AGetUrlContentTask<Boolean> {
	public ARemoveUserFromTeamTask(){
		super(true);
	}
	
	public void execute(int _userId){
		String url = MBaseURL + "Teams/removeUser?";
		
		List<NameValuePair> params = super.getUrlParams();
		// The target user is added on top of the base parameters, which identify the acting user.
		params.add(new BasicNameValuePair("targetId", String.valueOf(_userId)));

		url += URLEncodedUtils.format(params, "utf-8");

		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// Defaults to false, so an unreadable reply or one without deleted counts as not removed;
		// an error message set earlier is kept.
		Boolean deleted = false;
		
		try{
			JSONObject j = new JSONObject(_result);
			
			deleted = j.getBoolean("deleted");
		} catch (Exception ex){
			if (mError == null || mError.isEmpty())
				mError = ex.getLocalizedMessage();
		}
		
		handleResult(deleted);
	}
}
