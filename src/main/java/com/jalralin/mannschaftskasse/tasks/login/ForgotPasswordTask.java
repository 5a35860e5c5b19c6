/*
 * Reports the outcome of a forgotten-password request on the login screen: the progress indicator
 * is dismissed first, then either an error dialog or a confirmation dialog is shown.
 */
package com.jalralin.mannschaftskasse.tasks.login;

import android.app.AlertDialog;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.AForgotPasswordTask;
import com.jalralin.mannschaftskasse.fragments.start.LoginFragment;

public class ForgotPasswordTask extends AForgotPasswordTask {
    private LoginFragment mParent;

    public ForgotPasswordTask(LoginFragment _Parent) {
        mParent = _Parent;
    }

    @Override
    protected void handleResult(Boolean result) {
        mParent.dismissProgress();

        // Null, false or a flagged error all count as failure; the server's error text follows a
        // colon when present, otherwise the message ends with a period.
        if (result == null || super.hasError() || !result) {
            new AlertDialog.Builder(mParent.getActivity()).setTitle(R.string.error)
                    .setMessage(mParent.getString(R.string.error) + (super.hasError() ? ": " + super.getError() : "."))
                    .setPositiveButton(R.string.ok, null).create().show();
        } else
            new AlertDialog.Builder(mParent.getActivity()).setTitle(R.string.password_forgotten)
                    .setMessage("An die angegebene Adresse wurde ein neues Passwort gesendet.")
                    .setPositiveButton(R.string.ok, null).create().show();
    }
}
