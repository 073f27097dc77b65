package com.brivelio.ta.security.datamove;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.datamove.DataMoveConfig;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.event.DataImportEvent;
import com.brivelio.ta.datamove.event.DataImportListener;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.AlreadyLockedException;
import com.brivelio.ta.persistence.resources.LockFailException;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.security.SecurityAdminHelper;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSPrivilegeHolder;
import com.brivelio.ta.security.bo.OSPrivilegeHolderLink;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.datamove.plugin.surrogatebofinder.SurrogateOSLimitFinder;
import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * @brief Event listener fired on datamove import. mostly this listener listens for security-related stuff.
 *
 */
public class SecurityDataImportListener implements DataImportListener {

    /**
     * One listener instance carries state from beforeImport through beforeCommit to afterImport,
     * so the phases must run in that order on the same instance.
     */
    private static final Logger logger =
            Logger.getLogger(LogUtils.loggerName(SecurityDataImportListener.class.getName()));

    // If the file was exported without users, then we need to keep track of the OSPrivilegeHolderLinks
    // so that we can restore them on an import when the privilege holder object is available in the workspace.
    // Therefore in the beforeImport step, retrieve the existing links from the database.
    // Focus on group and user as we are only worried about supporting security backup/restore.
    // The uniqueID and userID fields are used as the keys.

    // Department to member of/supervised by/ default groupId of
    // Assumed to be null if the file was exported with users.
    Map<String, List<String>> linksFromDeptToUsersMemberOf = null;
    /**
     * Key is the group uniqueID, value the distinct user IDs that supervise it; filled only for
     * files exported without users.
     */
    Map<String, List<String>> linksFromDeptToUsersSupervises = null;
    /**
     * Key is the group uniqueID, value the distinct user IDs for which that group is the default
     * group.
     */
    Map<String, List<String>> linksFromDeptToUsersDefaultGroup = null;

    // Mapping from limits without users to the users that OSRel the limits to.
    private Map<Oid, List<OSUser>> linksFromLimitsToUsers = null;


    /**
     * Snapshots existing links before the import replaces the stored objects, so they can be put
     * back afterwards.
     */
    @Override
    public void beforeImport(DataImportEvent dataImportEvent) {
        if(logger.isInfoEnabled()){
            logger.info(">>beforeImport(DataImportEvent dataImportEvent=" + dataImportEvent + ") - start");
        }

        // Check if the file in the data container has been exported without users - we need to remember who was
        // supervised by/ member of etc., but only if the file has been exported without users.
        boolean fileExportedWithoutUsers = hasImportFileBeenExportedWithoutUsers(dataImportEvent.getDataMoveContainer().getDataMoveConfig());

        // If the file was exported without users, then we need to keep track of some stuff:
        if (fileExportedWithoutUsers) {
            // Reads the current database links now, before the imported groups overwrite them.
            getLinksFromDepartmentToUsers();
        }

        // Now also establish which Object Privilege Holders are mapped to which Limits.
        // This must be done regardless of if the system has been exported with users included or not.

        // Get a listing of all limits with no users:
        List<Oid> limitOidsInFileWithoutUser = hasImportFileLimitsWithoutUsers(dataImportEvent.getDataMoveContainer());

        // Set a mapping of OIDs to the users currently linked to those limits.
        linksFromLimitsToUsers = getUsersForLimits(limitOidsInFileWithoutUser);

        if(logger.isInfoEnabled()){
            logger.info("<<beforeImport(DataImportEvent) - end");
        }
    }
    
    /**
     * True only when the configuration vetoes class id 1000, the id the export vetoes when users
     * are left out.
     */
    private boolean hasImportFileBeenExportedWithoutUsers(DataMoveConfig dataMoveConfig) {
        if(logger.isInfoEnabled()){
            logger.info("hasImportFileBeenExportedWithoutUsers(DataMoveConfig dataMoveConfig=" + dataMoveConfig + ") - start");
        }

        List vetoedClasses = dataMoveConfig.getBoVetoByClassId();
        // Relies on autoboxing, so the list must hold Integer values; a Long 1000 would not match.
        boolean returnboolean = vetoedClasses.contains(OSUser.CLASSID);

        if(logger.isInfoEnabled()){
            logger.info("hasImportFileBeenExportedWithoutUsers(DataMoveConfig) - end - return value=" + returnboolean);
        }
        
        return returnboolean;
    }

