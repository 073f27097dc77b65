package com.brivelio.ta.history;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.HistoryUtils;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Motorcycle;
import com.brivelio.ta.test.garage.bo.Person;
import com.brivelio.ta.transaction.TransactionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Business object history as a program reads it: three committed changes of a Motorcycle (its history
 * table HMOTORCYCLE is filled by the triggers of the test fixture from the commit details the framework
 * writes) come back from BusinessObjectHistory.getHistory in order, each with its operation, values and
 * user.
 */
public class HistoryTest extends TATestRunner {

    @Test
    public void committedChangesComeBackAsHistoryEntries() {
        TransactionManager.create();
        Motorcycle motorcycle = new Motorcycle();
        motorcycle.setBrand("Honda");
        TransactionManager.commit();
        Oid oid = motorcycle.getOid();

        TransactionManager.create();
        ((Motorcycle) EntityHelper.find(oid)).setBrand("Ducati");
        TransactionManager.commit();

        TransactionManager.create();
        ((Motorcycle) EntityHelper.find(oid)).delete();
        TransactionManager.commit();

        BusinessObjectHistory history = BusinessObjectHistoryFactory.getInstance();
        Assert.assertTrue(history.isAuditable(Motorcycle.CLASSID));
        List<BOHistoryEntry> entries = history.getHistory(oid);
        Assert.assertEquals(entries.size(), 3, "entries " + entries);
        String[] operations = { BOHistoryEntry.INSERT, BOHistoryEntry.UPDATE, BOHistoryEntry.DELETE };
        String[] brands = { "Honda", "Ducati", "Ducati" };
        for (int i = 0; i < 3; i++) {
            BOHistoryEntry entry = entries.get(i);
            Assert.assertEquals(entry.getUserOperation(), operations[i]);
            Assert.assertEquals(entry.getAttribute("Brand").getStringValue(), brands[i]);
            Assert.assertEquals(entry.getUpdateBy(), TaContext.getCurrentUser().getOid());
            Assert.assertNotNull(entry.getTransactionID());
        }
        Assert.assertNotEquals(entries.get(0).getTransactionID(), entries.get(1).getTransactionID());
    }

    /**
     * The partition a deleted object was last in is read from its own newest history row, even when a later
     * transaction changed another object of the same class.
     */
    @Test
    public void lastPartitionOfDeletedObjectIsItsOwn() {
        TransactionManager.create();
        Motorcycle deleted = new Motorcycle();
        deleted.setBrand("Honda");
        Motorcycle kept = new Motorcycle();
        kept.setBrand("Yamaha");
        TransactionManager.commit();
        int partitionID = deleted.getPartitionIDInternal();

        TransactionManager.create();
        ((Motorcycle) EntityHelper.find(deleted.getOid())).delete();
        TransactionManager.commit();

        TransactionManager.create();
        ((Motorcycle) EntityHelper.find(kept.getOid())).setBrand("Suzuki");
        TransactionManager.commit();

        Assert.assertEquals(HistoryUtils.getLastPartitionIDForDeletedBO(deleted.getOid()), partitionID);
    }

    /** A class without a history table (Person) is refused, not answered with an empty history. */
    @Test(expectedExceptions = HistoryException.class)
    public void classWithoutHistoryTableIsRefused() {
        TransactionManager.create();
        Person person = new Person();
        TransactionManager.commit();
        Assert.assertFalse(BusinessObjectHistoryFactory.getInstance().isAuditable(Person.CLASSID));
        BusinessObjectHistoryFactory.getInstance().getHistory(person.getOid());
    }

    /**
     * Commits running at the same time each write their own commit details (the history row's transaction
     * id): four threads committing motorcycles together all succeed, none is chosen as a deadlock victim.
     */
    @Test
    public void concurrentCommitsDoNotBlockEachOther() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            List<Future<Integer>> results = new ArrayList<Future<Integer>>();
            for (int t = 0; t < 4; t++) {
                results.add(threads.submit(new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        for (int i = 0; i < 25; i++) {
                            TransactionManager.create();
                            new Motorcycle().setBrand("Brand" + i);
                            TransactionManager.commit();
                        }
                        return 25;
                    }
                }));
            }
            for (Future<Integer> result : results) {
                Assert.assertEquals(result.get().intValue(), 25);
            }
        } finally {
            threads.shutdown();
        }
    }
}
