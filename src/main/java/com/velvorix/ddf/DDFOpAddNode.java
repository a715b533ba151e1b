package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

/**
 * Class representing AddNode operation
 * <p>
 * Title: DDFOpAddNode
 * <p>
 *
 * @see DDFOperation
 */
public class DDFOpAddNode extends DDFOperation {
    /**
     * Coordinates are integers in 1/100000 degree units; x is longitude and y is latitude.
     */
    int x;
    int y;
    int z;
    boolean isAligned;

    /**
     * Create object of type DDFOpAddNode with info about the line in the file where it was read.
     *
     * @param lineNumber (Line number in the file where it was read).
     **/

    public DDFOpAddNode(int lineNumber) {
        super(lineNumber);
        // The realm is set in the constructor; nodes use 1.
        setRealm(REALM_NODE);
    }

    public String getFeatureName() {
        return "Node";
    }

    /**
     * Formats the coordinates as x/y, z; for example, "1234567/4567890, 0".
     */
    public String getFeatureType() {
        return x + "/" + y + ", " + z;
    }

    public byte getOperationType() {
        return ADD;
    }

    public String getOperationName() {
        return "Add";
    }

    public boolean hasGeometry() {
        return true;
    }

    /**
     * A node's position comes only from x and y, so geometry offered by the map is rejected with
     * an exception.
     */
    protected void addGeometry(MapDisplayObject mapDisplayObject) {
        throw new IllegalArgumentException("AddNode operation should not receive geometry from the map.");
    }

    public String toString() {
        return getOperationName() + " " + getFeatureName() + " Id: " + pvid + " line in file: " + lineNumber;
    }


    public String getContentAsText(String lineFeed) {
        return this.toString() + lineFeed;
    }


    // coordinates are stored in 1/100000 degree units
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

        boundingBox.createGeometry();
        boundingBox.computeSize();
        return true;
    }

}
