/*
 * Feeds the users manager's user list to a spinner, one text_item row per user, and registers no
 * observer.
 */
package com.jalralin.mannschaftskasse.adapters.users;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.User;

/**
 * Contains {@link User}s.
 * 
 * @see ArrayAdapter
 * 
 */
public class UsersSpinnerAdapter extends ArrayAdapter<User> {

    /**
     * Construct
     * 
     * @param _context
     *            {@link Context}
     */
    public UsersSpinnerAdapter(Context _context) {
        // With no text view id given, ArrayAdapter needs text_item to be a single TextView, which
        // it fills with each User's toString().
        super(_context, R.layout.text_item, DefaultApplication.GetUsersManager().getListPointer());
    }
}
