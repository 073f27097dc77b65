/*
 * Records, for each class id, which column names are duplicated and the alias each should be read
 * under. updateDuplicatesMap fills it, and isDuplicate and getAliasForDuplicate read it. Column
 * names and aliases are stored upper-cased, and lookups upper-case the attribute name, so matching
 * ignores case.
 */
package com.brivelio.ta.persistence.resources;

import java.util.HashMap;
import java.util.Map;

public class DuplicatesMap {
    private Map duplicatesMap = new HashMap();
    private int mainclassId = -1;

    public DuplicatesMap (int classId) {
        mainclassId = classId;
    }
    
    private DuplicatesMap() {
        
    }

    public void updateDuplicatesMap(int classId, SqlField sqlField) {
        Integer classInteger = classId;
        Map fieldDuplicates = null;
        if (duplicatesMap.containsKey(classInteger)) {
            fieldDuplicates = (Map)duplicatesMap.get(classInteger);
        } else {
            fieldDuplicates = new HashMap();
        }
        // A second call for the same column of the same class replaces the earlier alias.
        fieldDuplicates.put(sqlField.getColumnName().
                toUpperCase(),sqlField.getColumnAlias().toUpperCase());
        duplicatesMap.put (classInteger, fieldDuplicates);
    }

    public boolean isDuplicate (int classId, String attributeName) {
        boolean isDuplicate = false;
        Integer classInteger = classId;
        if (duplicatesMap.containsKey(classInteger)) {
            Map classIds = (Map)duplicatesMap.get(classInteger);
			attributeName = attributeName.toUpperCase();
            if (classIds.containsKey(attributeName)) {
                isDuplicate = true;
            }
        }
        return isDuplicate ;
    }

    public String getAliasForDuplicate (int classId, String attributeName) {
        if (isDuplicate(classId, attributeName)) {
            Map fieldsMap = (Map) duplicatesMap.get(classId);
			attributeName = attributeName.toUpperCase();
			return (String)(fieldsMap.get(attributeName));
        }
        // A name that is not a duplicate comes back in its original case, whereas a duplicate
        // returns the stored upper-cased alias.
        return attributeName;
    }
    
    public int getMainClassID() {
        return mainclassId;
    }


}
