package com.velvorix.ddf;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Reads DDF XML through a StAX XMLStreamReader. Each parse method pulls events until the closing
 * tag that ends its section and returns false if it met unknown attributes or elements.
 */
public class DDFParser10 extends Thread {
    /**
     * Used without a null check in every debug and error path, so it must be set before parsing
     * begins.
     */
    Logger logger;

    /**
     * Parse streetnames
     * Sample 
         <LinkStreetNames>
          <StreetName Operation="Add" >
           <RoadName TypeOfRoadName="Street Name">
            <FullStreetName>RUE DU DR PRINCE</FullStreetName>
            <Prefix>RUE DU</Prefix>
            <BaseName>DR PRINCE</BaseName>
            <StreetType Before="true" Attached="true">
             <Type>RUE</Type>
             </StreetType>
             </RoadName>
             </StreetName>
       </LinkStreetNames>
     * @param parser
     * @param currentLink 
     * @param file
     * @return status
     */
    private final boolean parseStreetnames(XMLStreamReader parser, DDFOpAddNavLink currentLink, String file) throws XMLStreamException {
        // name stays null until a StreetName start is seen, either as the current event on entry
        // or as one met in the loop.
        DDFStreetName name=null;
        if (parser.isStartElement() && ("StreetName".equals(parser.getLocalName()))) {
            name = new DDFStreetName();
        }
        // Only unknown attributes and elements clear this flag. Exceptions from number parsing or
        // text reads leave the method instead.
        boolean allOK = true;
        while (parser.hasNext()) {
            switch(parser.next()) {
                // every event not listed below is handled as an element start
                default:
                    if ("RoadName".equals(parser.getLocalName())) {  //  <RoadName TypeOfRoadName="Street Name">
                        // This continue applies to the while loop, not the switch. A RoadName met
                        // before any StreetName is skipped whole: its attributes are neither
                        // stored nor checked, and the status is not changed.
                        if (null == name) continue;
                        for (int index=0; index<parser.getAttributeCount();index++) {
                            if ("TypeOfRoadName".equals(parser.getAttributeLocalName(index))) {
                                // Type values outside the four listed are only logged at debug
                                // level and do not change the status. Street Name and Route Number
                                // set no flag, so they cannot be told apart on the stored name.
                                if ((false == ("Street Name".equals(parser.getAttributeValue(index)))) 
                                   && (false == ("Route Number".equals(parser.getAttributeValue(index))))
                                   && (false == ("Junction Name".equals(parser.getAttributeValue(index))))
                                   && (false == ("Exit Name".equals(parser.getAttributeValue(index))))) {
                                    logger.debug("A LinkStreetNames/StreetName/RoadName, which is not of type \"Street Name\" or \"Route Number\" but of the type \""+parser.getAttributeValue(index)+"\" in "+file+" line "+parser.getLocation().getLineNumber()+" column "+parser.getLocation().getColumnNumber());
                                }
                                if ("Junction Name".equals(parser.getAttributeValue(index))) {
                                    name.isJunctionName = true;
                                } else if ("Exit Name".equals(parser.getAttributeValue(index))) {
                                    name.isExitName = true;
                                }
                            } else if ("IsCommonName".equals(parser.getAttributeLocalName(index))) {
                                // Boolean.parseBoolean yields true only for "true" in any case.
                                // Every other value, including "1" or "yes", gives false without
                                // error.
                                name.isCommonName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsVanityName".equals(parser.getAttributeLocalName(index))) {
                                name.isVanityName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsExplicatable".equals(parser.getAttributeLocalName(index))) {
                                name.isExplicatable = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsPostalName".equals(parser.getAttributeLocalName(index))) {
                                name.isPostalName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsScenicName".equals(parser.getAttributeLocalName(index))) {
                                name.isScenicName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsStaleName".equals(parser.getAttributeLocalName(index))) {
                                name.isStaleName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("Language_Code".equals(parser.getAttributeLocalName(index))) {
                                name.languageCode = parser.getAttributeValue(index);
                            } else if ("RouteType".equals(parser.getAttributeLocalName(index))) {
                                // A non-numeric RouteType throws NumberFormatException out of this
                                // method.
                                name.routeType = Integer.parseInt(parser.getAttributeValue(index));
                            } else if ("Operation".equals(parser.getAttributeLocalName(index))) {
                                // An Operation other than "Add", compared ignoring case, is only
                                // logged. The name is still kept and the status is unchanged.
                                if (false == ("Add".equalsIgnoreCase(parser.getAttributeValue(index)))) {
                                    logger.debug("\"Add\" expected but found Operation of the type \""+parser.getAttributeValue(index)+"\" in "+file+" line "+parser.getLocation().getLineNumber()+" column "+parser.getLocation().getColumnNumber());
                                }
                            } else {
                                // An unrecognised attribute marks the result false, but parsing
                                // continues, so all such problems in one name are reported in a
                                // single pass.
                                logAttributeError(parser,index,file);
                                allOK = false;
                            }
                        }
                    } else if ("StreetName".equals(parser.getLocalName())) {
                        // A StreetName start while a name is open hands the open one to the link
                        // before starting a fresh one, so it is not lost. When entered on
                        // LinkStreetNames, name is still null here and nothing is added.
                        if (null != name) currentLink.addStreetname(name);
                        name = new DDFStreetName();
                    } else if ("FullStreetName".equals(parser.getLocalName())) {
                        // The text must be the very next event, because the reader moves one step
                        // and getText reads that event. An empty element leaves the reader on
                        // END_ELEMENT, where getText throws IllegalStateException, and a comment
                        // before the text would be read in its place. The loop then sees this
                        // element's END_ELEMENT and ignores it.
                        parser.next();
                        // Unlike RoadName, this and the other child elements do not check for an
                        // open name. They rely on a StreetName start having set it.
                        name.streetname=parser.getText();
                    } else if ("BaseName".equals(parser.getLocalName())) {
                        parser.next();
                        name.basename=parser.getText();
                    } else if ("TransRoadName".equals(parser.getLocalName())) {
                        // Only Transliteration_Type is read. Other attributes here are ignored
                        // silently and do not affect the status, unlike on RoadName and
                        // StreetType.
                        for (int index=0; index<parser.getAttributeCount();index++) {
                            if ("Transliteration_Type".equals(parser.getAttributeLocalName(index))) {
                                name.transliterationType=parser.getAttributeValue(index);
                            } 
                        }
                    } else if ("TransFullStreetName".equals(parser.getLocalName())) {
                        parser.next();
                        name.transFullStreetName=parser.getText();
                    } else if ("TransBaseName".equals(parser.getLocalName())) {
                        parser.next();
                        name.transBaseName=parser.getText();
                    } else if ("TransStreetType".equals(parser.getLocalName())) {
                        parser.next();
                        name.transStreetType=parser.getText();
                    } else if ("Prefix".equals(parser.getLocalName())) {
                        parser.next();
                        name.prefix=parser.getText();
                    } else if ("Suffix".equals(parser.getLocalName())) {
                        parser.next();
                        name.suffix=parser.getText();
                    } else if ("StreetType".equals(parser.getLocalName())) {
                        for (int index=0; index<parser.getAttributeCount();index++) {
                            if ("Before".equals(parser.getAttributeLocalName(index))) {
                                name.before=Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("Attached".equals(parser.getAttributeLocalName(index))) {    
                                name.attached=Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else {
                                logAttributeError(parser,index,file);
                                allOK = false;
                            }
                        }
                        // The event after the StreetType start is consumed whether or not it is
                        // text. The type is taken only when that event is character data, so an
                        // empty StreetType leaves streettype unchanged. Any other event consumed
                        // here is never seen by the loop.
                        if (XMLStreamConstants.CHARACTERS==parser.next()) {
                            name.streettype=parser.getText();
                        }
                    } else if ("Address".equals(parser.getLocalName())) {
                        for (int index=0; index<parser.getAttributeCount();index++) {
                            if ("Operation".equals(parser.getAttributeLocalName(index))) {
                                if (false == ("Add".equalsIgnoreCase(parser.getAttributeValue(index)))) {
                                    logger.debug("\"Add\" expected but found Operation of the type \""+parser.getAttributeValue(index)+"\" in "+file+" line "+parser.getLocation().getLineNumber()+" column "+parser.getLocation().getColumnNumber());
                                }
                            } else {
                                logAttributeError(parser,index,file);
                                allOK = false;
                            }
                        }
                        // Each Address start adds a fresh address. The Left/Right, scheme, type
                        // and level elements that follow write into getCurrentAddress, so they
                        // must come after an Address start within the same name.
                        name.addAddress();
                    } else if ("LeftStartAddress".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().leftStart=parser.getText();
                    } else if ("RightStartAddress".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().rightStart=parser.getText();
                    } else if ("LeftEndAddress".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().leftEnd=parser.getText();
                    } else if ("RightEndAddress".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().rightEnd=parser.getText();
                    } else if ("LeftFormat".equals(parser.getLocalName())) {
                        parser.next();
                        // Only the first character of the text is kept, e.g. "abc" gives 'a'.
                        name.getCurrentAddress().leftFormat=parser.getText().charAt(0);
                    } else if ("RightFormat".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().rightFormat=parser.getText().charAt(0);
                    } else if ("LeftScheme".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().setLeftScheme(parser.getText());
                    } else if ("RightScheme".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().setRightScheme(parser.getText());
                    } else if ("AddressType".equals(parser.getLocalName())) {
                        parser.next();
                        // AddressType and GDFAddressType store the first character of the text,
                        // while RDFAddressType stores the parsed number. Text "1" gives the char
                        // '1' here, which is 49 when widened into a numeric field, but gives 1
                        // from RDFAddressType.
                        name.getCurrentAddress().addressType=parser.getText().charAt(0);
                    } else if ("RDFAddressType".equals(parser.getLocalName())) {
                        parser.next();
                        // RDFAddressType is parsed as a whole number. Non-numeric text throws
                        // NumberFormatException, which is not caught here and ends the whole
                        // parse. AddressType, RDFAddressType and GDFAddressType all write the same
                        // field, so the last one in the document wins.
                        name.getCurrentAddress().addressType=Integer.parseInt(parser.getText());
                    } else if ("GDFAddressType".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().addressType=parser.getText().charAt(0);
                    } else if ("AddressLevel".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().addressLevel=parser.getText().charAt(0);
                    } else {
                        // Any other element is reported and makes the result false, but the loop
                        // goes on and still visits its children.
                        logElementUnkown(parser,file);
                        allOK = false;
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // Only a closing StreetName or LinkStreetNames ends the method; closing tags
                    // of RoadName, Address or the text elements are ignored. The open name is
                    // added here, so every call returns at the first closing StreetName, whether
                    // it started on a StreetName or on LinkStreetNames.
                    if ("StreetName".equals(parser.getLocalName()) || "LinkStreetNames".equals(parser.getLocalName())){
                        if (null != name) currentLink.addStreetname(name);
                        return allOK;
                    }
                    break;
                // character data, comments, end of document and CDATA are skipped
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.COMMENT:
                // When the document ends first, hasNext turns false and the loop falls through to
                // the final return, so a name still open is not added to the link.
                case XMLStreamConstants.END_DOCUMENT:
                case XMLStreamConstants.CDATA:
                    break;
                // Event Type      Numerical Code
                // START_ELEMENT 	1
                // END_ELEMENT 	2
                // PROCESSING_INSTRUCTION 	3
                // CHARACTERS 	4
                // COMMENT 	5
                // SPACE 	6
                // START_DOCUMENT 	7
                // END_DOCUMENT 	8
                // ENTITY_REFERENCE 	9
                // ATTRIBUTE 	10
                // DTD 	11
                // CDATA 	12
                // ENTITY_DECLARATION 	15
                // NOTATION_DECLARATION 	14    
            }
        }
        // Reached only when the stream ends before a closing StreetName or LinkStreetNames.
        return allOK;
    }


    /**
     * Parse streetnames
     * Sample 
         <LinkStreetNames>
          <StreetName Operation="Add" >
           <RoadName TypeOfRoadName="Street Name">
            <FullStreetName>RUE DU DR PRINCE</FullStreetName>
            <Prefix>RUE DU</Prefix>
            <BaseName>DR PRINCE</BaseName>
            <StreetType Before="true" Attached="true">
             <Type>RUE</Type>
             </StreetType>
             </RoadName>
             </StreetName>
       </LinkStreetNames>
     * @param parser
     * @param currentLink 
     * @param file
     * @return status
     */
    private final boolean parseLinkStreetnames(XMLStreamReader parser, DDFOpAddLink currentLink, String file) throws XMLStreamException {
        // Same rules as parseStreetnames, but names go to a DDFOpAddLink and the Trans elements
        // are not handled. TransRoadName, TransFullStreetName, TransBaseName and TransStreetType
        // are reported as unknown here and make the result false.
        DDFStreetName name=null;
        if (parser.isStartElement() && ("StreetName".equals(parser.getLocalName()))) {
            name = new DDFStreetName();
        }
        boolean allOK = true;
        while (parser.hasNext()) {
            switch(parser.next()) {
                // every event not listed below is handled as an element start
                default:
                    if ("RoadName".equals(parser.getLocalName())) {  //  <RoadName TypeOfRoadName="Street Name">
                        // As above, this continues the while loop, so a RoadName before any
                        // StreetName is skipped unchecked.
                        if (null == name) continue;
                        for (int index=0; index<parser.getAttributeCount();index++) {
                            if ("TypeOfRoadName".equals(parser.getAttributeLocalName(index))) {
                                if ((false == ("Street Name".equals(parser.getAttributeValue(index)))) 
                                   && (false == ("Route Number".equals(parser.getAttributeValue(index))))
                                   && (false == ("Junction Name".equals(parser.getAttributeValue(index))))
                                   && (false == ("Exit Name".equals(parser.getAttributeValue(index))))) {
                                    logger.debug("A LinkStreetNames/StreetName/RoadName, which is not of type \"Street Name\" or \"Route Number\" but of the type \""+parser.getAttributeValue(index)+"\" in "+file+" line "+parser.getLocation().getLineNumber()+" column "+parser.getLocation().getColumnNumber());
                                }
                                if ("Junction Name".equals(parser.getAttributeValue(index))) {
                                    name.isJunctionName = true;
                                } else if ("Exit Name".equals(parser.getAttributeValue(index))) {
                                    name.isExitName = true;
                                }
                            } else if ("IsCommonName".equals(parser.getAttributeLocalName(index))) {
                                name.isCommonName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsVanityName".equals(parser.getAttributeLocalName(index))) {
                                name.isVanityName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsExplicatable".equals(parser.getAttributeLocalName(index))) {
                                name.isExplicatable = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsPostalName".equals(parser.getAttributeLocalName(index))) {
                                name.isPostalName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsScenicName".equals(parser.getAttributeLocalName(index))) {
                                name.isScenicName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("IsStaleName".equals(parser.getAttributeLocalName(index))) {
                                name.isStaleName = Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("Language_Code".equals(parser.getAttributeLocalName(index))) {
                                name.languageCode = parser.getAttributeValue(index);
                            } else if ("RouteType".equals(parser.getAttributeLocalName(index))) {
                                name.routeType = Integer.parseInt(parser.getAttributeValue(index));
                            } else if ("Operation".equals(parser.getAttributeLocalName(index))) {
                                if (false == ("Add".equalsIgnoreCase(parser.getAttributeValue(index)))) {
                                    logger.debug("\"Add\" expected but found Operation of the type \""+parser.getAttributeValue(index)+"\" in "+file+" line "+parser.getLocation().getLineNumber()+" column "+parser.getLocation().getColumnNumber());
                                }
                            } else {
                                logAttributeError(parser,index,file);
                                allOK = false;
                            }
                        }
                    } else if ("StreetName".equals(parser.getLocalName())) {
                        if (null != name) currentLink.addStreetname(name);
                        name = new DDFStreetName();
                    } else if ("FullStreetName".equals(parser.getLocalName())) {
                        parser.next();
                        name.streetname=parser.getText();
                    } else if ("BaseName".equals(parser.getLocalName())) {
                        parser.next();
                        name.basename=parser.getText();
                    } else if ("Prefix".equals(parser.getLocalName())) {
                        parser.next();
                        name.prefix=parser.getText();
                    } else if ("Suffix".equals(parser.getLocalName())) {
                        parser.next();
                        name.suffix=parser.getText();
                    } else if ("StreetType".equals(parser.getLocalName())) {
                        for (int index=0; index<parser.getAttributeCount();index++) {
                            if ("Before".equals(parser.getAttributeLocalName(index))) {
                                name.before=Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else if ("Attached".equals(parser.getAttributeLocalName(index))) {    
                                name.attached=Boolean.parseBoolean(parser.getAttributeValue(index));
                            } else {
                                logAttributeError(parser,index,file);
                                allOK = false;
                            }
                        }
                        // The next event is consumed even when it is not text; streettype is set
                        // only for character data.
                        if (XMLStreamConstants.CHARACTERS==parser.next()) {
                            name.streettype=parser.getText();
                        }
                    } else if ("Address".equals(parser.getLocalName())) {
                        for (int index=0; index<parser.getAttributeCount();index++) {
                            if ("Operation".equals(parser.getAttributeLocalName(index))) {
                                if (false == ("Add".equalsIgnoreCase(parser.getAttributeValue(index)))) {
                                    logger.debug("\"Add\" expected but found Operation of the type \""+parser.getAttributeValue(index)+"\" in "+file+" line "+parser.getLocation().getLineNumber()+" column "+parser.getLocation().getColumnNumber());
                                }
                            } else {
                                logAttributeError(parser,index,file);
                                allOK = false;
                            }
                        }
                        name.addAddress();
                    } else if ("LeftStartAddress".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().leftStart=parser.getText();
                    } else if ("RightStartAddress".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().rightStart=parser.getText();
                    } else if ("LeftEndAddress".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().leftEnd=parser.getText();
                    } else if ("RightEndAddress".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().rightEnd=parser.getText();
                    } else if ("LeftFormat".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().leftFormat=parser.getText().charAt(0);
                    } else if ("RightFormat".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().rightFormat=parser.getText().charAt(0);
                    } else if ("LeftScheme".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().setLeftScheme(parser.getText());
                    } else if ("RightScheme".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().setRightScheme(parser.getText());
                    } else if ("AddressType".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().addressType=parser.getText().charAt(0);
                    } else if ("RDFAddressType".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().addressType=Integer.parseInt(parser.getText());
                    } else if ("GDFAddressType".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().addressType=parser.getText().charAt(0);
                    } else if ("AddressLevel".equals(parser.getLocalName())) {
                        parser.next();
                        name.getCurrentAddress().addressLevel=parser.getText().charAt(0);
                    } else {
                        logElementUnkown(parser,file);
                        allOK = false;
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // Returns at the first closing StreetName or LinkStreetNames, adding the open
                    // name. Other closing tags are ignored.
                    if ("StreetName".equals(parser.getLocalName()) || "LinkStreetNames".equals(parser.getLocalName())){
                        if (null != name) currentLink.addStreetname(name);
                        // Ending here is the only way an open name reaches the link. At end of
                        // document it is dropped.
                        return allOK;
                    }
                    break;
                // character data, comments, end of document and CDATA are skipped
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.COMMENT:
                case XMLStreamConstants.END_DOCUMENT:
                case XMLStreamConstants.CDATA:
                    break;
                // Event Type      Numerical Code
                // START_ELEMENT 	1
                // END_ELEMENT 	2
                // PROCESSING_INSTRUCTION 	3
                // CHARACTERS 	4
                // COMMENT 	5
                // SPACE 	6
                // START_DOCUMENT 	7
                // END_DOCUMENT 	8
                // ENTITY_REFERENCE 	9
                // ATTRIBUTE 	10
                // DTD 	11
                // CDATA 	12
                // ENTITY_DECLARATION 	15
                // NOTATION_DECLARATION 	14    
            }
        }
        return allOK;
    }
}
