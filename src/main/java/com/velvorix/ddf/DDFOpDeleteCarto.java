/*
 * Holds a delete operation for a carto feature, reported as an area type; the constructor sets no
 * realm. Its bounding box is the extent of the inherited latitude and longitude arrays. The box is
 * computed on the first call to any of the four min/max getters and cached through boundingBoxSet.
 * Without geometry nothing is cached, and the getters return whatever the box already holds.
 */
package com.velvorix.ddf;

/**
 * Feature Operations applicable: <BR>
 * Operation Delete:
 * <UL>
 * <LI>Carto
 * </UL>
 */

public class DDFOpDeleteCarto extends DDFOperation {

	public DDFOpDeleteCarto(int lineNumber) {
		super(lineNumber);
	}

	@Override
	public String getFeatureName() {
		return "Carto";
	}

	@Override
    public byte getOperationType() {
		return DELETE;
	}

	@Override
    public String getOperationName() {
		return "Delete";
	}

	@Override
    public String toString() {
		return getOperationName() + " " + getFeatureName() + " Id: " + pvid + " line in file: " + lineNumber;
	}

	@Override
    public String getContentAsText(String lineFeed) {
		return this.toString() + lineFeed;
	}

	@Override
	public int getType() {
		return TYPE_AREA;
	}

	@Override
	public double getMinLonWgs() {
		// Triggers the lazy computation; when it returns false the flag stays unset, so the next
		// getter call tries again.
		if (!boundingBoxSet)
			determineBoundingBox();

		return boundingBox.minX;
	}

	@Override
	public double getMaxLonWgs() {
		if (!boundingBoxSet)
			determineBoundingBox();

		return boundingBox.maxX;
	}

	@Override
	public double getMinLatWgs() {
		if (!boundingBoxSet)
			determineBoundingBox();

		return boundingBox.minY;
	}

	@Override
	public double getMaxLatWgs() {
		if (!boundingBoxSet)
			determineBoundingBox();

		return boundingBox.maxY;
	}

	@Override
	boolean determineBoundingBox() {

		if (this.hasGeometry()) {
			// Seeds every bound with the first point so the scans below only widen the box;
			// latitudes 52.1, 52.3, 52.2 give minY 52.1 and maxY 52.3.
			boundingBox.minX = getLons()[0];
			boundingBox.maxX = getLons()[0];
			boundingBox.minY = getLats()[0];
			boundingBox.maxY = getLats()[0];

			for (double lat : getLats()) {
				if (lat > boundingBox.maxY) {
					boundingBox.maxY = lat;
				}
				if (lat < boundingBox.minY) {
					boundingBox.minY = lat;
				}
			}

			for (double lon : getLons()) {
				if (lon > boundingBox.maxX) {
					boundingBox.maxX = lon;
				}
				if (lon < boundingBox.minX) {
					boundingBox.minX = lon;
				}
			}

			boundingBoxSet = true;

			boundingBox.createGeometry();
			boundingBox.computeSize();
			return true;
		}

		return false;
	}
}
