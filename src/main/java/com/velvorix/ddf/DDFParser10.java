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
					// End tags, text, comments, CDATA, processing instructions, the DOCTYPE and
					// ignorable white space are skipped here. Text is read only by the handlers or
					// explicitly, as for Continent.
					case XMLStreamConstants.END_ELEMENT:
					case XMLStreamConstants.CHARACTERS:
					case XMLStreamConstants.COMMENT:
					case XMLStreamConstants.END_DOCUMENT:
					case XMLStreamConstants.CDATA:
					case XMLStreamConstants.PROCESSING_INSTRUCTION:
					case XMLStreamConstants.DTD:
					case XMLStreamConstants.SPACE:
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

	/**
	 * Consumes events up to the closing Add_POIs tag. Each POI is stored only when the next
	 * Add_POI starts or when Add_POIs closes. Returns false if any unexpected attribute or element
	 * was seen. Malformed numbers throw NumberFormatException out of this method.
	 */
	private boolean addPOIs(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException
	{
		boolean allOK = true;
		DDFOpAddPOI poi = null;
		while(parser.hasNext())
		{
			int xmlEvent = parser.next();
			
			switch (xmlEvent)
			{
			// Every event not listed below lands here, so this branch handles start tags; end
			// tags, text, comments and CDATA have their own cases.
			default:
				if(parser.getLocalName().equals("Add_POI"))
				{
					// A new Add_POI start means the previous POI is complete, so it must be stored
					// before the reference is replaced.
					if(poi != null)
					{//make sure we are storing any existing POI first
						collection.storeAdd(poi);
					}
					// The source line is recorded for later error reports.
					poi = new DDFOpAddPOI(parser.getLocation().getLineNumber());
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("PVID".equals(parser.getAttributeLocalName(i)))
						{
							poi.pvid = Long.parseLong(parser.getAttributeValue(i));
						}
						else if("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)))
						{						
							poi.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if("Feature_Code".equals(parser.getAttributeLocalName(i)))
						{
							poi.featureCode = parser.getAttributeValue(i);
							// The same value is kept both as a string and as an int, so a
							// non-numeric Feature_Code throws.
							poi.catID = Integer.parseInt(parser.getAttributeValue(i));
						}
						else
						{
							// An unknown attribute is logged and parsing goes on, but the method
							// will return false.
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				}
				else if(poi == null)
				{
					// Start tags before the first Add_POI are skipped.
					continue; //Not a tag we are interested in
				}
				/* Each "Add_POI" may have the following children:
			 	  - AdditionalContext
			 	  - Attributes
			 	  - Names
			 	  - POIAdminReferences
			 	  - LinkReferences
			 	  - POIPostalReferences
				*/
				else if("AdditionalContext".equals(parser.getLocalName()))
				{
					allOK &= parseAdditionalContext(parser, poi, collection.fileName);
				}
				else if("Attribute".equals(parser.getLocalName()))
				{
					String[] attTypeValue = parseAttribute(parser, collection.fileName);				
					if("InVicinity".equals(attTypeValue[0]))
					{
						// Only the first character is tested: 'Y' gives true, anything else gives
						// false. An empty value throws StringIndexOutOfBoundsException.
						poi.inVincinity = (attTypeValue[1].charAt(0) == 'Y');
					}
					else if("NationalImportance".equals(attTypeValue[0]))
					{
						poi.isNationalImportance = (attTypeValue[1].charAt(0) == 'Y');
					}
					else if("PrivateAccess".equals(attTypeValue[0]))
					{
						poi.isPrivateAccess = (attTypeValue[1].charAt(0) == 'Y');
					}
					else if("DisplayLongitude".equals(attTypeValue[0]))
					{
						// Degrees are scaled by 100000 and truncated toward zero, e.g. 13.404954
						// becomes 1340495.
						poi.dispXLon = (int)(Double.parseDouble(attTypeValue[1]) * 100000);
					}
					else if("DisplayLatitude".equals(attTypeValue[0]))
					{
						poi.dispYLat = (int)(Double.parseDouble(attTypeValue[1]) * 100000);
					}
					else if("CuisineID".equals(attTypeValue[0]))
					{
						poi.cuisineID = Integer.parseInt(attTypeValue[1]);
					}
					else if("EntranceType".equals(attTypeValue[0]))
					{
						poi.entranceType = Integer.parseInt(attTypeValue[1]);
					}
					else if("RestAreaType".equals(attTypeValue[0]))
					{
						poi.restAreaType = Integer.parseInt(attTypeValue[1]);
					}
					else if("SubCategory".equals(attTypeValue[0]))
					{
						poi.subCategory = Integer.parseInt(attTypeValue[1]);
					}
					else if("BuildingType".equals(attTypeValue[0]))
					{
						poi.buildingType = Integer.parseInt(attTypeValue[1]);
					}
					else if("24HourIndicator".equals(attTypeValue[0]))
					{
						// This flag is true for '1', not 'Y'.
						poi.is24Hour = (attTypeValue[1].charAt(0) == '1');
					}
					else if("Diesel".equals(attTypeValue[0]))
					{
						poi.diesel = Integer.parseInt(attTypeValue[1]);
					}
					else
					{
						logger.error("Unknown POI attribute type:" + attTypeValue[0] + " value=" + 
						             attTypeValue[1] + " in file " + collection.fileName + 
						             " in line " + parser.getLocation().getLineNumber() + " POI id=" + poi.pvid);
					}
				}
				else if("Name".equals(parser.getLocalName()))
				{
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Language_Code".equals(parser.getAttributeLocalName(i)))
						{
							poi.languageCode = parser.getAttributeValue(i);
						}
						else if("NameType".equals(parser.getAttributeLocalName(i)))
						{
							poi.isBaseName = parser.getAttributeValue(i).equals("Base");
						}
						else
						{
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					// The element text becomes the name.
					poi.name = parser.getElementText();
				}
				else if("TransliteratedName".equals(parser.getLocalName()))
				{
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Transliteration_Type".equals(parser.getAttributeLocalName(i)))
						{
							poi.transType = parser.getAttributeValue(i);
						}
						else
						{
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					parser.next();
					poi.nameTrans = parser.getText();
				}
				else if("AdminReference".equals(parser.getLocalName()))
				{
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("VanityCity".equals(parser.getAttributeLocalName(i)))
						{
							poi.isVanityCity = Boolean.parseBoolean(parser.getAttributeValue(i));
						}
						else
						{
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					// nextTag skips whitespace to the next start tag. The code expects the
					// Admin_ID start tag here and checks for it below.
					parser.nextTag(); //Must be Admin_ID
					if(false == "Admin_ID".equals(parser.getLocalName()))
					{
						logger.error("Error while parsing POIAdminReferences/AdminReference expected Admin_ID but found " + parser.getLocalName());
						continue; //skip the rest of this tag
					}
					String operation = null;
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							operation = parser.getAttributeValue(i);
						}
						else if("Admin_Type".equals(parser.getAttributeLocalName(i)))
						{
							//Nothing to be done for that.
						}
						else
						{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					if(operation == null)
					{
						continue; //Ignore the rest of the tag
					}
					// Only the first letter counts, so any Operation starting with 'D' is treated
					// as a delete.
					switch (operation.charAt(0))
					{
						case 'D':
							// This continue applies to the outer while loop, so the next event is
							// read and adminID stays unchanged.
							continue; //Nothing to do here, we ignore this admin for our POI
						// A modify is logged as an error and then falls through, so its Admin_ID
						// is still stored.
						case 'M':
							logger.fatal("No clue what to do with a modify operation on a POI-Admin reference!");
							// Index 0 is logged whatever attribute the Operation was.
							logAttributeError(parser, 0, collection.fileName);
							allOK = false;
							//Fall-through...
						default:
							parser.next();
							poi.adminID = Long.parseLong(parser.getText());
					}
				}
				else if("PostalCode".equals(parser.getLocalName()))
				{
					parser.next();
					poi.postalCode = parser.getText();
				}
				else if("Coordinates".equals(parser.getLocalName()))
				{
					double[][] coords = parseCoordinatesXYZ(parser, collection.fileName);
					// Only the first coordinate triple is used. x and y are scaled like the
					// display values; z is kept unscaled.
					poi.x = (int)(coords[0][0] * 100000);
					poi.y = (int)(coords[0][1] * 100000);
					poi.z = (int)(coords[0][2]);
				}
				else if("POIHouseNumber".equals(parser.getLocalName()))
				{
					parser.next();
					poi.poiHousenumber = parser.getText();
				}
				else if("LinkReference".equals(parser.getLocalName()))
				{
					// Stays 0 when Location_Type is absent.
					byte locationType = 0;
					boolean isDeleteOperation = false;
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Location_Type".equals(parser.getAttributeLocalName(i)))
						{
							locationType = Byte.parseByte(parser.getAttributeValue(i));
						}
						else if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							if(parser.getAttributeValue(i).equals("Delete"))
							{
								isDeleteOperation = true;
							}
						}						
						else
						{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					// Assumes Link_ID comes before Side. The end tags that follow reach the
					// END_ELEMENT case and are skipped.
					parser.nextTag(); //Must be #Link_ID
					parser.next(); //First read the value
					// Trimmed because the text may carry surrounding whitespace before parsing.
					int linkId = Integer.parseInt(parser.getText().trim());
					parser.nextTag(); // Skip /#Link_ID
					parser.nextTag(); //Must be #Side
					parser.next(); //First read the value
					char side = parser.getText().charAt(0);
					// Even for a delete, Link_ID and Side are read so the parser stays in step.
					if(!isDeleteOperation)
					{
						poi.addLinkReference(locationType, linkId, side);
					}
				}
				else if("POIActualAddress".equals(parser.getLocalName()))
				{
					allOK &= parsePOIActualAddress(parser, poi, collection.fileName);
				}
				else if("POIStreetName".equals(parser.getLocalName()))
				{
					boolean isDeleteOp = false;
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Language_Code".equals(parser.getAttributeLocalName(i)))
						{
							poi.streetNameLang = parser.getAttributeValue(i);
						}
						else if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							isDeleteOp = parser.getAttributeValue(i).equals("Delete");
						}						
						else
						{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					parser.next();
					if(!isDeleteOp)
					{
						poi.streetName = parser.getText();
					}
				}
				else if("TransPOIStreetName".equals(parser.getLocalName()))
				{
					boolean isDeleteOp = false;
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Transliteration_Type".equals(parser.getAttributeLocalName(i)))
						{
							poi.transStreetNameTransType = parser.getAttributeValue(i);
						}
						else if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							isDeleteOp = parser.getAttributeValue(i).equals("Delete");
						}						
						else
						{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
					parser.next();
					if(!isDeleteOp)
					{
						poi.transStreetName = parser.getText();
					}
				}
				else if("ZoneReference".equals(parser.getLocalName()))
				{
					String zoneTypeName;
					byte zoneType;
					boolean isDeleteOpZone = false;
					// The attributes below are read from this child tag, not from ZoneReference
					// itself.
					parser.nextTag(); //Needs to be #Side
					for(int i=0; i < parser.getAttributeCount(); i++)
					{
						if("Side".equals(parser.getAttributeLocalName(i)))
						{
							//TODO: Add "side" to our DB scheme!
							logger.warn("./POIZoneReferences/ZoneReference/#Side is not implemented yet.");
						}
						else if("Operation".equals(parser.getAttributeLocalName(i)))
						{
							isDeleteOpZone = parser.getAttributeValue(i).equals("Delete");
						}
						else if("Zone_Type".equals(parser.getAttributeLocalName(i)))
						{
							zoneTypeName = parser.getAttributeValue(i);
							if("KA".equals(zoneTypeName))
							{
								zoneType = DDFOperation.ZONE_TYPE_KA;
							}
							else if("KD".equals(zoneTypeName))
							{
								zoneType = DDFOperation.ZONE_TYPE_KD;
							}
							else if("GC".equals(zoneTypeName))
							{
								zoneType = DDFOperation.ZONE_TYPE_GC;
							}
							else if("PA".equals(zoneTypeName))
							{
								zoneType = DDFOperation.ZONE_TYPE_PA;
							}
							else if("NB".equals(zoneTypeName))
							{
								zoneType = DDFOperation.ZONE_TYPE_NB;
							}
							else if("TA".equals(zoneTypeName))
							{
								zoneType = DDFOperation.ZONE_TYPE_TA;
							}
							else
							{
								logger.error("Invalid Zone type \"" + zoneTypeName +
											 "\" in Zone_ID at line " +
											 parser.getLocation().getLineNumber());
							}
							//TODO: Add "zoneType" to our DB scheme!
						}
						else //TODO: That is shouldn't be an error for a delete operation!
						{
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
					// The text of that child is parsed as the zone id.
					parser.next();
					//The zone id is added even for a delete operation
					if(poi.zoneIds == null)
					{
						// The list is created only for POIs that have a zone reference.
						poi.zoneIds = new ArrayList<Long>(1);
					}
					poi.zoneIds.add(Long.parseLong(parser.getText()));
				}
				else if("POIFullHouseNumber".equals(parser.getLocalName()))
				{
					parser.next();
					poi.fullHouseNumber = parser.getText();
				}
				else if("Attributes".equals(parser.getLocalName()) ||
						"FeatureName".equals(parser.getLocalName()) ||
	                    "Names".equals(parser.getLocalName()) ||
	                    "POIAdminReferences".equals(parser.getLocalName()) ||	                    
	                    "POIPostalReferences".equals(parser.getLocalName()) ||
	                    "PostalReference".equals(parser.getLocalName()) ||
	                    "POIAddress".equals(parser.getLocalName()) ||
	                    "LinkReferences".equals(parser.getLocalName()) ||
	                    "POIZoneReferences".equals(parser.getLocalName()) ||
	                    "OldName".equals(parser.getLocalName()))
				{
					//Nothing to do here!
				}
				else if("AdditionalContext".equals(parser.getLocalName()))
				{
					allOK &= parseAdditionalContext(parser, poi, collection.fileName);
				}
				else
				{
					allOK = false;
					// An unknown element marks the result as failed but does not stop parsing.
					logElementUnkown(parser, collection.fileName);
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				// Only the closing Add_POIs ends the section; other end tags fall to the continue
				// below.
				if("Add_POIs".equals(parser.getLocalName()))
				{
					//First store our last POI
					if(poi != null)
					{
						collection.storeAdd(poi);
					}
					//End of POIs, return
					return allOK;
				}
				continue;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CDATA:
				continue; //The last tag should have taken care of this
			}
		}
		// Reached only if the stream ends without a closing Add_POIs; a pending POI is then not
		// stored.
		return allOK;
	}

       /**
        * This reads the events of a Modify_POIs section, building one DDFOpModifyPOI per
        * Modify_POI start tag and storing each with storeModify. It returns false if an unknown
        * attribute or element was met. Malformed numbers escape as NumberFormatException.
        */
       private boolean modifyPOIs(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
              boolean allOK = true;
              int xmlEvent;
              DDFOpModifyPOI poi = null;

              while ( parser.hasNext ( ) ) {
                     xmlEvent = parser.next ( );
                     switch ( xmlEvent ) {
                     case XMLStreamReader.START_ELEMENT :
                     // Because this branch is shared with default, every event type not listed at
                     // the bottom of the switch lands here and has its local name read, not only
                     // START_ELEMENT.
                     default :

                            if ( parser.getLocalName ( ).equals ( "Modify_POI" ) ) {

                                   // A POI is stored only when the next Modify_POI starts or when
                                   // Modify_POIs closes, so all its child elements must arrive
                                   // before either.
                                   if ( poi != null ) {
                                          collection.storeModify ( poi );
                                   }

                                   poi = new DDFOpModifyPOI ( parser.getLocation ( ).getLineNumber ( ) );
                                   poi.isModifyOperation = true;

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "PVID".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // The PVID is not trimmed here, so surrounding
                                                 // whitespace throws NumberFormatException.
                                                 poi.pvid = Long.parseLong ( parser.getAttributeValue ( i ) );
                                          } else if ( "GDF_Feature_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.gdfFeatureCode = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else if ( "Feature_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // the feature code doubles as the category id
                                                 poi.featureCode = parser.getAttributeValue ( i );
                                                 // A non-numeric Feature_Code throws
                                                 // NumberFormatException after featureCode has
                                                 // already been set.
                                                 poi.catID = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }
                                   // This continue restarts the event loop. Until the first
                                   // Modify_POI starts, other elements are skipped by the null
                                   // check below.
                                   continue;
                            } else if ( poi == null )
                                   continue;

                            if ( "AdditionalContext".equals ( parser.getLocalName ( ) ) ) {
                                   allOK &= parseAdditionalContext ( parser, poi, collection.fileName );
                            } else if ( "Attribute".equals ( parser.getLocalName ( ) ) ) {
                                   String [ ] attTypeValue = parseAttribute ( parser, collection.fileName );
                                   // Index 0 holds the attribute type and index 1 its value. Only
                                   // a value starting with 'Y' gives true. An empty value throws
                                   // StringIndexOutOfBoundsException.
                                   if ( "InVicinity".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.inVincinity = ( attTypeValue [ 1 ].charAt ( 0 ) == 'Y' );
                                   } else if ( "NationalImportance".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.isNationalImportance = ( attTypeValue [ 1 ].charAt ( 0 ) == 'Y' );
                                   } else if ( "PrivateAccess".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.isPrivateAccess = ( attTypeValue [ 1 ].charAt ( 0 ) == 'Y' );
                                   } else if ( "DisplayLongitude".equals ( attTypeValue [ 0 ] ) ) {
                                          // Degrees become integers in units of 1/100000 degree,
                                          // truncated toward zero. For example, 13.404954 gives
                                          // 1340495 and -0.000015 gives -1.
                                          poi.dispXLon = ( int ) ( Double.parseDouble ( attTypeValue [ 1 ] ) * 100000.0D );
                                   } else if ( "DisplayLatitude".equals ( attTypeValue [ 0 ] ) ) {
                                          // Latitude uses the same scaling and is kept in
                                          // dispYLat.
                                          poi.dispYLat = ( int ) ( Double.parseDouble ( attTypeValue [ 1 ] ) * 100000.0D );
                                   } else if ( "CuisineID".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.cuisineID = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "EntranceType".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.entranceType = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "RestAreaType".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.restAreaType = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "SubCategory".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.subCategory = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "BuildingType".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.buildingType = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else if ( "24HourIndicator".equals ( attTypeValue [ 0 ] ) ) {
                                          // This indicator is true only for a value starting with
                                          // '1', not 'Y'.
                                          poi.is24Hour = ( attTypeValue [ 1 ].charAt ( 0 ) == '1' );
                                   } else if ( "Diesel".equals ( attTypeValue [ 0 ] ) ) {
                                          poi.diesel = Integer.parseInt ( attTypeValue [ 1 ] );
                                   } else {
                                          // Unknown POI attribute types are only logged and leave
                                          // allOK unchanged, unlike unknown elements and unknown
                                          // sign attributes.
                                          logger.error ( "Unknown POI attribute type:" + attTypeValue [ 0 ] + " value=" + attTypeValue [ 1 ] + " in file " + collection.fileName + " in line " + parser.getLocation ( ).getLineNumber ( ) + " POI id=" + poi.pvid );
                                   }
                            } else if ( "Name".equals ( parser.getLocalName ( ) ) ) {
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Language_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.languageCode = parser.getAttributeValue ( i );
                                          } else if ( "NameType".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // Only the exact, case-sensitive value "Base" marks
                                                 // a base name.
                                                 poi.isBaseName = parser.getAttributeValue ( i ).equals ( "Base" );
                                          } else {
                                                 allOK = false;
                                                 logAttributeError ( parser, i, collection.fileName );
                                          }
                                   }

                                   // This reads the whole element text, up to the end tag; an
                                   // empty element gives an empty name.
                                   poi.name = parser.getElementText ( );
                            } else if ( "TransliteratedName".equals ( parser.getLocalName ( ) ) ) {
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Transliteration_Type".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.transType = parser.getAttributeValue ( i );
                                          } else {
                                                 allOK = false;
                                                 logAttributeError ( parser, i, collection.fileName );
                                          }
                                   }

                                   parser.next ( );
                                   poi.nameTrans = parser.getText ( );
                            } else if ( "AdminReference".equals ( parser.getLocalName ( ) ) ) {
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "VanityCity".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // Boolean.parseBoolean gives true only for "true" in
                                                 // any letter case. Every other value gives false.
                                                 poi.isVanityCity = Boolean.parseBoolean ( parser.getAttributeValue ( i ) );
                                          } else {
                                                 allOK = false;
                                                 logAttributeError ( parser, i, collection.fileName );
                                          }
                                   }

                                   parser.nextTag ( ); // should be Admin_ID
                                   // A different element is only logged and allOK is not cleared.
                                   // That element is not dispatched, since its start tag has
                                   // already been consumed.
                                   if ( false == "Admin_ID".equals ( parser.getLocalName ( ) ) ) {
                                          logger.error ( "Error while parsing POIAdminReferences/AdminReference expected Admin_ID but found " + parser.getLocalName ( ) );
                                          continue;
                                   }

                                   // all options
                                   String operation = null;
                                   for ( int k = 0; k < parser.getAttributeCount ( ); k++ ) {
                                          if ( "Operation".equals ( parser.getAttributeLocalName ( k ) ) ) {
                                                 operation = parser.getAttributeValue ( k );
                                          } else if ( "Admin_Type".equals ( parser.getAttributeLocalName ( k ) ) ) {
                                                 //Admin_Type not used anywhere
                                          } else {
                                                 logAttributeError ( parser, k, collection.fileName );
                                                 allOK = false;
                                          }
                                   }
                                   // Without an Operation attribute the ID is not read at all.
                                   if ( operation == null )
                                          continue;

                                   // Only the first letter is checked, so "Modify" and "Delete"
                                   // match by prefix. Any other operation falls through and the ID
                                   // is read. An empty Operation value throws
                                   // StringIndexOutOfBoundsException.
                                   switch ( operation.charAt ( 0 ) ) {
                                   case 'M' :
                                          // break leaves only this inner switch, so after the
                                          // error the admin ID is still read and stored below.
                                          logger.fatal ( "No clue what to do with a modify operation on a POI-Admin reference!" );
                                          logAttributeError ( parser, 0, collection.fileName );
                                          allOK = false;
                                          break;
                                   case 'D' :
                                          // This continue belongs to the outer while loop. The ID
                                          // is not read and the rest of Admin_ID passes as ignored
                                          // events, so a Delete leaves adminID unchanged.
                                          continue;
                                   }
                                   parser.next ( );
                                   // Each AdminReference overwrites adminID, so the last one read
                                   // is kept.
                                   poi.adminID = Long.parseLong ( parser.getText ( ) );
                            } else if ( "PostalCode".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   poi.postalCode = parser.getText ( );
                            } else if ( "Coordinates".equals ( parser.getLocalName ( ) ) ) {
                                   // Only the first point is used. x and y are scaled like the
                                   // display coordinates, so 8.5 gives 850000. z is truncated to
                                   // an int without scaling.
                                   double [ ] [ ] coords = parseCoordinatesXYZ ( parser, collection.fileName );
                                   poi.x = ( int ) ( coords [ 0 ] [ 0 ] * 100000.0D );
                                   poi.y = ( int ) ( coords [ 0 ] [ 1 ] * 100000.0D );
                                   poi.z = ( int ) coords [ 0 ] [ 2 ];
                            } else if ( "POIHouseNumber".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   poi.poiHousenumber = parser.getText ( );
                            } else if ( "LinkReference".equals ( parser.getLocalName ( ) ) ) {
                                   // This stays 0 when Location_Type is absent.
                                   byte locationType = 0;
                                   boolean isDeleteOperation = false;

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Location_Type".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 locationType = Byte.parseByte ( parser.getAttributeValue ( i ) );
                                          } else if ( "Operation".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // Only the exact value "Delete" marks a deletion.
                                                 // Any other operation still adds the reference.
                                                 if ( parser.getAttributeValue ( i ).equals ( "Delete" ) )
                                                        isDeleteOperation = true;
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }

                                   parser.nextTag ( ); // the link ID element
                                   parser.next ( );
                                   // The ID is parsed as an int, so values above 2147483647 throw
                                   // NumberFormatException.
                                   int linkId = Integer.parseInt ( parser.getText ( ).trim ( ) );
                                   // This call moves from the link ID text to the link ID closing
                                   // tag. The call after it reaches the next start tag, and the
                                   // first character of that element's text becomes the side. An
                                   // empty side text throws StringIndexOutOfBoundsException.
                                   parser.nextTag ( ); // the Side element
                                   parser.nextTag ( ); // the side itself
                                   parser.next ( );
                                   char side = parser.getText ( ).charAt ( 0 );
                                   // The ID and side are read even for Delete, so the reader ends
                                   // past them either way. Only adding the link reference is
                                   // skipped.
                                   if ( false == isDeleteOperation )
                                          poi.addLinkReference ( locationType, linkId, side );
                            } else if ( "POIActualAddress".equals ( parser.getLocalName ( ) ) ) {
                              //TODO: consider whether we use this in case of modify command and update all fields accordingly or not
                                   allOK &= parsePOIActualAddress ( parser, poi, collection.fileName );
                            } else if ( "POIStreetName".equals ( parser.getLocalName ( ) ) ) {
                                   boolean isDeleteOp = false;
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Language_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.streetNameLang = parser.getAttributeValue ( i );
                                          } else if ( "Operation".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 isDeleteOp = ( parser.getAttributeValue ( i ).equals ( "Delete" ) );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }

                                   parser.next ( );
                                   // On Delete the text is still consumed, but streetName keeps
                                   // its earlier value. The language code above is stored either
                                   // way.
                                   if ( !isDeleteOp )
                                          poi.streetName = parser.getText ( );
                            } else if ( "TransPOIStreetName".equals ( parser.getLocalName ( ) ) ) {
                                   boolean isDeleteOp = false;
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Transliteration_Type".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 poi.transStreetNameTransType = parser.getAttributeValue ( i );
                                          } else if ( "Operation".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 isDeleteOp = ( parser.getAttributeValue ( i ).equals ( "Delete" ) );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }

                                   parser.next ( );
                                   // As with POIStreetName, a Delete consumes the text without
                                   // clearing transStreetName.
                                   if ( !isDeleteOp )
                                          poi.transStreetName = parser.getText ( );
                            } else if ( "ZoneReference".equals ( parser.getLocalName ( ) ) ) {
                                   boolean isDeleteOpZone = false;

                                   // The attributes read below belong to the element after
                                   // ZoneReference, not to ZoneReference itself.
                                   parser.nextTag ( ); // should be Zone_ID
                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Side".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 logger.warn ( "./POIZoneReferences/ZoneReference/#Side is not implemented yet." );
                                          } else if ( "Operation".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 isDeleteOpZone = ( parser.getAttributeValue ( i ).equals ( "Delete" ) );
                                          } else if ( "Zone_Type".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 String zoneTypeName = parser.getAttributeValue ( i );
                                                 byte zoneType;
                                                 if ( "KA".equals ( zoneTypeName ) )
                                                        zoneType = DDFOperation.ZONE_TYPE_KA;
                                                 else if ( "KD".equals ( zoneTypeName ) )
                                                        zoneType = DDFOperation.ZONE_TYPE_KD;
                                                 else if ( "GC".equals ( zoneTypeName ) )
                                                        zoneType = DDFOperation.ZONE_TYPE_GC;
                                                 else if ( "PA".equals ( zoneTypeName ) )
                                                        zoneType = DDFOperation.ZONE_TYPE_PA;
                                                 else if ( "NB".equals ( zoneTypeName ) )
                                                        zoneType = DDFOperation.ZONE_TYPE_NB;
                                                 else if ( "TA".equals ( zoneTypeName ) )
                                                        zoneType = DDFOperation.ZONE_TYPE_TA;
                                                 else {
                                                        logger.error ( "Invalid Zone type \"" + zoneTypeName + "\" in Zone_ID at line " + parser.getLocation ( ).getLineNumber ( ) );
                                                 }
                                          } else {
                                                 allOK = false;
                                                 logAttributeError ( parser, i, collection.fileName );
                                          }
                                   }
                                   parser.next ( );
                                   // Zone IDs accumulate across ZoneReference elements. The list
                                   // is created on first use with room for one entry. The ID of a
                                   // deleted zone reference is not added.
                                   if ( !isDeleteOpZone ) {
                                          if ( poi.zoneIds == null )
                                                 poi.zoneIds = new ArrayList<Long> ( 1 );

                                          poi.zoneIds.add ( Long.parseLong ( parser.getText ( ) ) );
                                   }
                            } else if ( "POIFullHouseNumber".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   poi.fullHouseNumber = parser.getText ( );
                            }
                            // Structural elements, ignored.
                            else if ( "Attributes".equals ( parser.getLocalName ( ) ) || "FeatureName".equals ( parser.getLocalName ( ) ) || "Names".equals ( parser.getLocalName ( ) ) || "POIAdminReferences".equals ( parser.getLocalName ( ) ) || "POIPostalReferences".equals ( parser.getLocalName ( ) ) || "PostalReference".equals ( parser.getLocalName ( ) ) || "POIAddress".equals ( parser.getLocalName ( ) ) || "LinkReferences".equals ( parser.getLocalName ( ) ) || "POIZoneReferences".equals ( parser.getLocalName ( ) ) || "OldName".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "AdditionalContext".equals ( parser.getLocalName ( ) ) ) {
                                   allOK &= parseAdditionalContext ( parser, poi, collection.fileName );
                            } else {
                                   // An unknown element clears allOK, but parsing goes on with the
                                   // next event.
                                   allOK = false;
                                   logElementUnkown ( parser, collection.fileName );
                            }
                            break;
                     case XMLStreamReader.END_ELEMENT:
                            // Only the closing Modify_POIs tag ends the method. Every other end
                            // tag is passed over.
                            if ( "Modify_POIs".equals ( parser.getLocalName ( ) ) ) {
                                   if ( poi != null ) {
                                          poi.isModifyOperation = true;
                                          collection.storeModify ( poi );
                                   }
                                   return allOK;
                            }
                            break;
                     case XMLStreamReader.COMMENT:
                     case XMLStreamReader.END_DOCUMENT:
                     case XMLStreamReader.CDATA:
                     case XMLStreamReader.CHARACTERS:
                            break;
                     }
              }

              // This is reached only when the stream ends before the closing Modify_POIs tag. The
              // POI still being built is then not stored.
              return allOK;
       }

       /**
        * This reads an Add_Signs section, building one DDFOpAddSign per Add_Sign start tag and
        * storing each with storeAdd. It returns false if an unknown attribute or sign attribute
        * was met. Unlisted element names are ignored without touching allOK, unlike in modifyPOIs.
        */
       private boolean addSigns(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
              DDFOpAddSign sign;
              // the entry of the open SignText, which its Text element completes
              DDFOpAddSign.Entry signTextEntry = null;
              boolean allOK = true;
              int xmlEvent;

              sign = null;

              while ( parser.hasNext ( ) ) {
                     xmlEvent = parser.next ( );
                     switch ( xmlEvent ) {
                     case XMLStreamReader.START_ELEMENT:
                     // As in modifyPOIs, event types that are not listed also land in this element
                     // branch.
                     default:
                            if ( "Add_Sign".equals ( parser.getLocalName ( ) ) ) {

                                   if ( sign != null ) {
                                          collection.storeAdd ( sign );
                                   }

                                   sign = new DDFOpAddSign ( parser.getLocation ( ).getLineNumber ( ) );

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "PVID".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // The PVID is trimmed here, so surrounding
                                                 // whitespace is accepted.
                                                 sign.pvid = Long.parseLong ( parser.getAttributeValue ( i ).trim ( ) );
                                          } else if ( "GDF_Feature_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 // accepted but not used
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }
                                   continue;

                            } else if ( sign == null ) {
                                   // we are somewhere between a closed tag and the new Add_Sign tag
                                   continue;
                            }
                            // the intermediate elements, many of them are ignored:
                            if ( "SignInformation".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "AdditionalContext".equals ( parser.getLocalName ( ) ) ) {
                                   allOK &= parseAdditionalContext ( parser, sign, collection.fileName );
                            }
                            // the parser may have moved on, so the current element is checked again
                            if ( "SignStrand".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "OriginLinkID".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   sign.orgiginLinkId = Long.parseLong ( parser.getText ( ).trim ( ) );
                            } else if ( "DestinationLinkID".equals ( parser.getLocalName ( ) ) ) {
                                   parser.next ( );
                                   sign.destinationLinkId = Long.parseLong ( parser.getText ( ).trim ( ) );
                            } else if ( "SignTexts".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "SignText".equals ( parser.getLocalName ( ) ) ) {
                                   DDFOpAddSign.Entry entry = signTextEntry = sign.new Entry ( );
                                   sign.signText.add ( entry );

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "EntryType".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.entryType = parser.getAttributeValue ( i );
                                          } else if ( "TextType".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.textType = parser.getAttributeValue ( i );
                                          } else if ( "EntryNumber".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.entryNumber = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else if ( "TextNumber".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.textNumber = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else if ( "DirectionCode".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.directionCode = parser.getAttributeValue ( i );
                                          } else if ( "SequenceNumber".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.sequenceNumber = Integer.parseInt ( parser.getAttributeValue ( i ) );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }
                            } else if ( "Text".equals ( parser.getLocalName ( ) ) ) {
                                   DDFOpAddSign.Entry entry = signTextEntry != null ? signTextEntry : sign.new Entry ( );

                                   for ( int i = 0; i < parser.getAttributeCount ( ); i++ ) {
                                          if ( "Language_Code".equals ( parser.getAttributeLocalName ( i ) ) ) {
                                                 entry.language = parser.getAttributeValue ( i );
                                          } else {
                                                 logAttributeError ( parser, i, collection.fileName );
                                                 allOK = false;
                                          }
                                   }

                                   // Only the single text event after the start tag is taken. A
                                   // Text element completes the entry of its SignText, any other
                                   // appends its own entry.
                                   parser.next ( );
                                   entry.text = parser.getText ( );
                                   if ( entry != signTextEntry )
                                          sign.signText.add ( entry );
                                   signTextEntry = null;
                            } else if ( "Attributes".equals ( parser.getLocalName ( ) ) ) {
                            } else if ( "Attribute".equals ( parser.getLocalName ( ) ) ) {
                                   String [ ] attTypeValue = parseAttribute ( parser, collection.fileName );

                                   if ( "StraightOnSign".equals ( attTypeValue [ 0 ] ) ) {
                                          // A missing or empty value counts as false instead of
                                          // throwing.
                                          sign.isStraightOnSign = ( attTypeValue [ 1 ] != null && attTypeValue [ 1 ].length ( ) >= 1 ) ? ( attTypeValue [ 1 ].charAt ( 0 ) == 'Y' ) : false;
                                   } else {
                                          // Unknown sign attributes clear allOK and are reported
                                          // twice, once here and once as an unknown element.
                                          logger.error ( "Unknown Sign attribute: " + attTypeValue [ 0 ] + " value=" + attTypeValue [ 1 ] );
                                          allOK = false;
                                          logElementUnkown ( parser, collection.fileName );
                                   }
                            }
                            break;

                     case XMLStreamReader.END_ELEMENT:
                            if ( "Add_Signs".equals ( parser.getLocalName ( ) ) ) {
                                   // store the last sign and exit the method
                                   if ( sign != null ) {
                                          collection.storeAdd ( sign );
                                   }
                                   return allOK;
                            }
                            break;

                     case XMLStreamReader.COMMENT:
                     case XMLStreamReader.END_DOCUMENT:
                     case XMLStreamReader.CDATA:
                     case XMLStreamReader.CHARACTERS:
                            break;
                     }
              }

              // This is reached only when the stream ends before the closing Add_Signs tag. The
              // sign still being built is not stored on this path.
              logger.warn ( "Questionable situation in Add_Signs: closing tag not found... line: " + parser.getLocation ( ).getLineNumber ( ) + " in file " + collection.fileName );

              return allOK;
       }

    /**
     * Parses an Add_Cartos block and stores every carto it contains in the collection.
     * Elements that appear before the first Add_Carto are skipped.
     * @param parser reader positioned inside the Add_Cartos element
     * @param collection collection receiving the parsed cartos
     * @return false if an unknown element or attribute was found
     * @throws XMLStreamException
     */
    private boolean addCartosOrg(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException
    {
        boolean allOK = true;
        DDFOpAddCarto carto = null;
        DDFCartoFace cf = null;
        DDFFaceLink fl = null;
        DDFCartoLink cl = null;
        DDFFeatureName fn = null;
        while (parser.hasNext())
        {
            int xmlEvent = parser.next();
            switch (xmlEvent)
            {
            case XMLStreamReader.CHARACTERS:
                break;
            case XMLStreamReader.COMMENT:
                break;
            case XMLStreamReader.END_DOCUMENT:
                break;
            case XMLStreamReader.CDATA:
                break;
            case XMLStreamReader.END_ELEMENT:
                {
                    if ("Add_Cartos".equals(parser.getLocalName())) {
                        if (carto != null) {
                            collection.storeAdd(carto);
                        }
                        return allOK;
                    }
                }
                break;
            // The switch has no START_ELEMENT case, so start tags arrive here. Every other event
            // not handled above also reaches this branch and is matched by its local name.
            default:
                // every other event is treated as the start of an element
                {
                    if ("Add_Carto".equals(parser.getLocalName())) {
                        // A carto is stored only when the next Add_Carto starts or when Add_Cartos
                        // closes, so the last carto depends on the closing-tag branch above.
                        if (carto != null) {
                            collection.storeAdd(carto);
                        }
                        // The line number of the start tag is kept with the carto so it can be
                        // reported later.
                        carto = new DDFOpAddCarto(parser.getLocation().getLineNumber());
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("PVID".equals(parser.getAttributeLocalName(i)))
                                carto.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("IsBuilding".equals(parser.getAttributeLocalName(i)))
                                carto.isBuilding = "true".equals(parser.getAttributeValue(i).trim());
                            else if ("Feature_Code".equals(parser.getAttributeLocalName(i)))
                                carto.featureCode = parser.getAttributeValue(i).trim();
                            else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)))
                                ; // accepted but ignored
                            else
                            {
                                // An unknown attribute is logged and marks the block as failed,
                                // but parsing continues and the carto is still stored.
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                    } else if (carto == null)
                        ;
                    else if ("AdditionalContext".equals(parser.getLocalName()))
                        allOK &= parseAdditionalContext(parser, carto, collection.fileName);
                    else if ("CartoPolygonTopology".equals(parser.getLocalName()))
                        ;
                    else if ("CartoLinearTopology".equals(parser.getLocalName()))
                        ;
                    else if ("CartoFace".equals(parser.getLocalName()))
                    {
                        cf = new DDFCartoFace();
                        carto.addCartoFace(cf);
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("Face_PVID".equals(parser.getAttributeLocalName(i)))
                                cf.facePVID = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("Operation".equals(parser.getAttributeLocalName(i)))
                                cf.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                    }
                    else if ("FaceLinkID".equals(parser.getLocalName()))
                    {
                        fl = new DDFFaceLink();
                        // The link is attached to the most recent CartoFace. A FaceLinkID
                        // therefore belongs to whichever CartoFace came before it in document
                        // order.
                        cf.addFaceLink(fl);
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("SequenceNumber".equals(parser.getAttributeLocalName(i)))
                                fl.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i).trim());
                            else if ("OuterRing".equals(parser.getAttributeLocalName(i)))
                                fl.outerRing = "true".equals(parser.getAttributeValue(i).trim());
                            else if ("FillSide".equals(parser.getAttributeLocalName(i)))
                                fl.fillSide = parser.getAttributeValue(i).trim();
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                        // the link id is the element's text content
                        parser.next();
                        fl.linkId = Long.parseLong(parser.getText());
                    }
                    else if ("CartoLinkID".equals(parser.getLocalName()))
                    {
                        cl = new DDFCartoLink();
                        carto.addCartoLink(cl);
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("LineOfControl".equals(parser.getAttributeLocalName(i)))
                                cl.lineOfControl = "true".equals(parser.getAttributeValue(i).trim());
                            else if ("Operation".equals(parser.getAttributeLocalName(i)))
                                cl.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                        parser.next();
                        cl.linkId = Long.parseLong(parser.getText());
                    }
                    else if ("Attributes".equals(parser.getLocalName()))
                        ;
                    else if ("Attribute".equals(parser.getLocalName()))
                    {
                        // Element 0 holds the attribute type and element 1 holds its value.
                        String[] attTypeValue = parseAttribute(parser, collection.fileName);
                        if ("CoverageIndicator".equals(attTypeValue[0]))
                            carto.coverageIndicator = attTypeValue[1];
                        else if ("DisplayClass".equals(attTypeValue[0]))
                            carto.displayClass = attTypeValue[1];
                        else if ("PolygonRestriction".equals(attTypeValue[0]))
                            carto.polygonRestriction = attTypeValue[1];
                        else if ("SeverityRating".equals(attTypeValue[0]))
                            carto.severityRating = attTypeValue[1];
                        else if ("Height".equals(attTypeValue[0]))
                            carto.height = attTypeValue[1];
                        else if ("NamedPlaceId".equals(attTypeValue[0]))
                            carto.namedPlaceId = Long.parseLong(attTypeValue[1]);
                        else if ("NamedPlaceType".equals(attTypeValue[0]))
                            carto.namedPlaceType = attTypeValue[1];
                        else if ("ExpandedInclusion".equals(attTypeValue[0]))
                            carto.expandedInclusion = attTypeValue[1];
                        else
                        {
                            // An unrecognised type is logged once with its value and once more as
                            // an unknown element.
                            logger.error("Unknown Carto attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
                            allOK = false;
                            logElementUnkown(parser, collection.fileName);
                        }
                    }
                    else if ("Names".equals(parser.getLocalName()))
                        ;
                    else if ("OldName".equals(parser.getLocalName()))
                        ;
                    else if ("TransliteratedName".equals(parser.getLocalName()))
                        ;
                    else if ("FeatureName".equals(parser.getLocalName()))
                    {
                        fn = new DDFFeatureName();
                        carto.addFeatureName(fn);
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("Operation".equals(parser.getAttributeLocalName(i)))
                                fn.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                    }
                    else if ("Name".equals(parser.getLocalName()))
                    {
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("Language_Code".equals(parser.getAttributeLocalName(i)))
                                fn.languageCode = parser.getAttributeValue(i).trim();
                            else if ("NameType".equals(parser.getAttributeLocalName(i)))
                                fn.nameType = parser.getAttributeValue(i).trim();
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                        // Unlike the other text reads, this one is not parsed, so any text,
                        // including whitespace, is kept as the name.
                        fn.name = parser.getElementText();
                    }
                }
                break;
            }
        }
        // Reached only when the stream ends before the closing Add_Cartos tag. Here the carto
        // still being built is not stored, and the flag gathered so far is returned.
        logger.warn("Questionable situation in Add_Cartos: closing tag not found... line: "
                + parser.getLocation().getLineNumber() + " in file " + collection.fileName);
        return allOK;
    }


    /**
     * Parses an Add_Cartos block and stores every carto it contains in the collection, returning
     * false if an unknown element, attribute or Attribute type was found. Unlike addCartosOrg, it
     * also accepts NamedPlaceId on Add_Carto, CoverageIndicator on CartoFace and CartoLinkID, and
     * CartoTMCs, and it logs any element it does not list.
     */
    private boolean addCartos(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException
    {
        boolean allOK = true;
        DDFOpAddCarto carto = null;
        DDFCartoFace cf = null;
        DDFFaceLink fl = null;
        DDFCartoLink cl = null;
        DDFFeatureName fn = null;
        while (parser.hasNext())
        {
            int xmlEvent = parser.next();
            switch (xmlEvent)
            {
            case XMLStreamReader.CHARACTERS:
                break;
            case XMLStreamReader.COMMENT:
                break;
            // The loop ends after this event because hasNext() returns false. Without a closing
            // Add_Cartos tag the pending carto is not stored, and no warning is logged.
            case XMLStreamReader.END_DOCUMENT:
                break;
            case XMLStreamReader.CDATA:
                break;
            case XMLStreamReader.END_ELEMENT:
                {
                    if ("Add_Cartos".equals(parser.getLocalName())) {
                        if (carto != null) {
                            collection.storeAdd(carto);
                        }
                        return allOK;
                    }
                }
                break;
            default:
                // every other event is treated as the start of an element
                {
                    // This parser has no guard for elements before the first Add_Carto, unlike
                    // addCartosOrg.
                    if ("Add_Carto".equals(parser.getLocalName())) {
                        if (carto != null) {
                            collection.storeAdd(carto);
                        }
                        carto = new DDFOpAddCarto(parser.getLocation().getLineNumber());
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("PVID".equals(parser.getAttributeLocalName(i)))
                                carto.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("IsBuilding".equals(parser.getAttributeLocalName(i)))
                                carto.isBuilding = "true".equals(parser.getAttributeValue(i).trim());
                            else if ("NamedPlaceId".equals(parser.getAttributeLocalName(i)))
                                carto.namedPlaceId = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("Feature_Code".equals(parser.getAttributeLocalName(i)))
                                carto.featureCode = parser.getAttributeValue(i).trim();
                            else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)))
                                ; // accepted but ignored
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                    } else if ("AdditionalContext".equals(parser.getLocalName()))
                        allOK &= parseAdditionalContext(parser, carto, collection.fileName);
                    else if ("CartoPolygonTopology".equals(parser.getLocalName()))
                        ;
                    else if ("CartoLinearTopology".equals(parser.getLocalName()))
                        ;
                    else if ("CartoFace".equals(parser.getLocalName()))
                    {
                        cf = new DDFCartoFace();
                        carto.addCartoFace(cf);
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("Face_PVID".equals(parser.getAttributeLocalName(i)))
                                cf.facePVID = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("CoverageIndicator".equals(parser.getAttributeLocalName(i)))
                                cf.coverageIndicator = parser.getAttributeValue(i).trim();
                            else if ("Operation".equals(parser.getAttributeLocalName(i)))
                                cf.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                    }
                    else if ("FaceLinkID".equals(parser.getLocalName()))
                    {
                        fl = new DDFFaceLink();
                        cf.addFaceLink(fl);
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("SequenceNumber".equals(parser.getAttributeLocalName(i)))
                                fl.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i).trim());
                            else if ("OuterRing".equals(parser.getAttributeLocalName(i)))
                                fl.outerRing = "true".equals(parser.getAttributeValue(i).trim());
                            else if ("FillSide".equals(parser.getAttributeLocalName(i)))
                                fl.fillSide = parser.getAttributeValue(i).trim();
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                        parser.next();
                        fl.linkId = Long.parseLong(parser.getText());
                    }
                    else if ("CartoLinkID".equals(parser.getLocalName()))
                    {
                        cl = new DDFCartoLink();
                        carto.addCartoLink(cl);
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("LineOfControl".equals(parser.getAttributeLocalName(i)))
                                cl.lineOfControl = "true".equals(parser.getAttributeValue(i).trim());
                            else if ("CoverageIndicator".equals(parser.getAttributeLocalName(i)))
                                cl.coverageIndicator = parser.getAttributeValue(i).trim();
                            else if ("Operation".equals(parser.getAttributeLocalName(i)))
                                cl.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                        parser.next();
                        cl.linkId = Long.parseLong(parser.getText());
                    }
                    else if ("Attributes".equals(parser.getLocalName()))
                        ;
                    else if ("Attribute".equals(parser.getLocalName()))
                    {
                        String[] attTypeValue = parseAttribute(parser, collection.fileName);
                        if ("CoverageIndicator".equals(attTypeValue[0]))
                            carto.coverageIndicator = attTypeValue[1];
                        else if ("DisplayClass".equals(attTypeValue[0]))
                            carto.displayClass = attTypeValue[1];
                        else if ("PolygonRestriction".equals(attTypeValue[0]))
                            carto.polygonRestriction = attTypeValue[1];
                        else if ("SeverityRating".equals(attTypeValue[0]))
                            carto.severityRating = attTypeValue[1];
                        else if ("Height".equals(attTypeValue[0]))
                            carto.height = attTypeValue[1];
                        else if ("NamedPlaceId".equals(attTypeValue[0]))
                            carto.namedPlaceId = Long.parseLong(attTypeValue[1]);
                        else if ("NamedPlaceType".equals(attTypeValue[0]))
                            carto.namedPlaceType = attTypeValue[1];
                        else if ("ExpandedInclusion".equals(attTypeValue[0]))
                            carto.expandedInclusion = attTypeValue[1];
                        else
                        {
                            logger.error("Unknown Carto attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
                            allOK = false;
                            logElementUnkown(parser, collection.fileName);
                        }
                    }
                    else if ("Names".equals(parser.getLocalName()))
                        ;
                    else if ("OldName".equals(parser.getLocalName()))
                        ;
                    else if ("CartoTMCs".equals(parser.getLocalName())) {
                        // The outcome of the TMC block is folded into the overall flag.
                        allOK &= parseCartoTMCs(parser, carto, collection.fileName);
                    }
                    else if ("TransliteratedName".equals(parser.getLocalName()))
                        ;
                    else if ("FeatureName".equals(parser.getLocalName()))
                    {
                        fn = new DDFFeatureName();
                        carto.addFeatureName(fn);
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("Operation".equals(parser.getAttributeLocalName(i)))
                                fn.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                    }
                    else if ("Name".equals(parser.getLocalName()))
                    {
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("Language_Code".equals(parser.getAttributeLocalName(i)))
                                fn.languageCode = parser.getAttributeValue(i).trim();
                            else if ("NameType".equals(parser.getAttributeLocalName(i)))
                                fn.nameType = parser.getAttributeValue(i).trim();
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                        fn.name = parser.getElementText();
                    }
                    else
                    {
                        // Any element not listed above marks the block as failed and is logged,
                        // while parsing continues.
                        allOK = false;
                        logElementUnkown(parser, collection.fileName);
                    }
                }
                break;
            }
        }
        return allOK;
    }

    /**
     * Parses an Add_ComplexFeatures block and stores every complex feature it contains in the
     * collection. Names are read as in the carto parsers, and each CartoID becomes a component id.
     * The return value is false if an unknown element or attribute was found.
     */
    private boolean addComplexFeatures(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException
    {
        boolean allOK = true;
        DDFOpAddComplexFeature complex = null;
        DDFFeatureName fn = null;
        while (parser.hasNext())
        {
            int xmlEvent = parser.next();
            switch (xmlEvent)
            {
            case XMLStreamReader.CHARACTERS:
                break;
            case XMLStreamReader.COMMENT:
                break;
            case XMLStreamReader.END_DOCUMENT:
                break;
            case XMLStreamReader.CDATA:
                break;
            case XMLStreamReader.END_ELEMENT:
                {
                    if ("Add_ComplexFeatures".equals(parser.getLocalName())) {
                        if (complex != null) {
                            collection.storeAdd(complex);
                        }
                        return allOK;
                    }
                }
                break;
            default:
                // every other event is treated as the start of an element
                {
                    if ("Add_ComplexFeature".equals(parser.getLocalName())) {
                        // The same deferred storing as for cartos applies: the pending feature is
                        // stored only when the next one starts or the block closes.
                        if (complex != null) {
                            collection.storeAdd(complex);
                        }
                        complex = new DDFOpAddComplexFeature(parser.getLocation().getLineNumber());
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("PVID".equals(parser.getAttributeLocalName(i)))
                                complex.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
                            else if ("Feature_Code".equals(parser.getAttributeLocalName(i)))
                                complex.featureCode = parser.getAttributeValue(i).trim();
                            else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)))
                                ; // accepted but ignored
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                    } else if (complex == null)
                        ;
                    else if ("AdditionalContext".equals(parser.getLocalName()))
                        allOK &= parseAdditionalContext(parser, complex, collection.fileName);
                    else if ("Attributes".equals(parser.getLocalName()))
                        ;
                    else if ("Names".equals(parser.getLocalName()))
                        ;
                    else if ("FeatureName".equals(parser.getLocalName()))
                    {
                        fn = new DDFFeatureName();
                        complex.addFeatureName(fn);
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("Operation".equals(parser.getAttributeLocalName(i)))
                                fn.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                    }
                    else if ("Name".equals(parser.getLocalName()))
                    {
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            if ("Language_Code".equals(parser.getAttributeLocalName(i)))
                                fn.languageCode = parser.getAttributeValue(i).trim();
                            else if ("NameType".equals(parser.getAttributeLocalName(i)))
                                fn.nameType = parser.getAttributeValue(i).trim();
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                        fn.name = parser.getElementText();
                    }
                    else if ("Components".equals(parser.getLocalName()))
                        ;
                    else if ("Cartos".equals(parser.getLocalName()))
                        complex.cartoComponents = new ArrayList<Long>();
                    else if ("CartoID".equals(parser.getLocalName()))
                    {
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            // The Operation attribute is accepted so that it is not reported as
                            // unknown.
                            if ("Operation".equals(parser.getAttributeLocalName(i)))
                            {
                                // the operation value is not evaluated
                            }
                            else
                            {
                                logAttributeError(parser, i, collection.fileName);
                                allOK = false;
                            }
                        }
                        parser.next();
                        // The id text must be a bare number with no surrounding whitespace,
                        // because it is not trimmed before parseLong.
                        complex.cartoComponents.add(Long.parseLong(parser.getText()));
                    }
                    else
                    {
                        allOK = false;
                        logElementUnkown(parser, collection.fileName);
                    }
                }
                break;
            }
        }
        return allOK;
    }

	/**
	 * Read complex feature operations.
	 * 
	 * @param parser XML parser stream
	 * @param opCollection the collection to deposit new modify operation
	 * @return true if parsing is fine
	 * @throws XMLStreamException
	 */
	private boolean modifyComplexFeatures(XMLStreamReader parser, 
			DDFOpCollection opCollection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyComplexFeature complex = null;
		DDFFeatureName fn = null;
		
		// Comments, text and CDATA are skipped. END_ELEMENT is handled on its own, and every other
		// event goes to default.
		while(parser.hasNext()){
			int xmlEvent = parser.next();

			switch(xmlEvent){
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:	
				continue;
				
			default:
				if ("Modify_ComplexFeature".equals(parser.getLocalName())) {
					// The previous operation is stored only when the next Modify_ComplexFeature
					// opens. Until then, every child element that follows is attached to it.
					if (complex != null) {
						opCollection.storeModify(complex);
					}
					// The line number of the opening element is recorded with the new operation.
					complex = new DDFOpModifyComplexFeature(parser.getLocation().getLineNumber());
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							// trim() is needed because Long.parseLong rejects surrounding
							// whitespace. A non-numeric value throws NumberFormatException out of
							// this method.
							complex.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							complex.featureCode = parser.getAttributeValue(i).trim();
						}
						else if("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							// skip this
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					// Break here so the opening element's own name is not also matched against the
					// child element names below.
					break;
				
				}
				else if (complex == null) {
					break;
				}
				if ("AdditionalContext".equals(parser.getLocalName())) {
					// The &= keeps any earlier failure. Parsing continues after an error so that
					// every problem in the section gets logged.
					allOK &= parseAdditionalContext(parser, complex, opCollection.fileName);
				}
				else if ("Attributes".equals(parser.getLocalName()) || "Names".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("FeatureName".equals(parser.getLocalName())) {
					fn = new DDFFeatureName();
					complex.addFeatureName(fn);

					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))){
							fn.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("Name".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							fn.languageCode = parser.getAttributeValue(i).trim();
						}
						else if ("NameType".equals(parser.getAttributeLocalName(i))) {
							fn.nameType = parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					// Read the whole text inside Name as the name. Consuming it here means the
					// loop's CHARACTERS case never sees it.
					fn.name = parser.getElementText();
				}
				else if ("OldName".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							fn.oldLanguageCode = parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					fn.oldName = parser.getElementText();
				}
				else if("Components".equals(parser.getLocalName()) ) {
					// NOOP
				}
				else if("Cartos".equals(parser.getLocalName()) ) {
					// Each Cartos element starts a fresh list and replaces any earlier one, so
					// CartoID elements must come after it.
					complex.cartoComponents = new ArrayList<Long>();
				}
				else if("CartoID".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))) {
							// NOOP
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					parser.next();
					complex.cartoComponents.add(Long.parseLong(parser.getText()));
				}
				else {
					allOK = false;
					logElementUnkown(parser, opCollection.fileName);
				}
				break;
				
			case XMLStreamConstants.END_ELEMENT:
				if("Modify_ComplexFeatures".equals(parser.getLocalName())) {
					// The plural wrapper's closing tag ends the section. The last pending
					// operation is stored here, because no later opening element will flush it.
					if (complex != null) {
						opCollection.storeModify(complex);
					}
					return allOK;
				}
				break;
			}
		}
		
		return allOK;
	}

	/**
	 * Reads and parses add condition dividers in XML stream.
	 * 
	 * @param parser XML parser stream
	 * @param opCollection the collection to deposit new add operation
	 * @return true if no issue in condition divider operations
	 * @throws XMLStreamException
	 */
	private boolean addConditionDividers(XMLStreamReader parser, DDFOpCollection opCollection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpAddConditionDivider condDiv = null;
		
		while(parser.hasNext()){
			int xmlEvent = parser.next();

			switch(xmlEvent){
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:	
				continue;
				
			default:
				// AdditionalContext applies to the divider opened most recently.
				if("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, condDiv, opCollection.fileName);
				}
				else if ("Add_ConditionDivider".equals(parser.getLocalName())) {
					// The previous divider is stored when the next one opens, and the last one is
					// stored at the wrapper's closing tag.
					if (condDiv != null) {
                        opCollection.storeAdd(condDiv);
					}
					condDiv = new DDFOpAddConditionDivider(parser.getLocation().getLineNumber());
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("FromLinkID".equals(parser.getAttributeLocalName(i))) {
							condDiv.fromLinkID = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("NodeID".equals(parser.getAttributeLocalName(i))) {
							condDiv.nodeID = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("ToLinkID".equals(parser.getAttributeLocalName(i))) {
							condDiv.toLinkID = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if("Condition_Type".equals(parser.getAttributeLocalName(i))) {
							// skip this
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else {
					allOK = false;
					logElementUnkown(parser, opCollection.fileName);
				}
				break;
				
			case XMLStreamConstants.END_ELEMENT:
				if("Add_ConditionDividers".equals(parser.getLocalName())) {
					if (condDiv != null) {
						opCollection.storeAdd(condDiv);
					}
					return allOK;
				}
				break;
			}
		}
		
		return allOK;
	}
	
	/**
	 * Read and parse modify sign operations in XML stream.
	 * 
 	 * @param parser XML parser stream
 	 * @param opCollection the collection to deposit new modify operation
	 * @return true if no issue in sign operations
	 * @throws XMLStreamException
	 */
	private boolean modifySigns(XMLStreamReader parser,	DDFOpCollection opCollection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifySign sign = null;
		// the entry of the open SignText, which its Text element completes
		DDFOpAddSign.Entry signTextEntry = null;
		// A value of -1 means no Operation has been seen yet. Otherwise it holds ADD, MODIFY or
		// DELETE as set below.
		byte signTextOperation = -1;
		byte signStrandOperation = -1;

		while(parser.hasNext()){
			int xmlEvent = parser.next();	
			
			switch(xmlEvent){
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:	
				continue;
				
			default:
				if("Modify_Sign".equals(parser.getLocalName())) {
					if (sign != null) {
						opCollection.storeModify(sign);					
					}					
					sign = new DDFOpModifySign(parser.getLocation().getLineNumber());
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							sign.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							// skip this
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if ("SignInformation".equals(parser.getLocalName())) {
					// do nothing
				}
				else if("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, sign, opCollection.fileName);
				}
				else if("SignStrand".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))) {
							switch (parser.getAttributeValue(i).charAt(0)) {
							case 'A': signStrandOperation = DDFOperation.ADD; 
								break;
							case 'M': signStrandOperation = DDFOperation.MODIFY; 
								break;
							case 'D': signStrandOperation = DDFOperation.DELETE; 
								break;
							default:
								logAttributeError(parser, i, opCollection.fileName);
								allOK = false;
							}
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("OriginLinkID".equals(parser.getLocalName())) {
					// we need only origin link ID for new sign strands
					if (signStrandOperation == DDFOperation.ADD && sign != null) {
						parser.next();
						sign.orgiginLinkId = Long.parseLong(parser.getText().trim());
					}
				}
				else if("DestinationLinkID".equals(parser.getLocalName())) {
					// we need only destination link ID for new sign strands
					if (signStrandOperation == DDFOperation.ADD && sign != null) {
						parser.next();
						sign.destinationLinkId = Long.parseLong(parser.getText().trim());
					}
				}
				else if("SignTexts".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))) {
							switch (parser.getAttributeValue(i).charAt(0)) {
							case 'A': signTextOperation = DDFOperation.ADD; 
								break;
							case 'M': signTextOperation = DDFOperation.MODIFY; 
								break;
							case 'D': signTextOperation = DDFOperation.DELETE; 
								break;
							default:
								logAttributeError(parser, i, opCollection.fileName);
								allOK = false;
							}
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("SignText".equals(parser.getLocalName())) {
					DDFOpAddSign.Entry entry = signTextEntry = sign.new Entry();
					sign.signText.add(entry);
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							entry.language = parser.getAttributeValue(i);
						}
						else if ("EntryType".equals(parser.getAttributeLocalName(i))) {
							entry.entryType = parser.getAttributeValue(i);
						}
						else if ("TextType".equals(parser.getAttributeLocalName(i))) {
							entry.textType = parser.getAttributeValue(i);
						}
						else if ("EntryNumber".equals(parser.getAttributeLocalName(i))) {
							entry.entryNumber = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if ("TextNumber".equals(parser.getAttributeLocalName(i))) {
							entry.textNumber = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) {
							entry.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i));
						}
						else if ("DirectionCode".equals(parser.getAttributeLocalName(i))) {
							entry.directionCode = parser.getAttributeValue(i);
						}
						else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							switch (parser.getAttributeValue(i).charAt(0)) {
							case 'A': signTextOperation = DDFOperation.ADD; 
								break;
							case 'M': signTextOperation = DDFOperation.MODIFY; 
								break;
							case 'D': signTextOperation = DDFOperation.DELETE; 
								break;
							default:
								logAttributeError(parser, i, opCollection.fileName);
								allOK = false;
							}
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("Text".equals(parser.getLocalName())) {
					DDFOpAddSign.Entry entry = signTextEntry != null ? signTextEntry : sign.new Entry();
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							entry.language = parser.getAttributeValue(i);
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					parser.next();
					entry.text = parser.getText();
					// Text entries are added to the sign's text list in document order; a Text
					// completes the entry its SignText added.
					if (entry != signTextEntry)
						sign.signText.add(entry);
					signTextEntry = null;
				}
				else if ("Attributes".equals(parser.getLocalName())) {
					// NOOP
				}
				else if ("Attribute".equals(parser.getLocalName())) {
					// An Attribute seen before the first Modify_Sign is skipped, and continue
					// moves straight on to the next event.
					if(sign == null) continue;
					
					// As used here, parseAttribute returns the attribute type at index 0, its
					// value at 1 and the operation name at 2.
					String[] attTypeValue = parseAttribute(parser, opCollection.fileName);
					if ("StraightOnSign".equals(attTypeValue[0])) {
						// Only a value starting with 'Y' counts as true. A null or empty value
						// gives false.
						sign.isStraightOnSign = (attTypeValue[1] != null && attTypeValue[1].length() >= 1)? 
							attTypeValue[1].charAt(0) == 'Y' : false;
					}
					else {
						logger.error("Unknown Sign attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
						allOK = false;
						logElementUnkown(parser, opCollection.fileName);
					}
					// The operation is recorded for every Attribute, including unknown ones.
					sign.straightOnOperation = DDFOperation.operationNameToConst(attTypeValue[2]);
				}
				break;
				
			case XMLStreamConstants.END_ELEMENT:
				if("Modify_Signs".equals(parser.getLocalName())) {
					if (sign != null) {
						opCollection.storeModify(sign);
					}
					return allOK;
				}
				break;
			}
		}
		
		// Reached only when the stream ends before the Modify_Signs closing tag is found.
		logger.warn("Questionable situation in Add_Signs: " +
				"closing tag not found... line: " +
				parser.getLocation().getLineNumber() + " in file " + opCollection.fileName);
		
		return allOK;
	}

	/**
	 * Read carto objects in Delivery XML stream and store them in the collection.
	 * 
	 * @param parser XML parser stream
	 * @param opCollection the collection to deposit new modify operation
	 * @return success or not
	 * @throws XMLStreamException
	 */
	private boolean modifyCartos(XMLStreamReader parser, 
			DDFOpCollection opCollection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyCarto carto = null;
		DDFCartoFace cf = null;
		DDFFaceLink fl = null;
		DDFCartoLink cl = null;
		DDFFeatureName fn = null;
		
		while(parser.hasNext()){
			int xmlEvent = parser.next();
			
			switch(xmlEvent){
			case XMLStreamConstants.COMMENT:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:	
				continue;

			default:
				// Same pattern as the other readers: one pending carto collects child elements
				// until the next Modify_Carto or the Modify_Cartos closing tag stores it.
				if ("Modify_Carto".equals(parser.getLocalName())) {
					if (carto != null) {
						opCollection.storeModify(carto);
					}
					carto = new DDFOpModifyCarto(parser.getLocation().getLineNumber());
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("PVID".equals(parser.getAttributeLocalName(i))) {
							carto.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("IsBuilding".equals(parser.getAttributeLocalName(i))) {
							// Only the exact lowercase "true" sets the flag. Any other value,
							// including "TRUE", gives false.
							carto.isBuilding = "true".equals(parser.getAttributeValue(i).trim());
						}
						else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
							carto.featureCode = parser.getAttributeValue(i).trim();
						}
						else if("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
							// skip this to avoid error
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					break;
				
				}
				else if (carto == null) {
					break;
				}
				
				if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, carto, opCollection.fileName);
				}
				else if ("CartoPolygonTopology".equals(parser.getLocalName())
						|| "CartoLinearTopology".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("CartoFace".equals(parser.getLocalName())) {
					cf = new DDFCartoFace();

					carto.addCartoFace(cf);
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Face_PVID".equals(parser.getAttributeLocalName(i))) {
							cf.facePVID = Long.parseLong(parser.getAttributeValue(i).trim());
						}
						else if ("CoverageIndicator".equals(parser.getAttributeLocalName(i))) {
							cf.coverageIndicator = parser.getAttributeValue(i).trim();
						}
						else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							cf.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if ("FaceLinkID".equals(parser.getLocalName())) {
					// A FaceLinkID belongs to the CartoFace opened most recently, so cf must be
					// set before it.
					fl = new DDFFaceLink();
					cf.addFaceLink(fl);
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("SequenceNumber".equals(parser.getAttributeLocalName(i))) {
							fl.sequenceNumber = Integer.parseInt(parser.getAttributeValue(i).trim());
						}
						else if ("OuterRing".equals(parser.getAttributeLocalName(i))) {
							fl.outerRing = "true".equals(parser.getAttributeValue(i).trim());
						}
						else if ("FillSide".equals(parser.getAttributeLocalName(i))) {
							fl.fillSide = parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					// The link id is the element's text. Unlike the attributes, it is not trimmed,
					// so it must be bare digits.
					parser.next();
					fl.linkId = Long.parseLong(parser.getText());
				}
				else if("CartoLinkID".equals(parser.getLocalName())) {
					cl = new DDFCartoLink();
					carto.addCartoLink(cl);
					
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("LineOfControl".equals(parser.getAttributeLocalName(i))) {
							cl.lineOfControl = "true".equals(parser.getAttributeValue(i).trim());
						}
						else if ("CoverageIndicator".equals(parser.getAttributeLocalName(i))) {
							cl.coverageIndicator = parser.getAttributeValue(i).trim();
						}
						else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							cl.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					parser.next();
					cl.linkId = Long.parseLong(parser.getText());
				}
				else if ("Attributes".equals(parser.getLocalName())) {
					// NOOP
				}
				else if ("Attribute".equals(parser.getLocalName())) {
					String[] attTypeValue = parseAttribute(parser, opCollection.fileName);
					
					// Attribute values are kept as strings exactly as returned. Any other type is
					// logged and marks the section as failed.
					if ("CoverageIndicator".equals(attTypeValue[0])) {
						carto.coverageIndicator = attTypeValue[1];
					}
					else if ("DisplayClass".equals(attTypeValue[0])) {
						carto.displayClass = attTypeValue[1];
					}
					else if ("PolygonRestriction".equals(attTypeValue[0])) {
						carto.polygonRestriction = attTypeValue[1];
					}
					else if ("SeverityRating".equals(attTypeValue[0])) {
						carto.severityRating = attTypeValue[1];
					}
					else if ("Height".equals(attTypeValue[0])) {
						carto.height = attTypeValue[1];
					}
					else if ("NamedPlaceId".equals(attTypeValue[0])) {
						carto.namedPlaceId = attTypeValue[1];
					}
					else if ("NamedPlaceType".equals(attTypeValue[0])) {
						carto.namedPlaceType = attTypeValue[1];
					}
					else if ("ExpandedInclusion".equals(attTypeValue[0])) {
						carto.expandedInclusion = attTypeValue[1];
					}
					else {
						logger.error("Unknown Carto attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
						allOK = false;
						logElementUnkown(parser, opCollection.fileName);
					}
				}
				else if("CartoTMCs".equals(parser.getLocalName())) {
					// Parsing of the CartoTMCs block is handed off, and its result is folded into
					// allOK.
					allOK &= parseCartoTMCs(parser, carto, opCollection.fileName);
				}
				else if("Names".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("OldName".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("TransliteratedName".equals(parser.getLocalName())) {
					// NOOP
				}
				else if("FeatureName".equals(parser.getLocalName())) {
					// A Name that follows fills this fn. In this section, OldName and
					// TransliteratedName are passed over.
					fn = new DDFFeatureName();
					carto.addFeatureName(fn);

					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Operation".equals(parser.getAttributeLocalName(i))){
							fn.opType = DDFOperation.operationNameToConst(parser.getAttributeValue(i).trim());
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
				}
				else if("Name".equals(parser.getLocalName())) {
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
							fn.languageCode = parser.getAttributeValue(i).trim();
						}
						else if ("NameType".equals(parser.getAttributeLocalName(i))) {
							fn.nameType = parser.getAttributeValue(i).trim();
						}
						else {
							logAttributeError(parser, i, opCollection.fileName);
							allOK = false;
						}
					}
					fn.name = parser.getElementText();
				}
				else {
					allOK = false;
					logElementUnkown(parser, opCollection.fileName);
				}
				break;
				
				
			case XMLStreamConstants.END_ELEMENT:
				if("Modify_Cartos".equals(parser.getLocalName())) {
					if (carto != null) {
						opCollection.storeModify(carto);
					}
					return allOK;
				}
				break;
			}
		}
		
		return allOK;		
	}

    /**
     * Parses a POI Actual Address Operation. We assume that the current XML-Element is a POIActualAddress  
     * 
     * @param parser
     * @param poi
     * @param fileName
     * @return
     * @throws XMLStreamException
     */
    private boolean parsePOIActualAddress(final XMLStreamReader parser, final DDFOpAddPOI poi, final String fileName) throws XMLStreamException {
        boolean allOK = true;

        // The address is an inner-class instance bound to this poi. It is added to the poi only
        // when the closing POIActualAddress tag is seen.
        final DDFOpAddPOI.ActualAddress accAdd = poi.new ActualAddress();
        // get Language
        try {
            // Errors thrown while reading attributes are only logged as a warning and leave allOK
            // unchanged. Unknown attribute names do clear it.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if ("Language_Code".equals(parser.getAttributeLocalName(i))) {
                    accAdd.language_Code = parser.getAttributeValue(i);
                } else if ("Operation".equals(parser.getAttributeLocalName(i))) {
                    // accepted, nothing to store
                } else {
                    allOK = false;
                    logAttributeError(parser, i, fileName);
                }
            }
        } catch (final Throwable t) {
            logger.warn("Cannot read language code @line: " + parser.getLocation().getLineNumber() + " in file: " + fileName, t);
        }

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            // The default branch handles START_ELEMENT. Text between child elements is skipped
            // below, because each field reads its own text right after its start tag.
            switch (xmlEvent) {
            default:
                if ("FullActualAddress".equals(parser.getLocalName())) {
                    // This steps to the event after the start tag and reads it as the field's
                    // text, so the content must arrive as one text event directly after the tag.
                    parser.next();
                    accAdd.fullActualAddress = parser.getText();
                } else if ("TransFullActualAddress".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.transFullActualAddress = parser.getText();
                } else if ("POIActualStreetName".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.actualStreetName = parser.getText();
                } else if ("POIActualPostalCode".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.actualPostalCode = parser.getText();
                } else if ("POIActualCity".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.actualCity = parser.getText();
                } else if ("POIActualHouseNumber".equals(parser.getLocalName())) {
                    parser.next();
                    accAdd.actualHousenumber = parser.getText();
                } else {
                    allOK = false;
                    logElementUnkown(parser, fileName);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("POIActualAddress".equals(parser.getLocalName())) {
                    poi.addActualAddress(accAdd);
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        // This is reached only if the stream ends before the closing POIActualAddress tag, and the
        // address is then not added to poi.
        return allOK;
    }
    
	/**
	 * This reads the children of Add_Nodes, starting with the event after the current one.
	 */
	private boolean addNodes(final XMLStreamReader parser, final DDFOpCollection collection)
			throws XMLStreamException {
		
		// An empty Add_Nodes block stores nothing and returns true.
		boolean allOK = true;
		
		DDFOpAddNode node = null;

		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			default:
				// Each node is held until the next Add_Node start tag or the closing Add_Nodes
				// tag, so it is stored once, after all its children have been applied. Storing it
				// at its own start tag would store it before coordinates and attributes are set.
				if ("Add_Node".equals(parser.getLocalName())) {
					// store last node if present
					if (node != null)
						collection.storeAdd(node);
					node = new DDFOpAddNode(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("PVID".equals(parser.getAttributeLocalName(i)))
							node.pvid = Long.parseLong(parser.getAttributeValue(i));
						else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i)))
							node.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else {
							allOK = false;
							logAttributeError(parser, i, collection.fileName);
						}
					}
				} else if ("Coordinates".equals(parser.getLocalName())) {
					final double[][] coordsXYZ = parseCoordinatesXYZ(parser, collection.fileName);
					// Several coordinates are logged as not spec conform and clear allOK, but
					// parsing continues with the first one.
					if (coordsXYZ.length != 1) {
						logger.error("Node coordinates are length is not 1 - nodes with more than one coordinate are not spec conform  in file " + collection.fileName + " line " + parser.getLocation().getLineNumber());
						allOK = false;
					}
					// Coordinates met before any Add_Node are parsed and dropped. The break leaves
					// only the switch, so the loop goes on.
					if (node == null) {
						break;
					}
					// Degrees become fixed-point integers with five decimals, truncated toward
					// zero. For example, 13.404954 becomes 1340495 and -0.000009 becomes 0. At
					// this scale an int holds up to about 21474 degrees, so any latitude or
					// longitude fits. Only the first parsed coordinate is used.
					node.x = (int) (coordsXYZ[0][0] * 100000.0);
					node.y = (int) (coordsXYZ[0][1] * 100000.0);
					// Height is truncated to whole units without scaling, so 34.9 becomes 34.
					node.z = (int) coordsXYZ[0][2];
				} else if ("Attributes".equals(parser.getLocalName())) {
					// dont care about the attributes - no other is defined
				} else if ("Attribute".equals(parser.getLocalName())) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					if ("AlignedNode".equals(attTypeValue[0]) == false)
						logger.error("Unknown Node attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
					if (node == null) {
						break;
					}
					// Only a leading 'Y' marks the node as aligned; any other first character
					// gives false. The value is applied even when the type was not AlignedNode,
					// and that case is logged without clearing allOK.
					node.isAligned = attTypeValue[1].charAt(0) == 'Y' ? true : false;
				} else if ("AdditionalContext".equals(parser.getLocalName())) {
					// The &= keeps allOK false once any step has failed.
					allOK &= parseAdditionalContext(parser, node, collection.fileName);
				}

				else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				if ("Add_Nodes".equals(parser.getLocalName())) {
					if (node != null)
						collection.storeAdd(node);
					return allOK;
				}
				break;
			case XMLStreamConstants.CHARACTERS:
				break;
			case XMLStreamConstants.COMMENT:
				break;
			case XMLStreamConstants.CDATA:
				break;
			case XMLStreamConstants.END_DOCUMENT:
				break;
			}
		}

		return allOK;
	}

	/**
	 * Parses Delete Operations of type Links
	 * @param parser
	 * @param collection
	 * @return
	 * @throws XMLStreamException
	 */
    private boolean deleteLinks(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {

        boolean allOK = true;

        DDFOpDeleteLink currentLink = null;
        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                if ("Delete_Link".equals(parser.getLocalName())) {
                    if (currentLink != null) {
                        collection.storeDelete(currentLink);
                    }
                    currentLink = new DDFOpDeleteLink(parser.getLocation().getLineNumber());

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i))) {
                            // A non-numeric PVID throws NumberFormatException out of this method,
                            // which leaves the link created just above unstored.
                            currentLink.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            currentLink.featureCode = parser.getAttributeValue(i);
                        } else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                        } else if ("DeletionType".equals(parser.getAttributeLocalName(i))) {
                            currentLink.deletionType = parser.getAttributeValue(i);
                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("ReplacementLinkID".equals(parser.getLocalName())) {
                    // A ReplacementLinkID before any Delete_Link is skipped without reading its
                    // text.
                    if (currentLink == null)
                        break;
                    // This steps to the element's text, which must parse as a long. Each
                    // ReplacementLinkID element is handed to the current link in document order.
                    parser.next();
                    currentLink.addReplacementLink(Long.parseLong(parser.getText()));

                } else if ("AdditionalContext".equals(parser.getLocalName())) {

                    allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);

                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Delete_Links".equals(parser.getLocalName())) {
                    if (currentLink != null) {
                        collection.storeDelete(currentLink);
                    }
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        // This is reached only when the stream ends without a closing Delete_Links tag, and the
        // pending link is then not stored.
        return allOK;

    }

    /**
     * Parsing of Delete Operation for Point Address
     * 
     * @param parser
     * @param collection
     * @return
     * @throws XMLStreamException
     */
    private boolean deletePointAddresses(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
        // This follows the same store-on-next-element pattern as deleteLinks. Each operation is
        // stored when the next Delete_PointAddress starts or when Delete_PointAddresses closes.
        boolean allOK = true;

        DDFOpDeletePointAddress curPointAddress = null;

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                if ("Delete_PointAddress".equals(parser.getLocalName())) {
                    if (curPointAddress != null) {
                        collection.storeDelete(curPointAddress);
                    }
                    curPointAddress = new DDFOpDeletePointAddress(parser.getLocation().getLineNumber());

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i))) {
                            curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            curPointAddress.featureCode = parser.getAttributeValue(i);
                        } else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Delete_PointAddresses".equals(parser.getLocalName())) {
                    if (curPointAddress != null) {
                        collection.storeDelete(curPointAddress);
                    }
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        return allOK;
    }

    /**
     * Parses a delete operation of micro point address
     * 
     * @param parser
     * @param collection
     * @return
     * @throws XMLStreamException
     */
    private boolean deleteMicroPointAddresses(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {

        // Each operation is stored when the next Delete_MicroPointAddress starts or when the
        // wrapper closes. The attributes accepted here are PVID and GDF_Feature_Code only.
        boolean allOK = true;

        DDFOpDeleteMicroPointAddress curMicroPointAddress = null;

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                if ("Delete_MicroPointAddress".equals(parser.getLocalName())) {
                    if (curMicroPointAddress != null) {
                        collection.storeDelete(curMicroPointAddress);
                    }
                    curMicroPointAddress = new DDFOpDeleteMicroPointAddress(parser.getLocation().getLineNumber());

                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i))) {
                            curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            curMicroPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, curMicroPointAddress, collection.fileName);
                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Delete_MicroPointAddresses".equals(parser.getLocalName())) {
                    if (curMicroPointAddress != null) {
                        collection.storeDelete(curMicroPointAddress);
                    }
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        return allOK;
    }

    /**
     * Generic parsing for delete operations
     * 
     * @param parser
     * @param collection
     * @param elmName
     * @return
     * @throws XMLStreamException
     */
    private boolean parseDeleteOperation(final XMLStreamReader parser, final DDFOpCollection collection, final String elmName) throws XMLStreamException {

        boolean allOK = true;

        DDFOpDeleteGeneric delOp = null;

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                // Element names are matched case-sensitively against this fixed list. Any other
                // start tag, apart from Delete_ConditionDivider and AdditionalContext, is logged
                // as unknown.
                if ("Delete_Node".equals(parser.getLocalName()) || "Delete_Sign".equals(parser.getLocalName()) || "Delete_Condition".equals(parser.getLocalName())
                        || "Delete_POI".equals(parser.getLocalName()) || "Delete_PointAddress".equals(parser.getLocalName()) || "Delete_MicropointAddress".equals(parser.getLocalName())
                        || "Delete_NavLink".equals(parser.getLocalName()) || "Delete_Carto".equals(parser.getLocalName()) || "Delete_ComplexFeature".equals(parser.getLocalName())
                        || "Delete_Lane".equals(parser.getLocalName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i))) {
                            if (delOp != null) {
                                collection.storeDelete(delOp);
                            }
                            // A new operation starts at each PVID attribute rather than at each
                            // start tag. An element without PVID therefore stores nothing, and its
                            // AdditionalContext attaches to whichever operation is pending. The
                            // element's local name is kept as the operation kind.
                            delOp = new DDFOpDeleteGeneric(parser.getLocation().getLineNumber(), parser.getLocalName());
                            delOp.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {

                        } else if ("Feature_Code".equals(parser.getAttributeLocalName(i))) {

                        } else if ("IsBuilding".equals(parser.getAttributeLocalName(i))) {

                        } else if ("Condition_Type".equals(parser.getAttributeLocalName(i))) {

                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("Delete_ConditionDivider".equals(parser.getLocalName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("FromLinkID".equals(parser.getAttributeLocalName(i))) {
                            if (delOp != null) {
                                collection.storeDelete(delOp);
                            }
                            // The from-link id is stored in the pvid field. NodeID, ToLinkID and
                            // Condition_Type are accepted but not kept.
                            delOp = new DDFOpDeleteGeneric(parser.getLocation().getLineNumber(), parser.getLocalName());
                            delOp.pvid = Long.parseLong(parser.getAttributeValue(i));
                        } else if ("NodeID".equals(parser.getAttributeLocalName(i))) {

                        } else if ("ToLinkID".equals(parser.getAttributeLocalName(i))) {

                        } else if ("Condition_Type".equals(parser.getAttributeLocalName(i))) {

                        } else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, delOp, collection.fileName);
                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                // elmName is the wrapper tag that ends this block. End tags of the single delete
                // elements are ignored, because each operation is stored when the next one begins
                // or here.
                if (elmName.equals(parser.getLocalName())) {
                    if (delOp != null) {
                        collection.storeDelete(delOp);
                    }
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        // This is reached only when the stream ends without the closing elmName tag. Unlike the
        // other operation parsers it reports failure, and the pending operation is not stored.
        return false;
    }

    /**
     * This mirrors addNodes for Modify_Nodes and stores through storeModify. The same coordinate
     * scaling and AlignedNode handling apply.
     */
    private boolean modifyNodes(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {

        boolean allOK = true;

        DDFOpModifyNode node = null;
        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                if ("Modify_Node".equals(parser.getLocalName())) {
                    // store last node if present
                    if (node != null)
                        collection.storeModify(node);
                    node = new DDFOpModifyNode(parser.getLocation().getLineNumber());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("PVID".equals(parser.getAttributeLocalName(i)))
                            node.pvid = Long.parseLong(parser.getAttributeValue(i));
                        else if ("GDF_Feature_Code".equals(parser.getAttributeLocalName(i))) {
                            node.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
                        } else {
                            allOK = false;
                            logAttributeError(parser, i, collection.fileName);
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, node, collection.fileName);
                } else if ("Coordinates".equals(parser.getLocalName())) {
                    final double[][] coordsXYZ = parseCoordinatesXYZ(parser, collection.fileName);
                    if (coordsXYZ.length != 1) {
                        logger.error("Node coordinates are length is not 1 - nodes with more than one coordinate are not spec conform  in file " + collection.fileName + " line " + parser.getLocation().getLineNumber());
                        allOK = false;
                    }
                    if (node == null) {
                        break;
                    }
                    // This is the same fixed-point conversion as for added nodes: degrees times
                    // 100000, truncated toward zero, so 8.6821267 becomes 868212.
                    node.x = (int) (coordsXYZ[0][0] * 100000.0);
                    node.y = (int) (coordsXYZ[0][1] * 100000.0);
                    node.z = (int) coordsXYZ[0][2];

                }else if ("Attributes".equals(parser.getLocalName())) {
					// dont care about the attributes - no other is defined
				} else if ("Attribute".equals(parser.getLocalName())) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					if ("AlignedNode".equals(attTypeValue[0]) == false)
						logger.error("Unknown Node attribute: " + attTypeValue[0] + " value=" + attTypeValue[1]);
					if (node == null) {
						break;
					}
					node.isAligned = attTypeValue[1].charAt(0) == 'Y' ? true : false;
				}
                else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Modify_Nodes".equals(parser.getLocalName())) {
                    if (node != null)
                        collection.storeModify(node);
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        return allOK;
    }
    
    /**
     * Parses Modify_Conditions operations
     * 
     * @param parser
     * @param collection
     * @return
     * @throws XMLStreamException
     */
    private boolean modifyConditions(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {

        boolean allOK = true;

        // This holds the condition being built. It is stored only when the next Modify_Condition
        // starts or Modify_Conditions closes.
        DDFOpAddCondition cond = null;

        while (parser.hasNext()) {
            final int xmlEvent = parser.next();
            switch (xmlEvent) {

            default:
                if ("Modify_Condition".equals(parser.getLocalName())) {
                    if (cond != null)
                        collection.storeModify(cond);
                    cond = new DDFOpModifyCondition(parser.getLocation().getLineNumber());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if ("Condition_Type".equals(parser.getAttributeLocalName(i))) {
                            cond.conditionType = Integer.parseInt(parser.getAttributeValue(i));
                        } else if ("PVID".equals(parser.getAttributeLocalName(i)))
                            cond.pvid = Long.parseLong(parser.getAttributeValue(i));
                        else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							// Inside Modify_Conditions the only accepted Operation value is
							// "Modify", compared case-sensitively.
							if (parser.getAttributeValue(i).equals("Modify") == false) {
								logger.error("modify-Condition with invalid operation type "+parser.getAttributeValue(i));
								allOK = false;
							}
						} else {
                            logAttributeError(parser, i, collection.fileName);
                            allOK = false;
                        }
                    }
                } else if ("AdditionalContext".equals(parser.getLocalName())) {
                    allOK &= parseAdditionalContext(parser, cond, collection.fileName);
                } else if ("LaneStrand".equals(parser.getLocalName())) {
                    // Strands are parsed into the current condition, and a failure in either
                    // clears allOK.
                    allOK &= parseLaneStrand(parser, cond, collection.fileName);
                } else if ("LinkStrand".equals(parser.getLocalName())) {
                    allOK &= parseLinkStrand(parser, cond, collection.fileName);
                } else if ("Attributes".equals(parser.getLocalName())) {
					// dont care about the attributes - no other is defined
				} else if ("Attribute".equals(parser.getLocalName())) {
					// This check comes before parseAttribute, so an Attribute outside any
					// Modify_Condition is not read here at all.
					if (cond == null) {
						break;
					}
					// attTypeValue carries type, value and operation at indices 0 to 2, as used in
					// the log message below.
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					if (cond.acc == null)
						cond.acc = new DDFAccess();
					// Access characteristics are tried first. storeAttribute is asked only when
					// applyAccessCharacteristics declines, and an error is logged only if both
					// decline. All Attribute elements of one condition apply to the same DDFAccess.
					if (false == applyAccessCharacteristics(cond.acc, attTypeValue, null))
						if (false == cond.storeAttribute(attTypeValue)) {
							logger.error("Unknown modify-condition attribute Type:" + attTypeValue[0] + " Value:" + attTypeValue[1] + " op:" + attTypeValue[2] + " in line "
									+ parser.getLocation().getLineNumber() + " of file " + collection.fileName + " condition type: " + cond.conditionType);
							allOK = false;
						}
                } else {
                    logElementUnkown(parser, collection.fileName);
                    allOK = false;
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if ("Modify_Conditions".equals(parser.getLocalName())) {
                    if (cond != null)
                        collection.storeModify(cond);
                    return allOK;
                }
                break;
            case XMLStreamConstants.CHARACTERS:
                break;
            case XMLStreamConstants.COMMENT:
                break;
            case XMLStreamConstants.CDATA:
                break;
            case XMLStreamConstants.END_DOCUMENT:
                break;
            }
        }
        return allOK;

    }

	/**
	 * Reads the Add_Conditions section. A condition collects every following element until the
	 * next Add_Condition or the closing Add_Conditions tag, and is stored then. Failures are
	 * gathered in allOK so that parsing continues and every problem gets logged.
	 */
	private boolean addConditions(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpAddCondition condition = null;
		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;
			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("Add_Condition".equals(parser.getLocalName())) {
					if (condition != null)
						collection.storeAdd(condition);
					condition = new DDFOpAddCondition(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						if ("Condition_Type".equals(parser.getAttributeLocalName(i)))
							condition.conditionType = Integer.parseInt(parser.getAttributeValue(i));
						else if ("PVID".equals(parser.getAttributeLocalName(i))) {
							condition.pvid = Long.parseLong(parser.getAttributeValue(i));
						} else if ("Operation".equals(parser.getAttributeLocalName(i))) {
							// The operation must be exactly "add". Any other value is logged and
							// fails the result, but the condition is still built and stored.
							if (!parser.getAttributeValue(i).equals("add")) {
								this.logger.error("add-Condition with invalid operation type " + parser.getAttributeValue(i));
								allOK = false;
							}
						} else
							logAttributeError(parser, i, collection.fileName);
					}
				} else if ("LinkStrand".equals(parser.getLocalName()))
					allOK &= parseLinkStrand(parser, condition, collection.fileName);
				else if ("LaneStrand".equals(parser.getLocalName()))
					allOK &= parseLaneStrand(parser, condition, collection.fileName);
				else if ("Attributes".equals(parser.getLocalName())) {
					/* ignore skip */
				} else if ("AdditionalContext".equals(parser.getLocalName()))
					allOK &= parseAdditionalContext(parser, condition, collection.fileName);
				else if ("Attribute".equals(parser.getLocalName())) {
					// An Attribute met before the first Add_Condition is ignored and leaves the
					// result unchanged.
					if (condition == null)
						break;
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					// An attribute the condition does not take is next offered to its access
					// characteristics. Only when both reject it is it reported.
					if (false == condition.storeAttribute(attTypeValue))
						if (false == applyAccessCharacteristics(condition.access, attTypeValue, null)) {
							this.logger
									.error("Unknown add-condition attribute in file " + collection.fileName + " line " + parser.getLocation().getLineNumber()
											+ " attType=" + attTypeValue[0] + " value=" + attTypeValue[1]
											+ " condition type: " + condition.conditionType);
							if ("Direction".equals(attTypeValue[0]))
								condition.direction = Integer.parseInt(attTypeValue[1]);
							else if ("DirectionClosure".equals(attTypeValue[0]))
								condition.directionClosure = Integer.parseInt(attTypeValue[1]);
							else if (!applyAccessCharacteristics(condition.access, attTypeValue, null)) {
								allOK = false;
								this.logger.error(
										"Unknown condition attribute in file " + collection.fileName + " line " + parser.getLocation().getLineNumber()
												+ " attType=" + attTypeValue[0] + " value=" + attTypeValue[1]);
							}
						}
				} else {
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				if ("Add_Conditions".equals(parser.getLocalName())) {
					if (condition != null)
						collection.storeAdd(condition);
					return allOK;
				}
				break;
			}
		}
		// Input that ends without the closing Add_Conditions tag returns here, and the last
		// condition is not stored.
		return allOK;
	}

	/**
	 * @param parser current XML stream reader
	 * @return true in case of success
	 * @throws XMLStreamException in case of stream inconsistency
	 */
	private boolean parseLaneStrand(final XMLStreamReader parser, final DDFOpAddCondition condition, final String fileName) throws XMLStreamException {
		boolean allOK = true;
		boolean finished = false;
		if (condition.laneStrands == null)
			condition.laneStrands = new ArrayList<>(2);
		// A new strand is appended before its children are read, and every child below writes into
		// the last strand in the list, so strands keep document order. The list is created on
		// first use, so it stays null for a condition without lane strands.
		condition.laneStrands.add(condition.new Strand());
		/* add attributes in any case */
		for (int i = 0; i < parser.getAttributeCount(); ++i) {
			if ("Operation".equals(parser.getAttributeLocalName(i)))
				condition.laneStrands.get(condition.laneStrands.size() - 1).operationType = DDFOperation
						.operationNameToConst(parser.getAttributeValue(i));
			else {
				// An unknown attribute is only logged here. It does not change the result.
				logAttributeError(parser, i, fileName);
			}
		}
		// The method returns on the matching LaneStrand end tag, so the caller's loop resumes
		// right after this element.
		while (parser.hasNext() && !finished) {
			final int xmlEvtLaneStrand = parser.next();
			switch (xmlEvtLaneStrand) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;
			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("LaneID".equals(parser.getLocalName())) {
					// This moves onto the text event. The lane ID must be the first thing inside
					// the element, or parseLong throws a NumberFormatException out of this method.
					parser.next();
					condition.laneStrands.get(condition.laneStrands.size() - 1).strandIDList.add(Long.valueOf(Long.parseLong(parser.getText())));
				} else if ("NodeID".equals(parser.getLocalName())) {
					parser.next();
					condition.laneStrands.get(condition.laneStrands.size() - 1).nodeId = Long.parseLong(parser.getText());
				} else {
					allOK = false;
					logElementUnkown(parser, fileName);
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				if ("LaneStrand".equals(parser.getLocalName())) {
					finished = true;
				}
				break;

			}
		}

		return allOK;
	}

	/**
	 * @param parser current XML stream reader
	 * @return true in case of success
	 * @throws XMLStreamException in case of stream inconsistency
	 */
	private boolean parseLinkStrand(final XMLStreamReader parser, final DDFOpAddCondition condition, final String fileName) throws XMLStreamException {
		boolean allOK = true;
		boolean finished = false;
		if (condition.linkStrands == null)
			condition.linkStrands = new ArrayList<>(2);
		// A new strand is appended before its children are read, and every child below writes into
		// the last strand in the list. The list is created on first use only.
		condition.linkStrands.add(condition.new Strand());
		/* add attributes in any case */
		for (int i = 0; i < parser.getAttributeCount(); ++i) {
			if ("Operation".equals(parser.getAttributeLocalName(i)))
				condition.linkStrands.get(condition.linkStrands.size() - 1).operationType = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
			else {
				logAttributeError(parser, i, fileName);
				allOK = false;
			}
		}
		while (parser.hasNext() && !finished) {
			final int xmlEvtLinkStrand = parser.next();
			switch (xmlEvtLinkStrand) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;
			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("LinkID".equals(parser.getLocalName())) {
					// This moves onto the text event. The link ID must be the first thing inside
					// the element, or parseLong throws a NumberFormatException.
					parser.next();
					condition.linkStrands.get(condition.linkStrands.size() - 1).strandIDList.add(Long.valueOf(Long.parseLong(parser.getText())));
				} else if ("NodeID".equals(parser.getLocalName())) {
					parser.next();
					condition.linkStrands.get(condition.linkStrands.size() - 1).nodeId = Long.parseLong(parser.getText());
				} else {
					logElementUnkown(parser, fileName);
					allOK = false;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				if ("LinkStrand".equals(parser.getLocalName())) {
					finished = true;
				}
				break;

			}
		}

		return allOK;
	}

	/**
	 * @param parser current XML stream reader
	 * @return true in case of success
	 * @throws XMLStreamException in case of stream inconsistency
	 */
	private boolean modifyLinks(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyLink currentLink = null;
		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;

			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);
				} else if ("Attribute".equals(parser.getLocalName())) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyLinkAttribute(currentLink, attTypeValue, currentLink);
				} else if ("LinkStreetNames".equals(parser.getLocalName()) || "StreetName".equals(parser.getLocalName())) {
					// StreetName is accepted as well as LinkStreetNames as the start of the name
					// block. Before any Modify_Link has been seen, the block is skipped.
					if (currentLink == null)
						break;
					currentLink.linkStreetNamesModified = true;
					allOK &= parseLinkStreetnames(parser, currentLink, collection.fileName);
					currentLink.opNames = DDFOperation.MODIFY;
				} else if ("LinkTopology".equals(parser.getLocalName()) || "Attributes".equals(parser.getLocalName())) {
					// Only the flag is set here. The StartNodeID and EndNodeID children inside the
					// topology are handled by their own branches as the loop goes on.
					if ("LinkTopology".equals(parser.getLocalName())) {
						currentLink.linkTopologyModified = true;
					}
				} else if ("StartNodeID".equals(parser.getLocalName())) {
					// This moves onto the ID text before the null check, so the text is passed
					// over even when no link is open.
					parser.next();
					if (currentLink == null)
						break;
					currentLink.startNodeID = Long.parseLong(parser.getText());
					currentLink.opStartNodeID = DDFOperation.MODIFY;
				} else if ("EndNodeID".equals(parser.getLocalName())) {
					parser.next();
					if (currentLink == null)
						break;
					currentLink.endNodeID = Long.parseLong(parser.getText());
					currentLink.opEndNodeID = DDFOperation.MODIFY;
				} else if ("Coordinates".equals(parser.getLocalName())) {
					if (currentLink == null)
						break;
					currentLink.linkCoordinatesModified = true;
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser, collection.fileName);
					currentLink.opCoordinates = DDFOperation.MODIFY;
				} else if ("LinkAdminReference".equals(parser.getLocalName())) {
					currentLink.linkAdminReferenceModified = true;
					allOK &= parseLinkAdminReference(parser, currentLink, collection.fileName);
				} else if ("LinkPostalReference".equals(parser.getLocalName())) {
					currentLink.linkPostalReferenceModified = true;
					allOK &= parseLinkPostalReference(parser, currentLink, collection.fileName);
				} else if ("LinkZoneReference".equals(parser.getLocalName())) {
					currentLink.linkZoneReferenceModified = true;
					allOK &= parseLinkZoneReference(parser, currentLink, collection.fileName);
				} else if ("LinkTMCs".equals(parser.getLocalName())) {
					allOK &= parseLinkTMCs(parser, currentLink, collection.fileName);
				} else if ("Modify_Link".equals(parser.getLocalName())) {
					// The previous link is stored only when the next Modify_Link starts or when
					// Modify_Links closes. Until then, each link collects all the elements that
					// follow it.
					if (currentLink != null)
						collection.storeModify(currentLink);
					currentLink = new DDFOpModifyLink(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						final String attName = parser.getAttributeLocalName(i);
						// PVID is trimmed before parsing, so surrounding whitespace is accepted. A
						// non-numeric value throws a NumberFormatException out of this method.
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				// Reaching the section's closing tag stores the last link and returns. Input that
				// ends first leaves the loop without storing it.
				if ("Modify_Links".equals(parser.getLocalName())) {
					if (currentLink != null)
						collection.storeModify(currentLink);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}

	private boolean modifyNavLinks(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
		boolean allOK = true;
		DDFOpModifyNavLink currentNavLink = null;
		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* to quit the switch only */
				break;
			case XMLStreamConstants.START_ELEMENT:
			default:
				/* start elements and all other events */
				if ("AdditionalContext".equals(parser.getLocalName())) {
					allOK &= parseAdditionalContext(parser, currentNavLink, collection.fileName);
				} else if ("Attribute".equals(parser.getLocalName())) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyNavLinkAttribute(currentNavLink, attTypeValue, null);
				} else if ("NavlinkStreetNames".equals(parser.getLocalName()) || "StreetName".equals(parser.getLocalName())) {
					if (currentNavLink == null)
						break;
					currentNavLink.linkStreetNamesModified = true;
					allOK &= parseStreetnames(parser, currentNavLink, collection.fileName);
					currentNavLink.opNames = DDFOperation.MODIFY;
				} else if ("LinkTopology".equals(parser.getLocalName()) || "Attributes".equals(parser.getLocalName())) {
					// Only the flag is set here. The StartNodeID and EndNodeID children inside the
					// topology are handled by their own branches as the loop goes on.
					if ("LinkTopology".equals(parser.getLocalName())) {
						currentNavLink.linkTopologyModified = true;
					}
				} else if ("StartNodeID".equals(parser.getLocalName())) {
					parser.next();
					if (currentNavLink == null)
						break;
					currentNavLink.startNodeID = Long.parseLong(parser.getText());
					currentNavLink.opStartNodeID = DDFOperation.MODIFY;
				} else if ("EndNodeID".equals(parser.getLocalName())) {
					parser.next();
					if (currentNavLink == null)
						break;
					currentNavLink.endNodeID = Long.parseLong(parser.getText());
					currentNavLink.opEndNodeID = DDFOperation.MODIFY;
				} else if ("Coordinates".equals(parser.getLocalName())) {
					if (currentNavLink == null)
						break;
					currentNavLink.linkCoordinatesModified = true;
					currentNavLink.coordinatesXYZ = parseCoordinatesXYZ(parser, collection.fileName);
					currentNavLink.opCoordinates = DDFOperation.MODIFY;
				} else if ("LinkAdminReference".equals(parser.getLocalName())) {
					currentNavLink.linkAdminReferenceModified = true;
					allOK &= parseNavLinkAdminReference(parser, currentNavLink, collection.fileName);
				} else if ("LinkPostalReference".equals(parser.getLocalName())) {
					currentNavLink.linkPostalReferenceModified = true;
					allOK &= parseNavLinkPostalReference(parser, currentNavLink, collection.fileName);
				} else if ("LinkZoneReference".equals(parser.getLocalName())) {
					currentNavLink.linkZoneReferenceModified = true;
					allOK &= parseNavLinkZoneReference(parser, currentNavLink, collection.fileName);
				} else if ("NavlinkTMCs".equals(parser.getLocalName())) {
					allOK &= parseNavlinkTMCs(parser, currentNavLink, collection.fileName);
				} else if ("Modify_NavLink".equals(parser.getLocalName())) {
					// The previous navlink is stored only when the next Modify_NavLink starts or
					// when Modify_NavLinks closes.
					if (currentNavLink != null)
						collection.storeModify(currentNavLink);
					currentNavLink = new DDFOpModifyNavLink(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						final String attName = parser.getAttributeLocalName(i);
						if ("PVID".equals(attName))
							currentNavLink.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentNavLink.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentNavLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else {
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				// Reaching the section's closing tag stores the last navlink and returns.
				if ("Modify_NavLinks".equals(parser.getLocalName())) {
					if (currentNavLink != null)
						collection.storeModify(currentNavLink);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}

	private boolean addLinks(final XMLStreamReader parser, final DDFOpCollection collection) throws XMLStreamException {
		DDFOpAddLink currentLink = null;
		boolean allOK = true;
		while (parser.hasNext()) {
			final int xmlEvent = parser.next();
			switch (xmlEvent) {
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
			case XMLStreamConstants.END_DOCUMENT:
			case XMLStreamConstants.COMMENT:
				/* for early termination of case switch (without a label) only */
				break;

			case XMLStreamConstants.START_ELEMENT:
			default:
				/* link start element */
				final String elmLocalName = parser.getLocalName();
				if ("Attribute".equals(elmLocalName)) {
					final String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyLinkAttribute(currentLink, attTypeValue, null);
				} else if ("LinkStreetNames".equals(elmLocalName) || "StreetName".equals(elmLocalName)) {
					allOK &= parseLinkStreetnames(parser, currentLink, collection.fileName);

				} else if ("Attributes".equals(elmLocalName)) {
					/* container element only */
				} else if ("Coordinates".equals(elmLocalName)) {
					if (currentLink == null)
						break;
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser, collection.fileName);
				} else if ("Add_Link".equals(elmLocalName)) {
					/* store old link and start with new link */
					if (currentLink != null)
						collection.storeAdd(currentLink);
					// The line number of the Add_Link tag is kept with the operation for later
					// messages.
					currentLink = new DDFOpAddLink(parser.getLocation().getLineNumber());
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						final String attName = parser.getAttributeLocalName(i);
						// PVID is trimmed, while Feature_Code is kept exactly as written.
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else {
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				} else if ("LinkTopology".equals(elmLocalName)) {
					// The topology is read by position, not by element name. The first child must
					// hold the start node ID and the second the end node ID, each as plain text.
					// nextTag skips whitespace and comments but throws on any other text, so the
					// order of the two IDs matters.
					parser.nextTag();
					parser.next(); // jump to value
					if (currentLink == null)
						break;
					currentLink.startNodeID = Long.parseLong(parser.getText().trim());
					// From here the reader moves on to the end node's text. The closing tags that
					// follow are passed over by the END_ELEMENT case of the loop.
					parser.nextTag(); // jump to end of start node id
					parser.nextTag();  // jump to end node id
					parser.next(); // XMLStreamConstants.CHARACTERS
					currentLink.endNodeID = Long.parseLong(parser.getText().trim());
				} else if ("AdditionalContext".equals(elmLocalName)) {
					allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);
				} else if ("LinkTMCs".equals(elmLocalName)) {
					allOK &= parseLinkTMCs(parser, currentLink, collection.fileName);
				} else if ("LinkAdminReference".equals(elmLocalName)) {
					allOK &= parseLinkAdminReference(parser, currentLink, collection.fileName);
				} else if ("LinkPostalReference".equals(elmLocalName)) {
					allOK &= parseLinkPostalReference(parser, currentLink, collection.fileName);
				} else if ("LinkZoneReference".equals(elmLocalName)) {
					// The published flag is set before parsing, so it stays set even when parsing
					// the reference fails.
					currentLink.linkZoneReferencePublished = true;
					allOK &= parseLinkZoneReference(parser, currentLink, collection.fileName);
				} else {
					/* unknown tag */
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
				break;

			case XMLStreamConstants.END_ELEMENT:
				// The last link is stored only here. Input that ends without the closing Add_Links
				// tag returns below without it.
				if ("Add_Links".equals(parser.getLocalName())) {
					if (currentLink != null)
						collection.storeAdd(currentLink);
					return allOK;
				}
				break;
			}
		}
		return allOK;
	}

	/**
	 * This method builds the operations and adds them to the given
	 * collection.
	 * 
	 * Given a parser, will iterate over all the Add_NavLink elements of an Add_NavLinks block.
	 * For each Add_NavLink found, it will get its attributes.
	 * 
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean addNavLinks(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		int xmlEvent;
		DDFOpAddNavLink currentLink = null;
		boolean allOK = true;
		// The caller leaves the parser on the block's start tag. This loop returns only at the
		// block's own end tag. A link is stored when the next Add_NavLink starts or when the block
		// closes, because its child elements arrive after its start tag.
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    // End tags of inner elements are ignored. Only the block's closing tag ends the loop.
		    case XMLStreamConstants.END_ELEMENT:
				if ("Add_NavLinks".equals(parser.getLocalName())){
					if (currentLink != null)
						collection.storeAdd(currentLink);
					return allOK;
				}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    // StAX allows getLocalName only on element and entity reference events. Any other
		    // event type reaching this branch makes it throw IllegalStateException.
		    default:
		    	// every other event is handled as a start element
		    	String elmLocalName = parser.getLocalName();
				if ("Attribute".equals(elmLocalName)){
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyNavLinkAttribute(currentLink, attTypeValue, null);
				}else if ("NavlinkStreetNames".equals(elmLocalName) || "StreetName".equals(elmLocalName)){
					allOK &= parseStreetnames(parser, currentLink, collection.fileName);
				}else if ("Attributes".equals(elmLocalName)){
					// Attributes is only a container. Its Attribute children are handled as they
					// arrive in later iterations.
					continue;
				}else if ("Coordinates".equals(elmLocalName)){
					// Coordinates seen before any Add_NavLink are skipped, and the loop moves on
					// to the next event.
					if (currentLink == null)
						continue;
					// A second Coordinates element on the same link replaces the first.
					currentLink.coordinatesXYZ = parseCoordinatesXYZ(parser, collection.fileName);
				}else if ("Add_NavLink".equals(elmLocalName)){
					if (currentLink != null)
						collection.storeAdd(currentLink);
					// The source line is recorded so later messages can point back into the file.
					currentLink = new DDFOpAddNavLink(parser.getLocation().getLineNumber());
					for (int i=0; i<parser.getAttributeCount(); i++){
						String attName = parser.getAttributeLocalName(i);
						if ("PVID".equals(attName))
							currentLink.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLink.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentLink.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else{
							// An unknown attribute marks the result as failed, but the remaining
							// attributes are still read.
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				}else if ("LinkTopology".equals(elmLocalName)){
					// LinkTopology must hold exactly two text-only children, start node first and
					// end node second. nextTag skips whitespace between tags, and next moves onto
					// the text. An empty child leaves the parser on an end tag, and getText then
					// throws IllegalStateException.
					parser.nextTag(); // to the start node element
					parser.next(); // to its text
					// Without a current link, the parser is left inside the start node element,
					// and the loop reads the remaining topology events itself.
					if (currentLink == null)
						continue;
					// The text is trimmed so that whitespace around the digits does not make
					// parseLong throw.
					currentLink.startNodeID = Long.parseLong(parser.getText().trim());
					parser.nextTag(); // to the end of the start node element
					parser.nextTag(); // to the end node element
					parser.next(); // to its text
					currentLink.endNodeID = Long.parseLong(parser.getText().trim());
				}else if ("AdditionalContext".equals(elmLocalName)){
					allOK &= parseAdditionalContext(parser, currentLink, collection.fileName);
				}else if ("NavlinkTMCs".equals(elmLocalName)){
					allOK &= parseNavlinkTMCs(parser, currentLink, collection.fileName);
				}else if ("LinkAdminReference".equals(elmLocalName)){
					allOK &= parseNavLinkAdminReference(parser, currentLink, collection.fileName);
				}else if ("LinkPostalReference".equals(elmLocalName)){
					allOK &= parseNavLinkPostalReference(parser, currentLink, collection.fileName);
				}else if ("LinkZoneReference".equals(elmLocalName)){
					// The flag is set before parsing, so the reference counts as published even
					// when parsing it reports failure.
					currentLink.linkZoneReferencePublished = true;
					allOK &= parseNavLinkZoneReference(parser, currentLink, collection.fileName);
				}else{
					// Parsing continues after an unknown element, so its child elements are
					// visited by this loop as well.
					allOK = false;
					logElementUnkown(parser, collection.fileName);
				}
		        break;
		    }
		}
		return allOK;
	}


	/**
	 * Add a point address object
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean addPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		// This follows the same loop contract as addNavLinks. A point address is stored when the
		// next Add_PointAddress starts or when Add_PointAddresses closes.
		int xmlEvent;
		DDFOpAddPointAddress curPointAddress = null;
		boolean allOK = true;
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    case XMLStreamConstants.END_ELEMENT:
		    	if ("Add_PointAddresses".equals(parser.getLocalName())){
	    			if (curPointAddress != null)
	    				collection.storeAdd(curPointAddress);
	    			return allOK;
		    	}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    default:
		    	// every other event is handled as a start element
		    	String elmLocalName = parser.getLocalName();
		    	if ("AdditionalContext".equals(elmLocalName)){
					allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
		    	}else if ("Attributes".equals(elmLocalName)){
		    		continue;
		    	}else if ("Attribute".equals(elmLocalName)){
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyPointAddressAttributes(curPointAddress, attTypeValue, null);
		    	}else if ("LinkReferences".equals(elmLocalName)){
					allOK &= parseLinkReferences(parser, curPointAddress, collection.fileName);
		    	}else if ("PointAddressCoordinates".equals(elmLocalName)){
					allOK &= parsePointAddressCoordinates(parser, curPointAddress, collection.fileName);
		    	}else if ("Add_PointAddress".equals(elmLocalName)){
		    		if (curPointAddress != null)
		    			collection.storeAdd(curPointAddress);
		    		curPointAddress = new DDFOpAddPointAddress(parser.getLocation().getLineNumber());
		    		for (int i=0; i<parser.getAttributeCount(); i++){
		    			String attName = parser.getAttributeLocalName(i);
		    			if ("PVID".equals(attName))
		    				curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
		    			else if ("Feature_Code".equals(attName))
		    				curPointAddress.featureCode = parser.getAttributeValue(i);
		    			else if ("GDF_Feature_Code".equals(attName))
		    				curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
		    			else{
		    				logAttributeError(parser, i, collection.fileName);
		    				allOK = false;
		    			}

		    		}
		    	}else if ("PointAddressInformation".equals(elmLocalName)){
		    		allOK &= parsePointAddressInformation(parser, curPointAddress, collection.fileName);
		    	}else{
		    		allOK = false;
		    		logElementUnkown(parser, collection.fileName);
		    	}
		        break;
		    }		
		}
		return allOK;
	}


	/**
	 * Modify a point address object
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean modifyPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		// This follows the same loop contract as addPointAddresses, but finished operations go to
		// storeModify.
		int xmlEvent;
		DDFOpModifyPointAddress curPointAddress = null;
		boolean allOK = true;
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    case XMLStreamConstants.END_ELEMENT:
		    	if ("Modify_PointAddresses".equals(parser.getLocalName())){
	    			if (curPointAddress != null)
	    				collection.storeModify(curPointAddress);
	    			return allOK;
		    	}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    default:
		    	// every other event is handled as a start element
		    	String elmLocalName = parser.getLocalName();
		    	if ("AdditionalContext".equals(elmLocalName)){
					allOK &= parseAdditionalContext(parser, curPointAddress, collection.fileName);
		    	}else if ("Attributes".equals(elmLocalName)){
		    		continue;
		    	}else if ("Attribute".equals(elmLocalName)){
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyPointAddressAttributes(curPointAddress, attTypeValue, null);
		    	}else if ("LinkReferences".equals(elmLocalName)){
					allOK &= parseLinkReferences(parser, curPointAddress, collection.fileName);
		    	}else if ("PointAddressCoordinates".equals(elmLocalName)){
					allOK &= parsePointAddressCoordinates(parser, curPointAddress, collection.fileName);
		    	}else if ("Modify_PointAddress".equals(elmLocalName)){
		    		if (curPointAddress != null)
		    			collection.storeModify(curPointAddress);
		    		curPointAddress = new DDFOpModifyPointAddress(parser.getLocation().getLineNumber());
		    		for (int i=0; i<parser.getAttributeCount(); i++){
		    			String attName = parser.getAttributeLocalName(i);
		    			if ("PVID".equals(attName))
		    				curPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
		    			else if ("Feature_Code".equals(attName))
		    				curPointAddress.featureCode = parser.getAttributeValue(i);
		    			else if ("GDF_Feature_Code".equals(attName))
		    				curPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
		    			else{
		    				logAttributeError(parser, i, collection.fileName);
		    				allOK = false;
		    			}
		    		}
		    	}else if ("PointAddressInformation".equals(elmLocalName)){
		    		allOK &= parsePointAddressInformation(parser, curPointAddress, collection.fileName);
		    	}else{
		    		allOK = false;
		    		logElementUnkown(parser, collection.fileName);
		    	}
		        break;
		    }		
		}
		return allOK;
	}


	/**
	 * Modify a micro point address object
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean modifyMicroPointAddresses(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		// This follows the same loop contract as addPointAddresses, closing on
		// Modify_MicroPointAddresses.
		int xmlEvent;
		DDFOpModifyMicroPointAddress curMicroPointAddress = null;
		boolean allOK = true;
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    case XMLStreamConstants.END_ELEMENT:
		    	if ("Modify_MicroPointAddresses".equals(parser.getLocalName())){
	    			if (curMicroPointAddress != null)
	    				collection.storeModify(curMicroPointAddress);
	    			return allOK;
		    	}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    default:
		    	// every other event is handled as a start element
		    	String elmLocalName = parser.getLocalName();
		    	if ("AdditionalContext".equals(elmLocalName)){
					allOK &= parseAdditionalContext(parser, curMicroPointAddress, collection.fileName);
		    	}else if ("Attributes".equals(elmLocalName)){
		    		continue;
		    	}else if ("Attribute".equals(elmLocalName)){
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					allOK &= applyMicroPointAddressAttributes(curMicroPointAddress, attTypeValue, null);
		    	}else if ("LinkReferences".equals(elmLocalName)){
					allOK &= parseLinkReferences(parser, curMicroPointAddress, collection.fileName);
		    	}else if ("MicroPointAddressCoordinates".equals(elmLocalName)){
					allOK &= parseMicroPointAddressCoordinates(parser, curMicroPointAddress, collection.fileName);
		    	}else if ("Modify_MicroPointAddress".equals(elmLocalName)){
		    		if (curMicroPointAddress != null)
		    			collection.storeModify(curMicroPointAddress);
		    		curMicroPointAddress = new DDFOpModifyMicroPointAddress(parser.getLocation().getLineNumber());
		    		for (int i=0; i<parser.getAttributeCount(); i++){
		    			String attName = parser.getAttributeLocalName(i);
		    			if ("PVID".equals(attName))
		    				curMicroPointAddress.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
		    			else if ("Feature_Code".equals(attName))
		    				curMicroPointAddress.featureCode = parser.getAttributeValue(i);
		    			else if ("GDF_Feature_Code".equals(attName))
		    				curMicroPointAddress.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
		    			else{
		    				logAttributeError(parser, i, collection.fileName);
		    				allOK = false;
		    			}
		    		}
		    	}else if ("MicroPointAddressInformation".equals(elmLocalName)){
		    		allOK &= parseMicroPointAddressInformation(parser, curMicroPointAddress, collection.fileName);
		    	}else{
		    		allOK = false;
		    		logElementUnkown(parser, collection.fileName);
		    	}
		        break;
		    }		
		}
		return allOK;
	}


	/**
	 * this method gets called if the lanes block is found
	 * @return 	true if all nodes can be parsed and converted to DDF operations
	 */
	private boolean addLanes(XMLStreamReader parser, DDFOpCollection collection) throws XMLStreamException {
		// This follows the same loop contract as addNavLinks, closing on Add_Lanes.
		int xmlEvent;
		DDFOpAddLane currentLane = null;
		boolean allOK = true;
		while (parser.hasNext()){
			xmlEvent = parser.next();
		    switch (xmlEvent) {
		    case XMLStreamConstants.END_ELEMENT:
		    	if ("Add_Lanes".equals(parser.getLocalName())){
		    		if (currentLane != null)
		    			collection.storeAdd(currentLane);
		    		return allOK;
		    	}
		    	break;
		    case XMLStreamConstants.CHARACTERS:
		    case XMLStreamConstants.COMMENT:
		    case XMLStreamConstants.END_DOCUMENT:
		    case XMLStreamConstants.CDATA:
		    	break;
		    default:
		    	// every other event is handled as a start element
				if ("Attribute".equals(parser.getLocalName())){
					// With no current lane, parseAttribute is not called, so this loop reads the
					// attribute's own child events.
					if (currentLane == null)
						continue;
					String[] attTypeValue = parseAttribute(parser, collection.fileName);
					// Lane access attributes are tried first, and the chain below runs only for
					// types they did not consume.
					if (applyLaneAccessAttribute(currentLane, attTypeValue, null)){
						// already handled as a lane access attribute
					}else if ("LaneDividerMarker".equals(attTypeValue[0])){
						currentLane.laneDividerMarker = Integer.parseInt(attTypeValue[1]);
					}else if ("LaneNumber".equals(attTypeValue[0])){
						currentLane.laneNumber = Integer.parseInt(attTypeValue[1]);
					}else if ("LaneTravelDirection".equals(attTypeValue[0])){
						// Only the first character is kept. An empty value throws
						// StringIndexOutOfBoundsException.
						currentLane.laneTravelDirection = attTypeValue[1].charAt(0);
					}else if ("LaneType".equals(attTypeValue[0])){
						currentLane.laneType = Integer.parseInt(attTypeValue[1]);
					}else if ("DirectionCategory".equals(attTypeValue[0])){
						currentLane.direction = Integer.parseInt(attTypeValue[1]);
					}else if ("CenterDividerMarker".equals(attTypeValue[0])){
						currentLane.centerDividerMarker = Integer.parseInt(attTypeValue[1]);
					}else if ("HeightRestriction".equals(attTypeValue[0])){
						currentLane.heightRestriction = Integer.parseInt(attTypeValue[1]);
					}else if ("LaneFormingEnding".equals(attTypeValue[0])){
						// Byte.parseByte accepts only -128 to 127 and throws NumberFormatException
						// outside that range.
						currentLane.laneFormingEnding = Byte.parseByte(attTypeValue[1]);
					}else{
						// Unlike logAttributeError, this message carries no file name or line.
						logger.error("Unknown attribute in AddLane: type="+attTypeValue[0]+" value="+attTypeValue[1]);
						allOK = false;
					}
				}else if ("Attributes".equals(parser.getLocalName())){
					continue;
				}else if ("Add_Lane".equals(parser.getLocalName())){
					if (currentLane != null)
						collection.storeAdd(currentLane);
					currentLane = new DDFOpAddLane(parser.getLocation().getLineNumber());
					for (int i=0; i<parser.getAttributeCount(); i++){
						String attName = parser.getAttributeLocalName(i);
						if ("PVID".equals(attName))
							currentLane.pvid = Long.parseLong(parser.getAttributeValue(i).trim());
						else if ("Feature_Code".equals(attName))
							currentLane.featureCode = parser.getAttributeValue(i);
						else if ("GDF_Feature_Code".equals(attName))
							currentLane.gdfFeatureCode = Integer.parseInt(parser.getAttributeValue(i));
						else{
							logAttributeError(parser, i, collection.fileName);
							allOK = false;
						}
					}
				}else if ("LinkID".equals(parser.getLocalName())){
					if (currentLane == null)
						continue;
					// The parser moves from the LinkID start tag onto its text. The text is not
					// trimmed, so surrounding whitespace makes parseLong throw.
					parser.next();
					// A second LinkID inside one Add_Lane replaces the first.
					currentLane.linkPVID = Long.parseLong(parser.getText());
				}else if ("AdditionalContext".equals(parser.getLocalName())){
					allOK &= parseAdditionalContext(parser, currentLane, collection.fileName);
				}else{
					logElementUnkown(parser, collection.fileName);
					allOK = false;
				}
		        break;
		    }		
		}
		return allOK;
	}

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
                  if (applyLaneAccessAttribute(currentLane, attTypeValue, currentLane) == true)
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
                              if (zoneTypeName.charAt(1) == 'C') zoneType = DDFOperation.ZONE_TYPE_GC;
                              break;
                           case 'K':
                              if (zoneTypeName.charAt(1) == 'A')
                              {
                                 zoneType = DDFOperation.ZONE_TYPE_KA;
                              }
                              else if (zoneTypeName.charAt(1) == 'D')
                              {
                                 zoneType = DDFOperation.ZONE_TYPE_KD;
                              }
                              break;
                           case 'N':
                              if (zoneTypeName.charAt(1) == 'B') zoneType = DDFOperation.ZONE_TYPE_NB;
                              break;
                           case 'P':
                              if (zoneTypeName.charAt(1) == 'A') zoneType = DDFOperation.ZONE_TYPE_PA;
                              break;
                           case 'T':
                              if (zoneTypeName.charAt(1) == 'A') zoneType = DDFOperation.ZONE_TYPE_TA;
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
                     allOK = false;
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

	private final boolean parseNavLinkZoneReference(XMLStreamReader parser, DDFOpAddNavLink currentNavLink,
			String fileName) throws XMLStreamException
	{
		boolean allOK = true;
		while (parser.hasNext())
		{
			int xmlEvent = parser.next();
			switch (xmlEvent)
			{
				case XMLStreamConstants.CHARACTERS:
					break;
				// Every event not listed below lands here, chiefly START_ELEMENT. The default
				// branch ends in break, so it never falls into the END_ELEMENT case.
				default:
					// The ZoneReference wrapper carries no data, and its start tag is accepted so
					// that it is not reported as unknown.
					if ("ZoneReference".equals(parser.getLocalName()))
					{
						// do nothing
					}
					else if ("Zone_ID".equals(parser.getLocalName()))
					{
						String side = null;
						String zoneTypeName = null;
						byte zoneType = 0;
						// Stays 0 when no Operation attribute is present.
						byte op = 0;
						for (int i = 0; i < parser.getAttributeCount(); i++)
						{
							if ("Side".equals(parser.getAttributeLocalName(i)))
							{
								side = parser.getAttributeValue(i);
							}
							else if ("Zone_Type".equals(parser.getAttributeLocalName(i)))
							{
								zoneTypeName = parser.getAttributeValue(i);
								// An empty value fails at charAt(0), and a one-character value
								// fails at charAt(1). Only the first two characters are compared.
								switch (zoneTypeName.charAt(0))
								{
									case 'P':
										if (zoneTypeName.charAt(1) == 'A')
										{
											zoneType = DDFOperation.ZONE_TYPE_PA;
										}
										break;
									case 'G':
										if (zoneTypeName.charAt(1) == 'C')
										{
											zoneType = DDFOperation.ZONE_TYPE_GC;
										}
										break;
									case 'K':
										if (zoneTypeName.charAt(1) == 'A')
										{
											zoneType = DDFOperation.ZONE_TYPE_KA;
										}
										else if (zoneTypeName.charAt(1) == 'D')
										{
											zoneType = DDFOperation.ZONE_TYPE_KD;
										}
										break;
									case 'N':
										if (zoneTypeName.charAt(1) == 'B')
										{
											zoneType = DDFOperation.ZONE_TYPE_NB;
										}
										break;
									case 'T':
										if (zoneTypeName.charAt(1) == 'A')
										{
											zoneType = DDFOperation.ZONE_TYPE_TA;
										}
										break;
									default:
										logger.error("Invalid Zone type \"" + zoneTypeName + "\" in Zone_ID at line "
												+ parser.getLocation().getLineNumber());
								}
							}
							else if ("Operation".equals(parser.getAttributeLocalName(i)))
							{
								// the operation attribute
								op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
							}
							else
							{
								// An unknown attribute is logged and marks the result false. The
								// element is still processed.
								allOK = false;
								logAttributeError(parser, i, fileName);
							}
						}
						// This assumes the element's text is the very next event. If the element
						// is empty, the next event is END_ELEMENT and getText throws
						// IllegalStateException. The loop's next call then reaches this element's
						// END_ELEMENT, which is ignored.
						parser.next();
						// A non-numeric zone id throws NumberFormatException out of this method.
						// Here it is not caught, unlike the admin id.
						long zoneId = Long.parseLong(parser.getText().trim());
						// A missing side attribute is logged, and the zone id is dropped. A side
						// other than Both, Left or Right (compared ignoring case) is dropped
						// without a log.
						if (side == null)
						{
							allOK = false;
							logger.error("Malformed PostalReference: side attribute not present. Link PVID="
									+ currentNavLink.pvid + " file: " + fileName + " line " + parser.getLocation().getLineNumber());
						}
						else if (side.equalsIgnoreCase("Both"))
						{
							// With Both, the same id is appended to the left and the right lists.
							if (currentNavLink.leftZoneIds == null)
							{
								currentNavLink.leftZoneIds = new ArrayList<Long>(1);
							}
							currentNavLink.leftZoneIds.add(zoneId);
							// For a modify link, each zone id gets its operation appended at the
							// same moment, so opLeftZoneIds[i] belongs to leftZoneIds[i]. Keep the
							// two appends together to preserve that pairing.
							if (currentNavLink instanceof DDFOpModifyNavLink)
							{
								if (((DDFOpModifyNavLink) currentNavLink).opLeftZoneIds == null)
								{
									((DDFOpModifyNavLink) currentNavLink).opLeftZoneIds = new ArrayList<Byte>(1);
								}
								((DDFOpModifyNavLink) currentNavLink).opLeftZoneIds.add(op);
							}
							if (currentNavLink.rightZoneIds == null)
							{
								currentNavLink.rightZoneIds = new ArrayList<Long>(1);
							}
							currentNavLink.rightZoneIds.add(zoneId);
							if (currentNavLink instanceof DDFOpModifyNavLink)
							{
								if (((DDFOpModifyNavLink) currentNavLink).opRightZoneIds == null)
								{
									((DDFOpModifyNavLink) currentNavLink).opRightZoneIds = new ArrayList<Byte>(1);
								}
								((DDFOpModifyNavLink) currentNavLink).opRightZoneIds.add(op);
							}
						}
						else if (side.equalsIgnoreCase("Left"))
						{
							if (currentNavLink.leftZoneIds == null)
							{
								currentNavLink.leftZoneIds = new ArrayList<Long>(1);
							}
							currentNavLink.leftZoneIds.add(zoneId);
							if (currentNavLink instanceof DDFOpModifyNavLink)
							{
								if (((DDFOpModifyNavLink) currentNavLink).opLeftZoneIds == null)
								{
									((DDFOpModifyNavLink) currentNavLink).opLeftZoneIds = new ArrayList<Byte>(1);
								}
								((DDFOpModifyNavLink) currentNavLink).opLeftZoneIds.add(op);
							}
						}
						else if (side.equalsIgnoreCase("Right"))
						{
							if (currentNavLink.rightZoneIds == null)
							{
								currentNavLink.rightZoneIds = new ArrayList<Long>(1);
							}
							currentNavLink.rightZoneIds.add(zoneId);
							if (currentNavLink instanceof DDFOpModifyNavLink)
							{
								if (((DDFOpModifyNavLink) currentNavLink).opRightZoneIds == null)
								{
									((DDFOpModifyNavLink) currentNavLink).opRightZoneIds = new ArrayList<Byte>(1);
								}
								((DDFOpModifyNavLink) currentNavLink).opRightZoneIds.add(op);
							}
						}
					}
					else
					{
						// Any element other than ZoneReference or Zone_ID inside this section is
						// reported and fails the result.
						logElementUnkown(parser, fileName);
						allOK = false;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					// The method returns only on the closing LinkZoneReference. If the stream ends
					// first, the loop exits through hasNext and returns the flags gathered so far.
					if ("LinkZoneReference".equals(parser.getLocalName()))
					{
						return allOK;
					}
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamReader.END_DOCUMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
			}
		}
		return allOK;
	}

	/**
	 * Parse an AdditionalContext section
	 * 
	 * @param parser the XML stream reader
	 * @param currentOp the operation the context belongs to
	 * @param fileName the name of the parsed file
	 * @return true if no errors were found
	 * @throws XMLStreamException
	 */
	private final boolean parseAdditionalContext(XMLStreamReader parser, DDFOperation currentOp, String fileName)
			throws XMLStreamException
	{
		boolean allOK = true;
		// Each section parser follows the same pattern. Text, comments and CDATA between elements
		// are skipped, END_DOCUMENT only lets hasNext end the loop, and any unknown element sets
		// the result to false.
		while (parser.hasNext())
		{
			int xmlEvent = parser.next();
			switch (xmlEvent)
			{
				case XMLStreamConstants.CHARACTERS:
					break;
				default:
					if ("BoundingBox".equals(parser.getLocalName()))
					{
						// Each child parser reads up to and including its own closing tag, so this
						// loop picks up after that section. The &= keeps a failure but still lets
						// the later sections be parsed.
						allOK &= parseContextBoundingBox(parser, currentOp, fileName);
					}
					else if ("LinkIDs".equals(parser.getLocalName()))
					{
						allOK &= parseContextLinkIDs(parser, currentOp, fileName);
					}
					else if ("AdminIDs".equals(parser.getLocalName()))
					{
						allOK &= parseContextAdminIDs(parser, currentOp, fileName);
					}
					else if ("FunctionalClasses".equals(parser.getLocalName()))
					{
						allOK &= parseContextFunctionalClasses(parser, currentOp, fileName);
					}
					else
					{
						logElementUnkown(parser, fileName);
						allOK = false;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					if ("AdditionalContext".equals(parser.getLocalName()))
					{
						return allOK;
					}
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamReader.END_DOCUMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
			}
		}
		return allOK;
	}

	/**
	 * Parse the ReleaseVersion section of a DDF file
	 * 
	 * @param parser the XML stream reader
	 * @param collection the collection receiving the version values
	 * @return true if no errors were found
	 * @throws XMLStreamException
	 */
	private final boolean parseVersionInformation(XMLStreamReader parser, DDFOpCollection collection)
			throws XMLStreamException
	{
		boolean allOK = true;
		while (parser.hasNext())
		{
			int xmlEvent = parser.next();
			switch (xmlEvent)
			{
				case XMLStreamConstants.CHARACTERS:
					break;
				default:
					// The Baseline_ and plain element names write the same field, so the later
					// element wins.
					if ("ReleaseYear".equals(parser.getLocalName())
							|| "Baseline_ReleaseYear".equals(parser.getLocalName()))
					{
						parser.next();
						// Unlike the numeric fields, this text is not trimmed, so surrounding
						// whitespace is kept.
						collection.releaseYear = parser.getText();
					}
					else if ("ReleaseQuarter".equals(parser.getLocalName())
							|| "Baseline_ReleaseQuarter".equals(parser.getLocalName()))
					{
						parser.next();
						collection.releaseQuarter = parser.getText();
					}
					else if ("DVN".equals(parser.getLocalName()) || "Baseline_DVN".equals(parser.getLocalName()))
					{
						parser.next();
						collection.releaseDVN = parser.getText();
					}
					else if ("Version".equals(parser.getLocalName()) || "UpdateCollection_Version".equals(parser.getLocalName()))
					{
						parser.next();
						collection.collectionVersion = parser.getText();
					}
					else if ("UpdateCollection_DVN".equals(parser.getLocalName()))
					{
						parser.next();
						collection.collectionDVN = parser.getText();
					}
					else
					{
						// Errors here are reported against the collection's own file name.
						logElementUnkown(parser, collection.fileName);
						allOK = false;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					if ("ReleaseVersion".equals(parser.getLocalName()))
					{
						return allOK;
					}
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamReader.END_DOCUMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
			}
		}
		return allOK;
	}

	private final boolean parseLinkAdminReference(XMLStreamReader parser, DDFOpAddLink currentLink, String fileName)
			throws XMLStreamException
	{
		boolean allOK = true;
		while (parser.hasNext())
		{
			int xmlEvent = parser.next();
			switch (xmlEvent)
			{
				case XMLStreamConstants.CHARACTERS:
					break;
				default:
					if ("AdminReference".equals(parser.getLocalName()))
					{
						// do nothing
					}
					else if ("Admin_ID".equals(parser.getLocalName()))
					{
						int adminType = -1;
						String side = null;
						byte op = 0;
						for (int i = 0; i < parser.getAttributeCount(); i++)
						{
							if ("Admin_Type".equals(parser.getAttributeLocalName(i)))
							{
								adminType = Integer.parseInt(parser.getAttributeValue(i));
							}
							else if ("Side".equals(parser.getAttributeLocalName(i)))
							{
								side = parser.getAttributeValue(i);
							}
							else if ("Operation".equals(parser.getAttributeLocalName(i)))
							{
								// the operation attribute
								op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
							}
							else
							{
								allOK = false;
								logAttributeError(parser, i, fileName);
							}
						}
						parser.next();
						// If the text is not a number, the -1 is still stored on the link when a
						// valid side is present.
						long adminID = -1;
						String adminIDasString = parser.getText().trim();
						try
						{
							// A parse failure is logged with its exception and marks the result
							// false, but parsing continues.
							adminID = Long.parseLong(adminIDasString);
						}
						catch (NumberFormatException e)
						{
							allOK = false;
							logger.error("Malformed AdminReference: Admin ID not a number: \"" + adminIDasString
									+ "\". Link PVID=" + currentLink.pvid + " file: " + fileName + " line "
									+ parser.getLocation().getLineNumber(), e);
						}

						if (side == null)
						{
							// Unlike zone references, a missing side here also marks the result
							// false.
							allOK = false;
							logger.error("Malformed AdminReference: side attribute not present. Link PVID="
									+ currentLink.pvid + " file: " + fileName + " line " + parser.getLocation().getLineNumber());
						}
						else if (side.equalsIgnoreCase("Both"))
						{
							// Admin ids are single fields, so a later Admin_ID for the same side
							// overwrites an earlier one.
							currentLink.leftAdminId = adminID;
							currentLink.rightAdminId = adminID;
							if (currentLink instanceof DDFOpModifyLink)
							{
								((DDFOpModifyLink) currentLink).opLeftAdminId = op;
								((DDFOpModifyLink) currentLink).opRightAdminId = op;
							}
						}
						else if (side.equalsIgnoreCase("Left"))
						{
							currentLink.leftAdminId = adminID;
							if (currentLink instanceof DDFOpModifyLink)
							{
								((DDFOpModifyLink) currentLink).opLeftAdminId = op;
							}
						}
						else if (side.equalsIgnoreCase("Right"))
						{
							currentLink.rightAdminId = adminID;
							if (currentLink instanceof DDFOpModifyLink)
							{
								((DDFOpModifyLink) currentLink).opRightAdminId = op;
							}
						}
					}
					else
					{
						logElementUnkown(parser, fileName);
						allOK = false;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					if ("LinkAdminReference".equals(parser.getLocalName()))
					{
						return allOK;
					}
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamReader.END_DOCUMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
			}
		}
		return allOK;
	}

	private final boolean parseNavLinkAdminReference(XMLStreamReader parser, DDFOpAddNavLink currentNavLink,
			String fileName) throws XMLStreamException
	{
		boolean allOK = true;
		while (parser.hasNext())
		{
			int xmlEvent = parser.next();
			switch (xmlEvent)
			{
				case XMLStreamConstants.CHARACTERS:
					break;
				default:
					if ("AdminReference".equals(parser.getLocalName()))
					{
						// do nothing
					}
					else if ("Admin_ID".equals(parser.getLocalName()))
					{
						int adminType = -1;
						String side = null;
						byte op = 0;
						for (int i = 0; i < parser.getAttributeCount(); i++)
						{
							if ("Admin_Type".equals(parser.getAttributeLocalName(i)))
							{
								adminType = Integer.parseInt(parser.getAttributeValue(i));
							}
							else if ("Side".equals(parser.getAttributeLocalName(i)))
							{
								side = parser.getAttributeValue(i);
							}
							else if ("Operation".equals(parser.getAttributeLocalName(i)))
							{
								// the operation attribute
								op = DDFOperation.operationNameToConst(parser.getAttributeValue(i));
							}
							else
							{
								allOK = false;
								logAttributeError(parser, i, fileName);
							}
						}
						parser.next();
						long adminID = -1;
						String adminIDasString = parser.getText().trim();
						try
						{
							adminID = Long.parseLong(adminIDasString);
						}
						catch (NumberFormatException e)
						{
							allOK = false;
							logger.error("Malformed AdminReference: Admin ID not a number: \"" + adminIDasString
									+ "\". Link PVID=" + currentNavLink.pvid + " file: " + fileName + " line "
									+ parser.getLocation().getLineNumber(), e);
						}

						if (side == null)
						{
							allOK = false;
							logger.error("Malformed AdminReference: side attribute not present. Link PVID="
									+ currentNavLink.pvid + " file: " + fileName + " line "
									+ parser.getLocation().getLineNumber());
						}
						else if (side.equalsIgnoreCase("Both"))
						{
							currentNavLink.leftAdminId = adminID;
							currentNavLink.rightAdminId = adminID;
							if (currentNavLink instanceof DDFOpModifyNavLink)
							{
								((DDFOpModifyNavLink) currentNavLink).opLeftAdminId = op;
								((DDFOpModifyNavLink) currentNavLink).opRightAdminId = op;
							}
						}
						else if (side.equalsIgnoreCase("Left"))
						{
							currentNavLink.leftAdminId = adminID;
							if (currentNavLink instanceof DDFOpModifyNavLink)
							{
								((DDFOpModifyNavLink) currentNavLink).opLeftAdminId = op;
							}
						}
						else if (side.equalsIgnoreCase("Right"))
						{
							currentNavLink.rightAdminId = adminID;
							if (currentNavLink instanceof DDFOpModifyNavLink)
							{
								((DDFOpModifyNavLink) currentNavLink).opRightAdminId = op;
							}
						}
					}
					else
					{
						logElementUnkown(parser, fileName);
						allOK = false;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					// Nav links close on the same LinkAdminReference tag as plain links.
					if ("LinkAdminReference".equals(parser.getLocalName()))
					{
						return allOK;
					}
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamReader.END_DOCUMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
			}
		}
		return allOK;
	}

	/**
	 * @param parser the XML stream reader
	 * @param currentOp the operation receiving the bounding box
	 * @param fileName the name of the parsed file
	 * @return true if no errors were found
	 * @throws XMLStreamException
	 */
	private final boolean parseContextBoundingBox(XMLStreamReader parser, DDFOperation currentOp, String fileName)
			throws XMLStreamException
	{
		boolean allOK = true;
		// Any corner element that is absent leaves its bound at 0.
		double contextMinX = 0, contextMinY = 0, contextMaxX = 0, contextMaxY = 0;
		while (parser.hasNext())
		{
			int xmlEvent = parser.next();
			switch (xmlEvent)
			{
				case XMLStreamConstants.CHARACTERS:
					break;
				default:
					if ("LowerLeftLat".equals(parser.getLocalName()))
					{
						parser.next();
						// Latitude feeds the Y bounds and longitude the X bounds. For example,
						// LowerLeftLat 48.1 sets minY = 48.1.
						contextMinY = Double.parseDouble(parser.getText());
					}
					else if ("LowerLeftLon".equals(parser.getLocalName()))
					{
						parser.next();
						contextMinX = Double.parseDouble(parser.getText());
					}
					else if ("UpperRightLat".equals(parser.getLocalName()))
					{
						parser.next();
						contextMaxY = Double.parseDouble(parser.getText());
					}
					else if ("UpperRightLon".equals(parser.getLocalName()))
					{
						parser.next();
						contextMaxX = Double.parseDouble(parser.getText());
					}
					else
					{
						logElementUnkown(parser, fileName);
						allOK = false;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					if ("BoundingBox".equals(parser.getLocalName()))
					{
						// The operation's box changes only when the closing BoundingBox is
						// reached, and all four bounds are assigned before computeSize and
						// createGeometry run. A stream that ends early leaves the operation
						// untouched.
						currentOp.boundingBox.minX = contextMinX;
						currentOp.boundingBox.minY = contextMinY;
						currentOp.boundingBox.maxX = contextMaxX;
						currentOp.boundingBox.maxY = contextMaxY;
						currentOp.boundingBoxSet = true;
						currentOp.boundingBox.computeSize();
						currentOp.boundingBox.createGeometry();
						return allOK;
					}
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamReader.END_DOCUMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
			}
		}
		return allOK;
	}

	/**
	 * Parse the LinkIDs section
	 * 
	 * @param parser the XML stream reader
	 * @param currentOp the current operation
	 * @param fileName the name of the parsed file
	 * @return true if no errors were found
	 * @throws XMLStreamException
	 */
	private final boolean parseContextLinkIDs(XMLStreamReader parser, DDFOperation currentOp, String fileName)
			throws XMLStreamException
	{
		boolean allOK = true;
		while (parser.hasNext())
		{
			int xmlEvent = parser.next();
			switch (xmlEvent)
			{
				case XMLStreamConstants.CHARACTERS:
					break;
				default:
					// LinkID elements are accepted so they do not count as errors. Their text
					// passes through the CHARACTERS case without being stored.
					if ("LinkID".equals(parser.getLocalName()))
					{
					}
					else
					{
						logElementUnkown(parser, fileName);
						allOK = false;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					if ("LinkIDs".equals(parser.getLocalName()))
					{
						return allOK;
					}
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamReader.END_DOCUMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
			}
		}
		return allOK;
	}

	private final boolean parseContextAdminIDs(XMLStreamReader parser, DDFOperation currentOp, String fileName)
			throws XMLStreamException
	{
		// Keyed by AdminID level, and filled when each AdminID closes.
		HashMap<Integer, String> adminRefNames = new HashMap<Integer, String>();
		HashMap<Integer, Long> adminRefPVIDs = new HashMap<Integer, Long>();
		int level = -1;
		int parent = -1;
		String name = "";
		long adminPVID = -1, countryId = -1, order1Id = -1, order2Id = -1, order8Id = -1, builtupId = -1;
		boolean allOK = true;
		while (parser.hasNext())
		{
			int xmlEvent = parser.next();
			switch (xmlEvent)
			{
				case XMLStreamConstants.CHARACTERS:
					break;
				default:
					if ("AdminID".equals(parser.getLocalName()))
					{
						for (int i = 0; i < parser.getAttributeCount(); i++)
						{
							String attName = parser.getAttributeLocalName(i);
							if ("level".equals(attName))
							{
								// A non-numeric level or parent attribute throws
								// NumberFormatException.
								level = Integer.parseInt(parser.getAttributeValue(i).trim());
							}
							else if ("name".equals(attName))
							{
								name = parser.getAttributeValue(i);
							}
							else if ("parent".equals(attName))
							{
								parent = Integer.parseInt(parser.getAttributeValue(i).trim());
							}
							else
							{
								logAttributeError(parser, i, fileName);
								allOK = false;
							}
						}
						parser.next();
						// The PVID is the AdminID element's text. Non-numeric text throws
						// NumberFormatException out of this method.
						adminPVID = Long.parseLong(parser.getText().trim());
					}
					else if ("AdminHierarchy".equals(parser.getLocalName()))
					{
						// do nothing
					}
					else if ("CountryID".equals(parser.getLocalName()))
					{
						parser.next();
						countryId = Long.parseLong(parser.getText().trim());
						// Hierarchy elements map to fixed levels: CountryID 1, Order1ID 2,
						// Order2ID 3, Order8ID 4, BuiltupID 5. They are set at once, unlike
						// AdminID values.
						currentOp.setAdminRefPVID(1, countryId);
					}
					else if ("Order1ID".equals(parser.getLocalName()))
					{
						parser.next();
						order1Id = Long.parseLong(parser.getText().trim());
						currentOp.setAdminRefPVID(2, order1Id);
					}
					else if ("Order2ID".equals(parser.getLocalName()))
					{
						parser.next();
						order2Id = Long.parseLong(parser.getText().trim());
						currentOp.setAdminRefPVID(3, order2Id);
					}
					else if ("Order8ID".equals(parser.getLocalName()))
					{
						parser.next();
						order8Id = Long.parseLong(parser.getText().trim());
						currentOp.setAdminRefPVID(4, order8Id);
					}
					else if ("BuiltupID".equals(parser.getLocalName()))
					{
						parser.next();
						builtupId = Long.parseLong(parser.getText().trim());
						currentOp.setAdminRefPVID(5, builtupId);
					}
					else
					{
						logElementUnkown(parser, fileName);
						allOK = false;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					if ("AdminIDs".equals(parser.getLocalName()))
					{
						// AdminID values are applied only after the section closes, so they
						// override any CountryID/Order1ID/Order2ID/Order8ID/BuiltupID value for
						// the same level, whatever the element order. For example, CountryID 100
						// followed by AdminID level="1" with 200 leaves level 1 at 200.
						for (int i : adminRefPVIDs.keySet())
						{
							currentOp.setAdminRefPVID(i, adminRefPVIDs.get(i).longValue());
						}
						return allOK;
					}
					else if ("AdminID".equals(parser.getLocalName()))
					{
						// level is never reset between AdminID elements, so an AdminID without a
						// level attribute reuses the previous one (or -1 for the first). A
						// repeated level keeps the last PVID.
						adminRefPVIDs.put(level, adminPVID);
					}
					else if ("AdminHierarchy".equals(parser.getLocalName()))
					{
					}
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamReader.END_DOCUMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
			}
		}
		return allOK;
	}

	private final boolean parseContextFunctionalClasses(XMLStreamReader parser, DDFOperation currentOp, String fileName)
			throws XMLStreamException
	{
		boolean allOK = true;
		while (parser.hasNext())
		{
			int xmlEvent = parser.next();
			switch (xmlEvent)
			{
				case XMLStreamConstants.CHARACTERS:
					break;
				default:
					// FunctionalClass elements are accepted, and their text is consumed by the
					// CHARACTERS case.
					if ("FunctionalClass".equals(parser.getLocalName()))
					{
					}
					else
					{
						logElementUnkown(parser, fileName);
						allOK = false;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					if ("FunctionalClasses".equals(parser.getLocalName()))
					{
						return allOK;
					}
					break;
				case XMLStreamConstants.COMMENT:
					break;
				case XMLStreamReader.END_DOCUMENT:
					break;
				case XMLStreamConstants.CDATA:
					break;
			}
		}
		return allOK;
	}

    /**
     * Walks the events inside one CartoTMC element. It starts just after the start tag and stops
     * once the end tag is consumed. The three known children are accepted and their text is
     * skipped. Any other element is logged and makes the result false, but parsing carries on to
     * the end tag so the caller stays in step.
     */
    private final boolean parseCartoTMC(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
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
	private final boolean parseCartoTMCs(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
		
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
			    	    		valid &= parseCartoTMC(parser, currentOp, filename);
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
	
	private final boolean parseLinkReferences(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException	{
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
			    	        // create a new link reference from the attributes, fill it from the child elements
			    	        // and add it to the point address
			    	        DDFLinkReference lin = new DDFLinkReference(op, type);
			    	        // parseLinkReference consumes events up to and including the closing
			    	        // LinkReference tag, so this loop resumes with whatever follows that
			    	        // tag.
			    	        valid &= parseLinkReference(parser, lin, filename);
			    	        if (currentOp instanceof DDFOpAddPointAddress) ((DDFOpAddPointAddress) currentOp).addLinkReference(lin);
			    	        else if (currentOp instanceof DDFOpAddMicroPointAddress) ((DDFOpAddMicroPointAddress) currentOp).addLinkReference(lin);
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
	private final boolean parsePointAddressInformation(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
		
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
	private final boolean parseMicroPointAddressInformation(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
		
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
	private final boolean parsePointAddressCoordinates(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
		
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
	private final boolean parseMicroPointAddressCoordinates(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
		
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
	private final boolean parseLinkTMC(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
		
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

	private final boolean parseNavlinkTMC(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
			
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
	private final boolean parseLinkTMCs(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
			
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
						    valid &= parseLinkTMC(parser, currentOp, filename);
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
    private final boolean parseNavlinkTMCs(XMLStreamReader parser, DDFOperation currentOp, String filename) throws XMLStreamException {
    			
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
    						    valid &= parseNavlinkTMC(parser, currentOp, filename);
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
                        // text. The type is that character data or the text of the nested Type
                        // element of the sample, which this event starts or the loop meets after
                        // white space. An empty StreetType leaves streettype unchanged. Any other
                        // event consumed here is never seen by the loop.
                        if (XMLStreamConstants.CHARACTERS==parser.next()) {
                            name.streettype=parser.getText();
                        } else if (parser.isStartElement() && "Type".equals(parser.getLocalName())) {
                            name.streettype=parser.getElementText();
                        }
                    } else if ("Type".equals(parser.getLocalName())) {
                        name.streettype=parser.getElementText();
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
                        // from character data or from the nested Type element of the sample.
                        if (XMLStreamConstants.CHARACTERS==parser.next()) {
                            name.streettype=parser.getText();
                        } else if (parser.isStartElement() && "Type".equals(parser.getLocalName())) {
                            name.streettype=parser.getElementText();
                        }
                    } else if ("Type".equals(parser.getLocalName())) {
                        name.streettype=parser.getElementText();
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

	// Parse any possible link attribute, access characteristics included
	private final	boolean	applyLinkAttribute (DDFOpAddLink	lnk, String[] av, DDFOpModifyLink mod)
	{
		// Returns true once some branch has consumed the pair, and false for a rejected pair or an
		// attribute type no branch knows, which is not logged. The check keeps av[1] non-empty
		// because every branch below reads av[1].charAt(0) or parses av[1]. When mod is non-null,
		// av must also hold a third element, the operation name read into the op fields.
		if (av == null || av[0] == null || av[1] == null || av[1].length() == 0)
		{
			// A missing array or element is logged as "is null"; an empty value is logged as
			// nothing after "attValue".
			logger.error("Invalid attribute for access characteristics: attType " + (av==null || av[0] == null ? "is null" : av[0]) + " attValue " + (av==null || av[1] == null ? "is null" : av[1]));
			return false;
		}

		// Access characteristics are tried first; when they take the pair, no link attribute below
		// is touched. For a modify, the characteristics of mod are updated rather than those of
		// lnk.
		if (applyAccessCharacteristics(mod!=null?mod.accessCharacter:lnk.accessCharacter, av, mod))
			return true;

		if ("BoatFerry".equals(av[0]))	{
			// Only an uppercase 'Y' as the first character gives true, so "Yes" is true while "y"
			// and "N" are false. lnk is written even when mod is non-null, so lnk must never be
			// null.
			lnk.boatFerry = av[1].charAt(0) == 'Y';
			if (mod != null) {
				// Each modify records the operation for this one attribute and raises the flag of
				// the group it belongs to, so only the changed groups are marked.
				mod.opBoatFerry = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Bridge".equals(av[0]))	{
			lnk.bridge = av[1].charAt(0) == 'Y';
			// Bridge and Tunnel belong to the general attribute group, not the navigable one.
			if (mod	!=	null)	{	mod.opBridge = DDFOperation.operationNameToConst(av[2]);	mod.linkGeneralAttributesModified = true;	}
			return	true;
		}
		else if ("CarpoolRoad".equals(av[0]))	{
			// CarpoolRoad and the other specific navigable attributes raise their own group flag.
			lnk.carpoolRoad = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opCarpoolRoad = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ControlledAccess".equals(av[0]))	{
			lnk.controlledAccess = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opControlledAccess = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("CoverageIndicator".equals(av[0]))	{
			// The whole value string is kept, not just its first character.
			lnk.coverageIndicator = av[1];
			if (mod != null)	{
				mod.opCoverageIndicator = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Divider".equals(av[0]))	{
			// The first character is stored as is rather than turned into a flag, so "N" stays 'N'
			// and "Both" becomes 'B'.
			lnk.divider = av[1].charAt(0);
			if (mod != null)	{
				mod.opDivider = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ExpressLane".equals(av[0]))	{
			lnk.expressLane = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opExpressLane = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("FormOfWay".equals(av[0]))	{
			// A non-numeric value such as "3a" throws NumberFormatException out of this method
			// instead of returning false.
			lnk.formOfWay = Short.parseShort(av[1]);
			if (mod != null)	{
				mod.opFormOfWay = DDFOperation.operationNameToConst(av[2]);
			}
			return true;
		}
		else if ("FourWheelDrive".equals(av[0]))	{
			lnk.fourWheelDrive = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opFourWheelDrive = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Frontage".equals(av[0]))	{
			lnk.frontage = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opFrontage = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("FunctionalClass".equals(av[0]))	{
			// Byte.parseByte accepts only -128 to 127, so "200" throws rather than wrapping.
			lnk.functionalClass = Byte.parseByte(av[1]);
			if (mod != null)	{
				mod.opFunctionalClass = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("IndescribableLink".equals(av[0]))	{
			lnk.indescribableLink = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opIndescribableLink = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("IntersectionInternalLink".equals(av[0]))	{
			lnk.intersectionInternalLink = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opIntersectionInternalLink = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("LaneCategory".equals(av[0]))	{
			lnk.laneCategory = Byte.parseByte(av[1]);
			if (mod != null)	{
				mod.opLaneCategory = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("LongHaul".equals(av[0]))	{
			// LongHaul and the other status attributes raise the status group flag.
			lnk.longHaul = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opLongHaul = DDFOperation.operationNameToConst(av[2]);
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("LowMobility".equals(av[0]))	{
			lnk.lowMobility = Byte.parseByte(av[1]);
			if (mod != null)	{
				mod.opLowMobility = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ManeuvreLink".equals(av[0]))	{
			lnk.maneuvreLink = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opManeuvreLink = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("MultiDigitized".equals(av[0]))	{
			lnk.multiDigitized = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opMultiDigitized = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("POIAccess".equals(av[0]))	{
			lnk.poiAccess = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opPoiAccess = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ParkingAvailability".equals(av[0]))	{
			// Integer.parseInt throws on empty, signed-overflow or non-numeric text, such as
			// "3000000000" or "2a".
			lnk.parkingAvailability = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opParkingAvailability = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ParkingLotRoad".equals(av[0]))	{
			lnk.parkingLotRoad = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opParkingLotRoad = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Paved".equals(av[0]))	{
			lnk.paved = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opPaved = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("PriorityRoad".equals(av[0]))	{
			lnk.priorityRoad = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opPriorityRoad = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Private".equals(av[0]))	{
			lnk.privateAccess = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opPrivateAccess = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("PublicAccess".equals(av[0]))	{
			lnk.publicAccess = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opPublicAccess = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("RailFerry".equals(av[0]))	{
			lnk.railFerry = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opRailFerry = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Ramp".equals(av[0]))	{
			lnk.ramp = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opRamp = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Reversible".equals(av[0]))	{
			lnk.reversible = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opReversible = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Roundabout".equals(av[0]))	{
			lnk.roundabout = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opRoundabout = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ScenicRoute".equals(av[0]))	{
			lnk.scenicRoute = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opScenicRoute = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("SpecialTrafficFigure".equals(av[0]))	{
			lnk.specialTrafficFigure = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opSpecialTrafficFigure = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("SpeedCategory".equals(av[0]))	{
			lnk.speedCategory = Short.parseShort(av[1]);
			if (mod != null)	{
				mod.opSpeedCategory = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Tollway".equals(av[0]))	{
			lnk.tollway = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opTollway = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("TransitionArea".equals(av[0]))	{
			lnk.transitionArea = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opTransitionArea = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("TravelDirection".equals(av[0]))	{
			// As with Divider, the first character is kept unchanged instead of being tested
			// against 'Y'.
			lnk.travelDirection = av[1].charAt(0);
			if (mod != null)	{
				mod.opTravelDirection = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Tunnel".equals(av[0]))	{
			lnk.tunnel = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opTunnel = DDFOperation.operationNameToConst(av[2]);
				mod.linkGeneralAttributesModified = true;
			}
			return true;
		}
		else if ("UndefinedTrafficArea".equals(av[0]))	{
			lnk.undefinedTrafficArea = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opUndefinedTrafficArea = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("FromRefSpeedLimit".equals(av[0]))	{
			// The from-reference and to-reference values are held separately, so each side of the
			// link is set by its own attribute.
			lnk.fromRefSpeedLimit = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opFromRefSpeedLimit = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ToRefSpeedLimit".equals(av[0]))	{
			lnk.toRefSpeedLimit = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opToRefSpeedLimit = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("FromRefNumLanes".equals(av[0]))	{
			lnk.fromRefNumLanes = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opFromRefNumLanes = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ToRefNumLanes".equals(av[0]))	{
			lnk.toRefNumLanes = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opToRefNumLanes = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("SpeedLimitSource".equals(av[0]))	{
			lnk.speedLimitSource = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opSpeedLimitSource = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("DividerType".equals(av[0]))	{
			// Unlike Divider, the whole string is kept here.
			lnk.dividerType = av[1];
			if (mod != null)	{
				mod.opDividerType = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("PhysicalNumLanes".equals(av[0]))	{
			lnk.physicalNumLanes = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opPhysicalNumLanes = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("Urban".equals(av[0]))	{
			lnk.urban = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opUrban = DDFOperation.operationNameToConst(av[2]);
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("DetailedCity".equals(av[0]))	{
			lnk.detailedCity = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opDetailedCity = DDFOperation.operationNameToConst(av[2]);
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("FullGeometry".equals(av[0]))	{
			lnk.fullGeometry = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opFullGeometry = DDFOperation.operationNameToConst(av[2]);
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("EnhancedGeometry".equals(av[0]))	{
			lnk.enhancedGeometry = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opEnhancedGeometry = DDFOperation.operationNameToConst(av[2]);
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("InProcessData".equals(av[0]))	{
			lnk.inProcessData = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opInProcessData = DDFOperation.operationNameToConst(av[2]);
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if ("DeliveryRoad".equals(av[0]))	{
			lnk.deliveryRoad = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opDeliveryRoad = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("GradeCategory".equals(av[0]))	{
			lnk.gradeCategory = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opGradeCategory = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("SupplementalGeoBit".equals(av[0]))	{
			lnk.supplementalGeoBit = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opSupplementalGeoBit = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ConfidenceLevelRating".equals(av[0]))	{
			lnk.confidenceLevelRating = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opConfidenceLevelRating = DDFOperation.operationNameToConst(av[2]);
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("ExpandedInclusion".equals(av[0]))	{
			lnk.expandedInclusion = Integer.parseInt(av[1]);
			if (mod != null)	{
				mod.opExpandedInclusion = DDFOperation.operationNameToConst(av[2]);
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if ("TransportVerified".equals(av[0]))	{
			lnk.transportVerified = av[1].charAt(0) == 'Y';
			if (mod != null)	{
				mod.opTransportVerified = DDFOperation.operationNameToConst(av[2]);
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else
			return false;
	}

	// Parse any possible access characteristic attributes
	private final	boolean	applyLaneAccessAttribute (DDFOpAddLane	lane, String[] av, DDFOpModifyLane mod)
	{
		// Same guard as for links. av[1] must be non-empty before access characteristics read it.
		if (av == null || av[0] == null || av[1] == null || av[1].length() == 0)
		{
			logger.error("Invalid attribute for access characteristics: attType " + (av==null || av[0] == null ? "is null" : av[0]) + " attValue " + (av==null || av[1] == null ? "is null" : av[1]));
			return false;
		}

		// For a modify, the characteristics of mod are changed, not those of lane.
		if (applyLaneAccessCharacteristics(mod!=null?mod.accessCharacter:lane.accessCharacter, av, mod))
			return true;

		// Lanes take no attribute other than access characteristics here, so any other type is
		// rejected without a log entry.
		return false;
	}

	/*
	 * Applies one parsed attribute (name, value, operation name) to the link. When a modify
	 * operation is given, the operation is recorded and the matching attribute group is flagged
	 * as modified. Returns false for invalid or unknown attributes.
	 */
	private final boolean applyNavLinkAttribute (DDFOpAddNavLink navLink, String[] att, DDFOpModifyLink mod)
	{
		// Every valid attribute needs a non-null name and a non-empty value, so charAt(0) in the
		// branches below always has a character. att[2] is not checked here, yet it is read
		// whenever mod is given, so callers passing mod must supply at least three elements.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0)
		{
			logger.error("Invalid attribute for access characteristics: attType " + 
					(att != null && att[0] != null ? att[0] : "is null")   + " attValue " +
					(att != null && att[1] != null ? att[1] : "is null") 	);
			return false;
		}
		
		// Access characteristics are tried before any name below. On a modify they go into the
		// modify operation's own copy, otherwise into the link's. Any name they accept returns
		// here and never reaches the chain below.
		DDFAccess accTarget = (mod != null ? mod.accessCharacter : navLink.accessCharacter);
		if (applyAccessCharacteristics(accTarget, att, mod))
			return true;

		// Names are matched exactly and case-sensitively, so "bridge" or "Bridge " falls through
		// to the unknown-name result.
		if (att[0].equals("BoatFerry"))
		{
			// Link fields are written to navLink in both the add and the modify case. The modify
			// operation receives only the operation constant and a group flag.
			navLink.boatFerry = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opBoatFerry = DDFOperation.operationNameToConst(att[2]) ;
				// Each attribute sets exactly one of four group flags: general, navigable,
				// specific navigable or status. Moving an attribute to another group changes which
				// group a modify marks as changed. The flags are only ever set here, never
				// cleared, so repeated calls on one modify accumulate.
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Bridge"))
		{
			// Only an upper-case 'Y' as the first character gives true. "Yes" is true; "y", "N" or
			// "1" are false. The same rule holds for every yes/no attribute in this method.
			navLink.bridge = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opBridge = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkGeneralAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("CarpoolRoad"))
		{
			navLink.carpoolRoad = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opCarpoolRoad = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ControlledAccess"))
		{
			navLink.controlledAccess = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opControlledAccess = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("CoverageIndicator"))
		{
			// The whole value string is stored, not just its first character.
			navLink.coverageIndicator = att[1];
			if (mod != null)
			{
				mod.opCoverageIndicator = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Divider"))
		{
			// Only the first character is kept, so "B" and "Both" store the same value.
			navLink.divider = att[1].charAt(0);
			if (mod != null)
			{
				mod.opDivider = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ExpressLane"))
		{
			navLink.expressLane = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opExpressLane = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("FormOfWay"))
		{
			// Short.parseShort throws NumberFormatException on text that is not a number or lies
			// outside -32768..32767, for example "40000". It is not caught here, so it leaves this
			// method.
			navLink.formOfWay = Short.parseShort(att[1]);
			if (mod != null)
			{
				mod.opFormOfWay = DDFOperation.operationNameToConst(att[2]) ;
			}
			return true;
		}
		else if (att[0].equals("FourWheelDrive"))
		{
			navLink.fourWheelDrive = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opFourWheelDrive = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Frontage"))
		{
			navLink.frontage = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opFrontage = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("FunctionalClass"))
		{
			// Byte range is -128..127, so "200" throws NumberFormatException instead of returning
			// false.
			navLink.functionalClass = Byte.parseByte(att[1]);
			if (mod != null)
			{
				mod.opFunctionalClass = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("IndescribableLink"))
		{
			navLink.indescribableLink = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opIndescribableLink = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("IntersectionInternalLink"))
		{
			navLink.intersectionInternalLink = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opIntersectionInternalLink = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("LaneCategory"))
		{
			// Same byte range as FunctionalClass; values outside -128..127 throw.
			navLink.laneCategory = Byte.parseByte(att[1]);
			if (mod != null)
			{
				mod.opLaneCategory = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("LongHaul"))
		{
			navLink.longHaul = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opLongHaul = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("LowMobility"))
		{
			// Parsed as a byte, so values outside -128..127 throw.
			navLink.lowMobility = Byte.parseByte(att[1]);
			if (mod != null)
			{
				mod.opLowMobility = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ManeuvreLink"))
		{
			navLink.maneuvreLink = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opManeuvreLink = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("MultiDigitized"))
		{
			navLink.multiDigitized = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opMultiDigitized = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("POIAccess"))
		{
			navLink.poiAccess = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPoiAccess = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ParkingAvailability"))
		{
			// Integer.parseInt throws on non-numeric text such as "Y". The other integer
			// attributes below behave the same way.
			navLink.parkingAvailability = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opParkingAvailability = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ParkingLotRoad"))
		{
			navLink.parkingLotRoad = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opParkingLotRoad = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Paved"))
		{
			navLink.paved = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPaved = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("PriorityRoad"))
		{
			navLink.priorityRoad = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPriorityRoad = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Private"))
		{
			navLink.privateAccess = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPrivateAccess = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("PublicAccess"))
		{
			navLink.publicAccess = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opPublicAccess = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("RailFerry"))
		{
			navLink.railFerry = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opRailFerry = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Ramp"))
		{
			navLink.ramp = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opRamp = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Reversible"))
		{
			navLink.reversible = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opReversible = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Roundabout"))
		{
			navLink.roundabout = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opRoundabout = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ScenicRoute"))
		{
			navLink.scenicRoute = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opScenicRoute = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("SpecialTrafficFigure"))
		{
			navLink.specialTrafficFigure = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opSpecialTrafficFigure = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("SpeedCategory"))
		{
			navLink.speedCategory = Short.parseShort(att[1]);
			if (mod != null)
			{
				mod.opSpeedCategory = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Tollway"))
		{
			navLink.tollway = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opTollway = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("TransitionArea"))
		{
			navLink.transitionArea = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opTransitionArea = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("TravelDirection"))
		{
			// As with Divider, only the first character is stored.
			navLink.travelDirection = att[1].charAt(0);
			if (mod != null)
			{
				mod.opTravelDirection = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Tunnel"))
		{
			navLink.tunnel = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opTunnel = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkGeneralAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("UndefinedTrafficArea"))
		{
			navLink.undefinedTrafficArea = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opUndefinedTrafficArea = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		
		// This second chain behaves as if it continued the else-if chain above, because every
		// branch above returns.
		if (att[0].equals("FromRefSpeedLimit"))
		{
			navLink.fromRefSpeedLimit = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opFromRefSpeedLimit = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ToRefSpeedLimit"))
		{
			navLink.toRefSpeedLimit = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opToRefSpeedLimit = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("FromRefNumLanes"))
		{
			navLink.fromRefNumLanes = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opFromRefNumLanes = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ToRefNumLanes"))
		{
			navLink.toRefNumLanes = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opToRefNumLanes = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("SpeedLimitSource"))
		{
			navLink.speedLimitSource = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opSpeedLimitSource = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("DividerType"))
		{
			// Stored as the full string, unlike Divider, which keeps one character.
			navLink.dividerType = att[1];
			if (mod != null)
			{
				mod.opDividerType = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("PhysicalNumLanes"))
		{
			navLink.physicalNumLanes = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opPhysicalNumLanes = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("Urban"))
		{
			navLink.urban = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opUrban = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("DetailedCity"))
		{
			navLink.detailedCity = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opDetailedCity = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("FullGeometry"))
		{
			navLink.fullGeometry = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opFullGeometry = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("EnhancedGeometry"))
		{
			navLink.enhancedGeometry = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opEnhancedGeometry = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("InProcessData"))
		{
			navLink.inProcessData = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opInProcessData = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("DeliveryRoad"))
		{
			navLink.deliveryRoad = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opDeliveryRoad = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("GradeCategory"))
		{
			navLink.gradeCategory = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opGradeCategory = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("SupplementalGeoBit"))
		{
			navLink.supplementalGeoBit = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opSupplementalGeoBit = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ConfidenceLevelRating"))
		{
			navLink.confidenceLevelRating = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opConfidenceLevelRating = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("ExpandedInclusion"))
		{
			navLink.expandedInclusion = Integer.parseInt(att[1]);
			if (mod != null)
			{
				mod.opExpandedInclusion = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkSpecificNavigableAttributesModified = true;
			}
			return true;
		}
		else if (att[0].equals("TransportVerified"))
		{
			navLink.transportVerified = (att[1].charAt(0) == 'Y');
			if (mod != null)
			{
				mod.opTransportVerified = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkStatusAttributesModified = true;
			}
			return true;
		}
		
		// An unknown name returns false without logging, unlike the invalid input above, so the
		// caller alone decides whether it is an error.
		return false;
	}
	
	/**
	 * Applies one parsed attribute to a point address. Only "Enhanced" is recognised; every other
	 * valid name returns false.
	 */
	private final boolean applyPointAddressAttributes(DDFOpAddPointAddress pa, String[] att, DDFOpModifyLink mod)
	{
		// The same validity rule as for links: the name and value must be non-null and the value
		// must be non-empty.
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0)
		{
			logger.error("Invalid attribute for access characteristics: attType " + 
					(att != null && att[0] != null ? att[0] : "is null")  + " attValue " +
					(att != null && att[1] != null ? att[1] : "is null")	);
			return false;
		}
		
		if (att[0].equals("Enhanced"))
		{
			// Unlike the link flags, this flag is true only when the value starts with '1'. "1"
			// gives true; "Y" or "0" give false.
			pa.enhanced = (att[1].charAt(0) == '1');
			if (mod != null)
			{
				mod.opBoatFerry = DDFOperation.operationNameToConst(att[2]) ;
				mod.linkNavigableAttributesModified = true;
			}
			return true;
		}
		
		return false;
	}
	
	
	// Any valid attribute is accepted; nothing is stored on the micro point address.
	private final boolean applyMicroPointAddressAttributes(DDFOpAddMicroPointAddress pa, String[] att, DDFOpModifyLink mod)
	{
		if (att == null || att[0] == null || att[1] == null || att[1].length() == 0)
		{
			logger.error("Invalid attribute for access characteristics: attType " + 
					(att != null && att[0] != null ? att[0] : "is null")  + " attValue " +
					(att != null && att[1] != null ? att[1] : "is null")	);
			return false;
		}
		
		return true;
	}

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

	
	/**
	 * Returns the live list rather than a copy, so callers see later additions.
	 */
	protected ArrayList<DDFOpCollection> getParsedDDFs() { return data; }
	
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
					curMicroPointAddress = new  DDFOpAddMicroPointAddress(parser.getLocation().getLineNumber());
					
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
}
