package com.jalralin.mannschaftskasse.adapters.defrayal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.enums.EDefrayals;

/**
 * Dieses Fragmente wird in dem mit Tabs versehen Fragmente dargestellt.
 */
public class DefrayalListFragment extends Fragment
{
   private EDefrayals mType; // bestehende Defrayals
   private int        mUserId;


   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate( savedInstanceState );
      // The type arrives as an EDefrayals ordinal from the pager's tab index, so tab order and
      // enum order must match. Without arguments the list shows all types.
      mType = (super.getArguments() != null) ? EDefrayals.values()[super.getArguments().getInt( "defrayalType" )]
            : EDefrayals.ALL;
      // -1 is also what the pager passes when it is built without a user.
      mUserId = (super.getArguments() != null) ? super.getArguments().getInt( "userId" ) : -1;
   }

   @Override
   public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
   {
      final View rootView = _inflater.inflate( R.layout.list_with_emptyview, _container, false );
      // Befuelle den Adapter mit allen Einsaetzen
      DefrayalListAdapter adapter = new DefrayalListAdapter( super.getActivity(), mType, mUserId );

      // Setze den Adapter dem ListView hinzu, sowie den emptyviews.
      ListView lv = (ListView) rootView.findViewById( R.id.list );
      lv.setEmptyView( rootView.findViewById( R.id.empty ) );
      lv.setAdapter( adapter );

      return rootView;
   }

   @Override
   public void onDestroyView()
   {
      // Der Adapter beobachtet den DefrayalManager; mit dem View wird er abgemeldet.
      DefaultApplication.GetDefrayalManager().deleteObserver(
            (DefrayalListAdapter) ( (ListView) super.getView().findViewById( R.id.list ) ).getAdapter() );
      super.onDestroyView();
   }
}
