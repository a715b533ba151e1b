/*
 * Reads delta-update XML files, plain or GZIP-compressed, on its own thread and turns each file
 * into a DDFOpCollection of add, modify and delete operations for links, nodes, lanes, POIs,
 * signs, conditions and point addresses. readDDFFile streams a file through one StAX reader and
 * dispatches top-level start elements by name to section methods. Each section method keeps
 * pulling events until that section's closing tag, so the top-level loop resumes just after it. A
 * section method holds the item it is building, stores it in the collection when the next item
 * starts, and stores the last one at the closing tag; shared helpers read attributes, coordinates,
 * references and context. Callers register listeners, call loadDDFs, and read getParsedDDFs after
 * the completion or failure event.
 */
package com.velvorix.ddf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.GZIPInputStream;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.util.StAXUtils;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Runs as its own thread: loadDDFs starts it, run parses the arguments in order, and the
 * registered listeners hear the result. Apart from the listener queue, the data list and the
 * static reference counter, parse state lives in the locals of the section methods, so each
 * section call has its own current item and flags.
 */
public class DDFParser extends Thread {

	/**
	 * A concurrent queue lets addActionListener run on another thread while run iterates it; a
	 * listener added after run has passed its notify loop gets no event.
	 */
	private ConcurrentLinkedQueue<ActionListener> listeners = new ConcurrentLinkedQueue<>();
	/**
	 * Used by readDDFFile when an argument is a directory; it admits subdirectories as well as
	 * files by suffix, so recursion reaches nested folders.
	 */
	DDFFileNameFilter fileFilter = new DDFFileNameFilter();
	/**
	 * Set in the constructor and fetched again in initStandaloneLogging once the file appender is
	 * attached; log4j returns the same logger for the same class.
	 */
	Logger logger;
	/**
	 * Gets one DDFOpCollection per file opened, in the order files are read, including partly read
	 * ones whose parse stopped with an exception; getParsedDDFs hands out this same list.
	 */
	private ArrayList<DDFOpCollection> data = new ArrayList<>();
	/**
	 * Action command of the event run sends when any file reported a problem; that event has id
	 * -1.
	 */
	private static final String PARSING_FAILED = "Parsing failed";
	/**
	 * Public so listeners can compare an event's action command with it; run sends it with id 0
	 * when no file reported a problem.
	 */
	public static final String PARSING_COMPLETED = "Parsing completed";
	/**
	 * Attribute type names as they appear in the Type child of an Attribute element;
	 * applyLinkAttribute and applyAccessCharacteristics match the same spellings as string
	 * literals.
	 */
	private static final String AUTOMOBILES = "Automobiles";
	private static final String BOAT_FERRY = "BoatFerry";
	private static final String BASE = "Base";
	private static final String BRIDGE = "Bridge";
	private static final String BUSES = "Buses";
	private static final String CARPOOL_ROAD = "CarpoolRoad";
	private static final String CARPOOLS = "Carpools";
	private static final String CONTROLLED_ACCESS = "ControlledAccess";
	private static final String COVERAGE_INDICATOR = "CoverageIndicator";
	private static final String DELIVERIES = "Deliveries";
	private static final String DIVIDER = "Divider";
	private static final String EMERGENCY_VEHICLES = "EmergencyVehicles";
	private static final String EXPRESS_LANE = "ExpressLane";
	private static final String FORM_OF_WAY = "FormOfWay";
	private static final String FOUR_WHEEL_DRIVE = "FourWheelDrive";
	private static final String FROM_REF_SPEED_LIMIT = "FromRefSpeedLimit";
	private static final String FRONTAGE = "Frontage";
	private static final String FUNCTIONAL_CLASS = "FunctionalClass";
	private static final String INDESCRIBABLE_LINK = "IndescribableLink";
	private static final String INTERSECTION_INTERNAL_LINK = "IntersectionInternalLink";
	private static final String LANE_CATEGORY = "LaneCategory";
	private static final String LONG_HAUL = "LongHaul";
	private static final String LOW_MOBILITY = "LowMobility";
	private static final String MANEUVRE_LINK = "ManeuvreLink";
	private static final String MULTI_DIGITIZED = "MultiDigitized";
	private static final String MOTOR_CYCLES = "MotorCycles";
	private static final String PARKING_AVAILABILITY = "ParkingAvailability";
	private static final String PARKING_LOT_ROAD = "ParkingLotRoad";
	private static final String PAVED = "Paved";
	private static final String PEDESTRIANS = "Pedestrians";
	private static final String POI_ACCESS = "POIAccess";
	private static final String PRIORITY_ROAD = "PriorityRoad";
	private static final String PRIVATE = "Private";
	private static final String PUBLIC_ACCESS = "PublicAccess";
	private static final String RAIL_FERRY = "RailFerry";
	private static final String RAMP = "Ramp";
	private static final String REVERSIBLE = "Reversible";
	private static final String ROUNDABOUT = "Roundabout";
	private static final String SCENIC_ROUTE = "ScenicRoute";
	private static final String SPECIAL_TRAFFIC_FIGURE = "SpecialTrafficFigure";
	private static final String SPEED_CATEGORY = "SpeedCategory";
	private static final String SPEED_LIMIT_SOURCE = "SpeedLimitSource";
	private static final String TAXIS = "Taxis";
	private static final String THROUGH_TRAFFIC = "ThroughTraffic";
	private static final String TO_REF_SPEED_LIMIT = "ToRefSpeedLimit";
	private static final String TOLLWAY = "Tollway";
	private static final String TRANSITION_AREA = "TransitionArea";
	private static final String TRAVEL_DIRECTION = "TravelDirection";
	private static final String TRUCKS = "Trucks";
	private static final String TUNNEL = "Tunnel";
	private static final String UNDEFINED_TRAFFIC_AREA = "UndefinedTrafficArea";
	private static final String DIVIDER_TYPE = "DividerType";
	private static final String FROM_REF_NUM_LANES = "FromRefNumLanes";
	private static final String TO_REF_NUM_LANES = "ToRefNumLanes";
	private static final String PHYSICAL_NUM_LANES = "PhysicalNumLanes";
	private static final String URBAN = "Urban";
	private static final String DETAILED_CITY = "DetailedCity";
	private static final String FULL_GEOMETRY = "FullGeometry";
	private static final String ENHANCED_GEOMETRY = "EnhancedGeometry";
	private static final String IN_PROCESS_DATA = "InProcessData";
	private static final String DELIVERY_ROAD = "DeliveryRoad";
	private static final String GRADE_CATEGORY = "GradeCategory";
	private static final String SUPPLEMENTAL_GEO_BIT = "SupplementalGeoBit";
	private static final String CONFIDENCE_LEVEL_RATING = "ConfidenceLevelRating";
	private static final String EXPANDED_INCLUSION = "ExpandedInclusion";
	private static final String TRANSPORT_VERIFIED = "TransportVerified";
	/**
	 * Element local names; readDDFFile compares against a few of these constants, and the section
	 * methods spell the same names as literals.
	 */
	private static final String elmAddCondition = "Add_Condition";
	private static final String elmAddConditions = "Add_Conditions";
	private static final String elmAddLink = "Add_Link";
	private static final String elmAddLinks = "Add_Links";
	private static final String elmAddLane = "Add_Lane";
	private static final String elmAddLanes = "Add_Lanes";
	private static final String elmAddNode = "Add_Node";
	private static final String elmAddNodes = "Add_Nodes";
	private static final String elmAddPOI = "Add_POI";
	private static final String elmAddPOIs = "Add_POIs";
	private static final String elmAdminId = "Admin_ID";
	private static final String elmAdminReference = "AdminReference";
	private static final String elmAttribute = "Attribute";
	private static final String elmAttributes = "Attributes";
	private static final String elmCoordinates = "Coordinates";
	private static final String elmFeatureName = "FeatureName";
	private static final String elmLinkId = "LinkID";
	private static final String elmLinkStrand = "LinkStrand";
	private static final String elmLaneStrand = "LaneStrand";
	private static final String elmLinkStreetnames = "LinkStreetNames";
	private static final String elmLinkTopology = "LinkTopology";
	private static final String elmModify = "Modify";
	private static final String elmModifyLink = "Modify_Link";
	private static final String elmModifyLinks = "Modify_Links";
	private static final String elmModifyNode = "Modify_Node";
	private static final String elmName = "Name";
	private static final String elmNames = "Names";
	private static final String elmNodeId = "NodeID";
	private static final String elmPostalReference = "PostalReference";
	private static final String elmPOIPostalReferences = "POIPostalReferences";
	private static final String elmPOIAdminReference = "POIAdminReferences";
	private static final String elmPostalcode = "PostalCode";
	private static final String elmPOIHousenumber = "POIHouseNumber";
	private static final String elmPOIAddress = "POIAddress";
	private static final String elmUpdateCollection = "UpdateCollection";
	private static final String elmAddress = "Address";
	private static final String elmStreetType = "StreetType";
	private static final String elmBaseName = "BaseName";
	private static final String elmFullStreetName = "FullStreetName";
	private static final String elmStreetName = "StreetName";
	private static final String elmRoadName = "RoadName";
	/**
	 * XML attribute local names seen on item and name elements; the methods below compare against
	 * the same names written as literals.
	 */
	private static final String attAdd = "Add";
	private static final String attFeatureCode = "Feature_Code";
	private static final String attGDFFeatureCode = "GDF_Feature_Code";
	private static final String attInVincinity = "InVicinity";
	private static final String attLanguageCode = "Language_Code";
	private static final String attOperation = "Operation";
	private static final String attPvid = "PVID";
	private static final String attPrivateAcceess = "PrivateAccess";
	private static final String attNameType = "NameType";
	private static final String attNationalImportance = "NationalImportance";
	private static final String attVanityCity = "VanityCity";
	/**
	 * Zone type names; addPOIs, modifyPOIs and parseLinkZoneReference compare Zone_Type values
	 * against the same two-letter strings.
	 */
	private static final String ZONE_TYPE_NAME_KA = "KA";
	private static final String ZONE_TYPE_NAME_KD = "KD";
	private static final String ZONE_TYPE_NAME_GC = "GC";
	private static final String ZONE_TYPE_NAME_NB = "NB";
	private static final String ZONE_TYPE_NAME_PA = "PA";
	private static final String ZONE_TYPE_NAME_TA = "TA";
	/**
	 * Static, so reference numbers keep rising across all DDFParser instances in the JVM;
	 * readDDFFile takes the value and increments it once per file it opens, so the first file gets
	 * 0.
	 */
	private static int collectionRef = 0;
	/**
	 * Files or directories given to loadDDFs and read by run on the parser thread; it is null
	 * until loadDDFs sets it.
	 */
	private File[] ddfFiles;

	/**
	 * The logger is fetched before initStandaloneLogging runs, because that method logs through it
	 * and adds a console appender to it when setup fails.
	 */
	public DDFParser() {
		logger = Logger.getLogger(this.getClass());
		// Every construction calls this again, and every successful call adds one more
		// FileAppender to the root logger.
		initStandaloneLogging();
    }

    /**
     * Routes log output to a file in the working directory: the root logger is set to WARN, a
     * UTF-8 FileAppender in append mode is attached to it, and this class's logger is opened to
     * ALL so its info and debug lines still pass. If the file cannot be opened, the errors go to
     * whatever appenders log4j already has; any other failure adds a console appender to this
     * class's logger instead.
     */
    protected void initStandaloneLogging() {

    	File logFileName = new File("DeltaDeliveryFormat-Parser.log");
        // Written before the new appender exists, so this line reaches only appenders configured
        // earlier.
        Logger.getLogger(DDFParser.class).info("logging to file: "+logFileName.getAbsolutePath());
        FileAppender fileAppd;
        PatternLayout layout = new PatternLayout("%d{yy-MM-dd HH:mm:ss}[%c{1}]%-5p: %m%n");

        try {
            // The root level is set before the appender is added, so it holds even when opening
            // the file fails below.
            Logger.getRootLogger().setLevel(Level.WARN);
            // The file is opened here; an IOException leaves the root at WARN without the file
            // appender, and this class's logger keeps the level it inherits.
            fileAppd = new FileAppender(layout, logFileName.getAbsolutePath(), true);
            fileAppd.setAppend(true);
            fileAppd.setEncoding("UTF-8");
            // Attached to the root, so messages from every logger that inherits from it reach the
            // file, subject to their own levels.
            Logger.getRootLogger().addAppender(fileAppd);
            logger = Logger.getLogger(this.getClass());
            // ALL on this logger overrides the WARN inherited from the root, so readDDFFile's info
            // and debug messages are written while other loggers without their own level stay at
            // WARN.
            logger.setLevel(Level.ALL);
        } catch (IOException ioe) {
            // The file could not be opened; the path, the logger and the exception with its stack
            // trace go to the appenders log4j already had.
            Logger.getLogger(DDFParser.class).error("Unable to log to file: \""+logFileName + "\"");
            Logger.getLogger(DDFParser.class).error("Logger is "+logger);
            Logger.getLogger(DDFParser.class).error("Please copy the content of the command line and send it to support@mapdata.example");
            Logger.getLogger(DDFParser.class).error(this.getClass().getName() + ": Unable to log to file", ioe);
        } catch (Throwable t ) {
            try {
                logger.addAppender(new ConsoleAppender(layout));
            } catch (Throwable terr ) {
                Logger.getLogger(DDFParser.class).error(terr);
            }
            // The setup failure is logged after the console appender attempt, so it can reach the
            // console.
            Logger.getLogger(DDFParser.class).error(t.getMessage(), t);
        }
    }

