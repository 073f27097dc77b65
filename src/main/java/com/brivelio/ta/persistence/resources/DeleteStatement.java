package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.kernel.TaException;

import java.sql.Connection;
import java.util.List;

/**
 * This is an interface to declare methods required to delete BOs
 *
 *
 */
interface DeleteStatement {

	/**
	 * Helper method to delete business objects
	 * @param conn
	 * @param BoListVector
	 * @param LockPolicy
	 * @throws com.brivelio.ta.persistence.resources.UpdatedByAnotherUserException
	 * @throws com.brivelio.ta.persistence.resources.PersistenceException
	 * @throws com.brivelio.ta.kernel.TaException
	 */
	void deleteBOs(Connection conn, List BoListVector, int LockPolicy) throws UpdatedByAnotherUserException,PersistenceException,TaException ;

}
