/*
 * Persistent link entity tying one ODomainSubset, many-to-one, to the OReturnsDInstances rows
 * whose sInst field points back here, one-to-many. Each relation is reached two ways: a deprecated
 * Rel handle built by RelRef from the field's name, or a plain accessor returning the field
 * itself.
 */
package com.brivelio.ta.enums.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.util.List;

/**
 * OSubsetInstance
 * 
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSIN")
@Published
@MetaData
@Caption ( description="SubsetInstance. Link table.  Links Subset to Subset Instances.")
public class OSubsetInstance extends BusinessEntity  {   

    // Numeric class identifier, 104, handed out by getClassId.
    public static final int CLASSID = 104;

    /**
     * Links Enum Subset to Subset Instances.
     */
    @ManyToOne
    @Caption ( description="Links Enum Subset to Subset Instances.", displayName="dSubset")
    private ODomainSubset dSubset;
    
    // The string names the dSubset field; keep the two in step if the field is renamed.
    public @Deprecated Rel<ODomainSubset> getDSubset() {
        return RelRef.create(this, "dSubset");
    }
    
    // Sets only this side of the link; no OReturnsDInstances list is changed here.
    public void setDSubset(ODomainSubset dSubset) {
        this.dSubset = dSubset;
    }
    
    public ODomainSubset getDSubsetItem() {
        return dSubset;
    }
    
    /**
     * Links Subset to Subet Instances.
     */
    @OneToMany(mappedBy="sInst")
    @Caption ( description="Links Subset to Subet Instances.", displayName="retrns")
    private List<OReturnsDInstances> retrns;
    
    
    public @Deprecated Rel<OReturnsDInstances> getRetrns() {
        return RelRef.create(this, "retrns");
    }
    
    // Returns the list as held, with no copy; nothing in this class assigns retrns, so it stays
    // null unless filled from outside.
    public List<OReturnsDInstances> getRetrnsList() {
        return retrns;
    }
    
    // Prints only the subset's oid, or null when unset, to keep output short, while retrns uses
    // the list's own toString.
    public String toString () {   
        String toStr =   Ta.LS + "        -->OSubsetInstance" + "" + super.toString() + Ta.LS +
            "    dSubset[" + (dSubset == null ? null : dSubset.getOid()) + "]" + Ta.LS +
            "    retrns[" + retrns + "]";
        return (toStr);
    }    

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
