/*
 * Base for background requests to the server. doInBackground posts to a url built from the base
 * url. onPostExecute turns error codes into German messages and then passes the raw reply to
 * handleUrlContent, where subclasses parse it and hand the result to handleResult. Each task stays
 * in the application's task list from onPreExecute until onPostExecute.
 */
package com.jalralin.mannschaftskasse.abstracts.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.enums.ECakeError;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class AGetUrlContentTask<T> extends AsyncTask<String, Void, String> {
	
	/**
	 * Taken from a system property when it is set, otherwise from a built-in default.
	 */
	protected static String MBaseURL = System.getProperty("mannschaftskasse.baseurl", "http://api.clubfunds.example/");
	
	@SuppressLint("SimpleDateFormat")
	protected static SimpleDateFormat MDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
	
	protected String mError;
	
	public AGetUrlContentTask(boolean _callMe){
		// The formatter is static, so each new task sets the zone on the one instance that all
		// tasks share.
		MDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+2"));
	}
	
	public String getError() {
		return mError;
	}
	
	public boolean hasError() {
		return (mError != null);
	}
	
	@Override
    protected void onPostExecute(String result) {
		DefaultApplication.MTasks.remove(this);
		
		try {
			// A null reply means the request failed in some way, including a status other than
			// 200, so each such failure is reported as having no internet connection.
			if (result == null) {
				mError = "Keine Internetverbindung";
			} else {
			
				// A reply that is not a bare integer, such as a JSON object, throws here and is
				// caught below, so mError stays as it was. Codes without a case also leave mError
				// unchanged.
				ECakeError error = ECakeError.FromInt(Integer.parseInt(result));
				
				switch (error) {
				case WRONG_PASSWORD:
					mError = "Falsches Passwort";
					break;
				case INVALID_USER:
					mError = "Userdaten fehlerhaft";
					break;
				case MISSING_PARAMETER:
					mError = "Fehler in der Anfrage";
					break;
				case NO_PERMISSION:
					mError = "Sie haben keine Berechtigungen für diesen Vorgang";
					break;
				case DUPLICATE_ENTRY:
					mError = "Ein entsprechender Eintrag existiert bereits.";
					break;
				case DUPLICATE_EMAIL:
					mError = "Die angegebene E-Mail-Adresse ist bereits einem anderen Account zugewiesen.";
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {}
		
		// Runs even when an error was set, so subclasses receive null or the error code as their
		// content.
		handleUrlContent(result);
    }

	protected abstract void handleResult(T _result);
	protected abstract void handleUrlContent(String _result);
	
	@Override
    protected void onProgressUpdate(Void... values) {
		
	}
	
	@Override
    protected void onPreExecute() {
		DefaultApplication.MTasks.add(this);
    }

	@Override
	protected String doInBackground(String... params) {
		HttpClient httpclient = null;
		String json = null;

		try {
			  HttpUriRequest request = createRequest(params[0]);

			  httpclient = new DefaultHttpClient();

			  
			  HttpResponse response = httpclient.execute(request);

			  
				int status = response.getStatusLine().getStatusCode();
			    
				// Any other status throws, and the catch below then leaves the result null.
				if( status != HttpStatus.SC_OK){
					throw new Exception("Got HTTP "+status+" ("+response.getStatusLine().getReasonPhrase()+")");
				}
				
				HttpEntity respEntity = response.getEntity();
			    json = EntityUtils.toString(respEntity, "UTF-8");
			  
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null){
				// Shutting down the connection manager releases the connection whether or not the
				// request worked.
				httpclient.getConnectionManager().shutdown();
			}
		}	
		
		return json;
	}
	
	/**
	 * The request doInBackground sends for the given url: a POST whose form body carries the url's
	 * parameters, so that the password never stands in the url, which proxies and server logs record.
	 */
	protected HttpUriRequest createRequest(String _url) throws Exception {
		// Only the first '?' splits the url. For base + 'Users/getSelf?include_teams&email=x', the
		// post goes to base + 'Users/getSelf' with the body 'include_teams&email=x'.
		int query = _url.indexOf('?');
		HttpPost httppost = new HttpPost(query < 0 ? _url : _url.substring(0, query));
		if (query >= 0) {
			StringEntity form = new StringEntity(_url.substring(query + 1), "UTF-8");
			form.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			httppost.setEntity(form);
		}
		return httppost;
	}
	
	protected List<NameValuePair> getUrlParams() {
		return getUrlParams(DefaultApplication.GetTeamManager().getTeam().getId());
	}
	
	/**
	 * Lists the current user's id and password and the given team id as form parameters.
	 */
	protected List<NameValuePair> getUrlParams(int _teamId) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", ""+DefaultApplication.GetUserSelfManager().getCurrentUser().getId()));
		params.add(new BasicNameValuePair("password", DefaultApplication.GetUserSelfManager().getCurrentUser().getPassword()));
		params.add(new BasicNameValuePair("teamId", ""+_teamId));
		
		return params;
	}
}
