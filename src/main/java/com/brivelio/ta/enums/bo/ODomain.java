/*
 * Keeps one enum domain as a business entity: its sort and default-first flags, editability, name,
 * description and its lists of instances and subsets. Every public accessor builds an AspectJ join
 * point from a static part that ajc$preClinit sets up, then hands EntityAspect either an around
 * advice with a closure or a before advice. A closure's run calls a static body method that reads
 * or writes the field directly. The constructor runs before and after advices chosen by a
 * control-flow counter. The private getId and setId map the domain id onto the index id of the
 * entity's Oid.
 */
package com.brivelio.ta.enums.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Oid;

import javax.validation.constraints.Size;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Domain.  Represents an Enum domain: its instances and its subsets. The domain id is the index id
 * of its Oid.
 *
 * @see com.brivelio.ta.enums.bo.ODomainInstance
 * @see com.brivelio.ta.enums.bo.ODomainSubset
 *
 */
@com.brivelio.ta.bo.annotation.Entity
@com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy
@com.brivelio.ta.bo.annotation.FKShortName("ODOM")
@com.brivelio.ta.bo.annotation.Published
@com.brivelio.ta.bo.annotation.IncludesCustomCode
@com.brivelio.ta.bo.annotation.MetaData
@com.brivelio.ta.bo.annotation.Caption(description="Domain.  Represents an Enum domain, the owner of its Enum Instances and Subsets.")
public class ODomain extends com.brivelio.ta.bo.BusinessEntity
{

   /**
    * serial version id
    */
   @com.brivelio.ta.bo.annotation.Transient
   static final long serialVersionUID = 4286113374207263539L;

    /**
    * Details whether the Enum Instances are sorted by name rather than by order.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Details whether the Enum Instances are sorted by name rather than by order.",displayName="AlphaSort")

 private boolean alphaSort;

    /**
    * Details whether the default Enum Instance is listed first.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Details whether the default Enum Instance is listed first.",displayName="DefaultFirst")

 private boolean defaultFirst;

    /**
    * Description of the Domain.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Description of the Domain.",displayName="Description")
    @Size(message = "The description must be less than {max} characters", max = 255)

 private String description;

    /**
    * Details whether the Domain may be edited.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Details whether the Domain may be edited.",displayName="IsEditable")

 private boolean isEditable;

    /**
    * Text name of the Domain.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Text name of the Domain.",displayName="Name")
    @Size(message = "The name must be less than {max} characters", max = 100)

 private String name;

    /**
    * Links the Domain to its Enum Instances.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Links the Domain to its Enum Instances.",displayName="insts")
@com.brivelio.ta.bo.annotation.OneToMany(mappedBy="dom")

 private java.util.List<com.brivelio.ta.enums.bo.ODomainInstance> insts;

    /**
    * Links the Domain to its Enum Subsets.
    */
@com.brivelio.ta.bo.annotation.Caption(description="Links the Domain to its Enum Subsets.",displayName="subSts")
@com.brivelio.ta.bo.annotation.OneToMany(mappedBy="sDom")

 private java.util.List<com.brivelio.ta.enums.bo.ODomainSubset> subSts;

   // Static join point descriptors used by the entity aspect
   private static JoinPoint.StaticPart ajc$tjp_0;
   /**
    * There is one static part per advised member, from 0 (constructor) to 16 (setId). All are set
    * by ajc$preClinit.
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

   /**
    * Runs once at class initialization, so every static part exists before any constructor or
    * accessor passes one to Factory.makeJP.
    */
   static
   {
      ajc$preClinit();
   }

