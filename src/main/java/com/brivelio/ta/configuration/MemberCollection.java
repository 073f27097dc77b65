/*
 * Answers property and category lookups for named members of one kind, where a member's categories
 * come from its own container and also from any configuration groups that list it. Subclasses
 * supply the member class, the no-category message key and the lookup from name to container; the
 * final methods build on those three. Each lookup tries the member's own container first and falls
 * back to the groups from getConfiguration().getGroupArray(), scanned in array order, so the first
 * matching group wins. An unknown member or an unresolvable category ends in a
 * ConfigurationException carrying a LocalizedMessage.
 */
package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

abstract class MemberCollection extends CategoryContainerMap
{

	private final static Logger LOGGER  = Logger.getLogger(LogUtils.loggerName(MemberCollection.class.getName()));


	MemberCollection(Configuration configuration)
	{
		super(configuration);
	}


	/**
	 * Passed to Group.findMember in the group scans to pick out this collection's kind of member,
	 * so a same-named member of another kind in a group is not matched.
	 */
	abstract Class  getMemberClassType();


	/**
	 * Message key for the exception getProperties throws when the category is found neither on the
	 * member nor in any group that holds the member.
	 */
	abstract String getNoCategoryErrorKey();


	/**
	 * Expected to return null for an unknown name; each public lookup below turns that null into a
	 * ConfigurationException with the no-such-member key.
	 */
	abstract ICategoryContainer getCategoryContainer(String name);


