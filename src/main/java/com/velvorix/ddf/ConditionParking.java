/*
 * Keeps one parking restriction type parsed from a ParkingRestrictionType pair; toString gives "
 * parkingRestrictionType=N" once it differs from -1, otherwise an empty string.
 */
package com.velvorix.ddf;

public class ConditionParking  extends ConditionAttributeSet {

	int  parkingRestrictionType = -1;
	
	public  ConditionParking() {
	}
	
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		if ("ParkingRestrictionType".equals(ddfAttribute[0]))
		{
			parkingRestrictionType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		return false;			
	}

	public String toString()
	{
		String attributes = "";
		
		if (parkingRestrictionType != -1)   
			attributes += " parkingRestrictionType=" + parkingRestrictionType;         
		
		return attributes;
	}
	
	
}
