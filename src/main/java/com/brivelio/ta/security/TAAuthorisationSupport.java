package com.brivelio.ta.security;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSGroupProfile;
import com.brivelio.ta.security.bo.OSPrivilegeHolderLink;
import com.brivelio.ta.security.bo.OSUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the security class ids, event codes, attribute and table names, and status/relationship
 * full ids, along with queries that walk PVHolderLink (class 1025) records between users, groups
 * and profiles.
 */
public class TAAuthorisationSupport {

    public static final int USER = 1000;

    public static final int LIMIT = 1015;

    public static final int GROUP = 1009;

    public static final int GROUP_PROFILE = 1026;

    public static final int USER_PROFILE = 1027;

    /**
     * This has the same value as SECURITY and PERSISTENCE_NAME.
     */
    public static final String persName = "Security";

    // Event types for security events
    public static final int OSEV_GROUPCHANGED = 1004;

    public static final int OSEV_GROUPDELETED = 1024;

    public static final int OSEV_USERCHANGED = 1003;

    public static final int OSEV_USERDELETED = 1023;

    public static final int OSEV_SECACTCHANGED = 1010;

    public static final int OSEV_SECACTDELETED = 9990;

    public static final int OSEV_SECACTREMOVELIMIT = 9991;

    public static final int OSEV_SECACTADDLIMIT = 9992;

    public static final int OSEV_GROUPADDGROUP = 1011;

    public static final int OSEV_GROUPADDUSER = 1013;

    public static final int OSEV_GROUPADDSECACT = 1006;

    public static final int OSEV_USERADDSECACT = 1005;

    public static final int OSEV_USERADDGROUP = 1016;

    public static final int OSEV_GROUPREMOVEGROUP = 1017;

    public static final int OSEV_GROUPREMOVEUSER = 1019;

    public static final int OSEV_GROUPREMOVESECACT = 1008;

    public static final int OSEV_USERREMOVESECACT = 1007;

    public static final int OSEV_USERREMOVEGROUP = 1022;

    public static final int OSEV_SECACTLIMIT = 9999;

    public static final String NAME = "name";

    public static final String TYPE = "type";

    public static final String DESCRIPTION = "description";

    public static final String UNIQUE_ID = "uniqueID";

    public static final String VALUE = "value";

    public static final String OID = "OID";

    public static final String IS_SUPER = "issuper";

    public static final String ACCOUNT_STATUS = "accountStatus";

    public static final String CLASS_ID = "classid";

    public static final String USER_ID = "userID";

    public static final String UPPER_NAME = "upperName";

    public static final String JOB_TITLE = "jobTitle";

    public static final String PASSWORD = "password";

    public static final String USER_ENABLED = "userEnabled";

    public static final String EXTERNAL_USER = "externalUser";

    public static final String IS_DELETED = "isDeleted";

    public static final String CHANGE_PASS_NEXT_LOGON = "changePasswordNextLogon";

    public static final String PASS_CHANGED_DATE = "pwChanged";

    public static final String PASS_EXPIRES = "pwExpires";

    public static final String PASS_EXPIRES_AFTER_DAYS = "pwDays";

    public static final String PASS_EXPIRES_AFTER_INACTIVE_DAYS = "maxInactiveDays";

    public static final String DISABLE_AFTER_LOGONS = "attempts";

    public static final String UNSUCCESSFUL_LOGONS = "unsuccessful";

    public static final String DEPARTMENT = "department";

    public static final String LAST_LOGON_DATE = "lastLogon";

    public static final String USER_CREATED_DATE = "userCreated";

    public static final String SECURITY = "Security";

    // Value Set Information
    public static final String DEPT_PROFILE_TYPE_NON_SVR = "Department Profile";

    public static final String USER_PROFILE_TYPE_NON_SVR = "User Profile";

    // Query constants
    public static final String EQUALS = " = ";

    public static final String AND = " AND ";

    public static final String IS_NULL = " IS NULL";

    public static final String OR = " OR ";

    public static final String ZERO = "0";

    public static final String PERSISTENCE_NAME = "Security";

    public static final String TO = "TO";

    public static final String FROM = "FROM";

    public static final String LIMIT_TABLE_NAME = "TOSLIMIT";

    public static final String GROUP_TABLE_NAME = "TOSGROUP";

    public static final String GROUP_PROFILE_TABLE_NAME = "TOSGROUPPROFILE";

    public static final String USER_TABLE_NAME = "TOSUSER";

    public static final String USER_PROFILE_TABLE_NAME = "TOSUSERPROFILE";

    //OSYS Statuses
    public static final long ACTIVE = 32032001;

    public static final long DISABLED_MANUALLY = 32032002;

    public static final long ACCOUNT_DELETED = 32032005;

    //OSYS Class IDs
    public static final int ACCOUNT_STATUS_ID = 1001;

