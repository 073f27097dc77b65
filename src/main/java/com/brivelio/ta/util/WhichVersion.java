/*
 * Reports the vendor and version strings that the JAR manifest gives for this class's package, and
 * the version of one other, fixed package, through Package lookups that fall back to "Unknown".
 * The main method reads vendor and version and hands both to tryGui's doit.
 */
package com.brivelio.ta.util;

import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 * Reads the implementation vendor and version of this package
 * and shows them.
 */
public class WhichVersion
{
    
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(WhichVersion.class.getName()));
    
    JarInputStream jis;
    JarInputStream isItThere;
    
    Manifest man;
    
    String getComp()
    {
        String comp = "Unknown";
        try
        {
            String className = WhichVersion.class.getName();
            // Strips the simple class name after the last dot, leaving the package name, here
            // com.brivelio.ta.util.
            className = className.substring(0, className.lastIndexOf("."));
            Package pkg = Package.getPackage(className);
            if (pkg != null)
            {
                // getImplementationVendor returns null when the manifest has no such attribute, so
                // the result can be null rather than "Unknown".
                comp = pkg.getImplementationVendor();
            }
            
        }
        catch (Exception e)
        {
            //nothing to do here
        }
        return (comp);
    }
    
    public String getVer()
    {
        String ver = "Unknown";
        try
        {
            String className = WhichVersion.class.getName();
            className = className.substring(0, className.lastIndexOf("."));
            Package pkg = Package.getPackage(className);
            if (pkg != null)
            {
                ver = pkg.getImplementationVersion();
            }
            
        }
        catch (Exception e)
        {
            //nothing to do here
        }
        return (ver);
    }
    
    
    /**
     * Get the implementation version of the PI package
     * 
     */
    public String getBRIVELIO_PIVer() {
	String ver = "Unknown";
	try {
	    // Package.getPackage returns null when no class of that package has been loaded through
	    // this class loader, which leaves "Unknown".
	    Package pkg =  Package.getPackage("com.brivelio.common.portalinfrastructure");
	    if (pkg != null) {
		ver = pkg.getImplementationVersion();
	    }
	}catch (Exception e) {
	    logger.info("Can't find PI version");
	}
	return ver;
    }
    
    
    public static void main(String []args)
    {
        WhichVersion test = new WhichVersion();
        String company = test.getComp();
        String version = test.getVer();
        
        tryGui gui = new tryGui();
        gui.doit(company, version);
    }
}
