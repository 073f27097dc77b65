package com.brivelio.ta.configuration;

/**
  * This interface is used internally by the configuration component.
  * 
  * The basic interface for those elements that can be accessed by a name string.
  * 
  */ 

interface IName {

    /**
     * Returns the name of the element that implements this
     * interface.
     * 
     * @return String - the name of the element.
     */
    public String getName();
    
    /**
     * Sets the name of the element that implements this
     * interface.
     * 
     * @param name String - the new name of the element.
     */
    public void setName(String name);
}
