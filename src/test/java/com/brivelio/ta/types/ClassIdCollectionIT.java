/*
 * Checks how ClassIdCollection parses a class id specification into a set of ids: empty input, the
 * wildcard, a single id, comma lists, inclusive ranges, a reversed range and a malformed wildcard.
 */
package com.brivelio.ta.types;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.ClassIdCollection;

import java.util.HashMap;

import org.testng.AssertJUnit;
import org.testng.annotations.Test;

public class ClassIdCollectionIT 
{
    HashMap hashMap = new HashMap(3);
    TaBlob  blobA = null;
    TaBlob  blobB = null;
    TaBlob  blobC = null;
    TaBlob  localBlobA = null;
    TaBlob  localBlobB = null;
    TaBlob  localBlobC = null;
    String  keyA = "blobA";
    String  keyB = "blobB";
    String  keyC = "blobC";

    @Test
    public void TestClassIdCollection_all()
    {
        ClassIdCollection cic = new ClassIdCollection("");
        AssertJUnit.assertEquals("Unexpected number of BOs for NONE: ", 0, cic.getAllClassIds().size());
        
        cic = new ClassIdCollection("*");
        // The wildcard is expected to yield exactly 97 ids.
        AssertJUnit.assertEquals("Unexpected number of BOs for ALL: ", 97, cic.getAllClassIds().size());

        cic = new ClassIdCollection("3003");
        AssertJUnit.assertEquals("Unexpected number of BOs for 3003: ", 1, cic.getAllClassIds().size());

        cic = new ClassIdCollection("3003, 3006");
        AssertJUnit.assertEquals("Unexpected number of BOs for 3003, 3006: ", 2, cic.getAllClassIds().size());

        // Ranges include both ends, so 3000 to 3009 gives 10 ids.
        cic = new ClassIdCollection("3000-3009");
        AssertJUnit.assertEquals("Unexpected number of BOs for 3000-3009: ", 10, cic.getAllClassIds().size());

        // Counted as 1 + 10 + 1 + 1 = 13; a range whose two bounds are equal gives one id.
        cic = new ClassIdCollection("2000,3000-3009,3020-3020,3022");
        AssertJUnit.assertEquals("Unexpected number of BOs for 2000,3000-3009,3020-3020,3022: ", 13, cic.getAllClassIds().size());

        // Reversed bounds produce an empty set rather than an exception.
        cic = new ClassIdCollection("3009-3000");
        AssertJUnit.assertEquals("Unexpected number of BOs for 3009-3000: ", 0, cic.getAllClassIds().size());

        // If the constructor throws, cic keeps the previous empty collection from the reversed
        // range, so the size check passes and the test returns.
        try
        {
            cic = new ClassIdCollection("*2000");
        }
        catch (TaException tae)
        {
            AssertJUnit.assertEquals("Unexpected number of BOs for *2000: ", 0, cic.getAllClassIds().size());
            return;
        }

        // Reached only when no TaException was thrown, and it fails the test.
        AssertJUnit.assertTrue("We should have received an exception if we pass in '*2000'",false);
    }
}
