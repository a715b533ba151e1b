/*
 * Describes a modification of a cartographic feature, read from one line of an input file and
 * built on the carto add operation. It holds scalar attributes and three lists: polygon faces,
 * feature names and linear links. Each list is created on the first add. The text form joins the
 * operation name, feature name, pvid and line number.
 */
package com.velvorix.ddf;

import java.util.ArrayList;

public class DDFOpModifyCarto extends DDFOpAddCarto {
	boolean isBuilding = false;
	/**
	 * Starts as an empty string, while the other text attributes start null.
	 */
	String coverageIndicator="";
	String displayClass;
	String polygonRestriction;
	String severityRating;
	String height;
	String namedPlaceId;
	String namedPlaceType;
	String expandedInclusion;
	
	/**
	 * The three lists stay null until their add method is first called, so readers must handle
	 * null as meaning no entries.
	 */
	ArrayList<DDFCartoFace> cartoPolygonTopology;
	ArrayList<DDFFeatureName> featureNames; 
	ArrayList<DDFCartoLink> cartoLinearTopology;

/**
 * Creates the list on the first call and appends after that; duplicates are kept in call order.
 */
public void addCartoFace (DDFCartoFace cartoFace){
	if (cartoPolygonTopology==null){
		cartoPolygonTopology=new ArrayList<DDFCartoFace>();	
	}
	cartoPolygonTopology.add(cartoFace);
}

public void addFeatureName (DDFFeatureName fn){
	if (featureNames==null){
		featureNames=new ArrayList<DDFFeatureName>();	
	}
	featureNames.add(fn);
}

public void addCartoLink (DDFCartoLink cartoLink){
	if (cartoLinearTopology==null){
		cartoLinearTopology=new ArrayList<DDFCartoLink>();	
	}
	cartoLinearTopology.add(cartoLink);
}

	public DDFOpModifyCarto (int lineNumber){
		super(lineNumber);
	}

	public String getFeatureName() {
		return "Carto";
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
	 * determineBoundingBox never sets boundingBoxSet, so this check passes on every call and the
	 * box's current value is returned.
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
		// Leaves boundingBox and boundingBoxSet unchanged, so the four getters always return
		// whatever bounds the box already holds.
		return true;
	}

}
