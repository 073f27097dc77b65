/*
 * Declares the management interface that SystemInfo implements: string-returning getters for
 * runtime, configuration and library details, plus operations that take a class name, a package
 * name or a class id. Every method returns a String, so any JMX console can show results without
 * custom types. SYSTEM_INFO_MBEAN_NAME holds an ObjectName string in the com.brivelio.ta.system
 * domain.
 */
package com.brivelio.ta.jmx.mbeans;

public interface SystemInfoMBean
{
   /** The name of this mbean. */
   public static final String SYSTEM_INFO_MBEAN_NAME = "com.brivelio.ta.system:type=SystemInfo";
   public String getTaVersion();
   public String getTaHome();
   public String getTaEnv();
   public String getTaApplicationName();
   public String getTaApplicationConfigFile();
   public String getTaApplicationConfigFileLocation();
   public String getTaLogDir();
   public String getWebsphereServerName();
   public String getXercesVersion();
   public String getCastorVersion();
   public String getTaClassesLocation();
   public String getFrontOfficeClassesLocation();
   public String getLog4jClassesLocation();
   public String getSaxParserClassesLocation();
   public String getXercesClassesLocation();
   public String getCastorClassesLocation();
   public String getAxisClassesLocation();
   public String getAxisVersion();
   public String getDomClassesLocation();
   public String getLog4jVersion();
   public String findClassLocation(String className);
   public String displayPackageInfo(String pkgName);
   public String displayInfoForClass(String className);
   public String getTaStartTime();
   public String getTaUpTime();
   public String listLoggedInUsers();
   public String getPersistenceConnectionSupplier();
   public String showBOTemplatesVersion(int classId);
}
