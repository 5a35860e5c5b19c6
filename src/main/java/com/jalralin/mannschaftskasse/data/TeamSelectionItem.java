/*
 * Wraps a team with its member count, the current user's rank and the membership state for a
 * selection list. Items sort by the team's name order.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.enums.EMembershipState;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.io.Serializable;

public class TeamSelectionItem implements Serializable, Comparable<TeamSelectionItem> {
    private static final long serialVersionUID = 1651803236084893278L;

    public Team mTeam;
    public int mMemberCount;
    public ERanks mUserRank;
    public EMembershipState mMembershipState;

    /**
     * Starts with one member and the admin rank. The membership state stays null until something
     * sets it.
     */
    public TeamSelectionItem(Team _team) {
        mTeam = _team;
        mMemberCount = 1;
        mUserRank = ERanks.ADMIN;
    }

    @Override
    public int compareTo(TeamSelectionItem _another) {
        return mTeam.compareTo(_another.mTeam);
    }
}
