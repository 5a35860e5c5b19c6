/*
 * Fetches a page of team expense items together with their total and a flag saying whether more
 * exist, and delivers them as a TeamdefrayalResult. execute() requests without an offset, while
 * execute(int) adds one for later pages. handleUrlContent unwraps each array entry's nested
 * "Teamdefrayal" object and hands it to ParseTeamdefrayal, which is public and static so the same
 * JSON shape can be parsed elsewhere with another user lookup.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.teamdefrayal;

import android.util.SparseArray;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.Teamdefrayal;
import com.jalralin.mannschaftskasse.data.User;

import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * abstract class AGetTeamdefrayalsTask
 * {@link AGetTeamdefrayalsTask} used for getting the teams items. public static Teamdefrayal
 * {@link Teamdefrayal} ParseTeamdefrayal(JSONObject joe, SparseArray _users) parses for given JSON Object.
 * 
 */
public abstract class AGetTeamdefrayalsTask extends AGetUrlContentTask<AGetTeamdefrayalsTask.TeamdefrayalResult> {

	public AGetTeamdefrayalsTask() {
		super(true);
	}

	public void execute() {
		String url = MBaseURL + "Teamdefrayals/getTeamdefrayals?";
		List<NameValuePair> params = super.getUrlParams();
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	public void execute(int _offset) {
		String url = MBaseURL + "Teamdefrayals/getTeamdefrayals?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("offset", _offset + ""));
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// The result is never null: if the outer JSON fails, it carries whatever sum and hasMore
		// were read before the failure (otherwise 0 and false) and the items parsed so far.
		TeamdefrayalResult result = new TeamdefrayalResult();
		result.teamdefrayals = new Vector<Teamdefrayal>();

		try {
			JSONObject joe = new JSONObject(_result);
			result.sum = joe.getDouble("TeamdefrayalSum");
			result.hasMore = joe.getBoolean("HasMore");
			JSONArray j = joe.getJSONArray("Teamdefrayal");
			int entriesCount = j.length();
			for (int i = 0; i < entriesCount; i++) {
				// A malformed entry is skipped on its own, so one bad item does not drop the rest
				// of the page.
				try {
					JSONObject joeItem = j.getJSONObject(i);
					joeItem = joeItem.getJSONObject("Teamdefrayal");
					// Passing null makes the owner be looked up through the application's users
					// manager.
					Teamdefrayal item = ParseTeamdefrayal(joeItem, null);
					result.teamdefrayals.add(item);
				} catch (Exception e) {
					continue;
				}
			}
		} catch (JSONException e) {
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
			e.printStackTrace();
		}

		handleResult(result);
	}

	/**
	 * Builds a Teamdefrayal from one JSON object. The owner is resolved from "user_id" in the
	 * given map, or through the global users manager when the map is null, and the date string is
	 * parsed with MDateFormat into milliseconds. A missing key throws JSONException and an
	 * unparsable date throws ParseException, both left to the caller.
	 */
	public static Teamdefrayal ParseTeamdefrayal(JSONObject joe, SparseArray<User> _users)
			throws JSONException, ParseException {
		return new Teamdefrayal(
				joe.getInt("id"),
				(_users == null ? DefaultApplication.GetUsersManager().get(joe.getInt("user_id"))
						: _users.get(joe.getInt("user_id"))),
				joe.getString("title"),
				MDateFormat.parse(joe.getString("date")).getTime(),
				joe.getString("description"),
				joe.getDouble("amount"));
	}

	/**
	 * hasMore tells whether another page can be fetched with execute(int); sum is the server's
	 * "TeamdefrayalSum", not a total computed from the listed items.
	 */
	public static class TeamdefrayalResult {
		public boolean hasMore;
		public double sum;
		public List<Teamdefrayal> teamdefrayals;

		public TeamdefrayalResult() {
		}
	}
}
