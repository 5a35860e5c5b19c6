/*
 * Implements SpinnerAdapter directly over ERanks.values(). Position i is the i-th constant in
 * declaration order, the count is the number of constants, and the item id is the position.
 * Because the set of ranks cannot change at runtime, observer registration does nothing.
 */
package com.jalralin.mannschaftskasse.adapters.spinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.enums.ERanks;

public class RankAdapter implements SpinnerAdapter {

    /**
     * Used both to create row views and to resolve the rank label strings.
     */
    private Context mContext;

    public RankAdapter(Context _context) {
        mContext = _context;
    }

    @Override
    public View getDropDownView(int _position, View _convertView, ViewGroup _parent) {
        View view = _convertView;
        if (view == null) {
            // Rows are plain TextViews built in code. Recycled views are reused as they are.
            view = new TextView(mContext);
        }
        // Declaration order of ERanks defines the spinner order, so reordering the enum changes
        // which rank each position selects.
        ERanks item = ERanks.values()[_position];
        if (_position % 2 == 0) {
            view.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            view.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        ((TextView) view).setText(getName(item));
        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Padding is in pixels, while the text size above is in sp.
        view.setPadding(4, 4, 4, 4);
        return view;
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        View view = _convertView;
        if (view == null) {
            view = new TextView(mContext);
        }
        ERanks item = ERanks.values()[_position];
        // The closed spinner shows the name on a transparent background with the default text
        // size.
        view.setBackgroundColor(Color.TRANSPARENT);
        ((TextView) view).setText(getName(item));
        return view;
    }

    private String getName(ERanks _rank) {
        // UNRANKED shows a dash, ADMIN and TREASURER use their own strings, and every other
        // constant falls through to the player label.
        switch (_rank) {
        case UNRANKED:
            return "-";
        case ADMIN:
            return mContext.getString(R.string.rank_admin);
        case TREASURER:
            return mContext.getString(R.string.rank_treasurer);
        default:
            return mContext.getString(R.string.rank_player);
        }
    }

    @Override
    public int getCount() {
        return ERanks.values().length;
    }

    @Override
    public Object getItem(int _i) {
        return ERanks.values()[_i];
    }

    @Override
    public long getItemId(int _i) {
        // Ids equal positions, so they stay stable only as long as the enum order does.
        return _i;
    }

    @Override
    public int getItemViewType(int _position) {
        // All rows are TextViews, so a single view type lets any recycled view serve any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // ERanks declares constants, so the list is never empty.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver _observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver _observer) {
    }

}
