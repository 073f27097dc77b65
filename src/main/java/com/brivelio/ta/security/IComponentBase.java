/*
 * Holds shared constants for the security screens: localized labels read from two resource
 * bundles, fixed key strings, numeric codes and table column indexes. Every field is implicitly
 * static and final, and the fields are initialized in textual order when the interface is first
 * used, so each bundle must be declared above the labels that read it. A key missing from a bundle
 * makes ResourceBundle.getString throw, which fails initialization of the whole interface rather
 * than a single label.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.Resource;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * A class which holds static information 
 */
public interface IComponentBase
{
    /**
     * The component's logger.
     */
    public static final Logger logger =
	Logger.getLogger (LogUtils.loggerName (IComponentBase.class.getName ()));

    /**
     * A plain literal, unlike the localized labels below, so it reads the same in every locale.
     */
    public static final String SECURITY_SUBSYSTEM = "Security Subsystem";

    /**
     * Properties bundle containing Security localized messages.
     */
    public static final String bundle = "com.brivelio.ta.mc.security.MCSecurity";
    /**
     * Loaded once through the Resource singleton at interface initialization; every label below
     * that reads messages relies on this line coming first.
     */
    public static final ResourceBundle messages = Resource.getInstance ().getResource (bundle);

    public static final String generalBundle = "com.brivelio.ta.mc.ui.MC";
    /**
     * Second bundle, used for generic words such as NEW, EDIT and DETAILS; it too must stay above
     * the fields that read it.
     */
    public static final ResourceBundle generalMessages = Resource.getInstance ().getResource (generalBundle);

    /**
     * 
     * Type and GUI-Quick Buttons definitions. Static.
     * 
     */
    public static final String SA_TYPE = messages.getString ("SA");
    public static final String DEPT_TYPE = messages.getString ("DEPT");
    public static final String COMPANY_TYPE = messages.getString ("SERV_COMPANY");
    public static final String PARENT_TYPE = messages.getString ("PARENT");
    /**
     * The only type label in this group that is a fixed literal rather than a bundle lookup, so it
     * does not follow the locale.
     */
    public static final String TOPLEVEL_TYPE = "TOP LEVEL";
    public static final String USER_TYPE = messages.getString ("USER");
    public static final String SUPER_TYPE = messages.getString ("SUPER");
    public static final String NEW_TYPE = generalMessages.getString ("NEW");
    public static final String DEPT_PROFILE_TYPE = messages.getString ("DEPT_PROFILE");
    public static final String USER_PROFILE_TYPE = messages.getString ("USER_PROFILE");
    /**
     * Composite labels join two looked-up words with one space: if NEW resolves to A and
     * DEPT_PROFILE to B, the result is "A B", and the word order is fixed here whatever the
     * locale.
     */
    public static final String NEW_DEPT_PROFILE_TYPE = 
	generalMessages.getString ("NEW") + " " + messages.getString ("DEPT_PROFILE");
    public static final String NEW_USER_PROFILE_TYPE = 
	generalMessages.getString ("NEW") + " " + messages.getString ("USER_PROFILE");
    public static final String DEPT_PROFILE_DETAILS_TYPE = 
	messages.getString ("DEPT_PROFILE") + " " + generalMessages.getString ("DETAILS");
    public static final String EDIT_DEPT_PROFILE_TYPE = generalMessages.getString ("EDIT") + " " +
	messages.getString ("DEPT_PROFILE");
    public static final String USER_PROFILE_DETAILS_TYPE = 
	messages.getString ("USER_PROFILE") + " " + generalMessages.getString ("DETAILS");
    public static final String EDIT_USER_PROFILE_TYPE = generalMessages.getString ("EDIT") + " " +
	messages.getString ("USER_PROFILE");
    public static final String COPY_TYPE = generalMessages.getString ("COPY");
    public static final String CUT_TYPE = generalMessages.getString ("CUT");
    public static final String PASTE_TYPE = generalMessages.getString ("PASTE");
    public static final String EDIT_TYPE = generalMessages.getString ("EDIT");
    public static final String FIND_TYPE = generalMessages.getString ("FIND");
    public static final String DETAILS_TYPE = generalMessages.getString ("DETAILS");
    public static final String UNLINK_TYPE = generalMessages.getString ("UNLINK");
    public static final String DELETE_TYPE = generalMessages.getString ("DELETE");
    public static final String UNKNOWN_TYPE = generalMessages.getString ("UNKNOWN");
    public static final String NONE = generalMessages.getString ("NONE");

    public static final String SUPERVISES_GRP = messages.getString ("SUPER_OF");
    public static final String MEMBER_OF_GRP = messages.getString ("MEMBER_OF");
    public static final String USR_ACTIVE_TYPE = messages.getString ("ACTIVE_USR");
    public static final String USR_INACTIVE_TYPE = messages.getString ("INACTIVE_USR");
    public static final String DEFAULT_GRP_OF = messages.getString ("DEFAULT_GRP_OF");

    /**
     * Plain literal key strings, identical in every locale; renaming one changes the key itself,
     * not just how it is displayed.
     */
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

    public static final String QUERY = "query";
    public static final String LIST = "list";

    public static final String SA_NAME = "securedActionName";
    public static final String SA_DESC = "securedActionDescription";
    /**
     * Long codes; the int values ACCOUNT_STATUS_ID, SA_TYPE_ID and DEPT_TYPE_ID below are a
     * separate set, not members of this one.
     */
    public static final long ACTIVE = 32032001;
    public static final long DISABLED_MANUALLY = 32032002;
    public static final long ACCOUNT_DELETED = 32032005;

    public static final int ACCOUNT_STATUS_ID = 1001;
    public static final int SA_TYPE_ID = 1000;
    public static final int DEPT_TYPE_ID = 1009;

    /**
     * Relationship codes as distinct longs; they are not contiguous (the third ends in 03, the
     * fourth in 08), so they cannot be walked as a numeric range.
     */
    public static final long SUPERVISES_GROUP = 32800001;
    public static final long USER_MEMBER_OF = 32800002;
    public static final long GROUP_MEMBER_OF = 32800003;
    public static final long SUPERVISES_GROUP_PROFILE = 32800008;
    public static final long USER_MEMBER_OF_GROUP_PROFILE = 32800009;
    public static final long USER_PROFILE_SUPERVISES = 32800010;
    public static final long USER_PROFILE_MEMBER_OF = 32800011;

    /**
     * Column indexes for a two-column layout: data at 0, type at 1.
     */
    public static final int DATA_COLUMN = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int MAX_USER_COUNT = 200;
    public static final String SECURITY = "Security";
}
