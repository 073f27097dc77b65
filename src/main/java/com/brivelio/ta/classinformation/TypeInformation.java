package com.brivelio.ta.classinformation;

import com.brivelio.ta.bo.Attribute;
import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.types.TaBlobImpl;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Type information for the object attributes.
 * 
 **/
public class TypeInformation implements Serializable, Comparable<TypeInformation>
{


    /** unknown type. */
    public static final byte UNKNOWN = 0;
    
    /** short integer type. */
    public static final byte SIGNEDSHORTINTEGER = 1;
    
    /** long integer type. */
    public static final byte SIGNEDLONGINTEGER = 2;
    
    /** float type. */
    public static final byte DECIMAL = 3;
    
    /** double type. */
    public static final byte LONGDECIMAL = 4;
    
    /** string type. */
    public static final byte STRING = 5;
    
    /** boolean type. */
    public static final byte BOOLEAN = 6;
    
    /** date type. */
    public static final byte DATE = 7;
    
    /** money type. */
    public static final byte MONEY = 8;
    
    /** enumeration type. */
    public static final byte ENUM = 9;
    
    /** byte type. */
    public static final byte BYTE = 10;
    
    /** Object collection type. */
    public static final byte OBJECTCOLLECTION = 11;
    
    /** Object Reference type. */
    public static final byte OBJECTREFERENCE = 12;
    
    /** void type. */
    public static final byte VOID = 13;

    /** xml type. */
    public static final byte XML = 14;
    
    /** char type. */
    public static final byte CHAR = 15;
    
    /** integer type. */
    public static final byte SIGNEDINTEGER = 16;
    
    /** unsigned short integer type. */
    public static final byte UNSIGNEDSHORTINTEGER = 17;
    
    /** unsigned long integer type. */
    public static final byte UNSIGNEDLONGINTEGER = 18;
    
    /** big decimal type. */
    public static final byte BIGDECIMAL = 19;
    
    /** blob type. */
    public static final byte BLOB = 20;
    
    /** clob type. */
    public static final byte CLOB = 21;
    
    /** date only type. */
    public static final byte DATEONLY = 22;
    
    /** short integer type string. */
    public static final String SSIGNEDSHORTINTEGER = "SignedShortInteger";
    
    /** long integer type string. */
    public static final String SSIGNEDLONGINTEGER = "SignedLongInteger";
    
    /** float type string. */
    public static final String SDECIMAL = "Decimal";
    
    /** long float type string. */
    public static final String SLONGDECIMAL = "LongDecimal";
    
    /** string type string. */
    public static final String SSTRING = "String";
    
    /** boolean type string. */
    public static final String SBOOLEAN = "Boolean";
    
    /** date type string. */
    public static final String SDATE = "Date";
    
    /** money type string. */
    public static final String SMONEY = "Money";
    
    /** enumeration type string. */
    public static final String SENUM = "Enum";
    
    /** byte type string. */
    public static final String SBYTE = "Byte";
    
    /** object collection type string. */
    public static final String SOBJECTCOLLECTION = "ObjectCollection";
    
    /** object reference type string. */
    public static final String SOBJECTREFERENCE = "ObjectReference";
    
    /** void type string. */
    public static final String SVOID = "Void";
    
    /** xml type string. */
    public static final String SXML = "XML";
    
    /** char type string. */
    public static final String SCHAR = "Char";
    
    /** signed integer type string. */
    public static final String SSIGNEDINTEGER = "SignedInteger";
    
    /** unsigned short integer type string. */
    public static final String SUNSIGNEDSHORTINTEGER = "UnsignedShortInteger";
    
    /** unsigned long integer type string. */
    public static final String SUNSIGNEDLONGINTEGER = "UnsignedLongInteger";
    
    /** big decimal type string. */
    public static final String SBIGDECIMAL = "BigDecimal";
    
    /** blob type string. */
    public static final String SBLOB = "Blob";

    /** clob type string. */
    public static final String SCLOB = "Clob";
    
