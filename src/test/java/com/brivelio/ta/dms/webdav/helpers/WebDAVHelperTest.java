package com.brivelio.ta.dms.webdav.helpers;

import com.brivelio.ta.test.TATestRunner;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Party and case numbers taken from WebDAV folder URLs, with the folder names as the current
 * user sees them. Case folders are named case id, case number, name, joined by underscores.
 */
public class WebDAVHelperTest extends TATestRunner {

	@Test
	public void caseAndPartyNumbersOfOneCaseFolderUrl() {
		// The folder name "4268775_1234_Young Adult" holds case id 4268775, case number 1234 and
		// the name, and the name may contain spaces.
		String url = "/webdav/" + WebDAVHelper.getCaseContext() + "/4268775_1234_Young Adult";
		// A case folder URL carries no party number.
		Assert.assertNull(WebDAVHelper.getPartyNumber(url));
		Assert.assertEquals(WebDAVHelper.getCaseNumber(url), "1234");
		// Adding the all-documents folder below the case folder still gives the same case number.
		Assert.assertEquals(WebDAVHelper.getCaseNumber(url + "/" + WebDAVHelper.getAllDocsContext()), "1234");
		// a folder name without the separator has no case number, so it is a parent folder
		Assert.assertNull(WebDAVHelper.getCaseNumber("/webdav/cases"));
	}
}
