/*
 * Entry point the Milton library uses to find a resource for a host and URL. The final getResource
 * wraps the subclass lookup so that any failure goes to the WebDAV error page, and resource stays
 * null in that case.
 */
package com.brivelio.ta.dms.webdav.resources;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;

import org.apache.log4j.Logger;

public abstract class WebDAVResourceFactory implements ResourceFactory{

	private static final Logger LOGGER = Logger.getLogger(WebDAVResourceFactory.class);
	private static final String WEBDAV_EX_RESOURCE_BASIC = "WEBDAV_EX_RESOURCE_BASIC";
	
	public final Resource getResource(String host, String url) {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>getResource(String host = " + host + ", String url = " + url + ")");
		}		
		
		WebDAVResource resource = null;
		
		try{
			resource = getWebDAVResource(host, url);
			
		}catch(Exception ex){
			WebDAVHelper.redirectToWebDAVErrorPage(ex, WEBDAV_EX_RESOURCE_BASIC);
		}	

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("<<getResource(), return = " + resource);	
		}	
		return resource;
	}

	/**
	 * Subclasses map a host and URL to a resource and may throw, because getResource catches every
	 * exception.
	 */
	public abstract WebDAVResource getWebDAVResource(String host, String url);
}
