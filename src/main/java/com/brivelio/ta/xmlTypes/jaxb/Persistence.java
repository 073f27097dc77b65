/*
 * Binds the persistence XML document to objects through JAXB: a root element holding a list of
 * persistence units, each with a description, a data source, jar-file and class lists, an optional
 * connection block, a locking policy from TALockPolicy and a set of name/value properties. Every
 * class here uses field access, so JAXB fills and reads the fields directly and the accessors
 * serve only Java callers. The list getters create their list on first call and return the live
 * list, so code that builds a document adds units, jars, classes and properties through those
 * getters, since no list setter exists.
 */
package com.brivelio.ta.xmlTypes.jaxb;

import java.math.BigInteger;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import com.brivelio.ta.xmlTypes.castor.types.TALockPolicy;

/**
 * The empty type name leaves the type anonymous in a generated schema; the element name and
 * namespace of the root come only from XmlRootElement.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder= {"persistenceUnit"})
@XmlRootElement(name="persistence",namespace="http://www.brivelio.com/XMLSchema/ta")
public class Persistence
{
    // required=true marks the element as mandatory in a generated schema; after unmarshalling, the
    // getter still turns a null field into an empty list.
    @XmlElement(name="persistence-unit", required=true)
    protected java.util.List<Persistence.PersistenceUnit>  persistenceUnit;
    
    // Never returns null: a null field is replaced once by a new ArrayList and that same object is
    // returned afterwards, so additions made through it become part of this document.
    public java.util.List<Persistence.PersistenceUnit> getPersistenceUnit()
    {
        if (this.persistenceUnit == null)
        {
            this.persistenceUnit = new ArrayList<Persistence.PersistenceUnit>();
        }
        return persistenceUnit;
    }
    
    
    
    /** 
     *  The persistence feature
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name="", propOrder= {"description","dataSource",
                                  "jarFile","clazz",
                                  "taConnection","lockingPolicy",
                                  "properties"})
    public static class PersistenceUnit
    {
        // Without an XmlElement annotation the element name is the field name, description, so
        // renaming this field changes the XML it maps to.
        protected String description;

        @XmlElement(name="data-source")
        protected String dataSource ;

        // Each jar-file element adds one string to this list, in document order; duplicates are
        // kept.
        @XmlElement(name="jar-file")
        protected java.util.List<String>  jarFile;

        // Named clazz because class is a reserved word in Java; the annotation maps it back to the
        // class element.
        @XmlElement(name="class")
        protected java.util.List<String>  clazz;

        @XmlElement(name="TaConnection")
        protected Persistence.PersistenceUnit.TaConnection  taConnection;

        // The element text is matched against the XmlEnumValue strings of TALockPolicy, such as
        // optimistic-pessimistic, not against the Java constant names.
        @XmlElement(name="LockingPolicy")
        protected TALockPolicy  lockingPolicy;

        // Unannotated, so it binds to an element named properties holding the nested property
        // elements.
        protected Persistence.PersistenceUnit.Properties  properties;

        // Read from an attribute of the persistence-unit element rather than a child element;
        // required=true applies to a generated schema.
        @XmlAttribute( required = true)
        protected String name;

        // Boxed so that a missing attribute stays null and can be told apart from an explicit
        // false.
        @XmlAttribute
        protected Boolean userPersistence;

        //"The description for the persistence unit"
        public String getDescription()
        {
            return description;
        }
        
        //"The description for the persistence unit"
        public void setDescription(String value)
        {
            this.description = value;
        }
        
        public String getDataSource()
        {
            return dataSource;
        }
        
        public void setDataSource(String value)
        {
            this.dataSource = value;
        }
        
        //" Fully qualified path names of jar files containing persistence classes that are to be added to the classloader."
        public java.util.List<String> getJarFile()
        {
            // Same lazy creation as getPersistenceUnit: the returned list is the live field, so
            // callers add jar paths to it directly.
            if (this.jarFile == null)
            {
                this.jarFile = new ArrayList<String>();
            }
            return jarFile;
        }

        //" Fully qualified class name of a persistence class."
        public java.util.List<String> getClazz()
        {
            if (this.clazz == null)
            {
                this.clazz = new ArrayList<String>();
            }
            return clazz;
        }
        
        //"Default Proprietary Connection"
        public Persistence.PersistenceUnit.TaConnection getTaConnection()
        {
            return taConnection;
        }
        
        //"Default Proprietary Connection"
        public void setTaConnection(Persistence.PersistenceUnit.TaConnection value)
        {
            this.taConnection = value;
        }

        // "Optimistic vs Pessimistic Locking strategy On or Off"
        public TALockPolicy getLockingPolicy()
        {
            return lockingPolicy;
        }
        
        // "Optimistic vs Pessimistic Locking strategy On or Off"
        public void setLockingPolicy(TALockPolicy value)
        {
            this.lockingPolicy = value;
        }
        
        public Persistence.PersistenceUnit.Properties getProperties()
        {
            return properties;
        }
        
        public void setProperties(Persistence.PersistenceUnit.Properties value)
        {
            this.properties = value;
        }
        
        public String getName()
        {
            return name;
        }
        
        public void setName(String value)
        {
            this.name = value;
        }
        
        // A missing attribute (null) reads as false; otherwise the Boolean is unboxed, so
        // setUserPersistence(null) also reads as false.
        public boolean isUserPersistence()
        {
            if (userPersistence == null) return false;
            return userPersistence;
        }
        
        public void setUserPersistence(Boolean value)
        {
            this.userPersistence = value;
        }
        
        
        // Wrapper type for the properties element, whose only content is a sequence of property
        // children.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name="",propOrder = {"property"})
        public static class Properties
        {
            // Bound to repeated elements named property, from the field name; order and duplicate
            // names are kept as they appear.
            protected java.util.List<Persistence.PersistenceUnit.Properties.Property>  property;
            
            public java.util.List<Persistence.PersistenceUnit.Properties.Property> getProperty()
            {
                if (this.property == null)
                {
                    this.property = new ArrayList<Persistence.PersistenceUnit.Properties.Property>();
                }
                return property;
            }
            
            
            
            // Both name and value are attributes of an empty property element, so the element has
            // no text content.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name="")
            public static class Property
            {  
                @XmlAttribute( required = true)
                protected String name;

                @XmlAttribute( required = true)
                protected String value;

                public String getName()
                {
                    return name;
                }

                public void setName(String value)
                {
                    this.name = value;
                }

                public String getValue()
                {
                    return value;
                }
                public void setValue(String value)
                {
                    this.value = value;
                }
            }
        }
        
        
        
        // propOrder lists field names, not element names, and fixes the order of child elements
        // when marshalling, from Description through JNDIName.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType( name="", propOrder = {"description",
                                        "url",
                                        "driver",
                                        "user",
                            			"password",
                            			"connectionPoolSize",
                            			"connectionRetryInterval",
                            			"lockTimeout",
                            			"deadlockRetryNo",
                            			"authentication",
                                        "isolationLevel",
                            			"databasePlatform",
                            			"jndiName"   } )
        public static class TaConnection
        {
        	@XmlElement(name="Description")
            protected String description;
        	
            @XmlElement(name="URL")
            protected String url;
            
            @XmlElement(name="Driver")
            protected String driver;
            
            // CollapsedStringAdapter trims leading and trailing whitespace and folds inner
            // whitespace runs to a single space on unmarshalling, so "  app   user " becomes "app
            // user"; NCName is the type declared in a generated schema.
            @XmlElement(name="User")
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            @XmlSchemaType(name="NCName")
            protected String user;
            
         	@XmlElement(name="Password")
            protected String password;
            
            // Integer settings use BigInteger, so no size limit applies when parsing and each is
            // null when its element is absent.
            @XmlElement(name="ConnectionPoolSize")
            protected BigInteger connectionPoolSize;
            
            @XmlElement(name="ConnectionRetryInterval")
            protected BigInteger connectionRetryInterval;
            
            @XmlElement(name="LockTimeout")
            protected BigInteger lockTimeout;
            
            // The default of 0 is declared for the generated schema; the field itself starts null,
            // so the getter returns null until a value is read or set.
            @XmlElement(name="DeadlockRetryNo", defaultValue="0")
            protected BigInteger deadlockRetryNo;
            
            @XmlElement(name="Authentication")
            protected String authentication;
            
            @XmlElement(name="IsolationLevel")
            protected DBIsolationLevels  isolationLevel;
            
            @XmlElement(name="DatabasePlatform")
            protected DBPlatform  databasePlatform;
            
            @XmlElement(name="JNDIName")
            protected String jndiName;
            
            public String getDescription()
            {
				return description;
			}

			public void setDescription(String value)
			{
                this.description = value;
			}

			// The accessor is spelled getURL while the field is url; with field access JAXB binds
			// through the field name, so the spelling of the accessor does not affect the XML.
			public String getURL()
            {
                return url;
            }

            public void setURL(String value)
            {
                this.url = value;
            }

            public String getDriver()
            {
                return driver;
            }

            public void setDriver(String value)
            {
                this.driver = value;
            }

            public String getUser()
            {
                return user;
            }

            public void setUser(String value)
            {
                this.user = value;
            }

            public String getPassword()
            {
                return password;
            }

            public void setPassword(String value)
            {
                this.password = value;
            }

            public BigInteger getConnectionPoolSize()
            {
                return connectionPoolSize;
            }

            public void setConnectionPoolSize(BigInteger value)
            {
                this.connectionPoolSize = value;
            }

            public BigInteger getConnectionRetryInterval()
            {
                return connectionRetryInterval;
            }
            public void setConnectionRetryInterval(BigInteger value)
            {
                this.connectionRetryInterval = value;
            }

            public BigInteger getLockTimeout()
            {
                return lockTimeout;
            }

            public void setLockTimeout(BigInteger value)
            {
                this.lockTimeout = value;
            }

            public BigInteger getDeadlockRetryNo()
            {
                // May return null, as described on the field; callers that need a number must
                // handle that case.
                return deadlockRetryNo;
            }
            
            public void setDeadlockRetryNo(BigInteger value)
            {
                this.deadlockRetryNo = value;
            }

            public String getAuthentication()
            {
                return authentication;
            }
            
            public void setAuthentication(String value)
            {
                this.authentication = value;
            }

            public DBIsolationLevels getIsolationLevel()
            {
                return isolationLevel;
            }
            public void setIsolationLevel(DBIsolationLevels value)
            {
                this.isolationLevel = value;
            }

            public DBPlatform getDatabasePlatform()
            {
                return databasePlatform;
            }

            public void setDatabasePlatform(DBPlatform value)
            {
                this.databasePlatform = value;
            }

            // Like getURL, the accessor spelling differs from the field jndiName, which JAXB uses
            // through propOrder and the JNDIName element name.
            public String getJNDIName()
			{
				return jndiName;
			}
            public void setJNDIName(String value)
            {
            	this.jndiName = value;
            }
        }   
    }
}
