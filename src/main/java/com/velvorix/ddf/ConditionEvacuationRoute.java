/*
 * Records the event type and evacuation bearing parsed from EventType and EvacuationBearing pairs;
 * other names return false and change nothing. Each field stays -1 until stored, and toString
 * skips fields still at -1.
 */
package com.velvorix.ddf;

public class ConditionEvacuationRoute extends ConditionAttributeSet
{
	int      eventType = -1;
	int      evacuationBearing = -1;

	public ConditionEvacuationRoute() {
	}




	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		boolean match = false;		
		if ("EventType".equals(ddfAttribute[0]))
		{
		   eventType = Integer.parseInt(ddfAttribute[1]);
		   match = true;
		}
		else if ("EvacuationBearing".equals(ddfAttribute[0]))
		{
		   evacuationBearing = Integer.parseInt(ddfAttribute[1]);
		   match = true;
		}
		return match;
	}
	
	
	public String toString()
	{
		String attributes = "";
				
		if (eventType != -1)
			attributes += " eventType=" + eventType;
		if (evacuationBearing != -1)
			attributes += " evacuationBearing=" + evacuationBearing;
		
		return attributes;
	}

}
