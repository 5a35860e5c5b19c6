/*
 * Holds one news entry with an author, title, date and text. Setters notify observers only when
 * the value changes, and entries sort newest first, then by lowercase title.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.abstracts.ADataObject;

public class News extends ADataObject<News>
{
	
	private static final long serialVersionUID = -7237630288272296454L;

	private User mAuthor;
	private String  mTitle;
	private long mDate;
	private String  mText;
	
	public News( User _author, String _title, long _date, String _text )
	{
		super();
		mAuthor = _author;
		mTitle = _title;
		mDate = _date;
		mText = _text;
	}
	
	public News( int _id, User _author, String _title, long _date, String _text )
	{
		super( _id );
		mAuthor = _author;
		mTitle = _title;
		mDate = _date;
		mText = _text;
	}
	
	public void setAuthor( User _author )
	{
		// Compares by reference, so an equal but distinct User object still counts as a change.
		if (  mAuthor != _author )
		{
			mAuthor = _author;
			super.setChanged();
			super.notifyObservers();
		}
	}
	
	public User getAuthor()
	{
		return mAuthor;
	}
	
	public void setTitle( String _title )
	{
		// This setter accepts null. A null current title always counts as a change, and passing
		// null replaces a non-null title.
		if ( mTitle == null || ( mTitle.equals( _title ) == false ) )
		{
			mTitle = _title;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setDate( long _date )
	{
		if ( _date != mDate )
		{
			mDate = _date;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public long getDate()
	{
		return mDate;
	}
	
	public void setText( String _text )
	{
		if ( mText == null || ( mText.equals( _text ) == false ) )
		{
			mText = _text;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public String getText()
	{
		return mText;
	}
	
	@Override
	public int compareTo( News _another )
	{
		// Reads the other entry's date field directly and puts later dates first. Equal dates fall
		// back to the titles, which must then be non-null.
		int res = (int)Math.signum( _another.mDate - mDate );
		if ( res == 0 )
			res = mTitle.toLowerCase().compareTo( _another.getTitle().toLowerCase() );
		return res;
	}
}
