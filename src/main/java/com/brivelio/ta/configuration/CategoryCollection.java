package com.brivelio.ta.configuration;

import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The collection of Categories.
 * 
 *
 */
class CategoryCollection extends ConfigurationElementList {
    /** Used to write log. */
    private static final Logger LOGGER = Logger
            .getLogger(com.brivelio.ta.util.LogUtils
                    .loggerName(CategoryCollection.class.getName()));

    /**
     * Returns a Category by name.
     * @param name The name of the Category required.
     * @return The Category if found null otherwise.
     */
    Category getCategory(String name) {
        Category category = null;

        // Linear search by exact, case-sensitive name; the first match wins if names repeat.
        List list = getList();

        for (int i = 0; i < list.size(); i++) {
            Category candidate = (Category) list.get(i);

            if (candidate.getName().equals(name)) {
                category = candidate;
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
	 * Add the category to the collection.
	 * @param category The category be added.
	 * @throws ConfigurationException - if the category cannot be added.
	 */
    void addCategory(Category category) throws ConfigurationException {
        // Any duplicate check is left to the add of the parent list.
        add(category);
    }

    /**
     * Remove the category from the collection and from its neighbourhood.
     * @param category The category to be removed.
     * @throws ConfigurationException - if the category cannot be removed.
     */
    void removeCategory(Category category) throws ConfigurationException {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<removeCategory(Category category = " + category
                    + ")");
        }

        List categories = getList();

        // Not being in the list is not an error here, but the neighbourhood is still told to
        // remove the element.
        categories.remove(category);
        // A category whose neighbourhood is null throws NullPointerException after it has already
        // left the list.
        category.getNeighbourhood().removeElement(category);
    }

    /**
	 * Returns the key for using as error message while adding a category to
	 * collection.
	 */
    String getAddingErrorKey() {
        return "CFG_CATEGORY_ALREADY_IN_CONFIG";
    }
}
