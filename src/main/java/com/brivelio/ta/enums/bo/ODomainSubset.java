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

import javax.validation.constraints.Size;

/**
 * ODomainSubset
 * 
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("ODSB")
@Published
@MetaData
@Caption ( description="DomainSubset.  A named subset of the Enum Instances of a Domain.")
public class ODomainSubset extends BusinessEntity  {   

    // Class id for this entity; getClassId returns the same literal, so both must change together.
    public static final int CLASSID = 102;

    /**
     * Description of the Subset.
     */
    @Size(message = "The description must be less than {max} characters", max = 255)
    @Caption ( description="Description of the Subset.", displayName="Description")
    private String description;

    /**
     * Details whether the Subset may be edited.
     */
    @Caption ( description="Details whether the Subset may be edited.", displayName="IsEditable")
    private boolean isEditable;

    /**
     * Text name of the Subset.
     */
    @Size(message = "The name must be less than {max} characters", max = 100)
    @Caption ( description="Text name of the Subset.", displayName="Name")
    private String name;

    /**
     * Links Subsets to the Domain.
     */
    @ManyToOne
    @Caption ( description="Links Subsets to the Domain.", displayName="sDom")
    private ODomain sDom;

    /**
     * Links the Subset to its Subset Instances.
     */
    @OneToMany(mappedBy="dSubset")
    @Caption ( description="Links the Subset to its Subset Instances.", displayName="sInsts")
    private List<OSubsetInstance> sInsts;

    public String getDescription() {
        return description;
    }

    // The 255-character @Size limit is checked only when the entity is validated; this setter
    // takes any length.
    public void setDescription(String description) {
        this.description = description;
    }

    // The field defaults to false until set.
    public boolean getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public String getName() {
        return name;
    }

    // The 100-character @Size limit is checked only at validation, not here.
    public void setName(String name) {
        this.name = name;
    }

    // Returns a relation reference keyed by the field name "sDom", so renaming the field breaks
    // this lookup.
    public @Deprecated Rel<ODomain> getSDom() {
        return RelRef.create(this, "sDom");
    }

    // Sets only this side of the link.
    public void setSDom(ODomain sDom) {
        this.sDom = sDom;
    }

    // The linked domain itself, unlike getSDom's reference; null when no domain is set.
    public ODomain getSDomItem() {
        return sDom;
    }

    // The "sInsts" name must match the field, which is the inverse side mapped by
    // OSubsetInstance.dSubset.
    public @Deprecated Rel<OSubsetInstance> getSInsts() {
        return RelRef.create(this, "sInsts");
    }

    // The field is never assigned in this class, so this is null unless it is filled from outside.
    public List<OSubsetInstance> getSInstsList() {
        return sInsts;
    }

    // Prints only the domain's oid, or null, to avoid following the link into the related object.
    public String toString () {   
        // super.toString() sits between name and sDom. sInsts goes through the list's toString,
        // which calls toString on each instance.
        String toStr =   Ta.LS + "        -->ODomainSubset" +
            Ta.LS + "    description[" + description + "]" +
            Ta.LS + "    isEditable[" + isEditable + "]" +
            Ta.LS + "    name[" + name + "]" + "" + super.toString() + Ta.LS +
            "    sDom[" + (sDom == null ? null : sDom.getOid()) + "]" + Ta.LS +
            "    sInsts[" + sInsts + "]";
        return (toStr);
    }    

    // Returns CLASSID, 102.
    @Override
    public int getClassId() {
        return CLASSID;
    }
}
