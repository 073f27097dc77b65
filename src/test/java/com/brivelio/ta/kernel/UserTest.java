/*
 * Checks that a new User, with no logon or logoff recorded, gives fixed placeholder text for both
 * instead of a formatted time.
 */
package com.brivelio.ta.kernel;

import com.brivelio.ta.test.TATestRunner;

import org.testng.Assert;
import org.testng.annotations.Test;

public class UserTest extends TATestRunner {

    @Test
    public void user_who_never_logged_on_or_off_has_text_for_both() {

        User user = new User();
        Assert.assertEquals(user.getLastLogonAsString(), "No last logon");
        Assert.assertEquals(user.getLastLogoffAsString(), "No last logoff");
    }
}
