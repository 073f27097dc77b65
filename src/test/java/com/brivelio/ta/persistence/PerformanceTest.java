/*
 * Times 1000 Person creates, reads, updates and deletes, each phase timed separately, and prints
 * the milliseconds per phase; nothing is asserted. Oids collected in the create phase drive each
 * later phase. Before each later phase it calls BusinessEntityRefresher.refresh(true) and
 * TransactionManager.clear(), so no phase starts from the state the previous one left behind. The
 * delete phase removes the people the test created.
 */
package com.brivelio.ta.persistence;

import com.brivelio.ta.bo.BusinessEntityRefresher;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Person;
import com.brivelio.ta.transaction.TransactionManager;

import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.Test;

public class PerformanceTest extends TATestRunner {

    @Test(enabled = true)
    public void crudePerformanceTest() {

        int numIterations = 1000;

        // The Oids let the later phases find the same people that this run created.
        List<Oid> newPeople = new ArrayList<Oid>(numIterations);
        TransactionManager.clear();
        long t1 = System.currentTimeMillis();
        // Each create runs in its own transaction, so the timing includes one commit per person.
        for (int i = 0; i < numIterations; i++) {
            TransactionManager.create();
            Person person = new Person();
            person.setFirstName("Testperson_" + i);
            TransactionManager.commit();
            newPeople.add(person.getOid());
        }

        long t2 = System.currentTimeMillis();
        System.out.println("Creates (x " + numIterations + " ) = " + (t2 - t1) + "ms");

        BusinessEntityRefresher.refresh(true);
        TransactionManager.clear();
        long t3 = System.currentTimeMillis();
        for (Oid oid : newPeople) {
            // Reads run outside any transaction: each person is looked up by Oid and then read.
            Person foundPerson = (Person) EntityHelper.find(oid);
            EntityHelper.read(foundPerson);
        }

        long t4 = System.currentTimeMillis();
        System.out.println("Reads   (x " + numIterations + " ) = " + (t4 - t3) + "ms");

        BusinessEntityRefresher.refresh(true);
        TransactionManager.clear();
        long t5 = System.currentTimeMillis();
        // Each update gets its own transaction and commit, like the creates.
        for (Oid oid : newPeople) {
            TransactionManager.create();
            Person foundPerson = (Person) EntityHelper.find(oid);
            // Every person gets the same insurance number; only the write cost is measured.
            foundPerson.setInsuranNo(9999L);
            TransactionManager.commit();
        }

        long t6 = System.currentTimeMillis();
        System.out.println("Updates (x " + numIterations + " ) = " + (t6 - t5) + "ms");

        BusinessEntityRefresher.refresh(true);
        TransactionManager.clear();
        long t7 = System.currentTimeMillis();
        for (Oid oid : newPeople) {
            TransactionManager.create();
            Person foundPerson = (Person) EntityHelper.find(oid);
            // Deleting each person in its own transaction also cleans up the test data when every
            // commit succeeds.
            foundPerson.delete();
            TransactionManager.commit();
        }

        long t8 = System.currentTimeMillis();
        System.out.println("Deletes (x " + numIterations + " ) = " + (t8 - t7) + "ms");
    }

}
