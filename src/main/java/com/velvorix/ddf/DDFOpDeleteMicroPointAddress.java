/*
 * Describes the deletion of a micropoint address that was read from one line of an input file,
 * filed under the micropoint-address realm and typed as a point. The text form joins the operation
 * name, feature name, pvid and line number. The four extent getters compute the bounding box
 * lazily, on first use, from the inherited latitude and longitude arrays.
 */
package com.velvorix.ddf;

public class DDFOpDeleteMicroPointAddress extends DDFOperation {
	
	public DDFOpDeleteMicroPointAddress (int lineNumber){
		super(lineNumber);
		setRealm(REALM_MICROPOINT_ADDRESS);
	}

	public String getFeatureName() {
		return "Micropoint address";
	}

	public byte getOperationType() {
		return DELETE;
	}

	public String getOperationName() {
		return "Delete";
	}

	public String toString(){
		return getOperationName()+" "+getFeatureName()+" Id: "+pvid+" line in file: "+lineNumber;
	}

	public String getContentAsText(String lineFeed) {
		return toString()+lineFeed;
	}
	
	public int getType(){
		return TYPE_POINT;
	}

	/**
	 * When hasGeometry() is false the box stays unset, so every call retries determineBoundingBox
	 * and returns whatever boundingBox already holds.
	 */
	public double getMinLonWgs() {
		if (!boundingBoxSet){
			determineBoundingBox();
		}
		return boundingBox.minX;
	}

	public double getMaxLonWgs() {
		if (!boundingBoxSet){
			determineBoundingBox();
		}
		return boundingBox.maxX;
	}

	@Override
	public double getMinLatWgs() {
		if (!boundingBoxSet){
			determineBoundingBox();
		}
		return boundingBox.minY;
	}

	public double getMaxLatWgs() {
		if (!boundingBoxSet){
			determineBoundingBox();
		}
		return boundingBox.maxY;
	}


	/**
	 * Seeds min and max with the first point, then widens them over all points; latitudes 10, 12,
	 * 9 give minY 9 and maxY 12.
	 */
	boolean determineBoundingBox() {
		if (hasGeometry()){
				boundingBox.minX=getLons()[0]; 
				boundingBox.maxX=getLons()[0]; 
				boundingBox.minY=getLats()[0]; 
				boundingBox.maxY=getLats()[0]; 
				for (double lat:getLats()){
					if (lat>boundingBox.maxY) boundingBox.maxY=lat;
					if (lat<boundingBox.minY) boundingBox.minY=lat;					
				}
				for (double lon:getLons()){
					if (lon>boundingBox.maxX) boundingBox.maxX=lon;
					if (lon<boundingBox.minX) boundingBox.minX=lon;					
				}
			// Set before the box geometry and size are derived, so later getter calls skip the
			// recomputation.
			boundingBoxSet=true;
			boundingBox.createGeometry();
			boundingBox.computeSize();
			return true;
		}
		return false;
	}



}
