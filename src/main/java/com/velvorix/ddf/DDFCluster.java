package com.velvorix.ddf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Groups operation keys with their bounding boxes and gathers pipe-delimited collection and
 * administrative references across those operations.
 */
public class DDFCluster implements ResultTextitem
{
	// This is the id of the cluster
	int clusterId = -1;

	// Bounding boxes associated with this cluster defining area spanned by all operations
	ArrayList<DDFBoundingBox> boundingBoxes;

	// Collection reference IDs referenced by operations belonging to this cluster
	public String collectionRefs = ""; // Pipe-delimited

	// Administrative ref levels PVIDs derived from operations belonging to this cluster
	public String AdminRefLevel1 = ""; // Pipe-delimited
	public String AdminRefLevel2 = "";  // Pipe-delimited
	public String AdminRefLevel3 = "";  // Pipe-delimited
	public String AdminRefLevel4 = "";  // Pipe-delimited
	public String AdminRefLevel5 = "";  // Pipe-delimited

	// Administrative ref levels names derived from operations belonging to this cluster
	public String AdminRefNameLevel1 = ""; // Pipe-delimited
	public String AdminRefNameLevel2 = "";   // Pipe-delimited
	public String AdminRefNameLevel3 = "";   // Pipe-delimited
	public String AdminRefNameLevel4 = "";   // Pipe-delimited
	public String AdminRefNameLevel5 = "";   // Pipe-delimited

	// This is the list of operations associated with this cluster. Each operation is keyed by a long
	// combining the operation line number (times 100) with the collection reference value.
	protected ArrayList<Long> operations;

	/**
	 * Starts true. updateApplicabilityStatus can only clear it, never set it back.
	 */
	boolean isApplicable = true;

