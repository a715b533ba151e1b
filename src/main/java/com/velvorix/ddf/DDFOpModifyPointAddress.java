package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

/**
 * Modify variant of the point address operation. Its position comes from the inherited
 * pointAddressCoordinates, not from a map display object, and only the first coordinate is ever
 * read.
 */
public class DDFOpModifyPointAddress extends DDFOpAddPointAddress {

    public DDFOpModifyPointAddress(int lineNumber) {
        super(lineNumber);
    }

    @Override
    public String getFeatureName()
    {
        return DDFOperation.FEATURE_NAME_POINT_ADDRESS;
    }

    @Override
    public byte getOperationType()
    {
        return MODIFY;
    }

    @Override
    public String getOperationName()
    {
        return OPERATION_MODIFY;
    }

    @Override
    public String toString()
    {
        return getOperationName() + " " + getFeatureName() + " Point address PVID : " + pvid;
    }

    @Override
    public String getContentAsText(String lineFeed)
    {
        return toString() + lineFeed;
    }

    @Override
    public boolean hasGeometry() {
        // Always true because the position comes from pointAddressCoordinates. Callers will then
        // read getLatWgs, which throws if that list is empty.
        return true;
    }

    @Override
    protected void addGeometry(MapDisplayObject mapDisplayObject) {
        //not used
        throw new IllegalArgumentException("AddPointAddress operation should not receive geometry from the map.");
    }

    @Override
    public double getLatWgs() {
        // Coordinates are integers in units of 1e-5 degrees, e.g. y = 5012345 gives 50.12345.
        return pointAddressCoordinates.get(0).y / 100000.0;
    }

    @Override
    public double getLonWgs() {
        return pointAddressCoordinates.get(0).x / 100000.0;
    }

    /**
     * implements the {@link ResultMapItem#getType()} method.
     * @return 0: point object
     */
    @Override
    public int getType() {
        return TYPE_POINT;
    }

    /**
     * implements the {@link ResultMapItem#getMinLatWgs()} method.
     * @return minimum latitude
     */
    @Override
    public double getMinLatWgs() {
        // Computed lazily on first access; determineBoundingBox sets boundingBoxSet, so later
        // calls reuse the box.
        if (!boundingBoxSet) {
            determineBoundingBox();
        }
        return boundingBox.minY;
    }

    /**
     * implements the {@link ResultMapItem#getMaxLatWgs()} method.
     * @return maximum latitude
     */
    @Override
    public double getMaxLatWgs() {
        if (!boundingBoxSet) {
            determineBoundingBox();
        }
        return boundingBox.maxY;
    }

    /**
     * implements the {@link ResultMapItem#getMinLonWgs()} method.
     * @return minimum longitude
     */
    @Override
    public double getMinLonWgs() {
        if (!boundingBoxSet) {
            determineBoundingBox();
        }
        return boundingBox.minX;
    }

    /**
     * implements the {@link ResultMapItem#getMaxLonWgs()} method.
     * @return maximum longitude
     */
    @Override
    public double getMaxLonWgs() {
        if (!boundingBoxSet) {
            determineBoundingBox();
        }
        return boundingBox.maxX;
    }

    /**
     * determines the bounding box around the point address coordinate
     * @return always true
     */
    @Override
    boolean determineBoundingBox() {
        // add one unit of 1e-5 degrees to ensure that the bounding box closes
        boundingBox.minX = (pointAddressCoordinates.get(0).x - 1) / 100000.0;
        // Worked example: x = 1345678 gives minX 13.45677 and maxX 13.45679, a box 2e-5 degrees
        // wide around the point.
        boundingBox.maxX = (pointAddressCoordinates.get(0).x + 1) / 100000.0;
        boundingBox.minY = (pointAddressCoordinates.get(0).y - 1) / 100000.0;
        boundingBox.maxY = (pointAddressCoordinates.get(0).y + 1) / 100000.0;
        boundingBoxSet = true;
        //now create the geometry of this bounding box
        boundingBox.createGeometry();
        boundingBox.computeSize();
        return true;
    }

}