    /**
     * Builds three maps from group uniqueID to user IDs, one per link type: default group,
     * membership and supervision.
     */
    private void getLinksFromDepartmentToUsers()
    {
        if(logger.isInfoEnabled()){
            logger.info("getLinksFromDepartmentToUsers() - start");
        }

        // Store the ID field for the default links.
        linksFromDeptToUsersDefaultGroup = new HashMap<>();

        // Get all the default User Group links.
        Query qry = Factory.createQuery(OSPrivilegeHolderLink.CLASSID, "t0");
        // Default-group links point from the group to the user, the reverse of the two link types
        // below.
        qry.addWhere("RELTYPE", Query.EQUAL, Long.valueOf(OSPrivilegeHolderLink.E_REL_DEFAULT_GROUP));
        List<OSPrivilegeHolderLink> links = Workspace.query(qry);


        //now, using this big list, populate the default group mapping
        for (OSPrivilegeHolderLink link : links) {

            // Links missing either end are skipped; only the first holder on each side is used.
            if (link.getFromHolder().size() > 0 && link.getToHolder().size() > 0) {
                OSPrivilegeHolder toHolder = link.getToHolder().get(0);
                OSPrivilegeHolder fromHolder = link.getFromHolder().get(0);


                if ((toHolder instanceof OSUser) && (fromHolder instanceof OSGroup)) {
                    String userID = ((OSUser)toHolder).getUserID();
                    String deptID = ((OSGroup) fromHolder).getUniqueID();


                    // Each user ID appears at most once per group even when several links repeat
                    // the same pair.
                    if (!linksFromDeptToUsersDefaultGroup.containsKey(deptID)) {
                        linksFromDeptToUsersDefaultGroup.put(deptID, new LinkedList<String>());
                    }
                    List<String> usersForDept = linksFromDeptToUsersDefaultGroup.get(deptID);
                    if (!usersForDept.contains(userID)) {
                        usersForDept.add(userID);
                    }
                }
            }
        }



        // Membership links point from the user to the group.
        linksFromDeptToUsersMemberOf = new HashMap();

        Query qry1 = Factory.createQuery(OSPrivilegeHolderLink.CLASSID, "t0");
        qry1.addWhere(" RELTYPE = 32800002");
        List<OSPrivilegeHolderLink> links1 = Workspace.query(qry1);

        for (OSPrivilegeHolderLink link : links1) {

            if (link.getFromHolder().size() > 0 && link.getToHolder().size() > 0) {
                OSPrivilegeHolder toHolder = link.getToHolder().get(0);
                OSPrivilegeHolder fromHolder = link.getFromHolder().get(0);

                //Store the departments with users they are members of
                if ((fromHolder instanceof OSUser) && (toHolder instanceof OSGroup)) {
                    String userID = ((OSUser)fromHolder).getUserID();
                    String deptID = ((OSGroup) toHolder).getUniqueID();

                    if (!linksFromDeptToUsersMemberOf.containsKey(deptID)) {
                        linksFromDeptToUsersMemberOf.put(deptID, new LinkedList<String>());
                    }
                    List<String> usersForDept = linksFromDeptToUsersMemberOf.get(deptID);
                    if (!usersForDept.contains(userID)) {
                        usersForDept.add(userID);
                    }
                }
            }
        }


        // Supervision links also point from the user to the group.
        linksFromDeptToUsersSupervises = new HashMap();

        Query qry2 = Factory.createQuery(OSPrivilegeHolderLink.CLASSID, "t0");
        qry2.addWhere(" RELTYPE = 32800001");
        List<OSPrivilegeHolderLink> links2 = Workspace.query(qry2);

        for (OSPrivilegeHolderLink link : links2) {

            if (link.getFromHolder().size() > 0 && link.getToHolder().size() > 0) {
                OSPrivilegeHolder toHolder = link.getToHolder().get(0);
                OSPrivilegeHolder fromHolder = link.getFromHolder().get(0);

                //Store the departments with users they are supervised by
                if ((fromHolder instanceof OSUser) && (toHolder instanceof OSGroup)) {
                    String userID = ((OSUser)fromHolder).getUserID();
                    String deptID = ((OSGroup) toHolder).getUniqueID();

                    if (!linksFromDeptToUsersSupervises.containsKey(deptID)) {
                        linksFromDeptToUsersSupervises.put(deptID, new LinkedList<String>());
                    }
                    List<String> usersForDept = linksFromDeptToUsersSupervises.get(deptID);
                    if (!usersForDept.contains(userID)) {
                        usersForDept.add(userID);
                    }
                }
            }
        }

        if(logger.isInfoEnabled()){
            logger.info("getLinksFromDepartmentToUsers() - end");
        }
    }

