/*
 * Fetches defrayals from Defrayals/getDefrayals using only the base parameters and turns the JSON
 * reply into a list of Defrayal objects. handleUrlContent walks the top-level "Defrayal" array and
 * hands each element to the static ParseDefrayal, which is public and can also be called on a
 * single entry elsewhere. Entries that fail to parse are dropped while the rest are kept.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.defrayal;

import android.util.SparseArray;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.User2Defrayal;

import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AGetDefrayalTask extends AGetUrlContentTask<List<Defrayal>>{
	
	public AGetDefrayalTask() {
		super(true);
	}
	
	public void execute(){
		String url = MBaseURL + "Defrayals/getDefrayals?";
		List<NameValuePair> params = super.getUrlParams();
		
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// This list always reaches handleResult: it is empty when the reply as a whole cannot be
		// read and partial when only some entries fail.
		List<Defrayal> result = new Vector<Defrayal>();
		try {
			JSONObject joe = new JSONObject(_result);

			JSONArray j = joe.getJSONArray("Defrayal");
			int entries = j.length();
			for(int i = 0; i < entries; i++){
				try{
					result.add(AGetDefrayalTask.ParseDefrayal(j.getJSONObject(i), null));
				}catch(Exception _e){
					// skip entries that cannot be parsed
				}

			}

		} catch (JSONException e) {
			if (this.mError == null || this.mError.isEmpty())
				this.mError = e.getLocalizedMessage();
			e.printStackTrace();
		}
		
		this.handleResult(result);
	}
	
	/**
	 * Expects an element shaped as {"Defrayal":{...},"DefrayalMembership":[...]}; the date strings
	 * are parsed with MDateFormat into epoch milliseconds.
	 */
	public static Defrayal ParseDefrayal(JSONObject _joe,  SparseArray<User> _users) throws JSONException, ParseException{
		JSONObject jDefrayal = _joe.getJSONObject("Defrayal");
		
		Defrayal defrayal = new Defrayal(
			jDefrayal.getInt("id"),
			jDefrayal.getString("name"),
			AGetDefrayalTask.MDateFormat.parse(	jDefrayal.getString("date_created") ).getTime(),
			AGetDefrayalTask.MDateFormat.parse(	jDefrayal.getString("date_due") ).getTime(),
			jDefrayal.getDouble("amount")
		);
		
		// An optional "DefrayalMembership" array inside the Defrayal object holds bare user ids,
		// each added as an unpaid User2Defrayal.
		if(jDefrayal.has("DefrayalMembership")){
			JSONArray membershipIds = jDefrayal.getJSONArray("DefrayalMembership");
			int membershipCount = membershipIds.length();
			for(int k = 0; k < membershipCount; k++){
				defrayal.addUser( new User2Defrayal(membershipIds.getInt(k), defrayal.getId()) );
			}
		}
		
		// The outer "DefrayalMembership" array is required; if it is missing, a JSONException is
		// thrown and handleUrlContent skips the entry.
		JSONArray jUsers = _joe.getJSONArray("DefrayalMembership");
		int userCnt = jUsers.length();
		for(int j = 0; j < userCnt; j++){
			JSONObject jUser = jUsers.getJSONObject(j);
			User2Defrayal u2d = new User2Defrayal(jUser.getInt("user_id"), defrayal.getId());
			String dateCompleted = jUser.getString("date_completed");
			// The text "null" is treated as unpaid; any other value must parse with MDateFormat,
			// or the whole entry fails with a ParseException.
			if(dateCompleted != null && (!dateCompleted.equals("null"))){
				u2d.setDatePaid(AGetDefrayalTask.MDateFormat.parse(	dateCompleted ).getTime());
			}
			
			defrayal.addUser(
				u2d
			);
		}
		
		return defrayal;
	}
}
