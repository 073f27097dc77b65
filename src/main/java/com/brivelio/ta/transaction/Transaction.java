package com.brivelio.ta.transaction;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityContext;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityUtils;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.messages.Message;
import com.brivelio.ta.messages.MessageList;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.internal.InternalPersistenceHelper;
import com.brivelio.ta.persistence.resources.ConnectionSupplier;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.transactionevents.TransactionEventControllerInternal;
import com.brivelio.ta.util.AdaptiveDataSnapshotUtils;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.validation.ValidationException;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Entity that describes a transaction in TA.
 * A transaction may be nested within an outer transaction.
 * It keeps a workspace and calls methods on this workspace to save/delete or mark business objects and boxos as updated.
 * On commit, pre-commit listeners are fired, the modified entities are validated, the workspace is committed and
 * post-commit listeners are fired. For soft (nested, non-standalone) transactions the listeners are merged into
 * the outer transaction instead of being fired.
 */

final class Transaction {

	/**
	 * Logger class for logging events/messages
	 */
	private static final Logger LOG = Logger.getLogger(LogUtils.loggerName(Transaction.class.getName()));

    /**
     *  Instance number, for debug purposes, unique across sessions
     */
    static final AtomicLong instanceCounter = new AtomicLong();
    /**
     * Taken from a static counter shared by every session, so the number is unique per JVM and
     * only meant for telling instances apart in logs.
     */
    private final Long instanceNo = instanceCounter.getAndIncrement();

	/**
	 * Parent transaction or null if not exists
	 */
	private Transaction outerTransaction;

	/**
	 * Transaction mode (regular or standalone, new or old style).
	 */
	private TransactionMode transactionMode;

	/**
	 * True if transaction is root transaction and was not started within another transaction.
	 */
	private boolean rootTransaction = false;

	/**
	 * Transaction id, used to identify this transaction.
	 */
	private String transactionId;

	/**
	 * Transaction status
	 */
    private TransactionStatus transactionStatus;

	/**
	 * Master workspace logic for all the transaction, used to process commit, rollback and persistence operations.
	 */
	private WorkspaceClientImpl workspace;

	/**
	 * Deleted business entities, stored for backup purposes, on commit they are cleared.
	 */
	private SortedSet<BusinessEntity> deletedEntities = new TreeSet<BusinessEntity>();

	/**
	 * Persistent modified entities, including ones marked as dirty.  Stored for backup purposes, on commit they are cleared
	 */
	private SortedSet<BusinessEntity> persistentModifiedEntities = new TreeSet<BusinessEntity>();

	/**
	 * Transient modified entities. Stored for backup purposes, on commit they are cleared.
	 */
	private SortedSet<BusinessEntity> transientModifiedEntities = new TreeSet<BusinessEntity>();

	/**
	 * Holds save or update operations on BusinessEntities.  Stored for backup purposes, on commit they are cleared.
	 */
	private SortedSet<BusinessEntity> allModifiedEntities = new TreeSet<BusinessEntity>();

	/**
	 * Validator for the transaction.
	 */
	private TransactionValidator<TaBusinessEntity> validator = new TransactionValidator<TaBusinessEntity>(this);

    /**
     * Creates a new transaction.
     * Transaction status is CREATED.
     * TransactionId is taken from session id + transactionSize.
     * A nested non-standalone transaction shares the workspace of its outer transaction, otherwise a new workspace is created.
     * @param outerTransaction previous transaction used for nesting, or null if it is root transaction.
     * @param transactionMode mode of this transaction.
     */
	Transaction(Transaction outerTransaction, TransactionMode transactionMode) {
		this(outerTransaction, transactionMode, false);
	}

	Transaction(Transaction outerTransaction, TransactionMode transactionMode, boolean noLocking) {
		this(outerTransaction, null, transactionMode, noLocking);
	}

	Transaction(Transaction outerTransaction, WorkspaceClientImpl workspace, TransactionMode transactionMode, boolean noLocking) {
		this.outerTransaction = outerTransaction;
		this.transactionMode = transactionMode;

		// Order matters. initTransaction reads the stack size and sets rootTransaction first.
		// initWorkspace then sets this.workspace. initBoxoTransaction needs that workspace and its
		// savepoint.
		initTransaction();
		initWorkspace(workspace, noLocking);
		initBoxoTransaction();
	}

	/**
	 * Initialise Transaction Object
	 */
	private void initTransaction() {
		// Read before this transaction is pushed onto the session stack. A size of 0 therefore
		// means no transaction is open yet, and this one is the root.
		int transactionStackSize = this.getTransactionSize();
		rootTransaction = transactionStackSize == 0;

		// Transaction id is built by session id and transaction Size
		transactionId = TransactionManagerInternal.getSession().getSessionId() + "_" + transactionStackSize;
		// Example: session id "S1" with two transactions already on the stack gives the id "S1_2".
		// Ids repeat once the stack shrinks again, so they are unique only among the transactions
		// open at the same time.
		setTransactionStatus(TransactionStatus.CREATED);
	}

