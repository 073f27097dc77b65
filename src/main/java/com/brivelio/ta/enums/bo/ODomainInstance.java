package com.brivelio.ta.enums.bo;

import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Oid;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Entity for one instance within a domain; every field access goes through the entity aspect, so
 * reads and writes should use the accessors rather than the fields.
 */
@com.brivelio.ta.bo.annotation.Entity
@com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy
@com.brivelio.ta.bo.annotation.FKShortName("ODIN")
@com.brivelio.ta.bo.annotation.Published
@com.brivelio.ta.bo.annotation.IncludesCustomCode
@com.brivelio.ta.bo.annotation.MetaData
@com.brivelio.ta.bo.annotation.Caption(description="DomainInstance.  Represents actual Enum instance.")
/**
 * DomainInstance.  Represents actual Enum instance.<br>
 */
public class ODomainInstance extends com.brivelio.ta.bo.BusinessEntity{
	
	
	/**
	 * Constructor.
	 */
	public ODomainInstance() {
		try {
			// The cflow counter decides which before advice runs: the first when construction is
			// nested inside an advised flow, the second when it starts a new one. Exactly one of
			// the two always fires.
			if (com.brivelio.ta.aspect.EntityAspect.ajc$cflowCounter$0.isValid()) {
				com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
			}
			// Keep this check separate from the one above. The after advice in the finally block
			// tests the same condition, so the two must stay paired.
			if (!com.brivelio.ta.aspect.EntityAspect.ajc$cflowCounter$0.isValid()) {
				com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
			}
			// Reference fields start as null explicitly; dOrder and retired keep their Java
			// defaults of 0 and false.
			endDate = null;
			name = null;
			startDate = null;
			
			dom = null;
			retrns = null;
		} finally {
			// This runs even when the body throws, so the outer-flow after advice always balances
			// the before advice of the same branch.
			if (!com.brivelio.ta.aspect.EntityAspect.ajc$cflowCounter$0.isValid()) {
				com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
			}
		}
	}
	
	/**
	 * static value for the logical classId.
	 */
	public static final int CLASSID = 101;
	
	/**
	 * getter for the logical classId.
	 * @return the logical classId
	 */	
	@Override
	public int getClassId() {
		// Must match CLASSID; setFullIdImpl copies the class id from the existing Oid rather than
		// from this value.
		return CLASSID;
	}
	
	
	
	/**
	 * Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes.<br>
	 */
		@javax.validation.constraints.Digits(integer=5,fraction=0, message = "Maximum number of digits for attribute dOrder is {integer}")
	@com.brivelio.ta.bo.annotation.Caption(description="Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes.", displayName="DOrder")
	private int dOrder;
	
	/**
	 * Date at which the Enum will become inactive<br>
	 */
		@com.brivelio.ta.bo.annotation.Caption(description="Date at which the Enum will become inactive", displayName="EndDate")
	private com.brivelio.ta.util.DateTime endDate;
	
	/**
	 * Text field name of the Enum Instance.<br>
	 */
		@javax.validation.constraints.Size(max=100, message = "The name must be less than {max} characters")
	@com.brivelio.ta.bo.annotation.Caption(description="Text field name of the Enum Instance.", displayName="Name")
	private String name;
	
	/**
	 * Details whether Instance is to be ignored<br>
	 */
	@com.brivelio.ta.bo.annotation.Caption(description="Details whether Instance is to be ignored", displayName="Retired")
	private boolean retired;
	
	/**
	 * Date at which the Enum will become active<br>
	 */
		@com.brivelio.ta.bo.annotation.Caption(description="Date at which the Enum will become active", displayName="StartDate")
	private com.brivelio.ta.util.DateTime startDate;
	
	/**
	 * Links Enum Instances to the Domain.<br>
	 */
	
	@com.brivelio.ta.bo.annotation.ManyToOne
	@com.brivelio.ta.bo.annotation.Caption(description="Links Enum Instances to the Domain.", displayName="dom")
	private ODomain dom;
		
