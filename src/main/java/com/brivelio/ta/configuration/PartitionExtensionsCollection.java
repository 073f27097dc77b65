package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** A collection of partitions of class extensions. */
class PartitionExtensionsCollection extends ConfigurationElementList
{
	private static final Logger LOGGER = Logger.getLogger(
		LogUtils.loggerName(PartitionExtensionsCollection.class.getName()));

	/** Gets the partition of extensions with the specified name
     *  or null if there is no such partition of extensions with that name.
	 * @param name The name of the partition of extensions to look for.
     * @return The partition of extensions with the specified name, or null
     *  if there is no such partition of extensions with that name. */
	PartitionExtensions getPartitionExtensions(String name)
	{
		PartitionExtensions partitionExtensions = null;
		
		List list = getList();
		// The loop stops at the first partition with an equal name. Unlike
		// PartitionEnumsCollection, the DEBUG log here reports both hits and misses.
		for (int i = 0; i < list.size(); ++i)
		{
			PartitionExtensions candidate = (PartitionExtensions)list.get(i);
			// A partition with a null name throws NullPointerException here. A null argument
			// returns null.
			if (candidate.getName().equals(name))
			{
				partitionExtensions = candidate;
				break;
			}
		}

		if (LOGGER.isEnabledFor(Level.DEBUG))
			LOGGER.debug("<<getPartitionExtensions(String name = " +
				name + "), return = " + partitionExtensions);
		
		return partitionExtensions;
	}

	/** Adds the supplied partition of extensions to the collection.
     * @param partitionExtensions The extensions partition to be added.
	 * @throws ConfigurationException if the collection already contains an
	 * extensions partition with the same name. */
	void addPartitionExtensions(PartitionExtensions partitionExtensions)
        throws ConfigurationException
	{
		// A duplicate name makes the base class add throw before anything is logged.
		add(partitionExtensions);
		
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("- - - New PartitionExtensions parsed - - -" +
				System.getProperty("line.separator") +
				partitionExtensions.getName() +
				System.getProperty("line.separator") +
				"- - - End of newly parsed PartitionExtensions");
	}

	/**
	 * This is the message key the base class uses when a partition with the same name already
	 * exists.
	 */
	String getAddingErrorKey()
	{
		return "CFG_ELEMENT_ALREADY_IN_CONFIG";
	}
}
