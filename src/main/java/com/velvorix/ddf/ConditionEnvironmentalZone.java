/*
 * Keeps one integer zone identifier from an EnvironmentalZoneID pair; the field starts at 0, so
 * toString prints it only when nonzero and a stored 0 is omitted.
 */
package com.velvorix.ddf;

public class ConditionEnvironmentalZone extends ConditionAttributeSet {

	int  environmentalZoneID;

	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		if ("EnvironmentalZoneID".equals(ddfAttribute[0]))
		{
			environmentalZoneID = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		return false;			
	}
	
	public String toString()
	{
		String attributes = "";
		
		if (environmentalZoneID != 0)   
			attributes += " environmentalZoneID=" + environmentalZoneID;         
		
		return attributes;
	}

	
}
