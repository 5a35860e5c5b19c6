/*
 * Looks up a user by email for an invitation and builds a local User from the id and name the
 * server returns. The email is stored in execute because handleUrlContent needs it and takes it
 * from the field, not from the reply.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.user;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.enums.EMembershipState;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AGetUserForInviteTask extends AGetUrlContentTask<User> {
	private String mEmail;

	public AGetUserForInviteTask() {
		super(true);
	}

	public void execute(String _email) {
		mEmail = _email;
		String url = MBaseURL + "Users/getUserNameByEmail?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("email", _email));
		url += URLEncodedUtils.format(params, "utf-8");

		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		User result = null;
		// There are three outcomes. With no error and a body, a user is built, or null if the JSON
		// lacks id or name, with no message set here. A null body sets a fixed connection-error
		// message. An error with a body passes null and keeps the existing message.
		if (!super.hasError() && _result != null) {
			try {
				JSONObject joe = new JSONObject(_result);
				// The user is marked as an invited member, and the fourth argument, which
				// ParseUser fills with the phone, gets a fixed string.
				result = new User(joe.getInt("id"), joe.getString("name"), mEmail, "********", ERanks.MEMBER, EMembershipState.INVITED,
						null);
			} catch (JSONException e) {
			}
		} else if (_result == null) {
			mError = "Verbindungsfehler";
		}
		handleResult(result);
	}

}
