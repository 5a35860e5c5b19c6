package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

	private static List<String> entries(MainActivity _main) {
		ListView list = (ListView) _main.findViewById(R.id.drawer);
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView t = (TextView) v.findViewById(a.isEnabled(i) ? R.id.list_item_text : R.id.list_header_text);
			out.add((a.isEnabled(i) ? "" : "#") + t.getText());
		}
		return out;
	}

	static void frame(MainActivity _main) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		View d = _main.getWindow().getDecorView();
		d.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
		System.out.println("FRAME " + ((DrawerLayout) _main.findViewById(R.id.root)).isDrawerVisible(_main.findViewById(R.id.navListContainer)) + " " + _main.findViewById(R.id.navListContainer).getLeft()+ " " + d.getWidth());
	}

	@Test
	public void explore() throws Exception {
		String email = AppFlow.email("Anna");
		int id = AppFlow.register("Anna", email);
		AppFlow.createTeam(id, "FC Drawer");
		MainActivity main = AppFlow.openTeam(email);
		System.out.println("ENTRIES " + entries(main));
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.root);
		View container = main.findViewById(R.id.navListContainer);
		System.out.println("TITLE " + ((TextView) main.findViewById(R.id.text_pagetitle)).getText());
		main.findViewById(R.id.image_drawer).performClick();
		StubServer.waitFor(() -> { frame(main); return drawer.isDrawerOpen(container); });
		System.out.println("DRAWERVIEW " + main.mDrawerToggle.getDrawerView());
		ListView list = (ListView) main.findViewById(R.id.drawer);
		list.performItemClick(null, 2, 0);
		StubServer.waitFor(() -> { frame(main); return !drawer.isDrawerOpen(container); });
		System.out.println("TITLE2 " + ((TextView) main.findViewById(R.id.text_pagetitle)).getText());
		System.out.println("OPEN " + drawer.isDrawerOpen(container));
	}
}
