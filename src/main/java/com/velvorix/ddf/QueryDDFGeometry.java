/*
 * Runs on its own thread to attach map geometry to DDF operations that lack it, then hands all
 * operations to the plugin's result renderer. It works per operation collection in three passes.
 * First, it copies polylines from added links in the same collection to lanes, conditions, signs
 * and POIs that reference those links by PVID. Second, it queries the map database in batches of
 * up to 500 IDs for the conditions, signs, links, nodes and POIs still without geometry. Last, it
 * batches generic delete operations by realm. Operations that already report hasGeometry are
 * skipped at every stage, so earlier passes take precedence.
 */
package com.velvorix.ddf;

import com.velvorix.query_display.MapObject;
import com.velvorix.rdf_psf_lite.MapObjectQuery;
import com.velvorix.rdf_psf_lite.compiler.CompilableMapObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolyline;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Extends Thread, and the constructor starts it at once. The model and plugin passed in must be
 * ready for use, because run reads them on the new thread.
 */
public class QueryDDFGeometry extends Thread {
  Logger log;
  private DDFModel ddfModel;
  private DDFPlugin plugIn;
  int matchCounter = 0;

  /**
   * Maximum number of operations per SQL IN list. Every batching method closes and runs a query
   * once this many have been added, and queryGeometry uses it to presize its result list.
   */
  final int bulkSize = 500;

  /**
   * Colour set passed to every MapObject built in queryGeometry; it is static, so all instances
   * share it.
   */
  static final Color color[] = { Color.DARK_GRAY, Color.WHITE, new Color(575553, true), null };
  /**
   * Stroke of width 8.0 shared by all MapObjects created from query results.
   */
  static final Stroke stroke = new BasicStroke(8.0f);

  /**
   * Both fields are assigned before start is called, because run uses them; the search therefore
   * begins as soon as the object is created.
   */
  public QueryDDFGeometry(DDFModel mod, DDFPlugin plug) {
    ddfModel = mod;
    plugIn = plug;
    log = Logger.getLogger(getClass());
    setName("QueryDDFGeometry");
    start();
  }

  /**
   * Any exception from the search, including query failures, is shown in the viewer's error box;
   * the renderer update and repaint at the end of queryDDFGeometry are then not reached.
   */
  public void run() {
    try {
      queryDDFGeometry();
    } catch (Exception e) {
      ddfModel.controller.rdfViewerComponent.showErrorMessageBox("Error querying DDF Geometry", e);
    }
  }

