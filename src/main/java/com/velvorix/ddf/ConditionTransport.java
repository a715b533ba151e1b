/*
 * Holds the transport condition attributes of one record as typed fields, filled one name/value
 * pair at a time and printed back as text. storeConditionAttribute matches the attribute name in
 * element 0 and parses element 1 into the matching field. toString lists only the fields that have
 * left their unset value, which is -1 for ints, null for strings and 0 for trailerType.
 */
package com.velvorix.ddf;

public class ConditionTransport extends ConditionAttributeSet
{
	/**
	 * Each int field starts at -1, which toString reads as unset, so a parsed value of -1 is also
	 * left out of the output.
	 */
	int direction = -1;
	int directionClosure = -1;
	int heightRestriction = -1;
	int lengthRestriction = -1;
	int physicalStructureType = -1;
	int speedLimitType = -1;
	int specialSpeedType = -1;
	int timeOverride = -1;
	int transportSpeedLimit = -1;
	int transportSpeedType = -1;

	int hazardousMaterialType = -1;
	int weightRestriction = -1;
	int widthRestriction = -1;
	int preferredRouteType = -1;
	/**
	 * String-valued attributes keep the raw text of element 1 unparsed, and null means the
	 * attribute was never received.
	 */
	String weightDependent = null;

	/**
	 * With no initializer this byte starts at 0, and toString treats 0 as unset for it instead of
	 * -1.
	 */
	byte trailerType;
	int weightPerAxleRestriction = -1;
	int numberOfAxles = -1;
	int kpraLength = -1;
	String hazmatPermitRequired = null;

	int weatherType = -1;

	@Override
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		// Element 0 is the attribute name, compared case-sensitively, and element 1 is its value.
		// Once a name matches, the array needs at least two elements. An unknown name reads only
		// element 0. A repeated name overwrites the earlier value. Integer.parseInt throws
		// NumberFormatException for text such as "12a" or an empty value.
		if ("Direction".equals(ddfAttribute[0]))
		{
			direction = Integer.parseInt(ddfAttribute[1]);
			// Returning at once ends the chain on the first match. The names are all distinct, so
			// the order of the checks does not change the result.
			return true;
		}
		
		if ("DirectionClosure".equals(ddfAttribute[0]))
		{
			directionClosure = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("PreferredRouteType".equals(ddfAttribute[0]))
		{
			preferredRouteType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("HazardousMaterialType".equals(ddfAttribute[0]))
		{
			hazardousMaterialType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("HeightRestriction".equals(ddfAttribute[0]))
		{
			heightRestriction = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("LengthRestriction".equals(ddfAttribute[0]))
		{
			lengthRestriction = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("PhysicalStructureType".equals(ddfAttribute[0]))
		{
			physicalStructureType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("SpeedLimitType".equals(ddfAttribute[0]))
		{
			speedLimitType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("TimeOverride".equals(ddfAttribute[0]))
		{
			timeOverride = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("TransportSpeedLimit".equals(ddfAttribute[0]))
		{
			transportSpeedLimit = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("TransportSpeedType".equals(ddfAttribute[0]))
		{
			transportSpeedType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("TrailerType".equals(ddfAttribute[0]))
		{
			// Byte.parseByte accepts only -128 to 127, so "200" throws NumberFormatException
			// instead of wrapping.
			trailerType = Byte.parseByte(ddfAttribute[1]);
			return true;
		}

		if ("WeightRestriction".equals(ddfAttribute[0]))
		{
			weightRestriction = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("WidthRestriction".equals(ddfAttribute[0]))
		{
			widthRestriction = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("WeightDependent".equals(ddfAttribute[0]))
		{
			// The value is stored as the raw string, so nothing can fail to parse here.
			weightDependent = ddfAttribute[1];
			return true;
		}

		if ("WeatherType".equals(ddfAttribute[0]))
		{
			weatherType  = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("WeightPerAxleRestriction".equals(ddfAttribute[0]))
		{
			weightPerAxleRestriction = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("NumberOfAxles".equals(ddfAttribute[0]))
		{
			numberOfAxles = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("KPRALength".equals(ddfAttribute[0]))
		{
			kpraLength = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		if ("HazmatPermitRequired".equals(ddfAttribute[0]))
		{
			hazmatPermitRequired = ddfAttribute[1];
			return true;
		}

		// False means the name is not one of the transport attributes, and no field has been
		// changed.
		return false;
	}

	@Override
	public String toString()
	{
		// For example, with direction 2 and weightDependent "Y" set, the result is " direction=2
		// weightDependent=Y". Each pair has a leading space, and pairs come in this fixed order
		// rather than the order they were received. With nothing set the result is the empty
		// string.
		String attributes = "";
		if (direction  != -1) attributes += " direction=" + direction;
		if (directionClosure  != -1) attributes += " directionClosure=" + directionClosure;
		if (heightRestriction  != -1) attributes += " heightRestriction=" + heightRestriction;
		if (lengthRestriction  != -1) attributes += " lengthRestriction=" + lengthRestriction;
		if (physicalStructureType  != -1) attributes += " physicalStructureType=" + physicalStructureType;
		if (speedLimitType  != -1) attributes += " speedLimitType=" + speedLimitType;
		if (specialSpeedType  != -1) attributes += " specialSpeedType=" + specialSpeedType;
		if (timeOverride  != -1) attributes += " timeOverride=" + timeOverride;
		if (transportSpeedLimit  != -1) attributes += " transportSpeedLimit=" + transportSpeedLimit;
		if (transportSpeedType  != -1) attributes += " transportSpeedType=" + transportSpeedType;
		if (hazardousMaterialType  != -1) attributes += " hazardousMaterialType=" + hazardousMaterialType;
		if (weightRestriction  != -1) attributes += " weightRestriction=" + weightRestriction;
		if (widthRestriction  != -1) attributes += " widthRestriction=" + widthRestriction;
		if (weightDependent  != null) attributes += " weightDependent=" + weightDependent;
		if (trailerType  != 0) attributes += " trailerType=" + trailerType;
		if (preferredRouteType  != -1) attributes += " preferredRouteType=" + preferredRouteType;
		if (weightPerAxleRestriction  != -1) attributes += " weightPerAxleRestriction=" + weightPerAxleRestriction;
		if (numberOfAxles  != -1) attributes += " numberOfAxles=" + numberOfAxles;
		if (kpraLength  != -1) attributes += " kpraLength=" + kpraLength;
		if (hazmatPermitRequired  != null) attributes += " hazmatPermitRequired=" + hazmatPermitRequired;
		if (weatherType  != -1) attributes += " weatherType=" + weatherType;

		return attributes;
	}

}
