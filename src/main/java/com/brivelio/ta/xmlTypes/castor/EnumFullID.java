package com.brivelio.ta.xmlTypes.castor;

import java.math.BigDecimal;

/**
 * An enum full id, held as the element's text.
 */
public class EnumFullID {
    /**
     * Null until set. The text is kept as an exact decimal, with no rounding.
     */
    private BigDecimal content;

    public BigDecimal getContent() { return content; }
    public void setContent(BigDecimal content) { this.content = content; }
}
