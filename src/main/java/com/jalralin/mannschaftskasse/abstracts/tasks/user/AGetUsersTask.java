/*
 * Loads all users of the team together with its groups and splits the users into active and
 * deleted ones. Each array entry goes through ParseUser. A map holding every parsed user, deleted
 * or not, is passed with the "Group" array to AGetCompleteTeamDataTask.GetGroups, which receives
 * result.groups to fill. ParseUser is public and static so the same JSON shape can be parsed
 * elsewhere.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.user;

import android.util.SparseArray;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.team.AGetCompleteTeamDataTask;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.enums.EMembershipState;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AGetUsersTask extends AGetUrlContentTask<AGetUsersTask.GetUsersResult> {

	public AGetUsersTask() {
		super(true);
	}

	public void execute() {
		String url = MBaseURL + "Users/getUsers?";
		List<NameValuePair> params = super.getUrlParams();
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// A request error yields null; otherwise a GetUsersResult is always delivered, possibly
		// only partly filled if the JSON fails midway.
		if (super.hasError()) {
			handleResult(null);
			return;
		}

		GetUsersResult result = new GetUsersResult();
		try {
			JSONObject joe = new JSONObject(_result);
			JSONArray j = joe.getJSONArray("User");
			int jLength = j.length();
			SparseArray<User> all = new SparseArray<User>();
			for (int i = 0; i < jLength; i++) {
				// A bad entry, including a rank or state id outside the enum range, is skipped
				// without losing the others.
				try {
					JSONObject joeUser = j.getJSONObject(i);
					User user = ParseUser(joeUser);
					if (user.getMembershipState() == EMembershipState.DELETED)
						result.deletedUsers.put(user.getId(), user);
					else result.users.put(user.getId(), user);
					// The combined map lets groups resolve their members whatever their membership
					// state.
					all.put(user.getId(), user);
				} catch (Exception e) {
					continue;
				}
			}
			// A missing "Group" key lands in the outer catch, so the users parsed so far are still
			// returned, but an error is recorded.
			JSONArray jGroups = joe.getJSONArray("Group");
			AGetCompleteTeamDataTask.GetGroups(result.groups, null, jGroups, all);
		} catch (JSONException e) {
			if (mError == null || mError.isEmpty())
				mError = e.getMessage();
			e.printStackTrace();
		}

		handleResult(result);
	}

	public static User ParseUser(JSONObject _joe) throws JSONException {
		JSONObject usr = _joe.getJSONObject("User");
		// Rank and membership state default to UNRANKED and MEMBER when the nested objects are
		// absent. When present, their ids index the enum constants by declaration order; for
		// example, an id of 0 picks the first declared constant.
		ERanks userRank = ERanks.UNRANKED;
		if (_joe.has("Userrank")) {
			userRank = ERanks.values()[_joe.getJSONObject("Userrank").getInt("id")];
		}

		EMembershipState state = EMembershipState.MEMBER;
		if (_joe.has("TeamMembership")) {
			state = EMembershipState.values()[_joe.getJSONObject("TeamMembership").getInt("state")];
		}

		String phone = usr.getString("phone");
		// org.json returns the text "null" for a JSON null, so both that text and an empty string
		// are shown as "-".
		if (phone.isEmpty() || phone.equals("null"))
			phone = "-";
		return new User(
				usr.getInt("id"),
				usr.getString("name"),
				usr.getString("email"),
				phone,
				userRank,
				state, null);
	}

	public static class GetUsersResult {
		/**
		 * The collections are created here so handleUrlContent can put entries in directly.
		 */
		public List<UsersGroup> groups = new Vector<UsersGroup>();
		public SparseArray<User> users = new SparseArray<User>();
		public SparseArray<User> deletedUsers = new SparseArray<User>();

		public GetUsersResult() {
		};
	}
}
