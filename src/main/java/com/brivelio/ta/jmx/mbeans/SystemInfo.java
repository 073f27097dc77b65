/*
 * Exposes runtime and deployment details of the running application as a JMX dynamic MBean: where
 * library classes were loaded from, library versions, configured home, environment and log
 * directory, start time and uptime, plus a few diagnostic operations. JMX attribute reads arrive
 * through getAttributeInternal and operation calls through invokeInternal; each matches the name
 * string and delegates to the public method of the same name, and writes are refused. Location
 * getters resolve a marker class and fall back to "unknown" on any exception, while version
 * getters fall back from a library call to the package manifest. toLogFileString gathers many of
 * these values into one plain-text block, while the display operations render HTML through
 * HtmlFormatter.
 */
package com.brivelio.ta.jmx.mbeans;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.common.configuration.TaProperties;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.HtmlFormatter;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.ObjectLogger;
import com.brivelio.ta.util.TextFormatter;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.Version;

public class SystemInfo extends TaDynamicMBean implements SystemInfoMBean, ObjectLogger
{
   private final static Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SystemInfo.class.getName()));
   private static final String MBEAN_DESC = "MBean to expose info about Java runtime";
   /**
    * Both descriptions are handed to SystemInfoMBeanDescription when the MBean metadata is built.
    */
   private static final String CONSTRUCTOR_DESC = "MBean to view System information.";

   public SystemInfo()
   {
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>SystemInfo()");
      }
   }
   
   //Build the DynamicMBeanInfo class
   protected MBeanInfo buildDynamicMBeanInfo()
   {
      // Clients see attribute and operation names from this metadata but get values from the
      // string matching below, so the two lists have to be kept in step.
      return new SystemInfoMBeanDescription().buildDynamicMBeanInfo(getClass(), MBEAN_DESC, CONSTRUCTOR_DESC);
   }
   
   /**
    * Exact, case-sensitive comparisons in a linear chain; the first match calls its getter and
    * returns that string.
    */
   protected Object getAttributeInternal(String attribute_name) 
      throws AttributeNotFoundException, MBeanException, 
      ReflectionException
   {
      if (attribute_name.equals("AxisClassesLocation"))
      {
         return getAxisClassesLocation();
      }
      if (attribute_name.equals("AxisVersion"))
      {
         return getAxisVersion();
      }
      if (attribute_name.equals("CastorClassesLocation"))
      {
         return getCastorClassesLocation();
      }
      if (attribute_name.equals("CastorVersion"))
      {
         return getCastorVersion();
      }
      if (attribute_name.equals("DomClassesLocation"))
      {
         return getDomClassesLocation();
      }
      if (attribute_name.equals("FrontOfficeClassesLocation"))
      {
         return getFrontOfficeClassesLocation();
      }
      if (attribute_name.equals("Log4jClassesLocation"))
      {
         return getLog4jClassesLocation();
      }
      if (attribute_name.equals("PersistenceConnectionSupplier"))
      {
         return getPersistenceConnectionSupplier();
      }
      if (attribute_name.equals("SaxParserClassesLocation"))
      {
         return getSaxParserClassesLocation();
      }
      if (attribute_name.equals("TaApplicationConfigFile"))
      {
         return getTaApplicationConfigFile();
      }
      if (attribute_name.equals("TaApplicationConfigFileLocation"))
      {
         return getTaApplicationConfigFileLocation();
      }
      if (attribute_name.equals("TaApplicationName"))
      {
         return getTaApplicationName();
      }
      if (attribute_name.equals("TaClassesLocation"))
      {
         return getTaClassesLocation();
      }
      if (attribute_name.equals("TaEnv"))
      {
         return getTaEnv();
      }
      if (attribute_name.equals("TaHome"))
      {
         return getTaHome();
      }
      if (attribute_name.equals("TaLogDir"))
      {
         return getTaLogDir();
      }
      if (attribute_name.equals("WebsphereServerName"))
      {
         return getWebsphereServerName();
      }
      if (attribute_name.equals("TaStartTime"))
      {
         return getTaStartTime();
      }
      if (attribute_name.equals("TaUpTime"))
      {
         return getTaUpTime();
      }
      if (attribute_name.equals("TaVersion"))
      {
         return getTaVersion();
      }
      if (attribute_name.equals("XercesClassesLocation"))
      {
         return getXercesClassesLocation();
      }
      if (attribute_name.equals("XercesVersion"))
      {
         return getXercesVersion();
      }
      // Names with no branch, for example "taVersion" with a lowercase t, end here and return null
      // rather than raising AttributeNotFoundException.
      return (null);
   }

   protected void setAttributeInternal(Attribute attribute) 
      throws AttributeNotFoundException, 
      InvalidAttributeValueException, 
      MBeanException, ReflectionException
   {
      // Every attribute is read-only, so any set attempt fails with this exception naming the
      // class.
      throw new AttributeNotFoundException("No attributes to set in " + getClass().getName());
   }


   /**
    * Parameters are cast by position and the signature array is never consulted: the three lookup
    * operations expect a String in params[0] and showBOTemplatesVersion an Integer, so a wrong
    * type raises ClassCastException.
    */
   protected Object invokeInternal(String operationName, 
      Object params[], 
      String signature[])
      throws MBeanException, ReflectionException
   {
      //invoke the appropriate method

      if (operationName.equals("findClassLocation"))
      {
         return findClassLocation((String) params[0]);
      }
      if (operationName.equals("displayPackageInfo"))
      {
         return displayPackageInfo((String) params[0]);
      }
      if (operationName.equals("displayInfoForClass"))
      {
         return displayInfoForClass((String)params[0]);
      }
      if (operationName.equals("listLoggedInUsers"))
      {
         return listLoggedInUsers();
      }
      if (operationName.equals("showBOTemplatesVersion"))
      {
         return showBOTemplatesVersion(((Integer) params[0]).intValue());
      }
      // Unknown operation names reach the caller as a ReflectionException wrapping
      // NoSuchMethodException.
      throw new ReflectionException(
         new NoSuchMethodException(operationName), 
         "Cannot find the operation " 
         + operationName + " in " 
         + getClass());
   }
   
   /**
    * Pattern shared by the location getters: load a marker class, pass it to
    * LogUtils.getClassLocation and stringify the result; any exception, including
    * ClassNotFoundException when the jar is absent, is logged and leaves "unknown".
    */
   public String getTaClassesLocation()
   {
      String taClassesLocation = "unknown";
      try
      {
         // The class is named as a string rather than a class literal, so its absence becomes a
         // caught runtime failure instead of a compile-time dependency.
         taClassesLocation = LogUtils.getClassLocation(Class.forName("com.brivelio.ta.bo.Rel")).toString();
      }
      catch (Exception e)
      {
         LOGGER.error("Error getting TaClassesLocation: ", e);
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getTaClassesLocation() : " + taClassesLocation);
      }
      return taClassesLocation;
   }
   
   public String getFrontOfficeClassesLocation()
   {
      String foClassesLocation = "unknown";
      try
      {
         // Same lookup for a class outside the ta package tree; yields "unknown" when that class
         // cannot be loaded.
         foClassesLocation = LogUtils.getClassLocation(Class.forName("com.brivelio.frontoffice.bo.OCParty")).toString();
      }
      catch (Exception e)
      {
         LOGGER.error("Error getting getFrontOfficeClassesLocation: ", e);
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getFrontOfficeClassesLocation() : " + foClassesLocation);
      }
      return foClassesLocation;
   }   

   public String getLog4jClassesLocation()
   {
      String log4jClassesLocation = "unknown";
      try
      {
         // A class literal is used because log4j is already imported here, so no name lookup can
         // fail; the catch still covers exceptions from getClassLocation or from calling toString
         // on its result.
         log4jClassesLocation = LogUtils.getClassLocation(Logger.class).toString();
      }
      catch (Exception e)
      {
         LOGGER.error("Error getLog4jClassesLocation() : ", e);
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getLog4jClassesLocation() : " + log4jClassesLocation);
      }
      return log4jClassesLocation;
   }

   public String getSaxParserClassesLocation()
   {
      String saxParserClassesLocation = "unknown";
      try
      {
         // Reports where the javax.xml.parsers API class was loaded from, which shows whether it
         // comes from the runtime library or an application jar.
         saxParserClassesLocation = LogUtils.getClassLocation(Class.forName("javax.xml.parsers.SAXParser")).toString();
      }
      catch (Exception e)
      {
         LOGGER.error("Error getSaxParserClassesLocation() : ", e);
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getSaxParserClassesLocation() : " + saxParserClassesLocation);
      }
      return saxParserClassesLocation;
   }

   public String getXercesClassesLocation()
   {
      String xercesClassesLocation = "unknown";
      try
      {
         xercesClassesLocation = LogUtils.getClassLocation(Class.forName("org.apache.xerces.impl.XMLEntityHandler")).toString();
      }
      catch (Exception e)
      {
         LOGGER.error("Error getXercesClassesLocation()", e);
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getXercesClassesLocation() : " + xercesClassesLocation);
      }
      return xercesClassesLocation;
   }

   public String getCastorClassesLocation()
   {
      String castorClassesLocation = "unknown";
      try
      {
         castorClassesLocation = LogUtils.getClassLocation(Class.forName("org.exolab.castor.xml.Location")).toString();
      }
      catch (Exception e)
      {
         LOGGER.error("Error getCastorClassesLocation()", e);
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getCastorClassesLocation() : " + castorClassesLocation);
      }
      return castorClassesLocation;
   }
   
   public String getAxisClassesLocation()
   {
      String axisClassesLocation = "unknown";
      try
      {
         axisClassesLocation = LogUtils.getClassLocation(Class.forName("org.apache.axis2.Version")).toString();
      }
      catch (Exception e)
      {
         LOGGER.error("Error getAxisClassesLocation()", e);
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getAxisClassesLocation() : " + axisClassesLocation);
      }
      return axisClassesLocation;
   }

   public String getDomClassesLocation()
   {
      String domClassesLocation = "unknown";
      try
      {
         domClassesLocation = LogUtils.getClassLocation(Class.forName("org.w3c.dom.Document")).toString();
      }
      catch (Exception e)
      {
         LOGGER.error("Error getDomClassesLocation() : " + domClassesLocation);
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getDomClassesLocation() : " + domClassesLocation);
      }
      return domClassesLocation;
   }

   public String getTaVersion()
   {
      String taVersion = Ta.getTaVersion();
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getTaVersion() : " + taVersion);
      }
      return taVersion;
   }

   public String getTaHome()
   {
      // The property is read from the TaProperties singleton on every call, so the value returned
      // is whatever that instance holds at the time.
      String taHome = TaProperties.getInstance().getProperty("ta.home");
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getTaHome() : " + taHome);
      }
      return taHome;
   }

   public String getTaEnv()
   {
      String taEnv = TaProperties.getInstance().getProperty("ta.env");
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getTaEnv() : " + taEnv);
      }
      return taEnv;
   }

   public String getTaApplicationName()
   {
      // Unlike the location getters there is no try/catch here, so any exception from this call
      // chain propagates to the JMX caller.
      String taAppName = Ta.getInstance().getApplication().getName();
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getTaApplicationName() : " + taAppName);
      }
      return taAppName;
   }
   
   public String getTaApplicationConfigFile()
   {
      String taAppConfigFile = Ta.getInstance().getApplication().getConfigFileName();
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getTaApplicationConfigFile() : " + taAppConfigFile);
      }
      return taAppConfigFile;
   }

   public String getTaApplicationConfigFileLocation()
   {
      // Gives the path of the configuration file location, whereas getTaApplicationConfigFile
      // returns only the configured file name.
      String taAppConfigFileLocation = Ta.getInstance().getApplication().getConfiguration().getApplicationFileLocation().getPath();
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getTaApplicationConfigFileLocation() : " + taAppConfigFileLocation);
      }
      return taAppConfigFileLocation;
   }

   public String getTaLogDir()
   {
      String taLogDir;
      // Under WebSphere the directory comes from LogUtils; otherwise the JVM working directory,
      // user.dir, is reported as the log directory.
      if (LogUtils.runnningInWebsphere())
      {
         taLogDir = LogUtils.getWebsphereLogDir();
      }
      else
      {
         taLogDir = System.getProperty("user.dir");
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info("<<getTaLogDir() : " + taLogDir);
      }
      return taLogDir;
   }

   public String getWebsphereServerName()
   {
      // Outside WebSphere an empty string is returned, so callers get a value rather than null.
      String websphereServerName = "";
      if (LogUtils.runnningInWebsphere())
      {
         websphereServerName = LogUtils.getWebsphereServerName();
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info("<<getWebsphereServerName() : " + websphereServerName);
      }
      return websphereServerName;
   }

   public String getLog4jVersion()
   {
      // "?" remains only when the package is not defined; if it is defined but its manifest
      // carries no implementation version, getImplementationVersion yields null instead.
      String log4jVersion = "?";
      Package pkage = Package.getPackage ("org.apache.log4j");
      if (pkage != null)
      {
         log4jVersion = pkage.getImplementationVersion();
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getLog4jVersion() : " + log4jVersion);
      }
      return log4jVersion;
   }
   
   public String getXercesVersion()
   {
      String verStr = "?";
      try
      {
          // Creating an instance forces Version to load inside the try, and catching Throwable
          // lets a NoClassDefFoundError or other linkage error at run time fall through to the
          // manifest lookup.
          new Version();
          verStr = Version.getVersion ();
      }
      catch (Throwable e)
      {
          // Fallback reads the implementation version from the org.apache.xerces package manifest,
          // keeping "?" if that package is not defined.
          Package pkage = Package.getPackage ("org.apache.xerces");
          if (pkage != null)
          {
              verStr = pkage.getImplementationVersion();
          }
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getXercesVersion() : " + verStr);
      }
      return verStr;
   }
   
   public String getCastorVersion()
   {
      String castorVersion = "?";
      // Same manifest rules as getLog4jVersion, applied to the org.exolab.castor.mapping package.
      Package pkage = Package.getPackage ("org.exolab.castor.mapping");
      if (pkage != null)
      {
         castorVersion = pkage.getImplementationVersion();
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getCastorVersion() : " + castorVersion);
      }
      return castorVersion;
   }
   
   public String getAxisVersion()
   {
      String verStr = "?";
      try
      {
          // Fully qualified so no import is needed; if the class is missing at run time, the
          // Throwable catch switches to the org.apache.axis2 package manifest.
          verStr = org.apache.axis.Version.getVersion();
      }
      catch (Throwable e)
      {
          Package pkage = Package.getPackage ("org.apache.axis2");
          if (pkage != null)
          {
              verStr = pkage.getImplementationVersion();
          }
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getAxisVersion() : " + verStr);
      }
      return verStr;
   }

   /**
    * Operation form of the location getters for an arbitrary class name; on failure the result
    * becomes "Error: " followed by the exception message instead of "unknown".
    */
   public String findClassLocation(String className)
   {
      String classLocation = "unknown";
      try
      {
         // Class.forName also initialises the class, so static initialisers of the named class run
         // as a side effect of this lookup.
         classLocation = LogUtils.getClassLocation(Class.forName(className)).toString();
      }
      catch (Exception e)
      {
         LOGGER.error("Error findClassLocation()", e);
         classLocation = "Error: " + e.getMessage();
      }
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>findClassLocation() : " + classLocation);
      }
      return classLocation;
   }

   public String displayPackageInfo(String pkgName)
   {
      // The public operations render HTML through the HtmlFormatter singleton; the private
      // overloads accept any TextFormatter.
      return displayPackageInfo(pkgName, HtmlFormatter.getInstance());
   }
   
   /**
    * A package the runtime has not defined gets only a "Not Found!" heading; packages are defined
    * as their classes load, so one whose classes were never loaded is reported the same way.
    */
   private String displayPackageInfo(String pkgName, TextFormatter textFormatter)
   {
      StringBuffer sb = new StringBuffer();
      Package pkg = Package.getPackage (pkgName);
      if (pkg == null)
      {
         textFormatter.appendHeading(sb, "Package:" + pkgName + " Not Found!", 2);
      }
      else
      {
         textFormatter.appendHeading(sb, "Package: " + pkgName, 2);
         appendPackageInfo(pkg, sb, textFormatter);
      }
      if (LOGGER.isInfoEnabled())
      {
         // The full rendered output is written to the info log.
         LOGGER.info(">>displayPackageInfo(String pkgName=" + pkgName + ") : " + sb);
      }
      return sb.toString();
   }

   public String displayInfoForClass(String className)
   {
      return displayInfoForClass(className, HtmlFormatter.getInstance());
   }

   /**
    * Loads the class, then emits headings for its package name and class loader, the protection
    * domain as preformatted text, and finally the package manifest details; a class without
    * package information gets a single heading.
    */
   private String displayInfoForClass(String className, TextFormatter textFormatter)
   {
      StringBuffer sb = new StringBuffer();
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>displayInfoForClass(String className=" + className + ")");
      }
	try
	{
		// Class.forName initialises the class, so its static initialisers run as part of this
		// diagnostic call.
		Class  clazz = Class.forName (className); 
	     if (clazz == null)
	     {
	    	 textFormatter.appendHeading(sb, "Class:" + className + " Not Found!", 2);
	     }
	     else
	     {
	    	 Package pkg = clazz.getPackage ();
	 	    if (pkg == null)
	 	    {
	 	    	textFormatter.appendHeading(sb, "Class:" + className + " has no Package info", 2);
	 	    }
	 	    else
	 	    {
	 	    	textFormatter.appendHeading(sb, "Class: " + pkg.getName(), 1);
	 	    	
	 	    	ClassLoader cl = clazz.getClassLoader();
                textFormatter.appendHeading(sb, "ClassLoader: "+cl, 2);
        	 	sb.append(TextUtils.LS);
        	 	textFormatter.appendHeading(sb, "ClassLoader: "+cl, 2);
	 	    	sb.append(TextUtils.LS);
        	 	textFormatter.appendHeading(sb, "ProtectionDomain" , 3);
	 	    	sb.append(TextUtils.LS);
        	 	// Under a security manager getProtectionDomain can throw SecurityException, which
        	 	// is not caught here and reaches the JMX caller.
        	 	textFormatter.appendPreFormatted(sb, clazz.getProtectionDomain().toString() );
	 	    	sb.append(TextUtils.LS);
	 	    	textFormatter.appendHeading(sb, "Package: " + pkg.getName(), 2);
	 	        appendPackageInfo(pkg, sb, textFormatter);
	 	    }
	     }
	}
    catch (ClassNotFoundException ex)
    {
		// Only ClassNotFoundException is caught, and this message is appended without formatter
		// markup; other errors, such as ExceptionInInitializerError from Class.forName, propagate.
		sb.append( "Class " + className + " not found.");
	}
     return sb.toString();
   }

   public String getTaStartTime()
   {
      // The start instant from Ta is wrapped in a DateTime and rendered with that class's
      // toString.
      String taStartTime = new DateTime(Ta.getStartTime()).toString();
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getTaStartTime() : " + taStartTime);
      }
      return taStartTime;
   }

   public String getTaUpTime()
   {
      // Elapsed time from the same start instant, formatted by DateTime.getElapsedTime, so two
      // reads moments apart give different values.
      String taUpTime = DateTime.getElapsedTime(new DateTime(Ta.getStartTime()));
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getTaUpTime() : " + taUpTime);
      }
      return taUpTime;
   }

   public String listLoggedInUsers()
   {
      return listLoggedInUsers(HtmlFormatter.getInstance());
   }
   
   private String listLoggedInUsers(TextFormatter textFormatter)
   {
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>listLoggedInUsers(TextFormatter "+textFormatter+")");
      }
      // A new MemoryInfo is created per call, and the output format is set by the formatter passed
      // through.
      return (new MemoryInfo()).listTaSessionsByBusinessObjects(textFormatter);
   }
   
   /**
    * 
    * @return "Container" if database connections are pooled by the container,
    * otherwise "TA".
    */
   public String getPersistenceConnectionSupplier()
   {
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>getPersistenceConnectionSupplier()");
      }
      // The boolean from Workspace is mapped to one of two fixed labels.
      return Workspace.isContainerConnectionPooling() ? "Container" : "TA";
   }
   
   public String showBOTemplatesVersion(int classId)
   {
      // classId goes straight to Factory.create with no check here, so an unknown id fails in
      // whatever way Factory does.
      String boVersion = Factory.create(classId).showBOTemplatesVersion();
      if (LOGGER.isInfoEnabled())
      {
         LOGGER.info(">>showBOTemplatesVersion("+classId+") : " + boVersion);
      }
      return boVersion;
   }

   /**
    * When only dynamic data is requested, nothing is returned, since every value here is treated
    * as static. Each getter called below also writes its own info log line, and exceptions from
    * the getters that lack a try/catch propagate out of this method.
    */
   public String toLogFileString(boolean dynamicDataOnly)
   {
      if (dynamicDataOnly)
      {
         return "";
      }
      StringBuffer sb = new StringBuffer();
      String ls = TextUtils.LS;
      sb.append(ls + "SystemInfo");
      sb.append(ls + "**********");
      sb.append(ls + "TA classes location: " + getTaClassesLocation());
      sb.append(ls + "FrontOffice classes location: " + getFrontOfficeClassesLocation());
      sb.append(ls + "Log4J classes location: " + getLog4jClassesLocation());
      sb.append(ls + "SaxParser classes location: " + getSaxParserClassesLocation());
      sb.append(ls + "Castor classes location: " + getCastorClassesLocation());
      sb.append(ls + "Axis version: " + getAxisVersion());
      sb.append(ls + "Dom classes location: " + getDomClassesLocation());
      sb.append(ls + "Ta version: " + getTaVersion());
      sb.append(ls + "Ta home: " + getTaHome());
      sb.append(ls + "Ta env: " + getTaEnv());
      sb.append(ls + "Ta application name: " + getTaApplicationName());
      sb.append(ls + "Ta application config file: " + getTaApplicationConfigFile());
      sb.append(ls + "Ta application config file location: " + getTaApplicationConfigFileLocation());
      sb.append(ls + "Ta log dir: " + getTaLogDir());
      sb.append(ls + "Websphere Server Name: " + getWebsphereServerName());
      sb.append(ls + "Log4J version: " + getLog4jVersion());
      sb.append(ls + "Xerces version: " + getXercesVersion());
      sb.append(ls + "Castor version: " + getCastorVersion());
      sb.append(ls + "Axis version: " + getAxisVersion());
      sb.append(ls + "TaStartTime: " + getTaStartTime());
      sb.append(ls + "TaUpTime: " + getTaUpTime());
      sb.append(ls + "Persistent connection suppliers: " + getPersistenceConnectionSupplier());
      // Each entry is prefixed with the line separator, so this trailing separator ends the block.
      sb.append(ls);
      return sb.toString();
   }

   /**
    * Seven manifest fields in fixed order, one per line, are wrapped as a single preformatted
    * block; absent manifest attributes print as "null".
    */
   private void appendPackageInfo(Package pkg, StringBuffer info, TextFormatter textFormatter)
   {
      String ls = TextUtils.LS;
      StringBuffer packdetails = new StringBuffer();
      packdetails.append("SpecificationTitle: " + pkg.getSpecificationTitle());
      packdetails.append(ls + "SpecificationVersion: " + pkg.getSpecificationVersion());
      packdetails.append(ls + "SpecificationVendor: " + pkg.getSpecificationVendor());
      packdetails.append(ls + "ImplementationTitle: " + pkg.getImplementationTitle());
      packdetails.append(ls + "ImplementationVersion: " + pkg.getImplementationVersion());
      packdetails.append(ls + "ImplementationVendor: " + pkg.getImplementationVendor());
      packdetails.append(ls + "isSealed: " + pkg.isSealed());
      textFormatter.appendPreFormatted(info, packdetails.toString());
   }

}
