/*
 * Asks the server to delete a news item by id and reports whether the server confirmed it.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.news;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class ADeleteNewsTask extends AGetUrlContentTask<Boolean>
{
	public ADeleteNewsTask()
	{
		super(true);
	}

	public void execute(int _Id)
	{
		String url = MBaseURL + "News/deleteNews?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("newsId", "" + _Id));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result)
	{
		Boolean deleted = false;
		try
		{
			JSONObject joe = new JSONObject(_result);
			// Unlike group deletion, success here is read as a JSON boolean named "success". A
			// missing field or an unparseable response leaves the result false.
			deleted = joe.getBoolean("success");
		}
		catch(Exception e)
		{
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}
		// The result is passed on even on failure, so callers see false together with mError.
		handleResult(deleted);
	}
}
