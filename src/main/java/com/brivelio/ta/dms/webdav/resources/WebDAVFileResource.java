/*
 * Exposes one document from a configured DMS as a WebDAV file for the Milton library, which reads
 * its name, dates and content type, checks access, streams or replaces its content, and takes or
 * releases locks on it. Each operation first asks the DMS whether it supports the call, then makes
 * the call with the current user's id in lower case. Unsupported calls and DMS failures become
 * WebDAVException through the two private helpers at the end. The doc_as_pdf flag is fixed at
 * construction; it serves the document as a PDF and keeps lock from asking the DMS for a lock.
 * Most read methods catch failures and pass them to WebDAVHelper.redirectToWebDAVErrorPage.
 */
package com.brivelio.ta.dms.webdav.resources;

import com.bradmcevoy.common.ContentTypeUtils;
import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.LockInfo;
import com.bradmcevoy.http.LockResult;
import com.bradmcevoy.http.LockTimeout;
import com.bradmcevoy.http.LockToken;
import com.bradmcevoy.http.LockableResource;
import com.bradmcevoy.http.MiltonServlet;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.ReplaceableResource;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.webdav.PropPatchHandler;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.dms.DMSDocument;
import com.brivelio.ta.dms.DMSDocumentLock;
import com.brivelio.ta.dms.config.DMSConfigManager;
import com.brivelio.ta.dms.external.DMS;
import com.brivelio.ta.dms.security.DMSSecurityManagerFactory;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.util.LocalizedMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds no state beyond the four fields set by the constructors, so every answer is worked out
 * afresh from the document and the DMS.
 */
public class WebDAVFileResource extends WebDAVResource implements ReplaceableResource, LockableResource {
	
    private static final Logger LOGGER                                      = Logger.getLogger(WebDAVFileResource.class);
    
	/**
	 * Message keys for LocalizedMessage and the error page; the first two are used only by the
	 * private helpers at the end of the class.
	 */
	private static final String WEBDAV_EX_EXCEPTION_THROWN_FROM_DMS_IMPL	= "WEBDAV_EX_EXCEPTION_THROWN_FROM_DMS_IMPL";
	private static final String WEBDAV_EX_DMS_UNSUPPORTED_OPERATION			= "WEBDAV_EX_DMS_UNSUPPORTED_OPERATION";
	private static final String WEBDAV_EX_AUTHORISE_BASIC					= "WEBDAV_EX_AUTHORISE_BASIC";
	private static final String WEBDAV_EX_CONTENTTYPE_BASIC					= "WEBDAV_EX_CONTENTTYPE_BASIC";
	private static final String WEBDAV_EX_MODIFIEDDATE_BASIC					= "WEBDAV_EX_MODIFIEDDATE_BASIC";
	private static final String WEBDAV_EX_SENDCONTENT_BASIC					= "WEBDAV_EX_SENDCONTENT_BASIC";
	
	/**
	 * Operation names placed in the unsupported-operation message so it says which call the DMS
	 * lacks.
	 */
	private static final String DMS_OPERATION_UPDATE						= "update";
	private static final String DMS_OPERATION_GET							= "get";
	private static final String DMS_OPERATION_HASACCESS						= "hasAccess";
	private static final String DMS_OPERATION_GET_AS_PDF					= "getAsPDF";
	
	private static final String SHAREPOINT_DMS_NAME = "SharePoint";
	
	private DMSDocument         dmsDocument;
	private DMS                 dms;
	/**
	 * When true, the name and content type come from the PDF form of the document, content is
	 * produced by the DMS's PDF conversion, and lock never requests a DMS lock.
	 */
	private boolean             doc_as_pdf              = false;
	/**
	 * Passed to WebDAVHelper both to build the file name and, in lock, to tell web folder requests
	 * apart.
	 */
	private String 				filenamePrefix 			= null;
	
	/**
	 * Serves the document in its own format; the same as the other constructor with doc_as_pdf set
	 * to false.
	 */
	public WebDAVFileResource(DMSDocument document, DMS dms, String filenamePrefix){
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>WebDAVFileResource(DMSDocument document = " + document + ", DMS dms = " + dms + ", filenamePrefix = " + filenamePrefix +")");
		}
		
