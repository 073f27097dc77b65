package com.brivelio.ta.security;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.PartitionAliases;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.security.bo.OSEvent;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSGroupProfile;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.security.bo.OSPrivilegeHolder;
import com.brivelio.ta.security.bo.OSPrivilegeHolderLink;
import com.brivelio.ta.security.bo.OSSecuredAction;
import com.brivelio.ta.security.bo.OSSysParameters;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.bo.OSUserProfile;
import com.brivelio.ta.security.control.LicenseHolder;
import com.brivelio.ta.security.control.LicenseInfo;
import com.brivelio.ta.security.control.LicenseTool;
import com.brivelio.ta.security.control.LicenseUtils;
import com.brivelio.ta.security.vo.TAGroup;
import com.brivelio.ta.security.vo.TAGroupProfile;
import com.brivelio.ta.security.vo.TALimit;
import com.brivelio.ta.security.vo.TAPartition;
import com.brivelio.ta.security.vo.TASecuredAction;
import com.brivelio.ta.security.vo.TAUser;
import com.brivelio.ta.security.vo.TAUserProfile;
import com.brivelio.ta.util.ListHolder;
import com.brivelio.ta.util.LocalizedMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**  
 * The TAAuthorisation class provides access to the authorisation provider of
 * the Ta Authorisation service.
 */
public class TAAuthorisation {

  private static final Logger LOG = Logger.getLogger(TAAuthorisation.class);
  
  /**  
   * This is used by the Ta Authorisation service to retrieve
   * the currently installed license.
   *
   * @return      A LicenseHolder value object with all
   * the required license details.
   */
  public static LicenseHolder getLicenseDetails(){
    return LicenseTool.initialiseLicense();
  }

