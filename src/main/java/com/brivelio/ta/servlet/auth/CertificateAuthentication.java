/*
 * Servlet filter that reads the CN from the subject DN of the first peer certificate and stores it
 * as a user id, but only for requests that carry a cipher suite attribute. The id goes into a
 * request attribute named by the UserIdRequestHeader context init parameter. The chain always
 * continues, whether or not an id was found, so later filters or servlets read the id from that
 * attribute. init must have stored the FilterConfig before doFilter runs.
 */
package com.brivelio.ta.servlet.auth;

import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet Filter implementation class CertificateAuthentication
 */
public class CertificateAuthentication implements Filter {
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(CertificateAuthentication.class.getName()));

    // Logger that we'll use to do our StartUp Logging with severity set to Info
	private static final Logger loggerStartUp = Logger.getLogger(LogUtils.loggerNameStartUp(CertificateAuthentication.class.getName()));        

    /**
     * Set by init and cleared by destroy; doFilter dereferences it, so it only works between those
     * two calls.
     */
    private FilterConfig filterConfig = null;
    /**
     * @see Filter#init(FilterConfig)
     */
	public void init(FilterConfig filterConfig) throws ServletException {
		if (logger.isInfoEnabled()) { 
			logger.info(">>init(filterConfig = " + filterConfig + ")");
		}

		this.filterConfig = filterConfig;
		if(loggerStartUp.isInfoEnabled()) { 
			loggerStartUp.info("Initialisation complete for the TA Filter: CertificateAuthentication");		
		}

    }


    /**
     * @see Filter#destroy()
     */
    public void destroy() {
		if (logger.isInfoEnabled()) { 
			logger.info(">>destory()");
		}
		filterConfig = null;
    }


    /**
     * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
     */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if (logger.isInfoEnabled()) { 
			logger.info(">>doFilter(), request=" + (request) + 
					", response=" +(response)+", chain=" + chain);
		}

		String requestAttribute = filterConfig.getServletContext().getInitParameter("UserIdRequestHeader");
		// Without this attribute the request is passed on untouched and no user id is set.
		String ciperSuite = (String)request.getAttribute("javax.net.ssl.cipher_suite");
		if (ciperSuite != null) {
			System.out.println("Certificate "+ciperSuite);
			X509Certificate[] certChain = (X509Certificate[])request.getAttribute("javax.net.ssl.peer_certificates");
			// An absent or empty chain gives an empty DN, which yields no tokens and so no
			// attribute.
			String subjectDN = (certChain == null || certChain.length == 0) ? "" : (certChain[0].getSubjectDN().getName() );
			StringTokenizer strTok = new StringTokenizer(subjectDN, ",");
			while ( strTok.hasMoreElements()) {
				String subTok = strTok.nextToken();
				// The test trims the token but indexOf runs on the untrimmed one, so for "
				// CN=gimli" the index is 1 and substring(4) yields gimli; tokens such as OU=x give
				// -1 and are skipped.
				int index = subTok.trim().startsWith("CN=") ? subTok.indexOf("CN=") : -1;
				if (index!= -1) {
					//assume its the CN
					String userId = subTok.substring(index+3);
					if (logger.isInfoEnabled()) {
						logger.info(">>doFilter(), setting  userId [" + userId
										+ "] from X509Certificate on request attribute: "
										+ requestAttribute);
					}
					request.setAttribute(requestAttribute, userId);
					// Only the first matching CN token is used.
					break;
				}
			}
		}

	    
		chain.doFilter(request, response);

	}

}
