/*
 * Reads the DocumentManagementSystem category from the application Config once, on the first
 * getInstance() call, and keeps the result for the life of the class. init() copies most values
 * into instance fields, but puts the web-folder limits and flags and the two parsed token lists
 * into static fields. The two setup methods split the comma-separated URL character and
 * ignore-name settings into those static lists, so each must run after its source string has been
 * assigned. When the category is missing, init() assigns nothing, the fields keep their
 * initializers, and the two list getters return null.
 */
package com.brivelio.ta.dms.config;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.dms.external.DMSException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.StringArrayList;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Holds the settings of the DocumentManagementSystem configuration category as one shared
 * instance. Each value falls back to a default when its property is absent. init() reads the
 * configuration once, and the getters only return what it stored (see getBrivelioDMSStorageLocation
 * for the one exception).
 */
public class DMSConfigManager {
	
	private static final Logger LOGGER = Logger.getLogger(DMSConfigManager.class);

	/**
	 * Message key for the DMSException raised when a required setting is absent; the two detail
	 * strings passed with it name the missing property and its context.
	 */
	private static final String DMS_EX_REQUIRED_CONFIG_MISSING = "DMS_EX_REQUIRED_CONFIG_MISSING";
	
	/**
	 * Category looked up in Config by init(); every property name constant below is read from this
	 * one category.
	 */
	public static final String DMS_CONFIG_CATEGORY = "DocumentManagementSystem";
	public static final String WEBDAV_CONTEXT_ROOT = "WebDAV_Context_Root";
	public static final String WEBDAV_ERROR_PAGE = "WebDAV_Error_Page";
	public static final String BRIVELIO_DMS_WEBFOLDER_EDITABLE = "Brivelio_DMS_WebFolder_Editable";
	public static final String WEBDAV_TO_THIRDPARTY_DMS = "WebDAV_To_ThirdParty_DMS";
	public static final String WEBDAV_INVALID_URL_CHARS = "WebDAV_Invalid_URL_Chars";
	public static final String WEBDAV_INVALID_IGNORE_URLS = "WebDAV_Invalid_Ignore_URLs";
	public static final String PLUGIN_IMPL_BRIVELIO_DMS = "Plugin_Impl_Brivelio_DMS";
	public static final String PLUGIN_IMPL_THIRDPARTY_DMS = "Plugin_Impl_ThirdParty_DMS";
	public static final String DMS_SECURITY_MANAGER_IMPL = "DMS_Security_Manager_Impl";
	public static final String WEBDAV_RESOURCE_FACTORY_IMPL ="WebDAV_Resource_Factory_Impl";
	public static final String LOCKTIMEOUT_BRIVELIO_DMS = "LockTimeout_Brivelio_DMS";
	public static final String BRIVELIO_DMS_STORAGE_LOCATION = "Brivelio_DMS_Storage_Location";
	public static final String DMS_VIEWER_URL = "DMS_Viewer_URL";
	public static final String DMS_VIEWER_WINDOW_NAME = "DMS_Viewer_WindowName";
	public static final String WORK_SUBJECT_IS_CASE_ID = "Work_Subject_Is_Case_ID";
	public static final String DMS_VIEWER_PAGE_MAPPING_NAME = "DMS_Viewer_Page_Mapping_Name";
	public static final String EDIT_NEW_WORD_DOCUMENT_IN_THIRD_PARTY_DMS = "Edit_New_Word_Document_In_Third_Party_DMS";
	public static final String ALLOW_EDIT_BRIVELIO_PROPERTIES_FOR_THIRD_PARTY_DMS = "Allow_Edit_BRIVELIO_Properties_For_Third_Party_DMS";
	
    public static final String DOCUMENT_NAMING_POLICY_USE_YEAR_FOLDER = "Document_Naming_Policy_Use_Year_Folder";
    public static final String DOCUMENT_NAMING_POLICY_USE_MONTH_FOLDER = "Document_Naming_Policy_Use_Month_Folder";
    public static final String DOCUMENT_NAMING_POLICY_USE_DAY_FOLDER = "Document_Naming_Policy_Use_Day_Folder";
    public static final String DOCUMENT_NAMING_POLICY_USE_RANDOM_SUB_FOLDER = "Document_Naming_Policy_Use_Random_Sub_Folder";
    public static final String DOCUMENT_NAMING_POLICY_MAX_RANDOM_SUB_FOLDER = "Document_Naming_Policy_Max_Random_Sub_Folder";
    public static final String DOCUMENT_NAMING_POLICY_CLASS_NAME = "Document_Naming_Policy_Class_Name";
	
