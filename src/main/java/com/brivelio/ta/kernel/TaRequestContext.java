package com.brivelio.ta.kernel;

import com.brivelio.ta.bo.BOModelAccessLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The TaRequestContext class used to store {@link TaRequestContext} 
 * specific contextual data.
 */
public class TaRequestContext {

    private ConcurrentHashMap contextData;
    private transient BOModelAccessLog boAccessLog;
    private TaContext vsession;

    // do not allow instansiation
    private TaRequestContext() {
    }

    /**
     * Creates a new instance of TaRequestContext.
     * @param currentVsession the context to be re-attached to the request context.
     */
   public TaRequestContext(TaContext currentVsession) {
       super();
       this.vsession = currentVsession;
   }
    
    /**
     * Retrieves the request contextData.
     *
     * @return the request contextData.
     */
    public ConcurrentHashMap getContextData() {
        // The lazy creation is not synchronized, so two threads calling this for the first time at
        // once could each get a different map.
        if (contextData == null) {
            contextData = new ConcurrentHashMap();
        }
        return contextData;
    }

    public BOModelAccessLog getBOModelAccessLog() {
        if (boAccessLog == null) {
            // The access log is built against the context passed in at construction; it is
            // transient and is rebuilt after deserialization.
            boAccessLog = new BOModelAccessLog(vsession);
        }
        return boAccessLog;
    }
}
