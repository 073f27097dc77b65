/*
 * Entity holding a logon time and a token limited to 25 characters, whose four field accessors all
 * go through EntityAspect around advice rather than touching the fields. Each accessor makes a
 * JoinPoint from a static part prepared once by ajc$preClinit, packs this, any argument and the
 * join point into a state array, and hands a matching OSLogonInformation$AjcClosure to the advice.
 * If the advice proceeds, the closure calls a static *_aroundBody method that reads or writes the
 * field directly. The constructor wraps its field resets in before and after advice chosen by the
 * EntityAspect cflow counter.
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

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Deprecated.  Logon Information
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSLOGON")
@Published
@MetaData
@Caption(description = "Deprecated.  Logon Information")
public class OSLogonInformation extends BusinessEntity {
  @Transient
  static final long serialVersionUID = 1381736814213218612L;

  /**
   * Class id returned by getClassId for every instance.
   */
  public static final int CLASSID = 1002;
  static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(OSLogonInformation.class.getName()));

  /**
   * Deprecated.
   *
   */
  @Caption(displayName = "LogOnTime", description = "Deprecated. ")
  private DateTime logOnTime;

  /**
   * Deprecated.
   *
   */
  @Caption(displayName = "Token", description = "Deprecated. ")
  @Size(max=25, message="The token must be less than {max} characters")
  private String token;

  // Static join points used by the woven EntityAspect advice.
  private static JoinPoint.StaticPart ajc$tjp_0;
  /**
   * ajc$tjp_1 to ajc$tjp_4 match getLogOnTime, setLogOnTime, getToken and setToken in that order,
   * and stay null until ajc$preClinit runs.
   */
  private static JoinPoint.StaticPart ajc$tjp_1;
  private static JoinPoint.StaticPart ajc$tjp_2;
  private static JoinPoint.StaticPart ajc$tjp_3;
  private static JoinPoint.StaticPart ajc$tjp_4;

  static {
    // Runs at class initialisation so every static part is set before any constructor or accessor
    // hands it to Factory.makeJP or the advice.
    ajc$preClinit();
  }

  public OSLogonInformation() {
    super();

    try {
      // The two cflow checks are complements: inside the control flow the aspect tracks, the first
      // before advice runs, otherwise the second does.
      if (EntityAspect.ajc$cflowCounter$0.isValid()) {
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
      }
      if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
      }
      // The resets sit inside the try so that the after advice in the finally block still fires if
      // anything here throws.
      logOnTime = null;
      token = null;
    } finally {
      // Mirrors the second before advice: after advice runs only outside the tracked control flow,
      // on normal and exceptional exit alike.
      if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
        EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
      }
    }
  }

  /**
   * Deprecated. 
   *
   * @return DateTime
   */
  public DateTime getLogOnTime() {
    // The join point carries this as both this and target and has no arguments; the closure later
    // reads it from state[1], while the target it uses is args[0] from the advice's proceed call.
    JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
    EntityAspect aspect = EntityAspect.aspectOf();
    Object[] state = new Object[2];
    state[0] = this;
    state[1] = point;
    return (DateTime) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
        new OSLogonInformation$AjcClosure1(state), point);
  }

  /**
   * Deprecated. 
   *
   * @param logontime DateTime
   */
  public void setLogOnTime(DateTime logontime) {
    // Unlike the getter, the argument goes into the join point and state[1], and the advice also
    // gets the raw value and ajc$tjp_2; on proceed the closure expects the value in args[0] and
    // the entity in args[1].
    JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, logontime);
    EntityAspect aspect = EntityAspect.aspectOf();
    Object[] state = new Object[3];
    state[0] = this;
    state[1] = logontime;
    state[2] = point;
    aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(logontime, this,
        new OSLogonInformation$AjcClosure3(state), ajc$tjp_2, point);
  }

  /**
   * Deprecated. 
   *
   * @return String
   */
  public String getToken() {
    // Same flow as getLogOnTime, using ajc$tjp_3 and OSLogonInformation$AjcClosure5; the String
    // cast needs the advice to return a String or null.
    JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
    EntityAspect aspect = EntityAspect.aspectOf();
    Object[] state = new Object[2];
    state[0] = this;
    state[1] = point;
    return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
        new OSLogonInformation$AjcClosure5(state), point);
  }

  /**
   * Deprecated. 
   *
   * @param token String
   */
  public void setToken(String token) {
    // Same flow as setLogOnTime; the 25-character @Size limit is not enforced here and applies
    // only when Bean Validation checks the entity, which accepts null.
    JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, token);
    EntityAspect aspect = EntityAspect.aspectOf();
    Object[] state = new Object[3];
    state[0] = this;
    state[1] = token;
    state[2] = point;
    aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(token, this,
        new OSLogonInformation$AjcClosure7(state), ajc$tjp_4, point);
  }



  /**
   * Return the entity id.
   *
   * @return The entity id.
   */
  @Override
  public int getClassId() {
    return OSLogonInformation.CLASSID;
  }

  /**
   * Bodies the closures call on proceed; they access the field directly, so calling them skips the
   * advice.
   */
  static final DateTime getLogOnTime_aroundBody0(OSLogonInformation entity, JoinPoint point) {
    return entity.logOnTime;
  }

  static final void setLogOnTime_aroundBody2(OSLogonInformation entity, DateTime logontime, JoinPoint point) {
    entity.logOnTime = logontime;
  }

  static final String getToken_aroundBody4(OSLogonInformation entity, JoinPoint point) {
    return entity.token;
  }

  static final void setToken_aroundBody6(OSLogonInformation entity, String token, JoinPoint point) {
    entity.token = token;
  }

  /**
   * Builds one static part per advised execution, the constructor plus the four accessors. In each
   * signature "1" is the public modifier flag, followed by declaring type, parameter types,
   * parameter names, exceptions and, for methods, the return type.
   */
  private static void ajc$preClinit() {
    Factory factory = new Factory("OSLogonInformation.java", OSLogonInformation.class);
    ajc$tjp_0 = factory.makeSJP("constructor-execution",
        factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSLogonInformation", "", "", ""), 69);
    ajc$tjp_1 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "getLogOnTime", "com.brivelio.ta.security.bo.OSLogonInformation", "", "", "",
        "com.brivelio.ta.util.DateTime"), 94);
    ajc$tjp_2 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "setLogOnTime", "com.brivelio.ta.security.bo.OSLogonInformation",
        "com.brivelio.ta.util.DateTime", "logontime", "", "void"), 101);
    ajc$tjp_3 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "getToken", "com.brivelio.ta.security.bo.OSLogonInformation", "", "", "",
        "java.lang.String"), 108);
    ajc$tjp_4 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "setToken", "com.brivelio.ta.security.bo.OSLogonInformation",
        "java.lang.String", "token", "", "void"), 115);
  }

}
