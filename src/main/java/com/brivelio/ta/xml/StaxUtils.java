package com.brivelio.ta.xml;

import com.brivelio.ta.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** This class helps when stax events are being processed. */
public class StaxUtils 
{
    // Logger for startup messages
    static final Logger loggerStartUp = Logger.getLogger(
                            LogUtils.loggerNameStartUp(StaxUtils.class.getName()));
        
    // Logger using the class name.
    private static final Logger logger = Logger.getLogger(
                                    LogUtils.loggerName(StaxUtils.class.getName()));

    
    // This class will only contain static methods.
    
    /**
     * Take an XML event reader and a tag name. Keep moving forward until the reader is at an 
     * element with the search name. The tag will be consumed and the function will return the 
     * tag and all its attributes.
     */
    public static XMLEvent proceedUntilStartElement(XMLEventReader reader, String elementName) 
    throws XMLStreamException 
    {
    
        // Match is on the local part only, so a tag in any namespace with this local name is
        // accepted.
        if (logger.isInfoEnabled())
        {
        
            logger.info("proceedUntilStartElement(XMLEventReader reader=" + reader +
        	    ", String elementName=" + elementName
                + ") - start");
        
        }
    
        // If the stream runs out before a match, the last event read is returned, not null; a null
        // result only means the reader had no events at all.
        XMLEvent event = null;
    
        boolean found = false;
        while ((!found) && (reader.hasNext())) 
        {
        
            event = reader.nextEvent();
        
            if (event.isStartElement()) 
            {
        
                StartElement startElement = event.asStartElement();
        
                if (startElement.getName().getLocalPart().equals(elementName)) 
                {
                    found = true;
                }
            }
        }

        if (logger.isInfoEnabled())
        {
            logger.info("proceedUntilStartElement(XMLEventReader, String) - end - return value="
                + event);
        }
        return event;
    }

