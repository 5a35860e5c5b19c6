/*
 * Handles the server's answer to posting a news item from the news fragment. On failure it shows
 * an error dialog; on success it adds the returned item to the news manager, clears and toggles
 * the form, and then hides the soft keyboard.
 */
package com.jalralin.mannschaftskasse.tasks.news;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.abstracts.tasks.news.AAddNewsTask;
import com.jalralin.mannschaftskasse.data.News;
import com.jalralin.mannschaftskasse.fragments.main.NewsFragment;

public class AddNewsTask extends AAddNewsTask {
    private NewsFragment mParent;

    public AddNewsTask(NewsFragment _Parent) {
        mParent = _Parent;
    }

    @Override
    protected void handleResult(News result) {
        mParent.dismissProgress();

        // Unlike the login dialogs, this message gets no trailing period when there is no error
        // text.
        if (super.hasError() || result == null) {
            new AlertDialog.Builder(mParent.getActivity()).setTitle(R.string.error)
                    .setMessage(mParent.getString(R.string.error) + (super.hasError() ? ": " + super.getError() : ""))
                    .setPositiveButton(R.string.ok, null).create().show();
        } else {
            DefaultApplication.GetNewsManager().add(result);
            mParent.clearForm();
            mParent.toggleNewsForm();

            //Now we hide keyboard:
            InputMethodManager imm = (InputMethodManager)mParent.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hiding is requested once with each input field's window token, first the content
            // field and then the title field.
            imm.hideSoftInputFromWindow(mParent.mNewsContent.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(mParent.mNewsTitle.getWindowToken(), 0);
        }
    }
}
