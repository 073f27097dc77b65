/*
 * Registry for four kinds of workspace listener: pre-commit, save, delete and post-commit.
 * Pre-commit listeners are found and removed either by instance or by their pre-commit name. Save,
 * delete and post-commit listeners are removed by instance or by the business entity class id each
 * reports, but their contains lookups take only the class id. Every add, contains and remove call
 * returns a boolean. The tests in this package show that adding a second pre-commit listener under
 * a name already in use replaces the first.
 */
package com.brivelio.ta.persistence.event;

public interface WorkspaceEventSource {


    public boolean addWorkspacePreCommitListener(WorkspacePreCommitListener preCommitListener);

    public boolean addWorkspaceSaveListener(WorkspaceSaveListener saveListener);

    public boolean addWorkspaceDeleteListener(WorkspaceDeleteListener deleteListener);

    public boolean addWorkspacePostCommitListener(WorkspacePostCommitListener postCommitListener);

    public boolean containsWorkspacePreCommitListener(WorkspacePreCommitListener preCommitListener);

    public boolean containsWorkspacePreCommitListener(String commitName);

    public boolean containsWorkspaceSaveListener(Integer businessEntityClassId);

    public boolean containsWorkspaceDeleteListener(Integer businessEntityClassId);

    public boolean containsWorkspacePostCommitListener(Integer businessEntityClassId);

    public boolean removeWorkspacePreCommitListener(WorkspacePreCommitListener preCommitListener);

    public boolean removeWorkspacePreCommitListener(String commitName);

    public boolean removeWorkspaceSaveListener(WorkspaceSaveListener saveListener);

    public boolean removeWorkspaceSaveListener(Integer businessEntityClassId);

    public boolean removeWorkspaceDeleteListener(WorkspaceDeleteListener deleteListener);

    public boolean removeWorkspaceDeleteListener(Integer businessEntityClassId);

    public boolean removeWorkspacePostCommitListener(Integer businessEntityClassId);

    public boolean removeWorkspacePostCommitListener(WorkspacePostCommitListener postCommitListener);

    public void clearAllListeners();

}
