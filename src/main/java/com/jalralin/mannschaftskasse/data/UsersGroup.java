/*
 * A named user group. setName notifies observers only on a real change, update copies the name
 * silently, and notifyChanged lets callers force a notification. Groups sort by name, ignoring
 * case.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.abstracts.ADataObject;

public class UsersGroup extends ADataObject<UsersGroup>
{

	private static final long	serialVersionUID	= -1979020111133943429L;
	private String				mName;

	public UsersGroup( int _id, String _name ) {
		super( _id );
		this.mName = _name;
	}

	public UsersGroup( String _name ) {
		super();
		this.mName = _name;
	}

	public void update( UsersGroup _updateData )
	{
		this.mName = _updateData.getName();
	}

	public String getName()
	{
		return this.mName;
	}

	public void setName( String _name )
	{
		if ( _name != null && !_name.equals( this.mName ) ) {
			this.mName = _name;
			super.setChanged();
			super.notifyObservers();
		}
	}

	@Override
	public String toString()
	{
		return this.mName;
	}

	/**
	 * Notifies unconditionally, even though this object itself has not changed.
	 */
	public void notifyChanged()
	{
		super.setChanged();
		super.notifyObservers();
	}

	@Override
	public int compareTo( UsersGroup _another )
	{
		// Compares lower-cased names, so "a-Team" sorts before "B-Team".
		return this.mName.toLowerCase().compareTo( _another.mName.toLowerCase() );
	}
}
