package com.brivelio.ta.application;

import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.configuration.IConfigurationManager;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;
import com.brivelio.ta.util.Stats;
import com.brivelio.ta.util.SystemDateCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The implementation of the ITa interface. It processes the command line
 * arguments and then initialises and runs the IApplication that is
 * associated with the process being run.
 */
public class Ta implements ITa {

    /**
     * Line separator string.
     */
    public static final String LS = System.getProperty("line.separator");

    /**
     * Path separator string.
     */
    public static final String PS = System.getProperty("path.separator");
    
    /**
     * File separator string.
     */
    public static final String FS = System.getProperty("file.separator");

    private static final Logger LOGGER = Logger.getLogger
        (LogUtils.loggerName(Ta.class.getName()));

    private static final Date START_TIME = new Date();
    
    private static final Ta taInstance = new Ta();

    private static final String DUMMY_PERSISTANCE_NAME = "TA";
    
    /**
     * The object that synchronize the Ta class
     */
    private static final Object CLASS_LOCK = Ta.class;

    private static final Object INITIALISED_LOCK = new Object();
    
    /**
     * Whether class information should be initialised from XML.
     */
    private static boolean initialiseClassInformationFromXML = false;
    
    /**
     * Holds the Persistence Service Name witch has been used to get the system date.
     */
    private static volatile String systemDatePersistenceService = null;
    
    private IApplication application;

    private String localHostName;
	private String localHostIpAddress;
	private boolean initialised;
    
    /**
     * Default constructor that is available only to this package.
     */
    Ta() {
    }

    /**
     * {@inheritDoc}
     * Saves the IApplication that is setup and associated with this Ta instance.
     */
	public void initialise(final IApplication theApplication, final String[] args) throws ApplicationException {
        // The whole initialisation sequence is serialised on the class object, so concurrent calls
        // run one at a time and only the first proceeds.
        synchronized (CLASS_LOCK) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                StringBuffer strb = new StringBuffer("");
                PrintArrayList.print(strb, args, ",");

                LOGGER.warn(">>initialise( IApplication application, String args[]=" + strb.toString() + ")");
            }

            // A second call returns without error and keeps the first application; its args and
            // application are ignored.
            if (isInitialised()) {
                LOGGER.warn("TA has already been initialised. Will not re-initialise");
                return;
            }

            this.application = theApplication;

            // The flag is set before arguments are processed, so if a later step throws, Ta still
            // reports itself initialised and cannot be initialised again.
            synchronized (INITIALISED_LOCK) {
                initialised = true;
            }

            // Order matters: arguments are handed over before application initialise, and the
            // system date cache is set up last.
            applicationProcessArgument(args);

            applicationInitialise();

