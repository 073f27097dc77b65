package com.brivelio.ta.xml;

import com.brivelio.ta.util.FileUtils;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

/**
 * Extension of the IndentingXMLStreamWriter which keeps the intermediate writers, so they can
 * be closed explicitly, hence releasing the associated resources eagerly.
 */
public class TaIndentingXMLStreamWriter extends IndentingXMLStreamWriter {

    private static final Logger logger = Logger.getLogger(LogUtils.loggerName(TaIndentingXMLStreamWriter.class
            .getName()));

    /**
     * Message key resolved by LocalizedMessage when closing the underlying writers fails.
     */
    private static final String DM_ERROR_WRITER_CLOSE = "DM_ERROR_WRITER_CLOSE";

    /**
     * The chain is writer, then bufWriter over it, then streamWriter over bufWriter; all three are
     * kept so close can release each one.
     */
    private Writer writer;

    private BufferedWriter bufWriter;

    private XMLStreamWriter streamWriter;

    public static XMLStreamWriter newInstance(File file) throws IOException, XMLStreamException {

        // The file is opened here; if building the stream writer then fails, this stream is not
        // closed by this method.
        return createXMLStreamWriter(new OutputStreamWriter(new FileOutputStream(file),
                FileUtils.UTF_8));

    }

    public static XMLStreamWriter newInstance(OutputStream os) throws IOException, XMLStreamException {

        return createXMLStreamWriter(new OutputStreamWriter(os, FileUtils.UTF_8));
    }

    /**
     * Use factory method for construction
     */
    private TaIndentingXMLStreamWriter(XMLStreamWriter writer) {

        super(writer);
    }

    /**
     * Create an XML stream writer.
     * 
     * @param writer
     *           The given Writer.
     * @return The wrapped stream.
     * @throws IOException
     *            there is a problem accessing or writing the file.
     * @throws {@link XMLStreamException}
     *            there is a problem with the XML stream writer.
     */
    private static XMLStreamWriter createXMLStreamWriter(Writer writer) throws IOException,
            XMLStreamException {

        if (logger.isInfoEnabled()) {

            logger.info("createXMLStreamWriter(Writer writer=" + writer + ") - start");

        }

        // Create the XML output stream.
        XMLOutputFactory xof = XMLOutputFactory.newInstance();

        // Buffering sits between the StAX writer and the character encoder; it must be flushed,
        // which close does, or output is lost.
        BufferedWriter bufWriter = new BufferedWriter(writer);

        XMLStreamWriter streamWriter = xof.createXMLStreamWriter(bufWriter);

        TaIndentingXMLStreamWriter taXMLWriter = new TaIndentingXMLStreamWriter(streamWriter);

        // Fields are set after construction because the super constructor must be called with the
        // stream writer first.
        taXMLWriter.initialise(writer, bufWriter, streamWriter);

        if (logger.isInfoEnabled()) {

            logger.info("createXMLStreamWriter(Writer) - end - return value=" + taXMLWriter);
        }
        return taXMLWriter;
    }

    /**
     * Initialise the Writers for this object, so their streams can be closed.
     * 
     * @param writer
     * @param bufWriter
     * @param streamWriter
     */
    private void initialise(Writer writer, BufferedWriter bufWriter, XMLStreamWriter streamWriter) {

        this.writer = writer;
        this.bufWriter = bufWriter;
        this.streamWriter = streamWriter;
    }

    /* (non-Javadoc)
     * @see com.sun.xml.txw2.output.IndentingXMLStreamWriter#close() */
    @Override
    public void close() throws XMLStreamException {

        // Closing the StAX writer need not close the target, so the chain is closed explicitly,
        // outermost first, so buffered text is flushed before the stream beneath it closes.
        super.close();

        try {

            streamWriter.close();
            bufWriter.close();
            writer.close();

        }
        catch (IOException ioe) {

            // An IOException here is logged and rethrown, so the caller knows the output may be
            // incomplete.
            Object[] args = new Object[] { ioe };
            LocalizedMessage lm = new LocalizedMessage(DM_ERROR_WRITER_CLOSE, args);
            logger.error(lm);
            throw new XMLStreamException(ioe);
        }
    }

}
