/*
 * Supplies one shared DMSSecurityManager, creating it on first request from the class name that
 * DMSConfigManager gives. getInstance lazily creates the factory itself.
 * getDMSSecurityManagerInstance then loads the configured class by reflection and keeps the result
 * in a static field, so later calls return that object without reading the configuration again.
 */
package com.brivelio.ta.dms.security;

import com.brivelio.ta.dms.config.DMSConfigManager;
import com.brivelio.ta.dms.external.DMSException;
import com.brivelio.ta.util.LocalizedMessage;

import org.apache.log4j.Logger;

public class DMSSecurityManagerFactory 
{
  
  private static final Logger LOGGER = Logger.getLogger(DMSSecurityManagerFactory.class);

  //message keys
  private static final String DMS_EX_CREATE_DMS_SECURITY_MANAGER_FAILED = "DMS_EX_CREATE_DMS_SECURITY_MANAGER_FAILED";
  
  //the singleton instance
  private static DMSSecurityManagerFactory instance;
  /**
   * This field is static, so every factory reference shares it and it is cached after the first
   * success; it stays null if creation fails, so the next call tries again.
   */
  private static DMSSecurityManager dmsSecurityManagerInstance;
 
  private DMSSecurityManagerFactory(){
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>DMSSecurityManagerFactory()");  
    }
  }
  
  public static DMSSecurityManagerFactory getInstance(){
    
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>getInstance()");  
    }
    //create the single instance
    if(instance == null){
      instance = new DMSSecurityManagerFactory();
    }
    
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<getInstance(), return = " + instance);
    }
    return instance;
  }

  public DMSSecurityManager getDMSSecurityManagerInstance(){
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>createDMSSecurityManager()");
    }
    if(dmsSecurityManagerInstance == null){
      String dmsSecurityManagerClassname = DMSConfigManager.getInstance().getDMSSecurityManagerClassname();
      try{
        Class mgrClass = Class.forName(dmsSecurityManagerClassname);
        // The class needs a no-argument constructor, and a class that does not implement
        // DMSSecurityManager fails the cast here and reaches the catch below.
        dmsSecurityManagerInstance = (DMSSecurityManager)mgrClass.newInstance();
      }
      catch(Exception e){
        // Any loading, instantiation or cast failure is rethrown with the configured class name in
        // the message.
        throw new DMSException(e, new LocalizedMessage(DMS_EX_CREATE_DMS_SECURITY_MANAGER_FAILED, dmsSecurityManagerClassname));
      }
    }
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<createDMSSecurityManager(), return = " + dmsSecurityManagerInstance);
    }
    return dmsSecurityManagerInstance;
  }
}
