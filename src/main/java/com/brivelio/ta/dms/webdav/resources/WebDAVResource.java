/*
 * Base class for the WebDAV resources, supplying the Milton members that do not depend on a
 * document. It authenticates against the user already logged on in TaContext and gives fixed
 * answers for realm, unique id, content length, cache age and redirect. WebDAVFileResource builds
 * on it with naming, content, authorisation and locking.
 */
package com.brivelio.ta.dms.webdav.resources;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.PropPatchableResource;
import com.bradmcevoy.http.Request;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.util.LocalizedMessage;

import org.apache.log4j.Logger;

public abstract class WebDAVResource implements PropFindableResource, GetableResource
								,PropPatchableResource
{

	private static final Logger LOGGER                                  = Logger.getLogger(WebDAVResource.class);
	
	private static final String WEBDAV_EX_USER_NOT_LOGGED_ON_USER		= "WEBDAV_EX_USER_NOT_LOGGED_ON_USER";
	private static final String WEBDAV_EX_AUTHENTICATE_BASIC			= "WEBDAV_EX_AUTHENTICATE_BASIC";

	
	public WebDAVResource(){
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>WebDAVResource()");	
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.Resource#authenticate(java.lang.String, java.lang.String)
	 */
	public Object authenticate(String user, String password) {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>authenticate(String user = " + user);	
		}
		
		try{
			
			User theCurrentUser = TaContext.getCurrentUser();	

			// Extract a user name from authentication request
			if ((user != null) && (user.lastIndexOf('\\') != -1)){
				user = user.substring(user.lastIndexOf('\\') + 1);
			}
		
			//Check against the logged on user			
			if(theCurrentUser == null || !user.equalsIgnoreCase(theCurrentUser.getUserId())){
				
				String userId = (theCurrentUser == null) ? "None" : theCurrentUser.getUserId();
				String[] exceptionDetail = { user, userId};
				throw new WebDAVException(new LocalizedMessage(WEBDAV_EX_USER_NOT_LOGGED_ON_USER, exceptionDetail));
			}
		}catch(Exception ex){
			WebDAVHelper.redirectToWebDAVErrorPage(ex, WEBDAV_EX_AUTHENTICATE_BASIC);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<authenticate(), return = " + user);	
		}
		// Returns the name with any domain prefix removed.
		return user;
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.Resource#getRealm()
	 */
	public String getRealm() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getRealm(), return = " + null);	
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.Resource#getUniqueId()
	 */
	public String getUniqueId() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getUniqueId(), return = " + null);	
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.GetableResource#getContentLength()
	 */
	public Long getContentLength() {
		// null leaves the length unknown, since the content is streamed from the DMS.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getContentLength(), return = " + null);	
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.GetableResource#getMaxAgeSeconds(com.bradmcevoy.http.Auth)
	 */
	public Long getMaxAgeSeconds(Auth auth) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getMaxAgeSeconds(Auth auth =" + auth +"), return = " + null);	
		}
		// A cache age of zero seconds.
		return 0L;
	}

	/* (non-Javadoc)
	 * @see com.bradmcevoy.http.Resource#checkRedirect(com.bradmcevoy.http.Request)
	 */
	public String checkRedirect(Request request) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<checkRedirect(Request request = " + request + "), return = " + null);	
		}
		// null means no redirect for any request.
		return null;
	}

}
