package com.brivelio.ta.xmlTypes.castor;

/**
 * Where a model association is persisted (Persistence element); its choice element stands
 * directly inside it.
 */
public class BaseApplicationPersistenceInstance {
    /**
     * Null until set, so callers must check it before reaching getLocal.
     */
    private BaseApplicationPersistenceInstanceChoice baseApplicationPersistenceInstanceChoice;

    public BaseApplicationPersistenceInstanceChoice getBaseApplicationPersistenceInstanceChoice() {
        return baseApplicationPersistenceInstanceChoice;
    }
    public void setBaseApplicationPersistenceInstanceChoice(BaseApplicationPersistenceInstanceChoice choice) {
        this.baseApplicationPersistenceInstanceChoice = choice;
    }
}
