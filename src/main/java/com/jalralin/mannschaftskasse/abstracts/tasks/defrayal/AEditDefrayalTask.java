/*
 * Sends the changed name, due date, amount and user list of an existing defrayal to
 * Defrayals/editDefrayal and reports success as a Boolean. execute keeps the id in mId because the
 * reply only counts as success when its "id" equals the edited one.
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

public abstract class AEditDefrayalTask extends AGetUrlContentTask<Boolean>{

	public AEditDefrayalTask() {
		super(true);
	}

	private int mId;
	
	public void execute(String _dName, int _dId, List<User2Defrayal> _dUsers, Date _dDateDue, double _dPrice){
		this.mId = _dId;
		
		String url = MBaseURL + "Defrayals/editDefrayal?";
		List<NameValuePair> params = super.getUrlParams();
		params.add(new BasicNameValuePair("defrayalId", _dId + ""));
		// Unlike the add task, the due date arrives as a Date and is formatted directly, and no
		// creation date is sent.
		params.add(new BasicNameValuePair("date_due", MDateFormat.format(_dDateDue)));
		params.add(new BasicNameValuePair("name", _dName));
		params.add(new BasicNameValuePair("amount", _dPrice + ""));

		// A null list sends no user[] entries; each entry uses the same id, hyphen and optional
		// paid date format as the add task.
		if(_dUsers != null){
			for(User2Defrayal u : _dUsers ){
				String value = u.getUser().getId() + "-";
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
			// Editing defrayal 12 and getting {"id":12} yields true; {"id":13} yields false, and a
			// reply without an id falls to the catch with success still false.
			if(this.mId == id){
				success = true;
			}else{
				success = false;
			}
		} catch (Exception e) {
			if(this.mError == null || this.mError.isEmpty()){
				this.mError = e.getLocalizedMessage();
			}
		}
		
		this.handleResult(success);
	}

}
