/*
 * Builds a RelInformation for one relationship field of a business entity class, using reflection
 * over classes loaded by the entity manager's BO class loader. convertToRelInformation is the
 * entry point. It resolves the element type of the other side, finds the matching field there
 * through mappedBy, and reads the other class's static CLASSID. It then picks side, roles, owner
 * and inverse names, cardinality and class ids for the relationship kind. For uni-directional
 * kinds it also registers a non-traversable mirror rel on the other class. The instance fields are
 * filled in order by convertToRelInformation and read by the private helpers, so those helpers
 * only work after the fields they read have been set.
 */
package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.Aggregation;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.FKInverseName;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.OneToOne;
import com.brivelio.ta.bo.annotation.UniDirectional;
import com.brivelio.ta.bo.annotation.UseOwnerRelName;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.reflection.ClassResolver;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Business Entity field to {@link RelInformation} mapper.
 */

public class RelInformationMapper extends EntityMapper {

	/**
	 * The field being mapped; every annotation query and the field name used as this side's role
	 * come from it.
	 */
	private EntityField entityField;
	
	/**
	 * The result object, created in the constructor with this class's id and filled by
	 * convertToRelInformation; display names are set on it inside the branches, before the
	 * validation checks run.
	 */
	private RelInformation relInformation;
	
	/**
	 * Element type of the other side: the declared type, the List type argument for list fields,
	 * or the class named by otherSideEntity when the field is declared as BusinessEntity.
	 */
	private Class<?> otherSideDeclaredType;
	
	/**
	 * True when the declared or List element type is exactly BusinessEntity; it triggers the
	 * otherSideEntity lookup and is a precondition for the external flag.
	 */
	private boolean otherSideDeclaredAsBusinessEntity;
	
	/**
	 * Always the mapped field's own name; getFieldOnInverseSide matches other fields' mappedBy
	 * against it.
	 */
	private String thisSideRelName;
	
	/**
	 * Name of the matching field on the other class, or null when the side type is neither OWNER
	 * nor INVERSE or no field matches.
	 */
	private String otherSideRelName;
	
	private int thisSideClassId;
	
	/**
	 * Read from the other class's static CLASSID; a value of 0 makes createNonTraversableRel
	 * register nothing.
	 */
	private int otherSideClassId;
	
	
	protected RelInformationMapper(EntityClassInformation entityClassInformation, EntityField entityField) {
		super(entityClassInformation);
		
		this.entityField = entityField;
		
	    // Assumes the class id value is an Integer; any other type fails the cast, and a null
	    // value fails on unboxing.
	    int classId = (Integer) entityClassInformation.getClassId().getValue();
	    this.relInformation = new RelInformation(classId);
	}
	
	

	/**
	 * Every call overwrites the state fields and writes into the same relInformation instance
	 * created by the constructor, so the object returned is the one held by this mapper.
	 */
	public RelInformation convertToRelInformation() throws EntityClassInformationException, ClassInformationException, ClassNotFoundException, SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		
		// Must run first: the business entity check, the CLASSID lookup and both field searches
		// all read otherSideDeclaredType.
		this.otherSideDeclaredType = getOtherSideDeclaredType();
		
