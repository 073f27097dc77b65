/*
 * Lists the security event codes as short constants, 1000 through 1025 in steps of one and then
 * SESSION_LOGOUT at 1028, so 1026 and 1027 have no name here. As shorts they widen without loss to
 * the long event_id that ISecurity.logEvent accepts.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public interface ISecurityEvents {

    /**
     * The component's logger.
     */
    public static final Logger logger =
	Logger.getLogger (LogUtils.loggerName (ISecurityEvents.class.getName ()));

// /////////////////////////////////////////////////////////////////////////////////////////////////
// CONSTANTS
// /////////////////////////////////////////////////////////////////////////////////////////////////
   
    public static final short SUCCESSFUL_LOGON = 1000;

    /**
     * Each value must stay unique, since two events sharing a code could not be told apart once
     * logged.
     */
    public static final short FAILED_LOGON = 1001;

    public static final short PASSWORD_FAILURES_REACHED = 1002;

    public static final short USER_MODIFIED = 1003;

    public static final short GROUP_MODIFIED = 1004;

    public static final short SA_ADDED_TO_USER = 1005;

    public static final short SA_ADDED_TO_GROUP = 1006;

    public static final short SA_REMOVED_FROM_USER = 1007;

    public static final short SA_REMOVED_FROM_GROUP = 1008;

    public static final short ROLE_MODIFIED = 1009;

    public static final short SA_MODIFIED = 1010;

    public static final short GROUP_ADDED_TO_GROUP = 1011;

    public static final short ROLE_ADDED_TO_GROUP = 1012;

    public static final short USER_ADDED_TO_GROUP = 1013;

    public static final short USER_ADDED_TO_ROLE = 1014;

    public static final short SA_ADDED_TO_ROLE = 1015;

    public static final short GROUP_ADDED_TO_USER = 1016;

    public static final short GROUP_REMOVED_FROM_GROUP = 1017;

    public static final short ROLE_REMOVED_FROM_GROUP = 1018;

    public static final short USER_REMOVED_FROM_GROUP = 1019;

    public static final short USER_REMOVED_FROM_ROLE = 1020;

    public static final short SA_REMOVED_FROM_ROLE = 1021;

    public static final short GROUP_REMOVED_FROM_USER = 1022;

    public static final short USER_DELETED = 1023;

    public static final short GROUP_DELETED = 1024;

    public static final short LICENSE_INVALID = 1025;

    /**
     * Skips 1026 and 1027; a new event should take an unused value rather than assume the codes
     * run without gaps.
     */
    public static final short SESSION_LOGOUT = 1028;
}
