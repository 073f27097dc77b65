/*
 * Checks that Factory.createBlob, given a JDBC Blob whose length() throws, raises a BOException
 * whose cause is that very SQLException instead of returning an empty blob.
 */
package com.brivelio.ta.bo;

import java.sql.Blob;
import java.sql.SQLException;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.Test;

public class FactoryTest {

    @Test
    public void blob_that_cannot_be_read_is_reported_not_returned_empty() throws Exception {
        Blob sqlBlob = Mockito.mock(Blob.class);
        SQLException readError = new SQLException("connection reset");
        Mockito.when(sqlBlob.length()).thenThrow(readError);

        try {
            Factory.createBlob(sqlBlob);
            Assert.fail("an unreadable blob was returned as a blob");
        } catch (BOException e) {
            Assert.assertSame(e.getCause(), readError);
        }
    }
}
