/*
 * Deletes the signed-in user's account, confirmed with the given password, and reports the
 * server's "success" flag. Besides the user id and password, it sends one "teamId[]" entry for
 * every team the user belongs to according to the user-self manager.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.user;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class ADeleteAccountTask extends AGetUrlContentTask<Boolean> {
	public ADeleteAccountTask() {
		super(true);
	}

	public void execute(String _password) {
		String url = MBaseURL + "Users/deleteUser?";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		// Requires a signed-in user: if getCurrentUser() returned null, this line would throw
		// before any request is made.
		params.add(new BasicNameValuePair("userId", DefaultApplication.GetUserSelfManager().getCurrentUser().getId() + ""));
		params.add(new BasicNameValuePair("password", _password));
		for (TeamSelectionItem t : DefaultApplication.GetUserSelfManager().getCurrentUsersTeams()) {
			params.add(new BasicNameValuePair("teamId[]", t.mTeam.getId() + ""));
		}
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// Defaults to false, so an unreadable reply counts as a failed deletion.
		Boolean result = false;
		try {
			JSONObject joe = new JSONObject(_result);
			result = joe.getBoolean("success");
		} catch (Exception e) {
			// keep an error already set by the request
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}

		handleResult(result);
	}

}
