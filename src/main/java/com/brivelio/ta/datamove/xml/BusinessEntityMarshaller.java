package com.brivelio.ta.datamove.xml;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.RelInternal;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassAttributeInformationOptions;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.CommonAttributeInformation;
import com.brivelio.ta.classinformation.ModifierInformation;
import com.brivelio.ta.classinformation.RelInformation;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.datamove.DataMoveContainer;
import com.brivelio.ta.datamove.datatype.DatatypeConverter;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.xml.StaxUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class handles the Marshalling to and from XML for BusinessEntities.
 */
class BusinessEntityMarshaller {
	
	private static final List<String> IGNORED_ATTRIBUTES = Arrays.asList("oid", "boRefs", "boeVersion", "needToRead", "attributeDirty", "relDirty", "relForeignKeyInBoTableDirty", "currentWorkspace", "ownerBoContext", "lastSync", "lastAccess", "originalValues", "staticOriginalValues", "boDeleteListeners");
	
	static final String BUSINESS_OBJECTS = "business-objects";
	static final String BOE = "boe";
	static final String OID = "oid";
	static final String ATTRIBUTES = "attributes";
	static final String EXTENSIONS = "extensions";
	static final String NAME = "name";
	static final String ATTRIBUTE = "attribute";
	static final String RELS = "rels";
	static final String REL = "rel";
	static final QName ATTR_NAME = new QName(NAME);

	// ------------------------------------------------ Data members ----------------------------------------
	
	/**
	 * Logger for this class
	 */
	private static final Logger logger =Logger.getLogger(LogUtils.loggerName(BusinessEntityMarshaller.class.getName()));

	/**
	 * Writes a single BusinessEntity to a given XMLStreamWriter. Calls
	 * methods to write attributes, extensions and relations as well.
	 * 
	 * @param xmlWriter XMLStreamWriter to write into
	 * @param entity BusinessEntity to be written
	 * @param container DataMoveContainer the BusinessEntity is in 
	 * @throws XMLStreamException if any error occurs
	 */
	private static void writeBusinessEntity(XMLStreamWriter xmlWriter, BusinessEntity entity, DataMoveContainer container) throws XMLStreamException {
		if (logger.isInfoEnabled()) {
			logger.info("writeBusinessEntity(XMLStreamWriter xmlWriter=" + xmlWriter + ", BusinessEntity entity=" + entity + ", DataMoveContainer container=" + container + ") - start");
		}

		
		// An entity not yet loaded is read first; otherwise its fields would hold unloaded values
		// and the export would write them as absent.
		if (entity.isNeedToRead()) {
			Workspace.read(entity);
		}

		// Element order is fixed: oid, then attributes, then extensions, then rels.
		// readAttributesExtensionsAndRels relies on this order and cannot read them in any other
		// sequence.
		xmlWriter.writeStartElement(BOE);   
		   xmlWriter.writeStartElement(OID);
		   xmlWriter.writeCharacters(DatatypeConverter.toStringString(entity.getOid().toString()));
	    xmlWriter.writeEndElement(); // </oid>
	    
		writeAttributes(xmlWriter, entity);
		
		writeExtensions(xmlWriter, entity);
		
		writeRels(xmlWriter, entity, container);
		
		xmlWriter.writeEndElement(); // </boe>

		if (logger.isInfoEnabled()) {
			logger.info("writeBusinessEntity(XMLStreamWriter, BusinessEntity, DataMoveContainer) - end");
		}
	}	
		
	/**
	 * Returns a Field object with the given name from a BusinessEntity.
	 * Implemented as a recursive loop up the inheritance tree, because for 
	 * some reason reflection doesn't find the private members from the superclass.
	 * 
	 * @param boClass Class<?> to find the field from (actually the Class of BusinessEntity)
	 * @param name String name of the field to be found
	 * @return Field object with given name
	 */
	private static Field getFieldFromBO(Class<?> boClass, String name) {
		if (logger.isInfoEnabled()) {
			logger.info("getFieldFromBO(Class<?> boClass=" + boClass + ", String name=" + name + ") - start");
		}
		
		Field returnField = null;
		Field[] fields = boClass.getDeclaredFields();
		for (Field field: fields) {
			if (field.getName().equals(name)) {
				returnField = field;
				break;				
			}
		}

		// The search stops at BusinessEntity or Object, so fields declared there or above are
		// never found and null is returned.
		if (
				(returnField == null)
				&& (!boClass.equals(Object.class))
				&& (!boClass.equals(BusinessEntity.class))
		) {
			// getDeclaredFields only lists the class's own fields, so superclasses are searched
			// one level at a time.
			returnField = getFieldFromBO(boClass.getSuperclass(), name);
		}

		if (logger.isInfoEnabled()) {
			logger.info("getFieldFromBO(Class<?>, String) - end - return value=" + returnField);
		}
		return returnField;
	}

	/**
	 * Writes all the Attributes of a BusinessEntity into a given XMLStreamWriter.
	 * 
	 * @param xmlWriter XMLStreamWriter to write into
	 * @param entity BusinessEntity to write
	 * @throws XMLStreamException if any error occurs
	 */
	private static void writeAttributes(XMLStreamWriter xmlWriter, BusinessEntity entity) throws XMLStreamException {
		if (logger.isInfoEnabled()) {
			logger.info("writeAttributes(XMLStreamWriter xmlWriter=" + xmlWriter + ", BusinessEntity entity=" + entity + ") - start");
		}
		
			boolean started = false;
			ClassInformation classInfo = Ta.getClassInformationManagerImpl().getClassInformation(entity.getClassId());
			ClassAttributeInformationOptions.ClassAttributeInformationOptionsBuilder builder = new ClassAttributeInformationOptions.ClassAttributeInformationOptionsBuilder();
			builder.inheritedAttributes(true);
			builder.enumAttributes(true);
			builder.extensionAttributes(false);
			builder.rels(false);
			builder.explicitCopyLiveAttributes(true);
			Collection<CommonAttributeInformation> attributeInfos = classInfo.getAllAttributeInformations(builder.build());
			for (CommonAttributeInformation attributeInfo: attributeInfos) {
				Object value = getAttributeValueFromBusinessEntity(entity, attributeInfo);
				// Null values are skipped, so an absent attribute element means "not set"; on
				// import the field keeps whatever Factory.create gave it.
				if (isIgnored(attributeInfo)
					|| (value == null)
				) {
					if (logger.isInfoEnabled()) {
						logger.info("writeAttributes(XMLStreamWriter, BusinessEntity) - Attribute ignored - classInfo=" + classInfo + ", attributeInfo=" + attributeInfo);
					}
					continue;
				}
				
				// The attributes wrapper is opened lazily so an entity with no written attributes
				// emits no empty attributes element.
				if (!started) {
				   xmlWriter.writeStartElement(ATTRIBUTES);
				   started = true;
				}
				xmlWriter.writeStartElement(ATTRIBUTE);
				
				   xmlWriter.writeAttribute(NAME, attributeInfo.getName());
				   xmlWriter.writeCharacters(DatatypeConverter.toStringObject(value));
				   
				xmlWriter.writeEndElement(); // </attribute>
				
			}
		
		if (started) {
		   xmlWriter.writeEndElement(); // </attributes>
		}

		if (logger.isInfoEnabled()) {
			logger.info("writeAttributes(XMLStreamWriter, BusinessEntity) - end");
		}
	}

