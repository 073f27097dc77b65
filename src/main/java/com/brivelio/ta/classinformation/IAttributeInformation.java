package com.brivelio.ta.classinformation;

import java.io.Serializable;

/**
 * Interface for AttributeInformation class.
 * Declares method signatures and constants. 
 */
public interface IAttributeInformation extends Serializable
{
    /**
     * Half of the 16368 figure, so a multibyte column stays within the same byte budget as a
     * single-byte one when each character may take two bytes.
     */
    final static int DB2_VARCHAR_MULTIBYTE_LIMIT = 8184;//16368/2

    /**
     * Longest VARCHAR that DB2 accepts, counted in bytes.
     */
    final static int DB2_VARCHAR_LIMIT = 32672;
    
    /**
     * Longest NVARCHAR length that SQL Server accepts before a MAX column is needed, counted in
     * characters.
     */
    final static int MSSQL_NVARCHAR_LIMIT = 4000;
    
    /**
     * Longest VARCHAR2 length that Oracle accepts in a column under standard settings.
     */
    final static int ORACLE_VARCHAR2_LIMIT = 4000;
    
    /**
     * Returns attribute name.
     * If it represents a SQL column then it must be the SQL column name, that
     * is why it has to be equal to getDatabaseName().
     * Must not be null.
     * Should be unique inside a class.
     * @return Attribute Name
     */
    public String getName( );

    /**
     * Returns attribute name in database in lower case.
     * @return Attribute name in database in lower case.
     */
    public String getDatabaseName( );

    /**
     * Returns attribute name. Could be modified to search in different resource files.
     * @eagle_internal
     * @return String Attribute name.
     */
    public String getDisplayName( );

    /**
     * Sets attribute name.
     * If it represents a SQL column then it must be the SQL column name, that
     * is why it has to be equal to getDatabaseName().
     * @param attributeName Attribute name.
     */
    public void setName( String attributeName );

    /**
     * Java code name.
     * @eagle_internal
     * @return the Java field name to use when generating code.
     *  It is always the same as Name. The purpose of this method is to denote
     *  intent and that the returned value is used in code generation.
     */
    public String getJavaCodeName( );

    /**
     * Returns attribute description. It is the String that goes to the end user. 
     * Not required. If null is returned then an empty string should be used.
     * @return Attribute description
     */
    public String getDescription( );

    /**
     * Sets attribute description. It is the String that goes to the end user. 
     * Not required. If null is pased then an empty string should be set.
     * @param description Attribute description
     * @return the attribute description
     */
    public String setDescription( String description );

    /**
     * Returns the "read" visibility of the attribute.
     * @eagle_internal
     * @return Read attribute visibility
     */
    public byte getReadVisibility( );

    /**
     * Sets the "read" visibility of the attribute.
     * Allowed values: public, protected, package, private.
     * @param visibility Read attribute visibility
     * @return Read attribute visibility
     * @throws ClassInformationException If visibility is wrong
     */
    public byte setReadVisibility( String visibility ) throws ClassInformationException;

    /**
     * Returns the "change" visibility of the attribute.
     * @eagle_internal
     * @return Attribute change visibility
     */
    public byte getChangeVisibility( );


    /**
     * Returns the visibility of the attribute.
     * @return Attribute visibility
     */
    public byte getVisibility( );

    /**
     * Sets the "change" visibility of the attribute.
     * Allowed values: public, protected, package, private.
     * @param visibility Attribute change visibility
     * @return Attribute change visibility
     * @throws ClassInformationException If visibility is wrong
     */
    public byte setChangeVisibility( String visibility ) throws ClassInformationException;

    /**
     * Returns if the attribute is mandatory or not.
     * @return true if the attribute is mandatory, false otherwise
     */
    public boolean isMandatory( );

    /**
     * Sets if the attribute is mandatory or not.
     * @param mandatory Boolean object that stores if the attribute is mandatory or not.
     * @return true if the attribute is mandatory, false otherwise
     */
    public boolean setMandatory( boolean mandatory );

