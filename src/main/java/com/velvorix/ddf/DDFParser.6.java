package com.velvorix.ddf;
import java.util.StringTokenizer;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Reads DDF sections with a StAX reader. Each section method expects the parser just before its
 * section and returns once that section's end tag is read.
 */
public class DDFParser extends Thread {
    Logger logger;
    /**
     * Reads one Add_PointAddresses section and stores each Add_PointAddress in it as an add
     * operation. Returns false if any element, attribute or sub-parse was rejected. Number format
     * errors in attributes propagate as exceptions.
     */
    private boolean addPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
        DDFOpAddPointAddress curPointAddress = null;

        boolean allOK = true;

        // assumes parser points at tag before Add_PointAddresses
        while (parser.hasNext()) {
            int xmlEvent = parser.next();
            switch (xmlEvent) {
                // END_DOCUMENT before the closing Add_PointAddresses tag ends the loop. The method
                // then returns allOK through the final return without storing the pending
                // operation.
                case (XMLStreamConstants.END_DOCUMENT):
                case (XMLStreamConstants.COMMENT):
                case (XMLStreamConstants.CDATA):
                case (XMLStreamConstants.CHARACTERS):
                    break;

                case (XMLStreamConstants.END_ELEMENT): {
                    String elmLocalName = parser.getLocalName();
                    if ("Add_PointAddresses".equals(elmLocalName)) {
                        // Store last Add_PointAddress
                        if (curPointAddress != null)
                            collection.storeAdd(curPointAddress);
                        return allOK;
                    }
                    // End tags of nested elements, including Add_PointAddress, are ignored. An
                    // operation is stored only when the next Add_PointAddress starts or when the
                    // section closes.
                    break;
                }

                default: {
                    String elmLocalName = parser.getLocalName();
                    // Sub-parsers are combined with &=, which always evaluates the call, so one
                    // failure marks allOK false but parsing continues. Attributes is only a
                    // wrapper; its Attribute children are handled one by one.
                    if ("AdditionalContext".equals(elmLocalName))
                        allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
                    else if ("Attributes".equals(elmLocalName)) {
                    } else if ("Attribute".equals(elmLocalName)) {
                        String[] attTypeValue = parseAttribute(parser, collection.fileName);
                        allOK &= applyPointAddressAttributes(curPointAddress,attTypeValue,null);
                    } else if ("LinkReferences".equals(elmLocalName))
                        allOK &= parseLinkReferences(parser, curPointAddress, collection.fileName);
                    else if ("PointAddressCoordinates".equals(elmLocalName))
                        allOK &= parsePointAddressCoordinates(parser, curPointAddress, collection.fileName);
                    else if ("Add_PointAddress".equals(elmLocalName)) {
                        // Starting a new Add_PointAddress stores the previous one, so operations
                        // reach the collection in document order.
                        if (curPointAddress != null) {
                            collection.storeAdd(curPointAddress); //Store last PointAddress
                        }
                        // The operation is built with the line number of its start tag. Attributes
                        // not listed below are logged and fail the section, but the operation is
                        // still kept.
                        curPointAddress = new DDFOpAddPointAddress(parser.getLocation().getLineNumber());
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String  attName = parser.getAttributeLocalName(i);
                            // PVID is trimmed before parsing but GDF_Feature_Code is not. A
                            // NumberFormatException from either is not caught here and leaves the
                            // method.
                            if ("PVID".equals(attName))
                                curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("Feature_Code".equals(attName))
                                curPointAddress.featureCode = parser.getAttributeValue(i);
                            else if ("GDF_Feature_Code".equals(attName))
                                curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                            else {
                                logAttributeError(parser,i,collection.fileName);
                                allOK = false;
                            }
                        }
                    } else if ("PointAddressInformation".equals(elmLocalName))
                        allOK &= parsePointAddressInformation(parser, curPointAddress, collection.fileName);
                    else {
                        allOK = false;
                        logElementUnkown(parser, collection.fileName);
                    }
                }
            }
        }
        return allOK;
    }

    /**
     * Same flow as addPointAddresses, but each Modify_PointAddress is stored with storeModify.
     */
    private boolean modifyPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
        DDFOpModifyPointAddress curPointAddress = null;

        boolean allOK = true;

        // assumes parser points at tag before Modify_PointAddresses
        while (parser.hasNext()) {
            int xmlEvent = parser.next();
            switch (xmlEvent) {
                case (XMLStreamConstants.END_DOCUMENT):
                case (XMLStreamConstants.COMMENT):
                case (XMLStreamConstants.CDATA):
                case (XMLStreamConstants.CHARACTERS):
                    break;

                case (XMLStreamConstants.END_ELEMENT): {
                    String elmLocalName = parser.getLocalName();
                    if ("Modify_PointAddresses".equals(elmLocalName)) {
                        if (curPointAddress != null)
                            collection.storeModify(curPointAddress);
                        return allOK;
                    }
                    break;
                }

                default: {
                    String elmLocalName = parser.getLocalName();
                    if ("AdditionalContext".equals(elmLocalName))
                        allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
                    else if ("Attributes".equals(elmLocalName)) {
                    } else if ("Attribute".equals(elmLocalName)) {
                        String[] attTypeValue = parseAttribute(parser, collection.fileName);
                        allOK &= applyPointAddressAttributes(curPointAddress,attTypeValue,null);
                    } else if ("LinkReferences".equals(elmLocalName))
                        allOK &= parseLinkReferences(parser, curPointAddress, collection.fileName);
                    else if ("PointAddressCoordinates".equals(elmLocalName))
                        allOK &= parsePointAddressCoordinates(parser, curPointAddress, collection.fileName);
                    else if ("PointAddressInformation".equals(elmLocalName))
                        allOK &= parsePointAddressInformation(parser, curPointAddress, collection.fileName);
                    else if ("Modify_PointAddress".equals(elmLocalName)) {
                        if (curPointAddress != null)
                            collection.storeModify(curPointAddress); //Store last PointAddress
                        curPointAddress = new DDFOpModifyPointAddress(parser.getLocation().getLineNumber());
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String  attName = parser.getAttributeLocalName(i);
                            if ("PVID".equals(attName))
                                curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("Feature_Code".equals(attName))
                                curPointAddress.featureCode = parser.getAttributeValue(i);
                            else if ("GDF_Feature_Code".equals(attName))
                                curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                            else {
                                logAttributeError(parser,i,collection.fileName);
                                allOK = false;
                            }
                        }
                    } else {
                        allOK = false;
                        logElementUnkown(parser, collection.fileName);
                    }
                }
            }
        }
        return allOK;
    }

    /**
     * Reads a Modify_MicroPointAddresses section. An operation is stored when the next
     * Modify_MicroPointAddress starts and again at the closing tag.
     */
    private boolean modifyMicroPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
        DDFOpModifyMicroPointAddress curMicroPointAddress = null;

        boolean allOK = true;

        // assumes parser points at tag before Modify_MicroPointAddresses
        while (parser.hasNext()) {
            int xmlEvent = parser.next();
            switch (xmlEvent) {
                case (XMLStreamConstants.END_DOCUMENT):
                case (XMLStreamConstants.COMMENT):
                case (XMLStreamConstants.CDATA):
                case (XMLStreamConstants.CHARACTERS):
                    break;

                case (XMLStreamConstants.END_ELEMENT): {
                    String elmLocalName = parser.getLocalName();
                    if ("Modify_MicroPointAddresses".equals(elmLocalName)) {
                        // Store last Modify_MicroPointAddress
                        if (curMicroPointAddress != null)
                            collection.storeAdd(curMicroPointAddress);
                        return allOK;
                    }
                    break;
                }

                default: {
                    String elmLocalName = parser.getLocalName();
                    if ("AdditionalContext".equals(elmLocalName))
                        allOK &= parseAdditionalContext(parser, curMicroPointAddress, collection.fileName);
                    else if ("Attributes".equals(elmLocalName)) {
                    } else if ("Attribute".equals(elmLocalName)) {
                        String[] attTypeValue = parseAttribute(parser, collection.fileName);
                        allOK &= applyMicroPointAddressAttributes(curMicroPointAddress,attTypeValue,null);
                    } else if ("LinkReferences".equals(elmLocalName))
                        allOK &= parseLinkReferences(parser, curMicroPointAddress, collection.fileName);
                    else if ("MicroPointAddressCoordinates".equals(elmLocalName))
                        allOK &= parsePointAddressCoordinates(parser, curMicroPointAddress, collection.fileName);
                    else if ("Modify_MicroPointAddress".equals(elmLocalName)) {
                        if (curMicroPointAddress != null)
                            collection.storeAdd(curMicroPointAddress); //Store last Modify_MicroPointAddress
                        curMicroPointAddress = new DDFOpModifyMicroPointAddress(parser.getLocation().getLineNumber());
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String  attName = parser.getAttributeLocalName(i);
                            if ("PVID".equals(attName))
                                curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("Feature_Code".equals(attName))
                                curMicroPointAddress.featureCode = parser.getAttributeValue(i);
                            else if ("GDF_Feature_Code".equals(attName))
                                curMicroPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                            else {
                                logAttributeError(parser,i,collection.fileName);
                                allOK = false;
                            }
                        }
                    } else if ("MicroPointAddressInformation".equals(elmLocalName))
                        allOK &= parseMicroPointAddressInformation(parser, curMicroPointAddress, collection.fileName);
                    else {
                        allOK = false;
                        logElementUnkown(parser, collection.fileName);
                    }
                }
            }
        }
        return allOK;
    }

    /**
     * Reads an Add_Lanes section into DDFOpAddLane operations. Unlike the point-address readers,
     * Attribute and LinkID elements before the first Add_Lane are skipped rather than handled with
     * a null operation.
     */
    private boolean addLanes(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
        DDFOpAddLane currentLane = null;
        boolean allOK = true;

        while (parser.hasNext()) {
            int xmlEvent = parser.next();
            switch (xmlEvent) {
                case (XMLStreamConstants.END_DOCUMENT):
                case (XMLStreamConstants.COMMENT):
                case (XMLStreamConstants.CDATA):
                case (XMLStreamConstants.CHARACTERS):
                    break;

                case (XMLStreamConstants.END_ELEMENT): {
                    if ("Add_Lanes".equals(parser.getLocalName())) {
                        // Store last Lane
                        if (currentLane != null)
                            collection.storeAdd(currentLane);
                        return allOK;
                    }
                    break;
                }

                default: {
                    if ("Attribute".equals(parser.getLocalName())) {
                        // An Attribute before any Add_Lane is skipped without calling
                        // parseAttribute, so whatever it contains is read by this loop as ordinary
                        // events. continue resumes the while loop, not the switch.
                        if (currentLane == null)
                            continue;
                        String[] attTypeValue = parseAttribute(parser, collection.fileName);
                        // A true result from applyLaneAttribute means the attribute type was
                        // handled. Only otherwise are the lane-specific types below tried.
                        // attTypeValue holds the type at [0] and the value at [1].
                        if (applyLaneAttribute(currentLane,attTypeValue,null)) {
                            continue;
                        }
                        if ("LaneDividerMarker".equals(attTypeValue[0]))
                            currentLane.laneDividerMarker = Integer.parseInt(attTypeValue[1]);
                        else if ("LaneNumber".equals(attTypeValue[0]))
                            currentLane.laneNumber = Integer.parseInt(attTypeValue[1]);
                        else if ("LaneTravelDirection".equals(attTypeValue[0]))
                            currentLane.laneTravelDirection = attTypeValue[1].charAt(0);
                        else if ("LaneType".equals(attTypeValue[0]))
                            currentLane.laneType = Integer.parseInt(attTypeValue[1]);
                        else if ("DirectionCategory".equals(attTypeValue[0]))
                            currentLane.direction = Integer.parseInt(attTypeValue[1]);
                        else if ("CenterDividerMarker".equals(attTypeValue[0]))
                            currentLane.centerDividerMarker = Integer.parseInt(attTypeValue[1]);
                        else if ("HeightRestriction".equals(attTypeValue[0]))
                            currentLane.heightRestriction = Integer.parseInt(attTypeValue[1]);
                        else if ("LaneFormingEnding".equals(attTypeValue[0]))
                            currentLane.laneFormingEnding = Byte.parseByte(attTypeValue[1]);
                        else {
                            // An unknown lane attribute type fails the section, but parsing goes
                            // on.
                            logger.error("Unknown attribute in AddLane: type="+attTypeValue[0]+" value="+attTypeValue[1]);
                            allOK = false;
                        }
                    } else if ("Attributes".equals(parser.getLocalName())) {
                    } else if ("Add_Lane".equals(parser.getLocalName())) {
                        if (currentLane != null)
                            collection.storeAdd(currentLane);
                        currentLane = new DDFOpAddLane(parser.getLocation().getLineNumber());
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String  attName = parser.getAttributeLocalName(i);
                            if ("PVID".equals(attName))
                                currentLane.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("Feature_Code".equals(attName))
                                currentLane.featureCode = parser.getAttributeValue(i);
                            else if ("GDF_Feature_Code".equals(attName))
                                currentLane.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                            else {
                                logAttributeError(parser,i,collection.fileName);
                                allOK = false;
                            }
                        }
                    } else if ("LinkID".equals(parser.getLocalName())) {
                        if (currentLane == null)
                            continue;
                        // This moves onto the LinkID text so getText can read it. That text event
                        // is consumed here, and the LinkID end tag then just breaks in the
                        // END_ELEMENT case. Unlike PVID the value is not trimmed, so surrounding
                        // whitespace makes Long.parseLong throw.
                        parser.next();
                        currentLane.linkPVID = Long.parseLong(parser.getText());
                    } else if ("AdditionalContext".equals(parser.getLocalName())) {
                        allOK &= parseAdditionalContext(parser, currentLane, collection.fileName);
                    } else {
                        logElementUnkown(parser, collection.fileName);
                        allOK = false;
                    }
                }
            }
        }
        return allOK;
    }

    /**
     * Like addLanes, but each lane-specific attribute also records its operation, and lanes are
     * stored with storeModify.
     */
    private boolean modifyLanes(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
        DDFOpModifyLane currentLane = null;
        boolean allOK = true;

        while (parser.hasNext()) {
            int xmlEvent = parser.next();
            switch (xmlEvent) {
                case (XMLStreamConstants.END_DOCUMENT):
                case (XMLStreamConstants.COMMENT):
                case (XMLStreamConstants.CDATA):
                case (XMLStreamConstants.CHARACTERS):
                    break;

                case (XMLStreamConstants.END_ELEMENT): {
                    if ("Modify_Lanes".equals(parser.getLocalName())) {
                        if (currentLane != null)
                            collection.storeModify(currentLane);
                        return allOK;
                    }
                    break;
                }

                default: {
                    if ("Attribute".equals(parser.getLocalName())) {
                        if (currentLane == null)
                            continue;
                        String[] attTypeValue = parseAttribute(parser, collection.fileName);
                        // The modify lane is also passed as the third argument, where adds pass
                        // null. Here attTypeValue also carries the operation name at [2].
                        if (applyLaneAttribute(currentLane,attTypeValue,currentLane)) {
                            continue;
                        }
                        if ("LaneDividerMarker".equals(attTypeValue[0])) {
                            currentLane.laneDividerMarker = Integer.parseInt(attTypeValue[1]);
                            // Each lane field records its own operation, converted from the name
                            // at [2].
                            currentLane.opLaneDividerMarker = DDFOperation.operationNameToConst(attTypeValue[2]);
                        } else if ("LaneNumber".equals(attTypeValue[0])) {
                            currentLane.laneNumber = Integer.parseInt(attTypeValue[1]);
                            currentLane.opLaneNumber = DDFOperation.operationNameToConst(attTypeValue[2]);
                        } else if ("LaneTravelDirection".equals(attTypeValue[0])) {
                            currentLane.laneTravelDirection = attTypeValue[1].charAt(0);
                            currentLane.opLaneTravelDirection = DDFOperation.operationNameToConst(attTypeValue[2]);
                        } else if ("LaneType".equals(attTypeValue[0])) {
                            currentLane.laneType = Integer.parseInt(attTypeValue[1]);
                            currentLane.opLaneType = DDFOperation.operationNameToConst(attTypeValue[2]);
                        } else if ("DirectionCategory".equals(attTypeValue[0])) {
                            currentLane.direction = Integer.parseInt(attTypeValue[1]);
                            currentLane.opDirection = DDFOperation.operationNameToConst(attTypeValue[2]);
                        } else if ("CenterDividerMarker".equals(attTypeValue[0])) {
                            currentLane.centerDividerMarker = Integer.parseInt(attTypeValue[1]);
                            currentLane.opCenterDividerMarker = DDFOperation.operationNameToConst(attTypeValue[2]);
                        } else if ("HeightRestriction".equals(attTypeValue[0])) {
                            currentLane.heightRestriction = Integer.parseInt(attTypeValue[1]);
                            currentLane.opHeightRestriction = DDFOperation.operationNameToConst(attTypeValue[2]);
                        } else if ("LaneFormingEnding".equals(attTypeValue[0])) {
                            currentLane.laneFormingEnding = Byte.parseByte(attTypeValue[1]);
                            currentLane.opLaneFormingEnding = DDFOperation.operationNameToConst(attTypeValue[2]);
                        } else {
                            logger.error("Unkown attribute in modify Lane - attType="+attTypeValue[0]+" value="+attTypeValue[1]+" op="+attTypeValue[2]);
                            allOK = false;
                        }
                    } else if ("Attributes".equals(parser.getLocalName())) {

                    } else if ("Modify_Lane".equals(parser.getLocalName())) {
                        if (currentLane != null)
                            collection.storeModify(currentLane);
                        currentLane = new DDFOpModifyLane(parser.getLocation().getLineNumber());
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String  attName = parser.getAttributeLocalName(i);
                            if ("PVID".equals(attName))
                                currentLane.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("Feature_Code".equals(attName))
                                currentLane.featureCode = parser.getAttributeValue(i);
                            else if ("GDF_Feature_Code".equals(attName))
                                currentLane.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                            else {
                                logAttributeError(parser,i,collection.fileName);
                                allOK = false;
                            }
                        }
                    } else if ("AdditionalContext".equals(parser.getLocalName())) {
                        allOK &= parseAdditionalContext(parser, currentLane, collection.fileName);
                    } else if ("LinkID".equals(parser.getLocalName())) {
                        if (currentLane == null)
                            continue;
                        parser.next();
                        // As in addLanes, the text event is consumed here and the value is not
                        // trimmed before parsing.
                        currentLane.linkPVID = Long.parseLong(parser.getText());
                    }else {
                        logElementUnkown(parser, collection.fileName);
                        allOK = false;
                    }
                }
            }
        }
        return allOK;
    }

    /**
     * Reads a Coordinates element into rows of X, Y and Z. Returns null if no CoordinateArray
     * appears, and a second CoordinateArray replaces the first. Unknown elements are logged, but
     * there is no result flag to report them.
     */
    private double[][] parseCoordinatesXYZ(XMLStreamReader parser, String fileName) throws XMLStreamException {
        double[][] coords = null;
        while (parser.hasNext()) {
            int xmlEvent = parser.next();
            switch (xmlEvent) {
                case (XMLStreamConstants.END_DOCUMENT):
                case (XMLStreamConstants.COMMENT):
                case (XMLStreamConstants.CDATA):
                case (XMLStreamConstants.CHARACTERS):
                    break;

                case (XMLStreamConstants.END_ELEMENT): {
                    if ("Coordinates".equals(parser.getLocalName())) {
                        return coords;
                    }
                    break;
                }

                default: {
                    if ("Coordinates".equals(parser.getLocalName())) {
                        // Ignore it
                    } else if ("CoordinateArray".equals(parser.getLocalName())) {
                        // This steps onto the text event of CoordinateArray. Unless the reader
                        // coalesces text, getText may return only the first chunk of a long list.
                        // An empty CoordinateArray leaves the parser on its end tag, where getText
                        // throws IllegalStateException.
                        parser.next();
                        String coordsArray = parser.getText();
                        // Only a single space separates values. Values separated by newlines or
                        // tabs stay in one token, and Double.parseDouble then throws
                        // NumberFormatException.
                        StringTokenizer tokr = new StringTokenizer(coordsArray," ");
                        int num = tokr.countTokens();
                        // Rows are num/3, rounded down. For example, 7 tokens give 2 points and
                        // the seventh token is never read. Fewer than 3 tokens give an empty
                        // array, not null.
                        coords = new double[num/3][3];
                        int X = 0;
                        int Y = 1;
                        int Z = 2;
                        // hasMoreElements is checked once per row. Since there are num/3 rows,
                        // three tokens always remain for each row.
                        for( int i=0; i<coords.length && tokr.hasMoreElements(); ++i ) {
                            String coordString = tokr.nextToken();
                            coords[i][X] = Double.parseDouble(coordString);
                            coordString = tokr.nextToken();
                            coords[i][Y] = Double.parseDouble(coordString);
                            coordString = tokr.nextToken();
                            coords[i][Z] = Double.parseDouble(coordString);
                        }
                    } else {
                        logElementUnkown(parser, fileName);
                    }
                }
            }
        }
        return coords;
    }

    /**
     * Reads a LinkPostalReference element into the link's left and right postal codes. For a
     * DDFOpModifyLink the operation for each side is recorded as well.
     */
    private final boolean parsePostalReference(XMLStreamReader parser, DDFOpAddLink currentLink, String file) throws XMLStreamException {
        // Parser points at LinkPostalReference
        boolean allOK=true;
        while (parser.hasNext()) {
            int xmlEvent = parser.next();
            switch (xmlEvent) {
                case (XMLStreamConstants.END_DOCUMENT):
                case (XMLStreamConstants.COMMENT):
                case (XMLStreamConstants.CDATA):
                case (XMLStreamConstants.CHARACTERS):
                    break;

                case (XMLStreamConstants.END_ELEMENT): {
                    if ("LinkPostalReference".equals(parser.getLocalName())) {
                        return allOK;
                    }
                    break;
                }

                default: {
                    if ("PostalReference".equals(parser.getLocalName())) {
                        // Ignore it
                    } else if ("PostalCode".equals(parser.getLocalName())) {
                        String side = null;
                        // Without an Operation attribute, op stays 0.
                        byte op=0;
                        for( int i=0; i<parser.getAttributeCount(); ++i ) {
                            if ( "Side".equals(parser.getAttributeLocalName(i)) ) {
                                side = parser.getAttributeValue(i);
                            } else if ( "Operation".equals(parser.getAttributeLocalName(i)) ) {
                                op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
                            } else {
                                // Unknown PostalCode attributes are logged but do not clear allOK.
                                logAttributeError(parser,i,file);
                            }
                        }
                        // This moves onto the postal code text. An empty PostalCode leaves the
                        // parser on its end tag, and getText throws IllegalStateException.
                        parser.next();
                        String postalcode = parser.getText();
                        // Side is required, and currentLink must be non-null because its pvid is
                        // logged. Side is matched ignoring case; any value other than Both, Left
                        // or Right sets nothing and leaves allOK true.
                        if( side==null ) {
                            allOK = false;
                            logger.error("Malformed PostalReference: side attribute not present. Link PVID="+currentLink.pvid+" file: "+(file!=null?file:"")+" line "+parser.getLocation().getLineNumber());
                        }
                        else if (side.equalsIgnoreCase("Both")) {
                            currentLink.leftPostalCode = postalcode;
                            currentLink.rightPostalCode = postalcode;
                            if( currentLink instanceof DDFOpModifyLink ) {
                                ((DDFOpModifyLink)currentLink).opLeftPostalCode = op;
                                ((DDFOpModifyLink)currentLink).opRightPostalCode = op;
                            }
                        } else if (side.equalsIgnoreCase("Left")) {
                            currentLink.leftPostalCode = postalcode;
                            if( currentLink instanceof DDFOpModifyLink )
                                ((DDFOpModifyLink)currentLink).opLeftPostalCode = op;
                        } else if (side.equalsIgnoreCase("Right")) {
                            currentLink.rightPostalCode = postalcode;
                            if( currentLink instanceof DDFOpModifyLink )
                                ((DDFOpModifyLink)currentLink).opRightPostalCode = op;
                        }
                    } else {
                        logElementUnkown(parser, file);
                        allOK = false;
                    }
                }
            }
        }
        return allOK;
    }
}
