package com.brivelio.ta.xmlTypes.castor;

import java.math.BigDecimal;

/**
 * XML form of a kernel Money: an amount and its currency.
 */
public class Money {
    /**
     * Null until set. BigDecimal keeps the exact decimal amount, so nothing here rounds it.
     */
    private BigDecimal amount;
    private CurrencyEnum currency;

    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }

    public CurrencyEnum getCurrency() { return currency; }
    public void setCurrency(CurrencyEnum currency) { this.currency = currency; }
}
