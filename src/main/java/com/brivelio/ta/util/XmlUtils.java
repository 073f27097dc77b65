package com.brivelio.ta.util;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.xml.BrivelioDocumentBuilderFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserFactory;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Utility class of xml utility methods.
 */
public class XmlUtils {
    private static final String XML_NEW_LINE = "&#xA;";

    private static final String NEW_LINE = "\n";

    private static final String TA_NEW_LINE_REPLACEMENT_STRING = "TA_NEW_LINE_REPLACEMENT_STRING";
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(XmlUtils.class.getName()));

    // Constant values used for setting of parser features.
    protected static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";

    protected static final String NAMESPACE_PREFIXES_FEATURE_ID = "http://xml.org/sax/features/namespace-prefixes";

    protected static final String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";

    protected static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";

    protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";

    protected static final String DYNAMIC_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/dynamic";

    protected static final String EXTERNAL_SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/properties/schema/external-schemaLocation";

    static final String xercesParserName = "org.apache.xerces.parsers.SAXParser";
    
    private static final String TRANSFORMERFACTORY = "javax.xml.transform.TransformerFactory";

    public static final String OT = "<";

    public static final String OT1 = "</";

    public static final String CT = ">";

    public static final String SEP = "\\"; 


    /**
     * Creates a SAX1 parser with the default parser factory.
     */
    @Deprecated
    public static Parser makeParser() throws InstantiationException, IllegalAccessException,
	    ClassNotFoundException {
	Parser parser = null;
	parser = ParserFactory.makeParser();
	if (logger.isEnabledFor(Level.INFO)) {
	    logger.info("<<makeParser(), return = " + parser.getClass().getName());
	}
	return parser;
    }

    /**
     * Creates a SAX1 parser of the given class name.
     */
    @Deprecated
    public static Parser makeParser(String parserName) throws InstantiationException,
	    IllegalAccessException, ClassNotFoundException {
	Parser parser = null;
	parser = ParserFactory.makeParser(parserName);
	if (logger.isEnabledFor(Level.INFO)) {
	    logger.info("<<makeParser(), return = " + parser);
	}
	return parser;
    }

    /**
     * Hooks a parser to a set of handlers.
     */
    public static void setupParserHandlers(Parser parser, HandlerBase base) {
	parser.setDocumentHandler(base);
	parser.setDTDHandler(base);
	parser.setEntityResolver(base);
    }

    /**
     * Create an XMLReader. The XMLReader is the file reading component and
     * corresponds to one of the standard xml parsers.
     */
    public static XMLReader makeXMLReader() throws SAXException, InstantiationException,
	    IllegalAccessException, ClassNotFoundException {

	XMLReader xr = XMLReaderFactory.createXMLReader();
	if (logger.isEnabledFor(Level.INFO)) {
	    logger.info("<<makeXMLReader(), return = " + xr.getClass().getName());
	}
	return xr;
    }

    /**
     * Create an XMLReader
     */
    public static XMLReader makeXMLReader(String xmlReaderName) throws SAXException,
	    InstantiationException, IllegalAccessException, ClassNotFoundException {

	XMLReader xr = XMLReaderFactory.createXMLReader(xmlReaderName);
	if (logger.isEnabledFor(Level.INFO)) {
	    logger.info("<<makeXMLReader(), return = " + xmlReaderName);
	}
	return xr;

    }

    /**
     * Hooks an XMLReader to a set of handlers.
     */
    public static void setupParserHandlers(XMLReader xmlReader, DefaultHandler handler) {
	xmlReader.setContentHandler(handler);
	xmlReader.setDTDHandler(handler);
	xmlReader.setEntityResolver(handler);
    }

    /**
     * Turns on namespace and schema validation features of the given reader,
     * logging a warning for each feature it does not support.
     */
    public static void setupSchemaValidationFeatures(XMLReader xmlreader) throws SAXException,
	    InstantiationException, IllegalAccessException, ClassNotFoundException {
	if (logger.isEnabledFor(Level.INFO)) {
	    logger.info("<< SaxMapper() - Setting XMLReader Features for xmlReader : "
		    + getXMLReaderName());
	}

	// set namespaces feature
	try {
	    xmlreader.setFeature(NAMESPACES_FEATURE_ID, true);
	} catch (SAXException e) {

	    if (logger.isEnabledFor(Level.WARN)) {
		logger.warn("<< SaxMapper() - warning: XMLReader does not support feature ("
			+ NAMESPACES_FEATURE_ID + ")");
	    }
	}
	// set namespace-prefixes feature
	try {
	    xmlreader.setFeature(NAMESPACE_PREFIXES_FEATURE_ID, true);
	} catch (SAXException e) {

	    if (logger.isEnabledFor(Level.WARN)) {
		logger.warn("<< SaxMapper() - warning: XMLReader does not support feature ("
			+ NAMESPACE_PREFIXES_FEATURE_ID + ")");
	    }
	}

	// set validation feature
	try {
	    xmlreader.setFeature(VALIDATION_FEATURE_ID, true);
	} catch (SAXException e) {

	    if (logger.isEnabledFor(Level.WARN)) {
		logger.warn("<< SaxMapper() - warning: XMLReader does not support feature ("
			+ VALIDATION_FEATURE_ID + ")");
	    }
	}

	// set schema feature
	try {
	    xmlreader.setFeature(SCHEMA_VALIDATION_FEATURE_ID, true);
	} catch (SAXNotRecognizedException e) {
	    // Feature not recognized by the parser
	} catch (SAXNotSupportedException e) {

	    if (logger.isEnabledFor(Level.WARN)) {
		logger.warn("<< SaxMapper() - warning: XMLReader does not support feature ("
			+ SCHEMA_VALIDATION_FEATURE_ID + ")");
	    }
	}

	// set schema-full-checking feature
	try {
	    xmlreader.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, true);
	} catch (SAXNotRecognizedException e) {
	    // Feature not recognized by the parser
	} catch (SAXNotSupportedException e) {

	    if (logger.isEnabledFor(Level.WARN)) {
		logger.warn("<< SaxMapper() - warning: XMLReader does not support feature ("
			+ SCHEMA_FULL_CHECKING_FEATURE_ID + ")");
	    }
	}

	// set dynamic-validation feature
	try {
	    xmlreader.setFeature(DYNAMIC_VALIDATION_FEATURE_ID, true);
	} catch (SAXNotSupportedException e) {

	    if (logger.isEnabledFor(Level.WARN)) {
		logger.warn("<< SaxMapper() - warning: XMLReader does not support feature ("
			+ DYNAMIC_VALIDATION_FEATURE_ID + ")");
	    }
	} catch (SAXNotRecognizedException e) {
	    // Feature not recognized by the parser

	}

	// The following only applied if validation feature is true
	try {
	    // Validation is switched on again together with the external schema location, since that
	    // property only takes effect while validation is on.
	    xmlreader.setFeature(VALIDATION_FEATURE_ID, true);
	    xmlreader.setFeature(EXTERNAL_SCHEMA_VALIDATION_FEATURE_ID, true);
	} catch (SAXNotRecognizedException e) {
	    // Feature not recognized by the parser
	} catch (SAXNotSupportedException e) {

	    if (logger.isEnabledFor(Level.WARN)) {
		logger.warn("<< SaxMapper() - warning: XMLReader does not support feature ("
			+ EXTERNAL_SCHEMA_VALIDATION_FEATURE_ID + ")");
	    }
	}

	if (logger.isEnabledFor(Level.WARN)) {
	    logger.info("<< SaxMapper() -XMLReader Features complete ... ");
	}
    }

    /**
     * Creates an <code>InputSource</code> whose system id is the file URL of the passed
     * in <code>java.io.File</code> instance.
     * 
     * @param file
     *            instance
     * @return <code>InputSource</code>
     * @throws IOException
     */
    public static InputSource createInputSource(File file) throws IOException {
	InputSource inputSource = new InputSource();

	// to create the system id, replace any platform file separators
	// with "/" and prepend with "/" to assure a leading "/" and prepend
	// "file:" to assure a scheme
	String s = file.getAbsolutePath();
	// On Windows "C:\x\y" becomes "C:/x/y" here, and below it gets a leading "/" and then "file:",
	// giving "file:/C:/x/y".
	if (File.separatorChar != '/') {
	    s = s.replace(File.separatorChar, '/');
	    
	}
	
	StringBuilder sb = new StringBuilder(s);
	
	if (!s.startsWith("/")) {
	    sb = sb.insert(0, "/");
	}
	// A trailing "/" is added only for an existing directory, so the system id resolves relative
	// references inside it.
	if (!s.endsWith("/")) {
	    //check to see if we're a directory, ensure a '/' is appended
    	    if (file.isDirectory()) {
    	        sb = sb.append("/");
    	    }
	}
	inputSource.setSystemId("file:" + sb.toString());
	return inputSource;
    }

    /**
     * Creates an <code>InputSource</code> instance according to file name
     * 
     * @param file
     *            the name of the file
     * @return the new <code>InputSource</code> instance
     * @throws Exception
     */
    public static InputSource createInputSource(String file) throws Exception {
	// The stream comes from the classpath, not the file system. If the resource is missing,
	// getInputStream returns null and the InputSource is built with a null stream.
	return new InputSource(getInputStream(file));
    }
    

    /**
     * Convenience method to open the classpath resource of the given name
     * as an <code>InputStream</code>
     * 
     * @param file
     *            the file's name
     * @return the new <code>InputStream</code> object, or null if not found
     * @throws Exception
     */
    private static InputStream getInputStream(String file) throws Exception {
	XmlUtils thisClass = new XmlUtils();
	ClassLoader cl = thisClass.getClass().getClassLoader();
	InputStream in = cl.getResourceAsStream(file);
	if (in == null) {
	    logger.warn("Did not find [" + file + "] on classpath");
	}
	return in;
    }

    public static String getXMLReaderName() {
	return xercesParserName;
    }

    // Formatting utilities
    public static String startTag(String tag) {
	return OT + tag + CT;

    }

    public static String closeTag(String tag) {
	return OT1 + tag + CT;
    }

    /**
     * An empty element is written for a null value. The value is appended as is, with no escaping
     * of markup characters.
     */
    public static String tagAndValue(String tag, String value) {
	StringBuffer sb = new StringBuffer(startTag(tag));
	if (value == null) {
	    ;
	} else {
	    sb.append(value);
	}
	sb.append(closeTag(tag));
	return sb.toString();
    }

    public static String tagAndValue(String tag, int value) {
	StringBuffer sb = new StringBuffer(startTag(tag));
	// -1 is the sentinel for "no value" and gives an empty element. Every other int, including 0,
	// is written.
	if (value == -1) {
	    ;
	} else {
	    sb.append(value);
	}
	sb.append(closeTag(tag));
	return sb.toString();
    }

    public static String tagAndValue(String tag, long value) {
	StringBuffer sb = new StringBuffer(startTag(tag));
	// As for the int form, -1L gives an empty element.
	if (value == -1L) {
	    ;
	} else {
	    sb.append(value);
	}
	sb.append(closeTag(tag));
	return sb.toString();
    }

    public static String tagAndValue(String tag, Class value) {
	StringBuffer sb = new StringBuffer(startTag(tag));
	if (value == null) {
	    ;
	} else {
	    sb.append(value.toString());
	}
	sb.append(closeTag(tag));
	return sb.toString();
    }

    /**
     * Resolve a relative path from a base path. The result has no leading "/", as the class path
     * resource names that callers look up must not.
     */
    public static String resolveRelativePath(String base, String relativeLocation) {
	if (logger.isEnabledFor(Level.INFO)) {
	    logger.info("< resolveRelativePath : base = " + base + ", relativeLocation="
		    + relativeLocation);
	}

	StringBuffer path = new StringBuffer();

	String root[] = { "/" };
	String relativePath[] = { "/" };

	// tokenize the base path and build a data structure
	StringTokenizer rootTokenizer = new StringTokenizer(base, "/");
	while (rootTokenizer.hasMoreTokens()) {
	    String dir = rootTokenizer.nextToken();
	    // The array grows by two on each token, the name followed by "/". For base "/a/b/c" root
	    // becomes ["/","a","/","b","/","c","/"], 7 entries.
	    int whereToAdd = root.length + 2;
	    String updateRoot[] = new String[whereToAdd];
	    for (int i = 0; i < root.length; i++) {
		updateRoot[i] = root[i];
	    }
	    updateRoot[whereToAdd - 2] = new String(dir);
	    updateRoot[whereToAdd - 1] = new String("/");

	    root = updateRoot;

	}

	int back = 0;

	// tokenize the relative path given and build a data structure
	StringTokenizer relativeTokenizer = new StringTokenizer(relativeLocation, "/");
	while (relativeTokenizer.hasMoreTokens()) {
	    String dir = relativeTokenizer.nextToken();
	    if (dir.equals("..")) {
		// Each ".." removes one name and its separator from the end of the base, hence the step of
		// two.
		back += 2;
		continue;
	    }
	    if (dir.equals(".")) {
		continue;
	    }

	    int whereToAdd = relativePath.length + 2;
	    String updatePath[] = new String[whereToAdd];
	    for (int i = 0; i < relativePath.length; i++) {
		updatePath[i] = relativePath[i];
	    }
	    updatePath[whereToAdd - 2] = new String(dir);
	    updatePath[whereToAdd - 1] = new String("/");

	    relativePath = updatePath;

	}

	// combine the two paths to form the actual path
	for (int i = root.length - 1; i > back; i--) {
	    path.append(root[root.length - i]);
	}

	// This skips the leading "/" and the trailing "/" of relativePath, so the result never ends
	// with a separator.
	for (int i = 1; i < relativePath.length - 1; i++) {
	    path.append(relativePath[i]);
	}

	if (logger.isEnabledFor(Level.INFO)) {
	    logger.info("< resolveRelativePath return Path = " + path.toString());
	}

	return path.toString();

    }
    
    
    /**
     * Newlines, as raw characters or as the "&#xA;" reference, are swapped for a placeholder token
     * before formatting and restored afterwards. This keeps them from being treated as
     * reformattable whitespace. Every newline comes back as "&#xA;", whichever form it arrived in.
     */
    public static String formatXmlStringPreserveNewLines(String xmlString) throws TaException {
	
	//Temporarily replace new line characters
	xmlString = xmlString.replaceAll(XML_NEW_LINE, TA_NEW_LINE_REPLACEMENT_STRING);
	// The "&#xA;" form is replaced first. If the raw newline went first, both forms would still
	// end up as the same placeholder, but the order keeps the two replacements independent of each
	// other.
	// Raw newlines are only replaced from the root element on, since text is not allowed in the
	// prolog or after the root element.
	int rootStart = xmlString.length() - xmlString.replaceFirst("(?s)^(\\s*(<\\?.*?\\?>|<!--.*?-->|<!DOCTYPE[^>]*>))*\\s*", "").length();
	int rootEnd = Math.max(rootStart, xmlString.lastIndexOf('>') + 1);
	xmlString = xmlString.substring(0, rootStart)
		+ xmlString.substring(rootStart, rootEnd).replaceAll(NEW_LINE, TA_NEW_LINE_REPLACEMENT_STRING)
		+ xmlString.substring(rootEnd);
	
	//Format xml string
	xmlString = formatXmlString(xmlString);
	
	//Re-add new line characters
	xmlString = xmlString.replaceAll(TA_NEW_LINE_REPLACEMENT_STRING, XML_NEW_LINE);
	
	return xmlString;
    }
    
 /**
  * Parses the string into a DOM and reserializes it indented, as UTF-8 with an XML declaration.
  * Any parse or serialize failure is wrapped in a TaException that carries the whole input string.
  */
 public static String formatXmlString(String xmlString) throws TaException {
          
     try {
               DocumentBuilderFactory factory = BrivelioDocumentBuilderFactory.newInstance();
               DocumentBuilder builder = factory.newDocumentBuilder();
               
               InputSource is = new InputSource(new StringReader(xmlString));
               Document document = builder.parse(is);
               
               StringWriter stringWriter = new StringWriter();
               OutputFormat format = new OutputFormat("xml", "UTF-8", true);
               format.setIndenting(true);
               // A line width of zero turns off line wrapping, so only element nesting adds line
               // breaks.
               format.setLineWidth(0);
               // Whitespace is not preserved, so existing indentation and whitespace between
               // elements are replaced by the serializer's own layout.
               format.setPreserveSpace(false);
               XMLSerializer serializer = new XMLSerializer(stringWriter, format);
               serializer.asDOMSerializer();
               serializer.serialize(document);
               
               stringWriter.close();

               return stringWriter.getBuffer().toString();
            } catch (Exception ex) {
               throw new TaException(ex, "Error trying to pretty format XML string: " + xmlString);
            }
        }
  
  /**
  * Set TRANSFORMERFACTORY property so that Saxon is used as the XML processor.
  * 
  * @param logger
  * @return the value of the property before the change
  */
  public static String setTransformerFactoryPropertyForTa(Logger logger) {
      String initialSystemProp = null;
      
      //1. get property
      initialSystemProp = System.getProperty(TRANSFORMERFACTORY);
      if (logger.isInfoEnabled()) {
          logger.info("System property '" + TRANSFORMERFACTORY + "'=" + initialSystemProp);
      }
      
      //2. set the transformer factory to be used to saxon's
      System.setProperty(TRANSFORMERFACTORY, "net.sf.saxon.TransformerFactoryImpl");      
  
      //log the value after the change
      if (logger.isInfoEnabled()) {
         logger.info("System property '" + TRANSFORMERFACTORY + "' after change=" + System.getProperty(TRANSFORMERFACTORY));
      }  
      return initialSystemProp;
  }

  /**
   * Revert the TRANSFORMERFACTORY property back to it's original value
   * 
   * @param initialSystemProperty
   * @param logger
   */
  public static void revertTransformerFactoryPropertyForTa(String initialSystemProperty, Logger logger) {
      if (logger.isInfoEnabled()) {
          logger.info("Reverting System property '" + TRANSFORMERFACTORY + "' back to original value=" + initialSystemProperty);
      }
      // A null original means the property was unset, so it is cleared rather than set to a value.
      if (initialSystemProperty != null) {
          System.setProperty(TRANSFORMERFACTORY, initialSystemProperty);
      } else {
          System.clearProperty(TRANSFORMERFACTORY);
      }
  }
}
