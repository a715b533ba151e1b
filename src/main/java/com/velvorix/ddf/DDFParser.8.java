package com.velvorix.ddf;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Holds the StAX block readers for the DDF format. Each reader pulls events until the end tag of
 * its own block and logs every unexpected element or attribute. It keeps going after each one, so
 * a bad entry does not stop the rest of the block from being read.
 */
public class DDFParser extends Thread
{
    Logger logger;

    /**
     * MicroPointAddressInformation
     *
     */
    private final boolean parseMicroPointAddressInformation(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException
    {
        // Starts true and only ever turns false. The caller gets false if any unknown element or
        // attribute was met in this block, even though reading went on to the end tag.
        boolean allOK = true;
        while (parser.hasNext())
        {
            final int xmlEvent = parser.next();
            switch (xmlEvent)
            {
                // Besides start tags, this branch also receives every event type not listed below,
                // such as whitespace or processing instructions.
                default:
                    /* start elements and every event not handled below */
                    if ("Micro_BuildingUnitName".equals(parser.getLocalName()))
                    {
                        // Only attribute names are checked here. Any name other than Operation is
                        // logged and clears the flag, and the loop carries on with the remaining
                        // attributes.
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("Operation".equals(attName))
                            {
                                DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                    }
                    else if ("Micro_LevelName".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("Operation".equals(attName))
                            {
                                DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                    }
                    else if ("Micro_UnitName".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("Operation".equals(attName))
                            {
                                DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                    }
                    else if ("BuildingUnitName".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("LanguageCode".equals(attName))
                            {
                                parser.getAttributeValue(i).trim();
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                        // Steps onto the event right after the start tag and reads it as the
                        // element's text, so the text must directly follow the tag. The outer loop
                        // then meets the matching end tag, which is not the block's name and is
                        // passed over.
                        parser.next();
                        parser.getText();
                    }
                    else if ("Trans_BuildingUnitName".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("Transliteration_Type".equals(attName))
                            {
                                parser.getAttributeValue(i).trim();
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                        parser.next();
                        parser.getText();
                    }
                    else if ("LevelName".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("LanguageCode".equals(attName))
                            {
                                parser.getAttributeValue(i).trim();
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                        parser.next();
                        parser.getText();
                    }
                    else if ("Trans_LevelName".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("Transliteration_Type".equals(attName))
                            {
                                parser.getAttributeValue(i).trim();
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                        parser.next();
                        parser.getText();
                    }
                    else if ("UnitName".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("LanguageCode".equals(attName))
                            {
                                parser.getAttributeValue(i).trim();
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                        parser.next();
                        parser.getText();
                    }
                    else if ("Trans_UnitName".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("Transliteration_Type".equals(attName))
                            {
                                parser.getAttributeValue(i).trim();
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                        parser.next();
                        parser.getText();
                    }
                    else
                    {
                        // Any other start tag inside the block is reported. Its children are still
                        // read by this same loop and may be reported too.
                        logElementUnkown(parser, fileName);
                        allOK = false;
                    }
                    break;
                // Text between tags, including whitespace, is ignored here. Text is only read
                // right after a known start tag.
                case XMLStreamReader.CHARACTERS:
                    break;
                case XMLStreamReader.COMMENT:
                    break;
                case XMLStreamReader.END_DOCUMENT:
                    break;
                case XMLStreamReader.CDATA:
                    break;
                case XMLStreamReader.END_ELEMENT:
                    // Only the block's own end tag ends the method, and end tags of children are
                    // passed over. A child with the same local name would end the block early.
                    if ("MicroPointAddressInformation".equals(parser.getLocalName()))
                    {
                        return allOK;
                    }
                    break;
            }
        }
        // Reached only when the stream runs out before the closing tag. The flag gathered so far
        // is returned as is.
        return allOK;
    }

    /**
     * Reads a PointAddressCoordinates block. Each Coordinates child has its attributes checked,
     * and then parseCoordinatesXYZ continues reading from that position.
     */
    private final boolean parsePointAddressCoordinates(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException
    {
        boolean allOK = true;
        while (parser.hasNext())
        {
            final int xmlEvent = parser.next();
            switch (xmlEvent)
            {
                default:
                    if ("Coordinates".equals(parser.getLocalName()))
                    {
                        byte operation = 0;
                        int locationType = 0;
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            final String attName = parser.getAttributeLocalName(i);
                            if ("Operation".equals(attName))
                            {
                                operation = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            }
                            else if ("Location_Type".equals(attName))
                            {
                                // Unlike Operation, this value is not trimmed. A value that is not
                                // a plain integer, including one with spaces around it, throws
                                // NumberFormatException out of the method instead of clearing the
                                // flag.
                                locationType = Integer.parseInt(parser.getAttributeValue(i));
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                        parseCoordinatesXYZ(parser, fileName);
                    }
                    else
                    {
                        logElementUnkown(parser, fileName);
                        allOK = false;
                    }
                    break;
                case XMLStreamReader.CHARACTERS:
                    break;
                case XMLStreamReader.COMMENT:
                    break;
                case XMLStreamReader.END_DOCUMENT:
                    break;
                case XMLStreamReader.CDATA:
                    break;
                case XMLStreamReader.END_ELEMENT:
                    if ("PointAddressCoordinates".equals(parser.getLocalName()))
                    {
                        return allOK;
                    }
                    break;
            }
        }
        return allOK;
    }

    /**
     * Reads a LinkTMC block. The five known children are accepted without reading, and their text
     * arrives as CHARACTERS events, which are passed over.
     */
    private final boolean parseLinkTMC(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException
    {
        boolean allOK = true;
        while (parser.hasNext())
        {
            final int xmlEvent = parser.next();
            switch (xmlEvent)
            {
                default:
                    if ("EBUCountryCode".equals(parser.getLocalName()))
                    {

                    }
                    else if ("LocationTableNumber".equals(parser.getLocalName()))
                    {

                    }
                    else if ("LocationCode".equals(parser.getLocalName()))
                    {

                    }
                    else if ("RoadDirection".equals(parser.getLocalName()))
                    {

                    }
                    else if ("TMCPathDirection".equals(parser.getLocalName()))
                    {

                    }
                    else
                    {
                        logElementUnkown(parser, fileName);
                        allOK = false;
                    }
                    break;
                case XMLStreamReader.CHARACTERS:
                    break;
                case XMLStreamReader.COMMENT:
                    break;
                case XMLStreamReader.END_DOCUMENT:
                    break;
                case XMLStreamReader.CDATA:
                    break;
                case XMLStreamReader.END_ELEMENT:
                    if ("LinkTMC".equals(parser.getLocalName()))
                    {
                        return allOK;
                    }
                    break;
            }
        }
        return allOK;
    }

    /**
     * Reads a LinkReference block into lr, filling linkID and side from the child elements' text.
     */
    private final boolean parseLinkReference(XMLStreamReader parser, DDFLinkReference lr, String fileName) throws XMLStreamException
    {

        boolean allOK = true;
        while (parser.hasNext())
        {
            final int xmlEvent = parser.next();
            switch (xmlEvent)
            {
                default:
                    if ("LinkID".equals(parser.getLocalName()))
                    {
                        // Moves onto the text event. The ID must be a plain decimal long, or
                        // NumberFormatException leaves the method.
                        parser.next();
                        lr.linkID = Long.parseLong(parser.getText());
                    }
                    else if ("Side".equals(parser.getLocalName()))
                    {
                        parser.next();
                        lr.side = parser.getText();
                    }
                    else
                    {
                        logElementUnkown(parser, fileName);
                        allOK = false;
                    }
                    break;
                case XMLStreamReader.CHARACTERS:
                    break;
                case XMLStreamReader.COMMENT:
                    break;
                case XMLStreamReader.END_DOCUMENT:
                    break;
                case XMLStreamReader.CDATA:
                    break;
                case XMLStreamReader.END_ELEMENT:
                    if ("LinkReference".equals(parser.getLocalName()))
                    {
                        return allOK;
                    }
                    break;
            }
        }
        return allOK;
    }

    /**
     * Reads until the end tag of Coordinates, not of an element called Coordinate. CoordinateArray
     * children are accepted without reading.
     */
    private final boolean parseCoordinate(XMLStreamReader parser, DDFLinkReference lr, String fileName) throws XMLStreamException
    {
        boolean allOK = true;
        while (parser.hasNext())
        {
            final int xmlEvent = parser.next();
            switch (xmlEvent)
            {
                default:
                    if ("CoordinateArray".equals(parser.getLocalName()))
                    {
                    }
                    else
                    {
                        logElementUnkown(parser, fileName);
                        allOK = false;
                    }
                    break;
                case XMLStreamReader.CHARACTERS:
                    break;
                case XMLStreamReader.COMMENT:
                    break;
                case XMLStreamReader.END_DOCUMENT:
                    break;
                case XMLStreamReader.CDATA:
                    break;
                case XMLStreamReader.END_ELEMENT:
                    if ("Coordinates".equals(parser.getLocalName()))
                    {
                        return allOK;
                    }
                    break;
            }
        }
        return allOK;
    }

    /**
     * Reads street names for currentLink. If the reader already sits on a StreetName start tag, a
     * name is opened at once. Otherwise nothing is collected until a StreetName start tag is met.
     */
    @SuppressWarnings("unused")
    private final boolean parseStreetnames(XMLStreamReader parser, DDFOpAddLink currentLink, String file) throws XMLStreamException
    {
        DDFStreetName name = null;
        if (parser.isStartElement() && "StreetName".equals(parser.getLocalName()))
        {
            name = new DDFStreetName();
        }
        boolean allOK = true;
        while (parser.hasNext())
        {
            final int xmlEvent = parser.next();
            switch (xmlEvent)
            {
                default:
                    if ("RoadName".equals(parser.getLocalName()))
                    {
                        if (name == null)
                        {
                            // With no open name, the RoadName attributes are skipped and the loop
                            // goes on to the next event.
                            continue;
                        }

                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            if ("TypeOfRoadName".equals(parser.getAttributeLocalName(i)))
                            {
                                // Values outside the four listed are logged at debug level only.
                                // They do not clear the flag, and the name is still kept.
                                if (false == "Street Name".equals(parser.getAttributeValue(i)) && false == "Route Number".equals(parser.getAttributeValue(i))
                                    && false == "Junction Name".equals(parser.getAttributeValue(i)) && false == "Exit Name".equals(parser.getAttributeValue(i)))
                                {
                                    logger.debug("A LinkStreetNames/StreetName/RoadName, which is not of type \"Street Name\" or \"Route Number\" but of the type " + "\""
                                                 + parser.getAttributeValue(i) + "\" in " + file + " line " + parser.getLocation().getLineNumber() + " column "
                                                 + parser.getLocation().getColumnNumber());
                                }
                                // Only Junction Name and Exit Name set a flag. Street Name and
                                // Route Number leave both flags as they are.
                                if ("Junction Name".equals(parser.getAttributeValue(i)))
                                {
                                    name.isJunctionName = true;
                                }
                                else if ("Exit Name".equals(parser.getAttributeValue(i)))
                                {
                                    name.isExitName = true;
                                }

                            }
                            else if ("IsCommonName".equals(parser.getAttributeLocalName(i)))
                            {
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case. Any other value, such as "1" or "yes", gives false.
                                name.isCommonName = Boolean.parseBoolean(parser.getAttributeValue(i));
                            }
                            else if ("IsVanityName".equals(parser.getAttributeLocalName(i)))
                            {
                                name.isVanityName = Boolean.parseBoolean(parser.getAttributeValue(i));
                            }
                            else if ("IsExplicatable".equals(parser.getAttributeLocalName(i)))
                            {
                                name.isExplicatable = Boolean.parseBoolean(parser.getAttributeValue(i));
                            }
                            else if ("IsPostalName".equals(parser.getAttributeLocalName(i)))
                            {
                                name.isPostalName = Boolean.parseBoolean(parser.getAttributeValue(i));
                            }
                            else if ("IsScenicName".equals(parser.getAttributeLocalName(i)))
                            {
                                name.isScenicName = Boolean.parseBoolean(parser.getAttributeValue(i));
                            }
                            else if ("IsStaleName".equals(parser.getAttributeLocalName(i)))
                            {
                                name.isStaleName = Boolean.parseBoolean(parser.getAttributeValue(i));
                            }
                            else if ("Language_Code".equals(parser.getAttributeLocalName(i)))
                            {
                                name.languageCode = parser.getAttributeValue(i);
                            }
                            else if ("RouteType".equals(parser.getAttributeLocalName(i)))
                            {
                                // A non-integer RouteType throws NumberFormatException out of the
                                // method rather than being logged.
                                name.routeType = Integer.parseInt(parser.getAttributeValue(i));
                            }
                            else if ("Operation".equals(parser.getAttributeLocalName(i)))
                            {
                                /* for StreetNames we expect Operation "Add" */
                                if (false == "Add".equalsIgnoreCase(parser.getAttributeValue(i)))
                                {
                                    logger.debug("\"Add\" expected but found Operation of the type \"" + parser.getAttributeValue(i) + "\" in " + file + " line "
                                                 + parser.getLocation().getLineNumber() + " column " + parser.getLocation().getColumnNumber());
                                }
                                /*
                                 * This value is otherwise ignored.
                                 */
                            }
                            else
                            {
                                logAttributeError(parser, i, file);
                                allOK = false;
                            }
                        }
                    }
                    else if ("StreetName".equals(parser.getLocalName()))
                    {
                        // A name still open when the next StreetName starts is handed to the link
                        // first, so it is not lost when replaced.
                        if (name != null)
                        {
                            currentLink.addStreetname(name);
                        }
                        name = new DDFStreetName();
                    }
                    else if ("FullStreetName".equals(parser.getLocalName()))
                    {
                        // Steps onto the text event after the tag. This and the text elements
                        // below need an open name, meaning a StreetName start tag was seen
                        // earlier.
                        parser.next();
                        name.streetname = parser.getText();
                    }
                    else if ("BaseName".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.basename = parser.getText();
                    }
                    else if ("Prefix".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.prefix = parser.getText();
                    }
                    else if ("Suffix".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.suffix = parser.getText();
                    }
                    else if ("StreetType".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            if ("Before".equals(parser.getAttributeLocalName(i)))
                            {
                                name.before = Boolean.parseBoolean(parser.getAttributeValue(i));
                            }
                            else if ("Attached".equals(parser.getAttributeLocalName(i)))
                            {
                                name.attached = Boolean.parseBoolean(parser.getAttributeValue(i));
                            }
                            else
                            {
                                logAttributeError(parser, i, file);
                                allOK = false;
                            }
                        }
                        // An empty StreetType has no text event. The step then lands on its end
                        // tag, streettype keeps its earlier value, and the outer loop never sees
                        // that consumed end tag.
                        if (XMLStreamReader.CHARACTERS == parser.next())
                        {
                            name.streettype = parser.getText();
                        }
                    }
                    else if ("Address".equals(parser.getLocalName()))
                    {
                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            if ("Operation".equals(parser.getAttributeLocalName(i)))
                            {
                                /* for StreetNames we expect Operation "Add" */
                                if (false == "Add".equalsIgnoreCase(parser.getAttributeValue(i)))
                                {
                                    logger.debug("\"Add\" expected but found Operation of the type \"" + parser.getAttributeValue(i) + "\" in " + file + " line "
                                                 + parser.getLocation().getLineNumber() + " column " + parser.getLocation().getColumnNumber());
                                }
                                /*
                                 * This value is otherwise ignored.
                                 */
                            }
                            else
                            {
                                logAttributeError(parser, i, file);
                                allOK = false;
                            }
                        }
                        // Opens a new address on the name. The Left/Right, format, scheme, type
                        // and level elements that follow all write into this current address, so
                        // they must come after an Address tag.
                        name.addAddress();
                    }
                    else if ("LeftStartAddress".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().leftStart = parser.getText();
                    }
                    else if ("RightStartAddress".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().rightStart = parser.getText();
                    }
                    else if ("LeftEndAddress".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().leftEnd = parser.getText();
                    }
                    else if ("RightEndAddress".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().rightEnd = parser.getText();
                    }
                    else if ("LeftFormat".equals(parser.getLocalName()))
                    {
                        parser.next();
                        // Only the first character of the text is kept.
                        name.getCurrentAddress().leftFormat = parser.getText().charAt(0);
                    }
                    else if ("RightFormat".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().rightFormat = parser.getText().charAt(0);
                    }
                    else if ("LeftScheme".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().setLeftScheme(parser.getText());
                    }
                    else if ("RightScheme".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().setRightScheme(parser.getText());
                    }
                    else if ("AddressType".equals(parser.getLocalName()))
                    {
                        parser.next();
                        // AddressType, RDFAddressType and GDFAddressType all write the same field,
                        // so whichever comes last in the document wins. RDFAddressType is parsed
                        // as a decimal integer, and the other two take the first character of the
                        // text.
                        name.getCurrentAddress().addressType = parser.getText().charAt(0);
                    }
                    else if ("RDFAddressType".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().addressType = Integer.parseInt(parser.getText());
                    }
                    else if ("GDFAddressType".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().addressType = parser.getText().charAt(0);
                    }
                    else if ("AddressLevel".equals(parser.getLocalName()))
                    {
                        parser.next();
                        name.getCurrentAddress().addressLevel = parser.getText().charAt(0);
                    }
                    else
                    {
                        logElementUnkown(parser, file);
                        allOK = false;
                    }
                    break;
                case XMLStreamReader.CHARACTERS:
                    break;
                case XMLStreamReader.COMMENT:
                    break;
                case XMLStreamReader.END_DOCUMENT:
                    break;
                case XMLStreamReader.CDATA:
                    break;
                case XMLStreamReader.END_ELEMENT:
                    // Ends at the first closing StreetName or at the closing LinkStreetNames, so
                    // one call stores at most the names opened before that point. The open name is
                    // added to the link before returning.
                    if ("StreetName".equals(parser.getLocalName()) || "LinkStreetNames".equals(parser.getLocalName()))
                    {
                        if (name != null)
                        {
                            currentLink.addStreetname(name);
                        }
                        return allOK;
                    }
                    break;

            }
        }
        // Reached only if the stream ends before either closing tag. In that case the open name is
        // not added to the link.
        return allOK;
    }
}
