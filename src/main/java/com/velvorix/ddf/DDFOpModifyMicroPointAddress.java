/*
 * Represents one micropoint-address modify operation whose position comes only from its own
 * coordinate list and never from the map: addGeometry throws and hasGeometry always answers true.
 * Positions are stored as integers scaled by 100000 and divided back to degrees on read. The min
 * and max getters build the bounding box lazily on first use, a square one scaled unit on each
 * side of the first coordinate.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

/**
 * Modify attributes of a MicroPointAddress 
 * @see MicroPointAddress
 */
public class DDFOpModifyMicroPointAddress extends DDFOpAddMicroPointAddress {
	
	/**
	 * Operation codes for link reference, coordinate and address changes, each 0 until set.
	 */
	byte opLinkReferenceChanges = 0;
	byte opCoordinateChanges = 0;
	byte opAddressInformationChanges = 0;
	
	/**
	 * @param lineNumber Line number in input file for this operation
	 */
	public DDFOpModifyMicroPointAddress(int lineNumber) {
		super(lineNumber);
	}

	@Override
	public String getFeatureName() {
		return "Micropoint address";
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
		return getOperationName()+" "+getFeatureName()+" Micropoint address PVID : "+pvid;
	}

	@Override
	public String getContentAsText(String lineFeed) {
		return toString() + lineFeed;
	}

	@Override
	public boolean hasGeometry(){
		return true;
	}
	
	@Override
	protected void addGeometry( MapDisplayObject mapDisplayObject ){
		// Rejecting map geometry keeps the coordinate list the sole source of position.
		throw new IllegalArgumentException( 
				"ModifyMicroPointAddress operation should not receive geometry from the map.");
	}

	@Override
	public double getLatWgs() {
		// Reads only the first coordinate, so the list must hold at least one entry; a y of
		// 4810000 gives 48.1 degrees.
		return microPointAddressCoordinates.get(0).y / 100000d;
	}

	@Override
	public double getLonWgs() {
		return microPointAddressCoordinates.get(0).x / 100000d;
	}


	@Override
	public int getType(){
		return TYPE_POINT;
	}
	//BoundingBox, min/max getters and lat/lon getters derived from simple geometry
	@Override
	public double getMinLatWgs() {
		if( !boundingBoxSet ) determineBoundingBox();
		return boundingBox.minY;
	}
	@Override
	public double getMaxLatWgs() {
		if( !boundingBoxSet ) determineBoundingBox();
		return boundingBox.maxY;
	}
	@Override
	public double getMinLonWgs() {
		if( !boundingBoxSet ) determineBoundingBox();
		return boundingBox.minX;
	}
	@Override
	public double getMaxLonWgs() {
		if( !boundingBoxSet ) determineBoundingBox();
		return boundingBox.maxX;
	}

	//BoundingBox and getter methods derived from simple geometry
	@Override
	boolean determineBoundingBox() {
		// One scaled unit on each side gives a box of plus or minus 0.00001 degrees; for x 1340000
		// that spans 13.39999 to 13.40001.
		boundingBox.minX = (microPointAddressCoordinates.get(0).x - 1)  / 100000d;
		boundingBox.maxX = (microPointAddressCoordinates.get(0).x + 1)  / 100000d;
		boundingBox.minY = (microPointAddressCoordinates.get(0).y - 1)  / 100000d;
		boundingBox.maxY = (microPointAddressCoordinates.get(0).y + 1)  / 100000d;
		boundingBoxSet = true;
		boundingBox.createGeometry();
		boundingBox.computeSize();
		return true;
	}

}
