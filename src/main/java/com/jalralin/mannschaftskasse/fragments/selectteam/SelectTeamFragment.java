/*
 * Lists the current user's pending invitations and teams in one ListView, each section under its
 * own header, and loads the chosen team. A ViewFlipper switches between the list (child 0) and a
 * team loading screen (child 1). Tapping a team fills the loading screen, flips to it and starts
 * loading the team's full data after a short delay, while tapping an invitation asks whether to
 * accept it. On creation the fragment may load a team on its own, and mStartupLoading keeps
 * onResume from flipping back to the list in that case. The tasks it starts receive this fragment,
 * and its public methods dismiss the progress dialog, refresh or enable the list, and flip back.
 */
package com.jalralin.mannschaftskasse.fragments.selectteam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalralin.mannschaftskasse.CreateTeamActivity;
import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.invitation.AHandleInvitationTask;
import com.jalralin.mannschaftskasse.abstracts.tasks.team.AGetTeamsTask;
import com.jalralin.mannschaftskasse.adapters.AdapterBinder;
import com.jalralin.mannschaftskasse.adapters.TeamSelectionAdapter;
import com.jalralin.mannschaftskasse.data.Team;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.listener.TaskCancelListener;
import com.jalralin.mannschaftskasse.manager.RessourcesManager;
import com.jalralin.mannschaftskasse.tasks.selectteam.GetCompleteTeamDataTask;
import com.jalralin.mannschaftskasse.tasks.selectteam.GetTeamsTask;
import com.jalralin.mannschaftskasse.tasks.selectteam.HandleInvitationTask;

import java.util.List;

public class SelectTeamFragment extends Fragment
{
    private Handler mHandler;
    /**
     * Set when handleAutoLoad starts a load during creation. onResume reads it and then clears it,
     * so the first resume leaves the loading screen visible.
     */
    private boolean mStartupLoading;

    private ImageView mLoadingBackground;
    private ViewFlipper mRootFlipper;
    private ListView mTeamSelectionList;