		// Rejects fields whose element type does not descend from BusinessEntity, for example a
		// plain String or List<String> field.
		if (!isOtherSideBusinessEntity()) {
			throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "For field '" + entityField.getName() + "' the other side of relationship is not Business Entity!");
		}
		
		// Compares names, not Class objects, so the test matches whichever loader supplied the
		// class.
		otherSideDeclaredAsBusinessEntity = otherSideDeclaredType.getName().equals(BusinessEntity.class.getName());
		if (otherSideDeclaredAsBusinessEntity) {
			// For example, a field declared as BusinessEntity with otherSideEntity naming a
			// Customer class gets the Customer class, loaded by the BO loader, as its other side.
			otherSideDeclaredType = getActualOtherSideDeclaredType();
		}
		
		thisSideRelName = entityField.getName();
		// Needs thisSideRelName set on the line before, because the owner-side search compares
		// other fields' mappedBy against it. The uni-directional branches never read the result,
		// so null is harmless there.
		otherSideRelName = getRelNameOnOtherSide();
		thisSideClassId = (Integer) entityClassInformation.getClassId().getValue();
		// Has to follow the BusinessEntity replacement, otherwise CLASSID would be looked up on
		// the declared type rather than the real other class.
		otherSideClassId = getClassIdOnOtherSide();
		
		EntityFieldRelType relType = entityField.getRelType();
		EntityFieldSideType sideType = entityField.getSideType();
		// UNDEFINED, null and -1 act as sentinels so the checks after the branch chain can detect
		// any value a branch left unset.
		byte side = RelInformation.UNDEFINED;
		String fromRole = null;
		String toRole = null;
		String ownerRelName = null;
		String inverseRelName = null;
		byte cardinality = RelInformation.UNDEFINED;
		int fromClassId = -1;
		int toClassId = -1;

		// The caption goes onto whichever end, from or to, this field represents in the chosen
		// branch.
		String displayName = (String) entityField.getAnnotationElementValue(Caption.class.getName(), "displayName");
		String fkInverseNameValue = null;
		
		// In the uni-directional branches the role of the end that has no field comes from
		// FKInverseName or, without it, the entity class name. For example, field "address" in a
		// class named "Person" with no FKInverseName gives fromRole "address" and toRole "Person".
		if (relType == EntityFieldRelType.ONE_TO_ONE_UNI_DIRECTIONAL) {
			
			fkInverseNameValue = (String) entityField.getAnnotationElementValue(FKInverseName.class.getName(), "value");
			if (entityField.isAnnotationPresent(UseOwnerRelName.class.getName())) {
				// getName picks toRole for side TO and fromRole for side FROM. So here the rel is
				// named after this field, and the display name goes on the to end.
				side = RelInformation.TO;
				fromRole = fkInverseNameValue != null ? fkInverseNameValue : entityClassInformation.getName();
				toRole = thisSideRelName;
				// The FK inverse role is the owner here, so this field's rel, named by toRole, is
				// not the owner.
				ownerRelName = fromRole;
				inverseRelName = toRole;
				fromClassId = otherSideClassId;
				toClassId = thisSideClassId;
				relInformation.setToDisplayname(displayName);
				
			} else {
				// Without UseOwnerRelName this field is the owner, and side FROM names the rel
				// after the field.
				side = RelInformation.FROM;
				fromRole = thisSideRelName;
				toRole = fkInverseNameValue != null ? fkInverseNameValue : entityClassInformation.getName();
				ownerRelName = thisSideRelName;
				inverseRelName = toRole;
				fromClassId = thisSideClassId;
				toClassId = otherSideClassId;
				relInformation.setFromDisplayname(displayName);
			}
			cardinality = RelInformation.ONE_TO_ONE;
			
			// Receives the computed values as arguments because relInformation is only filled
			// after the checks below.
			createNonTraversableRel(side, fromRole, toRole, ownerRelName, inverseRelName, fromClassId, toClassId);
			
		} else if (relType == EntityFieldRelType.ONE_TO_ONE_BI_DIRECTIONAL) {
			
			// With a side type other than OWNER or INVERSE, side stays UNDEFINED and the check after the
			// chain rejects the field.
			if (sideType == EntityFieldSideType.OWNER) {
				// Owner field: this side is the from end, and the rel name equals ownerRelName, so
				// it is flagged as owner.
				side = RelInformation.FROM;
				fromRole = thisSideRelName;
				toRole = otherSideRelName;
				ownerRelName = thisSideRelName;
				inverseRelName = otherSideRelName;
				fromClassId = thisSideClassId;
				toClassId = otherSideClassId;
				relInformation.setFromDisplayname(displayName);

			} else if (sideType == EntityFieldSideType.INVERSE) {
				// Inverse field: roles are mirrored so both fields agree that the owner field's
				// name is fromRole and ownerRelName.
				side = RelInformation.TO;
				fromRole = otherSideRelName;
				toRole = thisSideRelName;
				ownerRelName = otherSideRelName;
				inverseRelName = thisSideRelName;
				fromClassId = otherSideClassId;
				toClassId = thisSideClassId;
				relInformation.setToDisplayname(displayName);
			}
			// Checked after the side branches so that a self-referencing pair is always side FROM,
			// even when this is the inverse field. Both fields then name the rel by fromRole.
			if (isRelationshipSymmetric()) {
				side = RelInformation.FROM;
			}
			cardinality = RelInformation.ONE_TO_ONE;

		} else if (relType == EntityFieldRelType.ONE_TO_MANY_UNI_DIRECTIONAL) {

			// The one-to-many uni-directional case has no UseOwnerRelName variant: this field is
			// always the from end and the owner.
			fkInverseNameValue = (String) entityField.getAnnotationElementValue(FKInverseName.class.getName(), "value");
			side = RelInformation.FROM;
			fromRole = thisSideRelName;
			toRole = fkInverseNameValue != null ? fkInverseNameValue : entityClassInformation.getName();
			ownerRelName = thisSideRelName;
			inverseRelName = toRole;
			cardinality = RelInformation.ONE_TO_MANY;
			fromClassId = thisSideClassId;
			toClassId = otherSideClassId;		
			relInformation.setFromDisplayname(displayName);
			
			createNonTraversableRel(side, fromRole, toRole, ownerRelName, inverseRelName, fromClassId, toClassId);
			
		} else if (relType == EntityFieldRelType.ONE_TO_MANY_BI_DIRECTIONAL) {

			// Looks up the field named by this field's mappedBy on the other class;
			// UseOwnerRelName on that owner field decides which end this rel is named after.
			Field fieldOnOwnerSide = getFieldOnOwnerSide();
			// A null result, when no field carries the mappedBy name, falls through to the default
			// FROM mapping.
			if (fieldOnOwnerSide != null && fieldOnOwnerSide.isAnnotationPresent(UseOwnerRelName.class)) {
				side = RelInformation.TO;
				fromRole = otherSideRelName;
				toRole = thisSideRelName;
				// Here the one-to-many field's own name becomes the owner rel name, and as side TO
				// it is also the rel name, so this rel is flagged as owner.
				ownerRelName = thisSideRelName;
				inverseRelName = otherSideRelName;
				fromClassId = otherSideClassId;
				toClassId = thisSideClassId;
				relInformation.setToDisplayname(displayName);
			} else {
				side = RelInformation.FROM;
				fromRole = thisSideRelName;
				toRole = otherSideRelName;
				// Example: Customer.orders mapped by Order.customer gives side FROM, name "orders"
				// and owner rel name "customer", so the owner flag ends up false.
				ownerRelName = otherSideRelName;
				inverseRelName = thisSideRelName;
				fromClassId = thisSideClassId;
				toClassId = otherSideClassId;
				relInformation.setFromDisplayname(displayName);
			}
			cardinality = RelInformation.ONE_TO_MANY;

		} else if (relType == EntityFieldRelType.MANY_TO_ONE_UNI_DIRECTIONAL) {
			
			// Unlike one-to-one, UseOwnerRelName here makes the field side FROM and hands
			// ownership to the FK inverse or class-name role.
			fkInverseNameValue = (String) entityField.getAnnotationElementValue(FKInverseName.class.getName(), "value");
			if (entityField.isAnnotationPresent(UseOwnerRelName.class.getName())) {
				side = RelInformation.FROM;
				fromRole = thisSideRelName;
				toRole = fkInverseNameValue != null ? fkInverseNameValue : entityClassInformation.getName();
				ownerRelName = toRole;
				inverseRelName = thisSideRelName;
				fromClassId = thisSideClassId;
				toClassId = otherSideClassId;	
				relInformation.setFromDisplayname(displayName);
			} else {
				// Default many-to-one: this field is the to end and also the owner rel name, so it
				// is flagged as owner.
				side = RelInformation.TO;
				fromRole = fkInverseNameValue != null ? fkInverseNameValue : entityClassInformation.getName();
				toRole = thisSideRelName;
				ownerRelName = thisSideRelName;
				inverseRelName = fromRole;
				fromClassId = otherSideClassId;
				toClassId = thisSideClassId;		
				relInformation.setToDisplayname(displayName);
			}
			cardinality = RelInformation.MANY_TO_ONE;
			
			createNonTraversableRel(side, fromRole, toRole, ownerRelName, inverseRelName, fromClassId, toClassId);
			
		} else if (relType == EntityFieldRelType.MANY_TO_ONE_BI_DIRECTIONAL) {
			
			// UseOwnerRelName is read from this field itself, not from the other side, and gives
			// ownership to the other side's field name.
			if (entityField.isAnnotationPresent(UseOwnerRelName.class.getName())) {
				side = RelInformation.FROM;
				fromRole = thisSideRelName;
				toRole = otherSideRelName;
				ownerRelName = otherSideRelName;
				inverseRelName = thisSideRelName;
				fromClassId = thisSideClassId;
				toClassId = otherSideClassId;	
				relInformation.setFromDisplayname(displayName);
			} else {
				side = RelInformation.TO;
				fromRole = otherSideRelName;
				toRole = thisSideRelName;
				ownerRelName = thisSideRelName;
				inverseRelName = otherSideRelName;
				fromClassId = otherSideClassId;
				toClassId = thisSideClassId;		
				relInformation.setToDisplayname(displayName);
			}
			cardinality = RelInformation.MANY_TO_ONE;
					
		} else if (relType == EntityFieldRelType.MANY_TO_MANY_UNI_DIRECTIONAL) {
			
			// Same layout as the one-to-one uni-directional case, differing only in cardinality.
			fkInverseNameValue = (String) entityField.getAnnotationElementValue(FKInverseName.class.getName(), "value");
			if (entityField.isAnnotationPresent(UseOwnerRelName.class.getName())) {
				side = RelInformation.TO;
				fromRole = fkInverseNameValue != null ? fkInverseNameValue : entityClassInformation.getName();
				toRole = thisSideRelName;
				ownerRelName = fromRole;
				inverseRelName = thisSideRelName;
				fromClassId = otherSideClassId;
				toClassId = thisSideClassId;		
				relInformation.setToDisplayname(displayName);
			} else {
				side = RelInformation.FROM;
				fromRole = thisSideRelName;
				toRole = fkInverseNameValue != null ? fkInverseNameValue : entityClassInformation.getName();
				ownerRelName = thisSideRelName;
				inverseRelName = toRole;
				fromClassId = thisSideClassId;
				toClassId = otherSideClassId;		
				relInformation.setFromDisplayname(displayName);
			}
			cardinality = RelInformation.MANY_TO_MANY;
					
			createNonTraversableRel(side, fromRole, toRole, ownerRelName, inverseRelName, fromClassId, toClassId);
			
		} else if (relType == EntityFieldRelType.MANY_TO_MANY_BI_DIRECTIONAL) {
			
			// Many-to-many owner mirrors the one-to-one owner mapping.
			if (sideType == EntityFieldSideType.OWNER) {
				side = RelInformation.FROM;
				fromRole = thisSideRelName;
				toRole = otherSideRelName;
				ownerRelName = thisSideRelName;
				inverseRelName = otherSideRelName;
				fromClassId = thisSideClassId;
				toClassId = otherSideClassId;		
				relInformation.setFromDisplayname(displayName);
				
			} else if (sideType == EntityFieldSideType.INVERSE) {
				// For a self-referencing many-to-many, the inverse field is treated like the
				// owner: side FROM and the from display name.
				if (isRelationshipSymmetric()){
					side = RelInformation.FROM;
					relInformation.setFromDisplayname(displayName);
				} else {
					side = RelInformation.TO;
					relInformation.setToDisplayname(displayName);
				}
				// Roles, owner names and class ids are the same for the symmetric and
				// non-symmetric inverse; only side and which display name is set differ.
				fromRole = otherSideRelName;
				toRole = thisSideRelName;
				ownerRelName = otherSideRelName;
				inverseRelName = thisSideRelName;
				fromClassId = otherSideClassId;
				toClassId = thisSideClassId;		

			}
			cardinality = RelInformation.MANY_TO_MANY;
					
		} else {
			// Reached for any relation type outside the eight handled kinds, including null.
			throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Invalid relationship type for '" + entityField.getName()+ "' field!");
		}
		
		if (side == RelInformation.UNDEFINED) {
			// Happens for a bi-directional one-to-one or many-to-many field whose side type is
			// neither OWNER nor INVERSE.
			throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Cannot determine side for '" + entityField.getName()+ "' field!");
		}
		if (fromRole == null || toRole == null || ownerRelName == null || inverseRelName == null) {
			// Typically a bi-directional field whose partner field was not found, which leaves
			// otherSideRelName null.
			throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Cannot determine relationship role names for '" + entityField.getName()+ "' field!" + " fromRole = " + fromRole + ", toRole = " + toRole + ", ownerRelName = " + ownerRelName + ", inverseRelName = " + inverseRelName);
		}
		if (cardinality == RelInformation.UNDEFINED) {
			// Every branch that gets this far sets a cardinality, so this guards later edits to
			// the branches.
			throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Cannot determine cardinality for '" + entityField.getName()+ "' field!");
		}
		if (fromClassId == -1 || toClassId == -1) {
			// Catches a branch that left a sentinel class id unset.
			throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Cannot determine fromclassid and/or toclassid for '" + entityField.getName()+ "' field!");
		}
		
		// Written only after all checks pass, so a rejected field leaves only a display name on
		// relInformation.
		relInformation.setSide(side);
		relInformation.setFromRole(fromRole);
		relInformation.setToRole(toRole);
		relInformation.setOwnerRelNam(ownerRelName);
		relInformation.setInverseRelNam(inverseRelName);
		relInformation.setCardinality(cardinality);
		relInformation.setFromClassId(fromClassId);
		relInformation.setToClassId(toClassId);
		
		// Side is FROM or TO here because UNDEFINED was rejected above, so getName cannot reach
		// its throwing default.
		String name = getName(side, fromRole, toRole);
		relInformation.setName(name);
	
		// Aggregation only affects the field's own rel; mirror rels are always ASSOCIATION.
		byte relationshipType = getRelType();
		relInformation.setRelType(relationshipType);
		
		relInformation.setVisibility("PUBLIC");

		String description = getDescription(entityField);
		relInformation.setDescription(description);

		// Field rels are traversable; mirror rels created by createNonTraversableRel are not.
		boolean traversable = true;
		relInformation.setTraversable(traversable);
		
		// True only for BusinessEntity-typed uni-directional fields with a usable otherSideEntity,
		// as decided below.
		boolean external = isEntityFieldExternal(entityField);
		relInformation.setExternal(external);
		
		relInformation.setAccessor(false);
		relInformation.setMutator(false);
		
		// Set from the relation kind alone, matching the four branches that call
		// createNonTraversableRel.
		if (relType == EntityFieldRelType.ONE_TO_ONE_UNI_DIRECTIONAL || 
				relType == EntityFieldRelType.ONE_TO_MANY_UNI_DIRECTIONAL ||
					relType == EntityFieldRelType.MANY_TO_ONE_UNI_DIRECTIONAL ||
						relType == EntityFieldRelType.MANY_TO_MANY_UNI_DIRECTIONAL) {
			relInformation.setUnidirectional(true);
		} else {
			relInformation.setUnidirectional(false);
		}
		
		// This rel is the owner exactly when its name equals the owner rel name. For example, a
		// side FROM rel with fromRole "orders" and ownerRelName "orders" is the owner.
		relInformation.setOwner(relInformation.getName().equals(relInformation.getOwnerRelName()));
		
		return relInformation;
	}
	

	/**
	 * Maps side TO to toRole and side FROM to fromRole. Any other side value throws.
	 */
	private String getName(byte side, String fromRole, String toRole) throws EntityClassInformationException {
		String name;
		switch (side) {
		case RelInformation.TO: name = toRole;
				break;
				
		case RelInformation.FROM: name = fromRole;
				break;

		default:
			throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Cannot determine name for '" + entityField + "' field!");

		}
		return name;
	}
	
	/**
	 * Returns AGGREGATION when the field carries Aggregation, otherwise ASSOCIATION.
	 */
	private byte getRelType() {
		boolean aggregationAnnotationPresent = entityField.isAnnotationPresent(Aggregation.class.getName());
		byte relType;
		if (aggregationAnnotationPresent) {
			relType = RelInformation.AGGREGATION;
		} else {
			relType = RelInformation.ASSOCIATION;
		}
		return relType;
	}
	
	/**
	 * Only a declared type named exactly java.util.List is unwrapped; for a field List<Order>
	 * orders the result is Order.
	 */
	private Class<?> getOtherSideDeclaredType() throws EntityClassInformationException, ClassNotFoundException, SecurityException, NoSuchFieldException {

		Class<?> otherSideDeclaredType = entityField.getDeclaredType();
		
		ClassLoader entityClassLoader = EntityManagerImpl.getEntityManager().getBOClassLoader();
		
		String otherDeclaredTypeName = otherSideDeclaredType.getName();
		if (otherDeclaredTypeName.equals(List.class.getName())) {
			String entityClassName = entityClassInformation.getClassName();
			// The field is reloaded through the BO loader to read its generic type argument.
			// getDeclaredField only sees fields declared on the entity class itself, so an
			// inherited field throws NoSuchFieldException.
			Class<?> boClass = entityClassLoader.loadClass(entityClassName);
			Field thisSideField = boClass.getDeclaredField(entityField.getName());

			otherSideDeclaredType = entityField.getActualTypeArgument(thisSideField);
			
		}
		return otherSideDeclaredType;
	}
	
	/**
	 * OWNER searches the other class for a field whose mappedBy names this field; INVERSE searches
	 * for the field named by this field's mappedBy.
	 */
	private String getRelNameOnOtherSide() throws EntityClassInformationException, ClassNotFoundException {

		String relName = null;
		EntityFieldSideType thisSideSideType = entityField.getSideType();
		Field otherSideField = null;
		switch (thisSideSideType) {
			case OWNER: otherSideField = getFieldOnInverseSide(); break;
			case INVERSE: otherSideField = getFieldOnOwnerSide(); break;
			default: relName = null;
		}
		if (otherSideField != null) {
			relName = otherSideField.getName();
		} 
		return relName;
	}

	
	private int getClassIdOnOtherSide() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

		// CLASSID must be declared directly on the other class; getDeclaredField does not search
		// superclasses.
		Field otherSideClassIdField = otherSideDeclaredType.getDeclaredField("CLASSID");		
		otherSideClassIdField.setAccessible(true);		
		// A null target is valid because the field is static; an int field comes back boxed, so
		// the Integer cast works.
		Object value = otherSideClassIdField.get(null);
		return (Integer) value;
	}

	
	/**
	 * Walks the superclass chain by name, reloading each superclass through the BO loader.
	 * Example: Order extends Base extends BusinessEntity returns true on the third pass. Reaching
	 * Object, or a type with no superclass such as an interface, returns false.
	 */
	private boolean isOtherSideBusinessEntity() throws ClassNotFoundException {
		
		boolean otherSideBusinessEntity = false;
		ClassLoader entityClassLoader = EntityManagerImpl.getEntityManager().getBOClassLoader();
		Class<?> tmpClass = otherSideDeclaredType;
		String className = otherSideDeclaredType.getName();
		while (true) {
			if (className.equals(BusinessEntity.class.getName())) {
				return true;
			}
			Class<?> superClass = tmpClass.getSuperclass();
			if (superClass == null) {
				return false;
			}
			className = superClass.getName();
			tmpClass = entityClassLoader.loadClass(className);
			
			if (className.equals(Object.class.getName())) {
				break;
			}
		} 
		
		return otherSideBusinessEntity;
	}


	/**
	 * Precondition: otherSideDeclaredAsBusinessEntity is true. The otherSideEntity element must
	 * name a loadable class; naming BusinessEntity itself is allowed only together with
	 * UniDirectional.
	 */
	private Class<?> getActualOtherSideDeclaredType() throws EntityClassInformationException, ClassNotFoundException {
		
		
		ClassLoader entityClassLoader = EntityManagerImpl.getEntityManager().getBOClassLoader();
		
		boolean otherSideEntityElementPresent = isOtherSideEntityElementPresent();
		if (otherSideEntityElementPresent) {
			Object value = getOtherSideEntityElementName();
			String otherSideClassName = (String) value;
			// The no-argument lookup does not turn an empty value into null, so an empty
			// otherSideEntity reaches this check and is rejected.
			if (otherSideClassName == null || otherSideClassName.isEmpty()) {
				throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Empty value present for annotation element 'value' inside 'OtherSide' annotation for field '" + entityField.getName() + "!");
			}
			if (otherSideClassName.equals(BusinessEntity.class.getName())) {
				boolean uniDirectionalAnnotationPresent = entityField.isAnnotationPresent(UniDirectional.class.getName());
				if (!uniDirectionalAnnotationPresent) {
					throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Cannot find annotation 'UniDirectional' for field'" + entityField.getName()+ "'!");
				}
			}
			return entityClassLoader.loadClass(otherSideClassName);

		} else {
			throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Cannot find relationship annotation 'OtherSide' for field'" + entityField.getName()+ "'!");
		}		
		
	}

	
	/**
	 * Scans the other class and its superclasses, stopping before BusinessEntity or Object. It
	 * keeps an annotated, non-transient field that points back to this entity class, carries a
	 * relationship annotation and has a mappedBy equal to this field's name.
	 */
	private Field getFieldOnInverseSide() throws EntityClassInformationException, ClassNotFoundException {
		
		Field otherSideField = null;
		
		ClassLoader entityClassLoader = EntityManagerImpl.getEntityManager().getBOClassLoader();
		
		Class<?> tmpClass = otherSideDeclaredType;
		String className;
		String fieldDeclaredTypeName;
		while (true) {
		
			Field[] fields = ClassResolver.getDeclaredFields(tmpClass);
			
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				field.setAccessible(true);
		
				
				if (!entityField.isFieldAnnotated(field) || entityField.isFieldTransient(field)) {
					continue;
				}
				// The element type is worked out the same way as for this side: List is unwrapped,
				// and BusinessEntity is replaced by its otherSideEntity name when one is given.
				fieldDeclaredTypeName = field.getType().getName();
				
				if (fieldDeclaredTypeName.equals(List.class.getName())) {
					Class<?> actualFieldDeclaredType = entityField.getActualTypeArgument(field);
					fieldDeclaredTypeName = actualFieldDeclaredType.getName();
				}
				if (fieldDeclaredTypeName.equals(BusinessEntity.class.getName())) {
					if (isOtherSideEntityElementPresent(field)) {
						fieldDeclaredTypeName = getOtherSideEntityElementName(field);
					}
				}

				// For example, when mapping Customer, only fields whose element type is named as
				// Customer's class are kept.
				if (!fieldDeclaredTypeName.equals(entityClassInformation.getClassName())) {
					continue;
				}
				
				boolean relationship = false;
				OneToOne oneToOneAnnotation = field.getAnnotation(OneToOne.class);
				OneToMany oneToManyAnnotation = field.getAnnotation(OneToMany.class);
				ManyToOne manyToOneAnnotation = field.getAnnotation(ManyToOne.class);
				ManyToMany manyToManyAnnotation = field.getAnnotation(ManyToMany.class);
				if (oneToOneAnnotation != null || oneToManyAnnotation != null || manyToOneAnnotation  != null || manyToManyAnnotation != null) {
					relationship = true;
				}
				if (!relationship) {
					continue;
				}
				// A field carrying only ManyToOne keeps the empty string, which never equals a
				// field name, so it is never chosen.
				String mappedBy = "";
				if (oneToOneAnnotation != null) { 
					mappedBy = oneToOneAnnotation.mappedBy();
				} else if (oneToManyAnnotation != null) {
					mappedBy = oneToManyAnnotation.mappedBy();
				} else if (manyToManyAnnotation != null) {
					mappedBy = manyToManyAnnotation.mappedBy();
				}
				if (!mappedBy.equals(thisSideRelName)) {
					continue;
				}
				// first match in this class wins; superclasses are still scanned
				otherSideField = field;
				break;
			}
			
			Class<?> superClass = tmpClass.getSuperclass();
			if (superClass == null) {
				break;
			}
			className = superClass.getName();
			tmpClass = entityClassLoader.loadClass(className);
			
			// The class just loaded is not scanned when it is BusinessEntity or Object, because
			// the check runs before the next pass.
			if (className.equals(BusinessEntity.class.getName()) || className.equals(Object.class.getName())) {
				break;
			}
			
		}
		
		return otherSideField;
	}

	
	/**
	 * Matches purely by name against this field's mappedBy, taken from OneToOne, OneToMany or
	 * ManyToMany in that order. Without any of them mappedBy stays empty and nothing matches.
	 * There is no early exit, so a match in a superclass replaces one found in a subclass.
	 */
	private Field getFieldOnOwnerSide() throws ClassNotFoundException {

		Field otherSideField = null;
		String mappedBy = "";
		boolean onoToOneAnnotationPresent = entityField.isAnnotationPresent(OneToOne.class.getName());
		boolean onoToManyAnnotationPresent = entityField.isAnnotationPresent(OneToMany.class.getName());
		boolean manyToManyAnnotationPresent = entityField.isAnnotationPresent(ManyToMany.class.getName());
		
		if (onoToOneAnnotationPresent) {
			mappedBy = (String) entityField.getAnnotationElementValue(OneToOne.class.getName(), "mappedBy");
		} else if (onoToManyAnnotationPresent) {
			mappedBy = (String) entityField.getAnnotationElementValue(OneToMany.class.getName(), "mappedBy");
		} else if (manyToManyAnnotationPresent) {
			mappedBy = (String) entityField.getAnnotationElementValue(ManyToMany.class.getName(), "mappedBy");
		}
		
		ClassLoader entityClassLoader = EntityManagerImpl.getEntityManager().getBOClassLoader();
		
		Class<?> tmpClass = otherSideDeclaredType;
		String className;
		while (true) {
		
			Field[] fields = ClassResolver.getDeclaredFields(tmpClass);
			
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				field.setAccessible(true);

				
				if (!entityField.isFieldAnnotated(field) || entityField.isFieldTransient(field)) {
					continue;
				}
				String fieldName = field.getName();
				if (fieldName.equals(mappedBy)) {
					otherSideField = field;
				}
			}
			
			Class<?> superClass = tmpClass.getSuperclass();
			if (superClass == null) {
				break;
			}

			className = superClass.getName();
			tmpClass = entityClassLoader.loadClass(className);
			
			if (className.equals(BusinessEntity.class.getName()) || className.equals(Object.class.getName())) {
				break;
			}
			
		}

		return otherSideField;		
	}
	
	/**
	 * True only for a bi-directional one-to-one or many-to-many field whose mappedBy names the
	 * field itself and whose element type is the declaring class. Example: Person with
	 * List<Person> friends and ManyToMany mappedBy "friends" is symmetric.
	 */
	private boolean isRelationshipSymmetric() throws EntityClassInformationException, ClassNotFoundException, NoSuchFieldException, SecurityException {
		
		String fieldName = entityField.getName();
		String mappedBy = null;
		
		if (entityField.getRelType() == EntityFieldRelType.ONE_TO_ONE_BI_DIRECTIONAL) {
			mappedBy = (String) entityField.getAnnotationElementValue(OneToOne.class.getName(), "mappedBy");
		} else if (entityField.getRelType() == EntityFieldRelType.MANY_TO_MANY_BI_DIRECTIONAL) {
			mappedBy = (String) entityField.getAnnotationElementValue(ManyToMany.class.getName(), "mappedBy");
		}
		
		ClassLoader entityClassLoader = EntityManagerImpl.getEntityManager().getBOClassLoader();
		String boDeclaredTypeName = entityClassInformation.getClassName();
		String fieldDeclaredTypeName = null;
		
		if (entityField.getRelType() == EntityFieldRelType.ONE_TO_ONE_BI_DIRECTIONAL) {
			
			fieldDeclaredTypeName = entityField.getDeclaredType().getName();
			
		} else if (entityField.getRelType() == EntityFieldRelType.MANY_TO_MANY_BI_DIRECTIONAL) {
			
			String entityClassName = entityClassInformation.getClassName();
			Class<?> boClass = entityClassLoader.loadClass(entityClassName);
			// The many-to-many case rereads the field from the BO class to get the List type
			// argument; like getOtherSideDeclaredType, it needs the field declared on the entity
			// class itself.
			Field thisSideField = boClass.getDeclaredField(entityField.getName());
			Class<?> fieldDeclaredType = entityField.getActualTypeArgument(thisSideField);
			fieldDeclaredTypeName = fieldDeclaredType.getName();
		}
		if (mappedBy != null && fieldDeclaredTypeName != null && mappedBy.equals(fieldName) && fieldDeclaredTypeName.equals(boDeclaredTypeName)) {
			return true;
		}
		return false;

	}
	
		
	/**
	 * Registers, on the other side's class, a non-traversable rel mirroring this uni-directional
	 * field. Each case chooses the name and side opposite to the ones used for this side's rel.
	 * For example, a one-to-many on this side becomes MANY_TO_ONE on the other side, where this
	 * side uses ONE_TO_MANY. The classId is taken from the end the name belongs to.
	 */
	private void createNonTraversableRel(byte thisSide, String thisFromRole, String thisToRole, String thisOwnerRelName, String thisInverseName, int thisFromClassId, int thisToClassId) throws EntityClassInformationException {

		// A zero CLASSID on the other class means no mirror rel is registered.
		if (otherSideClassId == 0) {
			return;
		}
		EntityFieldRelType relType = entityField.getRelType();
		byte side;
		String name;
		byte cardinality;
		int classId;
		// Example: the one-to-many field "orders" in Customer has fromRole "orders" and toRole
		// "Customer". Its mirror is named "Customer", with side TO, cardinality MANY_TO_ONE and
		// the to end's class id.
		switch (relType) {

			case ONE_TO_ONE_UNI_DIRECTIONAL:
				if (entityField.isAnnotationPresent(UseOwnerRelName.class.getName())) {
					name = thisFromRole;
					side = RelInformation.FROM;
					classId = thisFromClassId;
				} else {
					name = thisToRole;
					side = RelInformation.TO;
					classId = thisToClassId;
				}	
				cardinality = RelInformation.ONE_TO_ONE;
				break;
			
			case ONE_TO_MANY_UNI_DIRECTIONAL: name = thisToRole;
											  side = RelInformation.TO;
											  cardinality = RelInformation.MANY_TO_ONE;
											  classId = thisToClassId;
				break;

			case MANY_TO_ONE_UNI_DIRECTIONAL: 
				if (entityField.isAnnotationPresent(UseOwnerRelName.class.getName())) {
					name = thisToRole;
					side = RelInformation.TO;
					classId = thisToClassId;
				} else {
					name = thisFromRole;
					side = RelInformation.FROM;
					classId = thisFromClassId;
				}
				cardinality = RelInformation.ONE_TO_MANY;
				break;

			case MANY_TO_MANY_UNI_DIRECTIONAL:
				if (entityField.isAnnotationPresent(UseOwnerRelName.class.getName())) {
					name = thisFromRole;
					side = RelInformation.FROM;
					classId = thisFromClassId;
				} else {
					name = thisToRole;
					side = RelInformation.TO;
					classId = thisToClassId;
				}
				cardinality = RelInformation.MANY_TO_MANY;
				break;

			default: 
				throw new EntityClassInformationException(entityClassInformation.getExceptionMessagePrefix() + "Trying to create non treaversable relationship with invalid relationship type for '" + entityField.getName()+ "' field!");
		}
		
		// The class id passed in comes from the end the mirror's name belongs to, not necessarily
		// from the class it is registered under.
		RelInformation nonTraversableRel = new RelInformation(classId);
		nonTraversableRel.setName(name);
		nonTraversableRel.setSide(side);
		nonTraversableRel.setCardinality(cardinality);
		// Roles, owner and inverse names and class ids are kept exactly as on this side's rel, so
		// both rels describe the same pair of ends.
		String fromRole = thisFromRole;
		String toRole = thisToRole;
		String ownerRelName = thisOwnerRelName;
		String inverseRelName = thisInverseName;
		int fromClassId = thisFromClassId;
		int toClassId = thisToClassId;
		
		nonTraversableRel.setFromRole(fromRole);
		nonTraversableRel.setToRole(toRole);
		nonTraversableRel.setOwnerRelNam(ownerRelName);
		nonTraversableRel.setInverseRelNam(inverseRelName);
		nonTraversableRel.setFromClassId(fromClassId);
		nonTraversableRel.setToClassId(toClassId);

		// Mirrors ignore Aggregation and are never traversable or external.
		byte relationshipType = RelInformation.ASSOCIATION;
		nonTraversableRel.setRelType(relationshipType);	
		
		boolean traversable = false;
		nonTraversableRel.setTraversable(traversable);
		
		boolean external = false;
		nonTraversableRel.setExternal(external);
		
		nonTraversableRel.setAccessor(false);
		nonTraversableRel.setMutator(false);
		
		EntityManager entityManager = EntityManagerImpl.getEntityManager();
		// Filed under the other side's class id.
		entityManager.addNonTraversableRel(otherSideClassId, nonTraversableRel);
		
		// Only uni-directional kinds get here, since the switch throws for any other, and the
		// owner test is the same as for the field's rel.
		if (relType == EntityFieldRelType.ONE_TO_ONE_UNI_DIRECTIONAL || 
				relType == EntityFieldRelType.ONE_TO_MANY_UNI_DIRECTIONAL ||
					relType == EntityFieldRelType.MANY_TO_ONE_UNI_DIRECTIONAL ||
						relType == EntityFieldRelType.MANY_TO_MANY_UNI_DIRECTIONAL) {
			nonTraversableRel.setUnidirectional(true);
		} else {
			nonTraversableRel.setUnidirectional(false);
		}
		
		// In the one-to-many example the name "Customer" differs from the owner rel name "orders",
		// so the mirror is not the owner.
		nonTraversableRel.setOwner(nonTraversableRel.getName().equals(nonTraversableRel.getOwnerRelName()));
		
	}
	
	/**
	 * The call in convertToRelInformation passes the instance field, which is also what
	 * getOtherSideEntityElementName reads.
	 */
	private boolean isEntityFieldExternal(EntityField entityField) {
		
		boolean returnValue = false;
		
		if (otherSideDeclaredAsBusinessEntity) {
			
			String annotationElementValue = getOtherSideEntityElementName();
			boolean isUnidirectional = entityField.isAnnotationPresent(UniDirectional.class.getName());
			
			// All four conditions must hold; for example, a name containing
			// EntityConstants.TYPELESS_CLASS_NAME makes the field non-external even with
			// UniDirectional.
			if (annotationElementValue != null && !annotationElementValue.isEmpty() && !annotationElementValue.contains(EntityConstants.TYPELESS_CLASS_NAME) && isUnidirectional) {
				returnValue = true;
			}
		}
		
		return returnValue;
	}
	
	
	private boolean isOtherSideEntityElementPresent() {
		
		// An empty otherSideEntity value counts as present here, unlike in the Field overload.
		return getOtherSideEntityElementName() != null;
	}
	
	
	/**
	 * Checks OneToOne, OneToMany, ManyToMany, then ManyToOne, and takes the first one that carries
	 * otherSideEntity.
	 */
	private String getOtherSideEntityElementName() {
		
		String otherSideClassName = null;
		if (entityField.isAnnotationWithElementPresent(OneToOne.class.getName(), "otherSideEntity")) {
			otherSideClassName = (String) entityField.getAnnotationElementValue(OneToOne.class.getName(), "otherSideEntity");
						
		} else if (entityField.isAnnotationWithElementPresent(OneToMany.class.getName(), "otherSideEntity")) {
			otherSideClassName = (String) entityField.getAnnotationElementValue(OneToMany.class.getName(), "otherSideEntity");
						
		} else if (entityField.isAnnotationWithElementPresent(ManyToMany.class.getName(), "otherSideEntity")) {
			otherSideClassName = (String) entityField.getAnnotationElementValue(ManyToMany.class.getName(), "otherSideEntity");

		} else if (entityField.isAnnotationWithElementPresent(ManyToOne.class.getName(), "otherSideEntity")) {
			otherSideClassName = (String) entityField.getAnnotationElementValue(ManyToOne.class.getName(), "otherSideEntity");

		}
		
		return otherSideClassName;
		
	}

	/**
	 * Used while scanning the other class, where only the Field itself is available rather than an
	 * EntityField.
	 */
	private boolean isOtherSideEntityElementPresent(Field field) {
		
		return getOtherSideEntityElementName(field) != null;
	}
	
	
	/**
	 * Reads the annotations directly from the Field, in the same order as the EntityField version.
	 */
	private String getOtherSideEntityElementName(Field field) {
		
		String otherSideClassName = null;
		if (field.getAnnotation(OneToOne.class) != null) {
			otherSideClassName = field.getAnnotation(OneToOne.class).otherSideEntity();
						
		} else if (field.getAnnotation(OneToMany.class) != null) {
			otherSideClassName = field.getAnnotation(OneToMany.class).otherSideEntity();
						
		} else if (field.getAnnotation(ManyToMany.class) != null) {
			otherSideClassName = field.getAnnotation(ManyToMany.class).otherSideEntity();
		
		} else if (field.getAnnotation(ManyToOne.class) != null) {
			otherSideClassName = field.getAnnotation(ManyToOne.class).otherSideEntity();
		}
	
		// An empty name becomes null, so isOtherSideEntityElementPresent(Field) treats it as
		// absent and the element type stays BusinessEntity.
		if (otherSideClassName != null && otherSideClassName.isEmpty()) {
			otherSideClassName = null;
		}
		
		return otherSideClassName;
		
	}

}
