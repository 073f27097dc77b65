package com.brivelio.ta.security.control;

import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Contains all the license information for all licenses read in from license file.
 * 
 */
public class LicenseInfo
{
    static final Logger logger = Logger.getLogger(
            LogUtils.loggerName(LicenseInfo.class.getName()));

    private LicenseGroup licenseGroup = new LicenseGroup();

    public LicenseInfo()
    {
    }

    /**
     * getLicenseGroup
     * 
     * @return LicenseGroup
     */
    public LicenseGroup getLicenseGroup()
    {
        return licenseGroup;
    }

    /**
     * return ComponentLicense for named component
     * @param componentName
     * @return ComponentLicense component license
     */
    public ComponentLicense getComponentLicense(String componentName)
    {
        return licenseGroup.getComponentLicense(componentName);
    }

    /**
     * return the license info as an XML string, using the existing signatures.
     * 
     * @return String the license as XML, or an empty string if it could not be created
     */
    public String toXmlString()
    {
        String asXmlStr = "";
        try
        {
            // Runs with false so the signatures already stored in the group and in each component
            // license are written out unchanged. A GeneralSecurityException is logged and turned
            // into an empty string, so callers must treat "" as a failed export, not as an empty
            // license.
            asXmlStr = toXmlString(false);
        }
        catch (GeneralSecurityException e)
        {
            logger.error("Exception returning as XML string", e);
        }
        return asXmlStr;
    }

