package com.brivelio.ta.classinformation;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.IAssociation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *
 * This class contains the information about a relation.
 *
 */

public class RelInformation extends CommonAttributeInformation implements IAssociation, Comparable {
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(RelInformation.class.getName()));
    /**
     * Holds ASSOCIATION or AGGREGATION; stays UNDEFINED (0) until set.
     */
    private byte    relType; //  1:Association,  2:Aggregation
    /**
     * Holds one of ONE_TO_ONE..MANY_TO_MANY; stays UNDEFINED (0) until set.
     */
    private byte    cardinality; // 3:OneToOne, 4:OneToMany, 5:ManyToOne, 6:Many-to-Many
    /**
     * Selects which of the from/to field pairs counts as "this side"; stays UNDEFINED (0) until
     * set.
     */
    private byte    side; // 7:To, 8:From.  Primary Key always on '8'.
    private int     fromClassId;
    private int     toClassId;
    private String  fromRole;
    private String  toRole;
    private String  fromDisplayName;
    private String  toDisplayName;
    private String  ownerRelName;
    private String  inverseRelName;
    private String 	description;    // Describes the relationship
    private boolean traversable;
    private boolean external;       // this relationship is external to the package
    private boolean mutator;
    private boolean accessor;
    private boolean unidirectional;
    private boolean owner;          // this relationship is the owner
    
    public static final byte UNDEFINED     = 0;
    public static final  byte ASSOCIATION   = 1;
    public static final  byte AGGREGATION   = 2;
    public static final  byte ONE_TO_ONE    = 3;
    public static final  byte ONE_TO_MANY   = 4;
    public static final  byte MANY_TO_ONE   = 5;
    public static final  byte MANY_TO_MANY  = 6;
    public static final  byte TO            = 7;
    public static final  byte FROM          = 8;
    
    public static final  String STRING_REL_ASSOCIATION = "Association";
    public static final  String STRING_REL_AGGREGATION = "Aggregation";
    public static final  String STRING_REL_ONE_TO_ONE = "11";
    public static final  String STRING_REL_ONE_TO_MANY = "1M";
    public static final  String STRING_REL_MANY_TO_ONE = "M1";
    public static final  String STRING_REL_MANY_TO_MANY = "MM";
    public static final  String STRING_REL_TO = "to";
    public static final  String STRING_REL_FROM = "from";

    /**
     * Constructor.
     */
    public RelInformation() throws ClassInformationException {
        super();
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<RelInformation()");
        // Relations start with these defaults; the visibility values are kept identical across
        // both constructors, so change them together.
        readVisibility = ModifierInformation.PUBLIC;
        changeVisibility = ModifierInformation.PUBLIC;
        mandatory = false;
        comExported = true;
        persistent = true;
        staticAttribute = false;
        extension = false;
        // The relation carries the attribute type "void", as a relation has no value type of its
        // own.
        setType("void");
        visibility = ModifierInformation.PUBLIC;
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<RelInformation(), value = " + this + ")");
    }
    
    /**
     * Constructor.
     * 
     * @param classId the Id of the relation
     */
    public RelInformation(int classId) throws ClassInformationException {
        super(classId);
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<RelInformation(int classId = " + classId + ")");
        readVisibility = ModifierInformation.PUBLIC;
        changeVisibility = ModifierInformation.PUBLIC;
        mandatory = false;
        comExported = true;
        persistent = true;
        staticAttribute = false;
        extension = false;
        setType("void");
        visibility = ModifierInformation.PUBLIC;
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<RelInformation(), value = " + this + ")");
    }

    /**
     * Method getRelInformation.
     * This is a static convenience method for getting a RelInformation
     * object from a class name and relationship role name.
     * Note that the class of the 'this' side of the relationship is to be
     * passed to this method.
     *
     * @param thisSideClassId the class id for interested rel
     * @param thisSideRole the role for interested rel
     * @return RelInformation the interested rel object
     */
    public static RelInformation getRelInformation(int thisSideClassId, String thisSideRole)
    throws ClassInformationException {
        ClassInformationManager cim = Ta.getClassInformationManagerImpl();
        // Assumes the manager returns a ClassInformation for this id. The role lookup then runs
        // against that class's relations.
        ClassInformation classInfo = cim.getClassInformation(thisSideClassId);
        RelInformation relInfo = classInfo.getRelInformation(thisSideRole);
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getRelInformation(int thisSideClassId = "
            + thisSideClassId + ", String thisSideRole = " + thisSideRole + "), return = " + relInfo);
        return relInfo;
    }

    /**
     * Get the relationship type.
     * @return One above static byte values.
     */
    public byte getRelType() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getRelType(), return = " + relType);
        return relType;
    }

    public String getRelTypeAsString() throws ClassInformationException {
        
        return getRelTypeAsString(relType);
    }
    
    /**
     * Get the relationship type.
     * @return String value of byte value.
     */
    public static String getRelTypeAsString(byte relType) throws ClassInformationException {
        
        // Only ASSOCIATION (1) and AGGREGATION (2) have names. UNDEFINED, the default for a new
        // object, throws.
        switch (relType) {
            case ASSOCIATION: 
                if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getRelTypeAsString(), return = " + STRING_REL_ASSOCIATION);
                return STRING_REL_ASSOCIATION;
            case AGGREGATION: 
                if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getRelTypeAsString(), return = " + STRING_REL_AGGREGATION);
                return STRING_REL_AGGREGATION;
            default: 
                String extraInfo = "Exception when trying to get reltype as String";
                Object[] args = { (Byte.valueOf(relType)).toString(), extraInfo };
                LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_INVALID_RELTYPE", args);
                throw new ClassInformationException(localizedMessage);
        }
    }
    
    /**
     * Check if the relationship is an aggregation
     * @return "TRUE" if it is an aggregation, otherwise "FALSE"
     */
    public String isAggregation() {
        // Returns the upper-case strings "TRUE"/"FALSE" rather than a boolean, the same form as
        // the other String flag getters.
        String result = "FALSE";
        if (this.relType == AGGREGATION) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isAggregation(), return = TRUE");
            result = "TRUE";
        } else {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isAggregation(), return = FALSE");
        }
        return result;
    }

    /**
     * Set the relationship type
     * @param relType One of the above relationship types
     */
    public void setRelType(byte relType) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setRelType(byte relType = " + relType + ")");
        this.relType = relType;
    }

    /**
     * Set the relationship type (string)
     * @param aggregation String "true" will set byte to AGGREGATION,
     * any other value will set byte to ASSOCIATION
     */
    public void setRelType(String aggregation) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setRelType(String aggregation = " + aggregation + ")");
        // Boolean.valueOf ignores case and treats null as false, so "TRUE" gives AGGREGATION while
        // null or "yes" gives ASSOCIATION.
        if (Boolean.valueOf(aggregation).booleanValue() == true) {
            this.relType = AGGREGATION;
        } else {
            this.relType = ASSOCIATION;
        }
    }

    /**
     * Method setFromDisplayname.
     * @param newFromDisplayName String
     * sets from displayName
     */

    public void setFromDisplayname(String newFromDisplayName) {
        if (LOGGER.isInfoEnabled()) LOGGER.info("<<setFromDisplayname(String fromDisplayName = " + newFromDisplayName + ")");
        fromDisplayName = newFromDisplayName;
    }

    /**
     * Method  setToDisplayname.
     * @param toDisplayName String
     * sets to displayName
     */

    public void setToDisplayname(String toDisplayName) {
        if (LOGGER.isInfoEnabled()) LOGGER.info("<<setToDisplayname(String toDisplayName = " + toDisplayName + ")");
        this.toDisplayName = toDisplayName;
    }

    /**
     * Get the displayname of the rel on the from side.
     * @return String.
     */
    public String getFromDisplayName() {
        String result = fromDisplayName;
        // With no from display name, this falls back to the from role, whichever side this is.
        if (result == null) result = getFromRole();
        if (LOGGER.isInfoEnabled()) LOGGER.info("<<getFromDisplayName(), return = " + result);
        return result;
    }

    /**
     * Get the displayname of the to side.
     * @return String.
     */
    public String getToDisplayName() {
        String result = toDisplayName;
        if (result == null) result = getToRole();
        if (LOGGER.isInfoEnabled()) LOGGER.info("<<getToDisplayName(), return = " + result);
        return result;
    }

    /**
     * Get the displayname of this side.
     * @return String.
     */
    public String getDisplayName() {
        String result = null;
        // Any side other than TO, UNDEFINED included, reads the FROM fields. When the chosen
        // display name is null, the link name for the same side is used instead.
        if(side == TO) {
            result = toDisplayName;
        } else {
            result = fromDisplayName; 
        }
            
        if(result == null) result = getLinkName();
        if (LOGGER.isInfoEnabled()) LOGGER.info("<<getDisplayName(), return = " + result);
        return result;
    }

    /**
     * Get the cardinality.
     * Get the cardinality of the relationship
     * @return One of the above static byte values.
     */
    public byte getCardinality() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getCardinality(), return = " + cardinality);
        return cardinality;
    }

    /**
     * get cardinality as string method.
     * @return cardinality of this relationships as a string.
     */
    public String getCardinalityAsString() throws ClassInformationException {
        
        return getCardinalityAsString(cardinality);
    }

    /**
     * get cardinality as string method.
     * @return cardinality of this relationships as a string.
     */
    public static String getCardinalityAsString(byte cardinality) throws ClassInformationException {
        // Only values 3 to 6 are mapped. UNDEFINED and the side values 7 and 8 throw.
        String result = "";
        if (cardinality == ONE_TO_ONE) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(
            		"<<getCardinalityAsString(byte cardinality = " + cardinality 
            		+ "), return = " + STRING_REL_ONE_TO_ONE);
            result = STRING_REL_ONE_TO_ONE;
        } else if (cardinality == ONE_TO_MANY) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(
            		"<<getCardinalityAsString(byte cardinality = " + cardinality 
            		+ "), return = " + STRING_REL_ONE_TO_MANY);
            result = STRING_REL_ONE_TO_MANY;
        } else if (cardinality == MANY_TO_ONE) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(
            		"<<getCardinalityAsString(byte cardinality = " + cardinality 
            		+ "), return = " + STRING_REL_MANY_TO_ONE);
            result = STRING_REL_MANY_TO_ONE;
        } else if (cardinality == MANY_TO_MANY) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(
            		"<<getCardinalityAsString(byte cardinality = " + cardinality 
            		+ "), return = " + STRING_REL_MANY_TO_MANY);
            result = STRING_REL_MANY_TO_MANY;
        } else {
            String extraInfo = "Exception when trying to get cardinality as String";
            Object[] args = {Byte.toString(cardinality), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_INVALID_CARDINALITY", args);
            throw new ClassInformationException(localizedMessage);
        }  
        return result;      
    }

    /**
     * Set the cardinality of the relationship
     * @param newCardinality One of the static values above
     */
    public byte setCardinality(byte newCardinality) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setCardinality(byte cardinality = " + newCardinality
        + ")");
        cardinality = newCardinality;
        return cardinality;
    }

    /**
     * Set the cardinality of the relationship
     * @param cardinality as a string.
     */
    public void setCardinality(String cardinality) throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setCardinality(String cardinality = " + cardinality
        + ")");
        // Only UNDEFINED is rejected here; any byte that stringToByte returns otherwise is stored.
        byte ret = stringToByte(cardinality);
        switch (ret) {
            case UNDEFINED: //Invalid.
                String extraInfo = "Exception when trying to set cardinality.";
                Object[] args = {cardinality, extraInfo};
                LocalizedMessage localizedMessage = new LocalizedMessage("CLSINFO_INVALID_CARDINALITY", args);
                throw new ClassInformationException(localizedMessage);
            default:
                this.cardinality = ret;
        }
    }

    /**
     * Get the side of the relationship
     * @return One of the static bytes above
     */
    public byte getSide() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getSide(), return = " + side);
        return side;
    }

    public byte getOtherSide() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getOtherSide(), return = " + ( side == FROM ? TO : FROM ));
        // Any side other than FROM, UNDEFINED included, yields FROM's opposite, so an unset side
        // reports FROM as the other side.
        return (side == FROM ? TO : FROM);
    }

    /**
     * Get the side of the relationship
     * @return One of the above strings
     */
    public String getSideAsString() throws ClassInformationException {
        // A side that was never set is still UNDEFINED (0) and throws here.
        String result = "";
        if (this.side == TO) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(
            		"<<getSideAsString(), return = " + STRING_REL_TO);
            result = STRING_REL_TO;
        } else if (this.side == FROM) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(
            		"<<getSideAsString(), return = " + STRING_REL_FROM);
            result = STRING_REL_FROM;
        } else {
            String extraInfo = "Exception when trying to get side as String.";
            Object[] args = {Byte.toString(this.side), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("RELINFORMATION_INVALID_SIDE", args);
            throw new ClassInformationException(localizedMessage);
        }
        return result;
    }

    /**
     * Set the side of the relationship
     * @param newSide One of the static bytes above
     */
    public byte setSide(byte newSide) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setSide(byte side = " + newSide + ")"); 
        side = newSide;
        return side;
    }
    
    /**
     * Set the side of the relationship
     * @param side as a string.
     */
    public void setSide(String side) throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setSide(String side = " + side + ")");
        // As with cardinality, only UNDEFINED is rejected, so cardinality strings are accepted as
        // sides.
        byte ret = stringToByte(side);
        switch (ret) {
            case UNDEFINED: //Invalid.
                String extraInfo = "Exception when trying to set side .";
                Object[] args = {side, extraInfo};
                LocalizedMessage localizedMessage = new LocalizedMessage("RELINFORMATION_INVALID_SIDE", args);
                throw new ClassInformationException(localizedMessage);
            default:
                this.side = ret;
        }
    }

    /**
     * Get the classid of the class on the from side of the relationship
     * @return the id of the class on the from side
     */
    public int getFromClassId() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getFromClassId(), return = " + fromClassId);
        return this.fromClassId;
    }

    /**
     * Set the classid of the class on the from side of the relationship
     * @param newFromClassId the id of the class on the from side
     */
    public int setFromClassId(int newFromClassId) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setFromClassId(int fromClassId = " + newFromClassId + ")"); 
        fromClassId = newFromClassId;
        return fromClassId;
    }

    /**
     * Get the classid of the class on the to side of the relationship
     * @return the id of the class on the to side
     */
    public int getToClassId() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getToClassId(), return = " + toClassId);
        return toClassId;
    }

    /**
     * Set the classid of the class on the to side of the relationship
     * @param newToClassId the id of the class on the to side
     */
    public int setToClassId(int newToClassId) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setToClassId(int toClassId = " + newToClassId + ")");
        toClassId = newToClassId;
        return toClassId;
    }

    /**
     * Get the classid of the class on this side of the relationship
     * @return the id of the class on this side
     */
    public int getThisSideClassId() {
        // Any side value that is not TO is treated as FROM here. The setters instead throw when
        // side is neither TO nor FROM.
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getThisSideClassId(), return = " + (side==TO?toClassId:fromClassId));
        return (side==TO?toClassId:fromClassId);
    }

    /**
     * Set the classid of the class on this side
     * @param thisClassId the classid to set on this side
     */
    public void setThisSideClassId(int thisClassId) throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setThisSideClassId(int thisClassId = " + thisClassId + ")");
        if (this.side == TO) {
            toClassId = thisClassId;
        } else if (this.side == FROM) {
            fromClassId = thisClassId;
        } else {
            //Throw exception.
            String extraInfo = "Exception when trying to set classId " + thisClassId + " on this side of rel.";
            Object[] args = {Byte.toString(this.side), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("RELINFORMATION_INVALID_SIDE", args);
            throw new ClassInformationException(localizedMessage);
        }
    }

    /**
     * Get the classid of the class on the other side (opposite to this side)
     * of the relationship
     * @return the id of the class on the other side
     */
    public int getOtherSideClassId() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getOtherSideClassId(), return = " + (side==TO?fromClassId:toClassId));
        return (side==TO?fromClassId:toClassId);
    }

    /**
     * Set the classid of the class on the other side
     * @param otherClassId the classid to set on the other side
     */
    public void setOtherSideClassId(int otherClassId) throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setOtherSideClassId(int otherClassId = " + otherClassId + ")");
        if (this.side == TO) {
            fromClassId = otherClassId;
        } else if (this.side == FROM) {
            toClassId = otherClassId;
        } else {
            //Throw exception.
            String extraInfo = "Exception when trying to set classId " + otherClassId + " on other side of rel.";
            Object[] args = {Byte.toString(this.side), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("RELINFORMATION_INVALID_SIDE", args);
            throw new ClassInformationException(localizedMessage);
        }
    }

    /**
     * Get the role of this side of the relationship
     * @return the role on this side
     */
    public String getThisSideRole() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getThisSideRole(), return = " + (side==TO?toRole:fromRole));
        return (side==TO?toRole:fromRole);
    }

    /**
     * Set the role of the relationship on this side
     * @param thisRole the role to set on this side
     */
    public void setThisSideRole(String thisRole) throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setThisSideRole(String thisRole = " + thisRole + ")");
        if (this.side == TO) {
            toRole = thisRole;
        } else if (this.side == FROM) {
            fromRole = thisRole;
        } else {
            //Throw Exception.
            String extraInfo = "Exception when trying to set role " + thisRole + " on this side of rel.";
            Object[] args = {Byte.toString(this.side), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("RELINFORMATION_INVALID_SIDE", args);
            throw new ClassInformationException(localizedMessage);
        }
    }

    /**
     * Get the role of the other side of the relationship
     * @return the role on the other side
     */
    public String getOtherSideRole() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getOtherSideRole(), return = " + (side==TO?fromRole:toRole));
        return (side==TO?fromRole:toRole);
    }

    /**
     * Set the role of the relationship on the other side to this
     * @param otherRole the role to set on the other side
     */
    public void setOtherSideRole(String otherRole) throws ClassInformationException {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setOtherSideRole(String otherRole = " + otherRole + ")");
        if (this.side == TO) {
            fromRole = otherRole;
        } else if (this.side == FROM) {
            toRole = otherRole;
        } else {
            //Throw Exception.
            String extraInfo = "Exception when trying to set role " + otherRole + " on other side of rel.";
            Object[] args = {Byte.toString(this.side), extraInfo};
            LocalizedMessage localizedMessage = new LocalizedMessage("RELINFORMATION_INVALID_SIDE", args);
            throw new ClassInformationException(localizedMessage);
        }
    }

    /**
     * Get FromRole
     * @return the role on the from side
     */
    public String getFromRole() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getFromRole(), return = " + fromRole);
        return this.fromRole;
    }

    /**
     * Set the role the Class on the fromSide
     * @param newFromRole the fromRole
     */
    public String setFromRole(String newFromRole) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setFromRole(String fromRole = " + newFromRole + ")");   
        fromRole = newFromRole;
        return fromRole;
    }

    /**
     * Get ToRole
     * @return the role on the to side
     */
    public String getToRole() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getToRole(), return = " + toRole);
        return this.toRole;
    }

    /**
     * Set the role the Class on the ToSide
     * @param newToRole the toRole
     */
    public String setToRole(String newToRole) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setToRole(String toRole = " + newToRole + ")");           
        toRole = newToRole;
        return toRole;
    }

    /**
     * Get OwnerRelName
     * @return the owner relationship name
     */
    public String getOwnerRelName() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getOwnerRelName(), return = " + ownerRelName);
        return this.ownerRelName;
    }

    /**
     * Set the owner relationship name
     * @param newOwnerRelName the ownerRelName
     */
    public String setOwnerRelNam(String newOwnerRelName) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setOwnerRelNam(String ownerRelName = " + newOwnerRelName + ")"); 
        ownerRelName = newOwnerRelName;
        return ownerRelName;
    }

    /**
     * Get InverseRelName
     * @return the inverse relationship name
     */
    public String getInverseRelName() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getInverseRelName(), return = " + inverseRelName);
        return this.inverseRelName;
    }

    /**
     * Set the inverse relationship name
     * @param newInverseRelName the inverseRelName
     */
    public String setInverseRelNam(String newInverseRelName) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setInverseRelNam(String inverseRelName = " + newInverseRelName + ")");  
        inverseRelName = newInverseRelName;
        return inverseRelName;
    }

    /**
     * Is the rel traversable?  This is from java point of view.
     * This method returns a boolean.
     * @return boolean
     */
    public boolean isTraversable() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isTraversable(), return = " + traversable);
        return this.traversable;
    }

    /**
     * Is the rel traversable?  This is from java point of view.
     * This method returns a String.
     * @return String
     */
    public String getTraversable() {
        Boolean val = Boolean.valueOf(traversable);
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getTraversable(), return = " + val);
        // Upper-cases the boolean text to give "TRUE" or "FALSE".
        return val.toString().toUpperCase();
    }

    /**
     * Set the rel as traversable.
     *
     * @param newTraversable true - Trasversable false - not traversable
     */
    public boolean setTraversable(boolean newTraversable) {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setTraversable(boolean traversable = " + newTraversable + ")");    
        traversable = newTraversable;
        return traversable;
    }

    /**
     * Is releationship symmetric.
     * Symmetric means:
     *  1.  the relationship (toRole+fromRole) is the same on both sides.
     *  2.  the class on this side is the same as class on other side.
     * @return boolean
     */
    public boolean isSymmetric() {
        // Throws NullPointerException when toRole is null. With toRole "x", fromRole "x" and equal
        // class ids the result is true.
        boolean isSymmetric = toRole.equals(fromRole) && fromClassId == toClassId;  
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isSymmetric(), return = " + isSymmetric);  
        return isSymmetric;
    }

    /**
     * Get the other side of the rel.
     * @return RelInformation
     */
    public RelInformation getOtherSideRelInformation() throws ClassInformationException {
        int otherSideClassId = getOtherSideClassId();
        String otherSideRole = getOtherSideRole();
        ClassInformationManager cim = Ta.getClassInformationManagerImpl();
        // Looks up the opposite relation by the other side's class id and role, so both must
        // already be registered with the manager.
        ClassInformation classInfo = cim.getClassInformation(otherSideClassId);
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getOtherSideRelInformation(), return = " + 
            classInfo.getRelInformation(otherSideRole));
        return classInfo.getRelInformation(otherSideRole); 
    }

    /**
     * Method equals, overrides object equals.
     * Two rels are equal when class ids, side and roles on both sides are the same.
     * @param obj Object
     * @return boolean
     * Note that the check for the fromside and toside must be done since they can both be the
     * same if the relationship is symmetric.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            result = false;
        } else if (obj.getClass().equals(this.getClass())) {   
            RelInformation relInformation = (RelInformation)obj;
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<equals(OObject obj = " + obj + "), return = " + 
                (fromClassId==relInformation.fromClassId && toClassId==relInformation.toClassId
                && side==relInformation.side && fromRole.equals(relInformation.fromRole) && toRole.equals(relInformation.toRole))); 
            // Compares both class ids and both roles together with side. A symmetric relation has
            // the same class id and role on both ends, so side is what tells its two ends apart. A
            // null fromRole or toRole on this object throws NullPointerException.
            result = (fromClassId==relInformation.fromClassId && toClassId==relInformation.toClassId
                && side==relInformation.side && fromRole.equals(relInformation.fromRole) && toRole.equals(relInformation.toRole));            
        }
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<equals(OObject obj = " + obj + "), return = " + result);
        return result;        
    }

    /**
     * Method hashCode.  You must implement this method if you override equals.
     * @return int
     */
    public int hashCode() {
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<hashCode(), return = " + fromRole.hashCode());
        // Hashes only fromRole, a field that equals also compares, so equal objects hash alike. A
        // null fromRole throws NullPointerException.
        return fromRole.hashCode();
    }


    /**
     * 
     * @return String
     * returns the name of the rel as seen from the TO side
     */

    public String getToSideName() {
        // Returns the role on the other end: fromRole when this side is TO, otherwise toRole.
        String result = "";
    	if (side == TO) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getToSideName(), return = " + getFromRole());
            result = getFromRole();
        }else {
			if (LOGGER.isEnabledFor(Level.INFO))LOGGER.info("<<getToSideName(), return = " + getToRole());
			result = getToRole();
		}
    	return result;
    }

    /**
     * 
     * @return linkName
     * returns the linkName of a rel as seen from the THIS side
     */

    public String getLinkName() {
        // Returns the role on this end, the mirror image of getToSideName. Every side other than
        // TO reads fromRole.
        String result = "";
        if (side == TO) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getLinkName(), return = " + getToRole());
            result = getToRole();            
        } else { 
        	if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getLinkName(), return = " + getFromRole());
        	result = getFromRole();
        }
        return result;
    }

    /**
     * 
     * @return String
     * returns "TRUE" if this side of the relationship is the primary side, otherwise "FALSE"
     */

    public String getPrimary() {
        String result = "FALSE";
        // The primary side is FROM, matching the primary key being held on side 8. An unset side
        // reports "FALSE".
        if (side == FROM) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getPrimary(), return = TRUE");
            result = "TRUE";
        } else {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getPrimary(), return = FALSE");
        }
       return result;
    }


    /**
     * Convert string to byte
     * @param value String to change to byte
     * @return byte.
     */
    public byte stringToByte(String value) {

        // Cardinality and side strings share one lookup, so setCardinality("to") stores TO (7) as
        // a cardinality and setSide("11") stores ONE_TO_ONE (3) as a side. Matching is
        // case-sensitive, any other string maps to UNDEFINED (0), and a null value throws
        // NullPointerException.
        if (value.equals(STRING_REL_ONE_TO_ONE)) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<stringToByte(String value = " + value + "), return = " + 
                ONE_TO_ONE);
            return ONE_TO_ONE;
        }
        else if (value.equals(STRING_REL_ONE_TO_MANY)) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<stringToByte(String value = " + value + "), return = " + 
                ONE_TO_MANY);
            return ONE_TO_MANY;
        }
        else if (value.equals(STRING_REL_MANY_TO_ONE)) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<stringToByte(String value = " + value + "), return = " + 
                MANY_TO_ONE);
            return MANY_TO_ONE;
        }
        else if (value.equals(STRING_REL_MANY_TO_MANY)) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<stringToByte(String value = " + value + "), return = " + 
                MANY_TO_MANY);
            return MANY_TO_MANY;
        }
        else if (value.equals(STRING_REL_TO)) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<stringToByte(String value = " + value + "), return = " + 
                TO);
            return TO;
        }
        else if (value.equals(STRING_REL_FROM)) {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<stringToByte(String value = " + value + "), return = " + 
                FROM);
            return FROM;
        }
        else {
            if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<stringToByte(String value = " + value + "), return = " + UNDEFINED);
            return UNDEFINED;
        }
    }

    /**
     * The compare semantics for rel classes is to check that linkname is same.
     * @param inst
     * @return int
     */
    public int compareTo(Object inst) {

        if(inst instanceof RelInformation)  {
            // Ordering is by link name, the role on this side, with ties broken by the superclass
            // ordering. A null link name throws NullPointerException.
            int linkNameComparison = this.getLinkName().compareTo(((RelInformation)inst).getLinkName());

            if(linkNameComparison == 0) return super.compareTo(inst); else return linkNameComparison;
        } else
            return super.compareTo(inst);
    }

    /**
     * Which side of the relationship is the foreign key stored on.
     * i.e.  Which side of the table, having the relationship, do we store
     * the key to the other table, with which the relationship interacts.
     * 
     * 
     */
    public boolean isForeignKeyStoredThisSide() {
        /**
         * If we are a manyToOne we do store the foreign key.
         * Also, if we are OneToOne and we are from side, we do store the key.
         */
    	if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info(">>isForeignKeyStoredThisSide()"); 
    	
		boolean foreignKeyThisSide = false;

		// The foreign key lives on the MANY_TO_ONE side, and for ONE_TO_ONE only on the FROM side.
		// ONE_TO_MANY, MANY_TO_MANY, and a FROM side with any cardinality other than ONE_TO_ONE
		// return false.
		if (cardinality == MANY_TO_ONE
				|| (cardinality == ONE_TO_ONE && side == FROM)) {
			foreignKeyThisSide = true;
		}
		if (LOGGER.isEnabledFor(Level.INFO)) LOGGER
				.info("<<isForeignKeyStoredThisSide(), return:"
						+ foreignKeyThisSide);
		return foreignKeyThisSide;
    }
    
	/**
	 * Returns whether the relationship is external (defined outside of the
	 * package).
	 */
    public boolean isExternal() {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isExternal(), return = " + external);
        return external;
    }
	/**
	 * Returns whether the relationship is external (defined outside of the
	 * package) as an upper case String.
	 */
    public String getExternal() {
        Boolean val = Boolean.valueOf(external);
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getExternal(), return = " + val);
        return val.toString().toUpperCase();
    }
    
    /**
     * Set the rel as external.
     *
     * @param newExternal true - external relation to the package 
     * false - internal rel
     */
    public boolean setExternal(boolean newExternal) {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setExternal(boolean external = " + newExternal + ")");    
        external = newExternal;
        return external;
    }
   
    /**
     * Helper method used when creating the other side of the
     * relationship.
     * Returns the reversed version of the cardinality.
     * I.e. One-To-Many is returned as Many-To-One and vice versa.
     * All other cardinalities are returned as they are.
     */
    private static byte reverseCardinality(byte card) {
        byte cardRet = card;
        if (card == MANY_TO_ONE) {
            cardRet = ONE_TO_MANY;
        } else if (card == ONE_TO_MANY) {
            cardRet = MANY_TO_ONE;
        }
        if (LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<reverseCardinality(byte cardinality = " + card 
        		+ "), return = " + cardRet);
        return cardRet;
    }

    /**
     * 
     * @param relInfo RelInformation
     * @return RelInformation
     */
    public static RelInformation createOtherSideRelInfo(RelInformation relInfo) {
    	
        String otherSideRelName = relInfo.getOtherSideRole();
        // The new object's own class id is this relation's class id; the other side's class id is
        // carried only in fromClassId/toClassId copied below, so getThisSideClassId() on the
        // result picks the opposite field from the original.
        int otherSideClassId = relInfo.getClassId();

        RelInformation otherSideRel = new RelInformation(otherSideClassId);

        // The other side sees the cardinality reversed: ONE_TO_MANY (4) becomes MANY_TO_ONE (5)
        // and back; ONE_TO_ONE and MANY_TO_MANY are kept.
        otherSideRel.setCardinality(reverseCardinality(relInfo.getCardinality()));
        otherSideRel.setDescription(relInfo.getDescription());
        otherSideRel.setRelType(relInfo.getRelType());
        // Setting side to the opposite value while keeping fromRole/toRole and the class ids
        // unchanged is what flips every this-side/other-side getter. Example: original side FROM,
        // fromRole "a", toRole "b" gives a result with side TO whose getLinkName() is "b".
        otherSideRel.setSide(relInfo.getOtherSide());
        otherSideRel.setFromRole(relInfo.getFromRole());
        otherSideRel.setToRole(relInfo.getToRole());
        // getFromDisplayName() and getToDisplayName() fall back to the role of their own end when
        // unset, so a null display name on the original reaches the result as that role name, not
        // as null.
        otherSideRel.setFromDisplayname(relInfo.getFromDisplayName());
        otherSideRel.setToDisplayname(relInfo.getToDisplayName());
        otherSideRel.setFromClassId(relInfo.getFromClassId());
        otherSideRel.setToClassId(relInfo.getToClassId());
        otherSideRel.setPersistent(relInfo.isPersistent());
        otherSideRel.setName(otherSideRelName);
        // The created side is never traversable and never a mutator, whatever the original holds.
        otherSideRel.setTraversable(false);
        otherSideRel.setVisibility(relInfo.getVisibilityAsString());
        otherSideRel.setExternal(relInfo.isExternal());
        otherSideRel.setMutator(false);
        // Unidirectional and owner are inverted rather than copied, so the two sides always hold
        // opposite values at creation time.
        otherSideRel.setUnidirectional(!relInfo.isUnidirectional());
        otherSideRel.setOwner(!relInfo.isOwner());
        

        return otherSideRel;
    }

    /**
     * Method getVisibilityAsString.
     * 
     * @return String
     */
    public String getVisibilityAsString() {
        // Reuses the shared modifier naming, so the string can be passed back to setVisibility as
        // createOtherSideRelInfo does.
        return ModifierInformation.getModifierAsString(this.visibility);
    }

    /**
     * Implementation of the toString method.
     */
    public String toString() {
        StringBuffer strb = new StringBuffer(super.toString());
        String sep = System.getProperty("line.separator");
        strb.append("relType = ").append(this.relType).append(sep);
        strb.append("cardinality = ").append(this.cardinality).append(sep);
        strb.append("side = ").append(this.side).append(sep);
        strb.append("fromClassId = ").append(this.fromClassId).append(sep);
        strb.append("toClassId = ").append(this.toClassId).append(sep);
        strb.append("fromRole = ").append(this.fromRole).append(sep);
        strb.append("toRole = ").append(this.toRole).append(sep);
        strb.append("fromDisplayName = ").append(this.fromDisplayName).append(sep);
        strb.append("toDisplayName = ").append(this.toDisplayName).append(sep);
        strb.append("ownerRelName = ").append(this.ownerRelName).append(sep);
        strb.append("inverseRelName = ").append(this.inverseRelName).append(sep);
        strb.append("traversable = ").append(this.traversable).append(sep);
        strb.append("description = ").append(this.description).append(sep);
        strb.append("external = ").append(this.external).append(sep);
        strb.append("unidirectional = ").append(this.unidirectional).append(sep);
        strb.append("owner = ").append(this.owner).append(sep);
         
        return strb.toString();
    }

    
    /* (non-Javadoc)
     * @see com.brivelio.ta.configuration.IAssociation#getMutator()
     */
    public String getMutator() {
        Boolean val = Boolean.valueOf(mutator);
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getMutator(), return = " + val);
        return val.toString().toUpperCase();
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.configuration.IAssociation#getAccessor()
     */
    public String getAccessor() {
        Boolean val = Boolean.valueOf(accessor);
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<getAccessor(), return = " + val);
        return val.toString().toUpperCase();
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.configuration.IAssociation#isMutator()
     */
    public boolean isMutator() {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isMutator(), return = " + mutator);
        return this.mutator;
    }

    /* (non-Javadoc)
     * @see com.brivelio.ta.configuration.IAssociation#isAccessor()
     */
    public boolean isAccessor() {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isAccessor(), return = " + accessor);
        return this.accessor;
    }

    /**
     * Set the rel as mutator.
     *
     * @param newMutator true - mutator false - not mutator
     */
    public boolean setMutator(boolean newMutator) {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setMutator(boolean traversable = " + newMutator + ")");    
        mutator = newMutator;
        return mutator;
    }

    /**
     * Set the rel as accessor.
     *
     * @param newAccessor true - accessor false - not accessor
     */
    public boolean setAccessor(boolean newAccessor) {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setAccessor(boolean accessor = " + newAccessor + ")");    
        accessor = newAccessor;
        return accessor;
    }

    /**
     * Returns whether the relation is unidirectional.
     */
    public boolean isUnidirectional() {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isUnidirectional(), return = " + unidirectional);
        return unidirectional;
    }
    
    /**
     * Sets whether the relation is unidirectional.
     */
    public boolean setUnidirectional(boolean newUnidirectional) {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setUnidirectional(boolean unidirectional = " + newUnidirectional + ")");    
        unidirectional = newUnidirectional;
        return unidirectional;
    }
    
    /**
     * Returns whether this side of the relationship is the 'owner' or not.
     */
    public boolean isOwner() {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<isOwner(), return = " + owner);
        return owner;
    }
    
    /**
     * Sets whether this side of the relationship is the 'owner'.
     */
    public boolean setOwner(boolean newOwner) {
        if(LOGGER.isEnabledFor(Level.INFO)) LOGGER.info("<<setOwner(boolean owner = " + newOwner + ")");    
        owner = newOwner;
        return owner;
    }
    

}