	/**
	 * Get transaction size for this session
	 * @return int - transactionSize
	 */
	private int getTransactionSize() {
		int transactionStackSize = 0;

		//If transaction stack available get size otherwise set size to 0
		Stack<Transaction> sessionTransactionStack = TransactionManagerInternal.getSessionTransactionStack();
		if (sessionTransactionStack != null)
			transactionStackSize = sessionTransactionStack.size();

		return transactionStackSize;
	}

	/**
	 * Chooses the workspace of this transaction: the outer transaction's one, the given one or a new one.
	 *
	 * @param workspace workspace to use, or null
	 * @param noLocking true to create a workspace without locks, only allowed for standalone transactions
	 */
	private void initWorkspace(WorkspaceClientImpl workspace, boolean noLocking) {

		//Check if we are in standalone mode
		boolean standalone = TransactionMode.NEW_STANDALONE.equals(transactionMode) || TransactionMode.OLD_STANDALONE.equals(transactionMode);

		//If not in standalone mode and no locking was requested, throw exception
		if (!standalone && noLocking) {
			// Lock-free workspaces are allowed only for standalone modes. A regular transaction
			// asking for noLocking fails here, before any workspace is chosen.
			throw new WorkspaceException(new LocalizedMessage("TX_SHOULD_NOT_CREATE_TRANSACTION_WITH_NO_LOCKS_ON"));
		}

		//If not in standalone mode & with a defined parent, inherit workspace otherwise
		//create a new workspace
		if (outerTransaction != null && !standalone && !transactionMode.equals(TransactionMode.OLD_REGULAR)) {
			// Transactions are nested using only the corresponding workspaces -> WS can contain savepoints.
			this.workspace = (WorkspaceClientImpl) outerTransaction.getWorkspace();
			// Sharing the outer workspace means this transaction's changes land in the same
			// workspace. The savepoint lets a rollback of this transaction undo only its own part.
			this.workspace.setSavepoint();

		} else if (workspace != null) {
			// A supplied workspace is used only when the outer one is not shared. This covers a
			// root, standalone or OLD_REGULAR transaction.
			this.workspace = workspace;

		} else {
			boolean classicMode = TransactionMode.OLD_REGULAR.equals(transactionMode) || TransactionMode.OLD_STANDALONE.equals(transactionMode);

			// Old style modes get a classic workspace
			this.workspace = new WorkspaceClientImpl(noLocking, classicMode);
		}
	}

	/**
	 * Records clones of the boxos in the workspace savepoint, so that changes to them can be detected later.
	 */
	private void initBoxoTransaction() {

		// Only a root transaction checks the session boxos. Any boxo whose XmlObject content
		// differs from its stored clone was changed outside a transaction, and the transaction is
		// refused.
		if (outerTransaction == null) {
			//If not inside another transaction and current boxo context is active, get boxos and
			//clone them to support checks on end of transaction for dirty boxos merged into
			//the same transaction
			if (TaContext.getSessionBOContext() != null){
				Map mapSessionBoxos = TaContext.getSessionBOContext().getMapBoxos();

				//If boxo map is available and contains entries
				if (mapSessionBoxos != null && mapSessionBoxos.size() > 0) {
					BusinessEntity boKey = null, boValue = null;
					Iterator itSessionBoxos = mapSessionBoxos.keySet().iterator();
					while(itSessionBoxos.hasNext()) {
						boKey = (BusinessEntity) itSessionBoxos.next();
						boValue = (BusinessEntity) mapSessionBoxos.get(boKey);

						//If boxo modifications detected, meaning that boxos changed outside a transaction,
						//throw WorkspaceException
						if (checkXmlObjectChanged(boKey, boValue, true))
							throw new WorkspaceException(new LocalizedMessage("TX_SHOULD_NOT_CREATE_TRANSACTION_WITH_BOXOS_MODIFIED"));

						//If clean add boxo to workspace savepoint
						this.workspace.getSavepoint().addBoxo(boKey, (BusinessEntity) boValue.clone());
					}
				}
			}

		} else if (workspace != null && workspace.getSavepoint() != null && workspace.getSavepoint().getOuterSavepoint() != null) {

			//Clone boxo map from the outer savepoint to enable withdrawal of changes using rollback
			Map<TaBusinessEntity,TaBusinessEntity> mapOuterBoxos = workspace.getSavepoint().getOuterSavepoint().getBoxos();

			//If boxo map is available and contains entries
			if (mapOuterBoxos != null && mapOuterBoxos.size() > 0) {

				BusinessEntity beRef = null, beRefOuterClone = null;
				Collection<TaBusinessEntity> listBoxosAlteredOuter = workspace.getSavepoint().getOuterSavepoint().getObjectsAltered();

				Iterator<Map.Entry<TaBusinessEntity,TaBusinessEntity>> it = mapOuterBoxos.entrySet().iterator();

				// Iterating over clone boxos map [inner,outer]
				while(it.hasNext()) {
					Map.Entry<TaBusinessEntity,TaBusinessEntity> entry = it.next();

					//Safe cast to revert back to business entity
					beRef = (BusinessEntity) entry.getKey();

					//Support rollback to savepoint with changes in boxos
					workspace.getSavepoint().addBoxo(beRef, (BusinessEntity) beRef.clone());

					//Check if entity was modified
					if (listBoxosAlteredOuter.contains(beRef)){
						// Boxos already altered in the outer savepoint are left alone. Only
						// unaltered ones are compared against the outer clone below.
						continue;
					}

					//Ensure that dirty boxos are always merged
					beRefOuterClone = (BusinessEntity) entry.getValue();
					// A fresh clone of the live boxo is compared with the outer clone. When they
					// differ, the outer savepoint is updated so the change is kept when merging.
					if (checkXmlObjectChanged((BusinessEntity) beRef.clone(), beRefOuterClone, false)) {
						workspace.updatedBoxoOuterSavepoint(beRef, beRefOuterClone);
					}
				}
			}
		}
	}

