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

/**
 * Parses DDF-XML change files on its own thread, building one DDFOpCollection per file in data,
 * then tells listeners whether every file was fully understood.
 */
public class DDFParser extends Thread {

	/**
	 * A concurrent queue, so listeners may be added from other threads while run iterates over it.
	 */
	private ConcurrentLinkedQueue<ActionListener> listeners = new ConcurrentLinkedQueue<>();
	DDFFileNameFilter fileFilter = new DDFFileNameFilter();
	Logger logger;
	private ArrayList<DDFOpCollection> data = new ArrayList<>();
	private static final String PARSING_FAILED = "Parsing failed";
	public static final String PARSING_COMPLETED = "Parsing completed";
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
	private static final String ZONE_TYPE_NAME_KA = "KA";
	private static final String ZONE_TYPE_NAME_KD = "KD";
	private static final String ZONE_TYPE_NAME_GC = "GC";
	private static final String ZONE_TYPE_NAME_NB = "NB";
	private static final String ZONE_TYPE_NAME_PA = "PA";
	private static final String ZONE_TYPE_NAME_TA = "TA";
	private static int collectionRef = 0;
	private File[] ddfFiles;

	public DDFParser() {
		logger = Logger.getLogger(this.getClass());
		initStandaloneLogging();
    }

    /**
     * Root logging drops to WARN while this class's logger logs everything, appended to a UTF-8
     * file in the working directory. It runs from the constructor, so a subclass override runs
     * before the subclass's fields are initialized.
     */
    protected void initStandaloneLogging() {

    	File logFileName = new File("DeltaDeliveryFormat-Parser.log");
        Logger.getLogger(DDFParser.class).info("logging to file: "+logFileName.getAbsolutePath());
        FileAppender fileAppd;
        PatternLayout layout = new PatternLayout("%d{yy-MM-dd HH:mm:ss}[%c{1}]%-5p: %m%n");

        try {
            Logger.getRootLogger().setLevel(Level.WARN);
            fileAppd = new FileAppender(layout, logFileName.getAbsolutePath(), true);
            fileAppd.setAppend(true);
            fileAppd.setEncoding("UTF-8");
            Logger.getRootLogger().addAppender(fileAppd);
            logger = Logger.getLogger(this.getClass());
            logger.setLevel(Level.ALL);
        } catch (IOException ioe) {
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
            Logger.getLogger(DDFParser.class).error(t.getMessage(), t);
        }
    }

