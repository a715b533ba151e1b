package com.velvorix.ddf;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Each section method consumes events from the current reader position until its own closing tag.
 * It returns false if any element or attribute was rejected, and it keeps going after errors.
 */
public class DDFParser extends Thread {
	Logger logger;

	/**
	 * Reads a Modify_Nodes section. A node is stored when the next Modify_Node starts or when the
	 * section closes. If the stream ends first, the pending node is not stored.
	 */
	private boolean modifyNodes(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyNode node = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				// Only the section's own closing tag ends the loop. Closing tags of child elements
				// fall through and are ignored.
				if ("Modify_Nodes".equals(parser.getLocalName())) {
					if (node != null)
						collection.storeModify(node);
					return allOK;
				}
				break;
			// Start tags and every other event type not listed above land here and are dispatched
			// by local name.
			default:
				if ("Modify_Node".equals(parser.getLocalName())) {
					if (node != null) {
						collection.storeModify(node);
					}
					node = new DDFOpModifyNode(parser.getLocation()
							.getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							node.pvid = Long.parseLong(parser
									.getAttributeValue(i));
						} else if ("GDF_Feature_Code".equals(parser
								.getAttributeLocalName(i))) {
							node.gdfFeatureCode = Integer.parseInt(parser
									.getAttributeValue(i));
						} else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, node,
							collection.fileName);
				} else if ("Coordinates".equals(parser.getLocalName())) {
					double[][] coordsXYZ = parseCoordinatesXYZ(parser,
							collection.fileName);
					// A node must have exactly one coordinate. Extra coordinates are logged and
					// flagged, and only the first one is stored.
					if (coordsXYZ.length != 1) {
						logger
								.error("Node coordinates are length is not 1 - nodes with more than one coordinate are not spec conform  in file "
										+ collection.fileName
										+ " line "
										+ parser.getLocation()
												.getLineNumber());
						allOK = false;
					}
					if (null != node) {
						// Longitude and latitude are scaled by 100000 and cast to int, which
						// truncates toward zero, so 52.5 becomes 5250000 and -0.000009 becomes 0.
						// Z is not scaled and only its fractional part is dropped.
						node.x = (int) (coordsXYZ[0][0] * 100000);
						node.y = (int) (coordsXYZ[0][1] * 100000);
						node.z = (int) (coordsXYZ[0][2]);
					}
				} else if ("Attributes".equals(parser.getLocalName())) {
				} else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					if (!"AlignedNode".equals(attTypeValue[0])) {
						logger.error("Unknown Node attribute: "
								+ attTypeValue[0] + " value="
								+ attTypeValue[1]);
					}
					if (null != node) {
						// The node counts as aligned only when the value's first character is 'Y'.
						// An empty value makes charAt throw.
						node.isAligned = attTypeValue[1].charAt(0) == 'Y';
					}
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
			}
		}
		return allOK;
	}

	/**
	 * Reads a Modify_Conditions section. A condition is stored when the next Modify_Condition
	 * starts or when the section closes.
	 */
	private boolean modifyConditions(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpAddCondition cond = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Modify_Conditions".equals(parser.getLocalName())) {
					if (cond != null)
						collection.storeModify(cond);
					return allOK;
				}
				break;
			default:
				if ("Attributes".equals(parser.getLocalName())) {
				} else if ("Attribute".equals(parser.getLocalName())) {
					// continue restarts the while loop, so an Attribute seen before any
					// Modify_Condition is skipped without being parsed.
					if (cond == null)
						continue;
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					cond.acc = new DDFAccess();
					// Access characteristics are tried first, and only attributes they reject go
					// to the condition. The attribute is reported as unknown only when both reject
					// it.
					if (false == applyAccessCharacteristics(cond.acc,
							attTypeValue, null)) {
						if (false == cond.storeAttribute(attTypeValue)) {
							logger
									.error("Unknown modify-condition attribute "
											+ "Type:"
											+ attTypeValue[0]
											+ " Value:"
											+ attTypeValue[1]
											+ " op:" + attTypeValue[2] + " in line "
											+ parser.getLocation()
													.getLineNumber()
											+ " of file " + collection.fileName
											+ " condition type: "
											+ cond.conditionType);
							allOK = false;
						}
					}
				} else if ("Modify_Condition".equals(parser.getLocalName())) {
					if (cond != null)
						collection.storeModify(cond);
					cond = new DDFOpAddCondition(parser.getLocation()
							.getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Condition_Type".equals(parser
								.getAttributeLocalName(i))) {
							cond.conditionType = Integer.parseInt(parser
									.getAttributeValue(i));
						} else if ("PVID".equals(parser.getAttributeLocalName(i))) {
							cond.pvid = Long
									.parseLong(parser.getAttributeValue(i));
						} else if ("Operation".equals(parser
								.getAttributeLocalName(i))) {
							// The comparison is case-sensitive, and this section accepts only
							// "Modify" with a capital M.
							if (!parser.getAttributeValue(i).equals("Modify")) {
								logger.error("modify-Condition "
										+ "with invalid operation type "
										+ parser.getAttributeValue(i));
								allOK = false;
							}
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, cond,
							collection.fileName);
				} else if ("LaneStrand".equals(parser.getLocalName())) {
					allOK &= parseLaneStrand(parser, cond, collection.fileName);
				} else if ("LinkStrand".equals(parser.getLocalName())) {
					allOK &= parseLinkStrand(parser, cond, collection.fileName);
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
			}
		}
		return allOK;
	}

	/**
	 * Reads an Add_Conditions section. A condition is stored when the next Add_Condition starts or
	 * when the section closes.
	 */
	private boolean addConditions(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyCondition condition = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Add_Conditions".equals(parser.getLocalName())) {
					if (condition != null)
						collection.storeAdd(condition);
					return allOK;
				}
				break;
			default:
				if ("Attribute".equals(parser.getLocalName())) {
					// continue restarts the while loop, so an Attribute seen before any
					// Add_Condition is skipped without being parsed.
					if (condition == null)
						continue;
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					// Here the order is reversed: the condition's own attributes are tried first,
					// and then the access characteristics.
					if (false == condition.storeAttribute(attTypeValue)) {
						if (false == applyAccessCharacteristics(
								condition.access, attTypeValue, null)) {
							logger.error("Unknown add-condition attribute in file "
									+ collection.fileName
									+ " line "
									+ parser.getLocation().getLineNumber()
									+ " attType="
									+ attTypeValue[0]
									+ " value="
									+ attTypeValue[1]
									+ " condition type: "
									+ condition.conditionType);
							// Direction and DirectionClosure are parsed as integers. This is
							// reached only after neither storeAttribute nor the access
							// characteristics accepted the attribute.
							if ("Direction".equals(attTypeValue[0])) {
								condition.direction = Integer
										.parseInt(attTypeValue[1]);
							} else if ("DirectionClosure"
									.equals(attTypeValue[0])) {
								condition.directionClosure = Integer
										.parseInt(attTypeValue[1]);
							} else if (!applyAccessCharacteristics(
									condition.access, attTypeValue, null)) {
								allOK = false;
								logger.error("Unknown condition attribute in file "
										+ collection.fileName
										+ " line "
										+ parser.getLocation()
												.getLineNumber()
										+ " attType="
										+ attTypeValue[0]
										+ " value="
										+ attTypeValue[1]);
							}
						}
					}
				} else if ("Add_Condition".equals(parser.getLocalName())) {
					if (condition != null)
						collection.storeAdd(condition);
					condition = new DDFOpModifyCondition(parser.getLocation()
							.getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Condition_Type".equals(parser
								.getAttributeLocalName(i))) {
							condition.conditionType = Integer.parseInt(parser
									.getAttributeValue(i));
						} else if ("PVID".equals(parser.getAttributeLocalName(i))) {
							condition.pvid = Long.parseLong(parser
									.getAttributeValue(i));
						} else if ("Operation".equals(parser
								.getAttributeLocalName(i))) {
							// The comparison is case-sensitive, and this section accepts only the
							// lowercase "add".
							if (!parser.getAttributeValue(i).equals("add")) {
								logger.error("add-Condition "
										+ "with invalid operation type "
										+ parser.getAttributeValue(i));
								allOK = false;
							}
						} else {
							logAttributeError(parser, i, collection.fileName);
						}
					}
				} else if ("LinkStrand".equals(parser.getLocalName())) {
					allOK &= parseLinkStrand(parser, condition,
							collection.fileName);
				} else if ("LaneStrand".equals(parser.getLocalName())) {
					allOK &= parseLaneStrand(parser, condition,
							collection.fileName);
				} else if ("Attributes".equals(parser.getLocalName())) {
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, condition,
							collection.fileName);
				} else {
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
			}
		}
		return allOK;
	}

	/**
	 * Reads one LaneStrand element up to its closing tag. The strand list is created lazily with
	 * room for two entries.
	 */
	private boolean parseLaneStrand(XMLStreamReader parser,
			DDFOpAddCondition condition, String fileName)
			throws XMLStreamException {
		boolean allOK = true;
		if (null == condition.laneStrands) {
			condition.laneStrands = new ArrayList<DDFOpAddCondition.Strand>(2);
		}
		// Each LaneStrand element appends a new Strand. Its attributes and children are always
		// written to the last entry in the list.
		condition.laneStrands.add(condition.new Strand());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if ("Operation".equals(parser.getAttributeLocalName(i))) {
				// The operation name is converted to a constant for this strand.
				condition.laneStrands.get(condition.laneStrands.size() - 1).operationType = DDFOperation
						.operationNameToConst(parser.getAttributeValue(i));
			} else {
				logAttributeError(parser, i, fileName);
			}
		}
		while (parser.hasNext()) {
			int xmlEvtLinkStrand = parser.next();
			switch (xmlEvtLinkStrand) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("LaneStrand".equals(parser.getLocalName())) {
					return allOK;
				}
				break;
			default:
				if ("LaneID".equals(parser.getLocalName())) {
					// This assumes the text event directly follows the start tag. The text is not
					// trimmed, so surrounding whitespace makes parseLong throw.
					parser.next();
					condition.laneStrands.get(condition.laneStrands.size() - 1).strandIDList
							.add(Long.parseLong(parser.getText()));
				} else if ("NodeID".equals(parser.getLocalName())) {
					parser.next();
					condition.laneStrands
							.get(condition.laneStrands.size() - 1).nodeId = Long
							.parseLong(parser.getText());
				} else {
					allOK = false;
					logElementUnkown(parser, fileName);
				}
			}
		}
		return allOK;
	}

	/**
	 * Reads one LinkStrand element up to its closing tag. Unlike LaneStrand, an unknown attribute
	 * here clears the result.
	 */
	private boolean parseLinkStrand(XMLStreamReader parser,
			DDFOpAddCondition condition, String fileName)
			throws XMLStreamException {
		boolean allOK = true;
		if (null == condition.linkStrands) {
			condition.linkStrands = new ArrayList<DDFOpAddCondition.Strand>(2);
		}
		// Each LinkStrand element appends a new Strand. LinkID and NodeID below always update the
		// last entry.
		condition.linkStrands.add(condition.new Strand());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if ("Operation".equals(parser.getAttributeLocalName(i))) {
				condition.linkStrands.get(condition.linkStrands.size() - 1).operationType = DDFOperation
						.operationNameToConst(parser.getAttributeValue(i));
			} else {
				logAttributeError(parser, i, fileName);
				allOK = false;
			}
		}
		while (parser.hasNext()) {
			int xmlEvtLinkStrand = parser.next();
			switch (xmlEvtLinkStrand) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("LinkStrand".equals(parser.getLocalName())) {
					return allOK;
				}
				break;
			default:
				if ("LinkID".equals(parser.getLocalName())) {
					parser.next();
					condition.linkStrands.get(condition.linkStrands.size() - 1).strandIDList
							.add(Long.parseLong(parser.getText()));
				} else if ("NodeID".equals(parser.getLocalName())) {
					parser.next();
					condition.linkStrands
							.get(condition.linkStrands.size() - 1).nodeId = Long
							.parseLong(parser.getText());
				} else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
			}
		}
		return allOK;
	}

	/**
	 * Reads a Modify_Links section. Each changed part sets its modified flag, and some also set
	 * their op field to 4 to mark a modify operation.
	 */
	private boolean modifyLinks(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyLink currentLink = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Modify_Links".equals(parser.getLocalName())) {
					if (currentLink != null) {
						collection.storeModify(currentLink);
					}
					return allOK;
				}
				break;
			default:
				if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, currentLink,
							collection.fileName);
				} else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					// The open link is passed as the third argument here, whereas the add section
					// passes null.
					allOK &= applyLinkAttribute(currentLink, attTypeValue,
							currentLink);
				} else if ("LinkStreetNames".equals(parser.getLocalName())
						|| "StreetName".equals(parser.getLocalName())) {
					if (currentLink == null)
						continue;
					currentLink.linkStreetNamesModified = true;
					allOK &= parseStreetnames(parser, currentLink,
							collection.fileName);
					currentLink.opNames = 4; // modify operation
				} else if ("LinkTopology".equals(parser.getLocalName())
						|| "Attributes".equals(parser.getLocalName())) {
					// LinkTopology only sets the flag. Its StartNodeID and EndNodeID children
					// arrive as later events and are handled by their own branches.
					if ("LinkTopology".equals(parser.getLocalName())) {
						currentLink.linkTopologyModified = true;
					}
				} else if ("StartNodeID".equals(parser.getLocalName())) {
					// next() is called before the null check so the text event is consumed whether
					// or not a link is open.
					parser.next(); // xmlEvent = 4 (characters)
					if (currentLink == null)
						continue;
					currentLink.startNodeID = Long.parseLong(parser.getText());
					currentLink.opStartNodeID = 4; // modify operation
				} else if ("EndNodeID".equals(parser.getLocalName())) {
					parser.next(); // xmlEvent = 4 (characters)
					if (currentLink == null)
						continue;
					currentLink.endNodeID = Long.parseLong(parser.getText());
					currentLink.opEndNodeID = 4; // modify operation
				} else if ("Coordinates".equals(parser.getLocalName())) {
					if (currentLink == null)
						continue;
					currentLink.linkCoordinatesModified = true;
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser,
							collection.fileName);
					currentLink.opCoordinates = 4; // modify operation
				} else if ("LinkAdminReference".equals(parser.getLocalName())) {
					currentLink.linkAdminReferenceModified = true;
					allOK &= parseAdminReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkPostalReference".equals(parser.getLocalName())) {
					currentLink.linkPostalReferenceModified = true;
					allOK &= parsePostalReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkZoneReference".equals(parser.getLocalName())) {
					currentLink.linkZoneReferenceModified = true;
					allOK &= parseLinkZoneReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkTMCs".equals(parser.getLocalName())) {
					allOK &= parseLinkTMCs(parser, currentLink,
							collection.fileName);
				} else if ("Modify_Link".equals(parser.getLocalName())) {
					if (currentLink != null) {
						collection.storeModify(currentLink);
					}
					currentLink = new DDFOpModifyLink(parser.getLocation()
							.getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						// PVID is trimmed before parsing here, unlike in the node and condition
						// sections.
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser
									.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser
									.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName)) {
							currentLink.gdfFeatureCode = Integer
									.parseInt(parser.getAttributeValue(i));
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
			}
		}
		return allOK;
	}

	/**
	 * Reads an Add_Links section. A link is stored when the next Add_Link starts or when the
	 * section closes.
	 */
	private boolean addLinks(XMLStreamReader parser, DDFOpCollection collection)
			throws XMLStreamException {
		DDFOpAddLink currentLink = null;
		boolean allOK = true;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Add_Links".equals(parser.getLocalName())) {
					if (currentLink != null) {
						collection.storeAdd(currentLink);
					}
					return allOK;
				}
				break;
			default:
				String elmLocalName = parser.getLocalName();
				if ("Attribute".equals(elmLocalName)) {
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					allOK &= applyLinkAttribute(currentLink, attTypeValue, null);
				} else if ("LinkStreetNames".equals(elmLocalName)
						|| "StreetName".equals(elmLocalName)) {
					allOK &= parseStreetnames(parser, currentLink,
							collection.fileName);
				} else if ("Attributes".equals(elmLocalName)) {
				} else if ("Coordinates".equals(elmLocalName)) {
					if (currentLink == null)
						continue;
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser,
							collection.fileName);
				} else if ("Add_Link".equals(elmLocalName)) {
					if (currentLink != null) {
						collection.storeAdd(currentLink);
					}
					currentLink = new DDFOpAddLink(parser.getLocation()
							.getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser
									.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser
									.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName)) {
							currentLink.gdfFeatureCode = Integer
									.parseInt(parser.getAttributeValue(i));
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else if ("LinkTopology".equals(elmLocalName)) {
					// LinkTopology is read in a fixed order: StartNodeID first, then EndNodeID.
					// nextTag skips whitespace and comments, and the text is trimmed before
					// parsing.
					parser.nextTag(); /* StartNodeID start tag */
					parser.next(); /* StartNodeID text */
					// This check runs after the start node text has already been consumed, so the
					// rest of the topology is left in the stream for the loop to meet.
					if (currentLink == null)
						continue;
					currentLink.startNodeID = Long.parseLong(parser.getText()
							.trim());
					parser.nextTag(); /* StartNodeID end tag */
					parser.nextTag(); /* EndNodeID start tag */
					parser.next(); /* EndNodeID text */
					currentLink.endNodeID = Long.parseLong(parser.getText()
							.trim());
				} else if ("AdditionalContext".equals(elmLocalName)) {
					allOK &= parseAdditionalContext(parser, currentLink,
							collection.fileName);
				} else if ("LinkTMCs".equals(elmLocalName)) {
					allOK &= parseLinkTMCs(parser, currentLink,
							collection.fileName);
				} else if ("LinkAdminReference".equals(elmLocalName)) {
					allOK &= parseAdminReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkPostalReference".equals(elmLocalName)) {
					allOK &= parsePostalReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkZoneReference".equals(elmLocalName)) {
					// In this section only the zone reference sets a published flag before it is
					// parsed.
					currentLink.linkZoneReferencePublished = true;
					allOK &= parseLinkZoneReference(parser, currentLink,
							collection.fileName);
				} else {
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
			}
		}
		return allOK;
	}
}
