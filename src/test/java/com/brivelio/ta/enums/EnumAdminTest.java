/*
 * Runs a round trip through EnumAdminHelper against the database. It creates a new domain and two
 * instances, one of them retired, and reads them back with and without retired instances. It then
 * adds a subset, resolves an instance through Factory, deletes everything and confirms the domain
 * is gone. A second test checks that reusing the existing domain 3001 fails and leaves the stored
 * domain unchanged.
 */
package com.brivelio.ta.enums;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.enums.bo.ODomain;
import com.brivelio.ta.enums.bo.ODomainInstance;
import com.brivelio.ta.enums.resources.EnumHelper;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.test.TATestRunner;

import java.util.List;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Enum domain administration as a program does it: a new domain, its instances and a subset through
 * EnumAdminHelper (persistence service "Security", where Persistence.xml maps the enum entities), read
 * back through the queries and the enum cache, then removed.
 */
public class EnumAdminTest extends TATestRunner {

    @Test
    public void createDomainInstancesAndSubsetThenReadThemBack() {
        EnumAdminHelper.setEnumPersistenceService("Security");
        int domainId = EnumAdminHelper.getNextDomainId();
        // Domain 3001 is already in the database (see the second test), so a fresh id must lie
        // above it.
        Assert.assertTrue(domainId > 3001, "next domain id " + domainId);
        Assert.assertTrue(EnumAdminHelper.createDomain(domainId, "JobTest" + domainId, "enum admin job test", true));
        long red = EnumAdminHelper.getNextDomainInstanceFullId(domainId);
        // A full instance id is the domain id times 32000 plus the instance number, starting at 1.
        // For example, domain 3002 gives 3002 × 32000 + 1 = 96064001.
        Assert.assertEquals(red, domainId * 32000L + 1);
        Assert.assertTrue(EnumAdminHelper.createDomainInstance(red, "Red", 1, false));
        long green = EnumAdminHelper.getNextDomainInstanceFullId(domainId);
        Assert.assertTrue(EnumAdminHelper.createDomainInstance(green, "Green", 2, true));
        try {
            ODomain domain = EnumAdminHelper.getDomainById(domainId);
            Assert.assertEquals(domain.getDescription(), "enum admin job test");
            // Passing false leaves out retired instances, so only Red remains; passing true
            // returns both.
            List<ODomainInstance> active = EnumAdminHelper.getDomainInstances(domain, false);
            Assert.assertEquals(active.size(), 1, "retired Green is left out");
            Assert.assertEquals(active.get(0).getName(), "Red");
            Assert.assertEquals(EnumAdminHelper.getDomainInstances(domain, true).size(), 2);

            Assert.assertTrue(EnumAdminHelper.createDomainSubset(domain, "Warm", "warm colours", true));
            Assert.assertTrue(EnumAdminHelper.addDomainInstanceToDomainSubset(domain, "Warm", red));
            Assert.assertEquals(EnumAdminHelper.getDomainSubsets(domain).size(), 1);

            // Factory resolves the full id alone back to an enum carrying its name and domain id.
            TaEnum redEnum = Factory.createEnumFullId(red);
            Assert.assertEquals(redEnum.getName(), "Red");
            Assert.assertEquals(redEnum.getDomainId(), domainId);
        } finally {
            EnumHelper.deleteEnumSubset(domainId, "Warm");
            EnumHelper.deleteEnumDomainInstances("Security", new long[] { red, green });
            EnumHelper.deleteEnumDomain("Security", new int[] { domainId });
        }
        Assert.assertFalse(EnumAdminHelper.isEnumDomainInDB(domainId));
    }

    /** A domain id already in use is refused (the insert breaks the key): createDomain reports false. */
    @Test
    public void existingDomainIdIsRefused() {
        EnumAdminHelper.setEnumPersistenceService("Security");
        Assert.assertTrue(EnumAdminHelper.isEnumDomainInDB(3001));
        // A duplicate key is reported as false rather than thrown, and the next line shows the
        // stored description is untouched.
        Assert.assertFalse(EnumAdminHelper.createDomain(3001, "Duplicate", "same id as TestColour", true));
        Assert.assertEquals(EnumAdminHelper.getDomainById(3001).getDescription(), "Enum domain of the tests");
    }
}
