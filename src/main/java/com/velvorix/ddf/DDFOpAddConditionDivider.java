/*
 * Represents an "add condition divider" record that holds a from link, a to link and a node id. It
 * reports itself as an added polyline feature and renders its id and source line as text. Its
 * bounding-box getters call determineBoundingBox only while boundingBoxSet is false.
 */
package com.velvorix.ddf;

public class DDFOpAddConditionDivider extends DDFOperation
{
	long fromLinkID;
	long toLinkID;
	long nodeID;
	
	public DDFOpAddConditionDivider(int lineNumber)
	{
		super(lineNumber);
		setRealm(REALM_CONDITION_DIVIDER);
	}
	
	public String getFeatureName()
	{
		return "Condition divider";
	}
	
	public byte getOperationType()
	{
		return ADD;
	}
	
	public String getOperationName() 
	{		
		return "Add";
	}
	
	public String toString()
	{
		// Produces text of the form "Add Condition divider Id: <pvid> line in file: <line>".
		return getOperationName() +" "+getFeatureName()+" Id: "+pvid+" line in file: "+lineNumber;
	}
	
	public String getContentAsText(String lineFeed)
	{
		return toString()+lineFeed;
	}

	public int getType() {
		return TYPE_POLYLINE;
	}

	public double getMinLonWgs()
	{
		if (!boundingBoxSet) determineBoundingBox();
		return boundingBox.minX;
	}

	public double getMaxLonWgs()
	{
		if (!boundingBoxSet) determineBoundingBox();
		return boundingBox.maxX;
	}

	public double getMinLatWgs()
	{
		if (!boundingBoxSet) determineBoundingBox();
		return boundingBox.minY;
	}

	public double getMaxLatWgs()
	{
		if (!boundingBoxSet) determineBoundingBox();
		return boundingBox.maxY;
	}

	boolean determineBoundingBox()
	{
		return true;
	}
	
	
}