    public static final int SA_TYPE_ID = 1000;

    public static final int DEPT_TYPE_ID = 1009;

    //Value Set relationship names
    public static final long SUPERVISES_GROUP = 32800001;

    public static final long USER_MEMBER_OF = 32800002;

    public static final long GROUP_MEMBER_OF = 32800003;

    public static final long SUPERVISES_GROUP_PROFILE = 32800008;

    public static final long USER_MEMBER_OF_GROUP_PROFILE = 32800009;

    public static final long USER_PROFILE_SUPERVISES = 32800010;

    public static final long USER_PROFILE_MEMBER_OF = 32800011;

    /* the following two static vars are used to test if a dept is of a certain type. */
    public static final long DEPARTMENT_TYPE_FULLID = 32288003;

    public static final long SERVICING_COMPANY_TYPE_FULLID = 32288010;

    /**
     * 
     * @param instance -
     *            Boolean value to check if the prefixed value is for
     *            recalculating a variable value or assigning an intial value.
     * @return - String representing the pvholder column for the from (to the
     *         record that holds the pvholder) side of the hold object
     */
    private static String getPvHoldToSide(boolean instance) {

        String str = null;

        ClassInformationManagerImpl ci = Ta.getClassInformationManagerImpl();

        // Class information is re-read on every call, with nothing cached.
        ClassInformation pvHldLnk = ci.getClassInformation(OSPrivilegeHolderLink.CLASSID);
        RelInformation relTo = pvHldLnk.getRelInformation("toHolder");

        ClassInformation pvHld = ci.getClassInformation(relTo.getFromClassId());

        if (instance == false) {
            str = "C" + "_" + pvHld.getColumnName() + "_" + relTo.getFromRole();
        }
        else {
            str = "I" + "_" + pvHld.getColumnName() + "_" + relTo.getFromRole();
        }

        return str;

    }

    /**
     * 
     * @param instance -
     *            Boolean value to check if the prefixed value is for
     *            recalculating a variable value or assigning an intial value.
     * @return - String representing the pvholder column for the opposite side
     *         (from the holder link record to the record that the holder is
     *         linked to) of the hold object
     */
    private static String getPvHoldFromSide(boolean instance) {
        String str = null;

        ClassInformationManagerImpl ci = Ta.getClassInformationManagerImpl();

        ClassInformation pvHldLnk = ci.getClassInformation(OSPrivilegeHolderLink.CLASSID);
        RelInformation relTo = pvHldLnk.getRelInformation("fromHolder");

        ClassInformation pvHld = ci.getClassInformation(relTo.getFromClassId());

        if (instance == false) {
            str = "C" + "_" + pvHld.getColumnName() + "_" + relTo.getFromRole();
        }
        else {
            str = "I" + "_" + pvHld.getColumnName() + "_" + relTo.getFromRole();
        }

        return str;

    }

    /**
     * Finds users in a department profile linked by the given relationship type.
     * 
     * @param showExternalUsers
     *            - Boolean value to state whether external users are included
     * @param showDisabledUsers
     *            - Boolean value to state whether disabled users are included
     * @return List of users that has pvAttachEntity = dept profile
     */
    protected static List<OSUser> getUsersinDepartmentProfile(OSGroupProfile grpPfl, long relType, boolean showExternalUsers,
            boolean showDisabledUsers) {

        /* Create a query for getting user details */
        Query<OSUser> qry = Factory.createQuery(USER, "usr");

        /* Add the PVHolderLink table */
        qry.addFrom(OSPrivilegeHolderLink.CLASSID, "pvhLink");

        /* Add where clause for the from table to be for a PVHolder */
        qry.addWhere("pvhLink." + getPvHoldToSide(false) + EQUALS + GROUP_PROFILE);

        /* Add where clause for the from instance id to be the logged on user */
        qry.addWhere("pvhLink." + getPvHoldToSide(true) + EQUALS + grpPfl.getOid().getIndexId());

        qry.addWhere("pvhLink." + getPvHoldFromSide(false) + EQUALS + "usr.c"); //Class
        qry.addWhere("pvhLink." + getPvHoldFromSide(true) + EQUALS + "usr.i"); //instance id

        /* Add where clause for the relationship type */
        qry.addWhere("pvhLink." + "RELTYPE" + EQUALS + relType);

        if (showExternalUsers == false) {// If they are hidden
            // NULL counts as not external, so users with no flag stay visible.
            qry.addWhere("(usr." + EXTERNAL_USER + EQUALS + ZERO + OR + "usr." + EXTERNAL_USER + IS_NULL
                    + ")");
        }
        if (showDisabledUsers == false) {// If they are not hidden
            // NULL counts as enabled, so users with no flag are still listed. This filter uses the
            // attribute name userEnabled.
            qry.addWhere("(usr." + USER_ENABLED + EQUALS + "1" + OR + "usr." + USER_ENABLED + IS_NULL + ")");
        }

        return Workspace.query(qry);
    }

