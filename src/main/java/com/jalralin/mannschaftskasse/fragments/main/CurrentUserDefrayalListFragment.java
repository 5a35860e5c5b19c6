/*
 * Shows the current user's defrayals in a ViewPager whose adapter receives that user's id, with
 * the title strip tinted in the team's first colour. The title panel's refresh action runs an
 * AGetDefrayalTask behind a cancelable progress dialog; on success the defrayal manager's contents
 * are replaced by the results, and otherwise an error dialog is shown. The click that opens the
 * dialog and the task callback that closes it share mProgressDialog.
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

public class CurrentUserDefrayalListFragment extends Fragment {
  /**
   * Set just before the task starts and dismissed in handleResult, so it must be assigned before
   * execute runs.
   */
  private ProgressDialog mProgressDialog;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState ) {
    View v = inflater.inflate( R.layout.defrayal_list, container, false );

    TitlePanelSetup.SetupTitlePanel( v, false, new UpdateListener() );
    TitlePanelSetup.SetupFooterPanel( v );

    View indi = v.findViewById( R.id.pager_title_strip );
    // Colour index 0 of the team is used for the strip behind the page titles.
    indi.setBackgroundColor( DefaultApplication.GetTeamManager().getTeam().getColor( 0 ) );

    ViewPager pager = (ViewPager) v.findViewById( R.id.pager );
    DefrayalPagerAdapter adapter = new DefrayalPagerAdapter( super.getChildFragmentManager(),
                    DefaultApplication.GetUserSelfManager().getCurrentUser().getId() );
    pager.setAdapter( adapter );

    if( DefaultApplication.IsAllowStatistics() ) {
      User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
      if( u != null ) {
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put( "userrank", u.getRank().name() );
        FlurryAgent.logEvent( "USERS_DEFRAYALS_DISPLAYED", flurryParams );
      }
    }
    return v;
  }

  private class UpdateListener implements View.OnClickListener {

    @Override
    public void onClick( View arg0 ) {
      // Declared final so the progress dialog's cancel listener can reach and cancel it.
      final AGetDefrayalTask task = new AGetDefrayalTask() {

        @Override
        protected void handleResult( List<Defrayal> results ) {

          CurrentUserDefrayalListFragment.this.mProgressDialog.dismiss();
          // A null result or a task error takes the error branch; an empty list counts as success
          // and leaves the manager empty after the clear.
          if( results != null && !this.hasError() ) {
            // Overwrite current payments

            DefaultApplication.GetDefrayalManager().clear();
            DefaultApplication.GetDefrayalManager().addDefrayals( results );

          } else {
            // The message prefers the task's own error text and falls back to the generic error
            // string when the result is only null.
            new AlertDialog.Builder( CurrentUserDefrayalListFragment.this
                                                                    .getActivity() )
                         .setTitle( R.string.error )
                         .setMessage( this.hasError() ?
                                      this.getError() :
                                      CurrentUserDefrayalListFragment.this.
                                        getString( R.string.error) )
                         .setPositiveButton( R.string.ok, null ).create().show();
          }
        }

      };

      // The dialog is indeterminate and cancelable; cancelling it calls cancel(true) on the task.
      CurrentUserDefrayalListFragment.this.mProgressDialog =
              ProgressDialog.show( CurrentUserDefrayalListFragment.this.getActivity(),
                  CurrentUserDefrayalListFragment.this.getString( R.string.please_wait ),
                  CurrentUserDefrayalListFragment.this.getString( R.string.please_wait ),
                  true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel( DialogInterface arg0 ) {
                      task.cancel( true );
                    }
                  } );
      // execute comes after the dialog is assigned, so handleResult always finds mProgressDialog
      // set.
      task.execute();

    }

  }
}
