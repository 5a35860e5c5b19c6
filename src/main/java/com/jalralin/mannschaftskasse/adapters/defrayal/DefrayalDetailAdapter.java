package com.jalralin.mannschaftskasse.adapters.defrayal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.User2Defrayal;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Diese Klasse bindet alle Benutzer welche an einem Defrayal teilnehmen in einer Liste dar.
 * Mit dieser Liste kann dann das Defrayal als bezahlt markiert werden.
 */
public class DefrayalDetailAdapter extends ArrayAdapter<User2Defrayal>
{
   /**
    * Layout inflated for each row; it matches the layout id passed to the super constructor.
    */
   private int    mResId      = R.layout.defrayal_detail_item;
   /**
    * Set once the pay button marks any row as paid, so IsChanged tells the caller whether any
    * item's paid date was changed here.
    */
   private boolean mIsChanged = false;


   public DefrayalDetailAdapter(Context _context, List<User2Defrayal> _objects)
   {
      super( _context, R.layout.defrayal_detail_item, _objects );
   }

   public boolean IsChanged()
   {
      return mIsChanged;
   }

   @Override
   public View getView(int _position, View _convertView, ViewGroup _parent)
   {
      Holder h;
      // Gab es kein ConvertView so ist das der erste Durchlauf, die Elemente werden angehaengt
      if( null == _convertView )
      {
         LayoutInflater inflater = LayoutInflater.from( super.getContext() );
         _convertView = inflater.inflate( mResId, _parent, false );

         h = new Holder( _convertView );

         // Setze dem ConvertView den Holder als Tag
         _convertView.setTag( h );
      }
      else
      // Bei weiteren Durchlaeufen wird einfach der Tag genutzt und keine neue Elemente angehaengt
      {
         h = (Holder) _convertView.getTag();
      }
      // Creates the row views and their holder only when no view is recycled, so findViewById runs
      // once per inflated row.
      final User2Defrayal item = super.getItem( _position );

      // Jede zweite Zeile faerben
      if( 0 == _position % 2 )
      {
         // Even positions get the lighter shade and odd positions the darker one, so rows
         // alternate.
         _convertView.setBackgroundColor( Color.parseColor( "#f8f8f8" ) );
      }
      else
      {
         _convertView.setBackgroundColor( Color.parseColor( "#e5e5e5" ) );
      }
      h.name.setText( item.getUser().getName() );

      // A row counts as paid only if its paid date is later than the defrayal's creation time. A
      // paid date of 0, or any date at or before creation, shows the unpaid state.
      if( item.getDatePaid() > item.getDefrayal().getDateCreated() )
      {
         // Schon bezahlt, datum anzeigen und button ausblenden
         showPaid( h.paid, h.pay, item );
      }
      else
      // Bezahl Button anzeigen
      {
         // Schutz gegen Vorlagen
         if( item.getUser().getId() > 0 )
         {
            // Es muss die Erlaubniss des Anwenders geprueft werden, nur Admin + Kassenwart
            // duerfen diese änderung vornehmen
            ERanks currentUserRank = DefaultApplication.GetUserSelfManager().getCurrentUser().getRank();
            // Only admins and treasurers get the pay button. Every other rank sees a dash and no
            // button.
            if( ERanks.ADMIN == currentUserRank || ERanks.TREASURER == currentUserRank )
            {
               h.paid.setVisibility( View.GONE );
               h.pay.setVisibility( View.VISIBLE );

               // Final copy so the anonymous listener can reach this row's holder.
               final Holder holder = h;
               // Dem Button eine Funktion anhaengen
               h.pay.setOnClickListener( new View.OnClickListener()
               {
                  @Override
                  public void onClick(View v)
                  {
                     // markiere als bezahlt
                     item.setDatePaid( Calendar.getInstance().getTimeInMillis() );
                     // Updates this row at once without notifying the adapter. mIsChanged records
                     // the change for the caller.
                     showPaid( holder.paid, holder.pay, item );
                     mIsChanged = true;
                  }
               } );
            }
            else
            {
               h.paid.setText( "-" );
               h.paid.setVisibility( View.VISIBLE );
               h.pay.setVisibility( View.GONE );
            }
         }
         else
         // Vorlagen bekommen keinen Bezahl Button, auch nicht aus einer wiederverwendeten Zeile
         {
            h.paid.setText( "-" );
            h.paid.setVisibility( View.VISIBLE );
            h.pay.setVisibility( View.GONE );
         }
      }
      return _convertView;
   }

   /**
    * anzeige das dieses Defrayal schon bezahlt ist an dieser Stelle.
    */
   private void showPaid(TextView _paid, Button _pay, User2Defrayal _u2d)
   {
      // Schon bezahlt, datum anzeigen und button ausblenden
      _paid.setText( DefaultApplication.MDateFormat.format( new Date( _u2d.getDatePaid() ) ) );
      _paid.setVisibility( View.VISIBLE );

      // Button ausblenden
      _pay.setVisibility( View.GONE );
   }

   /**
    * Caches the three child views of a row. It is stored as the row's tag and reused when the row
    * is recycled.
    */
   private class Holder
   {
      TextView name;  // Name des Anwenders
      TextView paid;  // Datum wann der Anwender de Einsatz bezahlt hat.
      Button   pay;   // Button um den Einsatz als bezahlt zu markieren


      public Holder(View _convertView)
      {
         name = (TextView) _convertView.findViewById( R.id.text_name );
         paid = (TextView) _convertView.findViewById( R.id.text_date_completed );
         pay = (Button) _convertView.findViewById( R.id.button_mark_paid );

      }
   }
}
