/*
 * Logs in with an email and a password hash by requesting the user's own record with teams
 * included. The reply is split into the user, the teams the user belongs to and the teams the user
 * is invited to, and the user's groups are added to the user.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks;

import com.jalralin.mannschaftskasse.abstracts.tasks.team.AGetTeamsTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AGetUsersTask;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ALoginTask extends AGetUrlContentTask<ALoginTask.UserSelfLoginObject> {
	
	public ALoginTask() {
		super(true);
	}
	
	public void execute(String _email, String _pwHash) {
		String url = MBaseURL + "Users/getSelf?include_teams&no_defrayal&";
		
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("email", _email));
		params.add(new BasicNameValuePair("password", _pwHash));
		
		url += URLEncodedUtils.format(params, "utf-8");
		
		super.execute(url);
	}
	
	@Override
	protected void handleUrlContent(String _result) {
		
		// Created before parsing so that handleResult always receives an object. If parsing stops
		// partway, whatever was filled so far is kept, and user stays null if parsing stops before
		// it is set.
		UserSelfLoginObject result = new UserSelfLoginObject();
		
		try {
			JSONObject j = new JSONObject(_result);
			
			result.user = AGetUsersTask.ParseUser(j);
			
			JSONArray teams = j.getJSONArray("Team");
			
			int teamCnt = teams.length();
			
			for (int index = 0; index < teamCnt; index++) {
	        	TeamSelectionItem tsi = AGetTeamsTask.ParseTeamSelectionItem(teams.getJSONObject(index), result.user.getId());
	        	
	        	// Memberships in any other state are dropped.
	        	switch (tsi.mMembershipState) {
	    		case MEMBER:
	    			result.teams.add(tsi);
	    			break;
	    		case INVITED:
	    			result.teamInvites.add(tsi);
	    			break;
				default:
					break;
	        	}
			}
			
			JSONArray groups = j.getJSONArray("Group");
			
			int groupCnt = groups.length();
			
			for (int index = 0; index < groupCnt; index++) {
				JSONObject group = groups.getJSONObject(index);
				
				result.user.addGroup(new UsersGroup(group.getInt("id"),group.getString("name")));
			}
		} catch (Exception e) {
			// A message from onPostExecute, such as a wrong password, takes precedence over the
			// parse error that the error code causes here.
			if (mError == null || mError.isEmpty()) {
				mError = e.getLocalizedMessage();
			}
			e.printStackTrace();
		}
		
		handleResult(result);
	}
	
	/**
	 * The result passed to handleResult; both team lists start out empty.
	 */
	public static class UserSelfLoginObject {
		
		public User user;
		public ArrayList<TeamSelectionItem> teams = new ArrayList<TeamSelectionItem>();
		public ArrayList<TeamSelectionItem> teamInvites = new ArrayList<TeamSelectionItem>();
	}
}
