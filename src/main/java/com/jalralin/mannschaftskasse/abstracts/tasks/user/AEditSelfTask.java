/*
 * Updates the signed-in user's own name, phone, mail and optionally password, and reports the user
 * id the server returns. executeForCurrentUser sends the request, and handleUrlContent turns the
 * reply into an Integer.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.user;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AEditSelfTask extends AGetUrlContentTask<Integer> {

	public AEditSelfTask() {
		super(true);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// Callers receive -1 when the reply cannot be read or lacks "user_id".
		int resultId = -1;

		try {
			JSONObject joe = new JSONObject(_result);
			resultId = joe.getInt("user_id");
		} catch (Exception e) {
			// keep an error already set by the request
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}

		handleResult(resultId);
	}

	public void executeForCurrentUser(String _name, String _email, String _phone, String _password) {
		String url = MBaseURL + "Users/editSelf?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("name", _name));
		params.add(new BasicNameValuePair("phone", _phone));
		params.add(new BasicNameValuePair("mail", _email));
		// Null and empty passwords are both sent as an empty "targetPassword".
		params.add(new BasicNameValuePair("targetPassword", _password == null || _password.isEmpty() ? "" : _password));
		url += URLEncodedUtils.format(params, "utf-8");

		super.execute(url);
	}
}
