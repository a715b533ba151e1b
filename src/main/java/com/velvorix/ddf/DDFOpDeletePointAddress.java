/*
 * Describes the deletion of a point address read from one line of an input file, placed in the
 * point-address realm and typed as a point. The text form joins the operation name, feature name,
 * pvid and line number. The extent getters fill the bounding box from the inherited coordinate
 * arrays the first time one is called and reuse it after that.
 */
package com.velvorix.ddf;

public class DDFOpDeletePointAddress extends DDFOperation {
	
	public DDFOpDeletePointAddress (int lineNumber){
		super(lineNumber);
		setRealm(REALM_POINT_ADDRESS);
	}

	public String getFeatureName() {
		return "Point address";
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
	 * Without geometry the flag stays false, so determineBoundingBox runs again on each call and
	 * the box's existing value is returned.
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
	 * Scans latitudes, then longitudes, keeping the running extremes from the first point onward;
	 * for a single point, min equals max on each axis.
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
			// Setting the flag here stops the getters from recomputing once the geometry has been
			// seen.
			boundingBoxSet=true;
			boundingBox.createGeometry();
			boundingBox.computeSize();
			return true;
		}
		return false;
	}



}