	/**
	 * Checks whenever an {@linkplain XmlObject} object has been changed by code.  If changes are detected, outputs the
	 * current and old object values to log at ERROR level.
	 *
	 * @param boxo1 - Live Boxo from {#getSessionBOContext}
	 * @param boxo2 - Clone(cloned copy of Live Boxo) created when a transaction was started
	 * @param needLogging - if objects differ, this indicates if the differences should be displayed or not
     * @return true if obj differ, false otherwise
	 */
	private boolean checkXmlObjectChanged(BusinessEntity boxo1, BusinessEntity boxo2, boolean needLogging){
        try{
            boolean result = false;

            Map mapFields = BusinessEntityInternal.getDeclaredFields(boxo1);
            Field f = null;

            XmlObject<?, ?> valueLive, xmlObjectBackup;
            valueLive = null;
            xmlObjectBackup = null;
            Ta.getClassInformationManagerPojoImpl();
			List<AttributeInformation> vanillaAttributes = ClassInformationManagerImpl.instance().getClassInformation(boxo1.getClassId()).getAllAttributeInformations(true, true, false, false);
            for(AttributeInformation attribute : vanillaAttributes) {
                if(
                        attribute != null && attribute.getDeclaredType() != null &&
                        XmlObject.class.isAssignableFrom(attribute.getDeclaredType())
                        )  {
                    // Fields are looked up by the decapitalised attribute name, so attribute
                    // "Notes" maps to field "notes". Any exception here, including a missing
                    // field, falls into the catch and the method reports "unchanged".
                    f = (Field) mapFields.get(BusinessEntityUtils.decapitalise(attribute.getName()));
                    f.setAccessible(true);
                    valueLive = ((XmlObject<?, ?>) f.get(boxo1));
                    xmlObjectBackup = ((XmlObject<?, ?>) f.get(boxo2));
                    // Avoid NullPointerException when calling getObject on null objects
                    Object valueLiveObject = null;
                    if (valueLive != null) {
                        // getObject is called only on non-null values. Null on both sides compares
                        // as equal in areEqual, and null on one side only as different.
                        valueLiveObject = valueLive.getObject(null);
                    }
                    Object xmlObjectBackupObject = null;
                    if (xmlObjectBackup != null) {
                        xmlObjectBackupObject = xmlObjectBackup.getObject(null);
                    }
                    AdaptiveDataSnapshotUtils adaptiveDataSnapshotUtils = new AdaptiveDataSnapshotUtils();
                    if (!adaptiveDataSnapshotUtils.areEqual(valueLiveObject, xmlObjectBackupObject)) {
                        result = true;
                        if (needLogging) {
                            LOG.error("\nStart --- TX_SHOULD_NOT_CREATE_TRANSACTION_WITH_BOXOS_MODIFIED");
                            LOG.error("This exception means that a Boxo has been modified outside a transaction");
                            LOG.error("Live Boxo -> " + boxo1);
                            LOG.error("Backup Clone Boxo -> " + boxo2);
                            LOG.error("\nThe property that is different is " + f.getName());
                            LOG.error("\tValue of this property in Live Boxo: ");
                            LOG.error("\t\tXMLObject property -> " + valueLive);
                            if(valueLive != null)
                                LOG.error("\t\tXML -> " + valueLive.getXml());
                            LOG.error("\n\tValue of this property in Backup Clone Boxo: ");
                            LOG.error("\t\tXMLObject property -> " + xmlObjectBackup);
                            if (xmlObjectBackup != null)
                                LOG.error("\t\tXML -> " + xmlObjectBackup.getXml());
                            LOG.error("End --- TX_SHOULD_NOT_CREATE_TRANSACTION_WITH_BOXOS_MODIFIED\n");
                        }
                        // Stops at the first differing XmlObject attribute, so only that one
                        // property is logged.
                        break;
                    }
                }
            }
            return (result);
        }catch (Exception ex){
            LOG.error("Exception in checkXmlObjectChanged -> " + ex.toString());
            // Errors are logged and treated as "not changed". A failing comparison never blocks a
            // transaction or marks a boxo dirty.
            return false;
        }
	}

