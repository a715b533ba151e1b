/*
 * Collects driver alert and traffic sign attributes from name/value string pairs.
 * storeConditionAttribute fills one field per call, keyed by the exact name, and toString lists
 * the fields holding something other than their unset value. Unset is -1 for direction and the int
 * traffic sign fields, null for the strings, a space for the vehicle chars and 0 for the rest.
 * Strings are kept as given, vehicle flags keep only their first character, and the others are
 * parsed as numbers.
 */
package com.velvorix.ddf;

public class ConditionDriverAlert extends ConditionAttributeSet {

	int     direction = -1;
	String  signDuration = null;
	String  signPrewarning = null;
	/**
	 * Only the first character of the value is kept; the default space stands for unset, and any
	 * other character is printed.
	 */
	char    signVehicleAutoTrailer = ' ';
	char    signVehicleBus = ' ';
	char    signVehicleHeavyTruck = ' ';
	char    signVehicleMotorcycle = ' ';
	char    signVehicleMotorhome = ' ';
	char    signVehicleTruck = ' ';
	int     trafficSignCategory = -1;
	int     trafficSignType = -1;
	String  trafficSignValue = null;
	/**
	 * Parsed with Byte.parseByte, which throws NumberFormatException for values outside -128 to
	 * 127, such as "200".
	 */
	byte    signalSignLocation;
	byte    weatherType;
	byte    importanceIndicator;
	int     generalWarningSignType;
	int     signValidityTime;
	byte    railwayCrossingType;

