package com.brivelio.ta.classinformation;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ParameterInformationTest {

    @Test
    public void direction_text_of_an_unset_parameter_is_accepted_back() {
        // an unset direction reads as "default", and that text is a valid direction to set
        ParameterInformation parameter = new ParameterInformation("amount");
        // This throws if "default" is not accepted as a direction text.
        parameter.setDirection(parameter.getDirectionAsString());
        Assert.assertEquals(parameter.getDirectionAsString(), "default");
    }
}