  /**  
   * This is used by Ta Authorisation service to install a new 
   * license.
   *
   * @param          licenceXML an xml file encapsulated in a java string.
   * @return      the newly installed LicenseHolder value object
   */
  public static LicenseHolder installLicense(String licenceXML){
    LicenseHolder licenseHolder = null;
    try {
      // Validation comes before the save, so a rejected license never reaches the database. The
      // holder is then re-read so the caller sees what was stored.
      validateLicense(licenceXML);
      LicenseUtils.saveLicenseToDB(licenceXML);
      licenseHolder = TAAuthorisation.getLicenseDetails();
      return licenseHolder;
    } catch (Exception e) {
      if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
        TAAuthorisation.LOG.error("Failed to install license: " + licenceXML,e);
      }
      throw new TaException(e, "Failed to install license");
    }
  }
  
  /**  
   * Validates the license in question, to ensure licensing
   * rules are being obeyed.
   *
   * @param          licenseXML an xml file encapsulated in a java string.
   * @return        void - if validation fails a TaException will be thrown explaining the problem
   */
  private static void validateLicense(String licenseXML) throws IOException, SAXException{
    LicenseInfo licenseInfo = LicenseUtils.licenseStringToLicenseInfo(licenseXML);
    if (!licenseInfo.isLicenseValid()){
      throw new TaException("Failed to install license, license is not valid. Check the expiration date of the license as well as the keys used in the process");
    }
    long licensedUsers = licenseInfo.getLicenseGroup().getNumberLicensedUsers();
    long enabledUsers = LicenseUtils.getNumberEnabledUsers();
    // The license must cover all currently enabled users. Example: 10 licensed and 12 enabled
    // gives -2 and is rejected; 10 licensed and 10 enabled gives 0 and is accepted.
    long availableLicenses = licensedUsers - enabledUsers;
    if (availableLicenses < 0){
      throw new TaException("Unable to install the license, number of enabled user is bigger than the number of maximum licensed users.");
    }
  }
  
  /**  
   * This is used by Ta Authorisation service to create a new
   * group. Only Servicing Companies need to be assigned to partitions.
   *
   * @param          voGroup A TAGroup value object.
   * @return        The recently created OSGroup back-end object.
   */  
  public static OSGroup createGroup(TAGroup voGroup) {
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> createUserProfile(TaGroup = "+voGroup+")");
    }
    // Only groups whose type has this full id may carry a non-zero partition. Every other type
    // must use partition 0.
    if((voGroup.getType().getFullId() != TAAuthorisationSupport.SERVICING_COMPANY_TYPE_FULLID) && (voGroup.getPartitionID()!= 0)){
      throw new TaException("Non-servicing companies must be created with a shared partition ID.");
    }
    Workspace ws = Factory.createWorkspace();
    OSGroup boGroup = Factory.create(OSGroup.class);
    try{
      boGroup.setDescription(voGroup.getDescription());
      boGroup.setType(voGroup.getType());
      boGroup.setIsDeleted(voGroup.isDeleted());
      boGroup.setName(voGroup.getName());
      boGroup.setPartitionID(voGroup.getPartitionID());
      boGroup.setManagesSecurity(voGroup.isManagesSecurity());
      boGroup.setManagesWorkflow(voGroup.isManagesWorkflow());
      boGroup.setCanAccessAll(voGroup.isAccessAll());
      ws.save(boGroup);
      // The event is saved in the same workspace as the group, so the group and its audit record
      // commit together.
      SecurityEvent.GROUP_CREATE.logEvent(boGroup.getName(), ws);
      ws.commit();
    }catch(Exception we){
        if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
          TAAuthorisation.LOG.error(
              "Exception in workspace when trying to create group: " + boGroup, we);
        }
        // Rolls back both the group and its audit event, since they share this workspace, and
        // rethrows wrapped in TaException.
        ws.rollback();
        throw new TaException(we, "Failed to create group");
    }
    if( TAAuthorisation.LOG.isInfoEnabled() ){
      TAAuthorisation.LOG.info("<< createUserProfile(TaGroup = "+voGroup+")");
    }
    return boGroup;
  }
  
  /**  
   * This is used by the Ta Authorisation service to create
   * a new group profile.
   *
   * @param          voGroupProfile A TAGroupProfile value object.
   * @return        The recently created OSGroupProfile back-end object.
   */
  public static OSGroupProfile createGroupProfile(TAGroupProfile voGroupProfile){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> createGroupProfile(TAGroupProfile = "+voGroupProfile+")");
    }

    Workspace ws = Factory.createWorkspace();

    OSGroupProfile boGroupProfile = (OSGroupProfile) Factory.create(OSGroupProfile.CLASSID);
    try{
      boGroupProfile.setDescription(voGroupProfile.getDescription());
      boGroupProfile.setIsDeleted(voGroupProfile.isDeleted());
      boGroupProfile.setName(voGroupProfile.getName());
      ws.save(boGroupProfile);
      SecurityEvent.GROUP_PROFILE_CREATE.logEvent(boGroupProfile.getName(), ws);
      ws.commit();
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to create GroupProfile: " + boGroupProfile, we);
      }
      ws.rollback();
      throw new TaException(we, "Failed to create GroupProfile");
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<createGroupProfile(), return="+boGroupProfile);
    }

    return boGroupProfile;
  }
  
  public static OSUser createUser(TAUser voUser) {

    if( TAAuthorisation.LOG.isInfoEnabled() ){
      TAAuthorisation.LOG.info(">> createUser(TAUser = "+voUser+")");
    }
    
    TAAuthorisation.validateCreateUser(voUser);

    Workspace ws = Factory.createWorkspace();
    
    OSUser boUser = (OSUser) Factory.create(OSUser.CLASSID);
    try{
      boUser.setPartitionID(voUser.getPartitionID());
      boUser.setChangePasswordNextLogon(voUser.isChangePasswordNextLogon());
      boUser.setExternalUser(voUser.isExternalUser());
      boUser.setPwExpires(voUser.isPwExpires());
      boUser.setUserEnabled(voUser.isUserEnabled());
      boUser.setWorkflowEnabled(voUser.isWorkflowEnabled());
      boUser.setDepartment(voUser.getDepartment());
      boUser.setPassword(voUser.getPassword());
      boUser.setJobTitle(voUser.getJobTitle());
      boUser.setUpperName(voUser.getUpperName());
      boUser.setUserID(voUser.getUserID());
      boUser.setName(voUser.getName());
      boUser.setUserCreated(voUser.getUserCreated());
      boUser.setPwChanged(voUser.getPwChanged());
      boUser.setLastLogoff(voUser.getLastLogoff());
      boUser.setLastLogon(voUser.getLastLogon());
      boUser.setMaxInactiveDays(voUser.getMaxInactiveDays());
      boUser.setPwDays(voUser.getPwDays());
      boUser.setUnsuccessful(voUser.getUnsuccessful());
      boUser.setLanguage(voUser.getLanguage());
      boUser.setTimeZone(voUser.getTimezone());
      boUser.setIsDeleted(voUser.isDeleted());
      boUser.setAttempts(voUser.getAttempts());
      boUser.setAccountStatus(voUser.getAccountStatus());
      boUser.setEmailAddress(voUser.getEmailAddress());
      boUser.setTelephoneNo(voUser.getTelephoneNo());
      ws.save(boUser);
      // The audit entry uses the user's name; updates and deletes log the user id instead.
      SecurityEvent.USER_CREATE.logEvent(boUser.getName(), ws);
      ws.commit();
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to create User: " + boUser, we);
      }
      ws.rollback();
      throw new TaException(we, "Failed to create User");
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<< createUser(), return="+boUser);
    }

    return boUser;
  }
  
  
  
  private static void validateCreateUser(TAUser voUser){
    // A user created disabled takes no license, so no check is needed.
    if (!voUser.isUserEnabled()){
      return;
    }
    validateUserLicenseAvailable();
  }
  
  private static void validateUpdateUser(OSUser original, TAUser modifiedUser){
    // Only a change from disabled to enabled takes a new license. Keeping, disabling or staying
    // disabled never checks the license.
    if (!original.getUserEnabled() && modifiedUser.isUserEnabled()){
      validateUserLicenseAvailable();
    }else{
      return;
    }
  }
  
  private static void validateUserLicenseAvailable(){
    long availableUsers = getLicenseDetails().getNumberAvailableUserLicenses();
    // Zero or a negative count of free licenses blocks the change.
    if (availableUsers < 1){
      throw new TaException("Unable to add or update user. No available user licenses");
    }
  }
  
  /**  
   * This is used by the Ta Authorisation service to 
   * create a new user profile.
   *
   * @param          voUserProfile A TAUserProfile value object.
   * @return        The recently created OSUserProfile back-end object.
   */
  public static OSUserProfile createUserProfile(TAUserProfile voUserProfile){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> createUserProfile(TAUserProfile = "+voUserProfile+")");
    }

    Workspace ws = Factory.createWorkspace();

    OSUserProfile boUserProfile = (OSUserProfile) Factory.create(OSUserProfile.CLASSID);
    try{
      boUserProfile.setDescription(voUserProfile.getDescription());
      boUserProfile.setName(voUserProfile.getName());
      boUserProfile.setTimeZone(voUserProfile.getTimezone());
      boUserProfile.setWorkflowEnabled(voUserProfile.isWorkflowEnabled());
      boUserProfile.setEmailAddress(voUserProfile.getEmailAddress());
      boUserProfile.setTelephoneNo(voUserProfile.getTelephoneNo());
      ws.save(boUserProfile);
      SecurityEvent.USER_PROFILE_CREATE.logEvent(boUserProfile.getName(), ws);
      ws.commit();
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to create UserProfile: " + boUserProfile, we);
      }
      ws.rollback();
      throw new TaException(we, "Failed to create UserProfile");
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<createUserProfile(), return="+boUserProfile);
    }

    return boUserProfile;
  }

  /**  
   * Creates a new limit.
   *
   * @param          voLimit A TALimit value object, which holds the new limit details.
   * @param          voSecuredAction the secured action to add the new limit to. Note: A Limit cannot be
   * created without a corresponding secured action.
   * @return        The recently created OSLimit back-end object.
   */
  public static OSLimit createLimit(TALimit voLimit,TASecuredAction voSecuredAction){
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> createLimit(TALimit = "
          +voLimit+", TASecuredAction = "+voSecuredAction+")");
    }

    Workspace ws = Factory.createWorkspace();
    OSLimit boLimit = (OSLimit) Factory.create(OSLimit.CLASSID);
    OSSecuredAction boSecuredAction = (OSSecuredAction) Factory.create(OSSecuredAction.CLASSID);
    
    try{
      boLimit.setType(voLimit.getType());
      boLimit.setValue(voLimit.getValue());
      boSecuredAction.setDescription(voSecuredAction.getDescription());
      boSecuredAction.setName(voSecuredAction.getName());
      boSecuredAction.setType(voSecuredAction.getType());
      // Both new objects are locked, and the locks committed, before the link is made and the
      // objects are saved.
      ws.lock(boLimit);
      ws.lock(boSecuredAction);
      ws.commitLocks();
      // The limit joins the action's list before both saves, so the link is persisted with them in
      // one commit. The event log calls in the same workspace commit with it too.
      boSecuredAction.getLimits().add(boLimit);
      ws.save(boLimit);
      ws.save(boSecuredAction);
      SecurityEvent.SECURED_ACTION_CREATE.logEvent(boSecuredAction.getName(), ws);
      SecurityEvent.LIMIT_CREATE.logEvent(boLimit.getType() + boLimit.getValue(), ws);
      ws.commit();
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to create limit: " + boSecuredAction, we);
      }
      ws.rollback();
      throw new TaException(we, "Failed to create limit");
    }
    
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<createLimit(), return="+boLimit);
    }
    
    return boLimit;
  }
  
  /**  
  * Creates a new secured action, in the back-end.
  *
  * @param          voSecuredAction A TASecuredAction value object, which holds the new secured 
  * action details.
  * @return        The recently created OSSecuredAction back-end object.
  */
 public static OSSecuredAction createSecuredAction(TASecuredAction voSecuredAction){
   if (TAAuthorisation.LOG.isInfoEnabled()){
     TAAuthorisation.LOG.info(">> createSecuredAction(TASecuredAction = "+voSecuredAction+")");
   }

   Workspace ws = Factory.createWorkspace();

   OSSecuredAction boSecuredAction = (OSSecuredAction) Factory.create(OSSecuredAction.CLASSID);
   try{
     ws.lock(boSecuredAction);
     boSecuredAction.setDescription(voSecuredAction.getDescription());
     boSecuredAction.setName(voSecuredAction.getName());
     boSecuredAction.setType(voSecuredAction.getType());
     ws.save(boSecuredAction);
     SecurityEvent.SECURED_ACTION_CREATE.logEvent(boSecuredAction.getName(), ws);
     ws.commit();
   }catch(Exception we){
     if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
       TAAuthorisation.LOG.error(
           "Exception in workspace when trying to create secured action: " + voSecuredAction, we);
     }
     ws.rollback();
     throw new TaException(we, "Failed to create secured action");
   }

   if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
     TAAuthorisation.LOG.info("<<createSecuredAction(), return="+boSecuredAction);
   }

   return boSecuredAction;
 }
 
 /**  
  * Updates the details of an existing secured action.
  *
  * @param          original An OSSecuredAction back-end object, holding the original values.
  * @param          modified a TASecuredAction value object to apply modified values to the original object.
  * @return        boolean value indicating pass / fail.
  */
 public static boolean updateSecuredAction(OSSecuredAction original,TASecuredAction modified){
   if (TAAuthorisation.LOG.isInfoEnabled()){
     TAAuthorisation.LOG.info(">> updateSecuredAction(OSSecuredAction = "
         +original+", TASecuredAction"+modified+")");
   }

   Workspace ws = Factory.createWorkspace();
   boolean retValue;
   try{
     ws.lock(original);
     ws.commitLocks();
     original.setDescription(modified.getDescription());
     original.setName(modified.getName());
     original.setType(modified.getType());
     ws.save(original);
     SecurityEvent.SECURED_ACTION_UPDATE.logEvent(original.getName(), ws);
     ws.commit();
     retValue = true;
   }catch(Exception we){
     if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
       TAAuthorisation.LOG.error(
           "Exception in workspace when trying to update secured action: " + original, we);
     }
     ws.rollback();
     throw new TaException(we, "Failed trying to update secured action");
   }

   if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
     TAAuthorisation.LOG.info("<<updateSecuredAction(), return="+retValue);
   }

   return retValue;
 }
 
 /**  
  * Updates a limit in the database.
  *
  * @param          original An OSLimit back-end object, holding the original values.
  * @param          modified a TALimit value object, to apply modified values to the original object.
  * @return        boolean value indicating pass / fail
  */
 public static boolean updateLimit(OSLimit original,TALimit modified){
   if (TAAuthorisation.LOG.isInfoEnabled()){
     TAAuthorisation.LOG.info(">> updateLimit(OSLimit = "
         +original+", TALimit"+modified+")");
   }

   Boolean retValue = false;
   Workspace ws = Factory.createWorkspace();
   try{
     ws.lock(original);
     ws.commitLocks();
     original.setType(modified.getType());
     original.setValue(modified.getValue());
     ws.save(original);
     // The audit text shows the new type and value, plus the secured action when the limit has
     // one.
     SecurityEvent.LIMIT_UPDATE.logEvent("Type [" + original.getType() + 
         "] Value [" + original.getValue() + "]" + getSecuredActionForEvent(original), ws);
     ws.commit();
     retValue = true;
   }catch(Exception we){
       if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
         TAAuthorisation.LOG.error(
             "Exception in workspace when trying to update limit: " + original, we);
       }
       ws.rollback();
       throw new TaException(we, "Failed trying to update limit");
   }

   if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
     TAAuthorisation.LOG.info("<<updateLimit(), return="+retValue);
   }

   return retValue;
 }
 
 /**  
  * Update an existing user on the database.
  *
  * @param          original An OSUser back-end object, holding the original user details.
  * @param          modified a TAUser value object, holding modified values for the user.
  * @return        boolean value indicating pass / fail status.
  */
  public static boolean updateUser(OSUser original,TAUser modified){
    
   if (TAAuthorisation.LOG.isInfoEnabled()){
     TAAuthorisation.LOG.info(">> updateUser(OSUser = "+original+", TAUser "+modified+" )");
   }
   
   TAAuthorisation.validateUpdateUser(original, modified);

   Workspace ws = Factory.createWorkspace();
   boolean retValue;
   try{
     ws.lock(original);
     ws.commitLocks();
     original.setPartitionID(modified.getPartitionID());
     original.setChangePasswordNextLogon(modified.isChangePasswordNextLogon());
     original.setExternalUser(modified.isExternalUser());
     original.setPwExpires(modified.isPwExpires());
     original.setUserEnabled(modified.isUserEnabled());
     original.setWorkflowEnabled(modified.isWorkflowEnabled());
     original.setDepartment(modified.getDepartment());
     original.setPassword(modified.getPassword());
     original.setJobTitle(modified.getJobTitle());
     original.setUpperName(modified.getUpperName());
     original.setUserID(modified.getUserID());
     original.setName(modified.getName());
     original.setUserCreated(modified.getUserCreated());
     original.setPwChanged(modified.getPwChanged());
     original.setLastLogoff(modified.getLastLogoff());
     original.setLastLogon(modified.getLastLogon());
     original.setMaxInactiveDays(modified.getMaxInactiveDays());
     original.setPwDays(modified.getPwDays());
     original.setUnsuccessful(modified.getUnsuccessful());
     original.setLanguage(modified.getLanguage());
     original.setTimeZone(modified.getTimezone());
     original.setIsDeleted(modified.isDeleted());
     original.setAttempts(modified.getAttempts());
     original.setEmailAddress(modified.getEmailAddress());
     original.setTelephoneNo(modified.getTelephoneNo());
     ws.save(original);
     SecurityEvent.USER_UPDATE.logEvent(original.getUserID(), ws);
     ws.commit();
     retValue = true;
   }catch(Exception we){
     if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
       TAAuthorisation.LOG.error("Exception in workspace when trying to update user: " + original);
     }
     ws.rollback();
     throw new TaException(we, "Failed trying to update user");
   }

   if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
     TAAuthorisation.LOG.info("<<updateUser(), return="+retValue);
   }

   return retValue;
  }
  
  /**  
   * Updates the details of an existing user profile.
   *
   * @param          original An OSUserProfile back-end object, holding the original values.
   * @param          modified a TAUserProfile value object, with modified values for applying to the original value object.
   * @return        boolean value indicating pass / fail
   */
  public static boolean updateUserProfile(OSUserProfile original,TAUserProfile modified) {
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> updateUserProfile(OSUserProfile "+original+", TAUserProfile "+modified+")");
    }

    Workspace ws = Factory.createWorkspace();
    boolean retValue;
    try{
      ws.lock(original);
      ws.commitLocks();
      original.setDescription(modified.getDescription());
      original.setName(modified.getName());
      original.setTimeZone(modified.getTimezone());
      original.setIsDeleted(modified.isDeleted());
      original.setWorkflowEnabled(modified.isWorkflowEnabled());
      original.setEmailAddress(modified.getEmailAddress());
      original.setTelephoneNo(modified.getTelephoneNo());
      ws.save(original);
      SecurityEvent.USER_PROFILE_UPDATE.logEvent(original.getName(), ws);
      ws.commit();
      retValue = true;
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to update user profile: " + original, we);
      }
      ws.rollback();
      throw new TaException(we, "Failed trying to update user profile");
    }
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<updateUserProfile(), return="+retValue);
    }
    return retValue;  
  }

  /**  
   * Updates an existing group.
   *
   * @param          original An OSGroup back-end object, with original details.
   * @param          modified a TAGroup value object. Update original with modifications.
   * @return        boolean value indicating pass / fail
   */
  public static boolean updateGroup(OSGroup original,TAGroup modified){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> updateGroup(dtoGroup = "+modified+")");
    }

    Workspace ws = Factory.createWorkspace();
    boolean retValue;
    try{
      ws.lock(original);
      ws.commitLocks();
      
      // Both change flags must be computed before the setters below overwrite original. If they
      // ran afterwards, original would already equal modified, both flags would be false and
      // nothing would cascade.
      boolean partitionChanged = partitionChanged(original,modified);
      boolean managedTypeChanged = original.getManagesSecurity() != modified.isManagesSecurity() || original.getManagesWorkflow() != modified.isManagesWorkflow();
      
      original.setDescription(modified.getDescription());
      original.setName(modified.getName());
      original.setType(modified.getType());
      original.setIsDeleted(modified.isDeleted());
      original.setPartitionID(modified.getPartitionID());
      original.setManagesSecurity(modified.isManagesSecurity());
      original.setManagesWorkflow(modified.isManagesWorkflow());
      original.setCanAccessAll(modified.isAccessAll());
      
      // Cascades only when the partition or a managed flag changed. Each child group is updated
      // recursively with the parent's partition, access-all and managed flags. Each recursive call
      // opens and commits its own workspace, so children are committed before this group's commit,
      // and a later failure here does not undo them.
      if(partitionChanged || managedTypeChanged){
        for( OSGroup childOriginal : getGroupsInGroup(original) ){
          TAGroup childModified = new TAGroup(childOriginal);
          childModified.setPartitionID(modified.getPartitionID());
          childModified.setAccessAll(modified.isAccessAll());
          childModified.setManagesSecurity(modified.isManagesSecurity());
          childModified.setManagesWorkflow(modified.isManagesWorkflow());
          updateGroup(childOriginal,childModified);
        }
        // Only workflow-managing groups force their users into the group's partition. Each user
        // goes through updateUser, which commits separately and may run the license check.
        if(modified.isManagesWorkflow()){
          Set<OSUser> allRelatedUsers = new HashSet<OSUser>();
          // The first call includes supervisors as well as members; the second adds members. The
          // Set keeps a user who appears in both from being updated twice.
          allRelatedUsers.addAll(getUsersInGroup(original, true, true, true));
          allRelatedUsers.addAll(getUsersInGroup(original, false, true, true));
          for( OSUser relatedUser : allRelatedUsers ){
            TAUser modifiedUser = new TAUser(relatedUser);
            modifiedUser.setPartitionID(modified.getPartitionID());
            updateUser(relatedUser,modifiedUser);
          }
        }
      }
      ws.save(original);
      SecurityEvent.GROUP_UPDATE.logEvent(original.getName(), ws);
      ws.commit();
      retValue = true;
    }catch(Exception we){
        LOG.error("Exception in workspace when trying to update group: " + original);
      ws.rollback();
      throw new TaException(we, "Failed trying to update group");
    }

    if( TAAuthorisation.LOG.isInfoEnabled() ){
      TAAuthorisation.LOG.info("<<updateGroup(), return="+retValue);
    }
    
    return retValue;
  }
  
  /**
   * A missing partition and partition id 0 count as the same shared state. Examples: original null
   * and new 5 gives true; original 3 and new 3 gives false; original null and new 0 gives false;
   * original 3 and new 0 gives true.
   */
  private static boolean partitionChanged(OSGroup original,TAGroup modified){
    boolean partitionChanged = false;
    OSPartition origPartition = original.getPartition();
    if ( (origPartition == null || origPartition.getId() == 0) 
        && modified.getPartitionID() != 0)
      partitionChanged = true;
    else if (origPartition != null && origPartition.getId() != modified.getPartitionID())
      partitionChanged = true;
    return partitionChanged;
  }
  
  /**  
   * Updates an exisiting group profile.
   *
   * @param          original A OSGroupProfile back-end object, with original values.
   * @param          modified a TAGroupProfile value object, with modified values.
   * @return        boolean value indicating pass / fail
   */
  public static boolean updateGroupProfile(OSGroupProfile original,TAGroupProfile modified) {
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> updateGroupProfile(OSGroupProfile "+original+", TAGroupProfile "+modified+")");
    }
    Workspace ws = Factory.createWorkspace();
    boolean retValue;
    try{
      ws.lock(original);
      ws.commitLocks();
      original.setDescription(modified.getDescription());
      original.setName(modified.getName());
      original.setIsDeleted(modified.isDeleted());
      ws.save(original);
      SecurityEvent.GROUP_PROFILE_UPDATE.logEvent(original.getName(), ws);
      ws.commit();
      retValue = true;
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to update group profile: " + original, we);
      }
      ws.rollback();
      throw new TaException(we, "Failed trying to update Group profile");
    }
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<updateGroupProfile(), return="+retValue);
    }
    return retValue;
  }

  /**  
   * Adds a default group to a privilege holder.
   *
   * @param          privilegeHolder Holds the default group.
   * @param          defaultGroup the group to be set as the default.
   * @return        boolean value to indicate pass / fail
   */
  public static boolean addDefaultGroup(OSPrivilegeHolder privilegeHolder,OSGroup defaultGroup){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addDefaultGroup(OSPrivilegeHolder = "
          +privilegeHolder+", OSGroup = "+defaultGroup+")");
    }

    boolean retValue =false;
    // A default group is set only when none exists. An existing default is kept and false is
    // returned, with no event logged.
    if(privilegeHolder.getDefaultGroup() == null){
      privilegeHolder.setDefaultGroup(defaultGroup);
      retValue = true;
      SecurityEvent.DEFAULT_GROUP_ADD.logEvent(privilegeHolder.getName() + " / " + defaultGroup.getName());
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addGroupToGroup(), return="+retValue);
    }
    return retValue;
  }

  /**  
   * Removes a default group from a given privilege holder.
   *
   * @param          privilegeHolder the privilege holder holding the default group to remove.
   * @param          defaultGroup the group to be removed as default.
   * @return        boolean value - pass / fail
   */
  public static boolean removeDefaultGroup(OSPrivilegeHolder privilegeHolder,OSGroup defaultGroup){

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info(">> removeDefaultGroup(OSPrivilegeHolder = "
          +privilegeHolder+", OSGroup = "+defaultGroup+")");
    }
    boolean retValue =false;
    privilegeHolder.removeDefaultGroup(defaultGroup);
    SecurityEvent.DEFAULT_GROUP_REMOVE.logEvent(privilegeHolder.getName() + " / " + defaultGroup.getName());
    retValue = true;
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeDefaultGroup(), return="+retValue);
    }
    return retValue;
  }

  /**  
   * Removes a group from a user profile.
   *
   * @param          aGroup a group to remove.
   * @param          aUsrProfile the user profile which referenced the group.
   * @param          enumType possible enum values:1.user group which is a "head of department".
   * 2. or, and normal user group.
   * @return        boolean value indicating pass / fail
   */
  public static boolean removeGroupFromUserProfile(OSGroup aGroup,OSUserProfile aUsrProfile, TaEnum enumType){

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info(">> removeGroupFromUserProfile(OSGroup = "
          +aGroup+", OSUserProfile = "+aUsrProfile+")");
    }
    
    boolean retValue = false;
    if (enumType.getFullId() == TAAuthorisationSupport.USER_PROFILE_SUPERVISES){ // head of department group
      aUsrProfile.removeRelationship(aGroup, TAAuthorisationSupport.USER_PROFILE_SUPERVISES, true);
    }else{ // normal user group.
      aUsrProfile.removeRelationship(aGroup,TAAuthorisationSupport.USER_PROFILE_MEMBER_OF,true);
    }
    SecurityEvent.USER_PROFILE_GROUP_REMOVE.logEvent("Profile: " + aUsrProfile.getName() + 
        " Group: " + aGroup.getName());
    retValue = true;

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeGroupFromUserProfile(), return="+retValue);
    }    
    return retValue; 
  }
  
  /**  
   * Adds a group to the specified user profile.
   *
   * @param          aUsrProfile the user profile relating to the group.
   * @param          aGroup a group to add to the user profile.
   * @param          relType of enum value-head of department group, or normal user group.
   * @return        boolean value - pass / fail
   */
  public static boolean addGroupToUserProfile(OSUserProfile aUsrProfile, OSGroup aGroup, TaEnum relType){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addGroupToUserProfile(OSUserProfile = "
          +aUsrProfile+", OSGroup = "+aGroup+")");
    }
    
    boolean retValue =false;
    if (relType.getFullId() == TAAuthorisationSupport.USER_PROFILE_SUPERVISES){
      aUsrProfile.addRelationship(aGroup,TAAuthorisationSupport.USER_PROFILE_SUPERVISES,true);
    }else{
      aUsrProfile.addRelationship(aGroup,TAAuthorisationSupport.USER_PROFILE_MEMBER_OF,true);
    }
    
    SecurityEvent.USER_PROFILE_GROUP_ADD.logEvent("Profile: " + aUsrProfile.getName() + " Group: " + aGroup.getName());
    retValue = true;

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addGroupToUserProfile(), return="+retValue);
    }
    return retValue;
  }

  /**  
   * Removes a limit from a user profile.
   *
   * @param          osUsrProfile the user profile with the relevant limit.
   * @param          osLimit the limit to remove.
   * @return        boolean value to indicate pass / fail
   */
  public static boolean removeLimitFromUserProfile(OSUserProfile osUsrProfile,OSLimit osLimit){
  
    boolean retValue = false;
    Workspace ws = Factory.createWorkspace();
    try{
      
      ws.lock(osUsrProfile);
      ws.commitLocks();
      // Lazy reading is switched off for both sides while the in-memory list is edited, and
      // switched back on only after a successful commit.
      osUsrProfile.getLimits().setReadObjects(false);
      osLimit.getPrivileges().setReadObjects(false);
      osUsrProfile.getLimits().remove(osLimit);
      ws.save(osUsrProfile);
      SecurityEvent.USER_PROFILE_LIMIT_REMOVE.logEvent("Limit: " + osLimit.getType() + ":" + osLimit.getValue()+
          " UserProfile: " + osUsrProfile.getName()+ retrieveSecuredActionLoggingInformation(osLimit),ws);
      ws.commit();
      osUsrProfile.getLimits().setReadObjects(true);
      osLimit.getPrivileges().setReadObjects(true);
      retValue = true;
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to remove Limit From UserProfile: " + osUsrProfile, we);
      }
  
      ws.rollback();
      throw new TaException(we, "Failed to remove Limit From UserProfile");
    }
    
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeSaFromDtoGroupProfile(), return=" + retValue);
    }
  
    return retValue ;
  }
  
  /**  
   * Add a limit to a user profile.
   *
   * @param          osUsrProfile the user profile to receive the new limit.
   * @param          osLimit the limit to add.
   * @return        boolean value - pass / fail
   */
  public static boolean addLimitToUserProfile(OSUserProfile osUsrProfile,OSLimit osLimit){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addLimitToUserProfile(OSUserProfile = "+osUsrProfile+", OSLimit = "+osLimit+")");
    }

    boolean retValue = false;
    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(osUsrProfile);
      ws.commitLocks();
      osUsrProfile.getLimits().setNeedToRead(false);
      osLimit.getPrivileges().setNeedToRead(false);

      osUsrProfile.getLimits().add(osLimit);

      osLimit.getPrivileges().setNeedToRead(true);
      ws.save(osUsrProfile);
      
      SecurityEvent.USER_PROFILE_LIMIT_ADD.logEvent("Limit: " + osLimit.getType() + ":" + osLimit.getValue()+
          " UserProfile: " + osUsrProfile.getName()+ retrieveSecuredActionLoggingInformation(osLimit),ws);
      ws.commit();
      osUsrProfile.getLimits().setNeedToRead(true);

      retValue = true;

    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace to add limit to user profile: " + osUsrProfile, we);
      }

      ws.rollback();
      throw new TaException(we, "Failed to add limit to user profile");
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addLimitToUserProfile(), return="+retValue);
    }

    return retValue ;
  }

  /**  
   * Removes a user from a group profile.
   *
   * @param          osUsr an user to remove from the profile.
   * @param          osGrpProfile the group profile to remove the user from.
   * @param          relType the relationship type-can link, or head of group.
   * @return        boolean value indicating pass / fail
   */
  public static boolean removeUserFromGroupProfile(OSUser osUsr,OSGroupProfile osGrpProfile,TaEnum relType){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> removeUserFromGroupProfile(OSUser = "+osUsr+", OSGroupProfile = "+osGrpProfile+", relType = "+relType+")");
    }

    boolean retValue = false;

    if (relType.getFullId() == TAAuthorisationSupport.SUPERVISES_GROUP_PROFILE){ //head of department 
      osGrpProfile.removeRelationship(osUsr,TAAuthorisationSupport.SUPERVISES_GROUP_PROFILE,false);
      retValue = true;
    }else{
      osGrpProfile.removeRelationship(osUsr,TAAuthorisationSupport.USER_MEMBER_OF_GROUP_PROFILE,false);
      retValue = true;
    }
    
    SecurityEvent.GROUP_PROFILE_USER_REMOVE.logEvent("GroupProfile: " + osGrpProfile.getName() + 
        " User: " + osUsr.getUserID());

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeUserFromGroupProfile(), return="+retValue);
    }

    return retValue;
  }
  
  /**  
  * Removes a group from a group profile.
  *
  * @param          aGroup an a group to remove.
  * @param          oGrpProfile the group profile to remove it from.
  * @param          relType the relationship type - must be an enum of of type 'cam link group to group'.
  * @return        boolean value indicating pass / fail
  */
  public static boolean removeGroupFromGroupProfile(OSGroup aGroup,OSGroupProfile oGrpProfile,TaEnum relType){
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> removeGroupFromGroupProfile(OSUser = "+aGroup+", OSGroupProfile = "+oGrpProfile+", relType = "+relType+")");
    }
    
    boolean retValue = false;
    
    oGrpProfile.removeRelationship(aGroup,TAAuthorisationSupport.GROUP_MEMBER_OF,false);
    retValue = true;
    
    SecurityEvent.GROUP_PROFILE_GROUP_REMOVE.logEvent("GroupProfile: " + oGrpProfile.getName() + " Group: " + aGroup.getName());

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeGroupFromGroupProfile(), return="+retValue);
    }
    
    return retValue;
  }

  /**  
   * Adds a user to a group profile.
   *
   * @param          osUsr a user to add to the profile.
   * @param          osGrpProfile the group profile to add to.
   * @param          relType the relationship type-can link, or head of group.
   * @return        boolean value indicating pass / fail
   */
  public static boolean addUserToGroupProfile(OSUser osUsr,OSGroupProfile osGrpProfile,TaEnum relType){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addUserToGroupProfile(OSUser = "+osUsr+", OSGroupProfile = "+osGrpProfile+", relType = "+relType+")");
    }


    boolean retValue = false;

    if (relType.getFullId() == TAAuthorisationSupport.SUPERVISES_GROUP_PROFILE){
      osGrpProfile.addRelationship(osUsr,TAAuthorisationSupport.SUPERVISES_GROUP_PROFILE,false);
      retValue = true;
    }else{
      osGrpProfile.addRelationship(osUsr,TAAuthorisationSupport.USER_MEMBER_OF_GROUP_PROFILE,false);
      retValue = true;
    }
    
    SecurityEvent.GROUP_PROFILE_USER_ADD.logEvent("GroupProfile: " + osGrpProfile.getName() + 
        " User: " + osUsr.getUserID());
    
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addUserToGroupProfile(), return="+retValue);
    }

    return retValue;

  }

  /**  
   * Add a group to a group profile.
   *
   * @param          osGrp the group to add.
   * @param          osGrpProfile the profile to add the group to.
   * @param          relType the relationship type.
   * @return        boolean value indicating pass / fail
   */
  public static boolean addGroupToGroupProfile(OSGroup osGrp,OSGroupProfile osGrpProfile,TaEnum relType){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addGroupToGroupProfile(OSGroup = "+osGrp+", OSGroupProfile = "+osGrpProfile+", relType = "+relType+")");
    }


      boolean retValue = false;



      osGrpProfile.addRelationship(osGrp,TAAuthorisationSupport.GROUP_MEMBER_OF,false);
      retValue = true;
      
      SecurityEvent.GROUP_PROFILE_GROUP_ADD.logEvent("GroupProfile: " + osGrpProfile.getName() + 
          " Group: " + osGrp.getName());

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addGroupToGroupProfile(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Remove a Limit, from a group profile.
   *
   * @param          limit the limit to remove from the profile.
   * @param          groupProfile the group profile to remove from.
   * @return        boolean value - pass / fail
   */
  public static boolean removeLimitFromGroupProfile(OSGroupProfile groupProfile,OSLimit limit) {
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info(">> removeLimitLstFromGroupProfile(OSGroupProfile "+groupProfile+", OSLimit "+limit+")");
    }

    boolean retValue=false;

    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(groupProfile);
      ws.commitLocks();

      groupProfile.getLimits().setReadObjects(false);
      limit.getPrivileges().setReadObjects(false);
      groupProfile.getLimits().remove(limit);
      ws.save(groupProfile);
      SecurityEvent.GROUP_PROFILE_LIMIT_REMOVE.logEvent("GroupProfile: " + groupProfile.getName() + 
          " Limit: " + limit.getType()+":"+limit.getValue()+retrieveSecuredActionLoggingInformation(limit),ws);
      ws.commit();
      groupProfile.getLimits().setReadObjects(true);
      limit.getPrivileges().setReadObjects(true);
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to remove Limit from group profile: " + groupProfile, we);
      }

      ws.rollback();
      throw new TaException(we, "Failure to remove Limit from group profile");
    }

    // Reached only when no exception was thrown, so the method returns true or throws; it never
    // returns false.
    retValue = true;

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeLimitLstFromGroupProfile(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Adds a list of Limits to a group profile.
   *
   * @param          limits the list of limits to add.
   * @param          groupProfile the profile to add to.
   * @return        boolean value -pass / fail
   */
  public static boolean addLimitsToGroupProfile(OSGroupProfile groupProfile,List<OSLimit> limits) {
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info(
          ">> addLimitsToGroupProfile(OSGroupProfile "+groupProfile+", List<OSLimit> "+limits+")");
    }

    boolean retValue=false;

    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(groupProfile);
      ws.commitLocks();

      // Reading is switched off for the whole batch. Each limit's privilege list is switched off
      // only while that limit is added.
      groupProfile.getLimits().setNeedToRead(false);

      for(OSLimit limit : limits){

        limit.getPrivileges().setNeedToRead(false);
        groupProfile.getLimits().add(limit);
        SecurityEvent.GROUP_PROFILE_LIMIT_ADD.logEvent("GroupProfile: " + groupProfile.getName() + 
            " Limit: " + limit.getType()+":"+limit.getValue()+retrieveSecuredActionLoggingInformation(limit), ws);
        limit.getPrivileges().setNeedToRead(true);
      }

      // All additions and their events commit once, so a failure in any limit rolls back the whole
      // batch.
      ws.save(groupProfile);
      ws.commit();
      retValue = true;
      groupProfile.getLimits().setNeedToRead(true);
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace to add Limits to group profile: " + groupProfile, we);
      }

      ws.rollback();
      throw new TaException(we, "Failed to add Limits to group profile");
    }
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addLimitsToGroupProfile(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Removes a limit from a secured action.
   *
   * @param          limit the limit to remove.
   * @param          securedAction the secured action to remove it from.
   * @return        boolean value indicating pass / fail
   */
  public static boolean removeLimitFromSecuredAction(OSLimit limit, OSSecuredAction securedAction){
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> removeLimitFromSA(OSLimit "+limit+", OSSecuredAction "+securedAction+")");
    }

    boolean retValue = false;
    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(securedAction);
      ws.lock(limit);
      ws.commitLocks();
      securedAction.getLimits().setReadObjects(false);
      limit.getPrivileges().setReadObjects(false);
      securedAction.getLimits().remove(limit);
      // The limit is both unlinked and deleted in this one workspace, so it cannot outlive its
      // secured action.
      ws.delete(limit);

      ws.save(securedAction);
    
      SecurityEvent.LIMIT_DELETE.logEvent(securedAction.getName(), ws);
      ws.commit();

      securedAction.getLimits().setReadObjects(true);
      limit.getPrivileges().setReadObjects(true);

      retValue = true;
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error("Exception when trying to remove limit from secured action: " + securedAction);
      }
      ws.rollback();
      throw new TaException(we, "Failed to remove limit from secured action");
    }
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeLimitFromSA(), return="+retValue);
    }
    return retValue;
  }


  /**  
   * Removes a list of limits from a user.
   *
   * @param          user the user to have the limits remvoed.
   * @param          limits the list of limits to remove.
   * @return        boolean value -pass /fail
   */
  public static boolean removeLimitsFromUser(OSUser user,List<OSLimit> limits){
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info(">> removeLimitListFromUser(OSUser "+user+", List<OSLimit> "+limits+")");
    }

    boolean retValue = false;

    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(user);
      ws.commitLocks();

      user.getLimits().setNeedToRead(false);
      for(OSLimit limit : limits){
        limit.getPrivileges().setNeedToRead(false);
        user.getLimits().remove(limit);
        SecurityEvent.USER_LIMIT_REMOVE.logEvent("User: " + user.getUserID() + 
            " Limit: " + limit.getType()+":"+limit.getValue()+retrieveSecuredActionLoggingInformation(limit),ws);
        limit.getPrivileges().setNeedToRead(true);
      }
      ws.save(user);
      ws.commit();
      retValue = true;
      user.getLimits().setNeedToRead(true);

    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when removing Limit List From User: " + user, we);
      }

      ws.rollback();
      throw new TaException(we, "Failure when removing Limit List From User");
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeLimitListFromUser(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Adds a list of limits to a user.
   *
   * @param          user the user to add the limits to.
   * @param          limits the list of limits to add.
   * @return        boolean value indicating pass / fail
   */
  public static boolean addLimitsToUser(OSUser user, List<OSLimit> limits) {

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info(">> addLimitsToUser(OSUser "+user+", List<OSLimit> "+limits+")");
    }

    boolean retValue=false;

    Workspace ws = Factory.createWorkspace();
    // A null list does nothing: no lock and no event are taken, and the method returns false.
    if(limits != null){
      try{
        ws.lock(user);
        ws.commitLocks();
        user.getLimits().setNeedToRead(false);

        for(OSLimit limit : limits){
        
          limit.getPrivileges().setNeedToRead(false);
          user.getLimits().add(limit);
          SecurityEvent.USER_LIMIT_ADD.logEvent("User: " + user.getUserID() + 
              " Limit: " + limit.getType()+":"+limit.getValue()+retrieveSecuredActionLoggingInformation(limit),ws);
          limit.getPrivileges().setNeedToRead(true);
        }
        ws.save(user);
        ws.commit();
        user.getLimits().setNeedToRead(true);

        retValue = true;

      }catch(Exception we){
        if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
          TAAuthorisation.LOG.error(
              "Exception in workspace when trying to add limit to user: " + user, we);
        }

        ws.rollback();
        throw new TaException(we, "Failed when trying to add limit to user");
      }
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addLimitsToUser(), return="+retValue);
    }

    return retValue;
  }
  
  /**
   * Uses only the first secured action linked to the limit. With none, the result is an empty
   * string.
   */
  private static String getSecuredActionForEvent(OSLimit limit) {
    StringBuffer logOutput = new StringBuffer();
    if (!limit.getAction().isEmpty()){
      OSSecuredAction securedAction = limit.getAction().get(0);
      logOutput.append(" for SecuredAction:");
      logOutput.append(securedAction.getName());
    }

    return logOutput.toString();
  }
  

  
  /**  
   * Removes a user, from a given group.
   *
   * @param          user user to remove from the group.
   * @param          group the group which needs relieving of said user
   * @param          relType the relationship type-wether its an association relationship. parent group, or
   * a menber of the group.
   * @return        boolean value indicating pass / fail
   */
  public static boolean removeUserFromGroup(OSUser user, OSGroup group, TaEnum relType){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> removeUserFromGroup(OSUser = "+user+", OSGroup = "+group+", TaEnum = "+relType+")");
    }

    boolean retValue = false;

    if(relType.getFullId() == TAAuthorisationSupport.SUPERVISES_GROUP){
      group.removeRelationship(user,TAAuthorisationSupport.SUPERVISES_GROUP,false);
    }else{
      group.removeUser(user);
    }
    
    SecurityEvent.USER_GROUP_REMOVE.logEvent("User: " + user.getUserID() + " Group: " + group.getName());
    retValue = true;
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeUserFromGroup(), return="+retValue);
    }
    return retValue;
  }
  
  private static void validateRelationships(OSGroup parent, OSGroup child){
    List<OSGroup> relatedChildred = getGroupsInGroup(child);
    List<OSGroup> relatedParents = getParentGroups(child);
    Set<OSGroup> allRelated = new HashSet<OSGroup>();
    allRelated.addAll(relatedParents);
    allRelated.addAll(relatedChildred);
    for (OSGroup related : allRelated ){
      // Every group linked above or below child must agree with the new parent on partition,
      // access-all, manages-security and manages-workflow. Otherwise the link is refused with
      // MP_INCOMPATIBLE_STRUCTURE, naming the child, the conflicting group and the parent.
      if (BusinessEntityInternal.getPartitionID(related) != BusinessEntityInternal.getPartitionID(parent) ||
          related.getCanAccessAll() != parent.getCanAccessAll() ||
          related.getManagesSecurity() != parent.getManagesSecurity() ||
          related.getManagesWorkflow() != parent.getManagesWorkflow() ){
        Object[] info = new Object[3];
        info[0] = child.getName();
        info[1] = related.getName();
        info[2] = parent.getName();
        LocalizedMessage message = new LocalizedMessage("MP_INCOMPATIBLE_STRUCTURE", info);
        throw new TaException(message);
      }
    }
  }
  
  /**
   * Checks a user's existing member and supervisor groups against the target group. Only groups
   * that manage workflow or security take part in the checks. A plain group passes without any
   * comparison.
   */
  private static void validateRelationships(OSGroup group, OSUser user){
    List<OSGroup> memberGroups = TAAuthorisation.getGroupsMembersOf(user,TAAuthorisationSupport.USER_MEMBER_OF);
    List<OSGroup> supervisorGroups = TAAuthorisation.getGroupsMembersOf(user,TAAuthorisationSupport.SUPERVISES_GROUP);
    HashSet<OSGroup> allRelatedGroups = new HashSet<OSGroup>();
    allRelatedGroups.addAll(memberGroups);
    allRelatedGroups.addAll(supervisorGroups);
    int groupPartition = BusinessEntityInternal.getPartitionID(group);
    if (group.getManagesWorkflow()){ //any age group
      for (OSGroup related : allRelatedGroups){
        if (related.getManagesWorkflow() ){ //any age user
          if (groupPartition != BusinessEntityInternal.getPartitionID(related) ){
            Object[] info = new Object[3];
            info[0]=user.getUserID();
            info[1] = related.getName();
            info[2] = group.getName();
            LocalizedMessage message = new LocalizedMessage("MP_INCOMPATIBLE_DEPARTMENTS", info );
            throw new TaException(message);
          }
        }
        if (related.getManagesSecurity()){ //any servicing user
          // A security-managing related group may differ in partition only when the target group
          // is in partition 0.
          if (groupPartition != BusinessEntityInternal.getPartitionID(related) && groupPartition != 0 ){
            Object[] info = new Object[3];
            info[0]=user.getUserID();
            info[1] = related.getName();
            info[2] = group.getName();
            LocalizedMessage message = new LocalizedMessage("MP_INCOMPATIBLE_DEPARTMENTS", info );
            throw new TaException(message);
          }
        }
      }
    }
    if (group.getManagesSecurity()){ 
      for (OSGroup related : allRelatedGroups){
        if (related.getManagesSecurity() ){
          if (groupPartition != BusinessEntityInternal.getPartitionID(related) ){
            Object[] info = new Object[3];
            info[0]=user.getUserID();
            info[1] = related.getName();
            info[2] = group.getName();
            LocalizedMessage message = new LocalizedMessage("MP_INCOMPATIBLE_DEPARTMENTS", info );
            throw new TaException(message);
          }
        }
        if( related.getManagesWorkflow() ){ //any age group
          // Here the exemption is the other way round: a workflow-managing related group in
          // partition 0 may pair with a security group in any partition.
          if ( groupPartition != BusinessEntityInternal.getPartitionID(related)
              && BusinessEntityInternal.getPartitionID(related) != 0){
            Object[] info = new Object[3];
            info[0]=user.getUserID();
            info[1] = related.getName();
            info[2] = group.getName();
            LocalizedMessage message = new LocalizedMessage("MP_INCOMPATIBLE_DEPARTMENTS", info );
            throw new TaException(message);
          }
        }
      }
    }
  }
  
  public static boolean addUserToGroup(OSUser user, OSGroup group) {
    // With no type given, the user is added through the normal member path.
    return addUserToGroup(user,group,Factory.createEnumFullId(TAAuthorisationSupport.USER_MEMBER_OF));
  }
  /**  
   * Add a user to a group.
   *
   * @param          user the user to add to the group.
   * @param          group the group to add
   * @param          relType the relationship type-wether to add as a normal group, or supervisor, or member.
   * @return        boolean value indicating pass / fail
   */
  public static boolean addUserToGroup(OSUser user, OSGroup group, TaEnum relType){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addUserToGroup(OSUser = "+user+", OSGroup = "+group+", TaEnum = "+relType+")");
    }

    boolean retValue = false;
    
    // Validation runs before any change, so a refused user is left untouched.
    TAAuthorisation.validateRelationships(group, user);
    
    // Moves the user into the group's partition before linking. This update is committed on its
    // own by updateUser, so it stays even if the link step below throws.
    if( group.getManagesWorkflow() ){ // user needs to be same age as group
      TAUser voUser = new TAUser(user);
      voUser.setPartitionID(BusinessEntityInternal.getPartitionID(group));
      TAAuthorisation.updateUser(user, voUser);
    }

    // Only the two relationship types shown here are accepted; any other type throws without
    // linking. The partition move above has already been committed by then.
    if(relType.getFullId() == TAAuthorisationSupport.SUPERVISES_GROUP){
      group.addRelationship(user,TAAuthorisationSupport.SUPERVISES_GROUP,false);
    }else if(relType.getFullId() == TAAuthorisationSupport.USER_MEMBER_OF){
      group.addUser(user);
    }else{
      throw new TaException("Failed to add User to group, cannont add user to group with the relType " + relType.getFullId());
    }
    
    SecurityEvent.USER_GROUP_ADD.logEvent("User: " + user.getUserID() + " Group: " + group.getName());
    retValue = true;

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addUserToGroup(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * De-activates a user.
   *
   * @param          user the user to deactivate.
   * @return        boolean value indicating pass / fail
   */
  public static boolean deleteUser(OSUser user){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> deleteUser(User = " + user + ")");
    }

    boolean retValue = false;
    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(user);
      ws.commitLocks();
      // A delete is a soft delete: the row stays, marked deleted and disabled, with its account
      // status changed.
      user.setIsDeleted(true);
      user.setUserEnabled(false);
      TaEnum taEnum = Factory.createEnumFullId(TAAuthorisationSupport.ACCOUNT_DELETED);
      user.setAccountStatus(taEnum);
      ws.save(user);
      SecurityEvent.USER_DELETE.logEvent(user.getUserID(), ws);
      ws.commit();
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to delete user: " + user, we);
      }
      ws.rollback();
      throw new TaException(we, "Failed when trying to delete user");
    }

    // Runs only after the delete commit succeeds. It removes, by direct SQL in its own commit,
    // every link row where the user appears at either end. If this step fails, the user stays
    // marked deleted.
    TAAuthorisation.deleteNullLinks(user.getOid());

    retValue = true;

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<deleteUser(), return="+retValue);
    }
    return retValue;
  }

  /**  
   * Removes a list of limits from group.
   *
   * @param          group the group to remove the limits from.
   * @param          limits a list of limits to remove.
   * @return        boolean value indicating pass / fail
   */
  public static boolean removeLimitsFromGroup(OSGroup group,List<OSLimit> limits) {
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeLimitLstFromGroup(OSGroup "+group+", List<OSLimit>"+limits+")");
    }

    boolean retValue=false;

    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(group);
      ws.commitLocks();

      group.getLimits().setReadObjects(false);

      for(OSLimit limit : limits){
        limit.getPrivileges().setReadObjects(false);
        group.getLimits().remove(limit);
        SecurityEvent.GROUP_LIMIT_REMOVE.logEvent("Group: " + group.getName() + 
            " Limit: " + limit.getType()+":"+limit.getValue()+retrieveSecuredActionLoggingInformation(limit),ws);
        limit.getPrivileges().setReadObjects(true);
      }
      ws.save(group);
      ws.commit();

      group.getLimits().setReadObjects(true);
      retValue = true;
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to remove Limits from group: " + group, we);
      }

      ws.rollback();
      throw new TaException(we, "Failed when trying to remove Limits from group");
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<removeSaFromDtoGroup(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Add a limit to a secured action.
   *
   * @param          securedAction the secured action to add the limit to.
   * @param          limit the limit to add.
   * @return        boolean value indicating pass / fail
   */
  public static boolean addLimitToSecuredAction(OSSecuredAction securedAction,OSLimit limit){
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addLimitToSecuredAction(OSSecuredAction "+securedAction+", OSLimit"+limit+")");
    }

    boolean retValue = false;
    
    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(securedAction);
      ws.lock(limit);
      ws.commitLocks();
      securedAction.getLimits().setNeedToRead(false);
      limit.getPrivileges().setNeedToRead(false);
      securedAction.getLimits().add(limit);
      ws.save(limit);
      ws.save(securedAction);
      
      SecurityEvent.SECURED_ACTION_LIMIT_ADD.logEvent("SecuredAction: " + securedAction.getName() + 
          " Limit: " + limit.getType()+":"+limit.getValue(), ws);
      ws.commit();
      securedAction.getLimits().setNeedToRead(true);
      limit.getPrivileges().setNeedToRead(true);
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to add limit to secured action: " + securedAction, we);
      }

      ws.rollback();
      throw new TaException(we, "Failed when trying to add limit to secured action");
    }
    retValue = true;
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addLimitsToDtoSecuredAction(), return="+retValue);
    }

    return retValue;
  }

  public static boolean addLimitToSecuredAction(OSSecuredAction securedAction,TALimit taLimit){
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addLimitToSecuredAction(OSSecuredAction "+securedAction+", TALimit"+taLimit+")");
    }

    boolean retValue = false;
    OSLimit limit = (OSLimit) Factory.create(OSLimit.CLASSID);
    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(securedAction);
      ws.commitLocks();
      securedAction.getLimits().setNeedToRead(false);
      limit.setType(taLimit.getType());
      limit.setValue(taLimit.getValue());
      securedAction.getLimits().add(limit);
      ws.save(limit);
      ws.save(securedAction);
      SecurityEvent.LIMIT_CREATE.logEvent("Limit: " + limit.getType() + ":" + limit.getValue(), ws);
      SecurityEvent.SECURED_ACTION_LIMIT_ADD.logEvent("SecuredAction: " + securedAction.getName() + 
          " Limit: " + limit.getType()+":"+limit.getValue(), ws);
      ws.commit();
      securedAction.getLimits().setNeedToRead(true);
      limit.getPrivileges().setNeedToRead(true);
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to add limit to secured action: " + securedAction, we);
      }

      ws.rollback();
      throw new TaException(we, "Failed when trying to add limit to secured action");
    }
    retValue = true;
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addLimitsToDtoSecuredAction(), return="+retValue);
    }

    return retValue;
  }

  
  /**  
   * Add a list of limits to a group.
   *
   * @param          group the group to add the limits to.
   * @param          limits a list of Limits to add to the group.
   * @return        boolean value indicating pass / fail
   */
  public static boolean addLimitsToGroup(OSGroup group,List<OSLimit> limits) {
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addLimitsToGroup(OSGroup "+group+", List<OSLimit>"+limits+")");
    }

    boolean retValue = false;

    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(group);
      ws.commitLocks();
      group.getLimits().setNeedToRead(false);

      for(OSLimit limit : limits){

        limit.getPrivileges().setNeedToRead(false);
        group.getLimits().add(limit);
        SecurityEvent.GROUP_LIMIT_ADD.logEvent("Group: " + group.getName() + 
            " Limit: " + limit.getType()+":"+limit.getValue()+retrieveSecuredActionLoggingInformation(limit), ws);
        limit.getPrivileges().setNeedToRead(true);
      }

      ws.save(group);
      ws.commit();
      group.getLimits().setNeedToRead(true);
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to add limits to group: " + group, we);
      }

      ws.rollback();
      throw new TaException(we, "Failed when trying to add limits to group");
    }
    retValue = true;

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addLimitsToGroup(), return="+retValue);
    }
    return retValue;
  }
  
  /**
   * Text appended to limit audit entries. It is an empty string when no secured action is found.
   */
  private static String retrieveSecuredActionLoggingInformation(OSLimit limit){
    String securedActionName ="";
    OSSecuredAction securedActionForLimit = getSecuredActionForLimit(limit);
    if(securedActionForLimit!=null){
      securedActionName = ": Secured Action: " + securedActionForLimit.getName(); 
    }
    return securedActionName;
  }

  /**  
   * Removes a group from a group.
   *
   * @param          parent parent group
   * @param          child child group
   * @return        boolean value indicating pass / fail
   */
  public static boolean removeGroupFromGroup(OSGroup parent, OSGroup child){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> removeGroupFromGroup(OSGroup = "+parent+", OSGroup = "+child+")");
    }
    boolean retValue = false;

    parent.removeGroup(child);
    
    SecurityEvent.GROUP_UNLINK_SUB_GROUP.logEvent("Parent: " + parent.getName() + " Child: " + child.getName());

    retValue = true;

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<< removeGroupFromGroup(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Link a group to another group.
   *
   * @param          parent group to accept the child group.
   * @param          child to be added.
   * @return        boolean value indicating wether the operation is succesful or not.
   */
  public static boolean addGroupToGroup(OSGroup parent,OSGroup child){
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> addGroupToGroup(OSGroup = "+parent+", OSGroup = "+child+")");
    }
    boolean retValue=false;
    Workspace ws = Factory.createWorkspace();
    try{
      // Validation runs inside the try block, so an incompatible structure is also reported as
      // "Failed when trying to add group to group."
      TAAuthorisation.validateRelationships(parent, child);
      ws.lock(parent);
      ws.lock(child);
      ws.commitLocks();
      
      // The child takes the parent's partition and flags before it is linked. This keeps the
      // invariant checked by validateRelationships: linked groups share these four values.
      child.setPartitionID(BusinessEntityInternal.getPartitionID(parent));
      child.setCanAccessAll(parent.getCanAccessAll());
      child.setManagesSecurity(parent.getManagesSecurity());
      child.setManagesWorkflow(parent.getManagesWorkflow());
      ws.save(child);
      
      OSPrivilegeHolderLink relationship = Factory.create(OSPrivilegeHolderLink.class);
      // The link runs from the child to the parent. getParentGroups relies on this direction and
      // reads the parent from the link's to-holder.
      relationship.setRelType(Factory.createEnumFullId( TAAuthorisationSupport.GROUP_MEMBER_OF ));
      relationship.getToHolder().add(parent);
      relationship.getFromHolder().add(child);
      ws.save(relationship);
      ws.save(child);
      ws.save(parent);
      SecurityEvent.GROUP_LINK_SUB_GROUP.logEvent(child.getName() + " linked as a sub group of " +
          parent.getName(), ws);
      ws.commit();
      retValue = true;
    }catch(Exception e){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to add group to group: " + parent.getName() + child.getName(), e);
      }

      ws.rollback();
      throw new TaException(e, "Failed when trying to add group to group.");
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<addGroupToGroup(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Deletes a list of limits.
   * For deleting a single limit from the database, pass in a list of one.
   *
   * @param          limitsList the list of limits to delete.
   * @return        boolean value indicating pass / fail.
   */
  public static boolean deleteLimits(List<OSLimit> limitsList) {
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> deleteLimits(list = "+limitsList+")");
    }

    boolean retValue = false;
    Workspace ws = Factory.createWorkspace();
    retValue = false;
    try{
      // Each limit is locked and its lock committed one at a time. Deletes and events share the
      // workspace and commit together at the end, so a failure rolls back every deletion.
      for( OSLimit osLimit : limitsList ) {
        ws.lock(osLimit);
        ws.commitLocks();
        ws.delete(osLimit);
        ws.save(osLimit);
        SecurityEvent.LIMIT_DELETE.logEvent(osLimit.getType(), ws);
      }
      ws.commit();
      retValue = true;
    }catch(Exception we){
      if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
        TAAuthorisation.LOG.error(
            "Exception in workspace when trying to delete limits: " + limitsList, we);
      }

      ws.rollback();
      throw new TaException(we, "Failed when trying to delete limits");
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
      TAAuthorisation.LOG.info("<<deleteLimits(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Returns a list of limits for a given secured action.
   *
   * @param          osSa the secured action to return the list of limits for.
   * @return        a List of limits for the given secured action.
   */
  public static List<OSLimit> getLimitsForSecuredAction(OSSecuredAction osSa){
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getLimitsForSecuredAction(OSSecuredAction = "+osSa+")");
    }

    osSa.getLimits().setNeedToRead(true);

    return osSa.getLimits().toList();
  }

  /**  
   * Get the secured action that has a given limit.
   *
   * @param          Limit the Limit to check for.
   * @return        OSSecuredAction - that has the given limit.
   */
  public static OSSecuredAction getSecuredActionForLimit(OSLimit Limit) {
    if (TAAuthorisation.LOG.isInfoEnabled()) {
      TAAuthorisation.LOG.info(">> getSecuredActionForLimit(OSLimit = "+Limit+")");
    }

    // Takes the first action only, and expects the limit to have at least one.
    OSSecuredAction securedAction = Limit.getAction().get(0);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<< getSecuredActionForLimit(), return="+securedAction);
    }

    return securedAction;
  }

  /**  
   * Returns a list of parent groups for a given user.
   *
   * @param          osUsr the user to return the parent groups for.
   * @param          supervisors Indicates to return parent groups where the user is a supervisor.
   * @return        a List of parent groups.
   */
  public static List<OSGroup> getParentGroupsForUser(OSUser osUsr,boolean supervisors) {
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getParentGroupsForUser(OSUser = "+osUsr+", supervisor "+supervisors+")");
    }

    List<OSGroup> retValue = new ArrayList<OSGroup>();
    ListHolder boList = new ListHolder();

    if (supervisors){
      osUsr.getRelationships(OSGroup.CLASSID,TAAuthorisationSupport.SUPERVISES_GROUP,true, boList);
      retValue = boList.getValue();
    }else{
      osUsr.getRelationships(OSGroup.CLASSID,TAAuthorisationSupport.USER_MEMBER_OF,true, boList);
      retValue = boList.getValue();
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getParentGroupsForUser(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Retrieve a list of users which are allocated to a given group profile.
   *
   * @param          osGrpProfile Get the list of users for this group profile.
   * @param          supervisors Indicates to return users that or supervisors to this profile.
   * @return        List of users in the given group profile..
   */
  public static List<OSUser> getUsersInGroupProfile(OSGroupProfile osGrpProfile,boolean supervisors,boolean showExternalUsers,boolean showDisabledUsers){
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getUsersInGroupProfile(OSGroupProfile = "+osGrpProfile+", supervisors = "+supervisors+", showExternalUsers = "+showExternalUsers+")");
    }

    List<OSUser> retValue = new ArrayList<OSUser>();

    // Supervisors come before members in the result, and a user holding both links appears twice.
    if (supervisors){
      retValue.addAll(TAAuthorisationSupport.getUsersinDepartmentProfile(osGrpProfile,TAAuthorisationSupport.SUPERVISES_GROUP_PROFILE,showExternalUsers, showDisabledUsers));
    }
    retValue.addAll(TAAuthorisationSupport.getUsersinDepartmentProfile(osGrpProfile,TAAuthorisationSupport.USER_MEMBER_OF_GROUP_PROFILE, showExternalUsers, showDisabledUsers));

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getUsersInGroupProfile(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Retrieve a list of Limits for a given user profile.
   *
   * @param          usrProfile get limits for this given user profile.
   * @return        List of Limits.
   */
  public static List<OSLimit> getLimitsForUserProfile(OSUserProfile usrProfile) {
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getLimitsForUserProfile(OSUserProfile "+usrProfile+")");
    }

    usrProfile.getLimits().setNeedToRead(true);

    List<OSLimit> retValue = usrProfile.getLimits().toList();

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getLimitsForUserProfile(), return="+retValue);
    }

    return retValue;
  }

  /**  
  * Get parent groups for a given user profile.
  *
  * @param          osUsrProfile the user profile to get parent groups for.
  * @param          supervisors returns the groups where the user is a supervisor. if false, or all types of users are returned.
  * @return        List of parentGroups.
  */
  public static List<OSGroup> getGroupsForUserProfile(OSUserProfile osUsrProfile,boolean supervisors) {
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getParentGroupsForUserProfile(OSUserProfile = "+osUsrProfile+", supervisors = "+supervisors+")");
    }

    List<OSGroup> retValue = new ArrayList<OSGroup>();
    ListHolder boList = new ListHolder();

    if (supervisors){
      
      osUsrProfile.getRelationships(OSGroup.CLASSID,TAAuthorisationSupport.USER_PROFILE_SUPERVISES,true, boList);
      retValue.addAll(boList.getValue());
    }

    // In supervisor mode, results from both relationship queries are appended into the same list.
    osUsrProfile.getRelationships(OSGroup.CLASSID,TAAuthorisationSupport.USER_PROFILE_MEMBER_OF,true, boList);
    retValue.addAll(boList.getValue());

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getParentGroupsForUserProfile(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Performs a query of all secured actions, and is able to apply a restriction using 
   * the where string parameter.
   *
   * @param          where, this string can be used to apply a search restriction to the query.
   * @return        a list of OSSecuredAction's, filtered by the where parameter.
   */
  public static List<OSSecuredAction> findSecuredActions(String where){
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getSecuredActions(String "+where+")");
    }

    List<OSSecuredAction> retValue = null;
    Query<OSSecuredAction> qry = Factory.createQuery(OSSecuredAction.CLASSID, "t0");
    // With a null filter, all secured actions are returned and inheritance is not restricted.
    if( where !=null ) {
      qry.addWhere(where);
      qry.setRestrictInheritance(true);
    }
    qry.addOrder("name", Query.ASC);
    retValue = Workspace.query(qry);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getSecuredActions(), return="+retValue+" SA Objects");
    }

    return retValue;
  }

  /**  
   * Get a List of possible relationships between two privilege holders.
   *
   * @param          from the source privilege holder.
   * @param          to the destination, target privilege holder.
   * @return        a List filled with the relationship types.
   */
  public static List<TaEnum> getRelationships(OSPrivilegeHolder from, OSPrivilegeHolder to){
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getRelationships(OSPrivilegeHolder "+from+"OSPrivilegeHolder"+to+")");
    }
    
    List<TaEnum> retValue = new ArrayList<TaEnum>();
    
    // Matches links by the class id and index id of both oids, in the from-to direction only. The
    // reverse link is not returned.
    StringBuffer where = new StringBuffer();
    Query<OSPrivilegeHolderLink> qry = Factory.createQuery(OSPrivilegeHolderLink.CLASSID, "t0");
    where.append("C_OSPVHOLD_FROM");
    where.append(" = ");
    where.append(from.getOid().getClassId());
    where.append(" AND ");
    where.append("I_OSPVHOLD_FROM");
    where.append(" = ");
    where.append(from.getOid().getIndexId());
    where.append(" AND ");
    
    where.append("C_OSPVHOLD_TO");
    where.append(" = ");
    where.append(to.getOid().getClassId());
    where.append(" AND ");
    where.append("I_OSPVHOLD_TO");
    where.append(" = ");
    where.append(to.getOid().getIndexId());
    qry.addWhere(where.toString());
    
    List<OSPrivilegeHolderLink> privilegeHolderLinkList = Workspace.query(qry);
    
    for(OSPrivilegeHolderLink link : privilegeHolderLinkList){
      retValue.add(link.getRelType());
    }
    
    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getRelationships(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Get Available departments for a given group.
   *
   * @param          groupToBeAdded get available departments for this group.
   * @return        a List of available departments for the given group.
   */
  public static List<OSGroup> getAvailableDepartments(OSGroup groupToBeAdded){
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getAvailableDepartments(OSGroup "+groupToBeAdded+")");
    }

    List<OSGroup> superParentList= new ArrayList<OSGroup>();
    String typeAndStatus = " TYPE = 32288003 AND (ISDELETED is NULL OR ISDELETED = 0) ";
    // Candidates are limited to the shared partition 0 and the group's own partition.
    String partitioning = " AND PARTITIONID IN(0,"+ BusinessEntityInternal.getPartitionID(groupToBeAdded) + ") ";
    
    List<OSGroup> allGroups = TAAuthorisation.findGroups(typeAndStatus + partitioning);
    List<OSGroup> groups = TAAuthorisationSupport.getParentHierarchy(groupToBeAdded, null);

    // The contains check removes duplicates where the hierarchy reaches the same parent by more
    // than one path.
    for (OSGroup g : groups){
      if (!superParentList.contains(g)){
        superParentList.add(g);
      }
    }

    // Removes the group itself and every group above it, so the list offers no group that is
    // already an ancestor.
    allGroups.remove(groupToBeAdded);
    allGroups.removeAll(superParentList);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getAvailableDepartments(), return="+allGroups);
    }

    return allGroups; 
  }

  /**  
   * Farm queries out to this method for searching for users.
   *
   * @param          query restriction query string, passed as where clause to the object to add.
   * @return        All objects from the back-end matching the filter.
   */
  public static List<OSUser> findUsers(String query) {
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> findUsers(query = " + query + ")");
    }

    List<OSUser> retValue = null;
    Query<OSUser> qry = Factory.createQuery(OSUser.CLASSID, "t0");
    qry.addWhere(query);
    qry.setRestrictInheritance(true);
    qry.addOrder("name", Query.ASC);
    retValue = Workspace.query(qry);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<findUsers(), return="+retValue.size()+" Users");
    }

    return retValue;
  }

  /**  
   * Farm queries out to this method for searching for groups.
   *
   * @param          query restriction query string, passed as where clause to the object to add.
   * @return        All objects from the back-end matching the filter.
   */
  public static List<OSGroup> findGroups(String query) {

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> findGroups(query = " + query + ")");
    }

    List<OSGroup> retValue = null;
    Query<OSGroup> qry = Factory.createQuery(OSGroup.CLASSID, "t0");
    // A null filter returns every group; results are ordered by name either way.
    if( query !=null ) {
      qry.addWhere(query);
    }
    qry.setRestrictInheritance(true);
    qry.addOrder("name", Query.ASC);
    retValue = Workspace.query(qry);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<findGroups(), return="+retValue.size()+" Users");
    }

    return retValue;
  }

  /**  
   * Farm queries out to this method for searching for limits.
   *
   * @param          query restriction query string, passed as where clause to the object to add.
   * @return        All objects from the back-end matching the filter.
   */
  public static List<OSLimit> findLimits(String query) {

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> findGroups(query = " + query + ")");
    }

    List<OSLimit> retValue = null;
    Query<OSLimit> qry = Factory.createQuery(OSLimit.CLASSID, "t0");
    if( query !=null ) {
      qry.addWhere(query);
    }
    qry.setRestrictInheritance(true);
    qry.addOrder("value", Query.ASC);
    retValue = Workspace.query(qry);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<findGroups(), return="+retValue.size()+" Limits");
    }

    return retValue;
  }

  /**  
   * Get a list of Limits for a given user.
   *
   * @param          usr get a list of limits for this given user.
   * @return        List of Limits for the given user.
   */
  public static List<OSLimit> getLimitsForUser(OSUser usr) {
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getLimitsForUser(OSUser = "+usr+")");
    }

    usr.getLimits().setNeedToRead(true);

    List<OSLimit> retValue = usr.getLimits().toList();

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getLimitsForUser(), return="+retValue);
    }

   return retValue;
  }

  /**  
   * Get a List of Limits for a given group.
   *
   * @param          group get a list of limits for this group.
   * @return        a list of limits relating to the given group
   */
  public static List<OSLimit> getLimitsForGroup(OSGroup group) {
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getLimitsForGroup(OSGroup = "+group+")");
    }

    List<OSLimit> retValue = new ArrayList<OSLimit>();

    group.getLimits().setNeedToRead(true);

    // Copies into a new list, so the caller's changes do not touch the group's limit collection.
    for (int i=0;i< group.getLimits().size();i++) {
      OSLimit lmt = group.getLimits().get(i);
      retValue.add(lmt);
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getLimitsForUser(), return="+retValue);
    }

    return retValue;
  }
  
  /**  
   * Query to find the groups belonging to the given group.
   *
   * @param          group to search for groups in.
   * @return        a List of groups belonging to the provided group.
   */
  public static List<OSGroup> getGroupsInGroup(OSGroup group) {
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getGroupsInGroup(dtoGroup = "+group+")");
    }

    List<OSGroup> retValue = null;
    retValue = TAAuthorisationSupport.getDepartmentinDepartment(group, TAAuthorisationSupport.GROUP_MEMBER_OF);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getGroupsInGroup(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Returns a list of OSGroup objects that the user is a member, or supervisor of.
   *
   * @param          osusr user to get a list of groups for.
   * @param          relType the relationship type. Either getting the list of as a supervisor, or member.
   * @return        OSGroup - Can be a super user for, parentGroups of, auser, etc.
   */
  public static List<OSGroup> getGroupsMembersOf(OSUser osusr, long relType) {

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getGroupsMembersOf(OSUser = "+osusr+", relType = "+relType+")");
    }

    List<OSGroup> retValue = new ArrayList<OSGroup>();

    ListHolder lstHolder = new ListHolder();

    osusr.getRelationships(OSGroup.CLASSID,relType,true,lstHolder);

    for( Object member : lstHolder.getValue()){
      OSGroup group = (OSGroup) member;
      retValue.add(group);
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getGroupsMembersOf(), return="+retValue);
    }

    return retValue;
  }
  
  /**  
   * Return a List of users for the given back-end group.
   *
   * @param          group the group to get a list of users for.
   * @param          supervisors wether to return a list of supervisors. If true, return them.
   * @param         showExternalUsers should the list be filtered for  external users.
   * @return        List of  users in the current group.
   */
  public static List<OSUser> getUsersInGroup(OSGroup group,boolean supervisors,boolean showExternalUsers,boolean showDisabledUsers) {
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getUsersInGroup(OSGroup = "+group+", supervisors = "+supervisors+", showExternalUsers = "+showExternalUsers+")");
    }

    List<OSUser> retValue = new ArrayList<OSUser>();

    // Supervisors are listed before members when requested.
    if (supervisors){
      retValue.addAll(TAAuthorisationSupport.getUsersinDepartment(group,TAAuthorisationSupport.SUPERVISES_GROUP,showExternalUsers, showDisabledUsers));
    }
    // Members are always included, whatever the supervisors flag.
    retValue.addAll(TAAuthorisationSupport.getUsersinDepartment(group,TAAuthorisationSupport.USER_MEMBER_OF, showExternalUsers, showDisabledUsers));

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getUsersInGroup(OSGroup = "+group+", supervisors = "+supervisors+") -- Completed");
    }
    
    return retValue;
  }

  /**  
   * Return a List of parent groups for the provided group.
   *
   * @param          group the group to get the parent groups for.
   * @return        List of OSGroup's which contain the provided group deeper in the tree structure.
   */
  public static List<OSGroup> getParentGroups(OSGroup group) {

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getParentGroups(dtoGroup = "+group+")");
    }

    List<OSGroup> retValue = new ArrayList<OSGroup>();
    // A parent is the to-holder of each link leaving this group with the group-to-group type used
    // by addGroupToGroup.
    for (OSPrivilegeHolderLink candidate : group.getFrom().toList()) {
        if (candidate.getRelType().getFullId() == TAAuthorisationSupport.GROUP_MEMBER_OF) {
          retValue.add((OSGroup)candidate.getToHolder().get(0));
        }
      }

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getParentGroups(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Returns the system parameters.
   *
   * @return        OSSysParameters object containing the system parameters.
   */
  public static OSSysParameters getSystemParameters() {

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getSystemParameters()");
    }

    OSSysParameters retValue = null;
    // The created workspace is not kept; the query below runs through the static Workspace.query.
    Factory.createWorkspace();
    
    Query<OSSysParameters> qry = Factory.createQuery(OSSysParameters.CLASSID, "t0");
    List<OSSysParameters> results = Workspace.query(qry);  
    // Uses the first row only, so there must be at least one system parameters record.
    retValue = results.get(0);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getSystemParameters(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * This method checks if user is a member of a given group, or any sub-groups which may
   * belong to it.
   *
   * @param          group the group to check for the given user.
   * @param          user to check if a member, or found within the subgroups, of a given group.
   * @return        boolean indicating wether the given user is found as a member (or member in subgroups) the given group.
   */
  public static boolean isUserMemberOfGroup(OSGroup group,OSUser user,boolean showExternalUsers, boolean showDisabledUsers) {
    
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> isUserMemberOfGroup(dtoGroup = "+group+", dtoUser = "+user+", showExternalUsers = "+showExternalUsers+")");
    }
    
    boolean retValue = false;

    retValue = false;
    List<OSUser> usrList = TAAuthorisationSupport.getUsersinDepartment(group,TAAuthorisationSupport.USER_MEMBER_OF, showExternalUsers, showDisabledUsers);
   
    // Members are checked first; supervisors are queried only when the user is not found as a
    // member.
    if (usrList.contains(user)){      
      retValue=true;
    }else{      
      usrList = TAAuthorisationSupport.getUsersinDepartment(group,TAAuthorisationSupport.SUPERVISES_GROUP, showExternalUsers, showDisabledUsers);
      if (usrList.contains(user)){
        retValue = true;
      }
    }
   
    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<isUserMemberOfGroup(), return="+retValue);
    }
    return retValue;
  }

  /**  
   * Get back-end limits for a given group-profile
   *
   * @param          groupProfile the group-profile to get limits for.
   * @return        List of OSLimit's for the provided group-profile.
   */
  public static List<OSLimit> getLimitsForGroupProfile(OSGroupProfile groupProfile) {

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getLimitsForGroupProfile(OSGroupProfile = "+groupProfile+")");
    }

    List<OSLimit> retValue = new ArrayList<OSLimit>();

    groupProfile.getLimits().setNeedToRead(true);
    OSLimit lmt;
    for (int i=0;i< groupProfile.getLimits().size();i++) {
      lmt = groupProfile.getLimits().get(i);
      retValue.add(lmt);
    }

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getLimitsForGroupProfile(), return="+retValue);
    }

    return retValue;
  }

  /**  
   * Obtain all group profiles on the system.
   *
   * @return        List of OSGroupProfile's.
   */
  public static List<OSGroupProfile> getGroupProfiles() {

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getGroupProfiles()");
    }

    List<OSGroupProfile> retValue = null;
    Query<OSGroupProfile> qry = Factory.createQuery(OSGroupProfile.CLASSID, "t0");
    qry.addWhere("ISDELETED = 0 OR ISDELETED IS NULL");
    qry.setRestrictInheritance(true);
    qry.addOrder("name", Query.ASC);
    retValue = Workspace.query(qry);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<findGroups(), return="+retValue.size()+" Users");
    }

    return retValue;
  }

  /**  
   * Returns the default group held by a given privilege holder.
   *
   * @param          entity privilegeholder which may or may not have a default group.
   * @return        an OSGroup which contains the default group for the given privilege holder. null if no default group is found.
   */
  public static OSGroup getDefaultGroup(OSPrivilegeHolder entity){
    OSGroup retVal = null;
    // Returns null when the holder has no default group.
    if(entity.getDefaultGroup() != null ){
      retVal = entity.getDefaultGroup();
    }
    return retVal;
  }

  /**  
   * Retrieve all user-profiles stored on the back-end database.
   *
   * @return        all user-profiles stored on the system.
   */
  public static List<OSUserProfile> getUserProfiles() {

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getUserProfiles()");
    }

    List<OSUserProfile> retValue = null;
    Query<OSUserProfile> qry = Factory.createQuery(OSUserProfile.CLASSID, "t0");
    qry.addWhere("ISDELETED = 0 OR ISDELETED IS NULL");
    qry.setRestrictInheritance(true);
    qry.addOrder("name", Query.ASC);
    retValue = Workspace.query(qry);

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getUserProfiles(), return="+retValue.size()+" Users");
    }

    return retValue;
  }

  /**  
   * List of privilege holders that hold the given limit.
   *
   * @param          limit the limit to search privilege holders to check who has the given limit.
   * @return        List of privilege holders who have the given limit.
   */
  public static List<OSPrivilegeHolder> getPrivilegeHoldersOfLimit(OSLimit limit){

    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> getPrivilegeHoldersOfLimit()");
    }


    List<OSPrivilegeHolder> retValue = limit.getPrivileges().toList();

    if (TAAuthorisation.LOG.isEnabledFor(Level.ERROR)) {
      TAAuthorisation.LOG.info("<<getPrivilegeHoldersOfLimit(), return="+retValue.size()+" Privilege Holders");
    }

    return retValue;
  }

  /**  
   * Clear null links relating to the given Oid, from the database.
   *
   * @param          oid oid of the user to remove the links from.
   * @return        void - throws TAException if error occurs.
   */
  private static void deleteNullLinks(Oid oid) throws TaException{
    if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)){
      TAAuthorisation.LOG.info(">>deleteNullLinks(Oid oid)");
    }

    // The parentheses make the statement match the user's oid on either the from side or the to
    // side. AND binds tighter than OR, so each side pairs its index with its own class.
    String deleteStmt = "DELETE FROM TOSPRIVILEGEHOLDERLINK WHERE (I_OSPVHOLD_FROM = " + oid.getIndexId() + 
      " AND C_OSPVHOLD_FROM = " + oid.getClassId() + " OR I_OSPVHOLD_TO = " + oid.getIndexId() + 
      " AND C_OSPVHOLD_TO = " + oid.getClassId()+ ")";

    Workspace.executeAndCommitUpdate("Security",deleteStmt);
  }

  /**  
   * Create a new partition.
   *
   * @param          voPartition a TAPartition value object which represents the new partition. 
   * @return        The OSPartition back-end object of the new partition.
   */
  public static OSPartition createPartition(TAPartition voPartition) {
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> createParition(voPartition = "+voPartition+")");
    }

    Workspace ws = Factory.createWorkspace();
    OSPartition boPartition = Factory.create(OSPartition.class);
    
    try {
      boPartition.setEnabled(voPartition.isEnabled());
      boPartition.setId(voPartition.getId());
      boPartition.setName(voPartition.getName());
      boPartition.setProfile(voPartition.getProfile());
      ws.save(boPartition);
      SecurityEvent.PARTITION_CREATE.logEvent(boPartition.getName(), ws);
      ws.commit();
    } catch (Exception e) {
      if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
        TAAuthorisation.LOG.error(
            "A problem occurred when trying to create a partition: " + boPartition, e);
      }
      ws.rollback();
      throw new TaException(e, "Failed to create partition.");
    }

    if (TAAuthorisation.LOG.isInfoEnabled()) {
      TAAuthorisation.LOG.info("<< createParition(boPartition = "+boPartition+")");
    }

    return boPartition;
  }

  /**  
   * Update modifications to a partition.
   *
   * @param          original the original nack-end OS Object.
   * @param          modified a TAPartition object, encapsulating the relevant modifications.
   * @param          owner if an owner is assigned, this can contain it. Otherwise null.
   * @return        boolean value indicating pass / fail
   */
  public static boolean updatePartition(OSPartition original, TAPartition modified,OSPartition owner) {
    if (TAAuthorisation.LOG.isInfoEnabled()){
      TAAuthorisation.LOG.info(">> updatePartition(original = "+original+")");
    }
    
    // The previous owner is captured before setOwnerTo replaces it, so its alias cache can also be
    // refreshed.
    OSPartition originalOwner = original.getOwner();
    
    boolean retVal = false;
    Workspace ws = Factory.createWorkspace();
    try{
      ws.lock(original);
      ws.commitLocks();
      original.setEnabled(modified.isEnabled());
      original.setId(modified.getId());
      original.setName(modified.getName());
      original.setProfile(modified.getProfile());
      // A new owner is accepted only if the partition being updated is disabled, and the owner is
      // enabled and has no owner itself. This keeps ownership one level deep.
      if(owner != null){
        if(original.getEnabled()){
          throw new TaException("MP_OLD_PARTITION_MUST_BE_DISABLED");
        }
        if( !owner.getEnabled() ){
          throw new TaException("MP_NEW_PARTITION_MUST_BE_ENABLED");
        }
        if( owner.hasOwner() ){
          throw new TaException("MP_NEW_PARTITION_CANNOT_HAVE_OWNER");
        }
      }
      // Called even when owner is null, so passing null updates the ownership to none.
      original.setOwnerTo(owner, ws);
      ws.save(original);
      SecurityEvent.PARTITION_UPDATE.logEvent(original.getName(), ws);
      ws.commit();
      // Alias caches are refreshed only after the commit, for the new owner and the old one. A
      // rollback leaves both caches as they were.
      if(owner != null){
        PartitionAliases.CACHE.refreshAliasesForPartition(owner);
      }
      if(originalOwner != null){
        PartitionAliases.CACHE.refreshAliasesForPartition(originalOwner);
      }
    } catch (Exception e) {
      if (TAAuthorisation.LOG.isEnabledFor(Level.INFO)) {
        TAAuthorisation.LOG.error(
            "A problem occurred when trying to update a partition: " + original, e);
      }
      ws.rollback();
      throw new TaException(e, "Failed to update partition.");
    }
    retVal = true;
    
    return retVal;
  }
  
  /**
   * Audit event types written as OSEvent rows under the "Security" subsystem. The text is stored
   * in data3, and the item passed to logEvent is stored in data4.
   */
  private enum SecurityEvent{
    USER_CREATE("User added",101),
    USER_UPDATE("User updated",102),
    USER_DELETE("User deleted",103),
    USER_LIMIT_ADD("Added limit to user",104),
    USER_LIMIT_REMOVE("Removed limit from user",105),
    USER_GROUP_ADD("Added user to group",106),
    USER_GROUP_REMOVE("Removed user from group",107),
    
    LIMIT_CREATE("Limit added",111),
    LIMIT_UPDATE("Limit updated",112),
    LIMIT_DELETE("Limit deleted",113),

    SECURED_ACTION_CREATE("Secured action added",121),
    SECURED_ACTION_UPDATE("Secured action updated",122),
    SECURED_ACTION_DELETE("Secured action deleted",123),
    SECURED_ACTION_LIMIT_ADD("Added limit to secured action",124),
    SECURED_ACTION_LIMIT_REMOVE("Removed limit from secured action",125),

    GROUP_CREATE("Group added",131),
    GROUP_UPDATE("Group updated",132),
    GROUP_DELETE("Group deleted",133),
    GROUP_LINK_SUB_GROUP("Added sub group",134),
    GROUP_UNLINK_SUB_GROUP("Unlinked sub group",135),
    GROUP_LIMIT_ADD("Added limit to group",135),
    GROUP_LIMIT_REMOVE("Removed limit from group",136),

    PARTITION_CREATE("Partition created",141),
    PARTITION_UPDATE("Partition updated",142),

    DEFAULT_GROUP_ADD("Default group added",151),
    DEFAULT_GROUP_REMOVE("Default group removed",152),

    GROUP_PROFILE_CREATE("Group profile added",161),
    GROUP_PROFILE_UPDATE("Group profile updated",162),
    GROUP_PROFILE_USER_ADD("Added user to group profile",163),
    GROUP_PROFILE_USER_REMOVE("Removed user from group profile",164),
    GROUP_PROFILE_GROUP_ADD("Added group to group profile",165),
    GROUP_PROFILE_GROUP_REMOVE("Removed group from group profile",166),
    GROUP_PROFILE_LIMIT_ADD("Added limit to group profile",167),
    GROUP_PROFILE_LIMIT_REMOVE("Removed limit from group profile",168),

    USER_PROFILE_CREATE("User profile added",171),
    USER_PROFILE_UPDATE("User profile updated",172),
    USER_PROFILE_GROUP_ADD("Added group to user profile",181),
    USER_PROFILE_GROUP_REMOVE("Removed group from user profile",182),
    USER_PROFILE_LIMIT_ADD("Added limit to user profile",183),
    USER_PROFILE_LIMIT_REMOVE("Removed limit from user profile",184);
    

    private SecurityEvent(String action, long eventId) {
      this.action = action;
      this.eventId = eventId;
    }
    
    private final String action;
    private final long eventId;

    /**
     * Used by operations that have no workspace of their own, such as relationship adds and
     * removes. The event gets its own workspace and commit, so it is stored even if the caller's
     * later work fails. Errors are only logged.
     */
    public void logEvent(String item){
      try{
        Workspace ws = Factory.createWorkspace();
        logEvent(item, ws);
        ws.commit();
      } catch (Exception e) {
        TAAuthorisation.LOG.error("An exception occurred in logEvent.", e);
      }
    }
    
    /**
     * Saves the audit record in the caller's workspace, so it commits or rolls back together with
     * the change it describes. Any failure here, such as no current user or an unresolvable local
     * host, is only logged and never thrown, so auditing cannot abort the caller's operation.
     */
    public void logEvent(String item, Workspace ws){
      try{
        User usr = TaContext.getCurrentUser();
        String envName = Ta.getInstance().getApplication().getServiceHelper().getServiceManager()
            .getEnvironmentName();
        String hostName = InetAddress.getLocalHost().toString();

        OSEvent event = Factory.create(OSEvent.class);

        event.setEventId(eventId);
        event.setSubsystem("Security");
        // Builds the program name from the JVM home plus "\java.exe" and the application name. The
        // path is only descriptive and is never checked to exist.
        event.setProgramName(System.getProperty("java.home") +
            "\\java.exe" + " (" + Ta.getInstance().getApplication().getName() + ")");
        event.setClientHost(hostName);

        // Records the application's system date, not the wall clock.
        event.setClientTime(Ta.getSystemDate().toString());

        event.setUsername(usr.getUserId());

        event.setVmid(Ta.getInstance().getApplication().getVmid());

        event.setData0(envName);
        event.setData1(usr.getUserId());
        event.setData2(usr.getName());
        event.setData3(this.action);
        event.setData4(item);

        ws.save(event);
      } catch (Exception e) {
        TAAuthorisation.LOG.error("An exception occurred in logEvent.", e);
      }
    }
  }
}
