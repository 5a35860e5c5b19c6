// Local stand-in for the Flurry analytics agent: it sends nothing anywhere, it only writes debug log lines.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context _context, String _apiKey) {
		Log.d(TAG, "onStartSession " + _context.getClass().getSimpleName());
	}

	public static void onEndSession(Context _context) {
		Log.d(TAG, "onEndSession " + _context.getClass().getSimpleName());
	}

	public static void logEvent(String _eventId) {
		Log.d(TAG, "logEvent " + _eventId);
	}

	public static void logEvent(String _eventId, Map<String, String> _parameters) {
		Log.d(TAG, "logEvent " + _eventId + " " + _parameters);
	}
}
