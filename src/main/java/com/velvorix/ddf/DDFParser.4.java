package com.velvorix.ddf;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Pull-parses DDF update XML with StAX into operations on a DDFOpCollection. Each section method
 * reads events until its own closing tag and returns false if it rejected any attribute or
 * element. Number parse errors are not caught and propagate to the caller.
 */
public class DDFParser extends Thread {
	
	Logger logger;
	
	/**
	 * Reads the children of Modify_Signs until its closing tag. Elements it does not recognise are
	 * ignored here and do not clear allOK.
	 */
	private boolean modifySigns(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {

		boolean allOK = true;
		DDFOpModifySign sign = null;
		// operation codes: 2 = add ('A'), 4 = modify ('M'), 8 = delete ('D')
		byte signTextOperation = -1;
		byte signStrandOperation = -1;

		while(parser.hasNext()) {
			// Text, comments and CDATA between elements are skipped. END_DOCUMENT is skipped as
			// well, so the loop ends through hasNext().
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				if    ("SignInformation".equals(parser.getLocalName())) continue;

				else if ("Modify_Sign".equals(parser.getLocalName())) {
					// A sign is stored only when the next Modify_Sign starts or when Modify_Signs
					// closes, so every sign is stored exactly once, including the last.
					if (sign != null) collection.storeModify(sign);
					sign = new DDFOpModifySign(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i)))
							sign.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)));
						else { 
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}

				else if ("AdditionalContext".equals(parser.getLocalName())) {
					// sign is still null if AdditionalContext comes before the first Modify_Sign.
					allOK &= parseAdditionalContext(parser, sign, collection.fileName);
					continue;
				}

				else if ("SignStrand".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if  ("Operation".equals(parser.getAttributeLocalName(i))) {
							// Only the first character of Operation is checked, so "Add" and "A"
							// both give 2. The continue moves on to the next attribute and skips
							// the error log below. Any other value, or any other attribute name,
							// falls through to it.
							switch(parser.getAttributeValue(i).charAt(0)) {
							case 'A': signStrandOperation = 2; continue;
							case 'M': signStrandOperation = 4; continue;
							case 'D': signStrandOperation = 8; continue;
							}
						}
						logAttributeError(parser, i, collection.fileName);
						allOK = false;
					}
					continue;
				}

				else if ("OriginLinkID".equals(parser.getLocalName())) {
					// Link IDs are read only for an added strand. signStrandOperation is not reset
					// per sign, so it keeps the value from the most recent SignStrand, even one
					// that belonged to an earlier sign.
					if (signStrandOperation == 2) {
						if (sign != null) {
							// Assumes the text comes directly after the start tag. Long.parseLong
							// throws on anything that is not a number after trimming.
							parser.next(); //advance to chars
							sign.orgiginLinkId = Long.parseLong(parser.getText().trim());
						}
					}
					continue;
				}

				else if ("DestinationLinkID".equals(parser.getLocalName())) {
					if (signStrandOperation == 2) {
						if (sign != null) {
							parser.next(); //advance to chars
							sign.destinationLinkId = Long.parseLong(parser.getText().trim());
						}
					}
					continue;
				}

				else if ("SignTexts".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Operation".equals(parser.getAttributeLocalName(i))) {
							// An Operation attribute on a SignText or Text element overwrites the
							// value set here.
							switch(parser.getAttributeValue(i).charAt(0)) {
							case 'A': signTextOperation = 2; continue;
							case 'M': signTextOperation = 4; continue;
							case 'D': signTextOperation = 8; continue;
							}
						}
						logAttributeError(parser, i, collection.fileName);
						allOK = false;
					}
					continue;
				}

				else if ("SignText".equals(parser.getLocalName())) {
					// sign must not be null here, because the inner-class creation dereferences
					// it. This entry is filled from the attributes but is not added to
					// sign.signText.
					DDFOpAddSign.Entry entry = sign.new Entry();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if      ("Language_Code".equals(parser.getAttributeLocalName(i))) entry.language = parser.getAttributeValue(i);
						else if ("EntryType".equals(parser.getAttributeLocalName(i))) entry.entryType = parser.getAttributeValue(i);
						else if ("TextType".equals(parser.getAttributeLocalName(i))) entry.textType = parser.getAttributeValue(i);
						else if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) entry.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i));
						else if ("DirectionCode".equals(parser.getAttributeLocalName(i))) entry.directionCode = parser.getAttributeValue(i);
						else {
							if ("Operation".equals(parser.getAttributeLocalName(i))) {
								switch(parser.getAttributeValue(i).charAt(0)) {
								case 'A': signTextOperation = 2; continue;
								case 'M': signTextOperation = 4; continue;
								case 'D': signTextOperation = 8; continue;
								}
							}
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}

				else if ("Text".equals(parser.getLocalName())) {
					// Unlike the link IDs, the text that follows is taken untrimmed.
					DDFOpAddSign.Entry entry = sign.new Entry();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if      ("Language_Code".equals(parser.getAttributeLocalName(i))) entry.language = parser.getAttributeValue(i);
						else if ("EntryType".equals(parser.getAttributeLocalName(i))) entry.entryType = parser.getAttributeValue(i);
						else if ("TextType".equals(parser.getAttributeLocalName(i))) entry.textType = parser.getAttributeValue(i);
						else if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) entry.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i));
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					parser.next(); //step to chars
					entry.text = parser.getText();
					sign.signText.add(entry);
					continue;
				}
				
				else if ("Attributes".equals(parser.getLocalName()));
					
				else if ("Attribute".equals(parser.getLocalName())) {
					// Attributes that come before any Modify_Sign are consumed by parseAttribute
					// and then dropped.
					if (sign == null) continue;
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					if ("StraightOnSign".equals(attTypeValue[0])) {
						// True only when the value starts with 'Y'. A null or empty value gives
						// false.
						sign.isStraightOnSign = !(attTypeValue[1] == null || attTypeValue[1].length() < 1) ? attTypeValue[1].charAt(0) == 'Y' : false;
					}
					else {
						logger.error("Unknown Sign attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
						allOK = false;
						logElementUnkown(parser, collection.fileName);
					}
					// Index 2 is taken as the operation name. It is stored even when the attribute
					// type was unknown.
					sign.straightOnOperation = DDFOperation.operationNameToConst(attTypeValue[2]);
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				 // Only the closing Modify_Signs ends this section. Other end tags are ignored.
				 if ("Modify_Signs".equals(parser.getLocalName())) {
					if (sign != null) collection.storeModify(sign);
					return allOK;
				}
				break;
			}
		}
		// Reached only when the stream ends before the closing Modify_Signs tag. The signs
		// collected so far stay unstored.
		logger.warn("Questionable situation in Add_Signs: closing tag not found... line: " + parser.getLocation().getLineNumber() + " in file " + collection.fileName);
		return allOK;
	}

	private boolean parsePOIActualAddress(XMLStreamReader parser, DDFOpAddPOI poi, String fileName) throws XMLStreamException {

		boolean allOK = true;
		// Failures while reading the attributes are logged but do not clear allOK.
		DDFOpAddPOI.ActualAddress accAdd = poi.new ActualAddress();
		
		try {
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				if ("Language_Code".equals(parser.getAttributeLocalName(i)))
					accAdd.language_Code = parser.getAttributeValue(i);
				else if ("Operation".equals(parser.getAttributeLocalName(i)));
				else {
					allOK = false;
					logAttributeError(parser, i, fileName);
				}
			}
		}
		catch (Throwable t) {
			logger.warn("Cannot read language code @line: " + parser.getLocation().getLineNumber() + " in file: " + fileName, t);
		}
		
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				// Each child element is expected to hold text only. The event after its start tag
				// is read as that value.
				if    ("FullActualAddress".equals(parser.getLocalName())) {
					parser.next();
					accAdd.fullActualAddress = parser.getText();
				}
				else if ("TransFullActualAddress".equals(parser.getLocalName())) {
					parser.next();
					accAdd.transFullActualAddress = parser.getText();
				}
				else if ("POIActualStreetName".equals(parser.getLocalName())) {
					parser.next();
					accAdd.actualStreetName = parser.getText();
				}
				else if ("POIActualPostalCode".equals(parser.getLocalName())) {
					parser.next();
					accAdd.actualPostalCode = parser.getText();
				}
				else if ("POIActualCity".equals(parser.getLocalName())) {
					parser.next();
					accAdd.actualCity = parser.getText();
				}
				else if ("POIActualHouseNumber".equals(parser.getLocalName())) {
					parser.next();
					accAdd.actualHousenumber = parser.getText();
				}
				else {
					allOK = false;
					logElementUnkown(parser, fileName);
					continue;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				// The address is added to poi only when POIActualAddress closes. If the stream
				// ends first, it is dropped.
				if ("POIActualAddress".equals(parser.getLocalName())) {
					poi.addActualAddress(accAdd);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}
		
	private boolean addNodes(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		
		boolean allOK = true;
		DDFOpAddNode node = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 if    ("Add_Node".equals(parser.getLocalName())) {
					// A node is stored when the next Add_Node starts or when Add_Nodes closes.
					if (node != null) collection.storeAdd(node);
					node = new DDFOpAddNode(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							node.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							node.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					continue;
				}
				else if ("Coordinates".equals(parser.getLocalName())) {
					double[][] coordsXYZ = parseCoordinatesXYZ(parser, collection.fileName);
					// A mismatched count is reported but parsing goes on. When there are several
					// coordinates, only the first one is used.
					if (coordsXYZ.length != 1) {
						logger.error("Node coordinates are length is not 1 - nodes with more than one coordinate are not spec conform  in file " + collection.fileName + " line " + parser.getLocation().getLineNumber());
						allOK = false;
					}
					if (node == null) continue;
					// x and y are scaled by 100000 and truncated toward zero, so 8.5 gives 850000
					// and -1.25 gives -125000. z is only truncated.
					node.x = (int)(coordsXYZ[0][0] * 100000.0);
					node.y = (int)(coordsXYZ[0][1] * 100000.0);
					node.z = (int)(coordsXYZ[0][2]);
					continue;
				}
				else if ("Attributes".equals(parser.getLocalName()));
					
				else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					// An unknown attribute type is logged without clearing allOK, and its value is
					// still applied to isAligned.
					if (!"AlignedNode".equals(attTypeValue[0]))
						logger.error("Unknown Node attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
					if (node == null) continue;
					// Aligned only when the value starts with 'Y'.
					node.isAligned = attTypeValue[1].charAt(0) == 'Y';
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, node, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			case XMLStreamConstants.END_ELEMENT:
				 if ("Add_Nodes".equals(parser.getLocalName())) {
					if (node != null) collection.storeAdd(node);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}
	
	private boolean deleteLinks(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
	
		boolean allOK = true;
		DDFOpDeleteLink currentLink = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 if ("Delete_Link".equals(parser.getLocalName())) {
					// A link is stored when the next Delete_Link starts or when Delete_Links
					// closes.
					if (currentLink != null) collection.storeDelete(currentLink);
					currentLink = new DDFOpDeleteLink(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							currentLink.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							currentLink.featureCode = parser.getAttributeValue(i);
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if ("DeletionType".equals(parser.getAttributeLocalName(i))) {
							currentLink.deletionType = parser.getAttributeValue(i);
						}
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}
				else if ("ReplacementLinkID".equals(parser.getLocalName())) {
					// ReplacementLinkID may repeat, and each occurrence adds one link. Its text is
					// parsed without trimming.
					if (currentLink == null) continue;
					parser.next();
					currentLink.addReplacementLink(Long.parseLong(parser.getText()));
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			case XMLStreamConstants.END_ELEMENT:
				 if ("Delete_Links".equals(parser.getLocalName())) {
					if (currentLink != null) collection.storeDelete(currentLink);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}
	
	private boolean deletePointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		
		boolean allOK = true;
		DDFOpDeletePointAddress curPointAddress = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 if ("Delete_PointAddress".equals(parser.getLocalName())) {
					// A point address is stored when the next Delete_PointAddress starts or when
					// its collection closes.
					if (curPointAddress != null) collection.storeDelete(curPointAddress);
					curPointAddress = new DDFOpDeletePointAddress(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							curPointAddress.featureCode = parser.getAttributeValue(i);
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			case XMLStreamConstants.END_ELEMENT:
				 if ("Delete_PointAddresses".equals(parser.getLocalName())) {
					if (curPointAddress != null) collection.storeDelete(curPointAddress);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}
	
	private boolean deleteMicroPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException{
		
		boolean allOK = true;
		DDFOpDeleteMicroPointAddress curMicroPointAddress = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 if ("Delete_MicroPointAddress".equals(parser.getLocalName())) {
					// A micro point address is stored when the next Delete_MicroPointAddress
					// starts or when its collection closes.
					if (curMicroPointAddress != null) collection.storeDelete(curMicroPointAddress);
					curMicroPointAddress = new DDFOpDeleteMicroPointAddress(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							curMicroPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, curMicroPointAddress, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			case XMLStreamConstants.END_ELEMENT:
				 if ("Delete_MicroPointAddresses".equals(parser.getLocalName())) {
					if (curMicroPointAddress != null) collection.storeDelete(curMicroPointAddress);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}

	//single delete operations (no collection element), each of which may carry an AdditionalContext
	private boolean parseDeleteOperation(XMLStreamReader parser, DDFOpCollection collection, String elmName) throws XMLStreamException {

		// elmName is the element whose closing tag ends this parse.
		boolean allOK = true;
		DDFOpDeleteGeneric delOp = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 if (("Delete_Node".equals(parser.getLocalName()))      ||
					  ("Delete_Sign".equals(parser.getLocalName()))     ||
					  ("Delete_Condition".equals(parser.getLocalName()))||
					  ("Delete_POI".equals(parser.getLocalName()))      ||
					  ("Delete_Lane".equals(parser.getLocalName()))) {
				
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							// A new operation starts only when a PVID attribute is present. An
							// element without PVID leaves the previous operation current, and a
							// following AdditionalContext attaches to that operation, or to null.
							if (delOp != null) collection.storeDelete(delOp);
							delOp = new DDFOpDeleteGeneric(parser.getLocation().getLineNumber(), parser.getLocalName());
							delOp.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)));
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i)));
						else if ("Condition_Type".equals(parser.getAttributeLocalName(i)));
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, delOp, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			case XMLStreamConstants.END_ELEMENT:
				 if   (elmName.equals(parser.getLocalName())) {
					 if (delOp != null) collection.storeDelete(delOp);
					 return allOK;
				}
				break;
			}
		}
		// Unlike the other section methods, a missing closing tag returns false. Any pending delOp
		// is then not stored.
		return false;
	}

}