   /**
    * Builds a join point whose this and target are both this entity, then gives EntityAspect's
    * around advice a closure holding {this, point}. When the advice proceeds, the closure's run
    * reads the field through getAlphaSort_aroundBody0. The advice's Object result is unboxed here.
    */
   public boolean getAlphaSort()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
      return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new ODomain$AjcClosure1(new Object[] { this, point }), point));
   } 

   /**
    * The value is boxed for both the join point and the advice; the closure state is {this, value,
    * point}, and the advice also gets the static part ajc$tjp_2.
    */
   public void setAlphaSort(boolean in)
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.booleanObject(in));
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(in), this,
            new ODomain$AjcClosure3(new Object[] { this, Conversions.booleanObject(in), point }), ajc$tjp_2, point);
   } 

   
   /**
    * Same path as getAlphaSort, with ajc$tjp_3 and its own closure.
    */
   public boolean getDefaultFirst()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
      return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new ODomain$AjcClosure5(new Object[] { this, point }), point));
   } 

   /**
    * Same path as setAlphaSort, with static part ajc$tjp_4.
    */
   public void setDefaultFirst(boolean in)
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, Conversions.booleanObject(in));
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(in), this,
            new ODomain$AjcClosure7(new Object[] { this, Conversions.booleanObject(in), point }), ajc$tjp_4, point);
   } 

   
   /**
    * The advice result is cast to String; it is null while no description is set.
    */
   public String getDescription()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
      return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new ODomain$AjcClosure9(new Object[] { this, point }), point);
   } 

   /**
    * The String needs no boxing, so it goes to the advice and the closure state as it is.
    */
   public void setDescription(String in)
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, in);
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(in, this,
            new ODomain$AjcClosure11(new Object[] { this, in, point }), ajc$tjp_6, point);
   } 

   
   /**
    * Same path as getAlphaSort, with ajc$tjp_7 and closure 13.
    */
   public boolean getIsEditable()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
      return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new ODomain$AjcClosure13(new Object[] { this, point }), point));
   } 

   /**
    * Same path as setAlphaSort; closure 15 unboxes the value again before the body stores it.
    */
   public void setIsEditable(boolean in)
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, Conversions.booleanObject(in));
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.booleanObject(in), this,
            new ODomain$AjcClosure15(new Object[] { this, Conversions.booleanObject(in), point }), ajc$tjp_8, point);
   } 

   
   /**
    * Returns the name through the around advice, cast to String; null while unset.
    */
   public String getName()
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
      return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new ODomain$AjcClosure17(new Object[] { this, point }), point);
   } 

   /**
    * Same path as setDescription, with ajc$tjp_10 and closure 19.
    */
   public void setName(String in)
   {
      JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, in);
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(in, this,
            new ODomain$AjcClosure19(new Object[] { this, in, point }), ajc$tjp_10, point);
   } 

   
	/**
	 * Gets only a before advice with its static part and no closure; the Rel is then built
	 * whatever that advice does, unless it throws.
	 */
	@Deprecated
	public com.brivelio.ta.bo.Rel<com.brivelio.ta.enums.bo.ODomainInstance> getInsts()
	{
		EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_11);
		// The relation is looked up by the field name, so "insts" must match the field.
		com.brivelio.ta.bo.Rel retVal = com.brivelio.ta.bo.RelRef.create(this,"insts");
		return retVal;
	}   

	/**
	 * Uses a different around advice from the scalar getters; the result is cast to a raw List and
	 * is null until the list is set or loaded.
	 */
	public java.util.List<com.brivelio.ta.enums.bo.ODomainInstance> getInstsList()
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this);
		return (java.util.List) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
				new ODomain$AjcClosure21(new Object[] { this, point }), point);
	}   

	/**
	 * Before advice only, like getInsts; "subSts" must match the field name for the lookup.
	 */
	@Deprecated
	public com.brivelio.ta.bo.Rel<com.brivelio.ta.enums.bo.ODomainSubset> getSubSts()
	{
		EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_13);
		com.brivelio.ta.bo.Rel retVal = com.brivelio.ta.bo.RelRef.create(this,"subSts");
		return retVal;
	}   

	/**
	 * Same path as getInstsList, through closure 23 and ajc$tjp_14.
	 */
	public java.util.List<com.brivelio.ta.enums.bo.ODomainSubset> getSubStsList()
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this);
		return (java.util.List) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
				new ODomain$AjcClosure23(new Object[] { this, point }), point);
	}   

    /**
     * Default constructor
     */
    public ODomain()
    {  
        // The base class is built before any advice sees this entity.
        super();
        try {
            // Exactly one of the two before-advices runs, depending on whether construction
            // happens inside the Factory.create control flow.
            if (EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
            }
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
            }
            // These assignments come after the before-advice, so they replace any value it put in
            // these four fields; the four booleans keep their default of false.
            this.description =  null; 
            this.name =  null; 
            this.insts =  null; 
            this.subSts =  null; 
        } finally {
            // Sits in finally, so this after-advice runs even when construction throws, but only
            // outside the counter's control flow.
            if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
                EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
            }
        }
    }


   /**
    * Reads the fields directly, not through the getters, so no advice runs while printing. The
    * base class's text goes between the scalar fields and the two lists, and a list not yet set
    * prints as null.
    */
   public String toString()
   {
      return new StringBuilder().append(com.brivelio.ta.application.Ta.LS).append("        -->ODomain")
										.append(com.brivelio.ta.application.Ta.LS).append("    alphaSort[").append(this.alphaSort).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    defaultFirst[").append(this.defaultFirst).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    description[").append(this.description).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    isEditable[").append(this.isEditable).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    name[").append(this.name).append("]")
		   								.append("").append(super.toString())
										.append(com.brivelio.ta.application.Ta.LS).append("    insts[").append(this.insts).append("]")
										.append(com.brivelio.ta.application.Ta.LS).append("    subSts[").append(this.subSts).append("]")
        .toString();
   }

 /**
  * Reports CLASSID for every instance.
  */
 public int getClassId(){
  return ODomain.CLASSID;
 }
 public static final int CLASSID = 100;

