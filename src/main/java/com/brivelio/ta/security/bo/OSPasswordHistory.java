/*
 * Persistent entity that holds one archived password for a user, the password's position in that
 * user's history, and a many-to-one link to the owning OSUser. Each public accessor builds a join
 * point and passes a closure to an EntityAspect around advice. The closure then calls the matching
 * static body, which reads or writes the field. The static initializer runs ajc$preClinit before
 * anything else, so the static join point parts exist before any constructor or accessor uses
 * them. dropPosition pushes a record one slot further back, and getComparator hands out one shared
 * comparator, created lazily, that orders records by indexPos.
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
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.util.Comparator;

import javax.validation.constraints.Digits;
import javax.validation.constraints.Size;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

@Caption(description = "Data structure that contains password history for a User. Number of passwords to store is configurable in TOSSYSParameters. ")
@MetaData
@UseDeprecatedNamingStrategy
@FKShortName("OSPASSWO")
@Published
@Entity
public class OSPasswordHistory extends BusinessEntity {
    /**
     * Statistics logger, named through LogUtils.loggerNameStats from this class's name and
     * assigned in the static initializer.
     */
    static final Logger STATS;
    @Transient
    static final long serialVersionUID = 1284399652126487149L;
    /**
     * Class identifier returned by getClassId.
     */
    public static final int CLASSID = 1016;
    /**
     * Volatile, so a comparator published by the synchronized initializer is visible to threads
     * that read this field without a lock in getComparator.
     */
    @Transient
    private static volatile PasswordHistoryComparator passwordHistoryComparator;

    /**
     * Validation allows at most five integer digits and no fraction. dropPosition raises this
     * value by one.
     */
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute indexPos is {integer}")
    @Caption(displayName = "IndexPos", description = "Position of password in the Password History data structure. ")
    private long indexPos;
    @Size(max = 55, message = "The password must be less than {max} characters")
    @Caption(displayName = "Password", description = "Archived password. ")
    private String password;
    /**
     * Owning user. It is read directly through getPasswordHistoryItem, or as a relation reference
     * through getPasswordHistory.
     */
    @ManyToOne
    @Caption(displayName = "passwordHistory", description = "Links archived password to a User. ")
    private OSUser passwordHistory;

    /**
     * Static join point parts, filled in by ajc$preClinit. Slot 0 describes the constructor, slots
     * 1 to 7 describe the advised methods in declaration order, ending with dropPosition.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;

    @Override // com.brivelio.ta.bo.BusinessEntity
    public int getClassId() {
        return CLASSID;
    }

    static {
        // Runs first because the later statements and every accessor depend on the static parts
        // being set.
        ajc$preClinit();
        STATS = Logger.getLogger(LogUtils.loggerNameStats(OSPasswordHistory.class.getName()));
        // Starts null; the comparator is created on the first getComparator call.
        passwordHistoryComparator = null;
    }

    /**
     * The field assignments sit inside try, so the after advice in finally still runs when a
     * before advice or an assignment throws.
     */
    public OSPasswordHistory() {
        // Entity aspect advice depends on whether construction happens inside its control flow
        try {
            if (EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
            }
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
            }
            this.password = null;
            this.passwordHistory = null;
        } finally {
            // This after advice pairs with the second before advice. It fires only when
            // construction happens outside the aspect's control flow.
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
            }
        }
    }

    /**
     * The around advice gets this record and a closure holding this and the join point. The boxed
     * Long it returns is unboxed to the primitive.
     */
    public long getIndexPos() {
        JoinPoint joinPointMakeJP = Factory.makeJP(ajc$tjp_1, this, this);
        return Conversions.longValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSPasswordHistory$AjcClosure1(new Object[]{this, joinPointMakeJP}), joinPointMakeJP));
    }

    /**
     * The new position is boxed once for the join point and again for the closure. When the advice
     * proceeds, the closure reads the value and the target from the arguments it is given.
     */
    public void setIndexPos(long indexpos) {
        JoinPoint joinPointMakeJP = Factory.makeJP(ajc$tjp_2, (Object) this, (Object) this, (Object) Conversions.longObject(indexpos));
        EntityAspect aspectOf = EntityAspect.aspectOf();
        Object indexposObject = Conversions.longObject(indexpos);
        aspectOf.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(indexposObject, this, new OSPasswordHistory$AjcClosure3(new Object[]{this, Conversions.longObject(indexpos), joinPointMakeJP}), ajc$tjp_2, joinPointMakeJP);
    }

    /**
     * Same around advice as getIndexPos. The result comes back as Object and is cast to String.
     */
    public String getPassword() {
        JoinPoint joinPointMakeJP = Factory.makeJP(ajc$tjp_3, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSPasswordHistory$AjcClosure5(new Object[]{this, joinPointMakeJP}), joinPointMakeJP);
    }

    /**
     * The password is passed to the setter advice as the new value and is also stored in the
     * closure state next to this and the join point.
     */
    public void setPassword(String password) {
        JoinPoint joinPointMakeJP = Factory.makeJP(ajc$tjp_4, this, this, password);
        EntityAspect aspectOf = EntityAspect.aspectOf();
        aspectOf.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(password, this, new OSPasswordHistory$AjcClosure7(new Object[]{this, password, joinPointMakeJP}), ajc$tjp_4, joinPointMakeJP);
    }

    /**
     * Runs only a before advice, with no around closure. It returns a Rel keyed by this record and
     * the field name instead of the OSUser itself.
     */
    @Deprecated
    public Rel<OSUser> getPasswordHistory() {
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_5);
        Rel<OSUser> rel = RelRef.create(this, "passwordHistory");
        return rel;
    }

    /**
     * Uses a different around advice from the scalar getters. The returned Object is cast to
     * OSUser.
     */
    public OSUser getPasswordHistoryItem() {
        JoinPoint joinPointMakeJP = Factory.makeJP(ajc$tjp_6, this, this);
        return (OSUser) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this, new OSPasswordHistory$AjcClosure9(new Object[]{this, joinPointMakeJP}), joinPointMakeJP);
    }

    /**
     * Unlike the setters, this advice gets only the closure and join point data, not the record as
     * a separate argument.
     */
    @Caption(description = "Alters position of this PasswordHistory record.  Used to make space when a password is added.")
    public void dropPosition() {
        JoinPoint joinPointMakeJP = Factory.makeJP(ajc$tjp_7, this, this);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(new OSPasswordHistory$AjcClosure11(new Object[]{this, joinPointMakeJP}), ajc$tjp_7, joinPointMakeJP);
    }

    /**
     * Uses double-checked creation. The first null check avoids a lock on the common path, and the
     * synchronized initializer checks again, so two threads that both see null still share one
     * instance.
     */
    public static Comparator getComparator() {
        if (null == passwordHistoryComparator) {
            initPasswordHistoryComparator();
        }
        return passwordHistoryComparator;
    }

    private static synchronized void initPasswordHistoryComparator() {
        if (null == passwordHistoryComparator) {
            passwordHistoryComparator = new PasswordHistoryComparator();
        }
    }

    /**
     * Orders records in ascending indexPos. It holds no state, so the single shared instance can
     * serve every caller.
     */
    private static class PasswordHistoryComparator implements Comparator {
        @Override
        @Caption(description = "Compares its two arguments for order. In this case order means value of OSPasswordHistory's 'IndexPos'. <p> ")
        public int compare(Object o1, Object o2) {
            // The casts throw ClassCastException if either argument is not an OSPasswordHistory.
            return compare((OSPasswordHistory) o1, (OSPasswordHistory) o2);
        }

        public int compare(OSPasswordHistory pwh1, OSPasswordHistory pwh2) {
            // Both positions start at 0, so a TaException is logged instead of thrown. If pwh1
            // fails, both values stay 0 and the result is 0. If only pwh2 fails, it compares as 0.
            long pwh1IndexPos = 0;
            long pwh2IndexPos = 0;
            try {
                pwh1IndexPos = pwh1.getIndexPos();
                pwh2IndexPos = pwh2.getIndexPos();
            } catch (TaException e) {
                if (BusinessEntity.logger.isEnabledFor(Level.ERROR)) {
                    BusinessEntity.logger.error("TaException: ", e);
                }
            }
            // Example: positions 2 and 5 give -1, 5 and 2 give 1, and equal positions give 0.
            // Comparing rather than subtracting avoids long overflow.
            if (pwh1IndexPos < pwh2IndexPos) {
                return -1;
            }
            return pwh1IndexPos > pwh2IndexPos ? 1 : 0;
        }
    }

    /**
     * The static bodies are the only code here that reads or writes the backing fields directly.
     * Their join point parameter is passed in but not used.
     */
    static final long getIndexPos_aroundBody0(OSPasswordHistory ajc$this, JoinPoint joinPoint) {
        return ajc$this.indexPos;
    }

    static final void setIndexPos_aroundBody2(OSPasswordHistory ajc$this, long indexpos, JoinPoint joinPoint) {
        ajc$this.indexPos = indexpos;
    }

    static final String getPassword_aroundBody4(OSPasswordHistory ajc$this, JoinPoint joinPoint) {
        return ajc$this.password;
    }

    static final void setPassword_aroundBody6(OSPasswordHistory ajc$this, String password, JoinPoint joinPoint) {
        ajc$this.password = password;
    }

    static final OSUser getPasswordHistoryItem_aroundBody8(OSPasswordHistory ajc$this, JoinPoint joinPoint) {
        return ajc$this.passwordHistory;
    }

    static final void dropPosition_aroundBody10(OSPasswordHistory ajc$this, JoinPoint joinPoint) {
        // Example: indexPos 4 becomes 5. The new value goes through the public setIndexPos, so the
        // setter's around advice runs as well.
        short position = (short) (ajc$this.indexPos + 1);
        ajc$this.setIndexPos(position);
    }

    /**
     * Builds each static part with the Factory from a join point kind plus a constructor or method
     * signature given as strings: modifiers, name, declaring type, parameter types and names, and
     * return type.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("OSPasswordHistory.java", OSPasswordHistory.class);
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSPasswordHistory", "", "", ""), 81);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIndexPos", "com.brivelio.ta.security.bo.OSPasswordHistory", "", "", "", "long"), 107);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setIndexPos", "com.brivelio.ta.security.bo.OSPasswordHistory", "long", "indexpos", "", "void"), 114);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPassword", "com.brivelio.ta.security.bo.OSPasswordHistory", "", "", "", "java.lang.String"), 121);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPassword", "com.brivelio.ta.security.bo.OSPasswordHistory", "java.lang.String", "password", "", "void"), 128);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPasswordHistory", "com.brivelio.ta.security.bo.OSPasswordHistory", "", "", "", "com.brivelio.ta.bo.Rel"), 136);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPasswordHistoryItem", "com.brivelio.ta.security.bo.OSPasswordHistory", "", "", "", "com.brivelio.ta.security.bo.OSUser"), 147);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "dropPosition", "com.brivelio.ta.security.bo.OSPasswordHistory", "", "", "", "void"), 155);
    }
}
