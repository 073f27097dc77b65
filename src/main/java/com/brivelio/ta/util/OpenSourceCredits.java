package com.brivelio.ta.util;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Open Source Credits
 * 
 * 
 */
public class OpenSourceCredits {

    /*
     *  initialise our logger
     */
    static final Logger 
        logger = Logger.getLogger(
                         LogUtils.loggerName(ManifestInfo.class.getName()));
    
    /** Resource bundle the credits are read from */
    public static final String DEFAULT_BUNDLE = 
        "com.brivelio.ta.kernel.Exceptions"; 

    /** The credits that have been loaded into the system */
    public ArrayList credits = new ArrayList();
        
    /**
     * Empty constructor.
     */
     public OpenSourceCredits() {
         // The logger here is named after ManifestInfo, not this class, so its output appears
         // under that logger.
         if (logger.isInfoEnabled()) {
             logger.info(">>OpenSourceCredits()");
         }
     }
     
     /**
     * Loads the credits stored under prefixKey1, prefixKey2, ... until a key
     * has no entry, printing each one to standard output.
     * @param prefixKey the key prefix of the credits
     * @return the loaded credits
     */
    public ArrayList getOpenSourceCredits(String prefixKey){
        // Numbering starts at 1. For example, prefix "os" reads "os1", "os2" and so on, and stops
        // at the first key with no entry.
        int i = 1;
        String key, value;
        
        while(true){
            key = prefixKey+ i;
            value = getOpenSourceCredit(key);
            // a missing entry is returned as the key itself
            if (value != key){

             addCredits(value);
             i++;
                // Each credit is printed with its own heading line, and the credits also build up
                // in the shared list, so calling this twice adds them twice.
                System.out.println("Open Source Credits: ");
                System.out.println(value);
            }else{
             break;
            }
        }
                                       
        return credits;
    }
        
    /**
     * Adds a credit to the credit set
     * @param credit the credit to add
     */
    public void addCredits(String credit) 
    {
        if (logger.isEnabledFor(Level.INFO)) 
        {
            logger.info(
                "<<addException(String exception = "
                    + credit 
                    + ")");
        }
        
        // The list is public and is not synchronised.
        credits.add(credit);
    }

        
    /**
     * gets the credit for the specified key
     * @param prefixKey the key of the credit
     * @return the localized credit
     */
    public String getOpenSourceCredit(String prefixKey)
    {
        return 
            LocalizedMessage.getLocalizedMessage(
                DEFAULT_BUNDLE, 
                prefixKey , 
                Locale.getDefault());
                
    }

}
