package com.velvorix.ddf;

import org.apache.log4j.Logger;

public class DDFParser extends Thread {

	// Helper methods for attributes
	private final boolean applyLinkAttribute(DDFOpAddLink link, String att[], DDFOpModifyLink mod)
	{
		// Applies one attribute to the link. att[0] is the name and att[1] the value. att[2] is
		// read only when mod is non-null, so callers that pass a mod must supply at least three
		// elements. Returns true when the name was recognised and applied, and false for an
		// unknown name.
		boolean retval = true;
		// With no mod, the access characteristics of the link itself are updated; otherwise those
		// held by mod are.
		boolean deep = (mod == null);

		// A non-empty value is required because most branches below read att[1].charAt(0). A
		// shorter array still throws ArrayIndexOutOfBoundsException here, before anything is
		// logged.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0) {
			logger.error(
					"Invalid attribute for access characteristics: attType " +
							(att != null && att[0] != null ? att[0] : "is null") + " attValue " +
							(att != null && att[1] != null ? att[1] : "is null"));
			return false;
		}

		// first check access characteristics
		if( applyAccessCharacteristics( (deep ? link.accessCharacter : mod.accessCharacter), att, mod ) ) return true;

		if ( "BoatFerry".equals(att[0]) ) {
			// Only an uppercase 'Y' as the first character gives true. "y", "N" or "Yes" give
			// false, true and true. Characters after the first are ignored, and every Y/N flag
			// below follows the same rule.
			link.boatFerry = att[1].charAt(0) == 'Y'; 	
			// In modify mode the link field is still written. Mod also records the operation named
			// in att[2] and marks the attribute group as changed.
			if (!deep) {
				mod.opBoatFerry = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Bridge".equals(att[0]) ) {
			link.bridge = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opBridge = DDFOperation.operationNameToConst(att[2]);
				// Bridge and Tunnel mark the general group rather than the navigable one.
				mod.linkGeneralAttributesModified=true;
			}
		} else if ( "CarpoolRoad".equals(att[0]) ) {
			link.carpoolRoad = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opCarpoolRoad = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "ControlledAccess".equals(att[0]) ) {
			link.controlledAccess = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opControlledAccess = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "CoverageIndicator".equals(att[0]) ) {
			// The whole value string is kept, not just its first character.
			link.coverageIndicator = att[1];	
			if (!deep) {
				mod.opCoverageIndicator = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Divider".equals(att[0]) ) {
			// Only the first character is stored as-is, so "NX" stores 'N'.
			link.divider = att[1].charAt(0); 	
			if (!deep) {
				mod.opDivider = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ExpressLane".equals(att[0]) ) {
			link.expressLane = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opExpressLane = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "FormOfWay".equals(att[0]) ) { 
			// Numeric values are not caught here. A value like "abc" or one out of range throws
			// NumberFormatException to the caller, and attributes applied by earlier calls stay
			// applied.
			link.formOfWay = Short.parseShort(att[1]);	
			if (!deep) {
				mod.opFormOfWay = DDFOperation.operationNameToConst(att[2]);
			}
		} else if ( "FourWheelDrive".equals(att[0]) ) {
			link.fourWheelDrive = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opFourWheelDrive = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "Frontage".equals(att[0]) ) {
			link.frontage = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opFrontage = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "FunctionalClass".equals(att[0]) ) {
			// Byte range is -128..127, so "200" throws NumberFormatException rather than wrapping.
			link.functionalClass = Byte.parseByte(att[1]);
			if (!deep) {
				mod.opFunctionalClass = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "IndescribableLink".equals(att[0]) ) {
			link.indescribableLink = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opIndescribableLink = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "IntersectionInternalLink".equals(att[0]) ) {
			link.intersectionInternalLink = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opIntersectionInternalLink = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "LaneCategory".equals(att[0]) ) { 
			link.laneCategory = Byte.parseByte(att[1]);
			if (!deep) {
				mod.opLaneCategory = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "LongHaul".equals(att[0]) ) {
			link.longHaul = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opLongHaul = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "LowMobility".equals(att[0]) ) {
			link.lowMobility = Byte.parseByte(att[1]);
			if (!deep) {
				mod.opLowMobility = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ManeuvreLink".equals(att[0]) ) {
			link.maneuvreLink = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opManeuvreLink = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "MultiDigitized".equals(att[0]) ) {
			link.multiDigitized = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opMultiDigitized = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "POIAccess".equals(att[0]) ) { 
			link.poiAccess = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opPoiAccess = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ParkingAvailability".equals(att[0]) ) {
			link.parkingAvailability = Integer.parseInt(att[1]);	
			if (!deep) {
				mod.opParkingAvailability = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "ParkingLotRoad".equals(att[0]) ) {
			link.parkingLotRoad = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opParkingLotRoad = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "Paved".equals(att[0]) ) { 
			link.paved = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opPaved = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "PriorityRoad".equals(att[0]) ) {
			link.priorityRoad = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opPriorityRoad = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "Private".equals(att[0]) ) {
			link.privateAccess = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opPrivateAccess = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "PublicAccess".equals(att[0]) ) {
			link.publicAccess = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opPublicAccess = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "RailFerry".equals(att[0]) ) {
			link.railFerry = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opRailFerry = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Ramp".equals(att[0]) ) {
			link.ramp = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opRamp = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Reversible".equals(att[0]) ) {
			link.reversible = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opReversible = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "Roundabout".equals(att[0]) ) {
			link.roundabout = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opRoundabout = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ScenicRoute".equals(att[0]) ) { 
			link.scenicRoute = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opScenicRoute = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}		
		} else if ( "SpecialTrafficFigure".equals(att[0]) ) {
			link.specialTrafficFigure = att[1].charAt(0) == 'Y'; 
			if (!deep) {
				mod.opSpecialTrafficFigure = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "SpeedCategory".equals(att[0]) ) {
			link.speedCategory = Short.parseShort(att[1]);	
			if (!deep) {
				mod.opSpeedCategory = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Tollway".equals(att[0]) ) { 
			link.tollway = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opTollway = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "TransitionArea".equals(att[0]) ) {
			link.transitionArea = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opTransitionArea = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "TravelDirection".equals(att[0]) ) {
			// The direction is kept as its raw first character and is not checked against any set
			// of codes.
			link.travelDirection = att[1].charAt(0); 	
			if (!deep) {
				mod.opTravelDirection = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Tunnel".equals(att[0]) ) {
			link.tunnel = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opTunnel = DDFOperation.operationNameToConst(att[2]);
				mod.linkGeneralAttributesModified=true;
			}
		} else if ( "UndefinedTrafficArea".equals(att[0]) ) {
			link.undefinedTrafficArea = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opUndefinedTrafficArea = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "FromRefSpeedLimit".equals(att[0]) ) {
			link.fromRefSpeedLimit = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opFromRefSpeedLimit = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ToRefSpeedLimit".equals(att[0]) ) {
			link.toRefSpeedLimit = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opToRefSpeedLimit = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "FromRefNumLanes".equals(att[0]) ) {
			link.fromRefNumLanes = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opFromRefNumLanes = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ToRefNumLanes".equals(att[0]) ) {
			link.toRefNumLanes = Integer.parseInt(att[1]);	
			if (!deep) {
				mod.opToRefNumLanes = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "SpeedLimitSource".equals(att[0]) ) {
			link.speedLimitSource = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opSpeedLimitSource = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "DividerType".equals(att[0]) ) {
			link.dividerType = att[1];
			if (!deep) {
				mod.opDividerType = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}		
		} else if ( "PhysicalNumLanes".equals(att[0]) ) {
			link.physicalNumLanes = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opPhysicalNumLanes = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}		
		} else if ( "Urban".equals(att[0]) ) {
			link.urban = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opUrban = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "DetailedCity".equals(att[0]) ) {
			link.detailedCity = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opDetailedCity = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "FullGeometry".equals(att[0]) ) {
			link.fullGeometry = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opFullGeometry = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "EnhancedGeometry".equals(att[0]) ) { 
			link.enhancedGeometry = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opEnhancedGeometry = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "InProcessData".equals(att[0]) ) {
			link.inProcessData = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opInProcessData = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "DeliveryRoad".equals(att[0]) ) {
			link.deliveryRoad = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opDeliveryRoad = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "GradeCategory".equals(att[0]) ) {
			link.gradeCategory = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opGradeCategory = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "SupplementalGeoBit".equals(att[0]) ) {
			link.supplementalGeoBit = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opSupplementalGeoBit = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ConfidenceLevelRating".equals(att[0]) ) {
			link.confidenceLevelRating = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opConfidenceLevelRating = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ExpandedInclusion".equals(att[0]) ) {
			link.expandedInclusion = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opExpandedInclusion = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}		
		} else if ( "TransportVerified".equals(att[0]) ) {
			link.transportVerified = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opTransportVerified = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else {
			// Unrecognised names are left for the caller to handle, and nothing is logged for
			// them.
			retval = false;
		}

		return(retval);
	}


	/**
	 * Lanes accept only names taken by the lane access characteristics. Any other valid attribute
	 * returns false.
	 */
	private final boolean applyLaneAttribute(DDFOpAddLane lane, String att[], DDFOpModifyLane mod)
	{
		boolean retval = true;
		// With no mod, the lane's own access characteristics are updated; otherwise those held by
		// mod are.
		boolean deep = (mod == null);

		// A short array throws here rather than being logged.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0) {
			logger.error(
					"Invalid attribute for access characteristics: attType " +
							(att != null && att[0] != null ? att[0] : "is null") + " attValue " +
							(att != null && att[1] != null ? att[1] : "is null"));
			return false;
		}

		// first check access characteristics
		if( applyLaneAccessCharacteristics( (deep ? lane.accessCharacter : mod.accessCharacter), att, mod ) ) return true;

		retval = false;
		return(retval);
	}


	/**
	 * Same calling rules as for links: att[2] is read only when mod is non-null, and an empty
	 * value is rejected and logged.
	 */
	private final boolean applyPointAddressAttributes(DDFOpAddPointAddress pa, String att[], DDFOpModifyLink mod) {
		boolean retval = true;
		boolean deep = (mod == null);
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0) {
			logger.error(
					"Invalid attribute for access characteristics: attType " +
							(att != null && att[0] != null ? att[0] : "is null") + " attValue " +
							(att != null && att[1] != null ? att[1] : "is null"));
			return false;
		}

		if( "Enhanced".equals(att[0]) ) {
			// Unlike the Y/N link flags, only a first character of '1' gives true, so "Y" gives
			// false here.
			pa.enhanced = att[1].charAt(0) == '1';
			if (!deep) {
				mod.opBoatFerry = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else 
			retval = false;
		return(retval);
	}


	/**
	 * Only the shape of the attribute is checked. Any non-empty value under any name returns true,
	 * and neither pa nor mod is changed.
	 */
	private final boolean applyMicroPointAddressAttributes(DDFOpAddMicroPointAddress pa, String att[], DDFOpModifyLink mod)
	{
		boolean retval = true;
		// A null array or an empty value is still rejected and logged, so false means malformed
		// input, never an unknown name.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0) {
			logger.error(
					"Invalid attribute for access characteristics: attType " +
							(att != null && att[0] != null ? att[0] : "is null") + " attValue " +
							(att != null && att[1] != null ? att[1] : "is null"));
			return false;
		}

		// valid attributes are accepted but not applied
		return(retval);
	}
	Logger logger;
}
