/*
 * Maps Oracle's data dictionary and Oracle DDL onto the operations that DatabaseEntitySync
 * declares. Column metadata comes from one query over USER_TAB_COLS, and each row is read into an
 * upper-case table name, an upper-case column name and a Properties of type, width and scale. The
 * DDL builders wrap each statement in a DDLStatement tagged with the Oracle database type. The
 * private getDataType turns a Properties back into an Oracle column type, so a type read by
 * getColumnPropertiesFrom can be written again by the add and alter builders.
 */
package com.brivelio.ta.entitysync;

import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.IAttributeInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.resources.sql.ServerManager;

import java.util.ArrayList;
import java.util.List;

class OracleEntitySync extends DatabaseEntitySync
{
    @Override
    int getDataBaseType()
    {
        return ServerManager.DATABASE_ORACLE;
    }

    @Override
    String getColumnInfoQuery()
    {
        // Oracle returns one row per column of objects owned by the connected user, so columns in
        // other schemas are not seen.
        return "select * from USER_TAB_COLS";
    }

    @Override
    String getTableNameFrom(SqlResultSet resultSet)
    {
        // Upper-casing makes names compare the same whatever case the dictionary returns.
        return resultSet.getString("TABLE_NAME").toUpperCase();
    }

    @Override
    String getColumnNameFrom(SqlResultSet resultSet)
    {
        return resultSet.getString("COLUMN_NAME").toUpperCase();
    }

    @Override
    Properties getColumnPropertiesFrom(SqlResultSet resultSet)
    {
        String dataType = resultSet.getString("DATA_TYPE");

        // A row without DATA_TYPE cannot be classified, so it ends the sync with a TaException
        // that prints the result set.
        if (dataType == null)
        {
            throw new TaException("Null datatype in result set: " + resultSet);
        }
        // Upper-casing makes the comparisons below case-insensitive.
        dataType = dataType.toUpperCase();

        // Width and scale stay 0 for DATE, CLOB, BLOB and unknown types, which carry no size.
        int width = 0;
        int scale = 0;
        Type type;
        if (dataType.equals("NUMBER"))
        {
            type = Type.NUMBER;
            // For a number(10,2) column this gives width 10 and scale 2, which getDataType writes
            // back as number(10,2).
            width = resultSet.getInt("DATA_PRECISION");
            scale = resultSet.getInt("DATA_SCALE");
        }
        else if (dataType.equals("VARCHAR") || dataType.equals("VARCHAR2"))
        {
            type = Type.STRING;
            // CHAR_LENGTH counts characters, which matches the char qualifier that getDataType
            // writes; VARCHAR and VARCHAR2 both become STRING.
            width = resultSet.getInt("CHAR_LENGTH");
        }
        else if (dataType.equals("DATE"))
        {
            type = Type.DATE;
        }
        else if (dataType.equals("CLOB"))
        {
            type = Type.CLOB;
        }
        else if (dataType.equals("BLOB"))
        {
            type = Type.BLOB;
        }
        else
        {
            // Unsupported types are kept as UNKNOWN rather than failing here; getDataType throws
            // if asked to write one.
            type = Type.UNKNOWN;
        }

        return new Properties(type, width, scale);
    }

    @Override
    boolean handleAttributeAsClob(AttributeInformation attributeInformation)
    {
        // True only for STRING attributes wider than the varchar2 limit, so such text is handled
        // as a CLOB.
        return Type.instanceFrom(attributeInformation.getType()) == Type.STRING && attributeInformation.getWidth() > IAttributeInformation.ORACLE_VARCHAR2_LIMIT;
    }

    @Override
    List<DDLStatement> getCreateTableDDL(String name, String persistenceName)
    {
        // Returns three statements in this order: table, index on (PARTITIONID,I,C), then
        // sequence; for name ORDER they create TORDER, IORDER and SORDER.
        List<DDLStatement> results = new ArrayList<DDLStatement>();

        String ddl = "create table T" + name + " (\n" +
                     "  C number(5,0) not null,\n" +
                     "  I number(10,0) not null,\n" +
                     "  FLAGS varchar2(2 char),\n" +
                     "  PARTITIONID number(5,0) default 0,\n" +
                     "  LASTUPDATEDATE date,\n" +
                     "  BOEVERSION number(10,0) default 0,\n" +
                     "  C_OSUSER_UPDATEDBY number(5,0),\n" +
                     "  I_OSUSER_UPDATEDBY number(10,0),\n" +
                     "  primary key (I,C))";
        results.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        ddl = "create index I" + name + " on T" + name + " (PARTITIONID,I,C)";
        results.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        // The sequence starts at 1, steps by 1, never wraps and preallocates 100 values.
        ddl = "create sequence S" + name + "\n" +
              "  increment by 1\n" +
              "  start with 1\n" +
              "  nomaxvalue\n" +
              "  nocycle\n" +
              "  cache 100";
        results.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        return results;
    }

