/*
 * Sorts two BOHistoryEntryImpl entries that share an object id, transaction id and update time and
 * differ only in their operation, checking that the update comes before the delete.
 */
package com.brivelio.ta.history;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.util.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * History entries of one transaction and time put in order, without the database.
 */
public class HistoryEntryOrderTest {

	/**
	 * Every field except the operation is fixed, so only the operation can decide the order.
	 */
	private static BOHistoryEntryImpl entry(String userOperation, DateTime at) {
		BOHistoryEntryImpl entry = new BOHistoryEntryImpl(new Oid(true, true, 1000, 7));
		entry.setTransactionID("1700000000000_42");
		entry.setLastUpdateDate(at);
		entry.setUserOperation(userOperation);
		return entry;
	}

	@Test
	public void aDeleteGoesAfterTheUpdateOfItsTransaction() {
		DateTime at = new DateTime(1700000000000L);
		BOHistoryEntryImpl delete = entry("D", at);
		BOHistoryEntryImpl update = entry("U", at);
		// compareTo must return exactly -1, not just any negative number.
		Assert.assertEquals(update.compareTo(delete), -1);
		List<BOHistoryEntry> entries = new ArrayList<BOHistoryEntry>();
		entries.add(delete);
		entries.add(update);
		// The delete was added first, so the sort has to reorder the list.
		Collections.sort(entries);
		Assert.assertSame(entries.get(0), update);
		Assert.assertSame(entries.get(1), delete);
	}
}
