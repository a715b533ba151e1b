package com.velvorix.ddf;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * This is the XML Parser for DDF files
 * 
 * It uses StAX for parsing
 *
 */
public class DDFParser10 extends Thread {

	Logger logger;


	/**
	 * This method builds the operations and adds them to the given
	 * collection.
	 * 
	 * Given a parser, will iterate over all the Add_NavLink elements of an Add_NavLinks block.
	 * For each Add_NavLink found, it will get its attributes.
	 * 
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean addNavLinks(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		int xmlEvent;
		DDFOpAddNavLink currentLink = null;
		boolean allOK = true;
		// The caller leaves the parser on the block's start tag. This loop returns only at the
		// block's own end tag. A link is stored when the next Add_NavLink starts or when the block
		// closes, because its child elements arrive after its start tag.
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    // End tags of inner elements are ignored. Only the block's closing tag ends the loop.
		    case XMLStreamConstants.END_ELEMENT:
				if ("Add_NavLinks".equals(parser.getLocalName())){
					if (currentLink != null)
						collection.storeAdd(currentLink);
					return allOK;
				}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    // StAX allows getLocalName only on element and entity reference events. Any other
		    // event type reaching this branch makes it throw IllegalStateException.
		    default:
		    	// every other event is handled as a start element
		    	String elmLocalName = parser.getLocalName();
				if ("Attribute".equals(elmLocalName)){
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK = applyNavLinkAttribute(currentLink, attTypeValue, null);
				}else if ("NavlinkStreetNames".equals(elmLocalName) || "StreetName".equals(elmLocalName)){
					allOK &= parseStreetnames(parser, currentLink, collection.fileName);
				}else if ("Attributes".equals(elmLocalName)){
					// Attributes is only a container. Its Attribute children are handled as they
					// arrive in later iterations.
					continue;
				}else if ("Coordinates".equals(elmLocalName)){
					// Coordinates seen before any Add_NavLink are skipped, and the loop moves on
					// to the next event.
					if (currentLink == null)
						continue;
					// A second Coordinates element on the same link replaces the first.
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser, collection.fileName);
				}else if ("Add_NavLink".equals(elmLocalName)){
					if (currentLink != null)
						collection.storeAdd(currentLink);
					// The source line is recorded so later messages can point back into the file.
					currentLink = new DDFOpAddNavLink(parser.getLocation().getLineNumber());
					for (int i=0; i<parser.getAttributeCount(); i++){
						String attName = parser.getAttributeLocalName(i);
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else{
							// An unknown attribute marks the result as failed, but the remaining
							// attributes are still read.
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				}else if ("LinkTopology".equals(elmLocalName)){
					// LinkTopology must hold exactly two text-only children, start node first and
					// end node second. nextTag skips whitespace between tags, and next moves onto
					// the text. An empty child leaves the parser on an end tag, and getText then
					// throws IllegalStateException.
					parser.nextTag(); // to the start node element
					parser.next(); // to its text
					// Without a current link, the parser is left inside the start node element,
					// and the loop reads the remaining topology events itself.
					if (currentLink == null)
						continue;
					// The text is trimmed so that whitespace around the digits does not make
					// parseLong throw.
					currentLink.startNodeID = Long.parseLong(parser.getText().trim());
					parser.nextTag(); // to the end of the start node element
					parser.nextTag(); // to the end node element
					parser.next(); // to its text
					currentLink.endNodeID = Long.parseLong(parser.getText().trim());
				}else if ("AdditionalContext".equals(elmLocalName)){
					allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);
				}else if ("NavlinkTMCs".equals(elmLocalName)){
					allOK &= parseNavlinkTMCs(parser, currentLink, collection.fileName);
				}else if ("LinkAdminReference".equals(elmLocalName)){
					allOK &= parseNavLinkAdminReference(parser, currentLink, collection.fileName);
				}else if ("LinkPostalReference".equals(elmLocalName)){
					allOK &= parseNavLinkPostalReference(parser, currentLink, collection.fileName);
				}else if ("LinkZoneReference".equals(elmLocalName)){
					// The flag is set before parsing, so the reference counts as published even
					// when parsing it reports failure.
					currentLink.linkZoneReferencePublished = true;
					allOK &= parseNavLinkZoneReference(parser, currentLink, collection.fileName);
				}else{
					// Parsing continues after an unknown element, so its child elements are
					// visited by this loop as well.
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
		        break;
		    }
		}
		return allOK;
	}


	/**
	 * Add a point address object
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean addPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		// This follows the same loop contract as addNavLinks. A point address is stored when the
		// next Add_PointAddress starts or when Add_PointAddresses closes.
		int xmlEvent;
		DDFOpAddPointAddress curPointAddress = null;
		boolean allOK = true;
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    case XMLStreamConstants.END_ELEMENT:
		    	if ("Add_PointAddresses".equals(parser.getLocalName())){
	    			if (curPointAddress != null)
	    				collection.storeAdd(curPointAddress);
	    			return allOK;
		    	}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    default:
		    	// every other event is handled as a start element
		    	String elmLocalName = parser.getLocalName();
		    	if ("AdditionalContext".equals(elmLocalName)){
					allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
		    	}else if ("Attributes".equals(elmLocalName)){
		    		continue;
		    	}else if ("Attribute".equals(elmLocalName)){
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyPointAddressAttributes(curPointAddress, attTypeValue, null);
		    	}else if ("LinkReferences".equals(elmLocalName)){
					allOK &= parseLinkReferences(parser, curPointAddress, collection.fileName);
		    	}else if ("PointAddressCoordinates".equals(elmLocalName)){
					allOK &= parsePointAddressCoordinates(parser, curPointAddress, collection.fileName);
		    	}else if ("Add_PointAddress".equals(elmLocalName)){
		    		if (curPointAddress != null)
		    			collection.storeAdd(curPointAddress);
		    		curPointAddress = new DDFOpAddPointAddress(parser.getLocation().getLineNumber());
		    		for (int i=0; i<parser.getAttributeCount(); i++){
		    			String attName = parser.getAttributeLocalName(i);
		    			if ("PVID".equals(attName))
		    				curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
		    			else if ("Feature_Code".equals(attName))
		    				curPointAddress.featureCode = parser.getAttributeValue(i);
		    			else if ("GDF_Feature_Code".equals(attName))
		    				curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
		    			else{
		    				logAttributeError(parser, i, collection.fileName);
		    				allOK = false;
		    			}

		    		}
		    	}else if ("PointAddressInformation".equals(elmLocalName)){
		    		allOK &= parsePointAddressInformation(parser, curPointAddress, collection.fileName);
		    	}else{
		    		allOK = false;
		    		logElementUnkown(parser, collection.fileName);
		    	}
		        break;
		    }		
		}
		return allOK;
	}


	/**
	 * Modify a point address object
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean modifyPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		// This follows the same loop contract as addPointAddresses, but finished operations go to
		// storeModify.
		int xmlEvent;
		DDFOpModifyPointAddress curPointAddress = null;
		boolean allOK = true;
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    case XMLStreamConstants.END_ELEMENT:
		    	if ("Modify_PointAddresses".equals(parser.getLocalName())){
	    			if (curPointAddress != null)
	    				collection.storeModify(curPointAddress);
	    			return allOK;
		    	}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    default:
		    	// every other event is handled as a start element
		    	String elmLocalName = parser.getLocalName();
		    	if ("AdditionalContext".equals(elmLocalName)){
					allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
		    	}else if ("Attributes".equals(elmLocalName)){
		    		continue;
		    	}else if ("Attribute".equals(elmLocalName)){
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyPointAddressAttributes(curPointAddress, attTypeValue, null);
		    	}else if ("LinkReferences".equals(elmLocalName)){
					allOK &= parseLinkReferences(parser, curPointAddress, collection.fileName);
		    	}else if ("PointAddressCoordinates".equals(elmLocalName)){
					allOK &= parsePointAddressCoordinates(parser, curPointAddress, collection.fileName);
		    	}else if ("Modify_PointAddress".equals(elmLocalName)){
		    		if (curPointAddress != null)
		    			collection.storeModify(curPointAddress);
		    		curPointAddress = new DDFOpModifyPointAddress(parser.getLocation().getLineNumber());
		    		for (int i=0; i<parser.getAttributeCount(); i++){
		    			String attName = parser.getAttributeLocalName(i);
		    			if ("PVID".equals(attName))
		    				curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
		    			else if ("Feature_Code".equals(attName))
		    				curPointAddress.featureCode = parser.getAttributeValue(i);
		    			else if ("GDF_Feature_Code".equals(attName))
		    				curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
		    			else{
		    				logAttributeError(parser, i, collection.fileName);
		    				allOK = false;
		    			}
		    		}
		    	}else if ("PointAddressInformation".equals(elmLocalName)){
		    		allOK &= parsePointAddressInformation(parser, curPointAddress, collection.fileName);
		    	}else{
		    		allOK = false;
		    		logElementUnkown(parser, collection.fileName);
		    	}
		        break;
		    }		
		}
		return allOK;
	}


	/**
	 * Modify a micro point address object
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean modifyMicroPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		// This follows the same loop contract as addPointAddresses, closing on
		// Modify_MicroPointAddresses.
		int xmlEvent;
		DDFOpModifyMicroPointAddress curMicroPointAddress = null;
		boolean allOK = true;
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    case XMLStreamConstants.END_ELEMENT:
		    	if ("Modify_MicroPointAddresses".equals(parser.getLocalName())){
	    			if (curMicroPointAddress != null)
	    				collection.storeAdd(curMicroPointAddress);
	    			return allOK;
		    	}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    default:
		    	// every other event is handled as a start element
		    	String elmLocalName = parser.getLocalName();
		    	if ("AdditionalContext".equals(elmLocalName)){
					allOK &= parseAdditionalContext(parser, curMicroPointAddress, collection.fileName);
		    	}else if ("Attributes".equals(elmLocalName)){
		    		continue;
		    	}else if ("Attribute".equals(elmLocalName)){
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyMicroPointAddressAttributes(curMicroPointAddress, attTypeValue, null);
		    	}else if ("LinkReferences".equals(elmLocalName)){
					allOK &= parseLinkReferences(parser, curMicroPointAddress, collection.fileName);
		    	}else if ("MicroPointAddressCoordinates".equals(elmLocalName)){
					// Micro point address coordinates are read by the same coordinate parser as
					// point addresses.
					allOK &= parsePointAddressCoordinates(parser, curMicroPointAddress, collection.fileName);
		    	}else if ("Modify_MicroPointAddress".equals(elmLocalName)){
		    		if (curMicroPointAddress != null)
		    			collection.storeAdd(curMicroPointAddress);
		    		curMicroPointAddress = new DDFOpModifyMicroPointAddress(parser.getLocation().getLineNumber());
		    		for (int i=0; i<parser.getAttributeCount(); i++){
		    			String attName = parser.getAttributeLocalName(i);
		    			if ("PVID".equals(attName))
		    				curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
		    			else if ("Feature_Code".equals(attName))
		    				curMicroPointAddress.featureCode = parser.getAttributeValue(i);
		    			else if ("GDF_Feature_Code".equals(attName))
		    				curMicroPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
		    			else{
		    				logAttributeError(parser, i, collection.fileName);
		    				allOK = false;
		    			}
		    		}
		    	}else if ("MicroPointAddressInformation".equals(elmLocalName)){
		    		allOK &= parseMicroPointAddressInformation(parser, curMicroPointAddress, collection.fileName);
		    	}else{
		    		allOK = false;
		    		logElementUnkown(parser, collection.fileName);
		    	}
		        break;
		    }		
		}
		return allOK;
	}


	/**
	 * this method gets called if the lanes block is found
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean addLanes(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		// This follows the same loop contract as addNavLinks, closing on Add_Lanes.
		int xmlEvent;
		DDFOpAddLane currentLane = null;
		boolean allOK = true;
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    case XMLStreamConstants.END_ELEMENT:
		    	if ("Add_Lanes".equals(parser.getLocalName())){
		    		if (currentLane != null)
		    			collection.storeAdd(currentLane);
		    		return allOK;
		    	}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    default:
		    	// every other event is handled as a start element
				if ("Attribute".equals(parser.getLocalName())){
					// With no current lane, parseAttribute is not called, so this loop reads the
					// attribute's own child events.
					if (currentLane == null)
						continue;
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					// Lane access attributes are tried first, and the chain below runs only for
					// types they did not consume.
					if (applyLaneAccessAttribute(currentLane, attTypeValue, null)){
						// already handled as a lane access attribute
					}else if ("LaneDividerMarker".equals(attTypeValue[0])){
						currentLane.laneDividerMarker = Integer.parseInt(attTypeValue[1]);
					}else if ("LaneNumber".equals(attTypeValue[0])){
						currentLane.laneNumber = Integer.parseInt(attTypeValue[1]);
					}else if ("LaneTravelDirection".equals(attTypeValue[0])){
						// Only the first character is kept. An empty value throws
						// StringIndexOutOfBoundsException.
						currentLane.laneTravelDirection = attTypeValue[1].charAt(0);
					}else if ("LaneType".equals(attTypeValue[0])){
						currentLane.laneType = Integer.parseInt(attTypeValue[1]);
					}else if ("DirectionCategory".equals(attTypeValue[0])){
						currentLane.direction = Integer.parseInt(attTypeValue[1]);
					}else if ("CenterDividerMarker".equals(attTypeValue[0])){
						currentLane.centerDividerMarker = Integer.parseInt(attTypeValue[1]);
					}else if ("HeightRestriction".equals(attTypeValue[0])){
						currentLane.heightRestriction = Integer.parseInt(attTypeValue[1]);
					}else if ("LaneFormingEnding".equals(attTypeValue[0])){
						// Byte.parseByte accepts only -128 to 127 and throws NumberFormatException
						// outside that range.
						currentLane.laneFormingEnding = Byte.parseByte(attTypeValue[1]);
					}else{
						// Unlike logAttributeError, this message carries no file name or line.
						logger.error("Unknown attribute in AddLane: type="+attTypeValue[0]+" value="+attTypeValue[1]);
						allOK = false;
					}
				}else if ("Attributes".equals(parser.getLocalName())){
					continue;
				}else if ("Add_Lane".equals(parser.getLocalName())){
					if (currentLane != null)
						collection.storeAdd(currentLane);
					currentLane = new DDFOpAddLane(parser.getLocation().getLineNumber());
					for (int i=0; i<parser.getAttributeCount(); i++){
						String attName = parser.getAttributeLocalName(i);
						if ("PVID".equals(attName))
							currentLane.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLane.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentLane.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				}else if ("LinkID".equals(parser.getLocalName())){
					if (currentLane == null)
						continue;
					// The parser moves from the LinkID start tag onto its text. The text is not
					// trimmed, so surrounding whitespace makes parseLong throw.
					parser.next();
					// A second LinkID inside one Add_Lane replaces the first.
					currentLane.linkPVID = Long.parseLong(parser.getText());
				}else if ("AdditionalContext".equals(parser.getLocalName())){
					allOK &= parseAdditionalContext(parser, currentLane, collection.fileName);
				}else{
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
		        break;
		    }		
		}
		return allOK;
	}

}
