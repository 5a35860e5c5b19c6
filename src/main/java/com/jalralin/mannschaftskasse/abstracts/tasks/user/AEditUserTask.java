/*
 * Changes another user's team data and reports the user id the server returns. One execute
 * overload sends only rank and groups; the other also sends name, phone, mail and a password. Both
 * use the inherited parameter list and address the user through "targetId".
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.user;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AEditUserTask extends AGetUrlContentTask<Integer> {

	public AEditUserTask() {
		super(true);
	}

	public void execute(int _id, List<UsersGroup> _groups, ERanks _rank) {
		String url = MBaseURL + "Users/editUser?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("targetId", _id + ""));
		// The rank is sent as its enum ordinal, and a null _rank throws here before the request.
		params.add(new BasicNameValuePair("teamRank", _rank.ordinal() + ""));
		if (_groups != null) {
			for (UsersGroup g : _groups) {
				// One "groupId[]" entry per group; a null list sends none.
				params.add(new BasicNameValuePair("groupId[]", g.getId() + ""));
			}
		}
		url += URLEncodedUtils.format(params, "utf-8");

		super.execute(url);
	}

	public void execute(int _id, String _name, String _email, String _phone, List<UsersGroup> _groups, ERanks _rank, String _password) {
		String url = MBaseURL + "Users/editUser?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("targetId", _id + ""));
		params.add(new BasicNameValuePair("name", _name));
		params.add(new BasicNameValuePair("phone", _phone));
		params.add(new BasicNameValuePair("teamRank", _rank.ordinal() + ""));
		params.add(new BasicNameValuePair("mail", _email));
		// A null password becomes an empty value, which matches what an empty password sends.
		params.add(new BasicNameValuePair("targetPassword", _password == null ? "" : _password));
		if (_groups != null) {
			for (UsersGroup g : _groups) {
				params.add(new BasicNameValuePair("groupId[]", g.getId() + ""));
			}
		}
		url += URLEncodedUtils.format(params, "utf-8");

		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// Stays -1 when the reply cannot be read or lacks "user_id", keeping any earlier error
		// message.
		int resultId = -1;

		try {
			JSONObject joe = new JSONObject(_result);
			resultId = joe.getInt("user_id");
		} catch (Exception e) {
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}

		handleResult(resultId);
	}

}
