/*
 * Constants shared by the license code: component names, warning thresholds, JCA algorithm names,
 * license file and directory paths, XML element and attribute names, sentinel strings and dates,
 * and a public key as Base64 text.
 */
package com.brivelio.ta.security.control;

import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.util.DateTime;

public abstract interface License
{
  /**
   * Most fields are compile-time constants that Java copies into callers, so changing one means
   * recompiling its users. The paths, XML_LS and the two dates are instead computed once, when the
   * interface is initialised.
   */
  public static final String SAX_PARSER = "org.apache.xerces.parsers.SAXParser";
  public static final String GENERATOR_LICENSE_FILE = "BrivelioGeneratorLicense.xml";
  public static final String GENERATOR_COMPONENT_NAME = "BRIVELIO Generators";
  public static final String CORBA_COMPONENT_NAME = "CORBA";
  public static final String EJB_COMPONENT_NAME = "EJB";
  public static final String SOAP_COMPONENT_NAME = "SOAP";
  public static final String MDB_COMPONENT_NAME = "MDB";
  public static final short WARN_EXPIRY_DAYS = 30;
  public static final short WARN_USER_FREE_PERCENT = 15;
  public static final String KEY_ALGORITHM = "RSA";
  public static final String SIG_ALGORITHM = "SHA1withRSA";
  public static final String DIGEST_ALGORITHM = "MD5";
  public static final String SECURITY_PROVIDER = "SUN";
  public static final String BRIVELIO_KEYSTORE_FILE = "fineoskeystore";
  /**
   * Built from the ta.home property and the platform file separator; a null property would appear
   * as the text null in the path.
   */
  public static final String LICENSE_DIR = TaProperties.getInstance().getProperty("ta.home") + System.getProperty("file.separator") + "license";

  public static final String LICENSE_BUILD_DIR = TaProperties.getInstance().getProperty("ta.home") + System.getProperty("file.separator") + "license" + System.getProperty("file.separator") + "BuildLicenses";

  public static final String XML_FILE_TAG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
  /**
   * Paired with XML_END, an element comes out self-closing, as in <license .../>.
   */
  public static final String XML_START = "<";
  public static final String XML_END = "/>";
  public static final String XML_INDENT = "    ";
  public static final String XML_INDENT2 = "        ";
  public static final String XML_INDENT3 = "            ";
  public static final String XML_LS = System.getProperty("line.separator");
  public static final String XML_LICENSE_HOLDER = "brivelio-license";
  public static final String XML_LICENSE_GROUP = "license-group";
  public static final String XML_LICENSE = "license";
  public static final String ATTRIB_FORMAT = "format";
  public static final String ATTRIB_PRODUCT = "product";
  public static final String ATTRIB_USERS = "users";
  public static final String ATTRIB_LICENSEE = "licensee";
  public static final String ATTRIB_USER_CREATED_BY = "user-created-by";
  public static final String ATTRIB_HOST_CREATED_ON = "host-created-on";
  public static final String ATTRIB_CREATION_DATE = "creation-date";
  public static final String ATTRIB_COMPONENT = "component";
  public static final String ATTRIB_FEATURES = "features";
  public static final String ATTRIB_EXPIRATION = "expiration";
  public static final String ATTRIB_UNITS = "units";
  public static final String ATTRIB_SIGNATURE = "signature";
  public static final String EXPIRY_NEVER_STR = "never";
  public static final DateTime EXPIRY_NEVER_DATE = LicenseUtils.getExpiryNeverDate();
  public static final DateTime EXPIRY_PASSED_DATE = LicenseUtils.getExpiryPassedDate();

  /**
   * ComponentLicense's constructor writes the literal "unknown" rather than this field, so
   * changing the value here does not change that default.
   */
  public static final String STR_UNKNOWN = "unknown";
  public static final String STR_ANY = "any";
  public static final String STR_EMPTY = "";

  /**
   * Base64 text; it must be decoded to bytes before a key object can be built from it.
   */
  public static final String BRIVELIO_PUBLICKEY_BASE64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpuWKNaORRN/D2nSHgXRRIRwNSSS5/Z8gE0a+tIxDKK7wPq27uGGK1PK1VHXU0qPnTnzsffxzTrIWi0xDaen3KMKP/gPPvAvyEwC6kDO+gytr+0aAFXbDk7wFgImRwiZAfyhtmtM/wg45G6HeW47RZ0eQm9Lu+yNWw8stDn89Q/QIDAQAB";
}
