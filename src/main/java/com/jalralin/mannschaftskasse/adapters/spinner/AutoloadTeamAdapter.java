/*
 * Feeds a spinner with team entries, each drawn as a plain TextView with the team's name.
 * Drop-down rows are additionally tinted with the team's first colour at reduced opacity, and item
 * ids are team ids, so a selection maps directly to a team.
 */
package com.jalralin.mannschaftskasse.adapters.spinner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.data.TeamSelectionItem;

import java.util.List;

public class AutoloadTeamAdapter extends ArrayAdapter<TeamSelectionItem> implements SpinnerAdapter {

    public AutoloadTeamAdapter(Context _context, List<TeamSelectionItem> _teams) {
        super(_context, android.R.layout.simple_list_item_1, _teams);
    }

    @Override
    public View getView(int _pos, View _view, ViewGroup _group) {
        TeamSelectionItem item = super.getItem(_pos);
        return getBasicView(item, _view);
    }

    @Override
    public View getDropDownView(int _pos, View _view, ViewGroup _parent) {
        TeamSelectionItem item = super.getItem(_pos);
        View basicView = getBasicView(item, _view);
        // ANDing with 0x66ffffff keeps the RGB part and caps the alpha. An opaque 0xFFFF0000
        // becomes 0x66FF0000, about 40% opacity.
        basicView.setBackgroundColor(item.mTeam.getColor(0) & 0x66ffffff);
        return basicView;
    }

    private View getBasicView(TeamSelectionItem _t, View _view) {
        View view = _view;
        if (view == null) {
            // A view is created in code only when none is recycled. Padding is in pixels, text
            // size 16 is in sp, and a 1-pixel white shadow is drawn behind the black text.
            TextView text = new TextView(super.getContext());
            text.setPadding(20, 20, 20, 20);
            text.setTextSize(16);
            text.setTextColor(Color.BLACK);
            text.setShadowLayer(1, 1, 1, Color.WHITE);
            view = text;
        }
        // Any recycled view is expected to be a TextView created by this method.
        TextView text = (TextView) view;
        text.setText(_t.mTeam.getName());
        return view;
    }

    @Override
    public long getItemId(int _pos) {
        // Returns the team's own id instead of the list position.
        return super.getItem(_pos).mTeam.getId();
    }
}
