/*
 * Shows one appointment's name, time and date, and place, and lets the current user answer yes,
 * maybe or no with a comment. OK runs checkForm, maps the selected radio button to a join state,
 * records it through Appointment.addUser for the current user and then closes. Cancel closes
 * without recording anything.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.Appointment;
import com.jalralin.mannschaftskasse.enums.EJoinState;
import com.jalralin.mannschaftskasse.util.Messages;

public class AppointmentDialog extends Dialog
{
	private Appointment	mAppointment;

	public AppointmentDialog( Context _context, Appointment _Appointment ) {
		super( _context );
		this.mAppointment = _Appointment;
		// createView reads from mAppointment, so the appointment must be non-null and assigned
		// before this call.
		createView();
		super.setTitle( R.string.title_appointment_participation );
	}

	private void createView()
	{
		// The layout has to be set first, because the findViewById calls below look inside it.
		super.setContentView( R.layout.appointment_form );
		( ( TextView ) super.findViewById( R.id.text_name ) ).setText( this.mAppointment.getName() );
		( ( TextView ) super.findViewById( R.id.text_date ) ).setText( DateFormat
				.getTimeFormat( super.getContext() ).format( this.mAppointment.getDateTime() )
				+ ", "
				+ DateFormat.getDateFormat( super.getContext() ).format( this.mAppointment.getDateTime() ) );
		( ( TextView ) super.findViewById( R.id.text_place ) ).setText( super.getContext().getString( R.string.place )
				+ ": " + this.mAppointment.getPlace() );

		super.findViewById( R.id.button_ok ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				if ( AppointmentDialog.this.checkForm() ) {

					// Yes maps to AGREE, otherwise maybe maps to MAYBE, and anything else maps to
					// REFUSE. checkForm has already ensured that some button is checked.
					EJoinState state = ( ( ( RadioButton ) AppointmentDialog.super.findViewById( R.id.radio_yes ) )
							.isChecked() ) ? EJoinState.AGREE : ( ( ( RadioButton ) AppointmentDialog.super
									.findViewById( R.id.radio_maybe ) ).isChecked() ) ? EJoinState.MAYBE
									: EJoinState.REFUSE;
					String comment = ( ( TextView ) AppointmentDialog.super.findViewById( R.id.edit_comment ) )
							.getText().toString().trim();
					AppointmentDialog.this.mAppointment.addUser( DefaultApplication.GetUserSelfManager()
							.getCurrentUser(), state, comment );

					AppointmentDialog.super.dismiss();
				}
			}
		} );

		super.findViewById( R.id.button_cancel ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				AppointmentDialog.super.dismiss();
			}
		} );
	}

	/**
	 * Yes passes without a comment. Maybe or no passes only with a comment that is not blank after
	 * trimming; otherwise a message is shown. If no button is selected, it returns false without a
	 * message.
	 */
	protected boolean checkForm()
	{
		if ( ( ( RadioButton ) super.findViewById( R.id.radio_yes ) ).isChecked() ) {
			return true;
		} else if ( ( ( RadioButton ) super.findViewById( R.id.radio_maybe ) ).isChecked()
				|| ( ( RadioButton ) super.findViewById( R.id.radio_no ) ).isChecked() ) {
			if ( !( ( TextView ) super.findViewById( R.id.edit_comment ) ).getText().toString().trim().isEmpty() )
				return true;
			Messages.ShowMessage( R.string.comment_required, super.getContext() );
		}
		return false;
	}
}
