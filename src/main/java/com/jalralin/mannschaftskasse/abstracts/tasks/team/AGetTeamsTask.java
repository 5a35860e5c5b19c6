package com.jalralin.mannschaftskasse.abstracts.tasks.team;

import android.graphics.Color;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.enums.EMembershipState;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the teams the current user belongs to or is invited to and sorts them into two lists. Each
 * Team entry becomes a TeamSelectionItem whose rank and membership state come from numeric fields,
 * and the state picks the list. The parsers are public and static, so other code can reuse them on
 * team JSON.
 */
public abstract class AGetTeamsTask extends AGetUrlContentTask<AGetTeamsTask.GetTeamsResult> {

	public static class GetTeamsResult {
		public List<TeamSelectionItem> teams = new Vector<TeamSelectionItem>();
		public List<TeamSelectionItem> teamInvites = new Vector<TeamSelectionItem>();
	}
	
	public AGetTeamsTask() {
		super(true);
	}
	
	public void execute(){
		String url = MBaseURL + "Teams/getTeams?";

		List<NameValuePair> params = super.getUrlParams(-1); // team id is unknown/irrelevant
		url += URLEncodedUtils.format(params, "utf-8");

		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		GetTeamsResult result = new GetTeamsResult();
		
		try {
			JSONObject fullSet = new JSONObject(_result);
			
			JSONArray j = fullSet.getJSONArray("Team");
			int entries = j.length();
			int userId = DefaultApplication.GetUserSelfManager().getCurrentUser().getId();
			
			for (int i = 0; i < entries; i++){
				try{
					TeamSelectionItem tsi = ParseTeamSelectionItem(j.getJSONObject(i).getJSONObject("Team"), userId);
					
					switch(tsi.mMembershipState){
					case MEMBER:
						result.teams.add(tsi);
						break;
					case INVITED:
						result.teamInvites.add(tsi);
						break;
					// Any other state, such as DELETED, is left out of both lists.
					default:
						continue;
					}
				}
				catch (Exception ex){
					continue; // ignore invalid team, continue with next one;
				}
			}
		} catch (JSONException ex) {
			if (mError == null || mError.isEmpty())
				mError = ex.getLocalizedMessage();
			ex.printStackTrace();
		}
		
		handleResult(result);
	}

	public static TeamSelectionItem ParseTeamSelectionItem(JSONObject _jsonTeam, int _currentUserId) throws JSONException {
		TeamSelectionItem result = new TeamSelectionItem(ParseTeam(_jsonTeam));
		
		// Both numbers are enum ordinals: userrank_id 2 maps to the third ERanks constant, so the
		// server's numbering must match the declaration order.
		result.mUserRank = ERanks.values()[_jsonTeam.getInt("userrank_id")];
		result.mMembershipState = EMembershipState.values()[_jsonTeam.getInt("state")];

		return result;
	}

	public static Team ParseTeam(JSONObject _j) throws JSONException{
		return new Team(_j.getInt("id"), 
						_j.getInt("background_id"), 
						_j.getString("name"), 
						_j.getString("season"), 
						_j.getString("league"),
						new int[] { 
							Color.parseColor("#" + _j.getString("color1")), 
							Color.parseColor("#" + _j.getString("color2")) 
					});
	}
}
