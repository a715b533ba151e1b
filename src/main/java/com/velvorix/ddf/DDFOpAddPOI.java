package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Class representing AddPOI operation
 * <p>
 * Title: DDFOpAddPOI
 */

public class DDFOpAddPOI extends DDFOperation {

    int catID;
    int gdfFeatCode;
    boolean inVincinity = false;
    boolean isNationalImportance = false;
    boolean isPrivateAccess = false;
    String languageCode;
    String name;
    String transType;
    String nameTrans;
    boolean isBaseName = false;
    boolean isVanityCity = false;
    long adminID;
    String postalCode;
    /**
     * Like the other coordinates, x and y are integers in 1/100000 degree units, as getLonWgs and
     * getLatWgs divide them by 100000.
     */
    int x; //LON in WGS84
    int y; //LAT in WGS84
    int z;

    int dispXLon; //LON in WGS84
    int dispYLat; //LAT in WGS84

    String poiHousenumber;
    String fullHouseNumber;

    /**
     * Both lists are created lazily and stay null until their first add.
     */
    ArrayList<LinkReference> linkRefs;
    ArrayList<ActualAddress> actAddresses;

    String streetNameLang;
    String streetName;

    String transStreetNameTransType;
    String transStreetName;

    ArrayList<Long> zoneIds;

    boolean is24Hour;

    int buildingType;
    int cuisineID;
    int entranceType;
    int restAreaType;
    int subCategory;
    int diesel;

    /**
     * Create object of type DDFOpAddPOI with info about the line in the file where it was read.
     *
     * @param lineNumber (Line number in the file where it was read).
     **/

    public DDFOpAddPOI(int lineNumber) {
        super(lineNumber);
        // The realm is set in the constructor; POIs use 4.
        setRealm(REALM_POI);
    }

    public String getFeatureName() {
        return "POI";
    }

    public byte getOperationType() {
        return ADD;
    }

    public String getOperationName() {
        return "Add";
    }

    /**
     * Each call appends a new reference, so duplicates are kept as separate entries.
     */
    public void addLinkReference(byte locationType, int linkPVID, char side) {
        if (linkRefs == null) {
            linkRefs = new ArrayList<LinkReference>(1);
        }

        LinkReference lnkRef = new LinkReference();
        lnkRef.locationType = locationType;
        lnkRef.linkPVID = linkPVID;
        lnkRef.side = side;

        linkRefs.add(lnkRef);
    }

    public void addActualAddress(ActualAddress add) {
        if (actAddresses == null) {
            actAddresses = new ArrayList<ActualAddress>(1);
        }
        actAddresses.add(add);
    }

    class LinkReference {
        byte locationType;
        int linkPVID;
        char side;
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

    /**
     * Counts as having no geometry only when all five coordinate fields are 0.
     */
    public boolean hasGeometry() {
        if (x == 0 && y == 0 && z == 0 && dispXLon == 0 && dispYLat == 0)
            return false;
        else
            return true;
    }

    /**
     * Logs the error and then hands the geometry to the base class instead of throwing, so the
     * result depends on DDFOperation.
     */
    protected void addGeometry(MapDisplayObject mapDisplayObject) {
        Logger.getLogger(getClass()).error("AddPOI operation should not receive geometry from the map.");
        super.addGeometry(mapDisplayObject);
    }

    public String toString() {
        return getOperationName() + " " + getFeatureName() + " Id: " + pvid + ", cat:" + catID + ", line in file: " + lineNumber;
    }


    public String getContentAsText(String lineFeed) {
        return this.toString() + lineFeed;
    }

    public double getLonWgs() {
        return (double) x / 100000.0;
    }

    /**
     * Return the minimum longitude in WGS84 of the bounding box that includes operation's geometry.
     * If the bounding box has not yet been computed, it will be computed.
     *
     * @return The minimum longitude in WGS84 of the bounding box that includes operation's geometry.
     */
    public double getMinLonWgs() {
        if (!boundingBoxSet) {
            determineBoundingBox();
        }
        return boundingBox.minX;
    }

    /**
     * Return the maximum longitude in WGS84 of the bounding box that includes operation's geometry.
     * If the bounding box has not yet been computed, it will be computed.
     *
     * @return The maximum longitude in WGS84 of the bounding box that includes operation's geometry.
     */
    public double getMaxLonWgs() {
        if (!boundingBoxSet) {
            determineBoundingBox();
        }
        return boundingBox.maxX;
    }

    public double getLatWgs() {
        return (double) y / 100000.0;
    }

    /**
     * Return the minimum latitude in WGS84 of the bounding box that includes operation's geometry.
     * If the bounding box has not yet been computed, it will be computed.
     *
     * @return The minimum latitude in WGS84 of the bounding box that includes operation's geometry.
     */
    public double getMinLatWgs() {
        if (!boundingBoxSet) {
            determineBoundingBox();
        }
        return boundingBox.minY;
    }

    /**
     * Return the maximum latitude in WGS84 of the bounding box that includes operation's geometry.
     * If the bounding box has not yet been computed, it will be computed.
     *
     * @return The maximum latitude in WGS84 of the bounding box that includes operation's geometry.
     */
    public double getMaxLatWgs() {
        if (!boundingBoxSet) {
            determineBoundingBox();
        }
        return boundingBox.maxY;
    }

    public int getType() {
        return TYPE_POINT;
    }

    /**
     * Computes the bounding box of the operation.
     *
     * @return (boolean) true iff the bounding box was successfully computed.
     */
    boolean determineBoundingBox() {
        boundingBox.minX = (double) (x - 1) / 100000.0;
        boundingBox.maxX = (double) (x + 1) / 100000.0;
        boundingBox.minY = (double) (y - 1) / 100000.0;
        boundingBox.maxY = (double) (y + 1) / 100000.0;

        boundingBoxSet = true;
        return true;
    }
}
