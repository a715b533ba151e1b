/*
 * Represents one lane-modify operation read from the input and identified by its line number. It
 * adds per-attribute operation bytes and two group flags to the lane add operation it extends, and
 * takes its position from the map object passed to addGeometry. Each position getter reads that
 * object's flat lat, lon, z array and returns 0 or null until addGeometry has run, and the feature
 * is reported as a polyline.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.List;

/**
 * Modifies attributes of Lane Feature
 * @see Lane
 */
public class DDFOpModifyLane extends DDFOpAddLane {
	
	/**
	 * Per-attribute operation codes, each starting at 0; this class only declares them, with
	 * package access.
	 */
	byte opAutomobiles = 0;
	byte opBuses = 0;
	byte opCarpools = 0;
	byte opDeliveries = 0;
	byte opEmergencyVehicles = 0;
	byte opMotorcycles = 0;
	byte opPedestrians = 0;
	byte opTaxis = 0;
	byte opThroughTraffic = 0;
	byte opTrucks = 0;
	
	byte opLaneNumber;
	byte opLaneType;
	byte opLaneDividerMarker;
		
	byte opLaneTravelDirection;
	
	byte opLinkPVID;
	byte opDirection;
	byte opCenterDividerMarker;
	
	byte opHeightRestriction;
	byte opLaneFormingEnding;
	byte opTransitionArea;
	
	byte opFromRefSpeedLimit;
	byte opToRefSpeedLimit;

	/**
	 * Group flags for general and access attributes; they start false and no method in this class
	 * changes them.
	 */
	boolean laneGeneralAttributesModified = false;
	boolean laneAccessAttributesModified = false;

	
	/**
	 * 
	 * @param lineNumber Line number in input file for this operation
	 */
	public DDFOpModifyLane( int lineNumber ) {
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
	public String getFeatureName() {
		return "Lane";
	}

	
	@Override
	public String toString() {
		return getOperationName()+" "+getFeatureName()+", Lane No: " + laneNumber + ", Lane Id: " + pvid+", Link "+linkPVID+", line in file: " + lineNumber;
	}
	@Override
	public String getContentAsText(String lineFeed){
		return toString() + lineFeed;
	}

	@Override
	protected void addGeometry(MapDisplayObject mapDisplayObject) {
		// Keeps the reference rather than a copy, so hasGeometry and the getters read the map
		// object's current array.
		mo = mapDisplayObject;
	}
	
	@Override
	public boolean hasGeometry(){
		return mo != null;
	}
	
	@Override
	public double getLatWgs() {
		return mo != null ? mo.latLonZ[0] : 0d;
	}

	@Override
	public double getLonWgs() {
		return mo != null ? mo.latLonZ[1] : 0d;
	}

	
	@Override
	public double[] getLatLonZ(){
		return mo != null ? mo.latLonZ : null;
	}
	@Override
	public List<double[]> getLatLonZList() {
		return null;
	}

	// latLonZ holds lat, lon, z triples; first and last point
	@Override
	public double[] getLats() {
		// For two points, latLonZ {lat0, lon0, z0, lat1, lon1, z1} has length 6, so length-3 is
		// index 3, the last latitude; getLons reads indexes 1 and 4 the same way.
		return mo != null ? new double[]{mo.latLonZ[0], mo.latLonZ[mo.latLonZ.length-3]} : null;
	}

	@Override
	public double[] getLons() {
		return mo != null ? new double[]{mo.latLonZ[1], mo.latLonZ[mo.latLonZ.length-2]} : null;
	}

	@Override
	public int getType(){
		return TYPE_POLYLINE;
	}


}
