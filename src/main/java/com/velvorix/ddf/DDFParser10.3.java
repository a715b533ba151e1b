package com.velvorix.ddf;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * This class pull-parses DDF operation sections from a StAX reader. Each method consumes events
 * until the closing tag of its section, so the shared reader is left on that tag.
 */
public class DDFParser10 extends Thread {

Logger logger;

       /**
        * This reads the events of a Modify_POIs section, building one DDFOpModifyPOI per
        * Modify_POI start tag and storing each with storeModify. It returns false if an unknown
        * attribute or element was met. Malformed numbers escape as NumberFormatException.
        */
       private boolean modifyPOIs(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
              boolean allOK = true;
              int xmlEvent;
              DDFOpModifyPOI poi = null;

              while ( parser.hasNext ( ) ) {
                     xmlEvent = parser.next ( );
                     switch ( xmlEvent ) {
                     case XMLStreamReader.START_ELEMENT :
                     // Because this branch is shared with default, every event type not listed at
                     // the bottom of the switch lands here and has its local name read, not only
                     // START_ELEMENT.
                     default :

                            if ( parser.getLocalName ( ).equals ( "Modify_POI" ) ) {

                                   // A POI is stored only when the next Modify_POI starts or when
                                   // Modify_POIs closes, so all its child elements must arrive
                                   // before either.
                                   if ( poi != null ) {
                                          collection.storeModify ( poi );
                                   }

                                   poi = new DDFOpModifyPOI ( parser.getLocation ( ).getLineNumber ( ) );
                                   poi.isModifyOperation = true;

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "PVID".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // The PVID is not trimmed here, so surrounding
                                                 // whitespace throws NumberFormatException.
                                                 poi.pvid = Long.parseLong ( parser.getAttributeValue ( i ) );
                                          } else if ( "GDF_Feature_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.gdfFeatureCode = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else if ( "Feature_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // the feature code doubles as the category id
                                                 poi.featureCode = parser.getAttributeValue ( i );
                                                 // A non-numeric Feature_Code throws
                                                 // NumberFormatException after featureCode has
                                                 // already been set.
                                                 poi.catID = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }
                                   // This continue restarts the event loop. Until the first
                                   // Modify_POI starts, other elements are skipped by the null
                                   // check below.
                                   continue;
                            } else if ( poi == null )
                                   continue;

                            // INTERMEDIATE PHASE:
                            if ( "AdditionalContext".equals ( parser.getLocalName ( ) ) ) {
                                   allOK &= parseAdditionalContext ( parser, poi, collection.fileName );
                            } else if ( "Attribute".equals ( parser.getLocalName ( ) ) ) {
                                   String [ ] attTypeValue = parseAttribute ( parser, collection.fileName );
                                   // Index 0 holds the attribute type and index 1 its value. Only
                                   // a value starting with 'Y' gives true. An empty value throws
                                   // StringIndexOutOfBoundsException.
                                   if ( "InVicinity".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.inVincinity = ( attTypeValue [ 1 ].charAt ( 0 ) == 'Y' );
                                   } else if ( "NationalImportance".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.isNationalImportance = ( attTypeValue [ 1 ].charAt ( 0 ) == 'Y' );
                                   } else if ( "PrivateAccess".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.isPrivateAccess = ( attTypeValue [ 1 ].charAt ( 0 ) == 'Y' );
                                   } else if ( "DisplayLongitude".equals ( attTypeValue [ 0 ] ) ) {
                                          // Degrees become integers in units of 1/100000 degree,
                                          // truncated toward zero. For example, 13.404954 gives
                                          // 1340495 and -0.000015 gives -1.
                                          poi.dispXLon = ( int ) ( Double.parseDouble ( attTypeValue [ 1 ] ) * 100000.0D );
                                   } else if ( "DisplayLatitude".equals ( attTypeValue [ 0 ] ) ) {
                                          // Latitude uses the same scaling and is kept in
                                          // dispYLon.
                                          poi.dispYLon = ( int ) ( Double.parseDouble ( attTypeValue [ 1 ] ) * 100000.0D );
                                   } else if ( "CuisineID".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.cuisineID = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "EntranceType".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.entranceType = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "RestAreaType".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.restAreaType = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "SubCategory".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.subCategory = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "BuildingType".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.buildingType = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "24HourIndicator".equals ( attTypeValue [ 0 ] ) ) {
                                          // This indicator is true only for a value starting with
                                          // '1', not 'Y'.
                                          poi.is24Hour = ( attTypeValue [ 1 ].charAt ( 0 ) == '1' );
                                   } else if ( "Diesel".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.diesel = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else {
                                          // Unknown POI attribute types are only logged and leave
                                          // allOK unchanged, unlike unknown elements and unknown
                                          // sign attributes.
                                          logger.error ( "Unknown POI attribute type:" + attTypeValue [ 0 ] + " value=" + attTypeValue [ 1 ] + " in file " + collection.fileName + " in line " + parser.getLocation ( ).getLineNumber ( ) + " POI id=" + poi.pvid );
                                   }
                            } else if ( "Name".equals ( parser.getLocalName ( ) ) ) {
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Language_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.languageCode = parser.getAttributeValue ( i );
                                          } else if ( "NameType".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // Only the exact, case-sensitive value "Base" marks
                                                 // a base name.
                                                 poi.isBaseName = parser.getAttributeValue ( i ).equals ( "Base" );
                                          } else {
                                                 allOK = false;
                                                 logAttributeError ( parser, i, collection.fileName );
                                          }
                                   }

                                   // This moves onto the text event right after the start tag, and
                                   // only that one event is read. An empty element leaves the
                                   // reader on the end tag, where getText throws
                                   // IllegalStateException.
                                   parser.next ( );
                                   poi.name = parser.getText ( );
                            } else if ( "TransliteratedName".equals ( parser.getLocalName ( ) ) ) {
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Transliteration_Type".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.transType = parser.getAttributeValue ( i );
                                          } else {
                                                 allOK = false;
                                                 logAttributeError ( parser, i, collection.fileName );
                                          }
                                   }

