package com.brivelio.ta.kernel;

import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedRuntimeException;

import java.util.List;

/**
 * <p>Any enumeration has.
 */
public interface ITaEnum<Y extends TaEnumType> {

	/**
	 * This constant is used to calculate the fullId => domainId mapping.
	 */
	public int DOMAIN_LIMIT = EnumCache.DOMAIN_LIMIT;

	/**
	 * Default instance name.
	 */
	public String DEFAULT_INSTANCE_NAME = "Unknown";

	/**
	 * <p>Return the multilingual name for a <code>TaEnum</code>
	 * <p><strong>Usage:</strong></p>
	 * <pre>
	 * <strong>Enum
	 * 
	 * <code>TaEnum firstName = Ta.getEnum("FirstNames", "Bob");
	 * String firstName.getName();</code></strong>
	 * </pre>
	 * 
	 * @return <code>String</code> name
	 */
	public String getName() throws LocalizedRuntimeException;
	/**
	 * <p>Returns the <code>id</code> of this instance.
	 * @return <code>int</code> The <code>id</code> field.
	 */	
	public int getId();
	/**
	 * <p>Returns the language dependent name of the domain that this enum<br />
	 * instance belongs.
	 * @return <code>String</code>
	 * @throws LocalizedRuntimeException
	 */
	public String getDomainName() throws LocalizedRuntimeException;

	/**
	 * Returns the domain id.
	 *
	 * @return <code>int</code>
     */
	public int getDomainId();

	/**
	 * <p>Returns an identifying <code>long</code> value combining<br />
	 * the domainId with the instance id (domainId * DOMAIN_LIMIT + id).</p>
	 * @return long
	 */
	public long getFullId();

	/**
	 * <p>The <code>DOrder</code> field provides custom sorting capability.<br />
	 * To leave instance in the order by which the instances are entered, leave<br />
	 * this field <code>0</code>.  To assign a particular order, specify any<br />
	 * order (ascending) greater than or equal to <code>1</code>.
	 * @return <code>int</code>, representing an explicitly set order.
	 */
	public int getDOrder();

	/**
	 * <p>Each <code>TaEnum</code> can have a <code>retired</code> field,
	 * which is useful for marking a particular domain as unavailable
	 * for user selection, while maintaining the field value.
	 * 
	 * @return boolean indicating the retired status of the <code>TaEnum</code>
	 */
	public boolean isRetired();
	
	/**
	 * Returns <code>true</code> if this "Enum" instance is "active" &mdash;
	 * that is, if the value returned by the <code>getStartDate()</code>
	 * method (if any) has already been reached or passed and if the
	 * value returned by the <code>getEndDate()</code> method (if any)
	 * has not been reached or passed.<br />
	 * If you need to test whether this "Enum" instance is "active" at some
	 * date different from the current system date, use the
	 * <code>isActive(DateTime)</code> method instead.
	 * @return <code>true</code> if this "Enum" instance is "active"
	 */
	public boolean isActive();
	
	/**
	 * Returns <code>true</code> if this "Enum" instance is "active" on the
	 * specified date &mdash; that is, if the value returned by the
	 * <code>getStartDate()</code> method (if any) has been reached or has
	 * passed that date and if the value returned by the <code>getEndDate()</code>
	 * method (if any) has not been reached or passed that date.<br />
	 * If you need to test whether this "Enum" instance is "active" at the
	 * current system date, use the <code>isActive()</code>
	 * method instead.
	 * @param date The <code>DateTime</code> specifying the date for which
	 * 	the "active" status of the "Enum" instance will be tested.
	 * @return <code>true</code> if this "Enum" instance is "active"
	 */
	public boolean isActive(DateTime date);
	
	/**
	 * Return the starting date of this "Enum" instance.  If the
	 * value returned is not <code>null</code>, then the "Enum" instance
	 * is not "active" on any date prior to this date.
	 * @return <code>DateTime</code> The date of start for this "Enum"
	 * instance.
	 */
	public DateTime getStartDate();
	
