/*
 * Sends a new defrayal to the server's Defrayals/addDefrayal endpoint as a GET query and returns
 * that same Defrayal object, now carrying the id the server assigned. execute stores the defrayal
 * and builds the query from the base parameters plus dates, name, amount and the user[] entries.
 * It then hands the URL to the superclass. handleUrlContent reads the reply, writes the id into
 * the stored object and passes it to handleResult.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks.defrayal;

import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User2Defrayal;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AAddDefrayalTask extends AGetUrlContentTask<Defrayal>{

	public AAddDefrayalTask() {
		super(true);
	}
	
	/**
	 * Kept between execute and handleUrlContent so the reply's id is written into the very object
	 * the caller passed in.
	 */
	private Defrayal mDefrayal;
	
	public void execute(Defrayal _def){
		this.mDefrayal = _def;
		
		String url = MBaseURL + "Defrayals/addDefrayal?";
		List<NameValuePair> params = super.getUrlParams();

		// The defrayal holds its dates as epoch milliseconds, so they are wrapped in Date for
		// MDateFormat.
		params.add(new BasicNameValuePair("date_created", MDateFormat.format(new Date(_def.getDateCreated()))));
		params.add(new BasicNameValuePair("date_due", MDateFormat.format(new Date(_def.getDateDue()))));
		params.add(new BasicNameValuePair("name", _def.getName()));
		params.add(new BasicNameValuePair("amount", _def.getPrice() + ""));
		
		if(_def.getUsersPointer() != null){
			for(User2Defrayal u : _def.getUsersPointer() ){
				// Each user[] value is the user id, a hyphen, then the paid date if the paid date
				// is above 0; an unpaid user 7 gives "7-".
				String value = u.getUser().getId() + "-";
				if(u.getDatePaid() > 0){
					value += MDateFormat.format(new Date(u.getDatePaid()));
				}

				params.add(new BasicNameValuePair("user[]", value));
			}
		}
		
		// URLEncodedUtils joins the pairs with & and percent-encodes them as UTF-8, keeping the
		// repeated user[] keys as separate pairs.
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleUrlContent(String _result) {
		// result = {"id"=>$newDef->id, }
		try {
			// The reply must be a JSON object with an integer "id".
			this.mDefrayal.setId(new JSONObject(_result).getInt("id"));
		} catch (Exception e) {
			// A parse failure keeps an error text set by onPostExecute and reports null instead of
			// the defrayal.
			if (this.mError == null || this.mError.isEmpty())
				this.mError = e.getMessage();
			this.handleResult(null);
			return;
		}
		this.handleResult(this.mDefrayal);
	}

}
