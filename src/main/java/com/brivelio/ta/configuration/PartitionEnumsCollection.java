package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** A collection of generic Types abstractions (or enums). */
class PartitionEnumsCollection extends ConfigurationElementList
{
	private static final Logger LOGGER = Logger.getLogger(
		LogUtils.loggerName(PartitionEnumsCollection.class.getName()));

	/** Gets the partition of enums with the specified name
	 *  or null if there is no such partition of enums with that name.
	 * @param name The name of the partition of enums to look for.
	 * @return The partition of enums with the specified name, or null if
	 * there is no such partition of enums with that name. */
	PartitionEnums getPartitionEnums(String name)
	{
		PartitionEnums partitionEnums = null;
		
		List list = getList();
		// This returns the first partition whose name is equal. The DEBUG log below is reached
		// only on a miss, so it always reports the last element scanned, or null for an empty
		// list.
		for (int i = 0; i < list.size(); ++i)
		{
			partitionEnums = (PartitionEnums)list.get(i);
			// A partition with a null name throws NullPointerException here. A null argument
			// simply never matches.
			if (partitionEnums.getName().equals(name))
				return partitionEnums;
		}

		if (LOGGER.isEnabledFor(Level.DEBUG))
			LOGGER.debug("<<getPartitionEnums(String name = " +
				name + "), return = " + partitionEnums);
		
		return null;
	}

	/** Adds the supplied partition of enums to the collection.
	 * @param partitionEnums The enums partition to be added.
	 * @throws ConfigurationException if the collection already contains an
	 * enums partition with the same name. */
	void addPartitionEnums(PartitionEnums partitionEnums) throws ConfigurationException
	{
		// Rejecting duplicates is left to the base class add, which reports them under
		// getAddingErrorKey. The log below runs only if add succeeded.
		add(partitionEnums);
		
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("- - - New PartitionEnums parsed - - -" +
				System.getProperty("line.separator") +
				partitionEnums.getName() +
				System.getProperty("line.separator") +
				"- - - End of newly parsed PartitionEnums");
	}

	/**
	 * This is the message key used by the base class when an element with the same name is already
	 * present.
	 */
	String getAddingErrorKey()
	{
		return "CFG_ELEMENT_ALREADY_IN_CONFIG";
	}

}