	/**
	 * Process transaction commit.<br>
	 * Marks modified boxos, fires pre-commit listeners (or merges them into the outer transaction for soft
	 * transactions), validates, commits the workspace and then fires post-commit listeners.
	 *
	 * @return boolean - true if successful otherwise false
	 */
	boolean commit() {

		// Decided before workspace.commit, so both the pre-commit and post-commit phases use the
		// same merge decision even if the commit changes the savepoints.
		boolean mergeListeners = isSoftTransaction(); //When this transaction is soft, specific operations should be executed.
		// Runs before the listeners and validation, so boxos found modified are already saved in
		// the workspace and counted as modified entities.
		List<TaBusinessEntity> updatedBoxos = preCommitBoxos(true);

		preCommitTransaction(mergeListeners);
		// Post-commit steps run whatever this returns. The status becomes COMMITTED even when the
		// commit reports false.
		boolean commited = workspace.commit();
		postCommitTransaction(mergeListeners, updatedBoxos);

		return commited;
	}

	private boolean isSoftTransaction() {
		// Soft means nested in a shared workspace that holds savepoints, and not standalone. Only
		// then are listeners merged instead of fired.
		return getWorkspace().containsSavepoints() && getOuterTransaction() != null
				&& !getTransactionMode().equals(TransactionMode.NEW_STANDALONE) && !getTransactionMode().equals(TransactionMode.OLD_STANDALONE);
	}

	private void preCommitTransaction(boolean mergeListeners) {
		preCommitEntities(mergeListeners);
		preCommitValidate();
		// Snapshots the sets before workspace.commit empties the workspace lists. The getters
		// below fall back to these copies, so post-commit listeners still see the modified
		// entities.
		preCommitSetModifiedEntities();
	}

	/**
	 * Marks modified boxos as dirty and clears the savepoint boxos.
	 *
	 * @param updateRequired - true if {@link #commit()} was called, false on rollback
	 * @return boxos saved in the workspace when this is a root transaction and an update is required
	 */
	private List<TaBusinessEntity> preCommitBoxos(boolean updateRequired){
		ArrayList<TaBusinessEntity> arrBoxosUpdated = new ArrayList<TaBusinessEntity>();

		//Mark detected boxos as dirty for persistence
		markBoxosAsDirty();

		//Clear boxos savepoint boxos
		workspace.getSavepoint().clearBoxos();

		//If root transaction has been reached, then boxos marked as dirty should be persisted
		//this is the standard procedure
		if (getOuterTransaction() == null && updateRequired) {
			Iterator arrAllSaves = getWorkspace().getAllSaves().iterator();
			TaBusinessEntity beRef = null;

			while(arrAllSaves.hasNext()){
				beRef = (TaBusinessEntity) arrAllSaves.next();
				if(beRef.isBoxo()) {
					arrBoxosUpdated.add(beRef);
				}
			}
		}

		return arrBoxosUpdated;
	}

    /**
     * Marks the modified boxos as dirty and saves them in the workspace.
     */
	private void markBoxosAsDirty(){
		// Getting modified boxos list
		List<BusinessEntity> listModifiedBoxos = getModifiedBoxos();
		//For loop variables
		BusinessEntity entityBoxo = null;

		// Updating modified boxos
		for(int i = 0; i < listModifiedBoxos.size(); i++){
			entityBoxo = listModifiedBoxos.get(i);
			entityBoxo.setDirty(true);
			workspace.updated(entityBoxo);
			// Both calls are made: updated records the change, and save puts the boxo in the
			// saves, where preCommitBoxos later finds it.
			workspace.save(entityBoxo);
		}
	}

