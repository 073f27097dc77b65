package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.BoProperties;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Util class for Rel information.
 */
public class RelUtils
{
    /**
     * Debug logger.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(RelUtils.class
            .getName()));
    /**
     * General MM FROM name.
     */
    public static final String MM_FROM_NAME = "FROM";
    /**
     * Constant class Id column name for a relation.
     */
    public static final String C_MM_FROM_NAME = "C_FROM";
    /**
     * Constant index Id column name for a relation.
     */
    public static final String I_MM_FROM_NAME = "I_FROM";
    /**
     * General MM TO name.
     */
    public static final String MM_TO_NAME = "TO";
    /**
     * Constant class Id column name for a relation.
     */
    public static final String C_MM_TO_NAME = "C_TO";
    /**
     * Constant index Id column name for a relation.
     */
    public static final String I_MM_TO_NAME = "I_TO";

    /**
     * PartitionID FROM column name.
     */
    public static final String PARTITIONID_FROM = "PARTITIONID_FROM";
    /**
     * PartitionID TO column name.
     */
    public static final String PARTITIONID_TO = "PARTITIONID_TO";

    /**
     * Constant MM table indicator.
     */
    public static final String MM_TABLE = "R";
    /**
     * Constant MM table for history retrieval.
     */
    public static final String MM_HTABLE = "H";
    /**
     * Constant MM table for table indicator.
     */
    public static final String TABLE = "T";
    /**
     * Constant MM table for view indicator.
     */
    public static final String VIEW = "V";

    /**
     * Private Constructor.
     */
    private RelUtils()
    {
        // Throwing here stops even reflective construction; this class only holds static helpers.
        throw new InternalError();
    }

    /**
     * Get the MM table name to the link 'source' to 'destiny' classes.
     * 
     * @param relInfo
     *            The link relationship Information (can be abstract only at the database level)
     * @throws PersistenceException
     *             If unable to load class information at the class information manager.
     * @return the MM table name to the link 'source' to 'destiny' classes.
     */
    public static String getMMTableName(final RelInformation relInfo)
            throws PersistenceException
    {
        return getMMTableName(relInfo, false);
    }

