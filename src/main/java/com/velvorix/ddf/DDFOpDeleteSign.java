/*
 * Describes the deletion of a sign read from one line of an input file; it sets no realm and
 * reports an area type. The text form joins the operation name, feature name, pvid and line
 * number. The min and max longitude and latitude getters compute the bounding box lazily from the
 * inherited coordinates and then reuse it.
 */
package com.velvorix.ddf;

public class DDFOpDeleteSign extends DDFOperation {
	
	public DDFOpDeleteSign (int lineNumber){
		super(lineNumber);
	}

	public String getFeatureName() {
		return "Sign";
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
	 * Computes on first use only when hasGeometry() is true; otherwise each call retries and
	 * returns the box as it stands.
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
	 * Seeds the bounds from index 0, then widens them over every point; longitudes 2, 6, 1 give
	 * minX 1 and maxX 6.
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
			// The flag is set only here, so a sign without geometry never has its box marked
			// computed.
			boundingBoxSet=true;
			boundingBox.createGeometry();
			boundingBox.computeSize();
			return true;
		}
		return false;
	}

}
