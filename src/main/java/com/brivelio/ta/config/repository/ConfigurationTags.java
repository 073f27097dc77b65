package com.brivelio.ta.config.repository;

/**
 * Defines XML Element Tags used in the TA Configuration repository.
 * 
 */
public interface ConfigurationTags {
	/** Application Tag. */
	public final static String TAG_APPLICATION = "Application";
	/** Description Tag. */
	public final static String TAG_DESCRIPTION = "Description";
	/** Inlude Category Tag. */
	public final static String TAG_INCLUDECATEGORY = "IncludeCategories";
	// XML attribute name defines.
	/**
	 * XML Schema location attribute name.
	 */
	public final static String ATTRIB_SCHEMALOCATION = "xsi:schemaLocation";
	/** Type Attrib. */
	public final static String ATTRIB_TYPE = "type";
	/** Name Attrib. */
	public final static String ATTRIB_NAME = "name";
	/** Override Attrib. */
	public final static String ATTRIB_OVERRIDE = "override";
	/** Locking Policy Attrib. */
	public final static String ATTRIB_LOCKPOLICY = "lockingpolicy";
	/** Application Category Tag. */
	public final static String TAG_APPLICATIONCATEGORY = "ApplicationCategory";
	/** Service Tag. */
	public final static String TAG_SERVICE = "Service";
	/** User Persitence Resource Tag. */
	public final static String TAG_USERPERSRESOURCE = "UserPersistence";
	/** Global Catagory Tag */
	public final static String TAG_GCATEGORY = "GlobalCategories";
	/** Category Tag */
	public final static String TAG_CATEGORY = "Category";
	/** Property Tag */
	public final static String TAG_PROPERTY = "Property";
	/** URL Tag */
	public final static String TAG_URL = "URL";
	/** String Tag */
	public final static String TAG_STRING = "String";
	/** Integer Tag */
	public final static String TAG_INTEGER = "Integer";
	/** Boolean Tag */
	public final static String TAG_BOOLEAN = "Boolean";
	/** Long Tag */
	public final static String TAG_LONG = "Long";
	/** Short Tag */
	public final static String TAG_SHORT = "Short";
	/** Byte Tag */
	public final static String TAG_BYTE = "Byte";
	/** Float Tag */
	public final static String TAG_FLOAT = "Float";
	/** Double Tag */
	public final static String TAG_DOUBLE = "Double";
	/** Character Tag */
	public final static String TAG_CHAR = "Character";
	/** Model Association Tag */
	public final static String TAG_MODELASSOCIATIONDEF = "ModelAssociationDefinition";
	/** Class Information Tag */
	public final static String TAG_CLASSINFORMATION = "ClassInformation";
	/** Model Association Tag */
	public final static String TAG_MODELASSOCIATION = "ModelAssociation";
	/** Model Name Tag */
	public final static String TAG_MODELNAME = "ModelName";
	/** Model Tag */
	public final static String TAG_MODEL = "Model";
	/** Persistant Tag */
	public final static String TAG_PERSISTENCE = "Persistence";
	/** Persistant Local Storage Tag */
	public final static String TAG_PERSISTENCELOCAL = "Local";
	/** Persistant Orbix 2000 Storage Tag */
	public final static String TAG_PERSISTENCEO2K = "Orbix2000";
	/** Persistant EJB Storage Tag */
	public final static String TAG_PERSISTENCEEJB = "EJB";
	/** Persistant MDB Storage Tag */
	public final static String TAG_PERSISTENCEMDB = "MDB";
	/** Locking Policy Tag */
	public final static String TAG_LOCKINGPOLICY = "LockingPolicy";
	/** Server Name Tag */
	public final static String TAG_SERVER = "Server";
	/** Client Name Tag */
	public final static String TAG_CLIENT = "Client";
	/** Local Name Tag */
	public final static String TAG_LOCAL = "Local";
	/** Resource Reference Tag */
	public final static String TAG_RESOURCEREF = "ResourceRef";

	/** Model Reference Attribute Tag */
	public final static String ATTRIBUTE_MODELKEY = "ModelAssociationKey";

	/** EJB Lookup Name Attribute */
	public final static String ATTRIBUTE_LOOKUP = "LookupName";