    /**
     * Get the MM table name to the link 'source' to 'destiny' classes.
     * 
     * @param relInfo
     *            The link relationship Information (can be abstract only at the database level)
     * @param historyRetrieval
     *            Whether the history table name is wanted
     * @return the MM table name to the link 'source' to 'destiny' classes.
     * @throws PersistenceException Persistence Exception
     */
    public static String getMMTableName(final RelInformation relInfo, boolean historyRetrieval)
            throws PersistenceException
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getMMTableName(RelInformation relInfo=" + relInfo
                    + ", historyRetrieval=" + historyRetrieval + ")");
        }

        StringBuffer tableName;
        // The single letter prefix is the only thing that tells the live link table apart from its
        // history table; the rest of the name is the same for both.
        if(!historyRetrieval)
        {
        	tableName = new StringBuffer(MM_TABLE);
        }
        else
        {
        	tableName = new StringBuffer(MM_HTABLE);
        }
        
        // Order matters: the prefix, then the FROM short name, then the TO short name, then the
        // role column. Swapping the two short names would yield a different table name for the
        // same relation.
        tableName.append(getFromShortName(relInfo));
        tableName.append(getToShortName(relInfo));
        // This is the role column from PersistenceUtils, not getColumnName in this class, so the
        // cardinality and migrated rules below do not shape the table name.
        final String fromRole = PersistenceUtils.getColumnName(relInfo);
        tableName.append(fromRole);

        String ret = tableName.toString();
        
        final boolean  migrated = getMigratedFlag(relInfo);
        // Names are clipped to the database limit only when the owning class is not migrated; a
        // migrated relation's name is returned at full length, so the schema must accept names
        // longer than that limit.
        if ( !migrated && ret.length() > PersistenceUtils.getMaxDbMMParamLength()) {
            // The cut keeps the leading characters, so the prefix and the FROM short name survive
            // and the role tail is lost first. For example, with a limit of 30, a 34 character
            // name keeps its first 30 characters.
            ret = ret.substring(0, PersistenceUtils.getMaxDbMMParamLength());
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getMMTableName(), return:" + ret);
        }
        return ret;
    }

    /**
     * Get the MM table column to the class ID of the link 'source' to 'destiny' classes.
     * 
     * @param relInfo
     *            The link relationship Information (can be abstract only at the database level)
     * @return the MM table column to the link 'source' to 'destiny' classes.
     * @throws PersistenceException Persistence Exception
     */
    public static String getClassIdColumn(final RelInformation relInfo) throws PersistenceException
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getClassIdColumn(RelInformation relInfo=" + relInfo + ")");
        }

        final StringBuffer columnName = new StringBuffer();
        // Gives "C_" plus the cardinality dependent column name. For cardinality 6 on side 8 this
        // yields "C_FROM", the same as C_MM_FROM_NAME.
        columnName.append("C").append("_").append(getColumnName(relInfo));

        final String ret = columnName.toString();

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getClassIdColumn(), return:" + ret);
        }

        return ret;
    }

    /**
     * Get the OLD MM table column to the class ID, in a staging table, for the link 'source' to
     * 'destiny' classes.
     * 
     * @param relInfo
     *            The link relationship Information (can be abstract only at the database level)
     * @return the column to the link 'source' to 'destiny' classes that holds the old id( the id
     *         this currency relationship reference the id in the last stage table)
     * @throws PersistenceException Persistence Exception
     */
    public static String getOldClassIdColumn(final RelInformation relInfo)
            throws PersistenceException
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getOldClassIdColumn(RelInformation relInfo=" + relInfo + ")");
        }

        final StringBuffer columnName = new StringBuffer();
        // Unlike getClassIdColumn, no underscore is placed between the prefix and the column name,
        // so "CO" is followed directly by the name.
        columnName.append("C");
        columnName.append("O");
        columnName.append(getColumnName(relInfo));

        final String ret = columnName.toString();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getOldClassIdColumn(), return:" + ret);
        }

        return ret;
    }

    /**
     * Get the MM table column to the index ID of the link 'FROM' to 'TO' classes.
     * 
     * @param relInfo
     *            The link relationship Information (can be abstract only at the database level)
     * @return the MM table column to the link 'FROM' to 'TO' classes.
     * @throws PersistenceException Persistence Exception
     */
    public static String getIndexIdColumn(final RelInformation relInfo) throws PersistenceException
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getIndexIdColumn(RelInformation relInfo=" + relInfo + ")");
        }

        final StringBuffer columnName = new StringBuffer();
        // Gives "I_" plus the cardinality dependent column name. For cardinality 6 on side 8 this
        // yields "I_FROM", the same as I_MM_FROM_NAME.
        columnName.append("I");
        columnName.append("_");
        columnName.append(getColumnName(relInfo));

        final String ret = columnName.toString();

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getIndexIdColumn(), return:" + ret);
        }

        return ret;
    }

    /**
     * Get the OLD MM table column to the index ID, in a staging table, for the link 'source' to
     * 'destiny' classes.
     * 
     * @param relInfo
     *            The link relationship Information (can be abstract only at the database level)
     * @return the column to the link 'source' to 'destiny' classes that holds the old id( the id
     *         this currency relationship reference the id in the last stage table)
     * @throws PersistenceException Persistence Exception
     */
    public static String getOldIndexIdColumn(final RelInformation relInfo)
            throws PersistenceException
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getOldIndexIdColumn(RelInformation relInfo=" + relInfo + ")");
        }

        final StringBuffer columnName = new StringBuffer();
        // As with the old class id column, there is no underscore here, so the result is "IO"
        // followed by the column name.
        columnName.append("I");
        columnName.append("O");
        columnName.append(getColumnName(relInfo));

        final String ret = columnName.toString();
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getOldIndexIdColumn(), return:" + ret);
        }

        return ret;
    }

    /**
     * Gets the MM table column for the class ID that holds the id of this side of the relationship.
     * 
     * @param relInfo
     *            The rel information to this link
     * @return the MM table column for the class ID that holds the id of this side of the
     *         relationship.
     */
    public static String getMMThisSideClassIdColumn(final RelInformation relInfo)
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getMMThisSideClassIdColumn(RelInformation relInfo=" + relInfo + ")");
        }

        final StringBuffer columnName = new StringBuffer();
        columnName.append("C");
        columnName.append("_");
        if (relInfo.getSide() == RelInformation.FROM)
        {
            columnName.append(MM_FROM_NAME);
        }
        else
        {
            columnName.append(MM_TO_NAME);
        }

        final String ret = columnName.toString();

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getMMThisSideClassIdColumn()" + ret);
        }

        return ret;
    }

    /**
     * Gets the MM table column for the index ID that holds the id of this side of the relationship.
     * 
     * @param relInfo
     *            The rel information to this link
     * @return the MM table column for the index ID that holds the id of this side of the
     *         relationship.
     */
    public static String getMMThisSideIndexIdColumn(final RelInformation relInfo)
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getMMThisSideIndexIdColumn(RelInformation relInfo=" + relInfo + ")");
        }

        final StringBuffer columnName = new StringBuffer();
        columnName.append("I");
        columnName.append("_");
        // Any side value other than 8 is treated as the TO side; this is not a check for a
        // particular TO value.
        if (relInfo.getSide() == RelInformation.FROM)
        {
            columnName.append(MM_FROM_NAME);
        }
        else
        {
            columnName.append(MM_TO_NAME);
        }

        final String ret = columnName.toString();

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getMMThisSideIndexIdColumn()" + ret);
        }

        return ret;
    }

    /**
     * Gets the MM table column for the class ID that holds the id of the other side of the
     * relationship.
     * 
     * @param relInfo
     *            The rel information to this link
     * @return the MM table column for the class ID that holds the id of the other side of the
     *         relationship.
     */
    public static String getMMOtherSideClassIdColumn(final RelInformation relInfo)
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getMMOtherSideClassIdColumn(RelInformation relInfo=" + relInfo + ")");
        }

        final StringBuffer columnName = new StringBuffer();
        columnName.append("C");
        columnName.append("_");
        // This mirrors the this-side method: side 8 maps to the TO column here, so the two methods
        // always name opposite columns.
        if (relInfo.getSide() == RelInformation.FROM)
        {
            columnName.append(MM_TO_NAME);
        }
        else
        {
            columnName.append(MM_FROM_NAME);
        }

        final String ret = columnName.toString();

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getMMOtherSideClassIdColumn()" + ret);
        }

        return ret;
    }

    /**
     * Gets the MM table column for the index ID that holds the id of the other side of the
     * relationship.
     * 
     * @param relInfo
     *            The rel information to this link
     * @return the MM table column for the index ID that holds the id of the other side of the
     *         relationship.
     */
    public static String getMMOtherSideIndexIdColumn(final RelInformation relInfo)
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getMMOtherSideIndexIdColumn(RelInformation relInfo=" + relInfo + ")");
        }

        final StringBuffer columnName = new StringBuffer();
        columnName.append("I");
        columnName.append("_");
        // Any side value other than 8 falls to the FROM column, the opposite of
        // getMMThisSideIndexIdColumn.
        if (relInfo.getSide() == RelInformation.FROM)
        {
            columnName.append(MM_TO_NAME);
        }
        else
        {
            columnName.append(MM_FROM_NAME);
        }

        final String ret = columnName.toString();

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getMMOtherSideIndexIdColumn()" + ret);
        }

        return ret;
    }

    /**
     * Get the short, logical name for the class which this relationship is from. Might need to load
     * class information for this.
     * 
     * @param relInfo
     *            the rel information to the link
     * @throws PersistenceException
     *             If unable to load class information at the class information manager.
     * @return the shortName of the FROM class.
     */
    public static String getFromShortName(final RelInformation relInfo)
            throws PersistenceException
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getFromShortName(RelInformation relInfo=" + relInfo + ")");
        }

        // This stays null only if getColumnName on the class information returns null; a lookup
        // failure throws instead of returning null.
        String fromName = null;
        int fromClassId = 0;
        // Try to get the ClassInformation for From, otherwise, throw.
        try
        {
            // The id is read inside the try so that the exception message below can report which
            // class id failed. If the failure happens before the read, the message shows 0.
            fromClassId = relInfo.getFromClassId();

            final ClassInformationManager cim = Ta.getClassInformationManagerImpl();
            final ClassInformation ci = cim.getClassInformation(fromClassId);
            fromName = ci.getColumnName();
        }
        catch (final TaException e)
        {
            final String extraInfo = "Exception thrown while getting class information for classId("
                    + fromClassId + "). Rethrowing exception...";
            // Only TaException is wrapped. Any other runtime failure from the lookup passes
            // through unwrapped.
            throw new PersistenceException(e, new LocalizedMessage("PERS_MAPPING_INFO", extraInfo));
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getFromShortName(), return:" + fromName);
        }

        return fromName;
    }

    /**
     * Get the short logical name for the class which this relationship is to. Might need to load
     * class information for this.
     * 
     * @param relInfo
     *            The rel information to the link
     * @throws PersistenceException
     *             If unable to load class information at the class information manager.
     * @return The shortName for the TO class.
     */
    public static String getToShortName(final RelInformation relInfo) throws PersistenceException
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getToShortName(RelInformation relInfo=" + relInfo + ")");
        }

        String toName = null;
        int toClassId = 0;

        // Try to get the ClassInformation for To, otherwise, throw.
        try
        {
            // As in getFromShortName, a failure here is reported with the TO class id, or with 0
            // if it happens before the id is read.
            toClassId = relInfo.getToClassId();

            final ClassInformationManager cim = Ta.getClassInformationManagerImpl();
            final ClassInformation ci = cim.getClassInformation(toClassId);
            toName = ci.getColumnName();
        }
        catch (final TaException e)
        {
            final String extraInfo = "Exception thrown while getting class information for classId("
                    + toClassId + "). Rethrowing exception...";
            throw new PersistenceException(e, new LocalizedMessage("PERS_MAPPING_INFO", extraInfo));
        }

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getToShortName(), return:" + toName);
        }

        return toName;
    }

    /**
     * Get the column name indicated by the relationship cardinality.
     * 
     * @param relInfo
     *            - RelInformation
     * @throws PersistenceException
     *             - Persistence Exception
     * @return - Column Name
     */
    public static String getColumnName(final RelInformation relInfo) throws PersistenceException
    {
    	
        if (LOGGER.isEnabledFor(Level.INFO)) 
        {
            LOGGER.info(">>getColumnName(RelInformation relInfo=" + relInfo + ")");
        }
        
        // The migrated flag comes from a class picked by cardinality and side, as chosen in
        // getMigratedFlag. That class can differ from the classes whose short names are prefixed
        // below.
        boolean migrated = getMigratedFlag(relInfo);       
        

        
        final StringBuilder columnName = new StringBuilder();

        // Unknown cardinalities fall to the default branch and return an empty string, so callers
        // get back just their "C_" or "I_" prefix.
        switch (relInfo.getCardinality())
        {
        case RelInformation.ONE_TO_ONE:
            // Side has no effect
        {

            if (migrated)
            {
                // With cardinality 3 the TO class short name is always used, whatever the side.
                // For example, if TO is named "X" and the role is "R", the result is "X_R".
                columnName.append(getToShortName(relInfo));
                columnName.append("_");
                columnName.append(getRelColumnName(relInfo));
            }
            else
            {
                columnName.append(getRelColumnName(relInfo));
            }
        }
            break;
        case RelInformation.ONE_TO_MANY:

            if (migrated)
            {
                String thisSideShortName = null;
                // With cardinality 4 the prefix follows this side: side 8 uses the FROM class, and
                // any other side uses the TO class.
                if (relInfo.getSide() == RelInformation.FROM)
                {
                    thisSideShortName = getFromShortName(relInfo);
                }
                else
                {
                    thisSideShortName = getToShortName(relInfo);
                }
                columnName.append(thisSideShortName);
                columnName.append("_");
                columnName.append(getRelColumnName(relInfo));
            }
            else
            {
                columnName.append(getRelColumnName(relInfo));
            }
            break;
        case RelInformation.MANY_TO_ONE:
        {

            if (migrated)
            {
                String otherSideShortName = null;
                // With cardinality 5 the prefix is the other side, the reverse of cardinality 4:
                // side 8 uses the TO class.
                if (relInfo.getSide() == RelInformation.FROM)
                {
                    otherSideShortName = getToShortName(relInfo);
                }
                else
                {
                    otherSideShortName = getFromShortName(relInfo);
                }
                columnName.append(otherSideShortName);
                columnName.append("_");
                columnName.append(getRelColumnName(relInfo));
            }
            else
            {
                columnName.append(getRelColumnName(relInfo));
            }
        }
            break;
        case RelInformation.MANY_TO_MANY:
            // Cardinality 6 ignores both the migrated flag and the role, and gives only FROM or
            // TO, which matches the MM column constants.
            if (relInfo.getSide() == RelInformation.FROM)
            {
                columnName.append(MM_FROM_NAME);
            }
            else
            {
                columnName.append(MM_TO_NAME);
            }
            break;
        default:
            break;
        }

        final String ret = columnName.toString();

        if (LOGGER.isEnabledFor(Level.INFO)) 
        {
            LOGGER.info("<<getColumnName(), return:" + ret);
        }

        return ret;
    }

    /**
     * Get the column name using the indicated relationship role name.
     * 
     * @param relInfo
     *            - RelInformation
     * @return - Relation column name
     */
    private static String getRelColumnName(final RelInformation relInfo)
    {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info(">>getRelColumnName(RelInformation relInfo=" + relInfo + ")");
        }

        final String ret = PersistenceUtils.getColumnName(relInfo);

        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getRelColumnName(), return:" + ret);
        }

        return ret;
    }

    /**
     * Static method to verify is the relationship tables will use the local MigratedClassId or use
     * the global ClassId.
     * 
     * @param relInfo
     *            the rel information to the link
     * @throws PersistenceException
     *             If unable to load class information at the class information manager.
     * @return if the relationship tables will use the local MigratedClassId or use the global
     *         ClassId.
     */
    static boolean getMigratedFlag(final RelInformation relInfo) throws PersistenceException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>getMigratedFlag(RelInformation relInfo=" + relInfo + ")");
        }
        

        // This is the default class when the cardinality does not override it below.
        int classId = relInfo.getClassId();

        // Take the class info, set by the cardinality and side.
        switch (relInfo.getCardinality())
        {
        case RelInformation.ONE_TO_ONE:
            // With cardinality 3, only side 7 switches to the FROM class. Every other side keeps
            // the class id read above.
            if (relInfo.getSide() == RelInformation.TO)
            {
                classId = relInfo.getFromClassId();

            }
            break;
        case RelInformation.ONE_TO_MANY:
            // With cardinality 4, the TO class always decides, whatever the side.
            classId = relInfo.getToClassId();

            break;
        default:
            break;
        }
        
        boolean migrated;

        // Get the migrated Property
        try
        {
            final ClassInformationManager classInformationManager = Ta.getClassInformationManagerImpl();
            final ClassInformation classInformation = classInformationManager.getClassInformation(classId);
            final BoProperties boProperties = classInformation.getBoProperties();
            // A TaException anywhere in this lookup is turned into a PersistenceException, so
            // callers never get a default value.
            migrated = boProperties.getMigrated();

        }
        catch (final TaException e)
        {
            final String extraInfo = "Exception thrown while getting class information for classId("
                    + classId + "). Rethrowing exception...";
            throw new PersistenceException(e, new LocalizedMessage("PERS_MAPPING_INFO", extraInfo));
        }
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getMigratedFlag(), return:" + migrated);
        }
        
        return  migrated;
    }

}
