/*
 * Represents one "add condition" record. A numeric condition type decides two things: which
 * attribute holder, if any, receives the record's attribute lines, and which readable label
 * getFeatureType returns. storeAttribute is called once per attribute and creates the holder
 * lazily on its first call. toString and getContentAsText render the type, id, source line and
 * stored attributes as text. The bounding-box getters call determineBoundingBox only while the
 * inherited boundingBoxSet flag is false.
 */
package com.velvorix.ddf;

import java.util.ArrayList;

public class DDFOpAddCondition extends DDFOperation
{
	/**
	 * Stays -1 until a type is assigned. storeAttribute reads it on its first call, so it must be
	 * set before any attribute is stored.
	 */
	int conditionType = -1;
	/**
	 * Null until the first storeAttribute call creates the holder that matches conditionType;
	 * stays null for types that carry no attributes.
	 */
	ConditionAttributeSet attribs;
	DDFAccess acc;
	
	int bearing=-1;
	int direction=-1;
	int directionClosure=-1;
	
	DDFAccess access = new DDFAccess();
	
	public DDFOpAddCondition(int lineNumber)
	{
		super(lineNumber);
		setRealm(REALM_CONDITION);
	}	

	/**
	 * Stores a condition attribute into the feature.
	 * @param ddfAttribute attribute to store
	 * @return true if it could be stored
	 */
	protected boolean storeAttribute(String[] ddfAttribute)
	{
		// The holder is chosen only once, so changing conditionType afterwards does not replace
		// it. For example, type 11 creates a ConditionSpeed, and every later attribute goes to
		// that object.
		if (attribs == null) {
			switch (conditionType) {
				case 8: 
					attribs = new ConditionAccessAndHOV(); break;
				case 22: 
					attribs = new ConditionEvacuationRoute(); break;
				case 5: 
					attribs = new ConditionDirectionTravel(); break;
				case 3: 
				case 9: 
				case 13: 
				case 14: 
				case 20: 
				case 39:		
					// These types are recognised but leave attribs null, so the final check
					// returns false for each of their attributes.
					break;//nothing to store
				case 4: 
					attribs = new ConditonGate(); break;
				case 16: 
				case 17: 
				case 18: 
				case 19: 
				case 21: 
					attribs = new ConditionDriverAlert(); break;
				
				case 34: 
					attribs = new ConditionEnvironmentalZone(); 
					break;
				
				case 31: 
					attribs = new ConditionParking(); 
					break;
				
				case 7: 
					attribs = new ConditionRDM(); 
					break;
					
				case 38: 
					attribs = new ConditionBlackSpot(); 
					break;
					
				case 23: 
				case 25: 
				case 26: 
				case 27: 
					attribs = new ConditionTransport(); 
					break;
					
				case 10: 
				case 11: 
					attribs = new ConditionSpeed(); 
					break;
				case 1: 
				case 12: 
					attribs = new ConditionToll(); 
					break;
					
				// An unlisted type, such as 2, returns false before any holder is created, so
				// every call for it fails.
				default: return false;			
			}			
		}
		return (attribs == null?false:attribs.storeConditionAttribute(ddfAttribute));
	}

	public String getFeatureType() 
	{
		switch (conditionType) {				
			case 1: return "TOLL STRUCTURE";
			case 3: return "CONSTRUCTION STATUS CLOSED";
			case 4: return "GATES";
			case 5: return "DIRECTION OF TRAVEL";
			case 7: return "RESTRICTED DRIVING MANOEUVRE";
			case 8: return "ACCESS RESTRICTION";
			case 9: return "SPECIAL EXPLICATION";
			case 10: return "SPECIAL SPEED SITUATION";
			case 11: return "VARIABLE SPEED SIGN";
			case 12: return "USAGE FEE REQUIRED";
			case 13: return "LANE TRAVERSAL";
			case 14: return "THROUGH ROUTE";
			case 16: return "TRAFFIC SIGNAL";
			case 17: return "TRAFFIC SIGN";
			case 18: return "RAILWAY CROSSING";
			case 19: return "NO OVERTAKING";
			case 20: return "JUNCTION VIEW";
			case 21: return "PROTECTED OVERTAKING";
			case 22: return "EVACUATION ROUTE";
			case 23: return "TRANSPORT ACCESS RESTRICTION";
			case 25: return "TRANSPORT SPCL SPD SITUATION";
			case 26: return "TRANSPORT RDM";
			case 27: return "TRANSPORT PREFERRED ROUTE";
			case 31: return "PARKING RESTRICTION";
			case 34: return "ENVIRONMENTAL ZONE";
			case 38: return "BLACKSPOT";
			case 39: return "PERMITTED DRIVING MANOEUVRE";
			
			// Unlisted codes fall back to the number itself, so type 99 is shown as "99".
			default: return String.valueOf(conditionType);
		}		
	}
	
	public String getFeatureName()
	{
		return "Condition";		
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
		String res = getOperationName() +" "+getFeatureName()+" PVID: "+pvid+", Type:"+conditionType+", line in file: "+lineNumber;
		// Attributes are appended on an indented second line only when a holder was created.
		if (attribs != null) 
			res += "\n\t"+attribs.toString();
		return res;
	}
	
	public String getContentAsText(String lineFeed)
	{
		return toString()+lineFeed;
	}

	ArrayList<Strand> linkStrands = null;

	ArrayList<Strand> laneStrands = null;

	/**
	 * Groups a list of strand ids with one node id and an operation type; the id list starts with
	 * room for two entries.
	 */
	class Strand
	{
		ArrayList<Long> strandIDList = new ArrayList<>(2);
		long nodeId = -1;		
		byte operationType;		
	}
	
	public int getType() {
		return TYPE_POLYLINE;
	}

	public double getMinLonWgs()
	{
		// determineBoundingBox runs only while boundingBoxSet is false; the box fields are then
		// read directly.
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
