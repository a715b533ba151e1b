/*
 * Turns one add-link operation into SQL insert statements for the RDF link tables and appends them
 * to an output target named by a string. The constructor stores the operation and a
 * reference-lookup object. constructSQL first resolves country, postal-area, access and status ids
 * through that lookup object, then builds one statement per table row into the fields and calls
 * writeToFile. writeToFile emits the statements in a fixed order, so it relies on constructSQL
 * having filled the fields first.
 */
package com.velvorix.ddf;

import java.io.IOException;
import java.util.ArrayList;

public class DDFOpAddLinkSQL extends DDFOperationSQL {

	/**
	 * Source of every value written, keyed by its pvid, which becomes LINK_ID in all tables.
	 */
	DDFOpAddLink op;
	/**
	 * Supplies lookups for ids such as country, postal area, access and status, and hands out new
	 * road-name, road-link and address-range ids.
	 */
	DDFMapReferences mrfs;

	/**
	 * Statements built by constructSQL; the single-row tables hold one string and the multi-row
	 * tables a list.
	 */
	String sqlRdfLinkInsert;
	String sqlRdfNavLinkInsert;
	String sqlRdfNavLinkAttributeInsert;
	ArrayList<String> sqlRdfLinkGeometryInsert;
	ArrayList<String> sqlRdfRoadNameInsert;
	ArrayList<String> sqlRdfRoadNameTransInsert;
	ArrayList<String> sqlRdfRoadLinkInsert;
	ArrayList<String> sqlRdfAddressRangeInsert;
	ArrayList<String> sqlRdfLinkZoneInsert;

	/**
	 * Ids resolved at the start of constructSQL and spliced into the statements below.
	 */
	int leftPostalCodeId;
	int rightPostalCodeId;
	int rdfAccessID;
	int rdfStatusID;
	String isoCountryCode;
	int countryId;

	public DDFOpAddLinkSQL(DDFOpAddLink op, DDFMapReferences mrfs) {
		this.op = op;
		this.mrfs = mrfs;
	}

