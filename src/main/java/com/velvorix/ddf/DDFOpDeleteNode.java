/*
 * Describes the deletion of a node read from one line of an input file, placed in the node realm
 * and reported as an area type. The text form joins the operation name, feature name, pvid and
 * line number. The min and max longitude and latitude getters compute the bounding box once, on
 * first use, from the inherited coordinates, and later calls reuse it.
 */
package com.velvorix.ddf;

public class DDFOpDeleteNode extends DDFOperation {
	
	public DDFOpDeleteNode (int lineNumber){
		super(lineNumber);
		setRealm(REALM_NODE);
	}

	public String getFeatureName() {
		return "Node";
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
		return TYPE_AREA;
	}

	/**
	 * Lazy: the box is filled only when hasGeometry() holds; otherwise the flag stays false and
	 * the next call tries again.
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
	 * Initialising from index 0 keeps the extremes within the data; a single point at lat 3, lon 4
	 * yields a zero-size box at that point.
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
			// Marked set before createGeometry and computeSize derive the box's shape and size
			// from the four bounds.
			boundingBoxSet=true;
			boundingBox.createGeometry();
			boundingBox.computeSize();
			return true;
		}
		return false;
	}

}
