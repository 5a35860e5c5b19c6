package com.jalralin.mannschaftskasse.adapters.users;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * {@link ArrayAdapter} which shows a list of deleted users.
 * 
 * @see User
 * @see ArrayAdapter
 * 
 */
public class DeletedUsersListAdapter extends ArrayAdapter<User> implements Observer {

    /**
     * Contains the views and is used to speed up the list. Satisfies the
     * ViewHolder pattern.
     */
    private class Holder {

        /**
         * Contains the rank of the user.
         */
        ImageView rank;

        /**
         * Contains the name of the user.
         */
        TextView name;

        /**
         * Contains the amount which the user has to pay or wants his money.
         */
        TextView amount;

        /**
         * Contains all groups, which the user belongs to.
         */
        TextView groups;

        /**
         * Constructor which is used to link this holder with the view in
         * _view(via R.id.<id>).
         * 
         * @param _view
         *            {@link View}
         */
        public Holder(View _view) {
            this.rank = (ImageView) _view.findViewById(R.id.image_rank);
            this.name = (TextView) _view.findViewById(R.id.text_name);
            this.amount = (TextView) _view.findViewById(R.id.text_amount);
            this.groups = (TextView) _view.findViewById(R.id.text_groups);
        }
    }

    /**
     * Construct.
     * 
     * @param _ctxt
     *            {@link Context}
     */
    public DeletedUsersListAdapter(Context _ctxt) {
        // ArrayAdapter keeps the passed list as its backing store, so clear() and addAll() in
        // update() act on that same list object.
        super(_ctxt, R.layout.users_item, DefaultApplication.GetUsersManager().getDeletedUsers());

        // Registers this adapter so that update() reloads the deleted users whenever the users
        // manager notifies its observers.
        DefaultApplication.GetUsersManager().addObserver(this);
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        View row = _convertView;
        Holder h;

        if (row == null) {
            LayoutInflater inflater = ((Activity) super.getContext()).getLayoutInflater();
            row = inflater.inflate(R.layout.users_item, _parent, false);
            // The invited marker is hidden once when the row is inflated; no later binding turns
            // it on, so recycled rows keep it hidden.
            row.findViewById(R.id.image_invited).setVisibility(View.GONE);
            h = new Holder(row);
            row.setTag(h);
        } else {
            // Recycled rows carry the Holder set at inflation, so the findViewById lookups run
            // only once per row view.
            h = (Holder) row.getTag();
        }

        final User ni = super.getItem(_position);

        // Even positions get the lighter shade and odd positions the darker one, so neighbouring
        // rows alternate.
        if (_position % 2 == 0)
            row.setBackgroundColor(Color.parseColor("#f8f8f8"));
        else
            row.setBackgroundColor(Color.parseColor("#e5e5e5"));

        // set name
        h.name.setText(ni.getName());

        /* set amount of this user! */
        // set amount which he has to pay or wants his money
        double userBalance = 0;
        // The balance sums the prices of all defrayals not yet completed for this user, e.g. open
        // prices 5.00 and -2.50 give 2.50.
        List<Defrayal> defs = DefaultApplication.GetDefrayalManager().getAll(ni.getId(), true);
        for (Defrayal def : defs)
            if (!def.isCompletedFor(ni))
                userBalance += def.getPrice();

        // set the correct image for the users rank
        switch (ni.getRank()) {
            case ADMIN:
                h.rank.setImageResource(R.drawable.marker_admin);
            break;
            case TREASURER:
                h.rank.setImageResource(R.drawable.marker_treasurer);
            break;
            default:
                h.rank.setImageResource(R.drawable.marker_player);
            break;
        }

        // set the correct text of the amount, which the user has to pay or has
        // to get
        h.amount.setText(String.format("%.2f", userBalance));

        // set the correct color to this amount
        if (userBalance < 0)
            h.amount.setTextColor(Color.RED);
        else if (userBalance > 0)
            h.amount.setTextColor(Color.GREEN);
        else
            h.amount.setTextColor(super.getContext().getResources().getColor(R.color.moneys_neutral));

        /* Get groups of this user */
        String userGroups = "";
        for (UsersGroup group : ni.getGroupsPointer()) {
            // The separator goes only before the second and later names, giving "A, B" with no
            // leading comma.
            if (!userGroups.isEmpty())
                userGroups += ", ";

            userGroups += group.getName();
        }

        // A user in no group shows the user_no_group text instead of an empty line.
        if (userGroups.isEmpty())
            userGroups = super.getContext().getString(R.string.user_no_group);

        h.groups.setText(userGroups);

        return row;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.clear();
        super.addAll(DefaultApplication.GetUsersManager().getDeletedUsers());
        super.notifyDataSetChanged();
    }
}
