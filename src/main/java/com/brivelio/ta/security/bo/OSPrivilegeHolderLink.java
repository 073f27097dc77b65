/*
 * Stores one directed link between two privilege holders as a persistent entity: a from holder, a
 * to holder, an optional key of at most 50 characters and a relationship type. Callers can read
 * each endpoint directly through the Item getters, or through the deprecated getters as a Rel
 * reference built from the field's name. The long constants are relationship codes, and getClassId
 * reports the class number used by the BusinessEntity base.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.enums.PrivHoldRelType;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.util.LogUtils;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;

/**
 * This class links Privilege Holders to other Holders, e.g. a user or a group
 * belonging to groups.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSPVHDLK")
@Published
@MetaData
@Caption(description = "Privilege Holder Link class, used to create relationships between PrivilegeHolders")
public class OSPrivilegeHolderLink extends BusinessEntity {

    /**
     * Statistics logger, named by LogUtils from this class's fully qualified name.
     */
    static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(OSPrivilegeHolderLink.class.getName()));

    /**
     * Fixed class number that getClassId returns; OSRole uses 1022 for its own.
     */
    public static final int CLASSID = 1025;

    /**
     * The Size check accepts null and lengths from 0 to 50, so a 51-character key fails validation
     * with 50 put in place of {max} in the message.
     */
    @Caption(displayName = "AltKey", description = "Privilege Link key ")
    @Size(max = 50, message = "The altKey must be less than {max} characters")
    private String altKey;

    @Caption(displayName = "RelType", description = "Privilege Relationship type ")
    private TaEnum<PrivHoldRelType> relType;

    /**
     * Both endpoints are many-to-one, so one holder can appear in many links on either side.
     */
    @ManyToOne
    @Caption(displayName = "fromHolder", description = "Links PrivilegeHolders to other Privilege Holders (Users to Groups, Groups to Groups, etc). ")
    private OSPrivilegeHolder fromHolder;

    @ManyToOne
    @Caption(displayName = "toHolder", description = "Links PrivilegeHolders to other Privilege Holders (Users to Groups, Groups to Groups, etc). ")
    private OSPrivilegeHolder toHolder;


    @Transient
    static final long serialVersionUID = 2463567819291787234L;

    /**
     * These codes are not contiguous: the first six run from 32800000 to 32800005, and the
     * default-group code jumps to 32800012.
     */
    @Transient
    public final static long E_REL_UNKNOWN = 32800000L;

    @Transient
    public final static long E_REL_SUPERVISES = 32800001L;

    @Transient
    public final static long E_REL_USER_MEMBEROF = 32800002L;

    @Transient
    public final static long E_REL_GROUP_MEMBEROF = 32800003L;

    @Transient
    public final static long E_REL_ROLE_MEMBEROF = 32800004L;

    @Transient
    public final static long E_REL_USER_DEFAULT_ROLE = 32800005L;

    @Transient
    public final static long E_REL_DEFAULT_GROUP = 32800012L;


    /**
     * A new link starts with no key and no endpoints, and relType keeps its default null.
     */
    public OSPrivilegeHolderLink() {
        super();
        this.altKey = null;
        this.fromHolder = null;
        this.toHolder = null;

    }


    public String getAltKey() {
        return this.altKey;
    }

    /**
     * @param altkey {@link #altKey}
     */
    public void setAltKey(String altkey) {
        this.altKey = altkey;
    }

    public TaEnum<PrivHoldRelType> getRelType() {
        return this.relType;
    }

    /**
     * @param reltype {@link #relType}
     */
    public void setRelType(TaEnum<PrivHoldRelType> reltype) {
        this.relType = reltype;
    }

    /**
     * Builds a Rel through RelRef from this entity and the literal field name, unlike
     * getFromHolderItem, which returns the stored holder directly.
     */
    @Deprecated
    public Rel<OSPrivilegeHolder> getFromHolder() {
        return RelRef.create(this, "fromHolder");
    }


    /**
     * This is null for a link made by the no-argument constructor, since this class declares no
     * setter for either holder.
     */
    public OSPrivilegeHolder getFromHolderItem() {
        return this.fromHolder;
    }


    @Deprecated
    public Rel<OSPrivilegeHolder> getToHolder() {
        return RelRef.create(this, "toHolder");
    }

    public OSPrivilegeHolder getToHolderItem() {
        return this.toHolder;
    }


    /**
     * The result is the constant 1025 for every instance, not a stored value.
     */
    @Override
    public int getClassId() {
        return CLASSID;
    }




}
