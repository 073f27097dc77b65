package com.brivelio.ta.configuration;

import java.util.ArrayList;

/**
 * This interface represents the enums shared in a partition.
 *
 */
public interface IPartitionEnums
{
    
     /**
     * Gets the list of enums
     */
    public ArrayList getEnums();
    
    /** 
     * Gets the enum information associated with the enum name.
     */
    public EnumInformation getEnum(String enumName)
		throws ConfigurationException;
    
    /** 
     * Gets the enum information associated with the enum domain id. 
     */ 
    public EnumInformation getEnumDomainId(int enumId)
		throws ConfigurationException;

    /** 
     * Gets the name
     *
     */
    public String getName();

}
