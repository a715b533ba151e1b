package com.velvorix.ddf;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

public class DDFParser10 extends Thread
{
	Logger logger;
	
	/**
	 * Consumes events up to the closing Add_POIs tag. Each POI is stored only when the next
	 * Add_POI starts or when Add_POIs closes. Returns false if any unexpected attribute or element
	 * was seen. Malformed numbers throw NumberFormatException out of this method.
	 */
	private boolean addPOIs(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException
	{
		boolean allOK = true;
		DDFOpAddPOI poi = null;
		while(parser.hasNext())
		{
			int xmlEvent = parser.next();
			
			switch (xmlEvent)
			{
			// Every event not listed below lands here, so this branch handles start tags; end
			// tags, text, comments and CDATA have their own cases.
			default:
				if(parser.getLocalName().equals("Add_POI"))
				{
					// A new Add_POI start means the previous POI is complete, so it must be stored
					// before the reference is replaced.
					if(poi != null)
					{//make sure we are storing any existing POI first
						collection.storeAdd(poi);
					}
					// The source line is recorded for later error reports.
					poi = new DDFOpAddPOI(parser.getLocation().getLineNumber());
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("PVID".equals(parser.getAttributeLocalName(i)))
						{
							poi.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)))
						{						
							poi.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if("Feature_Code".equals(parser.getAttributeLocalName(i)))
						{
							poi.featureCode = parser.getAttributeValue(i);
							// The same value is kept both as a string and as an int, so a
							// non-numeric Feature_Code throws.
							poi.catID = Integer.parseInt(parser.getAttributeValue(i));
						}
						else
						{
							// An unknown attribute is logged and parsing goes on, but the method
							// will return false.
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				}
				else if(poi == null)
				{
					// Start tags before the first Add_POI are skipped.
					continue; //Not a tag we are interested in
				}
				/* Each "Add_POI" may have the following children:
			 	  - AdditionalContext
			 	  - Attributes
			 	  - Names
			 	  - POIAdminReferences
			 	  - LinkReferences
			 	  - POIPostalReferences
				*/
				else if("AdditionalContext".equals(parser.getLocalName()))
				{
					allOK &= parseAdditionalContext(parser, poi, collection.fileName);
				}
				else if("Attribute".equals(parser.getLocalName()))
				{
					String[] attTypeValue = parseAttribute(parser, collection.fileName);				
					if("InVicinity".equals(attTypeValue[0]))
					{
						// Only the first character is tested: 'Y' gives true, anything else gives
						// false. An empty value throws StringIndexOutOfBoundsException.
						poi.inVincinity = (attTypeValue[1].charAt(0) == 'Y');
					}
					else if("NationalImportance".equals(attTypeValue[0]))
					{
						poi.isNationalImportance = (attTypeValue[1].charAt(0) == 'Y');
					}
					else if("PrivateAccess".equals(attTypeValue[0]))
					{
						poi.isPrivateAccess = (attTypeValue[1].charAt(0) == 'Y');
					}
					else if("DisplayLongitude".equals(attTypeValue[0]))
					{
						// Degrees are scaled by 100000 and truncated toward zero, e.g. 13.404954
						// becomes 1340495.
						poi.dispXLon = (int)(Double.parseDouble(attTypeValue[1]) * 100000);
					}
					else if("DisplayLatitude".equals(attTypeValue[0]))
					{
						poi.dispYLon = (int)(Double.parseDouble(attTypeValue[1]) * 100000);
					}
					else if("CuisineID".equals(attTypeValue[0]))
					{
						poi.cuisineID = Integer.parseInt(attTypeValue[1]);
					}
					else if("EntranceType".equals(attTypeValue[0]))
					{
						poi.entranceType = Integer.parseInt(attTypeValue[1]);
					}
					else if("RestAreaType".equals(attTypeValue[0]))
					{
						poi.restAreaType = Integer.parseInt(attTypeValue[1]);
					}
					else if("SubCategory".equals(attTypeValue[0]))
					{
						poi.subCategory = Integer.parseInt(attTypeValue[1]);
					}
					else if("BuildingType".equals(attTypeValue[0]))
					{
						poi.buildingType = Integer.parseInt(attTypeValue[1]);
					}
					else if("24HourIndicator".equals(attTypeValue[0]))
					{
						// This flag is true for '1', not 'Y'.
						poi.is24Hour = (attTypeValue[1].charAt(0) == '1');
					}
					else if("Diesel".equals(attTypeValue[0]))
					{
						poi.diesel = Integer.parseInt(attTypeValue[1]);
					}
					else
					{
						logger.error("Unknown POI attribute type:" + attTypeValue[0] + " value=" + 
						             attTypeValue[1] + " in file " + collection.fileName + 
						             " in line " + parser.getLocation().getLineNumber() + " POI id=" + poi.pvid);
					}
				}
				else if("Name".equals(parser.getLocalName()))
				{
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Language_Code".equals(parser.getAttributeLocalName(i)))
						{
							poi.languageCode = parser.getAttributeValue(i);
						}
						else if("NameType".equals(parser.getAttributeLocalName(i)))
						{
							poi.isBaseName = parser.getAttributeValue(i).equals("Base");
						}
						else
						{
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					// Assumes the text event directly follows the start tag; the element text
					// becomes the name.
					parser.next();
					poi.name = parser.getText();
				}
				else if("TransliteratedName".equals(parser.getLocalName()))
				{
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Transliteration_Type".equals(parser.getAttributeLocalName(i)))
						{
							poi.transType = parser.getAttributeValue(i);
						}
						else
						{
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					parser.next();
					poi.nameTrans = parser.getText();
				}
				else if("AdminReference".equals(parser.getLocalName()))
				{
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("VanityCity".equals(parser.getAttributeLocalName(i)))
						{
							poi.isVanityCity = Boolean.parseBoolean(parser.getAttributeValue(i));
						}
						else
						{
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					// nextTag skips whitespace to the next start tag. The code expects the
					// Admin_ID start tag here and checks for it below.
					parser.nextTag(); //Must be Admin_ID
					if(false == "Admin_ID".equals(parser.getLocalName()))
					{
						logger.error("Error while parsing POIAdminReferences/AdminReference expected Admin_ID but found " + parser.getLocalName());
						continue; //skip the rest of this tag
					}
					String operation = null;
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							operation = parser.getAttributeValue(i);
						}
						else if("Admin_Type".equals(parser.getAttributeLocalName(i)))
						{
							//Nothing to be done for that.
						}
						else
						{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					if(operation == null)
					{
						continue; //Ignore the rest of the tag
					}
					// Only the first letter counts, so any Operation starting with 'D' is treated
					// as a delete.
					switch (operation.charAt(0))
					{
						case 'D':
							// This continue applies to the outer while loop, so the next event is
							// read and adminID stays unchanged.
							continue; //Nothing to do here, we ignore this admin for our POI
						// A modify is logged as an error and then falls through, so its Admin_ID
						// is still stored.
						case 'M':
							logger.fatal("No clue what to do with a modify operation on a POI-Admin reference!");
							// Index 0 is logged whatever attribute the Operation was.
							logAttributeError(parser, 0, collection.fileName);
							allOK = false;
							//Fall-through...
						default:
							parser.next();
							poi.adminID = Long.parseLong(parser.getText());
					}
				}
				else if("PostalCode".equals(parser.getLocalName()))
				{
					parser.next();
					poi.postalCode = parser.getText();
				}
				else if("Coordinates".equals(parser.getLocalName()))
				{
					double[][] coords = parseCoordinatesXYZ(parser, collection.fileName);
					// Only the first coordinate triple is used. x and y are scaled like the
					// display values; z is kept unscaled.
					poi.x = (int)(coords[0][0] * 100000);
					poi.y = (int)(coords[0][1] * 100000);
					poi.z = (int)(coords[0][2]);
				}
				else if("POIHouseNumber".equals(parser.getLocalName()))
				{
					parser.next();
					poi.poiHousenumber = parser.getText();
				}
				else if("LinkReference".equals(parser.getLocalName()))
				{
					// Stays 0 when Location_Type is absent.
					byte locationType = 0;
					boolean isDeleteOperation = false;
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Location_Type".equals(parser.getAttributeLocalName(i)))
						{
							locationType = Byte.parseByte(parser.getAttributeValue(i));
						}
						else if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							if(parser.getAttributeValue(i).equals("Delete"))
							{
								isDeleteOperation = true;
							}
						}						
						else
						{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					// Assumes Link_ID comes before Side. The end tags that follow reach the
					// END_ELEMENT case and are skipped.
					parser.nextTag(); //Must be #Link_ID
					parser.next(); //First read the value
					// Trimmed because the text may carry surrounding whitespace before parsing.
					int linkId = Integer.parseInt(parser.getText().trim());
					parser.nextTag(); // Skip /#Link_ID
					parser.nextTag(); //Must be #Side
					parser.next(); //First read the value
					char side = parser.getText().charAt(0);
					// Even for a delete, Link_ID and Side are read so the parser stays in step.
					if(!isDeleteOperation)
					{
						poi.addLinkReference(locationType, linkId, side);
					}
				}
				else if("POIActualAddress".equals(parser.getLocalName()))
				{
					allOK &= parsePOIActualAddress(parser, poi, collection.fileName);
				}
				else if("POIStreetName".equals(parser.getLocalName()))
				{
					boolean isDeleteOp = false;
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Language_Code".equals(parser.getAttributeLocalName(i)))
						{
							poi.streetNameLang = parser.getAttributeValue(i);
						}
						else if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							isDeleteOp = parser.getAttributeValue(i).equals("Delete");
						}						
						else
						{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					parser.next();
					if(!isDeleteOp)
					{
						poi.streetName = parser.getText();
					}
				}
				else if("TransPOIStreetName".equals(parser.getLocalName()))
				{
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Transliteration_Type".equals(parser.getAttributeLocalName(i)))
						{
							poi.transStreetNameTransType = parser.getAttributeValue(i);
						}
						else if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							parser.getAttributeValue(i).equals("Delete");
						}						
						else
						{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					parser.next();
					poi.transStreetName = parser.getText();
				}
				else if("ZoneReference".equals(parser.getLocalName()))
				{
					String zoneTypeName;
					byte zoneType;
					boolean isDeleteOpZone = false;
					// The attributes below are read from this child tag, not from ZoneReference
					// itself.
					parser.nextTag(); //Needs to be #Side
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Side".equals(parser.getAttributeLocalName(i)))
						{
							//TODO: Add "side" to our DB scheme!
							logger.warn("./POIZoneReferences/ZoneReference/#Side is not implemented yet.");
						}
						else if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							isDeleteOpZone = parser.getAttributeValue(i).equals("Delete");
						}
						else if("Zone_Type".equals(parser.getAttributeLocalName(i)))
						{
							zoneTypeName = parser.getAttributeValue(i);
							if("KA".equals(zoneTypeName))
							{
								zoneType = 1;
							}
							else if("KD".equals(zoneTypeName))
							{
								zoneType = 2;
							}
							else if("GC".equals(zoneTypeName))
							{
								zoneType = 3;
							}
							else if("PA".equals(zoneTypeName))
							{
								zoneType = 4;
							}
							else if("NB".equals(zoneTypeName))
							{
								zoneType = 5;
							}
							else if("TA".equals(zoneTypeName))
							{
								zoneType = 6;
							}
							else
							{
								logger.error("Invalid Zone type \"" + zoneTypeName +
											 "\" in Zone_ID at line " +
											 parser.getLocation().getLineNumber());
							}
							//TODO: Add "zoneType" to our DB scheme!
						}
						else //TODO: That is shouldn't be an error for a delete operation!
						{
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					// The text of that child is parsed as the zone id.
					parser.next();
					//The zone id is added even for a delete operation
					if(poi.zoneIds == null)
					{
						// The list is created only for POIs that have a zone reference.
						poi.zoneIds = new ArrayList<Long>(1);
					}
					poi.zoneIds.add(Long.parseLong(parser.getText()));
				}
				else if("POIFullHouseNumber".equals(parser.getLocalName()))
				{
					parser.next();
					poi.fullHouseNumber = parser.getText();
				}
				else if("Attributes".equals(parser.getLocalName()) ||
						"FeatureName".equals(parser.getLocalName()) ||
	                    "Names".equals(parser.getLocalName()) ||
	                    "POIAdminReferences".equals(parser.getLocalName()) ||	                    
	                    "POIPostalReferences".equals(parser.getLocalName()) ||
	                    "PostalReference".equals(parser.getLocalName()) ||
	                    "POIAddress".equals(parser.getLocalName()) ||
	                    "LinkReferences".equals(parser.getLocalName()) ||
	                    "POIZoneReferences".equals(parser.getLocalName()) ||
	                    "OldName".equals(parser.getLocalName()))
				{
					//Nothing to do here!
				}
				else if("AdditionalContext".equals(parser.getLocalName()))
				{
					allOK &= parseAdditionalContext(parser, poi, collection.fileName);
				}
				else
				{
					allOK = false;
					// An unknown element marks the result as failed but does not stop parsing.
					logElementUnkown(parser, collection.fileName);
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				// Only the closing Add_POIs ends the section; other end tags fall to the continue
				// below.
				if("Add_POIs".equals(parser.getLocalName()))
				{
					//First store our last POI
					if(poi != null)
					{
						collection.storeAdd(poi);
					}
					//End of POIs, return
					return allOK;
				}
				continue;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue; //The last tag should have taken care of this
			}
		}
		// Reached only if the stream ends without a closing Add_POIs; a pending POI is then not
		// stored.
		return allOK;
	}
}