  /**
  * Retrieve geometry objects for all new features that have reference to features
  * that are present in the map.
  */
  private void queryDDFGeometry() throws Exception {
    // With no model or no data there is nothing to match or render, and the renderer is left
    // untouched.
    if (ddfModel == null || ddfModel.ddfData == null || ddfModel.ddfData.isEmpty())
      return;

    // First pass, in memory: each feature without geometry borrows the polyline of an added link
    // from the same collection whose PVID it references, with no database access.
    for (DDFOpCollection coll : ddfModel.ddfData) {
      for (DDFOperation op : coll.addLaneOperations) {
        // The cast assumes addLaneOperations holds only DDFOpAddLane; any other type throws
        // ClassCastException, which ends the search through run.
        DDFOpAddLane lane = (DDFOpAddLane) op;
        if (lane.hasGeometry())
          continue;
        for (DDFOperation opl : coll.addLinkOperations) {
          DDFOpAddLink parentLink = (DDFOpAddLink) opl;
          // Only links that already carry geometry and whose pvid equals the lane's linkPVID
          // qualify; the break takes the first such link, so a lane gets at most one polyline
          // here.
          if (false == parentLink.hasGeometry() || lane.linkPVID != parentLink.pvid)
            continue;
          // same group
          lane.addGeometry(new MapDisplayObjectPolyline(parentLink.getLatLonZ(), null));
          break;
        }
      }
      // Conditions
      if (coll.addConditionOperations != null && coll.addConditionOperations.size() != 0) {
        // A condition without geometry is matched through its link strands first, and through its
        // lane strands only if the link strands gave it nothing.
        for (DDFOperation op : coll.addConditionOperations) {
          DDFOpAddCondition cond = (DDFOpAddCondition) op;
          // check if geometry is missing
          if (cond.hasGeometry())
            continue;

          // try to find mentioned link in the new links in same deliver
          // link-stands
          if (cond.linkStrands != null && cond.linkStrands.size() != 0) {
            // Every ID of every strand is searched among the added links, so one condition can
            // collect several polylines, one per referenced link that has geometry.
            for (DDFOpAddCondition.Strand strand : cond.linkStrands) {
              for (Long linkRef : strand.strandIDList) {
                for (DDFOperation opl : coll.addLinkOperations) {
                  DDFOpAddLink lnk = (DDFOpAddLink) opl;
                  // find geom
                  if (linkRef != lnk.pvid)
                    continue;
                  // A matching link without geometry is only logged, and only when its feature
                  // name is not Lane; either way the search for this ID stops at the first link
                  // with that pvid.
                  if (lnk.hasGeometry()) {
                    cond.addGeometry(new MapDisplayObjectPolyline(lnk.getLatLonZ(), null));
                    log.trace("new geometry from link for condition " + cond.pvid);
                  } else if (!lnk.getFeatureName().equals("Lane")) {
                    // the referenced new link has no geometry: the DDF may be inconsistent
                    log.error("new link does not have geometry:" + lnk.toString());
                  }
                  break;
                }
              }
            }
          }

          // lane-stands maybe old for DEL, ignore for add
          if (!cond.hasGeometry() && cond.laneStrands != null && cond.laneStrands.size() != 0) {
            // Lane strand IDs are looked up among added links the same way as link strand IDs, but
            // a match without geometry is not logged.
            for (DDFOpAddCondition.Strand strand : cond.laneStrands) {
              for (Long linkRef : strand.strandIDList) {
                for (DDFOperation opl : coll.addLinkOperations) {
                  DDFOpAddLink lnk = (DDFOpAddLink) opl;
                  if (linkRef != lnk.pvid)
                    continue;
                  if (lnk.hasGeometry()){
                    cond.addGeometry(new MapDisplayObjectPolyline(lnk.getLatLonZ(), null));
                    log.trace("new geometry from lane for condition " + cond.pvid);
                  }
                  break;
                }
              }
            }
          }
        }
      }
      // signs
      if (coll.addSignOperations != null && coll.addSignOperations.size() != 0) {
        for (DDFOperation op : coll.addSignOperations) {
          DDFOpAddSign sign = (DDFOpAddSign) op;
          // check if geometry is missing
          if (sign.hasGeometry())
            continue;

          // Signs are tied to the added link named by orgiginLinkId; the destination link is not
          // used in this pass.
          for (DDFOperation opl : coll.addLinkOperations) {
            DDFOpAddLink parentLink = (DDFOpAddLink) opl;
            if (false == parentLink.hasGeometry() || sign.orgiginLinkId != parentLink.pvid)
              continue;
            // same group
            sign.addGeometry(new MapDisplayObjectPolyline(parentLink.getLatLonZ(), null));
            break;
          }
        }
      }
      // poi
      if (coll.addPOIOperations != null && coll.addPOIOperations.size() != 0) {
        for (DDFOperation op : coll.addPOIOperations) {
          DDFOpAddPOI poi = (DDFOpAddPOI) op;
          if (poi.hasGeometry()) // check if geometry is missing
            continue;
          // A POI with no link references cannot be placed from added links and is left for later
          // passes.
          if (poi.linkRefs == null || poi.linkRefs.size() == 0)
            continue;

          // The loops run link-outer, reference-inner, and the break leaves only the reference
          // loop, so a POI referencing several added links with geometry receives one polyline per
          // such link.
          for (DDFOperation opl : coll.addLinkOperations) {
            DDFOpAddLink parentLink = (DDFOpAddLink) opl;
            if (false == parentLink.hasGeometry())
              continue;

            for (DDFOpAddPOI.LinkReference linkRef : poi.linkRefs) {
              if (linkRef.linkPVID != parentLink.pvid)
                continue;
              // same group
              poi.addGeometry(new MapDisplayObjectPolyline(parentLink.getLatLonZ(), null));
              break;
            }
          }
        }
      }

      // Modified POIs are matched exactly like added ones; the cast requires modPOIOperations to
      // hold DDFOpAddPOI instances.
      if (coll.modPOIOperations != null && coll.modPOIOperations.size() != 0) {
        for (DDFOperation op : coll.modPOIOperations) {
          DDFOpAddPOI poi = (DDFOpAddPOI) op;
          if (poi.hasGeometry()) // check if geometry is missing
            continue;
          if (poi.linkRefs == null || poi.linkRefs.size() == 0)
            continue;

          for (DDFOperation opl : coll.addLinkOperations) {
            DDFOpAddLink parentLink = (DDFOpAddLink) opl;
            if (false == parentLink.hasGeometry())
              continue;

            for (DDFOpAddPOI.LinkReference linkRef : poi.linkRefs) {
              if (linkRef.linkPVID != parentLink.pvid)
                continue;
              // same group
              poi.addGeometry(new MapDisplayObjectPolyline(parentLink.getLatLonZ(), null));
              break;
            }
          }
        }
      }
    }

    // Second pass, per collection: the database is queried only for operations still without
    // geometry after the in-memory pass.
    matchCounter = 0;
    for (DDFOpCollection coll : ddfModel.ddfData) {

      // Added conditions are resolved only through the link IDs in their link strands, not by
      // their own condition ID.
      if (coll.addConditionOperations != null && coll.addConditionOperations.size() != 0) {
        findConditionGeometry(coll.addConditionOperations);
      }
      if (coll.addSignOperations != null && coll.addSignOperations.size() != 0) {
        // For signs, the query by SIGN_ID against RDF_SIGN_ORIGIN runs first; findSignGeometry
        // then queries the origin and destination links only for signs still lacking geometry.
        findGeometry(coll.addSignOperations, "Select SIGN_ID from RDF_SIGN_ORIGIN where SIGN_ID in (");
        findSignGeometry(coll.addSignOperations);
      }
      if (coll.modConditionOperations != null && coll.modConditionOperations.size() != 0) {
        // Modified conditions first try their own CONDITION_ID and fall back to their link strands
        // only for those left unmatched.
        findGeometry(coll.modConditionOperations, "Select CONDITION_ID from RDF_CONDITION where CONDITION_ID in (");
        findConditionGeometry(coll.modConditionOperations);
      }
      if (coll.modSignOperations != null && coll.modSignOperations.size() != 0) {
        findGeometry(coll.modSignOperations, "Select SIGN_ID from RDF_SIGN_ORIGIN where SIGN_ID in (");
        findSignGeometry(coll.modSignOperations);
      }
      if (coll.modLinkOperations != null && coll.modLinkOperations.size() != 0) {
        findGeometry(coll.modLinkOperations, "Select LINK_ID from RDF_LINK where LINK_ID in (");
      }
      if (coll.delNodeOperations != null && coll.delNodeOperations.size() != 0) {
        findGeometry(coll.delNodeOperations, "Select NODE_ID from RDF_NODE where NODE_ID in (");
      }
      if (coll.modPOIOperations != null && coll.modPOIOperations.size() != 0) {
        findGeometry(coll.modPOIOperations, "Select POI_ID from RDF_POI where POI_ID in (");
        // Each modified POI ID is tried in RDF_POI and then in RDF_CITY_POI; the second query
        // skips POIs already matched by the first.
        findGeometry(coll.modPOIOperations, "Select POI_ID from RDF_CITY_POI where POI_ID in (");
      }
      if (coll.delLinkOperations != null && coll.delLinkOperations.size() != 0) {
        findGeometry(coll.delLinkOperations, "Select LINK_ID from RDF_LINK where LINK_ID in (");
      }
      // Added links that gained no geometry earlier are looked up by their own pvid; the in-memory
      // pass only read their geometry and never set it.
      if (coll.addLinkOperations != null && coll.addLinkOperations.size() != 0) {
        findLinkGeometry(coll.addLinkOperations);
      }
      if (coll.addLaneOperations != null && coll.addLaneOperations.size() != 0) {
      }
    }

    // new/modified/deleted operations with ref right after change are processed
    // now process generic delete for original pvid (to simplify bulk load)
    matchCounter = 0;
    // Third pass: generic deletes are handled after all typed operations, with IDs batched per
    // realm.
    findGeometryForGenericDeleteOps();

    // for rendering: construct/modify
    plugIn.gui.ddfResultRenderer.clear();
    // Every operation list of every collection goes to the renderer regardless of hasGeometry; the
    // panel and the map are repainted once all are added.
    for (DDFOpCollection coll : ddfModel.ddfData) {
      plugIn.gui.ddfResultRenderer.addAll(coll.addLinkOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.addLaneOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.addPOIOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.addNodeOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.addConditionOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.addSignOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.modNodeOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.modPOIOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.modLinkOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.modLaneOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.modConditionOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.modSignOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.delLinkOperations);
      plugIn.gui.ddfResultRenderer.addAll(coll.delNodeOperations);
    }
    plugIn.gui.repaint();
    plugIn.rdfViewerComponent.getMapComponent().repaint();

    log.info("searching geometry completed.");
  }

