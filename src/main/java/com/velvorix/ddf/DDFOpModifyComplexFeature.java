/*
 * Describes a modification of a complex feature, read from one line of an input file and built on
 * the complex-feature add operation. It holds lists of component ids by kind and a list of feature
 * names. The text form joins the operation name, feature name, pvid and line number.
 */
package com.velvorix.ddf;

import java.util.ArrayList;

public class DDFOpModifyComplexFeature extends DDFOpAddComplexFeature {
	/**
	 * The component id lists start null and have no add method here.
	 */
	ArrayList<Long> cartoComponents;
	ArrayList<Long> navLinkComponents;
	ArrayList<Long> nodeComponents;
	ArrayList<Long> complexComponents;
	ArrayList<DDFFeatureName> featureNames; 

/**
 * The list is created on the first call, then names are appended in call order.
 */
public void addFeatureName (DDFFeatureName fn){
	if (featureNames==null){
		featureNames=new ArrayList<DDFFeatureName>();	
	}
	featureNames.add(fn);
}

	public DDFOpModifyComplexFeature (int lineNumber){
		super(lineNumber);
	}

	public String getFeatureName() {
		return "Complex feature";
	}

	public byte getOperationType() {
		return MODIFY;
	}

	public String getOperationName() {
		return "Modify";
	}

	public String toString(){
		return getOperationName()+" "+getFeatureName()+" Id: "+pvid+" line in file: "+lineNumber;
	}

	public String getContentAsText(String lineFeed) {
		return toString()+lineFeed;
	}

	public int getType(){
		return TYPE_POLYLINE;
	}

	/**
	 * Because determineBoundingBox only returns true, boundingBoxSet is not set by it, and every
	 * getter call reruns it before returning the box's existing value.
	 */
	public double getMinLonWgs() {
		if (!boundingBoxSet){
			determineBoundingBox();
		}
		return boundingBox.minX;
	}

	public double getMaxLonWgs() {
		if (!boundingBoxSet){
			determineBoundingBox();
		}
		return boundingBox.maxX;
	}

	@Override
	public double getMinLatWgs() {
		if (!boundingBoxSet){
			determineBoundingBox();
		}
		return boundingBox.minY;
	}

	public double getMaxLatWgs() {
		if (!boundingBoxSet){
			determineBoundingBox();
		}
		return boundingBox.maxY;
	}

	// the bounding box is not computed from geometry here
	boolean determineBoundingBox() {
		return true;
	}

}
