/*
 * Holds the process-wide registry of entity class metadata: class information keyed by class id,
 * the id-to-name and table-to-id lookups, each class's persistence service, per-application model
 * associations, and the sets of classes that have date or XML attributes. instance() creates the
 * single manager lazily, but it stays empty until loadClassInfoManager runs. That load registers a
 * root business-entity entry, maps each entity listed in each persistence unit, runs the entity
 * manager's post-mapping step, and then reads optional *.extension.xml files that add attributes
 * to classes already registered. Inheritance links and mirrored external relations are built
 * later, once, by processInheritence, which needs every base class to be registered first. The
 * enum persistence lookups resolve the current application's model associations by name, so that
 * application must be added first.
 */
package com.brivelio.ta.classinformation;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.classinformation.mapper.EntityManager;
import com.brivelio.ta.classinformation.mapper.EntityManagerImpl;
import com.brivelio.ta.classinformation.mapper.EntityMappingException;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.config.repository.castor.ClassExtension;
import com.brivelio.ta.configuration.Application;
import com.brivelio.ta.configuration.Configuration;
import com.brivelio.ta.configuration.ModelAssociation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.services.PersistenceException;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.FileUtils;
import com.brivelio.ta.util.JaxbHelper;
import com.brivelio.ta.util.LoadingUtils;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;
import com.brivelio.ta.xmlTypes.jaxb.Persistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.bidimap.TreeBidiMap;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Singleton object manages changes to information about Classes in the system.
 * 
 */
