/*
 * Lists the defrayals the defrayal manager returns for one chosen user, and lets admins and
 * treasurers act on each row. The adapter registers itself as an Observer of the manager, and
 * every notification reloads the list through updateItems, as setUserId does. A row button starts
 * an asynchronous task behind a cancellable progress dialog. On success the task's result handler
 * updates the Defrayal object in place, calls markChanged on the manager and shows a toast. On
 * failure it shows an error dialog.
 */
package com.jalralin.mannschaftskasse.adapters.defrayal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.AMarkUserPaid;
import com.jalralin.mannschaftskasse.abstracts.tasks.defrayal.ARemoveUserFromDefrayal;
import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.enums.EDefrayals;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class SpecificUserDefrayalAdapter extends ArrayAdapter<Defrayal> implements Observer {

    /**
     * These rank flags are fixed at construction from the current user's rank, so a later rank
     * change is not picked up by this adapter.
     */
    private final boolean mIsAdmin;
    private final boolean mIsTreasurer;
    private final boolean mIsAdminOrTreasurer;
    /**
     * The user whose defrayals are listed. It is changed only through setUserId, which also
     * reloads the items.
     */
    private int mUserId;
    /**
     * Holds the dialog of the most recently started task. Each online call replaces it, and each
     * task's result handler dismisses whatever dialog is stored here at that moment.
     */
    private ProgressDialog mProgress;

    public SpecificUserDefrayalAdapter(Context _ctxt, int _userId) {
        super(_ctxt, R.layout.defrayal_item_simple);
        mUserId = _userId;
        // Registering as an observer makes every manager notification reach update(), which
        // rebuilds the list.
        DefaultApplication.GetDefrayalManager().addObserver(this);
        ERanks rank = DefaultApplication.GetUserSelfManager().getCurrentUser().getRank();
        mIsAdmin = ERanks.ADMIN == rank;
        mIsTreasurer = ERanks.TREASURER == rank;
        mIsAdminOrTreasurer = mIsAdmin || mIsTreasurer;
        updateItems();
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        View view = _convertView;
        if (view == null) {
            // The context is cast to Activity, so the adapter must be built with an Activity
            // context or inflating a new row throws ClassCastException.
            view = ((Activity) super.getContext()).getLayoutInflater().inflate(R.layout.defrayal_item_simple, _parent,
                    false);
        }
        final Defrayal defrayal = super.getItem(_position);
        // Rows alternate backgrounds: positions 0, 2, 4 get the lighter grey and 1, 3, 5 the
        // darker one.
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
        // Formats the price with two decimals in the default locale, e.g. 12.5 becomes "12.50" (or
        // "12,50" under a German locale).
        price.setText(String.format("%.2f", defrayal.getPrice()));
        // The colour depends on who is looking. A price of 5.0 shows in moneys_positive to an
        // admin or treasurer but in moneys_negative to anyone else, negative prices swap the other
        // way, and 0 is always neutral.
        if (defrayal.getPrice() > 0) {
            price.setTextColor(super.getContext().getResources().getColor(mIsAdminOrTreasurer ? R.color.moneys_positive
                    : R.color.moneys_negative));
        } else if (defrayal.getPrice() < 0) {
            price.setTextColor(super.getContext().getResources().getColor(mIsAdminOrTreasurer ? R.color.moneys_negative
                    : R.color.moneys_positive));
        } else {
            price.setTextColor(super.getContext().getResources().getColor(R.color.moneys_neutral));
        }
        // buttons
        if (mIsAdminOrTreasurer) {
            // Listeners are set on every bind and capture this row's defrayal, so a recycled view
            // always acts on the item it currently shows.
            setupButtons(view.findViewById(R.id.button_delete), view.findViewById(R.id.button_mark_paid), defrayal);
        } else {
            // Other ranks lose the whole button container. Because the flags never change, every
            // row of this adapter takes the same branch.
            view.findViewById(R.id.buttons).setVisibility(View.GONE);
        }
        return view;
    }

    private void setupButtons(View _buttonDelete, View _buttonMarkPaid, final Defrayal _defrayal) {
        // Only admins may remove a user; a treasurer keeps just the paid/received button.
        if (mIsAdmin) {
            _buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mUserId is read when the click happens, so the action targets the user
                    // currently set on the adapter.
                    SpecificUserDefrayalAdapter.this.onlineDeleteUserFromDefrayal(_defrayal, mUserId);
                }
            });
        } else {
            _buttonDelete.setVisibility(View.GONE);
        }
        TextView paid = (TextView) _buttonMarkPaid;
        // A negative price labels the button "paid"; zero or positive labels it "received".
        paid.setText(_defrayal.getPrice() < 0 ? R.string.paid : R.string.received);
        _buttonMarkPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecificUserDefrayalAdapter.this.onlineMarkUserPaid(_defrayal, mUserId);
            }
        });
    }

    /**
     * The task gets the defrayal id and user id and reports the server's entry date to
     * handleResult. Only a non-null date without a task error counts as success.
     */
    private void onlineMarkUserPaid(final Defrayal _defrayal, final int _userId) {
        AMarkUserPaid task = new AMarkUserPaid() {
            @Override
            protected void handleResult(Date _entryDate) {
                mProgress.dismiss();
                // The error detail is appended only when the task itself reports one; a null date
                // alone gives just the generic error text.
                if (super.hasError() || _entryDate == null) {
                    new AlertDialog.Builder(SpecificUserDefrayalAdapter.super.getContext())
                            .setTitle(R.string.error)
                            .setMessage(SpecificUserDefrayalAdapter.super.getContext().getString(R.string.error)
                                    + (super.hasError() ? ": " + super.getError() : "")).setPositiveButton(R.string.ok, null)
                            .create().show();
                } else {
                    // The local object is updated with the date returned by the task and not the
                    // device clock. markChanged then flags the manager.
                    _defrayal.markUserPaid(_userId, _entryDate);
                    DefaultApplication.GetDefrayalManager().markChanged();
                    Toast.makeText(SpecificUserDefrayalAdapter.super.getContext(),
                            "Durchgeführte Zahlung '" + _defrayal.getName() + "' eingetragen", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The dialog is indeterminate and cancelable. Cancelling it calls cancel(true) on the
        // task, allowing interruption of the running work.
        mProgress = ProgressDialog.show(super.getContext(), null, super.getContext().getString(R.string.please_wait), true,
                true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface _dialog) {
                        task.cancel(true);
                    }
                });
        // Arguments are passed in the order defrayal id, then user id.
        task.execute(_defrayal.getId(), _userId);
    }

    /**
     * Follows the same dialog-then-execute pattern as onlineMarkUserPaid, but success here means
     * the task returned true without an error.
     */
    private void onlineDeleteUserFromDefrayal(final Defrayal _defrayal, final int _userId) {
        ARemoveUserFromDefrayal task = new ARemoveUserFromDefrayal() {
            @Override
            protected void handleResult(Boolean _deleted) {
                mProgress.dismiss();
                if (super.hasError() || !_deleted) {
                    new AlertDialog.Builder(SpecificUserDefrayalAdapter.super.getContext())
                            .setTitle(R.string.error)
                            .setMessage(SpecificUserDefrayalAdapter.super.getContext().getString(R.string.error)
                                    + (super.hasError() ? ": " + super.getError() : "")).setPositiveButton(R.string.ok, null)
                            .create().show();
                } else {
                    // Removes the user from the local Defrayal only after the task confirms, then
                    // flags the manager.
                    _defrayal.removeUser(_userId);
                    DefaultApplication.GetDefrayalManager().markChanged();
                    Toast.makeText(SpecificUserDefrayalAdapter.super.getContext(),
                            "Mitglied von '" + _defrayal.getName() + "' ausgeschlossen", Toast.LENGTH_SHORT).show();
                }
            }
        };
        mProgress = ProgressDialog.show(super.getContext(), null, super.getContext().getString(R.string.please_wait), true,
                true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface _dialog) {
                        task.cancel(true);
                    }
                });
        task.execute(_defrayal.getId(), _userId);
    }

    /**
     * Switching users reloads immediately, so the list always matches mUserId.
     */
    public void setUserId(int _id) {
        mUserId = _id;
        updateItems();
    }

    /**
     * Rebuilds the list by clearing first and then adding the manager's current list for mUserId,
     * so entries are never duplicated across reloads.
     */
    private void updateItems() {
        super.clear();
        super.addAll(DefaultApplication.GetDefrayalManager().getDefrayalList(EDefrayals.ALL, mUserId, true));
        super.notifyDataSetChanged();
    }

    @Override
    public void update(Observable _observable, Object _arg1) {
        // The observable and argument are ignored; any notification triggers a full reload.
        updateItems();
    }

}
