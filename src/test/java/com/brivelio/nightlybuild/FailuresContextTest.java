package com.brivelio.nightlybuild;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * On-hold failures as initFailureProperties registers them ("OH_" + test name, comma-separated
 * steps), checked without the JIRA database.
 */
public class FailuresContextTest {

	@Test
	public void on_hold_failures_keep_their_marker_and_match_whole_steps() {
		// a test name carrying the TF_ prefix stays on hold, under the name without the prefix
		FailuresContext.addToKnownFailures("OH_TF_ctxLogin", "4");
		Assert.assertTrue(FailuresContext.containsOnHoldFailure("ctxLogin 4"));

		// steps 12 and 3 on hold: step 1 is not
		FailuresContext.addToKnownFailures("OH_ctxSave", "12, 3");
		Assert.assertTrue(FailuresContext.containsOnHoldFailure("ctxSave 3"));
		Assert.assertTrue(FailuresContext.containsOnHoldFailure("ctxSave 12"));
		// The list "12, 3" has a space after the comma, yet step 3 matches; step 1 must not match
		// although 12 starts with it, so steps are compared whole.
		Assert.assertFalse(FailuresContext.containsOnHoldFailure("ctxSave 1"));
	}
}