    /**
     * Retrieves a list of all the limits without users in the XML file.
     * @param dataMoveContainer DataMoveContainer which contains all the attributes of th e file.
     */
    private List<Oid> hasImportFileLimitsWithoutUsers(DataMoveContainer dataMoveContainer){
        // Returns the stored matches of file limits whose user links must be kept: all limits when
        // users were vetoed, otherwise limits with no privileges or with no user among them.
        if(logger.isInfoEnabled()){
            logger.info("hasImportFileLimitsWithoutUsers(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ") - start");
        }

        // Determine if the file has been exported with or without users.
        boolean vetod = hasImportFileBeenExportedWithoutUsers(dataMoveContainer.getDataMoveConfig());

        List<Oid> limitsInFileWithoutUsers = new ArrayList<Oid>();

        //iterate across browsing through the document, and searching all limits for Privileges:
        for(TaBusinessEntity be: dataMoveContainer.getAllBusinessObjects()){
            // Only limits are inspected; other objects in the file are ignored.
            if(be instanceof OSLimit){

                // Retrieve the OSLimit:
                OSLimit osLimit = (OSLimit) be;


                // If users were vetoed or the OSLimit doesn't have privileges, track it by its surrogate
                if(vetod || osLimit.getPrivileges().size() == 0){
                    if(logger.isInfoEnabled()){
                        logger.info("vetod set up, or privileges = 0");
                    }

                    // Limits with no stored match are skipped, since there are no existing users
                    // to carry over.
                    Oid surrogateResultOiD = SurrogateOSLimitFinder.findSurrogateKeyMatch(osLimit);
                    if(surrogateResultOiD != null){
                        // A matching limit exists, so its users need to be tracked:
                        limitsInFileWithoutUsers.add(surrogateResultOiD);
                    }else{
                        if(logger.isInfoEnabled()){
                            logger.info("Could not find surrogate for: " + osLimit);
                        }
                    }
                }else{
                    // Set once any privilege holder on the limit is a user.
                    boolean hasUser = false;
                    Rel rel = osLimit.getPrivileges();

                    // Determine if its rel'd to any users:
                    for (int i = 0; i < rel.size(); i++) {
                        TaBusinessEntity privilege = rel.get(i);
                        if(privilege instanceof OSUser){
                            hasUser = true;
                            break;
                        }
                    }
                    // OK. If it isn't rel'd to any users, subsequently added it to the "with no users" list.
                    if(!hasUser){

                        if(logger.isInfoEnabled()){
                            logger.info("Inspected the rel for " + osLimit + " and couldn't find a user.");
                        }

                        Oid surrogateResultOiD = SurrogateOSLimitFinder.findSurrogateKeyMatch(osLimit);
                        if(surrogateResultOiD != null){
                            // A matching limit exists, so its users need to be tracked:
                            limitsInFileWithoutUsers.add(surrogateResultOiD);

                        }else{
                            if(logger.isInfoEnabled()){
                                logger.info("Could not find surrogate for: " + osLimit);
                            }
                        }
                    }
                }
            }
        }

        // Duplicates are possible if two limits in the file match the same stored limit;
        // getUsersForLimits then overwrites the earlier mapping with the same result.
        return limitsInFileWithoutUsers;
    }

    /**
     * Runs inside the import's workspace so that restored links are committed together with the
     * imported objects.
     */
    @Override
    public void beforeCommit(DataImportEvent dataImportEvent, Workspace ws) throws PersistenceException, BOException, AlreadyLockedException {


        if(logger.isInfoEnabled()){
            logger.info("beforeCommit(DataImportEvent dataImportEvent=" + dataImportEvent + ") - start");
        }

        // If the file was exported without user info, restore the membership, supervisor
        // and default group links between departments and users.
        boolean fileExportedWithoutUsers = hasImportFileBeenExportedWithoutUsers(dataImportEvent.getDataMoveContainer().getDataMoveConfig());

        // The link maps are only filled for files without users; restoring them when users were
        // included would touch maps that are still null.
        if (fileExportedWithoutUsers) {
            restoreLinksFromDepartmentToUsers(dataImportEvent.getDataMoveContainer(), ws);
        }

        if(logger.isInfoEnabled()){
            logger.info("beforeCommit(DataImportEvent) - end");
        }
    }

