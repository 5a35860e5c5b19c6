/*
 * Posts a news item's title and text to the server, then writes the returned id into that same
 * item before handing it back.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.news;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.News;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AAddNewsTask extends AGetUrlContentTask<News>
{
	private News mItem;

	public AAddNewsTask()
	{
		super(true);
	}

	public void execute(News _item)
	{
		// Kept so the response handler can update it, which means execute must run first.
		mItem = _item;
		String url = MBaseURL + "News/addNews?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("title", mItem.getTitle()));
		params.add(new BasicNameValuePair("text", mItem.getText()));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result)
	{
		try
		{
			JSONObject joe = new JSONObject(_result);
			// On failure the item is still returned with its id unchanged, and the first error is
			// left in mError.
			mItem.setId(joe.getInt("id"));
		}
		catch(Exception e)
		{
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}
		handleResult(mItem);
	}
}
