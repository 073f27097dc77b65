/*
 * Holds one component's license within a LicenseGroup: name, expiration, units, features and
 * signature, set through package-private setters and read through public getters. It is valid only
 * when the signature verifies over getDataToSign() and the expiration has not passed.
 * createSignature() signs that same string, so every signed field must hold its final value before
 * signing or verifying.
 */
package com.brivelio.ta.security.control;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public final class ComponentLicense
{
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(ComponentLicense.class.getName()));

  private String name = null;
  private DateTime expiration = null;
  private int units = 0;

  private String signature = null;

  /**
   * Order matters: getDataToSign() appends features in list order, so reordering them changes the
   * signed data.
   */
  private List features = null;
  private LicenseGroup licenseGroup = null;

  private ComponentLicense()
  {
  }

  /**
   * Compares by name only, as hashCode() does; a null or foreign argument throws inside the try
   * and yields false.
   */
  public boolean equals(Object pObj) {
    try {
      ComponentLicense inComponent = (ComponentLicense)pObj;
      return Objects.equals(this.name, inComponent.name);
    }
    catch (Exception e)
    {
    }
    return false;
  }

  public int hashCode()
  {
    return Objects.hashCode(this.name);
  }

  /**
   * Fills every field with a default, including a fresh mutable feature list for addFeature() to
   * grow.
   */
  ComponentLicense(LicenseGroup pLicenseGroup){
    if (logger.isInfoEnabled()) {
      logger.info(">>ComponentLicense(LicenseGroup licenseGroup)");
    }
    this.name = "unknown";
    this.expiration = License.EXPIRY_NEVER_DATE;
    this.units = 0;
    this.signature = "";

    this.features = new ArrayList();

    this.licenseGroup = pLicenseGroup;
    if (logger.isInfoEnabled()) {
      logger.info("<<ComponentLicense(LicenseGroup licenseGroup), this=" + toString());
    }
  }

  /**
   * Returns a read-only view, not a copy, so callers cannot add features but do see later
   * additions.
   */
  public List getFeatures()
  {
    List retList = Collections.unmodifiableList(this.features);
    if (logger.isInfoEnabled()) {
      logger.info("<<getFeatures(), return=" + retList);
    }
    return retList;
  }

  public boolean hasFeature(String pFeature)
  {
    // Exact, case-sensitive match through equals(), although getDataToSign() lowercases features,
    // so "Abc" and "abc" sign alike but test differently here.
    boolean hasFeature = this.features.contains(pFeature);
    if (logger.isInfoEnabled()) {
      logger.info("<<hasFeature(String feature=" + pFeature + "), return=" + hasFeature);
    }

    return hasFeature;
  }

  public String getFeaturesAsString()
  {
    StringBuffer sb = new StringBuffer();

    // Puts ", " between items only: ["a", "b", "c"] gives "a, b, c", and an empty list gives "".
    int size = this.features.size();
    for (int i = 0; i < size; i++) {
      sb.append(this.features.get(i));
      if (i < size - 1) {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

  public String getName()
  {
    return this.name;
  }

  public String getSignature()
  {
    return this.signature;
  }

  void setFeatures(List pFeatures)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">>setFeatures(List features=" + pFeatures + ")");
    }
    // Keeps the caller's list itself, not a copy, so it must be mutable for addFeature().
    this.features = pFeatures;
  }

  void setFeatures(String pStrFeatures)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">>setFeatures(String strFeatures=" + pStrFeatures + ")");
    }
    if ((pStrFeatures != null) && (!pStrFeatures.equals("")))
    {
      // Splits on commas and trims each token; StringTokenizer skips empty runs, so "a,,b , a"
      // adds a and b once each through addFeature() and keeps existing features.
      StringTokenizer st = new StringTokenizer(pStrFeatures, ",");
      while (st.hasMoreTokens())
        addFeature(st.nextToken().trim());
    }
  }

  void addFeature(String pFeatureName)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">>addFeaturesString featureName=" + pFeatureName + ")");
    }
    if (!this.features.contains(pFeatureName)) {
      this.features.add(pFeatureName);
    }
  }

  void setName(String pNameStr) {
    if (logger.isInfoEnabled()) {
      logger.info(">>setName(String name=" + pNameStr + ")");
    }
    // Trimmed here and lowercased in getDataToSign(), so " Abc " and "abc" sign the same; a null
    // name throws NullPointerException.
    this.name = pNameStr.trim();
  }

  void setSignature(String pSignatureStr) {
    if (logger.isInfoEnabled()) {
      logger.info(">>setSignature(String signature=" + pSignatureStr + ")");
    }
    this.signature = pSignatureStr;
  }

  public DateTime getExpiration()
  {
    return this.expiration;
  }

  public int getUnits()
  {
    return this.units;
  }

  void setExpiration(DateTime pExpirationDateTime) {
    if (logger.isInfoEnabled()) {
      logger.info(">>setExpiration(DateTime expiration=" + pExpirationDateTime + ")");
    }
    this.expiration = pExpirationDateTime;
  }

  void setExpiration(String pStrExpirationDateTime) {
    if (logger.isInfoEnabled()) {
      logger.info(">>setExpiration(String strExpiration=" + pStrExpirationDateTime + ")");
    }
    this.expiration = LicenseUtils.strToDate(pStrExpirationDateTime);
  }

  void setUnits(int pUnitsInt) {
    if (logger.isInfoEnabled()) {
      logger.info(">>setUnits(int units=" + pUnitsInt + ")");
    }
    this.units = pUnitsInt;
  }

  void setUnits(String pStrUnitsInt) {
    if (logger.isInfoEnabled()) {
      logger.info(">>setUnits(String strUnits=" + pStrUnitsInt + ")");
    }
    // The (int) cast narrows whatever LicenseGroup.strToInt returns, so the value must lie in int
    // range to survive unchanged.
    this.units = (int)LicenseGroup.strToInt(pStrUnitsInt);
  }

  public boolean isLicenseValid()
  {
    if (logger.isInfoEnabled()) {
      logger.info(">>isLicenseValid()");
    }
    boolean valid = isSignatureValid();
    if ((valid) && 
      (hasLicenseExpired())) {
      valid = false;
    }
    if (logger.isInfoEnabled()) {
      logger.info("<<isLicenseValid(), return=" + valid);
    }
    return valid;
  }

  public boolean hasLicenseExpired()
  {
    boolean hasExpired = getExpiration().before(new DateTime());
    if (logger.isInfoEnabled()) {
      logger.info("<<hasLicenseExpired(), return=" + hasExpired + "(expiration=" + getExpiration() + ")");
    }
    return hasExpired;
  }

  private boolean isSignatureValid()
  {
    if (logger.isInfoEnabled()) {
      logger.info(">>isSignatureValid()");
    }
    boolean sigValid = false;

    try
    {
      sigValid = LicenseUtils.verifySignature(this.signature, getDataToSign(), LicenseUtils.getPublicKey());
    }
    catch (GeneralSecurityException e)
    {
      // A GeneralSecurityException is logged and treated as an invalid signature instead of
      // reaching the caller.
      logger.error("Got exception verifying signature", e);
    }
    if (logger.isInfoEnabled()) {
      logger.info("<<isSignatureValid(), return=" + sigValid);
    }
    return sigValid;
  }

  String getDataToSign()
  {
    StringBuffer sb = new StringBuffer();
    // Concatenates, with no separators, the group's data, the lowercased name, the short-format
    // expiration and the units; for example, name "Abc" and units 5 add "abc", the date text and
    // "5".
    sb.append(this.licenseGroup.getDataToSign() + getName().toLowerCase() + LicenseUtils.getShortDateFormatter().format(getExpiration().getTime()) + getUnits());

    // Appends each feature trimmed and lowercased, in list order: ["X", " y"] adds "xy".
    for (int i = 0; i < this.features.size(); i++)
    {
      String feat = (String)this.features.get(i);

      sb.append(feat.trim().toLowerCase());
    }
    String dataToSign = sb.toString();
    if (logger.isInfoEnabled()) {
      logger.info("<<getDataToSign(), return=" + dataToSign);
    }
    return dataToSign;
  }

  public String getLicenseDetails()
  {
    StringBuffer sb = new StringBuffer();

    // The order of tests fixes the message: a license that is both expired and wrongly signed is
    // reported as expired, since the signature message is reached only when the license has not
    // expired.
    if (isLicenseValid())
    {
      sb.append(Ta.LS + 
        "    " + 
        "ComponentLicense is valid");
    }
    else if (hasLicenseExpired())
    {
      sb.append(Ta.LS + 
        "    " + 
        "**INVALID ComponentLicense: Has Expired");
    }
    else {
      sb.append(Ta.LS + 
        "    " + 
        "**INVALID ComponentLicense: Signature incorrect");
    }

    sb.append(Ta.LS + toString());
    if (logger.isInfoEnabled()) {
      logger.info("<<getLicenseDetails(), return=" + sb.toString());
    }
    return sb.toString();
  }

  String createSignature()
    throws GeneralSecurityException
  {
    // Returns the signature without storing it; the caller must pass it to setSignature(), and
    // unlike isSignatureValid() this lets GeneralSecurityException propagate.
    String sig = LicenseUtils.generateSignature(getDataToSign(), LicenseUtils.getPrivateKey());
    if (logger.isInfoEnabled()) {
      logger.info("<<createSignature(), return=" + sig);
    }
    return sig;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(Ta.LS + "  ComponentLicense: ");
    sb.append("name=").append(this.name);
    sb.append(", expiration=").append(LicenseUtils.getShortDateFormatter().format(this.expiration.getTime()));
    sb.append(", units=").append(this.units);

    sb.append(", features=").append(this.features);
    sb.append(", signature=").append(this.signature);
    return sb.toString();
  }
}
