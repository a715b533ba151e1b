/*
 * Holds a delete operation in the link realm, reported as a polyline type. It can carry the PVIDs
 * of links that replace the deleted one. Its bounding box spans all inherited latitude and
 * longitude values and is computed lazily by the four min/max getters, then cached through
 * boundingBoxSet.
 */
package com.velvorix.ddf;

import java.util.ArrayList;

public class DDFOpDeleteLink extends DDFOperation {
	
	String deletionType;
	/**
	 * Created on the first addReplacementLink call, so it stays null when no replacement is given;
	 * order and duplicates are kept.
	 */
	private ArrayList<Long> replacementLinkPVIDs;
	
	public DDFOpDeleteLink(int lineNumber) {
		super(lineNumber);
		this.setRealm(REALM_LINK);
	}
	
	/**
	 * Adds the PVID of a replacement link.
	 * @param linkPVID PVID of the replacement link
	 * @return the result of adding it to the list
	 */
	public boolean addReplacementLink (long linkPVID) {
		if (replacementLinkPVIDs==null) {
			replacementLinkPVIDs = new ArrayList<Long>(2);
		}
		// ArrayList.add always returns true, so the returned value carries no failure signal.
		return replacementLinkPVIDs.add(linkPVID);
	}

	@Override
	public String getFeatureName() {
		return "Link";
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
		return getOperationName() + " " + getFeatureName() + " Id: " + pvid + " line in file: "
				+ lineNumber;
	}

	@Override
    public String getContentAsText(String lineFeed) {
		return this.toString() + lineFeed;
	}

	@Override
	public int getType() {
		return	 TYPE_POLYLINE;
	}

	@Override
	public double getMinLonWgs() {
		// Computes on first use; when there is no geometry the flag stays false and the box fields
		// are returned unchanged.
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
			// Starts from the first point and widens; longitudes 4.2, 4.0, 4.5 give minX 4.0 and
			// maxX 4.5.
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

			// Set only after a successful computation, so a link without geometry is retried on
			// every getter call.
			boundingBoxSet = true;
			
			boundingBox.createGeometry();
			boundingBox.computeSize();
			return true;
		}

		return false;
	}
}