	/**
	 * Return the ending date of this "Enum" instance.  If the
	 * value returned is not <code>null</code>, then the "Enum" instance
	 * is not "active" on any date subsequent to this date.
	 * @return <code>DateTime</code> The date of end for this "Enum"
	 * instance.
	 */
	public DateTime getEndDate();
	
	/**
	 * <p>Each <code>TaEnum</code> an <code>editable</code> field which is<br />
	 * used to signify whether instances can be added, changed or retired.
	 * @return <code>boolean</code> indicating whether the <code>Enum</code>
	 * is editable.
	 */
	public boolean isEditable();

	/**
	 * <p>Each <code>TaEnum</code> an <code>alphaSort</code> field which<br />
	 * identifies the domain with instances sorted alphabetically.
	 * @return <code>boolean</code> indicating whether the <code>Enum</code>
	 * is sorted alphabetically
	 */
	public boolean isAlphaSort();
	/**
	 * <p>Each <code>TaEnum</code> an <code>defaultFirst</code>field which is<br />
	 * used to signify whether the default instance should be at the<br />
	 * front of the list
	 * @return <code>boolean</code> indicating whether the <code>Enum</code>
	 * default value is first defined
	 */
	public boolean isDefaultFirst();

	/**
	 * <p>Each <code>TaEnum</code> has a description field which is<br />
	 * translatable.
	 * @return <code>String</code> Description of the <code>Enum</code> domain.
	 */
	public String getDomainDescription();

	/**
	 * <p>This method is used to retrieve the instance elements within a <code>TaEnum</code>.<br />
	 * The optional <code>retired</code> field is ignored.
	 * @return <code>List</code> of <code>TaEnum</code> values
	 */
    public <T extends ITaEnum<Y>> List<T> getInstances() throws LocalizedRuntimeException;

	/**
	 * <p>This method is used to retrieve all the instance elements within a <code>TaEnum</code>.<br />
	 * The optional <code>retired</code> field within the instance elements
	 * are respected if the retired parameter is set to <code>true</code>.
	 * @param includeRetired Include <code>Enum</code> instances which have been retired.
	 * @return <code>List</code> of <code>TaEnum</code> Values
	 */
    public <T extends ITaEnum<Y>> List<T> getInstances(boolean includeRetired) throws LocalizedRuntimeException;

	/**
	 * <p>This method is used to retrieve all the instance elements within a <code>TaEnum</code>.<br />
	 * The optional <code>retired</code> and <code>start date</code>/<code>end date<code>
	 * fields within the instance elements are respected if the
	 * appropriate parameter is set to <code>true</code>.
	 * @param includeRetired Include <code>Enum</code> instances which have been retired.
	 * @param includeOutOfDate Include <code>Enum</code> instances which are
	 * either before their start date or after their end date.
	 * @return <code>List</code> of <code>TaEnum</code> Values
	 * @see ITaEnum#isActive()
	 */
    public <T extends ITaEnum<Y>> List<T> getInstances(boolean includeRetired, boolean includeOutOfDate) throws LocalizedRuntimeException;

	/**
	 * <p>Returns true if the given name belongs to one of the <code>ITaEnum</code> tokens
	 * @param name The token name to lookup
	 * @return <code>boolean</code>
	 */
	public boolean containsIn(String name) throws LocalizedRuntimeException;

    /**
     * Instances in the named subset; retired handling is up to the implementation.
     */
    public <T extends ITaEnum<Y>> List<T> getSubset(String subsetName) throws LocalizedRuntimeException;
    
	/**
	 * Like getSubset(String), but retired instances are included only when includeRetired is true.
	 */
	public <T extends ITaEnum<Y>> List<T> getSubset(String subsetName, boolean includeRetired) throws LocalizedRuntimeException;

	/**<p>Method to return a list of all the subsets that are used in this extended
	 * single domain, empty list if none.</p>
	 * @return List of String
	 */
	public List<String> getSubsets() throws LocalizedRuntimeException;
	
	/**
	 * One info entry per subset used by this domain.
	 */
	public List<EnumSubsetInfo> getSubsetInfo();

	/**
	 * Info for one named subset.
	 */
	public EnumSubsetInfo getSubsetInfo(String subsetName);

}
