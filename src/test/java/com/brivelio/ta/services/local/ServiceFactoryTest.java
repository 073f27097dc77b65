/*
 * Puts a recording creator for ServiceAdmin on the local factory, asks that factory for a local
 * ServiceAdmin, and checks two things: the creator ran once, and the repository holds that same
 * instance under the class and properties.
 */
package com.brivelio.ta.services.local;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import com.brivelio.ta.serviceadmin.services.ServiceAdmin;
import com.brivelio.ta.serviceadmin.services.ServiceAdminImpl;
import com.brivelio.ta.services.IServiceProperties;
import com.brivelio.ta.services.MiddlewareType;
import com.brivelio.ta.services.ServiceCreator;
import com.brivelio.ta.services.ServiceImpl;
import com.brivelio.ta.services.ServiceManager;
import com.brivelio.ta.services.ServiceProperties;
import com.brivelio.ta.test.TATestRunner;

import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.Test;

/**
 * The local service factory builds a service's implementation with the ServiceCreator set for its type
 * (ServiceAdmin, loaded at start from TestGarage.xml).
 */
public class ServiceFactoryTest extends TATestRunner {

    @Test
    public void localServiceIsBuiltByTheCreatorSetForItsType() throws Exception {
        // The list is final so the anonymous creator can add to it, and its size counts the calls
        // the factory makes through the creator.
        final List<ServiceImpl> created = new ArrayList<ServiceImpl>();
        com.brivelio.ta.services.ServiceFactory factory = ServiceManager.getInstance().getFactory(MiddlewareType.LOCAL);
        factory.setServiceCreator(ServiceAdmin.class, new ServiceCreator() {
            @Override
            public ServiceImpl createServiceImpl(ServiceManager serviceManager, IServiceProperties properties) {
                ServiceImpl impl = new ServiceAdminImpl();
                created.add(impl);
                return impl;
            }
        });
        // The same properties object is used again at the end, with the class, to look the
        // implementation up in the repository.
        IServiceProperties properties = new ServiceProperties();
        properties.setServiceType("ServiceAdmin");
        properties.setMiddlewareType(MiddlewareType.LOCAL);
        properties.setServiceName("Created");

        factory.createLocalService(ServiceAdmin.class, properties);

        // One entry proves the factory went through the creator set above; assertSame then proves
        // the repository kept that instance and did not build another.
        assertEquals(created.size(), 1);
        assertSame(ServiceManager.getInstance().getRepository().getServiceImpl(ServiceAdmin.class, properties), created.get(0));
    }
}
