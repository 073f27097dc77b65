/*
 * Defines a group profile entity holding a description of at most 120 characters, with its
 * constructor and description accessors routed through EntityAspect. Static initialization first
 * builds three join point descriptors and then the stats logger. The constructor runs before
 * advice chosen by the aspect's control-flow counter. Each accessor packs this object, any value
 * and a JoinPoint into an array, wraps it in a closure and passes it to around advice, which can
 * proceed into the static aroundBody methods that actually read or write the field.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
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
import org.aspectj.runtime.reflect.Factory;

@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSGRPPRO")
@Published
@MetaData
@Caption(description = "Group Profile.  A template used to create Groups.")
public class OSGroupProfile extends OSPrivilegeHolder {
    static final Logger STATS;
    public static final int CLASSID = 1026;

    @Caption(displayName = "Description", description = "Text Description of Group Profile. ")
    @Size(max = 120, message = "The description must be less than {max} characters")
    private String description;

    // Join point descriptors used by EntityAspect
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

    static {
        // Must run before any instance exists, because the constructor and both accessors hand
        // ajc$tjp_0..2 to the aspect and would pass null without it.
        ajc$preClinit();
        STATS = Logger.getLogger(LogUtils.loggerNameStats(OSGroupProfile.class.getName()));
    }

    public OSGroupProfile() {
        try {
            // Exactly one of the two before advices runs, depending on whether the control-flow
            // counter is valid.
            if (EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
            }
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
            }
            description = null;
        } finally {
            // Placed in finally so this after advice still runs when the body throws, and it pairs
            // only with the second before advice.
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
            }
        }
    }

    public String getDescription() {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        EntityAspect aspect = EntityAspect.aspectOf();
        // The closure's run reads the join point from index 1 of this stored array, but reads the
        // target from the array passed when the advice proceeds.
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = point;
        return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
                new OSGroupProfile$AjcClosure1(args), point);
    }

    public void setDescription(String description) {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, description);
        EntityAspect aspect = EntityAspect.aspectOf();
        // The closure reads the join point from index 2 of this stored array, while it takes the
        // value and target from the proceed-time array.
        Object[] args = new Object[3];
        args[0] = this;
        args[1] = description;
        args[2] = point;
        aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(description, this,
                new OSGroupProfile$AjcClosure3(args), ajc$tjp_2, point);
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }

    /**
     * Performs the real field read when the advice proceeds through OSGroupProfile$AjcClosure1;
     * the point parameter is not used here.
     */
    static final String getDescription_aroundBody0(OSGroupProfile ajc$this, JoinPoint point) {
        return ajc$this.description;
    }

    /**
     * Performs the real field write when the advice proceeds through OSGroupProfile$AjcClosure3;
     * the point parameter is not used here.
     */
    static final void setDescription_aroundBody2(OSGroupProfile ajc$this, String description, JoinPoint point) {
        ajc$this.description = description;
    }

    /**
     * Builds descriptors for constructor execution, getDescription and setDescription, in that
     * order, matching ajc$tjp_0, ajc$tjp_1 and ajc$tjp_2.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("OSGroupProfile.java", OSGroupProfile.class);
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSGroupProfile", "", "", ""), 65);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDescription", "com.brivelio.ta.security.bo.OSGroupProfile", "", "", "",
                "java.lang.String"), 86);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setDescription", "com.brivelio.ta.security.bo.OSGroupProfile",
                "java.lang.String", "description", "", "void"), 93);
    }

}
