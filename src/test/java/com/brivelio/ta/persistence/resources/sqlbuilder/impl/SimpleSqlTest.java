/*
 * TestNG tests that build SimpleSql objects through SqlBuilder.createGeneric and check the
 * assembled SQL text, the recorded parameter values, chaining of append, and emptiness. Each test
 * creates its own objects, so no state is shared between tests.
 */
package com.brivelio.ta.persistence.resources.sqlbuilder.impl;

import com.brivelio.ta.persistence.resources.sqlbuilder.ISqlFragmentContainer;
import com.brivelio.ta.persistence.resources.sqlbuilder.SqlBuilder;

import java.util.List;

import org.testng.Assert;
import org.testng.annotations.Test;

public class SimpleSqlTest {
    
    @Test
    public void simpleSelect() {
        String sql = "SELECT A FROM B";
        SimpleSql select = SqlBuilder.createGeneric(sql);
        
        Assert.assertEquals(select.getSql(), sql);
    }
    
    @Test
    public void simpleSelectAppend() {
        String sql = "SELECT A FROM B WHERE 1 = 1 ORDER BY C";
        SimpleSql select = SqlBuilder.createGeneric("SELECT A FROM B");
        // The expected string shows that each appended fragment is joined to the existing text by
        // a single space.
        select.append("WHERE 1 = 1");
        select.append("ORDER BY C");
        
        Assert.assertEquals(select.getSql(), sql);
    }
    
    @Test
    public void simpleSelectWithParam() {
        String sql = "SELECT BALANCE FROM CUSTOMER WHERE ID=?";
        long id = 1000L;
        SimpleSql select = SqlBuilder.createGeneric(sql, id);
        
        Assert.assertEquals(select.getSql(), sql);
        
        List<Object> parameterValues = select.getParameterValues();
        Assert.assertNotNull(parameterValues);
        // The id is cast to Object so the long is compared as a boxed value by equals, not as a
        // number.
        Assert.assertEquals(parameterValues.get(0), (Object)id);
    }
    
    @Test
    public void simpleSelectBuildup() {
        String sql = "SELECT C.ID, C.NAME, A.BALANCE FROM CUSTOMERS C, ACCOUNTS A WHERE A.CUST_ID=C.ID AND C.ID=? ORDER BY A.ID";
        long id = 1000L;
        SimpleSql select = SqlBuilder.createGeneric();
        // Each append returns the same SimpleSql, so the chain keeps adding to select, and the one
        // ? placeholder gets 1000 as the parameter at index 0.
        ISqlFragmentContainer chained = select.append("SELECT C.ID, C.NAME, A.BALANCE FROM CUSTOMERS C, ACCOUNTS A WHERE A.CUST_ID=C.ID")
                .append("AND C.ID=?", id)
                .append("ORDER BY A.ID");
        // SimpleSql does not override equals, so this passes only when chained is the very same
        // object as select.
        Assert.assertEquals(select, chained);
        
        Assert.assertEquals(select.getSql(), sql);
        
        List<Object> parameterValues = select.getParameterValues();
        Assert.assertNotNull(parameterValues);
        Assert.assertEquals(parameterValues.get(0), (Object)id);
    }

    @Test
    public void testSimpleSqlIsEmpty() {
        SimpleSql select = SqlBuilder.createGeneric();
        Assert.assertTrue(select.isEmpty());
        SimpleSql fragment1 = SqlBuilder.createGeneric();
        // Appending a container that holds no fragments must leave the target empty.
        select.append(fragment1);
        Assert.assertTrue(select.isEmpty());

        SimpleSql fragment2 = SqlBuilder.createGeneric();
        // fragment1.append returns fragment1 itself, so the same empty object is appended to
        // select a second time, and isEmpty must still be true.
        select.append(fragment1.append(fragment2));
        Assert.assertTrue(select.isEmpty());
    }
}