final public class
ClassInformationManagerImpl
    implements ClassInformationManager
{
    /**
     * The logger name is derived through LogUtils; messages below are built only after a level
     * check confirms that level is enabled.
     */
    private static final Logger LOGGER =
        Logger.getLogger( LogUtils.loggerName( ClassInformationManagerImpl.class.getName() ));

    /**
     * Volatile so that a manager created inside the synchronized initializers is seen fully built
     * by threads that read it in instance() without taking the lock.
     */
    private static volatile ClassInformationManagerImpl classInfoManagerSingleton = null;

    /**
     * Set to true only at the very end of loadClassInfoManager, after extensions are read; if
     * loading throws before then, a later call starts the whole load again.
     */
    private static boolean classInfoLoaded = false;

    /**
     * Class id to persistence service name, which during loading is the persistence unit's name.
     * Filled by addClassInformation(ClassInformation, String) and by setPersistenceService; a
     * later put for the same id replaces the earlier name.
     */
    private final Map<Integer, String> persistenceServiceNameByClassIdMap = 
        new ConcurrentHashMap<Integer, String>( 700 );
    
    /**
     * Field type to the classes that have at least one attribute of that type. The code here only
     * writes the DATE_TYPE key (also used for date-only attributes) and the XML_TYPE key, both
     * during addClassInformation with a service name.
     */
    private final Map<TypeInformation, Set<ClassInformation>> classInformationSetPerFieldTypeCache = 
    		new HashMap<TypeInformation, Set<ClassInformation>>();
    
    /**
     * Maps table name to class id; getClassIDfromBOTableName reads it after stripping a leading T.
     * ConcurrentHashMap rejects a null key, so a class without a table name makes
     * addClassInformation throw.
     */
    private final Map<String, Integer> tableNameByClassIdMap = new ConcurrentHashMap<String, Integer>();

    // ConcurrentHashMap for application information
    private final ConcurrentHashMap applicationInformationCache = new ConcurrentHashMap();
    
    /**
     * Class id (boxed Integer) to ClassInformation; the main store that every lookup, the
     * inheritance pass and the extension loading work on.
     */
    private final ConcurrentHashMap classInformationCache = new ConcurrentHashMap();

    /**
     * Bidirectional class id to class name map. A BidiMap keeps values unique too, so registering
     * a second id under a name already in use drops the first id's entry; TreeBidiMap also rejects
     * null keys and values.
     */
    private final TreeBidiMap classIDbyNameMap = new TreeBidiMap();

    /**
     * Lets processInheritence build the derived-class lists only once; isInheritenceProcessed
     * reads it without taking the lock.
     */
    private boolean inheritenceProcessed;

    /**
     * Only stored and returned by the setter and getter below; nothing else here reads it.
     */
    private Configuration configuration;
    
    /**
     * Constructor.
     */
    private
    ClassInformationManagerImpl() {
        // The constructor is private, so instances come only from initClassInfoManager or
        // loadClassInfoManager; it only creates empty maps and loads nothing.
        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info( "<<ClassInformationManagerImpl(), value = " + this );
        }
    }


    /**
     * Get the singleton instance of the ClassInformationManager.
     * 
     * @return the singleton instance of the ClassInformationManager.
     */
    public static ClassInformationManagerImpl 
    instance() 
    {
        // Unlocked first check; the locked re-check in initClassInfoManager stops two racing
        // threads from both creating a manager. The returned manager may still be empty if
        // loadClassInfoManager has not run yet.
        if ( classInfoManagerSingleton == null ) {
            initClassInfoManager();
        }
        return classInfoManagerSingleton;
    }


    private static synchronized void 
    initClassInfoManager() 
    {
        // Checked again under the class lock because another thread may have created the manager
        // between the unlocked check and entering here.
        if ( classInfoManagerSingleton == null ) {
            classInfoManagerSingleton = new ClassInformationManagerImpl();
        }
    }
    
    /**
     * Synchronized on the class, the same lock as initClassInfoManager, so creation and loading
     * never interleave.
     */
    public static synchronized void
    loadClassInfoManager()
        throws ClassInformationException
    {
        // Makes every call after a completed load a no-op.
        if ( !classInfoLoaded ) {

            // Creates the manager when instance() was never called, so loading can be the first
            // call made on this class.
            if ( classInfoManagerSingleton == null ) {
                classInfoManagerSingleton = new ClassInformationManagerImpl();
            }

            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug("<<initClassInfoManager()");
            }
    
            // we need to add BO_BusinessEntity CI
            classInfoManagerSingleton.addClassInformation(getBusinessEntityBaseClassInformation());
            
            // Each persistence unit's name becomes the persistence service of every class loaded
            // from it; one class statement may expand to several entity classes through
            // LoadingUtils.loadEntities.
            final Persistence persistenceConfigCache = Config.getInstance().getPersistenceConfigCache();
            final Collection<Persistence.PersistenceUnit> persistenceUnits = persistenceConfigCache.getPersistenceUnit();
            final Iterator<Persistence.PersistenceUnit> puIterator = persistenceUnits.iterator();
            final EntityManager entityManager = EntityManagerImpl.getEntityManager();
            Persistence.PersistenceUnit tempPersistence = null;
            
            while ( puIterator.hasNext() ) {
            	tempPersistence = puIterator.next();
                for ( String classStatement : tempPersistence.getClazz() ) {
                    final Collection<Class<?>> entityClasses = LoadingUtils.loadEntities( classStatement );
                    final Iterator<Class<?>> annotatedClassIterator = entityClasses.iterator();
                    ClassInformation pojoCI = null;
                    while ( annotatedClassIterator.hasNext() ) {
                        final Class<?> boClass0 = annotatedClassIterator.next();
                        try {

                            // Weaving is checked before mapping, so an entity that was not woven
                            // fails with the explicit message from validateBoIsWoven rather than
                            // somewhere inside mapBO.
                            validateBoIsWoven( boClass0 );

                            //TODO exception handling
                            pojoCI = entityManager.mapBO( boClass0 );

                            // Registers the Java type with ClassResolver, then caches the mapped
                            // information under the current unit's name, which also fills the
                            // persistence service and field-type caches.
                            ClassResolver.addClassType( boClass0 );
                            classInfoManagerSingleton.addClassInformation(pojoCI, tempPersistence.getName());

                        } catch ( Exception e ) {
                    	   LOGGER.error( "Exception caught during POJO CI initialization! POJO: " +
                                boClass0.getName(), e );
                           // A failure on any single entity is wrapped and aborts the whole load,
                           // leaving classInfoLoaded false while the entities mapped before it
                           // stay cached.
                           throw new ClassInformationException( e,
                                "Exception caught during POJO CI initialization!" );
                        }
                    }
                }
            }
            try {
                // Post-mapping runs once, after the entities of all units are mapped, so it works
                // on the complete set. A ClassInformationException from it stops the load; an
                // EntityMappingException is only logged and loading goes on.
                entityManager.postMap(true);
            } catch (ClassInformationException e) {
                LOGGER.error("ClassInformationException caught during POJO CI post mapping!: ", e);
                throw e;
            } catch (EntityMappingException e) {
                LOGGER.error("Exception caught during POJO CI post mapping!", e);
            }
            //trying to load Class extensions. The operation is not mandatory
            //So any kind of error should be waited
            loadClassExtensions();
            // Reached only when extension loading returns normally. Extensions come after mapping
            // because each file is matched to a registered class by name, and runtime exceptions
            // from parsing a file propagate past this line and leave the flag false.
            classInfoLoaded = true;
        }
    }
    
    /**
     * @see com.brivelio.ta.classinformation.ClassInformationManager#getEnumPersistenceService(int)
     * @param domainId
     * @return 
     * @throws TaException
     */
    public String 
    getEnumPersistenceService( final int domainId )
        throws TaException
    {
        // Works on a copy of the association list. The first association that knows the domain id
        // supplies the service, and null is returned when none does.
        final List modelsAssoc = new ArrayList( getModelAssociations() );
        for ( int i=0; i<modelsAssoc.size(); i++ ) {
            final ModelAssociation modelAssoc = (ModelAssociation)modelsAssoc.get(i);
            final String persistenceService = modelAssoc.getPersistenceServiceForDomainId( domainId );
            if ( persistenceService != null ) {
                if ( LOGGER.isEnabledFor(Level.INFO) ) {
                    LOGGER.info( "<<getPersistenceService(int domainId = " + domainId + 
                                 "), returning " + persistenceService );
                }
                return persistenceService;
            }
        }

        return null;
    }


    /**
     * Get the model associations of the current application.
     * 
     * @return list of ModelAssociation
     */
    private List 
    getModelAssociations() 
        throws ClassInformationException, TaException
    {
        // Uses the running application's name to read its Application from the cache filled by
        // addApplicationInformation, so that entry must exist before any enum lookup.
        final String applicationInformationName = Ta.getInstance().getApplication().getName(); 

        final Application applicationInformation =
            this.getApplicationInformation( applicationInformationName );

        if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
            StringBuffer strb = new StringBuffer();
            // Both casts require the associations to be held in an ArrayList. The list is returned
            // as obtained, without a copy made here.
            PrintArrayList.print( strb, (ArrayList) applicationInformation.getModelAssociations() );
            LOGGER.debug( "<<getModelAssociation(String applicationInformationName = " +
               applicationInformationName + "), returning " + strb.toString() + ")" );
        }
        return (ArrayList) applicationInformation.getModelAssociations() ;
    }


    /**
     * Get the ApplicationInformation based on application name.
     * 
     * @param name
     * @return the application information.
     * @throws ClassInformationException
     */
    public com.brivelio.ta.configuration.Application getApplicationInformation( final String name )
        throws ClassInformationException, TaException
    {
        // All lookup work is done in getApplicationInformationImpl; this wrapper only adds
        // logging, the whole Application at DEBUG and its name at INFO.
        final Application app = getApplicationInformationImpl( name );

        if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
            LOGGER.debug(
                "--->Start - Found ApplicationInformation for " + name + " - Start" + '\n' +
                 app + '\n' + 
                "--->End - Found ApplicationInformation for " + name + " - End" + '\n' );
        }
        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info(
                "--->Start - Found ApplicationInformation for " + name + " - Start" + '\n' +
                 app.getName() + '\n' + 
                "--->End - Found ApplicationInformation for " + name + " - End" + '\n' );
        }

        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info( "<<getApplicationInformation(String name = " + name + 
               "), returning = " + app );
        }
        return app;
    }


    /**
     * Get the ApplicationInformation based on application name.
     * 
     * @param name
     * @return the application information.
     * @throws ClassInformationException
     */
    private Application getApplicationInformationImpl( String name )
       throws ClassInformationException, TaException
    {
        // Plain cache read; it returns null for a name that was never added or has been removed.
        Application app = (Application)this.applicationInformationCache.get(name);
        return app;
    }


    /**
     * @see com.brivelio.ta.classinformation.ClassInformationManager#lookUpEnumPersistenceService(int,String)
     * @param enumId
     * @param persistenceServiceName
     * @return if enum persistence service can be found for enum id, else false
     * @throws TaException if an error occurs during processing
     */
    public boolean 
    lookUpEnumPersistenceService( final int enumId, 
                                  final String persistenceServiceName )
       throws TaException
    {
        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info( "<<LookUpEnumPersistenceService(int enumId = " + enumId + 
               ", String persistenceServiceName " + persistenceServiceName  + ")" );
        }

       // True only for an association whose service name equals persistenceServiceName exactly and
       // which contains enumId; an empty association list yields false.
       final List modelAssocList = getModelAssociations();

       final int listSize = modelAssocList.size();
       for ( int i=0; i<listSize; i++ ) {
           ModelAssociation modelAssociation = (ModelAssociation)modelAssocList.get(i);
           if ( modelAssociation.getPersistenceService().equals( persistenceServiceName ) && 
                modelAssociation.containsDomainId( enumId ) ) 
           {
               return true;
           }
       }
       return false;
    }


    /**
     * @see com.brivelio.ta.classinformation.ClassInformationManager#addToEnumPersistenceService(int, String)
     * @param enumId
     * @param persistenceServiceName
     */
    public void 
    addToEnumPersistenceService( final int enumId, 
                                 final String persistenceServiceName )
       throws TaException
    {
        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info( "<<addToEnumPersistenceService(int enumId = " + enumId + 
               ", String persistenceServiceName " + persistenceServiceName  + ")" );
        }
        boolean found = false;
        // Every association with a matching service gets the enum, not only the first one. When
        // none matches, a new association named after the service is added to the current
        // application.
        final List modelAssocList = getModelAssociations();
        final int listSize = modelAssocList.size();
        for ( int i=0; i<listSize; i++ ) {
            ModelAssociation modelAssociation = (ModelAssociation)modelAssocList.get(i);
            if ( modelAssociation.getPersistenceService().equals( persistenceServiceName ) ) {
                modelAssociation.addEnum( enumId );
                found = true;
            }
        }
        if ( ! found ) {
            final ModelAssociation newMod = new ModelAssociation();
            newMod.setName( persistenceServiceName );
            newMod.setPersistenceService( persistenceServiceName );
            final Application app = getApplicationInformation( Ta.getInstance().getApplication().getName() );
            app.addModelAssociation( newMod );
        }
    }


    /**
     * @see com.brivelio.ta.classinformation.ClassInformationManager#hasClassInfo(int)
     * @param classId
     * @return if classId has ClassInformation.
     */
    public boolean
    hasClassInfo( final int classId )
    {
        // The int autoboxes to an Integer key, matching the keys written by addClassInformation.
        return this.classInformationCache.containsKey(classId); 
    }


    /**
     * Adds information about a class
     * 
     * @param a_classInfo
     */
    public void 
    addClassInformation( final ClassInformation a_classInfo )
            throws ClassInformationException
    {
        // Writes the class into three lookups: by id, id and name both ways, and table name. A
        // repeated class id replaces the earlier cache entry; the persistence service and
        // field-type caches are filled only by the two-argument overload.
        final Integer classid = a_classInfo.getClassId();
        
        this.classInformationCache.put(classid, a_classInfo);
        
        classIDbyNameMap.put(classid, a_classInfo.getClassName());
        tableNameByClassIdMap.put(a_classInfo.getTableName(), classid);
    }


    /**
     * Checks whether ClassInformation exists for a class id.
     * 
     * @param classId
     * @return true if ClassInformation is cached for classId
     */
    public boolean checkClassInformationExists(final int classId) throws ClassInformationException
    {
    	// Gives the same answer as hasClassInfo, and also logs the result at INFO.
    	boolean result = false; 
        if ( getClassInformation(classId) == null ) {
            if ( LOGGER.isEnabledFor(Level.INFO) ) {
                LOGGER.info("<<checkClassInformationExists(int classId = " + classId + ")" +
                           ", return = " + false);
            }
            result = false;
        }
        else {
            if ( LOGGER.isEnabledFor(Level.INFO) ) {
                LOGGER.info("<<checkClassInformationExists(int classId = " + classId + ")" +
                           ", return = " + true);
            }
            result = true;
        }
        return result;
    }


    /**
     * Adds information about a application to the cache.
     * 
     * @param applicationInformation  the application cache to add.
     */
    public void 
    addApplicationInformation( Application applicationInformation )
       throws ClassInformationException
    {
        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info( "<<addApplicationInformation(Application ai = " + 
              applicationInformation + ")");
        }

        // contains on a ConcurrentHashMap tests the values, so this rejects an Application equal
        // to one already cached. An unequal object under an existing name passes and replaces the
        // cached entry through put.
        if (this.applicationInformationCache.contains( applicationInformation ) ) {
        	final String extraInfo = "Exception when trying to add existant application";
        	final Object[] args = { applicationInformation.getName(), extraInfo };
            LocalizedMessage localizedMessage = new LocalizedMessage( 
                    "CLSINFO_APPLICATIONINFORMATION_ALREADY_IN_APPLICATIONINFORMATIONCACHE", args );
            throw new ClassInformationException( localizedMessage );
        }

        // Keyed by application name, the same key that getModelAssociations and
        // removeApplicationInformation use.
        this.applicationInformationCache.put( applicationInformation.getName(),  applicationInformation);
        
    }
    

    /**
     * @param name applicationName
     */
    void
    removeApplicationInformation( final String name )
        throws ClassInformationException
    {
        // Package-private. Removing a name that is not cached raises a ClassInformationException
        // that carries the name.
        if ( this.applicationInformationCache.containsKey( name ) ) {
            this.applicationInformationCache.remove( name );
        } else {
        	final String extraInfo = "Trying to remove non-existant ApplicationInformation";
            LocalizedMessage localizedMessage = new LocalizedMessage(
                    "CLSINFO_NO_SUCH_APPLICATIONINFORMATION", 
                new Object[] {
                    name, extraInfo,
                } );
            throw new ClassInformationException( localizedMessage );
        }
    }


    /**
     * Returns hash table of ClassInformations for
     * this application.
     * 
     * @return ConcurrentHashMap hash table of ClassInformations
     */
    public ConcurrentHashMap 
    getAllClassInformations()
    {
        // Returns the live cache rather than a copy, so a caller's changes are seen by every other
        // lookup here.
        if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
         StringBuffer strb = new StringBuffer( "" );
         PrintArrayList.print( strb, this.classInformationCache );
         LOGGER.debug( "<<getClassInformations(), returning = " + strb );
        }
        return this.classInformationCache;
    }


    /**
     * @see com.brivelio.ta.classinformation.ClassInformationManager#getClassInformation(int)
     * @param classId
     * @return ClassInformation
     */
    @Override
    public ClassInformation
    getClassInformation( final int classId )
       throws ClassInformationException
    {
        ClassInformation classInformationResult = null;
        final Integer integerClassId = Integer.valueOf( classId );
        // An unknown id gives null rather than an exception; populateExternalRels calls
        // hasClassInfo before calling this.
        if ( this.classInformationCache.containsKey( integerClassId ) ) {
            if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
                LOGGER.debug( "<<lookUpClassInformation(int classId = " + classId + "), return = " +
                    this.classInformationCache.get(integerClassId) );
            }
            classInformationResult =
                (ClassInformation)this.classInformationCache.get(integerClassId);
        }
        return classInformationResult;
    }


    /**
     * Returns hash table of ClassInformations for
     * this application.
     * 
     * @return Hashtable hash table of ClassInformations
     */
    @Deprecated
    public Hashtable
    getClassInformations()
    {

        if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
            final StringBuffer strb = new StringBuffer( "" );
            PrintArrayList.print( strb, this.classInformationCache );
            LOGGER.debug( "<<getClassInformations(), returning = " + strb );
        }
        // Unlike getAllClassInformations this returns a snapshot copy, so classes registered later
        // do not appear in it.
        return new Hashtable(this.classInformationCache);
    }


    /**
     * Make up the inheritence hierarchy info on each ClassInformation
     * @throws ClassInformationException if a base class id is missing
     */
    public synchronized void
    processInheritence()
       throws ClassInformationException
    {
        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info( "<<processInheritence()");
        }

        //first check if inheritence has been processed
        if ( this.inheritenceProcessed ) {
            if ( LOGGER.isEnabledFor(Level.INFO) ) {
                LOGGER.info( "<<processInheritence() already completed, just returning");
            }
            return;
        }

        // Visits each cached class once. External relations are mirrored for every class, and a
        // class whose base id is not 0 is linked into its base chain. classes is a fresh list per
        // class, so ids gathered along one chain do not leak into another.
        final Iterator iter = this.classInformationCache.values().iterator();
        while ( iter.hasNext() ) {
            List<Integer> classes = new ArrayList<Integer>();

            final ClassInformation classInformation = (ClassInformation)iter.next();

            populateExternalRels(classInformation);

            final int baseId = classInformation.getBaseClassId();
            if ( baseId != 0 ) {
                // A base id that is not cached throws. inheritenceProcessed then stays false,
                // while the classes handled before this one keep the links they already got.
                final ClassInformation ciBase = (ClassInformation)this.classInformationCache.get(baseId);
                if (ciBase == null)
                {
                	final String extraInfo = "Processing Inheritence";
                    throw new ClassInformationException( new LocalizedMessage( "CLSINFO_NOT_FOUND",
                        new Object[] { Integer.valueOf(baseId), extraInfo } ) );
                }

                // Example: for C (id 3) extending B (2) extending A (1), this call adds 3 as B's
                // immediate derived. The recursion then adds 2 as A's immediate derived and adds 3
                // to A's all-derived list.
                processClassInheritence( ciBase,
                    classInformation.getClassId(),
                    classes );
            }
        }

        // Set only after every class was processed without error.
        this.inheritenceProcessed = true;
    }

    /**
     * Adds the other side of external relationships to the related ClassInformation.
     * 
     * @param classInformation
     * @throws ClassInformationException
     */
    private void populateExternalRels(ClassInformation classInformation) throws ClassInformationException
    {
        // Only relations flagged external are mirrored; RelInformation.createOtherSideRelInfo
        // builds the mirror, which is then added to the class on the other side.
        final List<RelInformation> relList = classInformation.getRelInformations();

        for (RelInformation relInfo : relList) {
            if (relInfo.isExternal()) {
                
                int otherSideClassId = relInfo.getOtherSideClassId();
                ClassInformation oci = null;
                
                if (hasClassInfo(otherSideClassId)) {
                    oci = getClassInformation(otherSideClassId);
                    String otherSideRelName = relInfo.getOtherSideRole();
                    
                    // The check by other-side role name means the mirror relation is added only
                    // once, even when both ends declare the relation or the pass repeats.
                    if (!oci.hasRelInfo(otherSideRelName, true)) {
                        RelInformation otherSideRel = RelInformation.createOtherSideRelInfo(relInfo);
                        oci.addRelInformation(otherSideRel);
                    }
 
                } else {
                    // A missing other side is not an error: the relation stays one-sided and only
                    // a warning is logged.
                    if ( LOGGER.isEnabledFor(Level.WARN)) {
                        LOGGER.warn("WARNING: Other side ClassInformation("+otherSideClassId+") for "
                                +"external rel('"+relInfo.getName()+"' found in ClassInformation - "
                                + classInformation.getClassId()+") "
                                +"cannot be found in the ClassInformationCache!");
                    }
                }

            }
        }
    }

    /**
     * Is inheritance processed.
     * 
     * @return whether inheritance has been processed
     */
    public boolean
    isInheritenceProcessed()
    {
        // Only logs and returns the flag; it does not start processing.
        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info( "<<isInheritenceProcessed(), returning " + this.inheritenceProcessed );
        }
        return this.inheritenceProcessed;
    }


    /**
     * Make up the inheritence hierarchy info on each ClassInformation.
     * 
     * @param ciBase  the class information.
     * @param classId the id of the derived class.
     * @param classes the list of derived classes.
     * @throws ClassInformationException
     */
    private void
    processClassInheritence( ClassInformation ciBase, int classId, List<Integer> classes )
        throws ClassInformationException
    {

        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info( "<<processClassInheritence(ClassInformation=" + ciBase.getClassId() +
                ", classId=" + classId + ")" );
        }

        if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
            final StringBuffer sbrt = new StringBuffer( "" );
            PrintArrayList.print( sbrt, classes );
            LOGGER.debug( "<<processClassInheritence(ClassInformation=" + ciBase.getClassId() +
                ", classId=" + classId + "List classes = " + sbrt + ")" );
        }

        // ciBase receives classId as an immediate derived and each id already in classes as an
        // indirect derived. classId then joins classes, so the next base up records it as
        // indirect.
        final Integer clsIdObj = Integer.valueOf( classId );

        ciBase.insertImmediateDerived(clsIdObj);

        for (int i=0; i<classes.size(); i++) {
            final Integer id = (Integer)classes.get(i);
            ciBase.insertAllDerived(id);
        }

        // The contains check keeps an id from being listed twice in classes.
        if (!classes.contains(clsIdObj))
            classes.add(clsIdObj);

        final int baseId = ciBase.getBaseClassId();
        if ( baseId != 0) {
            final ClassInformation newCiBase = (ClassInformation)this.classInformationCache.get(baseId);
            if (newCiBase == null) {
            	final String extraInfo = "Process Class Inheritence";
                throw new ClassInformationException( new LocalizedMessage( "CLSINFO_NOT_FOUND",
                    new Object[] { Integer.valueOf(baseId), extraInfo } ) );
            }

            // Climbs one level: the current base becomes the derived id, and classes now holds
            // every id below it. Recursion stops at a class whose base id is 0.
            processClassInheritence(newCiBase, ciBase.getClassId(), classes );
        }
    }


    /**
     * @see com.brivelio.ta.classinformation.ClassInformationManager#getClassIDfromName(String)
     * @param className
     * @return classID
     */
    public int
    getClassIDfromName( final String className, boolean noException )
    {
        int classid = -1;

        // Reverse lookup through the value side of the BidiMap. With noException true an unknown
        // name returns -1; otherwise a BOException is thrown, which must be unchecked because this
        // method declares no exceptions.
        if ( classIDbyNameMap.containsValue( className ) ) {
            classid = ((Integer)classIDbyNameMap.getKey(className)).intValue();

            if ( LOGGER.isInfoEnabled() ) {
                LOGGER.info( "ClassID from Name {" + className + "} is " + classid );
            }
        }
        else if (noException == false){
            throw new BOException( new LocalizedMessage( "BO_NOT_IN_FACTORY", 
                Integer.valueOf( classid ) ) );
        }

        return classid;
    }

    /**
     * @see com.brivelio.ta.classinformation.ClassInformationManager#getClassIDfromName(String)
     * @param className
     * @return classID
     */
    public int
    getClassIDfromName( final String className )
    {
        // Throwing variant. The extension visitor relies on the BOException it raises to skip
        // files for unknown entities.
        return getClassIDfromName(className, false);
    }

    public int
    getClassIDfromBOTableName( final String boTableName)
    {
        // Only names that start with an upper-case T are looked up, after dropping that T: TOrder
        // looks up Order. The single excluded name is compared ignoring case, and any miss returns
        // -1.
        final int returnValueIfProblems = -1;
        if (boTableName.startsWith("T") && !"TOSTransactionForHistory".equalsIgnoreCase(boTableName)){
            final Integer classId = tableNameByClassIdMap.get(boTableName.substring(1));
            return classId == null ? returnValueIfProblems : classId.intValue();
        }
        return returnValueIfProblems;
    }


    /**
     * @see com.brivelio.ta.classinformation.ClassInformationManager#getClassNamefromID(int)
     * @param classid
     * @return class name
     */
    public String
    getClassNamefromID( final int classid )
    {
        // Unknown ids throw a BOException instead of returning null.
        final Integer classID = classid;

        if ( classIDbyNameMap.containsKey( classID ) ) {
            final String classname = (String)classIDbyNameMap.get(classID);

            if ( LOGGER.isInfoEnabled() ) {
                LOGGER.info( "Classname from ClassID {" + classid + "} is " + classname );
            }

            return classname;
        }

        throw new BOException( new LocalizedMessage( "BO_NOT_IN_FACTORY", classID ) );
    }


    /**
     * Set application Configuration
     * 
     * @param config
     */
    public void
    setConfiguration( final Configuration config )
    {
        this.configuration = config;
    }

    /**
     * 
     * @return the application Configuration
     */
    public Configuration
    getConfiguration()
    {
        return this.configuration;
    }

    /**
     * 
     * @return a description of the cached application and class information
     */
    @Override
    public String
    toString()
    {
        // Starts with Object's default text for this manager, then adds the cached applications
        // and classes.
        final StringBuffer strb = new StringBuffer(super.toString());

        PrintArrayList.print( strb, this.applicationInformationCache );

        // Skipped when this is the singleton, because appending the singleton would call this same
        // toString again without end.
        if ( this != classInfoManagerSingleton ) {
            strb.append( "classInfoManager = " );
            strb.append( classInfoManagerSingleton ).append( System.getProperty("line.separator") );
        }
        strb.append( "MAX_APPLICATION_SIZE = " );
        strb.append( 1 ).append( System.getProperty("line.separator") );

        strb.append( "classInformationCache " ).append( System.getProperty("line.separator") );
        PrintArrayList.print( strb, this.classInformationCache );

        strb.append( "inheritenceProcessed = " );
        strb.append( this.inheritenceProcessed ).append( System.getProperty("line.separator") );
        return strb.toString();
    }
    
	private static void 
	validateBoIsWoven( final Class<?> boClass0 )
	{
	    try {
	        // Looks up a declared method with this name by reflection; when it is absent
	        // getDeclaredMethod throws, and any exception here is reported as the entity not being
	        // woven. ClassInformationException is unchecked, since this method declares no throws.
	        boClass0.getDeclaredMethod("ajc$preClinit");
	    } catch ( Exception e ) {
	        throw new ClassInformationException( e,
	           "Entity : " + boClass0.getCanonicalName()
	               + " has not been woven! Please compile your entities using AspectJ"
	               + " or enable Load-time weaving using a weaving agent" );
	    }
	}

	public Set<ClassInformation> 
	getClassInformationWithSpecificTypeFields(final Collection<TypeInformation> typeInformations)
	{
		// Builds a new set as the union over all requested types. Types never registered add
		// nothing, and an empty input gives an empty set.
		final Set<ClassInformation> returnSet = new HashSet<ClassInformation>();
		for (TypeInformation typeInformation : typeInformations) {
			final Set<ClassInformation> classInformationSet = classInformationSetPerFieldTypeCache.get(typeInformation);
			if (classInformationSet != null && !classInformationSet.isEmpty()) {
				returnSet.addAll(classInformationSet);
			}
		}
		return returnSet;
	}

	public String
	getPersistenceService( final int classId ) 
		throws TaException 
	{
	    // Same as the two-argument form with no application name.
	    return getPersistenceService( classId, null );
	}


    public String
    getPersistenceService( final int classId, final String applicationName )
        throws TaException
    {
        final Integer classIdKey = Integer.valueOf( classId );
        String persistenceServiceName = null;

        if ( persistenceServiceNameByClassIdMap == null ) {
            if ( LOGGER.isEnabledFor(Level.ERROR) ) {
                LOGGER.error( " Persistence service cache not initialised" );
            }
            throw new PersistenceException( new LocalizedMessage( "CLSINFO_GET_CLSINFO_ERROR",
                    classIdKey ) );
        }
        // The result depends only on the class id; applicationName is used only in the log
        // message. An unmapped id returns null.
        persistenceServiceName = persistenceServiceNameByClassIdMap.get( classIdKey );

        if ( persistenceServiceName == null && LOGGER.isEnabledFor(Level.DEBUG) ) {
            LOGGER.error( " Can't find persistence service for class id, classIdKey=" + classIdKey );
        }

        if ( LOGGER.isEnabledFor(Level.INFO) ) {
            LOGGER.info( "<<getPersistenceService(int classId = " + classId + ", String applicationName = " + applicationName +
                        "), returning " + persistenceServiceName );
        }

        return persistenceServiceName;
    }


    public void
    setPersistenceService( final int classId, final String persistenceServiceName )
        throws TaException
    {
        if ( LOGGER.isEnabledFor( Level.INFO) ) {
            LOGGER.info( "<<setPersistenceService(int classId = " + classId + ", String persistenceServiceName " +
                persistenceServiceName + ")" );
        }

        // A null name is rejected up front; ConcurrentHashMap refuses null values anyway. An
        // existing name for the id is replaced.
        if ( persistenceServiceName == null ) {
            if ( LOGGER.isEnabledFor( Level.ERROR) ) {
                LOGGER.error( " Persistence service name is null" );
            }
            throw new PersistenceException( new LocalizedMessage( "CLSINFO_GET_CLSINFO_ERROR",
                    Integer.valueOf( classId ) ) );
        }
        
        persistenceServiceNameByClassIdMap.put( classId, persistenceServiceName );
    }


    public void
	addClassInformation( final ClassInformation classInformation, final String persistenceServiceName )
            throws	ClassInformationException
    {

        // First registers the class in the id, name and table lookups, then records its
        // persistence service.
        addClassInformation(classInformation);

        final String previousValue = persistenceServiceNameByClassIdMap.put(
                classInformation.getClassId(), persistenceServiceName );
        // put returns null only the first time this id gets a service, so the field-type sets are
        // updated once per id even if the class is added again.
        if ( previousValue == null ){

            // Classes with date or date-only attributes both go under DATE_TYPE, and classes with
            // XML attributes go under XML_TYPE; a class that has both lands in both sets.
            if( !classInformation.
                    getTypedAttributeInformations( TypeInformation.DATE_TYPE, TypeInformation.DATE_ONLY_TYPE ).
                    isEmpty() )
            {
            	// Writes into the singleton's cache, which during loadClassInfoManager is this
            	// same instance.
            	classInfoManagerSingleton.addClassInformationWithSpecificFieldTypes(TypeInformation.DATE_TYPE, classInformation);
            }
            
            if( !classInformation.
                    getTypedAttributeInformations( TypeInformation.XML_TYPE ).
                    isEmpty() )
            {
            	classInfoManagerSingleton.addClassInformationWithSpecificFieldTypes(TypeInformation.XML_TYPE, classInformation);
            }
        }
    }
	
	private void
	addClassInformationWithSpecificFieldTypes(final TypeInformation type, final ClassInformation classInformation) {
		// Creates the set on first use for a type; because it is a HashSet, adding an equal
		// ClassInformation again changes nothing.
		if (!classInformationSetPerFieldTypeCache.containsKey(type)) {
			classInformationSetPerFieldTypeCache.put(type, new HashSet<ClassInformation>());
		}
		classInformationSetPerFieldTypeCache.get(type).add(classInformation);
	}
	
	private static void
    loadClassExtensions() 
    {
        // Boolean.valueOf is true only for the text true in any letter case; an unset property
        // gives false, so extensions are read from the folder under ta.home.
        if (Boolean.valueOf(TaProperties.getInstance().getProperty("ta.config.jar"))){
            loadClassExtensionsFromClasspath();
        }
        else {
            loadClassExtensionsFromFolder();
        }
    }
	
	private static void
	loadClassExtensionsFromFolder() 
	{

		// The folder is ta.home, then config/envs/, then ta.env, then the repository's
		// EntityExtensions directory.
		final StringBuilder extensionsPath = new StringBuilder();
		extensionsPath.append(TaProperties.getInstance().getProperty("ta.home"));
		extensionsPath.append("/config/envs/");
		// When ta.env is unset, the path becomes
		// ".../config/envs//BrivelioRepository/EntityExtensions", with nothing between the two
		// slashes.
		if (TaProperties.getInstance().getProperty("ta.env") != null) {
			extensionsPath.append(TaProperties.getInstance().getProperty("ta.env"));
		}
		extensionsPath.append("/BrivelioRepository/EntityExtensions");
		final File wellKnownExtensionDirectory = new File(extensionsPath.toString());

		// The EntityExtensions directory doesn't exist, Returns null if this
		// abstract pathname does not denote a directory, or if an I/O error
		// occurs.
		if (wellKnownExtensionDirectory.listFiles() == null) {
			return;
		}

		try {
			// The walk also enters subfolders, so extension files nested below this folder are
			// read too. An IOException is only logged; runtime exceptions from a file propagate to
			// loadClassInfoManager.
			Files.walkFileTree(wellKnownExtensionDirectory.toPath(), new EntityExtensionsFolderVisitor());
		} catch (final IOException ioe) {
			LOGGER.error("There's been an error reading from the file system corresponding to the location : "
					+ wellKnownExtensionDirectory);
		}
	}
	
	private static void
	loadClassExtensionsFromClasspath() 
	{

		final StringBuilder entityExtensionsPathInClasspath = new StringBuilder();
		entityExtensionsPathInClasspath.append("com/brivelio/config/envs").append('/');
		// An unset ta.env is appended as the text null by StringBuilder.
		entityExtensionsPathInClasspath.append(TaProperties.getInstance().getProperty("ta.env"))
				.append('/');
		entityExtensionsPathInClasspath.append("BrivelioRepository").append('/')
				.append("EntityExtensions");

		// The same relative path serves three purposes: the classloader resource name, the path
		// inside the opened file system, and the per-file resource lookup in unmarshallFile.
		final URL extensionsUrl = ClassInformationManagerImpl.class.getClassLoader()
				.getResource(entityExtensionsPathInClasspath.toString());
		URI extensionsUri = null;

		if (extensionsUrl != null) {

			try {
				// FileUtils may rewrite the URI into jar form so that a file system can be opened
				// on it. Any failure here means no extensions are loaded.
				extensionsUri = FileUtils.transformURItoJarProtocolIfNeeded(extensionsUrl.toURI());
			} catch (final Exception urise) {
				LOGGER.error("It's not been posible to create a uri from the path: "
						+ entityExtensionsPathInClasspath + ". No extensions will be loaded.", urise);
				return;
			}

			if (extensionsUri != null) {
				// A new file system is opened for this walk and closed by try-with-resources when
				// the walk ends. An IOException is logged, and extensions already applied stay in
				// place.
				try (final FileSystem fileSystem = FileSystems.newFileSystem(extensionsUri,
						Collections.<String, String> emptyMap());) {
					final Path path = fileSystem.getPath(entityExtensionsPathInClasspath.toString());
					Files.walkFileTree(path, new EntityExtensionsClasspathVisitor());
				} catch (final IOException ioe) {
					LOGGER.error("There's been an error reading from the file system corresponding to the uri: "
							+ extensionsUri.toString() + ". Some extensions could have been not loaded", ioe);
				}
			}
		} else {
			final StringBuilder message = new StringBuilder("It's not been posible to create a url from the path: ");
			message.append(entityExtensionsPathInClasspath);
			message.append(
					". No extensions will be loaded, this has occurred because ta.config.jar has been set to true but an extension's dir is not in the application classpath");
			// Logged at INFO: the resource is absent from the classpath, so no extensions are
			// read.
			LOGGER.info(message.toString());
		}

	}

    /**
     * Holds the shared visiting logic; subclasses only supply how a matched file becomes a
     * ClassExtension, either from a plain folder or from a classpath file system.
     */
    private abstract static class EntityExtensionsVisitor extends SimpleFileVisitor<Path>{
        
        /**
         * An IOException thrown here ends the walk and is caught by the caller's walk handler.
         */
        public abstract ClassExtension
        unmarshallFile(Path file) throws IOException;
        
        @Override
        public FileVisitResult
        visitFile(Path path, BasicFileAttributes attributes) 
            throws IOException 
        {
            final String fileName = path.getFileName().toString();

            // matches needs the whole name to fit, so only names ending in .extension.xml are
            // handled and all other files are passed over.
            if (fileName.matches(".*\\.extension\\.xml")){

                // The text before the suffix is the entity's class name: Order.extension.xml gives
                // Order.
                final String entityName = fileName.substring( 0, fileName.length() - (".extension.xml").length() );
                ClassInformation classInformation = null;
                int classId;

                try{
                    // For an unknown name getClassIDfromName throws a BOException; the catch below
                    // skips just this file and the walk goes on.
                    classId = ClassInformationManagerImpl.instance().getClassIDfromName(entityName);
                    classInformation = ClassInformationManagerImpl.instance().getClassInformation(classId);
                }
                catch (final BOException e) {
                    if( ClassInformationManagerImpl.LOGGER.isEnabledFor(Level.ERROR)){
                        ClassInformationManagerImpl.LOGGER.error(" Entity named " + entityName + " not found."
                                + " Ignoring class extension: " + fileName);
                    }
                    return FileVisitResult.CONTINUE;
                }

                // Unmarshalling happens only after the entity is found, so files for unknown
                // entities are never parsed.
                final ClassExtension classExtension = unmarshallFile( path );

                for (final ClassExtension.Attribute attribute: classExtension.getAttribute()) {
                    CommonAttributeInformation commonAttributeInformation = null;
                    String dataType = attribute.getDataType();

                    // Any data type starting with Enum or enum becomes an enum attribute. It must
                    // then have the Enum(DomainName,DomainId) form; otherwise a
                    // PersistenceException is thrown from the visit.
                    if (dataType.matches("[Ee]num.*")) {

                        EnumAttributeInformation enumExtensionInformation = new EnumAttributeInformation(
                                attribute.getName(), classId);
                        enumExtensionInformation.setType("Enum");

                        if( ! dataType.matches("[Ee]num\\(.*,.*\\)")) {
                            if( ClassInformationManagerImpl.LOGGER.isEnabledFor(Level.ERROR) ) {
                                ClassInformationManagerImpl.LOGGER.error(" Entity named " + entityName + " defining TaEnum is not defined properly" +
                                        " (Enum(EnumDomainName,EnumDomainID)). Extension: " + fileName + ", attribute: " + attribute.getName());
                            }
                            throw new PersistenceException( new LocalizedMessage( "CLSINFO_GET_CLSINFO_ERROR",
                                    Integer.valueOf( classInformation.getClassId() ) ) );
                        }

                        // Skips the five characters of enum( and the closing parenthesis, whatever
                        // the case of the first letter: Enum(Colors, 12) gives Colors, 12, so the
                        // domain name is Colors and the id is 12. A non-numeric id makes parseInt
                        // throw NumberFormatException, which ends the load.
                        String enumParameters = dataType.substring("enum(".length(), dataType.length() - 1);
                        String enumDomainName = enumParameters.split(",")[0].trim();
                        int enumDomainId = Integer.parseInt(enumParameters.split(",")[1].trim());

                        enumExtensionInformation.setEnumDomainName(enumDomainName);
                        enumExtensionInformation.setEnumDomainId(enumDomainId);
                        commonAttributeInformation = enumExtensionInformation;

                    } else{

                        AttributeInformation extensionInformation = new AttributeInformation(attribute.getName(),
                                classId);

                        // Integer is stored under the type name SignedLongInteger; every other
                        // type name is kept as written.
                        if ("Integer".equalsIgnoreCase(dataType)) {
                            dataType = "SignedLongInteger";
                        }

                        extensionInformation.setType(dataType);
                        
                        // A missing scale or width defaults to 6 or 28 for BigDecimal and to 0 for
                        // any other type; values given in the file are used as they are. Example:
                        // a BigDecimal with width 10 and no scale gets scale 6 and width 10.
                        int scale = 0, width = 0;//default values

                        if (attribute.getScale() == null) {
                            if (attribute.getDataType().equalsIgnoreCase("BigDecimal")) {
                            	scale = 6;
                            }
                            else {
                            	scale = 0;
                            }
                        } else scale = attribute.getScale().intValue();
                        
                        if (attribute.getWidth() == null) {
                            if (attribute.getDataType().equalsIgnoreCase("BigDecimal")) {
                            	width = 28;
                            }
                            else {
                            	width = 0;
                            }
                        } else width = attribute.getWidth().intValue();
                        
                        extensionInformation.setScale(scale);
                        extensionInformation.setWidth(width);
                        commonAttributeInformation = extensionInformation;
                    }

                    // The database column defaults to the attribute name when none is given, and a
                    // missing private-data flag counts as false.
                    commonAttributeInformation.setDatabaseName(
                            (attribute.getDatabaseName() == null) ?
                                    attribute.getName() :
                                        attribute.getDatabaseName());

                    commonAttributeInformation.setDisplayName( attribute.getDisplayName() );
                    commonAttributeInformation.setDescription( attribute.getDescription() );
                    commonAttributeInformation.setPrivateData( attribute.isPrivateData() == null ?
                            false : attribute.isPrivateData().booleanValue() );

                    // Every extension attribute is marked as an extension, persistent and
                    // exported, with public read, change and general visibility, whatever the file
                    // says.
                    commonAttributeInformation.setExtension( true );
                    commonAttributeInformation.setPersistent( true );
                    commonAttributeInformation.setComExported( true );
                    commonAttributeInformation.setShortName( attribute.getName() );
                    commonAttributeInformation.setChangeVisibility( "PUBLIC" );
                    commonAttributeInformation.setReadVisibility( "PUBLIC" );
                    commonAttributeInformation.setVisibility( "PUBLIC" );
                    
                    // Added to the ClassInformation already in the cache, so lookups see the
                    // extension without the class being registered again.
                    classInformation.addExtensionInformation( commonAttributeInformation );
                }
            }

            // Returning CONTINUE for every file keeps the walk going past files that are not
            // extensions.
            return FileVisitResult.CONTINUE;
        }
    }
    
    /**
     * Used in the classpath case, where the path lives in a separate file system while JaxbHelper
     * is given a File.
     */
    private static class EntityExtensionsClasspathVisitor extends EntityExtensionsVisitor{

        @Override
        public ClassExtension
        unmarshallFile(Path file) 
            throws IOException 
        {
            final String fileName = file.getFileName().toString();
            // The resource is copied into a temporary file named after the entity, unmarshalled
            // from there, and the file is then deleted.
            final File tempFile = File.createTempFile(
                    fileName.substring(0, fileName.length() - (".extension.xml").length()),".xml");
            // The path's string form equals the classpath resource name, so the classloader finds
            // the same entry again.
            URL resource = ClassInformationManagerImpl.class.getClassLoader().getResource(file.toString());
            try (InputStream in = resource.openStream();
                    OutputStream out = org.apache.commons.io.FileUtils.openOutputStream(tempFile)) {
                IOUtils.copy(in, out);
            }
            final ClassExtension classExtension = (ClassExtension)JaxbHelper.unmarshall(tempFile,ClassExtension.class);
            tempFile.delete();
            return classExtension;
        }
    }
    
    /**
     * Used in the folder case, where files are on the default file system and can be unmarshalled
     * directly.
     */
    private static class EntityExtensionsFolderVisitor extends EntityExtensionsVisitor{

        @Override
        public ClassExtension
        unmarshallFile(Path file) 
            throws IOException 
        {
            return (ClassExtension)JaxbHelper.unmarshall(file.toFile(),ClassExtension.class);
        }
    }

    /**
     * Root entry, registered before any mapped entity, with class id 0 and parent id 0.
     * processInheritence treats base id 0 as no base, so no class is recorded as derived from this
     * entry.
     */
    private static ClassInformation 
    getBusinessEntityBaseClassInformation()
    {
        ClassInformation businessEntityCI = new ClassInformation();
        businessEntityCI.setName(BusinessEntity.class.getSimpleName());
        businessEntityCI.setFullQualifiedClassName(BusinessEntity.class.getName());
        
        BoProperties boProperties = new BoProperties();
        businessEntityCI.addBoProperties(boProperties);
        boProperties.setParentClassId(0);
        boProperties.setClassId(0);
        boProperties.setTableName("BusinessEntity");
        boProperties.setColumnName("OObject");
        boProperties.setPackageName(BusinessEntity.class.getPackage().getName());
        boProperties.setPersistent(true);
        boProperties.setAbstract(false);
        
        return businessEntityCI;
    }
    
    /**
     * Reports the static load flag, which stays false until loadClassInfoManager has fully
     * finished.
     */
    public boolean isCLASS_INFO_LOADED() {
        return classInfoLoaded;
    }

    /**
     * These package-private accessors return the live maps, not copies, so changes made through
     * them affect every lookup in the manager.
     */
    Map<Integer, String>
    getPersistenceServiceNameByClassIdMap() 
    {
        return persistenceServiceNameByClassIdMap;
    }


    Map<TypeInformation, Set<ClassInformation>>
    getClassInformationSetPerFieldTypeCache() 
    {
        return classInformationSetPerFieldTypeCache;
    }


    ConcurrentHashMap
    getApplicationInformationCache() 
    {
        return applicationInformationCache;
    }


    ConcurrentHashMap
    getClassInformationCache() 
    {
        return classInformationCache;
    }


    Map<String, Integer>
    getTableNameByClassIdMap() 
    {
        return tableNameByClassIdMap;
    }


    TreeBidiMap
    getClassIDbyNameMap() 
    {
        return classIDbyNameMap;
    }
}
