/*
 * Exercises the validation scope of the transaction layer: which business entities each open
 * transaction lists for validation, and how those lists move when nested transactions commit or
 * roll back. Most scenarios come in pairs. One version drives TransactionManager's create, commit
 * and rollback calls and their standalone variants. The other uses Workspace objects from
 * Factory.createWorkspace and setSavepoint and makes the same assertions. Each test opens
 * transactions, creates or changes Mechanic, Company, Employee, Motorcycle or Person entities,
 * then reads the current transaction's set through
 * getActiveTransaction(false).getEntitiesToValidate() and checks its size and members.
 */
package com.brivelio.ta.transaction;

import static org.testng.AssertJUnit.assertEquals;
import static org.testng.AssertJUnit.assertFalse;
import static org.testng.AssertJUnit.assertTrue;
import static org.testng.AssertJUnit.fail;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Company;
import com.brivelio.ta.test.garage.bo.Employee;
import com.brivelio.ta.test.garage.bo.Mechanic;
import com.brivelio.ta.test.garage.bo.Motorcycle;
import com.brivelio.ta.test.garage.bo.Person;
import com.brivelio.ta.validation.ValidationException;

import java.util.Set;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
* Class is grouping test cases for TA validation used for checking propagation of ValidationEngine during
* nested and flat transactions API of TA.
* <br/><br/>
* <strong>IMPORTANT : </strong><br/>
* It should be assumed that assumptions produced in this tests are
* true if after entity is created and transaction is committed that entity was
* already validated so scope relate in same way independently if rough executeValidation
* was called or not during TX execution.
*/

public class ValidationScopeTest extends TATestRunner{

	@BeforeMethod
	public void before(){

		TransactionManagerInternal.clearNoException();

	}

	@AfterMethod
	public void after(){

		// Repeated after each test because a failing assertion throws before the test's own
		// rollback or commit lines run, and the next test opens its transactions assuming none are
		// left over.
		TransactionManagerInternal.clearNoException();

	}

	/**
	 * Shows that commit, not the setter, raises the validation failure. setEmail on an over-long
	 * address returns normally, and the ValidationException comes only out of
	 * TransactionManager.commit, the one call inside the try.
	 */
	@Test
	public void validation_is_fired_on_commit_new_api(){

		TransactionManager.create();
		Mechanic mech = new Mechanic();
		// The address is 27 characters long (7 digits, a dot, 8 digits, an at sign, 6 digits and
		// .com), above the 20-character limit named in the expected message.
		mech.setEmail("1234567.89101112@131415.com");

		try{
			TransactionManager.commit();
			// Reached only if commit returned normally. That means no validation ran or the rule
			// accepted the value, and fail turns either case into a test failure.
			fail ("validation was not fired");
		}catch(ValidationException ex){
			// The message text must equal the rule text exactly, so rewording the rule's message
			// breaks this assertion.
			assertEquals("email too long validation message should be thrown", "The email must be less than 20 characters", ex.getBRIVELIOMessage().getMessageText());
		}

	}

	/**
	 * Same scenario as the previous test through the Workspace API. The entity is created by class
	 * id, registered, saved and locked in one workspace, and commit on that workspace must raise
	 * the email-length failure.
	 */
	@Test
	public void validation_is_fired_on_commit_old_api(){

		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		mech.setEmail("1234567.89101112@131415.com");
		workspace.register(mech);
		workspace.save(mech);
		workspace.lock(mech);
		try{
			workspace.commit();
			fail ("validation was not fired");
		}catch(ValidationException ex){
			assertEquals("email too long validation message should be thrown", "The email must be less than 20 characters", ex.getBRIVELIOMessage().getMessageText());
		}
	}

	/**
	 *
	 *  nested tx1
	 *	|   create T1 bo
	 *	|   set email which is too long
	 *  |
	 *	|___ nested tx2
	 *  |     create T2 bo
	 *	|     set rsi which too long
	 *  |
	 *  | commit tx2
	 *
	 * Test purpose:
	 *
	 * Are validation scopes from two nested transactions are properly propagated after commit of inner tx and
	 * validation rules are evaluated for valid objects i.e validation exception relate to BOs in both nested transactions
	 * scopes
	 *
	 * Expected results:
	 *
	 * ValidationException thrown and nested TX T1
	 * (it is responsibility of ValidationEngine to determine which validations relate to which nearest transaction thus TX T1)
	 *    |______nested TX T2
	 */


	@Test
	public void validation_in_nested_tx_is_fired_on_commit_new_api(){

		// Outer transaction. Its Mechanic gets the over-long email, which is also invalid but must
		// not be reported by the inner commit below.
		TransactionManager.create();
		Mechanic t1Bo = new Mechanic();
		t1Bo.setEmail("1234567.89101112@131415.com");

		// Inner transaction, opened while the outer one is still active. The second Mechanic is
		// created inside it.
		TransactionManager.create();
		Mechanic t2Bo = new Mechanic();
		// The value is 21 characters long. The assertion checks only the message prefix, so the
		// exact rsi limit is not fixed by this test.
		t2Bo.setRsi("123456789101112131415");     // too long i.e Exception

		try{
			// Commits only the inner transaction. Validation here covers the inner scope, and the
			// outer email violation stays pending.
			TransactionManager.commit();
			fail("validation was not thrown");
		}catch(ValidationException ex){
			assertTrue("rsi to long validation message should be thrown", ex.getBRIVELIOMessage().getMessageText().contains("The rsi must be less than"));
			// getBRIVELIOMessages reports exactly one message, which shows that the outer tx's email
			// violation was not evaluated here.
			assertEquals("only one validation should be thrown here", 1, ex.getBRIVELIOMessages().size());
		}

		// Closing the outer transaction with rollback avoids a second commit-time validation of
		// the still-invalid email, which the first test shows would throw.
		TransactionManager.rollback();        // get rid off nested TX T1

	}


