package com.jalralin.mannschaftskasse.adapters.defrayal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.DefrayalTemplate;
import com.jalralin.mannschaftskasse.dialogs.DefrayalTemplateDialog;
import com.jalralin.mannschaftskasse.util.Messages;

import java.util.Observable;
import java.util.Observer;

/**
 * Adapter class for the template view
 * 
 */
public class DefrayalTemplatesAdapter extends ArrayAdapter<DefrayalTemplate> implements Observer
{
   /**
    * Holt sich die Referenz der Liste und setzt nun alles in Gang um die aktuelle Liste darzustellen
    */
   public DefrayalTemplatesAdapter(Activity _parent)
   {
      // update() only calls notifyDataSetChanged, so changes appear only if the manager alters
      // this same list object.
      super( _parent, R.layout.defrayal_item, DefaultApplication.GetDefrayalTemplatesManager().getAllListPointer() );
      // Als Observer bei Manager anmelden.
      DefaultApplication.GetDefrayalTemplatesManager().addObserver( this );
   }

   @Override
   public View getView(int _position, View _convertView, ViewGroup _parent)
   {
      Holder h;
      // Gab es kein ConvertView so ist das der erste Durchlauf, die Elemente werden angehaengt
      if( null == _convertView )
      {
         LayoutInflater inflater = ((Activity) super.getContext()).getLayoutInflater();
         // Inflates administrative_item, not the defrayal_item passed to the super constructor.
         // Because getView is overridden, the super layout is never used here.
         _convertView = inflater.inflate( R.layout.administrative_item, _parent, false );

         h = new Holder( _convertView );

         // Setze dem ConvertView den Holder als Tag
         _convertView.setTag( h );
      }
      else
      // Bei weiteren Durchlaeufen wird einfach der Tag genutzt und keine neue Elemente angehaengt
      {
         h = (Holder) _convertView.getTag();
      }
      final DefrayalTemplate item = super.getItem( _position );

      // Jede zweite Zeile faerben
      if( 0 == _position % 2 )
      {
         _convertView.setBackgroundColor( Color.parseColor( "#f8f8f8" ) );
      }
      else
      {
         _convertView.setBackgroundColor( Color.parseColor( "#e5e5e5" ) );
      }
      h.name.setText( item.getName() );
      // Shows the absolute value, so the sign appears only as colour. For example, -5 shows as
      // 5.00 in red.
      h.amount.setText( String.format( "%.2f", Math.abs( item.getDefaultPrice() ) ) );
      // Vergibt Farben, ins Negative rot ins Positive Grün
      if( item.getDefaultPrice() < 0 )
      {
         h.amount.setTextColor( Color.RED );
      }
      else if( item.getDefaultPrice() > 0 )
      {
         h.amount.setTextColor( Color.GREEN );
      }
      else
      {
         h.amount.setTextColor( super.getContext().getResources().getColor( R.color.moneys_neutral ) );
      }
      // Klick-Verhalten zuweisen
      setupClickListeners( _convertView, item );
      return _convertView;
   }

   /**
    * inital all listeners of the views
    * 
    * @param _view
    *           root view
    * @param _defrayal
    *           the users item type
    */
   private void setupClickListeners(View _view, final DefrayalTemplate _defrayal)
   {
      _view.findViewById( R.id.image_delete ).setOnClickListener( new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            Context context = DefrayalTemplatesAdapter.super.getContext();

            Messages.ShowYesNoMessage(
                  context.getString( R.string.delete_defrayaltype ) + ": " + _defrayal.getName(),
                  context.getString( R.string.ask_delete ), new DialogInterface.OnClickListener()
                  {
                     @Override
                     public void onClick(DialogInterface dialog, int which)
                     {
                        // Runs only on the confirming answer. The row disappears only once the
                        // manager notifies this adapter.
                        DefaultApplication.GetDefrayalTemplatesManager().removeDefrayalTemplate( _defrayal );
                     }
                  }, null, context );
         }
      } );

      _view.findViewById( R.id.image_edit ).setOnClickListener( new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            showEditDialog( _defrayal );
         }
      } );
   }

   /**
    * Stellt das bearbeitung Dialog dar
    * 
    * @param _def
    *           der zu bearbeitete Defrayal
    */
   private void showEditDialog(DefrayalTemplate _def)
   {
      new DefrayalTemplateDialog( super.getContext(), _def ).show();
   }

   @Override
   public void update(Observable observable, Object data)
   {
      super.notifyDataSetChanged();
   }

   /**
    * Holds a row's name and value views, stored as the row's tag and reused when the row is
    * recycled.
    */
   private class Holder
   {
      TextView name;
      TextView amount;


      public Holder(View _view)
      {
         name = (TextView) _view.findViewById( R.id.text_name );
         amount = (TextView) _view.findViewById( R.id.text_value );
      }
   }
}
