package com.brivelio.ta.application;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The execution profile defined for the application. 
 */
public enum ExecutionProfile
{
    /**
     * A development profile for local workstation configuration.
     */    
    DEVELOPMENT("development"),
    /**
     * Lookup failure returns undefined mode. 
     */
    UNDEFINED("undefined");

    /**
     * Profile mapping.
     */
    private static final Map<String, ExecutionProfile> PROFILES;

    static {
        // The lookup map is built once, mapping each constant's string value to that constant.
        PROFILES = Maps.newHashMapWithExpectedSize(ExecutionProfile.values().length);
        for (ExecutionProfile mode :  ExecutionProfile.values()) {
            PROFILES.put(mode.value, mode);
        }
    }
    
    /**
     * The string value of the mode. 
     */
    private final String value;

    /**
     * private constructor.
     * @param theValue the value of the mode
     */
    ExecutionProfile(String theValue)
    {
        this.value = theValue;
    }
    
    /**
     * Get mode enum by its string value.
     * @param profileS The string value of the profile
     * @return The ExecutionProfile enum value.
     */
    public static ExecutionProfile getModeFromString(String profileS)
    {
        // Lookup is exact and case sensitive. Null, an unknown value or a different case all give
        // UNDEFINED, so the result is never null.
        if (profileS != null)
        {
            ExecutionProfile profile = PROFILES.get(profileS);
            if (profile != null)
            {
                return profile;
            }                
        }
        return UNDEFINED;
    }
}
