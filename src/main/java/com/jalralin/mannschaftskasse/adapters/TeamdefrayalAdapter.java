/*
 * Shows the team defrayal entries held by the defrayal manager. Each row has a title, an optional
 * description, a date and time, and an amount with two decimals whose colour follows its sign;
 * admins also get a delete icon. The adapter observes the manager, so update redraws on changes.
 * Deleting follows this order: a confirmation, then onlineDeleteTeamdefrayal, which runs a delete
 * task behind a cancelable progress dialog. On success the entry is removed through the manager.
 */
package com.jalralin.mannschaftskasse.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.ExtendingArrayAdapter;
import com.jalralin.mannschaftskasse.abstracts.tasks.teamdefrayal.ADeleteTeamdefrayalTask;
import com.jalralin.mannschaftskasse.data.Teamdefrayal;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.util.Messages;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class TeamdefrayalAdapter extends ExtendingArrayAdapter<Teamdefrayal> implements Observer {

    /**
     * The progress dialog of the delete started most recently; handleResult dismisses it.
     */
    private ProgressDialog  mProgress;
    /**
     * Computed once in the constructor. A rank change after the adapter is built shows only when a
     * new adapter is created.
     */
    private boolean         mIsAdmin;

    public TeamdefrayalAdapter(Activity _parent) {
        super(_parent, R.layout.teamdefrayal_item, DefaultApplication.GetTeamdefrayalManager().getListPointer());
        DefaultApplication.GetTeamdefrayalManager().addObserver(this);

        mIsAdmin = ERanks.ADMIN == DefaultApplication.GetUserSelfManager().getCurrentUser().getRank();
    }

    /**
     * The row view is reused through its Holder tag, and the background alternates by position
     * parity. Every field, the description's visibility and the amount colour are set on each
     * bind, so nothing carries over from a recycled row.
     */
    @Override
    public View getNormalView(int _position, View _convertView, ViewGroup _parent) {

        Holder h;
        if (_convertView == null) {
            _convertView = ((Activity) super.getContext()).getLayoutInflater().inflate(R.layout.teamdefrayal_item, _parent, false);
            h = new Holder(_convertView);
            _convertView.setTag(h);
        } else {
            h = (Holder) _convertView.getTag();
        }

        final Teamdefrayal ni = super.getItem(_position);

        if (_position % 2 == 0) {
            _convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            _convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }

        h.title.setText(ni.getTitle());
        h.description.setText(ni.getText());
        h.date.setText(DefaultApplication.MDateFormat.format(new Date(ni.getDate())) + ", " + DateFormat.getTimeFormat(super.getContext()).format(ni.getDate()));

        // An empty text hides the description so the row reserves no space for it. getText must
        // not return null, since isEmpty is called on the result.
        h.description.setVisibility(ni.getText().isEmpty() ? View.GONE : View.VISIBLE);

        // Rounds to two decimals using the default locale, so -3.456 shows as "-3.46", or "-3,46"
        // in a locale with a decimal comma.
        h.amount.setText(String.format("%.2f", ni.getAmount()));
        // The colour is chosen by sign: below zero is negative, above zero is positive, and
        // exactly zero is neutral. -0.0 is neither below nor above 0.0, so it also gets the
        // neutral colour.
        if (ni.getAmount() < 0.0) {
            h.amount.setTextColor(super.getContext().getResources().getColor(R.color.moneys_negative));
        } else if (ni.getAmount() > 0.0) {
            h.amount.setTextColor(super.getContext().getResources().getColor(R.color.moneys_positive));
        } else {
            h.amount.setTextColor(super.getContext().getResources().getColor(R.color.moneys_neutral));
        }

        setupDeleteButton(h.deleteButton, ni);

        return _convertView;
    }

    /**
     * Caches the five child views of one row, stored in the row's tag.
     */
    private class Holder {

        TextView    title;
        TextView    description;
        TextView    amount;
        TextView    date;
        View        deleteButton;

        public Holder(View _view) {

            title = (TextView) _view.findViewById(R.id.text_title);
            description = (TextView) _view.findViewById(R.id.text_description);
            amount = (TextView) _view.findViewById(R.id.text_amount);
            date = (TextView) _view.findViewById(R.id.text_date);

            deleteButton = _view.findViewById(R.id.image_delete);
        }
    }

    /**
     * Uses the admin flag cached at construction. An admin's listener captures this row's entry
     * and replaces any listener from an earlier bind. The "no" action of the dialog is null.
     */
    private void setupDeleteButton(View _deleteButton, final Teamdefrayal _ni) {

        if (mIsAdmin) {
            _deleteButton.setVisibility(View.VISIBLE);
            _deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context c = TeamdefrayalAdapter.super.getContext();
                    Messages.ShowYesNoMessage(
                            c.getString(R.string.ask_delete_short) + ": " + _ni.getTitle() + "?",
                            c.getString(R.string.ask_delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onlineDeleteTeamdefrayal(_ni);
                                }
                            }, null, c);
                }
            });
        } else {
            _deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * The task reports through handleResult, which first dismisses the progress dialog. Success
     * needs no error and _deleted true; the entry is then removed through the manager. Otherwise
     * an error dialog shows the task's error text, or the generic error string when the task has
     * none.
     */
    private void onlineDeleteTeamdefrayal(final Teamdefrayal _def) {

        final ADeleteTeamdefrayalTask task = new ADeleteTeamdefrayalTask() {

            @Override
            protected void handleResult(Boolean _deleted) {
                mProgress.dismiss();

                if (!super.hasError() && _deleted) {
                    DefaultApplication.GetTeamdefrayalManager().remove(_def);
                } else {
                    new AlertDialog.Builder(TeamdefrayalAdapter.super.getContext())
                            .setTitle(R.string.error)
                            .setMessage(super.hasError() ? super.getError() : TeamdefrayalAdapter.super.getContext().getString(R.string.error))
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                }
            }
        };

        // Unlike the news delete, this dialog is cancelable. Cancelling it calls
        // task.cancel(true), which is why task is declared final before the dialog is shown. It is
        // assigned before execute, so handleResult always finds it set.
        mProgress = ProgressDialog.show(
                super.getContext(),
                super.getContext().getString(R.string.please_wait),
                super.getContext().getString(R.string.submitting),
                true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        task.cancel(true);
                    }
                });
        task.execute(_def.getId());
    }

    /**
     * Called when the observed manager notifies; it redraws every row.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.notifyDataSetChanged();
    }
}
