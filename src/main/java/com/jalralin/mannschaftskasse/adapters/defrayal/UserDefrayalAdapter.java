/*
 * Lists the defrayals of the logged-in user with amounts shown from that user's side and a
 * due-date line that turns into a warning once the due time is reached. Like the per-user adapter,
 * it observes the defrayal manager and rebuilds its items on every notification.
 */
package com.jalralin.mannschaftskasse.adapters.defrayal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.enums.EDefrayals;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class UserDefrayalAdapter extends ArrayAdapter<Defrayal> implements Observer {

    public UserDefrayalAdapter(Context _ctxt) {
        super(_ctxt, R.layout.defrayal_item_simple);
        DefaultApplication.GetDefrayalManager().addObserver(this);
        updateItems();
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        View view = _convertView;
        if (view == null) {
            // New rows are inflated from the layout holding the due-date text and warning view,
            // which the binding below looks up by id.
            view = ((Activity) super.getContext()).getLayoutInflater()
                    .inflate(R.layout.defrayal_item_with_time_warning, _parent, false);
        }

        final Defrayal defrayal = super.getItem(_position);
        if (_position % 2 == 0) {
            view.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            view.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        // name
        TextView name = (TextView) view.findViewById(R.id.text_name);
        name.setText(defrayal.getName());
        name.setTypeface(null, Typeface.NORMAL);
        // price
        TextView price = (TextView) view.findViewById(R.id.text_amount);
        // The sign is inverted for display: a price of 5.0 shows as "-5.00" in moneys_negative,
        // and -3.0 shows as "3.00" in moneys_positive.
        price.setText(String.format("%.2f", -defrayal.getPrice()));
        if (defrayal.getPrice() > 0) {
            price.setTextColor(super.getContext().getResources().getColor(R.color.moneys_negative));
        } else if (defrayal.getPrice() < 0) {
            price.setTextColor(super.getContext().getResources().getColor(R.color.moneys_positive));
        } else {
            price.setTextColor(super.getContext().getResources().getColor(R.color.moneys_neutral));
        }
        // due date
        TextView due = (TextView) view.findViewById(R.id.text_time_due);
        due.setText(super.getContext().getString(R.string.date_due) + " "
                + DefaultApplication.MDateFormat.format(new Date(defrayal.getDateDue())));
        // A defrayal counts as overdue from the exact due millisecond onward, equality included.
        // The warning view is shown or hidden on every bind, so recycled rows never keep a stale
        // state.
        if (Calendar.getInstance().getTimeInMillis() >= defrayal.getDateDue()) {
            due.setTextColor(super.getContext().getResources().getColor(R.color.moneys_negative));
            view.findViewById(R.id.warning).setVisibility(View.VISIBLE);
        } else {
            due.setTextColor(super.getContext().getResources().getColor(R.color.moneys_neutral));
            view.findViewById(R.id.warning).setVisibility(View.GONE);
        }
        return view;
    }

    private void updateItems() {
        super.clear();
        super.addAll(DefaultApplication.GetDefrayalManager().getDefrayalList(EDefrayals.ALL,
                DefaultApplication.GetUserSelfManager().getCurrentUser().getId(), true));
        super.notifyDataSetChanged();
    }

    @Override
    public void update(Observable _observable, Object _arg1) {
        updateItems();
    }

}
