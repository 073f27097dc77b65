/*
 * Holds a user profile's description, time zone, workflow flag, email address and telephone
 * number, and routes every public accessor through EntityAspect around advice. Each getter and
 * setter builds a JoinPoint from a static part prepared by ajc$preClinit, wraps the real field
 * access in an OSUserProfile$AjcClosure object, and hands both to the aspect. The field is read or
 * written only if the aspect proceeds through that closure, in which case the closure calls one of
 * the static aroundBody methods. After construction those aroundBody methods are the only code
 * that touches the fields, and the static initializer must finish before any constructor or
 * accessor runs.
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
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/** This class represents a User Profile Object in the TA Security Database
 *
 */
@Entity()
@Published()
@MetaData()
@UseDeprecatedNamingStrategy()
@FKShortName("OSUSRPRO")
@Caption(description="User Profile.  A template used to create Users.")
public class OSUserProfile extends com.brivelio.ta.security.bo.OSPrivilegeHolder 
{
	/**
	 * Class id for TA
	 */
	public final static int CLASSID = 1027;

	@Caption(displayName="Description", description="Text description of User Profile. ")
	@Size (max=120, message="The description must be less than {max} characters")
	private String description;

	@Caption(displayName="TimeZone", description="String representing the Users preferred TimeZone. The allowable values must come from the TimeZone API Available IDs. ")
	@Size (max=150, message="The timeZone must be less than {max} characters")
	private String timeZone;

	/**
	 * A primitive, so it defaults to false and is never null; the constructor does not assign it.
	 */
	@Caption(displayName="WorkflowEnabled", description="Boolean value which indicates is a user is workflow enabled ")
	private boolean workflowEnabled;

	@Caption(displayName="EmailAddress", description="The email address of the User. ")
	@Size (max=300, message="The emailAddress must be less than {max} characters")
	private String emailAddress;

	@Caption(displayName="TelephoneNo", description="The telephone number of the User. ")
	@Size (max=40, message="The telephoneNo must be less than {max} characters")
	private String telephoneNo;