    /**
     * Finds departments in a department. One relationship type is used to query on
     * in this method.
     * 
     * @param grp
     *            input Group/ Department 
     * @return List of departments linked to the given department
     */
    protected static List<OSGroup> getDepartmentinDepartment(OSGroup grp, long relType) {

        /* Create a query for getting group details */
        Query<OSGroup> qry = Factory.createQuery(GROUP, "grp");

        /* Add the PVHolderLink table */
        qry.addFrom(OSPrivilegeHolderLink.CLASSID, "pvhLink");

        /* Add where clause for the from table to be for a PVHolder */
        qry.addWhere("pvhLink." + getPvHoldToSide(false) + EQUALS + GROUP);

        /* Add where clause for the from instance id to be the given group */
        qry.addWhere("pvhLink." + getPvHoldToSide(true) + EQUALS + grp.getOid().getIndexId());

        // Only groups linked to grp by the given relType are returned. The direction is fixed,
        // with grp on the holder (to) side.
        qry.addWhere("pvhLink." + getPvHoldFromSide(false) + EQUALS + "grp.c"); //Class
        qry.addWhere("pvhLink." + getPvHoldFromSide(true) + EQUALS + "grp.i"); //instance id

        /* Add where clause for the relationship type */
        qry.addWhere("pvhLink." + "RELTYPE" + EQUALS + relType);

        return Workspace.query(qry);
    }

    /**
     * 
     * Populates the hierarchy list with the parent departments, skipping
     * servicing companies.
     */
    public static List<OSGroup> getParentHierarchy(OSGroup group, List<OSGroup> parentHierarchyList) {
        List<OSGroup> parentGroups = group.getParentGroups();

        if ((parentHierarchyList) == null) {
            parentHierarchyList = new ArrayList<OSGroup>();
        }

        Iterator<OSGroup> i = parentGroups.iterator();
        while (i.hasNext()) {
            OSGroup pGroups = i.next();
            // A servicing company is not added, and its parents are not walked either. Ancestors
            // reached only through a servicing company are therefore left out.
            if (!(pGroups.getType().getFullId() == SERVICING_COMPANY_TYPE_FULLID)) {
                if (!parentHierarchyList.contains(pGroups)) {
                    parentHierarchyList.add(pGroups);
                    // Retrieve parents of the newly added grp.
                    getParentHierarchy(pGroups, parentHierarchyList);
                }
            }
        }
        return parentHierarchyList;
    }

    /**
     * Finds users in a department. One relationship type is used to query on
     * in this method:
     * 
     * @param boGroup -
     *            group
     * @param relType -
     *            Value Set Relationship Types
     * @param showExternalUsers -
     *            Boolean value to state whether external users are included
     * @param showDisabledUsers -
     *            Boolean value to state whether disabled users are included
     * @return List of users that has pvAttachEntity = dept
     * 
     */
    public static List<OSUser> getUsersinDepartment(OSGroup boGroup, long relType, boolean showExternalUsers, boolean showDisabledUsers) {
        /* Create a query for getting user details */
        Query<OSUser> qry = Factory.createQuery(USER, "usr");

        /* Add the PVHolderLink table */
        qry.addFrom(OSPrivilegeHolderLink.CLASSID, "pvhLink");

        /* Add where clause for the from table to be for a PVHolder */
        qry.addWhere("pvhLink." + getPvHoldToSide(false) + EQUALS + GROUP);

        /* Add where clause for the from instance id to be the logged on group */
        qry.addWhere("pvhLink." + getPvHoldToSide(true) + EQUALS + boGroup.getOid().getIndexId());

        qry.addWhere("pvhLink." + getPvHoldFromSide(false) + EQUALS + "usr.c"); //Class
        qry.addWhere("pvhLink." + getPvHoldFromSide(true) + EQUALS + "usr.i"); //instance id

        /* Add where clause for the relationship type */
        qry.addWhere("pvhLink." + "RELTYPE" + EQUALS + relType);

        if (showExternalUsers == false) {// If they are hidden
            qry.addWhere("(usr." + EXTERNAL_USER + EQUALS + ZERO + OR + "usr." + EXTERNAL_USER + IS_NULL
                    + ")");
        }
        if (showDisabledUsers == false) {// If they are disabled
            // This uses the literal column name USERENABLED, while the profile variant uses the
            // attribute constant userEnabled. Both treat NULL as enabled.
            qry.addWhere("(usr." + "USERENABLED" + EQUALS + "1" + OR + "usr." + "USERENABLED" + IS_NULL + ")");
        }

        return Workspace.query(qry);
    }

}
