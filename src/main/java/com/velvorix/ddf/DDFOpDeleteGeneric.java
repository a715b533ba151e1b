/*
 * Holds a delete operation for whichever realm the constructor is given, and derives its display
 * name and geometry type from that realm. All instances share one static FeatureType used to draw
 * deletions, which is built on the first construction. If building it throws, the error is logged
 * as fatal and the field stays null, so a later construction tries again. Only node deletions with
 * geometry get a bounding box.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.FeatureType;

import java.awt.BasicStroke;
import java.awt.Color;

import org.apache.log4j.Logger;

public class DDFOpDeleteGeneric extends DDFOperation {

	/**
	 * Shared by every instance; once it is non-null the constructor no longer replaces it.
	 */
	static FeatureType featType = null;

	public DDFOpDeleteGeneric(int lineNumber, String elementName) {
		super(lineNumber);
		this.setRealm(elementName);
		if (featType == null) {
			try {
				featType = new FeatureType(815, true, 0,100, null, 675, "DDF Deletion", Color.BLACK, Color.DARK_GRAY, null, new BasicStroke(5f));
			} catch (Exception er) {
				Logger.getLogger(DDFOpDeleteGeneric.class).fatal("Cannot create a FeatureType for a generic delete operation", er);
			}
		}
	}

	@Override
	public String getFeatureName() {
		// Realms not listed fall through to a generic label instead of failing.
		switch (this.realm) {
			case REALM_NODE:
				return "Node";
			case REALM_SIGN:
				return "Sign";
			case REALM_CONDITION:
				return "Condition";
			case REALM_POI:
				return "POI";
			case REALM_LANE:
				return "Lane";
			case REALM_LINK:
				return "Link";
			default:
		}
		return "Generic Delete Operation";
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
		// Sign, condition and lane deletions are drawn as polylines; every other realm, including
		// unknown ones, is drawn as a point.
		switch (realm) {
			case REALM_SIGN:
			case REALM_CONDITION:
			case REALM_LANE:
				return TYPE_POLYLINE;
			default:
		}
		return TYPE_POINT;
	}

	@Override
	public double getMinLonWgs() {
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
		// only node deletions get a small box around their point
		if (this.realm == REALM_NODE && this.hasGeometry()) {
			// Pads the point by 1e-5 degree on each side so the box has size; longitude 4.5 gives
			// 4.49999 to 4.50001.
			this.boundingBox.minX = this.getLonWgs() - 0.00001;
			this.boundingBox.maxX = this.getLonWgs() + 0.00001;
			this.boundingBox.minY = this.getLatWgs() - 0.00001;
			this.boundingBox.maxY = this.getLatWgs() + 0.00001;

			boundingBoxSet = true;

			boundingBox.createGeometry();
			boundingBox.computeSize();
			return true;

		}
		// Other realms, or a node without geometry, leave boundingBoxSet false, so each getter
		// call retries and returns the box as it stands.
		return false;
	}
}
