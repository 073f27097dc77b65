package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An exception
 * 
 */
public class ExceptionElement extends ConfigurationElement {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(ExceptionElement.class.getName()));

	// Name of the parent package 
	private String parentPkgName;

	// Variables 
	private final List exMemberVars = new ArrayList();

	// Package element that contains the exception 
	private PackageElement parentPkgRef;

	/**
	 * Constructor
	 *  
	 */
	public ExceptionElement() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			// The log text says ExceptionDataMember even though this constructor is for
			// ExceptionElement.
			LOGGER.info("<<ExceptionDataMember(), value = " + this + ")");
		}
	}

	/**
	 * Get parent package name
	 * 
	 * @return parentPkgName
	 */
	public String getParentPkgName() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getParentPkgName(), return = " + parentPkgName);
		}

		return parentPkgName;
	}

	/**
	 * Set parent package name
	 * 
	 * @param parentPkg
	 */
	private void setParentPkgName(final String parentPkg) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setParentPkgName(String parentPkg = " + parentPkg + ")"
					);
		}
		parentPkgName = parentPkg;
	}

	/**
	 * Get parent package element
	 * 
	 * @return parentPkgRef
	 */
	public PackageElement getParentPkgElement() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getParentPkgElement(), return = " + parentPkgRef);
		}

		return parentPkgRef;
	}


	/**
	 * Set parent package
	 * 
	 * @param packageElement
	 */
	public void setParentPkgElement(final PackageElement packageElement) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setParentPkgElement(PackageElement pe = "
					 + packageElement + ")");
		}
		parentPkgRef = packageElement;
		// The parent name is the package's own parent name and its package name joined with a
		// dot; a root package contributes its name alone. packageElement must not be null.
		final String grandPkg = packageElement.getParentPkgName();
		final String parPkg = grandPkg == null ? packageElement.getPackageName() :
			grandPkg + "." + packageElement.getPackageName();
		setParentPkgName(parPkg);
	}

	/**
	 * Get name of the exception
	 * 
	 * @return name
	 */
	public String getExName() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getExName(), return = " + getName());
		}
		
		return getName();
	}

	/**
	 * Set exception name
	 * 
	 * @param name
	 *            - Name of the exception
	 */
	public void setExName(final String name) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setExName(String name = " + name + ")"
					);
		}
		setName(name);
	}

	/**
	 * Get the data members
	 *  
	 * @return data members
	 */
	public List getDataMembers()  {
		if (LOGGER.isEnabledFor(Level.DEBUG)) {
			LOGGER.debug("<<getDataMember(), return = " + exMemberVars);
		}
		// The live list is returned, so callers can add to it or clear it directly.
		return exMemberVars;
	}

	/**
	 * Add a member variable
	 * 
	 * @param newMVar
	 * @throws ClassInformationException
	 */
	public void addDataMember(final ExceptionDataMember newMVar) throws ClassInformationException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<addDataMember(ExceptionDataMember = " + newMVar + ")"
					);
		}
		// Null entries and repeated members are accepted; the list keeps the order in which
		// members were added.
		exMemberVars.add(newMVar);
	}

	/**
	 * toString
	 * 
	 */
	public String toString() {
		final StringBuffer strb = new StringBuffer(super.toString());

		strb.append("parentPkgName = " + parentPkgName
				+ System.getProperty("line.separator"));
		PrintArrayList.print(strb, exMemberVars);

		return strb.toString();
	}
}
