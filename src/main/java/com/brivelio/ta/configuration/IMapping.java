package com.brivelio.ta.configuration;

import java.util.ArrayList;

/**
 * This interface allows accessor methods to the properties one would 
 * expect to find in a mapping modeled in Select. 
 */ 
public interface IMapping
{
    /** 
     * Gets the name. 
     */
    public String getName();
    /** 
     * Gets the data types. 
     */
    public ArrayList getDataTypes();
}
