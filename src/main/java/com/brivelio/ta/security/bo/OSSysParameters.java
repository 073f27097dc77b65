/*
 * Holds five integer password and account policy settings as a business entity, and routes each
 * getter and setter through EntityAspect around advice before the field is touched. Each public
 * accessor builds a JoinPoint from a static part made in ajc$preClinit, packs this and the join
 * point (plus the boxed value for setters) into a state array, and hands a matching closure to the
 * aspect. The closure's run calls the static Body method that reads or writes the private field.
 * The static parts must be set before any instance exists, since the constructor and accessors
 * pass them to the aspect.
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
import com.brivelio.ta.util.LogUtils;

import javax.validation.constraints.Digits;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Registered as an entity with foreign-key short name OSSYSPAR; all five attributes are plain
 * ints, so an unset value reads as 0.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSSYSPAR")
@Published
@MetaData
@Caption(description = "System Parameters")
public class OSSysParameters
    extends BusinessEntity
{

    @Transient
    static final long serialVersionUID = 2495951672823887148L;

    /**
     * Logger named by LogUtils.loggerNameStats from this class name, created in the static block
     * after the join point parts.
     */
    static final Logger STATS;

    /**
     * Fixed class number reported by getClassId.
     */
    public static final int CLASSID = 1017;

    /**
     * Filled by ajc$preClinit: tjp_0 is the constructor, then each field has a getter at an odd
     * index and a setter at the next even one, so tjp_1/tjp_2 cover inactive days and tjp_9/tjp_10
     * warning days.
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

    static
    {
        // Runs first in the class initializer so the static parts exist before a constructor or
        // accessor hands them to the aspect.
        ajc$preClinit();
        STATS = Logger.getLogger(LogUtils.loggerNameStats(OSSysParameters.class.getName()));
    }

    /**
     * The body does nothing but EntityAspect's constructor advice, and all three advice calls
     * share ajc$tjp_0.
     */
    public OSSysParameters()
    {
        try
        {
            // A valid cflow counter means construction is happening inside a control flow the
            // aspect tracks; only then does this first before-advice run.
            if (EntityAspect.ajc$cflowCounter$0.isValid())
            {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
            }
            // Outside that flow the second before-advice runs instead, so one before-advice fires
            // per construction unless the counter changes between the two checks.
            if (!EntityAspect.ajc$cflowCounter$0.isValid())
            {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
            }
        }
        finally
        {
            // In finally so the after-advice also runs when the before-advice throws; like it, it
            // is skipped inside the tracked flow.
            if (!EntityAspect.ajc$cflowCounter$0.isValid())
            {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
            }
        }
    }

    public int getInativeDaysDisable()
    {
        // Builds the runtime join point from the static part, with this as both the executing
        // object and the target.
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        // The join point sits at index 1 because AjcClosure1.run reads it from there.
        Object[] state = new Object[] { this, point };
        // The advice decides whether the field is read at all; its Object result is unboxed back
        // to int.
        return Conversions.intValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSSysParameters$AjcClosure1(state), point));
    }

    public void setInativeDaysDisable(int inativedaysdisable)
    {
        // For setInativeDaysDisable(30), the join point args are [30], the advice's value argument
        // is 30 and the closure state is {this, 30, point}.
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.intObject(inativedaysdisable));
        EntityAspect aspect = EntityAspect.aspectOf();
        Object value = Conversions.intObject(inativedaysdisable);
        // The join point must stay at index 2, matching state[2] in AjcClosure3.run.
        Object[] state = new Object[] { this, Conversions.intObject(inativedaysdisable), point };
        // The advice gets both the static part and the runtime join point; the field changes only
        // if it proceeds into the closure.
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this,
                new OSSysParameters$AjcClosure3(state), ajc$tjp_2, point);
    }

    /**
     * Same around-advice read as getInativeDaysDisable, with ajc$tjp_3 and AjcClosure5 reaching
     * minResetPasswordDays.
     */
    public int getMinResetPasswordDays()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        Object[] state = new Object[] { this, point };
        return Conversions.intValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSSysParameters$AjcClosure5(state), point));
    }

    /**
     * Same boxed-value write as setInativeDaysDisable, with ajc$tjp_4 and AjcClosure7.
     */
    public void setMinResetPasswordDays(int minresetpassworddays)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, Conversions.intObject(minresetpassworddays));
        EntityAspect aspect = EntityAspect.aspectOf();
        Object value = Conversions.intObject(minresetpassworddays);
        Object[] state = new Object[] { this, Conversions.intObject(minresetpassworddays), point };
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this,
                new OSSysParameters$AjcClosure7(state), ajc$tjp_4, point);
    }

    /**
     * Reads noPasswordAttempts through the advice via ajc$tjp_5 and AjcClosure9.
     */
    public int getNoPasswordAttempts()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        Object[] state = new Object[] { this, point };
        return Conversions.intValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSSysParameters$AjcClosure9(state), point));
    }

    /**
     * Each accessor pairs its own static part with its own closure class; swapping either would
     * point the advice at another field's body or signature.
     */
    public void setNoPasswordAttempts(int nopasswordattempts)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, Conversions.intObject(nopasswordattempts));
        EntityAspect aspect = EntityAspect.aspectOf();
        Object value = Conversions.intObject(nopasswordattempts);
        Object[] state = new Object[] { this, Conversions.intObject(nopasswordattempts), point };
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this,
                new OSSysParameters$AjcClosure11(state), ajc$tjp_6, point);
    }

    /**
     * Reads noPasswordsToHold via ajc$tjp_7 and AjcClosure13.
     */
    public int getNoPasswordsToHold()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        Object[] state = new Object[] { this, point };
        return Conversions.intValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSSysParameters$AjcClosure13(state), point));
    }

    /**
     * Writes noPasswordsToHold via ajc$tjp_8 and AjcClosure15.
     */
    public void setNoPasswordsToHold(int nopasswordstohold)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, Conversions.intObject(nopasswordstohold));
        EntityAspect aspect = EntityAspect.aspectOf();
        Object value = Conversions.intObject(nopasswordstohold);
        Object[] state = new Object[] { this, Conversions.intObject(nopasswordstohold), point };
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this,
                new OSSysParameters$AjcClosure15(state), ajc$tjp_8, point);
    }

    /**
     * Reads passwordWarningDays via ajc$tjp_9 and AjcClosure17.
     */
    public int getPasswordWarningDays()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        Object[] state = new Object[] { this, point };
        return Conversions.intValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSSysParameters$AjcClosure17(state), point));
    }

    /**
     * Writes passwordWarningDays via ajc$tjp_10 and AjcClosure19.
     */
    public void setPasswordWarningDays(int passwordwarningdays)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, Conversions.intObject(passwordwarningdays));
        EntityAspect aspect = EntityAspect.aspectOf();
        Object value = Conversions.intObject(passwordwarningdays);
        Object[] state = new Object[] { this, Conversions.intObject(passwordwarningdays), point };
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this,
                new OSSysParameters$AjcClosure19(state), ajc$tjp_10, point);
    }

    /**
     * Overrides the BusinessEntity method with CLASSID; no join point is built, so the aspect is
     * not involved.
     */
    @Override
    public int getClassId()
    {
        return CLASSID;
    }

    /**
     * The plain field read that the aspect reaches through AjcClosure1.run; calling it directly
     * skips all advice.
     */
    static final int getInativeDaysDisableBody(OSSysParameters ajc$this, JoinPoint point)
    {
        return ajc$this.inativeDaysDisable;
    }

    /**
     * The plain field write reached through AjcClosure3.run; any int is stored, since the
     * five-digit limit is not checked here.
     */
    static final void setInativeDaysDisableBody(OSSysParameters ajc$this, int inativedaysdisable, JoinPoint point)
    {
        ajc$this.inativeDaysDisable = inativedaysdisable;
    }

    /**
     * Raw read and write of minResetPasswordDays, reached through AjcClosure5 and AjcClosure7.
     */
    static final int getMinResetPasswordDaysBody(OSSysParameters ajc$this, JoinPoint point)
    {
        return ajc$this.minResetPasswordDays;
    }

    static final void setMinResetPasswordDaysBody(OSSysParameters ajc$this, int minresetpassworddays, JoinPoint point)
    {
        ajc$this.minResetPasswordDays = minresetpassworddays;
    }

    /**
     * Raw accessors for noPasswordAttempts, reached through AjcClosure9 and AjcClosure11.
     */
    static final int getNoPasswordAttemptsBody(OSSysParameters ajc$this, JoinPoint point)
    {
        return ajc$this.noPasswordAttempts;
    }

    static final void setNoPasswordAttemptsBody(OSSysParameters ajc$this, int nopasswordattempts, JoinPoint point)
    {
        ajc$this.noPasswordAttempts = nopasswordattempts;
    }

    /**
     * Raw accessors for noPasswordsToHold, reached through AjcClosure13 and AjcClosure15.
     */
    static final int getNoPasswordsToHoldBody(OSSysParameters ajc$this, JoinPoint point)
    {
        return ajc$this.noPasswordsToHold;
    }

    static final void setNoPasswordsToHoldBody(OSSysParameters ajc$this, int nopasswordstohold, JoinPoint point)
    {
        ajc$this.noPasswordsToHold = nopasswordstohold;
    }

    /**
     * Raw accessors for passwordWarningDays, reached through AjcClosure17 and AjcClosure19.
     */
    static final int getPasswordWarningDaysBody(OSSysParameters ajc$this, JoinPoint point)
    {
        return ajc$this.passwordWarningDays;
    }

    static final void setPasswordWarningDaysBody(OSSysParameters ajc$this, int passwordwarningdays, JoinPoint point)
    {
        ajc$this.passwordWarningDays = passwordwarningdays;
    }

    // Static join point parts for the woven constructor and accessors.
    private static void ajc$preClinit()
    {
        // The factory records this class and the source file name so each static part can describe
        // its signature.
        Factory factory = new Factory("OSSysParameters.java", OSSysParameters.class);
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSSysParameters", "", "", ""), 99);
        // Getter signatures list no parameter types or names and return int; setter signatures
        // list one int parameter with its name and return void.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getInativeDaysDisable", "com.brivelio.ta.security.bo.OSSysParameters", "", "",
                "", "int"), 105);
        // Assigned out of index order, which does not matter because every part is set before any
        // constructor or accessor can run.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setPasswordWarningDays", "com.brivelio.ta.security.bo.OSSysParameters", "int",
                "passwordwarningdays", "", "void"), 168);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setInativeDaysDisable", "com.brivelio.ta.security.bo.OSSysParameters", "int",
                "inativedaysdisable", "", "void"), 112);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getMinResetPasswordDays", "com.brivelio.ta.security.bo.OSSysParameters", "",
                "", "", "int"), 119);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setMinResetPasswordDays", "com.brivelio.ta.security.bo.OSSysParameters",
                "int", "minresetpassworddays", "", "void"), 126);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getNoPasswordAttempts", "com.brivelio.ta.security.bo.OSSysParameters", "", "",
                "", "int"), 133);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setNoPasswordAttempts", "com.brivelio.ta.security.bo.OSSysParameters", "int",
                "nopasswordattempts", "", "void"), 140);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getNoPasswordsToHold", "com.brivelio.ta.security.bo.OSSysParameters", "", "",
                "", "int"), 147);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setNoPasswordsToHold", "com.brivelio.ta.security.bo.OSSysParameters", "int",
                "nopasswordstohold", "", "void"), 154);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getPasswordWarningDays", "com.brivelio.ta.security.bo.OSSysParameters", "",
                "", "", "int"), 161);
    }

    @Caption(displayName = "InativeDaysDisable", description = "Default maximum days a User can be inactive. ")
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute inativeDaysDisable is {integer}")
    private int inativeDaysDisable;
    /**
     * Same five-digit rule; read and written through the MinResetPasswordDays Body methods.
     */
    @Caption(displayName = "MinResetPasswordDays", description = "Days before password can be reset. ")
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute minResetPasswordDays is {integer}")
    private int minResetPasswordDays;
    /**
     * Same five-digit rule; reached through the NoPasswordAttempts Body methods.
     */
    @Caption(displayName = "NoPasswordAttempts", description = "Invalid password attempts before password violation. ")
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute noPasswordAttempts is {integer}")
    private int noPasswordAttempts;
    /**
     * Same five-digit rule; reached through the NoPasswordsToHold Body methods.
     */
    @Caption(displayName = "NoPasswordsToHold", description = "Previous passwords to store for password validation. ")
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute noPasswordsToHold is {integer}")
    private int noPasswordsToHold;
    /**
     * Same five-digit rule; reached through the PasswordWarningDays Body methods.
     */
    @Caption(displayName = "PasswordWarningDays", description = "Number of days before password expiry that User will be prompted to change password. ")
    @Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute passwordWarningDays is {integer}")
    private int passwordWarningDays;
}
