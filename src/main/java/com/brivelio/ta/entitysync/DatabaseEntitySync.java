/*
 * Compares the persistent shape of each entity's class information with the columns the database
 * reports, and produces DDL that brings tables and their views into line. instance() picks a
 * vendor subclass, which supplies the SQL text and the catalogue query. The shared logic here
 * turns attributes into maps from column name to Properties, diffs them against a per-instance
 * cache of database columns, and emits create, add, alter and index DDL plus comment statements.
 * When an entity gets any non-comment DDL, its V-prefixed view is dropped if present and
 * re-created as a union over the entity's table and all derived tables. The column cache is filled
 * once per persistence name and never refreshed, so only a fresh instance sees later schema
 * changes.
 */
package com.brivelio.ta.entitysync;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationHelper;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.classinformation.EnumAttributeInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.internal.InternalPersistenceHelper;
import com.brivelio.ta.persistence.resources.PersistenceUtils;
import com.brivelio.ta.persistence.resources.RelUtils;
import com.brivelio.ta.persistence.resources.sql.ServerManager;
import com.brivelio.ta.security.bo.OSSysParameters;
import com.brivelio.ta.util.LogUtils;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

abstract class DatabaseEntitySync {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DatabaseEntitySync.class.getName()));

    /**
     * Columns every table carries; the view always selects these first, in this order, whatever
     * the class information contains.
     */
    private static final List<String> BASE_COLS = Arrays.asList("C", "I", "FLAGS", "BOEVERSION", "LASTUPDATEDATE", "PARTITIONID", "C_OSUSER_UPDATEDBY", "I_OSUSER_UPDATEDBY");

    /**
     * Maps persistence name to table name to column name to Properties, as read from the vendor's
     * catalogue query; filled lazily by getDatabaseColumns.
     */
    private final Map<String, Map<String, Map<String, Properties>>> cache = new HashMap<>();

    /**
     * Only Oracle, DB2 and SQL Server are supported. Any other value fails immediately instead of
     * yielding a partially working sync.
     */
    static DatabaseEntitySync instance() {
        int databaseType = PersistenceUtils.getDatabaseType(OSSysParameters.CLASSID);
        if (databaseType == ServerManager.DATABASE_ORACLE) {
            return new OracleEntitySync();
        } else if (databaseType == ServerManager.DATABASE_DB2) {
            return new DB2EntitySync();
        } else if (databaseType == ServerManager.DATABASE_MS_SQL) {
            return new SQLServerEntitySync();
        } else {
            throw new TaException("Unknown database: " + databaseType);
        }
    }

    /**
     * Entries whose class id is 0 are skipped; results are keyed by class name, so two class
     * informations sharing a name would leave only the later one.
     */
    Map<String, List<DDLStatement>> processAllEntities() throws Exception {
        Map<String, List<DDLStatement>> allDDL = new HashMap<>();
        for (Object o: Ta.getClassInformationManagerImpl().getAllClassInformations().values()) {
            ClassInformation classInfo = (ClassInformation)o;
            if(classInfo.getClassId() != 0) {
                List<DDLStatement> entityDDL = processEntity(classInfo);
                allDDL.put(classInfo.getClassName(), entityDDL);
            }
        }
        return allDDL;
    }

    /**
     * Builds the entity's DDL list in this order: create table if missing, many-to-many link
     * tables, column adds, alters and notes with rel indexes, then the view drop and create.
     */
    List<DDLStatement> processEntity(ClassInformation classInfo) throws Exception {
        int classID = classInfo.getClassId();

        String persistenceName = InternalPersistenceHelper.getPersistenceServiceName(ClassInformationHelper.getClassType(classID));
        String entityName = classInfo.getTableName().toUpperCase();
        // The physical table is T plus the upper-cased table name, for example ORDER gives TORDER;
        // the view uses V plus the same name.
        String tableName = "T" + entityName;
        // A null column map means the catalogue query returned no rows for this table.
        boolean tableExists = getDatabaseColumns(persistenceName, tableName) != null;

        List<DDLStatement> ddlStatements = new ArrayList<>();
        Set<String> relColumns = new HashSet<>();
        Map<String, Properties> ciAttributes = new HashMap<>();

        // For a new table the base columns are kept out of ciAttributes, so no add-column DDL is
        // produced for them.
        if(!tableExists) {
            ddlStatements.addAll(getCreateTableDDL(entityName, persistenceName));
        }
        else{
            // Base attributes always exist so we only need to add them if the table already exists.
            ciAttributes.putAll(getBaseAttributes());
        }

        for (Object o: classInfo.getAllAttributeInformations()) {

            // Enum has to before Attribute because it is a subclass of it
            if(o instanceof EnumAttributeInformation) {
                EnumAttributeInformation ei = (EnumAttributeInformation)o;
                ciAttributes.putAll(processEnum(ei));
            }
            else if(o instanceof AttributeInformation) {
                AttributeInformation ai = (AttributeInformation)o;
                ciAttributes.putAll(processAttribute(ai));
            }
            else if (o instanceof RelInformation) {
                RelInformation ri = (RelInformation)o;
                // Only the from side of a many-to-many builds the link table, so it is handled
                // once per relationship; the other side, and every other cardinality, goes to
                // processRel, which adds columns only when the foreign key lives on this side.
                if(ri.getCardinality() == RelInformation.MANY_TO_MANY && ri.getFromClassId() == classID) {
                    ddlStatements.addAll(processManyToManyRel(ri, persistenceName));
                }
                else{
                    Map<String, Properties> relAttributes = processRel(ri);
                    // Remembered so synchronizeItems can tell which newly added columns need a rel
                    // index.
                    relColumns.addAll(relAttributes.keySet());
                    ciAttributes.putAll(relAttributes);
                }
            }
            else {
                // Any other attribute-information class stops the whole entity with an exception.
                throw new TaException("Unknown attribute type: " + o);
            }
        }

        // The create DDL above does not update the cache, so for a new table this map is empty and
        // every collected attribute becomes an add-column statement.
        Map<String, Properties> dbColumns = (getDatabaseColumns(persistenceName, tableName)  == null)? new HashMap<String, Properties>() : getDatabaseColumns(persistenceName, tableName);

        ddlStatements.addAll(synchronizeItems(entityName, persistenceName, ciAttributes, dbColumns, relColumns));

        // Comment-only results, such as notes about database-only columns, leave the view
        // untouched.
        if (ddlStatementsPresent(ddlStatements)) {
            // processView may add a drop statement directly to ddlStatements before its returned
            // create statement is appended, so the drop precedes the create.
            List<DDLStatement> viewDDL = processView(classInfo, persistenceName, entityName, ddlStatements, ciAttributes);
            ddlStatements.addAll(viewDDL);
        }

        return ddlStatements;
    }

    /**
     * Enums are stored as their numeric value in a NUMBER(10,0) column; non-persistent ones
     * contribute nothing.
     */
    private Map<String, Properties> processEnum(EnumAttributeInformation ei) {
        Map<String, Properties> ciAttributes = new HashMap<>();
        if(!ei.isPersistent()) {
            return ciAttributes;
        }
        String attrName = PersistenceUtils.getColumnName(ei).toUpperCase();
        ciAttributes.put(attrName, new Properties(Type.NUMBER, 10, 0));
        return ciAttributes;
    }

    // The attributes for many-many relationships are handled separately, starting from processManyToManyRel
    private Map<String, Properties> processRel(RelInformation ri) {
        Map<String, Properties> riAttributes = new HashMap<>();
        if(ri.isPersistent() && ri.isForeignKeyStoredThisSide()) {
            String baseName = RelUtils.getColumnName(ri).toUpperCase();
            riAttributes.put("C_" + baseName, new Properties(Type.NUMBER, 5, 0));
            riAttributes.put("I_" + baseName, new Properties(Type.NUMBER, 10, 0));
        }
        return riAttributes;
    }

    /**
     * Maps one attribute to its columns: ENUM to NUMBER(10,0), BYTE to NUMBER(2,0), BOOLEAN to
     * NUMBER(1,0), and MONEY to an amount NUMBER(28,6) plus a currency NUMBER(10,0). Otherwise it
     * becomes a CLOB when the vendor's handleAttributeAsClob says so, a BLOB with zero width, or a
     * column with the declared width and scale.
     */
    private Map<String, Properties> processAttribute(AttributeInformation ai) {
        Map<String, Properties> ciAttributes = new HashMap<>();
        if(!ai.isPersistent()) {
            return ciAttributes;
        }

        String name = PersistenceUtils.getColumnName(ai).toUpperCase();
        Type type = Type.instanceFrom(ai.getType());

        if(type == Type.ENUM) {
            ciAttributes.put(name, new Properties(Type.NUMBER, 10, 0));
        }
        else if(type == Type.BYTE) {
            ciAttributes.put(name, new Properties(Type.NUMBER, 2, 0));
        }
        else if(type == Type.MONEY) {
            // Money never gets a column under its plain name; only the amount and currency columns
            // are compared.
            ciAttributes.put(ClassInformationHelper.getMoneyAmountColumnName(ai).toUpperCase(), new Properties(Type.NUMBER, 28, 6));
            ciAttributes.put(ClassInformationHelper.getMoneyCurrencyColumnName(ai).toUpperCase(), new Properties(Type.NUMBER, 10, 0));
        }
        else if(type != Type.CLOB && !handleAttributeAsClob(ai)) {
            if(type == Type.BLOB) {
                ciAttributes.put(name, new Properties(Type.BLOB, 0, 0));
            }
            else if (type == Type.BOOLEAN) {
                ciAttributes.put(name, new Properties(Type.NUMBER, 1, 0));
            }
            else {
                // Example: a STRING attribute of width 40 and scale 0 becomes Properties(STRING,
                // 40, 0), and it counts as in sync only if getColumnPropertiesFrom reads back
                // exactly that.
                ciAttributes.put(name, new Properties(type, ai.getWidth(), ai.getScale()));
            }
        }
        else { // CLOB, or an attribute handled as a CLOB
            // Width and scale are zero here, so the vendor's getColumnPropertiesFrom has to report
            // the same zeros for the column to compare equal.
            ciAttributes.put(name, new Properties(Type.CLOB, 0, 0));
        }
        return ciAttributes;
    }

    private List<DDLStatement> processManyToManyRel(RelInformation ri, String persistenceName) {
        List<DDLStatement> ddlStatements = new ArrayList<>();
        // Only the link table's existence is checked; the columns of an existing link table are
        // not compared.
        String tableName = RelUtils.getMMTableName(ri).toUpperCase();
        boolean tableExists = getDatabaseColumns(persistenceName, tableName) != null;
        if(!tableExists) {
            ddlStatements.addAll((this.getCreateMMTableDDL(tableName, persistenceName)));
        }

        return ddlStatements;
    }

    /**
     * These must agree with BASE_COLS; when the table exists they are compared like any other
     * column.
     */
    private Map<String, Properties> getBaseAttributes() {
        Map<String, Properties> attributes = new HashMap<>();
        attributes.put("C", new Properties(Type.NUMBER, 5, 0));
        attributes.put("I", new Properties(Type.NUMBER, 10, 0));
        attributes.put("FLAGS", new Properties(Type.STRING, 2, 0));
        attributes.put("BOEVERSION", new Properties(Type.NUMBER, 10, 0));
        attributes.put("LASTUPDATEDATE", new Properties(Type.DATE, 0, 0));
        attributes.put("PARTITIONID", new Properties(Type.NUMBER, 5, 0));
        attributes.put("C_OSUSER_UPDATEDBY", new Properties(Type.NUMBER, 5, 0));
        attributes.put("I_OSUSER_UPDATEDBY", new Properties(Type.NUMBER, 10, 0));

        return attributes;
    }

    /**
     * Returns null when the table is absent. The first call for a persistence name runs the column
     * query and groups every row by table; later calls for that name only read the cache. Lookups
     * use the exact string, so getTableNameFrom must return names in the upper-case form the
     * callers build.
     */
    private Map<String, Properties> getDatabaseColumns(String persistenceName, String tableName) {
        if(!cache.containsKey(persistenceName)) {
            // The way we populate this map could be slow, but it's only done once per persistence name
            SqlResultSet results = QueryHelper.executeQuery(persistenceName, getColumnInfoQuery());
            Map<String, Map<String, Properties>> tableMap = new HashMap<>();
            while (results.next()) {
                String table = getTableNameFrom(results);
                String column = getColumnNameFrom(results);
                Properties properties = getColumnPropertiesFrom(results);
                if (!tableMap.containsKey(table)) {
                    Map<String, Properties> columnMap = new HashMap<>();
                    tableMap.put(table, columnMap);
                }
                tableMap.get(table).put(column, properties);
            }
            cache.put(persistenceName, tableMap);
        }
        return cache.get(persistenceName).get(tableName);
    }

    private List<DDLStatement> synchronizeItems(String entityName, String persistenceName, Map<String, Properties> ciAttributes, Map<String, Properties> dbColumns, Set<String> relColumns) {
        List<DDLStatement> ddlStatements = new ArrayList<>();
        Set<String> indexesToCreate = new HashSet<>();
        // Sets.intersection and difference return live views over the two key sets, which stay
        // unmodified during the loops below.
        Sets.SetView<String> itemsInBoth = Sets.intersection(ciAttributes.keySet(), dbColumns.keySet());
        Sets.SetView<String> itemsOnlyInCI = Sets.difference(ciAttributes.keySet(), itemsInBoth);
        Sets.SetView<String> itemsOnlyInDB = Sets.difference(dbColumns.keySet(), itemsInBoth);

        for(String item: itemsOnlyInCI) {
            ddlStatements.addAll(getAddColumnDDL(entityName, persistenceName, item, ciAttributes.get(item)));
            // The C_ and I_ columns of a relation both reduce to the same base name, so the set
            // yields one index per relation, and only for relation columns that are newly added.
            if(relColumns.contains(item)) {
                indexesToCreate.add(item.substring(2)); // The name is in the form C_BACKLINK1, so cut off the prefix to get the base name (BACKLINK1 in this case)
            }
        }

        for(String item: itemsOnlyInDB) {
            // Database-only columns are never dropped; each produces only a comment statement
            // naming the column and its Properties.
            ddlStatements.add(new DDLStatement("-- The column " + item + " with " + dbColumns.get(item) + " on table T" + entityName + " only exists in the database, not the class information.", persistenceName, getDataBaseType()));
        }

        for(String item: itemsInBoth) {
            // Equality covers type, width and scale; any difference produces alter DDL toward the
            // class-information shape.
            if(dbColumns.get(item).equals(ciAttributes.get(item))) {
                LOGGER.info(entityName + "." + item + " is in sync");
            }
            else {
                LOGGER.warn(entityName + "." + item + " is not in sync");
                ddlStatements.addAll(getAlterColumnDDL(entityName, persistenceName, item, ciAttributes.get(item)));
            }
        }

        // The counter numbers indexes 1, 2 and so on in HashSet iteration order, not attribute
        // order; for example, two new relations get counters 1 and 2.
        int counter = 1;
        for(String rel: indexesToCreate) {
            ddlStatements.addAll(getRelIndexDDL(entityName, persistenceName, rel, counter));
            counter++;
        }

        return ddlStatements;
    }

    /**
     * Returns true as soon as one statement is not a comment; an empty list returns false.
     */
    private boolean ddlStatementsPresent(List<DDLStatement> ddlStatements) {
        for(DDLStatement statement: ddlStatements) {
            if(!statement.isComment()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the drop to the caller's list, but returns the create statement separately.
     */
    private List<DDLStatement> processView(ClassInformation classInfo, String persistenceName, String entityName, List<DDLStatement> ddlStatements, Map<String, Properties> ciAttributes) {
        // Any DDL in ddlStatements means that the view must be re-created.
        // If the view already exists then we need to drop it first.
        String viewName = "V" + entityName;

        if (doesViewExist(viewName, persistenceName)) {
            ddlStatements.add(new DDLStatement("drop view " + viewName, persistenceName, getDataBaseType(), true));
        }

        // Class-information columns that are not base columns; copied to an ImmutableSet because
        // the difference is a live view.
        Sets.SetView<String> viewColumnsCompliment = Sets.difference(ciAttributes.keySet(), new HashSet<String>(BASE_COLS));
        ImmutableSet<String> viewColumnsObligatoryIgnored = viewColumnsCompliment.immutableCopy();

        // Base columns are listed even when ciAttributes lacks them, as for a new table, so the
        // view always selects all eight.
        List<String> viewColumns = new ArrayList<>(BASE_COLS); // Base columns are obligatory
        viewColumns.addAll(viewColumnsObligatoryIgnored);

        return getCreateViewDDL(classInfo, viewColumns, persistenceName);
    }

    /**
     * Any row returned by the vendor's view query counts as the view existing.
     */
    private boolean doesViewExist(String viewName, String persistenceName) {
        String queryStatement = getDoesViewExistQuery(viewName);
        SqlResultSet resultSet = QueryHelper.executeQuery(persistenceName, queryStatement);
        return resultSet.size() > 0;
    }

    private List<DDLStatement> getCreateViewDDL(ClassInformation classInformation, List<String> viewColumns, String persistenceName) {
        List<DDLStatement> ddlStatements = new ArrayList<>();
        StringBuilder columnsInSelect = new StringBuilder();
        Iterator<String> columns = viewColumns.iterator();
        // Create view select part columns
        while(columns.hasNext()) {
            String column = columns.next();
            columnsInSelect.append(column);
            if(columns.hasNext()) {
                columnsInSelect.append(", ");
            }
        }
        // Create the view SQL statement
        StringBuilder viewDDL = new StringBuilder("create view V").append(classInformation.getTableName().toUpperCase()).append(" as\n");
        // The base view is the select from the current entity
        viewDDL.append("select ").append(columnsInSelect.toString());
        viewDDL.append(" from T").append(classInformation.getTableName());
        // Then union all from the derived entities
        List<Integer> derivedClassIDs = classInformation.getAllDerived();
        // getAllDerived supplies class ids; each is resolved through the class information manager
        // to its T-prefixed, upper-cased table.
        for (Integer classID : derivedClassIDs) {
            ClassInformation ci = ClassInformationManagerImpl.instance().getClassInformation(classID);
            String tableName = "T" + ci
                    .getTableName()
                    .toUpperCase();
            viewDDL.append("\n  union all\nselect ").append(columnsInSelect);
            viewDDL.append(" from ").append(tableName);
        }

        ddlStatements.add(new DDLStatement(viewDDL.toString(), persistenceName, getDataBaseType(), true));
        return ddlStatements;
    }

    /**
     * Vendor hooks: SQL text for create, add, alter, index and view-existence checks, the
     * catalogue query and how to read the table, column and Properties from each of its rows, plus
     * the database type passed to every DDLStatement.
     */
    abstract boolean handleAttributeAsClob(AttributeInformation attributeInformation);
    abstract List<DDLStatement> getCreateTableDDL(String entityName, String persistenceName);
    abstract List<DDLStatement> getCreateMMTableDDL(String tableName, String persistenceName);
    abstract List<DDLStatement> getAddColumnDDL(String entityName, String persistenceName, String columnName, Properties properties);
    abstract List<DDLStatement> getAlterColumnDDL(String entityName, String persistenceName, String columnName, Properties properties);
    abstract List<DDLStatement> getRelIndexDDL(String entityName, String persistenceName, String columnName, int counter);
    abstract String getDoesViewExistQuery(String viewName);
    abstract String getColumnInfoQuery();
    abstract String getTableNameFrom(SqlResultSet resultSet);
    abstract String getColumnNameFrom(SqlResultSet resultSet);
    abstract Properties getColumnPropertiesFrom(SqlResultSet resultSet);
    abstract int getDataBaseType();

    enum Type {
        BOOLEAN,
        BYTE,
        NUMBER,
        STRING,
        XML,
        DATE,
        BLOB,
        CLOB,
        MONEY,
        ENUM,
        REL,
        UNKNOWN;

        /**
         * Several integer and decimal kinds collapse to NUMBER, and both date kinds to DATE; XML
         * and CLOB both map to XML, and any other type code throws.
         */
        public static Type instanceFrom(TypeInformation type) {
            Type colType;
            switch(type.getType()) {
                case TypeInformation.BOOLEAN:
                    colType = BOOLEAN;
                    break;
                case TypeInformation.BYTE:
                    colType = BYTE;
                    break;
                case TypeInformation.SIGNEDSHORTINTEGER:
                case TypeInformation.SIGNEDLONGINTEGER:
                case TypeInformation.DECIMAL:
                case TypeInformation.SIGNEDINTEGER:
                case TypeInformation.BIGDECIMAL:
                    colType = NUMBER;
                    break;
                case TypeInformation.STRING:
                    colType = STRING;
                    break;
                case TypeInformation.DATE:
                case TypeInformation.DATEONLY:
                    colType = DATE;
                    break;
                case TypeInformation.MONEY:
                    colType = MONEY;
                    break;
                case TypeInformation.ENUM:
                    colType = ENUM;
                    break;
                case TypeInformation.BLOB:
                    colType = BLOB;
                    break;
                case TypeInformation.XML:
                case TypeInformation.CLOB:
                    colType = XML;
                    break;
                default:
                    throw new TaException("Unrecognised type: " + type);
            }
            return colType;
        }
    }

    /**
     * Column shape used on both sides of the comparison; equals and hashCode use only type, width
     * and scale, and toString appears in the notes for database-only columns.
     */
    class Properties {

        final Type type;
        final int width;
        final int scale;

        Properties(Type type, int width, int scale) {
            this.type = type;
            this.width = width;
            this.scale = scale;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Because getClass is compared, only Properties instances can be equal.
            if (o == null || getClass() != o.getClass()) return false;

            Properties properties = (Properties) o;

            if (scale != properties.scale) return false;
            if (width != properties.width) return false;
            if (type != properties.type) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = type != null ? type.hashCode() : 0;
            result = 31 * result + width;
            result = 31 * result + scale;
            return result;
        }

        @Override
        public String toString() {
            return "Properties{" +
                    "type=" + type +
                    ", width=" + width +
                    ", scale=" + scale +
                    '}';
        }
    }
}
