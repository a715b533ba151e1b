/*
 * Exercises DDFParser10 on the data files under the shared DATA folder. Each test parses one file
 * through the helper in DDFParserCommandLineTest, which registers a listener, starts loadDDFs and
 * joins the parser thread, then checks the reported status and the operations of the first parsed
 * collection. The status field is written by parse and read afterwards, so a test must call parse
 * before asserting on it. Three static checks are reused by DDFParserParseTest, so the older
 * parser is held to the same results for the same files.
 */
package com.velvorix.ddf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolyline;

/**
 * Parses the DDF files under src/test/resources/ddf/ the way the program does: listener,
 * loadDDFs, then wait for the parser thread.
 */
public class DDFParser10Test {

	/**
	 * Action command of the first event the parser sent during the latest parse call, such as
	 * PARSING_COMPLETED or PARSING_FAILED; each call overwrites it.
	 */
	private String status;

	/**
	 * A fresh parser per call keeps collections from earlier files out of the result. Index 0 is
	 * the first collection, because only one file is given.
	 */
	private DDFOpCollection parse(String name) throws Exception {
		DDFParser10 p = new DDFParser10();
		// The get(0) throws if the listener received no event at all, so a parser that ends
		// without reporting fails the test here.
		status = DDFParserCommandLineTest.parse(p, new File(DDFParserCommandLineTest.DATA, name)).get(0);
		return p.getParsedDDFs().get(0);
	}

	/**
	 * Requires the list to hold exactly one operation, with the given PVID, numeric type,
	 * operation name and feature name. The operation's toString is the failure message, so a
	 * mismatch shows which operation was actually found.
	 */
	private static void assertOnlyOp(List<? extends DDFOperation> list, long pvid, int type, String opName, String feature) {
		assertEquals("operations in list of " + pvid, 1, list.size());
		DDFOperation op = list.get(0);
		assertEquals(pvid, op.pvid);
		assertEquals(op.toString(), type, op.getOperationType());
		assertEquals(op.toString(), opName, op.getOperationName());
		assertEquals(op.toString(), feature, op.getFeatureName());
	}

	@Test
	public void unknownElementBeforeGoodNavLinkAttributeFailsParsing() throws Exception {
		parse("navlink-unknown-element.xml");
		// The element is unknown, so the parser must report failure, not completion, even though a
		// valid attribute follows it.
		assertEquals(DDFParser10.PARSING_FAILED, status);
	}

	@Test
	public void everyOperationIsStoredInItsListAsItsOwnKind() throws Exception {
		DDFOpCollection c = parse("changes.xml");
		assertEquals(DDFParser10.PARSING_COMPLETED, status);

		// The type codes pair with the names in each assertion: 2 with Add, 4 with Modify and 8
		// with Delete.
		assertOnlyOp(c.modMicroPointAddressOperations, 802, 4, "Modify", "Micropoint address");
		assertOnlyOp(c.addMicroPointAddressOperations, 801, 2, "Add", "Micropoint address");
		// everything below comes after the modified micro point address in the file
		assertOnlyOp(c.modLinkOperations, 12, 4, "Modify", "Link");
		assertOnlyOp(c.modLaneOperations, 502, 4, "Modify", "Lane");
		assertOnlyOp(c.modConditionOperations, 302, 4, "Modify", "Condition");
		assertOnlyOp(c.modCartoOperations, 602, 4, "Modify", "Carto");
		assertOnlyOp(c.modPOIOperations, 401, 4, "Modify", "POI");
		assertOnlyOp(c.addConditionOperations, 301, 2, "Add", "Condition");
		assertOnlyOp(c.addLaneOperations, 501, 2, "Add", "Lane");
		assertOnlyOp(c.addCartoOperations, 601, 2, "Add", "Carto");
		assertOnlyOp(c.addComplexFeatureOperations, 701, 2, "Add", "Complex feature");
		assertOnlyOp(c.delSignOperations, 201, 8, "Delete", "Sign");
		assertOnlyOp(c.delPOIOperations, 402, 8, "Delete", "POI");

		// the generic deletes are also listed for the map geometry lookup
		assertEquals(2, c.genericDeleteOperations.size());
		// The generic delete list keeps file order: the sign 201 comes before the POI 402. These
		// are the same two operations as in delSignOperations and delPOIOperations.
		assertEquals(201, c.genericDeleteOperations.get(0).pvid);
		assertEquals(402, c.genericDeleteOperations.get(1).pvid);
	}

