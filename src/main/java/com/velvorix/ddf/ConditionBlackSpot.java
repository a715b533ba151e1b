/*
 * Stores the direction and black spot source integers from Direction and BlackspotSource
 * name/value pairs; -1 marks a field as unset and toString omits it, so a parsed -1 is never
 * printed.
 */
package com.velvorix.ddf;

public class ConditionBlackSpot extends ConditionAttributeSet {

	int direction = -1;
	int blackSpotSource = -1;

	public ConditionBlackSpot() {
		super();
	}
	
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		if ("Direction".equals(ddfAttribute[0]))
		{
			direction = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		else if ("BlackspotSource".equals(ddfAttribute[0]))
		{
			blackSpotSource = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		return false;
	}
	
	public String toString()
	{
		String attributes = "";
		
		if (direction != -1)
			attributes += " direction=" + direction;
		if (blackSpotSource != -1)
			attributes += " blackSpotSource=" + blackSpotSource;
		
		return attributes;
	}
}
