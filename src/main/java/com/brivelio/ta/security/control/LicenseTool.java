package com.brivelio.ta.security.control;

import com.brivelio.ta.util.DateException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.File;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

/**
 * This is the tool to validate the license
 * 
 */
public final class LicenseTool
{
    /** Error strings */
    private static final String LICENSE_READ_ERROR = "Failed to read license file. Please ensure you have the correct file.";
    private static final String LICENSE_IS_INVALID = "License is invalid";

    /**
     * License column name.
     */
    public static final String LICENSE_COLUMN = "LICENSE";

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(LicenseTool.class.getName()));

    /** the license info */
    private static LicenseInfo licenseInfo;

    /**
     * Indicates whether loading the license has been attempted yet.
     */
    private static boolean loadLicenseAttmpt = false;

    /**
     * Hide constructor
     */
    private LicenseTool()
    {
        
    }
    
    /**
     * Both the license and the load-attempt flag live in static state shared by the whole JVM.
     * Every query below treats a null license as "not installed".
     */
    static
    {
        licenseInfo = null;
    }

    /**
     * return the licence info. This shd only be called by code that really needs to know about
     * what licenses exist. It is generally better to use is.. functions, or get.. functions which
     * get only very specific information. If no license has been initialised, then null is
     * returned.
     *
     * @return licenseInfo - the license details
     */
    public static LicenseInfo getLicenseInfo()
    {
        if (logger.isInfoEnabled())
            logger.info("<<getLicenseInfo(), return=" + licenseInfo);

        if (licenseInfo == null)
            logger.warn("LicenseTool.licenseInfo is null! This means License not initialised "
                                 +"or no license found during initialisation");
        return licenseInfo;
    }

    /**
     * Sets the license info
     *
     * @param licInfo
     */
    static void setLicenseInfo(LicenseInfo licInfo)
    {
        licenseInfo = licInfo;
    }

    /**
     * Returns the attempted To Load License Variable
     * @return
     */
    public static boolean getAttemptedToLoadLicense()
    {
        return loadLicenseAttmpt;
    }

    /**
     * Set the attempted To Load License Variable
     */
    public static void setAttemptedToLoadLicense()
    {
        loadLicenseAttmpt = true;
    }

    /**
     * Are all licenses valid?
     * 
     * @return boolean - are all licenses valid?
     */
    public static boolean isLicenseValid()
    {
        boolean ret = false;
        if (licenseInfo != null)
            ret = licenseInfo.isLicenseValid();

        if (logger.isInfoEnabled())
            logger.info("<<isLicenseValid(), return=" + ret);

        return ret;
    }

    /**
     * Get expiration date of license. If no license is initialised, an already passed date is
     * returned.
     * 
     * @return DateTime - the expiration of the license
     */
    public static DateTime getExpiration()
    {
        DateTime ret = null;

        if (licenseInfo != null)
            ret = licenseInfo.getExpiration();
        else
            ret = License.EXPIRY_PASSED_DATE;

        if (logger.isInfoEnabled())
            logger.info("<<getExpiration(), return=" + ret);
        return ret;
    }

    /**
     * Determine if License has expired
     * 
     * @return   - is the current date after any of the expiration dates?
     */
    public static boolean hasLicenseExpired()
    {
        // Assume expired if no licenseInfo found.
        boolean ret = true;

        if (licenseInfo != null)
            ret = licenseInfo.hasLicenseExpired();

        if (logger.isInfoEnabled())
            logger.info("<<hasLicenseExpired(), return=" + ret);

        return ret;
    }

    /**
     * Determine if we should warn the user that the license is about to expire.
     * Other classes should call this to give warning.
     *
     * @return true if the license expires within the next 30 days
     */
    public static boolean isLicenseExpirationWarningNeeded()
    {
        // Get the license expiry date
        DateTime expiration = LicenseTool.getExpiration();

        // The expiration for which we start warning
        DateTime currentDatePlusWarnDays = null;

        try // Add the warning days to the current date
        {
            // The warning window is 30 calendar days from now. If the date arithmetic fails, the
            // window shrinks to now, so only a license that has already expired triggers the
            // warning.
            currentDatePlusWarnDays = new DateTime().add(Calendar.DAY_OF_MONTH, 30);
        }
        catch (DateException de)
        {
            logger.error("Error adding to Date", de);
            currentDatePlusWarnDays = new DateTime();
        }

        // Is the expiration date earlier than the warning Date? If so, warning necessary
        boolean licenseExpiryWarningNeeded = expiration.before(currentDatePlusWarnDays);

        if (logger.isInfoEnabled())
            logger.info("<<isLicenseExpirationWarningNeeded()" + "expiration=" + expiration
                    + " currentDatePlusWarnDays=" + currentDatePlusWarnDays + ", return="
                    + licenseExpiryWarningNeeded);

        return licenseExpiryWarningNeeded;
    }

    /**
     * Get the approximate number of days remaining to expiration of the license, as the
     * difference between the expiration and the current time in whole days.
     *
     * @return the number of days remaining to expiration of the license
     */
    public static long getDaysToLicenseExpiration()
    {
        // Get the license expiry date
        DateTime expiration = LicenseTool.getExpiration();
        
        // Get the current date
        DateTime currentDate = new DateTime();
        
        // Get the difference in milliseconds and convert to days
        long daysToLicenseExpiration = (expiration.getTimeInMillis() 
                - currentDate.getTimeInMillis())
                / (24 * 60 * 60 * 1000);
        
        if (logger.isInfoEnabled())
            logger.info("<<getDaysToLicenseExpiration() "
                    + "expiration=" + expiration
                    + ", currentDate=" + currentDate
                    + ", return=" + daysToLicenseExpiration);
        
        return daysToLicenseExpiration;
    }

    /**
     * getLicenseDetails return the license details in human readable form. It is better to use
     * getComponentLicense(name).getLicenseDetails() to minimise confusion between the licenses.
     * If no license installed/initialised then return set text
     * 
     * @return String - the license details.
     */
    public static String getLicenseDetails()
    {
        String ret = null;

        if (licenseInfo != null)
            ret = licenseInfo.getLicenseDetails();
        else
            ret = "License not installed/initialised";

        if (logger.isInfoEnabled())
            logger.info("<<getLicenseDetails(), return=" + ret);
        return ret;
    }

    /**
     * return the licenseDetails for named component in human readable form
     * @param componentName
     * @return String the licenseDetails
     */
    public static String getLicenseDetails(String componentName)
    {
        ComponentLicense compLic = getComponentLicense(componentName);
        String licDetails = "**License Not Found for:" + componentName;

        if (compLic != null)
            licDetails = compLic.getLicenseDetails();

        if (logger.isInfoEnabled())
            logger.info("<<getLicenseDetails(String componentName=" + componentName + "), return="
                    + licDetails);
        return licDetails;
    }

    /**
     * get the number of users that are licensed.
     * 
     * @return long - the number of users
     */
    public static long getNumberLicensedUsers()
    {
        // With no license loaded the licensed count is 0, so any enabled user makes
        // isUserLimitExceeded true.
        long ret = 0;

        if (licenseInfo != null)
            ret = licenseInfo.getLicenseGroup().getNumberLicensedUsers();

        if (logger.isInfoEnabled())
            logger.info("<<getNumberLicensedUsers(), return=" + ret);
        return ret;
    }

    /**
     * get the number of users that are not disabled.
     * 
     * @return long - the number of users
     */
    public static long getNumberEnabledUsers()
    {
        if (logger.isInfoEnabled())
            logger.info(">>getNumberEnabledUsers()");

        long nrEnabledUsers = LicenseUtils.getNumberEnabledUsers();

        if (logger.isInfoEnabled())
            logger.info("<<getNumberEnabledUsers(), return=" + nrEnabledUsers);

        return nrEnabledUsers;
    }

    /**
     * Returns if LicensedUsers < enabled Users
     * 
     * @return
     */
    public static boolean isUserLimitExceeded()
    {
        boolean userLimitExceeded = false;

        long enabledUsers = getNumberEnabledUsers();
        long licensedUsers = getNumberLicensedUsers();

        if (enabledUsers > licensedUsers)
            userLimitExceeded = true;

        if (logger.isInfoEnabled())
            logger.info("<<isUserLimitExceeded() " + "enabledUsers=" + enabledUsers
                    + ", licensedUsers="
                    + licensedUsers + ", " + " return=" + userLimitExceeded);
        return userLimitExceeded;
    }

    /**
     * Returns if the number of unused licenses is at or below 15% of the licensed users
     * (rounded up)
     * 
     * @return
     */
    public static boolean isUserLimitWarningExceeded()
    {
        boolean userLimitExceeded = false;

        long enabledUsers = getNumberEnabledUsers();
        long licensedUsers = getNumberLicensedUsers();
        long unusedLicenses = licensedUsers - enabledUsers;
        // warning threshold is 15 percent of the licensed users
        long roundedUpWarnLicenses = licensedUsers * 15 / 100;      
        // Exact 15 percent as a double, for 7 users 1.05. If it has a fraction, the code below
        // raises it to the next whole number, 1.
        double warnLicenses = (new Double(licensedUsers) * 
                                 new Double(15.0)) / 100;
        // This is a ceiling of 15 percent. Whole values such as 20 users giving 3.0 are left as
        // they are.
        if (warnLicenses > roundedUpWarnLicenses 
                && warnLicenses < roundedUpWarnLicenses + 1)
        {
            warnLicenses = roundedUpWarnLicenses + 1;
        }
   
       if (logger.isInfoEnabled())
            logger.info("isUserLimitWarningExceeded() " + "enabledUsers=" + enabledUsers
                    + ", licensedUsers="
                    + licensedUsers + ", " +
                    "unusedLicenses=" + unusedLicenses +
                    " warnLicenses=" + warnLicenses);
    
        // The warning fires when the unused licenses are at or below the threshold, including when
        // unused is 0 or negative. For example, with 20 licensed users and 17 enabled, unused is 3
        // and the threshold is 3, so the warning is true.
        if (warnLicenses >= unusedLicenses)
            userLimitExceeded = true;

        if (logger.isInfoEnabled())
            logger.info("<<isUserLimitWarningExceeded()" + ", return=" + userLimitExceeded);
        return userLimitExceeded;
    }

    /**
     * return the name of the licensee
     * 
     * @return - the licensee
     */
    public static String getLicensee()
    {
        String ret = "";

        if (licenseInfo != null)
            ret = licenseInfo.getLicenseGroup().getLicensee();

        if (logger.isInfoEnabled())
            logger.info("<<getLicensee(), return=" + ret);

        return ret;
    }

    /**
     * return true if named component is licensed and license is valid
     * @param name
     * @return boolean
     */
    public static boolean isComponentLicensed(String name)
    {
        boolean isLicensed = false;

        // Returns false when there is no license or no such component. Otherwise the component's
        // own isLicenseValid decides.
        ComponentLicense compLic = getComponentLicense(name);

        if (compLic == null)
            isLicensed = false;
        else
            isLicensed = compLic.isLicenseValid();

        if (logger.isInfoEnabled())
            logger.info("<<isComponentLicensed(String name=" + name + "), return=" + isLicensed);

        return isLicensed;
    }

    /**
     * return true if specified feature has been licensed for the component specified
     * 
     * @param componentName
     * @param feature
     * @return boolean
     */
    public static boolean isFeatureLicensed(String componentName, String feature)
    {
        boolean isLicensed = false;

        // The feature lookup runs only after the component is known to exist and be valid, so
        // compLic cannot be null inside this branch.
        if (isComponentLicensed(componentName))
        {
            ComponentLicense compLic = getComponentLicense(componentName);

            if (compLic.hasFeature(feature))
                isLicensed = true;
        }

        if (logger.isInfoEnabled())
            logger.info("<<isFeatureLicensed(String componentName=" + componentName
                    + ", String feature=" + feature + "), return=" + isLicensed);

        return isLicensed;
    }

    /**
     * get the ComponentLicense for the given component name. If no name is found, a null is
     * returned.
     * 
     * @param name
     * @return ComponentLicense - the component license
     */
    public static ComponentLicense getComponentLicense(String name)
    {
        ComponentLicense ret = null;

        if (licenseInfo != null)
            ret = licenseInfo.getLicenseGroup().getComponentLicense(name);

        if (logger.isInfoEnabled())
            logger.info("<<getComponentLicense(), return=" + ret);
        return ret;
    }

    /**
     * Initialise the license. It reads in the licence from the database. The
     * LicenseReadOk will be true if the license was read in; if reading fails, the error is
     * logged and LicenseReadOk is left unchanged.
     * 
     * @return - the holder of the license read status
     */
    public static LicenseHolder initialiseLicense()
    {
        logger.info(">>initialseLicense()");
        // setup the bean to hold the status of the license read and its
        // message
        LicenseHolder licenseBpo = LicenseHolder.instance();

        try
        {
            // read the license from the database
            LicenseInfo licenseInfo = LicenseUtils.readLicenseFromDB();
            LicenseUtils.setLicenseInfo(licenseInfo);
            licenseBpo.setLicenseReadOk(true);
        }
        catch (Exception e)
        {
            // Error reading Initialising Licence
            logger.error("Exception: Failed to Initialise the License: ", e);
        }

        logger.info("<<initialseLicense()");

        return licenseBpo;
    }

    /**
     * install the license.
     * This validates the license file and stores the license details in the database
     * 
     * @param parentComponent
     *            - popup license selection window anchored to this component
     */
    public static LicenseInfo installLicense(JComponent parentComponent) 
                          throws LicenseException
    {
        logger.info(">>installLicense(JComponent parentComponent=" + parentComponent + ")");

        LicenseInfo licenseInfo = null;

        JFileChooser fc = new JFileChooser();

        int returnVal = fc.showOpenDialog(parentComponent);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // location of the selected license file
            File file = fc.getSelectedFile();

            try
            {
                // Any read error becomes a LicenseException carrying the generic message. The
                // cause is only logged.
                licenseInfo = LicenseUtils.readLicenseFile(file);
            }
            catch (Exception ex)
            {
                logger.error("Exception trying to read license file:" + file.getAbsolutePath(), ex);
                throw new LicenseException(new LocalizedMessage(LICENSE_READ_ERROR));
            }

            if (licenseInfo.isLicenseValid())
            {
                // The stored XML is written with the signatures from the file, via toXmlString
                // without signing. If that export fails, an empty string is saved.
                LicenseUtils.saveLicenseToDB(licenseInfo.toXmlString());
            }
            else
                throw new LicenseException(new LocalizedMessage(LICENSE_IS_INVALID));
        }
        else
            logger.info("User selected not to install license");

        logger.info("<<installLicense(JComponent parentComponent), return=" + licenseInfo);

        return licenseInfo;
    }
}
