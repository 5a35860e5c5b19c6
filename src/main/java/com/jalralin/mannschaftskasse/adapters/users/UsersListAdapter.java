package com.jalralin.mannschaftskasse.adapters.users;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.team.ARemoveUserFromTeamTask;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.dialogs.UserEditDialog;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.util.Messages;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * {@link ArrayAdapter} which shows a list of users.
 * 
 * @see User
 * @see ArrayAdapter
 * 
 */
public class UsersListAdapter extends ArrayAdapter<User> implements Observer {

    /**
     * Contains the id of the group whose users are shown.
     */
    private int mGroupId;

    /**
     * Contains the current user.
     */
    private User mCurrentUser;

    /**
     * Contains if the current user is an admin.
     */
    private boolean mIsAdmin;

    /**
     * Contains if the current user has the rank admin or treasurer.
     */
    private boolean mIsAdminOrTreasurer;

    /**
     * Contains the progress dialog, which will be shown to the user.
     */
    private ProgressDialog mProgress;

    /**
     * Construct
     * 
     * @param _ctxt
     *            {@link Context}
     * @param _groupId
     *            The id of the group which should show only his relative users.
     *            -1 for showing all users
     */
    public UsersListAdapter(Context _ctxt, int _groupId) {
        // Rows are the users of the group with id _groupId; the "all" tab passes -1.
        super(_ctxt, R.layout.users_item, DefaultApplication.GetUsersManager().getUsers(DefaultApplication.GetUserGroupsManager().getGroup(_groupId)));
        mGroupId = _groupId;

        // The rank flags are read once here, so a rank change of the current user shows only in a
        // newly created adapter.
        mCurrentUser = DefaultApplication.GetUserSelfManager().getCurrentUser();
        mIsAdmin = ERanks.ADMIN == mCurrentUser.getRank();
        mIsAdminOrTreasurer = mIsAdmin || mCurrentUser.getRank() == ERanks.TREASURER;

        DefaultApplication.GetUsersManager().addObserver(this);
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        View row = _convertView;

        // There is no holder here, so every binding looks up its views with findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) super.getContext()).getLayoutInflater();
            row = inflater.inflate(R.layout.users_item, _parent, false);
        }

        final User ni = super.getItem(_position);

        // rotate the background colors
        if (_position % 2 == 0) {
            row.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            row.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }

        // set name and bold, if it is the current user
        TextView name = (TextView) row.findViewById(R.id.text_name);
        name.setText(ni.getName());
        // Compares object identity, so only the very User instance of the current user is bold;
        // both branches set the typeface so recycled rows are reset.
        name.setTypeface(null, ni == this.mCurrentUser ? Typeface.BOLD : Typeface.NORMAL);

        final TextView amount = (TextView) row.findViewById(R.id.text_amount);

        ImageView rank = (ImageView) row.findViewById(R.id.image_rank);

        /* set rank image */
        switch (ni.getRank()) {
            case ADMIN:
                rank.setImageResource(R.drawable.marker_admin);
            break;
            case TREASURER:
                rank.setImageResource(R.drawable.marker_treasurer);
            break;
            default:
                rank.setImageResource(R.drawable.marker_player);
            break;
        }

        /* show invited marker */
        ImageView invited = (ImageView) row.findViewById(R.id.image_invited);
        // Every branch sets the visibility, so a recycled row never keeps the marker of a previous
        // user.
        switch (ni.getMembershipState()) {
            case INVITED:
                invited.setVisibility(View.VISIBLE);
                invited.setImageResource(R.drawable.marker_invited);
            break;
            case DECLINED:
                invited.setVisibility(View.VISIBLE);
                invited.setImageResource(R.drawable.marker_refused);
            break;
            default:
                invited.setVisibility(View.GONE);
            break;
        }

