package com.brivelio.ta.classinformation;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <P>
 * The ReturnInformation class records the information about the return type
 * of a ServiceMethod.
 */
public class ReturnInformation implements Serializable {
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(ReturnInformation.class.getName()));

	private String description;
	/**
	 * Fixed at three slots; each slot holds a modifier byte and 0 marks a free slot, so 0 is never
	 * a stored modifier.
	 */
	private byte[] modifiers;
	/**
	 * Final and created here, so getType never returns null even before setType is called.
	 */
	private final TypeInformation type = new TypeInformation();
	private String derivedType;
	private boolean asAttachment;

	/**
	 * The default ReturnInformation constructor creates a new empty three byte
	 * array of modifiers and sets a default description of "".
	 */
	public ReturnInformation() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<ReturnInformation()");
		}
		description = "";
		modifiers = new byte[3];
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<ReturnInformation(), value = " + this + ")");
		}
	}

	/**
	 * ReturnInformation(String): This constructor takes a type name and
	 * creates a ReturnInformation object with that type set.
	 * 
	 * @param typeName
	 *            the String name of the return type
	 **/
	public ReturnInformation(String typeName) {
		this();
		setType(typeName);
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<RelInformation(String " + typeName + "), value = "
					+ this + ")");
		}
	}

	/**
	 * <P>
	 * setType sets the name of the type of this ReturnInformation object.
	 * 
	 * @param name
	 *            The name of this class to be set
	 **/

	public void setType(String name) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setType(String name = " + name + ")");
		}
		type.setType(name);
	}

	/**
	 * <P>
	 * getType gets the type of this ReturnInformation object.
	 * 
	 * @return The type information of the object.
	 **/
	public TypeInformation getType() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getType(), return = " + type);
		}
		return type;
	}

	/**
	 * Sets the derived type.
	 * 
	 * @param derivedType
	 *            the derived type
	 */
	public void setDerivedType(String derivedType) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setDerivedType(derivedType = " + derivedType + ")");
		}
		this.derivedType = derivedType;
	}

	/**
	 * Gets the derived type.
	 * 
	 * @return the derived type
	 */
	public String getDerivedType() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getDerivedType() : " + derivedType);
		}
		return derivedType;
	}

	/**
	 * Sets whether the return value should be returned as an attachment.
	 * 
	 * @param asAttachment
	 *            return value to be returned as an attachment?
	 */
	public void setAsAttachment(boolean asAttachment) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setAsAttachment(setAsAttachment = " + asAttachment
					+ ")");
		}
		this.asAttachment = asAttachment;
	}

	/**
	 * Returns whether the return value should be returned as an attachment.
	 * 
	 * @return return value returned as an attachment?
	 */
	public boolean getAsAttachment() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getAsAttachment(getAsAttachment() : " + asAttachment);
		}
		return asAttachment;
	}

	/**
	 * Get a description of this return type.
	 *
	 * @return the description of this return type.
	 */
	public String getDescription() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getDescription(), return = " + description);
		}
		return description;
	}

	/**
	 * Sets the description of this return type.
	 *
	 * @param description
	 *            the description of this return type.
	 * @return the description of this return type.
	 */
	public String setDescription(String description) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setDescription(String description = " + description
					+ ")");
		}
		this.description = description;
		return description;
	}

	/**
	 * Adds modifier to return type
	 * 
	 * @param modifier
	 *            modifier to be added to return type
	 */
	public void addModifier(String modifier) throws ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<addModifier(String modifier = " + modifier + ")");
		}
		LocalizedMessage localizedMessage = null;

		if (!ModifierInformation.isValid(modifier)) {
			String extraInfo = "Exception while trying to add modifier to ReturnInformation";
			Object[] args = { modifier, extraInfo };
			localizedMessage = new LocalizedMessage(
					"CLSINFO_INVALID_MODIFIER", args);
			throw new ClassInformationException(localizedMessage);
		}

		int i = 0;
		// find the first free slot, rejecting duplicates on the way
		for (; i < modifiers.length && modifiers[i] != 0; i++) {
			if (ModifierInformation.getModifierAsByte(modifier) == modifiers[i]) {
				String extraInfo = "Exception when trying to add modifier to ReturnInformation";
				Object[] args = { modifier, extraInfo };
				localizedMessage = new LocalizedMessage(
						"CLSINFO_MODIFIER_ALREADY_EXISTS", args);
				throw new ClassInformationException(localizedMessage);
			}
		}

		// When all three slots are filled the loop ends with i equal to 3 and this store throws
		// ArrayIndexOutOfBoundsException rather than ClassInformationException.
		modifiers[i] = ModifierInformation.getModifierAsByte(modifier);

	}

	/**
	 * <P>
	 * toString returns the String representation of this object
	 * 
	 * @return the String representation of the return type.
	 **/
	@Override
	public String toString() {
		StringBuilder srtb = new StringBuilder("");

		srtb.append("Return information: ").append(
				System.getProperty("line.separator"));
		srtb.append("description = ").append(description).append(
				System.getProperty("line.separator"));
		// A failed modifier lookup only logs; the modifiers written before the failure stay in the
		// text and the type is still appended.
		try {

			for (int i = 0; i < modifiers.length; ++i) {
				if (modifiers[i] != 0) {
					srtb.append(ModifierInformation
							.getModifierAsString(modifiers[i]))
							.append(' ');
				}
			}
		} catch (ClassInformationException e) {
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER
						.error("**Error: Exception in toString() on ReturnInformation");
				LOGGER.error(e);
			}
		}
		srtb.append("type = ").append(type).append(
				System.getProperty("line.separator"));

		return srtb.toString();
	}

}