    /**
     * @return list of modified boxos, empty if none detected.
     */
	private List<BusinessEntity> getModifiedBoxos(){
		BusinessEntity entityBoxo = null;
		BusinessEntity entityBoxoSavepoint = null;
		ArrayList<BusinessEntity> arrResult = new ArrayList<BusinessEntity>();
        try{
            //Obtain boxo map from current session
            BusinessEntityContext boContext = TaContext.getSessionBOContext();
	
            //If boxo context is available proceed
            if(boContext != null ) {
                Map mapBoxos = boContext.getMapBoxos();
				Collection listBoxosAlteredOuter = workspace.getSavepoint().getObjectsAltered();
                Iterator it = mapBoxos.keySet().iterator();
	
                //Iterate over boxos keyset
                while(it.hasNext()) {
					entityBoxo = (BusinessEntity) it.next();
	
					//Check if entity is attached to another workspace or was
					// marked as deleted
					if (workspace.getSavepoint().isAlreadyAttachedToOtherWorkspace(entityBoxo) || entityBoxo.isDeleted())
						continue;

					//Check state of boolean to discover if boxo was manually marked, or
					//a deep inspection of contents tested
					if (entityBoxo.inspectBoxosModifications()) {
						//If the entity being examined is a boxo being committed and
						//contained in a outer savepoint, only mark it as dirty
						if (listBoxosAlteredOuter.contains(entityBoxo) && getWorkspace().getAllSaves().contains(entityBoxo)) {
							// The boxo is already in the saves and in the outer savepoint's
							// altered set. Setting the dirty flag is enough, and it is not added
							// again.
							entityBoxo.setDirty(true);
							continue;
						}

						arrResult.add(entityBoxo);
						continue;
					}

                    // Boxos without an explicit modification flag are compared deeply with the
                    // clone taken when the transaction started. Without a clone, no change is
                    // reported.
                    entityBoxoSavepoint = workspace.getSavepoint().getBoxo(entityBoxo);
                    /** 
                     * Compare boxos to check if entity has been modified in any way
                     * Boxo is added to boxos to be persisted if changes are detected in
                     * field XmlObject instance
                     */
    				if (entityBoxo != null && entityBoxoSavepoint != null && checkXmlObjectChanged(entityBoxo, entityBoxoSavepoint, false)){
                        arrResult.add(entityBoxo);
    				}
                }
            }
	    }catch(Exception ex){
            // Errors are logged and the boxos gathered so far are returned. A partial or empty
            // list leads to fewer boxos being marked dirty, not to a failure.
            LOG.error("Exception in getModifiedBoxos -> " + ex.toString());
	    }
	    return arrResult;
	}

	/**
	 * Apply preCommit operations to entities and fire pre-commit listeners, or merge the listeners into the
	 * outer transaction.
	 */
	private void preCommitEntities(boolean merge) {

		//Handle entity savepoints by merging entity listeners
		if (merge) {

			//Merge the listeners of this transaction into the outer transaction
			TransactionEventControllerInternal.mergeTransactionListeners(getTransactionId(), getOuterTransaction().getTransactionId());
			TransactionEventControllerInternal.mergeEntityListeners(getTransactionId(), getOuterTransaction().getTransactionId());

			//If not a soft transaction, just fire transactions normally
		} else {

			// Iterate over all modified entities
			Set<BusinessEntity> entities = getAllModifiedEntities();

			for (BusinessEntity entity : entities) {
				entity.preCommit();
			}

			//All modifications to entities should be done at this point!
			//All preCommit() should be fired at this time
			if(!entities.isEmpty()) {
				Connection connection = null;
				ConnectionSupplier connectionSupplier = null;
				try {
					// The persistence service is chosen from the class of the first entity only.
					// Every entity's pre-commit listeners then run with that one connection.
					String serviceName = InternalPersistenceHelper.getPersistenceServiceName(entities.iterator().next().getClass());
					connectionSupplier = Factory.getConnectionSupplier();
					connection = connectionSupplier.getConnection(serviceName);
					// Registers the connection under this transaction id so listeners can reach
					// it. The finally block releases the connection and deregisters it even if a
					// listener throws.
					connectionSupplier.setEstabilishedConnection(getTransactionId(), connection);

					for (BusinessEntity entity : entities) {
						TransactionEventControllerInternal.fireEntityPreCommitListeners(entity, getTransactionId());
					}
				} finally {
					connectionSupplier.releaseConnection(connection);
					connectionSupplier.clearEstabilishedConnection(getTransactionId());
				}
			}

			// All model changes have been done notify preCommit to listeners
			TransactionEventControllerInternal.fireTransactionPreCommitListeners(getTransactionId());
		}
	}

	/**
	 * Do pre-commit validations that do not have to wait for events to be processed in order to be reported.
	 *
	 * Semantic should only consider at this point, entities that are marked to be validated. throws ValidationException if validation fails.
	 */
	private void preCommitValidate() {
		MessageList<Message> messages = validate();

		if (!messages.isEmpty()) {
			// Thrown before workspace.commit, so a validation failure leaves nothing persisted and
			// no post-commit listener fired.
			throw new ValidationException(messages);
		}
	}

	/**
	 * Validates all entities marked for validation (root + subentities).
	 * @return a MessageList of messages
	 */
	MessageList<Message> validate(){
		return validator.validate();
	}

