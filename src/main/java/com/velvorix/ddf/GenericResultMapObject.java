package com.velvorix.ddf;

import java.awt.Color;
import java.util.List;

/**
 * Base for results drawn on a map: subclasses provide the geometry type, coordinates and bounding
 * box, plus an optional label.
 */
public abstract class GenericResultMapObject {
	
	/**
	 * Returns the geographic geometry type of this object. One of:
	 * TYPE_POINT: a point geometry
	 * TYPE_STRAIGHT: a straight line
	 * TYPE_POLYLINE: a multi-geometry, where the individual geometries consist of straight lines between subsequent geographic coordinates in the list
	 * TYPE_AREA: a polygon consisting of straight lines
	 * TYPE_MULTIPOLYLINE: may return a list of geographic geometries
	 */
	public abstract int getType();
	public abstract double getLatWgs();
	public abstract double getLonWgs();

	/**
	 * returns the latitudes (in decimal WSG84 notation) of this geographic object as an array of doubles
	 * In case the geometry is a TYPE_POINT, the array returned is of length exactly 1
	 * @return an array of latitude coordinates
	 */
	public abstract double[] getLats();
	
	/**
	 * returns the longitudes (in decimal WSG84 notation) of this geographic object as an array of doubles
	 * In case the geometry is a TYPE_POINT, the array returned is of length exactly 1
	 * @return an array of longitude coordinates, with the same length as the latitudes array
	 */
	public abstract double[] getLons();

	/**
	 * Minimum of the longitudes of all coordinates of this geographic object (or geometry)
	 */
	public abstract double getMinLonWgs();//minimum of the longitudes
	
	/**
	 * Maximum of the longitudes of all coordinates of this geographic object (or geometry)
	 */
	public abstract double getMaxLonWgs();
	/**
	 * Latitude bounds over all coordinates, like the longitude ones above.
	 */
	public abstract double getMinLatWgs();
	public abstract double getMaxLatWgs();
	
	/**
	 * returns the latitudes, longitudes and zlevels of this geographic object
	 */
	public abstract double[] getLatLonZ();
	
	/**
	 * @see getLatLonZ()
	 */
	public abstract List<double[]> getLatLonZList();

	/**
	 * Default colours; getColor gives white unless a subclass overrides it.
	 */
	protected static final Color RESULT_LINE_COLOR = Color.WHITE;
	protected static final Color RESULT_FONT_COLOR = Color.BLACK;

	public Color getColor() {
		return RESULT_LINE_COLOR;
	}
	
	/** 
	 * The geometry types, mapped by the following integer constants:
	 * 
	 * TYPE_POINT: a point geometry
	 * TYPE_STRAIGHT: a straight line
	 * TYPE_POLYLINE: a multi-geometry, where the individual geometries consist of straight lines between subsequent geographic coordinates in the list
	 * TYPE_AREA: a polygon consisting of straight lines
	 * TYPE_MULTIPOLYLINE: may return a list of geographic geometries
	 */
	public static final int TYPE_POINT = 0;
	/**
	 * The types are numbered 0 to 4 in sequence, and getType returns one of them; reordering these
	 * lines changes the numbers.
	 */
	public static final int TYPE_STRAIGHT = TYPE_POINT + 1;
	public static final int TYPE_AREA = TYPE_STRAIGHT + 1;
	public static final int TYPE_POLYLINE = TYPE_AREA + 1;
	public static final int TYPE_MULTIPOLYLINE = TYPE_POLYLINE + 1;
	
	public GenericResultMapObject(String label){
		this.label = label;
	}
	/**
	 * Leaves the label null until setLabel is called.
	 */
	public GenericResultMapObject(){
		
	};
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	private String label;
}
