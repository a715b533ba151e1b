/*
 * Represents an add operation in the complex-feature realm. It holds the ids of its carto, nav
 * link, node and nested complex components, plus its feature names.
 */
package com.velvorix.ddf;

import java.util.ArrayList;

public class DDFOpAddComplexFeature extends DDFOperation {

	/**
	 * These id lists have no add method here, so they stay null unless assigned directly.
	 */
	ArrayList<Long> cartoComponents;

	ArrayList<Long> navLinkComponents;

	ArrayList<Long> nodeComponents;

	ArrayList<Long> complexComponents;

	ArrayList<DDFFeatureName> featureNames;

	/**
	 * Creates the list on first use, so featureNames is null until a name is added.
	 */
	public void addFeatureName(DDFFeatureName fn) {
		if (featureNames == null) {
			featureNames = new ArrayList<DDFFeatureName>();
		}

		featureNames.add(fn);
	}

	public DDFOpAddComplexFeature(int lineNumber) {
		super(lineNumber);

		setRealm(REALM_COMPLEX_FEATURE);
	}

	@Override
	public String getFeatureName() {
		return "Complex feature";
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
	 * Same lazy pattern as the carto operation: determineBoundingBox below returns true without
	 * setting boundingBoxSet, so it runs on every read.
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

	@Override
	boolean determineBoundingBox() {
		return true;
	}

}
