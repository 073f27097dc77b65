/*
 * Wraps a StAX event reader that parses UTF-8 text from a file or input stream, and keeps the
 * character readers beneath it so they can be closed together with it. Both constructors pass an
 * InputStreamReader to createXMLEventReader, which stores it, puts a BufferedReader over it and
 * builds the internal reader from a factory with external entities turned off. The other interface
 * methods pass straight to that internal reader. close() shuts the internal reader first, then the
 * buffered and raw readers.
 */
package com.brivelio.ta.xml;

import com.brivelio.ta.util.FileUtils;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;

/**
 * XMLEventReader which delegates to an internal event reader and keeps the intermediate
 * readers, so they can be closed explicitly, hence releasing the associated resources eagerly.
 * 
 */
public class TaXMLEventReader implements XMLEventReader {

    private static final Logger logger = Logger
            .getLogger(LogUtils.loggerName(TaXMLEventReader.class.getName()));

    private static final String DM_ERROR_READER_CLOSE = "DM_ERROR_READER_CLOSE";

    /**
     * This is the raw UTF-8 reader, stored before the parser is built so that close() can release
     * the file or stream underneath.
     */
    private Reader reader;

    private BufferedReader bufReader;

    /**
     * Set only when the factory call in createXMLEventReader succeeds; if that call throws, the
     * constructor fails and no instance is returned.
     */
    private XMLEventReader internalEventReader;

    public TaXMLEventReader(File file) throws IOException, XMLStreamException {
        createXMLEventReader(new InputStreamReader(new FileInputStream(file), FileUtils.UTF_8));
    }

    public TaXMLEventReader(InputStream inputStream) throws IOException, XMLStreamException {
        createXMLEventReader(new InputStreamReader(inputStream, FileUtils.UTF_8));
    }

    @Override
    public void close() throws XMLStreamException {
        // A StAX reader's close does not close its input source, so the readers beneath it are
        // closed by hand below.
        internalEventReader.close();

        try {

            // If this close throws, the raw reader's close is skipped and control goes to the
            // catch block.
            bufReader.close();
            reader.close();

        }
        catch (IOException ioe) {

            // Failures here are logged and swallowed, so close() returns normally even when a
            // reader failed to close.
            Object[] args = new Object[] { ioe };
            LocalizedMessage lm = new LocalizedMessage(DM_ERROR_READER_CLOSE, args);
            logger.error(lm);
        }

    }

    @Override
    public String getElementText() throws XMLStreamException {
        return internalEventReader.getElementText();
    }

    @Override
    public Object getProperty(String name) throws IllegalArgumentException {
        return internalEventReader.getProperty(name);
    }

    @Override
    public boolean hasNext() {

        return internalEventReader.hasNext();
    }

    @Override
    public XMLEvent nextEvent() throws XMLStreamException {

        return internalEventReader.nextEvent();
    }

    @Override
    public XMLEvent nextTag() throws XMLStreamException {

        return internalEventReader.nextTag();
    }

    @Override
    public XMLEvent peek() throws XMLStreamException {

        return internalEventReader.peek();
    }

    @Override
    public Object next() {
        return internalEventReader.next();
    }

    @Override
    public void remove() {
        internalEventReader.remove();
    }

    /**
     * Initialise the Readers for this object, so their streams can be closed.
     * 
     * @param reader
     */
    private void createXMLEventReader(Reader reader) throws IOException, XMLStreamException {

        if (logger.isInfoEnabled()) {

            logger.info("createXMLEventReader(Reader reader=" + reader + ") - start");

        }

        this.reader = reader;

        XMLInputFactory xif = XMLInputFactory.newInstance();
        // With this off, the parser does not resolve external entity references in the input
        // document.
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        bufReader = new BufferedReader(reader);

        internalEventReader = xif.createXMLEventReader(bufReader);

        if (logger.isInfoEnabled()) {

            logger.info("createXMLEventReader(Reader) - end - return value="
                    + internalEventReader);
        }
    }
}
