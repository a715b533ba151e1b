/*
 * Looks up reference data in an RDF-style database over one shared JDBC connection and hands out
 * new ids for road names, road links and address ranges. The constructor calls initValues, which
 * seeds each id counter from the current table maximum. The getSQL...Id methods then increment
 * that in-memory counter, so ids are reserved only within this object. The remaining methods each
 * run one query and keep the value from the last row read. They fall back to -1, an empty string
 * or a default record when nothing matches or when a SQLException is caught and printed.
 */
package com.velvorix.ddf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DDFMapReferences {

	/**
	 * Every query uses this connection, and nothing in the class closes it, so the caller owns its
	 * lifetime.
	 */
	Connection con;

	int ddfRoadNameId = -1;

	int ddfRoadLinkId = -1;

	int ddfAddressRangeId = -1;

	/**
	 * Last road name id handed out; initValues seeds it with the table maximum and each
	 * getSQLRoadNameId call raises it by one.
	 */
	int sqlRoadNameId = 0;

	int sqlRoadLinkId = 0;

	int sqlAddressRangeId = 0;

	/**
	 * Highest ADDRESS_RANGE_ID whose FORMAT is '$', read once per initValues call; no method here
	 * increments it.
	 */
	int sqlValidUnAddressedAddressRangeId = 0;

	/**
	 * Queries the database right away, so con must already be open when the object is built.
	 */
	DDFMapReferences(Connection con) {

		this.con = con;

		initValues();

	}

	/**
	 * On an empty table the max is SQL NULL, which JDBC getInt turns into 0, so the first id
	 * handed out is 1. A failed query leaves -1, and the first id then becomes 0.
	 */
	void initValues() {
		sqlRoadNameId = getMaxRoadNameId();
		sqlRoadLinkId = getMaxRoadLinkId();
		sqlAddressRangeId = getMaxAddressRangeId();

		setValidUnAddressedAddressRangeId();
	}

	/**
	 * Re-reads the maxima and drops any ids issued but not yet inserted: with a max of 500 and ids
	 * 501 and 502 handed out but not written, the next call after reset returns 501 again.
	 */
	void resetValues() {
		initValues();
	}

	/**
	 * Pre-increments, so each call returns a value one above the last: with a table max of 500,
	 * calls yield 501, 502 and so on. The two methods below follow the same pattern.
	 */
	int getSQLRoadNameId() {
		sqlRoadNameId += 1;
		return sqlRoadNameId;
	}

	int getSQLRoadLinkId() {
		sqlRoadLinkId += 1;
		return sqlRoadLinkId;
	}

	int getSQLAddressRangeId() {
		sqlAddressRangeId += 1;
		return sqlAddressRangeId;
	}

	int getMaxRoadNameId() {
		// max() with no GROUP BY always yields exactly one row, so the loop runs once; -1 survives
		// only when the query throws.
		int idFound = -1;

		try {
			String getIdSQL = "select max(rn.ROAD_NAME_ID) as ROAD_NAME_ID"
					+ " from RDF_ROAD_NAME rn";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				idFound = rs.getInt("ROAD_NAME_ID");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return idFound;
	}

	int getMaxRoadLinkId() {
		int idFound = -1;

		try {
			String getIdSQL = "select max(rl.ROAD_LINK_ID) as ROAD_LINK_ID"
					+ " from RDF_ROAD_LINK rl";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				idFound = rs.getInt("ROAD_LINK_ID");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return idFound;
	}

	int getMaxAddressRangeId() {
		int idFound = -1;

		try {
			String getIdSQL = "select max(ar.ADDRESS_RANGE_ID) as ADDRESS_RANGE_ID"
					+ " from RDF_ADDRESS_RANGE ar";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				idFound = rs.getInt("ADDRESS_RANGE_ID");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return idFound;
	}

	/**
	 * Same as getMaxAddressRangeId but limited to rows whose FORMAT is '$'; the result is 0 when
	 * no such row exists.
	 */
	int getValidUnAddressedAddressRangeId() {
		int idFound = -1;

		try {
			String getIdSQL = "select max(ar.ADDRESS_RANGE_ID) as ADDRESS_RANGE_ID"
					+ " from RDF_ADDRESS_RANGE ar" + " where ar.FORMAT = '$'";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				idFound = rs.getInt("ADDRESS_RANGE_ID");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return idFound;
	}

	void setValidUnAddressedAddressRangeId() {
		sqlValidUnAddressedAddressRangeId = getValidUnAddressedAddressRangeId();
	}

	/**
	 * A link's country is taken from its left admin place only; the right side is not consulted.
	 * Returns "" when the link or its admin place is missing, and the last row read if the join
	 * yields several.
	 */
	String getLinkIsoCountryCode(long linkID) {
		String isoCountryCode = "";

		try {
			String getIdSQL = "select ah.iso_country_code"
					+ " from rdf_link l, rdf_admin_hierarchy ah"
					+ " where l.link_id = ?"
					+ " and  l.left_admin_place_id = ah.admin_place_id";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			getIdStatement.setLong(1, linkID);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				isoCountryCode = rs.getString("ISO_COUNTRY_CODE");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isoCountryCode;
	}

	/**
	 * Same join as getLinkIsoCountryCode; -1 when nothing matches.
	 */
	int getLinkCountryId(long linkID) {
		int countryId = -1;

		try {
			String getIdSQL = "select ah.country_id"
					+ " from rdf_link l, rdf_admin_hierarchy ah"
					+ " where l.link_id = ?"
					+ " and  l.left_admin_place_id = ah.admin_place_id";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			getIdStatement.setLong(1, linkID);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				countryId = rs.getInt("COUNTRY_ID");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return countryId;
	}

	String getAdminIsoCountryCode(long adminPlaceID) {
		String isoCountryCode = "";

		try {
			String getIdSQL = "select ah.iso_country_code"
					+ " from rdf_admin_hierarchy ah"
					+ " where ah.admin_place_id = ?";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			getIdStatement.setLong(1, adminPlaceID);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				isoCountryCode = rs.getString("ISO_COUNTRY_CODE");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isoCountryCode;
	}

	/**
	 * Takes the id as a String and binds it with setString, unlike the long-keyed lookups around
	 * it.
	 */
	String getAdminName(String adminPlaceID) {
		String name = "";
		String nameTrans = "";

		try {
			// max() picks the greatest of the matching names and always returns one row; when none
			// match, getString reads SQL NULL and the method returns null rather than "".
			String getIdSQL = "select max(fn.name) as NAME"
					+ " from rdf_feature_names fns, rdf_feature_name fn"
					+ " where fns.feature_id = ?" + " and fns.owner = 'A'"
					+ " and fns.name_type = 'B'" + " and fns.is_exonym = 'N'"
					+ " and fns.name_id = fn.name_id";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			getIdStatement.setString(1, adminPlaceID);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				name = rs.getString("NAME");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return nameTrans.length() == 0 ? name : nameTrans;
	}

	int getAdminCountryId(long adminPlaceID) {
		int countryId = -1;

		try {
			String getIdSQL = "select ah.country_id"
					+ " from rdf_admin_hierarchy ah"
					+ " where ah.admin_place_id = ?";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			getIdStatement.setLong(1, adminPlaceID);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				countryId = rs.getInt("COUNTRY_ID");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return countryId;
	}

	/**
	 * Both values must match; -1 when no area has that code in that country, and the last row wins
	 * if several do.
	 */
	int getPostalAreaId(String postalCode, int countryId) {
		int postalAreaId = -1;

		try {
			String getIdSQL = "select pa.POSTAL_AREA_ID"
					+ " from rdf_postal_area pa"
					+ " where pa.postal_code = ?" + " and pa.country_id = ?";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			getIdStatement.setString(1, postalCode);

			getIdStatement.setInt(2, countryId);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				postalAreaId = rs.getInt("POSTAL_AREA_ID");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return postalAreaId;
	}

	/**
	 * count(1) always returns one row, so the result follows the count: 0 gives false, 1 or more
	 * gives true. If the query throws, numRecords keeps -1 and the method returns true.
	 */
	boolean isValidNodeReference(long nodeId) {
		int numRecords = -1;

		try {
			String getIdSQL = "select count(1) as NUM_RECORDS"
					+ " from rdf_node n" + " where n.node_id = ?";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			getIdStatement.setLong(1, nodeId);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				numRecords = rs.getInt("NUM_RECORDS");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return numRecords != 0;
	}

	/**
	 * Same counting rule as isValidNodeReference, applied to rdf_link.
	 */
	boolean isValidLinkReference(long linkId) {
		int numRecords = -1;

		try {
			String getIdSQL = "select count(1) as NUM_RECORDS"
					+ " from rdf_link l" + " where l.link_id = ?";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			getIdStatement.setLong(1, linkId);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				numRecords = rs.getInt("NUM_RECORDS");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return numRecords != 0;
	}

	/**
	 * Same counting rule as isValidNodeReference, applied to rdf_admin_place.
	 */
	boolean isValidAdminReference(long adminPlaceId) {
		int numRecords = -1;

		try {
			String getIdSQL = "select count(1) as NUM_RECORDS"
					+ " from rdf_admin_place ap"
					+ " where ap.admin_place_id = ?";

			PreparedStatement getIdStatement = con.prepareStatement(getIdSQL);

			getIdStatement.setLong(1, adminPlaceId);

			ResultSet rs = getIdStatement.executeQuery();

			while (rs.next()) {
				numRecords = rs.getInt("NUM_RECORDS");
			}

			getIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return numRecords != 0;
	}

	/**
	 * Finds the RDF_ACCESS row whose ten Y/N columns equal the flags exactly; each flag is written
	 * into the SQL text as 'Y' or 'N'. For example, with only automobiles set the text reads
	 * AUTOMOBILES = 'Y' and BUSES = 'N' and so on through MOTORCYCLES = 'N'. Returns -1 when no
	 * row matches, or the last ACCESS_ID read if several do.
	 */
	int getAccessId(DDFAccess access) {
		int accessIdFound = -1;

		try {
			String accessIdSQL = "select acc.ACCESS_ID" + " from RDF_ACCESS acc"
					+ " where acc.AUTOMOBILES = "
					+ (access.automobiles ? "'Y'" : "'N'") + " and "
					+ "acc.BUSES = " + (access.buses ? "'Y'" : "'N'")
					+ " and " + "acc.TAXIS = " + (access.taxis ? "'Y'" : "'N'")
					+ " and " + "acc.CARPOOLS = "
					+ (access.carpools ? "'Y'" : "'N'") + " and "
					+ "acc.PEDESTRIANS = "
					+ (access.pedestrians ? "'Y'" : "'N'") + " and "
					+ "acc.TRUCKS = " + (access.trucks ? "'Y'" : "'N'")
					+ " and " + "acc.DELIVERIES = "
					+ (access.deliveries ? "'Y'" : "'N'") + " and "
					+ "acc.EMERGENCY_VEHICLES = "
					+ (access.emergencyVehicles ? "'Y'" : "'N'") + " and "
					+ "acc.THROUGH_TRAFFIC = "
					+ (access.throughTraffic ? "'Y'" : "'N'") + " and "
					+ "acc.MOTORCYCLES = "
					+ (access.motorcycles ? "'Y'" : "'N'");

			PreparedStatement accessIdStatement = con
					.prepareStatement(accessIdSQL);

			ResultSet rs = accessIdStatement.executeQuery();

			while (rs.next()) {
				accessIdFound = rs.getInt("ACCESS_ID");
			}

			accessIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return accessIdFound;
	}

	DDFAccess getAccessRecord(long linkId) {
		DDFAccess access = new DDFAccess();

		// Fallbacks used when the link has no nav-link row: automobiles and buses allowed,
		// everything else denied.
		boolean automobiles = true;
		boolean buses = true;
		boolean carpools = false;
		boolean deliveries = false;
		boolean taxis = false;
		boolean trucks = false;
		boolean pedestrians = false;
		boolean motorcycles = false;
		boolean emergencyVehicles = false;
		boolean throughTraffic = false;

		try {
			String accessSQL = "select acc.AUTOMOBILES, acc.BUSES, acc.CARPOOLS, acc.DELIVERIES, acc.TAXIS, acc.TRUCKS, acc.PEDESTRIANS, acc.MOTORCYCLES, acc.EMERGENCY_VEHICLES, acc.THROUGH_TRAFFIC"
					+ " from RDF_NAV_LINK nl, RDF_ACCESS acc"
					+ " where nl.LINK_ID = "
					+ linkId
					+ " and "
					+ "nl.ACCESS_ID = acc.ACCESS_ID";

			PreparedStatement accessStatement = con.prepareStatement(accessSQL);

			ResultSet rs = accessStatement.executeQuery();

			while (rs.next()) {
				// Any value starting with Y counts as allowed and anything else as denied; a later
				// row overwrites an earlier one.
				automobiles = rs.getString("AUTOMOBILES").startsWith("Y");
				buses = rs.getString("BUSES").startsWith("Y");
				carpools = rs.getString("CARPOOLS").startsWith("Y");
				deliveries = rs.getString("DELIVERIES").startsWith("Y");
				taxis = rs.getString("TAXIS").startsWith("Y");
				trucks = rs.getString("TRUCKS").startsWith("Y");
				pedestrians = rs.getString("PEDESTRIANS").startsWith("Y");
				motorcycles = rs.getString("MOTORCYCLES").startsWith("Y");
				emergencyVehicles = rs.getString("EMERGENCY_VEHICLES")
						.startsWith("Y");
				throughTraffic = rs.getString("THROUGH_TRAFFIC").startsWith("Y");
			}

			accessStatement.close();

			// Copied only after the query succeeds; on a SQLException the returned object keeps
			// whatever DDFAccess's constructor set, not the fallbacks above.
			access.automobiles = automobiles;
			access.buses = buses;
			access.carpools = carpools;
			access.deliveries = deliveries;
			access.taxis = taxis;
			access.trucks = trucks;
			access.pedestrians = pedestrians;
			access.motorcycles = motorcycles;
			access.emergencyVehicles = emergencyVehicles;
			access.throughTraffic = throughTraffic;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return access;
	}

	/**
	 * Mirror of getAccessId for RDF_NAV_LINK_STATUS: all nine Y/N columns must match the flags; -1
	 * when no row does.
	 */
	int getStatusId(DDFStatus status) {
		int statusIdFound = -1;

		try {
			String statusIdSQL = "select nlst.STATUS_ID"
					+ " from RDF_NAV_LINK_STATUS nlst"
					+ " where nlst.IS_ALIGNED = "
					+ (status.isAligned ? "'Y'" : "'N'") + " and "
					+ "nlst.STUB_LINK = " + (status.stubLink ? "'Y'" : "'N'")
					+ " and " + "nlst.LONG_HAUL_NAV = "
					+ (status.longHaulNav ? "'Y'" : "'N'") + " and "
					+ "nlst.FULL_GEOMETRY = "
					+ (status.fullGeometry ? "'Y'" : "'N'") + " and "
					+ "nlst.IN_PROCESS_DATA = "
					+ (status.inProcessData ? "'Y'" : "'N'") + " and "
					+ "nlst.URBAN = " + (status.urban ? "'Y'" : "'N'")
					+ " and " + "nlst.TRANSPORT_VERIFIED = "
					+ (status.transportVerified ? "'Y'" : "'N'") + " and "
					+ "nlst.ENHANCED_GEOMETRY = "
					+ (status.enhancedGeometry ? "'Y'" : "'N'") + " and "
					+ "nlst.DETAILED_CITY = "
					+ (status.detailedCity ? "'Y'" : "'N'");

			PreparedStatement statusIdStatement = con
					.prepareStatement(statusIdSQL);

			ResultSet rs = statusIdStatement.executeQuery();

			while (rs.next()) {
				statusIdFound = rs.getInt("STATUS_ID");
			}

			statusIdStatement.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return statusIdFound;
	}

	/**
	 * Like getAccessRecord, but every fallback is false, so a link with no status row gets an
	 * all-false DDFStatus.
	 */
	DDFStatus getStatusRecord(long linkId) {

		DDFStatus status = new DDFStatus();

		boolean isAligned = false;
		boolean stubLink = false;
		boolean longHaulNav = false;
		boolean fullGeometry = false;
		boolean inProcessData = false;
		boolean urban = false;
		boolean transportVerified = false;
		boolean enhancedGeometry = false;
		boolean detailedCity = false;

		try {
			String statusSQL = "select nlst.IS_ALIGNED, nlst.STUB_LINK, nlst.LONG_HAUL_NAV, nlst.FULL_GEOMETRY, nlst.IN_PROCESS_DATA, nlst.URBAN, nlst.TRANSPORT_VERIFIED, nlst.ENHANCED_GEOMETRY, nlst.DETAILED_CITY"
					+ " from RDF_NAV_LINK nl, RDF_NAV_LINK_STATUS nlst"
					+ " where nl.LINK_ID = "
					+ linkId
					+ " and "
					+ "nl.STATUS_ID = nlst.STATUS_ID";

			PreparedStatement statusStatement = con.prepareStatement(statusSQL);

			ResultSet rs = statusStatement.executeQuery();

			// Reads each status column the same way getAccessRecord does: a leading Y means true.
			while (rs.next()) {
				isAligned = rs.getString("IS_ALIGNED").startsWith("Y");
				stubLink = rs.getString("STUB_LINK").startsWith("Y");
				longHaulNav = rs.getString("LONG_HAUL_NAV").startsWith("Y");
				fullGeometry = rs.getString("FULL_GEOMETRY").startsWith("Y");
				inProcessData = rs.getString("IN_PROCESS_DATA").startsWith("Y");
				urban = rs.getString("URBAN").startsWith("Y");
				transportVerified = rs.getString("TRANSPORT_VERIFIED")
						.startsWith("Y");
				enhancedGeometry = rs.getString("ENHANCED_GEOMETRY").startsWith("Y");
				detailedCity = rs.getString("DETAILED_CITY").startsWith("Y");
			}

			statusStatement.close();

			status.isAligned = isAligned;
			status.stubLink = stubLink;
			status.longHaulNav = longHaulNav;
			status.fullGeometry = fullGeometry;
			status.inProcessData = inProcessData;
			status.urban = urban;
			status.transportVerified = transportVerified;
			status.enhancedGeometry = enhancedGeometry;
			status.detailedCity = detailedCity;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return status;
	}
}
