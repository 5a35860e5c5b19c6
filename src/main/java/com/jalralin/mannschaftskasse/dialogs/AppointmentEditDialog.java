/*
 * Creates a new appointment or edits an existing one. The constructor first builds the views and
 * wires the buttons, then loadCurrentValues fills them. That order matters because
 * loadCurrentValues writes into the TextViews that createView looks up. The Calendar mDateTime
 * holds the chosen moment: loadCurrentValues creates it, the date and time pickers change it, and
 * checkForm and the OK handler read it. On OK a validated form either builds a new Appointment and
 * registers it with the appointment manager, or pushes each field into the existing appointment
 * through its setters.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.Appointment;
import com.jalralin.mannschaftskasse.util.Messages;
import com.redinput.datetimepickercompat.date.DatePickerDialog;
import com.redinput.datetimepickercompat.time.RadialPickerLayout;
import com.redinput.datetimepickercompat.time.TimePickerDialog;

import java.util.Calendar;

public class AppointmentEditDialog extends Dialog
{

	private Appointment				mAppointment;
	private TextView				mName;
	private TextView				mDescription;
	private TextView				mPlace;
	private TextView				mRequiredPlayerCount;
	private TextView				mDate;
	private TextView				mTime;
	private Calendar				mDateTime;
	/**
	 * Hosts the date and time picker dialogs, which are shown as fragments.
	 */
	private final FragmentManager	mFragMan;

	public AppointmentEditDialog( Context _context, Appointment _Appointment, FragmentManager _frag ) {
		super( _context );
		this.mAppointment = _Appointment;
		this.mFragMan = _frag;
		createView();
		// A null appointment selects the "new" title; the same null test later decides between
		// creating and updating.
		super.setTitle( this.mAppointment == null ? R.string.title_new_appointment : R.string.title_edit_appointment );
		loadCurrentValues();
	}

	private void loadCurrentValues()
	{
		if ( this.mAppointment != null ) {
			// For an existing appointment the calendar starts from its stored millis, so the
			// pickers open on the saved date and time.
			this.mDateTime = Calendar.getInstance();
			this.mDateTime.setTimeInMillis( this.mAppointment.getDateTime() );

			this.mDescription.setText( this.mAppointment.getDescription() );
			this.mName.setText( this.mAppointment.getName() );
			this.mPlace.setText( this.mAppointment.getPlace() );
			// Appending "" turns the int into text for the field.
			this.mRequiredPlayerCount.setText( this.mAppointment.getRequiredUsers() + "" );
			this.mTime.setText( DateFormat.getTimeFormat( super.getContext() ).format(
					this.mAppointment.getDateTime() ) );
			this.mDate.setText( DateFormat.getDateFormat( super.getContext() ).format(
					this.mAppointment.getDateTime() ) );
		} else {
			// A new appointment defaults to one week ahead at 17:00:00. For example, called on a
			// Monday at 10:30, it gives the next Monday at 17:00. Milliseconds keep their current
			// value.
			this.mDateTime = Calendar.getInstance();
			this.mDateTime.add( Calendar.DAY_OF_MONTH, 7 );
			this.mDateTime.set( Calendar.HOUR_OF_DAY, 17 );
			this.mDateTime.set( Calendar.MINUTE, 0 );
			this.mDateTime.set( Calendar.SECOND, 0 );

			// Only the date and time labels are filled; the name, description, place and count
			// fields stay empty.
			this.mTime.setText( DateFormat.getTimeFormat( super.getContext() ).format(
					this.mDateTime.getTimeInMillis() ) );

			this.mDate.setText( DateFormat.getDateFormat( super.getContext() ).format(
					this.mDateTime.getTimeInMillis() ) );
		}

	}

	private void createView()
	{
		super.setContentView( R.layout.appointment_create_dialog );
		this.mName = ( TextView ) super.findViewById( R.id.edit_name );
		this.mDescription = ( TextView ) super.findViewById( R.id.edit_description );
		this.mPlace = ( TextView ) super.findViewById( R.id.edit_place );
		this.mRequiredPlayerCount = ( TextView ) super.findViewById( R.id.edit_required_player_count );

		this.mDate = ( TextView ) super.findViewById( R.id.text_date );
		this.mTime = ( TextView ) super.findViewById( R.id.text_time );

		super.findViewById( R.id.button_ok ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				if ( AppointmentEditDialog.this.checkForm() ) {

					// After a first successful OK, mAppointment holds the new object, and the
					// manager is told about it once.
					if ( AppointmentEditDialog.this.mAppointment == null ) {
						AppointmentEditDialog.this.mAppointment = new Appointment( AppointmentEditDialog.this.mName
								.getText().toString().trim(), AppointmentEditDialog.this.mDescription.getText()
								.toString().trim(), AppointmentEditDialog.this.mPlace.getText().toString().trim(),
								Integer.parseInt( AppointmentEditDialog.this.mRequiredPlayerCount.getText().toString()
										.trim() ), AppointmentEditDialog.this.mDateTime.getTimeInMillis() );

						DefaultApplication.GetAppointmentManager().addAppointment(
								AppointmentEditDialog.this.mAppointment );
					} else {

						// Each field is written through its own setter, in this order.
						AppointmentEditDialog.this.mAppointment.setDateTime( AppointmentEditDialog.this.mDateTime
								.getTimeInMillis() );
						AppointmentEditDialog.this.mAppointment.setDescription( AppointmentEditDialog.this.mDescription
								.getText().toString().trim() );
						AppointmentEditDialog.this.mAppointment.setName( AppointmentEditDialog.this.mName.getText()
								.toString().trim() );
						AppointmentEditDialog.this.mAppointment.setPlace( AppointmentEditDialog.this.mPlace.getText()
								.toString().trim() );
						AppointmentEditDialog.this.mAppointment.setRequiredUsers( Integer
								.parseInt( AppointmentEditDialog.this.mRequiredPlayerCount.getText().toString().trim() ) );
					}
					AppointmentEditDialog.super.dismiss();
				}
			}
		} );

		super.findViewById( R.id.button_cancel ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				AppointmentEditDialog.super.dismiss();
			}
		} );

		// Both pickers attach to buttons in the layout set above, so they are wired last.
		setupDatePicker();
		setupTimePicker();
	}

	/**
	 * Checks run in order: date, name, place, then player count. Each call shows at most one
	 * message. The count must parse as an int and must not exceed the user manager's count. For
	 * example, 12 with 10 users gives error_not_enough_players. Zero and negative counts pass.
	 */
	protected boolean checkForm()
	{
		// Compared with the current moment, so a time earlier today is rejected too.
		if ( this.mDateTime.before( Calendar.getInstance() ) ) {
			Messages.ShowMessage( R.string.error_date_in_past, super.getContext() );
		} else if ( this.mName.getText().toString().trim().isEmpty() ) {
			Messages.ShowMessage( R.string.error_no_name, super.getContext() );
		} else if ( this.mPlace.getText().toString().trim().isEmpty() ) {
			Messages.ShowMessage( R.string.error_no_place, super.getContext() );
		} else {
			try {
				final int amount = Integer.parseInt( this.mRequiredPlayerCount.getText().toString().trim() );
				if ( amount > DefaultApplication.GetUsersManager().count() )
					Messages.ShowMessage( R.string.error_not_enough_players, super.getContext() );
				else
					return true;
			} catch ( final Throwable e ) {
				Messages.ShowMessage( R.string.error_player_count_parse, super.getContext() );
			}
		}
		return false;
	}

	private void setupDatePicker()
	{
		super.findViewById( R.id.button_pick_date ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View _v )
			{
				// The picker opens at mDateTime's current values. Both it and Calendar.MONTH count
				// months from zero, so monthOfYear is passed through unchanged.
				final DatePickerDialog d = DatePickerDialog.newInstance( new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet( DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth )
					{
						// Only the date fields change; the chosen hour and minute stay.
						AppointmentEditDialog.this.mDateTime.set( Calendar.YEAR, year );
						AppointmentEditDialog.this.mDateTime.set( Calendar.MONTH, monthOfYear );
						AppointmentEditDialog.this.mDateTime.set( Calendar.DAY_OF_MONTH, dayOfMonth );

						AppointmentEditDialog.this.mDate.setText( DateFormat.getDateFormat(
								AppointmentEditDialog.super.getContext() )
								.format( AppointmentEditDialog.this.mDateTime.getTimeInMillis() ) );
					}
				}, AppointmentEditDialog.this.mDateTime.get( Calendar.YEAR ),
						AppointmentEditDialog.this.mDateTime.get( Calendar.MONTH ),
						AppointmentEditDialog.this.mDateTime.get( Calendar.DAY_OF_MONTH ) );

				d.show( AppointmentEditDialog.this.mFragMan, "DueDate" );
			}
		} );
	}

	private void setupTimePicker()
	{
		super.findViewById( R.id.button_pick_time ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View _v )
			{
				final TimePickerDialog d = TimePickerDialog.newInstance( new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet( RadialPickerLayout view, int hourOfDay, int minute )
					{
						// Seconds stay as they were; for new appointments that is 0 from the
						// defaults.
						AppointmentEditDialog.this.mDateTime.set( Calendar.HOUR_OF_DAY, hourOfDay );
						AppointmentEditDialog.this.mDateTime.set( Calendar.MINUTE, minute );

						AppointmentEditDialog.this.mTime.setText( DateFormat.getTimeFormat(
								AppointmentEditDialog.super.getContext() )
								.format( AppointmentEditDialog.this.mDateTime.getTimeInMillis() ) );
					}
				}, AppointmentEditDialog.this.mDateTime.get( Calendar.HOUR_OF_DAY ),
						AppointmentEditDialog.this.mDateTime.get( Calendar.MINUTE ), true );

				d.show( AppointmentEditDialog.this.mFragMan, "DueTime" );
			}
		} );
	}

}
