/*
 * Resolves the XSD references met during schema validation to bytes read from either the class
 * path or an install directory, and keeps each loaded schema in memory. resolveEntity trims the
 * requested system id to its last path segment and asks the inner EntityCache for a stream. The
 * cache returns the held bytes while their soft reference still holds them, and otherwise calls
 * createEntity, which maps the file name through the systems table to a relative location. The
 * ta.config.jar property, read once per instance, chooses between class-path and file-system
 * lookup. A failure yields null, which under the SAX contract lets the parser fall back to its own
 * resolution.
 */
package com.brivelio.ta.classinformation.schemavalidaters;

import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.XmlUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * EntityResolver that caches entities and resolves local locations.
 *
 */
public class SAXEntityResolver implements EntityResolver {

	static final Logger logger = Logger.getLogger(LogUtils.loggerName(SAXEntityResolver.class.getName()));
	/**
	 * The start-up logger gets the messages about where each schema was or was not found, and the
	 * ordinary logger gets the per-call trace and the stack traces of errors.
	 */
	static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(SAXEntityResolver.class.getName()));

	//EntityResolver implementation map.
	private Hashtable publics = new Hashtable();
	/**
	 * Keyed by the bare file name that resolveEntity leaves behind, with case-sensitive lookups.
	 * Values are locations relative to the configuration schema directory or to JAR_LOC.
	 */
	private Hashtable systems = new Hashtable();
	
	//Entity Caching map.
	private EntityCache entityCache = new EntityCache();
	
    // Unix/windows specific decls
    private String SEP = System.getProperty("file.separator");
    /**
     * When ta.home is not set this is empty, so INSTALL_LOCATION starts with the separator and
     * becomes /xsd/configuration on Unix.
     */
    private String TA_HOME = TaProperties.getInstance().getProperty("ta.home", "");
    private String TA_ENV = System.getProperty("ta.env");
    /**
     * Boolean.valueOf gives false for a missing value or any value other than true, so the
     * file-system branch is the default.
     */
    private Boolean taClassInfoJar = Boolean.valueOf(TaProperties.getInstance().getProperty("ta.config.jar"));
    /**
     * With ta.home set to /opt/ta on Unix this is /opt/ta/xsd/configuration, and createEntity
     * turns Bo.xsd into /opt/ta/xsd/configuration/../ta/Bo.xsd.
     */
    private String INSTALL_LOCATION = TA_HOME + SEP + "xsd" + SEP + "configuration";
    private String XSD = "xsd"; 
    /**
     * Class-path prefix used when ta.config.jar is true; XmlUtils resolves the mapped value
     * against it.
     */
    private String JAR_LOC = "com/brivelio/ta/"+ XSD + "/" + "configuration" + "/";

    
	/**
	 * SystemId(XSD File Names), local locations
	 * of the XSD files.
	 */
	private static final String APPLICATION_ID = "Application.xsd";
	private static final String APPLICATION_XSD = "Application.xsd";
	private static final String SERVICE_ID = "Services.xsd";
	private static final String SERVICE_XSD = "Services.xsd";
	private static final String MODELASSOCIATION_ID = "ModelAssociations.xsd";
	private static final String MODELASSOCIATION_XSD  = "ModelAssociations.xsd";
	private static final String RESOURCE_ID = "Resource.xsd";
	private static final String RESOURCE_XSD = "Resource.xsd";
	private static final String CATEGORY_ID = "Category.xsd";
	private static final String CATEGORY_XSD = "Category.xsd";
	
	/**
	 * Schemas from the shared set sit in a sibling ta directory, so their locations step up one
	 * level from the configuration directory.
	 */
	private static final String TA_ID = "Ta.xsd";
	private static final String TA_XSD = "../ta/Ta.xsd";
	private static final String BO_ID = "Bo.xsd";
	private static final String BO_XSD = "../ta/Bo.xsd";
	private static final String OID_ID = "Oid.xsd";
	private static final String OID_XSD = "../ta/Oid.xsd";
	private static final String REL_ID = "Rel.xsd";
	private static final String REL_XSD = "../ta/Rel.xsd";
	private static final String BE_ID = "BusinessEntity.xsd";
	private static final String BE_XSD = "../ta/BusinessEntity.xsd";
	private static final String ENUM_ID = "Enum.xsd";
	private static final String ENUM_XSD = "../ta/Enum.xsd";
	private static final String CUR_ID = "Currency.xsd";
	private static final String CUR_XSD = "../ta/Currency.xsd";
	private static final String MON_ID = "Money.xsd";
	private static final String MON_XSD = "../ta/Money.xsd";
	private static final String TYPES_ID = "TaTypes.xsd";
	private static final String TYPES_XSD = "../ta/TaTypes.xsd";
	private static final String RC_ID = "RequestContext.xsd";
	private static final String RC_XSD = "../ta/RequestContext.xsd";
	private static final String USR_ID = "User.xsd";
	private static final String USR_XSD  = "../ta/User.xsd";
	private static final String QO_ID = "QueryObject.xsd";
	private static final String QO_XSD  = "../ta/QueryObject.xsd";
	private static final String SRS_ID = "SqlResultSet.xsd";
	private static final String SRS_XSD  = "../ta/SqlResultSet.xsd";
	private static final String DTO_ID = "DTO.xsd";
	private static final String DTO_XSD = "../ta/DTO.xsd";
	private static final String WORKSPACE_ID = "Workspace.xsd";
	private static final String WORKSPACE_XSD = "../ta/Workspace.xsd";
	private static final String DATA_EXPORT_ID = "DataExport.xsd";
	private static final String DATA_EXPORT_XSD = "../ta/DataExport.xsd";
	private static final String DATA_MOVE_CONFIG_ID = "DataMoveConfig.xsd";
	private static final String DATA_MOVE_CONFIG_XSD = "../ta/DataMoveConfig.xsd";
	private static final String BO_BEAN_CONFIG_ID = "BOBean.xsd";
	private static final String BO_BEAN_CONFIG_XSD = "../ta/BOBean.xsd";

	/* Default Constructor with SystemIDs for XSD to be used*/
	public SAXEntityResolver(){
		// These fresh tables replace the ones made by the field initialisers, and the entries
		// below are the only names this constructor can resolve.
		publics = new Hashtable();
		systems = new Hashtable();

		
		//Systems
		systems.put(APPLICATION_ID, APPLICATION_XSD);
		systems.put(SERVICE_ID, SERVICE_XSD);
		systems.put(MODELASSOCIATION_ID, MODELASSOCIATION_XSD);
		systems.put(RESOURCE_ID, RESOURCE_XSD);
		systems.put(CATEGORY_ID, CATEGORY_XSD);

		systems.put(TA_ID, TA_XSD);
		systems.put(BO_ID, BO_XSD);
		systems.put(OID_ID, OID_XSD);
		systems.put(REL_ID, REL_XSD);
		systems.put(BE_ID, BE_XSD);
		systems.put(ENUM_ID, ENUM_XSD);
		systems.put(CUR_ID, CUR_XSD);
		systems.put(MON_ID, MON_XSD);
		systems.put(TYPES_ID, TYPES_XSD);
		systems.put(RC_ID, RC_XSD);
		systems.put(USR_ID, USR_XSD);
		systems.put(QO_ID, QO_XSD);
		systems.put(SRS_ID, SRS_XSD);
		systems.put(DTO_ID, DTO_XSD);
		systems.put(WORKSPACE_ID, WORKSPACE_XSD);
		systems.put(DATA_EXPORT_ID, DATA_EXPORT_XSD);
		systems.put(DATA_MOVE_CONFIG_ID,DATA_MOVE_CONFIG_XSD);
		systems.put(BO_BEAN_CONFIG_ID, BO_BEAN_CONFIG_XSD);
		
	}
	
	
	/* Constructor with supplied Maps */
	public SAXEntityResolver(Hashtable pub, Hashtable sys){
		// A null argument keeps the empty table from the field initialiser, so a null sys leaves
		// no system id mapped.
		if (pub != null){
			publics = pub;
		}
		if (sys != null){
			systems = sys;
		}
	}
	
	/**
	 * Resolve Method Implementation.
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		InputSource retval = null;
		
		InputStream stream = null;
		// lastIndexOf gives -1 when the id has no slash, and the substring below then keeps the
		// whole id.
		int subStrIndex = systemId.lastIndexOf("/");
		
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("< resolveEntity ( publicId = "  + publicId + ",  systemId = " + systemId);
		}
		
		// Example: file:/work/cfg/Bo.xsd becomes Bo.xsd, the form used as the key in systems and
		// in the cache. Because the directory is dropped, two schemas with the same file name in
		// different folders resolve to one entry.
		systemId = systemId.substring(subStrIndex + 1);
		
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info("<> Changed SystemId to : systemId = " + systemId);
		}

		if(entityCache != null && systemId != null ) {
			
			stream = entityCache.getEntity(systemId);
			
			if(stream != null) {
				
				InputSource source = new InputSource(stream);
				source.setPublicId(publicId);
				source.setSystemId(systemId);
				
				return source;
			}
		}
		
		// retval is never assigned, so reaching here returns null and the parser opens the system
		// id itself.
		return retval;
	}
	
	/**
	 * Holds each loaded schema as bytes behind a SoftReference, so the garbage collector may drop
	 * them under memory pressure and the next request reloads them. Every load reuses one read
	 * buffer of MAXCHUNCK bytes.
	 */
	private class EntityCache {
		
		//Size of the read buffer ...(5M. ) 5*1024*1024 
		public static final int MAXCHUNCK = 5242880;

		//Entities by systemId, held by soft references.
		private final Map entities = new HashMap();

		//byte buffer 
		private byte[] buf = new byte[MAXCHUNCK];
		
		public EntityCache(){}
		
		public InputStream getEntity(String systemId) {
			
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("< getEntity ( systemId = "  + systemId );
			}
			
			byte[] entity = null;
			
			//SoftReference To Byte [] entity
			SoftReference reference = (SoftReference) entities.get( systemId );

			if (reference != null){
				if (logger.isEnabledFor(Level.INFO)) {
					logger.info("< getEntity ( Got a soft reference to the entity, get the actual entity = "  + systemId );
				}
				// get returns null once the collector has cleared the bytes, which leads into the
				// reload branch below.
				entity = (byte[])reference.get();
			}
			
			if ( entity == null ) {
				
				if (logger.isEnabledFor(Level.INFO)) {
					logger.info("< getEntity ( The entity has been reclaimed by the GC or was never created = "  + systemId );
				}
				return cacheEntity(systemId);
				
			} else {
				
				// the entity has not been cleared by the GC
				return new ByteArrayInputStream( entity );
			}	
		}
		
		/*
		 * Create and cache the entity systemId specified
		 */
		
		private InputStream cacheEntity(String systemId) {
			
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("< cacheEntity ( systemId = "  + systemId );
			}
			
			// createEntity returns null for an unknown name or a location it cannot open, and that
			// null passes straight through.
			InputStream stream = createEntity( systemId );

			
			if (stream != null) {
				
				try {
					
					int count = 0;

					// Reads until the buffer is full or read returns -1, with i holding each chunk
					// length and count the running total. For a 12,000-byte schema the reads add
					// up to a count of 12000, and the next read returns -1 and ends the loop.
					for ( int i = 0; count < buf.length && ( i = stream.read( buf, count, buf.length - count )) >= 0; count+=i );
					
					    
					// Copy what was read into the buffer
					byte[] entity = new byte[ count ];

					System.arraycopy( buf, 0, entity, 0, count );

					// A count below the buffer length means the end of the stream was reached, so
					// the whole schema is known and can be cached. A count equal to 5242880 may
					// leave more data in the stream, so that result is not cached.
					if ( count != buf.length ) {
						// The entity size is less than MAXCHUNCK so return it
						entities.put( systemId, new SoftReference( entity ));
						// The stream has been read to its end here, so it is closed; in the other
						// branch the still-open stream goes inside the returned
						// SequenceInputStream.
						try { stream.close(); } catch ( IOException ignored ) { }
						
						return new ByteArrayInputStream( entity );
					}
					// The entity did not fit in the buffer so create a sequence combining the entity and the stream
					return new SequenceInputStream( new ByteArrayInputStream( entity ), stream );
					
				} catch ( Exception exception ) {
					try { stream.close(); } catch ( IOException ignored ) { }
					// A read failure yields null, so resolveEntity returns null and nothing is
					// cached for that id.
					return null;
				}						
			} else {
				
				return null;
			}
			
		}

		/**
		 * Opens the raw source for a bare file name, from the class path or from the install
		 * directory as ta.config.jar chooses.
		 */
		private BufferedInputStream createEntity(String systemId) {

			BufferedInputStream retval = null;
			File localFile = null;
			
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info("< createEntity ( systemId = "  + systemId + " )");
			}
			
			String location = new String();
			String value = (String)systems.get( systemId );
			
			try {
				
				if(taClassInfoJar){
					location = new String(XmlUtils.resolveRelativePath(JAR_LOC, value));

					// getResourceAsStream returns null when no resource has that path, and the
					// else branch reports that case.
					InputStream in = getInputStream(location);
					
					if(in!=null) {
						loggerStartUp.info("< createEntity : Resolving JAR location = " + location);
						retval =  new BufferedInputStream(in);
					}
					else {
						loggerStartUp.info("< createEntity : Unable to resolve JAR location = " + location);
						loggerStartUp.info("< createEntity : set ta.config.jar=false to use the absolute path");
						retval =  null;
					}
				}
				else {
					//Resolve the location on file system
					if (value != null) {
						location = INSTALL_LOCATION + SEP + value;

						localFile = new File(location);
						
						// An unreadable file is only logged, and the open below still runs, so its
						// exception lands in the catch.
						if(!localFile.canRead()) {
							loggerStartUp.error("< createEntity : Unable to resolve entity location = " + location);
						}
					} else {
						loggerStartUp.info("< createEntity : Unknown systemId = " + systemId);
						retval = null;
					}
					// For an unknown systemId localFile is still null here, so this call throws
					// and the catch returns null.
					retval =  new BufferedInputStream( localFile.toURL().openStream());
				}
			}
			catch (Exception e) {
				// The message uses the File's path when one was made and otherwise the location
				// string, which stays empty if the failure came before it was set.
				String fileDescription = location;
				if(localFile != null) { fileDescription = localFile.toString(); };
				
				loggerStartUp.info("< createEntity : Unable to Resolve = " + fileDescription);
				
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error("< createEntity : Unable to Resolve = " + fileDescription, e);
				}
				
				
				retval = null;
			}
			
			return retval;
		}
	}	
	
	/**
	 * The path is looked up relative to the class loader root, so JAR_LOC carries no leading
	 * slash.
	 */
	private InputStream getInputStream(String file) {
		ClassLoader cl = this.getClass().getClassLoader();
		return cl.getResourceAsStream(file);
	}
}