  /**
  * If there are generic delete operations, find a geometry also for them. DDF does
  * not contain any geometry for this operation.
  */
  protected void findGeometryForGenericDeleteOps() throws Exception {
    log.debug("Searching map geometry for generic delete operations ...");
    // Each query selects the ID plus a constant REALM column so copyGeometryGenericDelete can tell
    // which realm a row belongs to. The lane query selects LINK_ID first and LANE_ID third, so for
    // lanes attributes[0] is the link and attributes[2] is the lane.
    String sqlNode = "Select NODE_ID, 1 as REALM from RDF_NODE where NODE_ID in (";
    String sqlCond = "Select CONDITION_ID, 3 as REALM from RDF_CONDITION where CONDITION_ID in (";
    String sqlSign = "Select SIGN_ID, 2 as REALM from RDF_SIGN_ORIGIN where SIGN_ID in (";
    String sqlLane = "Select LINK_ID, 5 as REALM, LANE_ID from RDF_LANE where LANE_ID in (";
    String sqlPOI = "Select POI_ID, 4 as REALM from RDF_POI where POI_ID in (";
    String sqlCityPOI = "Select POI_ID, 4 as REALM from RDF_CITY_POI where POI_ID in (";
    StringBuilder sBufNode = new StringBuilder(); // nodes
    StringBuilder sBufCondition = new StringBuilder(); // Conditions
    StringBuilder sBufSign = new StringBuilder(); // signs
    StringBuilder sBufLane = new StringBuilder(); // lanes
    StringBuilder sBufPOI = new StringBuilder(); // poi
    StringBuilder sBufCityPOI = new StringBuilder(); // city poi
    // The builders are shared across collections but cleared per collection, so IDs from one
    // collection are only matched against that collection's operations.
    for (DDFOpCollection coll : ddfModel.ddfData) {
      if (coll.genericDeleteOperations == null || coll.genericDeleteOperations.size() == 0)
        continue;
      // Counters and first flags restart for each collection; addPVID uses the counter to start a
      // new batch every bulkSize IDs.
      int bulkCountNodes = 0;
      int bulkCountConditions = 0; // Conditions
      int bulkCountSigns = 0; // Signs
      int bulkCountLanes = 0; // Lanes
      int bulkCountPOIs = 0; // Poi
      boolean isFirstNode = true;
      boolean isFirstCondition = true; // Conditions
      boolean isFirstSign = true; // sign
      boolean isFirstLane = true; // lane
      boolean isFirstPOI = true; // poi
      sBufNode.setLength(0);
      sBufCondition.setLength(0);
      sBufSign.setLength(0);
      sBufLane.setLength(0);
      sBufPOI.setLength(0);
      sBufCityPOI.setLength(0);

      for (DDFOpDeleteGeneric del : coll.genericDeleteOperations) {
        if (del.hasGeometry())
          continue;
        // Operations whose realm is none of the five handled values are skipped and get no
        // geometry here.
        switch (del.realm) {
        case DDFOperation.REALM_NODE: // nodes
          bulkCountNodes = addPVID(bulkCountNodes, sBufNode, isFirstNode, coll.genericDeleteOperations, sqlNode, del);
          isFirstNode = false;
          break;
        case DDFOperation.REALM_CONDITION: // conditions
          bulkCountConditions = addPVID(bulkCountConditions, sBufCondition, isFirstCondition, coll.genericDeleteOperations, sqlCond, del);
          isFirstCondition = false;
          break;
        case DDFOperation.REALM_SIGN: // signs
          bulkCountSigns = addPVID(bulkCountSigns, sBufSign, isFirstSign, coll.genericDeleteOperations, sqlSign, del);
          isFirstSign = false;
          break;
        case DDFOperation.REALM_POI: // POI and city POI
          // The POI ID goes into both the RDF_POI and RDF_CITY_POI builders with the same count
          // and first flag. Only the second call's returned count is kept, and both calls see the
          // same count, so both builders break into batches at the same points.
          addPVID(bulkCountPOIs, sBufPOI, isFirstPOI, coll.genericDeleteOperations, sqlPOI, del);
          bulkCountPOIs = addPVID(bulkCountPOIs, sBufCityPOI, isFirstPOI, coll.genericDeleteOperations, sqlCityPOI, del);
          isFirstPOI = false;
          break;
        case DDFOperation.REALM_LANE: // lanes
          bulkCountLanes = addPVID(bulkCountLanes, sBufLane, isFirstLane, coll.genericDeleteOperations, sqlLane, del);
          isFirstLane = false;
          break;
        default:
          break;
        }
      }
      // Each non-empty builder still holds its last, unclosed batch, which is closed with ')' and
      // queried here; earlier full batches were already run inside addPVID.
      if (sBufNode.length() != 0) {
        sBufNode.append(')');
        copyGeometryGenericDelete(queryGeometry(sBufNode.toString()), coll.genericDeleteOperations);
      }
      if (sBufCondition.length() != 0) {
        sBufCondition.append(')');
        copyGeometryGenericDelete(queryGeometry(sBufCondition.toString()), coll.genericDeleteOperations);
      }
      if (sBufSign.length() != 0) {
        sBufSign.append(')');
        copyGeometryGenericDelete(queryGeometry(sBufSign.toString()), coll.genericDeleteOperations);
      }
      if (sBufLane.length() != 0) {
        sBufLane.append(')');
        copyGeometryGenericDelete(queryGeometry(sBufLane.toString()), coll.genericDeleteOperations);
      }
      // Both POI builders were filled in lockstep, so one length check covers the city POI builder
      // too.
      if (sBufPOI.length() != 0) {
        sBufPOI.append(')');
        sBufCityPOI.append(')');
        copyGeometryGenericDelete(queryGeometry(sBufPOI.toString()), coll.genericDeleteOperations);
        copyGeometryGenericDelete(queryGeometry(sBufCityPOI.toString()), coll.genericDeleteOperations);
      }
    }
  }

