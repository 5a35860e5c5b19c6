/*
 * Invites a user into the team with a rank and optional groups, and reports the server's "success"
 * flag.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.invitation;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AInviteTask extends AGetUrlContentTask<Boolean>
{
	public AInviteTask()
	{
		super(true);
	}

	public void execute(User _user)
	{
		String url = MBaseURL + "TeamMemberships/invite?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("targetId", "" + _user.getId()));
		// The rank travels as its enum ordinal, so reordering the rank constants changes what the
		// server receives.
		params.add(new BasicNameValuePair("rank", "" + _user.getRank().ordinal()));
		// Each of the user's groups adds one repeated "groupId[]" pair. A null group list sends
		// none.
		if(_user.getGroupsPointer() != null)
			for(UsersGroup g: _user.getGroupsPointer())
				params.add(new BasicNameValuePair("groupId[]", "" + g.getId()));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result)
	{
		// A prior error short-circuits to false without reading the response.
		if(super.hasError())
			handleResult(false);
		else
		{
			// Stays false when the response is not JSON or lacks the flag.
			boolean success = false;
			try
			{
				JSONObject joe = new JSONObject(_result);
				success = joe.getBoolean("success");
			}
			catch(Exception e)
			{
				if(mError == null || mError.isEmpty())
					mError = e.getLocalizedMessage();
			}
			handleResult(success);
		}
	}
}