	/**
	 * Placeholder text that getBrivelioDMSStorageLocation rejects just like null or empty, so an
	 * unedited template value still counts as missing.
	 */
	public static final String DEFAULT_VALUE_IN_BRIVELIO_PROPERTIES = "<Path to BRIVELIO DMS Storage Location>";
	/**
	 * Already starts with a slash, whereas a configured value has one prepended by init(), so both
	 * forms reach callers as an absolute path.
	 */
	public static final String DEFAULT_WEBDAV_CONTEXT_ROOT = "/webdocs";
	public static final String DEFAULT_WEBDAV_ERROR_PAGE = "/util/webdaverrorpage.jsp";
	public static final String DEFAULT_WEBDAV_INVALID_URL_CHARS = "";
	/**
	 * These seven names are always kept; a configured WebDAV_Invalid_Ignore_URLs value is appended
	 * to them, not substituted for them.
	 */
	public static final String DEFAULT_WEBDAV_INVALID_IGNORE_URLS = "desktop.ini,thumbs.db,autorun.inf,foo,.svn,.dot,errorpage.jsp";
	public static final boolean DEFAULT_BRIVELIO_DMS_WEBFOLDER_EDITABLE = false;
	public static final boolean DEFAULT_WEBDAV_TO_THIRDPARTY_DMS = false;
	public static final String DEFAULT_PLUGIN_IMPL_BRIVELIO_DMS_CLASSNAME = "com.brivelio.integration.dms.internal.BrivelioDMS";
	/**
	 * Null means no third-party plugin class unless the property is set, so callers of
	 * getPluginImplThirdPartyDMSClassname must allow for null.
	 */
	public static final String DEFAULT_PLUGIN_IMPL_THIRDPARTY_DMS_CLASSNAME = null;
	public static final long DEFAULT_LOCK_TIMEOUT_BRIVELIO_DMS = 120;
	public static final String DEFAULT_DMS_SECURITY_MANAGER_IMPL_CLASSNAME = "com.brivelio.integration.dms.security.DMSSecurityManagerImpl";
	private static final String DEFAULT_WEBDAV_RESOURCE_FACTORY_IMPL = "com.brivelio.integration.dms.webdav.resources.WebDAVResourceFactoryImpl";
	private static final boolean DEFAULT_WORK_SUBJECT_IS_CASE_ID = false;
	private static final String DEFAULT_DMS_VIEWER_PAGE_MAPPING_NAME = "OPEN_SHAREPOINT_IMAGE_DOC";
	private static final boolean DEFAULT_EDIT_NEW_WORD_DOCUMENT_IN_THIRD_PARTY_DMS = false;
	private static final boolean DEFAULT_ALLOW_EDIT_BRIVELIO_PROPERTIES_FOR_THIRD_PARTY_DMS = false;
	
    public static final boolean DEFAULT_DOCUMENT_NAMING_POLICY_USE_YEAR_FOLDER = true;
    public static final boolean DEFAULT_DOCUMENT_NAMING_POLICY_USE_MONTH_FOLDER = true;
    public static final boolean DEFAULT_DOCUMENT_NAMING_POLICY_USE_DAY_FOLDER = true;
    public static final boolean DEFAULT_DOCUMENT_NAMING_POLICY_USE_RANDOM_SUB_FOLDER = false;
    /**
     * Also used when a configured value is below 1; see the check in init().
     */
    public static final int DEFAULT_DOCUMENT_NAMING_POLICY_MAX_RANDOM_SUB_FOLDER = 100;
    public static final String DEFAULT_DOCUMENT_NAMING_POLICY_CLASS_NAME = "com.brivelio.integration.dms.namingpolicy.internal.BrivelioDMSDocumentNamingPolicy";
    
    /**
     * Neither property has a default; their fields stay null unless the category sets them.
     */
    public final static String BRIVELIO_DMS_S3_BUCKET          = "Brivelio_DMS_S3_Bucket";
    public final static String BRIVELIO_DMS_KMS_KEY          = "Brivelio_DMS_KMS_Key";
	
	/**
	 * Created and initialised only inside the synchronized getInstance(), so init() runs at most
	 * once per class load.
	 */
	private static DMSConfigManager instance = null;
	
	private String webDAVContextRoot = DEFAULT_WEBDAV_CONTEXT_ROOT;
	private String webDAVErrorPage = DEFAULT_WEBDAV_ERROR_PAGE;
	private String webDAVInvalidURLChars = DEFAULT_WEBDAV_INVALID_URL_CHARS;
	/**
	 * Static and built at most once because its setup method does nothing when the list already
	 * exists; it stays null if init() never reaches the setup call.
	 */
	private static StringArrayList webDAVInvalidURLCharsList = null;
    /**
     * Split on commas, this gives nine entries: backslash, a single space, slash, ampersand,
     * question mark, double quote, single quote, pipe and hash.
     */
    private static final String DEFAULT_WEBDAV_INVALID_CHARS = "\\, ,/,&,?,\",\',|,#";
    private String webDAVInvalidIgnoreURLs = DEFAULT_WEBDAV_INVALID_IGNORE_URLS;
    private static StringArrayList webDAVInvalidIgnoreURLsList = null;
	private String pluginImplBrivelioDMSClassname = DEFAULT_PLUGIN_IMPL_BRIVELIO_DMS_CLASSNAME;
	private String pluginImplThirdPartyDMSClassname = DEFAULT_PLUGIN_IMPL_THIRDPARTY_DMS_CLASSNAME;
	private String dmsSecurityManagerClassname = DEFAULT_DMS_SECURITY_MANAGER_IMPL_CLASSNAME;
	private String webDAVResourceFactoryImplClassname = DEFAULT_WEBDAV_RESOURCE_FACTORY_IMPL;
	private boolean brivelioDMSWebFolderEditable = DEFAULT_BRIVELIO_DMS_WEBFOLDER_EDITABLE;
	private boolean webDAVToThirdPartyDMS = DEFAULT_WEBDAV_TO_THIRDPARTY_DMS;
	private long lockTimeoutBrivelioDMS = DEFAULT_LOCK_TIMEOUT_BRIVELIO_DMS;
	/**
	 * Null until init() finds the property; this null is what makes getBrivelioDMSStorageLocation
	 * and getDMSViewerURL throw.
	 */
	private String brivelioDMSStorageLocation = null;
	private String dmsViewerURL = null;
	/**
	 * Empty string rather than null, both here and as the fallback in init(), so callers get a
	 * non-null window name.
	 */
	private String dmsViewerWindowName = "";
	private boolean workSubjectIsCaseID = DEFAULT_WORK_SUBJECT_IS_CASE_ID;
	private String dmsViewerPageMappingName = DEFAULT_DMS_VIEWER_PAGE_MAPPING_NAME;
	private boolean editNewWordDocumentInThirdPartyDMS = DEFAULT_EDIT_NEW_WORD_DOCUMENT_IN_THIRD_PARTY_DMS;
	private boolean allowEditBRIVELIOPropertiesForThirdPartyDMS = DEFAULT_ALLOW_EDIT_BRIVELIO_PROPERTIES_FOR_THIRD_PARTY_DMS;
	
