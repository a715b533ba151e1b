/*
 * Holds access and carpool attributes parsed from name/value string pairs. Each call to
 * storeConditionAttribute sets at most one field, and toString renders only the fields that differ
 * from their initial values. Those initial values (-1, false or a space) also serve as "unset".
 */
package com.velvorix.ddf;

public class ConditionAccessAndHOV extends ConditionAttributeSet {

	/**
	 * Parsed with Integer.parseInt, so a stored -1 looks the same as never stored and is not
	 * printed.
	 */
	int      minPassengers = -1;
	boolean  isHybridCar = false;
	boolean  motorcycle = false;
	boolean  alternateFuel = false;
	boolean  feePayCarpool = false;
	char     seasonalClosure = ' ';
	int      timeOverride = -1;
	boolean  hybridCarCarpool = false;
	boolean  motorcycleCarpool = false;
	
	
	
	
	public ConditionAccessAndHOV() {
	}




	/**
	 * Dispatches on the name's first character, then confirms the whole name, so an unknown name
	 * with a known first letter still returns false. Flags become true only when the value starts
	 * with uppercase Y, so {"Motorcycle","yes"} stores false but returns true. An empty name or
	 * empty flag value throws StringIndexOutOfBoundsException, and a non-numeric number throws
	 * NumberFormatException.
	 */
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		boolean match = false;
		
		switch (ddfAttribute[0].charAt(0))
		{
		  case 'A' : // AlternateFuelCarpool
			  if ("AlternateFuelCarpool".equals(ddfAttribute[0]))
			  {
				  alternateFuel = ddfAttribute[1].charAt(0) == 'Y';
				  match = true;
			  }
			  break;
		  case 'F' : // FeePayCarpool 
			  if ("FeePayCarpool".equals(ddfAttribute[0]))
			  {
				  feePayCarpool = ddfAttribute[1].charAt(0) == 'Y';
				  match = true;				  
			  }
			  break;
		  case 'H' : // HybridCar isHybridCar  hybridCarCarpool
			  if ("HybridCar".equals(ddfAttribute[0]))
			  {
				  isHybridCar = ddfAttribute[1].charAt(0) == 'Y';
				  match = true;				  
			  }
			  else if ("HybridCarCarpool".equals(ddfAttribute[0]))
			  {
				  hybridCarCarpool = ddfAttribute[1].charAt(0) == 'Y';
				  match = true;				  
			  }
			  break;
		  case 'M' : // MinPassengers Motorcycle MotorcycleCarpool
			  if ("MinPassengers".equals(ddfAttribute[0]))
			  {
			     minPassengers = Integer.parseInt(ddfAttribute[1]);
			     match = true;
			  }
			  else if ("Motorcycle".equals(ddfAttribute[0]))
			  {
				  motorcycle = ddfAttribute[1].charAt(0) == 'Y';
				  match = true;
			  }
			  else if ("MotorcycleCarpool".equals(ddfAttribute[0]))
			  {
				  motorcycleCarpool = ddfAttribute[1].charAt(0) == 'Y';
				  match = true;
			  }
			  break;
		  case 'S' : // SeasonalClosure
			  if ("SeasonalClosure".equals(ddfAttribute[0]))
			  {
			     seasonalClosure = ddfAttribute[1].charAt(0);
			     match = true;
			  }
			  break;
		  case 'T' : // TimeOverride
			  if ("TimeOverride".equals(ddfAttribute[0]))
			  {
			     timeOverride = Integer.parseInt(ddfAttribute[1]);
			     match = true;
			  }
			  break;
		}
		return match;
	}
	
	
	/**
	 * Each set field adds a leading space, so nothing set gives an empty string and only
	 * minPassengers 2 gives " minPassengers=2".
	 */
	public String toString()
	{
		String attributes = "";
		
		if (minPassengers != -1)
			attributes += " minPassengers=" + minPassengers;
		if (isHybridCar)
			attributes += " isHybridCar=" + isHybridCar;
		if (motorcycle)
			attributes += " motorcycle=" + motorcycle;
		if (alternateFuel)
			attributes += " alternateFuel=" + alternateFuel;
		if (feePayCarpool)
			attributes += " feePayCarpool=" + feePayCarpool;
		if (seasonalClosure != ' ')
			attributes += " seasonalClosure=" + seasonalClosure;
		if (timeOverride != -1)
			attributes += " timeOverride=" + timeOverride;
		if (hybridCarCarpool)
			attributes += " hybridCarCarpool=" + hybridCarCarpool;
		if (motorcycleCarpool)
			attributes += " motorcycleCarpool=" + motorcycleCarpool;
		
		return attributes;
	}

}
