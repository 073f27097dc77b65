package com.brivelio.ta.xmlTypes.castor;

/**
 * A local persistence (Local element) and its database resource.
 */
public class BasePersistence {
    /**
     * Null until set, and nothing here creates a default resource, so callers must check for null.
     */
    private PersistenceResource resource;

    public PersistenceResource getResource() { return resource; }
    public void setResource(PersistenceResource resource) { this.resource = resource; }
}
