package com.brivelio.ta.security.control;

import com.brivelio.ta.application.IApplication;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.config.Service;
import com.brivelio.ta.configuration.ConfigurationResource;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.security.ISecurity;
import com.brivelio.ta.services.DeploymentType;
import com.brivelio.ta.services.MiddlewareType;
import com.brivelio.ta.services.ServiceManager;
import com.brivelio.ta.util.DateException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.encoding.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Utility methods for managing signing of licenses.
 * 
 * The methods provided by this tool can be used by an API to manage
 * licensing.
 * 
 */
public final class LicenseUtils 
{   
    private static final String SECURITY = "Security";
    /** The logger. */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(LicenseUtils.class.getName()));
    static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(LicenseUtils.class.getName()));
    static final Logger loggerAlwaysLog = Logger.getLogger(LogUtils.loggerNameAlwaysOn(LicenseUtils.class.getName()));
    
    /** The license event data. */
    private static String[] licenseEventData = null;
    /**
     * Set once the license data reaches the security log, and never reset.
     */
    private static boolean securityEventLogged = false;

    /** The servers. */
    private static final String[] SERVERS =
    { "server-a.example", "server-b.example", "server-c.example" };

    /** The lan address. */
    private static final String LAN_ADDRESS = "192.168.125";

    /**
     * Instantiates a new license utils.
     * 
     *  
     */
    private LicenseUtils()
    {
    }
    
    // Reads an unsigned license file and writes it signed to a new file.
    static void signLicenseFile(String unsignedFileName, String signedFileName)
        throws
            org.xml.sax.SAXException,
            java.io.IOException,
            java.security.GeneralSecurityException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>signLicenseFile(String unsignedFileName="
                + unsignedFileName + ", String signedFileName="
                + signedFileName + ")");
        }
        
        // The whole unsigned file is parsed before the output file is opened. The output is always
        // written with sign set to true.
        LicenseInfo licInfo = readLicenseFile(unsignedFileName);
        writeLicenseFile(signedFileName, licInfo, true);
    }

    /**
     * Read license file.
     * 
     * @param fileName
     *            the file name
     * 
     * @return the license info
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws SAXException
     *             the SAX exception
     */
    public static LicenseInfo readLicenseFile(String fileName)
        throws
            java.io.IOException,
            org.xml.sax.SAXException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>readLicenseFile(String fileName=" + fileName
                + ")");
        }
        return readLicenseFile(new File(fileName));
    }

    /**
     * Read license file.
     * 
     * @param file
     *            the file
     * 
     * @return the license info
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws SAXException
     *             the SAX exception
     */
    public static LicenseInfo readLicenseFile(File file)
        throws
            java.io.IOException,
            org.xml.sax.SAXException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>readLicenseFile(File file=" + file + ")");
        }
        InputSource input = new InputSource(new FileInputStream(file));
        return readLicenseFile(input);
    }

    /**
     * Read license file.
     * 
     * @param input
     *            the input
     * 
     * @return the license info
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws SAXException
     *             the SAX exception
     */
    public static LicenseInfo readLicenseFile(InputSource input)
        throws
            java.io.IOException,
            org.xml.sax.SAXException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>readLicenseFile(InputSource input)");
        }
        SaxLicenseUnmarshaller licenseUnmarshaller = new SaxLicenseUnmarshaller();

        // Needs Xerces on the classpath under this class name, otherwise createXMLReader throws
        // SAXException. The features below must be set before parse. A parser that does not
        // recognise one of them throws SAXNotRecognizedException.
        XMLReader xReader = XMLReaderFactory
            .createXMLReader("org.apache.xerces.parsers.SAXParser");
        // Do not resolve external entities or DTDs
        xReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xReader.setContentHandler(licenseUnmarshaller);
        // Each call uses its own unmarshaller, so parsed state is never shared between calls.
        xReader.parse(input);
        LicenseInfo licInfo = licenseUnmarshaller.getLicenseInfo();
        if (logger.isInfoEnabled())
        {
            logger.info(">>readLicenseFile(InputSource input), return="
                + licInfo);
        }
        return licInfo;
    }

    /**
     * Convert a license string (e.g. read from DB) to a LicenseInfo object.
     * 
     * @param licenseXmlString
     *            the license xml string
     * 
     * @return the license info
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws SAXException
     *             the SAX exception
     */
    public static LicenseInfo licenseStringToLicenseInfo(String licenseXmlString)
        throws java.io.IOException, org.xml.sax.SAXException
    {
        if (logger.isInfoEnabled())
        {
            logger
                .info(">>licenseStringToLicenseInfo(String licenseXmlString="
                    + licenseXmlString + ")");
        }
        SaxLicenseUnmarshaller licenseUnmarshaller = new SaxLicenseUnmarshaller();

        // Same parser settings as readLicenseFile(InputSource); keep the two in step.
        XMLReader xReader = XMLReaderFactory
            .createXMLReader("org.apache.xerces.parsers.SAXParser");
        // Do not resolve external entities or DTDs
        xReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xReader.setContentHandler(licenseUnmarshaller);

        xReader.parse(new InputSource(new StringReader(licenseXmlString)));

        LicenseInfo licInfo = licenseUnmarshaller.getLicenseInfo();
        if (logger.isInfoEnabled())
        {
            logger
                .info("<<licenseStringToLicenseInfo(String licenseXmlString="
                    + licenseXmlString
                    + "), return="
                    + licInfo);
        }
        return licInfo;
    }

    /**
     * Write license file.
     * 
     * @param fileName
     *            the file name
     * @param licInfo
     *            the lic info
     * @param sign
     *            the sign
     * 
     * @throws GeneralSecurityException
     *             the general security exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static void writeLicenseFile(String fileName, LicenseInfo licInfo,
            boolean sign) throws IOException, GeneralSecurityException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>writeLicenseFile(String fileName=" + fileName
                + ", LicenseInfo licInfo=" + licInfo + ", boolean sign="
                + sign + ")");
        }
        writeLicenseFile(new File(fileName), licInfo, sign);
    }

    /**
     * Write license file.
     * 
     * @param file
     *            the file
     * @param licInfo
     *            the lic info
     * @param sign
     *            the sign
     * 
     * @throws GeneralSecurityException
     *             the general security exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static void writeLicenseFile(File file, LicenseInfo licInfo,
            boolean sign) throws IOException, GeneralSecurityException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>writeLicenseFile(File file=" + file
                + ", LicenseInfo licInfo=" + licInfo + ", boolean sign="
                + sign + ")");
        }
        // Writes with the platform default charset and replaces any existing content of the file.
        OutputStreamWriter osw = new OutputStreamWriter(
            new FileOutputStream(file));
        osw.write(licInfo.toXmlString(sign));
        osw.flush();
        osw.close();
    }

    /**
     * Verify signature.
     * 
     * @param sigToVerify
     *            the sig to verify
     * @param dataForSig
     *            the data for sig
     * @param publicKey
     *            the public key
     * 
     * @return true, if successful
     * 
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     * @throws NoSuchProviderException
     *             the no such provider exception
     * @throws InvalidKeyException
     *             the invalid key exception
     * @throws SignatureException
     *             the signature exception
     */
    static boolean verifySignature(String sigToVerify, String dataForSig,
            PublicKey publicKey) throws NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException, SignatureException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>verifySignature(String sigToVerify="
                + sigToVerify + ", String dataForSig=" + dataForSig
                + ", PublicKey publicKey=" + publicKey + ")");
        }
        
        // Uses the same SHA1withRSA algorithm as generateSignature. dataForSig is turned into
        // bytes with the platform default charset, so signer and verifier must agree on it for
        // non-ASCII data.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(publicKey);
        signature.update(dataForSig.getBytes());
        // The signature text is Base64, the form that generateSignature(String, PrivateKey)
        // returns.
        boolean verifies = signature.verify(Base64.decode(sigToVerify
            .getBytes()));
        
        if (logger.isInfoEnabled())
        {
            logger.info("<<verifySignature(String sigToVerify="
                + sigToVerify + ", String dataForSig=" + dataForSig
                + ", PublicKey publicKey=" + publicKey + "), return="
                + verifies);
        }
        
        return verifies;
    }

    /**
     * Generate signature.
     * 
     * @param data
     *            the data
     * @param privateKey
     *            the private key
     * 
     * @return the string
     * 
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     * @throws NoSuchProviderException
     *             the no such provider exception
     * @throws InvalidKeyException
     *             the invalid key exception
     * @throws SignatureException
     *             the signature exception
     */
    static String generateSignature(String data, PrivateKey privateKey)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeyException, SignatureException
    {
        // Also uses the platform default charset, matching verifySignature.
        byte[] sigBytes = generateSignature(data.getBytes(), privateKey);
        String strSig = new String(Base64.encode(sigBytes));
        
        if (logger.isInfoEnabled())
        {
            logger.info("<<generateSignature(String data=" + data
                + ", PrivateKey privateKey=<hidden>), return="
                + strSig);
        }
        return strSig;
    }

    /**
     * Generate signature.
     * 
     * @param data
     *            the data
     * @param privateKey
     *            the private key
     * 
     * @return the byte[]
     * 
     * @throws NoSuchProviderException
     *             the no such provider exception
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     * @throws InvalidKeyException
     *             the invalid key exception
     * @throws SignatureException
     *             the signature exception
     */
    static byte[] generateSignature(byte[] data, PrivateKey privateKey)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidKeyException, SignatureException
    {
        Signature dsa = Signature.getInstance("SHA1withRSA");
        dsa.initSign(privateKey);
        dsa.update(data);
        byte[] signature = dsa.sign();
        
        if (logger.isInfoEnabled())
        {
            logger.info("<<generateSignature(byte[] data=" + data
                + ", PrivateKey privateKey=<hidden>), return="
                + signature);
        }
        return signature;
    }

    /**
     * Generate message digest.
     * 
     * @param data
     *            the data
     * 
     * @return the string
     * 
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     */
    public static String generateMessageDigest(String data)
        throws NoSuchAlgorithmException
    {
        byte[] digest = generateMessageDigest(data.getBytes());
        String strDigest = new String(Base64.encode(digest));
        
        if (logger.isInfoEnabled())
        {
            logger
                .info("<<generateMessageDigest(String data=" + data
                    + "), return=" + strDigest);
        }
        return strDigest;
    }

    /**
     * Generate message digest.
     * 
     * @param data
     *            the data
     * 
     * @return the byte[]
     * 
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     */
    public static byte[] generateMessageDigest(byte[] data)
        throws NoSuchAlgorithmException
    {
        if (logger.isInfoEnabled())
        {
            logger
                .info(">>generateMessageDigest(byte[] data)");
        }
        
        // MD5 gives a 16-byte digest whatever the input length.
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(data);
        byte[] digest = md.digest();
        
        if (logger.isInfoEnabled())
        {
            logger.info("<<generateMessageDigest(byte[] data=" + data
                + "), return=" + digest);
        }
        return digest;
    }

    /**
     * Gets the public key.
     * 
     * @param x509CertificateFile
     *            the x509 certificate file
     * 
     * @return the public key
     * 
     * @throws CertificateException
     *             the certificate exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static PublicKey getPublicKey(String x509CertificateFile)
        throws CertificateException, IOException
    {
        PublicKey pubKey = getPublicKey(new File(x509CertificateFile));
        
        if (logger.isInfoEnabled())
        {
            logger.info("<<getPublicKey(String x509CertificateFile="
                + x509CertificateFile + "), return=" + pubKey);
        }
        
        return pubKey;
    }

    /**
     * Gets the public key.
     * 
     * @param x509CertificateFile
     *            the x509 certificate file
     * 
     * @return the public key
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws CertificateException
     *             the certificate exception
     */
    public static PublicKey getPublicKey(File x509CertificateFile)
        throws CertificateException, IOException
    {
        X509Certificate x509Certificate = getX509Certificate(x509CertificateFile);
        if (logger.isInfoEnabled())
        {
            logger.info("X.509 Cert File:" + x509CertificateFile
                + " contents:" + Ta.LS
                + toString(x509Certificate));
        }
        PublicKey pubKey = x509Certificate.getPublicKey();
        
        if (logger.isInfoEnabled())
        {
            logger.info("<<getPublicKey(File x509CertificateFile="
                + x509CertificateFile + "), return=" + pubKey);
        }
        return pubKey;
    }

    /**
     * Gets the x509 certificate.
     * 
     * @param x509CertificateFile
     *            the x509 certificate file
     * 
     * @return the x509 certificate
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws CertificateException
     *             the certificate exception
     */
    public static X509Certificate getX509Certificate(File x509CertificateFile)
        throws CertificateException, IOException
    {
        if (logger.isInfoEnabled())
        {
            logger
                .info("<<getX509Certificate(File x509CertificateFile="
                    + x509CertificateFile + ")");
        }
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        FileInputStream fis = new FileInputStream(x509CertificateFile);
        X509Certificate cert = (X509Certificate)cf.generateCertificate(fis);
        fis.close();
        
        if (logger.isInfoEnabled())
        {
            logger.info("<<getX509Certificate(File x509CertificateFile="
                + x509CertificateFile + "), return=" + cert);
        }
        return cert;
    }

    /**
     * Gets the public key base64.
     * 
     * @param x509CertificateFile
     *            the x509 certificate file
     * 
     * @return the public key base64
     * 
     * @throws CertificateException
     *             the certificate exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static String getPublicKeyBase64(File x509CertificateFile)
        throws CertificateException, IOException
    {
        if (logger.isInfoEnabled())
        {
            logger
                .info(">>getPublicKeyBase64(File x509CertificateFile="
                    + x509CertificateFile + ")");
        }
        X509Certificate x509Cert = getX509Certificate(x509CertificateFile);
        PublicKey pubKey = x509Cert.getPublicKey();
        String pubKeyBase64 = new String(Base64.encode(pubKey.getEncoded()));
        
        if (logger.isInfoEnabled())
        {
            logger
                .info(">>getPublicKeyBase64(File x509CertificateFile="
                    + x509CertificateFile
                    + "), return="
                    + pubKeyBase64);
        }
        return pubKeyBase64;
    }

    /**
     * Obtains the public key (used to verify signatures.)
     * 
     * @return the public key
     * 
     * @throws NoSuchAlgorithmException
     *             the no such algorithm exception
     * @throws NoSuchProviderException
     *             the no such provider exception
     * @throws InvalidKeySpecException
     *             the invalid key spec exception
     */
    public static PublicKey getPublicKey() throws NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeySpecException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>getPublicKey()");
        }
        
        // generatePublic below expects this to decode to an RSA key in X.509 SubjectPublicKeyInfo
        // encoding.
        byte[] encPubKey = Base64
            .decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpuWKNaORRN/D2nSHgXRRIRwNSSS5/Z8gE0a+tIxDKK7wPq27uGGK1PK1VHXU0qPnTnzsffxzTrIWi0xDaen3KMKP/gPPvAvyEwC6kDO+gytr+0aAFXbDk7wFgImRwiZAfyhtmtM/wg45G6HeW47RZ0eQm9Lu+yNWw8stDn89Q/QIDAQAB"
                .getBytes());
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encPubKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
        if (logger.isInfoEnabled())
        {
            logger.info("<<getPublicKey(), return=" + pubKey);
        }
        return pubKey;
    }

    /**
     * Obtains the private key used for signing licenses.
     * 
     * @return the private key
     */
    static PrivateKey getPrivateKey()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>getPrivateKey()");
        }

        InputStream is = null;
        PrivateKey privKey = null;
        KeyStore keyStore = null;
        char[] kp =
        { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' };
        try
        {
            // If the keystore type or provider cannot be created, the method fails at once, with
            // no fallback.
            keyStore = KeyStore.getInstance("JKS", "SUN");
        }
        catch (Exception e)
        {
            logger.error("Exception trying to create keystore instance:", e);
            throw new LicenseException(e, new LocalizedMessage("LIC_PRIVATEKEY",
                    "fineoskeystore"));
        }

        // The network copy is tried first. Any failure there, including an unreachable host, falls
        // through to the classpath copy below.
        try
        {
            logger
                .info("1. About to attempt to read keystore fineoskeystore from LAN location");
            // First attempt to read the keystore from the remote location.
            is = new URL(
                "http://keystore-host.example/license_signing/keystore")
                .openStream();
            keyStore.load(is, null);
            is.close();
            // getKey returns null if the alias is absent, so this method can return null without
            // throwing. kp unlocks the key entry; the store itself is loaded with a null password.
            privKey = (PrivateKey)keyStore.getKey("fineoscert", kp);
        }
        catch (Exception e)
        {
            logger
                .error(
                    "Exception trying to get private key from keystore [fineoskeystore] on LAN, ",
                    e);

            logger
                .info("2. About to attempt to read keystore fineoskeystore on CLASSPATH");
            // Otherwise, read the keystore from the classpath
            try
            {
                is = License.class.getResourceAsStream("/fineoskeystore");
                // load reinitialises the same KeyStore instance, replacing anything left from the
                // failed first attempt.
                keyStore.load(is, null);
                is.close();
                privKey = (PrivateKey)keyStore.getKey("fineoscert", kp);
            }
            catch (Exception ex)
            {
                logger
                    .error(
                        "Exception trying to get private key from keystore [fineoskeystore] on LAN or CLASSPATH",
                        ex);
                throw new LicenseException(ex, new LocalizedMessage(
                        "LIC_PRIVATEKEY", "fineoskeystore"));
            }
        }
        finally
        {
            // Covers the paths where an exception skipped the close calls above.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ioe)
                {
                    // Do nothing. The Stream has been closed.
                }

            }
        }

        if (logger.isInfoEnabled())
        {
            logger.info("<<getPrivateKey(), return="
                + (privKey == null ? null : privKey.getAlgorithm()));
        }

        return privKey;
    }

    /** Returns the number of current enabled Users. */
    public static long getNumberEnabledUsers()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>getNumberEnabledUsers()");
        }

        // Stays 0 if the query returns no row.
        long numberOfEnabledUsers = 0;

    	try
        {
            final String COL_ISDELETED =
                Workspace.getColumnName("IsDeleted", 1000);
            final String COL_USERENABLED =
                Workspace.getColumnName("UserEnabled", 1000);
            final String COL_EXTERNALUSER =
                Workspace.getColumnName("ExternalUser", 1000);
			// Counts users that are not deleted (0 or NULL), are enabled (1), and are not external
			// (NULL or 0). Any TaException becomes LIC_ERROR_ENABLED_USERS.
			final String SELECT_NUM_ENABLED_USERS = new StringBuilder( 
					"SELECT COUNT(I) "	).append(
					"FROM TOSUSER "	).append(
					" WHERE ( ("	).append(COL_ISDELETED).append(
					" = 0 OR "	).append(COL_ISDELETED).append( 
					" IS NULL)" ).append( 
					" AND ("	).append( COL_USERENABLED ).append(
					" = 1 ) ) " ).append(
					" AND ("	).append( COL_EXTERNALUSER ).append(
					" IS NULL OR "	).append( COL_EXTERNALUSER ).append(
					" = 0)" ).toString();

			String securityPersistenceName = PersistenceUtils.getPersistenceServiceName(1000);

            SqlResultSet result = Workspace.executeQuery(securityPersistenceName,
                SELECT_NUM_ENABLED_USERS);

            if (result.next())
            {
                numberOfEnabledUsers = result.getLong(1);
            }
        }
        catch (TaException tae)
        {
            logger.error("Exception trying to getNumberEnabledUsers()", tae);
            throw new LicenseException(tae,
                new LocalizedMessage("LIC_ERROR_ENABLED_USERS"));
        }

        if (logger.isInfoEnabled())
        {
            logger.info("<<getNumberEnabledUsers(), return="
                + numberOfEnabledUsers);
        }
        return numberOfEnabledUsers;
    }

    /** Returns the number of current enabled Users that are external. */
    public static long getNumberEnabledExternalUsers()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>getNumberEnabledExternalUsers()");
        }

        long numberOfEnabledUsers = 0;

    	try
        {
            final String COL_ISDELETED =
                Workspace.getColumnName("IsDeleted", 1000);
            final String COL_USERENABLED =
                Workspace.getColumnName("UserEnabled", 1000);
            final String COL_EXTERNALUSER =
                Workspace.getColumnName("ExternalUser", 1000);
			// Same as getNumberEnabledUsers except that ExternalUser must be 1. Together the two
			// counts cover every enabled, undeleted user whose ExternalUser is NULL, 0 or 1.
			final String SELECT_NUM_ENABLED_USERS = new StringBuilder(  
					"SELECT COUNT(I) "	).append(
					"FROM TOSUSER "	).append(
					" WHERE ( ("	).append(COL_ISDELETED).append(
					" = 0 OR "	).append(COL_ISDELETED).append( 
					" IS NULL)" ).append( 
					" AND ("	).append( COL_USERENABLED ).append(
					" = 1 ) " ).append(
					" AND ("	).append( COL_EXTERNALUSER ).append(
					" = 1 )) " ).toString();

			String securityPersistenceName = PersistenceUtils.getPersistenceServiceName(1000);

            SqlResultSet result = Workspace.executeQuery(securityPersistenceName,
                SELECT_NUM_ENABLED_USERS);

            if (result.next())
            {
                numberOfEnabledUsers = result.getLong(1);
            }
        }
        catch (TaException tae)
        {
            logger.error("Exception trying to getNumberEnabledExternalUsers()", tae);
            throw new LicenseException(tae,
                new LocalizedMessage("LIC_ERROR_ENABLED_USERS"));
        }

        if (logger.isInfoEnabled())
        {
            logger.info("<<getNumberEnabledExternalUsers(), return="
                + numberOfEnabledUsers);
        }
        return numberOfEnabledUsers;
    }

    /**
     * To string.
     * 
     * @param x509certificate
     *            the x509certificate
     * 
     * @return the string
     */
    public static String toString(X509Certificate x509certificate)
    {
        StringBuffer sb = new StringBuffer("X.509 Certificate:");

        sb.append(Ta.LS).append("  type=" + x509certificate.getType());
        sb.append(Ta.LS).append("  version="
            + x509certificate.getVersion());
        sb.append(Ta.LS).append("  subject="
            + x509certificate.getSubjectDN().getName());
        sb.append(Ta.LS).append("  valid from="
            + x509certificate.getNotBefore());
        sb.append(Ta.LS).append("  valid to="
            + x509certificate.getNotAfter());
        // The serial number is printed in hexadecimal, so 255 shows as ff.
        sb.append(Ta.LS).append("  serial number="
            + x509certificate.getSerialNumber().toString(16));
        sb.append(Ta.LS).append("  issuer="
            + x509certificate.getIssuerDN().getName());
        sb.append(Ta.LS).append("  signing algorithm="
            + x509certificate.getSigAlgName());
        sb.append(Ta.LS).append("  public key algorithm="
            + x509certificate.getPublicKey().getAlgorithm());
        sb.append(Ta.LS)
            .append(
                "  public key (base64)="
                    + new String(Base64.encode(x509certificate.getPublicKey()
                        .getEncoded())));
        sb.append(Ta.LS).append("  [Extensions]");

        // getCriticalExtensionOIDs returns null for a certificate with no extensions, hence the
        // null checks.
        Set setCritical = x509certificate.getCriticalExtensionOIDs();
        if (setCritical != null && !setCritical.isEmpty())
        {
            for (Iterator iterator = setCritical.iterator(); iterator
                .hasNext();)
            {
                sb.append(Ta.LS).append("  " + iterator.next()
                    + " *critical*");
            }
        }

        Set setNonCritical = x509certificate.getNonCriticalExtensionOIDs();
        if (setNonCritical != null && !setNonCritical.isEmpty())
        {
            for (Iterator iterator = setNonCritical.iterator(); iterator
                .hasNext();)
            {
                sb.append(Ta.LS).append("  " + iterator.next());
            }
        }

        sb.append(Ta.LS);

        return sb.toString();
    }

    public static void setLicenseInfo(LicenseInfo licInfo)
    {
        LicenseTool.setLicenseInfo(licInfo);
    }

    /**
     * Initialise licensing
     * 
     * @throws LicenseException
     */
    public static void initLicenseOnStartup()
    {
        // Any exception from reading, validating or logging the license is logged and swallowed
        // here. licenseEventData then stays null, so logSecurityEvent does nothing later. The
        // middleware and configured checks below sit outside this try, and their exceptions do
        // propagate.
        try
        {
            String sValid = null;
            // Try to read the license from the database
            try
            {
                LicenseInfo licInfo = readLicenseFromDB();
                // setLicenseInfo must run before setAttemptedToLoadLicense. A thread waiting in
                // checkMiddlewareLicense leaves its loop as soon as the attempt is marked.
                // Reversing these two calls could let that thread stop waiting before the license
                // is set.
                LicenseTool.setLicenseInfo(licInfo);
                LicenseTool.setAttemptedToLoadLicense();
                loggerAlwaysLog.info(Ta.LS
                    + "License file read from database:" + Ta.LS
                    + licInfo.toXmlString());
            }
            catch (LicenseException le)
            {
                // Mark the load as attempted even on failure, so that
                // callers waiting for the license do not keep blocking
                LicenseTool.setAttemptedToLoadLicense();
                logger.error("Exception trying to read license from DB", le);
                sValid = "**No License Installed (unable to read license)*";
            }

            // If the database read failed, sValid already holds the unreadable message, and only a
            // valid license may replace it. "**License is INVALID**" is used only when the read
            // succeeded but validation failed.
            if (LicenseTool.isLicenseValid())
            {
                sValid = "License is valid";

                // if the license is not valid, would rather report the
                // fact it could not be read than the fact the license is
                // not valid (in this case the exception catch block above
                // will capture this)
            }
            else if (sValid == null)
            {
                sValid = "**License is INVALID**";
            }

            // Now log each field of license information to Security Event.
            // The data is stored in an array for logging at a later time.
            String sExpired = "Has Expired = " + LicenseTool.hasLicenseExpired();
            String sExpiryDate = "Expiry Date = "
                + LicenseTool.getExpiration().toString(5);
            String sLicensee = "Licensee = " + LicenseTool.getLicensee();
            String sUsersLicensed = "Number Licensed Users = "
                + LicenseTool.getNumberLicensedUsers();
            // External users are excluded from getNumberEnabledUsers, so this ratio compares only
            // internal users with the licensed number.
            String sEnabledUsers = "Number of Enabled Users = "
                + getNumberEnabledUsers()
                + "/" + LicenseTool.getNumberLicensedUsers();
            String sEnabledExternalUsers = "Number of Enabled External Users = "
                + getNumberEnabledExternalUsers();

            loggerStartUp.info(Ta.LS+"License Information:");
            loggerStartUp.info("    "+sValid);
            loggerStartUp.info("    "+sExpired);
            loggerStartUp.info("    "+sExpiryDate);
            loggerStartUp.info("    "+sLicensee);
            loggerStartUp.info("    "+sUsersLicensed);
            loggerStartUp.info("    "+sEnabledUsers);
            loggerStartUp.info("    "+sEnabledExternalUsers);

            // Runs the enabled-user count query a second time. For example, 12 enabled internal
            // users against 10 licensed logs "12/10" above and triggers this warning.
            if (getNumberEnabledUsers() > LicenseTool.getNumberLicensedUsers()) {
            	loggerStartUp.warn("Number of enabled users is bigger than licensed users. This can cause problems when adding or updating current users");
            }
            LicenseInfo licInfo = LicenseTool.getLicenseInfo();
            // Null when the database read failed; the component lines are then skipped.
            if (licInfo != null) {
                List compLicenses = licInfo.getLicenseGroup().getComponentLicenses();
                for(int i = 0; i < compLicenses.size(); i++){
                	ComponentLicense compLicense = (ComponentLicense)compLicenses.get(i);
                	String isvalidstr =  (compLicense.isLicenseValid() ? "is licensed" : "is NOT valid license");
                	loggerStartUp.info("      Component ["+compLicense.getName()+"] "+isvalidstr);
                }
                loggerStartUp.info(Ta.LS);
            }

            // Only these five values go to the security event. The user counts and the component
            // lines appear only in the startup log.
            licenseEventData = new String[]
            {
                sValid, sExpired, sExpiryDate, sLicensee, sUsersLicensed
            };
        }
        catch (Exception e)
        {
            logger.error("Exception trying to read/initialise Contoso License (continuing)", e);
            loggerStartUp.error("Exception trying to read/initialise Contoso License (continuing)", e);
        }

        // Now check that each exported middleware is licensed; a
        // LicenseException is thrown if one is not.
        checkMiddlewareLicense(true);

        // Runs only after checkMiddlewareLicense(true) has returned. A LicenseException from that
        // check skips the configured checks.
        configurableLicenseCheck();
    }

    /**
     * @throws RuntimeException
     */
    private static void configurableLicenseCheck() {
		// Reads a comma-separated list of class names from the LicenseCheckOnStartup section. When
		// the reader yields null, no configured checks run.
		ApplicationPropertyReader reader = ApplicationPropertyReader.getReader();
		List<String> licenseClasses = reader.getStringList("LicenseCheckOnStartup", "LicenseCheckClasses", null, true, ",");
		if(licenseClasses != null){
	    	for(String licenseClass : licenseClasses){
	    		try{
	    			// Each class needs a public no-argument constructor and must implement
	    			// LicenseCheckInterface. Checks run in list order. The first failure throws
	    			// RuntimeException, which skips the rest and ends initLicenseOnStartup with
	    			// that exception.
	    			Class<?> clazz = Class.forName(licenseClass);
	    			LicenseCheckInterface licenseCheckInterface = (LicenseCheckInterface)clazz.newInstance();
	    			licenseCheckInterface.runLicenseCheck();
	    			loggerStartUp.info("Successfully Invoked Configured License: "+ clazz.getSimpleName());
	    		}catch(Exception e){
	    			throw new RuntimeException("Error Invoking License Class: ",e);
	    		}
	    	}
		}
	}

	/**
     * Initialise Generator Licensing.
     * 
     * @throws LicenseException
     */
    public static void initGeneratorOnStartup() throws LicenseException
    {
    	logger.info(">>initGeneratorOnStartup()");
        String serverAddress = null;
        InetAddress serverInet = null;
        boolean tryGeneratorLicenseFile = true;

        // Servers are tried in array order. The first whose resolved address starts with
        // LAN_ADDRESS ends the search and skips the license file. A server that fails to resolve,
        // or resolves elsewhere, only moves the loop on.
        for (int i = 0; i <= SERVERS.length - 1; i++)
        {
            try
            {
                logger.info("Verifying existence of server " + SERVERS[i]);
                serverInet = InetAddress.getByName(SERVERS[i]);
                serverAddress = serverInet.getHostAddress();

                if (serverAddress.startsWith(LAN_ADDRESS)) {
                	// If Generator is running on the LAN, verify the Generator Licence 
                	// using the servers online, and skip reading the Licence File.   
                	logger.info("Successfully verified Generator license via LAN");
                	tryGeneratorLicenseFile = false;
                	break;
                } else {
                	logger.info("Unable to verify ipaddress of server " + SERVERS[i]);
                }
            }
            catch (Exception e)
            {
            	logger.info("Unable to verify server " + SERVERS[i]);
            }
        }
        
        if (tryGeneratorLicenseFile)
        {   
        	// Otherwise, fall back to the Generator license file on the classpath
        	logger.info("Unable to verify Generator license via LAN, so try to read Generator License File");
            try
            {
	            // getResourceAsStream gives null when the file is absent. Parsing then fails, and
	            // the catch below reports LIC_GENERATOR_INVALID. If getComponentLicense returns
	            // null, the resulting NullPointerException ends the same way.
	            InputStream inputStream = LicenseUtils.class.getResourceAsStream("/BrivelioGeneratorLicense.xml");
	            LicenseInfo licenseInfo = readLicenseFile(new InputSource(inputStream));
	            if (!licenseInfo
	                .getComponentLicense("BRIVELIO Generators")
	                .isLicenseValid())
	            {
	                logger
	                    .error("No valid license for BRIVELIO Generators in file: BrivelioGeneratorLicense.xml");
	                loggerStartUp.error("Generator is NOT LICENSED");
	                // The handler below catches this exception and replaces it with a new
	                // LIC_GENERATOR_INVALID exception that has no cause. Callers therefore see the
	                // same key on every failure path.
	                throw new LicenseException(new LocalizedMessage(
	                    "LIC_GENERATOR_INVALID"));
	            }
            }
            catch (Exception e)
            {
                // If unable to read the license then TA is not licensed and will
                // throw
                // an exception.
                logger.error(
                    "Unable to read Generator License file on CLASSPATH: BrivelioGeneratorLicense.xml",
                    e);
                loggerStartUp.error("Generator is NOT LICENSED");
                throw new LicenseException(new LocalizedMessage(
                    "LIC_GENERATOR_INVALID"));                
            }
        }
    }

    /**
     * Write the set of Security Event data collected containing the various
     * Licensing data. This is done so that at the time the licensing is
     * processed the system can be fully initialised to allow us to access the
     * Security Auditing service.
     */
    public static void logSecurityEvent()
    {
    	if (logger.isInfoEnabled()) {
    		logger
                    .info(">>logSecurityEvent(), securityEventLogged="
                        + securityEventLogged
                        + ",licenseEventData="
                        + licenseEventData);
    	}
        // Logs at most once per JVM, and only after initLicenseOnStartup has filled
        // licenseEventData. With no current user nothing is logged and the flag stays false, so a
        // later call tries again.
        if (!securityEventLogged && licenseEventData != null)
        {
            try
            {
                IApplication app = Ta.getInstance().getApplication();
                ISecurity security = app.getSecurityService();
                User user = TaContext.getCurrentUser();

                if (user != null)
                {
                    // The securityEventLogged flag ensures the event is
                    // logged only once.
                    security.logEvent(1025L, user
                        .getUserId(), licenseEventData);
                    // Set only after logEvent returns. If logEvent throws, the catch below leaves
                    // the flag false and the next call retries.
                    securityEventLogged = true;
                }
            }
            catch (Exception e)
            {
                // If the Security Event cannot be logged, log the error and
                // continue.
                logger
                    .error(
                        "Exception trying to log license info to Security EventInfo (ignoring)",
                        e);
            }
        }
    }

    /**
     * String to Date.
     * 
     * @param strExpiration
     *            the str expiration
     * 
     * @return the date time
     * 
     * @throws LicenseException
     *             the license exception
     */
    static DateTime strToDate(String strExpiration)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>strToDate(String strExpiration="
                + strExpiration + ")");
        }

        DateTime retExpiry = null;

        // "never" is matched without regard to case and maps to License.EXPIRY_NEVER_DATE. A null
        // argument throws NullPointerException here, before the try, so it is not wrapped in
        // LicenseException.
        if (strExpiration.equalsIgnoreCase("never"))
        {
            retExpiry = License.EXPIRY_NEVER_DATE;
        }
        else
        {
            try
            {
                // Parse the date using the short date format
                GregorianCalendar gregExpiry = new GregorianCalendar();
                // Any other text must match the format from getShortDateFormatter. A parse failure
                // becomes LIC_INVALID_EXPIRY_DATE, carrying the original text.
                gregExpiry.setTime( getShortDateFormatter().parse(strExpiration));
                // Calendar.MONTH is zero-based and is passed on unchanged. getExpiryNeverDate
                // follows the same convention when it passes Calendar.DECEMBER (11). Adding 1 here
                // would shift every parsed expiry by a month.
                retExpiry = new DateTime(gregExpiry.get(Calendar.YEAR),
                                         gregExpiry.get(Calendar.MONTH),
                                         gregExpiry.get(Calendar.DAY_OF_MONTH));
            }
            catch (Exception e)
            {
                throw new LicenseException(e, new LocalizedMessage("LIC_INVALID_EXPIRY_DATE", strExpiration));
            }
        }

        return retExpiry;
    }

    /**
     * Date set to being a non-expiry date.
     * 
     * 
     * @return the expiry never date
     */
    static DateTime getExpiryNeverDate()
    {
        // If DateTime rejects the date, this logs the error and returns null.
        DateTime expiryDate = null;
        try
        {
            // Expiry Date for "never" expire licenses is 31-Dec-2100
            expiryDate = new DateTime(2100, Calendar.DECEMBER, 31);
        }
        catch (DateException de)
        {
            if (logger.isEnabledFor(Level.ERROR))
            {
                logger
                    .error(
                        "Unexpected exception setting License.EXPIRY_NEVER_DATE",
                        de);
            }
        }
        return expiryDate;
    }

    /**
     * Date set to being period expired.
     * 
     * 
     * @return the expiry passed date
     */
    static DateTime getExpiryPassedDate()
    {
        // If DateTime rejects the date, this logs the error and returns null.
        DateTime expiryPassedDate = null;
        try
        {
            // A date well in the past, used for expired licenses
            expiryPassedDate = new DateTime(2000, Calendar.DECEMBER, 31);
        }
        catch (DateException de)
        {
            if (logger.isEnabledFor(Level.ERROR))
            {
                logger
                    .error(
                        "Unexpected exception setting License.EXPIRY_NEVER_DATE",
                        de);
            }
        }
        return expiryPassedDate;
    }

    /**
     * Create the LicenseInfo object.
     * 
     * @param sql
     *            the sql
     * @param licenseStr
     *            the license str
     * 
     * @return the license info
     */
    public static LicenseInfo createLicenseInfo(String sql, String licenseStr)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>createLicenseInfo(String sql=" + sql
                + ", String licenseStr=" + licenseStr + ")");
        }

        LicenseInfo licenseInfo = null;

        // Both null and "" count as no license stored. readLicense returns "" for SQL NULL and for
        // column value types it does not recognise, so those cases also end in LIC_READING_DB.
        if (licenseStr != null && !licenseStr.equals(""))
        {
            try
            {
                licenseInfo = licenseStringToLicenseInfo(licenseStr);
            }
            catch (IOException e)
            {
                String msg = "Exception trying to convert license string ["
                        + licenseStr + "] to LicenseInfo";
                logger.error(msg, e);
                throw new LicenseException(e, new LocalizedMessage(
                        "LIC_INVALID", msg));
            }
            catch (SAXException e)
            {
                String msg = "Exception trying to convert license string ["
                        + licenseStr + "] to LicenseInfo";
                logger.error(msg, e);
                throw new LicenseException(e, new LocalizedMessage(
                        "LIC_INVALID", msg));
            }

            if (logger.isInfoEnabled())
            {
                logger
                        .info("<<createLicenseInfo(String sql, String licenseStr), returned:"
                                + licenseInfo);
            }

            return licenseInfo;
        }
        else
        {
            // No license is stored in the database
            logger.error("No license found in DB: " + sql);
            throw new LicenseException(new LocalizedMessage("LIC_READING_DB",
                    sql));
        }
    }

    /**
     * Read license from DB.
     * 
     * @return LicenseInfo
     * 
     * @throws LicenseException
     *             the license exception
     * @throws SQLException
     *             the SQL exception
     */

    public static LicenseInfo readLicenseFromDB() throws LicenseException,
        SQLException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>readLicenseFromDB()");
        }

        String sql = ""; // Used for logging in case of problems

        LicenseInfo licenseInfo = null;
        String licenseStr = null;

        sql = "SELECT LICENSE FROM "
                + Workspace.getTableName(1017);

        SqlResultSet res = Workspace.executeQuery(Workspace
                .getPersistenceServiceName(1017), sql);

        // Rows are taken in the order the query returns them, and the first row whose LICENSE is
        // not SQL NULL wins. With no rows licenseStr stays null. With only NULL values it is the
        // empty string from readLicense. createLicenseInfo rejects both.
        while (res.next())
        {
            licenseStr = readLicense(res.getObject("LICENSE"));

            // wasNull refers to the getObject call just above, the last column read.
            if (!res.wasNull())
            {
                // Only stop the search if a non-null license string is returned
                break;
            }
        }

        licenseInfo = createLicenseInfo(sql, licenseStr);

        if (logger.isInfoEnabled())
        {
            logger
                    .info("<<readLicenseFromDB(), returned LicenseInfo: "
                            + licenseInfo);
        }

        return licenseInfo;
    }

    /**
     * Save the license to the DB.
     * 
     * @param licenseXmlString
     *            the license xml string
     * 
     * @throws LicenseException
     *             the license exception
     */
    public static void saveLicenseToDB(String licenseXmlString)
        
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>saveLicenseToDB(String licenseXmlString= "
                + licenseXmlString + ")");
        }

        long sysParamsRowCount = 0;
        String sysParamsTableName = null;
        Connection taConn = null;
        Statement stmtSelect = null;
        Statement stmtSelectForUpdate = null;

        PreparedStatement pStmtUpdateClob = null;
        ResultSet resSelect = null;
        ResultSet resSelectForUpdate = null;

        String sqlSelect = "SELECT LICENSE FROM "
            + Workspace.getTableName(1017);

        try
        {
            // Attempt to get the number of entries in the system parameters
            // table (there should be exactly one entry)
            sysParamsTableName = Workspace.getTableName(1017);
            final String GET_ROW_COUNT =
                "SELECT COUNT(I) FROM " + sysParamsTableName;

            // Counts through the SECURITY persistence service, the same one the writes below use.
            SqlResultSet result = Workspace.executeQuery(SECURITY, GET_ROW_COUNT);

            if (result.next())
            {
                sysParamsRowCount = result.getLong(1);
            }

            // Only a positive row count is required. The LONG and other-database updates below
            // carry no WHERE clause, so they apply to every row. The CLOB update is limited to C =
            // 1017.
            if (sysParamsRowCount <= 0)
            {
                // If no rows are returned, we cannot write the license to the
                // database (this should not happen, and an exception is thrown
                // if it does as this scenario implies a broken install)
                String msg = "When saving license to Security DB, there is no entry (row) in "
                    + sysParamsTableName;

                logger.error(msg);

                throw new LicenseException(new LocalizedMessage(
                    "LIC_SAVING_DB", msg));
            }

            int dbType = -1;
            dbType = com.brivelio.ta.persistence.resources.PersistenceUtils.getDatabaseType(SECURITY);

            // Type 2 is the branch the code logs as Oracle. Only this branch takes a connection
            // from the supplier, and the finally block releases it.
            if (dbType == 2)
            {
                if (logger.isInfoEnabled())
                {
                    logger.info("Database is Oracle");
                }
                taConn = Factory.getConnectionSupplier().getConnection(SECURITY);

                stmtSelect = taConn.createStatement();

                resSelect = stmtSelect.executeQuery(sqlSelect);

                ResultSetMetaData resMetaSelect = resSelect.getMetaData();

                // Based on the type of the column containing the license, we
                // write Long, Clob accordingly
                // Determine the column type of the column from the metadata
                if (resMetaSelect.getColumnTypeName(1).equalsIgnoreCase("LONG"))
                {
                    if (logger.isInfoEnabled())
                    {
                        logger.info("Column is Long");
                    }

                    // Quotes are doubled first so the whole XML stays inside one SQL literal.
                    String sqlUpdate = "UPDATE " + sysParamsTableName + " SET "
                        + "LICENSE" + " = '" + escapeSqlLiteral(licenseXmlString)
                        + "'";

                    Workspace.executeAndCommitUpdate(SECURITY, sqlUpdate);

                }
                else if (resMetaSelect.getColumnTypeName(1)
                    .equalsIgnoreCase("CLOB"))
                {
                    String updateClobSQL = "UPDATE "
                        + Workspace.getTableName(1017)
                        + " SET " + "LICENSE"
                        + " = ? WHERE C = "
                        + 1017;

                    pStmtUpdateClob = taConn.prepareStatement(updateClobSQL);

                    pStmtUpdateClob.setString(1, licenseXmlString);
                    int numClobRowsUpdated = pStmtUpdateClob.executeUpdate();
                    // Zero rows means no row with C = 1017 exists, even though the count above was
                    // positive.
                    if (numClobRowsUpdated == 0)
                    {
                        throw new LicenseException(
                            new LocalizedMessage(
                                "LIC_SAVING_DB",
                                "Error writing empty clob to Clob (whose original value was null) License row!"));
                    }

                    // commit call to Oracle DB to make the clob visible in the
                    // DB
                    taConn.commit();

                }
            }
            else
            {
                // Other databases: update the license column directly
                String sqlUpdate = "UPDATE " + sysParamsTableName + " SET "
                    + "LICENSE" + " = '" + escapeSqlLiteral(licenseXmlString)
                    + "'";

                Workspace.executeAndCommitUpdate(SECURITY, sqlUpdate);
            }
        }
        catch (Exception e)
        {
            try
            {
                taConn.rollback();
            }
            catch (Exception e1)
            {
                logger.error("Connection cannot be rolled back", e1);
            }

            logger.error("Exception trying to save License to Security DB", e);
            throw new LicenseException(e, new LocalizedMessage("LIC_SAVING_DB",
                    e.getMessage()));
        }
        finally
        {
            // Close all database objects
            closeDatabaseObjects(resSelectForUpdate, resSelect, stmtSelect,
                    pStmtUpdateClob, stmtSelectForUpdate, taConn);
        }

        if (logger.isInfoEnabled())
        {
            logger.info("<<saveLicenseToDB()");
        }
    }

    /**
     * Escapes single quotes so the value can be embedded in a SQL string literal.
     * 
     * @param value
     *            the value to escape, may be null
     * 
     * @return the escaped value, or null if the value is null
     */
    private static String escapeSqlLiteral(String value)
    {
        // Doubles each single quote, so "it's" becomes "it''s", which the database reads back as
        // "it's". Null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Checks that each middleware type used by an exported service is
     * licensed, and throws an exception if one is not.
     * 
     * @param verbose
     *            the verbose
     * 
     * @throws LicenseException
     *             the license exception
     */
    public static void checkMiddlewareLicense(boolean verbose)
            throws LicenseException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>checkMiddlewareLicense(boolean verbose="
                    + verbose
                    + ")");
        }

        // Holds license names rather than middleware ids. Ids 1 and 4 both map to CORBA, so CORBA
        // is checked once.
        List exportedMiddlewareTypes = new ArrayList();

        // An exception while scanning services is logged and swallowed. Names collected before it
        // are still checked below; later services are not scanned.
        try
        {
            // For each exported service, we need to check if it is licensed
            ConfigurationResource configuration = ServiceManager.getInstance().getConfigurationResource();

            Service[] services = configuration.getServices();

            for (int i = 0; i < services.length; i++)
            {
                Service service = services[i];
                DeploymentType deploymentType = null;
                MiddlewareType middlewareType = null;
                String middlewareLicenseName = null;

                logger.info("Found service with lookupname=" + service.getLookupName());

                deploymentType = service.getDeploymentType();
                middlewareType = service.getMiddlewareType();

                // Deployment id 2 denotes an exported service
                if (deploymentType.getDeploymentId() == 2)
                {
                    // Lets create or check the name of the middleware type to
                    // be checked from the license
                    middlewareLicenseName = getMiddlewareLicenseName(middlewareType);

                    logger.info("Middleware is exported ["+middlewareType.getId()+"]" );

                    // Check the list of middleware to be checked against the
                    // licence is unique (so we only attempt to check the
                    // licence against one element for each type of service
                    // on the configuration)
                    if (!exportedMiddlewareTypes.contains(middlewareLicenseName))
                    {
                        exportedMiddlewareTypes.add(middlewareLicenseName);
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Log and continue with the middleware types found so far
            logger.error(
                "Exception trying to check middleware licensing, continuing", e);
        }

        // Now that we have a unique set of middleware types, we can check
        // that each is licensed
        for (int i = 0; i < exportedMiddlewareTypes.size(); i++)
        {
            String middlewareLicenseName = (String)exportedMiddlewareTypes
                    .get(i);

            // The first unlicensed name throws, and the names after it are not checked.
            checkMiddlewareLicense(middlewareLicenseName, verbose);
        }
    }

    /**
     * Close database objects.
     * 
     * @param resSelectForUpdate
     *            the res select for update
     * @param resSelect
     *            the res select
     * @param stmtSelect
     *            the stmt select
     * @param pstmtSelectForUpdate
     *            the pstmt select for update
     * @param stmtSelectForUpdate
     *            the stmt select for update
     * @param taConn
     *            the ta conn
     * 
     * @throws LicenseException
     *             the license exception
     */
    private static void closeDatabaseObjects(ResultSet resSelectForUpdate,
            ResultSet resSelect, Statement stmtSelect,
            PreparedStatement pstmtSelectForUpdate,
            Statement stmtSelectForUpdate, Connection taConn)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(new StringBuilder(">> closeDatabaseObjects(resSelectForUpdate=")
                            .append( resSelectForUpdate).append(", resSelect=").append(resSelect)
                            .append( ", stmtSelect=").append(stmtSelect).append(", pstmtSelectForUpdate=")
                            .append( ", pstmtSelectForUpdate").append(", stmtSelectForUpdate=")
                            .append( stmtSelectForUpdate).append( ", taConn=").append( taConn)
                            .append( ")").toString());
        }

        // Closes result sets before their statements and handles the connection last. A
        // SQLException stops at the object that raised it and becomes LIC_SAVING_DB.
        try
        {
            if (resSelectForUpdate != null)
            {
                resSelectForUpdate.close();
            }
            if (resSelect != null)
            {
                resSelect.close();
            }
            if (stmtSelect != null)
            {
                stmtSelect.close();
            }

            if (pstmtSelectForUpdate != null)
            {
                pstmtSelectForUpdate.close();
            }

            if (stmtSelectForUpdate != null)
            {
                stmtSelectForUpdate.close();
            }
            if (taConn != null)
            {
                // The connection goes back to the supplier it came from rather than being closed
                // directly.
                Factory.getConnectionSupplier().releaseConnection(taConn);
            }
        }
        catch (SQLException sqle)
        {
            logger.error("Exception trying to close database objects", sqle);
            throw new LicenseException(sqle, new LocalizedMessage(
                "LIC_SAVING_DB", sqle.getMessage()));
        }

        if (logger.isInfoEnabled())
        {
            logger.info("<< closeDatabaseObjects()");
        }
    }

    /**
     * Read the license from a Clob OR a Long column value.
     * 
     * @param licenseObject
     *            the license clob
     * 
     * @return String
     * 
     */
    private static String readLicense(Object licenseObject)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>readLicenseFromClob()");
        }

        // Initialise the actual license string that has been read from the
        // Clob or Long column of the SystemParameters table (this could be a
        // null value if no license has been set up yet in which case it will
        // be an empty string (for all databases except Oracle) or a SQL NULL
        // for Oracle DB. If a Clob exists and its size is zero, we act as if
        // the Clob is NULL and return the empty string.
        String licenseStr = "";

        // SQL NULL arrives as null and maps to the empty string, never to null.
        if (licenseObject == null)
        {
            return licenseStr;
        }

        Class clz = licenseObject.getClass();

        // Matching on class names keeps the driver classes out of the compile-time dependencies.
        // Any other type, including other Clob implementations, leaves licenseStr empty, which
        // callers treat as no license.
        if (clz.getName().equals("java.lang.String"))
        {
            // A Long column value is returned as a String
            licenseStr = (String)licenseObject;
        }
        else if (clz.getName().equals("oracle.sql.CLOB")
            || clz.getName().equals("weblogic.jdbc.wrapper.Clob_oracle_sql_CLOB"))
        {
            // Handling of the Clob is a little more complex (Oracle)
            Clob oraClob = (Clob)licenseObject;
            licenseStr = com.brivelio.ta.persistence.resources.PersistenceUtils.getClobContentsAsString(oraClob);
        }
        else
        {
            if (logger.isInfoEnabled())
            {
                logger.info("readLicenseFromClob(), warning unexpected type returned or clob is of length 0 (for Oracle)!");
            }
        }

        if (logger.isInfoEnabled())
        {
            logger.info("<<readLicenseFromClob(), got License String: "
                + licenseStr);
        }
        
        return licenseStr;
    }

    /**
     * Get middleware license name.
     * 
     * @param middlewareType
     *            the middleware type
     * 
     * @return the middleware license name
     */
    private static String getMiddlewareLicenseName(MiddlewareType middlewareType)
    {
        if (logger.isInfoEnabled())
        {
            logger
                    .info(">>getMiddlewareLicenseName(MiddlewareType middlewareType="
                            + middlewareType
                            + ")");
        }

        String middlewareLicenseName = null;
        
        // Ids 1 and 4 share the CORBA license. Ids not listed here leave the name null.
        switch (middlewareType.getId())
        {
        case 1:
        case 4:
            middlewareLicenseName = "CORBA";
            break;
        case 2:
            middlewareLicenseName = "EJB";
            break;
        case 5:
            middlewareLicenseName = "SOAP";
            break;
        case 6:
            middlewareLicenseName = "MDB";
            break;
        }

        if (logger.isInfoEnabled())
        {
            logger
                    .info("<<getMiddlewareLicenseName(MiddlewareType middlewareType="
                            + middlewareType
                            + "), return="
                            + middlewareType);
        }
        return middlewareLicenseName;
    }

    /**
     * Checks if middleware component of use is licensed, if not then throws an
     * exception.
     * 
     * @param middlewareLicenseName
     *            the middleware license name
     * @param verbose
     *            the verbose
     * 
     * @throws LicenseException
     *             the license exception
     */
    private static void checkMiddlewareLicense(String middlewareLicenseName,
            boolean verbose) throws LicenseException
    {
        logger.info(">>checkMiddlewareLicense("+middlewareLicenseName
                +",verbose="
                + verbose
                + ")");

        // If License has not been initialised, then wait
        int sleepTimes = 300;
        // Waits up to 300 passes of about one second each, roughly five minutes, while no license
        // is set and no load has been attempted. initLicenseOnStartup marks the attempt even when
        // reading fails, which ends the wait early. An interrupt is swallowed and the loop keeps
        // counting.
        while (LicenseTool.getLicenseInfo() == null
            && !LicenseTool.getAttemptedToLoadLicense() && sleepTimes > 0)
        {
            try
            {
                Thread.sleep(1000l);
            }
            catch (InterruptedException ie)
            {
            }
            sleepTimes = --sleepTimes;

            // Warn once, half way through the wait
            if (sleepTimes == 150)
            {
                String msg = "** WARNING ** Middleware [" + middlewareLicenseName
                    + "] LICENSED NOT INITIALISED - RETRYING ***";
                logger.error(msg);
            }
        }
        
        // Runs whether or not the wait timed out.
        if (!LicenseTool.isComponentLicensed(middlewareLicenseName))
        {
            if (verbose)
            {
                String msg = "*** Middleware [" + middlewareLicenseName
                    + "] is NOT LICENSED ***";
                logger.error(msg);
                loggerStartUp.error(msg);
            }
            
            throw new LicenseException(new LocalizedMessage(
                "LIC_COMPONENT_INVALID", middlewareLicenseName));
        }
        else if (verbose)
        {
            String msg = "Middleware [" + middlewareLicenseName
                + "] is licensed";
            logger.info(msg);
            loggerStartUp.info(msg);
        }
    }
    
    /**
     * Gets the short date formatting.
     * 
     * @return the short date formatting
     */
    public static FastDateFormat getShortDateFormatter()
    {
        // Returns a date formatter that gives us a convenient short date
        // format useful for licensing
        return TaContext.getShortDateFormatter();
    }
}