	/** Classname for persistence storage defintions */
	public final static String CLASS_PERSISTENCE = "com.brivelio.ta.repository.Persistence";

	/** Classname for model relationsips defintions */
	public final static String CLASS_MODELASSOCIATION = "com.brivelio.ta.repository.ModelAssociation";

	// XML element names.

	/** Resource Ref Group Tag */
	public final static String TAG_RESOURCEDEF = "ResourcesDefinitions";
	/** Persistence Resource Tag */
	public final static String TAG_PERSRESOURCE = "PersistenceResource";
	/** Resource Tag */
	public final static String TAG_RESOURCE = "Resource";
	/** JDBC Driver Name Tag */
	public final static String TAG_DRIVER = "Driver";
	/** JNDI Lookup Tag */
	public final static String TAG_JNDI = "JNDIName";
	/** Userid used to access resource Tag */
	public final static String TAG_USER = "User";
	/** Password used to access resource Tag */
	public final static String TAG_PASSWORD = "Password";
	/** JDBC onnection Pool Size Tag */
	public final static String TAG_CPOOLSIZE = "ConnectionPoolSize";
	/** Connection Retry Period Tag */
	public final static String TAG_CRETRVINTERVAL = "ConnectionRetryInterval";
	/** Deadlock retry count */
	public final static String TAG_DEADLOCK_RETRY_NO = "DeadlockRetryNo";
	/** Lock-Timeout Tag */
	public final static String TAG_LOCKTIMEOUT = "LockTimeout";
	/** Authentication Identity Tag */
	public final static String TAG_AUTHENT = "Authentication";
	/** Repository Guaranteed Isolation Level */
	public final static String TAG_ISOLATION_LEVEL = "IsolationLevel";
	/** Datbase Platform */
	public final static String TAG_DATABASE_PLATFORM = "DatabasePlatform";

	/** Key Attribute Tag */
	public final static String ATTRIB_KEY = "Key";

	/** Services Definitions Tag */
	public final static String TAG_SERVICEDEF = "ServiceDefinitions";
	/** Services Tag */
	public final static String TAG_SERVICES = "Services";
	/** Type of Service Tag */
	public final static String TAG_SERVICETYPE = "ServiceType";
	/** Orbix2000 Service Type Tag */
	public final static String TAG_ORBIX2000 = "Orbix2000";
	/** Provider Name Type Tag */
	public final static String TAG_PROVIDERTYPE = "ProviderType";
	/** Service Lookup Name Tag */
	public final static String TAG_LOOKUPNAME = "LookupName";
	/** EJB Service Type Tag */
	public final static String TAG_EJB = "EJB";
	/** SOAP Service Type Tag */
	public final static String TAG_SOAP = "SOAP";
	/** MDB Service Type Tag */
	public final static String TAG_MDB = "MDB";
	/** Request JMS Queue Tag */
	public final static String TAG_REQUESTQUEUE = "RequestQueue";
	/** Response JMS Queue Tag */
	public final static String TAG_RESPONSEQUEUE = "ResponseQueue";
	/** Asynch Request/Response Name Tag */
	public final static String TAG_ASYNCHMESG = "AsynchMesg";
	/** SOAP Service Method Override Description Tag */
	public final static String TAG_METHODOVERRIDE = "MethodOverride";
	/** SOAP Service Method Name Tag */
	public final static String TAG_METHODNAME = "Name";
	/** SOAP Service EndPoint URL Name Tag */
	public final static String TAG_ENDPOINT = "EndPoint";
	/**
	 * Service configuration tags
	 */
	// Send original request with fault message ?
	public final static String TAG_SENDREQWITHFAULT = "SendOriginalRequestWithFault";

	/** SOAP Service Instance ID Name Tag */
	public final static String ATTRIBUTE_INSTANCE = "instance";
	/** Service Proprietary Message Support Flag */
	public final static String TAG_SUPPORTTEXT = "ProprietaryMsgSupport";

	/**
	 * These lower-case values differ from TAG_SERVER, TAG_CLIENT and TAG_LOCAL, which are
	 * capitalised, so the two sets are not interchangeable in case-sensitive comparisons.
	 */
	public final static String TAG_PROVIDERSERVER = "server";
	public final static String TAG_PROVIDERCLIENT = "client";
	public final static String TAG_PROVIDERLOCAL = "local";

}
