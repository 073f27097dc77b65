/*
 * TestNG checks on Money: a default Money has a zero amount and no currency, a string amount is
 * kept as written, and equality with the same currency enum ignores scale but not value. Further
 * tests round-trip a currency-less Money through toString and valueOf, and check that divide keeps
 * the currency and that compareTo is symmetric across two currencies.
 */
package com.brivelio.ta.kernel;

import com.brivelio.ta.enums.CurrencyType;

import java.math.BigDecimal;

import org.testng.Assert;
import org.testng.annotations.Test;

public class MoneyTest {

    @Test
    public void money_with_no_amount_is_zero() {

        Money m = new Money();
        Assert.assertEquals(BigDecimal.ZERO, m.getAmount());
        Assert.assertEquals(null, m.getCurrency());
    }

    @Test
    public void money_with_no_amount_currency_is_null() {

        Money m = new Money();
        Assert.assertEquals(null, m.getCurrency());
    }

    /**
     * With enabled set to false TestNG skips this method, so the getCurrencyCode expectation for a
     * default Money is not checked.
     */
    @Test(enabled = false)
    public void money_with_no_amount_currency_code_is_null() {

        Money m = new Money();
        Assert.assertEquals(null, m.getCurrencyCode());
    }

    @Test
    public void money_with_string_amount_is_set_correctly() {

        Money m = new Money("100.12345");
        Assert.assertEquals(new BigDecimal("100.12345"), m.getAmount());
    }

    @Test
    public void two_money_same_currency_amount_scale_are_equal() {

        TaEnum<CurrencyType> currencyEnum = new TaEnum<CurrencyType>();

        Money m1 = new Money("27.86");
        Money m2 = new Money("27.86");
        m1.setCurrency(currencyEnum);
        m2.setCurrency(currencyEnum);

        Assert.assertEquals(m1, m2);
    }

    @Test
    public void two_money_same_currency_amount_diff_scale_are_equal() {

        TaEnum<CurrencyType> currencyEnum = new TaEnum<CurrencyType>();

        Money m1 = new Money("27.86");
        // 27.86000 has scale 5 against scale 2 for 27.86, so this passes only if equals compares
        // numeric value.
        Money m2 = new Money("27.86000");
        m1.setCurrency(currencyEnum);
        m2.setCurrency(currencyEnum);

        Assert.assertEquals(m1, m2);
    }

    @Test
    public void two_money_same_currency_diff_amount_diff_scale_not_equal() {

        TaEnum<CurrencyType> currencyEnum = new TaEnum<CurrencyType>();

        Money m1 = new Money("27.86");
        // The amounts differ by 0.00001, which must still break equality even when scale is
        // ignored.
        Money m2 = new Money("27.86001");
        m1.setCurrency(currencyEnum);
        m2.setCurrency(currencyEnum);

        Assert.assertNotEquals(m1, m2);
    }

    @Test
    public void money_without_currency_string_form_reads_back_exactly() {

        // toString of a Money with no currency gives the amount alone, and valueOf reads the
        // written decimal back, not a binary double expansion.
        Money m = Money.valueOf(new Money("0.1").toString());
        Assert.assertEquals(m.getAmount(), new BigDecimal("0.1"));
    }

    @Test
    public void money_divide_keeps_currency_and_compare_is_symmetric() {

        // Two distinct currency enums are built so the comparison below crosses currencies.
        TaEnum<CurrencyType> gbp = new TaEnum<CurrencyType>("GBP", 5, 160001L, 1, false, null, null);
        TaEnum<CurrencyType> usd = new TaEnum<CurrencyType>("USD", 5, 160002L, 2, false, null, null);

        // Only the quotient's currency is asserted, by identity, so divide must pass through the
        // same enum object.
        Money quotient = new Money("10.00", gbp).divide(new BigDecimal("4"), 2);
        Assert.assertSame(quotient.getCurrency(), gbp);

        Money a = new Money("1", gbp);
        Money b = new Money("1", usd);
        // Comparing signs lets compareTo return any magnitude while requiring the two directions
        // to disagree, or both be zero.
        Assert.assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
    }

}
