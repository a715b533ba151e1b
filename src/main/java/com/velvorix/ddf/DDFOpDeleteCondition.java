/*
 * Holds a delete operation for a condition, reported as an area type; the constructor sets no
 * realm. Its bounding box covers every inherited latitude and longitude value. The box is computed
 * lazily by whichever min/max getter is called first and kept through boundingBoxSet. An operation
 * without geometry leaves the box as it was and is retried on each getter call.
 */
package com.velvorix.ddf;

/**
 * Feature Operations applicable: <BR>
 * Operation Delete:
 * <UL>
 * <LI>Condition
 * </UL>
 */
public class DDFOpDeleteCondition extends DDFOperation {

	public DDFOpDeleteCondition(int lineNumber) {
		super(lineNumber);
	}

	@Override
	public String getFeatureName() {
		return "Condition";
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
		// Runs the computation only until it has once succeeded; a false result leaves the flag
		// unset.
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
			// Every bound starts at the first point and the loops only extend it; latitudes 48.0,
			// 47.5, 48.3 give minY 47.5 and maxY 48.3.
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
