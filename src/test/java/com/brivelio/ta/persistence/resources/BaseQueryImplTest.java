package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.persistence.Query;

import mockit.Tested;

import org.testng.Assert;
import org.testng.annotations.Test;

public class BaseQueryImplTest
{

  @Tested
  private BaseQueryImpl baseQueryImpl;

  @Test
  public void addOrderTest()
  {
    // The expected text carries the alias prefix and "ASC".
    baseQueryImpl.addOrder("A", "COLUMN_A", BaseQuery.ASC);

    Assert.assertTrue(baseQueryImpl.hasOrder(), "Order should not be empty,");
    Assert.assertEquals(baseQueryImpl.getOrder(), "A.COLUMN_A ASC", "Order was not set correctly,");
  }

  @Test
  public void addWhereStringTest()
  {
    String where = "COLUMN_A = 'TEST' AND COLUMN_B = 'TEST2'";
    // Deprecated raw-SQL path: the text is stored unchanged and no bind values are added.
    baseQueryImpl.addWhere(where);

    Assert.assertTrue(baseQueryImpl.hasWhere(), "Where should not be empty,");
    Assert.assertEquals(baseQueryImpl.getWhere(), where, "Where not set correctly,");
  }

  @Test
  public void testAddWhereStringIntObject()
  {
    String where = "COLUMN_INT";

    // The value is bound, not inlined, so the SQL holds "?" and the Integer sits first in the
    // parameter list.
    baseQueryImpl.addWhere(where, Query.EQUAL, (Object) Integer.valueOf(5));

    Assert.assertTrue(baseQueryImpl.hasWhere(), "Where should not be empty,");
    Assert.assertEquals(baseQueryImpl.getWhere(), "COLUMN_INT = ?", "Where not set correctly,");
    Assert.assertEquals(baseQueryImpl.whereSqlContainer.getParameterValues().get(0), Integer.valueOf(5), "Where bind param value not set correctly,");
  }

}
