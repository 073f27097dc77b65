/*
 * Exercises Transaction in two ways: by building it directly with the two-, three- and
 * four-argument constructors and checking its initial state, and through TransactionManager
 * create, commit and rollback calls on garage entities (Car, Motorcycle, Mechanic). Validation is
 * tested both on a single thread and with a background thread that keeps calling validate while
 * the main thread changes the validated entities. The last test repeats setSavepoint on one
 * workspace to check the mode of the transaction left active. The integration tests rely on the
 * setup that TATestRunner provides.
 */
package com.brivelio.ta.transaction;

import com.brivelio.ta.bo.BusinessEntityRefresher;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.messages.Message;
import com.brivelio.ta.messages.MessageList;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Car;
import com.brivelio.ta.test.garage.bo.Company;
import com.brivelio.ta.test.garage.bo.Mechanic;
import com.brivelio.ta.test.garage.bo.Motorcycle;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Implements tests for {@link Transaction}
 *
 */

public class TransactionTest extends TATestRunner {

	/**
	 * A null outer transaction and a null mode serve as the baseline; the following tests reuse
	 * them to check one property of a fresh root transaction at a time.
	 */
	@Test
	public void new_tx_status_is_created() {
		Transaction outerTransaction = null;
		TransactionMode nestedTxMode = null;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);

