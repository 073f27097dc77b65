/*
 * Maps SQL Server's INFORMATION_SCHEMA metadata and SQL Server DDL onto the operations that
 * DatabaseEntitySync declares. Each row of the column query is read into an upper-case table name,
 * an upper-case column name and a Properties of type, width and scale. The DDL builders produce
 * statements tagged with the SQL Server database type, and use an identity table where a sequence
 * would otherwise number rows. The private getDataType renders a Properties as a SQL Server column
 * type for the add and alter builders, writing CLOB as nvarchar(max) so that it reads back as
 * CLOB.
 */
package com.brivelio.ta.entitysync;

import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.IAttributeInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.resources.sql.ServerManager;

import java.util.ArrayList;
import java.util.List;

class SQLServerEntitySync extends DatabaseEntitySync
{
    @Override
    int getDataBaseType()
    {
        return ServerManager.DATABASE_MS_SQL;
    }

    @Override
    String getColumnInfoQuery()
    {
        // INFORMATION_SCHEMA.COLUMNS has one row per column of the tables and views visible to the
        // connection.
        return "select * from INFORMATION_SCHEMA.COLUMNS";
    }

    @Override
    String getTableNameFrom(SqlResultSet resultSet)
    {
        // Upper-casing makes names compare the same whatever case the catalog returns.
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

        if (dataType == null)
        {
            // A row without DATA_TYPE cannot be classified, so it ends the sync with a TaException
            // that prints the result set.
            throw new TaException("Null datatype in result set: " + resultSet);
        }
        dataType = dataType.toUpperCase();

        // Width and scale stay 0 for DATE, BLOB, CLOB and unknown types, which carry no size.
        int width = 0;
        int scale = 0;
        Type type;
        if (dataType.equals("DECIMAL"))
        {
            type = Type.NUMBER;
            // For a decimal(10,2) column this gives width 10 and scale 2, which getDataType writes
            // back as decimal(10,2).
            width = resultSet.getInt("NUMERIC_PRECISION");
            scale = resultSet.getInt("NUMERIC_SCALE");
        }
        else if (dataType.equals("NVARCHAR"))
        {
            // A maximum length of -1 means nvarchar(max)
            int maxLength = resultSet.getInt("CHARACTER_MAXIMUM_LENGTH");
            // So nvarchar(max) reads as CLOB, while nvarchar(50) reads as STRING with width 50.
            if (maxLength == -1)
            {
                type = Type.CLOB;
            }
            else
            {
                type = Type.STRING;
                width = maxLength;
            }
        }
        else if (dataType.equals("DATETIME"))
        {
            // Only DATETIME maps to DATE; other date and time types fall through to UNKNOWN.
            type = Type.DATE;
        }
        else if (dataType.equals("VARBINARY"))
        {
            // Every VARBINARY column becomes BLOB whatever its length.
            type = Type.BLOB;
        }
        else
        {
            type = Type.UNKNOWN;
        }

        return new Properties(type, width, scale);
    }

    @Override
    boolean handleAttributeAsClob(AttributeInformation attributeInformation)
    {
        // True only for STRING attributes wider than the nvarchar limit, so such text is handled
        // as a CLOB.
        return Type.instanceFrom(attributeInformation.getType()) == Type.STRING && attributeInformation.getWidth() > IAttributeInformation.MSSQL_NVARCHAR_LIMIT;
    }