	/**
	 * Links Enum Instance to an Enum Subset Instance.<br>
	 */
	
	@com.brivelio.ta.bo.annotation.OneToMany(mappedBy="dInst")
	@com.brivelio.ta.bo.annotation.Caption(description="Links Enum Instance to an Enum Subset Instance.", displayName="retrns")
	private java.util.List<OReturnsDInstances> retrns;
		
	/**
	 * Exists as part of serializable.
	 */
	@com.brivelio.ta.bo.annotation.Transient
	static final long serialVersionUID = 2161872725203686026L;
	
	/**
	 * Static join point descriptions handed to the entity aspect.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	/**
	 * Each static part must be assigned in ajc$preClinit before any accessor runs. A missing
	 * assignment hands a null static part to the aspect.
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
	
	static {
		// Runs once at class load and fills every ajc$tjp_ field. Instances built before this
		// completes would see null join point parts.
		ajc$preClinit();
	}
	
	
	
	/**
	 * Getter for the Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes..
	 * @return the value for Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes.
	 */
	public int getDOrder()	{
		// The closure state carries this instance at index 0 and the join point at index 1; the
		// getter closures read the join point from state[1].
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		// Conversions.intValue unboxes the advice result. If the advice returns null instead of an
		// Integer, the unboxing result comes from the AspectJ runtime, not from this class.
		return Conversions.intValue(com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,new GetDOrderClosure(new Object[]{this,
		point})
	
, point));
	}
	
	/**
	 * Setter for the Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes..
	 * @param in The value that the Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes will take
	 */
	public void setDOrder(int in)	{
		// The value is boxed separately for the join point, the advice argument and the closure
		// state. The setter closures read the value from args[0] and the join point from state[2].
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, Conversions.intObject(in));
		java.lang.Object ajc$arg0 = Conversions.intObject(in);
		
		// The around advice may skip or replace the assignment, so a set is not guaranteed to
		// reach the field.
		com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(ajc$arg0,this, new SetDOrderClosure(new Object[]{this, Conversions.intObject(in), point})
	

, ajc$tjp_2, point);
	}
	
	/**
	 * Getter for the Date at which the Enum will become inactive.
	 * @return the value for Date at which the Enum will become inactive
	 */
	public com.brivelio.ta.util.DateTime getEndDate()	{
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
		// A null end date passes through the cast unchanged.
		return (com.brivelio.ta.util.DateTime) com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,new GetEndDateClosure(new Object[]{this,
		point})
	
, point);
	}
	
	/**
	 * Setter for the Date at which the Enum will become inactive.
	 * @param in The value that the Date at which the Enum will become inactive will take
	 */
	public void setEndDate(com.brivelio.ta.util.DateTime in)	{
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, in);
		java.lang.Object ajc$arg0 = in;
		
		com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(ajc$arg0,this, new SetEndDateClosure(new Object[]{this, in, point})
	
, ajc$tjp_4, point);
	}
	
	/**
	 * Getter for the Text field name of the Enum Instance..
	 * @return the value for Text field name of the Enum Instance
	 */
	public String getName()	{
		JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
		return (String) com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,new GetNameClosure(new Object[]{this,
		point})
	
, point);
	}
	
	/**
	 * Setter for the Text field name of the Enum Instance..
	 * @param in The value that the Text field name of the Enum Instance will take
	 */
	public void setName(String in)	{
		JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, in);
		java.lang.Object ajc$arg0 = in;
		
		com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(ajc$arg0,this, new SetNameClosure(new Object[]{this, in, point})
	
, ajc$tjp_6, point);
	}
	
	/**
	 * Getter for the Details whether Instance is to be ignored.
	 * @return the value for Details whether Instance is to be ignored
	 */
	public boolean getRetired()	{
		JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
		// A null advice result is unboxed by Conversions.booleanValue.
		return Conversions.booleanValue(com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,new GetRetiredClosure(new Object[]{this,
		point})
	
, point));
	}
	
	/**
	 * Setter for the Details whether Instance is to be ignored.
	 * @param in The value that the Details whether Instance is to be ignored will take
	 */
	public void setRetired(boolean in)	{
		JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, Conversions.booleanObject(in));
		java.lang.Object ajc$arg0 = Conversions.booleanObject(in);
		
		com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(ajc$arg0,this, new SetRetiredClosure(new Object[]{this, Conversions.booleanObject(in), point})
	
, ajc$tjp_8, point);
	}
	
	/**
	 * Getter for the Date at which the Enum will become active.
	 * @return the value for Date at which the Enum will become active
	 */
	public com.brivelio.ta.util.DateTime getStartDate()	{
		JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
		return (com.brivelio.ta.util.DateTime) com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,new GetStartDateClosure(new Object[]{this,
		point})
	
, point);
	}
	
	/**
	 * Setter for the Date at which the Enum will become active.
	 * @param in The value that the Date at which the Enum will become active will take
	 */
	public void setStartDate(com.brivelio.ta.util.DateTime in)	{
		JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, in);
		java.lang.Object ajc$arg0 = in;
		
		com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(ajc$arg0,this, new SetStartDateClosure(new Object[]{this, in, point})
	
, ajc$tjp_10, point);
	}
	
	/**
	 * Getter for the Links Enum Instances to the Domain..
	 * @return the value for Links Enum Instances to the Domain
	 */
	@Deprecated
	public com.brivelio.ta.bo.Rel<com.brivelio.ta.enums.bo.ODomain> getDom()	{
	
		// Only before advice runs here; the field itself is not read. The returned Rel refers to
		// this instance and the relation name "dom".
		com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this,ajc$tjp_11);
				// The string "dom" must match the field name, since the relation is resolved by
				// name.
				com.brivelio.ta.bo.Rel retVal = com.brivelio.ta.bo.RelRef.create(this, "dom");
										
		return retVal;
	}
	
	/**
	 * Getter for the Links Enum Instances to the Domain..
	 * @return the value for Links Enum Instances to the Domain
	 */
	public com.brivelio.ta.enums.bo.ODomain getDomItem()	{
		JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this);
		// This uses a different around advice from the plain attribute getters, so relation reads
		// can be handled separately from attribute reads.
		return (com.brivelio.ta.enums.bo.ODomain) com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,new GetDomItemClosure(new Object[]{this,
		point})
	
