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
 * Class for parsing DDF XMLs
 * 
 * 
 */
public class DDFParser10 extends Thread {

	/**
	 * A concurrent queue lets run iterate listeners on the parser thread while other threads add
	 * to it, without ConcurrentModificationException.
	 */
	private ConcurrentLinkedQueue<ActionListener> listeners = new ConcurrentLinkedQueue<ActionListener>();

	DDFFileNameFilter fileFilter = new DDFFileNameFilter();

	Logger logger;
	@SuppressWarnings("unused")
	private ArrayList<DDFOpCollection> data = new ArrayList<DDFOpCollection>();

	public DDFParser10() {
		// A logger must exist before initStandaloneLogging runs, because its error branches print
		// this logger and add a console appender to it.
		logger = Logger.getLogger(getClass()); // a dummy initial logger
		initStandaloneLogging();
	}

	/**
	 * These two strings are the action commands passed to listeners when run finishes.
	 */
	public static final String PARSING_FAILED = "Parsing failed";
	public static final String PARSING_COMPLETED = "Parsing completed";

	// DDF XML elements:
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
	final private static String elmModify = "Modify";
	final private static String elmModifyLink = "Modify_Link";
	final private static String elmModifyLinks = "Modify_Links";
	final private static String elmModifyNode = "Modify_Node";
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

	// Zone Type Names
	private static final String ZONE_TYPE_NAME_KA = "KA";
	private static final String ZONE_TYPE_NAME_KD = "KD";
	private static final String ZONE_TYPE_NAME_GC = "GC";
	private static final String ZONE_TYPE_NAME_NB = "NB";
	private static final String ZONE_TYPE_NAME_PA = "PA";
	private static final String ZONE_TYPE_NAME_TA = "TA";

	private static int collectionRef = 0;

	/**
	 * Each entry may be a file or a directory. It is set by loadDDFs and read by run on the parser
	 * thread.
	 */
	private File[] ddfFiles;

	protected void initStandaloneLogging() {
		File logFileName = new File("DeltaDeliveryFormat-Parser.log");
		Logger.getLogger(DDFParser10.class).info(
				"logging to file: " + logFileName.getAbsolutePath());
		PatternLayout layout = new PatternLayout(
				"%d{yy-MM-dd HH:mm:ss}[%c{1}]%-5p: %m%n");
		try {
			// The root level is WARN, but this class's logger is set to ALL below. So this
			// parser's info and debug lines still reach the file, while other loggers only write
			// warnings and above.
			Logger.getRootLogger().setLevel(Level.WARN);
			FileAppender fileApp = new FileAppender(layout,
					logFileName.getAbsolutePath(), true);
			fileApp.setAppend(true);
			fileApp.setEncoding("UTF-8");
			Logger.getRootLogger().addAppender(fileApp);
			// The logger is only replaced after the file appender is attached. On an IOException
			// the constructor's logger stays in use.
			logger = Logger.getLogger(getClass());
			logger.setLevel(Level.ALL);
		} catch (IOException ioe) {
			Logger.getLogger(DDFParser10.class).error(
					"Unable to log to file: \"" + logFileName + "\"");
			Logger.getLogger(DDFParser10.class).error(
					"Logger is " + logger);
			Logger.getLogger(DDFParser10.class).error(
					"Please copy the content of the command line "
							+ "and send it to support@mapdata.example");
			Logger.getLogger(DDFParser10.class).error(getClass().getName()
					+ ": Unable to log to file", ioe);
		} catch (Throwable t) {
			try {
				logger.addAppender(new ConsoleAppender(layout));
			} catch (Throwable terr) {
				Logger.getLogger(DDFParser10.class).error(terr);
			}
			Logger.getLogger(DDFParser10.class).error(t.getMessage(), t);
		}
	}

