/*
 * Applies the answer to accepting or declining a team invitation. Only when the server confirms
 * with true is the team item removed from the current user's invitations; if it was accepted, the
 * item is marked as a member and added to the user's teams, and in both cases the selection list
 * is refreshed.
 */
package com.jalralin.mannschaftskasse.tasks.selectteam;

import android.app.AlertDialog;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.invitation.AHandleInvitationTask;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.enums.EMembershipState;
import com.jalralin.mannschaftskasse.fragments.selectteam.SelectTeamFragment;

public class HandleInvitationTask extends AHandleInvitationTask {
    private SelectTeamFragment mParent;
    private TeamSelectionItem mTeam;
    private boolean mAccept;

    public HandleInvitationTask(SelectTeamFragment _parent, TeamSelectionItem _team, boolean _accept) {
        mParent = _parent;
        mTeam = _team;
        mAccept = _accept;
    }

    @Override
    protected void handleResult(Boolean result) {
        mParent.dismissProgress();

        if (result == null || super.hasError() || !result) {
            //Something went wrong.
            new AlertDialog.Builder(mParent.getActivity()).setTitle(R.string.error)
                    .setMessage(mParent.getString(R.string.error) + (super.hasError() ? ": " + super.getError() : ""))
                    .setPositiveButton(R.string.ok, null).create().show();
        } else {
            // The same item object moves from the invitation list to the team list, so removal
            // depends on it being equal to an entry of the invitation list.
            DefaultApplication.GetUserSelfManager().getCurrentUsersInvitations().remove(mTeam);

            if (mAccept) {
                mTeam.mMembershipState = EMembershipState.MEMBER;
                DefaultApplication.GetUserSelfManager().getCurrentUsersTeams().add(mTeam);
            }

            mParent.setAdapterChanged();
        }
    }
}
