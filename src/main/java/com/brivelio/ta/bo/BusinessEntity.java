package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.annotation.CopyLive;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.persistence.PartitionFacade;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.reflections.ReflectionsHelper;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.transaction.TransactionManagerInternal;
import com.brivelio.ta.translation.TranslationType;
import com.brivelio.ta.util.AdaptiveDataSnapshotUtils;
import com.brivelio.ta.util.CollectionFactory;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.RecursiveToStringStyle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Superclass for all concrete Business Object classes. Provides the behaviour that is common to all
 * business entities:
 * <ul>
 * <li>Properties common to all business objects</li>
 * <li>Property access methods that are common to all business objects</li>
 * </ul>
 */
public abstract class BusinessEntity implements TaBusinessEntity, Serializable, Cloneable {

    public static final int CLASSID = 0;
    Map<String, RelImpl> oneRels = new HashMap<String, RelImpl>();
    public static final Logger logger = Logger.getLogger(LogUtils.loggerName(BusinessEntity.class.getName()));
    static final Logger loggerBOAccess = Logger.getLogger(LogUtils.loggerNameBOAccess(BusinessEntity.class.getName()));
    public static final String EXTENSIONSFIELD = "extensions";
    public static final String UPDATEBY_FIELD = "updateBy";
    public static final String TABLE_NAME = "BusinessEntity";
    public static final String COLUMN_NAME = "OObject";

    Oid oid = null;

    // BO Attributes
    @CopyLive
    private int partitionID = 0;

    // BO Spanning Attributes
    private DateTime lastUpdateDate = null;
    private transient DateTime lastUpdateDateThisSession = null;
    private transient DateTime lastReadThisSession = null;
    private long boeVersion = -1;
    private Oid updateBy = null;
    private boolean relDirty = false;
    private boolean relForeignKeyInBoTableDirty = false;
    private boolean attributeDirty = false;
    private boolean transientDirty = false;
    private boolean deleted = false;
    private boolean needToRead = false;

    private long lastAccess = 0;
    private int accessCount = 0;
    private long lastSync = 0;
    private HashSet nullAttributes = null;
    private Map extensions = null;
    private boolean partitionRestricted = false;

    // Derived Attributes
    private transient List boRefs = null;
    private transient WorkspaceClientImpl currentWorkspace = null;
    private transient BusinessEntityContextImpl ownerBoContext = null;
    private transient boolean transientToBePersisted = false;
    private transient Map<BODeleteListener, String> boDeleteListeners = Collections.synchronizedMap(new WeakHashMap<BODeleteListener, String>());
    private final Map originalValues = new HashMap();
    private static final Map staticOriginalValues = new HashMap();
    private transient boolean concurrentGuardOnlyInTx;
    private transient boolean boxo;

    void setLastReadThisSession(DateTime lastReadThisSession) {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setLastReadThisSession(" + "DateTime lastReadThisSession=" + lastReadThisSession);
        this.lastReadThisSession = lastReadThisSession;
    }

    public DateTime getLastReadThisSession() {
        if (logger.isInfoEnabled()) logger.info("<< getLastReadThisSession()" + ", return=" + lastReadThisSession);
        return lastReadThisSession;
    }

    public final void preAttributeAccess(Logger boImplLogger, Logger accessLogger, String attributeName, long currentValue) {
        // update the log bookkeeping everywhere even without debug on
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(this, attributeName);
    }

    public final void preAttributeAccess(Logger boImplLogger, Logger accessLogger, String attributeName, int currentValue) {
        if (boImplLogger.isInfoEnabled()) {
            boImplLogger.info("BO Getter Called for " + attributeName + ", Attribute Value=" + currentValue);
        }

        if (accessLogger.isInfoEnabled()) {
            accessLogger.info("Read Access for BO ,Oid=" + getOid() + ",attributeName=" + attributeName + ", Value=" + currentValue);
        }
        // update the log bookkeeping everywhere even without debug on
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(this, attributeName);
    }

    public final void preAttributeAccess(Logger boImplLogger, Logger accessLogger, String attributeName, float currentValue) {
        if (boImplLogger.isInfoEnabled()) {
            boImplLogger.info("BO Getter Called for " + attributeName + ", Attribute Value=" + currentValue);
        }

        if (accessLogger.isInfoEnabled()) {
            accessLogger.info("Read Access for BO ,Oid=" + getOid() + ",attributeName=" + attributeName + ", Value=" + currentValue);
        }
        // update the log bookkeeping everywhere even without debug on
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(this, attributeName);
    }

    public final void preAttributeAccess(Logger boImplLogger, Logger accessLogger, String attributeName, double currentValue) {
        if (boImplLogger.isInfoEnabled()) {
            boImplLogger.info("BO Getter Called for " + attributeName + ", Attribute Value=" + currentValue);
        }

        if (accessLogger.isInfoEnabled()) {
            accessLogger.info("Read Access for BO ,Oid=" + getOid() + ",attributeName=" + attributeName + ", Value=" + currentValue);
        }
        // update the log bookkeeping everywhere even without debug on
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(this, attributeName);
    }

    public final void preAttributeAccess(Logger boImplLogger, Logger accessLogger, String attributeName, short currentValue) {
        if (boImplLogger.isInfoEnabled()) {
            boImplLogger.info("BO Getter Called for " + attributeName + ", Attribute Value=" + currentValue);
        }

        if (accessLogger.isInfoEnabled()) {
            accessLogger.info("Read Access for BO ,Oid=" + getOid() + ",attributeName=" + attributeName + ", Value=" + currentValue);
        }
        // update the log bookkeeping everywhere even without debug on
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(this, attributeName);
    }

    public final void preAttributeAccess(Logger boImplLogger, Logger accessLogger, String attributeName, byte currentValue) {
        if (boImplLogger.isInfoEnabled()) {
            boImplLogger.info("BO Getter Called for " + attributeName + ", Attribute Value=" + currentValue);
        }

        if (accessLogger.isInfoEnabled()) {
            accessLogger.info("Read Access for BO ,Oid=" + getOid() + ",attributeName=" + attributeName + ", Value=" + currentValue);
        }
        // update the log bookkeeping everywhere even without debug on
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(this, attributeName);
    }

    public final void preAttributeAccess(Logger boImplLogger, Logger accessLogger, String attributeName, boolean currentValue) {
        if (boImplLogger.isInfoEnabled()) {
            boImplLogger.info("BO Getter Called for " + attributeName + ", Attribute Value=" + currentValue);
        }

        if (accessLogger.isInfoEnabled()) {
            accessLogger.info("Read Access for BO ,Oid=" + getOid() + ",attributeName=" + attributeName + ", Value=" + currentValue);
        }
        // update the log bookkeeping everywhere even without debug on
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(this, attributeName);
    }

    public final void preAttributeAccess(Logger boImplLogger, Logger accessLogger, String attributeName, Object currentValue) {
        if (boImplLogger.isInfoEnabled()) {
            boImplLogger.info("BO Getter Called for " + attributeName + ", Attribute Value=" + currentValue);
        }

        if (accessLogger.isInfoEnabled()) {
            accessLogger.info("Read Access for BO ,Oid=" + getOid() + ",attributeName=" + attributeName + ", Value=" + currentValue);
        }
        // update the log bookkeeping everywhere even without debug on
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(this, attributeName);
    }

    public final void preAttributeAccess(Logger boImplLogger, Logger accessLogger, String attributeName, String currentValue) {
        // update the log bookkeeping everywhere even without debug on
        TaContext.getRequestScopeBOModelAccessLog().addLastAccessedBO(this, attributeName);
    }

    final void updateOriginalValue(String name, long currentValue) {
        if (OriginalAttributesTrackingConfig.isTracking(new Integer(getClassId()))) {
            if (!originalValues.containsKey(name)) {
                Long lObject = new Long(currentValue);
                originalValues.put(name, lObject);
            }
        }
    }

    final void updateOriginalValue(String name, int currentValue) {
        if (OriginalAttributesTrackingConfig.isTracking(new Integer(getClassId()))) {
            if (!originalValues.containsKey(name)) {
                Integer intObject = new Integer(currentValue);
                originalValues.put(name, intObject);
            }
        }
    }

    final void updateOriginalValue(String name, float currentValue) {
        if (OriginalAttributesTrackingConfig.isTracking(new Integer(getClassId()))) {
            if (!originalValues.containsKey(name)) {
                Float floatObject = new Float(currentValue);
                originalValues.put(name, floatObject);
            }
        }
    }

    final void updateOriginalValue(String name, double currentValue) {
        if (OriginalAttributesTrackingConfig.isTracking(new Integer(getClassId()))) {
            if (!originalValues.containsKey(name)) {
                Double doubleObject = new Double(currentValue);
                originalValues.put(name, doubleObject);
            }
        }
    }

    final void updateOriginalValue(String name, short currentValue) {
        if (OriginalAttributesTrackingConfig.isTracking(new Integer(getClassId()))) {
            if (!originalValues.containsKey(name)) {
                Short shortObject = new Short(currentValue);
                originalValues.put(name, shortObject);
            }
        }
    }

    final void updateOriginalValue(String name, byte currentValue) {
        if (OriginalAttributesTrackingConfig.isTracking(new Integer(getClassId()))) {
            if (!originalValues.containsKey(name)) {
                Byte byteObject = new Byte(currentValue);
                originalValues.put(name, byteObject);
            }
        }
    }

    final void updateOriginalValue(String name, boolean currentValue) {
        if (OriginalAttributesTrackingConfig.isTracking(new Integer(getClassId()))) {
            if (!originalValues.containsKey(name)) {
                Boolean booleanObject = new Boolean(currentValue);
                originalValues.put(name, booleanObject);
            }
        }
    }

    final void updateOriginalValue(String name, Object currentValue) {
        if (OriginalAttributesTrackingConfig.isTracking(new Integer(getClassId()))) {
            if (!originalValues.containsKey(name)) {
                originalValues.put(name, currentValue);
            }
        }
    }

    protected static final boolean areObjectsEqual(Object o1, Object o2) {
        boolean equals = false;
        if ((o1 != null) && (o2 != null)) {
            equals = o1.equals(o2);
        } else {
            equals = ((o1 == null) && (o2 == null));
        }
        return equals;
    }

    protected static final void updateStaticOriginalValue(String name, long currentValue) {
        if (!staticOriginalValues.containsKey(name)) {
            Long lObject = new Long(currentValue);
            staticOriginalValues.put(name, lObject);
        }
    }

    protected static final void updateStaticOriginalValue(String name, int currentValue) {
        if (!staticOriginalValues.containsKey(name)) {
            Integer iObject = new Integer(currentValue);
            staticOriginalValues.put(name, iObject);
        }
    }

    protected static final void updateStaticOriginalValue(String name, float currentValue) {
        if (!staticOriginalValues.containsKey(name)) {
            Float fObject = new Float(currentValue);
            staticOriginalValues.put(name, fObject);
        }
    }

    protected static final void updateStaticOriginalValue(String name, double currentValue) {
        if (!staticOriginalValues.containsKey(name)) {
            Double dObject = new Double(currentValue);
            staticOriginalValues.put(name, dObject);
        }
    }

    protected static final void updateStaticOriginalValue(String name, short currentValue) {
        if (!staticOriginalValues.containsKey(name)) {
            Short sObject = new Short(currentValue);
            staticOriginalValues.put(name, sObject);
        }
    }

    protected static final void updateStaticOriginalValue(String name, byte currentValue) {
        if (!staticOriginalValues.containsKey(name)) {
            Byte bObject = new Byte(currentValue);
            staticOriginalValues.put(name, bObject);
        }
    }

    protected static final void updateStaticOriginalValue(String name, boolean currentValue) {
        if (!staticOriginalValues.containsKey(name)) {
            Boolean booleanObject = new Boolean(currentValue);
            staticOriginalValues.put(name, booleanObject);
        }
    }

    protected static final void updateStaticOriginalValue(String name, Object currentValue) {
        if (!staticOriginalValues.containsKey(name)) {
            staticOriginalValues.put(name, currentValue);
        }
    }

    @Override
    public Object getOriginalAttributeValue(String attributeName) {
        if (originalValues.containsKey(attributeName)) {
            return originalValues.get(attributeName);
        } else if (staticOriginalValues.containsKey(attributeName)) {
            return staticOriginalValues.get(attributeName);
        } else {
            return get(attributeName);
        }
    }

    @Override
    public String[] getChangedAttributes() {
        return getChangedAttributes(true);
    }

    @Override
    public String[] getChangedAttributes(boolean includeDefaultChanges) {
        String[] changedAttributes = new String[originalValues.size() + staticOriginalValues.size()];
        int arrayPos = 0;
        Iterator originalValuesIt = originalValues.keySet().iterator();
        while (originalValuesIt.hasNext()) {
            String next = (String) originalValuesIt.next();
            changedAttributes[arrayPos++] = next;
        }
        Iterator staticOriginalValuesIt = staticOriginalValues.keySet().iterator();
        while (staticOriginalValuesIt.hasNext()) {
            String next = (String) staticOriginalValuesIt.next();
            changedAttributes[arrayPos++] = next;
        }

        if (!includeDefaultChanges) {
            List filteredList = new ArrayList();
            for (String attributeName : changedAttributes) {
                Object originalValue = getOriginalAttributeValue(attributeName);
                Object currentValue = get(attributeName);
                Object defaultValue = getDefaultValue(attributeName);
                if (((originalValue != null && !originalValue.equals(defaultValue)) || currentValue == null || !currentValue.equals(defaultValue))) {
                    filteredList.add(attributeName);
                }
            }
            return (String[]) filteredList.toArray(new String[filteredList.size()]);
        }
        return changedAttributes;
    }

    private Object getDefaultValue(String name) {
        TypeInformation type = getAttributeType(name);
        return TypeInformation.getDefaultValue(type);
    }

    private TypeInformation getAttributeType(String name) {
        TypeInformation type = new TypeInformation();
    	if (extensions.containsKey(name)) {
            CommonAttributeInformation extInfo = Ta.getClassInformationManagerImpl().getClassInformation(getClassId()).getExtensionInformation(name);
            type = extInfo.getType();
    	}
    	else {
	    	ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(getClassId());
	        StringBuffer sb = new StringBuffer(name);
	        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
	        AttributeInformation attributeInfo = ci.getAttributeInformation(sb.toString());
	        if (attributeInfo == null) {
                String extraInfo = "Exception while trying to get AttributeInformation: " + sb.toString();
                Object[] info = new Object[] { oid, sb.toString(), extraInfo };
                LocalizedMessage lm = new LocalizedMessage("CLSINFO_NO_ATTRIBUTE", info);
                throw new ClassInformationException(lm);
	        }
	        type = attributeInfo.getType();
    	}
        return type;
    }

    @Override
    public boolean hasAttributeChanged(String attributeName) {
        return originalValues.containsKey(attributeName) || staticOriginalValues.containsKey(attributeName);
    }

    /**
     * Creates a BusinessEntity object.
     *
     * @throws BOException if the data base operation fails, or the input parameters are invalid
     */
    protected BusinessEntity() throws TaContextException, BOException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>BusinessEntityImpl()");

        if (isPartitioned()) {
        	partitionID = PartitionFacade.getActivePartitionID();
        }
        else {
        	partitionID = 0;
        }
        ownerBoContext = TaContext.getSessionBOContext();
        boRefs = new ArrayList();
        // Create temp oid.
        oid = Oid.newOid(getClassId());

        // Update BO lists
        ownerBoContext.add(this);
        attributeDirty = true; // ensure that insert is called
        relDirty = false;
        relForeignKeyInBoTableDirty = false;
        nullAttributes = new HashSet();
        lastUpdateDate = DateTime.getLowDate();
        lastUpdateDateThisSession = DateTime.getLowDate();
        lastAccess = System.currentTimeMillis();
    }

