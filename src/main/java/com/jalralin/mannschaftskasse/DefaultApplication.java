/*
 * Application subclass that keeps process-wide static state: the current activity, lazily created
 * manager singletons, shared preferences, image display options and a cache directory. Each Get
 * method builds its object on first call and returns that same object on every later call.
 * SaveInstanceState and RestoreSavedInstanceState move session data between the managers and a
 * Bundle under "sis_" keys. Restoring relinks users to the live current-user object and to the
 * group objects held by the groups manager, so groups are restored before users. Logout cancels
 * tracked tasks, empties the managers and returns to StartActivity.
 */
package com.jalralin.mannschaftskasse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.manager.AppointmentManager;
import com.jalralin.mannschaftskasse.manager.DefrayalManager;
import com.jalralin.mannschaftskasse.manager.DefrayalTemplatesManager;
import com.jalralin.mannschaftskasse.manager.NewsManager;
import com.jalralin.mannschaftskasse.manager.TeamManager;
import com.jalralin.mannschaftskasse.manager.TeamdefrayalManager;
import com.jalralin.mannschaftskasse.manager.UserGroupsManager;
import com.jalralin.mannschaftskasse.manager.UserSelfManager;
import com.jalralin.mannschaftskasse.manager.UsersManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DefaultApplication extends Application {
	public final static String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Two-digit day, two-digit month and four-digit year, separated by dots.
	 */
	public final static SimpleDateFormat MDateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Vector synchronizes each add and remove; Logout cancels every task registered here and then
	 * empties the list.
	 */
	public static List<AsyncTask<?, ?, ?>> MTasks = new Vector<AsyncTask<?, ?, ?>>();
	public static Object MTemp;

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs once at process start, so the image loader is configured before any activity can
		// display images.
		DefaultApplication.InitImageLoader(super.getApplicationContext());
	}

	/**
	 * Last activity passed to SetActivity; GetPreferences always dereferences it, and GetCacheDir
	 * does when external storage is not mounted.
	 */
	private static AMyActivity MActivity;

	public static void SetActivity(AMyActivity _act) {
		MActivity = _act;
	}

	public static AMyActivity GetActivity() {
		return MActivity;
	}

	/**
	 * A null bundle restores nothing; each key is checked separately because SaveInstanceState
	 * writes most keys only when their value is non-null.
	 */
	public static void RestoreSavedInstanceState(Bundle _savedInstanceState) {
		if (_savedInstanceState != null) {
			// With all three user keys present, the user is restored together with teams and
			// invitations; otherwise only the user, if its key exists.
			if (_savedInstanceState.containsKey("sis_current_user") && _savedInstanceState.containsKey("sis_current_user_teams") && _savedInstanceState.containsKey("sis_current_user_invites")) {
				// Current User
				DefaultApplication.GetUserSelfManager().setCurrentUser((User) _savedInstanceState.getSerializable("sis_current_user"),
						(ArrayList<TeamSelectionItem>) _savedInstanceState.getSerializable("sis_current_user_teams"), (ArrayList<TeamSelectionItem>) _savedInstanceState.getSerializable("sis_current_user_invites"));
			} else {
				if (_savedInstanceState.containsKey("sis_current_user")) {
					// Current User
					DefaultApplication.GetUserSelfManager().setCurrentUser((User) _savedInstanceState.getSerializable("sis_current_user"));
				}
			}

			if (_savedInstanceState.containsKey("sis_current_team")) // Current Team
				DefaultApplication.GetTeamManager().setTeam((Team) _savedInstanceState.getSerializable("sis_current_team"));

			// Groups must be in the manager before the user loops below, which look up groups by
			// id.
			if (_savedInstanceState.containsKey("sis_current_groups")) // UserGroups
				DefaultApplication.GetUserGroupsManager().setGroups((ArrayList<UsersGroup>) _savedInstanceState.getSerializable("sis_current_groups"));

			if (_savedInstanceState.containsKey("sis_current_users")) { // Current
																		// Users

				User cu = DefaultApplication.GetUserSelfManager().getCurrentUser();

				// Without a current user the saved users list is ignored and the users manager
				// keeps its contents.
				if (cu != null) {
					int cuId = cu.getId();

					ArrayList<User> users = (ArrayList<User>) _savedInstanceState.getSerializable("sis_current_users");

					// Emptied first so re-adding the saved users creates no duplicates.
					DefaultApplication.GetUsersManager().clear();

					for (User u : users) {
						// The saved copy of the current user is swapped for the live object, so
						// the users list and UserSelfManager share one instance.
						if (u.getId() == cuId)
							u = cu;

						List<UsersGroup> realGroups = new ArrayList<UsersGroup>();

						for (UsersGroup g : u.getGroupsPointer()) {
							// Each deserialized group copy is replaced by the manager's group with
							// the same id; ids with no match are dropped, e.g. saved ids 1 and 4
							// with only 1 in the manager leave the user with one group.
							g = DefaultApplication.GetUserGroupsManager().getGroup(g.getId());

							if (g != null)
								realGroups.add(g);

						}

						u.setGroups(realGroups);

						DefaultApplication.GetUsersManager().add(u);
					}

				}
			}

			// Deleted users get the same group relinking but no current-user swap.
			if (_savedInstanceState.containsKey("sis_current_deleted_users")) { // Deleted
																				// Users
				ArrayList<User> users = (ArrayList<User>) _savedInstanceState.getSerializable("sis_current_deleted_users");
				DefaultApplication.GetUsersManager().clearDeletedUser();

				for (User u : users) {
					List<UsersGroup> realGroups = new ArrayList<UsersGroup>();

					for (UsersGroup g : u.getGroupsPointer()) {
						g = DefaultApplication.GetUserGroupsManager().getGroup(g.getId());

						if (g != null)
							realGroups.add(g);

					}

					u.setGroups(realGroups);

					DefaultApplication.GetUsersManager().addDeletedUser(u);
				}
			}

			if (_savedInstanceState.containsKey("sis_current_defrayals")) // All
																			// Defrayals
				DefaultApplication.GetDefrayalManager().setDefrayals((ArrayList) _savedInstanceState.getSerializable("sis_current_defrayals"));
		}
	}

	/**
	 * Keys are written only for non-null values, except defrayals, which are always written.
	 */
	public static void SaveInstanceState(Bundle _savedInstanceState) {
		if (DefaultApplication.GetUserSelfManager().getCurrentUser() != null) // Current
																				// User
			_savedInstanceState.putSerializable("sis_current_user", DefaultApplication.GetUserSelfManager().getCurrentUser());
		if (DefaultApplication.GetUserSelfManager().getCurrentUsersTeams() != null) // Teams
																					// from
																					// User
			_savedInstanceState.putSerializable("sis_current_user_teams", DefaultApplication.GetUserSelfManager().getCurrentUsersTeams());
		if (DefaultApplication.GetUserSelfManager().getCurrentUsersInvitations() != null) // Invitations
																							// of
																							// Current
																							// User
			_savedInstanceState.putSerializable("sis_current_user_invites", DefaultApplication.GetUserSelfManager().getCurrentUsersInvitations());
		if (DefaultApplication.GetTeamManager().getTeam() != null) // Current
																	// Team
			_savedInstanceState.putSerializable("sis_current_team", DefaultApplication.GetTeamManager().getTeam());
		if (DefaultApplication.GetUserGroupsManager().getGroupListPointer() != null) // UserGroups
			_savedInstanceState.putSerializable("sis_current_groups", new ArrayList<UsersGroup>(DefaultApplication.GetUserGroupsManager().getGroupListPointer()));
		if (DefaultApplication.GetUsersManager().getListPointer() != null) // Users
			_savedInstanceState.putSerializable("sis_current_users", new ArrayList<User>(DefaultApplication.GetUsersManager().getListPointer()));
		ArrayList<User> deleted = DefaultApplication.GetUsersManager().getDeletedUsers();
		if (deleted != null) // Deleted Users
			_savedInstanceState.putSerializable("sis_current_deleted_users", deleted);

		_savedInstanceState.putSerializable("sis_current_defrayals", DefaultApplication.GetDefrayalManager().getAll());
	}

	private static DisplayImageOptions MImageOptions;

	/**
	 * Built once: memory caching on, disc caching off, and RGB_565 at two bytes per pixel instead
	 * of four for ARGB_8888.
	 */
	public static DisplayImageOptions GetDisplayImageOptions() {
		if (DefaultApplication.MImageOptions == null)
			DefaultApplication.MImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();

		return DefaultApplication.MImageOptions;
	}

	private static SharedPreferences MPreferences;

	/**
	 * Requires SetActivity to have been called before the first call; the preferences object is
	 * then kept for the rest of the process.
	 */
	public static SharedPreferences GetPreferences() {
		if (DefaultApplication.MPreferences == null)
			DefaultApplication.MPreferences = DefaultApplication.MActivity.getApplicationContext().getSharedPreferences("com.jalralin.teamcash", Context.MODE_PRIVATE);

		return DefaultApplication.MPreferences;
	}

	private static TeamdefrayalManager MTeamdefrayalManager;

	public static TeamdefrayalManager GetTeamdefrayalManager() {
		if (DefaultApplication.MTeamdefrayalManager == null)
			DefaultApplication.MTeamdefrayalManager = new TeamdefrayalManager();

		return DefaultApplication.MTeamdefrayalManager;
	}

	private static AppointmentManager MAppointmentManager;

	public static AppointmentManager GetAppointmentManager() {
		if (DefaultApplication.MAppointmentManager == null)
			DefaultApplication.MAppointmentManager = new AppointmentManager();

		return DefaultApplication.MAppointmentManager;
	}

	private static NewsManager MNewsManager;

	public static NewsManager GetNewsManager() {
		if (DefaultApplication.MNewsManager == null)
			DefaultApplication.MNewsManager = new NewsManager();

		return DefaultApplication.MNewsManager;
	}

	private static DefrayalTemplatesManager MDefrayalTemplatesManager;

	public static DefrayalTemplatesManager GetDefrayalTemplatesManager() {
		if (DefaultApplication.MDefrayalTemplatesManager == null)
			DefaultApplication.MDefrayalTemplatesManager = new DefrayalTemplatesManager();

		return DefaultApplication.MDefrayalTemplatesManager;
	}

	private static UsersManager MUsersManager;

	public static UsersManager GetUsersManager() {
		// Gets the TeamManager through its getter, creating it first if needed.
		if (DefaultApplication.MUsersManager == null)
			DefaultApplication.MUsersManager = new UsersManager(DefaultApplication.GetTeamManager());

		return DefaultApplication.MUsersManager;
	}

	private static DefrayalManager MDefrayalManager;

	public static DefrayalManager GetDefrayalManager() {
		if (DefaultApplication.MDefrayalManager == null)
			DefaultApplication.MDefrayalManager = new DefrayalManager();

		return DefaultApplication.MDefrayalManager;
	}

	private static TeamManager MTeamManager;

	public static TeamManager GetTeamManager() {
		if (DefaultApplication.MTeamManager == null)
			DefaultApplication.MTeamManager = new TeamManager();

		return DefaultApplication.MTeamManager;
	}

	private static UserSelfManager MUserSelfManager;

	public static UserSelfManager GetUserSelfManager() {
		if (DefaultApplication.MUserSelfManager == null)
			DefaultApplication.MUserSelfManager = new UserSelfManager();

		return DefaultApplication.MUserSelfManager;
	}

	private static UserGroupsManager MUserGroupsManager;

	public static UserGroupsManager GetUserGroupsManager() {
		if (DefaultApplication.MUserGroupsManager == null)
			DefaultApplication.MUserGroupsManager = new UserGroupsManager();

		return DefaultApplication.MUserGroupsManager;
	}

	private static File MCacheDir;

	/**
	 * Chosen once: "TeamAppLogos" on external storage when mounted, else the app's internal cache
	 * directory; the folder is created if missing, and a later change in storage state does not
	 * change the cached result.
	 */
	public static File GetCacheDir() {
		if (DefaultApplication.MCacheDir == null) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				DefaultApplication.MCacheDir = new File(Environment.getExternalStorageDirectory(), "TeamAppLogos");
			} else {
				DefaultApplication.MCacheDir = DefaultApplication.GetActivity().getApplicationContext().getCacheDir();
			}

			if (!DefaultApplication.MCacheDir.exists())
				DefaultApplication.MCacheDir.mkdirs();
		}

		return DefaultApplication.MCacheDir;
	}

	private static void InitImageLoader(Context context) {
		// Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3; only one size per image is
		// kept in memory, disc cache files are named by MD5, and LIFO loads the most recently
		// requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Nothing happens unless the user confirms; the negative button only closes the dialog.
	 */
	public static void Logout(final Activity _act) {
		new AlertDialog.Builder(_act).setMessage(R.string.ask_logout).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				/* Stop all running tasks */
				for (AsyncTask<?, ?, ?> t : DefaultApplication.MTasks) {
					// Null entries are skipped; cancel(true) also interrupts a task's running
					// thread.
					if (t != null)
						t.cancel(true);
				}

				// Cleared after cancelling, so the cancelled tasks are no longer referenced.
				DefaultApplication.MTasks.clear();

				// Runs after the tasks are cancelled, then the managers are emptied.
				DefaultApplication.RemoveSessionData();

				/* set automatic login to false */
				DefaultApplication.GetPreferences().edit().putBoolean("login_automatic", false).commit();

				/* Show loginActivity */
				Intent i = new Intent(_act, StartActivity.class);
				// CLEAR_TOP finishes the activities above an existing StartActivity in the task
				// instead of stacking a new one over them.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_act.startActivity(i);
			}

		}).setNegativeButton(R.string.no, null).create().show();
	}

	/**
	 * For each manager, observers are removed before its data is cleared; the templates manager
	 * only loses its observers and keeps its data.
	 */
	public static void RemoveSessionData() {
		DefaultApplication.GetUserSelfManager().deleteObservers();
		DefaultApplication.GetUserSelfManager().clear();

		DefaultApplication.GetDefrayalManager().deleteObservers();
		DefaultApplication.GetDefrayalManager().clear();

		DefaultApplication.GetTeamManager().deleteObservers();
		DefaultApplication.GetTeamManager().clear();

		DefaultApplication.GetAppointmentManager().deleteObservers();
		DefaultApplication.GetAppointmentManager().clear();

		DefaultApplication.GetNewsManager().deleteObservers();
		DefaultApplication.GetNewsManager().clear();

		DefaultApplication.GetUserGroupsManager().deleteObservers();
		DefaultApplication.GetUserGroupsManager().clear();
		
		DefaultApplication.GetUsersManager().deleteObservers();
		DefaultApplication.GetUsersManager().clear();

		DefaultApplication.GetTeamdefrayalManager().deleteObservers();
		DefaultApplication.GetTeamdefrayalManager().clear();

		DefaultApplication.GetDefrayalTemplatesManager().deleteObservers();
	}
	
	public static boolean IsAllowStatistics(){
		// Defaults to true when the preference has never been written.
		return DefaultApplication.GetPreferences().getBoolean("allow_statistics", true);
	}

	public static boolean SetAllowStatistics(boolean _allow){
		// Returns the result of the synchronous commit, true when the value was written.
		return DefaultApplication.GetPreferences().edit().putBoolean("allow_statistics", _allow).commit();
	}
	
}
