/*
 * Builds an EntityClassInformation for one business-object class by reflection, recording its
 * names, super class, interfaces, modifiers, class annotations, declared fields and declared
 * methods, and skipping AspectJ-generated fields and methods. readEntity runs the steps in a fixed
 * order (class data, then readAnnotations, readFields, readMethods), and all of them write into
 * the one result object made in the constructor. readFields sends each field through
 * determineFieldType, which enforces declaration rules and throws EntityClassInformationException
 * when one is broken. It then adds enum domain or relationship details and files the field into a
 * list through categoriseField. A class with no CLASSID field is rejected unless it lives in the
 * security bo package.
 */
package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.annotation.Aggregation;
import com.brivelio.ta.bo.annotation.FKInverseName;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.OneToOne;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UniDirectional;
import com.brivelio.ta.bo.annotation.XMLStorable;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Each reader is bound to one class, and its single result object is what readEntity returns and
 * what getEntityClassInformation exposes.
 */
public class EntityReader {

	// LOGGER
	private static Logger LOGGER = Logger.getLogger(EntityReader.class);

	private EntityClassInformation entityClassInformation;
	
	private Class<?> boClass = null;
	
	/**
	 * Only the result object and the class are set here, so every descriptive value stays unset
	 * until readEntity runs.
	 */
	protected EntityReader(Class<?> boClass) {
		this.entityClassInformation = new EntityClassInformation();
		this.boClass = boClass;
	}

	/**
	 * Returns the same object getEntityClassInformation holds. Any exception from field checks or
	 * reflective reads stops the read part-way, leaving whatever was already recorded in that
	 * object.
	 */
	public EntityClassInformation readEntity() throws EntityClassInformationException
			, IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		
		LOGGER.debug("Reading POJO '" + boClass.getName() + "'...");

		//
		// 1. Extract class level infos
		//
		
		// Extract full qualified class name
		entityClassInformation.setClassName(boClass.getName());
		// Extract simple class name
		entityClassInformation.setName(boClass.getSimpleName());
		// Extract super class
		entityClassInformation.setSuperClass(boClass.getSuperclass());
		// Extract interfaces
		entityClassInformation.setInterfaces(boClass.getInterfaces());
		// Extract modifiers
		entityClassInformation.setModifiers(boClass.getModifiers());
				
		//
		// 2. Extract all class level annotations
		//
		
		readAnnotations();

		//
		// 3. Extract all class fields
		//
		
		readFields();
		
		//
		// 4. Extract all class methods
		//
		
		readMethods();

		// End processing
		
		LOGGER.debug("Finish reading POJO '" + boClass.getName() + "'.Created EntityClassInformation object:" + entityClassInformation);
		
