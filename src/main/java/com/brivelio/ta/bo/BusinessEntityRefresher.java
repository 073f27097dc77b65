/*
 * Refreshes the business entities cached in the current session. refresh can first roll back and
 * invalidate the workspaces those entities are attached to. It then marks each cached entity as
 * needing a reread, resets its relationships and records the time of that flush. The class-ID
 * exclusion set is static and is shared by every instance. It is filled by initialise from the
 * BORefresh property category, and entities whose class it holds are skipped unless a full reset
 * is asked for. The instance returned by TaContext holds the last flush time, and the guard checks
 * compare the database's last update date of a concurrent guard against it.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.WorkspaceClientImpl;
import com.brivelio.ta.util.ClassIdCollection;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BusinessEntityRefresher {
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(BusinessEntityRefresher.class.getName()));
    
    private static final Logger LOGGER_STARTUP = Logger.getLogger(LogUtils.loggerNameStartUp(BusinessEntityRefresher.class.getName()));
    
    private static final Logger LOGGER_ALWAYS_ON = Logger.getLogger(LogUtils.loggerNameAlwaysOn(BusinessEntityRefresher.class.getName()));
    
    private static final String BO_FRESH_CATEGORY = "BORefresh";

    private static final String DO_NOT_REFRESH_PROPERTY = "DoNotRefreshTheseClassIds"; 
    
    private static final String INVALIDATE_WORKSPACES_DURING_REFRESH = "InvalidateWorkspacesDuringRefresh"; 
    
    /**
     * Null until initialise runs; while null, setNeedToReadOnCachedBOs skips no class and resets
     * every cached entity.
     */
    private static ClassIdCollection excludedClassIdsCollection = null;
    
    private static boolean INITIALIZED = false;

    /**
     * Per-instance time of the last flush; set by setNeedToReadOnCachedBOs, or lazily by
     * getLastBOMemoryFlushTime to the context creation time.
     */
    private DateTime lastMemoryFlushTime = null;
    
    public static synchronized void initialise(){
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">> initialise()");
        if (!INITIALIZED) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("businessEntityRefreshConfig is null, so instantiating");
            }
            ApplicationPropertyReader reader = ApplicationPropertyReader.getReader();
            // The raw property string, with an empty default when the property is absent, is
            // handed unchanged to ClassIdCollection.
            String trackTheseClassIds = reader.getString(BO_FRESH_CATEGORY, DO_NOT_REFRESH_PROPERTY, "");
            excludedClassIdsCollection = new ClassIdCollection(trackTheseClassIds);

            if (LOGGER_STARTUP.isInfoEnabled()) {
                LOGGER_STARTUP.info("Classes excluded for refresh:" + excludedClassIdsCollection.toString());
            }
        }
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< initialise()");
    }

    public ClassIdCollection getExcludedClassesIdsCollection() {
        return excludedClassIdsCollection;
    }

    /**
     * Walks the session context's cached objects in list order and marks each one for reread;
     * readAll true ignores the exclusion set. Returns the Ta system date taken after the loop,
     * which also becomes the stored flush time.
     */
    private DateTime setNeedToReadOnCachedBOs(boolean readAll) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>setNeedToReadOnCachedBOs(readAll=" + readAll + ")");

        if (!readAll) {
        	if (LOGGER.isInfoEnabled())
        		LOGGER.info("excluding classes: " + excludedClassIdsCollection);
        }

        TaContext.getCurrentTaContext();
        BusinessEntityContextImpl sessionBoContext = TaContext.getSessionBOContext();
        List objects = sessionBoContext.getObjects();
        int i = 0;
        for (; i < objects.size(); i++) {
            // An entity is reset when readAll is true, no exclusion set exists, or its class ID is
            // not in the set. For example, with readAll false and its class ID excluded, the
            // entity is left untouched.
            TaBusinessEntity be = (TaBusinessEntity)objects.get(i);

            // Skip excluded classes unless everything is to be reset
            if (readAll
                || (excludedClassIdsCollection == null)
                || (!excludedClassIdsCollection.containsClassId(be.getClassId()))) {
                // Warn about dirty, persistent entities still attached to a workspace
                if (be.isDirty() && !be.isTransient()) {
                	// A BusinessEntityRef is unwrapped through getBoImpl to reach the workspace;
                	// anything else is cast to BusinessEntity, so a third type would throw
                	// ClassCastException.
                	BusinessEntity impl = null;
                	
                	if (be instanceof BusinessEntity)
                		impl = (BusinessEntity) be;
                	else {
                		BusinessEntityRef ref = (BusinessEntityRef) be;
                		impl = ref.getBoImpl();
                	}
                    
                	Workspace ws = impl.getCurrentWorkspace();
                	// A dirty persistent entity still attached to a workspace only produces a
                	// warning; it is reset below like any other entity.
                	if ( (ws != null) &&
                		 (LOGGER_ALWAYS_ON.isEnabledFor(Level.WARN)) ) {
                		LOGGER_ALWAYS_ON.warn("OiD: " + be.getOid() + ", is attached to Workspace");
                	}
                }
                if (LOGGER.isInfoEnabled())
                    LOGGER.info("Resetting: " + be.getOid());
                BusinessEntityInternal.setNeedToRead(be, true, true);

                // Every relationship the iterator yields is reset, so related objects are looked
                // up again rather than served from the cached Rel state.
                BORelsTypeIterator relsTypeIter = new BORelsTypeIterator(be, true);
                while (relsTypeIter.hasNext()) {
                    Rel rel = (Rel) relsTypeIter.next();
                    if (LOGGER.isInfoEnabled())
                        LOGGER.info("Resetting Rel: " + rel.getName());
                    rel.reset();
                }
            }
        }

        // The timestamp is taken only after all entities are reset, so it is not earlier than any
        // reset in this pass.
        lastMemoryFlushTime = Ta.getSystemDate();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<<setNeedToReadOnCachedBOs(), return = " + lastMemoryFlushTime);
        }
        return lastMemoryFlushTime;
    }
    
    /**
     * For each cached entity, rolls back its current workspace until rollback reports true, then
     * invalidates it. When several entities share one workspace, the first invalidates it and
     * later ones skip it through isInvalid.
     */
    private void invalidateWorkspaces() {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">>invalidateWorkspaces()");

        TaContext.getCurrentTaContext();
        BusinessEntityContextImpl sessionBoContext = TaContext.getSessionBOContext();
        List<TaBusinessEntity> objects = sessionBoContext.getObjects();
        for (TaBusinessEntity be : objects) {
        	BusinessEntity beImpl = null;
        	if (be instanceof BusinessEntityRef) {
        		beImpl = ((BusinessEntityRef) be).getBoImpl();
        	} else {
        		beImpl = (BusinessEntity) be;
        	}
        	
        	if (LOGGER.isDebugEnabled()) {
        		LOGGER.debug("rolling back ws for be: " + beImpl.getOid());
        	}
	        WorkspaceClientImpl ws = beImpl.getCurrentWorkspace();
	
	        if ( (ws != null) && (!ws.isInvalid()) ) {
	            int counter = 0;
	            // Capped loop: counter reaches 201 after 201 rollbacks that all return false, and
	            // the loop then breaks. invalidate still runs even if no rollback returned true.
	            while (!ws.rollback()) {
	                if (LOGGER.isInfoEnabled())
	                    LOGGER.info("rolling back Workspace: " + counter);
	                counter++;
	                if (counter > 200) {
	                    break;
	                }
	            }
	            if (LOGGER.isDebugEnabled())
	                LOGGER.debug("ws: " + ws.toString() + ", is fully rolledback.");
	            ws.invalidate();
	        }
        }


        if (LOGGER.isInfoEnabled())
            LOGGER.info("<<invalidateWorkspaces()");
    }

    /**
     * Before any refresh this returns the context creation time, so guards compare against the
     * start of the session context.
     */
    public DateTime getLastBOMemoryFlushTime() {
        if (lastMemoryFlushTime == null) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("lastMemoryFlushTime is null, set it to creation time.");
            }
            
            lastMemoryFlushTime = TaContext.getCurrentTaContext().getTaContextCreationTime();
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("<< getLastMemoryFlushTime()" + lastMemoryFlushTime);
        }
        return lastMemoryFlushTime;
    }
    
    /**
     * return true if BE attributes are upToDate
     */
    public boolean isBusinessEntityUpToDate(TaBusinessEntity businessEntity) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">> isBusinessEntityUpToDate(oid = " + businessEntity.getOid() + ")");
        boolean upToDate = false;
        DateTime dbLastUpdateDateTime;
        dbLastUpdateDateTime =
            Workspace.getLastUpdateDateFromDB(businessEntity.getOid());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Memory update time=" + businessEntity.getLastUpdateDate());
            LOGGER.info("dbLastUpdateDateTime=" + dbLastUpdateDateTime);
        }

        // The entity counts as up to date when the database has no date, or when its date is not
        // after the in-memory one; equal dates count as up to date. For example, with DB 10:03 and
        // memory 10:05, this returns true.
        if (dbLastUpdateDateTime == null ||
            !dbLastUpdateDateTime.after(businessEntity.getLastUpdateDate())) {
            upToDate = true;
        }

        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< isBusinessEntityUpToDate(), return=" + upToDate);

        return upToDate;
    }
    
    /**
     * An entity without a local concurrent guard is treated as up to date.
     */
    public static boolean isLocalConcurrentGuardUpToDate(TaBusinessEntity businessEntity) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">> isConcurrentGuardUpToDate(oid = " + businessEntity.getOid() + ")");
        
    		boolean localUpToDate = false;
    		TaBusinessEntity concurrentGuard = businessEntity.getLocalConcurrentGuard();

        if (concurrentGuard != null)
        		localUpToDate = checkConcurrentGuard(concurrentGuard);
        else 
        		localUpToDate = true;
        
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< isLocalConcurrentGuardUpToDate(), return=" + localUpToDate);
        
        return localUpToDate;
    }
    
    /**
     * Compares the guard's database update date with the latest of the flush time of the current
     * context's refresher and the guard's update time this session. When the guard was not updated
     * this session, its last read this session is added to that comparison.
     */
    private static boolean checkConcurrentGuard(TaBusinessEntity concurrentGuard) {
    		boolean guardUpToDate = false;
    		DateTime lastUpdateTime = TaContext.getBusinessEntityRefresher().getLastBOMemoryFlushTime();
    		DateTime sessionUpdateTime = concurrentGuard.getLastUpdateDateThisSession();
    		DateTime maxDateTime = lastUpdateTime.max(sessionUpdateTime);
    		
        // No update this session: also take the guard's last read this session into account
        if (sessionUpdateTime == DateTime.getLowDate()){
	        // The guard's last read this session is only held by the implementation, so a
	        // reference is unwrapped first.
	        BusinessEntity cgBoImpl;
	        
	        if (concurrentGuard instanceof BusinessEntityRef) {
	        		BusinessEntityRef ref = (BusinessEntityRef) concurrentGuard;
	        		cgBoImpl = ref.getBoImpl();
	        } else
	        		cgBoImpl = (BusinessEntity) concurrentGuard;
	        
        		DateTime concurrentGuardLastQueryLoadThisSession = cgBoImpl.getLastReadThisSession();
        		
	        if (concurrentGuardLastQueryLoadThisSession != null){
	            if (LOGGER.isInfoEnabled())
	                LOGGER.info("concurrentGuardLastQueryLoadThisSession="+concurrentGuardLastQueryLoadThisSession);
	    			// For example, with flush 10:00, no session update and a last read at 10:05,
	    			// maxDateTime becomes 10:05.
	    			maxDateTime = lastUpdateTime.max(sessionUpdateTime).max(concurrentGuardLastQueryLoadThisSession);	        
	        }
	    }
        
	    DateTime dbLastUpdateDateTime;
	    dbLastUpdateDateTime =  Workspace.getLastUpdateDateFromDB(concurrentGuard.getOid());
	    if (LOGGER.isInfoEnabled()) {
	        LOGGER.info("Memory refresh time=" + lastUpdateTime + ",dbLastUpdateDateTime=" + dbLastUpdateDateTime + ",sessionUpdateDateTime=" + sessionUpdateTime + ",maxDateTime="+maxDateTime );
	    }

	    // The guard is current when the database has no date or ensureAfter does not report the
	    // database date as after maxDateTime.
	    if (dbLastUpdateDateTime == null ||
	        !dbLastUpdateDateTime.ensureAfter(maxDateTime)) {
	        guardUpToDate = true;
	    }
        
        return guardUpToDate; 
    }

    /**
     * Same check as the local guard, applied to the shared concurrent guard; a missing guard is
     * treated as up to date.
     */
    public static boolean isSharedConcurrentGuardUpToDate(TaBusinessEntity businessEntity) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">> isSharedConcurrentGuardUpToDate(oid = " + businessEntity.getOid() + ")");

        boolean sharedUpToDate = false;
        
        TaBusinessEntity concurrentGuard = businessEntity.getSharedConcurrentGuard();

        if (concurrentGuard != null) 
        	sharedUpToDate = checkConcurrentGuard(concurrentGuard);
        else
        	sharedUpToDate = true;
        
        
        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< isSharedConcurrentGuardUpToDate(), return=" + sharedUpToDate);
        
        return sharedUpToDate;
    }
    
    
    /**
     * Sets needToRead on the cached BOs and resets their relationships.
     * Whether workspaces are invalidated first is read from the application
     * properties (default true).
     */ 
    public static DateTime refresh(boolean setNeedToReadOnAllBusinessEntities) {

        if (LOGGER.isInfoEnabled())
            LOGGER.info(">> refresh(setNeedToReadOnAllBusinessEntities="
                        + setNeedToReadOnAllBusinessEntities + ")");

        // Invalidation is on unless InvalidateWorkspacesDuringRefresh is set to false under
        // BORefresh.
        ApplicationPropertyReader reader = ApplicationPropertyReader.getReader();
        boolean invalidate = 
            reader.getBoolean(BO_FRESH_CATEGORY, INVALIDATE_WORKSPACES_DURING_REFRESH, true);
        
        DateTime dt = refreshInternal(setNeedToReadOnAllBusinessEntities, invalidate);

        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< refresh(), return = " + dt);

        return dt;
    }

    /**
     * Sets needToRead on the cached BOs and resets their relationships,
     * invalidating the workspaces first if requested.
     */ 
    public static DateTime refresh(boolean setNeedToReadOnAllBusinessEntities,
                                   boolean invalidateWorkspaces) {
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">> refresh(setNeedToReadOnAllBusinessEntities="
                        + setNeedToReadOnAllBusinessEntities + ")");

        DateTime dt = refreshInternal(setNeedToReadOnAllBusinessEntities, invalidateWorkspaces);

        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< refresh(), return = " + dt);

        return dt;
    }

    /**
     * Acts on the current context's refresher, whose stored flush time is overwritten. When
     * invalidation is on, workspaces are rolled back and invalidated before the entities are
     * marked for reread.
     */
    private static DateTime refreshInternal(boolean setNeedToReadOnAllBusinessEntities,
                                          boolean invalidateWorkspaces) {
        DateTime dt;
        
        if (LOGGER.isInfoEnabled())
            LOGGER.info(">> refreshInternal(setNeedToReadOnAllBusinessEntities="
                        + setNeedToReadOnAllBusinessEntities + ", invalidateWorkspaces=" 
                        + invalidateWorkspaces + ")");

        BusinessEntityRefresher bfr = TaContext.getBusinessEntityRefresher();
        
        if (invalidateWorkspaces) {
            bfr.invalidateWorkspaces();
        } else {
            if (LOGGER.isInfoEnabled()){
                LOGGER.info("Application configured not to invalidate workspaces");
            }
        }

        dt = bfr.setNeedToReadOnCachedBOs(setNeedToReadOnAllBusinessEntities);

        if (LOGGER.isInfoEnabled())
            LOGGER.info("<< refreshInternal(), return = " + dt);

        return dt;
    }
    
    /**
     * Short-circuits, so the shared guard and its database query are only checked when the local
     * guard passes.
     */
    public static boolean areConcurrentGuardsUpToDate(TaBusinessEntity businessEntity) {	
    		return isLocalConcurrentGuardUpToDate(businessEntity)
    				&& isSharedConcurrentGuardUpToDate(businessEntity);
    }

}
