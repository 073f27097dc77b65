/*
 * Converts a DataMoveConfig to and from an XML document with StAX, writing through an
 * XMLStreamWriter and reading back through one or several XMLEventReaders. The write methods emit
 * the children of a datamove-config root in a fixed order. The read side walks that same order
 * with one check per element: if-blocks consume optional single elements and while-loops consume
 * repeated ones, so both sides must be changed together. Public entry points cover a String, one
 * File or several Files; they open and close the StAX objects and turn IO and stream errors into
 * DataMoveMarshallingException. A static dictionary of allowed element names is refilled before
 * each read and lets checkStartElementValid reject unknown tags.
 */
package com.brivelio.ta.datamove.xml;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.SecurityRelInfo;
import com.brivelio.ta.datamove.datatype.DatatypeConverter;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.xml.StaxUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Every member is static, so the class is used without instances. The only mutable state is
 * configDictionary, which every call shares.
 */
public class DataMoveConfigMarshaller {
    /**
     * Every logging call in this class is wrapped in an isInfoEnabled check. Without INFO enabled,
     * the messages are never built, so the config's string form is not computed.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DataMoveConfigMarshaller.class.getName()));

	/**
	 * These are the local element names used by both the write and the read methods. Renaming a
	 * constant changes the tag that is written and the tag that is expected at the same time, so
	 * documents carrying the old tag would no longer match it.
	 */
	final static String DATAMOVE_CONFIG = "datamove-config";
	final static String VERSION = "version";
	final static String TA_EXPORT_VERSION = "ta-export-version";
	final static String CREATION_DATE = "creation-date";
	final static String USER_CREATED_BY = "user-created-by";
    final static String HOST_CREATED_ON = "host-created-on";
    final static String DATABASE_EXPORTED_FROM = "database-exported-from";
    final static String ABORT_IF_UPDATE = "abort-if-update";
    final static String DISABLE_ENUM_INSTANCE_STRICT_NAME_CHECK = "disable-enum-instance-strict-name-check";
	final static String REPORT_ONLY = "report-only";
	final static String ROOT_BUSINESS_OBJECTS = "root-business-objects";
	final static String ENUMS = "enums";
	final static String BO_KEY_ATTRIBUTE = "bo-key-attribute";
	final static String BO_KEY_PLUGIN = "bo-key-plugin";
	final static String REL_PROPERTIES = "rel-properties"; // TODO: merge EXCLUDE_REL and EXCLUDE and DELETE_ON_IMPORT?
	final static String EXCLUDE = "exclude";
	final static String EXCLUDE_REL = "exclude-rel"; 
	final static String SECURITY_REL = "security-rel";
	final static String VETO_BO_BY_CLASSID = "veto-bo-by-classid";
	final static String DATA_EXPORT_LISTENERS = "data-export-listeners";
	final static String DATA_IMPORT_LISTENERS = "data-import-listeners";
	final static String BO_EXPORT_LISTENERS = "bo-export-listeners";
	final static String BO_IMPORT_LISTENERS = "bo-import-listeners";
	final static String PROGRESS_LISTENERS = "progress-listeners";
	final static String OID = "oid";
	final static String PERSISTENCE_NAME = "persistence-name";
	final static String DOMAINS = "domains";
	final static String DOMAIN_ID = "domain-id";
	final static String CLASS_ID = "class-id";
	final static String KEY_ATTRIBUTE = "key-attribute";
	final static String PLUGIN_CLASS = "plugin-class";
	final static String REL_NAME = "rel-name";
	final static String OWNER_CLASS_ID = "owner-class-id";
	final static String DELETE_ON_IMPORT = "delete-on-import";
	final static String APP_BO_CLASS_ID = "app-bo-class-id";
	final static String C_SEC_ATTRIBUTE = "c-sec-attribute";
	final static String I_SEC_ATTRIBUTE = "i-sec-attribute";
	final static String CLASS_NAME = "class-name";
    final static String ALLOW_PRUNED_REL_UPDATE = "allow-pruned-rel-update";
	final static String BUSINESS_OBJECTS = "business-objects";
	
	enum configdefinitions{DATAMOVE_CONFIG, VERSION}