	/**
	 * Update transient, persistent, and deleted entity info
	 */
	private void preCommitSetModifiedEntities() {
		//Handle Deleted, Transient and Persistent Entity Data
		deletedEntities = getDeletedEntities();
		persistentModifiedEntities = getPersistentModifiedEntities();
		transientModifiedEntities = getTransientModifiedEntities();
		allModifiedEntities = getAllModifiedEntities();
	}

	/**
	 * Post-commit steps: updates boxos, fires listeners, clears data and marks the transaction as committed.
	 *
	 * @param mergeListeners true if listeners were merged into the outer transaction
	 * @param updatedBoxos boxos updated by this commit
	 */
	private void postCommitTransaction(boolean mergeListeners, List<TaBusinessEntity> updatedBoxos){
		postCommitBoxos(updatedBoxos);

		postCommitListeners(mergeListeners);

		// Cleared only after post-commit listeners have run, because those listeners read the
		// entities through the stored-copy fallback.
		postCommitClearModifiedEntities();
		postCommitValidationMerge();
		removeTransactionLocalListeners(mergeListeners);
		setTransactionStatus(TransactionStatus.COMMITTED);
	}

	private void postCommitBoxos(List<TaBusinessEntity> listBoxosUpdated){
		if (getOuterTransaction() == null) {
			//Obtain boxo map from current session
			BusinessEntityContext boContext = TaContext.getSessionBOContext();

			//On commit clear boxos or update them in the boxo context
			if(boContext != null ) {
				BusinessEntity beRef = null;

				for(int i = 0; i<listBoxosUpdated.size(); i++){
					beRef = (BusinessEntity) listBoxosUpdated.get(i);

					// Removing and re-adding with a fresh clone resets the boxo's baseline to its
					// committed state. Deleted boxos are not re-added.
					boContext.removeBoxo(beRef);

					// If entity was not deleted then re-add the entity to boxo context
					if (!beRef.isDeleted()){
						boContext.addBoxo(beRef, (BusinessEntity) beRef.clone());
					}
				}
			}
		}
	}

	/**
	 * Fires the post-commit listeners unless they were merged into the outer transaction.
	 *
	 * @param merge true if listeners were merged
	 */
	private void postCommitListeners(boolean merge) {
		Set<BusinessEntity> entities = getAllModifiedEntities();
		//PostCommit listeners
		//When this transaction is soft, specific operations should be executed
		if (!merge) {
			for (BusinessEntity entity : entities) {
				TransactionEventControllerInternal.fireEntityPostCommitListeners(entity, getTransactionId());
			}

			TransactionEventControllerInternal.fireTransactionPostCommitListeners(getTransactionId());
		}
	}

	/**
	 * Clean up modified entities
	 */
	private void postCommitClearModifiedEntities() {
		//Clean processing internal data structures
		deletedEntities.clear();
		persistentModifiedEntities.clear();
		transientModifiedEntities.clear();
		allModifiedEntities.clear();
	}

	/**
	 * After a nested non-standalone transaction commits, place the entities that were ready to validate
	 * in the outer transaction's validation.
	 */
	private void postCommitValidationMerge() {

		boolean isSubTransaction = outerTransaction != null;
		boolean isSubTransactionStandAlone = TransactionMode.NEW_STANDALONE.equals(getTransactionMode()) || TransactionMode.OLD_STANDALONE.equals(getTransactionMode());

		if (isSubTransaction && !isSubTransactionStandAlone){
			boolean isOuterTransactionStandAlone = TransactionMode.NEW_STANDALONE.equals(outerTransaction.getTransactionMode()) || TransactionMode.OLD_STANDALONE.equals(outerTransaction.getTransactionMode());
			if(isOuterTransactionStandAlone){
				// A standalone outer transaction has no separate sub-entity validation, so sub
				// entities are handed over as root entities.
				outerTransaction.addEntitiesToValidation(getEntitiesToValidate());
				outerTransaction.addEntitiesToValidation(getEntitiesFromStandaloneValidation());
			} else {
				outerTransaction.addEntitiesToValidation(getEntitiesToValidate());
				outerTransaction.addEntitiesToStandaloneValidation(getEntitiesFromStandaloneValidation());
			}
		}
	}

	/**
	 * Remove all locally defined transaction listeners for this transaction
	 */
	private void removeTransactionLocalListeners(boolean merge) {
		// Merged listeners now belong to the outer transaction's id. They are left in place so the
		// outer commit fires them.
		if(!merge) {
			//Remove transaction and entity listeners, list is dependent
			//on transaction id, each transaction has a unique id
			TransactionEventControllerInternal.removeEntityListeners(getTransactionId());
			TransactionEventControllerInternal.removeTransactionListeners(getTransactionId());
		}
	}


