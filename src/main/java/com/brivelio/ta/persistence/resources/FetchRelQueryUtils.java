/*
 * Adds the attributes of one exact class, taken from its class information, to an SQL statement
 * being built for the given query type.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationHelper;

class FetchRelQueryUtils {

    static void applyFetchRelJoin(SQLStatement sqlStatement, RelJoinInformation relJoinInformation, int exactClassId,
            int queryType) {
        
        // The class information for this exact class id is what the builder reads to add
        // attributes to the statement.
        ClassInformation ci = ClassInformationHelper.getClassInformation(exactClassId);
        
        SQLStatementBuilder.addSQLStatementAttributes(ci, queryType, sqlStatement, null, true);
    }
    
}
