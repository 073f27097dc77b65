package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.configuration.IParameter;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *	This class represents a parameter information object.
 * 	Parameters are used to hold the arguments being sent to a 
 *  method or an object being received from a method call.
 */

public class ParameterInformation  extends ConfigurationElement implements Serializable,
  IParameter, Comparable {
    
    /**
     * Logger for this class
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ParameterInformation.class.
			   getName()));

    /**
     * Constant used when setting the direction as byte
     * Representing a no setting
     */
    private static final byte DEFAULT   = 0;

    /**
     * Constant used when setting the direction as byte
     * Representing an object pass in to a method
     */
    private static final byte IN_DIRECTION    = 1;

    /**
     * Constant used when setting the direction as byte
     * Representing an object pass out from a method
     */
    private static final byte OUT_DIRECTION    = 2;

    /**
     * Constant used when setting the direction as byte
     * Representing an object pass in to and out from a method
     */
    private static final byte INOUT_DIRECTION   = 3;

    /**
     * Constant used when getting the direction as string
     * Representing a no setting
     */
    private static final String DEFAULT_DIRECTION = "default";

    /**
     * Constant used when setting the direction as string
     * Representing an object pass in to a method
     */
    private static final String IN      = "IN";		

    /**
     * Constant used when setting the direction as string
     * Representing an object pass out from a method
     */
    private static final String OUT     = "OUT";

    /**
     * Constant used when setting the direction as string
     * Representing an object pass in to and out from a method
     */
    private static final String INOUT   = "INOUT";
  
    /**
     * Name of this parameter.
     */
    private String name;
    
    /**
     * Description of this parameter.
     */
    private String description;
    
    /**
     * Derived type of this parameter.
     */
    private String derivedType;
    
    /**
     * Direction (IN=1, OUT=2, INOUT=3) which states from which way does
     * the paramater get handled.
     */
    private byte direction;
    
    /**
     * modifiers of this parameter.
     */
    private byte[] modifiers;
   
    /**
     * <code>TypeInformation</code> of this parameter.
     */
    private TypeInformation type;
    
    /**
     * Flag to use MIME Attachment for this parameter.
     */
    private boolean asAttachment;
    
    /**
     * Default constructor.
     */
    public ParameterInformation() {
        
	    if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<ParemeterInformation()");
	    } 
	      
        // Three zero bytes mean three empty modifier slots; addModifier relies on zero marking a
        // free slot.
        this.modifiers = new byte[3];              
        // The type is created here so the type delegating getters never meet a null type.
        this.type = new TypeInformation();
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<ParameterInformation(), value = " + this.toString() + ")");
	    }      
    }
  
    /**
     * Constructor which generates modifiers list and
     * the type which the modifiers refers to.
     * @param theName name of the parameter.
     */
    public ParameterInformation(final String theName) {
        
	    this();
        if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<ParemeterInformation(String name = " + theName + ")");
	    }       
	    
	    this.name = theName;
	    
	    if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<ParameterInformation(String name = " + theName + "), value = " +
	                this.toString() + ")");
	    } 
        
    }
  
    /** 
     * Sets the type information of this parameter.
     * @param typeName is the name of the type.
     * @see com.brivelio.ta.classinformation.TypeInformation
     */
    public void setType(final String typeName) { 
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setType(String typeName = " + typeName + ")");
        }       
        
        this.type.setType(typeName);
        
    }
   
    /** 
     * Gets the type information of this parameter.
     * @return is the type info of this parameter.
     * @see com.brivelio.ta.classinformation.TypeInformation
     */
    public TypeInformation getType() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getType(), return = " + this.type);
        }         
        
        return this.type;
        
    }

    /**
     * Sets the derived type of this parameter.
     */
    public void setDerivedType(final String derivedType) {
        
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setDerivedType(derivedType = " + derivedType + ")");
        }        
        this.derivedType = derivedType;
        
    }

    /**
     * gets the derived type of this parameter.
     */
    public String getDerivedType() {
        
        if (LOGGER.isInfoEnabled()) {
           LOGGER.info("<<getDerivedType() : " + this.derivedType);
        }
        return this.derivedType;
    }

    /**
     * Gets the type information of this parameter as formated string.
     * @return is the type info of this parameter as String.
     * @see com.brivelio.ta.classinformation.TypeInformation
     */    
    public String getFullTypeAsString() {
        
        return this.type.getFullTypeAsString();
        
    }
 
    /**
     * Get the type information of this parameter as a String
     * @see com.brivelio.ta.configuration.IParameter
     */
    public String getTypeAsString()  {
        return this.type.getTypeAsString(); 
    }
    
    /**
     * Gets the description.
     * @return description of this parameter.
     */
    public String getDescription() {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getDescription(), return = " + this.description);
        }         
        
        return this.description;
        
    }

    /** 
     * Sets the description.
     * @param newDescription is the description of this parameter.
     * @return Returns description.
     */
    public String setDescription(final String newDescription) {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setDescription(String description = " + newDescription + ")");
        }       
        
        this.description = newDescription;
        
        return this.description;
        
    }
    
    /**
     * Gets the direction of this parmeter as a String.
     * @return Returns the direction.
     */
    public String getDirectionAsString()  {

        String result = ParameterInformation.DEFAULT_DIRECTION;
        
        // Any stored value other than 1, 2 or 3, including the initial 0, reads as "default".
        if (this.direction == ParameterInformation.IN_DIRECTION){
          result = ParameterInformation.IN;
        }
        else if (this.direction == ParameterInformation.OUT_DIRECTION){
          result = ParameterInformation.OUT;
        }
        else if (this.direction == ParameterInformation.INOUT_DIRECTION){
          result = ParameterInformation.INOUT;
        }
        
        return result;
    }

      /**
     * Gets the byte value of the parameter direction.
     * @param direction direction string
     * @return the correct byte value of the direction. 
     */
    public static byte getDirectionAsByte(final String direction) {

        byte result = ParameterInformation.DEFAULT;

        // Unlike setDirection(String), this comparison is case sensitive and a null direction
        // throws NullPointerException; unknown text returns DEFAULT (0).
        if (direction.equals(ParameterInformation.IN)) {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<getDirectionAsByte(), return = " +
                        ParameterInformation.IN_DIRECTION);
            }

            result = ParameterInformation.IN_DIRECTION;
        }
        else if (direction.equals(ParameterInformation.OUT)) {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<getDirectionAsByte(), return = " +
                        ParameterInformation.OUT_DIRECTION);
            }
            
            result = ParameterInformation.OUT_DIRECTION;
        }
        else if (direction.equals(ParameterInformation.INOUT)) {
            if (LOGGER.isEnabledFor(Level.INFO)) {
                LOGGER.info("<<getDirectionAsByte(), return = " + ParameterInformation.INOUT_DIRECTION);
            }

            result = ParameterInformation.INOUT_DIRECTION;
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            // This is logged on every call, so a match logs its value and then a second line
            // reporting DEFAULT.
            LOGGER.info("<<getDirectionAsByte(), return = " + ParameterInformation.DEFAULT);
        }

        return result;
        
    }

    /**
     * Sets the direction of this parameter.
     * @param direction The direction of the parameter
     * @return The direction of the parameter as a byte
     */
    public byte setDirection(final byte direction)  {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setDirection(byte direction = " + direction + ")");
        }       
      
        // No range check is made; a value outside 1 to 3 is stored and read back as "default" by
        // getDirectionAsString.
        this.direction = direction;
        return this.direction;
        
    }

    /**
     * Sets the direction of this parameter.
     * @param direction The direction of the parameter
     * @throws ClassInformationException if the direction is not valid
     */
    public void setDirection(final String direction) throws ClassInformationException  {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setDirection(String direction = " + direction + ")");            
        }

        // Input is upper-cased first, so "in", "In" and "IN" all match; "default" is matched
        // ignoring case.
        final String direction1 = direction.toUpperCase();        
        if (direction1.equals(ParameterInformation.IN)){
            this.direction = ParameterInformation.IN_DIRECTION;
        }
        else if (direction1.equals(ParameterInformation.OUT)){
            this.direction = ParameterInformation.OUT_DIRECTION;
        }
        else if (direction1.equals(ParameterInformation.INOUT)){
            this.direction = ParameterInformation.INOUT_DIRECTION;
        }
        else if (!direction1.equalsIgnoreCase(ParameterInformation.DEFAULT_DIRECTION)){
            
            final String extraInfo = "Exception while trying to set direction on a ParameterInformation";
            final LocalizedMessage localizedMessage =
                        new LocalizedMessage("CLSINFO_INVALID_DIRECTION",
                                new Object[]{direction1, extraInfo});
            throw new ClassInformationException(localizedMessage);            
        }
    }

    /**
     * Gets the flag of this parameter use MIME Attachment.
     * @return Returns true if use MIME Attachment else false.
     */
    public boolean getAsAttachment() {
          
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getUseMimeAttachment : " + this.asAttachment);
        }
        return this.asAttachment;
    }

    /**
     * Sets the flag of this parameter use MIME Attachment.
     * @param asAttachment if true use MIME Attachment else false.
     */
    public void setAsAttachment(final boolean asAttachment) {
          
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setAsAttachment(boolean asAttachment= " + asAttachment + ")");
        }
        this.asAttachment = asAttachment;
    }    
  
    /**
     * Adds a modifier to the modifiers list.
     * @param modifier is the name of the modifier, see
     *        ModifierInformation.isValid()
     * @throws ClassInformationException 
     */
    public void addModifier(final String modifier) throws ClassInformationException {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addModifier(String modifier = " + modifier + ")");
        }
        
        if (!ModifierInformation.isValid(modifier)) {        	
                
        	final String extraInfo = "Exception while trying to add a modifier to ParameterInformation";
            final LocalizedMessage localizedMessage =
                        new LocalizedMessage("CLSINFO_INVALID_MODIFIER",
                                new String[]{modifier, extraInfo});
            throw new ClassInformationException(localizedMessage);
        }
        
        // find a place for the modifier or cause exception
        int i = 0;
        // Slots fill from the front and the first zero slot ends the search, so zero must keep
        // meaning an empty slot; at most three modifiers fit.
        while ((i < this.modifiers.length) && (this.modifiers[i] != 0)){
            // A modifier already stored is rejected, so each one appears at most once.
            if (ModifierInformation.getModifierAsByte(modifier) == this.modifiers[i]) {
                final String extraInfo = "Exception while trying to add a modifier to ParameterInformation";
                final LocalizedMessage localizedMessage =
                            new LocalizedMessage("CLSINFO_MODIFIER_ALREADY_EXISTS",
                                    new Object[]{modifier, extraInfo});
                throw new ClassInformationException(localizedMessage);
            }
            i++;
        }

        // If all three slots are already taken, i equals the array length here and a fourth
        // distinct modifier throws ArrayIndexOutOfBoundsException instead of a
        // ClassInformationException.
        this.modifiers[i] = ModifierInformation.getModifierAsByte(modifier);
      
    }

    /**
     * Returns the list of modifiers in String format.
     */
    public List getModifiers() throws ClassInformationException {

        final List list = new ArrayList();
        
        for (int i = 0; i < this.modifiers.length; i++) {
            final String modifier = ModifierInformation.getModifierAsString(this.modifiers[i]);
            // Empty slots hold zero, which is expected to map to "default" and is left out of the
            // list.
            if (!modifier.equals("default")) {
                list.add(modifier);
            }
        }
        
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
        	final StringBuffer strb = new StringBuffer("");
        	PrintArrayList.print(strb, list);
            LOGGER.debug("<<getModifiers(), returning = " + strb.toString());
        }             
        
        return list;
    }
    
    /** 
     * Compare this object with another object by name
     * 
     * @param other The other object
     * @return a negative value, zero or a positive value as this object's name
     * is less than, equal to or greater than the other's; -1 if the other
     * object is not a ParameterInformation
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(final Object other) {
        
        // Any non ParameterInformation sorts first, so the ordering is not symmetric for mixed
        // collections.
        int result = -1;
        
        if(other instanceof ParameterInformation) {
            final ParameterInformation pInfo = (ParameterInformation) other;
            // Compares the inherited name, not the name field set by the String constructor; a
            // null inherited name throws NullPointerException.
            result = this.getName().compareTo(pInfo.getName());
        }
        
        return result;
        
    }

    /** Outputs state to a string. 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        
        final String sep = System.getProperty("line.separator");
        
        final StringBuilder strb = new StringBuilder().append(super.getName()).
                append(sep).append("name: ").append(this.name).append(sep).append("description: ").
                append(this.description).append(sep).append("direction: ").
                append(getDirectionAsString()).append(sep).append("datatype: ").
                append(getTypeAsString()).append(sep).append("fulldatatype: ").
                append(getFullTypeAsString()).append(sep).append("type: ").
                append(this.type).append(sep);

        // A modifier byte that cannot be converted ends the modifier listing early; the error is
        // logged and the text built so far is still returned.
        try {
            strb.append("Modifiers: ");
            for (int i = 0; i < this.modifiers.length; i++) {
                // not default
                if (this.modifiers[i] != 0) {
                    strb.append(ModifierInformation.getModifierAsString(this.modifiers[i]))
                            .append(' '); 
                }
            }           
        } catch (ClassInformationException cie) {
            String thisMethod = "toString()";
            if (LOGGER.isEnabledFor(Level.ERROR)) {
               LOGGER.error("**Error: Exception in " + thisMethod );
               LOGGER.error(cie);                    
            }
        }
        
        return strb.toString();
        
    }
    
}
