package com.brivelio.ta.classinformation;

import com.brivelio.ta.configuration.ConfigurationElement;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.IBoProperties;
import com.brivelio.ta.util.AppendIt;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This object represents all the properties defined within the <boproperties
 * > tag
 */
public class  BoProperties extends ConfigurationElement implements IBoProperties {
		
	private static final Logger LOGGER = Logger.getLogger(LogUtils
			.loggerName(BoProperties.class.getName()));
	/**
	 * These are the largest lengths accepted by setTableName and setColumnName. Values at the
	 * limit pass.
	 */
	private static final int MAX_TABLE_LENGTH  = 28;
	private static final int MAX_COLUMN_LENGTH = 8;
    
    private int parentClassId;
	

	
	private int classId;
	

	
	private String uuid;
	

	
	private String factoryUuid;
	

    /**
     * The infomation in the tags <boproperties><table> </table></boproperty>
     */
    private String tableName;

    private String columnName;

    private String packageName;

	

	/**
	 * indicates if a business object got exported in the xml file
	 */
	private boolean exported;
	

    private boolean persistent;

    private boolean published;    

    private boolean oleExported;

    /**
     * Whether the class is abstract
     */
    private boolean abstractClass;

    private String version;

    private String description;
    
    /**
     * Whether the object supports the setMetaData() and getMetaData() method
     */
    private boolean metadata; 

    /**
    * Whether the object is partitioned
    */
   private boolean partitioned;

    /**
     * array of <modifier> elements
     */
    private final ArrayList modifiers;

    /**
     * The inheritance operation expressed as an integer type (as specified by the
     * ModifierInformation class).
     */
    private byte parentClassInheritance;

    /**
     * Indicates whether the object was marked as migrated.
     */
    private boolean migrated;

    /**
     * true means that this object is marked as an internal object.
     */
    private boolean internal;
    
	/**
	 * List of interfaces the class implements as LOCAL_INTERFACE and others..
	 */
	private final List interfacesImplements ;

