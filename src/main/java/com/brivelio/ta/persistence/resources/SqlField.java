/*
 * Models one column reference in a generated SQL query: an upper-cased column name and table
 * alias, an optional column alias, a type, and flags for extension, inherited, standard, join and
 * fetch-relationship columns. The static factories build the fixed system columns with isStandard
 * set. createSqlField turns an attribute name, which may carry an alias prefix, into a field,
 * taking the type from class information found through relationship joins or the query's FROM
 * tables. RelSqlField marks a relationship column and sorts by its RelInformation. getSql,
 * getSqlAlias and getSqlAliasWithName render the reference as text.
 */
package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.util.LogUtils;
import com.google.common.base.Objects;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A column reference in a SQL query. Also provides factories for the C, I,
 * FLAGS and other special SqlField objects.
 */

public class SqlField {
	private static final Logger logger = Logger.getLogger(LogUtils
			.loggerName(SqlField.class.getName()));
	/**
	 * Held upper-case because every constructor chains into the (name, alias) constructor, which
	 * upper-cases it.
	 */
	private String columnName;
	private String tableAlias;
	/**
	 * The constructor taking a column alias stores it as passed, while setColumnAlias upper-cases
	 * it.
	 */
	private String columnAlias;
	private TypeInformation type;
	private boolean inherited = false;
	private boolean extension = false;
	/**
	 * Set to true only through the seven-argument constructor, which the system-column factories
	 * use; RelSqlField and resolved attributes leave it false.
	 */
	private boolean isStandard = false;
	/**
	 * Not set by any constructor; createSqlField assigns it after building the field, when the
	 * alias matched a FROM table.
	 */
	private boolean joinField = false;
	private boolean isFetchRelJoin = false;

	/**
	 * Each one-argument factory delegates to its two-argument overload with isFetchRelJoin false.
	 */
	static SqlField createClassIdSqlField(String alias) {
		return createClassIdSqlField(alias, false);
	}

	static SqlField createIndexIdSqlField(String alias) {
		return createIndexIdSqlField(alias, false);
	}

	static SqlField createFlagsSqlField(String alias) {
		return createFlagsSqlField(alias, false);
	}

	static SqlField createLastUpdateDateSqlField(String alias) {
		return createLastUpdateDateSqlField(alias, false);
	}

	static SqlField createBoeVersionSqlField(String alias) {
		return createBoeVersionSqlField(alias, false);
	}

	static SqlField createC_OSUSER_UPDATED_BYSqlField(String alias) {
		return createC_OSUSER_UPDATED_BYSqlField(alias, false);
	}

	static SqlField createI_OSUSER_UPDATED_BYSqlField(String alias) {
		return createI_OSUSER_UPDATED_BYSqlField(alias, false);
	}

