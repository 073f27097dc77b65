/*
 * Translates an attribute's type name, width and scale into a column type string for Oracle, DB2
 * or SQL Server, with one static method per database. Each method reads the type, width and scale
 * as strings, starts from a per-database default, then overwrites it in a chain of type-name
 * branches. Money attributes differ: the result holds two complete column definitions, an amount
 * column and a currency column named after the attribute, instead of a bare type.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.IAttributeInformation;

public class DBDataTypeMapping {

	/**
	 * Money column names keep at most this many leading characters of the attribute name before
	 * the _MonAmt or _MonCur suffix.
	 */
	public static final int MAX_ORA_MSSQL_COL_WIDTH = 13;

	public static String getOracleDataType(AttributeInformation attributeInfo){


		String dataType = attributeInfo.getType().getTypeAsString();
		// Width and scale become text so they can be spliced into type strings; the String branch
		// parses width back to an int for its limit check.
		String width = String.valueOf(attributeInfo.getWidth());
		String scale = String.valueOf(attributeInfo.getScale());

		//General SQL type is numeric
		String sqlType = "NUMBER("+width+","+scale+")";


		//de-compose MONEY field
		if (dataType == "Money"){
			String shortName = attributeInfo.getName();
			// A 21-character name such as settlementAmountValue is cut to its first 13 characters,
			// settlementAmo, which yields SettlementAmo_MonAmt NUMBER(28,6) and
			// SettlementAmo_MonCur NUMBER(10,0).
			if (shortName.length()>MAX_ORA_MSSQL_COL_WIDTH){
				shortName = shortName.substring(0, MAX_ORA_MSSQL_COL_WIDTH);
			}
			// Every prefix except the literal csName gets its first character upper-cased; index 0
			// is read directly, so the name must be non-empty.
			if (!shortName.equals("csName")){
				char[] firstChartoUpper = shortName.toCharArray();
				firstChartoUpper[0] = Character.toUpperCase(firstChartoUpper[0]);
				shortName = String.valueOf(firstChartoUpper);
			}
			// Returns two comma-separated column definitions, each starting with its own column
			// name, rather than a bare type.
			sqlType = shortName+"_MonAmt NUMBER(28,6),       "+shortName+"_MonCur NUMBER(10,0)";

		}else if (dataType == "Boolean"){
			sqlType = "NUMBER(1,0)";
		}else if (dataType == "Enum"){
			sqlType = "NUMBER(10,0)";
		}else if (dataType == "String"){ //String
			int widthInt = Integer.parseInt(width);
			// Widths up to the Oracle VARCHAR2 limit become character-length VARCHAR2, and
			// anything larger becomes CLOB.
			if (widthInt<=IAttributeInformation.ORACLE_VARCHAR2_LIMIT){
				sqlType = "VARCHAR2("+width+" CHAR)";
			}else{
				sqlType = "CLOB";
			}
		}else if (dataType.equals("Date") ||dataType.equals("DateOnly")){ //Date
			sqlType = "DATE";
		}else if (dataType == "RWTime"){
			sqlType = "TIME";
		}else if (dataType == "Character"){ //Char
			sqlType = "NUMBER(3,0)";
		}else if (dataType == "Octet"){ // Octet
			sqlType = "NUMBER(3,0)";
		}else if (dataType == "Blob"){
			sqlType = "BLOB";
		}

		// Types that match no branch keep the NUMBER(width,scale) default.
		return sqlType;
	}

	public static String getDB2DataType(AttributeInformation  attributeInfo){
		String dataType = attributeInfo.getType().getTypeAsString();
		String width = String.valueOf(attributeInfo.getWidth());
		String scale = String.valueOf(attributeInfo.getScale());

		// Unlike the other two methods, an unmatched type yields this marker instead of a numeric
		// type.
		String sqlType = "UNKNOWN_SQL_TYPE";

		//Do Money field adjustment
		if (dataType == "Money"){
			String shortName = attributeInfo.getName();
			if (shortName.length()>MAX_ORA_MSSQL_COL_WIDTH){
				shortName = shortName.substring(0, MAX_ORA_MSSQL_COL_WIDTH);
			}
			if (!shortName.equals("csName")){
				char[] firstChartoUpper = shortName.toCharArray();
				firstChartoUpper[0] = Character.toUpperCase(firstChartoUpper[0]);
				shortName = String.valueOf(firstChartoUpper);
			}
			sqlType = shortName+"_MonAmt DECIMAL(28,6),       "+shortName+"_MonCur BIGINT";

		}else if (dataType == "Boolean"){
			sqlType = "SMALLINT";
		}else if (dataType == "String"){ //String
			String widthString = width;
			int intWidth = Integer.parseInt(widthString);

			// There are three bands: widths up to the multibyte limit get CODEUNITS32 length
			// semantics, larger widths within the VARCHAR limit get a plain VARCHAR, and widths
			// past it get CLOB(width).
			if (intWidth<=IAttributeInformation.DB2_VARCHAR_LIMIT){
				if (intWidth<=IAttributeInformation.DB2_VARCHAR_MULTIBYTE_LIMIT){
					sqlType = "VARCHAR("+width+" CODEUNITS32)";
				}
				else{
					sqlType = "VARCHAR("+width+")";
				}
			}else{
				sqlType = "CLOB("+width+")";
			}
		}else if (dataType.equals("Date") || dataType.equals("DateOnly")){ //Date
			sqlType = "TIMESTAMP";
		}else if (dataType == "RWTime"){
			sqlType = "TIME";
		}else if (dataType == "SignedShortInteger"){
			sqlType = "INTEGER";
		}else if (dataType == "SignedInteger"){
			sqlType = "INTEGER";
		}else if (dataType == "SignedLongInteger"){
			sqlType = "BIGINT";
		}else if (dataType == "UnsignedShortInteger"){
			sqlType = "INTEGER";
		}else if (dataType == "UnsignedLongInteger"){
			sqlType = "BIGINT";
		}else if (dataType == "Character"){
			sqlType = "SMALLINT";
		}else if (dataType == "Octet"){
			sqlType = "SMALLINT";
		}else if (dataType == "Decimal"){
			sqlType = "DECIMAL("+width+","+scale+")";
		}else if (dataType == "LongDecimal"){
			sqlType = "DECIMAL("+width+","+scale+")";
		}else if (dataType == "BigDecimal"){
			sqlType = "DECIMAL("+width+","+scale+")";
		}else if (dataType == "Enum"){
			sqlType = "BIGINT";
		}else if (dataType == "Blob"){
			sqlType = "BLOB("+width+")";
		}else if (dataType == "Byte"){
			sqlType = "SMALLINT";
		}

		return sqlType;

	}

	public static String getMSSQLDataType(AttributeInformation  attributeInfo){


		String dataType = attributeInfo.getType().getTypeAsString();
		String width = String.valueOf(attributeInfo.getWidth());
		String scale = String.valueOf(attributeInfo.getScale());

		// Unmatched types default to DECIMAL(width,scale), parallel to the Oracle NUMBER default.
		String sqlType = "DECIMAL("+width+","+scale+")";

		//Do Money field adjustment
		if (dataType == "Money"){
			String shortName = attributeInfo.getName();
			if (shortName.length()>MAX_ORA_MSSQL_COL_WIDTH){
				shortName = shortName.substring(0, MAX_ORA_MSSQL_COL_WIDTH);
			}
			if (!shortName.equals("csName")){
				char[] firstChartoUpper = shortName.toCharArray();
				firstChartoUpper[0] = Character.toUpperCase(firstChartoUpper[0]);
				shortName = String.valueOf(firstChartoUpper);
			}
			// Only the amount column carries an explicit NULL here.
			sqlType = shortName+"_MonAmt DECIMAL(28,6) NULL,      "+shortName+"_MonCur DECIMAL(10,0)";

		}else if (dataType == "String"){ //String
			int intWidth = Integer.parseInt(width);
			// Widths up to the limit get a sized NVARCHAR, and larger ones get NVARCHAR(MAX).
			if (intWidth<=IAttributeInformation.MSSQL_NVARCHAR_LIMIT){
				sqlType = "NVARCHAR("+width+")";
			}else{
				sqlType = "NVARCHAR(MAX)";
			}

		}else if (dataType == "Boolean"){
			sqlType = "DECIMAL(1,0)";
		}else if (dataType.equals("Date") ||dataType.equals("DateOnly")){ //Date
			sqlType = "DATETIME";
		}else if (dataType == "RWTime"){
			// RWTime maps to DATETIME here, not to TIME as in the Oracle and DB2 methods.
			sqlType = "DATETIME";
		}else if (dataType == "Enum"){
			sqlType = "DECIMAL(10,0)";
		}else if (dataType == "Character"){ //Char
			sqlType = "DECIMAL(3,0)";
		}else if (dataType == "Octet"){ // Octet
			sqlType = "DECIMAL(3,0)";
		}else if (dataType == "Blob"){
			sqlType = "VARBINARY(MAX)";
		}

		return sqlType;
	}

}
