package com.jalralin.mannschaftskasse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalralin.mannschaftskasse.data.Team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginOpensTheOnlyTeam() throws Exception {
		String email = AppFlow.email("Anna");
		int id = AppFlow.register("Anna", email);
		AppFlow.createTeam(id, "FC Test");

		MainActivity main = AppFlow.openTeam(email);

		Team team = DefaultApplication.GetTeamManager().getTeam();
		assertNotNull(team);
		assertEquals("FC Test", team.getName());
		assertEquals(id, DefaultApplication.GetUserSelfManager().getCurrentUser().getId());
		assertNotNull(main.findViewById(R.id.drawer));
	}
}
