/*
 * Static helpers for business entities. They key entities by oid, unwrap references to their
 * implementations, and remove map entries by oid. They also build default-valued extension maps
 * from the class information of an oid's class and convert objects between references and
 * implementations. The private constructor prevents instances.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.EnumAttributeInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusinessEntityUtils {
    private BusinessEntityUtils() {
    }
    
    /**
     * LinkedHashMap keeps the input order; with a duplicate oid, the later entity replaces the
     * value but keeps the first key's position.
     */
    public static Map<Oid, TaBusinessEntity> convertBusinessEntityToMap(List<TaBusinessEntity> entities) {
    	Map<Oid, TaBusinessEntity> entityMap = new LinkedHashMap<Oid, TaBusinessEntity>();
    	for (TaBusinessEntity businessEntity : entities) {
    		entityMap.put(businessEntity.getOid(), businessEntity);
    	}
    	return entityMap;
    }
    
    /**
     * Collections2.transform returns a lazy view, so later map changes show through and the
     * unwrapping runs again on every access.
     */
    public static Collection<TaBusinessEntity> convertValuesToCollection(Map<Oid, TaBusinessEntity> entityMap) {
        Function<TaBusinessEntity, TaBusinessEntity> toBoImpls = new Function<TaBusinessEntity, TaBusinessEntity>() {
	    public TaBusinessEntity apply(TaBusinessEntity be) {
                return be instanceof BusinessEntityRef ? ((BusinessEntityRef)be).getBoImpl()
                                                       : (BusinessEntity)be;
            }
        };
        return Collections2.transform(entityMap.values(), toBoImpls);
    }
    
    /**
     * The values are copied first, so later map changes do not show; Lists.transform still
     * reapplies the unwrapping on each get.
     */
    public static List<TaBusinessEntity> convertValuesToList(Map<Oid, TaBusinessEntity> entityMap) {
        List<TaBusinessEntity> entitiesAsList = new ArrayList<>(entityMap.values());
        Function<TaBusinessEntity, TaBusinessEntity> toBoImpls = new Function<TaBusinessEntity, TaBusinessEntity>() {
	    public TaBusinessEntity apply(TaBusinessEntity be) {
                return be instanceof BusinessEntityRef ? ((BusinessEntityRef)be).getBoImpl()
                                                       : (BusinessEntity)be;
            }
        };
        return Lists.transform(entitiesAsList, toBoImpls);
    }
    /**
     * Removes by entity oid as key, so entries whose key equals an entity's oid are removed.
     */
    public static void removeValuesFromMap(Map<Oid, TaBusinessEntity> map, Collection<TaBusinessEntity> businessEntities) {
    	// Each entity's oid is used as the key to remove; oids not in the map are ignored.
    	Iterator<TaBusinessEntity> businessEntitiesIt = businessEntities.iterator();
    	while (businessEntitiesIt.hasNext()) {
    		map.remove(businessEntitiesIt.next().getOid());
    	}    	
    }
    
    /**
     * Only the keys of entitiesToRemove matter; their values are never compared with entityMap's.
     */
    public static void removeMapFromMap(Map<Oid, TaBusinessEntity> entityMap, Map<Oid, TaBusinessEntity> entitiesToRemove) {
    	Iterator<Oid> oidIt = entitiesToRemove.keySet().iterator();
    	while (oidIt.hasNext()) {
    		entityMap.remove(oidIt.next());
    	}
    }

	/**
	 * Utility method to create a new extensions map with the right default values
	 */
	@SuppressWarnings("unchecked")
	public static Map createExtensionsMap(Oid boOid) throws BusinessEntityException
	{
                // Passing no entity means no attribute null flags are changed.
                return createExtensionsMap(null, boOid);
        }

	/**
	 * Utility method to create a new extensions map with the right default values
	 *
	 * If bo is not null then mark attributes as not null
	 */
	@SuppressWarnings("unchecked")
	public static Map createExtensionsMap(BusinessEntity bo, Oid boOid) throws BusinessEntityException
	{
		//get default value for each element
		Map extensions = new HashMap();
	    
		// Extension descriptions come from the class information for the oid's class ID.
		List extsInfo = Ta.getClassInformationManagerImpl().
				getClassInformation(boOid.getClassId()).
					getExtensionInformations();
		
		String codename = null;
		
		for (int i = 0; i < extsInfo.size(); i++) {
			CommonAttributeInformation attributeInfo = (CommonAttributeInformation)extsInfo.get(i); 
			
			codename = attributeInfo.getName();			
			TypeInformation type = attributeInfo.getType();
			
			// Enum attributes get a value built from their enum domain ID, and all others get the
			// type's default; a repeated name overwrites the earlier entry.
			if (attributeInfo instanceof EnumAttributeInformation) {
				EnumAttributeInformation enumInfo = (EnumAttributeInformation)attributeInfo;
				int domainId = enumInfo.getEnumDomainId();
				
				extensions.put(codename, Factory.createEnumDomainId(domainId));
			} else {
				extensions.put(codename, TypeInformation.getDefaultValue(type));
			}
			
            // With an entity given, each extension attribute is also flagged non-null on it.
            if (bo != null) {
                bo.setNull(codename, false);
            }
		}
		
		return extensions;
	}
	
	/**
	 * Return a reference to the object
	 */
	public static BusinessEntityRef getRef(Object obj) {
		// Null fails instanceof and casts cleanly, so null returns null; a non-entity,
		// non-reference object throws ClassCastException.
		BusinessEntityRef boRef = null;
		if (obj instanceof BusinessEntity) {
			boRef = ((BusinessEntity)obj).ref();
		} else {
			boRef = (BusinessEntityRef)obj;
		}
		return boRef;		
	}
	
	/**
	 * Return an Impl of the object
	 */
	public static BusinessEntity getImpl(Object obj) {
		// Null returns null; an object that is neither a reference nor an entity throws
		// ClassCastException.
		BusinessEntity boImpl = null;
		if (obj instanceof BusinessEntityRef) {
			boImpl = ((BusinessEntityRef)obj).getBoImpl();
		} else {
			boImpl = (BusinessEntity)obj;
		}
		return boImpl;
	}
	
	/**
	 * Lowers only the first character, so "Name" becomes "name"; null or empty input is returned
	 * unchanged.
	 */
	public static String decapitalise(String name) {
		if (name == null || name.length() == 0) return name;		
		char[] chars = name.toCharArray();
		chars[0] = Character.toLowerCase(chars[0]);
		return new String(chars);
	}
}