	/**
	 * This method returns the names of the Properties in the specified category for the specified
	 * member (Application/Technology).
	 * 
	 * @param memberName
	 * @param categoryName
	 * @return Property names
	 * @throws ConfigurationException
	 */
	final String[] getProperties(String memberName, String categoryName)
					throws ConfigurationException
	{
		// Stays null unless a category is resolved, so null at the check below covers both "no
		// category anywhere" and a category that yields no names.
		String[] propertyNames = null;

		ICategoryContainer theContainer = getCategoryContainer(memberName);
		if (theContainer == null)
		{
			final String extraInfo = "Exception while getting Properties for category " + categoryName + ".";
			final Object[] args = {memberName, extraInfo};
			throw new ConfigurationException(new LocalizedMessage(getNoSuchMemberErrorKey(), args));
		}

		// The member's own category takes precedence; groups are consulted only when it is
		// missing, and only if the container is an IGroupMember.
		Category theCategory = theContainer.getCategory(categoryName);
		if (theCategory != null)
		{
			propertyNames = theCategory.getPropertyNames();
		}
		else if (theContainer instanceof IGroupMember)
		{
			IGroupMember theMember = (IGroupMember) theContainer;
			theCategory = findCategoryInGroup(theMember.getName(), categoryName);
			if (theCategory != null)
			{
				propertyNames = theCategory.getPropertyNames();
			}
		}

		if (propertyNames == null)
		{
			// Argument order here is member, category, extra text, which the no-category message
			// key must expect.
			final String extraInfo = "Exception while trying to get Properties.";
			final Object[] objs = {memberName, categoryName, extraInfo};
			throw new ConfigurationException(new LocalizedMessage(getNoCategoryErrorKey(), objs));
		}

		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			final StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, propertyNames);
			LOGGER.debug("<<getProperties(String name = " + memberName + ", String category = "
							+ categoryName + "), returning = " + sb.toString());
		}

		return propertyNames;
	}


	/**
	 * This method returns the names of the Categories in the specified member (Application/
	 * Technology).
	 * 
	 * @param memberName
	 *            Name of the member
	 * @return Category names
	 * @throws ConfigurationException
	 *             Exception if member does not exist
	 * @see com.brivelio.ta.configuration.Category
	 */
	final String[] getCategories(String memberName) throws ConfigurationException
	{
		// Unlike getProperties, the category list merges both sources instead of falling back from
		// one to the other.
		final ICategoryContainer theContainer = getCategoryContainer(memberName);
		if (theContainer != null)
		{
			// The set removes names that appear both directly and in groups, e.g. direct {A, B}
			// plus group {B, C} gives the three names A, B, C.
			final Set categorySet = new HashSet();

			String[] categories = getDirectContainerCategories(theContainer);
			for (int i = 0; i < categories.length; i++)
			{
				categorySet.add(categories[i]);
			}
			categories = getIndirectContainerCategories(theContainer);
			for (int i = 0; i < categories.length; i++)
			{
				categorySet.add(categories[i]);
			}

			// HashSet gives no ordering, so callers should not rely on the order of the returned
			// names.
			categories = (String[]) categorySet.toArray(new String[0]);
			if (LOGGER.isEnabledFor(Level.DEBUG))
			{
				final StringBuffer sb = new StringBuffer("");
				PrintArrayList.print(sb, categories);
				LOGGER.debug("<<getCategories(), returning = " + sb.toString());
			}

			return categories;
		}

		final String extraInfo = "Exception while getting Categories.";
		final Object[] args = {memberName, extraInfo};
		throw new ConfigurationException(new LocalizedMessage(getNoSuchMemberErrorKey(), args));
	}


	/**
	 * This method checks if a Property exists in the specified category of the given Application/
	 * Technology. If it exists it returns the Property otherwise it creates and adds the Property
	 * to the category and returns it.
	 * 
	 * @param memberName
	 * @param categoryName
	 * @param propertyName
	 * @return Property
	 * @throws ConfigurationException
	 */
	final Property checkMemberProperty(String memberName, String categoryName, String propertyName)
					throws ConfigurationException
	{
		// Same fallback order as findMemberProperty: the member's own category first, then the
		// first group that holds both the member and the category.
		Category category = findCategory(memberName, categoryName);
		if (null == category)
		{
			category = findCategoryInGroup(memberName, categoryName);
		}

		if (null != category)
		{
			Property prop = category.getProperty(propertyName);
			if (prop == null)
			{
				// When the category came from a group, createProperty receives the group's
				// category object, so the new property is added there rather than on the member.
				prop = createProperty(category, propertyName);
			}
			if (LOGGER.isEnabledFor(Level.INFO))
			{
				LOGGER.info("<<checkMemberProperty(String name = " + memberName
								+ ", String categoryName = " + category + ", String propertyName = "
								+ propertyName + "), return = " + prop);
			}
			return prop;
		}
		final String extraInfo = "Exception while trying to check Member Property.";
		// Argument order is category then member, the reverse of the other error sites in this
		// class.
		final Object[] objs = {categoryName, memberName, extraInfo};
		throw new ConfigurationException(new LocalizedMessage("CFG_CATEGORY_NOT_IN_CONTAINER", objs));
	}


	/**
	 * This method returns the specified Property of the specified category for the given
	 * Application/ Technology, null if it doesn't exist.
	 * 
	 * @param memberName
	 * @param category
	 * @param property
	 * @return Property
	 */
	final Property findMemberProperty(String memberName, String category, String property)
					throws ConfigurationException
	{
		// A property on the member's own category wins; group categories are searched only when it
		// is absent, and null is returned if neither has it.
		Property prop = findProperty(memberName, category, property);
		if (prop == null)
		{
			prop = findPropertyInGroup(memberName, category, property);
		}
		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			LOGGER.debug("<<findMemberProperty(String name = " + memberName + ", String category = "
							+ category + ", String property = " + property + "), return = " + prop);
		}
		return prop;
	}


	public String getGroupForCategory(String appName, String categoryName)
					throws ConfigurationException
	{
		// Remains null both when the member holds the category itself and when no group supplies
		// it, so null does not distinguish these cases.
		String groupName = null;

		final ICategoryContainer theContainer = getCategoryContainer(appName);
		if (theContainer == null)
		{
			final String extraInfo = "Exception while getting Group for Category " + categoryName + ".";
			final Object[] args = {appName, extraInfo};
			throw new ConfigurationException(new LocalizedMessage(getNoSuchMemberErrorKey(), args));
		}

		Category category = theContainer.getCategory(categoryName);
		if (category == null)
		{
			if (theContainer instanceof IGroupMember)
			{
				Group[] groupArray = getConfiguration().getGroupArray();
				for (int i = 0; i < groupArray.length; i++)
				{
					// Groups are matched by member type and name, so the same name under another
					// member type does not count.
					final Class memberType = getMemberClassType();
					final Group group = groupArray[i];
					final IGroupMember gm = group.findMember(memberType, appName);
					if (gm != null)
					{
						int catCount = group.numberOfCategories();
						// The first group containing the member and having the requested category wins
						if (catCount > 0 && group.getCategory(categoryName) != null)
						{
							category = group.getCategory(categoryName);
							groupName = group.getName();
							break;
						}
					}
				}
			}
		}

		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getGroupForApplicationCategory(String appName = " + appName
							+ ", String categoryName = " + categoryName + "), return = "
							+ groupName);
		return groupName;
	}


	/*
	 * Private Methods
	 */


	private Category findCategoryInGroup(String name, String category) throws ConfigurationException
	{

		// Returns the category from the first group in array order that lists the member and
		// defines the category, or null if none does.
		final Group[] groupArray = getConfiguration().getGroupArray();
		final Class cls = getMemberClassType();

		for (int g = 0; g < groupArray.length; g++)
		{
			final Group group = groupArray[g];
			final IGroupMember gm = group.findMember(cls, name);
			if (gm != null)
			{
				final Category cat = group.getCategory(category);
				if (null != cat)
				{
					if (LOGGER.isEnabledFor(Level.INFO))
						LOGGER.info("<<findCategoryInGroup(String name = " + name
										+ ", String category = " + category + "), return = " + cat);
					return cat;
				}
			}
		}
		if (LOGGER.isEnabledFor(Level.INFO))
			if (LOGGER.isEnabledFor(Level.INFO))
				LOGGER.info("<<findCategoryInGroup(String name = " + name + ", String category = "
								+ category + "), return = null");
		return null;
	}


	private Property findPropertyInGroup(String name, String category, String property)
					throws ConfigurationException
	{
		Property prop = null;
		// Unlike findCategoryInGroup, a group whose category lacks the property does not end the
		// search; later groups holding the member are still tried.
		final Group[] groupArray = getConfiguration().getGroupArray();
		for (int g = 0; g < groupArray.length; g++)
		{
			final Group group = groupArray[g];
			final IGroupMember gm = group.findMember(getMemberClassType(), name);
			if (gm != null)
			{
				final Category cat = group.getCategory(category);
				if (null != cat)
				{
					prop = cat.getProperty(property);
					if (prop != null)
					{
						if (LOGGER.isEnabledFor(Level.DEBUG))
						{
							LOGGER.debug("<<findPropertyInGroup(String name = " + name
											+ ", String category = " + category
											+ ", String property = " + property + "), return = "
											+ prop);
						}
						return prop;
					}
				}
			}
		}

		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			LOGGER.debug("<<findPropertyInGroup(String name = " + name + ", String category = "
							+ category + ", String property = " + property + "), return = " + prop);
		}
		return prop;
	}


	private String[] getDirectContainerCategories(ICategoryContainer theContainer)
					throws ConfigurationException
	{
		String[] categories = null;

		// Assumes indices 0 to numberOfCategories()-1 are all valid for getCategory(int); an empty
		// container yields an empty array.
		final int size = theContainer.numberOfCategories();
		categories = new String[size];
		for (int i = 0; i < size; i++)
		{
			final Category category = theContainer.getCategory(i);
			final String categoryName = category.getName();
			categories[i] = categoryName;
		}

		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			final StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, categories);
			LOGGER.debug("<<getDirectContainerCategory(ICategory theContainer = " + theContainer
							+ "), returning = " + sb.toString());
		}

		return categories;
	}


	private String[] getIndirectContainerCategories(ICategoryContainer theContainer)
					throws ConfigurationException
	{
		final Set categorySet = new HashSet();

		// Containers that are not group members get no group categories, so an empty array is
		// returned.
		if (theContainer instanceof IGroupMember)
		{
			IGroupMember theMember = (IGroupMember) theContainer;
			Group[] groupArray = getConfiguration().getGroupArray();
			for (int i = 0; i < groupArray.length; i++)
			{
				int j;
				// Groups are matched by the container's runtime class here, not by
				// getMemberClassType.
				final Class memberType = theMember.getClass();
				final String name = theMember.getName();
				final Group group = groupArray[i];
				final IGroupMember gm = group.findMember(memberType, name);
				if (gm != null)
				{
					final int catCount = group.numberOfCategories();
					for (j = 0; j < catCount; j++)
					{
						final Category category = group.getCategory(j);
						categorySet.add(category.getName());
					}
				}
			}
		}

		final String[] categories = (String[]) categorySet.toArray(new String[0]);

		if (LOGGER.isEnabledFor(Level.DEBUG))
		{
			final StringBuffer sb = new StringBuffer("");
			PrintArrayList.print(sb, categories);
			LOGGER.debug("<<getIndirectContainerCategories(ICategoryContainer theContainer = "
							+ theContainer + "), returning = " + sb.toString());
		}

		return categories;
	}

}
