/*
 * Shows an untitled about dialog with an HTML-formatted about text, the installed package's
 * version name, buttons that open external views or a support mail, and a checkbox bound to the
 * application's statistics setting. Everything is built once in the constructor, and each button
 * listener only hands off to openUrl, sendSupportMail or dismiss.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.IntentHelper;
import com.jalralin.mannschaftskasse.R;
import com.flurry.android.FlurryAgent;

public class InfoScreen extends Dialog {

	public InfoScreen(Context _context) {
		super(_context);
		// The no-title feature must be requested before createView calls setContentView, because
		// Android rejects window feature requests once content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		createView();
	}

	private void createView() {
		super.setContentView(R.layout.info_screen);
		TextView t = (TextView) super.findViewById(R.id.infoscreen_textView_maintext);
		t.setText(Html.fromHtml(super.getContext().getResources().getString(R.string.infoscreen_about)));
		TextView version = (TextView) super.findViewById(R.id.infoscreen_textView_version);
		try {
			// The version comes from the package manager's versionName for this app's own package;
			// if the lookup throws, the version line is hidden rather than left blank.
			PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			version.setText("Version " + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.setVisibility(View.GONE);
		}
		setupClickListener();
		
		// Flurry
		CheckBox statisticsCheckBox = (CheckBox) super.findViewById(R.id.infoscreen_checkbox_statistics);
		// The checkbox starts from the application-wide setting and writes every toggle straight
		// back through SetAllowStatistics, so there is no separate save step.
		statisticsCheckBox.setChecked(DefaultApplication.IsAllowStatistics());
		statisticsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
				DefaultApplication.SetAllowStatistics(_isChecked);
			}
		});
		// The display event is logged only if statistics were allowed when the dialog was built;
		// toggling the checkbox afterwards does not log it.
		if (DefaultApplication.IsAllowStatistics()) {
			FlurryAgent.logEvent("INFO_SCREEN_DISPLAYED");
		} 		
	}

	private void setupClickListener() {
		Button impr = (Button) super.findViewById(R.id.infoscreen_button_impressum);
		impr.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View _v) {
				openUrl("http://203.0.113.10/appupdates/eventapp/1/impressum.html");
			}
		});

		Button webs = (Button) super.findViewById(R.id.infoscreen_button_website);
		webs.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View _v) {
				openUrl("http://example-apps.example");
			}
		});

		Button moreApps = (Button) super.findViewById(R.id.infoscreen_button_moreapps);
		moreApps.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View _v) {
				openUrl("market://search?q=pub:exampleapps");
			}
		});
		
		Button mail = (Button) super.findViewById(R.id.infoscreen_button_supportmail);
		mail.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View _v) {
				sendSupportMail();
			}
		});
		
		super.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View _v) {
				InfoScreen.super.dismiss();
			}
		});		
	}

	protected void sendSupportMail() {
		// The subject combines the app name and the app_version string resource, not the package
		// versionName shown on screen, and the mail body is empty.
		IntentHelper.SendMail("support@example-apps.example", "Support für " + super.getContext().getString(R.string.app_name) + "(" + super.getContext().getString(R.string.app_version) + ")", "", getContext());		
	}

	private void openUrl(String _url) {
		// Any URI string works here because the system picks an app by scheme.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
		try {
			getContext().startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			// No installed app handles the scheme, for example market: without a store app.
			Toast.makeText(getContext(), "Keine passende App installiert!", Toast.LENGTH_SHORT).show();
		}
	}
}
