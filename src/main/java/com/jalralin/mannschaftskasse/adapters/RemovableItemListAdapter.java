/*
 * Lists users with a remove icon on each row. Tapping the icon calls ArrayAdapter.remove, which
 * takes the user out of the list passed to the constructor and refreshes the list view. Rows
 * alternate their background by position parity, like the app's other list adapters.
 */
package com.jalralin.mannschaftskasse.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.User;

import java.util.List;

/**
 * Adapter for removable items lists
 */
public class RemovableItemListAdapter extends ArrayAdapter<User> {

    public RemovableItemListAdapter(Context _parent, List<User> _users) {
        super(_parent, R.layout.list_item, _users);
    }

    /**
     * Row views are reused through the Holder stored in the tag. The click listener is set again
     * on every bind, so a recycled icon removes the user that row shows now, not the one it
     * captured earlier. The background is reset each time because recycled views keep their old
     * colour.
     */
    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {

        Holder h;
        if (_convertView == null) {
            _convertView = LayoutInflater.from(super.getContext()).inflate(R.layout.list_item, _parent, false);
            h = new Holder(_convertView);
            _convertView.setTag(h);
        } else {
            h = (Holder) _convertView.getTag();
        }

        final User ni = super.getItem(_position);

        if (_position % 2 == 0) {
            _convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            _convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }

        h.name.setText(ni.getName());

        h.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemovableItemListAdapter.super.remove(ni);
            }
        });

        return _convertView;
    }

    /**
     * Caches the name text and the remove icon of one inflated row.
     */
    private class Holder {

        TextView    name;
        View        image;

        public Holder(View _view) {

            name = (TextView) _view.findViewById(R.id.list_item_text);
            image = _view.findViewById(R.id.list_item_image);
        }
    }
}
