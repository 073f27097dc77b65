package com.brivelio.ta.security.custom;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Interface to be extended by the applications developers to customize
 * the authentication process.
 * 
 */
public interface IAuthentication {
	
    /**
     * Shared logger for implementations of this interface; as an interface field it is implicitly
     * public, static and final.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(IAuthentication.class.getName()));
	
    /**
     * Validate the given user name and password.
     * 
     * @param user
     *            user name.
     * @param password
     *            password.
     * @param passwordDecoded
     *            true if the original password is provided to be validated
     *            false if the encoded password is provided to be validated
     * @return true password is correct, false otherwise.
     */
	boolean validate(String user, String password, boolean passwordDecoded) throws TaException;

}
