/*
 * Loads all data for the team picked on the selection screen and then opens the main activity. A
 * result fails when it is null, an error is flagged or it holds no users; the fragment then
 * re-enables the team list, steps back to the previous view and shows an error. On success the
 * result is spread across the application's managers (defrayals, news, groups, users, deleted
 * users, team, team defrayals and their sum, defrayal templates), appointments are cleared, an
 * optional analytics event is logged, and the main activity is started.
 */
package com.jalralin.mannschaftskasse.tasks.selectteam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.MainActivity;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.team.AGetCompleteTeamDataTask;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.fragments.selectteam.SelectTeamFragment;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class GetCompleteTeamDataTask extends AGetCompleteTeamDataTask {
    private SelectTeamFragment mParent;

    public GetCompleteTeamDataTask(SelectTeamFragment _parent) {
        mParent = _parent;
    }

    @Override
    protected void handleResult(CompleteTeamData result) {
        // An empty user list is treated as failure, so a team is only entered when it has at least
        // one user.
        if (result == null || super.hasError() || result.users.size() <= 0) {
            mParent.setTeamSelectionListEnabled(true);
            mParent.showPrevious();

            //Something went wrong.
            new AlertDialog.Builder(mParent.getActivity()).setTitle(R.string.error)
                    .setMessage(mParent.getString(R.string.error) + (super.hasError() ? ": " + super.getError() : ""))
                    .setPositiveButton(R.string.ok, null).create().show();
        } else {
            //If we got here, result is okay.

            //Setting lists.
            DefaultApplication.GetDefrayalManager().setDefrayals(result.defrayals);
            DefaultApplication.GetNewsManager().set(result.news);
            DefaultApplication.GetUserGroupsManager().setGroups(result.usersgroups);
            DefaultApplication.GetUsersManager().set(result.users);
            DefaultApplication.GetUsersManager().setDeletedUsers(result.deletedUsers);
            DefaultApplication.GetTeamManager().setTeam(result.team);
            DefaultApplication.GetTeamdefrayalManager().set(result.teamdeffrayals);
            DefaultApplication.GetTeamdefrayalManager().setSum(result.teamdefrayalSum);
            // Appointments are not part of this result, so any left from a previously selected
            // team are cleared.
            DefaultApplication.GetAppointmentManager().clear();
            DefaultApplication.GetDefrayalTemplatesManager().setTeam(result.team.getId());

            //We track event team-loaded.
            if (DefaultApplication.IsAllowStatistics()) {
                User u = DefaultApplication.GetUserSelfManager().getCurrentUser();

                if (u != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userrank", u.getRank().name());

                    FlurryAgent.logEvent("TEAM_LOADED", params);
                }
            }

            Activity a = DefaultApplication.GetActivity();

            if (a == null)
                return;

            //We switch to main activity.
            Intent i = new Intent(mParent.getActivity(), MainActivity.class);
            a.startActivity(i);
        }
    }
}