    /**
     * Process the next events on an XML reader until a start element is reached. The start
     * element itself is not consumed. If it has the given tag name then true is returned,
     * otherwise false.
     */
    public static boolean peekNextStartElement(XMLEventReader reader, String elementName) 
    throws XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("peekNextStartElement(XMLEventReader reader=" + reader +
        	    ", String elementName=" + elementName
                + ") - start");
        
        }
    
        XMLEvent event = null;
    
        boolean found = false;
        // Unlike the other helpers, non-start events are consumed with next() but the matching or
        // non-matching start element is only peeked, so it stays in the reader for the caller.
        while (reader.hasNext()) 
        {
        
            event = reader.peek();
        
            if (event.isStartElement()) 
            {
        
                StartElement startElement = event.asStartElement();
        
                if (startElement.getName().getLocalPart().equals(elementName)) 
                {
                    found = true;
                }
                // Stops at the first start element whatever its name; false means either a
                // different tag or the events ran out.
                break;
            }
            else
            {
            
                reader.next();
            
            }
        }

        return found;
    }

    /**
     * Take an XML event reader and return the next start element tag. This function might 
     * skip other tokens but will stop processing when the next start tag is reached.
     */
    public static StartElement proceedUntilAnyStartElement(XMLEventReader reader) 
    throws XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("proceedUntilAnyStartElement(XMLEventReader reader=" + reader
                + ") - start");
        
        }
    
        // Returns null when the events run out without any start element; everything skipped,
        // including end elements, is lost to the caller.
        XMLEvent event = null;
    
        boolean found = false;
        while ((!found) && (reader.hasNext())) 
        {
        
            event = reader.nextEvent();
        
            if (event.isStartElement()) 
            {
        
                found = true;

            }
        }

        StartElement returnEvent = null;
        if (found) 
        {
        
            returnEvent = event.asStartElement();
        
        }

        if (logger.isInfoEnabled())
        {
            logger.info("proceedUntilAnyStartElement(XMLEventReader) - end - return value="
                + returnEvent);
        }
        return returnEvent;
    }

    /**
     * Take an XML event reader and return the next end element tag. This function might skip 
     * other tokens but will stop processing when the next end tag is reached.
     */
    public static EndElement proceedUntilAnyEndElement(XMLEventReader reader) 
    throws XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("proceedUntilAnyEndElement(XMLEventReader reader=" + reader + ") - start");
        
        }
    
        // Returns null when no end element remains; skipped start elements are consumed, so
        // nesting depth is not tracked.
        XMLEvent event = null;
    
        boolean found = false;
        while ((!found) && (reader.hasNext())) 
        {
        
            event = reader.nextEvent();
        
            if (event.isEndElement()) 
            {
        
                found = true;
        
            }
        
        }

        EndElement returnEvent = null;
        if (found) 
        {
        
            returnEvent = event.asEndElement();
        
        }

        if (logger.isInfoEnabled())
        {
            logger.info("proceedUntilAnyEndElement(XMLEventReader) - end - return value="
                + returnEvent);
        }
        return returnEvent;
    }

    /**
     * Take an XML event reader and return either the next start element tag, or end element 
     * tag. This function might skip non-tag tokens but will stop processing when the next 
     * tag is reached.
     */
    public static XMLEvent proceedUntilAnyStartOrEndElement(XMLEventReader reader) 
    throws XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("proceedUntilAnyStartOrEndElement(XMLEventReader reader=" + reader + ") - start");
        
        }
    
        XMLEvent event = null;
    
        // As soon as we encounter a start element or end element, we return.
        boolean found = false;
        while ((!found) && (reader.hasNext())) 
        {
        
            event = reader.nextEvent();
        
            if (event.isStartElement() || event.isEndElement()) 
            {
        
                found = true;

                // The break makes the found check in the loop condition redundant; both end the
                // scan on the first tag.
                break;
        
            }
        
        }

        XMLEvent returnEvent = null;
        if (found) 
        {
        
            returnEvent = event;
        
        }

        if (logger.isInfoEnabled())
        {
            logger.info("proceedUntilAnyStartOrEndElement(XMLEventReader) - end - return value="
                + returnEvent);
        }
        return returnEvent;
    }

    /**
     * Take an XML event reader and return the next characters event. This function might skip 
     * other tokens but will stop processing and return null when an end tag is reached.
     */
    public static Characters proceedUntilAnyCharacters(XMLEventReader reader) 
    throws XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("proceedUntilAnyCharacters(XMLEventReader reader=" + reader + ") - start");
        
        }
    
        XMLEvent event = null;
    
        // An end element also ends the scan but, unlike readCharacters, gives null rather than an
        // empty result, so an empty tag and exhausted input look the same here.
        boolean foundCharacters = false;
        while ((!foundCharacters) && (reader.hasNext())) 
        {
        
            event = reader.nextEvent();
        
            // Whitespace between tags is also a characters event, so a start tag met before any
            // text is skipped rather than stopping the scan.
            if (event.isCharacters()) 
            {
        
                foundCharacters = true;
                break;
            }
            else if(event.isEndElement())
            {
            
                // End of enclosing tag.
                break;
            }
        }

        Characters returnEvent = null;
        if (foundCharacters) 
        {
        
            returnEvent = event.asCharacters();
        
        }

        if (logger.isInfoEnabled())
        {
            logger.info("proceedUntilAnyCharacters(XMLEventReader) - end - return value="
                + returnEvent);
        }
        return returnEvent;
    }
    
    /**
     * Take an XML event reader and return a string that represents the next characters 
     * event. If an end tag is reached first, an empty string is returned; if the events 
     * run out, this function will return null.
     * <br> Note, this should only be called in the case where you are not interested in 
     * sub tags.
     */
    public static String readCharacters(XMLEventReader reader) 
    throws XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("readCharacters(XMLEventReader reader=" + reader + ") - start");
        
        }
    
        String returnString = null;
        
        XMLEvent event = null;
    
        // Three outcomes: text found gives its data, an end element first gives "", and running
        // out of events gives null.
        boolean foundCharacters = false;
        boolean foundEnd = false;
        
        // Keep looking until an events are exhausted or characters are found.
        while ((!foundCharacters) && (reader.hasNext())) 
        {
        
            event = reader.nextEvent();
        
            if (event.isCharacters()) 
            {
        
                foundCharacters = true;
                break;
            }
            else if(event.isEndElement())
            {
            
                // End of enclosing tag. Return an empty string.
                foundEnd = true;
                break;
            }
        }
        
         Characters characters = null;
         if(foundCharacters)
         {
            // Only the first characters event is read; a parser may split long text or entity
            // references into several events, so the rest would be left in the reader.
            characters = event.asCharacters();
            returnString = characters.getData();
         }
         else if(foundEnd)
         {
            returnString = "";
         }

        if (logger.isInfoEnabled())
        {
            logger.info("readCharacters(XMLEventReader) - end - return value="
                + returnString);
        }
        return returnString;
    }

    /**
     * Return an XML stream writer to a particular output stream.
     * 
     * @param outputStream
     *           The given output stream.
     * @return The wrapped stream.
     * @throws IOException 
     *               there is a problem accessing the stream.
     * @throws {@link XMLStreamException}
     *               there is a problem with the XML stream writer.
     */
    public static XMLStreamWriter createXMLStreamWriter(OutputStream outputStream) 
    throws IOException, XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("createXMLStreamWriter(OutputStream outputStream=" + outputStream
                + ") - start");
        
        }
    
        XMLStreamWriter returnXMLStreamWriter = null;
    
        // Create the XML output stream. We need to ensure that the 
        // correct encoding is being used.
        returnXMLStreamWriter = TaIndentingXMLStreamWriter.newInstance(outputStream);

        if (logger.isInfoEnabled())
        {
        
            logger.info("createXMLStreamWriter(OutputStream) - end - return value="
                + returnXMLStreamWriter);
        }
        return returnXMLStreamWriter;
    }

    /**
     * Return an XML stream writer to a particular file.
     * 
     * @param file
     *           - The given filepath.
     * @return The wrapped stream.
     * @throws IOException 
     *         - there is a problem accessing the file.
     * @throws XMLStreamException
     *         - there is a problem with the XML stream writer.
     */
    public static XMLStreamWriter createXMLStreamWriter(File file) 
    throws IOException, XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("createXMLStreamWriter(File file=" + file + ") - start");
        
        }
    
        XMLStreamWriter returnXMLStreamWriter = null;
    
        // Create the XML output stream. We need to ensure that the 
        // correct encoding is being used.
        returnXMLStreamWriter = TaIndentingXMLStreamWriter.newInstance(file);

        if (logger.isInfoEnabled())
        {
        
            logger.info("createXMLStreamWriter(File) - end - return value="
                + returnXMLStreamWriter);
        }
        return returnXMLStreamWriter;
    }

    /**
     * Return an XML event reader which is connected to the given input stream.
     * 
     * @param inputStream
     *           The given input stream.
     * @return The wrapped stream.
     * @throws IOException 
     *           There is a problem accessing or reading the stream.
     * @throws {@link XMLStreamException}
     *            There is a problem with the XML event reader.
     */
    public static XMLEventReader createXMLEventReader(InputStream inputStream) 
    throws IOException, XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("createXMLEventReader(InputStream inputStream=" + inputStream
                + ") - start");
        
        }
    
        XMLEventReader returnXMLEventReader = null;
    
        // Create the XML input stream. We need to ensure that the 
        // correct encoding is being used.
        returnXMLEventReader = new TaXMLEventReader(inputStream);

        if (logger.isInfoEnabled())
        {
        
            logger.info("createXMLEventReader(InputStream) - end - return value="
                + returnXMLEventReader);
        }
        return returnXMLEventReader;
    }

    /**
     * Return an XML event reader wrapped around a particular file.
     * 
     * @param file
     *           The given filepath.
     * @return    The wrapped stream.   
     * @throws IOException 
     *               there is a problem accessing or reading the file.
     * @throws {@link XMLStreamException}
     *               there is a problem with the XML event reader.
     */
    public static XMLEventReader createXMLEventReader(File file) 
    throws IOException, XMLStreamException 
    {
    
        if (logger.isInfoEnabled())
        {
        
            logger.info("createXMLEventReader(File file=" + file + ") - start");
        
        }
    
        XMLEventReader returnXMLEventReader = null;
    
        // Create the XML input stream. We need to ensure that the 
        // correct encoding is being used.
        returnXMLEventReader = new TaXMLEventReader(file);

        if (logger.isInfoEnabled())
        {
        
            logger.info("createXMLEventReader(File) - end - return value="
                + returnXMLEventReader);
        }
        return returnXMLEventReader;
    }
    
    
    /**
     * Log info regarding which stax parsers are being used (Woodstox etc).
     */
    public final static void logStaxParsersInfo() 
    {
        // newInstance resolves whichever StAX implementation the classpath or container provides;
        // checks below compare class names only.
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        XMLOutputFactory outputFactory  = XMLOutputFactory.newInstance();

        // Under JBoss the factories are wrappers with redirected class names, so the Woodstox
        // class names cannot be seen and the wrapper names are accepted instead.
        if(!LogUtils.runningInJBoss()){
            if((inputFactory.getClass().getName().equals("com.ctc.wstx.stax.WstxInputFactory"))
                &&(outputFactory.getClass().getName().equals("com.ctc.wstx.stax.WstxOutputFactory")))
            {

                loggerStartUp.info("Using Woodstox Parsing, " 
                                   + "infactory " + inputFactory.getClass().getName()
                                   + ", outputfactory: " + outputFactory.getClass().getName()   );

            }else {
                // The mismatch is logged at error level but processing continues with the
                // factories found.
                if (loggerStartUp.isEnabledFor(Level.ERROR)) {
                    loggerStartUp.error("Not using Woodstox Parsing, "
                            + "Instead using: " + inputFactory 
                            +", and: " + outputFactory );
                }
            }
        } else { // are jboss/jbpm redirected default out composite factories..:
            if ((inputFactory.getClass().getName().equals("__redirected.__XMLInputFactory"))
                    &&(outputFactory.getClass().getName().equals("__redirected.__XMLOutputFactory")))
                {
                     
                    loggerStartUp.info("Using Woodstox Parsing, " 
                                       + "infactory " + inputFactory.getClass().getName()
                                       + ", outputfactory: " + outputFactory.getClass().getName()   );

                } else {
                    if (loggerStartUp.isEnabledFor(Level.ERROR)) {
                        loggerStartUp.error("Not using Woodstox Parsing, "
                                + "Instead using: " + inputFactory 
                                + ", and: " + outputFactory );
                    }
                }
        
        }
    }
}// End of StaxUtils
