/*
 * Defines a reusable preset for defrayals: a name, a description and a default price, with its own
 * long id kept apart from the base object's id. getParsableString writes the preset as a JSON
 * object, and fromString reads it back. When the text is not such JSON, fromString falls back to a
 * "name_price" form. Setters notify observers only on a real change, and templates sort by
 * lowercase name.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.abstracts.ADataObject;

import org.json.JSONObject;

public class DefrayalTemplate extends ADataObject<DefrayalTemplate>
{
	private static final long serialVersionUID = 7983161435223490580L;
	
	private String mName;
	private String mDescription;
	private double mDefaultPrice;
	/**
	 * Kept separate from the inherited id and read through getMyId.
	 */
	private long mId;
	
	public DefrayalTemplate(long _id, String _name, String _desc, double _price)
	{
		super();
		mName = _name;
		mDefaultPrice = _price;
		mDescription = _desc;
		mId = _id;
	}
	
	public long getMyId()
	{
		return mId;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	public void setName( String _name )
	{
		if ( _name != null )
		{
			if ( _name.equals( mName ) == false )
			{
				mName = _name;
				setChanged();
				notifyObservers();
			}
		}
	}
	
	public void setDescription( String _description )
	{
		if ( _description != null )
		{
			if ( _description.equals( mDescription ) == false )
			{
				mDescription = _description;
				setChanged();
				notifyObservers();
			}
		}
	}
	
	public double getDefaultPrice()
	{
		return mDefaultPrice;
	}
	
	public void setDefaultPrice( double _price )
	{
		if ( _price != mDefaultPrice )
		{
			mDefaultPrice = _price;
			setChanged();
			notifyObservers();
		}
	}
	
	@Override
	public String toString()
	{
		return mName;
	}
	
	/**
	 * The id comes from the caller, and any "id" key inside the JSON is not read. A missing name,
	 * description or price key makes the JSON path throw and fall through to the underscore form.
	 */
	public static DefrayalTemplate fromString( long _id, String _template )
	{
		try
		{
			JSONObject jo = new JSONObject( _template );
			return new DefrayalTemplate( _id, jo.getString( "name" ), jo.getString( "description" ), jo.getDouble( "price" ) );
		}
		catch( Exception e )
		{
			// Splits at the last underscore, so names may contain underscores: "Beer_Night_2.5"
			// gives the name "Beer_Night" and the price 2.5. Returns null when there is no
			// underscore or the price part is not a number.
			int sep = _template.lastIndexOf( '_' );
			if ( sep >= 0 )
			{
				String name = _template.substring( 0, sep );
				try
				{
					double price = Double.parseDouble( _template.substring( sep + 1 ) );
					return new DefrayalTemplate( _id, name, "", price );
				} catch ( Exception ee ) {}
			}
		}
		return null;
	}
	
	public String getParsableString()
	{
		
		try
		{
			JSONObject jo = new JSONObject();
			jo.put( "name", mName );
			jo.put( "description", mDescription );
			jo.put( "price", mDefaultPrice );
			jo.put( "id", mId );
			return jo.toString();
		}
		catch( Exception e )
		{
			// Produces the same underscore form that fromString accepts as its fallback.
			return mName + "_" + Double.toString( mDefaultPrice );
		}
	}
	
	@Override
	public int compareTo( DefrayalTemplate _another )
	{
		return mName.toLowerCase().compareTo( _another.getName().toLowerCase() );
	}
}
