/*
 * Represents one point-of-interest modify operation, holding new category, name, address, zone and
 * position values on top of the POI add operation it extends. Positions are integers scaled by
 * 100000: the lat and lon getters divide them back to degrees, and the min and max getters build a
 * box one unit around the point on first use. Map geometry goes into x and y only when
 * isModifyOperation is set; otherwise it is logged as an error and passed to the parent.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Modifies attributes of existing PointOfInterest Feature
 * 
 * @see PointOfInterest
 *
 */
public class DDFOpModifyPOI extends DDFOpAddPOI {
	/**
	 * Starts false; until something sets it, addGeometry takes the logging branch.
	 */
	boolean isModifyOperation=false;
	
	int catID;
	int gdfFeatCode;
	boolean inVincinity				=false;
	boolean isNationalImportance	=false;
	boolean isPrivateAccess			=false;	
	String languageCode;
	String name;
	String transType;
	String nameTrans;
	boolean isBaseName				=false;
	boolean isVanityCity			=false;
	long	adminID;
	String 	postalCode;
	int		x, y, z;
	int		dispXLon, dispYLat;

	String poiHousenumber;
	String fullHouseNumber;
	
	ArrayList<ActualAddress> actAddresses;

	/**
	 * The list is created on first use with room for one address, so it stays null for a POI with
	 * none.
	 */
	public void addActualAddress(ActualAddress add) {
		if(actAddresses==null){
			actAddresses=new ArrayList<ActualAddress>(1);
		}
		actAddresses.add(add);
	}

	String		streetNameLang;
	String		streetName;
	
	ArrayList<Long> zoneIds;
		
	boolean		is24Hour;

	int			buildingType;
	int			cuisineID;
	int			entranceType;
	int			restAreaType;	
	int			subCategory;
	int			diesel;

	/**
	 * Constructor
	 * @param lineNumber DDF data file line number
	 */
	public DDFOpModifyPOI( int lineNumber ) {
		super(lineNumber);
	}
	
	@Override
	public byte getOperationType() {
		return MODIFY;
	}
	@Override
	public String getOperationName() {
		return "Modify";
	}
	@Override
	public void addLinkReference(byte locationType, int linkPVID, char side) {
		// Lazily creates the inherited linkRefs list, then appends a new reference with the given
		// location type, link and side.
		if(linkRefs==null){
			linkRefs=new ArrayList<LinkReference>(1);
		}
		LinkReference lnkRef=new LinkReference();
		lnkRef.locationType=locationType;
		lnkRef.linkPVID=linkPVID;
		lnkRef.side=side;
		linkRefs.add(lnkRef);
	}
	
	class ActualAddress {
		String language_Code;
		String fullActualAddress;
		String transFullActualAddress;
		String actualStreetName;
		String actualPostalCode;
		String actualCity;
		String actualHousenumber;
	}
	
	@Override
	public boolean hasGeometry(){
		// A point lying exactly at 0 on every coordinate, with no display coordinates, counts as
		// having no geometry.
		return x != 0 || y != 0 || z != 0 || dispXLon != 0 || dispYLat != 0;
	}
	
	@Override
	protected void addGeometry( MapDisplayObject mapDisplayObject ) {
		if( isModifyOperation ) {
			// Index 1 is longitude and index 0 latitude; the cast truncates toward zero, so a
			// longitude of 13.404954 gives 1340495.
			x = (int) (mapDisplayObject.latLonZ[1] * 100000);
			y = (int) (mapDisplayObject.latLonZ[0] * 100000);
		} else {
			Logger.getLogger(getClass()).error( "AddPOI operation should not receive geometry from the map.");
			super.addGeometry(mapDisplayObject);
		}
	}
	
	@Override
	public String toString() {
		return getOperationName()+" "+getFeatureName()+" Id: " + pvid + ", cat:" + catID + ", line in file: " + lineNumber;
	}
	@Override
	public String getContentAsText(String lineFeed){
		return toString() + lineFeed;
	}
	@Override
	public double getLonWgs() {
		return x / 100000d;
	}

	@Override
	public double getMinLonWgs() {
		if( !boundingBoxSet ) this.determineBoundingBox();
		return this.boundingBox.minX;
	}
	@Override
	public double getMaxLonWgs() {
		if( !boundingBoxSet ) this.determineBoundingBox();
		return this.boundingBox.maxX;
	}

	@Override
	public double getLatWgs() {
		return y / 100000d;
	}
	@Override
	public double getMinLatWgs() {
		if( !boundingBoxSet ) this.determineBoundingBox();
		return this.boundingBox.minY;
	}
	@Override
	public double getMaxLatWgs() {
		if( !boundingBoxSet ) this.determineBoundingBox();
		return this.boundingBox.maxY;
	}

	@Override
	public int getType(){
		return TYPE_POINT;
	}
	
	@Override
	boolean determineBoundingBox() {
		// Only the four bounds and the set flag are written here, one scaled unit on either side
		// of the point.
		boundingBox.minX = (x - 1)  / 100000d;
		boundingBox.maxX = (x + 1)  / 100000d;
		boundingBox.minY = (y - 1)  / 100000d;
		boundingBox.maxY = (y + 1)  / 100000d;
		boundingBoxSet = true;	
		return true;
	}

}
