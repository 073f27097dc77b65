/*
 * Stores one limit as text plus a type code, and converts that text to and from typed values. The
 * typed setters format a value with String.valueOf and store it through setValue. The typed
 * getters read it back through getValue and parse it, and compareTo picks the parse by this
 * limit's type. Most public methods build a JoinPoint and pass through EntityAspect advice before
 * a static _aroundBody method runs. Because the typed getter bodies call getValue, a typed read
 * that proceeds meets advice again for getValue. getAction and getPrivileges run only before
 * advice and return RelRef handles named by field.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * A limit: the value (held as text) that a privilege holder gets for one secured action. Its type
 * is one of the secured action types (O_BOOL, O_SINT, O_DSINT, O_DECIMAL, O_DDECIMAL, O_MONEY,
 * O_STRING); the typed getters and setters read and write the value in that type.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSLIMIT")
@Published
@MetaData
@Caption(description = "Limit, the value of a Secured Action granted to Privilege Holders (Users, Groups and Profiles).")
public class OSLimit extends BusinessEntity {
    /**
     * Statistics logger named from the class name; the static block assigns it after
     * ajc$preClinit.
     */
    static final Logger STATS;
    @Transient
    static final long serialVersionUID = -2170471385405962710L;
    /**
     * Fixed class id, returned by getClassId without any advice.
     */
    public static final int CLASSID = 1015;

    /**
     * compareTo recognises only O_BOOL, O_SINT, O_DSINT, O_DECIMAL, O_DDECIMAL and O_MONEY,
     * matched exactly and case-sensitively; O_STRING, any other text and null compare as plain
     * text.
     */
    @Caption(displayName = "Type", description = "Type of the Limit, the same as the type of its Secured Action.  O_BOOL, O_MONEY, O_SINT, etc. ")
    @Size(max = 100, message = "The type must be less than {max} characters")
    private String type;
    /**
     * The single store behind every typed accessor, up to 255 characters; for example, setLong(42)
     * stores "42".
     */
    @Caption(displayName = "Value", description = "Value of the Limit, as text. ")
    @Size(max = 255, message = "The value must be less than {max} characters")
    private String value;
    /**
     * The Secured Action of this limit; null after construction, and read through getActionItem or
     * getAction.
     */
    @ManyToOne
    @Caption(displayName = "action", description = "Links the Limit to its Secured Action. ")
    private OSSecuredAction action;
    /**
     * Privilege holders of the limit; null after construction, and getPrivilegesList_aroundBody10
     * returns it as it is.
     */
    @ManyToMany(mappedBy = "limits")
    @Caption(displayName = "privileges", description = "Links the Limit to Privilege Holders (Groups/Users). ")
    private List<OSPrivilegeHolder> privileges;

    /**
     * Static join point parts: index 0 is the constructor, and 1 to 23 follow the public members
     * from getType to compareTo; ajc$preClinit fills them.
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
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;

    static {
        // Must run before any instance is built, because the constructor and every accessor read
        // the static parts it creates.
        ajc$preClinit();
        STATS = Logger.getLogger(LogUtils.loggerNameStats(OSLimit.class.getName()));
    }

    /**
     * The $1 before advice runs when EntityAspect.ajc$cflowCounter$0 is valid, and the $2 before
     * advice when it is not. The $3 after advice runs from finally, even on an exception, but only
     * when the counter is not valid.
     */
    public OSLimit() {
        try {
            if (EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
            }
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
            }
            // Runs after the before advice, so anything that advice put in these fields is reset
            // to null.
            this.type = null;
            this.value = null;
            this.action = null;
            this.privileges = null;
        } finally {
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
            }
        }
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }

    /**
     * Plain getters use the $4 around advice with a closure over {this, point}. Setters use the $5
     * around advice, which also gets the new value and the static part.
     */
    public String getType() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSLimit$AjcClosure1(new Object[]{this, point}), point);
    }

    public void setType(String type) {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, type);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(type, this,
                new OSLimit$AjcClosure3(new Object[]{this, type, point}), ajc$tjp_2, point);
    }

    public String getValue() {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSLimit$AjcClosure5(new Object[]{this, point}), point);
    }

    public void setValue(String value) {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, value);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this,
                new OSLimit$AjcClosure7(new Object[]{this, value, point}), ajc$tjp_4, point);
    }

    /**
     * Only the $8 before advice runs here, and it gets the static part rather than a built
     * JoinPoint. The handle is made by field name, so the string "action" must be changed with the
     * field if it is renamed.
     */
    @Deprecated
    public Rel<OSSecuredAction> getAction() {
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_5);
        return RelRef.create(this, "action");
    }

    /**
     * Relation getters use the $7 around advice rather than the $4 advice used by plain field
     * getters.
     */
    public OSSecuredAction getActionItem() {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this);
        return (OSSecuredAction) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
                new OSLimit$AjcClosure9(new Object[]{this, point}), point);
    }

    /**
     * Same pattern as getAction; "privileges" must stay equal to the field name.
     */
    @Deprecated
    public Rel<OSPrivilegeHolder> getPrivileges() {
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_7);
        return RelRef.create(this, "privileges");
    }

    /**
     * The advice result is cast to List<OSPrivilegeHolder> without any check of its element type.
     */
    public List<OSPrivilegeHolder> getPrivilegesList() {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this);
        return (List<OSPrivilegeHolder>) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
                new OSLimit$AjcClosure11(new Object[]{this, point}), point);
    }

    /**
     * Conversions.booleanValue unboxes the advice's Object result to the primitive.
     */
    @Caption(description = "Returns the value of an O_BOOL Limit.")
    public boolean getBool() {
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
        return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSLimit$AjcClosure13(new Object[]{this, point}), point));
    }

    /**
     * Reads O_DDECIMAL values; compareTo also uses this getter for O_DECIMAL limits.
     */
    @Caption(description = "Returns the value of an O_DDECIMAL Limit.")
    public double getDouble() {
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this);
        return Conversions.doubleValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSLimit$AjcClosure15(new Object[]{this, point}), point));
    }

    /**
     * The float parse can drop digits: "0.123456789" reads as about 0.12345679 here, while
     * compareTo reads the same text with getDouble.
     */
    @Caption(description = "Returns the value of an O_DECIMAL Limit.")
    public float getFloat() {
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this);
        return Conversions.floatValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSLimit$AjcClosure17(new Object[]{this, point}), point));
    }

    /**
     * compareTo also uses this getter for O_SINT limits, because every short fits in a long.
     */
    @Caption(description = "Returns the value of an O_DSINT Limit.")
    public long getLong() {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this);
        return Conversions.longValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSLimit$AjcClosure19(new Object[]{this, point}), point));
    }

    /**
     * Unlike the primitive getters, a blank value gives null here, not zero.
     */
    @Caption(description = "Returns the value of an O_MONEY Limit.")
    public Money getMoney() {
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this);
        return (Money) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSLimit$AjcClosure21(new Object[]{this, point}), point);
    }

    /**
     * Short.parseShort accepts only -32768 to 32767, so a stored "40000" throws
     * NumberFormatException here, while getLong reads it.
     */
    @Caption(description = "Returns the value of an O_SINT Limit.")
    public short getShort() {
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this);
        return Conversions.shortValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSLimit$AjcClosure23(new Object[]{this, point}), point));
    }

    /**
     * Returns the same text as getValue, with no trimming or blank check.
     */
    @Caption(description = "Returns the value of an O_STRING Limit.")
    public String getString() {
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);
        return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSLimit$AjcClosure25(new Object[]{this, point}), point);
    }

    /**
     * Stores "true" or "false"; getBool reads these back, and also reads "1" as true.
     */
    @Caption(description = "Sets the value of an O_BOOL Limit.")
    public void setBool(boolean in) {
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, Conversions.booleanObject(in));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(in), this,
                new OSLimit$AjcClosure27(new Object[]{this, Conversions.booleanObject(in), point}), ajc$tjp_16, point);
    }

    /**
     * String.valueOf(double) may use exponent form: 1e10 is stored as "1.0E10", which getDouble
     * reads back but getLong on the same text rejects with an exception.
     */
    @Caption(description = "Sets the value of an O_DDECIMAL Limit.")
    public void setDouble(double in) {
        JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, Conversions.doubleObject(in));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.doubleObject(in), this,
                new OSLimit$AjcClosure29(new Object[]{this, Conversions.doubleObject(in), point}), ajc$tjp_17, point);
    }

    /**
     * The stored text is the shortest decimal for the float: 0.1f becomes "0.1", so getDouble on
     * it returns 0.1 rather than the float's exact widened value.
     */
    @Caption(description = "Sets the value of an O_DECIMAL Limit.")
    public void setFloat(float in) {
        JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, Conversions.floatObject(in));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.floatObject(in), this,
                new OSLimit$AjcClosure31(new Object[]{this, Conversions.floatObject(in), point}), ajc$tjp_18, point);
    }

    /**
     * Stores plain decimal digits, for example -5 as "-5", which every integer getter can parse
     * while the number is in its range.
     */
    @Caption(description = "Sets the value of an O_DSINT Limit.")
    public void setLong(long in) {
        JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this, Conversions.longObject(in));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.longObject(in), this,
                new OSLimit$AjcClosure33(new Object[]{this, Conversions.longObject(in), point}), ajc$tjp_19, point);
    }

    /**
     * A null Money is passed through and clears the value, after which getMoney returns null.
     */
    @Caption(description = "Sets the value of an O_MONEY Limit.")
    public void setMoney(Money in) {
        JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, in);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(in, this,
                new OSLimit$AjcClosure35(new Object[]{this, in, point}), ajc$tjp_20, point);
    }

    @Caption(description = "Sets the value of an O_SINT Limit.")
    public void setShort(short in) {
        JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this, Conversions.shortObject(in));
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.shortObject(in), this,
                new OSLimit$AjcClosure37(new Object[]{this, Conversions.shortObject(in), point}), ajc$tjp_21, point);
    }

    /**
     * Stores the text unchanged, so text that is not valid for this limit's type is accepted here
     * and fails only when a typed getter parses it.
     */
    @Caption(description = "Sets the value of an O_STRING Limit.")
    public void setString(String in) {
        JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, in);
        EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(in, this,
                new OSLimit$AjcClosure39(new Object[]{this, in, point}), ajc$tjp_22, point);
    }

    /**
     * Uses the $12 around advice, which gets no separate target argument; its Object result is
     * unboxed to int.
     */
    @Caption(description = "Compares this Limit with a Limit of the same type: negative, zero or positive as this one is less, equal or greater (true is greater than false).")
    public int compareTo(OSLimit other) {
        JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, other);
        return Conversions.intValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(
                new OSLimit$AjcClosure41(new Object[]{this, other, point}), ajc$tjp_23, point));
    }

    /**
     * The _aroundBody methods do the raw work, with the instance passed in explicitly; calling one
     * directly bypasses EntityAspect.
     */
    static final String getType_aroundBody0(OSLimit ajc$this, JoinPoint point) {
        return ajc$this.type;
    }

    static final void setType_aroundBody2(OSLimit ajc$this, String type, JoinPoint point) {
        ajc$this.type = type;
    }

    static final String getValue_aroundBody4(OSLimit ajc$this, JoinPoint point) {
        return ajc$this.value;
    }

    static final void setValue_aroundBody6(OSLimit ajc$this, String value, JoinPoint point) {
        ajc$this.value = value;
    }

    static final OSSecuredAction getActionItem_aroundBody8(OSLimit ajc$this, JoinPoint point) {
        return ajc$this.action;
    }

    static final List<OSPrivilegeHolder> getPrivilegesList_aroundBody10(OSLimit ajc$this, JoinPoint point) {
        return ajc$this.privileges;
    }

    /**
     * The typed getters read the text value through getValue; a missing value reads as false or 0.
     */
    static final boolean getBool_aroundBody12(OSLimit ajc$this, JoinPoint point) {
        // Reads through the advised getValue, not the field. "1" and "true" in any letter case
        // give true; "yes", "0", "" and null give false, since Boolean.parseBoolean(null) is
        // false.
        String value = ajc$this.getValue();
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    static final double getDouble_aroundBody14(OSLimit ajc$this, JoinPoint point) {
        String value = ajc$this.getValue();
        // Blank gives 0; otherwise the trimmed text is parsed, so " 2.5 " gives 2.5, and text that
        // is not a number throws NumberFormatException.
        return isBlank(value) ? 0 : Double.parseDouble(value.trim());
    }

    static final float getFloat_aroundBody16(OSLimit ajc$this, JoinPoint point) {
        String value = ajc$this.getValue();
        // Float.parseFloat accepts the same text forms as getDouble, but rounds the result to
        // float precision.
        return isBlank(value) ? 0 : Float.parseFloat(value.trim());
    }

    static final long getLong_aroundBody18(OSLimit ajc$this, JoinPoint point) {
        String value = ajc$this.getValue();
        // Long.parseLong takes only an optional sign and digits, so "12.0" or "1.0E10" throws
        // NumberFormatException here.
        return isBlank(value) ? 0 : Long.parseLong(value.trim());
    }

    static final Money getMoney_aroundBody20(OSLimit ajc$this, JoinPoint point) {
        String value = ajc$this.getValue();
        // Blank text gives null, so callers and compareTo must handle a null Money.
        return isBlank(value) ? null : Money.valueOf(value.trim());
    }

    static final short getShort_aroundBody22(OSLimit ajc$this, JoinPoint point) {
        String value = ajc$this.getValue();
        return isBlank(value) ? 0 : Short.parseShort(value.trim());
    }

    static final String getString_aroundBody24(OSLimit ajc$this, JoinPoint point) {
        return ajc$this.getValue();
    }

    /**
     * The typed setters write the text value through setValue, so the change is tracked as a change
     * of the persistent value.
     */
    static final void setBool_aroundBody26(OSLimit ajc$this, boolean in, JoinPoint point) {
        // String.valueOf gives exactly "true" or "false".
        ajc$this.setValue(String.valueOf(in));
    }

    static final void setDouble_aroundBody28(OSLimit ajc$this, double in, JoinPoint point) {
        ajc$this.setValue(String.valueOf(in));
    }

    static final void setFloat_aroundBody30(OSLimit ajc$this, float in, JoinPoint point) {
        ajc$this.setValue(String.valueOf(in));
    }

    static final void setLong_aroundBody32(OSLimit ajc$this, long in, JoinPoint point) {
        ajc$this.setValue(String.valueOf(in));
    }

    static final void setMoney_aroundBody34(OSLimit ajc$this, Money in, JoinPoint point) {
        // Avoids calling toString on null and stores null instead.
        ajc$this.setValue(in == null ? null : in.toString());
    }

    static final void setShort_aroundBody36(OSLimit ajc$this, short in, JoinPoint point) {
        ajc$this.setValue(String.valueOf(in));
    }

    static final void setString_aroundBody38(OSLimit ajc$this, String in, JoinPoint point) {
        ajc$this.setValue(in);
    }

    /**
     * Compares in the type of this limit: numbers and money by amount, booleans with true greater,
     * strings in natural order.
     */
    static final int compareTo_aroundBody40(OSLimit ajc$this, OSLimit other, JoinPoint point) {
        // Only this limit's type is read: the other limit is parsed as if it had the same type,
        // and a parse failure on either side throws. For example, with O_SINT, "5" against "12"
        // gives Long.compare(5, 12), which is negative.
        String type = ajc$this.getType();
        if ("O_BOOL".equals(type)) {
            return Boolean.compare(ajc$this.getBool(), other.getBool());
        }
        // Short values fit in a long, so O_SINT shares the long comparison with O_DSINT.
        if ("O_SINT".equals(type) || "O_DSINT".equals(type)) {
            return Long.compare(ajc$this.getLong(), other.getLong());
        }
        // Double.compare orders -0.0 before 0.0 and places NaN after every other value, unlike the
        // < operator.
        if ("O_DECIMAL".equals(type) || "O_DDECIMAL".equals(type)) {
            return Double.compare(ajc$this.getDouble(), other.getDouble());
        }
        if ("O_MONEY".equals(type)) {
            Money mine = ajc$this.getMoney();
            Money theirs = other.getMoney();
            // A blank value gives null, which sorts before any amount, and two nulls compare
            // equal. For example, mine null against theirs 10 gives -1, and mine 10 against theirs
            // null gives 1.
            if (mine == null || theirs == null) {
                return mine == null ? (theirs == null ? 0 : -1) : 1;
            }
            return mine.compareTo(theirs);
        }
        // Fallback for O_STRING and any unlisted or null type: a null value reads as "", and
        // String.compareTo orders by character code. For example, "5" against "12" compares '5'
        // (53) with '1' (49) and gives a positive result, the opposite of the O_SINT case.
        String mine = ajc$this.getValue();
        String theirs = other.getValue();
        return (mine == null ? "" : mine).compareTo(theirs == null ? "" : theirs);
    }

    /**
     * True for null, for empty text and for text made only of characters at or below U+0020, which
     * String.trim removes.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Builds one static part per join point, in the same index order as the ajc$tjp_ fields. For
     * example, index 23 is compareTo, taking com.brivelio.ta.security.bo.OSLimit other and
     * returning int, and index 5 is the getAction part given to the $8 before advice.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("OSLimit.java", OSLimit.class);
        String c = "com.brivelio.ta.security.bo.OSLimit";
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", c, "", "", ""), 90);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getType", c, "", "", "", "java.lang.String"), 114);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setType", c, "java.lang.String", "type", "", "void"), 120);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getValue", c, "", "", "", "java.lang.String"), 126);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setValue", c, "java.lang.String", "value", "", "void"), 132);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAction", c, "", "", "", "com.brivelio.ta.bo.Rel"), 139);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getActionItem", c, "", "", "", "com.brivelio.ta.security.bo.OSSecuredAction"), 144);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPrivileges", c, "", "", "", "com.brivelio.ta.bo.Rel"), 151);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPrivilegesList", c, "", "", "", "java.util.List"), 156);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getBool", c, "", "", "", "boolean"), 163);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDouble", c, "", "", "", "double"), 170);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFloat", c, "", "", "", "float"), 177);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLong", c, "", "", "", "long"), 184);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMoney", c, "", "", "", "com.brivelio.ta.kernel.Money"), 191);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getShort", c, "", "", "", "short"), 198);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getString", c, "", "", "", "java.lang.String"), 205);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setBool", c, "boolean", "in", "", "void"), 212);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDouble", c, "double", "in", "", "void"), 219);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setFloat", c, "float", "in", "", "void"), 226);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setLong", c, "long", "in", "", "void"), 233);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setMoney", c, "com.brivelio.ta.kernel.Money", "in", "", "void"), 240);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setShort", c, "short", "in", "", "void"), 247);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setString", c, "java.lang.String", "in", "", "void"), 254);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "compareTo", c, "com.brivelio.ta.security.bo.OSLimit", "other", "", "int"), 261);
    }
}
