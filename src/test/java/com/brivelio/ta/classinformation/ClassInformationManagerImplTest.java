/*
 * Checks that a ClassInformationManagerImpl taken from instance() starts unloaded: every cache and
 * lookup map exists, no configuration is set, and inheritance is not yet processed.
 */
package com.brivelio.ta.classinformation;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ClassInformationManagerImplTest {

    @Test
    public void factory_init_initializes_members() {
        // The false and null checks rely on nothing earlier in the run having loaded class
        // information or set a configuration on the manager that instance() returns.
        ClassInformationManagerImpl cim = ClassInformationManagerImpl.instance();
        Assert.assertFalse(cim.isCLASS_INFO_LOADED());
        Assert.assertNotNull(cim.getPersistenceServiceNameByClassIdMap());
        Assert.assertNotNull(cim.getClassInformationSetPerFieldTypeCache());
        Assert.assertNotNull(cim.getApplicationInformationCache());
        Assert.assertNotNull(cim.getClassInformationCache());
        Assert.assertNotNull(cim.getTableNameByClassIdMap());
        Assert.assertNotNull(cim.getClassIDbyNameMap());
        Assert.assertNull(cim.getConfiguration());
        Assert.assertFalse(cim.isInheritenceProcessed());
    }
}
