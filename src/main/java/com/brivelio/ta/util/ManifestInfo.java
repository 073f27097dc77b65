package com.brivelio.ta.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Manifest attribute information from jar file.
 * 
 */
public class ManifestInfo {

    /*
     *  initialise our logger
     */
    static final Logger 
        logger = Logger.getLogger(
                         LogUtils.loggerName(ManifestInfo.class.getName()));

    /**
     * Private constructor, all methods are static.
     */
    private ManifestInfo() {
        // Never called, since every member is static.
        if (logger.isInfoEnabled()) {
            logger.info(">>ManifestInfo()");
        }
    }

    /**
     * Print implementation date from Manifest of this class <p>
     *
     * NOTE: this is just example, use getImplementationDate(class name)
     * to get manifest info.
     * @return implementation date if this class is jar-ed,
     * Unknown if not jar'd 
     */
    public static String getImplementationDate() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getImplementationDate()");
        }
        // Each no-argument method looks up the manifest of the jar that holds this class, not the
        // caller's jar.
        return getImplementationDate(ManifestInfo.class.getName()); 
    }

    /**
     * Print implementation title from Manifest of this class<p>
     * NOTE: this is just example, use getImplementationTitle(class name)
     * to get manifest info.
     * @return implementation title if this class is jar-ed,
     * Unknown if not jar'd 
     */
    public static String getImplementationTitle() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getImplementationTitle()");
        }
        return getImplementationTitle(ManifestInfo.class.getName());
    }

    /**
     * Print implementation version from Manifest of this class<p>
     * NOTE: this is just example, use getImplementationVersion(class name)
     * to get manifest info.
     * @return implementation version if this class is jar-ed,
     * Unknown if not jar'd 
     */
    public static String getImplementationVersion() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getImplementationVersion()");
        }
        return getImplementationVersion(ManifestInfo.class.getName());
    }

    /**
     * Print implementation vendor from Manifest of this class <p>
     * NOTE: this is just example, use getImplementationVendor(class name)
     * to get manifest info.
     * @return implementation vendor if this class is jar-ed,
     * Unknown if not jar'd 
     */
    public static String getImplementationVendor() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getImplementationVendor()");
        }
        return getImplementationVendor(ManifestInfo.class.getName());
    }

    /**
     * Print specification title from Manifest of this class<p>
     * NOTE: this is just example, use getSpecificationTitle(class name)
     * to get manifest info.
     * @return specification title if this class is jar-ed,
     * Unknown if not jar'd 
     */
    public static String getSpecificationTitle() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getSpecificationTitle()");
        }
        return getSpecificationTitle(ManifestInfo.class.getName());
    }

    /**
     * Print specification version from Manifest of this class <p>
     * NOTE: this is just example, use getSpecificationVersion(class name)
     * to get manifest info.
     * @return specification version if this class is jar-ed,
     * Unknown if not jar'd 
     */
    public static String getSpecificationVersion() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getSpecificationVersion()");
        }
        return getSpecificationVersion(ManifestInfo.class.getName());
    }

    /**
     * Print specification vendor from Manifest of this class<p>
     * NOTE: this is just example, use getSpecificationVendor(class name)
     * to get manifest info.
     * @return specification vendor if this class is jar-ed,
     * Unknown if not jar'd 
     */
    public static String getSpecificationVendor() {
        if (logger.isInfoEnabled()) {
            logger.info(">>getSpecificationVendor()");
        }
        return getSpecificationVendor(ManifestInfo.class.getName());
    }

    /**
     * Print brivelio version from Manifest of this class <p>
     * NOTE: this is just example, use getFoVersion(class name)
     * to get manifest info.
     * @return brivelio version if this class is jar-ed,
     * Unknown if not jar'd 
     */
    public static String getFoVersion() {
        if (logger.isInfoEnabled()) {
            // The log text names getSpecificationVendor, even though this method reads the BRIVELIO
            // release version.
            logger.info(">>getSpecificationVendor()");
        }
        return getFoVersion(ManifestInfo.class.getName());
    }

    /**
     * Print implementation date from Manifest.<p>
     * NOTE: works ONLY if class is jarred, else return "Unknown".
     * @param className the name of class of jar to access  (class name with ".")
     * @return implementation date of specified class,
     * Unknown if not jar'd 
     */
    public static String getImplementationDate(String className) {
        if (logger.isInfoEnabled()) {
            logger.info(
                ">>getImplementationDate(String " + className + ")");
        }
        // Every single-attribute method passes one option code to getManifestInfo. An attribute
        // that cannot be read comes back as "Unknown", not null.
        return getManifestInfo(className, "d");
    }

    /**
     * Print implementation title from Manifest.<p>
     * NOTE: works ONLY if class is jarred, else return "Unknown".
     * @param className the name of class of jar to access  (class name with ".")
     * @return implementation title of specified class,
     * Unknown if not jar'd 
     */
    public static String getImplementationTitle(String className) {
        if (logger.isInfoEnabled()) {
            logger.info(">>getImplementationTitle(String " + className + ")");
        }
        return getManifestInfo(className, "t");
    }

    /**
     * Print implementation version from Manifest.<p>
     * NOTE: works ONLY if class is jarred, else return "Unknown".
     * @param className the name of class of jar to access  (class name with ".")
     * @return implementation version of specified class,
     * Unknown if not jar'd 
     */
    public static String getImplementationVersion(String className) {
        if (logger.isInfoEnabled()) {
            logger.info(">>getImplementationVersion(String " + className + ")");
        }
        return getManifestInfo(className, "v");
    }

    /**
     * Print implementation vendor from Manifest.<p>
     * NOTE: works ONLY if class is jarred, else return "Unknown".
     * @param  className the name of class of jar to access  (class name with ".")
     * @return implementation vendor of specified class,
     * Unknown if not jar'd 
     */
    public static String getImplementationVendor(String className) {
        if (logger.isInfoEnabled()) {
            logger.info(">>getImplementationVendor(String" + className + ")");
        }
        return getManifestInfo(className, "n");
    }

    /**
     * Print specification title from Manifest.<p>
     * NOTE: works ONLY if class is jarred, else return "Unknown".
     * @param className the name of class of jar to access  (class name with ".")
     * @return specification title of specified class,
     * Unknown if not jar'd 
     */
    public static String getSpecificationTitle(String className) {
        if (logger.isInfoEnabled()) {
            logger.info(">>getSpecificationTitle(String " + className + ")");
        }
        return getManifestInfo(className, "st");
    }

    /**
     * Print specification version from Manifest.<p>
     * NOTE: works ONLY if class is jarred, else return "Unknown".
     * @param className the name of class of jar to access  (class name with ".")
     * @return specification version of specified class
     */
    public static String getSpecificationVersion(String className) {
        if (logger.isInfoEnabled()) {
            logger.info(">>getSpecificationVersion(String " + className + ")");
        }
        return getManifestInfo(className, "sv");
    }

    /**
     * Print specification vendor from Manifest.<p>
     * NOTE: works ONLY if class is jarred, else return "Unknown".
     * @param className   the name of class of jar to access  (class name with ".")
     * @return   specification vendor of specified class,
     * Unknown if not jar'd 
     */
    public static String getSpecificationVendor(String className) {
        if (logger.isInfoEnabled()) {
            logger.info(">>getSpecificationVendor(String " + className + ")");
        }
        return getManifestInfo(className, "sn");
    }

    /**
     * Print brivelio version from Manifest.<p>
     * NOTE: works ONLY if class is jarred, else return "Unknown".
     * @param className   the name of class of jar to access  (class name with ".")
     * @return   brivelio version of specified class,
     * Unknown if not jar'd 
     */
    public static String getFoVersion(String className) {
        if (logger.isInfoEnabled()) {
            logger.info(">>getSpecificationVendor(String " + className + ")");
        }
        return getManifestInfo(className, "fo");
    }

    /**
     * Get data from Manifest.
     * @param className   fully qualified name of class from which manifest 
     *                    data is returned
     * @param option      meaning:
     *                    <li> "a"    - every information from Manifest file</li>
     *                    <li> "st"   - Specification-Title</li>
     *                    <li> "sv"   - Specification-Version</li>
     *                    <li> "sn"   - Specification-Vendor</li>
     *                    <li> "d"    - Implementation-Date</li>
     *                    <li> "t"    - Implementation-Title</li>
     *                    <li> "v"    - Implementation-Version</li>
     *                    <li> "n"    - Implementation-Vendor</li>
     *                    <li> "fo"   - BRIVELIO-Release-Version</li>
     * @return            manifest data specified 
     */
    private static String getManifestInfo(
       String className,
       String option) {
        if (logger.isInfoEnabled()) {
            logger.info(
            ">>getManifestInfo" + 
            "(String " + className + ", String " + option + ")");
        }
        URL classUrl = null;
        String fileName = null;
       
        StringBuffer sb = new StringBuffer();

        String origClassName = className;

        // A resource name with a leading "/" is resolved from the classpath root and not relative
        // to the package of this class.
        if (!className.startsWith("/")) {
            className = "/" + className;
        } //end if
        // The dots in the name become path separators. For example, "a.b.C" becomes
        // "/a/b/C.class".
        className = className.replace('.','/');
        className = className + ".class";
           
        try {
            // getResource returns null when the class is not on the classpath, and the
            // NullPointerException from calling getFile on it is caught below.
            // Looked up through this class's loader: since Java 9 a JDK class such as Manifest
            // no longer sees the application class path.
            classUrl = ManifestInfo.class.getResource(className);
            fileName = classUrl.getFile();
        } catch (
            NullPointerException npExe) { // non-fatal        
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info(origClassName + " cannot be found in the classpath");
            }
            // Returns at once, so this path skips the exit log at the end.
            return (new String("Unknown") ); 
        }
            
        if (fileName != null) {
            if (classUrl.getProtocol().equals("jar")) {
                // Removes the class path inside the jar from the URL file part. That leaves
                // something like "file:/x/y.jar!", and the "!" is then cut off.
                String jarFileName = 
                    StringReplace.replace(fileName,className,"");

                // The five characters removed are the length of "file:".
                if (jarFileName.startsWith("file:")) { // strip the "file:" prefix
                    jarFileName = 
                        jarFileName.substring(5,jarFileName.lastIndexOf('!'));
                } else {
                    jarFileName = 
                        jarFileName.substring(0,jarFileName.lastIndexOf('!'));
                }
         
                try {
                    // The JarFile is opened and never closed here.
                    JarFile jf = new JarFile(URLDecoder.decode(
                        jarFileName.replace("+", "%2B"), "UTF-8"));
                    Manifest mf = jf.getManifest();
                    if (mf != null) {
                        Attributes attribs = mf.getMainAttributes();
                        // Option "a" writes every main attribute as one "name=value" line. Any
                        // option the code does not recognise gives "Unknown".
                        if (option.equals("a")) {
                            Set set = attribs.entrySet();
                            for (Iterator i = set.iterator(); i.hasNext();) {
                                sb.append(i.next());
                                sb.append("\n");
                            }
                        } else {
                            if   (option.equals("d")) {
                                sb.append(
                                    attribs.getValue("Implementation-Date"));
                            } else if (option.equals("t")) {
                                sb.append(
                                    attribs.getValue("Implementation-Title"));
                            } else if (option.equals("v")) {
                                sb.append(
                                    attribs.getValue("Implementation-Version"));
                            } else if (option.equals("n")) {
                                sb.append(
                                    attribs.getValue("Implementation-Vendor"));
                            } else if (option.equals("st")) {
                                sb.append(
                                    attribs.getValue("Specification-Title"));
                            } else if (option.equals("sv")) {
                                sb.append(attribs.getValue(
                                              "Specification-Version"));
                            } else if (option.equals("sn")) {
                                sb.append(
                                    attribs.getValue("Specification-Vendor"));
                            } else if (option.equals("fo")) {
                                sb.append(
                                    attribs.getValue("BRIVELIO-Release-Version"));
                            } else {
                                if (logger.isEnabledFor(Level.INFO)) {
                                    logger.info(option + " is not a valid option");
                                }
                                sb.append("Unknown");
                            } //end inner if
                        } // end outer if
                        // getValue returns null for a missing attribute, and appending null writes
                        // the text "null". That text is swapped for "Unknown". An attribute whose
                        // real value is the text "null" is swapped as well.
                        if (
                                sb.toString().equals(
                                    "null")) {  
                            sb.replace(    //attribute is missing from the manifest
                                0, 4, "Unknown");
                        }
                    } else {
                       if (logger.isEnabledFor(Level.INFO)) {
                           logger.info(jarFileName + " has no manifest file");
                       }
                       sb.append("Unknown");
                    } // end if mf != null
                } catch (IOException ioExe) {
                   if (logger.isEnabledFor(Level.INFO)) {
                       logger.info("Could not open the Jar file, " + jarFileName);
                   }
                   sb.append("Unknown");
                } // end try 
            } else {
                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info(origClassName + " was not found in a jar file");
                }
                sb.append("Unknown");
            } // end if classUrl.getProtocol().equals("jar")
        } else {
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info("Could not locate " + origClassName);
            }
            sb.append("Unknown");
        } // end if filename != null


        final String ret = sb.toString();
        if (logger.isInfoEnabled()) {
            logger.info(">>getManifestInfo() ret=" + ret);
        }
        return ret;
    }

    /**
     * Explain usage. <B>For
     * internal use only. From command line use:</B><br><br>
     * java ManifestInfo  [&lt;option&gt;] &lt;class name&gt; where &lt;option&gt; is one of<br>
     * a      : print all the manifest information<br>
     * st     : Specification-Title<br>
     * sv     : Specification-Version<br>
     * sn     : Specification-Vendor<br>
     * d      : Implementation-Date<br>
     * t      : Implementation-Title<br>
     * v      : Implementation-Version<br>
     * n      : Implementation-Vendor<br>
     */
    private static void usage() {
        if (logger.isInfoEnabled()) {
            logger.info(">>usage()");
        }
        System.out.println("\nUsage: java ManifestInfo [<option>] <class name>");
        System.out.println("  where <option> is one of:");
        System.out.println(
            "        a     : print all the manifest information");
        System.out.println("        st    : specification title");
        System.out.println("        sv    : specification version");
        System.out.println("        sn    : specification vendor");
        System.out.println("        d     : implementation date");
        System.out.println("        t     : implementation title");
        System.out.println("        v     : implementation version");
        System.out.println("        n     : implementation vendor");
    }

    /**
     * The driver. 
     * @param args  command line arguments.
     *              java ManifestInfo [<option>] <class name>, where<br>
     *                  a      : print all the manifest information<br>
     *                  st     : Specification-Title<br>
     *                  sv     : Specification-Version<br>
     *                  sn     : Specification-Vendor<br>
     *                  d      : Implementation-Date<br>
     *                  t      : Implementation-Title<br>
     *                  v      : Implementation-Version<br>
     *                  n      : Implementation-Vendor<br>
     */
    public static void main(String[] args) {
        if (logger.isInfoEnabled()) {
            logger.info(">>main(String[] args)");
        }
        // With one argument, that argument is the class name and every attribute is printed. With
        // two, the option comes first and the class name second. Any arguments after those are
        // ignored.
        if (args.length == 0) {
            usage();
        } else if (args.length == 1) {
                   System.out.println(
                       getManifestInfo(args[0], "a"));
        } else {
            System.out.println(getManifestInfo(args[1], args[0]));
        }
    }
        
}
