/*
 * Each validator gets its bound from a mocked Max or Min annotation through initialize, which must
 * come before isValid; the context argument is passed as null.
 */
package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.kernel.Money;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Tests for MaxMoneyConstraint and MinMoneyConstraint: the whole amount, fraction included, is
 * compared with the bound.
 */
public class MoneyBoundConstraintTests
{
    @Test
    public void fraction_beyond_the_bound_fails()
    {
        Max max = Mockito.mock(Max.class);
        Mockito.when(max.value()).thenReturn(100L);
        MaxMoneyConstraint maxConstraint = new MaxMoneyConstraint();
        maxConstraint.initialize(max);
        // 100.99 exceeds the bound of 100 only by its cents, so it must fail; 100.00 equals the
        // bound and passes.
        Assert.assertFalse(maxConstraint.isValid(new Money("100.99"), null));
        Assert.assertTrue(maxConstraint.isValid(new Money("100.00"), null));

        Min min = Mockito.mock(Min.class);
        Mockito.when(min.value()).thenReturn(0L);
        MinMoneyConstraint minConstraint = new MinMoneyConstraint();
        minConstraint.initialize(min);
        // -0.5 would become 0 if truncated toward zero; the test needs it rejected, while 0.00, on
        // the bound, passes.
        Assert.assertFalse(minConstraint.isValid(new Money("-0.5"), null));
        Assert.assertTrue(minConstraint.isValid(new Money("0.00"), null));
    }
}
