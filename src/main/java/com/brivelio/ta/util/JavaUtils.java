/*
 * Static helpers that report the running Java level, read an implementation version from a jar
 * manifest, and cache the class path as first read.
 */
package com.brivelio.ta.util;

import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public final class JavaUtils
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(JavaUtils.class.getName()));
    static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(JavaUtils.class.getName()));



 private JavaUtils() {}

  private static String javaClasspath = null;	//set on first call to getRecordedClassPath()

  public static final int VERSION_1_0 = 1;
  public static final int VERSION_1_1 = 2;
  public static final int VERSION_1_2 = 3;
  public static final int VERSION_1_3 = 4;
  public static final int VERSION_1_4 = 5;
  
  private static final int VERSION;
  /**
   * Each probe raises the level only if its class loads; the first missing class throws and ends
   * the chain, so a runtime with StrictMath but no StackTraceElement stops at VERSION_1_3.
   */
  static
  {
    int version = VERSION_1_0;

    try
    {
      Class c;
      c = Class.forName("java.lang.Void");
      version = VERSION_1_1;
      c = Class.forName("java.lang.ThreadLocal");
      version = VERSION_1_2;
      c = Class.forName("java.lang.StrictMath");
      version = VERSION_1_3;
      c = Class.forName("java.lang.StackTraceElement");
      version = VERSION_1_4;
    }
    catch (ClassNotFoundException e) {}

    VERSION = version;
  }

  public static int getVersion()
  {
    return VERSION;
  }

  public static boolean isVersion(int n)
  {
    return VERSION == n;
  }

  /**
   * The constants rise with each level, so with VERSION_1_3 detected, isCompatible(VERSION_1_2) is
   * true.
   */
  public static boolean isCompatible(int n)
  {
    return VERSION >= n;
  }

  public static String getJarVersion(String jarFileName)
  {
    String version = "?";
    if (jarFileName.endsWith(".jar") || jarFileName.endsWith(".zip"))
    {
      try
      {
        JarFile jarFile = new JarFile(jarFileName);
        Manifest manifest = jarFile.getManifest();
        // The main attributes are replaced by each named entry section in turn, so only per-entry
        // Implementation-Version values are found; if sections exist but none has it the result is
        // null, and "?" remains only for other file names, manifests with no sections, or an
        // exception.
        Attributes attrs = manifest.getMainAttributes();

        Map entries = manifest.getEntries();
        Iterator iter = entries.values().iterator();

        while (iter.hasNext())
        {
          attrs = (Attributes) iter.next();
          version = attrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
          if (version != null) break;
        }
      }
      catch (Exception e)
      {
        logger.error(
                "Error getJarVersion(String jarFilename="+jarFileName, e);
      }
    }

    if (logger.isInfoEnabled())
      logger.info("<<getJarVersion(String jarFileName=" + jarFileName + ") : " + version);

    return version;
  }

  public static String getRecordedClassPath()
  {
    // The property is read once; later changes to java.class.path are not seen.
    if (javaClasspath == null) javaClasspath = System.getProperty("java.class.path");
    logger.info("<<getRecordedClassPath() : " + javaClasspath);

    return javaClasspath;
  }


}
