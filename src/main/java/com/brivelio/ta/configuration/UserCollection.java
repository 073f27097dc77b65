package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** A collection of users. Users in this representation are little more than a
 *  name. */
class UserCollection extends MemberCollection 
{
	private static final Logger LOGGER =
		Logger.getLogger(LogUtils.loggerName(UserCollection.class.getName()));

	/** The key associated with the message informing the user that they are
	 *  trying to remove an User that does not exist. */
	private static final String NO_SUCH_MEMBER_ERROR_KEY = "CFG_NO_SUCH_USER";

	/** The key associated with the message informing the user that they are
	 *  trying to remove an User that exists in a User Group. */
	private static final String MEMBER_IN_GROUP_ERROR_KEY =
		"CFG_RM_USER_IN_GROUP";


	/** Constructs a User collection for the given configuration.
	 * @param configuration The configuration this User collection relates to. */
	UserCollection(Configuration configuration)
	{
		super(configuration);
	}


	/**
	 * This is the message key used when a user has no matching category.
	 */
	String getNoCategoryErrorKey()
	{
		return "CFG_NO_USER_CATEGORY";
	}


	/**
	 * The user is exposed as a category container for the base collection. An unknown name gives
	 * null.
	 */
	ICategoryContainer getCategoryContainer(String name)
	{ 
		return getUser(name);
	}


	/** Adds the supplied User to the collection.
	 * @param element The User to be added.
	 * @throws ConfigurationException if the collection already contains a User
	 * with the same name. */
	void addUser(User element) throws ConfigurationException 
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<addUser(User element= " +
				element + ")");

		add(element);
	}


	/** Removes the supplied User from the collection.
	 * @param element The User to be removed.
	 * @throws ConfigurationException When the supplied User cannot be
	 * removed. */
	void removeUser(User element) throws ConfigurationException 
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<removeUser(User element = " +
				element + ")");

		// The base class remove rejects a user that is absent or still in a group, using the keys
		// returned below.
		remove(element);
	}


	/** Gets the User with the specified name or null if there is no such User
	 *  with that name.
	 * @param name The name of the User to look for.
	 * @return The User with the specified name, or null if there is no such
	 * User with that name. */
	User getUser(String name)
	{
		// The lookup is by exact name in the base map. An unknown name, or a null one if the map
		// allows it, gives null.
		User user = (User)getMap().get(name);

		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getUser(String name = " +
				name + "), return = " + user);
		
		return user;
	}


	/**
	 * This tells the base class that the members of this collection are of type User.
	 */
	Class getMemberClassType() { return User.class; }


	String getAddingErrorKey()
	{
		// This is reported when the name is already in the configuration. It is specific to users,
		// unlike the key shared by the other collections.
		return "CFG_USER_ALREADY_IN_CONFIG";
	}


	String getNoSuchMemberErrorKey()
	{
		return NO_SUCH_MEMBER_ERROR_KEY;
	}


	String getMemberInAGroupErrorKey()
	{
		return MEMBER_IN_GROUP_ERROR_KEY;
	}

}
