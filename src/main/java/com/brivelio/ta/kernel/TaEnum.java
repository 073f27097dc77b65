package com.brivelio.ta.kernel;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * This class is repository cache to access the runtime information of TA Enums.
 *
 */
public class TaEnum<T extends TaEnumType> implements ITaEnum, Serializable, Comparable {

    private static final String EMPTY_STRING = "";

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TaEnum.class.getName()));
   
    /**
     * name of the instance.
     */
    private String name;

    /**
     * description of this enum.
     */
    private String domainDescription = EMPTY_STRING;

    /**
     * name of the domain containing this instance.
     */
    private volatile String domainName;

    /**
     * Id of the domain containing this instance.
     */
    private int domainId;

    /**
     * order in which this instance shall be shown
     */
    private int dorder;

    /**
     * Id of the instance within the domain.
     */
    private long fullId;

    /**
     * Date/Time to start being in effect.
     */
    private DateTime startDate = DateTime.getLowDate();

    /**
     * Date/Time to end being in effect.
     */
    private DateTime endDate = DateTime.getLowDate();

    /**
     * is true if this instance is retired, false otherwise.
     */
    private boolean retired;

    /**
     * is true if this instance is editable.
     */
    private boolean editable;

    /**
     * alpha sort order.
     */
    private boolean alphaSort;

    /**
     * default first order.
     */
    private boolean defaultFirst;

    /**
     * List of enumInstances.
     */
    private volatile List<TaEnum> instances;

    /**
     * list of inactive instances.
     */
    private volatile List<TaEnum> inactiveInstances;

    /**
     * Map with key name of subset and value list of instances.
     */
    private volatile Map<String, List<TaEnum>> subsets;

    /**
     * Map with key name of subset and value list of inactive instances.
     */
    private volatile Map<String, List<TaEnum>> inactiveSubsets;

    /**
     * List of enumSubsetInfos.
     */
    private List<EnumSubsetInfo> subsetInfos;

    /**
     * 
     *
     * This method was created for conversion Bean only.
     * All calls to this ctor needs to be reviewed.
     */
    @Deprecated
    public TaEnum() {
    }

    /**
     * <code>TaEnum</code> Ctor used for instance id and display name
     * @param theDomainId Id of enum category
     * @throws BOException Generic exception
     */
    public TaEnum(int theDomainId) throws BOException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>EnumImpl(int domainId=" + theDomainId + ")");
        }
        this.domainId = theDomainId;
        // The full id packs domain and instance as domainId * 32000 + instanceId, so a bare domain
        // id maps to instance 0; for example domain 7 gives 224000. The product is computed in long,
        // so large domain ids do not overflow.
        this.fullId = (long) this.domainId * DOMAIN_LIMIT;
        // The cache lookup must return a non-null domain here, or reading its display order throws
        // a NullPointerException from the constructor.
        TaEnum domain = EnumCache.instance().getInstance(this.fullId);
        this.dorder = domain.getDOrder();
    }

    /**
     * <code>TaEnum</code> Ctor used to wrap an enum domain constant
     * to form a fullId
     * @param theFullId Fully qualified Enum domain constant
     * @throws BOException Generic exception
     */
    public TaEnum(long theFullId) throws BOException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>EnumImpl(int fullId=" + theFullId + ")");
        }
        this.fullId = theFullId;
        // Splitting the full id back out: 224005 yields domain 7, while getId yields instance 5.
        this.domainId = getDomainIdFromFullId(theFullId);
        TaEnum domain = EnumCache.instance().getInstance(theFullId);
        this.dorder = domain.getDOrder();
    }

    /**
     * <code>TaEnum</code> Ctor used for instance id and display name
     * with subset elements
     * @param theDomainId unique Id of enum category
     * @param theDomainName Name of enum category
     * @param subset Map of all subsets
     * @throws BOException Generic exception
     */
    public TaEnum(int theDomainId, String theDomainName,
                  Map<String, List<TaEnum> > subset) throws BOException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>EnumImpl(int domainId=" + theDomainId + ", String domainName=" +
                         theDomainName + ", Map subset=" + subset + ")");
        }
        this.domainId = theDomainId;
        // As in the int constructor, this product is computed in long.
        this.fullId = (long) this.domainId * DOMAIN_LIMIT;
        this.domainName = theDomainName;
        this.subsets = subset;
        TaEnum domain = EnumCache.instance().getInstance(this.fullId);
        this.dorder = domain.getDOrder();
    }

    /**
     * <code>TaEnum</code> Ctor used for internal enum wrapper class.
     * @param theDmainId unique Id of enum category
     * @param theFullId theFullId fully qualified domain constant
     * @param instanceName instance name
     * @param dOrder displayOrder of this item
     * @param retiredStatus true if retired, false if active
     */
    public TaEnum(int theDmainId, long theFullId, String instanceName, int dOrder, 
            boolean retiredStatus) {
        // Both dates default to the low date, which isActive treats as unbounded on that side.
        this(instanceName,
                theDmainId,
                theFullId,
                dOrder,
                retiredStatus,
                DateTime.getLowDate(),
                DateTime.getLowDate());
    }

    /**
     * <code>TaEnum</code> Ctor.
     * @param instanceName instance name
     * @param domainId domain id
     * @param fullId full Id
     * @param dorder order in which this instance has to be shown on view
     * @param retired is retired or not
     * @param startDate date to start being in effect
     * @param endDate date to end being in effect
     */
    public TaEnum(String instanceName, int domainId, long fullId, int dorder,
                  boolean retired, DateTime startDate, DateTime endDate) {
    
                  // The domain name is left null here and is resolved lazily by getDomainName on
                  // first use.
                  this(instanceName,
                    null,
                    domainId,
                    fullId,
                    dorder,
                    retired,
                    startDate,
                    endDate,
                    false,
                    false,
                    false,
                    EMPTY_STRING,
                    null,
                    null,
                    null,
                    null);
    }

    /**
     * <code>TaEnum</code> Ctor.
     * @param instanceName instance name
     * @param domainName domain name
     * @param theDmainId domain id
     * @param fullId full Id
     * @param dorder order in which this instance has to be shown on view
     * @param retiredStatus retired status for instance
     * @param isEditable indicates if the enum is visible to be edited
     * @param domainDescription of domain name
     * @param instances list of instances
     * @param inactiveInstances list of inactive instances
     * @param subsets subsets associated with enum
     * @param inactiveSubsets inactive subsets associated with enum
     */
    public TaEnum(String instanceName, String domainName, int theDmainId,
                  long fullId, int dorder, boolean retiredStatus,
                  boolean isEditable, boolean isAlphaSort, boolean isDefaultFirst,
                  String domainDescription, ArrayList<TaEnum> instances,
                  ArrayList<TaEnum> inactiveInstances,
                  Map<String, List<TaEnum> > subsets,
                  Map<String, List<TaEnum> > inactiveSubsets) {
        this(instanceName, domainName, theDmainId, fullId, dorder, retiredStatus,
                DateTime.getLowDate(), DateTime.getLowDate(), isEditable, isAlphaSort, isDefaultFirst,
                domainDescription, instances, inactiveInstances, subsets, inactiveSubsets);
    }

    /**
     * <code>TaEnum</code> Ctor.
     * @param instanceName instance name
     * @param domainName domain name
     * @param theDomainId domain id
     * @param fullId full Id
     * @param dorder order in which this instance has to be shown on view
     * @param retiredStatus retired status for instance
     * @param startDate date to start being in effect
     * @param endDate date to end being in effect
     * @param isEditable indicates if the enum is visible to be edited
     * @param description of domain name
     * @param instances list of instances
     * @param inactiveInstances list of inactive instances
     * @param subsets subsets associated with enum
     * @param inactiveSubsets inactive subsets associated with enum
     */
    public TaEnum(String instanceName, String domainName, int theDomainId,
                  long fullId, int dorder, boolean retiredStatus,
                  DateTime startDate, DateTime endDate, boolean isEditable,
                  boolean isAlphaSort, boolean isDefaultFirst,
                  String description, ArrayList<TaEnum> instances,
                  ArrayList<TaEnum> inactiveInstances,
                  Map<String, List<TaEnum> > subsets,
                  Map<String, List<TaEnum> > inactiveSubsets) {
        this(instanceName, domainName, theDomainId, fullId, dorder, retiredStatus,
         startDate, endDate, isEditable, isAlphaSort, isDefaultFirst,
         description, instances, inactiveInstances, subsets, inactiveSubsets, null);
     }
    
    /**
     * <code>TaEnum</code> Ctor.
     * @param instanceName instance name
     * @param domainName domain name
     * @param theDomainId domain id
     * @param fullId full Id
     * @param dorder order in which this instance has to be shown on view
     * @param retiredStatus retired status for instance
     * @param startDate date to start being in effect
     * @param endDate date to end being in effect
     * @param isEditable indicates if the enum is visible to be edited
     * @param description of domain name
     * @param instances list of instances
     * @param inactiveInstances list of inactive instances
     * @param subsets subsets associated with enum
     * @param inactiveSubsets inactive subsets associated with enum
     * @param subsetInfos subsets meta-data associated with enum
     */
    public TaEnum(String instanceName, String domainName, int theDomainId,
                  long fullId, int dorder, boolean retiredStatus,
                  DateTime startDate, DateTime endDate, boolean isEditable,
                  boolean isAlphaSort, boolean isDefaultFirst, 
                  String description, List<TaEnum> instances,
                  List<TaEnum> inactiveInstances,
                  Map<String, List<TaEnum> > subsets,
                  Map<String, List<TaEnum> > inactiveSubsets,
                  List<EnumSubsetInfo> subsetInfos) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>EnumImpl(String instanceName = " + instanceName +
                        ", String domainName = " + domainName + ", " +
                        "int domainId=" + theDomainId +
                        ", long fullId=" + fullId + ", int dOrder=" + dorder +
                        ", boolean retired = " + retiredStatus +
                        ", DateTime startDate = " + startDate +
                        ", DateTime endDate = " + endDate +
                        " , boolean isEditable = " + isEditable +
                        ", String domainDescription = " + description +
                        ", List instance=" + instances +
                        ", Map inactiveInstances = " + inactiveInstances +
                        ", Map subsets = " + subsets + ", Map inactiveSubsets = " +
                        inactiveSubsets + ", Map subsetInfos = " +
                        subsetInfos + ")");
        }
        // The lists and maps are stored as given, not copied, so later changes by the caller show
        // through this instance.
        this.name = instanceName;
        this.domainName = domainName;
        this.domainId = theDomainId;
        this.fullId = fullId;
        this.dorder = dorder;
        this.retired = retiredStatus;
        this.startDate = startDate;
        this.endDate = endDate;
        this.editable = isEditable;
        this.domainDescription = description;
        this.instances = instances;
        this.inactiveInstances = inactiveInstances;
        this.subsets = subsets;
        this.inactiveSubsets = inactiveSubsets;
        this.subsetInfos = subsetInfos;
        this.alphaSort = isAlphaSort;
        this.defaultFirst = isDefaultFirst;
    }

    /**
     * Method to check if the <code>TaEnum</code>
     * equals to the other <code>TaEnum</code>.
     * @param obj other <code>TaEnum</code>
     * @return true if both have the same full id.
     */
    public boolean equals(Object obj) {
        // Any non-TaEnum argument, including null, fails the cast and lands in the catch, which
        // returns false.
        if (this == obj) {
            return true;
        }
        try {
            // Equality rests on the full id alone; name, dates and retired status play no part,
            // and hashCode below is kept consistent with this.
            return this.fullId == ((TaEnum)obj).getFullId();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Generates string representation of the object and
     * returns the string.
     *
     * @return String representation of the object.
     */
    @Override
    public String toString() {
        String sep = Ta.LS;
        int instanceCount = instances == null ? 0 : instances.size();
        int inactiveInstanceCount = inactiveInstances == null ? 0 : inactiveInstances.size();
        StringBuilder strTo = new StringBuilder();
        strTo.append("Enum->[name=\"").append(name).append("\", id=\"").append(getId());
        strTo.append("\", domain name=\"").append(domainName);
        strTo.append("\", domain id=\"").append(domainId);
        strTo.append("\", full id=\"").append(fullId);
        strTo.append("\", dorder =\"").append(dorder);
        strTo.append("\", retired =\"").append(retired);
        strTo.append("\", startDate =\"").append(startDate);
        strTo.append("\", endDate =\"").append(endDate);
        strTo.append("\", instances=\"").append(instanceCount);
        strTo.append("\", inactiveInstanceCount=\"").append(inactiveInstanceCount);
        strTo.append("\",");
        // Subset names are joined with the platform line separator, and only the first name gets
        // an opening quote.
        if (subsets != null && ! subsets.isEmpty()) {
            StringBuilder strSubsets = new StringBuilder(" subsets='");
            Iterator<String> iter = subsets.keySet().iterator();
            while (iter.hasNext()) {
                strSubsets.append(iter.next());
                if (iter.hasNext()) {
                    strSubsets.append("'").append(sep);
                }
            }
            strTo.append(strSubsets).append(",");
        } else {
            strTo.append(" subsets=<none>,");
        }
        
        if (inactiveSubsets != null && ! inactiveSubsets.isEmpty()) {
            StringBuilder strInactiveSubsets = new StringBuilder(" inactiveSubsets='");
            Iterator<String> iter = inactiveSubsets.keySet().iterator();
            while (iter.hasNext()) {
                strInactiveSubsets.append(iter.next());
                if (iter.hasNext()) {
                    strInactiveSubsets.append("'").append(sep);
                }
            }
            strTo.append(strInactiveSubsets);
        } else {
            strTo.append(" inactiveSubsets=<none>");
        }
        strTo.append("]");
        return strTo.toString();
    }
    
    /**
     * Returns the name.
     *
     * @return name.
     * @throws TaException something went wrong.
     */
    public String getName() throws TaException {
        // For an enum built without instances, this loads active and inactive instances from the
        // persistent domain before searching. If that load leaves instances null, the next line
        // throws a NullPointerException.
        if (instances == null) {
            this.getInstances(true);
        }
        if (!instances.isEmpty()) {
            for (int i = 0; i < instances.size(); i++) {
                TaEnum current = instances.get(i);
                if (fullId == current.getFullId()) {
                    // The cached name is overwritten by the name of the matching instance, so the
                    // name found in the domain list wins over the one passed to the constructor.
                    name = current.getNameAttribute();
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Returns the Id of the instance within the domain.
     * @return Id of the instance within the domain.
     */
    public int getId() {
         // The instance part of the full id is the remainder by 32000, so it always falls in
         // 0..31999 for non-negative ids.
         return (int)(fullId % DOMAIN_LIMIT);
    }

    /**
     * For an instance return the name of the domain associated with it.
     *
     * @return Name of the domain associated with the instance.
     * @throws BOException generic exception.
     */
    public String getDomainName() throws BOException {
        // This check runs outside the lock as a fast path; the synchronized setup checks again so
        // that only one thread loads the name. The field is volatile so the assignment is seen by
        // other threads.
        if (domainName == null) {
            setupDomainName();
        }
        return domainName;
    }

    private synchronized void setupDomainName() {
        if (domainName == null) {
            // The name is read from the persistent domain held by the cache, not from this
            // instance's fields.
            domainName = EnumCache.instance().getPersistentDomain(domainId).getDomainName();
        }
    }

    /**
     * Returns the Id of the domain.
     * @return Id of the domain.
     */
    public int getDomainId() {
        return domainId;
    }

    /**
     * Returns the fullId of the instance in the domain.
     *
     * @return fullId of the instance in the domain.
     */
    public long getFullId() {
        return fullId;
    }

    /**
     * Returns d_order of the enum instance.
     *
     * @return d_order of the enum instance.
     */
    public int getDOrder() {
        return dorder;
    }

    /**
     * Returns if the instance is retired.
     *
     * @return true if the instance is retired.
     */
    public boolean isRetired() {
        return retired;
    }

    /**
     * Returns true if the instance is current and the system date.
     * Used when object is active at this moment to system date.
     * 
     * @return true if the instance is current and the system date.
     */
    public boolean isActive() {
        return this.isActive(Ta.getSystemDate());
    }

    /**
     * Returns true if the instance is current. Used when object
     * is active at a certain future or past date.
     *
     * @return true if the instance is current on the given date.
     */
    public boolean isActive(DateTime onDate) {
        boolean isActive = true;
        
        // A low date means no start bound. Otherwise the instance is not yet active while its
        // start lies after the given date.
        boolean checkStartDate = !DateTime.isLowDate(startDate) && startDate.after(onDate);
        
        // A low date means no end bound. Otherwise the instance stops being active at its end date
        // itself, since an end equal to onDate is not after it.
        boolean chekEndDate = !DateTime.isLowDate(endDate) && ! endDate.after(onDate);
         
        // Retirement wins over the date range, so a retired instance is never active.
        if (retired || checkStartDate || chekEndDate) {
            isActive = false;
        }
        return isActive;
    }

    /**
     * Returns if the instance start date.
     *
     * @return Starting date of the instance.
     */
    public DateTime getStartDate() {
        return startDate;
    }

    /**
     * Returns if the instance end date.
     *
     * @return Ending date of the instance.
     */
    public DateTime getEndDate() {
        return endDate;
    }
    
    /**
     * Returns if the instance is editable.
     *
     * @return true if the instance is editable.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Returns the domain description.
     *
     * @return the domain description.
     */
    public String getDomainDescription() {
        return domainDescription;
    }

    /**
     * Get the list of Instances for the domain.
     * 
     * @return list of TaEnum instances.
     * @throws BOException generic exception.
     */
    public List<TaEnum> getInstances() throws BOException {
        return this.getInstances(false, true);
    }

    /**
     * Get the list of instances optionally with inactive instances.
     * 
     * @param readInactive indicates whether inactive instances should be included
     * @return list of TaEnum instances.
     * @throws BOException generic exception.
     */
    public List<TaEnum> getInstances(boolean readInactive) throws BOException {
        return this.getInstances(readInactive, true);
    }

    /**
     * Get the list of instances optionally with inactive instances .
     *
     * @return list of TaEnum instances.
     * @throws BOException generic exception.
     */
    public List<TaEnum> getInstances(boolean readInactive, boolean faultEnum) throws BOException {
        // Passing faultEnum as false skips the lazy load, so callers get only what is already
        // held, possibly an empty list.
        if (instances == null && faultEnum) {
            setupInstances();
        }
        
        List<TaEnum> returnInstances = null;
        
        if (instances == null) {
            returnInstances =  new ArrayList<TaEnum>();
        } else {
            // The result is a fresh copy wrapped unmodifiable, so callers can neither change nor
            // see later changes to the cached list.
            returnInstances =  new ArrayList<TaEnum>(instances);
        }
        if (readInactive) {
            if (inactiveInstances == null && faultEnum) {
                setupInactiveInstances();
            }
            
            if (inactiveInstances != null && !inactiveInstances.isEmpty()) {
                // Inactive instances are appended after all active ones, so the active order comes
                // first.
                returnInstances.addAll(inactiveInstances);
            }
         } 
         if (LOGGER.isEnabledFor(Level.INFO)) {
             LOGGER.info(">>getInstances(boolean readInactive = " + readInactive +
                          "), return=" + instances);
         }
         return Collections.unmodifiableList(returnInstances);
     }
    
    private synchronized void setupInactiveInstances() {
        // This is double-checked under the instance lock; the outer check in getInstances is
        // unsynchronized and relies on the field being volatile.
        if (inactiveInstances == null) {
            TaEnum persistentEnum = EnumCache.instance().getPersistentDomain(domainId);
            inactiveInstances = persistentEnum.getInactiveInstances();
        }
    }

    private synchronized void setupInstances() {
        if (instances == null) {
            TaEnum persistentEnum = EnumCache.instance().getPersistentDomain(domainId);
            // This takes a modifiable copy of the persistent domain's instances, so addInstance
            // changes only this object.
            instances = new ArrayList<TaEnum>(persistentEnum.getInstances());
        }
    }
    
    private List<TaEnum> getInactiveInstances() {
        return inactiveInstances;
    }

    /**
     * Adds instance to the list of instances of this domain.
     *
     * @param instance instance of nameAttribute to be added to the domain.
     * @throws BOException genericException.
     */
    public <T extends ITaEnum> void addInstance(T instance) throws BOException {
        // Adding is skipped while instances are not yet loaded, so an add before the first load is
        // silently lost. Duplicates are detected by full id through equals.
        if (instances != null && !instances.contains(instance)) {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info(">>addInstance() adding Instance to Domain in Cache" + instance);
            }
            this.instances.add((TaEnum)instance);
        }
    }
    
    /**
     * 
     * @param key the subset name to search through.
     * @return true if this enum is in the subset hashmap
     *         false otherwise
     *         
     * @throws BOException Generic message processing exception
     */
    public boolean containsIn(String key) throws BOException {
        // setupSubsets always leaves subsets non-null, so the fallback below only matters if that
        // changes.
        if (subsets == null) {
            setupSubsets();
        }

        if (subsets == null) {
            subsets = new HashMap<String, List<TaEnum>>();
        }
        if (subsets.containsKey(key)) {
            List<TaEnum> list = subsets.get(key);
            for (int i = 0; i < list.size(); i++) {
                // The loop matches on full id, which is the same test that the contains call below
                // applies through equals.
                if (list.get(i).getFullId() == this.getFullId()) {
                     return true;
                }
            }
        } else {
            return false;
        }
        // This is reached only when the key exists and no element matched, so in practice it
        // returns false.
        return subsets.get(key).contains(this);
    }

    /**
     * Get a subset of the TA Enum identified by name.
     *
     * @param key identifying the subset.
     * @return List<TaEnum> of TA Enums.
     * @throws BOException generic exception.
     */
    public List<TaEnum> getSubset(String key) throws BOException {
        return getSubset(key, false);
    }

    /**
     * Get a subset of the TA Enum identified by name.
     *
     * @param key name of the subset to return.
     * @param readInactive indicates whether inactive instances should be included
     * @return List<TaEnum> subset requested.
     * @throws BOException General exception
     */
    public List<TaEnum> getSubset(String key, boolean readInactive) throws BOException {
        if (subsets == null) {
            setupSubsets();
        }
        
        // An unknown, null or empty key returns null rather than an empty list. The warning
        // carries a throwaway exception only so the caller's stack is logged.
        if (key == null || key.equals(EMPTY_STRING) || !getSubsets().contains(key)) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                String INVALID_SUBSET_NAME_ERROR_MESSAGE = "Invalid Enum Subset name [" + key +
                                "] encountered, dummy exception to enable stack trace: ";
                LOGGER.warn(INVALID_SUBSET_NAME_ERROR_MESSAGE, new Exception());
            } 
            return null;
        } 

        List<TaEnum> returnSubset = null;
        // This copies the subset list, so the caller may modify the result. Unlike getInstances,
        // the result is not wrapped unmodifiable.
        returnSubset = new ArrayList<TaEnum>(subsets.get(key));
        if (readInactive) {
            if (inactiveSubsets == null) {
                setupInactiveSubsets();
            }
            // If the persistent domain has no inactive subsets map, inactiveSubsets stays null and
            // this line throws a NullPointerException.
            List<TaEnum> tmpInactiveSubsets = inactiveSubsets.get(key);
            if (tmpInactiveSubsets != null && !tmpInactiveSubsets.isEmpty()) {
                returnSubset.addAll(tmpInactiveSubsets);
            }
        }
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getSubset(String key=" + key + ", " + 
                        "boolean readInactive = " + readInactive + "), return=" +
                        returnSubset);
        }
        return returnSubset;
    }

    private synchronized void setupInactiveSubsets() {
        if (inactiveSubsets == null) {
            TaEnum tmpEnum = EnumCache.instance().getPersistentDomain(domainId);
            inactiveSubsets = tmpEnum.getInactiveSubsets();
        }
    }

    /**
     * The subsets are rebuilt from the persistent domain by name, and the subset infos are copied
     * into new objects so that they are not shared with it.
     */
    private synchronized void setupSubsets() {
        if (subsets == null) {
            TaEnum tmpEnum = EnumCache.instance().getPersistentDomain(domainId);
            int subsetSize = tmpEnum.getSubsets().size();
            if (subsetSize > 0) {
                List<TaEnum> list = null;
                Map<String, List<TaEnum>> loadedSubsets = new HashMap<String, List<TaEnum>>();
                for (int i = 0; i < subsetSize; i++) {
                    String tmpenumName = (String) tmpEnum.getSubsets().get(i);
                    list = tmpEnum.getSubset(tmpenumName);
                    loadedSubsets.put(tmpenumName, list);
                }
                
                // When the domain has no subsets, this block is skipped and the fallback below
                // installs empty collections instead.
                List<EnumSubsetInfo> loadedInfos = new LinkedList<EnumSubsetInfo>();
                int subsetInfoSize = tmpEnum.getSubsetInfo().size();
                for (int i = 0; i < subsetInfoSize; i++) {
                    EnumSubsetInfo info = (EnumSubsetInfo) tmpEnum.getSubsetInfo().get(i);
                    loadedInfos.add(new EnumSubsetInfo(info.getName(),
                            info.getDescription(), info.isEditable()));
                }
                subsetInfos = loadedInfos;
                subsets = loadedSubsets;
            }
        }
        // This guarantees that after setup both subsets and subsetInfos are non-null, even for a
        // domain without subsets.
        if (subsets == null) {
            subsets = new HashMap<String, List<TaEnum>>();
            subsetInfos = new LinkedList<EnumSubsetInfo>();
        }
    }

    /**
     * Get a list of subsets to this enum instance.
     *
     * @return List<String> of subsets to this enum instance.
     * @throws BOException generic Exception
     */
    public List<String> getSubsets() throws BOException {
        if (subsets == null) {
            setupSubsets();
        }
        ArrayList<String> retSubset = new ArrayList<String>(subsets.keySet());
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getSubsets(), return=" + retSubset);
        }
        return retSubset;
    }

    /**
     * Returns a list of EnumSubsetInfo, containing metadata information for the available subsets
     * with the Enum.
     *
     * @return a List of EnumSubsetInfo
     */
    public List<EnumSubsetInfo> getSubsetInfo() {
        // Subset infos are set only by setupSubsets or the full constructor. If subsets were
        // passed in without infos, setup returns early and this can stay null.
        if (subsetInfos == null) {
            setupSubsets();
        }
        return subsetInfos;
    }

    /**
     * 
     * @param subsetName the name of the subset
     * @return an EnumSubsetInfo identified by the given name or null.
     */
    public EnumSubsetInfo getSubsetInfo(String subsetName) {
        if (subsetInfos == null) {
            setupSubsets();
        }
        
        // Subset infos can still be null after setup, as described above, and then no info is
        // found.
        if (subsetInfos == null) {
            return null;
        }
        for (EnumSubsetInfo info : subsetInfos) {
            if (info.getName().equals(subsetName)) {
                return info;
            }
        }
        return null;
    }
    
    /**
     * Returns subsets to enum that have been set to inactive
     * @return inactive subsets associated with enum
     */
    private Map<String, List<TaEnum>> getInactiveSubsets() {
        return inactiveSubsets;
    }

    /**
     * 
     * @return value stored in field nameAttribute 
     */
    public String getNameAttribute() {
        return name;
    }

    /**
     * A hashCode for this Enum
     * @return <code>int</code>
     */
    public int hashCode() {
        // The cast binds to fullId before the modulo, so the long is truncated to int first. A
        // negative value can give a negative hash. Equal full ids always give equal hashes.
        return ((int) fullId % 1031);
    }

    /**
     * Compares two objects in a collection to allow 
     * sorting routines to work on instances of TaEnum
     * @param inst another TaEnum
     * @return <code>int</code> representing the order of this object
     */
    public int compareTo(Object inst) {
        // A non-TaEnum argument throws ClassCastException. The ordering is by full id, which sorts
        // by domain first and then by instance.
        TaEnum tmpInst = (TaEnum) inst;
        if (fullId < tmpInst.getFullId()) {
            return -1;
        } else if (fullId > tmpInst.getFullId()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Utility method for getting domainId from full enum id
     * @param enumFullId
     * @return DomainId of the enum instance
     */
    public static int getDomainIdFromFullId(long enumFullId) {
        // This is integer division, the inverse of the domainId * 32000 packing.
        return (int)(enumFullId / DOMAIN_LIMIT);
    }

    public boolean isAlphaSort () {
        return this.alphaSort;
    }

    /**
     * Returns true if the default should be first
     * in a list.
     * 
     * @return true if display default first
     */
    public boolean isDefaultFirst() {
        return this.defaultFirst;
    }
}