        // Only admins and treasurers see balances; mIsAdminOrTreasurer is fixed per adapter, so
        // all rows of this adapter agree.
        if (mIsAdminOrTreasurer) {

            /* set amount of this user! */
            // set amount which he has to pay or wants his money
            double userBalance = 0;
            // Sums the prices of defrayals not yet completed for this user, e.g. open prices 5.00
            // and -2.50 give 2.50.
            List<Defrayal> defs = DefaultApplication.GetDefrayalManager().getAll(ni.getId(), true);
            for (Defrayal def : defs)
                if (!def.isCompletedFor(ni))
                    userBalance += def.getPrice();

            // set the correct text of the amount, which the user has to pay or
            // has
            // to get
            amount.setText(String.format("%.2f", userBalance));

            // set the correct color to this amount
            if (userBalance > 0) {
                // All three cases set a colour, so a recycled row never keeps the colour of a
                // previous balance; zero uses the neutral colour.
                amount.setTextColor(super.getContext().getResources().getColor(R.color.moneys_positive));
            } else if (userBalance < 0) {
                amount.setTextColor(super.getContext().getResources().getColor(R.color.moneys_negative));
            } else {
                amount.setTextColor(super.getContext().getResources().getColor(R.color.moneys_neutral));
            }
        } else {
            amount.setVisibility(View.GONE);
        }

        /* Get groups of this user */
        String userGroups = "";
        for (UsersGroup group : ni.getGroupsPointer()) {
            if (!userGroups.isEmpty())
                userGroups += ", ";

            userGroups += group.getName();
        }

        if (userGroups.isEmpty())
            userGroups = super.getContext().getString(R.string.user_no_group);

        ((TextView) row.findViewById(R.id.text_groups)).setText(userGroups);

        /* show edit and delete btns if current user is an admin */
        if (mIsAdmin) {
            // Non-admins never touch these views, so they keep the visibility given in the layout.
            View edit = row.findViewById(R.id.image_edit);
            View del = row.findViewById(R.id.image_delete);

            // An admin cannot edit or delete himself; INVISIBLE keeps the space so the row layout
            // stays aligned.
            if (ni == mCurrentUser) {
                edit.setVisibility(View.INVISIBLE);
                del.setVisibility(View.INVISIBLE);
            } else {
                del.setVisibility(View.VISIBLE);
                // The listener is replaced on every binding and captures ni, so a click acts on
                // the user currently shown in this row.
                del.setOnClickListener(new View.OnClickListener() {

                    /**
                     * Delete user.
                     */
                    @Override
                    public void onClick(View v) {
                        Context c = UsersListAdapter.super.getContext();
                        // Only the yes button removes the user; no handler is passed for no.
                        Messages.ShowYesNoMessage(c.getString(R.string.ask_delete_short) + ": " + ni.getName() + "?", c.getString(R.string.ask_delete), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface _dialog, int _which) {
                                onlineRemoveUser(ni);
                            }
                        }, null, c);
                    }
                });

                edit.setVisibility(View.VISIBLE);
                edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        (new UserEditDialog(UsersListAdapter.super.getContext(), ni, false)).show();
                    }
                });
            }
        }

        return row;
    }

    /**
     * Removes the given user from the team on the server and moves it to the
     * deleted users.
     * 
     * @param _user
     *            {@link User} which will be removed.
     */
    private void onlineRemoveUser(final User _user) {

        // create new task, which handls the result of the server
        final ARemoveUserFromTeamTask task = new ARemoveUserFromTeamTask() {

            @Override
            protected void handleResult(Boolean _deleted) {
                // The progress dialog is closed first, on success and on error alike.
                mProgress.dismiss();

                // Success needs both no task error and a true result from the server; only then is
                // the user moved from the active list to the deleted users.
                if (!super.hasError() && _deleted) {
                    DefaultApplication.GetUsersManager().remove(_user);
                    DefaultApplication.GetUsersManager().addDeletedUser(_user);
                } else {
                    (new AlertDialog.Builder(UsersListAdapter.super.getContext())).setTitle(R.string.error)
                        .setMessage(UsersListAdapter.super.getContext().getString(R.string.error) + (super.hasError() ? ": " + super.getError() : "" ))
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                }
            }
        };

        // The dialog is shown before execute, so mProgress is set when handleResult runs;
        // cancelling it cancels the task.
        mProgress = ProgressDialog.show(super.getContext(), super.getContext().getString(R.string.please_wait), super.getContext().getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                task.cancel(true);
            }
        });

        task.execute(_user.getId());
    }

    @Override
    public void update(Observable observable, Object data) {
        super.clear();
        // Reloads with the group id kept from construction, so the adapter keeps showing the same
        // group.
        super.addAll(DefaultApplication.GetUsersManager().getUsers(DefaultApplication.GetUserGroupsManager().getGroup(mGroupId)));
        super.notifyDataSetChanged();
    }
}
