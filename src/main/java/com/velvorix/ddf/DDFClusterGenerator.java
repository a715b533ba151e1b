/*
 * Runs as a background thread that groups the DDF operations of every selected collection into
 * clusters by bounding box. run first validates references for each selected collection.
 * clusterDDFOperations then calls prepareForClustering to fill a map from unassigned keys to
 * boxes, seeds a cluster from one key and absorbs related boxes pass after pass until none match,
 * and repeats until the map is empty. The resulting cluster list goes to each selected collection
 * for assignment and admin-name lookup, and finally to the model. Status changes are pushed to the
 * GUI list as each step begins and ends.
 */
package com.velvorix.ddf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DDFClusterGenerator extends Thread {

	protected ArrayList<DDFCluster> clusters;
	protected int curClusterId;
	/**
	 * Operations still waiting for a cluster, keyed by lineNumber * 100 + collection.reference and
	 * mapped to their bounding box; prepareForClustering fills it and every absorbed operation is
	 * removed, so an empty map ends clustering.
	 */
	private HashMap<Long, DDFBoundingBox> unAssignedDDFOperations;
	/**
	 * Work lists for sortUnassignedDDFOperations: the temporary list is drained one key per step
	 * while the sorted list grows in descending box size.
	 */
	private ArrayList<Long> tempDDFOperations;
	private ArrayList<Long> sortedDDFOperations;
	/**
	 * Keys matched in the current pass, removed from the map only after iteration ends.
	 */
	private ArrayList<Long> markedForRemoval;

	DDFOpCollection collection;
	ArrayList<DDFOpCollection> ddfData;
	DDFMapReferences mapReferences;

	Logger logger;

	private DDFModel model;
	private DDFPlugin plugin;

	/**
	 * Builds a generator over one collection with a caller-supplied logger; it does not start the
	 * thread and leaves model, plugin and map references unset.
	 */
	public DDFClusterGenerator( DDFOpCollection opc, Logger logger ) {
		clusters = new ArrayList<DDFCluster>();
		unAssignedDDFOperations = new HashMap<Long, DDFBoundingBox>();
		this.collection = opc;
		ddfData = new ArrayList<DDFOpCollection>();
		ddfData.add( opc );
		this.logger = logger;
	}

	/**
	 * Takes the collection selected in the GUI's loaded-files list and the model's own list of
	 * collections (the same list object), opens map references over the viewer's database
	 * connection, then names and starts the thread; start comes last so run sees every field
	 * already set.
	 */
	public DDFClusterGenerator( DDFModel model, DDFPlugin plugin ) {

		this.model = model;
		this.plugin = plugin;

		clusters = new ArrayList<DDFCluster>();
		unAssignedDDFOperations = new HashMap<Long, DDFBoundingBox>();
		collection = model.ddfData.get( plugin.gui.jList_loadedFiles.getSelectedIndex() );
		ddfData = model.ddfData;
		mapReferences = new DDFMapReferences( plugin.rdfViewerComponent.map.getDatabaseConnection() );

		logger = Logger.getLogger( this.getClass() );

		setName("ClusterDDFOperations");
		start();
	}

	public void run() {
 try{
		// The first loop validates references for each selected collection and publishes each status
		// change to the GUI. Unselected collections get their status reset.
		for( DDFOpCollection collection : ddfData ) {

		if( collection.isSelected ) {

		collection.clusteringStatus = DDFOpCollection.STATUS_VERIFYING_REFERENCES;
		plugin.gui.updateLoadedFilesList();

		// Validation runs only once per collection; an already validated collection goes straight
		// to the done status.
		if( !collection.isValidated() ) {

			collection.validateOperations( mapReferences );

		}
		collection.clusteringStatus = DDFOpCollection.STATUS_VERIFYING_REFERENCES_DONE;
		plugin.gui.updateLoadedFilesList();

		collection.clusteringStatus = DDFOpCollection.STATUS_CLUSTERING_IN_PROGRESS;
		plugin.gui.updateLoadedFilesList();
		}
		else {
			collection.resetClusteringStatus();
		}
		}
		// /////////////////////////////////////
		// Main clustering process invoked here
		// /////////////////////////////////////
			clusterDDFOperations();

		// Every selected collection receives the same clusters list, built from the operations of
		// all selected collections together, and processClusterAdminRefNames runs again for each
		// of them over that one list.
		for( DDFOpCollection collection : ddfData ) {
			// this should set the pointers and status for DDF clusters
		if( collection.isSelected ) {
		collection.setClusteredStatus( true );
		collection.setClusters( clusters );

		collection.clusteringStatus = DDFOpCollection.STATUS_ASSIGNING_CLUSTERS;
		plugin.gui.updateLoadedFilesList();
	
		collection.assignAndProcessClusters( clusters );
	
		collection.clusteringStatus = DDFOpCollection.STATUS_COLLECTING_ADMIN_NAMES;
		plugin.gui.updateLoadedFilesList();
		
		processClusterAdminRefNames( mapReferences );
	
		collection.clusteringStatus = DDFOpCollection.STATUS_CLUSTERED;
		plugin.gui.updateLoadedFilesList();
		}

		}

		// The model receives the shared list only after every selected collection has been
		// processed.
		model.addClusters( clusters );
	}
	catch(Exception e){
		// The status shown is that of the collection field chosen at construction, not the one
		// being processed, because the loops' own variable shadows the field.
		plugin.rdfViewerComponent.showErrorMessageBox("Error clustering operations ("+collection.clusteringStatus+")",e);
	}
	}

	/**
	 * For each selected collection, walks its six operation lists in a fixed order: each operation
	 * gets a box computed if none is set, has its clustering status reset, and enters the
	 * unassigned map only if a box is now set, so an operation whose box cannot be found is never
	 * clustered. Each list must hold only its matching subtype, or the cast throws
	 * ClassCastException.
	 */
	public void prepareForClustering() {

		for( DDFOpCollection collection : ddfData ) {

			if( collection.isSelected ) {
			// calculate or verify bounding boxes for Add link operations
			logger.info( "Computing bounding boxes ( LinkAdd operations ) ..." );
			System.out.println( "Computing bounding boxes ( LinkAdd operations ) ..." );
			for( DDFOperation op : collection.addLinkOperations ) {
					if( !op.isBoundingBoxSet() ) {
						if( !( (DDFOpAddLink)op ).determineBoundingBox() ) {
							System.out.println( "Bounding box not set for link " + op.pvid + " ..." );
						}
					}

				op.resetClusteringStatus();

				if( op.isBoundingBoxSet() ) {
				// Example: lineNumber 42 in a collection with reference 3 gives key 4203; keys
				// stay distinct across collections only while reference lies in 0..99, and a
				// repeated key overwrites the earlier box.
				unAssignedDDFOperations.put( new Long( (op.lineNumber * 100)
						+ collection.reference ), op.boundingBox );
				}

			}

			// calculate or verify bounding boxes for Add node operations
			logger.info( "Computing bounding boxes ( NodeAdd operations ) ..." );
			System.out.println( "Computing bounding boxes ( NodeAdd operations ) ..." );
			for( DDFOperation op : collection.addNodeOperations ) {
				if( !op.isBoundingBoxSet() ) {
					if( !( (DDFOpAddNode)op ).determineBoundingBox() ) {
						System.out.println( "Bounding box not set for node " + op.pvid + " ..." );
					}
				}

				op.resetClusteringStatus();

				if( op.isBoundingBoxSet() ) {
				unAssignedDDFOperations.put( new Long( (op.lineNumber * 100)
						+ collection.reference ), op.boundingBox );
				}

			}

			// calculate bounding boxes for Delete link operations
			for( DDFOperation op : collection.delLinkOperations ) {
				DDFOpDeleteLink opdl = (DDFOpDeleteLink)op;
									if( !opdl.isBoundingBoxSet() ) {
										if( !opdl.determineBoundingBox() ) {
											System.out.println( "Bounding box not set for link "
													+ opdl.pvid + " ..." );
										}
									}
	
				opdl.resetClusteringStatus();

				if( op.isBoundingBoxSet() ) {
					unAssignedDDFOperations.put( new Long( (op.lineNumber * 100)
							+ collection.reference ), op.boundingBox );
				}
			}

			// calculate bounding boxes for Delete node operations

			for( DDFOperation op : collection.delNodeOperations ) {
				DDFOpDeleteGeneric opdn = (DDFOpDeleteGeneric)op;

								if( !opdn.isBoundingBoxSet() ) {
									if( !opdn.determineBoundingBox() ) {
										System.out.println( "Bounding box not set for node " + opdn.pvid + " ..." );
									}
								}

				opdn.resetClusteringStatus();

				if( op.isBoundingBoxSet() ) {
					unAssignedDDFOperations.put( new Long( (op.lineNumber * 100)
							+ collection.reference ), op.boundingBox );
				}
			}

			// calculate or verify bounding boxes for modify link operations
			logger.info( "Computing bounding boxes ( LinkModify operations ) ..." );
			System.out.println( "Computing bounding boxes ( ModifyLink operations ) ..." );
			for( DDFOperation op : collection.modLinkOperations ) {
				DDFOpModifyLink opml = (DDFOpModifyLink)op;
				if( !opml.isBoundingBoxSet() ) {
					if( !opml.determineBoundingBox() ) {
						System.out.println( "Bounding box not set for link " + op.pvid + " ..." );
					}
				}

				opml.resetClusteringStatus();

				if( opml.isBoundingBoxSet() ) {
				unAssignedDDFOperations.put( new Long( (op.lineNumber * 100)
						+ collection.reference ), op.boundingBox );
				}

			}

			// calculate or verify bounding boxes for modify node operations
			logger.info( "Computing bounding boxes ( NodeModify operations ) ..." );
			System.out.println( "Computing bounding boxes ( ModifyNode operations ) ..." );
			for( DDFOperation op : collection.modNodeOperations ) {
				DDFOpModifyNode opmn = (DDFOpModifyNode)op;

					if( !op.isBoundingBoxSet() ) {
						if( !opmn.determineBoundingBox() ) {
							System.out.println( "Bounding box not set for node " + opmn.pvid + " ..." );
						}
					}

				opmn.resetClusteringStatus();

				if( opmn.isBoundingBoxSet() ) {
				unAssignedDDFOperations.put( new Long( (op.lineNumber * 100)
						+ collection.reference ), op.boundingBox );
				}

			}
			}
		}

		logger.info( "Computing bounding boxes ( done )" );
		System.out.println( "Computing bounding boxes ( done )" );

	
	}

	/**
	 * True while the map is non-null and holds at least one operation; this drives the outer
	 * clustering loop.
	 */
	public boolean unAssignedDDFOperations() {
		if( unAssignedDDFOperations != null && unAssignedDDFOperations.size() > 0 ) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the first positive key in HashMap iteration order, which is unspecified and not line
	 * order, or -1 when no key is positive.
	 */
	public long getFirstUnAssignedDDFOperation() {
		long i = -1;
		
		for( Long key : unAssignedDDFOperations.keySet() ) {
			if( key > 0 ) {
				i = key;
				break;
			}
		}

		return i;
	}

	/**
	 * Selection sort: repeatedly takes the key with the largest box size from the temporary copy,
	 * so sortedDDFOperations ends in descending size order; it costs O(n²) lookups and leaves the
	 * unassigned map itself untouched.
	 */
	public void sortUnassignedDDFOperations() {

		System.out.println( "Sorting bounding boxes ..." );

		tempDDFOperations = new ArrayList<Long>();
		for( Long key : unAssignedDDFOperations.keySet() ) {
			tempDDFOperations.add( key );
		}

		sortedDDFOperations = new ArrayList<Long>();
		while( tempDDFOperations.size() > 0 ) {
			long key = getLargestKey();
			sortedDDFOperations.add( key );
			// key is a primitive long, which cannot narrow to the int index overload, so it is
			// boxed and remove(Object) deletes that key by value.
			tempDDFOperations.remove( key );
		}
		System.out.println( "Sorting bounding boxes ( done )" );

	}

	/**
	 * Scans from index 0 with a strict greater-than, so ties keep the earlier entry; sizes [5, 9,
	 * 9] return the key at index 1. An empty list returns -1.
	 */
	private long getLargestKey() {
		int index = -1;
		int largest = 0;
		double maxSize = Double.MIN_VALUE;

		if( tempDDFOperations.size() == 1 ) {
			return tempDDFOperations.get( 0 );
		}
		else {
			if( tempDDFOperations.size() > 1 ) {
				maxSize = unAssignedDDFOperations.get( tempDDFOperations.get( 0 ) ).size;
				for( index = 1; index < tempDDFOperations.size(); index++ ) {
					if( unAssignedDDFOperations.get( tempDDFOperations.get( index ) ).size > maxSize ) {
						maxSize = unAssignedDDFOperations.get( tempDDFOperations.get( index ) ).size;
						largest = index;
					}
				}
			}
			else {
				return -1;
			}
		}
		return tempDDFOperations.get( largest );
	}

	/**
	 * Double.MIN_VALUE is the smallest positive double, so a key whose size is zero or negative is
	 * never picked and -1 comes back if all are; with >=, ties go to the key met last in iteration
	 * order.
	 */
	public long getLargestUnAssignedDDFOperation() {
		long i = -1;
		double maxSize = Double.MIN_VALUE;

		for( Long key : unAssignedDDFOperations.keySet() ) {
			if( unAssignedDDFOperations.get( key ).size >= maxSize ) {
				maxSize = unAssignedDDFOperations.get( key ).size;
				i = key;
			}
		}

		return i;
	}

	public void assignToCluster( DDFOperation op ) {

	}

	public void matchToClusters( DDFOperation op ) {

	}

	public void matchToCluster( DDFCluster cluster, DDFOperation op ) {

	}

	/**
	 * Seeds a cluster with the key's box; the caller must still remove the key from the unassigned
	 * map, as clusterDDFOperations does right after, and a key absent from the map passes a null
	 * box.
	 */
	public DDFCluster createNewCluster( int newClusterId, long opKey ) {
		DDFCluster newCluster = new DDFCluster( newClusterId );
		newCluster.init( opKey, unAssignedDDFOperations.get( opKey ), "Cluster / group", newClusterId );
		return newCluster;
	}

	public void addToClusterSet( DDFCluster cluster ) {
		clusters.add( cluster );
	}

	/**
	 * -1 signals a null list, distinct from 0 for an empty one.
	 */
	public int getNumClusters() {
		if( clusters != null ) {
			return clusters.size();
		}
		else {
			return -1;
		}
	}

	/**
	 * Counts unassigned boxes that relate to the cluster as it stands, without growing it or
	 * removing anything.
	 */
	public long getNumberOfMatchingOperations( DDFCluster cluster ) {
		long numMatchingOperations = 0;
		for( Long i : unAssignedDDFOperations.keySet() ) {
			if( cluster.relate( unAssignedDDFOperations.get( i ) ) ) {
				numMatchingOperations++;
			}
		}

		return numMatchingOperations;
	}

	/**
	 * One pass: each related operation is added and the cluster grows at once, so operations met
	 * later in the same pass are tested against the larger box, while earlier ones that relate
	 * only to the grown box wait for the next pass. Returns how many were absorbed.
	 */
	public int processUnAssignedOperations( DDFCluster cluster ) {

		int numMatchingOperations = 0;

		markedForRemoval = new ArrayList<Long>();

		for( Long opKey : unAssignedDDFOperations.keySet() ) {

			if( cluster.relate( unAssignedDDFOperations.get( opKey ) ) ) {
				numMatchingOperations++;
				markedForRemoval.add( opKey );
				
				cluster.addOperation( opKey );
				cluster.expandCluster( unAssignedDDFOperations.get( opKey ) );				
			}
		}

		// Removal waits until iteration ends, since removing from the map inside the keySet loop
		// would throw ConcurrentModificationException.
		if( markedForRemoval.size() > 0 ) {
			for( Long i : markedForRemoval ) {
				unAssignedDDFOperations.remove( i );
			}
		}

		return numMatchingOperations;
	}

	/**
	 * Grows the cluster by every related box but adds no operations and removes nothing, returning
	 * whether any growth happened.
	 */
	public boolean expandWithMatchingOperations( DDFCluster cluster ) {
		boolean clusterExpanded = false;
		for( Long i : unAssignedDDFOperations.keySet() ) {
			if( cluster.relate( unAssignedDDFOperations.get( i ) ) ) {
				cluster.expandCluster( unAssignedDDFOperations.get( i ) );

				clusterExpanded = true;
			}
		}

		return clusterExpanded;
	}

	public void clusterDDFOperations() {
		// This local counter shadows the field, so ids start at 1 on each call and the field stays
		// unchanged.
		int curClusterId = 0;

		// calculate bounding boxes for the operations,
		// setup HashMap to use for clustering.

		prepareForClustering();

		markedForRemoval = new ArrayList<Long>();

		logger.info( "Clustering / grouping " + unAssignedDDFOperations.size() + " operations ..." );

		// pick first unassigned operation as cluster starting point
		while( unAssignedDDFOperations() ) {

			long unAssignedOperationKey = getFirstUnAssignedDDFOperation();
			curClusterId++;

			// cluster with first operation
			DDFCluster curCluster = createNewCluster( curClusterId, unAssignedOperationKey );
			logger.info( "Initial cluster bounding rectangle is ("
					+ curCluster.boundingBoxes.get( 0 ).minX + ", " + curCluster.boundingBoxes.get( 0 ).minY
					+ ", " + curCluster.boundingBoxes.get( 0 ).maxX + ", "
					+ curCluster.boundingBoxes.get( 0 ).maxY + ") ..." );

			// remove assigned operation from list of unassigned DDF operations
			unAssignedDDFOperations.remove( unAssignedOperationKey );

			// Find matching operations and cluster with them

			boolean moreOperationsFound = true;
			// Repeating passes until one absorbs nothing closes the cluster transitively: if A
			// relates to B and B to C but not to A, C may join only in the pass after B expanded
			// the box.
			while( moreOperationsFound ) {
				int numMatchingOperations = processUnAssignedOperations( curCluster );
				if( numMatchingOperations == 0 ) {
					moreOperationsFound = false;
				}
			}
			logger.info( "Adding cluster " + curClusterId + " to cluster set ..." );
			addToClusterSet( curCluster );
		}

		logger.info( "Done, created " + clusters.size() + " clusters ..." );

		// Sums operations across clusters to report how many were grouped in total.
		int totalNumOperations = 0;
		for( DDFCluster cluster : clusters ) {
			totalNumOperations += cluster.getNumOperations();
		}

		logger.info( "Clustered / grouped " + totalNumOperations + " operations into "
				+ clusters.size() + " clusters ..." );

		System.out.println( "Clustered / grouped " + totalNumOperations + " operations into "
				+ clusters.size() + " clusters ..." );

	}

	/**
	 * Collects distinct admin references from the five level fields of every cluster, looks each
	 * up once, then hands the ref-to-name map to every cluster. Returns false only when there are
	 * no clusters; with clusters but no refs it returns true without lookups. Each level field
	 * must be non-null, since indexOf is called on it directly.
	 */
	public boolean processClusterAdminRefNames( DDFMapReferences mrfs ) {

		boolean adminRefNamesProcessed = true;

		// 1. - Put all the Admin refs into a HashSet
		if( clusters != null && clusters.size() > 0 ) {

			HashSet<String> adminRefs = new HashSet<String>();
			HashMap<String, String> adminRefNames = new HashMap<String, String>();
			for( DDFCluster c : clusters ) {

				// Break up and add admin refs here
				String curAdminLevel1 = c.AdminRefLevel1;

				// StringTokenizer skips empty tokens, so a||b yields a and b; a value without a
				// separator is added only when non-empty, and the HashSet drops refs repeated
				// across levels or clusters.
				if( ( curAdminLevel1.indexOf( "|" ) ) != -1 ) {
					StringTokenizer st = new StringTokenizer( curAdminLevel1, "|" );
					while( st.hasMoreTokens() ) {
						adminRefs.add( st.nextToken() );
					}
				}
				else {
					if( curAdminLevel1.length() > 0 ) {
						adminRefs.add( curAdminLevel1 );
					}
				}

				// LEVEL 2
				if( ( c.AdminRefLevel2.indexOf( "|" ) ) != -1 ) {
					StringTokenizer st = new StringTokenizer( c.AdminRefLevel2, "|" );
					while( st.hasMoreTokens() ) {
						adminRefs.add( st.nextToken() );
					}
				}
				else {

					if( c.AdminRefLevel2.length() > 0 ) {

						adminRefs.add( c.AdminRefLevel2 );
					}
				}

				// LEVEL 3 HashSet assignment
				if( ( c.AdminRefLevel3.indexOf( "|" ) ) != -1 ) {
					StringTokenizer st = new StringTokenizer( c.AdminRefLevel3, "|" );
					while( st.hasMoreTokens() ) {
						adminRefs.add( st.nextToken() );
					}
				}
				else {
					if( c.AdminRefLevel3.length() > 0 ) {

						adminRefs.add( c.AdminRefLevel3 );
					}
				}

				// LEVEL 4 HashSet assignment
				if( ( c.AdminRefLevel4.indexOf( "|" ) ) != -1 ) {
					StringTokenizer st = new StringTokenizer( c.AdminRefLevel4, "|" );
					while( st.hasMoreTokens() ) {
						adminRefs.add( st.nextToken() );
					}
				}
				else {
					if( c.AdminRefLevel4.length() > 0 ) {

						adminRefs.add( c.AdminRefLevel4 );
					}
				}

				// LEVEL 5 HashSet assignment
				if( ( c.AdminRefLevel5.indexOf( "|" ) ) != -1 ) {
					StringTokenizer st = new StringTokenizer( c.AdminRefLevel5, "|" );
					while( st.hasMoreTokens() ) {
						adminRefs.add( st.nextToken() );
					}
				}
				else {
					if( c.AdminRefLevel5.length() > 0 ) {

						adminRefs.add( c.AdminRefLevel5 );
					}
				}

			}

			if( adminRefs.size() > 0 ) {
				// now we just need to get all the names
				for( String ref : adminRefs ) {
					// One lookup per distinct ref, however many clusters share it.
					String adminName = mrfs.getAdminName( ref );
					adminRefNames.put( ref, adminName );
				}

				// need to assign to each cluster
				for( DDFCluster c : clusters ) {
					c.processAdminRefNames( adminRefNames );
				}
			}

		}
		else {
			adminRefNamesProcessed = false;
		}

		return adminRefNamesProcessed;
	}

}
