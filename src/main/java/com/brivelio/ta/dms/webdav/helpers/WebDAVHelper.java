package com.brivelio.ta.dms.webdav.helpers;

import com.bradmcevoy.http.LockInfo;
import com.bradmcevoy.http.LockTimeout;
import com.bradmcevoy.http.LockToken;
import com.bradmcevoy.http.MiltonServlet;
import com.bradmcevoy.http.Request;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.common.util.TextUtils;
import com.brivelio.ta.dms.DMSDocument;
import com.brivelio.ta.dms.DMSDocumentLock;
import com.brivelio.ta.dms.config.DMSConfigManager;
import com.brivelio.ta.dms.webdav.resources.WebDAVException;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.session.SessionManager;
import com.brivelio.ta.translation.TaTranslator;
import com.brivelio.ta.util.LocalizedMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * WebDAV Helper class to contains constants and provide some convenient methods.
 */
public class WebDAVHelper {

	private final static Logger LOGGER = Logger.getLogger(WebDAVHelper.class);

	private static final String DOCUMENT_EXTENSION_IDENTIFIER = ".";

	/**
	 * Separates prefix, class id and index id in document file names.
	 */
	public static final String WEBDAV_FILENAME_SEP = "-";

	/**
	 * Separates the parts of party, case and invoice folder names, and marks the invoice number
	 * after the invoice context.
	 */
	public static final String WEBDAV_FOLDERNAME_SEP = "_";

	private static final String PIPE = "|";

	private static final String OPEN_SQUARE_BRACKET = "[";

	private static final String CLOSE_SQUARE_BRACKET = "]";

	private static final String ANY_NUMBER_CHARACTERS = ".+";

	private static final String ANY_NUMBER_NUMERIC_CHARACTERS = "[0-9]+";

	private static final String ENCONDING_FORMAT = "UTF-8";

	private static final String WEBDAV_EX_INVALID_DOCUMENT_NAME = "WEBDAV_EX_INVALID_DOCUMENT_NAME";

	private static final String WEBDAV_EX_DOCUMENT_NO_FILE_EXT = "WEBDAV_EX_DOCUMENT_NO_FILE_EXT";

	private static final String WEBDAV_EX_TRANSIENT_DOC_NO_SHADOW = "WEBDAV_EX_TRANSIENT_DOC_NO_SHADOW";

	private static final String WEBDAV_EX_TRANSIENT_DOC_NOT_SUPPORTED = "WEBDAV_EX_TRANSIENT_DOC_NOT_SUPPORTED";

	private static final String WEBDAV_EX_INVALID_WEBDAV_URL = "WEBDAV_EX_INVALID_WEBDAV_URL";

	private static final String WEBDAV_EX_UNSUPPORTED_ENCODING = "WEBDAV_EX_UNSUPPORTED_ENCODING";

	/** Constants Exception Keys/Attributes for redirecting to Error Page **/

	public static final String WEBDAV_ERROR_PAGE_BASIC_MESSAGE = "basicMessage";

	public static final String WEBDAV_ERROR_PAGE_DETAILED_MESSAGE = "detailedMessage";

	public static final String WEBDAV_EXCEPTION_KEY = "WEBDAV_EXCEPTION";

	public static final String ERRORID = "errorID";

	/**
	 * Stored in the number caches in place of null.
	 */
	private static final String NONE = "None";

	private static final String TRANSIENT_FLAG = "TE";

	private static final String PERSISTENT_FLAG = "PE";

	private static final String FORWARD_SLASH = "/";

	private static final String WEBDAV_INVALID_CHAR_REPLACEMENT = " ";

	// The compiled regular expression pattern for valid document in WebDAV.
	private static Pattern regexValidPattern;

	// The compiled regular expression pattern for invalid/transient document in WebDAV.
	private static Pattern regexInValidPattern;

	private static final String PDF = "PDF";

	/**
	 * Enum to identify the available WebDAV Query Types.
	 */
	public enum QueryType {
		/**
		 * Resolved per URL by getQueryType. PARENT_FOLDER is the fallback for folders without a
		 * usable number.
		 */
		DOC, PARTY, CASE, PARENT_FOLDER, INVALID_IGNORE, DOC_AS_PDF, MY_LINKS, 
		RECENT_CASES, RECENT_PARTIES, MY_CASES, INVOICES_FOLDER, INVOICE, ALL_DOCS_FOR_CASE,
		ARCHIVED_FOR_PARTY, ARCHIVED_FOR_CASE
	}
	
	/**
	 * Enum to represent the folder types.
	 */
	public enum FolderType {
		/**
		 * The PDFS types add the PDFs folder at the end of the URL built by getWebDAVFolderURL.
		 */
		PARTY, CASE, PARTY_PDFS, CASE_PDFS, PDFS
	}
	

	/**
	 * A Map for Party Number used to keep track of party no of a URL to remove duplicate scanning of the
	 * URL.
	 */
	private static Map<String, String> casePartyNumberMap = new ConcurrentHashMap<String, String>();

	/**
	 * A Map used to keep track of the Case Number for a given URL, to reduce duplicate parsing of the same URL.
	 */
	private static Map<String, String> caseNumberMap = new ConcurrentHashMap<String, String>();

	/**
	 * A Map used to keep track of the InvoiceNumber for a given URL, to reduce duplicate parsing of the same URL.
	 */
	private static Map<String, String> invoiceNumberMap = new ConcurrentHashMap<String, String>();

	/**
	 * A Map used to keep track of the Query Types for a given URL, to reduce duplicate parsing of the same URL.
	 */
	private static Map<String, QueryType> queryTypesMap = new ConcurrentHashMap<String, QueryType>();

	/**
	 * A Map used to keep track of the Oids for a given URL, to reduce duplicate parsing of the same URL.
	 */
	private static Map<String, Oid> docOidsMap = new ConcurrentHashMap<String, Oid>();

