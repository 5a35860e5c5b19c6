package com.jalralin.mannschaftskasse.adapters.defrayal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.enums.EDefrayals;

public class DefrayalPagerAdapter extends FragmentPagerAdapter
{
   /**
    * Passed to every tab fragment as "userId".
    */
   private final int mUserId;


   /**
    * Konstructor
    * 
    * @param _fm der FragmentManager
    * @param _userId fuer welchen Benutzer sollen die Einsaetze in der Liste angezeigt werden.
    */
   public DefrayalPagerAdapter(FragmentManager _fm, int _userId)
   {
      super( _fm );
      mUserId = _userId;
   }

   public DefrayalPagerAdapter(FragmentManager _fm)
   {
      super( _fm );
      // Same -1 that DefrayalListFragment uses when it gets no arguments.
      mUserId = -1;
   }

   @Override
   public CharSequence getPageTitle(int _index)
   {
      String title = "";

      // Get Title according current type
      Activity act = DefaultApplication.GetActivity();
      // Without a current activity the title stays empty.
      if( act != null )
      {
         // The tab index is read as an EDefrayals ordinal. Only PENALTIES and REWARDS get their
         // own titles, and every other constant is titled as all.
         switch( EDefrayals.values()[_index] )
         {
            case PENALTIES:
               title = act.getString( R.string.income );
            break;
            case REWARDS:
               title = act.getString( R.string.expenses );
            break;
            default:
               title = act.getString( R.string.all );
         }
      }
      return title;
   }

   /**
    * Gibt das Fragment zurueck welches fuer den Tab notwenidg ist.
    */
   @Override
   public Fragment getItem(int _index)
   {
      Fragment fragment = new DefrayalListFragment();
      Bundle args = new Bundle();
      args.putInt( "defrayalType", _index );
      args.putInt( "userId", mUserId );
      fragment.setArguments( args );

      return fragment;
   }

   /**
    * Anzahl der TAB die Angezeigt werden sollen.
    */
   @Override
   public int getCount()
   {
      // Three tabs, indexes 0 to 2. Each index must be a valid EDefrayals ordinal for getPageTitle
      // and the fragment.
      return 3;
   }
}