    /** date only type string. */
    public static final String SDATEONLY = "DateOnly";

	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(TypeInformation.class
			.getName()));
    
    // Short-cuts to type info objects
    /**
     * Statically created signedShortInteger TypeInformation.
     */
    public static final TypeInformation SIGNEDSHORTINTEGER_TYPE = new TypeInformation( SIGNEDSHORTINTEGER );
    /**
     * Statically created signed LongInteger TypeInformation.
     */
    public static final TypeInformation SIGNEDLONGINTEGER_TYPE = new TypeInformation( SIGNEDLONGINTEGER );
    /**
     * Statically created Decimal TypeInformation.
     */
    public static final TypeInformation DECIMAL_TYPE = new TypeInformation( DECIMAL );
    /**
     * Statically created Long Decimal TypeInformation.
     */
    public static final TypeInformation LONGDECIMAL_TYPE = new TypeInformation( LONGDECIMAL );
    /**
     * Statically created String TypeInformation.
     */
    public static final TypeInformation STRING_TYPE = new TypeInformation( STRING );
    /**
     * Statically created Boolean TypeInformation.
     */
    public static final TypeInformation BOOLEAN_TYPE = new TypeInformation( BOOLEAN );
    /**
     * Statically created Date TypeInformation.
     */
    public static final TypeInformation DATE_TYPE = new TypeInformation( DATE );
    /**
     * Statically created Money TypeInformation.
     */
    public static final TypeInformation MONEY_TYPE = new TypeInformation( MONEY );
    /**
     * Statically created Enum TypeInformation.
     */
    public static final TypeInformation ENUM_TYPE = new TypeInformation( ENUM );
    /**
     * Statically created Byte TypeInformation.
     */
    public static final TypeInformation BYTE_TYPE = new TypeInformation( BYTE );
    /**
     * Statically created ObjectCollection TypeInformation.
     */
    public static final TypeInformation OBJECTCOLLECTION_TYPE = new TypeInformation( OBJECTCOLLECTION );
    /**
     * Statically created ObjectReference TypeInformation.
     */
    public static final TypeInformation OBJECTREFERENCE_TYPE = new TypeInformation( OBJECTREFERENCE );
    /**
     * Statically created Void TypeInformation.
     */
    public static final TypeInformation VOID_TYPE = new TypeInformation( VOID );
    /**
     * Statically created XML TypeInformation.
     */
    public static final TypeInformation XML_TYPE = new TypeInformation( XML );
    /**
     * Statically created Char TypeInformation.
     */
    public static final TypeInformation CHAR_TYPE = new TypeInformation( CHAR );
    /**
     * Statically created SignedInteger TypeInformation.
     */
    public static final TypeInformation SIGNEDINTEGER_TYPE = new TypeInformation( SIGNEDINTEGER );
    /**
     * Statically created UnsignedShortInteger TypeInformation.
     */
    public static final TypeInformation UNSIGNEDSHORTINTEGER_TYPE = new TypeInformation( UNSIGNEDSHORTINTEGER );
    /**
     * Statically created UnsignedLongInteger TypeInformation.
     */
    public static final TypeInformation UNSIGNEDLONGINTEGER_TYPE = new TypeInformation( UNSIGNEDLONGINTEGER );
    /**
     * Statically created BigDecimal TypeInformation.
     */
    public static final TypeInformation BIGDECIMAL_TYPE = new TypeInformation( BIGDECIMAL );
    /**
     * Statically created Blob TypeInformation.
     */
    public static final TypeInformation BLOB_TYPE = new TypeInformation( BLOB );

    /**
     * Statically created Clob TypeInformation.
     */
    public static final TypeInformation CLOB_TYPE = new TypeInformation( CLOB );

	/** Statically created UNKNOWN TypeInformation. */
    public static final TypeInformation UNKNOWN_TYPE = new TypeInformation( UNKNOWN );

    /**
     * Statically created DateOnly TypeInformation.
     */
    public static final TypeInformation DATE_ONLY_TYPE = new TypeInformation( DATEONLY );

    /**
     * The value of the TypeInformation.
     */
    private byte type;

    /**
     * The type name as it was set, including any extra qualifiers.
     */
    private String fullTypeName;


    /**
	 * Construct an empty type information element.
	 */
	public TypeInformation() 
	{
		
	}
    		
	/**
	 * Constructs TypeInformation of a given type.
	 * @param theType The value of the type.
	 */
	private TypeInformation( byte theType ) 
	{
        // fullTypeName is still null at this point, so a code outside the known set maps to a null
        // name and setType then yields UNKNOWN.
        String typeAsString = getTypeAsString( theType, fullTypeName );
        // Going through setType also fills fullTypeName with the basic name, so
        // getFullTypeAsString works on the shared constants.
        setType( typeAsString );
	}
    
    /**
     * Sets the type.
     * @param type The type to set.
     */
    public void setType( String type ) 
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setType(String type = " + type + ")" );
        }
        // The raw name is kept before it is parsed, so qualifiers after an "Enum" or
        // "ObjectCollection" prefix survive in getFullTypeAsString.
        this.fullTypeName = type;
        // Null gives UNKNOWN while fullTypeName stays null.
        if (type == null)
        	this.type = TypeInformation.UNKNOWN;
        else
        	if (type.equals( TypeInformation.SSIGNEDINTEGER ))
        		this.type = TypeInformation.SIGNEDINTEGER;
        	else
        	if (type.equals( TypeInformation.SSIGNEDSHORTINTEGER ))
        		this.type = TypeInformation.SIGNEDSHORTINTEGER;
        	else
            	if (type.equals( TypeInformation.SSIGNEDLONGINTEGER ))
            		this.type = TypeInformation.SIGNEDLONGINTEGER;
            	else
                	if (type.equals( TypeInformation.SDECIMAL ))
                		this.type = TypeInformation.DECIMAL;
                	else
		            	if (type.equals( TypeInformation.SLONGDECIMAL ))
		            		this.type = TypeInformation.LONGDECIMAL;
		            	else
			            	if (type.equals( TypeInformation.SSTRING ))
			            		this.type = TypeInformation.STRING;
			            	else
				            	if (type.equals( TypeInformation.SBOOLEAN ))
				            		this.type = TypeInformation.BOOLEAN;
				            	else
					            	if (type.equals( TypeInformation.SDATE ))
					            		this.type = TypeInformation.DATE;
					            	else
						            	if (type.equals( TypeInformation.SMONEY ))
						            		this.type = TypeInformation.MONEY;
						            	else
							            	if ( type.indexOf( TypeInformation.SENUM ) == 0 )
							            		this.type = TypeInformation.ENUM;
							            	else
								            	if (type.equals( TypeInformation.SBYTE ))
								            		this.type = TypeInformation.BYTE;
								            	else
									            	if ( type.indexOf( TypeInformation.SOBJECTCOLLECTION ) == 0 )
									            		this.type = TypeInformation.OBJECTCOLLECTION;
									            	else
									            		if ( type.equals( TypeInformation.SVOID ) )
									            			this.type = TypeInformation.VOID;
									            		else
										            		if ( type.equals( TypeInformation.SXML ) )
										            			this.type = TypeInformation.XML;
										            		else
											            		if ( type.equals( TypeInformation.SCHAR ) )
											            			this.type = TypeInformation.CHAR;	            	
											            		else
												            		if ( type.equals( TypeInformation.SOBJECTREFERENCE ) )
												            			this.type = TypeInformation.OBJECTREFERENCE;
												            		else
													            		if ( type.equals( TypeInformation.SUNSIGNEDSHORTINTEGER ) )
													            			this.type = TypeInformation.UNSIGNEDSHORTINTEGER;
													            		else
														            		if ( type.equals( TypeInformation.SUNSIGNEDLONGINTEGER ) )
														            			this.type = TypeInformation.UNSIGNEDLONGINTEGER;
														            		else
															            		if ( type.equals( TypeInformation.SBIGDECIMAL ) )
															            			this.type = TypeInformation.BIGDECIMAL;
															            		else
																            		if ( type.equals( TypeInformation.SBLOB ) )
																            			this.type = TypeInformation.BLOB;
																            		else
																	            		if ( type.equals( TypeInformation.SCLOB ) )
																	            			this.type = TypeInformation.CLOB;
																	            		else
																							if ( type.equals( TypeInformation.SDATEONLY ) )
																								this.type = TypeInformation.DATEONLY;
																							else
				            									this.type = TypeInformation.UNKNOWN;	            					
    }

    /**
     * Gets the full type string.   This includes the extra qualifier attributes
     * @return The String containing the full type.
     */
    public String getFullTypeAsString() 
    {
        if ( LOGGER.isEnabledFor( Level.DEBUG ) )
        {
            LOGGER.debug( "<<getFullTypeAsString(), return = " + fullTypeName );
        }
        return fullTypeName;
    }    
    /**
     * Gets the type as a string.
     * @return The String containing the basic type.
     */
    public String getTypeAsString() 
    {
        // Passing fullTypeName means an UNKNOWN type reports the name it was set with, not null.
        String typeAsString = getTypeAsString( type, fullTypeName );
        if ( LOGGER.isEnabledFor( Level.DEBUG ) )
        {
            LOGGER.debug( "<<getTypeAsString(), return = " + typeAsString );
        }
    	return typeAsString;
    }
    
    /**
     * Gets the type as a string for a given type.
     * @param type The type to convert to a string.
     * @return The String containing the type.
     */
    public static String getTypeAsString( byte type )
    {
        // With a null fallback, UNKNOWN or any code outside 1 to 22 gives null.
        return getTypeAsString( type, null );
    }
    
    /**
     * Gets the type as a string for a given type.
     * @param type The type to convert to a string.
     * @param fullTypeName The name returned when the type is not a known one.
     * @return The String containing the type.
     */
    public static String getTypeAsString( byte type, String fullTypeName )
    {
        String typeAsString = null;
        switch ( type )
        {
            case TypeInformation.SIGNEDINTEGER:
                typeAsString = TypeInformation.SSIGNEDINTEGER;
                break;
            case TypeInformation.SIGNEDSHORTINTEGER:
                typeAsString = TypeInformation.SSIGNEDSHORTINTEGER;
                break;
            case TypeInformation.SIGNEDLONGINTEGER:
                typeAsString = TypeInformation.SSIGNEDLONGINTEGER;
                break;
            case TypeInformation.DECIMAL:
                typeAsString = TypeInformation.SDECIMAL;
                break;
            case TypeInformation.LONGDECIMAL:
                typeAsString = TypeInformation.SLONGDECIMAL;
                break;
            case TypeInformation.STRING:
                typeAsString = TypeInformation.SSTRING;
                break;
            case TypeInformation.BOOLEAN:
                typeAsString = TypeInformation.SBOOLEAN;
                break;
            case TypeInformation.DATE:
                typeAsString = TypeInformation.SDATE;
                break;
            case TypeInformation.MONEY:
                typeAsString = TypeInformation.SMONEY;
                break;
            case TypeInformation.ENUM:
                // Only the bare "Enum" prefix comes back; the full qualified name is available
                // from getFullTypeAsString.
                typeAsString = TypeInformation.SENUM;
                break;
            case TypeInformation.BYTE:
                typeAsString = TypeInformation.SBYTE;
                break;
            case TypeInformation.OBJECTCOLLECTION:
                typeAsString = TypeInformation.SOBJECTCOLLECTION;
                break;
            case TypeInformation.OBJECTREFERENCE:
                typeAsString = TypeInformation.SOBJECTREFERENCE;
                break;
            case TypeInformation.VOID:
                typeAsString = TypeInformation.SVOID;
                break;
            case TypeInformation.XML:
                typeAsString = TypeInformation.SXML;
                break;
            case TypeInformation.CHAR:
                typeAsString = TypeInformation.SCHAR;
                break;	        
            case TypeInformation.UNSIGNEDSHORTINTEGER:
                typeAsString = TypeInformation.SUNSIGNEDSHORTINTEGER;
                break;	        
            case TypeInformation.UNSIGNEDLONGINTEGER:
                typeAsString = TypeInformation.SUNSIGNEDLONGINTEGER;
                break;	        
            case TypeInformation.BIGDECIMAL:
                typeAsString = TypeInformation.SBIGDECIMAL;
                break;
            case TypeInformation.BLOB:
                typeAsString = TypeInformation.SBLOB;
                break;
            case TypeInformation.CLOB:
                typeAsString = TypeInformation.SCLOB;
                break;
            case TypeInformation.DATEONLY:
            	typeAsString = TypeInformation.SDATEONLY;
            	break;
            default:
                // Codes with no name of their own, UNKNOWN among them, return the caller's
                // fallback, which may be null.
                typeAsString = fullTypeName;
                break;	        	
        }
        if ( LOGGER.isEnabledFor( Level.DEBUG ) )
        {
            LOGGER.debug( "<<getTypeAsString(byte type = " + type + "), return = " + typeAsString );
        }
        return typeAsString;
    }
    
    /**
     * Gets the type.
     * @return The byte containing the type.
     */
    public byte getType() 
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getType(), return = " + type );
        }
        return type;
    }
    
    /**
     * Maps a Java class to its type, UNKNOWN if there is no match.
     */
    public static byte getTypeForClass(Class classType)
    {
    	// A null classType throws NullPointerException at the first equals call.
    	byte typeForClass = TypeInformation.UNKNOWN;
    	// Exact class checks come first; a subclass of one of these classes falls through and may
    	// end as UNKNOWN.
    	if ( classType.equals(Byte.class ) ) 
        {
        	typeForClass = TypeInformation.BYTE;
        }
        else
        if (classType.equals(Integer.class) )  
        {
        	typeForClass = TypeInformation.SIGNEDINTEGER;
        }
        else
        if (classType.equals(Short.class) ) 
        {
            typeForClass = TypeInformation.SIGNEDSHORTINTEGER;
        }
        else
            if (classType.equals(Long.class) )  
            {
            	typeForClass = TypeInformation.SIGNEDLONGINTEGER;
            }            
            else
            if (classType.equals(Float.class) ) 
            {
            	typeForClass = TypeInformation.DECIMAL;
            }
            else
            if (classType.equals(Double.class) ) 
            {
            	typeForClass = TypeInformation.LONGDECIMAL;
            }
        	else
        	if ( classType.equals(Character.class) )  
        	{
        		typeForClass = TypeInformation.CHAR;
        	}            
            else
        	if (classType.equals(Boolean.class) ) 
        	{
            	typeForClass = TypeInformation.BOOLEAN;
        	}
        	else
        	if (classType.equals(String.class) )   
        	{
        		typeForClass = TypeInformation.STRING;
        	}            
            else
        	if (classType.equals(DateTime.class) )   
        	{
        		typeForClass = TypeInformation.DATE;
        	}            
            else
        	if (classType.equals(Money.class) )   
        	{
        		typeForClass = TypeInformation.MONEY;
        	}  
            else
        	if (classType.equals(BigDecimal.class) )   
        	{
        		typeForClass = TypeInformation.BIGDECIMAL;
        	}             
        	else
        	if (classType.equals(Blob.class) )   
        	{
        		// Both the JDBC Blob interface and TaBlobImpl map to BLOB, but only by exact
        		// class, so another Blob implementation gives UNKNOWN.
        		typeForClass = TypeInformation.BLOB;
        	}        	     
        	else
        	if (classType.equals(TaBlobImpl.class) )   
        	{
        		typeForClass = TypeInformation.BLOB;
        	}        	     
        	else
        	if (classType.equals(Clob.class) )   
        	{
        		typeForClass = TypeInformation.CLOB;
        	}        	     
        	else
        	if ( classType.equals(Xml.class) || XmlObject.class.isAssignableFrom(classType))  
        	{
        		typeForClass = TypeInformation.XML;
        	}        	
        	else
			if (TaEnum.class.isAssignableFrom(classType))  
			{
				typeForClass = TypeInformation.ENUM;
			}
			else
				if (classType.equals(DateOnly.class) )   
				{
					typeForClass = TypeInformation.DATEONLY;
				}

    	if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getTypeForClass(Class classType = " + classType + "), return = " + typeForClass );
        }
    	return typeForClass;
    }
    
    /**
     * Maps a type to its Java class, Object if there is no match.
     * For XML, classType is returned when it is an XmlObject.
     */
    public static Class<?> getClassForType(TypeInformation type, Class<?> classType)   
    {
    	// Object.class is the fallback for UNKNOWN, VOID, OBJECTCOLLECTION, OBJECTREFERENCE and
    	// the unsigned types.
    	Class<?> classForType = Object.class;
        if ( type.getType() == TypeInformation.BYTE ) 
        {
            classForType = Byte.class;
        }
        else
        if (type.getType() == TypeInformation.SIGNEDINTEGER ) 
        {
            classForType = Integer.class;
        }
        else
        if (type.getType() == TypeInformation.SIGNEDSHORTINTEGER ) 
        {
            classForType = Short.class;
        }
        else
        if (type.getType() == TypeInformation.SIGNEDLONGINTEGER ) 
        {
            classForType = Long.class;
        }
        else
        if (type.getType() == TypeInformation.DECIMAL ) 
        {
            classForType = Float.class;
        }
        else
        if (type.getType() == TypeInformation.LONGDECIMAL ) 
        {
            classForType = Double.class;
        }
        else
        if (type.getType() == TypeInformation.CHAR ) 
        {
            classForType = Character.class;
        }
        else            
        if (type.getType() == TypeInformation.BOOLEAN ) 
        {
            classForType = Boolean.class;
        }
        else
        if (type.getType() == TypeInformation.STRING ) 
        {
            classForType = String.class;
        }
        else
        if (type.getType() == TypeInformation.DATE ) 
        {
            classForType = DateTime.class;
        }
        else
        if (type.getType() == TypeInformation.MONEY ) 
        {
            classForType = Money.class;
        }
        else
        if (type.getType() == TypeInformation.BIGDECIMAL ) 
        {
            classForType = BigDecimal.class;
        }
        else
        if (type.getType() == TypeInformation.BLOB ) 
        {
            // This gives TaBlob, not the TaBlobImpl that getTypeForClass accepts, so the two
            // mappings are not exact inverses for BLOB.
            classForType = TaBlob.class;
        }
        else
        if (type.getType() == TypeInformation.CLOB ) 
        {
            classForType = Clob.class;
        }
        else
        if (type.getType() == TypeInformation.XML )
        {
        	// classType is read only for XML; a null classType there throws NullPointerException,
        	// while other types ignore it.
        	if (XmlObject.class.isAssignableFrom(classType))
        			classForType = classType;
        	else
        			classForType = Xml.class;
        }
        else
            if (type.getType() == TypeInformation.ENUM ) 
            {
                classForType = TaEnum.class;
            }
        else
	            if (type.getType() == TypeInformation.DATEONLY ) 
	            {
	                classForType = DateOnly.class;
	            }

        return classForType;
    }
    
    /**
     * Checks if TA attribute with this type can be assigned to cls.
     * @param type The type to check.
     * @param cls The class to check.
     * @return True if TA attribute can be assigned to cls, false otherwise.
     */
    public static boolean isValueAssignable( byte type, Class cls )
    {
        // check cls cases were we can automatically assign to
        if ( cls.equals(Byte.class) ) 
        {
            // Byte and Short accept the same set of source types, including both unsigned types;
            // BYTE itself is not in the list.
            if ( ( type == TypeInformation.SIGNEDSHORTINTEGER ) || ( type == TypeInformation.SIGNEDINTEGER ) 
                 || ( type == TypeInformation.SIGNEDLONGINTEGER ) || ( type == TypeInformation.UNSIGNEDLONGINTEGER )
                 || ( type == TypeInformation.DECIMAL ) 
                 || ( type == TypeInformation.LONGDECIMAL || ( type == TypeInformation.UNSIGNEDSHORTINTEGER ) ) ) 
            {
                if ( LOGGER.isEnabledFor( Level.INFO ) )
                {
                    LOGGER.info( "<<isValueAssignable(byte type, Class cls = " + cls + "), return = " + true );
                }
                return true;
            }
        }        
        else
            if (cls.equals(Short.class))
            {
                if ( ( type == TypeInformation.SIGNEDSHORTINTEGER ) || ( type == TypeInformation.SIGNEDINTEGER ) 
                        || ( type == TypeInformation.SIGNEDLONGINTEGER ) || ( type == TypeInformation.UNSIGNEDLONGINTEGER )
                        || ( type == TypeInformation.DECIMAL ) 
                        || ( type == TypeInformation.LONGDECIMAL || ( type == TypeInformation.UNSIGNEDSHORTINTEGER ) ) ) 
                   {
                       if ( LOGGER.isEnabledFor( Level.INFO ) )
                       {
                           LOGGER.info( "<<isValueAssignable(byte type, Class cls = " + cls + "), return = " + true );
                       }
                       return true;
                   }
            }
        else
	        if (cls.equals(Character.class) ) 
	        {
	            // Character and Integer accept the same set; neither accepts SIGNEDSHORTINTEGER or
	            // UNSIGNEDSHORTINTEGER.
	            if ( ( type == TypeInformation.SIGNEDINTEGER ) || ( type == TypeInformation.SIGNEDLONGINTEGER ) 
	                 || ( type == TypeInformation.DECIMAL ) || ( type == TypeInformation.UNSIGNEDLONGINTEGER )
	                 || ( type == TypeInformation.LONGDECIMAL ) )
	            {
	                if ( LOGGER.isEnabledFor( Level.INFO ) )
	                {
	                    LOGGER.info( "<<isValueAssignable(byte type, Class cls = " + cls + "), return = " + true );
	                }
	                return true;
	            }
	        }
	    else
	        if (cls.equals(Integer.class) ) 
	        {
	            if ( ( type == TypeInformation.SIGNEDINTEGER ) || ( type == TypeInformation.SIGNEDLONGINTEGER ) 
	                 || ( type == TypeInformation.DECIMAL ) || ( type == TypeInformation.UNSIGNEDLONGINTEGER )
	                 || ( type == TypeInformation.LONGDECIMAL ) )
	            {
	                if ( LOGGER.isEnabledFor( Level.INFO ) )
	                {
	                    LOGGER.info( "<<isValueAssignable(byte type, Class cls = " + cls + "), return = " + true );
	                }
	                return true;
	            }
	        }
	    else
	        if (cls.equals(Long.class) ) 
	        {
	            // Long accepts only the two decimal types.
	            if ( ( type == TypeInformation.DECIMAL ) || ( type == TypeInformation.LONGDECIMAL ) )
	            {
	                if ( LOGGER.isEnabledFor( Level.INFO ) )
	                {
	                    LOGGER.info( "<<isValueAssignable(byte type, Class cls = " + cls + "), return = " + true );
	                }
	                return true;
	            }
	        }
	    else
	        if (cls.equals(Float.class) ) 
	        {
	            if ( ( type == TypeInformation.LONGDECIMAL ) )
	            {
	                if ( LOGGER.isEnabledFor( Level.INFO ) )
	                {
	                    LOGGER.info( "<<isValueAssignable(byte type, Class cls = " + cls + "), return = " + true );
	                }
	                return true;
	            }
	        }
	    else
	        if (cls.equals(TaBlobImpl.class) ) 
	        {
	            if ( type == TypeInformation.BLOB )
	            {
	                if ( LOGGER.isEnabledFor( Level.INFO ) )
	                {
	                    LOGGER.info( "<<isValueAssignable(byte type, Class cls = " + cls + "), return = " + true );
	                }
	                return true;
	            }
	        }                
	      
        // Any class not tested above, and any type not listed for a tested class, ends here with
        // false.
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<isValueAssignable(byte type, Class cls = " + cls + "), return = " + false );
        }
        return false;
    }    

    /**
     * Returns the default value for a TypeInformation.
     * @param typeInfo The TypeInformation to retrieve the default for.
     * @return The default value for the TypeInformation
     * @throws BOException If there is an error retrieving the default value.    
     */   
    public static Object getDefaultValue( TypeInformation typeInfo ) 
        throws BOException
    {
        // Reads the field directly, so no INFO log is written from getType.
        return getDefaultValue( typeInfo.type );
    }
    

    /**
     * Returns the default value for a Java class.
     * @param typeClass The class to retrieve the default for.
     * @return The default value for the Java class.
     * @throws BOException If there is an error retrieving the default value.    
     */     
    public static Object getDefaultValue( Class<?> typeClass )  
    	throws BOException
    {
        // A class with no match maps to UNKNOWN and so gets a null default.
        return getDefaultValue( TypeInformation.getTypeForClass( typeClass ) );
    }
    
    /**
     * Returns the default value for a given type.
     * @param type The type to retrieve the default for.
     * @return The default value for the type
     * @throws BOException If there is an error retrieving the default value.    
     */
    public static Object getDefaultValue( byte type ) 
    	throws BOException
    {
        Object defaultValue = null;
        switch ( type )
        {
            case TypeInformation.SIGNEDSHORTINTEGER:
                defaultValue = Attribute.SHORT_DEFAULT;
                break;
            case TypeInformation.SIGNEDLONGINTEGER:
                defaultValue = Attribute.LONG_DEFAULT;
                break;
            case TypeInformation.DECIMAL:
                defaultValue = Attribute.FLOAT_DEFAULT;
                break;
            case TypeInformation.LONGDECIMAL:
                defaultValue = Attribute.DOUBLE_DEFAULT;
                break;
            case TypeInformation.STRING:
                // STRING is the only default made here rather than taken from Attribute.
                defaultValue = "";
                break;
            case TypeInformation.BOOLEAN:
                defaultValue = Attribute.BOOLEAN_DEFAULT;
                break;
            case TypeInformation.DATE:
                defaultValue = Attribute.DATETIME_DEFAULT;
                break;
            case TypeInformation.MONEY:
                defaultValue = Attribute.MONEY_DEFAULT;
                break;
            case TypeInformation.BYTE:
                defaultValue = Attribute.BYTE_DEFAULT;
                break;
            case TypeInformation.CHAR:
                defaultValue = Attribute.CHARACTER_DEFAULT;
                break;
            case TypeInformation.SIGNEDINTEGER:
                defaultValue = Attribute.INTEGER_DEFAULT;
                break;
            case TypeInformation.UNSIGNEDSHORTINTEGER:
                // UNSIGNEDSHORTINTEGER shares the Integer default and UNSIGNEDLONGINTEGER the Long
                // default.
                defaultValue = Attribute.INTEGER_DEFAULT;
                break;	        	
            case TypeInformation.UNSIGNEDLONGINTEGER:
                defaultValue = Attribute.LONG_DEFAULT;
                break;	        	
            case TypeInformation.BIGDECIMAL:
                defaultValue = Attribute.BIGDECIMAL_DEFAULT;
                break;
            case TypeInformation.BLOB:
                defaultValue = Attribute.BLOB_DEFAULT;
                break;
            case TypeInformation.XML:
                defaultValue = Attribute.XML_DEFAULT;
                break;
            case TypeInformation.DATEONLY:
                defaultValue = Attribute.DATEONLY_DEFAULT;
                break;
            // ENUM, CLOB, VOID, OBJECTCOLLECTION, OBJECTREFERENCE and UNKNOWN have no case and
            // return null.
            default:
                break;	        	
        }
        
        return defaultValue;
    }
    
    /**
     * Two type informations are equal if they have the same type.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object other) 
    {
        boolean equals = false;
        
        if (other instanceof TypeInformation)
        {
            TypeInformation compareTypeInformation = (TypeInformation) other;
            
            // fullTypeName is ignored, so "EnumA" and "EnumB" count as equal; hashCode agrees
            // because it also uses only the type.
            equals = ( compareTypeInformation.type == type );
        }
        
        return equals;
    }
    
    /**
     * hashcode is the type.
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() 
    {
        // The byte code is the hash, so the 23 codes give distinct values from 0 to 22.
        return type;
    }    

    
    /**
     * toString method: creates a String representation of the object
     * @return the String representation
     */
    public String toString()
    {
        StringBuilder strb = new StringBuilder();
        
        strb.append("TypeInformation: ").append(System.getProperty("line.separator"));
        strb.append("type: ").append(this.type).append(System.getProperty("line.separator"));
        strb.append("fullTypeName: ").append(this.fullTypeName).append(System.getProperty("line.separator"));
        
        return strb.toString();
    }

    /**
     * Orders by type value; null sorts after any instance.
     */
    public int compareTo(TypeInformation other)
    {
    	// A null argument sorts after this instance rather than throwing.
    	if (other == null)
    		return (-1);
    	else
    		return (this.getType() - other.getType());
    }
}
