package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Represents a user of the configuration. Users in this representation are
 *  little more than a name. */
class User extends ConfigurationElement implements IGroupMember, ICategoryContainer
{
	private static final Logger LOGGER =
		Logger.getLogger(LogUtils.loggerName(User.class.getName()));
	
	// The categories for this User implemented via an adapter of the
	// ICategoryContainer.
	private CategoryContainerAdapter categories =
		new CategoryContainerAdapter(this); 
		
		
	// Holds the element references that relate to this User
	public ArrayList elementList = new ArrayList();

	public User()
	{
		super();
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<User(), returning  this = " + this);
	}


	/** Constructs a User with the specified name.
	 * @param name The name of the object under construction. */
	public User(String name)
	{
		super(name);
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<User(String name = " +
				name +
				"), returning  this = " + this);
	}


	public User(String name, Neighbourhood neighbourhood)
	{
		super(name, neighbourhood);
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<User(String name = " +
				name +
				", Neighbourhood neighbourhood = " +
				neighbourhood + "), returning  this = " + this);
	}


	/** Adds the specified Category to this User's set of Categories.
	 * @param c The Category to add to this User's set of categories.
	 * @throws ConfigurationException just in case something goes wrong. */
	public void addCategory(Category c) throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<addCategory(Category c = " + c + ")");

		categories.addCategory(c);
	}


	/** Remove the specified Category from this User's set of Categories.
	 * @param c The Category to remove from this User's set of categories.
	 * @throws ConfigurationException Just in case something goes wrong. */
	public void removeCategory(Category c) throws ConfigurationException
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<removeCategory(Category c = " + c + ")");

		categories.removeCategory(c);
	}


	/** Determines if this User already contains the specified Category.
	 * @param c The category to check against this User's set of Categories.
	 * @return true when this User contains the specified Category, otherwise
	 * false. */
	public boolean containsCategory(Category c)
	{
		// The log message calls containsCategory a second time, so the check runs twice when INFO
		// is on.
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<containsCategory(Category c = " +
				c + "), return = " + categories.containsCategory(c));

		return categories.containsCategory(c);
	}


	/** Tells you how many Categories this User is associated with.
	 * @return An int telling you how many Categories this User is associated
	 * with. */
	public int numberOfCategories()
	{
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<numberOfCategories(), return = " +
				categories.numberOfCategories());
				
		return categories.numberOfCategories();
	}


	/** Gets the ith category associated with this User.
	 * @param i The index of the Category to get.
	 * @return The ith category in this User's set of Categories.
	 * @throws ConfigurationException when the ith category cannot be
	 * retrieved. */
	public Category getCategory(int i) throws ConfigurationException
	{
		// When INFO is on, the lookup runs once for the log. If it throws, the exception comes
		// from building the log message, and the return is never reached.
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getCategory(int i = " +
				i + "), return = " + categories.getCategory(i));

		return categories.getCategory(i);
	}


	/** Gets the Category with the specified name.
	 * @param name The name of the Category to retrieve.
	 * @return The Category with the specified name.
	 * @throws ConfigurationException when the Category with the specified
	 * name cannot be retrieved. */
	public Category getCategory(String name) throws ConfigurationException
	{
		// This lookup also runs twice when INFO is on. Any exception surfaces while the log
		// message is being built.
		if (LOGGER.isEnabledFor(Level.INFO))
			LOGGER.info("<<getCategory(String name = " +
				name + "), return = " + categories.getCategory(name));

		return categories.getCategory(name);
	}
    
    
    /**
     * The output is the base text, the categories, the element list and a line separator.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        
        sb.append("categories = " + categories + sep);
        sb.append("elementList = ");
        
        PrintArrayList.print(sb, elementList);
    
        sb.append(sep);
        
        return sb.toString();
    }
}
