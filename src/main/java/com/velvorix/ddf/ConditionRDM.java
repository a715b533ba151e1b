/*
 * Stores the time override, RDM type and PDM type integers from their name/value pairs, with -1 as
 * the unset value that toString skips.
 */
package com.velvorix.ddf;

public class ConditionRDM extends ConditionAttributeSet
{
	int  timeOverride = -1;
	int  rdmType = -1;
	int  pdmType = -1;

	public ConditionRDM()
	{
	}
	
	/**
	 * Switches on the name's first letter before the full comparison; for example {"PDMType","3"}
	 * sets pdmType to 3 and returns true, while {"Priority","3"} reaches case 'P', fails the
	 * comparison and returns false.
	 */
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		boolean match = false;
		switch (ddfAttribute[0].charAt(0))
		{		
		  case 'P' :  // PDMType
			  if ("PDMType".equals(ddfAttribute[0]))
			  {
			     pdmType = Integer.parseInt(ddfAttribute[1]);
			     match = true;
			  }
			  break;
		  case 'R' : // RDMType
			  if ("RDMType".equals(ddfAttribute[0]))
			  {
			     rdmType = Integer.parseInt(ddfAttribute[1]);
			     match = true;
			  }
			  break;
		  case 'T' :  // TimeOverride
			  if ("TimeOverride".equals(ddfAttribute[0]))
			  {
			     timeOverride = Integer.parseInt(ddfAttribute[1]);
			     match = true;
			  }
			  break;
		}
		return match;
	}
	
	
	public String toString()
	{
		String attributes = "";
		
		if (timeOverride != -1)   
			attributes += " timeOverride=" + timeOverride;         
		if (rdmType != -1)    
			attributes += " rdmType=" + rdmType;        
		if (pdmType != -1)
			attributes += " pdmType=" + pdmType;        		
		
		return attributes;
	}

	
	
}
