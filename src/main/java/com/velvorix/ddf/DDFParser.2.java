package com.velvorix.ddf;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

public class DDFParser extends Thread {

	
	Logger logger;


	/**
	 * method: addPOIs
	 * 
	 * @param parser
	 * @param collection
	 * @return true if all POIs could be properly parsed
	 * @throws XMLStreamException
	 */
	private boolean addPOIs(XMLStreamReader parser,DDFOpCollection collection ) throws XMLStreamException {
		boolean allOK=true;
		DDFOpAddPOI poi=null;

		while (parser.hasNext()) {
			int event = parser.next();
			switch (event) {
			case XMLStreamReader.END_ELEMENT:
				if ("Add_POIs".equals(parser.getLocalName())) {
					if (poi!=null)
						collection.storeAdd(poi);
					return allOK;
				}
				// Other end tags carry no data. Values are taken when the start tag is seen.
				continue;
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				continue;
			default:
				if (parser.getLocalName().equals("Add_POI")) {
					// A new Add_POI start stores the previous POI. Each POI is therefore stored
					// only when the next one begins or when Add_POIs closes.
					if (poi!=null)
						collection.storeAdd(poi);
					poi=new DDFOpAddPOI(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							poi.pvid=Long.parseLong(parser.getAttributeValue(i));
						} else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							poi.gdfFeatureCode=Integer.parseInt(parser.getAttributeValue(i));
						} else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							poi.featureCode=parser.getAttributeValue(i); 
							// Feature_Code is kept both as text and as a number. A non-numeric
							// value throws NumberFormatException, which ends the whole call.
							poi.catID=Integer.parseInt(parser.getAttributeValue(i));
						} else {
							logAttributeError(parser,i,collection.fileName);
							allOK=false;
						}
					}
				}
				else {
					// Child elements before the first Add_POI are ignored, since there is no POI
					// yet to fill.
					if (poi==null) { continue; /* some POIs / POI Elements might have been skipped */ }
					else if ("AdditionalContext".equals(parser.getLocalName())) {
						// &= does not short-circuit, so the child is still parsed after an earlier
						// error.
						allOK &= parseAdditionalContext(parser, poi, collection.fileName);
					} else if ("Attribute".equals(parser.getLocalName())) {
						String[] attTypeValue=parseAttribute(parser, collection.fileName);
						
						// Flags compare only the first character, so "Yes" counts as true. An
						// empty value throws StringIndexOutOfBoundsException.
						if ("InVicinity".equals(attTypeValue[0]))
							poi.inVincinity=attTypeValue[1].charAt(0)=='Y';
						else if ("NationalImportance".equals(attTypeValue[0])) 
							poi.isNationalImportance=attTypeValue[1].charAt(0)=='Y';
						else if ("PrivateAccess".equals(attTypeValue[0]))
							poi.isPrivateAccess=attTypeValue[1].charAt(0)=='Y';
						else if ("DisplayLongitude".equals(attTypeValue[0]))
							poi.dispXLon=(int)(100000*Double.parseDouble(attTypeValue[1]));
						else if ("DisplayLatitude".equals(attTypeValue[0]))
							poi.dispYLon=(int)(100000*Double.parseDouble(attTypeValue[1]));
						else if ("CuisineID".equals(attTypeValue[0]))
							poi.cuisineID=Integer.parseInt(attTypeValue[1]);
						else if ("EntranceType".equals(attTypeValue[0]))
							poi.entranceType=Integer.parseInt(attTypeValue[1]);
						else if ("RestAreaType".equals(attTypeValue[0]))
							poi.restAreaType=Integer.parseInt(attTypeValue[1]);
						else if ("SubCategory".equals(attTypeValue[0]))
							poi.subCategory=Integer.parseInt(attTypeValue[1]);
						else if ("BuildingType".equals(attTypeValue[0]))
							poi.buildingType=Integer.parseInt(attTypeValue[1]);
						else if ("24HourIndicator".equals(attTypeValue[0]))
							poi.is24Hour=attTypeValue[1].charAt(0)=='1';
						else if ("Diesel".equals(attTypeValue[0]))
							poi.diesel=Integer.parseInt(attTypeValue[1]);
						else { // ERROR
							logger.error("Unknown POI attribute type:"+attTypeValue[0]+" value="+attTypeValue[1]+" in file "+collection.fileName+" in line "+parser.getLocation().getLineNumber()+" POI id="+poi.pvid);
						}
					} else if ("Name".equals(parser.getLocalName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("Language_Code".equals(parser.getAttributeLocalName(i)))
								poi.languageCode=parser.getAttributeValue(i);
							else if ("NameType".equals(parser.getAttributeLocalName(i)))
								poi.isBaseName=parser.getAttributeValue(i).equals("Base");
							else {
								allOK=false;
								logAttributeError(parser,i,collection.fileName);
							}
						}
						// This assumes the text directly follows the start tag. On an empty
						// element the next event is END_ELEMENT, and getText then throws
						// IllegalStateException.
						parser.next();
						poi.name=parser.getText();
					} else if ("TransliteratedName".equals(parser.getLocalName())) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("Transliteration_Type".equals(parser.getAttributeLocalName(i)))
								poi.transType=parser.getAttributeValue(i);
							else {
								allOK=false;
								logAttributeError(parser,i,collection.fileName);
							}
						}
						parser.next();
						poi.nameTrans=parser.getText();
					} else if ("AdminReference".equals(parser.getLocalName())) {
						// first read the reference attributes
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("VanityCity".equals(parser.getAttributeLocalName(i)))
								poi.isVanityCity=Boolean.parseBoolean(parser.getAttributeValue(i));
							else {
								allOK=false;
								logAttributeError(parser,i,collection.fileName);
							}
						}
						// nextTag skips whitespace to the Admin_ID start tag and throws if it
						// meets non-whitespace text.
						parser.nextTag();
						
						if (false==("Admin_ID".equals(parser.getLocalName()))) {
							logger.error("Error while parsing POIAdminReferences/AdminReference expected Admin_ID but found "+parser.getLocalName());
							// The POI keeps whatever adminID it had before.
							continue;
						}
						// the Admin_Type attribute is accepted but not evaluated
						String operation=null;
						for (int k = 0; k < parser.getAttributeCount(); k++) {
							if ("Operation".equals(parser.getAttributeLocalName(k)))
								operation=parser.getAttributeValue(k);
							else if ("Admin_Type".equals(parser.getAttributeLocalName(k)))
								; // we ignore that one
							else {
								logAttributeError(parser,k,collection.fileName);
								allOK=false;
							}
						}
						
						if (operation==null)
							continue; // don't add the ref
						// Continue inside this switch continues the outer while loop. 'D' skips
						// the reference, 'M' logs and falls through to store the id, and any other
						// first letter stores it.
						switch (operation.charAt(0)) {
						case 'D': // Delete: the reference is not added
							continue;
						case 'M': // Modification
							logger.fatal("No clue what to do with a modify operation on a POI-Admin reference!");
							// Index 0 only marks the element's location in the log.
							logAttributeError(parser, 0, collection.fileName);
							allOK=false;
							break;
						}
						parser.next(); // the #text holding the admin id
						// Unlike the link id, this text is not trimmed, so surrounding whitespace
						// makes parseLong throw.
						poi.adminID=Long.parseLong(parser.getText());
					} else if ("PostalCode".equals(parser.getLocalName())) {
						parser.next();
						poi.postalCode=parser.getText();
					} else if ("Coordinates".equals(parser.getLocalName())) {
						double[][] coords=parseCoordinatesXYZ(parser, collection.fileName);
						// E.g. 52.520008 gives 5252000; the fraction below 1e-5 is dropped.
						poi.x=(int)(100000*coords[0][0]); // scaled to 5 decimal places
						poi.y=(int)(100000*coords[0][1]); // scaled to 5 decimal places
						poi.z=(int)coords[0][2];
					} else if ("POIHouseNumber".equals(parser.getLocalName())) {
						parser.next();
						poi.poiHousenumber=parser.getText();
					} else if ("LinkReference".equals(parser.getLocalName())) {
						byte locationType=0;
						boolean isDeleteOperation=false;
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("Location_Type".equals(parser.getAttributeLocalName(i)))
								locationType=Byte.parseByte(parser.getAttributeValue(i));
							else if ("Operation".equals(parser.getAttributeLocalName(i))) {
								if (parser.getAttributeValue(i).equals("Delete")) 
									isDeleteOperation=true;
							} else {
								logAttributeError(parser,i,collection.fileName);
								allOK=false;
							}
						}
						// The link is read by position, not by element name: the first child's
						// text is the link id and the second child's text gives the side.
						// Reordering the children or adding whitespace-only text between tags
						// breaks this.
						parser.nextTag();
						parser.next();
						int linkId = Integer.parseInt(parser.getText().trim());
						parser.nextTag();
						parser.nextTag();
						parser.next();
						// Only the first character of the side text is kept. Empty text throws
						// StringIndexOutOfBoundsException.
						char side=parser.getText().charAt(0);
						// A delete still reads the link content above, so the parser stays in
						// step. The reference is just not added.
						if (!isDeleteOperation)
							poi.addLinkReference(locationType,linkId,side);
					} else if ("POIActualAddress".equals(parser.getLocalName())) {
						allOK &= parsePOIActualAddress(parser, poi, collection.fileName);
					} else if ("POIStreetName".equals(parser.getLocalName())) {
						boolean isDeleteOp=false;
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("Language_Code".equals(parser.getAttributeLocalName(i)))
								poi.streetNameLang=parser.getAttributeValue(i);
							else if ("Operation".equals(parser.getAttributeLocalName(i))) {
								isDeleteOp=parser.getAttributeValue(i).equals("Delete");
							} else {
								logAttributeError(parser,i,collection.fileName);
								allOK=false;
							}
						}
						parser.next();
						if (!isDeleteOp)
							poi.streetName=parser.getText();
					} else if ("ZoneReference".equals(parser.getLocalName())) {
						//<ZoneReferences>
						//  <ZoneReference Operation="Add" Zone_Type="KD" Side="L">
						//    <Zone_ID>331664154</Zone_ID>
						//  </ZoneReference>
						//</ZoneReferences>
						boolean isDeleteOpZone=false; byte zoneType;
						parser.nextTag();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("Side".equals(parser.getAttributeLocalName(i))) {
								logger.warn("./POIZoneReferences/ZoneReference/#Side is not implemented yet.");
							} else if ("Operation".equals(parser.getAttributeLocalName(i))) { 
								isDeleteOpZone=parser.getAttributeValue(i).equals("Delete");
							} else if ("Zone_Type".equals(parser.getAttributeLocalName(i))) { 
								String zoneTypeName=parser.getAttributeValue(i);
								if ("KA".equals(zoneTypeName))
									zoneType=1;
								else if ("KD".equals(zoneTypeName))
									zoneType=2;
								else if ("GC".equals(zoneTypeName))
									zoneType=3;
								else if ("PA".equals(zoneTypeName))
									zoneType=4;
								else if ("NB".equals(zoneTypeName))
									zoneType=5;
								else if ("TA".equals(zoneTypeName))
									zoneType=6;
								else
									logger.error("Invalid Zone type \""+zoneTypeName+"\" in Zone_ID at line "+parser.getLocation().getLineNumber());
							} else {
								allOK=false;
								logAttributeError(parser,i,collection.fileName);
							}
						}
						parser.next(); // go to the #text
						if (isDeleteOpZone) 
							logger.info("Delete Zone Reference on POIs is not implemented yet.");
						// A null list means the POI has no zone references.
						if (poi.zoneIds==null)
							poi.zoneIds=new ArrayList<Long>(1);
						poi.zoneIds.add(Long.parseLong(parser.getText()));
					} else if ("POIFullHouseNumber".equals(parser.getLocalName())) {
						parser.next();
						poi.fullHouseNumber=parser.getText();
					} else if ("Attributes".equals(parser.getLocalName()) || 
							"FeatureName".equals(parser.getLocalName()) ||
							"Names".equals(parser.getLocalName()) ||
							"POIAdminReferences".equals(parser.getLocalName()) ||
							"POIPostalReferences".equals(parser.getLocalName()) ||
							"PostalReference".equals(parser.getLocalName()) ||
							"POIAddress".equals(parser.getLocalName()) ||
							"LinkReferences".equals(parser.getLocalName()) ||
							"POIZoneReferences".equals(parser.getLocalName()) ||
							"OldName".equals(parser.getLocalName())
							) {
						// nothing to do, skip
					} else if ("AdditionalContext".equals(parser.getLocalName())) {
						allOK &= parseAdditionalContext(parser, poi, collection.fileName);
					} else {
						allOK=false;
						logElementUnkown(parser,collection.fileName);
					}
				}
				continue;
			}
		}
		// This is reached only if the stream ends before Add_POIs closes. A POI still being built
		// is not stored on this path.
		return allOK;
	}

}
