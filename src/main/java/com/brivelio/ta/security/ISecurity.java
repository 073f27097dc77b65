package com.brivelio.ta.security;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.util.BooleanHolder;
import com.brivelio.ta.util.DoubleHolder;
import com.brivelio.ta.util.FloatHolder;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.LongHolder;
import com.brivelio.ta.util.MoneyHolder;
import com.brivelio.ta.util.Resource;
import com.brivelio.ta.util.ShortHolder;
import com.brivelio.ta.util.StringHolder;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Define the public interface to the Security component of CaseMAN
 */

public interface ISecurity
{
    /**
     * The component's logger.
     */
    public static final Logger logger =
	Logger.getLogger (LogUtils.loggerName (ISecurity.class.getName ()));

// /////////////////////////////////////////////////////////////////////////////////////////////////
// CONSTANTS
// /////////////////////////////////////////////////////////////////////////////////////////////////
    
    /** Successful Result of an operation. 0 = Success. */
    public static final short SUCCESS = 0;

    /** Unknown Error during authentication/password change. */
    public static final short ERROR = 1;

    /** User login invalid. */
    public static final short LOGIN_INVALID = 2;

    /** Account is disabled - not inactivity or no logons. */
    public static final short USER_DISABLED = 3;

    /** Account is disabled due to inactivity. */
    public static final short USER_INACTIVE = 4;

    /** Account is locked due to repeated password failures. */
    public static final short USER_LOCKED = 5;

    /** Password is expired. */
    public static final short PASSWORD_EXPIRED = 6;

    /** Password syntax is invalid. */
    public static final short PASSWORD_INVALID = 7;

    /** New password and confirmed new password are different. */
    public static final short PASSWORD_NEW_NOTSAME = 8;

    /** New password the same as previous. */
    public static final short PASSWORD_PREVIOUS = 9;

    /** User was not found in the security system. */
    public static final short USER_NOT_FOUND = 10;

    /** Account has been disabled manual. */
    public static final short DISABLED_MANUALLY = 11;

    /** User was found but is disabled due to inactivity. */
    public static final short DISABLED_INACTIVITY = 12;

    /** Account is disabled due to exceeding max password failures attempts. */
    public static final short PASSWORD_FAILURE = 13;

    /** Authentication class is not for a brivelioUser */
    public static final short EXTERNAL_USER = 14;
    
    //Note: When adding error messages above, remember to add to the same offset in LOGIN_MESSAGES below

    public static final ResourceBundle messages = 
	Resource.getInstance().getResource("com.brivelio.ta.security.ui.Security");
    
    /**
     * Each status code above is used as an index into this array, for example LOGIN_INVALID (2)
     * selects "PASSWORD_INCORRECT". Entries must stay in the same order as the codes, and a new
     * code needs a new entry at the same position.
     */
    public final String[] LOGIN_MESSAGES = {
	messages.getString("SUCCESSFUL_LOGON"),
	messages.getString("UNEXPECTED_ERROR"),
	messages.getString("PASSWORD_INCORRECT"),
	messages.getString("USER_DISABLED"),
	messages.getString("USER_INACTIVE"),
	messages.getString("USER_LOCKED"),
	messages.getString("PASSWORD_EXPIRED"),
	messages.getString("PASSWORD_SYNTAX"),
	messages.getString("PASSWORDS_DIFFER"),
	messages.getString("NEW_PASSWORD_SAME"),
	messages.getString("USER_NOT_FOUND"),
	messages.getString("ACCOUNT_DISABLED_MANUALLY"),
	messages.getString("ACCOUNT_DISABLED_INACTIVITY"),
	messages.getString("ACCOUNT_DISABLED_PWORD_FAILURE"),
	messages.getString("EXTERNAL_USER"),
    };

    /**
     * The Security component default subsystem code
     */
    public final String SECURITY_SUBSYSTEM = "SECURITY";

    /**
     * Prefix Malaga Properties that are related to Security component.
     */
    public final String CAT_PREFIX = "Security.";

    /**
     * Property name of the class that will be used for the user login authentication
     */
    public String PRP_AUTHENTICATION = "AuthenticationClass";

// /////////////////////////////////////////////////////////////////////////////////////////////////
// METHODS
// /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Log a security Event
     * 
     * @param event_id The id of the event that will be logged.
     * @param securedActionName The name of secured action to log if required.
     * @param params any extra parameters required.
     */
    public void logEvent (long event_id, String securedActionName, String[] params)
      throws TaException;

    /**
     * Allow password change only within the application. This provides the means of changing passwords
     * in the Privilege holder user
     * @param userId String id of this user
     * @param currentPassword String the password as entered by the user
     * @param newPassword String the new password
     * @param confirmPassword String the new password repeated
     * @return short a status code matching the offsets of LOGIN_MESSAGES
     */
    public short changePassword (String userId, String currentPassword, String newPassword,
				String confirmPassword) throws TaException;

    /**
     * A TaException reports a failure in the security store, separate from a user simply not being
     * found.
     */
    public User getUserByOid (Oid userOid) throws TaException;
    public User getUserById (String key) throws TaException;
    public void disableUser(DataTransferObject user) throws TaException;
    public boolean hasPrivilege(Oid userOid, String privilegeName) throws TaException;
    /**
     * Each typed lookup returns whether the privilege value was found and writes it into the
     * holder. The holder should only be read when the result is true.
     */
    public boolean getShortPrivilegeValue(Oid userOid,String privilegeName, ShortHolder result) throws TaException;
    public boolean getLongPrivilegeValue(Oid userOid,String privilegeName, LongHolder result) throws TaException;
    public boolean getFloatPrivilegeValue(Oid userOid,String privilegeName, FloatHolder result) throws TaException;
    public boolean getDoublePrivilegeValue(Oid userOid,String privilegeName, DoubleHolder result) throws TaException;
    public boolean getStringPrivilegeValue(Oid userOid,String privilegeName, StringHolder result) throws TaException;
    public boolean getMoneyPrivilegeValue(Oid userOid,String privilegeName, MoneyHolder result) throws TaException;
    public boolean getBoolPrivilegeValue(Oid userOid,String privilegeName, BooleanHolder result) throws TaException;
    public boolean doesSecuredActionExist(String saName) throws TaException;
    public boolean doesUserExist(String userId) throws TaException;
    public void logoffUser (String sessionId) throws TaException;
    /**
     * Declares no checked exception, unlike the other methods.
     */
    public void processSilentLogin(String userId, boolean logEventOnDeletedAccount);

}
