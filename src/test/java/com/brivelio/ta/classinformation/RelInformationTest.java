/*
 * Checks that when only one end of a relation has a display name set, the other end's display name
 * falls back to its own role. The fallback is checked both on the RelInformation itself and on the
 * other-side info that createOtherSideRelInfo builds from it, for each end.
 */
package com.brivelio.ta.classinformation;

import org.testng.Assert;
import org.testng.annotations.Test;

public class RelInformationTest {

    @Test
    public void displayNameOfTheUnnamedEndIsItsOwnRole() throws Exception {
        RelInformation rel = relation(RelInformation.FROM);
        rel.setFromDisplayname("Owner");
        Assert.assertEquals(rel.getToDisplayName(), "cars");
        Assert.assertEquals(RelInformation.createOtherSideRelInfo(rel).getDisplayName(), "cars");

        rel = relation(RelInformation.TO);
        rel.setToDisplayname("Cars");
        Assert.assertEquals(rel.getFromDisplayName(), "owner");
        Assert.assertEquals(RelInformation.createOtherSideRelInfo(rel).getDisplayName(), "owner");
    }

    private static RelInformation relation(byte side) throws Exception {
        RelInformation rel = new RelInformation(1);
        rel.setSide(side);
        rel.setFromRole("owner");
        rel.setToRole("cars");
        return rel;
    }
}
