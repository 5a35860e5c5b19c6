/*
 * Pairs a display name with two integer resource ids, one for the full-size image and one for a
 * thumbnail. Each setter notifies observers only when it changes a value.
 */
package com.jalralin.mannschaftskasse.data;

import java.util.Observable;

public class NamedImage extends Observable
{
	
	private String mName;
	public int mRessource;
	public int mRessourceThumb;
	
	public NamedImage( String _name, int _ressource, int _ressourceThumb )
	{
		mName = _name;
		mRessource = _ressource;
		mRessourceThumb = _ressourceThumb;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public void setName( String _name )
	{
		if ( _name != null )
		{
			if ( _name.equals( mName ) == false )
			{
				mName = _name;
				// Observable notifies only while its changed flag is set, so setChanged must come
				// before notifyObservers.
				super.setChanged();
				super.notifyObservers();
			}
		}
	}
	
	public int getRessourceBig()
	{
		return mRessource;
	}
	
	public void setRessource( int _resId )
	{
		if( _resId != mRessource )
		{
			mRessource = _resId;
			super.setChanged();
			super.notifyObservers();
		}
	}
	
	public int getRessourceThumb()
	{
		return mRessourceThumb;
	}
	
	public void setRessourceThumb( int _resId )
	{
		if( _resId != mRessourceThumb )
		{
			mRessourceThumb = _resId;
			super.setChanged();
			super.notifyObservers();
		}
	}
}
