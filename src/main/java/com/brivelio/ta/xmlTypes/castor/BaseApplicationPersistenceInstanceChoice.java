package com.brivelio.ta.xmlTypes.castor;

/**
 * The kind of persistence of a model association: Local is the one the framework runs.
 */
public class BaseApplicationPersistenceInstanceChoice {
    /**
     * Null until set; Local is the only kind this class holds.
     */
    private BasePersistence local;

    public BasePersistence getLocal() { return local; }
    public void setLocal(BasePersistence local) { this.local = local; }
}
