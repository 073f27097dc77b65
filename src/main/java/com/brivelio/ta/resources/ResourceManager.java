/*
 * Process-wide singleton that fronts one IResourceContext: it registers resource types and hands
 * out resource instances by type and properties, delegating its lookups and registrations to the
 * current context. On construction it points the current context at a fresh ResourceContext. It
 * then reads Resources.properties from the class path and registers each resources.<id>.name and
 * resources.<id>.class pair whose class it can load. If that registers nothing, it falls back to
 * registering the Persistence and Security types by a fixed class name. setContext can later
 * redirect all delegated calls to another context.
 */
package com.brivelio.ta.resources;

import com.brivelio.ta.util.LogUtils;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ResourceManager
{
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ResourceManager.class.getName()));

    /**
     * A property key is a resource entry only when its first dot-separated part equals this
     * prefix; NAME and CLASS are appended to it to build the two lookups for an id.
     */
    private final static String 			RESOURCES = "resources";
    private final static String 			NAME = ".name";
    private final static String				CLASS = ".class";
    
    // singleton instance of this class
    private static ResourceManager 		theManager = new ResourceManager();
    
    // the context to use
    private IResourceContext 			rootContext = new ResourceContext();
    /**
     * Target of every delegated call; it stays null until the constructor's
     * ResourceManager(rootContext) call assigns it, and setContext replaces it wholesale.
     */
    private IResourceContext 			currContext;
    
    /**
     * Runs once, during class initialization, because theManager is built eagerly in a static
     * field.
     */
    private ResourceManager()
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceManager()"); }		
        // This calls the private void method below, not a constructor; it must run first because
        // both loadResources and the fallback register into currContext.
        ResourceManager(rootContext);
        
        // Fallback for when the file is missing or unreadable, or yields no pair that could be
        // added. If the first Class.forName fails, the second line is not reached and the context
        // is left without either type.
        if(!loadResources())
        {
        	try
			{
            	currContext.addResourceType(IResourceContext.PERSISTENCE, Class.forName("com.brivelio.ta.persistence.resources.PersistenceImpl"));
            	currContext.addResourceType(IResourceContext.SECURITY, Class.forName("com.brivelio.ta.persistence.resources.PersistenceImpl"));
            } 
        	catch (ClassNotFoundException e) 
            {
        		if (LOGGER.isEnabledFor(Level.ERROR)) {
        			LOGGER.error("Exception in Workspace while creating Resource Manager");
        			LOGGER.error("Workspace Object :"+this.toString());
        			LOGGER.error(e);
        		}
        	}
        }
    }

    /**
     * Because the instance is built eagerly, the JVM's class initialization acts as the lock, so
     * every caller gets the same instance without synchronization.
     */
    public static ResourceManager getInstance()
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getInstance(),return="+theManager); }		
        return theManager;
    }
    
    /**
     * A method that shares the class's name but returns void; it only assigns currContext.
     */
    private void ResourceManager(IResourceContext context)
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>ResourceManager(IResourceContext context="+context+")"); }		
        currContext = context;
    }

    /**
     * Sets the context to use.
     * 
     * @param newContext the new context
     */
    public void setContext(IResourceContext newContext)
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>setContext(IResourceContext newContext="+newContext+")"); }		
        // Types and pooled instances held by the previous context are not copied, so later calls
        // see only what the new context holds.
        currContext = newContext;
    }

    protected IResourceContext getContext()
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getContext() ,return="+currContext); }		
        return currContext;
    }

    /**
     * Returns a resource given a resource type
     * 
     * @param type the resource name (type)
     * @param p the properties used to instantiate the resource
     * 
     * @return Resource the required resource 
     */
    public IResource getResource(String type, ResourceProperties p) throws ResourceException
    {
    	// The context is queried before anything is logged, so the entry message appears after the
    	// lookup has run; a ResourceException from the context propagates unchanged.
    	IResource getRes = currContext.getResource(type, p);
    	
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>getResource(String type="+type+", ResourceProperties p="+p+")"); }		
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getResource(),return="+ getRes); }		
        
    	return getRes;
    }

    /**
     * Adds a resource to the resource context.
     *
     * @param type the resource name (type)
     * @param c	resource class associated
     */
    public boolean addResourceType(String type, Class c)
    {
    	// The context decides how duplicates are handled; ResourceContext keeps the first class
    	// and returns false when the type is already registered.
    	boolean addResource = currContext.addResourceType(type, c);
    	
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>addResourceType(String type="+type+",Class c="+c+")"); }		
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<addResourceType() ,value="+addResource); }		
    	
    	return addResource;
    }

    /**
     *  Look for a particular resource type to indicate its availability.
     */
    public boolean hasResourceType(String type)
    {
		boolean hasNamedResource = currContext.hasResourceType(type);
		
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>hasResourceType(String type="+type+")"); }		
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<hasResourceType() ,value="+hasNamedResource); }		
    	
    	return hasNamedResource;
    }

    /**
     * Returns a list of all the names for the resources that are available.
     */
    public List getAvailableResourceTypes()
    {
        // With logging on, keys() runs twice; ResourceContext builds a new list on each call.
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getAvailableResourceTypes(), return="+currContext.keys()); }		
    	return currContext.keys();
    }

    /**
     * Clears all resource instances held by the current context.
     */
    public void clearContextInstances()
    {
        if(LOGGER.isInfoEnabled()) { LOGGER.info(">>clearContextInstances()"); }		
        // With ResourceContext only the pooled instances are dropped and the registered types
        // stay, so later getResource calls create fresh instances.
        currContext.clearInstances();
    }

    //////////////////////////////////////////////////////////////
    // private methods
    //////////////////////////////////////////////////////////////
    /**
     * Loads all resource types specified in the Resources.properties
     * file.
     * 
     * @return true if at least one resource type was added, false otherwise
     */
    private boolean loadResources()
    {
    	if(LOGGER.isInfoEnabled()) { LOGGER.info(">>loadResources()"); }		
    	
        boolean bRet = false;
        
        Properties 	properties 	= null;
        
        InputStream in = getStream("Resources.properties");
        if (null != in) 
        {
        	try 
        	{
        		// Created before load, so if load throws partway, properties stays non-null and
        		// the entries read so far are still processed below.
        		properties = new Properties();
        		properties.load(in);
        		in.close();
        	} 
        	catch (Exception e) 
        	{
        		if (LOGGER.isEnabledFor(Level.ERROR)) {
        			LOGGER.error("Exception in Workspace when trying to create properties from a file");
        			LOGGER.error("Workspace Object: "+this.toString());
        			LOGGER.error(e);
        		}
        	}		
        }
        
        // Null here only when no stream was found.
        if(null == properties)
        {
        	return bRet;
        }

        // Ids already registered; each id appears under both its .name and .class keys, and this
        // set stops the second key from registering it again.
        HashSet cacheSet = new HashSet();
    
        Enumeration e = properties.propertyNames();
        while (e.hasMoreElements()) 
        {
            String property = (String) e.nextElement();
            // Prints every key to standard output regardless of the log level.
            System.out.println("---> property " + property);
            
            StringTokenizer st = new StringTokenizer(property, ".");
            
            // Example: resources.db.class splits into resources, db and class, so it passes and
            // gives resName db, while resources.x.y.class has four tokens and is ignored. The
            // third token is not checked, so any three-part key under resources triggers the
            // lookups.
            if (st.countTokens() == 3 && st.nextToken().equals(RESOURCES)) 
            {
                String resName = st.nextToken();
                
                if (cacheSet.contains(resName)) 
                {
                	continue;
                }
                
                // Either lookup may be null if one of the pair is missing; a missing class name
                // skips the resource.
                String resourceName 	= properties.getProperty(RESOURCES + "." + resName + NAME);
                String resourceClassName 	= properties.getProperty(RESOURCES + "." + resName + CLASS);
                Class resourceClass 	= null;
                
                if (null == resourceClassName) 
                {
                    continue;
                }
                
                try 
                {
                    // The one-argument Class.forName uses the class loader of ResourceManager; a
                    // missing class is logged and the id is skipped without being marked.
                    resourceClass = Class.forName(resourceClassName);
                } 
                catch (ClassNotFoundException classNotFound) 
                {
            		if (LOGGER.isEnabledFor(Level.ERROR)) {
            			LOGGER.error("Exception in Workspace when resource not found");
            			LOGGER.error("Workspace Object: "+this.toString());
            		}
                    continue;
                }
                
                // Only a successful add marks the id. If the add is refused, for example because
                // of a duplicate name, the id's other key tries it again and is refused again.
                if (currContext.addResourceType(resourceName,resourceClass)) 
                {
                    cacheSet.add(resName);
                    bRet = true;
                }
            }
        }

        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<loadResources(),return="+bRet); }		
        
        return bRet;
    }

    private InputStream getStream(final String file) 
    {
    	if(LOGGER.isInfoEnabled()) { LOGGER.info(">>getStream(String file="+file+")"); }		
    	
    	InputStream ins = null;
        final String fileName = file;
        // Holds this class, not a class loader; the relative file name resolves against this
        // class's package.
        final Class loader = this.getClass();

        // Runs the lookups in a privileged block so that, under a security manager, only this
        // code's own permissions are checked and not those of its callers.
        ins = 
            (InputStream) AccessController.doPrivileged(
            new PrivilegedAction() 
            {
                public Object run() 
                {
                    InputStream in = loader.getResourceAsStream(fileName);
                    if (null == in) 
                    {
                        // Second attempt through Class.class, which resolves the relative name
                        // against that class's own package and loader.
                        Class c = Class.class;
                        in = c.getResourceAsStream(fileName);
                    }
                    // Null when both lookups fail, which loadResources treats as no file.
                    return in;
                }
            }
        );
        
        if(LOGGER.isInfoEnabled()) { LOGGER.info("<<getStream(), return="+ins); }		
        return ins;
    }
    
    /**
     * Dumps resource manager details
     * 
     */
    public String toString()
    {		
        StringBuffer s = new StringBuffer();				
        
        List resources = getAvailableResourceTypes();
		
        // ResourceContext never returns null from keys(); this check covers other contexts.
        if (resources != null) 
        {
			s.append("ResourceManager --> has " + resources.size() + " resources available:");

			for (Iterator iter = resources.iterator(); iter.hasNext();)
			{
				s.append("\n\t" + iter.next());
			}
		}
        
        IResourceContext context = getContext();
        
        // With ResourceContext, the individual pooled instances are listed only when info logging
        // is enabled.
        s.append("\n\t" + context.toString());
        
        return s.toString();
    }
}
