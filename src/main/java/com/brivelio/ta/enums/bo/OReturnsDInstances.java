/*
 * Holds one enum instance's entry in a subset: display order, full id, name, start and end dates,
 * a retired flag, and many-to-one links to an ODomainInstance and an OSubsetInstance. Apart from
 * the two deprecated relationship getters, no public accessor touches a field itself. Each builds
 * a JoinPoint from a static part prepared in ajc$preClinit and hands EntityAspect an around
 * closure, and only if that advice proceeds does the matching static _aroundBody method read or
 * write the field. Relationship setters also run a before advice inside the body and an after
 * advice in a finally block. The constructor and toString use the fields directly.
 */
package com.brivelio.ta.enums.bo;

import com.brivelio.ta.aspect.EntityAspect;

import javax.validation.constraints.Digits;
import javax.validation.constraints.Size;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * ReturnsDInstances.  Represents Enum Instances contained within a Subset. For performance reasons, contains duplicate value contained in ODomainInstance.
 *
 * @see com.brivelio.ta.enums.bo.ODomainInstance
 * @see com.brivelio.ta.enums.bo.OSubsetInstance
 *
 */
@com.brivelio.ta.bo.annotation.Entity
@com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy
@com.brivelio.ta.bo.annotation.FKShortName("ORTD")
@com.brivelio.ta.bo.annotation.Published
@com.brivelio.ta.bo.annotation.IncludesCustomCode
@com.brivelio.ta.bo.annotation.MetaData
@com.brivelio.ta.bo.annotation.Caption(description="ReturnsDInstances.  Represents Enum Instances contained within a Subset. For performance reasons, contains duplicate value contained in ODomainInstance.")
public class OReturnsDInstances extends com.brivelio.ta.bo.BusinessEntity
{

   /**
    * serial version id
    */
   @com.brivelio.ta.bo.annotation.Transient
   static final long serialVersionUID = -7605890666201620735L;

    /**
    * Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes.",displayName="DInstDOrder")
    @Digits(fraction = 0,integer = 5,message = "Maximum number of digits for attribute dInstDOrder is {integer}")

 private int dInstDOrder;

    /**
    * The FullID of the Enum Subset Instance.
    */
@com.brivelio.ta.bo.annotation.Caption(description="The FullID of the Enum Subset Instance.",displayName="DInstFullId")

 private long dInstFullId;

    /**
    * Text name of the Enum Subset Instance.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Text name of the Enum Subset Instance.",displayName="DInstName")
    @Size(message = "The dInstName must be less than {max} characters", max = 100)

 private String dInstName;

    /**
    * Date at which the Enum will become inactive
    */
@com.brivelio.ta.bo.annotation.Caption(description="Date at which the Enum will become inactive",displayName="EndDate")

 private com.brivelio.ta.util.DateTime endDate;

    /**
    * Details whether Instance is to be ignored.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Details whether Instance is to be ignored.",displayName="Retired")

 private boolean retired;

    /**
    * Date at which the Enum will become active
    */
@com.brivelio.ta.bo.annotation.Caption(description="Date at which the Enum will become active",displayName="StartDate")

 private com.brivelio.ta.util.DateTime startDate;

    /**
    * Links Enum Instance to an Enum Subset Instance.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Links Enum Instance to an Enum Subset Instance.",displayName="dInst")
@com.brivelio.ta.bo.annotation.ManyToOne

 private com.brivelio.ta.enums.bo.ODomainInstance dInst;

    /**
    * Links Subset to Subet Instances.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Links Subset to Subet Instances.",displayName="sInst")
@com.brivelio.ta.bo.annotation.ManyToOne

 private com.brivelio.ta.enums.bo.OSubsetInstance sInst;

   // Static join point descriptors used by the entity aspect
   private static JoinPoint.StaticPart ajc$tjp_0;
   /**
    * Each static part from here to ajc$tjp_18 describes one public accessor, and ajc$tjp_0
    * describes the constructor; all stay null until ajc$preClinit runs from the static
    * initializer.
    */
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