		return entityClassInformation;
		
	}

	private void readAnnotations() {
		
		LOGGER.info("Reading class level annotations...");
		
		Annotation[] declaredAnnotations = boClass.getDeclaredAnnotations();

		for (int i = 0; i < declaredAnnotations.length; i++) {
			Annotation annotation = declaredAnnotations[i];
			String annotationName = annotation .annotationType().getName();
			// Element values are read by the annotation's fully qualified type name and stored
			// under that same name, so later presence checks must use Class.getName() of the
			// annotation type.
			Map<String, Object> annotationElements = AnnotationHandler.getInstance().readAnnotation(annotationName , boClass);
			entityClassInformation.addAnnotation(annotationName , annotationElements);
		}

		LOGGER.info("Finish reading class level annotations.");
	}

	private void readFields() throws EntityClassInformationException
			, ClassNotFoundException, IllegalArgumentException, IllegalAccessException
			, SecurityException, NoSuchFieldException {

		LOGGER.debug("Reading class fields...");
		
		//
		// Note:
		// Every valid POJO must have a field named 'CLASSID' so we use this
		// as a sentinel to see if we found all the fields otherwise this
		// POJO is invalid!
		//
		boolean classIdFieldExists = false;
		
		//
		// Extract field by field including field annotations
		//
		Field[] declaredFields = boClass.getDeclaredFields();

		for (int i = 0; i < declaredFields.length; i++) {

			Field field = declaredFields[i];

			String fieldName = field.getName();
			
			// Lifts access checks so the later field.get(null) read of a static value does not
			// fail on access rules.
			field.setAccessible(true);
			
			//
			// Handle AspectJ generated fields - ignore
			//
			
			if (fieldName.contains("ajc$tjp_") || // AspectJ generated field.
					fieldName.contains("$assertionsDisabled")) { // Skip these for now...
				// Skipped fields are neither typed nor categorised, so they appear in none of the
				// result lists and cannot break the declaration rules.
				continue;
			}
			
			EntityField entityField = new EntityField();		
			entityField.setName(fieldName);

			Class<?> declaredType = field.getType();
			entityField.setDeclaredType(declaredType);
			
			int modifiers = field.getModifiers();
			entityField.setModifiers(modifiers);
			
			Annotation[] annotations = field.getDeclaredAnnotations();
			for (int j = 0; j < annotations.length; j++) {
				Annotation annotation = annotations[j];
				String annotationName = annotation .annotationType().getName();
				// Annotations are collected before typing, because determineFieldType decides from
				// them (Transient, the relationship annotations, XMLStorable) and rejects any
				// annotation on CLASSID.
				Map<String, Object> annotationElements = AnnotationHandler.getInstance().readAnnotation(annotationName , field);
				entityField.addAnnotation(annotationName , annotationElements);
			}
			
			//
			// Determine field type!
			//
			EntityFieldType fieldType = determineFieldType(entityField);
			entityField.setFieldType(fieldType);

			if (fieldType == EntityFieldType.CLASSID) {
				
				// Every POJO must have CLASSID field!
				classIdFieldExists = true;

				// Reading with a null instance works because determineFieldType has already
				// required CLASSID to be static.
				Object value = field.get(null);
				entityField.setValue(value);

			} else if (fieldType == EntityFieldType.ENUM) {
				
				// Extract 'Generics' of this field
				Class<?> enumClass = entityField.getActualTypeArgument(field);

				// The names of the class of the shared enum part equal the enum domain
				// name of the related enum table, 
				// i.e. COURSE_TYPE <-> CourseType
				String enumDomainName = enumClass.getSimpleName();
				entityField.setEnumDomainName(enumDomainName);

				// NOTE: We are assuming here that by convention each shared enum
				//		 part class has a static field of name 'DOMAIN_ID' which
				//		 stores the 'id' of the related enum table!
				
				Field enumDomainIdField = enumClass.getField("DOMAIN_ID");
				
				// access the static field (thus we pass in null as the 'object')
				long enumDomainId = Long.valueOf(enumDomainIdField.get(null).toString());
				
				// The domain id comes from DOMAIN_ID's value through its string form, so an int 7
				// and a Long 7 both give 7L. If DOMAIN_ID is missing or not public,
				// NoSuchFieldException leaves readEntity; a value that is not numeric text throws
				// NumberFormatException.
				entityField.setEnumDomainId(enumDomainId);
				
			} else if (fieldType == EntityFieldType.ASSOCIATION) {

				// Both start as NONE, and the branches below set them together, so the check after
				// the chain sees a pair that was either set together or never set.
				EntityFieldRelType relType = EntityFieldRelType.NONE;
				EntityFieldSideType sideType = EntityFieldSideType.NONE;

				boolean uniDirectionalAnnotationPresent = entityField.isAnnotationPresent(UniDirectional.class.getName());
				boolean oneToOneAnnotationPresent = entityField.isAnnotationPresent(OneToOne.class.getName());
				boolean oneToManyAnnotationPresent = entityField.isAnnotationPresent(OneToMany.class.getName());
				boolean manyToOneAnnotationPresent = entityField.isAnnotationPresent(ManyToOne.class.getName());
				boolean manyToManyAnnotationPresent = entityField.isAnnotationPresent(ManyToMany.class.getName());
				boolean aggregationAnnotationPresent = entityField.isAnnotationPresent(Aggregation.class.getName());
			
				// Branches are tried in order, so a field carrying several relationship
				// annotations is decided by the first match: OneToOne before OneToMany before
				// ManyToOne before ManyToMany.
				if (uniDirectionalAnnotationPresent && oneToOneAnnotationPresent) {
					relType = EntityFieldRelType.ONE_TO_ONE_UNI_DIRECTIONAL;
					sideType = EntityFieldSideType.OWNER;
				} else if (!uniDirectionalAnnotationPresent && oneToOneAnnotationPresent) {
					relType = EntityFieldRelType.ONE_TO_ONE_BI_DIRECTIONAL;
					// For a bi-directional one-to-one, an empty mappedBy makes this field the
					// OWNER and any other text makes it INVERSE. The same rule applies to
					// many-to-many below.
					Object value = entityField.getAnnotationElementValue(OneToOne.class.getName(), "mappedBy");
					String mappedBy = (String) value;
					if (mappedBy.isEmpty()) {
						sideType = EntityFieldSideType.OWNER;
					} else {
						sideType = EntityFieldSideType.INVERSE;
					}
				} else if (uniDirectionalAnnotationPresent && oneToManyAnnotationPresent) {
					// One-to-many is always the INVERSE side, whether uni- or bi-directional.
					relType = EntityFieldRelType.ONE_TO_MANY_UNI_DIRECTIONAL;
					sideType = EntityFieldSideType.INVERSE;
				} else if (!uniDirectionalAnnotationPresent && oneToManyAnnotationPresent) {
					relType = EntityFieldRelType.ONE_TO_MANY_BI_DIRECTIONAL;
					sideType = EntityFieldSideType.INVERSE;
				} else if (uniDirectionalAnnotationPresent && manyToOneAnnotationPresent) {
					relType = EntityFieldRelType.MANY_TO_ONE_UNI_DIRECTIONAL;
					sideType = EntityFieldSideType.OWNER;
					// Only a uni-directional many-to-one also needs an FKInverseName annotation
					// whose value element is non-null and non-empty; otherwise the field is
					// rejected.
					boolean fkInverseNameAnnotationPresent = entityField.isAnnotationPresent(FKInverseName.class.getName());
					if (!fkInverseNameAnnotationPresent) {
						throw new EntityClassInformationException(
								entityClassInformation.getExceptionMessagePrefix()
								+ "Cannot find relationship annotation 'FKInverseName' for field'"
								+ entityField.getName() + "'!");
					}
					Object value = entityField.getAnnotationElementValue(FKInverseName.class.getName(), "value");
					String inverseName = (String) value;	
					if ((inverseName == null) || inverseName.isEmpty()) {
						throw new EntityClassInformationException(
								entityClassInformation.getExceptionMessagePrefix()
								+ "Empty value for annotation element 'name' inside 'FKInverseName' "
								+ "annotation for field '"
								+ entityField.getName() + "'!");
					}
				} else if (!uniDirectionalAnnotationPresent && manyToOneAnnotationPresent) {
					relType = EntityFieldRelType.MANY_TO_ONE_BI_DIRECTIONAL;
					sideType = EntityFieldSideType.OWNER;
				} else if (uniDirectionalAnnotationPresent && manyToManyAnnotationPresent) {
					relType = EntityFieldRelType.MANY_TO_MANY_UNI_DIRECTIONAL;
					sideType = EntityFieldSideType.OWNER;
				} else if (!uniDirectionalAnnotationPresent && manyToManyAnnotationPresent) {
					relType = EntityFieldRelType.MANY_TO_MANY_BI_DIRECTIONAL;
					Object value = entityField.getAnnotationElementValue(ManyToMany.class.getName(), "mappedBy");
					String mappedBy = (String) value;
					if (mappedBy.isEmpty()) {
						sideType = EntityFieldSideType.OWNER;
					} else {
						sideType = EntityFieldSideType.INVERSE;
					}
				}	

				//
				// Dont forget sanity check!
				//
				
				if ((relType == EntityFieldRelType.NONE) || (sideType == EntityFieldSideType.NONE)) {
					throw new EntityClassInformationException(
							entityClassInformation.getExceptionMessagePrefix()
							+ "Cannot set relation and/or side type for field '"
							+ entityField.getName() + "'!");						
				}
				
				//
				// Aggregation rule checking
				//
				
				if (aggregationAnnotationPresent) {
					
					// These checks use the annotation flags, not the resolved relType, so a field
					// with OneToOne plus ManyToOne and Aggregation is still rejected. Only
					// bi-directional OneToOne or OneToMany aggregations pass.
					if (manyToManyAnnotationPresent || manyToOneAnnotationPresent) {
						
						throw new EntityClassInformationException(
								entityClassInformation.getExceptionMessagePrefix()
								+ "Aggregation Rels are only 1:1 or 1:M. Review Rel field '"
								+ entityField.getName() + "'!");						
						
					}
					
					if (uniDirectionalAnnotationPresent) {
						
						throw new EntityClassInformationException(
								entityClassInformation.getExceptionMessagePrefix()
								+ "Aggregation Rels must be bi-directional. Review Rel field '"
								+ entityField.getName() + "'!");						
						
					}
					
				}
				
				// Only association fields get relation and side types; every other field type
				// leaves them unset.
				entityField.setRelType(relType);
				entityField.setSideType(sideType);
			}
						
			//
			// Categorise field
			//
			categoriseField(entityField);
			
		}

		// Note:
		// Every valid POJO must have a field named 'CLASSID' so we use this
		// as a sentinel to see if we found all the fields otherwise this
		// POJO is invalid! Classes of the security bo package are exempt.
		if (!classIdFieldExists
			&& !"com.brivelio.ta.security.bo".equals(boClass.getPackage().getName())) {
		
			// Thrown only after all fields are read, so a field-level error on an earlier field is
			// reported first.
			throw new EntityClassInformationException(
					entityClassInformation.getExceptionMessagePrefix()
					+ "Field 'CLASSID' does not exist!");			
		}
		
		LOGGER.debug("Finish reading class fields.");
	}

	private EntityFieldType determineFieldType(EntityField entityField) throws EntityClassInformationException
			, ClassNotFoundException {
		
		String name = entityField.getName();
		
		//
		// CASE 1: CLASSID field
		//

		if (name.equals("CLASSID")) {
			
			// Must be 'unannotated', static , final & public integer type!
			
			if (entityField.isAnnotated()) {
				// Rules are checked in this order, and only the first broken rule is reported.
				throw new EntityClassInformationException(
						entityClassInformation.getExceptionMessagePrefix()
						+ "Field 'CLASSID' is illegally annotated!");			
			}
			
			if (!entityField.isStatic()) {
				throw new EntityClassInformationException(
						entityClassInformation.getExceptionMessagePrefix()
						+ "Field 'CLASSID' is not declared as static!");			
			}

			if (!entityField.isFinal()) {
				throw new EntityClassInformationException(
						entityClassInformation.getExceptionMessagePrefix()
						+ "Field 'CLASSID' is not declared as final!");			
			}

			if (!entityField.isPublic()) {
				throw new EntityClassInformationException(
						entityClassInformation.getExceptionMessagePrefix()
						+ "Field 'CLASSID' is not declared as public!");			
			}

			if (!entityField.isInteger()) {
				throw new EntityClassInformationException(
						entityClassInformation.getExceptionMessagePrefix()
						+ "Field 'CLASSID' is not declared as integer!");			
			}

			if (!entityField.hasClassIdGetter(boClass) ) {
				throw new EntityClassInformationException(
						entityClassInformation.getExceptionMessagePrefix()
						+ "Field 'CLASSID' has no getter method!");			
			}

			return EntityFieldType.CLASSID;
		}

		
		//
		// CASE 2: system field (serialVersionUID)
		//
		
		if (name.equals("serialVersionUID")) {			
		
			return EntityFieldType.SYSTEM_FIELD;
		}
		
		//
		// CASE 3: Transient field
		//
		
		boolean transientAnnotationPresent = entityField.isAnnotationPresent(Transient.class.getName());

		// @Transient or static final makes a field USER_DEFINED, which is how the test fixture's
		// static constants end up in user attributes.
		if (transientAnnotationPresent
				|| (entityField.isStatic() && entityField.isFinal())) {

			return EntityFieldType.USER_DEFINED;
		}

		// Together with the next check, this means an instance XmlObject field must be final, and
		// any other non-transient instance field must not be final.
		if (!entityField.isStatic() 
			&& entityField.isFinal()
			&& !XmlObject.class.isAssignableFrom(entityField.getDeclaredType())) {
			
			throw new EntityClassInformationException(
					entityClassInformation.getExceptionMessagePrefix()
					+ "Field " + name
					+ " is not annotated with @Transient and is final!");			
		}
		
		// XmlObject fields are not annotated with @Transient and must be final
		if (XmlObject.class.isAssignableFrom(entityField.getDeclaredType())
			&& !entityField.isFinal()) {
			
			throw new EntityClassInformationException(
					entityClassInformation.getExceptionMessagePrefix()
					+ "Field " + name
					+ " is a XmlObject type and must be final!");			
		}

		//
		// CASE 4: Relationship field
		//
		
		boolean relAnnotationPresent;
		
		// Presence of any one of the four relationship annotations is enough to make the field an
		// ASSOCIATION.
		relAnnotationPresent = entityField.isAnnotationPresent(OneToOne.class.getName());
		relAnnotationPresent = relAnnotationPresent || entityField.isAnnotationPresent(OneToMany.class.getName());
		relAnnotationPresent = relAnnotationPresent || entityField.isAnnotationPresent(ManyToOne.class.getName());
		relAnnotationPresent = relAnnotationPresent || entityField.isAnnotationPresent(ManyToMany.class.getName());

		if (relAnnotationPresent) {
			// Note: ASSOCIATION fields must be annotated
			return EntityFieldType.ASSOCIATION;
		}

		//
		// CASE 5: ENUM type
		//
		
		String declareTypeName = entityField.getDeclaredType().getName();
		
		// The type name must match exactly, so only fields declared as TaEnum itself become ENUM.
		// A subclass falls through to the attribute checks.
		if (declareTypeName.equals(TaEnum.class.getName())) {
			return EntityFieldType.ENUM;			
		}
		
		//
		// CASE 6: Attributes
		//

		// TODO: Is this the right approach?!
		
		// Default field labelled as a attribute field
		if (!declareTypeName.equals(Boolean.class.getName())
				&& !declareTypeName.equals("boolean")
				&& !declareTypeName.equals(Long.class.getName())
				&& !declareTypeName.equals("long")
				&& !declareTypeName.equals(String.class.getName())
				&& !declareTypeName.equals(BigDecimal.class.getName())
				&& !declareTypeName.equals(Money.class.getName())
				&& !declareTypeName.equals(TaBlob.class.getName())
				&& !declareTypeName.equals(DateTime.class.getName())
				&& !declareTypeName.equals(DateOnly.class.getName())
				&& !declareTypeName.equals("int")
				&& !declareTypeName.equals(Xml.class.getName())
				&& !entityField.isAnnotationPresent(XMLStorable.class.getName())) {
			
			// Primitives are matched by Class.getName() values such as "int" and "long". A type
			// outside the list and not marked XMLStorable is still an ATTRIBUTE if it is an
			// XmlObject; anything else, such as a double or java.lang.Integer field, is UNKNOWN
			// rather than rejected.
			if (XmlObject.class.isAssignableFrom(entityField.getDeclaredType())) {
				return EntityFieldType.ATTRIBUTE;
			}
			
			return EntityFieldType.UNKNOWN;
		}

		// Attribute has been detected, all good!
		
		return EntityFieldType.ATTRIBUTE;
	}

	/**
	 * Methods are stored in a map keyed by name. Overloads share one key, so only the entry put
	 * last survives, and getDeclaredMethods gives no fixed order.
	 */
	private void readMethods() {

		LOGGER.debug("Reading class methods...");

		//
		// Extract method by method including exception declarations
		//
		
		Method[] methods = boClass.getDeclaredMethods();
		
		for (int i = 0; i < methods.length; i++) {

			Method method = methods[i];
			
			String methodName = method.getName();
			
			method.setAccessible(true);
			
			//
			// Handle AspectJ generated methods which contain 'ajc$'
			// - ignore!
			//
			
			if (methodName.contains("ajc$") || // AspectJ generated method.
					methodName.contains("_aroundBody")) { // Skip these for now...
				// Names containing ajc$ or _aroundBody are left out of the methods map.
				continue;
			}

			EntityMethod entityMethod = new EntityMethod();
			entityMethod.setName(methodName);
			
			int modifiers = method.getModifiers();
			entityMethod.setModifiers(modifiers);
			
			Class<?>[] exceptionTypes = method.getExceptionTypes();
			for (Class<?> exceptionClass : exceptionTypes) {
				entityMethod.addException(exceptionClass.getName());
			}
			
			entityClassInformation.getMethods().put(methodName, entityMethod);
		}

		LOGGER.debug("Finish reading methods.");
	}

	/**
	 * SYSTEM_FIELD and UNKNOWN fields share the other-attributes list. A CLASSID field replaces
	 * any earlier classId value instead of being appended.
	 */
	private void categoriseField(EntityField entityField) 
			throws EntityClassInformationException {

		EntityFieldType fieldType = entityField.getFieldType();
		
		switch (fieldType) {
		
		case CLASSID:
			
			entityClassInformation.setClassId(entityField);
			break;

		case SYSTEM_FIELD:
			entityClassInformation.getOtherAttributes().add(entityField);
			break;

		case USER_DEFINED:
			entityClassInformation.getUserAttributes().add(entityField);			
			break;

		case ATTRIBUTE:
			entityClassInformation.getAttributes().add(entityField);			
			break;

		case ENUM:
			entityClassInformation.getEnums().add(entityField);			
			break;
			
		case ASSOCIATION:
			entityClassInformation.getAssociations().add(entityField);			
			break;
			
		case UNKNOWN:
			entityClassInformation.getOtherAttributes().add(entityField);			
			break;

		default:
			throw new EntityClassInformationException(
					entityClassInformation.getExceptionMessagePrefix()
					+ "Undefined field type for field '"
					+ entityField.getName() + "'!");
		}
	}
	
	/**
	 * Package-private so tests can inspect the result object before readEntity has filled it.
	 */
	EntityClassInformation getEntityClassInformation() {
		return entityClassInformation;
	}
}
