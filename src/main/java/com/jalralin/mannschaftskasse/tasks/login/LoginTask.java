/*
 * Finishes a login attempt started from the login fragment. On a complete result (user and teams
 * present, no error) it stores the user, teams and invitations as the current user and opens team
 * selection; otherwise it returns the flipper to its first child and shows a login-failed dialog.
 */
package com.jalralin.mannschaftskasse.tasks.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.SelectTeamActivity;
import com.jalralin.mannschaftskasse.abstracts.tasks.ALoginTask;
import com.jalralin.mannschaftskasse.fragments.start.LoginFragment;

public class LoginTask extends ALoginTask {
    private LoginFragment mParent;
    /**
     * Password hash given by the caller; it is set on the returned user before that user is saved
     * as the current one.
     */
    private String mPwHash;

    public LoginTask(LoginFragment _parent, String _pwHash) {
        mParent = _parent;
        mPwHash = _pwHash;
    }

    @Override
    protected void handleResult(UserSelfLoginObject result) {
        if (result != null && result.user != null && result.teams != null && !super.hasError()) {
            //If we got here, result is okay. So we save our current user in UserManager.
            if (mParent.mRootFlipper.indexOfChild(mParent.mRootFlipper.getCurrentView()) == 1) {
                result.user.setPassword(mPwHash);
                DefaultApplication.GetUserSelfManager().setCurrentUser(result.user, result.teams, result.teamInvites);

                Activity a = DefaultApplication.GetActivity();

                // Without a current activity the next screen cannot be started, although the user
                // has already been saved at this point.
                if (a == null)
                    return;

                //We switch to team selection activity.
                Intent i = new Intent(mParent.getActivity(), SelectTeamActivity.class);
                a.startActivity(i);
                a.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else {
            mParent.setDisplayedChild(0);

            //Something went wrong. Email address or password is wrong.
            new AlertDialog.Builder(mParent.getActivity()).setTitle(R.string.error)
                    .setMessage(mParent.getString(R.string.login_failed) + (super.hasError() ? ": " + super.getError() : "."))
                    .setPositiveButton(R.string.ok, null).create().show();
        }
    }
}
