package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelException;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.RelInformation;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Collects rel rows to write, for M:M rels and for 1X rels, and writes them in execute().
 */
interface PersistentRels {

    /**
     * Save rels information for M:M rels using taRel instead of boImpl.
     *
     * @param taRel   M:M rel
     * @param relInfo rel info
     */
    void saveMMRel(TaRel taRel, RelInformation relInfo) throws PersistenceException;

    /**
     * Delete rels information for M:M rels using taRel instead of boImpl.
     *
     * @param taRel   M:M rel
     * @param relInfo rel info
     */
    void deleteMMRel(TaRel taRel, RelInformation relInfo) throws PersistenceException, RelException;

    /**
     * Delete rels information for M:M rels using oid instead of boImpl.
     *
     * @param oid     bo oid
     * @param relInfo rel info
     */
    void deleteMMRel(Oid oid, RelInformation relInfo)
            throws PersistenceException, RelException;

    /**
     * Delete rels information for 1X rels using relInfo instead of boImpl.
     *
     * @param oid     bo oid
     * @param relInfo rel info
     */
    void delete1XRel(Oid oid, RelInformation relInfo)
            throws PersistenceException, RelException;


    /**
     * Save rel information to DB.
     *
     * @param con          database connection
     * @param artifactRels related business entities per business entity
     */
    public void execute(Connection con, Map<BusinessEntity, List<BusinessEntity>> artifactRels)
            throws PersistenceException, ClassInformationException;

    /**
     * Reset cached resources, if any, to their initial state.
     */
    void reset();

}
