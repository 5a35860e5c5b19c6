/*
 * Completes an invitation sent from the user-creation dialog. On success the dialog's database
 * user is added to the users list, removed from the deleted users by its id, and the dialog is
 * dismissed; null, false or a flagged error instead show an error dialog with the server's text
 * or, without it, a generic error string.
 */
package com.jalralin.mannschaftskasse.tasks.usercreate;

import android.app.AlertDialog;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.invitation.AInviteTask;
import com.jalralin.mannschaftskasse.dialogs.UserCreateDialog;

public class InviteTask extends AInviteTask {
    private UserCreateDialog mParent;

    public InviteTask(UserCreateDialog _parent) {
        mParent = _parent;
    }

    @Override
    protected void handleResult(Boolean _result) {
        mParent.dismissProgressDialog();

        // Null, false or a flagged error fail.
        if (super.hasError() || _result == null || !_result) {
            new AlertDialog.Builder(mParent.getContext()).setTitle(R.string.error)
                    .setMessage(super.hasError() ? super.getError() : mParent.mParent.getString(R.string.error))
                    .setPositiveButton(R.string.ok, null).create().show();
        } else {
            DefaultApplication.GetUsersManager().add(mParent.mUserFromDB);
            DefaultApplication.GetUsersManager().removeDeletedUser(mParent.mUserFromDB.getId());
            mParent.dismiss();
        }
    }
}
