/*
 * Keeps one integer bearing parsed from a Bearing pair; toString returns " bearing=N" once set, or
 * an empty string while it is still -1.
 */
package com.velvorix.ddf;

public class ConditionDirectionTravel extends ConditionAttributeSet
{
	int bearing = -1;

	public ConditionDirectionTravel() {
	}
	
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		if ("Bearing".equals(ddfAttribute[0]))
		{
			bearing = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		return false;
	}
	
	
	public String toString()
	{
		String attributes = "";
		
		if (bearing != -1)
			attributes += " bearing=" + bearing;
		
		return attributes;
	}

}