    /**
     * Constructor
     */
    public  BoProperties() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<BoProperties()");
    	}
        
        // The lists are created here and the fields are final, so they are never null. Code that
        // wants a fresh list must clear them, because they cannot be replaced.
        modifiers  = new ArrayList();
		interfacesImplements = new ArrayList();
		
        if (LOGGER.isEnabledFor(Level.INFO)) {
			// The log line calls toString on a partly set object, so the string fields show their
			// default values here.
			LOGGER.info("<<BoProperties(), value = " + this);
		}
    }

    /**
     * @return the parent id of the classs
     */
    public int getParentClassId() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getParentClassId(), returning "  + parentClassId + ")");
    	}
    	return parentClassId;
    }
    
    /**
     * @return the parent id of the classs as string
     */
    public  String getParentClassIdAsString() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getParentClassIdAsString(), returning "  + Integer.toString(parentClassId) + ")");
    	}
        return Integer.toString(parentClassId);
    }
    
    /**
     * @return the classs id
     */
    public int getClassId() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getClassId(), returning "  + classId + ")");
    	}
    	return classId;
    }
    
    /**
     * @return the classs id as a string
     */
    public  String getClassIdAsString() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getClassIdAsString(), returning "  + Integer.toString(classId) + ")");
    	}
        return Integer.toString(classId);
    }
    
    /**
     * @return uuid
     */
    public  String getUuid() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getUuid(), returning "  + uuid + ")");
    	}
    	return uuid;
    }

    /**
     * @return factoryUuid
     */
    public  String getFactoryUuid() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getFactoryUuid(), returning "  + factoryUuid + ")");
    	}
        return factoryUuid;
    }
    
	public boolean getExported() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getExported(), returning " + exported + ")");
		}
		return exported;
	}
    

    /**
     * @return boolean as a string
     */
    public  String getExportedAsString() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getExportedAsString(), returning "  + Boolean.toString(exported) + ")");
    	}
        return Boolean.toString(exported);
    }

    /**
     * Get the table name
     * @return the table name
     */
    public  String getTableName() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getTableName(), returning "  + tableName + ")");
    	}
        return tableName;
    }

    /**
     * Get the column name for the table
     * @return the column name
     */
    public  String getColumnName() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getColumnName(), returning "  + columnName + ")");
    	}
        return columnName;
    }

    /**
     * Get the package for the business object
     * @return package name
     */
    public  String getPackageName() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getPackageName(), returning "  + packageName + ")");
    	}
        return packageName;
    }

	public boolean getPersistent() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getPersistent(), returning " + persistent + ")");
		}
		return persistent;
	}
    
    

    /**
     * Whether the Business Object is persistent (stored in the database) or remote.
     * Same as ObjectInformation.isPersistent
     * @return String
     */
    public  String getPersistentAsString() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getPersistentAsString(), returning "
					+ Boolean.toString(persistent) + ")");
		}
		return Boolean.toString(persistent);
    }
    
    /**
     * Return byte 
     * @return the Inheritance of the parent business object(this object) as a byte
     */
    public byte getParentClassInheritance() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getParentClassInheritance(), returning "  + parentClassInheritance + ")");
    	}
        return parentClassInheritance;
    } 

    /**
     * @return the Inheritance of the parent business object as a string
     * @throws ClassInformationException
     */
    public  String getParentClassInheritanceAsString() throws ClassInformationException {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getParentClassInheritanceAsString(), returning "
					+ ModifierInformation
							.getModifierAsString(parentClassInheritance) + ")");
		}
		// The byte is converted by ModifierInformation, which may throw ClassInformationException.
		// With INFO logging on, the conversion runs twice, once for the log line and once for the
		// result.
		return ModifierInformation
				.getModifierAsString(parentClassInheritance);

	}

	public boolean getOleExported() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getOleExported(), returning " + oleExported + ")");
		}
		return oleExported;
	}
    

	/**
	 * Return the string version of getOleExported()
	 */
    public  String getOleExportedAsString() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getOleExportedAsString(), returning "  +  Boolean.toString(oleExported) + ")");
    	}
        return Boolean.toString(oleExported);
    }

    public  String getVersion() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getVersion(), returning "  + version + ")");
    	}
        return version;
    }

    public  String getDescription() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getDescription(), returning "  + description + ")");
    	}
        return description;
    }

    public boolean getAbstract() {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<getAbstractClass(), returning " + abstractClass + ")");
    	} 
        return abstractClass;
    }
    
    public  String getAbstractAsString() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getAbstractAsString(), returning "
					+ Boolean.toString(abstractClass) + ")");
		}
		return Boolean.toString(abstractClass);
    } 
    
    /**
	 * Whether the object supports the setMetaData() and getMetaData() method
	 * @return boolean
	 */
	public boolean getMetaData() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getMetaData(), returning " + metadata + ")");
		}
		return metadata;
	}
	
	/**
	 * Whether the object supports the setMetaData() and getMetaData() method
	 * @return String
	 */
	public  String getMetaDataAsString() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getMetaDataAsString(), returning "
					+ Boolean.toString(metadata) + ")");
		}
		return Boolean.toString(metadata);
	}  

	/**
	 * Whether the object implements published interface
	 * @return boolean
	 */
	public boolean getPublished() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getPublished(), returning " + published + ")");
		}
		return published;
	}
	
	/**
	 * Whether the object implementing published interface
	 * @return String
	 */
	public  String getPublishedAsString() {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<getPublishedAsString(), returning "
					+ Boolean.toString(published) + ")");
		}
		return Boolean.toString(published);
	}

    /**
     * Whether this class was marked as migrated
     * @return boolean
     */
    public boolean getMigrated() {
        if (LOGGER.isEnabledFor(Level.INFO)) {
            LOGGER.info("<<getMigrated(), returning " + migrated + ")");
        }
        return migrated;
    }

    /**
     * @return ArrayList
     */
    public  ArrayList getModifiers() {
    	// The buffer is filled only at DEBUG level, so the list is not formatted when debug
    	// logging is off.
    	StringBuffer strb;
    	if (LOGGER.isEnabledFor(Level.DEBUG)) {
    		strb = new StringBuffer("");
    		PrintArrayList.print(strb, modifiers);
    		LOGGER.debug("<<getModifiers(), returning = " + strb.toString());
    	}
        // This returns the live internal list. Changes made through it skip the duplicate check in
        // addModifier.
        return modifiers;
    }

    /**
     * remove modifier from the list.
     * @param modifier the name of the modifier
     * @throws ConfigurationException
     * @return boolean
     * @see java.util.ArrayList#remove
     */
    boolean removeModifier( String modifier)
        throws  ConfigurationException {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
        	LOGGER.info("<<removeModifier(String modifier = " + modifier +")");
    	}
    	// Remove only a modifier that is present, matched by equals. An absent one becomes a
    	// ConfigurationException instead of a false return, so callers can rely on a true result
    	// or an exception.
    	if (modifiers.contains(modifier)) {    		
    		return modifiers.remove(modifier);
    	}
    	
  		String extraInfo = "Exception when trying to remove a non existant modifier";    		
		LocalizedMessage localizedMessage = new LocalizedMessage ("CFG_MODIFIER_NOT_IN_BOPROPERTIES",
													new Object[] { modifier, name, extraInfo});
		if (LOGGER.isEnabledFor(Level.ERROR)) {
	        LOGGER.error(localizedMessage.getMessage());
		}
		throw new ConfigurationException (localizedMessage);    
    	
    }

    /**
     * @param parentClassId
     */
    public void setParentClassId(int parentClassId) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setParentClassId(int parentClassId = " + parentClassId + ")");
    	}
		this.parentClassId = parentClassId;
    }
    
    /**
     * @param classId
     */
    public void setClassId(int classId) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setClassId(int classId = " + classId + ")");
    	}
		this.classId = classId;
    }
    
    /**
     * @param uuid
     */
    public void setUuid( String uuid) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setUuid(String uuid = " + uuid + ")");
    	}
		this.uuid = uuid;
    }
    
    /**
     * @param factoryUuid
     */
    public void setFactoryUuid( String factoryUuid) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setFactoryUuid(String factoryUuid = " + factoryUuid + ")");
    	}
		this.factoryUuid = factoryUuid;
    }
    
    /**
     * Set exported tag
     * @param exported
     */
    public void setExported(boolean exported) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setExported(boolean exported = "+ exported + ")");
    	}
    	this.exported=exported;
	}

    /**
     * Set the table name
     * @param tableName
     * @throws ConfigurationException Logs and throws a CFG_INVALID_TAG error
     */
    public void setTableName( String tableName)  throws ConfigurationException {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setTableName(String tableName = "+tableName + ")");
    	}
    	// A null table name fails here with a NullPointerException before any check. A name of
    	// exactly 28 characters is accepted and 29 is rejected, and the old value is kept when the
    	// call throws.
    	if (tableName.length() > MAX_TABLE_LENGTH ) {
    		String extraInfo = "Exception at setTableName. " 
    							+ tableName 
								+ " contains more than " 
								+ MAX_TABLE_LENGTH 
								+ " characters. " 
								+ this;
    		if (LOGGER.isEnabledFor(Level.ERROR)) {
    			LOGGER.error(extraInfo);
    		}
    		throw new ConfigurationException(new LocalizedMessage("CFG_INVALID_TAG", new Object[] { tableName, extraInfo }));        		    		
    	}
        this.tableName = tableName;
    }

    /**
     * Set the column name for the table
     * @param columnName
     * @throws ConfigurationException Logs and throws a CFG_INVALID_TAG error    	
     */
    public void setColumnName( String columnName) throws ConfigurationException {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setColumnName(String columnName = "+columnName + ")");
    	}
		// The limit is 8 characters, so a 9-character name throws CFG_INVALID_TAG and the old
		// value is kept. A null name fails with a NullPointerException instead.
		if (columnName.length() > MAX_COLUMN_LENGTH) {
			String extraInfo = "Exception at setColumnName. " 
								+ columnName 
								+ " contains more than " 
								+ MAX_COLUMN_LENGTH 
								+ " characters. " 
								+ this;
			if (LOGGER.isEnabledFor(Level.ERROR)) {
				LOGGER.error(extraInfo);
			}
    		throw new ConfigurationException(new LocalizedMessage("CFG_INVALID_TAG",new Object[] {columnName, extraInfo }));
    	}    	
		this.columnName = columnName;
    }
    
    /**
     * Set the package for the business object
     * @param packageName
     */
    public void setPackageName( String packageName) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setPackageName(String packageName = "+packageName + ")");
    	}
		this.packageName = packageName;
    }

    
    /**
     * Whether the Business Object is persistent (stored in the database) or remote.
     * Same as ObjectInformation.isPersistent
     * @param persistent boolean
     */
    public void setPersistent(boolean persistent) {
		if (LOGGER.isEnabledFor(Level.INFO)) {
			LOGGER.info("<<setPersistent(boolean persistent = " + persistent
					+ ")");
		}
		this.persistent = persistent;
	}    
    
	/**
	 * Unlike most setters here, this one and the next few setters do not log.
	 */
	public void setPublished(boolean published) {
		this.published = published;
	}

    /**
     * Set the inheritance of the parent class
     * @param parentClassInheritance
     */
    public void setParentClassInheritance(byte parentClassInheritance) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setParentClassInheritance(byte parentClassInheritance = " + parentClassInheritance + ")");
    	}
		this.parentClassInheritance = parentClassInheritance;
    }
  
    /**
     * set if this class is exportable to COM
     * @param oleExported
     */
    public void setOleExported(boolean oleExported) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setOleExported(boolean oleExported = "+oleExported + ")");
    	}
    	this.oleExported=oleExported;
    }
    
    /**
     * Set the version
     *
     * @param  version  The new version value
     */
    public void setVersion(String version) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setVersion(String version = " + version + ")");
    	}
        this.version = version;
    }

    /**
     * Set the description 
     *
     * @param  description  The new description value
     */
    public void setDescription(String description) {
    	if (LOGGER.isEnabledFor(Level.INFO)) {
    		LOGGER.info("<<setDecription(String description = " + description + ")");
    	}
        this.description = description;
    }

    /**
     * The flag is kept under the field name abstractClass, but getAbstract reads the same field.
     */
    public void setAbstract(boolean abstr) {
        abstractClass = abstr;
    }  
    
    /**
     * Whether the object supports the setMetaData() and getMetaData() method
     * @param metData
     */
    public void setMetaData( boolean metData) {
    	metadata = metData;
    }

    /**
     * Set partioned
     * @param partitioned
     */
    public void setPartitioned(boolean partitioned) {
        this.partitioned = partitioned;
    }

	/**
	 * Set flag indicating that this class has been migrated.
	 * 
	 * @param migrated
	 */
    public void setMigrated( boolean migrated ) {
    	this.migrated = migrated;
    }


	/**
	 * @return true if this is an internal object.
	 */
	public boolean isInternal() {
		return internal;
	}

	/**
	 * @param internal true if this will set the boProperties of a internal object.
	 */
	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	/**
	 * Set the interfacesImplements list
	 * @param interfacesImplementsStr
	 */
	public void setInterfacesImplements(String interfacesImplementsStr) {

		// Null, empty and blank input leave the list unchanged. Each call appends to the current
		// entries and never clears them, so calling it twice keeps both sets, duplicates included.
		if (interfacesImplementsStr != null && !interfacesImplementsStr.trim().equals("")) {
			// Whitespace and commas both act as separators and empty tokens are skipped. For
			// example, "A, B\tC" gives [A, B, C].
			StringTokenizer strTokenizer = new StringTokenizer(interfacesImplementsStr," \t\n\r\f,");
			while (strTokenizer.hasMoreTokens()) {
				String token = strTokenizer.nextToken();
		         interfacesImplements.add(token.trim());
			}
		}
	}
	
	/**
	 * @return List of interfacesImplements
	 */
	public List getInterfacesImplements() {
		// This returns the live internal list, so changes made by callers also change this object.
		return interfacesImplements;
	}	

    /**
     * add a modifier to the list
     * @param modifier the name of the modifier to add
     * @return boolean
     * @throws ConfigurationException
     */
    public boolean addModifier( String modifier) throws ConfigurationException {
        // Duplicates are refused, so the list keeps each modifier once. Adding "x" twice throws
        // CFG_MODIFIER_ALREADY_IN_BOPROPERTIES on the second call.
        if (!modifiers.contains(modifier))    		
    		return modifiers.add(modifier);
    	
  		String extraInfo = "Exception when trying to add an already existant modifier";    		
		LocalizedMessage localizedMessage = new LocalizedMessage ("CFG_MODIFIER_ALREADY_IN_BOPROPERTIES",
													new Object[] { modifier, name, extraInfo});
		if (LOGGER.isEnabledFor(Level.ERROR)) {
	        LOGGER.error(localizedMessage.getMessage());
		}
		throw new ConfigurationException (localizedMessage);    
    }
    
    /**
     * Return the table name prefixed by the package name
     * @return a string representing the table name prefixed by the package name
     */
    public String getFullClassName() {
    	// This joins the package name and the table name, not a class name. With package "p" and
    	// table "T" it gives "p.T". A null part is printed as "null".
    	return packageName + "." + tableName;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public  String toString() {
    	String sep = System.getProperty("line.separator");
    	// The dump starts from the superclass text and puts each field on its own line. The
    	// published, internal, interface and abstract flags are left out.
    	StringBuffer strb = new StringBuffer(super.toString());
    	
    	AppendIt.appendit(strb,sep + "parentClassId = ", Integer.toString(parentClassId));
		AppendIt.appendit(strb,sep + "classId = ", Integer.toString(classId));
		AppendIt.appendit(strb,sep + "uuid = ", uuid);
		AppendIt.appendit(strb,sep + "factoryUuid = ", factoryUuid);
		AppendIt.appendit(strb,sep + "exported = ", Boolean.toString(exported));
    	AppendIt.appendit(strb,sep + "tableName = ", tableName);
    	AppendIt.appendit(strb,sep + "columnName = ", columnName);
    	AppendIt.appendit(strb,sep + "packageName = ", packageName);
    	AppendIt.appendit(strb,sep + "persistent = ", Boolean.toString(persistent));   
		AppendIt.appendit(strb,sep + "parentClassInheritance = ", Byte.toString(parentClassInheritance));
    	AppendIt.appendit(strb,sep + "oleExported = ", Boolean.toString(oleExported));
    	AppendIt.appendit(strb,sep + "version = ", version);
    	AppendIt.appendit(strb,sep + "description = ", description);
    	AppendIt.appendit(strb,sep + "metadata = ", Boolean.toString(metadata));
		AppendIt.appendit(strb, sep + "partitioned = ", Boolean.toString(partitioned));
        AppendIt.appendit(strb, sep + "migrated = ", Boolean.toString(migrated));
        // The modifiers are printed last, after a separator.
        strb.append(sep);
    	PrintArrayList.print(strb,modifiers);    	
    	return strb.toString();
    }

    /**
     * Whether the object is partitioned
     * @return boolean
     */
    public boolean getPartitioned() {
        return partitioned;
    }

}
