/*
 * Holds a model's partition class information, partition enums, partition extensions and XML
 * element links in insertion-ordered lists. The three add methods reject an object the list
 * already contains by equals, and the matching remove methods reject one it does not, each by
 * throwing a ConfigurationException whose message arguments are the object's name, the model's
 * name and a context string. Class and domain lookups scan the partition lists in insertion order
 * and stop at the first partition that answers. The getters return the internal lists themselves,
 * so callers that modify them bypass the duplicate checks.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.PartitionClassInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Model containing partitions
 */
public class Model extends ConfigurationElement
{
	private final static Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Model.class.getName()));

	/**
	 * Elements are cast to PartitionClassInformation by getClassInformation, so only that type
	 * should be stored.
	 */
	private ArrayList partitionClassInformationList = new ArrayList();
	/**
	 * Elements are cast to PartitionEnums by containsDomainId and add(EnumInformation); index 0 is
	 * the default target for new enums.
	 */
	private ArrayList partitionEnumsList = new ArrayList();
	private ArrayList partitionExtensionsList = new ArrayList();

	/** List of XmlElementLink entries */
	private List elementLinks = new ArrayList();


	public Model()
	{
		super();
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<Model(), returning  this = " + this);
	}


	public Model(String name)
	{
		super(name);
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<Model(String name = " + name + "), value = " + this + ")");
	}


	public Model(String name, Neighbourhood neighbourhood)
	{
		super(name, neighbourhood);
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<Model(String name = " + name + ", Neighbourhood neighbourhood = "
							+ neighbourhood + "), value = " + this + ")");
	}


	public boolean containsClassId(int classId)
	{
		// Goes through getClassInformation, so its INFO logging also runs for each membership
		// test.
		final ClassInformation classInfo = getClassInformation(classId);
		return null != classInfo;
	}


	public boolean containsDomainId(int domainId) throws ConfigurationException
	{
		boolean found = false;
		// True as soon as any PartitionEnums returns a non-null domain for the id; false for an
		// empty list.
		final List partitionEnumsList = getPartitionEnumsList();
		
		final int listSize = partitionEnumsList.size();
		for (int i = 0; i < listSize; i++)
		{
			final PartitionEnums partitionEnums = (PartitionEnums) partitionEnumsList.get(i);
			if (null != partitionEnums.getEnumDomainId(domainId))
			{
				found = true;
				break;
			}
		}
		return found;
	}


	public ClassInformation getClassInformation(int classId)
	{
		ClassInformation classInfo = null;
		final List partitionClassInfoList = getPartitionClassInformationList();
		// The first partition in insertion order that knows the id supplies the result; e.g. if
		// partitions P1 and P2 both define class 7, P1's entry is returned.
		final int listSize = partitionClassInfoList.size();
		for (int i = 0; i < listSize; i++)
		{
			final PartitionClassInformation partitionClassInfo = (PartitionClassInformation) partitionClassInfoList.get(i);
			classInfo = partitionClassInfo.getClassInformation(classId);
			if (null != classInfo)
			{
				break;
			}
		}
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getClassInformation(int classId = " + classId + "), return = "
							+ classInfo + ")");
		return classInfo;
	}


	/**
	 * Add a PartitionClassInformation to the model.
	 * 
	 * @param partitionClassInformation
	 *            PartitionClassInformation to be added.
	 * @exception ConfigurationException
	 *                Exception if it already exists.
	 */
	public void addPartitionClassInformation(
					PartitionClassInformation partitionClassInformation)
					throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<addPartitionClassInformation(PartitionClassInformation partitionClassInformation = "
							+ partitionClassInformation + ")");
		// Duplicates are judged by equals on the partition object, not by its name.
		if (!partitionClassInformationList.contains(partitionClassInformation))
		{
			partitionClassInformationList.add(partitionClassInformation);
			return;
		}
		// The second argument is the model's inherited name field, letting the message name both
		// the partition and the model.
		final Object args[] = {partitionClassInformation.getName(), name, "Exception while trying to add partitionClassInformation to Model."};
		final LocalizedMessage lm = new LocalizedMessage("CFG_PARTITIONCLASSES_ALREADY_EXISTS_IN_MODEL", args);
		throw new ConfigurationException(lm);
	}


	/**
	 * Add a PartitionEnums to the model.
	 * 
	 * @param partitionEnums
	 *            PartitionEnums to be added.
	 * @exception ConfigurationException
	 *                Exception if it already exists.
	 */
	public void addPartitionEnums(PartitionEnums partitionEnums) throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<addPartitionEnums(PartitionEnums partitionEnums = " + partitionEnums
							+ ")");
		if (!partitionEnumsList.contains(partitionEnums))
		{
			partitionEnumsList.add(partitionEnums);
			return;
		}
		final Object args[] = {partitionEnums.getName(), name, "Exception while trying to add partitionEnums to Model."};
		final LocalizedMessage lm = new LocalizedMessage("CFG_PARTITIONENUMS_ALREADY_EXISTS_IN_MODEL", args);
		throw new ConfigurationException(lm);
	}


	/**
	 * Add a PartitionExtensions to the model.
	 * 
	 * @param partitionExtensions
	 *            PartitionExtensions to be added.
	 * @exception ConfigurationException
	 *                Exception if it already exists.
	 */
	public void addPartitionExtensions(PartitionExtensions partitionExtensions)
					throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<addPartitionExtensions(PartitionExtensions partitionExtensions = "
							+ partitionExtensions + ")");
		if (!partitionExtensionsList.contains(partitionExtensions))
		{
			partitionExtensionsList.add(partitionExtensions);
			return;
		}
		final Object args[] = {partitionExtensions.getName(), name, "Exception while trying to add Partition Extensions to Model."};
		final LocalizedMessage lm = new LocalizedMessage("CFG_PARTITIONEXTENSIONS_ALREADY_EXISTS_IN_MODEL", args);
		throw new ConfigurationException(lm);
	}


	/**
	 * Remove a PartitionClassInformation from the model list.
	 * 
	 * @param partitionClassInformation
	 *            to be removed
	 * @exception ConfigurationException
	 *                Exception if it does not exist
	 */
	public void removePartitionClassInformation(
					PartitionClassInformation partitionClassInformation)
					throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<removePartitionClassInformation(PartitionClassInformation partitionClassInformation = "
							+ partitionClassInformation + ")");
		if (partitionClassInformationList.contains(partitionClassInformation))
		{
			// Removes the first element equal to the argument; the contains check above ensures
			// one exists.
			partitionClassInformationList.remove(partitionClassInformation);
			return;
		}
		final Object args[] = {partitionClassInformation.getName(),
			name,
			"Exception while trying to remove PartitionClassInformation from Model."};
		final LocalizedMessage lm = new LocalizedMessage(
						"CFG_PARTITIONCLASSES_DOES_NOT_EXIST_IN_MODEL", args);
		throw new ConfigurationException(lm);
	}


	/**
	 * Remove a PartitionEnums from the model list.
	 * 
	 * @param partitionEnums
	 *            to be removed
	 * @exception ConfigurationException
	 *                Exception if PartitionEnums does not exist
	 */
	public void removePartitionEnums(PartitionEnums partitionEnums)
					throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<removePartitionEnums(PartitionEnums partitionEnums = "
							+ partitionEnums + ")");
		if (partitionEnumsList.contains(partitionEnums))
		{
			partitionEnumsList.remove(partitionEnums);
			return;
		}
		final Object args[] = {partitionEnums.getName(),
			name,
			"Exception while trying to remove PartitionEnums from Model."};
		final LocalizedMessage lm = new LocalizedMessage(
						"CFG_PARTITIONENUMS_DOES_NOT_EXIST_IN_MODEL", args);
		throw new ConfigurationException(lm);
	}
	

	/**
	 * Remove a PartitionExtensions from the model list.
	 * 
	 * @param partitionExtensions
	 *            to be removed
	 * @exception ConfigurationException
	 *                Exception if PartitionExtensions does not exist
	 */
	public void removePartitionExtensions(PartitionExtensions partitionExtensions)
					throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<removePartitionExtensions(PartitionExtensions partitionExtensions = "
							+ partitionExtensions + ")");
		if (partitionExtensionsList.contains(partitionExtensions))
		{
			partitionExtensionsList.remove(partitionExtensions);
			return;
		}
		final Object args[] = {partitionExtensions.getName(),
			name,
			"Exception while trying to remove PartitionExtensions from Model."};
		final LocalizedMessage lm = new LocalizedMessage(
						"CFG_PARTITIONEXTENSIONS_DOES_NOT_EXIST_IN_MODEL", args);
		throw new ConfigurationException(lm);
	}
	

	/**
	 * @return The List of PartitionClassInformation objects under this model.
	 */
	public List getPartitionClassInformationList()
	{
		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			final StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, partitionClassInformationList);
			LOGGER.debug("<<getPartitionClassInformationList(), returning = " + sb.toString());
		}
		// The live list is returned, not a copy, so additions through it skip the duplicate check
		// in addPartitionClassInformation.
		return partitionClassInformationList;
	}


	/**
	 * @return The List of PartitionEnums objects under this model.
	 */
	public List getPartitionEnumsList()
	{
		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			final StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, partitionEnumsList);
			LOGGER.debug("<<getPartitionEnumsList(), returning = " + sb.toString());
		}
		return partitionEnumsList;
	}
	
	
	/**
	 * @return The List of PartitionExtensions objects under this model.
	 */
	public List getPartitionExtensionsList()
	{
		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			final StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, partitionExtensionsList);
			LOGGER.debug("<<getPartitionExtensionsList(), returning = " + sb.toString());
		}
		return partitionExtensionsList;
	}


	/**
	 * Add a XmlElementLink entry to the list.
	 * 
	 * @param xmlElementLink
	 */
	public void addElementLink(XmlElementLink xmlElementLink)
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<addElementLink(XmlElementLink xmlElementLink = " + xmlElementLink + ")");

		// No duplicate check here, unlike the partition lists; the same link can be added more
		// than once.
		elementLinks.add(xmlElementLink);
	}


	/**
	 * @return the List of XmlElementLink entries.
	 */
	public List getElementLinks()
	{
		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			final StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, elementLinks);
			LOGGER.debug("<<getElementLinks(), returning = " + sb.toString());
		}
		return elementLinks;
	}
	
	
	/**
	 * Add Enum information to the first PartitionEnums of the model.
	 * 
	 * @param enumInfo EnumInformation
	 * @throws ConfigurationException 
	 */
	public void add(EnumInformation enumInfo) throws ConfigurationException
	{
		List partitionEnumsList = getPartitionEnumsList();
		// New enums always go to the first PartitionEnums added; with none present the call fails
		// instead of creating one.
		if (partitionEnumsList.size() > 0)
		{
			PartitionEnums enums = (PartitionEnums)getPartitionEnumsList().get(0);
			enums.addEnum(enumInfo);
		}
		else
		{
			// The message key is passed directly as the exception text here, without a
			// LocalizedMessage or arguments.
			throw new ConfigurationException("CFG_PARTITIONENUMS_DOES_NOT_EXIST_IN_MODEL");
		}
	}
	
	public String toString()
	{
		// The model line and the four list dumps are appended after the superclass text.
		final StringBuffer sb = new StringBuffer(super.toString());

		// A model without a neighbourhood prints "<null>" instead of calling getName, which would
		// fail on null.
		if (neighbourhood == null)
			sb.append("Model: " + this.name + "  " + "<null>" + "\n");
		else
			sb.append("Model: " + this.name + "  " + neighbourhood.getName() + "\n");
		PrintArrayList.print(sb, partitionClassInformationList);
		PrintArrayList.print(sb, partitionEnumsList);
		PrintArrayList.print(sb, partitionExtensionsList);
		PrintArrayList.print(sb, elementLinks);

		return sb.toString();
	}
}
