/*
 * Supplies the DB2 side of entity synchronization: a catalog query for the columns of the current
 * schema, conversion of each catalog row into a type, width and scale, and text for DDL that
 * creates entity tables, many-to-many link tables, indexes and sequences, or adds and alters
 * columns. Each generated statement is wrapped in a DDLStatement tagged with the persistence name
 * and the DB2 database type. Widths read for the integer types are chosen so that getDataType
 * turns them back into the same DB2 type.
 */
package com.brivelio.ta.entitysync;

import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.resources.sql.ServerManager;

import java.util.ArrayList;
import java.util.List;

class DB2EntitySync extends DatabaseEntitySync {

    @Override
    int getDataBaseType() {
        return ServerManager.DATABASE_DB2;
    }


    @Override
    String getColumnInfoQuery() {
        // Reads the column rows of every table in the session's current schema in one query; the
        // three methods below decode each row.
        return "select * from SYSCAT.COLUMNS where TABSCHEMA = " +
                "(select CURRENT_SCHEMA from SYSIBM.SYSDUMMY1)";
    }

    @Override
    String getTableNameFrom(SqlResultSet resultSet) {
        // Names are upper-cased so they compare consistently with the generated T-prefixed table
        // and column names.
        return resultSet.getString("TABNAME").toUpperCase();
    }

    @Override
    String getColumnNameFrom(SqlResultSet resultSet) {
        return resultSet.getString("COLNAME").toUpperCase();
    }

    @Override
    Properties getColumnPropertiesFrom(SqlResultSet resultSet) {

        // For integer types the width is a size class, not a byte length, matched to getDataType's
        // thresholds; for example, INTEGER gets width 5, which maps back to "integer" (5 <= 5)
        // rather than "bigint".
        Type type;
        int width;
        int scale;

        String dataType = resultSet.getString("TYPENAME").toUpperCase();
        if (dataType ==  null) {
            throw new TaException("Null datatype in result set: " + resultSet);
        }

        if (dataType.equals("SMALLINT")) {
            type = Type.NUMBER;
            width = 1;
            scale = 0;
        } else if (dataType.equals("INTEGER")) {
            type = Type.NUMBER;
            width = 5;
            scale = 0;
        } else if (dataType.equals("BIGINT")) {
            type = Type.NUMBER;
            width = 10;
            scale = 0;
        } else if (dataType.equals("DECIMAL")) {
            type = Type.NUMBER;
            // DECIMAL keeps the catalog precision and scale, so DECIMAL(12,2) gives width 12 and
            // scale 2 and regenerates as decimal(12,2); with scale 0, getDataType picks by width
            // instead, so DECIMAL(8,0) comes back as bigint.
            width = resultSet.getInt("LENGTH");
            scale = resultSet.getInt("SCALE");
        } else if (dataType.equals("VARCHAR")) {
            type = Type.STRING;
            // STRINGUNITSLENGTH is the declared length in string units, which matches the
            // codeunits32 length that getDataType writes, rather than the byte length.
            width = resultSet.getInt("STRINGUNITSLENGTH");
            scale = 0;
        } else if (dataType.equals("TIMESTAMP")) {
            type = Type.DATE;
            width = 0;
            scale = 0;
        } else if (dataType.equals("CLOB")) {
            type = Type.CLOB;
            width = 0;
            scale = 0;
        } else if (dataType.equals("BLOB")) {
            type = Type.BLOB;
            width = 0;
            scale = 0;
        } else {
            // Unrecognized types get width 0; getDataType throws for UNKNOWN, so such a column
            // cannot be fed into the add or alter DDL.
            type = Type.UNKNOWN;
            width = 0;
            scale = 0;
        }

        return new Properties(type, width, scale);
    }

    @Override
    boolean handleAttributeAsClob(AttributeInformation ai) {
        // The width limit is exclusive: a string attribute of width 10000 is handled as a CLOB,
        // while 9999 stays a varchar.
        return (Type.instanceFrom(ai.getType()) == Type.STRING) && (ai.getWidth() > 9999);
    }

    @Override
    List<DDLStatement> getCreateTableDDL(
            String entityName, String persistenceName) {

        List<DDLStatement> ddlStatements = new ArrayList<DDLStatement>();

        String createTable = "create table T" + entityName + " (\n" +
                "  C integer not null,\n" +
                "  I bigint not null,\n" +
                "  FLAGS varchar(2),\n" +
                "  PARTITIONID integer default 0,\n" +
                "  LASTUPDATEDATE timestamp,\n" +
                "  BOEVERSION bigint default 0,\t  \n" +
                "  C_OSUSER_UPDATEDBY integer,\n" +
                "  I_OSUSER_UPDATEDBY bigint,\n" +
                "  primary key (I,C))";
        ddlStatements.add(new DDLStatement(createTable, persistenceName, getDataBaseType()));

        String createIndex = "create index I" + entityName +
                " on T" + entityName + " (PARTITIONID,I,C)";
        ddlStatements.add(new DDLStatement(createIndex, persistenceName, getDataBaseType()));

        // Starts at 1 with step 1; cache 100 preallocates values, and order makes DB2 hand them
        // out in request order.
        String createSequence = "create sequence S" + entityName + "\n" +
                "  as bigint\n" +
                "  increment by 1\n" +
                "  start with 1\n" +
                "  nominvalue\n" +
                "  nomaxvalue\n" +
                "  nocycle\n" +
                "  cache 100\n" +
                "  order";
        ddlStatements.add(new DDLStatement(createSequence, persistenceName, getDataBaseType()));
        
        return ddlStatements;
    }

