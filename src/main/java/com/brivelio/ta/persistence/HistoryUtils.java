/*
 * Looks up persistence data for an Oid in two ways. getLastPartitionIDForDeletedBO queries the
 * class's history table directly over a connection taken from the Factory connection supplier, and
 * always hands that connection back. readBO creates an entity for the Oid, loads it through
 * Workspace, and turns the unchecked missing-object exception into a checked one.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectCheckedException;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HistoryUtils
{
	/**
	 * The logger for this class
	 */
	final static Logger logger = Logger.getLogger(LogUtils.loggerName(HistoryUtils.class.getName()));

	
	/**
	 * Returns the partition of the delete recorded by the newest transaction of boOid in its
	 * class's history table, or -1 when that transaction holds no delete, the table holds no row
	 * for boOid, or an SQLException occurs.
	 */
	public static int getLastPartitionIDForDeletedBO(Oid boOid)
	{
		if(logger.isEnabledFor(Level.INFO))
		{
			logger.info(">>getLastPartitionIDForDeletedBO(Oid boOid="+boOid+")");
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet reader = null;
		int partitionID = -1;

		try
		{
			String persistenceName = PersistenceUtils.getPersistenceServiceName(boOid.getClassId());
			conn = Factory.getConnectionSupplier().getConnection(persistenceName);
			// The subquery finds the highest TRANSACTIONID for index I, and the outer filter keeps
			// the row only if that newest transaction is a delete. So if a delete is followed by a
			// later non-delete transaction, no row comes back and the result stays -1. Both
			// placeholders bind the same index id.
			StringBuilder sql = new StringBuilder("SELECT PARTITIONID FROM ");
			sql.append(Workspace.getHistoryTableName(boOid.getClassId()));			
			sql.append(" WHERE I = ? AND TRANSACTIONID = (SELECT MAX(TRANSACTIONID) FROM ");
			sql.append(Workspace.getHistoryTableName(boOid.getClassId()));
			sql.append(" WHERE I = ?) AND USER_OP = 'D'");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setLong(1, boOid.getIndexId());
			stmt.setLong(2, boOid.getIndexId());
			
			// execute returns false when there is no result set; reader then stays null and the
			// default -1 is kept.
			if (stmt.execute())
			{
				reader = stmt.getResultSet();
			}
			
			// Only the first matching row is read.
			if(reader != null && reader.next())
			{
				partitionID = reader.getInt("PARTITIONID");
			}
			
			// The connection is committed even though it only ran a read, so the transaction ends
			// before the connection is released.
			conn.commit();
		}
		catch (SQLException pe)
		{
			// If the SQLException comes from commit after the row was read, the partition already
			// read is still returned, not -1. The failure is logged only at debug level.
			if (conn != null)
			{
				try
				{
					conn.rollback();
				}
				catch (Exception ex)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Exception thrown rolling back Connection, ignore");
					}
				}
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("Exception thrown while trying to get last partition id for a BO from the History", pe);
			}
		}
		finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}

				if (stmt != null)
				{
					stmt.close();
				}
			}
			catch (SQLException se)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Exception thrown while trying to close statement/result set! Ignoring exception...", se);
				}
			}
			finally
			{
				// This runs in the inner finally, so the connection is released even when closing
				// the reader or statement throws.
				Factory.getConnectionSupplier().releaseConnection(conn);
			}
		}

		if(logger.isEnabledFor(Level.INFO))
		{
			logger.info("<<getLastPartitionIDForDeletedBO(), return:"+partitionID);
		}

		return partitionID;
	}
	
	/**
	 * The flag is passed both to Workspace.read and to the checked exception. Only
	 * NoSuchPersistentObjectException is converted; any other exception from Factory.create or
	 * Workspace.read propagates unchanged.
	 */
	public static TaBusinessEntity readBO(Oid oid, boolean noSuchPersistentObjectErrorLog) throws NoSuchPersistentObjectCheckedException
	{
		if(logger.isInfoEnabled())
		{
			logger.info(">>readBO(Oid oid="+oid+", boolean noSuchPersistentObjectErrorLog="+noSuchPersistentObjectErrorLog+")");
		}

		TaBusinessEntity bo = null;
		
		try
		{
			bo = Factory.create(oid);
			Workspace.read(bo, noSuchPersistentObjectErrorLog);
		}
		catch(NoSuchPersistentObjectException ex)
		{
		    throw new NoSuchPersistentObjectCheckedException(ex,
        		                                    new LocalizedMessage("PERS_OBJECT_NONEXISTENT",
        		                                                         oid), noSuchPersistentObjectErrorLog);
		}

		return bo;
	}
}
