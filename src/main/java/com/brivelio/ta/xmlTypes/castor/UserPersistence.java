package com.brivelio.ta.xmlTypes.castor;

import com.brivelio.ta.xmlTypes.castor.types.TALockPolicy;

/**
 * A user persistence (UserPersistence element): a named local persistence with its locking policy
 * given as the lockingpolicy attribute.
 */
public class UserPersistence {
    private String name;
    /**
     * Null when unset. Otherwise it holds one of the TALockPolicy constants, whose XML text is,
     * for example, "optimistic".
     */
    private TALockPolicy lockingpolicy;
    private String description;
    /**
     * The Local element. Null until set.
     */
    private BasePersistence local;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public TALockPolicy getLockingpolicy() { return lockingpolicy; }
    public void setLockingpolicy(TALockPolicy lockingpolicy) { this.lockingpolicy = lockingpolicy; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public BasePersistence getLocal() { return local; }
    public void setLocal(BasePersistence local) { this.local = local; }
}
