package com.brivelio.ta.dto;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.TaRel;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationManager;
import com.brivelio.ta.classinformation.ModifierInformation;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.marshall.IOidMapping;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OidArrayList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * Provides the methods to generate and consume DataTransferObjects. It also
 * delegates the conversion of a Dto into and out of XML.
 */
public class DtoParser {
	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(LogUtils.loggerName(DtoParser.class.getName()));

	public static final String REL_CURRENT = "REL_CURRENT";
	public static final String REL_DELETIONS = "REL_DELETIONS";
	public static final String REL_ADDITIONS = "REL_ADDITIONS";
	public static final String REL_NAME = "REL_NAME";
	public static final String REL_NEED_TO_READ = "REL_NEED_TO_READ";
	public static final int REL_DTO_SIZE = 5;
	public static final String OID = "OID";

	private static Field relAdditionsField;
	private static Field relDeletionsField;
	private static Field relCurrentField;

	/**
	 * Copy the fields named in the DataTransferObject from the given BusinessEntity
	 * to the Dto. Any field mentioned in the DataTransferObject should be present
	 * in the class definition of the BusinessEntity.
	 * @param dto DataTransferObject into which the fields of the BusinessEntity have to be copied
	 * @param boe BusinessEntity whose fields have to be copied into the DataTransferObject.
	 * @throws DtoException WHENEVER a field value cannot be read from the BusinessEntity.
	 */
	public void copyNamedFieldsToDto(DataTransferObject dto,
			TaBusinessEntity boe) throws DtoException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyNamedFieldsToDto(dto=" + dto
					+ ", boe=" + boe
					+ ")");
		}
		
		// Entities that are not a BusinessEntity cannot be read here and are rejected.
		if ( boe instanceof BusinessEntity ) {
			copyNamedFieldsToDto( dto, (BusinessEntity) boe);
		}
		else {
			throw new DtoException( "Entity [" + boe + "] is not a BusinessEntity");
		}

	}
	
	/**
	 * Copy the fields named in the DataTransferObject from the given BusinessEntity
	 * to the Dto. Any field mentioned in the DataTransferObject should be present
	 * in the class definition of the BusinessEntity.
	 * @param dto DataTransferObject into which the fields of the BusinessEntity have to be copied
	 * @param boe BusinessEntity whose fields have to be copied into the DataTransferObject.
	 * @throws DtoException WHENEVER a field value cannot be read from the BusinessEntity.
	 */
	public void copyNamedFieldsToDto(DataTransferObject dto,
			BusinessEntity boe) throws DtoException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyNamedFieldsToDto(dto=" + dto
					+ ", boeImpl="+ boe
					+ ")");
		}

		try
		{
			// Read the field values in the given BusinessEntity and set the value in the
			// corresponding one in the DataTransferObject.
			for( Iterator fields = dto.getFieldEntries(); fields.hasNext();) {
	
				/*retrieve objects from the map*/
				Map.Entry dtoField = (Map.Entry)fields.next();
	
				/*set the values*/
				dtoField.setValue(boe.get((String)dtoField.getKey()));
			}
		}
		catch ( TaException tex)
		{
			// Only the text of the TaException is kept here; the cause itself is not chained into
			// the DtoException.
			throw new DtoException( tex.toString());
		}
	}

	/**
	 * Copy all the fields from the given BusinessEntity to the DataTransferObject.
	 * @param dto DataTransferObject into which the fields of the BusinessEntity <br>
	 * have to be copied.
	 * @param boe BusinessEntity whose fields have to be copied into the <br> 
	 * DataTransferObject.
	 * @throws DtoException WHENEVER a field value cannot be read from the BusinessEntity.
	 */
	public void copyAllFieldsToDto(DataTransferObject dto,
			TaBusinessEntity boe) throws DtoException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyAllFieldsToDto(dto=" + dto
					+ ", boe=" + boe
					+ ")");
		}


		if ( boe instanceof BusinessEntity ) {
			copyAllFieldsToDto( dto, (BusinessEntity) boe);
		}
		else {
			// Entities that are not a BusinessEntity are rejected by copyNamedFieldsToDto.
			copyNamedFieldsToDto( dto, boe);
		}

	}
	
	/**
	 * Copy the OID and all the attributes of the given BusinessEntity to the DataTransferObject.
	 * @param dto DataTransferObject into which the fields of the BusinessEntity <br>
	 * have to be copied.
	 * @param boe BusinessEntity whose fields have to be copied into the <br> 
	 * DataTransferObject.
	 * @throws DtoException WHENEVER a field value cannot be read from the BusinessEntity.
	 */
	public void copyAllFieldsToDto (DataTransferObject  dto, BusinessEntity boe) 
		throws DtoException {
	
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyAllFieldsToDto(dto=" + dto
					+ ", boeImpl=" + boe
					+ ")");
		}
	
		try
		{
			// Make sure the persistent data is accurate
			Factory.getBusinessEntityManager().preAccessPersistentState(boe.ref());
						
			// We copy the field values from the boe to the fields in the dto.
			// Get the OID of the boe passed (if one exists and copy it to the Dto)
			// check if the oid is already set in the dto.
			Oid oid = (Oid) dto.getValue (OID);
	
			// The OID entry is always present after this step: it is added from the entity when it
			// is missing, and a value already in the dto is kept rather than replaced by the
			// entity's OID.
			if( oid == null) // OID not set in the dto, copy it from the boe.
				dto.addField( OID, boe.getOid());
			else
				dto.setValue( OID, oid);  // already set, copy it anyway.
			
			ClassInformationManager cim = Ta.getClassInformationManagerImpl();
			ClassInformation ci = cim.getClassInformation(boe.getClassId());
			List fieldsList = ci.getAttributeInformations();
			AttributeInformation ai=null;
			// Each attribute in the class information of the entity's class id becomes a dto entry
			// keyed by its Java code name, so the dto keys follow the class definition rather than
			// the entity instance.
			for( Iterator fields = fieldsList.iterator(); fields.hasNext();) {
				ai = (AttributeInformation)fields.next ();
				dto.setValue( ai.getJavaCodeName(),
						boe.getDeclaredFieldValue (ai.getJavaCodeName()));
			}
		}
		catch ( TaException ex)
		{
			throw new DtoException( ex, ex.getLocalizedMessage());
		}
	}

	/**
	 * Copy the fields named in the DataTransferObject into the given BusinessEntity.
	 * Any field mentioned in the DataTransferObject should be present
	 * in the class definition of the BusinessEntity.
	 * @param dto DataTransferObject whose fields have to be copied into the BusinessEntity.
	 * @param boe BusinessEntity into which the fields of the Dto have to be copied
	 * @throws DtoException WHENEVER the field that has to be copied does not exist in the BusinessEntity
	 */
	public void copyNamedFieldsFromDto(DataTransferObject dto,
			TaBusinessEntity boe) throws DtoException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyNamedFieldsFromDto(dto=" + dto
					+ ", boe=" + boe
					+ ")");
		}

		if ( boe instanceof BusinessEntity ) {
			copyNamedFieldsFromDto( dto, (BusinessEntity) boe);
		}
		else {
			// Entities that are not a BusinessEntity cannot be written here and are rejected.
			throw new DtoException( "Entity [" + boe + "] is not a BusinessEntity");
		}

	}
	
	/**
	 * Copy the fields named in the DataTransferObject into the given BusinessEntity.
	 * The OID and "issuper" entries are skipped. Any other field mentioned in the
	 * DataTransferObject should be present in the class definition of the BusinessEntity.
	 * @param dto DataTransferObject whose fields have to be copied into the BusinessEntity.
	 * @param boe BusinessEntity into which the fields of the Dto have to be copied
	 * @throws DtoException WHENEVER <UL>
	 * <LI> The field that has to be copied does not exist in the BusinessEntity
	 * <LI> The field value cannot be set in the BusinessEntity.
	 * </UL>
	 */
	public void copyNamedFieldsFromDto(DataTransferObject dto,
			BusinessEntity boe) throws DtoException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyNamedFieldsFromDto(dto="+ dto
					+ ", boeImpl= " + boe
					+ ")");
		}

		// initialize local variables.
		String name = null;
		Map.Entry dtoField = null;
		Field boeField = null;

		// We copy the field values from the dto to the fields in the boe.
		for( Iterator dtoFields = dto.getFieldEntries(); dtoFields.hasNext() ;) {
				// A TaException is wrapped per field, so the first failing field stops the copy
				// and leaves the fields before it already set on the entity.
				try {
				/* get the key & value pair from the map */		
				dtoField = (Map.Entry)dtoFields.next();

				// Mark the BusinessEntity as dirty, since its fields are being updated.
				BusinessEntityInternal.setDirty(boe,true);
				
				// Get the field name in the DataTransferObject.
				name = (String)dtoField.getKey();
	
				// OID and issuper are skipped in any letter case, so a dto built by
				// copyAllFieldsToDto can be copied back without overwriting the entity's identity.
				if ((name.compareToIgnoreCase("OID")) != 0 && (name.compareToIgnoreCase("issuper"))!=0) {
					boeField =BusinessEntityInternal.getDeclaredField( boe, name);
					if ( boeField != null )
					{
						boe.set(name, dtoField.getValue());
					}
					else
					{
						// The OID is included in the message so the failing entity can be
						// identified.
						throw new DtoException(  "Field [" + name + "] does not exist in "+ boe.getOid());
					}
				}
			}
			catch ( TaException ex)
			{
				throw new DtoException( ex, ex.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Copy all the fields from the given DataTransferObject to the BusinessEntity.<br>
	 * Any of the fields present in the DataTransferObject <br>
	 * should also be present in the BusinessEntity, otherwise the copying will fail.
	 * <p>If a BusinessEntity and a DataTransferObject have to be <br>
	 * exactly in sync (have the same field information), 
	 * then the DataTransferObject <br>
	 * should be obtained from the BusinessEntity by using the inverse operation <br>
	 * (i.e. calling the copyAllFieldsToDto method).
	 * @param dto DataTransferObject from which the fields have to be copied <br>
	 * into the BusinessEntity.
	 * @param boe BusinessEntity to which the fields in the DataTransferObject have <br>
	 * to be copied into.
	 * @throws DtoException WHENEVER any of the fields in the <br>
	 * 	DataTransferObject cannot be copied into the BusinessEntity.
	 */
	public void copyAllFieldsFromDto(DataTransferObject dto,
			TaBusinessEntity boe) throws DtoException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyAllFieldsFromDto(dto=" + dto
					+ ", boe=" + boe
					+ ")");
		}
		

		if ( boe instanceof BusinessEntity ) {
			try {
				copyAllFieldsFromDto( dto, (BusinessEntity) boe);
			}
			catch ( TaException ex) {
				throw new DtoException( ex, ex.getLocalizedMessage());
			}
		}
		else {
			// Here too entities that are not a BusinessEntity are rejected.
			throw new DtoException( "Entity [" + boe + "] is not a BusinessEntity");
		}

	}

	/**
	 * Convert list of BOs to list of DTOs. Each BO is represented by a Dto which is
	 * added to the list that is returned.
	 * @param boeLst List of BOs that have to be converted to DTOs.
	 * @return List of DataTransferObjects representing the given list of BusinessEntity objects.
	 * @throws DtoException WHENEVER any of the DataTransferObject that has to be added to<br>
	 * the list cannot be formed.
	 */
	public DtoList convertBusinessEntityLstToDtoLst( List boeLst) throws DtoException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(">>convertBusinessEntityLstToDtoLst(List=" + boeLst
					+ ")");
		}
		
		DtoList returnLst = new DtoList();
		int i;

		// The list is read by index, so it should be a random-access list to avoid quadratic cost;
		// a null element fails the cast target and throws inside copyAllFieldsToDto.
		for ( i = 0; i < boeLst.size(); i++)
		{
			TaBusinessEntity boe = (TaBusinessEntity) boeLst.get(i);
			DataTransferObject dto = new DataTransferObject();
			copyAllFieldsToDto( dto, boe);
			returnLst.add( dto);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("<<convertBusinessEntityLstToDtoLst(), return=" + returnLst);
		}
		
		return returnLst;
	}

	/**
	 * DataTransferObject will have the name of the rel of the<br>
	 * BusinessEntity and also the current oids of the rel,<br>
	 * deleted oids and oids that were added to the rel. The rel in the <br>
	 * BusinessEntity will be modified, using this information, so that it<br>
	 * looks like the Rel, as represented in the DataTransferObject.<br>
	 * The entries used are REL_CURRENT, REL_DELETIONS, REL_ADDITIONS, REL_NAME and REL_NEED_TO_READ.
	 * @param dtoRel DataTransferObject which has the rel information.
	 * @param bo BusinessEntity that has the rel declared in the class definition,<br> 
	 * such that it corresponds to the definition in dto.
	 * @return the updated rel.
	 * @throws DtoException WHENEVER <UL> <LI> The dto is not a rel, <LI> the rel cannot be obtained from the BusinessEntity, <LI> the rel<br>
	 * fields cannot be set, <LI> the oid-s in the rel cannot be resolved.
	 * </UL>
	 */
	public TaRel createRelFromDto(DataTransferObject dtoRel, BusinessEntity bo) 
	throws DtoException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>createRelFromDto(dtoRel="+ dtoRel
					+ ", BusinessEntityImpl bo=" + bo
					+ ")");
		}

		// A dto is treated as a rel only when it has a REL_NAME entry; any other dto is rejected
		// before the entity is touched.
		String relName = (String ) dtoRel.getValue (REL_NAME);
		
		if (relName == null) {
			throw new DtoException ( new LocalizedMessage( "DTO_NOT_REL", dtoRel));
		}
		else {
			try { 
				Field fld = null;
				int size = 0;
				
	
				// get the rel information from the BusinessEntity.
				RelImpl rel = (RelImpl)bo.getRelFieldValue(relName);
	
				OidArrayList dtoAdditions  = (OidArrayList)
										dtoRel.getValue(REL_ADDITIONS);
				OidArrayList dtoDeletions = (OidArrayList)
										dtoRel.getValue(REL_DELETIONS);
				OidArrayList dtoCurrent = (OidArrayList)
										dtoRel.getValue(REL_CURRENT);
	
				//-----------------------------------------------------------------------------------
	
				if ( relAdditionsField == null) {
					relAdditionsField = RelImpl.class.getDeclaredField( "additions");
					relAdditionsField.setAccessible(true);
				}

				// An absent list clears the rel's set, but an empty list leaves the rel's existing
				// set unchanged, since nothing is assigned when the size is 0.
				if (dtoAdditions != null) {
					size = dtoAdditions.size();
					// Look up the objects for the given oids
					if (size > 0) {
						Set additions = new HashSet();
						for ( int i = 0; i < size; i++) {
							// Each oid is resolved to its object through Factory, so the rel holds
							// objects rather than oids; duplicate objects collapse in the HashSet.
							additions.add( Factory.getObject( dtoAdditions.get (i)));
						}
						relAdditionsField.set(rel,additions);
					}
				}
				else {
					relAdditionsField.set(rel, null);
				}
	
				//Do same for deletions list
				if( relDeletionsField == null) {
					relDeletionsField = RelImpl.class.getDeclaredField( "deletions");
					relDeletionsField.setAccessible(true);
				}
	
	
				if (dtoDeletions != null) {
					size = dtoDeletions.size();
					if (size > 0) {
						Set deletions = new HashSet();
						for (int i = 0; i < size; i++) {
							deletions.add((Factory.getObject(dtoDeletions.get(i))));
						}
						relDeletionsField.set(rel, deletions);
					}
				}
				else {
					relDeletionsField.set(rel, null);
				}
	
				// Set the Current list
				if( relCurrentField == null) {
					relCurrentField = RelImpl.class.getDeclaredField( "current");
					relCurrentField.setAccessible(true);
				}
				
				if (dtoCurrent != null) {
					size = dtoCurrent.size();
					if (size > 0) {
						// The current entries keep their dto order and any duplicates, because an
						// ArrayList is used here instead of a set.
						List current = new ArrayList();
						for (int i = 0; i < size; i++) {
							current.add( (Factory.getObject (dtoCurrent.get(i))));
						}
						relCurrentField.set(rel,current );
						// Add a delete listener on all of the entries
						rel.registerEntriesWithBODeleteListeners();
					}
				}
				else {
					relCurrentField.set(rel, null);
				}
	
	
				// Set whether we need to read this rel before we use it ...
				rel.setNeedToRead( ((Boolean)dtoRel.getValue( REL_NEED_TO_READ)).booleanValue() );
				
				if (LOGGER.isInfoEnabled())
				{
					LOGGER.info("<<createRelFromDto(), return=" + rel);
				}
				return rel;

			}// try relname
			catch (IllegalAccessException ex) {
				if( LOGGER.isEnabledFor( Level.INFO))
				{
					LOGGER.info( ex);
				}
				Object [] obj = {relName, dtoRel};
				throw new DtoException (ex, new LocalizedMessage ("DTO_CREATE_REL_FROM_DTO", obj));
			}
			
			catch (NoSuchFieldException ex) {
				if( LOGGER.isEnabledFor( Level.INFO))
				{
					LOGGER.info( ex);
				}
				Object [] obj = {relName, dtoRel};
				throw new DtoException (ex, new LocalizedMessage ("DTO_CREATE_REL_FROM_DTO", obj));
			}
			catch (TaException ex) {
				if( LOGGER.isEnabledFor( Level.INFO))
				{
					LOGGER.info( ex);
				}
				
				Object [] obj = {relName, dtoRel};
				throw new DtoException (ex, new LocalizedMessage ("DTO_CREATE_REL_FROM_DTO", obj));
			}
		}
	}

	/**
	 * Creates a DataTransferObject representing the given Rel: its name, whether<br>
	 * it needs to be read, and the oids of its current elements, deletions and additions.<br>
	 * Oids that have a remote alias in the given mapping are replaced by that alias.
	 * @param rel for which the Dto has to be created.
	 * @param oidMapping mapping used to resolve the remote aliases of the oids.
	 * @return DataTransferObject  representing the rel information.
	 * @throws DtoException if the dto cannot be created.
	 */
	public DataTransferObject createDtoFromRel(TaRel rel, IOidMapping oidMapping ) throws DtoException {
	if ( LOGGER.isInfoEnabled()) {
			LOGGER.info(">>createDtoFromRel(TaRel rel="+ rel + ")");
		}
		try
		{
			OidArrayList additions = null;
			OidArrayList deletions = null;
			OidArrayList current = null;
			Set set = null;
			
			//populate the additions
			set =  rel.getAdditions();
			// The set sizes are passed along, so an empty additions or deletions set yields null
			// and that entry is left out of the dto; createRelFromDto later reads a missing entry
			// as null and clears the set.
			additions = addOidsToDTO( set.iterator(), set.size(), oidMapping);
			
			//populate the deletions
			set = rel.getDeletions();
			deletions = addOidsToDTO( set.iterator(), set.size(), oidMapping);
			
			//populate current
			current = addOidsToDTO( rel.iterator(), rel.sizeNoRead(), oidMapping);
			
			//create the dto
			DataTransferObject relDto = new DataTransferObject(REL_DTO_SIZE);
			relDto.addField( REL_NAME, rel.getName());
			relDto.addField( REL_NEED_TO_READ, new Boolean( rel.isNeedToRead()));
			
			if (current != null)
				relDto.addField( DtoParser.REL_CURRENT, current);
			
			if (deletions != null)
				relDto.addField( DtoParser.REL_DELETIONS, deletions);
			
			if (additions != null)
				relDto.addField( REL_ADDITIONS, additions);
			
			if ( LOGGER.isInfoEnabled()) {
				LOGGER.info("<< Return createDtoFromRel( ) : " +relDto);
			}
			return relDto;
		}
		catch (TaException ex)
		{
			if( LOGGER.isEnabledFor( Level.INFO))
			{
				LOGGER.info( ex);
			}
			throw new DtoException( ex, new LocalizedMessage( "DTO_CREATE_DTO_FROM_REL", rel));
		}
	}	

	/**
	 * <br>This is meant only for internal use - Where, the DataTransferObject <br>
	 * represents the BusinessEntity's field members.
	 * @param dto DataTransferObject from which the fields have to be copied into the
	 * BusinessEntity.
	 * @param boe BusinessEntity into which the fields from the DataTransferObject <br>
	 * have to be copied.
	 * @throws TaException WHENEVER <UL>
	 * <LI> The field that has to be copied from the DataTransferObject does not exist in the <br>
	 * BusinessEntity <LI> The field value cannot be set in the <br>
	 * BusinessEntity.
	 * </UL>
	 */
	public void copyAllFieldsFromDto(DataTransferObject dto, BusinessEntity boe)
	throws TaException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyAllFieldsFromDto(dto=" + dto
					+ ",boeImpl=" + boe
					+ ")");
		}
		String name = null;
		Map.Entry dtoField = null;
		Field boeField = null;
		// We copy the field values from the dto to the fields in the boe.
		for( Iterator dtoFields = dto.getFieldEntries(); dtoFields.hasNext() ;) {
			/*get key and corresponding value pair */
			dtoField = (Map.Entry)dtoFields.next();
			// Mark the BusinessEntity as dirty, since its fields are being updated.
			BusinessEntityInternal.setDirty(boe,true);
			
			// Get the field name in the DataTransferObject.
			name = (String)dtoField.getKey();

			// The OID is matched in any letter case, but its value is always taken from the
			// upper-case OID key.
			if ((name.compareToIgnoreCase("OID")) == 0) {
				// set the oid
				BusinessEntityInternal.setOid(boe, (Oid)dto.getValue(OID));
			}	
			else {
				boeField = BusinessEntityInternal.getDeclaredField( boe, name);
				if ( boeField == null)  {
					throw new DtoException( "Field [" + name + "] does not exist in "+ boe.getOid());
				}
				else
				{
					// set the attribute so it is not readonly during the copy
					ClassInformation ci = Ta.getClassInformationManagerImpl().getClassInformation(boe.getClassId());
					// The attribute information key is the field name with its first letter
					// upper-cased, for example "amount" becomes "Amount".
					StringBuffer sb = new StringBuffer(name);
					sb.setCharAt(0,Character.toUpperCase(sb.charAt(0)));
					AttributeInformation attributeInfo = ci.getAttributeInformation(sb.toString());
					// When no attribute information matches, the field is silently skipped even
					// though it exists on the entity.
					if (null != attributeInfo){
						// A change visibility other than PUBLIC is switched to PUBLIC just for this set
						// and restored in the finally block, so a failing set cannot leave it
						// widened.
						if (attributeInfo.getChangeVisibility()!=ModifierInformation.PUBLIC){
							// The lock is on the shared AttributeInformation, so concurrent copies
							// of the same attribute cannot restore each other's modifier in the
							// wrong order.
							synchronized (attributeInfo) {
								String originalModifier = ModifierInformation.getModifierAsString(attributeInfo.getChangeVisibility());
								attributeInfo.setChangeVisibility("PUBLIC");
								try {
									boeField.setAccessible(true);
									boe.set(name,dtoField.getValue());
								}
								finally {
									attributeInfo.setChangeVisibility(originalModifier);
								}
							}
						}else{
							boe.set(name,dtoField.getValue());
						}
					}
				}
			}
		}
	}

	/**
	 * Used for the transfer of an Dto object into an XML tagged
	 * string
	 * @param dto DataTransferObject which holds the information that has to be copied
	 * @param xml StringBuffer into which the information has to be copied
	 * @throws DtoException WHENEVER Dto cannot be copied into a StringBuffer.
	 */
	public void copyToXml(DataTransferObject dto, StringBuffer xml) 
	throws DtoException {
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyToXml(dto=" + dto
					+ ", xmlBuf=" + xml
					+ ")");
		}

		// A new parser is made for each call, so no XMLReader state is shared between calls or
		// threads.
		DtoXmlParser parser = new DtoXmlParser();
		parser.copyToXml( dto, xml);
		
	}	

	/**
	 * Used for the transfer of an Xml tags string into an Dto object 
	 * @param dto DataTransferObject into which the information has to be copied
	 * @param xml String from which the information has to be copied
	 * @throws DtoException WHENEVER Dto cannot be copied from an xmltag string.
	 */
	public void copyFromXml(DataTransferObject dto, String xml) throws DtoException {

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(">>copyFromXml(dto=" + dto
					+ ", xmlStr=" + xml
					+ ")");
		}

		DtoXmlParser parser = new DtoXmlParser();
		parser.copyFromXml( dto, xml);
	}	

	/**
	 * Returns null rather than an empty list when size is 0, which lets callers leave the entry
	 * out; null entities in the iterator are skipped.
	 */
	private OidArrayList addOidsToDTO(Iterator iter, int size, IOidMapping oidMapping) {

		OidArrayList oidArrayList = null;
		
		if ( size > 0) {
			oidArrayList = new OidArrayList();
			while (iter.hasNext()) {
				
				TaBusinessEntity bo = (TaBusinessEntity)iter.next();
				if (bo != null) { 
					Oid boOid = bo.getOid();
					
					// check if there is a remote alias for this oid.
					Oid remoteOid = oidMapping.getRemoteAlias( boOid);
					
					// A remote alias takes priority over the local oid.
					if( remoteOid != null) {
						// Use the remote oid in the dto
						oidArrayList.add( remoteOid);
					} else {
						// No aliases found in marshalling table.
						if( boOid.isTransient()) {
							// A transient oid is a newly created object; register a default
							// remote oid mapping for it in IOidMapping
							oidMapping.restoreAlias( boOid, boOid, false);
						}
						// use the oid as is
						oidArrayList.add( boOid);
					}
				}
			}
		}
		return oidArrayList;	

	}
}
