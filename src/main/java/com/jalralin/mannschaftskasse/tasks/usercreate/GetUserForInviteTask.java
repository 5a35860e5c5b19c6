package com.jalralin.mannschaftskasse.tasks.usercreate;

import android.app.AlertDialog;
import android.view.View;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.user.AGetUserForInviteTask;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.dialogs.UserCreateDialog;

public class GetUserForInviteTask extends AGetUserForInviteTask {
    private UserCreateDialog mParent;

    public GetUserForInviteTask(UserCreateDialog _Parent) {
        mParent = _Parent;
    }

    @Override
    protected void handleResult(User _result) {
        mParent.hideProgress();

        // Only a flagged error is a failure here; a null result without error means no user exists
        // for the email.
        if (super.hasError()) {
            new AlertDialog.Builder(mParent.getContext()).setTitle(R.string.error)
                    .setMessage("Verbindungsfehler, bitte später erneut versuchen.")
                    .setPositiveButton(R.string.ok, null).create().show();
            // Clearing the email and re-enabling both inputs lets another address be entered after
            // a connection error.
            mParent.mEmail = null;
            mParent.mUserEmail.setEnabled(true);
            mParent.mAdressbookButton.setEnabled(true);
        } else {
            //If we got here, result can be a user. If user is not null, the user will be invited in a team.
            //If user is null, we've got a new user.
            if (_result == null) {
                //New user: the name has to be entered.
                mParent.mUserName.setEnabled(true);
                // New user: the creation form is shown with an editable name field.
                mParent.mUserCreationForm.setVisibility(View.VISIBLE);
            } else {
                //User is from database.
                mParent.mUserFromDB = _result;
                // Known user: kept in mUserFromDB for the invite, with its name filled in and
                // locked.
                mParent.mUserName.setText(_result.getName());
                mParent.mUserName.setEnabled(false);
                mParent.mUserCreationForm.setVisibility(View.VISIBLE);
            }
        }
    }
}
