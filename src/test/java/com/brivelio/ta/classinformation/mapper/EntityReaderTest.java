/*
 * Runs TestNG checks of EntityReader against the CarDoor fixture class. Before readEntity, the
 * class data must be unset; after it, the data must equal direct reflection on CarDoor. Further
 * checks cover the class-level Entity annotation and which result list each named fixture field is
 * filed into, following the rules in determineFieldType. A small linear search by field name turns
 * list membership into a null or non-null assertion.
 */
package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.test.garage.bo.CarDoor;

import java.util.List;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class EntityReaderTest extends AbstractEntityClassInformationTest {

	private EntityReader er;

	@BeforeMethod
	public void beforeMethod() {
		// A new reader per test method means no test sees fields recorded by another test's
		// readEntity call.
		er = new EntityReader(CarDoor.class);
	}
	
	// 
	// check default is null before we do an action
	// 
	
	@Test
	public void default_class_info_fields_are_null() {
		// readEntity is deliberately not called here, so this checks the constructor's starting
		// state: null references and modifiers 0.
		EntityClassInformation entityClassInformation = er.getEntityClassInformation();		
		Assert.assertNull(entityClassInformation.getClassName());
		Assert.assertNull(entityClassInformation.getName());
		Assert.assertNull(entityClassInformation.getSuperClass());
		Assert.assertNull(entityClassInformation.getInterfaces());
		Assert.assertEquals(entityClassInformation.getModifiers(), 0);
	}
	
	//
	// Run simple checks
	//
	
	@Test
	public void entity_class_info_is_set()
			 throws EntityClassInformationException
			, IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

		// Expected values come straight from reflection on CarDoor, so these checks hold even if
		// the fixture's declaration changes.
		EntityClassInformation entityClassInformation = er.readEntity();
		Assert.assertEquals(entityClassInformation.getClassName(), CarDoor.class.getName());
		Assert.assertEquals(entityClassInformation.getName(), CarDoor.class.getSimpleName());
		Assert.assertEquals(entityClassInformation.getSuperClass(), CarDoor.class.getSuperclass());
		Assert.assertEquals(entityClassInformation.getInterfaces(), CarDoor.class.getInterfaces());
		Assert.assertEquals(entityClassInformation.getModifiers(), CarDoor.class.getModifiers());
	}

	@Test
	public void entity_class_info_contains_annotations()
			 throws EntityClassInformationException
			, IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

		EntityClassInformation entityClassInformation = er.readEntity();
		
		Assert.assertTrue(entityClassInformation.isAnnotationPresent(Entity.class.getName()));
	}

	//
	// Check individual fields
	//
	
	@Test
	public void entity_class_info_contains_system_field()
			 throws EntityClassInformationException
			, IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

		EntityClassInformation entityClassInformation = er.readEntity();
		List<EntityField> otherAttributes = entityClassInformation.getOtherAttributes();
		
		// serialVersionUID is typed SYSTEM_FIELD and so lands in other attributes.
		Assert.assertNotNull(findEntityFieldByName(otherAttributes, "serialVersionUID"));
	}
	
	/**
	 * Returns the first field with the given name, or null when none matches, which the tests read
	 * as "not in this list".
	 */
	private EntityField findEntityFieldByName(List<EntityField> userAttributes, String name) {
		for (EntityField entityField : userAttributes) {
			String fname = entityField.getName();
			if (fname.equals(name)) {
				return entityField;
			}
		}
		return null;
	}

	@Test
	public void entity_class_info_includes_static_field()
			 throws EntityClassInformationException
			, IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

		EntityClassInformation entityClassInformation = er.readEntity();
		List<EntityField> userAttributes = entityClassInformation.getUserAttributes();
		
		// A static final field is USER_DEFINED even without @Transient.
		Assert.assertNotNull(findEntityFieldByName(userAttributes, "MY_STATIC_ATTRIBUTE"));
	}

	@Test
	public void entity_class_info_contains_static_transient_field()
			 throws EntityClassInformationException
			, IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

		EntityClassInformation entityClassInformation = er.readEntity();
		List<EntityField> userAttributes = entityClassInformation.getUserAttributes();
		
		Assert.assertNotNull(findEntityFieldByName(userAttributes, "MY_STATIC_TRANSIENT_ATTRIBUTE"));
	}

	@Test
	public void entity_class_info_contains_associations()
			 throws EntityClassInformationException
			, IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

		EntityClassInformation entityClassInformation = er.readEntity();
		List<EntityField> enumAttributes = entityClassInformation.getAssociations();
		
		// car is found in the associations list, so it carries at least one relationship
		// annotation.
		Assert.assertNotNull(findEntityFieldByName(enumAttributes, "car"));
	}
	
	@Test
	public void entity_class_info_contains_attributes()
			 throws EntityClassInformationException
			, IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

		EntityClassInformation entityClassInformation = er.readEntity();
		List<EntityField> attributes = entityClassInformation.getAttributes();
		
		// colour passes the attribute whitelist, while myPlanID must be absent because it is filed
		// elsewhere.
		Assert.assertNotNull(findEntityFieldByName(attributes, "colour"));
		Assert.assertNull(findEntityFieldByName(attributes, "myPlanID"));
	}

	@Test
	public void entity_class_info_contains_transient_field()
			 throws EntityClassInformationException
			, IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

		EntityClassInformation entityClassInformation = er.readEntity();
		List<EntityField> attributes = entityClassInformation.getUserAttributes();
		
		// This mirrors the attribute test: myPlanID is in user attributes, so it is @Transient or
		// static final, and colour is not.
		Assert.assertNull(findEntityFieldByName(attributes, "colour"));
		Assert.assertNotNull(findEntityFieldByName(attributes, "myPlanID"));
	}

}
