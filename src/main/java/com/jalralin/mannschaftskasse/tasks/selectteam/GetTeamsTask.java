/*
 * Refreshes the teams and pending team invitations for the team selection screen, storing both in
 * the user-self manager and telling the fragment that its adapter data changed; on failure it
 * shows an error dialog.
 */
package com.jalralin.mannschaftskasse.tasks.selectteam;

import android.app.AlertDialog;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.team.AGetTeamsTask;
import com.jalralin.mannschaftskasse.fragments.selectteam.SelectTeamFragment;

public class GetTeamsTask extends AGetTeamsTask {
    private SelectTeamFragment mParent;

    public GetTeamsTask(SelectTeamFragment _parent) {
        mParent = _parent;
    }

    @Override
    protected void handleResult(GetTeamsResult result) {
        mParent.dismissProgress();

        if (result == null || super.hasError()) {
            //Something went wrong.
            new AlertDialog.Builder(mParent.getActivity()).setTitle(R.string.error)
                    .setMessage(super.hasError() ? super.getError() : mParent.getString(R.string.error))
                    .setPositiveButton(R.string.ok, null).create().show();
        } else {
            //If we got here, result is okay.

            //Saving team and team invitation lists.
            DefaultApplication.GetUserSelfManager().setInvitations(result.teamInvites);
            DefaultApplication.GetUserSelfManager().setTeams(result.teams);

            mParent.setAdapterChanged();
        }
    }
}