	@Test
	public void validation_in_nested_tx_is_fired_on_commit_old_api(){


		// The first workspace plays the outer transaction and the second, created while the first
		// is open, the inner one. The steps mirror the new-API test above.
		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic t1Bo = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		t1Bo.setEmail("1234567.89101112@131415.com");
		workspace.register(t1Bo);
		workspace.save(t1Bo);
		workspace.lock(t1Bo);

		Workspace workspace1 = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic t2Bo = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		t2Bo.setRsi("123456789101112131415");           // too long rsi
		workspace1.register(t2Bo);
		workspace1.save(t2Bo);
		workspace1.lock(t2Bo);

		try{
			// Committing workspace1 alone must report just the rsi violation, the same
			// single-message rule that the new-API version checks.
			workspace1.commit();
			fail("validation was not thrown");
		}catch(ValidationException ex){
			assertTrue("rsi to long validation message should be thrown", ex.getBRIVELIOMessage().getMessageText().contains("The rsi must be less than"));
			assertEquals("only one validation should be thrown here", 1, ex.getBRIVELIOMessages().size());
		}

		workspace.rollback();                               // get rid off nested TX T1

	}


	//-------------------------------------------------------------------------------////
	//---						Regular (child)  transaction 						---////
	//-------------------------------------------------------------------------------////

	@Test
	public void bo_created_in_regular_tx_gets_validated_in_its_scope_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// mech1 is created in the outer transaction and mech2 in the inner one. Each is expected
		// in the validation set of the transaction that was active when it was created.
		TransactionManager.create();
		Mechanic mech1 = new Mechanic();

		TransactionManager.create();
		Mechanic mech2 = new Mechanic();

		// Read while the inner transaction is active, so the set checked is the inner one's.
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(" bo created in nested tx should be validated", entitiesToValidate.contains(mech2));

		TransactionManager.commit();

		// After the inner commit the outer transaction is active again. Only mech1's membership is
		// asserted here, though the merge test further down also expects mech2 in this set.
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(" bo created in  tx should be validated", entitiesToValidate.contains(mech1));


