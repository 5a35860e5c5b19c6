/*
 * Loads news items from the server, either from the start or from an offset, and returns them with
 * a flag telling whether more exist. Each entry's inner "News" object goes through ParseNews,
 * which resolves the author from a given id map or from the shared users manager.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.news;

import android.util.SparseArray;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.News;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.manager.UsersManager;

import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AGetNewsTask extends AGetUrlContentTask<AGetNewsTask.GetNewsResult>
{
	/**
	 * hasMore starts false and news starts empty, so a failed load still returns an empty result.
	 */
	public static class GetNewsResult
	{
		public boolean		hasMore;
		public List<News>	news	= new Vector<News>();
	}

	public AGetNewsTask()
	{
		super(true);
	}

	/**
	 * Sends no "offset" pair at all, unlike the overload below.
	 */
	public void execute()
	{
		String url = MBaseURL + "News/getNews?";
		List<NameValuePair> params = super.getUrlParams();
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	public void execute(int _offset)
	{
		String url = MBaseURL + "News/getNews?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("offset", "" + _offset));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result)
	{
		GetNewsResult result = new GetNewsResult();

		try
		{
			JSONObject joe = new JSONObject(_result);
			// Read before the array, so a missing "HasMore" aborts parsing and returns no items.
			result.hasMore = joe.getBoolean("HasMore");
			JSONArray newsArray = joe.getJSONArray("News");
			int entries = newsArray.length();

			// Entries that fail, including those with a bad date, are skipped while the rest are
			// kept.
			for(int i = 0; i < entries; i++)
				try
				{
					JSONObject jNews = newsArray.getJSONObject(i);
					jNews = jNews.getJSONObject("News");
					result.news.add(ParseNews(jNews, null));
				}
				catch(Exception e)
				{
				}
		}
		catch(Exception e)
		{
			if (mError == null || mError.isEmpty())
				mError = e.getMessage();
			e.printStackTrace();
		}

		handleResult(result);
	}

	public static News ParseNews(JSONObject _joe, SparseArray<User> _users) throws JSONException, ParseException
	{
		int userId = _joe.getInt("user_id");
		User user;
		
		// When a map is given, only the map is consulted. An id absent from it falls to the
		// unknown user without asking the manager.
		if(_users == null)
			user = DefaultApplication.GetUsersManager().get(userId);
		else
			user = _users.get(userId);

		if(user == null)
			user = UsersManager.MUnknownUser;

		// date_created is parsed with MDateFormat into milliseconds, and a ParseException
		// propagates to the caller.
		return new News(_joe.getInt("id"), user, _joe.getString("title"), MDateFormat.parse(_joe.getString("date_created")).getTime(), _joe.getString("text"));
	}
}
