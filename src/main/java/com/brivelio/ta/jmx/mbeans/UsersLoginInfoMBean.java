package com.brivelio.ta.jmx.mbeans;

import java.util.List;

/**
 * MBean (management bean) for user login interface to management
 * agent's fabric (JMX).
 *
 * Represents user login operations.
 *
 */
public interface UsersLoginInfoMBean {
    /** MBean name. */
    public static final String USERS_LOGIN_INFO_MBEAN_NAME =
        "com.brivelio.ta.system:type=UsersLoginInfo";

    /**
     * Is given user logged in.
     *
     * @param id user to check.
     *
     * @return yes if user logged in and otherwise not.
     */
    boolean isUserLoggedIn(String id);

    /**
     * Get list of all logged in users ids.
     *
     * @return list of all logged in users ids.
     */
    List<String> getAllUsersIdsLoggedIn();

    /**
     * Get number of logged in users.
     *
     * @return number of logged in users.
     */
    int getNumberOfLoggedInUsers();

    /**
     * Generate statistics about logged in users in previous year.
     *
     * @return list of all logged in users ids in previous year.
     */
    List<String> logActiveEnabledUsersInPreviousYear();
}
