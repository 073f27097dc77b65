package com.brivelio.ta.kernel;

import java.util.HashSet;
import java.util.Set;

import org.testng.Assert;
import org.testng.annotations.Test;

public class XmlTest {

    /**
     * Two values that equals treats as the same XML must hash alike, so a set keeps only one.
     */
    @Test
    public void equal_xml_with_different_layout_is_one_set_entry() {
        Xml compact = new Xml("<a><b>1</b></a>");
        Xml indented = new Xml("<a>\n  <b>1</b>\n</a>");
        // Equality ignores the whitespace between elements.
        Assert.assertEquals(compact, indented);

        Set<Xml> set = new HashSet<Xml>();
        set.add(compact);
        set.add(indented);
        // One entry only if hashCode ignores that whitespace too.
        Assert.assertEquals(set.size(), 1);
    }
}
