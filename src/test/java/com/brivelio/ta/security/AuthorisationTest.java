/*
 * Integration tests of security administration against the started framework. One fixture user is
 * inserted by SQL before the tests and deleted after them. Each test creates limits, secured
 * actions, groups, profiles or partitions through TAAuthorisation, then reads them back or asks
 * the ISecurity service. Names carry the run suffix so repeated runs do not collide with data left
 * by earlier ones.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSGroupProfile;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.bo.OSPartition;
import com.brivelio.ta.security.bo.OSSecuredAction;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.security.bo.OSUserProfile;
import com.brivelio.ta.security.vo.TAGroup;
import com.brivelio.ta.security.vo.TAGroupProfile;
import com.brivelio.ta.security.vo.TALimit;
import com.brivelio.ta.security.vo.TAPartition;
import com.brivelio.ta.security.vo.TASecuredAction;
import com.brivelio.ta.security.vo.TAUserProfile;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.util.LongHolder;

import java.util.Arrays;
import java.util.Collections;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Administration through TAAuthorisation and authorisation through ISecurity.
 */
public class AuthorisationTest extends TATestRunner {

	/**
	 * The same fixed id is used to insert and delete; insertUser deletes first, so a row left by
	 * an aborted run is replaced.
	 */
	private static final long ID = 990000121L;
	private static final String USER = "SECAUTH";

	/** Names are new in each run: the administration API creates, it does not delete. */
	private final String run = Long.toString(System.currentTimeMillis(), 36).toUpperCase();

	@BeforeClass
	public void insertUser() throws Exception {
		SecurityFixture.insertUser(ID, USER, null);
	}

	/**
	 * alwaysRun removes the user even when setup or a test failed.
	 */
	@AfterClass(alwaysRun = true)
	public void deleteUser() throws Exception {
		SecurityFixture.deleteUser(ID);
	}

	/**
	 * Trace: the user holds the O_DSINT limit 100 on SECPAY directly, and a group it joins holds
	 * the limit 500 on the same action, so the privilege value must be 500.
	 */
	@Test
	public void a_privilege_is_the_greatest_limit_of_the_user_and_its_groups() throws Exception {
		OSUser user = TASecurity.getOSUserById(USER);
		OSLimit own = TAAuthorisation.createLimit(limit("O_DSINT", "100"), action("SECPAY" + run, "O_DSINT"));
		OSSecuredAction pay = TAAuthorisation.getSecuredActionForLimit(own);
		// The 500 limit is then found among the action's limits by its value; get fails the test
		// if it is missing.
		TAAuthorisation.addLimitToSecuredAction(pay, limit("O_DSINT", "500"));
		OSLimit ofGroup = TAAuthorisation.getLimitsForSecuredAction(pay).stream()
				.filter(l -> "500".equals(l.getValue())).findFirst().get();
		// A second action, SECOPEN, gets an O_BOOL limit of value false; the group holds it.
		OSLimit open = TAAuthorisation.createLimit(limit("O_BOOL", "false"), action("SECOPEN" + run, "O_BOOL"));
		OSGroup group = TAAuthorisation.createGroup(group("SECAUTH" + run));
		TAAuthorisation.addLimitsToGroup(group, Arrays.asList(ofGroup, open));
		TAAuthorisation.addUserToGroup(user, group);
		TAAuthorisation.addLimitsToUser(user, Collections.singletonList(own));

		// The service comes from the running application, so it reads the links just stored.
		ISecurity security = Ta.getInstance().getApplication().getSecurityService();
		LongHolder value = new LongHolder();
		Assert.assertTrue(security.getLongPrivilegeValue(user.getOid(), "SECPAY" + run, value));
		Assert.assertEquals(value.getValue(), 500L);
		// access is an O_BOOL limit of the action, whatever its value
		Assert.assertTrue(security.hasPrivilege(user.getOid(), "SECOPEN" + run));
		// SECPAY has only O_DSINT limits, so hasPrivilege is false for it even though the user
		// holds a value for it.
		Assert.assertFalse(security.hasPrivilege(user.getOid(), "SECPAY" + run));
	}