	@Test
	public void clearEmptiesEveryList() throws Exception {
		DDFOpCollection c = parse("changes.xml");
		// The collection was filled from changes.xml, so clear must empty lists that held
		// operations.
		c.clear();
		assertTrue(c.isEmpty());
		// The generic delete list is asserted on its own, in addition to isEmpty, so clear must
		// empty it as well.
		assertTrue(c.genericDeleteOperations.isEmpty());
	}

	@Test
	public void modifiedAttributesAndReferencesReachTheirFields() throws Exception {
		DDFOpCollection c = parse("changes.xml");

		// The casts also check the class chosen for each operation. The access flag and the
		// per-vehicle value show that the link's access attributes were copied from the change.
		DDFOpModifyLink link = (DDFOpModifyLink) c.modLinkOperations.get(0);
		assertTrue(link.linkAccessAttributesModified);
		assertEquals(DDFOperation.MODIFY, link.opAutomobiles);

		DDFOpModifyLane lane = (DDFOpModifyLane) c.modLaneOperations.get(0);
		assertTrue(lane.laneAccessAttributesModified);
		assertEquals(DDFOperation.MODIFY, lane.opBuses);

		// The modified POI must be a DDFOpAddPOI for the cast to pass. Its first link reference
		// points at link 11.
		DDFOpAddPOI poi = (DDFOpAddPOI) c.modPOIOperations.get(0);
		assertNotNull("link references of the modified POI", poi.linkRefs);
		assertEquals(11, poi.linkRefs.get(0).linkPVID);

		DDFOpAddCondition cond = (DDFOpAddCondition) c.addConditionOperations.get(0);
		// For this condition attribs must be a ConditionTransport, with speed limit type 2.
		assertEquals(2, ((ConditionTransport) cond.attribs).speedLimitType);
	}

	@Test
	public void driverAlertSignValidityTimeAboveAByteIsStored() throws Exception {
		DDFOpCollection c = parse("driver-alert.xml");
		assertEquals(DDFParser10.PARSING_COMPLETED, status);
		DDFOpAddCondition cond = (DDFOpAddCondition) c.addConditionOperations.get(0);
		// 200 does not fit a signed Java byte, whose maximum is 127. If the value passed through a
		// byte, it would read back as -56 and the assertion would fail.
		assertEquals(200, ((ConditionDriverAlert) cond.attribs).signValidityTime);
	}

	@Test
	public void geometryGettersReadTheRightCoordinates() throws Exception {
		DDFOpCollection c = parse("changes.xml");

		DDFOpAddLane lane = (DDFOpAddLane) c.addLaneOperations.get(0);
		// lat, lon, z of the first and the last point
		lane.addGeometry(new MapDisplayObjectPolyline(new double[] { 52.0, 13.0, 0, 52.5, 13.5, 0 }, null));
		assertArrayEquals(new double[] { 52.0, 52.5 }, lane.getLats(), 0);
		assertArrayEquals(new double[] { 13.0, 13.5 }, lane.getLons(), 0);

		// For both the carto and the complex feature operation, the box is set with X as longitude
		// and Y as latitude. getMaxLonWgs must then return maxX, which is 13.5.
		for (DDFOperation op : new DDFOperation[] { c.addCartoOperations.get(0), c.addComplexFeatureOperations.get(0) }) {
			op.boundingBox.minX = 13.0;
			op.boundingBox.maxX = 13.5;
			op.boundingBox.minY = 52.0;
			op.boundingBox.maxY = 52.5;
			assertEquals(op.toString(), 13.5, op.getMaxLonWgs(), 0);
		}
	}

	@Test
	public void doctypeAndProcessingInstructionBeforeTheRootAreSkipped() throws Exception {
		DDFOpCollection c = parse("doctype.xml");
		assertEquals(DDFParser10.PARSING_COMPLETED, status);
		// Node 3301 is the node added in doctype.xml. Finding it proves the root and its children
		// were read after the prolog.
		assertEquals(3301, c.addNodeOperations.get(0).pvid);
	}

