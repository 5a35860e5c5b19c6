/*
 * Removes one user from a defrayal via Defrayals/removeUserFromDefrayal, sending defrayalId and
 * targetUserId along with the base parameters. It reports the reply's boolean "success" field.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.defrayal;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class ARemoveUserFromDefrayal extends AGetUrlContentTask<Boolean>{

	public ARemoveUserFromDefrayal() {
		super(true);
	}

	public void execute(int _defrayalId, int _targetUserId){
		String url = MBaseURL + "Defrayals/removeUserFromDefrayal?";
		
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("defrayalId", _defrayalId + ""));
		params.add(new BasicNameValuePair("targetUserId", _targetUserId + ""));

		url += URLEncodedUtils.format(params, "utf-8");
		
		super.execute(url);
	}
	
	@Override
	protected void handleUrlContent(String _result) {
		
		// Defaults to false, so an unreadable reply or a missing field reports failure; the
		// exception message is stored only if no error text is set yet.
		boolean success = false;
		try {
			success = new JSONObject(_result).getBoolean("success");
		} catch (Exception e) {
			if(this.mError == null || this.mError.isEmpty()){
				this.mError = e.getLocalizedMessage();
			}
		}
		
		this.handleResult(success);
	}
	
}