  /**
   * Appends one PVID to the batch in sBuf and returns the updated count. When the count is a
   * multiple of bulkSize (0, 500, 1000 and so on), the open batch, if any, is closed, queried and
   * matched to dels, and sBuf restarts with sql. For example, the 501st ID flushes the first 500
   * and begins a new IN list holding just this ID.
   */
  private final int addPVID(int bulkLoad, StringBuilder sBuf, boolean isFirst, ArrayList<DDFOpDeleteGeneric> dels, String sql, DDFOpDeleteGeneric del) throws Exception{
    if (bulkLoad % bulkSize == 0) {
        if (sBuf.length() != 0) {
          sBuf.append(')');
          copyGeometryGenericDelete(queryGeometry(sBuf.toString()), dels);
        }
        sBuf.setLength(0);
        sBuf.append(sql);
        isFirst = true;
      }
      // The comma is left out only for the first ID of a fresh batch; callers pass false after
      // their first ID, and a flush sets the local flag back to true.
      if (false == isFirst)
        sBuf.append(',');
      sBuf.append(del.pvid);
      bulkLoad++;
      return bulkLoad;
  }
  /**
   * Matches rows from a generic-delete query to one collection's delete operations; dels must be
   * non-empty, because its first element names the operation in the log. For non-lane realms, a
   * row goes to the first operation without geometry whose realm and pvid match. For lanes, the
   * row's LANE_ID is compared instead, and matching continues over the remaining operations.
   */
  private void copyGeometryGenericDelete(ArrayList<MapObject> geomObjs, ArrayList<DDFOpDeleteGeneric> dels) {
    log.debug("start adding "+ geomObjs.size()+" geometry to "+
        dels.get(0).getOperationName()+"::"+dels.get(0).getFeatureName());
    // match geoms to operations
    int numMatched = 0;

    rows:for (MapObject geomObj : geomObjs) {
      // attributes[0] is the first selected column, the ID, parsed as a long; a non-numeric value
      // throws NumberFormatException.
      long pvid = Long.parseLong(geomObj.attributes[0]);
      // REALM is the second attribute; a row with only one attribute gets realm -1, and the realm
      // filter below then accepts every operation.
      int realm = geomObj.attributes.length>1 ? Integer.parseInt(geomObj.attributes[1]) : -1;
      for (DDFOpDeleteGeneric del : dels) {
        switch (realm){
            // An unknown realm is only logged, once per operation checked, and the row still goes
            // on to matching.
            case DDFOperation.REALM_NODE: case DDFOperation.REALM_SIGN: case DDFOperation.REALM_CONDITION: case DDFOperation.REALM_POI: case DDFOperation.REALM_LANE: break;
            default:
            log.error("Error in copyGeometryGenericDelete: realm="+realm);
        }
        if (realm != -1 && del.realm != realm)
          continue;
        if (del.hasGeometry())
          continue;
        long lanePVID = -1;
        switch (realm) {
        // For lanes the first attribute is LINK_ID, so the lane ID from the third column is used
        // for matching.
        case DDFOperation.REALM_LANE:
          lanePVID = Long.parseLong(geomObj.attributes[2]); // LINK_ID, 5, LANE_ID
          if (lanePVID == del.pvid){
            del.addGeometry(geomObj.mo);
            numMatched++;
          }
          break;
        default:
          // continue rows moves on to the next result row, so each non-lane row attaches to at
          // most one operation.
          if (del.pvid == pvid) {
            del.addGeometry(geomObj.mo);
            numMatched++;
            continue rows;
          }
          break;
        }
      }
    }
    log.debug(numMatched+" of "+geomObjs.size()+" geometry objects associated to "+
        dels.get(0).getOperationName()+"::"+dels.get(0).getFeatureName());
  }

