/*
 * Replaces only the membership list of a defrayal through Defrayals/editDefrayalUsers, sending the
 * id plus one user[] entry per User2Defrayal. handleUrlContent reports true only when the reply's
 * "id" matches mId, the id saved by execute.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.defrayal;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.User2Defrayal;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AEditDefrayalUsersTask extends AGetUrlContentTask<Boolean>{

	public AEditDefrayalUsersTask() {
		super(true);
	}

	private int mId;
	
	public void execute(int _dId, List<User2Defrayal> _dUsers){
		this.mId = _dId;
		
		String url = MBaseURL + "Defrayals/editDefrayalUsers?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("defrayalId", _dId + ""));

		// With a null or empty list only defrayalId and the base parameters are sent.
		if(_dUsers != null){
			for(User2Defrayal u : _dUsers ){
				String value = u.getUser().getId() + "-";
				// A paid date of 0 or less counts as unpaid, leaving just the id and hyphen, for
				// example "5-".
				if(u.getDatePaid() > 0){
					value += MDateFormat.format(new Date(u.getDatePaid()));
				}

				params.add(new BasicNameValuePair("user[]", value));

			}

		}
		
		url += URLEncodedUtils.format(params, "utf-8");
		
		super.execute(url);
	}
	
	
	@Override
	protected void handleUrlContent(String _result) {
		boolean success = false;
		try {
			int id = new JSONObject(_result).getInt("id");
			if(this.mId == id){
				success = true;
			}else{
				success = false;
			}
		} catch (Exception e) {
			// A parse failure keeps any earlier error text and leaves success false.
			if (this.mError == null || this.mError.isEmpty())
				this.mError = e.getLocalizedMessage();
		}
		
		this.handleResult(success);
	}

}
