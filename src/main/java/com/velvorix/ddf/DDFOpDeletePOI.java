/*
 * Describes the deletion of a POI read from one line of an input file; it sets no realm and
 * reports an area type. The text form joins the operation name, feature name, pvid and line
 * number. The four extent getters compute the bounding box on first use from the inherited
 * latitude and longitude arrays, and later calls reuse it once it is set.
 */
package com.velvorix.ddf;

public class DDFOpDeletePOI extends DDFOperation {
	
	public DDFOpDeletePOI (int lineNumber){
		super(lineNumber);
	}

	public String getFeatureName() {
		return "POI";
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
	 * If the POI has no geometry the box is never marked set, so each call retries and returns the
	 * box's current value.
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
	 * The first point seeds all four bounds before the loops widen them; latitudes 1, -2, 4 give
	 * minY -2 and maxY 4.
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
			// Returns true only on the geometry path, after the box's geometry and size are built.
			boundingBoxSet=true;
			boundingBox.createGeometry();
			boundingBox.computeSize();
			return true;
		}
		return false;
	}

}
