package com.brivelio.ta.security.control;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * Represents the root element of the license file(s): the license group.
 * </p>
 * 
 * A license file will have only one LicenseGroup, but one LicenseGroup may have
 * one or more ComponentLicenses.
 */
public final class LicenseGroup {

    final static Logger logger =
        Logger.getLogger(LogUtils.loggerName(LicenseGroup.class.getName()));

    private String product = null;
    private long nrUsers = 0;
    private String licensee = null;
    private DateTime expiration = null;
    private String userCreatedBy = null;
    private String hostCreatedOn = null;
    private DateTime creationDate = null;
    private String signature = null;

    //component licenses in this license group
    private List componentLicenses = null;

    /** Default Constructor. */

    public LicenseGroup() {
    	
    	//default variable values
    	product = "";
    	licensee = "";
    	signature = "";
    	userCreatedBy = "";
    	hostCreatedOn = "";
        //no license expiration date set by default
    	
    	userCreatedBy = System.getProperty("user.name");
    	try {
			// Any failure resolving the local host leaves "unknown", so construction never fails
			// on networking.
			hostCreatedOn = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception ex) {
			logger.warn("Unable to get host to set hostCreatedOn, setting to: unknown",ex);
			hostCreatedOn = "unknown";
		}
        creationDate = new DateTime();

        componentLicenses = new ArrayList();
        // Expiry defaults to the never-expire date, so getExpiration is non-null unless a setter
        // passes null.
        expiration = License.EXPIRY_NEVER_DATE;

        if (logger.isInfoEnabled()) {
            logger.info(">>LicenseGroup(), this=" + this.toString());
        }

    }

    /**
     * Check and add the ComponentLicense to the list of licenses controlled by
     * this LicenseGroup. Throws exception if component already exists.
     */
    public void addComponentLicense(ComponentLicense componentLicense) {
        if (logger.isInfoEnabled()) {
            logger.info(">>addComponentLicense(ComponentLicense componentLicense="
                    + componentLicense.toString());
        }

        // Duplicates are found by ComponentLicense equality, which is not the name-based lookup of
        // getComponentLicense.
        if (componentLicenses.contains(componentLicense)) {
            logger.error("Duplicate ComponentLicense being added to this LicenseGroup: "
                    + componentLicense);
            throw new LicenseException(new LocalizedMessage(
                            "LIC_INVALID",componentLicense.getName()));
        }

        componentLicenses.add(componentLicense);
        
    }

    /**
     * Controlled access to the ComponentLicenses controlled by this
     * LicenseGroup.
     */
    public List getComponentLicenses() {
        // Callers get a read-only view, so additions must go through addComponentLicense and its
        // duplicate check.
        return Collections.unmodifiableList(componentLicenses);
    }

    /**
     * Specific Get ComponentLicense in the list
     */
    public ComponentLicense getComponentLicense(String name) {
        ComponentLicense retCompLic = null;

        int size = componentLicenses.size();

        for (int i = 0; i < size; i++) {
            ComponentLicense compLic = (ComponentLicense) componentLicenses.get(i);
            // First match wins; null when no component has that name.
            if (compLic.getName().equals(name)) {
                retCompLic = compLic;
                break;
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("<<getComponentLicense(String name=" + name
                    + "), return=" + retCompLic);
        }

        return retCompLic;
    }

    /** From XML interface, nr of users that can use this license */
    long getNrUsers() {
        return nrUsers;
    }
    void setNrUsers(long nrUsers) {
    	this.nrUsers = nrUsers;
    }

    /*set nrUsers from xml*/
    void setNrUsers(String strUsers) {
        // Empty or null gives 0; non-numeric text throws NumberFormatException.
        nrUsers = strToInt(strUsers);
    }

    /**
     * Returns the number of licensed users - only if the license for this
     * licenseGroup is valid, otherwise returns 0.
     */
    public long getNumberLicensedUsers() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getNumberLicensedUsers()");
        }

        long retVal = 0;

        // Only the group signature and expiry are checked, not the components.
        if (isLicenseGroupValid()) {
            retVal = getNrUsers();
        }

        if (logger.isInfoEnabled()) {
            logger.info("<<getNumberLicensedUsers(), return=" + retVal);
        }

