package com.brivelio.ta.datamove.xml;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.datatype.DatatypeConverter;
import com.brivelio.ta.kernel.EnumSubsetInfo;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.xml.StaxUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;

/**
 * Static utility class exposing read and write methods for converting
 * instances of {@link TaEnum} to and from XML representation.
 */
class TaEnumMarshaller {

    private final static Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TaEnumMarshaller.class.getName()));

    /**
     * Empty string value.
     */
    final static String EMPTY_STRING = "";
    /**
     * Top level enums elements.
     */
    final static String ENUMS = "enums";
    /**
     * The single enum element.
     */
    final static String ENUM = "enum";
    /**
     * This enums instance.
     */
    final static String INSTANCES = "instances";
    /**
     * An instance of an enum.
     */
    final static String INSTANCE = "instance";
    /**
     * This enums subset.
     */
    final static String SUBSETS = "subsets";
    /**
     * An element of a subset.
     */
    final static String SUBSET = "subset";
    /**
     * Enum int id.
     */
    final static String ID = "id";
    /**
     * Enum value name.
     */
    final static String NAME = "name";
    /**
     * Enum value description.
     */
    final static String DESC = "desc";
    /**
     * Editable status.
     */
    final static String EDITABLE = "editable";
    /**
     * Alphabetized sort status.
     */
    final static String ALPHA_SORT = "alpha_sort";
    /**
     * Default at top of list status.
     */
    final static String DEFAULT_FIRST = "default_first";

    /**
     * Enum value fully qualified long id.
     */
    final static String FULLID = "fullid";
    /**
     * This instance's start date.
     */
    final static String STARTDATE = "startDate";
    /**
     * This instance's end date.
     */
    final static String ENDDATE = "endDate";
    /**
     * This instance's retired status.
     */
    final static String RETIRED = "retired";
    /**
     * This instance's display order in the enum.
     */
    final static String ORDER = "order";
    /**
     * Lists the elements that are associated with a subset.
     */
    final static String ELEMENTS = "elements";

    /**
     * Writes an enum to the xml writer, based on the provided enum int
     * id.
     * 
     * @param xmlWriter the xml writer to write to
     * @param enumId an enum int id
     * @throws XMLStreamException if a problem is encountered writing xml
     */
    private static void writeEnum(final XMLStreamWriter xmlWriter, final int enumId) throws XMLStreamException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeEnum(XMLStreamWriter xmlWriter=" + xmlWriter + ", int enumId=" + enumId + ") - start"); //$NON-NLS$
        }

        TaEnum taEnum = Factory.createEnumDomainId(enumId);
        xmlWriter.writeStartElement(ENUM);
        // The id and name are always written, even when they hold a default value, so the reader
        // can always rely on them being present.
        writeValueTag(xmlWriter, ID, enumId);
        writeValueTag(xmlWriter, NAME, taEnum.getDomainName());
        // Optional fields are omitted when they equal their default, so the reader must supply the
        // same default when a tag is absent.
        writeValueTagIfNotDefault(xmlWriter, DESC, taEnum.getDomainDescription());
        writeValueTagIfNotDefault(xmlWriter, EDITABLE, taEnum.isEditable());
        writeValueTagIfNotDefault(xmlWriter, ALPHA_SORT, taEnum.isAlphaSort());
        writeValueTagIfNotDefault(xmlWriter, DEFAULT_FIRST, taEnum.isDefaultFirst());
        // The instances wrapper is written only when the enum has instances, so an enum with none
        // produces no empty instances element; readers must treat the element as optional.
        if (taEnum.getInstances().size() > 0) {
            xmlWriter.writeStartElement(INSTANCES);
            // getInstances(true) is what gets written, while the size check above uses
            // getInstances(); the written list is sorted by display order so the output order is
            // stable regardless of how the enum holds its instances.
            List<TaEnum> sortedInstances = sortEnumInstances(taEnum.getInstances(true));
            writeInstances(xmlWriter, sortedInstances);
            xmlWriter.writeEndElement();
        }
        // Subsets are written after instances because the reader resolves each subset element's
        // fullid against the instances already read; writing subsets first would leave the lookup
        // empty.
        if (taEnum.getSubsets().size() > 0) {
            xmlWriter.writeStartElement(SUBSETS);
            writeSubsets(xmlWriter, taEnum);
            xmlWriter.writeEndElement();
        }
        xmlWriter.writeEndElement();

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeEnum(XMLStreamWriter, int) - end"); //$NON-NLS$
        }
    }

    /**
     * Writes the provided value inside a tag with the provided name. The value
     * will be formatted according to 
     * {@link DatatypeConverter#toStringObject(Object)}.
     * 
     * @param xmlWriter the xml stream to write to
     * @param tagName the tag to wrap around the provided value
     * @param value the value to write
     * @throws XMLStreamException if a problem is encountered writing xml
     * @see DatatypeConverter#toStringObject(Object)
     */
    private static void writeValueTag(final XMLStreamWriter xmlWriter,
                                      final String tagName,
                                      final Object value) throws XMLStreamException {
        xmlWriter.writeStartElement(tagName);
        xmlWriter.writeCharacters(DatatypeConverter.toStringObject(value));
        xmlWriter.writeEndElement();
    }

    /**
     * Conditionally writes the value to the xml stream, using
     * {@link #writeValueTag(XMLStreamWriter, String, Object)}. If value is not
     * the default value then it is written, otherwise no output is written.
     * 
     * @param xmlWriter the xml stream to write to
     * @param tagName the tag to wrap around the provided value
     * @param value the value to write
     * @throws XMLStreamException if a problem is encountered writing xml
     */
    private static void writeValueTagIfNotDefault(final XMLStreamWriter xmlWriter,
                                                  final String tagName,
                                                  final Object value) throws XMLStreamException {
        // Every tag written through this method is optional on the reading side; any reader of
        // these tags must fall back to the same default value when the tag is missing.
        if (!BusinessEntityMarshaller.isDefaulValue(value)) {
            writeValueTag(xmlWriter, tagName, value);
        }
    }

    /**
     * Returns a new sorted {@link List} based on the provided list, with
     * the elements sorted on ascending order.
     * 
     * @param instances the list of instances of an enum to sort
     * @return a new list with the elements in instances, sorted in ascending
     *         order, by display order
     */
    private static List<TaEnum> sortEnumInstances(final List<TaEnum> instances) {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("sortEnumInstances(List<TaEnum> instances=" + instances + ") - start"); //$NON-NLS$
        }

        // The list is sized to the input so copying never needs to grow it.
        List<TaEnum> sortedInstances = new ArrayList<TaEnum>(instances.size());
        //Copy to a new list, so we don't mess with the instances list
        for (TaEnum enumInstance : instances) {
            sortedInstances.add(enumInstance);
        }
        // Collections.sort is stable, so instances with equal display order keep their relative
        // order from the source list.
        Collections.sort(sortedInstances, new Comparator<TaEnum>() {
            public int compare(final TaEnum o1, final TaEnum o2) {
                
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("$Comparator<TaEnum>.compare(TaEnum o1=" + o1 + ", TaEnum o2=" + o2 + ") - start"); //$NON-NLS$
                }

                // Boxing and compareTo avoid the overflow that subtracting two ints could give for
                // orders near the int range limits.
                Integer i1 = Integer.valueOf(o1.getDOrder());
                Integer i2 = Integer.valueOf(o2.getDOrder());
                int returnint = i1.compareTo(i2);
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("$Comparator<TaEnum>.compare(TaEnum, TaEnum) - end - return value=" + returnint); //$NON-NLS$
                }
		return returnint;
            }
        });

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("sortEnumInstances(List<TaEnum>) - end - return value=" + sortedInstances); //$NON-NLS$
        }
        return sortedInstances;
    }

    /**
     * Writes out the subsets associated with the provided enum domain, to
     * the provided write stream. The xml for the subsets element should
     * already have been started.
     * 
     * @param xmlWriter the xml stream to write
     * @param taEnum the enum domain to write the subsets of
     * @throws XMLStreamException if a problem is encountered writing xml
     */
    private static void writeSubsets(final XMLStreamWriter xmlWriter, 
                                     final TaEnum taEnum) throws XMLStreamException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeSubsets(XMLStreamWriter xmlWriter=" + xmlWriter + ", TaEnum taEnum=" + taEnum + ") - start"); //$NON-NLS$
        }

        // Each subset is written as name, then optional desc and editable, then elements;
        // readEnumSubset reads the tags in exactly this order, so the two must change together.
        for (EnumSubsetInfo subsetInfo : (List<EnumSubsetInfo>) taEnum.getSubsetInfo()) {
            xmlWriter.writeStartElement(SUBSET);
            writeValueTag(xmlWriter, NAME, subsetInfo.getName());
            writeValueTagIfNotDefault(xmlWriter, DESC, subsetInfo.getDescription());
            writeValueTagIfNotDefault(xmlWriter, EDITABLE, subsetInfo.isEditable());
            // getSubset is called with true for the subset members written out.
            List<TaEnum> subsetInstances = taEnum.getSubset(subsetInfo.getName(), true);
            // A subset with no members gets no elements wrapper; the reader then sees the end of
            // the subset directly after the optional tags.
            if (subsetInstances.size() > 0) {
                writeSubsetElements(xmlWriter, subsetInstances);
            }
            xmlWriter.writeEndElement();
        }

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeSubsets(XMLStreamWriter, TaEnum) - end"); //$NON-NLS$
        }
    }

    /**
     * Writes the elements of the subset, wrapped in an elements tag.
     * 
     * @param xmlWriter the stream to write to
     * @param subsetInstances the list of instances in the subset
     * @throws XMLStreamException if a problem is encountered writing xml
     */
    private static void writeSubsetElements(final XMLStreamWriter xmlWriter, 
                                            final List<TaEnum> subsetInstances) throws XMLStreamException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeSubsetElements(XMLStreamWriter xmlWriter=" + xmlWriter + ", List<TaEnum> subsetInstances=" + subsetInstances + ") - start"); //$NON-NLS$
        }

        xmlWriter.writeStartElement(ELEMENTS);
        for (TaEnum enumSubsetInstance : subsetInstances) {
            // Members are written by full id only, so each full id must match an instance written
            // under the same enum for the reader to resolve it.
            writeValueTag(xmlWriter, FULLID, enumSubsetInstance.getFullId());
        }
        xmlWriter.writeEndElement();

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeSubsetElements(XMLStreamWriter, List<TaEnum>) - end"); //$NON-NLS$
        }
    }

    /**
     * Writes out the enum instances in the provided list.
     * 
     * @param xmlWriter the writer to write to
     * @param instances the list of instances to write tags for
     * @throws XMLStreamException if a problem is encountered writing xml
     */
    private static void writeInstances(final XMLStreamWriter xmlWriter,
                                       final List<TaEnum> instances) throws XMLStreamException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeInstances(XMLStreamWriter xmlWriter=" + xmlWriter + ", List<TaEnum> instances=" + instances + ") - start"); //$NON-NLS$
        }

        for (TaEnum instance : instances) {
            // The tag order here (name, fullid, startDate, endDate, retired, order) is the order
            // readEnumInstance expects; reordering tags breaks reading because the reader checks
            // each optional tag only once, in sequence.
            xmlWriter.writeStartElement(INSTANCE);
            writeValueTag(xmlWriter, NAME, instance.getName());
            writeValueTag(xmlWriter, FULLID, instance.getFullId());
            writeValueTagIfNotDefault(xmlWriter, STARTDATE, instance.getStartDate());
            writeValueTagIfNotDefault(xmlWriter, ENDDATE, instance.getEndDate());
            writeValueTagIfNotDefault(xmlWriter, RETIRED, instance.isRetired());
            // An order equal to the default is omitted, and the reader then uses 0.
            writeValueTagIfNotDefault(xmlWriter, ORDER, instance.getDOrder());
            xmlWriter.writeEndElement();
        }

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeInstances(XMLStreamWriter, List<TaEnum>) - end"); //$NON-NLS$
        }
    }

    /**
     * Writes the enums element for the provided enum domains, using the methods
     * in this class.
     * 
     * @param xmlWriter the xml stream to write to
     * @param enums the enum domains to write
     * @throws XMLStreamException if a problem is encountered writing xml
     */
    static void writeEnums(final XMLStreamWriter xmlWriter,
                           final int[] enums) throws XMLStreamException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeEnums(XMLStreamWriter xmlWriter=" + xmlWriter + ", int[] enums=" + enums + ") - start"); //$NON-NLS$
        }

        // With an empty array no enums element is written at all, so the reader is never handed an
        // empty enums element from this writer.
        if (enums.length > 0) {
            xmlWriter.writeStartElement(ENUMS);
            for (int i = 0; i < enums.length; i++) {
                writeEnum(xmlWriter, enums[i]);
            }
            xmlWriter.writeEndElement();
        }

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeEnums(XMLStreamWriter, int[]) - end"); //$NON-NLS$
        }
    }

    /**
     * Reads all enum elements from the xml stream, until it finds the end
     * element for the enums. Assumes that the next start element is the first
     * start enum element.
     * 
     * @param xmlReader the stream to read from
     * @param container the container to add the enums to
     * @throws XMLStreamException if a parsing error is encountered
     * @throws DataMoveMarshallingException To indicate a parsing error
     * @see #readEnum(XMLEventReader, List)
     */
    static void readEnums(final XMLEventReader xmlReader,
                          final DataMoveContainer container) throws XMLStreamException, DataMoveMarshallingException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnums(XMLEventReader xmlReader=" + xmlReader + ", DataMoveContainer container=" + container + ") - start"); //$NON-NLS$
        }

        List<TaEnum> allEnums = new LinkedList<TaEnum>();
        boolean done = false;
        // The first start element inside enums is taken to be an enum; anything else fails at the
        // name check below.
        XMLEvent event = StaxUtils.proceedUntilAnyStartElement(xmlReader);
        while (!done) {
            // The loop only ends on an end element after an enum, so an enums element is expected
            // to hold at least one enum.
            StartElement startElement = event.asStartElement();
            if (startElement.getName().getLocalPart().equals("enum")) { //$NON-NLS$
                event = readEnum(xmlReader, allEnums);
                //Move on to the next enum or to the end of the enums element.
                event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
                if (event.isEndElement()) {
                    done = true;
                }
            } else {
                //Only enum elements are allowed inside enums.
                Object[] exceptionArgs = { "enum", "enums" };
                throw new DataMoveMarshallingException(
                        new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs));
            }
        }
        // Enums are collected first and handed to the container in one call, so a parsing failure
        // part way leaves the container unchanged.
        container.addExportEnums(allEnums);

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnums(XMLEventReader, DataMoveContainer) - end"); //$NON-NLS$
        }
    }

    /**
     * Reads an enum, and returns the resulting event. Will read in all
     * instances and subsets of this enum. Note that this reads an
     * enum into the domain level structures for an {@link TaEnum}, so it 
     * contains the information and the values of the enum.
     * Assumes xml stream is ready to read all attributes and elements
     * associated with this enum.
     * 
     * @param xmlReader the xml stream to read from
     * @param allEnums list of enums to add this read enum to
     * @return the event returned after reading the enum
     * @throws XMLStreamException if an IO error in the stream is encountered
     * @throws DataMoveMarshallingException To indicate a parsing error
     */
    private static XMLEvent readEnum(final XMLEventReader xmlReader, 
                                     final List<TaEnum> allEnums) throws XMLStreamException, DataMoveMarshallingException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnum(XMLEventReader xmlReader=" + xmlReader + ", List<TaEnum> allEnums=" + allEnums + ") - start"); //$NON-NLS$
        }

        // A new helper is created for each enum, so no state from one enum carries into the next.
        ReadEnumHelper readEnumHelper = new ReadEnumHelper();
        XMLEvent event = readEnumHelper.readEnumAndAddToContainer(xmlReader, allEnums);

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnum(XMLEventReader, List<TaEnum>) - end - return value=" + event); //$NON-NLS$
        }
        return event;
    }

    /**
     * Reads all subsets of an enum, calling
     * {@link #readEnumSubset(XMLEventReader, TaEnum, List, List, Map, Map, List)}.
     * This assumes that the next element is a start subset element.
     * This will read all the elements in the subsets element.
     * @param xmlReader the xml stream to read from
     * @param domainTaEnum the root enum domain
     * @param instances list of active instances for this enum
     * @param inactiveInstances list of inactive instances for this
     *              enum
     * @param subsets map of active subsets for this enum
     * @param inactiveSubsets map of inactive subsets for this enum
     * @param subsetInfo list of subsetInfo for this enum
     * @throws XMLStreamException if a problem is encountered reading the stream
     * @throws DataMoveMarshallingException To indicate a parsing error
     * @see #readEnumSubset(XMLEventReader, TaEnum, List, List, Map, Map, List)
     */
    static void readEnumSubsets(final XMLEventReader xmlReader,
                                final TaEnum domainTaEnum,
                                final List<TaEnum> instances,
                                final List<TaEnum> inactiveInstances,
                                final Map<String, List<TaEnum>> subsets,
                                final Map<String, List<TaEnum>> inactiveSubsets,
                                final List<EnumSubsetInfo> subsetInfo)
                                    throws XMLStreamException, DataMoveMarshallingException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnumSubsets(XMLEventReader xmlReader=" + xmlReader + ", TaEnum domainTaEnum=" + domainTaEnum + ", List<TaEnum> instances=" + instances + ", List<TaEnum> inactiveInstances=" + inactiveInstances + ", Map<String,List<TaEnum>> subsets=" + subsets + ", Map<String,List<TaEnum>> inactiveSubsets=" + inactiveSubsets + ", List<EnumSubsetInfo> subsetInfo=" + subsetInfo + ") - start"); //$NON-NLS$
        }

        boolean done = false;
        while (!done) {
            //There will be an end element here.
            XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
            if (event.isEndElement()) {
                done = true;
            } else {
                StartElement startElement = event.asStartElement();
                //If it is a subset, then read it, otherwise fail.
                if (startElement.getName().getLocalPart().equals(SUBSET)) {
                    readEnumSubset(xmlReader, domainTaEnum, instances,
                                   inactiveInstances, subsets,
                                   inactiveSubsets, subsetInfo);
                } else {
                    //Only subset elements are allowed inside subsets.
                    Object[] exceptionArgs = { SUBSET, SUBSETS };
                    throw new DataMoveMarshallingException(
                            new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs));
                }
            }
        }

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnumSubsets(XMLEventReader, TaEnum, List<TaEnum>, List<TaEnum>, Map<String,List<TaEnum>>, Map<String,List<TaEnum>>, List<EnumSubsetInfo>) - end"); //$NON-NLS$
        }
    }

    /**
     * Returns a lookup map from full id to enum instance for the 
     * provided lists.
     * 
     * @param instances list of active instances
     * @param inactiveInstances list of inactive instances
     * @return a map full ids to the instances in the provided lists
     */
    private static Map<Long, TaEnum> getLookupMapForInstances(final List<TaEnum> instances,
                                                              final List<TaEnum> inactiveInstances) {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getLookupMapForInstances(List<TaEnum> instances=" + instances + ", List<TaEnum> inactiveInstances=" + inactiveInstances + ") - start"); //$NON-NLS$
        }

        // Active and inactive instances share one map; if a full id appears in both lists, the
        // inactive instance wins because it is put last.
        Map<Long, TaEnum> instancesLookup = new HashMap<Long, TaEnum>();
        for (TaEnum e : instances) {
            instancesLookup.put(Long.valueOf(e.getFullId()), e);
        }
        for (TaEnum e : inactiveInstances) {
            instancesLookup.put(Long.valueOf(e.getFullId()), e);
        }

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getLookupMapForInstances(List<TaEnum>, List<TaEnum>) - end - return value=" + instancesLookup); //$NON-NLS$
        }
        return instancesLookup;
    }

    /**
     * Reads a single enum subset and all of its associated elements, adding
     * it to the provided map of subsets and subset info list. 
     * This assumes that the next element is a start name element
     *  and the next event after the subset end tag is the next end item
     * in the xml for this enum.
     * @param xmlReader the xml stream to read from
     * @param domainTaEnum the root enum domain
     * @param instances list of active instances for this enum
     * @param inactiveInstances list of inactive instances for this
     *              enum
     * @param subsets map of active subsets for this enum
     * @param inactiveSubsets map of inactive subsets for this enum
     * @param subsetInfo list of subsetInfo for this enum
     * @throws XMLStreamException if a problem is encountered reading the stream
     * @throws DataMoveMarshallingException To indicate a parsing error
     */
    private static void readEnumSubset(final XMLEventReader xmlReader,
                                       final TaEnum domainTaEnum,
                                       final List<TaEnum> instances,
                                       final List<TaEnum> inactiveInstances,
                                       final Map<String, List<TaEnum>> subsets,
                                       final Map<String, List<TaEnum>> inactiveSubsets,
                                       final List<EnumSubsetInfo> subsetInfo)
                                             throws XMLStreamException, DataMoveMarshallingException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnumSubset(XMLEventReader xmlReader=" + xmlReader + ", TaEnum domainTaEnum=" + domainTaEnum + ", List<TaEnum> instances=" + instances + ", List<TaEnum> inactiveInstances=" + inactiveInstances + ", Map<String,List<TaEnum>> subsets=" + subsets + ", Map<String,List<TaEnum>> inactiveSubsets=" + inactiveSubsets + ", List<EnumSubsetInfo> subsetInfo=" + subsetInfo + ") - start"); //$NON-NLS$
        }

        //Next element will be the name
        StartElement startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
        if (startElement.getName().getLocalPart().equals(NAME)) {
            String nameValue = StaxUtils.readCharacters(xmlReader);
            // A missing text value is rejected rather than stored as a null subset name, since the
            // name is also the key of both subset maps.
            if (nameValue == null) {
                throw new DataMoveMarshallingException(
                        new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", NAME));
            }
            //Get the subset name
            String subsetName = DatatypeConverter.parseString(nameValue);
            //Proceed until end element
            StaxUtils.proceedUntilAnyEndElement(xmlReader);
            //Get the next start element or the next end element
            XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
            // If an end element follows, startElement still holds the name element, whose local
            // part matches none of the optional checks below, so they are all skipped.
            if (event.isStartElement()) {
                startElement = event.asStartElement();
            }
            //See if there is a desc (optional)
            String subsetDescription = null;
            // desc is only recognised directly after name; if it appears later it is not consumed
            // here.
            if (startElement.getName().getLocalPart().equals(DESC)) {
                String descValue = StaxUtils.readCharacters(xmlReader);
                if (descValue == null) {
                    throw new DataMoveMarshallingException(
                            new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", DESC));
                }
                //Get the subset description
                subsetDescription = DatatypeConverter.parseString(descValue);
                //Proceed until end element
                StaxUtils.proceedUntilAnyEndElement(xmlReader);
                //Get the next start element or the next end element
                event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
                if (event.isStartElement()) {
                    startElement = event.asStartElement();
                }
            }
            //see if there is an editable (optional)
            boolean subsetEditable = false;
            // editable is only recognised after name or desc, and defaults to false when absent,
            // matching what the writer omits.
            if (startElement.getName().getLocalPart().equals(EDITABLE)) {
                String editableValue = StaxUtils.readCharacters(xmlReader);
                if (editableValue == null) {
                    throw new DataMoveMarshallingException(
                            new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", EDITABLE));
                }
                //Get the subset editable
                subsetEditable = DatatypeConverter.parseBoolean(editableValue);
                //Proceed until end element
                StaxUtils.proceedUntilAnyEndElement(xmlReader);
                //Get the next start element or the next end element
                event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
                if (event.isStartElement()) {
                    startElement = event.asStartElement();
                }
            }
            //Now build an enum subset info object and add it to the subset info
            //list
            subsetInfo.add(new EnumSubsetInfo(subsetName, subsetDescription, subsetEditable));
            //Make new entries in the two subset maps for this subset name
            subsets.put(subsetName, new LinkedList<TaEnum>());
            inactiveSubsets.put(subsetName, new LinkedList<TaEnum>());

            //Next will hopefully be "elements" if there are any, otherwise the 
            //next subset.
            if (startElement.getName().getLocalPart().equals(ELEMENTS)) {
                // The lookup is built from the instances read so far, so instances must come
                // before subsets in the xml.
                Map<Long, TaEnum> instancesLookup = getLookupMapForInstances(instances, inactiveInstances);
                readSubsetElements(xmlReader, domainTaEnum, instances,
                                    inactiveInstances, subsets,
                                    inactiveSubsets, subsetInfo,
                                    instancesLookup, subsetName);

                //Skip past the end element
                event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
                if (event.isStartElement()) {
                    startElement = event.asStartElement();
                }
            }
        } else {
            //name is expected as a child element of subset
            Object[] exceptionArgs = { NAME, SUBSET };
            // A subset whose first child is not name is rejected.
            throw new DataMoveMarshallingException(
                    new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs));
        }

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnumSubset(XMLEventReader, TaEnum, List<TaEnum>, List<TaEnum>, Map<String,List<TaEnum>>, Map<String,List<TaEnum>>, List<EnumSubsetInfo>) - end"); //$NON-NLS$
        }
    }

    /**
     * Reads the subset elements for the provided subset, and adds them to the
     * provided maps.
     * @param xmlReader the xml stream to read from
     * @param domainTaEnum the root enum domain
     * @param instances list of active instances for this enum
     * @param inactiveInstances list of inactive instances for this
     *              enum
     * @param subsets map of active subsets for this enum
     * @param inactiveSubsets map of inactive subsets for this enum
     * @param subsetInfo list of subsetInfo for this enum
     * @param instancesLookup map of instances id's to actual instances
     * @param subsetName the name of the subset being read
     * @throws XMLStreamException if a problem is encountered reading xml
     * @throws DataMoveMarshallingException To indicate a parsing error
     */
    private static void readSubsetElements(final XMLEventReader xmlReader,
                                           final TaEnum domainTaEnum,
                                           final List<TaEnum> instances,
                                           final List<TaEnum> inactiveInstances,
                                           final Map<String, List<TaEnum>> subsets,
                                           final Map<String, List<TaEnum>> inactiveSubsets,
                                           final List<EnumSubsetInfo> subsetInfo,
                                           final Map<Long, TaEnum> instancesLookup,
                                           final String subsetName)
                                               throws XMLStreamException, DataMoveMarshallingException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readSubsetElements(XMLEventReader xmlReader=" + xmlReader + ", TaEnum domainTaEnum=" + domainTaEnum + ", List<TaEnum> instances=" + instances + ", List<TaEnum> inactiveInstances=" + inactiveInstances + ", Map<String,List<TaEnum>> subsets=" + subsets + ", Map<String,List<TaEnum>> inactiveSubsets=" + inactiveSubsets + ", List<EnumSubsetInfo> subsetInfo=" + subsetInfo + ", Map<Long,TaEnum> instancesLookup=" + instancesLookup + ", String subsetName=" + subsetName + ") - start"); //$NON-NLS$
        }

        boolean done = false;
        //Next element will be "fullid", and will continue until there is an end
        //element
        while (!done) {
            // Each pass handles one fullid; the first end element met is the end of the elements
            // wrapper.
            XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
            if (event.isEndElement()) {
                done = true;
            } else {
                StartElement startElement = event.asStartElement();
                if (startElement.getName().getLocalPart().equals(FULLID)) {
                    String fullIdValue = StaxUtils.readCharacters(xmlReader);
                    // The fullid text is passed straight to parseLong; there is no empty-value
                    // check here as there is for the other fields.
                    long fullId = DatatypeConverter.parseLong(fullIdValue);
                    TaEnum subsetInstance = instancesLookup.get(Long.valueOf(fullId));
                    //if not found in the map, then the subset element refers to
                    //something that is not in the enum.
                    if (subsetInstance == null) {
                        throw new DataMoveMarshallingException(
                                new LocalizedMessage("DM_UNKNOWN_SUBSET_ELEMENT_WITH_FULLID", Long.valueOf(fullId)));
                    }
                    //Add to the subset, depending on whether it is active or 
                    //not.
                    if (subsetInstance.isActive()) {
                        subsets.get(subsetName).add(subsetInstance);
                    } else {
                        inactiveSubsets.get(subsetName).add(subsetInstance);
                    }
                    // This consumes the fullid end element so the next pass starts at the
                    // following sibling.
                    StaxUtils.proceedUntilAnyEndElement(xmlReader);
                } else {
                    //Only fullid elements are allowed inside elements.
                    Object[] exceptionArgs = { FULLID, ELEMENTS };
                    throw new DataMoveMarshallingException(
                            new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs));
                }
            }
        }

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readSubsetElements(XMLEventReader, TaEnum, List<TaEnum>, List<TaEnum>, Map<String,List<TaEnum>>, Map<String,List<TaEnum>>, List<EnumSubsetInfo>, Map<Long,TaEnum>, String) - end"); //$NON-NLS$
        }
    }

    /**
     * Reads all instances of an enum and returns the domain object. 
     * This assumes that the next element is a start instance element.
     * This will read all the elements in the instance.
     * @param xmlReader the xml stream to read from
     * @param instances list of active instances for this enum
     * @param inactiveInstances list of inactive instances for this
     *              enum
     * @param subsets map of active subsets for this enum
     * @param inactiveSubsets map of inactive subsets for this enum
     * @param subsetInfo list of subsetInfo for this enum
     * @param domainId enum domain id
     * @param domainName enum domain name
     * @param domainDescription enum domain description
     * @param isEditable this enum domain's editable status
     * @param isAlphaSort this enum domain's alphabetized sort status
     * @param isDefaultFirst this enum domain's default at top of list status
     * @return {@link TaEnum} the enum domain object for this enum
     * @throws XMLStreamException if a problem is encountered reading the stream
     * @throws DataMoveMarshallingException To indicate a parsing error
     */
    static TaEnum readEnumInstances(final XMLEventReader xmlReader,
                                     final List<TaEnum> instances,
                                     final List<TaEnum> inactiveInstances,
                                     final Map<String, List<TaEnum>> subsets,
                                     final Map<String, List<TaEnum>> inactiveSubsets,
                                     final List<EnumSubsetInfo> subsetInfo,
                                     final int domainId,
                                     final String domainName,
                                     final String domainDescription,
                                     final boolean isEditable,
                                     final boolean isAlphaSort,
                                     final boolean isDefaultFirst)
                                        throws XMLStreamException, DataMoveMarshallingException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnumInstances(XMLEventReader xmlReader=" + xmlReader + ", List<TaEnum> instances=" + instances + ", List<TaEnum> inactiveInstances=" + inactiveInstances + ", Map<String,List<TaEnum>> subsets=" + subsets + ", Map<String,List<TaEnum>> inactiveSubsets=" + inactiveSubsets + ", List<EnumSubsetInfo> subsetInfo=" + subsetInfo + ", int domainId=" + domainId + ", String domainName=" + domainName + ", String domainDescription=" + domainDescription + ", boolean isEditable=" + isEditable + ") - start"); //$NON-NLS$
        }

        // Only the first instance read is returned as the domain object; the others are still
        // added to the shared lists. If there are no instances, null is returned.
        TaEnum domainTaEnum = null;
        boolean done = false;
        while (!done) {
            //There will be an end element here.
            XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
            if (event.isEndElement()) {
                done = true;
            } else {
                StartElement startElement = event.asStartElement();
                //If it is an instance, then read it, otherwise fail.
                if (startElement.getName().getLocalPart().equals(INSTANCE)) {
                    // All instances share the same lists and maps, so every instance sees the
                    // complete enum once reading is done.
                    if (domainTaEnum == null) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("readEnumInstances(XMLEventReader, List<TaEnum>, List<TaEnum>, Map<String,List<TaEnum>>, Map<String,List<TaEnum>>, List<EnumSubsetInfo>, int, String, String, boolean) - Reading first instane for enum - domainId=" + domainId); //$NON-NLS$
                        }
                        domainTaEnum = readEnumInstance(xmlReader, instances,
                                                        inactiveInstances, 
                                                        subsets,
                                                        inactiveSubsets,
                                                        subsetInfo,
                                                        domainId, domainName,
                                                        domainDescription,
                                                        isEditable, isAlphaSort, isDefaultFirst);
                    } else {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("readEnumInstances(XMLEventReader, List<TaEnum>, List<TaEnum>, Map<String,List<TaEnum>>, Map<String,List<TaEnum>>, List<EnumSubsetInfo>, int, String, String, boolean) - Reading instane for enum - domainId=" + domainId); //$NON-NLS$
                        }
                        readEnumInstance(xmlReader, instances,
                                                        inactiveInstances, 
                                                        subsets,
                                                        inactiveSubsets,
                                                        subsetInfo,
                                                        domainId, domainName,
                                                        domainDescription,
                                                        isEditable, isAlphaSort, isDefaultFirst);
                    }
                } else {
                    //If it is not a start instance element, then no more can be
                    //read in.
                    Object[] exceptionArgs = { INSTANCE, INSTANCES };
                    throw new DataMoveMarshallingException(
                            new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs));
                }
            }
        }

        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnumInstances(XMLEventReader, List<TaEnum>, List<TaEnum>, Map<String,List<TaEnum>>, Map<String,List<TaEnum>>, List<EnumSubsetInfo>, int, String, String, boolean) - end - return value=" + domainTaEnum); //$NON-NLS$
        }
        return domainTaEnum;
    }

    /**
     * Reads a single instance and builds a {@link TaEnum}, returning the
     * new object, and adding them to the appropriate lists.
     * @param xmlReader the xml stream to read from
     * @param instances list of active instances for this enum
     * @param inactiveInstances list of inactive instances for this
     *              enum
     * @param subsets map of active subsets for this enum
     * @param inactiveSubsets map of inactive subsets for this enum
     * @param subsetInfo list of subsetInfo for this enum
     * @param domainId enum domain id
     * @param domainName enum domain name
     * @param domainDescription enum domain description
     * @param isEditable this enum domain's editable status
     * @param isAlphaSort this enum domain's alphabetized sort status
     * @param isDefaultFirst this enum domain's default at top of list status
     * @return a new {@link TaEnum}
     * @throws XMLStreamException if a problem is encountered reading the stream
     * @throws DataMoveMarshallingException To indicate a parsing error
     */
    private static TaEnum readEnumInstance(final XMLEventReader xmlReader,
                                           final List<TaEnum> instances,
                                           final List<TaEnum> inactiveInstances,
                                           final Map<String, List<TaEnum>> subsets,
                                           final Map<String, List<TaEnum>> inactiveSubsets,
                                           final List<EnumSubsetInfo> subsetInfo,
                                           final int domainId,
                                           final String domainName,
                                           final String domainDescription,
                                           final boolean isEditable,
                                           final boolean isAlphaSort,
                                           final boolean isDefaultFirst)
                                            throws XMLStreamException, DataMoveMarshallingException {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("readEnumInstance(XMLEventReader xmlReader=" + xmlReader + ", List<TaEnum> instances=" + instances + ", List<TaEnum> inactiveInstances=" + inactiveInstances + ", Map<String,List<TaEnum>> subsets=" + subsets + ", Map<String,List<TaEnum>> inactiveSubsets=" + inactiveSubsets + ", List<EnumSubsetInfo> subsetInfo=" + subsetInfo + ", int domainId=" + domainId + ", String domainName=" + domainName + ", String domainDescription=" + domainDescription + ", boolean isEditable=" + isEditable + ") - start"); //$NON-NLS$
        }

        //Next element will be the name
        StartElement startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
        if (startElement.getName().getLocalPart().equals(NAME)) {
            String nameValue = StaxUtils.readCharacters(xmlReader);
            if (nameValue == null) {
                throw new DataMoveMarshallingException(
                        new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", NAME));
            }
            //Get the instance name
            String instanceName = DatatypeConverter.parseString(nameValue);
            //Proceed until end element
            StaxUtils.proceedUntilAnyEndElement(xmlReader);
            //Get the next start element
            startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
            //See if there is a fullid (required)
            if (startElement != null && startElement.getName().getLocalPart().equals(FULLID)) {
                String fullIdValue = StaxUtils.readCharacters(xmlReader);
                if (fullIdValue == null) {
                    throw new DataMoveMarshallingException(
                            new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", FULLID));
                }
                //Get the instance fullid
                long instanceFullId = DatatypeConverter.parseLong(fullIdValue);
                //Proceed until end element
                StaxUtils.proceedUntilAnyEndElement(xmlReader);
                //Get the next start element or the next end element
                XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
                // As with subsets, an end element here leaves startElement on fullid, which
                // matches none of the optional tags, so they all keep their defaults.
                if (event.isStartElement()) {
                    startElement = event.asStartElement();
                }
                //See if there is a startDate (optional)
                DateTime instanceStartDate = null;
                if (startElement.getName().getLocalPart().equals(STARTDATE)) {
                    String startDateValue = StaxUtils.readCharacters(xmlReader);
                    if (startDateValue == null) {
                        throw new DataMoveMarshallingException(
                                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", STARTDATE));
                    }
                    try {
                        //Get the instance start date.
                        instanceStartDate = DatatypeConverter.parseDateTime(startDateValue);
                    } catch (ParseException e) {
                        throw new DataMoveMarshallingException(e,
                                new LocalizedMessage("DM_ELEMENT_HAS_INCORRECT_FORMAT", STARTDATE));
                    }
                    //Proceed until end element
                    StaxUtils.proceedUntilAnyEndElement(xmlReader);
                    //Get the next start element or the next end element
                    event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
                    if (event.isStartElement()) {
                        startElement = event.asStartElement();
                    }
                }
                // An absent start date becomes the low date instead of staying null.
                if (instanceStartDate == null) {
                    instanceStartDate = DateTime.getLowDate();
                }
                //See if there is an endDate (optional)
                DateTime instanceEndDate = null;
                if (startElement.getName().getLocalPart().equals(ENDDATE)) {
                    String endDateValue = StaxUtils.readCharacters(xmlReader);
                    if (endDateValue == null) {
                        throw new DataMoveMarshallingException(
                                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", ENDDATE));
                    }
                    try {
                        //Get the instance end date.
                        instanceEndDate = DatatypeConverter.parseDateTime(endDateValue);
                    } catch (ParseException e) {
                        throw new DataMoveMarshallingException(e,
                                new LocalizedMessage("DM_ELEMENT_HAS_INCORRECT_FORMAT", ENDDATE));
                    }
                    //Proceed until end element
                    StaxUtils.proceedUntilAnyEndElement(xmlReader);
                    //Get the next start element or the next end element
                    event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
                    if (event.isStartElement()) {
                        startElement = event.asStartElement();
                    }
                }
                // An absent end date also becomes the low date, not a high date.
                if (instanceEndDate == null) {
                    instanceEndDate = DateTime.getLowDate();
                }
                //See if there is an retired (optional)
                boolean instanceRetired = false;
                if (startElement.getName().getLocalPart().equals(RETIRED)) {
                    String retiredValue = StaxUtils.readCharacters(xmlReader);
                    if (retiredValue == null) {
                        throw new DataMoveMarshallingException(
                                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", RETIRED));
                    }
                    //Get the instance retired
                    instanceRetired = DatatypeConverter.parseBoolean(retiredValue);
                    //Proceed until end element
                    StaxUtils.proceedUntilAnyEndElement(xmlReader);
                    //Get the next start element or the next end element
                    event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
                    if (event.isStartElement()) {
                        startElement = event.asStartElement();
                    }
                }
                //See if there is an order (optional)
                int instanceOrder = 0;
                if (startElement.getName().getLocalPart().equals(ORDER)) {
                    String orderValue = StaxUtils.readCharacters(xmlReader);
                    if (orderValue == null) {
                        throw new DataMoveMarshallingException(
                                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", ORDER));
                    }
                    //Get the instance order
                    instanceOrder = DatatypeConverter.parseInteger(orderValue);
                    //Proceed until end element
                    StaxUtils.proceedUntilAnyEndElement(xmlReader);
                    //Get the next start element or the next end element
                    event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
                    if (event.isStartElement()) {
                        startElement = event.asStartElement();
                    }
                }
                //Now build an enum instance and add it to the lists
                TaEnum enumInstance = new TaEnum(instanceName,
                        domainName, domainId, instanceFullId, instanceOrder,
                        instanceRetired, instanceStartDate, instanceEndDate,
                        isEditable, isAlphaSort, isDefaultFirst, domainDescription,
                        instances, inactiveInstances, subsets,
                        inactiveSubsets, subsetInfo);
                // Activity is decided by the constructed instance, so the same dates and retired
                // flag always choose the same list.
                if (enumInstance.isActive()) {
                    instances.add(enumInstance);
                } else {
                    inactiveInstances.add(enumInstance);
                }                 

                
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("readEnumInstance(XMLEventReader, List<TaEnum>, List<TaEnum>, Map<String,List<TaEnum>>, Map<String,List<TaEnum>>, List<EnumSubsetInfo>, int, String, String, boolean) - end - return value=" + enumInstance); //$NON-NLS$
                }
                return enumInstance;
            } else {
                //fullid is expected as a child element of instance.
                Object[] exceptionArgs = { FULLID, INSTANCE };
                throw new DataMoveMarshallingException(
                        new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs));
            }
        } else {
            //name is expected as a child element of instance
            Object[] exceptionArgs = { NAME, INSTANCE };
            throw new DataMoveMarshallingException(
                    new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs));
        }
    }

}