    /**
     * Recreates, for every imported group, the links recorded in beforeImport to users that still
     * exist; users no longer found are skipped.
     */
    private void restoreLinksFromDepartmentToUsers(DataMoveContainer dataMoveContainer, Workspace ws)
    throws PersistenceException, BOException, AlreadyLockedException {
        if(logger.isInfoEnabled()){
            logger.info("restoreLinksFromDepartmentToUsers(DataMoveContainer dataMoveContainer=" + dataMoveContainer + ", Workspace ws=" + ws + ") - start");
        }

        // Only groups present in the imported file get links restored.
        Set<BusinessEntity> allBOs = dataMoveContainer.getAllBusinessObjects();


        //Iterate through entites, searching for OSGroups to attach OSUsers
        for (TaBusinessEntity bo : allBOs) {
            if (bo instanceof OSGroup) {

                OSGroup department = (OSGroup) bo;


                // If the department has members to restore.
                if (linksFromDeptToUsersMemberOf.containsKey(department.getUniqueID())) {

                    //For each user member of that department ...
                    for (String userID : linksFromDeptToUsersMemberOf.get(department.getUniqueID())) {

                        // Look up the user
                        Query qryUser = Factory.createQuery(OSUser.CLASSID, "t0");
                        // Looks the user up by user ID, since the stored Oid is not kept in the
                        // map.
                        qryUser.addWhere("USERID", Query.EQUAL, userID);
                        List listUser = Workspace.query(qryUser);

                        // If the users exist
                        if (listUser.size() > 0) {
                            OSUser user = (OSUser) listUser.get(0);

                            // Both ends of the link are locked before the new link is saved.
                            ws.lock(department);
                            ws.lock(user);
                            ws.commitLocks();


                            // Membership link goes from the user to the group, matching how it was
                            // read.
                            OSPrivilegeHolderLink link1 = (OSPrivilegeHolderLink) Factory.create(OSPrivilegeHolderLink.CLASSID);
                            TaEnum relEnumType = Factory.createEnumFullId(OSPrivilegeHolderLink.E_REL_USER_MEMBEROF);
                            link1.setRelType(relEnumType);
                            link1.getFromHolder().add(user);
                            link1.getToHolder().add(department);

                            ws.save(link1);
                        }
                    }
                }
                //List the departments with users they are supervised by
                if (linksFromDeptToUsersSupervises.containsKey(department.getUniqueID())) {
                    //For each user
                    for (String userID : linksFromDeptToUsersSupervises.get(department.getUniqueID())) {

                        Query qryUser = Factory.createQuery(OSUser.CLASSID, "t0");
                        qryUser.addWhere("USERID", Query.EQUAL, userID);
                        List listUser = Workspace.query(qryUser);
                        if (listUser.size() > 0) {
                            OSUser user = (OSUser) listUser.get(0);
                            ws.lock(department);
                            ws.lock(user);
                            ws.commitLocks();


                            OSPrivilegeHolderLink link1 = (OSPrivilegeHolderLink) Factory.create(OSPrivilegeHolderLink.CLASSID);
                            // Supervision link also goes from the user to the group.
                            TaEnum relEnumType = Factory.createEnumFullId(OSPrivilegeHolderLink.E_REL_SUPERVISES);
                            link1.setRelType(relEnumType);
                            link1.getFromHolder().add(user);
                            link1.getToHolder().add(department);


                            ws.save(link1);
                        }
                    }
                }

                // List the departments with users they might default to.
                if (linksFromDeptToUsersDefaultGroup.containsKey(department.getUniqueID())) {
                    // Users with no stored match are silently skipped, as for the other link
                    // types.
                    for (String userID : linksFromDeptToUsersDefaultGroup.get(department.getUniqueID())) {
                        Query qryUser = Factory.createQuery(OSUser.CLASSID, "t0");
                        qryUser.addWhere("USERID", Query.EQUAL, userID);
                        List listUser = Workspace.query(qryUser);

                        // If the users exist
                        if (listUser.size() > 0) {
                            OSUser user = (OSUser) listUser.get(0);

                            ws.lock(department);
                            ws.lock(user);
                            ws.commitLocks();


                            OSPrivilegeHolderLink link1 = (OSPrivilegeHolderLink) Factory.create(OSPrivilegeHolderLink.CLASSID);
                            // Default-group links are rebuilt from the group to the user, matching
                            // the direction they were read in.
                            TaEnum relEnumType = Factory.createEnumFullId(OSPrivilegeHolderLink.E_REL_DEFAULT_GROUP);
                            link1.setRelType(relEnumType);
                            link1.getToHolder().add(user);
                            link1.getFromHolder().add(department);


                            ws.save(link1);
                        }
                    }

                }
            }
        }


        if(logger.isInfoEnabled()){
            logger.info("restoreLinksFromDepartmentToUsers(DataMoveContainer, Workspace) - end");
        }
	  }
    

