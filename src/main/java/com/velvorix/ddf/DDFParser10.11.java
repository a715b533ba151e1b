package com.velvorix.ddf;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Helper thread to parse the DDF files using
 * a StAX parser.
 */
public class DDFParser10 extends Thread {

    /**
     * Walks the events inside one CartoTMC element. It starts just after the start tag and stops
     * once the end tag is consumed. The three known children are accepted and their text is
     * skipped. Any other element is logged and makes the result false, but parsing carries on to
     * the end tag so the caller stays in step.
     */
    private final boolean parseCartoTMC(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
    		boolean valid = true;
    		int event;
    		boolean done = false;
    		while (parser.hasNext() &&  !done) {
    		    event = parser.next();
    		    switch (event)   {
    			    default:
    			    	    // every other event is taken as the start of an element
    			    	    String element = parser.getLocalName();
    			    	    if ("EBUCountryCode".equals(element) || "LocationTableNumber".equals(element) || "LocationCode".equals(element)) {
    			    	        // This break leaves the switch, not the loop. The child's text
    			    	        // then arrives as CHARACTERS and is ignored.
    			    	        break;
    			    	    }  else {
    			    	        logElementUnkown(parser, filename);
    			    	        valid = false;
    			    	    }
    			    	    break;
    			    // Text, comments and CDATA carry nothing at this level and are skipped.
    			    case XMLStreamConstants.CHARACTERS:
    			    case XMLStreamConstants.COMMENT:
    			    case XMLStreamConstants.END_DOCUMENT:
    			    case XMLStreamConstants.CDATA:
    			        break;
    			    case XMLStreamConstants.END_ELEMENT:
    			        // Child end tags such as LocationCode also come here; only the CartoTMC
    			        // end tag stops the loop. If the input ends first, hasNext() stops it and
    			        // the result covers only what was seen.
    			        done = "CartoTMC".equals(parser.getLocalName());
    			        break;
    			    	}
    		}
    		return valid;
    }

