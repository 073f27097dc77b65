package com.brivelio.ta.bo;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.Test;

public class WeakObjectCacheTest {

    @Test
    public void entity_put_again_under_its_oid_survives_collection_of_the_replaced_one() throws Exception {
        WeakObjectCache cache = new WeakObjectCache();
        Oid oid = new Oid(true, true, 1, 42);
        BusinessEntity replaced = Mockito.mock(BusinessEntity.class);
        BusinessEntity current = Mockito.mock(BusinessEntity.class);
        cache.put(oid, replaced);
        // put hands back the replaced entry; while it is held, its clearing is queued for cleanup
        Object previous = cache.put(oid, current);

        WeakReference<BusinessEntity> gone = new WeakReference<BusinessEntity>(replaced);
        replaced = null;
        // System.gc is only a request, so it is retried up to 100 times, about 2 s.
        for (int i = 0; i < 100 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        Assert.assertNull(gone.get(), "the replaced entity was not collected");
        // give the cleanup thread time to handle the cleared reference
        Thread.sleep(500);

        // The cleared reference of the replaced entity must not evict the current entry under the
        // same oid.
        Assert.assertSame(cache.get(oid), current);
        // Keeps previous strongly reachable up to this point, past the get above.
        Reference.reachabilityFence(previous);
    }
}
