package com.brivelio.ta.configuration;

/**
 * This interface provides an implementation independent mechanism
 * for different components to add categories to themselves 
 * and to query and remove them.
 */

 interface ICategoryContainer {

    /**
     * Add a category to this category container
     * 
     * @param c Category - the category to add to this
     * @exception com.brivelio.ta.configuration.ConfigurationException if the category
     *            cannot be added to this container
     */
    public void addCategory(Category c) throws ConfigurationException;
    
    /**
     * Remove a category from this category container
     * 
     * @param c Category - the category to remove from this
     */
    public void removeCategory(Category c) throws ConfigurationException;
    
    /**
     * Tests whether this category container contains the given category
     * 
     * @param c Category - the category being searched for
     * @return boolean - <code>true</code> if the category is contained
     *         in this container, <code>false</code> otherwise
     */
    public boolean containsCategory(Category c);

    /**
     * Return the number of categories belonging to the category container
     * 
     * @return int - the number of categories belonging to the category container
     */
    public int numberOfCategories();
    
    /**
	 * Returns the Category associated with the given index. 
	 * 
	 * @param i int - the index of the Category in the collection
	 * @return Category - the Category at index <code>i</code>
	 */
    public Category getCategory(int i) throws ConfigurationException;

    /**
	 * Returns the Category associated with the given name.
	 * 
	 * @param name String - the name of the Category that is searched for
	 * @return Category - the Category with name <code>name</code>
	 */
    public Category getCategory(String name) throws ConfigurationException;
}
