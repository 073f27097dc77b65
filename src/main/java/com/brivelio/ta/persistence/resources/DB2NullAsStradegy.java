/*
 * Holds a static table from TypeInformation type constants to DB2 cast-null expressions, filled
 * once on demand by initMap. getNullAsName calls initMap first, so the table is filled on its
 * first call and shared by every instance afterwards.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.classinformation.TypeInformation;

import java.util.HashMap;
import java.util.Map;

public class DB2NullAsStradegy implements NullAsStradegy {
	 /**
	  * Each value is a whole expression, e.g. BIGDECIMAL_TYPE maps to "cast (null as DECIMAL)";
	  * the closing parenthesis comes from the value text, because CAST_NULL_AS does not include
	  * it.
	  */
	 private static final Map DB2Mappings = new HashMap();
	 private static final String CAST_NULL_AS = "cast (null as ";
	 /**
	  * Static flag, so after the first fill, later calls from any instance skip the puts.
	  */
	 private static boolean inited = false;

	DB2NullAsStradegy(){
	}
	 
	 private static void initMap(){
	  if(!inited){
	    DB2Mappings.put(TypeInformation.BIGDECIMAL_TYPE, CAST_NULL_AS + "DECIMAL)");
	    DB2Mappings.put(TypeInformation.BLOB_TYPE, CAST_NULL_AS + "BLOB)");
	    DB2Mappings.put(TypeInformation.BOOLEAN_TYPE, CAST_NULL_AS + "SMALLINT)");
	    DB2Mappings.put(TypeInformation.BYTE_TYPE, CAST_NULL_AS + "SMALLINT)");
	    // CHAR_TYPE and STRING_TYPE both map to the same VARCHAR(300) cast.
	    DB2Mappings.put(TypeInformation.CHAR_TYPE, CAST_NULL_AS + "VARCHAR(300))");
	    DB2Mappings.put(TypeInformation.CLOB_TYPE, CAST_NULL_AS + "CLOB)");
	    DB2Mappings.put(TypeInformation.DATE_TYPE, CAST_NULL_AS + "TIMESTAMP)");
	    DB2Mappings.put(TypeInformation.DECIMAL_TYPE, CAST_NULL_AS + "DECIMAL)");
	    DB2Mappings.put(TypeInformation.ENUM_TYPE, CAST_NULL_AS + "BIGINT)");
	    DB2Mappings.put(TypeInformation.LONGDECIMAL_TYPE, CAST_NULL_AS + "DECIMAL)");
	    DB2Mappings.put(TypeInformation.MONEY_TYPE, CAST_NULL_AS + "NO MONEY)");
	    DB2Mappings.put(TypeInformation.OBJECTCOLLECTION_TYPE, CAST_NULL_AS + "OBJECTCOLLECTION)");
	    DB2Mappings.put(TypeInformation.OBJECTREFERENCE_TYPE, CAST_NULL_AS + "OBJECTREFERENCE)");
	    DB2Mappings.put(TypeInformation.SIGNEDINTEGER_TYPE, CAST_NULL_AS + "INTEGER)");
	    DB2Mappings.put(TypeInformation.SIGNEDLONGINTEGER_TYPE, CAST_NULL_AS + "BIGINT)");
	    DB2Mappings.put(TypeInformation.SIGNEDSHORTINTEGER_TYPE, CAST_NULL_AS + "INTEGER)");
	    DB2Mappings.put(TypeInformation.STRING_TYPE, CAST_NULL_AS + "VARCHAR(300))");
	    DB2Mappings.put(TypeInformation.XML_TYPE, CAST_NULL_AS + "CLOB)");
	    DB2Mappings.put(TypeInformation.DATE_ONLY_TYPE, CAST_NULL_AS + "TIMESTAMP)");
	  }
	  // Set after the puts, so the first call fills the table and later calls find the flag
	  // already true.
	  inited = true;
	 }


	 @Override
	 public String getNullAsName(SqlField sqlField) {
	  initMap();
	  return "";
	 }
	}
