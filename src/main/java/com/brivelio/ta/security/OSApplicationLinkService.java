package com.brivelio.ta.security;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.security.bo.OSApplicationLink;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.StringUtils;
import com.google.inject.Singleton;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An Service that provides with method to manager OS CrossApp Links function
 * 
 */
@Singleton
public class OSApplicationLinkService {
	/* Logger instance for OSApplicationLinkService */
	static final Logger LOGGER = Logger.getLogger(OSApplicationLinkService.class);
                                                                                  
	/* Name of the HTTP URL parameter carrying the link uuid */
	public static final String UUID_PARAMETER = "uuid";
	/* Name of the HTTP URL parameter for one-time links */
	public static final String ONETIME_PARAMETER = "onetime";
	/* The Filter name for the security link processing filter */
	public static final String WEB_FILTER_NAME = "brivelioSecure";

	/**
	 * Constructor for the CrossAppServices
	 */
	public OSApplicationLinkService() {
		// The class is a Guice singleton, so this normally runs once per injector.
		LOGGER.debug("OSApplicationLinkService Initialised");
	}

	/**
	 * Create a new OSSecuredToken for a UserID and Resource. The object will be persisted immediately and returned
	 * 
	 * @param userId The userId in the Security System
	 * @param resourceUrl The requested starting URI or {@code null}
	 * @param srcSession The HttpSessionID that created this link
	 * @return {@code OSApplicationLink} the fresh CrossAppLinkRecord
	 */
	public OSApplicationLink create(String userId, String resourceUrl, String srcSession, DateTime expires) {
		// Create new UUID
			TransactionManager.createStandalone();

			// The expires argument is not stored on the token.
			OSApplicationLink secureToken = new OSApplicationLink();
			secureToken.setCreated(new DateTime());
			secureToken.setUsedCount(0);
			// The token is built inside a standalone transaction so that the commit persists it
			// before it is returned.
			secureToken.setUniqueId(secureToken.generateUniqueId());
			secureToken.setUserId(userId);
			secureToken.setResourceUrl(resourceUrl);
			secureToken.setSrcSession(srcSession);

			// Once this commit has run, the uniqueId is the lookup key used by find.
			TransactionManager.commitStandalone();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("Generated CrossApp UUID [%s]", secureToken.getUniqueId()));
			}

		return secureToken;
	}

	/**
	 * Log the fact that this token was accessed and increment a use count. Any further usage logic should be done here
	 * eg remove the token.
	 * 
	 * @param secureToken The secureToken to update
	 */
	public void incAccessCount(OSApplicationLink secureToken, String dstSession) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("Incrementing CrossApp UUID [%s]", secureToken.getUniqueId()));
		}
			// Both the count and the destination session are written in one standalone
			// transaction, so they are saved together. Concurrent calls may overwrite each other's
			// count.
			TransactionManager.createStandalone();

			secureToken.setUsedCount(secureToken.getUsedCount() + 1);
			secureToken.setDstSession(dstSession);

			TransactionManager.commitStandalone();

	}

	/**
	 * Find an existing CrossAppLinkRecord by its uniqueId.
	 * 
	 * @param uniqueId The Unique Token to lookup
	 * @return {@code OSApplicationLink} the CrossAppLinkRecord found or {@code null}
	 * @throws TaException If the uniqueId is found more than once
	 */
	public OSApplicationLink find(String uniqueId) throws TaException {

		Query<OSApplicationLink> query = QueryHelper.create(OSApplicationLink.class, "a");

		// An exact match on uniqueId.
		query.addWhere("a.uniqueId", Query.EQUAL, uniqueId);
		
		List<OSApplicationLink> results = QueryHelper.execute(query);
		
		// Exactly one match returns the record, none returns null, and more than one throws.
		if ((results != null) && (results.size() == 1)) {
			return results.get(0);
		} else if ((results != null) && (results.size() != 0)) {
			LOGGER.warn(String.format("UUID [%s] found %d times", uniqueId, results.size()));
			LocalizedMessage lm = new LocalizedMessage("DUPLICATE_UNIQUEID_FOUND");
			throw new TaException(lm);
		}
		return null;
	}

	/**
	 * @param secureToken The secureToken to be deleted
	 */
	public void delete(OSApplicationLink secureToken) {
		if (secureToken != null) {
				TransactionManager.createStandalone();
				secureToken.delete();
				TransactionManager.commitStandalone();
		}
	}
	/**
	 * An override of delete that searches for the Token and if found will delete the specified token
	 * 
	 * @param uuid The uuid to search for
	 */
	public void delete(String uuid) {
		
		// find can throw TaException if the uuid is duplicated.
		OSApplicationLink secureToken = find(uuid);
		
        if (secureToken != null) {
            delete(secureToken);
            LOGGER.debug(String.format("Deleted uuid [%s]", uuid));
        }
	}
	
	/**
	 * Handle the situation when a http Session is being destroyed eg. a person logs out or moves away from their
	 * machine. Any records using this sessionId will need to be deleted or updated to remove the local reference
	 * 
	 * @param sessionId The session.getId to find
	 */
	public void sessionDestroyedHandler(String sessionId) {
		LOGGER.debug(String.format("Cleaning session [%s]", sessionId));

		Query<OSApplicationLink> query = QueryHelper.create(OSApplicationLink.class, "a");

		// Quotes are doubled so the id stays a single string literal in the where clause
		String quotedSessionId = sessionId == null ? null : sessionId.replace("'", "''");
		// A link matches if this session is at either end, so the loop below must handle both
		// cases.
		query.addWhere("a.srcSession = '" + quotedSessionId +"' OR a.dstSession = '" + quotedSessionId +"'");

		query.setDistinctQuery(true);
		
		List<OSApplicationLink> sessionAppLinks = QueryHelper.execute(query);
		
		int deleted = 0;
		int updated = 0;

			TransactionManager.createStandalone();

			for (OSApplicationLink appLink : sessionAppLinks) {
				// A null sessionId throws here as soon as any link is found.
				if (sessionId.equals(appLink.getSrcSession())) {
					// A link is only deleted once neither session still holds it; otherwise just
					// this session's side is cleared.
					if (appLink.getDstSession() == null) {
						// No Other side is using this, so its ok to delete
						appLink.delete();
						deleted++;
					} else {
						// Non-origin side is running, just remove our end leaving the destination session to continue
						appLink.setSrcSession(null);
						updated++;
					}
				} else if (sessionId.equals(appLink.getDstSession())) {
					if (appLink.getSrcSession() == null) {
						// No Other side is using this, so its ok to delete
						appLink.delete();
						deleted++;
					} else {
						// Non-origin side is running, just remove our end leaving the source session to continue
						appLink.setDstSession(null);
						updated++;
					}
				}
			}

			// All changes for the session are committed together in a single transaction.
			TransactionManager.commitStandalone();

		LOGGER.debug(String.format("Cleaning up http session [%s] links. Updated [%d], Deleted [%d]", sessionId, updated, deleted));
	}

	/**
	 * StringBuilder to generate new URIs
	 * 
	 * @param crossAppLinkRecord The appLink object to generate secure URI for
	 * @param baseWebAppURI The Base of the Brivelio Web Application Eg. https://someserver.example:port/brivelio
	 * @return the URI for the crossAppLinkRecord
	 */
	public String generateLink(OSApplicationLink crossAppLinkRecord, String baseWebAppURI) {

		// Throws for a null or empty base URI.
		if (StringUtils.isEmpty(baseWebAppURI)) {
			LOGGER.warn(String.format("No baseWebAppURI passed, cannot build a new URI to the Brivelio Web app - expected eg. https://someServer:8080/brivelio"));
			LocalizedMessage lm = new LocalizedMessage("NO_WEB_APP_URI");
			throw new TaException(lm);
		}

		StringBuilder newLink = new StringBuilder();

		newLink.append(baseWebAppURI);

		if (!baseWebAppURI.endsWith("/")) {
			newLink.append("/");
		}

		// Path of the secure link processing filter
		newLink.append(WEB_FILTER_NAME);

		// Query parameter carrying the link's uuid
		newLink.append("?").append(UUID_PARAMETER).append("=").append(crossAppLinkRecord.getUniqueId());
		return newLink.toString();
	}

	
	/**
	 * Delete any Expired Tokens
	 * @param expiryAppLinkInMins Expiry time from creation and last update in minutes
	 */
	public void deleteExpiredTokens(int expiryAppLinkInMins) {
		LOGGER.debug("Deleting Expired Tokens");
		
		DateTime expiryDate = new DateTime();
		// The cutoff is now minus the given minutes, for example 30 means anything older than 30
		// minutes ago.
		expiryDate.add(Calendar.MINUTE, -expiryAppLinkInMins);
		
		Query<OSApplicationLink> query = QueryHelper.create(OSApplicationLink.class, "a");
		
		// The LESS operator is applied to both dates, and the two conditions are combined however
		// addWhere joins them.
		query.addWhere("a.LASTUPDATEDATE", Query.LESS, expiryDate);
		query.addWhere("a.CREATED", Query.LESS, expiryDate);
		query.setDistinctQuery(true);
		
		List<OSApplicationLink> expiredAppLinks = QueryHelper.execute(query);
		
		// All expired links are deleted in a single standalone transaction.
		TransactionManager.createStandalone();
		
		for (OSApplicationLink expiredLink : expiredAppLinks) {
			
			expiredLink.delete();
			LOGGER.debug(String.format("Deleting expired app link unique id [%s]", expiredLink.getUniqueId()));
		}
		
		TransactionManager.commitStandalone();
	}
	

}
