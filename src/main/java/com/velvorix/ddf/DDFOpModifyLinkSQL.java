/*
 * Turns one link-modification operation into SQL text and appends it to an output file. The
 * constructor keeps two references: the DDFOpModifyLink, which carries the new values with their
 * per-field change flags, and the DDFMapReferences, which resolves lookups and hands out new ids.
 * constructSQL runs one section per group of change flags. Each section fills a String or list
 * field of this class with UPDATE, DELETE or INSERT statements for the link identified by op.pvid.
 * After all sections have run, each statement field that is not null is written through the
 * inherited writeToFile in a fixed table order, so road names and address ranges come before the
 * road links that point to them.
 */
package com.velvorix.ddf;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class DDFOpModifyLinkSQL - SQL statements for DDFOpModifyLink ...
 *
 */
public class DDFOpModifyLinkSQL extends DDFOperationSQL {
    /**
     * The operation being translated. Its opX fields act as flags: non-zero means the matching
     * value field is to be written. pvid is the LINK_ID that every statement targets.
     */
    DDFOpModifyLink op;
    /**
     * Lookup and id source. It resolves country, postal area, access and status ids, and draws
     * fresh ids for road names, road links and address ranges.
     */
    DDFMapReferences mrfs;
    
    // RDF_LINK update statement
    String sqlRdfLinkUpdate = null;

    // RDF_NAV_LINK update statement
    String sqlRdfNavLinkUpdate = null;
    
    // RDF_NAV_LINK_ATTRIBUTE update statement
    String sqlRdfNavLinkAttributeUpdate = null;
    
    // RDF_LINK_GEOMETRY
    ArrayList<String> sqlRdfLinkGeometryInsert = null;
    /**
     * Built whenever coordinates change, together with the inserts above. It is written before
     * them, so the link's old shape points are removed before the new ones are added.
     */
    String sqlRdfLinkGeometryDelete = null;
    
    /**
     * PL/SQL block that walks user_constraints for each foreign-key constraint (type 'R') whose
     * referenced constraint is the primary key of RDF_LINK_GEOMETRY, and disables it with a
     * dynamic ALTER TABLE. The slash on its own line ends the block in an Oracle script.
     */
    static String plSQLDisableConstraints = "" +
		"\nbegin" +
		"\nfor i in (" +
		"\nselect constraint_name, table_name from user_constraints" +
		"\nwhere constraint_type = 'R' and" +  
		"\n  r_constraint_name in (" +
		"\n    select constraint_name" +
		"\n    from user_constraints uc" +
		"\n    where uc.table_name in (" +
		"\n      'RDF_LINK_GEOMETRY'" +
		"\n      ) and" +
		"\n      uc.constraint_type = 'P'" +
		"\n  )" +
		"\n) loop" +
		"\nexecute immediate 'alter table '||i.table_name||' disable constraint '||i.constraint_name||'';" +
		"\nend loop;" +
		"\nend;" +
		"\n/" +
		"\n\n" ;
    
    // RDF_ROAD_NAME, RDF_ROAD_NAME_TRANS, RDF_ROAD_LINK insert statments
    ArrayList<String> sqlRdfRoadNameInsert = null;
    ArrayList<String> sqlRdfRoadNameTransInsert = null;
    /**
     * Each road link row ties one road name id and two address range ids to op.pvid. One row is
     * built per name, or a single nameless row when op.names is null.
     */
    ArrayList<String> sqlRdfRoadLinkInsert = null;
    
    // RDF_ADDRESS_RANGE insert statments
    ArrayList<String> sqlRdfAddressRangeInsert = null;

    // RDF_LINK_ZONE delete / insert statments
    ArrayList<String> sqlRdfLinkZoneDelete = null;
    /**
     * The zone delete and insert lists are filled in the same pass over the left and right zone
     * ids, and the deletes are written first.
     */
    ArrayList<String> sqlRdfLinkZoneInsert = null;

    int leftPostalCodeId;
    int rightPostalCodeId;
    int rdfAccessID;
    int rdfStatusID;
    String isoCountryCode;
    int countryId;
    
    /**
     * Only stores the two references; no SQL is built until constructSQL runs.
     */
    public DDFOpModifyLinkSQL(DDFOpModifyLink op, DDFMapReferences mrfs) {
        this.op = op;
        this.mrfs = mrfs;
    }
    
