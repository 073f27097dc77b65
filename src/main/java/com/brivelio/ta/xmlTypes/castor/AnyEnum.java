/*
 * Plain holder of an enum's XML data. Each property is a field with a getter and a setter and no
 * other logic, so the object carries only what is set on it. isEditable is the one property that
 * also records whether it was set at all.
 */
package com.brivelio.ta.xmlTypes.castor;

/**
 * XML form of a kernel TaEnum: its full id or instance name, the domain's description, subsets
 * and subset infos, and optionally all the domain's instances.
 */
public class AnyEnum {
    private EnumFullID fullid;
    private String instanceName;
    /**
     * Kept as a Boolean so that null means not set. setIsEditable boxes the given value, and
     * deleteIsEditable returns the field to null.
     */
    private Boolean isEditable;
    private String domainDescription;
    private EnumSubsets subsets;
    private EnumInstances instances;
    private EnumSubsetInfos subsetInfos;

    public EnumFullID getFullid() { return fullid; }
    public void setFullid(EnumFullID fullid) { this.fullid = fullid; }

    public String getInstanceName() { return instanceName; }
    public void setInstanceName(String instanceName) { this.instanceName = instanceName; }

    public boolean hasIsEditable() { return isEditable != null; }
    /**
     * Reads as false both when the value is unset and when it is set to false. Callers that must
     * tell these apart check hasIsEditable first.
     */
    public boolean getIsEditable() { return isEditable != null && isEditable; }
    public void setIsEditable(boolean isEditable) { this.isEditable = isEditable; }
    public void deleteIsEditable() { this.isEditable = null; }

    public String getDomainDescription() { return domainDescription; }
    public void setDomainDescription(String domainDescription) { this.domainDescription = domainDescription; }

    public EnumSubsets getSubsets() { return subsets; }
    public void setSubsets(EnumSubsets subsets) { this.subsets = subsets; }

    public EnumInstances getInstances() { return instances; }
    public void setInstances(EnumInstances instances) { this.instances = instances; }

    public EnumSubsetInfos getSubsetInfos() { return subsetInfos; }
    public void setSubsetInfos(EnumSubsetInfos subsetInfos) { this.subsetInfos = subsetInfos; }
}
