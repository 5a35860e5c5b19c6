/*
 * Lists the user groups held by the groups manager. Each row shows a group's name, its member
 * count and icons to edit or delete it. Edit opens a GroupEditDialog for that group. Delete asks
 * for confirmation and then runs a delete task behind a cancelable progress dialog; on success the
 * group is passed to the manager's deleteGroup. The adapter observes the groups manager, so update
 * redraws the rows.
 */
package com.jalralin.mannschaftskasse.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.group.ADeleteGroupTask;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.dialogs.GroupEditDialog;

import java.util.Observable;
import java.util.Observer;

public class UsersGroupAdapter extends ArrayAdapter<UsersGroup> implements Observer {

    /**
     * The progress dialog of the delete started most recently; handleResult dismisses it.
     */
    private ProgressDialog mProgress;

    /**
     * The rows are backed by the list from getGroupListPointer. Registering as an observer lets
     * the manager's changes trigger update.
     */
    public UsersGroupAdapter(Activity _parent) {
        super(_parent, R.layout.administrative_item, DefaultApplication.GetUserGroupsManager().getGroupListPointer());
        DefaultApplication.GetUserGroupsManager().addObserver(this);
    }

    /**
     * The row view is reused through its Holder tag, and the background alternates by position
     * parity (0 gets #f8f8f8, 1 gets #e5e5e5). It is reset on every bind because recycled views
     * keep their previous colour.
     */
    @Override
    public View getView(final int _position, View _convertView, ViewGroup _parent) {

        Holder h;
        if (_convertView == null) {
            _convertView = ((Activity) super.getContext()).getLayoutInflater().inflate(R.layout.administrative_item, _parent, false);
            h = new Holder(_convertView);
            _convertView.setTag(h);
        } else {
            h = (Holder) _convertView.getTag();
        }

        final UsersGroup ni = super.getItem(_position);

        if (_position % 2 == 0) {
            _convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            _convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }

        h.name.setText(ni.getName());
        // The count is the size of the list the users manager returns for this group, computed
        // again on every bind. Three members show as "( 3 )".
        h.value.setText("( " + DefaultApplication.GetUsersManager().getUsers(ni).size() + " )");

        // The icons are looked up by id on each bind rather than cached in the Holder. Their
        // listeners are replaced each time, so a recycled row acts on the group it currently
        // shows.
        setupClickListeners(_convertView, ni);

        return _convertView;
    }

    private class Holder {

        TextView    name;
        TextView    value;

        public Holder(View _view) {

            name = (TextView) _view.findViewById(R.id.text_name);
            value = (TextView) _view.findViewById(R.id.text_value);

        }
    }

    private void setupClickListeners(View _view, final UsersGroup _group) {
        _view.findViewById(R.id.image_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(_group);
            }
        });
        _view.findViewById(R.id.image_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GroupEditDialog(UsersGroupAdapter.super.getContext(), _group).show();
            }
        });
    }

    /**
     * OK starts onlineDelete for the captured group. Cancel has a null listener, so it only closes
     * the dialog.
     */
    private void showDeleteDialog(final UsersGroup _group) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(super.getContext());

        dialog
                .setTitle(super.getContext().getString(R.string.delete_group) + ": " + _group.getName())
                .setMessage(super.getContext().getString(R.string.ask_delete))
                .setPositiveButton(super.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onlineDelete(_group);
                    }
                })
                .setNegativeButton(super.getContext().getString(R.string.cancel), null);

        dialog.show();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.notifyDataSetChanged();
    }

    /**
     * Success needs no error and _deleted true. The group is then removed through deleteGroup on
     * the manager, not from the adapter directly. Otherwise the error dialog shows the generic
     * error string, followed by ": " and the task's error text when there is one.
     */
    private void onlineDelete(final UsersGroup _group) {

        final ADeleteGroupTask task = new ADeleteGroupTask() {

            @Override
            protected void handleResult(Boolean _deleted) {
                mProgress.dismiss();

                if (!super.hasError() && _deleted) {
                    DefaultApplication.GetUserGroupsManager().deleteGroup(_group);
                } else {
                    new AlertDialog.Builder(UsersGroupAdapter.super.getContext())
                            .setTitle(R.string.error)
                            .setMessage(UsersGroupAdapter.super.getContext().getString(R.string.error) + (super.hasError() ? ": " + super.getError() : ""))
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                }
            }
        };

        // The dialog is cancelable, and cancelling it calls task.cancel(true). mProgress is
        // assigned before execute so handleResult can dismiss it.
        mProgress = ProgressDialog.show(
                super.getContext(),
                super.getContext().getString(R.string.please_wait),
                super.getContext().getString(R.string.please_wait),
                true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        task.cancel(true);
                    }
                });

        // The task receives only the group's id. The UsersGroup object stays captured for the
        // removal after success.
        task.execute(_group.getId());
    }
}