	/**
	 * Obtains the WebDAV Query type for a given URL.
	 * 
	 * @param url
	 *            - URL from WebDAV
	 * @return The Query type for the provided URL.
	 * @throws WebDAVException
	 */
	public static QueryType getQueryType(String url) throws WebDAVException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getQueryType(String url = " + url + ")");
		}

		// The cache key is the raw URL, and nothing here removes entries, so every distinct URL
		// seen stays in the map.
		String cacheKey = url;
		QueryType queryType = WebDAVHelper.queryTypesMap.get(cacheKey);

		// The branches below are tested in order and the first match wins. The order is: ignored
		// URLs, document names, invoice, invoices folder, all-docs, archived, party and case
		// folders, then user-specific folders. Moving a check changes the type of any URL that
		// satisfies more than one test. isDocumentRequest throws for a transient file name, and
		// that exception propagates with nothing cached.
		if (queryType == null) {

			/**
			 * if QueryType not in cache then work it out.
			 */

			if (WebDAVHelper.isInvalidIgnoreURL(url)) {
				queryType = QueryType.INVALID_IGNORE;
			}

			// Check if url is for a Document request.
			else if (WebDAVHelper.isDocumentRequest(url)) {
				// Check if document as pdf.
				if (url.contains(FORWARD_SLASH + getPDFsContext())) {
					// A document reached through the PDFs folder is served as its PDF rendition.
					queryType = QueryType.DOC_AS_PDF;
				} else {
					queryType = QueryType.DOC;
				}
			}

			// Check if web dav invoice.
			else if (url.contains(FORWARD_SLASH + WebDAVHelper.getInvoiceContext() + WEBDAV_FOLDERNAME_SEP)) {
				// The invoice marker is the invoice context followed by "_", as in
				// "/invoice_4711". Without a number after it, the URL falls back to PARENT_FOLDER.
				queryType = WebDAVHelper.checkHasValidNumber(url, QueryType.INVOICE);
			}

			// check for all invoices URL Eg /webdav/invoices/
			else if (url.contains(FORWARD_SLASH + WebDAVHelper.getInvoicesFolderContext())) {
				queryType = QueryType.INVOICES_FOLDER;
			}
			
			// Check for allDocs URL Eg /webdav/parties/all_docs/ or /webdav/cases/all_docs/ - types
			else if (url.contains(FORWARD_SLASH + WebDAVHelper.getAllDocsContext())) {
				// ALL_DOCS_FOR_CASE needs both a case-type folder and a case number. Party
				// all-docs folders become PARENT_FOLDER.
				if ( isCaseTypeUrl(url) && getCaseNumber(url) != null ) {
					queryType = QueryType.ALL_DOCS_FOR_CASE;
				} else {
					// the /webdav/all_docs/ is not supported yet for the above requirement,
					// only for /webdav/parties or /webdav/cases.
					queryType = QueryType.PARENT_FOLDER;
				}
			}
			// Check for Archive URL Eg /webdav/parties/archived/ or /webdav/cases/arcvhived/ - types
			else if (url.contains(FORWARD_SLASH + WebDAVHelper.getArchivedContext())) {
				
				// Case is checked before party, so a URL satisfying both is ARCHIVED_FOR_CASE.
				if ( isCaseTypeUrl(url) && getCaseNumber(url) != null ) {
					
					queryType = QueryType.ARCHIVED_FOR_CASE;
					
				} else if ( isPartyTypeUrl(url) && getPartyNumber(url) != null ) {
					
					queryType = QueryType.ARCHIVED_FOR_PARTY;
					
				} else {
					// the /webdav/archive/ is not supported yet for the above requirement,
					// only for /webdav/parties or /webdav/cases.
					queryType = QueryType.PARENT_FOLDER;
				}
			} else if ((queryType = getBasicQueryType(url)) == null) {

				// The URL was not for any of the following; Document, Invoce or PDF.
				// Checking if url is User Specific Query Request.
				if (url.contains(FORWARD_SLASH + getRecentCasesContext())) {
					queryType = QueryType.RECENT_CASES;
				} else if (url.contains(FORWARD_SLASH + getRecentPartiesContext())) {
					queryType = QueryType.RECENT_PARTIES;
				} else if (url.contains(FORWARD_SLASH + getMyCasesContext())) {
					queryType = QueryType.MY_CASES;
				} else if (url.contains(FORWARD_SLASH + getMyLinksContext())) {
					queryType = QueryType.MY_LINKS;
				} else {
					// the url points to a structural folder.
					queryType = QueryType.PARENT_FOLDER;
				}
			}

			// Put the QueryType in cache regardless. If null will throw exception below.
			WebDAVHelper.queryTypesMap.put(cacheKey, queryType);
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got QueryType " + queryType + " for '" + url + "' from cache.");
			}
		}

		if (queryType == null) {
			throw new WebDAVException(new LocalizedMessage(WEBDAV_EX_INVALID_WEBDAV_URL, url));

		} else {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("<<getQueryType(), return = " + queryType);
			}
		}
		return queryType;
	}

	/**
	 * checks the passed in URL for a query type to ensure it has a valid identifier.
	 * 
	 * @param url
	 *            - URL for the current WebDAV request.
	 * @param type
	 *            - Query type to valid in the provided URL.
	 * @return The type of the query if it is valid, otherwise it is recognised as a parent folder request.
	 */
	private static QueryType checkHasValidNumber(String url, QueryType type) {
		// Only PARTY, CASE and INVOICE look up a number. For any other type testResult stays null
		// and the result is PARENT_FOLDER.
		QueryType result = type;
		String testResult = null;
		if (type.equals(QueryType.PARTY)) {
			testResult = WebDAVHelper.getPartyNumber(url);
		} else if (type.equals(QueryType.CASE)) {
			testResult = WebDAVHelper.getCaseNumber(url);
		}
		if (type.equals(QueryType.INVOICE)) {
			testResult = WebDAVHelper.getInvoiceNumber(url);
		}

		// An empty string counts as missing, so "/invoice_/" is treated as a parent folder
		// request.
		if (testResult == null || testResult.length() == 0) {
			if (LOGGER.isEnabledFor(Priority.ERROR)) {
				LOGGER.error("Url '" + url + "' does not have a valid " + type + " identifier number");
			}
			// No identifier number was supplied, so treat the request as a parent folder request.
			result = QueryType.PARENT_FOLDER;
		}
		return result;
	}

	/**
	 * Returns the QueryType for party or case only.
	 * 
	 * @param url
	 * @return
	 */
	protected static QueryType getBasicQueryType(String url) {
		QueryType queryType = null;
		// The markers have no leading slash and are tried in order: party, recent parties, case,
		// recent cases, my cases. Null means none matched, and getQueryType then checks the
		// user-specific folders.
		if (url.contains(getPartyContext() + FORWARD_SLASH)) {
			queryType = WebDAVHelper.checkHasValidNumber(url, QueryType.PARTY);
		} else if (url.contains(getRecentPartiesContext() + FORWARD_SLASH)) {
			queryType = WebDAVHelper.checkHasValidNumber(url, QueryType.PARTY);
		} else if (url.contains(getCaseContext() + FORWARD_SLASH)) {
			queryType = WebDAVHelper.checkHasValidNumber(url, QueryType.CASE);
		} else if (url.contains(getRecentCasesContext() + FORWARD_SLASH)) {
			queryType = WebDAVHelper.checkHasValidNumber(url, QueryType.CASE);
		} else if (url.contains(getMyCasesContext() + FORWARD_SLASH)) {
			queryType = WebDAVHelper.checkHasValidNumber(url, QueryType.CASE);
		}
		return queryType;
	}

	/**
	 * Response true if the current request is for the Case Folder hierarchy.
	 * @param url
	 * @return
	 */
	private static boolean isCaseTypeUrl(String url) {
		boolean isCaseTypeUrl = false;
		// These are prefix matches on "/" plus the context, so "/case" also matches "/cases/...".
		if (url.contains(FORWARD_SLASH + getRecentCasesContext())) {
			isCaseTypeUrl = true;
		} else if (url.contains(FORWARD_SLASH + getMyCasesContext())) {
			isCaseTypeUrl = true;
		} else if (url.contains(FORWARD_SLASH + getCaseContext())) {
			isCaseTypeUrl = true;
		}
		return isCaseTypeUrl;
	}
	
	/**
	 * Response true if the current request is for the Party Folder hierarchy.
	 * @param url
	 * @return
	 */
	private static boolean isPartyTypeUrl(String url) {
		boolean isCaseTypeUrl = false;
		if (url.contains(FORWARD_SLASH + getPartyContext())) {
			isCaseTypeUrl = true;
		} else if (url.contains(FORWARD_SLASH + getRecentPartiesContext())) {
			isCaseTypeUrl = true;
		} 
		return isCaseTypeUrl;
	}
	
	/**
	 * Checks whether it is a WebDAV request or not for a invalid
	 * WebDAV URL that should be ignored from processing.
	 * 
	 * @param request
	 *            {@link HttpServletRequest} The HTTP Servlet Request.
	 * @return true if it is a WebDAV request for an invalid URL to be ignored, false otherwise.
	 */
	public static boolean isInvalidWebDAVRequest(HttpServletRequest request) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isInvalidWebDAVRequest(HttpServletRequest" + " request=" + request.getRequestURI() + ")");
		}

		boolean isInvalidWebDAVRequest = false;

		String uri = request.getRequestURI();
		String context = request.getContextPath();

		// Check if it is a WebDAV Client searching for invalid invalid URLs in WebDAV.
		if (uri.startsWith(context + DMSConfigManager.getInstance().getWebDAVContextRoot())) {

			// Only URIs under the context path plus the WebDAV root are checked. Anything else is
			// never reported invalid.
			if (WebDAVHelper.isInvalidIgnoreURL(uri)) {
				isInvalidWebDAVRequest = true;
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isInvalidWebDAVRequest(), return = " + isInvalidWebDAVRequest);
		}
		return isInvalidWebDAVRequest;
	}

	/**
	 * Checks whether it is a WebDAV request or not.
	 * 
	 * @param request
	 *            {@link HttpServletRequest} The HTTP Servlet Request.
	 * @return true if it is a WebDAV request, false otherwise.
	 */
	public static boolean isWebDAVRequest(HttpServletRequest request) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isWebDAVRequest(HttpServletRequest" + " request=" + request.getRequestURI() + ")");
		}

		boolean isWebDAVRequest = false;

		String uri = request.getRequestURI();
		String context = request.getContextPath();

		// Check if the URI begins with the WebDAV context root.
		if (uri.startsWith(context + DMSConfigManager.getInstance().getWebDAVContextRoot())) {
			isWebDAVRequest = true;
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isWebDAVRequest(), return = " + isWebDAVRequest);
		}
		return isWebDAVRequest;
	}

	/**
	 * Checks if the provided url is for a document in WebDAV
	 * 
	 * @param url
	 *            The url to check.
	 * @return true for valid document url, false for invalid file names
	 */
	public static boolean isDocumentRequest(String url) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isDocumentRequest(String url = " + url + ")");
		}
		boolean isDocumentRequest = Boolean.FALSE;

		// Patterns are built on first use and reused. The file name is the text after the last
		// "/", so a URL ending in "/" gives an empty name. Neither pattern matches an empty name,
		// so it is not a document.
		compileRegexPatterns();
		// parse the file name only from the url
		String documentFileName = url.substring(url.lastIndexOf(FORWARD_SLASH) + 1);

		// If matches the invalid (transient) pattern throw exception.
		if (regexInValidPattern.matcher(documentFileName).matches()) {
			// The transient pattern is tested first, so a name matching both throws instead of
			// counting as a document. Callers get the exception, not false.
			throw new WebDAVException(new LocalizedMessage(WEBDAV_EX_TRANSIENT_DOC_NOT_SUPPORTED, documentFileName));
		}
		// if document matches the valid pattern it is a document request.
		else if (regexValidPattern.matcher(documentFileName).matches()) {

			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("<<isDocumentRequest(), regex match for filename: " + documentFileName);
			}
			isDocumentRequest = Boolean.TRUE;
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isDocumentRequest(), return = " + isDocumentRequest);
		}

		return isDocumentRequest;
	}

	/**
	 * Extracts the OID class and Index id from the requested document end point URL.
	 * 
	 * @param url
	 *            The url for the document requested
	 * @return Document OID (Class and Index Ids) as per the url.
	 */
	public static Oid getDocumentOid(String url) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getDocumentOid(String url = " + url + ")");
		}

		String cacheKey = url;
		Oid documentOid = WebDAVHelper.docOidsMap.get(cacheKey);

		if (documentOid == null) {

			// if Oid not in cache then obtain it.
			String documentFileName = url.substring(url.lastIndexOf(FORWARD_SLASH) + 1);

			// If the file name contains a document extension remove it.
			if (documentFileName.contains(DOCUMENT_EXTENSION_IDENTIFIER)) {
				documentFileName = documentFileName
						.substring(0, documentFileName.lastIndexOf(DOCUMENT_EXTENSION_IDENTIFIER));
			}

			// Example: "Letter-12-3456.docx" loses its extension and becomes "Letter-12-3456". The
			// tokens are pushed so the last one is popped first. Only the final three
			// dash-separated tokens are read, so a prefix may itself contain dashes.
			StringTokenizer tokenizer = new StringTokenizer(documentFileName, WebDAVHelper.WEBDAV_FILENAME_SEP);

			Stack<String> urlElements = new Stack<String>();
			while (tokenizer.hasMoreTokens()) {
				urlElements.push(tokenizer.nextToken());
			}

			// Obtain the index id, class id and oid flags.
			long documentIValue = Long.parseLong(urlElements.pop());
			int documentCValue = Integer.parseInt(urlElements.pop());
			String oidFlags = urlElements.pop();

			// Only the exact token "TE" is rejected. Any other third-from-last token, including
			// the last word of a filename prefix such as "Letter", yields a persistent Oid.
			if (oidFlags.equals(TRANSIENT_FLAG)) {
				throw new WebDAVException(new LocalizedMessage(WEBDAV_EX_INVALID_DOCUMENT_NAME, documentFileName));
			}

			// set the Document Oid.
			documentOid = new Oid(PERSISTENT_FLAG, documentCValue, documentIValue);

			// Put the oid in cache regardless.
			WebDAVHelper.docOidsMap.put(cacheKey, documentOid);
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got Oid " + documentOid + " for '" + url + "' from cache.");
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getDocumentOid(), return = " + documentOid);
		}
		return documentOid;
	}

	/**
	 * Pulls out the party number from a WebDAV request.
	 * 
	 * @param url
	 *            - URL to get party number from.
	 * @return Party number that should be associated with this request.
	 */
	public static String getPartyNumber(String url) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getPartyNumber(String url = " + url + ")");
		}
		
		String partyNo = null;
		String cacheKey = url;
		// ConcurrentHashMap rejects null values, so a URL with no number is cached as NONE and
		// turned back into null on a hit. A real value of "None" also comes back as null. The case
		// and invoice caches follow the same rule.
		partyNo = WebDAVHelper.casePartyNumberMap.get(cacheKey);

		if (partyNo == null) {
			
			// Get the party number from the URL.
			int index_partyMarker = url.indexOf(FORWARD_SLASH + getPartyContext() + FORWARD_SLASH);

			//=================================================================================================
			// Possible Test Cases...
			//=================================================================================================
			
			//url.../parties/39/CasesUsers/
		
			//url.../recent_parties/001087_wmc_Name/10/CasesUsers
			//url.../recent_parties/1234567890_12345_Name/1000/Correspondence
			//url.../recent_parties/123456789_wmc_Name/100/AllDoc
			//url.../recent_parties/10_wmc_wmc Name/10000/Assessments/2010
			//url.../recent_parties/10_wmc_Name/106664/Assessments/Letters/2010			

			// Marker was found.
			if (index_partyMarker != -1) {
				
				// All characters after marker to end of string.
				partyNo = url.substring(index_partyMarker + getPartyContext().length() + 2);
				
				// All characters until first / .
				int index_slash = partyNo.indexOf(FORWARD_SLASH);
				// The +2 skips both slashes of "/party/", so "/party/7_55/docs" has become
				// "7_55/docs". Cutting at the slash gives "7_55", and the "_" step below gives
				// "55". A segment without "_", such as "39", is kept whole.
				if ( index_slash != -1) {
					partyNo = partyNo.substring (0, index_slash );
				}
				
				// character up to the first _, contains Party id or client id.
			    int index_id = partyNo.indexOf(WebDAVHelper.WEBDAV_FOLDERNAME_SEP);
			    if ( index_id != -1) {
			    	partyNo = partyNo.substring( index_id + 1 );
			    }
			} 
			
			// Otherwise obtain the party number from a recent parties url.
			else {
				// Check the start of url for recent_parties tag.
				int index_recentpartiesMarker = url.indexOf(FORWARD_SLASH + getRecentPartiesContext() + FORWARD_SLASH);
				
				// Recent_Parties marker was found.
				if (index_recentpartiesMarker != -1) {				
					// All characters after marker to end of string.
					partyNo = url.substring(index_recentpartiesMarker + getRecentPartiesContext().length()  + 2);					
				}			
				
				//==========================================================================
				// Rules for recent_parties folder...
				//==========================================================================
				
				if (partyNo != null) {
				// character up to the first _, contains party name.
			    int index_partyName = partyNo.indexOf(WebDAVHelper.WEBDAV_FOLDERNAME_SEP);
			    // Example: "/recent_parties/001087_wmc_Name/10/CasesUsers" leaves
			    // "001087_wmc_Name/10/CasesUsers". Dropping up to the first "_" gives
			    // "wmc_Name/10/CasesUsers", and dropping up to the next gives
			    // "Name/10/CasesUsers". Cutting at "/" then returns "Name".
			    if ( index_partyName != -1) {
			    	partyNo = partyNo.substring( index_partyName + 1 );
			    }
				
			    // character up to the next _, contains Party id.
			    int index_id = partyNo.indexOf(WebDAVHelper.WEBDAV_FOLDERNAME_SEP);
			    if ( index_id != -1) {
			    	partyNo = partyNo.substring( index_id + 1 );
			    }
				
			    // character up to the first /, contains Party number.
			    int index_slash = partyNo.indexOf(FORWARD_SLASH);
			    if ( index_slash != -1) {
			    	partyNo = partyNo.substring(0,  index_slash);
			    }
				}
			    
			}

			// An empty result is logged but still cached and returned as "", not null.
			// checkHasValidNumber treats both the same.
			if (partyNo == null || partyNo.length() == 0) {
				if (LOGGER.isEnabledFor(Priority.ERROR)) {
					LOGGER.error("Url '" + url + "' has no Customer Number");
				}
			}

			if (partyNo == null) {
				WebDAVHelper.casePartyNumberMap.put(cacheKey, NONE);
			} else {
				WebDAVHelper.casePartyNumberMap.put(cacheKey, partyNo);
			}
		} else {

			if (partyNo.equals(NONE)) {
				partyNo = null;
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got party number " + partyNo + " for '" + url + "' from cache.");
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getPartyNumber(), return = " + partyNo);
		}
		return partyNo;
	}

	/**
	 * Pulls out the case number from a WebFolder request.
	 * 
	 * @param url
	 *            - URL to get the case number from.
	 * @return Case number in the provided URL.
	 */
	public static String getCaseNumber(String url) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getCaseNumber(String url = " + url + ")");
		}
		
		String caseNo = null;
		String cacheKey = url;
		// The cache key is the URL as passed in. The parameter is rewritten below, so the error
		// log shows the trimmed form, not the key.
		caseNo = WebDAVHelper.caseNumberMap.get(cacheKey);

		// On a miss, the URL is first cut back to the case folder. For example,
		// "/webdav/case/4268775_wmc_Young Adult/PDFs/x.doc" becomes
		// "/webdav/case/4268775_wmc_Young Adult". Each removal cuts at the first occurrence and
		// drops everything after it.
		if (caseNo == null) {
			
			// URL contains various folders after the Case Number which have to be stripped.
			url = removeSubFolder(url, FORWARD_SLASH + getInvoicesFolderContext());
			url = removeSubFolder(url, FORWARD_SLASH + getArchivedContext());
			url = removeSubFolder(url, FORWARD_SLASH + getAllDocsContext());
			url = removeSubFolder(url, FORWARD_SLASH + getPDFsContext());
						
			// This is needed when no subfolder was removed, because removeSubFolder strips the
			// slash only after a cut. Without it the last segment would be empty.
			if(url.endsWith(FORWARD_SLASH)) {
				url = url.substring(0, url.length() - 1);
			}
			
			// Strip out all the folders before the case name. Factor in the possible trailing slash.
			// urls.../cases/4268775_wmc_Young Adult.../AllDocs
			// urls.../myCases/0_4268775_wmc_Young Adult.../AllDocs
			// urls.../archive/4268775_wmc_Young Adult.../AllDocs
			// urls.../recent_cases/4268775_wmc_Young Adult.../AllDocs
			
			caseNo = url.substring(url.lastIndexOf(FORWARD_SLASH) + 1);

			// character up to the first _, contains possible Case Index id for myCases and recent_cases.
			int index_separator = caseNo.indexOf(WebDAVHelper.WEBDAV_FOLDERNAME_SEP);
			// No "_" in the last segment means a structural folder such as "/webdav/case", so null
			// is returned and NONE is cached.
			if (index_separator == -1) {
				// No separator, so the folder is a parent folder rather than a case folder.
				caseNo = null;
			} else {
			if (url.contains(FORWARD_SLASH + getRecentCasesContext() + FORWARD_SLASH)
					|| url.contains(FORWARD_SLASH + getMyCasesContext() + FORWARD_SLASH)) {
				// A leading numeric index is removed only under recent or my cases. For example,
				// "2_12555555_Custom_Name" becomes "12555555_Custom_Name".
				caseNo = stripRecentCasesIndex(caseNo, index_separator);
			}

			// character up to the first _, contains case id.
			index_separator = caseNo.indexOf(WebDAVHelper.WEBDAV_FOLDERNAME_SEP);
			// This drops the leading id, so "4268775_wmc_Young Adult" becomes "wmc_Young Adult".
			// With no "_" left, the index is -1 and the +1 keeps the whole string, so "1255" stays
			// "1255".
			caseNo = caseNo.substring(index_separator + 1);

			// character up to the 2nd _, contains Party Number or Name.
			// ^^This is the possible spot for case number^^
			index_separator = caseNo.indexOf(WebDAVHelper.WEBDAV_FOLDERNAME_SEP);
			
			if (index_separator != -1) {
				// Either branch keeps the text before the next "_", so "wmc_Young Adult" gives
				// "wmc". The parse only tells a numeric case number from a custom one. Without a
				// further "_" the whole remainder is kept.
				String testCaseNo = caseNo.substring(0, index_separator);
				
				// If the next _ delimiter shows the actual case number.
				// url.../cases/4268775_wmc_Young Adult.../AllDocs
				try {
					// Test Case Number is an Id (Number) case number 
					Integer.parseInt(testCaseNo); 
					caseNo = testCaseNo;
					
				} catch (NumberFormatException ex) {
					// The Case No is a Custom case number value.
					// Take the second last folder string as the Custom value.
					// url.../cases/4268775_wmc_CasesUsers/AllDocs
					caseNo = caseNo.substring(0, index_separator);
				}
			}

			}

			if (caseNo == null || caseNo.length() == 0) {
				if (LOGGER.isEnabledFor(Priority.ERROR)) {
					LOGGER.error("Url '" + url + "' has no Case Number");
				}
			}

			if (caseNo == null) {
				WebDAVHelper.caseNumberMap.put(cacheKey, NONE);
			} else {
				WebDAVHelper.caseNumberMap.put(cacheKey, caseNo);
			}
		} else {
			if (caseNo.equals(NONE)) {
				caseNo = null;
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got case number " + caseNo + " for url '" + url + "' from cache.");
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getCaseNumber(), return = " + caseNo);
		}
		return caseNo;
	}

	/**
	 * URLs may include an extra index for Recent
	 * Cases URLs like "recent_cases/2_12555555_Custom_Name/AllDoc".
	 * The folder index is the first entry before the underscore.
	 * Eg, in the above url, 2 would be removed.
	 *
	 * @param caseNo
	 * @param index_separator
	 * @return
	 */
	private static String stripRecentCasesIndex(
			String caseNo,int index_separator) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>stripRecentCasesIndex(String caseNo = " + caseNo + ")");
		}

		// index_separator must be the position of the first "_" in caseNo. A non-numeric prefix,
		// or one outside int range, leaves caseNo unchanged.
		String testRecentFolderIndexNo = caseNo.substring(0, index_separator);
		
		try {
			// Verify if first substring is a folder index of an integer value .
			Integer.parseInt(testRecentFolderIndexNo);
			caseNo = caseNo.substring(index_separator + 1);

		} catch (NumberFormatException ex) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("stripRecentCasesIndex(), not a recent case folder.");
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<stripRecentCasesIndex(), return = " + caseNo);
		}

		return caseNo;
	}

	/**
	 * Pulls out the invoice number from a WebFolder request.
	 * 
	 * @param url
	 *            - URL to get the invoice number from.
	 * @return Invoice number in the provided URL.
	 */
	public static String getInvoiceNumber(String url) {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getInvoiceNumber(String url = " + url + ")");
		}
		
		String invoiceRefNo = null;
		String cacheKey = url;
		invoiceRefNo = WebDAVHelper.invoiceNumberMap.get(cacheKey);

		if (invoiceRefNo == null) {
			
			// Get the invoice number from the URL.
			int index_invoiceMarker = url.indexOf(FORWARD_SLASH + getInvoiceContext() + WEBDAV_FOLDERNAME_SEP);

			// Marker was found.
			if (index_invoiceMarker != -1) {
				
				// All characters after marker to end of string.
				invoiceRefNo = url.substring(index_invoiceMarker + getInvoiceContext().length() + 2);
				
				// All characters until first / .
				int index_slash = invoiceRefNo.indexOf(FORWARD_SLASH);
				// The +2 skips the "/" and the "_" of the marker, so "/webdav/invoice_4711/file"
				// yields "4711". Cutting at the first "/" drops any deeper folders.
				if ( index_slash != -1) {
					invoiceRefNo = invoiceRefNo.substring (0, index_slash );
				}
			} 

			if (invoiceRefNo == null || invoiceRefNo.length() == 0) {
				if (LOGGER.isEnabledFor(Priority.ERROR)) {
					LOGGER.error("Url '" + url + "' has no Invoice Number");
				}
			}

			// Null is cached as NONE, as in getPartyNumber.
			if (invoiceRefNo == null) {
				WebDAVHelper.invoiceNumberMap.put(cacheKey, NONE);
			} else {
				WebDAVHelper.invoiceNumberMap.put(cacheKey, invoiceRefNo);
			}
		} else {

			if (invoiceRefNo.equals(NONE)) {
				invoiceRefNo = null;
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got invoice number " + invoiceRefNo + " for url '" + url + "' from cache.");
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getInvoiceNumber(), return = " + invoiceRefNo);
		}
		return invoiceRefNo;
	}

	/**
	 * Extracts just the parent folder portion of a request that contains a document or a sub folder of interest. 
	 * Eg.. /webdav/cases/4268775_wmc_Young Adult.../PDFs/ will return 
	 * /webdav/cases/4268775_wmc_Young Adult... 
	 * @param url
	 * @param folderName
	 * @return
	 */
	private static String removeSubFolder(String url, String folderName) {
		if(LOGGER.isDebugEnabled()) {
            LOGGER.debug(">>removeSubFolder(String url = " + url + ", folderName = " + folderName + ")");
        }
        
		// If sub folder present then remove it.
		int subFolder_i = url.indexOf(folderName);
		// This cuts at the first occurrence and drops everything after it, then one trailing
		// slash.
		if(subFolder_i != -1) {
			url = url.substring(0, subFolder_i);
			url = stripTrailingSlash(url);
		}
		
		if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("<<removeSubFolder return = " + url);
        }
		return url;
	}
	
	/**
	 * Removes the trailing slash from the URL if it contains one.
	 * 
	 * @param url
	 *            - URL to remove slash from.
	 * @return URL minus trailing slash.
	 */
	public static String stripTrailingSlash(String url) {
		if(LOGGER.isDebugEnabled()) {
            LOGGER.debug(">>stripLeadingSlash(String url = " + url + ")");
        }
        
		// If URL contains trailing slash, trim it off.
		if (url.endsWith(FORWARD_SLASH)) {
			// Only one slash is removed, so "a//" becomes "a/".
			url = url.substring(0, url.length() - 1);
		}
		
		if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("<<stripLeadingSlash(), return = " + url);
        }
		return url;
	}
	
	/**
	 * Creates a valid WebDAV URL for a given Document.
	 * 
	 * @param document
	 *            The document to create a WebDAV URL for.
	 * @return A valid WebDAV URL for the given Document.
	 */
	public static String getWebDAVDocURL(DMSDocument document, String filenamePrefix) {
		if(LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getWebDAVDocURL(DMSDocument document = " + document + ")");
		}

		// obtain the URL context root.
		String contextRoot = DMSConfigManager.getInstance().getWebDAVContextRoot();
		String webDavFileName = getWebDAVFileName(document, filenamePrefix);
		StringBuilder webDAVDocURL = new StringBuilder(contextRoot);

		// if Context root does not end with '/' and the file name doesn't
		// begin with a '/' then add one.
		if (!contextRoot.endsWith(FORWARD_SLASH) && !webDavFileName.startsWith(FORWARD_SLASH)) {
			webDAVDocURL.append(FORWARD_SLASH);
		}

		// Add the file name to the URL.
		webDAVDocURL.append(webDavFileName);

		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getWebDAVDocURL(), return = " + webDAVDocURL.toString());
		}

		return webDAVDocURL.toString();
	}

	/**
	 * Creates a valid WebDAV URL for a given folder.
	 * 
	 * @param folderType
	 *            The type of the folder to create a WebDAV URL for.
	 * @param folderID
	 *            The id of the folder to create a WebDAV URL for.
	 * @return A valid WebDAV URL for the given folder.
	 */
	public static String getWebDAVFolderURL(FolderType folderType, String folderID) {
		if(LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getWebDAVFolderURL(FolderType folderType = " + folderType + 
							", String folderID = " + folderID + ")");
		}

		// obtain the URL context root.
		StringBuilder webDAVFolderURL = new StringBuilder(DMSConfigManager.getInstance().getWebDAVContextRoot());
		// Example with the default translations: PARTY_PDFS and folderID "39" give the root plus
		// "/party/39/PDFs". PDFS and any other type get no party or case segment.
		webDAVFolderURL.append(FORWARD_SLASH);

		// Add the parties or cases context.
		switch (folderType) {
			case PARTY :
			case PARTY_PDFS :
				webDAVFolderURL.append(getPartyContext());
				break;
			case CASE :
			case CASE_PDFS :
				webDAVFolderURL.append(getCaseContext());
				break;
			default :
				// Not Party or Case folder.
				break;
		}

		// Append the folder Id.
		webDAVFolderURL.append(FORWARD_SLASH)
		.append(folderID);
		
		// Add the folder end point, if appropriate.
		switch (folderType) {
			case PARTY_PDFS :
			case CASE_PDFS :
			case PDFS :
				webDAVFolderURL.append(FORWARD_SLASH)
							   .append(getPDFsContext());
				break;
			default :
				// no folder end piont.
				break;
		}

		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getWebDAVDocURL(), return = " + webDAVFolderURL.toString());
		}

		return webDAVFolderURL.toString();
	}

	/**
	 * Creates a valid WebDAV filename for a given Document. Returns the newly generated filenames for persistent and
	 * transient documents.
	 * 
	 * @param document
	 *            - The document to create a filename for.
	 * @return A valid WebDAV filename for the given Document
	 * @throws WebDAVException
	 */
	public static String getWebDAVFileName(DMSDocument document, String filenamePrefix) {
		if(LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getWebDAVFileName(DMSDocument document = " + document + ")");
		}
		
		String displayFileName = getWebDAVFileName(document, false, filenamePrefix);

		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getWebDAVFileName(), return = " + displayFileName.toString());
		}

		return displayFileName.toString();
	}

	/**
	 * Creates a valid WebDAV filename for a given Document. Returns the newly generated filenames for persistent and
	 * transient documents.
	 * 
	 * @param document
	 *            - The document to create a filename for.
	 * @return A valid WebDAV filename for the given Document
	 * @throws WebDAVException
	 */
	public static String getWebDAVFileName(DMSDocument document, boolean doc_as_pdf, String filenamePrefix) {
		if(LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getWebDAVFileName(DMSDocument document = " + document + 
							", doc_as_pdf = " + doc_as_pdf + 
							", filenamePrefix = " + filenamePrefix + ")");
		}

		// Builds prefix, class id and index id joined by "-", plus an extension. For example,
		// prefix "Letter", class 12, index 3456 and extension ".docx" give "Letter-12-3456.docx".
		// getDocumentOid and the valid-name pattern read this layout back, so separator and order
		// must stay in step with them.
		Oid docOid = null;
		// Use the OID for the filename. The transient or persistent flag is ignored.
		// If documents are transient, the shadow filenames are to be used.
		if (document.isTransient()) {

			// Check the shadow OID exists.
			if (document.getShadowDocumentOid() == null) {
				String[] exceptionDetail = {document.getOid().toString(), 
											document.getFileName(),
											String.valueOf(document.getType().getFullId())};
				throw new WebDAVException(new LocalizedMessage(
						WEBDAV_EX_TRANSIENT_DOC_NO_SHADOW, exceptionDetail));
			}

			// Transient documents are named by their shadow Oid, so a generated name never carries
			// the TE flag that isDocumentRequest rejects.
			docOid = document.getShadowDocumentOid();

		} else {
			docOid = document.getOid();
		}

		// Set document name with appropriate Filename Prefix, File Extension /extracted from Content Type.
		StringBuilder displayFileName = new StringBuilder();
		
		// Add WebDAV Filename Prefix.
		displayFileName.append(filenamePrefix);	
		
		// Add - Separator.
		displayFileName.append(WEBDAV_FILENAME_SEP);
		
		// Add Class Id.
		displayFileName.append(docOid.getClassId());
		
		// Add - Separator.
		displayFileName.append(WEBDAV_FILENAME_SEP);
		
		// Add Index Id.
		displayFileName.append(docOid.getIndexId());

		// If  pdf folder required then append PDF as File Extension.
		if (doc_as_pdf) {
			// The PDF view always gets ".PDF", whatever the stored type.
			displayFileName.append(DOCUMENT_EXTENSION_IDENTIFIER).append(PDF);

		} else {
			// Some Document type extensions are returned by the DMS, but others are not (except in the filename! 
			// i.e. filename = "report.doc"), which takes priority, when reporting the document that will be being sent
			// back in the HTTP protocol response, or what extension should it be named as on the client machine???
		
			// Retrieve the file extension, if one is DMS opinionated.
			String fileExtension = document.getFileExtension();
			// An extension supplied by the DMS takes priority over the one in the stored file
			// name.
			String actualFileName = document.getFileName();

			// Does the DMS have an extension setting, that it would like to impose on the unsuspecting world?
			if (fileExtension != null && fileExtension.length() != 0) {

				// All good and well having an extension, but is it actually correct?
				if (!fileExtension.startsWith(DOCUMENT_EXTENSION_IDENTIFIER)) {
					LOGGER.warn("unexpected condition, File Extension attribute is present but does not begin with '.'");
					// So add a '.' to it!
					displayFileName.append(DOCUMENT_EXTENSION_IDENTIFIER);
				}
				displayFileName.append(fileExtension);

			} else {
				// Document has no file extension from the DMS, so just append the extension from the filename returned from DMS.
				// If the Actual File Name from the Content Type property has no extension to pull out, 
				// throw an exception to indicate a deficient file.
				if (!actualFileName.contains(DOCUMENT_EXTENSION_IDENTIFIER)) {
       				// A file name without a dot yields no extension, and a generated name without
       				// ".ext" would not match the valid-document pattern. So this throws instead.
       				String[] exceptionDetail = {docOid.toString(), actualFileName, String.valueOf(document.getType().getFullId())};
					throw new WebDAVException(new LocalizedMessage(WEBDAV_EX_DOCUMENT_NO_FILE_EXT, exceptionDetail));
				}

				// Append the file extension from the Content Type.
				String fileExtentionString = actualFileName.substring(actualFileName.lastIndexOf(
												DOCUMENT_EXTENSION_IDENTIFIER));
				// This takes the text from the last dot, so "report.final.doc" gives ".doc".
				displayFileName.append(fileExtentionString);
			}
		}

		if(LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getWebDAVFileName(), return = " + displayFileName.toString());
		}

		return displayFileName.toString();
	}

	/**
	 * checks for case either stored file type or title to determine if its a PDF.
	 * 
	 * @param document
	 *            - Document to check is a PDF.
	 * @return True if document is PDF
	 */
	public static boolean isPDF(DMSDocument document) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isPDF(DMSDocument document = " + document + ")");
		}
		boolean isPDF = false;

		String fileExtension = document.getFileExtension();
		// Some DMS implementations provide a file extension property...
		if (fileExtension != null && fileExtension.length() != 0) {
			// ... if pdf is contained in the extension property - it is a pdf.
			isPDF = fileExtension.toUpperCase().indexOf(PDF) != -1;
		} else {
			// No extension property from the dms.
			// Get the original file name.
			String actualFileName = document.getFileName().toUpperCase();
			// If the filename ends in the string PDF
			isPDF = actualFileName.endsWith(PDF);
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isPDF return  = " + isPDF + ")");
		}

		return isPDF;
	}

	/**
	 * Transforms the provided DMSDocumentLock into a Milton LockToken.
	 * 
	 * @param dmsDocumentLock
	 *            - Lock to be converted to a WebDAV Lock.
	 * @return Milton Lock Token for the given DMSDocumentLock.
	 */
	public static LockToken createWebDAVLockToken(DMSDocumentLock dmsDocumentLock) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>createLockToken(DMSDocumentLock dmsDocumentLock = " + dmsDocumentLock + ")");
		}
		LockToken lockToken = null;

		// Set the lock owner string.
		StringBuilder lockOwner = new StringBuilder();
		// With no lock owner, both owner and lockedByUser stay null.
		if (dmsDocumentLock.getLockOwner() != null) {

			// If user domain enabled, obtain the current users Domain.
			if (DMSConfigManager.getInstance().getWebDAVLockIncludesUsersDomain()) {
				// When enabled and the current user has a domain, the owner becomes
				// "DOMAIN\owner".
				String userDomain = TaContext.getCurrentUser().getUserDomain();
				if (userDomain != null) {
					lockOwner.append(userDomain);
					lockOwner.append("\\");
				}
			}

			lockOwner.append(dmsDocumentLock.getLockOwner());
		}

		// Create the Lock Info.
		LockInfo lockInfo = new LockInfo(LockInfo.LockScope.EXCLUSIVE, LockInfo.LockType.WRITE,
				(dmsDocumentLock.getLockOwner() != null) ? lockOwner.toString() : null, LockInfo.LockDepth.ZERO);

		// Set the locked by user field to the lock owner.
		lockInfo.lockedByUser = lockInfo.owner;

		// Create the Milton Lock Token, from the docmgmt lock specific values.
		lockToken = new LockToken(dmsDocumentLock.getLockID(), lockInfo, new LockTimeout(dmsDocumentLock
				.getLockTimeout()));
		// The token's start time is the DMS issue date, not the time this token is built.
		lockToken.setFrom(dmsDocumentLock.getIssueDate().getTime());

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<createLockToken(), return = " + lockToken);
		}
		return lockToken;
	}

	/**
	 * Redirects the current WebDAV GET or HEAD request to the configured WebDAV error page, then rethrows the
	 * exception as a WebDAVException.
	 * 
	 * @param e
	 *            - Exception to be stored, which will contain detailed information about the error, if the error page
	 *            supports it.
	 * @param basicMessage
	 *            - Key of the basic localised message to show on the error page.
	 */
	public static void redirectToWebDAVErrorPage(Exception e, String basicMessage) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>redirectToWebDAVErrorPage(Exception e = " + e + ")");
		}
		
		// Redirect client to configured client error page only for GET and HEAD requests.
		// The detailed exception message will be stored in the session
		// along with some Local Message formated with UserId and RequestedURL. 
		
		String requestMethod = MiltonServlet.request().getMethod();
		// Only GET and HEAD are redirected. Other methods just get the exception below.
		if ((requestMethod.equalsIgnoreCase(Request.Method.GET.toString())) 
			|| (requestMethod.equalsIgnoreCase(Request.Method.HEAD.toString()))) {
	
			// Any failure while storing attributes or redirecting is logged and swallowed, so the
			// original exception is still thrown below.
			try {
				// Place the exception as a session attribute, for retrieval in the servlet error page.
				SessionManager.getInstance().getSession().setAttribute(WEBDAV_EXCEPTION_KEY, e);
				
				// The request URI is URL-encoded in UTF-8 before it goes into the user-facing
				// message.
				HttpServletRequest currentRequest = MiltonServlet.request();
				// Retrieve the context root and set.
				String context = currentRequest.getContextPath();
				// Format some local message using current users Id and the encoded Request URI.
				String url = URLEncoder.encode(currentRequest.getRequestURI(), ENCONDING_FORMAT);
				String[] exceptionDetail = {TaContext.getCurrentUser().getUserId(), url};
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("context = " + context);
				}	
				
				// Both messages are HTML-escaped before they are stored in the session for the
				// error page.
				SessionManager.getInstance().getSession().setAttribute(WEBDAV_ERROR_PAGE_BASIC_MESSAGE, TextUtils
										.escapeHTML(LocalizedMessage.getLocalizedMessage(
										"com.brivelio.ta.kernel.Exceptions." + basicMessage, exceptionDetail)));
				SessionManager.getInstance().getSession().setAttribute(WEBDAV_ERROR_PAGE_DETAILED_MESSAGE, TextUtils
										.escapeHTML(e.getMessage()));
								
				// Redirect the response to the Client Error Page, adding the request details for server side writing.
				MiltonServlet.response().sendRedirect(context + DMSConfigManager.getInstance().getWebDAVErrorPage() +
						"?" + ERRORID + "=" + WEBDAV_EXCEPTION_KEY + "&" + "vsid" + "=" + 
						SessionManager.getCurrentVSessionID());
			} catch (Exception redirectEx) {
				// If problems redirecting.
				if (LOGGER.isEnabledFor(Level.ERROR)) {
					LOGGER.error("Failed to redirect request to WebDAV error page: " + redirectEx.getMessage());
				}
			}
			
		}
		
		// Wrap exception.
		if (e instanceof WebDAVException) {
			// This method never returns normally. A WebDAVException is rethrown as is, and
			// anything else is wrapped with its message.
			throw (WebDAVException) e;
		} else {
			throw new WebDAVException(e, e.getMessage());
		}
	}

	/**
	 * Checks of this document is accessible via WebDAV based on current configuration
	 * 
	 * @param document
	 *            The document to check if accessible via WebDAV.
	 * @return true to set isAccessibleViaWebDAV, otherwise false
	 */
	public static boolean accessibleViaWebDAV(DMSDocument document) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>accessibleViaWebDAV(DMSDocument document = " + document + ")");
		}
		
		boolean accessibleViaWebDAV = Boolean.TRUE;
		// If document stored in third party dms, check configuration to allow access via WebDAV.
		if (document.isInThirdPartyDMS()) {
			// Documents outside a third-party DMS are always accessible.
			accessibleViaWebDAV = DMSConfigManager.getInstance().isWebDAVToThirdPartyDMS(); 
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<accessibleViaWebDAV(), returns = " + accessibleViaWebDAV);
		}
		
		return accessibleViaWebDAV;
	}

	/**
	 * Method to identify if the current request is for a document or the web folder which represents the document.
	 * If the current request URL matches the document URL, the request is interpreted as a document request, otherwise
	 * it is interpreted as a web folder request.
	 * 
	 * @param document - The document to perform the test on
	 * @param filenamePrefix - The WebDAV filename prefix
	 * @return true if the current request is a web folder, otherwise false
	 */
	public static boolean isWebFolderRequest(DMSDocument document, String filenamePrefix) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isWebFolderRequest(DMSDocument document = " + document + ")");
		}
	
		boolean retVal = Boolean.FALSE;
		try {
			// This is the full request URL, including scheme and host, so the test is endsWith
			// rather than equals.
			String requestURL = MiltonServlet.request().getRequestURL().toString();
			
			// Decode the URL to cater for encoded characters in filenames.
			requestURL = URLDecoder.decode(requestURL, ENCONDING_FORMAT);
			// Decoding first lets names with encoded characters, such as "%20" for a space, match
			// the generated URL.
			String documentURL = getWebDAVDocURL(document, filenamePrefix);
			// Any URL that does not end with the document URL counts as a web folder request.
			if (!requestURL.endsWith(documentURL)) {
				retVal = Boolean.TRUE;
			}
		} catch (UnsupportedEncodingException e) {
			throw new WebDAVException(e, new LocalizedMessage(WEBDAV_EX_UNSUPPORTED_ENCODING, ENCONDING_FORMAT));
		} finally {
			if(LOGGER.isInfoEnabled()) {
				LOGGER.info("<<isWebFolderRequest(), return = " + retVal);
			}
		}
		return retVal;
	}

	/**
	 * Compiles the regular expression patterns for valid and invalid documents, if not already compiled.
	 */
	private static void compileRegexPatterns() {
		if(LOGGER.isInfoEnabled()) {
			LOGGER.info(">>compileRegexPatterns()");
		}
		// Initialise the regular expressions for checking valid and invalid document names in WebDAV.
		if (regexValidPattern == null) {
			// valid: ANY CHARACTERS + [-PE-|PE] + ANY NUMBER CHARACTERS + - + ANY NUMBER CHARACTERS + [.] + ANY CHARACTERS
			StringBuilder validRegExp = new StringBuilder();
			validRegExp.append(ANY_NUMBER_CHARACTERS);
			validRegExp.append(OPEN_SQUARE_BRACKET).append(WEBDAV_FILENAME_SEP).append(PERSISTENT_FLAG)
																					.append(WEBDAV_FILENAME_SEP).append(PIPE)
																					.append(PERSISTENT_FLAG)
																					.append(CLOSE_SQUARE_BRACKET);
			validRegExp.append(ANY_NUMBER_NUMERIC_CHARACTERS);
			validRegExp.append(WEBDAV_FILENAME_SEP);
			validRegExp.append(ANY_NUMBER_NUMERIC_CHARACTERS);
			validRegExp.append(OPEN_SQUARE_BRACKET).append(DOCUMENT_EXTENSION_IDENTIFIER).append(CLOSE_SQUARE_BRACKET);
			validRegExp.append(ANY_NUMBER_CHARACTERS);
			regexValidPattern = Pattern.compile(validRegExp.toString());
		}

		// This matches names like "Letter-TE-12-3456.doc": text, "-TE-", digits, "-", digits, a
		// dot and at least one more character.
		if (regexInValidPattern == null) {
			// invalid: ANY CHARACTERS + - + TE + - +  ANY NUMBER CHARACTERS + - + ANY NUMBER CHARACTERS + [.] + ANY CHARACTERS
			StringBuilder invalidRegExp = new StringBuilder();
			invalidRegExp.append(ANY_NUMBER_CHARACTERS);
			invalidRegExp.append(WEBDAV_FILENAME_SEP);
			invalidRegExp.append(TRANSIENT_FLAG);
			invalidRegExp.append(WEBDAV_FILENAME_SEP);
			invalidRegExp.append(ANY_NUMBER_NUMERIC_CHARACTERS);
			invalidRegExp.append(WEBDAV_FILENAME_SEP);
			invalidRegExp.append(ANY_NUMBER_NUMERIC_CHARACTERS);
			invalidRegExp.append(OPEN_SQUARE_BRACKET).append(DOCUMENT_EXTENSION_IDENTIFIER).append(CLOSE_SQUARE_BRACKET);
			invalidRegExp.append(ANY_NUMBER_CHARACTERS);
			regexInValidPattern = Pattern.compile(invalidRegExp.toString());
		}
	}

	/**
	 * Checks whether the request URL contains any of the configured invalid URLs that the WebDAV client may
	 * request and that should be ignored.
	 * 
	 * @param currentRequestURL
	 *            The Request URL to compare for a match with invalid document names
	 * @return true - if the URL is a special request for an invalid document, otherwise false
	 */
	public static boolean isInvalidIgnoreURL(String currentRequestURL) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>isInvalidIgnoreURL(String currentRequestURL = " + currentRequestURL + ")");
		}

		boolean isInvalidIgnoreURL = false;


		List webDAVInvalidIgnoreURLsList = DMSConfigManager.getInstance().getWebDAVInvalidIgnoreURLsList();

		int size = webDAVInvalidIgnoreURLsList.size();

		for (int index = 0; index < size; index++) {

			String invalidUrl = (String) webDAVInvalidIgnoreURLsList.get(index);

			// Only the request URL is lower-cased, so a configured entry matches only when written
			// in lower case. Null entries are skipped.
			if (invalidUrl != null && currentRequestURL.toLowerCase().contains(invalidUrl)) {

				isInvalidIgnoreURL = true;
				break;

			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<isInvalidIgnoreURL(), return = " + isInvalidIgnoreURL);
		}

		return isInvalidIgnoreURL;
	}

	/**
	 * Removes invalid characters from Folder Name or DocumentName.
	 * 
	 * @param url
	 * @return the url with invalid characters replaced by a space
	 */
	private static String removeInvalidUrlCharacters(String url) {
		return removeInvalidUrlCharacters(url, WEBDAV_INVALID_CHAR_REPLACEMENT);
	}
	
	/**
	 * Removes invalid characters from Folder Name or DocumentName and replaces
	 * with the given replacement text.
	 * 
	 * @param url
	 * @param replacementText
	 * @return
	 */
	private static String removeInvalidUrlCharacters(String url, String replacementText) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>removeInvalidUrlCharacters(String url = " + url + ", replacementText = " + replacementText + ")");
		}
		
		List webDAVInvalidURLCharsList = DMSConfigManager.getInstance().getWebDAVInvalidURLCharsList();
		
		int size = webDAVInvalidURLCharsList.size();
		
		for (int index = 0; index < size; index++) {

			String invalidCharacter = (String) webDAVInvalidURLCharsList.get(index);

			if (url.contains(invalidCharacter)) {
				// Each configured string is replaced everywhere, in list order.
				url = url.replace(invalidCharacter, replacementText);
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<removeInvalidUrlCharacters(), return = " + url);
		}
		return url;
	}	
	
	/**
	 * Replaces the configured invalid characters and underscores in a customer/party/case name.
	 * 
	 * @param name
	 * @return
	 */
	public static String escapeBadCharacters(String name) {
		return escapeBadCharacters(name, true);
	}	
	
	/**
	 * Replaces the configured invalid characters in a customer/party/case name, and optionally underscores.
	 * 
	 * @param name
	 * @param escapeUnderscore
	 * @return
	 */
	public static String escapeBadCharacters(String name, boolean escapeUnderscore) {
		String result = null;
		// Null in gives null out.
		if (name != null) {
			result = removeInvalidUrlCharacters(name);
			// "_" is the folder-name separator that getPartyNumber and getCaseNumber split on, so
			// names placed in folder names have it replaced by a space. Context names pass false
			// and keep it, as in "recent_parties".
			if (escapeUnderscore) {
				if (result.contains(WEBDAV_FOLDERNAME_SEP)) {
					result = result.replace(WEBDAV_FOLDERNAME_SEP, WEBDAV_INVALID_CHAR_REPLACEMENT);
				}
			}
		}
		return result;
	}

	/**
	 * Method to identify if the current request is for the PDFs folder. 
	 * If the current request URL ends with the PDFs context, then true is returned.
	 * 
	 * @param url url to test for PDF.
	 * @return true if the current request is a PDFs Folder, otherwise false.
	 */
	public static boolean isPDFsFolder(String url) {
		return url.endsWith(FORWARD_SLASH + getPDFsContext());
	}		
	
	/**
	 * Localised folder name for the party folder of the /webdav parent folder.
	 * 
	 * @return - localised version of folder name as per currently signed in user.
	 */
	public static String getPartyContext() {
		// This is translated on every call for the current user, with "party" as the default. The
		// URL markers therefore follow the caller's language. Configured invalid characters are
		// replaced, but underscores are kept.
		String WEBDAV_PARTY_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_party_foldername", "party");
		WEBDAV_PARTY_CONTEXT = escapeBadCharacters(WEBDAV_PARTY_CONTEXT, false);
		return WEBDAV_PARTY_CONTEXT;
	}
	
	/**
	 * Localised folder name for the case folder of the /webdav parent folder.
	 * 
	 * @return - localised version of folder name as per currently signed in user.
	 */
	public static String getCaseContext() {
		String WEBDAV_CASE_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_case_foldername", "case");
		WEBDAV_CASE_CONTEXT = escapeBadCharacters(WEBDAV_CASE_CONTEXT, false);
		return WEBDAV_CASE_CONTEXT;
	}
	
	/**
	 * Localised string for WebFolder Invoice Name.
	 * 
	 * @return - Localised name of invoice appropriate for current user.
	 */
	public static String getInvoiceContext() {
		String WEBDAV_INVOICE_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_invoice_name", "invoice");
		WEBDAV_INVOICE_CONTEXT = escapeBadCharacters(WEBDAV_INVOICE_CONTEXT, false);
		return WEBDAV_INVOICE_CONTEXT;
	}
	
	/**
	 * Localised WebDAV PDF Folder Name.
	 * @return
	 */
	public static String getPDFsContext() {
		String WEBDAV_PDFS_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_PDFs_foldername", "PDFs");
		WEBDAV_PDFS_CONTEXT = escapeBadCharacters(WEBDAV_PDFS_CONTEXT, false);
		return WEBDAV_PDFS_CONTEXT;
	}
	
	/**
	 * Obtain the /my_links/ endpoint.
	 * @return - translated version of the my links folder.
	 */
	public static String getMyLinksContext() {
		String WEBDAV_MY_LINKS_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_my_links_foldername", "my_links");
		WEBDAV_MY_LINKS_CONTEXT = escapeBadCharacters(WEBDAV_MY_LINKS_CONTEXT, false);
		return WEBDAV_MY_LINKS_CONTEXT;
	}
	
	/**
	 * Obtain the /recent_parties/ endpoint.
	 * @return - translated version of the recent parties folder
	 */
	public static String getRecentPartiesContext() {
		String WEBDAV_RECENT_PARTIES_CONTEXT = 
			TaTranslator.translate("WEBDAV_webfolder_recent_parties_foldername", "recent_parties");
		WEBDAV_RECENT_PARTIES_CONTEXT = escapeBadCharacters(WEBDAV_RECENT_PARTIES_CONTEXT, false);
		return WEBDAV_RECENT_PARTIES_CONTEXT;
	}
	
	/**
	 * Obtain the /recent_cases/ endpoint.
	 * @return - translated version of the recent cases folder.
	 */
	public static String getRecentCasesContext() {
		String WEBDAV_RECENT_CASES_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_recent_cases_foldername",
				"recent_cases");
		WEBDAV_RECENT_CASES_CONTEXT = escapeBadCharacters(WEBDAV_RECENT_CASES_CONTEXT, false);
		return WEBDAV_RECENT_CASES_CONTEXT;
	}
	
	/**
	 * Obtain the /my_cases/ endpoint.
	 * @return - translated version of the my cases folder.
	 */
	public static String getMyCasesContext() {
		String WEBDAV_MY_CASES_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_my_cases_foldername", "my_cases");
		WEBDAV_MY_CASES_CONTEXT = escapeBadCharacters(WEBDAV_MY_CASES_CONTEXT, false);
		return WEBDAV_MY_CASES_CONTEXT;
	}
	
	/**
	 * Obtain the /invoices/ endpoint.
	 * @return - translated version of the invoices folder.
	 */
	public static String getInvoicesFolderContext() {
		String WEBDAV_INVOICES_FOLDER_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_invoices_foldername",
				"invoices");
		WEBDAV_INVOICES_FOLDER_CONTEXT = escapeBadCharacters(WEBDAV_INVOICES_FOLDER_CONTEXT, false);
		return WEBDAV_INVOICES_FOLDER_CONTEXT;
	}
	
	/**
	 * Obtain the /archived/ endpoint.
	 * @return - translated version of the archived folder.
	 */
	public static String getArchivedContext() {
		String WEBDAV_ARCHIVED_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_archived_foldername", "archived");
		WEBDAV_ARCHIVED_CONTEXT = escapeBadCharacters(WEBDAV_ARCHIVED_CONTEXT, false);
		return WEBDAV_ARCHIVED_CONTEXT;
	}
	
	/**
	 * Obtain the /all_docs/ endpoint.
	 * @return - translated version of the all docs folder.
	 */
	public static String getAllDocsContext() {
		String WEBDAV_ALL_DOCS_CONTEXT = TaTranslator.translate("WEBDAV_webfolder_all_docs_foldername", "all_docs");
		WEBDAV_ALL_DOCS_CONTEXT = escapeBadCharacters(WEBDAV_ALL_DOCS_CONTEXT, false);
		return WEBDAV_ALL_DOCS_CONTEXT;
	}
	
}
