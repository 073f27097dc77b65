package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class represents <package></package> information of exception
 * xml. A package element may contain further nested <package></package>
 * elements as well as exceptions.
 */
public class PackageElement extends ConfigurationElement  
{
    
    /**
     * Logger for this class
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(PackageElement.class.
			   getName()));

    /**
     * List of the sub package elements, empty for a leaf element
     */
    private final List subPkgElements;
    
    /**
     * List of the exceptions defined in this package
     */
    private final List exList;

    /**
     * Null if root element. Package.
     */
    private String parentPkgName;
    

    /**
     * Null if root element. Package.
     */
    private PackageElement parentPkgElement;
    
    /**
     * Default Constructor
     */
    public PackageElement()
   {
    super();
	    if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<PackageElement()");
	    } 

	    // Both lists are final and created here, so neither is ever null and an element with no
	    // children counts as a leaf.
	    subPkgElements = new ArrayList();
	    exList = new ArrayList();
	    
	    if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<PackageElement() = " + this);
	    }
    }
    
    /**
     * This is the package name as a string. This may be dot separated.
     */
    public String getParentPkgName() {
       if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<getParentPkgName(), return = " + parentPkgName);
	    } 
        return parentPkgName;
    }

    /**
     * Sets the parentPkgName of this instance
     * @param parentPkg a parent pkg name
     */
    private void setParentPkgName(String parentPkg) {
       if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<setParentPkgName(String parentPkg = " + parentPkg + ")");
	    }

        this.parentPkgName = parentPkg;
    }

    /**
     * Returns the package name
     * @return The name
     */
    public String getPackageName() {
       
        if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<getPackageName(), return = " + this.getName());
	    }
        return this.getName();
        
    }
    
    /**
     * Sets the package name
     * @param name the name
     */
    public void setPackageName(final String name) {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
	        LOGGER.info("<<setPackageName(String name = " + name + ")");
	    }   
        this.setName(name);
        
    }
       
    /**
     * Returns true if this element has no sub packages, false otherwise
     * @return true if no sub packages are nested
     */
    public boolean isLeafElement() {

        boolean result = false;
        
        if (this.subPkgElements.isEmpty()) {
            if (LOGGER.isEnabledFor(Level.INFO)) {
        	    LOGGER.info("<<isLeafElement(), return = true");
        	}
            result = true;
        }
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
    	    // This message is logged on every call, so a leaf logs both "true" and "false"
    	    // although the returned value is correct.
    	    LOGGER.info("<<isLeafElement(), return = false");
    	}        
        return result;
    }
    
    /**
     * Returns packages contained within this element
     * @return A list of packages
     */
    public List getSubPackages() {
        
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
        	final StringBuffer strb = new StringBuffer("");
        	PrintArrayList.print(strb, this.subPkgElements);
            // Guarded by DEBUG but written at INFO, so the list is logged only when DEBUG is
            // enabled.
            LOGGER.info("<<getSubPackages(), return = " + strb);
        }          
        
        // The live list is returned; adding to it directly skips setting the child's parent link.
        return subPkgElements;
        
    }
    
    /**
     *  Add a package to this type
     * @param newPkg The package to add
     */
    public void addSubPackage(final PackageElement newPkg) throws ClassInformationException  {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<addSubPackage(PackageElement newPkg = " + newPkg + ")");
        }
        // The parent link is set before the child is stored, so the child's parent path is fixed
        // from the parent's names at this moment; renaming the parent later does not update it.
        newPkg.setParentPkgRef(this);
        this.subPkgElements.add(newPkg);
    }
    
    /** 
     * Set the parent package element.
     */
    public void setParentPkgRef(final PackageElement packageElement) {

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<setParentPkgRef(PackageElement pe = " + packageElement + ")");
        }  
        
        this.parentPkgElement = packageElement;
        // The parent path joins the parent's own parent path and name with a dot, and a root
        // parent contributes its name alone; for example a parent named "b" whose own parent
        // path is "a" yields "a.b".
        final String grandPkg = packageElement.getParentPkgName();
        final String parPkg = grandPkg == null ? packageElement.getPackageName()
                : grandPkg + "." + packageElement.getPackageName();
        this.setParentPkgName(parPkg);
    }

    /**
     * Returns the parent package element.
     */
    public PackageElement getParentPkgRef() {
        
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getParentPkgRef(), return = " + this.parentPkgElement);
        }       
        
        return parentPkgElement;

    }

    /**
     * Returns the list of exceptions defined in this package
     */
    public List getExList() {
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
        	final StringBuffer strb = new StringBuffer("");
        	PrintArrayList.print(strb, this.exList);
            LOGGER.debug("<<getExList(), return = " + strb);
        }
       
        // The live list is returned; adding to it directly skips setting the exception's parent
        // link.
        return exList;

    }

    /**
     * Add an exception to the package list
     * @param newEx The Exception to add
     */
    public void addExToList(final ExceptionElement newEx) throws ClassInformationException  {
        // The exception gets its parent link before it is stored, matching addSubPackage.
        newEx.setParentPkgElement(this);
        this.exList.add(newEx);
    }
    
    /**
     * Returns the instance of this class as a String
     * @return The new string
     */
    public String toString() {
        final StringBuffer strb = new StringBuffer(super.toString());
        strb.append("subPkgElements: = ").append(System.getProperty("line.separator"));
        PrintArrayList.print(strb, this.subPkgElements);       
        strb.append("exList: = ").append(System.getProperty("line.separator"));
        PrintArrayList.print(strb, this.exList);
        return strb.toString();
    }
}
