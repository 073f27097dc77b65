package com.brivelio.ta.bo;

import java.math.BigDecimal;

import org.mockito.Mockito;
import org.testng.annotations.Test;

public class AttributeTest {

    @Test
    public void big_decimal_below_one_fits_a_column_whose_width_equals_its_scale() {
        // NUMBER(2,2) holds 0.5 and 0.99; the leading zero is no integer digit
        BusinessEntity bo = Mockito.mock(BusinessEntity.class);
        // The test has no assertion: it fails only if validate throws for either value.
        Attribute.validate(bo, "rate", new BigDecimal("0.5"), 2, 2);
        Attribute.validate(bo, "rate", new BigDecimal("0.99"), 2, 2);
    }
}
