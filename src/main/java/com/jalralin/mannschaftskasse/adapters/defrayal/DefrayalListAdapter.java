package com.jalralin.mannschaftskasse.adapters.defrayal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.ADeleteDefrayalTask;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.User2Defrayal;
import com.jalralin.mannschaftskasse.dialogs.DefrayalDetailsDialog;
import com.jalralin.mannschaftskasse.dialogs.DefrayalEditDialog;
import com.jalralin.mannschaftskasse.enums.EDefrayals;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.util.Messages;

import java.util.Observable;
import java.util.Observer;

/**
 * Lists the defrayals of one type for one user. It reloads whenever the defrayal manager notifies
 * its observers. Admins get delete and edit controls, and everyone else only gets a details
 * dialog.
 */
public class DefrayalListAdapter extends ArrayAdapter<Defrayal> implements Observer
{
   private ProgressDialog   mProgress;

   /**
    * Id of the logged-in user, used to show in bold the defrayals this user takes part in.
    */
   private final int        mUserSelfId;
   /**
    * User the list is filtered for, kept so update() can reload the same selection.
    */
   private final int        mDefrayalUserId;
   private final boolean    mIsAdmin;

   private final EDefrayals mType;
   private final FragmentActivity mParent;


   public DefrayalListAdapter(FragmentActivity _parent, EDefrayals _type, int _userId)
   {
      // The initial rows come from the manager for this type and user, with the same arguments
      // update() uses later.
      super( _parent, R.layout.defrayal_item, DefaultApplication.GetDefrayalManager().getDefrayalList( _type, _userId, true ) );
      mType = _type;
      mParent = _parent;

      // Als Beobchter bei den Defrayal manager anmelden, Defrayal einaenderungen werden hier Empfangen
      DefaultApplication.GetDefrayalManager().addObserver( this );
      User currentUser = DefaultApplication.GetUserSelfManager().getCurrentUser();
      mUserSelfId = currentUser.getId();
      mDefrayalUserId = _userId;
      // Setzte das Flag dafuer ob der Anwender ein Administrator is
      mIsAdmin = ERanks.ADMIN == currentUser.getRank();
   }

