/*
 * Persistent entity holding a name, a value and a many-to-one link to an OSEnv, with every field
 * access routed through EntityAspect. The static initializer builds seven join point descriptors
 * before any instance exists, and the constructor and accessors pass them to the aspect. getName,
 * setName, getValue, setValue and getEnvironmentItem each build a JoinPoint and pack { this,
 * [argument,] point } into a state array. They then hand the aspect's around advice a closure
 * whose run calls a static aroundBody method, and that method touches the field directly.
 * getEnvironment instead runs a before advice and returns a relation reference keyed by the field
 * name.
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
import com.brivelio.ta.util.LogUtils;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSSYSVAR")
@Published
@MetaData
@Caption(description = "Deprecated.  System Variable")
public class OSSysVar extends BusinessEntity {

	/**
	 * The logger name comes from passing this class's name through LogUtils.loggerNameStats.
	 */
	static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(OSSysVar.class.getName()));
	@Transient
	static final long serialVersionUID = 7040034104249251622L;
	/**
	 * getClassId returns this constant as the class identifier.
	 */
	public static final int CLASSID = 1012;
	
	/** Name */
	@Size(max = 50, message = "The name must be less than {max} characters")
    @Caption(displayName = "Name", description = "Deprecated. ")
	private String name;
	
	/** Value */
	@Size(max = 120, message = "The value must be less than {max} characters")
    @Caption(displayName = "Value", description = "Deprecated. ")
	private String value;
	
	/**
	 * getEnvironment refers to this field by the string "environment", so a rename must update
	 * that literal as well.
	 */
	@ManyToOne 
	@Caption(displayName = "environment", description = "Deprecated. ")
	private OSEnv environment;

	// Join point descriptors for the woven EntityAspect advice
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;

	static {
		// Must run before any constructor or accessor, because each one passes an ajc$tjp_ field
		// to the aspect or to Factory.makeJP.
		ajc$preClinit();
	}
	
	public OSSysVar() {
		try {
			// Which advice runs depends on EntityAspect's cflow counter: advice 1 runs when it is
			// valid, and advice 2 runs when it is not.
			if (EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
			}
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
			}
			this.name = null;
			this.value = null;
			this.environment = null;
		} finally {
			// Sitting in finally, the after advice also runs when the body throws, but only when
			// the cflow counter is not valid.
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
			}
		}
	}

	/**
	 * Getter method for 'name'.
	 * 
	 * @return String - returns the name of the OSSysVar
	 */
	public String getName() {
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		// The element order is fixed, because OSSysVar$AjcClosure1 reads the join point from
		// state[1].
		Object[] state = new Object[] { this, point };
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSSysVar$AjcClosure1(state), point);
	}

	/**
	 * Setter method for 'name'.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		// The new name is recorded as the join point's argument so the advice can see it.
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, name);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] state = new Object[] { this, name, point };
		// Arguments go as name, then this, which matches the order in which
		// OSSysVar$AjcClosure3.run casts args[0] and args[1].
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(name, this, new OSSysVar$AjcClosure3(state),
				ajc$tjp_2, point);
    }

	/**
	 * Getter method for 'value'.
	 * 
	 * @return String
	 */
	public String getValue() {
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] state = new Object[] { this, point };
		// Uses the same around advice as getName, differing only in its closure and join point.
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSSysVar$AjcClosure5(state), point);
    }

	/**
	 * Setter method for 'value'.
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, value);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] state = new Object[] { this, value, point };
		// Uses the same around advice as setName, differing only in its closure and join point.
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this, new OSSysVar$AjcClosure7(state),
				ajc$tjp_4, point);
    }

	@Deprecated
	public Rel<OSEnv> getEnvironment() {
		// Only a before advice applies here, and the returned reference names the relation by the
		// string "environment" rather than reading the field.
		EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_5);
        return RelRef.create(this, "environment");
    }
	
	public OSEnv getEnvironmentItem() {
		JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] state = new Object[] { this, point };
		// Relation items get their own around advice, separate from the one used by the string
		// getters.
		return (OSEnv) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this,
				new OSSysVar$AjcClosure9(state), point);
    }


	/**
	 * Return class identifier for this business object.
	 * 
	 * @return int - the class id
	 */
	@Override
	public int getClassId()
	{
		return CLASSID;
	}

	// Accessor bodies run by the around-advice closures
	static final String getName_aroundBody0(OSSysVar entity, JoinPoint point) {
		// These bodies read and write the fields directly; calling the public accessors here
		// instead would re-enter the aspect.
		return entity.name;
	}

	static final void setName_aroundBody2(OSSysVar entity, String name, JoinPoint point) {
		entity.name = name;
	}

	static final String getValue_aroundBody4(OSSysVar entity, JoinPoint point) {
		return entity.value;
	}

	static final void setValue_aroundBody6(OSSysVar entity, String value, JoinPoint point) {
		entity.value = value;
	}

	static final OSEnv getEnvironmentItem_aroundBody8(OSSysVar entity, JoinPoint point) {
		return entity.environment;
	}

	private static void ajc$preClinit() {
		// Descriptors created by this factory carry the file name and the OSSysVar class.
		Factory factory = new Factory("OSSysVar.java", OSSysVar.class);
		// ajc$tjp_0 describes constructor execution and is shared by all three constructor
		// advices.
		ajc$tjp_0 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSSysVar", "", "", ""), 71);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getName", "com.brivelio.ta.security.bo.OSSysVar", "", "", "",
						"java.lang.String"), 102);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setName", "com.brivelio.ta.security.bo.OSSysVar", "java.lang.String", "name",
						"", "void"), 109);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getValue", "com.brivelio.ta.security.bo.OSSysVar", "", "", "",
						"java.lang.String"), 116);
		ajc$tjp_4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setValue", "com.brivelio.ta.security.bo.OSSysVar", "java.lang.String",
						"value", "", "void"), 123);
		// ajc$tjp_5 is passed only to getEnvironment's before advice, never to Factory.makeJP.
		ajc$tjp_5 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getEnvironment", "com.brivelio.ta.security.bo.OSSysVar", "", "", "",
						"com.brivelio.ta.bo.Rel"), 131);
		// ajc$tjp_6 describes getEnvironmentItem, whose signature returns OSEnv.
		ajc$tjp_6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getEnvironmentItem", "com.brivelio.ta.security.bo.OSSysVar", "", "", "",
						"com.brivelio.ta.security.bo.OSEnv"), 142);
	}
	
}
