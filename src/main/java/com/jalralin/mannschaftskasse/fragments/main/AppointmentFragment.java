/*
 * Shows the appointment list with a placeholder for when it is empty, offers an add button only to
 * admins, and logs a display event through FlurryAgent when statistics are allowed. The adapter
 * created here is removed from the appointment manager's observers in onDestroyView, so creation
 * and removal stay paired with the view's lifetime.
 */
package com.jalralin.mannschaftskasse.fragments.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.adapters.AppointmentAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.dialogs.AppointmentEditDialog;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AppointmentFragment extends Fragment {
  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState ) {

    View v = inflater.inflate( R.layout.list_view, container, false );

    TitlePanelSetup.SetupTitlePanel( v, false, null );
    TitlePanelSetup.SetupFooterPanel( v );

    ListView listView    = (ListView) v.findViewById( R.id.list );
    View     emptyView   = v.findViewById( R.id.empty );
    // The empty view is shown in place of the list while the adapter has no rows.
    listView.setEmptyView( emptyView );

    AppointmentAdapter adapter =
      new AppointmentAdapter( super.getActivity(), super.getFragmentManager() );
    listView.setAdapter( adapter );

    ERanks currentUsersRank =
   DefaultApplication.GetUserSelfManager().getCurrentUser().getRank();
    View addbutton = v.findViewById( R.id.button_add );
    // Only the ADMIN rank gets the button; for every other rank it is GONE and takes no layout
    // space.
    if( currentUsersRank == ERanks.ADMIN )
    {
      addbutton.setVisibility( View.VISIBLE );
      addbutton.setOnClickListener( new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
          // Called with null where an existing appointment would go, as the add action.
          new AppointmentEditDialog( AppointmentFragment.super.getActivity(),
                                    null,
                                    AppointmentFragment.super.getFragmentManager() ).show();
        }
      } );
    } else {
      addbutton.setVisibility( View.GONE );
    }

    // The event carries the current user's rank as its enum name and is sent only when a current
    // user exists.
    if( DefaultApplication.IsAllowStatistics() ) {
      User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
      if( u != null ) {
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put( "userrank", u.getRank().name() );
        FlurryAgent.logEvent( "APPOINTMENTS_DISPLAYED", flurryParams );
      }
    }
    return v;
  }

  @Override
  public void onDestroyView() {
    // The adapter registers itself with the appointment manager; drop it with the view.
    DefaultApplication.GetAppointmentManager().deleteObserver(
        (AppointmentAdapter) ( (ListView) super.getView().findViewById( R.id.list ) ).getAdapter() );
    // Observer removal runs before super.onDestroyView because it reaches the adapter through
    // getView, which must still return this view.
    super.onDestroyView();
  }
}