	/**
	 * Walks the list of CartoTMC elements and hands each one to parseCartoTMC. One invalid entry
	 * makes the result false, but the walk does not stop.
	 */
	private final boolean parseCartoTMCs(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
		
		boolean valid = true;
		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event) {
			    default:
			    	    // every other event is taken as the start of an element
			    	    String element = parser.getLocalName();
			    	    if("CartoTMC".equals(element)) {
			    	    		// &= keeps an earlier failure: true & false gives false, and a
			    	    		// later true cannot restore it.
			    	    		valid &= parseCartoTMC(parser, tmc, filename);
			    	    }  else {
			    	        logElementUnkown(parser, filename);
			    	        valid = false;
			    	    }
			    	    break;
			    case XMLStreamConstants.CHARACTERS:
			    case XMLStreamConstants.COMMENT:
			    case XMLStreamConstants.END_DOCUMENT:
			    case XMLStreamConstants.CDATA:
			        break;
			    case XMLStreamConstants.END_ELEMENT:
			    	    done = "CartoTMCs".equals(parser.getLocalName());
			        break;
			    }
		}
		return valid;
	}
	
	private final boolean parseLinkReferences(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException	{
		boolean valid = true;

		// op and type are declared outside the loop. A LinkReference that omits Operation or
		// Location_Type therefore keeps the value from the previous LinkReference; only the first
		// one starts from 0.
		byte op = 0;
		int type = 0;
		long linkID = -1;
		String side = "";

		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event) {
			    default:
			    	    // every other event is taken as the start of an element
			    	    String element = parser.getLocalName();
			    	    if ("LinkReference".equals(element)) {
			    	        // Attributes are read before parseLinkReference moves the parser on,
			    	        // because the attribute accessors are only valid while the parser is
			    	        // on the start tag.
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Operation".equals(attribute)) {
			    	        			op = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
			    	        		} else if ("Location_Type".equals(attribute)) {
			    	        			// Unlike Operation, Location_Type is not trimmed. A value
			    	        			// such as " 3" makes parseInt throw NumberFormatException
			    	        			// out of the whole parse instead of setting valid to
			    	        			// false.
			    	        			type = Integer.parseInt(parser.getAttributeValue(i));
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			    	        // create a new link reference from the attributes and fill it from the child elements
			    	        DDFLinkReference lin = new DDFLinkReference(op, type);
			    	        // parseLinkReference consumes events up to and including the closing
			    	        // LinkReference tag, so this loop resumes with whatever follows that
			    	        // tag.
			    	        valid &= parseLinkReference(parser, lin, filename);
			    	    } else {
			    	        logElementUnkown(parser, filename);
			    	        valid = false;
			    	    }
			    	    break;
			    case XMLStreamConstants.CHARACTERS:
			    case XMLStreamConstants.COMMENT:
			    case XMLStreamConstants.END_DOCUMENT:
			    case XMLStreamConstants.CDATA:
			        break;
			    case XMLStreamConstants.END_ELEMENT:
			    	    if ("LinkReferences".equals(parser.getLocalName())) {
			    	        done = true;
			    	    } else if ("LinkReference".equals(parser.getLocalName())) {
			    	        DDFLinkReference lin = new DDFLinkReference(op, type);
			    	        lin.linkID = linkID;
			    	        lin.side = side;
			    	    }
			        break;
			    }
		}
		return valid;		
	}

	private final boolean parseLinkReference(XMLStreamReader parser, DDFLinkReference link, String filename) throws XMLStreamException {
		boolean valid = true;

		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event) {
			    default:
			    	    // every other event is taken as the start of an element
			    	    String element = parser.getLocalName();
			    	    if ("LinkID".equals(element)) {
			    	        // Assumes the text is the single event right after the start tag. An
			    	        // empty element leaves the parser on its end tag, where getText()
			    	        // throws IllegalStateException. Text split into several events is read
			    	        // only up to the first one.
			    	        parser.next();
			    	        // The text is not trimmed. "42" parses, but " 42", or a number beyond
			    	        // the long range, throws NumberFormatException out of the parse rather
			    	        // than marking the result false.
			    	        link.linkID = Long.parseLong(parser.getText());
			    	    } else if ("Side".equals(element)) {
			    	        parser.next();
			    	        link.side = parser.getText();
			    	    } else {
			    	        logElementUnkown(parser, filename);
			    	        valid = false;
			    	    }
			    	    break;
			    case XMLStreamConstants.CHARACTERS:
			    case XMLStreamConstants.COMMENT:
			    case XMLStreamConstants.END_DOCUMENT:
			    case XMLStreamConstants.CDATA:
			        break;
			    case XMLStreamConstants.END_ELEMENT:
			        // The LinkID and Side end tags also arrive here; only the closing
			        // LinkReference tag ends the loop.
			        done = "LinkReference".equals(parser.getLocalName());
			        break;
			    }
		}
		return valid;		
	}
	
	/**
	 * The loop is flat. The wrapper elements PointAddressStreetName, PointAddressAddress and
	 * PointAddressBuilding come through this one switch together with their children, so a child
	 * is handled here whichever wrapper it sits in. op holds the Operation of the most recent
	 * wrapper.
	 */
	private final boolean parsePointAddressInformation(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
		
		boolean valid = true;
		byte op = 0;

		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event) {
			    default:
			    	    // every other event is taken as the start of an element
			    	    String element = parser.getLocalName();
			    	    if ("PointAddressStreetName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Operation".equals(attribute)) {
			    	        			op = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			    	        // Only the wrapper's attributes are read here; its children follow as
			    	        // later events of this same loop.
			    	        break;
			    	    } else if ("StreetName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("LanguageCode".equals(attribute)) {
			    	        			String languageCode = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		// Moves to the text of StreetName. This and the other name branches
			        		// assume the text directly follows the start tag.
			        		parser.next();
			    	        String streetName = parser.getText();
			    	    } else if ("Transliterated_StreetName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Transliteration_Type".equals(attribute)) {
			    	        			String transType = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String trsName = parser.getText();
			    	    } else if ("PointAddressAddress".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Operation".equals(attribute)) {
			    	        			op = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			    	        break;
			    	    } else if ("Address".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("LanguageCode".equals(attribute)) {
			    	        			String languageCode = parser.getAttributeValue(i).trim();
			    	        		} else if (!"RDFAddressType".equals(attribute) && !"GDFAddressType".equals(attribute)) {
			    	        			// the address type attributes are accepted but not read
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String address = parser.getText();
			    	    } else if ("Transliterated_Address".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Transliteration_Type".equals(attribute)) {
			    	        			String transType = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String trsAddress = parser.getText();
			    	    } else if ("PointAddressBuilding".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Operation".equals(attribute)) {
			    	        			op = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			    	        break;
			    	    } else if ("BuildingName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("LanguageCode".equals(attribute)) {
			    	        			String languageCode = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String buildingName = parser.getText();
			    	    } else {
			    	        logElementUnkown(parser, filename);
			    	        valid = false;
			    	    }
			    	    break;
			    case XMLStreamConstants.CHARACTERS:
			    case XMLStreamConstants.COMMENT:
			    case XMLStreamConstants.END_DOCUMENT:
			    case XMLStreamConstants.CDATA:
			        break;
			    case XMLStreamConstants.END_ELEMENT:
			        done = "PointAddressInformation".equals(parser.getLocalName());
			        break;
			    }
		}
		return valid;
	}

	/**
	 * Same flat layout as parsePointAddressInformation. The Micro_ wrappers carry only Operation,
	 * and the name elements inside them are matched in this same switch.
	 */
	private final boolean parseMicroPointAddressInformation(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
		
		boolean valid = true;
		byte op = 0;

		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event) {
			    default:
			    	    // every other event is taken as the start of an element
			    	    String element = parser.getLocalName();
			    	    if ("PointAddressID".equals(element)) {
			    	        // PointAddressID must be bare digits, because its text goes to
			    	        // parseLong untrimmed.
			    	        parser.next();
			    	        long pointAddressId = Long.parseLong(parser.getText());
			    	    }  else if ("Micro_BuildingUnitName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Operation".equals(attribute)) {
			    	        			op = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			    	        break;
			    	    }  else if ("Micro_LevelName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Operation".equals(attribute)) {
			    	        			op = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			    	        break;
			    	    }  else if ("Micro_UnitName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Operation".equals(attribute)) {
			    	        			op = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			    	        break;
			    	    }  else if ("BuildingUnitName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("LanguageCode".equals(attribute)) {
			    	        			String languageCode = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String unitName = parser.getText();
			    	    }  else if ("Trans_BuildingUnitName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Transliteration_Type".equals(attribute)) {
			    	        			String trsName = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String trsUnitName = parser.getText();
			    	    }  else if ("LevelName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("LanguageCode".equals(attribute)) {
			    	        			String languageCode = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String levelName = parser.getText();
			    	    }  else if ("Trans_LevelName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Transliteration_Type".equals(attribute)) {
			    	        			String trsName = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String trsLevelName = parser.getText();
			    	    }  else if ("UnitName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("LanguageCode".equals(attribute)) {
			    	        			String languageCode = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String newUnitName = parser.getText();
			    	    }  else if ("Trans_UnitName".equals(element)) {
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Transliteration_Type".equals(attribute)) {
			    	        			String trsName = parser.getAttributeValue(i).trim();
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			        		parser.next();
			    	        String trsUnitName = parser.getText();
			    	    }  else {
			    	        logElementUnkown(parser, filename);
			    	        valid = false;
			    	    }
			    	    break;
			    case XMLStreamConstants.CHARACTERS:
			    case XMLStreamConstants.COMMENT:
			    case XMLStreamConstants.END_DOCUMENT:
			    case XMLStreamConstants.CDATA:
			        break;
			    case XMLStreamConstants.END_ELEMENT:
			        done = "MicroPointAddressInformation".equals(parser.getLocalName());
			        break;
			    }
		}
		return valid;
	}

	/**
	 * Accepts only Coordinates children. The loop ends on the PointAddressCoordinates end tag.
	 */
	private final boolean parsePointAddressCoordinates(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
		
		boolean valid = true;
		byte operation = 0;
		int locationType = 0;

		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event) {
			    default:
			    	    // every other event is taken as the start of an element
			    	    String element = parser.getLocalName();
			    	    if ("Coordinates".equals(element)) {
			    	        // Must run before parseCoordinatesXYZ is called, since the attributes
			    	        // can only be read while the parser is still on this start tag.
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Operation".equals(attribute)) {
			    	        			operation = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
			    	        		} else if ("Location_Type".equals(attribute)) {
			    	        			locationType = Integer.parseInt(parser.getAttributeValue(i));
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			    	        double[][] coords = parseCoordinatesXYZ(parser, filename);
			    	    } else {
			    	        logElementUnkown(parser, filename);
			    	        valid = false;
			    	    }
			    	    break;
		        case XMLStreamConstants.CHARACTERS:
		        case XMLStreamConstants.COMMENT:
		        case XMLStreamConstants.END_DOCUMENT:
		        case XMLStreamConstants.CDATA:
			        break;
			    case XMLStreamConstants.END_ELEMENT:
			        done = "PointAddressCoordinates".equals(parser.getLocalName());
			        break;
			    }
		}
		return valid;		
	}

	/**
	 * Same as parsePointAddressCoordinates, except that the loop ends on the
	 * MicroPointAddressCoordinates end tag.
	 */
	private final boolean parseMicroPointAddressCoordinates(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
		
		boolean valid = true;
		byte operation = 0;
		int locationType = 0;
		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event) {
			    default:
			    	    // every other event is taken as the start of an element
			    	    String element = parser.getLocalName();
			    	    if ("Coordinates".equals(element)) {
			    	        // Attributes are read here while the parser is still on the
			    	        // Coordinates start tag, before parseCoordinatesXYZ is called.
			    	        for (int i = 0; i < parser.getAttributeCount(); i++) {
			    	        		String attribute = parser.getAttributeLocalName(i);
			    	        		if ("Operation".equals(attribute)) {
			    	        			operation = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
			    	        		} else if ("Location_Type".equals(attribute)) {
			    	        			locationType = Integer.parseInt(parser.getAttributeValue(i));
			    	        		} else {
			    	        			logAttributeError(parser, i, filename);
			    	        			valid = false;
			    	        		}
			    	        }
			    	        double[][] coords = parseCoordinatesXYZ(parser, filename);
			    	    } else {
			    	        logElementUnkown(parser, filename);
			    	        valid = false;
			    	    }
			    	    break;
		        case XMLStreamConstants.CHARACTERS:
		        case XMLStreamConstants.COMMENT:
		        case XMLStreamConstants.END_DOCUMENT:
		        case XMLStreamConstants.CDATA:
		        	break;
			    case XMLStreamConstants.END_ELEMENT:
		        	done = "MicroPointAddressCoordinates".equals(parser.getLocalName());
		        	break;
			    }
		}
		return valid;
	}
	
	/**
	 * Accepts the five TMC children listed below and skips their text. parseNavlinkTMC accepts the
	 * same set and differs only in the end tag that stops the loop.
	 */
	private final boolean parseLinkTMC(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
		
		boolean valid = true;
		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event)   {
			    default:
					// every other event is taken as the start of an element
					String element = parser.getLocalName();
					if ("EBUCountryCode".equals(element) || "LocationTableNumber".equals(element) 
							|| "LocationCode".equals(element) || "RoadDirection".equals(element)
							|| "TMCPathDirection".equals(element)) {
					   	    break;
					}  else {
					   	logElementUnkown(parser, filename);
					   	valid = false;
					}
					break;
			    case XMLStreamConstants.CHARACTERS:
			    case XMLStreamConstants.COMMENT:
			    case XMLStreamConstants.END_DOCUMENT:
			    case XMLStreamConstants.CDATA:
			        break;
			    case XMLStreamConstants.END_ELEMENT:
			        done = "LinkTMC".equals(parser.getLocalName());
			        break;
			    }
		}
		return valid;
	}

	private final boolean parseNavlinkTMC(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
			
		boolean valid = true;
		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event)   {
			    default:
					// every other event is taken as the start of an element
					String element = parser.getLocalName();
					if ("EBUCountryCode".equals(element) || "LocationTableNumber".equals(element) 
							|| "LocationCode".equals(element) || "RoadDirection".equals(element)
							|| "TMCPathDirection".equals(element)) {
					   	    break;
					}  else {
					   	logElementUnkown(parser, filename);
					   	valid = false;
					}
					break;
			    case XMLStreamConstants.CHARACTERS:
			    case XMLStreamConstants.COMMENT:
			    case XMLStreamConstants.END_DOCUMENT:
			    case XMLStreamConstants.CDATA:
			        break;
			    case XMLStreamConstants.END_ELEMENT:
			        done = "NavlinkTMC".equals(parser.getLocalName());
			        break;
			    }
		}
		return valid;
	}

	/**
	 * Each LinkTMC child is parsed up to its end tag by parseLinkTMC. Anything else at this level
	 * is logged and marks the result false, without stopping the walk.
	 */
	private final boolean parseLinkTMCs(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
			
			boolean valid = true;
			int event;
			boolean done = false;
			while (parser.hasNext() &&  !done) {
			    event = parser.next();
			    switch (event)   {
				    default:
						// every other event is taken as the start of an element
						String element = parser.getLocalName();
						if ("LinkTMC".equals(element)) {
						    valid &= parseLinkTMC(parser, tmc, filename);
						}  else {
						    logElementUnkown(parser, filename);
						    valid = false;
						}
						break;
				    case XMLStreamConstants.CHARACTERS:
				    case XMLStreamConstants.COMMENT:
				    case XMLStreamConstants.END_DOCUMENT:
				    case XMLStreamConstants.CDATA:
				        break;
				    case XMLStreamConstants.END_ELEMENT:
				        done = "LinkTMCs".equals(parser.getLocalName());
				        break;
				    }
			}
			return valid;
		}

    /**
     * Each NavlinkTMC child is parsed up to its end tag by parseNavlinkTMC. Anything else at this
     * level is logged and marks the result false.
     */
    private final boolean parseNavlinkTMCs(XMLStreamReader parser, DDFOperation tmc, String filename) throws XMLStreamException {
    			
    			boolean valid = true;
    			int event;
    			boolean done = false;
    			while (parser.hasNext() &&  !done) {
    			    event = parser.next();
    			    switch (event)   {
    				    default:
    						// every other event is taken as the start of an element
    						String element = parser.getLocalName();
    						if ("NavlinkTMC".equals(element)) {
    						    valid &= parseNavlinkTMC(parser, tmc, filename);
    						}  else {
    						    logElementUnkown(parser, filename);
    						    valid = false;
    						}
    						break;
    				    case XMLStreamConstants.CHARACTERS:
    				    case XMLStreamConstants.COMMENT:
    				    case XMLStreamConstants.END_DOCUMENT:
    				    case XMLStreamConstants.CDATA:
    				        break;
    				    case XMLStreamConstants.END_ELEMENT:
    				        done = "NavlinkTMCs".equals(parser.getLocalName());
    				        break;
    				    }
    			}
    			return valid;
    		}

	/**
	 * Stops on the Coordinates end tag, so it must be entered just after a Coordinates start tag.
	 * CoordinateArray is the only child accepted, and its content is skipped.
	 */
	private final boolean parseCoordinate(XMLStreamReader parser, DDFLinkReference link, String filename) throws XMLStreamException {
		boolean valid = true;

		int event;
		boolean done = false;
		while (parser.hasNext() &&  !done) {
		    event = parser.next();
		    switch (event)   {
			    default:
			    	// every other event is taken as the start of an element
		        	String element = parser.getLocalName();
			    	if ("CoordinateArray".equals(element)) {
			    		break;
			    	} else {
			    		logElementUnkown(parser, filename);
			    		valid = false;
			    	}
		    	    break;
		        case XMLStreamConstants.CHARACTERS:
		        case XMLStreamConstants.COMMENT:
		        case XMLStreamConstants.END_DOCUMENT:
		        case XMLStreamConstants.CDATA:
		        	break;
			    case XMLStreamConstants.END_ELEMENT:
			    	done = "Coordinates".equals(parser.getLocalName());
			        break;
			    }
		}
		return valid;		
	}

}
