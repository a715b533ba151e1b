/*
 * Represents one navigable-link modify operation with the same layout as the plain link modify:
 * per-attribute operation bytes, flags for changed attribute groups and zone ID lists, added to
 * the nav link add operation it extends. Map geometry, a flat lat, lon, z array, is reshaped into
 * coordinatesXYZ rows by addGeometry, or on demand from the inherited mo field by
 * copyGeometryFromMapObject. determineBoundingBox calls that copy when no geometry is present yet,
 * then builds the box from the lat and lon getters and records success in boundingBoxSet.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;

/**
 * Modifies Attributes of a NavLink Feature
 * 
 *
 */
public class DDFOpModifyNavLink extends DDFOpAddNavLink {
	
	/**
	 * Each attribute's operation code starts at 0; the methods of this class neither read nor
	 * write them.
	 */
	byte opStartNodeID=0;
	byte opEndNodeID=0;
	
	byte	opAutomobiles=0;
	byte	opBoatFerry=0;
	byte	opBridge=0;
	byte	opBuses=0;
	byte	opCarpoolRoad=0;
	byte	opCarpools=0;
	byte	opControlledAccess=0;
	byte	opCoverageIndicator=0;
	byte	opDeliveries=0;
	byte	opDivider=0;
	byte	opDividerType=0;
	byte	opDividerLegal=0;
	byte	opEmergencyVehicles=0;
	byte	opExpressLane=0;
	byte	opFormOfWay=0;
	byte	opFourWheelDrive=0;
	byte	opFrontage=0;
	byte	opFunctionalClass=0;
	byte	opIndescribableLink=0;
	byte	opIntersectionInternalLink=0;
	byte	opLaneCategory=0;
	byte	opLongHaul=0;
	byte	opLowMobility=0;
	byte	opManeuvreLink=0;
	byte	opMultiDigitized=0;
	byte	opMotorcycles=0;
	byte	opPoiAccess=0;
	byte	opParkingAvailability=0;
	byte	opParkingLotRoad=0;
	byte	opPaved=0;
	byte	opPedestrians=0;
	byte	opPriorityRoad=0;
	byte	opPrivateAccess=0;
	byte	opPublicAccess=0;
	byte	opRailFerry=0;
	byte	opRamp=0;
	byte	opReversible=0;
	byte	opRoundabout=0;
	byte	opScenicRoute=0;
	byte	opSpecialTrafficFigure=0;
	byte	opSpeedCategory=0;
	byte	opTaxis=0;
	byte	opThroughTraffic=0;
	byte	opTollway=0;
	byte	opTransitionArea=0;
	byte	opTravelDirection=0;
	byte	opTrucks=0;
	byte	opTunnel=0;
	byte	opUndefinedTrafficArea=0;
	byte	opLeftAdminId=0;
	byte	opRightAdminId=0;
	byte	opLeftPostalCode=0;
	byte	opRightPostalCode=0;
	byte	opCoordinates=0;
	byte	opNames=0;
	byte	opFromRefSpeedLimit=0;
	byte	opToRefSpeedLimit=0;
	byte	opSpeedLimitSource=0;
	byte	opFromRefNumLanes=0;
	byte	opToRefNumLanes=0;
	byte	opPhysicalNumLanes=0;
	byte	opDeliveryRoad=0;
	byte	opDetailedCity=0;
	byte	opEnhancedGeometry=0;
	byte	opFullGeometry=0;
	byte	opInProcessData=0;
	byte	opTransportVerified=0;
	byte	opUrban=0;
	byte	opGradeCategory=0;
	byte	opSupplementalGeoBit=0;
	byte	opConfidenceLevelRating=0;
	byte	opExpandedInclusion=0;
	
	/**
	 * Attribute-group change flags, all false at construction.
	 */
	boolean linkTopologyModified 						= false;
	boolean linkStreetNamesModified 					= false;
	boolean linkCoordinatesModified 					= false;
	boolean linkAdminReferenceModified 					= false;
	boolean linkPostalReferenceModified 				= false;
	boolean linkZoneReferenceModified 					= false;	

