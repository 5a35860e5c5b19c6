/*
 * Describes a team: a name, season and league, a logo background value, a two-slot color array,
 * and a logo address built from the team id. Setters notify observers only on a real change, and
 * setColor sends its notification through notifyChanged. Teams sort by lowercase name.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.abstracts.ADataObject;

public class Team extends ADataObject<Team>
{
	private static final long serialVersionUID = -7031084835212050806L;
	
	private int mLogoBackground;
	
	private String mName;
	private String mSeason;
	private String mLeague;
	/**
	 * The constructors replace this default with the caller's array, so the team shares that array
	 * instead of holding its own. The default has only indices 0 and 1.
	 */
	private int[] mColor = new int[2];
	
	public Team( int _id, int _logoBackground, String _name, String _season, String _league, int[] _color )
	{
		super( _id );
		mLogoBackground = _logoBackground;
		mName = _name;
		mSeason = _season;
		mLeague = _league;
		mColor = _color;
	}
	
	/**
	 * Passes no id, so getId and the logo address depend on what the base no-argument constructor
	 * sets.
	 */
	public Team( int _logoBackground, String _name, String _season, String _league, int[] _color )
	{
		mLogoBackground = _logoBackground;
		mName = _name;
		mSeason = _season;
		mLeague = _league;
		mColor = _color;
	}
	
	public String getLogoUrl()
	{
		// The system property mannschaftskasse.logourl can replace the base address. The id is
		// appended as "tclogo_<id>.png", so id 7 ends in "tclogo_7.png". Nothing is inserted
		// between the two parts, so the base must end with a slash.
		return System.getProperty("mannschaftskasse.logourl", "http://203.0.113.10/Serverdienste/TeamCash/logos/") + "tclogo_" + getId() + ".png";
	}
	
	public int getLogoBackground()
	{
		return mLogoBackground;
	}

	public void setLogoBackground( int _logoBackground )
	{
		if ( _logoBackground != mLogoBackground )
		{
			mLogoBackground = _logoBackground;
			super.setChanged();
			super.notifyObservers();
		}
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
				super.setChanged();
				super.notifyObservers();
			}
		}
	}
	
	public String getSeason()
	{
		return mSeason;
	}
	
	public void setSeason( String _season )
	{
		if ( _season != null )
		{
			if ( _season.equals( mSeason ) == false )
			{
				mSeason = _season;
				super.setChanged();
				super.notifyObservers();
			}
		}
	}
	
	public String getLeague()
	{
		return mLeague;
	}
	
	public void setLeague( String _League )
	{
		if ( _League != null )
		{
			if ( _League.equals( mLeague ) == false )
			{
				mLeague = _League;
				super.setChanged();
				super.notifyObservers();
			}
		}
	}
	
	/**
	 * _i indexes the color array, and any index outside its length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getColor( int _i )
	{
		return mColor[_i];
	}
	
	public void setColor( int _col, int _i )
	{
		if ( _col != mColor[_i] )
		{
			mColor[_i] = _col;
			notifyChanged();
		}
	}
	
	public String toString()
	{
		return mName;
	}
	
	/**
	 * Public, so code outside the setters can also raise a change notification.
	 */
	public void notifyChanged()
	{
		super.setChanged();
		super.notifyObservers();
	}

	@Override
	public int compareTo( Team _another )
	{
		return mName.toLowerCase().compareTo( _another.getName().toLowerCase() );
	}
}
