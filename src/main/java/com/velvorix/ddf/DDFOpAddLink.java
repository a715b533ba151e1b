/*
 * Represents an "add link" record: a large set of road attributes with defaults, street names
 * added one at a time, and its own coordinate rows. It refuses geometry from a map object, so all
 * position data comes from coordinatesXYZ. The per-axis getters copy coordinates into new arrays,
 * and getLatLonZ reorders them into lat, lon, z triples. The bounding box is computed lazily from
 * every point and cached through boundingBoxSet.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;
import java.util.List;

public class DDFOpAddLink extends DDFOperation
{
	long startNodeID;
	long endNodeID;
	boolean boatFerry = false;
	boolean bridge = false;
	boolean carpoolRoad = false;
	boolean controlledAccess = false;
	String coverageIndicator = "N0";
	char divider;
	String dividerType;
	boolean dividerLegal;
	boolean expressLane = false;
	short  formOfWay = 3;
	boolean fourWheelDrive = false;
	boolean frontage = false;
	byte functionalClass = 5;
	boolean indescribableLink = false;
	boolean intersectionInternalLink = false;
	byte   laneCategory = 1;
	boolean longHaul = false;
	byte   lowMobility = 3;
	boolean maneuvreLink = false;
	boolean multiDigitized = false;
	int parkingAvailability = 53;
	boolean parkingLotRoad = false;
	boolean paved = false;
	boolean poiAccess = false;
	boolean priorityRoad = false;
	
	boolean publicAccess = false;
	boolean privateAccess = false;
	boolean ramp = false;
	boolean reversible = false;
	boolean roundabout = false;
	boolean railFerry = false;
	boolean scenicRoute = false;
	boolean specialTrafficFigure = false;
	short   speedCategory = 6;
	boolean tollway = false;
	boolean transitionArea = false;
	char    travelDirection = 'B';
	boolean tunnel = false;
	boolean undefinedTrafficArea = false;
	
	long   leftAdminId;
	long   rightAdminId;
	ArrayList<Long> leftZoneIds;
	ArrayList<Long> rightZoneIds;
	
	String leftPostalCode;
	String rightPostalCode;
	
	/**
	 * These counters and categories keep -1 until a value is assigned.
	 */
	int fromRefSpeedLimit = -1;
	int toRefSpeedLimit = -1;
	int speedLimitSource = -1;
	int toRefNumLanes = -1;
	int fromRefNumLanes = -1;
	int physicalNumLanes = -1;
	boolean deliveryRoad = false;
	boolean detailedCity = false;
	boolean enhancedGeometry = false;
	boolean fullGeometry = false;	
	boolean inProcessData = false;
	boolean urban = false;
	int gradeCategory = -1;
	int supplementalGeoBit = -1;
	int confidenceLevelRating = -1;
	int expandedInclusion = -1;
	boolean transportVerified = false;
	DDFAccess accessCharacter = new DDFAccess();
	
	DDFStatus statusCharacter = new DDFStatus();
	
	boolean linkZoneReferencePublished = false;

	/**
	 * Each row holds x as longitude, y as latitude, then z; getLonWgs reports to standard error
	 * any first row whose length is not 3.
	 */
	double[][] coordinatesXYZ;
	
	public ArrayList<DDFStreetName> names;
	
	public DDFOpAddLink(int lineNumber)
	{
		super(lineNumber);
		setRealm(REALM_LINK);
	}
	
	/**
	 * Creates the list on the first name added, so names stays null for a link that never receives
	 * one.
	 */
	boolean addStreetname(DDFStreetName name) //not a thread safe method
	{
		if (names == null) names = new ArrayList<DDFStreetName>(1);
		return names.add(name);		
	}
	
	public String getFeatureName()
	{
		return "Link";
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
		return getOperationName() +" "+getFeatureName()+" Id: "+pvid+" line in file: "+lineNumber;
	}
	
	public String getContentAsText(String lineFeed)
	{
		return toString()+lineFeed;
	}

	public boolean hasGeometry()
	{
		return coordinatesXYZ != null && coordinatesXYZ.length != 0;
	}

	protected void addGeometry(
			MapDisplayObject mapDisplayObject)
	{
		// Always throws, so coordinates must be placed in coordinatesXYZ directly rather than
		// passed as a map object.
		throw new java.lang.IllegalArgumentException("AddLink operation should not receive geometry from the map.");
		
	}
		
	public double getLatWgs()
	{
		// With no coordinate rows the position falls back to 0.0 instead of throwing.
		if (coordinatesXYZ == null || coordinatesXYZ.length == 0) return 0.0;
		return coordinatesXYZ[0][1];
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
		if (coordinatesXYZ == null || coordinatesXYZ.length == 0) return 0.0;
		if (coordinatesXYZ[0].length != 3) System.err.println("coordinates[0].length="+coordinatesXYZ[0].length);
		return coordinatesXYZ[0][0];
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
	
	public double[] getLats()
	{
		// Builds a fresh array of each row's y value, or returns null when there are no rows, so
		// callers must check for null.
		double[] coordinatesY = null;
		if (coordinatesXYZ != null && coordinatesXYZ.length > 0)
		{
			coordinatesY = new double[coordinatesXYZ.length];
			for (int i = 0; i < coordinatesXYZ.length; i++)
			{
				coordinatesY[i] = coordinatesXYZ[i][1];
			}
		}
		
		return coordinatesY;
	}
	
	public double[] getLons()
	{
		// Same pattern as getLats, but collects each row's x value.
		double[] coordinatesX = null;
		if (coordinatesXYZ != null && coordinatesXYZ.length > 0)
		{
			coordinatesX= new double[coordinatesXYZ.length];
			for (int i = 0; i < coordinatesXYZ.length; i++)
			{
				coordinatesX[i] = coordinatesXYZ[i][0];
			}
		}
		
		return coordinatesX;
	}
	
	/** Flattens the x/y/z coordinates into a lat, lon, z sequence. */
	public double[] getLatLonZ()
	{
		if (coordinatesXYZ == null || coordinatesXYZ.length == 0) return null;
		
		// There are three outputs per input row. The loop advances on the output index and moves k
		// once per row, so rows {10,50,0} and {11,51,2} become {50,10,0,51,11,2}.
		double [] yLat_xLon_z = new double [coordinatesXYZ.length * 3];
				
		final int X = 0;
		final int Y = 1;
		final int Z = 2;
		int k = 0;
		
		for (int i = 0; i < yLat_xLon_z.length;)
		{
			yLat_xLon_z[i++] = coordinatesXYZ[k][Y];
			yLat_xLon_z[i++] = coordinatesXYZ[k][X];
			
			yLat_xLon_z[i++] = coordinatesXYZ[k][Z];
						
			k++;
		}
		
		return yLat_xLon_z;
	}
	
	public List<double[]> getLatLonZList()
	{
		return null;
	}
	
	public int getType() {
		// Null geometry, or two points or fewer, counts as a straight segment; three or more
		// points make a polyline.
		return coordinatesXYZ == null || coordinatesXYZ.length <= 2 ? TYPE_STRAIGHT : TYPE_POLYLINE;
	}

	/**
	 * Every point is scanned, and each getLons or getLats call builds a new array. Without
	 * geometry the method returns false and leaves boundingBoxSet unset, so the getters try again
	 * on the next call.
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
			// computeSize and createGeometry run after the bounds are final; setting the flag
			// makes later min and max getters return the cached values.
			boundingBox.computeSize();
			boundingBoxSet = true;
			boundingBox.createGeometry();
			return true;
		}
		return false;
	}
	
}
