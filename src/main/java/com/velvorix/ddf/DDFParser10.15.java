package com.velvorix.ddf;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

public class DDFParser10 extends Thread {
	/**
	 * A ConcurrentLinkedQueue lets addActionListener be called from other threads while this
	 * Thread runs.
	 */
	private ConcurrentLinkedQueue<ActionListener> listeners = new ConcurrentLinkedQueue<ActionListener>();

	
	/**
	 * Applies a parsed access characteristic attribute to a link. Used
	 * for modifications operations. 
	 * 
	 * @param acc			The struct that hold the beginning access characteristics for modifications.
	 * @param att			attributes and attribute values parsed by parseAttribute()
	 * @param mod			Operation struct containing the modified access characteristics for the link, may be null.
	 * @return				true if the attribute was applied
	 */
	private final boolean applyAccessCharacteristics(DDFAccess acc, String[] att, DDFOpModifyLink mod) {
		
		// att[1] must be non-empty because only its first character is read below. A value
		// starting with 'Y' counts as true and anything else as false, e.g. "Yes" gives true and
		// "N" gives false.
		if ((att[0] == null) || (att[1] == null) || (att[1].length() == 0)) {
			logger.error("Invalid attribute for access characteristics: att[0] " + (att[0] == null ? "is null" : att[0]) + " att[1] " + (att[1] == null ? "is null" : att[1]));
			return false;
		}
		
		// Type names match exactly and case-sensitively, including the capitalisation
		// "MotorCycles". An unknown type returns false without logging.
		if (att[0].equals("Automobiles")) {
			acc.automobiles = att[1].charAt(0) == 'Y';
			// When mod is null only acc is updated. Otherwise the operation from att[2] is
			// recorded for that field and the modified flag is set; this method never clears the
			// flag.
			if(mod != null) {
				mod.opAutomobiles = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Buses")) {
			acc.buses = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opBuses = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Carpools")) {
			acc.carpools = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opCarpools = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Deliveries")) {
			acc.deliveries = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opDeliveries = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("EmergencyVehicles")) {
			acc.emergencyVehicles = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opEmergencyVehicles = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("MotorCycles")) {
			acc.motorcycles = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opMotorcycles = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Pedestrians")) {
			acc.pedestrians = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opPedestrians = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Taxis")) {
			acc.taxis = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opTaxis = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("ThroughTraffic")) {
			acc.throughTraffic = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opThroughTraffic = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Trucks")) {
			acc.trucks = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opTrucks = DDFOperation.operationNameToConst(att[2]);
				mod.linkAccessAttributesModified = true;
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Applies a parsed lane access characteristic attribute. Used
	 * for modifications operations. 
	 * 
	 * @param acc			The struct that hold the beginning access characteristics for modifications.
	 * @param att			attributes and attribute values parsed by parseAttribute()
	 * @param mod			Operation struct containing the modified access characteristics for the lane, may be null.
	 * @return				true if the attribute was applied
	 */
	private final boolean applyLaneAccessCharacteristics(DDFAccess acc, String[] att, DDFOpModifyLane mod) {
		
		// Same rules as applyAccessCharacteristics, except that laneAccessAttributesModified is
		// set.
		if ((att[0] == null) || (att[1] == null) || (att[1].length() == 0)) {
			logger.error("Invalid attribute for access characteristics: att[0] " + (att[0] == null ? "is null" : att[0]) + " att[1] " + (att[1] == null ? "is null" : att[1]));
			return false;
		}
		
		if (att[0].equals("Automobiles")) {
			acc.automobiles = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opAutomobiles = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Buses")) {
			acc.buses = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opBuses = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Carpools")) {
			acc.carpools = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opCarpools = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Deliveries")) {
			acc.deliveries = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opDeliveries = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("EmergencyVehicles")) {
			acc.emergencyVehicles = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opEmergencyVehicles = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("MotorCycles")) {
			acc.motorcycles = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opMotorcycles = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Pedestrians")) {
			acc.pedestrians = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opPedestrians = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Taxis")) {
			acc.taxis = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opTaxis = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("ThroughTraffic")) {
			acc.throughTraffic = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opThroughTraffic = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else if (att[0].equals("Trucks")) {
			acc.trucks = att[1].charAt(0) == 'Y';
			if(mod != null) {
				mod.opTrucks = DDFOperation.operationNameToConst(att[2]);
				mod.laneAccessAttributesModified = true;
			}
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Helper method for parsing XML style DDF elements that contain attributes.
	 * Moves the parser forward to the next element.
	 * 
	 * @param parser			The XMLStreamReader positioned on the opening Attribute tag.
	 * @param fileName
	 * @return					The parsed attribute type, value and operation.
	 * @throws XMLStreamException
	 */
	private String[] parseAttribute(XMLStreamReader parser, String fileName) throws XMLStreamException {
			
			String op = null;
			// Only Operation is kept. SpecialAttribute is ignored without a warning, and any other
			// name is logged but does not stop parsing.
			for(int i=0; i < parser.getAttributeCount(); i++) {
				String attName = parser.getAttributeLocalName(i);
				if("Operation".equals(attName)) {
					op = parser.getAttributeValue(i);
				} else if("SpecialAttribute".equals(attName)) {
					// extra attribute on Attribute element is skipped
				} else {
					logAttributeError(parser, i, fileName);
				}
			}
			
			// Relies on a fixed child order: AttributeType first, then the value element. Each
			// must hold text, because next() is expected to land on the character event that
			// getText() reads.
			parser.nextTag() ;//AttributeType
			parser.next(); //go to begining of text
			String attType = parser.getText() ;
			// The first nextTag() reaches the AttributeType end tag, and the second reaches the
			// value element's start tag.
			parser.nextTag() ; //AttributeType
			parser.nextTag() ;
			parser.next(); //go to begining of text
			String attValue = parser.getText() ;
			parser.nextTag() ; //AttrValue
			// Leaves the parser on the Attribute end tag, so the caller's loop resumes after this
			// element.
			parser.nextTag() ; //Attribute
			
			// Index 0 is the type, 1 the value and 2 the operation. Index 2 stays null when the
			// element has no Operation attribute.
			return new String[] {attType, attValue, op};
	}
	
	/**
	 * @param parser			The XMLStreamReader positioned on the element with the unknown attribute.
	 * @param index			Location in parser where problem occurred
	 * @param fileName
	 * 
	 * Logs a warning about unknown attributes 
	 */
	private void logAttributeError(XMLStreamReader parser, int index, String fileName) {
		// The message carries the attribute name and value plus the line and column of the
		// parser's current position.
		String msg = "Unknown Attribute on " + parser.getLocalName() + ": " + parser.getAttributeLocalName(index) + " value: " + parser.getAttributeValue(index) + " in file " + fileName + " line " + parser.getLocation().getLineNumber() + " column " + parser.getLocation().getColumnNumber();
		logger.warn(msg);
	}
	/**
	 * @param parser			The XMLStreamReader positioned on the unknown element.
	 * @param fileName
	 * 
	 * Logs a warning about unknown elements 
	 */
	private void logElementUnkown(XMLStreamReader parser, String fileName) {
		String msg = "Unkown element \"" + parser.getLocalName() + "\" at line " + parser.getLocation().getLineNumber() + " in file " + fileName;
		logger.warn(msg);
	}

	
	public void addActionListener(ActionListener lisn) {
		listeners.add(lisn);
	}

	Logger logger;
	
	/**
	 * Returns the live list rather than a copy, so callers see later additions.
	 */
	protected ArrayList<DDFOpCollection> getParsedDDFs() { return data; }
	private ArrayList<DDFOpCollection> data = new ArrayList<DDFOpCollection>();
	
	/**
	 * @param parser			The XMLStreamReader position on a Add_MicroPointAddresses opening tag.
	 * @param collection		The struct in which the parsed micro point address adds are stored.
	 * @return					true if all elements were parsed without error
	 */
	private boolean addMicroPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		
		DDFOpAddMicroPointAddress curMicroPointAddress = null;
		
		boolean allOK = true;
		
		// Runs until the matching Add_MicroPointAddresses end tag. allOK is returned here only if
		// the stream ends first.
		while (parser.hasNext()) {
			int xmlEvent = parser.next() ;
			switch (xmlEvent) {
			// End tags of nested elements are skipped; only the container's end tag finishes the
			// method.
			case XMLStreamConstants.END_ELEMENT:
				String elmEndLocalName = parser.getLocalName() ;
				if("Add_MicroPointAddresses".equals(elmEndLocalName)) {
					// The last Add_MicroPointAddress has no following start tag to flush it, so it
					// is stored here.
					if (curMicroPointAddress != null) collection.storeAdd(curMicroPointAddress);
					return allOK;
				}
				break;
				
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			// Remaining events are treated as start elements and dispatched by local name.
			default:
				String elmLocalName = parser.getLocalName();
				
				// Child elements seen before the first Add_MicroPointAddress receive a null
				// curMicroPointAddress.
				if ("AdditionalContext".equals(elmLocalName)) {
					allOK &= parseAdditionalContext(parser, curMicroPointAddress, collection.fileName);
				} else if ("Attributes".equals(elmLocalName)) {
					/* Nothing to do for the container element */
				} else if ("Attribute".equals(elmLocalName)) {
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyMicroPointAddressAttributes(curMicroPointAddress, attTypeValue, null);
				} else if ("LinkReferences".equals(elmLocalName)) {
					allOK &= parseLinkReferences(parser, curMicroPointAddress, collection.fileName);
				} else if ("MicroPointAddressCoordinates".equals(elmLocalName)) {
					allOK &= parseMicroPointAddressCoordinates(parser, curMicroPointAddress, collection.fileName);
				} else if ("Add_MicroPointAddress".equals(elmLocalName)) {
					// The previous address is stored before it is replaced, so each one is stored
					// once.
					if(curMicroPointAddress != null) {
						collection.storeAdd(curMicroPointAddress);
					}
					
					// The new op records the line number of its start tag.
					curMicroPointAddress = new  DDFOpModifyMicroPointAddress(parser.getLocation().getLineNumber());
					
					for(int i=0; i < parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						if("PVID".equals(attName)) {
							// PVID is trimmed before parsing. A non-numeric PVID or
							// GDF_Feature_Code throws NumberFormatException out of this method.
							curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						} else if("Feature_Code".equals(attName)) {
							curMicroPointAddress.featureCode = parser.getAttributeValue(i);
						} else if("GDF_Feature_Code".equals(attName)) {
							curMicroPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						} else {
							// An unknown attribute marks the whole block as failed, but parsing
							// continues.
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					
				} else if("MicroPointAddressInformation".equals(elmLocalName)) {
					allOK &= parseMicroPointAddressInformation(parser, curMicroPointAddress, collection.fileName);
				} else {
					// Unknown elements are logged and flagged, and their children are still
					// visited by this loop.
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
			}
		}
		
		return allOK;
	}

	/**
	 * Accepts every directory so that traversal can descend, and files by suffix. A null dir or
	 * name is rejected.
	 */
	class DDFFileNameFilter implements FilenameFilter{
		
		@Override
		public boolean accept(File dir, String name) {
			if(name != null && dir != null ) {
				if(new File(dir,name).isDirectory()){
					
					return true;
					
				} else {
					String lowName = name.toLowerCase();
					
					// The suffix check ignores case, e.g. "DATA.XML.GZ" is accepted, while a ".gz"
					// name not ending in ".xml.gz" is rejected.
					if(lowName.endsWith(".xml") || lowName.endsWith(".zip") || lowName.endsWith(".ddf") || lowName.endsWith(".xml.gz") || lowName.endsWith(".tar"))
						return true;
					}
				
			}else return false;
			
			return false;
		}
		
	}
	
	DDFFileNameFilter fileFilter = new DDFFileNameFilter();

}
