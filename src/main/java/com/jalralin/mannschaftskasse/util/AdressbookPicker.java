/*
 * Turns a contact picked from the address book into a new User: the name is read from the picked
 * URI, then the e-mail and, if asked, the phone are looked up by contact id. The lookups chain
 * through callbacks because several addresses or numbers make the user choose one in a dialog
 * first, so _do receives the User only after every requested field is set.
 */
package com.jalralin.mannschaftskasse.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.interfaces.IParamAction;

public class AdressbookPicker
{
	/**
	 * Copies the column value of every row into an array; one row goes straight to the handler,
	 * more rows open a choice dialog. Example: a contact with two e-mails shows both under the
	 * email title, and the tapped one is passed on.
	 */
	private static void retrieveCursorResults(Cursor _cursor, String _columnId, int _titleId, IParamAction<String> _handleResult, Context _context)
	{
		String[] result = null;
		
		int idx = _cursor.getColumnIndex(_columnId);
		final int resultCount = _cursor.getCount();
		if(resultCount > 0)
		{
			result = new String[resultCount];
			_cursor.moveToFirst();
			
			for(int i=0; i<resultCount;i++)
			{
				// Strings are copied out here so a later dialog choice no longer needs the cursor,
				// which the caller closes right after.
				result[i] = _cursor.getString(idx);
				_cursor.moveToNext();
			}
		}
		
		if(result != null)
		{
			//1 Ergebnis: Keine Auswahl erforderlich
			if(result.length == 1)
			{
				_handleResult.Do(result[0]);
			}
			else
			{
				showSelectionDialog(_titleId, result, _handleResult, _context);
			}
		}
		
	}
	
	private static void showSelectionDialog(int _titleId, final String[] _options, final IParamAction<String> _handleResult, Context _context)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
		dialog.setTitle(_titleId);
		dialog.setItems(_options, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				_handleResult.Do(_options[which]);
			}
		});
		dialog.show();
	}
	
	private static void retrieveEmail(final String _contactId, final IParamAction<String> _handleResult, final Context _context) 
	{
		Cursor cursor = null;
		// Any exception is caught silently, and the handler is then left uncalled unless it had
		// already run.
		try
		{
			cursor = _context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?", new String[] { _contactId }, null);

			// No matching rows means no address; the handler gets an empty string so the chain
			// still continues.
			if(cursor.getCount() > 0)
			{
				retrieveCursorResults(cursor, Email.DATA, R.string.email, _handleResult, _context);
			}
			else
			{
				_handleResult.Do("");
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
	}

	
	/**
	 * Works like retrieveEmail but on phone data, titled with the phone string.
	 */
	static void retrievePhone(final String _contactId, final IParamAction<String> _handleResult, final Context _context)
	{
		Cursor cursor = null;
		try
		{
			cursor = _context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] { _contactId }, null);

			if(cursor.getCount() > 0)
			{
				retrieveCursorResults(cursor, Phone.DATA, R.string.phone, _handleResult, _context);
			}
			else
			{
				_handleResult.Do("");
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
	}
	
	public static void AdressbookPickerResult(final Intent _data, final Context _context, final IParamAction<User> _do, final boolean _retrievePhone)
	{
		final User result = new User();
		final Uri uri = _data.getData();
		if(uri != null)
		{
			Cursor c = null;
			try
			{
				// Only the contact id and display name are read from the picked URI; a missing URI
				// or empty cursor ends without calling _do.
				c = _context.getContentResolver().query(uri, new String[] {BaseColumns._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
				if (c != null && c.moveToFirst()) 
				{
					final String id = c.getString(0);
					result.setName(c.getString(1));
					
					retrieveEmail(id, new IParamAction<String>()
					{
						@Override
						public void Do(String _mail)
						{
							result.setMail(_mail);
							
							// The phone lookup starts only after an e-mail is chosen, so _do sees
							// both fields set.
							if(_retrievePhone)
							{
								retrievePhone(id, new IParamAction<String>()
								{
									@Override
									public void Do(String _phone)
									{
										result.setPhone(_phone);
										_do.Do(result);
									}
								}, _context);
							}
							else
								_do.Do(result);
						}
					}, _context);
					
				}
			} 
			finally 
			{
				if (c != null)
					c.close();
			}
		}
	}
}
