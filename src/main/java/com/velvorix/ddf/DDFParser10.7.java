package com.velvorix.ddf;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Streaming parser for DDF operation sections. Each section method consumes events up to its own
 * closing element and stores the finished operations in the collection.
 */
public class DDFParser10 extends Thread {

	Logger logger;

	/**
	 * Reads the Add_Conditions section. A condition collects every following element until the
	 * next Add_Condition or the closing Add_Conditions tag, and is stored then. Failures are
	 * gathered in allOK so that parsing continues and every problem gets logged.
	 */
	private boolean addConditions(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyCondition condition = null;
		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;
			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("Add_Condition".equals(parser.getLocalName())) {
					if (condition != null)
						collection.storeAdd(condition);
					condition = new DDFOpModifyCondition(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Condition_Type".equals(parser.getAttributeLocalName(i)))
							condition.conditionType = Integer.parseInt(parser.getAttributeValue(i));
						else if ("PVID".equals(parser.getAttributeLocalName(i))) {
							condition.pvid = Long.parseLong(parser.getAttributeValue(i));
						} else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							// The operation must be exactly "add". Any other value is logged and
							// fails the result, but the condition is still built and stored.
							if (!parser.getAttributeValue(i).equals("add")) {
								this.logger.error("add-Condition with invalid operation type " + parser.getAttributeValue(i));
								allOK = false;
							}
						} else
							logAttributeError(parser, i, collection.fileName);
					}
				} else if ("LinkStrand".equals(parser.getLocalName()))
					allOK &= parseLinkStrand(parser, condition, collection.fileName);
				else if ("LaneStrand".equals(parser.getLocalName()))
					allOK &= parseLaneStrand(parser, condition, collection.fileName);
				else if ("Attributes".equals(parser.getLocalName())) {
					/* ignore skip */
				} else if ("AdditionalContext".equals(parser.getLocalName()))
					allOK &= parseAdditionalContext(parser, condition, collection.fileName);
				else if ("Attribute".equals(parser.getLocalName())) {
					// An Attribute met before the first Add_Condition is ignored and leaves the
					// result unchanged.
					if (condition == null)
						break;
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					// An attribute the condition does not take is next offered to its access
					// characteristics. Only when both reject it is it reported.
					if (false == condition.storeAttribute(attTypeValue))
						if (false == applyAccessCharacteristics(condition.access, attTypeValue, null)) {
							this.logger
									.error("Unknown add-condition attribute in file " + collection.fileName + " line " + parser.getLocation().getLineNumber()
											+ " attType=" + attTypeValue[0] + " value=" + attTypeValue[1]
											+ " condition type: " + condition.conditionType);
							if ("Direction".equals(attTypeValue[0]))
								condition.direction = Integer.parseInt(attTypeValue[1]);
							else if ("DirectionClosure".equals(attTypeValue[0]))
								condition.directionClosure = Integer.parseInt(attTypeValue[1]);
							else if (!applyAccessCharacteristics(condition.access, attTypeValue, null)) {
								allOK = false;
								this.logger.error(
										"Unknown condition attribute in file " + collection.fileName + " line " + parser.getLocation().getLineNumber()
												+ " attType=" + attTypeValue[0] + " value=" + attTypeValue[1]);
							}
						}
				} else {
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				if ("Add_Conditions".equals(parser.getLocalName())) {
					if (condition != null)
						collection.storeAdd(condition);
					return allOK;
				}
				break;
			}
		}
		// Input that ends without the closing Add_Conditions tag returns here, and the last
		// condition is not stored.
		return allOK;
	}

	/**
	 * @param parser current XML stream reader
	 * @return true in case of success
	 * @throws XMLStreamException in case of stream inconsistency
	 */
	private boolean parseLaneStrand(final XMLStreamReader parser, final DDFOpAddCondition condition, final String fileName) throws XMLStreamException {
		boolean allOK = true;
		boolean finished = false;
		if (condition.laneStrands == null)
			condition.laneStrands = new ArrayList<>(2);
		// A new strand is appended before its children are read, and every child below writes into
		// the last strand in the list, so strands keep document order. The list is created on
		// first use, so it stays null for a condition without lane strands.
		condition.laneStrands.add(condition.new Strand());
		/* add attributes in any case */
		for (int i = 0; i < parser.getAttributeCount(); ++i) {
			if ("Operation".equals(parser.getAttributeLocalName(i)))
				condition.laneStrands.get(condition.laneStrands.size() - 1).operationType = DDFOperation
						.operationNameToConst(parser.getAttributeValue(i));
			else {
				// An unknown attribute is only logged here. It does not change the result.
				logAttributeError(parser, i, fileName);
			}
		}
		// The method returns on the matching LaneStrand end tag, so the caller's loop resumes
		// right after this element.
		while (parser.hasNext() && !finished) {
			final int xmlEvtLinkStrand = parser.next();
			switch (xmlEvtLinkStrand) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;
			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("LaneID".equals(parser.getLocalName())) {
					// This moves onto the text event. The lane ID must be the first thing inside
					// the element, or parseLong throws a NumberFormatException out of this method.
					parser.next();
					condition.laneStrands.get(condition.laneStrands.size() - 1).strandIDList.add(Long.valueOf(Long.parseLong(parser.getText())));
				} else if ("NodeID".equals(parser.getLocalName())) {
					parser.next();
					condition.laneStrands.get(condition.laneStrands.size() - 1).nodeId = Long.parseLong(parser.getText());
				} else {
					allOK = false;
					logElementUnkown(parser, fileName);
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				if ("LaneStrand".equals(parser.getLocalName())) {
					finished = true;
				}
				break;

			}
		}

		return allOK;
	}

	/**
	 * @param parser current XML stream reader
	 * @return true in case of success
	 * @throws XMLStreamException in case of stream inconsistency
	 */
	private boolean parseLinkStrand(final XMLStreamReader parser, final DDFOpAddCondition condition, final String fileName) throws XMLStreamException {
		boolean allOK = true;
		boolean finished = false;
		if (condition.linkStrands == null)
			condition.linkStrands = new ArrayList<>(2);
		// A new strand is appended before its children are read, and every child below writes into
		// the last strand in the list. The list is created on first use only.
		condition.linkStrands.add(condition.new Strand());
		/* add attributes in any case */
		for (int i = 0; i < parser.getAttributeCount(); ++i) {
			if ("Operation".equals(parser.getAttributeLocalName(i)))
				condition.linkStrands.get(condition.linkStrands.size() - 1).operationType = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
			else {
				logAttributeError(parser, i, fileName);
				allOK = false;
			}
		}
		while (parser.hasNext() && !finished) {
			final int xmlEvtLinkStrand = parser.next();
			switch (xmlEvtLinkStrand) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;
			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("LinkID".equals(parser.getLocalName())) {
					// This moves onto the text event. The link ID must be the first thing inside
					// the element, or parseLong throws a NumberFormatException.
					parser.next();
					condition.linkStrands.get(condition.linkStrands.size() - 1).strandIDList.add(Long.valueOf(Long.parseLong(parser.getText())));
				} else if ("NodeID".equals(parser.getLocalName())) {
					parser.next();
					condition.linkStrands.get(condition.linkStrands.size() - 1).nodeId = Long.parseLong(parser.getText());
				} else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				if ("LinkStrand".equals(parser.getLocalName())) {
					finished = true;
				}
				break;

			}
		}

		return allOK;
	}

	/**
	 * @param parser current XML stream reader
	 * @return true in case of success
	 * @throws XMLStreamException in case of stream inconsistency
	 */
	private boolean modifyLinks(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyLink currentLink = null;
		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;

			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);
				} else if ("Attribute".equals(parser.getLocalName())) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyLinkAttribute(currentLink, attTypeValue, null);
				} else if ("LinkStreetNames".equals(parser.getLocalName()) || "StreetName".equals(parser.getLocalName())) {
					// StreetName is accepted as well as LinkStreetNames as the start of the name
					// block. Before any Modify_Link has been seen, the block is skipped.
					if (currentLink == null)
						break;
					currentLink.linkStreetNamesModified = true;
					allOK &= parseLinkStreetnames(parser, currentLink, collection.fileName);
					currentLink.opNames = 4;
				} else if ("LinkTopology".equals(parser.getLocalName()) || "Attributes".equals(parser.getLocalName())) {
					// Only the flag is set here. The StartNodeID and EndNodeID children inside the
					// topology are handled by their own branches as the loop goes on.
					if ("LinkTopology".equals(parser.getLocalName())) {
						currentLink.linkTopologyModified = true;
					}
				} else if ("StartNodeID".equals(parser.getLocalName())) {
					// This moves onto the ID text before the null check, so the text is passed
					// over even when no link is open.
					parser.next();
					if (currentLink == null)
						break;
					currentLink.startNodeID = Long.parseLong(parser.getText());
					currentLink.opStartNodeID = 4;
				} else if ("EndNodeID".equals(parser.getLocalName())) {
					parser.next();
					if (currentLink == null)
						break;
					currentLink.endNodeID = Long.parseLong(parser.getText());
					currentLink.opEndNodeID = 4;
				} else if ("Coordinates".equals(parser.getLocalName())) {
					if (currentLink == null)
						break;
					currentLink.linkCoordinatesModified = true;
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser, collection.fileName);
					currentLink.opCoordinates = 4;
				} else if ("LinkAdminReference".equals(parser.getLocalName())) {
					currentLink.linkAdminReferenceModified = true;
					allOK &= parseLinkAdminReference(parser, currentLink, collection.fileName);
				} else if ("LinkPostalReference".equals(parser.getLocalName())) {
					currentLink.linkPostalReferenceModified = true;
					allOK &= parseLinkPostalReference(parser, currentLink, collection.fileName);
				} else if ("LinkZoneReference".equals(parser.getLocalName())) {
					currentLink.linkZoneReferenceModified = true;
					allOK &= parseLinkZoneReference(parser, currentLink, collection.fileName);
				} else if ("LinkTMCs".equals(parser.getLocalName())) {
					allOK &= parseLinkTMCs(parser, currentLink, collection.fileName);
				} else if ("Modify_Link".equals(parser.getLocalName())) {
					// The previous link is stored only when the next Modify_Link starts or when
					// Modify_Links closes. Until then, each link collects all the elements that
					// follow it.
					if (currentLink != null)
						collection.storeModify(currentLink);
					currentLink = new DDFOpModifyLink(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						final String attName = parser.getAttributeLocalName(i);
						// PVID is trimmed before parsing, so surrounding whitespace is accepted. A
						// non-numeric value throws a NumberFormatException out of this method.
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				// Reaching the section's closing tag stores the last link and returns. Input that
				// ends first leaves the loop without storing it.
				if ("Modify_Links".equals(parser.getLocalName())) {
					if (currentLink != null)
						collection.storeModify(currentLink);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}

	private boolean modifyNavLinks(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyNavLink currentNavLink = null;
		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;
			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, currentNavLink, collection.fileName);
				} else if ("Attribute".equals(parser.getLocalName())) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyNavLinkAttribute(currentNavLink, attTypeValue, null);
				} else if ("NavlinkStreetNames".equals(parser.getLocalName()) || "StreetName".equals(parser.getLocalName())) {
					if (currentNavLink == null)
						break;
					currentNavLink.linkStreetNamesModified = true;
					allOK &= parseStreetnames(parser, currentNavLink, collection.fileName);
					currentNavLink.opNames = 4;
				} else if ("LinkTopology".equals(parser.getLocalName()) || "Attributes".equals(parser.getLocalName())) {
					// Only the flag is set here. The StartNodeID and EndNodeID children inside the
					// topology are handled by their own branches as the loop goes on.
					if ("LinkTopology".equals(parser.getLocalName())) {
						currentNavLink.linkTopologyModified = true;
					}
				} else if ("StartNodeID".equals(parser.getLocalName())) {
					parser.next();
					if (currentNavLink == null)
						break;
					currentNavLink.startNodeID = Long.parseLong(parser.getText());
					currentNavLink.opStartNodeID = 4;
				} else if ("EndNodeID".equals(parser.getLocalName())) {
					parser.next();
					if (currentNavLink == null)
						break;
					currentNavLink.endNodeID = Long.parseLong(parser.getText());
					currentNavLink.opEndNodeID = 4;
				} else if ("Coordinates".equals(parser.getLocalName())) {
					if (currentNavLink == null)
						break;
					currentNavLink.linkCoordinatesModified = true;
					currentNavLink.coordinatesXYZ = parseCoordinatesXYZ(parser, collection.fileName);
					currentNavLink.opCoordinates = 4;
				} else if ("LinkAdminReference".equals(parser.getLocalName())) {
					currentNavLink.linkAdminReferenceModified = true;
					allOK &= parseNavLinkAdminReference(parser, currentNavLink, collection.fileName);
				} else if ("LinkPostalReference".equals(parser.getLocalName())) {
					currentNavLink.linkPostalReferenceModified = true;
					allOK &= parseNavLinkPostalReference(parser, currentNavLink, collection.fileName);
				} else if ("LinkZoneReference".equals(parser.getLocalName())) {
					currentNavLink.linkZoneReferenceModified = true;
					allOK &= parseNavLinkZoneReference(parser, currentNavLink, collection.fileName);
				} else if ("NavlinkTMCs".equals(parser.getLocalName())) {
					allOK &= parseNavlinkTMCs(parser, currentNavLink, collection.fileName);
				} else if ("Modify_NavLink".equals(parser.getLocalName())) {
					// The previous navlink is stored only when the next Modify_NavLink starts or
					// when Modify_NavLinks closes.
					if (currentNavLink != null)
						collection.storeModify(currentNavLink);
					currentNavLink = new DDFOpModifyNavLink(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						final String attName = parser.getAttributeLocalName(i);
						if ("PVID".equals(attName))
							currentNavLink.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentNavLink.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentNavLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				// Reaching the section's closing tag stores the last navlink and returns.
				if ("Modify_NavLinks".equals(parser.getLocalName())) {
					if (currentNavLink != null)
						collection.storeModify(currentNavLink);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}

	private boolean addLinks(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
		DDFOpAddLink currentLink = null;
		boolean allOK = true;
		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* for early termination of case switch (without a label) only */
				break;

			case XMLStreamConstants.START_ELEMENT:
			default:
				/* link start element */
				final String elmLocalName = parser.getLocalName();
				if ("Attribute".equals(elmLocalName)) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyLinkAttribute(currentLink, attTypeValue, null);
				} else if ("LinkStreetNames".equals(elmLocalName) || "StreetName".equals(elmLocalName)) {
					allOK &= parseLinkStreetnames(parser, currentLink, collection.fileName);

				} else if ("Attributes".equals(elmLocalName)) {
					/* container element only */
				} else if ("Coordinates".equals(elmLocalName)) {
					if (currentLink == null)
						break;
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser, collection.fileName);
				} else if ("Add_Link".equals(elmLocalName)) {
					/* store old link and start with new link */
					if (currentLink != null)
						collection.storeAdd(currentLink);
					// The line number of the Add_Link tag is kept with the operation for later
					// messages.
					currentLink = new DDFOpAddLink(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						final String attName = parser.getAttributeLocalName(i);
						// PVID is trimmed, while Feature_Code is kept exactly as written.
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else if ("LinkTopology".equals(elmLocalName)) {
					// The topology is read by position, not by element name. The first child must
					// hold the start node ID and the second the end node ID, each as plain text.
					// nextTag skips whitespace and comments but throws on any other text, so the
					// order of the two IDs matters.
					parser.nextTag();
					parser.next(); // jump to value
					if (currentLink == null)
						break;
					currentLink.startNodeID = Long.parseLong(parser.getText().trim());
					// From here the reader moves on to the end node's text. The closing tags that
					// follow are passed over by the END_ELEMENT case of the loop.
					parser.nextTag(); // jump to end of start node id
					parser.nextTag();  // jump to end node id
					parser.next(); // XMLStreamConstants.CHARACTERS
					currentLink.endNodeID = Long.parseLong(parser.getText().trim());
				} else if ("AdditionalContext".equals(elmLocalName)) {
					allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);
				} else if ("LinkTMCs".equals(elmLocalName)) {
					allOK &= parseLinkTMCs(parser, currentLink, collection.fileName);
				} else if ("LinkAdminReference".equals(elmLocalName)) {
					allOK &= parseLinkAdminReference(parser, currentLink, collection.fileName);
				} else if ("LinkPostalReference".equals(elmLocalName)) {
					allOK &= parseLinkPostalReference(parser, currentLink, collection.fileName);
				} else if ("LinkZoneReference".equals(elmLocalName)) {
					// The published flag is set before parsing, so it stays set even when parsing
					// the reference fails.
					currentLink.linkZoneReferencePublished = true;
					allOK &= parseLinkZoneReference(parser, currentLink, collection.fileName);
				} else {
					/* unknown tag */
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
				break;

			case XMLStreamConstants.END_ELEMENT:
				// The last link is stored only here. Input that ends without the closing Add_Links
				// tag returns below without it.
				if ("Add_Links".equals(parser.getLocalName())) {
					if (currentLink != null)
						collection.storeAdd(currentLink);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}

}
