package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.kernel.TaException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

/**
 * Hands out connections and per-database settings by logical persistence name or by proxy class
 * id; callers return each connection through releaseConnection or rollbackAndReleaseConnection.
 */
public interface ConnectionSupplier extends Serializable {
	/**
	 * Retrieves a <code>Connection</code> using a class id to identify the
	 * database.
	 * 
	 * @param classId
	 *            the PersistentProxy class id
	 * @return the <code>Connection</code>
	 */
	public Connection getConnection(int classId) throws PersistenceException;

	/**
	 * Retrieves a connection to the database identified by the corresponding
	 * logical name for the database
	 * 
	 * @param persistenceName
	 *            the logical name to be used for accessing the database to
	 *            connect to
	 * @return the <code>Connection</code>
	 */
	public Connection getConnection(String persistenceName)
			throws PersistenceException;

	/**
	 * Given a persistent proxy class retrieves the <code>Connection</code> used
	 * underneath.
	 * 
	 * @param context
	 *            the class that uses the connection
	 * @param classId
	 *            the PersistentProxy class id
	 * @return the <code>Connection</code>
	 */
	public Connection getConnection(Object context, int classId)
			throws PersistenceException;

	/**
	 * Given a persistent proxy class and the persistence name to connect to,
	 * retrieves the <code>Connection</code> used underneath.
	 * 
	 * @param context
	 *            the class that uses the connection
	 * @param persistenceName
	 *            the logical name to be used for accessing the database to
	 *            connect to
	 * @return the <code>Connection</code>
	 */
	public Connection getConnection(Object context, String persistenceName)
			throws PersistenceException;

	/**
	 * Abstracts the release of a connection. If the connection has a valid
	 * reference, then releases the connection
	 * 
	 * @param conn the connection to release
	 */
	public void releaseConnection(final Connection conn)
			throws PersistenceException;

	/**
	 * Abstracts the release of a connection within cases where we do not want
	 * to commit a transactions but to rollback it. The connection is rolled
	 * back first and then released.
	 * 
	 * @param conn the connection to release
	 */
	public void rollbackAndReleaseConnection(final Connection conn)
			throws PersistenceException;

	/**
	 * Retrieves a <code>Configuration</code> using a persistence name to
	 * identify the database. If configuration for that name does not exist yet,
	 * then it creates and sets it up as well
	 * 
	 * @param persistenceName the logical name of the database, used as the key
	 *        for the map being used
	 * @return the Configuration associated with the persistence name
	 */
	public Configuration getConfiguration(final String persistenceName)
			throws PersistenceException;

	/**
	 * Retrieves the persistence properties based on the persistence name.
	 * Under the context of the current application, it retrieves the
	 * "resource properties". The resource properties object in terms of
	 * properties is just a wrapper for the persistence properties for the
	 * resource itself.
	 * 
	 * @param persistenceName
	 *            the logical name of the persistence resource
	 * @return the persistence properties
	 */
	public Properties getPersistenceProperties(String persistenceName)
			throws TaException;

	/**
	 *  Retrieve the connection associated with the specified transaction id
	 *  @param transactionId Transaction Id of the connection to be retrieved 
	 *  @return Connection the connection associated with the Key (may be null)
	 * 
	 * */
	public Connection getEstabilishedConnection(String transactionId);

	/**
	 *  Store the connection associated with the specified transactionId
	 *  @param transactionId the transaction id that owns this connection 
	 *  @param conn the connection associated with this transactionId
	 * 
	 * */
	public void setEstabilishedConnection(String transactionId, Connection conn);

	/**
	 * Remove the connection associated with the specified transactionId
	 * 
	 * @param transactionId the transaction id that owns this connection
	 */
	public void clearEstabilishedConnection(String transactionId);
	
}
