package com.brivelio.ta.session;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class represent a TA Session Identifier. <br>
 * A Session Identifier is composed of a counter followed by a
 * random part, the user OID,
 * the client address and the issuer address, separated by a
 * token character.
 */
public class SessionId implements Serializable {

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(SessionId.class.getName()));

    /** String representing the Session Identifier. */
    private String id;

    /**
     * Wraps a failed name lookup in a SessionException carrying the user OID and host name as
     * message arguments.
     */
    public static SessionId createSessionId( Oid userOid, String clientHost )
    throws SessionException
    {
    	try
		{
			SessionId sessionId =
					generateSessionIdFromUserOidAndClientHost( userOid, clientHost );
			return sessionId;
		}
		catch ( UnknownHostException e )
		{
			Object[] info = { userOid, clientHost };
			throw new SessionException( e,
					new LocalizedMessage( "SESSION_BAD_HOSTNAME", info ) );
		}
    }

    /**
     * Issuer and client are both the local host, so only the local address lookup can fail here.
     */
    public static SessionId createSessionId( Oid userOid )
    throws SessionException
    {
        try
		{
			SessionId sessionId =
					generateSessionIdFromUserOid( userOid );
			return sessionId;
		}
		catch ( UnknownHostException e )
		{
			Object[] info = { userOid };
			throw new SessionException( e,
					new LocalizedMessage( "SESSION_UNABLE_RETRIEVE_HOST_IP", info ) );
		}
    }

	/**
	 * Generate SessionId from user OID and client's host name. The client's
	 * host name is resolved with a name lookup.
     * @param userOid
     * @param clientHost
	 * @return SessionId Generated session id
	 */
	private static SessionId generateSessionIdFromUserOidAndClientHost(
            Oid     userOid,
            String  clientHost )
    throws UnknownHostException
	{
		// May do a DNS lookup; an unresolvable name raises UnknownHostException.
		InetAddress	clientAddr = InetAddress.getByName( clientHost );
		InetAddress	localAddr = InetAddress.getLocalHost();

		return new SessionId ( userOid, clientAddr, localAddr);
	}

    /**
     * Generate SessionId from user OID only, using the local host as
     * both client and issuer address.
     * @param userOid
     * @return SessionId Generated session id
     */
    private static SessionId generateSessionIdFromUserOid(
            Oid     userOid )
    throws UnknownHostException
    {
        InetAddress	localAddr = InetAddress.getLocalHost();

        return new SessionId ( userOid, localAddr, localAddr);
    }

    /**
	 * Constructor. <br>
	 * All attributes are passed in the constructor of the class
	 * If the user is working from a remote host, the
	 * differenciate between a Client Address and Issuer Address
	 * needs to be done in order to recreate the Context from a
	 * Session Identifier without security holes.
	 * @param userOid OID of the user
	 * @param ipAddressClient IP Address of the user
	 * @param ipAddressIssuer IP Address of the server
	 */
	public SessionId(
			Oid	userOid,
			InetAddress ipAddressClient,
			InetAddress ipAddressIssuer
	)
	{
		// The guard skips building the log string when INFO is off.
		if ( logger.isEnabledFor( Level.INFO ) )
			logger.info( ">>SessionId(Oid userOid=" + userOid
					+ ", InetAddress ipAddressClient=" + ipAddressClient
					+ ", InetAddress ipAddressIssuer=" + ipAddressIssuer	+ ")" );

		// ----- Step 1: generate textual representation -------
        StringBuffer buffer = new StringBuffer(SESSION_HEADER);
        // The counter is a static int incremented without synchronization, so concurrent
        // constructors may repeat a value; the 32 random hex characters keep ids distinct anyway.
        // The counter wraps negative after Integer.MAX_VALUE.
        buffer.append(sessionCount++).append(randomToken()).append('_');
        // A null userOid throws NullPointerException here.
        buffer.append(userOid.toString());
        buffer.append(TOKEN_SEPARATOR);
        buffer.append(ipAddressClient.getHostAddress()).append(TOKEN_SEPARATOR);
        buffer.append(ipAddressIssuer.getHostAddress());

        // The textual id is interned.
        id = buffer.toString().intern();
		
		if ( logger.isEnabledFor( Level.INFO ) )
        	logger.info( "<< Return SessionId() : " 
        			+ id );
	}

	/**
	 * Constructor. <br>
	 * @param id session ID of the user
	 */
	public SessionId( final String id )	{
		
		if ( logger.isEnabledFor( Level.INFO ))
			logger.info( ">>SessionId(String id=" + id + ")" );
		
		// Stored as given, not interned and not checked for format; may be null.
		this.id = id;
	}

	/**
	 * Returns the textual representation of the Session Identifier.<br>
	 * @return String representation of the session Id.
	 */
	public String getId() {
		if ( logger.isEnabledFor( Level.INFO ) )
			logger.info( "<< Return getId() : " + id );
		return id;
	}

    /**
     * Generate the hashCode for that object.
     * @return int hashcode for this object
     */
    public int hashCode()
	{
		// Lazy initialize
		if( 0 == hashCode )
		{
			// A zero result from String.hashCode is recomputed on every call, which is harmless. A
			// null id throws here.
			hashCode = getId().hashCode();
		}
		return hashCode;
	}

    /**
     * Compares this object to other SessionId.
     *
     * In this implementation: equals when ids are equal
     *
     * @param other - other object
     * @return boolean true if objects are equal
     */
    public boolean equals(Object other) {
       if (!(other instanceof SessionId))
           return false;
       SessionId otherId = (SessionId)other;
       // Equality depends only on the textual id, consistent with hashCode.
       return getId().equals(otherId.getId());
    }

    public String toString() {
        // Includes Object.toString, so the class name and identity hash appear before the id.
        StringBuffer asString = new StringBuffer(super.toString());
        asString.append(" id=").append(id);    	
    	return asString.toString();
    }

    /**
     * Generates a hexadecimal random part for the textual representation.
     * @return String random hexadecimal characters
     */
    private static String randomToken() {
        byte[] bytes = new byte[RANDOM_BYTES];
        RANDOM.nextBytes(bytes);
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte gives two lowercase hex digits, high nibble first; masking with 0xF drops
            // the sign extension of negative bytes.
            hex.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
            hex.append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return hex.toString();
    }

    /** Random source for session ids */
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Number of random bytes in session ids */
    private static final int RANDOM_BYTES = 16;
    /** Hash code for this object. */
    private int hashCode = 0;
    /** Counter for session ids */
    private static int sessionCount = 0;
    /** separate token for textual representation. */
    private static final char TOKEN_SEPARATOR = '_';
    private static final String SESSION_HEADER = "TaSession";

}