  /**
   * Builds IN lists of up to bulkSize PVIDs from the operations without geometry and matches each
   * result back by pvid through copyGeometryToDDFOp. sqlStatementStart must end with an open
   * parenthesis; this method adds the IDs and the closing one. opList must be non-empty, because
   * its first entry names the log line. For example, 1,200 open operations give three queries of
   * 500, 500 and 200 IDs.
   */
  protected void findGeometry(ArrayList<? extends DDFOperation> opList, String sqlStatementStart) throws Exception {
    log.debug("Searching map geometry for " + opList.get(0).getOperationName() + "::" + opList.get(0).getFeatureName());
    StringBuilder sBuf = new StringBuilder();
    int bulkCount = 0;
    boolean isFirst = true;
    sBuf.setLength(0);
    for (DDFOperation ddfOp : opList) {
      if (ddfOp.hasGeometry())
        continue;
      // Batch boundary: when bulkCount is 0, 500, 1000 and so on, the previous list, if any, is
      // closed and run before a new one starts.
      if (bulkCount % bulkSize == 0) {
        if (sBuf.length() != 0) {
          sBuf.append(')');
          copyGeometryToDDFOp(queryGeometry(sBuf.toString()), opList);
        }
        sBuf.setLength(0);
        sBuf.append(sqlStatementStart);
        isFirst = true;
      }
      if (false == isFirst)
        sBuf.append(',');
      sBuf.append(ddfOp.pvid);
      isFirst = false;
      bulkCount++;
    }
    // The final partial batch is never flushed inside the loop, so it runs here; if every
    // operation already has geometry, no query is made.
    if (sBuf.length() != 0) {
      sBuf.append(')');
      copyGeometryToDDFOp(queryGeometry(sBuf.toString()), opList);
    }
  }

