package com.brivelio.ta.transaction;

import static org.testng.AssertJUnit.assertEquals;
import static org.testng.AssertJUnit.assertFalse;
import static org.testng.AssertJUnit.assertNotNull;
import static org.testng.AssertJUnit.assertNotSame;
import static org.testng.AssertJUnit.assertNull;
import static org.testng.AssertJUnit.assertTrue;
import static org.testng.AssertJUnit.fail;

import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRefresher;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.messages.Message;
import com.brivelio.ta.messages.MessageList;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.WorkspaceStatus;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectCheckedException;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Address;
import com.brivelio.ta.test.garage.bo.Car;
import com.brivelio.ta.test.garage.bo.CarPart;
import com.brivelio.ta.test.garage.bo.Company;
import com.brivelio.ta.test.garage.bo.Employee;
import com.brivelio.ta.test.garage.bo.Mechanic;
import com.brivelio.ta.test.garage.bo.Person;
import com.brivelio.ta.test.garage.bo.WorkOrder;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.validation.ValidationException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class TransactionManagerTest extends TATestRunner {
    
	// ****************************************************************************
    // TRANSACTION MANAGER TRANSACTION API TESTS
    // ****************************************************************************
	
	// ----------------------------------------------------------------------------
    // Standalone workspace tests now using the transaction manager
    // ----------------------------------------------------------------------------
	
	@Test
    public void BusinessEntityTest_TXStandaloneCommitViaWS() throws Exception {
        // Create a workspace and create an Address
        Workspace ws0 =  Factory.createWorkspace();
        Address address = (Address)Factory.create(Address.CLASSID);
        ws0.register(address);
        address.setCity("Dublin");
        address.setCountry("Ireland");
        ws0.save(address);
        
        // Save the entity and commit to DB
        ws0.commit();
        Oid addressOid = address.getOid();

        // Reset the BO contexts so we force a DB read on next read
        Factory.getBusinessEntityManager().resetBOContexts();

        // Now read the address business instance from DB
        Address addressRead = (Address)Factory.create(addressOid);

        // Now we create a standalone transaction and then fetch the 
        // compatible client proxy. This exposes the transaction
        // state via the client workspace interface (backwards compatible).
        
        TransactionManager.createStandalone();
        // The proxy returned here is bound to the standalone transaction just pushed. Its lock,
        // save and commit act on that transaction.
        Workspace localWsTX = CompatibilityManager.getWorkspace();
        
        // Then create a lock, commit, change, save and commit.
        localWsTX.lock(addressRead);
        // The lock must be committed before changing the entity. Otherwise the changes are not
        // bound to this workspace's save.
        localWsTX.commitLocks();
        
        addressRead.setCity("DublinI3");
        addressRead.setCountry("IrelandI3");
        localWsTX.save(addressRead);
        localWsTX.commit();
        
        // Now we query the database and check the BOeversion (should be updated)
        // and the data value updated (should be updated too).
        String sqlAddress = "SELECT BOEVersion, Country, City FROM TAddress "
            + "WHERE I = " + addressOid.getIndexId()
            + " AND C = " + addressOid.getClassId();
        
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Address.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlAddress);
        boolean firstRow = sqlResult.next();
        assertTrue("Should find Address in DB", firstRow);
        
        // BOEVersion starts at 0 on insert and goes up by 1 per committed update. After one update
        // it is 1, after the second it is 2.
        long boeVersion = sqlResult.getLong("BOEVersion");
        assertEquals("Address BOEVersion should have changed as commited to DB", 1, boeVersion);
        
        String country = sqlResult.getString("Country");
        assertEquals("Address Country should have changed as commited to DB", "IrelandI3", country);
        
        // Now do exactly the same as before (except set different field values)
        // so we can prove the second save/commit works just as well as the first
        localWsTX.lock(addressRead);
        localWsTX.commitLocks();
        
        addressRead.setCity("DublinI4");
        addressRead.setCountry("IrelandI4");
        localWsTX.save(addressRead);
        localWsTX.commit();
        
        // Recheck the DB to see if the second commit also updates the DB
        sqlResult = Workspace.executeQuery(garagePersistenceName, sqlAddress);
        firstRow = sqlResult.next();
        assertTrue("Should find Address in DB", firstRow);
        
        boeVersion = sqlResult.getLong("BOEVersion");
        assertEquals("Address BOEVersion should have changed as commited to DB", 2, boeVersion);
        
        country = sqlResult.getString("Country");
        assertEquals("Address Country should have changed as commited to DB", "IrelandI4", country);

        // Clean up by deleting the address
        ws0.lock(addressRead);
        ws0.commitLocks();
        ws0.delete(addressRead);
        ws0.commit();
    }
	
	// ----------------------------------------------------------------------------
	
	@Test
	public void BusinessEntityTest_TXStandaloneRollbackViaWS() throws Exception {
    	
        // Create a workspace and create an Address
		Workspace ws0 =  Factory.createWorkspace();
		Address address = (Address)Factory.create(Address.CLASSID);
        ws0.register(address);
        address.setCity("Dublin");
        address.setCountry("Ireland");
        ws0.save(address);
        
        // Save the entity and commit to DB
        ws0.commit();
        Oid addressOid = address.getOid();

        // Reset the BO contexts so we force a DB read on next read
        Factory.getBusinessEntityManager().resetBOContexts();

        // Now read the address business instance from DB
        Address addressRead = (Address)Factory.create(addressOid);

        // Now we create a standalone transaction and then fetch the 
        // compatible client proxy. This exposes the transaction
        // state via the client workspace interface (backwards compatible).
        
        TransactionManager.createStandalone();
        Workspace localWsTX = CompatibilityManager.getWorkspace();
        
        // Then create a lock, commit, change, save and roll back.
        localWsTX.lock(addressRead);
        localWsTX.commitLocks();
        
        addressRead.setCity("DublinI3");
        addressRead.setCountry("IrelandI3");
        localWsTX.save(addressRead);
        localWsTX.rollback();
        
        // Now we query the database and check the BOeversion (should not be updated)
        // and the data value (should not be updated either).

        String sqlAddress = "SELECT BOEVersion, Country, City FROM TAddress "
                + "WHERE I = " + addressOid.getIndexId()
                + " AND C = " + addressOid.getClassId();
            
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Address.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlAddress);
        boolean firstRow = sqlResult.next();
        assertTrue("Should find Address in DB", firstRow);
            
        long boeVersion = sqlResult.getLong("BOEVersion");
        // Both rollbacks leave the row as it was inserted, so the version stays 0 and the country
        // stays "Ireland".
        assertEquals("Address BOEVersion should not have changed", 0, boeVersion);
            
        String country = sqlResult.getString("Country");
        assertEquals("Address Country should not have changed", "Ireland", country);
        
        // Now do exactly the same but prove the new state is rolled back too
        localWsTX.lock(addressRead);
        localWsTX.commitLocks();
        
        addressRead.setCity("DublinI4");
        addressRead.setCountry("IrelandI4");
        localWsTX.save(addressRead);
        localWsTX.rollback();
        
        // Recheck the DB to see that the second rollback leaves the DB unchanged
        sqlResult = Workspace.executeQuery(garagePersistenceName, sqlAddress);
        firstRow = sqlResult.next();
        assertTrue("Should find Address in DB", firstRow);
        
        boeVersion = sqlResult.getLong("BOEVersion");
        assertEquals("Address BOEVersion should not have changed", 0, boeVersion);
        
        country = sqlResult.getString("Country");
        assertEquals("Address Country should not have changed", "Ireland", country);

        // Clean up by deleting the address
        ws0.lock(addressRead);
        ws0.commitLocks();
        ws0.delete(addressRead);
        ws0.commit();
	}
	
	// ----------------------------------------------------------------------------
	// Simulate what an AppServer would do given multiple remote service calls
	// using the same operations
	// ----------------------------------------------------------------------------
	
	@Test
	public void threadTestOne_multipleThreadsCommitingRollingBack() throws Throwable {

		// Create a Mechanic instance
		// Using TA we would need an active TaContext to create a BO, so
		// first get a handle on the context we created in the base test
		// and use this context object to temporarily establish our own context 
		// and write the Mechanic to the DB.
		//NB. You would not need to do this is you had already been doing stuff
		// in the Thread - this is only because we are sneaking in some DB setup
		// in the main test thread.
		
		try {
			TaContext taContext = TaContext.getCurrentTaContext();
	        Workspace ws =  Factory.createWorkspace();
			Mechanic mechanic =  (Mechanic)Factory.create(Mechanic.CLASSID);
			ws.lock(mechanic);
			ws.commitLocks();
	        mechanic.setFirstName("Mech");
	        ws.save(mechanic);
	        ws.commit();

	        // Instantiate our TestThread with the proper parameters
	        
			List<Object> params = new ArrayList<Object>();
			// The TaContext and the mechanic Oid are shared by all threads. Each thread installs
			// the context and rereads the mechanic by Oid.
			params.add(taContext);  // Context for 1st parameters
			params.add(mechanic.getOid()); // 2nd parameter

			// Create threads that execute a test method - these will
			// simulate commits and rollbacks on the same mechanic record, mimicking
			// what would happen on concurrent remote service calls with
			// an AppServer.
			
			List<TestThread> threads = new ArrayList<TestThread>();
			// The final argument of 2 makes each thread call its method twice, with a 300 ms pause
			// between calls.
			threads.add(new TestThread(this, "_threadTestOne_updateMechanicThread", params, 2));
			threads.add(new TestThread(this, "_threadTestOne_rollbackUpdateMechanicThread", params, 2));
			threads.add(new TestThread(this, "_threadTestOne_updateMechanicThread2", params, 2));
			threads.add(new TestThread(this, "_threadTestOne_rollbackUpdateMechanicThread2", params, 2));
			threads.add(new TestThread(this, "_threadTestOne_updateMechanicThread", params, 2));
			
			for (TestThread readThread : threads) {
				readThread.start();
			}
			
			for (TestThread readThread : threads) {
				readThread.join();
			}
						
			// A thread failure only shows up through this flag, because exceptions thrown inside
			// the threads do not propagate to join().
			for (TestThread readThread : threads) {
				assertFalse("An exception occured in the mech Thread", readThread.didExceptionOccur());
			}

		} catch (Throwable ex) {
			System.out.println("threadTestOne Test failure, ex=" + ex);
			throw ex;
		}
	}

	// ----------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	public List<Oid> _threadTestOne_updateMechanicThread(List<Object> objects) {
		List<Oid> oids;
		
		// Get the lock on the session variable for the scope of this method
		// so the threads do not interleave.
		
		synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
	
			// Create the WS workspace
	        Workspace ws =  Factory.createWorkspace();
	        Mechanic mechanic =  null;
	        
	        try {
	        	mechanic = (Mechanic)Factory.read((Oid)objects.get(1));
	        } catch (Exception ex) {
	        	fail("Should not have got an exception getting Mechanic");
	        }	        
	        
	        ws.lock(mechanic);
			ws.commitLocks();
	        // The name includes the thread name, so each thread can check that the DB holds its
	        // own write and not another thread's.
	        String mechName = ("mech_" + Thread.currentThread().getName());
	        mechanic.setFirstName(mechName);
	        ws.save(mechanic);
	        ws.commit();
	        
	        String sqlMechanic = "SELECT FirstName FROM TMechanic "
	                + "WHERE I = " + mechanic.getOid().getIndexId();
	                
	        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
	        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
	        boolean firstRow = sqlResult.next();
	        assertTrue("Should find Mechanic in DB", firstRow);
	        
	        String firstName = sqlResult.getString("FirstName");
	        assertEquals("Incorrect FirstName for Mechnaic in DB", mechName, firstName);
	        
	        oids = new ArrayList<Oid>();  // Just return something
	        oids.add(mechanic.getUpdateBy());
		}
    	
        return oids;
    }
		
	// ----------------------------------------------------------------------------
	
	@SuppressWarnings("unchecked")
	public List<Oid> _threadTestOne_rollbackUpdateMechanicThread(List<Object> objects) {
		List<Oid> oids;
		
		// Get the lock on the session variable for the scope of this method
		// so the threads do not interleave.
		
		synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {

			// Create the WS workspace
	        Workspace ws =  Factory.createWorkspace();
	        Mechanic mechanic = null;
	        
	        try {
	        	mechanic = (Mechanic)Factory.read((Oid)objects.get(1));
	        } catch (Exception ex) {
	        	fail("Should not have got an exception getting Mechanic");
	        }
	        
	        ws.lock(mechanic);
			ws.commitLocks();
	        String mechName = ("mech_" + Thread.currentThread().getName());
	        mechanic.setFirstName(mechName);
	        ws.save(mechanic);
	        // After the rollback, the DB row should still hold whatever an earlier thread
	        // committed, not this thread's name.
	        ws.rollback();
	        
	        String sqlMechanic = "SELECT FirstName FROM TMechanic "
	                + "WHERE I = " + mechanic.getOid().getIndexId();
	                
	        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
	        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
	        boolean firstRow = sqlResult.next();
	        assertTrue("Should find Mechanic in DB", firstRow);
	        
	        String firstName = sqlResult.getString("FirstName");
	        // assertNotSame compares references, not string contents.
	        assertNotSame("Incorrect FirstName for Mechanic in DB", mechName, firstName);
	        
	        oids = new ArrayList<Oid>();  // Just return something
	        oids.add(mechanic.getUpdateBy());
		}
        
        return oids;
    }
	
	// ----------------------------------------------------------------------------
	
	@SuppressWarnings("unchecked")
	public List<Oid> _threadTestOne_updateMechanicThread2(List<Object> objects) {
		List<Oid> oids;
		
		// Get the lock on the session variable for the scope of this method
		// so the threads do not interleave.
		
		synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
		
			// Create a Transaction and use the TX interface
	        
	        TransactionManager.create();
	        Mechanic mech = (Mechanic)EntityHelper.find((Oid)objects.get(1));
	        String mechName = ("mech_" + Thread.currentThread().getName());
	        mech.setFirstName(mechName);
	        TransactionManager.commit();
	
	        String sqlMechanic = "SELECT FirstName FROM TMechanic "
	                + "WHERE I = " + mech.getOid().getIndexId();
	                
	        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
	        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
	        boolean firstRow = sqlResult.next();
	        assertTrue("Should find Mechanic in DB", firstRow);
	        
	        String firstName = sqlResult.getString("FirstName");
	        assertEquals("Incorrect FirstName for Mechanic in DB", mechName, firstName);
	                
	        oids = new ArrayList<Oid>();  // Just return something
	        oids.add(mech.getUpdateBy());
		}
		
		return oids;
    }
	
	@SuppressWarnings("unchecked")
	public List<Oid> _threadTestOne_rollbackUpdateMechanicThread2(List<Object> objects) {
		List<Oid> oids;
		
		// Get the lock on the session variable for the scope of this method
		// so the threads do not interleave.
		
		synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
		
			// Create a Transaction and use the TX interface
	        
	        TransactionManager.create();
	        Mechanic mech = (Mechanic)EntityHelper.find((Oid)objects.get(1));
	        String mechName = ("mech_" + Thread.currentThread().getName());
	        mech.setFirstName(mechName);
	        TransactionManager.rollback();
	
	        String sqlMechanic = "SELECT FirstName FROM TMechanic "
	                + "WHERE I = " + mech.getOid().getIndexId();
	                
	        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
	        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
	        boolean firstRow = sqlResult.next();
	        assertTrue("Should find Mechanic in DB", firstRow);
	        
	        String firstName = sqlResult.getString("FirstName");
	        assertNotSame("Incorrect FirstName for Mechanic in DB", mechName, firstName);
	        
	        oids = new ArrayList<Oid>();  // Just return something
	        oids.add(mech.getUpdateBy());
		}
		
        return oids;
    }
	
	@Test
	public void threadTestTwo_creatingTx() throws Throwable {
		// Create a Mechanic instance and then create Tx with context and commit.
		// We use the context this second time to attach the created Mechanic BO to the Tx
		
		try {
			// Normally we would need an active context so we grab the current one
			
			TaContext taContext = TaContext.getCurrentTaContext();
			
			// Create a Transaction using the TM TX interface
	        
	        TransactionManager.create();
			// The mechanic only gets a DB row because of the commit below. Its Oid is taken after
			// that commit so the worker thread can find it.
			Mechanic mechanic =  new Mechanic();
	        mechanic.setFirstName("Mech");
	        // TRANSACTION MANAGER TESTS
	        // Simply verify the transaction manager is able to track the state of the transaction
	        // correctly.
	        
	        TransactionManager.commit();

	        // Instantiate our TestThread with the proper parameters
	        
			List<Object> params = new ArrayList<Object>();
			params.add(taContext);  // Context for 1st parameters
			params.add(mechanic.getOid()); // 2nd parameter

			// Create threads that execute a test method - these will
			// simulate access via the TA context

			List<TestThread> threads = new ArrayList<TestThread>();
			
			// Use the session lock here to effectively make the access of the session
			// serial to emulate the way the application server controls access.
			
			synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
				threads.add(new TestThread(this, "_threadTestTwo_createTx", params));
				
				for (TestThread readThread : threads) {
					readThread.start();
				}
			}
			
			for (TestThread readThread : threads) {
				readThread.join();
			}
			
			for (TestThread readThread : threads) {
				assertFalse("An exception occured in the createTx Thread", readThread.didExceptionOccur());
			}

		} catch (Throwable ex) {
			System.out.println("threadTestTwo Test failure, ex=" + ex);
			throw ex;
		}
	}
	
	@SuppressWarnings("unchecked")
	public String _threadTestTwo_createTx(List<Object> objects) {
		
		// Create a Transaction and use the TX interface
        
        TransactionManager.create();
        Mechanic mech = (Mechanic)EntityHelper.find((Oid)objects.get(1));
        String mechName = ("mech_" + Thread.currentThread().getName());
        mech.setFirstName(mechName);
        TransactionManager.commit();

        String sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE I = " + mech.getOid().getIndexId();
                
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
        boolean firstRow = sqlResult.next();
        assertTrue("Should find Mechanic in DB", firstRow);
        
        String firstName = sqlResult.getString("FirstName");
        assertEquals("Incorrect FirstName for Mechanic in DB", mechName, firstName);
		
		return mechName;
	}
	
	@Test
	public void threadTestThree_withStandaloneTx() throws Throwable {

		TaContext taContext = TaContext.getCurrentTaContext();
		
		TransactionManager.create();
		Mechanic mechanic =  new Mechanic();
        mechanic.setFirstName("Mech");
        
        TransactionManager.commit();
        
        try {
	        // TRANSACTION MANAGER TESTS
	        // Simply verify the transaction manager is able to track the state of the transaction
	        // correctly when a standalone transaction is created from another thread.
			
			TransactionManager.create();
	        List<Object> params = new ArrayList<Object>();
			params.add(taContext);  // Context for 1st parameters
			params.add(mechanic.getOid()); // 2nd parameter
	        
			List<TestThread> threads = new ArrayList<TestThread>();
			
			// Use the session lock here to effectively make the access of the session
			// serial to emulate the way the application server controls access.
			
			synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
		
				threads.add(new TestThread(this, "_threadTestThree_createStandaloneTx", params));
			
				for (TestThread readThread : threads) {
					readThread.start();
				}
			}
			
			for (TestThread readThread : threads) {
				readThread.join();
			}

			for (TestThread readThread : threads) {
				assertFalse("An exception occured in the createStandaloneTx Thread", readThread.didExceptionOccur());
			}
			
        } catch (Throwable ex) {
            System.out.println("threadTestThree_withStandaloneTx Test failure, ex=" + ex);
            throw ex;
        } finally {
        	// Force the active tx on stack to be rolled back to prevent 
        	// issues in later tests
        	
        	TransactionManager.rollback();
        }
	}
	
	@SuppressWarnings("unchecked")
	public String _threadTestThree_createStandaloneTx(List<Object> objects) {

		// A standalone transaction must be closed with commitStandalone. That commit reaches the
		// DB even though a regular transaction is open on the stack.
		TransactionManager.createStandalone();
		String mechName = null;
        Mechanic mech = (Mechanic)EntityHelper.find((Oid)objects.get(1));
        mechName = ("mech_" + Thread.currentThread().getName());
        mech.setFirstName(mechName);
		
        TransactionManager.commitStandalone();

		String sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE I = " + mech.getOid().getIndexId();
                
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
        boolean firstRow = sqlResult.next();
        assertTrue("Should find Mechanic in DB", firstRow);
        
        String firstName = sqlResult.getString("FirstName");
        assertEquals("Incorrect FirstName for Mechanic in DB", mechName, firstName);

		return mechName;
	}
	
	@Test
	public void threadTestFour_ClearingTx() throws Throwable {

		try {
			TaContext taContext = TaContext.getCurrentTaContext();
	        
			// Create a Tx
			
			TransactionManager.create();
	
	        // TRANSACTION MANAGER TESTS
	        // Simply verify the transaction manager is able to track the state of the transaction clear
	        // feature
	        	        
	        // Instantiate our TestThread with the proper parameters
	        
			List<Object> params = new ArrayList<Object>();
			params.add(taContext);  // Context for 1st parameters

			// Create thread that executes a test method
			
			List<TestThread> threads = new ArrayList<TestThread>();
			
			// Use the session lock here to effectively make the access of the session
			// serial to emulate the way the application server controls access.
			
			synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
				threads.add(new TestThread(this, "_threadTestFour_clearTxs", params));
	
				for (TestThread readThread : threads) {
					readThread.start();
				}
			}
			
			for (TestThread readThread : threads) {
				readThread.join();
			}
			
			for (TestThread readThread : threads) {
				assertFalse("An exception occured in the clearTx Thread", readThread.didExceptionOccur());
			}
			
			// The worker's clear() empties the same stack the main thread sees, so the transaction
			// created above is gone here. This shows the stack is shared per session, not per
			// thread.
			assertEquals("Incorrect Stack Size in main thread", 0, TransactionManager.getTransactionStackDepth());
				
		} catch (Throwable ex) {
			System.out.println("threadTestFour Test failure, ex=" + ex);
			throw ex;
		}
	}
	
	public void _threadTestFour_clearTxs(List<Object> objects) {

		// We effectively invalidate the session so a subsequent get
		// shouldn't return the created Tx.
		
		TransactionManager.clear();

		assertEquals("Incorrect Stack Size in other thread", 0, TransactionManager.getTransactionStackDepth());
	}
	
	@Test
	public void threadTestFive_gettingActiveTx() throws Throwable {

		try {
			TaContext taContext = TaContext.getCurrentTaContext();
			TransactionManager.create();
			Mechanic mechanic =  new Mechanic();
	        mechanic.setFirstName("Mech");
	        TransactionManager.commit();
	        TransactionManager.create();
			
	        // TRANSACTION MANAGER TESTS
	        // Simply verify the transaction stack is visible when the active transaction
	        // is fetched from another thread.
	
	        List<Object> params = new ArrayList<Object>();
			params.add(taContext);  // Context for 1st parameters
			params.add(mechanic.getOid()); // 2nd parameter
	        
			// Create a thread that executes a test method
				
			List<TestThread> threads = new ArrayList<TestThread>();
			
			// Use the session lock here to effectively make the access of the session
			// serial to emulate the way the application server controls access.
			
			synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
				threads.add(new TestThread(this, "_threadTestFive_getActiveTx", params));
	
				for (TestThread readThread : threads) {
					readThread.start();
				}
			}

			for (TestThread readThread : threads) {
				readThread.join();
			}
			
			for (TestThread readThread : threads) {
				assertFalse("An exception occured in the getActiveTx Thread", readThread.didExceptionOccur());
			}

		} catch (Throwable ex) {
			System.out.println("threadTestFive Test failure, ex=" + ex);
			throw ex;
		} finally {
        	// Force the active tx on stack to be rolled back to prevent 
        	// issues in later tests

			TransactionManager.rollback();
        }
	}

	@SuppressWarnings("unchecked")
	public void _threadTestFive_getActiveTx(List<Object> objects) {
				
		TransactionManagerInternal.getActiveTransaction();
		// Depth 1 is the transaction the main thread left open after its commit. The worker sees
		// it because the stack belongs to the session.
		assertEquals("Incorrect Stack Size in other thread", 1, TransactionManager.getTransactionStackDepth());
		
	}
	
	@Test
	public void threadTestSix_attachingBO() throws Throwable {

		try {
			TaContext taContext = TaContext.getCurrentTaContext();
			TransactionManager.create();
			Mechanic mechanic =  new Mechanic();
	        mechanic.setFirstName("Mech");
	        TransactionManager.commit();
	        TransactionManager.create();
			
	        // TRANSACTION MANAGER TESTS
	        // Simply verify a BO can be attached to the active TX
	        // from the thread in which it is utilised.
	
	        List<Object> params = new ArrayList<Object>();
			params.add(taContext);  // Context for 1st parameters
			params.add(mechanic.getOid()); // 2nd parameter
	        
			// Create a thread that executes a test method
				
			List<TestThread> threads = new ArrayList<TestThread>();
			
			
			// Use the session lock here to effectively make the access of the session
			// serial to emulate the way the application server controls access.
			
			synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
				threads.add(new TestThread(this, "_threadTestSix_attachBO", params));
	
				for (TestThread readThread : threads) {
					readThread.start();
				}
			}

			for (TestThread readThread : threads) {
				readThread.join();
			}
			
			for (TestThread readThread : threads) {
				assertFalse("An exception occured in the attachBO Thread", readThread.didExceptionOccur());
			}

		} catch (Throwable ex) {
			System.out.println("threadTestSix Test failure, ex=" + ex);
			throw ex;
		} finally {
        	// Force the active tx on stack to be cleared to prevent 
        	// issues in later tests
        	if (TransactionManager.getTransactionStackDepth() > 0) {
        		TransactionManager.clear();
        	}
        }
	}

	@SuppressWarnings("unchecked")
	public String _threadTestSix_attachBO(List<Object> objects) {
				
		Mechanic mech = (Mechanic)EntityHelper.find((Oid)objects.get(1));
        String mechName = ("mech_" + Thread.currentThread().getName());
        // attach binds the mechanic found outside this thread's own calls to the active
        // transaction that the main thread opened. Without it, the name change would not be part
        // of that commit.
        TransactionManagerInternal.attach(mech);
		mech.setFirstName(mechName);
        TransactionManager.commit();

        String sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE I = " + mech.getOid().getIndexId();
                
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
        boolean firstRow = sqlResult.next();
        assertTrue("Should find Mechanic in DB", firstRow);
        
        String firstName = sqlResult.getString("FirstName");
        assertEquals("Incorrect FirstName for Mechanic in DB", mechName, firstName);
		
		return mechName;
	}
	
	@Test
	public void threadTestSeven_validate() throws Throwable {

		try {
			TaContext taContext = TaContext.getCurrentTaContext();
			TransactionManager.create();
			Mechanic mechanic =  new Mechanic();
	        mechanic.setFirstName("Mech");
	        TransactionManager.commit();
	        TransactionManager.create();
			// This change is made in an uncommitted transaction. The worker must still see
			// "Mech2", which shows it works against the same in-memory session state.
			mechanic.setFirstName("Mech2");  // Set field - check shows 2 here
			
	        // TRANSACTION MANAGER TESTS
	        // Simply verify the transaction manager is able to validate the active TX
	        // from the thread in which it is utilised.
	
	        List<Object> params = new ArrayList<Object>();
			params.add(taContext);  // Context for 1st parameters
			params.add(mechanic.getOid()); // 2nd parameter
	        
			// Create a thread that executes a test method
				
			List<TestThread> threads = new ArrayList<TestThread>();

			// Use the session lock here to effectively make the access of the session
			// serial to emulate the way the application server controls access.
			
			synchronized(TransactionManagerInternal.getSessionTransactionStackLock()) {
				threads.add(new TestThread(this, "_threadTestSeven_validate", params));
	
				for (TestThread readThread : threads) {
					readThread.start();
				}
			}

			for (TestThread readThread : threads) {
				readThread.join();
			}
			
			for (TestThread readThread : threads) {
				assertFalse("An exception occured in the validate Thread", readThread.didExceptionOccur());
			}
			
		} catch (Throwable ex) {
			System.out.println("threadTestSeven Test failure, ex=" + ex);
			throw ex;
		} finally {
        	// Force the active tx on stack to be cleared to prevent 
        	// issues in later tests
        	if (TransactionManager.getTransactionStackDepth() > 0) {
        		TransactionManager.clear();
        	}
        }

	}

	@SuppressWarnings("unchecked")
	public void _threadTestSeven_validate(List<Object> objects) {
				
		// validate() runs on the transaction opened by the main thread, from the worker thread.
		TransactionManager.validate();
		
		// Check that the thread sees the state it expects
		
		Mechanic mech = (Mechanic)EntityHelper.find((Oid)objects.get(1));
		assertEquals("Wrong Mechanic name in validate thread", "Mech2", mech.getFirstName());
	}

	// ****************************************************************************
	// TRANSACTION MANAGER TESTS
	// Verify the transaction manager returns the modified and deleted entities
	// of the current transaction.
	// ****************************************************************************
	
    @Test
    public void getDeletedEntities_method_should_return_all_deleted_entities_for_current_tx() {
    	// Create TX and commit, then create a nested TX and delete an entity in the most nested
    	
        TransactionManager.create();
        Mechanic mech = new Mechanic();
        Mechanic mech1 = new Mechanic();
        TransactionManager.commit();
        TransactionManager.create();
        TransactionManager.create();
        mech1.delete();
        TransactionManager.commit();
        mech.delete();
        
        assertTrue("getDeletedEntities should contains deleted entity", 
        		TransactionManager.getDeletedEntities().contains(mech));
        assertTrue("getDeletedEntities should contains deleted entity", 
        		TransactionManager.getDeletedEntities().contains(mech1));
        assertTrue("getPersistentModifiedEntities should contains nothing", 
        		TransactionManager.getPersistentModifiedEntities().size()==0);
        assertTrue("getTransientModifiedEntities should contains nothing", 
        		TransactionManager.getTransientModifiedEntities().size()==0);
        assertTrue("getAllModifiedEntities should contains modified entity", 
        		TransactionManager.getAllModifiedEntities().size()==2);
        TransactionManager.commit();
   }
	
    @Test
    public void getPersistentModifiedEntities_method_should_return_all_persistent_modified_entities_for_current_tx() {
        TransactionManager.create();
        Mechanic mech = new Mechanic();
        Mechanic mech1 = new Mechanic();
        mech.setFirstName("Bob");
        TransactionManager.commit();
        TransactionManager.create();
        TransactionManager.create();
        mech1.setFirstName("Rich");
        TransactionManager.commit();
        mech.setFirstName("Alex");
        
        assertTrue("getDeletedEntities should contains deleted entity", 
        		TransactionManager.getDeletedEntities().size()==0);
        assertTrue("getPersistentModifiedEntities should contains modified entity", 
        		TransactionManager.getPersistentModifiedEntities().contains(mech));
        assertTrue("getPersistentModifiedEntities should contains modified entity", 
        		TransactionManager.getPersistentModifiedEntities().contains(mech1));
        assertTrue("getTransientModifiedEntities should contains nothing", 
        		TransactionManager.getTransientModifiedEntities().size()==0);
        assertTrue("getAllModifiedEntities should contains modified entity", 
        		TransactionManager.getAllModifiedEntities().contains(mech));
        assertTrue("getAllModifiedEntities should contains modified entity", 
        		TransactionManager.getAllModifiedEntities().contains(mech1));
        TransactionManager.commit();
}
    
    @Test
    public void getTransientModifiedEntities_method_should_return_all_transient_modified_entities_for_current_tx() {
        TransactionManager.create();
        Mechanic mech = new Mechanic();
        mech.setFirstName("Bob");

        TransactionManager.create();
        Mechanic mech1 = new Mechanic();
        mech1.setFirstName("Rich");
        TransactionManager.commit();
        assertTrue("getDeletedEntities should contains deleted entity", 
        		TransactionManager.getDeletedEntities().size()==0);
        assertTrue("getPersistentModifiedEntities should contains modified entity", 
        		TransactionManager.getPersistentModifiedEntities().size()==0);
        assertTrue("getTransientModifiedEntities should contains nothing", 
        		TransactionManager.getTransientModifiedEntities().contains(mech));
        assertTrue("getTransientModifiedEntities should contains nothing", 
        		TransactionManager.getTransientModifiedEntities().contains(mech1));
        assertTrue("getAllModifiedEntities should contains modified entity", 
        		TransactionManager.getAllModifiedEntities().contains(mech));
        assertTrue("getAllModifiedEntities should contains modified entity", 
        		TransactionManager.getAllModifiedEntities().contains(mech1));
        TransactionManager.rollback();
    }   
    
    @Test
    public void getAllModifiedEntities_method_should_return_all_entities_for_current_tx() {
        TransactionManager.create();
        Mechanic mech0 = new Mechanic();
        mech0.setFirstName("Alex");
        TransactionManager.commit();

        TransactionManager.create();
        Mechanic mech = new Mechanic();
        mech.setFirstName("Bob");
        
        mech0.setFirstName("Robert");
        TransactionManager.create();
        Mechanic mech1 = new Mechanic();
        mech1.setFirstName("Rich");
        TransactionManager.commit();
        assertTrue("getDeletedEntities should contains deleted entity", 
        		TransactionManager.getDeletedEntities().size()==0);
        assertTrue("getPersistentModifiedEntities should contains modified entity", 
        		TransactionManager.getPersistentModifiedEntities().contains(mech0));
        assertTrue("getTransientModifiedEntities should contains nothing", 
        		TransactionManager.getTransientModifiedEntities().contains(mech));
        assertTrue("getTransientModifiedEntities should contains nothing", 
        		TransactionManager.getTransientModifiedEntities().contains(mech1));
        assertTrue("getAllModifiedEntities should contains modified entity", 
        		TransactionManager.getAllModifiedEntities().size()==3);
        TransactionManager.rollback();
    }    

    @Test
    public void test_new_entity_no_tx_yet() {

        // First we test out that we can create the entities in memory (like a construction phase)
        // and then at a later stage do the business that truly needs a Tx.
        
        Mechanic mehOdd = new Mechanic();
        assertEquals("Should have gotten transient Mechanic", true, mehOdd.isTransient());

        // Now create the Tx, create an entity, set its fields and commit.
        TransactionManager.create();
        Mechanic meh = new Mechanic();
        meh.setEmployeeNumber(10L);
        TransactionManager.commit();
        
        // Now fetch the mech instance - this reads an instance of mech and assumes it was 
        // already committed (as the above commit did this)

        EntityHelper.read(meh.getOid());
        long currentNumb = meh.getEmployeeNumber();
        
        assertEquals("Should have gotten Employee number 10", 10L, currentNumb);

        // Changing the entity without an active transaction must fail.
        
        try {
        	// The transaction was committed and the stack is empty. Setting a field with no active
        	// transaction throws TX_END_NO_ACTIVE_TRANSACTION.
        	meh.setEmployeeNumber(20L);
        	fail("Should have thrown a TransactionException as no active transaction exist");
        } catch(TransactionException e) {
    		String key = e.getKey();
    		assertEquals("Should have thrown a TransactionException as no active transaction exist", "TX_END_NO_ACTIVE_TRANSACTION", key);
        }
        
        // Create the TX and attach BO to the TX and commit the TX to save
        // the changes.
        
        TransactionManager.create();
        assertTrue("First transaction should be root transaction", TransactionManagerInternal.getActiveTransaction().isRootTransaction());
        
        // An entity created earlier is not bound to a new transaction on its own; it has to be
        // attached explicitly.
        TransactionManagerInternal.attach(meh);
        TransactionManager.commit();
        
        // Now read it and check we get the value
        
        Workspace.read(meh);
        assertEquals("Employee Number for Mech = 10", 10L, meh.getEmployeeNumber());
        
		// OK so now the entity has been persisted to DB - check the database

        Oid mechOid = meh.getOid();
        // The column is named EmployeeNumbe in the table; the spelling must match the schema.
        String sqlMech = "SELECT EmployeeNumbe FROM TMechanic "
                + "WHERE I = " + mechOid.getIndexId();
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMech);
        boolean firstRow = sqlResult.next();
        assertTrue("Should find Mechanic with Employee in DB", firstRow);
        int emplNumber = sqlResult.getInt("EmployeeNumbe");
        assertEquals("Should find Mechanic with Employee number 10 in DB", 10, emplNumber);

    }
    
    @Test
    public void test_standalone_doesnt_see_stack_changes() {
    	
    	
    	// MODE 1: Standalone Transaction is created when current transaction on top of stack has mode OLD_STANDALONE
    	//
    	// Verify that standalone dont see savepoints in current stack and 
    	// create another parallel stack regardless of current stack and then save 
    	// saved values in the DB can be read by soft-commit on the regular stack
    	// and verify that standalone is created even when there exist some other regular 
    	// transactions.
		//
		// Standalone doesnt see changes done in nested transactions on stack 
        //
        // MODE 2: When standalone transaction is created and there already exist one on
        // stack then existing one is closed.

    	// use regular transaction here
        TransactionManager.create();
        assertTrue("First transaction should be root transaction", TransactionManagerInternal.getActiveTransaction().isRootTransaction());
        Mechanic meh = new Mechanic();
        meh.setEmployeeNumber(10L);

        TransactionManager.create();
        assertTrue("next transaction should be nested transaction", !TransactionManagerInternal.getActiveTransaction().isRootTransaction());
        meh.setEmployeeNumber(30L);

        // This soft commit does not really commit to the DB but allows the 
        // TX stack to be changed and the BO edit to be preserved in memory.
	    TransactionManager.commit();
        assertEquals("Employee Number = 30", 30L, meh.getEmployeeNumber());
        
        // Now create a standalone. We expect that even though we soft committed above
        // the last committed state will be seen from the standalone.
        
        Workspace w1 = Factory.createWorkspace();
        // Depth 2 is the outer regular transaction plus the OLD_STANDALONE transaction pushed by
        // createWorkspace(). The nested regular transaction was already soft committed.
        assertEquals("stack size is wrong", 2, TransactionManager.getTransactionStackDepth());
        assertTrue("transaction created by Factory.createWorkspace() should be NEW_STANDALONE", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        boolean exception = false;
        try {
            // The outer regular transaction still holds the dirty mechanic, so locking it from the
            // standalone must fail with a WorkspaceException.
            w1.lock(meh);  // We expect an exception here as the parent tx has the lock (BO dirty)
            w1.commitLocks();
            meh.setEmployeeNumber(40L);
            w1.save(meh);
            w1.commit();
        }
        catch (WorkspaceException ex) {
            exception = true;
            // Rolling back pops only the standalone, so the depth returns to 1 and the regular
            // transaction stays open.
            w1.rollback();
        }
        assertEquals("Should have got exception locking Mechanic in standalone WS1", true, exception);
        assertEquals("stack size is wrong after finishing standalone WS1", 1, TransactionManager.getTransactionStackDepth());

        // This standalone creation below works and results in a standalone transaction
        // even though regular transactions are still on the stack.
        
        Workspace w2 = Factory.createWorkspace();
        assertEquals("stack size is wrong", 2, TransactionManager.getTransactionStackDepth());
        assertTrue("transaction created by Factory.createWorkspace() should be NEW_STANDALONE", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));

        // Now create a new mech BO and change values on it and the orig one too
        
        Mechanic meh2 = new Mechanic();
        meh2.setEmployeeNumber(11L);
        // w2 stays open while a regular nested transaction is pushed on top of it. w2 can only be
        // committed after that nested transaction is committed.
        w2.save(meh2);  // We've used the workspace here and we don't commit yet
        
        TransactionManager.create();  // This is a real nested transaction
        
        meh.setEmployeeNumber(50L);
        meh2.setEmployeeNumber(51L);
        
        // Soft commit below so will not be seen in the DB yet. Remember the previous W2
        // has remained open.
        
	    TransactionManager.commit();
	    w2.commit();  // Now later we complete the last Workspace that is still open.

	    // Check that Mechanic2 did get saved
	    
        Oid mechOid2 = meh2.getOid();
        Workspace.read(meh2);
        assertEquals("Employee Number for Mech2 = 51", 51L, meh2.getEmployeeNumber());
        
		// OK check this is in the DB too.

        String sqlMech = "SELECT EmployeeNumbe FROM TMechanic "
                + "WHERE I = " + mechOid2.getIndexId();
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMech);
        boolean firstRow = sqlResult.next();
        assertTrue("Should find Mechanic in DB for T4", firstRow);
        int emplNumber = sqlResult.getInt("EmployeeNumbe");
        assertEquals("Should find Mechanic with Employee number 51 in DB for T4", 51, emplNumber);

	    // The outer transaction is still on top of stack - commit it.
        
        assertEquals("stack size is wrong after finishing standalone WS", 1, TransactionManager.getTransactionStackDepth());
        // Only now does meh's 50 reach the DB, because meh belongs to the root regular transaction
        // and not to w2.
        TransactionManager.commit();
        
        Oid mechOid = meh.getOid();
        Workspace.read(meh);
        assertEquals("Employee Number for Mech = 50", 50L, meh.getEmployeeNumber());
      
		// OK check this is in the DB. Should be 50

        String sqlMech2 = "SELECT EmployeeNumbe FROM TMechanic "
                + "WHERE I = " + mechOid.getIndexId();
        sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMech2);
        firstRow = sqlResult.next();
        assertTrue("Should find Mechanic in DB for T1", firstRow);
        emplNumber = sqlResult.getInt("EmployeeNumbe");
        assertEquals("Should find Mechanic with Employee number 50 in DB for T1", 50, emplNumber);
        
        // Now some more of the same but by first read the mech from db
        // and then deleting
        
        // Set EntityHelper.setNeedToReadAll in order to read the
        // mech BO from the DB instead of using cache.

        EntityHelper.setNeedToReadAll();
        TransactionManager.create();
        assertTrue("Transaction should be root transaction", TransactionManagerInternal.getActiveTransaction().isRootTransaction());
        meh = (Mechanic)EntityHelper.find(mechOid);
        meh.setEmployeeNumber(60L);

        Workspace w1b = Factory.createWorkspace();
        assertEquals("stack size is wrong", 2, TransactionManager.getTransactionStackDepth());
        assertTrue("transaction created by Factory.createWorkspace() should be NEW_STANDALONE", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));

        // Now test a delete via a workspace; the commit is expected to fail.
        
        exception = false;
        try {
            w1b.delete(meh);
            w1b.commit();

        }
        catch (WorkspaceException ex) {
            exception = true;
            w1b.rollback();
        }
        assertEquals("Should have got commit exception deleting Mechanic in standalone WS1b", true, exception);
        assertEquals("stack size is wrong after finishing standalone WS2b", 1, TransactionManager.getTransactionStackDepth());
    
        // Check that the delete didn't actually succeed - check in DB
        
        TransactionManager.commit();
        mechOid = meh.getOid();
        Workspace.read(meh);
        assertEquals("Employee Number for Mech = 60", 60L, meh.getEmployeeNumber());

        
		// OK check this is in the DB with expected number = 60

        sqlMech2 = "SELECT EmployeeNumbe FROM TMechanic "
                + "WHERE I = " + mechOid.getIndexId();
        sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMech2);
        firstRow = sqlResult.next();
        assertTrue("Should find Mechanic in DB for T5", firstRow);
        emplNumber = sqlResult.getInt("EmployeeNumbe");
        assertEquals("Should find Mechanic with Employee number 60 in DB for T5", 60, emplNumber);

    }

    @Test
    public void test_nested_tx_in_standalone() {
    	
        // Standalone doesnt see changes done in nested transactions on stack.
        // Hence attached BO to standalone transaction acts as is BO would be read from datastore
        // (only commited values are visible)
    	
    	// use regular transaction here
        TransactionManager.create();
        assertTrue("First transaction should be root transaction", TransactionManagerInternal.getActiveTransaction().isRootTransaction());
        Mechanic meh = new Mechanic();
        meh.setEmployeeNumber(10L);
        TransactionManager.commit();
        Oid mechOid = meh.getOid();
        // The refresh drops cached state, so the standalone sees meh as read from the DB, with
        // only committed values.
        BusinessEntityRefresher.refresh(false);
                
        // Now create a standalone.
        
        Workspace w1 = Factory.createWorkspace();
        // The regular transaction was committed, so the standalone is the only entry on the stack.
        assertEquals("stack size is wrong", 1, TransactionManager.getTransactionStackDepth());
        assertTrue("transaction created by Factory.createWorkspace() should be NEW_STANDALONE", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        boolean exception = false;
        try {
            w1.lock(meh);
            w1.commitLocks();
            
            meh.setEmployeeNumber(40L);
            w1.save(meh);
        }
        catch (WorkspaceException ex) {
            exception = true;
            w1.rollback();
        }
        assertEquals("Should not have got exception locking and saving Mechanic in standalone WS1", false, exception);
        assertEquals("stack size is wrong after saving on standalone WS1", 1, TransactionManager.getTransactionStackDepth());

        // Check that Mechanic1 WAS NOT updated in the database yet

        String sqlMech = "SELECT EmployeeNumbe FROM TMechanic "
                + "WHERE I = " + mechOid.getIndexId();
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMech);
        boolean firstRow = sqlResult.next();
        assertTrue("Should find Mechanic with Employee number 10 in DB for T2 save", firstRow);
        int emplNumber = sqlResult.getInt("EmployeeNumbe");
        // save() on the standalone is not a commit, so the DB still holds 10.
        assertEquals("Should find Mechanic with Employee number 10 in DB for T2 save", 10, emplNumber);

        // Now before exiting the standalone via a commit, let's send in a second regular tx
        
        TransactionManager.create();
        
        meh.setEmployeeNumber(50L);
        
	    // This regular transaction sits on top of the open standalone. Its soft commit merges 50
	    // into the standalone without writing to the DB.
	    TransactionManager.commit();

	    // Check that Mechanic1 still isn't committed when read from DB - still 10
	    
        sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMech);
        firstRow = sqlResult.next();
        assertTrue("Should find Mechanic with Employee number 10 in DB for T3", firstRow);
        emplNumber = sqlResult.getInt("EmployeeNumbe");
        assertEquals("Should find Mechanic with Employee number 10 in DB for T3", 10, emplNumber);
    
	    // Now exit the standalone transaction via a commit
	    
	    try {
            w1.commit();
        }
        catch (WorkspaceException ex) {
            exception = true;
            w1.rollback();
        }
        assertEquals("Should not have got exception commiting Mechanic in standalone WS1", false, exception);
        // Closing the standalone empties the stack and writes the 50 it received from the nested
        // regular transaction.
        assertEquals("stack size is wrong after finishing standalone WS1", 0, TransactionManager.getTransactionStackDepth());

        // Check that Mechanic WAS updated in the DB (now value is 50)
    
        sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMech);
        firstRow = sqlResult.next();
        assertTrue("Should find Mechanic with Employee number 50 in DB for T2 commit", firstRow);
        emplNumber = sqlResult.getInt("EmployeeNumbe");
        assertEquals("Should find Mechanic with Employee number 50 in DB for T2 commit", 50, emplNumber);
        
        BusinessEntityRefresher.refresh(false);
        Workspace.read(meh);
        assertEquals("Employee Number for Mech after Tx1 and Tx2 = 50", 50L, meh.getEmployeeNumber());

        // Cleanup using a regular Tx
        
        TransactionManager.create();
        assertTrue("Transaction should be root transaction", TransactionManagerInternal.getActiveTransaction().isRootTransaction());
        meh = (Mechanic)EntityHelper.find(mechOid);
        meh.delete();
        
        TransactionManager.commit();
    }

    // Verify that TA can coexist with old mode Workspaces
    // 1. commit on other transaction mode should cause that current transaction get's committed (REGULAR_TX_MODE)
    //      a. first level nested transaction
    //      b. any level nested tranactino
    // 2. STANDALONE transaction mode should always be commited/rolledback only at the top of stack, and
    //      older transactions on stack shouldn't get commited/rolledback
	@Test
    public void regular_and_standalone_transactions_interoperability()		
    {
		// -- 1 -- TEST FOR TX INTEROPERABILITY

		// These shouldn't do anything but shouldn't throw exceptions either
    	Mechanic mehOdd;
    	// With an empty stack, these four standalone calls must complete without throwing; the
    	// test only checks that the stack is usable afterwards.
    	TransactionManager.createStandalone();
    	TransactionManager.createStandalone();
    	TransactionManager.commitStandalone();
    	TransactionManager.rollbackStandalone();

    	TransactionManager.create();
    	assertTrue("First transaction should be root transaction", TransactionManagerInternal.getActiveTransaction().isRootTransaction());
    	TransactionManager.create();
    	assertTrue("next transaction should be nested transaction", !TransactionManagerInternal.getActiveTransaction().isRootTransaction());
    	
        Workspace w1 = Factory.createWorkspace();
        // Depth 3 means root, nested and the OLD_STANDALONE from createWorkspace().
        assertTrue("stack size is wrong", TransactionManager.getTransactionStackDepth() == 3);
        assertTrue("transaction created by Factory.createWorksapce() should be NEW_STANDALONE", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        TransactionManager.create();
        mehOdd = new Mechanic();
        
        // first commit should commit regular transaction
        TransactionManager.commit();
        // second commit should commit standalone mode transaction

        assertTrue("bo should not be persisted when commit was done on regular nested transaction", !mehOdd.isPersistent());
        w1.commit();
        assertTrue("bo should became persistent when commit was done on standalone nested transaction", mehOdd.isPersistent());
        
        // -- 2 -- commit on most nested transaction should not depend of it's stack level
        
	    Workspace w2 = Factory.createWorkspace();
	    // ---
	    try {
	        // A transaction opened through the Workspace API cannot be closed through
	        // TransactionManager.
	        TransactionManager.commit();
	        fail("transaction created by Workspace API should be closed only by Workspace API not Transaction API");
	    }
	    catch (TransactionException e) {}
	    // ---
	    TransactionManager.create();
	    // ---
	    try {
	        // w2 is not on top, so its commit is refused until the transaction above it is closed.
	        w2.commit();
	        fail("It should not be possible to commit Transaction T3 before T4");
	    }
	    catch (TransactionException e) {}
	    // ---
	    Mechanic meh1 = (Mechanic)Factory.create(Mechanic.CLASSID);
	    try {
	        // save, lock and register are allowed on w2 while another transaction sits above it.
	        w2.save(meh1);
	    }
	    catch (TransactionException te) {
	        fail("should be possible to save bo to transaction T3 while transaction is not active");
	    }
	    try {
	        w2.lock(meh1);
	    }
	    catch (TransactionException te) {
	        fail("should be possible to lock bo to transaction T3 while transaction is not active");
	    }
	    try {
	        w2.register(meh1);
	    }
	    catch (TransactionException te) {
	        fail("should be possible to register bo to transaction T3 while transaction is not active");
	    }

	    TransactionManager.commit();


	    // After the nested commit, setSavepoint on w2 pushes an OLD_REGULAR child. That child may
	    // only be ended through the Workspace API.
	    w2.setSavepoint(); // now there is only Tx T3 on stack
	   
	    // ---
	    assertTrue(TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_REGULAR));
	    
	    try {
	    	
	        TransactionManager.commit();
	        fail("old mode transaction might be commited only by Workspace API");
	    }
	    catch (TransactionException tx) {
	    }
	    w2.save(meh1);
	    // This commit closes the savepoint child only. meh1 is persisted by the second commit,
	    // which closes w2's own transaction.
	    w2.commit();
	    // ---
	    
	    assertTrue("BO attached to savepoint should not be commited as it's parrent savepoint was not commited yet", !meh1.isPersistent()); 
	    w2.commit();
	    	   
	    assertTrue("BO attached to this transaction should be persisted after commit", meh1.isPersistent()); 
	    
	    // w2's own transaction is closed at this point. setSavepoint therefore pushes a fresh
	    // OLD_STANDALONE instead of a child.
	    w2.setSavepoint();   // There is only TX T1 on stack
	    assertTrue("transaction created by setSavepoint when main proxy transaction was commited should result in new standalone transaciton", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
	    Mechanic meh2 = new Mechanic();
	    w2.commit();
	    
        // Calling save, register or lock on a committed proxy opens a new standalone transaction.
        // The depth goes back to 3 each time.
        w2.save(meh2);  // standalone TX TX3 expected to be on stack
        assertEquals("stack size is wrong", 3, TransactionManager.getTransactionStackDepth());
        assertTrue("save on commited workspace proxy cause in new transaction on stack", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        w2.commit();
        w2.register(meh2);  // standalone TX TX3 expected to be on stack
        assertEquals("stack size is wrong", 3, TransactionManager.getTransactionStackDepth());
        assertTrue("register on commited workspace proxy cause in new transaction on stack", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        w2.commit();
        w2.lock(meh2); // standalone TX TX3 expected to be on stack
        assertEquals("stack size is wrong", 3, TransactionManager.getTransactionStackDepth());
        assertTrue("lock on commited workspace proxy cause in new transaction on stack", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        TransactionManager.create();
        try {
            // setSavepoint must be accepted even while a regular transaction sits above w2's
            // transaction.
            w2.setSavepoint();
	    }
	    catch (TransactionException te) {
	        fail("when wsp proxy not commited/rolled back transaction it should be possible to call setSavepoint for any transaction on stack");
	    }
	    
	    // The stack is left with several open entries, so it is cleared instead of closed one by
	    // one.
	    TransactionManager.clear();

    }


	@Test
	public void regular_and_standalone_transactions_interoperability_rollbacks()		
	{
		// -- 1 -- TEST FOR TX INTEROPERABILITY
		
    	TransactionManager.create();
    	assertTrue("First transaction should be root transaction", TransactionManagerInternal.getActiveTransaction().isRootTransaction());
    	TransactionManager.create();
    	assertTrue("next transaction should be nested transaction", !TransactionManagerInternal.getActiveTransaction().isRootTransaction());
    	
        Workspace w1 = Factory.createWorkspace();
        assertTrue("stack size is wrong", TransactionManager.getTransactionStackDepth() == 3);
        assertTrue("transaction created by Factory.createWorksapce() should be NEW_STANDALONE", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        TransactionManager.create();
        Mechanic mehOdd = new Mechanic();
        
        // first rollback should roll back regular transaction
        TransactionManager.rollback();
        // second rollback should roll back standalone mode transaction

        assertTrue("bo should not be persisted when rollback was done on regular nested transaction", !mehOdd.isPersistent());
        w1.rollback();
        assertTrue("bo should became persistent when commit was done on standalone nested transaction", !mehOdd.isPersistent());
        
        // -- 2 -- rollback on most nested transaction should not depend of it's stack level
        
	    Workspace w2 = Factory.createWorkspace();
	    // ---
	    try {
	        TransactionManager.rollback();
	        fail("transaction created by Workspace API should be closed only by Workspace API not Transaction API");
	    }
	    catch (TransactionException e) {}
	    // ---
	    TransactionManager.create();
	    // ---
	    try {
	        w2.rollback();
	        fail("It should not be possible to commit Transaction T3 before T4");
	    }
	    catch (TransactionException e) {}
	    // ---
	    Mechanic meh1 = (Mechanic)Factory.create(Mechanic.CLASSID);
	    try {
	        w2.save(meh1);
	    }
	    catch (TransactionException te) {
	        fail("should be possible to save bo to transaction T3 while transaction is not active");
	    }
	    try {
	        w2.lock(meh1);
	    }
	    catch (TransactionException te) {
	        fail("should be possible to lock bo to transaction T3 while transaction is not active");
	    }
	    try {
	        w2.register(meh1);
	    }
	    catch (TransactionException te) {
	        fail("should be possible to register bo to transaction T3 while transaction is not active");
	    }

	    TransactionManager.commit();


	    w2.setSavepoint(); // now there is only Tx T3 on stack
	   
	    // ---
	    assertTrue(TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_REGULAR));
	    
	    try {
	    	
	        TransactionManager.rollback();
	        fail("old mode transaction might be commited only by Workspace API");
	    }
	    catch (TransactionException tx) {
	    }
	    w2.save(meh1);
	    w2.rollback();
	    // ---
	    
	    assertTrue("BO attached to savepoint should not be commited as it's parrent savepoint was not commited yet", !meh1.isPersistent()); 
	    w2.rollback();
	    	   
	    assertTrue("BO attached to this transaction should be persisted after commit", !meh1.isPersistent()); 
	    
	    w2.setSavepoint();   // There is only TX T1 on stack
	    assertTrue("transaction created by setSavepoint when main proxy transaction was commited should result in new standalone transaciton", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
	    Mechanic meh2 = new Mechanic();
	    w2.rollback();
	    
        w2.save(meh2);  // standalone TX TX3 expected to be on stack
        assertEquals("stack size is wrong", 3, TransactionManager.getTransactionStackDepth());
        assertTrue("save on commited workspace proxy cause in new transaction on stack", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        w2.rollback();
        w2.register(meh2);  // standalone TX TX3 expected to be on stack
        assertEquals("stack size is wrong", 3, TransactionManager.getTransactionStackDepth());
        assertTrue("register on commited workspace proxy cause in new transaction on stack", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        w2.rollback();
        w2.lock(meh2); // standalone TX TX3 expected to be on stack
        assertEquals("stack size is wrong", 3, TransactionManager.getTransactionStackDepth());
        assertTrue("lock on commited workspace proxy cause in new transaction on stack", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        
        TransactionManager.create();
        try {
            w2.setSavepoint();
	    }
	    catch (TransactionException te) {
	        fail("when wsp proxy not commited/rolled back transaction it should be possible to call setSavepoint for any transaction on stack");
	    }
	    
	    TransactionManager.clear();

    }
	
    @Test
    public void compatibilityManager_getWorkspace_when_no_Transaction() {
        // With nothing on the stack, the compatibility layer has no transaction to wrap and
        // returns null instead of creating one.
        TransactionManagerInternal.clearNoException();
        Workspace ws = CompatibilityManager.getWorkspace();
        assertNull("CompatibilityManager.getWorkspace() should have been null", ws);
    }
    
    @Test
    public void regular_transactions_usage() {
        TransactionManager.create();
        assertTrue("First transaction should be root transaction", TransactionManagerInternal.getActiveTransaction().isRootTransaction());
        
        TransactionManager.create();
        assertTrue("next transaction should be nested transaction", !TransactionManagerInternal.getActiveTransaction().isRootTransaction());
        
        TransactionManager.create();
        
        TransactionManager.create();
        // this should get new workspace and new entity
        // should not fail
        Mechanic meh = new Mechanic();
        Workspace activeWs = CompatibilityManager.getWorkspace();
        // A new BO binds to the workspace of the top transaction. The proxy is unwrapped so the
        // compared workspaces are the same object.
        assertTrue("Mechanic BO should be attached to active transaction", BusinessEntityInternal.getCurrentWorkspace(meh).equals(unwrap(activeWs)));
        TransactionManager.commit();
        assertTrue("Bo after soft commit should not be persisted", meh.isPersistent() == false);
        
        assertTrue("stack size is wrong", TransactionManager.getTransactionStackDepth() == 3);
        TransactionManager.rollback();
        assertTrue("stack size is wrong", TransactionManager.getTransactionStackDepth() == 2);
        
        // A transaction marked rollback-only refuses to commit. It stays on the stack and must be
        // rolled back.
        TransactionManager.setRollbackOnly();
        assertTrue("Transaction should be marked as SET_ROLLBACK_ONLY", TransactionManager.isRollbackOnly()==true);
        try {
            TransactionManager.commit();
            fail("transaction marked as ROLLBACK_ONLY should fail when trying to commit");
        }
        catch (Exception e) {            
        }
        
        TransactionManager.rollback();

        // Only the last commit, on the root with an empty stack beneath it, persists meh. Every
        // nested commit is a soft commit.
        TransactionManager.create();
        TransactionManagerInternal.attach(meh);
        TransactionManager.commit();
        assertTrue("Bo after soft commit should not be persisted", meh.isPersistent() == false);
        TransactionManager.commit();
        assertTrue("Bo after soft commit should not be persisted", meh.isPersistent() == true);
        assertTrue("stack should be empty", TransactionManager.getTransactionStackDepth() == 0);
    }   
    
    @Test
    public void test_standalone_transaction_usage() {
        TransactionManager.create();

        TransactionManager.create();
        
        TransactionManager.createStandalone();
        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        TransactionManagerInternal.attach(meh);
        // The standalone commit writes to the DB at once, even with two regular transactions open
        // below it.
        TransactionManager.commitStandalone();
        assertTrue("bo attached to standalone nested transaction should be persisted", meh.isPersistent() == true);
        
        Mechanic meh1 = (Mechanic)Factory.create(Mechanic.CLASSID);
        TransactionManagerInternal.attach(meh1);
        TransactionManager.commit();
        assertTrue("bo attached to regular nested transaction should not be persisted", meh1.isPersistent() == false);

        TransactionManager.commit();
    }
    
    @Test 
    public void test_save_bo_in_active_standalone_transaction() {
        Workspace w = Factory.createWorkspace();
        
        TransactionManager.create();
        
        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        
        // this should go fine
        try {
            // Saving into w while a regular transaction sits above it is allowed; w is only not
            // the active transaction.
            w.save(meh);
        }
        catch (TransactionException te) {
            fail("should be possible to save bo to non active standalone transaction");
        }
        
        TransactionManager.commit();
        
        // this should go fine
        w.save(meh);
        w.commit();
        
        assertTrue("stack depth should be 0", TransactionManager.getTransactionStackDepth() == 0);
        // With the stack empty, save on the committed proxy pushes a new OLD_STANDALONE
        // transaction.
        w.save(meh);
        assertTrue("new standalone transction should be created", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        w.commit();
        
        // new TX will be created on top
        TransactionManager.create();
        w.save(meh);
        assertTrue("new standalone transction should be created", TransactionManagerInternal.getActiveTransaction().getTransactionMode().equals(TransactionMode.OLD_STANDALONE));
        w.commit();
                
        TransactionManager.commit();
    }
    
    @Test
    public void test_workspace_creation() {

        Workspace w = Factory.createWorkspace();
        w.commit();
        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        w.save(meh);
        w.commit();
        w.lock(meh);
        w.commit();
        w.register(meh);
        w.commit();
        boolean gotWSException = false;
        try {
        	w.delete(meh);
        	w.commit();
        } catch (WorkspaceException ex) {
        	gotWSException = true;
        }
        assertFalse("Shouldn't have got WorkspaceException", gotWSException);
    }
    
    @Test
    public void setSavepoint_worksp_properly() {
        
        Workspace w1 = Factory.createWorkspace();
        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        
        w1.save(meh);
        // save on a fresh workspace keeps depth 1. setSavepoint adds 1, and each commit removes
        // one entry, down to 0.
        assertTrue("there are different than expected stack depth", TransactionManager.getTransactionStackDepth() == 1);
        w1.setSavepoint();
        assertTrue("there are different than expected stack depth", TransactionManager.getTransactionStackDepth() == 2);
        w1.commit();
        assertTrue("there are different than expected stack depth", TransactionManager.getTransactionStackDepth() == 1);
        w1.commit();
        assertTrue("there are different than expected stack depth", TransactionManager.getTransactionStackDepth() == 0);
        
        // With an empty stack, setSavepoint on a committed workspace pushes a single new
        // transaction.
        w1.setSavepoint();
        assertTrue("there are different than expected stack depth", TransactionManager.getTransactionStackDepth() == 1);
        w1.commit();
        assertTrue("there are different than expected stack depth", TransactionManager.getTransactionStackDepth() == 0);
    }
    
    @Test
    public void test_getWorkspaceForBo_works() {
        Workspace w1 = Factory.createWorkspace();
        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        
        w1.save(meh);
        
        WorkspaceClientImpl currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(meh);
        assertEquals("BO should be managed", unwrap(w1), currentWorkspace);
        
        w1.rollback();
        
        currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(meh);
        // Rollback unbinds the BO, so getCurrentWorkspace returns null.
        assertEquals("BO Should not be managed by workspace after rollback", null, currentWorkspace);
        
        w1.setSavepoint();
        
        w1.save(meh);
        
        currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(meh);
        assertEquals("BO should be managed", unwrap(w1), currentWorkspace);
        
        w1.rollback();
        
        currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(meh);
        assertEquals("BO Should not be managed by workspace after rollback", null, currentWorkspace);
        
        TransactionManager.create();
        
        w1.save(meh);
        
        currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(meh);
        assertEquals("BO should be managed", unwrap(w1), currentWorkspace);
        
        w1.rollback();
        
        currentWorkspace = BusinessEntityInternal.getCurrentWorkspace(meh);
        assertEquals("BO Should not be managed by workspace after rollback", null, currentWorkspace);
        
        TransactionManager.rollback();        
    }

    @Test
    public void test_status() {
        Workspace w1 = Factory.createWorkspace();
        
        assertTrue("expected status was: WorkspaceStatus.STATUS_CREATED, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_CREATED));
        
        w1.commit();
        
        // Status after each step: a plain commit gives POSTCOMMITTED and a rollback gives
        // ROLLEDBACK. save and setSavepoint leave ROLLEDBACK unchanged, a commit of the savepoint
        // gives SAVEPOINT_POSTCOMMITED, and the next commit gives POSTCOMMITTED again.
        assertTrue("expected status was: WorkspaceStatus.STATUS_POSTCOMMITTED, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_POSTCOMMITTED));
        
        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        w1.save(meh);
        w1.rollback();
        
        assertTrue("expected status was: WorkspaceStatus.STATUS_ROLLEDBACK, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_ROLLEDBACK));
        
        w1.save(meh);
        assertTrue("expected status was: WorkspaceStatus.STATUS_ROLLEDBACK, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_ROLLEDBACK));
        
        w1.setSavepoint();
        assertTrue("expected status was: WorkspaceStatus.STATUS_ROLLEDBACK, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_ROLLEDBACK));

        w1.commit();
        
        assertTrue("expected status was: WorkspaceStatus.STATUS_SAVEPOINT_POSTCOMMITED, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_SAVEPOINT_POSTCOMMITED));
        
        w1.commit();
        
        assertTrue("expected status was: WorkspaceStatus.STATUS_POSTCOMMITTED, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_POSTCOMMITTED));
        
        // new TX should be created on top
        assertTrue(TransactionManager.getTransactionStackDepth()==0);
        TransactionManager.create();
        // Creating a regular transaction above the committed proxy leaves its status unchanged,
        // even through the save and commit below.
        assertTrue("expected status was: WorkspaceStatus.STATUS_POSTCOMMITTED, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_POSTCOMMITTED));
        
        w1.save(meh);

        assertTrue("expected status was: WorkspaceStatus.STATUS_POSTCOMMITTED, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_POSTCOMMITTED));
        
        w1.commit();
        
        assertTrue("expected status was: WorkspaceStatus.STATUS_POSTCOMMITTED, but found: " + w1.getStatus(), w1.getStatus().equals(WorkspaceStatus.STATUS_POSTCOMMITTED));
        
        TransactionManager.rollback();
    }

    @Test
    public void test_savepoint_created_on_empty_stack() {
        Workspace w1 = Factory.createWorkspace();

        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        w1.save(meh);
        w1.commit();
        w1.setSavepoint();
        
        Workspace w2 = Factory.createWorkspace();
        
        w2.commit();
        w1.commit();
    }
    
    @Test 
    public void test_current_workspace() {
        Workspace w1 = Factory.createWorkspace();
        
        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        w1.save(meh);
        
        Workspace w2 = Factory.createWorkspace();
                
        meh.setFirstName("ted");

         WorkspaceClientImpl unwraped = (WorkspaceClientImpl)unwrap(w2);
         // This calls updated() on the unwrapped inner workspace, bypassing the proxy.
         unwraped.updated(meh);

        w2.rollback();
        w1.rollback();
    }
    
    @Test    
    public void exception_on_commit_must_not_result_in_rollback() throws Exception{
        TransactionManager.create();
        Company company = new Company();
        // Per the validation tests here, Company names of 21 characters or more fail validation
        // and names of 16 or fewer pass.
        company.setName("test rolback too long name");
        String transactionIDBeforeCommit = TransactionManagerInternal.getActiveTransaction().getTransactionId();
        try{
            TransactionManager.commit();
            fail("Validation exception was expected when commit on nested transaction");
        }
        catch(ValidationException e){
        }
        String transactionIDAfterCommit = TransactionManagerInternal.getActiveTransaction().getTransactionId();
        // A failed validation at commit keeps the same transaction active in PRECOMMITTING. It is
        // not rolled back, so the caller has to roll it back.
        if(transactionIDAfterCommit.equals(transactionIDBeforeCommit)){
            assertEquals("transaction status is: "+TransactionManagerInternal.getActiveTransaction().getTransactionStatus()+", expected was PRECOMMITING", TransactionStatus.PRECOMMITTING,
                TransactionManagerInternal.getActiveTransaction().getTransactionStatus());
        }
        else
        {
            fail("active transaction before and after commit is different transaction");
        }       
        
        
        TransactionManager.rollback();
    }
    
    @Test
    public void test_transaction_exceptions() throws Exception
    {
        try{
            TransactionManager.create();        
            TransactionManager.setRollbackOnly();
            TransactionManager.commit();
        }
        catch(TransactionException tex){
            assertTrue(tex.getLocalizedMessage().contains("it is not allowed to commit transaction marked as SET_ROLLBACK_ONLY"));
        }
    }
    
    @Test
    public void test_save_into_rollbacked_workspace() throws Exception {

        Workspace alfaWorkspace = Factory.createWorkspace();
        Workspace workspace = Factory.createWorkspace();
        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        
        workspace.register(meh);
        workspace.save(meh);
        // alfaWorkspace and workspace each add a transaction, so depth 2. A rollback removes one,
        // and register on the rolled-back proxy pushes a new one.
        assertTrue("possible some unhandled transactions (not leaking!)", TransactionManager.getTransactionStackDepth()==2);
        workspace.rollback();
        assertTrue("possible some unhandled transactions (not leaking!)", TransactionManager.getTransactionStackDepth()==1);
        
        Mechanic meh1 = (Mechanic)Factory.create(Mechanic.CLASSID);
        workspace.register(meh1);
        assertTrue("possible some unhandled transactions (not leaking!)", TransactionManager.getTransactionStackDepth()==2);
        workspace.save(meh1);
        assertTrue("possible some unhandled transactions (not leaking!)", TransactionManager.getTransactionStackDepth()==2);
        workspace.commit();
        
        assertTrue("possible some unhandled transactions (not leaking!)", TransactionManager.getTransactionStackDepth()==1);
        alfaWorkspace.commit();
        assertTrue("possible some unhandled transactions (not leaking!)", TransactionManager.getTransactionStackDepth()==0);
    }

	/**
	 * Prove that if a child is created inside the scope of a parent, both must be validated.
	 * @throws Exception
	 */
	@Test
	public void do_validation_scope_test() throws Exception
	{
		// Create the parent transaction first and set its name.
		TransactionManager.create();
		
		Company company = new Company();
		company.setName("COMPANY");
		
		// A new Company already counts as an entity to validate in its own transaction.
		Set<TaBusinessEntity> entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(entitiesToValidate != null && entitiesToValidate.size() == 1);

		// Validate the parent.
		TransactionManager.validate();
		
		// Another transaction object is created now.
		TransactionManager.create();
		
		// Add an address to the Company
		Address address = new Address();
		company.setAddress(address);
		
		// Validation of the address should occur.
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// The child transaction's set also includes the company, because setting the address
		// changes the company. That gives 2 entities.
		assertTrue("There should be 2 entities in this scope! but got " + entitiesToValidate.size(), entitiesToValidate != null && entitiesToValidate.size() == 2);
		assertTrue("Address wasn't found in this scope.", entitiesToValidate.contains(address));

		TransactionManager.validate();

		// Commit the child transaction
		TransactionManager.commit();
		
		// Validation has become the responsibility of the parent.
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("An invalid number of entity has been found in the validation list.", entitiesToValidate != null && entitiesToValidate.size() == 2);
		assertTrue("Company not the same ref.", entitiesToValidate.contains(company));
		
		TransactionManager.commit();
	}
	
	@Test
	public void do_validation_scope_test_entities_deleted() throws Exception
	{
		TransactionManager.create();
		
		Car car = new Car();
		Set<TaBusinessEntity> entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(entitiesToValidate.size() == 1);
		assertTrue("Validation scope failed at Car level.", entitiesToValidate.size() == 1 && entitiesToValidate.contains(car));

		// First Party added to the relationship.
		// This should add two (2) entities to the validation list.
		CarPart carPart = new CarPart();
		// Adding to the relationship registers both sides for validation: the car and the part.
		car.addParts(carPart);
		assertTrue("An invalid number of entities have been saved.",
				entitiesToValidate.size() == 2);

		carPart.delete();
		
		TransactionManager.validate();
		
		// Deleting the part takes it out of the validation set, which drops from 2 to 1.
		assertTrue("Expected entity should only be one.",
				entitiesToValidate.size() == 1);
		
		TransactionManager.commit();
	}
	
	@Test
	public void do_multi_validation_scope_test_entities_deleted() throws Exception
	{
		TransactionManager.create();
		
		Car car = new Car();
		Set<TaBusinessEntity> entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(entitiesToValidate.size() == 1);
		assertTrue("Validation scope failed at Car level.", entitiesToValidate.size() == 1 && entitiesToValidate.contains(car));
		
		TransactionManager.create();

			// First Party added to the relationship.
			// This should add two (2) entities to the validation list.
			CarPart carPart = new CarPart();
			car.addParts(carPart);
			
			TransactionManager.validate();
			entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
			assertTrue("An invalid number of entities have been saved.",
					entitiesToValidate.size() == 2);
			
			boolean hasCar = false;
			boolean hasParts = false;
			for( TaBusinessEntity b : entitiesToValidate ){
				if( b instanceof Car ){
					hasCar = true;
				}
				if( b instanceof CarPart ){
					hasParts = true;
				}
			}
			
			assertTrue("The expected instances were not found.", (hasCar && hasParts));
			
			TransactionManager.commit();
		
		carPart.delete();
		
		TransactionManager.validate();
			
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("Expected entity should only be one. but was " + entitiesToValidate.size(),
				entitiesToValidate.size() == 1);
		
		TransactionManager.commit();
	}
		
	@Test
	public void check_if_isTheMostNestedTransaction_method_behave_properly() throws Exception
	{
		Workspace w1 = Factory.createWorkspace();
		Workspace w2 = Factory.createWorkspace();
		// hasNestedTransactions is true while another transaction sits above w1's. It is false
		// after w2 commits, and false for w2 itself once its transaction is closed.
		assertTrue("Tx related to w2 should be most nested", TransactionManagerInternal.hasNestedTransactions(w1));
		w2.commit();
		assertTrue("there should not be most nested transaction then this related to w1", !TransactionManagerInternal.hasNestedTransactions(w1));
		
		assertTrue("this method call on commited workspace should also return false, as there are not most nested transaction"+
				   " 1. because this wsp is not related to tx"+
				   " 2. there are no lower trasaction in stack", !TransactionManagerInternal.hasNestedTransactions(w2));
		
		TransactionManagerInternal.clearNoException();
	}
	
	@Test
	public void savepoint_test() throws Exception
	{
		TransactionManager.create();
		TransactionManager.create();
		TransactionManager.commit();
		TransactionManager.commit();
		TransactionManagerInternal.clearNoException();
		Workspace ws = Factory.createWorkspace();
		
		Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
		ws.save(meh);
		ws.commit();
		
		TransactionManagerInternal.clearNoException();
		Workspace.read(meh);
		
		Workspace ws1 = Factory.createWorkspace();
		
		Mechanic meh1 = (Mechanic)Factory.create(Mechanic.CLASSID);
		Mechanic meh11 = (Mechanic)Factory.create(Mechanic.CLASSID);
		ws1.save(meh1); 
		ws1.commit();
		
		Workspace.read(meh1);
		ws1.setSavepoint();
		assertTrue("workspace should contains one savepoint", ws1.containsSavepoints() == true);
		
		ws1.save(meh11);
		ws1.commit();
		
		ws1.commit();	
		
		Workspace.read(meh11);
		
		TransactionManagerInternal.clearNoException();
		
		Workspace ws2 = Factory.createWorkspace();
		Mechanic meh2 = (Mechanic)Factory.create(Mechanic.CLASSID);
		Mechanic meh12 = (Mechanic)Factory.create(Mechanic.CLASSID);
		ws2.save(meh2);		
		ws2.commit();
		Workspace.read(meh2);
		ws2.save(meh12);		
		ws2.commit();
		Workspace.read(meh12);
		
		TransactionManagerInternal.clearNoException();
		
		Workspace ws3 = Factory.createWorkspace();
		Mechanic meh3 = (Mechanic)Factory.create(Mechanic.CLASSID);
		ws3.save(meh3); 
		ws3.commit();
		Workspace.read(meh3);
		ws3.commit();
		
		TransactionManagerInternal.clearNoException();
	
		boolean throwsException = false;
		Workspace ws4 = Factory.createWorkspace();
		Mechanic meh4 = (Mechanic)Factory.create(Mechanic.CLASSID);
		ws4.save(meh4);		
		((WorkspaceClientProxy)ws4).invalidate();
		
		try {
			ws4.commit();
		} catch(Exception e) {
			throwsException = true;
		}
		
		assertTrue("exception should be thrown", throwsException);
		
		TransactionManagerInternal.clearNoException();
		
		Workspace ws5 = Factory.createWorkspace();
		Workspace ws11 = Factory.createWorkspace();
		Mechanic meh13 = (Mechanic)Factory.create(Mechanic.CLASSID);
		Mechanic meh21 = (Mechanic)Factory.create(Mechanic.CLASSID);
		
		try {
			// ws5 is below ws11 on the stack. This commit order must still not throw.
			ws5.commit();
			ws11.commit();
		} catch(Exception e) {
			fail("exception should not be thrown even though trying to commit root transaction before commiting child transaction");
		}
		
		TransactionManagerInternal.clearNoException();
		
	}
	
	@Test
	public void clean_test() throws Exception
	{
		Workspace w01 = Factory.createWorkspace();
		Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
		w01.save(meh);
		w01.lock(meh);
		w01.commitLocks();
		w01.commit();
		
		w01 = Factory.createWorkspace();
		meh = (Mechanic)Factory.create(Mechanic.CLASSID);
		w01.save(meh);
		w01.lock(meh);
		w01.commitLocks();
		w01.rollback();
		
		w01 = Factory.createWorkspace();
		meh = (Mechanic)Factory.create(Mechanic.CLASSID);
		w01.save(meh);
		w01.lock(meh);
		w01.commitLocks();
		
		TransactionManagerInternal.clearNoException();
		
		w01 = Factory.createWorkspace();
		meh = (Mechanic)Factory.create(Mechanic.CLASSID);
		w01.save(meh);
		w01.lock(meh);
				
		Workspace w02 = Factory.createWorkspace();
		Mechanic meh01 = (Mechanic)Factory.create(Mechanic.CLASSID);
		w02.save(meh01);
		w02.lock(meh01);
		w02.commitLocks();
				
		// w01's locks are committed after w02's, which sits above it on the stack.
		w01.commitLocks();
		
		TransactionManagerInternal.clearNoException();
		
		w01 = Factory.createWorkspace();
		meh = (Mechanic)Factory.create(Mechanic.CLASSID);
		w01.save(meh);
		w01.lock(meh);
		w01.commitLocks();
		
		((WorkspaceClientProxy)w01).invalidate();
		
		TransactionManagerInternal.clearNoException();

	}

	@Test
	public void rolback_test() throws Exception
	{
		TransactionManager.create();
		
		Person p = new Person();
		p.setFirstName("Rich");
		
		TransactionManager.create();
		
		p.setFirstName("Tony");
		
		TransactionManager.rollback();
		
		TransactionManager.commit();
		
	}
	
    @Test
    public void test_workspace_status() throws Exception
    {
    	Workspace w0 = Factory.createWorkspace();
        
        Workspace w1 = Factory.createWorkspace();
        
        Mechanic meh1 = (Mechanic) Factory.create(Mechanic.CLASSID);
        w1.save(meh1);
        
        w1.rollback();
        
        WorkspaceStatus status_expected_rolledback = w1.getStatus();
        assertEquals(WorkspaceStatus.STATUS_ROLLEDBACK, status_expected_rolledback);
        
        w0.commit();
	        
    }
    
    @Test
    public void check_old_wsp_behavior() throws Exception
    {
        Workspace ws = Factory.createWorkspace();
        WorkOrder wo = (WorkOrder)Factory.create(WorkOrder.CLASSID);
        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        meh.setFirstName("mech");
        Rel rel = wo.getWorkers();        
        rel.add(meh);
        ws.save(wo);
        ws.commit();
        assertTrue("Mechanic object was expected to be persisted", meh.isPersistent());
        assertTrue("WorkOrder object was expected to be persisted", wo.isPersistent());
        meh.getOid();
        // After the refresh, the reads bring wo and meh back from the DB before the committed
        // workspace is reused.
        BusinessEntityRefresher.refresh(true);
        Workspace.read(wo);
        Workspace.read(meh);
        
        // A committed workspace stays usable as in the old API. Calling save or lock on it starts
        // a new transaction instead of throwing.
        try {
            ws.save(wo);
            ws.save(meh);
            ws.lock(wo);            
            ws.lock(meh);
            ws.commitLocks();
            meh.setFirstName("Test");
            ws.commit();
        } catch (TransactionException tx) {
            fail("transaction exception should not be thrown, as in old API it was possible to use already commited workspace");
        }
        
        ws.save(wo);
        ws.save(meh);
        ws.lock(wo);
        ws.lock(meh);
        ws.rollback();
        
        ws.save(wo);
        ws.save(meh);
        ws.lock(wo);
        ws.lock(meh);
        ws.commit();

        Workspace wspCheckCommit = Factory.createWorkspace();
        wspCheckCommit.save(wo);
        wspCheckCommit.save(meh);
        wspCheckCommit.lock(wo);            
        wspCheckCommit.lock(meh);
        wspCheckCommit.commit();
        // A second commit on the same workspace must be accepted.
        wspCheckCommit.commit();
    }
    
    @Test
    public void check_if_transaction_api_can_colaborate_with_old_workspaces() throws Exception
    {
        Workspace workspace = Factory.createWorkspace();
        Company c = new Company();
        workspace.save(c);        
        workspace.lock(c);        
        workspace.commitLocks();
        workspace.commit();
        assertEquals("BO should be persisted", true, c.isPersistent()); 
        assertNotNull("BO should be available in DB", Factory.read(c.getOid()));
        
        workspace = Factory.createWorkspace();
        c = new Company();
        workspace.save(c); 
        workspace.lock(c);
        workspace.commitLocks();
        // A regular transaction opened above the open workspace changes c. Its soft commit hands
        // the change to the workspace, which then writes it.
        TransactionManager.create();
        Employee e = new Employee();
        e.setFirstName("test name");
        c.getEmployees().add(e);        
        TransactionManager.commit();
        workspace.commit();        
    }    
    
    @Test
    public void check_behaviour_when_more_transaction_closed_then_oppened() throws Exception
    {
    	TransactionManager.create();
    	TransactionManager.create();
    	TransactionManager.create();
    	
    	// Each extra commit is guarded by the depth check, so the fourth one never runs against an
    	// empty stack.
    	if (TransactionManager.getTransactionStackDepth() != 0) {
    	    TransactionManager.commit();
    	}
    	
    	if (TransactionManager.getTransactionStackDepth() != 0) {
    	    TransactionManager.commit();
    	}
    	
    	if (TransactionManager.getTransactionStackDepth() != 0) {
    	    TransactionManager.commit();
    	}
    	
    	if (TransactionManager.getTransactionStackDepth() != 0) {
    	    TransactionManager.commit();
    	}
    }    
    
    @Test
    public void validation_call_on_each_level() throws Exception
    {
        // test on root TX
        TransactionManager.create();        
        Company company = new Company();
        company.setName("test rolback too long name");
        try{
            TransactionManager.commit();
            fail("Validation exception was expected when commit on top level transaction");
        }
        catch(ValidationException e) {
            // The failed commit leaves the transaction open, so it has to be rolled back before
            // continuing.
            TransactionManager.rollback();
        }
        
        // test on nest TX
        TransactionManager.create();
        TransactionManager.create();
        company = new Company();
        company.setName("test rolback too long name");
        try{
            TransactionManager.commit();
            fail("Validation exception was expected when commit on nested transaction");
        }
        catch(ValidationException e){
            TransactionManager.rollback();
        }

        // This closes the outer transaction still open after the nested one was rolled back.
        TransactionManager.commit();
    }
    
    @Test
    public void validation_on_commit_should_fire_on_BOs_and_REL_BOs() throws Exception
    {    	
    	TransactionManager.create();
    	
        Company c = new Company();
        c.setName("this is too long name");
        
        Address a = new Address();
        a.setCity("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        c.getAddress().add(a);
        
        try
        {
        	TransactionManager.commit();
        	fail("Validation exception was expected to be throws");
        }
        catch(ValidationException validationException)
        {
        	TransactionManager.rollback();
        	MessageList<Message> brivelioMessages = validationException.getBRIVELIOMessages();
        	// At least two messages are expected: the company name and the address city both fail.
        	if(brivelioMessages == null ||
        			brivelioMessages.isEmpty() == true ||
        			brivelioMessages.getMessages() == null ||
        			brivelioMessages.getMessages().isEmpty() == true ||
        			brivelioMessages.getMessages().size() < 2)
        	{
        		fail("BO and it's REL BO should be both validated");
        	}
        }
    }
    
    @Test
    public void both_BO_and_REL_BO_should_be_attached_to_transaction() throws Exception
    {
    	//scenario 1 - created parent company and contained employee - both should be persited
    		TransactionManager.create();
        	Company c = new Company();
    		Employee e = new Employee();    		    		
    		c.getEmployees().add(e);    		
    		Employee employeeNotConnected = new Employee();
    		boolean isEmployeePersistedBeforeCommit = e.isPersistent();
    		boolean isCompanyPersistedBeforeCommit = c.isPersistent();
    		
            try{
            	TransactionManager.commit();
            }
            catch(Exception e1){
            	TransactionManager.rollback();
            	fail("validation fail");
            }
            
            boolean isEmployeePersistedAfterCommit = e.isPersistent();
    		boolean isCompanyPersistedAfterCommit = c.isPersistent(); 
    		
    		if(isCompanyPersistedAfterCommit == false || 
    				isEmployeePersistedAfterCommit == false ||
    				isCompanyPersistedBeforeCommit == true ||
    				isEmployeePersistedBeforeCommit == true){
    			fail("Both BO and BO in REL should be persisted");
    		}

    	//scenario 2 - created parent company and unconnected employee added to company in same TX. parent company should be persited in DB
    		TransactionManager.create();
        	c = new Company();
    		// An employee created in an earlier, committed transaction is added to a new company.
    		// The commit must persist the link as well.
    		c.getEmployees().add(employeeNotConnected);
            try{
            	TransactionManager.commit();
            }
            catch(Exception e1){
            	TransactionManager.rollback();
            	fail("validation fail");
            }
            
            Company found = (Company)EntityHelper.find(c.getOid());
            Rel<Employee> employees = found.getEmployees();            
            if(employees == null ||
            		employees.isEmpty() == true ||
            		employees.get(0).getOid().equals(employeeNotConnected.getOid()) == false)
            {
            	fail("REL BO was not persisted");
            }
    	
    }
    
	@Test
	public void setRollbackOnly_works_properly() throws Exception
	{
		//can be rolback'ed
		{
			TransactionManager.create();            
            TransactionManager.setRollbackOnly();
            boolean rollbackOnly = TransactionManager.isRollbackOnly();
            TransactionManager.rollback();
            assertTrue("Transaction should be in ROLLBACK_ONLY status", rollbackOnly==true);            
		}
		
		//not possible to commit if setRollbackOnly was used before
		{
            TransactionManager.create();					
            TransactionManager.setRollbackOnly();
			try
            {
                TransactionManager.commit();
                fail("Exception was expected, it is prohibited to call commit on transaction marked as ROLLBACK_ONLY");
            }
            catch (TransactionException e) {}
		}
	}	
	
	@Test
	public void create_method_on_transactionManager_return_true_when_top_level_transaction_was_created()
	{
		boolean isTopLevel = TransactionManager
				.create();
		assertTrue(
				"create method on transactionManager should return true when top level transaction get created"
				, isTopLevel);
	}
	
	public void transaction_status_should_change_to_reflect_current_status() throws Exception{
			
		TransactionManager.create();
		Transaction activeTransaction = TransactionManagerInternal.getActiveTransaction();
		Company company = new Company();
        company.setName("test commit");
        TransactionManager.commit();
        assertEquals(TransactionStatus.COMMITTED, activeTransaction.getTransactionStatus());
        
        TransactionManager.create();
        activeTransaction = TransactionManagerInternal.getActiveTransaction();
        
        company = new Company();
        company.setName("test rolback too long name");
        try
        {
            TransactionManager.commit();
        }
        catch(Exception e)
        {
            TransactionManager.rollback();
        }
        assertEquals(TransactionStatus.ROLLEDBACK, activeTransaction.getTransactionStatus());
    }
	
	@Test
	public void both_sides_of_association_are_included_into_transaction() throws Exception
	{
	    TransactionManager.create();
	    Company c = new Company();
	    c.setName("some company");
	    Employee emp = new Employee();
	    emp.setFirstName("Maciej");
	    // The random number lies in 0 to 99 and identifies this employee when the company is read
	    // back.
	    long employeeNumber = (long)(Math.random()*100);
	    emp.setEmployeeNumber(employeeNumber);
	    // Setting one side of the association brings both sides into the transaction.
	    c.getEmployees().set(emp);
	    TransactionManager.commit();
	    
	    Company readFromDb = null;
	    try 
	    {
	    	readFromDb = (Company)Factory.read(c.getOid());
	    }
	    catch (NoSuchPersistentObjectCheckedException e1) 
	    {
	    	fail(e1.getCause().getLocalizedMessage());
	    }
	    
	    assertTrue("no employees were attached to company", readFromDb.getEmployees().size()>0);
	    assertTrue("there is not required employee in db", readFromDb.getEmployees().get(0).getEmployeeNumber() == employeeNumber);
	}
	
	@Test
	public void bo_getDetachedEntities_works_properly()
	{
		TransactionManager.create();
		Company company = new Company();
        company.setName("test with detach");
        EntityHelper.detach(company);
        List<TaBusinessEntity> detachedEntities = EntityHelper.getDetachedEntities();
        TransactionManager.rollback();
        // getDetachedEntities is read before the rollback. The assertion runs after the rollback
        // against that captured list.
        assertTrue("detached entity should be on detached entities list", detachedEntities.contains(company));
	}
	
	@Test
	public void bo_isDetached_works_properly()
	{
		TransactionManager.create();
		Company company = new Company();
        company.setName("test with detach");
        Company company1 = new Company();
        company1.setName("test with detach");
        EntityHelper.detach(company);
        boolean companyIsdetached = EntityHelper.isDetached(company);
        boolean company1IsDetached = EntityHelper.isDetached(company1);
        TransactionManager.rollback();
        assertTrue("isDetached should return true when detached BO is passed", companyIsdetached == true);
        assertTrue("isDetached should return false when not detached BO is passed", company1IsDetached==false);
	}
	
	@Test
	public void getReservedPersistenceOid_return_proper_value() throws Exception
	{
		TransactionManager.create();
        Company company = new Company();
        company.setName("Persist me!");
        Oid transientOid = company.getOid();
        // Reserving an Oid gives a new persistent Oid that differs from the transient one. The
        // commit keeps it, and reserving twice returns the same Oid.
        Oid reservedPersistentOid = EntityHelper.reservePersistentOid(company);
        TransactionManager.commit();
        Oid oidAfterCommit = company.getOid();
        assertEquals("OID that was reserved should be the same as persisted", reservedPersistentOid, oidAfterCommit);
        assertTrue("transiend OID and reserved OID should be different, as durring this test new object is created", !transientOid.equals(reservedPersistentOid));
	}
	
	@Test
	public void getReservedPersistenceOid_called_more_than_once_for_same_transient_return_proper_value() throws Exception
	{
		TransactionManager.create();
        Company company = new Company();
        company.setName("Persist me!");
        Oid reservedOIDFirstAtempt = EntityHelper.reservePersistentOid(company);
        Oid reservedOIDSecondAtempt = EntityHelper.reservePersistentOid(company);
        TransactionManager.commit();
        assertEquals("both OID's should be the same, as were executed on the same object", reservedOIDFirstAtempt, reservedOIDSecondAtempt);
	}
	
	@Test
	public void transaction_has_internal_id()
	{
		TransactionManager.create();
		String transactionId = TransactionManagerInternal.getActiveTransaction().getTransactionId();
		assertNotNull("transaction should contains transactionId", transactionId);
	}
	
	@Test
	public void bo_get_detached_properly() throws Exception
	{
		TransactionManager.create();
        Company company = new Company();
        company.setName("test with detach");
        EntityHelper.detach(company);        
        TransactionManager.commit();
        // A detached BO is left out of the commit and stays transient.
        assertTrue("bo is persisted, so was not detached properly", !company.isPersistent());
	}
	
	@Test
	public void test_attach_works_properly() throws Exception
	{
		TransactionManager.create();
        Company company = new Company();
        EntityHelper.detach(company);        
        TransactionManager.commit();
        assertTrue("detached company should be transient", company.isTransient());
        
        TransactionManager.create();
        // attach puts the detached BO back into a transaction so that the commit persists it.
        TransactionManagerInternal.attach(company);
        TransactionManager.commit();
        assertTrue("attached company should be persistent", company.isPersistent());        
	}
	
	public void object_retrived_from_db_that_was_modified_should_be_attached_to_active_transaction() throws Exception
	{		
		Oid oid = new Oid("PE", Company.CLASSID, 1L);
		Company readFromDb = null;	
		Company found = null;
		
		TransactionManager.create();
		found = (Company)EntityHelper.find(oid);
		found.setName("dirtTest9");
		DateTime lastUpdateDateBefore = found.getLastUpdateDate();
		TransactionManager.commit();
		
		try
		{
		    readFromDb = (Company)Factory.read(oid);
		}
		catch (NoSuchPersistentObjectCheckedException e)
		{
		    fail(e.getCause().getLocalizedMessage());
		}
		DateTime lastUpdateDateAfter = readFromDb.getLastUpdateDate();
		assertNotSame("last update date should change after commit, if date was not changed bo was not commited",
			    lastUpdateDateBefore.getTimeInMillis(), lastUpdateDateAfter.getTimeInMillis());
				    
	}
	
	public void object_retrived_from_db_that_was_not_modified_should_not_be_attached_to_active_transaction() throws Exception
	{
		Oid oid = new Oid("PE", Company.CLASSID, 1L);
		Company readFromDb = null;	
		Company found = null;
		
		TransactionManager.create();
		found = (Company)EntityHelper.find(oid);
		found.getName();
		DateTime lastUpdateDateBefore = found.getLastUpdateDate();		
		TransactionManager.commit();
		
		try
		{
		    readFromDb = (Company)Factory.read(oid);
		}
		catch (NoSuchPersistentObjectCheckedException e)
		{
		    fail(e.getCause().getLocalizedMessage());
		}
		DateTime lastUpdateDateAfter = readFromDb.getLastUpdateDate();
		assertEquals("last update date should not change as object should not be commited",
			    lastUpdateDateBefore.getTimeInMillis(), lastUpdateDateAfter.getTimeInMillis());	
	}
	
	@Test
	public void find_return_proper_value() throws Exception
	{
		TransactionManager.create();
		Company company = new Company();
		company.setName("Sample company!");
		TransactionManager.commit();
		Oid persisted = company.getOid();		
		TaBusinessEntity found = EntityHelper.find(persisted);
		assertEquals("find method doesn't work as return different/no object", persisted, found.getOid());	
	}
	
	@Test
	public void toplevel_transaction_is_created()
	{
		boolean isTopLevel = TransactionManager.create();
		assertTrue("top level transaction was not created properly", isTopLevel);
	}
	
	@Test
	public void nested_transaction_is_created()
	{
		TransactionManager.create();
		boolean isTopLevel = TransactionManager.create();
		assertFalse("nested transaction was not created properly", isTopLevel);
	}
	
    @Test
    public void create_bo_using_transaction() throws Exception
    {
        TransactionManager.create();
        Company company = new Company();
        company.setName("Persist me!");
        TransactionManager.commit();
        assertTrue("all bos attached to transaction should get persisted after TransactionManager.commit is called", company.isPersistent());
    }

    @SuppressWarnings("all")
    public void create_workspace_when_creating_transaction()
    {
        TransactionManager.create();
        fail("NOT IMPLEMENTED YET, REFLECTION REQUIRED");
    }
    
    @SuppressWarnings("all")
    public void when_nested_transaction_nested_workspace_is_created()
    {
        TransactionManager.create();
        TransactionManager.create();
        TransactionManager.rollback();
        TransactionManager.rollback();
        fail("NOT IMPLEMENTED YET, REFLECTION REQUIRED");
    }
            
    @SuppressWarnings("all")
    public void comit_on_transaction_cause_commit_on_its_workspace() throws Exception
    {
        TransactionManager.create();
        
        TransactionManager.commit();
        fail("NOT IMPLEMENTED YET, REFLECTION REQUIRED");
    }
    
    @SuppressWarnings("all")
    public void comit_on_nested_transaction_cause_commit_on_its_workspace() throws Exception
    {
        TransactionManager.create();
        TransactionManager.create();
        Company comp = new Company();
        comp.setName("test comp");
        TransactionManagerInternal.getActiveWorkspace();
        TransactionManager.commit();
        TransactionManager.commit();
        
        fail("NOT IMPLEMENTED YET, REFLECTION REQUIRED");
    }

    @Test
    public void new_bo_is_linked_to_current_transaction_workspace()
    {
        TransactionManager.create();
        Company company = new Company();
        Workspace activeWorkspace = TransactionManagerInternal.getActiveWorkspace();
        // A new BO is placed in the saves of the active transaction's workspace as soon as it is
        // constructed.
        boolean contains = activeWorkspace.getAllSaves().contains(company);
        TransactionManager.rollback();
        assertTrue("new bo should be saved in current transaction workspace", contains);            
    }
    
    // vvvv start of validation tests

    @Test
    public void validation_should_works_properly() throws Exception
    {
        // single validation failure
        TransactionManager.create();
        Company company = new Company();
        // This 31-character name gives exactly one message, and two failing companies give two.
        company.setName("1234567891011121314151617181920");

        try {
            TransactionManager.commit();
            fail("ValidationException should be fired/thrown on commit");
        } catch(ValidationException ve) {
            TransactionManager.rollback();
            assertEquals("One and only one message was expected to be in validation exception", 1, ve.getBRIVELIOMessages().getMessages().size());
        }

        // multiple validation
        TransactionManager.create();
        company = new Company();
        company.setName("1234567891011121314151617181920");
        Company company2 = new Company();
        company2.setName("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        try {
            TransactionManager.commit();
            fail("ValidationException should be fired/thrown on commit");
        } catch(ValidationException ve) {
            TransactionManager.rollback();
            assertEquals("Two and only two message was expected to be in validation exception", 2, ve.getBRIVELIOMessages().getMessages().size());
        }
    }

    @Test
    public void when_bo_is_created_and_no_active_transaction_exist_Exception_should_be_thrown()
    {                
        try{
            // Constructing a BO with no active transaction throws. Either the constructor or the
            // commit counts as passing.
            new Company();
            TransactionManager.commit();
            fail("exception should be thrown when bo is created without existing transaction");
        }
        catch(Exception e){
                                            
        }
    }    

    @Test
    public void bo_attribute_updated_in_TX1_bo_rel_updated_in_a_nested_TX2_causing_bo_reread_and_loss_of_attribute_change(){
        TransactionManager.create();
        String employeeName = "TestName";
        Employee employee = new Employee();
        TransactionManager.commit();
        TransactionManager.create();
 
        employee.setFirstName(employeeName);
        TransactionManager.create();
        Company company = new Company();
        // Setting a relationship in a nested transaction must not reread the employee and lose the
        // first name set one level down.
        employee.setEmployer(company);
        
        assertTrue("Name attribute should not get cleared on setting a rel in a nested transaction!", employeeName.equals(employee.getFirstName()));
        
        TransactionManager.rollback();
        TransactionManager.rollback();
    }
        
    @Test(enabled=true)
    public void testIsClassicWorkspace () throws Exception
    {
        TransactionManagerInternal.clearNoException();
        
        // NON-EXISTANT WORKSPACE
        boolean isClassicWS = TransactionManagerInternal.isClassicWorkspace(null);
        assertEquals("isClassicWorkspace should not fail where no WS exists", true, isClassicWS);
        
        // WORKSPACE
        Workspace ws = Factory.createWorkspace();
        
        // This pops the standalone pushed by createWorkspace(), so no transaction is active. ws
        // still reports classic.
        TransactionManagerInternal.rollbackStandalone();
        Transaction activeTx = TransactionManagerInternal.getActiveTransaction(false);
        assertNull("Should be no active TX", activeTx);
        isClassicWS = TransactionManagerInternal.isClassicWorkspace(ws);
        assertEquals("Workspace check with no TX should not fail", true, isClassicWS);
        boolean isClassicTX = TransactionManagerInternal.isClassicTransaction(TransactionManagerInternal.getActiveTransaction(false));
        assertEquals("TX check with no TX should not fail", true, isClassicTX);
        
        // WORKSPACE
        ws = Factory.createWorkspace();
        isClassicWS = TransactionManagerInternal.isClassicWorkspace(ws);
        assertEquals("Workspace should be a classic Workspace", true, isClassicWS); 
        isClassicTX = TransactionManagerInternal.isClassicTransaction(TransactionManagerInternal.getActiveTransaction(false));
        assertEquals("TX check for WS should be true", true, isClassicTX); 
        
        // CHILD WORKSPACE
        Workspace savePoint = ws.setSavepoint();
        isClassicWS = TransactionManagerInternal.isClassicWorkspace(savePoint);
        assertEquals("Child Workspace should be a classic Workspace", true, isClassicWS);
        isClassicTX = TransactionManagerInternal.isClassicTransaction(TransactionManagerInternal.getActiveTransaction(false));
        assertEquals("Child WS of WS check should be true", true, isClassicTX);
        
        // TRANSACTION
        TransactionManager.create();
        Workspace workspace = CompatibilityManager.getWorkspace();
        isClassicWS = TransactionManagerInternal.isClassicWorkspace(workspace);
        // A workspace obtained through CompatibilityManager on a regular or standalone transaction
        // is not classic, even when it sits on top of a classic workspace.
        assertEquals("Child TX of WS should not be a classic Workspace", false, isClassicWS);
        isClassicTX = TransactionManagerInternal.isClassicTransaction(TransactionManagerInternal.getActiveTransaction(false));
        assertEquals("Child TX check for WS should be false", false, isClassicTX);

        TransactionManagerInternal.clearNoException();
        
        TransactionManager.create();
        workspace = CompatibilityManager.getWorkspace();
        isClassicWS = TransactionManagerInternal.isClassicWorkspace(workspace);
        assertEquals("TX should not be a classic Workspace", false, isClassicWS);
        isClassicTX = TransactionManagerInternal.isClassicTransaction(TransactionManagerInternal.getActiveTransaction(false));
        assertEquals("TX check for TX should be false", false, isClassicTX);
        
        // CHILD TRANSACTION
        TransactionManager.create();
        workspace = CompatibilityManager.getWorkspace();
        isClassicWS = TransactionManagerInternal.isClassicWorkspace(workspace);
        assertEquals("Child TX should not be a classic Workspace", false, isClassicWS);
        isClassicTX = TransactionManagerInternal.isClassicTransaction(TransactionManagerInternal.getActiveTransaction(false));
        assertEquals("Child TX check for TX should be false", false, isClassicTX);
        
        TransactionManagerInternal.clearNoException();
        
        // STANDALONE TRANSACTION
        TransactionManager.createStandalone();
        workspace = CompatibilityManager.getWorkspace();
        isClassicWS = TransactionManagerInternal.isClassicWorkspace(workspace);
        assertEquals("Standalone Tx should not be a classic Workspace", false, isClassicWS);
        isClassicTX = TransactionManagerInternal.isClassicTransaction(TransactionManagerInternal.getActiveTransaction(false));
        assertEquals("Standalone TX check should be false", false, isClassicTX);
        
        TransactionManager.create();
        workspace = CompatibilityManager.getWorkspace();
        isClassicWS = TransactionManagerInternal.isClassicWorkspace(workspace);
        assertEquals("Child TX of Standalone TX should not be a classic Workspace", false, isClassicWS);
        isClassicTX = TransactionManagerInternal.isClassicTransaction(TransactionManagerInternal.getActiveTransaction(false));
        assertEquals("Child TX check should be false", false, isClassicTX);
        
        TransactionManagerInternal.clearNoException();
    }
    
    @Test(enabled=true)
    public void testTXAndWSInteractionWithCommitLocks() {
    	
        TransactionManagerInternal.clearNoException();
    	
        TransactionManager.create();
        WorkOrder workOrder = new WorkOrder();
        
        // Persist the initial state of the BO (all defaults and empty string)
        TransactionManagerInternal.attach(workOrder);
        // The first commit writes the defaults: an empty String4000 and WorkNumber 0.
        TransactionManager.commit();
        
        // Grab the i field of the oid
        long i_valueOfWorkOrder = workOrder.getOid().getIndexId();
        
        // Check initial state in the DB
        assertEquals("Expected String4000", "", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected WorkNumber", 0, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));

        // Create a new TX for the changes
        TransactionManager.create();
        
        // This change lives in the regular transaction. The proxy commit below closes that same
        // transaction and writes both fields.
        workOrder.setWorkNumber(10);
        
        // Get a standalone WS using the TX
        Workspace workspace = CompatibilityManager.getWorkspace();
        workspace.lock(workOrder);
        workspace.commitLocks();
        
        workOrder.setString4000("Test2");
        workspace.save(workOrder);
        workspace.commit();       
        
        // Check the changes are persisted in the DB
        assertEquals("Expected - String4000", "Test2", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 10, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        
        // Create a new TX
        TransactionManager.create();
        
        // Update just the int value to persist before TX or WS with savepoint
        workOrder.setWorkNumber(10);
        
        Workspace workspace2 = CompatibilityManager.getWorkspace();
        // The savepoint child's commit only merges into workspace2. The DB changes only when
        // workspace2 commits.
        Workspace childWorkspace = workspace2.setSavepoint();
        
        // Now lock in child WS
        
        childWorkspace.lock(workOrder);
        childWorkspace.commitLocks();

        workOrder.setString4000("Test3");
        childWorkspace.save(workOrder);
        childWorkspace.commit();
        
        // The child commit is not yet in the DB - commit on the parent WS applies it
        
        assertEquals("Expected - String4000", "Test2", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 10, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        workspace2.save(workOrder);
        workspace2.commit();
        assertEquals("Expected - String4000", "Test3", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 10, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));


        // Now do a nested TX with a standalone WS off it....
        
        // Create a new TX
        TransactionManager.create();
        
        // Update just the int value to persist before TX or WS with savepoint
        workOrder.setWorkNumber(40);
        
        // The workspace of the outer transaction is captured before the nested transaction is
        // pushed. Committing the nested one only merges, and workspace3's commit writes 40 and
        // "Test4".
        Workspace workspace3 = CompatibilityManager.getWorkspace();
        workOrder.setString4000("TestRoot");

        TransactionManager.create();
        
        Workspace childWorkspace3 = CompatibilityManager.getWorkspace();

        childWorkspace3.lock(workOrder);
        childWorkspace3.commitLocks();
        
        workOrder.setString4000("Test4");
        childWorkspace3.save(workOrder);
        childWorkspace3.commit();
        
        assertEquals("Expected - String4000", "Test3", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 10, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        workspace3.save(workOrder);
        workspace3.commit();

        assertEquals("Expected - String4000", "Test4", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 40, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
    }
    
    @Test(enabled=true)
    public void testWSReuseUsingCompatibilityManagerAndWSClientProxy() {
    	
        TransactionManagerInternal.clearNoException();
        TransactionManager.create();
        WorkOrder workOrder = new WorkOrder();
        
        // Persist the initial state of the BO (all defaults and empty string)
        TransactionManagerInternal.attach(workOrder);
        TransactionManager.commit();
        
        // Grab the i field of the oid
        long i_valueOfWorkOrder = workOrder.getOid().getIndexId();
        
        // Check initial state in the DB
        assertEquals("Expected String4000", "", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected WorkNumber", 0, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));

        // Create a new TX for the changes
        TransactionManager.create();
        
        Workspace workspace = CompatibilityManager.getWorkspace();
        // Depth 1 is only the regular transaction. Getting its workspace does not push another
        // one, and its commit empties the stack.
        assertEquals("Expected TX Stack Count", 1, TransactionManager.getTransactionStackDepth());
        workspace.lock(workOrder);
        workspace.commitLocks();
        
        workOrder.setString4000("Test2");
        workOrder.setWorkNumber(10);
        workspace.save(workOrder);
        workspace.commit();
        
        assertEquals("Expected - String4000", "Test2", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 10, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        assertEquals("Expected TX Stack Count", 0, TransactionManager.getTransactionStackDepth());
        
        // Manipulate the TX after commit - we should see that we create a new TX in the stack
        
        workspace.lock(workOrder);
        workspace.commitLocks();
        assertEquals("Expected TX Stack Count", 1, TransactionManager.getTransactionStackDepth());
        workOrder.setWorkNumber(20);
        workOrder.setString4000("Test3");
        workspace.save(workOrder);
        workspace.commit();
        
        assertEquals("Expected - String4000", "Test3", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 20, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        assertEquals("Expected TX Stack Count", 0, TransactionManager.getTransactionStackDepth());
    }
    
    private String grabFieldStringFromDB(String field, long iValue) {
    	
        // Rows are found by the index id alone. first() assumes the row exists.
        String sqlTemplate = "SELECT %s FROM TWORKORDER WHERE i = %s";

        String sql = String.format(sqlTemplate, field, iValue);
        String persistence = PersistenceUtils.getPersistenceServiceName(WorkOrder.CLASSID);
        SqlResultSet resultSet = QueryHelper.executeQuery(persistence, sql);
        resultSet.first();
        return resultSet.getString(field);
    }
    
    private long grabFieldLongFromDB(String field, long iValue) {
    	
        String sqlTemplate = "SELECT %s FROM TWORKORDER WHERE i = %s";

        String sql = String.format(sqlTemplate, field, iValue);
        String persistence = PersistenceUtils.getPersistenceServiceName(WorkOrder.CLASSID);
        SqlResultSet resultSet = QueryHelper.executeQuery(persistence, sql);
        resultSet.first();
        return resultSet.getLong(field);
    }
    
    private boolean checkBODeleted(long iValue) {
    	
    	boolean boDeleted = false;
    	
        String sqlTemplate = "SELECT * FROM TWORKORDER WHERE i = %s";

        String sql = String.format(sqlTemplate, iValue);
        String persistence = PersistenceUtils.getPersistenceServiceName(WorkOrder.CLASSID);
        SqlResultSet resultSet = QueryHelper.executeQuery(persistence, sql);
        // An empty result means the WorkOrder row is gone.
        if (resultSet.size() == 0)
        	boDeleted = true;
        
        return boDeleted;
    }
    
    @Test(enabled=true)
    public void testDeleteBOViaWSFromTX() {
    	
        TransactionManagerInternal.clearNoException();
        TransactionManager.create();
        WorkOrder workOrder = new WorkOrder();
        
        // Persist the initial state of the BO (all defaults and empty string)
        TransactionManagerInternal.attach(workOrder);
        TransactionManager.commit();
        
        // Grab the i field of the oid
        long i_valueOfWorkOrder = workOrder.getOid().getIndexId();
        
        // Check initial state in the DB
        assertEquals("Expected String4000", "", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected WorkNumber", 0, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));

        // Create a new TX for the changes
        TransactionManager.create();
        
        Workspace workspace = CompatibilityManager.getWorkspace();
        assertEquals("Expected TX Stack Count", 1, TransactionManager.getTransactionStackDepth());
        workspace.lock(workOrder);
        workspace.commitLocks();
        
        workOrder.setString4000("Test2");
        workOrder.setWorkNumber(10);
        workspace.save(workOrder);
        workspace.commit();
        
        assertEquals("Expected - String4000", "Test2", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 10, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        assertEquals("Expected TX Stack Count", 0, TransactionManager.getTransactionStackDepth());
        
        // Manipulate the TX after commit - we should see that we create a new TX in the stack
        
        workspace.lock(workOrder);
        workspace.commitLocks();
        assertEquals("Expected TX Stack Count", 1, TransactionManager.getTransactionStackDepth());
        // Deleting through the proxy's new transaction removes the row when that transaction
        // commits.
        workspace.delete(workOrder); // Test delete now
        workspace.commit();
        assertEquals("Expected workOder deleted", true, checkBODeleted(i_valueOfWorkOrder));
        assertEquals("Expected TX Stack Count", 0, TransactionManager.getTransactionStackDepth());
        
        // Create a new BO for deleting again using the WS and then as a nested test with the TX
        
        TransactionManager.create();
        workOrder = new WorkOrder();
        
        // Persist the initial state of the BO (all defaults and empty string)
        TransactionManagerInternal.attach(workOrder);
        TransactionManager.commit();
        
        // Grab the i field of the oid
        i_valueOfWorkOrder = workOrder.getOid().getIndexId();
        
        // Check initial state in the DB
        assertEquals("Expected String4000", "", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected WorkNumber", 0, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        
        // Create a new TX so we can use the WS statically and check we persist the changes correctly
        
        TransactionManager.create();
        
        Workspace workspace2 = CompatibilityManager.getWorkspace();
        workspace2.lock(workOrder);
        workspace2.commitLocks();
        assertEquals("Expected TX Stack Count", 1, TransactionManager.getTransactionStackDepth());
        workspace2.delete(workOrder); // Test delete now
        workspace2.commit();
        assertEquals("Expected workOder deleted", true, checkBODeleted(i_valueOfWorkOrder));
        assertEquals("Expected TX Stack Count", 0, TransactionManager.getTransactionStackDepth());
    }
    
    @Test(enabled=true)
    public void testRegisterBOViaWSFromTX() {
    	
        TransactionManagerInternal.clearNoException();
        TransactionManager.create();
        WorkOrder workOrder = new WorkOrder();
        
        // Persist the initial state of the BO (all defaults and empty string)
        TransactionManagerInternal.attach(workOrder);
        TransactionManager.commit();
        
        // Grab the i field of the oid
        long i_valueOfWorkOrder = workOrder.getOid().getIndexId();
        
        // Check initial state in the DB
        assertEquals("Expected String4000", "", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected WorkNumber", 0, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));

        // Create a new TX for the changes
        TransactionManager.create();
        
        Workspace workspace = CompatibilityManager.getWorkspace();
        assertEquals("Expected TX Stack Count", 1, TransactionManager.getTransactionStackDepth());
        // register can be used instead of lock before commitLocks. It also reopens a transaction
        // on a committed proxy.
        workspace.register(workOrder);
        workspace.commitLocks();
        
        workOrder.setString4000("Test2");
        workOrder.setWorkNumber(10);
        workspace.save(workOrder);
        workspace.commit();
        
        assertEquals("Expected - String4000", "Test2", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 10, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        assertEquals("Expected TX Stack Count", 0, TransactionManager.getTransactionStackDepth());
        
        // Manipulate the TX after commit - we should see that we create a new TX in the stack
        
        workspace.register(workOrder);
        workspace.commitLocks();
        assertEquals("Expected TX Stack Count", 1, TransactionManager.getTransactionStackDepth());
        workOrder.setWorkNumber(20);
        workOrder.setString4000("Test3");
        workspace.save(workOrder);
        workspace.commit();
        
        assertEquals("Expected - String4000", "Test3", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 20, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        assertEquals("Expected TX Stack Count", 0, TransactionManager.getTransactionStackDepth());
        
        // Nested register test where we persist the changes made after a TX has been commited
        
        // Create a new TX so we can use the WS statically and check we persist the changes correctly
        
        TransactionManager.create();
        
        Workspace workspace2 = CompatibilityManager.getWorkspace();
        workspace2.register(workOrder);
        workspace2.commitLocks();
        
        workOrder.setWorkNumber(50);
        workOrder.setString4000("Test5");
        workspace2.save(workOrder);
        workspace2.commit();
        
        assertEquals("Expected - String4000", "Test5", grabFieldStringFromDB("String4000", i_valueOfWorkOrder));
        assertEquals("Expected - WorkNumber", 50, grabFieldLongFromDB("WorkNumber", i_valueOfWorkOrder));
        assertEquals("Expected TX Stack Count", 0, TransactionManager.getTransactionStackDepth());
    }

    @Test
    public void test_TxsViaCompMgr_commit_wrong_order() throws Exception
    {
        TransactionManagerInternal.clearNoException();
        TransactionManager.create();
        // Root transaction created
        Workspace w = CompatibilityManager.getWorkspace();
        TransactionManager.createStandalone();
        // Standalone created
        Workspace w2 = CompatibilityManager.getWorkspace();
        TransactionManager.create();
        // Child/nested transaction created
        Workspace w2child = CompatibilityManager.getWorkspace();

        assertEquals("TX Stack size is wrong", 3, TransactionManager.getTransactionStackDepth());

        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        meh.setFirstName("test");
        w.save(meh);
        // Committing the root's workspace first pops it and leaves depth 2. The rows written
        // through w2 and w2child only appear after the last commit, as the queries below show.
        w.commit();
        assertEquals("TX Stack size is wrong", 2, TransactionManager.getTransactionStackDepth());
        assertEquals("FirstName is not correct", "test", meh.getFirstName());

        Mechanic meh2 = (Mechanic)Factory.create(Mechanic.CLASSID);
        meh2.setFirstName("test2");
        w2.save(meh2);
        w2.commit();
        assertEquals("TX Stack size is wrong", 1, TransactionManager.getTransactionStackDepth());
        assertEquals("FirstName is not correct", "test2", meh2.getFirstName());

        Oid meh2Oid = meh2.getOid();
        String sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE FLAGS = '" + meh2Oid.getFlags() + "'"
                + " AND I = " + meh2Oid.getIndexId()
                + " AND C = " + meh2Oid.getClassId();
                 
         String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
         SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
         boolean firstRow = sqlResult.next();
         // The mechanic saved through w2 is expected not to be in the DB yet.
         assertFalse("Shouldnt find Mechanic due to what looks like 2nd root ws commit in DB", firstRow);

        Mechanic meh3 = (Mechanic)Factory.create(Mechanic.CLASSID);
        meh3.setFirstName("test3");
        w2child.save(meh3);
        w2child.commit();
        assertEquals("TX Stack size is wrong", 0, TransactionManager.getTransactionStackDepth());
        assertEquals("FirstName is not correct", "test3", meh3.getFirstName());

        Oid meh3Oid = meh3.getOid();
        sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE FLAGS = '" + meh3Oid.getFlags() + "'"
                + " AND I = " + meh3Oid.getIndexId()
                + " AND C = " + meh3Oid.getClassId();
                 
        sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
        firstRow = sqlResult.next();
        assertTrue("Should find Mechanic due to root ws commit in DB", firstRow);
        
        String firstName = sqlResult.getString("FirstName");
        assertEquals("FirstName is not correct", "test3", firstName);
    }
    
    @Test
    public void test_TxsViaCompMgr_commit_wrong_order2() throws Exception
    {
        TransactionManagerInternal.clearNoException();
        TransactionManager.create();
        // Root transaction created
        Workspace w = CompatibilityManager.getWorkspace();
        TransactionManager.create();
        // Nested transaction created
        Workspace w2 = CompatibilityManager.getWorkspace();
        TransactionManager.create();
        // Child/nested transaction created
        Workspace w2child = CompatibilityManager.getWorkspace();

        assertEquals("TX Stack size is wrong", 3, TransactionManager.getTransactionStackDepth());

        Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
        meh.setFirstName("test");
        w.save(meh);
        w.commit();
        assertEquals("TX Stack size is wrong", 2, TransactionManager.getTransactionStackDepth());
        assertEquals("FirstName is not correct", "test", meh.getFirstName());

        Mechanic meh2 = (Mechanic)Factory.create(Mechanic.CLASSID);
        meh2.setFirstName("test2");
        w2.save(meh2);
        w2.commit();
        assertEquals("TX Stack size is wrong", 1, TransactionManager.getTransactionStackDepth());
        assertEquals("FirstName is not correct", "test2", meh2.getFirstName());

        Oid meh2Oid = meh2.getOid();
        String sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE FLAGS = '" + meh2Oid.getFlags() + "'"
                + " AND I = " + meh2Oid.getIndexId()
                + " AND C = " + meh2Oid.getClassId();
                 
         String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
         SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
         boolean firstRow = sqlResult.next();
         assertFalse("Shouldnt find Mechanic due to what looks like 2nd root ws commit in DB", firstRow);

        Mechanic meh3 = (Mechanic)Factory.create(Mechanic.CLASSID);
        meh3.setFirstName("test3");
        w2child.save(meh3);
        w2child.commit();
        assertEquals("TX Stack size is wrong", 0, TransactionManager.getTransactionStackDepth());
        assertEquals("FirstName is not correct", "test3", meh3.getFirstName());

        Oid meh3Oid = meh3.getOid();
        sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE FLAGS = '" + meh3Oid.getFlags() + "'"
                + " AND I = " + meh3Oid.getIndexId()
                + " AND C = " + meh3Oid.getClassId();
                 
        sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
        firstRow = sqlResult.next();
        assertTrue("Should find Mechanic due to root ws commit in DB", firstRow);
        
        String firstName = sqlResult.getString("FirstName");
        assertEquals("FirstName is not correct", "test3", firstName);
    }

    @Test
    public void regular_and_standalone_transactions_commit_order()		
	{
    	TransactionManager.create();
    	// Root transaction created
        Workspace w2 = Factory.createWorkspace();
	    
	    try {
	        // A regular transaction cannot commit while the standalone from createWorkspace() is
	        // above it. w2 must commit first.
	        TransactionManager.commit();
	        fail("It should not be possible to commit Transaction T1 before T2");
	    }
	    catch (TransactionException e) {}
	    w2.commit();

	    TransactionManager.commit();
}

    @Test
    public void regular_and_standalone_transactions_commit_order2()		
	{
        Workspace w2 = Factory.createWorkspace();
    	TransactionManager.create();
		// Root transaction created

	    try {
	        // The reverse order also applies: w2 cannot commit while the regular transaction is
	        // above it.
	        w2.commit();
	        fail("It should not be possible to commit Transaction T1 before T2");
	    }
	    catch (TransactionException e) {}
	    TransactionManager.commit();
	    w2.commit();

}

    @Test
    public void test_TxWsMix_repeated_commitlocks() throws Exception
    {
    	// Root transaction
    	TransactionManager.create();
    	
    	// First trans mechanic and add to DB with ws
    	Workspace w = CompatibilityManager.getWorkspace();
    	Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
    	meh.setFirstName("test");
    	w.save(meh);
        w.commit();
        
        // 2nd trans: create a WS with the TX and then lock using the WS
        // then change state and save
        
        TransactionManager.create();
        w = CompatibilityManager.getWorkspace();
        // Establish lock
        w.lock(meh);
        w.commitLocks();
        meh.setFirstName("test2");
        // Repeating commitLocks after a change must leave the change in place.
        w.commitLocks();
        assertEquals("FirstName is not correct", "test2", meh.getFirstName());
        w.save(meh);
        
        // 3rd test: create a 2nd level nested TX that has a WS associated
        // Do lock application again and then change state and commit WS and TX
        
        TransactionManager.create();
        Workspace wsChild = CompatibilityManager.getWorkspace();
        // Establish lock
        wsChild.lock(meh);
        wsChild.commitLocks();
        meh.setFirstName("testChild");
        wsChild.commitLocks();
        assertEquals("FirstName is not correct", "testChild", meh.getFirstName());
        wsChild.save(meh);
        wsChild.commit();

        // Only the outer workspace's commit writes to the DB, so the child's "testChild" is the
        // value that persists.
        w.commit();
        
        // Now confirm 
        
        Oid mehOid = meh.getOid();
        String sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE FLAGS = '" + mehOid.getFlags() + "'"
                + " AND I = " + mehOid.getIndexId()
                + " AND C = " + mehOid.getClassId();
                 
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
        boolean firstRow = sqlResult.next();
        assertTrue("Should find Mechanic in DB", firstRow);
        String firstName = sqlResult.getString("FirstName");
        assertEquals("FirstName is not correct", "testChild", firstName);
    }
    
    @Test
    public void test_TxWsMix_save_wrong_order() throws Exception
    {
    	// The mechanic is created outside any transaction and is only bound through the workspace
    	// locks below.
    	Mechanic meh = (Mechanic)Factory.create(Mechanic.CLASSID);
    	meh.setFirstName("test");
    	
    	// 2nd trans: create a WS with the TX and then lock using the WS
        // then change state
        
        TransactionManager.create();
        Workspace w = CompatibilityManager.getWorkspace();
        // Establish lock
        w.lock(meh);
        w.commitLocks();
        meh.setFirstName("test1");
        
        // 3rd test: create a 2nd level nested TX that has a WS associated
        // Do lock application again and then change state and commit 2nd ws
        
        TransactionManager.create();
        Workspace wsChild = CompatibilityManager.getWorkspace();
        // Establish 2nd lock
        wsChild.lock(meh);
        wsChild.commitLocks();
        meh.setFirstName("testChild");
       	
        // Now save over both workspaces and commit the lower level WS
        
        w.save(meh);
        assertEquals("FirstName is not correct", "testChild", meh.getFirstName());
        
        wsChild.save(meh);
        assertTrue("Mechanic should be dirty", meh.isDirty());
        
        wsChild.commit();
        assertEquals("FirstName is not correct", "testChild", meh.getFirstName());
        // The child commit only merges into w, so the mechanic stays transient and dirty and has
        // no DB row yet.
        assertTrue("Mechanic should be transient still", meh.isTransient());
        assertTrue("Mechanic should still be dirty", meh.isDirty());
        
        Oid mehOid = meh.getOid();
        String sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE FLAGS = '" + mehOid.getFlags() + "'"
                + " AND I = " + mehOid.getIndexId()
                + " AND C = " + mehOid.getClassId();
                 
        String garagePersistenceName = PersistenceUtils.getPersistenceServiceName(Mechanic.CLASSID);
        SqlResultSet sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
        boolean firstRow = sqlResult.next();
        assertFalse("Should not find Mechanic in DB", firstRow);
        
        // Commit the parent workspace
        
        w.commit();
        // As the save happened in the inner ws, the save is committed.
        assertEquals("FirstName is not correct", "testChild", meh.getFirstName());
        // The parent commit persists the child's value and clears the dirty flag.
        assertFalse("Mechanic should not be dirty", meh.isDirty());
        assertTrue("Mechanic should be persisted", meh.isPersistent());
        
        // Grab the appropriate Mech out of the DB and check it was commited with new 
        // data too
        mehOid = meh.getOid();
        sqlMechanic = "SELECT FirstName FROM TMechanic "
                + "WHERE FLAGS = '" + mehOid.getFlags() + "'"
                + " AND I = " + mehOid.getIndexId()
                + " AND C = " + mehOid.getClassId();
        sqlResult = Workspace.executeQuery(garagePersistenceName, sqlMechanic);
        firstRow = sqlResult.next();
        assertTrue("Should find Mechanic due to root ws commit to DB", firstRow);
        String firstName = sqlResult.getString("FirstName");
        assertEquals("FirstName is not correct", "testChild", firstName);
    }
  
    /**
     * Each test starts from an empty transaction stack. Tests that leave a transaction open, or
     * that end with clear(), depend on this reset so the next test is not affected.
     */
    @BeforeMethod
    public void before() {
    	// Clear the transaction manager prior to running each of these tests
    	
        TransactionManagerInternal.clearNoException();

    }
	
    // Create a generic TestThread class
	
	private class TestThread extends Thread {
		
		/**
		 * Index 0 must hold the TaContext that the thread installs. The invoked test methods read
		 * any further entries, such as the Oid at index 1.
		 */
		List<Object> objects = null;
		TransactionManagerTest txManagerTestObject = null;
		String testMethodName = null;
		boolean exceptionOccured = false;
		Object result = null;
		/**
		 * A value above 1 runs the test method that many times in a loop and discards the results.
		 * Exactly 1 runs it once and keeps the result.
		 */
		int numberTimesToCallsOfTestMethod = 1;
		
		public TestThread(TransactionManagerTest txManagerTestObject, String testMethodName, List<Object> objects) {
			
			this.objects = objects;
			this.txManagerTestObject = txManagerTestObject;
			this.testMethodName = testMethodName;
		}
		
		public TestThread(TransactionManagerTest txManagerTestObject, String testMethodName, List<Object> objects, int numberTimesToCallsOfTestMethod) {
			
			this.objects = objects;
			this.txManagerTestObject = txManagerTestObject;
			this.testMethodName = testMethodName;
			this.numberTimesToCallsOfTestMethod = numberTimesToCallsOfTestMethod;
		}

		/**
		 * Execute this thread
		 */
		public void run() {
			
			String threadName = null;
			
			try {

				threadName = "TransactionManagerTest_id" + Thread.currentThread().getId();

				// A new thread has no TaContext of its own, so the context captured on the test
				// thread is installed first. Without it, business entities cannot be created or
				// read here.
				TaContext context = (TaContext)objects.get(0);
				TaContext.setTaContext(context);
				
				// Pause to hopefully ensure that each thread comes along at the same time
				// to hit the same place in the codeloop - probably not needed though
				
				Thread.sleep(500);

				// Use reflection to find the test method on the object
				
				Class [] parameterTypes = new Class[] { List.class }; 

				// The repeated path keeps no result, so getOids() is only meaningful after a
				// single invocation.
				if (numberTimesToCallsOfTestMethod > 1) {

					for (int index = 0 ; index < numberTimesToCallsOfTestMethod; index++) {
						Method theTestMethod = txManagerTestObject.getClass().getMethod(testMethodName, parameterTypes);

						theTestMethod.invoke(txManagerTestObject, objects);
						Thread.sleep(300);
					}

				} else {
					Method theTestMethod = txManagerTestObject.getClass().getMethod(testMethodName, parameterTypes);
					
					result = theTestMethod.invoke(txManagerTestObject, objects);
				}
					
			} catch (Exception ex) {
				System.out.println("Exception in thread '" + threadName + "' with input objects " + objects);
				ex.printStackTrace();
				// The flag is set before the rethrow because the parent thread only sees
				// didExceptionOccur(). The RuntimeException just ends this thread.
				exceptionOccured = true;
				throw new RuntimeException(ex);
			}
		}
		
		public List<Oid> getOids() {
			
			// Unchecked cast. It holds only when the invoked method returned a List of Oid; for
			// methods returning a String or void it does not hold.
			return (List<Oid>)result;
		}
		
		public boolean didExceptionOccur() {
			
			return exceptionOccured;
		}
	}


	/**
	 * Proxies handed out by the compatibility layer are compared against the workspace a BO is
	 * actually bound to. Any non-proxy workspace is returned unchanged.
	 */
	public static Workspace unwrap(Workspace wsToUnwrap) {
        Workspace ws =  null;
        if (wsToUnwrap instanceof WorkspaceClientProxy) {
        	WorkspaceClientProxy wcProxy = (WorkspaceClientProxy)wsToUnwrap;
        	ws = WorkspaceClientProxyInternal.unwrap(wcProxy);
        } else {
        	ws = wsToUnwrap;
        }
        return ws;
	}
    
}
