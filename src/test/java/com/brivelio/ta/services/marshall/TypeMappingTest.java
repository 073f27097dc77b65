/*
 * Checks two round trips through TypeMapping: a User packed and then unpacked keeps its name, and
 * a DateTime packed into a DataTransferObject and converted back with Object as the target type
 * does not come back as a BusinessEntityRef.
 */
package com.brivelio.ta.services.marshall;

import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.util.DateTime;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Packs values to their on-the-wire form and back.
 */
public class TypeMappingTest {

	@Test
	public void a_user_keeps_its_name_on_the_wire() throws Exception {
		// Each test builds its own TypeMapping, so nothing carries over between them.
		User user = new User();
		user.setUserId("JSMITH");
		user.setName("John Smith");
		TypeMapping mapping = new TypeMapping();
		Assert.assertEquals(mapping.unpackUser(mapping.packUser(user)).getName(), "John Smith");
	}

	@Test
	public void a_date_held_as_object_is_not_unpacked_as_a_business_object() throws Exception {
		TypeMapping mapping = new TypeMapping();
		DataTransferObject dto = mapping.packDateTime(new DateTime());
		Assert.assertFalse(mapping.convertFromOnWireFormat(dto, Object.class) instanceof BusinessEntityRef);
	}
}
