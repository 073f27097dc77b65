/*
 * Holds the settings shared by class and attribute descriptions: names, description, visibility
 * bytes, boolean flags, a type descriptor, a class id and a declared Java type. Visibility setters
 * take a modifier string and convert it through ModifierInformation. Any conversion failure is
 * wrapped in a ClassInformationException carrying the CLSINFO_SETMETHOD_ERROR message key. Boolean
 * setters store their argument and return the stored value. The name drives compareTo ordering,
 * the display-name fallback and the Java code name, and toString dumps most fields one per line
 * for logging.
 */
package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Common parts of ClassInformation and AttributeInformation
 * 
 */
public abstract class CommonAttributeInformation extends ConfigurationElement
		implements IAttributeInformation, Comparable {
	/**
	 * One logger for the class, named through LogUtils.loggerName; each guarded INFO call below
	 * checks the level first, so the concatenated message is only built when it will be written.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(LogUtils.loggerName(CommonAttributeInformation.class
					.getName()));

	/**
	 * Identifier of the owning class; stays 0 when the no-argument constructor is used and
	 * setClassId is never called.
	 */
	private int classId;
	private String databaseName;
	private String description;
	private boolean privatedata;
	/**
	 * Final, so getType hands back the same TypeInformation every time; setType changes it in
	 * place rather than replacing it, and changes made through the returned object show up here.
	 */
	private final TypeInformation type = new TypeInformation();
	private Class<?> declaredType;

	// Friendlier name for display; falls back to the element name
	protected String displayName;

	/**
	 * Visibility codes in the byte form produced by ModifierInformation.getModifierAsByte;
	 * toString turns readVisibility and changeVisibility back into text with getModifierAsString.
	 */
	protected byte visibility;
	protected byte readVisibility;
	protected byte changeVisibility;
	protected boolean mandatory;
	protected boolean comExported;
	protected boolean persistent;
	protected boolean staticAttribute;
	protected boolean extension;
	protected boolean external;
	protected boolean xmlStorable;

	public CommonAttributeInformation() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param theCassId
	 */
	public CommonAttributeInformation(final int theCassId) {
		super();

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<CommonAttributeInformation(int classId = "
					+ theCassId + ")");
		}

		classId = theCassId;
	}

	/**
	 * @see AttributeInformation#getName()
	 */
	public String getName() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getName(), return = " + name);
		}

		return name;
	}

	/**
	 * Database name
	 */
	public String getDatabaseName() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDatabaseName(), return = " + databaseName);
		}

		return databaseName;
	}

	/**
	 * Get the display name
	 */
	public String getDisplayName() {

		// Only null falls back to name; an empty display name is returned as is. Example:
		// displayName null and name "Order" gives "Order".
		final String result = displayName == null ? name : displayName;

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getDisplayName(), return = " + result);
		}

		return result;
	}

	/**
	 * Approx internal Java code name : ie turn name to have lower case first
	 * char
	 * 
	 * @return name
	 */
	public String getJavaCodeName() {

		String returnName = "";

		// Extension attributes keep their name exactly as given; all others get a lower-case first
		// character, so "Amount" becomes "amount" unless isExtension() is true.
		if (isExtension()) {
			returnName = name;
		} else {
			returnName = getJavaCodeName(name);
		}

		return returnName;
	}

	/**
	 * Approx internal Java code name : ie turn name to have lower case first
	 * char
	 * 
	 */
	public static String getJavaCodeName(String name) {
		// Starts as the input, so that on failure the caller gets the name back unchanged.
		String returnValue = name;

		try {
			// A null name makes this constructor throw, and an empty one makes setCharAt(0) throw.
			// Both land in the catch below, which logs a warning and returns the input, null or
			// empty, instead of propagating. Example: "CustomerId" becomes "customerId".
			final StringBuilder strb = new StringBuilder(name);

			strb.setCharAt(0, Character.toLowerCase(strb.charAt(0)));

			if (LOGGER.isEnabledFor(Level.INFO)) {
				LOGGER.info("<<getJavaCodeName(String name = " + name
						+ "), return = " + strb.toString());
			}
			returnValue = strb.toString();
		} catch (final Exception se) {
			if (LOGGER.isEnabledFor(Level.WARN)) {
				LOGGER.warn("<<getJavaCodeName(String name = "
						+ name
						+ ") ,ignore, must be becuase name is null or size 0 "
						+ ".For performance reasons, its better not to check if null and if size is 0 "
						+ "just ignore this exception if this is the case");
			}
		}
		return returnValue;
	}

	/**
	 * Set Name
	 * 
	 * @param name
	 *            - name
	 */
	public void setName(final String name) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setName(String name = " + name + ")");
		}

		// Writes the name field inherited from ConfigurationElement, which getName,
		// getDisplayName, getJavaCodeName and compareTo all read.
		this.name = name;
	}

	/**
	 * Set database name
	 * 
	 * @param databaseName
	 *            - Database name
	 */
	public void setDatabaseName(final String databaseName) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setDatabaseName(String databaseName = "
					+ databaseName + ")");
		}

		this.databaseName = databaseName;
	}

	/**
	 * Set displayname
	 * 
	 * @param displayName
	 *            Naming
	 */
	public void setDisplayName(final String displayName) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<setDisplayName(String displayname = " + displayName
					+ ")");
		}
		this.displayName = displayName;
	}

	/**
	 * Get description
	 * 
	 * @return description
	 */
	public String getDescription() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDescription(), return = " + description);
		}

		return description;
	}

	/**
	 * Set the description
	 * 
	 * @param newDescription
	 * @return description
	 */
	public String setDescription(final String newDescription) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setDescription(String description = " + newDescription
					+ ")");
		}

		description = newDescription;

		return newDescription;
	}

	/**
	 * Get readVisibility
	 * 
	 * @return readVisibilty
	 */
	public byte getReadVisibility() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getReadVisibility(), return = " + readVisibility);
		}

		return readVisibility;
	}

	/**
	 * Get visibility
	 * 
	 */
	public byte getVisibility() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getVisibility(), return = " + visibility);
		}

		return visibility;
	}

	/**
	 * Set the readVisibility
	 * 
	 * @param newReadVisibility
	 *            visibility
	 */
	public byte setReadVisibility(final String newReadVisibility)
			throws ClassInformationException {
		String thisMethod = "";

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setReadVisibity(String readVisibility = "
					+ newReadVisibility + ")");
		}

		try {
			// The field is assigned only if the conversion succeeds. On failure readVisibility
			// keeps its previous value, and the cause is rethrown wrapped with the
			// CLSINFO_SETMETHOD_ERROR key and a text naming the rejected value.
			readVisibility = ModifierInformation
					.getModifierAsByte(newReadVisibility);
		} catch (final ClassInformationException cie) {
			thisMethod = "Exception setting readVisibility "
					+ newReadVisibility + " on CommonAttributeInformation)";
			throw new ClassInformationException(cie,
					new LocalizedMessage("CLSINFO_SETMETHOD_ERROR",
							new Object[] { thisMethod }));
		}

		return readVisibility;
	}

	/**
	 * Set the visibility
	 * 
	 */
	public byte setVisibility(final String newVisibility)
			throws ClassInformationException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setVisibity(String visibility = " + newVisibility
					+ ")");
		}

		try {
			// As with readVisibility, a failed conversion leaves visibility unchanged and is
			// rethrown wrapped under the same message key.
			visibility = ModifierInformation
					.getModifierAsByte(newVisibility);
		} catch (final ClassInformationException cie) {
			final String thisMethod = "Exception settting ReadVisibility("
					+ readVisibility + ")";
			throw new ClassInformationException(cie,
					new LocalizedMessage("CLSINFO_SETMETHOD_ERROR",
							new Object[] { thisMethod }));
		}

		return visibility;
	}

	/**
	 * Get changeVisibility
	 * 
	 * @return changeVisibility
	 */
	public byte getChangeVisibility() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getChangeVisibility(), return = " + changeVisibility);
		}

		return changeVisibility;
	}

	/**
	 * Set the changeVisibility
	 */
	public byte setChangeVisibility(final String newChangeVisibility)
			throws ClassInformationException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setChangeVisibity(String changeVisibility = "
					+ newChangeVisibility + ")");
		}

		try {
			changeVisibility = ModifierInformation
					.getModifierAsByte(newChangeVisibility);
		} catch (final ClassInformationException cie) {
			// Unlike the other two visibility setters, this one also logs the failure at ERROR
			// with its stack trace before rethrowing, and the wrapped message carries the cause's
			// own toString.
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				final String thisMethod = "Exception setting changeVisibility("
						+ newChangeVisibility + ")";

				LOGGER.error(thisMethod, cie);
			}

			throw new ClassInformationException(cie,
					new LocalizedMessage("CLSINFO_SETMETHOD_ERROR",
							new Object[] { cie.toString() }));
		}

		return changeVisibility;
	}

	/**
	 * Is mandatory
	 * 
	 * @return Is mandatory
	 */
	public boolean isMandatory() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isMandatory(), return = " + mandatory);
		}

		return mandatory;
	}

	/**
	 * Set mandatory
	 */
	public boolean setMandatory(final boolean newMandatory) {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setMandatory(boolean mandatory = " + newMandatory
					+ ")");
		}

		// Setters in this group store the argument and return the stored field, which is then
		// equal to the argument.
		mandatory = newMandatory;

		return mandatory;
	}

	/**
	 * Is COM exported
	 * 
	 * @return comExported
	 */
	public boolean isComExported() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isComExported(), return = " + comExported);
		}

		return comExported;
	}

	/**
	 * Set COM exported
	 */
	public boolean setComExported(final boolean newComExported) {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setComExported(boolean comExported = "
					+ newComExported + ")");
		}

		comExported = newComExported;

		return comExported;
	}

	/**
	 * Is persistent
	 * 
	 */
	public boolean isPersistent() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isPersistent(), return = " + persistent);
		}

		return persistent;
	}

	/**
	 * Set persistent
	 */
	public boolean setPersistent(final boolean newPersistent) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setPersistent(boolean persistent = " + newPersistent
					+ ")");
		}

		persistent = newPersistent;

		return persistent;
	}

	/**
	 * Is static
	 * 
	 */
	public boolean isStatic() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isStatic(), return = " + staticAttribute);
		}

		return staticAttribute;
	}

	/**
	 * Set static
	 * 
	 * @param newStaticAttribute
	 */
	public boolean setStatic(final boolean newStaticAttribute) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setStatic(boolean staticAttribute = "
					+ newStaticAttribute + ")");
		}

		staticAttribute = newStaticAttribute;

		return staticAttribute;
	}

	/**
	 * Is extension
	 * 
	 * @return extension
	 */
	public boolean isExtension() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isExtension(), return = " + extension);
		}

		return extension;
	}

	/**
	 * Set extension
	 */
	public boolean setExtension(final boolean newExtension) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setExtension(boolean extension = " + newExtension
					+ ")");
		}

		extension = newExtension;

		return extension;
	}

	/**
	 * Is external
	 * 
	 * @return external
	 */
	public boolean isExternal() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isExternal(), return = " + external);
		}

		return external;
	}

	/**
	 * Set external
	 */
	public boolean setExternal(final boolean newExternal) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setExternal(boolean external = " + newExternal + ")");
		}
		external = newExternal;
		return external;
	}

	/**
	 * Is private
	 * 
	 * @return privatedata
	 */
	public boolean isPrivateData() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<isPrivateData(), return = " + privatedata);
		}
		return privatedata;
	}

	/**
	 * Set private
	 */
	public boolean setPrivateData(final boolean newPrivatedata) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setPrivateData(boolean privatedata = "
					+ newPrivatedata + ")");
		}
		privatedata = newPrivatedata;
		return privatedata;
	}

	/**
	 * Get type
	 * 
	 * @return type
	 */
	public TypeInformation getType() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getType(), return = " + type);
		}

		return type;
	}

	/**
	 * Set type
	 * 
	 * @param name
	 *            - name of the type
	 */
	public void setType(final String name)
			throws ClassInformationException {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setType(String name = " + name + ")");
		}

		// Parsing of the type name, and any ClassInformationException it raises, are left to
		// TypeInformation.setType.
		type.setType(name);
	}

	/**
	 * Get classId
	 * 
	 */
	public int getClassId() {

		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getClassId(), return = " + classId);
		}

		return classId;
	}

	/**
	 * Set classId
	 * 
	 */
	public void setClassId(final int classId) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setClassId(int classId = " + classId + ")");
		}

		this.classId = classId;
	}

	public boolean isXmlStorable() {
		return xmlStorable;
	}

	public void setXmlStorable(final boolean xmlStorable) {
		this.xmlStorable = xmlStorable;
	}

	/**
	 * The Java type declared or derived for this attribute
	 * 
	 */
	public Class<?> getDeclaredType() {
		// Null until setDeclaredType is called; nothing in this class derives it.
		return declaredType;
	}

	public void setDeclaredType(final Class<?> declaredType) {
		this.declaredType = declaredType;
	}

	/**
	 * See Comparable interface
	 */
	public int compareTo(final Object other) {
		// Default for objects that are not CommonAttributeInformation, so any such object compares
		// as greater than this one.
		int returnValue = -1;

		if (other instanceof CommonAttributeInformation) {
			final CommonAttributeInformation cAttrib = (CommonAttributeInformation) other;

			// Ordering is plain String.compareTo on names: case-sensitive and by character code,
			// so "Zeta" sorts before "alpha" because 'Z' is 90 and 'a' is 97.
			returnValue = this.getName().compareTo(cAttrib.getName());
		}

		return returnValue;
	}

	/**
	 * toString
	 * 
	 */
	public String toString() {
		// Platform line separator, giving one field per line.
		final String sep = System.getProperty("line.separator");

		final StringBuilder sb = new StringBuilder("name = " + getName() + sep);

		// getModifierAsString can throw ClassInformationException. When it does, the lines already
		// appended are kept and the rest are skipped, so the result ends just before the failing
		// visibility entry.
		try {
			sb.append("databaseName = " + getDatabaseName() + sep);
			sb.append("displayName = " + getDisplayName() + sep);
			sb.append("description = " + description + sep);
			sb.append("readVisibility = "
					+ ModifierInformation.getModifierAsString(readVisibility)
					+ sep);
			sb.append("changeVisibility = "
					+ ModifierInformation.getModifierAsString(changeVisibility)
					+ sep);
			sb.append("mandatory = " + mandatory + sep);
			sb.append("comExported = " + comExported + sep);
			sb.append("persistent = " + persistent + sep);
			sb.append("static = " + staticAttribute + sep);
			sb.append("extension = " + extension + sep);
			sb.append("type = " + type.getTypeAsString() + sep);
			sb.append("external = " + external + sep);
			sb.append("privatedata = " + privatedata + sep);
		} catch (final ClassInformationException cie) {
			// The exception is logged at ERROR and swallowed, so toString does not pass
			// ClassInformationException on to its caller.
			final String thisMethod = "toString()";
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error("**Error: Exception in " + thisMethod);
				LOGGER.error(cie);
			}
		}

		return sb.toString();
	}
}
