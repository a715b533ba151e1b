package com.velvorix.ddf;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import org.apache.log4j.Logger;

/**
 * Parses DDF operation files.
 */
public class DDFParser10
    extends Thread
{
    Logger logger;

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
                        parser.next();
                        // Unlike the other text reads, this one is not parsed, so any text,
                        // including whitespace, is kept as the name.
                        fn.name = parser.getText();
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
                        parser.next();
                        fn.name = parser.getText();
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
                        parser.next();
                        fn.name = parser.getText();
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

}
