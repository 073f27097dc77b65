/*
 * Holds one data partition's enabled flag, id, name, profile and owner link, each accessor handing
 * a closure and a join point to EntityAspect advice while the plain field access sits in the
 * static *_aroundBody methods. Owner handling is layered: getOwner reads aliasOf through
 * getAliasOfItem, hasOwner tests getOwner, and setOwnerTo compares the current and new owner by
 * oid, locks both in the given Workspace, commits the locks, then changes the aliasOf relation and
 * saves both owners. getAliasNames and getAliasIDs walk the inverse aliases list into fresh lists.
 * The join-point descriptions are static and built once by ajc$preClinit when the class loads.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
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
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * A data partition (model partitioning). Rows of partitioned entities carry the partition id; a
 * disabled partition may be owned by an enabled one, whose aliases it then is: reads in the owner
 * also see the rows of its aliases. Ownership is one level deep.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSPARTIT")
@Published
@MetaData
@Caption(description = "Partition, used to separate the data of Servicing Companies.")
public class OSPartition extends BusinessEntity {
    /**
     * Logger named by LogUtils.loggerNameStats from this class's name; it is assigned in the
     * static block after the join-point fields.
     */
    static final Logger STATS;
    @Transient
    static final long serialVersionUID = 4466839152713820473L;
    /**
     * Fixed class number returned by getClassId.
     */
    public static final int CLASSID = 1030;

    @Caption(displayName = "Enabled", description = "Flag indicating if the partition is in use. ")
    private boolean enabled;
    @Caption(displayName = "Id", description = "Partition ID, the value held in the PARTITIONID column of partitioned data. ")
    private int id;
    @Caption(displayName = "Name", description = "Name of the partition. ")
    @Size(max = 60, message = "The name must be less than {max} characters")
    private String name;
    @Caption(displayName = "Profile", description = "Configuration profile used by the partition. ")
    @Size(max = 60, message = "The profile must be less than {max} characters")
    private String profile;
    /**
     * aliasOf and aliases are the two sides of one link: aliases is mapped by aliasOf, and
     * setOwnerTo changes only the aliasOf side.
     */
    @ManyToOne
    @Caption(displayName = "aliasOf", description = "Links a partition to the partition that owns it. ")
    private OSPartition aliasOf;
    @OneToMany(mappedBy = "aliasOf")
    @Caption(displayName = "aliases", description = "Links a partition to the partitions it owns. ")
    private List<OSPartition> aliases;

    /**
     * One static join-point description per advised member, all filled by ajc$preClinit: index 0
     * is the constructor and 1 to 17 are the advised methods in declaration order; getClassId has
     * none.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;

    static {
        // Runs first so that every ajc$tjp field is set before STATS is created or any instance is
        // built.
        ajc$preClinit();
        STATS = Logger.getLogger(LogUtils.loggerNameStats(OSPartition.class.getName()));
    }

    public OSPartition() {
        try {
            // Which before-advice call runs depends on whether EntityAspect.ajc$cflowCounter$0 is
            // valid; the after-advice in finally runs only in the not-valid case, and runs even
            // when the body throws.
            if (EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
            }
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
            }
            // These assignments come after the before-advice, so any value that advice stored in
            // the four reference fields is reset to null here.
            this.name = null;
            this.profile = null;
            this.aliasOf = null;
            this.aliases = null;
        } finally {
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
            }
        }
    }

    /**
     * Unlike the other accessors it goes through no advice and always returns 1030.
     */
    @Override
    public int getClassId() {
        return CLASSID;
    }

    public boolean getEnabled() {
        // The join point names this as both this and target; the around advice returns an Object
        // that Conversions.booleanValue unboxes, and the field read itself happens in
        // getEnabled_aroundBody0 reached through OSPartition$AjcClosure1.
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSPartition$AjcClosure1(new Object[]{this, point}), point));
    }

    public void setEnabled(boolean enabled) {
        // The new value is boxed and passed three times: as the join point's argument, as the
        // advice's first argument and in the closure's state, which is ordered target, value, join
        // point.
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.booleanObject(enabled));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(enabled), this,
                new OSPartition$AjcClosure3(new Object[]{this, Conversions.booleanObject(enabled), point}), ajc$tjp_2, point);
    }

    public int getId() {
        // Same path as getEnabled, but the Object from the advice is unboxed with
        // Conversions.intValue.
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        return Conversions.intValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSPartition$AjcClosure5(new Object[]{this, point}), point));
    }

    public void setId(int id) {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, Conversions.intObject(id));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.intObject(id), this,
                new OSPartition$AjcClosure7(new Object[]{this, Conversions.intObject(id), point}), ajc$tjp_4, point);
    }

    /**
     * The advice's Object result is cast to String, so a non-String result would raise
     * ClassCastException here.
     */
    public String getName() {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSPartition$AjcClosure9(new Object[]{this, point}), point);
    }

    public void setName(String name) {
        // OSPartition$AjcClosure11 takes the join point from state[2], while the target and new
        // name come from the arguments its run is given, with the name first.
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, name);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(name, this,
                new OSPartition$AjcClosure11(new Object[]{this, name, point}), ajc$tjp_6, point);
    }

    public String getProfile() {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSPartition$AjcClosure13(new Object[]{this, point}), point);
    }

    public void setProfile(String profile) {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, profile);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(profile, this,
                new OSPartition$AjcClosure15(new Object[]{this, profile, point}), ajc$tjp_8, point);
    }

    @Deprecated
    public Rel<OSPartition> getAliasOf() {
        // Only before-advice $8 applies, with no around advice; the relation is named by the
        // string "aliasOf", the same name as the field and as the mappedBy of aliases.
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_9);
        return RelRef.create(this, "aliasOf");
    }

    public OSPartition getAliasOfItem() {
        // Uses around advice $7, the one shared with getAliasesList and getOwner, not the $4 used
        // by the scalar getters.
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this);
        return (OSPartition) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
                new OSPartition$AjcClosure17(new Object[]{this, point}), point);
    }

    @Deprecated
    public Rel<OSPartition> getAliases() {
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_11);
        return RelRef.create(this, "aliases");
    }

    /**
     * getAliasesList_aroundBody18 hands back the aliases field itself, which may be null;
     * getAliasNames and getAliasIDs check for that.
     */
    public List<OSPartition> getAliasesList() {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this);
        return (List<OSPartition>) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
                new OSPartition$AjcClosure19(new Object[]{this, point}), point);
    }

    @Caption(description = "Makes the given partition (or none, for null) the owner of this one. Both owners are locked in the workspace. Returns false if the owner does not change.")
    public boolean setOwnerTo(OSPartition owner, Workspace ws) {
        // Uses around advice $12, shared with hasOwner, which unlike the getter advice takes no
        // separate target argument; both the owner and the workspace are recorded in the join
        // point.
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, owner, ws);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSPartition$AjcClosure21(new Object[]{this, owner, ws, point}), ajc$tjp_13, point));
    }

    @Caption(description = "Returns true if this partition is owned by another partition.")
    public boolean hasOwner() {
        // Goes through getOwner, so this method's advice, getOwner's and getAliasOfItem's all run
        // for one call.
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSPartition$AjcClosure23(new Object[]{this, point}), ajc$tjp_14, point));
    }

    @Caption(description = "Returns the partition that owns this one, or null.")
    public OSPartition getOwner() {
        // The partition is reached through getAliasOfItem, not the field, so both methods' advice
        // applies.
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);
        return (OSPartition) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
                new OSPartition$AjcClosure25(new Object[]{this, point}), point);
    }

    @Caption(description = "Returns the names of the partitions this one owns.")
    public List<String> getAliasNames() {
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this);
        // The advice's result is cast to List<String> unchecked; the list itself is built fresh in
        // getAliasNames_aroundBody26.
        return (List<String>) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSPartition$AjcClosure27(new Object[]{this, point}), point);
    }

    @Caption(description = "Returns a new list of the IDs of the partitions this one owns.")
    public List<Integer> getAliasIDs() {
        JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this);
        return (List<Integer>) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSPartition$AjcClosure29(new Object[]{this, point}), point);
    }

    /**
     * The static *_aroundBody methods hold the plain field reads and writes; ajc$this is the
     * target and the join point parameter is not used by them.
     */
    static final boolean getEnabled_aroundBody0(OSPartition ajc$this, JoinPoint point) {
        return ajc$this.enabled;
    }

    static final void setEnabled_aroundBody2(OSPartition ajc$this, boolean enabled, JoinPoint point) {
        ajc$this.enabled = enabled;
    }

    static final int getId_aroundBody4(OSPartition ajc$this, JoinPoint point) {
        return ajc$this.id;
    }

    static final void setId_aroundBody6(OSPartition ajc$this, int id, JoinPoint point) {
        ajc$this.id = id;
    }

    static final String getName_aroundBody8(OSPartition ajc$this, JoinPoint point) {
        return ajc$this.name;
    }

    static final void setName_aroundBody10(OSPartition ajc$this, String name, JoinPoint point) {
        ajc$this.name = name;
    }

    static final String getProfile_aroundBody12(OSPartition ajc$this, JoinPoint point) {
        return ajc$this.profile;
    }

    static final void setProfile_aroundBody14(OSPartition ajc$this, String profile, JoinPoint point) {
        ajc$this.profile = profile;
    }

    static final OSPartition getAliasOfItem_aroundBody16(OSPartition ajc$this, JoinPoint point) {
        return ajc$this.aliasOf;
    }

    static final List<OSPartition> getAliasesList_aroundBody18(OSPartition ajc$this, JoinPoint point) {
        return ajc$this.aliases;
    }

    /**
     * The link changes on both ends, so the old and the new owner are locked (and saved) in the
     * caller's workspace; the caller saves this partition and commits.
     */
    static final boolean setOwnerTo_aroundBody20(OSPartition ajc$this, OSPartition owner, Workspace ws, JoinPoint point) {
        OSPartition current = ajc$this.getOwner();
        // Returns false with no locks taken when nothing changes: current and owner both null, or
        // both non-null with equal oids, so another instance of the same stored partition counts
        // as no change; current A with owner null, or current null with owner B, go on.
        if (current == null ? owner == null : owner != null && current.getOid().equals(owner.getOid())) {
            return false;
        }
        // Only non-null ends are locked, and all locking and commitLocks come before the relation
        // is touched; moving the change above them would alter aliasOf before the owners are
        // locked.
        if (current != null) {
            ws.lock(current);
        }
        if (owner != null) {
            ws.lock(owner);
        }
        ws.commitLocks();
        // The link is changed through the Rel view of aliasOf rather than the field: clear for a
        // null owner, set otherwise.
        Rel<OSPartition> rel = ajc$this.getAliasOf();
        if (owner == null) {
            rel.clear();
        } else {
            rel.set(owner);
        }
        // The old owner is saved before the new one, each only when non-null.
        if (current != null) {
            ws.save(current);
        }
        if (owner != null) {
            ws.save(owner);
        }
        return true;
    }

    static final boolean hasOwner_aroundBody22(OSPartition ajc$this, JoinPoint point) {
        return ajc$this.getOwner() != null;
    }

    static final OSPartition getOwner_aroundBody24(OSPartition ajc$this, JoinPoint point) {
        // Returns the aliasOf value as seen through getAliasOfItem's advice, or null when the
        // partition has no owner.
        return ajc$this.getAliasOfItem();
    }

    static final List<String> getAliasNames_aroundBody26(OSPartition ajc$this, JoinPoint point) {
        // Always returns a new list, empty when aliases is null or empty; entries follow list
        // order and a nameless alias adds null, so aliases named A and B give [A, B].
        List<String> names = new ArrayList<String>();
        List<OSPartition> owned = ajc$this.getAliasesList();
        if (owned != null) {
            for (OSPartition partition : owned) {
                names.add(partition.getName());
            }
        }
        return names;
    }

    static final List<Integer> getAliasIDs_aroundBody28(OSPartition ajc$this, JoinPoint point) {
        // Callers add to the list, so it is always a new one.
        List<Integer> ids = new ArrayList<Integer>();
        List<OSPartition> owned = ajc$this.getAliasesList();
        if (owned != null) {
            for (OSPartition partition : owned) {
                // Each int id is autoboxed to an Integer as it is added.
                ids.add(partition.getId());
            }
        }
        return ids;
    }

    private static void ajc$preClinit() {
        // One StaticPart per advised member is built from a Factory bound to this class; parameter
        // types and their names are each joined by ':', as setOwnerTo's entry shows.
        Factory factory = new Factory("OSPartition.java", OSPartition.class);
        String c = "com.brivelio.ta.security.bo.OSPartition";
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", c, "", "", ""), 89);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getEnabled", c, "", "", "", "boolean"), 113);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setEnabled", c, "boolean", "enabled", "", "void"), 119);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getId", c, "", "", "", "int"), 125);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setId", c, "int", "id", "", "void"), 131);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getName", c, "", "", "", "java.lang.String"), 137);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setName", c, "java.lang.String", "name", "", "void"), 143);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProfile", c, "", "", "", "java.lang.String"), 149);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setProfile", c, "java.lang.String", "profile", "", "void"), 155);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAliasOf", c, "", "", "", "com.brivelio.ta.bo.Rel"), 162);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAliasOfItem", c, "", "", "", c), 167);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAliases", c, "", "", "", "com.brivelio.ta.bo.Rel"), 174);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAliasesList", c, "", "", "", "java.util.List"), 179);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setOwnerTo", c, c + ":com.brivelio.ta.persistence.Workspace", "owner:ws", "", "boolean"), 186);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "hasOwner", c, "", "", "", "boolean"), 193);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOwner", c, "", "", "", c), 200);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAliasNames", c, "", "", "", "java.util.List"), 207);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAliasIDs", c, "", "", "", "java.util.List"), 214);
    }
}
