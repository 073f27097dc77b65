/*
 * Integration tests for WorkspaceEventSourceImpl, each built over a fresh workspace from Factory.
 * They add, find and remove pre-commit, save and delete listeners, by instance and by name or
 * class id. They check that remove and contains report false for listeners never added. They also
 * show that a second pre-commit listener under a name already in use replaces the first, and that
 * some listeners exist as soon as a source or workspace is created. The pre-commit stub records
 * whether its callback ran, which lets a test see which listener the source actually called.
 */
package com.brivelio.ta.persistence.event;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.test.functests.WorkspaceEventUseCaseTests;
import com.brivelio.ta.test.garage.bo.Employee;
import com.brivelio.ta.test.garage.bo.PCustomer;
import com.brivelio.ta.test.garage.bo.Person;

import org.testng.AssertJUnit;
import org.testng.annotations.Test;

import teststubs.com.brivelio.ta.persistence.event.WorkspaceDeleteListenerStub;
import teststubs.com.brivelio.ta.persistence.event.WorkspacePreCommitListenerStub;
import teststubs.com.brivelio.ta.persistence.event.WorkspaceSaveListenerStub;

public class WorkspaceEventSourceIT {

    /**
     * Adds one pre-commit listener and expects it to be found both by the string PRE_COMMIT_TEST
     * and by the object itself. The stub's first argument is therefore the name the source is
     * queried with.
     */
    @Test
    public void testAddsPreCommitListener() {

        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());
        String testName = "PRE_COMMIT_TEST";
        WorkspacePreCommitListener preCommitListener = new WorkspacePreCommitListenerStub("PRE_COMMIT_TEST", "PRE_COMMIT_TEST");
        boolean added = wses.addWorkspacePreCommitListener(preCommitListener);
        AssertJUnit.assertTrue("addWorkspacePreCommitListener, did not return true for a standard add", added);
        boolean containsPreCommitTestByString = wses.containsWorkspacePreCommitListener("PRE_COMMIT_TEST");
        AssertJUnit.assertTrue("addWorkspacePreCommitListener, did not add, it could by retrived by name",
                containsPreCommitTestByString);
        boolean containsPreCommitTestByObject = wses.containsWorkspacePreCommitListener(preCommitListener);
        AssertJUnit.assertTrue("addWorkspacePreCommitListener, did not add, it could not be retrieved by object",
                containsPreCommitTestByObject);
    }

    /**
     * Both stubs share the name PRE_COMMIT_TEST and differ only in identifier. After
     * handlePreCommit, only the second has run, so adding under an existing name replaces the
     * earlier listener instead of keeping both.
     */
    @Test
    public void testReplaceAddedPreCommitListener() {
        String PRE_COMMIT_TEST = "PRE_COMMIT_TEST";
        // handlePreCommit is declared on WorkspaceEventController, not on WorkspaceEventSource, so
        // this variable is typed as the implementation.
        WorkspaceEventSourceImpl wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());
        String PRE_COMMIT_1_IDENTIFIER = "PRE_COMMIT_1_IDENTIFIER";
        WorkspacePreCommitListenerStub preCommitListener1 = new WorkspacePreCommitListenerStub(PRE_COMMIT_TEST, PRE_COMMIT_1_IDENTIFIER);
        wses.addWorkspacePreCommitListener(preCommitListener1);
        String PRE_COMMIT_2_IDENTIFIER = "PRE_COMMIT_2_IDENTIFIER";
        WorkspacePreCommitListenerStub preCommitListener2 = new WorkspacePreCommitListenerStub(PRE_COMMIT_TEST, PRE_COMMIT_2_IDENTIFIER);
        wses.addWorkspacePreCommitListener(preCommitListener2);
        // Fires every registered pre-commit listener once; the flags checked below depend on this
        // call.
        wses.handlePreCommit();
        AssertJUnit.assertTrue("pre commit should not be called on preCommitListener1",
                !preCommitListener1.hasCommitBeenPerformed());
        AssertJUnit.assertTrue("pre commit was not performed on preCommitListener2",
                preCommitListener2.hasCommitBeenPerformed());
    }

    /**
     * A single save listener for the Person class id must report a successful add.
     */
    @Test
    public void testAddWorkspaceSaveListener() throws Exception {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());
        WorkspaceSaveListenerStub wsls = new WorkspaceSaveListenerStub(Person.CLASSID);
        boolean added = wses.addWorkspaceSaveListener(wsls);
        AssertJUnit.assertTrue("Save listener was not added", added);
    }

    /**
     * Three separate save listeners share the Person class id, and each add must still return
     * true. Only the return values are checked, not how many listeners stay registered.
     */
    @Test
    public void testThreeSaveListener() throws Exception {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());
        WorkspaceSaveListenerStub wsls1 = new WorkspaceSaveListenerStub(Person.CLASSID);
        boolean added1 = wses.addWorkspaceSaveListener(wsls1);
        AssertJUnit.assertTrue("Save listener 1 was not added", added1);
        WorkspaceSaveListenerStub wsls2 = new WorkspaceSaveListenerStub(Person.CLASSID);
        boolean added2 = wses.addWorkspaceSaveListener(wsls2);
        AssertJUnit.assertTrue("Save listener 2 was not added", added2);
        WorkspaceSaveListenerStub wsls3 = new WorkspaceSaveListenerStub(Person.CLASSID);
        boolean added3 = wses.addWorkspaceSaveListener(wsls3);
        AssertJUnit.assertTrue("Save listener 3 was not added", added3);
    }

    /**
     * A single delete listener for the Person class id must report a successful add.
     */
    @Test
    public void testAddWorkspaceDeleteListener() throws Exception {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());
        WorkspaceDeleteListenerStub wsls = new WorkspaceDeleteListenerStub(Person.CLASSID);
        boolean added = wses.addWorkspaceDeleteListener(wsls);
        AssertJUnit.assertTrue("delete listener was not added", added);
    }

    /**
     * Three delete listeners share one class id, and each add must return true. As with the save
     * case, the number left registered is not checked.
     */
    @Test
    public void testAddThreeDeleteListeners() throws Exception {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());
        WorkspaceDeleteListenerStub wsls1 = new WorkspaceDeleteListenerStub(Person.CLASSID);
        boolean added1 = wses.addWorkspaceDeleteListener(wsls1);
        AssertJUnit.assertTrue("delete listener was not added", added1);
        WorkspaceDeleteListenerStub wsls2 = new WorkspaceDeleteListenerStub(Person.CLASSID);
        boolean added2 = wses.addWorkspaceDeleteListener(wsls2);
        AssertJUnit.assertTrue("delete listener was not added", added2);
        WorkspaceDeleteListenerStub wsls3 = new WorkspaceDeleteListenerStub(Person.CLASSID);
        boolean added3 = wses.addWorkspaceDeleteListener(wsls3);
        AssertJUnit.assertTrue("delete listener was not added", added3);
    }

    /**
     * After an add, the instance lookup overload must find the same object.
     */
    @Test
    public void testContainsPreCommitListener() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());
        String CONTAINS_TEST = "CONTAINS_TEST";
        String CONTAINS_TEST_IDENTIFIER = "CONTAINS_TEST_IDENTIFIER";
        WorkspacePreCommitListenerStub preCommitListener1 = new WorkspacePreCommitListenerStub(CONTAINS_TEST, CONTAINS_TEST_IDENTIFIER);
        wses.addWorkspacePreCommitListener(preCommitListener1);
        boolean contains;
        contains = wses.containsWorkspacePreCommitListener(preCommitListener1);
        AssertJUnit.assertTrue("contains do not return true for an added listener", contains);
    }

    /**
     * The stub is built but never added, so the instance lookup must return false on a source that
     * has not seen it.
     */
    @Test
    public void testDoesNotContainPreCommitListener() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());
        String CONTAINS_TEST = "CONTAINS_TEST";
        String CONTAINS_TEST_IDENTIFIER = "CONTAINS_TEST_IDENTIFIER";
        WorkspacePreCommitListenerStub preCommitListener1 = new WorkspacePreCommitListenerStub(CONTAINS_TEST, CONTAINS_TEST_IDENTIFIER);
        boolean contains;
        contains = wses.containsWorkspacePreCommitListener(preCommitListener1);
        AssertJUnit.assertTrue("contains true for a listener, that was not added", !contains);
    }

    /**
     * Adds and then removes by instance. Remove must report true, and the instance lookup must
     * then miss.
     */
    @Test
    public void testRemovePreCommitListener() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());

        Factory.create(Person.CLASSID);
        String REMOVE_TEST = "REMOVE_TEST";
        String REMOVE_TEST_IDENTIFIER = "REMOVE_TEST_IDENTIFIER";
        WorkspacePreCommitListenerStub preCommitListener1 = new WorkspacePreCommitListenerStub(REMOVE_TEST, REMOVE_TEST_IDENTIFIER);
        wses.addWorkspacePreCommitListener(preCommitListener1);
        boolean removed;
        // Removal by the same object that was added; the name-based overload is covered in the
        // next test.
        removed = wses.removeWorkspacePreCommitListener(preCommitListener1);
        AssertJUnit.assertTrue("Listener was not removed", removed);
        boolean contained;
        contained = wses.containsWorkspacePreCommitListener(preCommitListener1);
        AssertJUnit.assertTrue("listener is still contained", !contained);
    }

    /**
     * Removes by name only, then expects both the instance lookup and the name lookup to miss.
     * Both lookups must therefore read the same registration.
     */
    @Test
    public void testRemovePreCommitListenerByName() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());

        Factory.create(Person.CLASSID);
        String REMOVE_TEST = "REMOVE_TEST";
        String REMOVE_TEST_IDENTIFIER = "REMOVE_TEST_IDENTIFIER";
        WorkspacePreCommitListenerStub preCommitListener1 = new WorkspacePreCommitListenerStub(REMOVE_TEST, REMOVE_TEST_IDENTIFIER);
        wses.addWorkspacePreCommitListener(preCommitListener1);
        boolean removed;
        // REMOVE_TEST is the first stub argument, the name the listener was registered under.
        removed = wses.removeWorkspacePreCommitListener("REMOVE_TEST");
        AssertJUnit.assertTrue("Listener was not removed", removed);
        boolean contained;
        contained = wses.containsWorkspacePreCommitListener(preCommitListener1);
        AssertJUnit.assertTrue("listener is still contained", !contained);
        contained = wses.containsWorkspacePreCommitListener("REMOVE_TEST");
        AssertJUnit.assertTrue("listener is still contained", !contained);
    }

    /**
     * Removing a listener that was never added must return false rather than throw.
     */
    @Test
    public void testNoRemovePreCommitListener() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());

        String REMOVE_TEST = "REMOVE_TEST";
        String REMOVE_IDENTIFIER = "REMOVE_IDENTIFIER";
        WorkspacePreCommitListenerStub preCommitListener1 = new WorkspacePreCommitListenerStub(REMOVE_TEST, REMOVE_IDENTIFIER);
        boolean removed;
        removed = wses.removeWorkspacePreCommitListener(preCommitListener1);
        AssertJUnit.assertTrue("Should not of indicated a remove", !removed);
    }

    /**
     * The stub built here is not added, so no listener named REMOVE_TEST exists and removal by
     * name must return false.
     */
    @Test
    public void testNoRemovePreCommitListenerByName() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());

        String REMOVE_TEST = "REMOVE_TEST";
        String REMOVE_IDENTIFIER = "REMOVE_IDENTIFIER";
        new WorkspacePreCommitListenerStub(REMOVE_TEST, REMOVE_IDENTIFIER);
        boolean removed;
        removed = wses.removeWorkspacePreCommitListener("REMOVE_TEST");
        AssertJUnit.assertTrue("Should not of indicated a remove", !removed);
    }

    /**
     * Save listener added and then removed by the same instance; remove must return true.
     */
    @Test
    public void testRemoveSaveListener() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());

        String REMOVE_TEST_IDENTIFIER = "REMOVE_TEST_IDENTIFIER";
        WorkspaceSaveListenerStub saveListener1 = new WorkspaceSaveListenerStub(Person.CLASSID, REMOVE_TEST_IDENTIFIER);
        wses.addWorkspaceSaveListener(saveListener1);
        boolean removed;
        removed = wses.removeWorkspaceSaveListener(saveListener1);
        AssertJUnit.assertTrue("Listener was not removed", removed);
    }

    /**
     * A save listener for the PCustomer class id that was never added; removing it must return
     * false.
     */
    @Test
    public void testNoRemoveSaveListener() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());

        String REMOVE_TEST_IDENTIFIER = "REMOVE_TEST_IDENTIFIER";
        WorkspaceSaveListenerStub saveListener1 = new WorkspaceSaveListenerStub(PCustomer.CLASSID, REMOVE_TEST_IDENTIFIER);
        boolean removed;
        removed = wses.removeWorkspaceSaveListener(saveListener1);
        AssertJUnit.assertTrue("Should not of indicated a remove", !removed);
    }

    /**
     * Delete listener added and then removed by instance; remove must return true.
     */
    @Test
    public void testRemoveDeleteListener() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());

        String REMOVE_TEST_IDENTIFIER = "REMOVE_TEST_IDENTIFIER";
        WorkspaceDeleteListenerStub deleteListener1 = new WorkspaceDeleteListenerStub(Person.CLASSID, REMOVE_TEST_IDENTIFIER);
        wses.addWorkspaceDeleteListener(deleteListener1);
        boolean removed;
        removed = wses.removeWorkspaceDeleteListener(deleteListener1);
        AssertJUnit.assertTrue("Listener was not removed", removed);
    }

    /**
     * A delete listener for PCustomer that was never added; removing it must return false.
     */
    @Test
    public void testNoRemoveDeleteListener() {
        WorkspaceEventSource wses = new WorkspaceEventSourceImpl(Factory.createWorkspace());

        String REMOVE_TEST_IDENTIFIER = "REMOVE_TEST_IDENTIFIER";
        WorkspaceDeleteListenerStub deleteListener1 = new WorkspaceDeleteListenerStub(PCustomer.CLASSID, REMOVE_TEST_IDENTIFIER);
        boolean removed;
        removed = wses.removeWorkspaceDeleteListener(deleteListener1);
        AssertJUnit.assertTrue("Should not of indicated a remove", !removed);
    }

    /**
     * Builds a pre-commit listener whose callback tries to start a second pre-commit run while the
     * first is still running.
     */
    @Test
    public void testNoConncurrentPreCommitEvents() {
        WorkspaceEventSourceImpl workspaceEventSource = new WorkspaceEventSourceImpl(Factory.createWorkspace());

        WorkspacePreCommitListener preCommitListener = new WorkspacePreCommitListener() {
            @Override
            public void preCommitPerformed(WorkspacePreCommitEvent preCommitEvent) {
                // Gets the event source back from the event's workspace. The cast assumes the
                // workspace holds a WorkspaceEventSourceImpl, since handlePreCommit is not on the
                // interface.
                WorkspaceEventSourceImpl source = (WorkspaceEventSourceImpl) preCommitEvent.
                        getWorkspace().getWorkspaceEventSource();
                // Re-entering handlePreCommit is expected to throw. If it returns normally,
                // assertTrue(false) fails the test; any Exception is treated as a pass.
                try {
                    source.handlePreCommit();
                    AssertJUnit.assertTrue("double pre commit allowed", false);
                } catch (Exception e) {
                    AssertJUnit.assertTrue("", true);
                }
            }

            @Override
            public String getPreCommitName() {
                // Fixed name that this listener would be registered and replaced under.
                return "NAME";
            }
        };

    }

    /**
     * Without any add call, the new source must already hold a pre-commit listener named
     * PRE_COMMIT_TEST_LISTENER2, a Person delete listener, and save listeners for Person and
     * Employee.
     */
    @Test
    public void testConfiguredListenersLoaded() {

        Workspace ws = Factory.createWorkspace();
        WorkspaceEventSourceImpl wses = new WorkspaceEventSourceImpl(ws);

        AssertJUnit.assertTrue(wses.containsWorkspacePreCommitListener("PRE_COMMIT_TEST_LISTENER2"));
        AssertJUnit.assertTrue(wses.containsWorkspaceDeleteListener(Person.CLASSID));
        AssertJUnit.assertTrue(wses.containsWorkspaceSaveListener(Person.CLASSID));
        AssertJUnit.assertTrue(wses.containsWorkspaceSaveListener(Employee.CLASSID));

        // The save goes through ws rather than through wses. The assertion therefore checks the
        // workspace's own save path, which sets a static flag on
        // WorkspaceEventUseCaseTests.SaveListenerImpl.
        Person aPerson = (Person) Factory.create(Person.CLASSID);
        ws.save(aPerson);
        AssertJUnit.assertTrue(WorkspaceEventUseCaseTests.SaveListenerImpl.hasSavePerformed());
        // The flag is static and outlives this test, so it is cleared here to keep other tests
        // from seeing a stale true.
        WorkspaceEventUseCaseTests.SaveListenerImpl.resetFlags();
    }

    /**
     * Uses the workspace's own event source instead of a new implementation. Each listener present
     * from the start must be removable by name or class id, with remove returning true.
     */
    @Test
    public void testCanDeleteConfiguredListeners() {

        Workspace ws = Factory.createWorkspace();
        WorkspaceEventSource wses = ws.getWorkspaceEventSource();

        AssertJUnit.assertTrue(wses.removeWorkspacePreCommitListener("PRE_COMMIT_TEST_LISTENER2"));
        // Removal by class id; the following contains checks confirm that nothing for that id
        // remains.
        AssertJUnit.assertTrue(wses.removeWorkspaceDeleteListener(Person.CLASSID));
        AssertJUnit.assertTrue(wses.removeWorkspaceSaveListener(Person.CLASSID));
        AssertJUnit.assertTrue(wses.removeWorkspaceSaveListener(Employee.CLASSID));

        // After removal, every lookup for the same name or class id must report false.
        AssertJUnit.assertFalse(wses.containsWorkspacePreCommitListener("PRE_COMMIT_TEST_LISTENER2"));
        AssertJUnit.assertFalse(wses.containsWorkspaceDeleteListener(Person.CLASSID));
        AssertJUnit.assertFalse(wses.containsWorkspaceSaveListener(Person.CLASSID));
        AssertJUnit.assertFalse(wses.containsWorkspaceSaveListener(Employee.CLASSID));
     }
}
