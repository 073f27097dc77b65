package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelException;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.DateTime;

import java.util.Map;

/**<p>
 * Interface which provides access to entity information needed by the persistence framework.
 */

interface PersistentEntity
{
    /**
     * get the id.
     *
     * @return id
     */
    Oid getOid();

    /**
     * get the BO implementation used.
     *
     * @return boImpl
     */
    BusinessEntity getBoImpl();

    /**
     * Declares only the checked exceptions listed here; implementations must wrap any other
     * failure.
     */
    void saveBO(BusinessEntity boe)
            throws PersistenceException,BOException;

    void saveRelAttribute(TaRel rel, RelInformation relType, WorkspaceClientImpl workspaceClientImpl)
            throws PersistenceException, RelException, TaException;

    void deleteRelAttribute(RelInformation relType, TaBusinessEntity newVal, WorkspaceClientImpl workspaceClient)
            throws PersistenceException;

    Map getRelAttributes();

    PersistenceMapper getPersistenceMapper();

    /**
     * The partition this entity is stored in, used by partition-aware reads and timestamps.
     */
    int getPartitionID();

    /**
     * Get the last update date of the given BO
     *
     * @return DateTime last update date
     * @throws BOException internal error
     */
    DateTime getLastUpdateDate() throws BOException;

    boolean isSaveBO();

    /**
     * hasSomethingToSave and updateControlFlagsOnly let the caller skip or narrow writes; their
     * combined meaning is fixed by the implementation.
     */
    boolean hasSomethingToSave();

    boolean updateControlFlagsOnly();
}
