package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *  This class is the adapter class for ICategoryContainer, for user 
 *  ConfigurationElement to implement ICategoryContainer.
 *
 */
class CategoryContainerAdapter implements ICategoryContainer {
    /** Used to write logs. */
    private static final Logger LOGGER = Logger
            .getLogger(com.brivelio.ta.util.LogUtils
                    .loggerName(CategoryContainerAdapter.class.getName()));

    /**
     * Which ConfigurationElement contains the categories.
     */
    private ConfigurationElement container;

    /**
	 * The categories contained in the ConfigurationElement.
	 */
    private ArrayList categories;

    /**
     * Creates an adapter holding the categories of the given configuration element.
     */
    public CategoryContainerAdapter(ConfigurationElement element) {
        // Created before the log calls below, because logging "this" goes through toString, which
        // prints this list.
        categories = new ArrayList();

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER
                    .info("<<CategoryContainerAdapter(Configuration element = "
                            + element + ")");
        }

        // The container is used only for its name in error messages; a null container fails only
        // when building those messages.
        this.container = element;

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER
                    .info("<<CategoryContainerAdapter(Configuration element = "
                            + element + "), this = " + this + ")");
        }
    }
    /**
     * Add category to the adapter. If the category already exists,
     * an exception is thrown.
     */
    public void addCategory(Category c) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addCategory(Category c " + c + ")");
        }

        // Duplicates are found by equals on Category, not by name, so two distinct objects with
        // the same name can both be held.
        if (!categories.contains(c)) {
            categories.add(c);
        } else {
            String extraInfo = "Exception while trying to add category to Catergory Container Adapter";
            String catName = c.getName();
            // Arguments are the category name, the container name and the context text.
            Object[] info = { catName, this.container.getName(), extraInfo };

            LocalizedMessage message = new LocalizedMessage(
                    "CFG_CATEGORY_ALREADY_IN_CONTAINER", info);

            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(message.getMessage());
            }

            throw new ConfigurationException(message);
        }
    }

    /**
     * 	This method removes category from the configuration element.
     *	<br>
     * 	If the category does not exist in the element, throws exception.
     *
     * @param c - category to be removed
     * @throws ConfigurationException - Throws exception if category does not exist.
     */
    public void removeCategory(Category c) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeCategory(Category c " + c + ")");
        }

        // A null category is not found and then throws NullPointerException on c.getName when the
        // error message is built.
        if (categories.contains(c)) {
            categories.remove(c);
        } else {
            String extraInfo = "Exception while trying to remove category from Category Container Adapter.";
            Object[] args = { c.getName(), this.container.getName(), extraInfo };

            LocalizedMessage message = new LocalizedMessage(
                    "CFG_REMOVE_CATEGORY_NOT_IN_CONTAINER", args);

            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(message.getMessage());
            }

            throw new ConfigurationException(message);
        }
    }

    /**
     * 	This method returns true if the configuration element contains
     * 	the category object passed, and false otherwise.
     *
     * @param c - category being queried.
     * @return	true if the configuration element contains
     * 											the category being queried.
     */
    public boolean containsCategory(Category c) {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<containsCategory(Category c = " + c
                    + "), return = " + categories.contains(c));
        }

        return categories.contains(c);
    }

    /**
     * 	This method returns the number of category objects
     * 	associated with this element.
     *
     * @return the number of category objects
     * 									associated with this element.
     */
    public int numberOfCategories() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<numberOfCategories(), return = "
                    + categories.size());
        }

        return categories.size();
    }

    /**
     * 	This method returns category at a given
     * 	index associated with this configuration element.
     *
     * @param i - the index of the required category
     * @return the required category.
     * @throws ConfigurationException - if there was a problem getting the category.
     */
    public Category getCategory(int i) throws ConfigurationException {
        // Only the upper bound is checked; a negative index falls through to ArrayList.get, which
        // throws IndexOutOfBoundsException. For example, with 2 categories, i=2 gives the
        // localized error with args (2, 2, ...).
        if (i >= categories.size()) {
            String extraInfo = "Exception while trying to get Category on Category Container Adapter";

            Object[] args = new Object[3];
            // The requested index and the current size are passed so the message can show both.
            args[0] = Integer.valueOf(i);
            args[1] = Integer.valueOf(categories.size());
            args[2] = extraInfo;

            LocalizedMessage lm = new LocalizedMessage(
                    "CFG_CATEGORY_CONTAINER_OVERFLOW", args);

            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error(lm.getMessage());
            }

            throw new ConfigurationException(lm);
        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<getCategory(int i = " + i + "), return = "
                    + categories.get(i));
        }

        return (Category) categories.get(i);
    }

    /**
     * 	This method returns  a named category associated with this configuration element.
     *
     * @param name -     the name of the required category
     * 
     * @return - the required category.
     * 
     * @throws ConfigurationException - if there was a problem getting the category.
     */
    public Category getCategory(String name) throws ConfigurationException {
        Category category = null;

        for (int c = 0; c < categories.size(); c++) {
            // compareTo throws on a null name; a missing name returns null rather than throwing.
            if (((Category) categories.get(c)).getName().compareTo(name) == 0) {
                category = (Category) categories.get(c);
                break;
            }

        }

        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            LOGGER.debug("<<getCategory(String name = " + name
                    + "), return = " + category);
        }

        return category;
    }
    /**
    * Return the full description of the object.
    * 
    */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        PrintArrayList.print(sb, categories);
        // Uses a literal "\n", unlike the other toString methods, which use the platform
        // separator.
        sb.append("\n");

        return sb.toString();
    }
}
