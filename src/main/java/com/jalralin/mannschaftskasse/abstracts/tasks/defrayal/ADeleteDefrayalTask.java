/*
 * Asks the server's Defrayals/deleteDefrayal endpoint to delete one defrayal by id and reports the
 * boolean "deleted" field of the JSON reply through handleResult.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.defrayal;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class ADeleteDefrayalTask extends AGetUrlContentTask<Boolean>{

	public ADeleteDefrayalTask() {
		super(true);
	}

	public void execute(int _defrayalId){
		String url = MBaseURL + "Defrayals/deleteDefrayal?";
		
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("defrayalId", _defrayalId + ""));
		
		url += URLEncodedUtils.format(params, "utf-8");
		
		super.execute(url);
	}
	
	@Override
	protected void handleUrlContent(String _result) {
		// Stays false when the reply cannot be parsed or has no "deleted" field, so a failed
		// request reads as not deleted.
		boolean success = false;
		try {
			success = new JSONObject(_result).getBoolean("deleted");
		} catch (Exception e) {
			// An error text set by onPostExecute is kept.
			if (this.mError == null || this.mError.isEmpty())
				this.mError = e.getLocalizedMessage();
		}
		this.handleResult(success);
	}

}