	/**
	 * Starts the parse on this object's own thread and returns at once; the outcome arrives
	 * through the listeners. A Thread can be started only once, so a second call on the same
	 * instance throws IllegalThreadStateException. Arguments may mix files and directories.
	 */
	void loadDDFs(File... files) {
		// Stored before start so run sees the array on the new thread.
		ddfFiles = files;
		// run catches only XMLStreamException and IOException; an unchecked exception, such as a
		// NumberFormatException from a number that does not parse or an IllegalStateException from
		// the reader, ends run before its notify loop. This handler logs it, and no listener gets
		// an event in that case.
		this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				logger.fatal("Parsing DDF Files failed! DDF changeset not usable.", e);
			}
		});
		// start, not run, so the parse happens on the new thread.
		start();
	}
	
	@Override
	public void run() {
		// Starts true and is ANDed with each argument's result; a failed argument makes the final
		// event PARSING_FAILED while the remaining arguments are still read.
		boolean allOK = true;

		for (File ddf : ddfFiles) {
			try {
				// The compound &= evaluates readDDFFile even when allOK is already false, so a
				// failure in one argument does not skip later ones.
				allOK &= readDDFFile(ddf);
			} catch (XMLStreamException e) {
				allOK = false;
				logger.fatal("Error while reading DDF-XML in file "+ddf.getAbsolutePath(), e);
			} catch (FileNotFoundException e) {
				allOK =  false;
				logger.fatal("Problem occurred while parsing DDFs", e);
			} catch ( IOException ioex ) {
				allOK =  false;
				logger.fatal("Problems when parsing files. Aborting... " );
				logger.fatal(ioex.getMessage(), ioex);
			}
		}

		// Written through this class's logger, whose level initStandaloneLogging set to ALL.
		logger.info("Parsing DDF-XMLs completed. " + (allOK ? "No issues encountered." : "Problems have been detected - please inspect log file"));
		// Each listener gets its own ActionEvent with this thread as source: id 0 with
		// PARSING_COMPLETED on success, id -1 with PARSING_FAILED otherwise.
		for (ActionListener listener : listeners) {
			if (allOK) {
				listener.actionPerformed(new ActionEvent(this, 0, PARSING_COMPLETED));
			} else {
				listener.actionPerformed(new ActionEvent(this, -1, PARSING_FAILED));
			}
		}
	}

    /**
     * Parses one file into a new DDFOpCollection, or walks a directory through fileFilter and
     * parses what it admits, returning false if any part logged a problem. Checked failures are
     * thrown: FileNotFoundException for a missing or unreadable path, XMLStreamException for bad
     * XML in a plain file, and IOException for stream errors or for bad XML found during a
     * directory walk.
     */
    private boolean readDDFFile(final File file) throws IOException, XMLStreamException {

		// Checked before the directory test, so a null or missing argument, file or directory
		// alike, throws rather than returning false.
		if (file == null || false == file.exists()) {
			throw new FileNotFoundException(this.getClass().getName() + ": file not found.");
		}
		// A path that exists but cannot be read also throws, with the path in the message.
		if (false == file.canRead()) {
			throw new FileNotFoundException("Read access to file " + file.getAbsolutePath() + " denied.");
		}
		boolean allOK = true;
		
		// Directories are recursed into, so nested folders admitted by the filter are parsed depth
		// first in the order listFiles returns them.
		if (file.isDirectory()) {
			logger.debug("recursing into directory " + file.getAbsolutePath());
			File[] subFiles = file.listFiles(fileFilter);
			for (File subFile : subFiles) {
				try {
					// A FileNotFoundException from an entry is not caught here; it ends this
					// directory's loop and passes up to run.
					allOK &= readDDFFile(subFile);
				} catch (XMLStreamException e) {
					String msg = "Error while reading DDF-XML in file "+subFile.getAbsolutePath();
					logger.fatal(msg, e);
					// Converting to IOException ends the walk of this directory at the first bad
					// XML file; files already parsed keep their collections in data.
					throw new IOException(msg, e);
				}
			}
			// No collection is made for a directory itself; its files each add their own.
			return allOK;
		}
		
		// The absolute path is used for the suffix test and the log lines; collection.fileName,
		// used in warnings, is the bare name.
		String fName = file.getAbsolutePath();
		logger.info("opening file " + fName + " (UTF-8 hardcoded) for prasing");

		BufferedInputStream in = null;
		XMLStreamReader parser = null;

		try {
            // Only a path ending exactly in .xml.gz, in lower case, is decompressed; every other
            // name the filter admits, such as .xml, .zip, .tar or .ddf, is handed to the XML
            // reader as raw bytes.
            if ( fName.endsWith(".xml.gz")) {
                in = new BufferedInputStream(new GZIPInputStream(new FileInputStream(file)));
            } else {
			    in = new BufferedInputStream(new FileInputStream(file));
            }

			final String encoding = "UTF-8";
			// The reader is created with a fixed UTF-8 encoding argument, as the log line above
			// states.
			parser = StAXUtils.createXMLStreamReader(in, encoding);

			// The collection is added to data before any element is read, so a file that fails
			// part way still leaves a partial collection in the list.
			DDFOpCollection collection = new DDFOpCollection();
			collection.fileName = file.getName();
			collection.fileAbsolutePath = file.getAbsolutePath();
			collection.dir = file.getParent();
			// Post-increment: the first file opened in the JVM gets reference 0, the next 1, and
			// so on.
			collection.setReference(collectionRef++);
			data.add(collection);

			// Section methods called below consume events up to and including their own closing
			// tag, so this loop next sees whatever follows a section.
			while (parser.hasNext()) {
				int xmlEvent = parser.next();
				// only element starts are dispatched by their local name
				switch (xmlEvent) {
				// End tags and text at the top level carry nothing needed; END_DOCUMENT also lands
				// here, after which hasNext returns false.
				case XMLStreamConstants.END_ELEMENT:
				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.COMMENT:
				case XMLStreamConstants.END_DOCUMENT:
				case XMLStreamConstants.CDATA:
				case XMLStreamConstants.PROCESSING_INSTRUCTION:
				case XMLStreamConstants.DTD:
				case XMLStreamConstants.SPACE:
					continue;

				// Start elements, and any other event type not listed above, reach this branch.
				default:
					// Elements are grouped by first letter, upper or lower case, before the exact,
					// case-sensitive name test; a name such as add_Links reaches the 'a' group,
					// matches nothing and is logged as unknown.
					switch (parser.getLocalName().charAt(0)) {
					case 'A':
					case 'a':
						// Each Add_ section hands over to a method that stores its items into this
						// collection and returns whether everything in it was recognised.
						if (elmAddLinks.equals(parser.getLocalName())) {
							allOK &= addLinks(parser, collection);
						} else if (elmAddLanes.equals(parser.getLocalName())) {
							allOK &= addLanes(parser, collection);
						} else if (elmAddNodes.equals(parser.getLocalName())) {
							allOK &= addNodes(parser, collection);
						} else if (elmAddPOIs.equals(parser.getLocalName())) {
							allOK &= addPOIs(parser, collection);
						} else if ("Add_Signs".equals(parser.getLocalName())) {
							allOK &= addSigns(parser, collection);
						} else if ("Add_PointAddresses".equals(parser.getLocalName())) {
							allOK &= addPointAddresses(parser, collection);
						} else if ("Add_MicroPointAddresses".equals(parser.getLocalName())) {
							allOK &= addMicroPointAddresses(parser, collection);
						} else if ("Add".equals(parser.getLocalName())) {
							// Add -> Add_Link -> Attributes
							continue;
						} else if (elmAddConditions.equals(parser.getLocalName())) {
							allOK &= addConditions(parser, collection);
						} else {
							logElementUnkown(parser, collection.fileName);
							allOK=false;
						}
						break;
					// Delete_Links, Delete_PointAddresses and Delete_MicroPointAddresses have
					// their own methods; the other five delete sections share one.
					case 'D':
					case 'd':
						if ("Delete_Links".equals(parser.getLocalName())) {
							allOK &= deleteLinks(parser, collection);
						} else if ("Delete_Conditions".equals(parser.getLocalName())) {
							// parseDeleteOperation is given the section name so it knows which end
							// tag closes the section.
							allOK &= parseDeleteOperation(parser, collection, parser.getLocalName());
						} else if ("Delete_Nodes".equals(parser.getLocalName())) {
							allOK &= parseDeleteOperation(parser, collection, parser.getLocalName());
						} else if ("Delete_POIs".equals(parser.getLocalName())) {
							allOK &= parseDeleteOperation(parser, collection, parser.getLocalName());
						} else if ("Delete_Signs".equals(parser.getLocalName())) {
							allOK &= parseDeleteOperation(parser, collection, parser.getLocalName());
						} else if ("Delete_Lanes".equals(parser.getLocalName())) {
							allOK &= parseDeleteOperation(parser, collection, parser.getLocalName());
						} else if ("Delete_PointAddresses".equals(parser.getLocalName())) {
							allOK &= deletePointAddresses(parser, collection);
						} else if ("Delete_MicroPointAddresses".equals(parser.getLocalName())) {
							allOK &= deleteMicroPointAddresses(parser, collection);
						} else if ("Delete".equals(parser.getLocalName())) {
							// Delete -> Delete_Link
							continue;
						} else {
							logElementUnkown(parser, collection.fileName);
							allOK=false;
						}
						break;
					// Only GeographicArea is known in this group; any other G name is logged.
					case 'G':
					case 'g':
						// GeographicArea is read in place: nextTag skips white space to the first
						// child, which must be Continent, next yields its text, and the final
						// nextTag reaches its end tag.
						if ("GeographicArea".equals(parser.getLocalName())) {
							// nextTag throws XMLStreamException if it meets non-white-space text
							// before the child.
							parser.nextTag();
							if ("Continent".equals(parser.getLocalName())) {
								// An empty Continent puts the reader on its end tag here, where
								// getText throws IllegalStateException.
								parser.next();
								collection.continent = parser.getText();
								parser.nextTag(); // close the Continent
							} else {
								logElementUnkown(parser, collection.fileName);
								allOK=false;
							}
						} else {
							logElementUnkown(parser, collection.fileName);
							allOK=false;
						}
						break;
					// The Modify wrapper and eight Modify_ sections are recognised in this group.
					case 'M':
					case 'm':
						// Modify is only a wrapper; continuing lets its children, the Modify_
						// sections, arrive at this same loop.
						if (elmModify.equals(parser.getLocalName())) {
							// Modify -> Modify_Link
							continue;
						} else if (elmModifyLinks.equals(parser.getLocalName())) {
							allOK &= modifyLinks(parser, collection);
						} else if ("Modify_Nodes".equals(parser.getLocalName())) {
							allOK &= modifyNodes(parser, collection);
						} else if ("Modify_POIs".equals(parser.getLocalName())) {
							allOK &= modifyPOIs(parser, collection);
						} else if ("Modify_Conditions".equals(parser.getLocalName())) {
							allOK &= modifyConditions(parser, collection);
						} else if ("Modify_Signs".equals(parser.getLocalName())) {
							allOK &= modifySigns(parser, collection);
						} else if ("Modify_Lanes".equals(parser.getLocalName())) {
							allOK &= modifyLanes(parser, collection);
						} else if ("Modify_PointAddresses".equals(parser.getLocalName())) {
							allOK &= modifyPointAddresses(parser, collection);
						} else if ("Modify_MicroPointAddresses".equals(parser.getLocalName())) {
							allOK &= modifyMicroPointAddresses(parser, collection);
						} else {
							logElementUnkown(parser, collection.fileName);
							allOK=false;
						}
						break;
					// Only ReleaseVersion is known in this group.
					case 'R':
					case 'r':
						// ReleaseVersion children are read in four fixed slots: year, quarter,
						// version or baseline number, then number or update version. Each slot
						// takes the next start tag whatever its name, so a missing child shifts
						// the later slots; each mismatch is logged and clears allOK.
						if ("ReleaseVersion".equals(parser.getLocalName())) {
							parser.nextTag();
							// Either the plain or the Baseline_ spelling fills the same field.
							if ("ReleaseYear".equals(parser.getLocalName()) || "Baseline_ReleaseYear".equals(parser.getLocalName())) {
								parser.next();
								collection.releaseYear = parser.getText();
								parser.nextTag(); // close the ReleaseYear
							} else {
								logElementUnkown(parser, collection.fileName);
								allOK=false;
							}

							// Called after both branches, so a wrong child is stepped over to the
							// next start or end tag; nextTag throws if that child holds
							// non-white-space text.
							parser.nextTag();
							if ("ReleaseQuarter".equals(parser.getLocalName()) || "Baseline_ReleaseQuarter".equals(parser.getLocalName())) {
								parser.next();
								collection.releaseQuarter = parser.getText();
								parser.nextTag(); // close the ReleaseQuarter
							} else {
								logElementUnkown(parser, collection.fileName);
								allOK=false;
							}
							// Third slot: Version or Baseline_DVN.
							parser.nextTag();
							if ("Version".equals(parser.getLocalName())) {
								parser.next();
								// Version text is trimmed, whereas the year, quarter and number
								// texts are stored as read.
								collection.collectionVersion = parser.getText().trim();
								parser.nextTag();
							} else if ("Baseline_DVN".equals(parser.getLocalName())) {
								parser.next();
								collection.collectionDVN = parser.getText();
								parser.nextTag(); // close the Baseline_DVN
							} else {
								logElementUnkown(parser, collection.fileName);
								allOK=false;
							}
							// Fourth slot: DVN or UpdateCollection_Version.
							parser.nextTag();
							if ("DVN".equals(parser.getLocalName())) {
								// Tests for text first: an empty DVN element puts next on its end
								// tag, which the main loop then passes over, and collectionDVN
								// keeps any earlier value.
								if (XMLStreamConstants.CHARACTERS == parser.next()) {
									collection.collectionDVN = parser.getText();
									parser.nextTag();
								}
							} else if ( "UpdateCollection_Version".equals(parser.getLocalName())) {
								// Same empty-element guard as DVN; a present update version
								// replaces any collectionVersion taken from the third slot.
								if ( XMLStreamConstants.CHARACTERS == parser.next() ) {
									collection.collectionVersion = parser.getText().trim();
									parser.nextTag();
                                }
                            } else {
								logElementUnkown(parser, collection.fileName);
								allOK=false;
							}
						} else {
							logElementUnkown(parser, collection.fileName);
							allOK=false;
						}
						break;
					// Only UpdateCollection is known in this group.
					case 'U':
					case 'u':
						// Only the CreationDate attribute is kept, as raw text; any other
						// attribute on UpdateCollection is logged and marks the file as not OK.
						if (elmUpdateCollection.equals(parser.getLocalName())) {
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								String attName = parser.getAttributeLocalName(i);
								if ("CreationDate".equals(attName)) {
									collection.creationDate = parser.getAttributeValue(i);
								} else {
									logAttributeError(parser, i, collection.fileName);
									allOK=false;
								}
							}
						} else {
							logElementUnkown(parser, collection.fileName);
							allOK=false;
						}
						break;
					// A first letter outside A, D, G, M, R and U cannot match any known section.
					default:
						logElementUnkown(parser, collection.fileName);
						allOK=false;
					}
				}

			}
			// Reached only when the document was read to its end without an XMLStreamException;
			// cross-references and statistics are computed after all of the file's operations are
			// stored.
			collection.processCollectionRefs();
			// Statistics are written through this class's logger.
			collection.collecStatistics(logger);
		} catch ( XMLStreamException xmlStreamX ) {
			// Logged here and rethrown, so run logs it a second time with the file path.
			logger.fatal(xmlStreamX);
			if (parser != null) {
				parser.close();
				// The stream is closed too, because closing an XMLStreamReader does not close the
				// input it reads from.
				in.close();
			}
			throw xmlStreamX;
		}
		// Normal path: the reader is closed first, then the underlying stream, which
		// XMLStreamReader.close leaves open.
		parser.close();
		in.close();
		// False when any section, attribute or element in this file was reported as a problem.
		return allOK;
	}



	/**
	 * method: addPOIs
	 * 
	 * @param parser
	 * @param collection
	 * @return true if all POIs could be properly parsed
	 * @throws XMLStreamException
	 */
	private boolean addPOIs(XMLStreamReader parser,DDFOpCollection collection ) throws XMLStreamException {
		// Builds one DDFOpAddPOI per Add_POI: the element's attributes start a new POI, the child
		// elements that follow fill it, and the POI is stored when the next Add_POI begins or at
		// the Add_POIs end tag. If the document ends first, the last POI is not stored and the
		// flag so far is returned.
		boolean allOK=true;
		DDFOpAddPOI poi=null;

		while (parser.hasNext()) {
			int event = parser.next();
			switch (event) {
			case XMLStreamReader.END_ELEMENT:
				// Inner end tags only continue; the section ends solely on the Add_POIs end tag.
				if ("Add_POIs".equals(parser.getLocalName())) {
					if (poi!=null)
						collection.storeAdd(poi);
					return allOK;
				}
				continue;
			// Text, comments and CDATA between elements carry nothing here; element texts are read
			// by the branches that need them.
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				continue;
			default:
				// Add_POI stores the POI built so far before starting the next one.
				if (parser.getLocalName().equals("Add_POI")) {
					if (poi!=null)
						collection.storeAdd(poi);
					// The start tag's line number is given to the new operation.
					poi=new DDFOpAddPOI(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							// PVID is parsed without trimming, so white space around the value
							// throws NumberFormatException, which this method does not catch.
							poi.pvid=Long.parseLong(parser.getAttributeValue(i));
						} else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							poi.gdfFeatureCode=Integer.parseInt(parser.getAttributeValue(i));
						} else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							poi.featureCode=parser.getAttributeValue(i); 
							// Feature_Code is kept both as text and as an int category ID, so a
							// non-numeric code throws NumberFormatException.
							poi.catID=Integer.parseInt(parser.getAttributeValue(i));
						} else {
							logAttributeError(parser,i,collection.fileName);
							allOK=false;
						}
					}
				}
				else {
					if (poi==null) { continue; /* some POIs / POI Elements might have been skipped */ }
					else if ("AdditionalContext".equals(parser.getLocalName())) {
						// parseAdditionalContext reads up to the AdditionalContext end tag and
						// records what it finds on this POI.
						allOK &= parseAdditionalContext(parser, poi, collection.fileName);
					} else if ("Attribute".equals(parser.getLocalName())) {
						// parseAttribute leaves the reader on the Attribute end tag and returns
						// type, value and operation; the type selects a POI field below. Flag
						// types test only the first character for Y, while 24HourIndicator tests
						// for 1. Display coordinates are degrees times 100000 truncated toward
						// zero: DisplayLatitude 52.25 stores 5225000.
						String[] attTypeValue=parseAttribute(parser, collection.fileName);
						
						if ("InVicinity".equals(attTypeValue[0]))
							poi.inVincinity=attTypeValue[1].charAt(0)=='Y';
						else if ("NationalImportance".equals(attTypeValue[0])) 
							poi.isNationalImportance=attTypeValue[1].charAt(0)=='Y';
						else if ("PrivateAccess".equals(attTypeValue[0]))
							poi.isPrivateAccess=attTypeValue[1].charAt(0)=='Y';
						else if ("DisplayLongitude".equals(attTypeValue[0]))
							poi.dispXLon=(int)(100000*Double.parseDouble(attTypeValue[1]));
						else if ("DisplayLatitude".equals(attTypeValue[0]))
							poi.dispYLat=(int)(100000*Double.parseDouble(attTypeValue[1]));
						else if ("CuisineID".equals(attTypeValue[0]))
							poi.cuisineID=Integer.parseInt(attTypeValue[1]);
						else if ("EntranceType".equals(attTypeValue[0]))
							poi.entranceType=Integer.parseInt(attTypeValue[1]);
						else if ("RestAreaType".equals(attTypeValue[0]))
							poi.restAreaType=Integer.parseInt(attTypeValue[1]);
						else if ("SubCategory".equals(attTypeValue[0]))
							poi.subCategory=Integer.parseInt(attTypeValue[1]);
						else if ("BuildingType".equals(attTypeValue[0]))
							poi.buildingType=Integer.parseInt(attTypeValue[1]);
						else if ("24HourIndicator".equals(attTypeValue[0]))
							poi.is24Hour=attTypeValue[1].charAt(0)=='1';
						else if ("Diesel".equals(attTypeValue[0]))
							poi.diesel=Integer.parseInt(attTypeValue[1]);
						else { // ERROR
							// An unknown attribute type is logged as an error but leaves allOK
							// unchanged, unlike unknown elements and XML attributes.
							logger.error("Unknown POI attribute type:"+attTypeValue[0]+" value="+attTypeValue[1]+" in file "+collection.fileName+" in line "+parser.getLocation().getLineNumber()+" POI id="+poi.pvid);
						}
					} else if ("Name".equals(parser.getLocalName())) {
						// Only Language_Code and NameType are accepted; NameType equal to Base
						// sets isBaseName and any other value clears it.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("Language_Code".equals(parser.getAttributeLocalName(i)))
								poi.languageCode=parser.getAttributeValue(i);
							else if ("NameType".equals(parser.getAttributeLocalName(i)))
								poi.isBaseName=parser.getAttributeValue(i).equals("Base");
							else {
								allOK=false;
								logAttributeError(parser,i,collection.fileName);
							}
						}
						// The whole element text becomes the name; an empty element gives an
						// empty name.
						poi.name=parser.getElementText();
					} else if ("TransliteratedName".equals(parser.getLocalName())) {
						// Only Transliteration_Type is accepted here; the name itself is the first
						// text event after the start tag, and an element with no text puts next on
						// its end tag, where getText throws.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("Transliteration_Type".equals(parser.getAttributeLocalName(i)))
								poi.transType=parser.getAttributeValue(i);
							else {
								allOK=false;
								logAttributeError(parser,i,collection.fileName);
							}
						}
						parser.next();
						poi.nameTrans=parser.getText();
					} else if ("AdminReference".equals(parser.getLocalName())) {
						// first read the reference attributes
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("VanityCity".equals(parser.getAttributeLocalName(i)))
								poi.isVanityCity=Boolean.parseBoolean(parser.getAttributeValue(i));
							else {
								allOK=false;
								logAttributeError(parser,i,collection.fileName);
							}
						}
						// nextTag steps from AdminReference to its first child, which must be
						// Admin_ID.
						parser.nextTag();
						
						// A different child is logged as an error without clearing allOK, and the
						// POI keeps its previous adminID.
						if (false==("Admin_ID".equals(parser.getLocalName()))) {
							logger.error("Error while parsing POIAdminReferences/AdminReference expected Admin_ID but found "+parser.getLocalName());
							continue;
						}
						// the Admin_Type attribute is accepted but not evaluated
						String operation=null;
						for (int k = 0; k < parser.getAttributeCount(); k++) {
							if ("Operation".equals(parser.getAttributeLocalName(k)))
								operation=parser.getAttributeValue(k);
							else if ("Admin_Type".equals(parser.getAttributeLocalName(k)))
								; // we ignore that one
							else {
								logAttributeError(parser,k,collection.fileName);
								allOK=false;
							}
						}
						
						// Without an Operation attribute the Admin_ID text is never read, and
						// adminID stays as it was.
						if (operation==null)
							continue; // don't add the ref
						// Only the first letter counts: D skips the ID; M logs a fatal message and
						// an attribute warning for the attribute at index 0, clears allOK, and
						// then still stores the ID after the switch; any other letter, such as A
						// for Add, goes straight on to store it.
						switch (operation.charAt(0)) {
						case 'D': // Delete: the reference is not added
							continue;
						case 'M': // Modification
							logger.fatal("No clue what to do with a modify operation on a POI-Admin reference!");
							logAttributeError(parser, 0, collection.fileName);
							allOK=false;
							break;
						}
						parser.next(); // the #text holding the admin id
						// The ID text is parsed untrimmed as a long; white space around it throws
						// NumberFormatException.
						poi.adminID=Long.parseLong(parser.getText());
					} else if ("PostalCode".equals(parser.getLocalName())) {
						parser.next();
						poi.postalCode=parser.getText();
					} else if ("Coordinates".equals(parser.getLocalName())) {
						// Only the first row of the parsed array is read. With fewer than three
						// numbers the array has no rows, and without a CoordinateArray it is null;
						// either fails on the index below. Example: 13.5 52.25 34.7 gives x
						// 1350000, y 5225000 and z 34.
						double[][] coords=parseCoordinatesXYZ(parser, collection.fileName);
						poi.x=(int)(100000*coords[0][0]); // scaled to 5 decimal places
						poi.y=(int)(100000*coords[0][1]); // scaled to 5 decimal places
						// Z is truncated toward zero and not scaled.
						poi.z=(int)coords[0][2];
					} else if ("POIHouseNumber".equals(parser.getLocalName())) {
						parser.next();
						poi.poiHousenumber=parser.getText();
					} else if ("LinkReference".equals(parser.getLocalName())) {
						// LinkReference children are read by position, not by name: the first
						// child's text is the link ID and the first character of the second
						// child's text is the side. A delete is read the same way and then not
						// added.
						byte locationType=0;
						boolean isDeleteOperation=false;
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							// Location_Type must fit in a byte, from -128 to 127.
							if ("Location_Type".equals(parser.getAttributeLocalName(i)))
								locationType=Byte.parseByte(parser.getAttributeValue(i));
							else if ("Operation".equals(parser.getAttributeLocalName(i))) {
								if (parser.getAttributeValue(i).equals("Delete")) 
									isDeleteOperation=true;
							} else {
								logAttributeError(parser,i,collection.fileName);
								allOK=false;
							}
						}
						// nextTag reaches the first child's start, next its text; after the parse,
						// two nextTag calls pass its end tag and reach the second child's start,
						// and next gives that child's text.
						parser.nextTag();
						parser.next();
						// The link ID is trimmed and parsed as an int, so IDs above 2147483647
						// throw NumberFormatException here, unlike the long IDs used elsewhere.
						int linkId = Integer.parseInt(parser.getText().trim());
						parser.nextTag();
						parser.nextTag();
						parser.next();
						char side=parser.getText().charAt(0);
						if (!isDeleteOperation)
							poi.addLinkReference(locationType,linkId,side);
					} else if ("POIActualAddress".equals(parser.getLocalName())) {
						allOK &= parsePOIActualAddress(parser, poi, collection.fileName);
					} else if ("POIStreetName".equals(parser.getLocalName())) {
						// Language_Code is kept even for a delete; only the street name text is
						// skipped when Operation is Delete.
						boolean isDeleteOp=false;
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("Language_Code".equals(parser.getAttributeLocalName(i)))
								poi.streetNameLang=parser.getAttributeValue(i);
							else if ("Operation".equals(parser.getAttributeLocalName(i))) {
								isDeleteOp=parser.getAttributeValue(i).equals("Delete");
							} else {
								logAttributeError(parser,i,collection.fileName);
								allOK=false;
							}
						}
						// next moves onto the element's text; for a delete it is stepped over
						// without being stored.
						parser.next();
						if (!isDeleteOp)
							poi.streetName=parser.getText();
					} else if ("ZoneReference".equals(parser.getLocalName())) {
						//<ZoneReferences>
						//  <ZoneReference Operation="Add" Zone_Type="KD" Side="L">
						//    <Zone_ID>331664154</Zone_ID>
						//  </ZoneReference>
						//</ZoneReferences>
						boolean isDeleteOpZone=false; byte zoneType;
						// The attribute loop below runs on whatever element nextTag reaches.
						parser.nextTag();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if ("Side".equals(parser.getAttributeLocalName(i))) {
								logger.warn("./POIZoneReferences/ZoneReference/#Side is not implemented yet.");
							} else if ("Operation".equals(parser.getAttributeLocalName(i))) { 
								isDeleteOpZone=parser.getAttributeValue(i).equals("Delete");
							} else if ("Zone_Type".equals(parser.getAttributeLocalName(i))) { 
								String zoneTypeName=parser.getAttributeValue(i);
								if ("KA".equals(zoneTypeName))
									zoneType=DDFOperation.ZONE_TYPE_KA;
								else if ("KD".equals(zoneTypeName))
									zoneType=DDFOperation.ZONE_TYPE_KD;
								else if ("GC".equals(zoneTypeName))
									zoneType=DDFOperation.ZONE_TYPE_GC;
								else if ("PA".equals(zoneTypeName))
									zoneType=DDFOperation.ZONE_TYPE_PA;
								else if ("NB".equals(zoneTypeName))
									zoneType=DDFOperation.ZONE_TYPE_NB;
								else if ("TA".equals(zoneTypeName))
									zoneType=DDFOperation.ZONE_TYPE_TA;
								else
									logger.error("Invalid Zone type \""+zoneTypeName+"\" in Zone_ID at line "+parser.getLocation().getLineNumber());
							} else {
								allOK=false;
								logAttributeError(parser,i,collection.fileName);
							}
						}
						parser.next(); // go to the #text
						if (isDeleteOpZone) 
							logger.info("Delete Zone Reference on POIs is not implemented yet.");
						// The zone list is created on first use with room for one ID; later IDs
						// grow it.
						if (poi.zoneIds==null)
							poi.zoneIds=new ArrayList<Long>(1);
						// In this method the ID is appended whether or not the operation was
						// Delete; the delete is only logged above. Untrimmed text that is not a
						// plain number throws NumberFormatException.
						poi.zoneIds.add(Long.parseLong(parser.getText()));
					} else if ("POIFullHouseNumber".equals(parser.getLocalName())) {
						parser.next();
						poi.fullHouseNumber=parser.getText();
					} else if ("Attributes".equals(parser.getLocalName()) || 
							"FeatureName".equals(parser.getLocalName()) ||
							"Names".equals(parser.getLocalName()) ||
							"POIAdminReferences".equals(parser.getLocalName()) ||
							"POIPostalReferences".equals(parser.getLocalName()) ||
							"PostalReference".equals(parser.getLocalName()) ||
							"POIAddress".equals(parser.getLocalName()) ||
							"LinkReferences".equals(parser.getLocalName()) ||
							"POIZoneReferences".equals(parser.getLocalName()) ||
							"OldName".equals(parser.getLocalName())
							) {
						// nothing to do, skip
					} else if ("AdditionalContext".equals(parser.getLocalName())) {
						allOK &= parseAdditionalContext(parser, poi, collection.fileName);
					} else {
						allOK=false;
						logElementUnkown(parser,collection.fileName);
					}
				}
				// Start elements all return to the loop from here; the POI in progress is written
				// out only by the next Add_POI or the closing tag.
				continue;
			}
		}
		// Reached only when the document ends before Add_POIs closes; the POI being built is then
		// not stored.
		return allOK;
	}

	/**
	 * Mirrors addPOIs for Modify_POI items, building DDFOpModifyPOI objects that are flagged as
	 * modify operations and stored with storeModify. Elements before the first Modify_POI are
	 * passed over by the null check.
	 */
	private boolean modifyPOIs(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyPOI poi = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			// The default label is written first but matched like any other; after a start element
			// is handled there is no break, so control falls into the CHARACTERS case, which
			// leaves the switch.
			default:
				if (parser.getLocalName().equals("Modify_POI")) {
					if (poi != null) {
						collection.storeModify(poi);
						// The previous POI gets isModifyOperation when the next Modify_POI starts;
						// the last POI gets it at the Modify_POIs end tag.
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
					// Same attribute handling as addPOIs: Y flags test only the first character,
					// display coordinates are scaled by 100000 and truncated, and 24HourIndicator
					// tests for 1.
					if ("InVicinity".equals(attTypeValue[0])) {
						poi.inVincinity = attTypeValue[1].charAt(0) == 'Y';
					} else if ("NationalImportance".equals(attTypeValue[0])) {
						poi.isNationalImportance = (attTypeValue[1].charAt(0) == 'Y');
					} else if ("PrivateAccess".equals(attTypeValue[0])) {
						poi.isPrivateAccess = (attTypeValue[1].charAt(0) == 'Y');
					} else if ("DisplayLongitude".equals(attTypeValue[0])) {
						poi.dispXLon = (int) (Double
								.parseDouble(attTypeValue[1]) * 100000);
					} else if ("DisplayLatitude".equals(attTypeValue[0])) {
						poi.dispYLat = (int) (Double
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
						// Unknown attribute types are logged without clearing allOK.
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
					// getElementText reads all text up to the Name end tag and leaves the reader
					// there, so the loop's next call moves past it.
					poi.name = parser.getElementText();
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
					// Takes the first text event only; an empty element would put next on its end
					// tag.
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
					// Moves to the first child of AdminReference; anything other than Admin_ID is
					// logged and skipped without clearing allOK.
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
					// No Operation means the Admin_ID text is left for the loop to skip, and
					// adminID is not changed.
					if (operation == null)
						break;
					// For M the switch logs an error, clears allOK and breaks out of the switch
					// only, so the ID below is still stored; any letter other than M and D stores
					// it directly.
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
					// The ID text is parsed untrimmed as a long.
					parser.next();
					poi.adminID = Long.parseLong(parser.getText());
				} else if ("PostalCode".equals(parser.getLocalName())) {
					parser.next();
					poi.postalCode = parser.getText();
				} else if ("Coordinates".equals(parser.getLocalName())) {
					// Same first-row use of parseCoordinatesXYZ as in addPOIs; at least three
					// numbers are needed for row 0 to exist.
					double[][] coords = parseCoordinatesXYZ(parser,
							collection.fileName);
					poi.x = (int) (coords[0][0] * 100000);
					poi.y = (int) (coords[0][1] * 100000);
					poi.z = (int) coords[0][2];
				} else if ("POIHouseNumber".equals(parser.getLocalName())) {
					parser.next();
					poi.poiHousenumber = parser.getText();
				} else if ("LinkReference".equals(parser.getLocalName())) {

					// Location_Type must fit in a byte.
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
					// Trimmed and parsed as an int, so the ID must fit in 32 bits.
					int linkId = Integer.parseInt(parser.getText().trim());
					parser.nextTag();
					parser.nextTag();
					parser.next();

					// Only the first character of the second child's text is kept as the side; a
					// delete drops the whole reference below.
					char side = parser.getText().charAt(0);

					if (isDeleteOperation == false)
						poi.addLinkReference(locationType, linkId, side);

				} else if ("POIActualAddress".equals(parser.getLocalName())) {
					allOK &= parsePOIActualAddress(parser, poi,
							collection.fileName);
				} else if ("POIStreetName".equals(parser.getLocalName())) {
					// As in addPOIs, Language_Code is stored even when the street name itself is a
					// delete.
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
					parser.next();
					if (!isDeleteOp) {
						poi.streetName = parser.getText();
					}

				} else if ("ZoneReference".equals(parser.getLocalName())) {
					byte zoneType;
					boolean isDeleteOpZone = false;
					// The attribute loop below reads the element that nextTag reaches.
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
								zoneType =  DDFOperation.ZONE_TYPE_KA;
							} else if ("KD".equals(zoneTypeName)) {
								zoneType =  DDFOperation.ZONE_TYPE_KD;
							} else if ("GC".equals(zoneTypeName)) {
								zoneType =  DDFOperation.ZONE_TYPE_GC;
							} else if ("PA".equals(zoneTypeName)) {
								zoneType =  DDFOperation.ZONE_TYPE_PA;
							} else if ("NB".equals(zoneTypeName)) {
								zoneType =  DDFOperation.ZONE_TYPE_NB;
							} else if ("TA".equals(zoneTypeName)) {
								zoneType =  DDFOperation.ZONE_TYPE_TA;
							} else {
								logger.error("Invalid Zone type \"" + zoneTypeName + "\" in Zone_ID at line " + parser.getLocation().getLineNumber());
							}
						} else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					parser.next();
					// A delete is only logged; its zone ID is not appended.
					if (isDeleteOpZone) {
						logger
								.info("Delete Zone Reference on POIs is not implemented yet.");
					} else {
						// Non-delete zone IDs are appended to a list created on first use with
						// room for one.
						if (poi.zoneIds == null)
							poi.zoneIds = new ArrayList<Long>(1);
						poi.zoneIds.add(Long.parseLong(parser.getText()));
					}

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
					allOK = false;
					logElementUnkown(parser,collection.fileName);
				  }
			// Reached by fall-through from the default branch as well as by text events; either
			// way it just leaves the switch.
			case XMLStreamReader.CHARACTERS:
				break;

			case XMLStreamReader.CDATA:
				break;

			case XMLStreamReader.COMMENT:
				break;

			case XMLStreamReader.END_DOCUMENT:
				break;
				
			// Only the Modify_POIs end tag stores the last POI and returns; other end tags are
			// passed over.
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
		
		// Reached when the stream ends before Modify_POIs closes; the POI in progress is not
		// stored.
		return allOK;
	}

	/**
	 * Builds DDFOpAddSign items from Add_Sign elements, each filled by the children that follow it
	 * and stored when the next Add_Sign starts or Add_Signs closes. Elements before the first
	 * Add_Sign are passed over by the null check.
	 */
	private boolean addSigns(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpAddSign sign = null;
		while (parser.hasNext()) {
			/* repeat reading the data until we found new content */
			int xmlEvent = parser.next();

			// The default label comes first and has no break, so a handled start element falls
			// into the CHARACTERS case, which leaves the switch.
			switch (xmlEvent) {
			default:
				// Add_Sign stores the sign built so far and starts a new one; PVID is trimmed
				// before parsing and GDF_Feature_Code is accepted and ignored.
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
					// SignInformation and SignStrand are wrappers; leaving the switch lets their
					// children arrive as separate events.
					break;
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					// The context is recorded on the current sign.
					allOK &= parseAdditionalContext(parser, sign,
							collection.fileName);
				}
				/* Sign strand information */
				else if ("SignStrand".equals(parser.getLocalName())) {
					break;
				} else if ("OriginLinkID".equals(parser.getLocalName())) {
					// OriginLinkID and DestinationLinkID texts are trimmed and parsed as longs.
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
					// Each Text element becomes a new entry, created through the sign's inner
					// Entry class, filled from its attributes and text, and appended to signText
					// in document order.
					DDFOpAddSign.Entry entry = sign.new Entry();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							entry.language = parser.getAttributeValue(i);
						} else if ("EntryType".equals(parser.getAttributeLocalName(i))) {
							entry.entryType = parser.getAttributeValue(i);
						} else if ("TextType".equals(parser.getAttributeLocalName(i))) {
							entry.textType = parser.getAttributeValue(i);
						} else if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) {
							// SequenceNumber must be an int.
							entry.sequenceNumber = Integer.parseInt(parser
									.getAttributeValue(i));
						} else if ("DirectionCode".equals(parser.getAttributeLocalName(i))) {
							entry.directionCode = parser.getAttributeValue(i);
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					// Takes the first text event after the start tag as the entry text.
					parser.next();
					entry.text = parser.getText();
					sign.signText.add(entry);
				} else if ("Attributes".equals(parser.getLocalName())) {
					break;
				} else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					// StraightOnSign is true only when the value starts with Y; a null or empty
					// value gives false instead of failing.
					if ("StraightOnSign".equals(attTypeValue[0])) {
						sign.isStraightOnSign = (attTypeValue[1] == null || attTypeValue[1]
								.length() < 1) ? false
								: attTypeValue[1].charAt(0) == 'Y';
					} else {
						// Any other type is logged twice, first by type and value and then as an
						// unknown element naming the Attribute element the reader now sits on;
						// allOK is cleared.
						logger.error("Unknown Sign attribute: "
								+ attTypeValue[0] + " value=" + attTypeValue[1]);
						allOK = false;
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
				// Only the Add_Signs end tag stores the last sign and returns.
				if ("Add_Signs".equals(parser.getLocalName())) {
					if (sign != null) {
						collection.storeAdd(sign);
					}
					return allOK;
				}
				break;
			}
		}

		// Reached only when the stream ends before Add_Signs closes; the last sign is then not
		// stored.
		logger.warn("Questionable situation in Add_Signs: closing tag not found... line: "
				+ parser.getLocation().getLineNumber() + " in file " + collection.fileName );
		return allOK;
	}

	/**
	 * Builds DDFOpModifySign items from Modify_Sign elements. SignStrand and SignTexts carry an
	 * Operation attribute that is remembered in the two operation variables, and origin and
	 * destination link IDs are taken only while the strand operation is ADD. Sign texts are
	 * collected as entries on sign.signText. Start elements matching none of the names are passed
	 * over without a log, unlike in the other section methods.
	 */
	private boolean modifySigns(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {

		boolean allOK = true;
		DDFOpModifySign sign = null;
		// the entry of the open SignText, which its Text element completes
		DDFOpAddSign.Entry signTextEntry = null;
		// operation codes: DDFOperation.ADD ('A'), MODIFY ('M') or DELETE ('D')
		byte signTextOperation = -1;
		// Both operation variables live for the whole section, not per sign, so a value set for
		// one sign stays in force for later signs until another SignStrand or SignTexts sets it;
		// both start at -1 before any is seen.
		byte signStrandOperation = -1;

		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				// SignInformation is only a wrapper, so its children are handled as they arrive.
				if    ("SignInformation".equals(parser.getLocalName())) continue;

				else if ("Modify_Sign".equals(parser.getLocalName())) {
					// The previous sign is stored before a new one starts; PVID is trimmed and
					// GDF_Feature_Code is accepted and ignored.
					if (sign != null) collection.storeModify(sign);
					sign = new DDFOpModifySign(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i)))
							sign.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)));
						else { 
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}

				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, sign, collection.fileName);
					continue;
				}

				else if ("SignStrand".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if  ("Operation".equals(parser.getAttributeLocalName(i))) {
							// Only the first character of Operation is checked, so "Add" and "A"
							// both give ADD. The continue moves on to the next attribute and skips
							// the error log below. Any other value, or any other attribute name,
							// falls through to it.
							switch(parser.getAttributeValue(i).charAt(0)) {
							case 'A': signStrandOperation = DDFOperation.ADD; continue;
							case 'M': signStrandOperation = DDFOperation.MODIFY; continue;
							case 'D': signStrandOperation = DDFOperation.DELETE; continue;
							}
						}
						logAttributeError(parser, i, collection.fileName);
						allOK = false;
					}
					continue;
				}

				else if ("OriginLinkID".equals(parser.getLocalName())) {
					// When the strand operation is not ADD the reader stays on the start tag, and
					// the loop skips the ID text as a character event, so the ID is not stored.
					if (signStrandOperation == DDFOperation.ADD) {
						if (sign != null) {
							parser.next(); //advance to chars
							sign.orgiginLinkId = Long.parseLong(parser.getText().trim());
						}
					}
					// OriginLinkID is handled the same way whether or not a sign exists.
					continue;
				}

				else if ("DestinationLinkID".equals(parser.getLocalName())) {
					if (signStrandOperation == DDFOperation.ADD) {
						if (sign != null) {
							parser.next(); //advance to chars
							sign.destinationLinkId = Long.parseLong(parser.getText().trim());
						}
					}
					continue;
				}

				else if ("SignTexts".equals(parser.getLocalName())) {
					// SignTexts only records its operation; any other attribute, or an Operation
					// value starting with a letter other than A, M or D, is logged and clears
					// allOK.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Operation".equals(parser.getAttributeLocalName(i))) {
							switch(parser.getAttributeValue(i).charAt(0)) {
							case 'A': signTextOperation = DDFOperation.ADD; continue;
							case 'M': signTextOperation = DDFOperation.MODIFY; continue;
							case 'D': signTextOperation = DDFOperation.DELETE; continue;
							}
						}
						logAttributeError(parser, i, collection.fileName);
						allOK = false;
					}
					continue;
				}

				else if ("SignText".equals(parser.getLocalName())) {
					// sign must not be null here, because the inner-class creation dereferences
					// it. This entry is filled from the attributes, added to sign.signText, and
					// gets its text from the Text element that follows.
					DDFOpAddSign.Entry entry = signTextEntry = sign.new Entry();
					sign.signText.add(entry);
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if      ("Language_Code".equals(parser.getAttributeLocalName(i))) entry.language = parser.getAttributeValue(i);
						else if ("EntryType".equals(parser.getAttributeLocalName(i))) entry.entryType = parser.getAttributeValue(i);
						else if ("TextType".equals(parser.getAttributeLocalName(i))) entry.textType = parser.getAttributeValue(i);
						else if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) entry.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i));
						else if ("DirectionCode".equals(parser.getAttributeLocalName(i))) entry.directionCode = parser.getAttributeValue(i);
						else {
							// An Operation attribute on SignText also sets signTextOperation; the
							// continue inside the switch moves to the next attribute, so only an
							// unmatched value reaches the log below.
							if ("Operation".equals(parser.getAttributeLocalName(i))) {
								switch(parser.getAttributeValue(i).charAt(0)) {
								case 'A': signTextOperation = DDFOperation.ADD; continue;
								case 'M': signTextOperation = DDFOperation.MODIFY; continue;
								case 'D': signTextOperation = DDFOperation.DELETE; continue;
								}
							}
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}

				else if ("Text".equals(parser.getLocalName())) {
					// Uses the entry left open by a preceding SignText, or creates a new one.
					// Example: SignText then Text gives one entry, added when SignText was seen; a
					// Text with no SignText before it gets a fresh entry, added below. Text
					// accepts no DirectionCode, unlike SignText.
					DDFOpAddSign.Entry entry = signTextEntry != null ? signTextEntry : sign.new Entry();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if      ("Language_Code".equals(parser.getAttributeLocalName(i))) entry.language = parser.getAttributeValue(i);
						else if ("EntryType".equals(parser.getAttributeLocalName(i))) entry.entryType = parser.getAttributeValue(i);
						else if ("TextType".equals(parser.getAttributeLocalName(i))) entry.textType = parser.getAttributeValue(i);
						else if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) entry.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i));
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					// The first text event after the start tag becomes the entry text.
					parser.next(); //step to chars
					entry.text = parser.getText();
					// Appends only a freshly created entry, since an entry from SignText is
					// already in the list.
					if (entry != signTextEntry)
						sign.signText.add(entry);
					// Clearing the pending entry means a second Text after one SignText starts an
					// entry of its own.
					signTextEntry = null;
					continue;
				}
				
				else if ("Attributes".equals(parser.getLocalName()));
					
				else if ("Attribute".equals(parser.getLocalName())) {
					// Attributes before the first Modify_Sign are skipped without calling
					// parseAttribute, so their Type and Value children reach this loop and are
					// passed over as unmatched names.
					if (sign == null) continue;
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					if ("StraightOnSign".equals(attTypeValue[0])) {
						sign.isStraightOnSign = !(attTypeValue[1] == null || attTypeValue[1].length() < 1) ? attTypeValue[1].charAt(0) == 'Y' : false;
					}
					else {
						logger.error("Unknown Sign attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
						allOK = false;
						logElementUnkown(parser, collection.fileName);
					}
					// Set after either branch, so an unknown attribute type also overwrites
					// straightOnOperation with its Operation value.
					sign.straightOnOperation = DDFOperation.operationNameToConst(attTypeValue[2]);
				}
				// The empty Attributes branch and any unmatched start element end up here.
				break;
			case XMLStreamConstants.END_ELEMENT:
				 // Only the Modify_Signs end tag stores the last sign and returns.
				 if ("Modify_Signs".equals(parser.getLocalName())) {
					if (sign != null) collection.storeModify(sign);
					return allOK;
				}
				break;
			}
		}
		// Reached only when the stream ends before Modify_Signs closes; the last sign is then not
		// stored.
		logger.warn("Questionable situation in Add_Signs: closing tag not found... line: " + parser.getLocation().getLineNumber() + " in file " + collection.fileName);
		return allOK;
	}

	/**
	 * Reads a POIActualAddress element into a new ActualAddress owned by the POI and adds it to
	 * the POI at the closing tag. It accepts any DDFOpAddPOI, including the DDFOpModifyPOI objects
	 * passed by modifyPOIs. If the stream ends before the closing tag, the address is not added.
	 */
	private boolean parsePOIActualAddress(XMLStreamReader parser, DDFOpAddPOI poi, String fileName) throws XMLStreamException {

		boolean allOK = true;
		DDFOpAddPOI.ActualAddress accAdd = poi.new ActualAddress();
		
		// A failure while reading the attributes is logged as a warning and parsing goes on;
		// Operation is accepted and ignored.
		try {
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				if ("Language_Code".equals(parser.getAttributeLocalName(i)))
					accAdd.language_Code = parser.getAttributeValue(i);
				else if ("Operation".equals(parser.getAttributeLocalName(i)));
				else {
					allOK = false;
					logAttributeError(parser, i, fileName);
				}
			}
		}
		catch (Throwable t) {
			logger.warn("Cannot read language code @line: " + parser.getLocation().getLineNumber() + " in file: " + fileName, t);
		}
		
		// Runs from the start tag to the POIActualAddress end tag.
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				// Each recognised child stores the first text event after its start tag in the
				// matching address field.
				if    ("FullActualAddress".equals(parser.getLocalName())) {
					parser.next();
					accAdd.fullActualAddress = parser.getText();
				}
				else if ("TransFullActualAddress".equals(parser.getLocalName())) {
					parser.next();
					accAdd.transFullActualAddress = parser.getText();
				}
				else if ("POIActualStreetName".equals(parser.getLocalName())) {
					parser.next();
					accAdd.actualStreetName = parser.getText();
				}
				else if ("POIActualPostalCode".equals(parser.getLocalName())) {
					parser.next();
					accAdd.actualPostalCode = parser.getText();
				}
				else if ("POIActualCity".equals(parser.getLocalName())) {
					parser.next();
					accAdd.actualCity = parser.getText();
				}
				else if ("POIActualHouseNumber".equals(parser.getLocalName())) {
					parser.next();
					accAdd.actualHousenumber = parser.getText();
				}
				else {
					// An unknown child is logged and skipped; its own children, if any, then
					// arrive here and are tested the same way.
					allOK = false;
					logElementUnkown(parser, fileName);
					continue;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				// Only the closing POIActualAddress tag adds the address to the POI.
				if ("POIActualAddress".equals(parser.getLocalName())) {
					poi.addActualAddress(accAdd);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}
		
	/**
	 * Builds DDFOpAddNode items from Add_Node elements with their coordinates, AlignedNode
	 * attribute and context, storing each when the next Add_Node starts or Add_Nodes closes. Every
	 * branch of the default case ends in continue except the empty Attributes one, which falls
	 * through to the END_ELEMENT case.
	 */
	private boolean addNodes(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		
		boolean allOK = true;
		DDFOpAddNode node = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 if    ("Add_Node".equals(parser.getLocalName())) {
					if (node != null) collection.storeAdd(node);
					node = new DDFOpAddNode(parser.getLocation().getLineNumber());
					// PVID and GDF_Feature_Code are parsed untrimmed; any other attribute clears
					// allOK.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							node.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							node.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					continue;
				}
				else if ("Coordinates".equals(parser.getLocalName())) {
					double[][] coordsXYZ = parseCoordinatesXYZ(parser, collection.fileName);
					// Exactly one triple is expected; a longer array is logged and clears allOK,
					// but row 0 is still used, and an empty or null array fails on the index
					// below.
					if (coordsXYZ.length != 1) {
						logger.error("Node coordinates are length is not 1 - nodes with more than one coordinate are not spec conform  in file " + collection.fileName + " line " + parser.getLocation().getLineNumber());
						allOK = false;
					}
					// Coordinates before the first Add_Node are still parsed, which moves the
					// reader past them, and then dropped.
					if (node == null) continue;
					// X and Y are scaled by 100000 and truncated toward zero, Z is truncated: 8.5,
					// 49.25 and 112.9 become 850000, 4925000 and 112.
					node.x = (int)(coordsXYZ[0][0] * 100000.0);
					node.y = (int)(coordsXYZ[0][1] * 100000.0);
					node.z = (int)(coordsXYZ[0][2]);
					continue;
				}
				else if ("Attributes".equals(parser.getLocalName()));
					
				else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					// The type is checked only to log an error; isAligned is then set from the
					// value in either case, and allOK is unchanged. A value starting with Y gives
					// true; a null or empty value gives false.
					if (!"AlignedNode".equals(attTypeValue[0]))
						logger.error("Unknown Node attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
					if (node == null) continue;
					node.isAligned = !(attTypeValue[1] == null || attTypeValue[1].length() < 1) ? attTypeValue[1].charAt(0) == 'Y' : false;
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, node, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			// Only the Attributes start tag falls through from above; its name never equals
			// Add_Nodes, so it just breaks.
			case XMLStreamConstants.END_ELEMENT:
				 if ("Add_Nodes".equals(parser.getLocalName())) {
					if (node != null) collection.storeAdd(node);
					return allOK;
				}
				break;
			}
		}
		// Reached only if the stream ends first; the last node is then not stored.
		return allOK;
	}
	
	/**
	 * Builds DDFOpDeleteLink items from Delete_Link elements, storing each with storeDelete when
	 * the next one starts or Delete_Links closes. Every branch of the default case ends in
	 * continue, so start tags never reach the END_ELEMENT case.
	 */
	private boolean deleteLinks(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
	
		boolean allOK = true;
		DDFOpDeleteLink currentLink = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 // Delete_Link stores the previous item and starts a new one from its attributes.
				 if ("Delete_Link".equals(parser.getLocalName())) {
					if (currentLink != null) collection.storeDelete(currentLink);
					currentLink = new DDFOpDeleteLink(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							currentLink.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							currentLink.featureCode = parser.getAttributeValue(i);
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if ("DeletionType".equals(parser.getAttributeLocalName(i))) {
							// DeletionType is kept as raw text.
							currentLink.deletionType = parser.getAttributeValue(i);
						}
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}
				else if ("ReplacementLinkID".equals(parser.getLocalName())) {
					// ReplacementLinkID elements before the first Delete_Link are skipped;
					// otherwise each one's untrimmed text is parsed as a long and added to the
					// link, so a link may collect several.
					if (currentLink == null) continue;
					parser.next();
					currentLink.addReplacementLink(Long.parseLong(parser.getText()));
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			case XMLStreamConstants.END_ELEMENT:
				 // Only the Delete_Links end tag stores the last item and returns.
				 if ("Delete_Links".equals(parser.getLocalName())) {
					if (currentLink != null) collection.storeDelete(currentLink);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}
	
	/**
	 * Same structure as deleteLinks for Delete_PointAddress elements, which accept PVID,
	 * Feature_Code and GDF_Feature_Code and an optional AdditionalContext; any other child is
	 * logged as unknown.
	 */
	private boolean deletePointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		
		boolean allOK = true;
		DDFOpDeletePointAddress curPointAddress = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 if ("Delete_PointAddress".equals(parser.getLocalName())) {
					if (curPointAddress != null) collection.storeDelete(curPointAddress);
					curPointAddress = new DDFOpDeletePointAddress(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							curPointAddress.featureCode = parser.getAttributeValue(i);
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			case XMLStreamConstants.END_ELEMENT:
				 // Only the section's end tag stores the last item; if the stream ends first it is
				 // not stored.
				 if ("Delete_PointAddresses".equals(parser.getLocalName())) {
					if (curPointAddress != null) collection.storeDelete(curPointAddress);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}
	
	/**
	 * Same structure for Delete_MicroPointAddress elements; Feature_Code is not accepted here and
	 * is logged as an unknown attribute.
	 */
	private boolean deleteMicroPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException{
		
		boolean allOK = true;
		DDFOpDeleteMicroPointAddress curMicroPointAddress = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 if ("Delete_MicroPointAddress".equals(parser.getLocalName())) {
					if (curMicroPointAddress != null) collection.storeDelete(curMicroPointAddress);
					curMicroPointAddress = new DDFOpDeleteMicroPointAddress(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							curMicroPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, curMicroPointAddress, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			case XMLStreamConstants.END_ELEMENT:
				 if ("Delete_MicroPointAddresses".equals(parser.getLocalName())) {
					if (curMicroPointAddress != null) collection.storeDelete(curMicroPointAddress);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}

	//single delete operations (no collection element), each of which may carry an AdditionalContext
	private boolean parseDeleteOperation(XMLStreamReader parser, DDFOpCollection collection, String elmName) throws XMLStreamException {

		// A new DDFOpDeleteGeneric is created only when a PVID attribute is found, and it keeps
		// the element's own name, such as Delete_Node. An item without PVID creates nothing, and
		// its AdditionalContext goes to the previous item. The section ends on the end tag named
		// by elmName; if the stream ends first the method returns false and the last item is not
		// stored.
		boolean allOK = true;
		DDFOpDeleteGeneric delOp = null;
		while(parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue;
			default:
				 // Any of the five single delete names is accepted whatever the enclosing section,
				 // so a Delete_POI inside Delete_Nodes is stored like the others.
				 if (("Delete_Node".equals(parser.getLocalName()))      ||
					  ("Delete_Sign".equals(parser.getLocalName()))     ||
					  ("Delete_Condition".equals(parser.getLocalName()))||
					  ("Delete_POI".equals(parser.getLocalName()))      ||
					  ("Delete_Lane".equals(parser.getLocalName()))) {
				
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							// The previous item is stored at the moment the next PVID is read.
							if (delOp != null) collection.storeDelete(delOp);
							delOp = new DDFOpDeleteGeneric(parser.getLocation().getLineNumber(), parser.getLocalName());
							delOp.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)));
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i)));
						else if ("Condition_Type".equals(parser.getAttributeLocalName(i)));
						else {
							// Attributes other than PVID, GDF_Feature_Code, Feature_Code and
							// Condition_Type are logged and clear allOK; those three are accepted
							// and ignored.
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					continue;
				}
				else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, delOp, collection.fileName);
					continue;
				}
				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
					continue;
				}
			case XMLStreamConstants.END_ELEMENT:
				 // elmName is the section name passed in by readDDFFile, for example Delete_Nodes.
				 if   (elmName.equals(parser.getLocalName())) {
					 if (delOp != null) collection.storeDelete(delOp);
					 return allOK;
				}
				break;
			}
		}
		// Unlike the other section methods, running out of events returns false here.
		return false;
	}

	/**
	 * Builds DDFOpModifyNode items from Modify_Node elements and stores them with storeModify when
	 * the next one starts or Modify_Nodes closes. Coordinates and Attribute children that come
	 * before the first Modify_Node are read and dropped.
	 */
	private boolean modifyNodes(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyNode node = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				// Skipped events use break here, which leaves the switch and continues the loop.
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Modify_Nodes".equals(parser.getLocalName())) {
					if (node != null)
						collection.storeModify(node);
					return allOK;
				}
				break;
			default:
				if ("Modify_Node".equals(parser.getLocalName())) {
					if (node != null) {
						collection.storeModify(node);
					}
					node = new DDFOpModifyNode(parser.getLocation()
							.getLineNumber());
					// PVID and GDF_Feature_Code are parsed untrimmed; other attributes clear
					// allOK.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							node.pvid = Long.parseLong(parser
									.getAttributeValue(i));
						} else if ("GDF_Feature_Code".equals(parser
								.getAttributeLocalName(i))) {
							node.gdfFeatureCode = Integer.parseInt(parser
									.getAttributeValue(i));
						} else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, node,
							collection.fileName);
				} else if ("Coordinates".equals(parser.getLocalName())) {
					double[][] coordsXYZ = parseCoordinatesXYZ(parser,
							collection.fileName);
					// A coordinate count other than one is logged and clears allOK, yet row 0 is
					// still used when present.
					if (coordsXYZ.length != 1) {
						logger
								.error("Node coordinates are length is not 1 - nodes with more than one coordinate are not spec conform  in file "
										+ collection.fileName
										+ " line "
										+ parser.getLocation()
												.getLineNumber());
						allOK = false;
					}
					if (null != node) {
						// Scaling as in addNodes: degrees times 100000, truncated toward zero.
						node.x = (int) (coordsXYZ[0][0] * 100000);
						node.y = (int) (coordsXYZ[0][1] * 100000);
						node.z = (int) (coordsXYZ[0][2]);
					}
				} else if ("Attributes".equals(parser.getLocalName())) {
				} else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					// Any type, known or not, goes on to set isAligned; the test only decides
					// whether to log.
					if (!"AlignedNode".equals(attTypeValue[0])) {
						logger.error("Unknown Node attribute: "
								+ attTypeValue[0] + " value="
								+ attTypeValue[1]);
					}
					if (null != node) {
						// Unlike addNodes, the value is used without a null or empty check.
						node.isAligned = attTypeValue[1].charAt(0) == 'Y';
					}
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
			}
		}
		return allOK;
	}

	/**
	 * Reads Modify_Condition elements into DDFOpAddCondition objects stored with storeModify. An
	 * Attribute is tried first as an access characteristic on the condition's DDFAccess, created
	 * on first use, with no operation recorded because mod is null; then through the condition's
	 * storeAttribute. Only when both reject it is it logged and allOK cleared.
	 */
	private boolean modifyConditions(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpAddCondition cond = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Modify_Conditions".equals(parser.getLocalName())) {
					if (cond != null)
						collection.storeModify(cond);
					return allOK;
				}
				break;
			default:
				if ("Attributes".equals(parser.getLocalName())) {
				} else if ("Attribute".equals(parser.getLocalName())) {
					// Attributes before the first Modify_Condition are skipped without
					// parseAttribute, so their Type and Value children reach the else branch and
					// are logged as unknown.
					if (cond == null)
						continue;
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					if (cond.acc == null)
						cond.acc = new DDFAccess();
					if (false == applyAccessCharacteristics(cond.acc,
							attTypeValue, null)) {
						if (false == cond.storeAttribute(attTypeValue)) {
							logger
									.error("Unknown modify-condition attribute "
											+ "Type:"
											+ attTypeValue[0]
											+ " Value:"
											+ attTypeValue[1]
											+ " op:" + attTypeValue[2] + " in line "
											+ parser.getLocation()
													.getLineNumber()
											+ " of file " + collection.fileName
											+ " condition type: "
											+ cond.conditionType);
							allOK = false;
						}
					}
				} else if ("Modify_Condition".equals(parser.getLocalName())) {
					if (cond != null)
						collection.storeModify(cond);
					cond = new DDFOpAddCondition(parser.getLocation()
							.getLineNumber());
					// Condition_Type is an int and PVID a long, both parsed untrimmed.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Condition_Type".equals(parser
								.getAttributeLocalName(i))) {
							cond.conditionType = Integer.parseInt(parser
									.getAttributeValue(i));
						} else if ("PVID".equals(parser.getAttributeLocalName(i))) {
							cond.pvid = Long
									.parseLong(parser.getAttributeValue(i));
						} else if ("Operation".equals(parser
								.getAttributeLocalName(i))) {
							// Operation must read exactly Modify, case included; any other value
							// is logged and clears allOK, though the condition is still built.
							if (!parser.getAttributeValue(i).equals("Modify")) {
								logger.error("modify-Condition "
										+ "with invalid operation type "
										+ parser.getAttributeValue(i));
								allOK = false;
							}
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, cond,
							collection.fileName);
				} else if ("LaneStrand".equals(parser.getLocalName())) {
					// Lane and link strands are appended to the current condition.
					allOK &= parseLaneStrand(parser, cond, collection.fileName);
				} else if ("LinkStrand".equals(parser.getLocalName())) {
					allOK &= parseLinkStrand(parser, cond, collection.fileName);
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
			}
		}
		return allOK;
	}

	/**
	 * Reads Add_Condition elements into DDFOpModifyCondition objects stored with storeAdd. An
	 * Attribute goes to storeAttribute first and then to the access characteristics; if both
	 * reject it, an error is logged and the type is checked for Direction and DirectionClosure,
	 * parsed as ints; any other type runs the access check once more and, when it fails again,
	 * logs a second error and clears allOK.
	 */
	private boolean addConditions(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyCondition condition = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Add_Conditions".equals(parser.getLocalName())) {
					if (condition != null)
						collection.storeAdd(condition);
					return allOK;
				}
				break;
			default:
				if ("Attribute".equals(parser.getLocalName())) {
					// Attributes before the first Add_Condition are skipped without
					// parseAttribute, so their Type and Value children reach the else branch and
					// are logged as unknown.
					if (condition == null)
						continue;
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					// Example: Type Direction, Value 2, accepted by neither store: the first error
					// is logged, direction becomes 2 and allOK stays true.
					if (false == condition.storeAttribute(attTypeValue)) {
						if (false == applyAccessCharacteristics(
								condition.access, attTypeValue, null)) {
							logger.error("Unknown add-condition attribute in file "
									+ collection.fileName
									+ " line "
									+ parser.getLocation().getLineNumber()
									+ " attType="
									+ attTypeValue[0]
									+ " value="
									+ attTypeValue[1]
									+ " condition type: "
									+ condition.conditionType);
							if ("Direction".equals(attTypeValue[0])) {
								condition.direction = Integer
										.parseInt(attTypeValue[1]);
							} else if ("DirectionClosure"
									.equals(attTypeValue[0])) {
								condition.directionClosure = Integer
										.parseInt(attTypeValue[1]);
							} else if (!applyAccessCharacteristics(
									condition.access, attTypeValue, null)) {
								allOK = false;
								logger.error("Unknown condition attribute in file "
										+ collection.fileName
										+ " line "
										+ parser.getLocation()
												.getLineNumber()
										+ " attType="
										+ attTypeValue[0]
										+ " value="
										+ attTypeValue[1]);
							}
						}
					}
				} else if ("Add_Condition".equals(parser.getLocalName())) {
					if (condition != null)
						collection.storeAdd(condition);
					condition = new DDFOpModifyCondition(parser.getLocation()
							.getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("Condition_Type".equals(parser
								.getAttributeLocalName(i))) {
							condition.conditionType = Integer.parseInt(parser
									.getAttributeValue(i));
						} else if ("PVID".equals(parser.getAttributeLocalName(i))) {
							condition.pvid = Long.parseLong(parser
									.getAttributeValue(i));
						} else if ("Operation".equals(parser
								.getAttributeLocalName(i))) {
							// Operation must read exactly add in lower case; Add is logged as
							// invalid and clears allOK.
							if (!parser.getAttributeValue(i).equals("add")) {
								logger.error("add-Condition "
										+ "with invalid operation type "
										+ parser.getAttributeValue(i));
								allOK = false;
							}
						} else {
							// Unknown attributes on Add_Condition are logged but leave allOK
							// unchanged.
							logAttributeError(parser, i, collection.fileName);
						}
					}
				} else if ("LinkStrand".equals(parser.getLocalName())) {
					// parseLinkStrand takes a DDFOpAddCondition, so DDFOpModifyCondition is
					// accepted here as its subtype.
					allOK &= parseLinkStrand(parser, condition,
							collection.fileName);
				} else if ("LaneStrand".equals(parser.getLocalName())) {
					allOK &= parseLaneStrand(parser, condition,
							collection.fileName);
				} else if ("Attributes".equals(parser.getLocalName())) {
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, condition,
							collection.fileName);
				} else {
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
			}
		}
		return allOK;
	}

	/**
	 * Appends a new Strand to the condition's lane strand list, created with room for two, and
	 * fills it until the LaneStrand end tag: each LaneID adds an ID to the strand's list in
	 * document order and NodeID sets its node. Unknown XML attributes on LaneStrand are logged but
	 * do not clear allOK, unlike in parseLinkStrand.
	 */
	private boolean parseLaneStrand(XMLStreamReader parser,
			DDFOpAddCondition condition, String fileName)
			throws XMLStreamException {
		boolean allOK = true;
		if (null == condition.laneStrands) {
			condition.laneStrands = new ArrayList<DDFOpAddCondition.Strand>(2);
		}
		condition.laneStrands.add(condition.new Strand());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if ("Operation".equals(parser.getAttributeLocalName(i))) {
				// The strand just appended is the last in the list, so size() - 1 addresses it
				// here and below.
				condition.laneStrands.get(condition.laneStrands.size() - 1).operationType = DDFOperation
						.operationNameToConst(parser.getAttributeValue(i));
			} else {
				logAttributeError(parser, i, fileName);
			}
		}
		// Runs until the LaneStrand end tag; inner end tags are passed over.
		while (parser.hasNext()) {
			int xmlEvtLaneStrand = parser.next();
			switch (xmlEvtLaneStrand) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("LaneStrand".equals(parser.getLocalName())) {
					return allOK;
				}
				break;
			default:
				if ("LaneID".equals(parser.getLocalName())) {
					// ID texts are parsed untrimmed as longs.
					parser.next();
					condition.laneStrands.get(condition.laneStrands.size() - 1).strandIDList
							.add(Long.parseLong(parser.getText()));
				} else if ("NodeID".equals(parser.getLocalName())) {
					// A second NodeID replaces the first.
					parser.next();
					condition.laneStrands
							.get(condition.laneStrands.size() - 1).nodeId = Long
							.parseLong(parser.getText());
				} else {
					allOK = false;
					logElementUnkown(parser, fileName);
				}
			}
		}
		return allOK;
	}

	/**
	 * Same as parseLaneStrand for LinkStrand with LinkID children, except that an unknown XML
	 * attribute also clears allOK.
	 */
	private boolean parseLinkStrand(XMLStreamReader parser,
			DDFOpAddCondition condition, String fileName)
			throws XMLStreamException {
		boolean allOK = true;
		if (null == condition.linkStrands) {
			condition.linkStrands = new ArrayList<DDFOpAddCondition.Strand>(2);
		}
		// Each LinkStrand element adds one strand; several strands on a condition keep document
		// order.
		condition.linkStrands.add(condition.new Strand());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if ("Operation".equals(parser.getAttributeLocalName(i))) {
				condition.linkStrands.get(condition.linkStrands.size() - 1).operationType = DDFOperation
						.operationNameToConst(parser.getAttributeValue(i));
			} else {
				logAttributeError(parser, i, fileName);
				allOK = false;
			}
		}
		while (parser.hasNext()) {
			int xmlEvtLinkStrand = parser.next();
			switch (xmlEvtLinkStrand) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("LinkStrand".equals(parser.getLocalName())) {
					return allOK;
				}
				break;
			default:
				if ("LinkID".equals(parser.getLocalName())) {
					parser.next();
					condition.linkStrands.get(condition.linkStrands.size() - 1).strandIDList
							.add(Long.parseLong(parser.getText()));
				} else if ("NodeID".equals(parser.getLocalName())) {
					parser.next();
					condition.linkStrands
							.get(condition.linkStrands.size() - 1).nodeId = Long
							.parseLong(parser.getText());
				} else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
			}
		}
		return allOK;
	}

	/**
	 * Reads a Modify_Links section. Each changed part sets its modified flag, and some also set
	 * their op field to DDFOperation.MODIFY.
	 */
	private boolean modifyLinks(XMLStreamReader parser,
			DDFOpCollection collection) throws XMLStreamException {
		// Modify_Link starts a new DDFOpModifyLink after storing the previous one, so children
		// before it meet a null link. Attributes go through applyLinkAttribute with the link
		// passed as both target and modify record, so values and their operations land on the same
		// object.
		boolean allOK = true;
		DDFOpModifyLink currentLink = null;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Modify_Links".equals(parser.getLocalName())) {
					if (currentLink != null) {
						collection.storeModify(currentLink);
					}
					return allOK;
				}
				break;
			default:
				if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, currentLink,
							collection.fileName);
				} else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					// applyLinkAttribute returns false for an unknown type without logging it, so
					// such an attribute clears allOK silently.
					allOK &= applyLinkAttribute(currentLink, attTypeValue,
							currentLink);
				} else if ("LinkStreetNames".equals(parser.getLocalName())
						|| "StreetName".equals(parser.getLocalName())) {
					if (currentLink == null)
						continue;
					currentLink.linkStreetNamesModified = true;
					// parseStreetnames starts on either LinkStreetNames or StreetName and returns
					// at the first StreetName or LinkStreetNames end tag; later StreetName
					// elements come back to this branch one at a time.
					allOK &= parseStreetnames(parser, currentLink,
							collection.fileName);
					currentLink.opNames = DDFOperation.MODIFY;
				} else if ("LinkTopology".equals(parser.getLocalName())
						|| "Attributes".equals(parser.getLocalName())) {
					// Only the flag is set for LinkTopology; its StartNodeID and EndNodeID
					// children are handled by their own branches below.
					if ("LinkTopology".equals(parser.getLocalName())) {
						currentLink.linkTopologyModified = true;
					}
				} else if ("StartNodeID".equals(parser.getLocalName())) {
					parser.next(); // xmlEvent = 4 (characters)
					// The text is consumed before the null check, so a node ID with no current
					// link is stepped over.
					if (currentLink == null)
						continue;
					currentLink.startNodeID = Long.parseLong(parser.getText());
					currentLink.opStartNodeID = DDFOperation.MODIFY;
				} else if ("EndNodeID".equals(parser.getLocalName())) {
					parser.next(); // xmlEvent = 4 (characters)
					if (currentLink == null)
						continue;
					currentLink.endNodeID = Long.parseLong(parser.getText());
					currentLink.opEndNodeID = DDFOperation.MODIFY;
				} else if ("Coordinates".equals(parser.getLocalName())) {
					if (currentLink == null)
						continue;
					currentLink.linkCoordinatesModified = true;
					// The whole coordinate array is kept, unscaled.
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser,
							collection.fileName);
					currentLink.opCoordinates = DDFOperation.MODIFY;
				} else if ("LinkAdminReference".equals(parser.getLocalName())) {
					// The flag is set before parsing, so it stays set even when the reference is
					// malformed.
					currentLink.linkAdminReferenceModified = true;
					allOK &= parseAdminReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkPostalReference".equals(parser.getLocalName())) {
					currentLink.linkPostalReferenceModified = true;
					allOK &= parsePostalReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkZoneReference".equals(parser.getLocalName())) {
					currentLink.linkZoneReferenceModified = true;
					allOK &= parseLinkZoneReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkTMCs".equals(parser.getLocalName())) {
					// LinkTMCs are only validated by parseLinkTMCs; no modified flag is set for
					// them.
					allOK &= parseLinkTMCs(parser, currentLink,
							collection.fileName);
				} else if ("Modify_Link".equals(parser.getLocalName())) {
					if (currentLink != null) {
						collection.storeModify(currentLink);
					}
					currentLink = new DDFOpModifyLink(parser.getLocation()
							.getLineNumber());
					// PVID is trimmed; GDF_Feature_Code is parsed as an int.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser
									.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser
									.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName)) {
							currentLink.gdfFeatureCode = Integer
									.parseInt(parser.getAttributeValue(i));
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
			}
		}
		return allOK;
	}

	/**
	 * Builds DDFOpAddLink items from Add_Link elements and their children, storing each with
	 * storeAdd when the next Add_Link starts or Add_Links closes. Unlike modifyLinks, it reads
	 * LinkTopology as a fixed sequence and sets no modified flags.
	 */
	private boolean addLinks(XMLStreamReader parser, DDFOpCollection collection)
			throws XMLStreamException {
		DDFOpAddLink currentLink = null;
		boolean allOK = true;
		while (parser.hasNext()) {
			int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamReader.CHARACTERS:
			case XMLStreamReader.COMMENT:
			case XMLStreamReader.END_DOCUMENT:
			case XMLStreamReader.CDATA:
				break;
			case XMLStreamReader.END_ELEMENT:
				if ("Add_Links".equals(parser.getLocalName())) {
					if (currentLink != null) {
						collection.storeAdd(currentLink);
					}
					return allOK;
				}
				break;
			default:
				String elmLocalName = parser.getLocalName();
				if ("Attribute".equals(elmLocalName)) {
					String[] attTypeValue = parseAttribute(parser,
							collection.fileName);
					// mod is null, so applyLinkAttribute writes only values and access flags onto
					// the link; an unknown type returns false and clears allOK.
					allOK &= applyLinkAttribute(currentLink, attTypeValue, null);
				} else if ("LinkStreetNames".equals(elmLocalName)
						|| "StreetName".equals(elmLocalName)) {
					// Each StreetName reaches parseStreetnames in its own call, as in modifyLinks.
					allOK &= parseStreetnames(parser, currentLink,
							collection.fileName);
				} else if ("Attributes".equals(elmLocalName)) {
				} else if ("Coordinates".equals(elmLocalName)) {
					// Coordinates before the first Add_Link are left to this loop, which then logs
					// CoordinateArray as an unknown element.
					if (currentLink == null)
						continue;
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser,
							collection.fileName);
				} else if ("Add_Link".equals(elmLocalName)) {
					if (currentLink != null) {
						collection.storeAdd(currentLink);
					}
					currentLink = new DDFOpAddLink(parser.getLocation()
							.getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser
									.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser
									.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName)) {
							currentLink.gdfFeatureCode = Integer
									.parseInt(parser.getAttributeValue(i));
						} else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else if ("LinkTopology".equals(elmLocalName)) {
					// LinkTopology is read by position: the first child's text is the start node
					// and the second child's text the end node, whatever their names. With no
					// current link the walk stops after the first text, and the loop then logs the
					// second child as unknown.
					parser.nextTag(); /* StartNodeID start tag */
					parser.next(); /* StartNodeID text */
					if (currentLink == null)
						continue;
					// Both node IDs are trimmed and parsed as longs.
					currentLink.startNodeID = Long.parseLong(parser.getText()
							.trim());
					parser.nextTag(); /* StartNodeID end tag */
					parser.nextTag(); /* EndNodeID start tag */
					parser.next(); /* EndNodeID text */
					// Leaves the reader on the end node text; the remaining end tags are passed
					// over by the loop.
					currentLink.endNodeID = Long.parseLong(parser.getText()
							.trim());
				} else if ("AdditionalContext".equals(elmLocalName)) {
					allOK &= parseAdditionalContext(parser, currentLink,
							collection.fileName);
				} else if ("LinkTMCs".equals(elmLocalName)) {
					allOK &= parseLinkTMCs(parser, currentLink,
							collection.fileName);
				} else if ("LinkAdminReference".equals(elmLocalName)) {
					allOK &= parseAdminReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkPostalReference".equals(elmLocalName)) {
					allOK &= parsePostalReference(parser, currentLink,
							collection.fileName);
				} else if ("LinkZoneReference".equals(elmLocalName)) {
					// The published flag is set before parsing, so it stays set even when the zone
					// reference is malformed.
					currentLink.linkZoneReferencePublished = true;
					allOK &= parseLinkZoneReference(parser, currentLink,
							collection.fileName);
				} else {
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
			}
		}
		return allOK;
	}

    /**
     * Builds DDFOpAddPointAddress items from Add_PointAddress elements, storing each when the next
     * starts or the section closes, and passes link references, coordinates and address
     * information to their helpers with the current item.
     */
    private boolean addPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
        DDFOpAddPointAddress curPointAddress = null;

        boolean allOK = true;

        // assumes parser points at tag before Add_PointAddresses
        while (parser.hasNext()) {
            // Runs until the Add_PointAddresses end tag; inner end tags are passed over.
            int xmlEvent = parser.next();
            switch (xmlEvent) {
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
                    break;
                }

                default: {
                    String elmLocalName = parser.getLocalName();
                    if ("AdditionalContext".equals(elmLocalName))
                        allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
                    else if ("Attributes".equals(elmLocalName)) {
                    } else if ("Attribute".equals(elmLocalName)) {
                        String[] attTypeValue = parseAttribute(parser, collection.fileName);
                        // Only the Enhanced attribute type is known; any other returns false and
                        // clears allOK.
                        allOK &= applyPointAddressAttributes(curPointAddress,attTypeValue,null);
                    } else if ("LinkReferences".equals(elmLocalName))
                        allOK &= parseLinkReferences(parser, curPointAddress, collection.fileName);
                    else if ("PointAddressCoordinates".equals(elmLocalName))
                        allOK &= parsePointAddressCoordinates(parser, curPointAddress, collection.fileName);
                    else if ("Add_PointAddress".equals(elmLocalName)) {
                        // The previous item is stored before a new one starts; PVID is trimmed.
                        if (curPointAddress != null) {
                            collection.storeAdd(curPointAddress); //Store last PointAddress
                        }
                        curPointAddress = new DDFOpAddPointAddress(parser.getLocation().getLineNumber());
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
                    } else if ("PointAddressInformation".equals(elmLocalName))
                        allOK &= parsePointAddressInformation(parser, curPointAddress, collection.fileName);
                    else {
                        // Unknown children are logged and clear allOK.
                        allOK = false;
                        logElementUnkown(parser, collection.fileName);
                    }
                }
            }
        }
        return allOK;
    }

    /**
     * Same structure with DDFOpModifyPointAddress items stored by storeModify. The helpers are
     * declared for the add type, so the modify type is its subtype, which also makes
     * parseLinkReferences attach references to these items.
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
                        // mod is passed as null, so no operation is recorded for the attribute.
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
                        // Attributes on Modify_PointAddress are handled like those on
                        // Add_PointAddress.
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
     * Same structure for Modify_MicroPointAddress items; the coordinates block is named
     * MicroPointAddressCoordinates, and parsePointAddressCoordinates accepts either closing name.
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
                            collection.storeModify(curMicroPointAddress);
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
                        // applyMicroPointAddressAttributes accepts any well-formed attribute
                        // without storing it; an empty value returns false.
                        allOK &= applyMicroPointAddressAttributes(curMicroPointAddress,attTypeValue,null);
                    } else if ("LinkReferences".equals(elmLocalName))
                        allOK &= parseLinkReferences(parser, curMicroPointAddress, collection.fileName);
                    else if ("MicroPointAddressCoordinates".equals(elmLocalName))
                        allOK &= parsePointAddressCoordinates(parser, curMicroPointAddress, collection.fileName);
                    else if ("Modify_MicroPointAddress".equals(elmLocalName)) {
                        if (curMicroPointAddress != null)
                            collection.storeModify(curMicroPointAddress); //Store last Modify_MicroPointAddress
                        // PVID is trimmed; GDF_Feature_Code is parsed as an int.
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
     * Builds DDFOpAddLane items from Add_Lane elements. An Attribute is first offered to
     * applyLaneAttribute, which handles the ten access types; the lane-specific types follow, and
     * any other type is logged and clears allOK.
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
                        // Attributes before the first Add_Lane are skipped without parseAttribute,
                        // so their Type and Value children reach the else branch and are logged as
                        // unknown.
                        if (currentLane == null)
                            continue;
                        String[] attTypeValue = parseAttribute(parser, collection.fileName);
                        // A true result means an access flag was set, so the lane-specific tests
                        // are skipped.
                        if (applyLaneAttribute(currentLane,attTypeValue,null)) {
                            continue;
                        }
                        // LaneTravelDirection keeps the first character of the value,
                        // LaneFormingEnding must fit in a byte, and the others are parsed as ints.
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
                            // Unknown lane attribute types are logged and clear allOK.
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
                        parser.next();
                        // The link ID text is parsed untrimmed as a long.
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
     * Same as addLanes for Modify_Lane, except that each lane-specific attribute also records its
     * operation, converted from the Attribute's Operation value, and applyLaneAttribute gets the
     * lane as modify record so access changes record theirs and set laneAccessAttributesModified.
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
                        // The same object serves as lane and as modify record.
                        if (applyLaneAttribute(currentLane,attTypeValue,currentLane)) {
                            continue;
                        }
                        // Each value is stored together with its operation code, converted from
                        // the Attribute's Operation value.
                        if ("LaneDividerMarker".equals(attTypeValue[0])) {
                            currentLane.laneDividerMarker = Integer.parseInt(attTypeValue[1]);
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
                            // Unknown types are logged with their operation and clear allOK.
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
                        // The link ID text is parsed untrimmed as a long.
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
     * Reads a Coordinates element into rows of X, Y and Z doubles and returns when that element
     * closes. The CoordinateArray text is split into numbers taken three at a time; if several
     * CoordinateArray children occur, the last one wins. The result is null when none is present.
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
                    // Returns at the first Coordinates end tag, leaving the reader there.
                    if ("Coordinates".equals(parser.getLocalName())) {
                        return coords;
                    }
                    break;
                }

                default: {
                    if ("Coordinates".equals(parser.getLocalName())) {
                        // Ignore it
                    } else if ("CoordinateArray".equals(parser.getLocalName())) {
                        // Only the first text event after the start tag is split.
                        parser.next();
                        String coordsArray = parser.getText();
                        // Only the space character separates tokens, so a tab or line break
                        // between numbers joins them into one token and parseDouble throws
                        // NumberFormatException.
                        StringTokenizer tokr = new StringTokenizer(coordsArray," ");
                        int num = tokr.countTokens();
                        // Rows are the token count divided by three, rounded down: 7 tokens give 2
                        // rows and the seventh is ignored, and 2 tokens give an empty array.
                        coords = new double[num/3][3];
                        int X = 0;
                        int Y = 1;
                        int Z = 2;
                        // Example: 8.1 50.2 0 8.2 50.3 0 gives {{8.1, 50.2, 0}, {8.2, 50.3, 0}}.
                        for( int i=0; i<coords.length && tokr.hasMoreElements(); ++i ) {
                            String coordString = tokr.nextToken();
                            coords[i][X] = Double.parseDouble(coordString);
                            coordString = tokr.nextToken();
                            coords[i][Y] = Double.parseDouble(coordString);
                            coordString = tokr.nextToken();
                            coords[i][Z] = Double.parseDouble(coordString);
                        }
                    } else {
                        // Unknown children are logged but do not change a result, since this
                        // method returns coordinates, not a flag.
                        logElementUnkown(parser, fileName);
                    }
                }
            }
        }
        return coords;
    }

    /**
     * Reads a LinkPostalReference element: each PostalCode child's text goes to the link's left,
     * right or both postal codes according to its Side, compared without case. For a
     * DDFOpModifyLink the converted Operation is stored beside each side it touches. A Side other
     * than Both, Left or Right is dropped without a log.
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
                        // op stays 0 when the PostalCode has no Operation attribute.
                        byte op=0;
                        for( int i=0; i<parser.getAttributeCount(); ++i ) {
                            if ( "Side".equals(parser.getAttributeLocalName(i)) ) {
                                side = parser.getAttributeValue(i);
                            } else if ( "Operation".equals(parser.getAttributeLocalName(i)) ) {
                                op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
                            } else {
                                // Unknown attributes are logged but do not clear allOK.
                                logAttributeError(parser,i,file);
                            }
                        }
                        // The code is the first text event after the start tag, untrimmed.
                        parser.next();
                        String postalcode = parser.getText();
                        // A missing Side is logged with the link's PVID and clears allOK; the code
                        // is dropped.
                        if( side==null ) {
                            allOK = false;
                            logger.error("Malformed PostalReference: side attribute not present. Link PVID="+currentLink.pvid+" file: "+(file!=null?file:"")+" line "+parser.getLocation().getLineNumber());
                        }
                        else if (side.equalsIgnoreCase("Both")) {
                            currentLink.leftPostalCode = postalcode;
                            currentLink.rightPostalCode = postalcode;
                            // Both sides share the same operation code.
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

	/**
	 * Reads Zone_ID children of a LinkZoneReference element, appending each zone ID to the link's
	 * left, right or both zone lists by Side. For a DDFOpModifyLink every append to a zone list
	 * here is matched by an append of the operation to the corresponding op list, so index i of
	 * both lists describes the same reference.
	 */
	private final boolean parseLinkZoneReference(XMLStreamReader parser, DDFOpAddLink currentLink, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkZoneReference".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				// ZoneReference is only a wrapper around Zone_ID.
				if( "ZoneReference".equals(parser.getLocalName()) ) continue;
				
				if( "Zone_ID".equals(parser.getLocalName()) ) {
					// Parse the attributes
					String side = null;
					String zoneTypeName = null;
					byte zoneType = 0;
					
					// op stays 0 when Zone_ID has no Operation attribute.
					byte op = 0;
					
					for(int i=0; i<parser.getAttributeCount(); i++) {
						if( "Side".equals(parser.getAttributeLocalName(i)) ) {
							side = parser.getAttributeValue(i);
						}
						else if( "Zone_Type".equals(parser.getAttributeLocalName(i)) ) {
							zoneTypeName = parser.getAttributeValue(i);
							
							// Map the two-letter zone type name to its code
							switch(zoneTypeName.charAt(0)) {
								
							// Only the first two characters are tested: KX leaves zoneType at 0
							// without a log, XA is logged as invalid by the default branch, and a
							// one-character name throws on charAt(1).
							case 'P':
								if( zoneTypeName.charAt(1) == 'A' ) zoneType = DDFOperation.ZONE_TYPE_PA;
								break;
								
							case 'K':
								if( zoneTypeName.charAt(1) == 'A' ) zoneType = DDFOperation.ZONE_TYPE_KA;
								else if( zoneTypeName.charAt(1) == 'D' ) zoneType = DDFOperation.ZONE_TYPE_KD;
								break;
								
							case 'N':
								if      ( zoneTypeName.charAt(1) == 'B' ) zoneType = DDFOperation.ZONE_TYPE_NB;
								break;
								
							case 'G':
								if      ( zoneTypeName.charAt(1) == 'C' ) zoneType = DDFOperation.ZONE_TYPE_GC;
								break;
								
							case 'T':
								if      ( zoneTypeName.charAt(1) == 'A' ) zoneType = DDFOperation.ZONE_TYPE_TA;
								break;
								
							default:
								logger.error("Invalid Zone type \""+zoneTypeName+"\" in Zone_ID at line "+
										parser.getLocation().getLineNumber());
								break;
									
							}
						}
						else if( "Operation".equals(parser.getAttributeLocalName(i)) ) {
							// The operation text is converted by
							// DDFOperation.operationNameToConst.
							op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
						}
						else {
							// Write unknown attribute error
							allOK = false;
							logAttributeError(parser, i, fileName);
						}
					}
					
					// Parse the element content
					parser.next();
					// Trimmed and parsed as a long.
					long zoneId = Long.parseLong( parser.getText().trim() );
					
					// A Zone_ID without Side is logged and dropped, and allOK is cleared.
					if( side == null ) {
						allOK = false;
						logger.error("Malformed PostalReference: side attribute not present. Link PVID="+currentLink.pvid+" file: "+fileName+" line "+parser.getLocation().getLineNumber());
						continue;
					}
					
					// Add the zone ID to the left and/or right side of the link
					if( side.equalsIgnoreCase("Both") ) { 
						// Both adds the same ID to the left and right lists, creating each list on
						// first use with room for one.
						if( currentLink.leftZoneIds == null )
							currentLink.leftZoneIds = new ArrayList<Long>(1);
						currentLink.leftZoneIds.add( Long.valueOf(zoneId) );
						if( currentLink instanceof DDFOpModifyLink ) {
							if( ((DDFOpModifyLink)currentLink).opLeftZoneIds == null ) 
								((DDFOpModifyLink)currentLink).opLeftZoneIds = new ArrayList<Byte>(1);
							((DDFOpModifyLink)currentLink).opLeftZoneIds.add( Byte.valueOf(op) );
						}
						
						if( currentLink.rightZoneIds == null )
							currentLink.rightZoneIds = new ArrayList<Long>(1);
						currentLink.rightZoneIds.add( Long.valueOf(zoneId) );
						if( currentLink instanceof DDFOpModifyLink ) {
							if( ((DDFOpModifyLink)currentLink).opRightZoneIds == null ) 
								((DDFOpModifyLink)currentLink).opRightZoneIds = new ArrayList<Byte>(1);
							((DDFOpModifyLink)currentLink).opRightZoneIds.add( Byte.valueOf(op) );
						}
					}
					else if( side.equalsIgnoreCase("Left") ) {
						// Left and Right each touch one list and, for a modify link, its op list.
						if( currentLink.leftZoneIds == null )
							currentLink.leftZoneIds = new ArrayList<Long>(1);
						currentLink.leftZoneIds.add( Long.valueOf(zoneId) );
						if( currentLink instanceof DDFOpModifyLink ) {
							if( ((DDFOpModifyLink)currentLink).opLeftZoneIds == null ) 
								((DDFOpModifyLink)currentLink).opLeftZoneIds = new ArrayList<Byte>(1);
							((DDFOpModifyLink)currentLink).opLeftZoneIds.add( Byte.valueOf(op) );
						}
					}
					else if( side.equalsIgnoreCase("Right") ) {
						if( currentLink.rightZoneIds == null )
							currentLink.rightZoneIds = new ArrayList<Long>(1);
						currentLink.rightZoneIds.add( Long.valueOf(zoneId) );
						if( currentLink instanceof DDFOpModifyLink ) {
							if( ((DDFOpModifyLink)currentLink).opRightZoneIds == null ) 
								((DDFOpModifyLink)currentLink).opRightZoneIds = new ArrayList<Byte>(1);
							((DDFOpModifyLink)currentLink).opRightZoneIds.add( Byte.valueOf(op) );
						}
					}
				}
				
				else {
					// Any child other than ZoneReference and Zone_ID is logged and clears allOK.
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Reads an AdditionalContext element and hands each known child to its parser with the
	 * operation being built; unknown children are logged and clear allOK. Returns when
	 * AdditionalContext closes.
	 */
	private final boolean parseAdditionalContext(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				// The sub-parsers each stop at their own end tag, so this end-tag test sees only
				// the outer one or stray inner ones.
				if( "AdditionalContext".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				if( "BoundingBox".equals(parser.getLocalName()) ) {
					allOK &= parseContextBoundingBox(parser, currentOp, fileName);
				}
				
				else if( "LinkIDs".equals(parser.getLocalName()) ) {
					allOK &= parseContextLinkIDs(parser, currentOp, fileName);
				}
				
				else if( "AdminIDs".equals(parser.getLocalName()) ) {
					allOK &= parseContextAdminIDs(parser, currentOp, fileName);
				}
				
				else if( "FunctionalClasses".equals(parser.getLocalName()) ) {
					allOK &= parseContextFunctionalClasses(parser, currentOp, fileName);
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Reads the Admin_ID children of a LinkAdminReference element and sets the link's left, right
	 * or both admin IDs by Side, compared without case; for a DDFOpModifyLink the operation goes
	 * into the matching op fields. A later Admin_ID for the same side overwrites the earlier one.
	 */
	private final boolean parseAdminReference(XMLStreamReader parser, DDFOpAddLink currentLink, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkAdminReference".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				// AdminReference is only a wrapper around Admin_ID.
				if( "AdminReference".equals(parser.getLocalName()) ) continue;
				
				if( "Admin_ID".equals(parser.getLocalName()) ) {
					// Parse the attributes
					String side = null;
					
					byte op = 0;
					
					for(int i=0; i<parser.getAttributeCount(); i++) {
						if( "Admin_Type".equals(parser.getAttributeLocalName(i)) ) {
							// Admin_Type is parsed only as a check; a non-numeric value throws
							// NumberFormatException, and the number is not kept.
							Integer.parseInt( parser.getAttributeValue(i) );
						}
						else if( "Side".equals(parser.getAttributeLocalName(i)) ) {
							side = parser.getAttributeValue(i);
						}
						else if( "Operation".equals(parser.getAttributeLocalName(i)) ) {
							op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
						}
						else {
							// Write unknown attribute error
							allOK = false;
							logAttributeError(parser, i, fileName);
						}
					}
					
					// Parse the element content
					parser.next();
					// A text that is not a number leaves adminID at -1, logs an error and clears
					// allOK; when Side is present, -1 is still stored. Example: text abc with Side
					// Left sets leftAdminId to -1.
					long adminID = -1;
					String adminIDasString = parser.getText().trim();
					try {
						adminID = Long.parseLong( adminIDasString );
					}
					catch(NumberFormatException e) {
						allOK = false;
						logger.error("Malformed AdminReference: Admin ID not a number: \""+adminIDasString+"\". Link PVID="+
								currentLink.pvid+" file: "+fileName+" line "+parser.getLocation().getLineNumber(), e);
					}
					
					// A missing Side is logged and the ID dropped.
					if( side == null ) {
						allOK = false;
						logger.error("Malformed AdminReference: side attribute not present. Link PVID="+currentLink.pvid+" file: "+fileName+" line "+parser.getLocation().getLineNumber());
						continue;
					}
					
					// Set the admin ID on the left and/or right side of the link
					if( side.equalsIgnoreCase("Both") ) {
						// Both gives the same ID and operation to both sides.
						currentLink.leftAdminId = adminID;
						currentLink.rightAdminId = adminID;
						if( currentLink instanceof DDFOpModifyLink ) {
							((DDFOpModifyLink)currentLink).opLeftAdminId = op;
							((DDFOpModifyLink)currentLink).opRightAdminId = op;
						}
					}
					else
						if( side.equalsIgnoreCase("Left") ) {
							currentLink.leftAdminId = adminID;
							if( currentLink instanceof DDFOpModifyLink ) {
								((DDFOpModifyLink)currentLink).opLeftAdminId = op;
							}
						}
						else
							if( side.equalsIgnoreCase("Right") ) {
								currentLink.rightAdminId = adminID;
								if( currentLink instanceof DDFOpModifyLink ) {
									((DDFOpModifyLink)currentLink).opRightAdminId = op;
								}
							}
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Parses a bounding box. Assumes the current event is start of BoundingBox tag.
	 */
	private final boolean parseContextBoundingBox(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		// The four edges start at 0 and are copied to the operation only when BoundingBox closes,
		// so a missing corner value leaves 0 in its place and a stream ending early leaves the
		// operation's box untouched. Latitudes fill the Y edges and longitudes the X edges.
		boolean allOK = true;
		
		double contextMinX=0;
		double contextMinY=0;
		double contextMaxX=0;
		double contextMaxY=0;
		
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "BoundingBox".equals(parser.getLocalName()) ) {
					currentOp.boundingBox.minX=contextMinX;
					currentOp.boundingBox.minY=contextMinY;
					currentOp.boundingBox.maxX=contextMaxX;
					currentOp.boundingBox.maxY=contextMaxY;
					currentOp.boundingBoxSet = true;
					
					// Size and geometry are derived only after all four edges are set.
					currentOp.boundingBox.computeSize();
					currentOp.boundingBox.createGeometry();
					
					return allOK;
				}
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				// Each corner value is the first text event after its start tag, parsed as a
				// double.
				if( "LowerLeftLat".equals(parser.getLocalName()) ) {
					parser.next(); 
					contextMinY = Double.parseDouble(parser.getText());
				}
				
				else if( "LowerLeftLon".equals(parser.getLocalName()) ) {
					parser.next(); 
					contextMinX = Double.parseDouble(parser.getText());
				}
				
				else if( "UpperRightLat".equals(parser.getLocalName()) ) {
					parser.next(); 
					contextMaxY = Double.parseDouble(parser.getText());
				}
				
				else if( "UpperRightLon".equals(parser.getLocalName()) ) {
					parser.next(); 
					contextMaxX = Double.parseDouble(parser.getText());
				}
				
				else {
					// Unknown children are logged and clear allOK.
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Checks that every child of LinkIDs is named LinkID; the ID texts arrive as character events,
	 * which the loop skips.
	 */
	private final boolean parseContextLinkIDs(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkIDs".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				// A child with another name is logged and clears allOK.
				if( !"LinkID".equals(parser.getLocalName()) ) {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Collects one name and PVID per admin level from AdminID children and writes them to the
	 * operation when AdminIDs closes. level, name and adminPVID carry over between AdminID
	 * elements, so an element without a level attribute is filed under the previous element's
	 * level, or -1 for the first.
	 */
	private final boolean parseContextAdminIDs(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		// Keyed by admin level, so each level is stored only once
		HashMap<Integer,String> adminRefNames = new HashMap<Integer,String>();
		HashMap<Integer,Long> adminRefPVIDs = new HashMap<Integer,Long>();
		
		int level=-1, parent=-1;
		String name="";
		long adminPVID=-1;
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				// The maps are copied in keySet order, which HashMap does not define; each level
				// is set once.
				if( "AdminIDs".equals(parser.getLocalName()) ) {
					
					for(int i: adminRefNames.keySet())
						currentOp.setAdminRefName(i, adminRefNames.get(i));
					
					for(int i: adminRefPVIDs.keySet())
						currentOp.setAdminRefPVID(i, adminRefPVIDs.get(i));
					
					return allOK;
				}
				
				// Recorded at the AdminID end tag, after its attributes and text were read; a
				// repeated level replaces the earlier entry. Example: two AdminIDs with level 2
				// and texts 100 and 200 leave 200 for level 2.
				if( "AdminID".equals(parser.getLocalName()) ) {
					adminRefNames.put(level, name);
					adminRefPVIDs.put(level, adminPVID);
				}
				
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				if( "AdminID".equals(parser.getLocalName()) ) {
					
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i); 
						if( "level".equals(attName) ) {
							// level and parent are trimmed and parsed as ints.
							level = Integer.parseInt( parser.getAttributeValue(i).trim() );
						}
						else if( "name".equals(attName) ) {
							name = parser.getAttributeValue(i);
						}
						else if( "parent".equals(attName) ) {
							parent = Integer.parseInt( parser.getAttributeValue(i).trim() );
						}
						else {
							// Write unknown attribute error
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					// Parse the element content
					parser.next();
					// The text is trimmed and parsed as the PVID for this level.
					adminPVID = Long.parseLong( parser.getText().trim() );
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Checks that every child of FunctionalClasses is a FunctionalClass; their texts arrive as
	 * character events and are skipped.
	 */
	private final boolean parseContextFunctionalClasses(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "FunctionalClasses".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				if( !"FunctionalClass".equals(parser.getLocalName()) ) {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Hands each LinkTMC child to parseLinkTMC, which reads to its end tag; any other child is
	 * logged and clears allOK.
	 */
	private final boolean parseLinkTMCs(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkTMCs".equals(parser.getLocalName()) ) return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				
				if( "LinkTMC".equals(parser.getLocalName()) ) {
					allOK &= parseLinkTMC(parser, currentOp, fileName);
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Reads LinkReference children into DDFLinkReference objects and attaches them to the
	 * operation when it is an add point address or add micro point address, subtypes included; for
	 * other operation types they are built and not attached. operation and locationType are not
	 * reset between references, so a reference without those attributes inherits the previous
	 * one's values.
	 */
	private final boolean parseLinkReferences(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		byte operation = 0;
		int locationType=0;
		DDFLinkReference tlr;
		
		long linkID=-1;
		String side="";
		
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "LinkReferences".equals(parser.getLocalName()) ) return allOK;
				else if( "LinkReference".equals(parser.getLocalName()) ) {
					tlr = new DDFLinkReference(operation, locationType);
					tlr.linkID = linkID;
					tlr.side = side;
				}
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				if( "LinkReference".equals(parser.getLocalName()) ) {
					
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "Operation".equals(attName) ) {
							// The Operation text is trimmed before conversion.
							operation = DDFOperation.operationNameToConst( parser.getAttributeValue(i).trim() );
						}
						else if( "Location_Type".equals(attName) ) {
							// Location_Type is parsed untrimmed as an int.
							locationType = Integer.parseInt( parser.getAttributeValue(i) );
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					// Parse the element content
					tlr = new DDFLinkReference(operation, locationType);
					// parseLinkReference reads up to and including the LinkReference end tag, so
					// this loop does not see that end tag.
					allOK &= parseLinkReference(parser, tlr, fileName);
					if( currentOp instanceof DDFOpAddPointAddress ) ((DDFOpAddPointAddress)currentOp).addLinkReference(tlr);
					else if( currentOp instanceof DDFOpAddMicroPointAddress ) ((DDFOpAddMicroPointAddress)currentOp).addLinkReference(tlr);
				}
				
				else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	
	
	/**
	 * Walks a PointAddressInformation element, checking each child's attribute names and stepping
	 * over the text of the name and address elements; no value is stored on the operation. The
	 * language attribute here is spelled LanguageCode, so Language_Code is reported as unknown and
	 * clears allOK.
	 */
	private final boolean parsePointAddressInformation(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException {
		
		boolean allOK = true;
		while(parser.hasNext()) { 
			int xmlEvent = parser.next();
			switch(xmlEvent) {
			case XMLStreamConstants.END_ELEMENT:
				if( "PointAddressInformation".equals(parser.getLocalName()) ) 
					return allOK;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				break;
				
			default:
				// The PointAddress wrapper elements accept only Operation.
				if( "PointAddressStreetName".equals(parser.getLocalName()) ) {
					
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "Operation".equals(attName) ) {
							DDFOperation.operationNameToConst( parser.getAttributeValue(i).trim() );
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
				}
				
				else if( "StreetName".equals(parser.getLocalName()) ) {
					
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "LanguageCode".equals(attName) ) {
							parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					// next moves onto the StreetName text so the loop does not meet it.
					parser.next();
					parser.getText();
				}
				
				else if( "PointAddressAddress".equals(parser.getLocalName()) ) {
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "Operation".equals(attName) ) {
							DDFOperation.operationNameToConst( parser.getAttributeValue(i).trim() );
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
				}
				
				else if( "Address".equals(parser.getLocalName()) ) {
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						// Address accepts LanguageCode, RDFAddressType and GDFAddressType; the two
						// type attributes are ignored.
						String attName = parser.getAttributeLocalName(i);
						
						if( "LanguageCode".equals(attName) ) {
							parser.getAttributeValue(i).trim();
						}
						else if( "RDFAddressType".equals(attName) ) {
							// Ignored
						}
						else if( "GDFAddressType".equals(attName) ) {
							// Ignored
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					parser.next();
					parser.getText();
				}
				
				else if( "PointAddressBuilding".equals(parser.getLocalName()) ) {
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "Operation".equals(attName) ) {
							DDFOperation.operationNameToConst( parser.getAttributeValue(i).trim() );
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
				}
				
				else if( "BuildingName".equals(parser.getLocalName()) ) {
					// Parse the attributes
					for(int i=0; i<parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeLocalName(i);
						
						if( "LanguageCode".equals(attName) ) {
							parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, fileName);
							allOK = false;
						}
					}
					
					parser.next();
					parser.getText();
				}
				
				
				else {
					// Unknown children are logged and clear allOK.
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			}
		}
		
		return allOK;
	}

    /**
     * MicroPointAddressInformation
     *
     */
    private final boolean parseMicroPointAddressInformation(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException
    {
        // Same check-only walk for MicroPointAddressInformation: the Micro_ wrapper elements
        // accept Operation, the name elements accept LanguageCode and their Trans_ forms accept
        // Transliteration_Type, and each name's text is stepped over. Returns at the
        // MicroPointAddressInformation end tag.
        boolean allOK = true;
        while (parser.hasNext())
        {
            final int xmlEvent = parser.next();
            switch (xmlEvent)
            {
                default:
                    /* start elements and every event not handled below */
                    if ("Micro_BuildingUnitName".equals(parser.getLocalName()))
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
                        // Stepping onto the text keeps the loop from meeting it.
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
                    // Only the section's own end tag returns; inner end tags are passed over.
                    if ("MicroPointAddressInformation".equals(parser.getLocalName()))
                    {
                        return allOK;
                    }
                    break;
            }
        }
        return allOK;
    }

    /**
     * Reads a PointAddressCoordinates or MicroPointAddressCoordinates block. Each Coordinates
     * child has its attributes checked, and then parseCoordinatesXYZ continues reading from that
     * position.
     */
    private final boolean parsePointAddressCoordinates(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException
    {
        // Returns on either closing name, so the same method serves point and micro point
        // addresses; the operation and location type read from each Coordinates element stay local
        // to it.
        boolean allOK = true;
        while (parser.hasNext())
        {
            final int xmlEvent = parser.next();
            switch (xmlEvent)
            {
                default:
                    // Any child other than Coordinates is logged and clears allOK.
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
                                // Location_Type is parsed untrimmed as an int.
                                locationType = Integer.parseInt(parser.getAttributeValue(i));
                            }
                            else
                            {
                                logAttributeError(parser, i, fileName);
                                allOK = false;
                            }
                        }
                        // parseCoordinatesXYZ continues from the Coordinates start tag and returns
                        // at its end tag, so this loop resumes after it.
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
                    if ("PointAddressCoordinates".equals(parser.getLocalName()) || "MicroPointAddressCoordinates".equals(parser.getLocalName()))
                    {
                        return allOK;
                    }
                    break;
            }
        }
        return allOK;
    }

    private final boolean parseLinkTMC(XMLStreamReader parser, DDFOperation currentOp, String fileName) throws XMLStreamException
    {
        // Accepts the five TMC child names and logs any other as unknown; their texts are skipped,
        // and the method returns at the LinkTMC end tag.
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
                // Only LinkTMC's own end tag returns.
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

    private final boolean parseLinkReference(XMLStreamReader parser, DDFLinkReference lr, String fileName) throws XMLStreamException
    {

        // Fills a DDFLinkReference from its LinkID and Side children until the LinkReference end
        // tag.
        boolean allOK = true;
        while (parser.hasNext())
        {
            final int xmlEvent = parser.next();
            switch (xmlEvent)
            {
                default:
                    if ("LinkID".equals(parser.getLocalName()))
                    {
                        parser.next();
                        // The link ID is parsed untrimmed as a long; Side keeps its whole text.
                        lr.linkID = Long.parseLong(parser.getText());
                    }
                    else if ("Side".equals(parser.getLocalName()))
                    {
                        parser.next();
                        lr.side = parser.getText();
                    }
                    else
                    {
                        // Any other child is logged and clears allOK.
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

    private final boolean parseCoordinate(XMLStreamReader parser, DDFLinkReference lr, String fileName) throws XMLStreamException
    {
        // Checks that the children up to the Coordinates end tag are CoordinateArray elements;
        // others are logged and clear allOK.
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
     * Reads street names for a link from either a LinkStreetNames or a single StreetName element.
     * Entered on StreetName, a name is created at once; entered on LinkStreetNames, it is created
     * at the first StreetName start. A new StreetName start adds the previous name to the link,
     * and the first StreetName or LinkStreetNames end tag adds the current one and returns.
     * Example: LinkStreetNames with two StreetNames returns after the first, and the caller's loop
     * calls this again for the second.
     */
    @SuppressWarnings("unused")
    private final boolean parseStreetnames(XMLStreamReader parser, DDFOpAddLink currentLink, String file) throws XMLStreamException
    {
        DDFStreetName name = null;
        // isStartElement guards the name test, since the reader must sit on a start tag for this
        // check to mean anything.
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
                        // A RoadName before any StreetName has no name to fill and is skipped with
                        // its attributes.
                        if (name == null)
                        {
                            continue;
                        }

                        for (int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            if ("TypeOfRoadName".equals(parser.getAttributeLocalName(i)))
                            {
                                // Four road name types pass silently; any other is logged at debug
                                // level only. Junction Name and Exit Name also set their flags.
                                if (false == "Street Name".equals(parser.getAttributeValue(i)) && false == "Route Number".equals(parser.getAttributeValue(i))
                                    && false == "Junction Name".equals(parser.getAttributeValue(i)) && false == "Exit Name".equals(parser.getAttributeValue(i)))
                                {
                                    logger.debug("A LinkStreetNames/StreetName/RoadName, which is not of type \"Street Name\" or \"Route Number\" but of the type " + "\""
                                                 + parser.getAttributeValue(i) + "\" in " + file + " line " + parser.getLocation().getLineNumber() + " column "
                                                 + parser.getLocation().getColumnNumber());
                                }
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
                                // The Is... flags use Boolean.parseBoolean, so only true in any
                                // letter case gives true.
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
                                // RouteType is parsed untrimmed as an int.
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
                        // A StreetName start inside the walk stores the name built so far before
                        // starting the next.
                        if (name != null)
                        {
                            currentLink.addStreetname(name);
                        }
                        name = new DDFStreetName();
                    }
                    else if ("FullStreetName".equals(parser.getLocalName()))
                    {
                        // These single-text children write the first text event after their start
                        // tag into the current name.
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
                        // that consumed end tag. The type may also be the text of a nested Type
                        // element, which this step starts or the loop meets after white space.
                        if (XMLStreamReader.CHARACTERS == parser.next())
                        {
                            name.streettype = parser.getText();
                        }
                        else if (parser.isStartElement() && "Type".equals(parser.getLocalName()))
                        {
                            name.streettype = parser.getElementText();
                        }
                    }
                    else if ("Type".equals(parser.getLocalName()))
                    {
                        name.streettype = parser.getElementText();
                    }
                    else if ("Address".equals(parser.getLocalName()))
                    {
                        // Address accepts only Operation, which is logged at debug level when it
                        // is not Add.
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
                        // Starts a new address record on the name; the Left, Right, Format,
                        // Scheme, Type and Level children that follow write into this current
                        // record.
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
                        // Format fields keep only the first character of the text.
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
                        // Scheme texts are passed to setters on the current address.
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
                        // AddressType and GDFAddressType store the code of the first character,
                        // while RDFAddressType stores the parsed number, all in the same field.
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
                        // Unknown children are logged and clear allOK.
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
                    // Ends on the first StreetName or LinkStreetNames end tag, adding the current
                    // name if there is one.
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
        return allOK;
    }

	// Helper methods for attributes
	private final boolean applyLinkAttribute(DDFOpAddLink link, String att[], DDFOpModifyLink mod)
	{
		// Sets one link attribute from a type, value and operation triple and returns whether the
		// type was recognised. With mod null, the add case, only the value is written; with mod
		// given, its op field gets the converted Operation and a category flag is set. Access
		// types are handed to applyAccessCharacteristics first, with the link's or mod's
		// DDFAccess. An unknown type returns false without a log.
		boolean retval = true;
		// deep is true for adds, where no operation is recorded.
		boolean deep = (mod == null);

		// A missing type or value, or an empty value, is logged and rejected before any field is
		// touched, which also keeps the charAt(0) calls below on non-empty text.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0) {
			logger.error(
					"Invalid attribute for access characteristics: attType " +
							(att != null && att[0] != null ? att[0] : "is null") + " attValue " +
							(att != null && att[1] != null ? att[1] : "is null"));
			return false;
		}

		// first check access characteristics
		if( applyAccessCharacteristics( (deep ? link.accessCharacter : mod.accessCharacter), att, mod ) ) return true;

		// Flag types compare only the first character with Y, so Y and Yes give true while N and y
		// give false. Example: Bridge, Y, Modify with a modify link sets bridge to true, opBridge
		// to the constant for Modify and linkGeneralAttributesModified.
		if ( "BoatFerry".equals(att[0]) ) {
			link.boatFerry = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opBoatFerry = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Bridge".equals(att[0]) ) {
			// Bridge and Tunnel set linkGeneralAttributesModified; the other types set the
			// navigable, specific navigable or status flag.
			link.bridge = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opBridge = DDFOperation.operationNameToConst(att[2]);
				mod.linkGeneralAttributesModified=true;
			}
		} else if ( "CarpoolRoad".equals(att[0]) ) {
			// CarpoolRoad, ExpressLane, FourWheelDrive, ParkingAvailability, ParkingLotRoad,
			// PriorityRoad, Reversible, ScenicRoute, TransitionArea, DeliveryRoad and
			// ExpandedInclusion set linkSpecificNavigableAttributesModified.
			link.carpoolRoad = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opCarpoolRoad = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "ControlledAccess".equals(att[0]) ) {
			link.controlledAccess = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opControlledAccess = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "CoverageIndicator".equals(att[0]) ) {
			// CoverageIndicator keeps the whole value text.
			link.coverageIndicator = att[1];	
			if (!deep) {
				mod.opCoverageIndicator = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Divider".equals(att[0]) ) {
			// Divider stores the first character itself, not a Y test.
			link.divider = att[1].charAt(0); 	
			if (!deep) {
				mod.opDivider = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ExpressLane".equals(att[0]) ) {
			link.expressLane = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opExpressLane = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "FormOfWay".equals(att[0]) ) { 
			// FormOfWay and SpeedCategory must fit in a short; FunctionalClass, LaneCategory and
			// LowMobility must fit in a byte; a larger or non-numeric value throws
			// NumberFormatException.
			link.formOfWay = Short.parseShort(att[1]);	
			if (!deep) {
				mod.opFormOfWay = DDFOperation.operationNameToConst(att[2]);
			}
		} else if ( "FourWheelDrive".equals(att[0]) ) {
			link.fourWheelDrive = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opFourWheelDrive = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "Frontage".equals(att[0]) ) {
			link.frontage = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opFrontage = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "FunctionalClass".equals(att[0]) ) {
			link.functionalClass = Byte.parseByte(att[1]);
			if (!deep) {
				mod.opFunctionalClass = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "IndescribableLink".equals(att[0]) ) {
			link.indescribableLink = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opIndescribableLink = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "IntersectionInternalLink".equals(att[0]) ) {
			link.intersectionInternalLink = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opIntersectionInternalLink = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "LaneCategory".equals(att[0]) ) { 
			link.laneCategory = Byte.parseByte(att[1]);
			if (!deep) {
				mod.opLaneCategory = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "LongHaul".equals(att[0]) ) {
			// LongHaul, Urban, DetailedCity, FullGeometry, EnhancedGeometry, InProcessData and
			// TransportVerified set linkStatusAttributesModified.
			link.longHaul = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opLongHaul = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "LowMobility".equals(att[0]) ) {
			link.lowMobility = Byte.parseByte(att[1]);
			if (!deep) {
				mod.opLowMobility = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ManeuvreLink".equals(att[0]) ) {
			link.maneuvreLink = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opManeuvreLink = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "MultiDigitized".equals(att[0]) ) {
			link.multiDigitized = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opMultiDigitized = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "POIAccess".equals(att[0]) ) { 
			link.poiAccess = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opPoiAccess = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ParkingAvailability".equals(att[0]) ) {
			link.parkingAvailability = Integer.parseInt(att[1]);	
			if (!deep) {
				mod.opParkingAvailability = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "ParkingLotRoad".equals(att[0]) ) {
			link.parkingLotRoad = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opParkingLotRoad = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "Paved".equals(att[0]) ) { 
			link.paved = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opPaved = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "PriorityRoad".equals(att[0]) ) {
			link.priorityRoad = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opPriorityRoad = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "Private".equals(att[0]) ) {
			link.privateAccess = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opPrivateAccess = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "PublicAccess".equals(att[0]) ) {
			link.publicAccess = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opPublicAccess = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "RailFerry".equals(att[0]) ) {
			link.railFerry = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opRailFerry = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Ramp".equals(att[0]) ) {
			link.ramp = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opRamp = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Reversible".equals(att[0]) ) {
			link.reversible = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opReversible = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "Roundabout".equals(att[0]) ) {
			link.roundabout = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opRoundabout = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ScenicRoute".equals(att[0]) ) { 
			link.scenicRoute = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opScenicRoute = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}		
		} else if ( "SpecialTrafficFigure".equals(att[0]) ) {
			link.specialTrafficFigure = att[1].charAt(0) == 'Y'; 
			if (!deep) {
				mod.opSpecialTrafficFigure = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "SpeedCategory".equals(att[0]) ) {
			link.speedCategory = Short.parseShort(att[1]);	
			if (!deep) {
				mod.opSpeedCategory = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Tollway".equals(att[0]) ) { 
			link.tollway = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opTollway = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "TransitionArea".equals(att[0]) ) {
			link.transitionArea = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opTransitionArea = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "TravelDirection".equals(att[0]) ) {
			// TravelDirection keeps the first character of the value.
			link.travelDirection = att[1].charAt(0); 	
			if (!deep) {
				mod.opTravelDirection = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "Tunnel".equals(att[0]) ) {
			link.tunnel = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opTunnel = DDFOperation.operationNameToConst(att[2]);
				mod.linkGeneralAttributesModified=true;
			}
		} else if ( "UndefinedTrafficArea".equals(att[0]) ) {
			link.undefinedTrafficArea = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opUndefinedTrafficArea = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "FromRefSpeedLimit".equals(att[0]) ) {
			// Speed limits, lane counts and the other numeric types are parsed untrimmed as ints.
			link.fromRefSpeedLimit = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opFromRefSpeedLimit = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ToRefSpeedLimit".equals(att[0]) ) {
			link.toRefSpeedLimit = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opToRefSpeedLimit = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "FromRefNumLanes".equals(att[0]) ) {
			link.fromRefNumLanes = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opFromRefNumLanes = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ToRefNumLanes".equals(att[0]) ) {
			link.toRefNumLanes = Integer.parseInt(att[1]);	
			if (!deep) {
				mod.opToRefNumLanes = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "SpeedLimitSource".equals(att[0]) ) {
			link.speedLimitSource = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opSpeedLimitSource = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "DividerType".equals(att[0]) ) {
			// DividerType keeps the whole value text.
			link.dividerType = att[1];
			if (!deep) {
				mod.opDividerType = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}		
		} else if ( "PhysicalNumLanes".equals(att[0]) ) {
			link.physicalNumLanes = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opPhysicalNumLanes = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}		
		} else if ( "Urban".equals(att[0]) ) {
			link.urban = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opUrban = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "DetailedCity".equals(att[0]) ) {
			link.detailedCity = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opDetailedCity = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "FullGeometry".equals(att[0]) ) {
			link.fullGeometry = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opFullGeometry = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "EnhancedGeometry".equals(att[0]) ) { 
			link.enhancedGeometry = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opEnhancedGeometry = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "InProcessData".equals(att[0]) ) {
			link.inProcessData = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opInProcessData = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else if ( "DeliveryRoad".equals(att[0]) ) {
			link.deliveryRoad = att[1].charAt(0) == 'Y'; 	
			if (!deep) {
				mod.opDeliveryRoad = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}
		} else if ( "GradeCategory".equals(att[0]) ) {
			link.gradeCategory = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opGradeCategory = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "SupplementalGeoBit".equals(att[0]) ) {
			link.supplementalGeoBit = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opSupplementalGeoBit = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ConfidenceLevelRating".equals(att[0]) ) {
			link.confidenceLevelRating = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opConfidenceLevelRating = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else if ( "ExpandedInclusion".equals(att[0]) ) {
			link.expandedInclusion = Integer.parseInt(att[1]);
			if (!deep) {
				mod.opExpandedInclusion = DDFOperation.operationNameToConst(att[2]);
				mod.linkSpecificNavigableAttributesModified=true;
			}		
		} else if ( "TransportVerified".equals(att[0]) ) {
			link.transportVerified = att[1].charAt(0) == 'Y';
			if (!deep) {
				mod.opTransportVerified = DDFOperation.operationNameToConst(att[2]);
				mod.linkStatusAttributesModified=true;
			}
		} else {
			// Unrecognised types end here.
			retval = false;
		}

		return(retval);
	}


	private final boolean applyLaneAttribute(DDFOpAddLane lane, String att[], DDFOpModifyLane mod)
	{
		// Lanes have only access characteristics in this helper: it validates the triple, passes
		// it to applyLaneAccessCharacteristics with the lane's or mod's DDFAccess, and returns
		// false for every other type so the caller can try its lane-specific names.
		boolean retval = true;
		boolean deep = (mod == null);

		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0) {
			logger.error(
					"Invalid attribute for access characteristics: attType " +
							(att != null && att[0] != null ? att[0] : "is null") + " attValue " +
							(att != null && att[1] != null ? att[1] : "is null"));
			return false;
		}

		// first check access characteristics
		if( applyLaneAccessCharacteristics( (deep ? lane.accessCharacter : mod.accessCharacter), att, mod ) ) return true;

		retval = false;
		return(retval);
	}


	private final boolean applyPointAddressAttributes(DDFOpAddPointAddress pa, String att[], DDFOpModifyLink mod) {
		// Handles the single Enhanced type, which is true when the value starts with 1. Both
		// callers pass null for mod, so only pa.enhanced is set.
		boolean retval = true;
		boolean deep = (mod == null);
		// Rejects a missing type or an empty value with an error log.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0) {
			logger.error(
					"Invalid attribute for access characteristics: attType " +
							(att != null && att[0] != null ? att[0] : "is null") + " attValue " +
							(att != null && att[1] != null ? att[1] : "is null"));
			return false;
		}

		if( "Enhanced".equals(att[0]) ) {
			pa.enhanced = att[1].charAt(0) == '1';
			if (!deep) {
				mod.opBoatFerry = DDFOperation.operationNameToConst(att[2]);
				mod.linkNavigableAttributesModified=true;
			}
		} else 
			retval = false;
		return(retval);
	}


	private final boolean applyMicroPointAddressAttributes(DDFOpAddMicroPointAddress pa, String att[], DDFOpModifyLink mod)
	{
		boolean retval = true;
		// Returns false, after an error log, for a missing type or value or an empty value; any
		// other triple returns true.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0) {
			logger.error(
					"Invalid attribute for access characteristics: attType " +
							(att != null && att[0] != null ? att[0] : "is null") + " attValue " +
							(att != null && att[1] != null ? att[1] : "is null"));
			return false;
		}

		// valid attributes are accepted but not applied
		return(retval);
	}

    /**
     * Sets one of ten access flags on acc from a value whose first character is tested for Y, and
     * returns true; any other type returns false. With mod given, the converted Operation goes
     * into the matching op field and linkAccessAttributesModified is set. Unlike the callers'
     * checks, this one does not test att itself for null.
     */
    private final boolean applyAccessCharacteristics(DDFAccess acc, String att[], DDFOpModifyLink mod) {
        // Invalid triples are logged and rejected; applyLinkAttribute has already run the same
        // test before calling here.
        if (att[0] == null || att[1] == null || att[1].length() == 0) {
            logger.error("Invalid attribute for access characteristics: att[0] " + (att[0]==null?"is null":att[0])
                    + " att[1] " + (att[1]==null?"is null":att[1]));
            return false;
        }
        // Example: Trucks with value N sets acc.trucks to false; MotorCycles sets the field
        // spelled motorcycles.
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
        // The caller treats false as not an access type and tries its own names.
        return false;
    }
    /**
     * Same ten types as applyAccessCharacteristics, recording operations on a DDFOpModifyLane and
     * setting laneAccessAttributesModified instead.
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
     * Reads one Attribute element into {type, value, operation} and leaves the reader on its end
     * tag. It walks a fixed shape: first child text as type, second child text as value, with
     * nextTag skipping white space between them; child names are not checked and texts are not
     * trimmed. Example: Operation Modify with Type Bridge and Value Y gives {Bridge, Y, Modify}.
     */
    private String[] parseAttribute(XMLStreamReader parser, final String fileName)  throws XMLStreamException {
        // att[2] stays null without an Operation attribute. An empty Type or Value element puts
        // next on its end tag, where getText throws IllegalStateException.
        String att[] = new String[3];
        att[2] = null; // Operation
        String attName;
        // SpecialAttribute is accepted and ignored; other XML attributes are logged, and no flag
        // reports them to the caller.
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
        // Ending on the Attribute end tag means the caller's next call moves on to the following
        // sibling.
        parser.nextTag(); // </Attribute>
        return att;
    }
    /**
     * Logs the i-th attribute of the current element at WARN with file, line and column; callers
     * decide whether allOK is cleared.
     */
    private void logAttributeError(XMLStreamReader parser, int i, final String fileName) {
        String msg = "Unknown Attribute on " + parser.getLocalName() + ": " + parser.getAttributeLocalName(i)
                        + " value: " + parser.getAttributeValue(i) + " in file " + fileName
                        + " line " + parser.getLocation().getLineNumber() + " column " + parser.getLocation().getColumnNumber();
        logger.warn(msg);
    }
    /**
     * Names the element the reader is on; after parseAttribute that is the Attribute end tag.
     */
    private void logElementUnkown(XMLStreamReader parser, final String fileName) {
        String msg = "Unkown element \"" + parser.getLocalName() + "\" at line " + parser.getLocation().getLineNumber()
                        + " in file " + fileName;
        logger.warn(msg);
    }
    /**
     * Listeners added after run has notified are never called.
     */
    public void addActionListener(final ActionListener lisn) {
        listeners.add(lisn);
    }
    /**
     * Returns the live list the parser thread appends to, not a copy; read it after the completion
     * or failure event.
     */
    protected ArrayList<DDFOpCollection> getParsedDDFs() {
        return data;
    }
    /**
     * Builds DDFOpAddMicroPointAddress items from Add_MicroPointAddress elements, storing each
     * when the next starts or the section closes; attributes are only validated through
     * applyMicroPointAddressAttributes.
     */
    private boolean addMicroPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
        DDFOpAddMicroPointAddress curMicroPointAddress = null;
        boolean allOK = true;
        while (parser.hasNext()) {
            int xmlEvent = parser.next();
            switch (xmlEvent) {
            // Only the section's own end tag stores the last item and returns.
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
                    // Any well-formed attribute keeps allOK; an empty value clears it.
                    allOK &= applyMicroPointAddressAttributes(curMicroPointAddress, attTypeValue, null);
                }
                else if ("LinkReferences".equals(elmLocalName)) {
                    // The item is an add micro point address, so parseLinkReferences attaches the
                    // references to it.
                    allOK &= parseLinkReferences(parser, curMicroPointAddress, collection.fileName);
                }
                else if ("MicroPointAddressCoordinates".equals(elmLocalName)) {
                    allOK &= parsePointAddressCoordinates(parser, curMicroPointAddress, collection.fileName);
                }
                else if ("Add_MicroPointAddress".equals(elmLocalName)) {
                    if (curMicroPointAddress != null) {
                        collection.storeAdd(curMicroPointAddress);
                    }
                    // The previous item has just been stored; PVID is trimmed and GDF_Feature_Code
                    // parsed as an int.
                    curMicroPointAddress = new DDFOpAddMicroPointAddress(parser.getLocation().getLineNumber());
                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        String attName = parser.getAttributeLocalName(i);
                        if ("PVID".equals(attName)) {
                            curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                        }
                        else if ("Feature_Code".equals(attName)) {
                            curMicroPointAddress.featureCode = parser.getAttributeValue(i);
                        }
                        else if ("GDF_Feature_Code".equals(attName)) {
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
     * An inner, non-static class, so it can be created as a field initializer of the parser.
     */
    class DDFFileNameFilter implements FilenameFilter{
        public boolean accept(File dir, String name) {
            // Null arguments are rejected.
            if (name == null || dir == null) {
                return false;
            }
            // Directories are accepted so readDDFFile can recurse into them; this test consults
            // the file system for every name listed.
            if (new File(dir, name).isDirectory()) {
                return true;
            }
            // Suffixes are compared in lower case, so NAME.XML passes, while readDDFFile's .xml.gz
            // test compares the path as written.
            String lowName = name.toLowerCase();
            return lowName.endsWith(".xml") || lowName.endsWith(".xml.gz") || lowName.endsWith(".zip") || lowName.endsWith(".tar")
                    || lowName.endsWith(".ddf");
        }
    }
}
