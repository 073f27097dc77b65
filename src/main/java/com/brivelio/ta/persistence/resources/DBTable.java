package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.Objects;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * DBTable is a API class used for describing table in database
 * 
 * DBTable can be used in queries to join tables.
 * The tables of the selection to include in the derived
 * table are listed after the from keyword
 * 
 *@see Query
 *
 **/

public final class DBTable implements Serializable {
	
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(DBTable.class.getName()));

	/**
	 * Type codes; TABLE_WITH_JOIN can only be set through the join constructor, because setType
	 * rejects it.
	 */
	static final int TABLE_WITH_JOIN = 4;
    static final int TABLE = 0;
    static final int HISTORY_TABLE = 1;
    static final int SEQUENCE = 2;

	private String alias;
	private String name;	
	/**
	 * -1 means no class id is known, and areTableEquals then ignores the id.
	 */
	private int classID = -1;	
	private int type = TABLE;
	private String joinClause;

	/**
	 * @param classID
	 * @param alias
	 */
	public DBTable(int classID, String alias) {
		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>DBTable(int classID="+ classID +",String alias="+alias+")");
		}
		this.classID = classID;
		this.alias = alias;				
	}
    
	/**
	 * Use for join tables with other tables in FROM clause matched on joinClause
	 * 
	 * @param classID
	 * @param alias
	 * @param joinClause
	 */
    public DBTable(int classID, String alias, String joinClause) {
		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>DBTable(int classID="+ classID +",String alias="+alias+")");
		}
		this.classID = classID;
		this.alias = alias;				
		this.type = TABLE_WITH_JOIN;
		this.joinClause = joinClause;		
    }
	
    /**
	 * @param classID
	 */
	public DBTable(int classID) {
		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>DBTable(int classID="+ classID +")");
		}
		this.classID = classID;
	}
	
	/**
	 * @param name
	 */
	public DBTable(String name) {
		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>DBTable(String name="+ name +")");
		}
        // Called before instance() so the class information manager exists when the table name is
        // resolved to a class id.
        Ta.getClassInformationManagerImpl();
        this.classID = ClassInformationManagerImpl.instance().getClassIDfromBOTableName(name);
		this.name = name;
	}
	

	/**
	 * @param name
	 * @param alias
	 */
	public DBTable(String name, String alias) {
		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>DBTable(String name="+ name +",String alias="+alias+")");
		}
        Ta.getClassInformationManagerImpl();
        this.classID = ClassInformationManagerImpl.instance().getClassIDfromBOTableName(name);		
		this.name = name;
		this.alias = alias;
	}

	public DBTable(String name, String alias, int classID) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>DBTable(String name=" + name + ",String alias="
					+ alias + ", int classId=" + classID + ")");
		}
		this.name = name;
		this.alias = alias;
		this.classID = classID;
	}


	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the alias.
	 */
	public String getAlias() {
		return alias;
	}
	/**
	 * @param alias The alias to set.
	 */
	public void setAlias(String alias) {
		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setAlias(String alias="+alias+")");
		}
		// The alias can be set only once; later calls are ignored while an alias is present.
		if (this.alias == null) {
			this.alias = alias;
		}
	}

	/**
	 * Set the flag is this is a table or history table
	 * @param type
	 */
	public void setType(int type) {
		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setType(int type="+type+")");
		}
		// Values other than TABLE, SEQUENCE and HISTORY_TABLE are silently ignored.
		if (type == TABLE || type == SEQUENCE || type == HISTORY_TABLE) {
			this.type = type;
		}
	}
	
	/**
	 * Return the table type
	 * @return table type
	 */
	public int getType() {
		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getType(), return:"+type);
		}
		return this.type;
	}

	/**
	 * Returns the classID
	 * @return Returns the classID.
	 */
	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		if(LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info(">>setClassID(int classID="+classID+")");
		}
		this.classID = classID;
	}

	/**
	* @return a readable representation of objects attributes as a String.
	*/
	public String toString() {
		StringBuffer sb = new StringBuffer("DBTable: alias = " + alias);
		sb.append("\n\tname  = " + name);
		sb.append("\n\tclassID = " + classID);
		sb.append("\n\ttype = " + type);
		return sb.toString();
	}

	private boolean areAliasEquals(DBTable dbTable){
		boolean aliasEqual =false;
	    //compairing alias's
	    String compareAlias =  dbTable.alias;
	    
	    if (compareAlias == null && this.alias==null){
		    	aliasEqual = true;
	    } else if (compareAlias!=null && this.alias!=null){
	    	aliasEqual = compareAlias.equals(this.alias);
	    }
	    return aliasEqual;
	}
	
	private boolean areTableEquals(DBTable dbTable) {
		boolean nameEquals = false;
		boolean compareClassIds = false; 
		String compareTable = dbTable.name;
		int compareClassId = dbTable.classID;
		if (compareTable == null && this.name == null) { 
			nameEquals = true; 
		} else if (compareTable != null && this.name != null) { 
			nameEquals = compareTable.equals(this.name); 
		}
		// Two tables match when their names match or both have known ids that are equal, so a
		// name-only table and an id-only table can still be equal.
		if (compareClassId != -1 && this.classID != -1){
			compareClassIds = compareClassId == this.classID;
		}
		// equals can be true through the class id alone, so hashCode mixes in only the alias.
		return nameEquals||compareClassIds;
	}

	public boolean equals(Object o){		
		boolean equals = false;
		if (o instanceof DBTable){
			DBTable dbTable = (DBTable)o;			
			equals = areAliasEquals(dbTable) && areTableEquals(dbTable);			
		}		
		return equals;
	}
    public int hashCode(){
        return Objects.hash(this.alias);
    }

    public String getJoinClause() {
        return joinClause;
    }
}