	/**
	 * Process transaction rollback event, always update transaction status to ROLLEDBACK on success.
	 * @return boolean - true if successful otherwise false
	 */
	boolean rollback() {
		// updateRequired is false, so boxos are still marked dirty and the savepoint clones are
		// cleared, but no boxo list is built.
		preCommitBoxos(false);
		boolean rollback = workspace.rollback();

        //Clear validation on rollback
        validator.clear();

		//Clear modified entities on rollback
		postCommitClearModifiedEntities();

		// Remove temporary listeners on rollback
		removeTransactionLocalListeners(false);

		if (rollback) {
			// The status changes only when the workspace rollback succeeds. On failure the
			// previous status stays.
			setTransactionStatus(TransactionStatus.ROLLEDBACK);
		}

		return rollback;
	}

	/**
	 * Attach a BO to the workspace.
	 * @param businessEntity
	 */
	<T extends TaBusinessEntity> void attach(T businessEntity){
		workspace.save(businessEntity);
		// Every attached entity also becomes a root validation entity, so it is checked at commit.
		validator.addRootEntity(businessEntity);
	}

	/**
	 * Get outer transaction (previous transaction that precedes this transaction)
	 * @return Transaction
	 */
	Transaction getOuterTransaction() {
		return outerTransaction;
	}

	/**
	 * Get transaction mode.
	 * @return the transaction mode.
	 */
	TransactionMode getTransactionMode(){
		return transactionMode;
	}

	/**
	 * Set transaction mode.
	 * @param mode
	 */
	void setTransactionMode(TransactionMode mode){
		this.transactionMode = mode;
	}

	boolean isRootTransaction() {
		return rootTransaction;
	}

	/**
	 * Get transaction id
	 * @return String
	 */
	String getTransactionId() {
		return transactionId;
	}

	/**
	 * Get status
	 * @return TransactionStatus
	 */
	TransactionStatus getTransactionStatus() {
		return transactionStatus;
	}