	//-----------------------------------------------------------------------------------------------
	/**
	 * Constructor creates array lists and assigns the cluster id.
	 */
	public DDFCluster(int id)
	{
		clusterId = id;
		operations = new ArrayList<Long>();
		boundingBoxes = new ArrayList<DDFBoundingBox>();
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Returns the number of operations associated with this cluster.
	 */
	
	public int getNumOperations()
	{
		// -1 separates a missing list from an empty one; the constructor always creates the list.
		if (operations != null)
			return operations.size();

		return -1;
	}
	
	//-----------------------------------------------------------------------------------------------
	/**
	 * This method tests to see whether the input operation's bounding box intersects (relates to)
	 * one of the bounding boxes associated with the current cluster.
	 * 
	 * @param op DDF Operation
	 * 
	 * @return TRUE if the op intersects at least one bounding box in this cluster, FALSE if they do not
	 */

	public boolean relate(DDFOperation op)
	{
		 return relate (op.boundingBox);
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * This method tests to see whether the input bounding box intersects (relates to)
	 * one of the bounding boxes associated with the current cluster.
	 * 
	 * @param bb Bounding box to intersect against the bounding boxes of the current cluster
	 * 
	 * @return TRUE if the box intersects at least one bounding box in this cluster, FALSE if they do not
	 */

	public boolean relate(DDFBoundingBox bb)
	{
		 // Stops at the first overlapping box. With no boxes the answer is false.
		 boolean relate = false; // This is a boolean to test whether bb overlaps any other bounding box

		 // Iterate through current cluster's bounding boxes and intersect the input bounding box against it
		 for (DDFBoundingBox b : boundingBoxes)
			if (b.relate(bb))
			{
				relate = true;
				break;
			}	
		 
		return relate;
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Adds the input operation's bounding box to the cluster.
	 * 
	 * @param op DDF Operation
	 */

	public void expandCluster(DDFOperation op)
	{
		expandCluster(op.boundingBox);
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Adds the input bounding box to the cluster.
	 * 
	 * @param bb Bounding box to add to the current cluster
	 */

	public void expandCluster(DDFBoundingBox bb)
	{
		DDFBoundingBox nbb = new DDFBoundingBox();

		nbb.init(bb);
		nbb.createGeometry();
		// A copy is stored, so later changes to the input box do not show up in this cluster.
		boundingBoxes.add(nbb);
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Initializes the cluster with data from an operation.
	 * 
	 * @param opKey key to locate the operation that is the first member in the cluster
	 * @param b bounding box to of the DDF operation
	 */
	public void init(long opKey, DDFBoundingBox b)
	{
		// The cluster keeps a reference to b, not a copy.
		boundingBoxes.add(b);
		operations.add(opKey);
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Initializes the cluster with data from an operation. The owner values are not used.
	 * 
	 * @param opKey key to locate the operation that is the first member in the cluster
	 * @param b bounding box to of the DDF operation
	 * @param ownerName string identifying the class of owner
	 * @param ownerId integer containing the ID of the source DDF object
	 */
	public void init(long opKey, DDFBoundingBox b, String ownerName, int ownerId)
	{
		boundingBoxes.add(b);
		operations.add(opKey);
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Adds an operation record block to a cluster.
	 * 
	 * @param op the operation to be added
	 */
	public void addOperation(DDFOperation op)
	{
		// Key example: line 42 with collection reference 7 gives 4207. The reference must stay
		// below 100 to keep its digits apart from the line number.
		operations.add(new Long(op.lineNumber*100 + op.getCollectionReference()));
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Adds an operation key to a cluster.
	 * 
	 * @param opKey the key that is a composite of the operation line number and collection reference
	 */
	public void addOperation(long opKey)
	{
		operations.add(opKey);
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Creates geometries for all added bounding boxes to account for changes in extent, if any.
	 */
	public void createGeometry()
	{
		// Rebuilds every ring, because a box's ring does not follow later changes to its extents.
		for (DDFBoundingBox b: boundingBoxes)
	       	b.createGeometry();
	}

    /**
     * Adds the reference to the pipe-delimited list once. The first reference is stored without a
     * leading pipe.
     */
    public void processOperationCollectionReferences(int collectionRef)
	{                    
		// Matching is by whole entry, so with "12|7" stored a later 7 is skipped, while 1 gives
		// "12|7|1".
		String opCollectionRef = "";
            
		// Get the collection reference of the current operation 
		opCollectionRef = Long.toString(collectionRef);

		// Update the cluster's collection refs with that of the operation, excluding duplicates
		if (collectionRefs.length() == 0)
			collectionRefs = opCollectionRef;
		else
		{
			// Whole-entry matching, so an id contained in a longer id is still added
			if (!isListed(collectionRefs, opCollectionRef))
				collectionRefs += "|" + opCollectionRef;
		} 
	}

	/** Whether ref is a whole entry of the pipe-delimited list refs, so 1 is not in "12|7". */
	private static boolean isListed(String refs, String ref)
	{
		return ("|" + refs + "|").indexOf("|" + ref + "|") != -1;
	}

	//-----------------------------------------------------------------------------------------------
    public void processOperationAdminReferences(HashMap<Integer, Long> adminRefPVIDs)
	{                    
		// Map keys 1 to 5 are the levels, and levels absent from the map stay empty strings. An
		// empty value is never appended. While a level list is still empty, the next non-empty
		// value becomes its first entry.
		String opAdminLevel1 = "";
		String opAdminLevel2 = "";
		String opAdminLevel3 = "";
		String opAdminLevel4 = "";
		String opAdminLevel5 = "";
            
		// Get the administrative area reference PVID using the level of the current operation, if any
		if (adminRefPVIDs.get(1) != null)
			opAdminLevel1 = Long.toString(adminRefPVIDs.get(1));
		if (adminRefPVIDs.get(2) != null)
			opAdminLevel2 = Long.toString(adminRefPVIDs.get(2));
		if (adminRefPVIDs.get(3) != null)
			opAdminLevel3 = Long.toString(adminRefPVIDs.get(3));
		if (adminRefPVIDs.get(4) != null)
			opAdminLevel4 = Long.toString(adminRefPVIDs.get(4));
		if (adminRefPVIDs.get(5) != null)
			opAdminLevel5 = Long.toString(adminRefPVIDs.get(5));

		// Update the cluster's admin ref level N refs with that of the operation, excluding duplicates
		if (AdminRefLevel1.length() == 0)
			AdminRefLevel1 = opAdminLevel1;
		else if (opAdminLevel1.length() > 0 && !isListed(AdminRefLevel1, opAdminLevel1))
            AdminRefLevel1 += "|" + opAdminLevel1;

		// Each level follows the same rule, with whole-entry duplicate matching as for collection
		// references.
		if (AdminRefLevel2.length() == 0)
			AdminRefLevel2 = opAdminLevel2;
		else if (opAdminLevel2.length() > 0 && !isListed(AdminRefLevel2, opAdminLevel2))
            AdminRefLevel2 += "|" + opAdminLevel2;

		if (AdminRefLevel3.length() == 0)
			AdminRefLevel3 = opAdminLevel3;
		else if (opAdminLevel3.length() > 0 && !isListed(AdminRefLevel3, opAdminLevel3))
            AdminRefLevel3 += "|" + opAdminLevel3;

		if (AdminRefLevel4.length() == 0)
			AdminRefLevel4 = opAdminLevel4;
		else if (opAdminLevel4.length() > 0 && !isListed(AdminRefLevel4, opAdminLevel4))
            AdminRefLevel4 += "|" + opAdminLevel4;

		if (AdminRefLevel5.length() == 0)
			AdminRefLevel5 = opAdminLevel5;
		else if (opAdminLevel5.length() > 0 && !isListed(AdminRefLevel5, opAdminLevel5))
            AdminRefLevel5 += "|" + opAdminLevel5;
 
	} // processOperationAdminReferences()

	//-----------------------------------------------------------------------------------------------

	/**
	 * This method applies a collection of administrative area names to the list of names of those
	 * same areas associated with this cluster.
	 * 
	 * @param adminRefNames key-value pairs where the key is an administrative area PVID and the value is
	 * the name.
	 */
	public void processAdminRefNames(HashMap<String, String> adminRefNames)
	{
		// Each name list is rebuilt from scratch in the order of its PVID list. A PVID missing
		// from the map yields a null name.
		AdminRefNameLevel1 = "";
		StringTokenizer st = new StringTokenizer(AdminRefLevel1, "|");
		while (st.hasMoreTokens())
		{
			// A null left by an unnamed first PVID counts as empty, so the next name starts the
			// list.
			if (AdminRefNameLevel1 == null || AdminRefNameLevel1.length() == 0)
				AdminRefNameLevel1 = adminRefNames.get(st.nextToken());
			else
				AdminRefNameLevel1 += "|" + adminRefNames.get(st.nextToken());
		}
		AdminRefNameLevel2 = "";
		st = new StringTokenizer(AdminRefLevel2, "|");
		while (st.hasMoreTokens())
		{
			if (AdminRefNameLevel2 == null || AdminRefNameLevel2.length() == 0)
				AdminRefNameLevel2 = adminRefNames.get(st.nextToken());
			else
				AdminRefNameLevel2 += "|" + adminRefNames.get(st.nextToken());
		}
		AdminRefNameLevel3 = "";
		st = new StringTokenizer(AdminRefLevel3, "|");
		while (st.hasMoreTokens())
		{
			if (AdminRefNameLevel3 == null || AdminRefNameLevel3.length() == 0)
				AdminRefNameLevel3 = adminRefNames.get(st.nextToken());
			else
				AdminRefNameLevel3 += "|" + adminRefNames.get(st.nextToken());
		}
		AdminRefNameLevel4 = "";
		st = new StringTokenizer(AdminRefLevel4, "|");
		while (st.hasMoreTokens())
		{
			if (AdminRefNameLevel4 == null || AdminRefNameLevel4.length() == 0)
				AdminRefNameLevel4 = adminRefNames.get(st.nextToken());
			else
				AdminRefNameLevel4 += "|" + adminRefNames.get(st.nextToken());
		}
		AdminRefNameLevel5 = "";
		st = new StringTokenizer(AdminRefLevel5, "|");
		while (st.hasMoreTokens())
		{
			if (AdminRefNameLevel5 == null || AdminRefNameLevel5.length() == 0)
				AdminRefNameLevel5 = adminRefNames.get(st.nextToken());
			else
				AdminRefNameLevel5 += "|" + adminRefNames.get(st.nextToken());
		}
	}
	
	//-----------------------------------------------------------------------------------------------
	/**
	 * Tests whether the cluster has a list of bounding boxes that identify bounding areas.
	 *  
	 * @return TRUE if the bounding box list exists, FALSE if not
	 */
	
	@Override
	public boolean hasGeometry()
	{
		// True even when the list is empty, since the constructor always creates it.
		return boundingBoxes != null;
	}
	
	//-----------------------------------------------------------------------------------------------
	@Override
	public boolean isApplicable()
	{
		return isApplicable;
	}
	
	//-----------------------------------------------------------------------------------------------
	/**
	 * Sets the cluster to not applicable if the given operation is not applicable.
	 * @param opIsApplicable the applicability of an operation.
	 */
	public void updateApplicabilityStatus(boolean opIsApplicable)
	{
		// Once the flag is cleared, a later applicable operation does not restore it.
		if (!opIsApplicable)
			isApplicable = false;
	}
	
	//-----------------------------------------------------------------------------------------------
	/**
	 * Text for displaying a cluster in the cluster report.
	 */
	@Override
	public String toString()
	{
		// E.g. "Cluster # : 3 (5 operations)".
		return "Cluster # : " + clusterId + " (" + getNumOperations() + " operations)";
	}

	//-----------------------------------------------------------------------------------------------
	/**
	 * Text for displaying a cluster as text item in the text area.
	 */
	@Override
	public String getContentAsText(String lineFeed)
	{
		return toString() + lineFeed;
	}
}
