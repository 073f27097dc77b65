package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.configuration.IMethod;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class that stores the information of a method.
 */
public class MethodInformation
    extends ConfigurationElement implements Serializable, IMethod, Comparable
{
    private static final Logger LOGGER = Logger
        .getLogger( LogUtils.loggerName( MethodInformation.class.getName() ) );

    /**
     * Tri-state codes for passWorkspace. UNSET is zero, so a new object with no call to
     * setPassWorkspace reads back as null from getPassWorkspaceAsString.
     */
    private static final byte UNSET = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte USE_DEFAULT = 3;
    /**
     * Holds up to five modifiers. addModifier quietly drops any modifier that arrives after all
     * five slots are full.
     */
    private static final int MODIFIERS_SIZE = 5;
    private static final String PASSWORKSPACE_TRUE = "true";
    private static final String PASSWORKSPACE_FALSE = "false";
    private static final String PASSWORKSPACE_USEDEFAULT = "usedefault";

    private int methodId;
    private String description;
    private String returnType;
    private String derivedReturnType;
    private byte visibility;
    /**
     * Boxed so that "not set" can be told apart from false. While it is null, isComExported throws
     * NullPointerException and isComExportedAsString returns an empty string.
     */
    private Boolean comExported;
    private boolean staticMethod;
    private boolean abstractMethod;
    private boolean remote;
    private boolean senddol;
    private boolean asAttachment;
    private byte passWorkspace;
    /**
     * A zero entry (UNSET, which equals ModifierInformation.DEFAULT) marks a free slot. Filled
     * slots always come first, in the order they were added.
     */
    private final byte[] modifiers;
    private final List exceptions;
    private final List parameterInformations;
    private ReturnInformation returnInformation;
    private Set excludedTargets;

    /**
     * Creates a new instance of MethodInformation.
     */
    public MethodInformation( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<MethodInformation()" );
        }

        exceptions = new java.util.ArrayList();
        parameterInformations = new java.util.ArrayList();
        returnInformation = new ReturnInformation();
        modifiers = new byte[MODIFIERS_SIZE];

        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<MethodInformation() = " + this );
        }

        // Set after the exit log, so toString in that log sees excludedTargets as null. toString
        // never reads this field.
        excludedTargets = new java.util.HashSet();
    }

    /**
     * Creates a new instance of MethodInformation.
     * @param name The name of this method.
     */
    public MethodInformation( String name )
    {
        super( name );

        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<MethodInformation(String name = " + name + ")" );
        }

        exceptions = new java.util.ArrayList();
        parameterInformations = new java.util.ArrayList();
        returnInformation = new ReturnInformation();
        modifiers = new byte[MODIFIERS_SIZE];

        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<MethodInformation(String name = " + name + ") return = " + this );
        }

        excludedTargets = new java.util.HashSet();
    }

    /**
     * Returns the method name.
     * @return String Method name.
     */
    public String getName( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getName(), return = " + name );
        }

        return name;
    }

    /**
     * Gets the method id.
     * @return The method id. 
     */
    public int getMethodId( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getMethodId(), return = " + methodId );
        }

        return methodId;
    }

    /**
     * Gets the method id as a String.
     * @return The method id as a String.
     */
    public String getMethodIdAsString( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getMethodIdAsString(), return = " + methodId );
        }

        return String.valueOf( methodId );
    }

    /**
     * Returns the method description.
     * @return String Method description.
     */
    public String getDescription( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getDescription(), return = " + description );
        }

        return description;
    }

    /**
     * Returns the String representation of the return type of this method.
     * @return The String representation of the return type of this method.
     */
    public String getReturnType( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getReturnType(), return = " + returnType );
        }

        return returnType;
    }

    /**
     * Returns the String representation of the derived return type of this method.
     * @return The String representation of the derived return type of this method.
     */
    public String getDerivedReturnType( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getDerivedReturnType(), return = " + returnType );
        }

        return derivedReturnType;
    }

    /**
     * Gets whether this method is exported to COM or not.
     * @return True if this method is exported to COM, false otherwise.
     */
    public boolean isComExported( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            // Throws NullPointerException if setComExported has never been called.
            LOGGER.info( "<<isComExported(), return = " + comExported.booleanValue() );
        }

        // Unboxing fails with NullPointerException while comExported is null.
        return comExported.booleanValue();
    }

    /**
     * Returns whether the method is exportable to COM as a String, or an empty String if it is not set.
     * @return "true" or "false", or an empty String if not set.
     */
    public String isComExportedAsString( )
    {
        String result = "";

        if ( comExported != null )
        {
            if ( LOGGER.isEnabledFor( Level.INFO ) )
            {
                LOGGER.info( "<<isComExportedAsString(), return = " + comExported.toString() );
            }

            result = comExported.toString();
        }

        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            // This line runs on every call, including after the non-empty result has already been
            // logged.
            LOGGER.info( "<<isComExportedAsString(), return = " );
        }

        return result;
    }

    /**
     * Determines if the method is static or not.
     * @return True if the method is static, false if not.
     */
    public boolean isStatic( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<isStatic(), return = " + staticMethod );
        }

        return staticMethod;
    }

    /**
     * Determines if the method is static or not.
     * @return True if the method is static, false if not.
     */
    public String isStaticAsString( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<isStaticAsString(), return = " + staticMethod );
        }

        return String.valueOf( staticMethod );
    }

    /**
     * Determines if the method is abstract or not.
     * @return True if the method is abstract, false if not.
     */
    public boolean isAbstract( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<isAbstract(), return = " + abstractMethod );
        }

        return abstractMethod;
    }

    /**
     * Determines if the method is abstract or not.
     * @return True if the method is abstract, false if not.
     */
    public String isAbstractAsString( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<isAbstractAsString(), return = " + abstractMethod );
        }

        return String.valueOf( abstractMethod );
    }
    /**
     * Determines if the method is remote or not.
     * @return True if the method is remote, false if not.
     */
    public boolean isRemote( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<isRemote(), return = " + remote );
        }

        return remote;
    }

    /**
     * It returns true if the method is remote and false if not.
     * @return True if the method is remote, false if not.
     */
    public String isRemoteAsString( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<isRemoteAsString(), return = " + remote );
        }

        return String.valueOf( remote );
    }

    /**
     * Gets the senddol flag of the method.
     * @return The senddol flag.
     */
    public boolean isSenddol( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<isSenddol(), return = " + senddol );
        }

        return senddol;
    }

    /**
     * Gets the senddol flag of the method as a String.
     * @return The senddol flag as a String.
     */
    public String isSenddolAsString( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<isSenddolAsString(), return = " + senddol );
        }

        return String.valueOf( senddol );
    }

    /**
     * Determines if the workspace should be passed to the method or not.
     * @return "true", "false", "usedefault", or null if not set.
     */
    public String getPassWorkspaceAsString( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            // Gives null for UNSET or for any unrecognised byte.
            LOGGER.info( "<<getPassWorkspaceAsString(), return = " + getPassWorkspaceByteAsString( passWorkspace ) );
        }

        return getPassWorkspaceByteAsString( passWorkspace );
    }

    /**
     * Gets the visibility of the method.
     * @return the visibility of the method in lower case, "default" if not set.
     * @throws com.brivelio.ta.classinformation.ClassInformationException if the visibility is wrong. 
     */
    public String getVisibilityAsString( ) throws ClassInformationException
    {
        String retVisibility = null;

        try
        {
            // The zero visibility of a new object maps to "default". Any value outside 0 to 4
            // throws.
            retVisibility = com.brivelio.ta.classinformation.ModifierInformation.getModifierAsString( visibility );
        }
        catch ( ClassInformationException e )
        {
            if ( LOGGER.isEnabledFor( Level.ERROR ) )
            {
                LOGGER.error( "<<Exception returned when getting Visibility as String." );
            }

            throw e;
        }

        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getVisibilityAsString(), return = " + retVisibility );
        }

        return retVisibility;

    }

    /**
     * Adds a exception to the method.
     * @param exception The exception to add.
     * @throws com.brivelio.ta.classinformation.ClassInformationException If the exception was already declared.
     * @throws ClassNotFoundException Declared for callers; not thrown here.
     */
    public void addException( String exception ) throws ClassInformationException, ClassNotFoundException
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<addException(String exception = " + exception + ")" );
        }

        // List.contains uses equals, so the duplicate check is case-sensitive. "IOException" and
        // "ioexception" count as different exceptions.
        if ( exceptions.contains( exception ) )
        {
            String extraInfo = "Exception when trying to add already existant exception";
            Object args[] =
                {
                    name, extraInfo
                };
            LocalizedMessage localizedMessage =
                new LocalizedMessage( "CLSINFO_EXCEPTION_ALREADY_EXISTS", args );

            throw ( new ClassInformationException( localizedMessage ) );
        }

        exceptions.add( exception );

    }

    /**
     * Get exceptions thrown by the method.
     * @return ArrayList of nonlocalized exception names. Not Ordered
     */
    public List getExceptions( )
    {
        if ( LOGGER.isEnabledFor( Level.DEBUG ) )
        {
            StringBuffer strb = new StringBuffer( "" );
            PrintArrayList.print( strb, exceptions );
            LOGGER.debug( "<<getExceptions(), return = " + exceptions );
        }

        // Returns the live list, so changes made by a caller skip the duplicate check in
        // addException.
        return exceptions;
    }

    /**
     * Gets the modifiers for the method.
     * @return a byte array with the modifiers. The possible values are DEFAULT, PRIVATE, PACKAGE, PROTECTED
     *  and PUBLIC.
     */
    public byte[] getModifiers( )
    {
        if ( LOGGER.isEnabledFor( Level.DEBUG ) )
        {
            LOGGER.debug( "<<getModifiers(), return = " + Arrays.toString( modifiers ) );
        }

        // Returns the live array. Writing to it skips the validation and duplicate checks in
        // addModifier.
        return modifiers;
    }

    /**
     * Set the return information for this method.
     * @param returnInformation The return information for this method.
     */
    public void setReturnInformation( ReturnInformation returnInformation )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setReturnInformation(ReturnInformation returnInformation = " + returnInformation + ")" );
        }

        this.returnInformation = returnInformation;
    }

    /**
     * Gets the return info for this method.
     * @return The return info for this method.
     */
    public ReturnInformation getReturnInformation( )
    {
        if ( LOGGER.isEnabledFor( Level.DEBUG ) )
        {
            LOGGER.debug( "<<getReturnInformation(), return = " + returnInformation );
        }

        return returnInformation;
    }

    /**
     * Adds a parameter information to the method.
     * @param parameterInformation This parameter information.
     * @throws ClassInformationException If the parameter info is already at this method.
     */
    public void addParameterInformation( ParameterInformation parameterInformation ) throws ClassInformationException
    {
        // Detects duplicates with ParameterInformation.equals, not by name. Two distinct objects
        // with the same name are both accepted unless equals compares names.
        if ( parameterInformations.contains( parameterInformation ) )
        {
            Object args[] =
                {
                    name, parameterInformation.getName()
                };
            LocalizedMessage localizedMessage =
                new LocalizedMessage( "METHODINFORMATION_PARAMETERINFORMATION_ALREADY_EXISTS", args );

            throw ( new ClassInformationException( localizedMessage ) );
        }

        parameterInformations.add( parameterInformation );
    }

    /**
     * Gets the list of parameter information.
     * @return The list of parameter information.
     */
    public List getParameterInformations( )
    {
        if ( LOGGER.isEnabledFor( Level.DEBUG ) )
        {
            StringBuffer strb = new StringBuffer( "" );
            PrintArrayList.print( strb, parameterInformations );
            LOGGER.debug( "<<getParameterInformations(), return = " + parameterInformations );        
        }

        // Returns the live list, so callers can add entries that bypass the duplicate check.
        return parameterInformations;
    }

    /**
     * Gets the parameter information for a parameter name.
     * @param name The name of the parameter.
     * @return The ParameterInformation for a parameter name.
     */
    public ParameterInformation getParameterInformation( String name )
    {
        ParameterInformation returnPi = null;
        // The loop does not stop at the first match, so if names repeat, the last matching
        // parameter wins.
        for ( int i = 0; i < parameterInformations.size(); i++ )
        {
            ParameterInformation parameterInformation = (ParameterInformation) parameterInformations.get( i );
            // Throws NullPointerException if any stored parameter has a null name.
            if ( parameterInformation.getName().equals( name ) )
            {
                if ( LOGGER.isEnabledFor( Level.INFO ) )
                {
                    LOGGER.info( "<<getParameterInformation(), return = " + parameterInformation );
                }

                returnPi = parameterInformation;
            }
        }

        // Logs "null" even when a match was found.
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getParameterInformation(), return = null" );
        }

        return returnPi;
    }

    /**
     * Sets the method id.
     * @param newMethodId The method id.
     * @return The method id.
     */
    public int setMethodId( int newMethodId )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setMethodId(int methodId = " + newMethodId + ")" );
        }

        methodId = newMethodId;

        return this.methodId;
    }

    /**
     * Sets the description.
     * @param newDescription The description.
     * @return The description.
     */
    public String setDescription( String newDescription )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setDescription(String description = " + newDescription + ")" );
        }

        this.description = newDescription;

        return this.description;
    }

    /**
     * Sets the visibiltiy of the method.
     * @param newVisibility The visibility of the method. The possible values are PUBLIC, PRIVATE, PACKAGE and
     * PROTECTED.
     * @return The visibility of the method.
     */
    public byte setVisibility( byte newVisibility )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setVisibility(byte visibility = " + newVisibility + ")" );
        }

        this.visibility = newVisibility;

        return this.visibility;
    }

    /**
     * Sets the comExported for the method.
     * @param exported "true" or "false".
     */
    public void setComExported( String exported )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setComExported(String exported = " + exported + ")" );
        }

        // Boolean.valueOf is case-insensitive. Any other text, including null, stores false rather
        // than leaving the value unset.
        this.comExported = Boolean.valueOf( exported );
    }

    /**
     * Sets the staticMethod.
     * @param newStaticMethod The staticMethod.
     * @return The staticMethod.
     */
    public boolean setStatic( boolean newStaticMethod )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setStatic(boolean staticMethod = " + newStaticMethod + ")" );
        }

        this.staticMethod = newStaticMethod;

        return this.staticMethod;
    }

    /**
     * Sets the abstractMethod.
     * @param newAbstractMethod The abstractMethod.
     * @return The abstractMethod.
     */
    public boolean setAbstract( boolean newAbstractMethod )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setAbstact(boolean abstractMethod = " + newAbstractMethod + ")" );
        }

        this.abstractMethod = newAbstractMethod;

        return this.abstractMethod;
    }
    /**
     * Sets the remote.
     * @param newRemote The remote.
     * @return The remote.
     */
    public boolean setRemote( boolean newRemote )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setRemote(boolean remote = " + newRemote + ")" );
        }

        this.remote = newRemote;

        return this.remote;
    }

    /**
     * Sets senddol.
     * @param newSenddol The senddol value.
     * @return senddol.
     */
    public boolean setSendDol( boolean newSenddol )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setSendDol(boolean senddol = " + newSenddol + ")" );
        }

        this.senddol = newSenddol;

        return this.senddol;
    }

    /**
     * Sets whether the workspace should be passed to the method or not. It can be "TRUE", "FALSE" or "USEDEFAULT".
     * @param passWorkspace "TRUE", "FALSE" or "USEDEFAULT".
     */
    public void setPassWorkspace( String passWorkspace )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setPassWorkSpace(String passWorkspace = " + passWorkspace + ")" );
        }

        // Throws NullPointerException for a null argument. Unrecognised text stores UNSET.
        this.passWorkspace = getPassWorkspaceAsByte( passWorkspace );
    }

    /**
     * Sets the modifier to the method. Valid values are PRIVATE, PACKAGE, PROTECTED, PUBLIC.
     * @param modifier The modifier to the method.
     * @throws com.brivelio.ta.classinformation.ClassInformationException If the modifier is invalid or already set
     *  to the method.
     */
    public void addModifier( String modifier ) throws ClassInformationException
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<addModifier(String modifier = " + modifier + ")" );
        }

        LocalizedMessage localizedMessage = null;
        byte byteModifier = UNSET;

        // isValid is case-sensitive and accepts only the upper-case names or the empty package
        // string. Lower-case "public" is rejected here, even though getModifierAsByte would accept
        // it.
        if ( !ModifierInformation.isValid( modifier ) )
        {
            Object[] args =
                {
                    modifier, "Exception when adding modifier to MethodInformation"
                };
            localizedMessage = new LocalizedMessage( "CLSINFO_INVALID_MODIFIER", args );

            throw new ClassInformationException( localizedMessage );
        }

        int i = 0;
        // Scans only the filled slots at the front. The loop stops at the first UNSET slot, which
        // is where a new modifier goes.
        for ( ; i < this.modifiers.length && ( this.modifiers[i] != UNSET ); i++ )
        {
            byteModifier = modifiers[i];

            if ( ModifierInformation.getModifierAsByte( modifier ) == byteModifier )
            {

                Object[] args =
                    {
                        modifier, "Exception when adding modifier to MethodInformation"
                    };
                localizedMessage = new LocalizedMessage( "CLSINFO_MODIFIER_ALREADY_EXISTS", args );

                throw new ClassInformationException( localizedMessage );
            }
        }

        // Valid PACKAGE maps to 2. No accepted input maps to 0, so a stored modifier can never be
        // mistaken for a free slot.
        byteModifier = ModifierInformation.getModifierAsByte( modifier );

        // Store the modifier in the first free slot
        if ( i < this.modifiers.length )
        {
            this.modifiers[i] = byteModifier;
        }
    }

    /**
     * Shows all the properties of a methodinformation.
     * @return All the properties of a methodinformation.
     */
    public String toString( )
    {
        String sep = System.getProperty( "line.separator" );
        StringBuffer strb = new StringBuffer( "name = " ).append( super.getName() ).append( sep );
        strb.append( "methodId = " ).append( this.methodId ).append( sep );
        strb.append( "description = " ).append( this.description ).append( sep );
        strb.append( "visibility = " ).append( this.visibility ).append( sep );
        strb.append( "comExported = " ).append( this.comExported ).append( sep );
        strb.append( "staticMethod = " ).append( this.staticMethod ).append( sep );
        strb.append( "abstractMethod = " ).append( this.abstractMethod ).append( sep );
        strb.append( "remote = " ).append( this.remote ).append( sep );
        strb.append( "senddol = " ).append( this.senddol ).append( sep );
        strb.append( "passWorkspace = " ).append( passWorkspace ).append( sep );
        strb.append( "asAttachment = " ).append( asAttachment ).append( sep );

        try
        {
            strb.append( "Modifiers= " );

            if ( modifiers != null )
            {
                for ( int i = 0; i < modifiers.length; i++ )
                {
                    // Skips free slots, since DEFAULT and UNSET are both zero.
                    if ( !( modifiers[i] == ModifierInformation.DEFAULT ) )
                    {
                        strb.append( ModifierInformation.getModifierAsString( modifiers[i] ) ).append( ' ' );
                    }
                }
            }
        }
        catch ( ClassInformationException cie )
        {

            final String thisMethod = "toString()";

            if ( LOGGER.isEnabledFor( Level.ERROR ) )
            {
                LOGGER.error( "**Error: Exception in " + thisMethod );
                LOGGER.error( cie );
            }
        }

        strb.append( "Throws exceptions= " );
        PrintArrayList.print( strb, exceptions );
        PrintArrayList.print( strb, parameterInformations );
        strb.append( sep );

        return strb.toString();
    }

    /**
     * Sets the String representation of the return type of this method.
     * @param newReturnType The String representation of the return type of this method.
     */
    public void setReturnType( String newReturnType )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setReturnType (String returnType = " + newReturnType + ")" );
        }

        this.returnType = newReturnType;
    }

    /**
     * Sets the String representation of the derived return type of this method.
     * @param newReturnType The String representation of the derived return type of this method.
     */
    public void setDerivedReturnType( String newReturnType )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setDerivedReturnType(String derivedReturnType = " + derivedReturnType + ")" );
        }

        this.derivedReturnType = newReturnType;
    }

    /**
     * Gets asAttachment value.
     * @return True if asAttachment value is true, false in other case.
     * @eagle_internal
     */
    public boolean getAsAttachment( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getAsAttachment(), return = " + this.asAttachment );
        }

        return this.asAttachment;
    }

    /**
     * Gets asAttachment value in a String format.
     * @return asAttachment value
     * @eagle_internal
     */
    public String getAsAttachmentAsString( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getAsAttachmentAsString(), return = " + this.asAttachment );
        }

        return Boolean.toString( asAttachment );
    }

    /**
     * Sets asAttachment value.
     * @param asAttachment True or false.
     * @eagle_internal
     */
    public void setAsAttachment( boolean asAttachment )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<setAsAttachment() : " + ( asAttachment ) );
        }

        this.asAttachment = asAttachment;
    }

    /**
     * Method to get pass workspace as a byte value.
     * @param newPassWorkspace true, false or usedefault.
     * @return pass workspace as a byte value.
     * @eagle_internal
     */
    byte getPassWorkspaceAsByte( String newPassWorkspace )
    {
        byte ret = UNSET;

        // Case-insensitive: "TRUE", "True" and "true" all map to TRUE. A null argument throws
        // NullPointerException.
        if ( newPassWorkspace.equalsIgnoreCase( PASSWORKSPACE_TRUE ) )
        {
            ret = TRUE;
        }
        else if ( newPassWorkspace.equalsIgnoreCase( PASSWORKSPACE_FALSE ) )
        {
            ret = FALSE;
        }
        else if ( newPassWorkspace.equalsIgnoreCase( PASSWORKSPACE_USEDEFAULT ) )
        {
            ret = USE_DEFAULT;
        }

        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getPassWorkspaceAsByte(String passWorkspace = " + newPassWorkspace + "), return = " + ret );
        }

        return ret;
    }

    /**
     * Method to get pass workspace as a String value.
     * @param passWorkspace  true, false or usedefault as a byte value.
     * @return true,false or usedefault.
     * @eagle_internal
     */
    String getPassWorkspaceByteAsString( byte passWorkspace )
    {
        String ret = null;
        if ( passWorkspace == TRUE )
        {
            ret = PASSWORKSPACE_TRUE;
        }
        else if ( passWorkspace == FALSE )
        {
            ret = PASSWORKSPACE_FALSE;
        }
        else if ( passWorkspace == USE_DEFAULT )
        {
            ret = PASSWORKSPACE_USEDEFAULT;
        }

        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getPassWorkspaceByteAsString(byte passWorkspace = " + passWorkspace + "), return = " + ret );
        }

        return ret;
    }

    /**
     * Gets the targets where this method can not be used.
     * @return The excluded targets.
     * @eagle_internal
     */
    public Set getExcludedTargets( )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            LOGGER.info( "<<getExcludedTargets(), return = " + this.excludedTargets );
        }

        return this.excludedTargets;
    }

    /**
     * Sets the targets where this method can not be used.
     * @param targets The targets to exclude.
     * @eagle_internal
     */
    public void setExcludedTargets( Set targets )
    {
        if ( LOGGER.isEnabledFor( Level.INFO ) )
        {
            // Throws NullPointerException for null targets when INFO logging is on. With logging
            // off, null is stored and isTargetExcluded later fails.
            LOGGER.info( "<<setExcludedTargets(Set targets = " + targets.toString() + ")" );
        }

        this.excludedTargets = targets;
    }

    /**
     * The method will check if the supplied target name is listed in the exclude filter.
     * @param target The target to check if it is listed in the exclude filter.
     * @return True if target is excluded.
     */
    public boolean isTargetExcluded( String target )
    {
        boolean result = false;

        // Exact, case-sensitive match against the set.
        if ( this.excludedTargets.contains( target ) )
        {
            if ( LOGGER.isEnabledFor( Level.INFO ) )
            {
                LOGGER.info( "<<isTargetExcluded(String target = " + target + "), return = " + true );
            }

            result = true;
        }
        else
        {
            if ( LOGGER.isEnabledFor( Level.INFO ) )
            {
                LOGGER.info( "<<isTargetExcluded(String target = " + target + "), return = " + false );
            }

            result = false;
        }

        return result;
    }

    /**
     * Compares two methods by name.
     * @param inst The MethodInformation to compare with.
     * @return The result of comparing the method names.
     */
    public int compareTo( Object inst )
    {
        // Throws ClassCastException for a non-MethodInformation argument and NullPointerException
        // if either name is null. Ordering is by name only, so methods that share a name compare
        // as 0.
        return getName().compareTo( ( (MethodInformation) inst ).getName() );
    }

}
