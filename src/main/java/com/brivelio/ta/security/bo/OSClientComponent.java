/*
 * Defines a client component entity that adds one checksum string to OSExecutableComponent. The
 * constructor brackets its body with EntityAspect before and after advice. Which advice runs
 * depends on EntityAspect's cflow counter. The checksum getter and setter do not touch the field
 * themselves. Each passes a closure to EntityAspect's around advice, and the closure calls the
 * static aroundBody method that reads or writes the field. The static initializer must build the
 * join point static parts before any constructor or accessor runs.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.LogUtils;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSCCOMP")
@Published
@MetaData
@Caption(description = "Deprecated.  Client Component")
public class OSClientComponent extends OSExecutableComponent {
  /**
   * Stats logger whose name comes from LogUtils.loggerNameStats applied to the class name.
   */
  static final Logger STATS;
  /**
   * Returned by getClassId to identify this entity class.
   */
  public static final int CLASSID = 1005;

  /**
   * Validation rejects values longer than 50 characters, and {max} in the message is filled with
   * that limit.
   */
  @Caption(displayName = "Checksum", description = "Deprecated ")
  @Size(max = 50, message = "The checksum must be less than {max} characters")
  private String checksum;

  @Transient
  static final long serialVersionUID = -4614294365042053133L;

  /**
   * Static parts for the constructor, getChecksum and setChecksum, in that order, all set by
   * ajc$preClinit.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;
  private static JoinPoint.StaticPart ajc$tjp_1;
  private static JoinPoint.StaticPart ajc$tjp_2;

  static {
    // Runs first so the join point static parts exist before the logger or any instance uses them.
    ajc$preClinit();
    STATS = Logger.getLogger(LogUtils
        .loggerNameStats(OSClientComponent.class.getName()));
  }

  public OSClientComponent() {
    try {
      // The same counter check picks the "inside flow" before advice here and the other before
      // advice below.
      if (EntityAspect.ajc$cflowCounter$0.isValid()) {
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
      }
      if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
        EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
      }
      checksum = null;
    } finally {
      // Placed in finally so the after advice still runs when the body throws, but only outside
      // the counted flow.
      if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
        EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
      }
    }
  }

  @Override
  public int getClassId() {

    return CLASSID;
  }

  public String getChecksum() {
    // The closure array {this, point} is what OSClientComponent$AjcClosure1 reads back, and the
    // String cast relies on the advice returning the closure's result.
    JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
    EntityAspect aspect = EntityAspect.aspectOf();
    Object[] args = new Object[2];
    args[0] = this;
    args[1] = point;
    return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
        new OSClientComponent$AjcClosure1(args), point);
  }

  public void setChecksum(String checksum) {
    JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, checksum);
    EntityAspect aspect = EntityAspect.aspectOf();
    Object[] args = new Object[3];
    args[0] = this;
    args[1] = checksum;
    args[2] = point;
    aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(checksum, this,
        new OSClientComponent$AjcClosure3(args), ajc$tjp_2, point);
  }

  static final String getChecksum_aroundBody0(OSClientComponent ajc$this, JoinPoint point) {
    return ajc$this.checksum;
  }

  /**
   * Only reached through the closure, so every write passes through the around advice first.
   */
  static final void setChecksum_aroundBody2(OSClientComponent ajc$this, String checksum, JoinPoint point) {
    ajc$this.checksum = checksum;
  }

  private static void ajc$preClinit() {
    // Each static part records a join point kind and a signature string for use by EntityAspect's
    // advice.
    Factory factory = new Factory("OSClientComponent.java", OSClientComponent.class);
    ajc$tjp_0 = factory.makeSJP("constructor-execution",
        factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSClientComponent", "", "", ""), 67);
    ajc$tjp_1 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "getChecksum", "com.brivelio.ta.security.bo.OSClientComponent", "", "", "",
            "java.lang.String"), 88);
    ajc$tjp_2 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "setChecksum", "com.brivelio.ta.security.bo.OSClientComponent",
            "java.lang.String", "checksum", "", "void"), 95);
  }

}