    /**
     * Compares two instances of the class BusinessEntity for equality. Two instances are equal if they present the same oid.
     *
     * @param obj the BusinessEntity object to compare to.
     * @return true if this instance is equal to the input parameter; false otherwise.
     */
    @Override
    public final boolean equals(Object obj) {
        try {
            return oid.equals(((BusinessEntity) obj).oid);
        } catch (Exception e) {
            return this == obj;
        }
    }

    /**
     * Returns this hash code for this instance.
     *
     * @return a hash code value for this object .
     */
    @Override
    public final int hashCode() {
        return oid.hashcode;
    }

    /**
     * Returns a string representation of the Business Entity. In dev mode all fields are written out
     * recursively (except the bo refs, the one rels and xml objects); otherwise only the control flags are written.
     *
     * @return a string representation of the Business Entity.
     */
    @Override
    public String toString() {
    	boolean devMode = false;
    	String devModePropertyValue = TaProperties.getInstance().getProperty("DevMode");
    	if ((devModePropertyValue != null) && !devModePropertyValue.trim().isEmpty()) {
    		devMode = Boolean.parseBoolean(devModePropertyValue.trim());
    	}
    	
    	String result = null;
    	if (devMode) {
    		ReflectionToStringBuilder retoString = new ReflectionToStringBuilder(this, RecursiveToStringStyle.getInstance()) {
                @Override
                protected boolean accept(Field f) {
                	boolean accepted = super.accept(f);
                	accepted = accepted && !f.getName().equals("boRefs");
                	accepted = accepted && !f.getName().equals("oneRels");
                	accepted = accepted && !(XmlObject.class.isAssignableFrom(f.getType()));
                	return accepted;
                }
            };
            
    		result = retoString.toString();
    	}
    	else {
    		StringBuilder toStringInfo = new StringBuilder();
    		
    		String controlFlags = String.format(" Class[%s], oid[%s:%d:%d], partitionId[%d],", getClass().getName(), 
                        oid != null ? oid.getFlags() : "", getClassId(), (oid != null ? oid.getIndexId() : 0L), partitionID);
    		
    		toStringInfo.append(controlFlags);
    		
    		if (boeVersion != -1) {
    			toStringInfo.append(" boeVersion[" + boeVersion + "],");
    	    	String controlFlags2 = String.format(" lastUpdateDate[%s], updateBy[%s:%d:%d],", 
    	    			(lastUpdateDate != null ? lastUpdateDate.toString() : ""), 
    	    			(updateBy != null ? updateBy.getFlags() : ""), 
    	    			(updateBy != null ? updateBy.getClassId() : 0), (updateBy != null ? updateBy.getIndexId() : 0L));
    			toStringInfo.append(controlFlags2);
    		}
    		
	    	String otherFlags = String.format(" attributeDirty[%s], relDirty[%s], relForeignKeyInBoTableDirty[%s], transientDirty[%s], deleted[%s], needToRead[%s], lastAccess[%d], accessCount[%d], lastSync[%d], currentWorkspace[%s], boDeleteListeners.size()[%d]",
        			(attributeDirty ? "true" : "false"), (relDirty ? "true" : "false"), (relForeignKeyInBoTableDirty ? "true" : "false"), (transientDirty ? "true" : "false"), 
        			(deleted ? "true" : "false"), (needToRead ? "true" : "false"), lastAccess, accessCount, lastSync, currentWorkspace, 
        			(boDeleteListeners != null ? boDeleteListeners.size() : 0));
	    	
	    	toStringInfo.append(otherFlags);
    		result = toStringInfo.toString();
    	}
        return result;
    }

    /**
     * Returns a caption that identifies the Business Entity to the user.
     *
     * @return a caption that identifies the Business Entity to the user.
     */
    @Override
    public String getBOCaption() {
    	ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(getClassId());
        String name = ci.getName();
        return name + " " + oid.getIndexId();
    }

    /**
     * Returns the {@link Oid} for this Business Entity instance. The Oid uniquely identifies
     * the Business Entity instance.
     *
     * @return the Oid for this Business Entity instance.
     */
    @Override
    public final Oid getOid() {
        return oid;
    }