	/**
	 * Creates a group and both kinds of profile, checks that the profile listings include them,
	 * and links the group to each profile with a link type given as an enum full id.
	 */
	@Test
	public void creates_groups_and_profiles_and_links_them() {
		OSGroup group = TAAuthorisation.createGroup(group("SECADM" + run));
		TAGroupProfile voGroupProfile = new TAGroupProfile();
		voGroupProfile.setName("SECGP" + run);
		OSGroupProfile groupProfile = TAAuthorisation.createGroupProfile(voGroupProfile);
		TAUserProfile voUserProfile = new TAUserProfile();
		voUserProfile.setName("SECUP" + run);
		OSUserProfile userProfile = TAAuthorisation.createUserProfile(voUserProfile);

		Assert.assertTrue(TAAuthorisation.getGroupProfiles().contains(groupProfile));
		Assert.assertTrue(TAAuthorisation.getUserProfiles().contains(userProfile));
		TAAuthorisation.addGroupToUserProfile(userProfile, group, Factory.createEnumFullId(TAAuthorisationSupport.USER_PROFILE_MEMBER_OF));
		// The user profile is new, so the new group must be its only group.
		Assert.assertEquals(TAAuthorisation.getGroupsForUserProfile(userProfile, false), Collections.singletonList(group));
		TAAuthorisation.addGroupToGroupProfile(group, groupProfile, Factory.createEnumFullId(TAAuthorisationSupport.GROUP_MEMBER_OF));
		// Only the existence of a link is checked, not how many there are.
		Assert.assertFalse(TAAuthorisation.getRelationships(group, groupProfile).isEmpty());
	}

	/** Only a disabled partition takes an owner, and only an enabled one owns. */
	@Test
	public void partition_ownership_is_one_level_deep() {
		// The id is 100000 plus ten times the last five digits of the clock in ms. A clock ending
		// in 12345 gives 223450, and steps of ten leave room for id+1 and id+2.
		int id = 100000 + (int) (System.currentTimeMillis() % 100000) * 10;
		OSPartition owner = TAAuthorisation.createPartition(partition(id, true));
		OSPartition owned = TAAuthorisation.createPartition(partition(id + 1, true));
		// owned is still enabled, so giving it an owner must be refused.
		refused(owned, partition(id + 1, true), owner, "A partition given an owner must be disabled");
		// Disabled, owned now takes owner, and owner's alias ids become exactly [id + 1].
		Assert.assertTrue(TAAuthorisation.updatePartition(owned, partition(id + 1, false), owner));
		Assert.assertEquals(owner.getAliasIDs(), Collections.singletonList(id + 1));

		OSPartition third = TAAuthorisation.createPartition(partition(id + 2, false));
		// third is disabled, but its proposed owner, owned, is now disabled too, so the
		// enabled-owner rule refuses it.
		refused(third, partition(id + 2, false), owned, "The owning partition must be enabled");
	}

	/**
	 * Expects a TaException whose message contains reason; if the update returns, Assert.fail
	 * throws an AssertionError that this catch does not take.
	 */
	private static void refused(OSPartition partition, TAPartition modified, OSPartition owner, String reason) {
		try {
			TAAuthorisation.updatePartition(partition, modified, owner);
			Assert.fail("updatePartition did not refuse: " + reason);
		} catch (TaException e) {
			Assert.assertTrue(e.getMessage().contains(reason), e.getMessage());
		}
	}

	/**
	 * The name comes from the id, so each partition in a run gets its own name.
	 */
	private TAPartition partition(int id, boolean enabled) {
		TAPartition partition = new TAPartition();
		partition.setId(id);
		partition.setName("SECPART" + id);
		partition.setEnabled(enabled);
		return partition;
	}

	private static TALimit limit(String type, String value) {
		TALimit limit = new TALimit();
		limit.setType(type);
		limit.setValue(value);
		return limit;
	}

	private static TASecuredAction action(String name, String type) {
		TASecuredAction action = new TASecuredAction();
		action.setName(name);
		action.setType(type);
		// The description repeats the name.
		action.setDescription(name);
		return action;
	}

	private static TAGroup group(String name) {
		TAGroup group = new TAGroup();
		group.setName(name);
		// Every group here is of the department type.
		group.setType(Factory.createEnumFullId(TAAuthorisationSupport.DEPARTMENT_TYPE_FULLID));
		return group;
	}
}