	// Static join point descriptions used by the entity aspect
	private static JoinPoint.StaticPart ajc$tjp_0;
	/**
	 * ajc$tjp_1 to ajc$tjp_10 follow the accessors in declaration order, odd numbers for getters
	 * and even for setters, as assigned in ajc$preClinit; ajc$tjp_0 is the constructor's.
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

	static {
		// Must run before any constructor or accessor, since they all read the static parts this
		// call fills in.
		ajc$preClinit();
	}

	/** Constructor creates a new instance of the object and assigns other necessary
	 * 	intialization and valued using default values (null, zero, etc).
	 * @.end
	 */
	public OSUserProfile() {
		super() ;

		// The try/finally lets the after advice still run when the before advice or the field
		// assignments throw.
		try {
			// The cflow counter decides which before advice applies: the first when the
			// constructor runs inside the control flow EntityAspect tracks, the second otherwise,
			// so exactly one of them fires.
			if (EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, ajc$tjp_0);
			}
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, ajc$tjp_0);
			}
			// These run after super() and after the before advice, so a value stored in these four
			// fields earlier in construction is replaced by null.
			description = null;
			timeZone = null;
			emailAddress = null;
			telephoneNo = null;
		} finally {
			// The cflow test is checked again on exit, so the after advice pairs with the second
			// before advice whenever the cflow state is unchanged.
			if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
				EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, ajc$tjp_0);
			}
		}
	} // end of OSUserProfile() constructor.

	/** Get Text description of User Profile. 
	 * 
	 * @return description
	 * @.end
	 */
	public String getDescription() {
		// For a getter the join point has this as both the executing object and the target, and
		// carries no arguments.
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		// The closure's state: index 0 is the profile and index 1 the join point, which
		// OSUserProfile$AjcClosure1 reads from state[1].
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		// If the advice proceeds, the result is the field value from getDescription_aroundBody0;
		// otherwise it is whatever the advice returns, cast to String.
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSUserProfile$AjcClosure1(args), point);
	}

	/** Set Text description of User Profile. 
	 * 
	 * @param description
	 * @.end
	 */
	public void setDescription( String description ) {
		// The join point carries the new description as its only argument, so the advice can
		// inspect it before deciding to proceed.
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, description);
		EntityAspect aspect = EntityAspect.aspectOf();
		// OSUserProfile$AjcClosure3 takes the value from the arguments the aspect proceeds with
		// (args[0]), not from index 1 here.
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = description;
		args[2] = point;
		// The advice receives the new value, the target, the closure, the static part and the join
		// point; for example, setDescription("x") leaves description unchanged if the advice
		// returns without proceeding.
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(description, this,
				new OSUserProfile$AjcClosure3(args), ajc$tjp_2, point);
	}

	/** Get String representing the Users preferred TimeZone. The allowable values must come from the TimeZone API Available IDs. 
	 * 
	 * @return timeZone
	 * @.end
	 */
	public String getTimeZone() {
		// Same pattern as getDescription, with ajc$tjp_3 and OSUserProfile$AjcClosure5.
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSUserProfile$AjcClosure5(args), point);
	}

	/** Set String representing the Users preferred TimeZone. The allowable values must come from the TimeZone API Available IDs. 
	 * 
	 * @param timezone
	 * @.end
	 */
	public void setTimeZone( String timezone ) {
		// Same pattern as setDescription, with ajc$tjp_4 and OSUserProfile$AjcClosure7.
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, timezone);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = timezone;
		args[2] = point;
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(timezone, this,
				new OSUserProfile$AjcClosure7(args), ajc$tjp_4, point);
	}

	/** Get Boolean value which indicates is a user is workflow enabled 
	 * 
	 * @return workflowEnabled
	 * @.end
	 */
	public boolean getWorkflowEnabled() {
		// Same pattern as getDescription, with ajc$tjp_5 and OSUserProfile$AjcClosure9.
		JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		// The advice returns an Object; Conversions.booleanValue turns it back into the primitive
		// that OSUserProfile$AjcClosure9 boxed.
		return Conversions.booleanValue(aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSUserProfile$AjcClosure9(args), point));
	}

	/** Set Boolean value which indicates is a user is workflow enabled 
	 * 
	 * @param workflowenabled
	 * @.end
	 */
	public void setWorkflowEnabled( boolean workflowenabled ) {
		// The primitive is boxed because join point arguments are Objects.
		JoinPoint point = Factory.makeJP(ajc$tjp_6, (Object) this, (Object) this,
				(Object) Conversions.booleanObject(workflowenabled));
		EntityAspect aspect = EntityAspect.aspectOf();
		// The boxed flag is the advice's value argument; OSUserProfile$AjcClosure11 unboxes
		// whatever the aspect proceeds with at args[0].
		Object value = Conversions.booleanObject(workflowenabled);
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = Conversions.booleanObject(workflowenabled);
		args[2] = point;
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(value, this,
				new OSUserProfile$AjcClosure11(args), ajc$tjp_6, point);
	}

	/** Get The email address of the User. 
	 * 
	 * @return emailAddress
	 * @.end
	 */
	public String getEmailAddress() {
		// Same pattern as getDescription, with ajc$tjp_7 and OSUserProfile$AjcClosure13.
		JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSUserProfile$AjcClosure13(args), point);
	}

	/** Set The email address of the User. 
	 * 
	 * @param emailaddress
	 * @.end
	 */
	public void setEmailAddress( String emailaddress ) {
		// Same pattern as setDescription, with ajc$tjp_8 and OSUserProfile$AjcClosure15.
		JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, emailaddress);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = emailaddress;
		args[2] = point;
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(emailaddress, this,
				new OSUserProfile$AjcClosure15(args), ajc$tjp_8, point);
	}

	/** Get The telephone number of the User. 
	 * 
	 * @return telephoneNo
	 * @.end
	 */
	public String getTelephoneNo() {
		// Same pattern as getDescription, with ajc$tjp_9 and OSUserProfile$AjcClosure17.
		JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[2];
		args[0] = this;
		args[1] = point;
		return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
				new OSUserProfile$AjcClosure17(args), point);
	}

	/** Set The telephone number of the User. 
	 * 
	 * @param telephoneno
	 * @.end
	 */
	public void setTelephoneNo( String telephoneno ) {
		// Same pattern as setDescription, with ajc$tjp_10 and OSUserProfile$AjcClosure19.
		JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, telephoneno);
		EntityAspect aspect = EntityAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = this;
		args[1] = telephoneno;
		args[2] = point;
		aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(telephoneno, this,
				new OSUserProfile$AjcClosure19(args), ajc$tjp_10, point);
	}

	/** Returns the class id for the class.
	 *
	 * @return a class identifier.
	 * @.end
	 */
	@Override
	public int getClassId() 
	{
		// Returns the constant 1027 and overrides the OSPrivilegeHolder method.
		return (CLASSID) ;
	}

	// Accessor bodies invoked by the around closures once the aspect proceeds
	static final String getDescription_aroundBody0(OSUserProfile profile, JoinPoint point) {
		// A plain field read with no advice. These methods are package-private static so the
		// closures in this package can call them, and calling one directly skips EntityAspect.
		return profile.description;
	}

	static final void setDescription_aroundBody2(OSUserProfile profile, String description, JoinPoint point) {
		// Stores whatever value the closure passes, null included; this assignment does not apply
		// the @Size limit.
		profile.description = description;
	}

	static final String getTimeZone_aroundBody4(OSUserProfile profile, JoinPoint point) {
		return profile.timeZone;
	}

	static final void setTimeZone_aroundBody6(OSUserProfile profile, String timezone, JoinPoint point) {
		profile.timeZone = timezone;
	}

	static final boolean getWorkflowEnabled_aroundBody8(OSUserProfile profile, JoinPoint point) {
		// Reads the primitive flag; OSUserProfile$AjcClosure9 boxes the result for the aspect.
		return profile.workflowEnabled;
	}

	static final void setWorkflowEnabled_aroundBody10(OSUserProfile profile, boolean workflowenabled, JoinPoint point) {
		// Receives the value already unboxed by OSUserProfile$AjcClosure11.
		profile.workflowEnabled = workflowenabled;
	}

	static final String getEmailAddress_aroundBody12(OSUserProfile profile, JoinPoint point) {
		return profile.emailAddress;
	}

	static final void setEmailAddress_aroundBody14(OSUserProfile profile, String emailaddress, JoinPoint point) {
		profile.emailAddress = emailaddress;
	}

	static final String getTelephoneNo_aroundBody16(OSUserProfile profile, JoinPoint point) {
		return profile.telephoneNo;
	}

	static final void setTelephoneNo_aroundBody18(OSUserProfile profile, String telephoneno, JoinPoint point) {
		profile.telephoneNo = telephoneno;
	}

	/**
	 * Fills every static join point field once from the static initializer. The order of the
	 * assignments does not matter, because each field is written exactly once and read only later
	 * by the constructor and accessors.
	 */
	private static void ajc$preClinit() {
		Factory factory = new Factory("OSUserProfile.java", OSUserProfile.class);
		// Describes the constructor execution; the constructor passes it to both before advices
		// and to the after advice.
		ajc$tjp_0 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSUserProfile", "", "", ""), 65);
		// Each method signature names the method, the declaring class, the parameter type and name
		// (empty for getters) and the return type, matching the accessor that passes this static
		// part to Factory.makeJP.
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDescription", "com.brivelio.ta.security.bo.OSUserProfile", "", "", "",
				"java.lang.String"), 105);
		ajc$tjp_10 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setTelephoneNo", "com.brivelio.ta.security.bo.OSUserProfile",
				"java.lang.String", "telephoneno", "", "void"), 168);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setDescription", "com.brivelio.ta.security.bo.OSUserProfile",
				"java.lang.String", "description", "", "void"), 112);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getTimeZone", "com.brivelio.ta.security.bo.OSUserProfile", "", "", "",
				"java.lang.String"), 119);
		ajc$tjp_4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setTimeZone", "com.brivelio.ta.security.bo.OSUserProfile", "java.lang.String",
				"timezone", "", "void"), 126);
		ajc$tjp_5 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getWorkflowEnabled", "com.brivelio.ta.security.bo.OSUserProfile", "", "", "",
				"boolean"), 133);
		ajc$tjp_6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setWorkflowEnabled", "com.brivelio.ta.security.bo.OSUserProfile", "boolean",
				"workflowenabled", "", "void"), 140);
		ajc$tjp_7 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getEmailAddress", "com.brivelio.ta.security.bo.OSUserProfile", "", "", "",
				"java.lang.String"), 147);
		ajc$tjp_8 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setEmailAddress", "com.brivelio.ta.security.bo.OSUserProfile",
				"java.lang.String", "emailaddress", "", "void"), 154);
		ajc$tjp_9 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getTelephoneNo", "com.brivelio.ta.security.bo.OSUserProfile", "", "", "",
				"java.lang.String"), 161);
	}

	/**
	 * Logger for OSUserProfile statistics
	 */
	final static Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(OSUserProfile.class.getName())); 
	
}
