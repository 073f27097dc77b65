package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;

/**
 * Presents sql object as SimpleSql object
 */
public interface SQL {

    /**
     * Create ISqlFragmentContainer instance to
     * track SQL query and parameters.
     *
     * @return ISqlFragmentContainer instance to
     * track SQL query and parameters.
     */
    ISqlFragmentContainer getSql();
}
