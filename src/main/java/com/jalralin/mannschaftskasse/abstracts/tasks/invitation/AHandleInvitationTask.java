/*
 * Answers a team invitation for the current user, accepting or declining it, and reports the
 * server's "success" flag.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.invitation;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AHandleInvitationTask extends AGetUrlContentTask<Boolean>
{
	public AHandleInvitationTask()
	{
		super(true);
	}

	public void execute(int _teamId, boolean _accept)
	{
		String url = MBaseURL + "TeamMemberships/handleInvite?";
		// Builds its own parameter list instead of the base class's, adding the current user's id
		// and password explicitly. A current user must therefore exist before execute is called.
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", "" + DefaultApplication.GetUserSelfManager().getCurrentUser().getId()));
		params.add(new BasicNameValuePair("password", DefaultApplication.GetUserSelfManager().getCurrentUser().getPassword()));
		params.add(new BasicNameValuePair("teamId", "" + _teamId));
		// The choice is sent as "1" for accept and "0" for decline.
		params.add(new BasicNameValuePair("accept", _accept ? "1" : "0"));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result)
	{
		// Any parse failure, or a missing "success" field, reports false.
		boolean res = false;
		try
		{
			JSONObject joe = new JSONObject(_result);
			res = joe.getBoolean("success");
		}
		catch(Exception e)
		{
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}
		handleResult(res);
	}
}
