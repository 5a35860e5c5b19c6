/*
 * Shows a defrayal's price, name, created and due dates, and a list of per-user payment entries.
 * The list works on copies of the User2Defrayal entries, so edits made through the adapter do not
 * touch the defrayal directly. On OK, if the adapter reports changes and the current user is a
 * treasurer or admin, propagateChanges starts an EditDefrayalUsersTask with the dialog and the
 * copied list behind a cancelable progress dialog. dismissProgress and applyValuesToDefrayal are
 * the public methods for closing that progress dialog and writing the copies back.
 */
package com.jalralin.mannschaftskasse.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AEditDefrayalUsersTask;
import com.jalralin.mannschaftskasse.adapters.defrayal.DefrayalDetailAdapter;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User2Defrayal;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.listener.TaskCancelListener;
import com.jalralin.mannschaftskasse.tasks.defrayaledit.EditDefrayalUsersTask;

import java.util.ArrayList;

public class DefrayalDetailsDialog extends Dialog
{
	private Defrayal			mDefrayal;
	/**
	 * Copies that the list adapter edits; they reach the defrayal only through
	 * applyValuesToDefrayal.
	 */
	private ArrayList<User2Defrayal>	mUser2Defrayal;

	private ProgressDialog		mProgress;

	public DefrayalDetailsDialog( Context _context, Defrayal _defrayal ) {
		super( _context );
		this.mDefrayal = _defrayal;
		this.mUser2Defrayal = new ArrayList<User2Defrayal>();
		createLocalUser2DefrayalCopy();
		createView();
		super.setTitle( R.string.title_details );
	}

	private void createLocalUser2DefrayalCopy()
	{
		// Each copy gets the same ids and paid date but is a new object, so changes to it do not
		// reach the defrayal's own entries.
		for ( final User2Defrayal u2d : this.mDefrayal.getUsersPointer() ) {
			this.mUser2Defrayal.add( new User2Defrayal( u2d.getUserId(), u2d.getDefrayalId(), u2d.getDatePaid() ) );
		}
	}

	private void createView()
	{
		// Two decimals in the default locale: 12.5 becomes "12.50", or "12,50" where the comma is
		// the decimal separator.
		super.setContentView( R.layout.defrayal_detail_view );
		( ( TextView ) super.findViewById( R.id.text_price ) ).setText( String.format( "%.2f",
				this.mDefrayal.getPrice() ) );
		( ( TextView ) super.findViewById( R.id.text_name ) ).setText( this.mDefrayal.getName() );
		( ( TextView ) super.findViewById( R.id.text_date_created ) ).setText( DateFormat.getDateFormat(
				super.getContext() ).format( this.mDefrayal.getDateCreated() ) );
		( ( TextView ) super.findViewById( R.id.text_date_due ) ).setText( DateFormat.getDateFormat(
				super.getContext() ).format( this.mDefrayal.getDateDue() ) );

		final DefrayalDetailAdapter adapter = new DefrayalDetailAdapter( super.getContext(), this.mUser2Defrayal );
		( ( ListView ) super.findViewById( R.id.list_users ) ).setAdapter( adapter );

		super.findViewById( R.id.button_ok ).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v )
			{
				// Changes by users of any other rank are dropped without a message; the dialog
				// closes either way.
				if ( adapter.IsChanged() ) {
					final ERanks currentRank = DefaultApplication.GetUserSelfManager().getCurrentUser().getRank();
					// @formatter:off
					if ( currentRank == ERanks.TREASURER
							|| currentRank == ERanks.ADMIN ) {
						// @formatter:on
						propagateChanges();
					}
				}
				// Closes right away, while a started task keeps running behind its own progress
				// dialog.
				DefrayalDetailsDialog.super.dismiss();
			}
		} );
	}

	/**
	 * Starte einen Thread der die lokalen Änderungen propagiert
	 */
	protected void propagateChanges()
	{
		final AEditDefrayalUsersTask task = new EditDefrayalUsersTask( this );
		// The progress dialog is indeterminate and cancelable, and cancelling it goes to a
		// TaskCancelListener built around the task.
		this.mProgress = ProgressDialog.show( super.getContext(), super.getContext().getString( R.string.please_wait ),
				super.getContext().getString( R.string.please_wait ), true, true, new TaskCancelListener( task ) );
		// The task gets the defrayal id and the edited copies, not the defrayal itself.
		task.execute( this.mDefrayal.getId(), this.mUser2Defrayal );
	}

	/**
	 * Beende den "bitte warten" Dialog!
	 */
	public void dismissProgress()
	{
		// mProgress is null when propagateChanges has never run.
		if ( this.mProgress != null ) {
			this.mProgress.dismiss();
		}
	}

	public void applyValuesToDefrayal()
	{
		// Hands the edited copies to the defrayal in a single setUsers call.
		this.mDefrayal.setUsers( this.mUser2Defrayal );
	}

}
