/*
 * Keeps one process-wide registry of mapped business-object classes. mapBO reads a class through
 * EntityReader, checks its class id in postRead, converts it with ClassInformationMapper and
 * stores the result by class id. Relationships queued per class id with addNonTraversableRel stay
 * pending until postMap. postMap attaches each queued relationship unless the class or an ancestor
 * already has one of that name, checks owner relation names, can optionally flag classes holding
 * XmlObject attributes, and builds the parent-to-children index. The three maps are shared through
 * the single instance and emptied together by reInitMapper, so callers map every class first and
 * call postMap afterwards.
 */
package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.BusinessEntityUtils;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class EntityManagerImpl implements EntityManager
{
    private static Logger LOGGER = Logger.getLogger(EntityManagerImpl.class);
    /**
     * Created eagerly when the class loads, and the constructor is private, so every caller of
     * getEntityManager shares these maps.
     */
    private static final EntityManager INSTANCE = new EntityManagerImpl();
    /**
     * Filled only by postMap: each key is a parent class id and its value lists the classes naming
     * that id as parent, in the iteration order of classInformations.
     */
    private Map<Integer, List<ClassInformation>> parentToChildrenClassInformations;
    /**
     * Relationships waiting to be attached, keyed by the class id that should receive them;
     * postMap removes each key it processes.
     */
    private Map<Integer, List<RelInformation>> nonTraversableRels;
    /**
     * Every mapped class keyed by class id; mapping the same class again replaces the earlier
     * entry.
     */
    private Map<Integer, ClassInformation> classInformations;
    private ClassLoader boClassLoader;

    private EntityManagerImpl() throws SecurityException
    {
        parentToChildrenClassInformations = new HashMap< Integer, List<ClassInformation> >();
        nonTraversableRels = new HashMap< Integer, List<RelInformation> >();
        classInformations = new HashMap< Integer, ClassInformation >();
        // This loader is used until setBOClassLoader replaces it; postReadBoxos resolves classes
        // with Class.forName, which does not consult this field.
        boClassLoader = EntityManagerImpl.class.getClassLoader();
    }
    
    /**
     * Get the EntityManager singleton
     * 
     * @return the EntityManager
     */
    public static EntityManager getEntityManager()
    {
        return INSTANCE;
    }

    /*
     * (non-Javadoc)
     * @see com.brivelio.ta.classinformation.mapper.EntityManager#mapBO(java.lang.Class)
     */
    public ClassInformation mapBO( final Class<?> boClass ) throws EntityMappingException
    {
        try
        {
            EntityReader pojoReader = new EntityReader( boClass );
            // Scan and construct data model for the Plain Old Java Object (POJO)
            EntityClassInformation entityClassInformation = pojoReader.readEntity();
            // Runs before conversion, so a clashing class id is rejected before anything is
            // stored.
            postRead( entityClassInformation );

            ClassInformationMapper classInformationMapper = new ClassInformationMapper( entityClassInformation );
            // Map data model generated from scanning the POJO 
            // to the ClassInformation BO data model.
            final ClassInformation classInformation = classInformationMapper.convertToClassInformation();
            int classId = classInformation.getClassId();
            // put replaces any entry under the same id; postRead has already ensured that such an
            // entry names the same class.
            classInformations.put( classId, classInformation );
            
            return classInformation;
        }
        catch( SecurityException ex )
        {
            throw new EntityMappingException( "Security violation! Encountered on: " + boClass.getName(), ex );
        }
        catch( ClassCastException ex )
        {
            throw new EntityMappingException( "Attempt to cast an object failed! Encountered on: " + boClass.getName(), ex );
        }
        catch( IllegalAccessException ex )
        {
            throw new EntityMappingException( "Executing method does not have access to the definition of the specified class, field, method or constructor! Encountered on: " + boClass.getName(), ex );
        }
        catch( NoSuchFieldException ex )
        {
            throw new EntityMappingException( "Class doesn't have a field of a specified name! Encountered on: " + boClass.getName(), ex );
        }
        catch( IllegalArgumentException ex )
        {
            throw new EntityMappingException( "A method has been passed an illegal or inappropriate argument! Encountered on: " + boClass.getName(), ex );
        }
        catch( ClassNotFoundException ex )
        {
            throw new EntityMappingException( "Loading class failed! Encountered on: " + boClass.getName(), ex );
        }
        catch( Throwable ex )
        {
            throw new EntityMappingException( "Exception occurred while mapping BO '" + boClass.getName() + "'!", ex );
        }
    }
    
    public void postRead( EntityClassInformation entityClassInformation ) throws EntityClassInformationException
    {
        // The configured id value is cast to Integer and unboxed, so a value of another type or a
        // null fails here and mapBO wraps the error.
        final int classId = (Integer)entityClassInformation.getClassId().getValue();
        // Check for classId duplication,
        // if a duplication is found, an exception will be raised.
        if ( classInformations.containsKey( classId ) )
        {
            String entityName = entityClassInformation.getClassName();
            ClassInformation classInformation = classInformations.get( classId );
            String mappedEntityName = classInformation.getPackageName() + "." + classInformation.getName();
            // The same id with the same qualified name, for example mapping one class twice, is
            // accepted and falls through without error.
            if ( !entityName.equals( mappedEntityName ) )
            {
                throw new EntityClassInformationException( "Duplicated entity found! Entity with same ID '" + classId + "' [" + mappedEntityName + "] is already mapped!" );
            }
        }
    }
    
    public void postMap() throws EntityMappingException, ClassInformationException
    {
        // Delegates with the XmlObject attribute check switched off.
        postMap( false );
    }
    
    public void postMap( boolean checkIfBoxo ) throws EntityMappingException
    {
        LOGGER.debug( "Executing post mapping tasks..." );
        try
        {
            doPostMap( checkIfBoxo );
        }
        catch ( ClassInformationException ex )
        {
            // ClassInformationException is passed through unwrapped so its type and message reach
            // the caller; any other exception becomes EntityMappingException.
            throw ex;
        }
        catch ( Exception ex )
        {
            throw new EntityMappingException( "Exception occurred in post mapping processing BO!", ex );
        }
    }
    
    private void doPostMap( boolean checkIfBoxo ) throws ClassInformationException, EntityMappingException
    {
        for ( Map.Entry< Integer,ClassInformation > entry : classInformations.entrySet() )
        {
            int classId                            = entry.getKey();
            final ClassInformation classInformation = entry.getValue();
            if ( checkIfBoxo )
            {
            	// The XmlObject check runs first for each class, so a class whose check throws
            	// never reaches the relationship and parent-index steps.
            	postReadBoxos( classInformation );
            } 
            
            if ( nonTraversableRels.containsKey( classId ) )
            {
                LOGGER.debug( "Adding nontraversable relationships to BO '" 
                        + classInformation.getBoProperties().getPackageName() + "." + classInformation.getName() + "'..." );
                // Link this class's non traversable relationship 
                // with the ClassInformation of the other end of the relationship.
                    final List<RelInformation> relInformations = nonTraversableRels.get( classId );
                    // A queued relationship is added only when neither this class nor any ancestor
                    // already has a relationship of that name, as decided by hasRelInfo.
                    addTraversableRelationships( relInformations, classInformation );
                // Unlink the link between the ClassInformation and NonTraversableRels.
                nonTraversableRels.remove( classId ); 
            }
            
            // Throw an exception if DuplicatedRelName is found
            checkForDuplicatedRelName( classInformation );
            
            // Use parent classId to manage parent-children mapping.
            final int parentClassId = classInformation.getBoProperties().getParentClassId();
            List<ClassInformation> children;
            // Classes whose parent id is 0, which hasRelInfo treats as having no parent, are
            // grouped under key 0 as well.
            if ( parentToChildrenClassInformations.containsKey( parentClassId ) )
            {
                children = parentToChildrenClassInformations.get( parentClassId );
            }
            else
            {
                children = new ArrayList<ClassInformation>();
                parentToChildrenClassInformations.put( parentClassId, children );
            }
            children.add( classInformation );
        }
    }

    /**
     * Add to current classInformation the relationships that neither it nor its parents already contain.
     * 
     * @param relInformations a list of relationships.
     * @param classInformation current classInformation.
     * @throws ClassInformationException if a relationship can't be added.
     * @throws EntityMappingException if required parent BO can't be found.
     */
    private void addTraversableRelationships( final List<RelInformation> relInformations,
                                              final ClassInformation classInformation )
            throws ClassInformationException, EntityMappingException
    {
        for ( RelInformation relInfo : relInformations )
        {
            // Example: with class 5 whose parent is class 3, a queued relationship named "owner"
            // is skipped if class 3 already declares "owner", and added to class 5 otherwise.
            if ( !hasRelInfo( relInfo, classInformation ) )
            {
                classInformation.addRelInformation( relInfo );
            }
        }
    }

    /**
     * Iterate through current class and its parents, find if it already contains certain relationship information.
     * 
     * @param relInfo relationship information.
     * @param classInformation current class information.
     * @return true if contains specified relationship information, or false if not.
     * @throws EntityMappingException if required parent BO can't be found.
     */
    private boolean hasRelInfo( final RelInformation relInfo,
                                final ClassInformation classInformation ) throws EntityMappingException
    {
        // Walks up the parent chain through the classInformations registry, so every ancestor must
        // already be mapped. Example: class 5 with parent 3, and class 3 with parent 0. The name
        // is checked on 5, then on 3. After 3 the parent id is 0, so the loop ends and the method
        // returns false.
        int tempParentClassId = 0;
        ClassInformation tempClassInformation = classInformation;
        do
        {
            if ( tempClassInformation.hasRelInfo( relInfo.getName(), false ) )
            {
                return true;
            }
            tempParentClassId = tempClassInformation.getBoProperties().getParentClassId();
            final ClassInformation parentClassInformation = getClassInformation( tempParentClassId );
            // A non-zero parent id with no mapped class means the hierarchy is incomplete. Parent
            // id 0 with no class simply ends the walk.
            if ( parentClassInformation == null && tempParentClassId != 0 )
            {
                throw new EntityMappingException( "Missing a parent BO on the scanning classpath! " +
                                                        "ParentClassId:"   + tempParentClassId +
                                                        ", current BO:"    + tempClassInformation.getClassName() );
            }
            // May become null here, but only when the parent id is 0, which stops the loop before
            // it is dereferenced.
            tempClassInformation = parentClassInformation;
        }
        while ( tempParentClassId != 0 );    // Try to get parent's relationship info if it is not original BO.
        
        return false;
    }

    /**
     * Migrated classes are skipped entirely. For the others, each owner rel name may appear only
     * once among the relationships whose foreign key is stored on this side.
     */
    private void checkForDuplicatedRelName( final ClassInformation classInformation )
    {
        // Skip DuplicatedRel check for migrated BOs
    	if ( classInformation.getBoProperties().getMigrated() )
        {
            return;
        }
        
        final Set<String> relNames = new HashSet<String>();
        for ( final RelInformation relInformation : classInformation.getRelInformations() )
        {
            // Set.add returns false on a repeated name. Example: two such relationships both owned
            // as "driver" let the first pass and make the second throw. Relationships whose
            // foreign key is stored on the other side are never counted.
            if ( relInformation.isForeignKeyStoredThisSide() && !relNames.add( relInformation.getOwnerRelName() ) )
            {
                throw new ClassInformationException( classInformation.getClassName() +
                                                         " has duplicated rel name: " +
                                                         relInformation.getOwnerRelName() +
                                                         " from " +
                                                         relInformation.getFromDisplayName() );
            }
        }
    }

    /**
     * Creates the list the first time a class id is seen. Entries are appended without any
     * duplicate check.
     */
    public void addNonTraversableRel( final int classId,
                                      final RelInformation nonTraversableRel )
    {
        final List<RelInformation> rels;
        if ( nonTraversableRels.containsKey( classId ) )
        {
            rels = nonTraversableRels.get( classId );
        }
        else
        {
            rels = new ArrayList<RelInformation>();
            nonTraversableRels.put( classId, rels );
        }
        rels.add( nonTraversableRel );
    }

    /**
     * An unknown id gets a fresh empty list that is not stored, so adding to it queues nothing. A
     * known id returns the stored list itself.
     */
    public List<RelInformation> getNonTraversableRelsByClassId( final int classId )
    {
        final List<RelInformation> rels;
        if ( nonTraversableRels.containsKey( classId ) )
        {
            rels = nonTraversableRels.get( classId );
        }
        else
        {
            rels = new ArrayList<RelInformation>();
        }
        return rels;
    }
    
    /**
     * Drops the pending relationships for the id, so a later postMap will not attach them.
     */
    public void removeNonTraversableRels( int classId )
    {
        nonTraversableRels.remove( classId );
    }

    public ClassInformation getClassInformation( final int classId )
    {
        // Use classInformations to get ClassInformation by ID
        return classInformations.get( classId );
    }

    public List<ClassInformation> getClassInformationChildren( final int classId )
    {
        // Returns null for an id that has no children or when postMap has not yet run.
        return parentToChildrenClassInformations.get( classId );
    }

    public ClassLoader getBOClassLoader()
    {
        return boClassLoader;
    }
    
    public void setBOClassLoader( ClassLoader boClassLoader )
    {
        this.boClassLoader = boClassLoader;
    }
    
    public void reInitMapper()
    {
        // Empties all three registries together, so a new round of mapBO calls and postMap starts
        // from nothing.
        if ( !classInformations.isEmpty() )
    	{
    		classInformations.clear();
    	}
        
        if ( !parentToChildrenClassInformations.isEmpty() )
    	{
    		parentToChildrenClassInformations.clear();
    	}
        
        if ( !nonTraversableRels.isEmpty() )
        {
        	nonTraversableRels.clear();
        }
    }
    
    /**
     * Sets the boxo flag when any attribute information returned for argument true has a declared
     * type assignable to XmlObject. In dev mode, for a concrete class, it also creates an instance
     * through Factory and requires each such field to hold a non-null value.
     */
    private void postReadBoxos( ClassInformation classInformation )
    {
        Class<?> boClass = null;
        try 
        {
        	boClass = Class.forName( classInformation.getFullQualifiedClassName() );
        } 
        catch ( ClassNotFoundException ex ) 
        {
        	// A class that cannot be resolved is logged and skipped, and its boxo flag is left
        	// unchanged.
        	LOGGER.error( "ClassNotFoundException trying to create class " + classInformation.getFullQualifiedClassName() );
        	return;
        }
        catch ( Exception ex ) 
        {
        	LOGGER.error( "Exception trying to create class " + classInformation.getFullQualifiedClassName() + ". Exception -> " + ex.toString() );
        	return;
        }

        Field field = null;
        XmlObject xmlObject = null;
        TaBusinessEntity taBo = null;
        
        boolean boxo = false;
        
        ArrayList< AttributeInformation > attributes = classInformation.getAttributeInformations( true );
        for ( AttributeInformation attribute : attributes ) 
        {
        	// Null attributes, attributes without a declared type, and types that are not
        	// XmlObject are ignored.
        	if ( attribute == null || attribute.getDeclaredType() == null
        			|| !XmlObject.class.isAssignableFrom( attribute.getDeclaredType() ) )
        	{
        		continue;
        	}
        	// Set before the instance check, so the flag stays true even if creating the instance
        	// below fails.
        	boxo = true;
        	// if development mode try create bo
        	if ( LogUtils.isDevMode() && !classInformation.isAbstract() )
        	{
	            try
		        {
			    	taBo = Factory.create( classInformation.getClassId() );
		        }
		        catch( Exception ex )
		        {
		        	LOGGER.warn( String.format( "It's just a warning. Checking XMLObject properties at startup " +
		        								", we have found a problem creating business entity " +
		            		   					"[%s], Class Id [%d] - %s" ,
		            		   					boClass.getName(),
		            		   					classInformation.getClassId(),
		            		   					ex.getMessage() != null ? ex.getMessage() : ex.toString() ),
		            		   					ex);
		        	// Ends the checks for all remaining attributes of this class, while boxo keeps
		        	// its true value.
		        	break;
		        }
	            // The field is looked up on the resolved class under the attribute name passed
	            // through BusinessEntityUtils.decapitalise. An attribute without a matching field
	            // is skipped.
	            field         = ClassResolver.getField( boClass, BusinessEntityUtils.decapitalise( attribute.getName() ) );
	            if ( field  == null ) 
	            {
	            	continue;
	            }
	            boolean raiseException = false;
	            xmlObject = null;
	            try
	            {
		            field.setAccessible( true );
		            // A reflection failure here is only logged at debug level and does not fail
		            // the class; only a null value that was read successfully does.
		            xmlObject = (XmlObject)field.get( taBo );
		            if ( xmlObject == null )
		            {
		            	raiseException = true;
		            }
	            }
	            catch ( Exception e )
	            {
	            	LOGGER.debug( "Exception in BusinessEntityManagerImpl.updateBOXO getting attribute " + attribute.getName() 
	            				 + " on BO: " + boClass.getName() + " - Exception -> " + e.getMessage(), e );
	            }
	            
		        if ( raiseException )
		        {
		        	// A null XmlObject field on a freshly created instance aborts the whole
		        	// post-map run.
		        	throw new ClassInformationException( "Attribute " + attribute.getName() + " of BO " + boClass.getName() + " is a XmlObject type and must be created with a new statement!" );
		        }
        	}
        }
        
        // Written for every class that reached the attribute loop, including false when no
        // XmlObject attribute was found.
        classInformation.setBoxo( boxo );
    }
    
}
