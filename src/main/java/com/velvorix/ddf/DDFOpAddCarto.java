/*
 * Represents an add operation in the carto realm, gathering polygon faces, feature names and
 * linear links as the operation is built up.
 */
package com.velvorix.ddf;

import java.util.ArrayList;

public class DDFOpAddCarto extends DDFOperation {

	boolean isBuilding = false;

	String coverageIndicator = "";

	String displayClass;

	String polygonRestriction;

	String severityRating;

	String height;

	long namedPlaceId;

	String namedPlaceType;

	String expandedInclusion;

	/**
	 * Each of these lists stays null until its add method first runs, so readers must handle null.
	 */
	ArrayList<DDFCartoFace> cartoPolygonTopology;

	ArrayList<DDFFeatureName> featureNames;

	ArrayList<DDFCartoLink> cartoLinearTopology;

	public void addCartoFace(DDFCartoFace cartoFace) {
		if (cartoPolygonTopology == null) {
			cartoPolygonTopology = new ArrayList<DDFCartoFace>();
		}

		cartoPolygonTopology.add(cartoFace);
	}

	public void addFeatureName(DDFFeatureName fn) {
		if (featureNames == null) {
			featureNames = new ArrayList<DDFFeatureName>();
		}

		featureNames.add(fn);
	}

	public void addCartoLink(DDFCartoLink cartoLink) {
		if (cartoLinearTopology == null) {
			cartoLinearTopology = new ArrayList<DDFCartoLink>();
		}

		cartoLinearTopology.add(cartoLink);
	}

	/**
	 * The realm is fixed here; the line number is passed to the superclass for reporting.
	 */
	public DDFOpAddCarto(int lineNumber) {
		super(lineNumber);

		setRealm(REALM_CARTO);
	}

	@Override
	public String getFeatureName() {
		return "Carto";
	}

	@Override
	public byte getOperationType() {
		return ADD;
	}

	@Override
	public String getOperationName() {
		return "Add";
	}

	@Override
	public String toString() {
		return getOperationName() + " " + getFeatureName() + " Id: " + pvid
				+ " line in file: " + lineNumber;
	}

	@Override
	public String getContentAsText(String lineFeed) {
		return this.toString() + lineFeed;
	}

	@Override
	public int getType() {
		return TYPE_POLYLINE;
	}

	/**
	 * Each bounds getter runs determineBoundingBox while boundingBoxSet is false, then reads one
	 * edge of boundingBox.
	 */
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

	/**
	 * Returns true without setting boundingBoxSet or boundingBox, so the getters call it again on
	 * each read.
	 */
	@Override
	boolean determineBoundingBox() {
		return true;
	}

}
