/*
 * Asks the server to send a password reset mail to an email address and passes the success flag
 * from the JSON reply to handleResult.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AForgotPasswordTask extends AGetUrlContentTask<Boolean> {

	public AForgotPasswordTask() {
		super(true);
	}
	
	public void execute(String _email) {
		String url = MBaseURL + "Users/resetPasswordMail?";
		
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("email", _email));
		
		url += URLEncodedUtils.format(params, "utf-8");
		
		super.execute(url);
	}
	
	@Override
	protected void handleUrlContent(String _result) {
		// Stays false when the reply is not JSON or has no success flag. An error already set in
		// onPostExecute is kept instead of the parse error.
		boolean success = false;
		
		try {
			JSONObject j = new JSONObject(_result);
			success = j.getBoolean("success");
		} catch (Exception e) {
			if (mError == null || mError.isEmpty()) {
				mError = e.getLocalizedMessage();
			}
		}
		
		handleResult(success);
	}

}
