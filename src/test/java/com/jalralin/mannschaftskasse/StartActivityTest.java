/*
 * A single Robolectric test that StartActivity shows the login form: id and password fields as
 * EditText, a visible login button and the login title.
 */
package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startShowsLoginForm() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Idles the main looper until the login button exists, since the form may only appear
		// after posted work has run.
		StubServer.waitFor(() -> activity.findViewById(R.id.button_login) != null);

		assertTrue(activity.findViewById(R.id.edit_login_id) instanceof EditText);
		assertTrue(activity.findViewById(R.id.edit_login_password) instanceof EditText);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_login).getVisibility());
		assertEquals(activity.getString(R.string.title_login), activity.getPageTitle());
	}
}