	/**
	 * Switches on the first letter of the name and then compares the full name; a letter with no
	 * case, or a name matching none of that letter's candidates, leaves every field unchanged and
	 * returns false. Storing the same name twice overwrites the earlier value. An empty name
	 * throws StringIndexOutOfBoundsException.
	 */
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		boolean match = false;
		switch (ddfAttribute[0].charAt(0))
		{
		  case 'D' : // Direction
			  if ("Direction".equals(ddfAttribute[0]))
			  {
				  direction = Integer.parseInt(ddfAttribute[1]);
				  match = true;
			  }
			  break;
		  case 'G' : // GeneralWarningSignType
			  if ("GeneralWarningSignType".equals(ddfAttribute[0]))
			  {
				  generalWarningSignType = Integer.parseInt(ddfAttribute[1]);
				  match = true;
			  }
			  break;
		  case 'I' : // ImportanceIndicator
			  if ("ImportanceIndicator".equals(ddfAttribute[0]))
			  {
				  importanceIndicator = Byte.parseByte(ddfAttribute[1]);
				  match = true;
			  }
			  break;
		  case 'R' : // RailwayCrossingType
			  if ("RailwayCrossingType".equals(ddfAttribute[0]))
			  {
				  railwayCrossingType = Byte.parseByte(ddfAttribute[1]);
				  match = true;
			  }
			  break;
		  // All nine names starting with S share this branch, so another S name belongs here as a
		  // further else-if rather than as a new case.
		  case 'S' : 
			  if ("SignDuration".equals(ddfAttribute[0]))
			  {
				  // The string is stored without parsing, so any text, even an empty one, counts
				  // as set.
				  signDuration = ddfAttribute[1];
				  match = true;
			  }
			  else if ("SignPrewarning".equals(ddfAttribute[0]))
			  {
			      signPrewarning = ddfAttribute[1];
			      match = true;
			  }
			  else if ("SignVehicleAutoTrailer".equals(ddfAttribute[0]))
			  {
				  signVehicleAutoTrailer = ddfAttribute[1].charAt(0);
				  match = true;
			  }
			  else if ("SignVehicleBus".equals(ddfAttribute[0]))
			  {
				  // For example {"SignVehicleBus","Yes"} stores 'Y'; an empty value throws
				  // StringIndexOutOfBoundsException.
				  signVehicleBus = ddfAttribute[1].charAt(0);
				  match = true;
			  }
			  else if ("SignVehicleHeavyTruck".equals(ddfAttribute[0]))
			  {
				  signVehicleHeavyTruck = ddfAttribute[1].charAt(0);
				  match = true;
			  }
			  else if ("SignVehicleMotorcycle".equals(ddfAttribute[0]))
			  {
				  signVehicleMotorcycle = ddfAttribute[1].charAt(0);
				  match = true;
			  }
			  else if ("SignVehicleMotorhome".equals(ddfAttribute[0]))
			  {
				  signVehicleMotorhome = ddfAttribute[1].charAt(0);
				  match = true;
			  }
			  else if ("SignVehicleTruck".equals(ddfAttribute[0]))
			  {
				  signVehicleTruck = ddfAttribute[1].charAt(0);
				  match = true;
			  }
			  else if ("SignalSignLocation".equals(ddfAttribute[0]))
			  {
				  signalSignLocation = Byte.parseByte(ddfAttribute[1]);
				  match = true;
			  }
			  else if ("SignValidityTime".equals(ddfAttribute[0]))
			  {
				  signValidityTime = Integer.parseInt(ddfAttribute[1]);
				  match = true;
			  }
			  break;
		  case 'T' :
			  if ("TrafficSignCategory".equals(ddfAttribute[0]))
			  {
				  trafficSignCategory = Integer.parseInt(ddfAttribute[1]);
				  match = true;
			  }
			  else if ("TrafficSignType".equals(ddfAttribute[0]))
			  {
				  trafficSignType = Integer.parseInt(ddfAttribute[1]);
				  match = true;
			  }
			  else if ("TrafficSignValue".equals(ddfAttribute[0]))
			  {
				  trafficSignValue = ddfAttribute[1];
				  match = true;
			  }
			  break;
		  case 'W' : // WeatherType
			  if ("WeatherType".equals(ddfAttribute[0]))
			  {
				  weatherType = Byte.parseByte(ddfAttribute[1]);
				  match = true;
			  }
			  break;
		}
		return match;
	}
	
	
	/**
	 * Fields are appended in a fixed order, each with a leading space, regardless of the order
	 * they were stored in.
	 */
	public String toString()
	{
		String attributes = "";
		
		// A stored direction of -1 looks unset and is skipped.
		if (direction != -1)   
			attributes += " direction=" + direction;         
		if (signDuration != null)    
			attributes += " signDuration=" + signDuration;        
		if (signPrewarning != null)
			attributes += " signPrewarning=" + signPrewarning;        
		if (signVehicleAutoTrailer != ' ') 
			attributes += " signVehicleAutoTrailer=" + signVehicleAutoTrailer;
		if (signVehicleBus != ' ')
			attributes += " signVehicleBus=" + signVehicleBus;        
		if (signVehicleHeavyTruck != ' ')   
			attributes += " signVehicleHeavyTruck=" + signVehicleHeavyTruck;
		if (signVehicleMotorcycle != ' ') 
			attributes += " signVehicleMotorcycle=" + signVehicleMotorcycle;
		if (signVehicleMotorhome != ' ') 
			attributes += " signVehicleMotorhome=" + signVehicleMotorhome;        
		if (signVehicleTruck != ' ') 
			attributes += " signVehicleTruck=" + signVehicleTruck;        
		if (trafficSignCategory != -1)
			attributes += " trafficSignCategory=" + trafficSignCategory; 
		if (trafficSignType != -1)
			attributes += " trafficSignType=" + trafficSignType;        
		if (trafficSignValue != null)
			attributes += " trafficSignValue=" + trafficSignValue;        
		// The byte fields, generalWarningSignType and signValidityTime use 0 as unset because they
		// start at 0, so a parsed 0 is not printed.
		if (signalSignLocation != 0)
			attributes += " signalSignLocation=" + signalSignLocation;        
		if (weatherType != 0)
			attributes += " weatherType=" + weatherType;        
		if (railwayCrossingType != 0)    
			attributes += " railwayCrossingType=" + railwayCrossingType;
		if (importanceIndicator != 0)   
			attributes += " importanceIndicator=" + importanceIndicator;        
		if (generalWarningSignType != 0)
			attributes += " generalWarningSignType=" + generalWarningSignType;
		if (signValidityTime != 0)
			attributes += " signValidityTime=" + signValidityTime;
		
		return attributes;
	}


	
}