	/**
	 * Parsing runs asynchronously; the result arrives only through listeners.
	 */
	void loadDDFs(File... files) {
		ddfFiles = files;
		this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// A failure ending here bypasses the listeners, so callers waiting on them get no
				// event.
				logger.fatal("Parsing DDF Files failed! DDF changeset not usable.", e);
			}
		});
		// Thread.start may run only once per thread, so loadDDFs can be called only once per
		// parser; a second call throws IllegalThreadStateException.
		start();
	}
	
	@Override
	public void run() {
		boolean allOK = true;

		for (File ddf : ddfFiles) {
			try {
				// The &= keeps allOK false once any file fails. Each checked exception is caught
				// per file so later files are still parsed. Unchecked exceptions leave run and go
				// to the uncaught handler, and then no listener is notified.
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

		logger.info("Parsing DDF-XMLs completed. " + (allOK ? "No issues encountered." : "Problems have been detected - please inspect log file"));
		// Listeners are called on the parser thread, not the caller's. Each one gets id 0 with
		// PARSING_COMPLETED or id -1 with PARSING_FAILED.
		for (ActionListener listener : listeners) {
			if (allOK) {
				listener.actionPerformed(new ActionEvent(this, 0, PARSING_COMPLETED));
			} else {
				listener.actionPerformed(new ActionEvent(this, -1, PARSING_FAILED));
			}
		}
	}

    private boolean readDDFFile(final File file) throws IOException, XMLStreamException {

		// A null or missing file is reported like an unreadable one, as FileNotFoundException,
		// which run counts as a failure.
		if (file == null || false == file.exists()) {
			throw new FileNotFoundException(this.getClass().getName() + ": file not found.");
		}
		if (false == file.canRead()) {
			throw new FileNotFoundException("Read access to file " + file.getAbsolutePath() + " denied.");
		}
		boolean allOK = true;
		
		// Directories are walked recursively, taking only entries the file filter accepts.
		if (file.isDirectory()) {
			logger.debug("recursing into directory " + file.getAbsolutePath());
			File[] subFiles = file.listFiles(fileFilter);
			for (File subFile : subFiles) {
				try {
					// An XMLStreamException in one file is rewrapped as IOException, so run logs
					// it once and the remaining files of this directory are not read. Files given
					// directly to loadDDFs are still each tried.
					allOK &= readDDFFile(subFile);
				} catch (XMLStreamException e) {
					String msg = "Error while reading DDF-XML in file "+subFile.getAbsolutePath();
					logger.fatal(msg, e);
					throw new IOException(msg, e);
				}
			}
			return allOK;
		}
		
		String fName = file.getAbsolutePath();
		logger.info("opening file " + fName + " (UTF-8 hardcoded) for prasing");

		BufferedInputStream in = null;
		XMLStreamReader parser = null;

		try {
            // Only names ending in ".xml.gz" are decompressed; every other file is read as plain
            // XML. The encoding is fixed to UTF-8 whatever the XML declaration says.
            if ( fName.endsWith(".xml.gz")) {
                in = new BufferedInputStream(new GZIPInputStream(new FileInputStream(file)));
            } else {
			    in = new BufferedInputStream(new FileInputStream(file));
            }

			final String encoding = "UTF-8";
			parser = StAXUtils.createXMLStreamReader(in, encoding);

			DDFOpCollection collection = new DDFOpCollection();
			collection.fileName = file.getName();
			collection.fileAbsolutePath = file.getAbsolutePath();
			collection.dir = file.getParent();
			// The counter is static, so references keep counting across every file and every
			// DDFParser instance in the JVM rather than restarting at 0 per parser.
			collection.setReference(collectionRef++);
			// The collection joins data before its content is read, so a file that later fails
			// still leaves its partial collection in the list.
			data.add(collection);

			while (parser.hasNext()) {
				int xmlEvent = parser.next();
				// only element starts are dispatched by their local name
				switch (xmlEvent) {
				// START_DOCUMENT needs no case: the reader starts in that state and next() only
				// returns later events. Any event type that reaches the default branch must have a
				// local name.
				case XMLStreamConstants.END_ELEMENT:
				case XMLStreamConstants.CHARACTERS:
				case XMLStreamConstants.COMMENT:
				case XMLStreamConstants.END_DOCUMENT:
				case XMLStreamConstants.CDATA:
					continue;

				default:
					// The first letter only narrows the comparisons. The equals checks are case
					// sensitive, so a name starting with a lowercase letter reaches a branch,
					// matches nothing and is logged as unknown.
					switch (parser.getLocalName().charAt(0)) {
					case 'A':
					case 'a':
						if (elmAddLinks.equals(parser.getLocalName())) {
							// Each handler gets the reader positioned on the start tag of its own
							// element.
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
					case 'D':
					case 'd':
						if ("Delete_Links".equals(parser.getLocalName())) {
							allOK &= deleteLinks(parser, collection);
						} else if ("Delete_Conditions".equals(parser.getLocalName())) {
							// The delete kinds listed here share one handler and are told apart by
							// the element name passed in.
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
					case 'G':
					case 'g':
						if ("GeographicArea".equals(parser.getLocalName())) {
							// Continent must be the first child. nextTag skips whitespace and
							// comments but throws XMLStreamException on any other text.
							parser.nextTag();
							if ("Continent".equals(parser.getLocalName())) {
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
					case 'M':
					case 'm':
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
					case 'R':
					case 'r':
						if ("ReleaseVersion".equals(parser.getLocalName())) {
							// The children are read in fixed order: year, quarter, Version or
							// Baseline_DVN, then DVN or UpdateCollection_Version. The reader
							// advances even after a mismatch, so each later check sees the next
							// tag.
							parser.nextTag();
							if ("ReleaseYear".equals(parser.getLocalName()) || "Baseline_ReleaseYear".equals(parser.getLocalName())) {
								parser.next();
								collection.releaseYear = parser.getText();
								parser.nextTag(); // close the ReleaseYear
							} else {
								logElementUnkown(parser, collection.fileName);
								allOK=false;
							}

							parser.nextTag();
							if ("ReleaseQuarter".equals(parser.getLocalName()) || "Baseline_ReleaseQuarter".equals(parser.getLocalName())) {
								parser.next();
								collection.releaseQuarter = parser.getText();
								parser.nextTag(); // close the ReleaseQuarter
							} else {
								logElementUnkown(parser, collection.fileName);
								allOK=false;
							}
							parser.nextTag();
							if ("Version".equals(parser.getLocalName())) {
								parser.next();
								// Version is trimmed but Baseline_DVN and DVN are not. If both DVN
								// elements are present, the later one wins, and the same holds for
								// the two version elements.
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
							parser.nextTag();
							if ("DVN".equals(parser.getLocalName())) {
								// An empty DVN element returns END_ELEMENT here, which leaves the
								// reader on its end tag, so nextTag is skipped.
								if (XMLStreamConstants.CHARACTERS == parser.next()) {
									collection.collectionDVN = parser.getText();
									parser.nextTag();
								}
							} else if ( "UpdateCollection_Version".equals(parser.getLocalName())) {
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
					case 'U':
					case 'u':
						if (elmUpdateCollection.equals(parser.getLocalName())) {
							// CreationDate is the only accepted attribute; any other marks the
							// file as not OK but parsing continues.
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
					default:
						logElementUnkown(parser, collection.fileName);
						allOK=false;
					}
				}

			}
			// These run only when the whole document was read without an XMLStreamException.
			collection.processCollectionRefs();
			collection.collecStatistics(logger);
		} catch ( XMLStreamException xmlStreamX ) {
			logger.fatal(xmlStreamX);
			// Streams are closed before rethrowing so run can log the failure and move on to the
			// next file.
			if (parser != null) {
				parser.close();
				in.close();
			}
			throw xmlStreamX;
		}
		parser.close();
		in.close();
		// false means the file was read but had unknown elements or attributes; unreadable files
		// end in an exception instead.
		return allOK;
	}


}
