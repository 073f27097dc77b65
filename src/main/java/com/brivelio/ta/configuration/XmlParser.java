package com.brivelio.ta.configuration;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.BoProperties;
import com.brivelio.ta.classinformation.BusinessObjectService;
import com.brivelio.ta.classinformation.ClassExtension;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.classinformation.DataTypes;
import com.brivelio.ta.classinformation.EnumAttributeInformation;
import com.brivelio.ta.classinformation.ExceptionDataMember;
import com.brivelio.ta.classinformation.ExceptionElement;
import com.brivelio.ta.classinformation.MethodInformation;
import com.brivelio.ta.classinformation.PackageDefinitions;
import com.brivelio.ta.classinformation.PackageElement;
import com.brivelio.ta.classinformation.ParameterInformation;
import com.brivelio.ta.classinformation.PartitionClassInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.classinformation.ServiceMethod;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.config.PersistenceResource;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;
import com.brivelio.ta.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAXHandler that starts the parsing process by creating a Configuration object
 * and populates all ConfigurationElements for the Configuration hierarchy.
 * Handles the recursive parsing of linked elements, enforcing the ordering
 * (Environment & Neighbourhoods then Partition*) and passing the XMLReader to
 * all other XMLParsers.
 * 
 */
public class XmlParser extends DefaultHandler implements IIdResolver {
	/**
	 * Logger object for writing to Log.
	 */
	private static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(XmlParser.class.getName()));
	/**
	 * the main application logger.
	 */
	private static final Logger loggerStartUp = Logger
			.getLogger(LogUtils.loggerNameStartUp(XmlParser.class.getName()));

	/**
	 * Used for resolution of references to the correct neighbourhood.
	 * Each XmlNeighbourhood has a corresponding HashMap that maps
	 * id's to corresponding XmlElement for elements that have occurred
	 * within that XmlNeighbourhood.
	 */
	private static final HashMap NEIGHBOURHOOD_TO_TABLE = new HashMap();

    /**
     * the neighbourhood currently being parsed. 
     */
	private static Neighbourhood currentNeighbourhood;
	/**
     * the Partition Class Information currently being parsed. 
     */
	private static PartitionClassInformation currentPartitionClassInformation;
	/**
     * the Partition Enums currently being parsed. 
     */
	private static PartitionEnums currentPartitionEnums;

	/**
	 * Partition Extensions current being parsed.
	 */
	private static PartitionExtensions currentPartitionExtensions;
	
	/**
	 * Counter for files being parsed.
	 */
	private static int whichFile = 0;
	/** 
	 * Top level name of config file being parsed.
	 */
	private static String currentFileName;

	/**
	 * Maps tag names to the XmlElement classes that handle them.
	 */
	private HashMap tagToXml = new HashMap();
	/**
	 * Maps ConfigurationElement classes to XmlElement classes.
	 */
	private HashMap objectToXml = new HashMap();
	/**
	 * Used for resolution of references.  Maps id's to
	 * corresponding XmlElement.
	 */
	private HashMap currentIdToXml = new HashMap();

	/**
	 * The Configuration object created as the result of parsing.
	 */
	private Configuration config;
	/**
	 * ClassInformationManagerImpl implementation.
	 */
	private ClassInformationManagerImpl classInformationManagerImpl;
	/**
	 * The current XmlElement that is being parsed.
	 */
	private XmlElement currentElement;
	/**
	 * 1 if the top level file has been parsed, 0 otherwise.
	 */
	private int tlfParsed = 0;

	/**
	 * System property for the application validater.
	 */
	private final String validationProperty = "ta.validater";
	/**
	 * Property value selecting the logging validater.
	 */
	private final String logProperty = "log";
	/**
	 * Property value selecting the strict validater.
	 */
	private final String strictProperty = "strict";
	/**
	 * Class name of the logging validater.
	 */
	private final String logClassName = "LoggingValidater";
	/**
	 * Class name of the strict validater.
	 */
	private final String strictClassName = "StrictValidater";
	/**
	 * System property for the application validater.
	 */
	private String validaterClassName = System.getProperty(validationProperty);

	/** An Array List of all filenames parsed in a FileLinkSet. */
	private ArrayList filesAlreadyParsed = new ArrayList();

	/**
	 * Creates a new XmlParser with the given configuration.
	 * 
	 * @param config
	 *            the configuration used by this parser.
	 */
	public XmlParser(Configuration config) {
		init();
		this.config = config;
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "XmlParser(Configuration config = " + config
					+ "), returning  this = " + this);
		}
	}

	/**
	 * Create a new XMLParser used for parsing Class Informations files.
	 * 
	 * @param config
	 *            the cofiguration file object.
	 * @param classInformationManagerImpl
	 *            the ClassInformationManagerImpl created during during configuration parse.
	 */
	public XmlParser(Configuration config,
			ClassInformationManagerImpl classInformationManagerImpl) {
		init();

		this.config = config;
		this.classInformationManagerImpl = classInformationManagerImpl;
		if (this.logger.isEnabledFor(Level.INFO)) {
			this.logger.info("<<" + "XmlParser(Configuration config = "
					+ config + ", ClassInformationManagerImpl "
					+ "classInformationManagerImpl), returning  this = " + this);
		}
	}

	/**
	 * Sets whether the tag library file(s) has been parsed or not.
	 * 1 :the tag library file(s) has been parsed.
	 * 0 :the tag library file(s) has not been parsed.
	 * 
	 * @param tlfParsed
	 *            indicates whether the tag library file(s) has been parsed.
	 */
	public void setTlfParsed(int tlfParsed) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "setTlParser(int tlfParser = " + tlfParsed + ")");
		}
		this.tlfParsed = tlfParsed;
	}

	/**
	 * Sets the current neighbourhood from which references and usages of ids
	 * will be resolved.
	 * 
	 * @param currentNeighbourhood
	 *            The current Neighbourhood from which to resolve references to
	 *            ids.
	 */
	public void setCurrentNeighbourhood(Neighbourhood currentNeighbourhood) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<"
					+ "setCurrentNeighbourhood(Neighbourhood neighbourhood = "
					+ currentNeighbourhood + ")");
		}
		// This writes a static field, so the current neighbourhood is shared by every XmlParser
		// instance.
		this.currentNeighbourhood = currentNeighbourhood;
	}

	/**
	 * Returns the current neighbourhood from which references and usages of ids
	 * will be resolved.
	 * 
	 * @return The current Neighbourhood.
	 */
	public Neighbourhood getCurrentNeighbourhood() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "getCurrentNeighbourhood(), return = "
					+ currentNeighbourhood);
		}

		return currentNeighbourhood;
	}

	/**
	 * Sets the current partition class information from which references and
	 * usages of ids will be resolved.
	 * 
	 * @param currentPartitionClassInformation
	 *            The current partition class information from which to resolve
	 *            references to ids.
	 */
	public void setCurrentPartitionClassInformation(
			PartitionClassInformation currentPartitionClassInformation) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger
					.info("<<"
							+ "setCurrentPartitionClassInformation(PartitionClassInformation "
							+ "currentPartitionClassInformation = "
							+ currentPartitionClassInformation + ")");
		}
		this.currentPartitionClassInformation = currentPartitionClassInformation;
	}

	/**
	 * Returns the current partition class information from which references and
	 * usages of ids will be resolved.
	 * 
	 * @return The current partition class information.
	 */
	public PartitionClassInformation getCurrentPartitionClassInformation() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger
					.info("<<"
							+ "getCurrentPartitionClassInformation(), return = "
							+ currentPartitionClassInformation);
		}

		return currentPartitionClassInformation;
	}

	/**
	 * Sets the current partition enumerators from which references and
	 * usages of ids will be resolved.
	 * 
	 * @param currentPartitionEnums
	 *            The current partition enums from which to resolve references
	 *            to ids.
	 */
	public void setCurrentPartitionEnums(
			PartitionEnums currentPartitionEnums) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger
					.info("<<"
							+ "setCurrentPartitionEnums(PartitionEnums currentPartitionEnums = "
							+ currentPartitionEnums + ")");
		}

		this.currentPartitionEnums = currentPartitionEnums;
	}

	/**
	 * Returns the current partition enumerators from which references and
	 * usages of ids will be resolved.  If none is set, the configuration's
	 * partition enums are taken, or one is created for the current partition
	 * class information.  If the current one does not match the current
	 * partition class information, a new one is created.
	 * 
	 * @return currentPartitionEnums The current partition enums 
	 * associated with the current partition class infomation
	 * from which to resolve references to ids.  
	 */
	public PartitionEnums getCurrentPartitionEnums() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger
					.info("<<"
							+ "getCurrentPartitionEnums(), return = "
							+ currentPartitionEnums);
		}
		
		// When enums are already current but belong to another partition, a new set is created and
		// made current, so each partition gets its own PartitionEnums. currentCi has to be
		// non-null on both paths.
		PartitionClassInformation currentCi = this
				.getCurrentPartitionClassInformation();
		if (currentPartitionEnums != null) {
			if (!currentPartitionEnums.getName().equals(
					currentCi.getName())) {
				return createPartitionEnums(currentCi.getName());
			} else {
				return currentPartitionEnums;
			}
		} else {
			// With existing enums, every entry is added to config again, and the last one becomes
			// current whatever its partition.
			List peList = config.getPartitionEnumsList();
			int peSize = peList.size();
			if (peSize > 0) { // configuration has been parsed.
				for (int p = 0; p < peSize; p++) {
					PartitionEnums pe = (PartitionEnums) peList.get(p);
					this.setCurrentPartitionEnums(pe);
					this.config.addPartitionEnums(pe);
				}

			} else {
				this.createPartitionEnums(currentCi.getName());
			}
			return currentPartitionEnums;
		}
	}

	/**create partition enums element.
	 * @param name partition enums element name
	 * @return PartitionEnums partition enums
	 */
	private PartitionEnums createPartitionEnums(String name) {
		PartitionEnums pe = new PartitionEnums(name);
		this.setCurrentPartitionEnums(pe);
		this.config.addPartitionEnums(pe);
		return pe;
	}

	/**
	 * Returns the PartitionExtensions currently being parsed.
	 * 
	 * @return currentPartitionExtensions The partition extensions currently being
	 * parsed.
	 */
	public PartitionExtensions getCurrentPartitionExtensions() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<"
					+ "getCurrentPartitionExtensions(), return = "
					+ currentPartitionExtensions);
		}
		return currentPartitionExtensions;
	}

	/**
	 * Sets the current partition extensions from which references and
	 * usages of ids will be resolved.
	 * 
	 * @param currentPartitionExtensions
	 *            The current partition extensions from which to resolve references
	 *            to ids.
	 */
	public void setCurrentPartitionExtensions(
			PartitionExtensions currentPartitionExtensions) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger
					.info("<<"
							+ "setCurrentPartitionExtensions(PartitionExtensions currentPartitionExtensions = "
							+ currentPartitionExtensions + ")");
		}

		this.currentPartitionExtensions = currentPartitionExtensions;
	}

	/**
	 * setCurrentFileName for logging purposes.
	 * @param currentFileName name of file being parsed
	 */
	public void setCurrentFileName(String currentFileName) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>" + "setCurrentFileName(String currentFileName="
					+ currentFileName + ")");
		}
		this.currentFileName = currentFileName;
	}

	/**
	 * getCurrentFileName.
	 * @return currentFileName name of file being parsed
	 */
	public String getCurrentFileName() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>" + "getCurrentFileName(), return="
					+ currentFileName);
		}
		return currentFileName;
	}

	/**
	 * Gets the HashMap that is used to store id's to corresponding XmlElement
	 * for the current neighbourhood.
	 * 
	 * @return HashMap the map used to store id's to elements for the current
	 *         neighbourhood.
	 */
	public HashMap getCurrentIdToXml() {
		HashMap idToXml = (HashMap) NEIGHBOURHOOD_TO_TABLE
				.get(currentNeighbourhood);
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "getCurrentFileName(), return = " + idToXml);
		}
		return idToXml;
	}

	/**
	 * Sets the HashMap that is used to store id's to corresponding XmlElement
	 * for the current neighbourhood.
	 * 
	 * @param currentIdToXml
	 *            the map used to store id's to elements for the current
	 *            neighbourhood.
	 */
	public void setCurrentIdToXml(HashMap currentIdToXml) {
		if (logger.isEnabledFor(Level.DEBUG)) {
			StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, currentIdToXml);
			logger
					.debug("<<"
							+ "setCurrentidToXml(HashMap currentIdToXml = "
							+ sb.toString() + ")");
		}

		this.currentIdToXml = currentIdToXml;
	}

	/**
	 * Calls reset() if the top level file has not been parsed.
	 * 
	 * @throws SAXException if an exception occurs during reset.
	 */
	public void startDocument() throws SAXException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "startDocument()");
		}
		// The child parser is marked tlfParsed 1 and skips this reset. reset() currently only
		// logs.
		if (tlfParsed == 0) {
			reset();
		}
	}

	/**
	 * Calls reset().
	 * 
	 * @throws SAXException if an exception occurs during reset.
	 */
	public void endDocument() throws SAXException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "endDocument()");
		}
		reset();
	}

	/**
	 * Currently does nothing.
	 */
	private void reset() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "reset()");
		}
	}

	/**
	 * resolve Entity by systemId.
	 * @param publicId
	 *            The Public Id of the entity.
	 * @param systemId
	 *            The System Id of the entity.
	 * @return InputSource object resolved
	 * @throws SAXException if an exception occurs.
	 */
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException {
		try {
			// Only the taconfiguration DTD is redirected, and only when the configuration is read
			// from a jar. Returning null leaves every other entity to the parser's default
			// resolution.
			if (!systemId.endsWith("taconfiguration.dtd")) {
				return null;
			}

			Boolean taClassInfoJar = Boolean.valueOf(TaProperties
					.getInstance().getProperty("ta.config.jar"));
			if (!taClassInfoJar.booleanValue()) {
				return null;
			}

			// The DTD is loaded from the classpath folder of the current environment, so the
			// environment has to be known before the first DOCTYPE is resolved.
			String dtdLocation = new String("com/brivelio/config/envs/"
					+ config.getCurrentEnvironment() + "/" + "BrivelioRepository"
					+ "/" + "taconfiguration" + ".dtd");
			return XmlUtils.createInputSource(dtdLocation);
		} catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(Level.ERROR, e);
			}
			
			throw new SAXException(e);
		}
	}

	/**
	 * Method is a NOP, implemented for inherited class.
	 * @param name notation name
	 * @param publicId public id.
	 * @param systemId system id
	 */
	public void notationDecl(String name, String publicId, String systemId) {
	}

	/**
	 * This method is a NOP, implemented for inherited class.
	 * @param name entity name
	 * @param publicId public id
	 * @param systemId system id
	 * @param notationName notation name
	 */
	public void unparsedEntityDecl(String name, String publicId,
			String systemId, String notationName) {
	}

	/**
	 * If currentElement has not yet been created, create a new
	 * XmlElement of appropriate type and call startTag() for that
	 * XmlElement.  If currentElement exists, call the startElement()
	 * for that XmlElement.  If currentElement is a new XmlTag(root
	 * object) and not a XmlConfiguration tag there will be an error
	 * thrown.
	 * 
	 * @param namespaceURI
	 *            The URI of the element.
	 * @param localName
	 *            The local name of the element.
	 * @param qName
	 *            The qName of the element.
	 * @param atts
	 *            The list of attributes of the element.
	 * @throws SAXException if an exception occurs.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "startElement(String namespaceURI = "
					+ namespaceURI + ", String localName = " + localName
					+ ", String qName = " + qName + ", Attributes atts = "
					+ atts + ")");
		}

		// The first element of each document becomes the root. Every later start tag in that
		// document is delegated to the root rather than looked up here.
		if (currentElement == null) {
			Class cls = getClass(qName);
			if (cls == null) {
				String extraInfo = "Exception at start Element for name "
						+ qName + "on XmlParser " + this;
				Object[] args = { qName, extraInfo };
				throw new SAXException(new ConfigurationException(
						new LocalizedMessage("CFG_INVALID_ELEMENT", args)));
			}

			// The root element is registered under its id in the current neighbourhood's table, so
			// a root id repeated in another document of the same neighbourhood reuses the earlier
			// XmlConfiguration.
			int id = getId(atts);
			try {
				currentElement = createXmlElementWithId(cls, id, null);
			} catch (ConfigurationException ce) {
				String extraInfo = ce.getLocalizedMessage()
						+ "Exception at start Element for name " + qName
						+ "on XmlParser " + this;
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(Level.ERROR, ce);
				}
				throw new SAXException(extraInfo);
			}

			// The document root has to be "taconfiguration". Any other known tag is rejected after
			// it has been created and registered under its id.
			if (!(currentElement instanceof XmlConfiguration)) {
				String extraInfo = "Exception at start Element for name "
						+ qName + "on XmlParser " + this;
				Object[] args = { qName, extraInfo };
				throw new SAXException(new ConfigurationException(
						new LocalizedMessage("CFG_INVALID_TAG", args)));
			}

			((XmlConfiguration) currentElement)
					.setCurrentNeighbourhood(currentNeighbourhood);
			((XmlConfiguration) currentElement).setConfigurationElement(config);
			try {
				currentElement.startTag(atts);
			} catch (ConfigurationException ce) {
				String extraInfo = ce.getLocalizedMessage()
						+ "Exception at start Element for name " + qName
						+ "on XmlParser " + this;
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(Level.ERROR, ce);
				}
				throw new SAXException(extraInfo);
			}
		} else {
			try {
				if (qName.equals("partitionclasses") && loggerStartUp.isInfoEnabled()) {
					loggerStartUp.info("< Parsing Partition : " + atts.getValue("name"));
				}
				// Both branches do the same thing.
				if (qName.equals("partitionextensions")) {
					currentElement.startElement(qName, atts);
				} else {
					currentElement.startElement(qName, atts);
				}
			} catch (ConfigurationException ce) {
				String extraInfo = ce.getLocalizedMessage()
						+ "Exception at start Element for name " + qName
						+ "on XmlParser " + this;
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(Level.ERROR, ce);
				}
				throw new SAXException(ce);
			}
		}
	}

	/**
	 * When the end of the current TAG is reached, set the current XmlElement
	 * to null.  If this is the top level TAG, resolve all links
	 * from Configuration and call appropriate XmlElement's.
	 * 
	 * @param uri
	 *            The URI of the element.
	 * @param localName
	 *            The local name of the element.
	 * @param qName
	 *            The qName of the element.
	 * @throws SAXException if an exception occurs.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "endElement(String uri = " + uri
					+ ", String localName = " + localName + ", String qName = "
					+ qName + ")");
		}
		if (currentElement != null) {
			String temp = currentElement.getXmlTag();
			// Only the closing tag that matches the root element's tag ends it. Every other
			// closing tag, including nested tags with the same name as a child, is passed to the
			// root to handle.
			int tx = temp.compareTo(qName);
			if (tx == 0) {

				if (currentElement instanceof XmlConfiguration) {
					Environment env = config.getConfigEnvironment();
					if (env == null) {
						SAXException se = new SAXException(
								"The specified environment doesn't exist");
						if (logger.isEnabledFor(Level.ERROR)) {
							logger.error(Level.ERROR, se);
						}
						throw se;
					}

					// whichFile is the static loop counter from parseNeighbourhoodFiles. Element
					// links are resolved only when the configuration root of the last
					// neighbourhood file closes. For example, with 3 links this happens when
					// whichFile is 2.
					if (tlfParsed == 1 && env.getNeighbourhoodLinksSize()
							== whichFile + 1) {
						((XmlConfiguration) currentElement).resolveElementLinks();
					}

					// Only the top-level parse (tlfParsed 0) drives the rest of the process. It
					// resolves neighbourhood links, then parses every neighbourhood file, then
					// populates class information, in that order. Neighbourhood files have to be
					// parsed before population because population reads the partitions they
					// declare.
					if (tlfParsed == 0) {
						try {
							((XmlConfiguration) currentElement)
									.resolveNeighbourhoodLinks();
							parseNeighbourhoodFiles();
							populateClassInformation(); // includes extensions
						} catch (SAXException e) {
							if (logger.isEnabledFor(Level.INFO)) {
								logger.info("Exception at end element for name "
										+ qName + "on XmlParser " + this
										+ ".  Rethrowing exception");
							}
							if (logger.isEnabledFor(Level.ERROR)) {
								logger.error(Level.ERROR, e);
							}
							throw e;
						} catch (Exception e) {
							e.printStackTrace();
							String extraInfo = e.getLocalizedMessage()
									+ "Exception at end element for name " + qName
									+ "on XmlParser " + this;
							SAXException se = new SAXException(extraInfo, e);
							
							if (logger.isEnabledFor(Level.ERROR)) {
								logger.error(Level.ERROR, se);
							}
							throw se;
						}
					}
				}

				// endTag runs after the configuration-level work, so the root element is still
				// current while links are resolved.
				currentElement.endTag();
				currentElement = null;
			} else {
				currentElement.endElement(qName);
			}
		}
	}

	/**
	 * Setup and call SAXParser for each of the Neighbourhoods that
	 * are declared with the configuration file.
	 * 
	 * @throws SAXException if an exception occurs.
	 * @throws IOException if an exception occurs.
	 * @throws ClassNotFoundException if an exception occurs.
	 * @throws IllegalAccessException if an exception occurs.
	 * @throws InstantiationException if an exception occurs.
	 * @throws ClassInformationException if an exception occurs.
	 * @throws ConfigurationException if an exception occurs.
	 * @throws Exception if an exception occurs.
	 */
	private void parseNeighbourhoodFiles() throws SAXException, IOException,
			ClassNotFoundException, IllegalAccessException,
			InstantiationException, ClassInformationException,
			ConfigurationException, Exception {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info(">>" + "parseNeighbourhoodFiles()");
			}

			// When there is no configured environment, every neighbourhood in the configuration is
			// parsed. Otherwise only the environment's neighbourhoods are parsed.
			List nhoods = new ArrayList();
			boolean usingFiles = true;
			Environment env = config.getConfigEnvironment();

			if (env == null) {
				nhoods = config.getNeighbourhoods();
			} else {
				nhoods = env.getNeighbourhoods();
			}

			String filename = null;
			Neighbourhood nhood = null;

			// A single reader and child parser are shared by all neighbourhood and partition
			// files. Their state, such as the current neighbourhood, carries over from one file to
			// the next unless it is reset.
			XMLReader xmlReader = XmlUtils.makeXMLReader();
			XmlParser xmlParser = new XmlParser(config);
			xmlParser.setTlfParsed(1);
			XmlUtils.setupParserHandlers(xmlReader, xmlParser);
			
			Boolean taClassInfoJar = Boolean.valueOf(TaProperties.getInstance()
					.getProperty("ta.config.jar"));
			if (taClassInfoJar.booleanValue()) {
				usingFiles = false;
			}

			// whichFile is a static field and not a local, because endElement reads it to detect
			// the last neighbourhood file.
			for (whichFile = 0;
					whichFile < nhoods.size(); whichFile++) {
				nhood = (Neighbourhood) nhoods.get(whichFile);

				xmlParser.setCurrentNeighbourhood(nhood);

				HashMap idToXml = new HashMap();
				// Each neighbourhood gets a fresh id table before its file is parsed, which
				// replaces any table left from an earlier parse of the same neighbourhood.
				NEIGHBOURHOOD_TO_TABLE.put(nhood, idToXml);

				if (!usingFiles) {
					// In jar mode the first two characters of the location are dropped before it
					// is appended to the top-level location, so locations are expected to start
					// with a two-character prefix such as "./".
					String nH = config.getTlLocation()
							+ new String(nhood.getLocation().substring(2));
					InputSource input = XmlUtils.createInputSource(nH);
					callSAXParser(xmlReader, input);
				} else {
					File nhFile = new File(config.getTlfDirectory(),
							nhood.getLocation());					
					callSAXParser(xmlReader, nhFile);
				}
			}

			// Partition class information is parsed before partition extensions, and services are
			// validated last, so extensions are read after the classes they extend.
			if (config.getPartitionClassInformationList().size() > 0) {
				parsePartitionClassInformationFiles(xmlReader, xmlParser);
			}
							
			if (config.getPartitionExtensionsList().size() > 0) {
				parsePartitionExtensionsFiles(xmlReader, xmlParser);
			}
			
			// Services are validated only when the ta.validater system property is set. Partition
			// class files, by contrast, default to the strict validater.
			if (config.getBusinessObjectServices().size() > 0
					&& validaterClassName != null) {
				
				validateServices(getValidaterType(validaterClassName));
			}
		} catch (SAXException se) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, se);
			}
			throw se;
		} catch (ClassNotFoundException cnf) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, cnf);
			}
			throw cnf;
		} catch (IllegalAccessException iae) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, iae);
			}
			throw iae;
		} catch (InstantiationException ie) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, ie);
			}
			throw ie;
		} catch (ClassInformationException cle) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, cle);
			}
			throw cle;
		} catch (ConfigurationException ce) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, ce);
			}
			throw ce;
		} catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}
			throw e;
		}
	}

    
	/**
	 * getConfigurationElementDirectory conf elem
	 * @param configElement config element
	 * @return String directory
	 */
	private String getConfigurationElementDirectory(
			ConfigurationElement configElement) {
		File fileLocation = new File(configElement.getNeighbourhood()
				.getLocation());
		// Returns the parent folder of the element's neighbourhood file, so file links are
		// resolved relative to that file. A location without a folder gives null.
		String location = fileLocation.getParent();
		if (logger.isEnabledFor(Level.INFO)) {
			logger
					.info("<<"
							+ "getConfigurationElementDirectory(ConfigurationElement configElement="
							+ configElement + "), return=" + location);
		}
		return location;
	}

	/**
	* parse a fileLinkSet
	* @param xmlReader
	* 			An XML Reader to parse the file
	* @param fileLinkSet
	* 			A FileLinkSet to be parsed.
	* @throws ConfigurationException an exception occurs
	**/	
	private void parseFileLinkSet(XMLReader xmlReader, FileLinkSet fileLinkSet)
			throws ConfigurationException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger
						.info(">>"
								+ "parseFileLinkSetFiles(XMLReader xmlReader="
								+ xmlReader + ", FileLinkSet fileLinkSet="
								+ fileLinkSet + ")");
			}

			Boolean taClassInfoJar = Boolean.valueOf(TaProperties
					.getInstance().getProperty("ta.config.jar"));
			if (taClassInfoJar.booleanValue()) {
				parseFromJar(xmlReader, fileLinkSet);
			} else {
				parseFromFile(xmlReader, fileLinkSet);
			}
		} catch (ConfigurationException ce) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, ce);
			}
			throw ce;
		}
	}

	/**
	 * @param xmlReader
	 * 			An XML Reader to parse the file.
	 * @param fileLinkSet
	 * 			A FileLinkSet to be parsed.
	 * @throws ConfigurationException if an exception occurs.
	 **/
	private void parseFromJar(XMLReader xmlReader, FileLinkSet fileLinkSet)
			throws ConfigurationException {
		int size = fileLinkSet.getFileLinksSize();

		try {
			String baseLocation = XmlUtils.resolveRelativePath(config
					.getTlLocation(), getConfigurationElementDirectory(fileLinkSet));

			for (int i = 0; i < size; i++) {
				String fileLink = fileLinkSet.getFileLink(i);
				String JarLocation = XmlUtils.resolveRelativePath(baseLocation,
						fileLink);
				// Files are deduplicated by their resolved path, so a link listed twice in the
				// same set is parsed only once.
				if (!filesAlreadyParsed.contains(JarLocation)) {
					filesAlreadyParsed.add(JarLocation);
					InputSource input = XmlUtils.createInputSource(JarLocation);
					setCurrentFileName(JarLocation);
					callSAXParser(xmlReader, input);
				} else {
					if (logger.isEnabledFor(Level.WARN)) {
						logger.warn("NOT PARSING " + JarLocation
								+ " Already Parsed by Configuration");
					}					
				}
			}
		} catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}
			throw new ConfigurationException(e, "Jar Exception");
		}
	}

	/**
	 * @param xmlReader
	 * 			An XML Reader to parse the file.
	 * @param fileLinkSet
	 * 			A FileLinkSet to be parsed.
	 * @throws ConfigurationException an exception occurs.
	 **/
	private void parseFromFile(XMLReader xmlReader, FileLinkSet fileLinkSet)
			throws ConfigurationException {
		int size = fileLinkSet.getFileLinksSize();
		String elementDirectory = getConfigurationElementDirectory(fileLinkSet);
		File directory = new File(config.getTlfDirectory(),
				elementDirectory == null ? "" : elementDirectory);

		for (int i = 0; i < size; i++) {
			String fileLink = fileLinkSet.getFileLink(i);
			File file = new File(directory, fileLink);
			String fullPath = file.getAbsolutePath();
			if (!filesAlreadyParsed.contains(fullPath)) {
				filesAlreadyParsed.add(fullPath);
				setCurrentFileName(fullPath);
				callSAXParser(xmlReader, file);
			} else {
				if (loggerStartUp.isInfoEnabled()) {
					loggerStartUp.info("< *** " + fullPath 
							+ " Already Parsed by Configuration");
				}					
			}
		}
	}

	/**
	 * Parse and Validate class infomations.
	 * @param xmlReader
	 * 			An Xml Reader to parse the file.
	 * @param xmlParser xml parser.
	 * @throws ConfigurationException an exception occurs.
	 **/
	private void parsePartitionClassInformationFiles(XMLReader xmlReader,
			XmlParser xmlParser) throws ConfigurationException {

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>"
					+ "parsePartitionClassInformation(XMLReader xmlReader="
					+ xmlReader + ", XmlParser xmlParser=" + xmlParser + ")");
		}
		
		List pciList = config.getPartitionClassInformationList();
		for (int p = 0; p < pciList.size(); p++) {
			PartitionClassInformation pci = (PartitionClassInformation) pciList
					.get(p);

			xmlParser.setCurrentNeighbourhood(pci.getNeighbourhood());
			xmlParser.setCurrentPartitionClassInformation(pci);

			// The list of parsed files is reset for each partition, so two partitions that link
			// the same file each parse it.
			this.filesAlreadyParsed = new ArrayList();
			parseFileLinkSet(xmlReader, pci);
			if (validaterClassName != null) {
				String validaterName = getValidaterType(validaterClassName);
				// Validation runs after the partition's files have been parsed and reads every
				// link again, including ones skipped as duplicates.
				validateFileLinkSet(validaterName, pci);
			} else {
				validateFileLinkSet(strictClassName, pci);
			}
			
		}

		filesAlreadyParsed.clear();
	}
	

	/**
	 * Validate a file link set
	 * @param validater validater element
	 * @param fileLinkSet file link set element
	 * @throws ConfigurationException an exception occurs.
	 */
	private void validateFileLinkSet(String validater, FileLinkSet fileLinkSet)
			throws ConfigurationException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>" + "validateFileLinkSet(FileLinkSet fileLinkSet="
					+ fileLinkSet + ")");
		}

		Boolean taClassInfoJar = Boolean.valueOf(TaProperties
				.getInstance().getProperty("ta.config.jar"));
		if (taClassInfoJar.booleanValue()) {
			validateFromJar(validater, fileLinkSet);
		} else {
			validateFromFile(validater, fileLinkSet);
		}
	}

	
	/**
	 * Validate from jar  file
	 * @param validater validater
	 * @param fileLinkSet file link set
	 * @throws ConfigurationException an exception occurs.
	 */
	private void validateFromJar(String validater,
			FileLinkSet fileLinkSet) throws ConfigurationException {
		try {
			int size = fileLinkSet.getFileLinksSize();

			String baseLocation = XmlUtils.resolveRelativePath(config
					.getTlLocation(), getConfigurationElementDirectory(fileLinkSet));

			for (int i = 0; i < size; i++) {
				String fileLink = fileLinkSet.getFileLink(i);
				String JarLocation = XmlUtils.resolveRelativePath(baseLocation,
						fileLink);
				InputSource input = XmlUtils.createInputSource(JarLocation);
				validateFileInJar(validater, input);
				
			}
		} catch (ConfigurationException ce) {
			throw ce;
		} catch (Exception e) {
			throw new ConfigurationException(e.getMessage());
		}
	}
	
	/**
	 * validate from file
	 * @param validater 
	 * 			A Strict or Logging validater element
	 * @param fileLinkSet 
	 * 			The file link set whose files are validated.
	 * @throws ConfigurationException an exception occurs.
	 */
	private void validateFromFile(String validater, FileLinkSet fileLinkSet)
			throws ConfigurationException {
		try {
			int size = fileLinkSet.getFileLinksSize();
			String elementDirectory = getConfigurationElementDirectory(fileLinkSet);
			File directory = new File(config.getTlfDirectory(),
					elementDirectory == null ? "" : elementDirectory);

			for (int i = 0; i < size; i++) {
				String fileLink = fileLinkSet.getFileLink(i);
				File file = new File(directory, fileLink);

				String fullPath = file.getAbsolutePath();
				validateFileInDir(validater, fullPath);
			}
		} catch (ConfigurationException ce) {
			throw ce;
		} catch (Exception e) {
			throw new ConfigurationException(e.getMessage());
		}
	}

	/**
	 * Validate the neighbourhood files of the Business Object services.
	 * @param validater validater
	 * @throws ConfigurationException an  exception occurs.
	 */
	private void validateServices(String validater)
			throws ConfigurationException {
		List services = config.getBusinessObjectServices();
		int size = services.size();
		try {
			for (int i = 0; i < size; i++) {
				BusinessObjectService service = (BusinessObjectService) services
						.get(i);

				Boolean taClassInfoJar1 = Boolean.valueOf(TaProperties
						.getInstance().getProperty("ta.config.jar"));

				if (taClassInfoJar1.booleanValue()) {
					String baseLocation = XmlUtils.resolveRelativePath(config
							.getTlLocation(), service.getNeighbourhood()
							.getLocation());
					InputSource input = XmlUtils.createInputSource(baseLocation);
					validateFileInJar(validater, input);
				} else {
					File file = new File(config.getTlfDirectory(), service
							.getNeighbourhood().getLocation());

					validateFileInDir(validater, file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}
			throw new ConfigurationException(e.getMessage());
		}
	}

	
	/**
	 * @param validater 
	 * 			A Strict or Logging validater element
	 * @param fileLocation
	 * 			The path of the file to validate.
	 * @throws ConfigurationException an exception occurs.
	 */
	private void validateFileInDir(String validater, String fileLocation)
			throws ConfigurationException {
		try {
			Class validaterClass = Class
					.forName("com.brivelio.ta.classinformation"
							+ ".schemavalidaters." + validater);
			Class[] params = { fileLocation.getClass() };
			Object[] args = { fileLocation };
			Method validaterMethod = validaterClass.getDeclaredMethod(
					"process", params);
			// The Method object is passed as the receiver. invoke ignores the receiver only when
			// process is static, so the validater's process method has to be static.
			validaterMethod.invoke(validaterMethod, args);
		} catch (InvocationTargetException invocationTargetException) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, invocationTargetException);
			}
			// This assumes the validater throws only ConfigurationException. Any other exception
			// thrown by process causes a ClassCastException here.
			throw (ConfigurationException) invocationTargetException
					.getTargetException();

		} catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}

			throw new ConfigurationException(e.getMessage());
		}
	}

	/**
	 * @param validater 
	 * 			A Strict or Logging validater element
	 * @param fileLocation
	 * 			The input source of the file to validate.
	 * @throws ConfigurationException an exception is occurs.
	 */
	private void validateFileInJar(String validater, InputSource fileLocation)
			throws ConfigurationException {
		try {
			Class validaterClass = Class
					.forName("com.brivelio.ta.classinformation"
							+ ".schemavalidaters." + validater);
			// The parameter type is the runtime class of the argument, so process has to be
			// declared for exactly InputSource and not a supertype.
			Class[] params = { fileLocation.getClass() };
			Object[] args = { fileLocation };
			Method validaterMethod = validaterClass.getDeclaredMethod(
					"process", params);
			validaterMethod.invoke(validaterMethod, args);
		} catch (InvocationTargetException invocationTargetException) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, invocationTargetException);
			}
			throw (ConfigurationException) invocationTargetException
					.getTargetException();

		} catch (Exception e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}

			throw new ConfigurationException(e.getMessage());
		}
	}

	/**
	 * @param validaterSystemProperty 
	 * 			System property for the application validater.
	 * @return validaterName
	 * 			A Strict or Logging validater element
	 */
	private String getValidaterType(String validaterSystemProperty) {
		String validaterName = null;
		if (validaterSystemProperty.equals(strictProperty)) {
			validaterName = strictClassName;
		} else if (validaterSystemProperty.equals(logProperty)) {
			validaterName = logClassName;
		} else {
			// Any other property value is taken as a simple class name in the schemavalidaters
			// package.
			validaterName = validaterSystemProperty;
		}

		return validaterName;
	}

	/**
	 * Parse PartitionEnumerated files.
	 * @param xmlReader sax Xml reader
	 * @param xmlParser xml parser
	 * @throws ConfigurationException an xml configuration exception
	 **/
	private void parsePartitionEnumsFiles(XMLReader xmlReader,
			XmlParser xmlParser) throws ConfigurationException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info(">>"
						+ "parsePartitionEnumsFiles(XMLReader xmlReader="
						+ xmlReader + ", XmlParser xmlParser=" + xmlParser
						+ ")");
			}
			
			List peList = config.getPartitionEnumsList();
			for (int p = 0; p < peList.size(); p++) {
				PartitionEnums pe = (PartitionEnums) peList
						.get(p);

				xmlParser.setCurrentNeighbourhood(pe.getNeighbourhood());
				xmlParser.setCurrentPartitionEnums(pe);
				parseFileLinkSet(xmlReader, pe);				
			}			
		} catch (ConfigurationException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}
			throw e;
		}
	}

	/**
	 * Parse PartitionExtensions files.
	 * @param xmlReader sax Xml reader
	 * @param xmlParser xml parser
	 * @throws ConfigurationException a configuration exception
	 **/
	private void parsePartitionExtensionsFiles(XMLReader xmlReader,
			XmlParser xmlParser) throws ConfigurationException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info(">>"
						+ "parsePartitionExtensionsFiles(XMLReader xmlReader="
						+ xmlReader + ", XmlParser xmlParser=" + xmlParser
						+ ")");
			}
			
			List peList = config.getPartitionExtensionsList();
			for (int p = 0; p < peList.size(); p++) {
				PartitionExtensions pe = (PartitionExtensions) peList
						.get(p);

				xmlParser.setCurrentNeighbourhood(pe.getNeighbourhood());
				xmlParser.setCurrentPartitionExtensions(pe);
				parseFileLinkSet(xmlReader, pe);				
			}			
		} catch (ConfigurationException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}
			throw e;
		}
	}

	/**
	 * Get the class id for the given class name; 0 for OLock.
	 * @param className The name of the class to get the id for.
	 * @return the class id
	 */
	private int getClassId(String className) {

		// OLock has no class information and always maps to class id 0. Other names need an entry
		// whose class id string parses as an int.
		if (!className.equals("OLock")) {
			String classId = config.getClassInformation(className)
					.getBoProperties().getClassIdAsString();
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<" + "getClassId(String className = "
						+ className + "), return = " + Integer.parseInt(classId));
			}

			return Integer.parseInt(classId);
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "getClassId(String className = " + className
					+ "), return = 0");
		}

		return 0;

	}

	/**
	 * Populates the data types and, once Ta is initialised, the models,
	 * application and extensions of the current application.
	 * 
	 * @throws ClassInformationException if an exception occurs.
	 * @throws TaException if an exception occurs.
	 * @throws ClassNotFoundException if an exception occurs.
	 */
	private void populateClassInformation() throws ClassInformationException,
			TaException, ClassNotFoundException {

		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<" + "populateClassInformation()");
			}
			String currentAppName = new String();

			DataTypes.getInstance().populateTypes(config);
			ClassInformationManagerImpl.instance().setConfiguration(config);

			// Data types and the manager's configuration are always set. Models, the application
			// and extensions are only populated once Ta is initialised.
			if (!Ta.getInstance().isInitialised()) {
				return;
			}
			currentAppName = config.getApplicationName();

			Application currentApp = config.getApplication(currentAppName);

			if (currentApp != null) {
				// Models have to come first. populateApplication walks the model associations that
				// populateModels records in config.
				populateModels(); // requires partitionclasses and partition
				// persistence
				populateApplication(currentApp);
				populateExtensions();
			}

		} catch (ConfigurationException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}

			throw e;
		} catch (TaException te) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, te);
			}

			throw te;
		} catch (ClassNotFoundException cnf) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, cnf);
			}

			throw cnf;
		}
	}

	/**
	 * Populate Extensions.
	 * 
	 * @throws ClassInformationException
	 *             exception creating class information.
	 */
	protected void populateExtensions() throws ClassInformationException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<" + "populateExtensions()");
			}

			ArrayList extensions = (ArrayList) (config
					.getClassExtensions());
			int size = extensions.size();
			for (int i = 0; i < size; i++) {
				ClassExtension classExt = (ClassExtension) extensions.get(i);
				classExt.populateClassExtensions();
			}
		} catch (ConfigurationException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(
						"Exception when trying to populate extensions.  Rethrowing exception.",
						e);
			}
			throw e;
		}
	}

	/**
	 * Populates all the Application elements Models hierarchy.
	 * 
	 * @throws ClassInformationException
	 *             exception creating class info
	 * @throws ClassNotFoundException if an exception occurs.
	 * @throws ConfigurationException if an exception occurs.
	 */
	protected void populateModels() throws ClassInformationException,
			ClassNotFoundException, ConfigurationException {
		try {
			PersistenceResource[] persResources = config.mappedApplication
					.getAllPersistenceResources();

			// add models
			for (int x = 0; x < persResources.length; x++) {
				ModelAssociation modelAssociation = new ModelAssociation(
						persResources[x].getModalAssociationName());

				modelAssociation.setPersistenceService(persResources[x]
						.getModalAssociationName());

				String modelNames[] = persResources[x].getAssociatedModels();
				int associatedModels = modelNames.length;

				if (logger.isEnabledFor(Level.INFO)
						&& loggerStartUp.isInfoEnabled()) {
					loggerStartUp.info("<<"
							+ "populateModels() SetUp modelAssociation : "
							+ modelAssociation.getName());
				}

				for (int i = 0; i < associatedModels; i++) {
					String modelName = modelNames[i];

					if (logger.isEnabledFor(Level.INFO)
							&& loggerStartUp.isInfoEnabled()) {
						loggerStartUp.info("<<populateModels() add model " + modelName
								+ " " + i + " of " + (associatedModels - 1)
								+ " to " + modelAssociation.getName());
					}

					Model model = new Model(modelName);

					// The lookups by model name assume a partition with the same name exists. A
					// missing one is added as null, and with INFO logging on the loop below throws
					// a NullPointerException.
					if (config.getPartitionClassInformationList().size() > 0) {
						// Populate with Classinformations which match this
						// model name.
						PartitionClassInformation partitionClassInformation = config
								.getPartitionClassInformation(modelName);
						model.addPartitionClassInformation(partitionClassInformation);
						if (logger.isEnabledFor(Level.INFO)
								&& loggerStartUp.isInfoEnabled()) {
							loggerStartUp.info("<<populateModels() Adding Classinoformation for Model: "
											+ modelName);
							List cls = partitionClassInformation
									.getClassInformations();
							for (int j = 0;
									j < cls.size(); j++) {
								ClassInformation clsInfo = (ClassInformation) cls
										.get(j);
								loggerStartUp.info("<<            Adding BO : "
												+ clsInfo.getClassName() + ":"
												+ clsInfo.getClassId());
							}
						}
					}
					
					if (config.getPartitionExtensionsList().size() > 0) {
						// Populate with the extensions which match this
						// model name.
						PartitionExtensions partitionExtensions = config
								.getPartitionExtensions(modelName);
						model.addPartitionExtensions(partitionExtensions);
						if (logger.isEnabledFor(Level.INFO)
								&& loggerStartUp.isInfoEnabled()) {
							loggerStartUp.info("<<populateModels() Adding Classinoformation for Model: "
									+ modelName);
							List cls = partitionExtensions.getClassExtensions();
							for (int j = 0;
									j < cls.size(); j++) {
								ClassExtension clsInfo = (ClassExtension) cls
										.get(j);
								loggerStartUp.info("<<            Adding Extension to : "
												+ clsInfo.getName());
							}
						}
					}
					
					
					modelAssociation.addModel(model);
					config.addModel(model);

				}

				config.addModelAssociation(modelAssociation);
			}
					} catch (ConfigurationException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}

			throw e;
		} catch (TaException te) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, te);
			}

			throw te;
		}
	}

	/**
	 * @param currentApp
	 * 			The Application to be populated.
	 * @throws ClassInformationException if an exception occurs.
	 * @throws ClassNotFoundException if an exception occurs.
	 */
	protected void populateApplication(Application currentApp)
			throws ClassInformationException, ClassNotFoundException {
		try 
		{
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<" + "populateClassInformation()");
			}

			ModelAssociation modelAssociation = null;
			Model model = null;

			PartitionClassInformation partitionClassInformation = null;
			List classInformations = null;
			ClassInformation classInformation = null;

			List partitionClassInformationList = null;
			List models = null;
			boolean populatedClassinformation = false;

			Collection modelAssociations = config.getAllModelAssociation()
					.values();
			Iterator iter = modelAssociations.iterator();
			while (iter.hasNext()) {
				modelAssociation = (ModelAssociation) iter.next();
				models = modelAssociation.getModels();
				for (int k = 0; k < models.size(); k++) {
					model = (Model) models.get(k);
					partitionClassInformationList = model
							.getPartitionClassInformationList();
					for (int i = 0; i < partitionClassInformationList.size(); i++) {
						partitionClassInformation = (PartitionClassInformation) partitionClassInformationList
								.get(i);
						classInformations = partitionClassInformation
								.getClassInformations();
						for (int j = 0; j < classInformations.size(); j++) {
							classInformation = (ClassInformation) classInformations
									.get(j);
							populateClassInformation(classInformation);
							if (!populatedClassinformation) {
								populatedClassinformation = true;
							}
						}
					}
				}
				// Add model PartitionPersistence to the mappedApplication.
				currentApp.addModelAssociation(modelAssociation);
			}

			// classInformationManagerImpl is set only by the two-argument constructor. When the
			// one-argument constructor was used, this line throws a NullPointerException.
			classInformationManagerImpl.addApplicationInformation(currentApp);

			// For applications NOT using a model, then there will be no
			// PartitionClassInformation entries so all Class Informations will need
			// to be assigned manually.
			if (!populatedClassinformation) {
				List clsInfos = config.getClassInformations();

				for (int i = 0; i < clsInfos.size(); i++) {
					ClassInformation cls = (ClassInformation) clsInfos.get(i);
					populateClassInformation(cls);
				}
			}

			if (logger.isEnabledFor(Level.DEBUG)) {
				logger.debug("Start- - - - - Known ParitionPersistences for "
								+ "Application "
								+ currentApp.getName()
								+ " - - - - -Start\n");
				for (int i = 0; i < currentApp.getModelAssociations()
						.size(); i++) {
					logger
							.debug(currentApp
									.getModelAssociations().get(i)
									.toString()
									+ "\n");
				}

				logger
						.debug("End- - - - - Known ParitionPersistences for "
								+ "Application "
								+ currentApp.getName()
								+ " - - - - -End\n");

				logger
						.debug("Start- - - - - Parsed Models  - - - - -Start\n");
				for (int i = 0; i < config.getModels().size(); i++) {
					logger.debug(config
							.getModels().get(i).toString()
							+ "\n");
				}

				logger.debug("End- - - - - Parsed Models  - - - - -End\n");
			}
		} catch (ClassInformationException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}

			throw e;
		} catch (ClassNotFoundException cnf) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, cnf);
			}

			throw cnf;
		}
	}

	/**
	 * @param classInformation 
	 * 			Populates the provided ClassInformation object.
	 * @throws ClassInformationException if an exception occurs.
	 * @throws ClassNotFoundException if an exception occurs.
	 */
	private void populateClassInformation(ClassInformation classInformation)
			throws ClassInformationException, ClassNotFoundException {
		try {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<"
						+ "populateClassInformation(ClassInformation "
						+ "classInformation = " + classInformation + ")");
			}

			BoProperties boProperties = classInformation.getBoProperties();
			classInformation.addToClassInformations();

			// The parent class id string has to parse as an int, or NumberFormatException escapes
			// the declared exceptions.
			classInformation.setBaseClassId(Integer.parseInt(boProperties
					.getParentClassIdAsString()));

		} catch (ClassInformationException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}

			throw e;
		}
	}

	/**
	 * Passes the characters to the current XmlElement.
	 * If currentElement == null ... 
	 * ignore - no action required on calling this method for XmlParser
	 * @param buf The characters to be processed.
	 * @param offset The offset of the first character to be processed.
	 * @param len The number of characters to be processed.
	 * @throws SAXException if an exception occurs.
	 */
	public void characters(char[] buf, int offset, int len) throws SAXException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "characters(char buf [] = " + buf
					+ ", int offset = " + offset + ", int len = " + len + ")");
		}

		if (currentElement != null) {
			currentElement.characters(buf, offset, len);
		}
	}

	/**
	 * Initializes the tagToXml and Setup the handler for each kind of tag that
	 * will be parsed.
	 */
	private void init() {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "init()");
		}

		XmlElement element = null;

		tagToXml.put("taconfiguration", XmlConfiguration.class);
		tagToXml.put("user", XmlUser.class);
		tagToXml.put("host", XmlHost.class);
		tagToXml.put("application", XmlApplication.class);
		tagToXml.put("category", XmlCategory.class);
		tagToXml.put("group", XmlGroup.class);
		tagToXml.put("elementlink", XmlElementLink.class);
		// Both AttributeInformation and EnumAttributeInformation map to XmlAttribute in
		// objectToXml below, so the reverse lookup of the "attribute" tag is not one-to-one.
		tagToXml.put("property", XmlProperty.class);
		tagToXml.put("value", XmlValue.class);
		tagToXml.put("environment", XmlEnvironment.class);
		tagToXml.put("neighbourhood", XmlNeighbourhood.class);
		tagToXml.put("neighbourhoodlink", XmlNeighbourhoodLink.class);

		tagToXml.put("partitionclasses", XmlPartitionClasses.class);
		tagToXml.put("partitionenums", XmlPartitionEnums.class);
		tagToXml.put("enum", XmlEnum.class);
		tagToXml.put("boe", XmlBo.class);
		tagToXml.put("boproperties", XmlBoProperties.class);
		tagToXml.put("attribute", XmlAttribute.class);
		tagToXml.put("association", XmlAssociation.class);
		tagToXml.put("method", XmlMethod.class);
		tagToXml.put("parameter", XmlParameter.class);
		tagToXml.put("datatype", XmlDataType.class);
		tagToXml.put("mapping", XmlMapping.class);
		tagToXml.put("direction", XmlDirection.class);
		tagToXml.put("throws", XmlThrows.class);
		tagToXml.put("modifier", XmlModifier.class);
		tagToXml.put("partitioninfo", XmlModel.class);
		tagToXml.put("partitionpersistence", XmlModelAssociation.class);
		tagToXml.put("persistenceservice", XmlPersistenceService.class);
		tagToXml.put("partitionextensions",
				XmlPartitionExtensions.class);
		tagToXml.put("BusinessObjectService",
				XmlBusinessObjectService.class);

		tagToXml.put("PackageDefinitions", XmlPackageDefinitions.class);
		tagToXml.put("package", XmlPackage.class);
		tagToXml.put("exception", XmlException.class);
		tagToXml.put("exDataMember", XmlExDataMember.class);
		tagToXml.put("serviceMethod", XmlServiceMethod.class);
		tagToXml.put("description", XmlDescription.class);
		tagToXml.put("classextension", XmlClassExtension.class);

		objectToXml.put(Configuration.class, XmlConfiguration.class);
		objectToXml.put(User.class, XmlUser.class);
		objectToXml.put(Application.class, XmlApplication.class);
		objectToXml.put(Host.class, XmlHost.class);
		objectToXml.put(Group.class, XmlGroup.class);
		objectToXml.put(Category.class, XmlCategory.class);
		objectToXml.put(Property.class, XmlProperty.class);
		objectToXml.put(Environment.class, XmlEnvironment.class);
		objectToXml.put(Neighbourhood.class, XmlNeighbourhood.class);

		objectToXml.put(PartitionClassInformation.class,
				XmlPartitionClasses.class);
		objectToXml.put(PartitionExtensions.class,
				XmlPartitionExtensions.class);
		objectToXml.put(PartitionEnums.class, XmlPartitionEnums.class);
		objectToXml.put(EnumInformation.class, XmlEnum.class);
		objectToXml.put(ClassInformation.class, XmlBo.class);
		objectToXml.put(BoProperties.class, XmlBoProperties.class);
		objectToXml.put(AttributeInformation.class, XmlAttribute.class);
		objectToXml.put(EnumAttributeInformation.class, XmlAttribute.class);
		objectToXml.put(RelInformation.class, XmlAssociation.class);
		objectToXml.put(MethodInformation.class, XmlMethod.class);
		objectToXml.put(ParameterInformation.class, XmlParameter.class);
		objectToXml.put(DataType.class, XmlDataType.class);
		objectToXml.put(Mapping.class, XmlMapping.class);
		objectToXml.put(Direction.class, XmlDirection.class);
		objectToXml.put(Model.class, XmlModel.class);
		objectToXml.put(ModelAssociation.class,
				XmlModelAssociation.class);
		objectToXml.put(BusinessObjectService.class,
				XmlBusinessObjectService.class);
		objectToXml.put(PackageDefinitions.class,
				XmlPackageDefinitions.class);
		objectToXml.put(PackageElement.class, XmlPackage.class);
		objectToXml.put(ExceptionElement.class, XmlException.class);
		objectToXml.put(ExceptionDataMember.class, XmlExDataMember.class);
		objectToXml.put(ServiceMethod.class, XmlServiceMethod.class);
		objectToXml.put(ClassExtension.class, XmlClassExtension.class);
	}

	/**
	 * Creates and returns an xml element of the given class.  If an XmlElement
	 * with a given id can not be found in the current HashMap then a new
	 * XmlElement of the given class is instantiated.  The XmlElement will be
	 * added to the current neighbourhood's HashMap with the given id as a key.
	 * 
	 * @param cls
	 *            The type of XmlElement to be created.
	 * @param id
	 *            The id of the xml element to be returned.
	 * @param neighbourhood
	 *            The name of the neighbourhood, or null for the current one.
	 * @throws ConfigurationException
	 *            An exception could be thrown while instantiating an XmlElement
	 *            but this is mended by specifically checking instantiation and
	 *            illegal access exceptions and by checking whether the
	 *            XmlElement can be found in the hashtable.
	 * @return   The XmlElement from the current neighbourhood's HashMap
	 *          that has the specified id.
	 */
	public XmlElement createXmlElementWithId(Class cls, int id,
			String neighbourhood) throws ConfigurationException {

		XmlElement xmlElement = null;
		try {

			Neighbourhood nhood = null;
			if (neighbourhood == null) {
				nhood = currentNeighbourhood;
			} else {
				// A named neighbourhood unknown to the configuration gives a null key, so its
				// elements share the table stored under null.
				nhood = config.getNeighbourhood(neighbourhood);
			}

			// NEIGHBOURHOOD_TO_TABLE is static, so id tables are shared by every XmlParser
			// instance and persist from one parse to the next. A neighbourhood seen for the first
			// time gets an empty table.
			HashMap idToXml = (HashMap) NEIGHBOURHOOD_TO_TABLE.get(nhood);
			if (idToXml == null) {
				NEIGHBOURHOOD_TO_TABLE.put(nhood, new HashMap());
				idToXml = (HashMap) NEIGHBOURHOOD_TO_TABLE.get(nhood);
			}

			// An id of -1 means the tag had no "id" attribute. Such elements are never looked up
			// or stored, so each one is a fresh instance.
			if (id != -1) {
				Integer idKey = new Integer(id);
				if (idToXml.containsKey(idKey)) {
					xmlElement = (XmlElement) idToXml.get(idKey);
				}
			}

			// An element found under the same id in this neighbourhood is reused, so a later tag
			// with a duplicate id resolves to the first element and cls is not checked against its
			// type.
			if (xmlElement == null) {
				// A null class is only an error when the id is not already registered. Callers
				// that pass null can therefore only fetch existing elements.
				if (cls == null) {
					Object[] args = new Object[2];

					args[0] = new Integer(id);
					args[1] = "Exception while trying to create xml element with id"
							+ id;
					LocalizedMessage lm = new LocalizedMessage(
							"CFG_ID_NOT_FOUND", args);

					throw new ConfigurationException(lm);
				}

				try {
					xmlElement = (XmlElement) cls.newInstance();
				} catch (InstantiationException e) {
					throw new ConfigurationException(e,
					                new LocalizedMessage("CFG_INSTANTIATION_ERROR",
					                              "Exception while trying to create xml element with id" + id));
				} catch (IllegalAccessException e) {
					throw new ConfigurationException(e,
							new LocalizedMessage("CFG_ILLEGAL_ACCESS_PARSER",
									"Exception while trying to create xml element with id" + id));
				}

				xmlElement.setResolver(this);
				// Only elements with an id are registered, so later tags can refer to them.
				if (id != -1) {
					idToXml.put(new Integer(id), xmlElement);
				}
			}
		} catch (ConfigurationException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(Level.ERROR, e);
			}

			throw e;
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "createXmlElementWithId(Class cls = " + cls
					+ ", int id = " + id + ", String neighbourhood = "
					+ neighbourhood + "), return = " + xmlElement);
		}

		return xmlElement;
	}

	/**
	 * Creates and returns an XmlElement for the given ConfigurationElement.
	 * The returned XmlElement will be of the type mapped to the
	 * ConfigurationElement's class (or nearest superclass) and will hold the
	 * ConfigurationElement.  
	 * 
	 * @param ce
	 *            The ConfigurationElement from which an XmlElement will be
	 *            created for.
	 * @return xmlElement The newly created XmlElement for the given
	 *          ConfigurationElement, registered with this XmlParser.
	 */
	public XmlElement createXmlElementFromConfigurationElement(
			ConfigurationElement ce) {

		// Returns the XmlElement that writes this ConfigurationElement, assigning it a
		// neighbourhood-unique id first when it has none.
		XmlElement xmlElement = null;

		Integer id = ce.getId();
		Neighbourhood nhood = ce.getNeighbourhood();
		// Elements without an id take the neighbourhood's next unique id, and the counter moves on
		// by one. For example, uniqueId 7 gives the element id 7 and leaves the counter at 8.
		if (id == null && nhood != null) {
			int i = nhood.getUniqueId();
			id = new Integer(i++);
			nhood.setUniqueId(i);
			ce.setId(id);
		}

		Class ceClass = ce.getClass();
		Class xmlClass = null;
		// Walks up the superclass chain until a mapping is found. Object.class has no entry, so
		// the loop keeps looking up Object's mapping and never ends if no class in the chain is
		// mapped.
		while (xmlClass == null) {
			xmlClass = (Class) objectToXml.get(ceClass);
			if (xmlClass == null && ceClass != Object.class) {
				ceClass = ceClass.getSuperclass();
			}
		}

		// If newInstance fails, xmlElement stays null and the next line throws a
		// NullPointerException instead of the caught exception.
		if (xmlClass != null) {
			try {
				xmlElement = (XmlElement) xmlClass.newInstance();
			} catch (InstantiationException e) {
				// Errors are not recoverable so ignore exceptions here.
			} catch (IllegalAccessException e) {
				// Errors are not recoverable so ignore exceptions here.
			}

			xmlElement.setConfigurationElement(ce);
			xmlElement.setResolver(this);
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<"
					+ "createXmlElementFromConfigurationElement(ConfigurationElement "
					+ "ce = " + ce + "), return = " + xmlElement);
		}

		return xmlElement;
	}

	/**
	 * Saves the Configuration object associated to this parser.
	 * Should be called after parsing has completed, otherwise
	 * unpredictable things are likely to happen.
	 */
	public void save() throws ConfigurationException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "save()");
		}

		// Writing starts at indentation level 1 from the root Configuration element.
		XmlElement xmlElement = createXmlElementFromConfigurationElement(config);
		xmlElement.setResolver(this);
		xmlElement.toXml(1);
	}

	/**
	 * Returns the XmlElement class from the tagToXml hashmap that matches the tag name.
	 * 
	 * @param name the tag name.
	 * @return the XmlElement class that matches the name param.
	 */
	public Class getClass(String name) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "getClass(String name = " + name
					+ "), return = " + (Class) tagToXml.get(name));
		}
		return (Class) tagToXml.get(name);
	}

	/**
	 * Get the id number for the current tag from its "id" attribute.
	 * 
	 * @param attrs
	 *            The current list of attributes.
	 * @return id  The id number for the current tag, or -1 if there is none.
	 */
	public int getId(Attributes attrs) {

		// A non-numeric id attribute throws NumberFormatException, which is not a SAXException,
		// out of startElement.
		String idString = attrs.getValue("id");
		int id = -1;

		if (idString != null) {
			id = Integer.parseInt(idString);
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "getId(Attributes attrs = " + attrs
					+ "), return = " + id);
		}

		return id;
	}

	/**
	 * Gets the id for the specified XmlElement by returning the
	 * id of the ConfigurationElement associated with that XmlElement.
	 * 
	 * @param xmlElement
	 *            The XmlElement from which to get the id.
	 * @return id The id of the XmlElement, or -1 if the element has no
	 *         ConfigurationElement
	 */
	public int getId(XmlElement xmlElement) {
		int id = -1;
		ConfigurationElement ce = xmlElement.getConfigurationElement();
		if (ce != null) {
			// This assumes every ConfigurationElement attached to an XmlElement already has an id.
			// A null id throws a NullPointerException.
			Integer iid = ce.getId();
			id = iid.intValue();
		}

		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "getId(XmlElement xmlElement = " + xmlElement
					+ "), return = " + id);
		}
		return id;
	}

	/**
	 * Has not been implemented completely and should not be used.
	 * 
	 * @param id the id of object to retrieve.
	 * @return always null.
	 */
	public Object resolve(int id) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "resolve(int id = " + id + "), return = null");
		}

		return null;
	}

	/**
	 * Adds an object to the currently used HashMap.
	 * 
	 * @param id
	 *            the id to be added.
	 * @param obj
	 *            the Object to be added to the currentIdToXml HashMap.
	 */
	public void add(int id, Object obj) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "add(int id = " + id + ", Object obj = " + obj
					+ ")");
		}
		// This writes to the instance field currentIdToXml, not to the neighbourhood table that
		// getCurrentIdToXml returns, so ids added here are not visible to getObject or
		// containsElement.
		currentIdToXml.put(new Integer(id), obj);
	}

	/**
	 * Returns true if the specified element is in the neighbourood's HashMap.
	 * 
	 * @param neighbourhood
	 *            the neighbourhood in use.
	 * @param id
	 *            the id being referenced.
	 * @return boolean   Whether the id was found within the HashMap.
	 * @throws ConfigurationException
	 *             If the neighbourhood has not been previously parsed and
	 *             hence cannot be found in the configuration.
	 */
	public boolean containsElement(String neighbourhood, Integer id)
			throws ConfigurationException {
		// An unknown name, or a neighbourhood whose file has not been parsed yet, has no table and
		// causes CFG_REF_TO_NEIGH_NOT_IN_ENV. References can therefore only point to
		// neighbourhoods parsed earlier.
		Neighbourhood nhood = config.getNeighbourhood(neighbourhood);

		HashMap idToXml = (HashMap) NEIGHBOURHOOD_TO_TABLE.get(nhood);
		if (idToXml != null) {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<"
						+ "containsElement(String neighbourhood = "
						+ neighbourhood + ", Integer id = " + id
						+ "), return = " + idToXml.containsKey(id));
			}
			return idToXml.containsKey(id);
		}

		Object[] args = { neighbourhood };
		LocalizedMessage lm = new LocalizedMessage(
				"CFG_REF_TO_NEIGH_NOT_IN_ENV", args);
		ConfigurationException ce = new ConfigurationException(lm);
		
		if (logger.isEnabledFor(Level.ERROR)) {
			logger.error(Level.ERROR, ce);
		}

		throw ce;
	}

	/**
	 * Returns the object from the given neighbourhood's HashMap that is
	 * associated with the specified id.
	 * 
	 * @param neighbourhood
	 *            the neighbourhood used.
	 * @param id
	 *            the id to find within the neighbourhood's HashMap.
	 * @return Object id value or null if the id was not found
	 * @throws ConfigurationException If the neighbourhood was not found in
	 *         the configuration.
	 */
	public Object getObject(String neighbourhood, Integer id)
			throws ConfigurationException {

		Neighbourhood nhood = config.getNeighbourhood(neighbourhood);

		HashMap idToXml = (HashMap) NEIGHBOURHOOD_TO_TABLE.get(nhood);
		if (idToXml != null) {
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("<<" + "getObject(String neighbourhood = "
						+ neighbourhood + ", Integer id = " + id
						+ "), return = " + idToXml.get(id));
			}
			// A known neighbourhood with an unregistered id returns null rather than throwing.
			return idToXml.get(id);
			}

		Object[] args = { neighbourhood };
		LocalizedMessage lm = new LocalizedMessage(
				"CFG_REF_TO_NEIGH_NOT_IN_ENV", args);
		ConfigurationException ce = new ConfigurationException(lm);

		if (logger.isEnabledFor(Level.ERROR)) {
			logger.error(Level.ERROR, ce);
		}

		throw ce;
	}

	/**
	 * Calls SaxParser with File param.
	 **/
	private static void callSAXParser(XMLReader xmlReader, File file)
	        throws ConfigurationException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<<" + "callSaxParser(XMLReader xmlReader="
					+ xmlReader + ", File file=" + file + ")");
		}

		try {
			// I/O failures while opening the file are reported with the CFG_IO_PARTITIONCLASSES
			// message, whatever kind of file it is.
			InputSource input = XmlUtils.createInputSource(file);
			callSAXParser(xmlReader, input);
		} catch (IOException ioe) {
			String extraInfo = "Exception while trying to call Sax Parser";
			Object[] args = { file.getAbsolutePath(), extraInfo };
			ConfigurationException ce = new ConfigurationException(ioe,
					new LocalizedMessage("CFG_IO_PARTITIONCLASSES", args));

			if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(Level.ERROR, ce);
			}

			throw ce;
		}
	}

	/**
	 * Calls SaxParser with InputSource param.
	 **/
	private static void callSAXParser(XMLReader xmlReader, InputSource input)
	        throws ConfigurationException {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(
			        "<<" + "callSaxParser(XMLReader xmlReader=" + xmlReader + ", InputSource input=" + input.getSystemId() + ")");
		}

		try {
			// SAX failures, including those raised by the handler callbacks, are wrapped as
			// CFG_SAX_EXCEPTION with the source's system id.
			xmlReader.parse(input);
		} catch (IOException ioe) {
			String extraInfo = "Exception while trying to call Sax Parser";
			Object[] args = { input.getSystemId(), extraInfo };
			ConfigurationException ce = new ConfigurationException(ioe,
					new LocalizedMessage("CFG_IO_PARTITIONCLASSES",	args));

			if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(Level.ERROR, ce);
			}

			throw ce;
		} catch (SAXException sax) {
			String extraInfo = "Exception while trying to call Sax Parser";
			Object[] args = { input.getSystemId(), extraInfo };
			ConfigurationException ce = new ConfigurationException(sax,
					new LocalizedMessage("CFG_SAX_EXCEPTION", args));

			if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(Level.ERROR, ce);
			}

			throw ce;
		}
	}
}
