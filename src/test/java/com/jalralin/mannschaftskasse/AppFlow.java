package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.util.SimpleSHA1;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Walks the app the way a user does (start, log in, open a team) against the server stand-in, and
 * makes accounts and teams on the stand-in for tests.
 */
public final class AppFlow {

	public static final String PASSWORD = "geheim123";
	private static final AtomicInteger MCounter = new AtomicInteger();

	private AppFlow() {}

	/** A new e-mail address that no other test uses. */
	public static String email(String _name) {
		return _name.toLowerCase() + MCounter.incrementAndGet() + "x" + System.nanoTime() + "@verein.example";
	}

	public static String sha1(String _password) {
		try {
			return SimpleSHA1.SHA1(_password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Calls the stand-in directly; the arguments are name/value pairs. */
	public static String call(String _action, Object... _params) {
		try {
			StringBuilder url = new StringBuilder(StubServer.start()).append(_action).append('?');
			for (int i = 0; i < _params.length; i += 2) {
				url.append(URLEncoder.encode("" + _params[i], "UTF-8")).append('=').append(URLEncoder.encode("" + _params[i + 1], "UTF-8")).append('&');
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers an account with PASSWORD and returns its id. */
	public static int register(String _name, String _email) throws org.json.JSONException {
		String reply = call("Users/addUser", "name", _name, "phone", "0123", "mail", _email, "password", sha1(PASSWORD));
		return new JSONObject(reply).getJSONObject("User").getInt("id");
	}

	/** Creates a team with the given admin and returns its id. */
	public static int createTeam(int _adminId, String _name) throws org.json.JSONException {
		String reply = call("Teams/addTeamWithLogo", "userId", _adminId, "password", sha1(PASSWORD), "name", _name, "season", "2026/27",
				"league", "Kreisliga", "color1", "FF0000CC", "color2", "FFFFFFFF", "backgroundId", 1);
		return new JSONObject(reply).getInt("team_id");
	}

	/** Clears the app's process-wide state, as a new process would have it. */
	public static void reset() {
		StubServer.start();
		try {
			for (Field f : DefaultApplication.class.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getName().matches("M(.*Manager|Preferences|CacheDir|Activity|Temp)")) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		DefaultApplication.MTasks.clear();
		// The statistics question is answered unless a test asks for it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.jalralin.teamcash", 0).edit().putBoolean("allow_statistics", false).commit();
	}

	public static StartActivity start() {
		reset();
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		StubServer.waitFor(() -> a.findViewById(R.id.button_login) != null);
		return a;
	}

	/** Waits until _from starts an activity of class _next, then starts it as the system would. */
	public static <T extends Activity> T next(Activity _from, Class<T> _next) {
		StubServer.waitFor(() -> shadowOf(_from).peekNextStartedActivity() != null);
		Intent i = shadowOf(_from).getNextStartedActivity();
		assertEquals(_next.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(_next, i).setup().get();
		StubServer.waitFor(() -> true);
		return a;
	}

	/** Logs in from StartActivity's form. */
	public static StartActivity typeLogin(String _email, String _password) {
		StartActivity a = start();
		((TextView) a.findViewById(R.id.edit_login_id)).setText(_email);
		((TextView) a.findViewById(R.id.edit_login_password)).setText(_password);
		a.findViewById(R.id.button_login).performClick();
		return a;
	}

	public static SelectTeamActivity login(String _email) {
		return next(typeLogin(_email, PASSWORD), SelectTeamActivity.class);
	}

	/** Logs in as a user with exactly one team, which the team selection then opens by itself. */
	public static MainActivity openTeam(String _email) {
		return next(login(_email), MainActivity.class);
	}

	/** Taps the team of that name in the team selection and returns the MainActivity it opens. */
	public static MainActivity choose(SelectTeamActivity _select, String _name) {
		android.widget.ListView list = (android.widget.ListView) _select.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof com.jalralin.mannschaftskasse.data.TeamSelectionItem && ((com.jalralin.mannschaftskasse.data.TeamSelectionItem) item).mTeam.getName().equals(_name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
				return next(_select, MainActivity.class);
			}
		}
		throw new AssertionError("no team " + _name);
	}

	/** Makes a registered account a member of the team with the given rank: the admin invites, the account accepts. */
	public static void join(int _teamId, int _adminId, int _userId, com.jalralin.mannschaftskasse.enums.ERanks _rank) {
		call("TeamMemberships/invite", "userId", _adminId, "password", sha1(PASSWORD), "teamId", _teamId, "targetId", _userId, "rank", _rank.ordinal());
		call("TeamMemberships/handleInvite", "userId", _userId, "password", sha1(PASSWORD), "teamId", _teamId, "accept", 1);
	}

	/** Clicks the row of MainActivity's drawer with the given title, as a user does. */
	public static void drawer(MainActivity _main, int _title) {
		android.widget.ListView list = (android.widget.ListView) _main.findViewById(R.id.drawer);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof com.jalralin.mannschaftskasse.uiObjects.MyListItem && ((com.jalralin.mannschaftskasse.uiObjects.MyListItem) item).getName() == _title) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				StubServer.waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no drawer entry " + _main.getString(_title));
	}

	/** The view of the shown fragment of the given class, also among nested ones (pager pages). */
	public static android.view.View page(android.support.v4.app.FragmentActivity _activity, Class<?> _fragment) {
		java.util.ArrayDeque<android.support.v4.app.FragmentManager> managers = new java.util.ArrayDeque<>();
		managers.add(_activity.getSupportFragmentManager());
		while (!managers.isEmpty()) {
			java.util.List<android.support.v4.app.Fragment> fragments = managers.poll().getFragments();
			if (fragments == null) continue;
			for (android.support.v4.app.Fragment f : fragments) {
				if (f == null || f.getView() == null) continue;
				if (_fragment.isInstance(f)) return f.getView();
				managers.add(f.getChildFragmentManager());
			}
		}
		throw new AssertionError("no shown " + _fragment.getSimpleName());
	}

	/** The team names the team selection lists, invitations first. */
	public static String listedTeams(SelectTeamActivity _select) {
		android.widget.ListView list = (android.widget.ListView) _select.findViewById(R.id.list);
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null) names.add(((com.jalralin.mannschaftskasse.data.TeamSelectionItem) item).mTeam.getName());
		}
		return names.toString();
	}
}