        return retVal;

    }

    /** From XML interface, product covered by this license */
    public String getProduct() {
        return product;
    }

    /** From XML interface, product component covered by this license */
    public void setComponentLicenses(List licensedComponents) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setComponentLicenses(List licensedComponents="
                    + licensedComponents);
        }

        // The list is stored as given, not copied, so later changes by the caller affect this
        // group.
        this.componentLicenses = licensedComponents;
    }

    /** From XML interface, product covered by this license */
    void setProduct(String product) {
        this.product = product;
    }

    /** From XML interface, user the license is made out to */
    public String getLicensee() {
        if (logger.isInfoEnabled()) {
            logger.info("<<getLicensee(), return=" + licensee);
        }
        return licensee;
    }

    /**
     * Implements a getter - optional element (thus no exception on missing
     * element
     */
    public DateTime getExpiration() {
        return expiration;
    }

    /** From XML interface, expiry date of this license */
    void setExpiration(DateTime expiration) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setExpiration(DateTime expiration=" + expiration + ")");
        }
        this.expiration = expiration;
    }

    void setExpiration(String strExpiration) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setExpiration(String strExpiration=" + strExpiration + ")");
        }
        this.expiration = LicenseUtils.strToDate(strExpiration);
    }

    /** From XML interface, user the license is made out to */
    public void setLicensee(String licensee) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setLicensee(String licensee=" + licensee + ")");
        }

        this.licensee = licensee;
    }

    /** From XML interface, signature bytes */
    public String getSignature() {
        if (logger.isInfoEnabled()) {
            logger.info("<<getSignature(), return=" + signature);
        }

        return signature;
    }

    /** From XML interface, signature bytes */
    public void setSignature(String signature) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setSignature(String signature=" + signature + ")");
        }

        this.signature = signature;
    }

    /**
     * Bytes to use for signature operation (in order)
     */
    public String getDataToSign() {

        // Signed and verified data must be built identically: fields are concatenated without
        // separators in this order, the licensee lowercased, and dates cut to the short format so
        // time of day is not covered. Any change here invalidates existing signatures.
        String dataToSign = getLicensee().toLowerCase()
                + getNrUsers() 
                + LicenseUtils.getShortDateFormatter().format(
                    getExpiration().getTime())
                + userCreatedBy
                + hostCreatedOn
                + LicenseUtils.getShortDateFormatter().format(creationDate.getTime());

        if (logger.isInfoEnabled()) {
            logger.info("<<getDataToSign(), return=" + dataToSign);
        }
        return dataToSign;
    }

    /**
     * Compares the calculated signature against the decrypted version, checks
     * the expiration date Also validates all the component licenses are valid.
     * 
     * @return isvalid - boolean indicator to user. License is invalid if any
     *         component is invalid.
     */
    public boolean isLicenseValid() {

        if (logger.isInfoEnabled()) {
            logger.info(">>isLicenseValid()");
        }

        // Components are checked only once the group passes; the first invalid one stops the loop.
        boolean isvalid = isLicenseGroupValid();

        // if the group is ok, check the components
        if (isvalid) {
            for (int i = 0; i < componentLicenses.size(); i++) {
                ComponentLicense compLic = (ComponentLicense) componentLicenses.get(i);

                if (!compLic.isLicenseValid()) {
                    isvalid = false;
                    break;
                }
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info("<<isLicenseValid(), return=" + isvalid);
        }

        return isvalid;
    }

    /**
     * Compares the calculated signature against the decrypted version
     * and checks the expiration date 
     * does not validate the signature of any component licenses within this licenseGroup.
     * 
     * @return isvalid - boolean indicator to user. False if the signature is
     *         incorrect or the group has expired.
     */
    public boolean isLicenseGroupValid() {

        if (logger.isInfoEnabled()) {
            logger.info(">>isLicenseGroupValid()");
        }

        boolean isvalid = false;

        // check signature of the group
        try {
            isvalid = LicenseUtils.verifySignature(signature, getDataToSign(),
                    LicenseUtils.getPublicKey());
        } catch (GeneralSecurityException ex) {
            logger.error("Got exception verifying signature",ex);
        }

        if (isvalid) {
            // checks for an expired license
            boolean hasExpired = getExpiration().before(new DateTime());
            if (hasExpired) {
                isvalid = false;
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info("<<isLicenseGroupValid(), return=" + isvalid);
        }

        return isvalid;
    }
    
    
    /** check if this license or any components have expired */
    public boolean hasLicenseExpired() {
        // Expiry only, no signature check; any expired component marks the whole group expired.
        boolean hasExpired = getExpiration().before(new DateTime());
        if (!hasExpired) {
        	for (int i = 0; i < componentLicenses.size(); i++) {
        		ComponentLicense compLic = (ComponentLicense) componentLicenses.get(i);
        		if (compLic.hasLicenseExpired()) {                
                    hasExpired = true;
                    break;
                }
            }
        }
    	
        if (logger.isInfoEnabled()) {
            logger.info("<<hasLicenseExpired(), return=" + hasExpired + "(expiration="+getExpiration()+")");
        }
        
    	return hasExpired;
    }
    

    public String getLicenseDetails() {

        StringBuffer sb = new StringBuffer();

        // Invalid and not expired is reported as a signature failure, even when only a component
        // failed.
        if (isLicenseValid()) {
            sb.append(Ta.LS + "  " + "License is valid");
        } else 
        if (hasLicenseExpired()) {
        	sb.append(Ta.LS + "    " + "**INVALID License: Has Expired");
        } else { 
            sb.append(Ta.LS + "    " + "**INVALID License: Signature incorrect");
        }

        sb.append(Ta.LS + this.toStringThisOnly());

        for (int i = 0; i < componentLicenses.size(); i++) {
            ComponentLicense compLic = (ComponentLicense) componentLicenses.get(i);
            sb.append(compLic.getLicenseDetails());
        }

        if (logger.isInfoEnabled()) {
            logger.info("<<getLicenseDetails(), return=" + sb.toString());
        }

        return sb.toString();
    }

    /** Creates the signature of this group's data with the private key */
    String createSignature() throws GeneralSecurityException {

        String sig = LicenseUtils.generateSignature(getDataToSign(),
                                                    LicenseUtils.getPrivateKey());

        if (logger.isInfoEnabled()) {
            logger.info("<<createSignature(), return=" + sig);
        }

        return sig;
    }

    /** Utility routine to parse a String to a long; null or empty gives 0 */
    static long strToInt(String strInt) {
        if (logger.isInfoEnabled()) {
            logger.info(">>strToInt(String strInt=" + strInt + ")");
        }

        long intVal = 0L;

        if (strInt != null && (!strInt.equals(""))) {
            // Values beyond long range or non-numeric throw NumberFormatException.
            intVal = Long.valueOf(strInt).longValue();
        } else {
            intVal = 0L;
        }

        if (logger.isInfoEnabled()) {
            logger.info("<<strToInt(String strInt=" + strInt + "), return="
                        + intVal);
        }

        return intVal;

    }

    private String toStringThisOnly() {
        StringBuffer sb = new StringBuffer("LicenseGroup: ");

        sb.append(" nrUsers=").append(nrUsers);
        sb.append(", product=").append(product);
        sb.append(", licensee=").append(licensee);
        sb.append(", signature=").append(signature);
        sb.append(", expiration=").append(expiration);
        sb.append(", creationDate=").append(creationDate);
        sb.append(", hostCreatedOn=").append(hostCreatedOn);
        sb.append(", userCreatedBy=").append(userCreatedBy);
        return sb.toString();
    }

    public String toString() {
        // Unlike getLicenseDetails, this performs no validation.
        return toStringThisOnly() + componentLicenses.toString();
    }


    /** Returns the creationDate */
    public DateTime getCreationDate() {
        return creationDate;
    }

    /** Returns the hostCreatedOn */
    public String getHostCreatedOn() {
        return hostCreatedOn;
    }

    /** Returns the userCreatedBy */
    public String getUserCreatedBy() {
        return userCreatedBy;
    }

    /** Sets the creationDate */
    void setCreationDate(DateTime createTime) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setCreationDate(String createTime=" + createTime + ")");
        }
        this.creationDate = createTime;
    }  
    

    /** Parses the string to a date and sets creationDate */
    void setCreationDate(String strCreateDate) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setCreationDate(String strCreateDate=" + strCreateDate + ")");
        }
        this.creationDate = LicenseUtils.strToDate(strCreateDate);
    }  

    /** Sets the hostCreatedOn */
    void setHostCreatedOn(String host) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setHostCreatedOn(String host=" + host + ")");
        }
        this.hostCreatedOn = host;
    }

    /** Sets the userCreatedBy */
    void setUserCreatedBy(String userName) {
        if (logger.isInfoEnabled()) {
            logger.info(">>setUserCreatedBy(String userName=" + userName + ")");
        }
        this.userCreatedBy = userName;
    }
}
