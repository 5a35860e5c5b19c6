/*
 * Asks the server to delete a group by id and reports whether the server confirmed the deletion.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.group;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class ADeleteGroupTask extends AGetUrlContentTask<Boolean>
{
	public ADeleteGroupTask()
	{
		super(true);
	}

	public void execute(int _groupId)
	{
		String url = MBaseURL + "Groups/deleteGroup?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("groupId", "" + _groupId));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result)
	{
		// Stays false unless the response parses and its "deleted" field reads exactly "true". A
		// parse failure keeps only the first error message in mError and still reports false.
		Boolean deleted = false;
		try
		{
			JSONObject joe = new JSONObject(_result);
			deleted = joe.getString("deleted").equals("true");
		}
		catch(Exception e)
		{
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}
		handleResult(deleted);
	}
}