    @Override
    List<DDLStatement> getCreateTableDDL(String name, String persistenceName)
    {
        List<DDLStatement> results = new ArrayList<DDLStatement>();

        // Returns three statements in order: entity table, index on (PARTITIONID,I,C), then
        // numbering table; for ORDER they create TORDER, IORDER and SORDER.
        String ddl = "create table T" + name + " (\n" +
                     "  C decimal(5,0) not null,\n" +
                     "  I decimal(10,0) not null,\n" +
                     "  FLAGS nvarchar(2) null,\n" +
                     "  PARTITIONID decimal(5,0) default 0,\n" +
                     "  LASTUPDATEDATE datetime null,\n" +
                     "  BOEVERSION decimal(10,0) default 0,\n" +
                     "  C_OSUSER_UPDATEDBY decimal(5,0) null,\n" +
                     "  I_OSUSER_UPDATEDBY decimal(10,0) null,\n" +
                     "  primary key (I,C))";
        results.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        ddl = "create index I" + name + " on T" + name + " (PARTITIONID,I,C)";
        results.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        // Instead of a sequence, an S-prefixed table with an IDENTITY(1,1) column is created, so
        // its numbers start at 1 and step by 1.
        ddl = "create table S" + name + "(\n" +
              "  I DECIMAL(10,0) NOT NULL IDENTITY(1,1))";
        results.add(new DDLStatement(ddl, persistenceName, getDataBaseType()));

        return results;
    }

    @Override
    List<DDLStatement> getCreateMMTableDDL(String name, String persistenceName)
    {
        List<DDLStatement> results = new ArrayList<DDLStatement>();

        // The name is used as given, without a T prefix, and all four link columns are not null
        // because they form the primary key.
        String ddl = "create table " + name + " (\n" +
                     "  C_FROM decimal(5,0) not null,\n" +
                     "  I_FROM decimal(10,0) not null,\n" +
                     "  C_TO decimal(5,0) not null,\n" +
                     "  I_TO decimal(10,0) not null,\n" +
                     "  PARTITIONID_FROM decimal(5,0) default 0,\n" +
                     "  PARTITIONID_TO decimal(5,0) default 0,\n" +
                     "  LASTUPDATEDATE datetime null,\n" +
                     "  C_OSUSER_UPDATEDBY decimal(5,0) null,\n" +
                     "  I_OSUSER_UPDATEDBY decimal(10,0) null,\n" +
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
        // for any type it has no case for.
        sb.append("alter table ").append("T").append(tableName);
        sb.append(" add ").append(columnName).append(" ");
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

    @Override
    List<DDLStatement> getAlterColumnDDL(String tableName, String persistenceName, String columnName, Properties properties)
    {
        List<DDLStatement> result = new ArrayList<DDLStatement>();
        StringBuilder sb = new StringBuilder();

        sb.append("alter table ").append("T").append(tableName);
        // SQL Server changes a column's type with alter column, and the type text comes from the
        // same getDataType as for add.
        sb.append(" alter column ").append(columnName).append(" ");
        sb.append(getDataType(properties));

        result.add(new DDLStatement(sb.toString(), persistenceName, getDataBaseType()));

        return result;
    }

    /**
     * The query returns a row only when a visible view of that name exists; a null viewName
     * becomes the text null.
     */
    @Override
    String getDoesViewExistQuery(String viewName)
    {
        // Quotes are doubled so the name cannot end the SQL literal
        return "select TABLE_NAME from INFORMATION_SCHEMA.VIEWS where TABLE_NAME = '" + String.valueOf(viewName).replace("'", "''") + "'";
    }

    private String getDataType(Properties properties)
    {
        StringBuilder result = new StringBuilder();

        // STRING widths go straight into nvarchar, e.g. width 40 gives nvarchar(40).
        switch (properties.type)
        {
        case NUMBER:
            result.append("decimal").append("(").append(properties.width).append(",").append(properties.scale).append(")");
            break;
        case STRING:
            result.append("nvarchar").append("(").append(properties.width).append(")");
            break;
        case DATE:
            result.append("datetime");
            break;
        case CLOB:
            // This is the type that getColumnPropertiesFrom reads back as CLOB through a maximum
            // length of -1.
            result.append("nvarchar(max)");
            break;
        default:
            // Any type without a case above, UNKNOWN included, stops DDL generation with a
            // TaException.
            throw new TaException("Unknown type: " + properties);
        }

        return result.toString();
    }
}
