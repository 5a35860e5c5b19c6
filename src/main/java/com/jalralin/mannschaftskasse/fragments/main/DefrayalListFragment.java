/*
 * Shows defrayals in a ViewPager under a title strip tinted in the team's first colour, with a
 * refresh action in the title panel. Refreshing runs an AGetDefrayalTask behind a cancelable
 * progress dialog, replaces the defrayal manager's contents on success and shows an error dialog
 * otherwise. It matches CurrentUserDefrayalListFragment except that the pager adapter gets no user
 * id and a different analytics event is logged.
 */
package com.jalralin.mannschaftskasse.fragments.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AGetDefrayalTask;
import com.jalralin.mannschaftskasse.adapters.defrayal.DefrayalPagerAdapter;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefrayalListFragment extends Fragment {
  /**
   * Shared between the refresh click, which opens the dialog, and the task callback, which
   * dismisses it.
   */
  private ProgressDialog mProgressDialog;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState ) {
    View v = inflater.inflate( R.layout.defrayal_list, container, false );

    TitlePanelSetup.SetupTitlePanel( v, false, new UpdateListener() );
    TitlePanelSetup.SetupFooterPanel( v );

    View indi = v.findViewById( R.id.pager_title_strip );
    indi.setBackgroundColor( DefaultApplication.GetTeamManager().getTeam().getColor( 0 ) );

    ViewPager pager = (ViewPager) v.findViewById( R.id.pager );
    // The adapter is built without a user id, unlike the per-user screen.
    DefrayalPagerAdapter adapter = new DefrayalPagerAdapter( super.getChildFragmentManager() );
    pager.setAdapter( adapter );

    // The display event is logged only when statistics are allowed and a current user exists.
    if( DefaultApplication.IsAllowStatistics() ) {
      User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
      if( u != null ) {
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put( "userrank", u.getRank().name() );
        FlurryAgent.logEvent( "DEFRAYALS_DISPLAYED", flurryParams );
      }
    }
    return v;
  }

  private class UpdateListener implements View.OnClickListener {

    @Override
    public void onClick( View arg0 ) {
      // Final so the cancel listener below can call cancel on this same task.
      final AGetDefrayalTask task = new AGetDefrayalTask() {

        @Override
        protected void handleResult( List<Defrayal> results ) {

          DefrayalListFragment.this.mProgressDialog.dismiss();
          // Success needs a non-null list and no task error; an empty list still clears the
          // manager.
          if( results != null && !this.hasError() ) {
            // Overwrite current payments

            DefaultApplication.GetDefrayalManager().clear();
            DefaultApplication.GetDefrayalManager().addDefrayals( results );

          } else {
            // The task's error text is shown if present, otherwise the generic error string.
            new AlertDialog.Builder( DefrayalListFragment.this.getActivity() )
                         .setTitle( R.string.error )
                         .setMessage( this.hasError() ? this.getError() : DefrayalListFragment.this.getString( R.string.error) )
                         .setPositiveButton( R.string.ok, null ).create().show();
          }
        }

      };

      // The dialog uses please_wait as both title and message, and is indeterminate and
      // cancelable.
      DefrayalListFragment.this.mProgressDialog =
              ProgressDialog.show( DefrayalListFragment.this.getActivity(),
				  DefrayalListFragment.this.getString( R.string.please_wait ),
				  DefrayalListFragment.this.getString( R.string.please_wait ),
			      true, true, new DialogInterface.OnCancelListener() {

				                  @Override
                 				  public void onCancel( DialogInterface arg0 ) {
				                    // Cancelling the dialog also cancels the task, with
				                    // interruption allowed.
				                    task.cancel( true );
				                  }
                              } );
      // The task starts only after the dialog field is set, which handleResult relies on.
      task.execute();

    }

  }
}
