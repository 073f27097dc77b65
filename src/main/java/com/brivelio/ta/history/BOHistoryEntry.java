package com.brivelio.ta.history;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.util.DateTime;

import java.util.List;

/**
 * Ordering between entries comes from compareTo in the implementing classes. INSERT, UPDATE and
 * DELETE are the single-letter codes for the recorded operation.
 */
public interface BOHistoryEntry extends Comparable<BOHistoryEntry> {

	public static final String INSERT = "I";
	public static final String UPDATE = "U";
	public static final String DELETE = "D";

	/**
	 * @return The oid of the BO the history entry refers to
	 */
	Oid getOid();

	/**
	 * @return an integer value which represents a partition ID for the persisted history data.
	 */
	int getPartitionID();
	
	/**
	 * @return The oid of the BO that changed this BO's history entry.
	 */
	Oid getUpdateBy();

	/**
	 * @return The date that last updated this BO.
	 */
	DateTime getLastUpdateDate();

	/**
	 * @return The transaction ID.
	 */
	String getTransactionID();

	/**
	 * @return The user's operation.
	 */
	String getUserOperation();

	/**
	 * @return Return a history attribute with the attributeName passed in
	 */
	public BOHistoryAttribute getAttribute(String attributeName)
			throws InvalidNameHistoryException;

	/**
	 * @return Return a history relationship with the relName passed in
	 */
	BOHistoryRel getRel(String relName) throws InvalidNameHistoryException;

	/**
	 * @return List of all History Attributes for this BO history entry
	 */
	List<BOHistoryAttribute> getAttributes();

	/**
	 * @return List of all History relationships for this BO history entry
	 */
	List<BOHistoryRel> getRels();

}