            systemCacheIntialise();
        }

    }

	/**
	 * Invokes 'application'.processArguements method.
	 * @param args arguments for 'application' processing
	 */
	private void applicationProcessArgument(final String args[]) {
		try {
            application.processArguements(args);
        } catch (final Exception e) {
        	LOGGER.error(generateErrorMessageForLogger("Exception thrown while processing arguments in initialization step. Ta is in unstable state"));
        	LOGGER.error("Exception trying to initialise TA(String args[]=" + Arrays.toString(args) + ")", e);
            throw new ApplicationException(e, "APP_INITIALISATION_EXCEPTION");
        }
	}

	/**
	 * Invokes 'application'.initialise method.
	 */
	private void applicationInitialise() {
		try {
			application.initialise();
		} catch (final Exception e) {
			LOGGER.error(generateErrorMessageForLogger("Ta application initialization throw an exception. Ta is in unstable state"));
			throw new ApplicationException(e, "APP_INITIALISATION_EXCEPTION");
		}
	}

	/**
	 * Invokes SystemDateCache.intialise method.
	 */
	private void systemCacheIntialise() {
		try {
			SystemDateCache.initialise();
		} catch (final Exception e) {
			LOGGER.error(generateErrorMessageForLogger("System date cache initialization throw an exception. Dates could not work as expected"));
			throw new ApplicationException(e, "APP_INITIALISATION_EXCEPTION");
		} 
	}

	/**
	 * Builds up string that should be well visible in log for information about exception thrown from TA initialisation.
	 * 
	 * @param errorMessage error message, should be short
	 * @return error message for logger
	 */
	private String generateErrorMessageForLogger(final String errorMessage) {
		final String horizontalBorder = StringUtils.repeat('*', 150);
		// An odd message length is rounded up to even so the padding split below stays symmetric.
		// For example, a 75-character message counts as 76, giving (150 - 76) / 4 = 18 characters
		// for each star and space run.
		final int errorMessageLength = errorMessage.length() % 2 == 0 ? errorMessage.length() : errorMessage.length() + 1; 
		final int borderWide = (horizontalBorder.length() - errorMessageLength) / 4;
		
		final StringBuilder strb = new StringBuilder();
		strb.append("\n\n\n")
			.append(horizontalBorder)
			.append("\n")
			.append(horizontalBorder)
			.append("\n")
			.append(StringUtils.repeat('*', borderWide))
			.append(StringUtils.repeat(' ', borderWide))
			.append(errorMessage)
			.append(StringUtils.repeat(' ', borderWide))
			.append(StringUtils.repeat('*', borderWide))
			.append(horizontalBorder)
			.append("\n")
			.append(horizontalBorder)
			.append("\n");
		
		return strb.toString();
	}

	/**
	 * Returns the state of TA.
	 */
	public boolean isInitialised() {
		synchronized (INITIALISED_LOCK) {
			return initialised;
		}
	}

	/**
     * {@inheritDoc}
     */
    public void terminate() throws ApplicationException {
        // No application to terminate when its construction failed (e.g. no ta.env).
        if (this.application == null) {
            return;
        }
        if (LOGGER.isEnabledFor(Level.WARN)) {
            LOGGER.warn("TA terminate called for: " +
                    this.application.getName());
        }

        // Only TaException is wrapped; other runtime exceptions from terminate pass through
        // unchanged.
        try {
            application.terminate();
        } catch (TaException e) {
            throw new ApplicationException(e, "APP_TERMINATE_EXCEPTION");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void run() throws ApplicationException {
    	if (LOGGER.isInfoEnabled()) {
    	    LOGGER.info(">>run()");
    	}
    	
    	try {
            this.application.run();
        } catch (TaException e) {
            throw new ApplicationException(e, "APP_RUN_EXCEPTION");
        } catch (Error e) {
        	LOGGER.error("Exception trying to run TA", e);
            throw e;
        }
    }

    /**
     * Get the application associated with this instance. A warning is logged
     * if TA has not been initialised yet.
     *
     * @return the application, or null if not initialised
     */
    public IApplication getApplication() {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("<<getApplication() return=" + application);
        }

        // An uninitialised state only logs a warning with a stack trace for the caller; null is
        // still returned.
        if (application == null) {
            IllegalStateException ise = new IllegalStateException(
                    "Ta class has not been initialised yet. Cannot return an IApplication object");

            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("getApplication() called, but TA not initialised", ise);
            }
        }

        return application;
    }

    /**
     * Get the current instance of this class.
     *
     * @return instance.
     */
    public static Ta getInstance() {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("<<getInstance() return=" + taInstance);
        }

        return taInstance;
    }

    /**
     * Get the current date and time.
     *
     * @return date and time
     * @deprecated
     */
    @Deprecated
    public static DateTime getDateTime() {
        DateTime dateTime = new DateTime();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getDateTime() return=" + dateTime);
        }

        return dateTime;
    }

    /**
     * Get the localhost name.<p>Note that this is a concurrent method
     * and so it is necessary that we handle our own synchronization.</p>
     *
     * @return localhost name
     * @deprecated
     */
    @Deprecated
    public String getHostName() {
    	if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getHostName()");
        }

    	// Double-checked lazy lookup: the field is not volatile, so the outer read is
    	// unsynchronised and the inner check prevents a repeated lookup. On failure "unknown" is
    	// cached and the lookup is never retried.
    	if (localHostName == null) {
    		synchronized (this) {
				if (localHostName == null) {
					try {
						localHostName = InetAddress.getLocalHost()
								                   .getHostName();
					} catch (final UnknownHostException ee) {
						if (LOGGER.isEnabledFor(Level.WARN)) {
			                LOGGER.warn("Unable to get local host name", ee);
			            }
						localHostName = "unknown";
					}
				}
			}
    	}
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getHostName() return=" + localHostName);
        }
        return localHostName;
    }

    /**
	 * Get the address of this machine.
	 * 
	 * @return the local host as a String, or "unknown" if it cannot be resolved.
	 */
	public String getHostIpAddress() {
		if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getHostIpAddress()");
        }

		if (localHostIpAddress == null) {
			synchronized (this) {
				if (localHostIpAddress == null) {
					try {
						// InetAddress.toString gives "hostname/address" rather than the bare IP,
						// which toString below labels as name/address.
						localHostIpAddress = InetAddress.getLocalHost()
								.toString();
					} catch (final UnknownHostException ee) {
						if (LOGGER.isEnabledFor(Level.WARN)) {
							LOGGER.warn("Unable to get local host address", ee);
						}
						localHostIpAddress = "unknown";
					}
				}
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getHostIpAddress() return=" + localHostIpAddress);
		}
		return localHostIpAddress;
	}

    /**
     * Get the {@link ClassInformationManagerImpl} for this system. It should
     * always have been instantiated by the time this method is called.
     *
     * @return the Class Information Manager.
     */
    public static ClassInformationManagerImpl getClassInformationManagerImpl() {
        return ClassInformationManagerImpl.instance();
    }

    /**
     * Get the {@link ClassInformationManagerImpl} for this system.
     * It should always have been instantiated by the time this method is
     * called.
     *
     * @return the Class Information Manager.
     */
    public static ClassInformationManagerImpl getClassInformationManagerPojoImpl() {
        ClassInformationManagerImpl impl = ClassInformationManagerImpl.instance();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("<<getClassInformationManagerPojoImpl() return=" + impl);
        }

        return impl;
    }

    /**
     * Return the stats object.
     *
     * @return stats object
     */
    public static Stats getStats() {
        Stats stats = Stats.instance();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("<<getStats() return=" + stats);
        }
        return stats;
    }

    /**
     * Get a String representation of this class.
     *
     * @return a simple String representation of this class.
     */
    public String toString() {
        StringBuilder strb = new StringBuilder(42);

        strb.append(super.toString());

        strb.append(" application:").append(
                (null == this.application) ? "(null)" : this.application);

        strb.append(" localHostName/Address:").append(this.getHostIpAddress());

        return strb.toString();
    }

    /**
     * Gets the time that Ta started
     *
     * @return the time at which Ta.class was initialised
     */
    public static Date getStartTime() {
        return START_TIME;
    }

    /**
     * get the current system date
     *
     * @param returnFormDatabaseOnly if true, no local date is used as a fallback
     * @returns the system date from persistence service. If there is no persistence
     * service available current date would be used.
     */
    public static DateTime getSystemDate(boolean returnFormDatabaseOnly) {
        DateTime dateTime = null;

        // The DateTime constructor should be avoided if we don't have the
        // PersistenceService to get server date.
        if (!getInstance().isInitialised() && !returnFormDatabaseOnly) {
            dateTime = new DateTime();
        } else if (getInstance().isInitialised()) {
	        // The first call after initialisation picks the persistence service and remembers it
	        // in a volatile field; later calls go straight to the cache.
	        if (systemDatePersistenceService == null) {
	        	dateTime = initSystemDatePersistenceService();
	        } else {
	        	dateTime = getSystemDate(systemDatePersistenceService);
	        }

            // With returnFormDatabaseOnly true, a missing date stays null instead of falling back
            // to local time.
            if ((dateTime == null) && (!returnFormDatabaseOnly)) {
	            if (LOGGER.isEnabledFor(Level.INFO)) {
	                LOGGER.warn("No Persitence Service found!");
	            }
	
	            dateTime = new DateTime();
	        }
        }

        if (LOGGER.isInfoEnabled() && (!returnFormDatabaseOnly)) {
            LOGGER.info("getSystemDate() return=" + dateTime);
        } else 
        if (LOGGER.isInfoEnabled() && returnFormDatabaseOnly) {
            LOGGER.info("getSystemDate() return=null");
        }

        return dateTime;
    }

    /**
     * get the current system date. 
     * @returns the system date from persistence service. Current date will be used if the server date will not be found
     * in any persistence service.
     */
    public static DateTime getSystemDate() {
    	return getSystemDate(false);
    }
    
    /**
     * Searches available persistence services (except security ones) for the one to get the server date from.
     * The first such service that is not the dummy TA service is assigned to the systemDatePersistenceService field.
     * 
     * @return the server date from the database or null if the date will not be found.
     */
    private static synchronized DateTime initSystemDatePersistenceService() {
    	DateTime retValue = null;
    	
    	// Checked again inside the synchronized method because another thread may have chosen the
    	// service after the unsynchronised check in the caller.
    	if (systemDatePersistenceService == null) {
			IConfigurationManager config = getInstance().getApplication().getConfiguration();
            String persistenceNames[] = config.getPersistenceServiceNames();

            for (String persistenceName : persistenceNames) {
                if (persistenceName.toLowerCase().indexOf("security") == -1) {
                    // getSystemDate() needs a database persistence service,
                    // so security services and the dummy TA service are skipped.
                    systemDatePersistenceService = persistenceName;
                    
                    if (systemDatePersistenceService.equalsIgnoreCase(DUMMY_PERSISTANCE_NAME)) {
                        // skip this
                        continue;
                    } 
                    retValue = getSystemDate(systemDatePersistenceService);
                    break;
                }
            }
    	}

        // If still null, fall back to the first configured service
        if (systemDatePersistenceService == null) {
        	IConfigurationManager config = getInstance().getApplication().getConfiguration();
            String persistenceNames[] = config.getPersistenceServiceNames();
            systemDatePersistenceService = persistenceNames[0];
            retValue = getSystemDate(systemDatePersistenceService);
        }
        
        return retValue;
    }
    
    /**
     * use the propertied persistence service to return the  system date
     * Get the current system date.
     *
     *
     * @param persistenceName
     *
     * @return current system date
     */
    public static DateTime getSystemDate(String persistenceName) {
        DateTime dateTime = null;
        
        // Before the cache is initialised, local time is returned instead of querying persistence.
        if (!SystemDateCache.isInitialised()) {
        	return new DateTime();
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getSystemDate(String persistenceName = " +
                persistenceName + ") return=" + dateTime);
        }

        dateTime = SystemDateCache.getSystemDate(persistenceName);

        if (LOGGER.isInfoEnabled()) {
	        LOGGER.info("getSystemDate(String persistenceName = " +
	            persistenceName + ") return=" + dateTime);
        }

        return dateTime;
    }

    /**
     * Get the version of TA that is being run.
     *
     * @return TA version
     */
    public static String getTaVersion() {
        String taVersion = "?";

        // The version comes from the jar manifest of this package; "?" is returned when the
        // package is not loaded or has no implementation version.
        Package pkage = Package.getPackage("com.brivelio.ta.bo");
        if (pkage != null) {
            taVersion = pkage.getImplementationVersion(); 
            if (taVersion == null) {
                taVersion = "?";
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getTaVersion() : " + taVersion);
        }

        return taVersion;
    }

    /**
     * Sets whether class information should be initialised from XML.
     *
     * @param initialiseClassInformationFromXML the flag to be stored in TA.
     */
	public static void setInitialiseClassInformationFromXML(final boolean initialiseClassInformationFromXML) {
		Ta.initialiseClassInformationFromXML = initialiseClassInformationFromXML;
	}

	public static boolean isInitialiseClassInformationFromXML() {
		return initialiseClassInformationFromXML;
	}

}
