package com.brivelio.ta.datamove.xml;

import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.xml.StaxUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.StartElement;

import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.log4j.Logger;

/**
 * Static utility class to handle the marshalling and demarshalling of a
 * DataMoveContainer.
 */
public class DataMoveContainerMarshaller {
    private static final Logger LOGGER =
            Logger.getLogger(LogUtils.loggerName(DataMoveContainerMarshaller.class.getName()));
    /**
     * Root element that wraps config, business entities and enums in every written document.
     */
    private static final String DATA_EXPORT_TAG = "DataExport";

    /**
     * writes value to <code>file</code>.
     * 
     * @param file
     *            the file to write to
     * @param container
     *            the container to write to file
     * @throws DataMoveMarshallingException
     *             if the container cannot be written to the file
     */
    public static void writeDataMoveToFile(File file, DataMoveContainer container)
            throws DataMoveMarshallingException {

        // The guard skips building the concatenated message, which calls toString on the file and
        // container, when info logging is off.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeDataMoveToFile(File file=" + file
                    + ", DataMoveContainer container=" + container + ") - start");
        }

        try {
            // The writer is closed by writeDataMoveToXMLStreamWriter, so no close is needed here.
            XMLStreamWriter writer = StaxUtils.createXMLStreamWriter(file);
            writeDataMoveToXMLStreamWriter(writer, container);
        } catch (IOException e) {
            // IOException and XMLStreamException map to the same marshalling message key, so
            // callers cannot tell them apart by key alone.
            throw new DataMoveMarshallingException(e,
                    new LocalizedMessage("DM_ERROR_MARSHALLING_DATAMOVECONTAINER"));
        } catch (XMLStreamException e) {
            throw new DataMoveMarshallingException(e,
                    new LocalizedMessage("DM_ERROR_MARSHALLING_DATAMOVECONTAINER"));
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeDataMoveToFile(File, DataMoveContainer) - end");
        }
    }

    /**
     * Creates a string representation of a DataMoveContainer
     * 
     * @param container
     *            the container that will be stored into a String
     * @return the DataMoveContainer saved in xml also as <code>String</code>
     * @throws DataMoveException
     *             is thrown if the writer cannot write there or it cannot free
     *             up resources
     */
    public static String convertDataMoveToString(DataMoveContainer container)
            throws DataMoveException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("convertDataMoveToString(DataMoveContainer container=" + container
                    + ") - start");
        }

        // An in-memory buffer needs no closing; it stays readable after the XML writer is closed.
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            XMLStreamWriter writer = StaxUtils.createXMLStreamWriter(os);
            writeDataMoveToXMLStreamWriter(writer, container);
        } catch (IOException e) {
            throw new DataMoveMarshallingException(e,
                    new LocalizedMessage("DM_ERROR_MARSHALLING_DATAMOVECONTAINER"));
        } catch (XMLStreamException e) {
            throw new DataMoveMarshallingException(e,
                    new LocalizedMessage("DM_ERROR_MARSHALLING_DATAMOVECONTAINER"));
        }

        // Decodes as utf-8, the encoding the document declares.
        String returnString;
        try {
            returnString = os.toString("UTF-8");
        } catch (IOException e) {
            throw new DataMoveMarshallingException(e,
                    new LocalizedMessage("DM_ERROR_MARSHALLING_DATAMOVECONTAINER"));
        }
        if (LOGGER.isInfoEnabled()) {
            // Logs the full XML text at info level, which can be large for big containers.
            LOGGER.info("convertDataMoveToString(DataMoveContainer) - end - return value="
                    + returnString);
        }
        return returnString;
    }

    /**
     * Writes the container to the writer, flushes it in the end and closes it.
     * 
     * @param writer
     *            the container will be written here
     * @param container
     *            top level holder of the elements that will be written
     * @throws XMLStreamException
     *             is thrown if the writer cannot write there or it cannot free
     *             up resources
     */
    private static void writeDataMoveToXMLStreamWriter(XMLStreamWriter writer,
            DataMoveContainer container) throws XMLStreamException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeDataMoveToXMLStreamWriter(XMLStreamWriter writer=" + writer
                    + ", DataMoveContainer container=" + container + ") - start");
        }

        try {
            // Write order is config, then business entities, then enums; the reader expects config
            // first and sections in this order.
            writer.writeStartDocument("utf-8", "1.0");
            writer.writeStartElement(DATA_EXPORT_TAG);
            DataMoveConfigMarshaller.writeConfigToXMLStreamWriter(writer,
                    container.getDataMoveConfig());
            BusinessEntityMarshaller.writeBusinessEntities(writer, container);
            // Enum domains to export come from the config, not from the container's entities.
            TaEnumMarshaller.writeEnums(writer, container.getDataMoveConfig().getEnumDomainIDs());
            writer.writeEndElement();
            writer.writeEndDocument();
            // Flush before close so buffered output reaches the file or stream even if close
            // fails.
            writer.flush();
        } finally {
            // A close failure is only logged, so a successful write is not turned into an error
            // after the data has been flushed.
            if (writer != null)
                try {
                    writer.close();
                } catch (XMLStreamException e) {
                    LOGGER.warn("Could not close XMLStreamWriter", e);
                }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("writeDataMoveToXMLStreamWriter(XMLStreamWriter, DataMoveContainer) - end");
        }
    }

    /**
     * This method reads the a dump xml file focusing on the specified
     * business-objects, and creating a TA-like hierarchy of business objects.
     * 
     * @param file
     *            containing the business objects dump. This is a small children
     *            of the TA dump format.
     * @return the container with the imported data
     * @throws DataMoveException
     *             if the file cannot be read or demarshalled
     */
    public static DataMoveContainer createDataMoveAndPopulateFromFile(File file)
            throws DataMoveException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("createDataMoveAndPopulateFromFile(File file=" + file + ") - start");
        }

        DataMoveContainer returnDataMoveContainer = null;
        try {
            // The reader is closed by createDataMoveAndPopulateFromXMLEventReader.
            XMLEventReader reader = StaxUtils.createXMLEventReader(file);
            returnDataMoveContainer = createDataMoveAndPopulateFromXMLEventReader(reader);
        } catch (IOException e) {
            throw new DataMoveMarshallingException(e,
                    new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONTAINER"));
        } catch (XMLStreamException e) {
            throw new DataMoveMarshallingException(e,
                    new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONTAINER"));
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("createDataMoveAndPopulateFromFile(File) - end - return value="
                    + returnDataMoveContainer);
        }
        return returnDataMoveContainer;
    }

    /**
     * This method reads a dump xml string focusing on the specified
     * business-objects, and creating a TA-like hierarchy of business objects.
     * 
     * @param containerString
     *            containing the business objects dump. This is a small children
     *            of the TA dump format.
     * @return the container with the imported data
     * @throws DataMoveException
     *             if the string cannot be read or demarshalled
     */
    public static DataMoveContainer createDataMoveAndPopulateFromString(String containerString)
            throws DataMoveException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("createDataMoveAndPopulateFromString(String containerString="
                    + containerString + ") - start");
        }

        DataMoveContainer returnDataMoveContainer = null;
        try {
            // getBytes uses utf-8, matching how convertDataMoveToString decodes and the encoding
            // the document declares.
            XMLEventReader reader =
                    StaxUtils.createXMLEventReader(new ByteArrayInputStream(containerString.getBytes("UTF-8")));
            returnDataMoveContainer = createDataMoveAndPopulateFromXMLEventReader(reader);
        } catch (IOException e) {
            throw new DataMoveMarshallingException(e,
                    new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONTAINER"));
        } catch (XMLStreamException e) {
            throw new DataMoveMarshallingException(e,
                    new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONTAINER"));
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("createDataMoveAndPopulateFromString(String) - end - return value="
                    + returnDataMoveContainer);
        }
        return returnDataMoveContainer;
    }

    /**
     * From <code>reader</code> it creates a container with it's contents and
     * binds them to it.
     * 
     * @param reader
     *            the data reads are done in here, must be in a specific format
     * @return DataMoveContainer that was created that represents the container
     *         in the specified <code>reader</code>
     * @throws XMLStreamException
     *             is thrown if the reader cannot read from there or
     *             conversions of any value cannot be done
     * @throws DataMoveMarshallingException
     *             is thrown if an unexpected xml tag is hit while reading
     */
    private static DataMoveContainer createDataMoveAndPopulateFromXMLEventReader(XMLEventReader reader)
            throws XMLStreamException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("createDataMoveAndPopulateFromXMLEventReader(XMLEventReader reader="
                    + reader + ") - start");
        }

        try {
            DataMoveConfig config = new DataMoveConfig();
            // The config reader consumes the config section and returns the start element that
            // follows it, which decides the next section to read.
            StartElement startElement =
                    DataMoveConfigMarshaller.populateConfigFromXMLEventReader(reader, config);
            DataMoveContainer container = new DataMoveContainer(config);

            // The business-objects section is optional; absent, the container has no entities from
            // this step. After it, the next start element (null at the end of the document) decides
            // whether an enums section follows.
            if (startElement.getName().getLocalPart()
                    .equals("business-objects")) {
                BusinessEntityMarshaller.readBusinessEntities(reader, container);
                startElement = StaxUtils.proceedUntilAnyStartElement(reader);
            }

            if (startElement != null && startElement.getName().getLocalPart().equals("enums")) {
                TaEnumMarshaller.readEnums(reader, container);
            }

            // Guarantees callers a non-null export-oid-to-import map even when no entities were
            // read.
            if (container.getExportOidToImportBO() == null) {
                container.setExportOidToImportBO(new DualHashBidiMap());
            }

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("createDataMoveAndPopulateFromXMLEventReader(XMLEventReader) - end - return value="
                        + container);
            }
            return container;
        } finally {
            // Runs on both success and failure so the underlying file or stream is released; close
            // errors are only logged.
            if (reader != null)
                try {
                    reader.close();
                } catch (XMLStreamException e) {
                    LOGGER.warn("Could not close XMLEventReader", e);
                }
        }
    }
}
