package com.brivelio.ta.configuration;

import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.dto.DtoException;
import com.brivelio.ta.dto.DtoList;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides a mechanism to administer the users, host and neighbourhoods of a configuration
 * on a per environment basis.  This class simply provides getter and
 * and setter style methods with parameter integrity checks.
 */
public class ConfigurationAdministrator extends Configuration implements
		IConfigurationAdministrator {
	
	/**
	 * The logger name is derived through LogUtils.loggerName from this class's name.
	 */
	private static final Logger LOGGER = Logger.getLogger( LogUtils.loggerName( ConfigurationAdministrator.class.getName () ) );
	
    public ConfigurationAdministrator(String file, String environment) {
    	super(file, environment);
    	
    	// Each message is built only when INFO is enabled, to avoid string concatenation when
    	// logging is off.
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<ConfigurationAdministrator(" + 
    				"String file = " + file +
    				", String environment = " + environment +
    				")");
    	}
    }

    /**
     * Adds the specified <i>User</i> to the configuration container .
     *
     * @param name {@inheritDoc}
     * @param neighbourhood {@inheritDoc}
     */
    public void createUser(String name, String neighbourhood) throws ConfigurationException {
        
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createUser(" + 
    				"String name = " + name +
    				", String neighbourhood = " + neighbourhood +
    				")");
    	}

        // Do a reality check on the neighbourhood, throws an exception if not defined.
        Neighbourhood neigh = checkNeighbourhood(neighbourhood);

        // Create a new user and add it to the parent container.
        User user = new User(name, neigh);
        // The user is built only after the neighbourhood resolves. An undefined neighbourhood
        // throws CFG_NO_SUCH_NEIGH and no user is added.
        addUser(user);
    }

    /**
     * Adds the specified neighbourhood to this configuration.
     *
     * @param name {@inheritDoc}
     * @param location {@inheritDoc}
     */
    public void createNeighbourhood(String name, String location) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info(">>createNeighbourhood(" +
    				"String name=" + name +
    				", String location=" + location +
    				")");
    	}
    	
        // No check is made here for an existing neighbourhood of the same name; any duplicate rule
        // is left to addNeighbourhood.
        Neighbourhood neigh = new Neighbourhood(name, location);
		// The XML for the neighbourhood is written before the object is registered with
		// addNeighbourhood. If the XML step throws, the in-memory configuration is left unchanged.
		// If addNeighbourhood throws afterwards, the XML has already been written.
		XmlConfiguration.addXmltoNewNeighbourhood(name, getTlfDirectory(), location);
        addNeighbourhood(neigh);

    }

    /**
     * Adds the specified environment to the configuration.
     *
     * @param name {@inheritDoc}
     */
    public void createEnvironment(String name) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createEnvironment(" + 
    				"String name = " + name + 
    				")");
    	}
    	
        // No reality checks or anything complicated, if we get here then we can
        // manufacture the new environment in the configuration instance.
        Environment env = new Environment(name);
        // Any duplicate-name rule for environments is left to addEnvironment.
        addEnvironment(env);
    }

    /**
     * Adds a new host to the configuration, the specified neighbourhood must already be
     * defined in the same configuration.
     *
     * @param name {@inheritDoc}
     * @param neighbourhood {@inheritDoc}
     */
    public void createHost(String name, String neighbourhood) throws ConfigurationException {
    	
       	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createHost(" + 
    				"String name = " + name +
    				", String neighbourhood = " + neighbourhood +
    				")");
    	}

        Neighbourhood neigh = checkNeighbourhood(neighbourhood);
        Host host = new Host(name, neigh);
        // The host is added only after its neighbourhood has been confirmed to exist.
        addHost(host);
    }

	@Override
	public void createApplication(String name) throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createApplication(" + 
    				"String name = " + name + 
    				")");
    	}

    	Application application = new Application(name);
    	// No neighbourhood is attached when the application is built from its name alone.
    	addApplication(application);
	}
	
	@Override
	public void createModelAssociation(String name, String persistenceServiceName, 
			String neighbourhood) throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createModelAssociation(" + 
    				"String name = " + name + 
    				", String persistenceServiceName = " + persistenceServiceName + 
    				", String neighbourhood = " + neighbourhood + 
    				")");
    	}
    	
        Neighbourhood neigh = checkNeighbourhood(neighbourhood);
        
        ModelAssociation modelAssociation = new ModelAssociation(name, neigh);
        // The persistence service name is stored as given, with no check that it names anything
        // defined.
        modelAssociation.setPersistenceService(persistenceServiceName);
        
        // The association is registered only after the neighbourhood lookup has succeeded, so a
        // bad neighbourhood adds nothing.
        addModelAssociation(modelAssociation);

	}

    /**
     * Adds a new user group to the configuration.  The specified neighbourhood must already
     * be defined.
     *
     * @param name {@inheritDoc}
     * @param neighbourhood {@inheritDoc}
     */
    public void createGroup(String name, String neighbourhood) throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createGroup(" + 
    				"String name = " + name + 
    				", String neigbourhood = " + neighbourhood + 
    				")");
    	}

        Neighbourhood neigh = checkNeighbourhood(neighbourhood);
        Group group = new Group(name, neigh);
        // The group is added only once its neighbourhood resolves.
        addGroup(group);
    }

    /**
     * Adds a new <i>User</i> category to the specified neighbourhood.  The specified <i>User</i>
     * is expected to be defined.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     * @param neighbourhood {@inheritDoc}
     */
    public void createUserCategory(String name, String category, String neighbourhood)
            throws ConfigurationException {
    	   	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createUserCategory(" + 
    				"String name = " + name +
    				", String category = " + category + 
    				", String neighbourhood = " + neighbourhood +
    				")");
    	}
    	
        // check the user
        User user = checkUser(name);

        // make sure the category does not already exist in the user
        if (user.getCategory(category) != null) {
           	Object[] info = {category, name, "Exception while trying to create user category."};
           	LocalizedMessage message = new LocalizedMessage("CFG_CATEGORY_ALREADY_IN_CONTAINER", info);
            throw new ConfigurationException(message);
        }

        // check the neighbourhood
        Neighbourhood neigh = checkNeighbourhood(neighbourhood);

        // create the category and pass ownership of the resulting object
        // to the configuration
        Category categoryObj = new Category(category, neigh);
        // The category is registered with the configuration before it is attached to the user. The
        // duplicate-name check above runs only against the user's own categories, not the whole
        // configuration.
        addCategory(categoryObj);        
        // add the category to the user
        user.addCategory(categoryObj);
    }

    /**
     * Adds a new category to the named <i>Host</i>.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     * @param neighbourhood {@inheritDoc}
     */
    public void createHostCategory(String name, String category, String neighbourhood)
            throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createHostCategory(" +
    				"String name = " + name +
    				", String category = " + category +
    				", String neighbourhood = " + neighbourhood + 
    				")");
    	}

        // check the host
        Host host = checkHost(name);

        // make sure the category does not already exist in the host
        if (host.getCategory(category) != null) {
           	Object[] info = {category, name, "Exception while trying to create host category."};
           	LocalizedMessage message = new LocalizedMessage("CFG_CATEGORY_ALREADY_IN_CONTAINER", info);
            throw new ConfigurationException(message);       
        }

        // check the neighbourhood
        Neighbourhood neigh = checkNeighbourhood(neighbourhood);

        // create the category and pass ownership of the resulting object
        // to the configuration
        Category categoryObj = new Category(category, neigh);        
        // This follows the same order as for users: the configuration takes ownership of the
        // category first, and then the host refers to it.
        addCategory(categoryObj);
        
        // Add the category to the host
        host.addCategory(categoryObj);
    }

    /**
     * Creating <i>Application</i> categories is not supported; always throws
     * an UnsupportedOperationException.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     * @param neighbourhood {@inheritDoc}
     */
    @Override
    public void createApplicationCategory(String name, String category, String neighbourhood)
            throws ConfigurationException {
     	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createApplicationCategory(" + 
    				"String name = " + name + 
    				", String category = " + category +
    				", String neighbourhood = " + neighbourhood +
    				")");
    	}
    	
    	// This always throws UnsupportedOperationException, which is unchecked and not a
    	// ConfigurationException, so callers that catch only ConfigurationException will not see
    	// it.
    	throw new UnsupportedOperationException("Creating Application Categories is no longer supported");
    }

    /**
     * Adds a new <i>Group</i> category to the configuration.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     * @param neighbourhood {@inheritDoc}
     */
    public void createGroupCategory(String name, String category, String neighbourhood)
            throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<createGroupCategory(" +
    				"String name = " + name +
    				", String category = " + category +
    				", String neighbourhood = " + neighbourhood +
    				")");
    	}

        // check the group exists
        Group group = checkGroup(name);

        // check the category does not already exist in the group
        if (group.getCategory(category) != null) {
           	Object[] info = {category, name, "Exception while trying to create group category."};
           	LocalizedMessage message = new LocalizedMessage("CFG_CATEGORY_ALREADY_IN_CONTAINER", info);
            throw new ConfigurationException(message);
        }

        // check the neighbourhood
        Neighbourhood neigh = checkNeighbourhood(neighbourhood);

        // create the new group category and pass ownership to the configuration
        Category categoryObj = new Category(category, neigh);
        // The configuration owns the category and the group holds a reference to it. Both steps
        // are needed for the category to be reachable through the group.
        addCategory(categoryObj);
        group.addCategory(categoryObj);
    }

    public void linkModelAssociationToGroup(String group, String member)
            throws ConfigurationException {

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<linkModelAssociationToGroup(" + 
        			"String group = " + group +
        			", String member = " + member +
        			")");
        }
        
        // check the model association
        ModelAssociation modelAssociation = checkModelAssociation(member);

        // check the group
        Group grp = checkGroup(group);

        // The association and the group are both checked first, so an unknown name in either
        // throws without changing the group.
        grp.addMember(modelAssociation);

    }
    
    public void linkModelAssociationToApplication(String appName,
			String member) throws ConfigurationException {
    	
        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<linkModelAssociationToApplication(" + 
        			"String appName = " + appName +
        			", String member = " + member +
        			")");
        }
        
        // Only confirms that the model association exists, so an unknown name still raises
        // CFG_NO_SUCH_MODEL_ASSOC. No link is recorded, and appName is only logged.
        @SuppressWarnings("unused")
		ModelAssociation modelAssociation = checkModelAssociation(member);

	}
    
    public void linkModelAssociationToModel(String modelAssociationName, String modelName)
			throws ConfigurationException {
    	
        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<linkModelAssociationToModel(" + 
        			"String modelAssociationName = " + modelAssociationName +
        			", String modelName = " + modelName +
        			")");
        }
        
        ModelAssociation modelAssociation = checkModelAssociation( modelAssociationName );
        Model m = checkModel( modelName );
        // Both names must resolve before anything changes, so a bad model name leaves the
        // association untouched.
        modelAssociation.addModel( m );        

	}

    /**
     * Links the specified <i>User</i> to the specified group. Group and <i>User</i> must be defined
     * in this configuration.
     *
     * @param group {@inheritDoc}
     * @param member {@inheritDoc}
     */
    public void linkUserToGroup(String group, String member) throws ConfigurationException {

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<linkUserToGroup(" + 
        			"String group = " + group +
        			", String member = " + member + 
        			")");
        }

        // check the user
        User user = checkUser(member);

        // check the group
        Group grp = checkGroup(group);

        // The member is looked up before the group. When both names are unknown, the error
        // reported is CFG_NO_SUCH_USER.
        grp.addMember(user);

    }

    /**
     * Links the specified neighbourhood to the specified environment.  Both neighbourhood and environment
     * must be defined in this configuration.
     *
     * @param environment {@inheritDoc}
     * @param neighbourhood {@inheritDoc}
     */
    public void linkNeighbourhoodToEnvironment(String environment, String neighbourhood)
            throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<linkNeighbourhoodToEnvironment(" + 
    				"String environment = " + environment +
    				", String neighbourhood = " + neighbourhood +
    				")");    		
    	}
    	
        // check the neighbourhood
        Neighbourhood neigh = checkNeighbourhood(neighbourhood);

        // add the neighbourhoodLink to the environment
        Environment env = checkEnvironment(environment);
        
        // The environment keeps both the Neighbourhood object and its name as a link. Both must be
        // added here and removed together in the unlink method, or the two views will disagree.
        env.addNeighbourhood(neigh);
        
        // The name is taken from the looked-up object, so the stored link matches the name the
        // configuration holds for that neighbourhood.
        env.addNeighbourhoodLink(neigh.getName());
    }

    /**
     * Links the specified <i>Host</i> to the specified group. Group and host must be defined
     * in this configuration.
     *
     * @param group {@inheritDoc}
     * @param member {@inheritDoc}
     */
    public void linkHostToGroup(String group, String member) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<linkHostToGroup(" +
    				"String group = " + group +
    				", String member = " + member + 
    				")");
    	}
    	
        // check the host
        Host host = checkHost(member);

        // check the group
        Group grp = checkGroup(group);

        // The host is checked before the group, so an unknown host is reported first.
        grp.addMember(host);
    }

    /**
     * Linking an <i>Application</i> to a group is not performed; the call is only logged.
     *
     * @param group {@inheritDoc}
     * @param member {@inheritDoc}
     */
    public void linkApplicationToGroup(String group, String member) throws ConfigurationException {

    	// No group or application lookup is made, so unknown names do not throw.
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<linkApplicationToGroup(" + 
    				"String group = " + group +
    				", String member = " + member +
    				")");
    	}
    }

    /**
     * Removes the specified <i>User</i> from the specified group. Group and <i>User</i> must be defined
     * in this configuration.
     *
     * @param group {@inheritDoc}
     * @param member {@inheritDoc}
     */
    public void unlinkUserToGroup(String group, String member) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<unlinkUserToGroup(" +
    				"String group = " + group +
    				", String member = " + member + 
    				")");
    	
    	}

        // check the user
        User user = checkUser(member);

        // check the group
        Group grp = checkGroup(group);

        // Both names must resolve, otherwise ConfigurationException is thrown and the group is
        // unchanged.
        grp.removeMember(user);
    }
    
	 /**
     * Removes the specified <i>ModelAssociation</i> from the specified group. Group and
     * <i>ModelAssociation</i> must be defined in this configuration.
     *
     * @param group {@inheritDoc}
     * @param member {@inheritDoc}
     */
    public void unlinkModelAssociationFromGroup(String group, String member) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<unlinkModelAssociationFromGroup(" +
    				"String group = " + group +
    				", String member = " + member + 
    				")");
    	
    	}

        // check the model association
        ModelAssociation modelAssociation = checkModelAssociation(member);

        // check the group
        Group grp = checkGroup(group);

        grp.removeMember(modelAssociation);
    }
	
	public void unlinkModelAssociationFromApplication(String appName,
			String member) throws ConfigurationException {
    	
        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<unlinkModelAssociationFromApplication(" + 
        			"String appName = " + appName +
        			", String member = " + member +
        			")");
        }
        
        // Only confirms that the model association exists. Nothing is changed, and appName is only
        // logged.
        @SuppressWarnings("unused")
		ModelAssociation modelAssociation = checkModelAssociation(member);

	}
	
    public void unlinkModelAssociationFromModel(String modelAssociationName, String modelName)
			throws ConfigurationException {
    	
        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<unlinkModelAssociationFromModel(" + 
        			"String modelAssociationName = " + modelAssociationName +
        			", String modelName = " + modelName +
        			")");
        }
        
        ModelAssociation modelAssociation = checkModelAssociation( modelAssociationName );
        Model m = checkModel( modelName );
        // Both lookups succeed before removeModel is called. An unknown name throws and leaves the
        // association unchanged.
        modelAssociation.removeModel( m );        

	}

    /**
     * Removes the specified neighbourhood from the specified environment.  Both neighbourhood and environment
     * must be defined in this configuration.
     *
     * @param environment {@inheritDoc}
     * @param neighbourhood {@inheritDoc}
     */
    public void unlinkNeighbourhoodToEnvironment(String environment, String neighbourhood)
            throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<unlinkNeighbourhoodToEnvironment(" + 
    				"String environment = " + environment +
    				", String neighbourhood = " + neighbourhood +
    				")");    		
    	}
    	
        // check the neighbourhood
        Neighbourhood neigh = checkNeighbourhood(neighbourhood);

        // remove the neighbourhoodLink from the environment
        Environment env = checkEnvironment(environment);
        // Both the object and the name link are removed, which mirrors
        // linkNeighbourhoodToEnvironment. The link is removed using the caller's string, which has
        // already been confirmed to resolve to neigh.
        env.removeNeighbourhood(neigh);
        env.removeNeighbourhoodLink(neighbourhood);
    }

    /**
     * Removes the specified <i>Host</i> from the specified group. Group and <i>Host</i> must be defined
     * in this configuration.
     *
     * @param group {@inheritDoc}
     * @param member {@inheritDoc}
     */
    public void unlinkHostToGroup(String group, String member) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<unlinkHostToGroup(" +
    				"String group = " + group +
    				", String member = " + member + 
    				")");
    	
    	}

        // check the host
        Host host = checkHost(member);

        // check the group
        Group grp = checkGroup(group);

        grp.removeMember(host);
    }

    /**
     * Removing an <i>Application</i> from a group is not performed; the call is only logged.
     *
     * @param group {@inheritDoc}
     * @param member {@inheritDoc}
     */
    public void unlinkApplicationToGroup(String group, String member) throws ConfigurationException {

    	// No lookups are made, so unknown names do not throw.
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<unlinkApplicationToGroup(" + 
    				"String group = " + group +
    				", String member = " + member +
    				")");
    	}

    }

    /**
     * Removes a <i>User</i> from the configuration.
     *
     * @param name {@inheritDoc}
     */
    public void removeUser(String name) throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeUser(" +
    				"String name = " + name +
    				")");
    	}
    	
        // check the user
        User user = checkUser (name);

        // remove the user from the configuration
        removeUser(user);
    }

    /**
     * Removes a neighbourhood from this configuration.
     *
     * @param name {@inheritDoc}
     */
    public void removeNeighbourhood(String name) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeNeighbourhood(" + 
    				"String name = " + name +
    				")");
    	}
    	
        // check the neighbourhood
        Neighbourhood neigh = checkNeighbourhood(name);

        // Only the neighbourhood object is removed. No call here removes the links that
        // environments hold to it or any objects that refer to it.
        removeNeighbourhood(neigh);
    }

    /**
     * Removes an environment from this configuration.
     *
     * @param name {@inheritDoc}
     */
    public void removeEnvironment(String name) throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeEnvironment(" +
    				"String name = " + name +
    				")");
    	}

        // check the environment
        Environment env = checkEnvironment(name);

        // remove environment
        removeEnvironment(env);
    }

    /**
     * Removes a host from the configuration.
     *
     * @param name {@inheritDoc}
     */
    public void removeHost(String name) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeHost(" +
    				"String name = " + name +
    				")");
    	}
    	
        // check the host
        Host host = checkHost(name);

        // The host is removed through the Host overload after the name has been confirmed.
        removeHost(host);
    }

    /**
     * Removing an application is not performed; the call is only logged.
     *
     * @param name {@inheritDoc}
     */
    @Override
    public void removeApplication(String name) throws ConfigurationException {

    	// Nothing is removed; the name is only logged.
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeApplication("+
    				"String name = " + name + 
    				")");
    	}
    }

	@Override
	public void removeModelAssociation(String name) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeModelAssociation(" +
    				"String name = " + name +
    				")");
    	}
    	
        // check the model association
        ModelAssociation modelAssociation = checkModelAssociation(name);

        // The association is removed from the configuration only; this method does not touch group
        // memberships.
        removeModelAssociation(modelAssociation);
		
	}

    /**
     * Removes a user group from the configuration.
     *
     * @param name {@inheritDoc}
     */
    public void removeGroup(String name) throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeGroup(" +
    				"String name = " + name +
    				")");
    	}

        // check the group
        Group group = checkGroup(name);

        // remove group
        removeGroup(group);
    }

    /**
     * Removes a <i>User</i> category from the configuration.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     */
    public void removeUserCategory(String name, String category)
            throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeUserCategory(" +
    				"String name = " + name + 
    				", String category = " + category +
    				")");
    	}

        // check the user
        User user = checkUser(name);

        // look up the category in the user
        Category categoryObj = user.getCategory(category);

        if (categoryObj != null) {
            // Only the user's link to the category is removed. No call here removes the category
            // from the configuration, even though addCategory registered it there when it was
            // created.
            user.removeCategory(categoryObj);
        } else {
       		String[] msgObjects = new String[3];
       		msgObjects[0] = category;
       		msgObjects[1] = name;
       		msgObjects[2] = "Exception while trying to remove user category.";
       		LocalizedMessage lm = new LocalizedMessage("CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
       		throw new ConfigurationException(lm);
        }
    }

    /**
     * Removes a host category from the configuration.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     */
    public void removeHostCategory(String name, String category) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeHostCategory(" +
    				"String name = " + name +
    				", String category = " + category +
    				")");
    	}
    	
        // check the host
        Host host = checkHost(name);

        // look up the category in the host
        Category categoryObj = host.getCategory(category);

        if (categoryObj != null) {
            // As with users, this detaches the category from the host only.
            host.removeCategory(categoryObj);
        } else {
       		String[] msgObjects = new String[3];
       		msgObjects[0] = category;
       		msgObjects[1] = name;
       		msgObjects[2] = "Exception while trying to remove host category.";
       		LocalizedMessage lm = new LocalizedMessage("CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
       		throw new ConfigurationException(lm);
        }
    }
        
	/**
	 * Nothing is removed, and no category lookup is made.
	 */
	@Override
	public void removeApplicationCategory(String name, String category)
			throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeApplicationCategory(" + 
    				"String name = " + name +
    				", String category = " + category +
    				")");
    	}

	}

    /**
     * Removes a group category from the configuration.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     */
    public void removeGroupCategory(String name, String category) throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeGroupCategory(" + 
    				"String name = " + name + 
    				", String category = " + category +
    				")");    		
    	}
    	
        // check the group
        Group group = checkGroup(name);

        // look up the category in the group
        Category categoryObj = group.getCategory(category);

        if (categoryObj != null) {
            // As with users, this detaches the category from the group only.
            group.removeCategory(categoryObj);
        } else {
       		String[] msgObjects = new String[3];
       		msgObjects[0] = category;
       		msgObjects[1] = name;
       		msgObjects[2] = "Exception while trying to remove group category";
       		LocalizedMessage lm = new LocalizedMessage("CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
       		throw new ConfigurationException(lm);
        }
    }

    /**
     * Removes a property from the named user category and user.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     * @param property {@inheritDoc}
     */
    public void removeUserProperty(String name, String category, String property)
            throws ConfigurationException {
 
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeUserProperty(" + 
    				"String name = " + name +
    				", String category = " + category + 
    				", String property = " + property +
    				")");
    	}
    	
        // check the user
        User user = checkUser(name);

        // look up the category in the user
        Category categoryObj = user.getCategory(category);

        // A missing category is reported before the property is checked. The two failures use
        // different message keys: CFG_CATEGORY_NOT_IN_CONTAINER for the category and
        // CFG_PROPERTY_NOT_IN_CATEGORY for the property.
        if (categoryObj != null) {
            Property propertyObj = categoryObj.getProperty(property);
            if (propertyObj != null) {
                categoryObj.removeProperty(propertyObj);
            } else {
           		// The message arguments are ordered property, then category, then context text.
           		// The category-missing messages use category, then owner name, then context text.
           		Object[] args = {property, category, "Exception while trying to remove user property."};
           		LocalizedMessage lm = new LocalizedMessage("CFG_PROPERTY_NOT_IN_CATEGORY", args);
        		throw new ConfigurationException(lm);
            }
        } else {
       		String[] msgObjects = new String[3];
       		msgObjects[0] = category;
       		msgObjects[1] = name;
       		msgObjects[2] = "Exception while trying to remove user property.";
       		LocalizedMessage lm = new LocalizedMessage("CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
       		throw new ConfigurationException(lm);
        }
    }

    /**
     * Removes a property from the named host category.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     * @param property {@inheritDoc}
     */
    public void removeHostProperty(String name, String category, String property)
            throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeHostProperty(" +
    				"String name = " + name +
    				", String category = " + category +
    				", String property = " + property +
    				")");
    	}

    	
        // check the hosts
        Host host = checkHost(name);

        // look up the category in the host
        Category categoryObj = host.getCategory(category);

        if (categoryObj != null) {
            Property propertyObj = categoryObj.getProperty(property);
            if (propertyObj != null) {
                categoryObj.removeProperty(propertyObj);
            } else {
           		Object[] args = {property, category, "Exception while trying to remove host property"};
           		LocalizedMessage lm = new LocalizedMessage("CFG_PROPERTY_NOT_IN_CATEGORY", args);
        		throw new ConfigurationException(lm);
            }
        } else {
       		String[] msgObjects = new String[3];
       		msgObjects[0] = category;
       		msgObjects[1] = name;
       		msgObjects[2] = "Exception while trying to remove host property";
       		LocalizedMessage lm = new LocalizedMessage("CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
       		throw new ConfigurationException(lm);
        }
    }

    /**
     * Removing an application property is not performed; the call is only logged.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     * @param property {@inheritDoc}
     */
    @Override
    public void removeApplicationProperty(String name, String category, String property)
            throws ConfigurationException {

    	// No lookups are made and nothing is removed.
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeApplicationProperty(" + 
    				"String name = " + name + 
    				", String category = " + category +
    				", String property = " + property +
    				")");    		
    	}
    }

    /**
     * Removes a property from the category of a group.
     *
     * @param name {@inheritDoc}
     * @param category {@inheritDoc}
     * @param property {@inheritDoc}
     */
    public void removeGroupProperty(String name, String category, String property)
            throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<removeGroupProperty(" + 
    				"String name = " + name + 
    				", String category = " + category +
    				", String property = " + property + 
    				")");
    	}
    	
        // check the group
        Group group = checkGroup(name);
        Category categoryObj = group.getCategory(category);

        if (categoryObj != null) {
            Property propertyObj = categoryObj.getProperty(property);
            if (propertyObj != null) {
                categoryObj.removeProperty(propertyObj);
            } else {
           		Object[] args = {property, category, "Exception while trying to remove group property."};
           		LocalizedMessage lm = new LocalizedMessage("CFG_PROPERTY_NOT_IN_CATEGORY", args);
        		throw new ConfigurationException(lm);
            }
        } else {
       		String[] msgObjects = new String[3];
       		msgObjects[0] = category;
       		msgObjects[1] = name;
       		msgObjects[2] = "Exception while trying to remove group property.";
       		LocalizedMessage lm = new LocalizedMessage("CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
       		throw new ConfigurationException(lm);
        }
    }

    /**
     * Returns a list of all the group names in the form of a string array
     * derived from the array of defined groups.
     *
     * @return {@inheritDoc}
     * @throws ConfigurationException
     */
    public String[] getGroupNames() throws ConfigurationException {

        // Names are returned in the order of the group array. An empty configuration gives a
        // zero-length array.
        Group[] groupArray = getGroupArray();
        String[] groupNames = new String[groupArray.length];

        for (int i = 0; i < groupArray.length; i++) {
            Group group = groupArray[i];
            groupNames[i] = group.getName();
        }
      
        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<getGroupNames(), " + 
        			"return = " + Arrays.toString(groupNames));
        }
              
        return groupNames;
    }

    /**
     * Returns the named category of the named group, throws an exception if the
     * category doesn't exist in the group.
     *
     * @param name group name
     * @param category category name
     * @return the group category
     */
    private Category findGroupCategory(String name, String category)
            throws ConfigurationException {

        // The group is checked first, so an unknown group throws CFG_NO_SUCH_GRP before the
        // category is looked at.
        Group group = checkGroup(name);
        Category categoryObj = group.getCategory(category);
        if (categoryObj == null) {
       		String[] msgObjects = new String[3];
       		msgObjects[0] = category;
       		msgObjects[1] = name;
       		msgObjects[2] = "Exception while trying to find group category.";
       		LocalizedMessage lm = new LocalizedMessage("CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
       		throw new ConfigurationException(lm);
        }
        
        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<findGroupCategory(" +
        			"String name = " + name + 
        			"String category = " + category + 
        			"), " +
        			"return = " + categoryObj);
        }
        
        return categoryObj;
    }

    /**
     * Returns a group instance matching name, throws an exception if the group doesn't exist.
     */
    private Group checkGroup(String name) throws ConfigurationException {

        // The private check methods share one pattern: look the name up, throw a
        // ConfigurationException with a CFG_NO_SUCH_ key if it is null, and otherwise return a
        // non-null object. The public methods rely on this to skip null checks.
        Group group = getGroup(name);

        if (group == null) {
        	Object[] args = {name, "Exception while trying to check group."};
        	LocalizedMessage lm = new LocalizedMessage("CFG_NO_SUCH_GRP", args);
    		throw new ConfigurationException(lm);
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<checkGroup(" + 
        			"String name = " + name +
        			"), " + 
        			"return = " + group);
        }
        
        return group;
    }

    /**
     * Returns a user instance matching name, throws an exception if the user doesn't exist.
     */
    private User checkUser(String name) throws ConfigurationException {

        User user = getUser(name);

        if (user == null) {
    		Object[] args = {name, "Exception while trying to check user."};
    		LocalizedMessage lm = new LocalizedMessage("CFG_NO_SUCH_USER", args);
    		throw new ConfigurationException(lm);
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<checkUser(" + 
        			"String name = " + name + 
        			"), " +
        			"return = " + user);
        }
        
        return user;
    }

    /**
     * Returns a neighbourhood instance matching name, throws an exception if the
     * neighbourhood doesn't exist.
     */
    private Neighbourhood checkNeighbourhood(String name)
            throws ConfigurationException {

        Neighbourhood neighbourhood = getNeighbourhood(name);

        if (neighbourhood == null) {
      		Object[] args = {name, "Exception while trying to check neighbourhood."};
    		LocalizedMessage lm = new LocalizedMessage("CFG_NO_SUCH_NEIGH", args);
    		throw new ConfigurationException(lm);
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<checkNeighbourhood(" + 
        			"String name = " + name + 
        			"), " +
        			"return = " + neighbourhood);
        }
        
        return neighbourhood;
    }

    /**
     * Returns an environment instance matching name, throws an exception if the environment
     * doesn't exist.
     */
    private Environment checkEnvironment(String name) throws ConfigurationException {

        Environment environment = getEnvironment(name);

        if (environment == null) {
        	Object[] args = {name, "Exception while trying to check environment."};
    		LocalizedMessage lm = new LocalizedMessage("CFG_NO_SUCH_ENV", args);
    		throw new ConfigurationException(lm);
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<checkEnvironment(" + 
        			"String name = " + name + 
        			"), " + 
        			"return = " + environment);
        }
        
        return environment;
    }

    /**
     * Returns a ModelAssociation instance matching name, throws an exception if the
     * model association doesn't exist.
     */
	private ModelAssociation checkModelAssociation(String name) throws ConfigurationException {

		ModelAssociation modelAssociation = getModelAssociation(name);

        if (modelAssociation == null) {
     		Object[] args = {name, "Exception while trying to check model association."};
    		LocalizedMessage lm = new LocalizedMessage("CFG_NO_SUCH_MODEL_ASSOC", args);
    		throw new ConfigurationException(lm);
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<checkModelAssociation(" +
        			"String name " + name + 
        			"), " + 
        			"return = " + modelAssociation);
        }

        return modelAssociation;
	}

	private Model checkModel(String name) throws ConfigurationException {

		// This uses the same lookup-or-throw pattern, with the key CFG_NO_SUCH_MODEL.
		Model model = getModel(name);

        if (model == null) {
    		Object[] args = {name, "Exception while trying to check model"};
    		LocalizedMessage lm = new LocalizedMessage("CFG_NO_SUCH_MODEL", args);
    		throw new ConfigurationException(lm);
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<checkModel(" + 
        			"String name = " + name + 
        			"), " + 
        			"return = " + model);
        }
        
        return model;
	}



	/**
     * Returns an application instance matching name, throws an exception if the application
     * doesn't exist.
     */
    private Application checkApplication(String name)
            throws ConfigurationException {

        // This uses the same lookup-or-throw pattern, with the key CFG_NO_SUCH_APP.
        Application application = getApplication(name);

        if (application == null) {
        	Object[] args = {name, "Exception while trying to check application."};
    		LocalizedMessage lm = new LocalizedMessage("CFG_NO_SUCH_APP", args);
   			throw new ConfigurationException(lm);
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<checkApplication(" + 
        			"String name = " + name + 
        			"), " + 
        			"return = " + application);
        }
        
        return application;
    }

    /**
     * Returns a host instance matching name, throws an exception if the host
     * doesn't exist.
     */
    private Host checkHost(String name) throws ConfigurationException {

        Host host = getHost(name);

        if (host == null) {
    		Object[] args = {name, "Exception while trying to check host"};
    		LocalizedMessage lm = new LocalizedMessage("CFG_NO_SUCH_HOST", args);
    		throw new ConfigurationException(lm);
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<checkHost(" +
        			"String name = " + name +
        			"), " + 
        			"return = " + host);
        }
        
        return host;
    }

    /**
     * Returns the property value of the specified property name in the specified named group category,
     * throws an exception if the named property doesn't exist in the specified group category.
     */
    public String getGroupProperty(String name, String category, String property)
            throws ConfigurationException {

        // findGroupCategory throws if either the group or the category is missing, so categoryObj
        // is never null below.
        Category categoryObj = findGroupCategory(name, category);
        Property propertyObj = categoryObj.getProperty(property);

        if (propertyObj != null) {
            
        	if(LOGGER.isEnabledFor(Level.INFO)) {
	        	LOGGER.info("<<getGroupProperty(" + 
	        			"String name = " + name +
	        			", String property = " + property +
	        			"), " +
	        			"return = " + propertyObj.getValue());	        	
        	}
        	
            return propertyObj.getValue();
        }
        
   		Object[] args = {property, category, "Exception while trying to get group property"};
   		LocalizedMessage lm = new LocalizedMessage("CFG_PROPERTY_NOT_IN_CATEGORY", args);
		// This is reached only when the property is absent, and it uses the
		// CFG_PROPERTY_NOT_IN_CATEGORY key.
		throw new ConfigurationException(lm);
    }

    /**
     * Returns the property description of the specified property name in the specified named group category,
     * throws an exception if the named property doesn't exist in the specified group category.
     */
    public String getGroupPropertyDescription(String name, String category, String property)
            throws ConfigurationException {

        Category categoryObj = findGroupCategory(name, category);
        Property propertyObj = categoryObj.getProperty(property);

        if (propertyObj != null) {
	
        	if(LOGGER.isEnabledFor(Level.INFO)) {
	        	LOGGER.info("<<getGroupPropertyDescription(" +
	        			"String name = " + name +
	        			"String category = " + category +
	        			", String property = " + property + 
	        			"), " +
	        			"return = " + propertyObj.getDescription());
        	}
        	
            return propertyObj.getDescription();
        }
        
   		Object[] args = {property, category, "Exception while trying to get group property description"};
   		LocalizedMessage lm = new LocalizedMessage("CFG_PROPERTY_NOT_IN_CATEGORY", args);
		throw new ConfigurationException(lm);

    }

    /**
     * Returns all category names for the specified group.
     */
    public String[] getGroupCategories(String name) throws ConfigurationException {

        Group group = checkGroup(name);
        int count = group.numberOfCategories();
        String[] categoryNames = new String[count];

        // Categories are read by index from 0 to numberOfCategories() - 1. For example, 3
        // categories give indices 0, 1 and 2.
        for (int i = 0; i < count; i++) {
            categoryNames[i] = group.getCategory(i).getName();
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<getGroupCategories(" +
        			"String name = " + name +
        			"), " + 
        			"return = " + Arrays.toString(categoryNames));
        }
        
        return categoryNames;
    }

    /**
     * Returns the name of the neighbourhood of a group.
     */
    public String getNeighbourhoodForGroup(String name) throws ConfigurationException {
    	
        Group group = checkGroup(name);
        // The group's neighbourhood is dereferenced without a null check.
        Neighbourhood neigh = group.getNeighbourhood();
        
        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<getNeighbourhoodForGroup(" +
        			"String name = " + name +
        			"), " +
        			"return = " + neigh.getName());
        }
        
        return neigh.getName();
    }

    /**
     * Always returns an empty string.
     */
    public String getNeighbourhoodForApplicationCategory(String applicationName, String categoryName) throws ConfigurationException {

        // Both parameters are ignored, and the result is always "" rather than null.
        return "";
    }

    /**
     * Always returns an empty string.
     */
    public String getNeighbourhoodForApplication(String name) throws ConfigurationException {
        // The name is ignored, and the result is always "" rather than null.
        return "";
    }

    public String getNeighbourhoodForModelAssociation(String name) throws ConfigurationException {
    	
        ModelAssociation modelAssociation = checkModelAssociation(name);

        // The association's neighbourhood is dereferenced without a null check.
        Neighbourhood neigh = modelAssociation.getNeighbourhood();
        
        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<getNeighbourhodForModelAssociation(" +
        			"String name = " + name +
        			"), " +
        			"return = " + neigh.getName());
        }

        return neigh.getName();
    }
    
	@Override
	public String getPersistenceServiceForModelAssociation(String name) throws ConfigurationException {
    	
        ModelAssociation modelAssociation = checkModelAssociation(name);

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<getPersistenceServiceForModelAssociation(" +
        			"String name = " + name +
        			"), " +
        			"return = " + modelAssociation.getPersistenceService());
        }

        return modelAssociation.getPersistenceService();
	}

    /**
     * Returns an array of all group member names, empty if no members belong to the
     * specified group.  Throws an exception if the group is undefined.
     */
    @SuppressWarnings("unchecked")
	public String[] getGroupMembers(String name) throws ConfigurationException {

        Group group = checkGroup(name);
        // A group with no members gives a zero-length array.
        List members = group.getMembers();
        // The array is sized from the member list before iterating, which assumes the list does
        // not change during the loop.
        String memberNames[] = new String[members.size()];

        int i = 0;
        for (Iterator iterator = members.iterator(); iterator.hasNext();) {
            // Every member must implement IName, whether it is a User, Host or ModelAssociation;
            // any other element type throws ClassCastException.
            IName member = (IName) iterator.next();
            memberNames[i] = member.getName();
            i++;
        }

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<getGroupMembers(" +
        			"String name = " + name +
        			"), " + 
        			"return = " + Arrays.toString(memberNames));
        }
                
        return memberNames;
    }

    /**
     * Returns all of the property names for the specified group category.
     */
    public String[] getGroupProperties(String name, String category)
            throws ConfigurationException {

        Group group = checkGroup(name);
        Category categoryObj = group.getCategory(category);

        if (categoryObj == null) {
       		String[] msgObjects = new String[3];
       		msgObjects[0] = category;
       		msgObjects[1] = name;
       		msgObjects[2] = "Exception while trying to get group properties";
       		LocalizedMessage lm = new LocalizedMessage("CFG_CATEGORY_NOT_IN_CONTAINER", msgObjects);
       		throw new ConfigurationException(lm);

        }

    	@SuppressWarnings("unchecked")
		ArrayList properties = categoryObj.getProperties();
     	@SuppressWarnings("unchecked")
		ArrayList names = new ArrayList();

        // Every element of the property list is cast to Property; any other element type throws
        // ClassCastException.
        for (int i = 0; i < properties.size(); i++) {
            Property theProperty = (Property) properties.get(i);
            names.add(theProperty.getName());
        }

        int size = names.size();
        String stringArray[] = new String[size];
        // This copies exactly size elements, so the result has the same length as names. With no
        // properties it is a zero-length array.
        System.arraycopy(names.toArray(), 0, stringArray, 0, size );

        if(LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<getGroupProperties(" +
        			"String name = " + name +
        			", String category = " + category +
        			"), " +
        			"return = " + Arrays.toString(stringArray));
        }
                
        return stringArray;
    }

    /**
     * Sets the property value for specified group category. The property is created
     * if it doesn't exist in the specified group category.
     */
    public void setGroupProperty(String name, String category, String property, String value)
            throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setGroupProperty(" + 
    				"String name = " + name +
    				", String category = " + category +
    				", String property = " + property +
    				", String = " + value +
    				")");
    	}
    	
        Category categoryObj = findGroupCategory(name, category);
        Property propertyObj = categoryObj.getProperty(property);

        // A missing property is created with only its name set before it is added. The value is
        // then set on the same object whether the property was new or existing.
        if (propertyObj == null) {
            propertyObj = new Property();
            propertyObj.setName(property);
            categoryObj.addProperty(propertyObj);
        }

        propertyObj.setValue(value);
    }

    /**
     * Sets the property description for specified group category. The property is created
     * if it doesn't exist in the specified group category.
     */
    public void setGroupPropertyDescription(String name, String category, String property, String description)
            throws ConfigurationException {

    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setGroupPropertyDescription(" +
    				"String name = " + name +
    				", String category = " + category + 
    				", String property = " + property +
    				", String description = " + description +
    				")");
    	}

    	
        Category categoryObj = findGroupCategory(name, category);
        Property propertyObj = categoryObj.getProperty(property);

        // A missing property is created here, just as in setGroupProperty, so setting a
        // description alone can add a property whose value was never set.
        if (propertyObj == null) {
            propertyObj = new Property();
            propertyObj.setName(property);
            categoryObj.addProperty(propertyObj);
        }

        propertyObj.setDescription(description);
    }

    /**
     * Parameter <i>classInfo</i> determines whether neighbourhoods located under
     * ./ClassInformation/ are included, or not.
     *
     * @param classInfo {@inheritDoc}
     * @return {@inheritDoc}
     * @throws ConfigurationException
     */
    public String[] getAllNeighbourhoods(boolean classInfo) throws ConfigurationException {
	    List list = getNeighbourhoods();
	    
	    List returnList = new ArrayList();
	    if ( !classInfo ){
	        for ( int i = 0; i < list.size(); i++){
	            Neighbourhood neigh = (Neighbourhood)list.get(i);
		        String loc = neigh.getLocation();
	    	    // Neighbourhoods whose location starts with "./ClassInformation/" are left out
	    	    // when classInfo is false. The match is case-sensitive and literal, so
	    	    // "ClassInformation/x" without the leading "./" is still included. A neighbourhood
	    	    // with a null location would throw a NullPointerException here, but only when
	    	    // classInfo is false.
	    	    if ( !loc.startsWith("./ClassInformation/")){
	                returnList.add(neigh.getName());
	            }
	        }
	    }
	    else {
	        // When classInfo is true, every neighbourhood is returned in list order and its
	        // location is never read.
	        for ( int i = 0; i < list.size(); i++){
	            Neighbourhood neigh = (Neighbourhood)list.get(i);
	            returnList.add(neigh.getName());
	        }
	    }
	    // The list is copied into a String array of exactly the same size. An empty configuration
	    // gives a zero-length array, not null.
	    String[] neighbourhoods = new String[returnList.size()];
	    for ( int i = 0; i < returnList.size(); i++){
	        neighbourhoods[i] = (String)returnList.get(i);
	    }
	    
	    if(LOGGER.isEnabledFor(Level.INFO)) {
	    	LOGGER.info("<<getAllNeighbourhoods(" + 
	    			"boolean classInfo = " + classInfo +
	    			"), " +
	    			"return = " + Arrays.toString(neighbourhoods));
	    }
	    
	    return neighbourhoods;
	}

    /**
     * Returns a string array representation of all user defined environments in the configuration.
     * @throws ConfigurationException
     */
    public String[] getAllEnvironments() throws ConfigurationException {

        // The cast assumes getEnvironments() returns an ArrayList.
        ArrayList envs = (ArrayList) getEnvironments();
        String[] environments = new String[envs.size()];

        for (int i = 0; i < envs.size(); i++) {
            Environment env = (Environment) envs.get(i);
            environments[i] = env.getName();
        }
        
        if(LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<getAllEnvironments(), " + 
	        		"return = " + Arrays.toString(environments));
        }
        
        return environments;
    }

	/**
	 * The list from getModels() is returned as is. The log line names it getModels.
	 */
	public List getModel() throws ConfigurationException {
	    List list = getModels();
        // The list is formatted only when DEBUG is enabled, because PrintArrayList walks the whole
        // list.
        if(LOGGER.isEnabledFor(Level.DEBUG)) {
        	StringBuffer sb = new StringBuffer("");
        	PrintArrayList.print(sb, list);
        	LOGGER.debug("<<getModels(), " +
	        		"returning = " + sb.toString());
        }
	    return list;
	}

	@Override
	public DtoList getAllModelAssociations() throws ConfigurationException {

		String modelNames = null;
        DataTransferObject dto     = null;
        Neighbourhood neighbourhood = null;
		
		DtoList list = new DtoList();
		
		// Each association becomes one DTO with the keys "name", "persistenceservice" and
		// "neighbourhood", in array order.
		ModelAssociation[] modelAssociations = getModelAssociationArray();
		
		for (int i = 0; i < modelAssociations.length; i++) {
	    	ModelAssociation modelAssociation = modelAssociations[i]; 
			
	            dto = new DataTransferObject();
	            neighbourhood = modelAssociation.getNeighbourhood();
	             try {
	                   dto.setValue ( "name", modelAssociation.getName() ); 
	                   dto.setValue ( "persistenceservice", modelAssociation.getPersistenceService() );
	                   dto.setValue ( "neighbourhood", neighbourhood.getName() ); 
	             }
	             catch ( DtoException dtoe ) {
			   		// A DtoException is rethrown as a ConfigurationException carrying only its
			   		// toString() text. Any DTOs built so far are discarded.
			   		throw new ConfigurationException(dtoe.toString());
				}

			    list.add(dto);
		}

        // The printed list is built only when DEBUG is enabled.
        if(LOGGER.isEnabledFor(Level.DEBUG)) {
        	StringBuffer sb = new StringBuffer("");
        	PrintArrayList.print(sb, list);
        	LOGGER.debug("<<getAllModelAssociations(), " +
	        		"returning = " + sb.toString());
        }
        
        return list;
	}


    @Override
    public DtoList getAllModels() throws ConfigurationException {
    	
        DtoList list = new DtoList();
        // The cast assumes getModels() returns an ArrayList; any other List implementation throws
        // ClassCastException.
        ArrayList modelList = (ArrayList)getModels();

        for ( int i = 0; i < modelList.size(); i++) {
        	Model model = (Model)modelList.get(i);
            DataTransferObject dto = new DataTransferObject();
            try {
                   // Each model DTO carries only the "name" key.
                   dto.setValue("name", model.getName());
            }
            catch (DtoException dtoe){
		   		throw new ConfigurationException(dtoe.toString());

            }
            list.add(dto);
        }
        
        if(LOGGER.isEnabledFor(Level.DEBUG)) {
        	StringBuffer sb = new StringBuffer("");
        	PrintArrayList.print(sb, list);
        	LOGGER.debug("<<getAllModels(), " +
	        		"returning = " + sb.toString());
        }
        
        return list;
    }

    /**
     * Returns a DtoList "List of Data Transfer Objects" of all application 
     * objects in the configuration, note: the neighbourhood is also added 
     * to each DTO.
     * @throws ConfigurationException
     */
    public DtoList getAllApplications() throws ConfigurationException {
    	
        DtoList list = new DtoList();
        Application[] appArray = getApplicationArray();

        DataTransferObject dto = null;
        Neighbourhood neighbourhood = null;

        for (int i = 0; i < appArray.length; i++) {
            Application app = appArray[i];
            // The neighbourhood is read directly from the field and dereferenced for both its name
            // and its location.
            neighbourhood = app.neighbourhood;
            dto = new DataTransferObject();
            try {
                 dto.setValue ( "name", app.getName() ); 
                 dto.setValue ( "neighbourhood", neighbourhood.getName() ); 
                 dto.setValue ( "location", neighbourhood.getLocation() );
            } 
            catch ( DtoException dtoe ) {
		   		// The first DTO failure ends the whole listing; no partial list is returned.
		   		throw new ConfigurationException(dtoe.toString());
			}
            list.add(dto);
        }
        
        if(LOGGER.isEnabledFor(Level.DEBUG)) {
        	StringBuffer sb = new StringBuffer("");
        	PrintArrayList.print(sb, list);
        	LOGGER.debug("<<getAllApplications(), " +
	        		"returning = " + sb.toString());
        }
        
        return list;
    }

    /**
     * Renaming an application is not performed; the call is only logged.
     * @param oldName - name of application before the change
     * @param newName - new name of the application
     * @throws ConfigurationException
     */
    public void setApplicationName(String oldName, String newName)
            throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		// The names are logged but not applied.
    		LOGGER.info("<<setApplicationName(" + 
    				"String oldName = " + oldName + 
    				", String newName = " + newName + 
    				")");
    	}
    }

	/**
	 * Renames a model association by looking it up under oldName and handing it to the inherited
	 * setter.
	 */
	public void setModelAssociationName(String oldName, String newName)
			throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setModelAssociationName(" + 
    				"String oldName = " + oldName + 
    				", String newName = " + newName +
    				")");
    	}
    	
        ModelAssociation modelAssociation = checkModelAssociation(oldName);
        // The old name must resolve first. Any check that the new name is not already taken is
        // left to the inherited setter.
        setModelAssociationName(modelAssociation, newName);
	}
	
	@Override
	public void setModelAssociationPersistenceService(String name, String persistenceService)
			throws ConfigurationException {
    	
    	if(LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setModelAssociationPersistenceService(" + 
    				"String name = " + name + 
    				", String persistenceService = " + persistenceService +
    				")");
    	}
    	
        ModelAssociation modelAssociation = checkModelAssociation(name);
        // The association must exist. The service name itself is passed through without any check.
        setModelAssociationPersistenceService(modelAssociation, persistenceService);
	}

    @Override
    public String toString() {
        // This only delegates to Configuration.toString().
        return super.toString();
    }

}
