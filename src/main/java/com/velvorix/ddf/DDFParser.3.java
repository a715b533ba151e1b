package com.velvorix.ddf;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Reads change records from a DDF XML stream and hands each parsed operation to a DDFOpCollection.
 */
public class DDFParser extends Thread {
	Logger logger;

	/**
	 * Reads Modify_POI records up to the closing Modify_POIs tag and stores each one in
	 * collection. Returns false if an unknown attribute or element was seen. Malformed numbers
	 * throw NumberFormatException and stop the whole block.
	 */
	private boolean modifyPOIs(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyPOI poi = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			// The default branch has no break of its own. It falls through to the CHARACTERS case,
			// which ends the switch.
			default:
				if (parser.getLocalName().equals("Modify_POI")) {
					// A record is stored only when the next one starts or the block closes. If the
					// stream ends without the closing tag, the last record is not stored.
					if (poi != null) {
						collection.storeModify(poi);
						poi.isModifyOperation = true;
					}
					poi = new DDFOpModifyPOI(
							parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							poi.pvid = Long.parseLong(parser
									.getAttributeValue(i));
						} else if ("GDF_Feature_Code".equals(parser
								.getAttributeLocalName(i))) {
							poi.gdfFeatureCode = Integer.parseInt(parser
									.getAttributeValue(i));
						} else if ("Feature_Code".equals(parser
								.getAttributeLocalName(i))) {
							poi.featureCode = parser.getAttributeValue(i);
							// Feature_Code is kept both as text and as a number, so a non-numeric
							// value throws here.
							poi.catID = Integer.parseInt(parser
									.getAttributeValue(i));
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				}

				else if (poi == null)
					break;
				/* Feature information */
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, poi,
							collection.fileName);
				} else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					if ("InVicinity".equals(attTypeValue[0])) {
						// Only the first character is tested, so "Y" and "Yes" both count as true.
						// An empty value throws StringIndexOutOfBoundsException.
						poi.inVincinity = attTypeValue[1].charAt(0) == 'Y';
					} else if ("NationalImportance".equals(attTypeValue[0])) {
						poi.isNationalImportance = (attTypeValue[1].charAt(0) == 'Y');
					} else if ("PrivateAccess".equals(attTypeValue[0])) {
						poi.isPrivateAccess = (attTypeValue[1].charAt(0) == 'Y');
					} else if ("DisplayLongitude".equals(attTypeValue[0])) {
						// Degrees are scaled to integer units of 1e-5, truncated toward zero:
						// 13.404954 becomes 1340495.
						poi.dispXLon = (int) (Double
								.parseDouble(attTypeValue[1]) * 100000);
					} else if ("DisplayLatitude".equals(attTypeValue[0])) {
						poi.dispYLon = (int) (Double
								.parseDouble(attTypeValue[1]) * 100000);
					} else if ("CuisineID".equals(attTypeValue[0])) {
						poi.cuisineID = Integer.parseInt(attTypeValue[1]);
					} else if ("EntranceType".equals(attTypeValue[0])) {
						poi.entranceType = Integer.parseInt(attTypeValue[1]);
					} else if ("RestAreaType".equals(attTypeValue[0])) {
						poi.restAreaType = Integer.parseInt(attTypeValue[1]);
					} else if ("SubCategory".equals(attTypeValue[0])) {
						poi.subCategory = Integer.parseInt(attTypeValue[1]);
					} else if ("BuildingType".equals(attTypeValue[0])) {
						poi.buildingType = Integer.parseInt(attTypeValue[1]);
					} else if ("24HourIndicator".equals(attTypeValue[0])) {
						poi.is24Hour = attTypeValue[1].charAt(0) == '1';
					} else if ("Diesel".equals(attTypeValue[0])) {
						poi.diesel = Integer.parseInt(attTypeValue[1]);
					} else {
						logger.error("Unknown POI attribute type:"
								+ attTypeValue[0] + " value=" + attTypeValue[1]
								+ " in file " + collection.fileName
								+ " in line "
								+ parser.getLocation().getLineNumber()
								+ " POI id=" + poi.pvid);
					}
				}

				/* Feature names */
				else if ("Name".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Language_Code".equals(parser
								.getAttributeLocalName(i))) {
							poi.languageCode = parser.getAttributeValue(i);
						} else if ("NameType".equals(parser
								.getAttributeLocalName(i))) {
							poi.isBaseName = parser.getAttributeValue(i)
									.equals("Base");
						} else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					// Expects the text event directly after the start tag.
					parser.next();
					poi.name = parser.getText();
				} else if ("TransliteratedName".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Transliteration_Type".equals(parser
								.getAttributeLocalName(i))) {
							poi.transType = parser.getAttributeValue(i);
						} else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					parser.next();
					poi.nameTrans = parser.getText();
				} else if ("AdminReference".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("VanityCity".equals(parser.getAttributeLocalName(i))) {
							poi.isVanityCity = Boolean.parseBoolean(parser
									.getAttributeValue(i));
						} else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					// Admin_ID must be the next tag. Otherwise the reference is logged and
					// skipped, and parsing continues with the next event.
					parser.nextTag();
					if (false == "Admin_ID".equals(parser.getLocalName())) {
						logger
								.error("Error while parsing POIAdminReferences/AdminReference expected Admin_ID but found "
										+ parser.getLocalName());
						break;
					}
					String operation = null;
					for (int k = 0; k < parser.getAttributeCount(); k++) {
						if ("Operation".equals(parser.getAttributeLocalName(k))) {
							operation = parser.getAttributeValue(k);
						} else if ("Admin_Type".equals(parser.getAttributeLocalName(k))) {
							// nothing to be done here
						} else {
							logAttributeError(parser, k, collection.fileName);
							allOK = false;
						}
					}
					// Without an Operation attribute, adminID stays unset.
					if (operation == null)
						break;
					// Only the first letter of Operation is checked. The break under 'M' leaves
					// only this inner switch, so a modify still sets adminID below.
					switch (operation.charAt(0)) {
					case 'M':
						logger
								.fatal("No clue what to do with a modify operation on a POI-Admin reference!");
						logAttributeError(parser, 0, collection.fileName);
						allOK = false;
						break;
					case 'D':
						// deleted references leave the admin ID unset
						continue;
					}
					parser.next();
					poi.adminID = Long.parseLong(parser.getText());
				} else if ("PostalCode".equals(parser.getLocalName())) {
					parser.next();
					poi.postalCode = parser.getText();
				} else if ("Coordinates".equals(parser.getLocalName())) {
					double[][] coords = parseCoordinatesXYZ(parser,
							collection.fileName);
					// x and y use the same 1e-5 scaling as the display position. z is truncated
					// without scaling.
					poi.x = (int) (coords[0][0] * 100000);
					poi.y = (int) (coords[0][1] * 100000);
					poi.z = (int) coords[0][2];
				} else if ("POIHouseNumber".equals(parser.getLocalName())) {
					parser.next();
					poi.poiHousenumber = parser.getText();
				} else if ("LinkReference".equals(parser.getLocalName())) {

					byte locationType = 0;
					boolean isDeleteOperation = false;
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Location_Type".equals(parser
								.getAttributeLocalName(i))) {
							locationType = Byte.parseByte(parser
									.getAttributeValue(i));
						} else if ("Operation".equals(parser
								.getAttributeLocalName(i))) {
							if (parser.getAttributeValue(i).equals("Delete")) {
								isDeleteOperation = true;
							}
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					// link ID and side are read from the following child elements
					parser.nextTag();
					parser.next();
					int linkId = Integer.parseInt(parser.getText().trim());
					parser.nextTag();
					parser.nextTag();
					parser.next();

					// Only the first character of the side text is kept.
					char side = parser.getText().charAt(0);

					// A delete still consumes its child elements, so they are not seen as unknown
					// elements later.
					if (isDeleteOperation == false)
						poi.addLinkReference(locationType, linkId, side);

				} else if ("POIActualAddress".equals(parser.getLocalName())) {
					allOK &= parsePOIActualAddress(parser, poi,
							collection.fileName);
				} else if ("POIStreetName".equals(parser.getLocalName())) {
					boolean isDeleteOp = false;
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Language_Code".equals(parser
								.getAttributeLocalName(i))) {
							poi.streetNameLang = parser.getAttributeValue(i);
						} else if ("Operation".equals(parser
								.getAttributeLocalName(i))) {
							isDeleteOp = parser.getAttributeValue(i).equals(
									"Delete");
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					// The text event is consumed even for a delete.
					parser.next();
					if (!isDeleteOp) {
						poi.streetName = parser.getText();
					}

				} else if ("ZoneReference".equals(parser.getLocalName())) {
					byte zoneType;
					boolean isDeleteOpZone = false;
					// The attributes below are read from the first child element, not from
					// ZoneReference itself.
					parser.nextTag();

					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Side".equals(parser.getAttributeLocalName(i))) {
							logger
									.warn("./POIZoneReferences/ZoneReference/#Side is not implemented yet.");
						} else if ("Operation".equals(parser
								.getAttributeLocalName(i))) {
							isDeleteOpZone = parser.getAttributeValue(i)
									.equals("Delete");
						} else if ("Zone_Type".equals(parser
								.getAttributeLocalName(i))) {
							String zoneTypeName = parser.getAttributeValue(i);
							if ("KA".equals(zoneTypeName)) {
								zoneType =  1;
							} else if ("KD".equals(zoneTypeName)) {
								zoneType =  2;
							} else if ("GC".equals(zoneTypeName)) {
								zoneType =  3;
							} else if ("PA".equals(zoneTypeName)) {
								zoneType =  4;
							} else if ("NB".equals(zoneTypeName)) {
								zoneType =  5;
							} else if ("TA".equals(zoneTypeName)) {
								zoneType =  6;
							} else {
								logger.error("Invalid Zone type \"" + zoneTypeName + "\" in Zone_ID at line " + parser.getLocation().getLineNumber());
							}
						} else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					parser.next();
					// A delete is only logged, so its zone ID is still appended below.
					if (isDeleteOpZone) {
						logger
								.info("Delete Zone Reference on POIs is not implemented yet.");
					}

					// The list is created on the first zone reference and stays null for POIs
					// without one.
					if (poi.zoneIds == null)
						poi.zoneIds = new ArrayList<Long>(1);
					poi.zoneIds.add(Long.parseLong(parser.getText()));

				} else if ("POIFullHouseNumber".equals(parser.getLocalName())) {
					parser.next();
					poi.fullHouseNumber = parser.getText();
				} else if ("Attributes".equals(parser.getLocalName())) {
					break;
				} else if ("FeatureName".equals(parser.getLocalName())) {
					break;
				} else if ("Names".equals(parser.getLocalName())) {
					break;
				} else if ("POIAdminReferences".equals(parser.getLocalName())) {
					break;
				} else if ("POIPostalReferences".equals(parser.getLocalName())) {
					break;
				} else if ("PostalReference".equals(parser.getLocalName())) {
					break;
				} else if ("POIAddress".equals(parser.getLocalName())) {
					break;
				} else if ("LinkReferences".equals(parser.getLocalName())) {
					break;
				} else if ("POIZoneReferences".equals(parser.getLocalName())) {
					break;
				} else if ("OldName".equals(parser.getLocalName())) {
					break;
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser,
							poi, collection.fileName);
				} else {
					// An unknown element marks the result as failed, but parsing goes on.
					allOK = false;
					logElementUnkown(parser,collection.fileName);
				  }
			case XMLStreamReader.CHARACTERS:
				break;

			case XMLStreamReader.CDATA:
				break;

			case XMLStreamReader.COMMENT:
				break;

			case XMLStreamReader.END_DOCUMENT:
				break;
				
			// The closing tag of the block flushes the pending record and ends this method.
			case XMLStreamReader.END_ELEMENT:
				if ("Modify_POIs".equals(parser.getLocalName())) {
					if (poi != null) {
						poi.isModifyOperation = true;
						collection.storeModify(poi);
					}
					return allOK;
				}
				break;

			}
		}
		
		return allOK;
	}

	/**
	 * Reads Add_Sign records up to the closing Add_Signs tag and stores each one in collection.
	 * Element names this method does not know are ignored without affecting the result.
	 */
	private boolean addSigns(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpAddSign sign = null;
		while (parser.hasNext()) {
			/* repeat reading the data until we found new content */
			int xmlEvent = parser.next();

			switch (xmlEvent) {
			default:
				// As in modifyPOIs, the previous sign is stored when the next one starts.
				if ("Add_Sign".equals(parser.getLocalName())) {
					if (sign != null) {
						collection.storeAdd(sign);
					}
					sign = new DDFOpAddSign(parser.getLocation()
							.getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							sign.pvid = Long.parseLong(parser
									.getAttributeValue(i).trim());
						} else if ("GDF_Feature_Code".equals(parser
								.getAttributeLocalName(i))) {
							// ignored
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else if (sign == null)
					break;
				/* Sign information */
				else if ("SignInformation".equals(parser.getLocalName())) {
					break;
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, sign,
							collection.fileName);
				}
				/* Sign strand information */
				else if ("SignStrand".equals(parser.getLocalName())) {
					break;
				} else if ("OriginLinkID".equals(parser.getLocalName())) {
					parser.next();
					sign.orgiginLinkId = Long.parseLong(parser.getText()
							.trim());
				} else if ("DestinationLinkID".equals(parser.getLocalName())) {
					parser.next();
					sign.destinationLinkId = Long.parseLong(parser.getText()
							.trim());
				} else if ("SignText".equals(parser.getLocalName())) {
					// container element, the entries follow as Text elements
				} else if ("Text".equals(parser.getLocalName())) {
					// Entry is an inner class bound to this sign. Entries are appended in document
					// order, whatever their SequenceNumber.
					DDFOpAddSign.Entry entry = sign.new Entry();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							entry.language = parser.getAttributeValue(i);
						} else if ("EntryType".equals(parser.getAttributeLocalName(i))) {
							entry.entryType = parser.getAttributeValue(i);
						} else if ("TextType".equals(parser.getAttributeLocalName(i))) {
							entry.textType = parser.getAttributeValue(i);
						} else if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) {
							entry.sequenceNumber = Integer.parseInt(parser
									.getAttributeValue(i));
						} else if ("DirectionCode".equals(parser.getAttributeLocalName(i))) {
							entry.directionCode = parser.getAttributeValue(i);
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					parser.next();
					entry.text = parser.getText();
					sign.signText.add(entry);
				} else if ("Attributes".equals(parser.getLocalName())) {
					break;
				} else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					if ("StraightOnSign".equals(attTypeValue[0])) {
						// A missing or empty value counts as false here rather than throwing.
						sign.isStraightOnSign = (attTypeValue[1] == null || attTypeValue[1]
								.length() < 1) ? false
								: attTypeValue[1].charAt(0) == 'Y';
					} else {
						logger.error("Unknown Sign attribute: "
								+ attTypeValue[0] + " value=" + attTypeValue[1]);
						allOK = false;
						// An unknown sign attribute is logged both as an attribute error and as an
						// unknown element.
						logElementUnkown(parser, collection.fileName);
					}
				}
			case XMLStreamReader.CHARACTERS:
				break;
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.COMMENT:
				break;
			case XMLStreamReader.END_DOCUMENT:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Add_Signs".equals(parser.getLocalName())) {
					if (sign != null) {
						collection.storeAdd(sign);
					}
					return allOK;
				}
				break;
			}
		}

		// Reached only when the stream ends before Add_Signs closes. The pending sign is then not
		// stored.
		logger.warn("Questionable situation in Add_Signs: closing tag not found... line: "
				+ parser.getLocation().getLineNumber() + " in file " + collection.fileName );
		return allOK;
	}
}
