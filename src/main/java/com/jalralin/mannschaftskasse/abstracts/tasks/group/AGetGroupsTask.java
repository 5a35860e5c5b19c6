/*
 * Fetches all groups from the server and rebuilds each known user's group memberships from the
 * answer. It reads the shared users manager and clears every user's groups. Then, for each group
 * entry, it parses the group and attaches it to each listed member.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.group;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.manager.UsersManager;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AGetGroupsTask extends AGetUrlContentTask<List<UsersGroup>>
{
	public AGetGroupsTask()
	{
		super(true);
	}

	public void execute()
	{
		String url = MBaseURL + "Groups/getGroups?";
		List<NameValuePair> params = super.getUrlParams();
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result)
	{
		// With a prior error nothing is parsed, and the result is null rather than an empty list.
		if(super.hasError())
			handleResult(null);
		else
		{
			List<UsersGroup> result = new Vector<UsersGroup>();

			try
			{
				JSONObject joe = new JSONObject(_result);
				JSONArray groupArray = joe.getJSONArray("Group");
				int entries = groupArray.length();
				List<User> users = DefaultApplication.GetUsersManager().getUsers(null);

				// Clearing happens only after the top-level array has been read, so a malformed
				// response leaves existing memberships untouched.
				for(User u: users)
					u.clearGroups();

				// A failing entry is skipped silently. If it fails after its group was added, for
				// example when "User" is missing, the group stays in the result with no members.
				for(int i = 0; i < entries; i++)
					try
					{
						JSONObject jObj = groupArray.getJSONObject(i);
						UsersGroup group = ParseGroup(jObj.getJSONObject("Group"));
						result.add(group);
						JSONArray jMembers = jObj.getJSONArray("User");
						int groupCnt = jMembers.length();
						for(int memberIndex = 0; memberIndex < groupCnt; memberIndex++)
						{
							User user = DefaultApplication.GetUsersManager().get(jMembers.getJSONObject(memberIndex).getInt("id"));
							// Ids the manager does not know, or that map to the unknown user, get
							// no group attached.
							if(user != null && user != UsersManager.MUnknownUser)
								user.addGroup(group);
						}
					}
					catch(Exception e)
					{
					}
			}
			catch(JSONException e)
			{
				if (mError == null || mError.isEmpty())
					mError = e.getLocalizedMessage();
			}

			handleResult(result);
		}
	}
	
	public static UsersGroup ParseGroup(JSONObject _joe) throws JSONException
	{
		return new UsersGroup(_joe.getInt("id"), _joe.getString("name"));
	}
}
