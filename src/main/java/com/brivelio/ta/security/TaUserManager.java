/*
 * Implements the common UserManager interface by handing back whatever user TaContext currently
 * holds, logging each request at info level.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.common.security.User;
import com.brivelio.ta.common.security.UserManager;
import com.brivelio.ta.common.security.UserManagerFactory;
import com.brivelio.ta.common.util.CommonLogUtils;
import com.brivelio.ta.kernel.TaContext;

import org.apache.log4j.Logger;

public class TaUserManager implements UserManager{
	
	/**
	 * The logger is named from UserManagerFactory rather than this class, so that logger's
	 * configured level controls this output.
	 */
	private static final Logger logger = Logger
	.getLogger(CommonLogUtils.loggerName(UserManagerFactory.class
			.getName()));

	@Override
	public User getUser() {
		if(logger.isInfoEnabled()){
			logger.info("Returning user from TaContect ");
		}
		return TaContext.getCurrentUser();
	}

}