   /**
    * Runs at class initialization, before any instance exists, so the constructor and the instance
    * accessors always find their static parts set.
    */
   static
   {
      ajc$preClinit();
   }

   public int getDInstDOrder()
   {
      // The executing object and the target are both this, and the join point carries no arguments
      // because a getter takes none.
      JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
      // Around advice $4 is shared by all six plain-value getters. If it proceeds, the closure
      // state {this, point} leads to getDInstDOrder_aroundBody0, and the Object that the advice
      // returns is unboxed with Conversions.intValue.
      return Conversions.intValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new OReturnsDInstances$AjcClosure1(new Object[] { this, point }), point));
   } 

   public void setDInstDOrder(int in)
   {
      // The int is boxed for the join point's argument list and again for the advice and the
      // closure state; around advice $5 is used by every setter in the class, relationship setters
      // included.
      JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.intObject(in));
      // Unlike the getters, setters pass the static part ajc$tjp_2 to the advice as well as the
      // dynamic join point.
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.intObject(in), this,
            new OReturnsDInstances$AjcClosure3(new Object[] { this, Conversions.intObject(in), point }), ajc$tjp_2, point);
   } 

   
   public long getDInstFullId()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
      // Same path as getDInstDOrder but with ajc$tjp_3; Conversions.longValue unwraps the result,
      // so the id stays 64 bits wide rather than being narrowed to int.
      return Conversions.longValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new OReturnsDInstances$AjcClosure5(new Object[] { this, point }), point));
   } 

   public void setDInstFullId(long in)
   {
      // Boxed as a Long, so the full id keeps all 64 bits through the advice and the closure
      // state.
      JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, Conversions.longObject(in));
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.longObject(in), this,
            new OReturnsDInstances$AjcClosure7(new Object[] { this, Conversions.longObject(in), point }), ajc$tjp_4, point);
   } 

   
   public String getDInstName()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
      // Reference-typed getters need only a cast, not unboxing; a null result passes through the
      // cast as null.
      return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new OReturnsDInstances$AjcClosure9(new Object[] { this, point }), point);
   } 

   public void setDInstName(String in)
   {
      // No boxing is needed; the String itself is the join point's argument.
      JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, in);
      // The closure state is {this, in, point}, and OReturnsDInstances$AjcClosure11.run reads the
      // entity from args[1] and the name from args[0], so whoever calls run must put the value
      // first and the entity second, the same order used in this call.
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(in, this,
            new OReturnsDInstances$AjcClosure11(new Object[] { this, in, point }), ajc$tjp_6, point);
   } 

   
   public com.brivelio.ta.util.DateTime getEndDate()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
      return (com.brivelio.ta.util.DateTime) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new OReturnsDInstances$AjcClosure13(new Object[] { this, point }), point);
   } 

   public void setEndDate(com.brivelio.ta.util.DateTime in)
   {
      // Same path as setDInstName with ajc$tjp_8; passing null clears the end date if the advice
      // proceeds.
      JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, in);
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(in, this,
            new OReturnsDInstances$AjcClosure15(new Object[] { this, in, point }), ajc$tjp_8, point);
   } 

   
   public boolean getRetired()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
      // Same path as the other plain getters, unboxed with Conversions.booleanValue.
      return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new OReturnsDInstances$AjcClosure17(new Object[] { this, point }), point));
   } 

   public void setRetired(boolean in)
   {
      // Boxed with Conversions.booleanObject for the join point, the advice and the closure state.
      JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, Conversions.booleanObject(in));
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(in), this,
            new OReturnsDInstances$AjcClosure19(new Object[] { this, Conversions.booleanObject(in), point }), ajc$tjp_10, point);
   } 

   
   public com.brivelio.ta.util.DateTime getStartDate()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this);
      // Same path as getEndDate, using ajc$tjp_11.
      return (com.brivelio.ta.util.DateTime) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new OReturnsDInstances$AjcClosure21(new Object[] { this, point }), point);
   } 

   public void setStartDate(com.brivelio.ta.util.DateTime in)
   {
      // Same path as setEndDate, using ajc$tjp_12.
      JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, in);
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(in, this,
            new OReturnsDInstances$AjcClosure23(new Object[] { this, in, point }), ajc$tjp_12, point);
   } 

   
	@Deprecated
	public com.brivelio.ta.bo.Rel<com.brivelio.ta.enums.bo.ODomainInstance> getDInst()
	{
		// Only before advice $8 runs here. It gets the static part ajc$tjp_13 and no JoinPoint is
		// built, so no around advice can intercept or replace the result.
		EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_13);
		// Returns a reference that names the field "dInst" on this entity rather than the field's
		// value; getDInstItem returns the ODomainInstance object itself.
		com.brivelio.ta.bo.Rel retVal = com.brivelio.ta.bo.RelRef.create(this,"dInst");
		return retVal;
	}   

	public void setDInst(com.brivelio.ta.enums.bo.ODomainInstance dInst)
	{
		// The new ODomainInstance is the join point's argument, and the same object goes to the
		// around advice, the closure state and the after advice.
		JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, dInst);
		// The try/finally makes after advice $11 run with dInst and the join point whether the
		// around advice proceeds, skips the write or throws.
		try {
			EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(dInst, this,
					new OReturnsDInstances$AjcClosure25(new Object[] { this, dInst, point }), ajc$tjp_14, point);
		} finally {
			EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$11$700eaf97(dInst, point);
		}
	}


	public com.brivelio.ta.enums.bo.ODomainInstance getDInstItem()
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);
		// Relationship getters use around advice $7, not the $4 used for plain values; the cast
		// expects an ODomainInstance or null back from the advice.
		return (com.brivelio.ta.enums.bo.ODomainInstance) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
				new OReturnsDInstances$AjcClosure27(new Object[] { this, point }), point);
	}   

	
		@Deprecated
		public com.brivelio.ta.bo.Rel<com.brivelio.ta.enums.bo.OSubsetInstance> getSInst()
		{
			// Same as getDInst for the subset link, with ajc$tjp_16 and the field name "sInst".
			EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_16);
			com.brivelio.ta.bo.Rel retVal = com.brivelio.ta.bo.RelRef.create(this,"sInst");
			return retVal;
		}   

		public void setSInst(com.brivelio.ta.enums.bo.OSubsetInstance sInst)
		{
			JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, sInst);
			// Same order as setDInst: around advice $5 first, then after advice $11 in the finally
			// block, both given the subset instance.
			try {
				EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(sInst, this,
						new OReturnsDInstances$AjcClosure29(new Object[] { this, sInst, point }), ajc$tjp_17, point);
			} finally {
				EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$11$700eaf97(sInst, point);
			}
		}


		public com.brivelio.ta.enums.bo.OSubsetInstance getSInstItem()
		{
			JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this);
			// Same as getDInstItem for the subset link, with ajc$tjp_18 and a cast to
			// OSubsetInstance.
			return (com.brivelio.ta.enums.bo.OSubsetInstance) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
					new OReturnsDInstances$AjcClosure31(new Object[] { this, point }), point);
		}   

		

    /**
     * Default constructor
     */
    public OReturnsDInstances()
    {  
        // The superclass constructor runs first, so either before advice already sees an
        // initialized BusinessEntity part.
        super();
        try {
            // Advice $1 runs if the aspect's control-flow counter is valid at this check and
            // advice $2 if it is not at the next one; the counter is read anew at each check, so
            // each outcome depends on its state at that moment.
            if (EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
            }
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
            }
            // These stores run after the before advice, so any of these reference fields set
            // during that advice is reset to null; the three primitive fields are not reset here.
            this.dInstName =  null; 
            this.endDate =  null; 
            this.startDate =  null; 
            this.dInst =  null; 
            this.sInst =  null; 
        } finally {
            // The counter is checked again in finally, so after advice $3 runs whenever it is not
            // valid at exit, even if the body threw.
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
            }
        }
    }


   public String toString()
   {
      // Reads every field directly and does not go through this class's accessors or their advice.
      // Each value goes on its own line after Ta.LS as name[value], so a display order of 3 prints
      // as "    dInstDOrder[3]". super.toString() is placed before the two links, which print only
      // their getOid() or null; the null check avoids calling getOid on an unset link, and casting
      // both branches to Object makes append(Object) handle either result.
      return new StringBuilder().append(com.brivelio.ta.application.Ta.LS).append("        -->OReturnsDInstances")
										.append(com.brivelio.ta.application.Ta.LS).append("    dInstDOrder[").append(this.dInstDOrder).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    dInstFullId[").append(this.dInstFullId).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    dInstName[").append(this.dInstName).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    endDate[").append(this.endDate).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    retired[").append(this.retired).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    startDate[").append(this.startDate).append("]")
		   								.append("").append(super.toString())
										.append(com.brivelio.ta.application.Ta.LS).append("    dInst[").append(this.dInst == null ? (Object) this.dInst : (Object) this.dInst.getOid()).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    sInst[").append(this.sInst == null ? (Object) this.sInst : (Object) this.sInst.getOid()).append("]")
        .toString();
   }

 /**
  * Returns the class-level constant below, the same for every instance.
  */
 public int getClassId(){
  return OReturnsDInstances.CLASSID;
 }
 public static final int CLASSID = 106;

   // Advised bodies invoked from the around closures

   static final int getDInstDOrder_aroundBody0(OReturnsDInstances entity, JoinPoint point)
   {
      // Target of the around closure for getDInstDOrder; it is static and takes the entity
      // explicitly because the closure calls it with no receiver.
      return entity.dInstDOrder;
   }

   static final void setDInstDOrder_aroundBody2(OReturnsDInstances entity, int in, JoinPoint point)
   {
      // A plain store; the @Digits limit on the field is declared for validation and is not
      // checked in this assignment.
      entity.dInstDOrder = in;
   }

   static final long getDInstFullId_aroundBody4(OReturnsDInstances entity, JoinPoint point)
   {
      return entity.dInstFullId;
   }

   static final void setDInstFullId_aroundBody6(OReturnsDInstances entity, long in, JoinPoint point)
   {
      entity.dInstFullId = in;
   }

   static final String getDInstName_aroundBody8(OReturnsDInstances entity, JoinPoint point)
   {
      return entity.dInstName;
   }

   static final void setDInstName_aroundBody10(OReturnsDInstances entity, String in, JoinPoint point)
   {
      // A plain store; the @Size limit of 100 on the field is declared for validation and is not
      // checked here.
      entity.dInstName = in;
   }

   static final com.brivelio.ta.util.DateTime getEndDate_aroundBody12(OReturnsDInstances entity, JoinPoint point)
   {
      return entity.endDate;
   }

   static final void setEndDate_aroundBody14(OReturnsDInstances entity, com.brivelio.ta.util.DateTime in, JoinPoint point)
   {
      entity.endDate = in;
   }

   static final boolean getRetired_aroundBody16(OReturnsDInstances entity, JoinPoint point)
   {
      return entity.retired;
   }

   static final void setRetired_aroundBody18(OReturnsDInstances entity, boolean in, JoinPoint point)
   {
      entity.retired = in;
   }

   static final com.brivelio.ta.util.DateTime getStartDate_aroundBody20(OReturnsDInstances entity, JoinPoint point)
   {
      return entity.startDate;
   }

   static final void setStartDate_aroundBody22(OReturnsDInstances entity, com.brivelio.ta.util.DateTime in, JoinPoint point)
   {
      entity.startDate = in;
   }

   static final void setDInst_aroundBody24(OReturnsDInstances entity, com.brivelio.ta.enums.bo.ODomainInstance dInst, JoinPoint point)
   {
      // Before advice $10 gets the new value just ahead of the store. This line runs only if
      // around advice $5 proceeds, while the after advice in setDInst runs either way.
      EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$10$700eaf97(dInst, point);
      entity.dInst = dInst;
   }

   static final com.brivelio.ta.enums.bo.ODomainInstance getDInstItem_aroundBody26(OReturnsDInstances entity, JoinPoint point)
   {
      return entity.dInst;
   }

   static final void setSInst_aroundBody28(OReturnsDInstances entity, com.brivelio.ta.enums.bo.OSubsetInstance sInst, JoinPoint point)
   {
      // Same as setDInst_aroundBody24 for the subset link: before advice $10, then the store.
      EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$10$700eaf97(sInst, point);
      entity.sInst = sInst;
   }

   static final com.brivelio.ta.enums.bo.OSubsetInstance getSInstItem_aroundBody30(OReturnsDInstances entity, JoinPoint point)
   {
      return entity.sInst;
   }

   private static void ajc$preClinit()
   {
      // The Factory gets the source name and this class, so every static part it builds reports
      // OReturnsDInstances as its declaring origin.
      Factory factory = new Factory("OReturnsDInstances.java", OReturnsDInstances.class);
      // The constructor signature has empty parameter-type, parameter-name and exception lists,
      // which matches the no-argument constructor.
      ajc$tjp_0 = factory.makeSJP("constructor-execution",
            factory.makeConstructorSig("1", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", ""), 111);
      // makeMethodSig takes the modifiers, name, declaring type, parameter types, parameter names,
      // exception types and return type, in that order.
      ajc$tjp_1 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getDInstDOrder", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "int"), 219);
      // Assignments follow the string order of the field names, so ajc$tjp_10 comes right after
      // ajc$tjp_1; the order has no effect because all are set before the static initializer
      // finishes.
      ajc$tjp_10 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setRetired", "com.brivelio.ta.enums.bo.OReturnsDInstances", "boolean", "in",
            "", "void"), 363);
      ajc$tjp_11 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getStartDate", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "com.brivelio.ta.util.DateTime"), 379);
      ajc$tjp_12 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setStartDate", "com.brivelio.ta.enums.bo.OReturnsDInstances",
            "com.brivelio.ta.util.DateTime", "in", "", "void"), 395);
      // The deprecated relationship getters are recorded with the raw Rel return type, not
      // Rel<ODomainInstance>.
      ajc$tjp_13 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getDInst", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "com.brivelio.ta.bo.Rel"), 408);
      ajc$tjp_14 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setDInst", "com.brivelio.ta.enums.bo.OReturnsDInstances",
            "com.brivelio.ta.enums.bo.ODomainInstance", "dInst", "", "void"), 425);
      ajc$tjp_15 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getDInstItem", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "com.brivelio.ta.enums.bo.ODomainInstance"), 437);
      ajc$tjp_16 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getSInst", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "com.brivelio.ta.bo.Rel"), 450);
      ajc$tjp_17 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setSInst", "com.brivelio.ta.enums.bo.OReturnsDInstances",
            "com.brivelio.ta.enums.bo.OSubsetInstance", "sInst", "", "void"), 466);
      ajc$tjp_18 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getSInstItem", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "com.brivelio.ta.enums.bo.OSubsetInstance"), 478);
      ajc$tjp_2 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setDInstDOrder", "com.brivelio.ta.enums.bo.OReturnsDInstances", "int", "in",
            "", "void"), 235);
      ajc$tjp_3 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getDInstFullId", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "long"), 251);
      ajc$tjp_4 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setDInstFullId", "com.brivelio.ta.enums.bo.OReturnsDInstances", "long", "in",
            "", "void"), 267);
      ajc$tjp_5 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getDInstName", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "java.lang.String"), 283);
      ajc$tjp_6 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setDInstName", "com.brivelio.ta.enums.bo.OReturnsDInstances",
            "java.lang.String", "in", "", "void"), 299);
      ajc$tjp_7 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getEndDate", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "com.brivelio.ta.util.DateTime"), 315);
      ajc$tjp_8 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setEndDate", "com.brivelio.ta.enums.bo.OReturnsDInstances",
            "com.brivelio.ta.util.DateTime", "in", "", "void"), 331);
      ajc$tjp_9 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getRetired", "com.brivelio.ta.enums.bo.OReturnsDInstances", "", "", "",
            "boolean"), 347);
   }

}
