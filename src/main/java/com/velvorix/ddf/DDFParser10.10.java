package com.velvorix.ddf;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

public class DDFParser10 extends Thread
{
	Logger logger;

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
											zoneType = 4;
										}
										break;
									case 'G':
										if (zoneTypeName.charAt(1) == 'C')
										{
											zoneType = 3;
										}
										break;
									case 'K':
										if (zoneTypeName.charAt(1) == 'A')
										{
											zoneType = 1;
										}
										else if (zoneTypeName.charAt(1) == 'D')
										{
											zoneType = 2;
										}
										break;
									case 'N':
										if (zoneTypeName.charAt(1) == 'B')
										{
											zoneType = 5;
										}
										break;
									case 'T':
										if (zoneTypeName.charAt(1) == 'A')
										{
											zoneType = 6;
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

}
