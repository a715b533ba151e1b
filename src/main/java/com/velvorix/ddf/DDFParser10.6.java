package com.velvorix.ddf;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Each parser method here reads events until its wrapper end tag and stores one operation per
 * child element into the DDFOpCollection. It returns false if anything unknown or invalid was
 * logged, and parsing continues after such errors.
 */
public class DDFParser10 extends Thread {
	
	Logger logger;
	
    /**
     * Parses a POI Actual Address Operation. We assume that the current XML-Element is a POIActualAddress  
     * 
     * @param parser
     * @param poi
     * @param fileName
     * @return
     * @throws XMLStreamException
     */
    private boolean parsePOIActualAddress(final XMLStreamReader parser, final DDFOpAddPOI poi, final String fileName) throws XMLStreamException {
        boolean allOK = true;

        // The address is an inner-class instance bound to this poi. It is added to the poi only
        // when the closing POIActualAddress tag is seen.
        final DDFOpAddPOI.ActualAddress accAdd = poi.new ActualAddress();
        // get Language
        try {
            // Errors thrown while reading attributes are only logged as a warning and leave allOK
            // unchanged. Unknown attribute names do clear it.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
                    accAdd.language_Code = parser.getAttributeValue(i);
                } else if ("Operation".equals(parser.getAttributeLocalName(i))) {
                    // accepted, nothing to store
                } else {
                    allOK = false;
                    logAttributeError(parser, i, fileName);
                }
            }
        } catch (final Throwable t) {
            logger.warn("Cannot read language code @line: " + parser.getLocation().getLineNumber() + " in file: " + fileName, t);
        }

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            // The default branch handles START_ELEMENT. Text between child elements is skipped
            // below, because each field reads its own text right after its start tag.
            switch (xmlEvent) {
            default:
                if ("FullActualAddress".equals(parser.getLocalName())) {
                    // This steps to the event after the start tag and reads it as the field's
                    // text, so the content must arrive as one text event directly after the tag.
                    parser.next();
                    accAdd.fullActualAddress = parser.getText();
                } else if ("TransFullActualAddress".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.transFullActualAddress = parser.getText();
                } else if ("POIActualStreetName".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.actualStreetName = parser.getText();
                } else if ("POIActualPostalCode".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.actualPostalCode = parser.getText();
                } else if ("POIActualCity".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.actualCity = parser.getText();
                } else if ("POIActualHouseNumber".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.actualHousenumber = parser.getText();
                } else {
                    allOK = false;
                    logElementUnkown(parser, fileName);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("POIActualAddress".equals(parser.getLocalName())) {
                    poi.addActualAddress(accAdd);
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        // This is reached only if the stream ends before the closing POIActualAddress tag, and the
        // address is then not added to poi.
        return allOK;
    }
    
	/**
	 * This reads the children of Add_Nodes, starting with the event after the current one.
	 */
	private boolean addNodes(final XMLStreamReader parser, final DDFOpCollection collection)
			throws XMLStreamException {
		
		// An empty Add_Nodes block stores nothing and returns true.
		boolean allOK = true;
		
		DDFOpAddNode node = null;

		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			default:
				// Each node is held until the next Add_Node start tag or the closing Add_Nodes
				// tag, so it is stored once, after all its children have been applied. Storing it
				// at its own start tag would store it before coordinates and attributes are set.
				if ("Add_Node".equals(parser.getLocalName())) {
					// store last node if present
					if (node != null)
						collection.storeAdd(node);
					node = new DDFOpAddNode(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i)))
							node.pvid = Long.parseLong(parser.getAttributeValue(i));
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)))
							node.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
				} else if ("Coordinates".equals(parser.getLocalName())) {
					final double[][] coordsXYZ = parseCoordinatesXYZ(parser, collection.fileName);
					// Several coordinates are logged as not spec conform and clear allOK, but
					// parsing continues with the first one.
					if (coordsXYZ.length != 1) {
						logger.error("Node coordinates are length is not 1 - nodes with more than one coordinate are not spec conform  in file " + collection.fileName + " line " + parser.getLocation().getLineNumber());
						allOK = false;
					}
					// Coordinates met before any Add_Node are parsed and dropped. The break leaves
					// only the switch, so the loop goes on.
					if (node == null) {
						break;
					}
					// Degrees become fixed-point integers with five decimals, truncated toward
					// zero. For example, 13.404954 becomes 1340495 and -0.000009 becomes 0. At
					// this scale an int holds up to about 21474 degrees, so any latitude or
					// longitude fits. Only the first parsed coordinate is used.
					node.x = (int) (coordsXYZ[0][0] * 100000.0);
					node.y = (int) (coordsXYZ[0][1] * 100000.0);
					// Height is truncated to whole units without scaling, so 34.9 becomes 34.
					node.z = (int) coordsXYZ[0][2];
				} else if ("Attributes".equals(parser.getLocalName())) {
					// dont care about the attributes - no other is defined
				} else if ("Attribute".equals(parser.getLocalName())) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					if ("AlignedNode".equals(attTypeValue[0]) == false)
						logger.error("Unknown Node attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
					if (node == null) {
						break;
					}
					// Only a leading 'Y' marks the node as aligned; any other first character
					// gives false. The value is applied even when the type was not AlignedNode,
					// and that case is logged without clearing allOK.
					node.isAligned = attTypeValue[1].charAt(0) == 'Y' ? true : false;
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					// The &= keeps allOK false once any step has failed.
					allOK &= parseAdditionalContext(parser, node, collection.fileName);
				}

				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				if ("Add_Nodes".equals(parser.getLocalName())) {
					if (node != null)
						collection.storeAdd(node);
					return allOK;
				}
				break;
			case XMLStreamConstants.CHARACTERS:
				break;
			case XMLStreamConstants.COMMENT:
				break;
			case XMLStreamConstants.CDATA:
				break;
			case XMLStreamConstants.END_DOCUMENT:
				break;
			}
		}

		return allOK;
	}

	/**
	 * Parses Delete Operations of type Links
	 * @param parser
	 * @param collection
	 * @return
	 * @throws XMLStreamException
	 */
    private boolean deleteLinks(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {

        boolean allOK = true;

        DDFOpDeleteLink currentLink = null;
        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                if ("Delete_Link".equals(parser.getLocalName())) {
                    if (currentLink != null) {
                        collection.storeDelete(currentLink);
                    }
                    currentLink = new DDFOpDeleteLink(parser.getLocation().getLineNumber());

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i))) {
                            // A non-numeric PVID throws NumberFormatException out of this method,
                            // which leaves the link created just above unstored.
                            currentLink.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            currentLink.featureCode = parser.getAttributeValue(i);
                        } else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                        } else if ("DeletionType".equals(parser.getAttributeLocalName(i))) {
                            currentLink.deletionType = parser.getAttributeValue(i);
                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("ReplacementLinkID".equals(parser.getLocalName())) {
                    // A ReplacementLinkID before any Delete_Link is skipped without reading its
                    // text.
                    if (currentLink == null)
                        break;
                    // This steps to the element's text, which must parse as a long. Each
                    // ReplacementLinkID element is handed to the current link in document order.
                    parser.next();
                    currentLink.addReplacementLink(Long.parseLong(parser.getText()));

                } else if ("AdditionalContext".equals(parser.getLocalName())) {

                    allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);

                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Delete_Links".equals(parser.getLocalName())) {
                    if (currentLink != null) {
                        collection.storeDelete(currentLink);
                    }
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        // This is reached only when the stream ends without a closing Delete_Links tag, and the
        // pending link is then not stored.
        return allOK;

    }

    /**
     * Parsing of Delete Operation for Point Address
     * 
     * @param parser
     * @param collection
     * @return
     * @throws XMLStreamException
     */
    private boolean deletePointAddresses(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
        // This follows the same store-on-next-element pattern as deleteLinks. Each operation is
        // stored when the next Delete_PointAddress starts or when Delete_PointAddresses closes.
        boolean allOK = true;

        DDFOpDeletePointAddress curPointAddress = null;

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                if ("Delete_PointAddress".equals(parser.getLocalName())) {
                    if (curPointAddress != null) {
                        collection.storeDelete(curPointAddress);
                    }
                    curPointAddress = new DDFOpDeletePointAddress(parser.getLocation().getLineNumber());

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i))) {
                            curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            curPointAddress.featureCode = parser.getAttributeValue(i);
                        } else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Delete_PointAddresses".equals(parser.getLocalName())) {
                    if (curPointAddress != null) {
                        collection.storeDelete(curPointAddress);
                    }
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        return allOK;
    }

    /**
     * Parses a delete operation of micro point address
     * 
     * @param parser
     * @param collection
     * @return
     * @throws XMLStreamException
     */
    private boolean deleteMicroPointAddresses(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {

        // Each operation is stored when the next Delete_MicroPointAddress starts or when the
        // wrapper closes. The attributes accepted here are PVID and GDF_Feature_Code only.
        boolean allOK = true;

        DDFOpDeleteMicroPointAddress curMicroPointAddress = null;

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                if ("Delete_MicroPointAddress".equals(parser.getLocalName())) {
                    if (curMicroPointAddress != null) {
                        collection.storeDelete(curMicroPointAddress);
                    }
                    curMicroPointAddress = new DDFOpDeleteMicroPointAddress(parser.getLocation().getLineNumber());

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i))) {
                            curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            curMicroPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, curMicroPointAddress, collection.fileName);
                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Delete_MicroPointAddresses".equals(parser.getLocalName())) {
                    if (curMicroPointAddress != null) {
                        collection.storeDelete(curMicroPointAddress);
                    }
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        return allOK;
    }

    /**
     * Generic parsing for delete operations
     * 
     * @param parser
     * @param collection
     * @param elmName
     * @return
     * @throws XMLStreamException
     */
    private boolean parseDeleteOperation(final XMLStreamReader parser, final DDFOpCollection collection, final String elmName) throws XMLStreamException {

        boolean allOK = true;

        DDFOpDeleteGeneric delOp = null;

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                // Element names are matched case-sensitively against this fixed list. Any other
                // start tag, apart from Delete_ConditionDivider and AdditionalContext, is logged
                // as unknown.
                if ("Delete_Node".equals(parser.getLocalName()) || "Delete_Sign".equals(parser.getLocalName()) || "Delete_Condition".equals(parser.getLocalName())
                        || "Delete_POI".equals(parser.getLocalName()) || "Delete_PointAddress".equals(parser.getLocalName()) || "Delete_MicropointAddress".equals(parser.getLocalName())
                        || "Delete_NavLink".equals(parser.getLocalName()) || "Delete_Carto".equals(parser.getLocalName()) || "Delete_ComplexFeature".equals(parser.getLocalName())
                        || "Delete_Lane".equals(parser.getLocalName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i))) {
                            if (delOp != null) {
                                collection.storeDelete(delOp);
                            }
                            // A new operation starts at each PVID attribute rather than at each
                            // start tag. An element without PVID therefore stores nothing, and its
                            // AdditionalContext attaches to whichever operation is pending. The
                            // element's local name is kept as the operation kind.
                            delOp = new DDFOpDeleteGeneric(parser.getLocation().getLineNumber(), parser.getLocalName());
                            delOp.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {

                        } else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {

                        } else if ("IsBuilding".equals(parser.getAttributeLocalName(i))) {

                        } else if ("Condition_Type".equals(parser.getAttributeLocalName(i))) {

                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("Delete_ConditionDivider".equals(parser.getLocalName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("FromLinkID".equals(parser.getAttributeLocalName(i))) {
                            if (delOp != null) {
                                collection.storeDelete(delOp);
                            }
                            // The from-link id is stored in the pvid field. NodeID, ToLinkID and
                            // Condition_Type are accepted but not kept.
                            delOp = new DDFOpDeleteGeneric(parser.getLocation().getLineNumber(), parser.getLocalName());
                            delOp.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("NodeID".equals(parser.getAttributeLocalName(i))) {

                        } else if ("ToLinkID".equals(parser.getAttributeLocalName(i))) {

                        } else if ("Condition_Type".equals(parser.getAttributeLocalName(i))) {

                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, delOp, collection.fileName);
                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                // elmName is the wrapper tag that ends this block. End tags of the single delete
                // elements are ignored, because each operation is stored when the next one begins
                // or here.
                if (elmName.equals(parser.getLocalName())) {
                    if (delOp != null) {
                        collection.storeDelete(delOp);
                    }
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        // This is reached only when the stream ends without the closing elmName tag. Unlike the
        // other operation parsers it reports failure, and the pending operation is not stored.
        return false;
    }

    /**
     * This mirrors addNodes for Modify_Nodes and stores through storeModify. The same coordinate
     * scaling and AlignedNode handling apply.
     */
    private boolean modifyNodes(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {

        boolean allOK = true;

        DDFOpModifyNode node = null;
        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                if ("Modify_Node".equals(parser.getLocalName())) {
                    // store last node if present
                    if (node != null)
                        collection.storeModify(node);
                    node = new DDFOpModifyNode(parser.getLocation().getLineNumber());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i)))
                            node.pvid = Long.parseLong(parser.getAttributeValue(i));
                        else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            node.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                        } else {
                            allOK = false;
                            logAttributeError(parser, i, collection.fileName);
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, node, collection.fileName);
                } else if ("Coordinates".equals(parser.getLocalName())) {
                    final double[][] coordsXYZ = parseCoordinatesXYZ(parser, collection.fileName);
                    if (coordsXYZ.length != 1) {
                        logger.error("Node coordinates are length is not 1 - nodes with more than one coordinate are not spec conform  in file " + collection.fileName + " line " + parser.getLocation().getLineNumber());
                        allOK = false;
                    }
                    if (node == null) {
                        break;
                    }
                    // This is the same fixed-point conversion as for added nodes: degrees times
                    // 100000, truncated toward zero, so 8.6821267 becomes 868212.
                    node.x = (int) (coordsXYZ[0][0] * 100000.0);
                    node.y = (int) (coordsXYZ[0][1] * 100000.0);
                    node.z = (int) coordsXYZ[0][2];

                }else if ("Attributes".equals(parser.getLocalName())) {
					// dont care about the attributes - no other is defined
				} else if ("Attribute".equals(parser.getLocalName())) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					if ("AlignedNode".equals(attTypeValue[0]) == false)
						logger.error("Unknown Node attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
					if (node == null) {
						break;
					}
					node.isAligned = attTypeValue[1].charAt(0) == 'Y' ? true : false;
				}
                else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Modify_Nodes".equals(parser.getLocalName())) {
                    if (node != null)
                        collection.storeModify(node);
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        return allOK;
    }
    
    /**
     * Parses Modify_Conditions operations
     * 
     * @param parser
     * @param collection
     * @return
     * @throws XMLStreamException
     */
    private boolean modifyConditions(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {

        boolean allOK = true;

        // This holds the condition being built. It is stored only when the next Modify_Condition
        // starts or Modify_Conditions closes.
        DDFOpAddCondition cond = null;

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                // Modify operations reuse DDFOpAddCondition and are stored with storeModify, not
                // storeAdd.
                if ("Modify_Condition".equals(parser.getLocalName())) {
                    if (cond != null)
                        collection.storeModify(cond);
                    cond = new DDFOpAddCondition(parser.getLocation().getLineNumber());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("Condition_Type".equals(parser.getAttributeLocalName(i))) {
                            cond.conditionType = Integer.parseInt(parser.getAttributeValue(i));
                        } else if ("PVID".equals(parser.getAttributeLocalName(i)))
                            cond.pvid = Long.parseLong(parser.getAttributeValue(i));
                        else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							// Inside Modify_Conditions the only accepted Operation value is
							// "Modify", compared case-sensitively.
							if (parser.getAttributeValue(i).equals("Modify") == false) {
								logger.error("modify-Condition with invalid operation type "+parser.getAttributeValue(i));
								allOK = false;
							}
						} else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, cond, collection.fileName);
                } else if ("LaneStrand".equals(parser.getLocalName())) {
                    // Strands are parsed into the current condition, and a failure in either
                    // clears allOK.
                    allOK &= parseLaneStrand(parser, cond, collection.fileName);
                } else if ("LinkStrand".equals(parser.getLocalName())) {
                    allOK &= parseLinkStrand(parser, cond, collection.fileName);
                } else if ("Attributes".equals(parser.getLocalName())) {
					// dont care about the attributes - no other is defined
				} else if ("Attribute".equals(parser.getLocalName())) {
					// This check comes before parseAttribute, so an Attribute outside any
					// Modify_Condition is not read here at all.
					if (cond == null) {
						break;
					}
					// attTypeValue carries type, value and operation at indices 0 to 2, as used in
					// the log message below.
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					cond.acc = new DDFAccess();
					// Access characteristics are tried first. storeAttribute is asked only when
					// applyAccessCharacteristics declines, and an error is logged only if both
					// decline. Every Attribute element assigns a fresh DDFAccess to cond.acc.
					if (false == applyAccessCharacteristics(cond.acc, attTypeValue, null))
						if (false == cond.storeAttribute(attTypeValue)) {
							logger.error("Unknown modify-condition attribute Type:" + attTypeValue[0] + " Value:" + attTypeValue[1] + " op:" + attTypeValue[2] + " in line "
									+ parser.getLocation().getLineNumber() + " of file " + collection.fileName + " condition type: " + cond.conditionType);
							allOK = false;
						}
                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Modify_Conditions".equals(parser.getLocalName())) {
                    if (cond != null)
                        collection.storeModify(cond);
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        return allOK;

    }

    
}
