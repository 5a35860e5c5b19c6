/*
 * Drives the appointment screen of MainActivity through Robolectric as users would, with teams
 * built by TeamFixture and requests answered by StubServer. One test takes an admin through the
 * form's checks, an answer, an edit and a delete. One checks that an appointment stays with the
 * team it was made in, and one checks that a member can only answer. Rows are read through the row
 * helper, which builds a fresh view, so each read shows the state after the last change.
 */
package com.jalralin.mannschaftskasse;

import static com.jalralin.mannschaftskasse.AppFlow.text;
import static com.jalralin.mannschaftskasse.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jalralin.mannschaftskasse.data.Appointment;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.fragments.main.AppointmentFragment;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test reaches login through AppFlow.start, which resets DefaultApplication's static managers
 * and tasks, so appointments do not carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

	/**
	 * Passing a null convertView makes the adapter build a new view from its current data, so a
	 * view taken before a change stays stale.
	 */
	private static View row(ListView _list) {
		return _list.getAdapter().getView(0, null, _list);
	}

	/** Opens the answer form of the row and ticks the given answer. */
	private static Dialog answer(View _row, int _radio) {
		// The participation form becomes the latest dialog, and the chosen radio button is ticked
		// before the form is returned.
		_row.findViewById(R.id.button_set_participation).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((RadioButton) d.findViewById(_radio)).setChecked(true);
		return d;
	}

	@Test
	public void adminPlansAnswersEditsAndDeletes() throws Exception {
		TeamFixture team = new TeamFixture("FC Termine");
		team.member(AppFlow.email("Mia"), "Mia", ERanks.MEMBER);
		MainActivity main = AppFlow.openTeam(team.mAdminEmail);
		AppFlow.drawer(main, R.string.title_appointments);
		View page = AppFlow.page(main, AppointmentFragment.class);
		assertEquals(main.getString(R.string.title_appointments), text(page, R.id.text_pagetitle));
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(0, list.getCount());

		// The form checks date, name, place and the number of players, in that order.
		page.findViewById(R.id.button_add).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Last year is refused as a past date; next year's June 14 passes the date check, so the
		// next refusal is about the name.
		AppFlow.pickDate(form, year - 1, Calendar.JUNE, 14);
		assertEquals(main.getString(R.string.error_date_in_past), AppFlow.refused(form));
		AppFlow.pickDate(form, year + 1, Calendar.JUNE, 14);
		assertEquals(main.getString(R.string.error_no_name), AppFlow.refused(form));
		type(form, R.id.edit_name, "Training");
		assertEquals(main.getString(R.string.error_no_place), AppFlow.refused(form));
		type(form, R.id.edit_place, "Sportplatz");
		// An empty count cannot be parsed, which gives a different error from a count that is too
		// large.
		type(form, R.id.edit_required_player_count, "");
		assertEquals(main.getString(R.string.error_player_count_parse), AppFlow.refused(form));
		type(form, R.id.edit_required_player_count, "3");
		// The team has two members, the admin and Mia, so 3 required players is refused and 1 is
		// accepted.
		assertEquals(main.getString(R.string.error_not_enough_players), AppFlow.refused(form));
		type(form, R.id.edit_required_player_count, "1");
		type(form, R.id.edit_description, "Mit Ball");
		form.findViewById(R.id.button_pick_time).performClick();
		// The time picker takes over as the latest dialog only once it is shown, so the test polls
		// before casting.
		StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(18, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> !time.isShowing());
		// Seconds are set to zero but milliseconds are not, which is why the stored time is
		// compared in whole minutes (divided by 60000).
		Calendar when = Calendar.getInstance();
		when.set(year + 1, Calendar.JUNE, 14, 18, 30, 0);
		assertEquals(DateFormat.getDateFormat(main).format(when.getTime()), text(form, R.id.text_date));
		assertEquals(DateFormat.getTimeFormat(main).format(when.getTime()), text(form, R.id.text_time));
		form.findViewById(R.id.button_ok).performClick();
		// The test waits until the form has closed and the new row is in the list.
		StubServer.waitFor(() -> !form.isShowing() && list.getCount() == 1);

		Appointment app = DefaultApplication.GetAppointmentManager().getAppointmentListPointer().get(0);
		assertEquals(when.getTimeInMillis() / 60000, app.getDateTime() / 60000);
		View row = row(list);
		assertEquals("Training", text(row, R.id.text_name));
		// The row's date joins the app's date format and the locale's time format with ", ".
		assertEquals(DefaultApplication.MDateFormat.format(new Date(app.getDateTime())) + ", " + DateFormat.getTimeFormat(main).format(app.getDateTime()), text(row, R.id.text_date));
		assertEquals("Ort: Sportplatz", text(row, R.id.text_place));

		// A row opens to its details.
		assertEquals(View.GONE, row.findViewById(R.id.details).getVisibility());
		row.findViewById(R.id.more).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.details).getVisibility());
		assertEquals(main.getString(R.string.hide_details), text(row, R.id.handle_text));
		assertEquals("Mit Ball", text(row, R.id.text_description));
		// With no pledges yet the appointment shows as maybe, and both members count as pending:
		// 2.
		assertEquals(main.getString(R.string.appointment_maybe), text(row, R.id.text_takes_place));
		assertEquals("2", text(row, R.id.text_count_pending));

		// "Maybe" needs a comment.
		Dialog maybe = answer(row, R.id.radio_maybe);
		// A comment of only a space counts as missing.
		type(maybe, R.id.edit_comment, " ");
		assertEquals(main.getString(R.string.comment_required), AppFlow.refused(maybe));
		type(maybe, R.id.edit_comment, "Komme später");
		maybe.findViewById(R.id.button_ok).performClick();
		assertFalse(maybe.isShowing());
		// The form closes at once, but the answer is applied later, so the test lets pending work
		// run before reading the row again.
		StubServer.waitFor(() -> true);
		row = row(list);
		assertEquals(View.GONE, row.findViewById(R.id.button_set_participation).getVisibility());
		assertEquals(main.getString(R.string.participation_maybe), text(row, R.id.text_participation));
		// The admin, shown as Anna, moves from pending to maybe: maybe becomes 1 and pending goes
		// from 2 to 1.
		assertEquals("1", text(row, R.id.text_count_maybe));
		assertEquals("Anna", text(row, R.id.text_maybe_users));
		assertEquals("1", text(row, R.id.text_count_pending));
		assertTrue(text(row, R.id.text_comments).contains("Anna: Komme später"));

		// Edit the place, then delete after asking.
		row.findViewById(R.id.image_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Training", text(edit, R.id.edit_name));
		type(edit, R.id.edit_place, "Halle");
		edit.findViewById(R.id.button_ok).performClick();
		assertFalse(edit.isShowing());
		assertEquals("Ort: Halle", text(row(list), R.id.text_place));
		row(list).findViewById(R.id.image_delete).performClick();
		// Deleting first asks for confirmation, and the row goes away only after the positive
		// button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.waitFor(() -> list.getCount() == 0);
	}

	@Test
	public void anotherTeamListsOnlyItsOwnAppointments() throws Exception {
		TeamFixture team = new TeamFixture("FC Termine");
		// A second team for the same admin makes login stop at team selection instead of opening a
		// team by itself.
		AppFlow.createTeam(team.mAdmin, "SV Termine");
		MainActivity main = AppFlow.choose(AppFlow.login(team.mAdminEmail), "FC Termine");
		// The appointment is added straight through the manager while FC Termine is open, without
		// going through the form.
		DefaultApplication.GetAppointmentManager().addAppointment(new Appointment("Spiel", "", "Platz", 1, System.currentTimeMillis() + 86400000L));

		AppFlow.drawer(main, R.string.title_select_team);
		// Switching goes back through the drawer to team selection, and the empty list under SV
		// Termine shows the appointment stayed with FC Termine.
		MainActivity other = AppFlow.choose(AppFlow.next(main, SelectTeamActivity.class), "SV Termine");
		AppFlow.drawer(other, R.string.title_appointments);
		assertEquals(0, ((ListView) AppFlow.page(other, AppointmentFragment.class).findViewById(R.id.list)).getCount());
	}

	@Test
	public void memberAnswers() throws Exception {
		String mia = AppFlow.email("Mia");
		new TeamFixture("FC Termine").member(mia, "Mia", ERanks.MEMBER);
		// Mia belongs to exactly one team, so openTeam can rely on team selection opening it by
		// itself.
		MainActivity main = AppFlow.openTeam(mia);
		// An appointment the team's admin planned on this device.
		DefaultApplication.GetAppointmentManager().addAppointment(new Appointment("Spiel", "", "Platz", 1, System.currentTimeMillis() + 86400000L));
		AppFlow.drawer(main, R.string.title_appointments);
		View page = AppFlow.page(main, AppointmentFragment.class);
		// As a member, Mia sees no add button and no edit or delete icons on rows.
		assertEquals(View.GONE, page.findViewById(R.id.button_add).getVisibility());
		ListView list = (ListView) page.findViewById(R.id.list);
		View row = row(list);
		assertEquals(View.GONE, row.findViewById(R.id.image_edit).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.image_delete).getVisibility());

		// "No" needs a comment, "yes" does not.
		Dialog d = answer(row, R.id.radio_no);
		// A "no" with an empty comment is refused, while "yes" with the same empty comment is
		// accepted.
		assertEquals(main.getString(R.string.comment_required), AppFlow.refused(d));
		((RadioButton) d.findViewById(R.id.radio_yes)).setChecked(true);
		d.findViewById(R.id.button_ok).performClick();
		assertFalse(d.isShowing());
		StubServer.waitFor(() -> true);
		row = row(list);
		assertEquals(main.getString(R.string.participation_pledged), text(row, R.id.text_participation));
		assertEquals("Mia", text(row, R.id.text_pledged_users));
		// One pledge against a required count of 1 turns the appointment from maybe to confirmed.
		assertEquals(main.getString(R.string.appointment_confirmed), text(row, R.id.text_takes_place));
	}
}
