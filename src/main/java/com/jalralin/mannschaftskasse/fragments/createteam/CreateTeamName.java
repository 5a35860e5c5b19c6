/*
 * First step of team creation: it checks that the entered team name is not blank and then opens
 * CreateTeamSeason with that name under the key "teamname".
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

public class CreateTeamName extends Fragment {

  private EditText mTeamName;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState ) {

    View v = inflater.inflate( R.layout.create_team_name, container, false );

    mTeamName = (EditText) v.findViewById( R.id.edit_team_name );
    setupNextListener( v );

    return v;
  }

  private void setupNextListener( View v ) {
    View.OnClickListener cl = new View.OnClickListener() {
      @Override
      public void onClick( View v ) {

        // Trimming makes a name made only of spaces count as empty; such input only marks the
        // field red and does not move on.
        String teamname = mTeamName.getText().toString().trim();
        if( teamname.isEmpty() ) {
          mTeamName.setBackgroundColor( Color.RED );
        } else {
          // A transparent background removes an earlier red mark.
          mTeamName.setBackgroundColor( Color.TRANSPARENT );

          Bundle args = new Bundle();
          // Only the trimmed name is passed on; the next steps read it back under this key.
          args.putString( "teamname", teamname );

          // With no activity registered in DefaultApplication, a valid name leads nowhere and the
          // click has no effect.
          AMyActivity act = DefaultApplication.GetActivity();
          if( act != null ) {
            act.updateContent( R.string.title_create_team, CreateTeamSeason.class.getName(),
                               args, true );
          }
        }
      }
    };
    v.findViewById( R.id.button_ok ).setOnClickListener( cl );
  }
}