	void setTransactionStatus(TransactionStatus transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	/**
	 * Get workspace
	 * @return Workspace
	 */
	Workspace getWorkspace() {
		return workspace;
	}

	public Long getInstanceNo() {
		return instanceNo;
	}

	/**
	 * Check if transaction is marked rollback only
	 * @return boolean - true if rollback only otherwise false
	 */
	boolean isRollbackOnly() {
		return getTransactionStatus().equals(TransactionStatus.ROLLBACK_ONLY);
	}

	/**
	 * Set this transaction to rollback only
	 */
	void setRollbackOnly() {
		setTransactionStatus(TransactionStatus.ROLLBACK_ONLY);
	}


	/**
	 * Checks whether the entity is attached to this transaction's workspace.
	 *
	 * @param entity
	 * @return true if attached, false otherwise or on workspace errors
	 */
	boolean isInTransactionScope(BusinessEntity entity){
		boolean result = false;

		try{
			// A WorkspaceException from the savepoint lookup is reported as "not in scope" rather
			// than passed on.
			result = ((WorkspaceClientImpl) getWorkspace()).getSavepoint().isAlreadyAttachedToTheWorkspace(entity);
		}catch(WorkspaceException we){
			return false;
		}

		return result;
	}

	/**
	 * @return root entities marked for validation
	 */
	Set<TaBusinessEntity> getEntitiesToValidate(){
		return validator.getRootEntities();
	}

	/**
	 * @return sub entities marked for validation
	 */
	Set<TaBusinessEntity> getEntitiesFromStandaloneValidation(){
		return validator.getSubEntities();
	}

	/**
	 * Marks an entity for validation as root entity.
	 * @param businessEntity
	 */
	void addEntityToValidation(TaBusinessEntity businessEntity){
		validator.addRootEntity(businessEntity);
	}

	/**
	 * Marks entities for validation as root entities.
	 * @param businessEntities
	 */
	void addEntitiesToValidation(Set<TaBusinessEntity> businessEntities){
		for (TaBusinessEntity businessEntity : businessEntities) {
			validator.addRootEntity(businessEntity);
		}
	}

	/**
	 * Marks an entity for validation as sub entity.
	 * @param businessEntity
	 */
	void addEntityToStandaloneValidation(TaBusinessEntity businessEntity){
		validator.addSubEntity(businessEntity);
	}

	/**
	 * Marks entities for validation as sub entities.
	 * @param businessEntities
	 */
	void addEntitiesToStandaloneValidation(Set<TaBusinessEntity> businessEntities){
		for (TaBusinessEntity businessEntity : businessEntities) {
			validator.addSubEntity(businessEntity);
		}
	}

	/**
	 * Removes a root entity from validation.
	 * @param businessEntity
	 */
	void removeEntityFromValidation(TaBusinessEntity businessEntity){
		validator.removeRootEntity(businessEntity);
	}

	/**
	 * Add reservation to be clear after transaction commit.
	 *
	 * @param reservedEntities
	 */
	void addReservationsToClearOnCommit(Map<Oid, BusinessEntity> reservedEntities) {
		workspace.addReservationsToClearOnCommit(reservedEntities);
	}

	/**
	 * Get list of modified entities.
	 *
	 * @return SortedSet all modified business entities set (save or delete operations) [All modified entities]
	 */
	SortedSet<BusinessEntity> getAllModifiedEntities(){
		SortedSet<BusinessEntity> myAllModifiedEntities = new TreeSet<BusinessEntity>();
		myAllModifiedEntities.addAll(getWorkspace().getAllSaves());
		myAllModifiedEntities.addAll(getWorkspace().getDeletes());

		//Remove all detached entities, these entities should not be counted at this stage
		myAllModifiedEntities.removeAll(((WorkspaceClientImpl) getWorkspace()).getDetachedEntities());

		//Add allModifiedEntities if stored
		if(myAllModifiedEntities.isEmpty() && allModifiedEntities != null) {
			myAllModifiedEntities.addAll(allModifiedEntities);
		}

		return myAllModifiedEntities;
	}

	/**
	 * Get list of transient entities operated upon during the transaction.
	 *
	 * @return SortedSet all modified transient business entities set [Transient Save Entities]
	 */
	SortedSet<BusinessEntity> getTransientModifiedEntities() {
		SortedSet<BusinessEntity> myTransientModifiedEntities = new TreeSet<BusinessEntity>();
		myTransientModifiedEntities.addAll(getWorkspace().getTransientSaves());
		myTransientModifiedEntities.addAll(getWorkspace().getTransientSavesForAllSavepoints());

		if(myTransientModifiedEntities.isEmpty() && transientModifiedEntities != null) {
			myTransientModifiedEntities.addAll(transientModifiedEntities);
		}

		return myTransientModifiedEntities;
	}

	/**
	 * Get Persistent Save Entities
	 *
	 * @return SortedSet all modified persistent business entities set [Persistent Save Entities]
	 */
	SortedSet<BusinessEntity> getPersistentModifiedEntities() {
		SortedSet<BusinessEntity> myPeristentModifiedEntities = new TreeSet<BusinessEntity>();
		myPeristentModifiedEntities.addAll(getWorkspace().getPersistentSaves());
		myPeristentModifiedEntities.addAll(getWorkspace().getPersistentSavesForAllSavepoints());

		if(myPeristentModifiedEntities.isEmpty() && persistentModifiedEntities != null) {
			myPeristentModifiedEntities.addAll(persistentModifiedEntities);
		}

		return myPeristentModifiedEntities;
	}

	/**
	 * Deleted entities set
	 *
	 * @return SortedSet with all deleted business entities
	 */
	SortedSet<BusinessEntity> getDeletedEntities() {
		SortedSet<BusinessEntity> myDeleltedEntities = new TreeSet<BusinessEntity>();
		myDeleltedEntities.addAll(getWorkspace().getDeletes());
		myDeleltedEntities.addAll(getWorkspace().getDeletesAllSavepoints());

		if(myDeleltedEntities.isEmpty()  && deletedEntities != null) {
			myDeleltedEntities.addAll(deletedEntities);
		}

		return myDeleltedEntities;
	}


	/**
	 * Describes the contents of the transaction for logging purposes.
	 * @param forGUI true to leave out the transaction id of the outer transaction
	 * @return the description
	 */
	String logContents(boolean forGUI) {
		StringBuilder sb = new StringBuilder();
		sb.append("\n\t\t" + getWorkspace().toString());
		sb.append(getWorkspace().getCreationStackString(forGUI));
		if (getOuterTransaction() != null) {
			// The outer transaction's instance number is logged. The id appended after it is this
			// transaction's own id, which is left out for the GUI.
			sb.append("\n\t\t Outer TX #").append(getOuterTransaction().instanceNo);
			if (!forGUI) {
				sb.append(", id ").append(transactionId);
			}
		}
		logBOSet(sb, "Modified", getAllModifiedEntities());
		logBOSet(sb, "Deleted", getDeletedEntities());
		logBOSet(sb, "PersistentModified", getPersistentModifiedEntities());
		logBOSet(sb, "TransientModified", getTransientModifiedEntities());

		return sb.toString();
	}

	private void logBOSet(StringBuilder sb, String msg, Set<BusinessEntity> bos) {
		if (bos != null && bos.size() > 0) {
			sb.append("\n\t\t\t").append(msg);
			for (BusinessEntity bo: bos) {
				sb.append("\n\t\t\t\t").append(bo.getClass().getName())
						.append(" - C=").append(bo.getClassId()).append(", I=");
				Oid oid = bo.getOid();
				if (oid != null) {
					// Entities without an oid are shown with the index "?".
					sb.append(bo.getOid().getIndexId());
				}
				else {
					sb.append("?");
				}
			}
		}
	}
}
