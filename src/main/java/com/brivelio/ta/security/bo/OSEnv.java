/*
 * Entity for an environment record holding six scalar attributes and four relations: executable
 * components, the current user, system variables and users. Each scalar getter and setter, and
 * each *List or *Item relation getter, builds a JoinPoint and passes a closure to an EntityAspect
 * around advice. The real field read or write sits in a static *Body method, and that method is
 * reached only through the closure. The relation getters without a suffix run a before advice and
 * return a RelRef named after the field. The static initializer must run ajc$preClinit first,
 * because every accessor reads one of the ajc$tjp static parts that it fills.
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
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;


/**
 * Deprecated.  Environment.
 */
@Entity
@Published
@MetaData
@FKShortName("OSENV")
@UseDeprecatedNamingStrategy
@Caption(description = "Deprecated.  Environment")
public class OSEnv extends BusinessEntity {
	@Transient static final long serialVersionUID = -4236043804661037664L;
    /**
     * Assigned in the static initializer, after ajc$preClinit, from a logger name that LogUtils
     * derives from this class's fully qualified name.
     */
    static final Logger STATS;

	/**
	 * Constant that getClassId returns; every OSEnv instance reports this same value.
	 */
	public static final int CLASSID = 1001;

    // Attributes

    /**
     * Deprecated .
     */
	@Size(max=100, message = "The description must be less than {max} characters")
	@Caption( displayName = "Description", description = "Deprecated ")
	private String description;

    /**
     * Deprecated .
     */
	@Size(max=32, message = "The name must be less than {max} characters")
	@Caption( displayName = "Name", description = "Deprecated ")
	private String name;

    /**
     * Deprecated .
     */
	@Caption( displayName = "Secured", description = "Deprecated ")
	private boolean secured;

    /**
     * Deprecated .
     */
	@Size(max=20, message = "The securityKey must be less than {max} characters")
	@Caption( displayName = "SecurityKey", description = "Deprecated ")
	private String securityKey;

    /**
     * Deprecated .
     */
	@Size(max=10, message = "The tAVersion must be less than {max} characters")
	@Caption( displayName = "TAVersion", description = "Deprecated ")
	private String tAVersion;

    /**
     * Deprecated .
     */
	@Size(max=16, message = "The traderHost must be less than {max} characters")
	@Caption( displayName = "TraderHost", description = "Deprecated ")
	private String traderHost;

    // Navigation references

    /**
     * Deprecated .
     */
	@OneToMany( mappedBy = "environment" )
	@Caption( displayName = "components", description = "Deprecated ")
	private List<OSExecutableComponent> components;

    /**
     * Deprecated .
     */
	@ManyToOne()
	@Caption( displayName = "currentUser", description = "Deprecated ")
	private OSUser currentUser;

    /**
     * Deprecated .
     */
	@OneToMany( mappedBy = "environment" )
	@Caption( displayName = "sysVars", description = "Deprecated ")
	private List<OSSysVar> sysVars;

    /**
     * Deprecated .
     */
	@OneToMany( mappedBy = "environment" )
	@Caption( displayName = "users", description = "Deprecated ")
	private List<OSUser> users;

    // Accessors delegate to EntityAspect advice, which runs the matching body method through a closure.

