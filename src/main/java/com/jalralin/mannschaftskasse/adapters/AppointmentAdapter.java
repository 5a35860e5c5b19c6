/*
 * Renders appointments as list rows backed by the appointment manager's list. The adapter observes
 * the manager and refreshes every row on each notification. getView inflates or reuses a row
 * cached in a Holder and fills in the text fields and the per-state participant counts and names.
 * It then passes the row to helpers for the takes-place status, the current user's own answer, the
 * admin edit and delete buttons, and the HTML comment block. The click handlers open dialogs, or
 * remove the appointment through the manager after a yes/no confirmation.
 */
package com.jalralin.mannschaftskasse.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.Appointment;
import com.jalralin.mannschaftskasse.data.User2Appointment;
import com.jalralin.mannschaftskasse.dialogs.AppointmentDialog;
import com.jalralin.mannschaftskasse.dialogs.AppointmentEditDialog;
import com.jalralin.mannschaftskasse.enums.EJoinState;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.util.Messages;

import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;


public class AppointmentAdapter extends ArrayAdapter<Appointment> implements Observer {

	/**
	 * Handed to AppointmentEditDialog when an admin edits an appointment.
	 */
	private FragmentManager mFrgMan;
	
	public AppointmentAdapter(Activity _parent, FragmentManager _frgMan) {
		// The manager's list is the adapter's backing data. Changes to it reach the screen through
		// notifyDataSetChanged, which update triggers.
		super(_parent, R.layout.appointment_item, 
				DefaultApplication.GetAppointmentManager().getAppointmentListPointer());
		mFrgMan = _frgMan;
		// Subscribes so that manager notifications reach update().
		DefaultApplication.GetAppointmentManager().addObserver(this);
	}
	

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		Holder h;
		// A new row looks up all its child views once into a Holder stored as the tag; a recycled
		// row reads them back from the tag.
		if(_convertView==null){
	        // The cast relies on the constructor's Activity being the adapter's context.
	        LayoutInflater inflater=((Activity)super.getContext()).getLayoutInflater();
	        _convertView=inflater.inflate(R.layout.appointment_item, _parent, false);
			h = new Holder(_convertView);
			_convertView.setTag(h);
		}else{
			h = (Holder)_convertView.getTag();
		}
		final Appointment ni = super.getItem(_position);
		
		// Rows alternate by position parity: even rows get the lighter background.
		if(_position%2==0)
			_convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
		else
			_convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
		h.name.setText(ni.getName());
		// The date uses the app-wide format and the time uses the device's locale time format,
		// both from the same millisecond value.
		h.date.setText(DefaultApplication.MDateFormat.format(new Date(ni.getDateTime())) + ", " + DateFormat.getTimeFormat(super.getContext()).format(ni.getDateTime()));
		h.place.setText(super.getContext().getString(R.string.place) + ": " + ni.getPlace());
		h.description.setText(ni.getDescription());
		List<User2Appointment> pledges = ni.get(EJoinState.AGREE);
		final int pledgeCount = pledges.size();
		final List<User2Appointment> maybes = ni.get(EJoinState.MAYBE);
		final int maybeCount = maybes.size();
		final List<User2Appointment> refusals = ni.get(EJoinState.REFUSE);
		final int refusalCount = refusals.size();
		// Users with no recorded answer. Example: 12 users, 5 agree, 2 maybe and 1 refuse gives 4
		// pending.
		final int pendingCount = DefaultApplication.GetUsersManager().count()- (pledgeCount+maybeCount+refusalCount);
		h.usersPledgedCount.setText(String.valueOf(pledgeCount));
		{
			String players = getNamesString(pledges);
			// An empty name string hides the line instead of showing a blank row.
			if(players.length()>0){
				h.usersPledged.setText(players);
				h.usersPledged.setVisibility(View.VISIBLE);
			} else{
				h.usersPledged.setVisibility(View.GONE);
			}
		}
		h.usersMaybeCount.setText(String.valueOf(maybeCount));
		
