package com.brivelio.ta.ws.composer.config;

import com.brivelio.ta.classinformation.ClassInformation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Configuration of one composed web service: its name, the most business entities one response
 * may hold, the entities left out (by the rel path they are reached through or by class name)
 * and the element names (aliases) used for entities and attributes. A name without an alias is
 * written as it is.
 */
public class WSComposerConfig {

    private String serviceName;

    /**
     * The limit is compared with the count before each entity is counted, so a limit of 2 with a
     * count starting at 0 lets three entities through.
     */
    private int maxNumberBos;

    /**
     * Matched as exact strings, so a path must be written as the marshaller builds it, e.g.
     * "orders/items" with no leading '/'.
     */
    private final Set<String> excludedRelPaths = new HashSet<String>();

    private final Set<String> excludedBOs = new HashSet<String>();

    private final Map<String, String> boAliases = new HashMap<String, String>();

    private final Map<String, String> attributeAliases = new HashMap<String, String>();

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getMaxNumberBos() {
        return maxNumberBos;
    }

    public void setMaxNumberBos(int maxNumberBos) {
        this.maxNumberBos = maxNumberBos;
    }

    /** Leaves out the entities reached through the given rel path (rel names joined by '/'). */
    public void excludeRelPath(String relPath) {
        excludedRelPaths.add(relPath);
    }

    /** Leaves out every entity of the named class (the class information name). */
    public void excludeBO(String boName) {
        excludedBOs.add(boName);
    }

    public boolean isBoExcluded(String relPath, ClassInformation classInformation) {
        // A null rel path (the root) skips only the path test; the class name test always applies,
        // so classInformation must not be null.
        return (relPath != null && excludedRelPaths.contains(relPath))
                || excludedBOs.contains(classInformation.getName());
    }

    public void setBOAliasName(String boName, String alias) {
        boAliases.put(boName, alias);
    }

    public String getBOAliasName(String boName) {
        String alias = boAliases.get(boName);
        // An alias that was never set, or was set to null, gives back the name unchanged.
        return alias != null ? alias : boName;
    }

    public void setAttributeAliasName(String boName, String attributeName, String alias) {
        // The key joins the entity and attribute names with '.', e.g. "Person.name".
        attributeAliases.put(boName + '.' + attributeName, alias);
    }

    public String getAttributeAliasName(String boName, String attributeName) {
        String alias = attributeAliases.get(boName + '.' + attributeName);
        return alias != null ? alias : attributeName;
    }
}
