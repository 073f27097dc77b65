package com.brivelio.ta.datamove.xml;

import com.brivelio.ta.datamove.datatype.DatatypeConverter;
import com.brivelio.ta.kernel.EnumSubsetInfo;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.xml.StaxUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * This class is helper to read it with {@link TaEnumMarshaller}
 */
final class ReadEnumHelper {
    /**
     * Parsing state shared across helper calls: event is the last event read, startElement the
     * last start element seen.
     */
    private XMLEvent event;
    private StartElement startElement;
    private XMLEventReader xmlReader;

    /**
     * These lists and maps are filled by TaEnumMarshaller while reading instances and subsets and
     * are never reset, so one helper instance should read only one enum.
     */
    private List<TaEnum> instances = new LinkedList<TaEnum>();
    private List<TaEnum> inactiveInstances = new LinkedList<TaEnum>();
    private Map<String, List<TaEnum>> subsets = new HashMap<String, List<TaEnum>>();
    private Map<String, List<TaEnum>> inactiveSubsets = new HashMap<String, List<TaEnum>>();
    private List<EnumSubsetInfo> subsetInfo = new LinkedList<EnumSubsetInfo>();

    /**
     * Reads the enum from the <code>xmlEventReader</code> and adds it to the
     * <code>allenums</code> list.
     * 
     * @param xmlEventReader
     *            the source of the enum
     * @param allEnums
     *            this list is appended with the enum in the
     *            <code>xmlEventReader</code>
     * @return The next event in the XMLEventReader.
     * @throws XMLStreamException
     *             if the XMLEventReader cannot be advanced to the next event
     * @throws DataMoveMarshallingException
     *             if the expected mandatory tag is not found
     */
    XMLEvent readEnumAndAddToContainer(XMLEventReader xmlEventReader, List<TaEnum> allEnums)
            throws XMLStreamException, DataMoveMarshallingException {
        // Stored so the private helpers read from the same reader without passing it around.
        xmlReader = xmlEventReader;

        // id
        String idValue = readMandatoryTag("id");
        // id and name must be the first two children, in this order; anything else throws
        // DM_ELEMENT_IS_EXPECTED_INSIDE.
        int domainId = DatatypeConverter.parseInteger(idValue);

        // name
        String nameValue = readMandatoryTag("name");
        String domainName = DatatypeConverter.parseString(nameValue);

        // Positions startElement on the next child so the optional tags below can be tested by
        // name.
        advanceToNextStartOrEndElement();

        // desc
        String domainDescription = readTagValue("desc");
        // A missing desc becomes an empty string, never null.
        if (domainDescription == null) {
            domainDescription = "";
        }

        // editable
        boolean isEditable = getReadTagValueAsBoolean("editable");

        // alpha sort
        boolean isAlphaSort = getReadTagValueAsBoolean("alpha_sort");

        // default first
        boolean isDefaultFirst = getReadTagValueAsBoolean("default_first");

        // Stays null when there is no instances section; the null is then passed to
        // readEnumSubsets and added to allEnums.
        TaEnum domainTaEnum = null;
        // we expect that if we get any child than it's instances
        if (startElement.getName().getLocalPart().equals("instances")) {
            domainTaEnum = TaEnumMarshaller.readEnumInstances(xmlReader, instances,
                    inactiveInstances, subsets, inactiveSubsets, subsetInfo, domainId, domainName,
                    domainDescription, isEditable, isAlphaSort, isDefaultFirst);
            advanceToNextStartOrEndElement();
        }

        // the next child, if any, is expected to be the subsets
        if (startElement.getName().getLocalPart().equals("subsets")) {
            TaEnumMarshaller.readEnumSubsets(xmlReader, domainTaEnum, instances, inactiveInstances,
                    subsets, inactiveSubsets, subsetInfo);
            advanceToNextStartOrEndElement();
        }

        // Returned event is the one after the last child read, letting the caller continue from
        // that position.
        allEnums.add(domainTaEnum);
        return event;
    }

    private void advanceToNextStartOrEndElement() throws XMLStreamException {
        event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);

        // On an end element startElement keeps its old value, so later name checks see the
        // previous start element.
        if (event.isStartElement()) {
            startElement = event.asStartElement();
        }
    }

    /**
     * Reads the content of the <code>tagName</code> from xml.
     * 
     * Throws when the specified tag is not existing!
     * 
     * @param tagName
     *            the value to read.
     * @return the string representation of the value
     * @throws XMLStreamException
     *             if the XMLEventReader cannot be read for any reason
     * @throws DataMoveMarshallingException
     *             if the expected mandatory <code>tag</code> was not found
     */
    private String readMandatoryTag(String tagName) throws XMLStreamException {
        // Unlike readTagValue, this always advances first, so it reads the next element rather
        // than the current one.
        event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);

        if (!event.isStartElement())
            throw generateDataMoveMarshallingException("DM_ELEMENT_IS_EXPECTED_INSIDE", tagName,
                    "enum");
        this.startElement = event.asStartElement();

        if (!startElement.getName().getLocalPart().equals(tagName))
            throw generateDataMoveMarshallingException("DM_ELEMENT_IS_EXPECTED_INSIDE", tagName,
                    "enum");

        String value = StaxUtils.readCharacters(xmlReader);
        // Skips to the element's end tag so the next read starts after it.
        StaxUtils.proceedUntilAnyEndElement(xmlReader);

        return value;
    }

    /**
     * Reads the current tag and returns as boolean.
     * 
     * @param tagName
     *            the tag name of the tag
     * @return false is returned if the current <code>tagName</code> is not
     *         existing. otherwise the current value of it is returned as
     *         boolean.
     * @throws XMLStreamException
     *             if the XMLEventReader cannot be read for any reason
     */
    private boolean getReadTagValueAsBoolean(String tagName) throws XMLStreamException {
        String value = readTagValue(tagName);

        // A missing optional flag defaults to false.
        if (value == null) {
            return false;
        } else {
            return DatatypeConverter.parseBoolean(value);
        }
    }

    /**
     * Reads the current value of the <code>tagName</code> from xml.
     * 
     * @param tagName
     *            the value to read
     * @return null is returned if the current <code>tagName</code> is not
     *         existing.
     * @throws XMLStreamException
     *             if the XMLEventReader cannot be read for any reason
     */
    private String readTagValue(String tagName) throws XMLStreamException {
        String value = null;

        // Optional tags must appear in the fixed order desc, editable, alpha_sort, default_first;
        // a tag out of order is not matched and reads as absent.
        if (startElement.getName().getLocalPart().equals(tagName)) {
            value = StaxUtils.readCharacters(xmlReader);

            // A tag that is present but has no text is an error, unlike a missing tag.
            if (value == null) {
                throw generateDataMoveMarshallingException("DM_ELEMENT_MUST_NOT_BE_EMPTY", tagName);
            }

            StaxUtils.proceedUntilAnyEndElement(xmlReader);
            // Moves to the next sibling so the following optional check sees it.
            advanceToNextStartOrEndElement();
        }

        return value;
    }

    /**
     * Throws a DataMoveMarshallingException with the given localized message;
     * the return type lets callers write <code>throw</code> in front of the
     * call.
     * 
     * @throws DataMoveMarshallingException
     *             always
     */
    private DataMoveMarshallingException generateDataMoveMarshallingException(
            String localizedMessage, Object... exceptionArgs) {
        // Throws here; the declared return type only lets callers write throw and satisfy the
        // compiler.
        throw new DataMoveMarshallingException(new LocalizedMessage(localizedMessage, exceptionArgs));
    }
}
