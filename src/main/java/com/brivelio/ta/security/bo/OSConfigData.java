/*
 * Holds one application configuration record as a BusinessEntity: an app name, a description, an
 * env, a profile flag, a name and an XML payload. Construction and every getter and setter pass
 * through EntityAspect advice. Each accessor builds a JoinPoint from a static part that was
 * prepared when the class loaded. It wraps the real field access in a matching closure class and
 * hands both to an around advice, which runs the closure to read or write the field. The static
 * parts must exist before any instance is used, so the static initializer fills them first and
 * only then creates the STATS logger.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.LogUtils;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

@MetaData
@Entity
@FKShortName(value = "OSCGDATA")
@UseDeprecatedNamingStrategy
@Published
@Caption(description = "Used to store application config")
public class OSConfigData extends BusinessEntity {
    /**
     * Named through LogUtils.loggerNameStats from this class's name and assigned in the static
     * initializer, after the join point static parts.
     */
    static final Logger STATS;
    /**
     * Fixed id that getClassId returns for every instance.
     */
    public static final int CLASSID = 1028;

    @Caption(displayName = "AppName", description = "the application name ")
    @Size(max=200, message = "The appName must be less than {max} characters")
    private String appName;
    @Caption(displayName = "Description")
    @Size(max=200, message = "The description must be less than {max} characters")
    private String description;
    @Caption(displayName = "Env", description = "the environment ")
    @Size(max=200, message = "The env must be less than {max} characters")
    private String env;
    /**
     * A primitive, so it starts false and is never null; the constructor does not set it
     * explicitly.
     */
    @Caption(displayName = "IsProfile", description = "the profile name by which this configuration is stored against ")
    private boolean isProfile;
    @Caption(displayName = "name", description = "the included config file names ")
    @Size(max=200, message = "The name must be less than {max} characters")
    private String name;
    /**
     * The limit of 2097152 is 2 × 1024 × 1024 characters, far above the 200-character cap on the
     * other strings.
     */
    @Caption(displayName = "XmlData", description = "config data stored as XML ")
    @Size(max=2097152, message = "The xmlData must be less than {max} characters")
    private String xmlData;

    /**
     * staticPart0 describes the constructor. staticPart1 to staticPart12 describe the accessors in
     * get/set pairs: appName, description, env, isProfile, name, xmlData. ajc$preClinit assigns
     * each one once.
     */
    private static JoinPoint.StaticPart staticPart0;
    private static JoinPoint.StaticPart staticPart1;
    private static JoinPoint.StaticPart staticPart2;
    private static JoinPoint.StaticPart staticPart3;
    private static JoinPoint.StaticPart staticPart4;
    private static JoinPoint.StaticPart staticPart5;
    private static JoinPoint.StaticPart staticPart6;
    private static JoinPoint.StaticPart staticPart7;
    private static JoinPoint.StaticPart staticPart8;
    private static JoinPoint.StaticPart staticPart9;
    private static JoinPoint.StaticPart staticPart10;
    private static JoinPoint.StaticPart staticPart11;
    private static JoinPoint.StaticPart staticPart12;

    public OSConfigData() {
        try {
            // Chooses between two before advices by whether EntityAspect's cflow counter is valid,
            // that is, whether this construction runs inside the control flow that counter tracks.
            if (EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, OSConfigData.staticPart0);
            }
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, OSConfigData.staticPart0);
            }
            // The reference fields are reset inside the advised region, so the before advice sees
            // the object before this reset and the after advice sees it after.
            this.appName = null;
            this.description = null;
            this.env = null;
            this.name = null;
            this.xmlData = null;
        } finally {
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, OSConfigData.staticPart0);
            }
        }
    }

    /**
     * Builds a JoinPoint with this as both this and target. It then calls the shared getter around
     * advice with a closure over {this, joinPoint}. The advice's Object result is cast to String,
     * so the advice must yield a String or null.
     */
    public String getAppName() {
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart1, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSConfigData$AjcClosure1(new Object[]{this, makeJP}), makeJP);
    }

    /**
     * Passes the new value to the shared setter around advice, together with a closure over {this,
     * value, joinPoint} and the static part. In the code shown, the field is written only when
     * that advice runs the closure, which calls setAppName_aroundBody2.
     */
    public void setAppName(String appname) {
        String value = appname;
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart2, this, this, value);
        EntityAspect aspect = EntityAspect.aspectOf();
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this, new OSConfigData$AjcClosure3(new Object[]{this, value, makeJP}), staticPart2, makeJP);
    }

    /**
     * Same getter pattern as getAppName, using staticPart3 and closure 5, which ends in
     * getDescription_aroundBody4.
     */
    public String getDescription() {
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart3, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSConfigData$AjcClosure5(new Object[]{this, makeJP}), makeJP);
    }

    /**
     * Same setter pattern, using staticPart4 and closure 7.
     */
    public void setDescription(String description) {
        String value = description;
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart4, this, this, value);
        EntityAspect aspect = EntityAspect.aspectOf();
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this, new OSConfigData$AjcClosure7(new Object[]{this, value, makeJP}), staticPart4, makeJP);
    }

    /**
     * Uses staticPart5 and closure 9 to reach getEnv_aroundBody8.
     */
    public String getEnv() {
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart5, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSConfigData$AjcClosure9(new Object[]{this, makeJP}), makeJP);
    }

    /**
     * Uses staticPart6 and closure 11 to reach setEnv_aroundBody10.
     */
    public void setEnv(String env) {
        String value = env;
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart6, this, this, value);
        EntityAspect aspect = EntityAspect.aspectOf();
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this, new OSConfigData$AjcClosure11(new Object[]{this, value, makeJP}), staticPart6, makeJP);
    }

    /**
     * The around advice returns Object. Closure 13 boxes the field value, and
     * Conversions.booleanValue unboxes the advice's result here.
     */
    public boolean getIsProfile() {
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart7, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSConfigData$AjcClosure13(new Object[]{this, makeJP}), makeJP));
    }

    /**
     * The boolean is boxed three separate times: for the join point, for the advice argument and
     * for the closure state. Closure 15 unboxes state[0] again before calling
     * setIsProfile_aroundBody14.
     */
    public void setIsProfile(boolean isprofile) {
        boolean value = isprofile;
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart8, this, this, Conversions.booleanObject(value));
        EntityAspect aspect = EntityAspect.aspectOf();
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(value), this, new OSConfigData$AjcClosure15(new Object[]{this, Conversions.booleanObject(value), makeJP}), staticPart8, makeJP);
    }

    /**
     * Uses staticPart9 and closure 17 to reach getName_aroundBody16.
     */
    public String getName() {
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart9, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSConfigData$AjcClosure17(new Object[]{this, makeJP}), makeJP);
    }

    /**
     * Uses staticPart10 and closure 19 to reach setName_aroundBody18.
     */
    public void setName(String name) {
        String value = name;
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart10, this, this, value);
        EntityAspect aspect = EntityAspect.aspectOf();
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this, new OSConfigData$AjcClosure19(new Object[]{this, value, makeJP}), staticPart10, makeJP);
    }

    /**
     * Uses staticPart11 and closure 21 to reach getXmlData_aroundBody20.
     */
    public String getXmlData() {
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart11, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSConfigData$AjcClosure21(new Object[]{this, makeJP}), makeJP);
    }

    /**
     * Uses staticPart12 and closure 23 to reach setXmlData_aroundBody22.
     */
    public void setXmlData(String xmldata) {
        String value = xmldata;
        JoinPoint makeJP = Factory.makeJP(OSConfigData.staticPart12, this, this, value);
        EntityAspect aspect = EntityAspect.aspectOf();
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this, new OSConfigData$AjcClosure23(new Object[]{this, value, makeJP}), staticPart12, makeJP);
    }

    /**
     * Returns the constant directly, with no join point or advice involved.
     */
    @Override
    public int getClassId() {
        return CLASSID;
    }

    /**
     * Plain field reads and writes that the closure classes call. They are static and take the
     * entity as config, so a closure can reach the private fields. Going back through the public
     * accessor instead would build a new join point and re-enter the advice.
     */
    static final String getAppName_aroundBody0(OSConfigData config, JoinPoint joinPoint) {
        return config.appName;
    }

    static final void setAppName_aroundBody2(OSConfigData config, String appname, JoinPoint joinPoint) {
        config.appName = appname;
    }

    static final String getDescription_aroundBody4(OSConfigData config, JoinPoint joinPoint) {
        return config.description;
    }

    static final void setDescription_aroundBody6(OSConfigData config, String description, JoinPoint joinPoint) {
        config.description = description;
    }

    static final String getEnv_aroundBody8(OSConfigData config, JoinPoint joinPoint) {
        return config.env;
    }

    static final void setEnv_aroundBody10(OSConfigData config, String env, JoinPoint joinPoint) {
        config.env = env;
    }

    /**
     * Reads the primitive directly; boxing to Boolean happens in closure 13.
     */
    static final boolean getIsProfile_aroundBody12(OSConfigData config, JoinPoint joinPoint) {
        return config.isProfile;
    }

    static final void setIsProfile_aroundBody14(OSConfigData config, boolean isprofile, JoinPoint joinPoint) {
        config.isProfile = isprofile;
    }

    static final String getName_aroundBody16(OSConfigData config, JoinPoint joinPoint) {
        return config.name;
    }

    static final void setName_aroundBody18(OSConfigData config, String name, JoinPoint joinPoint) {
        config.name = name;
    }

    static final String getXmlData_aroundBody20(OSConfigData config, JoinPoint joinPoint) {
        return config.xmlData;
    }

    static final void setXmlData_aroundBody22(OSConfigData config, String xmldata, JoinPoint joinPoint) {
        config.xmlData = xmldata;
    }

    /**
     * Creates the static parts for the constructor and all twelve accessors. Each signature names
     * the member, its declaring type, its parameter type and name, and its return type.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("OSConfigData.java", OSConfigData.class);
        staticPart0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSConfigData", "", "", ""), 63);
        staticPart1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAppName", "com.brivelio.ta.security.bo.OSConfigData", "", "", "", "java.lang.String"), 107);
        staticPart10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setName", "com.brivelio.ta.security.bo.OSConfigData", "java.lang.String", "name", "", "void"), 170);
        staticPart11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getXmlData", "com.brivelio.ta.security.bo.OSConfigData", "", "", "", "java.lang.String"), 177);
        staticPart12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setXmlData", "com.brivelio.ta.security.bo.OSConfigData", "java.lang.String", "xmldata", "", "void"), 184);
        staticPart2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setAppName", "com.brivelio.ta.security.bo.OSConfigData", "java.lang.String", "appname", "", "void"), 114);
        staticPart3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDescription", "com.brivelio.ta.security.bo.OSConfigData", "", "", "", "java.lang.String"), 121);
        staticPart4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDescription", "com.brivelio.ta.security.bo.OSConfigData", "java.lang.String", "description", "", "void"), 128);
        staticPart5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getEnv", "com.brivelio.ta.security.bo.OSConfigData", "", "", "", "java.lang.String"), 135);
        staticPart6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setEnv", "com.brivelio.ta.security.bo.OSConfigData", "java.lang.String", "env", "", "void"), 142);
        staticPart7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIsProfile", "com.brivelio.ta.security.bo.OSConfigData", "", "", "", "boolean"), 149);
        staticPart8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setIsProfile", "com.brivelio.ta.security.bo.OSConfigData", "boolean", "isprofile", "", "void"), 156);
        staticPart9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getName", "com.brivelio.ta.security.bo.OSConfigData", "", "", "", "java.lang.String"), 163);
    }

    static {
        // Runs before the logger is created and before any instance can exist, because every
        // constructor and accessor passes these static parts to Factory.makeJP or to the advice.
        ajc$preClinit();
        STATS = Logger.getLogger(LogUtils.loggerNameStats(OSConfigData.class.getName()));
    }
}