    final void setOid(Oid newOid) throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setOid(" + oid + ") of BO with oid - " + oid + ")");
        Factory.getBusinessEntityManager().changeOid(this, newOid);
    }

    
    /**
     * Returns the {@link Oid} of the user that last saved this Business Entity.
     *
     * @return the Oid of the last user to save this Business Entity.
     */
    @Override
    public final Oid getUpdateBy() throws BusinessEntityException {
        preAccess();
        Factory.getBusinessEntityManager().preAccessPersistentState(ref());
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getUpdateBy()" + ", return=" + updateBy);
        return updateBy;
    }

    final void setUpdateBy(Oid updateBy) throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setUpdateBy(" + "Oid updateBy=" + updateBy);
        preAccess();
        this.updateBy = updateBy;
    }

    /**
     * Returns the {@link DateTime} on which the Business Entity was last saved.
     *
     * @return the value of {@link DateTime} on which this Business Entity was last saved.
     */
    @Override
    public final DateTime getLastUpdateDate() throws BusinessEntityException {
        preAccess();
        Factory.getBusinessEntityManager().preAccessPersistentState(ref());
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getLastUpdateDate()" + ", return=" + lastUpdateDate);
        return lastUpdateDate;
    }

    final void setLastUpdateDate(DateTime lastUpdateDate) throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setLastUpdateDate(" + "DateTime lastUpdateDate=" + lastUpdateDate);
        preAccess();
        this.lastUpdateDate = lastUpdateDate;
    }

    int getPartitionID() {
        preAttributeAccess(logger, loggerBOAccess, "partitionID", this.partitionID);
        Factory.getBusinessEntityManager().preAccessPersistentState(ref());
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getPartitionID(), return=" + this.partitionID);
        return partitionID;
    }

    @Override
    public int getPartitionIDInternal() {
        preAccess();
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getPartitionIDInternal(), return=" + this.partitionID);
        return partitionID;
    }

    @Override
    public void setPartitionID(int partitionID) {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setPartition(" + "int partitionID=" + partitionID);
        boolean settingToCurrentValue = (this.partitionID == partitionID);

        if (!settingToCurrentValue) {
        	preChangePersistentState();
        	updateOriginalValue("partitionID", this.partitionID);
            this.partitionID = partitionID;
        }
    	
    }

    void setPartitionIDInternal(int partitionID) {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setPartitionIDInternal(" + "int partitionID=" + partitionID);
        preAccess();
        this.partitionID = partitionID;
    }

    /**
     * Returns the Business Entity version. It is incremented every time the Business Entity is saved
     * with modified attributes or foreign keys.
     *
     * @return the Business Entity version
     */
    @Override
    public long getBOEVersion() throws BOException {
        preAccess();
        Factory.getBusinessEntityManager().preAccessPersistentState(ref());
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getBOEVersion()" + ", return=" + boeVersion);
        return boeVersion;
    }

    void setBOEVersion(long boeVersion) throws BOException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setBOEVersion(" + "long boeVersion=" + boeVersion);
        preAccess();
        this.boeVersion = boeVersion;
    }

    /**
     * Indicates whether or not the Business Entity has been modified since it was last saved.
     *
     * @return true if the Business Entity has been modified since it was last saved.
     */
    @Override
    public final boolean isDirty() {    	
        if (this.isBoxo() && !this.attributeDirty) {//if BO itself is already dirty no need to check    		
    		boolean isDirty = inspectBoxosModifications(); //check if boxo attributes have changed
            this.setDirty(isDirty);            
        }
        return (relDirty || attributeDirty);
    }

    /**
     * Determines whether any XmlObject attribute of this Business Entity differs from the copy held in the
     * savepoint of the current workspace.
     *
     * @return true if an XmlObject attribute has been modified.
     */
    public boolean inspectBoxosModifications() {
    	boolean boxoDirty = false;
    	try {
	    	if (getCurrentWorkspace() == null) {
	    		return false;
	    	}
	        List listBackupBoxos = new ArrayList(this.getCurrentWorkspace().getSavepoint().getObjectsAltered());
	        if (listBackupBoxos.contains(this)) {
	            BusinessEntity entityBackupBoxo = (BusinessEntity)listBackupBoxos.get(listBackupBoxos.indexOf(this));
                Map mapFields = BusinessEntityInternal.getDeclaredFields(this);
                Ta.getClassInformationManagerPojoImpl();
                List vanillaAttributes = ClassInformationManagerImpl.instance().getClassInformation(getClassId()).getAllAttributeInformations(true, true, false, false);

                XmlObject valueLive = null;
                Field f = null;
                XmlObject xmlObjectBackup = null;
                AttributeInformation attribute = null;
                Iterator iterVanillaAttrs = vanillaAttributes.iterator();
                while (iterVanillaAttrs.hasNext()) {
                    attribute = (AttributeInformation) iterVanillaAttrs.next();
                    
                    if (attribute != null && attribute.getDeclaredType() != null &&
                            XmlObject.class.isAssignableFrom(attribute.getDeclaredType())) {
                        f = (Field) mapFields.get(BusinessEntityUtils.decapitalise(attribute.getName()));
                        f.setAccessible(true);
                        valueLive = (XmlObject) f.get(this);
    	                xmlObjectBackup = (XmlObject) f.get(entityBackupBoxo);
                        Object valueLiveObject = valueLive == null ? null : valueLive.getObject(null);
                        Object xmlObjectBackupObject = xmlObjectBackup == null ? null : xmlObjectBackup.getObject(null);
                        AdaptiveDataSnapshotUtils adaptiveDataSnapshotUtils = new AdaptiveDataSnapshotUtils();
        	            if (!adaptiveDataSnapshotUtils.areEqual(valueLiveObject, xmlObjectBackupObject)){
        	            	boxoDirty = true;
        	        		return boxoDirty;
        	            }
                    }
	            }
                return boxoDirty;
	        }
    	} catch (Exception ex) {
    		logger.error("Exception in BusinessEntity.inspectBoxosModifications(BusinessEntity). Exception -> " + ex);
    	}
        return boxoDirty;
    }
    
    
    /**
     * Returns true if there are changes made to Business Entity relationships since it was last read or saved.
     *
     * @return true if there are changes made to Business Entity relationships.
     */
    public final boolean isRelDirty() {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isRelDirty()" + ", return=" + relDirty);
        return relDirty;
    }

    final boolean isRelForeignKeyInBoTableDirty() {
        if (logger.isInfoEnabled()) logger.info("<<isRelForeignKeyInBoTableDirty()" + ", return=" + relForeignKeyInBoTableDirty);
        return relForeignKeyInBoTableDirty;
    }

    /**
     * Returns true if there are changes made to Business Entity attributes since it was last read or saved.
     *
     * @return true if there are changes made to Business Entity attributes.
     */
    public final boolean isAttributeDirty() {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isAttributeDirty()" + ", return=" + attributeDirty);
        return attributeDirty;
    }

    /**
     * Sets the attribute dirty flag.
     *
     * @param attributeDirty the new dirty flag value. True, if the business entity contains modifications that need to be saved.
     */
    public final void setDirty(boolean attributeDirty) throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setDirty(" + "boolean attributeDirty=" + attributeDirty + ")");
        this.attributeDirty = attributeDirty;
    }

    final void setRelDirty(boolean relForeignKeyInBoTable) {
        this.relDirty = true;
        if (relForeignKeyInBoTable) this.relForeignKeyInBoTableDirty = true;
    }

    /**
     * Returns true if there are changes to the transient attributes.
     *
     * @return true if there are changes to the transient attributes.
     */
    @Override
    public final boolean isTransientDirty() {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isTransientDirty()" + ", return=" + transientDirty);
        return transientDirty;
    }

    /**
     * Returns true if the business entity has been deleted.
     *
     * @return true if the business entity has been deleted.
     */
    @Override
    public final boolean isDeleted() {
        return deleted;
    }

    public final void setDeleted(boolean deleted) throws BOException, TaContextException {
        this.deleted = deleted;
        if (deleted) {
            Iterator deleteListenersIter = boDeleteListeners.keySet().iterator();
            while (deleteListenersIter.hasNext()) {
            	BODeleteListener boDeleteListener = (BODeleteListener) deleteListenersIter.next();
            	boDeleteListener.boDelete(ref());
            }
        }
    }

    /**
     * Returns whether the state of the Business Entity still has to be read.
     *
     * @return true if the state still has to be read.
     */
    @Override
    public final boolean isNeedToRead() throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isNeedToRead()" + ", return=" + needToRead);
        return needToRead;
    }

    final void setNeedToRead(boolean needToRead) {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setNeedToRead(" + "boolean needToRead=" + needToRead + ")");
        if (needToRead && isTransient()) {
            needToRead = false;
            if (logger.isEnabledFor(Level.INFO)) logger.info("Setting needToRead flag to false since the bo is transient");
        }
        this.needToRead = needToRead;
    }

    void setNeedToRead(boolean needToRead, boolean relsNeedToRead) {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setNeedToRead(" + "boolean needToRead=" + needToRead + ", boolean relsNeedToRead = " + relsNeedToRead + ")");
        setNeedToRead(needToRead);
        BORelsTypeIterator relsTypeIter = new BORelsTypeIterator(ref(), true);
        while (relsTypeIter.hasNext()) {
            Rel rel = (Rel) relsTypeIter.next();
            rel.setNeedToRead(relsNeedToRead);
        }
    }

    /**
     * Returns the time in milliseconds at which the Business Entity was last accessed.
     *
     * @return the time in milliseconds at which the Business Entity was last accessed.
     */
    @Override
    public final long getLastAccess() throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getLastAccess()" + ", return=" + lastAccess);
        return lastAccess;
    }

    final void setLastAccess(long lastAccess) throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setLastAccess(" + "boolean lastAccess=" + lastAccess + ")");
        this.lastAccess = lastAccess;
    }

    /**
     * Returns the time in milliseconds at which the Business Entity was last read or saved.
     *
     * @return the time in milliseconds at which the Business Entity was last read or saved.
     */
    @Override
    public final long getLastSync() throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getLastSync()" + ", return=" + lastSync);
        return lastSync;
    }

    final void setLastSync(long lastSync) throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setLastSync(" + "boolean lastSync=" + lastSync + ")");
        this.lastSync = lastSync;
    }

    /**
     * Returns the current workspace for the Business Entity. A Business Entity can only reside in one workspace at a time.
     *
     * @return The current Workspace.
     */
    final WorkspaceClientImpl getCurrentWorkspace() {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getCurrentWorkspace()" + ", return=" + (currentWorkspace == null ? null : currentWorkspace.getClass()));
        return currentWorkspace;
    }

    /**
     * Sets the current workspace for the Business Entity. Fails if the Business Entity already resides in a different workspace.
     *
     * @param currentWorkspace the new workspace for the Business Entity.
     */
    final void setCurrentWorkspace(WorkspaceClientImpl currentWorkspace) throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<setCurrentWorkspace(" + "WorkspaceClientImpl currentWorkspace=" + (currentWorkspace == null ? null : currentWorkspace.getClass()) + ")");
        if ((this.currentWorkspace != null) && (currentWorkspace != null) && (!this.currentWorkspace.equals(currentWorkspace))) {
            Object[] obj = { getOid(), this.currentWorkspace.getName() };
            throw new BusinessEntityException(new LocalizedMessage("BO_ERROR_SETTING_CURRENT_WS", obj));
        }
        this.currentWorkspace = currentWorkspace;
    }

    /**
     * Returns the number of times that the Business Entity has been accessed.
     *
     * @return the number of times that the Business Entity has been accessed.
     */
    @Override
    public final int getAccessCount() throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getAccessCount()" + ", return=" + accessCount);
        return accessCount;
    }

    @Override
    public final void setAccessCount(int accessCount) throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<setAccessCount(" + "int accessCount=" + accessCount + ")");
        this.accessCount = accessCount;
    }

    /**
     * Does nothing.
     */
    @Override
    public final void reset() {
    }

    /**
     * Indicates whether this instance of the Business Entity is persistent.
     *
     * @return true if the Business Entity is persistent and not marked as a transient to be persisted.
     */
    @Override
    public final boolean isPersistent() {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isPersistent()" + ", return=" + oid.isPersistent());
        return (oid.isPersistent() && !transientToBePersisted);
    }

    /**
     * Indicates whether this instance of the Business Entity is transient.
     *
     * @return true if the Business Entity is transient.
     */
    @Override
    public final boolean isTransient() {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isTransient()" + ", return=" + oid.isTransient());
        return oid.isTransient();
    }

    /**
     * Indicates whether this instance of the Business Entity is a literal.
     *
     * @return true if the Business Entity is of type literal.
     */
    @Override
    public final boolean isLiteral() {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isLiteral()" + ", return=" + oid.isLiteral());
        return oid.isLiteral();
    }

    void setLiteral(boolean literal) throws BOException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setLiteral(" + "boolean literal=" + literal + ")");
        oid = new Oid(oid.isPersistent(), !literal, oid.getClassId(), oid.getIndexId());
    }

    /**
     * Indicates whether this instance of the Business Entity is an entity.
     *
     * @return true if the Business Entity is of type entity.
     */
    @Override
    public final boolean isEntity() {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isEntity()" + ", return=" + oid.isEntity());
        return oid.isEntity();
    }

    
    /**
     * Sets an attribute of the Business Entity to null.
     */
    final void setNull(String attribute) throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setNull(" + "String attribute=" + attribute + ")");
        try {
            Field field = getDeclaredField(attribute);
            if (field == null) {
                if (!isExtension(attribute)) throw new BusinessEntityException(this, new LocalizedMessage("BO_NO_SUCH_ATTRIB_SET_NULL", attribute));
            }
            else {
                field.setAccessible(true);
                if (!isNull(attribute)) updateOriginalValue(attribute, field.get(this));
                if (Modifier.isTransient(field.getModifiers()))
                    preChangeTransientState();
                else {
                    Factory.getBusinessEntityManager().attachBoIfNotAttached(this);
                    preChangePersistentState();
                }
                Class type = field.getType();
                // reference types are set to null, primitives to their zero value
                if (!type.isPrimitive()) {
                	field.set(this, null);
                }
                else if (type == Byte.TYPE)
                    field.setByte(this, (byte) 0);
                else if (type == Short.TYPE)
                    field.setShort(this, (short) 0);
                else if (type == Integer.TYPE)
                    field.setInt(this, 0);
                else if (type == Long.TYPE)
                    field.setLong(this, 0l);
                else if (type == Double.TYPE)
                    field.setDouble(this, 0d);
                else if (type == Float.TYPE)
                    field.setFloat(this, 0f);
                else if (type == Character.TYPE)
                    field.setChar(this, '\u0000');
                else if (type == Boolean.TYPE)
                    field.setBoolean(this, false);
            }
        }
        catch (Exception e) {
            Object[] info = { attribute, oid };
            throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_ACCESS_FIELD", info));
        }
        nullAttributes.add(attribute);
    }

    final void setNull(String attribute, boolean setValueToNull) throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setNull(" + "String attribute=" + attribute + ", boolean setValueToNull=" + setValueToNull + ")");
        if (setValueToNull)
            setNull(attribute);
        else
            nullAttributes.add(attribute);
    }

    public final void clearNull(String attribute) {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>clearNull(" + "String attribute=" + attribute + ")");
        nullAttributes.remove(attribute);
    }

    /**
     * Indicates if the identified attribute of the Business Entity is null.
     *
     * @param attribute identifies the attribute that the enquiry pertains to.
     * @return true if the identified attribute is null.
     * @throws BOException if the data base operation fails, or the input parameters are invalid
     */
    @Override
    public final boolean isNull(String attribute) throws BOException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>isNull(" + "String attribute=" + attribute + ")");
        initExtensionsMap();
        return isNull(attribute, true);
    }

    public final boolean isNull(String attribute, boolean readIfNeedToRead) throws BOException {
        boolean isnull = nullAttributes.contains(attribute);
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isNull(" + "String attribute=" + attribute + ", boolean readIfNeedToRead=" + readIfNeedToRead + "), return=" + isnull);
        return isnull;
    }

    public final Set getNullAttributes() throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getNullAttributes()" + ", return=" + nullAttributes);
        return nullAttributes;
    }

    @Override
    public final boolean isDerivedFrom(Class cls) {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>isDerivedFrom(" + "Class cls=" + cls + ")");
        if (cls.equals(Object.class) || cls.equals(BusinessEntity.class)) return true;
        return isDerivedFrom(this.getClass(), cls);
    }

    public final static boolean isDerivedFrom(Class cls, Class superCls) {
        Class derived = cls;
        do {
            if (derived.equals(superCls)) { return true; }
        }
        while ((derived = derived.getSuperclass()) != null);
        return false;
    }

    @Override
    public Object clone() {
        try {
        	// super.clone() is shallow; mutable members (maps, sets, xml objects, rels) are copied explicitly.
            BusinessEntity bo = (BusinessEntity)super.clone();
            bo.oid = oid;
            bo.lastUpdateDate = lastUpdateDate;
            bo.updateBy = updateBy;
            bo.partitionID = partitionID;
            bo.relDirty = relDirty;
            bo.relForeignKeyInBoTableDirty = relForeignKeyInBoTableDirty;
            bo.attributeDirty = attributeDirty;
            bo.transientDirty = transientDirty;
            bo.deleted = deleted;
            bo.needToRead = needToRead;
            bo.lastAccess = lastAccess;
            bo.accessCount = accessCount;
            bo.lastSync = lastSync;
            bo.currentWorkspace = currentWorkspace;
        	bo.nullAttributes = (HashSet)this.nullAttributes.clone();
        	bo.extensions = (this.extensions == null ? null : CollectionFactory.newSynchronizedMap(this.extensions));
            bo.boDeleteListeners =  CollectionFactory.newWeakMap(boDeleteListeners);
            bo.boRefs = new ArrayList();
            bo.ownerBoContext = null;
            bo.boxo = this.boxo;
            ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(getClassId());
            ArrayList attributes = ci.getAttributeInformations(true);
            Iterator attributesIter = attributes.iterator();
            try {
                while (attributesIter.hasNext()) {
                    AttributeInformation attribute= (AttributeInformation) attributesIter.next();
                    Field thisField = ClassResolver.getField(this.getClass(), BusinessEntityUtils.decapitalise(attribute.getName()));
                    if (thisField == null) continue;
                    thisField.setAccessible(true);
                    Field boField = ClassResolver.getField(bo, thisField.getName());
                    boField.setAccessible(true);
                    if (attribute != null && attribute.getDeclaredType() != null &&
                            XmlObject.class.isAssignableFrom(attribute.getDeclaredType())) {
                        // deep copy the XmlObject value rather than just the reference
                        XmlObject xmlObject = (XmlObject)thisField.get(this);
                        if(xmlObject != null) {
                            AdaptiveDataSnapshotUtils adaptiveDataSnapshotUtils = new AdaptiveDataSnapshotUtils();
                            Object copyOfObjectFromXMLObject = adaptiveDataSnapshotUtils.getCopy(xmlObject.getObject(null));
                            Class xmlObjectClass = xmlObject.getClass();
                            XmlObject partiallyClonedXMLObject = (XmlObject) ReflectionsHelper.instantiateClass(xmlObjectClass);
                            partiallyClonedXMLObject.setObject(copyOfObjectFromXMLObject, null);
                            boField.set(bo, partiallyClonedXMLObject);
                        }
                    } else {
                        boField.set(bo, thisField.get(this));
                    }
                }
            } catch (Throwable t) {
                logger.error("failed to clone derived attributes", t);
                throw new InternalError();
            }

            List relAttributes = ci.getRelInformations(true);
            Iterator relAttributesIter = relAttributes.iterator();
            try {
                while (relAttributesIter.hasNext()) {
                    RelInformation relAttribute= (RelInformation) relAttributesIter.next();
                    String boRelName = relAttribute.getName();
                    Field thisField = ClassResolver.getField(this.getClass(), boRelName);
                    if (thisField == null) continue;
                    thisField.setAccessible(true);
                    if (thisField.get(this) == null) {         //nothing to do
                    	continue;
                    }
                    RelImpl retVal = (RelImpl) ref().getRelImpl(boRelName).clone();
                    retVal.setOwner(bo);
                   
                    if (RelImpl.isMultipleFieldObject(thisField)) {
                    	 Field boField = ci.getField(bo, thisField.getName());
                         boField.setAccessible(true);
                         boField.set(bo, retVal);
                    }
                    
                }
            } catch (Throwable t) {
                logger.error("failed to clone derived rels", t);
                throw new InternalError();
            }

            cloneOneRelsMap(bo);
            return bo;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    
    private void cloneOneRelsMap(BusinessEntity bo) {
        bo.oneRels = new HashMap<String, RelImpl>();
        Iterator iterator = oneRels.keySet().iterator();
        while (iterator.hasNext()) {
            String relName = (String) iterator.next();
            RelImpl sourceRel = oneRels.get(relName);
            if (sourceRel.size() == 0) {
                continue;
            }
            RelImpl clone = (RelImpl) sourceRel.clone();
            clone.setOwner(bo);
            bo.oneRels.put(relName, clone);
        }
    }

    public final Object invokePublicMethod(String name) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>invokePublicMethod(" + "String name=" + name + ")");
        Method method = getClass().getMethod(name, new Class[0]);
        return method.invoke(this, new Object[0]);
    }

    public final Object invokeMethod(String name) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>invokeMethod(" + "String name=" + name + ")");
        Method method = getMethod(name, getClass());
        if (method != null) {
            method.setAccessible(true);
            return method.invoke(this, new Object[0]);
        }
        
        if (name.startsWith("get")) {
            
            String attributeName = name.substring(3);
            String firstCharacter = attributeName.substring(0, 1).toLowerCase();
            attributeName = firstCharacter + attributeName.substring(1);
            
            AttributeInformation attributeInformation = Ta.getClassInformationManagerImpl().getClassInformation(
                    getClassId()).getAttributeInformationOrNull(attributeName, true);
            if (attributeInformation == null) {
                attributeInformation = Ta.getClassInformationManagerImpl().getClassInformation(getClassId())
                        .getUserDefinedAttributeInformation(attributeName, true);
            }            
            if (attributeInformation != null) {
                
                // boolean attributes may only have an "is" getter
                TypeInformation attributeType = attributeInformation.getType();
                if (TypeInformation.BOOLEAN_TYPE.equals(attributeType)) {
                    String booleanMethodName = name.replaceFirst("get", "is");
                    method = getMethod(booleanMethodName, getClass());
                    if (method != null) {
                        method.setAccessible(true);
                        return method.invoke(this, new Object[0]);
                    }
                }
            }
        }
        
        return null;
    }

    private Method getMethod(String name, Class cls) throws IllegalAccessException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>getMethod(" + "String name=" + name + ", Class cls=" + cls + ")");
        Method[] methods = cls.getDeclaredMethods();
        Method method = null;
        for (Method candidate : methods) {
            method = candidate;
            if (method.getName().equals(name) && method.getParameterTypes().length == 0) {
                break;
            }
            method = null;
        }
        if (method == null) {
            Class superClass = cls.getSuperclass();
            if (superClass != null && superClass != Object.class) {
                method = getMethod(name, superClass);
            }
        }
        return method;
    }

    Field getDeclaredField(String name) throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>getDeclaredField(" + "String name=" + name + ")");
        Field field = null;
        try {
            field = ClassResolver.getField(this, name);
            return field;
        }
        catch (Exception e) {
            Object[] info = { name, oid };
            throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_ACCESS_FIELD", info));
        }
    }

    @Override
    public Object getDeclaredFieldValue(String name) throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getDeclaredFieldValue(" + "String name=" + name + ")");
        }
        Field field = getDeclaredField(name);
        Object value = null;
        try {
            value = field.get(this);
            if (value != null && XmlObject.class.isAssignableFrom(value.getClass())) {
                return ((XmlObject) value).getXml();
            } else {
                return value;
            }
        } catch (IllegalAccessException e) {
            Object[] info = { name, oid };
            throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_ACCESS_FIELD",
                    info));
        }
    }
    
    private Object getValueByMethod(String name) throws BusinessEntityException {
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info(">>getDeclaredFieldValue(" + "String name=" + name + ")");
        }
        String firstletter = name.substring(0,1);
        String methodName = "get"+firstletter.toUpperCase()+name.substring(1);
        try {
            return invokeMethod(methodName);
        } catch (Exception e) {
            Object[] info = { name, oid };
            throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_ACCESS_METHOD",
                    info));
        }
    }

    @Override
    public TaRel getRelFieldValue(String name) throws BOException {
        return getRelFieldValue(name, true);
    }

    /**
     * 
     * @param name
     * @param instantiate - true: instantiate any rel attribute that is null.
     * @return
     * @throws BOException
     * @see RelImpl#instantiateRel(BusinessEntity, Field)
     * @see #getRelFieldValue(String name)
     * @see #getRelFieldValue(String name, boolean instantiate)
     */
    @Deprecated
    public synchronized TaRel getRelFieldValue_orig(String name, boolean instantiate) throws BOException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>getRelFieldValue(" + "String name=" + name + ", boolean instantiate=" + instantiate + ")" + ", oid=" + oid);
        Field field = getDeclaredField(name);
        field.setAccessible(true);
        
        TaRel value = null;
        try {
            value =(TaRel)field.get(this);
            if(value == null && instantiate){
                value = RelImpl.instantiateRel(this, field);
                value.setNeedToRead(oid.isPersistent());
            }
        }
        catch (IllegalAccessException e) {
            Object[] info = { name, oid };
            throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_ACCESS_FIELD", info));
        }
        
        return value;
    }
    
    /**
     * 
     * @param name the name of the attribute.
     * @param instantiate - true: instantiate any rel attribute that is null.
     * @return A TaRel instance.
     * @throws BOException
     * @see RelImpl#instantiateRel(BusinessEntity, Field)
     * @see #getRelFieldValue(String name)
     * @see #getRelFieldValue(String name, boolean instantiate)
     */
    @Override
    public synchronized TaRel getRelFieldValue(String name, boolean instantiate) throws BOException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>getRelFieldValue(" + "String name=" + name + ", boolean instantiate=" + instantiate + ")" + ", oid=" + oid);
        Field field = getDeclaredField(name);
        field.setAccessible(true);
        
        TaRel value = null;
        Object fieldValue = null;
        try {
            fieldValue = field.get(this);
            if(RelImpl.isSingleFieldObject(field)) {
                value = (TaRel) getOneRelFromMap(field);
                if (value != null) return value;
            }
            if ((fieldValue != null && !singleFieldRequiresRelInstantiation(field, fieldValue)) || !instantiate) {
                if (fieldValue == null && isRelDirty()) {
                    value = ((BusinessEntityRef) RelRef.create(this, name).getOwner()).getRelImpl(name);
                } else {
                    value = (TaRel) fieldValue;
                }
            } else {
                value = RelImpl.instantiateRel(this, field);
                value.setNeedToRead(oid.isPersistent());
            }
        }
        catch (IllegalAccessException e) {
            Object[] info = { name, oid };
            throw new BusinessEntityException(e, new LocalizedMessage("BO_CANNOT_ACCESS_FIELD", info));
        }
        
        return value;
    }
    
    boolean singleFieldRequiresRelInstantiation(Field field, Object javaOneFieldValue) throws IllegalArgumentException,
            IllegalAccessException {
        if (RelImpl.isEntity(this) && RelImpl.isSingleFieldObject(field)) {
            return BusinessEntityInternal.getOneRelsMap(this).get(field.getName()) == null;
        }
        return false;
    }
    
    Rel<?> getOneRelFromMap(Field field) {
        if (RelImpl.isEntity(this) && RelImpl.isSingleFieldObject(field)) {
            return oneRels.get(field.getName());
        }
        return null;
    }

    /**
     * Updates the access statistics of the Business Entity.
     */
    final void preAccess() throws BusinessEntityException {
        lastAccess = System.currentTimeMillis();
        accessCount++;
    }

    /**
     * Performs the steps that are carried out before persistent attributes are modified.
     */
    final void preChangePersistentState() throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>preChangePersistentState(), oid=" + oid);
        Factory.getBusinessEntityManager().attachBoIfNotAttached(this);
        preChangeState();
        attributeDirty = true;
    }

    /**
     * Performs the steps that are carried out before persistent relationships are modified.
     */
    final void preChangePersistentRelState(RelImpl rel) throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>preChangePersistentState(" + "RelImpl rel=" + rel.getName() + ")");
        preChangeState();
        relDirty = true;
        if (rel.getRelInformation().isForeignKeyStoredThisSide()) relForeignKeyInBoTableDirty = true;
    }

    /**
     * Performs the steps that are carried out before transient attributes are modified.
     */
    final void preChangeTransientState() throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>preChangeTransientState(), oid=" + oid);
        preChangeState();
        transientDirty = true;
    }

    /**
     * Performs any steps that need to be carried out before saving the Business Entity.
     */
    final void preSave() throws BOException, TaContextException {
        Factory.getBusinessEntityManager().preSave(this);
    }

    /**
     * Performs the steps that need to be carried out after the Business Entity was saved. The last update date and
     * the version are only changed if attributes or foreign keys were modified.
     *
     * @param lastUpdateDate the date on which the save is carried out
     */
    final void postSave(DateTime lastUpdateDate) throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>postSave(" + "DateTime lastUpdateDate=" + lastUpdateDate + ")");
        if (attributeDirty || relForeignKeyInBoTableDirty) {
            this.lastUpdateDate = lastUpdateDate;
            this.lastUpdateDateThisSession = this.lastUpdateDate;
            boeVersion++;
        }
        postSave();
    }

    /**
     * Resets the dirty flags and updates the access statistics after the Business Entity was saved.
     */
    private final void postSave() throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>postSave(), oid=" + oid);
        relDirty = false;
        relForeignKeyInBoTableDirty = false;
        attributeDirty = false;
        lastSync = System.currentTimeMillis();
        lastAccess = lastSync;
        accessCount++;
        needToRead = false;
        concurrentGuardOnlyInTx = false;
        updateBy = TaContext.getCurrentUser().getOid();
        Factory.getBusinessEntityManager().postSave(this);
        originalValues.clear();
    }

    /**
     * Performs any steps that need to be carried out before reading the Business Entity.
     */
    final void preRead() throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>preRead(), oid=" + oid);
        assertOwnerBOContextIsSession();
    }

    /**
     * Resets the dirty flags and updates the access statistics after the Business Entity was read.
     */
    final void postRead() throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>postRead(), oid=" + oid);
        relDirty = false;
        relForeignKeyInBoTableDirty = false;
        attributeDirty = false;
        lastSync = System.currentTimeMillis();
        lastAccess = lastSync;
        accessCount++;
        needToRead = false;
        lastReadThisSession = Ta.getSystemDate();
        Factory.getBusinessEntityManager().postRead(this);
        originalValues.clear();
    }

    /**
     * Performs any steps necessary before deleting the Business Entity.
     */
    final void preInternalDelete() throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>preDelete(), oid=" + oid);
        assertOwnerBOContextIsSession();
        lastAccess = System.currentTimeMillis();
        accessCount++;
    }

    /**
     * Performs any steps necessary upon successful deletion of the Business Entity.
     */
    final void postInternalDelete() throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>postDelete(), oid=" + oid);
        setDeleted(true);
        Factory.getBusinessEntityManager().postDelete(this);
        lastUpdateDateThisSession = Ta.getSystemDate();
    }

    public final void delete() {
        TransactionManagerInternal.getActiveWorkspace().delete(this);
    }

    /**
     * Returns all member fields of the BO class instance, declared in the class itself and in all its superclasses
     * up to but excluding {@link Object}. The map's key is the field name and the map's value is the
     * {@link java.lang.reflect.Field} object representing it.
     *
     * @return an unmodifiable map of all member fields of the BO class instance.
     */
    Map getDeclaredFields() {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>getDeclaredFields(), oid=" + oid);
        Map fields = new HashMap();
        Field[] fldArray;
        Class cls = this.getClass();
        Field field;
        do {
            fldArray = ClassResolver.getDeclaredFields(cls);
            for (int cnt = 0; cnt < fldArray.length; cnt++) {
                field = fldArray[cnt];
                field.setAccessible(true);
                fields.put(field.getName(), field);
            }
            cls = cls.getSuperclass();
        } while ((cls != null) && (cls != Object.class));
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getDeclaredFields(), return=" + fields);
        return Collections.unmodifiableMap(fields);
    }

    /**
     * Indicates the class id that uniquely identifies the class.
     *
     * @return the class id that uniquely identifies the class.
     */
    @Override
    public abstract int getClassId();

	public BusinessEntityRef ref() throws TaContextException, BOException {
		BusinessEntityRef boRef = getCurrentSessionsBoRef();
		return (boRef == null) ? new BusinessEntityRef(this) : boRef;
	}
	
    @Override
    public String showBOTemplatesVersion() {
    	return "Not Implemented!";
    }

    public void preCommit() {
        if(logger.isInfoEnabled()) {
            logger.info(">>preCommit() is called.");
        }
    }

    public void postCommit() {
        if(logger.isInfoEnabled()) {
            logger.info(">>postCommit() is called.");
        }
    }

    
    final BusinessEntityContextImpl getOwnerBoContext() throws BusinessEntityException {
    	if (ownerBoContext == null) {
            throw new BusinessEntityException(this, new LocalizedMessage("BO_NULL_OWNER_CONTEXT", oid));
    	}
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getOwnerBoContext(), isShared=" + ownerBoContext.isShared());
        return ownerBoContext;
    }

    final void setOwnerBoContext(BusinessEntityContextImpl ownerBoContext) {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setOwnerBoContext(" + "BusinessEntityContextImpl ownerBoContext.isShared=" + ownerBoContext.isShared() + ")");
        this.ownerBoContext = ownerBoContext;
    }

    /**
	 * Returns the most recent reference to this Business Entity that is owned by the BO context of the current session,
	 * or null if there is none.
	 */
	public synchronized final BusinessEntityRef getCurrentSessionsBoRef() throws TaContextException {
		BusinessEntityRef boRef;
		int size = boRefs.size();
		BusinessEntityContext sessionBoContext = TaContext.getSessionBOContext();
		for (int i = size - 1; i >= 0; i--) {
			boRef = (BusinessEntityRef) boRefs.get(i);
			if (boRef.getOwnerBoContext() == sessionBoContext) {
				return boRef;
			}
		}
		return null;
	}

	final List getBoRefs() {
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getBoRefs()" + ", return=" + boRefs);
        return boRefs;
    }

    final synchronized void removeBoRef(BusinessEntityRef boRef) {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>removeBoRef(" + "BusinessEntityRef boRef=" + boRef.getClass());
        int size = boRefs.size();
        for (int i = size - 1; i >= 0; i--) {
            if (boRef == boRefs.get(i)) {
                boRefs.remove(i);
            }
        }
    }

	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>readObject(" + "java.io.ObjectInputStream s)");
        s.defaultReadObject();
        boRefs = new ArrayList();
        ownerBoContext = null;
    }
	
	@Override
	public final void set(String name, Object value) throws BOException, TaContextException,
	        ClassInformationException {
	
	    if (logger.isEnabledFor(Level.INFO)) logger.info(">>set(" + "String name=" + name + ", Object value=" + value + ")" + ", bo.oid=" + oid);
	    if ((value != null ) && (value instanceof Money)) {
	    	value = ((Money) value).scaleMoney(2);
	    }
	    
	    initExtensionsMap();
	    
	    if (OriginalAttributesTrackingConfig.isTracking(new Integer(getClassId()))) {
	        
	    	if (!originalValues.containsKey(name)) {
                
                Object originalValue = null;
                
                if (!nullAttributes.contains(name)) {
                    originalValue = get(name);
                }
                
                if (!areObjectsEqual(originalValue, value)) {
        			originalValues.put(name,originalValue);
                }
            }
    	}
	    
	    if (extensions.containsKey(name)) {
	        Factory.getBusinessEntityManager().preChangePersistentState(this.ref());
	        setExtension(name, value);
	    } else {
	        setAttribute(name, value);
	    }
	}
	
	
	private void setExtension(String name, Object value) throws BOException, TaContextException, ClassInformationException {
	    if (logger.isEnabledFor(Level.INFO)) logger.info(">>setExtension(" + "String name=" + name + ", Object value=" + value + ")" + ", bo.oid=" + oid);
	    Factory.getBusinessEntityManager().attachBoIfNotAttached(this);
	    preChangePersistentState();
	    CommonAttributeInformation extInfo = Ta.getClassInformationManagerImpl().getClassInformation(getClassId()).getExtensionInformation(name);
	    if (value == null || (value instanceof DateTime && value.equals(DateTime.getLowDate()))) {
	        setNull(name, false);
	        extensions.put(name, TypeInformation.getDefaultValue(extInfo.getType()));
	    }
	    else {
	    	AttributeInformation extAttributeInfo = (AttributeInformation)extInfo;
	    	Class cls = value.getClass();
	        byte type = extInfo.getType().getType();
	        if (value != null && (type != TypeInformation.getTypeForClass(cls) && !TypeInformation.isValueAssignable(type, value.getClass()))) {
                Object[] info = new Object[] { value.getClass(), name, extInfo.getType().getTypeAsString() };
                throw new BusinessEntityException(this, new LocalizedMessage("BO_INVALID_EXTENSION_TYPE", info));
	        }

	        Attribute.validate(this, name, value, extAttributeInfo.getWidth(), extAttributeInfo.getScale());
	        clearNull(name);
	        extensions.put(name, value);
	    }
	}
	
	/**
	 * Sets the value of a declared attribute, handling null values, low dates and XmlObject attributes.
	 * 
	 * @param name is the name of the attribute.
	 * @param value is the new value.
	 * @throws BOException
	 * @throws TaContextException
	 */
    private void setAttribute(String name, Object value) throws BOException, TaContextException,
            ClassInformationException {

        if (logger.isEnabledFor(Level.INFO)) logger.info(">>setAttribute(" + "String name=" + name + ", Object value=" + value + ")" + ", bo.oid=" + oid);
        ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(getClassId());

        StringBuffer sb = new StringBuffer(name);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        AttributeInformation attributeInfo = ci.getAttributeInformationIncludingCopyLive(name);

        if (attributeInfo != null) {
            if (attributeInfo.isPersistent()) {
                Factory.getBusinessEntityManager().attachBoIfNotAttached(this);
                preChangePersistentState();
            }
            else {
                preChangeTransientState();
            }

            StringBuffer sb2 = new StringBuffer(name);
            sb2.setCharAt(0, Character.toLowerCase(sb.charAt(0)));
            String attribName = sb2.toString();

            Field field = ClassResolver.getField(this, attribName);
            if (field == null) {
                field = ClassResolver.findField(this.getClass(), attribName);
            }
            
            if (value == null) {
                setNull(attribName, false);
                try {
                    if (attributeInfo.getDeclaredType() != null
                            && XmlObject.class.isAssignableFrom(attributeInfo.getDeclaredType())) {
                        try {
                            XmlObject xmlObject = (XmlObject) field.get(this);
                        	if (xmlObject != null) {
                        		xmlObject.setObject(null, this);
                        	}
                        }
                        catch (Exception ex) {
                        	if (logger.isDebugEnabled()) {
	                        	logger.debug("Could not set XMLObject field \"" + attribName
	                                    + "\" to it's default value.", ex);
                        	}
                        }
                    } else {
                        field.set(this, TypeInformation.getDefaultValue(attributeInfo.getType()));
                    }
                } catch (Exception e) {
                	if (logger.isDebugEnabled()) {
                		logger.debug("Could not set field \"" + attribName + "\" to it's default value.", e);
                	}
                }
            } else if (value instanceof DateTime && value.equals(DateTime.getLowDate())) {
                setNull(name, false);
                try {
                    field.set(this, TypeInformation.getDefaultValue(attributeInfo.getType()));
                } catch (Exception e) {
                    // OK
                	if (logger.isDebugEnabled()) {
                		logger.debug("Could not set field \"" + attribName + "\" to it's default value.", e);
                	}
                }
            } else if (attributeInfo.getDeclaredType() != null
                    && XmlObject.class.isAssignableFrom(attributeInfo.getDeclaredType())) {
                try {
                    XmlObject xmlObject = (XmlObject) field.get(this);
                	if (xmlObject != null) {
	                    xmlObject.setObject(value, this);
	                    clearNull(attribName);
                	}
                }
                catch (Exception ex) {
                	if (logger.isDebugEnabled()) {
	                	logger.debug("Could not set XMLObject field \"" + attribName
	                            + "\" to it's default value.", ex);
                	}
                }
            } else {
                Attribute.validate(this, attribName, value, attributeInfo.getWidth(), attributeInfo.getScale());
                clearNull(attribName);
                try {
                    field.set(this, value);
                }
                catch (IllegalAccessException iae) {
                    if (logger.isEnabledFor(Level.ERROR))
                        logger.error("**Exception setting attribute - " + attribName + ", to value - " + value
                                + ", of BOE - " + oid, iae);
                    Object[] info = { attribName, oid };
                    throw new BusinessEntityException(iae, new LocalizedMessage(
                            "BO_CANNOT_ACCESS_FIELD", info));
                }
            }
        } else {
            String extraInfo = "Exception while trying to get AttributeInformation: " + sb.toString();
            Object[] info = new Object[] { oid, sb.toString(), extraInfo };
            LocalizedMessage lm = new LocalizedMessage("CLSINFO_NO_ATTRIBUTE", info);
            throw new ClassInformationException(lm);
        }
    }
	
	/**
	 * Sets the value of the named attribute as a <code>byte</code>.
	 *
	 * @param name the name of the attribute to be set
	 * @param value the new attribute value.
	 */
	@Override
	public final void set(String name, byte value) throws BOException, TaContextException, ClassInformationException {
	    set(name, new Byte(value));
	}

	/**
	 * Sets the value of the named attribute as a <code>short</code>.
	 *
	 * @param name the name of the attribute to be set
	 * @param value the new attribute value.
	 */
	@Override
	public final void set(String name, short value) throws BOException, TaContextException, ClassInformationException {
	    set(name, new Short(value));
	}

	/**
	 * Sets the value of the named attribute as an <code>int</code>.
	 *
	 * @param name the name of the attribute to be set.
	 * @param value the new attribute value.
	 */
	@Override
	public final void set(String name, int value) throws BOException, TaContextException, ClassInformationException {
	    set(name, new Integer(value));
	}

	/**
	 * Sets the value of the named attribute as a <code>long</code>.
	 *
	 * @param name the name of the attribute to be set
	 * @param value the new attribute value.
	 */
	@Override
	public final void set(String name, long value) throws BOException, TaContextException, ClassInformationException {
	    set(name, new Long(value));
	}

	/**
	 * Sets the value of the named attribute as a <code>float</code>.
	 *
	 * @param name the name of the attribute to be set.
	 * @param value the new attribute value.
	 */
	@Override
	public final void set(String name, float value) throws BOException, TaContextException, ClassInformationException {
	    set(name, new Float(value));
	}

	/**
	 * Sets the value of the named attribute as a <code>double</code>.
	 *
	 * @param name the name of the attribute to be set.
	 * @param value the new attribute value.
	 */
	@Override
	public final void set(String name, double value) throws BOException, TaContextException, ClassInformationException {
	    set(name, new Double(value));
	}

	/**
	 * Sets the value of the named attribute as a <code>char</code>.
	 *
	 * @param name the name of the attribute to be set.
	 * @param value the new attribute value.
	 */
	@Override
	public final void set(String name, char value) throws BOException, TaContextException, ClassInformationException {
	    set(name, new Character(value));
	}

	/**
	 * Sets the value of the named attribute as a <code>boolean</code>.
	 *
	 * @param name the name of the attribute to be set.
	 * @param value the new attribute value.
	 */
	@Override
	public final void set(String name, boolean value) throws BOException, TaContextException, ClassInformationException {
	    set(name, new Boolean(value));
	}

	/**
	 * Returns the current value of the named attribute.
	 *
	 * @param name the name of the attribute to obtain the value of.
	 * @return an Object containing the current value of name.
	 */
	@Override
	public final Object get(String name) throws BOException, TaContextException {
        if (logger.isEnabledFor(Level.INFO)) logger.info(">>get(" + "String name=" + name + ")" + ", bo.oid=" + oid);
	    
        initExtensionsMap();

        Object value = null;
		if (extensions.containsKey(name)) {
			logger.info("-- is extension attribute");
		    Factory.getBusinessEntityManager().preAccessPersistentState(this.ref());
			value = extensions.get(name);
		    // update the log bookkeeping
		    preAttributeAccess(logger, loggerBOAccess, name, value);
		} else {
		    value = getValueByMethod(name);
		}
		
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<get(" + "String name=" + name + ")" + ", return=" + value);
        return value;
	}

    /**
     * Returns a synchronized copy of the extension attributes of the Business Entity.
     *
     * @return the extension attributes of the Business Entity.
     */
    @Override
    public final Map getExtensions() throws BusinessEntityException {
        initExtensionsMap();
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<getExtensions()" + ", return=" + extensions);
        return CollectionFactory.newSynchronizedMap(extensions);
    }

    /**
     * Indicates if attribute is an extension.
     *
     * @param name of the attribute being requested.
     * @return true if attribute is an extension, or false otherwise.
     */
    @Override
    public final boolean isExtension(String name) throws BusinessEntityException {
        initExtensionsMap();
        boolean isext = extensions.containsKey(name);
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<isExtension(" + "String name=" + name + ")" + ", return=" + isext);
        return isext;
    }

    void clearExtensionsMap() {
        extensions = null;
    }

    void initExtensionsMap() throws BusinessEntityException {
        if (extensions == null) {
            try {
                extensions = CollectionFactory.newSynchronizedMap(BusinessEntityUtils.createExtensionsMap(this, oid));
            }
            catch (Exception e) {
                throw new BusinessEntityException(e, new LocalizedMessage("BO_EXTENSION_ERROR", oid));
            }

            if (logger.isEnabledFor(Level.INFO)) logger.info("<<initExtensionsMap()" + ", extensions=" + extensions);
        }
    }

	BusinessEntity getBoImpl() {
		return this;
	}


    /**
     * Enforces the rule that a Business Entity may only be touched by the session that owns its BO context,
     * unless it belongs to the shared BO context.
     */
    final void assertOwnerBOContextIsSession() throws BOException, TaContextException {
        boolean boFromSharedCache = false;
        if (Factory.getBusinessEntityManager().isSharedCache()) {
            BusinessEntityContextImpl globalBoc = (BusinessEntityContextImpl) Factory.getBusinessEntityManager()
                    .getSharedBOContext();
            boFromSharedCache = ownerBoContext.equals(globalBoc);
        }

        if (ownerBoContext != TaContext.getSessionBOContext() && !boFromSharedCache) {
            String name = "";
            if (TaContext.getCurrentTaContext() != null) {
                name = TaContext.getCurrentTaContext().getName();
            }

            Object[] info = { oid, new Boolean(ownerBoContext.isShared()), name };
            throw new BOException(new LocalizedMessage("BO_OWNER_NOT_THIS_SESSION", info));
        }
    }

    /**
     * Checks the owner context and notifies the current workspace before any change to the Business Entity or its relationships.
     */
    void preChangeState() throws BusinessEntityException, BOException, TaContextException {
        assertOwnerBOContextIsSession();
        if (currentWorkspace != null) {
            currentWorkspace.updated(this);
        }
    }

    /**
     * Copies the state of the supplied Business Entity of the same class into this one, except for the fields
     * listed in {@link #isFieldIgnoredInSetStateToMethod(String)}, static and final fields and rel fields.
     *
     * @param bo the Business Entity whose state is desired.
     * @throws BOException if the classes differ or a field cannot be accessed.
     */
    @Override
    public void setStateTo(TaBusinessEntity bo) throws BOException {

        if (logger.isEnabledFor(Level.INFO)) logger.info(this.getOid() + " >>setStateTo(" + "BusinessEntity bo=" + (bo == null ? null : bo.getOid()) + ")");
        if (logger.isEnabledFor(Level.DEBUG)) logger.debug(this + " >>setStateTo(" + "BusinessEntity bo=" + bo + ")");
        if (this.equals(bo)) {
            if (logger.isEnabledFor(Level.INFO)) logger.info("Tried to assign state but BusinessEntity destination is the same as BusinessEntity source!");
            return;
        }

        if (bo == null) {
            if (logger.isEnabledFor(Level.INFO)) logger.info("Tried to assign state but BusinessEntity destination is null!");
            return;
        }

        int classId = bo.getClassId();
        if (classId != this.getClassId()) {
            Object[] info = { this.getOid(), bo.getOid() };
            LocalizedMessage lm = new LocalizedMessage("BO_ASSIGN_STATE_CLASS_DIFFER", info);
            throw new BOException(lm);
        }

        if (bo.isNeedToRead()) {
            Workspace.read(bo);
        }
        this.setNeedToRead(false);

        try {
            preChangePersistentState();
        } catch (TaContextException tace) {
            throw new BOException(tace, tace.getLocalizedMessage());
        }

        boolean leave = false;
        BusinessEntity impl = BusinessEntityInternal.getBoImpl(bo);
        for (Class cls = impl.getClass(); !leave;) {
            String name;
            Field[] fields = ClassResolver.getDeclaredFields(cls);
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                int modifiers = field.getModifiers();

                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;

                name = field.getName();

                // Ignore this field if it is in the list of fields to be ignored in the set state to method
                if (isFieldIgnoredInSetStateToMethod(name)) {
                	continue;
                }
                Class type = field.getType();
                try {
                    if (type != RelImpl.class && // ignore rel fields
                            !RelImpl.hasAnnotatedRels(field)) {
                        field.setAccessible(true);

                        Object value = field.get(impl);
                        if (!name.equals(EXTENSIONSFIELD) && !name.equals("nullAttributes")) {
                            field.set(this, value);
                        } else {
                            if (name.equals(EXTENSIONSFIELD)) {
                                field.set(this, impl.extensions == null ? null : CollectionFactory
                                        .newSynchronizedMap(impl.extensions));
                            } else {
                                field.set(this, impl.nullAttributes.clone());
                            }
                        }
                    }
                }
                catch (IllegalAccessException iae) {
                    Object[] info = { name, this.getOid() };
                    LocalizedMessage lm = new LocalizedMessage("BO_CANNOT_ACCESS_FIELD", info);
                    throw new BOException(iae, lm);
                }
            }
            if (cls == BusinessEntity.class) {
                leave = true;
            }
            else {
                cls = cls.getSuperclass();
            }
        }

        if (logger.isEnabledFor(Level.DEBUG)) logger.debug("<<assignState()" + ", bo state assigned=" + this);
        if (logger.isEnabledFor(Level.INFO)) logger.info("<<assignState()" + ", bo state assigned=" + this.getOid());
    }
    
    @Override
    public int compareTo(TaBusinessEntity obj) {
        BusinessEntity objBOImpl = (BusinessEntity) obj;
        return oid.compareTo(objBOImpl.oid);
    }

    public void addBODeleteListener(BODeleteListener boDeleteListener) {
    	if (!boDeleteListeners.containsKey(boDeleteListener)) {
    		boDeleteListeners.put(boDeleteListener, "BODeleteListener");
    	}
    }
    
    public int getBODeleteListenersSize() {
    	return (boDeleteListeners == null ? 0 : boDeleteListeners.size());
    }
    
    /*
     * Determines whether a field is left untouched by setStateTo.
     */
    private boolean isFieldIgnoredInSetStateToMethod(String fieldName)
    {
    	boolean ignoreField = false;
    	
    	if (fieldName.equals("oid")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("boRefs")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("boeVersion")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("needToRead")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("attributeDirty")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("relDirty")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("relForeignKeyInBoTableDirty")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("currentWorkspace")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("ownerBoContext")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("lastSync")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("lastAccess")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("originalValues")) {
    		ignoreField = true;
    	}
    	else if(fieldName.equals("staticOriginalValues")){
    		ignoreField = true;
    	}
    	else if (fieldName.equals("boDeleteListeners")) {
    		ignoreField = true;
    	}
    	else if (fieldName.equals("oneRels")) {
    	    ignoreField = true;
    	}
    	
    	return ignoreField;
    }
    
    @Override
    public DateTime getLastUpdateDateThisSession() {
    	if (logger.isInfoEnabled()) logger.info("<< getLastUpdateDateThisSession()" + ", return=" + lastUpdateDateThisSession);        
        return lastUpdateDateThisSession;
	}
    
    /**
     * Extracts the version number between the last ':' and the last '$' of a revision string.
     * 
     * @param si_revision_str
     * @return
     */
    protected double getFileVersion(String si_revision_str){
    	int from = si_revision_str.lastIndexOf(":") + 1;
    	int to = si_revision_str.lastIndexOf("$");
    	return Double.valueOf(si_revision_str.substring(from, to));
    }
    
    @Override
    public BusinessEntity getLocalConcurrentGuard() {
    	return null;
    }

    @Override
    public TaBusinessEntity getSharedConcurrentGuard() {
    	return null;
    }
    
    void setConcurrentGuardOnlyInTx(boolean cgOnlyForTx) {
    	if (logger.isInfoEnabled()) logger.info(">>setCGOnlyForTx(" + "cgOnlyForTx=" + cgOnlyForTx + ")");
        this.concurrentGuardOnlyInTx = cgOnlyForTx;
    }

    boolean isConcurrentGuardOnlyInTx() {
    	return this.concurrentGuardOnlyInTx;
    }
    
    @Deprecated
    public void prePersist() {        
    }
    @Deprecated
    public void preDelete() {        
    }

    @Override
    public TranslationType getTranslationType() {
        return null;
    }

    @Override
    public String getTranslationID() {
        return null;
    }
    
    @Override
    public String getRelDisplayName(String relName) throws ClassInformationException {
        return Ta.getClassInformationManagerImpl().getClassInformation(getClassId()).getRelDisplayName(relName);
    }
    
    @Override
    public String getAttributeDisplayName(String attributeName) throws ClassInformationException {
        return Ta.getClassInformationManagerImpl().getClassInformation(getClassId()).getAttributeDisplayName(attributeName);
    }
    
    private boolean isPartitioned() {
    	return ClassInformationManagerImpl.instance().getClassInformation(getClassId()).isPartitioned();
    }
    
    /**
     * Returns true if the business entity is located in the shared partition
     * (ie partition with id of 0)
     *
     * @return true if the Business Entity is in the shared partition
     */
    @Override
    public boolean isInSharedPartition() {
    	return (getPartitionID() == 0);
    }
    
    /**
     * Move the business entity to the shared partition.
     */
    @Override
    public void moveToSharedPartition() {
    	setPartitionID(0);
    }

    @Override
    public OSPartition getPartition() {
		return PartitionFacade.getPartitionFromID(getPartitionID());
    }
    
    @Override
    public void setPartition(OSPartition partition) {
       	int partitionID = 0;
           if (partition != null) {
           	partitionID = partition.getId();
           }
       	setPartitionID(partitionID);
       }


	public boolean isPartitionRestricted() {
		return partitionRestricted;
	}

	public void setPartitionRestricted(boolean partitionRestricted) {
		this.partitionRestricted = partitionRestricted;
	}
	
    /**
     * Get the highest level aggregator for this bo 
     * 
     * @return
     */
    protected final BusinessEntity getTopLevelAggregator() {
    	BusinessEntity bo = this;
    	BusinessEntity parentBO = bo.getAggregator();
        while (parentBO != null) {
            bo = parentBO;
            parentBO = bo.getAggregator();
        }
        return bo;
    }

    
    /**
     * Get the highest level previous aggregator for this bo 
     * 
     * @return
     */
    protected final BusinessEntity getTopLevelPreviousAggregator() {
    	BusinessEntity bo = this;
    	BusinessEntity parentBO = bo.getPreviousAggregator();
        while (parentBO != null) {
            bo = parentBO;
            parentBO = bo.getPreviousAggregator();
        }
        return bo;
    }

    
    /**
     * Get the current aggregator for this bo.
     * 
     * @return
     */
    final BusinessEntity getAggregator() {

        BusinessEntity theOwnerBO = null;
        ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(this.getClassId());
        List relInformations = ci.getRelInformations(true);

        for (Iterator iter = relInformations.iterator(); iter.hasNext();) {
            RelInformation rel = (RelInformation) iter.next();
            if (logger.isDebugEnabled()) {
                logger.debug("Processing " + rel.getName() + " Rel for class Id " + this.getClassId());
            }

            // ignoring EXTERNAL relationships
            if (rel.isExternal()) {
                continue;
            }

            // For aggregate character, cardinality should be one-to-one or many-to-one
            if (!rel.getCardinalityAsString().equals("11") && !rel.getCardinalityAsString().equals("M1")) {
                continue;
            }

            // for aggregation character, there should be an opposite rel
            if (rel.getOtherSideClassId() == 0) {
                continue;
            }

            RelInformation otherSideRelInfo = rel.getOtherSideRelInformation();
            if (otherSideRelInfo != null && Boolean.parseBoolean(otherSideRelInfo.isAggregation())) {
                Rel aggRel = RelRef.create(this, rel.getLinkName());
                if(!aggRel.isEmpty()) {
                    theOwnerBO = (BusinessEntity) aggRel.iterator().next();
                    return theOwnerBO;
                }
            }

        }
        return null;
    }

    /**
     * Get the previous aggregator for this bo. Removed aggregators are preferred over the current one.
     * 
     * @return
     */
    final BusinessEntity getPreviousAggregator() {

        BusinessEntity theOldOwnerBO = null;
        ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(this.getClassId());
        List relInformations = ci.getRelInformations(true);

        for (Iterator iter = relInformations.iterator(); iter.hasNext();) {
            RelInformation rel = (RelInformation) iter.next();
            if (logger.isDebugEnabled()) {
                logger.debug("Processing " + rel.getName() + " Rel for class Id " + this.getClassId());
            }

            // ignoring EXTERNAL relationships
            if (rel.isExternal()) {
                continue;
            }

            // For aggregate character, cardinality should be one-to-one or many-to-one
            if (!rel.getCardinalityAsString().equals("11") && !rel.getCardinalityAsString().equals("M1")) {
                continue;
            }

            // for aggregation character, there should be an opposite rel
            if (rel.getOtherSideClassId() == 0) {
                continue;
            }

            RelInformation otherSideRelInfo = rel.getOtherSideRelInformation();
            if (otherSideRelInfo != null && Boolean.parseBoolean(otherSideRelInfo.isAggregation())) {

                Rel aggRel = RelRef.create(this, rel.getLinkName());
                
                if (aggRel.getDeletions().size() > 0) {
                    theOldOwnerBO = (BusinessEntity) aggRel.getDeletions().iterator().next();
                    return theOldOwnerBO;
                }
                if (!aggRel.isEmpty()) {
                    theOldOwnerBO = (BusinessEntity) aggRel.iterator().next();
                    return theOldOwnerBO;
                }
            }

        }
        return null;
    }
    
    /**
     * Returns the container of this bo, which is its aggregator.
     * @return
     */
    protected BusinessEntity getContainer(){

    	BusinessEntity theOwnerBO = null;

        theOwnerBO = getAggregator();
    
        return theOwnerBO;
    }
    
    
    /**
     * Returns the previous container of this bo, which is its previous aggregator.
     * @return
     */
    protected BusinessEntity getPreviousContainer(){

    	BusinessEntity theOldOwnerBO = null;

        theOldOwnerBO = getPreviousAggregator();
    
        return theOldOwnerBO;
    }

    
    /**
     * Returns the class name of this bo without a trailing "Impl".
     *  
     * @return the aggregated id
     */
    public String getAggregatedId() {
    	String fullClassName = this.getClass().getName();
    	if (fullClassName.endsWith("Impl")) {
    		fullClassName = fullClassName.substring(0, fullClassName.length()-4);
    	}
    	return fullClassName;
    }

    
    /**
     * Get the top level container for this bo
     * 
     * @return
     */
    protected final BusinessEntity getTopLevelContainer() {
    	BusinessEntity bo = this;
        BusinessEntity ownerBO = bo.getContainer();
        
        
        while (ownerBO != null) {
          bo = ownerBO;
          ownerBO = bo.getContainer();
        }
        if (logger.isEnabledFor(Level.INFO)) 
            logger.info("<<getTopLevelOwner() " + (bo != null?bo.getOid():bo));
        return bo;

    }
    
    
    
    /**
     * Get the top level previous container for this bo
     * 
     * @return
     */
    protected final BusinessEntity getTopLevelPreviousContainer() {
    	BusinessEntity bo = this;
        BusinessEntity owberBO = bo.getPreviousContainer();

        
        while(owberBO != null) {
          bo = owberBO;
          owberBO = bo.getPreviousContainer();
        }
        if (logger.isEnabledFor(Level.INFO)) 
            logger.info("<<getTopLevelPreviousContainer() " + (bo != null?bo.getOid():bo));
        return bo;

    }
    
    /**
	 * Returns true if the business entity has XmlObject attributes whose modifications are inspected by {@link #isDirty()}.
	 */
    @Override
    public boolean isBoxo() {
    	return this.boxo;
    }
    
    /**
	 * Sets whether the business entity has XmlObject attributes whose modifications are inspected by {@link #isDirty()}.
	 */
    public void setBoxo(boolean boxo) {
    	this.boxo = boxo;
    }

    /**
     * Marks a bo whose oid is persistent as not persistent yet, see {@link #isPersistent()}.
     * @param transientToBePersisted
     */
    protected void setTransientToBePersisted(boolean transientToBePersisted) {
    	this.transientToBePersisted = transientToBePersisted;
	}

    
    /**
     * @param source assign state from source.
     */
    void assignClassExtensionsState(BusinessEntity source) {
	    if (logger.isEnabledFor(Level.INFO)) logger.info(">>assignClassExtensionsState(" + "BusinessEntityImpl source=" + source + ")");
	    
	    // extensions map may not yet be initialized
	    if (source.extensions == null) {
	        extensions = null;
	    }
	    else {
	        extensions = CollectionFactory.newSynchronizedMap(source.extensions);
	    }
	   
	    if (logger.isEnabledFor(Level.INFO)) logger.info("<<assignClassExtensionsState()");
	}
    
    public void anonymize() {
    }
}
