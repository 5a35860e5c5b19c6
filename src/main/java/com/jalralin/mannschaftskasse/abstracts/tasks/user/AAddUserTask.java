/*
 * Registers a new user for the current team and returns the same User object with the
 * server-assigned id set. It builds its own parameter list: the current user's id and password go
 * in as sender fields only when a current user exists. These are followed by the new user's data,
 * the team id from the team manager, the rank and one "groupId[]" entry per group. execute stores
 * the user that handleUrlContent later updates.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.user;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AAddUserTask extends AGetUrlContentTask<User> {
	private User mUser;

	public AAddUserTask() {
		super(true);
	}

	public void execute(User _newUser) {
		mUser = _newUser;
		String url = MBaseURL + "Users/addUser?";
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
		if (u != null) {
			params.add(new BasicNameValuePair("senderid", u.getId() + ""));
			params.add(new BasicNameValuePair("senderpw", u.getPassword()));
		}
		params.add(new BasicNameValuePair("name", _newUser.getName()));
		params.add(new BasicNameValuePair("phone", _newUser.getPhone()));
		params.add(new BasicNameValuePair("teamId", DefaultApplication.GetTeamManager().getTeam().getId() + ""));
		// The rank travels as its enum ordinal, so reordering the ERanks constants changes what
		// the server receives; AGetUsersTask.ParseUser maps ids back with the same ordinal
		// indexing.
		params.add(new BasicNameValuePair("teamRank", _newUser.getRank().ordinal() + ""));
		params.add(new BasicNameValuePair("mail", _newUser.getMail()));
		// A null password is sent as an empty value.
		params.add(new BasicNameValuePair("password",
				_newUser.getPassword() != null ? _newUser.getPassword() : ""));
		if (_newUser.getGroupsPointer() != null) {
			for (UsersGroup g : _newUser.getGroupsPointer()) {
				// Repeating the "groupId[]" name sends the groups as a list; a user without groups
				// adds no entries.
				params.add(new BasicNameValuePair("groupId[]", g.getId() + ""));
			}
		}
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// A request error yields null. A parse failure afterwards still returns the user, with its
		// id unchanged and the error message stored.
		if (super.hasError()) {
			handleResult(null);
			return;
		}

		try {
			JSONObject joe = new JSONObject(_result);
			joe = joe.getJSONObject("User");
			int id = joe.getInt("id");
			mUser.setId(id);
		} catch (Exception e) {
			if (mError == null || mError.isEmpty())
				mError = e.getLocalizedMessage();
		}

		handleResult(mUser);
	}

}
