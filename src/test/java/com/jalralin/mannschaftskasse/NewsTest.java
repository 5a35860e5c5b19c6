/*
 * Robolectric tests of the news page: the admin posting and deleting news, a member paging through
 * news with a loading row and the refresh button, and the order that NewsManager keeps. The first
 * two tests set mFixture themselves before post or serverNews is called. They seed news directly
 * on the server and check both the list and the server's copy. The last test works on NewsManager
 * alone after AppFlow.reset.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.data.News;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.NewsFragment;
import com.jalralin.mannschaftskasse.manager.NewsManager;
import com.jalralin.mannschaftskasse.manager.UsersManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private TeamFixture mFixture;

	/**
	 * Posts as the admin directly on the server, bypassing the form, always with the text "Text".
	 */
	private void post(String _title) throws Exception {
		mFixture.admin("News/addNews", "title", _title, "text", "Text");
	}

	private JSONArray serverNews() throws Exception {
		return mFixture.admin("News/getNews").getJSONArray("News");
	}

	/** Changes the member's password on the stand-in, as her profile elsewhere does. */
	private static void password(int _id, String _email, String _old, String _new) {
		// editSelf needs the current password's SHA-1 and sends the new one's as targetPassword;
		// the name is fixed to "Mia", so this suits only that member.
		AppFlow.call("Users/editSelf", "userId", _id, "password", AppFlow.sha1(_old), "name", "Mia", "mail", _email, "targetPassword", AppFlow.sha1(_new));
	}

	@Test
	public void adminPostsAndDeletesNews() throws Exception {
		mFixture = new TeamFixture("FC News");
		MainActivity main = AppFlow.openTeam(mFixture.mAdminEmail);
		View page = AppFlow.page(main, NewsFragment.class);
		ListView list = (ListView) page.findViewById(R.id.list);
		// A new team starts with no news.
		StubServer.waitFor(() -> list.getCount() == 0);

		// The form opens from its handle; an empty title or text is refused.
		page.findViewById(R.id.news_handle).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.news_form).getVisibility());
		type(page, R.id.edit_title, "Training");
		page.findViewById(R.id.button_submit).performClick();
		// With only a title filled in, the submit is refused in an alert.
		assertEquals(main.getString(R.string.please_fill_in_all_fields), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		type(page, R.id.edit_content, "Dienstag fällt aus");
		page.findViewById(R.id.button_submit).performClick();
		StubServer.waitFor(() -> list.getCount() == 1);
		// After a successful post the form hides and its fields are cleared.
		assertEquals(View.GONE, page.findViewById(R.id.news_form).getVisibility());
		assertEquals("", text(page, R.id.edit_title));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Training", text(row, R.id.text_title));
		assertEquals("Dienstag fällt aus", text(row, R.id.text_content));
		// The author line starts with "- ", the poster's name and a comma; the rest is not
		// checked.
		assertTrue(text(row, R.id.text_author).startsWith("- Anna, "));
		JSONObject server = serverNews().getJSONObject(0).getJSONObject("News");
		assertEquals("Training", server.getString("title"));
		// The local item carries the id the server assigned.
		assertEquals(((News) list.getItemAtPosition(0)).getId(), server.getInt("id"));

		// Deleting asks first.
		row.findViewById(R.id.image_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> list.getCount() == 0);
		assertEquals(0, serverNews().length());
	}

	@Test
	public void memberReadsPagesAndRefreshes() throws Exception {
		mFixture = new TeamFixture("FC News");
		for (int i = 1; i <= 25; i++) post("Nachricht " + i);
		String mia = AppFlow.email("Mia");
		int miaId = mFixture.member(mia, "Mia", ERanks.MEMBER);

		MainActivity main = AppFlow.openTeam(mia);
		View page = AppFlow.page(main, NewsFragment.class);
		assertEquals(View.GONE, page.findViewById(R.id.add_news).getVisibility());
		ListView list = (ListView) page.findViewById(R.id.list);
		// The first 20 come with the team and a loading row; scrolling to the end loads the rest, also
		// after a load that failed while Mia's password was changed elsewhere.
		assertEquals(21, list.getCount());
		// Changing the password elsewhere makes the app's next load fail; waiting until MTasks is
		// empty lets that failed load finish, and the count stays 21 with the loading row still in
		// place.
		password(miaId, mia, AppFlow.PASSWORD, "anders");
		list.setSelection(20);
		StubServer.waitFor(() -> DefaultApplication.MTasks.isEmpty());
		assertEquals(21, list.getCount());
		// With the old password back, scrolling again retries: 20 loaded items plus the remaining
		// 5 give 25, and no loading row is left.
		password(miaId, mia, "anders", AppFlow.PASSWORD);
		list.setSelection(20);
		StubServer.waitFor(() -> list.getCount() == 25);
		// A member gets no delete icon on news.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_delete).getVisibility());

		// News posted elsewhere shows after the refresh in the title panel.
		post("Neu");
		page.findViewById(R.id.image_update).performClick();
		// The post made on the server appears first after the refresh.
		StubServer.waitFor(() -> list.getCount() > 1 && "Neu".equals(((News) list.getItemAtPosition(0)).getTitle()));
		list.setSelection(list.getCount() - 1);
		// Scrolling to the last row loads the rest again until 25 old items plus "Neu" make 26.
		StubServer.waitFor(() -> list.getCount() == 26);
	}

	@Test
	public void newsStayNewestFirstOverMonths() {
		// Works on the manager directly, with no server involved.
		AppFlow.reset();
		long day = 86400000L, now = System.currentTimeMillis();
		NewsManager news = DefaultApplication.GetNewsManager();
		// Two older items arrive in one batch oldest first, then the newest alone; the list must
		// still end newest first across the 30- and 60-day gaps.
		news.add(Arrays.asList(new News(1, UsersManager.MUnknownUser, "Vor zwei Monaten", now - 60 * day, ""),
				new News(2, UsersManager.MUnknownUser, "Vor einem Monat", now - 30 * day, "")));
		news.add(new News(3, UsersManager.MUnknownUser, "Heute", now, ""));
		List<String> titles = new ArrayList<String>();
		for (News n : news.getListPointer()) titles.add(n.getTitle());
		assertEquals(Arrays.asList("Heute", "Vor einem Monat", "Vor zwei Monaten"), titles);
	}
}
