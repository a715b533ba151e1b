package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing AddNavLink operation.
 * <p>
 * Title: DDFOpAddNavLink
 * <p>
 *
 * @see DDFOperation
 */

public class DDFOpAddNavLink extends DDFOperation {
    long startNodeID;
    long endNodeID;
    boolean boatFerry = false;
    boolean bridge = false;
    boolean carpoolRoad = false;
    boolean controlledAccess = false;
    /**
     * These defaults apply whenever the input record leaves a field unset, so changing one changes
     * every link that omits it.
     */
    String coverageIndicator = "N0";
    char divider;
    String dividerType;
    boolean dividerLegal;

    boolean expressLane = false;

    short formOfWay = 3;
    boolean fourWheelDrive = false;
    boolean frontage = false;
    byte functionalClass = 5;
    boolean indescribableLink = false;
    boolean intersectionInternalLink = false;

    byte laneCategory = 1;
    boolean longHaul = false;
    byte lowMobility = 3;
    boolean maneuvreLink = false;
    boolean multiDigitized = false;
    int parkingAvailability = 0x35;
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
    short speedCategory = 6;

    boolean tollway = false;
    boolean transitionArea = false;
    char travelDirection = 'B';
    boolean tunnel = false;
    boolean undefinedTrafficArea = false;


    long leftAdminId;
    long rightAdminId;
    ArrayList<Long> leftZoneIds;
    ArrayList<Long> rightZoneIds;
    String leftPostalCode;
    String rightPostalCode;


    public ArrayList<DDFStreetName> names;
    /**
     * Each row is {lon, lat, z}: index 0 is X/lon, 1 is Y/lat and 2 is z. Null or empty means the
     * link has no geometry.
     */
    double[][] coordinatesXYZ;


    /**
     * -1 marks a value that was never set; 0 is not used for this because it can be a real value.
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

    /**
     * Null lists here mean that no zone was given, not that there are zero zones.
     */
    boolean linkZoneReferencePublished = false;

    /**
     * Create object of type DDFOpAddNavLink with info about the line in the file where it was read.
     *
     * @param lineNumber (Line number in the file where it was read)
     **/
    public DDFOpAddNavLink(int lineNumber) {
        super(lineNumber);
        // The realm is set in the constructor; this class uses 10.
        setRealm(REALM_NAVIGABLE_LINK);
    }

    /**
     * Creates the list lazily, so names is null for a link with no street name.
     */
    boolean addStreetname(DDFStreetName name) {
        if (names == null) {
            names = new ArrayList<DDFStreetName>(1);
        }
        return names.add(name);
    }

    public String getFeatureName() {
        return "Navigable link";
    }

    public byte getOperationType() {
        return ADD;
    }

    public String getOperationName() {
        return "Add";
    }

    public String toString() {
        return getOperationName() + " " + getFeatureName() + " Id: " + pvid + " line in file: " + lineNumber;
    }


    public String getContentAsText(String lineFeed) {
        return this.toString() + lineFeed;
    }

    public boolean hasGeometry() {
        if (coordinatesXYZ == null || coordinatesXYZ.length == 0)
            return false;
        else
            return true;
    }

    /**
     * Geometry comes only from coordinatesXYZ, so geometry offered by the map is rejected with an
     * exception.
     */
    protected void addGeometry(MapDisplayObject mapDisplayObject) {
        throw new IllegalArgumentException("AddNavLink operation should not receive geometry from the map.");
    }

    /**
     * Returns 0.0 when there is no geometry, which cannot be told apart from a real latitude of 0.
     */
    public double getLatWgs() {
        if (coordinatesXYZ == null || coordinatesXYZ.length == 0)
            return 0.0;
        else
            return coordinatesXYZ[0][1];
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

    public double getLonWgs() {
        if (coordinatesXYZ == null || coordinatesXYZ.length == 0)
            return 0.0;
        else {
            // Only reports a row whose length is not 3; it still returns index 0.
            if (coordinatesXYZ[0].length != 3) {
                System.err.println("coordinates[0].length=" + coordinatesXYZ[0].length);
            }
            return coordinatesXYZ[0][0];
        }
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

    /**
     * Returns null, not an empty array, when there is no geometry.
     */
    public double[] getLats() {
        double[] coordinatesY = null;
        if (coordinatesXYZ != null && coordinatesXYZ.length > 0) {
            coordinatesY = new double[coordinatesXYZ.length];
            for (int i = 0; i < coordinatesXYZ.length; i++) {
                coordinatesY[i] = coordinatesXYZ[i][1]; //lat is Y in DB!
            }
        }

        return coordinatesY;
    }

    public double[] getLons() {
        double[] coordinatesX = null;
        if (coordinatesXYZ != null && coordinatesXYZ.length > 0) {
            coordinatesX = new double[coordinatesXYZ.length];
            for (int i = 0; i < coordinatesXYZ.length; i++) {
                coordinatesX[i] = coordinatesXYZ[i][0]; //lon is X in DB!
            }
        }
        return coordinatesX;
    }

    /**
     * Interleaves lat, lon, z for each point. Points {10,20,0} and {11,21,1} give
     * [20,10,0,21,11,1]. Every row must have at least 3 entries, or this throws.
     */
    public double[] getLatLonZ() {
        if (coordinatesXYZ == null || coordinatesXYZ.length == 0)
            return null;
        else {
            double[] yLat_xLon_z = new double[coordinatesXYZ.length * 3];
            int k = 0;
            final int X = 0;
            final int Y = 1;
            final int Z = 2;
            for (int i = 0; i < yLat_xLon_z.length; ) {
                yLat_xLon_z[i++] = coordinatesXYZ[k][Y];
                yLat_xLon_z[i++] = coordinatesXYZ[k][X];
                yLat_xLon_z[i++] = coordinatesXYZ[k][Z];
                k++;
            }
            return yLat_xLon_z;
        }
    }

    public List<double[]> getLatLonZList() {
        return null;
    }

    /**
     * Returns 1 for no geometry or at most two points, and 3 otherwise.
     */
    public int getType() {
        if (coordinatesXYZ == null || coordinatesXYZ.length <= 2) {
            return TYPE_STRAIGHT;
        } else
            return TYPE_POLYLINE;
    }

    /**
     * Computes the bounding box of the operation.
     *
     * @return (boolean) true iff the bounding box was successfully computed.
     */
    boolean determineBoundingBox() {
        if (hasGeometry()) {
            // The box starts from the first point so that min and max are never compared against
            // an unset value.
            boundingBox.minX = getLons()[0];
            boundingBox.maxX = getLons()[0];
            boundingBox.minY = getLats()[0];
            boundingBox.maxY = getLats()[0];

            for (double lat : getLats()) {
                if (lat > boundingBox.maxY)
                    boundingBox.maxY = lat;
                if (lat < boundingBox.minY)
                    boundingBox.minY = lat;
            }
            for (double lon : getLons()) {
                if (lon > boundingBox.maxX)
                    boundingBox.maxX = lon;
                if (lon < boundingBox.minX)
                    boundingBox.minX = lon;
            }

            boundingBox.computeSize();

            boundingBoxSet = true;

            boundingBox.createGeometry();
            return true;
        }
        return false;


    }

}
