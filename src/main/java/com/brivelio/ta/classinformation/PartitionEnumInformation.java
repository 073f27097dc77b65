package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.EnumInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds the name of a partition and a Map (EnumInformations) of
 * EnumInformation objects keyed by name.
 *
 */
public class PartitionEnumInformation {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(PartitionEnumInformation.class.getName()));

	/**
	 * Keys are EnumInformation names and values are EnumInformation objects. Hashtable rejects
	 * null keys and values, so a null name or an EnumInformation whose domain name is null fails
	 * on put.
	 */
	private final Map enumInformations;
	/**
	 * Stays null when the no-argument constructor is used, until setName is called; error messages
	 * then carry null as the partition name.
	 */
	private String name;

	/**
	 * A simple constructor for PartionInformation objects that takes the name
	 * of the partition and creates a Hashtable that will hold
	 * EnumInformation objects.
	 *
	 * @param theName
	 *            The name of the partition we care dealing with.
	 */
	public PartitionEnumInformation(String theName) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<ParemeterEnumInformation(String name = " + theName
					+ ")");
		}
		// The name is assigned before the map exists, so the second log line's toString can still
		// show an empty map next to the name.
		name = theName;
		enumInformations = new Hashtable();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<ParameterClassInformation(String name = "
					+ theName + "), value = " + this + ")");
		}

	}

	/**
	 * An empty constructor for creating PartitionInformation objects that will
	 * later have EnumInformations added to them.
	 */
	public PartitionEnumInformation() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<ParemeterEnumInformation()");
		}
		enumInformations = new Hashtable();
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<ParameterClassInformation(), value = " + this
					+ ")");

		}
	}

	/**
	 * Removes all EnumInformations from the map
	 */
	void clear() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<clear()");
		}
		enumInformations.clear();
	}

	/**
	 * gets the name of the parition
	 *
	 * @return the name of the partition to which this EnumInformation
	 *         applies.
	 */
	public String getName() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getName(), return = " + name);
		}
		return name;
	}

	/**
	 * name set a new name of the partition
	 *
	 * @param newName
	 *            set a name of the partition to which this EnumInformation
	 *            applies.
	 */
	public String setName(String newName) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setName(String name = " + newName + ")");
		}
		name = newName;
		return name;
	}

	/**
	 * <P>
	 * removeEnumInformation removes the EnumInformation with the given name
	 *
	 * @param enumInfoName
	 *            The name of the EnumInformation.
	 * @throws ClassInformationException
	 *             Thrown when unable to remove a EnumInformation
	 */

	void removeEnumInformation(String enumInfoName)
			throws ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<removeEnumInformation(String name = "
					+ enumInfoName + ")");
		}
		// Goes through getEnumInformation rather than the map directly, which adds an INFO log
		// line; a missing name raises the exception instead of a silent no-op.
		if (getEnumInformation(enumInfoName) == null) {
			Object[] args = { enumInfoName, name };
			LocalizedMessage localizedMessage = new LocalizedMessage(
					"PARTITIONENUMINFORMATION_ENUMINFORMATION_NOT_IN_PARTITION",
					args);
			throw new ClassInformationException(localizedMessage);
		}
		enumInformations.remove(enumInfoName);
	}

	/**
	 * addEnumInformation adds the name of the enumeration to this
	 * ParitionEnumInformation object.
	 *
	 * @param enumInfoName
	 *            The name of the EnumInformation we wish to add to this
	 *            object
	 * @throws ClassInformationException
	 *             Thrown when the name is already in this partition.
	 */
	public void addEnumInformation(String enumInfoName)
			throws ClassInformationException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<addEnumInformation(String name = " + enumInfoName
					+ ")");
		}
		// Duplicates are detected by name only, so adding the same name twice fails even if the
		// earlier entry was added as an object.
		if (enumInformations.containsKey(enumInfoName)) {
			Object[] args = { enumInfoName, name };
			LocalizedMessage localizedMessage = new LocalizedMessage(
					"PARTITIONENUMINFORMATION_ENUMINFORMATION_ALREADY_IN_PARTITION",
					args);
			throw new ClassInformationException(localizedMessage);
		}
		enumInformations.put(enumInfoName, new EnumInformation(enumInfoName));
	}

	/**
	 * addEnumInformation adds the name of the EnumInformation and the
	 * EnumInformation itself to the collection maintained by this object
	 *
	 *
	 * @param enumInformation
	 *            The EnumInformation to be added to this object.
	 * @throws ClassInformationException
	 *             Thrown when the EnumInformation is already in this partition.
	 */
	public void addEnumInformation(EnumInformation enumInformation)
			throws ClassInformationException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<addEnumInformation(EnumInformation enumInformation = "
					+ enumInformation + ")");
		}
		// The map key comes from the domain name, not from any separate name, so the string and
		// object overloads share one key space.
		String enumInfoName = enumInformation.getEnumDomainName();
		// Duplicates are checked by key, so any EnumInformation with an existing domain name is
		// rejected.
		if (enumInformations.containsKey(enumInfoName)) {
			Object[] args = { enumInfoName, name };
			LocalizedMessage localizedMessage = new LocalizedMessage(
					"PARTITIONENUMINFORMATION_ENUMINFORMATION_ALREADY_IN_PARTITION",
					args);
			throw new ClassInformationException(localizedMessage);
		}
		enumInformations.put(enumInfoName, enumInformation);
	}

	/**
	 * <P>
	 * getEnumInformation returns the EnumInformation with the given name.
	 *
	 * @param enumInfoName
	 *            The name of the EnumInformation to be retrieved.
	 * @return The EnumInformation object with that name if it exists
	 *         otherwise null.
	 */
	public EnumInformation getEnumInformation(String enumInfoName) {
		EnumInformation result = null;
		if (enumInformations.containsKey(enumInfoName)) {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<getEnumInformation(String name = "
						+ enumInfoName + "), return = "
						+ enumInformations.get(enumInfoName));
			}
			// The containsKey then get pair is not atomic; Hashtable synchronizes each call
			// separately, so a concurrent remove between them yields null.
			result = (EnumInformation) enumInformations.get(enumInfoName);
		} else {
			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<getEnumInformation(String name = "
						+ enumInfoName + "), return = null");
			}
		}

		return result;
	}

	/**
	 * 
	 * @param domainId
	 *            enum domain id
	 * @return EnumInformation that possess such domain id
	 */
	public EnumInformation getEnumInformation(int domainId) {
		EnumInformation result = null;
		// Copies the values so the loop does not walk the live map while other calls may modify
		// it.
		List cis = new ArrayList(enumInformations.values());
		for (int i = 0; i < cis.size(); i++) {
			EnumInformation enumInfo = (EnumInformation) cis.get(i);
			// The loop does not stop at the first match, so when several entries share a domain id
			// the last one in Hashtable iteration order is returned, and that order is not
			// defined.
			if (enumInfo.getEnumDomainId() == domainId) {
				if (LOGGER.isEnabledFor(Level.INFO)) {
					LOGGER.info("<<getEnumInformation(int domainid = "
							+ domainId + "), return = " + enumInfo + ")");
				}
				result = enumInfo;
			}
		}

		// Logged unconditionally, so this "return = null" line also appears after a match was
		// found.
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getEnumInformation(int domainid = " + domainId
					+ "), return = null");
		}

		return result;
	}

	/**
	 * getEnumInformations returns the collection of EnumInformation objects.
	 *
	 * @return the Map collection that contains EnumInformations for a
	 *         partition.
	 */
	public Map getEnumInformations() {
		if (LOGGER.isEnabledFor(Level.DEBUG)) {
			StringBuffer strb = new StringBuffer("");
			PrintArrayList.print(strb, enumInformations);
			LOGGER.debug("<<getEnumInformations(), returning = "
					+ strb.toString());
		}
		// Returns the live map, not a copy; callers that modify it change this partition directly
		// and bypass the duplicate checks.
		return enumInformations;
	}

	/**
	 * <P>
	 * toString returns a string representation of this object
	 **/
	@Override
	public String toString() {
		StringBuffer strb = new StringBuffer(super.toString());
		PrintArrayList.print(strb, enumInformations);
		strb.append("name = ").append(name).append(
				System.getProperty("line.separator"));
		return strb.toString();
	}

}
