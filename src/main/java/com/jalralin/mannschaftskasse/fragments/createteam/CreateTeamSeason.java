/*
 * Second step of team creation: it reads the team name from its arguments, requires a non-blank
 * season and league, and then opens CreateTeamLogo with all three values under the keys that
 * CreateTeamLogo reads.
 */
package com.jalralin.mannschaftskasse.fragments.createteam;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.AMyActivity;

public class CreateTeamSeason extends Fragment {

  private EditText mTeamSeason;
  private EditText mTeamLeague;

  private String       mTeamName;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState ) {

    Bundle args = super.getArguments();
    // The name comes from the bundle CreateTeamName built; this fragment only forwards it.
    mTeamName = args.getString( "teamname" );

    View v = inflater.inflate( R.layout.create_team_season, container, false );

    mTeamSeason = (EditText) v.findViewById( R.id.edit_team_season );
    mTeamLeague = (EditText) v.findViewById( R.id.edit_team_league );

    setupNextListener( v );

    return v;
  }

  private void setupNextListener( View v ) {
    View.OnClickListener cl = new View.OnClickListener() {
      @Override
      public void onClick( View v ) {

        String teamseason = mTeamSeason.getText().toString().trim();
        String teamleague = mTeamLeague.getText().toString().trim();

        // Fields are checked in order, so one click marks at most one field red, and a field
        // marked earlier keeps its red until both are filled and the else branch clears them.
        if( teamseason.isEmpty() ) {
          mTeamSeason.setBackgroundColor( Color.RED );
        } else if( teamleague.isEmpty() ) {
          mTeamLeague.setBackgroundColor( Color.RED );

        } else {
          mTeamSeason.setBackgroundColor( Color.TRANSPARENT );
          mTeamLeague.setBackgroundColor( Color.TRANSPARENT );

          Bundle args = new Bundle();
          // The name is passed on unchanged, together with the trimmed season and league.
          args.putString( "teamname",   mTeamName );
          args.putString( "teamseason", teamseason );
          args.putString( "teamleague", teamleague );

          // If no activity is registered, valid input leaves the user on this step.
          AMyActivity act = DefaultApplication.GetActivity();
          if( act != null ) {
            act.updateContent( R.string.title_create_team, CreateTeamLogo.class.getName(),
                               args, true );
          }
        }
      }
    };
    v.findViewById( R.id.button_ok ).setOnClickListener( cl );
  }
}
