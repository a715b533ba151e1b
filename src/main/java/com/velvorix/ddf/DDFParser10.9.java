package com.velvorix.ddf;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

public class DDFParser10 extends Thread
{
   Logger logger;

   /**
    * Reads the children of a Modify_Lanes element up to its closing tag and stores one
    * DDFOpModifyLane per Modify_Lane. A lane is stored when the next Modify_Lane starts or when
    * Modify_Lanes closes. Unknown elements and attributes are logged and make the result false,
    * but parsing goes on.
    */
   private boolean modifyLanes(XMLStreamReader parser, DDFOpCollection collection)
      throws XMLStreamException
   {
      int xmlEvent;
      DDFOpModifyLane currentLane = null;
      boolean allOK = true;

      while (parser.hasNext() == true)
      {
         xmlEvent = parser.next();
         switch (xmlEvent)
         {
            case XMLStreamReader.END_ELEMENT:
               if ("Modify_Lanes".equals(parser.getLocalName()) == true)
               {
                  if (currentLane != null)
                  {
                     collection.storeModify(currentLane);
                  }
                  return allOK;
               }
               break;
            // Text, comments and CDATA between elements carry no data here.
            case XMLStreamReader.CHARACTERS:
            case XMLStreamReader.COMMENT:
            case XMLStreamReader.END_DOCUMENT:
            case XMLStreamReader.CDATA:

               break; // ignore

            default:
               if ("Attribute".equals(parser.getLocalName()) == true)
               {
                  // An Attribute before the first Modify_Lane has no lane to go to and is skipped.
                  if (currentLane == null)
                  {
                     break;
                  }
                  
                  // Indices 0, 1 and 2 are used as attribute type, value and operation name.
                  String[] attTypeValue = parseAttribute(parser, collection.fileName);

                  // first we check lane access attribute; if there are none
                  // present - we check other attributes
                  if (applyLaneAccessAttribute(currentLane, attTypeValue, null) == true)
                  {
                     // done by this function, ignore
                  }
                  else if ("LaneDividerMarker".equals(attTypeValue[0]) == true)
                  {
                     // Numeric values go through Integer.parseInt. A non-numeric value throws
                     // NumberFormatException, which is unchecked and leaves this method.
                     currentLane.laneDividerMarker =
                        Integer.parseInt(attTypeValue[1]);
                     currentLane.opLaneDividerMarker =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else if ("LaneNumber".equals(attTypeValue[0]) == true)
                  {
                     currentLane.laneNumber = Integer.parseInt(attTypeValue[1]);
                     currentLane.opLaneNumber =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else if ("LaneTravelDirection".equals(attTypeValue[0]) == true)
                  {
                     // Only the first character is kept; an empty value throws
                     // StringIndexOutOfBoundsException.
                     currentLane.laneTravelDirection = attTypeValue[1].charAt(0);
                     currentLane.opLaneTravelDirection =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else if ("LaneType".equals(attTypeValue[0]) == true)
                  {
                     currentLane.laneType = Integer.parseInt(attTypeValue[1]);
                     currentLane.opLaneType =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else if ("DirectionCategory".equals(attTypeValue[0]) == true)
                  {
                     currentLane.direction = Integer.parseInt(attTypeValue[1]);
                     currentLane.opDirection =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else if ("CenterDividerMarker".equals(attTypeValue[0]) == true)
                  {
                     currentLane.centerDividerMarker = Integer.parseInt(attTypeValue[1]);
                     currentLane.opCenterDividerMarker =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else if ("HeightRestriction".equals(attTypeValue[0]) == true)
                  {
                     currentLane.heightRestriction = Integer.parseInt(attTypeValue[1]);
                     currentLane.opHeightRestriction =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else if ("LaneFormingEnding".equals(attTypeValue[0]) == true)
                  {
                     // The byte range applies: a value outside -128..127 throws
                     // NumberFormatException.
                     currentLane.laneFormingEnding = Byte.parseByte(attTypeValue[1]);
                     currentLane.opLaneFormingEnding =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else if ("ToRefSpeedLimit".equals(attTypeValue[0]) == true)
                  {
                     currentLane.toRefSpeedLimit = Integer.parseInt(attTypeValue[1]);
                     currentLane.opToRefSpeedLimit =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else if ("FromRefSpeedLimit".equals(attTypeValue[0]) == true)
                  {
                     currentLane.fromRefSpeedLimit = Integer.parseInt(attTypeValue[1]);
                     currentLane.opFromRefSpeedLimit =
                        DDFOperation.operationNameToConst(attTypeValue[2]);
                  }
                  else
                  {
                     // The lane is still stored with its other attributes; only the return value
                     // reports the problem.
                     logger.error("Unkown attribute in modify Lane - attType=" + attTypeValue[0] +
                             " value=" + attTypeValue[1] +
                             " op=" + attTypeValue[2]);
                     allOK = false;
                  }
                  break;
               }

               else if ("Attributes".equals(parser.getLocalName()) == true)
               {
                  break;
               }
               else if ("Modify_Lane".equals(parser.getLocalName()) == true)
               {
                  // a new lane starts; store the previous one first
                  if (currentLane != null)
                  {
                     collection.storeModify(currentLane);
                  }

                  // The line number of the Modify_Lane start tag is kept with the operation.
                  currentLane = new DDFOpModifyLane(parser.getLocation().getLineNumber());

                  for (int i = 0; i < parser.getAttributeCount(); i++)
                  {
                     String attName = parser.getAttributeLocalName(i);
                     if ("PVID".equals(attName) == true)
                     {
                        // PVID is trimmed before parsing, so surrounding whitespace is allowed.
                        // GDF_Feature_Code below is parsed untrimmed.
                        currentLane.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                     }
                     else if ("Feature_Code".equals(attName) == true)
                     {
                        currentLane.featureCode = parser.getAttributeValue(i);
                     }
                     else if ("GDF_Feature_Code".equals(attName) == true)
                     {
                        currentLane.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                     }
                     else
                     {
                        logAttributeError(parser, i, collection.fileName);
                        allOK = false;
                     }
                  }

                  break;
               }
               else if ("AdditionalContext".equals(parser.getLocalName()) == true)
               {
                  // The &= keeps a false result from any earlier element.
                  allOK &= parseAdditionalContext(parser, currentLane, collection.fileName);
                  break;
               }
               else if ("LinkID".equals(parser.getLocalName()) == true)
               {
                  if (currentLane == null)
                  {
                     break;
                  }

                  // Moves onto the element's text. An empty LinkID has no text event, and getText
                  // on the END_ELEMENT throws IllegalStateException.
                  parser.next();
                  currentLane.linkPVID = Long.parseLong(parser.getText());

                  break;
               }

               // Reached for any start element not matched above.
               logElementUnkown(parser, collection.fileName);
               allOK = false;
               break;
         }
      }
      return allOK;
   }

   /**
    * Reads one Coordinates element and returns its points as rows of {x, y, z}. Returns null if no
    * CoordinateArray is met, and if several appear the last one wins. Stops at the closing
    * Coordinates tag.
    */
   private double[][] parseCoordinatesXYZ(XMLStreamReader parser, String fileName)
      throws XMLStreamException
   {
      double[][] coords = null;
      int xmlEvent;

      while (parser.hasNext() == true)
      {
         xmlEvent = parser.next();
         switch (xmlEvent)
         {
            case XMLStreamReader.END_ELEMENT:
               if ("Coordinates".equals(parser.getLocalName()) == true)
               {
                  return coords;
               }
               break;
            case XMLStreamReader.CHARACTERS:
            case XMLStreamReader.COMMENT:
            case XMLStreamReader.END_DOCUMENT:
            case XMLStreamReader.CDATA:

               break;
            default:
               // the enclosing "Coordinates" element is skipped here as well

               if ("Coordinates".equals(parser.getLocalName()) == true)
               {
                  break;
               }
               else if ("CoordinateArray".equals(parser.getLocalName()) == true)
               {
                  // Steps onto the text event and reads it; only that first text event is used.
                  parser.next();
                  String coordsArray = parser.getText();
                  String coordString;

                  // Values are split on the space character only. A tab or newline between two
                  // numbers leaves them in one token, and Double.parseDouble then throws
                  // NumberFormatException.
                  StringTokenizer tokr = new StringTokenizer(coordsArray, " ");

                  int num = tokr.countTokens();
                  // Only whole triples are kept. 9 tokens give 3 points, and 10 or 11 tokens still
                  // give 3 with the leftover tokens ignored. Fewer than 3 tokens give an empty
                  // array, not null.
                  coords = new double[num / 3][3];
                  int X = 0;
                  int Y = 1;
                  int Z = 2;
                  for (int i = 0; i < coords.length && tokr.hasMoreElements() == true; i++)
                  {
                     coordString = tokr.nextToken();
                     coords[i][X] = Double.parseDouble(coordString);
                     coordString = tokr.nextToken();
                     coords[i][Y] = Double.parseDouble(coordString);
                     coordString = tokr.nextToken();
                     coords[i][Z] = Double.parseDouble(coordString);
                  }
                  break;
               }

               logElementUnkown(parser, fileName);
               break;
         }
      }

      return coords;
   }

   /**
    * Reads a LinkPostalReference element into the link's left and right postal codes. Side is
    * matched against Both, Left and Right ignoring case; any other side leaves the link unchanged
    * without an error. Operation defaults to 0 when absent and is recorded only when the link is a
    * DDFOpModifyLink. Unknown attributes are logged but do not make the result false.
    */
   private final boolean parseLinkPostalReference(XMLStreamReader parser,
                                                  DDFOpAddLink currentLink,
                                                  String file)
      throws XMLStreamException
   {
      boolean allOK = true;
      int xmlEvent;

      while (parser.hasNext() == true)
      {
         xmlEvent = parser.next();
         switch (xmlEvent)
         {
            case XMLStreamReader.END_ELEMENT:

               if ("LinkPostalReference".equals(parser.getLocalName()) == true)
               {
                  return allOK;
               }
               break;

            case XMLStreamReader.CHARACTERS:
            case XMLStreamReader.COMMENT:
            case XMLStreamReader.END_DOCUMENT:
            case XMLStreamReader.CDATA:

               break; // ignore

            default:

               if ("PostalReference".equals(parser.getLocalName()) == true)
               {
                  break;
               }
               else if ("PostalCode".equals(parser.getLocalName()) == true)
               {
                  String side = null;
                  byte op = 0;
                  for (int i = 0; i < parser.getAttributeCount(); i++)
                  {
                     if ("Side".equals(parser.getAttributeLocalName(i)) == true)
                     {
                        side = parser.getAttributeValue(i);
                     }
                     else if ("Operation".equals(parser.getAttributeLocalName(i)) == true)
                     {
                        op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
                     }
                     else
                     {
                        logAttributeError(parser, i, file);
                     }
                  }

                  // The postal code is read before the side check, so the reader is past its text
                  // whichever branch follows.
                  parser.next();
                  String postalcode = parser.getText();

                  // Without a side the postal code is dropped and the result becomes false.
                  if (side == null)
                  {
                     allOK = false;
                     logger.error("Malformed PostalReference: side attribute not present."
                                          +
                                          " Link PVID=" + currentLink.pvid +
                                          " file: " + (file != null ? file : "") +
                                          " line " + parser.getLocation().getLineNumber());
                     break;
                  }
                  else if (side.equalsIgnoreCase("Both") == true)
                  {
                     // Both writes one code to each side; a later Left or Right element in the
                     // same reference overwrites that side.
                     currentLink.leftPostalCode = postalcode;
                     currentLink.rightPostalCode = postalcode;

                     if (currentLink instanceof DDFOpModifyLink)
                     {
                        ((DDFOpModifyLink)currentLink).opLeftPostalCode = op;
                        ((DDFOpModifyLink)currentLink).opRightPostalCode = op;
                     }
                  }
                  else if (side.equalsIgnoreCase("Left") == true)
                  {
                     currentLink.leftPostalCode = postalcode;

                     if (currentLink instanceof DDFOpModifyLink)
                     {
                        ((DDFOpModifyLink)currentLink).opLeftPostalCode = op;
                     }
                  }
                  else if (side.equalsIgnoreCase("Right") == true)
                  {
                     currentLink.rightPostalCode = postalcode;

                     if (currentLink instanceof DDFOpModifyLink)
                     {
                        ((DDFOpModifyLink)currentLink).opRightPostalCode = op;
                     }
                  }

                  break;
               }

               logElementUnkown(parser, file);
               allOK = false;
               break;
         }
      }
      return allOK;
   }

   /**
    * Same rules as parseLinkPostalReference, but for a DDFOpAddNavLink. It also ends at a closing
    * LinkPostalReference tag.
    */
   private final boolean parseNavLinkPostalReference(XMLStreamReader parser,
                                                     DDFOpAddNavLink currentNavLink,
                                                     String file)
      throws XMLStreamException
   {
      boolean allOK = true;
      int xmlEvent;

      while (parser.hasNext() == true)
      {
         xmlEvent = parser.next();
         switch (xmlEvent)
         {
            case XMLStreamReader.END_ELEMENT:

               if ("LinkPostalReference".equals(parser.getLocalName()) == true)
               {
                  return allOK;
               }
               break;

            case XMLStreamReader.CHARACTERS:
            case XMLStreamReader.COMMENT:
            case XMLStreamReader.END_DOCUMENT:
            case XMLStreamReader.CDATA:

               break; // ignore

            default:

               if ("PostalReference".equals(parser.getLocalName()) == true)
               {
                  break;
               }
               else if ("PostalCode".equals(parser.getLocalName()) == true)
               {
                  String side = null;
                  byte op = 0;
                  for (int i = 0; i < parser.getAttributeCount(); i++)
                  {
                     if ("Side".equals(parser.getAttributeLocalName(i)) == true)
                     {
                        side = parser.getAttributeValue(i);
                     }
                     else if ("Operation".equals(parser.getAttributeLocalName(i)) == true)
                     {
                        op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
                     }
                     else
                     {
                        logAttributeError(parser, i, file);
                     }
                  }

                  parser.next();
                  String postalcode = parser.getText();

                  if (side == null)
                  {
                     allOK = false;
                     logger.error("Malformed PostalReference: side attribute not present."
                                          + " Link PVID=" + currentNavLink.pvid
                                          + " file: " + (file != null ? file : "")
                                          + " line " + parser.getLocation().getLineNumber());
                     break;
                  }
                  else if (side.equalsIgnoreCase("Both") == true)
                  {
                     currentNavLink.leftPostalCode = postalcode;
                     currentNavLink.rightPostalCode = postalcode;

                     if (currentNavLink instanceof DDFOpModifyNavLink)
                     {
                        ((DDFOpModifyNavLink)currentNavLink).opLeftPostalCode = op;
                        ((DDFOpModifyNavLink)currentNavLink).opRightPostalCode = op;
                     }
                  }
                  else if (side.equalsIgnoreCase("Left") == true)
                  {
                     currentNavLink.leftPostalCode = postalcode;

                     if (currentNavLink instanceof DDFOpModifyNavLink)
                     {
                        ((DDFOpModifyNavLink)currentNavLink).opLeftPostalCode = op;
                     }
                  }
                  else if (side.equalsIgnoreCase("Right") == true)
                  {
                     currentNavLink.rightPostalCode = postalcode;

                     if (currentNavLink instanceof DDFOpModifyNavLink)
                     {
                        ((DDFOpModifyNavLink)currentNavLink).opRightPostalCode = op;
                     }
                  }

                  break;
               }

               logElementUnkown(parser, file);
               allOK = false;
               break;
         }
      }
      return allOK;
   }

   /**
    * Reads a LinkZoneReference into the link's left and right zone id lists. Side is matched
    * ignoring case, and any other value adds nothing. Here unknown attributes do make the result
    * false.
    */
   private final boolean parseLinkZoneReference(XMLStreamReader parser,
                                                DDFOpAddLink currentLink,
                                                String fileName)
      throws XMLStreamException
   {
      boolean allOK = true;
      int xmlEvent;

      while (parser.hasNext() == true)
      {
         xmlEvent = parser.next();
         switch (xmlEvent)
         {
            case XMLStreamReader.END_ELEMENT:

               if ("LinkZoneReference".equals(parser.getLocalName()) == true)
               {
                  return allOK;
               }
               break;

            case XMLStreamReader.CHARACTERS:
            case XMLStreamReader.COMMENT:
            case XMLStreamReader.END_DOCUMENT:
            case XMLStreamReader.CDATA:

               break; // ignore

            default:

               // The wrapper element carries no data; its Zone_ID children are handled as they
               // come.
               if ("ZoneReference".equals(parser.getLocalName()) == true)
               {
                  break;
               }
               else if ("Zone_ID".equals(parser.getLocalName()) == true)
               {
                  String side = null;
                  String zoneTypeName = null;
                  byte zoneType = 0;
                  byte op = 0;
                  for (int i = 0; i < parser.getAttributeCount(); i++)
                  {
                     if ("Side".equals(parser.getAttributeLocalName(i)) == true)
                     {
                        side = parser.getAttributeValue(i);
                     }
                     else if ("Zone_Type".equals(parser.getAttributeLocalName(i)) == true)
                     {
                        zoneTypeName = parser.getAttributeValue(i);

                        // map the two-letter zone type name to its code
                        switch (zoneTypeName.charAt(0))
                        {
                           case 'G':
                              if (zoneTypeName.charAt(1) == 'C') zoneType = 3;
                              break;
                           case 'K':
                              if (zoneTypeName.charAt(1) == 'A')
                              {
                                 zoneType = 1;
                              }
                              else if (zoneTypeName.charAt(1) == 'D')
                              {
                                 zoneType = 2;
                              }
                              break;
                           case 'N':
                              if (zoneTypeName.charAt(1) == 'B') zoneType = 5;
                              break;
                           case 'P':
                              if (zoneTypeName.charAt(1) == 'A') zoneType = 4;
                              break;
                           case 'T':
                              if (zoneTypeName.charAt(1) == 'A') zoneType = 6;
                              break;
                           default:
                              logger.error("Invalid Zone type \"" + zoneTypeName +
                                              "\" in Zone_ID at line " +
                                              parser.getLocation().getLineNumber());
                              break;
                        }
                     }
                     else if ("Operation".equals(parser.getAttributeLocalName(i)) == true)
                     {
                        op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
                     }
                     else
                     {
                        allOK = false;
                        logAttributeError(parser, i, fileName);
                     }
                  }

                  // The id text is trimmed before Long.parseLong; a non-numeric id throws
                  // NumberFormatException.
                  parser.next();
                  long zoneId = Long.parseLong(parser.getText().trim());

                  // Without a side the zone id is dropped, and the loop goes on with the next
                  // element.
                  if (side == null)
                  {
                     logger.error("Malformed PostalReference: side attribute not present."
                                          +
                                          " Link PVID=" + currentLink.pvid +
                                          " file: " + fileName +
                                          " line " + parser.getLocation().getLineNumber());
                     break;
                  }
                  else if (side.equalsIgnoreCase("Both") == true)
                  {
                     // The list is created on first use with room for one id. While it is still
                     // null, the link has no zone on that side.
                     if (currentLink.leftZoneIds == null)
                     {
                        currentLink.leftZoneIds = new ArrayList<Long>(1);
                     }
                     // Zone ids are appended, so several Zone_ID elements on one side pile up in
                     // order. For a DDFOpModifyLink the op list grows in step, so index i of
                     // opLeftZoneIds stays paired with index i of leftZoneIds.
                     currentLink.leftZoneIds.add(zoneId);

                     if (currentLink instanceof DDFOpModifyLink)
                     {
                        if (((DDFOpModifyLink)currentLink).opLeftZoneIds == null)
                        {
                           ((DDFOpModifyLink)currentLink).opLeftZoneIds = new ArrayList<Byte>(1);
                        }
                        ((DDFOpModifyLink)currentLink).opLeftZoneIds.add(op);
                     }

                     // Both records the same id and operation in the right lists too, so each
                     // side's lists stay complete on their own.
                     if (currentLink.rightZoneIds == null)
                     {
                        currentLink.rightZoneIds = new ArrayList<Long>(1);
                     }
                     currentLink.rightZoneIds.add(zoneId);

                     if (currentLink instanceof DDFOpModifyLink)
                     {
                        if (((DDFOpModifyLink)currentLink).opRightZoneIds == null)
                        {
                           ((DDFOpModifyLink)currentLink).opRightZoneIds = new ArrayList<Byte>(1);
                        }
                        ((DDFOpModifyLink)currentLink).opRightZoneIds.add(op);
                     }
                  }
                  else if (side.equalsIgnoreCase("Left") == true)
                  {
                     if (currentLink.leftZoneIds == null)
                     {
                        currentLink.leftZoneIds = new ArrayList<Long>(1);
                     }
                     currentLink.leftZoneIds.add(zoneId);

                     if (currentLink instanceof DDFOpModifyLink)
                     {
                        if (((DDFOpModifyLink)currentLink).opLeftZoneIds == null)
                        {
                           ((DDFOpModifyLink)currentLink).opLeftZoneIds = new ArrayList<Byte>(1);
                        }
                        ((DDFOpModifyLink)currentLink).opLeftZoneIds.add(op);
                     }
                  }
                  else if (side.equalsIgnoreCase("Right") == true)
                  {
                     if (currentLink.rightZoneIds == null)
                     {
                        currentLink.rightZoneIds = new ArrayList<Long>(1);
                     }
                     currentLink.rightZoneIds.add(zoneId);

                     if (currentLink instanceof DDFOpModifyLink)
                     {
                        if (((DDFOpModifyLink)currentLink).opRightZoneIds == null)
                        {
                           ((DDFOpModifyLink)currentLink).opRightZoneIds = new ArrayList<Byte>(1);
                        }
                        ((DDFOpModifyLink)currentLink).opRightZoneIds.add(op);
                     }
                  }

                  break;
               }

               logElementUnkown(parser, fileName);
               allOK = false;
               break;
         }
      }
      return allOK;
   }

}
