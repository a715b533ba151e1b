/*
 * Describes the deletion of a navigable link read from one line of an input file, typed as a
 * polyline; unlike several sibling operations, it sets no realm. The text form joins the operation
 * name, feature name, pvid and line number. The extent getters build the bounding box lazily from
 * the inherited coordinate arrays the first time one of them is called.
 */
package com.velvorix.ddf;

public class DDFOpDeleteNavLink extends DDFOperation {
	
	public DDFOpDeleteNavLink (int lineNumber){
		super(lineNumber);
	}

	public String getFeatureName() {
		return "Navigable link";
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
		return TYPE_POLYLINE;
	}

	/**
	 * Without geometry the box is never marked set, so each call reruns determineBoundingBox and
	 * returns the box's existing value.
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
	 * Both axes start at the first point and widen over all points; longitudes 5, 3, 8 give minX 3
	 * and maxX 8.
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
			// Returning true tells the caller the box now reflects the geometry; false means it
			// was left untouched.
			boundingBoxSet=true;
			boundingBox.createGeometry();
			boundingBox.computeSize();
			return true;
		}
		return false;
	}



}