, point);
	}
	
	/**
	 * Getter for the Links Enum Instance to an Enum Subset Instance..
	 * @return the value for Links Enum Instance to an Enum Subset Instance
	 */
	@Deprecated
	public com.brivelio.ta.bo.Rel<com.brivelio.ta.enums.bo.OReturnsDInstances> getRetrns()	{
	
		com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this,ajc$tjp_13);
				// The string "retrns" must match the field name and the mappedBy side on
				// OReturnsDInstances.
				com.brivelio.ta.bo.Rel retVal = com.brivelio.ta.bo.RelRef.create(this, "retrns");
										
		return retVal;
	}
	
	/**
	 * Getter for the Links Enum Instance to an Enum Subset Instance..
	 * @return the value for Links Enum Instance to an Enum Subset Instance
	 */
	public java.util.List<com.brivelio.ta.enums.bo.OReturnsDInstances> getRetrnsList()	{
		JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this);
		// Returns the list held in the field itself, which may be null; it is not a copy.
		return (java.util.List) com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,new GetRetrnsListClosure(new Object[]{this,
		point})
	
, point);
	}
	
	/**
	 * Debug representation of the entity.
	 */
	@Override
	public String toString() {
			
		final String LS = com.brivelio.ta.application.Ta.LS; 
		String toStr = 
			LS + "        -->ODomainInstance" + 
			LS + "    dOrder[" + dOrder + "]" +
			LS + "    endDate[" + endDate + "]" +
			LS + "    name[" + name + "]" +
			LS + "    retired[" + retired + "]" +
			LS + "    startDate[" + startDate + "]" +			
			""									
			+ super.toString() 
			+ LS + "    dom[" + (dom == null ? dom : dom.getOid()) + "]" +
			LS + "    retrns[" + retrns + "]" +
			"";
		
		return toStr;
	}
	
	
	// Closures run by the entity aspect's around advice: getters receive the
	// target as args[0], setters receive the new value as args[0] and the
	// target as args[1]; the join point is kept in the closure state.
	class SetDOrderClosure extends AroundClosure {
		public SetDOrderClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[1];
			int in = Conversions.intValue(args[0]);
			{
			setDOrderImpl((ODomainInstance) target, in, (JoinPoint) state[2]);
			}
			return null;
		}
	}
	
	/**
	 * Helper method for the Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes..
	 */
	static final int getDOrderImpl(ODomainInstance entity, JoinPoint ajc$sjp)
	{
	
	
	
	
	
		// Reads the field directly and so bypasses the aspect. Call this only from a closure or
		// from inside advice.
		return 			
			entity.dOrder
			;
		
	   	
	}
	
	/**
	 * Helper method for the Denotes the order the Enum resides within all Enum Instances within a Domain.  Usually used for display purposes..
	 */
	static final void setDOrderImpl(ODomainInstance entity, int in, JoinPoint ajc$sjp)
		 {
	
	
		
		// Direct assignment with no range check; the @Digits limit of 5 digits is enforced only by
		// whatever validation runs.
		entity.dOrder 			
	
			= 
			in
			;
		
	
	}
	
	class GetEndDateClosure extends AroundClosure {
		public GetEndDateClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[0];
			com.brivelio.ta.util.DateTime retValue;
			{
			retValue = getEndDateImpl((ODomainInstance) target,  (JoinPoint) state[1]);
			}
			return (Object)retValue;
		}
	}
	
	class SetEndDateClosure extends AroundClosure {
		public SetEndDateClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[1];
			com.brivelio.ta.util.DateTime in = (com.brivelio.ta.util.DateTime)args[0];
			{
			setEndDateImpl((ODomainInstance) target, in, (JoinPoint) state[2]);
			}
			return null;
		}
	}
	
	/**
	 * Helper method for the Date at which the Enum will become inactive.
	 */
	static final com.brivelio.ta.util.DateTime getEndDateImpl(ODomainInstance entity, JoinPoint ajc$sjp)
	{
	
	
	
	
	
		return 			
			entity.endDate
			;
		
	   	
	}
	
	/**
	 * Helper method for the Date at which the Enum will become inactive.
	 */
	static final void setEndDateImpl(ODomainInstance entity, com.brivelio.ta.util.DateTime in, JoinPoint ajc$sjp)
		 {
	
	
		
		entity.endDate 			
	
			= 
			in
			;
		
	
	}
	
	class GetNameClosure extends AroundClosure {
		public GetNameClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[0];
			String retValue;
			{
			retValue = getNameImpl((ODomainInstance) target,  (JoinPoint) state[1]);
			}
			return (Object)retValue;
		}
	}
	
	/**
	 * Helper method for the Text field name of the Enum Instance..
	 */
	static final String getNameImpl(ODomainInstance entity, JoinPoint ajc$sjp)
	{
	
	
	
	
	
		return 			
			entity.name
			;
		
	   	
	}
	
	/**
	 * Helper method for the Text field name of the Enum Instance..
	 */
	static final void setNameImpl(ODomainInstance entity, String in, JoinPoint ajc$sjp)
		 {
	
	
		
		// The @Size limit of 100 characters is not checked at this point.
		entity.name 			
	
			= 
			in
			;
		
	
	}
	
	/**
	 * Helper method for the Details whether Instance is to be ignored.
	 */
	static final boolean getRetiredImpl(ODomainInstance entity, JoinPoint ajc$sjp)
	{
	
	
	
	
	
		return 			
			entity.retired
			;
		
	   	
	}
	
	/**
	 * Helper method for the Details whether Instance is to be ignored.
	 */
	static final void setRetiredImpl(ODomainInstance entity, boolean in, JoinPoint ajc$sjp)
		 {
	
	
		
		entity.retired 			
	
			= 
			in
			;
		
	
	}
	
	class GetStartDateClosure extends AroundClosure {
		public GetStartDateClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[0];
			com.brivelio.ta.util.DateTime retValue;
			{
			retValue = getStartDateImpl((ODomainInstance) target,  (JoinPoint) state[1]);
			}
			return (Object)retValue;
		}
	}
	
	class SetStartDateClosure extends AroundClosure {
		public SetStartDateClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[1];
			com.brivelio.ta.util.DateTime in = (com.brivelio.ta.util.DateTime)args[0];
			{
			setStartDateImpl((ODomainInstance) target, in, (JoinPoint) state[2]);
			}
			return null;
		}
	}
	
	/**
	 * Helper method for the Date at which the Enum will become active.
	 */
	static final com.brivelio.ta.util.DateTime getStartDateImpl(ODomainInstance entity, JoinPoint ajc$sjp)
	{
	
	
	
	
	
		return 			
			entity.startDate
			;
		
	   	
	}
	
	/**
	 * Helper method for the Date at which the Enum will become active.
	 */
	static final void setStartDateImpl(ODomainInstance entity, com.brivelio.ta.util.DateTime in, JoinPoint ajc$sjp)
		 {
	
	
		
		entity.startDate 			
	
			= 
			in
			;
		
	
	}
	
	class GetDomItemClosure extends AroundClosure {
		public GetDomItemClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[0];
			ODomain retValue;
			{
			retValue = getDomItemImpl((ODomainInstance) target,  (JoinPoint) state[1]);
			}
			return (Object)retValue;
		}
	}
	
	/**
	 * Helper method for the Links Enum Instances to the Domain..
	 */
	static final ODomain getDomItemImpl(ODomainInstance entity, JoinPoint ajc$sjp)
	{
	
	
	
	
	
		return 			
			entity.dom
			;
		
	   	
	}
		
	class GetRetrnsListClosure extends AroundClosure {
		public GetRetrnsListClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[0];
			java.util.List<OReturnsDInstances> retValue;
			{
			retValue = getRetrnsListImpl((ODomainInstance) target,  (JoinPoint) state[1]);
			}
			return (Object)retValue;
		}
	}
	
	/**
	 * Helper method for the Links Enum Instance to an Enum Subset Instance..
	 */
	static final java.util.List getRetrnsListImpl(ODomainInstance entity, JoinPoint ajc$sjp)
	{
	
	
	
	
	
		return 			
			entity.retrns
			;
		
	   	
	}
	
	