  /**
   * Collects the link IDs from all strands of each unmatched condition into RDF_LINK IN lists and
   * gives each condition the geometry of its links. The batch counter counts conditions, not IDs,
   * so one batch can hold more than bulkSize IDs when conditions have several strands or links.
   */
  protected void findConditionGeometry(ArrayList<? extends DDFOperation> opList) throws Exception {
    log.debug("Searching map geometry for " + opList.get(0).getOperationName() + "::" + opList.get(0).getFeatureName());
    String sqlStatementStart = "Select LINK_ID from RDF_LINK where LINK_ID in (";
    StringBuilder sBuf = new StringBuilder();
    int bulkCount = 0;
    boolean isFirst = true;
    sBuf.setLength(0);
    for (DDFOperation op : opList) {
      DDFOpAddCondition ddfOp = (DDFOpAddCondition) op;
      if (ddfOp.hasGeometry())
        continue;
      // Conditions without link strands are skipped before the batch check, so a batch is only
      // opened for a condition that contributes link ids.
      if (ddfOp.linkStrands == null || ddfOp.linkStrands.size() == 0)
        continue;

      if (bulkCount % bulkSize == 0) {
        if (sBuf.length() != 0) {
          sBuf.append(')');
          copyLinkGeometryToConditionOp(queryGeometry(sBuf.toString()), opList);
        }
        sBuf.setLength(0);
        sBuf.append(sqlStatementStart);
        isFirst = true;
      }
      // Every link ID of every strand is appended, so an ID shared by several conditions can
      // appear more than once in a list.
      for (DDFOpAddCondition.Strand strand : ddfOp.linkStrands) {
        for (Long lnkPVID : strand.strandIDList) {
          if (false == isFirst)
            sBuf.append(',');
          isFirst = false;
          sBuf.append(lnkPVID);
        }
      }

      bulkCount++;
    }
    if (sBuf.length() != 0) {
      sBuf.append(')');
      copyLinkGeometryToConditionOp(queryGeometry(sBuf.toString()), opList);
    }
  }

  /**
   * Attaches each returned link row to every condition whose link strands contain that link ID, so
   * a condition can receive several polylines; conditions reporting hasGeometry or having no link
   * strands are skipped. The IllegalArgumentException is only logged for its stack trace, not
   * thrown.
   */
  private void copyLinkGeometryToConditionOp(ArrayList<MapObject> geomObjs, ArrayList<? extends DDFOperation> ddfCondOps) {
    if (ddfCondOps == null || ddfCondOps.size() == 0)
      log.error("DDFOperation-ArrayList is " + (ddfCondOps == null ? "null" : "empty") + "!", new IllegalArgumentException());
    else {
      log.debug("start adding " + geomObjs.size() + " geometry to " + ddfCondOps.get(0).getOperationName() + "::" + ddfCondOps.get(0).getFeatureName());
      // match geoms to condition operations
      int numMatched = 0;
      for (MapObject geomObj : geomObjs) {
        long pvid = Long.parseLong(geomObj.attributes[0]);
        for (DDFOperation op : ddfCondOps) {
          DDFOpAddCondition ddfConditionOp = (DDFOpAddCondition) op;
          if (ddfConditionOp.hasGeometry() || ddfConditionOp.linkStrands == null)
            continue;
          for (DDFOpAddCondition.Strand strand : ddfConditionOp.linkStrands) {
            for (Long lnkPVID : strand.strandIDList) {
              if (lnkPVID.longValue() == pvid) {
                ddfConditionOp.addGeometry(geomObj.mo);
                numMatched++;
              }
            }
          }
        }
      }
      log.debug(numMatched + " of " + geomObjs.size() + " geometry objects associated to " + ddfCondOps.get(0).getOperationName() + "::"
          + ddfCondOps.get(0).getFeatureName());
    }
  }

