package com.brivelio.ta.kernel;

/**
 * This marker interface is for usage with typesafe TaEnum classes
 */

 
public interface TaEnumType {
    
}
