/*
 * Fetches all of a team's data in one request and splits the reply into users, groups, defrayals,
 * news and team defrayals. Users are parsed first into an id-keyed SparseArray, which the later
 * parsers use to resolve user references and, for groups, to attach each group to its members. A
 * malformed entry in any list is skipped, while a missing top-level array or sum stops parsing at
 * that point; either way a CompleteTeamData, possibly only partly filled, goes to handleResult.
 * execute must run first, because the result reuses the team it stores.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.team;

import android.util.SparseArray;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AGetDefrayalTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.group.AGetGroupsTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.news.AGetNewsTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.teamdefrayal.AGetTeamdefrayalsTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AGetUsersTask;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.News;
import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.data.Teamdefrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.enums.EMembershipState;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AGetCompleteTeamDataTask extends AGetUrlContentTask<AGetCompleteTeamDataTask.CompleteTeamData> {
	/**
	 * Team given to execute; it is put into the result unchanged.
	 */
	private Team mTeam;
	public static class CompleteTeamData{
		public Team team;
		public List<User> users = new Vector<User>();
		public List<User> deletedUsers = new Vector<User>();
		public List<Defrayal> defrayals = new Vector<Defrayal>();
		public List<News> news = new Vector<News>();
		public List<UsersGroup> usersgroups = new Vector<UsersGroup>();
		public List<Teamdefrayal> teamdeffrayals = new Vector<Teamdefrayal>();
		/**
		 * Taken from the reply's TeamdefrayalSum value, not summed from teamdeffrayals.
		 */
		public double teamdefrayalSum = 0;
	}
	
	public AGetCompleteTeamDataTask() {
		super(true);
	}

	@Override
	protected void handleUrlContent(String _result) {
		CompleteTeamData result = new CompleteTeamData();
		result.team = mTeam;
		
		try {
			JSONObject fullSet = new JSONObject(_result);
			JSONArray users = fullSet.getJSONArray("User");
			
			int cnt = users.length();
			// Holds deleted users too, so references to them in the later lists still resolve.
			SparseArray<User> resultUsers = new SparseArray<User>();
			int currentUserId = DefaultApplication.GetUserSelfManager().getCurrentUser().getId();
			
			for (int i = 0; i < cnt; i++){
				try {
					User user = AGetUsersTask.ParseUser(users.getJSONObject(i));
					
					if (user.getMembershipState() == EMembershipState.DELETED)
						result.deletedUsers.add(user);
					else
						result.users.add(user);
					
					resultUsers.put(user.getId(), user);
					
					//update current user
					if (user.getId() == currentUserId){
						//keep password!
						user.setPassword(DefaultApplication.GetUserSelfManager().getCurrentUser().getPassword());
						// Swaps in the freshly parsed object, so from here on the manager's
						// current user carries the server's fields plus the locally kept password.
						DefaultApplication.GetUserSelfManager().setCurrentUser(user);
					}
				}
				catch(Exception ex){
					continue;
				}
			}

			// Groups must be parsed after the user loop because GetGroups adds each group to users
			// already in resultUsers; passing null for the SparseArray fills only the list.
			GetGroups(result.usersgroups, null, fullSet.getJSONArray("Group"), resultUsers);
			getDefrayals(result.defrayals, fullSet.getJSONArray("Defrayal"), resultUsers);
			getNews(result.news, fullSet.getJSONArray("News"), resultUsers);
			
			// Read before the team defrayal array, so a missing array still leaves the sum set,
			// while a missing sum leaves both at their defaults.
			result.teamdefrayalSum = fullSet.getDouble("TeamdefrayalSum");
			getTeamdefrayals(result.teamdeffrayals, fullSet.getJSONArray("Teamdefrayal"), resultUsers);
		}
		catch (Exception ex) {
			if (mError == null || mError.isEmpty())
				mError = ex.getLocalizedMessage();
			ex.printStackTrace();
		}
		
		handleResult(result);
	}

	private void getTeamdefrayals(List<Teamdefrayal> _result, JSONArray _jsonTeamdefrayals, SparseArray<User> _users) {
		int cnt = _jsonTeamdefrayals.length();
		
		for (int i = 0; i < cnt; i++){
			try {
				// Each entry wraps the object under a Teamdefrayal key, unlike the defrayal array,
				// whose entries are parsed directly.
				Teamdefrayal resultDefrayal = AGetTeamdefrayalsTask.ParseTeamdefrayal(_jsonTeamdefrayals.getJSONObject(i).getJSONObject("Teamdefrayal"), _users);
				_result.add(resultDefrayal);
			}
			catch (Exception ex) {
				continue;
			}
		}
	}

	private void getNews(List<News> _news, JSONArray _array, SparseArray<User> _users) {
		int cnt = _array.length();
		
		for (int i = 0; i < cnt; i++){
			try {
				// Entries are shaped like {"News": {...}}; one without that key throws and is
				// skipped.
				JSONObject news = _array.getJSONObject(i).getJSONObject("News");
				
				_news.add(AGetNewsTask.ParseNews(news, _users));
			}
			catch (Exception ex) {
				continue;
			}
		}
	}

	private void getDefrayals(List<Defrayal> _result, JSONArray _defrayals, SparseArray<User> _users) {
		int cnt = _defrayals.length();
		
		for (int i = 0; i < cnt; i++){
			try{
				JSONObject jsonDefrayal = _defrayals.getJSONObject(i);
				
				Defrayal resultDefrayal = AGetDefrayalTask.ParseDefrayal(jsonDefrayal, _users);

				_result.add(resultDefrayal);
			}
			catch(Exception ex){
				// skip invalid entry
				continue;
			}
		}
	}
	
	/**
	 * Either output may be null: the list keeps server order, the SparseArray indexes groups by
	 * id. Each entry is expected as {"Group": {...}, "User": [{"id": ...}, ...]}; member ids
	 * absent from _users are ignored, and a failure inside the member loop skips that group's
	 * remaining members even though the group itself has already been added.
	 */
	public static void GetGroups(List<UsersGroup> _result, SparseArray<UsersGroup> _resultArray, JSONArray _usersgroups, SparseArray<User> _users) {
		int cnt = _usersgroups.length();
		
		for (int i = 0; i < cnt; i++){
			try{
				JSONObject group = _usersgroups.getJSONObject(i);
				UsersGroup usersgroup = AGetGroupsTask.ParseGroup(group.getJSONObject("Group"));
				
				if (_result != null)
					_result.add(usersgroup);
				
				if (_resultArray != null)
					_resultArray.put(usersgroup.getId(), usersgroup);
				
				// add this group to each user...
				JSONArray members = group.getJSONArray("User");
				int groupCnt = members.length();
				
				for (int j = 0; j < groupCnt; j++){
					int id = members.getJSONObject(j).getInt("id");
					
					if (_users.indexOfKey(id) >= 0)
						_users.get(id).addGroup(usersgroup);
				}			
			}
			catch(Exception ex){
				// skip invalid group
				continue;
			}
		}
	}

	public void execute(Team _team) {
		mTeam = _team;
		
		String url = MBaseURL + "Teams/getFullTeamData?";

		// The base class supplies the parameters for this team id; the query string is appended
		// after them.
		List<NameValuePair> params = super.getUrlParams(_team.getId());
		
		url += URLEncodedUtils.format(params, "utf-8");

		super.execute(url);
	}
}
