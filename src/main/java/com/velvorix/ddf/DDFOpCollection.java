/*
 * Holds the operations parsed from one DDF file in separate lists, one for each pair of operation
 * type (add, modify, delete) and realm, along with the file's meta-data and its clustering state.
 * Operations enter through store, which routes on type and then on realm; size, clear, fetch,
 * contains and the iterator walk the same lists. After loading, a caller can stamp this
 * collection's reference onto every operation, check link and node references against a
 * DDFMapReferences, and, once clusters are set and the clustered flag is true, attach link and
 * node operations to clusters and resolve admin names for them. The Collection interface is only
 * partly backed: the bulk mutators return false, add and toArray throw, and contains answers only
 * for node-realm operations.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The 36 type-by-realm lists declared further down are created empty with the object and never
 * replaced by this class, so the null checks in size, clear and the iterator only matter if a
 * subclass or package code swaps a list for null.
 */
public class DDFOpCollection implements Iterable<DDFOperation>,
		Collection<DDFOperation> {

	// file meta-info
	String creationDate;
	String ddfSchemaVersion;
	String fileName;
	String fileAbsolutePath;
	String dir;
	String releaseYear;
	String releaseQuarter;
	String releaseDVN;
	String collectionVersion;
	String collectionDVN;
	String continent;

	/**
	 * Labels for the public clusteringStatus string; within this class only STATUS_NOT_CLUSTERED
	 * is ever assigned, at construction and in resetClusteringStatus.
	 */
	public static String STATUS_NOT_CLUSTERED = "not clustered";
	public static String STATUS_VERIFYING_REFERENCES = "verifying references ...";
	public static String STATUS_VERIFYING_REFERENCES_DONE = "verifying references (done)";
	public static String STATUS_COLLECTING_ADMIN_NAMES = "collecting meta-data";
	public static String STATUS_CLUSTERING_IN_PROGRESS = "clustering";
	public static String STATUS_ASSIGNING_CLUSTERS = "assigning clusters";
	public static String STATUS_CLUSTERED = "clustered";

	/**
	 * Kept apart from the isClustered flag, which is what the clustering methods actually test;
	 * changing one does not change the other.
	 */
	public String clusteringStatus = DDFOpCollection.STATUS_NOT_CLUSTERED;
	boolean isClustered = false;

	/**
	 * Read here only by toString, which prints it as yes or no; no method in this class acts on
	 * it.
	 */
	boolean isSelected = false;

	/**
	 * Null until addClusters gets a non-empty list or setClusters is called, and set back to null
	 * by resetClusteringStatus; the cluster methods skip their work while it is null or empty.
	 */
	protected ArrayList<DDFCluster> clusters = null;

	/**
	 * Mirrors clusters.size() as of the last addClusters or setClusters call;
	 * resetClusteringStatus does not zero it.
	 */
	int numClusters = 0;
	boolean clusteredAssigned = false;

	// every DDF collection will be referenced by a unique ID
	int reference;

	/**
	 * Becomes true only at the end of validateOperations or through an explicit setValidatedStatus
	 * call.
	 */
	private boolean isValidated = false;

	protected ArrayList<ArrayList<DDFOperation>> addOperations;
	protected ArrayList<ArrayList<DDFOperation>> modifyOperations;
	protected ArrayList<ArrayList<DDFOperation>> delOperations;

	/**
	 * Builds a three-line summary; release year and quarter are appended with no separator, so a
	 * year Y and quarter Q print as YQ, and any null field prints as the text null.
	 */
	@Override
	public String toString() {

		StringBuilder sBuf = new StringBuilder();
		sBuf.append("DDF file: ").append(fileName).append(" date: ")
				.append(creationDate);
		sBuf.append('\n').append('\t');
		sBuf.append(releaseYear).append(releaseQuarter).append(' ')
				.append("version: ").append(collectionVersion);
		sBuf.append('\n').append('\t').append("region: ").append(continent);
		sBuf.append('\n').append('\t').append("selected: ")
				.append(isSelected ? "yes" : "no");

		return sBuf.toString();

	}

	// ------------getters/setters-------------

	public int getReference() {
		return reference;
	}

	/**
	 * The value reaches operations only when processCollectionRefs runs, so changing it afterwards
	 * leaves already-stamped operations with the old number.
	 */
	public void setReference(int ref) {
		this.reference = ref;
	}

	/**
	 * Returns the boolean isClustered flag, the same value as isClustered(), not the
	 * clusteringStatus text.
	 */
	public boolean getClusteringStatus() {
		return isClustered;
	}

	public boolean isClustered() {
		return isClustered;
	}

	/**
	 * This flag gates assignClusters, assignAndProcessClusters and processClusterAdminRefNames; it
	 * must be true before any of them touches a cluster.
	 */
	public void setClusteredStatus(boolean status) {
		isClustered = status;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setSelectedStatus(boolean selected) {
		this.isSelected = selected;
	}

	public boolean isValidated() {
		return this.isValidated;
	}

	public void setValidatedStatus(boolean status) {
		this.isValidated = status;
	}

	/**
	 * Copies the elements into a fresh list, so later changes to the caller's list do not reach
	 * this collection; a null or empty argument is ignored and leaves any earlier clusters and
	 * count in place.
	 */
	public void addClusters(ArrayList<DDFCluster> clusters) {

		if (clusters != null && clusters.size() > 0) {

			this.clusters = new ArrayList<DDFCluster>();
			for (DDFCluster cluster : clusters) {
				this.clusters.add(cluster);
			}

			this.numClusters = this.clusters.size();
		}
	}

	/**
	 * Unlike addClusters, keeps the caller's list itself, so both sides see later changes; a null
	 * argument first sets the field to null and then throws NullPointerException at
	 * clusters.size().
	 */
	public void setClusters(ArrayList<DDFCluster> clusters) {
		this.clusters = clusters;
		numClusters = clusters.size();
	}

	/**
	 * Gives each operation in the add, modify and delete link and node lists the id of the first
	 * cluster in this.clusters whose relate accepts it, and feeds that operation's admin
	 * references and applicability into the cluster. Nothing happens unless clusters is non-empty
	 * and isClustered is true, and operations of other realms such as POI or sign are never
	 * visited.
	 */
	public boolean assignClusters() {

		boolean clustersAssigned = true;

		if (this.clusters != null && clusters.size() > 0 && this.isClustered) {

			// Cluster admin data and applicability accumulate across these six calls in this
			// order, link before node within each type.
			assignClusters(addLinkOperations, clustersAssigned);
			assignClusters(addNodeOperations, clustersAssigned);
			assignClusters(modLinkOperations, clustersAssigned);
			assignClusters(modNodeOperations, clustersAssigned);
			assignClusters(delLinkOperations, clustersAssigned);
			assignClusters(delNodeOperations, clustersAssigned);

		}

		return clustersAssigned;

	}

	/**
	 * Clusters are tried in list order and the inner loop breaks at the first match, so an
	 * operation feeds at most one cluster even if several relate to it. For example, with clusters
	 * c1 and c2 and an operation only c2 relates to, c1.relate is false, c2.relate is true, the
	 * operation takes c2's id and the loop stops. An operation no cluster relates to keeps
	 * whatever cluster id it had. Worst case is one relate call per operation per cluster.
	 */
	public void assignClusters(ArrayList<DDFOperation> ops,
			boolean clustersAssigned) {
		for (DDFOperation op : ops) {
			for (DDFCluster cluster : clusters) {

				if (cluster.relate(op)) {
					op.setClusterId(cluster.clusterId);
					cluster.processOperationAdminReferences(op.adminRefPVIDs);
					cluster.updateApplicabilityStatus(op.isApplicable());
					break;
				} else {
					clustersAssigned = false;
				}
			}
		}
	}

	/**
	 * Same traversal as assignClusters, but over a caller-supplied cluster list instead of
	 * this.clusters, which is neither read nor stored here; each match also passes the operation's
	 * collection reference to the cluster.
	 */
	public boolean assignAndProcessClusters(ArrayList<DDFCluster> clusters) {

		boolean clustersAssigned = true;

		if (clusters != null && clusters.size() > 0 && this.isClustered) {

			assignAndProcessClusters(clusters, addLinkOperations,
					clustersAssigned);
			assignAndProcessClusters(clusters, addNodeOperations,
					clustersAssigned);
			assignAndProcessClusters(clusters, modLinkOperations,
					clustersAssigned);
			assignAndProcessClusters(clusters, modNodeOperations,
					clustersAssigned);
			assignAndProcessClusters(clusters, delLinkOperations,
					clustersAssigned);
			assignAndProcessClusters(clusters, delNodeOperations,
					clustersAssigned);

		}

		return clustersAssigned;

	}

	public void assignAndProcessClusters(ArrayList<DDFCluster> clusters,
			ArrayList<DDFOperation> ops, boolean clustersAssigned) {
		for (DDFOperation op : ops) {
			for (DDFCluster cluster : clusters) {

				if (cluster.relate(op)) {
					op.setClusterId(cluster.clusterId);
					cluster.processOperationAdminReferences(op.adminRefPVIDs);
					// The reference passed is whatever processCollectionRefs last stamped on the
					// operation, so running processCollectionRefs first makes it equal this
					// collection's reference.
					cluster.processOperationCollectionReferences(op
							.getCollectionReference());
					cluster.updateApplicabilityStatus(op.isApplicable());
					break;
				} else {
					clustersAssigned = false;
				}
			}
		}
	}

	/**
	 * Gathers every admin reference named in the five admin levels of all clusters, resolves each
	 * distinct one to a name once through mrfs.getAdminName, and hands the full reference-to-name
	 * map to every cluster. Returns false and does nothing when there are no clusters or
	 * isClustered is false; otherwise returns true, even when no reference was found.
	 */
	public boolean processClusterAdminRefNames(DDFMapReferences mrfs) {

		boolean adminRefNamesProcessed = true;

		if (this.clusters == null || this.clusters.size() == 0 || !this.isClustered) {

			adminRefNamesProcessed = false;

		} else {

			String curAdminLevel1;
			// A set, so a reference shared by many clusters or levels is looked up only once.
			HashSet<String> adminRefs = new HashSet<String>();
			HashMap<String, String> adminRefNames = new HashMap<String, String>();

			for (DDFCluster c : this.clusters) {

				curAdminLevel1 = c.AdminRefLevel1;
				// A level holds one reference or several joined by '|'. For example 'A|B' adds A
				// and B, 'C' adds C, and an empty string adds nothing; StringTokenizer skips empty
				// pieces, so 'A||B' also yields just A and B. Each level string must be non-null,
				// since indexOf is called on it.
				if (curAdminLevel1.indexOf("|") != -1) {

					StringTokenizer st = new StringTokenizer(curAdminLevel1,
							"|");
					while (st.hasMoreTokens())
						adminRefs.add(st.nextToken());

				} else if (curAdminLevel1.length() > 0)
					adminRefs.add(curAdminLevel1);

				// Levels two to five follow the same split-or-add rule as level one.
				if (c.AdminRefLevel2.indexOf("|") != -1) {

					StringTokenizer st = new StringTokenizer(
							c.AdminRefLevel2, "|");
					while (st.hasMoreTokens())
						adminRefs.add(st.nextToken());

				} else if (c.AdminRefLevel2.length() > 0)
					adminRefs.add(c.AdminRefLevel2);

				if (c.AdminRefLevel3.indexOf("|") != -1) {

					StringTokenizer st = new StringTokenizer(
							c.AdminRefLevel3, "|");
					while (st.hasMoreTokens())
						adminRefs.add(st.nextToken());

				} else if (c.AdminRefLevel3.length() > 0)
					adminRefs.add(c.AdminRefLevel3);

				if (c.AdminRefLevel4.indexOf("|") != -1) {

					StringTokenizer st = new StringTokenizer(
							c.AdminRefLevel4, "|");
					while (st.hasMoreTokens())
						adminRefs.add(st.nextToken());

				} else if (c.AdminRefLevel4.length() > 0)
					adminRefs.add(c.AdminRefLevel4);

				if (c.AdminRefLevel5.indexOf("|") != -1) {

					StringTokenizer st = new StringTokenizer(
							c.AdminRefLevel5, "|");
					while (st.hasMoreTokens())
						adminRefs.add(st.nextToken());

				} else if (c.AdminRefLevel5.length() > 0)
					adminRefs.add(c.AdminRefLevel5);

			}

			// When no cluster named any reference, both the lookups and the cluster update are
			// skipped.
			if (adminRefs.size() > 0) {

				String adminName;
				for (String ref : adminRefs) {
					// Whatever getAdminName returns for a reference is stored as its name, since
					// HashMap accepts any value, null included.
					adminName = mrfs.getAdminName(ref);
					adminRefNames.put(ref, adminName);
				}

				// Every cluster receives the same map covering all clusters' references, not only
				// its own.
				for (DDFCluster c : this.clusters) {
					c.processAdminRefNames(adminRefNames);
				}
			}

		}

		return adminRefNamesProcessed;

	}

	// operation types: 2 = add, 4 = modify, 8 = delete
	protected boolean store(DDFOperation op) {
		// Routes on operation type here, and storeAdd, storeModify and storeDelete then route on
		// realm; the result is the chosen list's add result, which for ArrayList is always true.
		switch (op.getOperationType()) {
		case DDFOperation.ADD:
			return storeAdd(op);
		case DDFOperation.MODIFY:
			return storeModify(op);
		case DDFOperation.DELETE:
			return storeDelete(op);
		// An unrecognised type throws before anything is stored.
		default:
			throw new IllegalArgumentException("unknown DDF operation type "
					+ op.getOperationType() + "\"");
		}
	}

	// realms: 1 node, 2 sign, 3 condition, 4 POI, 5 lane, 6 link,
	// 7 point address, 8 micro point address, 9 carto, 10 nav link,
	// 11 condition divider, 12 complex feature
	protected boolean storeAdd(DDFOperation addOp) {
		// Each of the twelve realms listed above has its own add list; an unknown realm throws
		// IllegalArgumentException and stores nothing.
		switch (addOp.realm) {
		case DDFOperation.REALM_NODE:
			return addNodeOperations.add(addOp);
		case DDFOperation.REALM_SIGN:
			return addSignOperations.add(addOp);
		case DDFOperation.REALM_CONDITION:
			return addConditionOperations.add(addOp);
		case DDFOperation.REALM_POI:
			return addPOIOperations.add(addOp);
		case DDFOperation.REALM_LANE:
			return addLaneOperations.add(addOp);
		case DDFOperation.REALM_LINK:
			return addLinkOperations.add(addOp);
		case DDFOperation.REALM_POINT_ADDRESS:
			return addPointAddressOperations.add(addOp);
		case DDFOperation.REALM_MICROPOINT_ADDRESS:
			return addMicroPointAddressOperations.add(addOp);
		case DDFOperation.REALM_CARTO:
			return addCartoOperations.add(addOp);
		case DDFOperation.REALM_NAVIGABLE_LINK:
			return addNavLinkOperations.add(addOp);
		case DDFOperation.REALM_CONDITION_DIVIDER:
			return addConditionDividerOperations.add(addOp);
		case DDFOperation.REALM_COMPLEX_FEATURE:
			return addComplexFeatureOperations.add(addOp);
		default:
			throw new IllegalArgumentException("unknown DDF realm " + addOp.realm
					+ "\"");
		}
	}

	/**
	 * Same realm routing as storeAdd, into the modify lists.
	 */
	protected boolean storeModify(DDFOperation modifyOp) {
		switch (modifyOp.realm) {
		case DDFOperation.REALM_NODE:
			return modNodeOperations.add(modifyOp);
		case DDFOperation.REALM_SIGN:
			return modSignOperations.add(modifyOp);
		case DDFOperation.REALM_CONDITION:
			return modConditionOperations.add(modifyOp);
		case DDFOperation.REALM_POI:
			return modPOIOperations.add(modifyOp);
		case DDFOperation.REALM_LANE:
			return modLaneOperations.add(modifyOp);
		case DDFOperation.REALM_LINK:
			return modLinkOperations.add(modifyOp);
		case DDFOperation.REALM_POINT_ADDRESS:
			return modPointAddressOperations.add(modifyOp);
		case DDFOperation.REALM_MICROPOINT_ADDRESS:
			return modMicroPointAddressOperations.add(modifyOp);
		case DDFOperation.REALM_CARTO:
			return modCartoOperations.add(modifyOp);
		case DDFOperation.REALM_NAVIGABLE_LINK:
			return modNavLinkOperations.add(modifyOp);
		case DDFOperation.REALM_CONDITION_DIVIDER:
			return modConditionDividerOperations.add(modifyOp);
		case DDFOperation.REALM_COMPLEX_FEATURE:
			return modComplexFeatureOperations.add(modifyOp);
		default:
			throw new IllegalArgumentException("unknown DDF realm " + modifyOp

			.realm + "\"");
		}
	}

	protected boolean storeDelete(DDFOperation deleteOp) {
		// A generic delete goes into genericDeleteOperations and then also into its realm's delete
		// list, so it sits in two lists. Because it is added before the realm switch, it stays in
		// genericDeleteOperations even when the realm is unknown and the switch throws.
		if (deleteOp instanceof DDFOpDeleteGeneric)
			genericDeleteOperations.add((DDFOpDeleteGeneric) deleteOp);
		switch (deleteOp.realm) {
		case DDFOperation.REALM_NODE:
			return delNodeOperations.add(deleteOp);
		case DDFOperation.REALM_SIGN:
			return delSignOperations.add(deleteOp);
		case DDFOperation.REALM_CONDITION:
			return delConditionOperations.add(deleteOp);
		case DDFOperation.REALM_POI:
			return delPOIOperations.add(deleteOp);
		case DDFOperation.REALM_LANE:
			return delLaneOperations.add(deleteOp);
		case DDFOperation.REALM_LINK:
			return delLinkOperations.add(deleteOp);
		case DDFOperation.REALM_POINT_ADDRESS:
			return delPointAddressOperations.add(deleteOp);
		case DDFOperation.REALM_MICROPOINT_ADDRESS:
			return delMicroPointAddressOperations.add(deleteOp);
		case DDFOperation.REALM_CARTO:
			return delCartoOperations.add(deleteOp);
		case DDFOperation.REALM_NAVIGABLE_LINK:
			return delNavLinkOperations.add(deleteOp);
		case DDFOperation.REALM_CONDITION_DIVIDER:
			return delConditionDividerOperations.add(deleteOp);
		case DDFOperation.REALM_COMPLEX_FEATURE:
			return delComplexFeatureOperations.add(deleteOp);
		default:
			throw new IllegalArgumentException("unknown DDF realm " + deleteOp

			.realm + "\"");
		}
	}

	/**
	 * Sums all 36 type-by-realm lists, counting a null list as zero. genericDeleteOperations is
	 * not summed, so a generic delete stored through storeDelete is counted once, through its
	 * realm list. isEmpty relies on this total.
	 */
	public int size() {
		int total = 0;
		total += this.addLinkOperations == null ? 0
				: this.addLinkOperations.size();
		total += this.addNodeOperations == null ? 0
				: this.addNodeOperations.size();
		total += this.addNavLinkOperations == null ? 0
				: this.addNavLinkOperations.size();
		total += this.addCartoOperations == null ? 0
				: this.addCartoOperations.size();
		total += this.addPOIOperations == null ? 0
				: this.addPOIOperations.size();
		total += this.addLaneOperations == null ? 0
				: this.addLaneOperations.size();
		total += this.addConditionOperations == null ? 0
				: this.addConditionOperations.size();
		total += this.addSignOperations == null ? 0
				: this.addSignOperations.size();
		total += this.addPointAddressOperations == null ? 0
				: this.addPointAddressOperations.size();
		total += this.addMicroPointAddressOperations == null ? 0
				: this.addMicroPointAddressOperations.size();
		total += this.addConditionDividerOperations == null ? 0
				: this.addConditionDividerOperations.size();
		total += this.addComplexFeatureOperations == null ? 0
				: this.addComplexFeatureOperations.size();
		total += this.modLinkOperations == null ? 0
				: this.modLinkOperations.size();
		total += this.modNodeOperations == null ? 0
				: this.modNodeOperations.size();
		total += this.modNavLinkOperations == null ? 0
				: this.modNavLinkOperations.size();
		total += this.modCartoOperations == null ? 0
				: this.modCartoOperations.size();
		total += this.modPOIOperations == null ? 0
				: this.modPOIOperations.size();
		total += this.modLaneOperations == null ? 0
				: this.modLaneOperations.size();
		total += this.modConditionOperations == null ? 0
				: this.modConditionOperations.size();
		total += this.modSignOperations == null ? 0
				: this.modSignOperations.size();
		total += this.modPointAddressOperations == null ? 0
				: this.modPointAddressOperations.size();
		total += this.modMicroPointAddressOperations == null ? 0
				: this.modMicroPointAddressOperations.size();
		total += this.modConditionDividerOperations == null ? 0
				: this.modConditionDividerOperations.size();
		total += this.modComplexFeatureOperations == null ? 0
				: this.modComplexFeatureOperations.size();
		total += this.delLinkOperations == null ? 0
				: this.delLinkOperations.size();
		total += this.delNodeOperations == null ? 0
				: this.delNodeOperations.size();
		total += this.delNavLinkOperations == null ? 0
				: this.delNavLinkOperations.size();
		total += this.delCartoOperations == null ? 0
				: this.delCartoOperations.size();
		total += this.delPOIOperations == null ? 0
				: this.delPOIOperations.size();
		total += this.delLaneOperations == null ? 0
				: this.delLaneOperations.size();
		total += this.delConditionOperations == null ? 0
				: this.delConditionOperations.size();
		total += this.delSignOperations == null ? 0
				: this.delSignOperations.size();
		total += this.delPointAddressOperations == null ? 0
				: this.delPointAddressOperations.size();
		total += this.delMicroPointAddressOperations == null ? 0
				: this.delMicroPointAddressOperations.size();
		total += this.delConditionDividerOperations == null ? 0
				: this.delConditionDividerOperations.size();
		total += this.delComplexFeatureOperations == null ? 0
				: this.delComplexFeatureOperations.size();

		return total;
	}

	/**
	 * Writes this collection's reference onto every operation of one list; the list must be
	 * non-null, since it is iterated directly.
	 */
	public void processCollectionRefs(ArrayList<DDFOperation> ops) {
		for (DDFOperation op : ops) {
			op.setCollectionReference(this.reference);
		}
	}

	/**
	 * Stamps the reference onto all 36 lists, including the point-address and micro-point-address
	 * lists the iterator skips. Operations stored after this call are not stamped, so it belongs
	 * after loading and after setReference, and before assignAndProcessClusters if the clusters
	 * should see this reference.
	 */
	public void processCollectionRefs() {

		processCollectionRefs(this.addLinkOperations);
		processCollectionRefs(this.addLaneOperations);
		processCollectionRefs(this.addPOIOperations);
		processCollectionRefs(this.addNodeOperations);
		processCollectionRefs(this.addConditionOperations);
		processCollectionRefs(this.addSignOperations);
		processCollectionRefs(this.addPointAddressOperations);
		processCollectionRefs(this.addMicroPointAddressOperations);
		processCollectionRefs(this.addCartoOperations);
		processCollectionRefs(this.addNavLinkOperations);
		processCollectionRefs(this.addConditionDividerOperations);
		processCollectionRefs(this.addComplexFeatureOperations);

		processCollectionRefs(this.modLinkOperations);
		processCollectionRefs(this.modLaneOperations);
		processCollectionRefs(this.modPOIOperations);
		processCollectionRefs(this.modNodeOperations);
		processCollectionRefs(this.modConditionOperations);
		processCollectionRefs(this.modSignOperations);
		processCollectionRefs(this.modPointAddressOperations);
		processCollectionRefs(this.modMicroPointAddressOperations);
		processCollectionRefs(this.modCartoOperations);
		processCollectionRefs(this.modNavLinkOperations);
		processCollectionRefs(this.modConditionDividerOperations);
		processCollectionRefs(this.modComplexFeatureOperations);

		processCollectionRefs(this.delLinkOperations);
		processCollectionRefs(this.delLaneOperations);
		processCollectionRefs(this.delPOIOperations);
		processCollectionRefs(this.delNodeOperations);
		processCollectionRefs(this.delConditionOperations);
		processCollectionRefs(this.delSignOperations);
		processCollectionRefs(this.delPointAddressOperations);
		processCollectionRefs(this.delMicroPointAddressOperations);
		processCollectionRefs(this.delCartoOperations);
		processCollectionRefs(this.delNavLinkOperations);
		processCollectionRefs(this.delConditionDividerOperations);
		processCollectionRefs(this.delComplexFeatureOperations);
	}

	/**
	 * Logs one INFO line per type-by-realm list in add, modify, delete order; every list must be
	 * non-null, since each size() is read directly. genericDeleteOperations is not reported.
	 */
	public void collecStatistics(Logger logger) {
		logger.info("Parsed " + this.addLinkOperations.size()
				+ " Add::Link operations");
		logger.info("Parsed " + this.addNodeOperations.size()
				+ " Add::Node operations");
		logger.info("Parsed " + this.addNavLinkOperations.size()
				+ " Add::NavLink operations");
		logger.info("Parsed " + this.addPOIOperations.size()
				+ " Add::POI operations");
		logger.info("Parsed " + this.addCartoOperations.size()
				+ " Add::Carto operations");
		logger.info("Parsed " + this.addConditionOperations.size()
				+ " Add::Condition operations");
		logger.info("Parsed " + this.addSignOperations.size()
				+ " Add::Sign operations");
		logger.info("Parsed " + this.addLaneOperations.size()
				+ " Add::Lane operations");
		logger.info("Parsed " + this.addPointAddressOperations.size()
				+ " Add::PointAddress operations");
		logger.info("Parsed " + this.addMicroPointAddressOperations.size()
				+ " Add::MicroPointAddress operations");
		logger.info("Parsed " + this.addConditionDividerOperations.size()
				+ " Add::ConditionDivider operations");
		logger.info("Parsed " + this.addComplexFeatureOperations.size()
				+ " Add::ComplexFeature operations");


		logger.info("Parsed " + this.modLinkOperations.size()
				+ " Modify::Link operations");
		logger.info("Parsed " + this.modNodeOperations.size()
				+ " Modify::Node operations");
		logger.info("Parsed " + this.modNavLinkOperations.size()
				+ " Modify::NavLink operations");
		logger.info("Parsed " + this.modPOIOperations.size()
				+ " Modify::POI operations");
		logger.info("Parsed " + this.modCartoOperations.size()
				+ " Modify::Carto operations");
		logger.info("Parsed " + this.modConditionOperations.size()
				+ " Modify::Condition operations");
		logger.info("Parsed " + this.modSignOperations.size()
				+ " Modify::Sign operations");
		logger.info("Parsed " + this.modLaneOperations.size()
				+ " Modify::Lane operations");
		logger.info("Parsed " + this.modPointAddressOperations.size()
				+ " Modify::PointAddress operations");
		logger.info("Parsed " + this.modMicroPointAddressOperations.size()
				+ " Modify::MicroPointAddress operations");
		logger.info("Parsed " + this.modConditionDividerOperations.size()
				+ " Modify::ConditionDivider operations");
		logger.info("Parsed " + this.modComplexFeatureOperations.size()
				+ " Modify::ComplexFeature operations");


		logger.info("Parsed " + this.delLinkOperations.size()
				+ " Delete::Link operations");
		logger.info("Parsed " + this.delNodeOperations.size()
				+ " Delete::Node operations");
		logger.info("Parsed " + this.delNavLinkOperations.size()
				+ " Delete::NavLink operations");
		logger.info("Parsed " + this.delPOIOperations.size()
				+ " Delete::POI operations");
		logger.info("Parsed " + this.delCartoOperations.size()
				+ " Delete::Carto operations");
		logger.info("Parsed " + this.delConditionOperations.size()
				+ " Delete::Condition operations");
		logger.info("Parsed " + this.delSignOperations.size()
				+ " Delete::Sign operations");
		logger.info("Parsed " + this.delLaneOperations.size()
				+ " Delete::Lane operations");
		logger.info("Parsed " + this.delPointAddressOperations.size()
				+ " Delete::PointAddress operations");
		logger.info("Parsed " + this.delMicroPointAddressOperations.size()
				+ " Delete::MicroPointAddress operations");
		logger.info("Parsed " + this.delConditionDividerOperations.size()
				+ " Delete::ConditionDivider operations");
		logger.info("Parsed " + this.delComplexFeatureOperations.size()
				+ " Delete::ComplexFeature operations");


	}

	// ADD DDF OPs
	protected ArrayList<DDFOperation> addLinkOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addLaneOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addPOIOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addNodeOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addConditionOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addSignOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addPointAddressOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addMicroPointAddressOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addCartoOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addNavLinkOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addConditionDividerOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> addComplexFeatureOperations = new ArrayList<DDFOperation>();

	// MODIFY DDF OPs
	protected ArrayList<DDFOperation> modLinkOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modLaneOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modPOIOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modNodeOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modConditionOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modSignOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modPointAddressOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modMicroPointAddressOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modCartoOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modNavLinkOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modConditionDividerOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> modComplexFeatureOperations = new ArrayList<DDFOperation>();

	// DELETE DDF OPs
	protected ArrayList<DDFOperation> delLinkOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delLaneOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delPOIOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delNodeOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delConditionOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delSignOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delPointAddressOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delMicroPointAddressOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delCartoOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delNavLinkOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delConditionDividerOperations = new ArrayList<DDFOperation>();
	protected ArrayList<DDFOperation> delComplexFeatureOperations = new ArrayList<DDFOperation>();

	// DELETE DDF Generic REALM OPs
	protected ArrayList<DDFOpDeleteGeneric> genericDeleteOperations = new ArrayList<DDFOpDeleteGeneric>();

	/**
	 * Chains the lists in a fixed order: for add, then modify, then delete, it visits link, node,
	 * nav link, carto, lane, POI, condition, sign, condition divider and complex feature. The
	 * lists are read live, so a structural change to the list being drained makes its ArrayList
	 * iterator throw ConcurrentModificationException.
	 */
	@Override
	public Iterator<DDFOperation> iterator() {
		return new Iterator<DDFOperation>() {

			// Iterator of the list being drained, or null before the first hasNext call and
			// between lists.
			Iterator<? extends DDFOperation> currentIterator = null;

			// Each flag marks a list still to be visited; it is taken from the list's null state
			// when this iterator is created and cleared once that list's iterator is taken.
			boolean processAddLinkOperations = (addLinkOperations != null);
			boolean processAddNodeOperations = (addNodeOperations != null);
			boolean processAddNavLinkOperations = (addNavLinkOperations != null);
			boolean processAddCartoOperations = (addCartoOperations != null);
			boolean processAddLaneOperations = (addLaneOperations != null);
			boolean processAddPOIOperations = (addPOIOperations != null);
			boolean processAddConditionOperations = (addConditionOperations != null);
			boolean processAddSignOperations = (addSignOperations != null);
			// Point-address and micro-point-address flags start false whatever those lists hold,
			// and the chain below has no branch for them, so their operations are never yielded.
			boolean processAddPointAddressOperations = false;
			boolean processAddMicroPointAddressOperations = false;
			boolean processAddConditionDividerOperations = (addConditionDividerOperations != null);
			boolean processAddComplexFeatureOperations = (addComplexFeatureOperations != null);

			boolean processModifyLinkOperations = (modLinkOperations != null);
			boolean processModifyNodeOperations = (modNodeOperations != null);
			boolean processModifyNavLinkOperations = (modNavLinkOperations != null);
			boolean processModifyCartoOperations = (modCartoOperations != null);
			boolean processModifyLaneOperations = (modLaneOperations != null);
			boolean processModifyPOIOperations = (modPOIOperations != null);
			boolean processModifyConditionOperations = (modConditionOperations != null);
			boolean processModifySignOperations = (modSignOperations != null);
			boolean processModifyPointAddressOperations = false;
			boolean processModifyMicroPointAddressOperations = false;
			boolean processModifyConditionDividerOperations = (modConditionDividerOperations != null);
			boolean processModifyComplexFeatureOperations = (modComplexFeatureOperations != null);

			boolean processDeleteLinkOperations = (delLinkOperations != null);
			boolean processDeleteNodeOperations = (delNodeOperations != null);
			boolean processDeleteNavLinkOperations = (delNavLinkOperations != null);
			boolean processDeleteCartoOperations = (delCartoOperations != null);
			boolean processDeleteLaneOperations = (delLaneOperations != null);
			boolean processDeletePOIOperations = (delPOIOperations != null);
			boolean processDeleteConditionOperations = (delConditionOperations != null);
			boolean processDeleteSignOperations = (delSignOperations != null);
			boolean processDeletePointAddressOperations = false;
			boolean processDeleteMicroPointAddressOperations = false;
			boolean processDeleteConditionDividerOperations = (delConditionDividerOperations != null);
			boolean processDeleteComplexFeatureOperations = (delComplexFeatureOperations != null);

			@Override
			public boolean hasNext() {

				// When no list is active, take the first list whose flag is still set, in chain
				// order, and clear that flag so the list is never picked twice.
				if (this.currentIterator == null) {

					if (processAddLinkOperations) {
						this.currentIterator = addLinkOperations.iterator();
						processAddLinkOperations = false;
					} else if (processAddNodeOperations) {
						this.currentIterator = addNodeOperations.iterator();
						processAddNodeOperations = false;
					} else if (processAddNavLinkOperations) {
						this.currentIterator = addNavLinkOperations.iterator();
						processAddNavLinkOperations = false;
					} else if (processAddCartoOperations) {
						this.currentIterator = addCartoOperations.iterator();
						processAddCartoOperations = false;
					} else if (processAddLaneOperations) {
						this.currentIterator = addLaneOperations.iterator();
						processAddLaneOperations = false;
					} else if (processAddPOIOperations) {
						this.currentIterator = addPOIOperations.iterator();
						processAddPOIOperations = false;
					} else if (processAddConditionOperations) {
						this.currentIterator = addConditionOperations
								.iterator();
						processAddConditionOperations = false;
					} else if (processAddSignOperations) {
						this.currentIterator = addSignOperations.iterator();
						processAddSignOperations = false;
					} else if (processAddConditionDividerOperations) {
						this.currentIterator = addConditionDividerOperations
								.iterator();
						processAddConditionDividerOperations = false;
					} else if (processAddComplexFeatureOperations) {
						this.currentIterator = addComplexFeatureOperations
								.iterator();
						processAddComplexFeatureOperations = false;
					} else if (processModifyLinkOperations) {
						this.currentIterator = modLinkOperations.iterator();
						processModifyLinkOperations = false;
					} else if (processModifyNodeOperations) {
						this.currentIterator = modNodeOperations.iterator();
						processModifyNodeOperations = false;
					} else if (processModifyNavLinkOperations) {
						this.currentIterator = modNavLinkOperations.iterator();
						processModifyNavLinkOperations = false;
					} else if (processModifyCartoOperations) {
						this.currentIterator = modCartoOperations.iterator();
						processModifyCartoOperations = false;
					} else if (processModifyLaneOperations) {
						this.currentIterator = modLaneOperations.iterator();
						processModifyLaneOperations = false;
					} else if (processModifyPOIOperations) {
						this.currentIterator = modPOIOperations.iterator();
						processModifyPOIOperations = false;
					} else if (processModifyConditionOperations) {
						this.currentIterator = modConditionOperations
								.iterator();
						processModifyConditionOperations = false;
					} else if (processModifySignOperations) {
						this.currentIterator = modSignOperations.iterator();
						processModifySignOperations = false;
					} else if (processModifyConditionDividerOperations) {
						this.currentIterator = modConditionDividerOperations
								.iterator();
						processModifyConditionDividerOperations = false;
					} else if (processModifyComplexFeatureOperations) {
						this.currentIterator = modComplexFeatureOperations
								.iterator();
						processModifyComplexFeatureOperations = false;
					} else if (processDeleteLinkOperations) {
						this.currentIterator = delLinkOperations.iterator();
						processDeleteLinkOperations = false;
					} else if (processDeleteNodeOperations) {
						this.currentIterator = delNodeOperations.iterator();
						processDeleteNodeOperations = false;
					} else if (processDeleteNavLinkOperations) {
						this.currentIterator = delNavLinkOperations.iterator();
						processDeleteNavLinkOperations = false;
					} else if (processDeleteCartoOperations) {
						this.currentIterator = delCartoOperations.iterator();
						processDeleteCartoOperations = false;
					} else if (processDeleteLaneOperations) {
						this.currentIterator = delLaneOperations.iterator();
						processDeleteLaneOperations = false;
					} else if (processDeletePOIOperations) {
						this.currentIterator = delPOIOperations.iterator();
						processDeletePOIOperations = false;
					} else if (processDeleteConditionOperations) {
						this.currentIterator = delConditionOperations
								.iterator();
						processDeleteConditionOperations = false;
					} else if (processDeleteSignOperations) {
						this.currentIterator = delSignOperations.iterator();
						processDeleteSignOperations = false;
					}else if (processDeleteConditionDividerOperations) {
						this.currentIterator = delConditionDividerOperations
								.iterator();
						processDeleteConditionDividerOperations = false;
					}else if (processDeleteComplexFeatureOperations) {
						this.currentIterator = delComplexFeatureOperations
								.iterator();
						processDeleteComplexFeatureOperations = false;
					}
				}

				// Every flag is used up and no list is active, so iteration is over.
				if (this.currentIterator == null)
					return false;

				if (this.currentIterator.hasNext())
					return true;

				// Drop the drained iterator and retry with the next list; recursion depth is
				// bounded by the number of flags, since each call either returns or clears one.
				// For example, with add link empty and add node holding two operations, the first
				// hasNext takes the add-link iterator, finds it empty, recurses, takes the
				// add-node iterator and returns true.
				this.currentIterator = null;
				return hasNext();

			}

			// Delegates to the current list's iterator, so hasNext must be called first: before
			// the first hasNext currentIterator is null and this throws NullPointerException, and
			// after a list runs out it still points at the drained iterator until hasNext advances
			// it.
			@Override
			public DDFOperation next() {
				return this.currentIterator.next();
			}

			// Removal through the iterator is refused with IllegalStateException.
			@Override
			public void remove() {
				throw new IllegalStateException("remove() is not implemneted yet.");
			}
		};
	}

	/**
	 * True only when all 36 lists summed by size() are empty; genericDeleteOperations is not
	 * consulted.
	 */
	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Answers only for node-realm operations, by searching the node list of the matching type for
	 * the same pvid, so a different object with an equal pvid counts as present. A node operation
	 * of any other type gives false. Every other realm, any non-DDFOperation argument and null all
	 * end at the IllegalStateException below.
	 */
	@Override
	public boolean contains(Object obj) {
		if (obj instanceof DDFOperation) {
			switch (((DDFOperation) obj).realm) {
			case DDFOperation.REALM_NODE:
				switch (((DDFOperation) obj).getOperationType()) {
				case DDFOperation.ADD:
					return scanId(addNodeOperations, ((DDFOperation) obj).getPvid());
				case DDFOperation.MODIFY:
					return scanId(modNodeOperations, ((DDFOperation) obj).getPvid());
				case DDFOperation.DELETE:
					return scanId(delNodeOperations, ((DDFOperation) obj).getPvid());
				default:
					return false;
				}
			default:
				break;
			}
		} else if (obj instanceof MapDisplayObject) {

			// The string is built and discarded, and a MapDisplayObject still reaches the
			// exception.
			obj.toString();

		}
		throw new IllegalStateException("contains(Object o) is not implemneted yet.");
	}

	/**
	 * Fetches operation from encapsulated collection by its line number.
	 * 
	 * @param lineNumber line number of the operation in the file
	 * @param realm DDF realm type
	 * @param operationType add, delete, modify
	 * @return the matching operation, or null if none is found
	 */
	public DDFOperation fetch(long lineNumber, int realm, int operationType) {
		// Picks one list by realm and type and returns the first operation there with the given
		// line number. A known realm with an unknown type gives null, while an unknown realm
		// throws IllegalStateException. If two operations in one list share a line number, only
		// the earlier-stored one can be returned.
		switch (realm) {
		case DDFOperation.REALM_NODE:
			switch (operationType) {
			case DDFOperation.ADD:
				return scanLineNumber(addNodeOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modNodeOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delNodeOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_SIGN:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addSignOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modSignOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delSignOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_CONDITION:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addConditionOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modConditionOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delConditionOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_POI:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addPOIOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modPOIOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delPOIOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_LANE:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addLaneOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modLaneOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delLaneOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_LINK:
			switch (operationType) {
			case DDFOperation.ADD:
				return scanLineNumber(addLinkOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modLinkOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delLinkOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_POINT_ADDRESS:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addPointAddressOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modPointAddressOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delPointAddressOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_MICROPOINT_ADDRESS:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addMicroPointAddressOperations,
						lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modMicroPointAddressOperations,
						lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delMicroPointAddressOperations,
						lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_CARTO:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addCartoOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modCartoOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delCartoOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_NAVIGABLE_LINK:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addNavLinkOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modNavLinkOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delNavLinkOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_CONDITION_DIVIDER:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addConditionDividerOperations, lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modConditionDividerOperations, lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delConditionDividerOperations, lineNumber);
			default:
				return null;
			}
		case DDFOperation.REALM_COMPLEX_FEATURE:
			switch (operationType) {

			case DDFOperation.ADD:
				return scanLineNumber(addComplexFeatureOperations,lineNumber);
			case DDFOperation.MODIFY:
				return scanLineNumber(modComplexFeatureOperations,lineNumber);
			case DDFOperation.DELETE:
				return scanLineNumber(delComplexFeatureOperations,lineNumber);
			default:
				return null;
			}
		default:
			throw new IllegalStateException("DDF operation cannot be fetched ...");
		}

	}

	/**
	 * scans DDFOperations list by PVID and returns true/false flag
	 * 
	 * @param ops
	 *            DDFOperation collection
	 * @param searchPVID
	 *            unique operation referenced in file
	 * @return true if object is found in collection, false otherwise
	 */
	private boolean scanId(ArrayList<? extends DDFOperation> ops, long searchPVID) {
		// Linear scan in list order that stops at the first pvid match; an empty list gives false.
		for (DDFOperation op : ops)
			if (op.pvid == searchPVID)
				return true;
		return false;
	}

	/**
	 * scans DDFOperations list by line number and returns the found operation
	 * 
	 * @param ops
	 *            DDFOperation collection
	 * @param searchLineNumber
	 *            line number of the operation in the file
	 * @return the found operation, null otherwise
	 */
	private DDFOperation scanLineNumber(ArrayList<? extends DDFOperation> ops,
			long searchLineNumber) {
		// Compares the lineNumber field directly, so cost grows with the list length and the
		// earliest match wins.
		for (DDFOperation op : ops) {
			if (op.lineNumber == searchLineNumber) {
				return op;
			}
		}
		return null;
	}

	/**
	 * An add-link operation is marked not applicable when its start or end node id is neither
	 * known to mrfs nor the pvid of an add-node operation in this collection. Each operation is
	 * cast to DDFOpAddLink, so this list must hold only that type. Each check scans
	 * addNodeOperations linearly, so worst-case cost is add links times add nodes.
	 */
	private void validateLinkAddOperations(DDFMapReferences mrfs) {
		for (DDFOperation op : addLinkOperations) {
			DDFOpAddLink addLinkOp = (DDFOpAddLink) op;

			// invalidate the from node reference - id couldn't be matched
			if (!mrfs.isValidNodeReference(addLinkOp.startNodeID)
					&& !scanId(addNodeOperations, addLinkOp.startNodeID))
				op.setApplicability(false);

			// invalidate the to node reference - id couldn't be matched
			if (!mrfs.isValidNodeReference(addLinkOp.endNodeID)
					&& !scanId(addNodeOperations, addLinkOp.endNodeID))
				op.setApplicability(false);
		}
	}

	/**
	 * Only mrfs is consulted; unlike the node checks, links added in this collection do not count
	 * as valid targets.
	 */
	private void validateLinkModifyOperations(DDFMapReferences mrfs) {
		for (DDFOperation op : modLinkOperations) {
			// invalidate the modify link reference - couldn't be matched

			if (!mrfs.isValidLinkReference(op.pvid)) {
				op.setApplicability(false);
			}
		}

	}

	/**
	 * Same rule as the modify-link check, applied to the delete-link list.
	 */
	private void validateLinkDeleteOperations(DDFMapReferences mrfs) {
		for (DDFOperation op : delLinkOperations) {
			// invalidate the delete link reference - couldn't be matched

			if (!mrfs.isValidLinkReference(op.pvid)) {
				op.setApplicability(false);
			}
		}
	}

	/**
	 * A node modify passes if mrfs knows the id or some add-node operation in this collection has
	 * it as pvid; otherwise it is marked not applicable.
	 */
	private void validateNodeModifyOperations(DDFMapReferences mrfs) {
		for (DDFOperation op : modNodeOperations) {
			// invalidate the modify node reference - couldn't be matched
			if (!mrfs.isValidNodeReference(op.pvid)
					&& !scanId(addNodeOperations, op.pvid)) {
				op.setApplicability(false);
			}
		}
	}

	/**
	 * The realm test holds for every operation stored through storeDelete, since only REALM_NODE
	 * deletes are routed to this list.
	 */
	private void validateNodeDeleteOperations(DDFMapReferences mrfs) {
		for (DDFOperation op : delNodeOperations) {
			// invalidate the delete node reference - couldn't be matched
			if (op.realm == DDFOperation.REALM_NODE) {

				if (!mrfs.isValidNodeReference(op.pvid)
						&& !scanId(addNodeOperations, op.pvid)) {
					op.setApplicability(false);
				}
			}
		}
	}

	/**
	 * Runs the five link and node checks and then marks the collection validated. The checks only
	 * ever set applicability to false, never back to true, so an operation invalidated by an
	 * earlier run stays invalid after mrfs changes. Operations of other realms keep the
	 * applicability they were stored with.
	 */
	public void validateOperations(DDFMapReferences mrfs) {

		this.validateLinkAddOperations(mrfs);
		this.validateLinkModifyOperations(mrfs);
		this.validateLinkDeleteOperations(mrfs);
		this.validateNodeModifyOperations(mrfs);
		this.validateNodeDeleteOperations(mrfs);

		// Set even when some operations were invalidated; it records that the checks ran, not that
		// they all passed.
		this.setValidatedStatus(true);
	}

	/**
	 * Array conversion is refused with IllegalStateException, in both forms.
	 */
	@Override
	public Object[] toArray() {
		throw new IllegalStateException("toArray() is not implemneted yet.");
	}

	@Override
	public <T> T[] toArray(T[] a) {
		throw new IllegalStateException("toArray(T[] a) is not implemneted yet.");
	}

	/**
	 * Direct insertion through the Collection interface is refused; operations go in through the
	 * protected store methods, which choose the list by type and realm.
	 */
	@Override
	public boolean add(DDFOperation e) {
		throw new IllegalStateException("remove() is not implemneted yet.");
	}

	/**
	 * This and the bulk Collection methods below return false and leave every list unchanged;
	 * containsAll gives false even for an empty argument.
	 */
	@Override
	public boolean remove(Object o) {
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return false;
	}

	@Override
	public boolean addAll(Collection<? extends DDFOperation> c) {
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return false;
	}

	/**
	 * Empties every operation list, including genericDeleteOperations, but keeps the list objects,
	 * file meta-data, reference, clusters and all status flags; resetClusteringStatus must be
	 * called separately to drop cluster state.
	 */
	@Override
	public void clear() {
		if (null != this.addLinkOperations) {
			this.addLinkOperations.clear();
		}
		if (null != this.addLaneOperations) {
			this.addLaneOperations.clear();
		}
		if (null != this.addPOIOperations) {
			this.addPOIOperations.clear();
		}
		if (null != this.addNodeOperations) {
			this.addNodeOperations.clear();
		}
		if (null != this.addConditionOperations) {
			this.addConditionOperations.clear();
		}
		if (null != this.addSignOperations) {
			this.addSignOperations.clear();
		}
		if (null != this.addPointAddressOperations) {
			this.addPointAddressOperations.clear();
		}
		if (null != this.addMicroPointAddressOperations) {
			this.addMicroPointAddressOperations.clear();
		}
		if (null != this.addCartoOperations) {
			this.addCartoOperations.clear();
		}
		if (null != this.addNavLinkOperations) {
			this.addNavLinkOperations.clear();
		}
		if (null != this.addConditionDividerOperations) {
			this.addConditionDividerOperations.clear();
		}
		if (null != this.addComplexFeatureOperations) {
			this.addComplexFeatureOperations.clear();
		}
		if (null != this.modNodeOperations) {
			this.modNodeOperations.clear();
		}
		if (null != this.modPOIOperations) {
			this.modPOIOperations.clear();
		}
		if (null != this.modLinkOperations) {
			this.modLinkOperations.clear();
		}
		if (null != this.modLaneOperations) {
			this.modLaneOperations.clear();
		}
		if (null != this.modConditionOperations) {
			this.modConditionOperations.clear();
		}
		if (null != this.modSignOperations) {
			this.modSignOperations.clear();
		}
		if (null != this.modPointAddressOperations) {
			this.modPointAddressOperations.clear();
		}
		if (null != this.modMicroPointAddressOperations) {
			this.modMicroPointAddressOperations.clear();
		}
		if (null != this.modCartoOperations) {
			this.modCartoOperations.clear();
		}
		if (null != this.modNavLinkOperations) {
			this.modNavLinkOperations.clear();
		}
		if (null != this.modConditionDividerOperations) {
			this.modConditionDividerOperations.clear();
		}
		if (null != this.modComplexFeatureOperations) {
			this.modComplexFeatureOperations.clear();
		}
		if (null != this.delLinkOperations) {
			this.delLinkOperations.clear();
		}
		if (null != this.delNodeOperations) {
			this.delNodeOperations.clear();
		}
		if (null != this.delLaneOperations) {
			this.delLaneOperations.clear();
		}
		if (null != this.delPOIOperations) {
			this.delPOIOperations.clear();
		}
		if (null != this.delConditionOperations) {
			this.delConditionOperations.clear();
		}
		if (null != this.delSignOperations) {
			this.delSignOperations.clear();
		}
		if (null != this.delPointAddressOperations) {
			this.delPointAddressOperations.clear();
		}
		if (null != this.delMicroPointAddressOperations) {
			this.delMicroPointAddressOperations.clear();
		}
		if (null != this.delCartoOperations) {
			this.delCartoOperations.clear();
		}
		if (null != this.delNavLinkOperations) {
			this.delNavLinkOperations.clear();
		}
		if (null != this.delConditionDividerOperations) {
			this.delConditionDividerOperations.clear();
		}
		if (null != this.delComplexFeatureOperations) {
			this.delComplexFeatureOperations.clear();
		}
		if (null != this.genericDeleteOperations) {
			this.genericDeleteOperations.clear();
		}
	}

	/**
	 * Returns the status text, the clustered flag and the cluster list to their initial values,
	 * but leaves numClusters and the cluster ids already written onto operations as they were.
	 */
	public void resetClusteringStatus() {
		clusteringStatus = STATUS_NOT_CLUSTERED;
		isClustered = false;
		clusters = null;
	}

}
