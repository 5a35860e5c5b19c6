/*
 * Sends a new group's name and optional member ids to the server, then writes the returned id into
 * the same group object that was passed to execute. The group is held in a field between the two
 * steps, so execute must run before the response is handled.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.group;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AAddGroupTask extends AGetUrlContentTask<UsersGroup>
{
	private UsersGroup mGroup;

	public AAddGroupTask()
	{
		super(true);
	}

	public void execute(UsersGroup _group, List<User> _users)
	{
		mGroup = _group;
		String url = MBaseURL + "Groups/addGroup?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("name", _group.getName()));
		// A null list sends no members. Each user adds one repeated "user[]" pair.
		if(_users != null)
			for(User u: _users)
				params.add(new BasicNameValuePair("user[]", "" + u.getId()));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result)
	{
		try
		{
			JSONObject joe = new JSONObject(_result);
			mGroup.setId(joe.getInt("id"));
		}
		catch(Exception e)
		{
			// Only the first error is kept, and the group is still returned with its id unchanged.
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}
		handleResult(mGroup);
	}
}
