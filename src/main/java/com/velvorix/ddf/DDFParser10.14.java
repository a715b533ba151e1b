package com.velvorix.ddf;

import org.apache.log4j.Logger;

/**
 * The only state shown is the logger; the attribute methods read and write only the objects they
 * are given.
 */
public class DDFParser10 extends Thread
{
	/**
	 * Starts as null, yet every attribute method logs through it on invalid input. It must
	 * therefore be assigned before any invalid attribute is parsed.
	 */
	Logger logger = null;

	/*
	 * Applies one parsed attribute (name, value, operation name) to the link. When a modify
	 * operation is given, the operation is recorded and the matching attribute group is flagged
	 * as modified. Returns false for invalid or unknown attributes.
	 */
	private final boolean applyNavLinkAttribute (DDFOpAddNavLink acl, String[] att, DDFOpModifyLink mod)
	{
		// Every valid attribute needs a non-null name and a non-empty value, so charAt(0) in the
		// branches below always has a character. att[2] is not checked here, yet it is read
		// whenever mod is given, so callers passing mod must supply at least three elements.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0)
		{
			logger.error("Invalid attribute for access characteristics: attType " + 
					(att != null && att[0] != null ? att[0] : "is null")   + " attValue " +
					(att != null && att[1] != null ? att[1] : "is null") 	);
			return false;
		}
		
		// Access characteristics are tried before any name below. On a modify they go into the
		// modify operation's own copy, otherwise into the link's. Any name they accept returns
		// here and never reaches the chain below.
		DDFAccess accTarget = (mod != null ? mod.accessCharacter : acl.accessCharacter);
		if (applyAccessCharacteristics(accTarget, att, mod))
			return true;

		// Names are matched exactly and case-sensitively, so "bridge" or "Bridge " falls through
		// to the unknown-name result.
		if (att[0].equals("BoatFerry"))
		{
			// Link fields are written to acl in both the add and the modify case. The modify
			// operation receives only the operation constant and a group flag.
			acl.boatFerry = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opBoatFerry = DDFOperation.operationNameToConst(att[2]) ;
				// Each attribute sets exactly one of four group flags: general, navigable,
				// specific navigable or status. Moving an attribute to another group changes which
				// group a modify marks as changed. The flags are only ever set here, never
				// cleared, so repeated calls on one modify accumulate.
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Bridge"))
		{
			// Only an upper-case 'Y' as the first character gives true. "Yes" is true; "y", "N" or
			// "1" are false. The same rule holds for every yes/no attribute in this method.
			acl.bridge = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opBridge = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkGeneralAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("CarpoolRoad"))
		{
			acl.carpoolRoad = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opCarpoolRoad = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ControlledAccess"))
		{
			acl.controlledAccess = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opControlledAccess = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("CoverageIndicator"))
		{
			// The whole value string is stored, not just its first character.
			acl.coverageIndicator = att[1];
			if (mod != null)
			{
				mod.opCoverageIndicator = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Divider"))
		{
			// Only the first character is kept, so "B" and "Both" store the same value.
			acl.divider = att[1].charAt(0);
			if (mod != null)
			{
				mod.opDivider = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ExpressLane"))
		{
			acl.expressLane = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opExpressLane = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("FormOfWay"))
		{
			// Short.parseShort throws NumberFormatException on text that is not a number or lies
			// outside -32768..32767, for example "40000". It is not caught here, so it leaves this
			// method.
			acl.formOfWay = Short.parseShort(att[1]);
			if (mod != null)
			{
				mod.opFormOfWay = DDFOperation.operationNameToConst(att[2]) ;
			}
			return true;
		}
		else if (att[0].equals("FourWheelDrive"))
		{
			acl.fourWheelDrive = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opFourWheelDrive = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Frontage"))
		{
			acl.frontage = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opFrontage = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("FunctionalClass"))
		{
			// Byte range is -128..127, so "200" throws NumberFormatException instead of returning
			// false.
			acl.functionalClass = Byte.parseByte(att[1]);
			if (mod != null)
			{
				mod.opFunctionalClass = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("IndescribableLink"))
		{
			acl.indescribableLink = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opIndescribableLink = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("IntersectionInternalLink"))
		{
			acl.intersectionInternalLink = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opIntersectionInternalLink = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("LaneCategory"))
		{
			// Same byte range as FunctionalClass; values outside -128..127 throw.
			acl.laneCategory = Byte.parseByte(att[1]);
			if (mod != null)
			{
				mod.opLaneCategory = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("LongHaul"))
		{
			acl.longHaul = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opLongHaul = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("LowMobility"))
		{
			// Parsed as a byte, so values outside -128..127 throw.
			acl.lowMobility = Byte.parseByte(att[1]);
			if (mod != null)
			{
				mod.opLowMobility = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ManeuvreLink"))
		{
			acl.maneuvreLink = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opManeuvreLink = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("MultiDigitized"))
		{
			acl.multiDigitized = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opMultiDigitized = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("POIAccess"))
		{
			acl.poiAccess = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPoiAccess = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ParkingAvailability"))
		{
			// Integer.parseInt throws on non-numeric text such as "Y". The other integer
			// attributes below behave the same way.
			acl.parkingAvailability = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opParkingAvailability = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ParkingLotRoad"))
		{
			acl.parkingLotRoad = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opParkingLotRoad = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Paved"))
		{
			acl.paved = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPaved = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("PriorityRoad"))
		{
			acl.priorityRoad = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPriorityRoad = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Private"))
		{
			acl.privateAccess = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPrivateAccess = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("PublicAccess"))
		{
			acl.publicAccess = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPublicAccess = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("RailFerry"))
		{
			acl.railFerry = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opRailFerry = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Ramp"))
		{
			acl.ramp = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opRamp = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Reversible"))
		{
			acl.reversible = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opReversible = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Roundabout"))
		{
			acl.roundabout = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opRoundabout = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ScenicRoute"))
		{
			acl.scenicRoute = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opScenicRoute = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("SpecialTrafficFigure"))
		{
			acl.specialTrafficFigure = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opSpecialTrafficFigure = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("SpeedCategory"))
		{
			acl.speedCategory = Short.parseShort(att[1]);
			if (mod != null)
			{
				mod.opSpeedCategory = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Tollway"))
		{
			acl.tollway = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opTollway = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("TransitionArea"))
		{
			acl.transitionArea = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opTransitionArea = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("TravelDirection"))
		{
			// As with Divider, only the first character is stored.
			acl.travelDirection = att[1].charAt(0);
			if (mod != null)
			{
				mod.opTravelDirection = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Tunnel"))
		{
			acl.tunnel = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opTunnel = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkGeneralAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("UndefinedTrafficArea"))
		{
			acl.undefinedTrafficArea = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opUndefinedTrafficArea = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		
		// This second chain behaves as if it continued the else-if chain above, because every
		// branch above returns.
		if (att[0].equals("FromRefSpeedLimit"))
		{
			acl.fromRefSpeedLimit = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opFromRefSpeedLimit = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ToRefSpeedLimit"))
		{
			acl.toRefSpeedLimit = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opToRefSpeedLimit = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("FromRefNumLanes"))
		{
			acl.fromRefNumLanes = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opFromRefNumLanes = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ToRefNumLanes"))
		{
			acl.toRefNumLanes = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opToRefNumLanes = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("SpeedLimitSource"))
		{
			acl.speedLimitSource = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opSpeedLimitSource = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("DividerType"))
		{
			// Stored as the full string, unlike Divider, which keeps one character.
			acl.dividerType = att[1];
			if (mod != null)
			{
				mod.opDividerType = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("PhysicalNumLanes"))
		{
			acl.physicalNumLanes = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opPhysicalNumLanes = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Urban"))
		{
			acl.urban = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opUrban = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("DetailedCity"))
		{
			acl.detailedCity = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opDetailedCity = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("FullGeometry"))
		{
			acl.fullGeometry = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opFullGeometry = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("EnhancedGeometry"))
		{
			acl.enhancedGeometry = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opEnhancedGeometry = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("InProcessData"))
		{
			acl.inProcessData = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opInProcessData = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("DeliveryRoad"))
		{
			acl.deliveryRoad = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opDeliveryRoad = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("GradeCategory"))
		{
			acl.gradeCategory = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opGradeCategory = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("SupplementalGeoBit"))
		{
			acl.supplementalGeoBit = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opSupplementalGeoBit = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ConfidenceLevelRating"))
		{
			acl.confidenceLevelRating = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opConfidenceLevelRating = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ExpandedInclusion"))
		{
			acl.expandedInclusion = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opExpandedInclusion = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("TransportVerified"))
		{
			acl.transportVerified = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opTransportVerified = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		
		// An unknown name returns false without logging, unlike the invalid input above, so the
		// caller alone decides whether it is an error.
		return false;
	}
	
	/**
	 * Applies one parsed attribute to a point address. Only "Enhanced" is recognised; every other
	 * valid name returns false.
	 */
	private final boolean applyPointAddressAttributes(DDFOpAddPointAddress pa, String[] att, DDFOpModifyLink mod)
	{
		// The same validity rule as for links: the name and value must be non-null and the value
		// must be non-empty.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0)
		{
			logger.error("Invalid attribute for access characteristics: attType " + 
					(att != null && att[0] != null ? att[0] : "is null")  + " attValue " +
					(att != null && att[1] != null ? att[1] : "is null")	);
			return false;
		}
		
		if (att[0].equals("Enhanced"))
		{
			// Unlike the link flags, this flag is true only when the value starts with '1'. "1"
			// gives true; "Y" or "0" give false.
			pa.enhanced = (att[1].charAt(0) == '1');
			if (mod != null)
			{
				mod.opBoatFerry = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		
		return false;
	}
	
	
	// Any valid attribute is accepted; nothing is stored on the micro point address.
	private final boolean applyMicroPointAddressAttributes(DDFOpAddMicroPointAddress pa, String[] att, DDFOpModifyLink mod)
	{
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0)
		{
			logger.error("Invalid attribute for access characteristics: attType " + 
					(att != null && att[0] != null ? att[0] : "is null")  + " attValue " +
					(att != null && att[1] != null ? att[1] : "is null")	);
			return false;
		}
		
		return true;
	}

}
