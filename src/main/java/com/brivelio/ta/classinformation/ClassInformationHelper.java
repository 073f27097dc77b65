package com.brivelio.ta.classinformation;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.persistence.resources.RelUtils;
import com.brivelio.ta.util.LocalizedMessage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A set of methods to provide simple access to XML meta-data for TA business objects and other components.
 */
public final class ClassInformationHelper {
    /** Log4J logger reference. */
    private static final Logger LOGGER = Logger.getLogger(ClassInformationHelper.class);

    /** ClassInformationManager object for accessing meta-data for TA business objects. */
    private static final ClassInformationManagerImpl CLASS_INFORMATION_INSTANCE;

    static {
        // Called before instance() so the manager is set up through Ta first; swapping the order
        // may leave CLASS_INFORMATION_INSTANCE bound to an uninitialised manager for the life of
        // the class.
        Ta.getClassInformationManagerImpl();
        CLASS_INFORMATION_INSTANCE = ClassInformationManagerImpl.instance();
    }

    /**
     * Resolves metadata by the class's simple name, so two BO classes with the same simple name in
     * different packages map to the same class id.
     */
    public static ClassInformation getClassInformation(Class<? extends TaBusinessEntity> boClass) {

        if (boClass == null) {
            LOGGER.error("Parameter boClass shouldn't be null.");
            // getClassInformation and every boClass-based method that calls it throw for a null
            // class instead of returning null.
            throw new TaException("Cannot process Null boClass.");
        }
        int classID = getBoClassId(boClass);

        final ClassInformation clazzInfo = CLASS_INFORMATION_INSTANCE.getClassInformation(classID);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Got classid: " + classID + " from: " + boClass.getName() + " ClassInformation: " + clazzInfo);
        }
        return clazzInfo;
    }

    /**
     * Can be used to get the table name for a BO class instance.
     * @param boClass the BO class instance to get the table name for
     * @return the table name for the specified class if it is found in ClassInformation
     *         and the class information has a field 'tableName'. Null otherwise.
     */
    public static String getTableName(Class<? extends TaBusinessEntity> boClass) {

        ClassInformation clazzInfo = getClassInformation(boClass);

        if (clazzInfo == null) {
            LOGGER.info("Didn't get a valid ClassInformation from: " + boClass);
            return null;
        }
        // Table names are stored without their prefix: a stored "Case" gives "TCase". The same
        // stored name is the base for the H, V and S names below.
        return "T" + clazzInfo.getTableName();
    }

    /**
     * Obtain the Class type given the classId.
     * @param classId The classId of the class to get the Class type for
     * @return the Class type
     */
    public static Class<? extends TaBusinessEntity> getClassType(final int classId) {
        ClassInformation classInformation = CLASS_INFORMATION_INSTANCE.getClassInformation(classId);
        if (classInformation == null) {
            String extraInfo = "Occurred trying to get class information for classId: ";
            throw new ClassInformationException(new LocalizedMessage(
                    "CLSINFO_NOT_FOUND", new Object[] { new Integer(classId), extraInfo }));
        }
        String packageName = classInformation.getPackageName();
        String className = classInformation.getName();
        try {
            // Class name is built from metadata, e.g. package "com.x" and name "Case" give
            // "com.x.Case"; the cast is unchecked.
            return (Class<? extends TaBusinessEntity>)Class.forName(packageName + "." + className);
        } catch (ClassNotFoundException cnfe) {
            // do nothing
        }
        // Reached only when the class cannot be loaded, so null means "metadata found, class
        // missing", whereas missing metadata throws above.
        return null;
    }

    /**
     * Can be used to get the history table name for a BO class instance.
     * @param boClass the BO class instance to get the history table name for
     * @return the history table name for the specified class
     * @throws ClassInformationException if there isn't such class or overall error with XML
     */
    public static String getHistoryTableName(Class<? extends TaBusinessEntity> boClass) {

        // For now the history table is an H plus class table name.
        final int classID = getClassInformation(boClass).getClassId();
        // getClassInformation(boClass) was already fetched above; a null result throws
        // NullPointerException before this point, not ClassInformationException.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ClassID " + classID + " for " + boClass);
        }
        ClassInformation classInf = CLASS_INFORMATION_INSTANCE.getClassInformation(classID);
        // History table is "H" plus the stored table name, e.g. "Case" gives "HCase".
        return "H" + classInf.getTableName();
    }

    /**
     * Can be used to get the view name for a BO class instance.
     * @param boClass the BO class instance to get the view name for
     * @return the view name for the specified class
     * @throws ClassInformationException if there isn't such class or overall error with XML
     */
    public static String getViewName(Class<? extends TaBusinessEntity> boClass) {

        // The view name is a V plus class table name.
        final int classID = getClassInformation(boClass).getClassId();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ClassID " + classID + " for " + boClass);
        }
        final ClassInformation ci = CLASS_INFORMATION_INSTANCE.getClassInformation(classID);
        // View name follows the same pattern, e.g. "Case" gives "VCase".
        return "V" + ci.getTableName();
    }

    /**
     * Can be used to get the sequence name for a BO class instance.
     * @param boClass the BO class instance to get the sequence name for
     * @return the sequence name for the specified class, an S plus the class table name
     */
    public static String getSequenceName(Class<? extends TaBusinessEntity> boClass) {
        final int classID = getClassInformation(boClass).getClassId();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ClassID " + classID + " for " + boClass);
        }

        final ClassInformation ci = CLASS_INFORMATION_INSTANCE.getClassInformation(classID);
        // Sequence name, e.g. "Case" gives "SCase".
        return "S" + ci.getTableName();
    }

    /**
     * Can be used to get the database column name for the specified business object attribute.
     * May be used to obtain the database column name for extension attributes as well (those that are not described in
     * business object configuration xml, but nevertheless might be found in TA database).
     * @param boClass the BO class instance to get the column name for
     * @param attributeName the attribute name to get a column name for
     * @return the column name corresponding to the attribute in specified business object
     * @throws ClassInformationException if the attribute column is not found
     */
    public static String getColumnName(Class<? extends TaBusinessEntity> boClass, String attributeName) {

        ClassInformation clazzInfo = getClassInformation(boClass);

        if (clazzInfo == null) {
            LOGGER.warn("Didn't get a valid ClassInformation from: " + boClass);
            return null;
        }
        final int classID = clazzInfo.getClassId();
        // Covers both local and extension attributes; only when neither matches is an exception
        // raised.
        final String returnColumnName = getColumnNameOrNull(classID, attributeName);
        if (returnColumnName == null) {
            String extraInfo = "Occurred trying to get column name for attribute: ";
            throw new ClassInformationException(new LocalizedMessage("CLSINFO_NO_ATTRIBUTE",
                    new Object[] { new Integer(classID), attributeName, extraInfo }));
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Column name: " + returnColumnName);
            }

        }
        return returnColumnName;
    }

    /**
     * Returns a database column name of money (monetary) type attribute within a business object in a TA application.
     * @param boClass a java class representing TA business object we are interested in
     * @param attributeName a name of attribute. This attribute should have a money type. It might be a local value or
     *        extension one.
     * @return database column name for money (monetary) type attribute
     * @throws ClassInformationException if this is not a money attribute or if the attribute is not found
     */
    public static String getMoneyAmountColumnName(Class<? extends TaBusinessEntity> boClass, String attributeName)
        throws ClassInformationException {

        final ClassInformation classInfo = getClassInformation(boClass);
        // Local attributes are checked first, so a local attribute shadows an extension of the
        // same name.
        AttributeInformation attributeInfo = classInfo.getAttributeInformation(attributeName);
        CommonAttributeInformation commonAttributeInfo = attributeInfo;

        String result;
        if (attributeInfo == null) {
            // Not a local attribute; check for extension
            commonAttributeInfo = classInfo.getExtensionInformationOrNull(attributeName, true);
            if (commonAttributeInfo == null) {
                throw new ClassInformationException(new LocalizedMessage("CLSINFO_NO_ATTRIBUTE",
                        new Object[] { boClass.getName(), attributeName,
                                "Occurred trying to get column name for attribute." }));
            } else {
                // Database column names for money extensions have '_MONAMT'.
                result = commonAttributeInfo.getDatabaseName() + "_MONAMT";
            }
        } else {
            result = getMoneyAmountColumnName(attributeInfo);
        }

        // Verify that expected data type for the found attribute matches 'Money'
        if (!Money.class.equals(commonAttributeInfo.getDeclaredType())) {
            throw new ClassInformationException(new LocalizedMessage(
                    "CLSINFO_INCOMPATIBLE_ATTRIBUTE_TYPE", Money.class.getName()));
        }
        return result;
    }

    /**
     * Returns a database column name of money (monetary) type attribute within a business object in a TA application.
     * @param attributeInfo the information of the money attribute
     * @return database column name for money (monetary) type attribute
     */
    public static String getMoneyAmountColumnName(AttributeInformation attributeInfo) {
        // Local money column is the persisted column name plus "_MONAMT".
        return getColumnName(attributeInfo) + "_MONAMT";
    }

    /**
     * Returns a database column name of money (monetary) type attribute within a business object in a TA application.
     * @param boClass a java class representing TA business object we are interested in
     * @param attributeName a name of attribute. This attribute should have a money type. It might be a local value or
     *        extension one.
     * @return database column name for money (monetary) type attribute
     * @throws ClassInformationException if this is not a money attribute or if the attribute is not found
     */
    public static String getMoneyCurrencyColumnName(Class<? extends TaBusinessEntity> boClass, String attributeName)
        throws ClassInformationException {

        final ClassInformation classInfo = getClassInformation(boClass);
        AttributeInformation attributeInfo = classInfo.getAttributeInformation(attributeName);
        CommonAttributeInformation commonAttributeInfo = attributeInfo;

        String result;
        if (attributeInfo == null) {
            // Not a local attribute; check for extension
            commonAttributeInfo = classInfo.getExtensionInformationOrNull(attributeName, true);
            if (commonAttributeInfo == null) {
                throw new ClassInformationException(new LocalizedMessage("CLSINFO_NO_ATTRIBUTE",
                        new Object[] { boClass.getName(), attributeName,
                                "Occurred trying to get column name for attribute." }));
            } else {
                // Database column names for money extensions have '_MONCUR'.
                result = commonAttributeInfo.getDatabaseName() + "_MONCUR";
            }
        } else {
            result = getMoneyCurrencyColumnName(attributeInfo);
        }
        // Verify that expected data type for the found attribute matches 'Money'
        if (!Money.class.equals(commonAttributeInfo.getDeclaredType())) {
            throw new ClassInformationException(new LocalizedMessage(
                    "CLSINFO_INCOMPATIBLE_ATTRIBUTE_TYPE", Money.class.getName()));
        }
        return result;
    }

    /**
     * Returns a database column name of money (monetary) type attribute within a business object in a TA application.
     * @param attributeInfo the information of the money attribute
     * @return database column name for money (monetary) type attribute
     */
    public static String getMoneyCurrencyColumnName(AttributeInformation attributeInfo) {
        // Local money currency column is the persisted column name plus "_MONCUR".
        return getColumnName(attributeInfo) + "_MONCUR";
    }

    /**
     * Can be used to get the database column name for the specified business object attribute.
     *
     * May be used to obtain the database column name for extension attributes as well (those that are not described in
     * business object configuration xml, but nevertheless might be found in TA database).
     *
     * @param classID the class ID to get the column name for
     * @param attributeName the attribute name to get a column name for
     * @return the column name corresponding to the attribute in specified business object or null if not found.
     */
    public static String getColumnNameOrNull(int classID, String attributeName) {

        // A class id with no metadata makes classInform null and throws NullPointerException on
        // the next line instead of returning null.
        final ClassInformation classInform = CLASS_INFORMATION_INSTANCE.getClassInformation(classID);
        final AttributeInformation attributeInform = classInform.getAttributeInformationOrNull(attributeName, true);
        String retColName = null;
        // Extension attributes are used only when no local attribute matches; their stored
        // database name is returned without change.
        if (attributeInform == null) { // Check if extension attribute with such attribute exist.
            final CommonAttributeInformation extensionInformation = classInform.getExtensionInformationOrNull(
                    attributeName, true);
            if (extensionInformation != null) {
                retColName = extensionInformation.getDatabaseName();
            }
        } else {
            retColName = getColumnName(attributeInform);
        }
        return retColName;
    }

    /**
     * Version of {@link #getColumnNameOrNull(int, String)} method, using boClass parameter.
     *
     * @param boClass a TA business object class.
     * @param attributeName an attribute name.
     * @return a column name for given attribute of given business object class.
     */
    public static String getColumnNameOrNull(Class<? extends TaBusinessEntity> boClass, String attributeName) {
        // Same lookup as the int overload but starting from the simple class name, and it logs the
        // result at INFO.
        final int classID = getBoClassId(boClass);
        final ClassInformation classInform = CLASS_INFORMATION_INSTANCE.getClassInformation(classID);
        final AttributeInformation attributeInform = classInform.getAttributeInformationOrNull(attributeName, true);
        String retColName = null;
        if (attributeInform == null) { // Check if extension attribute with such attribute exist.
            final CommonAttributeInformation extensionInformation = classInform.getExtensionInformationOrNull(
                    attributeName, true);
            if (extensionInformation != null) {
                retColName = extensionInformation.getDatabaseName();
            }
        } else {
            retColName = getColumnName(attributeInform);
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getColumnNameOrNull(), return:" + retColName);
        }

        return retColName;
    }

    /**
     * Check if the given attribute exists for the given user class instance class.
     *<p>See {@link #getColumnNameOrNull(int, String)}.</p>
     * @param boClass the BO class instance to get the column name for
     * @param attributeName the attribute name to get a column name for
     * @return true if it finds a matching attribute, false otherwise.
     */
    public static boolean isAttribute(Class<? extends TaBusinessEntity> boClass, String attributeName) {
        final int classID;
        ClassInformation clazzInfo = getClassInformation(boClass);

        if (clazzInfo == null) {
            LOGGER.info("Didn't get a valid ClassInformation from: " + boClass);
            return false;
        }
        classID = clazzInfo.getClassId();
        boolean retValue = false;
        // True for local and extension attributes alike.
        if (getColumnNameOrNull(classID, attributeName) != null) {
            retValue = true;
        }
        return retValue;
    }

    /**
     * Wrapper to retreive a class information based on an ID.
     * @param classId Class ID to search
     * @return ClassInformation class
     */
    public static ClassInformation getClassInformation(final int classId) {
        return CLASS_INFORMATION_INSTANCE.getClassInformation(classId);
    }

    /**
     * This is a wrapper for getColumnName in PersistenceUtils.
     *
     * @param attributeInformation AttributeInformation
     * @return Column name
     */
    public static String getColumnName(final AttributeInformation attributeInformation) {
        return PersistenceUtils.getColumnName(attributeInformation);
    }

    /**
     * Check if the given extension attribute exists for the given user class instance class.
     * @param boClass the BO class instance to get the column name for
     * @param attributeName the attribute name to get a column name for
     * @return true if it finds a matching attribute, false otherwise.
     */
    public static boolean isExtensionAttribute(Class<? extends TaBusinessEntity> boClass, String attributeName) {
        final int classID;
        ClassInformation clazzInfo = getClassInformation(boClass);

        if (clazzInfo == null) {
            LOGGER.info("Didn't get a valid ClassInformation from: " + boClass);
            return false;
        }
        classID = clazzInfo.getClassId();
        boolean retValue = false;

        // Fetches the same ClassInformation again by id; clazzInfo already holds it.
        final ClassInformation classInformation = CLASS_INFORMATION_INSTANCE.getClassInformation(classID);
        if (classInformation.getExtensionInformationOrNull(attributeName, true) != null) {
            retValue = true;
        }
        return retValue;
    }

    /**
     * Gets the MM table name for relationship specified by relAttribute.
     * @param boClass the java class object from which we have to extract the table information
     * @param relAttribute is the relationship name
     * @return the table name
     */
    public static String getMMRelTableName(Class<? extends TaBusinessEntity> boClass, String relAttribute) {
        // Get the class information for boClass
        ClassInformation clazzInfo = getClassInformation(boClass);

        if (clazzInfo == null) {
            LOGGER.info("Didn't get a valid ClassInformation from: " + boClass);
            return null;
        }
        // getRelInformation result goes straight to RelUtils, so an unknown relationship name is
        // handled by RelUtils, not here.
        final String ret = RelUtils.getMMTableName(clazzInfo.getRelInformation(relAttribute));
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("getRelTableName(), return:" + ret);
        }
        return ret;
    }

    /**
     * Gets the class id column name for relationship specified by relAttribute.
     * @param boClass the java class object from which we have to extract the table information
     * @param relAttribute is the relationship name
     * @return the class id column name
     */
    public static String getRelColumnNameC(Class<? extends TaBusinessEntity> boClass, String relAttribute) {
            // Get the class information for boClass
        ClassInformation clazzInfo = getClassInformation(boClass);

        if (clazzInfo == null) {
            LOGGER.info("Didn't get a valid ClassInformation from: " + boClass);
            return null;
        }
        final String ret = RelUtils.getClassIdColumn(clazzInfo.getRelInformation(relAttribute));

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("getRelColumnNameC(), return:" + ret);
        }

        return ret;
    }

    /**
     * Gets the index id column name for relationship specified by relAttribute.
     * @param boClass the java class object from which we have to extract the table information
     * @param relAttribute is the relationship name
     * @return the index id column name
     */
    public static String getRelColumnNameI(Class<? extends TaBusinessEntity> boClass, String relAttribute) {
            // Get the class information for boClass
        ClassInformation clazzInfo = getClassInformation(boClass);

        if (clazzInfo == null) {
            LOGGER.info("Didn't get a valid ClassInformation from: " + boClass);
            return null;
        }
        final String ret = RelUtils.getIndexIdColumn(clazzInfo.getRelInformation(relAttribute));
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("getRelColumnNameI(), return:" + ret);
        }

        return (ret);
    }

    /**
     * Obtain the class id for the given business object class.
     * @param boClass business object class
     * @return The classId for the class.
     */
    public static int getBoClassId(Class<? extends TaBusinessEntity> boClass) {
        // Keyed on getSimpleName(); a null boClass throws NullPointerException here.
        return CLASS_INFORMATION_INSTANCE.getClassIDfromName(boClass.getSimpleName());
    }

}