		// Closes the outer transaction without a commit, so no commit-time validation runs.
		TransactionManager.rollback();

	}

	@Test
	public void bo_created_in_regular_tx_gets_validated_in_its_scope_old_api(){

		// Old-API version. Each workspace registers, locks and saves its Mechanic, and the second
		// workspace stands for the inner transaction until workspace1.commit returns control to
		// the first.
		Set<TaBusinessEntity> entitiesToValidate = null;


		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);

		workspace.register(mech1);
		workspace.lock(mech1);
		workspace.save(mech1);


		Workspace workspace1 = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech2 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);

		workspace1.register(mech2);
		workspace1.lock(mech2);
		workspace1.save(mech2);


		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(" bo created in nested tx should be validated", entitiesToValidate.contains(mech2));

		workspace1.commit();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(" bo created in  tx should be validated", entitiesToValidate.contains(mech1));


		workspace.rollback();

	}



	@Test
	public void bo_updated_in_regular_tx_gets_validated_in_its_scope_new_api(){

		/*--------------------------------
		 * 
		 * 
		 *    {} ----> (C) ---> {C}
		 *                       |
		 *                       +-----> (U) ----> {C, U1}
		 *                                          |
		 *                                          +-----> (U) -----> {C, U1, U2}
	 --------------------------------------------*/


		Set<TaBusinessEntity> entitiesToValidate = null;

		// mech1 is created and committed in its own transaction first. In the transactions that
		// follow it is an existing entity that is only updated.
		TransactionManager.create();
		Mechanic mech1 = new Mechanic();
		TransactionManager.commit();

		// The outer transaction updates the first name, and the inner one below updates it again.
		TransactionManager.create();
		mech1.setFirstName("Zdzislaw");

		TransactionManager.create();
		mech1.setFirstName("Zenon");

		// The single entry is mech1, updated in both transactions. A Set holds an entity once, so
		// the inner level counts 1.
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("BO updated in parent tx but was updated also in this tx so should be validated in child tx as well", 1, entitiesToValidate.size());         // transaction->1


		TransactionManager.commit();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// After the inner commit the outer set still has size 1. Merging the inner set {mech1}
		// into the outer {mech1} adds nothing, because mech1 is already present.
		assertEquals("BO was updated in this tx so should be validated", 1, entitiesToValidate.size());                         // transaction->2


		TransactionManager.rollback();

	}


	@Test
	public void bo_updated_in_regular_tx_gets_validated_in_its_scope_old_api(){

		/*--------------------------------
		 * 
		 * 
		 *    {} ----> (C) ---> {C}
		 *                       |
		 *                       +-----> (U) ----> {C, U1}
		 *                                          |
		 *                                          +-----> (U) -----> {C, U1, U2}
	 --------------------------------------------*/


		Set<TaBusinessEntity> entitiesToValidate = null;

		// Workspace version. mech1 is committed by the first workspace, then updated in
		// workspace1, then updated again in workspace2, which comes from workspace1.setSavepoint
		// and stands for the inner transaction.
		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		workspace.register(mech1);
		workspace.save(mech1);
		workspace.commit();

		Workspace workspace1 = com.brivelio.ta.bo.Factory.createWorkspace();
		workspace1.register(mech1);
		workspace1.lock(mech1);
		workspace1.save(mech1);
		mech1.setFirstName("Zdzislaw");

		Workspace workspace2 = workspace1.setSavepoint();

		workspace2.register(mech1);
		workspace2.lock(mech1);
		workspace2.save(mech1);
		mech1.setFirstName("Zenon");


		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("BO updated in parent tx but was updated also in this tx so should be validated in child tx as well", 1, entitiesToValidate.size());         // transaction->1


		workspace1.commit();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("BO was updated in this tx so should be validated", 1, entitiesToValidate.size());                         // transaction->2


		workspace1.rollback();

	}


	/**
	 * { ==> BO_UPT_REL ==> }
	 */

	@Test
	public void bo_with_updated_rel_in_regular_tx_gets_validated_in_its_scope_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// mech1 is committed first, so in the inner transaction it is an existing entity whose
		// only change is the new child relation.
		TransactionManager.create();
		Mechanic mech1 = new Mechanic();
		TransactionManager.commit();

		// mech2 is created in the outer transaction. It belongs to the outer scope, not the inner
		// one.
		TransactionManager.create();
		Mechanic mech2 = new Mechanic();

		TransactionManager.create();
		mech1.addChild(mech2);                             // here owner of relationship should be validated

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("Owner bo should be validated as REL was changed", entitiesToValidate.contains(mech1));

		// Size 1 shows that addChild does not add the child side, mech2, to the inner scope. mech2
		// was created one level up.
		assertEquals("Only mech1 is expected to be in validation scope",1,entitiesToValidate.size());

		// Closes the inner transaction and then the outer one, the reverse of the order they were
		// opened.
		TransactionManager.commit();
		TransactionManager.rollback();

	}


	@Test
	public void bo_with_updated_remove_rel_in_regular_tx_gets_validated_in_its_scope_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Company is committed in its own transaction, so later it is an existing entity that only
		// takes part in relation changes.
		TransactionManager.create();
		Company company = new Company();
		TransactionManager.commit();


		// An Employee is created in an outer transaction and its employer is set in an inner
		// transaction. The inner one is committed before the relation is removed again from the
		// company side.
		TransactionManager.create();
		Employee emp = new Employee();

		TransactionManager.create();
		emp.setEmployer(company);

		// After this commit the outer transaction is active again. It holds emp, which was created
		// there, plus whatever the inner setEmployer put in scope.
		TransactionManager.commit();

		// removeEmployee runs in the outer transaction. The expected size 2 means that company,
		// the side the relation was removed from, and emp are both in scope.
		company.removeEmployee(emp);
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();

		assertTrue("Other side bo should be validated as REL was removed", entitiesToValidate.contains(company));
		assertEquals("Both company and employee are expected to be in validation scope",2,entitiesToValidate.size());

		// Closes the outer transaction opened for emp. The company's own creating transaction was
		// already committed above.
		TransactionManager.commit();

	}



	@Test
	public void bo_with_updated_rel_in_regular_tx_gets_validated_in_its_scope_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Workspace version of the owner-side relation test. mech1 is committed first, mech2 is
		// saved in workspace1, and the relation is added after workspace2 is taken as a savepoint
		// of workspace1.
		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		workspace.register(mech1);
		workspace.save(mech1);
		workspace.commit();

		Workspace workspace1 = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech2 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		workspace1.register(mech2);
		workspace1.save(mech2);

		Workspace workspace2 = workspace1.setSavepoint();

		workspace1.register(mech1);
		workspace1.save(mech1);
		mech1.addChild(mech2);                                      // here owner of relationship should be validated

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("Owner bo should be validated as REL was changed", entitiesToValidate.contains(mech1));
		// Size 1 again leaves out mech2, which was saved before the savepoint was taken.
		assertEquals("Only mech1 is expected to be in validation scope",1,entitiesToValidate.size());

		// The savepoint is committed before workspace1 is rolled back, matching the
		// inner-then-outer close order of the new-API test.
		workspace2.commit();

		workspace1.rollback();

	}

	/**
	 * {} ==> (C1)  ,  {C1} ==> C2 ,  {C1, C2} ==> (C3)
	 */

	@Test
	public void validations_done_in_child_regular_tx_are_merged_with_parent_regular_tx_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		TransactionManager.create();
		Mechanic mech1 = new Mechanic();

		TransactionManager.create();
		Mechanic mech2 = new Mechanic();


		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// Inside the child transaction only mech2 is listed. mech1 belongs to the parent even
		// though the parent is still open.
		assertEquals("in child tx one entity should be validated", 1, entitiesToValidate.size());                          // transaction->1

		assertTrue("in child tx only its BOs should be validated",  entitiesToValidate.contains(mech2));


		// Committing the child merges its set into the parent's, which takes the parent's size
		// from 1 to 2 below.
		TransactionManager.commit();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// Worked case: the parent had {mech1} and the child had {mech2}. After the merge the
		// parent holds {mech1, mech2}, size 2.
		assertEquals("in parent tx both (BOs from child and its BOs) entities should be validated",2, entitiesToValidate.size());   // transaction->2

		assertTrue("in child tx its BOs and BOs merged from child should be validated",  entitiesToValidate.contains(mech2) && entitiesToValidate.contains(mech1));


		TransactionManager.rollback();

	}

	@Test
	public void validations_done_in_child_regular_tx_are_merged_with_parent_regular_tx_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Workspace version. The child is workspace.setSavepoint(), so committing workspace1 is
		// expected to fold its scope into the parent workspace's transaction.
		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		workspace.register(mech1);
		workspace.lock(mech1);
		workspace.save(mech1);

		Workspace workspace1 = workspace.setSavepoint();

		Mechanic mech2 = new Mechanic();
		workspace1.register(mech2);
		workspace1.lock(mech2);
		workspace1.save(mech2);


		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("in child tx one entity should be validated", 1, entitiesToValidate.size());                          // transaction->1

		assertTrue("in child tx only its BOs should be validated",  entitiesToValidate.contains(mech2));


		workspace1.commit();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("in parent tx both (BOs from child and its BOs) entities should be validated",2, entitiesToValidate.size());   // transaction->2

		assertTrue("in child tx its BOs and BOs merged from child should be validated",  entitiesToValidate.contains(mech2) && entitiesToValidate.contains(mech1));


		workspace.rollback();

	}


	//--------------------------REL--------------------------------------////


	/****************************************************************
	 *
	 * Case 1:
	 *
	 * {} ==> (C1)
	 *        {} ==> (C2)
	 *        {} ==> BO_UPT_REL (C1 <--> C2)            // of C1 validated
	 *
	 */




	@Test
	public void object_which_is_attach_to_rel_in_regular_tx_is_not_validated_in_regular_tx_case_1_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Both Mechanics are created in the outer transaction, so neither is in the inner
		// transaction's scope before the relation change.
		TransactionManager.create();
		Mechanic mech1 = new Mechanic();
		Mechanic mech2 = new Mechanic();

		TransactionManager.create();
		// addChild called on mech1 makes mech1 the owner side. The assertions below expect only
		// the owner in the inner scope, not mech2.
		mech1.addChild(mech2);

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("only BOs created/updated(excluding REL changes) in this tx should be validated",1, entitiesToValidate.size());
		assertTrue("only BOs created/updated(excluding REL changes) in this tx should be validated", entitiesToValidate.contains(mech1));

		// Two rollbacks close the inner and then the outer transaction. With no commit, no
		// commit-time validation runs.
		TransactionManager.rollback();
		TransactionManager.rollback();

	}


	@Test
	public void object_which_is_attach_to_rel_in_regular_tx_is_not_validated_in_regular_tx_case_1_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		workspace.register(mech1);
		workspace.lock(mech1);
		workspace.save(mech1);

		Mechanic mech2 = new Mechanic();
		workspace.register(mech2);
		workspace.lock(mech2);
		workspace.save(mech2);

		// The savepoint workspace1 is taken after both Mechanics are saved in workspace, so the
		// addChild call is the only thing done in the child scope.
		Workspace workspace1 = workspace.setSavepoint();

		mech1.addChild(mech2);

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("only BOs created/updated(excluding REL changes) in this tx should be validated",1, entitiesToValidate.size());
		assertTrue("only BOs created/updated(excluding REL changes) in this tx should be validated", entitiesToValidate.contains(mech1));

		workspace1.rollback();
		workspace.rollback();

	}




	/******************************************************************
	 *
	 *  Case 2:
	 *
	 *        {} ==> (C1)
	 *        {C1} ==> (C2)
	 *        {C1, C2} ==> BO_UPT_REL (C1 <--> C2)
	 *
	 */

	@Test
	public void object_which_is_attach_to_rel_in_regular_tx_is_not_validated_in_regular_tx_case_2_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Same rule with a Mechanic-to-Motorcycle relation set through setMotorcycle. The
		// Mechanic, as owner, is added to the inner scope, and the Motorcycle is not.
		TransactionManager.create();
		Mechanic mech1 = new Mechanic();
		Motorcycle mot = new Motorcycle();

		TransactionManager.create();
		mech1.setMotorcycle(mot);

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();

		assertEquals("only BOs created/updated(excluding REL changes) in this tx should be validated",1, entitiesToValidate.size());
		assertTrue("only BOs created/updated(excluding REL changes) in this tx should be validated", entitiesToValidate.contains(mech1));

		TransactionManager.rollback();
		TransactionManager.rollback();

	}

	@Test
	public void object_which_is_attach_to_rel_in_regular_tx_is_not_validated_in_regular_tx_case_2_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Neither entity is registered with a workspace here. Both are created with new while
		// workspace is active, and the relation is set after the savepoint is taken.
		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		Motorcycle mot = new Motorcycle();

		Workspace workspace1 = workspace.setSavepoint();

		mech1.setMotorcycle(mot);
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();

		assertEquals("only BOs created/updated(excluding REL changes) in this tx should be validated",1, entitiesToValidate.size());
		assertTrue("only BOs created/updated(excluding REL changes) in this tx should be validated", entitiesToValidate.contains(mech1));

		workspace1.rollback();
		workspace.rollback();

	}


	/*********************************************************
	 *
	 * Case 3:
	 *
	 * {} ==> [M1]
	 *        {}   ==> (M2)                     // [] means validated in current tx
	 *        {[M1]} ==> (M3)
	 *					{} ==> M4
	 *					{} ==> M5
	 *					{} ==> BO_UPT_REL (M5 <--> M4)
	 *				    {} ==> BO_UPT_REL (M3 <--> M2)
	 */

	@Test
	public void object_which_is_attach_to_rel_in_regular_tx_is_not_validated_in_regular_tx_case_3_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		TransactionManager.create();
		Mechanic mech1 = new Mechanic();
		Mechanic mech2 = new Mechanic();

		// The inner transaction creates mech3, mech4 and mech5. It then links mech5 to mech4 (both
		// inner) and mech3 to mech2 (mech2 comes from the outer transaction).
		TransactionManager.create();

		Mechanic mech3 = new Mechanic();
		Mechanic mech4 = new Mechanic();
		Mechanic mech5 = new Mechanic();

		mech5.addChild(mech4);
		mech3.addChild(mech2);

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();

		// Expected set is {mech3, mech4, mech5}, one entry per inner creation. Linking to mech2
		// does not add it, and mech1 is untouched, so the size is 3.
		assertEquals("only BOs created/updated(including rel owner changes) in this tx should be validated",3, entitiesToValidate.size());
		assertTrue("only BOs created/updated(including rel owner changes) in this tx should be validated", (entitiesToValidate.contains(mech3) && entitiesToValidate.contains(mech4) && entitiesToValidate.contains(mech5)));
		assertTrue("entity created in parent tx should not be validated in this transaction", !entitiesToValidate.contains(mech2) && !entitiesToValidate.contains(mech1));

		TransactionManager.rollback();
		TransactionManager.rollback();

	}


	@Test
	public void object_which_is_attach_to_rel_in_regular_tx_is_not_validated_in_regular_tx_case_3_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Workspace version of case 3. mech3 to mech5 are saved in the savepoint workspace1, and
		// mech1 and mech2 in the parent workspace.
		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		workspace.register(mech1);
		workspace.lock(mech1);
		workspace.save(mech1);

		Mechanic mech2 = new Mechanic();
		workspace.register(mech2);
		workspace.lock(mech2);
		workspace.save(mech2);

		Workspace workspace1 = workspace.setSavepoint();

		Mechanic mech3 = new Mechanic();
		workspace1.register(mech3);
		workspace1.lock(mech3);
		workspace1.save(mech3);

		Mechanic mech4 = new Mechanic();
		workspace1.register(mech4);
		workspace1.lock(mech4);
		workspace1.save(mech4);

		Mechanic mech5 = new Mechanic();
		workspace1.register(mech5);
		workspace1.lock(mech5);
		workspace1.save(mech5);

		mech5.addChild(mech4);
		mech3.addChild(mech2);

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();

		assertEquals("only BOs created/updated(including rel owner changes) in this tx should be validated",3, entitiesToValidate.size());
		assertTrue("only BOs created/updated(including rel owner changes) in this tx should be validated", (entitiesToValidate.contains(mech3) && entitiesToValidate.contains(mech4) && entitiesToValidate.contains(mech5)));
		assertTrue("entity created in parent tx should not be validated in this transaction", !entitiesToValidate.contains(mech2) && !entitiesToValidate.contains(mech1));

		workspace1.rollback();
		workspace.rollback();

	}

	//----------------------******** END OF REL ********-----------------------////


	//-------------------------------------------------------------------------------////
	//---						Standalone (child)  transaction 					---////
	//-------------------------------------------------------------------------------////

	/**
	 * {} ==> (C1) +> {[C1]} ==> standalone {[C1]} ==> (M1) + {[C1], [M1]} => commit standalone + {[C1]} rollback standalone
	 */

	@Test
	public void bos_validated_in_child_standalone_tx_should_not_be_merged_with_parent_tx_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// A regular transaction is opened first and a standalone one inside it. mech1 is created
		// in the standalone one.
		TransactionManager.create();
		TransactionManagerInternal.createStandalone();
		Mechanic mech1 = new Mechanic();

		// commitStandalone closes the standalone transaction. Unlike a regular child commit, its
		// scope is expected not to be added to the parent's.
		TransactionManagerInternal.commitStandalone();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// This is the opposite of the regular-child merge checked earlier, where the parent's set
		// gained the child's entities.
		assertTrue("Commit on standalone tx should not cause entitiesToValidate merge with parent tx ", !entitiesToValidate.contains(mech1));

		TransactionManager.commit();
	}


	@Test
	public void bos_validated_in_child_standalone_tx_should_not_be_merged_with_parent_tx_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// The standalone transaction is represented by a second workspace from createWorkspace.
		// mech1 is saved and committed there while the first workspace stays open.
		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();

		Workspace workspace1 = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		workspace1.register(mech1);
		workspace1.lock(mech1);
		workspace1.save(mech1);
		workspace1.commit();


		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("Commit on standalone tx should not cause entitiesToValidate merge with parent tx ", !entitiesToValidate.contains(mech1));

		workspace.commit();
	}

	@Test
	public void bo_created_in_standalone_tx_gets_validated_in_its_scope_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Two standalone transactions nest directly, with no regular transaction around them.
		// mech1 is created in the outer one and mech2 in the inner one.
		TransactionManagerInternal.createStandalone();
		Mechanic mech1 = new Mechanic();

		TransactionManagerInternal.createStandalone();
		Mechanic mech2 = new Mechanic();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(" bo created in nested standalone tx should be validated", entitiesToValidate.contains(mech2));

		TransactionManagerInternal.commitStandalone();

		// After the inner standalone commit the outer one is active. Only mech1's membership is
		// checked, since the earlier standalone test expects mech2 not to be merged here.
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(" bo created in  standalone tx should be validated", entitiesToValidate.contains(mech1));

		TransactionManagerInternal.rollbackStandalone();

	}

	@Test
	public void bo_created_in_standalone_tx_gets_validated_in_its_scope_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// The two workspaces play the outer and inner standalone transactions of the test above.
		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		workspace.register(mech1);
		workspace.lock(mech1);
		workspace.save(mech1);

		Workspace workspace1 = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech2 = new Mechanic();
		workspace1.register(mech2);
		workspace1.lock(mech2);
		workspace1.save(mech2);

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(" bo created in nested standalone tx should be validated", entitiesToValidate.contains(mech2));

		workspace1.commit();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue(" bo created in  standalone tx should be validated", entitiesToValidate.contains(mech1));

		workspace.rollback();

	}



	@Test
	public void bo_updated_in_standalone_tx_gets_validated_in_its_scope_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// mech1 is committed in a regular transaction. It is then updated in an outer standalone
		// transaction and again in an inner standalone one, so the inner scope holds just mech1.
		TransactionManager.create();
		Mechanic mech1 = new Mechanic();
		TransactionManager.commit();


		TransactionManager.createStandalone();
		mech1.setFirstName("Zdzislaw");

		TransactionManager.createStandalone();
		mech1.setFirstName("Zenon");

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("BO created in parrent standalone tx was updated in child standalone tx so should be validated in child tx as well", 1, entitiesToValidate.size());

		// Closes the inner standalone transaction with a commit and the outer one with a rollback.
		TransactionManager.commitStandalone();

		TransactionManager.rollbackStandalone();
	}

	@Test
	public void bo_updated_in_standalone_tx_gets_validated_in_its_scope_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		workspace.register(mech1);
		workspace.lock(mech1);
		workspace.save(mech1);
		workspace.commit();


		// Only one extra workspace is opened here, so the single first-name update is what puts
		// mech1 in its scope.
		Workspace workspace1 = com.brivelio.ta.bo.Factory.createWorkspace();

		workspace1.register(mech1);
		workspace1.lock(mech1);
		workspace1.save(mech1);

		mech1.setFirstName("Zenon");

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("BO created in parrent standalone tx was updated in child standalone tx so should be validated in child tx as well", 1, entitiesToValidate.size());

		workspace1.rollback();
	}


	/**
	 * {} ==> (C1) +> (M1) ==> standalone { C1 ==> BO_UPT_REL <=> M1 }
	 */
	@Test
	public void bo_with_updated_rel_in_standalone_tx_gets_validated_in_its_scope_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// mech1 is committed first. mech2 is then created in a regular transaction that stays open
		// around the standalone one.
		TransactionManager.create();
		Mechanic mech1 = new Mechanic();
		TransactionManager.commit();



		TransactionManager.create();
		Mechanic mech2 = new Mechanic();

		// The relation is added inside a standalone transaction opened within the regular one that
		// created mech2.
		TransactionManager.createStandalone();
		mech1.addChild(mech2);                         // here owner of relationship should be validated because inside standalone tx

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("owner side of REL should be validated in standalone tx", entitiesToValidate.contains(mech1));


		// rollbackStandalone comes first, then rollback for the regular transaction, the reverse
		// of the order they were opened.
		TransactionManager.rollbackStandalone();
		TransactionManager.rollback();

	}


	@Test
	public void bo_with_updated_rel_in_standalone_tx_gets_validated_in_its_scope_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Both Mechanics are committed by the first workspace. A new workspace is opened before
		// addChild and represents the standalone transaction.
		Workspace workspace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		workspace.register(mech1);
		workspace.save(mech1);
		workspace.lock(mech1);

		Mechanic mech2 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		workspace.register(mech2);
		workspace.save(mech2);
		workspace.lock(mech2);
		workspace.commit();

		Workspace workspace1 = com.brivelio.ta.bo.Factory.createWorkspace();
		mech1.addChild(mech2);                                      // here owner of relationship should be validated because inside standalone tx

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("owner side of REL should be validated in standalone tx", entitiesToValidate.contains(mech1));

		workspace1.rollback();

	}

	/**
	 * {} ==> (C1)  +> (M1)
	 * {^M1} ==> standalone => {C1 <=> BO_UPT_REL <=> ^M1}
	 */

	@Test
	public void bo_attached_to_rel_in_standalone_tx_gets_validated_in_its_scope_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Same setup as the owner-side test above, but the assertion is on mech2. In a standalone
		// transaction the child side of the new relation is also in scope, unlike the
		// regular-transaction cases where it was left out.
		TransactionManager.create();
		Mechanic mech1 = new Mechanic();
		TransactionManager.commit();

		TransactionManager.create();
		Mechanic mech2 = new Mechanic();

		TransactionManager.createStandalone();
		mech1.addChild(mech2);                                          // other side should be validated cos is in standalone tx

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("other side of REL should be validated in standalone tx", entitiesToValidate.contains(mech2));

		TransactionManager.rollbackStandalone();      
		TransactionManager.rollback();                              

	}

	@Test
	public void bo_attached_to_rel_in_standalone_tx_gets_validated_in_its_scope_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// Both Mechanics are saved and committed first. The second workspace is then the active
		// transaction when addChild runs.
		Workspace workpsace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		workpsace.register(mech1);
		workpsace.save(mech1);         
		workpsace.lock(mech1);

		Mechanic mech2 = new Mechanic();
		workpsace.register(mech2);
		workpsace.save(mech2);    
		workpsace.lock(mech2);
	
		workpsace.commit();

		Workspace workpsace1 = com.brivelio.ta.bo.Factory.createWorkspace();

		mech1.addChild(mech2);                              // other side should be validated cos is in standalone tx

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("other side of REL should be validated in standalone tx", entitiesToValidate.contains(mech2));

		workpsace1.rollback();

	}

	//-------------------------------------------------------------------------------////
	//---   	   Standalone (child)  Regular(child) transaction 					---////
	//-------------------------------------------------------------------------------////
	/**
	 * {} ==> standalone => {} ==> (C1)
	 */
	@Test
	public void validations_done_in_child_tx_are_merged_with_parent_standalone_tx_new_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		// A regular transaction sits inside a standalone one. Committing it is expected to merge
		// mech2 into the standalone parent's set, the same as with a regular parent.
		TransactionManager.createStandalone();
		Mechanic mech1 = new Mechanic();

		TransactionManager.create();
		Mechanic mech2 = new Mechanic();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("in child tx only BOs created/updated should be validated", 1, entitiesToValidate.size());                         
		assertTrue("in child tx only BOs created/updated should be validated",  entitiesToValidate.contains(mech2));

		TransactionManager.commit();

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// The standalone parent had {mech1} and the child had {mech2}. After the commit the parent
		// holds both, size 2.
		assertEquals("in parent standalone tx both (BOs from child and its BOs) BOs should be validated",2, entitiesToValidate.size());
		assertTrue("in parent standalone tx both (BOs from child and its BOs) BOs should be validated",  entitiesToValidate.contains(mech2) && entitiesToValidate.contains(mech1));

		// Only rollbackStandalone is needed, because the regular child was already committed.
		TransactionManager.rollbackStandalone();

	}

	@Test
	public void validations_done_in_child_tx_are_merged_with_parent_standalone_tx_old_api(){

		Set<TaBusinessEntity> entitiesToValidate = null;

		Workspace workpsace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		workpsace.register(mech1);
		workpsace.save(mech1);
		workpsace.lock(mech1);

		// The savepoint workspace1 plays the regular child, and the first workspace plays the
		// standalone parent.
		Workspace workpsace1 = workpsace.setSavepoint();

		Mechanic mech2 = new Mechanic();
		workpsace1.register(mech2);
		workpsace1.save(mech2);    
		workpsace1.lock(mech2);

		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("in child tx only BOs created/updated should be validated", 1, entitiesToValidate.size());                         // transaction->1
		assertTrue("in child tx only BOs created/updated should be validated",  entitiesToValidate.contains(mech2));

		workpsace1.commit();
		
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("in parent standalone tx both (BOs from child and its BOs) BOs should be validated",2, entitiesToValidate.size());
		assertTrue("in parent standalone tx both (BOs from child and its BOs) BOs should be validated",  entitiesToValidate.contains(mech2) && entitiesToValidate.contains(mech1));

		workpsace.rollback();

	}


	@Test
	public void removeFromValidateScope_remove_BO_from_validation_list_new_api(){
		
		Set<TaBusinessEntity> entitiesToValidate = null;
		
		TransactionManager.createStandalone();
		Mechanic mech1 = new Mechanic();
		
		TransactionManager.create();
		Mechanic mech2 = new Mechanic();
		
		// Removes mech2 from the active child transaction's set. It was the only entry, so the
		// expected size becomes 0.
		TransactionManager.removeFromValidationScope(mech2);
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		
		assertEquals("validation scope should be empty after removeFromValidateScope call on only BO", 0, entitiesToValidate.size());                         // transaction->1

		// The child commits with an empty set, so the merge adds nothing. The standalone parent
		// still holds only mech1.
		TransactionManager.commit();
		
		// Worked case: the parent {mech1} merged with the child {} is {mech1}, and removing mech1
		// leaves size 0.
		TransactionManager.removeFromValidationScope(mech1);
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("validation scope should be empty after removeFromValidateScope call on only BO", 0, entitiesToValidate.size()); 
		
		TransactionManager.rollbackStandalone();
		
	}

	@Test
	public void removeFromValidateScope_remove_BO_from_validation_list_old_api(){
		
		Set<TaBusinessEntity> entitiesToValidate = null;
		
		Workspace workpsace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		workpsace.register(mech1);
		workpsace.lock(mech1);
		workpsace.save(mech1);
		
		Workspace workpsace1 = workpsace.setSavepoint();
		
		Mechanic mech2 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		workpsace1.register(mech2);
		workpsace1.lock(mech2);
		workpsace1.save(mech2);
		
		// removeFromValidationScope is a TransactionManager call even in the Workspace version. It
		// acts on whichever transaction is active, here the one behind the savepoint.
		TransactionManager.removeFromValidationScope(mech2);
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		
		assertEquals("validation scope should be empty after removeFromValidateScope call on only BO", 0, entitiesToValidate.size());                         // transaction->1

		workpsace1.commit();
		
		TransactionManager.removeFromValidationScope(mech1);
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertEquals("validation scope should be empty after removeFromValidateScope call on only BO", 0, entitiesToValidate.size()); 
		
		workpsace.rollback();
	}

	@Test
	public void addToValidateScope_add_BO_to_validation_list_new_api(){
		
		Set<TaBusinessEntity> entitiesToValidate = null;
		
		// Both Mechanics are created and committed in a regular transaction, so when the
		// standalone transaction starts they are in no open scope.
		TransactionManager.create();
		Mechanic mech1 = new Mechanic();
		
		Mechanic mech2 = new Mechanic();

		TransactionManager.commit();
		TransactionManager.createStandalone();
		
		// Explicitly adds mech1 to the standalone transaction's set without changing mech1.
		TransactionManager.addToValidationScope(mech1);
		
		TransactionManager.create();
		
		// mech2 is added to the inner regular transaction instead.
		TransactionManager.addToValidationScope(mech2);
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("validation scope should contains bo after addToValidateScope call", entitiesToValidate.contains(mech2));

		TransactionManager.commit();
		
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// After the inner commit the standalone parent must still contain mech1, the entity it
		// received through addToValidationScope.
		assertTrue("validation scope should be empty after addToValidateScope call", entitiesToValidate.contains(mech1)); 
		
		TransactionManager.rollbackStandalone();
		
	}

	@Test
	public void addToValidateScope_add_BO_to_validation_list_old_api(){
		
		Set<TaBusinessEntity> entitiesToValidate = null;
		
		Workspace workpsace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = new Mechanic();
		workpsace.register(mech1);
		workpsace.lock(mech1);
		workpsace.save(mech1);
		
		Mechanic mech2 = new Mechanic();
		workpsace.register(mech2);
		workpsace.lock(mech2);
		workpsace.save(mech2);

		workpsace.commit();
		
		Workspace workpsace1 = com.brivelio.ta.bo.Factory.createWorkspace();
		// workpsace1 stands for the standalone transaction that receives mech1, and workpsace2 for
		// the inner one that receives mech2.
		TransactionManager.addToValidationScope(mech1);
				
		Workspace workpsace2 = com.brivelio.ta.bo.Factory.createWorkspace();
		
		TransactionManager.addToValidationScope(mech2);
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("validation scope should contains bo after addToValidateScope call", entitiesToValidate.contains(mech2));

		workpsace2.commit();
		
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("validation scope should be empty after addToValidateScope call", entitiesToValidate.contains(mech1)); 
		
		workpsace1.rollback();
		
	}

	@Test
	public void merge_functionality_works_for_entities_marked_as_not_validate_until_standalone_new_api(){
		
		Set<TaBusinessEntity> entitiesToValidate = null;
				
		// Both Mechanics are created and named inside a standalone transaction and committed
		// there, so both are existing entities afterwards.
		TransactionManager.createStandalone();
		Mechanic mech1 = new Mechanic();
		mech1.setFirstName("mech1");
		
		Mechanic mech2 = new Mechanic();
		mech2.setFirstName("mech2");
		
		TransactionManager.commitStandalone();
		// A fresh standalone transaction with a regular one inside it. The relation change happens
		// in the regular child.
		TransactionManager.createStandalone();
		TransactionManager.create();
		
		mech1.addChild(mech2);
		
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// In the regular child only the owner, mech1, is asserted. The earlier regular relation
		// tests expect the child side to be left out.
		assertTrue("mech1 should be in validation scope as this is regular tx and mech2 should not be included", entitiesToValidate.contains(mech1));

		TransactionManager.commit();
		
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// Committing the regular child into the standalone parent should carry mech1 over and also
		// add mech2. mech2 was left out of the child's set, but in a standalone scope the child
		// side of a relation is included.
		assertTrue("mech 1 should be in validation scope because of merge", entitiesToValidate.contains(mech1)); 
		assertTrue("mech 2 should be in validation scope because" +
				" of merge (even if was not in validation scope in previous tx" +
				" - but silent merge should be done and this bo should be in list here because this is standalone tx)",
			entitiesToValidate.contains(mech2));
				
		TransactionManager.rollbackStandalone();
		
	}

	@Test
	public void merge_functionality_works_for_entities_marked_as_not_validate_until_standalone_old_api(){
		
		Set<TaBusinessEntity> entitiesToValidate = null;
		
		Workspace workpsace = com.brivelio.ta.bo.Factory.createWorkspace();
		Mechanic mech1 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		workpsace.register(mech1);
		workpsace.lock(mech1);
		workpsace.save(mech1);
		mech1.setFirstName("mech1");
		
		Mechanic mech2 = (Mechanic)com.brivelio.ta.bo.Factory.create(Mechanic.CLASSID);
		workpsace.register(mech2);
		workpsace.lock(mech2);
		workpsace.save(mech2);
		mech2.setFirstName("mech2");

		workpsace.commit();
		
		Workspace workpsace1 = com.brivelio.ta.bo.Factory.createWorkspace();
		// workpsace1 plays the standalone parent and workpsace2, its savepoint, the regular child
		// where addChild runs.
		Workspace workpsace2 = workpsace1.setSavepoint();
		
		mech1.addChild(mech2);
		
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("mech1 should be in validation scope as this is regular tx and mech2 should not be included", entitiesToValidate.contains(mech1));

		workpsace2.commit();
		
		entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		assertTrue("mech 1 should be in validation scope because of merge", entitiesToValidate.contains(mech1)); 
		assertTrue("mech 2 should be in validation scope because" +
				" of merge (even if was not in validation scope in previous tx" +
				" - but silent merge should be done and this bo should be in list here because this is standalone tx)",
			entitiesToValidate.contains(mech2));
		
		workpsace1.rollback();
		
	}
	
	/**
	 * Checks that calling REL getters on a freshly loaded BO does not put the related BOs
	 * into the validation scope.
	 */
	@Test
	public void rel_getter_should_not_add_to_validation_scope(){
		
		TransactionManager.create();
		
		// A Person with two children is built and committed, so the children become stored
		// entities reachable through the relation.
		Person person = new Person();
		
		Person child1 = new Person();
		Person child2 = new Person();
		person.addChild(child1);
		person.addChild(child2);
		
		TransactionManager.commit();
		// New transaction for the read-only part. Its scope should stay free of the children.
		TransactionManager.create();
		
		Oid personOid = person.getOid();
		// The reset comes before the find so that the getters below run on a BO obtained by
		// loading it through EntityHelper.find.
		Factory.getBusinessEntityManager().resetBOContexts();
		
		Person loadedPerson = (Person) EntityHelper.find(personOid);		
		// A plain attribute getter and both relation getters are called. None of them changes
		// data, so none should add an entity to the scope.
		loadedPerson.getFirstName();
		loadedPerson.getChildList();
		loadedPerson.getChild();
		
		Set<TaBusinessEntity> entitiesToValidate = TransactionManagerInternal.getActiveTransaction(false).getEntitiesToValidate();
		// child1 and child2 are checked by reference. Whether loadedPerson itself is in scope is
		// not asserted.
		assertFalse("validation scope should not contain bo after rel getter call", entitiesToValidate.contains(child1) || entitiesToValidate.contains(child2));

		TransactionManager.commit();
		
	}

	
}
