/*
 * Builds a group with the description "exported" and one O_DSINT limit on a new secured action,
 * then exports it to a temporary XML file. It then changes the description and removes the limit,
 * and imports the file. Finally it reads the group back from the database to check that both the
 * description and the limit are restored.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSLimit;
import com.brivelio.ta.security.vo.TAGroup;
import com.brivelio.ta.security.vo.TALimit;
import com.brivelio.ta.security.vo.TASecuredAction;
import com.brivelio.ta.test.TATestRunner;

import java.io.File;
import java.util.Collections;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Security data export of a group (with its limit and secured action, without users), then import
 * of the file over changed data.
 */
public class SecurityDataExportImportTest extends TATestRunner {

	@Test
	public void import_restores_the_exported_group() throws Exception {
		// A per-run suffix keeps the action and group names unique, so the name query below finds
		// only this run's group.
		String run = Long.toString(System.currentTimeMillis(), 36).toUpperCase();
		TALimit voLimit = new TALimit();
		voLimit.setType("O_DSINT");
		voLimit.setValue("100");
		TASecuredAction voAction = new TASecuredAction();
		voAction.setName("SECEXP" + run);
		voAction.setType("O_DSINT");
		OSLimit limit = TAAuthorisation.createLimit(voLimit, voAction);
		TAGroup voGroup = new TAGroup();
		voGroup.setName("SECEXP" + run);
		voGroup.setDescription("exported");
		voGroup.setType(Factory.createEnumFullId(TAAuthorisationSupport.DEPARTMENT_TYPE_FULLID));
		OSGroup group = TAAuthorisation.createGroup(voGroup);
		TAAuthorisation.addLimitsToGroup(group, Collections.singletonList(limit));

		File file = File.createTempFile("security", ".xml");
		file.deleteOnExit();
		new SecurityDataExporter(group.getOid(), false).doExport(file);

		// Copies the stored group's values so that the update changes only the description.
		TAGroup changed = new TAGroup(group);
		changed.setDescription("changed");
		TAAuthorisation.updateGroup(group, changed);
		TAAuthorisation.removeLimitsFromGroup(group, Collections.singletonList(limit));
		// Confirms the removal took effect, so the final check shows the import brought the limit
		// back.
		Assert.assertTrue(TAAuthorisation.getLimitsForGroup(group).isEmpty());

		new SecurityDataImporter().doImport(file);

		// Looks the group up by name after the import; get(0) fails the test if no row is found.
		Query<OSGroup> query = QueryHelper.create(OSGroup.CLASSID, "g");
		query.addWhere("NAME", Query.EQUAL, "SECEXP" + run);
		query.setOverwriteExistingObjects(Boolean.TRUE);
		OSGroup imported = QueryHelper.execute(query).get(0);
		Assert.assertEquals(imported.getDescription(), "exported");
		// The group's limits must be exactly the one original limit.
		Assert.assertEquals(TAAuthorisation.getLimitsForGroup(imported), Collections.singletonList(limit));
	}
}