	void loadDDFs(File... ddfFiles) {
		this.ddfFiles = ddfFiles;
		// The handler is installed before start() so that an unchecked exception escaping run is
		// logged as fatal. In that case the listener loop at the end of run is never reached and
		// no listener is notified.
		setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				logger.fatal(
						"Parsing DDF Files failed! DDF changeset not usable.",
						e);
			}
		});
		// A Thread can be started only once, so a second loadDDFs call on the same instance throws
		// IllegalThreadStateException. ddfFiles is assigned before start(), so the new thread sees
		// it.
		start();// parse the DDFs in a new thread
	}

	@Override
	public void run() {
		boolean allOK = true;
		for (File ddf : ddfFiles) {
			try {
				// &= keeps allOK false once any file has failed. A failing file never stops the
				// loop; the next file is still parsed.
				allOK &= readDDFFile(ddf);
			} catch (XMLStreamException e) {
				allOK = false;
				logger.fatal(
						"Error while reading DDF-XML in file "
								+ ddf.getAbsolutePath(), e);
			} catch (FileNotFoundException e) {
				allOK = false;
				logger.fatal("Problem occurred while parsing DDFs", e);
			} catch (IOException ioex) {
				allOK = false;
				logger.fatal("Problems when parsing files. Aborting... ");
				logger.fatal(ioex.getMessage(), ioex);
			}
		}
		logger.info("Parsing DDF-XMLs completed. "
				+ (allOK ? "No issues encountered."
						: "Problems have been detected - please inspect log file"));
		// Listeners are called once, after every file, on the parser thread. The event id is 0
		// with PARSING_COMPLETED, or -1 with PARSING_FAILED.
		for (ActionListener listener : listeners)
			if (allOK)
				listener.actionPerformed(new ActionEvent(this, 0, PARSING_COMPLETED));
			else
				listener.actionPerformed(new ActionEvent(this, -1, PARSING_FAILED));
	}

	/**
	 * Read the DDF file.
	 * 
	 * @param file
	 *            DDF file
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	private boolean readDDFFile(File file) throws IOException,
			XMLStreamException {
		// A null or missing file becomes a FileNotFoundException. run catches it, marks failure
		// and goes on with the next file.
		if (file == null || false == file.exists())
			throw new FileNotFoundException(getClass().getName()
					+ ": file not found.");

		if (false == file.canRead())
			throw new FileNotFoundException("Read access to file "
					+ file.getAbsolutePath() + " denied.");

		boolean allOK = true;
		if (file.isDirectory()) {
			logger.debug("recursing into directory " + file.getAbsolutePath());
			// Only entries accepted by fileFilter are visited. Subdirectories are recursed into
			// and must pass the same filter.
			for (File subFile : file.listFiles(fileFilter))
				try {
					allOK &= readDDFFile(subFile);
				} catch (XMLStreamException e) {
					String msg = "Error while reading DDF-XML in file "
							+ subFile.getAbsolutePath();
					logger.fatal(msg, e);
					// Wrapping the error as an IOException ends the whole directory at the first
					// bad file, and its remaining entries are skipped. run then logs it through
					// its IOException branch and marks the run failed.
					throw new IOException(msg, e);
				}
			return allOK;
		} else {
			String fName = file.getAbsolutePath();
			logger.info("opening file " + fName + " (UTF-8 hardcoded) for prasing");
			BufferedInputStream in = null;
			XMLStreamReader parser = null;
			try {
				// Gzip decompression is chosen only by the case-sensitive suffix ".xml.gz". Any
				// other name is read as plain XML.
				if (fName.endsWith(".xml.gz"))
					in = new BufferedInputStream(new GZIPInputStream(
							new FileInputStream(file)));
				else
					in = new BufferedInputStream(new FileInputStream(file));
				// The stream is always read as UTF-8, as the log message above says.
				parser = StAXUtils.createXMLStreamReader(in, "UTF-8");
				DDFOpCollection collection = new DDFOpCollection();
				collection.fileName = file.getName();
				collection.fileAbsolutePath = file.getAbsolutePath();
				collection.dir = file.getParent();
				// collectionRef is static, so numbering continues across instances and runs. It
				// advances once per file, never per directory. The first file parsed in the JVM
				// gets reference 0.
				collection.setReference(collectionRef++);
				// The collection is added before parsing starts, so a file that fails midway still
				// stays in data.
				data.add(collection);
				while (parser.hasNext()) {
					int xmlEvent = parser.next();
					switch (xmlEvent) {
					// End tags, text, comments and CDATA are skipped here. Text is read only by
					// the handlers or explicitly, as for Continent.
					case XMLStreamConstants.END_ELEMENT:
					case XMLStreamConstants.CHARACTERS:
					case XMLStreamConstants.COMMENT:
					case XMLStreamConstants.END_DOCUMENT:
					case XMLStreamConstants.CDATA:
						break;
					default:
						// Events not listed above fall through to this name dispatch. The first
						// character of the local name picks the group, in either case. Each
						// handler gets the live reader, so any events it reads are never seen by
						// this loop.
						switch (parser.getLocalName().charAt(0)) {
						case 'a':
						case 'A':
							if (elmAddLinks.equals(parser.getLocalName()))
								allOK &= addLinks(parser, collection);
							else if ("Add_NavLinks".equals(parser.getLocalName()))
								allOK &= addNavLinks(parser, collection);
							else if (elmAddLanes.equals(parser.getLocalName()))
								allOK &= addLanes(parser, collection);
							else if ("Add_Cartos".equals(parser.getLocalName())) {
								allOK &= addCartos(parser, collection);
							} 
							else if ("Add_ConditionDividers".equals(parser.getLocalName())) {
								allOK &= addConditionDividers(parser, collection);
							}
							else if ("Add_ComplexFeatures".equals(parser.getLocalName())) {
								allOK &= addComplexFeatures(parser, collection);
							}
							else if (elmAddNodes.equals(parser.getLocalName()))
								allOK &= addNodes(parser, collection);
							else if (elmAddPOIs.equals(parser.getLocalName()))
								allOK &= addPOIs(parser, collection);
							else if ("Add_Signs".equals(parser.getLocalName()))
								allOK &= addSigns(parser, collection);
							else if ("Add_PointAddresses".equals(parser.getLocalName()))
								allOK &= addPointAddresses(parser, collection);
							else if ("Add_MicroPointAddresses".equals(parser.getLocalName()))
								allOK &= addMicroPointAddresses(parser, collection);
							else if (elmAddConditions.equals(parser.getLocalName()))
								allOK &= addConditions(parser, collection);
							else if ("Add".equals(parser.getLocalName())) {
								// trap the Add wrapper element
							} else {
								logElementUnkown(parser, collection.fileName);
								allOK = false;
							}
							break;
						case 'd':
						case 'D':
							if ("Delete_Links".equals(parser.getLocalName()))
								allOK &= deleteLinks(parser, collection);
							else if ("Delete_Conditions".equals(parser
									.getLocalName()))
								allOK &= parseDeleteOperation(parser,
										collection, parser.getLocalName());
							else if ("Delete_Nodes".equals(parser.getLocalName()))
								allOK &= parseDeleteOperation(parser,
										collection, parser.getLocalName());
							else if ("Delete_ComplexFeatures".equals(parser.getLocalName()))
								allOK &= parseDeleteOperation(parser,
										collection, parser.getLocalName());
							else if ("Delete_POIs".equals(parser.getLocalName()))
								allOK &= parseDeleteOperation(parser,
										collection, parser.getLocalName());
							else if ("Delete_Cartos".equals(parser.getLocalName()))
								allOK &= parseDeleteOperation(parser,
										collection, parser.getLocalName());
							else if ("Delete_NavLinks".equals(parser.getLocalName()))
								allOK &= parseDeleteOperation(parser,
										collection, parser.getLocalName());
							else if ("Delete_ConditionDividers".equals(parser.getLocalName()))
								allOK &= parseDeleteOperation(parser,
										collection, parser.getLocalName());
							else if ("Delete_Signs".equals(parser.getLocalName()))
								allOK &= parseDeleteOperation(parser,
										collection, parser.getLocalName());
							else if ("Delete_Lanes".equals(parser.getLocalName()))
								allOK &= parseDeleteOperation(parser,
										collection, parser.getLocalName());
							else if ("Delete_PointAddresses".equals(parser.getLocalName()))
								allOK &= deletePointAddresses(parser, collection);
							else if ("Delete_MicroPointAddresses".equals(parser.getLocalName()))
								allOK &= deleteMicroPointAddresses(parser, collection);
							else if ("Delete".equals(parser.getLocalName())) {
								// trap the Delete wrapper element
							}
							else {
								logElementUnkown(parser, collection.fileName);
								allOK = false;
							}
							break;
						case 'g':
						case 'G':
							if ("GeographicArea".equals(parser.getLocalName())) {
								// GeographicArea must have Continent as its first child element.
								// nextTag skips whitespace to reach it, next() moves onto its
								// text, and the final nextTag moves to the Continent end tag.
								parser.nextTag();
								if ("Continent".equals(parser.getLocalName())) {
									parser.next();
									collection.continent = parser.getText();
									parser.nextTag();
								} else {
									logElementUnkown(parser, collection.fileName);
									allOK = false;
								}
							} else {
								logElementUnkown(parser, collection.fileName);
								allOK = false;
							}
							break;
						case 'm':
						case 'M':
							if (elmModify.equals(parser.getLocalName())) {
								// trap elmModify
							} else if (elmModifyLinks.equals(parser.getLocalName())) {
								allOK &= modifyLinks(parser, collection);
							}
							else if ("Modify_NavLinks".equals(parser.getLocalName())) {
								allOK &= modifyNavLinks(parser, collection);
							} else if ("Modify_Nodes".equals(parser.getLocalName())) {
								allOK &= modifyNodes(parser, collection);
							}
							else if ("Modify_POIs".equals(parser.getLocalName())) {
								allOK &= modifyPOIs(parser, collection);
							}
							else if ("Modify_Conditions".equals(parser.getLocalName())) {
								allOK &= modifyConditions(parser, collection);
							}
							else if ("Modify_Cartos".equals(parser.getLocalName())) {
								allOK &= modifyCartos(parser, collection);
							}
							else if ("Modify_ComplexFeatures".equals(parser.getLocalName())) {
								allOK &= modifyComplexFeatures(parser, collection);
							}
							else if ("Modify_Signs".equals(parser.getLocalName())) {
								allOK &= modifySigns(parser, collection);
							} else if ("Modify_Lanes".equals(parser.getLocalName())) {
								allOK &= modifyLanes(parser, collection);
							} else if ("Modify_PointAddresses".equals(parser.getLocalName())) {
								allOK &= modifyPointAddresses(parser, collection);
							} else if ("Modify_MicroPointAddresses".equals(parser.getLocalName())) {
								allOK &= modifyMicroPointAddresses(parser, collection);
							} 
							else {
								logElementUnkown(parser, collection.fileName);
								allOK = false;
							}
							break;
						case 'r':
						case 'R':
							// Other names starting with r are ignored without marking the run as
							// failed, unlike every other group.
							if ("ReleaseVersion".equals(parser.getLocalName()))
								allOK &= parseVersionInformation(parser,
										collection);
							break;
						case 'u':
						case 'U':
							// Only CreationDate and DDF_Schema_Version are accepted on
							// UpdateCollection. Any other attribute is logged and marks failure,
							// but the remaining attributes are still read.
							if (elmUpdateCollection.equals(parser
									.getLocalName())) {
								// parse attributes of "UpdateCollection"
								for (int i = 0; i < parser
										.getAttributeCount(); i++) {
									String attName = parser
											.getAttributeLocalName(i);

									if ("CreationDate".equals(attName))
										collection.creationDate = parser
												.getAttributeValue(i);

									else if ("DDF_Schema_Version"
											.equals(attName)) {
										collection.ddfSchemaVersion = parser
												.getAttributeValue(i);
									} else {
										logAttributeError(parser, i,
												collection.fileName);
										allOK = false;
									}
								}
							} else {
								logElementUnkown(parser, collection.fileName);
								allOK = false;
							}
							break;
						default:
							logElementUnkown(parser, collection.fileName);
							allOK = false;
						}
					}
				}
				// Post-processing and statistics run only when the whole file was read without an
				// XMLStreamException.
				collection.processCollectionRefs();
				collection.collecStatistics(logger);
			} catch (XMLStreamException xmlStreamX) {
				logger.fatal(xmlStreamX);
				if (parser != null) {
					parser.close();
					in.close();
				}
				// The error is rethrown after the reader and stream are closed. run then logs it
				// with the file path and marks the run failed.
				throw xmlStreamX; // there is a need to make the caller (#run)
									// aware
			}
			parser.close();
			in.close();
			return allOK;
		}// else (file is not a directory)
	}
}
