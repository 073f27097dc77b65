/*
 * Checks that a BusinessEntityRef built from the oid of a committed Car carries that oid and
 * resolves to the very same Car instance. It also checks that building one still works while the
 * logger named for BusinessEntityRef is at INFO. newCar creates and commits each car in its own
 * transaction before any reference is made.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Car;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.testng.Assert;
import org.testng.annotations.Test;

public class BusinessEntityRefTest extends TATestRunner {

    @Test
    public void reference_is_created_from_the_oid_of_an_entity() {
        Car car = newCar("REF-1");

        BusinessEntityRef ref = new BusinessEntityRef(car.getOid());

        Assert.assertEquals(ref.getOid(), car.getOid());
        // assertSame rather than assertEquals: the reference must hand back the instance already
        // created, not an equal object.
        Assert.assertSame(ref.getBoImpl(), car);
    }

    @Test
    public void reference_is_created_from_the_oid_of_an_entity_with_info_logging() {
        Car car = newCar("REF-2");
        // The level goes on the logger whose name LogUtils.loggerName derives from the class name.
        // The earlier level is put back in finally, so later tests run with their usual logging.
        Logger logger = Logger.getLogger(LogUtils.loggerName(BusinessEntityRef.class.getName()));
        Level level = logger.getLevel();
        logger.setLevel(Level.INFO);
        try {
            BusinessEntityRef ref = new BusinessEntityRef(car.getOid());

            Assert.assertEquals(ref.getOid(), car.getOid());
        } finally {
            logger.setLevel(level);
        }
    }

    private static Car newCar(String registration) {
        // The car is created between create and commit, so its oid is committed before a reference
        // is built from it.
        TransactionManager.create();
        Car car = new Car();
        car.setRegistration(registration);
        TransactionManager.commit();
        return car;
    }
}
