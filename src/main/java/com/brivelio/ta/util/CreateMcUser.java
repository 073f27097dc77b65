package com.brivelio.ta.util;

import com.brivelio.ta.application.Application;
import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.enums.AccountStatus;
import com.brivelio.ta.enums.Language;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.security.TAAuthorisation;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSSecuredAction;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.vo.TAUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Command-line tool that creates a single user and can give that user every limit.
 */
public class CreateMcUser extends Application {

    static String name;
    static String addSA;

    public static void main(String[] args) {
        // Expects two arguments, a name and a flag. Fewer than two throws
        // ArrayIndexOutOfBoundsException before Ta starts.
        name = args[0];
        addSA = args[1];
        Ta ta = Ta.getInstance();
        // The configuration file name is fixed here and cannot be chosen from the command line.
        String[] argv = { "-cGarage.xml" };
        ta.initialise(new CreateMcUser(), argv);
        ta.run();
        ta.terminate();
        // terminate() below is bypassed, so threads it would stop (the JMX HTTP adaptor) still run
        System.exit(0);
    }

    /**
     * The purpose of the initialise() method is for TA users to provide any required set-up functionality.
     * <p>
     * Here, the initialise() method is overridden to set a logged in user
     * 
     * @throws TaException
     */
    @Override
    public void initialise() throws TaException {
        // Create the user that we will attach to the Application object.
        // Note that the User constructor is public. Applications are free
        // to create users.
        setLoggedInUser(new User(OSUser.CLASSID, 42L, "sampleuser", "Sample User", "samplelogin"));
        // The logged-in user must be set before super.initialise() runs.
        super.initialise();
    }

    /**
     * This method is implemented so that we can bypass securityLogon().
     * 
     * @throws TaException
     */
    @Override
    public boolean securityLogon() throws TaException {
        // Returning true skips the interactive security logon.
        return true;
    }

    /**
     * This method is implemented just to bypass the default terminate() functionality.
     * 
     * @throws TaException
     * 
     */
     @Override
     public void terminate() throws TaException { }

    /**
     * This method is implemented just to bypass the default terminate() functionality.
     * 
     * @throws TaException
     */
     @Override
     public void terminate(boolean logoff) throws TaException { }

    /**
     * The purpose of the run() method is to contain the logic of the TA program.
     */
    @Override
    public void run() throws TaException {
    	// Any failure is printed to stderr and swallowed, so the process still goes on to
    	// ta.terminate().
    	try {
			addLimits(addSA, createUser(name));
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
    }

    public void run(List<String> newArgs) { }

	private static void addLimits(String addSA, OSUser newUser) {

		// Any "y" or "Y" anywhere in the flag enables limits, so "yes" and "Any" both count.
		if (addSA.contains("y") || addSA.contains("Y")) {

			// Passing null to findSecuredActions is how every secured action is requested here.
			List<OSSecuredAction> listAllActions = TAAuthorisation.findSecuredActions(null);
			List<OSLimit> listAllLimits = new ArrayList<OSLimit>();
			for (OSSecuredAction osSecuredAction : listAllActions) {
				listAllLimits.addAll(TAAuthorisation.getLimitsForSecuredAction(osSecuredAction));
			}
			TAAuthorisation.addLimitsToUser(newUser, listAllLimits);
		}

	}

	private static OSUser createUser(String name) {

		// The user id is the first five characters of a random UUID, which are hex digits. Ids are
		// not guaranteed unique across runs.
		String userCount = UUID.randomUUID().toString().substring(0, 5);

		// enum domain ids for language and account status
		TaEnum LANGUAGE = Factory.createEnumDomainId(Language.DOMAIN_ID);
		TaEnum ACCOUNT_STATUS = Factory.createEnumDomainId(AccountStatus.DOMAIN_ID);

		// One timestamp is shared by the logon, logoff, password-change and creation fields.
		DateTime dateTime = new DateTime();
		TAUser voUser = new TAUser();

		voUser.setName(name);
		// The password is random and is printed once the user is created, so the operator can pass
		// it on.
		String password = UUID.randomUUID().toString();
		voUser.setPassword(password);
		voUser.setDepartment("DEPARTMENT");
		voUser.setJobTitle("JOB_TITLE");
		voUser.setLanguage(LANGUAGE);
		voUser.setTimezone(null);
		voUser.setAccountStatus(ACCOUNT_STATUS);
		voUser.setUserEnabled(true);
		voUser.setWorkflowEnabled(true);
		voUser.setDeleted(false);
		voUser.setAttempts(0);
		voUser.setUnsuccessful(0);
		voUser.setPwDays(0);
		voUser.setMaxInactiveDays(1);
		voUser.setLastLogon(dateTime);
		voUser.setLastLogoff(dateTime);
		voUser.setPwChanged(dateTime);
		voUser.setUserCreated(dateTime);
		voUser.setUserID(userCount);
		voUser.setEmailAddress(null);
		voUser.setTelephoneNo(null);

		OSUser newUser = TAAuthorisation.createUser(voUser);
		System.out.println("Password for " + name + ": " + password);
		return newUser;
	}

}
