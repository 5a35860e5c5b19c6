/*
 * Builds the team selection tiles. Each TeamSelectionItem supplies a team, the user's rank in that
 * team and a membership state. A tile shows the team name, a logo background whose resource
 * RessourcesManager picks, a rank marker, a league/season line, a strip in the team colour and a
 * left-to-right fade from that colour. An invite marker appears only for invitations.
 */
package com.jalralin.mannschaftskasse.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.enums.EMembershipState;
import com.jalralin.mannschaftskasse.manager.RessourcesManager;

import java.util.List;

public class TeamSelectionAdapter extends ArrayAdapter<TeamSelectionItem> {

    /**
     * Created once from the activity and reused to inflate every tile.
     */
    private LayoutInflater mInflater;

    public TeamSelectionAdapter(List<TeamSelectionItem> _teams, Activity _parent) {
        super(_parent, R.layout.team_item, _teams);

        mInflater = LayoutInflater.from(_parent);
    }

    /**
     * TargetApi silences lint about setBackground. The SDK check below only calls that method on
     * Jelly Bean or later.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {

        Holder h;
        if (_convertView == null) {
            _convertView = mInflater.inflate(R.layout.team_item, _parent, false);
            h = new Holder(_convertView);
            _convertView.setTag(h);
        } else {
            h = (Holder) _convertView.getTag();
        }

        final TeamSelectionItem ni = super.getItem(_position);

        h.txtName.setText(ni.mTeam.getName());

        h.imgBackground.setImageResource(RessourcesManager.getBackgroundRessourceId(ni.mTeam.getLogoBackground()));

        // ADMIN and TREASURER get their own markers. Every other rank, including any added to
        // ERanks later, falls through to the player marker.
        switch (ni.mUserRank) {
            case ADMIN:
                h.imgRankMarker.setImageResource(R.drawable.marker_admin);
                break;
            case TREASURER:
                h.imgRankMarker.setImageResource(R.drawable.marker_treasurer);
                break;
            default:
                h.imgRankMarker.setImageResource(R.drawable.marker_player);
                break;
        }

        // The colour at index 0 is used for both the bottom strip and the gradient.
        h.viewBackgroundBottom.setBackgroundColor(ni.mTeam.getColor(0));

        h.txtLeagueSeason.setText(ni.mTeam.getLeague() + ", " + ni.mTeam.getSeason());

        // Gradient from the team color to its fully transparent variant
        final GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {ni.mTeam.getColor(0), ni.mTeam.getColor(0) & 0x00FFFFFF });
        // The mask keeps the RGB bits and zeroes the alpha byte. For example, 0xFF3366CC becomes
        // 0x003366CC, so the tile fades out toward the right without a colour shift. A radius of 0
        // keeps the corners square.
        gd.setCornerRadius(0f);
        // setBackground only exists from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            h.viewBackground.setBackgroundDrawable(gd);
        } else {
            h.viewBackground.setBackground(gd);
        }

        // Only the INVITED state shows the marker. Setting GONE in the other cases also clears a
        // marker left on a recycled tile.
        h.imgInviteMarker.setVisibility(ni.mMembershipState == EMembershipState.INVITED ? View.VISIBLE : View.GONE);

        return _convertView;
    }

    /**
     * Caches all seven child views of a tile. It is built once per inflated view and kept in the
     * tag.
     */
    private class Holder {

        public TextView     txtName;
        public ImageView    imgBackground;
        public View         viewBackground;
        public ImageView    imgRankMarker;
        public View         viewBackgroundBottom;
        public TextView     txtLeagueSeason;
        public ImageView    imgInviteMarker;

        public Holder(View _view) {

            txtName = (TextView) _view.findViewById(R.id.text_teamname);
            imgBackground = (ImageView) _view.findViewById(R.id.image_teamlogo_background);
            viewBackground = _view.findViewById(R.id.background_gradient);
            imgRankMarker = (ImageView) _view.findViewById(R.id.image_marker_rank);
            viewBackgroundBottom = _view.findViewById(R.id.background_teamcolor);
            txtLeagueSeason = (TextView) _view.findViewById(R.id.text_league_season);
            imgInviteMarker = (ImageView) _view.findViewById(R.id.image_marker_invite);
        }
    }
}
