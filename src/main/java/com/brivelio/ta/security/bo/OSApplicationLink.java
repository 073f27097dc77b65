/*
 * Holds one persistent cross-application link record and routes each field access through
 * EntityAspect advice. Each public getter or setter builds a JoinPoint from a static part made in
 * ajc$preClinit. It passes that JoinPoint, with a closure over this instance, to EntityAspect's
 * around advice. The closures, for example OSApplicationLink$AjcClosure13, call the static
 * _aroundBody methods, which do the plain field read or write. The constructor calls before advice
 * and, in a finally block, after advice, choosing which by EntityAspect's cflow counter. The
 * static block must fill the static parts before any instance is built.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.util.UUID;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * A cross-application link: a one-off token (uniqueId) that lets a user who is logged on in one
 * web application open a resource of another one without logging on again. It records the user,
 * the target resource, the HTTP sessions at both ends and how often it was used.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSAPPLNK")
@Published
@MetaData
@Caption(description = "Cross-application link token, used to pass a logged on user to another web application.")
public class OSApplicationLink extends BusinessEntity {
    /**
     * Statistics logger, named by LogUtils.loggerNameStats from the class name; the static block
     * assigns it only after ajc$preClinit has run.
     */
    static final Logger STATS;
    @Transient
    static final long serialVersionUID = -5238470169823311045L;
    /**
     * Fixed class id of this entity type, returned by getClassId without passing through any
     * advice.
     */
    public static final int CLASSID = 1029;

    /**
     * Id of the linked user, at most 60 characters under bean validation; the constructor leaves
     * it null.
     */
    @Caption(displayName = "UserId", description = "Id of the user the link logs on. ")
    @Size(max = 60, message = "The userId must be less than {max} characters")
    private String userId;
    /**
     * Token text of at most 36 characters, which is exactly the length of a UUID string from
     * generateUniqueId: 32 hex digits plus 4 hyphens.
     */
    @Caption(displayName = "UniqueId", description = "Unique id (token) of the link. ")
    @Size(max = 36, message = "The uniqueId must be less than {max} characters")
    private String uniqueId;
    /**
     * Target resource of up to 1000 characters; null is allowed and is the constructor's value.
     */
    @Caption(displayName = "ResourceUrl", description = "Resource the link opens, or null. ")
    @Size(max = 1000, message = "The resourceUrl must be less than {max} characters")
    private String resourceUrl;
    /**
     * srcSession and dstSession share the same 100-character limit and are plain strings; nothing
     * in this class checks how they relate to each other.
     */
    @Caption(displayName = "SrcSession", description = "HTTP session that created the link. ")
    @Size(max = 100, message = "The srcSession must be less than {max} characters")
    private String srcSession;
    @Caption(displayName = "DstSession", description = "HTTP session that used the link. ")
    @Size(max = 100, message = "The dstSession must be less than {max} characters")
    private String dstSession;
    /**
     * Creation time; nothing in this class fills it in, so it stays null until setCreated is
     * called.
     */
    @Caption(displayName = "Created", description = "When the link was created. ")
    private DateTime created;
    /**
     * Use counter. The constructor does not assign it, so it starts at the Java default 0, and no
     * method here increments it or checks its range.
     */
    @Caption(displayName = "UsedCount", description = "Number of times the link was used. ")
    private int usedCount;

    /**
     * Static join point parts. Index 0 is the constructor, and 1 to 15 are the accessors and
     * generateUniqueId in member order. ajc$preClinit fills them, and each member must use the
     * index whose signature matches it.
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

    static {
        // Must run first: every constructor and accessor call reads the static parts built here,
        // and a null static part would be handed to Factory.makeJP and the advice.
        ajc$preClinit();
        STATS = Logger.getLogger(LogUtils.loggerNameStats(OSApplicationLink.class.getName()));
    }

    /**
     * The before advice is chosen by EntityAspect.ajc$cflowCounter$0: the $1 advice runs when the
     * counter is valid, the $2 advice when it is not. The $3 after advice sits in finally, so it
     * also runs when the body throws, but only when the counter is not valid at that moment.
     */
    public OSApplicationLink() {
        try {
            if (EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
            }
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
            }
            // These assignments run after the before advice, so any value the advice stored in
            // these fields is replaced by null; usedCount is not listed and keeps its value.
            this.userId = null;
            this.uniqueId = null;
            this.resourceUrl = null;
            this.srcSession = null;
            this.dstSession = null;
            this.created = null;
        } finally {
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
            }
        }
    }

    /**
     * Returns the constant directly, with no join point or advice around it.
     */
    @Override
    public int getClassId() {
        return CLASSID;
    }

    /**
     * The JoinPoint carries this as both the executing object and the target. The $4 around advice
     * gets a closure over {this, point}, and its Object result is cast to String.
     */
    public String getUserId() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSApplicationLink$AjcClosure1(new Object[]{this, point}), point);
    }

    /**
     * Setters use the $5 around advice instead of the getters' $4. It receives the new value, the
     * target, a closure over {this, value, point}, the static part and the join point. A setter
     * closure's run reads the value from args[0] and the target from args[1], as
     * OSApplicationLink$AjcClosure11 shows.
     */
    public void setUserId(String userId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, userId);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(userId, this,
                new OSApplicationLink$AjcClosure3(new Object[]{this, userId, point}), ajc$tjp_2, point);
    }

    public String getUniqueId() {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSApplicationLink$AjcClosure5(new Object[]{this, point}), point);
    }

    public void setUniqueId(String uniqueId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, uniqueId);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(uniqueId, this,
                new OSApplicationLink$AjcClosure7(new Object[]{this, uniqueId, point}), ajc$tjp_4, point);
    }

    public String getResourceUrl() {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSApplicationLink$AjcClosure9(new Object[]{this, point}), point);
    }

    /**
     * resourceUrl may be set to null, and this setter itself does no length check.
     */
    public void setResourceUrl(String resourceUrl) {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, resourceUrl);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(resourceUrl, this,
                new OSApplicationLink$AjcClosure11(new Object[]{this, resourceUrl, point}), ajc$tjp_6, point);
    }

    public String getSrcSession() {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSApplicationLink$AjcClosure13(new Object[]{this, point}), point);
    }

    public void setSrcSession(String srcSession) {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, srcSession);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(srcSession, this,
                new OSApplicationLink$AjcClosure15(new Object[]{this, srcSession, point}), ajc$tjp_8, point);
    }

    public String getDstSession() {
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSApplicationLink$AjcClosure17(new Object[]{this, point}), point);
    }

    public void setDstSession(String dstSession) {
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, dstSession);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(dstSession, this,
                new OSApplicationLink$AjcClosure19(new Object[]{this, dstSession, point}), ajc$tjp_10, point);
    }

    public DateTime getCreated() {
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this);
        return (DateTime) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSApplicationLink$AjcClosure21(new Object[]{this, point}), point);
    }

    public void setCreated(DateTime created) {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, created);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(created, this,
                new OSApplicationLink$AjcClosure23(new Object[]{this, created, point}), ajc$tjp_12, point);
    }

    /**
     * Uses the $12 around advice, which takes no separate target argument;
     * OSApplicationLink$AjcClosure25 takes the instance from its captured state[0]. Each call
     * yields a fresh random id that is not stored, so callers must pass it to setUniqueId
     * themselves.
     */
    @Caption(description = "Returns a new random unique id (a version 4 UUID) for a link.")
    public String generateUniqueId() {
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSApplicationLink$AjcClosure25(new Object[]{this, point}), ajc$tjp_13, point);
    }

    /**
     * The advice returns an Object, which Conversions.intValue unboxes to the int result.
     */
    public int getUsedCount() {
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this);
        return Conversions.intValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSApplicationLink$AjcClosure27(new Object[]{this, point}), point));
    }

    /**
     * Conversions.intObject boxes the same int three times: once for the join point, once for the
     * advice argument and once for the closure state.
     */
    public void setUsedCount(int usedCount) {
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this, Conversions.intObject(usedCount));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.intObject(usedCount), this,
                new OSApplicationLink$AjcClosure29(new Object[]{this, Conversions.intObject(usedCount), point}), ajc$tjp_15, point);
    }

    /**
     * The _aroundBody methods do the raw field access, with the instance passed in explicitly;
     * calling one directly bypasses EntityAspect entirely.
     */
    static final String getUserId_aroundBody0(OSApplicationLink ajc$this, JoinPoint point) {
        return ajc$this.userId;
    }

    static final void setUserId_aroundBody2(OSApplicationLink ajc$this, String userId, JoinPoint point) {
        ajc$this.userId = userId;
    }

    static final String getUniqueId_aroundBody4(OSApplicationLink ajc$this, JoinPoint point) {
        return ajc$this.uniqueId;
    }

    static final void setUniqueId_aroundBody6(OSApplicationLink ajc$this, String uniqueId, JoinPoint point) {
        ajc$this.uniqueId = uniqueId;
    }

    static final String getResourceUrl_aroundBody8(OSApplicationLink ajc$this, JoinPoint point) {
        return ajc$this.resourceUrl;
    }

    static final void setResourceUrl_aroundBody10(OSApplicationLink ajc$this, String resourceUrl, JoinPoint point) {
        ajc$this.resourceUrl = resourceUrl;
    }

    static final String getSrcSession_aroundBody12(OSApplicationLink ajc$this, JoinPoint point) {
        return ajc$this.srcSession;
    }

    static final void setSrcSession_aroundBody14(OSApplicationLink ajc$this, String srcSession, JoinPoint point) {
        ajc$this.srcSession = srcSession;
    }

    static final String getDstSession_aroundBody16(OSApplicationLink ajc$this, JoinPoint point) {
        return ajc$this.dstSession;
    }

    static final void setDstSession_aroundBody18(OSApplicationLink ajc$this, String dstSession, JoinPoint point) {
        ajc$this.dstSession = dstSession;
    }

    static final DateTime getCreated_aroundBody20(OSApplicationLink ajc$this, JoinPoint point) {
        return ajc$this.created;
    }

    static final void setCreated_aroundBody22(OSApplicationLink ajc$this, DateTime created, JoinPoint point) {
        ajc$this.created = created;
    }

    /**
     * UUID.randomUUID gives a version 4 random UUID. Its text form is five hex groups of 8, 4, 4,
     * 4 and 12 digits joined by hyphens, 36 characters in all. No field of the instance is read.
     */
    static final String generateUniqueId_aroundBody24(OSApplicationLink ajc$this, JoinPoint point) {
        return UUID.randomUUID().toString();
    }

    static final int getUsedCount_aroundBody26(OSApplicationLink ajc$this, JoinPoint point) {
        return ajc$this.usedCount;
    }

    /**
     * Any int is stored, including negative values.
     */
    static final void setUsedCount_aroundBody28(OSApplicationLink ajc$this, int usedCount, JoinPoint point) {
        ajc$this.usedCount = usedCount;
    }

    /**
     * Builds one static part per join point from a Factory tied to this class. Index 0 is a
     * constructor-execution part; the rest are method-execution parts whose signatures give the
     * method name, declaring class, parameter types and names, and return type. For example, index
     * 2 is setUserId, taking java.lang.String userId and returning void. The index order here must
     * match the ajc$tjp_ field each member passes.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("OSApplicationLink.java", OSApplicationLink.class);
        String c = "com.brivelio.ta.security.bo.OSApplicationLink";
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", c, "", "", ""), 85);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserId", c, "", "", "", "java.lang.String"), 111);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUserId", c, "java.lang.String", "userId", "", "void"), 117);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUniqueId", c, "", "", "", "java.lang.String"), 123);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUniqueId", c, "java.lang.String", "uniqueId", "", "void"), 129);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getResourceUrl", c, "", "", "", "java.lang.String"), 135);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setResourceUrl", c, "java.lang.String", "resourceUrl", "", "void"), 141);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSrcSession", c, "", "", "", "java.lang.String"), 147);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSrcSession", c, "java.lang.String", "srcSession", "", "void"), 153);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDstSession", c, "", "", "", "java.lang.String"), 159);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDstSession", c, "java.lang.String", "dstSession", "", "void"), 165);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCreated", c, "", "", "", "com.brivelio.ta.util.DateTime"), 171);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setCreated", c, "com.brivelio.ta.util.DateTime", "created", "", "void"), 177);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "generateUniqueId", c, "", "", "", "java.lang.String"), 184);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsedCount", c, "", "", "", "int"), 190);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUsedCount", c, "int", "usedCount", "", "void"), 196);
    }
}
