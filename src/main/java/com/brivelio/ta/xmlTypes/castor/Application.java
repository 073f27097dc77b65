/*
 * Plain holder for the parsed root element. Name and description are single values, while each
 * repeated element is kept in its own list that only grows through its add method, in the order
 * added. The array getters build a new array from the list on every call, so replacing entries of
 * that array leaves the application unchanged. The count methods give the list size without that
 * copy.
 */
package com.brivelio.ta.xmlTypes.castor;

import java.util.ArrayList;
import java.util.List;

/**
 * Root element of a configuration file: the application name, its categories, the category files
 * it includes, its model associations, user persistences and services. The XML binding of this
 * package is the Castor mapping .castor.xml beside these classes.
 */
public class Application {
    private String name;
    private String description;
    /**
     * Each list is created empty with the object and never replaced, so a getter returns an empty
     * array rather than null when nothing was added.
     */
    private final List<String> includeCategories = new ArrayList<String>();
    private final List<Category> applicationCategory = new ArrayList<Category>();
    private final List<ApplicationSpecificModelAssociation> modelAssociation = new ArrayList<ApplicationSpecificModelAssociation>();
    private final List<UserPersistence> userPersistence = new ArrayList<UserPersistence>();
    private final List<BaseServiceType> service = new ArrayList<BaseServiceType>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /**
     * toArray with a zero-length array returns an array sized to the list, in add order. For
     * example, after two addIncludeCategories calls the result holds both names in the order they
     * were added.
     */
    public String[] getIncludeCategories() { return includeCategories.toArray(new String[0]); }
    public int getIncludeCategoriesCount() { return includeCategories.size(); }
    public void addIncludeCategories(String value) { includeCategories.add(value); }

    public Category[] getApplicationCategory() { return applicationCategory.toArray(new Category[0]); }
    public int getApplicationCategoryCount() { return applicationCategory.size(); }
    public void addApplicationCategory(Category value) { applicationCategory.add(value); }

    public ApplicationSpecificModelAssociation[] getModelAssociation() {
        return modelAssociation.toArray(new ApplicationSpecificModelAssociation[0]);
    }
    public int getModelAssociationCount() { return modelAssociation.size(); }
    public void addModelAssociation(ApplicationSpecificModelAssociation value) { modelAssociation.add(value); }

    public UserPersistence[] getUserPersistence() { return userPersistence.toArray(new UserPersistence[0]); }
    public int getUserPersistenceCount() { return userPersistence.size(); }
    public void addUserPersistence(UserPersistence value) { userPersistence.add(value); }

    public BaseServiceType[] getService() { return service.toArray(new BaseServiceType[0]); }
    public int getServiceCount() { return service.size(); }
    public void addService(BaseServiceType value) { service.add(value); }
}
