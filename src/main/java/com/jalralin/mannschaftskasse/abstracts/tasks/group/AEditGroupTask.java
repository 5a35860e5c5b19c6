/*
 * Sends a group's id, new name and member list to the server, and reports the group id the server
 * answers with.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.group;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.User;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AEditGroupTask extends AGetUrlContentTask<Integer>
{
	public AEditGroupTask()
	{
		super(true);
	}

	public void execute(String _groupName, int _groupId, List<User> _users)
	{
		String url = MBaseURL + "Groups/editGroup?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("groupId", "" + _groupId));
		params.add(new BasicNameValuePair("name", _groupName));
		// Members go as repeated "user[]" pairs, one per user. A null list sends none.
		if(_users != null)
			for(User u: _users)
				params.add(new BasicNameValuePair("user[]", "" + u.getId()));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result)
	{
		// -1 marks a failed edit. It is returned whenever the response is not JSON or lacks
		// "group_id".
		int id = -1;
		try
		{
			JSONObject joe = new JSONObject(_result);
			id = joe.getInt("group_id");
		}
		catch(Exception e)
		{
			// A message already in mError is not overwritten, so the first error wins.
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}
		handleResult(id);
	}
}
