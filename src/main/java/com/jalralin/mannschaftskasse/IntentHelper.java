package com.jalralin.mannschaftskasse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.util.List;

public class IntentHelper {
	/**
	 * Checks if there is a camera available
	 * @param _activity The current activity is needed
	 * @return True if there is a camera available
	 */
	public static boolean IsCameraAvailable(Context _activity){
		PackageManager packageManager = _activity.getPackageManager();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Only checks that an activity handles ACTION_IMAGE_CAPTURE; nothing is started.
		List<?> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * Starts the camera (if available) and waits for result
	 * @param _ID RequestID
	 * @param _uri URI where the photo should be saved to
	 * @param _parent parent Fragement which starts this intent
	 */
	public static void TakePhotoWithCamera(int _ID, Uri _uri, Fragment _parent){
		// No handler check here; call IsCameraAvailable first, or startActivityForResult throws
		// ActivityNotFoundException.
		Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to _uri, so the result may carry no image data.
		takePicture.putExtra(MediaStore.EXTRA_OUTPUT, _uri);
		_parent.startActivityForResult(takePicture, _ID);
	}
	
	/**
	 * Opens all activities which can handle PICK and images (GoogleDrive, Gallery, etc..) and waits for result
	 * @param ID RequestID
	 * @param _parent parent Fragement which starts this intent
	 */
	public static void PickPhotoFromGallery(int ID,  Fragment _parent){
		Intent photoPicker = new Intent(Intent.ACTION_PICK);
		photoPicker.setType("image/*");
		_parent.startActivityForResult(photoPicker, ID);
	}
	
	/**
	 * Starts a Webbrowser and navigates to the given URL
	 * @param _url Address to the Website
	 * @param _activity Current Activity which starts the intent
	 */
	public static void Web(String _url, Activity _activity){
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));

    	_activity.startActivity(webIntent);
	}
	
	/**
	 * Starts Google Maps and navigates to the given location
	 * @param _long longitude of the destination
	 * @param _lat latitude of the destination
	 * @param _activity Current Activity which starts the intent
	 */
	public static void Navigate(double _long, double _lat, Activity _activity){
		// Latitude goes first, against the parameter order: _long=8.5, _lat=47.3 gives
		// daddr=47.3,8.5.
		Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + _lat + "," + _long));
		
		_activity.startActivity(navIntent);
	}
	
	/**
	 * Calls the given number
	 * @param _phone Phonenumber to call
	 * @param _activity Current Activity which starts the intent
	 */
	public static void Call(String _phone, Activity _activity){
		// ACTION_CALL dials without confirmation and needs the CALL_PHONE permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		 
        // Throws NullPointerException on a null number.
        callIntent.setData(Uri.parse("tel:" + _phone.trim() ));

		// A missing handler and a failed start both show the same toast.
		List<ResolveInfo> callAppsList =  _activity.getPackageManager().queryIntentActivities(callIntent, 0);
		
		if(callAppsList.size()>0)
		{
		        try {
		                _activity.startActivity(callIntent);
		                
		        } catch (ActivityNotFoundException e) {
		               Toast.makeText(_activity, "Keine Telefonverbindung verfügbar!", Toast.LENGTH_SHORT).show();
		        }
		}else{
			Toast.makeText(_activity, "Keine Telefonverbindung verfügbar!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a E-Mail
	 * @param _recipient String recipient
	 * @param _subject String Subject
	 * @param _text String main text content of the email
	 * @param _activity Current Activity which starts the intent
	 */
	public static void SendMail(String _recipient, String _subject, String _text, Context _activity){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{_recipient});
		i.putExtra(Intent.EXTRA_SUBJECT, _subject);
		i.putExtra(Intent.EXTRA_TEXT   , _text);

		try {
		    // The chooser lets the user pick a mail app; if none can be started, a toast is shown
		    // instead.
		    _activity.startActivity(Intent.createChooser(i, "E-Mail senden..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(_activity, "Kein E-Mail-Konto eingerichtet!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a E-Mail
	 * @param _recipient String recipient
	 * @param _subject String Subject
	 * @param _text String main text content of the email
	 * @param _attachmentUri Uri to an image
	 * @param _activity Current Activity which starts the intent
	 */
	public static void SendMail(String _recipient, String _subject, String _text, Uri _attachmentUri, Activity _activity){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("application/image");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{_recipient});
		i.putExtra(Intent.EXTRA_SUBJECT, _subject);
		i.putExtra(Intent.EXTRA_TEXT   , _text);
		i.putExtra(Intent.EXTRA_STREAM, _attachmentUri);

		try {
		    _activity.startActivity(Intent.createChooser(i, "E-Mail senden..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(_activity, "Kein E-Mail-Konto eingerichtet!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Checks if we have an internect connection
	 * @param _act The current Activity is needed
	 * @return True if we have a internect connection
	 */
	public static boolean isNetworkAvailable(Activity _act) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) _act.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null without an active network, so that counts as offline.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