	boolean linkGeneralAttributesModified 				= false; 
	boolean linkNavigableAttributesModified 			= false; 
	boolean linkSpecificNavigableAttributesModified 	= false; 
	boolean linkAccessAttributesModified 				= false; 
	boolean linkStatusAttributesModified 				= false;
	
	/**
	 * Null until assigned from outside this class.
	 */
	ArrayList<Byte> opLeftZoneIds;
	ArrayList<Byte> opRightZoneIds;
	
	
	/**Constructor
	 * 
	 * @param lineNumber : line number from input od DDF file
	 */
	public DDFOpModifyNavLink( int lineNumber ) {
		super(lineNumber);
	}
	
	@Override
	public byte getOperationType() {
		return MODIFY;
	}

	@Override
	public String getOperationName() {
		return "Modify";
	}

	@Override
	public String toString() {
		return getOperationName()+" "+getFeatureName()+" Id: " + pvid + " line in file: " + lineNumber;
	}
	@Override
	public String getContentAsText(String lineFeed){
		return toString() + lineFeed;
	}
	@Override
	protected void addGeometry( MapDisplayObject mapObj ){
		//coordinates can be moved and shape changed
		int X=0, Y=1, Z=2;
		// Row count is the array length divided by 3, rounded down, so leftover values are
		// ignored; each row swaps the first two entries into x, y order, so {48.2, 16.3, 5}
		// becomes {16.3, 48.2, 5}.
		this.coordinatesXYZ = new double[mapObj.latLonZ.length / 3][3];
		int itr = 0;
		for( int i = 0; i < coordinatesXYZ.length; i++){
			coordinatesXYZ[i][Y] = mapObj.latLonZ[itr++];//Y
			coordinatesXYZ[i][X] = mapObj.latLonZ[itr++]; //X
			coordinatesXYZ[i][Z] = mapObj.latLonZ[itr++]; // Z
		}
	}
	/**
	 * Repeats the conversion from the inherited mo; with mo null it returns false and
	 * coordinatesXYZ keeps its previous value.
	 */
	protected boolean copyGeometryFromMapObject() {
		//coordinates can be moved and shape changed
		if( mo != null ) {
			int X=0, Y=1, Z=2;
			this.coordinatesXYZ = new double[mo.latLonZ.length / 3][3];
			int itr = 0;
			for( int i = 0; i < coordinatesXYZ.length; i++){
				coordinatesXYZ[i][Y] = mo.latLonZ[itr++];//Y
				coordinatesXYZ[i][X] = mo.latLonZ[itr++]; //X
				coordinatesXYZ[i][Z] = mo.latLonZ[itr++]; // Z
			}
			return true;
		}
		return false;

	}
	//BoundingBox and getter methods derived from simple geometry
	@Override
	boolean determineBoundingBox() {
		
		// A lazy fill from the map object, so a box can still be built when addGeometry was never
		// called.
		if( !hasGeometry() ) {
			copyGeometryFromMapObject();
		}

		if( hasGeometry() ) {
			// Starting from the first point rather than from 0 means negative coordinates still
			// give correct bounds.
			boundingBox.minX = this.getLons()[0];
			boundingBox.maxX = this.getLons()[0];
			boundingBox.minY = this.getLats()[0];
			boundingBox.maxY = this.getLats()[0];
			
			for( double lat : getLats() ){
				if ( lat > boundingBox.maxY )
					boundingBox.maxY = lat;
				if ( lat < boundingBox.minY )
					boundingBox.minY = lat;
			}
			for( double lon : getLons() ){
				if ( lon > boundingBox.maxX )
					boundingBox.maxX = lon;
				if ( lon < boundingBox.minX )
					boundingBox.minX = lon;
			}
			boundingBoxSet = true;
			boundingBox.computeSize();
			boundingBox.createGeometry();
			return true;
		}
		// On failure the flag stays false, so a later call will retry.
		boundingBoxSet = false;
		return false;

	}
}