	/**
	 * Read a value of an Attribute from a BusinessEntity through reflection.
	 * 
	 * @param entity BusinessEntity to read the value of an Attribute
	 * @param attributeInfo CommonAttributeInformation containing the information of the Attribute 
	 * @return Object read from the entity
	 * @throws DataMoveMarshallingException if the value can't be read
	 */
	private static Object getAttributeValueFromBusinessEntity(BusinessEntity entity, CommonAttributeInformation attributeInfo) throws DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("getAttributeValueFromBusinessEntity(BusinessEntity entity=" + entity + ", CommonAttributeInformation attributeInfo=" + attributeInfo + ") - start");
		}
		
		Object value = null;
		BusinessEntity boImpl = getBusinessEntityImplementation(entity);
		String fieldName = attributeInfo.getJavaCodeName();
		// isNull is checked first so a null attribute returns null without reflection, and a
		// missing field is only reported for non-null values.
		if (!boImpl.isNull(fieldName) ) {
			Field field = getFieldFromBO(boImpl.getClass(), fieldName);
			// A non-null attribute whose field cannot be found is an error, not a skip, so class
			// information and Java fields must agree.
			if (field == null) {
				Object[] exceptionArgs = {attributeInfo.getName(), entity.getClassId()};
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_COULD_NOT_GET_VALUE_FOR_ATTRIBUTE", exceptionArgs));
			}
			field.setAccessible(true);
			try {
				value = field.get(boImpl);
			} catch (IllegalArgumentException e) {
				Object[] exceptionArgs = {attributeInfo.getName(), entity.getClassId()};
				throw new DataMoveMarshallingException(e, new LocalizedMessage("DM_COULD_NOT_GET_VALUE_FOR_ATTRIBUTE", exceptionArgs));
			} catch (IllegalAccessException e) {
				Object[] exceptionArgs = {attributeInfo.getName(), entity.getClassId()};
				throw new DataMoveMarshallingException(e, new LocalizedMessage("DM_COULD_NOT_GET_VALUE_FOR_ATTRIBUTE", exceptionArgs));
			}
		} else {
			if (logger.isInfoEnabled()) {
				logger.info("fieldName: " + fieldName + " is null");
			}
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("getAttributeValueFromBusinessEntity(BusinessEntity, CommonAttributeInformation) - end - return value=" + value);
		}
		return value;
	}

	/**
	 * Converts a generic BusinessEntity into a BusinessEntityImpl.
	 * 
	 * @param entity BusinessEntity to convert
	 * @return BusinessEntityImpl as result of conversion
	 */
	private static BusinessEntity getBusinessEntityImplementation(BusinessEntity entity) {
		if (logger.isInfoEnabled()) {
			logger.info("getBusinessEntityImplementation(BusinessEntity entity=" + entity + ") - start");
		}
		
		BusinessEntity boImpl = BusinessEntityInternal.getBoImpl(entity);
		
		if (logger.isInfoEnabled()) {
			logger.info("getBusinessEntityImplementation(BusinessEntity) - end - return value=" + boImpl);
		}
		return boImpl;
	}

	/**
	 * Writes all the Extensions of a given BusinessEntity into a given XMLStreamWriter.
	 * 
	 * @param xmlWriter XMLStreamWriter to write into
	 * @param entity BusinessEntity to write
	 * @throws XMLStreamException if any error occurs
	 */
	private static void writeExtensions(XMLStreamWriter xmlWriter, BusinessEntity entity) throws XMLStreamException {
		if (logger.isInfoEnabled()) {
			logger.info("writeExtensions(XMLStreamWriter xmlWriter=" + xmlWriter + ", BusinessEntity entity=" + entity + ") - start");
		}

		boolean started = false;
		ClassInformation classInfo = Ta.getClassInformationManagerImpl().getClassInformation(entity.getClassId());
		List<CommonAttributeInformation> attributeInfos = classInfo.getExtensionInformations();
		for (CommonAttributeInformation attributeInfo: attributeInfos) {
			// Extensions holding their type's default value are not written; on import they keep
			// the default of the new BO, so the result is the same.
			if (isIgnored(attributeInfo)
				|| isDefaulValue(entity.get(attributeInfo.getName()))
			) {
				if (logger.isInfoEnabled()) {
					logger.info("writeExtensions(XMLStreamWriter, BusinessEntity) - Attribute ignored - classInfo=" + classInfo + ", attributeInfo=" + attributeInfo);
				}
				continue;
			}
			
			if (!started) {
			   xmlWriter.writeStartElement(EXTENSIONS);
			   started = true;
			}
			xmlWriter.writeStartElement(ATTRIBUTE);
			
			   xmlWriter.writeAttribute(NAME, attributeInfo.getName());
			   xmlWriter.writeCharacters(DatatypeConverter.toStringObject(entity.get(attributeInfo.getName())));
			   
			xmlWriter.writeEndElement(); // </attribute>
		}
		
		if (started) {
		   xmlWriter.writeEndElement(); // </extensions>   
		}

		if (logger.isInfoEnabled()) {
			logger.info("writeExtensions(XMLStreamWriter, BusinessEntity) - end");
		}
	}

	/**
	 * Writes all the Relations of a given BusinessEntity into a given XMLStreamWriter.
	 * 
	 * @param xmlWriter XMLStreamWriter to write into
	 * @param entity BusinessEntity to write
	 * @param container DataMoveContainer the BusinessEntity is in 
	 * @throws XMLStreamException if any error occurs
	 */
	private static void writeRels(XMLStreamWriter xmlWriter, BusinessEntity entity, DataMoveContainer container) throws XMLStreamException {
		if (logger.isInfoEnabled()) {
			logger.info("writeRels(XMLStreamWriter xmlWriter=" + xmlWriter + ", BusinessEntity entity=" + entity + ", DataMoveContainer container=" + container + ") - start");
		}

		boolean started = false;
		ClassInformation classInfo = Ta.getClassInformationManagerImpl().getClassInformation(entity.getClassId());
		List<RelInformation> relInfos = classInfo.getRelInformations();
		for (RelInformation relInfo: relInfos) {
			// Non-traversable rels are never written; setDirtyControlFlags skips them on import in
			// the same way.
			if (!relInfo.isTraversable()) {
				continue;
			}
			Rel rel = null;
			// Single-object rel fields are reached through ref().getRelImpl, others by reading the
			// field value directly.
			if (RelInternal.isSingleFieldObject(getFieldFromBO(entity.getClass(), relInfo.getJavaCodeName()))) {
				rel = entity.ref().getRelImpl(relInfo.getJavaCodeName());
			} else {
				rel = (Rel) getAttributeValueFromBusinessEntity(entity, relInfo);
			}
			if (rel == null) {
				if (logger.isInfoEnabled()) {
					logger.info("writeRels(XMLStreamWriter, BusinessEntity, DataMoveContainer) - Rel is null - classInfo=" + classInfo + ", relInfo=" + relInfo);
				}					
				continue;
			}
			
			// A rel not yet loaded is skipped rather than read, so its members are left out of the
			// export.
			if (rel.isNeedToRead()) {
				if (logger.isInfoEnabled()) {
					logger.info("Not packing Rel to XML as needToRead=true: " + rel);
				}
				continue;
			}

			// Pending additions or deletions are discarded by reloading the rel, so only the
			// stored membership is exported.
			Set additionRelOids = rel.getAdditions();
			if (!additionRelOids.isEmpty()) {
				if (logger.isInfoEnabled()) {
					logger.info("writeRels(XMLStreamWriter, BusinessEntity, DataMoveContainer) - Rel has additions, so reloading from DB - rel=" + rel);
				}					
				Workspace.read(rel, true, true);
			}
			
			Set deletionRelOids = rel.getDeletions();
			if (!deletionRelOids.isEmpty()) {
				if (logger.isInfoEnabled()) {
					logger.info("writeRels(XMLStreamWriter, BusinessEntity, DataMoveContainer) - Rel has deletions, so reloading from DB - rel=" + rel);
				}					
				Workspace.read(rel, true, true);
			}
						
			// The ignore and empty-rel checks come after the reload, because reloading can change
			// the rel's size.
			if (isIgnored(relInfo)
				|| isDefaulValue(rel)
			) {
				continue;
			}
			
			if (!started) {
			   xmlWriter.writeStartElement(RELS);
			   started = true;
			}
			
			writeRel(xmlWriter, container, relInfo, rel);
		}
		
		if (started) {
		   xmlWriter.writeEndElement(); // </rels>
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("writeRels(XMLStreamWriter, BusinessEntity, DataMoveContainer) - end");
		}
	}

	/**
	 * Writes a given Rel to a given XMLStreamWriter.
	 * 
	 * @param xmlWriter XMLStreamWriter to write to
	 * @param container DataMoveContainer which is tracking
	 * @param relInfo RelInformation describing the Rel
	 * @param rel Rel to write
	 * @throws XMLStreamException if any error occurs
	 */
	private static void writeRel(XMLStreamWriter xmlWriter, DataMoveContainer container, RelInformation relInfo, Rel rel) throws XMLStreamException {
		if (logger.isInfoEnabled()) {
			logger.info("writeRel(XMLStreamWriter xmlWriter=" + xmlWriter + ", DataMoveContainer container=" + container + ", RelInformation relInfo=" + relInfo + ", Rel rel=" + rel + ") - start");
		}

		xmlWriter.writeStartElement(REL);
		
		   xmlWriter.writeAttribute(NAME, relInfo.getName());
		   
		    // Exclusion is checked for both sides of the rel; a failure resolving the other side
		    // leaves it as not excluded, so one-sided rels are still handled.
		    boolean relExcluded = container.getDataMoveConfig().isRelExcluded(rel.getRelInformation());

			// false by default
		    boolean otherSideRelExcluded = false;
		    try {
		        otherSideRelExcluded = container.getDataMoveConfig().isRelExcluded(rel.getRelInformation().getOtherSideRelInformation());
		    } catch(Exception e) {
		        // otherSideRelExcluded simply stays false.
		    }
		    Iterator iter = rel.iterator();
		    while (iter.hasNext()) {
		        BusinessEntity bo = (BusinessEntity)iter.next();
		        Oid oid = bo.getOid();

		        // Each member OID is filtered separately, so a rel element may be written with no
		        // oid children at all.
		        boolean includeThisRelBo = isBoInRelIncluded(container, rel, relExcluded, otherSideRelExcluded, bo, oid);

		        if (includeThisRelBo) {
					   xmlWriter.writeStartElement(OID);
					   xmlWriter.writeCharacters(DatatypeConverter.toStringString(bo.getOid().toString()));
					xmlWriter.writeEndElement(); // </oid>
		        } else {
		            if (logger.isInfoEnabled()) {
		                logger.info("writeRel(XMLStreamWriter, DataMoveContainer, RelInformation, Rel) - OID excluded from exporting in Rel - rel=" + rel + ", oid=" + oid);
		            }
		        }
			}	   
		xmlWriter.writeEndElement(); // </rel>
		
		if (logger.isInfoEnabled()) {
			logger.info("writeRel(XMLStreamWriter, DataMoveContainer, RelInformation, Rel) - end");
		}
	}
	
	/**
	 * Determine whether or not this bo in the rel should be included in export file.
	 *
	 * @param container container
	 * @param rel the rel which is to contain the OID of this BO
	 * @param relExcluded true if rel is excluded, false otherwise
	 * @param otherSideRelExcluded true if other side of rel excluded, false otherwise
	 * @param bo BO
	 * @param oid OID of BO
	 * @return true if bo is included
	 */
	private static boolean isBoInRelIncluded(	DataMoveContainer container, Rel rel, boolean relExcluded, boolean otherSideRelExcluded, BusinessEntity bo, Oid oid) {
		if (logger.isInfoEnabled()) {
			logger.info("isBoInRelIncluded(DataMoveContainer container=" + container + ", Rel rel=" + rel + ", boolean relExcluded=" + relExcluded + ", boolean otherSideRelExcluded=" + otherSideRelExcluded + ", BusinessEntity bo=" + bo + ", Oid oid=" + oid + ") - start");
		}

		boolean includeThisRelBo = true;
		// Rules, in order: both sides excluded drops the BO; this side excluded keeps the BO only
		// if the container also exports it; not excluded but missing from the container drops it
		// as vetoed; otherwise it is kept.
		if (relExcluded  && otherSideRelExcluded) {
		    if (logger.isEnabledFor(Level.WARN)) {
		        logger.warn("BO's rel'd in export DB are not being rel'd in export file as both sides of rel are excluded : " + oid + " for rel " + rel);
		    }
		    includeThisRelBo = false;
		} else if (relExcluded  && !container.containsBusinessObject(bo)) {
		    if (logger.isEnabledFor(Level.WARN)) {
		        logger.warn("Rel configured as excluded, excluding Rel BO  : " + oid + " of rel " + rel);
		    }
		    includeThisRelBo = false;
		} else if (relExcluded && container.containsBusinessObject(bo)) {
		    if (logger.isEnabledFor(Level.WARN)) {
		        logger.warn("Rel is being partially exported even though Rel configured as being excluded, including Rel BO.oid: " + oid + " for rel " + rel + " as this Rel BO is already being exported");
		    }
		    includeThisRelBo = true;
		} else if (!relExcluded && !container.containsBusinessObject(bo) ) {
		    // the rel was not excluded, but the rel BO doesnt actually exist in the container.
		    // therefore, it must have been vetoed.  therefore, don't include it.
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("Rel is not excluded, but rel BO is not in DataMoveContainer.  Therefore BO must have been vetoed.");
			}
		    includeThisRelBo = false;
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("isBoInRelIncluded(DataMoveContainer, Rel, boolean, boolean, BusinessEntity, Oid) - end - return value=" + includeThisRelBo);
		}
		return includeThisRelBo;
	}

	/**
	 * Writes all the business entities to a given XMLStreamWriter.
	 * 
	 * @param xmlWriter XMLStreamWriter to write into
	 * @param container DataMoveContainer containing the BusinessEntities to write
	 * @throws XMLStreamException if any error occurs 
	 */
	static void writeBusinessEntities(XMLStreamWriter xmlWriter, DataMoveContainer container) throws XMLStreamException {
		if (logger.isInfoEnabled()) {
			logger.info("writeBusinessEntities(XMLStreamWriter xmlWriter=" + xmlWriter + ", DataMoveContainer container=" + container + ") - start");
		}

		Set<BusinessEntity> entities = container.getAllBusinessObjects();
		// An empty container writes no business-objects element at all.
		if (entities.size() > 0) {
		   xmlWriter.writeStartElement(BUSINESS_OBJECTS);
		   for (BusinessEntity entity: entities) {
			   writeBusinessEntity(xmlWriter, entity, container);
		   }
		   xmlWriter.writeEndElement(); // </business-objects>
		} 

		if (logger.isInfoEnabled()) {
			logger.info("writeBusinessEntities(XMLStreamWriter, DataMoveContainer) - end");
		}
	}
	
	/**
	 * Read BusinessEntities from a given XMLEventReader and add them to a 
	 * DataMoveContainer.
	 * 
	 * @param xmlReader XMLEventReader to read from
	 * @param container DataMoveContainer to add the read BusinessEntities
	 * @throws XMLStreamException if any error occurs
	 * @throws DataMoveMarshallingException if some other error occurs
	 */
	static void readBusinessEntities(XMLEventReader xmlReader, DataMoveContainer container) throws XMLStreamException, DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("readBusinessEntities(XMLEventReader xmlReader=" + xmlReader + ", DataMoveContainer container=" + container + ") - start");
		}

		// Sources Export DB OIDs as Keys, Values are Business Objects which live only in this XML Marshaller
		BidiMap exportFileOidToLocalBOMap = new DualHashBidiMap();
	
		boolean done = false;
				
		// The first start element must be a boe, and each boe is read until a closing end element
		// ends the list.
		XMLEvent event = StaxUtils.proceedUntilAnyStartElement(xmlReader);
		while (!done) {
			StartElement startElement = event.asStartElement();
			if (!startElement.getName().getLocalPart().equals(BOE)) {
				Object[] exceptionArgs ={ BOE, BUSINESS_OBJECTS };
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs));
			}
			BusinessEntity bo = readOIDAndCreateBO(xmlReader, exportFileOidToLocalBOMap);
			BusinessEntity boImpl = getBusinessEntityImplementation(bo);
			event = readAttributesExtensionsAndRels(xmlReader, boImpl, exportFileOidToLocalBOMap);
			// Dirty flags are set only after attributes and rels are read, because the rel dirty
			// decision depends on the additions made while reading rels.
			setDirtyControlFlags(bo);
			container.getAllBusinessObjects().add(bo);
			
			event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
			if (event.isEndElement()) {
				done = true;
			}
		}
		// The map is handed over only after all entities are read, so it includes the placeholder
		// BOs created for rel targets as well.
		container.setExportOidToImportBO(exportFileOidToLocalBOMap);

		if (logger.isInfoEnabled()) {
			logger.info("readBusinessEntities(XMLEventReader, DataMoveContainer) - end");
		}
	}

	/**
	 * Read the Attributes, Extensions and Relations for a BusinessEntity
	 * from a given XMLEventReader.
	 *  
	 * @param xmlReader XMLEventReader to read from
	 * @param bo BusinessEntityImpl to attach the read values to 
	 * @param exportFileOidToLocalBOMap 
	 * @return XMLEvent read from the xmlReader
	 * @throws XMLStreamException if any error occurs
	 */
	private static XMLEvent readAttributesExtensionsAndRels(XMLEventReader xmlReader, BusinessEntity bo, BidiMap exportFileOidToLocalBOMap) throws XMLStreamException {
		if (logger.isInfoEnabled()) {
			logger.info("readAttributesExtensionsAndRels(XMLEventReader xmlReader=" + xmlReader + ", BusinessEntityImpl bo=" + bo + ", BidiMap exportFileOidToLocalBOMap=" + exportFileOidToLocalBOMap + ") - start");
		}
	
		XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
		if (event.isEndElement()) {
			if (logger.isInfoEnabled()) {
				logger.info("readAttributesExtensionsAndRels(XMLEventReader, BusinessEntityImpl, BidiMap) - end - return value=" + event);
			}
			return event;
		} else {
			StartElement startElement = event.asStartElement();
	
			// Each section is optional, but any that is present must keep the order attributes,
			// extensions, rels; a section out of order is silently not read.
			if (startElement.getName().getLocalPart().equals(ATTRIBUTES)) {
				event = readAttributes(xmlReader, bo);
				if (event.isEndElement()) {
					if (logger.isInfoEnabled()) {
						logger.info("readAttributesExtensionsAndRels(XMLEventReader, BusinessEntityImpl, BidiMap) - end - return value=" + event);
					}
					return event;
				}
				startElement = event.asStartElement();
			}
	
			if (startElement.getName().getLocalPart().equals(EXTENSIONS)) {
				event = readExtensions(xmlReader, bo);
				if (event.isEndElement()) {
					if (logger.isInfoEnabled()) {
						logger.info("readAttributesExtensionsAndRels(XMLEventReader, BusinessEntityImpl, BidiMap) - end - return value=" + event);
					}
					return event;
				}
				startElement = event.asStartElement();
			}
	
			if (startElement.getName().getLocalPart().equals(RELS)) {
				event = readRels(xmlReader, bo, exportFileOidToLocalBOMap);
			}
	
			if (logger.isInfoEnabled()) {
				logger.info("readAttributesExtensionsAndRels(XMLEventReader, BusinessEntityImpl, BidiMap) - end - return value=" + event);
			}
			return event;
		}
	}
	
	/**
	 * Read Relations for a given BusinessEntity from a given XMLEventReader.
	 * 
	 * @param xmlReader XMLEventReader to read from
	 * @param bo BusinessEntityImpl to attach the relations to
	 * @param exportFileOidToLocalBOMap
	 * @return XMLEvent read from the xmlReader
	 * @throws XMLStreamException if any error occurs
	 * @throws DataMoveMarshallingException if some other error occurs
	 */
	private static XMLEvent readRels(XMLEventReader xmlReader, BusinessEntity bo, BidiMap exportFileOidToLocalBOMap) throws XMLStreamException, DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("readRels(XMLEventReader xmlReader=" + xmlReader + ", BusinessEntity bo=" + bo + ", BidiMap exportFileOidToLocalBOMap=" + exportFileOidToLocalBOMap + ") - start");
		}
	
		boolean done = false;
		while (!done) {
			XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
			if (event.isEndElement()) {
				done = true;
				continue;
			}
			StartElement startElement = event.asStartElement();
			if (!startElement.getName().getLocalPart().equals(REL)) {
				Object[] exceptionArgs = {REL, RELS};
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs));
			}
			// Each rel must carry a name attribute, which selects the rel field on the
			// implementation object.
			Attribute attributeName = startElement.getAttributeByName(ATTR_NAME);
			if (attributeName == null) {
				Object[] exceptionArgs = {REL, NAME};
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_TO_CONTAIN_ATTRIBUTE", exceptionArgs));
			}
			String name = attributeName.getValue();
	
			BusinessEntity boImpl = getBusinessEntityImplementation(bo);
			Rel rel = boImpl.getRelFieldValue(name);
	
			readRelOids(xmlReader, rel, exportFileOidToLocalBOMap);
		}
	
		XMLEvent returnXMLEvent = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
		if (logger.isInfoEnabled()) {
			logger.info("readRels(XMLEventReader, BusinessEntity, BidiMap) - end - return value=" + returnXMLEvent);
		}
		return returnXMLEvent;
	}

	/**
	 * Read OIDs for BusinessEntities in a Relation from a given XMLEventReader.
	 * 
	 * @param xmlReader XMLEventReader to read from
	 * @param rel Rel to attach the OIDs to
	 * @param exportFileOidToLocalBOMap
	 * @throws XMLStreamException if any error occurs
	 * @throws DataMoveMarshallingException if some other error occurs
	 */
	private static void readRelOids(XMLEventReader xmlReader, Rel rel, BidiMap exportFileOidToLocalBOMap) throws XMLStreamException, DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("readRelOids(XMLEventReader xmlReader=" + xmlReader + ", Rel rel=" + rel + ", BidiMap exportFileOidToLocalBOMap=" + exportFileOidToLocalBOMap + ") - start");
		}
	
		boolean done = false;
		while (!done) {
			XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
			if (event.isEndElement()) {
				done = true;
				continue;
			}
			StartElement startElement = event.asStartElement();
			if (!startElement.getName().getLocalPart().equals(OID)) {
				Object[] exceptionArgs = {OID, REL};
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs));
			}
			String oid = StaxUtils.readCharacters(xmlReader);
			Oid relElementFromFile = Oid.valueOf(DatatypeConverter.parseString(oid));
			// Only persistent OIDs can name rows in the export database; a transient OID in a rel
			// has no stable identity to map, so it is rejected.
			if (!relElementFromFile.isPersistent()) {
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_EXPORT_BO_NOT_PERSISTENT", relElementFromFile));
			}
			BusinessEntity bo = null;
			if (!exportFileOidToLocalBOMap.containsKey(relElementFromFile)) {
				// A rel target not yet seen gets a new transient BO of the OID's class; its own
				// boe, if it appears later, fills in this same instance.
				bo = (BusinessEntity) Factory.create(relElementFromFile.getClassId());
					// Transient BO standing in for the persistent OID from the export file
				exportFileOidToLocalBOMap.put(relElementFromFile, bo);
				
				if (logger.isInfoEnabled()) {
					logger.info("readRelOids(XMLEventReader, Rel, BidiMap) - Created transient BO for persistent OID from export Rel - rel=" + rel + ", relElementFromFile=" + relElementFromFile + ", bo=" + bo);
				}
				
			}
			// The lookup is done after the put so that both the new-BO and existing-BO paths end
			// with the single instance held in the map; creating a second BO would split
			// references to one export OID.
			bo = (BusinessEntity) exportFileOidToLocalBOMap.get(relElementFromFile);
			// Duplicate OIDs in one rel are added only once.
			if (!rel.contains(bo)) {
				if (logger.isInfoEnabled()) {
					logger.info("readRelOids(XMLEventReader, Rel, BidiMap) - Adding BO to Rel - rel=" + rel + ", bo=" + bo);
				}
				rel.add(bo);
			}
			StaxUtils.proceedUntilAnyEndElement(xmlReader);
		}

		if (logger.isInfoEnabled()) {
			logger.info("readRelOids(XMLEventReader, Rel, BidiMap) - end");
		}
	}

	/**
	 * Read Extensions for a BusinessEntity from a given XMLEventReader.
	 * 
	 * @param xmlReader XMLEventReader to read from
	 * @param bo BusinessEntityImpl to attach the relations to
	 * @return XMLEvent read from the xmlReader
	 * @throws XMLStreamException if any error occurs
	 * @throws DataMoveMarshallingException if some other error occurs
	 */
	private static XMLEvent readExtensions(XMLEventReader xmlReader, BusinessEntity bo) throws XMLStreamException, DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("readExtensions(XMLEventReader xmlReader=" + xmlReader + ", BusinessEntityImpl bo=" + bo + ") - start");
		}
	
		boolean done = false;
		ClassInformation classInfo = Ta.getClassInformationManagerImpl().getClassInformation(bo.getClassId()); 
	
		while (!done) {
			XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
			if (event.isEndElement()) {
				done = true;
				continue;
			}
			StartElement startElement = event.asStartElement();
			if (!startElement.getName().getLocalPart().equals(ATTRIBUTE)) {
				Object[] exceptionArgs = {"attribute", "extensions"};
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs));
			}
			Attribute attributeName = startElement.getAttributeByName(ATTR_NAME);
			if (attributeName == null) {
				Object[] exceptionArgs = {ATTRIBUTE, "name"};
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_TO_CONTAIN_ATTRIBUTE", exceptionArgs));
			}
			String name = attributeName.getValue();
			String value = StaxUtils.readCharacters(xmlReader);
			
			setExtensionAttributeOnBO(value, name, bo, classInfo);

			StaxUtils.proceedUntilAnyEndElement(xmlReader);
		}
		XMLEvent returnXMLEvent = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
		if (logger.isInfoEnabled()) {
			logger.info("readExtensions(XMLEventReader, BusinessEntityImpl) - end - return value=" + returnXMLEvent);
		}
		return returnXMLEvent;
	}

	/**
	 * Read Attributes for a BusinessEntity from a given XMLEventReader.
	 *  
	 * @param xmlReader XMLEventReader to read from
	 * @param bo BusinessEntityImpl to attach the read values to
	 * @return XMLEvent read from the xmlReader
	 * @throws XMLStreamException if any error occurs
	 * @throws DataMoveMarshallingException if some other error occurs
	 */
	private static XMLEvent readAttributes(XMLEventReader xmlReader, BusinessEntity bo) throws XMLStreamException, DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("readAttributes(XMLEventReader xmlReader=" + xmlReader + ", BusinessEntityImpl bo=" + bo + ") - start");
		}
	
		boolean done = false;
		while (!done) {
			XMLEvent event = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
			if (event.isEndElement()) {
				done = true;
				continue;
			}
			StartElement startElement = event.asStartElement();
			if (!startElement.getName().getLocalPart().equals(ATTRIBUTE)) {
				Object[] exceptionArgs = {ATTRIBUTE, "attributes"};
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_ONLY_ELEMENTS_ARE_ALLOWED_IN", exceptionArgs));
			}
			Attribute attributeName = startElement.getAttributeByName(ATTR_NAME);
			if (attributeName == null) {
				Object[] exceptionArgs = {ATTRIBUTE, "name"};
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_TO_CONTAIN_ATTRIBUTE", exceptionArgs));
			}
			String name = attributeName.getValue();
			String value = StaxUtils.readCharacters(xmlReader);
			
			setAttributeOnBO(value, name, bo);

			// When the attribute element is empty the reader appears to already stand on its end
			// element after readCharacters, so advancing again would consume the following
			// element; only non-empty or null values need the extra skip.
			if ((value == null) || !value.equals("")){
				StaxUtils.proceedUntilAnyEndElement(xmlReader);
			}
		}
		XMLEvent returnXMLEvent = StaxUtils.proceedUntilAnyStartOrEndElement(xmlReader);
		if (logger.isInfoEnabled()) {
			logger.info("readAttributes(XMLEventReader, BusinessEntityImpl) - end - return value=" + returnXMLEvent);
		}
		return returnXMLEvent;
	}
	
	/**
	 * Convert a String value into a correct data type and set the resulting value to 
	 * a BusinessEntity.
	 * 
	 * @param value String to convert and set
	 * @param name String name of the property to set
	 * @param bo BusinessEntityImpl to which the property is set
	 * @param type Class<?> of the type of the value parameter
	 * @throws XMLStreamException if any error occurs
	 * @throws DataMoveMarshallingException if the type is not recognised or the value can't be parsed
	 */
	private static void convertStringValueToTypeValueAndSetAttributeOnBO(String value, String name, BusinessEntity bo, Class<?> type) throws XMLStreamException, DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("convertStringValueToTypeValueAndSetAttributeOnBO(String value=" + value + ", String name=" + name + ", BusinessEntityImpl bo=" + bo + ", Class<?> type=" + type + ") - start");
		}
	
		Object valueObject = null;
		// A missing String value becomes the empty string rather than null, matching
		// isDefaulValue, which treats "" as the String default.
		if (String.class.isAssignableFrom(type)) {
			if (value==null) {
				valueObject = "";
			} else {
				valueObject = DatatypeConverter.parseString(value);
			}
		}
		if (BigDecimal.class.isAssignableFrom(type)) { 
			valueObject = DatatypeConverter.parseBigDecimal(value); 
		}
		if (Boolean.class.isAssignableFrom(type)) {
			valueObject = DatatypeConverter.parseBoolean(value);
		}
		if (boolean.class.equals(type)) {
			boolean valueBoolean = DatatypeConverter.parseBoolean(value);
			bo.set(name, valueBoolean);
		}
		if (Byte.class.isAssignableFrom(type)) {
			valueObject = DatatypeConverter.parseByte(value);
		}
		if (byte.class.equals(type)) {
			byte valueByte = DatatypeConverter.parseByte(value);
			bo.set(name, valueByte);
		}
		if (Character.class.isAssignableFrom(type)) {
			valueObject = DatatypeConverter.parseCharacter(value);
		}
		if (char.class.equals(type)) {
			char valueCharacter = DatatypeConverter.parseCharacter(value);
			bo.set(name, valueCharacter);
		}
		if (DateTime.class.isAssignableFrom(type)) {
			try {
				valueObject = DatatypeConverter.parseDateTime(value);
			} catch (ParseException e) {
				Object[] exceptionArgs = {name, bo.getClassId()};
				throw new DataMoveMarshallingException(e, new LocalizedMessage("DM_INCORRECT_FORMAT_OF_TYPE_DATETIME", exceptionArgs));
			}
		}
		if (Double.class.isAssignableFrom(type)) {
			valueObject = DatatypeConverter.parseDouble(value);
		}
		if (double.class.equals(type)) {
			double valueDouble = DatatypeConverter.parseDouble(value);
			bo.set(name, valueDouble);
		}
		if (Float.class.isAssignableFrom(type)) {
			valueObject = DatatypeConverter.parseFloat(value);
		}
		if (float.class.equals(type)) {
			float valueFloat = DatatypeConverter.parseFloat(value);
			bo.set(name, valueFloat);
		}
		if (Integer.class.isAssignableFrom(type)) {
			valueObject = DatatypeConverter.parseInteger(value);
		}
		if (int.class.equals(type)) {
			int valueInteger = DatatypeConverter.parseInteger(value);
			bo.set(name, valueInteger);
		}
		if (Long.class.isAssignableFrom(type)) {
			valueObject = DatatypeConverter.parseLong(value);
		}
		if (long.class.equals(type)) {
			long valueLong = DatatypeConverter.parseLong(value);
			bo.set(name, valueLong);
		}
		if (Money.class.isAssignableFrom(type)) { 
			valueObject = DatatypeConverter.parseMoney(value); 
		}
		if (Short.class.isAssignableFrom(type)) {
			valueObject = DatatypeConverter.parseShort(value);
		}
		if (short.class.equals(type)) {
			short valueShort = DatatypeConverter.parseShort(value);
			bo.set(name, valueShort);
		}
		if (TaBlob.class.isAssignableFrom(type)) { 
			valueObject = DatatypeConverter.parseTaBlob(value); 
		}
		if (TaEnum.class.isAssignableFrom(type)) {
			valueObject = DatatypeConverter.parseTaEnum(value);
		}
		// A missing Xml value becomes the type's default value instead of an Xml built from null.
		if (Xml.class.equals(type)) {
			if (value == null) {
				valueObject = TypeInformation.getDefaultValue(TypeInformation.XML_TYPE);
			} else {
				valueObject = new Xml(DatatypeConverter.parseString(value));
			}
		}
		
		
		// Primitive types were already written directly with their own bo.set calls, so only
		// object types reach this shared set; a null here means no branch matched the type.
		if (!type.isPrimitive() ) {
			if (valueObject == null) {
				Object[] exceptionArgs = {name, bo.getClassId()};
				throw new DataMoveMarshallingException(new LocalizedMessage("DM_DID_NOT_RECOGNISE_TYPE_FOR_ATTRIBUTE", exceptionArgs));
			}
			bo.set(name, valueObject);
		}

		if (logger.isInfoEnabled()) {
			logger.info("convertStringValueToTypeValueAndSetAttributeOnBO(String, String, BusinessEntityImpl, Class<?>) - end");
		}
	}

	/**
	 * Set an Attribute from a BusinessEntity.
	 * The value to set to the property is given as a String, and it is converted 
	 * to correct datatype.
	 * 
	 * @param value String containing the value to set
	 * @param name String containing the name of the property to set
	 * @param bo BusinessEntityImpl to set the value to
	 * @throws XMLStreamException if any error occurs
	 * @throws DataMoveMarshallingException if some other error occurs
	 */
	private static void setAttributeOnBO(String value, String name, BusinessEntity bo) throws XMLStreamException, DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("setAttributeOnBO(String value=" + value + ", String name=" + name + ", BusinessEntityImpl bo=" + bo + ") - start");
		}
	
		Field field = null;
		try {
			field = BusinessEntityInternal.getDeclaredField(bo, CommonAttributeInformation.getJavaCodeName(name));
			if (field==null) {
				field = ClassResolver.findField(bo.getClass(), name);
			}
		} catch (SecurityException e) {
			Object[] exceptionArgs = {name, bo.getClassId()};
			throw new DataMoveMarshallingException(e, new LocalizedMessage("DM_DID_NOT_HAVE_RIGHTS_TO_ACCESS_ATTRIBUTE", exceptionArgs));
		}
	
		ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(bo.getClassId());
		AttributeInformation attributeInfo = ci.getAttributeInformationIncludingCopyLive(name);
		if (attributeInfo != null) {
			// If modifier is not public, set it as public and reset after setting of value
			if (attributeInfo.getChangeVisibility() != ModifierInformation.PUBLIC) {
				if (logger.isInfoEnabled()) {
					logger.info("setAttributeOnBO(String, String, BusinessEntityImpl) - Setting value on non-public attribute - value=" + value + ", ci=" + ci + ", attributeInfo=" + attributeInfo);
				}
				
				// Locking on the shared attribute information keeps two concurrent imports from
				// seeing each other's temporary PUBLIC setting or restoring the wrong modifier.
				synchronized (attributeInfo) {
					String originalModifier = ModifierInformation.getModifierAsString(attributeInfo.getChangeVisibility());
					attributeInfo.setChangeVisibility("PUBLIC");
					try {
						// Reflection access is opened before the set so bo.set can write a
						// non-public field; the field lookup above may still yield null, which
						// would fail here.
						field.setAccessible(true);
						convertStringValueToTypeValueAndSetAttributeOnBO(value, name, bo, field.getType());
					} finally {
						// Setting changeability back
						attributeInfo.setChangeVisibility(originalModifier);
					}
				}
			} else {
				if (logger.isInfoEnabled()) {
					logger.info("setAttributeOnBO(String, String, BusinessEntityImpl) - Setting value on public attribute - value=" + value + ", ci=" + ci + ", attributeInfo=" + attributeInfo);
				}

				convertStringValueToTypeValueAndSetAttributeOnBO(value, name, bo, field.getType());
			}
			
			if (logger.isInfoEnabled()) {
				logger.info("setAttributeOnBO(String, String, BusinessEntityImpl) - end");
			}
			return;
		} else {
			Object[] exceptionArgs = {name, bo.getClassId()};
			throw new DataMoveMarshallingException(new LocalizedMessage("DM_DID_NOT_FIND_ATTRIBUTE_INFORMATION_FOR_ATTRIBUTE", exceptionArgs));
		}
	}

	/**
	 * Set an Extension of a BusinessEntity.
	 * The value to set to the property is given as a String, and it is converted 
	 * to correct datatype.
	 * 
	 * @param value String containing the value to set
	 * @param name String containing the name of the property to set
	 * @param bo BusinessEntityImpl to set the value to
	 * @throws XMLStreamException if any error occurs
	 * @throws DataMoveMarshallingException if some other error occurs
	 */
	private static void setExtensionAttributeOnBO(String value, String name, BusinessEntity bo, ClassInformation classInfo) throws XMLStreamException, DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("setExtensionAttributeOnBO(String value=" + value + ", String name=" + name + ", BusinessEntityImpl bo=" + bo + ", ClassInformation classInfo=" + classInfo + ") - start");
		}
	
		// The extension must be declared for the class; an unknown name leaves
		// attributeInformation null and fails on the next line.
		CommonAttributeInformation attributeInformation = classInfo.getExtensionInformation(name);
		Class<?> type = TypeInformation.getClassForType(attributeInformation.getType(), attributeInformation.getDeclaredType());
	
		convertStringValueToTypeValueAndSetAttributeOnBO(value, name, bo, type);

		if (logger.isInfoEnabled()) {
			logger.info("setExtensionAttributeOnBO(String, String, BusinessEntityImpl, ClassInformation) - end");
		}
	}

	/**
	 * Set the dirty control flages on a BusinessEntity, so it will be written
	 * to the database as well.
	 * 
	 * @param bo BusinessEntity to set the flags
	 */
	private static void setDirtyControlFlags(BusinessEntity bo) {
		if (logger.isInfoEnabled()) {
			logger.info("setDirtyControlFlags(BusinessEntity bo=" + bo + ") - start");
		}
	
		BusinessEntity taBOImpl = getBusinessEntityImplementation(bo);
		
		if (logger.isInfoEnabled()) {
			logger.info("setDirtyControlFlags(BusinessEntity) - Setting dirty flag on BO - bo=" + bo);
		}
	
		// Marking the BO dirty makes it written to the database on save, even though it was built
		// only from imported values.
		BusinessEntityInternal.setDirty(taBOImpl, true);
		ClassInformationManager cim = Ta.getClassInformationManagerImpl();
		ClassInformation ci = cim.getClassInformation(taBOImpl.getClassId());
		List relInfos = ci.getRelInformations();
		RelInformation relInfo;
	
		for (int k = 0; k < relInfos.size(); k++) {
			relInfo = (RelInformation)relInfos.get(k);
	
			if (relInfo.isTraversable()) {
				String relName = relInfo.getThisSideRole();
				RelImpl relImpl = (RelImpl)taBOImpl.getRelFieldValue(relName);
	
				// The rel dirty flag is set only when reading added or removed members, and it
				// records whether the foreign key is stored on this side.
				if (relImpl.hasAdditionsOrDeletions()) {
					if (logger.isInfoEnabled()) {
						logger.info("setDirtyControlFlags(BusinessEntity) - Setting dirty flag on Rel - relImpl=" + relImpl);
					}
				
					BusinessEntityInternal.setRelDirty(taBOImpl, relInfo.isForeignKeyStoredThisSide());
				} else {
					if (logger.isInfoEnabled()) {
						logger.info("setDirtyControlFlags(BusinessEntity) - Not setting dirty flag on Rel, because it doesn't have additions nor deletions - relImpl=" + relImpl);
					}
				}
	
			} else {
				if (logger.isInfoEnabled()) {
					logger.info("setDirtyControlFlags(BusinessEntity) - Non-traversable Rel - relInfo=" + relInfo);
				}
			}
		}

		if (logger.isInfoEnabled()) {
			logger.info("setDirtyControlFlags(BusinessEntity) - end");
		}
	}

	/**
	 * Read an OID for a BusinessEntity from a given XMLEventReader.
	 * Create a BO for the just read OID unless one exists already, and return the BO.
	 *  
	 * @param xmlReader XMLEventReader to read from
	 * @param exportFileOidToLocalBOMap
	 * @return BusinessEntity created from the just read OID
	 * @throws XMLStreamException if any error occurs
	 * @throws DataMoveMarshallingException if some other error occurs
	 */
	private static BusinessEntity readOIDAndCreateBO(XMLEventReader xmlReader, BidiMap exportFileOidToLocalBOMap) throws XMLStreamException, DataMoveMarshallingException {
		if (logger.isInfoEnabled()) {
			logger.info("readOIDAndCreateBO(XMLEventReader xmlReader=" + xmlReader + ", BidiMap exportFileOidToLocalBOMap=" + exportFileOidToLocalBOMap + ") - start");
		}
	
		BusinessEntity bo = null;

		// The OID element must come first inside each boe; any other leading content makes
		// proceedUntilStartElement return null and the import fails here.
		if (StaxUtils.proceedUntilStartElement(xmlReader, OID) == null) {
			Object[] exceptionArgs = {OID, BOE};
			throw new DataMoveMarshallingException(new LocalizedMessage("DM_ELEMENT_IS_EXPECTED_INSIDE", exceptionArgs));
		}
		
		String oid = StaxUtils.readCharacters(xmlReader);			
		Oid persistentOid = Oid.valueOf(oid);
		// Same rule as for rel OIDs: the boe's own OID must be persistent to be a key in the
		// export-to-import map.
		if (!persistentOid.isPersistent()) {
			throw new DataMoveMarshallingException(new LocalizedMessage("DM_EXPORT_BO_NOT_PERSISTENT", persistentOid));
		}
		
		// A BO already created for this OID, for instance as the target of a rel read earlier, is
		// reused, so every reference to the same export OID resolves to one local BO.
		if (!exportFileOidToLocalBOMap.containsKey(persistentOid)) {
			bo = (BusinessEntity)Factory.create(persistentOid.getClassId());
			exportFileOidToLocalBOMap.put(persistentOid, bo);
			if (logger.isInfoEnabled()) {
				logger.info("readOIDAndCreateBO(XMLEventReader, BidiMap) - Created new transient BO for persistent OID - bo=" + bo + ", persistentOid=" + persistentOid);
			} 
		}

		bo = (BusinessEntity)exportFileOidToLocalBOMap.get(persistentOid);

		StaxUtils.proceedUntilAnyEndElement(xmlReader);
	
		if (logger.isInfoEnabled()) {
			logger.info("readOIDAndCreateBO(XMLEventReader, BidiMap) - end - return value=" + bo);
		}
		return bo;
	}

	/**
	 * Find out whether a CommonAttributeInformation is not wanted to be exported.
	 * 
	 * @param attributeInfo CommonAttributeInformation to decide upon
	 * @return  true if this attribute information should be ignored
	 */
	private static boolean isIgnored(CommonAttributeInformation attributeInfo) {
		if (logger.isInfoEnabled()) {
			logger.info("isIgnored(CommonAttributeInformation attributeInfo=" + attributeInfo + ") - start");
		}
	
		boolean ignored = false;
		// Static attributes and the internal bookkeeping fields in IGNORED_ATTRIBUTES are never
		// exported.
		if (attributeInfo.isStatic() || IGNORED_ATTRIBUTES.contains(attributeInfo.getName())) {
			ignored = true;
		}
	
		if (logger.isInfoEnabled()) {
			logger.info("isIgnored(CommonAttributeInformation) - end - return value=" + ignored);
		}
		return ignored;
	}

	/**
	 * Find out whether an Object contain the default value according to rules
	 * of TA.
	 * 
	 * @param o Object to decide upon
	 * @return true if Object contains default value
	 */
	static boolean isDefaulValue(Object o) {
		if (logger.isInfoEnabled()) {
			logger.info("isDefaulValue(Object o=" + o + ") - start");
		}
	
		boolean returnValue = false;
		if (o == null) {
			returnValue = true;
		} else if (o instanceof String) {
			returnValue = o.equals("");
		} else if (o instanceof BigDecimal) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.BIGDECIMAL_DEFAULT);
		} else if (o instanceof Boolean) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.BOOLEAN_DEFAULT);
		} else if (o instanceof Byte) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.BYTE_DEFAULT);
		} else if (o instanceof Character) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.CHARACTER_DEFAULT);
		} else if (o instanceof DateTime) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.DATETIME_DEFAULT);
		} else if (o instanceof Double) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.DOUBLE_DEFAULT);
		} else if (o instanceof Float) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.FLOAT_DEFAULT);
		} else if (o instanceof Integer) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.INTEGER_DEFAULT);
		} else if (o instanceof Money) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.MONEY_DEFAULT);
		} else if (o instanceof Short) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.SHORT_DEFAULT);
		} else if (o instanceof TaBlob) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.BLOB_DEFAULT);
		} else if (o instanceof Xml) {
			returnValue = o.equals(com.brivelio.ta.bo.Attribute.XML_DEFAULT);
		} else if (o instanceof Rel) {
			// A rel counts as default when it has no members, so empty rels produce no rel
			// element.
			returnValue = (((Rel)o).size() == 0);
		}
	
		if (logger.isInfoEnabled()) {
			logger.info("isDefaulValue(Object) - end - return value=" + returnValue);
		}
		return returnValue;
	}
	
}