    private View mLoadTeamRoot;
    private TeamSelectionAdapter mTeamAdapter;
    private TeamSelectionAdapter mInviteAdapter;
    private AdapterBinder mAdapterBinder;

    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _parent, Bundle _savedInstanceState)
    {
        View view = _inflater.inflate(R.layout.team_selection_fragment, _parent, false);
        // Pairs with DefaultApplication.SaveInstanceState in onSaveInstanceState, and runs before
        // the user's teams and invitations are read below.
        DefaultApplication.RestoreSavedInstanceState(_savedInstanceState);

        mLoadingBackground = (ImageView)view.findViewById(R.id.image_background);
        mLoadTeamRoot = view.findViewById(R.id.selectedTeam);
        mHandler = new Handler();
        mRootFlipper = (ViewFlipper)view.findViewById(R.id.root);
        mTeamSelectionList = (ListView)view.findViewById(R.id.list);
        mTeamSelectionList.setEmptyView(view.findViewById(R.id.empty));

        List<TeamSelectionItem> teams = DefaultApplication.GetUserSelfManager().getCurrentUsersTeams();
        List<TeamSelectionItem> invites = DefaultApplication.GetUserSelfManager().getCurrentUsersInvitations();

        mTeamAdapter = new TeamSelectionAdapter(teams, super.getActivity());
        mInviteAdapter = new TeamSelectionAdapter(invites, super.getActivity());

        View teamsHeader = _inflater.inflate(R.layout.list_header, null);
        TextView teamsHeaderText = (TextView)teamsHeader.findViewById(R.id.list_header_text);
        teamsHeaderText.setText(R.string.teams);

        View inviteHeader = _inflater.inflate(R.layout.list_header, null);
        TextView inviteHeaderText = (TextView)inviteHeader.findViewById(R.id.list_header_text);
        inviteHeaderText.setText(R.string.invites);

        // The three arrays are matched by index. Invitations come first with their header and
        // InviteSelectionListener, and teams come second with TeamSelectionListener; the binder
        // then serves as both the adapter and the item click listener of the list.
        mAdapterBinder = new AdapterBinder(new BaseAdapter[]{ mInviteAdapter, mTeamAdapter },
                                           new View[]{ inviteHeader, teamsHeader },
                                           new AdapterView.OnItemClickListener[]{ new InviteSelectionListener(), new TeamSelectionListener() });

        mTeamSelectionList.setAdapter(mAdapterBinder);
        mTeamSelectionList.setOnItemClickListener(mAdapterBinder);

        view.findViewById(R.id.button_create_team).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View _v)
            {
                // Nothing starts when the application has no current activity. The intent is built
                // from this fragment's activity but started from the application's activity.
                Activity a = DefaultApplication.GetActivity();
                if(a == null)
                {
                    return;
                }

                Intent i = new Intent(SelectTeamFragment.super.getActivity(), CreateTeamActivity.class);
                a.startActivity(i);
            }
        });

        view.findViewById(R.id.image_update).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View _v)
            {
                onlineUpdateTeamList();
            }
        });

        // Only the invitation count is passed, because auto-loading is skipped whenever any
        // invitation is pending.
        handleAutoLoad(invites.size(), teams);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle _outState)
    {
        super.onSaveInstanceState(_outState);
        DefaultApplication.SaveInstanceState(_outState);
    }

    private void handleAutoLoad(int _invitesCount, List<TeamSelectionItem> _availableTeams)
    {
        int currentUserId = DefaultApplication.GetUserSelfManager().getCurrentUser().getId();
        int autoloadTeam = -1;
        // The preference keys are per user: for user id 7, the switch is read from
        // enable_load_team_7 and the team id from auto_load_team_7. When the switch is off,
        // autoloadTeam stays -1.
        if(DefaultApplication.GetPreferences().getBoolean("enable_load_team_" + currentUserId, false))
        {
            autoloadTeam = DefaultApplication.GetPreferences().getInt("auto_load_team_" + currentUserId, autoloadTeam);
        }

        mStartupLoading = false;
        // Auto-loading happens only when no team is loaded yet and no invitations are waiting. A
        // stored id above zero takes precedence: if it matches none of the user's teams, nothing
        // loads, with no fallback to a single team. A user's only team is auto-loaded only when no
        // positive id is stored.
        if(DefaultApplication.GetTeamManager().getTeam() == null && _invitesCount == 0)
        {
            if(autoloadTeam > 0)
            {
                for(TeamSelectionItem item : _availableTeams)
                {
                    if(item.mTeam.getId() == autoloadTeam)
                    {
                        // The loading screen is shown directly here, and loading starts at once,
                        // without the delay used for manual selection.
                        mRootFlipper.setDisplayedChild(1);
                        mStartupLoading = true;
                        setupLoadScreen(item);
                        loadTeam(item.mTeam);
                        break;
                    }
                }
            }
            else if(_availableTeams.size() == 1)
            {
                mRootFlipper.setDisplayedChild(1);
                mStartupLoading = true;
                setupLoadScreen(_availableTeams.get(0));
                loadTeam(_availableTeams.get(0).mTeam);
            }
        }
    }

    private void onlineUpdateTeamList()
    {
        AGetTeamsTask task = new GetTeamsTask(this);
        // Shows an indeterminate, cancelable dialog whose cancel listener is given the task. The
        // field keeps the dialog so dismissProgress can close it later.
        mProgressDialog = ProgressDialog.show(super.getActivity(), super.getString(R.string.please_wait), super.getString(R.string.please_wait), true, true, new TaskCancelListener(task));
        task.execute();
    }

    @Override
    public void onResume()
    {
        // Returning to the fragment normally resets the view to the list and re-enables it. The
        // exception is the resume right after an auto-load started in onCreateView. The flag is
        // cleared either way, so later resumes show the list again, and the null check covers a
        // resume before any view exists.
        if(mRootFlipper != null && !mStartupLoading)
        {
            mRootFlipper.setDisplayedChild(0);
            mTeamSelectionList.setEnabled(true);
        }
        mStartupLoading = false;
        super.onResume();
    }

    private void handleInvitation(TeamSelectionItem _team, boolean _accept)
    {
        AHandleInvitationTask task = new HandleInvitationTask(this, _team, _accept);
        mProgressDialog = ProgressDialog.show(super.getActivity(), super.getString(R.string.please_wait), super.getString(R.string.please_wait), true, true, new TaskCancelListener(task));
        // The item and the accept flag go to the constructor, and the team id and the flag go to
        // execute.
        task.execute(_team.mTeam.getId(), _accept);
    }

    @SuppressLint("NewApi")
    private void setupLoadScreen(TeamSelectionItem _item)
    {
        TextView txtName = (TextView) mLoadTeamRoot.findViewById(R.id.text_teamname);
        ImageView imgBackground = (ImageView) mLoadTeamRoot.findViewById(R.id.image_teamlogo_background);
        View viewBackground = mLoadTeamRoot.findViewById(R.id.background_gradient);
        ImageView imgRankMarker = (ImageView) mLoadTeamRoot.findViewById(R.id.image_marker_rank);
        View viewBackgroundBottom = mLoadTeamRoot.findViewById(R.id.background_teamcolor);
        TextView txtLeagueSeason = (TextView) mLoadTeamRoot.findViewById(R.id.text_league_season);

        // The same logo background resource fills both the full-screen loading image and the team
        // logo background on the loading card.
        mLoadingBackground.setImageResource(RessourcesManager.getBackgroundRessourceId(_item.mTeam.getLogoBackground()));
        viewBackgroundBottom.setBackgroundColor(_item.mTeam.getColor(0));
        txtLeagueSeason.setText(_item.mTeam.getLeague() + ", " + _item.mTeam.getSeason());
        txtName.setText(_item.mTeam.getName());
        imgBackground.setImageResource(RessourcesManager.getBackgroundRessourceId(_item.mTeam.getLogoBackground()));

        // Any rank other than ADMIN or TREASURER falls through to the player marker.
        switch (_item.mUserRank)
        {
            case ADMIN:
                imgRankMarker.setImageResource(R.drawable.marker_admin);
                break;
            case TREASURER:
                imgRankMarker.setImageResource(R.drawable.marker_treasurer);
                break;
            case MEMBER:
            default:
                imgRankMarker.setImageResource(R.drawable.marker_player);
                break;
        }

        // The gradient runs left to right from the team's first colour to the same RGB with alpha
        // cleared, so it fades to transparent. For example, 0xFF3366CC ends at 0x003366CC.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{_item.mTeam.getColor(0), _item.mTeam.getColor(0) & 0x00FFFFFF });
        gd.setCornerRadius(0f);

        // setBackground exists only from API 16 (Jelly Bean), so older versions use
        // setBackgroundDrawable. That branch is why the NewApi lint check is suppressed on this
        // method.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            viewBackground.setBackgroundDrawable(gd);
        }
        else
        {
            viewBackground.setBackground(gd);
        }
    }

    private void loadTeam(Team _team)
    {
        // Each call creates and executes a new task for the given team.
        new GetCompleteTeamDataTask(this).execute(_team);
    }

    public void setTeamSelectionListEnabled(boolean _enabled)
    {
        if(mTeamSelectionList != null)
        {
            mTeamSelectionList.setEnabled(_enabled);
        }
    }

    public void showPrevious()
    {
        // Steps the flipper back one child, from the loading screen to the list.
        mRootFlipper.showPrevious();
    }

    public void dismissProgress()
    {
        // The field is null until the first refresh or invitation dialog is shown. Each show
        // replaces the field, so only the most recent dialog is dismissed.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    public void setAdapterChanged()
    {
        if(mAdapterBinder != null)
        {
            mAdapterBinder.notifyDataSetChanged();
        }
    }


    //Listener
    //-----------------------
    private class InviteSelectionListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> _a, View _v, int _pos, long _id)
        {
            // The position is looked up in mInviteAdapter itself, not in the combined binder.
            final TeamSelectionItem t = (TeamSelectionItem) mInviteAdapter.getItem(_pos);
            new AlertDialog.Builder(SelectTeamFragment.super.getActivity()).setTitle(R.string.invitation).setMessage(R.string.invited_to_join_team).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface _i, int _which)
                {
                    // Yes accepts and No declines, and both go through handleInvitation with the
                    // same item.
                    handleInvitation(t, true);
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface _i, int _which)
                {
                    handleInvitation(t, false);
                }
            }).create().show();
        }
    }

    private class TeamSelectionListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> _a, View _v, int _pos, long _id)
        {
            // Disabling the list first stops further taps from starting a second load while the
            // loading screen is shown. onResume or setTeamSelectionListEnabled enable it again.
            mTeamSelectionList.setEnabled(false);
            final TeamSelectionItem t = (TeamSelectionItem) mTeamAdapter.getItem(_pos);
            Runnable loadTeam = new Runnable()
            {
                @Override
                public void run()
                {
                    loadTeam(t.mTeam);
                }
            };

            setupLoadScreen(t);
            mRootFlipper.showNext();
            // The team data load starts 500 ms after the flip to the loading screen, unlike
            // auto-load, which starts immediately.
            mHandler.postDelayed(loadTeam, 500);

        }
    }
}
