package com.brivelio.ta.dms.webdav.security;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.http11.auth.BasicAuthHandler;

import org.apache.log4j.Logger;

/**
 * Registered by class name as the only allowed auth handler for the WebDAV servlet; it declines
 * every resource.
 */
public class WebDAVBasicAuthHandler extends BasicAuthHandler {

  private static final Logger LOGGER = Logger.getLogger(WebDAVBasicAuthHandler.class);

  /**
   * 
   * @param resource - Resource
   * @return If this handler is compatible with the given resource<BR/>
   *        This always returns false
   */
  @Override
  public boolean isCompatible(Resource resource) {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("<<isCompatible(), return = " + Boolean.FALSE);
    }

    // Returning false makes this handler compatible with no resource, so the registered basic
    // handler never authenticates a request itself.
    return Boolean.FALSE;
  }

}
