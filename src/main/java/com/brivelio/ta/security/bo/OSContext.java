/*
 * Entity holding a token and a user OID, whose constructor and accessors run through EntityAspect
 * advice rather than touching the fields directly. Each accessor builds a JoinPoint from a static
 * part cached at class initialization, wraps the plain field access in one of the four closure
 * classes, and passes both to the aspect's around advice. The static read and write helpers are
 * that plain access.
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
import com.brivelio.ta.util.LogUtils;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Deprecated context holding a token and a user OID.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSCONTXT")
@Published
@MetaData
@Caption(description = "Deprecated.  Context")
public
class OSContext extends BusinessEntity {

	static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(OSContext.class.getName()));

	public static final int CLASSID = 1006;

	/**
	 * Deprecated
	 */
	@Caption(displayName = "Token", description = "Deprecated ")
	@Size(max = 25, message = "The token must be less than {max} characters")
	private String token;

	/**
	 * Deprecated
	 */
	@Caption(displayName = "UserOID", description = "Deprecated ")
	@Size(max = 25, message = "The userOID must be less than {max} characters")
	private String userOID;

	@Transient
	static final long serialVersionUID = 5207250905186912413L;

	/** 
	 * Creates an empty context, running the entity aspect's constructor advice around it.
	 */
	public OSContext() {
	    // The aspect's control-flow counter picks which before advice runs: the first when it is
	    // valid, the second when it is not; only then are both fields reset to null.
	    try {
	        if (EntityAspect.ajc$cflowCounter$0.isValid()) {
	            EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, constructorStaticPart);
	        }
	        if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
	            EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, constructorStaticPart);
	        }
	        this.token = null; 
	        this.userOID = null; 
	    } finally {
	        // Sits in finally so the after advice fires even if a before advice or the body
	        // throws, but only when the counter is not valid at that moment.
	        if (!EntityAspect.ajc$cflowCounter$0.isValid()) {
	            EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, constructorStaticPart);
	        }
	    }
	}
	

	 
	/**
	 * Get token
	 *
	 * @return String
	 */
	public String getToken()
	{
	    // The same object is passed as both this and target, and the join point also goes into the
	    // closure state so readToken receives it.
	    JoinPoint point = Factory.makeJP(getTokenStaticPart, this, this);
	    EntityAspect aspect = EntityAspect.aspectOf();
	    // The around advice's result is cast to String, so it must yield a String or null or this
	    // line throws ClassCastException.
	    return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
	            new GetTokenClosure(new Object[] { this, point }), point);
	}
	
	public void setToken(String token) {  
	    // The join point records the new value as its argument; the value is handed to the advice
	    // and also kept in the closure state.
	    JoinPoint point = Factory.makeJP(setTokenStaticPart, this, this, token);
	    EntityAspect aspect = EntityAspect.aspectOf();
	    // SetTokenClosure.run takes the value from args[0] and the context from args[1], so
	    // whatever the advice passes on when proceeding is what gets stored.
	    aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(token, this,
	            new SetTokenClosure(new Object[] { this, token, point }), setTokenStaticPart, point);
	}
	
	/**
	 * Get userOID
	 *
	 * @return String
	 */
	public String getUserOID()
	{
	    // Mirrors getToken, using the same around advice and differing only in the static part and
	    // closure passed.
	    JoinPoint point = Factory.makeJP(getUserOIDStaticPart, this, this);
	    EntityAspect aspect = EntityAspect.aspectOf();
	    return (String) aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this,
	            new GetUserOIDClosure(new Object[] { this, point }), point);
	}
	
	
	public void setUserOID(String useroid) {  
	    // Mirrors setToken; both setters share one around advice, told apart only by the static
	    // part and closure.
	    JoinPoint point = Factory.makeJP(setUserOIDStaticPart, this, this, useroid);
	    EntityAspect aspect = EntityAspect.aspectOf();
	    aspect.ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(useroid, this,
	            new SetUserOIDClosure(new Object[] { this, useroid, point }), setUserOIDStaticPart, point);
	}

	/**
	 * ClassId
	 * 
	 * @return int
	 */	
	@Override
	public  int getClassId() {
		return CLASSID;
	}


	/**
	 * Plain field access that bypasses the aspect; in this code this helper and the three below
	 * are called only from their matching closure classes.
	 */
	final static String readToken(OSContext context, JoinPoint point) {
	    return context.token;
	}
	
	final static void writeToken(OSContext context, String token, JoinPoint point) {
	    context.token = token;
	}
	final static String readUserOID(OSContext context, JoinPoint point) {
	    return context.userOID;
	}
	
	final static void writeUserOID(OSContext context, String useroid, JoinPoint point) {
	    context.userOID = useroid;
	}

	private static   void ajc$preClinit() {
		org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("OSContext.java", OSContext.class);
		// Each static part names the join point kind and the signature of the member it describes,
		// and the accessors feed these to Factory.makeJP.
		constructorStaticPart = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSContext", "", "", ""), 68);
		getTokenStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getToken", "com.brivelio.ta.security.bo.OSContext", "", "", "", "java.lang.String"), 94);
		setTokenStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setToken", "com.brivelio.ta.security.bo.OSContext", "java.lang.String", "token", "", "void"), 101);
		getUserOIDStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserOID", "com.brivelio.ta.security.bo.OSContext", "", "", "", "java.lang.String"), 108);
		setUserOIDStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUserOID", "com.brivelio.ta.security.bo.OSContext", "java.lang.String", "useroid", "", "void"), 115);
	}

	 
	static {
		// Fills the static parts before any instance exists; the field declarations below have no
		// initializers, so they do not overwrite these values.
		ajc$preClinit();
	}

	private static JoinPoint.StaticPart constructorStaticPart;
	private static JoinPoint.StaticPart getTokenStaticPart;
	private static JoinPoint.StaticPart setTokenStaticPart;
	private static JoinPoint.StaticPart getUserOIDStaticPart;
	private static JoinPoint.StaticPart setUserOIDStaticPart;

}