   @Override
   public View getView(int _position, View _convertView, ViewGroup _parent)
   {
      // Gab es kein ConvertView so ist das der erste Durchlauf, die Elemente werden angehaengt
      if( null == _convertView )
      {
         // This cast needs the adapter's context to be an Activity. The constructor passes its
         // FragmentActivity.
         LayoutInflater inflater = ((Activity) super.getContext()).getLayoutInflater();
         _convertView = inflater.inflate( R.layout.defrayal_item, _parent, false );
      }
      final Defrayal item = super.getItem( _position );

      // Jede zweite Zeile faerben
      if( 0 == _position % 2 )
      {
         _convertView.setBackgroundColor( Color.parseColor( "#f8f8f8" ) );
      }
      else
      {
         _convertView.setBackgroundColor( Color.parseColor( "#e5e5e5" ) );
      }
      // Darstellen des Namens des Einsatzes
      TextView name = (TextView) _convertView.findViewById( R.id.text_name );
      name.setText( item.getName() );
      // Alle Defrayals ohne Bold formatieren
      name.setTypeface( null, Typeface.NORMAL );

      // Set font to bold if user is involved
      for( User2Defrayal u2d : item.getUsersPointer() )
      {
         if( u2d.getUser().getId() == mUserSelfId )
         {
            name.setTypeface( null, Typeface.BOLD );
            break;
         }
      }

      // Anzahl Personen die den Betrag bezahlt haben
      int usersPaid = 0;
      int usersUnpaid = 0;
      for( User2Defrayal u2d : item.getUsersPointer() )
      {
         // A paid date above 1 counts as paid. A date of 0 or 1 counts as outstanding.
         if( u2d.getDatePaid() > 1 )
         {
            usersPaid++;
         }
         else
         {
            usersUnpaid++;
         }
      }
      TextView text = (TextView) _convertView.findViewById( R.id.text_users );
      text.setText( Html.fromHtml( "<font color='#00bb00'>" + usersPaid + " bezahlt</font><br>"
            + "<font color='#bb0000'>" + usersUnpaid + " ausstehend</font>" ) );

      // Wieviel ist gerade noch ausstehend
      TextView amount = (TextView) _convertView.findViewById( R.id.text_amount );
      // Outstanding total is unpaid users times price. For example, 3 unpaid at 2.50 gives 7.50. A
      // negative price gives a negative sum and the negative colour.
      double unpaidSum = usersUnpaid * item.getPrice();
      // Formatted with the default locale, so the decimal separator may be a comma.
      amount.setText( String.format( "%.2f", unpaidSum ) );

      if( unpaidSum < 0 )
      {
         amount.setTextColor( super.getContext().getResources().getColor( R.color.moneys_negative ) );
      }
      else if( unpaidSum > 0 )
      {
         amount.setTextColor( super.getContext().getResources().getColor( R.color.moneys_positive ) );
      }
      else
      {
         amount.setTextColor( super.getContext().getResources().getColor( R.color.moneys_neutral ) );
      }
      // Falls Admin, Lösch-Button einblenden und Klick-Listener anlegen
      if( mIsAdmin )
      {
         // Shown, never hidden, here. mIsAdmin is final and the same for every row, so recycled
         // rows stay consistent.
         View v = _convertView.findViewById( R.id.image_delete );
         v.setVisibility( View.VISIBLE );
         v.setOnClickListener( new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               Context context = DefrayalListAdapter.super.getContext();
               Messages.ShowYesNoMessage( context.getString( R.string.ask_delete_short ) + ": " + item.getName() + "?",
                     context.getString( R.string.ask_delete ), new DialogInterface.OnClickListener()
                     {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                           onlineDeleteDefrayal( item );
                        }
                     }, null, context );
            }
         } );
      }
      // Set the click listener
      setupClickListener( _convertView, item );
      return _convertView;
   }

   /**
    * Loescht den Einsatz vom Server
    * 
    * @param _def
    *           der Einsatz welcher geloescht werden soll.
    */
   private void onlineDeleteDefrayal(final Defrayal _def)
   {
      // The defrayal is removed from the manager only if the task finishes without error and
      // reports true. Otherwise an error dialog appears, and it includes the task's error text
      // when there is one.
      final ADeleteDefrayalTask task = new ADeleteDefrayalTask()
      {

         @Override
         protected void handleResult(Boolean _deleted)
         {
            mProgress.dismiss();
            // Soll der Einsatz geloescht werden
            if( !super.hasError() && _deleted )
            {
               // Loesche den Einsatz aus dem Defrayal manager
               DefaultApplication.GetDefrayalManager().removeDefrayal( _def );
            }
            else
            {
               // Loeschen schlug fehl
               new AlertDialog.Builder( DefrayalListAdapter.super.getContext() )
                     .setTitle( R.string.error )
                     .setMessage( DefrayalListAdapter.super.getContext().getString( R.string.error )
                           + (super.hasError() ? ": " + super.getError() : "") )
                     .setPositiveButton( R.string.ok, null ).create().show();
            }
         }
      };

      // Stored in a field so handleResult can dismiss it. The dialog is cancelable, and cancelling
      // it also cancels the task.
      mProgress = ProgressDialog.show( super.getContext(), super.getContext().getString( R.string.please_wait ),
            super.getContext().getString( R.string.please_wait ), true, true, new DialogInterface.OnCancelListener()
            {
               @Override
               public void onCancel(DialogInterface dialog)
               {
                  // Breche den Task ab
                  task.cancel( true );
               }
            } );
      // execute the async task
      task.execute( _def.getId() );
   }

   /**
    * Diese Methode stattet die einzelnen Views mit den benoetigten Klick-Listener aus.<br>
    * Es wird ein Dialog angezeigt in welche der Einsatz als Im Detail bearbeitet werden kann. <br>
    * Alles passiert in einem Dialog, dort kann dann der Einsatz geändert oder gelöscht werden !
    * 
    * @param _convertView
    *           die View in welchen sich die aktuelle Zeile befindet.
    * @param _item
    *           der Einsatz welcher verwalte wird.
    */
   private void setupClickListener(View _convertView, Defrayal _item)
   {
      final Defrayal item = _item;

      // Dem Clickhendler fuer die Einzenlnen Elemente
      View.OnClickListener ocl = new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Falls Admin, öffne Verwaltungsdialog, sonst nur Info-Dialog
            if( mIsAdmin )
            {
               // Zeige den Einsatz an und speiter wird dieser geändert
               new DefrayalEditDialog( DefrayalListAdapter.super.getContext(),
                     mParent.getSupportFragmentManager(), item ).show();
            }
            else
            {
               new DefrayalDetailsDialog( DefrayalListAdapter.super.getContext(), item ).show();
            }
         }
      };

      // Dem Edit Button einen Klick-Listener anhaengen falls Admin
      if( mIsAdmin )
      {
         // Only admins get the edit icon. It opens the same dialog as a tap on the row's texts.
         View v = _convertView.findViewById( R.id.image_edit );
         v.setVisibility( View.VISIBLE );
         v.setOnClickListener( ocl );
      }
      // Name, users and amount all open the same dialog: the edit dialog for admins and the
      // details dialog for everyone else.
      _convertView.findViewById( R.id.text_amount ).setOnClickListener( ocl );
      _convertView.findViewById( R.id.text_users ).setOnClickListener( ocl );
      _convertView.findViewById( R.id.text_name ).setOnClickListener( ocl );
   }

   @Override
   public void update(Observable observable, Object data)
   {
      // Reloads from the manager with the stored type and user. The observable and data arguments
      // are not used.
      super.clear();
      super.addAll( DefaultApplication.GetDefrayalManager().getDefrayalList( mType, mDefrayalUserId, true ) );
      // Zeige die änderungen an
      super.notifyDataSetChanged();
   }
}