		Assert.assertEquals(tx.getTransactionStatus(), TransactionStatus.CREATED);

	}

	@Test
	public void new_tx_is_root_tx() {
		Transaction outerTransaction = null;
		TransactionMode nestedTxMode = null;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);

		Assert.assertTrue(tx.isRootTransaction());

	}

	@Test
	public void new_tx_id_is_set() {
		Transaction outerTransaction = null;
		TransactionMode nestedTxMode = null;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);

		Assert.assertNotNull(tx.getTransactionId());

	}

	@Test
	public void new_tx_workspace_is_set() {
		Transaction outerTransaction = null;
		TransactionMode nestedTxMode = null;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);

		Assert.assertNotNull(tx.getWorkspace());

	}

	@Test
	public void new_tx_validation_sets_are_set() {
		Transaction outerTransaction = null;
		TransactionMode nestedTxMode = null;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);

		// Both sets must exist on a brand-new transaction, even though nothing has been added yet.
		Assert.assertNotNull(tx.getEntitiesToValidate());
		Assert.assertNotNull(tx.getEntitiesFromStandaloneValidation());
	}

	@Test
	public void new_tx_mode_is_set() {
		Transaction outerTransaction = null;
		TransactionMode nestedTxMode = TransactionMode.NEW_REGULAR;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);
		Assert.assertEquals(tx.getTransactionMode(), nestedTxMode);
	}

	@Test
	public void new_tx_outer_tx_is_set() {
		Transaction outerTransaction = new Transaction(null, null);
		TransactionMode nestedTxMode = TransactionMode.NEW_REGULAR;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);
		// The getter must return the exact outer transaction object that was passed in.
		Assert.assertEquals(tx.getOuterTransaction(), outerTransaction);
	}

	/**
	 * Passing noLocking as true with NEW_REGULAR and no outer transaction is expected to make the
	 * constructor throw WorkspaceException.
	 */
	@Test(expectedExceptions = WorkspaceException.class)
	public void mode_old_regular_with_no_locking_throws() {
		Transaction outerTransaction = null;
		TransactionMode nestedTxMode = TransactionMode.NEW_REGULAR;
		boolean noLocking = true;

		new Transaction(outerTransaction, nestedTxMode, noLocking);
	}

	@Test
	public void mode_old_regular_inner_tx_creates_new_workspace() {
		Transaction outerTransaction = new Transaction(null, null);
		TransactionMode nestedTxMode = TransactionMode.OLD_REGULAR;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);
		// Only checks that a workspace exists; it does not compare it with the outer transaction's
		// workspace.
		Assert.assertNotNull(tx.getWorkspace());
	}

	@Test(expectedExceptions = WorkspaceException.class)
	public void mode_new_regular_with_no_locking_throws() {
		Transaction outerTransaction = null;
		TransactionMode nestedTxMode = TransactionMode.NEW_REGULAR;
		boolean noLocking = true;

		new Transaction(outerTransaction, nestedTxMode, noLocking);
	}

	@Test
	public void mode_new_regular_inner_tx_uses_outer_tx_workspace() {
		Transaction outerTransaction = new Transaction(null, null);
		TransactionMode nestedTxMode = TransactionMode.NEW_REGULAR;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);
		// Unlike the modes above, a nested NEW_REGULAR transaction must share its outer
		// transaction's workspace, as checked with equals.
		Assert.assertEquals(tx.getWorkspace(), outerTransaction.getWorkspace());
	}

	@Test
	public void mode_stand_alone_inner_tx_creates_new_workspace() {
		Transaction outerTransaction = new Transaction(null, null);
		TransactionMode nestedTxMode = TransactionMode.NEW_STANDALONE;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);
		Assert.assertNotNull(tx.getWorkspace());
	}

	@Test
	public void mode_stand_alone_creates_new_workspace() {
		Transaction outerTransaction = null;
		TransactionMode nestedTxMode = TransactionMode.NEW_STANDALONE;
		Transaction tx = new Transaction(outerTransaction, nestedTxMode);
		Assert.assertNotNull(tx.getWorkspace());
	}

	@Test
	public void mode_stand_alone_uses_existing_workspace() {
		Transaction outerTx = null;
		WorkspaceClientImpl workspace = new WorkspaceClientImpl();
		TransactionMode nestedTxMode = TransactionMode.NEW_STANDALONE;
		boolean noLocking = false;
		// The four-argument constructor must keep the supplied workspace instead of creating one.
		Transaction tx = new Transaction(outerTx,
										workspace, nestedTxMode, noLocking);
		Assert.assertEquals(tx.getWorkspace(), workspace);
	}
	
	@Test
	public void created_tx_rollback_only_is_false() {
		Transaction outerTx = null;
		TransactionMode nestedTxMode = null;

		Transaction tx = new Transaction(outerTx,nestedTxMode);
		Assert.assertFalse(tx.isRollbackOnly());
	}

	@Test
	public void commit_new_regular_transaction_is_soft_commit() {
		Transaction outerTx = new Transaction(null,TransactionMode.NEW_REGULAR);
		TransactionMode nestedTxMode = TransactionMode.NEW_REGULAR;
		Transaction tx = new Transaction(outerTx,nestedTxMode);

		// A NEW_REGULAR transaction nested in another is expected to return false from commit.
		Assert.assertFalse(tx.commit());
	}
	
	@Test
	public void validate_on_new_tx_is_empty() {
		Transaction outerTx = null;
		TransactionMode nestedTxMode = null;

		Transaction tx = new Transaction(outerTx,nestedTxMode);
		// With nothing registered, validate must return an empty message list.
		MessageList<Message> messages = tx.validate();
		
		Assert.assertTrue(messages.isEmpty());
	}

	@Test
	public void validate_stand_alone_adds_entity_to_validation_set() {
		Transaction outerTx = null;
		TransactionMode nestedTxMode = TransactionMode.OLD_STANDALONE;
		Transaction tx = new Transaction(outerTx,nestedTxMode);
		
		// The assertion expects validate in OLD_STANDALONE mode to carry this one Company into
		// getEntitiesToValidate, giving a size of 1; a new entity is neither deleted nor pending
		// delete, so it is not dropped.
		tx.addEntityToStandaloneValidation(new Company());
		tx.validate();
		
		Assert.assertEquals(tx.getEntitiesToValidate().size(), 1);
	}
	
	/**
	 * Test that validation keeps running while entities are added to and removed from the transaction scope.
	 */
	@Test
	public void validation_while_adding_entities_to_scope_is_thread_safe() {
		// There is no assertion: the test fails only if the main thread throws, because exceptions
		// inside a task passed to execute do not reach the test.
		Transaction outerTx = null;
		TransactionMode nestedTxMode = TransactionMode.OLD_STANDALONE;
		final Transaction tx = new Transaction(outerTx,nestedTxMode);

    	// shutdownNow() interrupts the worker, so the validate loop ends when the test
    	// finishes.
    	ExecutorService myExecutor = Executors.newSingleThreadExecutor();
    	myExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Thread.interrupted clears the flag as it reads it, so sleep must restore the
				// flag for the loop to see an interrupt that arrives while it sleeps.
				while (Thread.interrupted() == false) {
				    tx.validate();
			      	sleep();
			    }
			}
		});
		
		// Each of the 10 rounds adds, removes, bulk-adds and attaches entities while validate may
		// be iterating the same sets.
		for (int i=1; i<=10; i++) {
			Company myEntity1 = new Company();
			Company myEntity2 = new Company();
		    System.out.println("Adding an entity ..");
		    tx.addEntityToValidation(myEntity1);
		    System.out.println("Removing an entity ..");
		    tx.removeEntityFromValidation(myEntity1);
		    System.out.println("Adding an entity set ..");
		    tx.addEntitiesToValidation(getEntitySet());
		    System.out.println("Attaching an entity ..");
		    tx.attach(myEntity2);
			sleep();
		}
	    
	    // shutdownNow interrupts the worker but does not wait for it to stop.
	    myExecutor.shutdownNow();	
	}

	@Test
	public void test_delete_in_tx_then_commit_of_open_workspace_succeeds() {

		// Create car

		TransactionManager.create();
		// The car is created and committed in its own transaction, and the cache is refreshed
		// before it is looked up again by oid.
		Car car = new Car();
		car.setRegistration("7689-XER");
		TransactionManager.commit();

		BusinessEntityRefresher.refresh(false);

		// get car

		Oid carOid = car.getOid();
		// The workspace is created before the transaction that deletes the car; committing it
		// after the transaction commits must not throw.
		Workspace ws = Factory.createWorkspace();
		TransactionManager.create();
		Car car2 = (Car) EntityHelper.find(carOid);

		// Delete car

		car2.delete();

		// Commit should be successful

		TransactionManager.commit();
		ws.commit();
	}

	@Test
	public void test_rolled_back_inner_tx_does_not_add_mechanic_to_outer_tx() {

		// Create motorcycle without mechanics

		TransactionManager.create();
		Motorcycle moto = new Motorcycle();
		moto.setBrand("Harley");
		TransactionManager.commit();

		BusinessEntityRefresher.refresh(false);

		// Get motorcycle and register mechanic under TX

		Oid motoOid = moto.getOid();
		TransactionManager.create();
		Motorcycle moto2 = (Motorcycle) EntityHelper.find(motoOid);
		Assert.assertEquals(moto2.getMechanics().size(), 0, "Mechanics list should be empty");

		// The inner transaction builds a Mechanic for moto2 and is rolled back; the outer commit
		// that follows must not persist the link, so the list stays empty.
		TransactionManager.create();
		new Mechanic(moto2);
		TransactionManager.rollback();

		// Make changes post-transaction and commit outer TX

		moto2.setBrand("Yamaha");
		TransactionManager.commit();

		// Assert that the mechanics list is still unchanged

		Assert.assertEquals(moto2.getMechanics().size(), 0, "Mechanics list should be empty");
	}

	/**
	 * Same as test_rolled_back_inner_tx_does_not_add_mechanic_to_outer_tx, but with Factory.create as
	 * the initial creator of the BO under a ws.
	 */
	@Test
	public void test_rolled_back_inner_tx_does_not_add_factory_created_mechanic_to_outer_tx() {

		// Create motorcycle without mechanics

		TransactionManager.create();
		Motorcycle moto = new Motorcycle();
		moto.setBrand("Harley");
		TransactionManager.commit();

		BusinessEntityRefresher.refresh(false);

		// Get motorcycle and create mechanic under TX

		Oid motoOid = moto.getOid();
		TransactionManager.create();
		Motorcycle moto2 = (Motorcycle) EntityHelper.find(motoOid);
		Assert.assertEquals(moto2.getMechanics().size(), 0, "Mechanics list should be empty");

		TransactionManager.create();
		// The unused mechanic is created through Factory.create instead of the Mechanic
		// constructor; the expected outcome after rollback is the same.
		Mechanic mechanic = Factory.create(Mechanic.class);
		TransactionManager.rollback();

		// Make changes post-transaction and commit outer TX

		moto2.setBrand("Yamaha");
		TransactionManager.commit();

		// Assert that the mechanics list is still unchanged

		Assert.assertEquals(moto2.getMechanics().size(), 0, "Mechanics list should be empty");
	}

	@Test
	public void multipleCallsToCreateChildShouldReturnConsistentTransactionModeWorkspaces() {
		// Create car

		TransactionManager.create();
		Car car = new Car();
		car.setRegistration("r-123");
		TransactionManager.commit();

		TransactionManager.create();
		Workspace workspace = CompatibilityManager.getWorkspace();
		// Each of the 10 rounds calls setSavepoint, and the assertion requires an OLD_REGULAR
		// transaction to be active every time, including rounds that follow a child commit.
		for (int i=0; i<10; i++) {
			Workspace childWS = workspace.setSavepoint();
			Assert.assertEquals(TransactionManagerInternal.getActiveTransaction().getTransactionMode(), TransactionMode.OLD_REGULAR, "Expecting OLD REGULAR TX!");
			childWS.save(car);
			car.setRegistration("r-1234");
			childWS.delete(car);
			childWS.commit();
		}
		TransactionManager.commit();
	}
	
	/**
	 * Interrupts are printed here and the interrupt flag is restored, so the worker's
	 * Thread.interrupted() check also sees an interrupt that arrives during the sleep.
	 */
	private void sleep() {
		try {
			// 10 ms sets the pace for both the worker and the main loop.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Get a set of business entities.
	 */
	private Set<TaBusinessEntity> getEntitySet() {
		// A new set with one fresh Company is built on each call, so entities are never shared
		// between rounds.
		Set<TaBusinessEntity> mySet = new HashSet<TaBusinessEntity>();
		mySet.add(new Company());
		return mySet;
	}

}
