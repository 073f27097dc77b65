/*
 * Plain holder for one model association. It keeps single values for name, description, locking
 * policy and persistence, and a list of models that grows only through addModel, in the order
 * added.
 */
package com.brivelio.ta.xmlTypes.castor;

import com.brivelio.ta.xmlTypes.castor.types.TALockPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * A model association (ModelAssociation element): a named persistence unit with its locking
 * policy, the models it holds and where they are persisted.
 */
public class ApplicationSpecificModelAssociation {
    private String name;
    private String description;
    private TALockPolicy lockingPolicy;
    private final List<Model> model = new ArrayList<Model>();
    /**
     * Null until setPersistence is called; nothing here gives it a default.
     */
    private BaseApplicationPersistenceInstance persistence;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public TALockPolicy getLockingPolicy() { return lockingPolicy; }
    public void setLockingPolicy(TALockPolicy lockingPolicy) { this.lockingPolicy = lockingPolicy; }

    public Model[] getModel() { return model.toArray(new Model[0]); }
    /**
     * Reads the list by index without the array copy that getModel() makes. An index outside 0 to
     * getModelCount()-1 throws IndexOutOfBoundsException from the list.
     */
    public Model getModel(int index) { return model.get(index); }
    public int getModelCount() { return model.size(); }
    public void addModel(Model value) { model.add(value); }

    public BaseApplicationPersistenceInstance getPersistence() { return persistence; }
    public void setPersistence(BaseApplicationPersistenceInstance persistence) { this.persistence = persistence; }
}
