/*
 * Holds a delete operation for a complex feature, reported as an area type; the constructor sets
 * no realm. The four min/max getters compute the box on first use from the full inherited latitude
 * and longitude arrays. When a computation succeeds, boundingBoxSet caches it. Without geometry
 * the computation returns false and the box is left untouched.
 */
package com.velvorix.ddf;

/**
 * Feature Operations applicable: <BR>
 * Operation Delete:
 * <UL>
 * <LI>Complex Feature
 * </UL>
 */

public class DDFOpDeleteComplexFeature extends DDFOperation {

	public DDFOpDeleteComplexFeature(int lineNumber) {
		super(lineNumber);
	}

	@Override
	public String getFeatureName() {
		return "Complex feature";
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
		// When determineBoundingBox returns false the flag stays unset, so every later getter call
		// repeats the attempt.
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
			// Starting every bound at the first point means the loops only ever widen the box;
			// longitudes 4.2, 4.0, 4.5 give minX 4.0 and maxX 4.5.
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
