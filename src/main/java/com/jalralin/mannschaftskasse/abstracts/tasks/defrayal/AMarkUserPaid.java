/*
 * Marks one user as having paid a defrayal through Defrayals/markUserPaid and returns the payment
 * date the server reports. When "success" is true, an optional "teamdefrayal" object is parsed and
 * added to the application's team-defrayal manager before the date is passed on. Every other
 * outcome passes null.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.defrayal;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.teamdefrayal.AGetTeamdefrayalsTask;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AMarkUserPaid extends AGetUrlContentTask<Date>{

	public AMarkUserPaid() {
		super(true);
	}

	public void execute(int _defrayalId, int _targetUserId){
		String url = MBaseURL + "Defrayals/markUserPaid?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("defrayalId", _defrayalId + ""));
		params.add(new BasicNameValuePair("targetUserId", _targetUserId + ""));
		
		url += URLEncodedUtils.format(params, "utf-8");
		
		super.execute(url);
	}
	
	@Override
	protected void handleUrlContent(String _result) {
		try {
			JSONObject j = new JSONObject(_result);

			if(j.getBoolean("success")){
				// The manager is updated before handleResult, so whatever receives the date can
				// already find the new team defrayal.
				if(j.has("teamdefrayal")){
					DefaultApplication.GetTeamdefrayalManager().add(AGetTeamdefrayalsTask.ParseTeamdefrayal(j.getJSONObject("teamdefrayal"), null));
				}
				
				this.handleResult( AGetUrlContentTask.MDateFormat.parse(j.getString("date")) );
				return;
			}

		} catch (Exception e) {
			if(this.mError == null || this.mError.isEmpty()){
				this.mError = e.getLocalizedMessage();
			}
		}
	
		// Reached when success is false or any step throws, including a date MDateFormat cannot
		// parse; an exception after the manager update still reports null.
		this.handleResult(null);
	}

}
