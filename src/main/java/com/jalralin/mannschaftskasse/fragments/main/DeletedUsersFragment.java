/*
 * Lists deleted users with a placeholder for an empty list, and refreshes groups and users from a
 * background task started from the title panel. The list adapter is removed from the users
 * manager's observers in onDestroyView, pairing it with the view's lifetime. Refreshing shows a
 * cancelable progress dialog that the task's callback dismisses; on success it sets the user
 * groups and passes both active and deleted users to the users manager, otherwise it shows an
 * error dialog.
 */
package com.jalralin.mannschaftskasse.fragments.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AGetUsersTask;
import com.jalralin.mannschaftskasse.adapters.users.DeletedUsersListAdapter;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class DeletedUsersFragment extends Fragment {
  /**
   * Set when a refresh starts and dismissed in the task callback; a refresh must set it before the
   * task runs.
   */
  private ProgressDialog mProgressDialog;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState ) {
    View v = inflater.inflate( R.layout.deleted_users, container, false );

    TitlePanelSetup.SetupTitlePanel( v, false, new UpdateListener() );
    TitlePanelSetup.SetupFooterPanel( v );

    ListView lv = (ListView) v.findViewById( R.id.list );
    // The empty view stands in for the list while the adapter has no rows.
    lv.setEmptyView( v.findViewById( R.id.empty ) );

    DeletedUsersListAdapter adapter = new DeletedUsersListAdapter( super.getActivity() );
    lv.setAdapter( adapter );

    // The event goes out only with statistics allowed and a current user present, and carries that
    // user's rank name.
    if( DefaultApplication.IsAllowStatistics() ) {
      User u = DefaultApplication.GetUserSelfManager().getCurrentUser();
      if( u != null ) {
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put( "userrank", u.getRank().name() );
        FlurryAgent.logEvent( "DELETED_USERS_DISPLAYED", flurryParams );
      }
    }

    return v;
  }

  @Override
  public void onDestroyView() {
    // The adapter registers itself with the users manager; drop it with the view.
    DefaultApplication.GetUsersManager().deleteObserver(
        (DeletedUsersListAdapter) ( (ListView) super.getView().findViewById( R.id.list ) ).getAdapter() );
    // The adapter is read through getView, so it is removed from the observers before
    // super.onDestroyView.
    super.onDestroyView();
  }

  private class UpdateListener implements View.OnClickListener {

    @Override
    public void onClick( View v ) {

      // Final so the progress dialog's cancel listener can cancel this task.
      final AGetUsersTask task =
          new AGetUsersTask() {
            @Override
            protected void handleResult( GetUsersResult result ) {

              DeletedUsersFragment.this.mProgressDialog.dismiss();
              // A null result or a task error shows the error dialog instead of changing any
              // manager.
              if( result != null && !this.hasError() ) {
                // Overwrite current users
                DefaultApplication.GetUserGroupsManager().setGroups( result.groups );
                // Groups are set before users, and update gets the active and the deleted lists
                // together.
                DefaultApplication.GetUsersManager().update( result.users, result.deletedUsers );
              } else {
                // The message is the task's error text when one exists, otherwise the generic
                // error string.
                new AlertDialog.Builder( DeletedUsersFragment.this.getActivity() )
                             .setTitle( R.string.error )
                             .setMessage( this.hasError() ? this.getError() :
                                 DeletedUsersFragment.this.getString( R.string.error ) )
                             .setPositiveButton( R.string.ok, null )
                             .create().show();
              }
            }
        };

        // Unlike the defrayal screens, the title is the refreshing string; the dialog is
        // indeterminate and cancelable.
        DeletedUsersFragment.this.mProgressDialog =
            ProgressDialog.show( DeletedUsersFragment.this.getActivity(),
                DeletedUsersFragment.this.getString( R.string.refreshing ),
                DeletedUsersFragment.this.getString( R.string.please_wait ), true, true,
                new DialogInterface.OnCancelListener() {

                  @Override
                  public void onCancel( DialogInterface arg0 ) {
                    // Cancelling the dialog cancels the task, with interruption allowed.
                    task.cancel( true );
                  }
                } );
        // The task starts only after mProgressDialog is assigned, so handleResult can dismiss it.
        task.execute();
    }
  }
}
