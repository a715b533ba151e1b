package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.awt.Color;
import java.util.List;

public class DDFBoundingBox extends GenericResultMapObject
{
	/**
	 * Min starts above and max below any coordinate, so the first expand replaces all four sides.
	 * Until then the box relates to nothing, because its maxX is below every minX.
	 */
	double minX = Integer.MAX_VALUE;
	double minY = Integer.MAX_VALUE;
	double maxX = Integer.MIN_VALUE;
	double maxY = Integer.MIN_VALUE;
	/**
	 * Null until createGeometry runs. The ring is not refreshed when the extents change later.
	 */
	double[][] coordinatesXYZ;
	
	String ownerName = null;
	int ownerId = -1;
	
	double size = 0;
	
	public static final String OWNER_NAME_CLUSTER = "Cluster / group";
	public static final String OWNER_NAME_OPERATION = "DDF Operation";
	
	//A color associated with this bounding box
	private Color color;

	//-----------------------------------------------------------------------------------------------
	/**
	 * Constructor for a bounding box without an owner.
	 */

	public DDFBoundingBox()
	{
		color = Color.WHITE;
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Constructor for bounding boxes associated with an owner. The owner name and id are passed into
	 * this constructor.
	 */

	public DDFBoundingBox(String ownerName, int ownerId)
	{
		this.ownerName = ownerName;
		this.ownerId = ownerId;
		color = Color.WHITE;
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * This method determines whether two bounding boxes intersect one another.
	 * 
	 * @param bb Two dimensional bounding box to intersect against this bounding box
	 * 
	 * @return TRUE if the boxes intersect, FALSE if they do not
	 */

	boolean relate(DDFBoundingBox bb)
	{
        // Strict comparisons mean boxes that only touch on a side or a corner still count as
        // intersecting.
        if (this.maxX < bb.minX ||
            this.minX > bb.maxX ||
			this.maxY < bb.minY ||
			this.minY > bb.maxY)
        	return false;
        
        return true;
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * This method tests to see whether the input bounding box intersects (relates to) the
	 * current bounding box. If they do relate, it expands the current bounding box in order to
	 * encompass both boxes.
	 * 
	 * @param bb Two dimensional bounding box to intersect against and expand this bounding box
	 * 
	 * @return TRUE if the boxes intersect (and a new maximum bounding box was derived), FALSE
	 * if they do not intersect one another
	 */

	boolean relateAndExpand(DDFBoundingBox bb)
	{
        if (this.maxX < bb.minX ||
            this.minX > bb.maxX ||
			this.maxY < bb.minY ||
			this.minY > bb.maxY)
        	return false;

        // Extents widen only after the overlap test passes; a disjoint box leaves this one
        // unchanged.
        this.expand(bb);
        return true;
	}

    //------------------------------------------------------------------
    boolean expand(DDFBoundingBox bb)
    {
		// Returns true if any of the four sides moved. A box already inside this one changes
		// nothing.
		boolean expanded = false;
    	if (bb.minX < minX)
    	{
    		minX = bb.minX;
			expanded = true;
    	}
    	if (bb.minY < minY)
    	{
    		minY = bb.minY;
			expanded = true;
    	}
    	if (bb.maxX > maxX)
    	{
    		maxX = bb.maxX;
			expanded = true;
    	}
    	if (bb.maxY > maxY)
    	{
    		maxY = bb.maxY;
			expanded = true;
    	}
    	
    	return expanded;
    }
    
	//-----------------------------------------------------------------------------------------------
	/**
	 * Initialize the min and max X and Y bounding box values from another bounding box.
	 */

    void init(DDFBoundingBox bb)
    {
		// Copies only the extents; the owner, color and geometry of this box stay as they were.
		minX = bb.minX;
		minY = bb.minY;
		maxX = bb.maxX;
		maxY = bb.maxY;
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Initialize the min and max X and Y bounding box values from another bounding box
	 * and also set the owner variables.
	 */

    void init(DDFBoundingBox bb, String ownerName, int ownerId)
    {
		// Copies the extents and sets the owner; color and geometry stay as they were.
		minX = bb.minX;
		minY = bb.minY;
		maxX = bb.maxX;
		maxY = bb.maxY;
		this.ownerName = ownerName;
		this.ownerId = ownerId;
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Computes the width times the height of the bounding box, with both axes scaled
	 * by 100000 before taking the absolute differences.
	 */

	void computeSize()
	{
		// Scaling first turns small coordinate spans into larger numbers: a 0.001 by 0.002 box
		// gives 100 * 200 = 20000. Math.abs keeps the result positive even if min and max are
		// swapped.
		size = (Math.abs((maxX * 100000) - (minX * 100000)) * Math.abs((maxY * 100000) - (minY * 100000)));
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Creates a closed ring of x-y coordinates from the corners of this bounding
	 * box so its rectangle can be drawn with the map surface.
	 */

	protected void createGeometry()
	{
		// Five points, with the first corner repeated at the end to close the ring: (minX,minY),
		// (minX,maxY), (maxX,maxY), (maxX,minY), (minX,minY). Call this again after expanding,
		// because the ring is a snapshot of the extents.
		coordinatesXYZ = new double[5][2];
		coordinatesXYZ[0][0] = minX; coordinatesXYZ[0][1] = minY;
		coordinatesXYZ[1][0] = minX; coordinatesXYZ[1][1] = maxY;
		coordinatesXYZ[2][0] = maxX; coordinatesXYZ[2][1] = maxY;
		coordinatesXYZ[3][0] = maxX; coordinatesXYZ[3][1] = minY;
		coordinatesXYZ[4][0] = minX; coordinatesXYZ[4][1] = minY;
	}

	//-------------------------------------------------------------------------
	/** 
	 * Creates a label for this object that is displays with the map item.
	 * 
	 * @return a String containing a label to assign to this object
	 */
	@Override
	public String getLabel()
	{
		return toString();
	}

	//-------------------------------------------------------------------------
	/** 
	 * Sets up a String for the populating the map object
	 * @return owner name and ID of bounding box, or null if there is no owner
	 */
	@Override
	public String toString()
	{
		// Both owner fields must be set; otherwise this returns null, and getLabel passes that
		// null on.
		if (ownerName != null && ownerId != -1)
			return ownerName + " ID: " + ownerId;
		else
        	return null;
	}

	//-------------------------------------------------------------------------
	/** 
	 * Returns the color for this object that is displays with the map item.
	 * 
	 * @return a Color object, which is the presentation color of this bounding box
	 */
	@Override
	public Color getColor()
	{
		return color;
	}

	//-------------------------------------------------------------
	/** 
	 * Assigns a color for this cartographic object.
	 * @param c
	 * 
	 */

	public void setColor(Color c)
	{
		this.color = c;
	}
	
	//-----------------------------------------------------------------------------------------------
	/**
	 * Tests whether the bounding box has coordinates defining its area.
	 *  
	 * @return TRUE if the bounding box has created geometry, FALSE if not
	 */
	
	public boolean hasGeometry()
	{
		// True only after createGeometry has run.
		if (coordinatesXYZ == null || coordinatesXYZ.length == 0)
            return false;

		return true;
	}

	//-------------------------------------------------------------------------
	/**
	 * This method must appear in this class, but it is of no use to it.
	 */

	protected void addGeometry(MapDisplayObject mapDisplayObject)
	{
		// A bounding box gets its geometry only from its own extents, so every call throws.
		throw new IllegalArgumentException("Bounding box cannot not receive geometry from the map.");
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Gets the latitude value from the set of x,y,z values for this polygon.
	 * 
	 * @return a double containing the latitude value
	 */
	@Override
	public double getLatWgs()
	{
		// Returns 0 without geometry. Otherwise it returns the first ring point, which is the
		// corner (minX, minY) as it was when createGeometry ran.
		if (coordinatesXYZ == null || coordinatesXYZ.length == 0)
			return 0;

		return coordinatesXYZ[0][1];
	}

	//-------------------------------------------------------------------------
	/**
	 * Gets the longitude value from the set of x,y,z values for this polygon.
	 * 
	 * @return a double containing the longitude value
	 */
	@Override
	public double getLonWgs()
	{
		// Uses the same first ring point as getLatWgs, taking its x value.
		if (coordinatesXYZ == null || coordinatesXYZ.length == 0)
			return 0;

		return coordinatesXYZ[0][0];
	}

	//-------------------------------------------------------------
	/** 
	 * Returns the min longitude of this bounding box.
	 *
	 * @return double, min longitude of the bounding box
	 */
	
	@Override
	public double getMinLonWgs()
	{
		return minX;
	}
	
	//-------------------------------------------------------------
	/** 
	 * Returns the max longitude of this bounding box.
	 *
	 * @return double, max longitude of the bounding box
	 */
	
	@Override
	public double getMaxLonWgs()
	{
		return maxX;
	}

	//-------------------------------------------------------------
	/** 
	 * Returns the min latitude of this bounding box.
	 *
	 * @return double, min latitude of the bounding box
	 */
	
	@Override
	public double getMinLatWgs()
	{
		return minY;
	}
	
	//-------------------------------------------------------------
	/** 
	 * Returns the max latitude of this bounding box.
	 *
	 * @return double, max latitude of the bounding box
	 */
	
	@Override
	public double getMaxLatWgs()
	{
		return maxY;
	}

	//-------------------------------------------------------------
	/** 
	 * Returns a collection of latitude values for this feature.
	 *
	 * @return double[], a list of latitude values
	 */
	
	@Override
	public double[] getLats()
	{
		// Returns null, not an empty array, when there is no geometry. Otherwise there is one
		// value per ring point, which is five after createGeometry.
		double coordinatesY[] = null;
		if (coordinatesXYZ != null && coordinatesXYZ.length > 0)
		{
			coordinatesY = new double[coordinatesXYZ.length];
			for (int i = 0; i < coordinatesXYZ.length; i++)
				coordinatesY[i] = coordinatesXYZ[i][1];
		}
		return coordinatesY;
	}

	//-------------------------------------------------------------
	/** 
	 * Returns a collection of longitude values for this feature.
	 *
	 * @return double[], a list of longitude values
	 */
	
	@Override
	public double[] getLons()
	{
		double coordinatesX[] = null;
		if (coordinatesXYZ != null && coordinatesXYZ.length > 0)
		{
			coordinatesX = new double[coordinatesXYZ.length];
			for (int i = 0; i < coordinatesXYZ.length; i++)
				coordinatesX[i] = coordinatesXYZ[i][0];
		}
		return coordinatesX;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * 
	 * @return x y and z coordinate items for the feature geometry
	 */
	@Override
	public double[] getLatLonZ()
	{
		if (coordinatesXYZ == null || coordinatesXYZ.length == 0)
			return null;

		// Three values per point, latitude, then longitude, then 0, so the five-point ring gives
		// 15 entries.
		double[] yLat_xLon_z = new double[coordinatesXYZ.length * 3];
				
		// k walks the points while i advances by three per point.
		int k = 0, X = 0,Y = 1, Z = 2;
		for (int i = 0; i < yLat_xLon_z.length; )
		{	
			yLat_xLon_z[i++] = coordinatesXYZ[k][Y]; // Y is latitude
			yLat_xLon_z[i++] = coordinatesXYZ[k][X]; // X is longitude
			yLat_xLon_z[i++] = 0; // altitude (z) not used in this implementation
			k++;
		}
		return yLat_xLon_z;
	}

	//-------------------------------------------------------------
	/** 
	 * Returns null since bounding box contains no geometries for this feature.
	 *
	 * @return List<double[]>, a list of XYZ coordinates
	 */
	
	@Override
	public List<double[]> getLatLonZList()
	{
		return null;
	}

	//-------------------------------------------------------------------------
	/**
	 * Returns the type value associated with this item so that a map layer can
	 * properly sort and display it. A return value of 3 represents a polygon
	 * 
	 * @return a 3, the item type for a polygon
	 * 
	 */

	@Override
	public int getType()
	{
		return 3;
	}
	
}