	private boolean documentNamingPolicyUseYearFolder = DEFAULT_DOCUMENT_NAMING_POLICY_USE_YEAR_FOLDER;
	private boolean documentNamingPolicyUseMonthFolder = DEFAULT_DOCUMENT_NAMING_POLICY_USE_MONTH_FOLDER;
	private boolean documentNamingPolicyUseDayFolder = DEFAULT_DOCUMENT_NAMING_POLICY_USE_DAY_FOLDER;
	/**
	 * These three naming-policy fields are public, so other code may reassign them after init();
	 * their getters return whatever value they hold at the time of the call.
	 */
	public boolean documentNamingPolicyUseRandomSubFolder = DEFAULT_DOCUMENT_NAMING_POLICY_USE_RANDOM_SUB_FOLDER;
	public int documentNamingPolicyMaxRandomSubFolder = DEFAULT_DOCUMENT_NAMING_POLICY_MAX_RANDOM_SUB_FOLDER;
	public String documentNamingPolicyClassName = DEFAULT_DOCUMENT_NAMING_POLICY_CLASS_NAME;
    private String brivelioDMSS3BucketName = null;
    private String brivelioDMSKMSKey = null;
    
    // WebDAV web folder mapping parameters
    public static final String DMS_WEB_FOLDER_MAPPING = "WebDAV_WebFolder_Mapping";
    /**
     * Stays null when WebDAV_WebFolder_Mapping is not configured; no default is provided.
     */
    private String dmsWebFolderMappingURL = null;
    
    private static final String FORWARD_SLASH = "/";
    
	/**
	 * Static, with initializers that act as defaults: init() falls back to the field's current
	 * value, which is still the initializer because init() runs only once.
	 */
	private static int WEBDAV_WEBFOLDER_MAXNUMBER_CASES_FOR_MYCASES = 100;
	private static int WEBDAV_WEBFOLDER_MAXNUMBER_DOCS = 100;
	private static boolean WEBDAV_WEBFOLDER_CASE_INCLUDES_SUBCASES = true;
	private static boolean WEBDAV_WEBFOLDER_CASE_INCLUDES_INVOICES = true;
	private static boolean WEBDAV_WEBFOLDERS_CASE_SHOWS_ALL_DOCS = true;
    private static boolean WEBDAV_WEBFOLDERS_SHOW_ARCHIVED_DOCS = false;
    private static boolean WEBDAV_LOCK_INCLUDES_USER_DOMAIN = false;
	
