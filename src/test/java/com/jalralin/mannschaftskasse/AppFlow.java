package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.DefrayalListFragment;
import com.jalralin.mannschaftskasse.fragments.main.teamdefrayal.TeamdefrayalOverviewFragment;
import com.jalralin.mannschaftskasse.util.SimpleSHA1;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

	/** Calls the stand-in directly with a form POST, as the app does; the arguments are name/value pairs. */
	public static String call(String _action, Object... _params) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < _params.length; i += 2) {
				form.append(URLEncoder.encode("" + _params[i], "UTF-8")).append('=').append(URLEncoder.encode("" + _params[i + 1], "UTF-8")).append('&');
			}
			HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + _action).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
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

	/** The user's teams and invitations on the stand-in, as the "Team" rows of Teams/getTeams. */
	public static JSONArray teams(int _userId) throws org.json.JSONException {
		return new JSONObject(call("Teams/getTeams", "userId", _userId, "password", sha1(PASSWORD), "teamId", -1)).getJSONArray("Team");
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
		return typeLogin(start(), _email, _password);
	}

	/** Fills the login form of the shown StartActivity and sends it. */
	public static StartActivity typeLogin(StartActivity _start, String _email, String _password) {
		type(_start, R.id.edit_login_id, _email);
		type(_start, R.id.edit_login_password, _password);
		_start.findViewById(R.id.button_login).performClick();
		return _start;
	}

	/** A new StartActivity with the login form filled in and "remember login" ticked, not yet sent. */
	public static StartActivity rememberLogin(String _email) {
		StartActivity a = start();
		type(a, R.id.edit_login_id, _email);
		type(a, R.id.edit_login_password, PASSWORD);
		a.findViewById(R.id.remember_login).performClick();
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
		ListView list = (ListView) _select.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof com.jalralin.mannschaftskasse.data.TeamSelectionItem && ((com.jalralin.mannschaftskasse.data.TeamSelectionItem) item).mTeam.getName().equals(_name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return next(_select, MainActivity.class);
			}
		}
		throw new AssertionError("no team " + _name);
	}

	/** The admin invites a registered account into the team with the given rank. */
	public static void invite(int _teamId, int _adminId, int _userId, ERanks _rank) {
		assertEquals("{\"success\": true}", call("TeamMemberships/invite", "userId", _adminId, "password", sha1(PASSWORD), "teamId", _teamId, "targetId", _userId, "rank", _rank.ordinal()));
	}

	/** Makes a registered account a member of the team with the given rank: the admin invites, the account accepts. */
	public static void join(int _teamId, int _adminId, int _userId, ERanks _rank) {
		invite(_teamId, _adminId, _userId, _rank);
		call("TeamMemberships/handleInvite", "userId", _userId, "password", sha1(PASSWORD), "teamId", _teamId, "accept", 1);
	}

	/** Clicks the row of MainActivity's drawer with the given title, as a user does. */
	public static void drawer(MainActivity _main, int _title) {
		ListView list = (ListView) _main.findViewById(R.id.drawer);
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

	/** Waits, letting the clock run and frames draw, so that the drawer slides as on a device. */
	public static void frames(MainActivity _main, Callable<Boolean> _condition) {
		StubServer.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			View d = _main.getWindow().getDecorView();
			d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
			return _condition.call();
		});
	}

	/** Opens the drawer with the drawer button of the shown page and waits until it has slid open. */
	public static void openDrawer(MainActivity _main) {
		_main.findViewById(R.id.image_drawer).performClick();
		frames(_main, () -> ((DrawerLayout) _main.findViewById(R.id.root)).isDrawerOpen(_main.findViewById(R.id.navListContainer)));
	}

	/** The view of the shown fragment of the given class, also among nested ones (pager pages). */
	public static View page(android.support.v4.app.FragmentActivity _activity, Class<?> _fragment) {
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
		ListView list = (ListView) _select.findViewById(R.id.list);
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null) names.add(((com.jalralin.mannschaftskasse.data.TeamSelectionItem) item).mTeam.getName());
		}
		return names.toString();
	}

	/** The text of the TextView with the id. */
	public static String text(Activity _activity, int _id) {
		return ((TextView) _activity.findViewById(_id)).getText().toString();
	}

	public static String text(View _view, int _id) {
		return ((TextView) _view.findViewById(_id)).getText().toString();
	}

	public static String text(Dialog _dialog, int _id) {
		return ((TextView) _dialog.findViewById(_id)).getText().toString();
	}

	/** Types the text into the TextView with the id. */
	public static void type(Activity _activity, int _id, String _text) {
		((TextView) _activity.findViewById(_id)).setText(_text);
	}

	public static void type(Dialog _dialog, int _id, String _text) {
		((TextView) _dialog.findViewById(_id)).setText(_text);
	}

	public static void type(View _view, int _id, String _text) {
		((TextView) _view.findViewById(_id)).setText(_text);
	}

	/** The colour of the view's background. */
	public static int color(Activity _activity, int _id) {
		return color(_activity.getWindow().getDecorView(), _id);
	}

	public static int color(View _view, int _id) {
		return ((ColorDrawable) _view.findViewById(_id).getBackground()).getColor();
	}

	/** The resource the image view's picture was made from. */
	public static int resource(Activity _activity, int _id) {
		return resource(_activity.getWindow().getDecorView(), _id);
	}

	public static int resource(View _view, int _id) {
		return shadowOf(((ImageView) _view.findViewById(_id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits until the activity shows an error and returns its message. */
	public static String error(Activity _activity) {
		StubServer.waitFor(() -> DefaultApplication.MTasks.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null
				&& _activity.getString(R.string.error).equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses OK and returns the message the form answers with; no request is made. */
	public static String refused(Activity _form) {
		return refused(_form.findViewById(R.id.button_ok));
	}

	public static String refused(Dialog _form) {
		return refused(_form.findViewById(R.id.button_ok));
	}

	private static String refused(View _ok) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		_ok.performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message != before);
		message.dismiss();
		return shadowOf(message).getMessage().toString();
	}

	/** Ticks the named entries of the shown Messages multi-selection dialog and confirms. */
	public static void pick(String... _names) {
		Dialog d = ShadowDialog.getLatestDialog();
		LinearLayout list = (LinearLayout) d.findViewById(R.id.list);
		for (String name : _names) {
			boolean found = false;
			for (int i = 0; i < list.getChildCount(); i++) {
				CheckBox cb = (CheckBox) list.getChildAt(i);
				if (name.equals(cb.getText().toString())) {
					cb.setChecked(true);
					found = true;
				}
			}
			assertTrue("no entry " + name, found);
		}
		d.findViewById(R.id.button_ok).performClick();
	}

	/** Opens the colour picker of a colour field, picks the colour and confirms; returns the colour chosen. */
	public static int pickColor(Activity _activity, int _field, int _color) {
		_activity.findViewById(_field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ColorPicker picker = (ColorPicker) d.findViewById(R.id.picker);
		picker.setColor(_color);
		int picked = picker.getColor();
		d.findViewById(R.id.button_ok).performClick();
		assertEquals(picked, color(_activity, _field));
		return picked;
	}

	/** Opens the date picker with the form's date button, sets the date and confirms. */
	public static void pickDate(Dialog _form, int _year, int _month, int _day) {
		_form.findViewById(R.id.button_pick_date).performClick();
		StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(_year, _month, _day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> !d.isShowing());
	}

	/** Presses the delete button and answers the three questions with yes, the last one with the given password. */
	public static void confirmDeletion(Activity _activity, int _button, String _password) {
		_activity.findViewById(_button).performClick();
		for (int i = 0; i < 3; i++) {
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			if (i == 2) ((EditText) shadowOf(question).getView()).setText(_password);
			question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			StubServer.waitFor(() -> true);
		}
	}

	/** Opens the team cash from the drawer and returns the overview page. */
	public static View openCash(MainActivity _main) {
		drawer(_main, R.string.teamcash);
		return page(_main, TeamdefrayalOverviewFragment.class);
	}

	/** The list of the tab (0 all, 1 income, 2 expenses) of the defrayal overview, shown. */
	public static ListView defrayalTab(MainActivity _main, int _index) {
		View overview = page(_main, DefrayalListFragment.class);
		((android.support.v4.view.ViewPager) overview.findViewById(R.id.pager)).setCurrentItem(_index);
		StubServer.waitFor(() -> true);
		for (android.support.v4.app.Fragment f : _main.getSupportFragmentManager().findFragmentById(R.id.main).getChildFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f.getUserVisibleHint() && f.getArguments().getInt("defrayalType") == _index) return (ListView) f.getView().findViewById(R.id.list);
		}
		throw new AssertionError("no tab " + _index);
	}

	/** The row of the named defrayal, scrolled into view. */
	public static View defrayalRow(ListView _list, String _name) {
		for (int i = 0; i < _list.getCount(); i++) {
			if (_name.equals(((Defrayal) _list.getItemAtPosition(i)).getName())) {
				_list.setSelection(i);
				StubServer.waitFor(() -> true);
				return _list.getChildAt(i - _list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + _name);
	}

	/** A PNG file of 40x30 pixels in one colour. */
	public static File png(int _argb) {
		try {
			File f = File.createTempFile("logo", ".png");
			f.deleteOnExit();
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
			for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, _argb);
			ImageIO.write(img, "png", f);
			return f;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The gallery, opened with the image button, hands back the picture. */
	public static void pickFromGallery(Activity _activity, File _picture) {
		_activity.findViewById(R.id.button_loadimage).performClick();
		Intent asked = takeStartedForResult(_activity).intent;
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		assertEquals("image/*", asked.getType());
		shadowOf(_activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(_picture)));
	}

	/** With a camera on the device the user chooses it at the image button; the camera writes the picture to the Uri it is given. */
	public static void takePhoto(Activity _activity, File _picture) {
		shadowOf(_activity).receiveResult(shoot(_activity, _picture).intent, Activity.RESULT_OK, null);
	}

	/** As takePhoto, but the camera's result is not yet handed back; returns the request. */
	public static ShadowActivity.IntentForResult shoot(Activity _activity, File _picture) {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.example";
		camera.activityInfo.name = "Camera";
		shadowOf(_activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		_activity.findViewById(R.id.button_loadimage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult asked = takeStartedForResult(_activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Files.copy(_picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return asked;
	}

	/** The intent the activity started for a result, taken from its started activities too. */
	private static ShadowActivity.IntentForResult takeStartedForResult(Activity _activity) {
		ShadowActivity.IntentForResult asked = shadowOf(_activity).getNextStartedActivityForResult();
		shadowOf(_activity).getNextStartedActivity();
		return asked;
	}
}
