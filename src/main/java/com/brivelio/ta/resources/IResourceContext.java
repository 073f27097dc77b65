package com.brivelio.ta.resources;

import java.util.List;

/**
 *  This interface defines the contract for all future external resources contexts.
 *  A resource will be an external source and need a argument factory to instantiate each external
 *  resource. For e.g., a persistence layer component can use a JDBC connection resource and a integration 
 *  layer can use a EAI connection resource etc
 *
 */
public interface IResourceContext 
{
    /**
     * Type keys for the two default resource types; the OPEN and CLOSE values are the same strings
     * for both.
     */
    public static final String 		PERSISTENCE =  "Persistence";
    public static final String 		PERSISTENCE_OPEN =  "OPEN";
    public static final String 		PERSISTENCE_CLOSE =  "CLOSE";
    public static final String 		SECURITY =  "Security";
    public static final String 		SECURITY_OPEN =  "OPEN";
    public static final String 		SECURITY_CLOSE =  "CLOSE";
    /**
     *  Returns a resource object of the requested type, initialised with the given properties.
     */
    abstract public IResource getResource(String resourceType, ResourceProperties resourceProperties) throws ResourceException;

    /**
     *  Adds a resource type that can be fetched from the context.
     *	@param 	resourceType The named type of the resource to add to the resource store
     *	@param 	resource The resource to store in map.
     *	@return A boolean indicating the success or failure of the addition operation.
     */
    abstract public boolean addResourceType(String resourceType, Class resource);

    /**
     *  Checks to see if the ResourceContext contains the named resource
     *	@param 	resourceType The named type of the resource being checked
     *	@return boolean A boolean indicating the existence of a named resource.
     */
    abstract public boolean hasResourceType(String resourceType);

    /**
     *  Returns a list of all resource types registered in the context.
     */
    abstract public List keys();
    
    /**
     * Drops the pooled instances but leaves the registered types, so later lookups create fresh
     * instances.
     */
    abstract public void clearInstances();
 }