// ***BEGIN User Generated code block
	
/**
 * Not implemented.
 * @return 0
 */
	private short dInstAdd(final long nDInstFullId)
	{
		// Always returns 0 and ignores its argument.
		short retValue = 0;
		
						
		return retValue;
	}
	 
 /**
 * Returns the Entity Oid of the current instance.
 * @return the full ID of the current Entity Instance
 */
	public long getFullId()
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);
		return Conversions.longValue(com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,new GetFullIdClosure(new Object[]{this,
		point})
	
, point));
	}
	
 /**
 * Returns the Numeric ID of the current instance.
 * @return the numeric ID of the current Entity Instance
 */
	private short getId()
	{
		// The result is the index id modulo 32000, so different ids can share a value. For
		// example, 32005 and 5 both give 5.
		JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this);
		return Conversions.shortValue(com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,new GetIdClosure(new Object[]{this,
		point})
	
, point));
	}

   	/**
   	 * Sets the Entity Oid of the current instance.
   	 */
	private void setFullId(final long nFullid)
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, Conversions.longObject(nFullid));
		java.lang.Object ajc$arg0 = Conversions.longObject(nFullid);
		
		com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(ajc$arg0,this, new SetFullIdClosure(new Object[]{this, Conversions.longObject(nFullid), point})
	
, ajc$tjp_17, point);
	}
	
   	/**
   	 * Null implementation - use FullId instead
   	 */
	private void setId(final short nId)
	{
		// The advice is still entered, but setIdImpl is empty, so the id never changes this way.
		JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, Conversions.shortObject(nId));
		java.lang.Object ajc$arg0 = Conversions.shortObject(nId);
		
		com.brivelio.ta.aspect.EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(ajc$arg0,this, new SetIdClosure(new Object[]{this, Conversions.shortObject(nId), point})
	
, ajc$tjp_18, point);
	}
	
	class GetFullIdClosure extends AroundClosure {
		public GetFullIdClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[0];
			long retValue;
			{
			retValue = getFullIdImpl((ODomainInstance) target,  (JoinPoint) state[1]);
			}
			return (Object)retValue;
		}
	}
	
	class GetIdClosure extends AroundClosure {
		public GetIdClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[0];
			short retValue;
			{
			retValue = getIdImpl((ODomainInstance) target,  (JoinPoint) state[1]);
			}
			return (Object)retValue;
		}
	}
	
	class SetFullIdClosure extends AroundClosure {
		public SetFullIdClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[1];
			long in = Conversions.longValue(args[0]);
			{
			setFullIdImpl((ODomainInstance) target, in, (JoinPoint) state[2]);
			}
			return null;
		}
	}
	
	class SetIdClosure extends AroundClosure {
		public SetIdClosure(Object[] args) {
			super(args);
		}
		public Object run(Object[] args) {
			Object[] state = ((Object[])this.state);
			Object target = args[1];
			short in = Conversions.shortValue(args[0]);
			{
			setIdImpl((ODomainInstance) target, in, (JoinPoint) state[2]);
			}
			return null;
		}
	}
	
	/**
	 * Helper method for the full ID of the current Entity Instance.
	 */
	static final long getFullIdImpl(ODomainInstance entity, JoinPoint ajc$sjp)
	{
		// Throws if the entity has no Oid, because getOid() is dereferenced without a null check.
		long retValue = 0l;
		
		retValue = entity.getOid().getIndexId();
		 
				
		return retValue;
	}
	
	/**
	 * Helper method for the numeric ID of the current Entity Instance.
	 */
	static final short getIdImpl(ODomainInstance entity, JoinPoint ajc$sjp)
	{
		short retValue = 0;
		
		// The % is taken on the long before narrowing. Results lie between -31999 and 31999, so
		// they always fit in a short; a negative index id gives a negative result.
		retValue = (short) (entity.getOid().getIndexId() % com.brivelio.ta.kernel.EnumCache.DOMAIN_LIMIT);
		 
				
		return retValue;
	}
	
	/**
	 * Helper method that sets the Entity Oid of the current instance.
	 */
	static final void setFullIdImpl(ODomainInstance entity, final long nFullid, JoinPoint ajc$sjp)
	{
		// Oid is rebuilt rather than mutated. The persistent flag, entity flag and class id are
		// carried over, and only the index id is replaced.
		BusinessEntityInternal.setOid(entity, new Oid(entity.getOid().isPersistent(), entity.getOid().isEntity(),
				entity.getOid().getClassId(), nFullid));
	}
	
	/**
	 * Null implementation.
	 */
	static final void setIdImpl(ODomainInstance entity, final short nId, JoinPoint ajc$sjp)
	{
	}
	
	