		{
			String players = getNamesString(maybes);
			if(players.length()>0){
				h.usersMaybe.setText(players);
				h.usersMaybe.setVisibility(View.VISIBLE);
			} else{
				h.usersMaybe.setVisibility(View.GONE);
			}
		}
		// The refusal views are looked up on the row directly, not through the Holder.
		TextView usersRefusedCount = (TextView) _convertView.findViewById(R.id.text_count_refusals);
		usersRefusedCount.setText(String.valueOf(refusalCount));
		String players = getNamesString(refusals);
		TextView usersRefused = (TextView) _convertView.findViewById(R.id.text_refused_users);
		if(players.length()>0){
			usersRefused.setText(players);
			usersRefused.setVisibility(View.VISIBLE);
		} else{
			usersRefused.setVisibility(View.GONE);
		}
		h.usersPendingCount.setText(String.valueOf(pendingCount));
		setupTakesPlace(h, pledgeCount, maybeCount, refusalCount, pendingCount, ni);
		setupCurrentUserPledge(h, ni);
		setupAdminButtons(h, ni);

		// These lookups replace the Holder's references with the same views its constructor found.
		h.details = _convertView.findViewById(R.id.details);
		h.arrow0 = (ImageView)_convertView.findViewById(R.id.imageL);
		h.arrow1 = (ImageView)_convertView.findViewById(R.id.imageR);
		h.handle = (TextView)_convertView.findViewById(R.id.handle_text);
		// A final copy so the anonymous listener can capture it.
		final Holder holder = h;
		// The listener is replaced on every bind so it toggles this row's details panel, both
		// arrows and the handle text.
		h.more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(holder.details.getVisibility()==View.GONE)
				{
					holder.details.setVisibility(View.VISIBLE);
					holder.arrow0.setImageResource(R.drawable.arrow_up);
					holder.arrow1.setImageResource(R.drawable.arrow_up);
					holder.handle.setText(R.string.hide_details);
				}
				else{
					holder.details.setVisibility(View.GONE);
					holder.arrow0.setImageResource(R.drawable.arrow_down);
					holder.arrow1.setImageResource(R.drawable.arrow_down);
					holder.handle.setText(R.string.display_details);
				}
			}
		});
		
		setupComments(h, ni);
		
		
		return _convertView;
	}


	/**
	 * Edit and delete are offered only when the current user's rank is ADMIN, checked on every
	 * bind.
	 */
	private void setupAdminButtons(Holder _h, final Appointment _app) {
		boolean isAdmin= DefaultApplication.GetUserSelfManager().getCurrentUser().getRank()==ERanks.ADMIN;
		
		if(!isAdmin){
			_h.editButton.setVisibility(View.GONE);
			_h.deleteButton.setVisibility(View.GONE);
		} else{
			_h.editButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The fragment manager from the constructor goes into the edit dialog.
					new AppointmentEditDialog(AppointmentAdapter.super.getContext(), _app, mFrgMan).show();
				}
			});
			_h.deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Messages.ShowYesNoMessage(AppointmentAdapter.super.getContext().getString(R.string.delete) + ": " + _app.getName() + "?", 
						AppointmentAdapter.super.getContext().getString(R.string.ask_delete), 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Runs only on "yes"; the manager's notification then refreshes
								// the list through update().
								DefaultApplication.GetAppointmentManager().removeAppointment(_app);
							}
						}, 
						null, AppointmentAdapter.super.getContext());
				}
			});

		}
	}


	/**
	 * Appends each name followed by ", " and then cuts the last two characters. Example: A and B
	 * give "A, B, " and then "A, B"; an empty list gives "".
	 */
	private String getNamesString(final List<User2Appointment> _participations) {
		String names = "";
		for(User2Appointment u2a : _participations){
			names += u2a.getUser().getName() + ", ";
		}
		if(names.length()>0){
			names = names.substring(0,names.length()-2);
		}
		return names;
	}


	/**
	 * The status has three tiers, all measured against getRequiredUsers. Pledges alone reaching
	 * the requirement means confirmed; pledges, maybes and pending together reaching it means
	 * maybe; anything less means no. Example with 8 required: 8 pledges is confirmed, 5+1+3 = 9 is
	 * maybe, and 5+1+1 = 7 is no.
	 */
	private void setupTakesPlace(Holder _h, int _pledges, int _maybes, int refusals, int _pending, Appointment _ni) {
		if(_pledges >= _ni.getRequiredUsers()){
			_h.takesPlace.setText(super.getContext().getString(R.string.appointment_confirmed));
			_h.iTakesPlace.setImageResource(R.drawable.ok);
			_h.iTakesPlaceSmall.setImageResource(R.drawable.ok);
		} else if(_pledges+_maybes+_pending>=_ni.getRequiredUsers()){
			_h.takesPlace.setText(super.getContext().getString(R.string.appointment_maybe));
			_h.iTakesPlace.setImageResource(R.drawable.questionmark);
			_h.iTakesPlaceSmall.setImageResource(R.drawable.questionmark);
		} else{
			_h.takesPlace.setText(super.getContext().getString(R.string.appointment_nope));
			_h.iTakesPlace.setImageResource(R.drawable.no);
			_h.iTakesPlaceSmall.setImageResource(R.drawable.no);
		}
	}


	private void setupCurrentUserPledge(Holder _h, final Appointment _ni) {
		EJoinState currentUserJoinState = _ni.getUserParticipation(DefaultApplication.GetUserSelfManager().getCurrentUser());
		// A null state means the current user has not answered yet, so the answer button is shown
		// in place of the status label.
		if(currentUserJoinState==null){
			_h.setParticipation.setVisibility(View.VISIBLE);
			_h.participation.setVisibility(View.GONE);
			_h.setParticipation.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the dialog in which the current user gives an answer for this
					// appointment.
					new AppointmentDialog(AppointmentAdapter.super.getContext(), _ni).show();
				}
			});
		} else {
			_h.setParticipation.setVisibility(View.GONE);
			_h.participation.setVisibility(View.VISIBLE);
			// Each answer gets its own text and the positive, neutral or negative color.
			switch(currentUserJoinState){
			case REFUSE:
				_h.participation.setText(R.string.participation_refused);
				_h.participation.setTextColor(super.getContext().getResources().getColor(R.color.moneys_negative));
				break;
			case AGREE:
				_h.participation.setText(R.string.participation_pledged);
				_h.participation.setTextColor(super.getContext().getResources().getColor(R.color.moneys_positive));
				break;
			case MAYBE:
				_h.participation.setText(R.string.participation_maybe);
				_h.participation.setTextColor(super.getContext().getResources().getColor(R.color.moneys_neutral));
				break;
			}
		}
	}


	/**
	 * Builds one HTML string in three colored blocks: refusals in red, maybes in black and
	 * agreements in green, with paragraph breaks between the blocks. The title shows the total
	 * across all three, for example "(3)".
	 */
	private void setupComments(Holder _h, Appointment _app) {
		int count = 0;
		String commentString = "";
		List<User2Appointment> comments = _app.getComments(EJoinState.REFUSE);
		commentString += "<font color='#bb0000'>";
		for(User2Appointment u2a : comments){
			// Names and comments are HTML-encoded so that characters such as < or & show as text
			// and not as markup; String.valueOf turns a null comment into the text "null".
			commentString += "<b>" + TextUtils.htmlEncode(String.valueOf(u2a.getUser().getName())) + ":</b> " + TextUtils.htmlEncode(String.valueOf(u2a.getComment())) + "<br />";
		}
		commentString += "</font><p />";
		count+=comments.size();
		
		comments = _app.getComments(EJoinState.MAYBE);
		commentString += "<font color='#000000'>";
		for(User2Appointment u2a : comments){
			commentString += "<b>" + TextUtils.htmlEncode(String.valueOf(u2a.getUser().getName())) + ":</b> " + TextUtils.htmlEncode(String.valueOf(u2a.getComment())) + "<br />";
		}
		commentString += "</font><p />";
		count+=comments.size();
		
		comments = _app.getComments(EJoinState.AGREE);
		commentString += "<font color='#00bb00'>";
		for(User2Appointment u2a : comments){
			commentString += "<b>" + TextUtils.htmlEncode(String.valueOf(u2a.getUser().getName())) + ":</b> " + TextUtils.htmlEncode(String.valueOf(u2a.getComment())) + "<br />";
		}
		commentString += "</font>";
		count+=comments.size();
		
		// Html.fromHtml turns the markup into styled text for the TextView.
		_h.comments.setText(Html.fromHtml(commentString));
		_h.commentsTitle.setText(super.getContext().getString(R.string.comments) + " (" + count + ")");
	}
	
	/**
	 * Child views cached per inflated row, so binding does not repeat findViewById.
	 */
	private class Holder {
		public TextView comments, commentsTitle, participation;
		public View editButton, deleteButton, setParticipation;
		public TextView name, date, place, description;
		public TextView usersPledgedCount, usersPledged, usersMaybeCount, usersMaybe, usersRefusedCount, usersRefused, usersPendingCount;
		public View details;
		public ImageView arrow0, arrow1;
		public TextView handle;
		public View more;
		public TextView takesPlace;
		public ImageView iTakesPlace, iTakesPlaceSmall;
		
		public Holder(View _convertView){
			comments = (TextView)_convertView.findViewById(R.id.text_comments);
			commentsTitle = (TextView)_convertView.findViewById(R.id.text_comments_title);
			participation = (TextView)_convertView.findViewById(R.id.text_participation);
			editButton = _convertView.findViewById(R.id.image_edit);
			deleteButton = _convertView.findViewById(R.id.image_delete);
			setParticipation = _convertView.findViewById(R.id.button_set_participation);
			name = (TextView)_convertView.findViewById(R.id.text_name);
			date = (TextView)_convertView.findViewById(R.id.text_date);
			place = (TextView)_convertView.findViewById(R.id.text_place);
			description = (TextView)_convertView.findViewById(R.id.text_description);
			usersPledgedCount = (TextView)_convertView.findViewById(R.id.text_count_pledges);
			usersPledged = (TextView)_convertView.findViewById(R.id.text_pledged_users);
			usersMaybeCount = (TextView)_convertView.findViewById(R.id.text_count_maybe);
			usersMaybe = (TextView)_convertView.findViewById(R.id.text_maybe_users);
			usersRefusedCount = (TextView)_convertView.findViewById(R.id.text_count_refusals);
			usersRefused = (TextView)_convertView.findViewById(R.id.text_refused_users);
			usersPendingCount = (TextView)_convertView.findViewById(R.id.text_count_pending);
			details = _convertView.findViewById(R.id.details);
			arrow0 = (ImageView)_convertView.findViewById(R.id.imageL);
			arrow1 = (ImageView)_convertView.findViewById(R.id.imageR);
			handle = (TextView)_convertView.findViewById(R.id.handle_text);
			more = _convertView.findViewById(R.id.more);
			takesPlace = (TextView)_convertView.findViewById(R.id.text_takes_place);
			iTakesPlace = (ImageView)_convertView.findViewById(R.id.image_takes_place);
			iTakesPlaceSmall = (ImageView)_convertView.findViewById(R.id.image_takes_place_small);
		}
	}


	/**
	 * Any notification from the manager reloads all rows; the observable and data arguments are
	 * ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.notifyDataSetChanged();
	}
}
