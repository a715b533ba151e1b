/*
 * Holds a delete operation for a condition divider, reported as an area type; the constructor sets
 * no realm. The four min/max getters compute the bounding box on demand as the extent of all
 * inherited latitudes and longitudes. A successful computation is cached through boundingBoxSet.
 * When there is no geometry the method reports false and leaves the box unchanged.
 */
package com.velvorix.ddf;

/**
 * Feature Operations applicable: <BR>
 * Operation Delete:
 * <UL>
 * <LI>Condition divider
 * </UL>
 */

public class DDFOpDeleteConditionDivider extends DDFOperation {

	public DDFOpDeleteConditionDivider(int lineNumber) {
		super(lineNumber);
	}

	@Override
	public String getFeatureName() {
		return "Condition divider";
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
		// Computes on first use; a failed attempt leaves the flag false, so it is repeated on the
		// next call.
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
			// Seeding with the first point makes the box exactly the point for a single vertex,
			// and the loops widen it for more; longitudes 9.1, 9.4 give minX 9.1 and maxX 9.4.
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
