/*
 * Runs the older DDFParser over several of the files DDFParser10Test uses and reuses that test's
 * static checks, so both parsers must agree on them. Every parse also asserts that the only event
 * was PARSING_COMPLETED.
 */
package com.velvorix.ddf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Parses the DDF files under src/test/resources/ddf/ with the older DDFParser the way
 * DDFParser10Test does: listener, loadDDFs, then wait for the parser thread. Each file here is
 * expected to parse without problems.
 */
public class DDFParserParseTest {

	private static DDFOpCollection parse(String name) throws Exception {
		DDFParser p = new DDFParser();
		List<String> commands = new ArrayList<>();
		p.addActionListener(e -> commands.add(e.getActionCommand()));
		p.loadDDFs(new File(DDFParserCommandLineTest.DATA, name));
		p.join();
		// The file name serves as the failure message. A failure event, or any second event, fails
		// the test here before the contents are checked.
		assertEquals(name, List.of(DDFParser.PARSING_COMPLETED), commands);
		return p.getParsedDDFs().get(0);
	}

	@Test
	public void doctypeAndProcessingInstructionBeforeTheRootAreSkipped() throws Exception {
		assertEquals(3301, parse("doctype.xml").addNodeOperations.get(0).pvid);
	}

	@Test
	public void microPointAddressesAreStoredAsTheirOwnKindWithTheirLinkReferences() throws Exception {
		DDFOpCollection c = parse("micropointaddresses.xml");

		assertEquals(1, c.modMicroPointAddressOperations.size());
		// The modified micro point address 3902 must be of its own class and refer to link 12 on
		// side R.
		DDFOpModifyMicroPointAddress modified = (DDFOpModifyMicroPointAddress) c.modMicroPointAddressOperations.get(0);
		assertEquals(3902, modified.pvid);
		assertEquals(12, modified.linkReferences.get(0).linkID);
		assertEquals("R", modified.linkReferences.get(0).side);

		assertEquals(1, c.addMicroPointAddressOperations.size());
		DDFOperation added = c.addMicroPointAddressOperations.get(0);
		assertEquals(3901, added.pvid);
		// The added micro point address 3901 must report the ADD type code.
		assertEquals(DDFOperation.ADD, added.getOperationType());
	}

	@Test
	public void modifiedAccessZonesNamesAndSignTextsAreKept() throws Exception {
		DDFParser10Test.assertModifiedConditionAndPOI(parse("references.xml"));
		DDFParser10Test.assertModifiedSignEntry(parse("signs.xml"));
	}

	@Test
	public void streetTypeIsTheTextOfItsNestedTypeElement() throws Exception {
		DDFParser10Test.assertLinkStreetTypes(parse("link-streettype.xml"));
	}
}
