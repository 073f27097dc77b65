// Stand-in for the WebSphere admin client API (IBM only, not on Maven Central), written from the calls in
// configuration/utils/websphere/ServerConfig and jmx/mbeans/WebsphereServerConfig. No deployment manager
// can be reached from it: its factories fail with the checked exceptions those callers handle.
package com.ibm.websphere.management;

import java.util.concurrent.atomic.AtomicLong;

/** A configuration workspace session, known by its id. */
public class Session {
    private static final AtomicLong COUNTER = new AtomicLong();
    private final String id = "Session" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet();

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