	/**
	 * Every system-column factory passes isExtension false, isInherited false and isStandard true;
	 * for example createClassIdSqlField("t") gives column C, alias T and getSql "T.C".
	 */
	static SqlField createClassIdSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("C", alias, TypeInformation.SIGNEDSHORTINTEGER_TYPE, false, false,
				true, isFetchRelJoin);
	}

	static SqlField createIndexIdSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("I", alias, TypeInformation.SIGNEDLONGINTEGER_TYPE, false, false,
				true, isFetchRelJoin);
	}

	static SqlField createFlagsSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("FLAGS", alias, TypeInformation.STRING_TYPE, false, false, true,
				isFetchRelJoin);
	}

	static SqlField createLastUpdateDateSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("LASTUPDATEDATE", alias, TypeInformation.DATE_TYPE, false, false, true,
				isFetchRelJoin);
	}

	static SqlField createBoeVersionSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("BOEVERSION", alias, TypeInformation.SIGNEDLONGINTEGER_TYPE, false,
				false, true, isFetchRelJoin);
	}

	static SqlField createC_OSUSER_UPDATED_BYSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("C_OSUSER_UPDATEDBY", alias, TypeInformation.SIGNEDSHORTINTEGER_TYPE,
				false, false, true, isFetchRelJoin);
	}

	static SqlField createI_OSUSER_UPDATED_BYSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("I_OSUSER_UPDATEDBY", alias, TypeInformation.SIGNEDLONGINTEGER_TYPE,
				false, false, true, isFetchRelJoin);
	}

	static SqlField createTransactionIDSqlField(String alias) {
		return createTransactionIDSqlField(alias, false);
	}

	static SqlField createTransactionIDSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("TransactionID", alias, TypeInformation.STRING_TYPE, false, false,
				true, isFetchRelJoin);
	}

	static SqlField createPartitionIDSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("PARTITIONID", alias, TypeInformation.SIGNEDSHORTINTEGER_TYPE, false,
				false, true, isFetchRelJoin);
	}

	static SqlField createPartitionIDSqlField(String alias) {
		return createPartitionIDSqlField(alias, false);
	}

	static SqlField createUserOpSqlField(String alias) {
		return createUserOpSqlField(alias, false);
	}

	static SqlField createUserOpSqlField(String alias, boolean isFetchRelJoin) {
		return new SqlField("USER_OP", alias, TypeInformation.STRING_TYPE, false, false, true,
				isFetchRelJoin);
	}

	/**
	 * Relationship columns always get SIGNEDLONGINTEGER_TYPE and keep isStandard false.
	 */
	static RelSqlField createRelSqlField(String name, String alias, RelInformation relInfo,
			boolean isFetchRel) {
		return new RelSqlField(name, alias, relInfo, isFetchRel);
	}
	
	static RelSqlField createRelSqlField(String name, String alias, RelInformation relInfo) {
		return new RelSqlField(name, alias, relInfo);
	}


	/**
	 * Chains first so the name, alias and type are set before the two extra flags.
	 */
	protected SqlField(String name, String alias, TypeInformation type, boolean isExtension,
			boolean isInherited, boolean isStandard, boolean isFetchRelJoin) {
		this(name, alias, type, isExtension, isInherited);
		this.isFetchRelJoin = isFetchRelJoin;
		this.isStandard = isStandard;
	}

	protected SqlField(String name, String alias, TypeInformation type, boolean isExtension,
			boolean isInherited) {
		this(name, alias);
		this.type = type;
		this.extension = isExtension;
		this.inherited = isInherited;
	}

	protected SqlField(String name, String alias, String columnAlias, TypeInformation type,
			boolean isExtension, boolean isInherited) {
		this(name, alias, type, isExtension, isInherited);
		this.columnAlias = columnAlias;
	}

	/**
	 * Every constructor ends here, so name and alias must be non-null or toUpperCase throws; the
	 * type stays UNKNOWN_TYPE unless a chaining constructor replaces it.
	 */
	SqlField(String name, String alias) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>SqlField(name=" + name + ",alias=" + alias + ")");
		}
		columnName = name.toUpperCase();
		tableAlias = alias.toUpperCase();
		type = TypeInformation.UNKNOWN_TYPE;
	}

	/**
	 * Unlike the protected seven-argument constructor, this leaves isStandard false.
	 */
	public SqlField(String name, String alias, TypeInformation type, boolean isExtension,
			boolean isInherited, boolean isFetchRel) {
		this(name, alias, type, isExtension, isInherited);
		isFetchRelJoin = isFetchRel;

	}

	boolean isExtension() {
		return extension;
	}

	boolean isJoinField() {
		return joinField;
	}

	public TypeInformation getTypeInformation() {
		return type;
	}

	/**
	 * Type and flags play no part, so fields that differ only in type are equal, and a RelSqlField
	 * can equal a plain SqlField.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o instanceof SqlField) {
			SqlField compareAttribute = (SqlField) o;
			if (Objects.equal(tableAlias, compareAttribute.tableAlias)
					&& Objects.equal(columnName, compareAttribute.columnName)
					&& Objects.equal(columnAlias, compareAttribute.columnAlias)) {
				equals = true;
			}
		}
		return equals;
	}

	/**
	 * An empty string counts as no alias here, although getSql would still append it after a
	 * space.
	 */
	public boolean hasColumnAlias() {
		return columnAlias != null && !columnAlias.equals("");
	}

	public String getColumnAlias() {
		return columnAlias;
	}

	/**
	 * Returns an empty string when there is no table alias, even though a column name is set; with
	 * alias T, column NAME and column alias X the result is "T.NAME X".
	 */
	String getSql() {
		StringBuffer sql = new StringBuffer();
		if (tableAlias != null && !tableAlias.equals("")) {
			sql.append(tableAlias);
			sql.append(".");
			sql.append(columnName);
			if (columnAlias != null) {
				sql.append(" " + columnAlias);
			}
		}
		return sql.toString();
	}

	public String getColumnName() {
		return columnName;
	}

	boolean isInherited() {
		return inherited;
	}

	boolean isStandard() {
		return isStandard;
	}

	boolean isRelField() {
		return false;
	}

	/**
	 * For alias T and column NAME this gives "T.NAME T_NAME", naming the selected column by the
	 * value getSqlAlias returns.
	 */
	String getSqlAliasWithName() {
		return tableAlias + "." + columnName + " "
				+ tableAlias + "_" + columnName;
	}

	String getSqlAlias() {
		return tableAlias + "_" + columnName;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("columnName=" + columnName);
		sb.append(",tableAlias=" + tableAlias);
		sb.append(",columnAlias=" + columnAlias);
		sb.append(",type=" + type.getTypeAsString());
		sb.append(",isExtension=" + extension);
		sb.append(",isInherited=" + inherited);
		sb.append(",isFetchRelJoin=" + isFetchRelJoin);
		return sb.toString();
	}

	/**
	 * Built from the same table alias, column name and column alias text that equals compares.
	 */
	@Override
	public int hashCode() {
		return getSql().hashCode();
	}

	/**
	 * With throwException false, a ClassInformationException is logged and an UNKNOWN_TYPE field
	 * is returned instead of being rethrown.
	 */
	static SqlField createSqlField(ClassInformation ci,
			String queryAlias, String attName, Query query,
			boolean throwException) {
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>createSqlField(ci=" + ci + ",queryAlias="
					+ queryAlias + ",attName=" + attName + ",query="
					+ LogUtils.getSqlLog(query) + ")");
		}
		// Splits at the first dot: "p.name" gives name NAME and alias p as written; with no dot
		// the query's own alias is used.
		int aliasAlreadyAttachedEnd = attName.indexOf('.');
		String attributeName = null;
		String attributeAlias = null;
		if (aliasAlreadyAttachedEnd == -1) {
			attributeName = attName.toUpperCase();
			attributeAlias = queryAlias;
		} else {
			attributeName = attName.substring(aliasAlreadyAttachedEnd + 1)
					.toUpperCase();
			attributeAlias = attName.substring(0, aliasAlreadyAttachedEnd);
		}
		SqlField sqlField = null;
		if (attributeName.equalsIgnoreCase("C")) {
			sqlField = createClassIdSqlField(attributeAlias);
		} else if (attributeName.equalsIgnoreCase("I")) {
			sqlField = createIndexIdSqlField(attributeAlias);
		} else if (attributeName.equalsIgnoreCase("FLAGS")) {
			sqlField = createFlagsSqlField(attributeAlias);
		} else {
			boolean joinField = false;
			int classId = -1;
			// An alias other than the query's own alias means the column belongs to another table,
			// so the owning class is found first; the cast requires the query to be a QueryImpl.
			if (attributeAlias != null
					&& !queryAlias.equalsIgnoreCase(attributeAlias)) {
				RelInformation relInformation = ((QueryImpl) query)
						.getRelInformationForRelJoin(attributeAlias);
				// A relationship join registered under this alias takes priority, and its
				// from-class becomes the class to search.
				if (relInformation != null) {
					classId = relInformation.getFromClassId();
					ci = ClassInformationManagerImpl.instance()
							.getClassInformation(classId);
					queryAlias = attributeAlias;
				} else {
					// Look for a joined table that uses this alias
					List joinTables = query.getFrom();
					// With no relationship join, every FROM table is checked and the last table
					// whose alias matches sets classId and marks the field as a join field.
					for (int i = 0; i < joinTables.size(); i++) {
						DBTable dbTable = (DBTable) joinTables.get(i);
						String tableAlias = dbTable.getAlias();
						if (tableAlias.equalsIgnoreCase(attributeAlias)) {
							classId = dbTable.getClassID();
							joinField = true;
						}
					}
				}
				// Reloads class information for whichever class was found; if nothing matched, the
				// caller's class is kept.
				if (classId != -1) {
					ci = ClassInformationManagerImpl.instance()
							.getClassInformation(classId);
				}
				// The field always takes the prefixed alias, even when no table or join matched
				// it.
				queryAlias = attributeAlias;
			}
			try {
				CommonAttributeInformation attInfo = null;
				// A matched join table that gives no class id has nothing to search, so attInfo
				// stays null and the fallbacks below decide the type.
				if (joinField == true && classId == -1) {

					if (logger.isEnabledFor(Level.INFO)) {
						logger.info("could not find attribute info");
					}
				} else {
					attInfo = ci
							.getAttributeInformationCheckAll(attributeName);
					if (logger.isEnabledFor(Level.INFO)) {
						logger.info("creating using attInfo = " + attInfo);
					}
				}
				// Inherited status comes from the class that was resolved, so joined attributes
				// are checked against their own class.
				if (attInfo != null) {
					TypeInformation type = attInfo.getType();
					sqlField = new SqlField(attributeName, queryAlias, type,
							attInfo.isExtension(),
							ci.isInherited(attributeName));
				} else if (attributeName.equalsIgnoreCase("LASTUPDATEDATE")) {
					sqlField = createLastUpdateDateSqlField(attributeAlias);
				} else {
					sqlField = new SqlField(attributeName, queryAlias,
							TypeInformation.UNKNOWN_TYPE, false, false);
				}
				// Applied to whichever branch built the field, including the LASTUPDATEDATE
				// factory.
				sqlField.joinField = joinField;
			} catch (ClassInformationException cInformationException) {
				if (throwException) {
					// Rethrown without a throws clause, so ClassInformationException must be an
					// unchecked exception.
					throw cInformationException;
				} else {
					if (logger.isEnabledFor(Level.ERROR)) {
						logger.error("Could not resolve " + attributeName);
					}
				}
				// Reached only when the exception is not rethrown; the field keeps the attribute
				// name and alias but has no known type.
				sqlField = new SqlField(attributeName, queryAlias,
						TypeInformation.UNKNOWN_TYPE, false, false);
			}
		}
		return sqlField;
	}
	
	/**
	 * Public entry point that rethrows resolution failures instead of returning an UNKNOWN_TYPE
	 * field.
	 */
	public static SqlField createSqlField(ClassInformation ci,
			String queryAlias, String attName, Query query) {
		return createSqlField(ci, queryAlias, attName, query,true);
	}

	/**
	 * A column that holds a relationship value; isRelField returns true so callers can tell these
	 * apart from plain columns.
	 */
	static class RelSqlField extends SqlField implements Comparable {

		RelInformation relInformation = null;

		protected RelSqlField(String name, String alias,
				RelInformation _relInformation) {
			super(name, alias, TypeInformation.SIGNEDLONGINTEGER_TYPE, false,
					false);
			relInformation = _relInformation;
		}

		protected RelSqlField(String name, String alias, String columnAlias,
				RelInformation _relInformation) {
			super(name, alias, columnAlias,
					TypeInformation.SIGNEDLONGINTEGER_TYPE, false, false);
			relInformation = _relInformation;
		}

		protected RelSqlField(String name, String alias,
				RelInformation _relInformation, boolean isFetchRel) {
			super(name, alias, TypeInformation.SIGNEDLONGINTEGER_TYPE, false,
					false, false, isFetchRel);
			relInformation = _relInformation;
		}

		/**
		 * Ordering comes only from the RelInformation, not from column or alias, and any
		 * non-RelSqlField compares as 0.
		 */
		@Override
		public int compareTo(Object o) {
			int compare = 0;
			if (o instanceof RelSqlField) {
				RelSqlField compareField = (RelSqlField) o;
				compare = relInformation
						.compareTo(compareField.relInformation);
			}
			return compare;
		}

		@Override
		public boolean isRelField() {
			return true;
		}

	}

	public boolean isFetchRelField() {
		return isFetchRelJoin;
	}

	public static RelSqlField createRelSqlField(String columnName,
			String alias, String columnAlias, RelInformation relInformation) {
		return new RelSqlField(columnName, alias, columnAlias, relInformation);
	}

	/**
	 * Upper-cases the new alias, so a null argument throws, and the result feeds straight into
	 * equals, hashCode and getSql.
	 */
	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias.toUpperCase();
	}

	public String getTableAlias() {
		return tableAlias;
	}
}
