package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;

/**
 * Class representing AddMicroPointAddress operation
 * <p>
 * Title: DDFOpAddMicroPointAddress
 * @see DDFOperation
 */
public class DDFOpAddMicroPointAddress extends DDFOperation {
    long microPointAddressPVID;
    /**
     * Only one information record is kept; a later call to addMicroPointAddressInformation
     * replaces the earlier one.
     */
    MicroPointAddressInformation microPointAddressInformation; // a single one shall be inserted !
    /**
     * Null until the first coordinate is added; the position and bounding box read only the first
     * entry.
     */
    ArrayList<MicroPointAddressCoordinate> microPointAddressCoordinates;

    ArrayList<DDFLinkReference> linkReferences;

    /**
     * Create object of type DDFOpAddMicroPointAddress with info about the line in the file where it was read.
     *
     * @param lineNumber (Line number in the file where it was read)
     **/
    public DDFOpAddMicroPointAddress(int lineNumber) {
        // The realm is set here so that every instance carries it from the start; this class uses
        // 8.
        super(lineNumber);
        setRealm(REALM_MICROPOINT_ADDRESS);
    }

    public String getFeatureName() {
        return "Micropoint address";
    }

    public byte getOperationType() {
        return ADD;
    }

    public String getOperationName() {
        return "Add";
    }

    public String toString() {
        return getOperationName() + " " + getFeatureName() + " Micropoint address PVID : " + pvid;
    }

    public String getContentAsText(String lineFeed) {
        return this.toString() + lineFeed;
    }


    /**
     * Coordinates are in 1/100000 degree units, so x = 1234567 reads back as 12.34567 degrees.
     */
    public void addMicroPointAddressCoordinate(byte operation, int x, int y, int z) {
        addMicroPointAddressCoordinate(new MicroPointAddressCoordinate(operation, x, y, z));
    }

    private void addMicroPointAddressCoordinate(MicroPointAddressCoordinate pac) {
        if (microPointAddressCoordinates == null) {
            microPointAddressCoordinates = new ArrayList<MicroPointAddressCoordinate>(1);
        }
        microPointAddressCoordinates.add(pac);
    }

    public void addLinkReference(DDFLinkReference lr) {
        if (linkReferences == null) {
            linkReferences = new ArrayList<DDFLinkReference>();
        }
        linkReferences.add(lr);
    }

    public void addMicroPointAddressInformation(byte operation, long pointAddressPVID) {
        microPointAddressInformation = new MicroPointAddressInformation(operation, pointAddressPVID);
    }

    public boolean hasGeometry() {
        return true;
    }

    /**
     * Geometry comes only from the coordinates added while parsing, so geometry offered by the map
     * is rejected with an exception.
     */
    protected void addGeometry(MapDisplayObject mapDisplayObject) {
        throw new IllegalArgumentException("AddMicroPointAddress operation should not receive geometry from the map.");
    }

    /**
     * Needs at least one coordinate: a null or empty list throws here. Only the first coordinate
     * is used.
     */
    public double getLatWgs() {
        return microPointAddressCoordinates.get(0).y / 100000.0;
    }

    public double getLonWgs() {
        return microPointAddressCoordinates.get(0).x / 100000.0;
    }

    /**
     * Always 0 for this operation, the same value that nodes and POIs return.
     */
    public int getType() {
        return TYPE_POINT;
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
     * Computes the bounding box of the operation.
     *
     * @return (boolean) true iff the bounding box was successfully computed.
     */
    boolean determineBoundingBox() {
        boundingBox.minX = (double) (microPointAddressCoordinates.get(0).x - 1) / 100000.0;
        boundingBox.maxX = (double) (microPointAddressCoordinates.get(0).x + 1) / 100000.0;
        boundingBox.minY = (double) (microPointAddressCoordinates.get(0).y - 1) / 100000.0;
        boundingBox.maxY = (double) (microPointAddressCoordinates.get(0).y + 1) / 100000.0;

        boundingBoxSet = true;

        boundingBox.createGeometry();
        boundingBox.computeSize();

        return true;
    }

    /**
     * The fields are written only through the private constructor, which the enclosing class can
     * still call.
     */
    class MicroPointAddressCoordinate {
        byte operation;
        int x;
        int y;
        int z;

        private MicroPointAddressCoordinate(byte operation, int x, int y, int z) {
            this.operation = operation;
            this.x = x;
            this.y = y;
            this.z = z;
        }


    }


    class PointAddressAddress {
        byte operation;
        int addressType;
        String address;
        String languageCcode;

        private PointAddressAddress(byte operation, int addressType, String address, String languageCode) {
            this.operation = operation;
            this.addressType = addressType;
            this.address = address;
            this.languageCcode = languageCode;
        }


    }

    class PointAddressBuildingName {
        byte operation;
        String buildingName;
        String languageCcode;

        private PointAddressBuildingName(byte operation, String buildingName, String languageCode) {
            this.operation = operation;
            this.buildingName = buildingName;
            this.languageCcode = languageCode;
        }


    }

    /**
     * Only operation and pointAddressPVID are set by the constructor; the three name fields stay
     * null unless assigned directly.
     */
    class MicroPointAddressInformation {
        byte operation;
        long pointAddressPVID;
        String levelName;
        String unitName;
        String buildingUnitName;

        private MicroPointAddressInformation(byte operation, long pointAddressPVID) {
            this.operation = operation;
            this.pointAddressPVID = pointAddressPVID;
        }


    }

}
