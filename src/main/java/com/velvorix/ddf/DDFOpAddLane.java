/*
 * Represents an "add lane" record whose geometry arrives as a map display object holding a flat
 * array of lat, lon, z triples. addGeometry stores that object, and the position getters read from
 * it, returning 0 or null while none is set. The bounding box is built lazily from the first and
 * last points and cached through boundingBoxSet.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.List;

public class DDFOpAddLane extends DDFOperation
{
	int 	laneNumber;
	int 	laneType;
	int 	laneDividerMarker;
	char    laneTravelDirection;
	long 	linkPVID;
	
	int		direction;
	int		centerDividerMarker;
	int		heightRestriction;
	
	byte	laneFormingEnding;
	
	char	transitionArea;
	
	int fromRefSpeedLimit;
	int toRefSpeedLimit;
	
	DDFAccess accessCharacter = new DDFAccess();
	
	public DDFOpAddLane(int lineNumber)
	{
		super(lineNumber);
		setRealm(REALM_LANE);
	}
	
	public String getFeatureName()
	{
		return "Lane";
	}
	
	public byte getOperationType()
	{
		return ADD;
	}
	
	public String getOperationName() 
	{		
		return "Add";
	}
	
	public String toString()
	{
		return getOperationName() +" "+getFeatureName()+" Lane No: "+laneNumber+" Lane Id: "+pvid+" Link "+linkPVID;
	}
	
	public String getContentAsText(String lineFeed)
	{
		return toString()+lineFeed;
	}

	public boolean hasGeometry()
	{
		return mo != null;
	}

	/**
	 * Replaces any geometry set earlier; hasGeometry becomes true once a non-null object is
	 * passed.
	 */
	protected void addGeometry(
			MapDisplayObject mapDisplayObject)
	{
		mo = mapDisplayObject;
		
	}
		
	public double getLatWgs()
	{
		// Index 0 is the latitude of the first point and index 1 its longitude; without geometry
		// the result is 0.
		return mo != null?mo.latLonZ[0]:0;
	}

	public double getMinLatWgs()
	{
		if (!boundingBoxSet) determineBoundingBox();
		return boundingBox.minY;
	}
	
	public double getMaxLatWgs()
	{
		if (!boundingBoxSet) determineBoundingBox();
		return boundingBox.maxY;
	}
	
	public double getLonWgs()
	{
		return mo != null?mo.latLonZ[1]:0;
	}
	
	public double getMinLonWgs()
	{
		if (!boundingBoxSet) determineBoundingBox();
		return boundingBox.minX;
	}
	
	public double getMaxLonWgs()
	{
		if (!boundingBoxSet) determineBoundingBox();
		return boundingBox.maxX;
	}
	
	public double[] getLatLonZ()
	{
		return mo != null?mo.latLonZ:null;
	}
	
	public List<double[]> getLatLonZList()
	{
		return null;
	}
	
	/** Latitudes of the first and the last point of the geometry. */
	public double[] getLats()
	{
		if (mo == null) return null;
		// With triples, length - 3 is the last point's latitude. For example, [50,10,0,51,11,0]
		// gives {50,51}.
		return new double[]{mo.latLonZ[0], mo.latLonZ[mo.latLonZ.length - 3]};
	}
	
	/** Longitudes of the first and the last point of the geometry. */
	public double[] getLons()
	{
		if (mo == null) return null;
		// length - 2 is the last point's longitude, so the same example gives {10,11}.
		return new double[]{mo.latLonZ[1], mo.latLonZ[mo.latLonZ.length - 2]};
	}
	
	public int getType() {
		return TYPE_POLYLINE;
	}

	/**
	 * Bounds come only from the two end points returned by getLats and getLons. Without geometry
	 * the method returns false and leaves boundingBoxSet unchanged, so later getters try again.
	 */
	boolean determineBoundingBox()
	{
		if (hasGeometry()) {
			boundingBox.minX = getLons()[0];
			boundingBox.maxX = getLons()[0];
			boundingBox.minY = getLats()[0];
			boundingBox.maxY = getLats()[0];
			
			for (double lat : getLats()){
				if (lat > boundingBox.maxY) {
					boundingBox.maxY = lat;
				}
				if (lat < boundingBox.minY) {
					boundingBox.minY = lat;
				}
			}

			for (double lon : getLons()){
				if (lon > boundingBox.maxX) {
					boundingBox.maxX = lon;
				}
				if (lon < boundingBox.minX) {
					boundingBox.minX = lon;
				}
			}
			// Size and geometry are derived after all four bounds are final; setting the flag lets
			// later getters skip the computation.
			boundingBox.computeSize();
			boundingBoxSet = true;
			boundingBox.createGeometry();
			return true;
		}
		return false;
	}
	
	
}