    @Override
    List<DDLStatement> getCreateMMTableDDL(String name, String persistenceName)
    {
        List<DDLStatement> results = new ArrayList<DDLStatement>();

        // The name is used as given, without a T prefix, and the primary key spans both ends of
        // the link.
        String ddl = "create table " + name + " (\n" +
                     "  C_FROM number(5,0),\n" +
                     "  I_FROM number(10,0),\n" +
                     "  C_TO number(5,0),\n" +
                     "  I_TO number(10,0),\n" +
                     "  PARTITIONID_FROM number(5,0) default 0,\n" +
                     "  PARTITIONID_TO number(5,0) default 0,\n" +
                     "  LASTUPDATEDATE DATE,\n" +
                     "  C_OSUSER_UPDATEDBY number(5,0),\n" +
                     "  I_OSUSER_UPDATEDBY number(10,0),\n" +
                     "  primary key (I_FROM,C_FROM,I_TO,C_TO))";
        results.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        // Index names replace the first character of name, so MORDER_ITEM gives TORDER_ITEM and
        // FORDER_ITEM; name needs at least one character.
        ddl = "create index T" + name.substring(1) + " on " + name + " (PARTITIONID_FROM,I_TO,C_TO)";
        results.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        ddl = "create index F" + name.substring(1) + " on " + name + " (PARTITIONID_TO,I_FROM,C_FROM)";
        results.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        return results;
    }

    @Override
    List<DDLStatement> getAddColumnDDL(String tableName, String persistenceName, String columnName, Properties properties)
    {
        List<DDLStatement> result = new ArrayList<DDLStatement>();
        StringBuilder sb = new StringBuilder();

        // The T prefix matches the table names created by getCreateTableDDL; getDataType throws
        // for UNKNOWN.
        sb.append("alter table ").append("T").append(tableName);
        sb.append(" add ").append(columnName).append(" ");
        sb.append(getDataType(properties));

        result.add(new DDLStatement(sb.toString(), persistenceName, getDataBaseType()));

        return result;
    }

    @Override
    List<DDLStatement> getAlterColumnDDL(String tableName, String persistenceName, String columnName, Properties properties)
    {
        List<DDLStatement> result = new ArrayList<DDLStatement>();
        StringBuilder sb = new StringBuilder();

        sb.append("alter table ").append("T").append(tableName);
        // Oracle changes a column's type with modify, and the type text comes from the same
        // getDataType as for add.
        sb.append(" modify ").append(columnName).append(" ");
        sb.append(getDataType(properties));

        result.add(new DDLStatement(sb.toString(), persistenceName, getDataBaseType()));

        return result;
    }

    @Override
    List<DDLStatement> getRelIndexDDL(String tableName, String persistenceName, String relName, int relNum)
    {
        List<DDLStatement> result = new ArrayList<DDLStatement>();
        String ddl;

        // The index name is relName followed by relNum, e.g. CUSTOMER and 2 give CUSTOMER2 on
        // TORDER (I_CUSTOMER,C_CUSTOMER).
        ddl = "create index " + relName + relNum + " on T" + tableName + " (I_" + relName + ",C_" + relName + ")";
        result.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        return result;

    }

    /**
     * The query returns a row only when the connected user owns a view of that name; a null
     * viewName becomes the text null.
     */
    @Override
    String getDoesViewExistQuery(String viewName)
    {
        // Quotes are doubled so the name cannot end the SQL literal
        return "select VIEW_NAME from USER_VIEWS where VIEW_NAME = '" + String.valueOf(viewName).replace("'", "''") + "'";
    }

    private String getDataType(Properties properties)
    {
        StringBuilder result = new StringBuilder();

        // STRING widths are written in characters, e.g. width 40 gives varchar2(40 char).
        switch (properties.type)
        {
            case NUMBER:
                result.append("number").append("(").append(properties.width).append(",").append(properties.scale).append(")");
                break;
            case STRING:
                result.append("varchar2").append("(").append(properties.width).append(" char)");
                break;
            case DATE:
                result.append("date");
                break;
            case CLOB:
                result.append("clob");
                break;
            case BLOB:
                result.append("blob");
                break;
            default:
                // UNKNOWN has no Oracle column type, so DDL generation stops here.
                throw new TaException("Unknown type: " + properties);
        }

        return result.toString();
    }

}
