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

public class DDFParser extends Thread {
    /**
     * Applies one access attribute whose name is att[0], value is att[1] and operation is att[2].
     * Only the first character of the value counts, and only an upper-case 'Y' gives true, so
     * "Yes" is true and "y" or "N" is false. Unknown names return false without logging. With mod
     * null nothing records the operation.
     */
    private final boolean applyAccessCharacteristics(DDFAccess acc, String att[], DDFOpModifyLink mod) {
        // An empty value is rejected here because charAt(0) below would throw on it.
        if (att[0] == null || att[1] == null || att[1].length() == 0) {
            logger.error("Invalid attribute for access characteristics: att[0] " + (att[0]==null?"is null":att[0])
                    + " att[1] " + (att[1]==null?"is null":att[1]));
            return false;
        }
        if (att[0].equals("Automobiles")) {
            acc.automobiles = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opAutomobiles  = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Buses")) {
            acc.buses = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opBuses  = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Carpools")) {
            acc.carpools = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opCarpools  = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Deliveries")) {
            acc.deliveries = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opDeliveries  = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("EmergencyVehicles")) {
            acc.emergencyVehicles = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opEmergencyVehicles = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("MotorCycles")) {
            acc.motorcycles = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opMotorcycles  = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Pedestrians")) {
            acc.pedestrians = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opPedestrians  = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Taxis")) {
            acc.taxis = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opTaxis  = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("ThroughTraffic")) {
            acc.throughTraffic = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opThroughTraffic  = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Trucks")) {
            acc.trucks = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opTrucks  = DDFOperation.operationNameToConst(att[2]);
                mod.linkAccessAttributesModified = true;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rules as applyAccessCharacteristics, but it marks the lane operation rather than the
     * link operation as modified.
     */
    private final boolean applyLaneAccessCharacteristics(DDFAccess acc, String att[], DDFOpModifyLane mod) {
        if (att[0] == null || att[1] == null || att[1].length() == 0) {
            logger.error("Invalid attribute for access characteristics: att[0] " + (att[0]==null?"is null":att[0])
                    + " att[1] " + (att[1]==null?"is null":att[1]));
            return false;
        }
        if (att[0].equals("Automobiles")) {
            acc.automobiles = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opAutomobiles  = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Buses")) {
            acc.buses = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opBuses  = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Carpools")) {
            acc.carpools = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opCarpools  = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Deliveries")) {
            acc.deliveries = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opDeliveries  = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("EmergencyVehicles")) {
            acc.emergencyVehicles = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opEmergencyVehicles = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("MotorCycles")) {
            acc.motorcycles = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opMotorcycles  = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Pedestrians")) {
            acc.pedestrians = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opPedestrians  = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Taxis")) {
            acc.taxis = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opTaxis  = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("ThroughTraffic")) {
            acc.throughTraffic = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opThroughTraffic  = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        else if (att[0].equals("Trucks")) {
            acc.trucks = att[1].charAt(0) == 'Y';
            if (mod != null) {
                mod.opTrucks  = DDFOperation.operationNameToConst(att[2]);
                mod.laneAccessAttributesModified = true;
            }
            return true;
        }
        return false;
    }
    /**
     * Expects exactly a Type element and then a Value element, each holding its text as a single
     * event. Only the first text event of each is read. Returns {type, value, operation}, where
     * operation stays null if there is no Operation attribute. SpecialAttribute is accepted and
     * not stored.
     */
    private String[] parseAttribute(XMLStreamReader parser, final String fileName)  throws XMLStreamException {
        String att[] = new String[3];
        att[2] = null; // Operation
        String attName;
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            attName = parser.getAttributeLocalName(i);
            if ("Operation".equals(attName)) {
                att[2] = parser.getAttributeValue(i);
            }
            else if (!"SpecialAttribute".equals(attName)) {
                logAttributeError(parser, i, fileName);
            }
        }
        parser.nextTag(); // Type
        parser.next(); // <text>
        att[0] = parser.getText();
        parser.nextTag(); // </Type>
        parser.nextTag(); // Value
        parser.next(); // <text>
        att[1] = parser.getText();
        parser.nextTag(); // </Value>
        // This leaves the reader on the closing Attribute tag, so the caller's loop goes on with
        // the next sibling.
        parser.nextTag(); // </Attribute>
        return att;
    }
    /**
     * The reader must be on a start tag, because attribute accessors are only valid there.
     */
    private void logAttributeError(XMLStreamReader parser, int i, final String fileName) {
        String msg = "Unknown Attribute on " + parser.getLocalName() + ": " + parser.getAttributeLocalName(i)
                        + " value: " + parser.getAttributeValue(i) + " in file " + fileName
                        + " line " + parser.getLocation().getLineNumber() + " column " + parser.getLocation().getColumnNumber();
        logger.warn(msg);
    }
    private void logElementUnkown(XMLStreamReader parser, final String fileName) {
        String msg = "Unkown element \"" + parser.getLocalName() + "\" at line " + parser.getLocation().getLineNumber()
                        + " in file " + fileName;
        logger.warn(msg);
    }
    public void addActionListener(final ActionListener lisn) {
        listeners.add(lisn);
    }
    /**
     * Returns the internal list itself, not a copy, and it is an unsynchronized ArrayList.
     */
    protected ArrayList<DDFOpCollection> getParsedDDFs() {
        return data;
    }
    /**
     * Reads until the closing Add_MicroPointAddresses tag. An address is stored only when the next
     * Add_MicroPointAddress starts or the outer tag closes. If the stream ends first, the pending
     * address is never stored. Once allOK is false it stays false, but parsing goes on to the end.
     */
    private boolean addMicroPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
        DDFOpAddMicroPointAddress curMicroPointAddress = null;
        boolean allOK = true;
        while (parser.hasNext()) {
            int xmlEvent = parser.next();
            switch (xmlEvent) {
            // Other end tags, such as the close of a single Add_MicroPointAddress, are ignored on
            // purpose, since storing is done elsewhere.
            case XMLStreamConstants.END_ELEMENT:
                if ("Add_MicroPointAddresses".equals(parser.getLocalName())) {
                    if (curMicroPointAddress != null) {
                        collection.storeAdd(curMicroPointAddress);
                    }
                    return allOK; // close tag
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                // no action
                break;
            case XMLStreamConstants.COMMENT:
                // no action
                break;
            case XMLStreamConstants.END_DOCUMENT:
                // no action
                break;
            case XMLStreamConstants.CDATA:
                // no action
                break;
            // Every event not listed above is treated as a start tag.
            default:
                final String elmLocalName = parser.getLocalName();
                if ("AdditionalContext".equals(elmLocalName)) {
                    allOK &= parseAdditionalContext(parser, curMicroPointAddress, collection.fileName);
                }
                else if ("Attributes".equals(elmLocalName)) {
                    // no action
                }
                else if ("Attribute".equals(elmLocalName)) {
                    String attTypeValue[] = parseAttribute(parser, collection.fileName);
                    // No modify operation is passed, so no per-attribute operation is recorded for
                    // additions.
                    allOK &= applyMicroPointAddressAttributes(curMicroPointAddress, attTypeValue, null);
                }
                else if ("LinkReferences".equals(elmLocalName)) {
                    allOK &= parseLinkReferences(parser, curMicroPointAddress, collection.fileName);
                }
                else if ("MicroPointAddressCoordinates".equals(elmLocalName)) {
                    allOK &= parsePointAddressCoordinates(parser, curMicroPointAddress, collection.fileName);
                }
                else if ("Add_MicroPointAddress".equals(elmLocalName)) {
                    // This flushes the previous address before it is replaced.
                    if (curMicroPointAddress != null) {
                        collection.storeAdd(curMicroPointAddress);
                    }
                    curMicroPointAddress = new DDFOpModifyMicroPointAddress(parser.getLocation().getLineNumber());
                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        String attName = parser.getAttributeLocalName(i);
                        if ("PVID".equals(attName)) {
                            // The PVID is trimmed, but a non-numeric value still throws
                            // NumberFormatException out of this method.
                            curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                        }
                        else if ("Feature_Code".equals(attName)) {
                            curMicroPointAddress.featureCode = parser.getAttributeValue(i);
                        }
                        else if ("GDF_Feature_Code".equals(attName)) {
                            // This value is not trimmed, so surrounding whitespace makes parseInt
                            // throw.
                            curMicroPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                        }
                        else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                }
                else if ("MicroPointAddressInformation".equals(elmLocalName)) {
                    allOK &= parseMicroPointAddressInformation(parser, curMicroPointAddress, collection.fileName);
                }
                else {
                    allOK = false;
                    logElementUnkown(parser, collection.fileName);
                }
                break;
            }
        }
        return allOK;
    }
    /**
     * Directories are accepted so that a directory walk can descend into them. Suffixes match
     * case-insensitively, so "MAP.XML.GZ" is accepted and "map.gz" is not.
     */
    class DDFFileNameFilter implements FilenameFilter{
        public boolean accept(File dir, String name) {
            if (name == null || dir == null) {
                return false;
            }
            if (new File(dir, name).isDirectory()) {
                return true;
            }
            String lowName = name.toLowerCase();
            return lowName.endsWith(".xml") || lowName.endsWith(".xml.gz") || lowName.endsWith(".zip") || lowName.endsWith(".tar")
                    || lowName.endsWith(".ddf");
        }
    }
    /**
     * A concurrent queue, so listeners can be added from another thread while this thread iterates
     * over them.
     */
    private ConcurrentLinkedQueue<ActionListener> listeners = new ConcurrentLinkedQueue<ActionListener>();
    DDFFileNameFilter fileFilter = new DDFFileNameFilter();
    Logger logger;
    private ArrayList<DDFOpCollection> data = new ArrayList<DDFOpCollection>();
}
