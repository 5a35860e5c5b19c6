/*
 * Tests the main screen's drawer. It checks the entries each rank gets, the team header at the top
 * with its name, season, colour, background and logo, and that each entry opens its page with the
 * team's footer. It also checks that leaving a page unregisters its observers from the app-wide
 * managers, and that the info button closes the drawer and shows the info dialog. The logo team is
 * created by a multipart post straight to the stub server.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.color;
import static com.jalralin.mannschaftskasse.AppFlow.resource;
import static com.jalralin.mannschaftskasse.AppFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.dialogs.InfoScreen;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.manager.RessourcesManager;
import com.jalralin.mannschaftskasse.uiObjects.MyListItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

	/**
	 * Matches the color1 value "FF0000CC" sent at team creation, as an ARGB int.
	 */
	private static final int COLOR = 0xFF0000CC;

	/** Creates the team with a 12x8 logo, as the team creation uploads it. */
	private static int teamWithLogo(int _admin, String _name) throws Exception {
		// A 12x8 PNG is written, so the later check on a bitmap 12 wide shows that this uploaded
		// logo was loaded.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		MultipartEntityBuilder body = MultipartEntityBuilder.create();
		String[] params = {"userId", "" + _admin, "password", AppFlow.sha1(AppFlow.PASSWORD), "name", _name, "season", "2026/27", "league", "Kreisliga",
				"color1", "FF0000CC", "color2", "FFFFFFFF", "backgroundId", "3"};
		// The array alternates names and values: an even index is a field name and the next index
		// is its value, for example userId and then the admin id.
		for (int i = 0; i < params.length; i += 2) body.addTextBody(params[i], params[i + 1], ContentType.create("text/plain", "UTF-8"));
		body.addBinaryBody("logo", png.toByteArray(), ContentType.create("image/png"), "logo.png");
		HttpPost post = new HttpPost(StubServer.start() + "Teams/addTeamWithLogo");
		post.setEntity(body.build());
		// Parses the JSON answer and returns its team_id.
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity())).getInt("team_id");
	}

	private static boolean closed(DrawerLayout _drawer, View _nav) {
		// A drawer that is still sliding is visible but not open, so both checks are needed to
		// treat it as fully closed.
		return !_drawer.isDrawerOpen(_nav) && !_drawer.isDrawerVisible(_nav);
	}

	private static View page(MainActivity _main) {
		return _main.getSupportFragmentManager().findFragmentById(R.id.main).getView();
	}

	/** The drawer's rows as shown; headers start with '#'. */
	private static List<String> entries(MainActivity _main) {
		ListView list = (ListView) _main.findViewById(R.id.drawer);
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// Disabled rows are section headers, which are prefixed with '#' to tell them from
			// entries.
			out.add(a.isEnabled(i) ? text(v, R.id.list_item_text) : "#" + text(v, R.id.list_header_text));
		}
		return out;
	}

	/** How many observers each of the app-wide managers has. */
	private static String observers() {
		// Joins the seven managers' observer counts into one string, so two snapshots can be
		// compared with a single equals.
		return Arrays.asList(DefaultApplication.GetNewsManager().countObservers(), DefaultApplication.GetUsersManager().countObservers(),
				DefaultApplication.GetUserGroupsManager().countObservers(), DefaultApplication.GetAppointmentManager().countObservers(),
				DefaultApplication.GetDefrayalManager().countObservers(), DefaultApplication.GetTeamdefrayalManager().countObservers(),
				DefaultApplication.GetDefrayalTemplatesManager().countObservers()).toString();
	}

	private static List<String> expected(MainActivity _main, Object... _entries) {
		List<String> out = new ArrayList<String>();
		// Strings are header labels and get '#'; Integers are string resources for entries. The
		// settings header is therefore passed as an already-resolved String.
		for (Object e : _entries) out.add(e instanceof String ? "#" + e : _main.getString((Integer) e));
		return out;
	}

	@Test
	public void adminDrawerLeadsToEachScreen() throws Exception {
		String email = AppFlow.email("Anna");
		int anna = AppFlow.register("Anna", email);
		teamWithLogo(anna, "FC Drawer");
		MainActivity main = AppFlow.openTeam(email);
		String observers = observers();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.root);
		View nav = main.findViewById(R.id.navListContainer);

		assertEquals(expected(main, "Team", R.string.title_news, R.string.title_members, R.string.title_deleted_members, R.string.title_appointments,
				"Mannschaftskasse", R.string.teamcash, R.string.title_member_defrayals, R.string.title_defrayal_overview, R.string.title_defrayal_templates,
				main.getString(R.string.title_settings), R.string.title_edit_personal_settings, R.string.title_manage_groups, R.string.title_team_settings,
				R.string.title_select_team, R.string.logout), entries(main));

		ListView list = (ListView) main.findViewById(R.id.drawer);
		// Row 0, the first header, is drawn in the team colour.
		assertEquals(COLOR, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());

		// The team at the drawer's top: name, season, colour, background and the uploaded logo.
		assertEquals("FC Drawer", text(nav, R.id.text_teamname));
		assertEquals("2026/27", text(nav, R.id.text_teamseason));
		assertEquals(COLOR, color(nav, R.id.text_teamcolor));
		assertEquals(RessourcesManager.getBackgroundRessourceId(3), resource(nav, R.id.image_teamlogo_background));
		ImageView logo = (ImageView) nav.findViewById(R.id.image_teamlogo);
		// The logo loads asynchronously, so the test waits for a bitmap drawable that is 12 pixels
		// wide.
		StubServer.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 12);

		// The title panel's button opens the drawer; a change of the team then shows in it.
		AppFlow.openDrawer(main);
		assertSame(nav, main.mDrawerToggle.getDrawerView());
		Team team = DefaultApplication.GetTeamManager().getTeam();
		// Changing the team's background index updates the open drawer header straight away, with
		// no reload.
		team.setLogoBackground(5);
		assertEquals(RessourcesManager.getBackgroundRessourceId(5), resource(nav, R.id.image_teamlogo_background));

		// Each entry closes the drawer and opens its screen with its title and the team's footer.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Headers are skipped, and so are the two entries that leave the main screen, team
			// selection and logout.
			if (!(item instanceof MyListItem) || Arrays.asList(R.string.title_select_team, R.string.logout).contains(((MyListItem) item).getName())) continue;
			String title = main.getString(((MyListItem) item).getName());
			AppFlow.openDrawer(main);
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			// Steps frames until the drawer is fully closed and the new page shows the entry's
			// title.
			AppFlow.frames(main, () -> closed(drawer, nav) && page(main) != null && title.equals(text(page(main), R.id.text_pagetitle)));
			// The title is used as the assertion message, so a failure names the entry that broke.
			assertEquals(title, COLOR, color(page(main), R.id.text_teamcolor_footer));
			assertEquals(title, RessourcesManager.getBackgroundRessourceId(5), resource(page(main), R.id.image_teamlogo_background_footer));
		}

		// Back on the news, the screens left behind no longer observe the managers.
		AppFlow.drawer(main, R.string.title_news);
		// The observer counts on the news page equal those taken before visiting the other pages,
		// so the pages left behind no longer observe the managers.
		assertEquals(observers, observers());

		// The info button in the drawer closes it and shows the info screen.
		AppFlow.openDrawer(main);
		main.findViewById(R.id.info_button).performClick();
		// The info button closes the drawer before the dialog shows.
		AppFlow.frames(main, () -> closed(drawer, nav));
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof InfoScreen && info.isShowing());
	}

	@Test
	public void treasurersAndMembersGetTheirEntries() throws Exception {
		TeamFixture team = new TeamFixture("FC Drawer");
		String tom = AppFlow.email("Tom");
		team.member(tom, "Tom", ERanks.TREASURER);
		String mia = AppFlow.email("Mia");
		team.member(mia, "Mia", ERanks.MEMBER);

		MainActivity main = AppFlow.openTeam(tom);
		// A treasurer has no deleted members, group management or team settings, but keeps the
		// cash entries.
		assertEquals(expected(main, "Team", R.string.title_news, R.string.title_members, R.string.title_appointments,
				"Mannschaftskasse", R.string.teamcash, R.string.title_member_defrayals, R.string.title_defrayal_overview, R.string.title_defrayal_templates,
				main.getString(R.string.title_settings), R.string.title_edit_personal_settings, R.string.title_select_team, R.string.logout), entries(main));

		MainActivity member = AppFlow.openTeam(mia);
		String observers = observers();
		// A plain member gets a single entry for their own money instead of the three
		// cash-management entries.
		assertEquals(expected(member, "Team", R.string.title_news, R.string.title_members, R.string.title_appointments,
				"Mannschaftskasse", R.string.teamcash, R.string.title_mymoneys,
				member.getString(R.string.title_settings), R.string.title_edit_personal_settings, R.string.title_select_team, R.string.logout), entries(member));
		AppFlow.drawer(member, R.string.title_mymoneys);
		StubServer.waitFor(() -> member.getString(R.string.title_mymoneys).equals(text(page(member), R.id.text_pagetitle)));
		assertEquals(COLOR, color(page(member), R.id.text_teamcolor_footer));
		AppFlow.drawer(member, R.string.title_news);
		// Visiting the member's money page and going back leaves the observer counts unchanged.
		assertEquals(observers, observers());
	}
}