		this.dmsDocument            = document;
		this.dms                    = dms;
		this.doc_as_pdf             = false;
		this.filenamePrefix 		= filenamePrefix;
	}

	public WebDAVFileResource(DMSDocument document, DMS dms, boolean doc_as_pdf, String filenamePrefix){
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>WebDAVFileResource(DMSDocument document = " + document + ", DMS dms = " + dms + ", doc_as_pdf = " + doc_as_pdf + ", filenamePrefix = " + filenamePrefix + ")");
		}
		
		this.dmsDocument            = document;
		this.dms                    = dms;
		this.doc_as_pdf             = doc_as_pdf;
		this.filenamePrefix			= filenamePrefix;
	}


	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.Resource#getName()
	 */
	public String getName() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getName()");
		}
		
		String documentName = WebDAVHelper.getWebDAVFileName(dmsDocument, doc_as_pdf, filenamePrefix);
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getName(), return = " + documentName);		
		}

		return documentName;
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.Resource#getCreateDate()
	 */
	public Date getCreateDate() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getCreateDate()");
		}

		// No catch surrounds this read, unlike getModifiedDate, so a failure reaches the caller
		// directly.
		Date creationDate = dmsDocument.getCreationDate().getTime();
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getCreateDate(), return = " + creationDate);
		}
		return creationDate;
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.Resource#getModifiedDate()
	 */
	public Date getModifiedDate() {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getModifiedDate()");
		}
		Date modifiedDate = null;
		
		try{
			
			// Documents in a third-party DMS report the current time, so every request sees them
			// as just modified.
			if(dmsDocument.isInThirdPartyDMS()){
				modifiedDate = (new Date());
			}else{
				// The lock list, and below it the first lock, are both set need-to-read before
				// their values are taken.
				dmsDocument.getDocumentLock().setNeedToRead(Boolean.TRUE);
				if(!dmsDocument.getDocumentLock().isEmpty()){
					
					// Only the first lock in the list is consulted, and its last update date takes
					// the place of the document's own.
					DMSDocumentLock lock = dmsDocument.getDocumentLock().get(0);
					BusinessEntityInternal.setNeedToRead(lock, Boolean.TRUE);
					modifiedDate = lock.getLastUpdateDate().getTime();
				}else{
					modifiedDate = dmsDocument.getLastUpdateDate().getTime();
				}
			}			
		}catch(Exception ex){
			// If the redirect returns, modifiedDate is still null and the caller gets null.
			WebDAVHelper.redirectToWebDAVErrorPage(ex, WEBDAV_EX_MODIFIEDDATE_BASIC);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getModifiedDate(), return = " + modifiedDate);
		}
		return modifiedDate;

	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.Resource#getContentType(java.lang.String)
	 */
	public String getContentType(String preferredList) {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getContentType(String preferredList = " + preferredList + ")");
		}
		
		String contentType = "";
		
		try{
			
			String fileExtension = dmsDocument.getFileExtension();
			// A missing or empty extension is replaced by the whole file name, which is then
			// passed to findContentTypes.
			if(fileExtension == null || fileExtension.equals("")){
				
				if(LOGGER.isDebugEnabled()){
					LOGGER.debug("No File Extension present on document, attempting to use Filename instead");
				}
				
				fileExtension = dmsDocument.getFileName();
			}
			
			// PDF mode ignores the document's own type and chooses, among the types known for
			// ".pdf", one that fits preferredList.
			if(doc_as_pdf){
				
				if(LOGGER.isDebugEnabled()){
					LOGGER.debug("Doc File as PDF so returning content type as PDF");
				}
				
				contentType = ContentTypeUtils.findAcceptableContentType(ContentTypeUtils.findContentTypes(".pdf")	, preferredList);
			}else{
				contentType = ContentTypeUtils.findAcceptableContentType(ContentTypeUtils.findContentTypes(fileExtension), preferredList);
			}			
		}catch(Exception ex){
			// On failure contentType keeps its initial empty string.
			WebDAVHelper.redirectToWebDAVErrorPage(ex, WEBDAV_EX_CONTENTTYPE_BASIC);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getContentType(), return = " + contentType);		
		}
		return contentType;
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.Resource#authorise(com.bradmcevoy.http.Request, com.bradmcevoy.http.Request.Method, com.bradmcevoy.http.Auth)
	 */
	public boolean authorise(Request request, Request.Method method, Auth auth) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>authorise(Request request = " + request + ", Method method = " + method + ", Auth auth =" + auth + ")");
		}
		
		// Starts as true, so any method other than GET, PUT or UNLOCK is allowed without checks
		// here; LOCK makes its own edit check inside lock.
		boolean authorised = Boolean.TRUE;
		
		if(method != null && method.equals(Request.Method.GET)){
								
			try{
	
				// GET needs both the TA security manager and the DMS's own hasAccess to agree. If
				// the DMS lacks hasAccess, the WebDAVException from throwOpNotSupportedException
				// is caught by the outer catch and sent to the error page.
				if(dms.supportsHasAccess()){
										
					// Consult the DMS security manager before asking the DMS itself
					if(DMSSecurityManagerFactory.getInstance().getDMSSecurityManagerInstance().canCurrentUserViewDoc(dmsDocument)){
						
						try{
							// A DMS failure here becomes a WebDAVException, which the outer catch
							// also routes to the error page.
							authorised = dms.hasAccess(dmsDocument, TaContext.getCurrentUser().getUserId().toLowerCase());
						}catch(Exception ex){
							handleDMSImplException(ex);
						}
					} 
					else{
						// Return false as can't view doc!
						authorised = Boolean.FALSE;
					}
				}else{
					throwOpNotSupportedException(DMS_OPERATION_HASACCESS);
				}
				
			}catch(Exception ex){
				WebDAVHelper.redirectToWebDAVErrorPage(ex, WEBDAV_EX_AUTHORISE_BASIC);
			}	
		}else if(method != null && (method.equals(Request.Method.PUT) || method.equals(Request.Method.UNLOCK))){
			
			try{
				// Check access permissions from TA DMS Document Permissions Rule Set
				authorised = DMSSecurityManagerFactory.getInstance().getDMSSecurityManagerInstance().canCurrentUserEditDoc(dmsDocument);
			}catch(Exception ex){
				// Denies the request when the edit check itself fails, before the error page is
				// shown.
				authorised = Boolean.FALSE;
				WebDAVHelper.redirectToWebDAVErrorPage(ex, WEBDAV_EX_AUTHORISE_BASIC);
			}
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<authorise(), return = " + authorised);		
		}
		return authorised;
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.GetableResource#sendContent(java.io.OutputStream, com.bradmcevoy.http.Range, java.util.Map, java.lang.String)
	 */
	public void sendContent(OutputStream out, Range range,
			Map<String, String> params, String contentType) throws IOException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>sendContent(OutputStream out = " + out + ", Range range = " + range + ", Map<String, String> params =" + params + ", String contentType =" + contentType +")");
		}
		
		// range and params are not consulted, so the whole document is always written.
		try{
			
			if(doc_as_pdf){
				if(dms.supportsConvertToPDF()){
					
					try{
						// The DMS writes the converted PDF directly into out.
						dms.convertToPDF(dmsDocument, TaContext.getCurrentUser().getUserId().toLowerCase(), out);
						// Ensure document flushed 
						out.flush();
					}catch(Exception ex){
						handleDMSImplException(ex);
					}						
				}else{
					throwOpNotSupportedException(DMS_OPERATION_GET_AS_PDF);
				}				
			}else{
				if(dms.supportsGet()){
					// Declared outside the try so the finally can close it; closeQuietly accepts
					// null, which covers get throwing before a stream exists.
					InputStream in = null;
					//Write the content from the file to OutputStream out
					try{
						in = dms.get(dmsDocument, TaContext.getCurrentUser().getUserId().toLowerCase());
						IOUtils.copy(in, out);
						// Ensure document flushed 
						out.flush();
					}catch(Exception ex){
						handleDMSImplException(ex);
					}finally{
						IOUtils.closeQuietly(in);
					}
				}
				else if(dms.supportsGetExternalDocumentURL())
				{
					// If a DMS supports Get External DocumentURL then redirect to that URL
					try
					{
						String docURL = dms.getExternalDocumentURL(dmsDocument, TaContext.getCurrentUser().getUserId().toLowerCase());
						if (LOGGER.isInfoEnabled()) {
							LOGGER.info(" Sending "+ dms.getDMSName() + " Redirect to " + docURL + " for document " + dmsDocument.getOid());
						}
						
						// Redirect to URL from external provider.
						MiltonServlet.response().sendRedirect(docURL);
						
					}
					catch (Exception ex)
					{
						if (LOGGER.isEnabledFor(Level.ERROR))
						{
							LOGGER.error("Failed to redirect request to "+ dms.getDMSName() + " Doc: " + ex.getMessage()); 
						}
						// After logging with the DMS name, the failure is rethrown as a
						// WebDAVException and caught by the outer catch.
						handleDMSImplException(ex);
					}

				}
				else{
					throwOpNotSupportedException(DMS_OPERATION_GET);
				}
			}
		}catch(Exception ex){
			// Every failure above ends here, including unsupported operations and DMS errors.
			WebDAVHelper.redirectToWebDAVErrorPage(ex, WEBDAV_EX_SENDCONTENT_BASIC);
		}
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.ReplaceableResource#replaceContent(java.io.InputStream, java.lang.Long)
	 */
	public void replaceContent(InputStream in, Long length) {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>replaceContent(InputStream in = " + in + ", Long length = " + length + ")");
		}
		
		// length is not used; the DMS reads the new content from in. No catch wraps this method,
		// so a WebDAVException from either branch reaches the caller.
		if(dms.supportsUpdate()){
			try{
				dms.update(dmsDocument, in, TaContext.getCurrentUser().getUserId().toLowerCase());
			}catch(Exception ex){
				handleDMSImplException(ex);
			}
		}else{
			
			throwOpNotSupportedException(DMS_OPERATION_UPDATE);
		}		
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.LockableResource#lock(com.bradmcevoy.http.LockTimeout, com.bradmcevoy.http.LockInfo)
	 */
	public LockResult lock(LockTimeout timeout, LockInfo lockInfo) {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>lock(LockTimeout timeout = " + timeout + ", LockInfo lockInfo = " + lockInfo + ")");
		}
		
		LockResult lockResult = null;
		DMSDocumentLock dmsDocumentLock = null;
		
		// Stays true unless the request comes through a web folder. In that case the BRIVELIO DMS
		// takes the setting from DMSConfigManager, and any other DMS follows its own locking
		// support.
		boolean webFolderEditable = Boolean.TRUE; 
		boolean denyLock = Boolean.FALSE;
		
		if(WebDAVHelper.isWebFolderRequest(dmsDocument, filenamePrefix)){			
			
			if(dms.supportsGetDMSName() && dms.getDMSName().equals("BRIVELIO")){
				
				webFolderEditable = DMSConfigManager.getInstance().isBrivelioDMSWebFolderEditable();
				
			}else{
				
				webFolderEditable = dms.supportsLocking();
			}
		}
		
		// Documents served as PDF are treated as read-only
		if(!doc_as_pdf && dms.supportsLocking() && webFolderEditable){
			
			// Check access permissions from TA DMS Document Permissions Rule Set
			if(DMSSecurityManagerFactory.getInstance().getDMSSecurityManagerInstance().canCurrentUserEditDoc(dmsDocument)){
				try{
					// If dms.lock throws, the failure is rethrown as WebDAVException and the
					// method exits without a LockResult.
					dmsDocumentLock = dms.lock(dmsDocument, TaContext.getCurrentUser().getUserId().toLowerCase());
				}catch(Exception ex){
					handleDMSImplException(ex);
				}   
			}
			else{
				// User may not edit the document, so deny the lock
				denyLock = Boolean.TRUE;  
			}

		}else{
			if(LOGGER.isEnabledFor(Level.DEBUG)){
				LOGGER.debug("lock called but not supported by configured DMS impl, read-only docs available");
			}	
		}
		
		// Outcomes: a lock object gives success with a token. With no lock object, an editable
		// request that was not denied gives ALREADY_LOCKED; for example, a PDF resource outside a
		// web folder has webFolderEditable true and denyLock false. A non-editable web folder, or
		// a failed edit check, gives the forbidden failure.
		if(dmsDocumentLock != null){
			lockResult = LockResult.success(WebDAVHelper.createWebDAVLockToken(dmsDocumentLock));
		}else{
			if(webFolderEditable && !denyLock){
				lockResult = LockResult.failed(LockResult.FailureReason.ALREADY_LOCKED);	// DMS impl didn't return lock objects, so cannot lock the resource
			}else{
				
				// Lock not supported or denied: fail with SC_FORBIDDEN instead of the default SC_PRECONDITION_FAILED
				LockResult.FailureReason failureReason = LockResult.FailureReason.PRECONDITION_FAILED;
				// The status is written onto the shared PRECONDITION_FAILED constant, which the
				// next line passes on, so the response carries SC_FORBIDDEN.
				failureReason.status = Response.Status.SC_FORBIDDEN;
				
				lockResult = LockResult.failed(LockResult.FailureReason.PRECONDITION_FAILED);
			}    
		}

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<lock(), return = " +  lockResult);
		}

		return lockResult;
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.LockableResource#refreshLock(java.lang.String)
	 */
	public LockResult refreshLock(String token) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>refreshLock(String token = " + token + ")");
		}
		// token is not checked, and lock ignores both of its arguments, so the nulls do not change
		// the result.
		return lock(null, null);	// Refreshing re-acquires the lock from the DMS
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.LockableResource#unlock(java.lang.String)
	 */
	public void unlock(String tokenId) {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>unlock(String tokenId = " + tokenId + ")");
		}
		if(dms.supportsLocking()){	// Editability was already checked when the lock was taken
			try{
				// tokenId is not compared; the DMS releases the document for the current user, and
				// a DMS failure leaves as WebDAVException.
				dms.unlock(dmsDocument, TaContext.getCurrentUser().getUserId().toLowerCase());
			}catch(Exception ex){
				handleDMSImplException(ex);
			}			
		}else{
			if(LOGGER.isEnabledFor(Level.DEBUG)){
				LOGGER.debug("unlock called but not supported by configured DMS impl, read-only docs available");
			}	
		}
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.LockableResource#getCurrentLock()
	 */
	public LockToken getCurrentLock() {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getCurrentLock()");
		}
		
		LockToken lockToken = null;
		DMSDocumentLock dmsDocumentLock = null;

		// Returns null when locking is unsupported or the DMS reports no lock. The DMS is asked
		// without a user id, unlike lock and unlock.
		if(dms.supportsLocking()){
			try{
				dmsDocumentLock = dms.getCurrentLock(dmsDocument);
			}catch(Exception ex){
				handleDMSImplException(ex);
			}
		}else{
			if(LOGGER.isEnabledFor(Level.DEBUG)){
				LOGGER.debug("getCurrentLock called but not supported by configured DMS impl, read-only docs available");
			}	
		}
		
		if(dmsDocumentLock != null){
			lockToken = WebDAVHelper.createWebDAVLockToken(dmsDocumentLock);
		}

		if (LOGGER.isInfoEnabled()) {
			if (lockToken != null){
				LOGGER.info("<<getCurrentLock(), return LockToken(ID = " + lockToken.tokenId + ", From = " + lockToken.getFrom() + ", timeout = " + lockToken.timeout + ", LockInfo = " + lockToken.info);
			}else{
				LOGGER.info("<<getCurrentLock(), return LockToken = " + lockToken);
			}	
		}
		
		return lockToken;
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.PropPatchableResource#setProperties(com.bradmcevoy.http.webdav.PropPatchHandler.Fields)
	 */
	public void setProperties(PropPatchHandler.Fields props) {
		//STUB as read-only resource
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>setProperties(Fields props =" + props + ")");
		}
	}

	/**
	 * Never returns: it wraps the DMS failure in a WebDAVException whose message holds the
	 * document's oid, file name and type id, in that order. Because of this, code after a failed
	 * DMS call, such as the result logic in lock, does not run.
	 */
	private void handleDMSImplException(Exception ex) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>handleDMSImplException(Exception e)");
		}
		
		String[] exceptionDetail = { dmsDocument.getOid().toString(), dmsDocument.getFileName(), String.valueOf(dmsDocument.getType().getFullId())};
		throw new WebDAVException(ex, new LocalizedMessage(WEBDAV_EX_EXCEPTION_THROWN_FROM_DMS_IMPL, exceptionDetail));		
	}

	/**
	 * Never returns: it throws a WebDAVException naming the DMS and the operation. The name comes
	 * from getDMSName when the DMS supports it, otherwise from the DMS object's toString.
	 */
	private void throwOpNotSupportedException(String operation){
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>throwOpNotSupportedException(String operation = " + operation + ")");
		}
		
		String dmsImplName = dms.toString();
		if(dms.supportsGetDMSName()){
			dmsImplName = dms.getDMSName();
		}
		
		String[] exceptionDetail = { dmsImplName, operation };
		throw new WebDAVException(new LocalizedMessage(WEBDAV_EX_DMS_UNSUPPORTED_OPERATION, exceptionDetail));
	}
}
