package com.velvorix.ddf;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Each parse method here is entered with the reader on an element's start tag. It returns with the
 * reader on that element's end tag. The boolean result is false once any unknown element or
 * attribute has been logged.
 */
public class DDFParser extends Thread {
	Logger logger;
	
	
	/**
	 * Reads a LinkZoneReference element into the zone ID lists of currentLink. For modify links it
	 * also fills the matching operation lists.
	 */
	private final boolean parseLinkZoneReference(XMLStreamReader parser, DDFOpAddLink currentLink, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkZoneReference".equals(parser.getLocalName()) ) return allOK;
				break;
			// Text, comments and CDATA between elements are ignored. Start tags are handled in the
			// default branch.
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				// The ZoneReference wrapper start tag is skipped. Its end tag passes through the
				// END_ELEMENT case, because only LinkZoneReference ends the loop.
				if( "ZoneReference".equals(parser.getLocalName()) ) continue;
				
				if( "Zone_ID".equals(parser.getLocalName()) ) {
					// Parse the attributes
					String side = null;
					String zoneTypeName = null;
					byte zoneType = 0;
					
					// Without an Operation attribute the recorded operation is 0.
					byte op = 0;
					
					for(int i=0; i<parser.getAttributeCount(); i++) {
						if( "Side".equals(parser.getAttributeLocalName(i)) ) {
							side = parser.getAttributeValue(i);
						}
						else if( "Zone_Type".equals(parser.getAttributeLocalName(i)) ) {
							zoneTypeName = parser.getAttributeValue(i);
							
							// Map the two-letter zone type name to its code
							switch(zoneTypeName.charAt(0)) {
								
							case 'P':
								if( zoneTypeName.charAt(1) == 'A' ) zoneType = 4;
								break;
								
							case 'K':
								if( zoneTypeName.charAt(1) == 'A' ) zoneType = 1;
								else if( zoneTypeName.charAt(1) == 'D' ) zoneType = 2;
								break;
								
							case 'N':
								if      ( zoneTypeName.charAt(1) == 'B' ) zoneType = 5;
								break;
								
							case 'G':
								if      ( zoneTypeName.charAt(1) == 'C' ) zoneType = 3;
								break;
								
							case 'T':
								if      ( zoneTypeName.charAt(1) == 'A' ) zoneType = 6;
								break;
								
							default:
								logger.error("Invalid Zone type \""+zoneTypeName+"\" in Zone_ID at line "+
										parser.getLocation().getLineNumber());
								break;
									
							}
						}
						else if( "Operation".equals(parser.getAttributeLocalName(i)) ) {
							op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
						}
						else {
							// Write unknown attribute error
							allOK = false;
							logAttributeError(parser, i, fileName);
						}
					}
					
					// Parse the element content
					parser.next();
					// Assumes the element text is the single event right after the start tag.
					// Empty or non-numeric content throws NumberFormatException out of this
					// method, so the Side check below only runs once a number was read.
					long zoneId = Long.parseLong( parser.getText().trim() );
					
					// A Zone_ID without Side is logged and dropped, and allOK is left as it was.
					if( side == null ) {
						logger.error("Malformed PostalReference: side attribute not present. Link PVID="+currentLink.pvid+" file: "+fileName+" line "+parser.getLocation().getLineNumber());
						continue;
					}
					
					// Add the zone ID to the left and/or right side of the link
					if( side.equalsIgnoreCase("Both") ) { 
						if( currentLink.leftZoneIds == null )
							currentLink.leftZoneIds = new ArrayList<Long>(1);
						currentLink.leftZoneIds.add( Long.valueOf(zoneId) );
						// For a modify link the op list grows in step with the zone ID list, so
						// index i of opLeftZoneIds holds the Operation for index i of leftZoneIds.
						// Keep the two appends together in every branch.
						if( currentLink instanceof DDFOpModifyLink ) {
							if( ((DDFOpModifyLink)currentLink).opLeftZoneIds == null ) 
								((DDFOpModifyLink)currentLink).opLeftZoneIds = new ArrayList<Byte>(1);
							((DDFOpModifyLink)currentLink).opLeftZoneIds.add( Byte.valueOf(op) );
						}
						
						if( currentLink.rightZoneIds == null )
							currentLink.rightZoneIds = new ArrayList<Long>(1);
						currentLink.rightZoneIds.add( Long.valueOf(zoneId) );
						if( currentLink instanceof DDFOpModifyLink ) {
							if( ((DDFOpModifyLink)currentLink).opRightZoneIds == null ) 
								((DDFOpModifyLink)currentLink).opRightZoneIds = new ArrayList<Byte>(1);
							((DDFOpModifyLink)currentLink).opRightZoneIds.add( Byte.valueOf(op) );
						}
					}
					else if( side.equalsIgnoreCase("Left") ) {
						if( currentLink.leftZoneIds == null )
							currentLink.leftZoneIds = new ArrayList<Long>(1);
						currentLink.leftZoneIds.add( Long.valueOf(zoneId) );
						if( currentLink instanceof DDFOpModifyLink ) {
							if( ((DDFOpModifyLink)currentLink).opLeftZoneIds == null ) 
								((DDFOpModifyLink)currentLink).opLeftZoneIds = new ArrayList<Byte>(1);
							((DDFOpModifyLink)currentLink).opLeftZoneIds.add( Byte.valueOf(op) );
						}
					}
					else if( side.equalsIgnoreCase("Right") ) {
						if( currentLink.rightZoneIds == null )
							currentLink.rightZoneIds = new ArrayList<Long>(1);
						currentLink.rightZoneIds.add( Long.valueOf(zoneId) );
						if( currentLink instanceof DDFOpModifyLink ) {
							if( ((DDFOpModifyLink)currentLink).opRightZoneIds == null ) 
								((DDFOpModifyLink)currentLink).opRightZoneIds = new ArrayList<Byte>(1);
							((DDFOpModifyLink)currentLink).opRightZoneIds.add( Byte.valueOf(op) );
						}
					}
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		// Reached only if the stream ends before the closing tag. The result is then whatever was
		// collected so far.
		return allOK;
	}
	
	/**
	 * Hands each child of AdditionalContext to its own parser. A false from any child, or an
	 * unknown child, keeps the result false from then on.
	 */
	private final boolean parseAdditionalContext(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "AdditionalContext".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				if( "BoundingBox".equals(parser.getLocalName()) ) {
					allOK &= parseContextBoundingBox(parser, currentOp, fileName);
				}
				
				else if( "LinkIDs".equals(parser.getLocalName()) ) {
					allOK &= parseContextLinkIDs(parser, currentOp, fileName);
				}
				
				else if( "AdminIDs".equals(parser.getLocalName()) ) {
					allOK &= parseContextAdminIDs(parser, currentOp, fileName);
				}
				
				else if( "FunctionalClasses".equals(parser.getLocalName()) ) {
					allOK &= parseContextFunctionalClasses(parser, currentOp, fileName);
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Reads a LinkAdminReference element into leftAdminId and rightAdminId. For modify links it
	 * also sets their operations. A missing Side or a non-numeric ID makes the result false.
	 */
	private final boolean parseAdminReference(XMLStreamReader parser, DDFOpAddLink currentLink, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkAdminReference".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				// The AdminReference wrapper start tag is skipped. Its end tag passes through the
				// END_ELEMENT case, because only LinkAdminReference ends the loop.
				if( "AdminReference".equals(parser.getLocalName()) ) continue;
				
				if( "Admin_ID".equals(parser.getLocalName()) ) {
					// Parse the attributes
					String side = null;
					
					byte op = 0;
					
					for(int i=0; i<parser.getAttributeCount(); i++) {
						if( "Admin_Type".equals(parser.getAttributeLocalName(i)) ) {
							Integer.parseInt( parser.getAttributeValue(i) );
						}
						else if( "Side".equals(parser.getAttributeLocalName(i)) ) {
							side = parser.getAttributeValue(i);
						}
						else if( "Operation".equals(parser.getAttributeLocalName(i)) ) {
							op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
						}
						else {
							// Write unknown attribute error
							allOK = false;
							logAttributeError(parser, i, fileName);
						}
					}
					
					// Parse the element content
					parser.next();
					// If the content is not a number, adminID stays -1. The error is logged and
					// the -1 is still written to the chosen side below.
					long adminID = -1;
					String adminIDasString = parser.getText().trim();
					try {
						adminID = Long.parseLong( adminIDasString );
					}
					catch(NumberFormatException e) {
						allOK = false;
						logger.error("Malformed AdminReference: Admin ID not a number: \""+adminIDasString+"\". Link PVID="+
								currentLink.pvid+" file: "+fileName+" line "+parser.getLocation().getLineNumber(), e);
					}
					
					if( side == null ) {
						allOK = false;
						logger.error("Malformed AdminReference: side attribute not present. Link PVID="+currentLink.pvid+" file: "+fileName+" line "+parser.getLocation().getLineNumber());
						continue;
					}
					
					// Set the admin ID on the left and/or right side of the link
					if( side.equalsIgnoreCase("Both") ) {
						currentLink.leftAdminId = adminID;
						currentLink.rightAdminId = adminID;
						if( currentLink instanceof DDFOpModifyLink ) {
							((DDFOpModifyLink)currentLink).opLeftAdminId = op;
							((DDFOpModifyLink)currentLink).opRightAdminId = op;
						}
					}
					else
						if( side.equalsIgnoreCase("Left") ) {
							currentLink.leftAdminId = adminID;
							if( currentLink instanceof DDFOpModifyLink ) {
								((DDFOpModifyLink)currentLink).opLeftAdminId = op;
							}
						}
						else
							if( side.equalsIgnoreCase("Right") ) {
								currentLink.rightAdminId = adminID;
								if( currentLink instanceof DDFOpModifyLink ) {
									((DDFOpModifyLink)currentLink).opRightAdminId = op;
								}
							}
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Parses a bounding box. Assumes the current event is start of BoundingBox tag.
	 */
	private final boolean parseContextBoundingBox(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		
		// A corner element that is absent leaves its coordinate at 0.
		double contextMinX=0;
		double contextMinY=0;
		double contextMaxX=0;
		double contextMaxY=0;
		
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "BoundingBox".equals(parser.getLocalName()) ) {
					// The coordinates reach currentOp only at the BoundingBox end tag. All four
					// are set before computeSize and createGeometry are called, so those calls see
					// the new box.
					currentOp.boundingBox.minX=contextMinX;
					currentOp.boundingBox.minY=contextMinY;
					currentOp.boundingBox.maxX=contextMaxX;
					currentOp.boundingBox.maxY=contextMaxY;
					currentOp.boundingBoxSet = true;
					
					currentOp.boundingBox.computeSize();
					currentOp.boundingBox.createGeometry();
					
					return allOK;
				}
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				// Latitudes map to Y and longitudes to X.
				if( "LowerLeftLat".equals(parser.getLocalName()) ) {
					parser.next(); 
					contextMinY = Double.parseDouble(parser.getText());
				}
				
				else if( "LowerLeftLon".equals(parser.getLocalName()) ) {
					parser.next(); 
					contextMinX = Double.parseDouble(parser.getText());
				}
				
				else if( "UpperRightLat".equals(parser.getLocalName()) ) {
					parser.next(); 
					contextMaxY = Double.parseDouble(parser.getText());
				}
				
				else if( "UpperRightLon".equals(parser.getLocalName()) ) {
					parser.next(); 
					contextMaxX = Double.parseDouble(parser.getText());
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	private final boolean parseContextLinkIDs(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkIDs".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				if( !"LinkID".equals(parser.getLocalName()) ) {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Collects the name and PVID of each AdminID by level and applies them to currentOp when
	 * AdminIDs closes.
	 */
	private final boolean parseContextAdminIDs(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		// Keyed by admin level, so each level is stored only once
		HashMap<Integer,String> adminRefNames = new HashMap<Integer,String>();
		HashMap<Integer,Long> adminRefPVIDs = new HashMap<Integer,Long>();
		
		// level, name and adminPVID carry over between AdminID elements. An AdminID without a
		// level or name attribute reuses the previous element's value, and level is -1 before the
		// first one.
		int level=-1, parent=-1;
		String name="";
		long adminPVID=-1;
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "AdminIDs".equals(parser.getLocalName()) ) {
					
					// The collected values reach currentOp only here. If the stream ends before
					// the AdminIDs end tag, nothing is applied. HashMap order means the levels are
					// set in no particular order.
					for(int i: adminRefNames.keySet())
						currentOp.setAdminRefName(i, adminRefNames.get(i));
					
					for(int i: adminRefPVIDs.keySet())
						currentOp.setAdminRefPVID(i, adminRefPVIDs.get(i));
					
					return allOK;
				}
				
				if( "AdminID".equals(parser.getLocalName()) ) {
					// Stored at the AdminID end tag and keyed by level, so a later AdminID with
					// the same level replaces the earlier name and PVID.
					adminRefNames.put(level, name);
					adminRefPVIDs.put(level, adminPVID);
				}
				
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				if( "AdminID".equals(parser.getLocalName()) ) {
					
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i); 
						if( "level".equals(attName) ) {
							level = Integer.parseInt( parser.getAttributeValue(i).trim() );
						}
						else if( "name".equals(attName) ) {
							name = parser.getAttributeValue(i);
						}
						else if( "parent".equals(attName) ) {
							parent = Integer.parseInt( parser.getAttributeValue(i).trim() );
						}
						else {
							// Write unknown attribute error
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					// Parse the element content
					parser.next();
					// Empty or non-numeric content throws NumberFormatException out of this
					// method.
					adminPVID = Long.parseLong( parser.getText().trim() );
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	private final boolean parseContextFunctionalClasses(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "FunctionalClasses".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				if( !"FunctionalClass".equals(parser.getLocalName()) ) {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	private final boolean parseLinkTMCs(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkTMCs".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				if( "LinkTMC".equals(parser.getLocalName()) ) {
					allOK &= parseLinkTMC(parser, currentOp, fileName);
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	private final boolean parseLinkReferences(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		// operation and locationType carry over between LinkReference elements. One without those
		// attributes inherits the previous element's values, which are 0 before the first.
		byte operation = 0;
		int locationType=0;
		DDFLinkReference tlr;
		
		long linkID=-1;
		String side="";
		
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkReferences".equals(parser.getLocalName()) ) return allOK;
				else if( "LinkReference".equals(parser.getLocalName()) ) {
					tlr = new DDFLinkReference(operation, locationType);
					tlr.linkID = linkID;
					tlr.side = side;
				}
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				if( "LinkReference".equals(parser.getLocalName()) ) {
					
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "Operation".equals(attName) ) {
							operation = DDFOperation.operationNameToConst( parser.getAttributeValue(i).trim() );
						}
						else if( "Location_Type".equals(attName) ) {
							locationType = Integer.parseInt( parser.getAttributeValue(i) );
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					// Parse the element content
					tlr = new DDFLinkReference(operation, locationType);
					allOK &= parseLinkReference(parser, tlr, fileName);
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	
	
	private final boolean parsePointAddressInformation(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "PointAddressInformation".equals(parser.getLocalName()) ) 
					return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				if( "PointAddressStreetName".equals(parser.getLocalName()) ) {
					
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "Operation".equals(attName) ) {
							DDFOperation.operationNameToConst( parser.getAttributeValue(i).trim() );
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
				}
				
				else if( "StreetName".equals(parser.getLocalName()) ) {
					
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "LanguageCode".equals(attName) ) {
							parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					parser.next();
					parser.getText();
				}
				
				else if( "PointAddressAddress".equals(parser.getLocalName()) ) {
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "Operation".equals(attName) ) {
							DDFOperation.operationNameToConst( parser.getAttributeValue(i).trim() );
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
				}
				
				else if( "Address".equals(parser.getLocalName()) ) {
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "LanguageCode".equals(attName) ) {
							parser.getAttributeValue(i).trim();
						}
						else if( "RDFAddressType".equals(attName) ) {
							// Ignored
						}
						else if( "GDFAddressType".equals(attName) ) {
							// Ignored
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					parser.next();
					parser.getText();
				}
				
				else if( "PointAddressBuilding".equals(parser.getLocalName()) ) {
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "Operation".equals(attName) ) {
							DDFOperation.operationNameToConst( parser.getAttributeValue(i).trim() );
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
				}
				
				else if( "BuildingName".equals(parser.getLocalName()) ) {
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "LanguageCode".equals(attName) ) {
							parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					parser.next();
					parser.getText();
				}
				
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	

	

}
