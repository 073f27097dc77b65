package com.brivelio.ta.bo;

import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.translation.TranslationType;
import com.brivelio.ta.util.DateTime;

import java.util.Map;

/**
 * Interface between the clients of the Business Object entities and TA
 * implementation or in general if protection with no reflection is required.
 * This interface exposes the implementation methods needed by the TA entity
 * managers.
 */
public interface TaBusinessEntity extends Comparable<TaBusinessEntity>{

    /**
     * The class id 0 reserved for the base business entity class.
     */
    public static final int BASE_BOE_CLASSID = 0;

    /**
     * Get the Oid of this Business Object
     *
     * @return the Oid of this BO
     */
    public Oid getOid();

    /**
     * Get the class id for this business entity.
     *
     * @return Class Id for this BO.
     */
    public int getClassId();

    /**
     * Set the Partition Id for this Business Entity
     *
     * @param partitionId the id of the partition
     */
    public void setPartitionID(int partitionId);

    /**
     * The Oid of who last updated the BO
     *
     * @return the Oid of the last updater
     */
    public Oid getUpdateBy() throws BOException;

    /**
     * The date-time when the BO was last updated
     *
     * @return date/time representing current DB time
     */
    public DateTime getLastUpdateDate() throws BOException;

    /**
     * Indication of the BO type within the BO Meta information (data model).
     *
     * @return the BO Type as defined in the Business Object Meta information.
     */
    public String getBOCaption();

    /**
     * Returns the version of this BO.
     *
     * @return the version of this BO.
     */
    public long getBOEVersion() throws BOException;

    /**
     * Shows the version of the BO templates in use
     *
     * @return BO Templates version
     */
    public String showBOTemplatesVersion();

    /**
     * This object, it's relations or it's attributes are dirty.
     *
     * @return <code>true</code> if any of the object, its relations or its
     *         attributes are dirty.
     */
    public boolean isDirty();

    /**
     * This object, it's relations or it's attributes are dirty, including transient relations.<br>
     * Note, this is a very expensive operation as all objects transient relations are examined
     * therefore type caution should be exercised if using this method, prefer
     * using the isDirty() method
     * @return <code>true</code> if any of the object, its relations or its
     *         attributes are dirty.
     */
    public boolean isTransientDirty() throws BOException;

    /**
     * This object has been deleted.
     *
     * @return <code>true</code> if this object has been deleted.
     */
    public boolean isDeleted();
    
    /**
     * Returns the last time that this object was accessed by the application server,
     * taking into account the fact that the objects last access time is copied from
     * other users/sessions on data sync.
     *
     * @return <code>long</code> the last time this object was accessed by this user or
     *         another user.
     */
    public long getLastAccess() throws BOException;

    /**
     * Returns the last time that this object was synchronised with the database
     * (e.g. a change has been persisted or refreshe from the database)
     *
     * @return <code>long</code> the last time this object was accessed by this user or
     *         another user.
     */
    public long getLastSync() throws BOException;

    /**
     * Returns the count of the number of times that thie object has been accessed by
     * the application server.
     *
     * @return <code>int</code> the access count of this object
     */
    public int getAccessCount() throws BOException;

    /**
     * Sets the access count for this object.
     *
     * @param accessCount the number to reset the access count to.
     */
    public void setAccessCount(int accessCount) throws BOException;

    /**
     * Performs a reset of this object. Causes its values and State to be reset
     * as per the meta data definitions.
     */
    public void reset();

    /**
     * Returns true if this Business Entity object maps to a object in the database or contains a reference to an object
     * in the shared
     *
     * @return true if this object has an object persistent version
     */
    public boolean isPersistent();

    /**
     * Returns true if a transient business object. Refer BoType for definition of transient business object.
     *
     * @return true if transient business object.
     */
    public boolean isTransient();

    /**
     * Check if this object is a literal object
     *
     * @return true if this object represents a literal type
     */
    public boolean isLiteral() throws BOException;

    /**
     * Check if this object is an entity object
     *
     * @return true if this object represents an entity type
     */
    public boolean isEntity() throws BOException;

    /**
     * Indicator as whether the declared class is the same as the instance's
     * class and/or one of the extension assigned to this object.
     *
     * @return <code>Boolean.TRUE</code> if the declared class is the same as
     *         the instance's class and/or one of the extensions.
     */
    public boolean isDerivedFrom(Class clazz);

    /**
     * Set the value of the specified attribute to the value specified.
     *
     * @param refAttributeName the name of the attribute
     *
     * @param value the value to be assign to the attribute referred by
     *          the paramter <code>refAttributeName</b>
     */
    public void set(String refAttributeName, Object value) throws BOException,
            TaContextException, ClassInformationException;