    /**
     * return the license info as an XML string.
     * 
     * @param createSignature - calculates signature if requested. This shd be false if exporting
     *            XML string of original installed license.
     * @return String the license as XML
     */
    public String toXmlString(boolean createSignature) throws GeneralSecurityException
    {
        if (logger.isInfoEnabled())
            logger.info(">>toXmlString(boolean createSignature=" + createSignature + ")");

        // With true, the group's creator, host and creation date are overwritten before any
        // attribute is written, so the XML and the signatures computed below both see the new
        // values. With false, the values read from the file are kept.
        if (createSignature)
        {
            licenseGroup.setUserCreatedBy(System.getProperty("user.name"));

            try
            {
                // Any failure to resolve the local host, not only a lookup failure, falls back to
                // the literal "unknown", so signing never stops for want of a host name.
                licenseGroup.setHostCreatedOn(InetAddress.getLocalHost().getHostAddress());
            }
            catch (Exception e)
            {
                logger.warn("Unable to get host to set hostCreatedOn, setting to: unknown", e);
                licenseGroup.setHostCreatedOn("unknown");
            }

            licenseGroup.setCreationDate(new DateTime());
        }

        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(
                   License.XML_LS);
        sb.append("<").append("brivelio-license").append(">").append(
                   License.XML_LS);
        sb.append("    ").append("<").append("license-group").append(
                   License.XML_LS);

        sb.append("        ").append("product").append("=\"").append(
                   licenseGroup.getProduct()).append("\"").append(License.XML_LS);
        sb.append("        ").append("licensee").append("=\"").append(
                   licenseGroup.getLicensee()).append("\"").append(License.XML_LS);
        sb.append("        ").append("users").append("=\"").append(
                   licenseGroup.getNrUsers()).append("\"").append(License.XML_LS);

        String expiryStr = null;

        // The sentinel is written as "never" rather than as a date; the unmarshaller's default for
        // a missing expiration is also "never".
        if (licenseGroup.getExpiration().equals(License.EXPIRY_NEVER_DATE))
            expiryStr = "never";

        else
            // Add the field if this is not a global expiry
            expiryStr = LicenseUtils.getShortDateFormatter().format(
                    licenseGroup.getExpiration().getTime());

        sb.append("        ").append("expiration").append("=\"").append(
                   expiryStr).append("\"").append(License.XML_LS);

        sb.append("        ").append("user-created-by").append("=\"").append(
                   licenseGroup.getUserCreatedBy()).append("\"").append(License.XML_LS);
        sb.append("        ").append("host-created-on").append("=\"").append(
                   licenseGroup.getHostCreatedOn()).append("\"").append(License.XML_LS);

        // creation-date should exist now.
        String strCreateDate = LicenseUtils.getShortDateFormatter().format(
                licenseGroup.getCreationDate().getTime());
        sb.append("        ").append("creation-date").append("=\"").append(
                   strCreateDate).append("\"").append(License.XML_LS);

        String sig = null;

        // The group signature is created only after every group field above has been set. Moving
        // the setter calls after this line would sign values other than the ones written out.
        if (createSignature)
            sig = licenseGroup.createSignature();
        else
            sig = licenseGroup.getSignature();

        sb.append("        ").append("signature").append("=\"").append(sig)
                .append("\"").append(">").append(License.XML_LS);

        // process licenses
        List componentLicenses = licenseGroup.getComponentLicenses();

        // Components are written in list order, each as a self-closing license element. Its
        // signature is taken from that component, not from the group.
        for (int k = 0; k < componentLicenses.size(); k++)
        {
            ComponentLicense componentLicense = (ComponentLicense) componentLicenses.get(k);
            sb.append("        ").append("<").append("license").append(
                       License.XML_LS);
            sb.append("            ").append("component").append("=\"").append(
                       componentLicense.getName()).append("\"").append(License.XML_LS);

            // Features are left out when empty and units are left out when 0. On reading, the
            // unmarshaller defaults a missing features attribute to "" and missing units to "0",
            // so both round-trip.
            if (!componentLicense.getFeaturesAsString().equals(""))
                sb.append("            ").append("features")
                        .append("=\"").append(componentLicense.getFeaturesAsString()).append("\"")
                        .append(License.XML_LS);

            expiryStr = null;

            if (componentLicense.getExpiration().equals(License.EXPIRY_NEVER_DATE))
                expiryStr = "never";

            else
                // Add the field if this is not a global expiry
                expiryStr = LicenseUtils.getShortDateFormatter().format(
                        componentLicense.getExpiration().getTime());

            sb.append("            ").append("expiration").append("=\"").append(
                       expiryStr).append("\"").append(License.XML_LS);

            // If the units field is specified, add it
            if (componentLicense.getUnits() != 0)
                sb.append("            ").append("units")
                        .append("=\"").append(componentLicense.getUnits()).append("\"").append(
                           License.XML_LS);

            if (createSignature)
                sig = componentLicense.createSignature();
            else
                sig = componentLicense.getSignature();
            sb.append("            ").append("signature").append("=\"").append(
                       sig).append("\"").append(License.XML_LS);

            sb.append("        ").append("/>").append(License.XML_LS);
        }

        sb.append("    ").append("</license-group>").append(License.XML_LS);
        sb.append("<").append("/").append("brivelio-license")
                .append(">").append(License.XML_LS);

        if (logger.isInfoEnabled())
            logger.info("<<toXmlString(boolean createSignature=" + createSignature + ") return="
                    + sb.toString());

        return sb.toString();
    }

    /**
     * Return the license details in Human Readable format.
     * 
     * @return String
     */
    public String getLicenseDetails()
    {
        return licenseGroup.getLicenseDetails();
    }

    /**
     * Did we find all licenses and are they all valid?
     * 
     * @return - true if group and all licenses are valid
     *  
     */
    public boolean isLicenseValid()
    {
        return licenseGroup.isLicenseValid();
    }

    /**
     * return the expiration date of the license group
     * 
     * @return the expiration date
     */
    public DateTime getExpiration()
    {
        return licenseGroup.getExpiration();
    }

    /**
     * has license expired? Check if expiration before current date
     * 
     * @return true if license has expired
     */
    public boolean hasLicenseExpired()
    {
        // A license whose expiry is the current instant is not yet expired, because before() is
        // strict.
        boolean hasExpired = getExpiration().before(new DateTime());

        if (logger.isInfoEnabled())
            logger.info("<<hasLicenseExpired(), return=" + hasExpired + "(expiration="
                    + getExpiration() + ")");

        return hasExpired;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer("License: ");
        sb.append(licenseGroup);
        return sb.toString();
    }
}