                                   parser.next ( );
                                   poi.nameTrans = parser.getText ( );
                            } else if ( "AdminReference".equals ( parser.getLocalName ( ) ) ) {
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "VanityCity".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // Boolean.parseBoolean gives true only for "true" in
                                                 // any letter case. Every other value gives false.
                                                 poi.isVanityCity = Boolean.parseBoolean ( parser.getAttributeValue ( i ) );
                                          } else {
                                                 allOK = false;
                                                 logAttributeError ( parser, i, collection.fileName );
                                          }
                                   }

                                   parser.nextTag ( ); // should be Admin_ID
                                   // A different element is only logged and allOK is not cleared.
                                   // That element is not dispatched, since its start tag has
                                   // already been consumed.
                                   if ( false == "Admin_ID".equals ( parser.getLocalName ( ) ) ) {
                                          logger.error ( "Error while parsing POIAdminReferences/AdminReference expected Admin_ID but found " + parser.getLocalName ( ) );
                                          continue;
                                   }

                                   // all options
                                   String operation = null;
                                   for ( int k = 0; k < parser.getAttributeCount ( ); k++ ) {
                                          if ( "Operation".equals ( parser.getAttributeLocalName ( k ) ) ) {
                                                 operation = parser.getAttributeValue ( k );
                                          } else if ( "Admin_Type".equals ( parser.getAttributeLocalName ( k ) ) ) {
                                                 //Admin_Type not used anywhere
                                          } else {
                                                 logAttributeError ( parser, k, collection.fileName );
                                                 allOK = false;
                                          }
                                   }
                                   // Without an Operation attribute the ID is not read at all.
                                   if ( operation == null )
                                          continue;

                                   // Only the first letter is checked, so "Modify" and "Delete"
                                   // match by prefix. Any other operation falls through and the ID
                                   // is read. An empty Operation value throws
                                   // StringIndexOutOfBoundsException.
                                   switch ( operation.charAt ( 0 ) ) {
                                   case 'M' :
                                          // break leaves only this inner switch, so after the
                                          // error the admin ID is still read and stored below.
                                          logger.fatal ( "No clue what to do with a modify operation on a POI-Admin reference!" );
                                          logAttributeError ( parser, 0, collection.fileName );
                                          allOK = false;
                                          break;
                                   case 'D' :
                                          // This continue belongs to the outer while loop. The ID
                                          // is not read and the rest of Admin_ID passes as ignored
                                          // events, so a Delete leaves adminID unchanged.
                                          continue;
                                   }
                                   parser.next ( );
                                   // Each AdminReference overwrites adminID, so the last one read
                                   // is kept.
                                   poi.adminID = Long.parseLong ( parser.getText ( ) );
                            } else if ( "PostalCode".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   poi.postalCode = parser.getText ( );
                            } else if ( "Coordinates".equals ( parser.getLocalName ( ) ) ) {
                                   // Only the first point is used. x and y are scaled like the
                                   // display coordinates, so 8.5 gives 850000. z is truncated to
                                   // an int without scaling.
                                   double [ ] [ ] coords = parseCoordinatesXYZ ( parser, collection.fileName );
                                   poi.x = ( int ) ( coords [ 0 ] [ 0 ] * 100000.0D );
                                   poi.y = ( int ) ( coords [ 0 ] [ 1 ] * 100000.0D );
                                   poi.z = ( int ) coords [ 0 ] [ 2 ];
                            } else if ( "POIHouseNumber".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   poi.poiHousenumber = parser.getText ( );
                            } else if ( "LinkReference".equals ( parser.getLocalName ( ) ) ) {
                                   // This stays 0 when Location_Type is absent.
                                   byte locationType = 0;
                                   boolean isDeleteOperation = false;

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Location_Type".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 locationType = Byte.parseByte ( parser.getAttributeValue ( i ) );
                                          } else if ( "Operation".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // Only the exact value "Delete" marks a deletion.
                                                 // Any other operation still adds the reference.
                                                 if ( parser.getAttributeValue ( i ).equals ( "Delete" ) )
                                                        isDeleteOperation = true;
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }

                                   parser.nextTag ( ); // the link ID element
                                   parser.next ( );
                                   // The ID is parsed as an int, so values above 2147483647 throw
                                   // NumberFormatException.
                                   int linkId = Integer.parseInt ( parser.getText ( ).trim ( ) );
                                   // This call moves from the link ID text to the link ID closing
                                   // tag. The call after it reaches the next start tag, and the
                                   // first character of that element's text becomes the side. An
                                   // empty side text throws StringIndexOutOfBoundsException.
                                   parser.nextTag ( ); // the Side element
                                   parser.nextTag ( ); // the side itself
                                   parser.next ( );
                                   char side = parser.getText ( ).charAt ( 0 );
                                   // The ID and side are read even for Delete, so the reader ends
                                   // past them either way. Only adding the link reference is
                                   // skipped.
                                   if ( false == isDeleteOperation )
                                          poi.addLinkReference ( locationType, linkId, side );
                            } else if ( "POIActualAddress".equals ( parser.getLocalName ( ) ) ) {
                              //TODO: consider whether we use this in case of modify command and update all fields accordingly or not
                                   allOK &= parsePOIActualAddress ( parser, poi, collection.fileName );
                            } else if ( "POIStreetName".equals ( parser.getLocalName ( ) ) ) {
                                   boolean isDeleteOp = false;
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Language_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.streetNameLang = parser.getAttributeValue ( i );
                                          } else if ( "Operation".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 isDeleteOp = ( parser.getAttributeValue ( i ).equals ( "Delete" ) );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }

                                   parser.next ( );
                                   // On Delete the text is still consumed, but streetName keeps
                                   // its earlier value. The language code above is stored either
                                   // way.
                                   if ( !isDeleteOp )
                                          poi.streetName = parser.getText ( );
                            } else if ( "TransPOIStreetName".equals ( parser.getLocalName ( ) ) ) {
                                   boolean isDeleteOp = false;
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Transliteration_Type".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.transStreetNameTransType = parser.getAttributeValue ( i );
                                          } else if ( "Operation".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 isDeleteOp = ( parser.getAttributeValue ( i ).equals ( "Delete" ) );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }

                                   parser.next ( );
                                   // As with POIStreetName, a Delete consumes the text without
                                   // clearing transStreetName.
                                   if ( !isDeleteOp )
                                          poi.transStreetName = parser.getText ( );
                            } else if ( "ZoneReference".equals ( parser.getLocalName ( ) ) ) {
                                   boolean isDeleteOpZone = false;

                                   // The attributes read below belong to the element after
                                   // ZoneReference, not to ZoneReference itself.
                                   parser.nextTag ( ); // should be Zone_ID
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Side".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 logger.warn ( "./POIZoneReferences/ZoneReference/#Side is not implemented yet." );
                                          } else if ( "Operation".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 isDeleteOpZone = ( parser.getAttributeValue ( i ).equals ( "Delete" ) );
                                          } else if ( "Zone_Type".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 String zoneTypeName = parser.getAttributeValue ( i );
                                                 byte zoneType;
                                                 if ( "KA".equals ( zoneTypeName ) )
                                                        zoneType = ( byte ) 1;
                                                 else if ( "KD".equals ( zoneTypeName ) )
                                                        zoneType = ( byte ) 2;
                                                 else if ( "GC".equals ( zoneTypeName ) )
                                                        zoneType = ( byte ) 3;
                                                 else if ( "PA".equals ( zoneTypeName ) )
                                                        zoneType = ( byte ) 4;
                                                 else if ( "NB".equals ( zoneTypeName ) )
                                                        zoneType = ( byte ) 5;
                                                 else if ( "TA".equals ( zoneTypeName ) )
                                                        zoneType = ( byte ) 6;
                                                 else {
                                                        logger.error ( "Invalid Zone type \"" + zoneTypeName + "\" in Zone_ID at line " + parser.getLocation ( ).getLineNumber ( ) );
                                                 }
                                          } else {
                                                 allOK = false;
                                                 logAttributeError ( parser, i, collection.fileName );
                                          }
                                   }
                                   parser.next ( );
                                   // Zone IDs accumulate across ZoneReference elements. The list
                                   // is created on first use with room for one entry.
                                   if ( poi.zoneIds == null )
                                          poi.zoneIds = new ArrayList<Long> ( 1 );

                                   poi.zoneIds.add ( Long.parseLong ( parser.getText ( ) ) );
                            } else if ( "POIFullHouseNumber".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   poi.fullHouseNumber = parser.getText ( );
                            }
                            // Structural elements, ignored.
                            else if ( "Attributes".equals ( parser.getLocalName ( ) ) || "FeatureName".equals ( parser.getLocalName ( ) ) || "Names".equals ( parser.getLocalName ( ) ) || "POIAdminReferences".equals ( parser.getLocalName ( ) ) || "POIPostalReferences".equals ( parser.getLocalName ( ) ) || "PostalReference".equals ( parser.getLocalName ( ) ) || "POIAddress".equals ( parser.getLocalName ( ) ) || "LinkReferences".equals ( parser.getLocalName ( ) ) || "POIZoneReferences".equals ( parser.getLocalName ( ) ) || "OldName".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "AdditionalContext".equals ( parser.getLocalName ( ) ) ) {
                                   allOK &= parseAdditionalContext ( parser, poi, collection.fileName );
                            } else {
                                   // An unknown element clears allOK, but parsing goes on with the
                                   // next event.
                                   allOK = false;
                                   logElementUnkown ( parser, collection.fileName );
                            }
                            break;
                     case XMLStreamReader.END_ELEMENT:
                            // Only the closing Modify_POIs tag ends the method. Every other end
                            // tag is passed over.
                            if ( "Modify_POIs".equals ( parser.getLocalName ( ) ) ) {
                                   if ( poi != null ) {
                                          poi.isModifyOperation = true;
                                          collection.storeModify ( poi );
                                   }
                                   return allOK;
                            }
                            break;
                     case XMLStreamReader.COMMENT:
                     case XMLStreamReader.END_DOCUMENT:
                     case XMLStreamReader.CDATA:
                     case XMLStreamReader.CHARACTERS:
                            break;
                     }
              }

              // This is reached only when the stream ends before the closing Modify_POIs tag. The
              // POI still being built is then not stored.
              return allOK;
       }

       /**
        * This reads an Add_Signs section, building one DDFOpAddSign per Add_Sign start tag and
        * storing each with storeAdd. It returns false if an unknown attribute or sign attribute
        * was met. Unlisted element names are ignored without touching allOK, unlike in modifyPOIs.
        */
       private boolean addSigns(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
              DDFOpAddSign sign;
              boolean allOK = true;
              int xmlEvent;

              sign = null;

              while ( parser.hasNext ( ) ) {
                     xmlEvent = parser.next ( );
                     switch ( xmlEvent ) {
                     case XMLStreamReader.START_ELEMENT:
                     // As in modifyPOIs, event types that are not listed also land in this element
                     // branch.
                     default:
                            if ( "Add_Sign".equals ( parser.getLocalName ( ) ) ) {

                                   if ( sign != null ) {
                                          collection.storeAdd ( sign );
                                   }

                                   sign = new DDFOpAddSign ( parser.getLocation ( ).getLineNumber ( ) );

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "PVID".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // The PVID is trimmed here, so surrounding
                                                 // whitespace is accepted.
                                                 sign.pvid = Long.parseLong ( parser.getAttributeValue ( i ).trim ( ) );
                                          } else if ( "GDF_Feature_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // accepted but not used
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }
                                   continue;

                            } else if ( sign == null ) {
                                   // we are somewhere between a closed tag and the new Add_Sign tag
                                   continue;
                            }
                            // the intermediate elements, many of them are ignored:
                            if ( "SignInformation".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "AdditionalContext".equals ( parser.getLocalName ( ) ) ) {
                                   allOK &= parseAdditionalContext ( parser, sign, collection.fileName );
                            }
                            // the parser may have moved on, so the current element is checked again
                            if ( "SignStrand".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "OriginLinkID".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   sign.orgiginLinkId = Long.parseLong ( parser.getText ( ).trim ( ) );
                            } else if ( "DestinationLinkID".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   sign.destinationLinkId = Long.parseLong ( parser.getText ( ).trim ( ) );
                            } else if ( "SignTexts".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "SignText".equals ( parser.getLocalName ( ) ) ) {
                                   DDFOpAddSign.Entry entry = sign.new Entry ( );

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "EntryType".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.entryType = parser.getAttributeValue ( i );
                                          } else if ( "TextType".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.textType = parser.getAttributeValue ( i );
                                          } else if ( "EntryNumber".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.entryNumber = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else if ( "TextNumber".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.textNumber = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else if ( "DirectionCode".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.directionCode = parser.getAttributeValue ( i );
                                          } else if ( "SequenceNumber".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.sequenceNumber = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }
                            } else if ( "Text".equals ( parser.getLocalName ( ) ) ) {
                                   DDFOpAddSign.Entry entry = sign.new Entry ( );

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Language_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.language = parser.getAttributeValue ( i );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }

                                   // As with Name, only the single text event after the start tag
                                   // is taken. Each Text element appends its own entry.
                                   parser.next ( );
                                   entry.text = parser.getText ( );
                                   sign.signText.add ( entry );
                            } else if ( "Attributes".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "Attribute".equals ( parser.getLocalName ( ) ) ) {
                                   String [ ] attTypeValue = parseAttribute ( parser, collection.fileName );

                                   if ( "StraightOnSign".equals ( attTypeValue [ 0 ] ) ) {
                                          // A missing or empty value counts as false instead of
                                          // throwing.
                                          sign.isStraightOnSign = ( attTypeValue [ 1 ] != null && attTypeValue [ 1 ].length ( ) >= 1 ) ? ( attTypeValue [ 1 ].charAt ( 0 ) == 'Y' ) : false;
                                   } else {
                                          // Unknown sign attributes clear allOK and are reported
                                          // twice, once here and once as an unknown element.
                                          logger.error ( "Unknown Sign attribute: " + attTypeValue [ 0 ] + " value=" + attTypeValue [ 1 ] );
                                          allOK = false;
                                          logElementUnkown ( parser, collection.fileName );
                                   }
                            }
                            break;

                     case XMLStreamReader.END_ELEMENT:
                            if ( "Add_Signs".equals ( parser.getLocalName ( ) ) ) {
                                   // store the last sign and exit the method
                                   if ( sign != null ) {
                                          collection.storeAdd ( sign );
                                   }
                                   return allOK;
                            }
                            break;

                     case XMLStreamReader.COMMENT:
                     case XMLStreamReader.END_DOCUMENT:
                     case XMLStreamReader.CDATA:
                     case XMLStreamReader.CHARACTERS:
                            break;
                     }
              }

              // This is reached only when the stream ends before the closing Add_Signs tag. The
              // sign still being built is not stored on this path.
              logger.warn ( "Questionable situation in Add_Signs: closing tag not found... line: " + parser.getLocation ( ).getLineNumber ( ) + " in file " + collection.fileName );

              return allOK;
       }
}
