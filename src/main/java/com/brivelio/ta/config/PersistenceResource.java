package com.brivelio.ta.config;

/**
 * PersistenceResource represents the FINEOSREPOS block, that can have many associated
 * persistence resources semantically joined by modal associations.
 * there is always a least 1 or N FINEOSREPOS presence
 */
public interface PersistenceResource {

    /**
     * Convenience method to get the modal association
     * @return the modal association
     */
    public String getModalAssociationName();

    /**
     * Get the locking policy, for example pessemistic, optomistic or null (auto pessemistic case)
     * @return the locking policy
     */
    public String getLockingPolicy();

    /**
     * Returns the models associated with the modal association, if explicitly defined in
     * config - unusual case and probably only used in mainframe applications.
     * @return array of models
     */
    public String [] getAssociatedModels();


    /**
     * Get the databases url startup value
     * @return the url
     */
    public String getURL();

    /**
     * Get the databases driver class name
     * @return the classname
     */
    public String getDriver();

    /**
     * Get the username to login to the db
     * @return the user name
     */
    public String getUserName();

    /**
     * Get the password used to login to the db
     * @return the password
     */
    public String getPassword();

    /**
     * Get the number of connections in a database connection pool
     * @return the nuber of commections
     */
    public int getConnectionPoolSize();

    /**
     * Get the connection retry interval in milliseconds
     * @return the interval
     */
    public int getConnectionRetryInterval();

    /**
     * Get the lock timeout periof in milliseconds
     * @return the lock timeout
     */
    public int getLockTimeout();

    /**
     * Retrieve the JAS JNDI name
     * @return JNDI name
     */
    public String getJNDIName();

    /**
     * Retrieve the description
     * @return description
     */
    public String getDescription();

    /**
     * Retrieve the Deadlock retry number
     * @return Deadlock retry
     */
    public int getDeadlockRetryNo();

    /**
     * Get the login switch - Container / Database
     * @return login method
     */
    public String getAuthentication();

    /**
     * Get the database transactional isolation level
     * @return isolation level
     */
    public String getIsolationLevel();

    /**
     * Get the databases platform name
     * @return platform
     */
    public String getDatabasePlatform();


    /**
     * Persistence resource may contain specific mapping information
     * such as a class id mapping (i.e. in the situation where an injast id in persistence
     * may differ from enc javait class id) . Javait id for example when interogating the javait space,
     * is in IPIC the injast id for classes that runs off a database with many different modal associations.
     * In this case Injast id.
     * @param classId classId to be contained in a resource
     * @return true if is contained
     */
    public boolean containsClassId(int classId);


    /**
     * Persistence resource may contain specific mapping information
     * such as a domain id mapping (i.e. in the situation where an injast id in persistence
     * may differ from enc javait domain id ).
     * @param domainId Domain to be contained by resource
     * @return true if is contained
     */
    public boolean containsDomainId(int domainId);

    /**
     * Add a classId to persitence resource - used by design tool
     * @param classId class id to add
     */
    public void addClassId(int classId);

    /**
     * Add a enum to persitence resource - used by design tool
     * @param enumId enum id to add
     */
    public void addEnum(int enumId);
}
