/*
 * Sends a new team expense item to the server and, on success, writes the server-assigned id back
 * into the same object before passing it on through handleResult. execute must run first, because
 * it stores the item that handleUrlContent later updates. Title, text, amount and date are
 * appended as URL query parameters to the inherited parameter list.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.teamdefrayal;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.Teamdefrayal;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * abstract class AAddTeamdefrayalTask
 * {@link AAddTeamdefrayalTask} used for adding items of an user
 * 
 */
public abstract class AAddTeamdefrayalTask extends AGetUrlContentTask<Teamdefrayal> {
	private Teamdefrayal mItem;

	public AAddTeamdefrayalTask() {
		super(true);
	}

	public void execute(Teamdefrayal _item) {
		mItem = _item;
		String url = MBaseURL + "Teamdefrayals/addTeamdefrayal?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("title", mItem.getTitle()));
		params.add(new BasicNameValuePair("description", mItem.getText()));
		params.add(new BasicNameValuePair("amount", mItem.getAmount() + ""));
		// The stored millisecond timestamp is wrapped in a Date and formatted with the inherited
		// MDateFormat, the same formatter AGetTeamdefrayalsTask uses to parse dates back.
		params.add(new BasicNameValuePair("date", MDateFormat.format(new Date(mItem.getDate()))));

		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// Any failure, such as an unreadable body or a missing "id", reports null instead of the
		// item; an error message already present is kept.
		try {
			JSONObject joe = new JSONObject(_result);
			int id = joe.getInt("id");
			mItem.setId(id);
		} catch (Exception e) {
			if (mError == null || mError.isEmpty())
				mError = e.getMessage();
			handleResult(null);
			return;
		}

		handleResult(mItem);
	}

}
