/*
 * Lazily builds the SecurityUserRegistry used by the framework. The implementation class name is
 * read from application properties, and the class is loaded and instantiated by reflection. The
 * result is wrapped in a logging decorator and cached in the enum singleton, and later calls
 * return that cached instance. A missing setting and each of the three caught reflection failures
 * become a TaException with the SECURITY_USER_REG_PROBLEM key.
 */
package com.brivelio.ta.security.userregistry;

import com.brivelio.ta.application.Application;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.userregistry.samples.SecurityUserRegistryDummyImpl;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * This enum dynamically locates AND instantiates a singleton security
 * register that is generally defined in a configuration file.
 * 
 */
public enum SecurityUserRegistryLocator {
	INSTANCE;
	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(SecurityUserRegistryLocator.class.getName()));
	private static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(Application.class.getName()));
	/**
	 * Holds the decorated registry; it is null until the first successful lookup and stays null if
	 * creation throws, so the next call retries.
	 */
	SecurityUserRegistry securityUserRegistry;
	static final String SEC_USER_REG_APP_CAT = "SecurityUserRegistryProperties";
	static final String SEC_USER_IMPL_PROP = "ClassName";

	public SecurityUserRegistry getSecurityUserRegistry() {
		if (null == securityUserRegistry) {
			ApplicationPropertyReader apr = ApplicationPropertyReader.getReader();

			// The value must be a fully qualified class name with an accessible no-argument
			// constructor, because newInstance is used.
			Object impl = apr.getProperty(SEC_USER_REG_APP_CAT, SEC_USER_IMPL_PROP);
			if (null == impl) {
				throw new TaException(new LocalizedMessage("SECURITY_USER_REG_PROBLEM", "Security User Resgisty class not specified, check confg"));
			}
			String implAsString = impl.toString();
			if (loggerStartUp.isInfoEnabled())
				loggerStartUp.info(">> getSecurityUserRegistry(), impl is=" + implAsString);
			try {
				Object obj = (Class.forName(implAsString)).newInstance();
				// The dummy implementation needs init() before use, while other implementations
				// are used exactly as constructed.
				if (obj instanceof SecurityUserRegistryDummyImpl) {
					// Initialise the basic test user registry
					((SecurityUserRegistryDummyImpl) obj).init();
				}
				// A class that does not implement SecurityUserRegistry fails here with a
				// ClassCastException, which the catch blocks below do not convert.
				SecurityUserRegistry securityUserRegistryDecoratee = (SecurityUserRegistry) obj;
				securityUserRegistry = new SecurityUserRegistryLoggingDecorator(securityUserRegistryDecoratee);
			} catch (ClassNotFoundException ex) {
				String exceptionInfo = "Class " + implAsString + " not found.  Please check your configuration and classpath";
				throw new TaException(new LocalizedMessage("SECURITY_USER_REG_PROBLEM", exceptionInfo));
			} catch (InstantiationException e) {
				String exceptionInfo = "Class " + implAsString + " cannot be instantiated.  Please check your configuration and classpath";
				throw new TaException(new LocalizedMessage("SECURITY_USER_REG_PROBLEM", exceptionInfo));
			} catch (IllegalAccessException e) {
				String exceptionInfo = "Class " + implAsString + " cannot be accessed.  Please check your configuration and classpath";
				throw new TaException(new LocalizedMessage("SECURITY_USER_REG_PROBLEM", exceptionInfo));
			}
		}
		return securityUserRegistry;
	}
}