    /**
     * Set the value of the specified attribute to the value specified.
     *
     * @param refAttributeName the name of the attribute
     *
     * @param value the value to be assign to the attribute referred by
     *          the paramter <code>refAttributeName</b>
     */
    public void set(String refAttributeName, byte value) throws BOException,
            TaContextException, ClassInformationException;

    /**
     * Set the value of the specified attribute to the value specified.
     *
     * @param refAttributeName the name of the attribute
     *
     * @param value the value to be assign to the attribute referred by
     *          the paramter <code>refAttributeName</b>
     */
    public void set(String refAttributeName, short value) throws BOException,
            TaContextException, ClassInformationException;

    /**
     * Set the value of the specified attribute to the value specified.
     *
     * @param refAttributeName the name of the attribute
     *
     * @param value the value to be assign to the attribute referred by
     *          the paramter <code>refAttributeName</b>
     */
    public void set(String refAttributeName, int value) throws BOException,
            TaContextException, ClassInformationException;

    /**
     * Set the value of the specified attribute to the value specified.
     *
     * @param refAttributeName the name of the attribute
     *
     * @param value the value to be assign to the attribute referred by
     *          the paramter <code>refAttributeName</b>
     */
    public void set(String refAttributeName, long value) throws BOException,
            TaContextException, ClassInformationException;

    /**
     * Set the value of the specified attribute to the value specified.
     *
     * @param refAttributeName the name of the attribute
     *
     * @param value the value to be assign to the attribute referred by
     *          the paramter <code>refAttributeName</b>
     */
    public void set(String refAttributeName, float value) throws BOException,
            TaContextException, ClassInformationException;

    /**
     * Set the value of the specified attribute to the value specified.
     *
     * @param refAttributeName the name of the attribute
     *
     * @param value the value to be assign to the attribute referred by
     *          the paramter <code>refAttributeName</b>
     */
    public void set(String refAttributeName, double value) throws BOException,
            TaContextException, ClassInformationException;

    /**
     * Set the value of the specified attribute to the value specified.
     *
     * @param refAttributeName the name of the attribute
     *
     * @param value the value to be assign to the attribute referred by
     *          the paramter <code>refAttributeName</b>
     */
    public void set(String refAttributeName, char value) throws BOException,
            TaContextException, ClassInformationException;

    /**
     * Set the value of the specified attribute to the value specified.
     *
     * @param refAttributeName the name of the attribute
     *
     * @param value the value to be assign to the attribute referred by
     *          the paramter <code>refAttributeName</b>
     */
    public void set(String refAttributeName, boolean value) throws BOException,
            TaContextException, ClassInformationException;

    /**
     * Get the value of specified attribute, or its default value if it is
     * not assigned.
     *
     * @param name the name of the attribute to get
     *
     * @return the value of the attribute (or its default value if undefined). If the attribute is in
     *         a relation, then it will be internally parsed from right to left, with the last label
     *         being the attribute name and all the previous labels forming the rel name.
     */
    public Object get(String name) throws BOException, TaContextException,
            ClassInformationException;

    /**
     * Get the extensions assigned to this object.
     *
     * @return a <code>Map</code> containing the names of the assigned
     *         extensions. If no extension object is assigned to the
     *         bean the result will be an empty map.
     */
    public Map getExtensions() throws BusinessEntityException;

    /**
     * Indicator as whether the declared class is one of extension of this object.
     *
     *
     * @return <code>Boolean.TRUE</code> if the declared class is one of the extensions of this object.
     */
    public boolean isExtension(String className) throws BusinessEntityException;

    /**
     * Check the value of specified attribute and return true if the value of the attribute has not been set
     *
     * @param attrName the name of the attribute to check
     *
     * @return boolean if the attribute has been set
     */
    public boolean isNull(String attrName) throws BOException;

    /**
     * Check if this BO "Needs to be read". This is a flag for internal TA operation.
     *
     * @return boolean if this object has been updated since last refresh
     */
    public boolean isNeedToRead() throws BOException;

    /**
     * For internal use by TA framework only.<br>
     * Reset attributes of this object with those of the passed objects, use with caution.<br>
     * Basically, this method directly sets the databaseValues on this object array with those of the
     * passed object
     * @param copyFrom object to copy the attribute values from onto this object.
     */
    public void setStateTo(TaBusinessEntity copyFrom) throws BOException;

    /**
     * Return this object's updateValuesArray (current shared cache value) values of the field of the
     * passed attribute name.<br>
     * The original attribute values are those values that were set when the bo was read from, or updated
     * to, the database.
     *
     * @param attributeName name of the attribute to to retrieve the hashcode for
     * @return Object the original value for the passed attribute
     */
    public Object getOriginalAttributeValue(String attributeName);

