/*
 * Collects six integer speed attributes from name/value pairs, each parsed with Integer.parseInt
 * and left at -1 until stored; toString lists only those no longer at -1, in a fixed order.
 */
package com.velvorix.ddf;

public class ConditionSpeed extends ConditionAttributeSet {

	int speedLimitType = -1;
	int specialSpeedLimit = -1;
	int timeOverride = -1;
	int variableSpeedSignLocation = -1;
	int dependentSpeedType = -1;
	int specialSpeedType = -1;

	public ConditionSpeed()
	{
	}
	
	/**
	 * Checks the names in sequence and returns on the first exact, case-sensitive match; a
	 * non-numeric value throws NumberFormatException before the field changes, and an unknown name
	 * returns false with nothing stored.
	 */
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		// assume the attribute name is unique
		if ("DependentSpeedType".equals(ddfAttribute[0]))
		{
			dependentSpeedType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		else if ("SpecialSpeedLimit".equals(ddfAttribute[0]))
		{
			specialSpeedLimit = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		else if ("VariableSpeedSignLocation".equals(ddfAttribute[0]))
		{
			variableSpeedSignLocation = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		else if ("SpeedLimitType".equals(ddfAttribute[0]))
		{
			speedLimitType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		else if ("TimeOverride".equals(ddfAttribute[0]))
		{
			timeOverride = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		else if ("SpecialSpeedType".equals(ddfAttribute[0]))
		{
			specialSpeedType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		return false;
	}
	
	
	/**
	 * For example, after SpeedLimitType 1 and TimeOverride 30 the result is " speedLimitType=1
	 * timeOverride=30".
	 */
	public String toString()
	{
		String attributes = "";
		
		if (speedLimitType != -1)   
			attributes += " speedLimitType=" + speedLimitType;         
		if (specialSpeedLimit != -1)    
			attributes += " specialSpeedLimit=" + specialSpeedLimit;        
		if (timeOverride != -1)
			attributes += " timeOverride=" + timeOverride;        
		if (variableSpeedSignLocation != -1)
			attributes += " variableSpeedSignLocation=" + variableSpeedSignLocation;
		if (dependentSpeedType != -1)    
			attributes += " dependentSpeedType=" + dependentSpeedType;
		if (specialSpeedType != -1)   
			attributes += " specialSpeedType=" + specialSpeedType;        		
		
		return attributes;
	}

	
	
}
