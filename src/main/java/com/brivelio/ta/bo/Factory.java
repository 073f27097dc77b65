package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.classinformation.EnumAttributeInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Configuration;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.config.repository.ConfigEditor;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaEnumType;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.WithClauseQuery;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.internal.InternalEntityHelper;
import com.brivelio.ta.persistence.resources.ConnectionSupplier;
import com.brivelio.ta.persistence.resources.ContainerConnectionSupplierImpl;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectCheckedException;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectException;
import com.brivelio.ta.persistence.resources.QueryImpl;
import com.brivelio.ta.persistence.resources.TaConnectionSupplierImpl;
import com.brivelio.ta.persistence.resources.WorkspacePerSavepoint;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.services.ServicePropertyException;
import com.brivelio.ta.transaction.TransactionManagerInternal;
import com.brivelio.ta.transaction.WorkspaceClientProxy;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.types.TaBlobImpl;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Central point for business object (BO) creation. Used to create new instances
 * of business objects (BO). It is recommended that this class is used to
 * create BOs rather than calling their constructor.
 * This class is also used to create instances of {@code TaEnum}.
 * 
 * @see TaEnum
 * @see TaEnumType
 */
public class Factory {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Factory.class.getName()));

    static final String IMPL = "Impl";
    private final static String REF = "Ref";

    private static final List<Class<? extends TaBusinessEntity>> CHECKED_BOS = new ArrayList<>();

    /**
     * {@link ConnectionSupplier} instance for BO Factory. It is used for
     * obtaining new instances of connections via the configured
     * {@link ConnectionSupplier} implementation.
     */
    private static ConnectionSupplier connectionSupplier;

    /**
     * Workspace instance identified as active workspace.
     */
    private static Workspace activeWorkspace;

    private static final LoadingCache<Pair<String, String>, Optional<TaEnum<TaEnumType>>> enums;

    private static final int DEFAULT_ENUM_CACHE_SIZE = 100;

    private static final int ENUM_CACHE_SIZE;

    // Statically determine the cache size. If one is not specified, or a bad size
    // is specified we shall use the default size.
    static {
        // Read once when the class is loaded; changing the property afterwards has no effect on
        // the cache size.
        Property cacheSizeProperty = Config.getPropertyFromCategory("bo.factory.enum.cache", "size");
        int size = DEFAULT_ENUM_CACHE_SIZE;
        if (cacheSizeProperty != null) {
            try {
                // A non-integer value falls back to the default of 100. A value that parses is
                // used as is, so a negative size would reach CacheBuilder.maximumSize, which
                // rejects it.
                size = cacheSizeProperty.getInt();
            } catch (ConfigurationException ce) {
                LOGGER.error("Bad enum cache size specified, the value of the property "
                                     + "bo.factory.enum.cache.size is not an integer value, using default value ("
                                     + DEFAULT_ENUM_CACHE_SIZE + "). Property specified " + cacheSizeProperty);
            }
        }
        // This block must run before the cache block below, because that one reads
        // ENUM_CACHE_SIZE; static initialisers run in source order.
        ENUM_CACHE_SIZE = size;
    }

    // Initialises the enums loading cache.
    static {
        // The cache holds at most ENUM_CACHE_SIZE entries keyed by (domain name, instance name);
        // when full, older entries are evicted and reloaded on the next request.
        enums = CacheBuilder.newBuilder().maximumSize(ENUM_CACHE_SIZE)
                .build(new CacheLoader<Pair<String, String>, Optional<TaEnum<TaEnumType>>>() {

                    // CacheLoader may not return null, so a missing enum is stored as
                    // Optional.absent(). A lookup that found nothing is therefore cached too and
                    // is not retried until evicted.
                    public Optional<TaEnum<TaEnumType>> load(Pair<String, String> domainAndInstance) throws Exception {
                        return Optional.fromNullable(EntityHelper
                                                             .<TaEnumType>createEnum(domainAndInstance.getKey(),
                                                                                     domainAndInstance.getValue()));
                    }
                });
    }

    /**
     * Prevents accidental instantiation.
     */
    private Factory() {
        // Lest we try to instantiate Factory in our static methods.
        throw new InternalError();
    }

    /**
     * Creates an instance of the {@link Workspace} interface with a generic version
     * of workspace. Check the {@link Workspace} interface for more details about
     * the differences between workspace implementation.
     * 
     * @return {@link Workspace} instance implementation.
     * @see Workspace
     */
    public static Workspace createWorkspace() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createWorkspace()");
        }
        return createWorkspaceInternal(Boolean.FALSE.booleanValue());
    }

    /**
     * Creates an instance of the {@link Workspace} interface with the version of
     * {@code isWorkspacePerSavepoint}. Check the {@link Workspace} interface for
     * more details about the differences between workspace implementation.
     * 
     * @param isWorkspacePerSavepoint {@code true} to create a
     *        {@link WorkspacePerSavepoint}, otherwise a generic workspace is created
     * @return {@link Workspace} instance implementation.
     * @see Workspace
     */
    public static Workspace createWorkspace(final boolean isWorkspacePerSavepoint) {
        Workspace returnWs = null;
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createWorkspace(boolean isWorkspacePerSavepoint=" + isWorkspacePerSavepoint + ")");
        }
        if (isWorkspacePerSavepoint) {
            returnWs = new WorkspacePerSavepoint();
        } else {
            returnWs = createWorkspace();
        }
        return returnWs;
    }

    /**
     * Creates an instance of the {@link Workspace} interface with no locks placed
     * on read on commit. Check the {@link Workspace} interface for more details
     * about the differences between workspace implementation.
     * 
     * @return {@link Workspace} instance implementation.
     * @see Workspace
     */
    public static Workspace createWorkspaceNoReadOnCommitLocks() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createWorkspaceNoReadOnCommitLocks()");
        }
        return createWorkspaceInternal(Boolean.TRUE.booleanValue());
    }

    /**
     * noLocking is passed straight to createStandalone; the public entry points pass false for the
     * generic workspace and true for the no-read-on-commit-locks variant.
     */
    private static Workspace createWorkspaceInternal(final boolean noLocking) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createWorkspaceInternal()");
        }
        // Locking the session stack lock in order to ensure that the stack is not
        // changed when creating the standalone TA and asking for the
        // active transaction.
        synchronized (TransactionManagerInternal.getSessionTransactionStackLock()) {
            // Creating a standalone TA to isolate the workspaces before asking for
            // the transaction
            TransactionManagerInternal.createStandalone(noLocking);
            // The active transaction is fetched only after the standalone TA exists
            return new WorkspaceClientProxy(TransactionManagerInternal.getActiveTransaction());
        }
    }

    /**
     * Creates an instance of the <code>Query</code> interface. Check the
     * <code>Query</code> interface for details.
     * 
     * @param classID the class id for which the Query is to be created.
     * @param alias the alias used for the queried class.
     * @return Query instance implementation.
     * @see com.brivelio.ta.persistence.Query
     */
    @Deprecated
    public static <T extends TaBusinessEntity> Query<T> createQuery(final int classID, final String alias) {
        return QueryHelper.create(classID, alias, Boolean.TRUE);
    }

    /**
     * Creates an instance of the <code>Query</code> interface. Check the
     * <code>Query</code> interface for details.
     * 
     * @param clazz the business class (BusinessEntity) for which the Query is to be
     *            created.
     * @param alias the alias used for the queried class.
     * @return Query instance implementation.
     * @see com.brivelio.ta.persistence.Query
     */
    @Deprecated
    public static <T extends TaBusinessEntity> Query<T> createQuery(final Class<T> clazz, final String alias) {
        return QueryHelper.create(clazz, alias, Boolean.TRUE);
    }

    /**
     * Creates an instance of the <code>Query</code> interface. Check the
     * <code>Query</code> interface for details.
     * 
     * @param rel the BO attribute relationship of this side (see
     *            <code>BusinessEntity.getRel</code>) which is used to create a query
     *            for a relationship on the other side.
     * @param alias the alias used for the queried class.
     * @throws TaException for any errors in creating the query or any failures with
     *             running the query.
     * @see com.brivelio.ta.persistence.Query
     */
    public static <E extends TaBusinessEntity> Query<E> createQuery(final Rel<E> rel, final String alias)
            throws TaException { //NOSONAR
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createQuery(Rel rel.getName()=" + rel.getName() + ", String alias=" + alias + ")");
        }
        return QueryImpl.getQueryForRel(rel, alias);
    }

    /**
     * Creates an instance of the <code>Query</code> interface for a relationship on
     * the other side. Check the <code>Query</code> interface for details.
     * 
     * @param owner the owner object.
     * @param relInfo the relationship information (see
     *            <code>BusinessEntity.getRelInformation</code>) which is used to
     *            create a query for a relationship on the other side.
     * @param alias the alias used for the queried class.
     * 
     * @throws TaException for any errors in creating the query or any failures with
     *             running the query.
     * @see com.brivelio.ta.persistence.Query
     */
    public static <T extends TaBusinessEntity> Query<T> createQuery(final TaBusinessEntity owner,
            final RelInformation relInfo, final String alias) throws TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createQuery(BusinessEntity owner.oid=" + owner.getOid() + ", RelInformation relInfo=" + relInfo + ", String alias=" + alias + ")");
        }
        return QueryImpl.getQueryForRel(owner.getOid(), relInfo, alias);
    }

    /**
     * Creates an instance of the <code>Query</code> interface for a relationship on
     * the other side. Check the <code>Query</code> interface for details.
     * 
     * @param owner the owner object.
     * @param relNameThisSide the relationship name on this side.
     * @param alias the alias used for the queried class.
     * @throws TaException for any errors in creating the query or any failures with
     *             running the query.
     * @see com.brivelio.ta.persistence.Query
     */
    @Deprecated
    public static <T extends TaBusinessEntity> Query<T> createQuery(final TaBusinessEntity owner,
            final String relNameThisSide, final String alias) throws TaException {
        // The query created by the helper is set to overwrite objects already held in memory with
        // the values it reads.
        final Query query = QueryHelper.create(owner, alias, relNameThisSide);
        query.setOverwriteExistingObjects(Boolean.TRUE);
        return query;
    }

    /**
     * Returns an instance of the <code>BusinessEntity</code> interface with BO
     * attribute values and relationships populated.
     * 
     * @param oid unique identitfier of the object
     * @return Object instance implementation, <code>Null</code> if not found.
     * @see com.brivelio.ta.persistence.Query
     */
    @Deprecated
    public static <T extends TaBusinessEntity> T getObjectInMemory(final Oid oid)
            throws BOException, TaContextException {
        // Searches the shared BO context as well and raises an exception when a transient object
        // is not found.
        return Factory.<T>getObjectInMemory(oid, true);
    }

    /**
     * Returns an instance of the <code>BusinessEntity</code> interface with BO
     * attribute values and relationships populated.
     * 
     * @param oid unique identitfier of the object
     * @param checkInSharedBoc whether the shared BO context is searched as well
     * @return Object instance implementation, <code>Null</code> if not found.
     * @see com.brivelio.ta.persistence.Query
     */
    @Deprecated
    public static <T extends TaBusinessEntity> T getObjectInMemory(final Oid oid, final boolean checkInSharedBoc)
            throws BOException, TaContextException {
        return Factory.<T>getObjectInMemory(oid, checkInSharedBoc, true);
    }

    /**
     * Returns an instance of the <code>BusinessEntity</code> interface with BO
     * attribute values and relationships populated.
     * 
     * @param oid unique identitfier of the object
     * @param checkInSharedBoc whether the shared BO context is searched as well
     * @param exceptionIfTransientNotFound whether a missing transient object raises
     *            an exception
     * @return Object instance implementation, <code>Null</code> if not found.
     * @see com.brivelio.ta.persistence.Query
     */
    @Deprecated
    public static <T extends TaBusinessEntity> T getObjectInMemory(final Oid oid, final boolean checkInSharedBoc,
            final boolean exceptionIfTransientNotFound) throws BOException, TaContextException {
        return InternalEntityHelper.<T>find(oid, checkInSharedBoc, exceptionIfTransientNotFound);
    }

    /**
     * Returns an instance of the <code>BusinessEntity</code> interface with BO
     * attribute values and relationships populated.
     * 
     * @param oid unique identitfier of the object
     * @return Object instance implementation with populated attributes and
     *         relationships, <code>Null</code> if not found.
     * @see com.brivelio.ta.persistence.Query
     */
    @Deprecated
    public static <T extends TaBusinessEntity> T getObject(final Oid oid) throws BOException, TaContextException {
        return EntityHelper.<T>find(oid);
    }

    /**
     * Creates an instance of the <code>BusinessEntity</code> interface without
     * performing a persistence operation. This is equivalent to calling new operator
     * on a Java BO class. Preferably use this method so that implementation is not
     * dependent on constructor. Users should populate all the attributes being used
     * and not rely on any default attribute values of a BO.
     * 
     * @param classId uniquely identifying the class implementation under
     *        consideration.
     * @return instance implementation.
     * @throws BOException for any errors in creating instances of Impl and/or Ref
     *             classes.
     */
    public static <T extends TaBusinessEntity> T create(final int classId) throws BOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>create(int classId=" + classId + ")");
        }
        // Resolves the generated class from the package and class name. If that class is not an
        // entity, the class name plus "Ref" is used instead.
        Class boCls = Factory.getClassImplMap(classId);
        // If the class is not of type 'Entity', fall back to its Ref class
        if (!ClassResolver.isEntity(boCls)) {
            boCls = Factory.getClassMap(classId);
        }

        // Instantiate through the no-args constructor
        TaBusinessEntity boRef = null;
        try {
            final Constructor noArgsConstructor = boCls.getDeclaredConstructor();
            noArgsConstructor.setAccessible(true);
            boRef = (TaBusinessEntity) noArgsConstructor.newInstance();
            try {
                // CHECKED_BOS is a plain static ArrayList guarded by its own lock;
                // contains followed by add keeps each class only once.
                synchronized (CHECKED_BOS) {
                    if (!CHECKED_BOS.contains(boCls)) {
                        CHECKED_BOS.add(boCls);
                    }
                }
                //check class information for boxo flag
                checkIfBoxo((BusinessEntity) boRef);
            } catch (ArrayIndexOutOfBoundsException iobe) { // ignored
            }
        } catch (InstantiationException e) {// required because newInstance throws this
            final Object[] info = new Object[2];
            info[0] = new Integer(classId);
            info[1] = boCls;
            throw new BOException(e, new LocalizedMessage("BO_INSTANTIATION_EXCEPTION", info));
        } catch (IllegalAccessException e) {// required because newInstance throws this
            final Object[] info = new Object[2];
            info[0] = new Integer(classId);
            info[1] = boCls;
            throw new BOException(e, new LocalizedMessage("BO_ILLEGALACCESS_EXCEPTION", info));
        } catch (InvocationTargetException e) {// required because newInstance throws this
            final Object[] info = new Object[2];
            info[0] = new Integer(classId);
            info[1] = boCls;
            throw new BOException(e, new LocalizedMessage("BO_INVOCATIONTARGET_EXCEPTION", info));
        } catch (NoSuchMethodException e) {// required because getDeclaredConstructor throws this
            final Object[] info = new Object[2];
            info[0] = new Integer(classId);
            info[1] = boCls;
            throw new BOException(e, new LocalizedMessage("BO_NOSUCHMETHOD_EXCEPTION", info));
        }
        return (T) boRef;
    }

    /**
     * Creates an instance of the Object according to the unique id object parameter
     * of the object to be created.
     * 
     * @param oid - unique identifier of the object to be created
     * @return instance implementation.
     * @throws BOException for any errors in creating instances of Impl and/or Ref
     *             classes.
     */
    public static <T extends TaBusinessEntity> T create(final Oid oid) throws TaException, TaContextException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>create(Oid oid=" + oid + ")");
        }
        // Despite the name, this does not create a new object; it delegates to getObject and may
        // return null when the object is not found.
        return Factory.<T>getObject(oid);
    }

    /**
     * Creates an instance of <code>Ref</code> of the type of class passed as a
     * parameter. This is equivalent to calling new operator on a Java BO class.
     * Preferably use this method so that implementation is not dependent on
     * constructor.
     * 
     * @param type of class implementation under consideration.
     * @return instance implementation.
     * @throws BOException for any errors in creating instances of Impl and/or Ref
     *             classes.
     */
    public static <T extends TaBusinessEntity> T create(final Class<T> type) throws TaException, TaContextException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>create(Class t=" + type + ")");
        }
        // Instantiate through the no-args constructor
        TaBusinessEntity boRef = null;
        Class boRefCls = null;
        try {
            String boClassName = null;
            // A BusinessEntity class is instantiated directly, any other type
            // through its Ref class.
            if (BusinessEntity.class.isAssignableFrom(type)) {
                boClassName = type.getName();
            } else {
                boClassName = Factory.getBoRefClassName(type);
            }
            boRefCls = Class.forName(boClassName);
            final Constructor noArgsConstructor = boRefCls.getDeclaredConstructor();
            noArgsConstructor.setAccessible(true);
            boRef = (TaBusinessEntity) noArgsConstructor.newInstance();
            try {
                synchronized (CHECKED_BOS) {
                    if (!CHECKED_BOS.contains(boRefCls)) {
                        CHECKED_BOS.add(boRefCls);
                    }
                }
                //check class information for boxo flag
                checkIfBoxo((BusinessEntity) boRef);
            } catch (ArrayIndexOutOfBoundsException iobe) { // ignored
            }
        } catch (InstantiationException e) {// required because newInstance throws this
            final Object[] info = new Object[2];
            info[0] = type.getName();
            info[1] = boRefCls;
            throw new BOException(e, new LocalizedMessage("BO_INSTANTIATION_EXCEPTION", info));
        } catch (IllegalAccessException e) {// required because newInstance throws this
            final Object[] info = new Object[2];
            info[0] = type.getName();
            info[1] = boRefCls;
            throw new BOException(e, new LocalizedMessage("BO_ILLEGALACCESS_EXCEPTION", info));
        } catch (InvocationTargetException e) {// required because newInstance throws this
            final Object[] info = new Object[2];
            info[0] = type.getName();
            info[1] = boRefCls;
            throw new BOException(e, new LocalizedMessage("BO_INVOCATIONTARGET_EXCEPTION", info));
        } catch (NoSuchMethodException e) {// required because getDeclaredConstructor throws this
            final Object[] info = new Object[2];
            info[0] = type.getName();
            info[1] = boRefCls;
            throw new BOException(e, new LocalizedMessage("BO_NOSUCHMETHOD_EXCEPTION", info));
        } catch (ClassNotFoundException e) {// required because Class.forName throws this
            final Object[] info = new Object[2];
            info[0] = type.getName();
            info[1] = boRefCls;
            throw new BOException(e, new LocalizedMessage("BO_INSTANTIATION_EXCEPTION", info));
        }
        return (T) boRef;
    }

    /**
     * Changes the management classification from the passed instance of
     * BusinessEntity into a dynamicly managed one.
     * 
     * @param be the BusinessEntity to manage
     * @return - BusinessEntity in a dynamicly managed state
     * @throws BOException for any errors in creating instances of Impl and/or Ref
     *             classes.
     */
    public static <T extends TaBusinessEntity> T manage(final TaBusinessEntity be) throws TaException, TaContextException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>create(Class t=" + be.getClass() + ")");
        }
        TaBusinessEntity boRef = null;
        Class boRefCls = null;
        try {
            String boClassName = null;
            boClassName = be.getClass().getName();
            boRefCls = Class.forName(boClassName);

            // No new instance is made. The passed object is returned as is, after its class is
            // added to CHECKED_BOS.
            boRef = be;

            try {
                // As in create, the contains check keeps each class only once.
                synchronized (CHECKED_BOS) {
                    if (!CHECKED_BOS.contains(boRefCls)) {
                        CHECKED_BOS.add(boRefCls);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException iobe) { // ignored
            }
        } catch (ClassNotFoundException e) {// required because Class.forName throws this
            final Object[] info = new Object[2];
            info[0] = be.getClass().getName();
            info[1] = boRefCls;
            throw new BOException(e, new LocalizedMessage("BO_INSTANTIATION_EXCEPTION", info));
        }
        return (T) boRef;
    }

    /**
     * Gets the Active workspace. If one doesn't exist it creates one.
     * 
     * @return Workspace The active workspace.
     */
    public static Workspace getActiveWorkspace() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getActiveWorkspace()");
        }
        // Lazily created without synchronisation, so two threads calling at once can each create a
        // workspace and one of them is lost.
        if (Factory.activeWorkspace == null) {
            Factory.activeWorkspace = Factory.createWorkspace();
        }
        return Factory.activeWorkspace;
    }

    /**
     * Reads the instance of the <code>BusinessEntity</code> interface with BO
     * attribute values and relationships populated.
     * 
     * @param oid unique identitfier of the object
     * @return Object instance implementation with populated attributes and
     *         relationships.
     * @throws NoSuchPersistentObjectCheckedException if the object does not exist
     * @see com.brivelio.ta.persistence.Query
     */
    public static <T extends TaBusinessEntity> T read(final Oid oid) throws NoSuchPersistentObjectCheckedException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>read(Oid oid=" + oid + ")");
        }
        TaBusinessEntity bo = null;
        try {
            bo = Factory.<T>create(oid);
            // Reads the object through Workspace. A missing row surfaces as the unchecked
            // NoSuchPersistentObjectException, which is converted to the checked variant declared
            // by this method.
            Workspace.read(bo);
            return (T) bo;
        } catch (NoSuchPersistentObjectException ex) {
            throw new NoSuchPersistentObjectCheckedException(ex, new LocalizedMessage("PERS_OBJECT_NONEXISTENT", oid));
        }
    }

    /**
     * Synchronized so the configured supplier is chosen only once. After that,
     * setConnectionSupplier, which is not synchronized, can replace it at any time.
     */
    public static synchronized ConnectionSupplier getConnectionSupplier() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">> getConnectionSupplier()");
        }
        if (connectionSupplier == null) {
            // Use the TA connection supplier if it is configured as such,
            // otherwise the container connection supplier.
            final Configuration config = ConfigEditor.getInstance();
            final Category appCat = config.getApplicationCategory("ContainerServerConfig");
            // The TA supplier is used only when the category exists and its ConnectionSupplier
            // property equals "TA", ignoring case. If the category exists but the property is
            // missing, the code fails with a NullPointerException.
            if (appCat != null
                    && appCat.getProperty("ConnectionSupplier").getString().equalsIgnoreCase("TA")) {
                Factory.connectionSupplier = TaConnectionSupplierImpl.getInstance();
            } else {
                Factory.connectionSupplier = ContainerConnectionSupplierImpl.getInstance();
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< connection supplier returned: " + connectionSupplier.getClass());
        }
        return Factory.connectionSupplier;
    }

    public static void setConnectionSupplier(final ConnectionSupplier cs) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>setConnectionSupplier(ConnectionSupplier cs.getClass()=" + cs.getClass() + ")");
        }
        Factory.connectionSupplier = cs;
    }

    /**
     * Method creates, or returns a simple BO cached in the session. A BO found in
     * the shared context is cloned to the session cache.
     */
    public static <T extends TaBusinessEntity> T createInSessionBOContext(final Oid oid) throws TaException,
            TaContextException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createInSessionBOContext(Oid oid=" + oid + ")");
        }
        //Look up the instance in memory, including the shared context
        TaBusinessEntity bo = Factory.getObjectInMemory(oid, true);
        //if bo is shared then clone to session cache
        if (bo != null && ((BusinessEntity) bo).getBoImpl().getOwnerBoContext().isShared()) {
            Factory.getBusinessEntityManager().cloneToSessionCache(((BusinessEntity) bo).getBoImpl().ref());
        }
        // Only when the object is in neither the session nor the shared context is a new BO
        // created in the session BO context.
        if (bo == null) {
            // ok so its not in memory
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("--createInSessionBOContext(" + oid + ") - creating new BO in session BOC");
            }

            bo = InternalEntityHelper.createBusinessEntity(oid);
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<createInSessionBOContext(" + oid + ") - returning BO:" + Ta.LS + bo + Ta.LS);
        }
        return (T) bo;
    }

    /**
     * This method creates an instance of {@code TaEnum} from the enum domain name
     * and instance name within the given class.
     * 
     * @param domainName the enum domain name, spaces are ignored
     * @param instanceName the enum instance name
     * @param classId the class id whose enum attributes are searched
     * @return TaEnum instance.
     * @throws BOException if the domain name is not found for the class id
     */
    public static <T extends TaEnumType> TaEnum<T> createEnumFullId(String domainName, final String instanceName,
            final int classId) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("createEnumFullId(" + "String=" + domainName + ", String=" + instanceName + ", int="
                    + classId + ") - start");
        }
        // Only plain spaces are removed before the case-insensitive compare, e.g. "Claim Status"
        // matches a domain named "ClaimStatus". Tabs and other whitespace are kept.
        domainName = domainName.replaceAll("[ ]", "");
        // Look up the enum attribute information of the class
        final ClassInformationManagerImpl classInfoMgr = Ta.getClassInformationManagerImpl();
        final ClassInformation classInformation = classInfoMgr.getClassInformation(classId);
        ArrayList<EnumAttributeInformation> enumInformationList = classInformation.getEnumInformations(true, true);
        int domainIdFromClssInfo;
        TaEnum returnTaEnum = null;
        // The first enum attribute whose domain name matches wins, even if EnumCache has no such
        // instance. In that case the loop still stops and the method throws below rather than
        // trying a later attribute.
        for (EnumAttributeInformation enumAttr : enumInformationList) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Found EnumAttributeInfomation for Enum Domain Name "
                                     + enumAttr.getEnumDomainName()// NOSONAR
                                     + " and Domain ID " + enumAttr.getEnumDomainId());// NOSONAR
            }
            if (enumAttr.getEnumDomainName().equalsIgnoreCase(domainName)) {// NOSONAR
                domainIdFromClssInfo = enumAttr.getEnumDomainId();
                returnTaEnum = EnumCache.instance().getInstance(domainIdFromClssInfo, instanceName);
                break;
            }

        }
        // Thrown both when no domain name matches and when the matching domain has no instance
        // with that name.
        if (returnTaEnum == null) {
            final Object[] info = new Object[2];
            info[0] = domainName;
            info[1] = new Integer(classId).toString();
            final LocalizedMessage lm = new LocalizedMessage("BO_CANNOT_FIND_DOMAINNAME_FOR_CLASSID", info);
            throw new BOException(lm);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("createEnumFullId(String, String, int) - end" + " - return value=" + returnTaEnum);
        }
        return returnTaEnum;
    }

    /**
     * The full id is passed straight to EnumCache. A null result and any TaException are both
     * reported as BO_CANNOT_CREATE_ENUM_FULLID.
     */
    public static TaEnum createEnumFullId(final long fullId) throws BOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createEnumFullId(long fullId=" + fullId + ")");
        }
        try {
            TaEnum retEnum = EnumCache.instance().getInstance(fullId);
            if (retEnum == null) {
                final Object[] info = new Object[1];
                info[0] = new Long(fullId);
                final LocalizedMessage lm = new LocalizedMessage("BO_CANNOT_CREATE_ENUM_FULLID", info);
                throw new BOException(lm);
            }
            return retEnum;
        } catch (BOException e) {
            throw e;
        } catch (TaException e) {
            final LocalizedMessage lm = new LocalizedMessage("BO_CANNOT_CREATE_ENUM_FULLID", new Long(fullId));
            throw new BOException(e, lm);
        }
    }

    public static TaEnum createEnumDomainId(final int domainId) throws BOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createEnumDomainId(int domainId=" + domainId + ")");
        }
        try {
            // The domain id times 32000 is the full id handed to the cache, e.g. domain 5 gives
            // 160000. The product is computed in long, so large domain ids do not overflow.
            TaEnum retEnum = EnumCache.instance().getInstance((long) domainId * EnumCache.DOMAIN_LIMIT);
            if (retEnum == null) {
                final Object[] info = new Object[1];
                info[0] = (new Integer(domainId)).toString();
                final LocalizedMessage lm = new LocalizedMessage("BO_CANNOT_CREATE_ENUM_DOMAINID", info);
                throw new BOException(lm);
            }
            return retEnum;
        } catch (BOException e) {
            throw e;
        } catch (TaException e) {
            final LocalizedMessage lm = new LocalizedMessage("BO_CANNOT_CREATE_ENUM_DOMAINID",
                    new Integer(domainId).toString());
            throw new BOException(e, lm);
        }
    }

    /**
     * Create instance of <code>TaBlob</code> interface.
     * 
     * @param byteArray - byte[] of Blob data
     * @return TaBlob instance
     */
    public static TaBlob createBlob(final byte[] byteArray) throws BOException {
        return EntityHelper.createBlob(byteArray);
    }

    /**
     * Creates an instance of <code>TaBlob</code> interface from
     * <code>java.sql.Blob</code> object. This method attempts to convert the
     * java.sql.Blob object into a byte[] array and creates a TaBlob instance based
     * on it. BLOBs longer than <code>Integer.MAX_VALUE</code> cannot be retrieved
     * as a byte[] and are passed to <code>EntityHelper</code> instead.
     * 
     * @param sqlBlob - java.sql.Blob object.
     * @return TaBlob instance.
     * @see com.brivelio.ta.types.TaBlob
     */
    public static TaBlob createBlob(final Blob sqlBlob) throws BOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>createBlob(java.sql.Blob sqlBlob=" + sqlBlob + ")");
        }
        try {
            long blobLength = sqlBlob.length();

            // getBytes takes an int length and starts at position 1 (JDBC positions are 1-based).
            // Longer BLOBs therefore go to EntityHelper instead.
            if (blobLength > Integer.MAX_VALUE) {
                return EntityHelper.createBlob(sqlBlob);
            } else {
                return new TaBlobImpl(sqlBlob.getBytes(1, (int) sqlBlob.length()));
            }
        } catch (SQLException se) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Exception occurred while getting bytes from java.sql.Blob object. Rethrowing exception...", se);//NOSONAR
            }
            throw new BOException(se, new LocalizedMessage("PERS_BLOB_READ_EXCEPTION"));
        }
    }

    /** Get the Ref Class object based on ClassID */
    public static Class getClassMap(final int classId) throws BOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getClassMap(int classId=" + classId + ")");
        }
        Class cls = null;
        String boClassName = null;
        try {
            boClassName = Factory.getBoRefClassName(classId);
            cls = Class.forName(boClassName);
        } // Class.forName throws this
        catch (ClassNotFoundException e) {
            throw new BOException(e, new LocalizedMessage("CLASS_NOT_FOUND", boClassName));
        } // just in case it throws something else (shouldn't)
        catch (Exception tae) {// SONAR OK
            throw new BOException(tae, new LocalizedMessage("BO_NOT_IN_FACTORY", new Integer(classId)));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getClassMap(int classId=" + classId + "), return=" + cls);
        }
        return cls;

    }

    public static Class getClassImplMap(final int classId) throws BOException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getClassImplMap(int classId=" + classId + ")");
        }
        Class cls = null;
        String boClassName = null;
        try {
            boClassName = Factory.getBoClassName(classId);
            cls = Class.forName(boClassName);
        } // Class.forName throws this
        catch (ClassNotFoundException e) {
            throw new BOException(e, new LocalizedMessage("CLASS_NOT_FOUND", boClassName));
        } // just in case it throws something else (shouldn't)
        catch (Exception tae) {// SONAR OK
            throw new BOException(tae, new LocalizedMessage("BO_NOT_IN_FACTORY", new Integer(classId)));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getClassImplMap(int classId=" + classId + "), return=" + cls);
        }
        return cls;

    }

    /**
     * Returns the fully qualified generated BO class name (package and class name)
     * based on BO's class id.
     * 
     * @param classId - the class id of the BO for which the generated BO is
     *            required
     * @return a string representing the generated BO class name
     */
    public static String getBoClassName(final int classId) throws BOException, ServicePropertyException, TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getBoClassName(int classId=" + classId + ")");
        }

        final ClassInformationManagerImpl cis = Ta.getClassInformationManagerImpl();

        final ClassInformation classInformation = cis.getClassInformation(classId);

        // Concatenation never yields null (a null part becomes "null"), so this check never fires;
        // a missing class surfaces later as CLASS_NOT_FOUND.
        final String className = classInformation.getPackageName() + "." + classInformation.getClassName();
        if (className == null) {
            throw new BOException(new LocalizedMessage("BO_NOT_IN_FACTORY", new Integer(classId)));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getBoClassName(int classId=" + classId + "), return=" + className);
        }
        return className;
    }

    /**
     * Returns the generated BOImpl class name based on BO's class id.
     * 
     * @param classId - the class id of the BO for which the generate BO is required
     * @return a string representing the generated BOImpl class name.
     * @see com.brivelio.ta.bo.Factory#getBoClassName(int)
     */
    public static String getBoImplClassName(final int classId) throws BOException, ServicePropertyException,
            TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getBoImplClassName(int classId=" + classId + ")");
        }
        // Appends "Impl" to the generated class name, e.g. com.x.Claim gives com.x.ClaimImpl.
        final String boClassName = Factory.getBoClassName(classId) + IMPL;
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getBoImplClassName(int classId=" + classId + "), return=" + boClassName);
        }
        return (boClassName);
    }

    /**
     * Returns the fully qualified generated BORef class name based on BO's class id.
     * 
     * @param classId - the class id of the BO for which the generated BORef is
     *            required
     * @return a string representing the generated BORef class name
     * @see com.brivelio.ta.bo.Factory#getBoClassName(int)
     */
    public static String getBoRefClassName(final int classId) throws BOException, ServicePropertyException,
            TaException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getBoRefClassName(int classId=" + classId + ")");
        }
        // Appends "Ref" to the generated class name, e.g. com.x.Claim gives com.x.ClaimRef.
        final String boClassName = Factory.getBoClassName(classId) + REF;
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getBoRefClassName(int classId=" + classId + "), return=" + boClassName);
        }
        return (boClassName);
    }

    /**
     * @param businessEntityInterface
     * @return String that represents the fully qualified class name of the BoRef for
     *         the given BusinessEntity
     * @throws BOException
     * @throws ServicePropertyException
     * @throws TaException
     */
    public static String getBoRefClassName(final Class<?> businessEntityInterface) throws BOException,
            ServicePropertyException, TaException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getBoRefClassName(Class=" + businessEntityInterface + ")");
        }

        // Purely by name, with no check that the class exists, e.g. com.x.Claim gives
        // com.x.ClaimRef.
        final String boClassName = businessEntityInterface.getName() + REF;
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<getBoRefClassName(), return=" + boClassName);
        }
        return (boClassName);
    }

    /**
     * Returns the Business Entity Manager Instance.
     * 
     * @return BusinessEntityManager
     * @see BusinessEntityManager
     */
    public static BusinessEntityManager getBusinessEntityManager() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(">>getBusinessEntityManager()");
        }
        return BusinessEntityManagerImpl.instance();
    }

    /**
     * This method creates an instance of {@code TaEnum} loaded through
     * {@code EntityHelper} and kept in a bounded cache.
     * 
     * @param domainName of enum instance
     * @param instanceName of enum instance
     * @return TaEnum instance, <code>Null</code> if not valid.
     */
    @Deprecated
    public static TaEnum createEnum(final String domainName, final String instanceName) {
        try {

            // orNull turns a cached absent entry back into null, so callers get null both for an
            // unknown enum and for a loader that failed with a checked exception.
            return enums.get(new ImmutablePair<String, String>(domainName, instanceName)).orNull();

        } catch (ExecutionException | UncheckedExecutionException e) {
            LOGGER.warn("Error creating enum ", e.getCause());

            // Throw the cause for all RuntimeExceptions and nothing else (checked exceptions or errors)
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            } else {
                return null;
            }
        }

    }

    /**
     * Creates an instance of the <code>WithClauseQuery</code> interface. Check the
     * <code>WithClauseQuery</code> interface for details.
     * 
     * @param classID the class id for which the Query is to be created.
     * @param alias the alias used for the queried class.
     * @return Query instance implementation.
     * @see com.brivelio.ta.persistence.WithClauseQuery
     */
    @Deprecated
    public static <T extends TaBusinessEntity> WithClauseQuery<T> createWithClauseQuery(final int classID, final String alias) {
        // Like createQuery by owner, results overwrite objects already held in memory.
        final WithClauseQuery query = QueryHelper.createWithClause(classID, alias);
        query.setOverwriteExistingObjects(Boolean.TRUE);
        return query;
    }
    
    /**
     * The boxo flag is taken from the class information of the entity's class id and set on every
     * new instance, true or false.
     */
    public static void checkIfBoxo(BusinessEntity businessEntity) {
        boolean isBoxo = false;
        isBoxo = Factory.getBoxoProperty(businessEntity);
        businessEntity.setBoxo(isBoxo);

        // A boxo instance starts clean and is backed up right away, so the backup matches its
        // freshly constructed state.
        if (isBoxo) {
            businessEntity.setDirty(false);
            Factory.backupBoxo(businessEntity);
        }
    }

    public static boolean getBoxoProperty(BusinessEntity businessEntity) {

        final ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(businessEntity.getClassId());
        if (ci.isBoxo())
            return true;
        else
            return false;
    }
    
    
    /**
     * The clone goes to the session BO context only when one exists. The transaction-level backup
     * is always attempted.
     */
    public static void backupBoxo(BusinessEntity boxoObject) {
        //add to session BO context
        if (TaContext.getSessionBOContext() != null) {
            TaContext.getSessionBOContext().addBoxo(boxoObject, (BusinessEntity) boxoObject.clone());
        }

        //add to tx context
        TransactionManagerInternal.backupBoxo(boxoObject);

    }

    
}