    /**
     * Returns an array of attribute names that have been changed on this object since last set to persistent.
     *
     * @return array of changed attribute names, empty array if nothing has changed;
     */
    public String[] getChangedAttributes();

    /**
     * Returns an array of attribute names that have been changed on this object.<br>
     * @param onlyPersistentChanges - if true, then only those changes that will be reflected in the persistent store
     *        (ignoring transient attributes) are returned.<br>
     *        If false, then any change from the original values to the current values are returned, this may include transient value.
     *
     * @return array of changed attribute names, empty array if nothing has changed;
     */
    public String[] getChangedAttributes(boolean onlyPersistentChanges);


    /**
     * Has the passed attributes value changed since last set to persistent ?
     * @param attributeName the name of the attribute to check if changed
     * @return true if the attribute value has changed in memory (not necessarily persisted to db) since
     *         it was retrieved from or last updated in db.
     */
    public boolean hasAttributeChanged(String attributeName);

    /**
     * Return the last update date for this BO in the derived by db field.
     * @return DateTime representing last date/time this object was modified by the db
     */
    public DateTime getLastUpdateDateThisSession();

    /**
     * Return the BO currently held in the local BOE cache (if there is one at the time).
     * This may be different to what has been retrieved from the database.<br>
     * This method can only return contents from the private cache.
     *
     * @return null if not currently in local cache, else object being held in cache.
     */
    public TaBusinessEntity getLocalConcurrentGuard();

    /**
     * Return the BO currently held in the shared BOE cache (if there is one at the time).
     * This may be different to what has been retrieved from the database.<br>
     * This method can only return contents from the shared cache.
     *
     * @return null if not currently in shared cache, else object being held in cache.
     */
    public TaBusinessEntity getSharedConcurrentGuard();

    /**
     * The order between business entities, which this interface requires for
     * Comparable<TaBusinessEntity>.
     */
    public int compareTo(TaBusinessEntity obj);

    /**
     * The translation type cached on this object, which getTranslationID uses together with the
     * object's state.
     */
    public TranslationType getTranslationType();

    /**
     * Return the TranslationID determined using the Translation Type cached on this object and its state
     *
     * @return String the TranslationID
     */
    public String getTranslationID();

    /**
     * Gets the Relations Display Name for the passed rel.
     * @param pRelName - the name of a relation
     * @return the Display Name for this Relation
     * @throws ClassInformationException
     */
    public String getRelDisplayName(String pRelName) throws ClassInformationException;

    /**
     * Gets the Attributes Display Name for the passed attribute.
     * @param pAttrName - the name of an attribute
     * @return the Display Name for the Attribute
     * @throws ClassInformationException
     */
    public String getAttributeDisplayName(String pAttrName) throws ClassInformationException;

    /**
     * Returns the Partition that this Business Entity belongs to.
     *
     * @return the partition of this Business Entity
     */
    public OSPartition getPartition();

    /**
     * Set the Partition for the Business entity.
     * @param partition - the partition to assign
     */
    public void setPartition(OSPartition partition);

    /**
     * Returns whether this is a Business Entity explicitly part of the SHARED Partition or not.
     * The SHARED Partition contains any Business Entities that all Partition users can access.
     * @return true is in SHARED Partition
     * @return false is NOT in SHARED Partition
     */
    public boolean isInSharedPartition();

    /**
     * Move this Business Entity into the SHARED Partition. Business Entities in the SHARED
     * Partition can be read by all authorised Partition users.
     */
    public void moveToSharedPartition();
    
    /**
     * Return the value of the attribute or relation of the given name as in the declared 
     * class it relates to.
     *
     * @param attrName the name of declared attribute or relation to return
     */
    public Object getDeclaredFieldValue(String attrName) throws BusinessEntityException;

    /**
     * Returns the rel value of the given name. doRead controls whether a read is allowed while
     * obtaining it.
     */
    public TaRel getRelFieldValue(String name, boolean doRead) throws BOException;
    /**
     * The single-argument form of getRelFieldValue, with no doRead flag passed.
     */
    public TaRel getRelFieldValue(String name) throws BOException;
    
    /**
     * Called internally to get the partition id directly.
     * 
     * @return the partitionID assigned to the object, determining the partition or partitions the object belongs to
     */
    public int getPartitionIDInternal();
    
    /**
     * Internal Use only.
     * Indicates if the object has been created as a copy of a
     * pojo view of the object..
     * @return true if is platform internal ta bo
     */
    public boolean isBoxo();

    }