    /**
     * Write individual elements to the passed in XMLStreamWriter using the definitions of the DataMoveConfig
     * 
     * @param xmlWriter
     * @param config
     * @throws XMLStreamException
     */
	static void writeConfigToXMLStreamWriter(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
	    // Writes only the datamove-config element and its children, with no XML declaration;
	    // writeConfigDocumentToXMLStreamWriter adds that around this call. The child order here is
	    // the order populateConfigFromEachXMLEventReader checks for, so a new element must be
	    // placed at the same position on both sides.
	    if(LOGGER.isInfoEnabled()){LOGGER.info("writeConfigToXMLStreamWriter(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}

		// DataMoveConfig root element
		xmlWriter.writeStartElement(DATAMOVE_CONFIG);
		
		// Header values are written only when non-null. The reader treats each of these elements
		// as optional, so leaving one out is how a null value survives a round trip.
		if(config.getVersion()!=null){
			xmlWriter.writeStartElement(VERSION);
			xmlWriter.writeCharacters(DatatypeConverter.toStringString(config.getVersion()));
			xmlWriter.writeEndElement();
		}
		
		if(config.getTaExportVersion()!=null){
			xmlWriter.writeStartElement(TA_EXPORT_VERSION);
			xmlWriter.writeCharacters(DatatypeConverter.toStringString(config.getTaExportVersion()));
			xmlWriter.writeEndElement();
		}

		// The date goes through toStringDateTime, and readCreationDate parses it back with
		// parseDateTime. The two formats must agree, or reading the document fails with
		// DM_ELEMENT_HAS_INCORRECT_FORMAT.
		if(config.getCreationDate()!=null){
			xmlWriter.writeStartElement(CREATION_DATE);
			xmlWriter.writeCharacters(DatatypeConverter.toStringDateTime(config.getCreationDate()));
			xmlWriter.writeEndElement();
		}
		
		if(config.getUserCreatedBy()!=null){
			xmlWriter.writeStartElement(USER_CREATED_BY);
			xmlWriter.writeCharacters(DatatypeConverter.toStringString(config.getUserCreatedBy()));
			xmlWriter.writeEndElement();
		}

        if(config.getHostCreatedOn()!=null){
        	xmlWriter.writeStartElement(HOST_CREATED_ON);
        	xmlWriter.writeCharacters(DatatypeConverter.toStringString(config.getHostCreatedOn()));
        	xmlWriter.writeEndElement();
        }

        if(config.getDatabaseExportedFrom()!=null){
        	xmlWriter.writeStartElement(DATABASE_EXPORTED_FROM);
        	xmlWriter.writeCharacters(DatatypeConverter.toStringString(config.getDatabaseExportedFrom()));
        	xmlWriter.writeEndElement();
        }

        // The three boolean flags are written unconditionally, so every document from this writer
        // carries them even when their value is false.
        xmlWriter.writeStartElement(ABORT_IF_UPDATE);
        xmlWriter.writeCharacters(DatatypeConverter.toStringBoolean(config.isAbortIfUpdate()));
        xmlWriter.writeEndElement();

        xmlWriter.writeStartElement(DISABLE_ENUM_INSTANCE_STRICT_NAME_CHECK);
        xmlWriter.writeCharacters(DatatypeConverter.toStringBoolean(config.isDisableEnumInstanceStrictNameCheck()));
        xmlWriter.writeEndElement();

		xmlWriter.writeStartElement(REPORT_ONLY);
		xmlWriter.writeCharacters(DatatypeConverter.toStringBoolean(config.isReportOnly()));
		xmlWriter.writeEndElement();
		
		// The root-business-objects wrapper is always written. With an empty OID array it is an
		// empty element, and readRootBOs then adds nothing.
		xmlWriter.writeStartElement(ROOT_BUSINESS_OBJECTS);
		writeRootBOs(xmlWriter, config);
		xmlWriter.writeEndElement();
		
		// This section, and each one after it, may write nothing when the config holds no matching
		// entries. The reader copes with that because every later section is tested by element
		// name.
		writeEnumsConfig(xmlWriter, config);
		
		writeBOKeyAttributes(xmlWriter, config);
            
		writeBOKeyPlugins(xmlWriter, config);
		
		// Excluded rels and no-delete-on-import rels share one rel-properties element type. They
		// are written before the allow-pruned, security and veto entries, the same order in which
		// the reader's while-loops consume them.
		writeRelProperties(xmlWriter, config);
		
		writeAllowPrunedRelsUpdate(xmlWriter, config);
			
		writeSecurityRels(xmlWriter, config);
  
		writeVetoBOByClassID(xmlWriter, config);
		
		// Each listener kind gets its own wrapper. An empty list writes no wrapper, and the reader
		// then skips that kind's block.
		writeListeners(xmlWriter, DATA_EXPORT_LISTENERS, config.getDataExportListenerClassNames());

		writeListeners(xmlWriter, DATA_IMPORT_LISTENERS, config.getDataImportListenerClassNames());

		writeListeners(xmlWriter, BO_EXPORT_LISTENERS, config.getBOExportListenerClassNames());

		writeListeners(xmlWriter, BO_IMPORT_LISTENERS, config.getBOImportListenerClassNames());

        writeListeners(xmlWriter, PROGRESS_LISTENERS, config.getProgressListenerClassNames());

        // End of DataMoveConfig root element
		xmlWriter.writeEndElement();
		
	    if(LOGGER.isInfoEnabled()){LOGGER.info("writeConfigToXMLStreamWriter(XMLStreamWriter, DataMoveConfig) - end");}
	}

	/**
	 * Writes an enums element holding persistence-name and a domains element of domain-id
	 * children. The whole section depends on the persistence name alone: when it is null, any enum
	 * domain IDs in the config are not written either.
	 */
	private static void writeEnumsConfig(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeEnumsConfig(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}
		if (config.getEnumPersistenceName() != null){
			xmlWriter.writeStartElement(ENUMS);

			    xmlWriter.writeStartElement(PERSISTENCE_NAME);
			        xmlWriter.writeCharacters(config.getEnumPersistenceName());
	    	    xmlWriter.writeEndElement();
	        	    
    	        xmlWriter.writeStartElement(DOMAINS);
    		
		        writeDomainIds(xmlWriter, config);
    	    
    	        xmlWriter.writeEndElement();
	     
	        xmlWriter.writeEndElement();
		}
        else if(LOGGER.isInfoEnabled()){LOGGER.info("writeEnumsConfig(XMLStreamWriter, DataMoveConfig) - Not writing enums config, because enum persistence name in DataMoveConfig is null");}

        if(LOGGER.isInfoEnabled()){LOGGER.info("writeEnumsConfig(XMLStreamWriter, DataMoveConfig) - end");}
	}

	/**
	 * Called after the enums start tag has been consumed. It requires persistence-name and then
	 * domains; a null result from either search raises DM_ELEMENT_IS_EXPECTED_INSIDE, naming the
	 * child and enums.
	 */
	private static void readEnumsConfig(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readEnumsConfig(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

		// read PERSISTENCE_NAME
		if (StaxUtils.proceedUntilStartElement(xmlReader, PERSISTENCE_NAME) == null) {
            Object[] exceptionArgs = {PERSISTENCE_NAME, ENUMS};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
		}

		String persistencName = StaxUtils.readCharacters(xmlReader);
		config.setEnumPersistenceName(persistencName);
		
		// read DOMAIN IDs
		if (StaxUtils.proceedUntilStartElement(xmlReader, DOMAINS) == null) {
            Object[] exceptionArgs = {DOMAINS, ENUMS};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
		}
		
		// Each pass moves to the next start or end tag. Every domain-id's own end tag is consumed
		// at the bottom of the loop, so the first end tag met here is the one closing domains, and
		// that ends the loop.
		boolean done = false;
		List<Integer> domainIds = new LinkedList<Integer>();
		while (!done){

			XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
			if (event.isEndElement()) {
				done = true;
				continue;
			}
			
			// If this element's name is not DOMAIN_ID
			StartElement startElement = event.asStartElement();
			// Only domain-id children are accepted inside domains. Any other element aborts the
			// read with DM_ONLY_ELEMENTS_ARE_ALLOWED_IN.
			if (!startElement.getName().getLocalPart().equals(DOMAIN_ID)) {
	            Object[] exceptionArgs = {DOMAIN_ID, DOMAINS};
	            throw new DataMoveMarshallingException(
	                new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs)
	            );
			}
			
			String domainId = StaxUtils.readCharacters(xmlReader);
			domainIds.add(DatatypeConverter.parseInteger(domainId));

			// Skips past the closing domain-id tag so that the next pass does not stop on it and
			// end the loop early.
			StaxUtils.proceedUntilAnyEndElement(xmlReader);
		}

		// Unboxes the collected Integers into the int[] that the config setter takes.
		int[] ids = new int[domainIds.size()];
		for (int i =0; i<domainIds.size(); i++) {
			ids[i] =  domainIds.get(i);
		}
		// The new IDs are appended to those already in the config rather than replacing them, so
		// several documents read into one config accumulate IDs. For example, existing {2}
		// followed by a document with domain-ids 4 and 9 gives {2, 4, 9}.
		int[] previousEnumDomainIDs=config.getEnumDomainIDs();
		int[] totalEnumDomainIDs=ArrayUtils.addAll(previousEnumDomainIDs,ids);
		config.setEnumDomainIDs(totalEnumDomainIDs);
		
        if(LOGGER.isInfoEnabled()){LOGGER.info("readEnumsConfig(XMLEventReader, DataMoveConfig) - end");}

	}

	/**
	 * The listeners list must be non-null, because size() is called on it. Each entry becomes one
	 * class-name child of the listenersTag wrapper, in list order.
	 */
	private static void writeListeners(XMLStreamWriter xmlWriter, String listenersTag, List<String> listeners) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeListeners(XMLStreamWriter xmlWriter="+xmlWriter+", String listenersTag="+listenersTag+", List<String> listeners="+listeners+") - start");}

		if (listeners.size()>0) {
			xmlWriter.writeStartElement(listenersTag);
			for (String className:listeners) {
				xmlWriter.writeStartElement(CLASS_NAME);
				xmlWriter.writeCharacters(DatatypeConverter.toStringString(className));
				xmlWriter.writeEndElement();
			}
			xmlWriter.writeEndElement();
		}
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeListeners(XMLStreamWriter, String, List<String>) - end");}

	}
	
	private static void writeVetoBOByClassID(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeVetoBOByClassID(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}

		// Writes one veto-bo-by-classid element per class ID, each holding a single class-id
		// child. This matches readVetoByClassId, which reads exactly one class-id per wrapper.
		for (Integer classId : config.getBoVetoByClassId()) {
		    xmlWriter.writeStartElement(VETO_BO_BY_CLASSID);
		        xmlWriter.writeStartElement(CLASS_ID);
		            xmlWriter.writeCharacters(DatatypeConverter.toStringInteger(classId));
		        xmlWriter.writeEndElement();
		    xmlWriter.writeEndElement();
		}
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeVetoBOByClassID(XMLStreamWriter, DataMoveConfig) - end");}

	}

	private static void writeSecurityRels(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeSecurityRels(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}

		// The three children are written in the order readSecurityRels searches for them:
		// app-bo-class-id, c-sec-attribute, then i-sec-attribute.
		for (SecurityRelInfo secRelInfo : config.getSecurityRels()) {
			xmlWriter.writeStartElement(SECURITY_REL);
               xmlWriter.writeStartElement(APP_BO_CLASS_ID);
                   xmlWriter.writeCharacters(DatatypeConverter.toStringInteger(secRelInfo.getAppBOClassID()));
               xmlWriter.writeEndElement();
               xmlWriter.writeStartElement(C_SEC_ATTRIBUTE);
                   xmlWriter.writeCharacters(DatatypeConverter.toStringString(secRelInfo.getCAttributeName()));
               xmlWriter.writeEndElement();
               xmlWriter.writeStartElement(I_SEC_ATTRIBUTE);
                   xmlWriter.writeCharacters(DatatypeConverter.toStringString(secRelInfo.getIAttributeName()));
               xmlWriter.writeEndElement(); 
            xmlWriter.writeEndElement(); 
		}
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeSecurityRels(XMLStreamWriter, DataMoveConfig) - end");}

	}

	/**
	 * Writes one rel-properties element per rel that is either excluded or marked for no delete on
	 * import. Each element carries the rel name, owner class ID and both flags, so a rel in both
	 * groups still appears only once.
	 */
	private static void writeRelProperties(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeRelProperties(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}

        // Records rels already written by the first loop. The second loop tests membership with
        // contains, so it relies on RelInformation equality.
        List<RelInformation> writtenRels = new ArrayList<>();

        // First write out all rels to exclude, and mark these rels as written as we go
		for (RelInformation relInfo : config.getExcludedRels()){
			String relName = null;
			int ownerClassID = -1;
			// A rel is identified by the role and class ID of its own side. Side FROM uses the
			// from role and from class ID; any other side value uses the to role and to class ID.
			if (relInfo.getSide() == RelInformation.FROM){
				relName = relInfo.getFromRole();
				ownerClassID = relInfo.getFromClassId();
			} else {
				relName = relInfo.getToRole();
				ownerClassID = relInfo.getToClassId();
			}
			// An excluded rel keeps whatever delete-on-import setting the config reports for it,
			// so both flags survive the round trip.
			boolean deleteOnImport = config.isRelDeleteOnImport(relInfo);
			
			xmlWriter.writeStartElement(REL_PROPERTIES);
		     	xmlWriter.writeStartElement(REL_NAME);
		     		xmlWriter.writeCharacters(DatatypeConverter.toStringString(relName));
		        xmlWriter.writeEndElement();
		     	xmlWriter.writeStartElement(OWNER_CLASS_ID);
		        	xmlWriter.writeCharacters(DatatypeConverter.toStringInteger(ownerClassID));
		        xmlWriter.writeEndElement();
		     	xmlWriter.writeStartElement(EXCLUDE);
		        	xmlWriter.writeCharacters(DatatypeConverter.toStringBoolean(true));
		        xmlWriter.writeEndElement();
		     	xmlWriter.writeStartElement(DELETE_ON_IMPORT);
		        	xmlWriter.writeCharacters(DatatypeConverter.toStringBoolean(deleteOnImport));
		        xmlWriter.writeEndElement();
		    xmlWriter.writeEndElement();
		    writtenRels.add(relInfo);
		}
		
		// Now write all other rels that are marked for no delete on import
		for (RelInformation relInfo : config.getRelsWithNoDeleteOnImport()){
		    // Skips rels the first loop already wrote. For example, a rel that is both excluded
		    // and in the no-delete list is written once, with exclude true and delete-on-import
		    // false.
		    if (writtenRels.contains(relInfo)) {
		        continue;
		    }

			String relName = null;
			int ownerClassID = -1;
			if (relInfo.getSide() == RelInformation.FROM){
				relName = relInfo.getFromRole();
				ownerClassID = relInfo.getFromClassId();
			} else {
				relName = relInfo.getToRole();
				ownerClassID = relInfo.getToClassId();
			}
			// The exclude flag is still asked of the config here rather than fixed to false, so
			// the written element states the config's current answer for this rel.
			boolean excluded = config.isRelExcluded(relInfo);
			
			xmlWriter.writeStartElement(REL_PROPERTIES);
		     	xmlWriter.writeStartElement(REL_NAME);
		     		xmlWriter.writeCharacters(DatatypeConverter.toStringString(relName));
		        xmlWriter.writeEndElement();
		     	xmlWriter.writeStartElement(OWNER_CLASS_ID);
		        	xmlWriter.writeCharacters(DatatypeConverter.toStringInteger(ownerClassID));
		        xmlWriter.writeEndElement();
		     	xmlWriter.writeStartElement(EXCLUDE);
		        	xmlWriter.writeCharacters(DatatypeConverter.toStringBoolean(excluded));
		        xmlWriter.writeEndElement();
		     	xmlWriter.writeStartElement(DELETE_ON_IMPORT);
		        	// Delete-on-import is fixed to false because every rel in this loop comes from
		        	// the no-delete-on-import list.
		        	xmlWriter.writeCharacters(DatatypeConverter.toStringBoolean(false));
		        xmlWriter.writeEndElement();
		    xmlWriter.writeEndElement();
		}

        if(LOGGER.isInfoEnabled()){LOGGER.info("writeExcludeRels(XMLStreamWriter, DataMoveConfig) - end");}
	}
	
	/**
	 * Allow-pruned entries carry only the rel name and owner class ID, chosen by side in the same
	 * way as in writeRelProperties, with no flags.
	 */
	private static void writeAllowPrunedRelsUpdate(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeAllowPrunedRelsUpdate(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}

		for (RelInformation relInfo : config.getAllowPrunedRelUpdatedRels()){
			String relName = null;
			int ownerClassID = -1;
			if (relInfo.getSide() == RelInformation.FROM){
				relName = relInfo.getFromRole();
				ownerClassID = relInfo.getFromClassId();
			} else {
				relName = relInfo.getToRole();
				ownerClassID = relInfo.getToClassId();
			}
			
			xmlWriter.writeStartElement(ALLOW_PRUNED_REL_UPDATE);
		     	xmlWriter.writeStartElement(REL_NAME);
		     		xmlWriter.writeCharacters(DatatypeConverter.toStringString(relName));
		        xmlWriter.writeEndElement();
		     	xmlWriter.writeStartElement(OWNER_CLASS_ID);
		        	xmlWriter.writeCharacters(DatatypeConverter.toStringInteger(ownerClassID));
		        xmlWriter.writeEndElement();
		    xmlWriter.writeEndElement();
		}

        if(LOGGER.isInfoEnabled()){LOGGER.info("writeExcludeRels(XMLStreamWriter, DataMoveConfig) - end");}
	}

	/**
	 * Writes one bo-key-plugin element per map entry, in the map's iteration order, pairing a
	 * class-id with a plugin-class. readBOKeyPlugins expects the children in that order.
	 */
	private static void writeBOKeyPlugins(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeBOKeyPlugins(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}

		for (Map.Entry<Integer, String> entry : config.getBOKeyPluginClasses().entrySet()) {
			Integer classId = entry.getKey();
			String keyClassName = entry.getValue();
			
			xmlWriter.writeStartElement(BO_KEY_PLUGIN);
			    xmlWriter.writeStartElement(CLASS_ID);
				    xmlWriter.writeCharacters(DatatypeConverter.toStringInteger(classId));
				xmlWriter.writeEndElement();
				xmlWriter.writeStartElement(PLUGIN_CLASS);
				    xmlWriter.writeCharacters(DatatypeConverter.toStringString(keyClassName));
				xmlWriter.writeEndElement();
	        xmlWriter.writeEndElement();
		}
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeBOKeyPlugins(XMLStreamWriter, DataMoveConfig) - end");}

	}

	/**
	 * Writes one bo-key-attribute element per map entry, in the map's iteration order. Each has a
	 * class-id followed by key-attribute, the order readBOKeyAttributes searches for.
	 */
	private static void writeBOKeyAttributes(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeBOKeyAttributes(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}

		for (Map.Entry<Integer, String> entry : config.getBOKeyAttributes().entrySet()) {
			Integer classId = entry.getKey();
			String keyAttribute = entry.getValue();
			
			xmlWriter.writeStartElement(BO_KEY_ATTRIBUTE);
			    xmlWriter.writeStartElement(CLASS_ID);
				    xmlWriter.writeCharacters(DatatypeConverter.toStringInteger(classId));
				xmlWriter.writeEndElement();
				xmlWriter.writeStartElement(KEY_ATTRIBUTE);
				    xmlWriter.writeCharacters(DatatypeConverter.toStringString(keyAttribute));
				xmlWriter.writeEndElement();
	        xmlWriter.writeEndElement();
		}
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeBOKeyAttributes(XMLStreamWriter, DataMoveConfig) - end");}

	}

	private static void writeRootBOs(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeRootBOs(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}

		// Each OID is written as its toString form, and readRootBOs rebuilds it with Oid.valueOf.
		// The round trip therefore needs valueOf to accept what toString produces. A null array
		// would fail in the for-each.
		Oid[] oids = config.getPersistentRootBusinessObjectOids();
		for (Oid id : oids) {
			xmlWriter.writeStartElement(OID);
				xmlWriter.writeCharacters(DatatypeConverter.toStringString(id.toString()));
			xmlWriter.writeEndElement();
		}
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeRootBOs(XMLStreamWriter, DataMoveConfig) - end");}

	}

	/**
	 * Called after the root-business-objects start tag has been consumed. It collects oid children
	 * until the closing wrapper tag and appends them to the config's existing root OIDs.
	 */
	private static void readRootBOs(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readRootBOs(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

		// read OIDs' list
		boolean done = false;
		List<Oid> rootBos = new LinkedList<Oid>();
		while (!done) {

			// The loop ends at the first end tag found. Each oid's own end tag is consumed at the
			// bottom of the loop, so that end tag is the one closing root-business-objects.
			XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
			if (event.isEndElement()) {
				done = true;
				continue;
			}
			
			// If this element's name is not OID
			StartElement startElement = event.asStartElement();
			// Only oid children are allowed inside the wrapper. Any other element raises
			// DM_ONLY_ELEMENTS_ARE_ALLOWED_IN.
			if (!startElement.getName().getLocalPart().equals(OID)) {
                Object[] exceptionArgs = {OID, ROOT_BUSINESS_OBJECTS};
                throw new DataMoveMarshallingException(
                    new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs)
                );
			}
			
			String oid = StaxUtils.readCharacters(xmlReader);
			// The text passes through parseString before Oid.valueOf builds the identifier.
			rootBos.add(Oid.valueOf(DatatypeConverter.parseString(oid)));
			
			// OID reading worked properly, proceed to the end of the element
			StaxUtils.proceedUntilAnyEndElement(xmlReader);
		}

		// Root OIDs are appended to, not swapped for, those already in the config, so reading
		// several files merges their roots. For example, two existing OIDs plus three read here
		// set five.
		Oid[] previousOids=config.getPersistentRootBusinessObjectOids();
		Oid[] rootOids=ArrayUtils.addAll(previousOids,rootBos.toArray(new Oid[rootBos.size()]));	
		config.setRootBusinessObjects(rootOids);
		
        if(LOGGER.isInfoEnabled()){LOGGER.info("readRootBOs(XMLEventReader, DataMoveConfig) - end");}

	}

	private static void writeDomainIds(XMLStreamWriter xmlWriter, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeDomainIds(XMLStreamWriter xmlWriter="+xmlWriter+", DataMoveConfig config="+config+") - start");}

		// Every ID in the array becomes its own domain-id element, in array order; an empty array
		// leaves domains empty.
		int[] ids = config.getEnumDomainIDs();
		
		for (int i=0; i<ids.length; i++) {
			xmlWriter.writeStartElement(DOMAIN_ID);
				xmlWriter.writeCharacters(DatatypeConverter.toStringInteger(ids[i]));
	        xmlWriter.writeEndElement();
		}
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeDomainIds(XMLStreamWriter, DataMoveConfig) - end");}

	}

    /**
     * Reads a single XMLEventReader, and returns the first START_ELEMENT that cannot be processed by this method.
     * i.e. if it returns based on seeing an END_ELEMENT, then returns null
     * @param xmlReader
     * @param config
     * @return
     * @throws XMLStreamException
     * @throws DataMoveMarshallingException
     */
    static StartElement populateConfigFromXMLEventReader(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException{
        // The dictionary is filled before any element is checked, because checkStartElementValid
        // rejects every name that is absent from it.
        if(LOGGER.isInfoEnabled()){LOGGER.info("populateConfigFromXMLEventReader(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

    	initConfigDictionary();

    	StartElement startElement=populateConfigFromEachXMLEventReader(xmlReader, config);
    	
        if(LOGGER.isInfoEnabled()){LOGGER.info("populateConfigFromXMLEventReader(XMLEventReader, DataMoveConfig) - end - return value="+startElement);}

    	return startElement;
    }

    /**
     * Reads a single XMLEventReader, and returns the first START_ELEMENT that cannot be processed by this method.
     * i.e. if it returns based on seeing an END_ELEMENT, then returns null
     * @param xmlReader
     * @param config
     * @return
     * @throws XMLStreamException
     * @throws DataMoveMarshallingException
     */
    static StartElement populateConfigFromEachXMLEventReader(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException{
        // Reads one document into config, in the element order the writer uses. It returns the
        // first start element that none of its checks consumed, or null when the input runs out at
        // a point where that is accepted.
        if(LOGGER.isInfoEnabled()){LOGGER.info("populateConfigFromEachXMLEventReader(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

    	// A document without a datamove-config element is rejected, with "input XML" named as the
    	// place it was expected.
    	if (StaxUtils.proceedUntilStartElement(xmlReader, DATAMOVE_CONFIG) == null) {
            Object[] exceptionArgs = {DATAMOVE_CONFIG, "input XML"};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}

    	// This is the first element we will compare; using to traverse our file
    	StartElement startElement=null;
    	// When no start element follows the root, there is nothing to read, and the method returns
    	// null with the config unchanged.
    	startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
        if (startElement==null) {
            if(LOGGER.isInfoEnabled()){LOGGER.info("populateConfigFromEachXMLEventReader(XMLEventReader, DataMoveConfig) - end - return value="+null);}
            return null;
        }
		// Any name outside configDictionary aborts here with DM_ELEMENT_HAS_INCORRECT_FORMAT,
		// before any section tries to read it.
		checkStartElementValid(startElement);

    	// Version is an optional parameter so need to do a check that the start element that we found above
    	// is actually the version tag
    	if(startElement.getName().getLocalPart().equals(VERSION)){
    		// read VERSION
    		readVersion(xmlReader,config);
    		// After each consumed element the next start element is fetched and validated, so the
    		// following test sees the next sibling. An element that no remaining test matches
    		// falls through and is returned at the end.
    		startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
    		checkStartElementValid(startElement);
    	}
    	// Each header element is accepted only in its position. For example, if creation-date
    	// comes before version, the version test fails, creation-date is read, and the later
    	// version element matches none of the remaining tests, so it is returned unread.
    	if(startElement.getName().getLocalPart().equals(TA_EXPORT_VERSION)){
    		readTaExportVersion(xmlReader,config);
            startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
    		checkStartElementValid(startElement);
    	}
    	if(startElement.getName().getLocalPart().equals(CREATION_DATE)){

    		readCreationDate(xmlReader,config);
    		startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
    		checkStartElementValid(startElement);
    	}
    	if(startElement.getName().getLocalPart().equals(USER_CREATED_BY)){

    		readUserCreatedBy(xmlReader,config);
    		startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
    		checkStartElementValid(startElement);
    	}

        // The host-created-on value is read by readHostCreatedBy.
        if(startElement.getName().getLocalPart().equals(HOST_CREATED_ON)){
            readHostCreatedBy(xmlReader,config);
            startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
            checkStartElementValid(startElement);
        }

        if(startElement.getName().getLocalPart().equals(DATABASE_EXPORTED_FROM)){
            readDatabaseExportedFrom(xmlReader,config);
            startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
            checkStartElementValid(startElement);
        }

        if(startElement.getName().getLocalPart().equals(ABORT_IF_UPDATE)){
            readAbortIfUpdate(xmlReader,config);
            startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
            checkStartElementValid(startElement);
        }

        if(startElement.getName().getLocalPart().equals(DISABLE_ENUM_INSTANCE_STRICT_NAME_CHECK)){
            readDisableEnumInstanceStrictNameChecking(xmlReader, config);
            startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
            checkStartElementValid(startElement);
        }

        if(startElement.getName().getLocalPart().equals(REPORT_ONLY)){
            readReportOnly(xmlReader,config);
            startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
            checkStartElementValid(startElement);
        }

    	if(startElement.getName().getLocalPart().equals(ROOT_BUSINESS_OBJECTS)){
    		readRootBOs(xmlReader,config);
    		startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
            // Up to report-only, a missing next start element is not returned as null; it reaches
            // checkStartElementValid, which throws. From here on, running out of start elements is
            // reported to the caller as null.
            if (startElement==null) {
                return null;
            }
            checkStartElementValid(startElement);
    	}

    	if(startElement.getName().getLocalPart().equals(ENUMS)){
    		readEnumsConfig(xmlReader,config);
    		startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
            if (startElement==null) {
                return null;
            }
            checkStartElementValid(startElement);
    	}

    	// Repeated sections are consumed with while-loops, one wrapper element per pass. This
    	// loops until a start element with a different name appears, which then goes on to the
    	// next test.
    	while(startElement.getName().getLocalPart().equals(BO_KEY_ATTRIBUTE)){
    		readBOKeyAttributes(xmlReader,config);
    		startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
            if (startElement==null) {
                return null;
            }
    		checkStartElementValid(startElement);
    	}
		
    	while(startElement.getName().getLocalPart().equals(BO_KEY_PLUGIN)){
    		readBOKeyPlugins(xmlReader,config);
    		startElement=StaxUtils.proceedUntilAnyStartElement(xmlReader);
            if (startElement==null) {
                return null;
            }
    		checkStartElementValid(startElement);
    	}
    	
    	while(startElement.getName().getLocalPart().equals(REL_PROPERTIES)){
    		// readRelProperties fetches the following start element itself and returns it, so this
    		// loop does not advance the reader again.
    		startElement = readRelProperties(xmlReader,config);
            if (startElement==null) {
                if(LOGGER.isInfoEnabled()){LOGGER.info("populateConfigFromEachXMLEventReader(XMLEventReader, DataMoveConfig) - end - return value="+null);}
                return null;
            }
    	}
    	
    	while(startElement.getName().getLocalPart().equals(ALLOW_PRUNED_REL_UPDATE)){
    		readAllowPrunedRelsUpdates(xmlReader,config);
    		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
            if (startElement==null) {
                return null;
            }
    		checkStartElementValid(startElement);
    	}
    	
    	while(startElement.getName().getLocalPart().equals(SECURITY_REL)){
    		readSecurityRels(xmlReader,config);
    		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
            if (startElement==null) {
                return null;
            }
    		checkStartElementValid(startElement);
    	}

    	while(startElement.getName().getLocalPart().equals(VETO_BO_BY_CLASSID)){
    		readVetoByClassId(xmlReader,config);
    		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
            if (startElement==null) {
                return null;
            }
    		checkStartElementValid(startElement);
    	}

    	// A listener section is its wrapper start tag followed by class-name children. The first
    	// start element that is not class-name belongs to the next section and is kept for the
    	// next test.
    	if(startElement.getName().getLocalPart().equals(DATA_EXPORT_LISTENERS)){
    		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
    		checkStartElementValid(startElement);
        	while(startElement.getName().getLocalPart().equals(CLASS_NAME)){
            	readDataExportClassName(xmlReader,config);
        		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
                if (startElement==null) {
                    return null;
                }
        		checkStartElementValid(startElement);
        	}
    	}

    	if(startElement.getName().getLocalPart().equals(DATA_IMPORT_LISTENERS)){
    		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
    		checkStartElementValid(startElement);
        	while(startElement.getName().getLocalPart().equals(CLASS_NAME)){
            	readDataImportClassName(xmlReader,config);
        		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
                if (startElement==null) {
                    return null;
                }
        		checkStartElementValid(startElement);
        	}
    	}

    	if(startElement.getName().getLocalPart().equals(BO_EXPORT_LISTENERS)){
    		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
    		checkStartElementValid(startElement);
        	while(startElement.getName().getLocalPart().equals(CLASS_NAME)){
            	readBOExportClassName(xmlReader,config);
        		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
                if (startElement==null) {
                    return null;
                }
        		checkStartElementValid(startElement);
        	}
    	}

    	if(startElement.getName().getLocalPart().equals(BO_IMPORT_LISTENERS)){
    		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
    		checkStartElementValid(startElement);
        	while(startElement.getName().getLocalPart().equals(CLASS_NAME)){
            	readBOImportClassName(xmlReader,config);
        		startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
                if (startElement==null) {
                    return null;
                }
        		checkStartElementValid(startElement);
        	}
    	}

        // Progress listeners are the last section checked. Whatever start element is in hand
        // afterwards becomes the return value.
        if(startElement.getName().getLocalPart().equals(PROGRESS_LISTENERS)){
			startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
			while(startElement.getName().getLocalPart().equals(CLASS_NAME)){
				readProgressListenerClassName(xmlReader, config);
				startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
				if (startElement==null) {
				    return null;
				}
				checkStartElementValid(startElement);
			}
		}

        if(LOGGER.isInfoEnabled()){LOGGER.info("populateConfigFromEachXMLEventReader(XMLEventReader, DataMoveConfig) - end - return value="+startElement);}

    	// For example, a known element placed after the sections where the reader expects it comes
    	// back here unread.
    	return startElement;
    }
    
    /**
     * Reads all of the xmlReaders and populates the passed in config from them.  Returns
     * the last START_ELEMENT that cannot be processed, in the final XMLEventReader
     * @param xmlReaders
     * @param config
     * @return
     * @throws XMLStreamException
     * @throws DataMoveMarshallingException
     */
    static StartElement populateConfigFromXMLEventReader(XMLEventReader[] xmlReaders, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException{
        // Reads every reader into the same config, in array order, so list-like values such as
        // root OIDs and domain IDs accumulate across documents. Only the last reader's leftover
        // start element is returned; an empty array returns null.
        if(LOGGER.isInfoEnabled()){LOGGER.info("populateConfigFromXMLEventReaders(XMLEventReader xmlReaders= "+LogUtils.getCommaSeparatedString(xmlReaders)+", DataMoveConfig config="+config+") - start");}

    	initConfigDictionary();

        StartElement startElement=null;
        
        for (XMLEventReader xmlReader:xmlReaders) {
        	startElement=populateConfigFromEachXMLEventReader(xmlReader, config);
        }
        
        if(LOGGER.isInfoEnabled()){LOGGER.info("populateConfigFromXMLEventReader(XMLEventReader, DataMoveConfig) - end - return value="+startElement);}

    	return startElement;
    }

    /**
     * Called with the reader on a class-name start tag. Its text is added as one progress listener
     * class name, and the caller then moves to the next start element.
     */
    private static void readProgressListenerClassName(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readProgressListenerClassName(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String className = StaxUtils.readCharacters(xmlReader);
		config.addProgressListenerClassName(DatatypeConverter.parseString(className));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readProgressListenerClassName(XMLEventReader, DataMoveConfig)");}
	}

    /**
     * Same pattern as the other class-name readers: the element text is added to the BO import
     * listener names.
     */
    private static void readBOImportClassName(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readBOImportClassName(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String className = StaxUtils.readCharacters(xmlReader);
		config.addBOImportListenerClassName(DatatypeConverter.parseString(className));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readBOImportClassName(XMLEventReader, DataMoveConfig)");}
	}

    /**
     * Adds the class-name text to the BO export listener names. The caller handles advancing and
     * validation.
     */
    private static void readBOExportClassName(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readBOExportClassName(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String className = StaxUtils.readCharacters(xmlReader);
		config.addBOExportListenerClassName(DatatypeConverter.parseString(className));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readBOExportClassName(XMLEventReader, DataMoveConfig)");}
	}

    /**
     * Adds the class-name text to the data import listener names. The caller handles advancing and
     * validation.
     */
    private static void readDataImportClassName(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readDataImportClassName(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String className = StaxUtils.readCharacters(xmlReader);
		config.addDataImportListenerClassName(DatatypeConverter.parseString(className));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readDataImportClassName(XMLEventReader, DataMoveConfig)");}
	}

    /**
     * Adds the class-name text to the data export listener names. The caller handles advancing and
     * validation.
     */
    private static void readDataExportClassName(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readDataExportClassName(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String className = StaxUtils.readCharacters(xmlReader);
		config.addDataExportListenerClassName(DatatypeConverter.parseString(className));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readDataExportClassName(XMLEventReader, DataMoveConfig)");}
	}

	/**
	 * Called after a veto-bo-by-classid start tag. It reads the single class-id inside, and a null
	 * result from the search raises DM_ELEMENT_IS_EXPECTED_INSIDE.
	 */
	private static void readVetoByClassId(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readVetoByClassId(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

		if (StaxUtils.proceedUntilStartElement(xmlReader, CLASS_ID) == null) {
            Object[] exceptionArgs = {CLASS_ID, VETO_BO_BY_CLASSID};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}

		String classId = StaxUtils.readCharacters(xmlReader);
    	config.addBoVetoByClassId(DatatypeConverter.parseInteger(classId));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readVetoByClassId(XMLEventReader, DataMoveConfig)");}
	}

	/**
	 * Called after a security-rel start tag. It needs app-bo-class-id, c-sec-attribute and
	 * i-sec-attribute in that order, and any search returning null raises
	 * DM_ELEMENT_IS_EXPECTED_INSIDE, naming that child and security-rel.
	 */
	private static void readSecurityRels(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readSecurityRels(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

		if (StaxUtils.proceedUntilStartElement(xmlReader, APP_BO_CLASS_ID) == null) {
            Object[] exceptionArgs = {APP_BO_CLASS_ID, SECURITY_REL};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}
		String appBOClassId = StaxUtils.readCharacters(xmlReader);

		if (StaxUtils.proceedUntilStartElement(xmlReader, C_SEC_ATTRIBUTE) == null) {
            Object[] exceptionArgs = {C_SEC_ATTRIBUTE, SECURITY_REL};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}
		String cSecAttribute = StaxUtils.readCharacters(xmlReader);

		if (StaxUtils.proceedUntilStartElement(xmlReader, I_SEC_ATTRIBUTE) == null) {
            Object[] exceptionArgs = {I_SEC_ATTRIBUTE, SECURITY_REL};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}
		String iSecAttribute = StaxUtils.readCharacters(xmlReader);
				
    	// The security rel is added only after all three values have been found, so a failed read
    	// adds nothing.
    	config.addSecurityRel(DatatypeConverter.parseInteger(appBOClassId),
    			              DatatypeConverter.parseString(cSecAttribute),
    			              DatatypeConverter.parseString(iSecAttribute));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readSecurityRels(XMLEventReader, DataMoveConfig)");}
	}

	/**
	 * Called after a rel-properties start tag. It requires rel-name and owner-class-id, reads the
	 * optional exclude and delete-on-import flags, then returns the next start element for the
	 * caller's loop.
	 */
	private static StartElement readRelProperties(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readExludeRels(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

		if (StaxUtils.proceedUntilStartElement(xmlReader, REL_NAME) == null) {
            Object[] exceptionArgs = {REL_NAME, REL_PROPERTIES};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}
		String relName = StaxUtils.readCharacters(xmlReader);

		if (StaxUtils.proceedUntilStartElement(xmlReader, OWNER_CLASS_ID) == null) {
            Object[] exceptionArgs = {OWNER_CLASS_ID, REL_PROPERTIES};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}
		String ownerClassId = StaxUtils.readCharacters(xmlReader);

		// When exclude is absent, it defaults to false.
		boolean exclude = false;
		// Exclude may or may not exists
		if(StaxUtils.peekNextStartElement(xmlReader, EXCLUDE)) {
			StaxUtils.proceedUntilStartElement(xmlReader, EXCLUDE);
			String excludeAsString = StaxUtils.readCharacters(xmlReader);
			exclude = DatatypeConverter.parseBoolean(excludeAsString);
		} else {
		    if(LOGGER.isInfoEnabled()){LOGGER.info("Exclude flag not set, defaulting to false");}
		}
		
		// When delete-on-import is absent, it defaults to true. For example, rel-name x with
		// owner-class-id 12 and no flags leaves x not excluded and records delete-on-import true
		// for (12, x).
		boolean deleteOnImport = true;
		// Delete on import may or may not exist, read it if we find it
        if(StaxUtils.peekNextStartElement(xmlReader, DELETE_ON_IMPORT)){
            StaxUtils.proceedUntilStartElement(xmlReader, DELETE_ON_IMPORT);
            String deleteOnImportAsString = StaxUtils.readCharacters(xmlReader);
            deleteOnImport = DatatypeConverter.parseBoolean(deleteOnImportAsString);
        } else {
            if(LOGGER.isInfoEnabled()){LOGGER.info("deleteOnImport flag not set, defaulting to true");}
        }

		// Only a true exclude registers the rel. A false value adds nothing and does not remove
		// any exclusion already in the config.
		if (exclude) {
	    	config.addRelToExclude(DatatypeConverter.parseInteger(ownerClassId), 
	    			               DatatypeConverter.parseString(relName));
		}
		
		// The delete-on-import setting is recorded for every rel-properties entry, whether it was
		// read or defaulted.
		config.setRelDeleteOnImport(DatatypeConverter.parseInteger(ownerClassId),
				                                DatatypeConverter.parseString(relName),
				                                deleteOnImport);
		
		// The start element after this entry is returned so the caller can tell whether another
		// rel-properties follows.
		StartElement startElement = StaxUtils.proceedUntilAnyStartElement(xmlReader);
        if(LOGGER.isInfoEnabled()){LOGGER.info("<<readExludeRels(XMLEventReader, DataMoveConfig)");}
		return startElement;
	}

	/**
	 * Called after a bo-key-plugin start tag. It needs class-id and then plugin-class, and a
	 * missing child raises DM_ELEMENT_IS_EXPECTED_INSIDE.
	 */
	private static void readBOKeyPlugins(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException{
		if(LOGGER.isInfoEnabled()){LOGGER.info("readBOKeyPlugins(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

		if (StaxUtils.proceedUntilStartElement(xmlReader, CLASS_ID) == null) {
            Object[] exceptionArgs = {CLASS_ID, BO_KEY_PLUGIN};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}
		String classId = StaxUtils.readCharacters(xmlReader);

		if (StaxUtils.proceedUntilStartElement(xmlReader, PLUGIN_CLASS) == null) {
            Object[] exceptionArgs = {PLUGIN_CLASS, BO_KEY_PLUGIN};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}
		String pluginClass = StaxUtils.readCharacters(xmlReader);

    	config.setBOKeyPluginClass(DatatypeConverter.parseInteger(classId), 
    			                       DatatypeConverter.parseString(pluginClass));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readBOKeyPlugins(XMLEventReader, DataMoveConfig)");}
	}
	
    /**
     * Called after an allow-pruned-rel-update start tag. It needs rel-name and then
     * owner-class-id, and registers the rel by owner class ID and name.
     */
    private static void readAllowPrunedRelsUpdates(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException{
        if(LOGGER.isInfoEnabled()){LOGGER.info("readAllowPrunedRelsUpdates(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        if (StaxUtils.proceedUntilStartElement(xmlReader, REL_NAME) == null) {
            Object[] exceptionArgs = {REL_NAME, ALLOW_PRUNED_REL_UPDATE};
            throw new DataMoveMarshallingException(
                    new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
        }
        String relName = StaxUtils.readCharacters(xmlReader);

        if (StaxUtils.proceedUntilStartElement(xmlReader, OWNER_CLASS_ID) == null) {
            Object[] exceptionArgs = {OWNER_CLASS_ID, ALLOW_PRUNED_REL_UPDATE};
            throw new DataMoveMarshallingException(
                    new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
        }
        String ownerClassId = StaxUtils.readCharacters(xmlReader);

        config.addRelToAllowPrunedRelUpdate(DatatypeConverter.parseInteger(ownerClassId),
                DatatypeConverter.parseString(relName));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readExludeRels(XMLEventReader, DataMoveConfig)");}
    }

	/**
	 * Called after a bo-key-attribute start tag. It needs class-id and then key-attribute, and
	 * stores the pair in the config.
	 */
	private static void readBOKeyAttributes(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException{
        if(LOGGER.isInfoEnabled()){LOGGER.info("readBOKeyAttributes(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

		if (StaxUtils.proceedUntilStartElement(xmlReader, CLASS_ID) == null) {
            Object[] exceptionArgs = {CLASS_ID, BO_KEY_ATTRIBUTE};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}
		String classId = StaxUtils.readCharacters(xmlReader);

		if (StaxUtils.proceedUntilStartElement(xmlReader, KEY_ATTRIBUTE) == null) {
            Object[] exceptionArgs = {KEY_ATTRIBUTE, BO_KEY_ATTRIBUTE};
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs)
            );
    	}
		String keyAttribute = StaxUtils.readCharacters(xmlReader);

    	config.setBOKeyAttribute(DatatypeConverter.parseInteger(classId), 
    			                       DatatypeConverter.parseString(keyAttribute));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readBOKeyAttributes(XMLEventReader, DataMoveConfig)");}
	}

	/**
	 * The report-only start tag has already been consumed by the caller. A null text is rejected
	 * as empty, and otherwise the text is parsed as a boolean.
	 */
	private static void readReportOnly(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException{
        if(LOGGER.isInfoEnabled()){LOGGER.info("readReportOnly(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

		String reportOnly = StaxUtils.readCharacters(xmlReader);

		if(reportOnly==null){
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", REPORT_ONLY)
            );
		}
		
		config.setReportOnly(DatatypeConverter.parseBoolean(reportOnly));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readReportOnly(XMLEventReader, DataMoveConfig)");}
	}

	/**
	 * Same pattern as readReportOnly, for the flag that disables the strict enum instance name
	 * check.
	 */
	private static void readDisableEnumInstanceStrictNameChecking(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readDisableEnumInstanceStrictNameChecking(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

	    String disableEnumInstanceStrictNameCheck = StaxUtils.readCharacters(xmlReader);
	    if(disableEnumInstanceStrictNameCheck==null){
	        throw new DataMoveMarshallingException(
	            new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", DISABLE_ENUM_INSTANCE_STRICT_NAME_CHECK)
	        );
	    }
        
	    config.setDisableEnumInstanceStrictNameCheck(DatatypeConverter.parseBoolean(disableEnumInstanceStrictNameCheck));
	    
        if(LOGGER.isInfoEnabled()){LOGGER.info("readDisableEnumInstanceStrictNameChecking(XMLEventReader, DataMoveConfig)");}
    }

    /**
     * Same pattern as readReportOnly: a null text for abort-if-update raises
     * DM_ELEMENT_MUST_NOT_BE_EMPTY, and otherwise it is parsed as a boolean.
     */
    private static void readAbortIfUpdate(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readAbortIfUpdate(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String abortIfUpdate = StaxUtils.readCharacters(xmlReader);
        if(abortIfUpdate==null){
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", ABORT_IF_UPDATE)
            );
        }
        
        config.setAbortIfUpdate(DatatypeConverter.parseBoolean(abortIfUpdate));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readAbortIfUpdate(XMLEventReader, DataMoveConfig)");}
    }

	/**
	 * Reads the database-exported-from text. A null value raises DM_ELEMENT_MUST_NOT_BE_EMPTY
	 * before parseString runs.
	 */
	private static void readDatabaseExportedFrom(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readDatabaseExportedFrom(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String databaseExportedFrom = StaxUtils.readCharacters(xmlReader);
        if(databaseExportedFrom==null){
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", DATABASE_EXPORTED_FROM)
            );
        }
        
        config.setDatabaseExportedFrom(DatatypeConverter.parseString(databaseExportedFrom));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readDatabaseExportedFrom(XMLEventReader, DataMoveConfig)");}
    }

    /**
     * Reads the host-created-on element's text into the host-created-on field. A null value is
     * rejected as empty.
     */
    private static void readHostCreatedBy(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readHostCreatedBy(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String hostCreatedOn = StaxUtils.readCharacters(xmlReader);
        if(hostCreatedOn==null){
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", HOST_CREATED_ON)
            );
        }
        
        config.setHostCreatedOn(DatatypeConverter.parseString(hostCreatedOn));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readHostCreatedBy(XMLEventReader, DataMoveConfig)");}
    }

    /**
     * Reads the user-created-by text. A null value is rejected as empty, and otherwise it passes
     * through parseString.
     */
    private static void readUserCreatedBy(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readUserCreatedBy(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String userCreatedBy = StaxUtils.readCharacters(xmlReader);
        if(userCreatedBy==null){
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", USER_CREATED_BY)
            );
        }
        
        config.setUserCreatedBy(DatatypeConverter.parseString(userCreatedBy));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readUserCreatedBy(XMLEventReader, DataMoveConfig)");}
    }

	/**
	 * A null text is rejected as empty. Text that parseDateTime cannot parse is wrapped, with its
	 * ParseException kept as the cause, as DM_ELEMENT_HAS_INCORRECT_FORMAT.
	 */
	private static void readCreationDate(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readCreationDate(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

		String creationDate = StaxUtils.readCharacters(xmlReader);
		if (creationDate == null) {
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", CREATION_DATE)
            );
		}
		
		try {
		    config.setCreationDate(DatatypeConverter.parseDateTime(creationDate));
		} catch (ParseException e){
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ELEMENT_HAS_INCORRECT_FORMAT", CREATION_DATE)
            );
		}

        if(LOGGER.isInfoEnabled()){LOGGER.info("<<readCreationDate(XMLEventReader, DataMoveConfig)");}
	}

    /**
     * Reads the ta-export-version text. A null value raises DM_ELEMENT_MUST_NOT_BE_EMPTY, naming
     * that element.
     */
    private static void readTaExportVersion(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readTaExportVersion(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String taExportVersionValue = StaxUtils.readCharacters(xmlReader);
        if(taExportVersionValue==null){
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", TA_EXPORT_VERSION)
            );
        }
        
        config.setTaExportVersion(DatatypeConverter.parseString(taExportVersionValue));
        
        if(LOGGER.isInfoEnabled()){LOGGER.info("readTaExportVersion(XMLEventReader, DataMoveConfig) - end");}
    }

    /**
     * Reads the version text. A null value raises DM_ELEMENT_MUST_NOT_BE_EMPTY, naming that
     * element.
     */
    private static void readVersion(XMLEventReader xmlReader, DataMoveConfig config) throws XMLStreamException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("readVersion(XMLEventReader xmlReader="+xmlReader+", DataMoveConfig config="+config+") - start");}

        String versionValue = StaxUtils.readCharacters(xmlReader);
        if(versionValue==null){
            throw new DataMoveMarshallingException(
                new LocalizedMessage("DM_ELEMENT_MUST_NOT_BE_EMPTY", VERSION)
            );
        }
        
        config.setVersion(DatatypeConverter.parseString(versionValue));

        if(LOGGER.isInfoEnabled()){LOGGER.info("readVersion(XMLEventReader, DataMoveConfig)");}
    }

    /**
     * Wraps the config element in a complete document with a utf-8, 1.0 declaration and flushes
     * it. The writer is closed afterwards even when writing fails, so callers must not use it
     * after this call.
     */
    private static void writeConfigDocumentToXMLStreamWriter(XMLStreamWriter writer, DataMoveConfig config) throws IOException, XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeConfigDocumentToXMLStreamWriter(XMLStreamWriter writer="+writer+", DataMoveConfig config="+config+") - start");}

        try {
            writer.writeStartDocument("utf-8", "1.0");
            writeConfigToXMLStreamWriter(writer, config);
            writer.writeEndDocument();
            writer.flush();
        } finally { // safely close the writer anyway
            if (writer != null) {
                try {
                    writer.close();
                } catch (XMLStreamException e) {
                    // A failure while closing is only logged. This way an exception raised while
                    // writing is the one that reaches the caller.
                    LOGGER.warn("Could not close XMLStreamWriter", e);
                }
            }            
        }

        if(LOGGER.isInfoEnabled()){LOGGER.info("writeConfigDocumentToXMLStreamWriter(XMLStreamWriter, DataMoveConfig) - end");}

    }

    /**
     * Returns the supplied DataMoveConfig in XML format as a String
     *
     * @param config
     * @return String
     * @throws DataMoveMarshallingException on marshalling error
     */
    public static String convertConfigToString(DataMoveConfig config) throws DataMoveMarshallingException {
        // Builds the document in memory and returns it as text. IO and stream errors both become
        // DM_ERROR_MARSHALLING_DATAMOVECONFIG, with the original exception as the cause.
        if(LOGGER.isInfoEnabled()){LOGGER.info("convertConfigToString(DataMoveConfig config="+config+") - start");}

        String returnString;

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            writeConfigToOutputStream(os, config);
            // Decodes as utf-8, the encoding the document declares.
            returnString = os.toString("UTF-8");
        } catch (IOException e) {
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_MARSHALLING_DATAMOVECONFIG")
            );
        } catch (XMLStreamException e) {
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_MARSHALLING_DATAMOVECONFIG")
            );
        }

        if(LOGGER.isInfoEnabled()){LOGGER.info("convertConfigToString(DataMoveConfig) - end - return value="+returnString);}

        return returnString;
    }

    /**
     * Creates a StAX writer over the stream and hands it on. The writer is closed inside
     * writeConfigDocumentToXMLStreamWriter.
     */
    private static void writeConfigToOutputStream(OutputStream outputStream, DataMoveConfig config) throws IOException, XMLStreamException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeConfigToOutputStream(OutputStream outputStream="+outputStream+", DataMoveConfig config="+config+") - start");}

        XMLStreamWriter writer = StaxUtils.createXMLStreamWriter(outputStream);
        writeConfigDocumentToXMLStreamWriter(writer, config);

        if(LOGGER.isInfoEnabled()){LOGGER.info("writeConfigToOutputStream(OutputStream, DataMoveConfig) - end");}
    }

	/**
	 * Writes the config document to the file. A failure either in creating the writer or while
	 * writing is wrapped as DM_ERROR_MARSHALLING_DATAMOVECONFIG.
	 */
	public static void writeConfigTofile(File file, DataMoveConfig config) throws DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("writeConfigTofile(File file="+file+", DataMoveConfig config="+config+") - start");}

		XMLStreamWriter writer;
		try {
			writer = StaxUtils.createXMLStreamWriter(file);
			writeConfigDocumentToXMLStreamWriter(writer, config);
        } catch (IOException e) {
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_MARSHALLING_DATAMOVECONFIG")
            );
        } catch (XMLStreamException e) {
        	throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_MARSHALLING_DATAMOVECONFIG")
            );
        }

        if(LOGGER.isInfoEnabled()){LOGGER.info("writeConfigTofile(File, DataMoveConfig) - end");}
	}
	
    private static DataMoveConfig createConfigAndPopulateFromXMLEventReader(XMLEventReader reader)
        throws XMLStreamException, IOException, DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromXMLEventReader(XMLEventReader reader="+reader+") - start");}

		// Each call starts from a fresh DataMoveConfig, so only values read from this one document
		// end up in it, on top of the config's own defaults.
		DataMoveConfig config = new DataMoveConfig();
        try {
            // The leftover start element returned by the populate call is ignored here, so unread
            // trailing elements do not cause an error.
            populateConfigFromXMLEventReader(reader, config);
        } finally { // don't care if we throw an exception, but we want to close the reader
            if (reader != null) {
                try {
                    reader.close();
                } catch (XMLStreamException e) {
                    LOGGER.warn("Could not close XMLEventReader", e);
                }
            }
        }

        if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromXMLEventReader(XMLEventReader) - end - return value="+config);}
		
		return config;
	}

    /**
     * Unlike the single-reader version, this does not close the readers.
     * createConfigAndPopulateFromFiles closes them in its own finally block.
     */
    private static DataMoveConfig createConfigAndPopulateFromXMLEventReaders(XMLEventReader[] readers)
            throws XMLStreamException, IOException, DataMoveMarshallingException {
            if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromXMLEventReaders(XMLEventReader readers= "+LogUtils.getCommaSeparatedString(readers)+") - start");}

    	    DataMoveConfig config = new DataMoveConfig();
            populateConfigFromXMLEventReader(readers, config);

            if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromXMLEventReaders(XMLEventReader) - end - return value="+config);}
            	
    	    return config;
    	}
	
    /**
     * Parses the string into a new config. IO and stream errors are wrapped as
     * DM_ERROR_DEMARSHALLING_DATAMOVECONFIG, and marshalling exceptions from the readers pass
     * through unchanged.
     */
    public static DataMoveConfig createConfigAndPopulateFromString(String configString) throws DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromString(String configString="+configString+") - start");}

        DataMoveConfig returnDataMoveConfig;

        try {
            // getBytes uses utf-8, which is how the reader decodes the bytes.
            XMLEventReader reader = StaxUtils.createXMLEventReader(new ByteArrayInputStream(configString.getBytes("UTF-8")));
            returnDataMoveConfig = createConfigAndPopulateFromXMLEventReader(reader);
        } catch (IOException e) {
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONFIG")
            );
        } catch (XMLStreamException e) {
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONFIG")
            );
        }

        if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromString(String) - end - return value="+returnDataMoveConfig);}

        return returnDataMoveConfig;
    }

    /**
     * Opens a reader on the file and parses it into a new config. The reader is closed by
     * createConfigAndPopulateFromXMLEventReader, and errors are wrapped as
     * DM_ERROR_DEMARSHALLING_DATAMOVECONFIG.
     */
    public static DataMoveConfig createConfigAndPopulateFromFile(File file) throws DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromFile(File file="+file+") - start");}

        DataMoveConfig config = null;

        try {
            XMLEventReader reader = StaxUtils.createXMLEventReader(file);
            config = createConfigAndPopulateFromXMLEventReader(reader);
        } catch (IOException e) {
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONFIG")
            );
        } catch (XMLStreamException e) {
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONFIG")
            );
        }

        if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromFile(File) - end - return value="+config);}

        return config;
    }

    /**
     * Merges several files into one config, in array order. An empty array yields a new config
     * with nothing read into it.
     */
    public static DataMoveConfig createConfigAndPopulateFromFiles(File[] files) throws DataMoveMarshallingException {
        if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromFiles(Files: "+LogUtils.getCommaSeparatedString(files)+") - start");}
    	
        // A null array is rejected with the same demarshalling message used for parse failures.
        if (files == null){
            throw new DataMoveMarshallingException(
                    new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONFIG")
                );
        }
        try {
    		// The array is created before the inner try so the finally block can reach it. Slots
    		// that were never filled stay null and are skipped there. For example, if the second
    		// of three files fails to open, only the first reader is closed.
    		XMLEventReader[] readers = new XMLEventReader[files.length];
    		try {
    		
    		// All readers are opened before any parsing begins; each is closed once parsing ends or fails.
    		for (int i=0; i<files.length; i++) {
    			readers[i] = StaxUtils.createXMLEventReader(files[i]);
    		}

    		DataMoveConfig config = createConfigAndPopulateFromXMLEventReaders(readers);

    		if(LOGGER.isInfoEnabled()){LOGGER.info("createConfigAndPopulateFromFiles(File) - end - return value="+config);}
    		
    		return config;
    		} finally { // close every reader that was opened, whether parsing succeeded or not
    		    for (XMLEventReader reader : readers) {
    		        if (reader != null) {
    		            try {
    		                reader.close();
    		            } catch (XMLStreamException e) {
    		                LOGGER.warn("Could not close XMLEventReader", e);
    		            }
    		        }
    		    }
    		}
        } catch (IOException e) {
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONFIG")
            );
        } catch (XMLStreamException e) {
            throw new DataMoveMarshallingException(
                e, new LocalizedMessage("DM_ERROR_DEMARSHALLING_DATAMOVECONFIG")
            );
        }

    }
    
	/**
	 * Holds the set of accepted element names; each key is mapped to itself, and only the presence
	 * of a key matters. It is static and shared by every call, and initConfigDictionary puts the
	 * same entries again on each populate call, so refilling leaves it unchanged.
	 */
	private static HashMap<String, String> configDictionary=new HashMap<String, String>();
	
	/**
	 * Returns true for a name found in configDictionary and otherwise throws, so it never returns
	 * false. A null element also throws, but with no element name in the message.
	 */
	private static boolean checkStartElementValid(StartElement startElement) throws DataMoveMarshallingException{
    	
        if(LOGGER.isInfoEnabled()){LOGGER.info("populateConfigFromXMLEventReader(XMLEventReader, DataMoveConfig) - end - return value="+null);}
    	if (startElement != null           ) {
    		String key=startElement.getName().getLocalPart();
    		String value=configDictionary.get(key);
    		if (value!=null) {
    			return true;
    		} else {
    		    throw new DataMoveMarshallingException(
                    new LocalizedMessage("DM_ELEMENT_HAS_INCORRECT_FORMAT", key)
                );
    		}
    	} else {
    	    throw new DataMoveMarshallingException(
                    new LocalizedMessage("DM_ELEMENT_HAS_INCORRECT_FORMAT")
                );
    	}
 	}
	
    /**
     * Must run before checkStartElementValid is used, since an empty dictionary would reject every
     * element. Both populateConfigFromXMLEventReader overloads call it first.
     */
    private static void initConfigDictionary(){
    	
    	configDictionary.put(DATAMOVE_CONFIG, DATAMOVE_CONFIG);
    	configDictionary.put(VERSION, VERSION);  
    	configDictionary.put(TA_EXPORT_VERSION, TA_EXPORT_VERSION);
    	configDictionary.put(CREATION_DATE, CREATION_DATE);
    	configDictionary.put(USER_CREATED_BY, USER_CREATED_BY);
        configDictionary.put(HOST_CREATED_ON, HOST_CREATED_ON);
        configDictionary.put(DATABASE_EXPORTED_FROM, DATABASE_EXPORTED_FROM);
        configDictionary.put(ABORT_IF_UPDATE, ABORT_IF_UPDATE);
        configDictionary.put(DISABLE_ENUM_INSTANCE_STRICT_NAME_CHECK, DISABLE_ENUM_INSTANCE_STRICT_NAME_CHECK);
    	configDictionary.put(REPORT_ONLY, REPORT_ONLY);
    	configDictionary.put(ROOT_BUSINESS_OBJECTS, ROOT_BUSINESS_OBJECTS);
    	configDictionary.put(ENUMS, ENUMS);
    	configDictionary.put(BO_KEY_ATTRIBUTE, BO_KEY_ATTRIBUTE);
    	configDictionary.put(BO_KEY_PLUGIN, BO_KEY_PLUGIN);
    	configDictionary.put(REL_PROPERTIES, REL_PROPERTIES);
    	configDictionary.put(EXCLUDE_REL, EXCLUDE_REL);
    	configDictionary.put(SECURITY_REL, SECURITY_REL);
    	configDictionary.put(VETO_BO_BY_CLASSID, VETO_BO_BY_CLASSID);
    	configDictionary.put(DATA_EXPORT_LISTENERS, DATA_EXPORT_LISTENERS);
    	configDictionary.put(DATA_IMPORT_LISTENERS, DATA_IMPORT_LISTENERS);
    	configDictionary.put(BO_EXPORT_LISTENERS, BO_EXPORT_LISTENERS);
    	configDictionary.put(BO_IMPORT_LISTENERS, BO_IMPORT_LISTENERS);
    	configDictionary.put(OID, OID);
    	configDictionary.put(PERSISTENCE_NAME, PERSISTENCE_NAME);
    	configDictionary.put(DOMAINS, DOMAINS);
    	configDictionary.put(DOMAIN_ID, DOMAIN_ID);
    	configDictionary.put(CLASS_ID, CLASS_ID);
    	configDictionary.put(KEY_ATTRIBUTE, KEY_ATTRIBUTE);
    	configDictionary.put(PLUGIN_CLASS, PLUGIN_CLASS);
    	configDictionary.put(REL_NAME, REL_NAME);
    	configDictionary.put(OWNER_CLASS_ID, OWNER_CLASS_ID);
    	configDictionary.put(DELETE_ON_IMPORT, DELETE_ON_IMPORT);
    	configDictionary.put(APP_BO_CLASS_ID, APP_BO_CLASS_ID);
    	configDictionary.put(C_SEC_ATTRIBUTE, C_SEC_ATTRIBUTE);
    	configDictionary.put(I_SEC_ATTRIBUTE,I_SEC_ATTRIBUTE);
    	configDictionary.put(CLASS_NAME, CLASS_NAME);
        configDictionary.put(ALLOW_PRUNED_REL_UPDATE, ALLOW_PRUNED_REL_UPDATE);
    	configDictionary.put(BUSINESS_OBJECTS, BUSINESS_OBJECTS);
    	configDictionary.put(PROGRESS_LISTENERS, PROGRESS_LISTENERS);

    }
}