    /**
     * Relinks users to limits in a separate workspace after the main import has committed.
     */
    @Override
    public void afterImport(DataImportEvent dataImportEvent) {

        if(logger.isInfoEnabled()){
            logger.info("afterImport(DataImportEvent dataImportEvent=" + dataImportEvent + ") - start");
        }

        try{
            // Set the users which map to the limits without users (Relationship must be built from limit side):
            relinkUsersWithLimits();

            // Runs after the relink so that it sees the restored limit privileges.
            SecurityAdminHelper.fixPrincipleInconsistencies();

            // Release the limit to users mappings once relinked.
            linksFromLimitsToUsers.clear();
        }catch(LockFailException lfe){
            // Lock failures are rethrown wrapped in the framework's exception, so the import
            // reports them.
            throw new TaException(lfe, lfe.getLocalizedMessage());
        }



        if(logger.isInfoEnabled()){
            logger.info("afterImport(DataImportEvent) - end");
        }
    }

    /**
     *  reinstate all the missing links again
     *
     * @throws LockFailException
     */
    private void relinkUsersWithLimits() throws LockFailException {
        // Locks every limit first, then adds the users and commits once, so either all limits are
        // relinked in this workspace or none are.
        if(logger.isInfoEnabled()){
            logger.info(">> relinkUsersWithLimits");
        }
        // Iterate through the keys in the privilege linkage map.
        Iterator<Oid> lockIterator = linksFromLimitsToUsers.keySet().iterator();

        // Reacquire and lock the keys.
        Workspace ws = Factory.createWorkspace();

        // lock all the desired limits.
        while(lockIterator.hasNext()){
            Oid limitOid = lockIterator.next();
            OSLimit osLimit = (OSLimit) Factory.create(limitOid);
            ws.lock(osLimit);
        }


        // All limit locks are acquired together before any changes are made.
        ws.commitLocks();

        // Set all the privileges for each of the limits that we've just imported/ locked:
        for (Oid limitOid : linksFromLimitsToUsers.keySet()) {
            if(logger.isInfoEnabled()){
                logger.info(">> relinking, limit:" + limitOid);
            }

            // We get the limit object, get the privileges list:
            OSLimit osLimit = (OSLimit) Factory.create(limitOid);
            // The users captured before the import are added back to the limit from the limit
            // side.
            List<OSUser> users = linksFromLimitsToUsers.get(limitOid);

            //We update the privileges for the limit:
            osLimit.getPrivileges().addAll(users);

            if(logger.isInfoEnabled()){
                logger.info(">> to users, users:" + LogUtils.getOids(users));
            }

            //save the limit
            ws.save(osLimit);
        }

        // Commit linking...
        ws.commit();

        if(logger.isInfoEnabled()){
            logger.info("<< relinkUsersWithLimits");
        }
    }


    /**
     * Get the users currently linked to each of the limits which were imported without associated users
     * @param limits oids of the limits
     */
    private Map<Oid, List<OSUser>> getUsersForLimits(List<Oid> limits) {
        // Maps each stored limit Oid to the users linked to it before the import; an empty list
        // means no users to restore.
        Map<Oid, List<OSUser>> mappings = new HashMap<Oid, List<OSUser>>();
        // for each limit, retrieve the users it is linked to
        for (Oid limitOid : limits) {
            // Reads the current stored state, which is why this has to run before the import
            // replaces the limit.
            OSLimit limit = (OSLimit) Factory.getObject(limitOid);

            Rel privileges = limit.getPrivileges();

            // Construct a list of the users linked to the limit:
            List<OSUser> osUsers = new ArrayList<OSUser>();

            // The privileges can contain OSUsers, Departments, and any other privilege holder;
            // only the OSUsers are kept.
            for (int i = 0; i < privileges.size(); i++) {
                TaBusinessEntity be = privileges.get(i);

                 if(be instanceof OSUser){
                     osUsers.add((OSUser) be);
                 }
            }
            // A limit listed twice simply overwrites its own entry with the same users.
            mappings.put(limitOid, osUsers);
        }

        return mappings;
    }



}
