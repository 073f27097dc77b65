package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.test.garage.bo.Person;

import java.util.Properties;

import org.testng.AssertJUnit;
import org.testng.annotations.Test;

public class PersistenceUtilsIT
{
    /**
     * Checks that a non-persistent oid gives a persistence exception with the expected message.
     */
    @Test
    public void testCheckIsPersistent()
    {
        boolean testPass = false;
        try
        {
            // 3009 is used as an id expected to be treated as not persistent, so checkIsPersistent
            // must throw.
            PersistenceUtils.checkIsPersistent(Oid.newOid(Person.CLASSID));
        }
        catch (PersistenceException e)
        {
            // indexOf must be greater than 0, so the text has to appear after the start of the
            // message; a message starting with it fails the test.
            if (e.getMessage().indexOf("Or if the sequence tables for the Entity are corrupted and the Entity "
                                       + "failed to get a valid") > 0)
            {
                testPass = true;
            }
        }

        AssertJUnit.assertTrue("incorrect exception throw", testPass);
    }


    /**
     * Tests that passwords are not included when persistence properties are prepared for logging.
     */
    @Test
    public void testUsernamePasswordLeakage()
    {
        String secretPassword = "P@ssW0rd";

        Properties props = new Properties();

        props.setProperty("password", secretPassword);

        // Note: keys are case sensitive in Properties objects
        props.setProperty("Security.PASSWORD", secretPassword);
        // The keys vary in case and prefix so that masking has to match any key ending in
        // password, regardless of case.
        props.setProperty("FrontOffice.Password", secretPassword);
        props.setProperty("WebServicesComposer.myservice.password", secretPassword);

        // A non-secret property is kept in the set so the method is exercised with mixed input,
        // though only absence of the secret is asserted.
        props.setProperty("safe.property", "Fluffy Kittens");

        String loggingMsg = PersistenceUtils.getPersistencePropertiesForLogging(props);

        // check log msg does not contain secretPassword
        AssertJUnit.assertTrue("Password leakage!", loggingMsg.indexOf(secretPassword) == -1);
    }
}
