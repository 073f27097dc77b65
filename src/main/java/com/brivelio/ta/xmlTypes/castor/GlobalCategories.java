package com.brivelio.ta.xmlTypes.castor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Root element of an included, profile or database-held category file: a list of categories.
 */
public class GlobalCategories {
    private final List<Category> applicationCategory = new ArrayList<Category>();

    public Category[] getApplicationCategory() { return applicationCategory.toArray(new Category[0]); }
    public int getApplicationCategoryCount() { return applicationCategory.size(); }
    public void addApplicationCategory(Category value) { applicationCategory.add(value); }

    /** Replaces the whole list. */
    public void setApplicationCategory(Category[] values) {
        // Clearing first makes this a replace, not an append. A null array makes asList throw
        // NullPointerException after the list has already been emptied.
        applicationCategory.clear();
        applicationCategory.addAll(Arrays.asList(values));
    }
}
