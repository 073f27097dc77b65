/*
 * Holds a deprecated entity with two long keys, a description, a relationship type and a privilege
 * list, and routes its field access through EntityAspect advice. The get and set methods of the
 * four scalar fields, plus getPrivilegesList, getGroups, getRoles and getPrivilegeHolders, each
 * build a JoinPoint from a static part prepared once in ajc$preClinit. Each wraps a static ...Body
 * method in its matching closure class and returns what the advice yields, so the advice decides
 * the final value. The Body methods do the real field access and take the entity as a parameter.
 * The constructor brackets its setup with before and after advice, and getPrivileges uses only
 * before advice.
 */
package com.brivelio.ta.security.bo;

import com.brivelio.ta.aspect.EntityAspect;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.enums.ResourceRelType;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.util.ListHolder;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import javax.validation.constraints.Digits;
import javax.validation.constraints.Size;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * <!-- begin-user-doc --> Deprecated.  External Resource class, contains keys to external BOs. <!-- end-user-doc --> 
 *
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("OSEXTRES")
@Published
@MetaData
@Caption(description = "Deprecated.  External Resource class, contains keys to external BOs")
public class OSExternalResource extends BusinessEntity {
    /**
     * Statistics logger
     */
    static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(OSExternalResource.class.getName()));
    /**
     * Class id
     */
    public static final int CLASSID = 1024;
	
	/**
	 * Resource External BO Number.
	 */
	@Caption(displayName = "C_ExternalBO", description = "Deprecated.  External Resource Class id ")
	@Digits(integer = 5, fraction = 0, message = "Maximum number of digits for attribute c_ExternalBO is {integer}")
	private long c_ExternalBO;
	/**
	 * Resource Description.
	 */
	@Caption(displayName = "Description", description = "Deprecated.  Resource Description ")
	@Size(max = 300, message = "The description must be less than {max} characters")
	private String description; 
	/**
	 * Resource External BO Index number.
	 */
	@Caption(displayName = "I_ExternalBO", description = "Deprecated.  External Resource Index id ")
	private long i_ExternalBO;
	/**
	 * Resource Relationship Type.
	 */
	@Caption(displayName = "RelType", description = "Deprecated.  Resource Relationship Type ")
	private TaEnum<ResourceRelType> relType;
	
    /**
     * Privilege list
     */
	@ManyToMany(mappedBy = "resources")
    @Caption(displayName="privileges", description="Deprecated. ")
	private List<OSPrivilegeHolder> privileges;
	
	
	/**
	 * Kept static final so Java serialization always uses this fixed id; changing it makes
	 * instances serialized earlier unreadable.
	 */
	@Transient
	static final long serialVersionUID = 7309868743793078138L;
	
	/**
	* JoinPoint for constructor execution
	*/
	private static JoinPoint.StaticPart jpConstructor;
	
	/**
	 * <!-- begin-user-doc --> Constructor
	 *
	 */
	public OSExternalResource() {
	    try {
	        // The validity of EntityAspect.ajc$cflowCounter$0 at entry picks exactly one of the
	        // two before advices. If it is valid, $1 runs; if not, $2 runs.
	        if (EntityAspect.ajc$cflowCounter$0.isValid()) {
	            EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(this, jpConstructor);
	        }
	        if (!EntityAspect.ajc$cflowCounter$0.isValid())
	            EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(this, jpConstructor);
	        // Only description and privileges are set explicitly; the long keys start at 0 and
	        // relType at null through Java defaults.
	        description = null;
	        privileges = null;
	    } finally {
	        // The counter is checked again instead of reusing the entry result. The after advice
	        // therefore follows its state at exit, and runs even if the body throws.
	        if (!EntityAspect.ajc$cflowCounter$0.isValid())
	            EntityAspect.aspectOf().ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(this, jpConstructor);
	    }
	}

	/**
	* JoinPoint to getC_ExternalBO method
	*/
	private static JoinPoint.StaticPart jpGetCExternalBO;

	/**
	 * <!-- begin-user-doc --> Resource External BO Number caption:'External Resource Class id' <!-- end-user-doc --> 
	 *
	 * @return long
	 */
	public long getC_ExternalBO() {
	    // jpGetCExternalBO must already be set by ajc$preClinit. Factory.makeJP pairs it with this
	    // as both the executing object and the target.
	    JoinPoint jp = Factory.makeJP(jpGetCExternalBO, this, this);
	    // The closure array is {this, jp}, and GetCExternalBOClosure reads the JoinPoint from
	    // index 1. The long returned is whatever the advice produced, unboxed, which need not
	    // equal the field.
	    return Conversions.longValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSExternalResource$GetCExternalBOClosure(new Object[] {
	            this, jp}), jp));
	}

	  /**
	   * Raw field read, used when the advice proceeds; the joinPoint parameter is not read.
	   */
	  static final long getC_ExternalBOBody(OSExternalResource obj, JoinPoint joinPoint) {
	    return obj.c_ExternalBO;
	}
	  /**
	  * JoinPoint to setC_ExternalBO method
	  */
      private static JoinPoint.StaticPart jpSetCExternalBO;

	/**
	 * <!-- begin-user-doc --> Resource External BO Number caption:'External Resource Class id' <!-- end-user-doc --> 
	 *
	 * @param externalbo long
	 */
	public void setC_ExternalBO(long externalbo) {
	  // The value is boxed once for the JoinPoint arguments, and boxed again below for the advice
	  // call and for the closure array.
	  JoinPoint jp = Factory.makeJP(jpSetCExternalBO, this, this, Conversions.longObject(externalbo));
	  // The advice receives the new value, this, the closure, the static part and the JoinPoint.
	  // The closure array {this, value, jp} keeps jp at index 2, where the closure expects it.
	  EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.longObject(externalbo), this, new OSExternalResource$SetCExternalBOClosure(new Object[] {
	          this, Conversions.longObject(externalbo), jp}), jpSetCExternalBO, jp);
	}
	
	  /**
	   * Raw field write, reached from SetCExternalBOClosure; calling it directly bypasses
	   * EntityAspect.
	   */
	  static final void setC_ExternalBOBody(OSExternalResource obj, long externalbo, JoinPoint joinPoint) {
	    obj.c_ExternalBO = externalbo;
	  }
	
	  /**
	  * JoinPoint to getDescription method
	  */
      private static JoinPoint.StaticPart jpGetDescription;
	
	/**
	 * <!-- begin-user-doc --> Resource Description caption:'Resource Description ' <!-- end-user-doc --> 
	 *
	 * @return java.lang.String
	 */
	public String getDescription() {
	    JoinPoint jp = Factory.makeJP(jpGetDescription, this, this);
	    // Uses the same getter advice as getC_ExternalBO. The cast to String fails with
	    // ClassCastException if the advice returns another type.
	    return (String) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSExternalResource$GetDescriptionClosure(new Object[] {
	            this, jp}), jp);
	}
	
	  /**
	   * Returns the field reference as stored; null after construction until a setter runs.
	   */
	  static final String getDescriptionBody(OSExternalResource obj, JoinPoint joinPoint) {
	    return obj.description;
	}
	  /**
	  * JoinPoint to setDescription method
	  */
      private static JoinPoint.StaticPart jpSetDescription;
	
	/**
	 * <!-- begin-user-doc --> Resource Description caption:'Resource Description ' <!-- end-user-doc --> 
	 *
	 * @param description java.lang.String
	 */
	public void setDescription(String description) {
	    // A null description passes straight through; the @Size limit of 300 characters is not
	    // checked in this method.
	    JoinPoint jp = Factory.makeJP(jpSetDescription, this, this, description);
	    // The closure array {this, description, jp} puts the new value at index 1 and the
	    // JoinPoint at index 2.
	    EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(description, this, new OSExternalResource$SetDescriptionClosure(new Object[] {
	            this, description, jp}), jpSetDescription, jp);
	}
	
	  /**
	   * Raw assignment performed only when the advice proceeds through SetDescriptionClosure.
	   */
	  static final void setDescriptionBody(OSExternalResource obj, String description, JoinPoint joinPoint) {
	    obj.description = description;
	}
	
	  /**
	  * JoinPoint to getI_ExternalBO method
	  */
      private static JoinPoint.StaticPart jpGetIExternalBO;
	
	/**
	 * <!-- begin-user-doc --> Resource External BO Index number caption:'External Resource Index id' <!-- end-user-doc --> 
	 *
	 * @return long
	 */
	public long getI_ExternalBO() {
	    JoinPoint jp = Factory.makeJP(jpGetIExternalBO, this, this);
	    // Uses the same getter advice as the other scalar getters, with the advice result unboxed
	    // back to long.
	    return Conversions.longValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSExternalResource$GetIExternalBOClosure(new Object[] {
	            this, jp}), jp));
	}
	
	  /**
	   * Raw field read; the field is 0 until setI_ExternalBO stores a value.
	   */
	  static final long getI_ExternalBOBody(OSExternalResource obj, JoinPoint joinPoint) {
	    return obj.i_ExternalBO;
	}
	  /**
	  * JoinPoint to setI_ExternalBO method
	  */
      private static JoinPoint.StaticPart jpSetIExternalBO;
	
	/**
	 * <!-- begin-user-doc --> Resource External BO Index number caption:'External Resource Index id' <!-- end-user-doc --> 
	 *
	 * @param externalbo long
	 */
	public void setI_ExternalBO(long externalbo) {
	  JoinPoint jp = Factory.makeJP(jpSetIExternalBO, this, this, Conversions.longObject(externalbo));
	  // Same setter advice and argument layout as setC_ExternalBO, with jpSetIExternalBO as the
	  // static part.
	  EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Conversions.longObject(externalbo), this, new OSExternalResource$SetIExternalBOClosure(new Object[] {
	          this, Conversions.longObject(externalbo), jp}), jpSetIExternalBO, jp);
	}

	  /**
	   * Raw field write, reached from SetIExternalBOClosure; calling it directly bypasses
	   * EntityAspect.
	   */
	  static final void setI_ExternalBOBody(OSExternalResource obj, long externalbo, JoinPoint joinPoint) {
	    obj.i_ExternalBO = externalbo;
	  }
	  
      /**
	  * JoinPoint to getRelType method
	  */
      private static JoinPoint.StaticPart jpGetRelType;
	
	/**
	 * <!-- begin-user-doc --> Resource Relationship Type caption:'Resource Relationship Type ' <!-- end-user-doc -->
	 *
	 * @return com.brivelio.ta.kernel.TaEnum of ResourceRelType
	 */
	public TaEnum<ResourceRelType> getRelType() {
	    JoinPoint jp = Factory.makeJP(jpGetRelType, this, this);
	    // The advice result is cast to the raw TaEnum, so a value of any other type fails here
	    // with ClassCastException.
	    return (TaEnum) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(this, new OSExternalResource$GetRelTypeClosure(new Object[] {
	            this, jp}), jp);
	}
	
	  /**
	   * Returns the stored raw TaEnum, which is null until setRelType runs.
	   */
	  static final TaEnum getRelTypeBody(OSExternalResource obj, JoinPoint joinPoint) {
	    return obj.relType;
	  }
	  /**
	  * JoinPoint to setRelType method
	  */
	  private static JoinPoint.StaticPart jpSetRelType;
	
      /**
	 * <!-- begin-user-doc --> Resource Relationship Type caption:'Resource Relationship Type ' <!-- end-user-doc -->
	 *
	 * @param reltype com.brivelio.ta.kernel.TaEnum of ResourceRelType
	 */
	public void setRelType(TaEnum<ResourceRelType> reltype) {
	    JoinPoint jp = Factory.makeJP(jpSetRelType, this, this, reltype);
	    // The TaEnum is passed to the advice as its first argument and sits at index 1 of the
	    // closure array.
	    EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(reltype, this, new OSExternalResource$SetRelTypeClosure(new Object[] {
	            this, reltype, jp}), jpSetRelType, jp);
	}

	/**
	 * Raw assignment; a null reltype is stored as is.
	 */
	static final void setRelTypeBody(OSExternalResource obj, TaEnum reltype, JoinPoint joinPoint) {
	    obj.relType = reltype;
	}
	
	  /**
	  * JoinPoint to getPrivileges method
	  */
	  private static JoinPoint.StaticPart jpGetPrivileges;
	
	/**
	 * <!-- begin-user-doc --> 
	 *
	 * @return com.brivelio.ta.bo.Rel<OSPrivilegeHolder>
	 */
    @Deprecated
	public Rel<OSPrivilegeHolder> getPrivileges() {
	    // Only before advice runs, and it gets the static part directly. No JoinPoint is built and
	    // the return value is not wrapped.
	    EntityAspect.aspectOf().ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(this, jpGetPrivileges);
	    // Builds the relation through RelRef from this entity and the literal "privileges", the
	    // name of the list field. The field itself is not read here.
	    Rel<OSPrivilegeHolder> retVal = RelRef.create(this, "privileges");
	    return retVal;
	}
	
    /**
      * JoinPoint to getPrivilegesList method
      */
      private static JoinPoint.StaticPart jpGetPrivilegesList;
	
	/**
	 * <!-- begin-user-doc --> 
	 *
	 * @return java.util.List<OSPrivilegeHolder>
	 */
	public List<OSPrivilegeHolder> getPrivilegesList() {
	    // Builds a JoinPoint with no arguments, since getPrivilegesList takes none.
	    JoinPoint jp = Factory.makeJP(jpGetPrivilegesList, this, this);
	    // Goes through a different around advice,
	    // ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d, than the scalar getters. The
	    // result is cast to a raw List.
	    return (List) EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(this, new OSExternalResource$GetPrivilegesListClosure(new Object[] {
	            this, jp}), jp);
	}
	  
	/**
	 * Returns the field reference directly with no copy, so it is null after construction until
	 * something assigns it.
	 */
	static final List getPrivilegesListBody(OSExternalResource obj, JoinPoint joinPoint) {
	    return obj.privileges;
	}

    /**
    * JoinPoint to getGroups method
    */
    private static JoinPoint.StaticPart jpGetGroups;
    
	/**
	 * <!-- begin-user-doc --> Deprecated.  Group lookup for this Resource and 
	 * the relType indicated; the method body itself returns false. <!-- end-user-doc --> 
	 *
	 * @param relType long Type of relationship
	 * @param pGroups com.brivelio.ta.util.ListHolder Holder for a List of Groups
	 * @return boolean
	 */
	@Caption(description = "Deprecated.")
	public boolean getGroups(long relType, ListHolder pGroups) {
	    // With two arguments, the two-argument makeJP overload is used; the boxed relType and the
	    // holder become the JoinPoint's args.
	    JoinPoint jp = Factory.makeJP(jpGetGroups, this, this, Conversions.longObject(relType), pGroups);
	    // This advice gets no separate this argument, only the closure, the static part and the
	    // JoinPoint. The array {this, relType, pGroups, jp} is read by index in GetGroupsClosure.
	    return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(new OSExternalResource$GetGroupsClosure(new Object[] {
	            this, Conversions.longObject(relType), pGroups, jp}), jpGetGroups, jp));
	}
	  
	static final boolean getGroupsBody(OSExternalResource obj, long relType, ListHolder pGroups, JoinPoint joinPoint) {
	    // relType and pGroups are not read and the holder is left untouched, so any true result
	    // from getGroups comes from the advice.
	    boolean retValue = false;
	    return retValue;
	}
	  
    /**
      * JoinPoint to getPrivilegeHolders method
      */
	private static JoinPoint.StaticPart jpGetPrivilegeHolders;
	
	/**
	 * <!-- begin-user-doc --> 
	 * @param C_External short
	 * @param I_External long
	 * @param relType long
	 * @param OSPHClassId short
	 * @param oPrivilegeHolders com.brivelio.ta.util.ListHolder
	 * <!-- end-user-doc --> 
	 *
	 * @return boolean
	 */
	public boolean getPrivilegeHolders(short C_External, long I_External, long relType, short OSPHClassId, ListHolder oPrivilegeHolders) {
	    // The overload that takes an array is used because there are more than two arguments.
	    // Their order must match the signature string in ajc$preClinit.
	    JoinPoint jp = Factory.makeJP(jpGetPrivilegeHolders, this, this, 
	            new Object[] {Conversions.shortObject(C_External), Conversions.longObject(I_External), Conversions.longObject(relType), 
	                    Conversions.shortObject(OSPHClassId), oPrivilegeHolders});
	    // The closure array repeats the JoinPoint arguments in the same order, with this first and
	    // jp last. That gives the seven entries GetPrivilegeHoldersClosure reads.
	    return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(new OSExternalResource$GetPrivilegeHoldersClosure(new Object[] {
	            this, Conversions.shortObject(C_External), Conversions.longObject(I_External), Conversions.longObject(relType), 
	            Conversions.shortObject(OSPHClassId), oPrivilegeHolders, jp}), jpGetPrivilegeHolders, jp));
	}
    
    /**
     * All five inputs are ignored; the body returns false and leaves oPrivilegeHolders as it was.
     */
    static final boolean getPrivilegeHoldersBody(OSExternalResource obj, short C_External, long I_External, long relType, short OSPHClassId, ListHolder oPrivilegeHolders, JoinPoint joinPoint) {
        boolean retValue = false;
        return retValue;
    }
	     
    /**
      * JoinPoint to getRoles method
      */
    private static JoinPoint.StaticPart jpGetRoles;
    
	/**
	 * <!-- begin-user-doc --> Deprecated. Role lookup for this Resource and
	 * the relType indicated; the method body itself returns false.
	 *
	 * @param relType long Type of relationship
	 * @param pRoles Holder for a List of Roles.
	 * @return boolean
	 */
	@Caption(description = "Deprecated.")
    public boolean getRoles(long relType, ListHolder pRoles) {
	    // Two arguments again, so the same two-argument makeJP overload as getGroups is used.
	    JoinPoint jp = Factory.makeJP(jpGetRoles, this, this, Conversions.longObject(relType), pRoles);
	    // Shares the boolean advice with getGroups and getPrivilegeHolders. The array {this,
	    // relType, pRoles, jp} must match GetRolesClosure's indexes.
	    return Conversions.booleanValue(EntityAspect.aspectOf().ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(new OSExternalResource$GetRolesClosure(new Object[] {
	            this, Conversions.longObject(relType), pRoles, jp}), jpGetRoles, jp));

	}
    
    /**
     * Neither relType nor pRoles is read; any true result from getRoles comes from the advice.
     */
    static final boolean getRolesBody(OSExternalResource obj, long relType, ListHolder pRoles, JoinPoint joinPoint) {
        boolean retValue = false;
        return retValue;
    }
    
    /**
     * <!-- begin-user-doc --> Deprecated.
     *
     * @param relType long Deprecated.
     * @param pUsers com.brivelio.ta.util.ListHolder Deprecated.
     * @return always false
     */
    @Caption(description = "Deprecated.")
    private boolean getUsers(long relType, ListHolder pUsers) {
        boolean retValue = false;
        return retValue;
    }


    @Override
    public int getClassId() {
        // Reports 1024 for every instance, including subclasses that do not override getClassId.
        return CLASSID;
    }

    /**
     * Creates every static part used above from one Factory. Each signature string lists types and
     * parameter names colon-separated in declaration order, so a signature change needs the string
     * here updated too.
     */
    private static void ajc$preClinit() {
        // The file name and class passed here are what every static part reports as its source.
        Factory factory = new Factory("OSExternalResource.java", OSExternalResource.class);

        // Read by every advice call in the constructor; the static block sets it before any
        // instance can be created.
        jpConstructor = factory
                .makeSJP(
                        "constructor-execution",
                        factory.makeConstructorSig("1", "com.brivelio.ta.security.bo.OSExternalResource", "", "", ""),
                        81);
        
        jpGetCExternalBO = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "getC_ExternalBO", "com.brivelio.ta.security.bo.OSExternalResource", "", "", "",
                                "long"), 118);
        // The return type is recorded as the raw java.util.List, matching the raw cast in
        // getPrivilegesList.
        jpGetPrivilegesList = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "getPrivilegesList", "com.brivelio.ta.security.bo.OSExternalResource", "", "", "",
                                "java.util.List"), 186);
        jpGetGroups = factory
                .makeSJP(
                        "method-execution",
                        factory
                                .makeMethodSig("1", "getGroups", "com.brivelio.ta.security.bo.OSExternalResource",
                                        "long:com.brivelio.ta.util.ListHolder", "relType:pGroups", "", "boolean"),
                        192);
        // The five parameter types and names follow the Object[] order built in
        // getPrivilegeHolders.
        jpGetPrivilegeHolders = factory
                .makeSJP(
                        "method-execution",
                        factory
                                .makeMethodSig(
                                        "1",
                                        "getPrivilegeHolders",
                                        "com.brivelio.ta.security.bo.OSExternalResource",
                                        "short:long:long:short:com.brivelio.ta.util.ListHolder",
                                        "C_External:I_External:relType:OSPHClassId:oPrivilegeHolders", "", "boolean"),
                        202);
        jpGetRoles = factory
                .makeSJP(
                        "method-execution",
                        factory
                                .makeMethodSig("1", "getRoles", "com.brivelio.ta.security.bo.OSExternalResource",
                                        "long:com.brivelio.ta.util.ListHolder", "relType:pRoles", "", "boolean"),
                        212);
        jpSetCExternalBO = factory
                .makeSJP(
                        "method-execution",
                        factory.makeMethodSig("1", "setC_ExternalBO", "com.brivelio.ta.security.bo.OSExternalResource", "long", "externalbo", "",
                                "void"), 125);
        jpGetDescription = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDescription", "com.brivelio.ta.security.bo.OSExternalResource", "", "", "", "java.lang.String"), 132);
        jpSetDescription = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setDescription", "com.brivelio.ta.security.bo.OSExternalResource", "java.lang.String", "description", "",
                        "void"), 139);
        jpGetIExternalBO = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getI_ExternalBO", "com.brivelio.ta.security.bo.OSExternalResource", "", "", "", "long"), 146);
        jpSetIExternalBO = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setI_ExternalBO", "com.brivelio.ta.security.bo.OSExternalResource", "long", "externalbo", "", "void"),
                153);
        jpGetRelType = factory
                .makeSJP("method-execution",
                        factory.makeMethodSig("1", "getRelType", "com.brivelio.ta.security.bo.OSExternalResource", "", "", "",
                                "com.brivelio.ta.kernel.TaEnum"), 160);
        jpSetRelType = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "setRelType", "com.brivelio.ta.security.bo.OSExternalResource", "com.brivelio.ta.kernel.TaEnum", "reltype",
                        "", "void"), 167);
        // Only passed to before advice in getPrivileges; it is never turned into a full JoinPoint.
        jpGetPrivileges = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getPrivileges", "com.brivelio.ta.security.bo.OSExternalResource", "", "", "", "com.brivelio.ta.bo.Rel"),
                175);
    }
    
    static {
        // Runs after STATS and CLASSID are initialized, because it comes last in the class. Until
        // it runs, every jp static part is null.
        ajc$preClinit();
    }
    
}
