/*
 * Turns a duration in milliseconds into German text listing years down to seconds, skipping zero
 * units and separating parts with commas.
 */
package com.jalralin.mannschaftskasse.util;

public class HumanValueConverter
{

	public String MsToTimeSpan(long _milliseconds)
	{
		// A year counts 365.25 days (31,557,600,000 ms) and a month a twelfth of 365 days
		// (2,628,000,000 ms); each smaller unit takes only what the larger ones leave.
		final int YEAR = (int)(_milliseconds / (long)(1000L * 60 * 60 * 24 * 365.25));
		_milliseconds -= YEAR * (long)(1000L * 60 * 60 * 24 * 365.25);
		final int MONTH = (int)(_milliseconds / (1000L * 60 * 60 * 24 * 365 / 12));
		_milliseconds -= MONTH * (1000L * 60 * 60 * 24 * 365 / 12);
		final int WEEK = (int)(_milliseconds / (1000L * 60 * 60 * 24 * 7));
		_milliseconds -= WEEK * (1000L * 60 * 60 * 24 * 7);
		final int DAY = (int)(_milliseconds / (1000L * 60 * 60 * 24));
		_milliseconds -= DAY * (1000L * 60 * 60 * 24);
		final int HOUR = (int)(_milliseconds / (1000L * 60 * 60));
		_milliseconds -= HOUR * (1000L * 60 * 60);
		final int MINUTE = (int)(_milliseconds / (1000L * 60));
		_milliseconds -= MINUTE * (1000L * 60);
		final int SECOND = (int)(_milliseconds / 1000);
		
		// Example: 90,061,000 ms gives "1Tag, 1Stunde, 1Minute, 1Sekunde", with no space before
		// the unit; inputs under one second, zero and negative values give an empty string.
		String result = "";
		
		if(YEAR > 0)
		{
			result += YEAR + (YEAR == 1 ? "Jahr" : "Jahren");
		}
		if(MONTH > 0)
		{
			if(!result.isEmpty())
				result += ", ";
			
			result += MONTH + (MONTH == 1 ? "Monat" : "Monaten");
		}
		if(WEEK > 0)
		{
			if(!result.isEmpty())
				result += ", ";
			
			result += WEEK + (WEEK == 1 ? "Woche" : "Wochen");
		}
		if(DAY > 0)
		{
			if(!result.isEmpty())
				result += ", ";
			
			result += DAY + (DAY == 1 ? "Tag" : "Tagen");
		}if(HOUR > 0)
		{
			if(!result.isEmpty())
				result += ", ";
			
			result += HOUR + (HOUR == 1 ? "Stunde" : "Stunden");
		}if(MINUTE > 0)
		{
			if(!result.isEmpty())
				result += ", ";
			
			result += MINUTE + (MINUTE == 1 ? "Minute" : "Minuten");
		}
		if(SECOND > 0)
		{
			if(!result.isEmpty())
				result += ", ";
			
			result += SECOND + (SECOND == 1 ? "Sekunde" : "Sekunden");
		}
		
		return result;
	}
}