// ***END User Generated code block
	
	// The same bodies under the ajc names called by the ODomainInstance$AjcClosureN classes.
	static final void setDOrder_aroundBody2(ODomainInstance e, int in, JoinPoint p) { setDOrderImpl(e, in, p); }
	static final com.brivelio.ta.util.DateTime getEndDate_aroundBody4(ODomainInstance e, JoinPoint p) { return getEndDateImpl(e, p); }
	static final void setEndDate_aroundBody6(ODomainInstance e, com.brivelio.ta.util.DateTime in, JoinPoint p) { setEndDateImpl(e, in, p); }
	static final String getName_aroundBody8(ODomainInstance e, JoinPoint p) { return getNameImpl(e, p); }
	static final com.brivelio.ta.util.DateTime getStartDate_aroundBody16(ODomainInstance e, JoinPoint p) { return getStartDateImpl(e, p); }
	static final void setStartDate_aroundBody18(ODomainInstance e, com.brivelio.ta.util.DateTime in, JoinPoint p) { setStartDateImpl(e, in, p); }
	static final ODomain getDomItem_aroundBody20(ODomainInstance e, JoinPoint p) { return getDomItemImpl(e, p); }
	static final java.util.List getRetrnsList_aroundBody22(ODomainInstance e, JoinPoint p) { return getRetrnsListImpl(e, p); }
	static final long getFullId_aroundBody24(ODomainInstance e, JoinPoint p) { return getFullIdImpl(e, p); }
	static final short getId_aroundBody26(ODomainInstance e, JoinPoint p) { return getIdImpl(e, p); }
	static final void setFullId_aroundBody28(ODomainInstance e, long in, JoinPoint p) { setFullIdImpl(e, in, p); }
	static final void setId_aroundBody30(ODomainInstance e, short in, JoinPoint p) { setIdImpl(e, in, p); }
	
	private static void ajc$preClinit() {
		// The trailing numbers on each static part are source positions passed to the factory, not
		// runtime values.
		Factory factory = new Factory("ODomainInstance.java", ODomainInstance.class);
		// Used by the constructor advice. The tjp indices here must match the ones used in each
		// accessor.
		ajc$tjp_0 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", ""), 102);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDOrder", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "", "int"),
				204);
		ajc$tjp_10 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setStartDate", "com.brivelio.ta.enums.bo.ODomainInstance",
				"com.brivelio.ta.util.DateTime", "in", "", "void"), 348);
		ajc$tjp_11 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDom", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "",
				"com.brivelio.ta.bo.Rel"), 360);
		ajc$tjp_12 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDomItem", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "",
				"com.brivelio.ta.enums.bo.ODomain"), 376);
		ajc$tjp_13 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getRetrns", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "",
				"com.brivelio.ta.bo.Rel"), 389);
		ajc$tjp_14 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getRetrnsList", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "",
				"java.util.List"), 406);
		ajc$tjp_15 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getFullId", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "", "long"),
				436);
		// Modifier "2" marks the private members (getId, setFullId, setId); "1" marks the public
		// ones.
		ajc$tjp_16 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getId", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "", "short"), 452);
		ajc$tjp_17 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "setFullId", "com.brivelio.ta.enums.bo.ODomainInstance", "long", "nFullid", "",
				"void"), 469);
		ajc$tjp_18 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "setId", "com.brivelio.ta.enums.bo.ODomainInstance", "short", "nId", "",
				"void"), 485);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setDOrder", "com.brivelio.ta.enums.bo.ODomainInstance", "int", "in", "",
				"void"), 220);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getEndDate", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "",
				"com.brivelio.ta.util.DateTime"), 236);
		ajc$tjp_4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setEndDate", "com.brivelio.ta.enums.bo.ODomainInstance",
				"com.brivelio.ta.util.DateTime", "in", "", "void"), 252);
		ajc$tjp_5 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getName", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "",
				"java.lang.String"), 268);
		ajc$tjp_6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setName", "com.brivelio.ta.enums.bo.ODomainInstance", "java.lang.String",
				"in", "", "void"), 284);
		ajc$tjp_7 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getRetired", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "",
				"boolean"), 300);
		ajc$tjp_8 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setRetired", "com.brivelio.ta.enums.bo.ODomainInstance", "boolean", "in", "",
				"void"), 316);
		ajc$tjp_9 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getStartDate", "com.brivelio.ta.enums.bo.ODomainInstance", "", "", "",
				"com.brivelio.ta.util.DateTime"), 332);
	}
}
