package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

/**
 * models one DDF map operation as a result map object and text item for the
 * client application.
 */
public abstract class DDFOperation
    extends GenericResultMapObject implements ResultTextitem
{
    /**
     * -1 means no PVID has been set yet.
     */
    long pvid = -1;
    String featureCode;
    int gdfFeatureCode;
    int lineNumber;
    MapDisplayObject mo;
    DDFBoundingBox boundingBox;
    /**
     * Only subclasses' determineBoundingBox implementations set this to true.
     */
    boolean boundingBoxSet = false;
    /**
     * -1 together with assignedToCluster false means "not clustered". setClusterId and
     * resetClusteringStatus always change both fields together.
     */
    public int assignedClusterID = -1;
    public boolean assignedToCluster = false;
    private int collectionRef;
    private boolean isApplicable = true;

    // available Operations:
    /** Add */
    public final static byte ADD = 2;
    /** Modify */
    public final static byte MODIFY = 4;
    /** Delete */
    public final static byte DELETE = 8;

    /** Add */
    public final static String OPERATION_ADD = "Add";
    /** Modify*/
    public final static String OPERATION_MODIFY = "Modify";
    /** Delete */
    public final static String OPERATION_DELETE = "Delete";

    // available DDF feature names:
    /** Carto */
    public final static String FEATURE_NAME_CARTO = "Carto";
    /** Link */
    public final static String FEATURE_NAME_LINK = "Link";
    /** Lane */
    public final static String FEATURE_NAME_LANE = "Lane";
    /** Node */
    public final static String FEATURE_NAME_NODE = "Node";
    /** Sign */
    public final static String FEATURE_NAME_SIGN = "Sign";
    /** Condition */
    public final static String FEATURE_NAME_CONDITION = "Condition";
    /** POI */
    public final static String FEATURE_NAME_POI = "POI";
    /** Point address */
    public final static String FEATURE_NAME_POINT_ADDRESS = "Point address";
    /** Micropoint address */
    public final static String FEATURE_NAME_MICROPOINT_ADDRESS = "Micropoint address";
    /** Navigable link */
    public final static String FEATURE_NAME_NAVIGABLE_LINK = "Navigable link";
    /** Condition divider */
    public final static String FEATURE_NAME_CONDITION_DIVIDER = "Condition divider";
    /** Complex feature */
    public final static String FEATURE_NAME_COMPLEX_FEATURE = "Complex feature";

    // available realms/feature names:
    /** Node */
    public final static byte REALM_NODE = 1;
    /** Sign */
    public final static byte REALM_SIGN = 2;
    /** Condition */
    public final static byte REALM_CONDITION = 3;
    /** POI */
    public final static byte REALM_POI = 4;
    /** Lane */
    public final static byte REALM_LANE = 5;
    /** Link */
    public final static byte REALM_LINK = 6;
    /** Point address */
    public final static byte REALM_POINT_ADDRESS = 7;
    /** Micropoint address */
    public final static byte REALM_MICROPOINT_ADDRESS = 8;
    /** Carto */
    public final static byte REALM_CARTO = 9;
    /** Navigable link */
    public final static byte REALM_NAVIGABLE_LINK = 10;
    /** Condition divider */
    public final static byte REALM_CONDITION_DIVIDER = 11;
    /** Complex feature */
    public final static byte REALM_COMPLEX_FEATURE = 12;

    // available administrative zone types:
    public final static byte ZONE_TYPE_KA = 1;
    public final static byte ZONE_TYPE_KD = 2;
    public final static byte ZONE_TYPE_GC = 3;
    public final static byte ZONE_TYPE_PA = 4;
    public final static byte ZONE_TYPE_NB = 5;
    public final static byte ZONE_TYPE_TA = 6;

    /**
     * One of the REALM_* constants. The realm names the feature only, not the operation, so
     * Add_Node, Modify_Node and Delete_Node all give REALM_NODE.
     */
    byte realm;

    /**
     * horizontal administrative references names for the qualifying scopes
     */
    HashMap<Integer, String> adminRefNames;
    /**
     * horizontal administrative references PVIDs for the qualifying scopes
     */
    HashMap<Integer, Long> adminRefPVIDs;
    /**
     * vertical hierarchy names for the qualifying scopes
     */
    HashMap<Integer, String> adminOrderNames;
    /**
     * vertical hierarchy PVIDs for the qualifying scopes
     */
    HashMap<Integer, Long> adminOrderPVIDs;

    public DDFOperation(int lineNumber) {
        super();
        this.lineNumber = lineNumber;
        // Created here so that setApplicability and the bounding box getters can use it before
        // determineBoundingBox has run.
        boundingBox = new DDFBoundingBox("DDF Operation", lineNumber);
        // The four admin maps start empty. The name and PVID maps are filled independently, so
        // their sizes may differ.
        adminRefNames = new HashMap<Integer, String>();
        adminRefPVIDs = new HashMap<Integer, Long>();
        adminOrderNames = new HashMap<Integer, String>();
        adminOrderPVIDs = new HashMap<Integer, Long>();
    }

    public void setApplicability(boolean appl)
    {
        this.isApplicable = appl;
        // Applicability is shown through the bounding box colour: white when applicable, red when
        // not.
        boundingBox.setColor(appl ? Color.WHITE : Color.RED);
    }

    @Override
    public boolean isApplicable()
    {
        return isApplicable;
    }

    /**
     * Determines the bounding box (based on the wgs84 coordinates)
     * @return true if determination was successful
     */
    abstract boolean determineBoundingBox();

    /**
     * checks whether the bounding box is set
     * @return true, if the bounding box has already been set by
     * {@link #determineBoundingBox()}.
     */
    public boolean isBoundingBoxSet() {
        return boundingBoxSet;
    }

    /**
     * determines whether this operation has been assigned to a cluster by a clustering algorithm.
     * @return true if assigned to a cluster otherwise false
     */
    public boolean isAssignedToCluster() {
        return assignedToCluster;
    }

    /**
     * sets the cluster id to which this operation belongs after applying a
     * clustering algorithm. Also it sets the clustered flag to true.
     * @param newClusterId the new ID of the cluster
     */
    public void setClusterId(int newClusterId) {
        this.assignedClusterID = newClusterId;
        this.assignedToCluster = true;
    }

    /**
     * returns the ID of this DDF operation's assigned cluster
     * @return the cluster or -1 if not part of a cluster.
     */
    public int getClusterId() {
        return this.assignedClusterID;
    }

    /**
     * sets the collection reference this operation belongs to.
     * @param newRef the collection reference
     */
    public void setCollectionReference(int newRef) {
        this.collectionRef = newRef;
    }

    /**
     * gets the collection reference this operation belongs to.
     * @return the collection reference
     */
    public int getCollectionReference() {
        return collectionRef;
    }

    /**
     * sets the horizontal administrative reference name for the given scope (level)
     * @param level the level (scope) to set the reference name for
     * @param name the name for the given level
     */
    public void setAdminRefName(int level, String name) {
        adminRefNames.put(level, name);
    }

    /**
     * gets the horizontal administrative reference name for the given scope (level)
     * @param level the level (scope) to get the reference name for
     * @return name the name for the given level
     */
    public String getAdminRefName(int level) {
        // Returns null for a level that was never set.
        return adminRefNames.get(level);
    }

    /**
     * returns the number of horizontal (flat) administrative hierarchy references
     * that this feature qualifies for.
     * @return number of horizontal (flat) administrative hierarchy references
     */
    public int getNumAdminReferences() {
        // Counts names only; use getNumAdminRefPVIDs for the PVID count.
        return adminRefNames.size();
    }

    /**
     * sets the horizontal administrative reference PVID for the given scope (level)
     * @param level the level (scope) to set the reference PVID for
     * @param pvid the PVID for the given level
     */
    public void setAdminRefPVID(int level, long pvid) {
        adminRefPVIDs.put(level, pvid);
    }

    /**
     * gets the horizontal administrative reference PVID for the given scope (level)
     * @param level the level (scope) to get the reference PVID for
     * @return the PVID for the given level
     */
    public long getAdminRefPVID(int level) {
        // Auto-unboxing the Long throws a NullPointerException if no PVID was stored for this
        // level.
        return adminRefPVIDs.get(level);
    }

    /**
     * returns the number of horizontal (flat) administrative hierarchy references
     * that this feature qualifies for.
     * @return number of horizontal (flat) administrative hierarchy reference PVIDs
     */
    public int getNumAdminRefPVIDs() {
        return adminRefPVIDs.size();
    }

    /**
     * sets the vertical administrative reference PVID for the given scope (level)
     * @param order the level (scope) to set the reference PVID for
     * @param pvid the PVID for the given level
     */
    public void setAdminOrderPVID(int order, long pvid) {
        adminOrderPVIDs.put(order, pvid);
    }

    /**
     * gets the vertical administrative reference PVID for the given scope (level)
     * @param order the level (scope) to get the reference PVID for
     * @return the PVID for the given level
     */
    public long getAdminOrderPVID(int order) {
        // Auto-unboxing the Long throws a NullPointerException if no PVID was stored for this
        // order.
        return adminOrderPVIDs.get(order);
    }

    /**
     * returns the number of vertical administrative hierarchy reference PVIDs that
     * this feature qualifies for.
     * @return number of vertical administrative hierarchy reference PVIDs
     */
    public int getNumAdminOrderPVIDs() {
        return adminOrderPVIDs.size();
    }

    /**
     * resets any cluster reference.  Mostly required for re-clustering.
     */
    public void resetClusteringStatus() {
        this.assignedClusterID = -1;
        this.assignedToCluster = false;
    }

    /**
     * gets the PVID - Identifier the publisher use to link features.
     *
     * @return the pvid
     */
    protected long getPvid() {
        return pvid;
    }

    /**
     * sets the PVID - Identifier the publisher use to link features.
     *
     * @param pvid
     *            the pvid to set
     */
    protected void setPvid(long pvid) {
        this.pvid = pvid;
    }

    /**
     * gets the featureType attribute from the feature xml element.
     *
     * @return the feature code
     */
    public String getFeatureType() {
        return featureCode;
    }

    /**
     * returns an appropriate name for this DDF feature
     *
     * @return the appropriate name for this DDF feature
     */
    public abstract String getFeatureName();

    /**
     * returns the operation type as constant
     * @return MODIFY or ADD or DELETE
     */
    public abstract byte getOperationType();

    /**
     * returns a string representation of the operation type
     * @return e.g. "Add" or "Modify" or "Delete"
     */
    public abstract String getOperationName();


    /**
     * converts the operation name String to a constant
     * @param opName operation name
     * @return MODIFY or ADD or DELETE
     */
    public static byte operationNameToConst(String opName) {
        byte ret;
        // Only the first character is checked, so "Mod" or "Master" both give MODIFY and the match
        // is case-sensitive. An empty string throws StringIndexOutOfBoundsException; null throws
        // NullPointerException.
        switch (opName.charAt(0)) {
            case 'A' : ret = ADD; break;
            case 'M' : ret = MODIFY; break;
            case 'D' : ret = DELETE; break;
            default : throw new IllegalArgumentException("\"" + opName + "\" is not a valid DDF operation.");
        }
        return ret;
    }

    /**
     * converts the feature name String to a constant
     * @param featName feature name
     * @return NODE, LINK, etc. the feature name constants
     */
    public static byte featureNameToConst(String featName) {
        byte ret;
        // String switch: the match is exact and case-sensitive, e.g. "Point address" is accepted
        // but "PointAddress" is not. Null throws NullPointerException.
        switch (featName) {
            case FEATURE_NAME_NODE : ret = REALM_NODE; break;
            case FEATURE_NAME_SIGN : ret = REALM_SIGN; break;
            case FEATURE_NAME_CONDITION : ret = REALM_CONDITION; break;
            case FEATURE_NAME_POI : ret = REALM_POI; break;
            case FEATURE_NAME_LANE : ret = REALM_LANE; break;
            case FEATURE_NAME_LINK : ret = REALM_LINK; break;
            case FEATURE_NAME_POINT_ADDRESS : ret = REALM_POINT_ADDRESS; break;
            case FEATURE_NAME_MICROPOINT_ADDRESS : ret = REALM_MICROPOINT_ADDRESS; break;
            case FEATURE_NAME_CARTO : ret = REALM_CARTO; break;
            case FEATURE_NAME_NAVIGABLE_LINK : ret = REALM_NAVIGABLE_LINK; break;
            case FEATURE_NAME_CONDITION_DIVIDER : ret = REALM_CONDITION_DIVIDER; break;
            case FEATURE_NAME_COMPLEX_FEATURE : ret = REALM_COMPLEX_FEATURE; break;
            default : throw new IllegalArgumentException("\"" + featName + "\" is not a valid DDF feature name");
        }
        return ret;
    }

    /**
     * converts the DOM-realm name to a byte value e.g. "Add_Node".
     */
    protected void setRealm(String realmName)
    {
        // Expected format is "<Operation>_<Feature>". The operation part does not affect the
        // result, and the feature spellings here ("PointAddress", "NavLink") differ from the
        // FEATURE_NAME_* constants. Null throws NullPointerException.
        switch (realmName) {
            case "Add_Node" : this.realm = REALM_NODE; break;
            case "Add_Link" : this.realm = REALM_LINK; break;
            case "Add_Sign" : this.realm = REALM_SIGN; break;
            case "Add_Condition" : this.realm = REALM_CONDITION; break;
            case "Add_POI" : this.realm = REALM_POI; break;
            case "Add_Lane" : this.realm = REALM_LANE; break;
            case "Add_PointAddress" : this.realm = REALM_POINT_ADDRESS; break;
            case "Add_MicropointAddress" : this.realm = REALM_MICROPOINT_ADDRESS; break;
            case "Add_Carto" : this.realm = REALM_CARTO; break;
            case "Add_NavLink" : this.realm = REALM_NAVIGABLE_LINK; break;
            case "Add_ConditionDivider" : this.realm = REALM_CONDITION_DIVIDER; break;
            case "Add_ComplexFeature" : this.realm = REALM_COMPLEX_FEATURE; break;
            case "Modify_Node" : this.realm = REALM_NODE; break;
            case "Modify_Link" : this.realm = REALM_LINK; break;
            case "Modify_Sign" : this.realm = REALM_SIGN; break;
            case "Modify_Condition" : this.realm = REALM_CONDITION; break;
            case "Modify_POI" : this.realm = REALM_POI; break;
            case "Modify_Lane" : this.realm = REALM_LANE; break;
            case "Modify_PointAddress" : this.realm = REALM_POINT_ADDRESS; break;
            case "Modify_MicropointAddress" : this.realm = REALM_MICROPOINT_ADDRESS; break;
            case "Modify_Carto" : this.realm = REALM_CARTO; break;
            case "Modify_NavLink" : this.realm = REALM_NAVIGABLE_LINK; break;
            case "Modify_ConditionDivider" : this.realm = REALM_CONDITION_DIVIDER; break;
            case "Modify_ComplexFeature" : this.realm = REALM_COMPLEX_FEATURE; break;
            case "Delete_Node" : this.realm = REALM_NODE; break;
            case "Delete_Link" : this.realm = REALM_LINK; break;
            case "Delete_Sign" : this.realm = REALM_SIGN; break;
            case "Delete_Condition" : this.realm = REALM_CONDITION; break;
            case "Delete_POI" : this.realm = REALM_POI; break;
            case "Delete_Lane" : this.realm = REALM_LANE; break;
            case "Delete_PointAddress" : this.realm = REALM_POINT_ADDRESS; break;
            case "Delete_MicropointAddress" : this.realm = REALM_MICROPOINT_ADDRESS; break;
            case "Delete_Carto" : this.realm = REALM_CARTO; break;
            case "Delete_NavLink" : this.realm = REALM_NAVIGABLE_LINK; break;
            case "Delete_ConditionDivider" : this.realm = REALM_CONDITION_DIVIDER; break;
            case "Delete_ComplexFeature" : this.realm = REALM_COMPLEX_FEATURE; break;
            // The line number in the message points to the DDF entry that failed.
            default : throw new IllegalArgumentException("unknown DDF operation in line "
                    + lineNumber + " realmName: \"" + realmName + "\"");
        }
    }

    /**
     * sets the realm directly as byte constant
     * @param realm the realm constant
     */
    protected void setRealm(byte realm)
    {
        this.realm = realm;
    }

    @Override
    public String getLabel() {
        // The map label is the same text as toString, so subclass toString overrides change what
        // the map shows.
        return toString();
    }


    /**
     * overrides the method from the ancestor {@link GenericResultMapObject} and
     * returns different colors by DDF operation type.
     * RED: DELETE operations, GREEN: ADD operations and YELLOW: MODIFY operations.
     */
    @Override
    public Color getColor() {
        // Colour depends only on the operation type. Any other value falls back to the parent's
        // colour.
        switch(getOperationType())
        {
            case ADD : return Color.GREEN;
            case DELETE : return Color.RED;
            case MODIFY : return Color.YELLOW;
            default : return super.getColor();
        }

    }


    /**
     * checks whether a map display object has been set - i.e. whether this
     * operation may be visualized on the map.
     */
    @Override
    public boolean hasGeometry() {
        return mo != null;
    }

    /**
     * gets the latitude of this result geo location in WGS84 coordinates
     * @return latitude value
     */
    @Override
    public double getLatWgs() {
        // 0.0 is also a valid latitude, so check hasGeometry to tell "no geometry" apart from a
        // real position. The same applies to getLonWgs.
        return mo != null ? mo.latLonZ[0] : 0.0;
    }

    /**
     * gets the longitude of this result geo location in WGS84 coordinates
     * @return longitude value
     */
    @Override
    public double getLonWgs() {
        return mo != null ? mo.latLonZ[1] : 0.0;
    }


    /**
     * gets the WGS84 coordinates Latitude, Longitude, Altitude
     * @return the fields latitude, longitude and altitude
     */
    @Override
    public double[] getLatLonZ() {
        // Returns the map object's own array, not a copy, so changes to it alter the displayed
        // object.
        return mo != null ? mo.latLonZ : null;
    }

    /**
     * gets the WGS84 coordinates Latitude, Longitude, Altitude for a path as
     * List<double[]> as Latitude/Longitude as Route (list) of double [3] See
     * {@link #getLatLonZ()} for details.
     * @return always null
     */
    @Override
    public List<double[]> getLatLonZList() {
        // not used
        return null;
    }

    /**
     * gets the latitude path array. The starting latitude and the end latitude.
     *
     * @return the latitude path array: $startLatitude and $endLatitude
     */
    @Override
    public double[] getLats() {
        // latLonZ is a flat list of lat/lon/z triples, so the last latitude is at length-3. With
        // two points (length 6), the end latitude is index 3 and the end longitude index 4. A
        // single point gives equal start and end values.
        return mo != null ? new double[] {mo.latLonZ[0], mo.latLonZ[mo.latLonZ.length-3]} : null;
    }

    /**
     * gets the longitude path array. The starting longitude and the end
     * longitude.
     *
     * @return the longitude path array: $startLongitude and $endLongitude
     */
    @Override
    public double[] getLons() {
        return mo != null ? new double[] {mo.latLonZ[1], mo.latLonZ[mo.latLonZ.length-2]} : null;
    }

    /**
     * add geometry to the current {@link MapDisplayObject}
     * @param mapDisplayObject the map display object to set
     */
    protected void addGeometry(MapDisplayObject mapDisplayObject) {
        // Replaces any map object set earlier.
        this.mo = mapDisplayObject;
    }

}
