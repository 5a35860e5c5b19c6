/*
 * Registers a new user with the server during team creation, then carries on with the team upload.
 * execute keeps the given user and sends its fields as URL query parameters. handleUrlContent
 * writes the returned id into that same user object and passes it to handleResult. handleResult
 * either shows an error dialog or makes the user the current one and starts the upload.
 */
package com.jalralin.mannschaftskasse.tasks.createadmin;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.AGetUrlContentTask;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.fragments.createteam.CreateAdminFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddUserTask extends AGetUrlContentTask<User>{
	/**
	 * Set by execute and given its id in handleUrlContent.
	 */
	private User mUser;
	private CreateAdminFragment mParent;

	public AddUserTask(CreateAdminFragment _Parent) {
		super(true);
		this.mParent = _Parent;
	}

	@Override
	protected void handleUrlContent(String _result) {
		if (super.hasError())
		{
			this.handleResult(null);
		}
		else
		{
			try{
				JSONObject o = new JSONObject(_result);
				o = o.getJSONObject("User");
				// Reads a response shaped like {"User":{"id":12}}, so the instance passed to
				// execute now carries id 12.
				this.mUser.setId(o.getInt("id"));
			}
			catch (Exception e)
			{
				// A parse failure is kept as the error message instead of being thrown, and the
				// user is still handed to handleResult.
				this.mError = e.getLocalizedMessage();
			}			
			this.handleResult(mUser);
		}
	}

	/* Executes the add user task */
	public void execute(User _newUser) {
		this.mUser = _newUser;
		String url = MBaseURL + "Users/addUser?";
		List<NameValuePair> params = new LinkedList<>();

		User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
		// With no current user, the request is sent without sender credentials.
		if (u != null) {
			params.add(new BasicNameValuePair("senderid", "" + u.getId()));
			params.add(new BasicNameValuePair("senderpw", u.getPassword()));
		}

		params.add(new BasicNameValuePair("name", _newUser.getName()));
		params.add(new BasicNameValuePair("phone", _newUser.getPhone()));
		params.add(new BasicNameValuePair("mail", _newUser.getMail()));
		// A null password is sent as an empty value, so the parameter is always present.
		params.add(new BasicNameValuePair("password", (_newUser.getPassword() != null ? _newUser.getPassword() : "")));

		// The encoded pairs follow the "?" already at the end of the URL.
		url += URLEncodedUtils.format(params, "utf-8");
		super.execute(url);
	}

	@Override
	protected void handleResult(User _result) {
		if (_result == null || super.hasError()) {
			// Progress is only dismissed here; on success the same progress view is handed on to
			// Upload.
			this.mParent.dismissProgress();
			// Shows the stored error text if there is one, otherwise the generic connection error.
			new AlertDialog.Builder(this.mParent.getActivity()).setTitle(R.string.error)
					.setMessage(super.hasError() ? super.getError() : this.mParent.getString(R.string.connection_error))
					.setPositiveButton(R.string.ok, null).create().show();

		} else {
			// Set the current user in the Self Manager
			DefaultApplication.GetUserSelfManager().setCurrentUser(_result, new ArrayList<TeamSelectionItem>(), new ArrayList<TeamSelectionItem>());
			//Just upload the team and image
			CreateAdminFragment.Upload(DefaultApplication.GetTeamManager().getTeam(), (Bitmap) DefaultApplication.MTemp, this.mParent.mProgress, this.mParent.getActivity());
		}
	}
}