	/**
	 * Escapes a value for use inside a single-quoted SQL literal by doubling each quote, so
	 * O'Brien becomes O''Brien. A null value gives the text null, which the callers then wrap in
	 * quotes.
	 */
	private static String literal(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Builds every statement in one pass and writes them at the end. Ids taken from mrfs are used
	 * both in their own rows and in the RDF_ROAD_LINK rows that point to them.
	 */
	public void constructSQL( String outSQL ) {

		// The left admin place decides the country, and both postal lookups below use it, the
		// right side included.
		countryId = mrfs.getAdminCountryId( op.leftAdminId );

		leftPostalCodeId = mrfs.getPostalAreaId( op.leftPostalCode, countryId );
		rightPostalCodeId = mrfs.getPostalAreaId( op.rightPostalCode, countryId );

		rdfAccessID = mrfs.getAccessId( op.accessCharacter );
		// The flags must be copied onto statusCharacter before getStatusId, because the status id
		// is looked up from that object.
		op.statusCharacter.setFullGeometry( op.fullGeometry );
		op.statusCharacter.setInProcessData( op.inProcessData );
		op.statusCharacter.setUrban( op.urban );
		op.statusCharacter.setTransportVerified( op.transportVerified );
		op.statusCharacter.setEnhancedGeometry( op.enhancedGeometry );
		op.statusCharacter.setDetailedCity( op.detailedCity );
		rdfStatusID = mrfs.getStatusId( op.statusCharacter );
		isoCountryCode = mrfs.getAdminIsoCountryCode( op.leftAdminId );

		// *** RDF_LINK
		int curLeftAddressRangeId = -1;
		// Both start at -1 and are given real ids inside the name loop before any road-link row
		// uses them.
		int curRightAddressRangeId = -1;
		sqlRdfLinkInsert = "insert into RDF_LINK(LINK_ID, REF_NODE_ID, NONREF_NODE_ID, LEFT_ADMIN_PLACE_ID, " +
				"RIGHT_ADMIN_PLACE_ID, LEFT_POSTAL_AREA_ID, RIGHT_POSTAL_AREA_ID, BRIDGE, TUNNEL) " +
				"values (" + op.pvid + ", " + op.startNodeID + ", " + op.endNodeID + ", " + op.leftAdminId + ", " + op.rightAdminId + ", " +
				leftPostalCodeId + ", " + rightPostalCodeId + ", " +
				(op.bridge?"'Y'":"'N'") + ", " + (op.tunnel?"'Y'":"'N'") + ")";


		// *** RDF_NAV_LINK
		int intersectionCategory = 0;
		// The first true flag in this order wins and 0 means none is set. For example, a link
		// flagged as both roundabout and special traffic figure gets 4.
		if ( op.intersectionInternalLink ) {
			intersectionCategory = 1;
		} else if ( op.indescribableLink ) {
			intersectionCategory = 3;
		} else if ( op.roundabout ) {
			intersectionCategory = 4;
		} else if ( op.undefinedTrafficArea ) {
			intersectionCategory = 5;
		} else if ( op.specialTrafficFigure ) {
			intersectionCategory = 6;
		}
		// A status id of -1 is written as 1. Each -1 in the lane, speed-limit, grade and
		// confidence fields stands for no value and becomes SQL null. For example, fromRefNumLanes
		// -1 gives "null ".
		sqlRdfNavLinkInsert = "insert into RDF_NAV_LINK(LINK_ID, ISO_COUNTRY_CODE, ACCESS_ID, STATUS_ID, FUNCTIONAL_CLASS, CONTROLLED_ACCESS, " +
				"TRAVEL_DIRECTION, BOAT_FERRY, RAIL_FERRY, MULTI_DIGITIZED, DIVIDER, DIVIDER_LEGAL, FRONTAGE, " +
				"PAVED, RAMP, PRIVATE, TOLLWAY, POI_ACCESS, INTERSECTION_CATEGORY, SPEED_CATEGORY, LANE_CATEGORY, " +
				"COVERAGE_INDICATOR, FROM_REF_NUM_LANES, TO_REF_NUM_LANES, PHYSICAL_NUM_LANES, FROM_REF_SPEED_LIMIT, " +
				"TO_REF_SPEED_LIMIT, SPEED_LIMIT_SOURCE, LOW_MOBILITY, PUBLIC_ACCESS, GRADE_CATEGORY, " +
				"CONFIDENCE_LEVEL_RATING) values (" +
				op.pvid + ", " + "'" + literal(isoCountryCode) + "', " + rdfAccessID + ", " + ( (rdfStatusID==-1)?1:rdfStatusID ) + ", " + op.functionalClass + ", " + (op.controlledAccess?"'Y'":"'N'") + ", " +
				"'" + literal(op.travelDirection) + "'" + ", " + (op.boatFerry?"'Y'":"'N'") + ", " + (op.railFerry?"'Y'":"'N'") + ", " + (op.multiDigitized?"'Y'":"'N'") + ", " +
				"'" + literal(op.divider) + "', " + (op.dividerLegal?"'Y'":"'N'") + ", " + (op.frontage?"'Y'":"'N'") + ", " +
				(op.paved?"'Y'":"'N'") + ", " + (op.ramp?"'Y'":"'N'") + ", " + (op.privateAccess?"'Y'":"'N'") + ", " + (op.tollway?"'Y'":"'N'") + ", " + (op.poiAccess?"'Y'":"'N'") + ", " + intersectionCategory + ", " + op.speedCategory + ", " + op.laneCategory + ", " + 
				"'" + literal(op.coverageIndicator) + "', " + ( (op.fromRefNumLanes==-1)?"null ":op.fromRefNumLanes) + ", " + ( (op.toRefNumLanes==-1)?"null ":op.toRefNumLanes) + ", " + ( (op.physicalNumLanes==-1)?"null ":op.physicalNumLanes) + ", " + 
				( (op.fromRefSpeedLimit==-1)?"null ":op.fromRefSpeedLimit) + ", " + 
				( (op.toRefSpeedLimit==-1)?"null ":op.toRefSpeedLimit) + ", " + "'" + literal(op.speedLimitSource) + 
				"', " + op.lowMobility + ", " + (op.publicAccess?"'Y'":"'N'") + ", " + ( (op.gradeCategory==-1)?"null ":op.gradeCategory) + ", " +
				( (op.confidenceLevelRating==-1)?"null ":op.confidenceLevelRating) +
				")";
		// Same -1-to-null rule for the supplemental geo bitset and expanded inclusion, with each
		// boolean written as 'Y' or 'N'.
		sqlRdfNavLinkAttributeInsert = "insert into RDF_NAV_LINK_ATTRIBUTE(LINK_ID, FOUR_WHEEL_DRIVE, SCENIC_ROUTE, PARKING_LOT_ROAD, " +
				"PARKING_AVAILABILITY, PRIORITY_ROAD, CARPOOL_ROAD, REVERSIBLE, EXPRESS_LANE, TRANSITION_AREA, " +
				"SUPPLEMENTAL_GEO_BITSET, EXPANDED_INCLUSION, DELIVERY_ROAD) values (" +
				op.pvid + ", " + (op.fourWheelDrive?"'Y'":"'N'") + ", " + (op.scenicRoute?"'Y'":"'N'") + ", " + (op.parkingLotRoad?"'Y'":"'N'") + ", " +
				"'" + literal(op.parkingAvailability) + "', " + (op.priorityRoad?"'Y'":"'N'") + ", " + (op.carpoolRoad?"'Y'":"'N'") + ", " + (op.reversible?"'Y'":"'N'") + ", " +
				(op.expressLane?"'Y'":"'N'") + ", " + (op.transitionArea?"'Y'":"'N'") + ", " + 
				( (op.supplementalGeoBit==-1)?"null ":op.supplementalGeoBit) + ", " +
				( (op.expandedInclusion==-1)?"null ":op.expandedInclusion) + ", " + (op.deliveryRoad?"'Y'":"'N'") + ")";


		// *** RDF_LINK_GEOMETRY
		if ( op.coordinatesXYZ == null ) {
			System.out.print("hier dus");
		}
		// One geometry row per shape point, with LINK_ID repeated on each row.
		int numShapes = op.coordinatesXYZ.length;
		sqlRdfLinkGeometryInsert = new ArrayList<String>();

		String curSQL = null;
		for(int c=0; c<numShapes; c++) {
			// Index 0 holds longitude, index 1 latitude and index 2 the z-level. Degrees are
			// scaled by 100000 and truncated, so 52.123456 becomes 5212345. The last point always
			// gets SEQ_NUM 999999, so three points are numbered 0, 1, 999999, and a single point
			// gets only 999999. Z_COORD is always 0.0.
			curSQL = "insert into RDF_LINK_GEOMETRY(LINK_ID, SEQ_NUM, LAT, LON, Z_COORD, ZLEVEL) values (" +
					op.pvid + ", " + (((c==(numShapes-1))?999999:c)) + ", " + ((int)(op.coordinatesXYZ[c][1]*100000)) + ", " + ((int)(op.coordinatesXYZ[c][0]*100000)) + ", " +
					0.0 + ", " + ((int)op.coordinatesXYZ[c][2]) + ")"; 
			sqlRdfLinkGeometryInsert.add( curSQL );
		}

		// *** RDF_ROAD_NAME & RDF_ROAD_LINK
		sqlRdfRoadLinkInsert = new ArrayList<String>();
		// Every list is created here on each call; writeToFile skips the empty ones.
		sqlRdfRoadNameInsert = new ArrayList<String>();
		sqlRdfRoadNameTransInsert = new ArrayList<String>();
		sqlRdfAddressRangeInsert = new ArrayList<String>();

		// Each name gives one RDF_ROAD_NAME row and one RDF_ROAD_LINK row, each with a fresh id
		// from mrfs. The name rows are always written as non-exonym ('N') and name type 'B'.
		if ( op.names != null ) {
			int numNames = op.names.size();
			int curRoadNameId;
			int curRoadLinkId;
			for(int n=0; n<numNames; n++) {
				curRoadNameId = mrfs.getSQLRoadNameId(); 
				curRoadLinkId = mrfs.getSQLRoadLinkId();

				curSQL = "insert into RDF_ROAD_NAME(ROAD_NAME_ID, ROUTE_TYPE, ATTACHED_TO_BASE, PRECEDES_BASE, " +
						"PREFIX, STREET_TYPE, SUFFIX, BASE_NAME, LANGUAGE_CODE, IS_EXONYM, NAME_TYPE, STREET_NAME) " +
						"values (" + curRoadNameId + ", " + op.names.get(n).routeType + ", " +
						(op.names.get(n).attached?"'Y'":"'N'") + ", " + (op.names.get(n).before?"'Y'":"'N'") + ", " + 
						"'" + literal(op.names.get(n).prefix) + "', " + "'" + literal(op.names.get(n).streettype) + "', " + 
						"'" + literal(op.names.get(n).suffix) + "', " + "'" + literal(op.names.get(n).basename) + "', " + 
						"'" + literal(op.names.get(n).languageCode) + "', " + "'N'" + ", " + "'B'" + ", " + 
						"'" + literal(op.names.get(n).streetname) + "')";
				sqlRdfRoadNameInsert.add( curSQL );


				// Only the first address entry of a name is used, even when the list holds more.
				if ( op.names.get(n).addresses != null && op.names.get(n).addresses.size()>0 ) {
					
					// A side gets its own RDF_ADDRESS_RANGE row only when its start address is
					// present. Otherwise the road link points at the range id mrfs gives for
					// unaddressed sides, and no row is written for it.
					if ( op.names.get(n).addresses.get(0).leftStart != null ) {

						curLeftAddressRangeId = mrfs.getSQLAddressRangeId();

						curSQL = "insert into RDF_ADDRESS_RANGE(ADDRESS_RANGE_ID, ADDRESS_LEVEL, FIRST_ADDRESS, " +
								"LAST_ADDRESS, SCHEME, FORMAT) values ( " +
								curLeftAddressRangeId + ", " + "'" + literal(op.names.get(n).addresses.get(0).addressLevel) + "', " + 
								"'" + literal(op.names.get(n).addresses.get(0).leftStart) + "', " + "'" + literal(op.names.get(n).addresses.get(0).leftEnd) + "', " + 
								"'" + literal(op.names.get(n).addresses.get(0).getLeftScheme()) + "', " + "'" + literal(op.names.get(n).addresses.get(0).leftFormat) + "')";

						sqlRdfAddressRangeInsert.add( curSQL );
						
					} else {
						curLeftAddressRangeId = mrfs.getValidUnAddressedAddressRangeId();
					}
					
					if ( op.names.get(n).addresses.get(0).rightStart != null ) {

						curRightAddressRangeId = mrfs.getSQLAddressRangeId();
						curSQL = "insert into RDF_ADDRESS_RANGE(ADDRESS_RANGE_ID, ADDRESS_LEVEL, FIRST_ADDRESS, " +
								"LAST_ADDRESS, SCHEME, FORMAT) values ( " +
								curRightAddressRangeId + ", " + "'" + literal(op.names.get(n).addresses.get(0).addressLevel) + "', " + 
								"'" + literal(op.names.get(n).addresses.get(0).rightStart) + "', " + "'" + literal(op.names.get(n).addresses.get(0).rightEnd) + "', " + 
								"'" + literal(op.names.get(n).addresses.get(0).getRightScheme()) + "', " + "'" + literal(op.names.get(n).addresses.get(0).rightFormat) + "')";

						sqlRdfAddressRangeInsert.add( curSQL );

					} else {
						curRightAddressRangeId = mrfs.getValidUnAddressedAddressRangeId();
					}
					
					// Ties the name, the left and right range ids chosen above and the link
					// together. The address type comes from the same first address entry, and
					// isCommonName fills IS_NAME_ON_ROADSIGN.
					curSQL = "insert into RDF_ROAD_LINK(ROAD_LINK_ID, ROAD_NAME_ID, LEFT_ADDRESS_RANGE_ID, RIGHT_ADDRESS_RANGE_ID, " +
							"ADDRESS_TYPE, IS_EXIT_NAME, EXPLICATABLE, IS_JUNCTION_NAME, IS_NAME_ON_ROADSIGN, IS_POSTAL_NAME, " +
							"IS_STALE_NAME, IS_VANITY_NAME, IS_SCENIC_NAME, LINK_ID) values ( " +
							curRoadLinkId + ", " + curRoadNameId + ", " + curLeftAddressRangeId + ", " +
							curRightAddressRangeId + ", " + op.names.get(n).addresses.get(0).addressType + ", " + (op.names.get(n).isExitName ? "'Y'" : "'N'") + ", " + 
							(op.names.get(n).isExplicatable ? "'Y'" : "'N'") + ", " + (op.names.get(n).isJunctionName ? "'Y'" : "'N'") + ", " + 
							(op.names.get(n).isCommonName ? "'Y'" : "'N'") + ", " + (op.names.get(n).isPostalName ? "'Y'" : "'N'") + ", " + 
							(op.names.get(n).isStaleName ? "'Y'" : "'N'") + ", " + (op.names.get(n).isVanityName ? "'Y'" : "'N'") + ", " + 
							(op.names.get(n).isScenicName ? "'Y'" : "'N'") + ", " + op.pvid + ")"; 
					sqlRdfRoadLinkInsert.add( curSQL );

				} else {
					// A name without addresses uses the unaddressed range id on both sides and
					// address type 1.
					curSQL = "insert into RDF_ROAD_LINK(ROAD_LINK_ID, ROAD_NAME_ID, LEFT_ADDRESS_RANGE_ID, RIGHT_ADDRESS_RANGE_ID, " +
							"ADDRESS_TYPE, IS_EXIT_NAME, EXPLICATABLE, IS_JUNCTION_NAME, IS_NAME_ON_ROADSIGN, IS_POSTAL_NAME, " +
							"IS_STALE_NAME, IS_VANITY_NAME, IS_SCENIC_NAME, LINK_ID) values ( " +
							curRoadLinkId + ", " + curRoadNameId + ", " + mrfs.getValidUnAddressedAddressRangeId() + ", " +
							mrfs.getValidUnAddressedAddressRangeId() + ", " + "1, " + (op.names.get(n).isExitName ? "'Y'" : "'N'") + ", " + 
							(op.names.get(n).isExplicatable ? "'Y'" : "'N'") + ", " + (op.names.get(n).isJunctionName ? "'Y'" : "'N'") + ", " + 
							(op.names.get(n).isCommonName ? "'Y'" : "'N'") + ", " + (op.names.get(n).isPostalName ? "'Y'" : "'N'") + ", " + 
							(op.names.get(n).isStaleName ? "'Y'" : "'N'") + ", " + (op.names.get(n).isVanityName ? "'Y'" : "'N'") + ", " + 
							(op.names.get(n).isScenicName ? "'Y'" : "'N'") + ", " + op.pvid + ")";
					sqlRdfRoadLinkInsert.add( curSQL );
				}
			} 
		} else {
			// A link with no name list still gets one road-link row, with a null road name,
			// unaddressed ranges, address type 1 and every flag 'N'.
			int curRoadLinkId = mrfs.getSQLRoadLinkId();

			curSQL = "insert into RDF_ROAD_LINK(ROAD_LINK_ID, ROAD_NAME_ID, LEFT_ADDRESS_RANGE_ID, RIGHT_ADDRESS_RANGE_ID, " +
					"ADDRESS_TYPE, IS_EXIT_NAME, EXPLICATABLE, IS_JUNCTION_NAME, IS_NAME_ON_ROADSIGN, IS_POSTAL_NAME, " +
					"IS_STALE_NAME, IS_VANITY_NAME, IS_SCENIC_NAME, LINK_ID) values ( " +
					curRoadLinkId + ", " + "null" + ", " + mrfs.getValidUnAddressedAddressRangeId() + ", " +
					mrfs.getValidUnAddressedAddressRangeId() + ", " + "1" + ", " + "'N', " + 
					"'N', " + "'N', " + "'N', " + "'N', " + 
					"'N', " + "'N', " + "'N', " + op.pvid + ")"; 
			sqlRdfRoadLinkInsert.add( curSQL );
		}

		// *** RDF_LINK_ZONE
		if ( op.linkZoneReferencePublished ) {
			// The list exists only when zone references are published; writeToFile uses a null
			// list to skip the zone rows. Each left zone id gives a row with side 'L' and each
			// right zone id a row with side 'R'.
			sqlRdfLinkZoneInsert = new ArrayList<String>();
			if ( op.leftZoneIds!=null && op.leftZoneIds.size()>0 ) {
				for (long z : op.leftZoneIds) {
					curSQL = "insert into RDF_LINK_ZONE(ZONE_ID, LINK_ID, SIDE) values ( " +
							+ z + ", " + op.pvid + ", " + "'L')";
					sqlRdfLinkZoneInsert.add( curSQL );
				}
			}
			if ( op.rightZoneIds!=null && op.rightZoneIds.size()>0 ) {
				for (long z : op.rightZoneIds) {
					curSQL = "insert into RDF_LINK_ZONE(ZONE_ID, LINK_ID, SIDE) values ( " +
							+ z + ", " + op.pvid + ", " + "'R')";
					sqlRdfLinkZoneInsert.add( curSQL );
				}
			}
		}

		writeToFile( outSQL );
	}
	
	/**
	 * Writes in dependency order: link, nav link, attributes, geometry, road names, address
	 * ranges, and then the road links that reference those names and ranges, with zones last.
	 */
	public void writeToFile( String outSQL) {

		try {
			writeToFile( sqlRdfLinkInsert, outSQL );
			writeToFile( sqlRdfNavLinkInsert, outSQL );
			writeToFile( sqlRdfNavLinkAttributeInsert, outSQL );
			writeToFile( sqlRdfLinkGeometryInsert, outSQL );
	
			// The name and address-range lists may be empty, so they are written only when they
			// hold statements. RDF_ROAD_LINK always holds at least one row when names are absent,
			// but it can be empty when the name list is present and has no entries.
			if ( sqlRdfRoadNameInsert.size()>0) writeToFile( sqlRdfRoadNameInsert, outSQL );
			if ( sqlRdfRoadNameTransInsert.size()>0) writeToFile( sqlRdfRoadNameTransInsert, outSQL );
			if ( sqlRdfAddressRangeInsert.size()>0) writeToFile( sqlRdfAddressRangeInsert, outSQL );
			writeToFile( sqlRdfRoadLinkInsert, outSQL );
	
			// Null unless constructSQL found linkZoneReferencePublished set.
			if ( sqlRdfLinkZoneInsert!=null ) writeToFile( sqlRdfLinkZoneInsert, outSQL );

		} catch (IOException iox) {
			// An IOException stops the remaining writes of this call and is only printed, so a
			// partial set of statements can be left in the output.
			iox.printStackTrace();
		}
	}
}