	@Test
	public void namesKeepTheirWholeTextAndMayBeEmpty() throws Exception {
		DDFOpCollection c = parse("names.xml");
		assertEquals(DDFParser10.PARSING_COMPLETED, status);
		DDFFeatureName fn = ((DDFOpModifyComplexFeature) c.modComplexFeatureOperations.get(0)).featureNames.get(0);
		// The name holds an accented letter and an ampersand and must arrive as one whole string.
		// oldName must be the empty string, not null.
		assertEquals("Caf\u00e9 & Bar", fn.name);
		assertEquals("", fn.oldName);
	}

	/** The street types of link-streettype.xml; DDFParserParseTest checks the older parser with it. */
	static void assertLinkStreetTypes(DDFOpCollection c) {
		// The street type is the text of the nested element: RUE for the first added link and AV
		// for the second.
		assertEquals("RUE", ((DDFOpAddLink) c.addLinkOperations.get(0)).names.get(0).streettype);
		assertEquals("AV", ((DDFOpAddLink) c.addLinkOperations.get(1)).names.get(0).streettype);
	}

	@Test
	public void streetTypeIsTheTextOfItsNestedTypeElement() throws Exception {
		// The status is checked after the helper, because parse sets it while building the
		// argument.
		assertLinkStreetTypes(parse("link-streettype.xml"));
		assertEquals(DDFParser10.PARSING_COMPLETED, status);

		DDFOpCollection c = parse("navlink-streettype.xml");
		assertEquals(DDFParser10.PARSING_COMPLETED, status);
		assertEquals("RUE", ((DDFOpAddNavLink) c.addNavLinkOperations.get(0)).names.get(0).streettype);
		assertEquals("AV", ((DDFOpAddNavLink) c.addNavLinkOperations.get(1)).names.get(0).streettype);
	}

	@Test
	public void signTextAttributesAndItsTextMakeOneEntry() throws Exception {
		DDFOpCollection c = parse("signs.xml");
		assertEquals(DDFParser10.PARSING_COMPLETED, status);

		// The sign's attributes (text type, number, direction) and its text must form a single
		// Entry. A second entry would mean they were stored separately.
		List<DDFOpAddSign.Entry> added = ((DDFOpAddSign) c.addSignOperations.get(0)).signText;
		assertEquals(1, added.size());
		assertEquals("T", added.get(0).textType);
		assertEquals(2, added.get(0).textNumber);
		assertEquals("N", added.get(0).directionCode);
		assertEquals("Berlin", added.get(0).text);

		assertModifiedSignEntry(c);
	}

	/** The modified sign of signs.xml; DDFParserParseTest checks the older parser with it. */
	static void assertModifiedSignEntry(DDFOpCollection c) {
		List<DDFOpAddSign.Entry> modified = ((DDFOpAddSign) c.modSignOperations.get(0)).signText;
		assertEquals(1, modified.size());
		// The modified sign keeps its sequence number 4 along with its direction and text in one
		// entry.
		assertEquals(4, modified.get(0).sequenceNumber);
		assertEquals("S", modified.get(0).directionCode);
		assertEquals("Potsdam", modified.get(0).text);
	}

	/**
	 * The modified condition and POI of references.xml; DDFParserParseTest checks the older parser
	 * with them.
	 */
	static void assertModifiedConditionAndPOI(DDFOpCollection c) {
		// Both access flags of the modified condition must be false after parsing.
		DDFAccess acc = ((DDFOpAddCondition) c.modConditionOperations.get(0)).acc;
		assertFalse("automobiles", acc.automobiles);
		assertFalse("buses", acc.buses);

		DDFOpModifyPOI poi = (DDFOpModifyPOI) c.modPOIOperations.get(0);
		assertEquals("Fish & Chips", poi.name);
		// List.of(332L) equals only a list of Long values holding exactly 332. So zoneIds must
		// contain Long values and leave out the deleted zone 331.
		assertEquals("the deleted zone 331 is not listed", List.of(332L), poi.zoneIds);
	}

	@Test
	public void modifiedAccessZonesAndLinkReferencesAreKept() throws Exception {
		DDFOpCollection c = parse("references.xml");
		assertEquals(DDFParser10.PARSING_COMPLETED, status);
		assertModifiedConditionAndPOI(c);

		// The added point address refers to link 11 on side L.
		DDFLinkReference ref = ((DDFOpAddPointAddress) c.addPointAddressOperations.get(0)).linkReferences.get(0);
		assertEquals(11, ref.linkID);
		assertEquals("L", ref.side);
	}
}
