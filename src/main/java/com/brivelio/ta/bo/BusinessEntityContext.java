package com.brivelio.ta.bo;

import com.brivelio.ta.kernel.TaContextException;

import java.util.List;
import java.util.Map;

/**
 * Interface BusinessEntityContext.
 * Context in which business entities are registered and tracked.
 * 
 */
public interface BusinessEntityContext {

    /**
     * Registers a BusinessEntity for a particular context.
     *
     * @param bo a {@link com.brivelio.ta.bo.BusinessEntity} object.
     * @exception BOException Thrown when a BO cannot be added.
     */
    void add(BusinessEntity bo) throws BOException;

    /**
     * Registers a TaBusinessEntity for a particular context.
     *
     * @param bo a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
     * @exception BOException Thrown when a BO cannot be added.
     */
	void add(TaBusinessEntity bo) throws BOException;

    /**
	 * <p>update.</p>
	 *
	 * @param bo a {@link com.brivelio.ta.bo.BusinessEntity} object.
	 * @return a boolean.
	 * @throws com.brivelio.ta.bo.BOException if any.
	 * @throws com.brivelio.ta.kernel.TaContextException if any.
	 */
	boolean update(BusinessEntity bo) throws BOException, TaContextException;

    /**
	 * <p>update.</p>
	 *
	 * @param bo a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
	 * @return a boolean.
	 * @throws com.brivelio.ta.bo.BOException if any.
	 * @throws com.brivelio.ta.kernel.TaContextException if any.
	 */
	boolean update(TaBusinessEntity bo) throws BOException, TaContextException;

    /**
     * Determines whether the specified BusinessEntity is stored in this context.
     *
     * @param bo a {@link com.brivelio.ta.bo.BusinessEntity} object.
     * @return true, if successful.
     */
    boolean contains(BusinessEntity bo);

    /**
     * Determines whether the specified TaBusinessEntity is stored in this context.
     *
     * @param bo a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
     * @return true, if successful.
     */
    boolean contains(TaBusinessEntity bo);

    /**
     * Determines whether the specified Oid is within this context.
     *
     * @param oid a {@link com.brivelio.ta.bo.Oid} object.
     * @return true, if successful.
     */
    boolean contains(Oid oid);

    /**
     * Returns the current list of BusinessEntity objects within this context.  This list is not transactionally guarded.
     *
     * @return a {@link java.util.List} object.
     * @throws com.brivelio.ta.kernel.TaContextException if any.
     * @throws com.brivelio.ta.bo.BOException if any.
     */
    List getObjects() throws TaContextException, BOException;

    /**
     * Returns the table anemic business entity in the ApplicationContext.
     *
     * @param oid a {@link com.brivelio.ta.bo.Oid} object.
     * @return a {@link com.brivelio.ta.bo.BusinessEntityRef} object.
     * @throws com.brivelio.ta.kernel.TaContextException if any.
     * @throws com.brivelio.ta.bo.BOException if any.
     */
    BusinessEntityRef getObject(Oid oid) throws TaContextException, BOException;

    /**
     * Returns all dirty objects being managed within a particular transaction
     * context.  When dirty objects are obtained, the following actions occur...
     * <ul>
     * <li>All Business Entity change objects are cleared from the persistence resource.</li>
     * <li>All entries in the identity map are discarded.</li>
     * </ul>
     * <p/>
     * The ordering of dirty objects is not guaranteed.
     *
     * @return a {@link java.util.List} object.
     * @throws com.brivelio.ta.kernel.TaContextException if any.
     * @throws com.brivelio.ta.bo.BOException if any.
     */
    List getDirtyObjects() throws TaContextException, BOException;

    /**
     * All application contexts are shared unless they are still in a workspace. 
     * Workspaces allow a TA user to create a context without automatically notifying 
     * the ContextManager. Once a context is placed in a workspace, a notifyUpdate
     * method plays the role of notifying the ContextManager. For a non-empty workspace, 
     * any new objects added as well as any objects updated in the workspace will remain 
     * uncommitted until a TaApplicationContextManager.notifyUpdate method call is issued.
     * Once the complete() or notifyUpdate() method is invoked, the ApplicationContext is 
     * placed into a list of shared contexts that may be searched by Line of Business extensions.
     * 
     * @return boolean
     */
    boolean isShared();

    /**
	 * <p>Setter for the field <code>memoryPolicy</code>.</p>
	 *
	 * @param policy a {@link com.brivelio.ta.bo.IMemoryPolicy} object.
	 */
	void setMemoryPolicy(IMemoryPolicy policy);
    
    /**
	 * <p>Getter for the field <code>memoryPolicy</code>.</p>
	 *
	 * @return a {@link com.brivelio.ta.bo.IMemoryPolicy} object.
	 */
	IMemoryPolicy getMemoryPolicy();

    /**
     * Verify that the current Application Context is a valid context to update (not empty and not shared).
     *
     * @return a boolean.
     */
    boolean containsValidWorkspaces();

    
    /**
     * This method add a new boxo element to the current map of boxos
     *
     * @param bo a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
     * @param boxo a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
     * @throws com.brivelio.ta.bo.BOException if any.
     */
    void addBoxo(TaBusinessEntity bo, TaBusinessEntity boxo) throws BOException;
    
    /**
     * This method determines whether the specified bo is contained within the current
     * map of boxos
     *
     * @param bo a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
     * @return a boolean.
     * @throws com.brivelio.ta.bo.BOException if any.
     */
    boolean containsBoxo(TaBusinessEntity bo) throws BOException;

    /**
     * This method removes the specified bo element from the map of boxos
     *
     * @param bo a {@link com.brivelio.ta.bo.TaBusinessEntity} object.
     * @throws com.brivelio.ta.bo.BOException if any.
     */
    void removeBoxo(TaBusinessEntity bo) throws BOException;
    
    /**
	 * <p>getMapBoxos.</p>
	 *
	 * @return a {@link java.util.Map} object.
	 */
	Map getMapBoxos();        
    
}
