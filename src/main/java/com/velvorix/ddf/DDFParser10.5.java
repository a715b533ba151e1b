package com.velvorix.ddf;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Reads the modify and add sections of a delivery XML stream with StAX. Each reader consumes
 * events until the closing tag of its plural wrapper element and deposits the parsed operations
 * into the given DDFOpCollection.
 */
public class DDFParser10 extends Thread {
    Logger logger;
	
	
	/**
	 * Read complex feature operations.
	 * 
	 * @param parser XML parser stream
	 * @param opCollection the collection to deposit new modify operation
	 * @return true if parsing is fine
	 * @throws XMLStreamException
	 */
	private boolean modifyComplexFeatures(XMLStreamReader parser, 
			DDFOpCollection opCollection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyComplexFeature complex = null;
		DDFFeatureName fn = null;
		
		// Comments, text and CDATA are skipped. END_ELEMENT is handled on its own, and every other
		// event goes to default.
		while(parser.hasNext()){
			int xmlEvent = parser.next();

			switch(xmlEvent){
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:	
				continue;
				
			default:
				if ("Modify_ComplexFeature".equals(parser.getLocalName())) {
					// The previous operation is stored only when the next Modify_ComplexFeature
					// opens. Until then, every child element that follows is attached to it.
					if (complex != null) {
						opCollection.storeModify(complex);
					}
					// The line number of the opening element is recorded with the new operation.
					complex = new DDFOpModifyComplexFeature(parser.getLocation().getLineNumber());
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							// trim() is needed because Long.parseLong rejects surrounding
							// whitespace. A non-numeric value throws NumberFormatException out of
							// this method.
							complex.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							complex.featureCode = parser.getAttributeValue(i).trim();
						}
						else if("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							// skip this
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					// Break here so the opening element's own name is not also matched against the
					// child element names below.
					break;
				
				}
				else if (complex == null) {
					break;
				}
				if ("AdditionalContext".equals(parser.getLocalName())) {
					// The &= keeps any earlier failure. Parsing continues after an error so that
					// every problem in the section gets logged.
					allOK &= parseAdditionalContext(parser, complex, opCollection.fileName);
				}
				else if ("Attributes".equals(parser.getLocalName()) || "Names".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("FeatureName".equals(parser.getLocalName())) {
					fn = new DDFFeatureName();
					complex.addFeatureName(fn);

					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))){
							fn.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("Name".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							fn.languageCode = parser.getAttributeValue(i).trim();
						}
						else if ("NameType".equals(parser.getAttributeLocalName(i))) {
							fn.nameType = parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					// Advance to the text event inside Name and read the name from it. Consuming
					// it here means the loop's CHARACTERS case never sees it.
					parser.next();
					fn.name = parser.getText();
				}
				else if ("OldName".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							fn.oldLanguageCode = parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					parser.next();
					fn.oldName = parser.getText();
				}
				else if("Components".equals(parser.getLocalName()) ) {
					// NOOP
				}
				else if("Cartos".equals(parser.getLocalName()) ) {
					// Each Cartos element starts a fresh list and replaces any earlier one, so
					// CartoID elements must come after it.
					complex.cartoComponents = new ArrayList<Long>();
				}
				else if("CartoID".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))) {
							// NOOP
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					parser.next();
					complex.cartoComponents.add(Long.parseLong(parser.getText()));
				}
				else {
					allOK = false;
					logElementUnkown(parser, opCollection.fileName);
				}
				break;
				
			case XMLStreamConstants.END_ELEMENT:
				if("Modify_ComplexFeatures".equals(parser.getLocalName())) {
					// The plural wrapper's closing tag ends the section. The last pending
					// operation is stored here, because no later opening element will flush it.
					if (complex != null) {
						opCollection.storeModify(complex);
					}
					return allOK;
				}
				break;
			}
		}
		
		return allOK;
	}

	/**
	 * Reads and parses add condition dividers in XML stream.
	 * 
	 * @param parser XML parser stream
	 * @param opCollection the collection to deposit new add operation
	 * @return true if no issue in condition divider operations
	 * @throws XMLStreamException
	 */
	private boolean addConditionDividers(XMLStreamReader parser, DDFOpCollection opCollection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpAddConditionDivider condDiv = null;
		
		while(parser.hasNext()){
			int xmlEvent = parser.next();

			switch(xmlEvent){
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:	
				continue;
				
			default:
				// AdditionalContext applies to the divider opened most recently.
				if("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, condDiv, opCollection.fileName);
				}
				else if ("Add_ConditionDivider".equals(parser.getLocalName())) {
					// The previous divider is stored when the next one opens, and the last one is
					// stored at the wrapper's closing tag.
					if (condDiv != null) {
                        opCollection.storeAdd(condDiv);
					}
					condDiv = new DDFOpAddConditionDivider(parser.getLocation().getLineNumber());
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("FromLinkID".equals(parser.getAttributeLocalName(i))) {
							condDiv.fromLinkID = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("NodeID".equals(parser.getAttributeLocalName(i))) {
							condDiv.nodeID = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("ToLinkID".equals(parser.getAttributeLocalName(i))) {
							condDiv.toLinkID = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if("Condition_Type".equals(parser.getAttributeLocalName(i))) {
							// skip this
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else {
					allOK = false;
					logElementUnkown(parser, opCollection.fileName);
				}
				break;
				
			case XMLStreamConstants.END_ELEMENT:
				if("Add_ConditionDividers".equals(parser.getLocalName())) {
					if (condDiv != null) {
						opCollection.storeAdd(condDiv);
					}
					return allOK;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Read and parse modify sign operations in XML stream.
	 * 
 	 * @param parser XML parser stream
 	 * @param opCollection the collection to deposit new modify operation
	 * @return true if no issue in sign operations
	 * @throws XMLStreamException
	 */
	private boolean modifySigns(XMLStreamReader parser,	DDFOpCollection opCollection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifySign sign = null;
		// A value of -1 means no Operation has been seen yet. Otherwise it holds 2, 4 or 8 as set
		// below.
		byte signTextOperation = -1;
		byte signStrandOperation = -1;

		while(parser.hasNext()){
			int xmlEvent = parser.next();	
			
			switch(xmlEvent){
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:	
				continue;
				
			default:
				if("Modify_Sign".equals(parser.getLocalName())) {
					if (sign != null) {
						opCollection.storeModify(sign);					
					}					
					sign = new DDFOpModifySign(parser.getLocation().getLineNumber());
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							sign.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							// skip this
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if ("SignInformation".equals(parser.getLocalName())) {
					// do nothing
				}
				else if("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, sign, opCollection.fileName);
				}
				else if("SignStrand".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))) {
							// 2 = add, 4 = modify, 8 = delete
							switch (parser.getAttributeValue(i).charAt(0)) {
							case 'A': signStrandOperation = 2; 
								break;
							case 'M': signStrandOperation = 4; 
								break;
							case 'D': signStrandOperation = 8; 
								break;
							default:
								logAttributeError(parser, i, opCollection.fileName);
								allOK = false;
							}
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("OriginLinkID".equals(parser.getLocalName())) {
					// we need only origin link ID for new sign strands
					if (signStrandOperation == 2 && sign != null) {
						parser.next();
						sign.orgiginLinkId = Long.parseLong(parser.getText().trim());
					}
				}
				else if("DestinationLinkID".equals(parser.getLocalName())) {
					// we need only destination link ID for new sign strands
					if (signStrandOperation == 2 && sign != null) {
						parser.next();
						sign.destinationLinkId = Long.parseLong(parser.getText().trim());
					}
				}
				else if("SignTexts".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))) {
							switch (parser.getAttributeValue(i).charAt(0)) {
							case 'A': signTextOperation = 2; 
								break;
							case 'M': signTextOperation = 4; 
								break;
							case 'D': signTextOperation = 8; 
								break;
							default:
								logAttributeError(parser, i, opCollection.fileName);
								allOK = false;
							}
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("SignText".equals(parser.getLocalName())) {
					DDFOpAddSign.Entry entry = sign.new Entry();
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							entry.language = parser.getAttributeValue(i);
						}
						else if ("EntryType".equals(parser.getAttributeLocalName(i))) {
							entry.entryType = parser.getAttributeValue(i);
						}
						else if ("TextType".equals(parser.getAttributeLocalName(i))) {
							entry.textType = parser.getAttributeValue(i);
						}
						else if ("EntryNumber".equals(parser.getAttributeLocalName(i))) {
							entry.entryNumber = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if ("TextNumber".equals(parser.getAttributeLocalName(i))) {
							entry.textNumber = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) {
							entry.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if ("DirectionCode".equals(parser.getAttributeLocalName(i))) {
							entry.directionCode = parser.getAttributeValue(i);
						}
						else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							switch (parser.getAttributeValue(i).charAt(0)) {
							case 'A': signTextOperation = 2; 
								break;
							case 'M': signTextOperation = 4; 
								break;
							case 'D': signTextOperation = 8; 
								break;
							default:
								logAttributeError(parser, i, opCollection.fileName);
								allOK = false;
							}
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("Text".equals(parser.getLocalName())) {
					DDFOpAddSign.Entry entry = sign.new Entry();
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							entry.language = parser.getAttributeValue(i);
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					parser.next();
					entry.text = parser.getText();
					// Text entries are added to the sign's text list in document order.
					sign.signText.add(entry);
				}
				else if ("Attributes".equals(parser.getLocalName())) {
					// NOOP
				}
				else if ("Attribute".equals(parser.getLocalName())) {
					// An Attribute seen before the first Modify_Sign is skipped, and continue
					// moves straight on to the next event.
					if(sign == null) continue;
					
					// As used here, parseAttribute returns the attribute type at index 0, its
					// value at 1 and the operation name at 2.
					String[] attTypeValue = parseAttribute(parser, opCollection.fileName);
					if ("StraightOnSign".equals(attTypeValue[0])) {
						// Only a value starting with 'Y' counts as true. A null or empty value
						// gives false.
						sign.isStraightOnSign = (attTypeValue[1] != null && attTypeValue[1].length() >= 1)? 
							attTypeValue[1].charAt(0) == 'Y' : false;
					}
					else {
						logger.error("Unknown Sign attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
						allOK = false;
						logElementUnkown(parser, opCollection.fileName);
					}
					// The operation is recorded for every Attribute, including unknown ones.
					sign.straightOnOperation = DDFOperation.operationNameToConst(attTypeValue[2]);
				}
				break;
				
			case XMLStreamConstants.END_ELEMENT:
				if("Modify_Signs".equals(parser.getLocalName())) {
					if (sign != null) {
						opCollection.storeModify(sign);
					}
					return allOK;
				}
				break;
			}
		}
		
		// Reached only when the stream ends before the Modify_Signs closing tag is found.
		logger.warn("Questionable situation in Add_Signs: " +
				"closing tag not found... line: " +
				parser.getLocation().getLineNumber() + " in file " + opCollection.fileName);
		
		return allOK;
	}

	/**
	 * Read carto objects in Delivery XML stream and store them in the collection.
	 * 
	 * @param parser XML parser stream
	 * @param opCollection the collection to deposit new modify operation
	 * @return success or not
	 * @throws XMLStreamException
	 */
	private boolean modifyCartos(XMLStreamReader parser, 
			DDFOpCollection opCollection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyCarto carto = null;
		DDFCartoFace cf = null;
		DDFFaceLink fl = null;
		DDFCartoLink cl = null;
		DDFFeatureName fn = null;
		
		while(parser.hasNext()){
			int xmlEvent = parser.next();
			
			switch(xmlEvent){
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:	
				continue;

			default:
				// Same pattern as the other readers: one pending carto collects child elements
				// until the next Modify_Carto or the Modify_Cartos closing tag stores it.
				if ("Modify_Carto".equals(parser.getLocalName())) {
					if (carto != null) {
						opCollection.storeModify(carto);
					}
					carto = new DDFOpModifyCarto(parser.getLocation().getLineNumber());
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							carto.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("IsBuilding".equals(parser.getAttributeLocalName(i))) {
							// Only the exact lowercase "true" sets the flag. Any other value,
							// including "TRUE", gives false.
							carto.isBuilding = "true".equals(parser.getAttributeValue(i).trim());
						}
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							carto.featureCode = parser.getAttributeValue(i).trim();
						}
						else if("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							// skip this to avoid error
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					break;
				
				}
				else if (carto == null) {
					break;
				}
				
				if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, carto, opCollection.fileName);
				}
				else if ("CartoPolygonTopology".equals(parser.getLocalName())
						|| "CartoLinearTopology".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("CartoFace".equals(parser.getLocalName())) {
					cf = new DDFCartoFace();

					carto.addCartoFace(cf);
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Face_PVID".equals(parser.getAttributeLocalName(i))) {
							cf.facePVID = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("CoverageIndicator".equals(parser.getAttributeLocalName(i))) {
							cf.coverageIndicator = parser.getAttributeValue(i).trim();
						}
						else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							cf.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if ("FaceLinkID".equals(parser.getLocalName())) {
					// A FaceLinkID belongs to the CartoFace opened most recently, so cf must be
					// set before it.
					fl = new DDFFaceLink();
					cf.addFaceLink(fl);
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) {
							fl.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i).trim());
						}
						else if ("OuterRing".equals(parser.getAttributeLocalName(i))) {
							fl.outerRing = "true".equals(parser.getAttributeValue(i).trim());
						}
						else if ("FillSide".equals(parser.getAttributeLocalName(i))) {
							fl.fillSide = parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					// The link id is the element's text. Unlike the attributes, it is not trimmed,
					// so it must be bare digits.
					parser.next();
					fl.linkId = Long.parseLong(parser.getText());
				}
				else if("CartoLinkID".equals(parser.getLocalName())) {
					cl = new DDFCartoLink();
					carto.addCartoLink(cl);
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("LineOfControl".equals(parser.getAttributeLocalName(i))) {
							cl.lineOfControl = "true".equals(parser.getAttributeValue(i).trim());
						}
						else if ("CoverageIndicator".equals(parser.getAttributeLocalName(i))) {
							cl.coverageIndicator = parser.getAttributeValue(i).trim();
						}
						else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							cl.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					parser.next();
					cl.linkId = Long.parseLong(parser.getText());
				}
				else if ("Attributes".equals(parser.getLocalName())) {
					// NOOP
				}
				else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser, opCollection.fileName);
					
					// Attribute values are kept as strings exactly as returned. Any other type is
					// logged and marks the section as failed.
					if ("CoverageIndicator".equals(attTypeValue[0])) {
						carto.coverageIndicator = attTypeValue[1];
					}
					else if ("DisplayClass".equals(attTypeValue[0])) {
						carto.displayClass = attTypeValue[1];
					}
					else if ("PolygonRestriction".equals(attTypeValue[0])) {
						carto.polygonRestriction = attTypeValue[1];
					}
					else if ("SeverityRating".equals(attTypeValue[0])) {
						carto.severityRating = attTypeValue[1];
					}
					else if ("Height".equals(attTypeValue[0])) {
						carto.height = attTypeValue[1];
					}
					else if ("NamedPlaceId".equals(attTypeValue[0])) {
						carto.namedPlaceId = attTypeValue[1];
					}
					else if ("NamedPlaceType".equals(attTypeValue[0])) {
						carto.namedPlaceType = attTypeValue[1];
					}
					else if ("ExpandedInclusion".equals(attTypeValue[0])) {
						carto.expandedInclusion = attTypeValue[1];
					}
					else {
						logger.error("Unknown Carto attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
						allOK = false;
						logElementUnkown(parser, opCollection.fileName);
					}
				}
				else if("CartoTMCs".equals(parser.getLocalName())) {
					// Parsing of the CartoTMCs block is handed off, and its result is folded into
					// allOK.
					allOK &= parseCartoTMCs(parser, carto, opCollection.fileName);
				}
				else if("Names".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("OldName".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("TransliteratedName".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("FeatureName".equals(parser.getLocalName())) {
					// A Name that follows fills this fn. In this section, OldName and
					// TransliteratedName are passed over.
					fn = new DDFFeatureName();
					carto.addFeatureName(fn);

					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))){
							fn.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("Name".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							fn.languageCode = parser.getAttributeValue(i).trim();
						}
						else if ("NameType".equals(parser.getAttributeLocalName(i))) {
							fn.nameType = parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					parser.next();
					fn.name = parser.getText();
				}
				else {
					allOK = false;
					logElementUnkown(parser, opCollection.fileName);
				}
				break;
				
				
			case XMLStreamConstants.END_ELEMENT:
				if("Modify_Cartos".equals(parser.getLocalName())) {
					if (carto != null) {
						opCollection.storeModify(carto);
					}
					return allOK;
				}
				break;
			}
		}
		
		return allOK;		
	}

}