    @Override
    List<DDLStatement> getCreateMMTableDDL(String tableName, String persistenceName) {

        List<DDLStatement> ddlStatements = new ArrayList<DDLStatement>();

        // The link table stores the (C, I) key of both ends, and the four-column primary key stops
        // the same pair from being stored twice.
        String createTable = "create table " + tableName + " (\n" +
                "  C_FROM integer not null,\n" +
                "  I_FROM bigint not null,\n" +
                "  C_TO integer not null,\n" +
                "  I_TO bigint not null,\n" +
                "  PARTITIONID_FROM integer default 0,\n" +
                "  PARTITIONID_TO integer default 0,\n" +
                "  LASTUPDATEDATE timestamp,\n" +
                "  C_OSUSER_UPDATEDBY integer,\n" +
                "  I_OSUSER_UPDATEDBY bigint,\n" +
                "  primary key (I_FROM,C_FROM,I_TO,C_TO))";
        ddlStatements.add(new DDLStatement(createTable, persistenceName, getDataBaseType()));

        // The index names are the table name without its first character, prefixed with T or F, so
        // table "MABC" gives TABC and FABC. An empty tableName makes substring throw.
        ddlStatements.add(new DDLStatement("create index T" + tableName.substring(1) + " on " + tableName +
            " (PARTITIONID_FROM,I_TO,C_TO)", persistenceName, getDataBaseType()));

        ddlStatements.add(new DDLStatement("create index F" + tableName.substring(1) + " on " + tableName +
            " (PARTITIONID_TO,I_FROM,C_FROM)", persistenceName, getDataBaseType()));

        return ddlStatements;
    }

    @Override
    List<DDLStatement> getAddColumnDDL(
            String entityName, String persistenceName, String columnName, Properties columnProperties) {

        List<DDLStatement> ddlStatements = new ArrayList<DDLStatement>();
        StringBuilder columnDDL = new StringBuilder();

        columnDDL.append("alter table T").append(entityName);
        columnDDL.append(" add ").append(columnName).append(" ");
        // getDataType throws TaException for UNKNOWN before any statement is added, so the list is
        // never returned half built.
        columnDDL.append(getDataType(columnProperties));
        ddlStatements.add(new DDLStatement(columnDDL.toString(), persistenceName, getDataBaseType()));

        return ddlStatements;
    }

    @Override
    List<DDLStatement> getAlterColumnDDL(
            String entityName, String persistenceName, String columnName, Properties columnProperties) {

        List<DDLStatement> ddlStatements = new ArrayList<DDLStatement>();
        StringBuilder columnDDL = new StringBuilder();

        columnDDL.append("alter table T").append(entityName);
        columnDDL.append(" alter column ").append(columnName).append(" set data type ");
        columnDDL.append(getDataType(columnProperties));
        ddlStatements.add(new DDLStatement(columnDDL.toString(), persistenceName, getDataBaseType()));

        return ddlStatements;
    }

    @Override
    List<DDLStatement> getRelIndexDDL(
            String entityName, String persistenceName, String rel, int relPosition) {

        List<DDLStatement> ddlStatements = new ArrayList<DDLStatement>();

        // The name is rel plus position, so rel OWNER at position 2 gives index OWNER2 on
        // (I_OWNER,C_OWNER); allow reverse scans lets DB2 read the index in either direction.
        String index = "create index " + rel + relPosition + " on T" + entityName + " (I_" + rel + ",C_" + rel + ") allow reverse scans";
        ddlStatements.add(new DDLStatement(index, persistenceName, getDataBaseType()));

        return ddlStatements;
    }

    @Override
    String getDoesViewExistQuery(String viewName) {
        // quotes are doubled so the name stays inside the SQL string literal
        return "select VIEWNAME from SYSCAT.VIEWS where VIEWNAME = '" + String.valueOf(viewName).replace("'", "''") + "'";
    }

    /**
     * NUMBER with scale > 0 becomes decimal(width,scale). Otherwise the width picks the integer
     * type: 1 or 2 gives smallint, 3 to 5 gives integer, and anything larger gives bigint.
     */
    private String getDataType(Properties properties) {

        StringBuilder columnDataType = new StringBuilder();

        switch (properties.type) {
            case NUMBER:
                if (properties.scale > 0) {
                    columnDataType.append("decimal").append("(").append(properties.width).append(",").append(properties.scale).append(")");
                } else if (properties.width <= 2) {
                    columnDataType.append("smallint");
                } else if (properties.width <= 5) {
                    columnDataType.append("integer");
                } else {
                    columnDataType.append("bigint");
                }
                break;
            case STRING:
                // The length counts 32-bit code units, so width 40 gives varchar(40 codeunits32).
                columnDataType.append("varchar").append("(").append(properties.width).append(" codeunits32)");
                break;
            case DATE:
                columnDataType.append("timestamp");
                break;
            case CLOB:
                columnDataType.append("clob");
                break;
            case BLOB:
                columnDataType.append("blob");
                break;
            default:
                throw new TaException("Unknown type: " + properties);
        }

        return columnDataType.toString();
    }
}
