package com.velvorix.ddf;

import org.apache.log4j.Logger;

/**
 * Applies parsed attribute type and value pairs to link and lane add or modify operations.
 */
public class DDFParser10 extends Thread {
	Logger logger;


	// Parse any possible link attribute, access characteristics included
	private final	boolean	applyLinkAttribute (DDFOpAddLink	lnk, String[] av, DDFOpModifyLink ol)
	{
		// Returns true once some branch has consumed the pair, and false for a rejected pair or an
		// attribute type no branch knows, which is not logged. The check keeps av[1] non-empty
		// because every branch below reads av[1].charAt(0) or parses av[1]. When ol is non-null,
		// av must also hold a third element, the operation name read into the op fields.
		if (av == null || av[0] == null || av[1] == null || av[1].length() == 0)
		{
			// A missing array or element is logged as "is null"; an empty value is logged as
			// nothing after "attValue".
			logger.error("Invalid attribute for access characteristics: attType " + (av==null || av[0] == null ? "is null" : av[0]) + " attValue " + (av==null || av[1] == null ? "is null" : av[1]));
			return false;
		}

		// Access characteristics are tried first; when they take the pair, no link attribute below
		// is touched. For a modify, the characteristics of ol are updated rather than those of
		// lnk.
		if (applyAccessCharacteristics(ol!=null?ol.accessCharacter:lnk.accessCharacter, av, ol))
			return true;

		if ("BoatFerry".equals(av[0]))	{
			// Only an uppercase 'Y' as the first character gives true, so "Yes" is true while "y"
			// and "N" are false. lnk is written even when ol is non-null, so lnk must never be
			// null.
			lnk.boatFerry = av[1].charAt(0) == 'Y';
			if (ol != null) {
				// Each modify records the operation for this one attribute and raises the flag of
				// the group it belongs to, so only the changed groups are marked.
				ol.opBoatFerry = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Bridge".equals(av[0]))	{
			lnk.bridge = av[1].charAt(0) == 'Y';
			// Bridge and Tunnel belong to the general attribute group, not the navigable one.
			if (ol	!=	null)	{	ol.opBridge = DDFOperation.operationNameToConst(av[2]);	ol.linkGeneralAttributesModified = true;	}
			return	true;
		}
		else if ("CarpoolRoad".equals(av[0]))	{
			// CarpoolRoad and the other specific navigable attributes raise their own group flag.
			lnk.carpoolRoad = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opCarpoolRoad = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ControlledAccess".equals(av[0]))	{
			lnk.controlledAccess = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opControlledAccess = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("CoverageIndicator".equals(av[0]))	{
			// The whole value string is kept, not just its first character.
			lnk.coverageIndicator = av[1];
			if (ol != null)	{
				ol.opCoverageIndicator = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Divider".equals(av[0]))	{
			// The first character is stored as is rather than turned into a flag, so "N" stays 'N'
			// and "Both" becomes 'B'.
			lnk.divider = av[1].charAt(0);
			if (ol != null)	{
				ol.opDivider = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ExpressLane".equals(av[0]))	{
			lnk.expressLane = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opExpressLane = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("FormOfWay".equals(av[0]))	{
			// A non-numeric value such as "3a" throws NumberFormatException out of this method
			// instead of returning false.
			lnk.formOfWay = Short.parseShort(av[1]);
			if (ol != null)	{
				ol.opFormOfWay = DDFOperation.operationNameToConst(av[2]);
			}
			return true;
		}
		else if ("FourWheelDrive".equals(av[0]))	{
			lnk.fourWheelDrive = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opFourWheelDrive = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Frontage".equals(av[0]))	{
			lnk.frontage = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opFrontage = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("FunctionalClass".equals(av[0]))	{
			// Byte.parseByte accepts only -128 to 127, so "200" throws rather than wrapping.
			lnk.functionalClass = Byte.parseByte(av[1]);
			if (ol != null)	{
				ol.opFunctionalClass = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("IndescribableLink".equals(av[0]))	{
			lnk.indescribableLink = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opIndescribableLink = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("IntersectionInternalLink".equals(av[0]))	{
			lnk.intersectionInternalLink = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opIntersectionInternalLink = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("LaneCategory".equals(av[0]))	{
			lnk.laneCategory = Byte.parseByte(av[1]);
			if (ol != null)	{
				ol.opLaneCategory = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("LongHaul".equals(av[0]))	{
			// LongHaul and the other status attributes raise the status group flag.
			lnk.longHaul = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opLongHaul = DDFOperation.operationNameToConst(av[2]);
				ol.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("LowMobility".equals(av[0]))	{
			lnk.lowMobility = Byte.parseByte(av[1]);
			if (ol != null)	{
				ol.opLowMobility = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ManeuvreLink".equals(av[0]))	{
			lnk.maneuvreLink = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opManeuvreLink = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("MultiDigitized".equals(av[0]))	{
			lnk.multiDigitized = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opMultiDigitized = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("POIAccess".equals(av[0]))	{
			lnk.poiAccess = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opPoiAccess = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ParkingAvailability".equals(av[0]))	{
			// Integer.parseInt throws on empty, signed-overflow or non-numeric text, such as
			// "3000000000" or "2a".
			lnk.parkingAvailability = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opParkingAvailability = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ParkingLotRoad".equals(av[0]))	{
			lnk.parkingLotRoad = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opParkingLotRoad = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Paved".equals(av[0]))	{
			lnk.paved = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opPaved = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("PriorityRoad".equals(av[0]))	{
			lnk.priorityRoad = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opPriorityRoad = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Private".equals(av[0]))	{
			lnk.privateAccess = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opPrivateAccess = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("PublicAccess".equals(av[0]))	{
			lnk.publicAccess = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opPublicAccess = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("RailFerry".equals(av[0]))	{
			lnk.railFerry = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opRailFerry = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Ramp".equals(av[0]))	{
			lnk.ramp = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opRamp = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Reversible".equals(av[0]))	{
			lnk.reversible = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opReversible = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Roundabout".equals(av[0]))	{
			lnk.roundabout = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opRoundabout = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ScenicRoute".equals(av[0]))	{
			lnk.scenicRoute = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opScenicRoute = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("SpecialTrafficFigure".equals(av[0]))	{
			lnk.specialTrafficFigure = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opSpecialTrafficFigure = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("SpeedCategory".equals(av[0]))	{
			lnk.speedCategory = Short.parseShort(av[1]);
			if (ol != null)	{
				ol.opSpeedCategory = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Tollway".equals(av[0]))	{
			lnk.tollway = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opTollway = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("TransitionArea".equals(av[0]))	{
			lnk.transitionArea = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opTransitionArea = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("TravelDirection".equals(av[0]))	{
			// As with Divider, the first character is kept unchanged instead of being tested
			// against 'Y'.
			lnk.travelDirection = av[1].charAt(0);
			if (ol != null)	{
				ol.opTravelDirection = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Tunnel".equals(av[0]))	{
			lnk.tunnel = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opTunnel = DDFOperation.operationNameToConst(av[2]);
				ol.linkGeneralAttributesModified = true;
			}
			return true;
		}
		else if ("UndefinedTrafficArea".equals(av[0]))	{
			lnk.undefinedTrafficArea = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opUndefinedTrafficArea = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("FromRefSpeedLimit".equals(av[0]))	{
			// The from-reference and to-reference values are held separately, so each side of the
			// link is set by its own attribute.
			lnk.fromRefSpeedLimit = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opFromRefSpeedLimit = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ToRefSpeedLimit".equals(av[0]))	{
			lnk.toRefSpeedLimit = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opToRefSpeedLimit = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("FromRefNumLanes".equals(av[0]))	{
			lnk.fromRefNumLanes = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opFromRefNumLanes = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ToRefNumLanes".equals(av[0]))	{
			lnk.toRefNumLanes = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opToRefNumLanes = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("SpeedLimitSource".equals(av[0]))	{
			lnk.speedLimitSource = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opSpeedLimitSource = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("DividerType".equals(av[0]))	{
			// Unlike Divider, the whole string is kept here.
			lnk.dividerType = av[1];
			if (ol != null)	{
				ol.opDividerType = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("PhysicalNumLanes".equals(av[0]))	{
			lnk.physicalNumLanes = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opPhysicalNumLanes = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Urban".equals(av[0]))	{
			lnk.urban = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opUrban = DDFOperation.operationNameToConst(av[2]);
				ol.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("DetailedCity".equals(av[0]))	{
			lnk.detailedCity = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opDetailedCity = DDFOperation.operationNameToConst(av[2]);
				ol.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("FullGeometry".equals(av[0]))	{
			lnk.fullGeometry = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opFullGeometry = DDFOperation.operationNameToConst(av[2]);
				ol.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("EnhancedGeometry".equals(av[0]))	{
			lnk.enhancedGeometry = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opEnhancedGeometry = DDFOperation.operationNameToConst(av[2]);
				ol.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("InProcessData".equals(av[0]))	{
			lnk.inProcessData = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opInProcessData = DDFOperation.operationNameToConst(av[2]);
				ol.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("DeliveryRoad".equals(av[0]))	{
			lnk.deliveryRoad = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opDeliveryRoad = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("GradeCategory".equals(av[0]))	{
			lnk.gradeCategory = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opGradeCategory = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("SupplementalGeoBit".equals(av[0]))	{
			lnk.supplementalGeoBit = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opSupplementalGeoBit = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ConfidenceLevelRating".equals(av[0]))	{
			lnk.confidenceLevelRating = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opConfidenceLevelRating = DDFOperation.operationNameToConst(av[2]);
				ol.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ExpandedInclusion".equals(av[0]))	{
			lnk.expandedInclusion = Integer.parseInt(av[1]);
			if (ol != null)	{
				ol.opExpandedInclusion = DDFOperation.operationNameToConst(av[2]);
				ol.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("TransportVerified".equals(av[0]))	{
			lnk.transportVerified = av[1].charAt(0) == 'Y';
			if (ol != null)	{
				ol.opTransportVerified = DDFOperation.operationNameToConst(av[2]);
				ol.linkStatusAttributesModified = true;
			}
			return true;
		}
		else
			return false;
	}

	// Parse any possible access characteristic attributes
	private final	boolean	applyLaneAccessAttribute (DDFOpAddLane	lane, String[] av, DDFOpModifyLane ol)
	{
		// Same guard as for links. av[1] must be non-empty before access characteristics read it.
		if (av == null || av[0] == null || av[1] == null || av[1].length() == 0)
		{
			logger.error("Invalid attribute for access characteristics: attType " + (av==null || av[0] == null ? "is null" : av[0]) + " attValue " + (av==null || av[1] == null ? "is null" : av[1]));
			return false;
		}

		// For a modify, the characteristics of ol are changed, not those of lane.
		if (applyLaneAccessCharacteristics(ol!=null?ol.accessCharacter:lane.accessCharacter, av, ol))
			return true;

		// Lanes take no attribute other than access characteristics here, so any other type is
		// rejected without a log entry.
		return false;
	}
}