	/**
	 * Private so that instances come only from getInstance(), which also runs init().
	 */
	private DMSConfigManager() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>DMSConfigManager()");
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances or run init() twice.
	 * Configuration changes made after the first call are not seen, because init() is never run
	 * again.
	 */
	public static synchronized DMSConfigManager getInstance() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getInstance()");
		}
		
		// Lazy creation: the Config category is read on the first call, not when the class loads.
		if (instance == null) {
			instance = new DMSConfigManager();
			instance.init();
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getInstance(), return = " + instance);
		}
		return instance;
	}
	
	/**
	 * Assigns every field from the category, each with the same shape: use the property when it is
	 * present, otherwise the default. Properties are looked up again for each read rather than
	 * cached in locals.
	 */
	private void init() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>init()");
		}
		
		// Check to see if the configuration category exists
		Category category = Config.getInstance().getApplicationCategory(DMS_CONFIG_CATEGORY);
		
		// A missing category skips every assignment, so all fields keep their initializers and the
		// static lists are never built.
		if(category!=null){
			Property webDAVContext = category.getProperty(WEBDAV_CONTEXT_ROOT);
			// Prepends a slash to the configured text; for example, docs becomes /docs.
			webDAVContextRoot = webDAVContext!=null?
					FORWARD_SLASH + webDAVContext.getString(): DEFAULT_WEBDAV_CONTEXT_ROOT;

			webDAVErrorPage = category.getProperty(WEBDAV_ERROR_PAGE)!=null?
					category.getProperty(WEBDAV_ERROR_PAGE).getString(): DEFAULT_WEBDAV_ERROR_PAGE;
			// Must be assigned before the next call, because setupWebDAVInvalidURLCharsList reads
			// this field to decide what to append.
			webDAVInvalidURLChars = category.getProperty(WEBDAV_INVALID_URL_CHARS)!=null?
					category.getProperty(WEBDAV_INVALID_URL_CHARS).getString(): DEFAULT_WEBDAV_INVALID_URL_CHARS;
			setupWebDAVInvalidURLCharsList();
			// The configured value is appended to the defaults after a comma; for example, a.tmp
			// gives the seven default names followed by a.tmp.
			webDAVInvalidIgnoreURLs = category.getProperty(WEBDAV_INVALID_IGNORE_URLS)!=null?
					DEFAULT_WEBDAV_INVALID_IGNORE_URLS + "," + category.getProperty(WEBDAV_INVALID_IGNORE_URLS).getString() : DEFAULT_WEBDAV_INVALID_IGNORE_URLS;
			// Runs after the line above so that it tokenizes the combined string; when the
			// category is missing this call is skipped and the list stays null.
			setupWebDAVInvalidIgnoreURLsList();
			brivelioDMSWebFolderEditable = category.getProperty(BRIVELIO_DMS_WEBFOLDER_EDITABLE)!=null?
					category.getProperty(BRIVELIO_DMS_WEBFOLDER_EDITABLE).getBoolean(): DEFAULT_BRIVELIO_DMS_WEBFOLDER_EDITABLE;
			webDAVToThirdPartyDMS = category.getProperty(WEBDAV_TO_THIRDPARTY_DMS)!=null?
					category.getProperty(WEBDAV_TO_THIRDPARTY_DMS).getBoolean(): DEFAULT_WEBDAV_TO_THIRDPARTY_DMS;
			pluginImplBrivelioDMSClassname = category.getProperty(PLUGIN_IMPL_BRIVELIO_DMS)!=null?
					category.getProperty(PLUGIN_IMPL_BRIVELIO_DMS).getString(): DEFAULT_PLUGIN_IMPL_BRIVELIO_DMS_CLASSNAME;
			pluginImplThirdPartyDMSClassname = category.getProperty(PLUGIN_IMPL_THIRDPARTY_DMS)!=null?
					category.getProperty(PLUGIN_IMPL_THIRDPARTY_DMS).getString(): DEFAULT_PLUGIN_IMPL_THIRDPARTY_DMS_CLASSNAME;
			dmsSecurityManagerClassname = category.getProperty(DMS_SECURITY_MANAGER_IMPL)!=null?
					category.getProperty(DMS_SECURITY_MANAGER_IMPL).getString(): DEFAULT_DMS_SECURITY_MANAGER_IMPL_CLASSNAME;
			webDAVResourceFactoryImplClassname = category.getProperty(WEBDAV_RESOURCE_FACTORY_IMPL)!=null?
					category.getProperty(WEBDAV_RESOURCE_FACTORY_IMPL).getString(): DEFAULT_WEBDAV_RESOURCE_FACTORY_IMPL;
			// Read with getLong; the fallback is 120 in the same unit as the configured value.
			lockTimeoutBrivelioDMS = category.getProperty(LOCKTIMEOUT_BRIVELIO_DMS)!=null?
					category.getProperty(LOCKTIMEOUT_BRIVELIO_DMS).getLong(): DEFAULT_LOCK_TIMEOUT_BRIVELIO_DMS;
			// Stays null when absent. getBrivelioDMSStorageLocation and getDMSViewerURL then throw
			// instead of returning a value.
			brivelioDMSStorageLocation = category.getProperty(BRIVELIO_DMS_STORAGE_LOCATION)!=null?
					category.getProperty(BRIVELIO_DMS_STORAGE_LOCATION).getString(): null;
			// No default here: when the property is absent getDMSViewerURL can return null even
			// after passing its storage-location check.
			dmsViewerURL = category.getProperty(DMS_VIEWER_URL)!=null?
					category.getProperty(DMS_VIEWER_URL).getString(): null;
			dmsViewerWindowName = category.getProperty(DMS_VIEWER_WINDOW_NAME)!=null?
					category.getProperty(DMS_VIEWER_WINDOW_NAME).getString(): "";
			dmsViewerPageMappingName = category.getProperty(DMS_VIEWER_PAGE_MAPPING_NAME)!=null?
					category.getProperty(DMS_VIEWER_PAGE_MAPPING_NAME).getString(): DEFAULT_DMS_VIEWER_PAGE_MAPPING_NAME;
			workSubjectIsCaseID = category.getProperty(WORK_SUBJECT_IS_CASE_ID)!=null?
					category.getProperty(WORK_SUBJECT_IS_CASE_ID).getBoolean(): DEFAULT_WORK_SUBJECT_IS_CASE_ID;
			editNewWordDocumentInThirdPartyDMS = category.getProperty(EDIT_NEW_WORD_DOCUMENT_IN_THIRD_PARTY_DMS)!=null?
					category.getProperty(EDIT_NEW_WORD_DOCUMENT_IN_THIRD_PARTY_DMS).getBoolean(): DEFAULT_EDIT_NEW_WORD_DOCUMENT_IN_THIRD_PARTY_DMS;
			allowEditBRIVELIOPropertiesForThirdPartyDMS = category.getProperty(ALLOW_EDIT_BRIVELIO_PROPERTIES_FOR_THIRD_PARTY_DMS)!=null?
			        category.getProperty(ALLOW_EDIT_BRIVELIO_PROPERTIES_FOR_THIRD_PARTY_DMS).getBoolean(): DEFAULT_ALLOW_EDIT_BRIVELIO_PROPERTIES_FOR_THIRD_PARTY_DMS;
			
			documentNamingPolicyUseYearFolder = category.getProperty(DOCUMENT_NAMING_POLICY_USE_YEAR_FOLDER)!=null?
			        category.getProperty(DOCUMENT_NAMING_POLICY_USE_YEAR_FOLDER).getBoolean(): DEFAULT_DOCUMENT_NAMING_POLICY_USE_YEAR_FOLDER;
			documentNamingPolicyUseMonthFolder = category.getProperty(DOCUMENT_NAMING_POLICY_USE_MONTH_FOLDER)!=null?
			        category.getProperty(DOCUMENT_NAMING_POLICY_USE_MONTH_FOLDER).getBoolean(): DEFAULT_DOCUMENT_NAMING_POLICY_USE_MONTH_FOLDER;
			documentNamingPolicyUseDayFolder = category.getProperty(DOCUMENT_NAMING_POLICY_USE_DAY_FOLDER)!=null?
			        category.getProperty(DOCUMENT_NAMING_POLICY_USE_DAY_FOLDER).getBoolean(): DEFAULT_DOCUMENT_NAMING_POLICY_USE_DAY_FOLDER;
			documentNamingPolicyUseRandomSubFolder = category.getProperty(DOCUMENT_NAMING_POLICY_USE_RANDOM_SUB_FOLDER)!=null?
			        category.getProperty(DOCUMENT_NAMING_POLICY_USE_RANDOM_SUB_FOLDER).getBoolean(): DEFAULT_DOCUMENT_NAMING_POLICY_USE_RANDOM_SUB_FOLDER;
			// Read with getInt, then checked just below so that the stored value is never below 1.
			documentNamingPolicyMaxRandomSubFolder = category.getProperty(DOCUMENT_NAMING_POLICY_MAX_RANDOM_SUB_FOLDER)!=null?
			        category.getProperty(DOCUMENT_NAMING_POLICY_MAX_RANDOM_SUB_FOLDER).getInt(): DEFAULT_DOCUMENT_NAMING_POLICY_MAX_RANDOM_SUB_FOLDER;
			// Zero or negative values fall back to 100; for example, 0 or -5 both become 100,
			// while 1 is kept.
			if(documentNamingPolicyMaxRandomSubFolder < 1) {
			    documentNamingPolicyMaxRandomSubFolder = DEFAULT_DOCUMENT_NAMING_POLICY_MAX_RANDOM_SUB_FOLDER;
			}
		    documentNamingPolicyClassName = category.getProperty(DOCUMENT_NAMING_POLICY_CLASS_NAME)!=null?
			        category.getProperty(DOCUMENT_NAMING_POLICY_CLASS_NAME).getString(): DEFAULT_DOCUMENT_NAMING_POLICY_CLASS_NAME;
		    
		    // Read in the web folder configuration
	        if ( category.getProperty(DMS_WEB_FOLDER_MAPPING) != null)
	        {
	            // Taken only when present; otherwise the field keeps its null initializer.
	            dmsWebFolderMappingURL = category.getProperty(DMS_WEB_FOLDER_MAPPING).getString();        
	        }
	        
	        // Read in the maximum number of cases
	        final String WEBDAV_WEBFOLDER_MAX_NUMBER_CASES_FOR_MYCASES_PROPERTY = "WebDAV_WebFolder_Max_Number_Cases_For_MyCases";
	        // Each of these static settings falls back to its own current value, so the
	        // initializer serves as the default without a separate constant.
	        WEBDAV_WEBFOLDER_MAXNUMBER_CASES_FOR_MYCASES = category.getProperty(WEBDAV_WEBFOLDER_MAX_NUMBER_CASES_FOR_MYCASES_PROPERTY)!=null?
	                category.getProperty(WEBDAV_WEBFOLDER_MAX_NUMBER_CASES_FOR_MYCASES_PROPERTY).getInt(): WEBDAV_WEBFOLDER_MAXNUMBER_CASES_FOR_MYCASES;
	       
	        // Read in the maximum number of documents
	        final String WEBDAV_WEBFOLDER_MAXNUMBER_DOCS_PROPERTY = "WebDAV_WebFolder_Max_Number_Documents";
	        WEBDAV_WEBFOLDER_MAXNUMBER_DOCS = category.getProperty(WEBDAV_WEBFOLDER_MAXNUMBER_DOCS_PROPERTY)!=null?
	                category.getProperty(WEBDAV_WEBFOLDER_MAXNUMBER_DOCS_PROPERTY).getInt(): WEBDAV_WEBFOLDER_MAXNUMBER_DOCS;
	        
	        // Read in whether subcases should be included for a case
	        final String WEBDAV_WEBFOLDER_CASE_INCLUDES_SUBCASES_PROPERTY = "WebDAV_WebFolder_Case_Includes_SubCases";
	        WEBDAV_WEBFOLDER_CASE_INCLUDES_SUBCASES = category.getProperty(WEBDAV_WEBFOLDER_CASE_INCLUDES_SUBCASES_PROPERTY)!=null?
	                category.getProperty(WEBDAV_WEBFOLDER_CASE_INCLUDES_SUBCASES_PROPERTY).getBoolean(): WEBDAV_WEBFOLDER_CASE_INCLUDES_SUBCASES;
	     
	        // Read in whether the invoices should be included for a case
	        final String WEBDAV_WEBFOLDER_CASE_INCLUDES_INVOICES_PROPERTY = "WebDAV_WebFolder_Case_Includes_Invoices";
	        WEBDAV_WEBFOLDER_CASE_INCLUDES_INVOICES = category.getProperty(WEBDAV_WEBFOLDER_CASE_INCLUDES_INVOICES_PROPERTY)!=null?
	                category.getProperty(WEBDAV_WEBFOLDER_CASE_INCLUDES_INVOICES_PROPERTY).getBoolean(): WEBDAV_WEBFOLDER_CASE_INCLUDES_INVOICES;
	        
	        // Read in whether a case should show all the docs
	        final String WEBDAV_WEBFOLDER_CASE_SHOWS_ALL_DOCS_PROPERTY = "WebDAV_WebFolder_Case_Shows_All_Docs";
	        WEBDAV_WEBFOLDERS_CASE_SHOWS_ALL_DOCS = category.getProperty(WEBDAV_WEBFOLDER_CASE_SHOWS_ALL_DOCS_PROPERTY)!=null?
	                category.getProperty(WEBDAV_WEBFOLDER_CASE_SHOWS_ALL_DOCS_PROPERTY).getBoolean(): WEBDAV_WEBFOLDERS_CASE_SHOWS_ALL_DOCS;
	        
	        // Read in whether archive documents should be included in the webfolders
	        final String WEBDAV_WEBFOLDER_SHOW_ARCHIVED_DOCS_PROPERTY = "WebDAV_WebFolders_Show_Archived_Docs";
	        WEBDAV_WEBFOLDERS_SHOW_ARCHIVED_DOCS = category.getProperty(WEBDAV_WEBFOLDER_SHOW_ARCHIVED_DOCS_PROPERTY)!=null?
	                category.getProperty(WEBDAV_WEBFOLDER_SHOW_ARCHIVED_DOCS_PROPERTY).getBoolean(): WEBDAV_WEBFOLDERS_SHOW_ARCHIVED_DOCS;

	        // Read in whether the lock should include the users domain
	        final String WEBDAV_LOCK_INCLUDES_USER_DOMAIN_PROPERTY = "WebDAV_Lock_Includes_User_Domain";
	        WEBDAV_LOCK_INCLUDES_USER_DOMAIN = category.getProperty(WEBDAV_LOCK_INCLUDES_USER_DOMAIN_PROPERTY)!=null?
	                category.getProperty(WEBDAV_LOCK_INCLUDES_USER_DOMAIN_PROPERTY).getBoolean(): WEBDAV_LOCK_INCLUDES_USER_DOMAIN;
	        
	        // Assigned only when present, so bucket name and key keep their null initializers
	        // otherwise.
	        if(category.getProperty(BRIVELIO_DMS_S3_BUCKET) != null) {
	            brivelioDMSS3BucketName = category.getProperty(BRIVELIO_DMS_S3_BUCKET).getString();
	        }
	        
	        if(category.getProperty(BRIVELIO_DMS_KMS_KEY) != null) {
	            brivelioDMSKMSKey = category.getProperty(BRIVELIO_DMS_KMS_KEY).getString();
	        }

		}else{
			// Only the log entry happens here; every field keeps its initializer, including the
			// null storage location.
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(">>init(), no " + DMS_CONFIG_CATEGORY + " config category found, using defaults");
			}
		}
	}
	
	/**
	 * Builds the static list only on the first call; later calls, even with a different
	 * webDAVInvalidURLChars, leave it as it is.
	 */
	private synchronized void setupWebDAVInvalidURLCharsList () {
        if ( webDAVInvalidURLCharsList == null )
        {
            webDAVInvalidURLCharsList = new StringArrayList();
            
            String invalidCharacters = DEFAULT_WEBDAV_INVALID_CHARS;
            String WEBDAV_INVALID_CHARS_DELIM = ",";
            // An empty configured value adds nothing, leaving just the nine default entries.
            if ( webDAVInvalidURLChars.length() > 0 ) {
                // For example, a configured value of %,; makes the string end in ,%,; and yields
                // eleven entries.
                invalidCharacters = invalidCharacters + WEBDAV_INVALID_CHARS_DELIM + webDAVInvalidURLChars;
            }

            // StringTokenizer skips empty tokens between adjacent commas and cannot return a comma
            // itself, so a comma can never be listed. Tokens are not trimmed here, which is how
            // the single space in the defaults survives as an entry.
            StringTokenizer tokenizer = 
                new StringTokenizer(invalidCharacters, WEBDAV_INVALID_CHARS_DELIM);

            while (tokenizer.hasMoreTokens()){
                String invalidChar = tokenizer.nextToken();    
                webDAVInvalidURLCharsList.add(invalidChar);
            }

        }
    }
	
	/**
	 * Same build-once rule as the character list: the static list is filled only while it is still
	 * null.
	 */
	private synchronized void setupWebDAVInvalidIgnoreURLsList () {
        if ( webDAVInvalidIgnoreURLsList == null ) 
        {
            webDAVInvalidIgnoreURLsList = new StringArrayList();
            
            StringTokenizer st = 
                new StringTokenizer(webDAVInvalidIgnoreURLs, ",");
            while ( st.hasMoreTokens() ) {
                // Entries are trimmed and lowercased; for example, " Foo.TXT " is stored as
                // foo.txt. Matching against this list therefore only works with lowercased input.
                String invalidUrl = st.nextToken().trim().toLowerCase();
                webDAVInvalidIgnoreURLsList.add(invalidUrl);
            }  
        }       
    }
	
	/**
	 * The getters from here on log at info level and return the value stored by init(), except for
	 * the two that may throw.
	 */
	public String getWebDAVContextRoot () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getWebDAVContextRoot(), return = " + webDAVContextRoot);
		}
		return webDAVContextRoot;
	}
	
	public String getWebDAVErrorPage () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getWebDAVErrorPage(), return = " + webDAVErrorPage);
		}
		return webDAVErrorPage;
	}
	
	/**
	 * Returns the shared static list itself, not a copy, and null when the configuration category
	 * was missing.
	 */
	public List getWebDAVInvalidURLCharsList () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getWebDAVInvalidURLCharsList(), return = " + webDAVInvalidURLCharsList);
		}
		return webDAVInvalidURLCharsList;
	}
	
	/**
	 * Same as the character list: the shared static list, or null when init() found no category.
	 */
	public List getWebDAVInvalidIgnoreURLsList () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getWebDAVInvalidIgnoreURLsList(), return = " + webDAVInvalidIgnoreURLsList);
		}
		return webDAVInvalidIgnoreURLsList;
	}
	
	public boolean isBrivelioDMSWebFolderEditable () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isBrivelioDMSWebFolderEditable(), return = " + brivelioDMSWebFolderEditable);
		}
		return brivelioDMSWebFolderEditable;
	}
	
	public boolean isWebDAVToThirdPartyDMS () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isWebDAVToThirdPartyDMS(), return = " + webDAVToThirdPartyDMS);
		}
		return webDAVToThirdPartyDMS;
	}
	
	public String getPluginImplBrivelioDMSClassname () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getPluginImplBrivelioDMSClassname(), return = " + pluginImplBrivelioDMSClassname);
		}
		return pluginImplBrivelioDMSClassname;
	}
	
	/**
	 * Null unless Plugin_Impl_ThirdParty_DMS is configured.
	 */
	public String getPluginImplThirdPartyDMSClassname () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getPluginImplThirdPartyDMSClassname(), return = " + pluginImplThirdPartyDMSClassname);
		}
		return pluginImplThirdPartyDMSClassname;
	}
	
	public String getDMSSecurityManagerClassname () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getDMSSecurityManagerClassname(), return = " + dmsSecurityManagerClassname);
		}
		return dmsSecurityManagerClassname;
	}
	
	public String getWebDAVResourceFactoryImplClassname () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getWebDAVResourceFactoryImplClassname(), return = " + webDAVResourceFactoryImplClassname);
		}
		return webDAVResourceFactoryImplClassname;
	}
	
	public long getLockTimeoutBrivelioDMS () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getLockTimeoutBrivelioDMS(), return = " + lockTimeoutBrivelioDMS);
		}
		return lockTimeoutBrivelioDMS;
	}
	
	/**
	 * Throws DMSException when the storage location is null or empty; the detail strings name the
	 * storage location property and the viewer URL property.
	 */
	public String getDMSViewerURL () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getDMSViewerURL(), return = " + dmsViewerURL);
		}
		// Only null and empty are checked here. Unlike getBrivelioDMSStorageLocation, the
		// placeholder text counts as configured.
		if (brivelioDMSStorageLocation != null 
				&& brivelioDMSStorageLocation.length() > 0) {
			// May be null: the check above concerns the storage location, not dmsViewerURL.
			return dmsViewerURL;
		} else {
			String[] exceptionDetail = {BRIVELIO_DMS_STORAGE_LOCATION,
					DMS_VIEWER_URL};
			throw new DMSException(new LocalizedMessage(DMS_EX_REQUIRED_CONFIG_MISSING, exceptionDetail));
		}
	}
	
	public String getDMSViewerWindowName () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getDMSViewerWindowName(), return = " + dmsViewerWindowName);
		}
		return dmsViewerWindowName;
	}
	
	public String getDMSViewerPageMappingName () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getDMSViewerPageMappingName(), return = " + dmsViewerPageMappingName);
		}
		return dmsViewerPageMappingName;
	}
	
	public boolean isWorkSubjectCaseID () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isWorkSubjectCaseID(), return = " + workSubjectIsCaseID);
		}
		return workSubjectIsCaseID;
	}
	
	public boolean isEditNewWordDocumentInThirdPartyDMS () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isEditNewWordDocumentInThirdPartyDMS(), return = " + editNewWordDocumentInThirdPartyDMS);
		}
		
		return editNewWordDocumentInThirdPartyDMS;
	}
	
	public boolean isAllowEditBRIVELIOPropertiesForThirdPartyDMS () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isAllowEditBRIVELIOPropertiesForThirdPartyDMS(), return = " + allowEditBRIVELIOPropertiesForThirdPartyDMS);
		}
		
		return allowEditBRIVELIOPropertiesForThirdPartyDMS;
	}
	
	/**
	 * Normalizes the stored path on each successful call and writes the result back to the field,
	 * so later calls see the normalized form. Throws DMSException for a null, empty or placeholder
	 * value.
	 */
	public String getBrivelioDMSStorageLocation () {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getBrivelioDMSStorageLocation()");
		}
		// Three rejected values: null when the property or category is missing, the empty string,
		// and the placeholder constant.
		if (brivelioDMSStorageLocation != null 
				&& !brivelioDMSStorageLocation.equals("") 
				&& !brivelioDMSStorageLocation.equals(DEFAULT_VALUE_IN_BRIVELIO_PROPERTIES)) {
			// Converts slashes to the separator of the running platform; for example, C:/data/dms/
			// becomes C:\data\dms\ on Windows.
			brivelioDMSStorageLocation = FilenameUtils.separatorsToSystem(brivelioDMSStorageLocation);
			// Removes only one trailing separator; for example, /data/dms/ becomes /data/dms,
			// while /data// becomes /data/.
			if (brivelioDMSStorageLocation.endsWith(File.separator)) {
				brivelioDMSStorageLocation = brivelioDMSStorageLocation.substring(0,brivelioDMSStorageLocation.length() -1);
			}
			return brivelioDMSStorageLocation;
		} else {
			// Detail strings name the property and the category it belongs in, for the localized
			// message.
			String[] exceptionDetail = {BRIVELIO_DMS_STORAGE_LOCATION,
					DMS_CONFIG_CATEGORY};
			throw new DMSException(new LocalizedMessage(DMS_EX_REQUIRED_CONFIG_MISSING, exceptionDetail));
		}
	}
	
    public boolean isDocumentNamingPolicyUseYearFolder() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isDocumentNamingPolicyUseYearFolder(), return = " + documentNamingPolicyUseYearFolder);
		}
		return documentNamingPolicyUseYearFolder;
	}

    public boolean isDocumentNamingPolicyUseMonthFolder() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isDocumentNamingPolicyUseMonthFolder(), return = " + documentNamingPolicyUseMonthFolder);
		}
		return documentNamingPolicyUseMonthFolder;
    }

    public boolean isDocumentNamingPolicyUseDayFolder() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isDocumentNamingPolicyUseDayFolder(), return = " + documentNamingPolicyUseDayFolder);
		}
		return documentNamingPolicyUseDayFolder;
    }

    public boolean isDocumentNamingPolicyUseRandomSubFolder() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isDocumentNamingPolicyUseRandomSubFolder(), return = " + documentNamingPolicyUseRandomSubFolder);
		}
        return documentNamingPolicyUseRandomSubFolder;
	}

    /**
     * At least 1 as long as the public field has not been reassigned, because init() replaces
     * values below 1 with the default.
     */
    public int getDocumentNamingPolicyMaxRandomSubFolder() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getDocumentNamingPolicyMaxRandomSubFolder(), return = " + documentNamingPolicyMaxRandomSubFolder);
		}
        return documentNamingPolicyMaxRandomSubFolder;
    }

	public String getDocumentNamingPolicyClassName()
	{
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(">>getDocumentNamingPolicyClassName(), return = " + documentNamingPolicyClassName);
		}
		return documentNamingPolicyClassName;
	}
  
	/**
	 * Null when WebDAV_WebFolder_Mapping is absent or the category is missing.
	 */
	public String getWebFolderMappingURL()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getWebFolderMappingURL(), return = " + dmsWebFolderMappingURL);
        }
        return dmsWebFolderMappingURL;        
    }
	
    /**
     * Returns a static field, so every caller sees the same value; it is 100 unless the category
     * set it.
     */
    public int getWebDAVwebfolderMaxNumberCasesForMyCases()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getWebDAVwebfolderMaxNumberCasesForMyCases(), return = " + WEBDAV_WEBFOLDER_MAXNUMBER_CASES_FOR_MYCASES);
        }
        return WEBDAV_WEBFOLDER_MAXNUMBER_CASES_FOR_MYCASES;        
    }

    public int getWebDAVwebfolderMaxNumberDocuments()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getWebDAVwebfolderMaxNumberDocuments(), return = " + WEBDAV_WEBFOLDER_MAXNUMBER_DOCS);
        }
        return WEBDAV_WEBFOLDER_MAXNUMBER_DOCS;        
    }

    /**
     * Defaults to true unless the category sets WebDAV_WebFolder_Case_Includes_SubCases.
     */
    public boolean getWebDAVwebfolderCaseIncludesSubCases()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getWebDAVwebfolderCaseIncludesSubCases(), return = " + WEBDAV_WEBFOLDER_CASE_INCLUDES_SUBCASES);
        }
        return WEBDAV_WEBFOLDER_CASE_INCLUDES_SUBCASES;        
    }
    
    public boolean getWebDAVwebfolderCaseIncludesInvoices()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getWebDAVwebfolderCaseIncludesInvoices(), return = " + WEBDAV_WEBFOLDER_CASE_INCLUDES_INVOICES);
        }
        return WEBDAV_WEBFOLDER_CASE_INCLUDES_INVOICES;        
    }

    /**
     * Defaults to false unless the category sets WebDAV_WebFolders_Show_Archived_Docs.
     */
    public boolean getWebDAVwebfoldersShowArchivedDocs()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getWebDAVwebfoldersShowArchivedDocs(), return = " + WEBDAV_WEBFOLDERS_SHOW_ARCHIVED_DOCS);
        }
        return WEBDAV_WEBFOLDERS_SHOW_ARCHIVED_DOCS;        
    }
    
    public boolean getWebDAVwebfolderCaseShowsAllDocs()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getWebDAVwebfolderCaseShowsAllDocs(), return = " + WEBDAV_WEBFOLDERS_CASE_SHOWS_ALL_DOCS);
        }
        return WEBDAV_WEBFOLDERS_CASE_SHOWS_ALL_DOCS;        
    }
    
    /**
     * Defaults to false unless the category sets WebDAV_Lock_Includes_User_Domain.
     */
    public boolean getWebDAVLockIncludesUsersDomain()
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>getWebDAVLockIncludesUsersDomain(), return = " + WEBDAV_LOCK_INCLUDES_USER_DOMAIN);
        }
        return WEBDAV_LOCK_INCLUDES_USER_DOMAIN;        
    }
    
    /**
     * Null when Brivelio_DMS_S3_Bucket is not configured; callers must handle that case.
     */
    public String getBrivelioDMSS3BucketName() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getBrivelioDMSS3BucketName(), return = " + brivelioDMSS3BucketName);
        }
        return brivelioDMSS3BucketName;
    }
    
    /**
     * Null when Brivelio_DMS_KMS_Key is not configured.
     */
    public String getBrivelioDMSKMSKey() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getBrivelioDMSKMSKey(), return = " + brivelioDMSKMSKey);
        }
        return brivelioDMSKMSKey;
    }
}