  /**
   * Queries RDF_LINK for the origin link of each sign without geometry, plus its destination link
   * when set; -1 marks an absent link ID.
   */
  protected void findSignGeometry(ArrayList<? extends DDFOperation> opList) throws Exception {
    log.debug("Searching map geometry for " + opList.get(0).getOperationName() + "::" + opList.get(0).getFeatureName());
    String sqlStatementStart = "Select LINK_ID from RDF_LINK where LINK_ID in (0";
    StringBuilder sBuf = new StringBuilder();
    int bulkCount = 0;
    boolean isFirst = true;
    sBuf.setLength(0);
    for (DDFOperation op : opList) {
      DDFOpAddSign ddfOp = (DDFOpAddSign) op;
      if (ddfOp.hasGeometry())
        continue;

      if (bulkCount % bulkSize == 0) {
        if (sBuf.length() != 0) {
          sBuf.append(')');
          copyLinkGeometryToSignOp(queryGeometry(sBuf.toString()), opList);
        }
        sBuf.setLength(0);
        sBuf.append(sqlStatementStart);
        isFirst = true;
      }
      // Signs with neither an origin nor a destination link add no ID and do not count toward the
      // batch size.
      if (ddfOp.orgiginLinkId == -1 && ddfOp.destinationLinkId == -1)
        continue;

      if (false == isFirst)
        sBuf.append(',');
      isFirst = false;
      sBuf.append(ddfOp.orgiginLinkId);
      // The destination link follows the origin link in the list, so a sign with both counts once
      // in bulkCount but adds two IDs.
      if (ddfOp.destinationLinkId != -1) {
        sBuf.append(',').append(ddfOp.destinationLinkId);
      }
      bulkCount++;
    }
    if (sBuf.length() != 0) {
      sBuf.append(')');
      copyLinkGeometryToSignOp(queryGeometry(sBuf.toString()), opList);
    }
  }

  /**
   * Gives each returned link to every sign without geometry whose origin or destination link ID
   * matches it; there is no break, so one row can serve several signs.
   */
  private void copyLinkGeometryToSignOp(ArrayList<MapObject> geomObjs, ArrayList<? extends DDFOperation> ddfSignOps) {
    if (ddfSignOps == null || ddfSignOps.size() == 0)
      log.error("DDFOperation-ArrayList is " + (ddfSignOps == null ? "null" : "empty") + "!", new IllegalArgumentException());
    else {
      log.debug("start adding " + geomObjs.size() + " geometry to " + ddfSignOps.get(0).getOperationName() + "::" + ddfSignOps.get(0).getFeatureName());
      // match geoms to sign operations
      int numMatched = 0;
      for (MapObject geomObj : geomObjs) {
        long pvid = Long.parseLong(geomObj.attributes[0]);
        for (DDFOperation op : ddfSignOps) {
          DDFOpAddSign ddfSignOp = (DDFOpAddSign) op;
          if (ddfSignOp.hasGeometry())
            continue;
          if (ddfSignOp.orgiginLinkId == pvid || ddfSignOp.destinationLinkId == pvid) {
            ddfSignOp.addGeometry(geomObj.mo);
            numMatched++;
          }
        }
      }
      log.debug(numMatched + " of " + geomObjs.size() + " geometry objects associated to " + ddfSignOps.get(0).getOperationName() + "::"
          + ddfSignOps.get(0).getFeatureName());
    }
  }

  /**
   * Uses the same batching as findGeometry with a fixed RDF_LINK query, for added links that
   * gained no geometry in memory; matching again goes by each operation's own pvid.
   */
  protected void findLinkGeometry(ArrayList<DDFOperation> opList) throws Exception {
    log.debug("Searching map geometry for " + opList.get(0).getOperationName() + "::" + opList.get(0).getFeatureName());
    String sqlStatementStart = "Select LINK_ID from RDF_LINK where LINK_ID in (";
    StringBuilder sBuf = new StringBuilder();
    int bulkCount = 0;
    boolean isFirst = true;
    sBuf.setLength(0);
    for (DDFOperation op : opList) {
      DDFOpAddLink ddfOp = (DDFOpAddLink) op;
      if (ddfOp.hasGeometry())
        continue;
      if (bulkCount % bulkSize == 0) {
        if (sBuf.length() != 0) {
          sBuf.append(')');
          copyGeometryToDDFOp(queryGeometry(sBuf.toString()), opList);
        }
        sBuf.setLength(0);
        sBuf.append(sqlStatementStart);
        isFirst = true;
      }
      if (false == isFirst)
        sBuf.append(',');
      sBuf.append(ddfOp.pvid);
      isFirst = false;
      bulkCount++;
    }
    if (sBuf.length() != 0) {
      sBuf.append(')');
      copyGeometryToDDFOp(queryGeometry(sBuf.toString()), opList);
    }
  }

  /**
   * Batches the linkPVID values of lanes without geometry into a join query over RDF_LINK and
   * RDF_LANE and passes the rows to copyLinkGeometryToLaneOp.
   */
  protected void findLaneGeometry(ArrayList<DDFOpAddLane> opList) throws Exception {
    log.debug("Searching map geometry for " + opList.get(0).getOperationName() + "::" + opList.get(0).getFeatureName());
    String sqlStatementStart = "Select l.LINK_ID from RDF_LINK l, RDF_LANE ln where l.LINK_ID = ln.LINK_ID and LANE_ID in (";
    StringBuilder sBuf = new StringBuilder();
    int bulkCount = 0;
    boolean isFirst = true;
    sBuf.setLength(0);
    for (DDFOpAddLane ddfOp : opList) {
      if (ddfOp.hasGeometry())
        continue;
      if (bulkCount % bulkSize == 0) {
        if (sBuf.length() != 0) {
          sBuf.append(')');
          copyLinkGeometryToLaneOp(queryGeometry(sBuf.toString()), opList);
        }
        sBuf.setLength(0);
        sBuf.append(sqlStatementStart);
        isFirst = true;
      }
      if (false == isFirst)
        sBuf.append(',');
      sBuf.append(ddfOp.linkPVID);
      isFirst = false;
      bulkCount++;
    }
    if (sBuf.length() != 0) {
      sBuf.append(')');
      copyLinkGeometryToLaneOp(queryGeometry(sBuf.toString()), opList);
    }
  }