// ***BEGIN User Generated code block

 /**
  * Returns the Numeric ID of the Domain.
  * @return the index id of the Domain's Oid
  */
   private short getId()
   {
      // Goes through the same around advice as the public scalar getters; closure 25 returns a
      // boxed Short, which is unboxed here.
      JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);
      return Conversions.shortValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
            new ODomain$AjcClosure25(new Object[] { this, point }), point));
   }

 /**
  * Sets the Numeric ID of the Domain, i.e. the index id of its Oid.
  */
   private void setId(short nId)
   {
      // Same path as the public setters: the boxed id goes to the advice with ajc$tjp_16, and the
      // closure state is {this, boxed id, point}.
      JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, Conversions.shortObject(nId));
      EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.shortObject(nId), this,
            new ODomain$AjcClosure27(new Object[] { this, Conversions.shortObject(nId), point }), ajc$tjp_16, point);
   }

// ***END User Generated code block

   // Advised bodies invoked from the around closures

   static final boolean getAlphaSort_aroundBody0(ODomain entity, JoinPoint point)
   {
      // Each body only reads or writes its field; behaviour around the access comes from the
      // EntityAspect advice that reaches the body through a closure.
      return entity.alphaSort;
   }

   static final void setAlphaSort_aroundBody2(ODomain entity, boolean in, JoinPoint point)
   {
      entity.alphaSort = in;
   }

   static final boolean getDefaultFirst_aroundBody4(ODomain entity, JoinPoint point)
   {
      return entity.defaultFirst;
   }

   static final void setDefaultFirst_aroundBody6(ODomain entity, boolean in, JoinPoint point)
   {
      entity.defaultFirst = in;
   }

   static final String getDescription_aroundBody8(ODomain entity, JoinPoint point)
   {
      return entity.description;
   }

   static final void setDescription_aroundBody10(ODomain entity, String in, JoinPoint point)
   {
      entity.description = in;
   }

   static final boolean getIsEditable_aroundBody12(ODomain entity, JoinPoint point)
   {
      return entity.isEditable;
   }

   static final void setIsEditable_aroundBody14(ODomain entity, boolean in, JoinPoint point)
   {
      entity.isEditable = in;
   }

   static final String getName_aroundBody16(ODomain entity, JoinPoint point)
   {
      return entity.name;
   }

   static final void setName_aroundBody18(ODomain entity, String in, JoinPoint point)
   {
      entity.name = in;
   }

   /**
    * Returns the field itself, not a copy, so callers share the list; null while unset.
    */
   static final java.util.List getInstsList_aroundBody20(ODomain entity, JoinPoint point)
   {
      return entity.insts;
   }

   static final java.util.List getSubStsList_aroundBody22(ODomain entity, JoinPoint point)
   {
      return entity.subSts;
   }

   /**
    * The cast keeps the low 16 bits: index id 42 gives 42, while 40000 would give -25536.
    */
   static final short getId_aroundBody24(ODomain entity, JoinPoint point)
   {
      // Domain ids fit in a short (instance full ids are domainId * 32000 + n).
      return (short) entity.getOid().getIndexId();
   }

   /**
    * The Oid is replaced through BusinessEntityInternal.setOid, not changed in place. Example: an
    * Oid that is persistent and an entity, with class id 100 and index id 5, gets setId(7) and
    * becomes persistent, entity, class 100, index 7.
    */
   static final void setId_aroundBody26(ODomain entity, short nId, JoinPoint point)
   {
      // The Oid is rebuilt with the new index id; its flags and class id are kept.
      BusinessEntityInternal.setOid(entity, new Oid(entity.getOid().isPersistent(), entity.getOid().isEntity(),
            entity.getOid().getClassId(), nId));
   }

   /**
    * One Factory, tied to this class and its source name, builds every static part. The order of
    * the assignments does not matter as long as all of them finish before first use.
    */
   private static void ajc$preClinit()
   {
      Factory factory = new Factory("ODomain.java", ODomain.class);
      // The constructor signature has empty parameter, name and exception lists, matching the
      // no-argument constructor.
      ajc$tjp_0 = factory.makeSJP("constructor-execution",
            factory.makeConstructorSig("1", "com.brivelio.ta.enums.bo.ODomain", "", "", ""), 227);
      ajc$tjp_1 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getAlphaSort", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "boolean"), 118);
      // Each static part must describe the member that passes it to makeJP: ajc$tjp_10 is
      // setName's. The signature strings are modifiers ("1" is public), name, declaring type,
      // parameter types, parameter names, exceptions and return type.
      ajc$tjp_10 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setName", "com.brivelio.ta.enums.bo.ODomain", "java.lang.String", "in",
            "", "void"), 185);
      // Static part handed to getInsts's before advice.
      ajc$tjp_11 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getInsts", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "com.brivelio.ta.bo.Rel"), 194);
      ajc$tjp_12 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getInstsList", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "java.util.List"), 202);
      ajc$tjp_13 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getSubSts", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "com.brivelio.ta.bo.Rel"), 210);
      ajc$tjp_14 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getSubStsList", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "java.util.List"), 217);
      // Modifier "2" marks the private members getId and setId.
      ajc$tjp_15 = factory.makeSJP("method-execution",
            factory.makeMethodSig("2", "getId", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "short"), 276);
      // Describes setId with its one short parameter named nId.
      ajc$tjp_16 = factory.makeSJP("method-execution",
            factory.makeMethodSig("2", "setId", "com.brivelio.ta.enums.bo.ODomain", "short", "nId", "",
            "void"), 286);
      ajc$tjp_2 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setAlphaSort", "com.brivelio.ta.enums.bo.ODomain", "boolean", "in",
            "", "void"), 125);
      ajc$tjp_3 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getDefaultFirst", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "boolean"), 133);
      ajc$tjp_4 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setDefaultFirst", "com.brivelio.ta.enums.bo.ODomain", "boolean", "in",
            "", "void"), 140);
      ajc$tjp_5 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getDescription", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "java.lang.String"), 148);
      ajc$tjp_6 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setDescription", "com.brivelio.ta.enums.bo.ODomain",
            "java.lang.String", "in", "", "void"), 155);
      ajc$tjp_7 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getIsEditable", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "boolean"), 163);
      ajc$tjp_8 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "setIsEditable", "com.brivelio.ta.enums.bo.ODomain", "boolean", "in",
            "", "void"), 170);
      // Last assignment; from here all seventeen static parts are set.
      ajc$tjp_9 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "getName", "com.brivelio.ta.enums.bo.ODomain", "", "", "",
            "java.lang.String"), 178);
   }

}
