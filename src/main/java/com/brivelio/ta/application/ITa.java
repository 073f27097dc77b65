package com.brivelio.ta.application;

/**
 * The framework entry points.
 */
public interface ITa {
    /**
     * This is the environment system property constant.
     */
    public static final String TA_ENV = "ta.env";

    /**
     * The system property excluding the prefix for the java directory.
     */
    public static final String TA_HOME = "ta.home";

    /**
     * This is the location of the configuration xml option.
     */
    public static final String TA_CONFIGURATION = "configuration";

    
    /**
     * Initialise the Framework.
     * 
     * @param application the application instance that implements IApplication.
     * @param args the string arguments to be used for application.
     * @throws ApplicationException
     */
    public void initialise(IApplication application, String[] args) throws ApplicationException;

    /**
     * Terminate the Framework.
     * 
     * @throws ApplicationException
     */
    public void terminate() throws ApplicationException;

    /**
     * Run the Framework.
     * 
     * @throws ApplicationException
     */
    public void run() throws ApplicationException;

}