    public OSEnv() {
		// The try wraps the field setup so that the finally block runs the after advice even if a
		// before advice or an assignment throws.
		try {
			// The two checks test opposite conditions, so exactly one before advice runs: advice 1
			// inside the tracked control flow, and advice 2 outside it.
			if (EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
			}
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
			}
			// These assignments run after the before advice, so any value the advice stored in
			// these fields is replaced with null; secured is not touched.
			description = null;
			name = null;
			securityKey = null;
			tAVersion = null;
			traderHost = null;
			components = null;
			currentUser = null;
			sysVars = null;
			users = null;
		} finally {
			// The after advice runs only under the same condition that chose advice 2, so advice 1
			// is never paired with an after call.
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
			}
		}
    }

    /**
     * Deprecated .
     *
	 * @return String
     */
    public String getDescription() {
		// The running object is passed as both the this and the target of the runtime join point,
		// and ajc$tjp_1 supplies the static part.
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		// The array becomes the closure's state, and the closure reads the join point back from
		// index 1.
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		// The field is read only if the advice invokes the closure. Whatever the advice returns is
		// cast to String, so it must return a String or null.
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSEnv$AjcClosure1(args), point);
    }

    /**
     * Deprecated .
     *
	 * @param String description
     */
    public void setDescription( String description ) {
		// The join point carries the new description as its single argument.
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, description);
		EntityAspect aspect = EntityAspect.aspectOf();
		// The layout [this, value, point] puts the join point at index 2, which is where the
		// setter closures read it.
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = description;
		args[2] = point;
		// Advice $5 receives the new value, the target, the closure, the static part and the join
		// point; the field changes only when the closure's body call runs.
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(description, this, new OSEnv$AjcClosure3(args), ajc$tjp_2, point);
    }

    /**
     * Deprecated .
     *
	 * @return String
     */
    public String getName() {
		// Follows the same flow as getDescription, with static part ajc$tjp_3 and its own closure.
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSEnv$AjcClosure5(args), point);
    }

    /**
     * Deprecated .
     *
	 * @param String name
     */
    public void setName( String name ) {
		// Follows the same flow as setDescription, with the name value and static part ajc$tjp_4.
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, name);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = name;
		args[2] = point;
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(name, this, new OSEnv$AjcClosure7(args), ajc$tjp_4, point);
    }

    /**
     * Deprecated .
     *
	 * @return boolean
     */
    public boolean getSecured() {
		// Uses the same around advice ($4) as the String getters, so the result comes back as an
		// Object.
		JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		// Conversions.booleanValue returns false for a null advice result and throws
		// ClassCastException for anything that is not a Boolean.
		return Conversions.booleanValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSEnv$AjcClosure9(args), point));
    }

    /**
     * Deprecated .
     *
	 * @param boolean secured
     */
    public void setSecured( boolean secured ) {
		// The primitive is boxed because JoinPoint arguments are Objects.
		JoinPoint point = Factory.makeJP(ajc$tjp_6, (Object) this, (Object) this, (Object) Conversions.booleanObject(secured));
		EntityAspect aspect = EntityAspect.aspectOf();
		// The value passed to the advice is boxed separately from the copy stored in args[1].
		Object value = Conversions.booleanObject(secured);
		Object[] args = new Object[3];
		args[0] = this;
		// The closure's run unboxes the value it receives at index 0 and takes the instance from
		// index 1, following the advice's parameter order (value, target) rather than this array's
		// order.
		args[1] = Conversions.booleanObject(secured);
		args[2] = point;
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this, new OSEnv$AjcClosure11(args), ajc$tjp_6, point);
    }

    /**
     * Deprecated .
     *
	 * @return String
     */
    public String getSecurityKey() {
		// Reads through closure 13, which calls getSecurityKeyBody.
		JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSEnv$AjcClosure13(args), point);
    }

    /**
     * Deprecated .
     *
	 * @param String securitykey
     */
    public void setSecurityKey( String securitykey ) {
		// The parameter is spelled in lower case, and that spelling also appears in the signature
		// built in ajc$preClinit.
		JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, securitykey);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = securitykey;
		args[2] = point;
		// Closure 15 writes the field through setSecurityKeyBody once it is run with the value at
		// index 0 and the instance at index 1.
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(securitykey, this, new OSEnv$AjcClosure15(args), ajc$tjp_8, point);
    }

    /**
     * Deprecated .
     *
	 * @return String
     */
    public String getTAVersion() {
		// Closure 17 returns tAVersion through getTAVersionBody.
		JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSEnv$AjcClosure17(args), point);
    }

    /**
     * Deprecated .
     *
	 * @param String taversion
     */
    public void setTAVersion( String taversion ) {
		// Follows the same setter flow, with static part ajc$tjp_10.
		JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, taversion);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = taversion;
		args[2] = point;
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(taversion, this, new OSEnv$AjcClosure19(args), ajc$tjp_10, point);
    }

    /**
     * Deprecated .
     *
	 * @return String
     */
    public String getTraderHost() {
		// Follows the same getter flow, with static part ajc$tjp_11.
		JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSEnv$AjcClosure21(args), point);
    }

    /**
     * Deprecated .
     *
	 * @param String traderhost
     */
    public void setTraderHost( String traderhost ) {
		// Follows the same setter flow, with static part ajc$tjp_12.
		JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, traderhost);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = traderhost;
		args[2] = point;
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(traderhost, this, new OSEnv$AjcClosure23(args), ajc$tjp_12, point);
    }

    /**
     * Deprecated .
     *
	 * @return Rel<OSExecutableComponent>
     */
    @Deprecated
    public Rel<OSExecutableComponent> getComponents() {
		// Only a before advice runs here; no closure is built, so the RelRef is created whenever
		// that advice returns normally.
		EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_13);
	    Rel retVal;
        // The relation name matches the field name; the raw Rel is returned through an unchecked
        // conversion to Rel<OSExecutableComponent>.
        retVal = RelRef.create(this, "components");
        return retVal;
    }

    /**
     * Deprecated .
     *
	 * @return List<OSExecutableComponent>
     */
    public List<OSExecutableComponent> getComponentsList() {
		// Uses around advice $7, not $4, so relation reads can be advised separately from scalar
		// reads.
		JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		// The result is cast to the raw List; the constructor sets the field to null, so this
		// returns null unless the list was set some other way.
		return (List) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this, new OSEnv$AjcClosure25(args), point);
    }

    /**
     * Deprecated .
     *
	 * @return Rel<OSUser>
     */
    @Deprecated
    public Rel<OSUser> getCurrentUser() {
		// Runs the same before advice as the other Rel getters, with static part ajc$tjp_15.
		EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_15);
	    Rel retVal;
        retVal = RelRef.create(this, "currentUser");
        return retVal;
    }

    /**
     * Deprecated .
     *
	 * @return OSUser
     */
    public OSUser getCurrentUserItem() {
		JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		// The advice result must be an OSUser or null, or the cast throws.
		return (OSUser) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this, new OSEnv$AjcClosure27(args), point);
    }

    /**
     * Deprecated .
     *
	 * @return Rel<OSSysVar>
     */
    @Deprecated
    public Rel<OSSysVar> getSysVars() {
		// Returns a RelRef named "sysVars" after the before advice.
		EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_17);
	    Rel retVal;
        retVal = RelRef.create(this, "sysVars");
        return retVal;
    }

    /**
     * Deprecated .
     *
	 * @return List<OSSysVar>
     */
    public List<OSSysVar> getSysVarsList() {
		JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		// Returns the sysVars list through advice $7 and a closure.
		return (List) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this, new OSEnv$AjcClosure29(args), point);
    }

    /**
     * Deprecated .
     *
	 * @return Rel<OSUser>
     */
    @Deprecated
    public Rel<OSUser> getUsers() {
		// Returns a RelRef named "users" after the before advice.
		EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, ajc$tjp_19);
	    Rel retVal;
        retVal = RelRef.create(this, "users");
        return retVal;
    }

    /**
     * Deprecated .
     *
	 * @return List<OSUser>
     */
    public List<OSUser> getUsersList() {
		JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		// Returns the users list through advice $7 and a closure.
		return (List) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this, new OSEnv$AjcClosure31(args), point);
    }

    /**
     * Not advised: it returns the constant 1001 directly.
     */
    @Override
    public int getClassId() {
        return CLASSID;
    }

	static {
		// Must come before any other static use, because the accessors read the ajc$tjp fields
		// that this call assigns.
		ajc$preClinit();
		STATS = Logger.getLogger(LogUtils.loggerNameStats(OSEnv.class.getName()));
	}

	/**
	 * The body methods are static and take the instance explicitly. They ignore the join point
	 * parameter and touch the field with no advice at all.
	 */
	static final java.lang.String getDescriptionBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			return inst.description;
		}
	}

	static final void setDescriptionBody( OSEnv inst, java.lang.String description, JoinPoint ajc$thisJoinPoint ) {
		{
			// Stores the value as given, null included; size limits are not checked here.
			inst.description = description;
		}
	}

	static final java.lang.String getNameBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			return inst.name;
		}
	}

	static final void setNameBody( OSEnv inst, java.lang.String name, JoinPoint ajc$thisJoinPoint ) {
		{
			inst.name = name;
		}
	}

	static final boolean getSecuredBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			// Returns the primitive, which the closure boxes on the way back to the advice.
			return inst.secured;
		}
	}

	static final void setSecuredBody( OSEnv inst, boolean secured, JoinPoint ajc$thisJoinPoint ) {
		{
			// Receives the flag that the closure unboxed from its args[0].
			inst.secured = secured;
		}
	}

	static final java.lang.String getSecurityKeyBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			return inst.securityKey;
		}
	}

	static final void setSecurityKeyBody( OSEnv inst, java.lang.String securitykey, JoinPoint ajc$thisJoinPoint ) {
		{
			// The field is camel-cased while the parameter is lower case.
			inst.securityKey = securitykey;
		}
	}

	static final java.lang.String getTAVersionBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			return inst.tAVersion;
		}
	}

	static final void setTAVersionBody( OSEnv inst, java.lang.String taversion, JoinPoint ajc$thisJoinPoint ) {
		{
			inst.tAVersion = taversion;
		}
	}

	static final java.lang.String getTraderHostBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			return inst.traderHost;
		}
	}

	static final void setTraderHostBody( OSEnv inst, java.lang.String traderhost, JoinPoint ajc$thisJoinPoint ) {
		{
			inst.traderHost = traderhost;
		}
	}

	/**
	 * Returns the raw List field; the typed List<OSExecutableComponent> comes from
	 * getComponentsList's cast.
	 */
	static final java.util.List getComponentsListBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			return inst.components;
		}
	}

	static final OSUser getCurrentUserItemBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			// Returns the current user reference directly, null included.
			return inst.currentUser;
		}
	}

	static final java.util.List getSysVarsListBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			return inst.sysVars;
		}
	}

	static final java.util.List getUsersListBody( OSEnv inst, JoinPoint ajc$thisJoinPoint ) {
		{
			return inst.users;
		}
	}

	/**
	 * Holds one static part per advised join point: index 0 for the constructor, 1–12 for the
	 * scalar getter/setter pairs in field order, and 13–20 for the relation getters.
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

	private static void ajc$preClinit() {
		// The factory records the file name and class that every static part reports.
		Factory factory = new org.aspectj.runtime.reflect.Factory("OSEnv.java", OSEnv.class);
		// Modifier string "1" is the public bit; the constructor signature lists no parameter
		// types, names or exceptions.
		ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSEnv", "", "", ""), 74);
		// The strings give, in order, the modifiers, method name, declaring type, parameter types,
		// parameter names, exceptions and return type. They are plain text and are not checked
		// against the real method.
		ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDescription", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "java.lang.String"), 148);
		// The parameter type and name given here are what the join point reports for
		// setDescription.
		ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDescription", "com.brivelio.ta.security.bo.OSEnv", "java.lang.String", "description", "", "void"), 155);
		ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getName", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "java.lang.String"), 162);
		ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setName", "com.brivelio.ta.security.bo.OSEnv", "java.lang.String", "name", "", "void"), 169);
		ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSecured", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "boolean"), 176);
		// setSecured reports its parameter type as boolean, although the join point's argument
		// value is boxed.
		ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSecured", "com.brivelio.ta.security.bo.OSEnv", "boolean", "secured", "", "void"), 183);
		ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSecurityKey", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "java.lang.String"), 190);
		ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSecurityKey", "com.brivelio.ta.security.bo.OSEnv", "java.lang.String", "securitykey", "", "void"), 197);
		ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTAVersion", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "java.lang.String"), 204);
		ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setTAVersion", "com.brivelio.ta.security.bo.OSEnv", "java.lang.String", "taversion", "", "void"), 211);
		ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTraderHost", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "java.lang.String"), 218);
		ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setTraderHost", "com.brivelio.ta.security.bo.OSEnv", "java.lang.String", "traderhost", "", "void"), 225);
		// The relation getters report the raw return type com.brivelio.ta.bo.Rel, with no generic
		// argument.
		ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getComponents", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "com.brivelio.ta.bo.Rel"), 233);
		ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getComponentsList", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "java.util.List"), 244);
		ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCurrentUser", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "com.brivelio.ta.bo.Rel"), 252);
		// getCurrentUserItem reports OSUser as its return type, unlike the List-returning relation
		// getters.
		ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCurrentUserItem", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "com.brivelio.ta.security.bo.OSUser"), 263);
		ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSysVars", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "com.brivelio.ta.bo.Rel"), 271);
		ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSysVarsList", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "java.util.List"), 282);
		ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsers", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "com.brivelio.ta.bo.Rel"), 290);
		// This last static part, ajc$tjp_20, belongs to getUsersList.
		ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsersList", "com.brivelio.ta.security.bo.OSEnv", "", "", "", "java.util.List"), 301);
	}

}