  /**
   * Gives each returned LINK_ID row to the first lane without geometry whose linkPVID equals it;
   * because of the break, lanes sharing one link need one row each.
   */
  private void copyLinkGeometryToLaneOp(ArrayList<MapObject> geomObjs, ArrayList<DDFOpAddLane> ddfLaneOps) {
    if (ddfLaneOps == null || ddfLaneOps.size() == 0)
      log.error("DDFOperation-ArrayList is " + (ddfLaneOps == null ? "null" : "empty") + "!", new IllegalArgumentException());
    else {
      log.debug("start adding " + geomObjs.size() + " geometry to " + ddfLaneOps.get(0).getOperationName() + "::" + ddfLaneOps.get(0).getFeatureName());
      // match geoms to ops
      int numMatched = 0;
      for (MapObject geomObj : geomObjs) {
        long pvid = Long.parseLong(geomObj.attributes[0]);
        for (DDFOpAddLane ddfLaneOp : ddfLaneOps) {
          if (ddfLaneOp.hasGeometry())
            continue;
          if (ddfLaneOp.linkPVID == pvid) {
            ddfLaneOp.addGeometry(geomObj.mo);
            numMatched++;
            break;
          }
        }
      }
      log.debug(numMatched + " of " + geomObjs.size() + " geometry objects associated to " + ddfLaneOps.get(0).getOperationName() + "::"
          + ddfLaneOps.get(0).getFeatureName());
    }
  }

  /**
   * Each row's first column is read as the PVID, and the row goes to the first operation without
   * geometry that has that pvid. The break stops after one operation, so duplicate PVIDs in ddfOps
   * are all filled only if the query returns duplicate rows.
   */
  private void copyGeometryToDDFOp(ArrayList<MapObject> geomObjs, ArrayList<? extends DDFOperation> ddfOps) {
    if (ddfOps == null || ddfOps.size() == 0)
      log.error("DDFOperation-ArrayList is " + (ddfOps == null ? "null" : "empty") + "!", new IllegalArgumentException());
    else {
      log.debug("start adding " + geomObjs.size() + " geometry to " + ddfOps.get(0).getOperationName() + "::" + ddfOps.get(0).getFeatureName());
      // match geoms to ops
      int numMatched = 0;
      for (MapObject geomObj : geomObjs) {
        long pvid = Long.parseLong(geomObj.attributes[0]);
        for (DDFOperation ddfOp : ddfOps) {
          if (ddfOp.hasGeometry())
            continue;
          if (ddfOp.pvid == pvid) {
            ddfOp.addGeometry(geomObj.mo);
            numMatched++;
            break;
          }
        }
      }
      log.debug(numMatched + " of " + geomObjs.size() + " geometry objects associated to " + ddfOps.get(0).getOperationName() + "::"
          + ddfOps.get(0).getFeatureName());
    }
  }

  /**
   * Runs one SQL statement through MapObjectQuery on the viewer's current map and wraps every
   * non-null returned object as a MapObject, using this thread's toString text and the shared
   * colours and stroke. The list is presized to bulkSize, the batch size callers build.
   */
  private ArrayList<MapObject> queryGeometry(String sqlStatment) throws Exception {
    // Only the first 120 characters of the statement are logged, since an IN list of up to 500 IDs
    // is long.
    log.debug("Executing query: \"" + sqlStatment.substring(0, sqlStatment.length() > 120 ? 120 : sqlStatment.length()) + "\"");
    ArrayList<MapObject> results = new ArrayList<MapObject>(bulkSize);
    // The flags are as labelled: no parsed text, no boundary polygon, start at once; shape files
    // go to ./temp_ddf relative to the working directory.
    MapObjectQuery mapObjQuery = new MapObjectQuery(plugIn.rdfViewerComponent.getMap(), // map
        sqlStatment, // SQL Statement
        false, // GetParsedText
        null, // BoundaryPolygon
        true, // StartImmediately
        "./temp_ddf"); // ShapeDir

    CompilableMapObject[] compObjs = null;
    // readNext yields arrays of results until it returns null; null entries inside an array are
    // skipped.
    while ((compObjs = mapObjQuery.readNext()) != null)
      for (int i = 0; i < compObjs.length; i++)
        if (compObjs[i] != null)
          results.add(new MapObject(compObjs[i], toString(), color, stroke));

    // The query is cancelled only after all results have been read, just before the list is
    // returned.
    mapObjQuery.cancel();
    return results;
  }
}