    /**
     * Returns if the attribute will be export to Com or not.
     * @return true if the attribute is exported to Com, false otherwise
     */
    public boolean isComExported( );

    /**
     * Sets if the attribute will be export to Com or not.
     * @param isComExported Boolean object that stores if the attribute will be export to Com or not.
     * @return true if the attribute is exported to Com, false otherwise
     */
    public boolean setComExported( boolean isComExported );

    /**
     * Returns true if the attribute is persistent, false if it is transient.
     * @return True if the attribute is persistent, false if it is transient.
     */
    public boolean isPersistent( );

    /**
     * Sets whether the attribute is persistent or transient.
     * @param persistent True if the attribute is persistent, false if it is transient.
     * @return True if the attribute is persistent, false if it is transient.
     */
    public boolean setPersistent( boolean persistent );

    /**
     * Returns if the attribute is static or not.
     * @return true if the attribute is static, false otherwise
     */
    public boolean isStatic( );

    /**
     * Sets if the attribute is static or not.
     * @param isStatic Boolean object that stores if the attribute is static or not.
     * @return true if the attribute is static, false otherwise
     */
    public boolean setStatic( boolean isStatic );

    /**
     * Determines whether an attribute is private data to the implementing module.
     * Must be a runtime boolean otherwise the eiclass.xsd will generate invalid code.
     * @return true if the attribute is private, false otherwise
     */
    public boolean isExtension( );

    /**
     * Will set whether an attribute is private data to the implementing module.
     * @param extension boolean
     * @return true if the attribute is private, false otherwise
     */
    public boolean setExtension( boolean extension );

    /**
     * Returns whether the attribute is workspace-generated and should be available to SQL queries.
     * @eagle_internal
     * @return boolean
     */
    public boolean isExternal( );

    /**
     * Will set whether an attribute is workspace-generated.
     * @eagle_internal
     * @param external true if the attribute is workspace generated and will be created in a database 
     * table(if the class has persistence storage) or view.
     * @return true if the attribute is workspacegenerated and is included in the database.
     */
    public boolean setExternal( boolean external );

    /**
     * Returns the private data.
     * @return the private data.
     */
    public boolean isPrivateData( );

    /**
     * Sets the private.
     * If privateData is set to true then the attribute is set to extension, protected, 
     * not mandatory and not transient. 
     * @param privateData private field.
     * @return a boolean.
     */
    public boolean setPrivateData( boolean privateData );


    /**
     * Returns the type of the attribute.
     * @return Attribute type.
     */
    public TypeInformation getType( );

    /**
     * Sets the type of the attribute.
     * Allowed values: any basic type (string, int...) or class type (with classType element).
     * @param type Attribute type.
     * @throws ClassInformationException In the case that there is some kind of exception with the SystemClass .
     */
    public void setType( String type ) throws ClassInformationException;

    /**
     * Returns the id of the class.
     * @return Class id.
     */
    public int getClassId( );

    /**
     * Sets the ID of the class.
     * @param classId ID of the class.
     */
    public void setClassId( int classId );

    /**
     * Returns if the relationship can be export as XMl format.
     * @return True if the relationship can be export as XMl format.
     */
    public boolean isXmlStorable( );

    /** 
     * Sets if the relationship can be export as XMl format.
     * @param xmlStorable If the relationship can be export as XMl format.
     */
    public void setXmlStorable( boolean xmlStorable );

    /**
     * The type of the Attribute that will be used when generating the static code.
     * @eagle_internal
     * @return class type associated with this attribute.
     */
    public Class<?> getDeclaredType( );

    /**
     * The type of the Attribute that will be used when generating the static code.
     * @eagle_internal
     * @param declaredType Type associated with this attribute, can be either a primitive or a class.
     */
    public void setDeclaredType( Class<?> declaredType );

    /**
     * Returns a description for this object as a string.
     * @eagle_internal
     * @return Description of this object.
     */
    public String toString( );
}
