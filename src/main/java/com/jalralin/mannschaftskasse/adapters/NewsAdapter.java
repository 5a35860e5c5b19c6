/*
 * Displays the news list held by the news manager: each row shows a title, the text, an
 * author/date/time line and a delete icon that only admins see. The adapter registers itself with
 * the manager as an Observer, so update redraws the rows whenever the manager notifies. A delete
 * runs in this order: a yes/no confirmation, then onlineRemove, which shows a progress dialog and
 * runs a delete task. On success the item is removed through the manager, not from the adapter
 * itself.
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
import com.jalralin.mannschaftskasse.abstracts.tasks.news.ADeleteNewsTask;
import com.jalralin.mannschaftskasse.data.News;
import com.jalralin.mannschaftskasse.enums.ERanks;
import com.jalralin.mannschaftskasse.util.Messages;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class NewsAdapter extends ExtendingArrayAdapter<News> implements Observer {

    /**
     * The progress dialog for the running delete task; handleResult dismisses it. There is only
     * one field, so it always refers to the delete started most recently.
     */
    private ProgressDialog          mProgress;

    /**
     * The rows are backed by the list that the manager returns from getListPointer. Registering as
     * an observer is what lets the manager's notifications reach update.
     */
    public NewsAdapter(Activity _parent) {
        super(_parent, R.layout.news_item, DefaultApplication.GetNewsManager().getListPointer());
        DefaultApplication.GetNewsManager().addObserver(this);
    }

    /**
     * A recycled view carries its Holder in its tag, so findViewById only runs when a view is
     * first inflated. The background alternates by position parity: position 0 gets #f8f8f8 and
     * position 1 gets #e5e5e5. It is set on every bind because a recycled view keeps the colour of
     * the row it showed before.
     */
    @Override
    public View getNormalView(int _position, View _convertView, ViewGroup _parent) {

        Holder h;
        if (_convertView == null) {
            _convertView = ((Activity) super.getContext()).getLayoutInflater().inflate(R.layout.news_item, _parent, false);
            h = new Holder(_convertView);
            _convertView.setTag(h);
        } else {
            h = (Holder) _convertView.getTag();
        }

        final News ni = super.getItem(_position);

        if (_position % 2 == 0) {
            _convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else {
            _convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }

        h.title.setText(ni.getTitle());
        h.content.setText(ni.getText());
        // getDate is read as epoch milliseconds in both parts. The date uses the app's shared
        // MDateFormat. The time uses the device's time format, which follows the user's 12/24-hour
        // setting.
        h.author.setText("- " + ni.getAuthor().getName() + ", " + DefaultApplication.MDateFormat.format(new Date(ni.getDate())) + ", " + DateFormat.getTimeFormat(super.getContext()).format(ni.getDate()));

        // The button is configured on every bind because a recycled row may have shown another
        // item with a different listener.
        setupDeleteButton(h, ni);

        return _convertView;
    }

    /**
     * The rank is read again on each bind, so a change in the current user's rank shows at the
     * next redraw. For admins, the listener captures this row's item and replaces any listener
     * left from an earlier bind. Confirming the dialog calls onlineRemove; the "no" action is
     * null, which only closes the dialog.
     */
    private void setupDeleteButton(Holder h, final News _ni) {
        final boolean isAdmin = ERanks.ADMIN == DefaultApplication.GetUserSelfManager().getCurrentUser().getRank();
        if (!isAdmin) {
            h.button.setVisibility(View.GONE);
        } else {
            h.button.setVisibility(View.VISIBLE);
            h.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Messages.ShowYesNoMessage(
                            NewsAdapter.super.getContext().getString(R.string.delete) + ": " + _ni.getTitle() + "?",
                            NewsAdapter.super.getContext().getString(R.string.ask_delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onlineRemove(_ni);
                                }
                            }, null, NewsAdapter.super.getContext());
                }
            });
        }
    }

    /**
     * Caches the row's child views. One Holder is built per inflated view and stored in its tag.
     */
    private class Holder {

        TextView    title;
        TextView    content;
        TextView    author;
        View        button;

        public Holder(View _view) {

            title = (TextView) _view.findViewById(R.id.text_title);
            content = (TextView) _view.findViewById(R.id.text_content);
            author = (TextView) _view.findViewById(R.id.text_author);

            button = _view.findViewById(R.id.image_delete);
        }
    }

    /**
     * Counts as success only when the task reports no error and _result is non-null and true. A
     * null or false result, or an error, shows an error dialog. Its message is the generic error
     * string followed by the task's error text when there is one.
     */
    private void onlineRemove(final News _news) {

        final ADeleteNewsTask task = new ADeleteNewsTask() {
            @Override
            protected void handleResult(Boolean _result) {
                mProgress.dismiss();

                if (!super.hasError() && _result != null && _result) {
                    DefaultApplication.GetNewsManager().remove(_news);
                } else {
                    new AlertDialog.Builder(NewsAdapter.super.getContext())
                            .setTitle(R.string.error)
                            .setMessage(NewsAdapter.super.getContext().getString(R.string.error) + (super.hasError() ? super.getError() : ""))
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                }
            }
        };

        Context c = super.getContext();
        // mProgress is assigned before execute, so it is set by the time handleResult dismisses
        // it. The final false makes the dialog non-cancelable, so the user waits for the task to
        // finish.
        mProgress = ProgressDialog.show(c, c.getString(R.string.please_wait), c.getString(R.string.please_wait), true, false);

        task.execute(_news.getId());
    }

    /**
     * Called when the observed manager notifies. It redraws every row from the list shared with
     * the manager.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.notifyDataSetChanged();
    }
}