    /**
     * outSQL is the path handed to writeToFile for every statement. Each section below runs only
     * when its group flag on op is set. A statement field stays null when its section does not
     * run, so writeToFile is called only for tables touched by the operation. Statements are plain
     * text with values spliced in; string values go through quote.
     */
    public void constructSQL(String outSQL) {
        // RDF_LINK UPDATEs
        if (op.linkAdminReferenceModified ||
            op.linkTopologyModified ||
            op.linkPostalReferenceModified ||
            op.linkGeneralAttributesModified
           ) {
            // Column names and their SQL literals are kept in two parallel lists. Each add to one
            // list is paired with an add to the other, so index el in both refers to the same
            // column.
            ArrayList<String> curAttributeClause = new ArrayList<String>();
            ArrayList<String> curValueClause = new ArrayList<String>();

            // Each opX field is a change flag. Only non-zero flags add a column, so columns the
            // operation does not touch keep their stored values.
            if (op.opStartNodeID != 0) {
                curAttributeClause.add("REF_NODE_ID");
                curValueClause.add(new Long(op.startNodeID).toString());
            }
            if (op.opEndNodeID != 0) {
                curAttributeClause.add("NONREF_NODE_ID");
                curValueClause.add(new Long(op.endNodeID).toString());
            }
            if (op.opLeftAdminId != 0) {
                curAttributeClause.add("LEFT_ADMIN_PLACE_ID");
                curValueClause.add(new Long(op.leftAdminId).toString());
            }
            if (op.opRightAdminId != 0) {
                curAttributeClause.add("RIGHT_ADMIN_PLACE_ID");
                curValueClause.add(new Long(op.rightAdminId).toString());
            }
            if (op.opLeftPostalCode != 0) {
                // The postal code alone does not pick a postal area. The link's country is looked
                // up from pvid and combined with the code to get the POSTAL_AREA_ID written to the
                // column.
                int countryId = mrfs.getLinkCountryId(op.pvid);
                int postalAreaId = mrfs.getPostalAreaId(op.leftPostalCode, countryId);
                curAttributeClause.add("LEFT_POSTAL_AREA_ID");
                curValueClause.add(new Long(postalAreaId).toString());
            }
            if (op.opRightPostalCode != 0) {
                int countryId = mrfs.getLinkCountryId(op.pvid);
                int postalAreaId = mrfs.getPostalAreaId(op.rightPostalCode, countryId);
                curAttributeClause.add("RIGHT_POSTAL_AREA_ID");
                curValueClause.add(new Long(postalAreaId).toString());
            }
            if (op.opBridge != 0) {
                curAttributeClause.add("BRIDGE");
                // Boolean values become the quoted characters 'Y' or 'N' used by the flag columns.
                curValueClause.add(op.bridge ? "'Y'" : "'N'");
            }
            if (op.opTunnel != 0) {
                curAttributeClause.add("TUNNEL");
                curValueClause.add(op.tunnel ? "'Y'" : "'N'");
            }
        
            // A group flag can be set while none of its field flags are. In that case no statement
            // is built, a message is printed, and sqlRdfLinkUpdate keeps whatever value it already
            // had.
            if (curAttributeClause.size() > 0) {
                String curSQL = "";
                for (int el = 0; el < curAttributeClause.size(); el++) {
                // Joins the pairs as col = value, separated by commas. E.g. flags for start node
                // 10 and bridge true on pvid 123 give: update RDF_LINK set REF_NODE_ID = 10,
                // BRIDGE = 'Y' where LINK_ID = 123.
                curSQL += (el > 0 ? ", " : "") +
                             curAttributeClause.get(el) + " = " +
                             curValueClause.get(el);
                }
                curSQL = "update RDF_LINK set " + curSQL + " where LINK_ID = " + op.pvid;
                sqlRdfLinkUpdate = curSQL;
            } else {
                System.out.println("[LINK MODIFY/UPDATE ERROR] RDF_LINK update statement creation failed ...");
            }
        }
        
        // RDF_NAV_LINK UPDATEs
        if (       op.linkNavigableAttributesModified
                || op.linkAccessAttributesModified
                || op.linkStatusAttributesModified
        ){
            ArrayList<String> curAttributeClause = new ArrayList<String>();
            ArrayList<String> curValueClause = new ArrayList<String>();
            // deal with access characteristics per link
            if(op.linkAccessAttributesModified){
                // Access is stored as an id for a shared access row. The link's current access
                // record is fetched, only the flagged characteristics are overwritten, and mrfs
                // turns the merged record back into an id. Unflagged characteristics therefore
                // keep their current values.
                DDFAccess tmpAccess = mrfs.getAccessRecord(op.pvid);
                int newAccessId = -1;
                if (op.opAutomobiles != 0)
                    tmpAccess.automobiles = op.accessCharacter.automobiles;
                if (op.opBuses != 0)
                    tmpAccess.buses = op.accessCharacter.buses;
                if (op.opCarpools != 0)
                    tmpAccess.carpools = op.accessCharacter.carpools;
                if (op.opDeliveries != 0)
                    tmpAccess.deliveries = op.accessCharacter.deliveries;
                if (op.opTaxis != 0)
                    tmpAccess.taxis = op.accessCharacter.taxis;
                if (op.opTrucks != 0)
                    tmpAccess.trucks = op.accessCharacter.trucks;
                if (op.opPedestrians != 0)
                    tmpAccess.pedestrians = op.accessCharacter.pedestrians;
                if (op.opMotorcycles != 0)
                    tmpAccess.motorcycles = op.accessCharacter.motorcycles;
                if (op.opEmergencyVehicles != 0)
                    tmpAccess.emergencyVehicles = op.accessCharacter.emergencyVehicles;
                if (op.opThroughTraffic != 0)
                    tmpAccess.throughTraffic = op.accessCharacter.throughTraffic;
                // ACCESS_ID is added whenever this block runs. If no single characteristic flag
                // was set, the id for the unchanged record is written.
                newAccessId = mrfs.getAccessId(tmpAccess);
                curAttributeClause.add("ACCESS_ID");
                curValueClause.add(new Integer(newAccessId).toString());
            }
            // deal with status per link
            if(op.linkStatusAttributesModified){
                // Same merge scheme as access: the current status record is fetched, flagged
                // fields are overwritten, and mrfs maps the result to a STATUS_ID.
                DDFStatus tmpStatus = mrfs.getStatusRecord(op.pvid);
                int newStatusId = -1;
                if (op.opFullGeometry != 0)
                    tmpStatus.fullGeometry = op.fullGeometry;
                if(op.opInProcessData !=0)
                    tmpStatus.inProcessData = op.inProcessData;
                if (op.opUrban != 0)
                    tmpStatus.urban = op.urban;
                if (op.opTransportVerified != 0)
                    tmpStatus.transportVerified = op.transportVerified;
                if (op.opEnhancedGeometry != 0)
                    tmpStatus.enhancedGeometry = op.enhancedGeometry;
                if (op.opDetailedCity != 0)
                    tmpStatus.detailedCity = op.detailedCity;
                newStatusId = mrfs.getStatusId(tmpStatus);
                curAttributeClause.add("STATUS_ID");
                curValueClause.add(new Integer(newStatusId == -1 ? 1 : newStatusId).toString()); // 1 is the default status_Id look at status table
            }
            // deal with other navigable attributes per link
            if(op.linkNavigableAttributesModified){
                // Navigable columns follow one pattern: integer values are written unquoted,
                // booleans as 'Y' or 'N', and values such as travel direction, divider and
                // coverage indicator inside single quotes.
                if (op.opFunctionalClass != 0) {
                    curAttributeClause.add("FUNCTIONAL_CLASS");
                    curValueClause.add(new Integer(op.functionalClass).toString());
                }
                if(op.opControlledAccess != 0)
                {
                    curAttributeClause.add("CONTROLLED_ACCESS");
                    curValueClause.add(op.controlledAccess ? "'Y'" : "'N'");
                }
                if(op.opTravelDirection != 0)
                {
                    curAttributeClause.add("TRAVEL_DIRECTION");
                    curValueClause.add("'"+ op.travelDirection +"'");
                }
                if(op.opBoatFerry != 0)
                {
                    curAttributeClause.add("BOAT_FERRY");
                    curValueClause.add(op.boatFerry ? "'Y'" : "'N'");
                }
                if(op.opRailFerry != 0)
                {
                    curAttributeClause.add("RAIL_FERRY");
                    curValueClause.add(op.railFerry ? "'Y'" : "'N'");
                }
                if(op.opMultiDigitized != 0)
                {
                    curAttributeClause.add("MULTI_DIGITIZED");
                    curValueClause.add(op.multiDigitized ? "'Y'" : "'N'");
                }
                if(op.opDivider != 0)
                {
                    curAttributeClause.add("DIVIDER");
                    curValueClause.add("'"+ op.divider +"'");
                } 
                if(op.opDividerLegal != 0)
                {
                    curAttributeClause.add("DIVIDER_LEGAL");
                    curValueClause.add(op.dividerLegal ? "'Y'" : "'N'");
                }
                if(op.opFrontage != 0)
                {
                    curAttributeClause.add("FRONTAGE");
                    curValueClause.add(op.frontage ? "'Y'" : "'N'");
                }
                if(op.opPaved != 0)
                {
                    curAttributeClause.add("PAVED");
                    curValueClause.add(op.paved ? "'Y'" : "'N'");
                }
                if(op.opRamp != 0)
                {
                    curAttributeClause.add("RAMP");
                    curValueClause.add(op.ramp ? "'Y'" : "'N'");
                }
                if(op.opPrivateAccess != 0)
                {
                    curAttributeClause.add("PRIVATE");
                    curValueClause.add(op.privateAccess ? "'Y'" : "'N'");
                }
                if(op.opTollway != 0)
                {
                    curAttributeClause.add("TOLLWAY");
                    curValueClause.add(op.tollway ? "'Y'" : "'N'");
                }
                if(op.opPoiAccess != 0)
                {
                    curAttributeClause.add("POI_ACCESS");
                    curValueClause.add(op.poiAccess ? "'Y'" : "'N'");
                }
                // Six separate flags share the single INTERSECTION_CATEGORY column. If any of them
                // is set, the column is rewritten from all six booleans.
                if(op.opIntersectionInternalLink != 0
                   ||op.opIndescribableLink != 0
                   ||op.opManeuvreLink != 0
                   ||op.opRoundabout != 0
                   ||op.opUndefinedTrafficArea != 0
                   ||op.opSpecialTrafficFigure != 0
                ){
                    // The first true boolean in the order below wins: internal link outranks
                    // maneuvre link, which outranks indescribable link, and so on. E.g.
                    // maneuvreLink and roundabout both true give 2; all six false give 0.
                    int intersectionCategory = 0;
                    if(op.intersectionInternalLink)
                         intersectionCategory = 1;
                    else if(op.maneuvreLink)
                         intersectionCategory = 2;
                    else if(op.indescribableLink)
                        intersectionCategory = 3;
                    else if(op.roundabout)
                         intersectionCategory = 4;
                    else if(op.undefinedTrafficArea)
                         intersectionCategory = 5;
                    else if(op.specialTrafficFigure)
                         intersectionCategory = 6;
                     
                     curAttributeClause.add("INTERSECTION_CATEGORY");
                     curValueClause.add(new Integer(intersectionCategory).toString());
                }
                if(op.opSpeedCategory != 0)
                {
                    curAttributeClause.add("SPEED_CATEGORY");
                    curValueClause.add(new Integer(op.speedCategory).toString());
                }
                if(op.opLaneCategory != 0)
                {
                    curAttributeClause.add("LANE_CATEGORY");
                    curValueClause.add(new Integer(op.laneCategory).toString());
                }
                if(op.opCoverageIndicator != 0)
                {
                    curAttributeClause.add("COVERAGE_INDICATOR");
                    curValueClause.add("'"+ op.coverageIndicator +"'");
                }
                if(op.opFromRefNumLanes != 0)
                {
                    curAttributeClause.add("FROM_REF_NUM_LANES");
                    curValueClause.add(new Integer(op.fromRefNumLanes).toString());
                }
                if(op.opToRefNumLanes != 0)
                {
                    curAttributeClause.add("TO_REF_NUM_LANES");
                    curValueClause.add(new Integer(op.toRefNumLanes).toString());
                }
                if(op.opPhysicalNumLanes != 0)
                {
                    curAttributeClause.add("PHYSICAL_NUM_LANES");
                    curValueClause.add(new Integer(op.physicalNumLanes).toString());
                }
                if(op.opFromRefSpeedLimit != 0)
                {
                    curAttributeClause.add("FROM_REF_SPEED_LIMIT");
                    curValueClause.add(new Integer(op.fromRefSpeedLimit).toString());
                }
                if(op.opToRefSpeedLimit != 0)
                {
                    curAttributeClause.add("TO_REF_SPEED_LIMIT");
                    curValueClause.add(new Integer(op.toRefSpeedLimit).toString());
                }
                if(op.opSpeedLimitSource != 0)
                {
                    curAttributeClause.add("SPEED_LIMIT_SOURCE");
                    curValueClause.add(new Integer(op.speedLimitSource).toString());
                }
                if(op.opLowMobility != 0)
                {
                    curAttributeClause.add("LOW_MOBILITY");
                    curValueClause.add(new Integer(op.lowMobility).toString());
                }
                if(op.opPublicAccess != 0)
                {
                    curAttributeClause.add("PUBLIC_ACCESS");
                    curValueClause.add(op.publicAccess ? "'Y'" : "'N'");
                }
                if(op.opGradeCategory != 0)
                {
                    curAttributeClause.add("GRADE_CATEGORY");
                    curValueClause.add(new Integer(op.gradeCategory).toString());
                }
                if(op.opConfidenceLevelRating != 0)
                {
                    curAttributeClause.add("CONFIDENCE_LEVEL_RATING");
					curValueClause.add("'"+ op.confidenceLevelRating +"'");
                }
            }
        
            // Same join as for RDF_LINK, so access, status and navigable columns end up in one
            // update. E.g. ACCESS_ID 4 and FUNCTIONAL_CLASS 3 on pvid 123 give: update
            // RDF_NAV_LINK set ACCESS_ID = 4, FUNCTIONAL_CLASS = 3 where LINK_ID = 123.
            if (curAttributeClause.size() > 0) {
                String curSQL = "";
                for (int el = 0; el < curAttributeClause.size(); el++) {
                    curSQL += (el > 0 ? ", " : "") +
                                 curAttributeClause.get(el) + " = " +
                                 curValueClause.get(el);
                }
                curSQL = "update RDF_NAV_LINK set " + curSQL + " where LINK_ID = " + op.pvid;
                sqlRdfNavLinkUpdate = curSQL;
            } else {
                System.out.println("[LINK MODIFY/UPDATE ERROR] RDF_NAV_LINK update statement creation failed ...");
            }
        }
        
        // Attributes kept in RDF_NAV_LINK_ATTRIBUTE get their own update, built with the same
        // flag-and-join scheme as the two tables above.
        if (op.linkSpecificNavigableAttributesModified) {
            ArrayList<String> curAttributeClause = new ArrayList<String>();
            ArrayList<String> curValueClause = new ArrayList<String>();
            
               if(op.opFourWheelDrive != 0)
               {
                   curAttributeClause.add("FOUR_WHEEL_DRIVE");
                   curValueClause.add(op.fourWheelDrive ? "'Y'" : "'N'");
               }
               if(op.opScenicRoute != 0)
               {
                   curAttributeClause.add("SCENIC_ROUTE");
                   curValueClause.add(op.scenicRoute ? "'Y'" : "'N'");
               }
               if(op.opParkingLotRoad != 0)
               {
                   curAttributeClause.add("PARKING_LOT_ROAD");
                   curValueClause.add(op.parkingLotRoad ? "'Y'" : "'N'");
               }
               if(op.opParkingAvailability != 0)
               {
                   curAttributeClause.add("PARKING_AVAILABILITY");
                   curValueClause.add(new Integer(op.parkingAvailability).toString());
               }
               if(op.opPriorityRoad != 0)
               {
                   curAttributeClause.add("PRIORITY_ROAD");
                   curValueClause.add(op.priorityRoad ? "'Y'" : "'N'");
               }
               if(op.opCarpoolRoad != 0)
               {
                   curAttributeClause.add("CARPOOL_ROAD");
                   curValueClause.add(op.carpoolRoad ? "'Y'" : "'N'");
               }
               if(op.opReversible != 0)
               {
                   curAttributeClause.add("REVERSIBLE");
                   curValueClause.add(op.reversible ? "'Y'" : "'N'");
               }
               if(op.opExpressLane != 0)
               {
                    curAttributeClause.add("EXPRESS_LANE");
                    curValueClause.add(op.expressLane ? "'Y'" : "'N'");
               }
               if(op.opTransitionArea != 0)
               {
                    curAttributeClause.add("TRANSITION_AREA");
                    curValueClause.add(op.transitionArea ? "'Y'" : "'N'");
               }
               if(op.opSupplementalGeoBit != 0)
               {
                   curAttributeClause.add("SUPPLEMENTAL_GEO_BITSET");
                   // SUPPLEMENTAL_GEO_BITSET and EXPANDED_INCLUSION take their integer values
                   // unquoted.
                   curValueClause.add(new Integer(op.supplementalGeoBit).toString());
               }
               if(op.opExpandedInclusion != 0)
               {
                   curAttributeClause.add("EXPANDED_INCLUSION");
                   curValueClause.add(new Integer(op.expandedInclusion).toString());
               }
               if(op.opDeliveryRoad != 0)
               {
                   curAttributeClause.add("DELIVERY_ROAD");
                   curValueClause.add(op.deliveryRoad ? "'Y'" : "'N'");
               }
               // No flagged attribute means no statement: the field keeps its value and a message
               // is printed.
               if(curAttributeClause.size()>0){
                String curSQL = "";
                for (int el = 0; el < curAttributeClause.size(); el++) {
                    curSQL += (el > 0 ? ", " : "") +
                                 curAttributeClause.get(el) + " = " +
                                 curValueClause.get(el);
                    }
                curSQL = "update RDF_NAV_LINK_ATTRIBUTE set "
                        + curSQL + " where LINK_ID = " + op.pvid;
                sqlRdfNavLinkAttributeUpdate= curSQL;
                }
               else{
                   System.out.println("[LINK MODIFY/UPDATE ERROR] RDF_NAV_LINK_ATTRIBUTE update statement creation failed ...");
               }
            
        }
        
        // RDF_LINK_GEOMETRY
        if (op.linkCoordinatesModified) {
            // Delete old coordinates of pvid
            sqlRdfLinkGeometryDelete = "delete from RDF_LINK_GEOMETRY where LINK_ID = "+op.pvid; 

            // Insert new coordinates of pvid; the last shape point gets sequence number 999999
            int numShapes = op.coordinatesXYZ.length;
            // coordinatesXYZ must be non-null here and holds one x, y, z row per shape point, in
            // order. An empty array yields no inserts, but the delete above is still produced.
            sqlRdfLinkGeometryInsert = new ArrayList<String>();
      
            // Each shape point becomes one row. LAT comes from index 1 and LON from index 0, both
            // scaled by 100000 and truncated, so latitude 52.123456 gives 5212345. Z_COORD is
            // written as 0.0 and ZLEVEL as the truncated third value. Sequence numbers run 0, 1
            // and so on, but the last point gets 999999: three points give 0, 1, 999999, and a
            // single point gets 999999 alone.
            for( int c = 0; c< numShapes ; c++){
                String curSQL ="insert into RDF_LINK_GEOMETRY(LINK_ID, SEQ_NUM, LAT, LON, Z_COORD, ZLEVEL) values ("
                +op.pvid+", "+((c==numShapes-1 ? 999999 : c))+ ", "
                +(int)(op.coordinatesXYZ[c][1]*100000.0)+", "
                +(int)(op.coordinatesXYZ[c][0]*100000.0)+", " 
                + 0.0
                +", "+(int)(op.coordinatesXYZ[c][2])+")";
                sqlRdfLinkGeometryInsert.add(curSQL);
            }
        }
                
        // RDF_ROAD_% statements
        if (op.linkStreetNamesModified) {
            // Declared outside the name loop. In the addressed branch, each name sets both ids
            // before its road link row uses them.
            int curLeftAddressRangeId = -1;
            int curRightAddressRangeId = -1;
            
            // Insert new street names of pvid
            if (op.opNames == DDFOperation.ADD || op.opNames == DDFOperation.MODIFY) {
                // All four lists are created for both ADD and MODIFY. They are therefore non-null
                // and handed to writeToFile even when no statement is added to them.
                sqlRdfRoadLinkInsert = new ArrayList<String>();
                sqlRdfRoadNameInsert = new ArrayList<String>();
                sqlRdfRoadNameTransInsert = new ArrayList<String>();
                sqlRdfAddressRangeInsert = new ArrayList<String>();
                
                if (op.names != null) {
                    int numNames = op.names.size();
                    for (int n = 0; n < numNames; n++) {   // For all linear names related to op.pvid
                        // Fresh ids are drawn from mrfs for every name. Each name thus gets its
                        // own RDF_ROAD_NAME row and its own RDF_ROAD_LINK row linking it to
                        // op.pvid.
                        int curRoadNameId = mrfs.getSQLRoadNameId();
                        int curRoadLinkId = mrfs.getSQLRoadLinkId();

                        // Text parts go through quote. ROUTE_TYPE is spliced in unquoted,
                        // IS_EXONYM is fixed to 'N' and NAME_TYPE to 'B'.
                        String curSQL = "insert into RDF_ROAD_NAME(ROAD_NAME_ID, ROUTE_TYPE, ATTACHED_TO_BASE, PRECEDES_BASE, PREFIX, STREET_TYPE, SUFFIX, BASE_NAME, LANGUAGE_CODE, IS_EXONYM, NAME_TYPE, STREET_NAME) values ("
                                + curRoadNameId + ", "
                                + op.names.get(n).routeType + ", "
                                + (!op.names.get(n).attached ? "'N'" : "'Y'") + ", "
                                + (!op.names.get(n).before ? "'N'" : "'Y'") + ", "
                                + quote(op.names.get(n).prefix) + ", "
                                + quote(op.names.get(n).streettype) + ", "
                                + quote(op.names.get(n).suffix) + ", "
                                + quote(op.names.get(n).basename) + ", "
                                + quote(op.names.get(n).languageCode) + ", "
                                + "'N'" + ", " // IS_EXONYM
                                + "'B'" + ", " // NAME_TYPE Base Name
                                + quote(op.names.get(n).streetname) + ")";
                        
						sqlRdfRoadNameInsert.add(curSQL);
						// Construct respective ADDRESS_RANGE, ROAD_LINK
				        if (op.names.get(n).addresses != null
						   && op.names.get(n).addresses.size() > 0) {
  				            // Only the first entry of a name's address list is read. A side with a
  				            // start address gets a new RDF_ADDRESS_RANGE row under a fresh id. A
  				            // side without one points at the unaddressed range id from mrfs and
  				            // adds no row.
  				            if (op.names.get(n).addresses.get(0).leftStart != null) {
					            curLeftAddressRangeId = mrfs.getSQLAddressRangeId();
                                curSQL ="insert into RDF_ADDRESS_RANGE(ADDRESS_RANGE_ID, ADDRESS_LEVEL, FIRST_ADDRESS, LAST_ADDRESS, SCHEME, FORMAT) values ( "
                					 + curLeftAddressRangeId + ", "
                					 + quote(op.names.get(n).addresses.get(0).addressLevel) + ", "
                					 + quote(op.names.get(n).addresses.get(0).leftStart) + ", "
                					 + quote(op.names.get(n).addresses.get(0).leftEnd) + ", "
                					 + quote(op.names.get(n).addresses.get(0).getLeftScheme()) + ", "
                					 + quote(op.names.get(n).addresses.get(0).leftFormat) + ")";
					            // Left range rows are added before right ones. Both go into
					            // sqlRdfAddressRangeInsert, which is written ahead of the road
					            // links that reference them.
					            sqlRdfAddressRangeInsert.add(curSQL);
				            }
				            else{
					            curLeftAddressRangeId = mrfs.getValidUnAddressedAddressRangeId();
				            }
				            if (op.names.get(n).addresses.get(0).rightStart != null) {
					            curRightAddressRangeId = mrfs.getSQLAddressRangeId();
					            curSQL ="insert into RDF_ADDRESS_RANGE(ADDRESS_RANGE_ID, ADDRESS_LEVEL, FIRST_ADDRESS, LAST_ADDRESS, SCHEME, FORMAT) values ( "
                    				+ curRightAddressRangeId + ", "
                    				+ quote(op.names.get(n).addresses.get(0).addressLevel) + ", "
                    				+ quote(op.names.get(n).addresses.get(0).rightStart) + ", "
                    				+ quote(op.names.get(n).addresses.get(0).rightEnd) + ", "
                    				+ quote(op.names.get(n).addresses.get(0).getRightScheme()) + ", "
                    				+ quote(op.names.get(n).addresses.get(0).rightFormat) + ")";
					            sqlRdfAddressRangeInsert.add(curSQL);
				            }
				            else{
					            curRightAddressRangeId = mrfs.getValidUnAddressedAddressRangeId();
				            }
				            // ADDRESS_TYPE comes from the same first address entry. The eight name
				            // flags map true to 'Y' and false to 'N'.
				            curSQL = "insert into RDF_ROAD_LINK(ROAD_LINK_ID, ROAD_NAME_ID, LEFT_ADDRESS_RANGE_ID, RIGHT_ADDRESS_RANGE_ID, ADDRESS_TYPE, IS_EXIT_NAME, EXPLICATABLE, IS_JUNCTION_NAME, IS_NAME_ON_ROADSIGN, IS_POSTAL_NAME, IS_STALE_NAME, IS_VANITY_NAME, IS_SCENIC_NAME, LINK_ID) values ( "					
        	                    + curRoadLinkId + ", " + curRoadNameId + ", "
                				+ curLeftAddressRangeId + ", "
                				+ curRightAddressRangeId + ", "
                				+ op.names.get(n).addresses.get(0).addressType + ", "
                				+ (!op.names.get(n).isExitName ? "'N'" : "'Y'") +", "
                				+ (!op.names.get(n).isExplicatable ? "'N'" : "'Y'") +", "
                				+ (!op.names.get(n).isJunctionName ? "'N'" : "'Y'") + ", "
                				+ (!op.names.get(n).isCommonName ? "'N'" : "'Y'") + ", "
                				+ (!op.names.get(n).isPostalName ? "'N'" : "'Y'") + ", "
                				+ (!op.names.get(n).isStaleName ? "'N'" : "'Y'") + ", "
                				+ (!op.names.get(n).isVanityName ? "'N'" : "'Y'") + ", "
                				+ (!op.names.get(n).isScenicName ? "'N'" : "'Y'") + ", "
                    			+ op.pvid + ")";
                            sqlRdfRoadLinkInsert.add(curSQL);
			            }
			            else{
				            // A name without addresses still gets a road link row: both sides use
				            // the unaddressed range id, and ADDRESS_TYPE is 1.
				            curSQL ="insert into RDF_ROAD_LINK(ROAD_LINK_ID, ROAD_NAME_ID, LEFT_ADDRESS_RANGE_ID, RIGHT_ADDRESS_RANGE_ID, ADDRESS_TYPE, IS_EXIT_NAME, EXPLICATABLE, IS_JUNCTION_NAME, IS_NAME_ON_ROADSIGN, IS_POSTAL_NAME, IS_STALE_NAME, IS_VANITY_NAME, IS_SCENIC_NAME, LINK_ID) values ( "					
  	                	   	       + curRoadLinkId + ", " + curRoadNameId + ", "
                				   + mrfs.getValidUnAddressedAddressRangeId() + ", "
                				   + mrfs.getValidUnAddressedAddressRangeId() + ", "
                				   + 1 + ", "
                				   + (!op.names.get(n).isExitName ? "'N'" : "'Y'") + ", "
                                   + (!op.names.get(n).isExplicatable ? "'N'" : "'Y'") + ", "
                	               + (!op.names.get(n).isJunctionName ? "'N'" : "'Y'") + ", "
                	 	           + (!op.names.get(n).isCommonName ? "'N'" : "'Y'") + ", "
                    	           + (!op.names.get(n).isPostalName ? "'N'" : "'Y'") + ", "
                	               + (!op.names.get(n).isStaleName ? "'N'" : "'Y'") + ", "
                	               + (!op.names.get(n).isVanityName ? "'N'" : "'Y'") + ", "
                	               + (!op.names.get(n).isScenicName ? "'N'" : "'Y'") + ", "
                    	           + op.pvid + ")";
				            sqlRdfRoadLinkInsert.add(curSQL);
						}
					}
				}
                else {
                    // When op.names is null, one road link row is built with a null ROAD_NAME_ID,
                    // unaddressed ranges on both sides, ADDRESS_TYPE 1 and every flag set to 'N'.
                    // No RDF_ROAD_NAME or RDF_ADDRESS_RANGE row is built in this case.
                    int curRoadLinkId = mrfs.getSQLRoadLinkId();

                    String curSQL ="insert into RDF_ROAD_LINK(ROAD_LINK_ID, ROAD_NAME_ID, LEFT_ADDRESS_RANGE_ID, RIGHT_ADDRESS_RANGE_ID, ADDRESS_TYPE, IS_EXIT_NAME, EXPLICATABLE, IS_JUNCTION_NAME, IS_NAME_ON_ROADSIGN, IS_POSTAL_NAME, IS_STALE_NAME, IS_VANITY_NAME, IS_SCENIC_NAME, LINK_ID) values ( "					
					+ curRoadLinkId + ", "
					+ "null, "
					+ mrfs.getValidUnAddressedAddressRangeId() + ", "
					+ mrfs.getValidUnAddressedAddressRangeId() + ", "
					+ 1 + ", "
					+ "'N', " // IS_EXIT_NAME
					+ "'N', " // EXPLICATABLE
					+ "'N', "
					+ "'N', " 
					+ "'N', "
					+ "'N', "
					+ "'N', "
					+ "'N', "
					+ op.pvid + ")";
					sqlRdfRoadLinkInsert.add(curSQL);
				} 
            }
			else if (op.opNames == DDFOperation.DELETE) {
				System.out.println("[LINK MODIFY/UPDATE ERROR] Dropping of names not implemented yet ...");
			}
			else {
				// An opNames value other than ADD, MODIFY or DELETE builds nothing for the road
				// tables and only prints a message.
				System.out.println("[LINK MODIFY/UPDATE ERROR] RDF_ROAD_% related statement creation failed ...");
			}
		}
        
        // RDF_LINK_ZONE statements
        if (op.linkZoneReferenceModified) {
			// Both lists are created as soon as zones change, even if no zone id leads to a
			// statement.
			sqlRdfLinkZoneDelete = new ArrayList<String>();
			sqlRdfLinkZoneInsert = new ArrayList<String>();
			// leftZoneIds and opLeftZoneIds are parallel lists. Entry z of opLeftZoneIds says
			// whether zone z is removed (DELETE) or added (ADD) on the left side, so it needs at
			// least as many entries as leftZoneIds. Any other value only prints a message.
			if (op.leftZoneIds != null && op.leftZoneIds.size() > 0) {
				for (int z = 0; z < op.leftZoneIds.size(); z++) {
					if (op.opLeftZoneIds.get(z) == DDFOperation.DELETE) {
						// The delete matches both the zone id and the link, so the same zone on
						// other links is not touched. The side is not part of the match.
						String curSQL = "delete from RDF_LINK_ZONE where ZONE_ID = "
							+ op.leftZoneIds.get(z) + " and "
							+ "LINK_ID = " + op.pvid;
						sqlRdfLinkZoneDelete.add(curSQL);
					}
					else if (op.opLeftZoneIds.get(z) == DDFOperation.ADD) {
						// Example: zone 77 added on pvid 123 gives: insert into
						// RDF_LINK_ZONE(ZONE_ID, LINK_ID, SIDE) values ( 77, 123, 'L').
						String curSQL = "insert into RDF_LINK_ZONE(ZONE_ID, LINK_ID, SIDE) values ( "
							+ op.leftZoneIds.get(z) + ", " + op.pvid + ", "
							+ "'L')";
						sqlRdfLinkZoneInsert.add(curSQL);
					}
					else {
						System.out.println("Modify link zone-reference not covered ...");
					}
				}
			}
			// Mirrors the left side, reading opRightZoneIds and writing SIDE 'R'.
			if (op.rightZoneIds != null && op.rightZoneIds.size() > 0) {
				for (int z = 0; z < op.rightZoneIds.size(); z++) {
					if (op.opRightZoneIds.get(z) == DDFOperation.DELETE) {
						String curSQL = "delete from RDF_LINK_ZONE where ZONE_ID = "
							+ op.rightZoneIds.get(z) + " and "
							+ "LINK_ID = " + op.pvid;
						sqlRdfLinkZoneDelete.add(curSQL);
					}
					else if (op.opRightZoneIds.get(z) == DDFOperation.ADD) {
						String curSQL = "insert into RDF_LINK_ZONE(ZONE_ID, LINK_ID, SIDE) values ( "
							+ op.rightZoneIds.get(z) + ", " + op.pvid + ", "
							+ "'R')";
						sqlRdfLinkZoneInsert.add(curSQL);
					}
					else {
						System.out.println("Modify link zone-reference not covered ...");
					}
				}
			}
		}
	
        // Writing sql statements to file 
        try{
            // Write order matters. Geometry deletes come before geometry inserts, names and
            // address ranges before the road links that reference their ids, and zone deletes
            // before zone inserts.
            if(sqlRdfLinkUpdate !=null){
                writeToFile(sqlRdfLinkUpdate, outSQL);
            }
            if(sqlRdfNavLinkUpdate !=null){
                writeToFile(sqlRdfNavLinkUpdate, outSQL);
            }
            if(sqlRdfNavLinkAttributeUpdate !=null){
                writeToFile(sqlRdfNavLinkAttributeUpdate, outSQL);
            }
            if(sqlRdfLinkGeometryDelete != null){
                writeToFile(sqlRdfLinkGeometryDelete, outSQL);
            }
            if(sqlRdfLinkGeometryInsert!= null){
                writeToFile(sqlRdfLinkGeometryInsert, outSQL);
            }
            if(sqlRdfRoadNameInsert!= null){
                writeToFile(sqlRdfRoadNameInsert, outSQL);
            }
            if(sqlRdfRoadNameTransInsert!= null){
                writeToFile(sqlRdfRoadNameTransInsert, outSQL);
            }
            if(sqlRdfAddressRangeInsert!= null){
                writeToFile(sqlRdfAddressRangeInsert, outSQL);
	        }
            if(sqlRdfRoadLinkInsert!= null){
                writeToFile(sqlRdfRoadLinkInsert, outSQL);
	        }
		    if(sqlRdfLinkZoneDelete!= null){
  		        writeToFile(sqlRdfLinkZoneDelete, outSQL);
		    }
		    if(sqlRdfLinkZoneInsert!= null){
		        writeToFile(sqlRdfLinkZoneInsert, outSQL);
		    }
        } catch(IOException iox){
            // All writes share one try block, so the first IOException skips every later write.
            // The stack trace is printed and constructSQL returns normally.
            iox.printStackTrace();   
        }
                
    }// end constructSQL()

    /**
     * Renders any value as a single-quoted SQL literal through String.valueOf, doubling embedded
     * quotes: O'Neil becomes 'O''Neil'.
     */
    private static String quote(Object value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

}
