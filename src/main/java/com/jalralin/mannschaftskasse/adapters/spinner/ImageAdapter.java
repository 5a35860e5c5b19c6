/*
 * Feeds a spinner for choosing a background image. The closed spinner always shows a fixed "change
 * background" label whatever is selected, while each drop-down row shows one image's thumbnail on
 * alternating grey backgrounds.
 */
package com.jalralin.mannschaftskasse.adapters.spinner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.NamedImage;

import java.util.List;

public class ImageAdapter extends ArrayAdapter<NamedImage> implements SpinnerAdapter {

    /**
     * The inflater is taken once from the constructor's context and reused for every drop-down
     * row.
     */
    private LayoutInflater mInflater;

    public ImageAdapter(Context _context, List<NamedImage> _objects) {
        super(_context, R.layout.imagespinner_item, _objects);
        mInflater = LayoutInflater.from(_context);
    }

    @Override
    public View getDropDownView(int _position, View _convertView, ViewGroup _parent) {
        View view = _convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.imagespinner_item, _parent, false);
        }
        NamedImage item = super.getItem(_position);
        if (_position % 2 == 0) {
            view.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            view.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        ImageView image = (ImageView) view.findViewById(R.id.image_icon);
        // getRessourceThumb supplies a drawable resource id, which is resolved through the adapter
        // context's resources on each bind.
        image.setImageDrawable(super.getContext().getResources().getDrawable(item.getRessourceThumb()));
        return view;
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        View view = _convertView;
        if (view == null) {
            // The label is only set when the view is created; a recycled view keeps its existing
            // text.
            TextView viewNew = new TextView(super.getContext());
            viewNew.setText(R.string.change_background);
            viewNew.setGravity(Gravity.CENTER);
            view = viewNew;
        }
        // The background is reset to transparent on every call.
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

}
