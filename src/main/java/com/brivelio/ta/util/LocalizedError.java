package com.brivelio.ta.util;

import com.brivelio.ta.common.util.CommonLogUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>
 * Error carrying a localized message plus root cause identification (ID and host)
 * </p>
 */
public class LocalizedError extends Error  implements ExceptionIdentity {
    /**
     * Null when built with the no-argument constructor; getKey and the message getters then return
     * null or an empty string.
     */
    private LocalizedMessage msg =null;
    static final Logger logger = Logger.getLogger(CommonLogUtils.loggerName(LocalizedError.class.getName()));

    /** Help to define the root cause of a stack trace. This exception identity mechanism will help on correlating logs coming from
     *  distributed nodes.
     * 
     * IMPORTANT - ROOT CAUSE COUNTER MUST NOT BE RESET.
     * */
   private int rootCauseID = -1;
   
   /**
    * Shared by all instances and never reset, so IDs keep rising for the life of the class. It is
    * advanced by 3 per instance: the first error gets 3, the next 6, and so on. The -1 above is
    * replaced in every constructor.
    */
   private static int rootCauseIDCounter = 0;   
    
   private String rootCauseHost = null;    
    
    
  public LocalizedError(){
    if (logger.isInfoEnabled()) {
      logger.info(">>LocalizedRuntimeException() ");
    }
    initRootCause();
    
  }
  public LocalizedError( String key){
    super( key);
    if (logger.isInfoEnabled()) {
      logger.info(">>LocalizedRuntimeException(String key="+key+")");
    }
    this.msg = new LocalizedMessage( key);
    initRootCause();
  }
 /**
  * msg must not be null, since its key is read before anything else.
  */
 public LocalizedError( LocalizedMessage msg){
    super(msg.getKey());
    this.msg = msg;
    initRootCause();
  }
 
  
 /**
  * Helper method to initialise root cause identification. Host identified by means of the local host address
  */
 private void initRootCause(){
     // The counter is advanced before the host lookup, so an ID is assigned even when the lookup
     // fails.
     rootCauseID = incrementRootCauseCounter();   
     
    try
    {
      // Stores the textual address of the local host. On failure "unknown_host" is used, so the
      // host is never null after construction.
      this.rootCauseHost = java.net.InetAddress.getLocalHost().getHostAddress();
    }catch( UnknownHostException ee){
      if (logger.isEnabledFor(org.apache.log4j.Level.WARN)) {
        logger.warn( "Unable to get local host address", ee);      
      }
      this.rootCauseHost ="unknown_host";
    } 
 }
 
  
 /**
  * get key defined for this message, or null if there is no localized message
  */
 public String getKey(){
   if(null!=msg){
     return msg.getKey();
   }
   return null;
 }
 
 
 /**
  * Message localized for the default locale
  */
    public String getMessage(){
    if (logger.isInfoEnabled()) {
      logger.info(">>getMessage()");
    }
    return getMessage( Locale.getDefault());
  }
  public String getMessage( Locale l){
    if (logger.isInfoEnabled()) {
      logger.info(">>getMessage(Locale l="+l+")");
    }
    return getMessage( this.getMessageBundleName(), l);
  }
  public String getMessage( String bundleName, Locale l){
    if (logger.isInfoEnabled()) {
      logger.info(">>getMessage(String bundleName="+bundleName+",Locale l="+l+")");
    }
    // Without a localized message this returns an empty string, not the key passed to super.
    String thisMsg = msg==null ? "":msg.getMessage( bundleName,l);
    if (logger.isInfoEnabled()) {
      logger.info(">>getMessage() ret="+thisMsg);
    }
    return thisMsg;
  }
  
  
 /**
  * {@inheritDoc}
  */
 public int getRootCauseID(){
    return this.rootCauseID;
 }
 
 /**
  * {@inheritDoc}
  */
 public String getRootCauseHost(){
     return this.rootCauseHost;
 }    
 
 /**
  * prints usual message field plus Exception Identifiers
  */
  public String toString(){
      StringBuffer sb = new StringBuffer();
      sb.append(super.toString());
      sb.append( ", "+getExceptionInfo());
      if(null!=msg){
          sb.append(",Localized message="+msg.getMessage());
      }
      
      return sb.toString();
  }
  
  
  /**
   * Describes the exception class and its root cause identifiers
   */
 public String getExceptionInfo(){
     StringBuffer exceptionInfo = new StringBuffer();   
    exceptionInfo.append("Ta Exception info"); 
    exceptionInfo.append(","+"Exception Class="+getClass());   
    exceptionInfo.append(","+"Root cause ID="+getRootCauseID());
    exceptionInfo.append(","+"Root cause host="+getRootCauseHost());   
    return exceptionInfo.toString();
 }
 
 
  /**
   * default messages bundle name for this exception
   */
  protected String getMessageBundleName(){
    // Subclasses override this to read messages from a different bundle; getMessage(Locale) uses
    // whatever name this returns.
    String ret = "Messages";
    if (logger.isInfoEnabled()) {
      logger.info(">>getMessageBundleName() ret="+ret);
    }
    return ret;
  }

 /**
  * incremental root cause ID counter. The counter is incremented before the host lookup,
  * so it advances even if that lookup fails.
  */
  private int incrementRootCauseCounter(){
      rootCauseIDCounter= rootCauseIDCounter+3;
      return rootCauseIDCounter;
  }
}
