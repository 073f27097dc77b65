package com.brivelio.ta.resources;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *  This class defines a resource context. It keeps the registered resource types
 *  and a pool of the resource instances created from them.
 *
 */
public class ResourceContext implements IResourceContext
{
    /**
     * Types are registered once and looked up by name; instances are pooled per type and matched
     * by equal properties.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ResourceContext.class.getName()));

    // a HashMap to hold an instance of domain class names and resource pairs.
    private HashMap 			resources;
    
    // implements a pool of <String, ArrayList> pairs 
	private HashMap 			resourcePool;
    
    /**
     *  Constructor restricted to the same package.
     */
    ResourceContext()
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceContext()"); }
        
        // The pool is created lazily on first instantiation, so it stays null until then.
        resources = new HashMap();
    }


    
    /**
     *  Returns the object that was initialised with arbitrary properties.
     *
     *	An existing pooled instance with equal properties is reused; otherwise a new
     *	instance of the registered class is created and initialised.
     *
     *  @return the resource, or null if the type is unknown or the properties are empty
     */
    public IResource getResource(String type, ResourceProperties p) throws ResourceException
    {
    	Resource r = null;
    	
        if(LOGGER.isInfoEnabled()) 
        {
        	final StringBuilder sb = new StringBuilder();
        	
        	sb.append(">>getResource(String type,ResourceProperties P) ");
        	sb.append("type").append(type).append("),");
            sb.append("ResourceProperties=").append(p).append(")");
        	
        	LOGGER.info(sb.toString()); 
        }
        
        // No properties found then do not go looking for a resource.
        if (!hasResourceType(type) || (null == p) || (p.isEmpty()))
        {
            if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getResource(),returns null if resource properties are empty"); }		
            
            return null;
        }

        // First lookup; a miss falls through to initResource, which checks again under
        // the lock so two threads with equal properties do not both create an instance.
        r = locateResource(type, p.getProperties());
        
        if (null == r)
        {
        	r = initResource(type, p);
        }
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getResource(),return="+r); }		
        
        return r;
    }

    
    /**
     * Synchronized on this context, and the only writer to the pool.
     */
    private synchronized Resource initResource(String type, ResourceProperties p)
    {
    	// Second lookup under the lock; another thread may have created a match since the first
    	// check.
    	Resource r = locateResource(type, p.getProperties());
    	
    	if (null == r)
    	{
            if(LOGGER.isEnabledFor(Level.INFO))
            {
            	final StringBuffer sb = new StringBuffer();
            	
            	sb.append("Could not find the ");sb.append(type);
            	sb.append(" resource so creating one with these properties: ");
            	sb.append(p);
                
            	LOGGER.info(sb.toString());
            }
        	
            // Non-null here because getResource checked hasResourceType, unless clear ran in
            // between.
            Class c = (Class) resources.get(type);
            
            try
            {
            	// create a new instance of the resource
            	r = (Resource) c.newInstance();
    			// ask the resource to initialise
            	r.initialise(p);
    			// cache the resource
    			
            	if (null == resourcePool)
    			{
            		resourcePool = new HashMap();
    			}
    			
            	// Each type maps to a list of instances, one per distinct property set; the lookup
            	// scans it linearly.
            	ArrayList domainObjects = (ArrayList) resourcePool.get(type);
    			
            	if ( null == domainObjects )
    			{
    				domainObjects = new ArrayList();
    				domainObjects.add(r);
    				resourcePool.put(type, domainObjects);
    			}
    			else
    			{
    				domainObjects.add(r);
    			}
            }
            catch(Exception ex)
            {
    			// Any failure, including a class that is not a Resource or has no public
    			// no-argument constructor, becomes a ResourceException and nothing is pooled.
    			r 			 = null;
    			
            	String extrainfo = "Exception trying to get a resource of type"+type+ "and property "+p;
    			
            	Object[] info = { this.toString(), extrainfo };
    			
    			throw new ResourceException(ex,(new LocalizedMessage("RES_COULD_NOT_CREATE", info)));
            }
    	}
    	
    	return r;
    }

    
    /**
     * Reads the pool under the lock, so it does not race with a concurrent add in initResource.
     */
    private synchronized Resource locateResource(final String type, final Properties p)
    {
		Resource r = null;
		
        if(LOGGER.isInfoEnabled())
        {
        	final StringBuffer sb = new StringBuffer();
        	
        	sb.append(">>locateResource");
        	sb.append("(String type=").append(type).append(",Properties=").append(p).append(")");
            LOGGER.info(sb.toString());
        }
    	
        if (null != resourcePool)
        {
        	Resource rTmp = null;
			ArrayList domainObjects = (ArrayList)resourcePool.get(type);
					
			if (null != domainObjects && domainObjects.size() > 0)
			{
				for (Iterator iter = domainObjects.iterator(); iter.hasNext();)
				{
					// Properties equality compares every key and value, so a pooled instance is
					// reused only for an identical set.
					rTmp = (Resource)iter.next();
					
					// check to see if the properties we are looking for
					// matches this resource instance
					if (rTmp.getProperties().equals(p))
					{
						// we have a match, no need to create a new resource
						r = rTmp;
						break;
					}
				}										
			}	
		}
		
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<locateResource returns= "+ r); }
		
        return r;
    }
    
    /**
     *  Adds a resource type that can be fetched from the context.
     */
    public boolean addResourceType(String type, Class c)
    {
        //return false if addition of this resource type was not successful
        //resource will be added only if not added before.
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>addResourceType(String type="+type+", Class c="+c+")"); }
        
        // The first registration wins; a later one for the same name is rejected and returns
        // false.
        if(!resources.containsKey(type))
        {
            resources.put(type,c);
            return true;
        }
        else
        {
            if(LOGGER.isInfoEnabled()) { LOGGER.info("<<addResourceType(String type, Class c) returns false"); }		
            return false;
        }
    }

    /**
     *  Checks to see if the context contains the given resource class
     *
     */
    public boolean hasResourceType(Class c)
    {
        // Matches on the class, so several type names can map to the same class.
        boolean resExists = resources.containsValue(c);
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>hasResourceType(Class c="+c+")"); }
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<hasResourceType(),return="+resExists); }
        
        return resExists;
    }
    
    /**
     *  Checks to see if the context contains the named resource
     *
     */
    public boolean hasResourceType(String type)
    {
        boolean resExists = resources.containsKey(type);
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>hasResourceType(String type="+type+")"); }
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<hasResourceType(),return"+resExists); }
        
        return resExists;
    }
    

    /**
     * Removes the registered types only; pooled instances remain and are reachable by
     * locateResource only through getResource, which needs the type registered.
     */
    public final void clear()
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>clear()"); }
        
    	resources.clear();
    }

    
    public final void clearInstances()
    {
    	if(LOGGER.isInfoEnabled()) { LOGGER.info(">>clearInstances()"); }		
    	// the pool is only created once the first resource is instantiated
    	if (null != resourcePool)
    	{
    		resourcePool.clear();
    	}
    }

    
    Map getPool()
    {
    	if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getPool() ,return="+resourcePool ); }
    	
    	return resourcePool;
    }
    
    /**
     *  Returns the keys of the resources that are available
     */
    public final List keys()
    {
        // A copy, so callers can change the list without changing the registry.
        List keyList =  new ArrayList(resources.keySet());
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<keys(),return="+keyList.toString()); }

        return keyList;
    }

    /**
     *  Returns a description of the currently active resources. The individual
     *  resources are only listed when info logging is enabled.
     *
     *  @return a multi-line textual description of this object
     */
    public String toString()
    {	
    	if (null == resourcePool)
    	{
    		// Reports empty until the first instance is created, even when types are registered.
    		return "\n---> Context is Empty";
        }
        
        StringBuffer s = new StringBuffer(); 
        s.append("\n---> Currently active resources:");

        Set 		keys = resourcePool.keySet();
    	
        // Without INFO logging only the heading is returned.
        if(LOGGER.isInfoEnabled())
        {
	    	for (Iterator domains = keys.iterator(); domains.hasNext();)
	    	{
	    		String domain = (String) domains.next();
	    		
	    		ArrayList domainObjects = (ArrayList)resourcePool.get(domain);
	    		
	    		if ( null != domainObjects )
	    		{
	    			s.append("\n  ---> " + domain + " : " );
	    			
	    			for (Iterator resources = domainObjects.iterator(); resources.hasNext();)
	    			{
	    				Resource r = (Resource) resources.next();
	    				
	    				s.append("\n\t\t" + r.toString());
	    			}
	    		}
	    	}
        }

        
        return s.toString();
    }
}
