package com.brivelio.ta.classinformation;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class that stores information of a modifier.
 */
public final class ModifierInformation
{
    /** Byte value of the DEFAULT ACCESS type. Value is zero */
    public static final byte DEFAULT = 0;

    /** Byte value of the PRIVATE ACCESS type. Value is  one */
    public static final byte PRIVATE = 1;

    /** Byte value of the PACKAGE ACCESS type. Value is two */
    public static final byte PACKAGE = 2;

    /** Byte value of the PROTECTED ACCESS type. Value is three */
    public static final byte PROTECTED = 3;

    /** Byte value of the PUBLIC ACCESS type. Value is four */
    public static final byte PUBLIC = 4;

    /** String value of the DEFAULT ACCESS type. Value is ("default") */
    public static final String DEFAULT_ACCESS_MODIFIER = "default";

    /** String value of the PRIVATE ACCESS type. Value is ("PRIVATE") */
    public static final String PRIVATE_ACCESS_MODIFIER = "PRIVATE";

    /** String value of the PACKAGE ACCESS type. Value is("") */
    public static final String PACKAGE_ACCESS_MODIFIER = "";

    /** String value of the PROTECTED ACCESS type. Value is ("PROTECTED") */
    public static final String PROTECTED_ACCESS_MODIFIER = "PROTECTED";

    /** String value of the PUBLIC ACCESS type. Value is ("PUBLIC") */
    public static final String PUBLIC_ACCESS_MODIFIER = "PUBLIC";

    /** Message id for an invalid modifier. Value is ("MODIFIERINFORMATION_INVALID_MODIFIER") */
    public static final String INVALID_MODIFIER_MSG = "MODIFIERINFORMATION_INVALID_MODIFIER";
    private static final Logger LOGGER =
        Logger.getLogger( LogUtils.loggerName( ModifierInformation.class.getName() ) );

    /**
     * Returns the modifier as a string depending on the specified byte.
     * @param newModifier The modifier as a byte.
     * @return the modifier as string.
     * @throws ClassInformationException If the byte is not a known modifier.
     * @eagle_internal
     */
    public static String getModifierAsString( byte newModifier ) throws ClassInformationException
    {
        // Maps the byte codes 0 to 4 back to text. PACKAGE maps to an empty string, so callers
        // cannot tell it from a missing value by length alone.
        String result = "";

        if ( newModifier == PRIVATE )
        {
            result = PRIVATE_ACCESS_MODIFIER.toLowerCase();
        }
        else
        {
            if ( newModifier == PACKAGE )
            {
                result = PACKAGE_ACCESS_MODIFIER.toLowerCase();
            }
            else
            {
                if ( newModifier == PROTECTED )
                {
                    result = PROTECTED_ACCESS_MODIFIER.toLowerCase();
                }
                else
                {
                    if ( newModifier == PUBLIC )
                    {
                        result = PUBLIC_ACCESS_MODIFIER.toLowerCase();
                    }
                    else
                    {
                        if ( newModifier == DEFAULT )
                        {
                            result = DEFAULT_ACCESS_MODIFIER;
                        }
                        else
                        {
                            Object[] args =
                                {
                                    Byte.toString( newModifier ), "Exception while getting modifier as String."
                                };
                            LocalizedMessage localizedMessage =
                                new LocalizedMessage( "CLSINFO_INVALID_MODIFIER", args );
                            throw new ClassInformationException( localizedMessage );
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Gets the modifier as byte.
     * @param newModifier The modifier to convert to byte.
     * @return Returns the modifier as byte.
     * @throws ClassInformationException ClassInformatinoException.
     * @eagle_internal
     */
    public static byte getModifierAsByte( String newModifier ) throws ClassInformationException
    {
        byte result = 0;
        // Lowercasing makes the check case-insensitive, and the equalsIgnoreCase calls below do
        // the same. A null argument throws NullPointerException.
        newModifier = newModifier.toLowerCase();

        if ( newModifier.equalsIgnoreCase( PRIVATE_ACCESS_MODIFIER ) )
        {
            result = PRIVATE;
        }
        else
        {
            // PACKAGE_ACCESS_MODIFIER is empty, so only an empty input string maps to PACKAGE.
            // "default" is not accepted and throws.
            if ( newModifier.equalsIgnoreCase( PACKAGE_ACCESS_MODIFIER ) )
            {
                result = PACKAGE;
            }
            else
            {
                if ( newModifier.equalsIgnoreCase( PROTECTED_ACCESS_MODIFIER ) )
                {
                    result = PROTECTED;
                }
                else
                {
                    if ( newModifier.equalsIgnoreCase( PUBLIC_ACCESS_MODIFIER ) )
                    {
                        result = PUBLIC;
                    }
                    else
                    {
                        LocalizedMessage localizedMessage =
                            new LocalizedMessage( INVALID_MODIFIER_MSG, newModifier );
                        throw new ClassInformationException( localizedMessage );
                    }
                }
            }
        }

        return result;
    }

    /**
     * Determines if the modifier is valid or not.
     * @param newModifier The modifier to evaluate if it is valid or not.
     * @return If the modifier is valid or not.
     */
    public static boolean isValid( String newModifier )
    {
        boolean result = false;

        // Case-sensitive, unlike getModifierAsByte. Only "PRIVATE", "PROTECTED", "PUBLIC" or an
        // empty string pass. A null argument throws NullPointerException.
        if ( newModifier.equals( PRIVATE_ACCESS_MODIFIER ) || newModifier.equals( PACKAGE_ACCESS_MODIFIER )
                || newModifier.equals( PROTECTED_ACCESS_MODIFIER ) || newModifier.equals( PUBLIC_ACCESS_MODIFIER ) )
        {

            if ( LOGGER.isEnabledFor( Level.INFO ) )
            {
                LOGGER.info( "<<isValid(), return = " + true );
            }

            result = true;
        }
        else
        {
            if ( LOGGER.isEnabledFor( Level.INFO ) )
            {
                LOGGER.info( "<<isValid(), return = " + false );
            }

            result = false;
        }

        return result;
    }

    /**
     * Getting the modifier of a attribute from this attribute reflection object.
     * @param field reflect field object.
     * @return String the modifier.
     */
    public static String getAccessModifierFromField( Field field )
    {
        String result = "";

        // Switches on the access bits of the modifier mask only, so static, final or similar
        // flags do not change the result.
        switch ( field.getModifiers() & ( Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED ) )
        {
            case Modifier.PUBLIC:
                result = PUBLIC_ACCESS_MODIFIER;
                break;
            case Modifier.PRIVATE:
                result = PRIVATE_ACCESS_MODIFIER;
                break;
            // A protected field is reported with the protected string.
            case Modifier.PROTECTED:
                result = PROTECTED_ACCESS_MODIFIER;
                break;
            default:
                result = PACKAGE_ACCESS_MODIFIER;
        }

        return result;
    }
}
