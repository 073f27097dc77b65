/*
 * Converts between the kernel TaEnum and the XML helper types. Pack methods copy an enum's full
 * id, name, flags, subsets, live instances and subset descriptions into an AnyEnum, or into a
 * subclass the caller supplies. Unpack methods rebuild a TaEnum from such a helper. The
 * string-based variants go through the shared TypeMapping, which turns helpers into XML, with an
 * optional root element, and back again. Failures are logged and rewrapped as a ServiceException
 * that carries an MW_ERROR_PACKING or MW_ERROR_UNPACKING message and the input that failed.
 */
package com.brivelio.ta.services.xml.marshall;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.kernel.EnumSubsetInfo;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.xml.TypeMapping;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.xmlTypes.castor.AnyEnum;
import com.brivelio.ta.xmlTypes.castor.EnumFullID;
import com.brivelio.ta.xmlTypes.castor.EnumInstance;
import com.brivelio.ta.xmlTypes.castor.EnumInstances;
import com.brivelio.ta.xmlTypes.castor.EnumSubsetInfos;
import com.brivelio.ta.xmlTypes.castor.EnumSubsets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: EnumMarshaller
 * </p>
 * <p>
 * Description: Implements packing/unpacking to XML for
 * <code>ta.kernel.Enum</code>.
 * </p>
 */
public class EnumMarshaller {
    /** logger */
    static final Logger logger = Logger.getLogger(LogUtils
	    .loggerName(EnumMarshaller.class.getName()));

    /** internal XML type mapping */
    TypeMapping xmlTypeMapping;

    /**
     * Constructor
     * 
     * @param typeMapping
     */
    public EnumMarshaller(TypeMapping typeMapping) {
	// All XML conversion in this class goes through this mapping, so it must be non-null before
	// any string-based pack or unpack method is called.
	this.xmlTypeMapping = typeMapping;
    }

    /**
     * packEnum
     * 
     * @param taEnum
     * @exception ServiceException
     * 
     * @return
     */
    public String packEnum(TaEnum taEnum) throws ServiceException {
	return packEnum(taEnum, "");
    }

    /**
     * packEnum
     * 
     * @param taEnum
     * @param rootElem
     * @exception ServiceException
     * 
     * @return
     */
    public String packEnum(TaEnum taEnum, String rootElem)
	    throws ServiceException {
	if (logger.isInfoEnabled())
	    logger.info(">> packEnum(ta.kernel.Enum = " + taEnum
		    + " , rootElm =" + rootElem + ")");

	try {
	    // Builds the AnyEnum helper first, with its instances included, then serialises it; an
	    // error from either step is logged and rewrapped.
	    AnyEnum anyEnum = packEnumasHelper(taEnum);

	    return xmlTypeMapping.convertToXML(anyEnum, rootElem);

	} catch (Exception e) {
	    logger.error("<> packEnum() " + taEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_PACKING", taEnum));

	}
    }

    /**
     * packEnumasHelper
     * 
     * @param taEnum
     * @exception ServiceException
     * 
     * @return
     */
    public AnyEnum packEnumasHelper(TaEnum taEnum) throws ServiceException {
	if (logger.isInfoEnabled())
	    logger.info(">> packEnumasHelper(ta.kernel.Enum = " + taEnum + ")");

	try {
	    //TODO: Fix cast to some interface
	    return (AnyEnum) packSpecificEnum(taEnum, AnyEnum.class);

	} catch (Exception e) {
	    logger.error("<> packEnumasHelper() " + taEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_PACKING", taEnum));

	}
    }

    /**
     * packEnumFullId
     * 
     * @param taEnum
     * @exception ServiceException
     * 
     * @return
     */
    public String packEnumFullId(TaEnum taEnum) throws ServiceException {
	return packEnumFullId(taEnum, "");
    }

    /**
     * packEnumFullId
     * 
     * @param taEnum
     * @param rootElem
     * @exception ServiceException
     * 
     * @return
     */
    public String packEnumFullId(TaEnum taEnum, String rootElem)
	    throws ServiceException {
	if (logger.isInfoEnabled())
	    logger.info(">> packEnumFullId(ta.kernel.Enum = " + taEnum
		    + " , rootElm =" + rootElem + ")");

	try {
	    EnumFullID efid = new EnumFullID();
	    // The numeric full id travels as a BigDecimal inside EnumFullID; only the id is packed,
	    // with none of the name, instances or subsets.
	    efid.setContent(new BigDecimal(taEnum.getFullId()));
	    return xmlTypeMapping.convertToXML(efid, rootElem);

	} catch (Exception e) {
	    logger.error("<> packEnumFullId() " + taEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_PACKING", taEnum));

	}
    }

    /**
     * packSpecificEnum
     *   this method will pack an enum into an instance of the specified
     *  'specEnumClass'.
     * 
     * @param taEnum
     * @param specEnumClass
     * @exception ServiceException
     * 
     * @return
     */
    public Object packSpecificEnum(TaEnum taEnum, Class specEnumClass)
	    throws ServiceException {
	if (logger.isInfoEnabled())
	    logger.info(">> packSpecificEnum(ta.kernel.Enum = " + taEnum
		    + " , class=" + specEnumClass + ")");

	// Defaults to packing the instances as well as the header fields.
	return packSpecificEnum( taEnum, specEnumClass, true );
    }
    
    public Object packSpecificEnum(TaEnum taEnum, Class specEnumClass, boolean packInstances)
    	throws ServiceException {
    	if (logger.isInfoEnabled())
    		logger.info(">> packSpecificEnum(ta.kernel.Enum = " + taEnum
    			+ " , class=" + specEnumClass + ")");
        
        try {

	    EnumFullID enFullid = new EnumFullID();
	    enFullid.setContent(new BigDecimal(taEnum.getFullId()));
	    // specEnumClass must be AnyEnum or a subclass with an accessible no-argument constructor.
	    // Otherwise the instantiation or the casts below throw, and the error ends up wrapped in a
	    // ServiceException.
	    Object helperEnum = specEnumClass.newInstance();
	    ((AnyEnum)helperEnum).setFullid(enFullid);
	    ((AnyEnum) helperEnum).setInstanceName(taEnum.getName());
	    ((AnyEnum) helperEnum).setIsEditable(taEnum.isEditable());
	    //set description for all the enums and domains
	    ((AnyEnum) helperEnum).setDomainDescription(taEnum.getDomainDescription());

	    // Used only for the instance section; if this list is null, the instances element is left
	    // unset.
	    List instancesLive = taEnum.getInstances(true, false);
	    
	    List subsets = taEnum.getSubsets();
	    // The enum-level subsets element lists every subset name in the order the enum returns
	    // them, and is omitted when the enum has none.
	    if ( subsets != null && !subsets.isEmpty() ) {
	        int numSubsets=subsets.size();
	        EnumSubsets allSubsets = new EnumSubsets();
	        for ( int i=0; i<numSubsets; i++ ) {
	            allSubsets.addSubset( (String)subsets.get( i ) );
	        }	        
	        ((AnyEnum) helperEnum).setSubsets( allSubsets );
	    }
	    
	    // When packInstances is false, the instance list is still fetched but not written. The
	    // helper then carries only the header fields, the subset names and the subset infos.
	    if (instancesLive != null && packInstances) {
		EnumInstances enumInstances = new EnumInstances();
		int size = instancesLive.size();
		for (int i = 0; i < size; i++) {
		    TaEnum dominst = (TaEnum) instancesLive.get(i);
	
		    EnumInstance enumInst = new EnumInstance();
		    
		    enumInst.setEnumName(dominst.getName());
		    enumInst.setDomainName(dominst.getDomainName());
		    enumInst.setDomainId(dominst.getDomainId());
		    enumInst.setFullId(dominst.getFullId());
		    enumInst.setOrder(dominst.getDOrder());
		    enumInst.setRetired(dominst.isRetired());
		    
		    // Dates equal to the low marker are left out of the XML; unpackEnum maps a missing
		    // date back to the low date.
		    if (!DateTime.isLowDate(dominst.getStartDate())) {
			enumInst.setStartDate(dominst.getStartDate().getTime());
		    }
		    if (!DateTime.isLowDate(dominst.getEndDate())) {
			enumInst.setEndDate(dominst.getEndDate().getTime());
		    }
		    
		    // For each instance, every subset's member list is fetched and scanned with equals to
		    // find the subsets the instance belongs to. For example, with subsets A and B and an
		    // instance that is only in B, its element lists just B. The work grows with the number
		    // of instances times the number of subsets times the subset sizes.
		    if ( subsets != null && !subsets.isEmpty() ) {
		        int subSize = subsets.size();
		        EnumSubsets enumSubsets = new EnumSubsets();
		        
		        for ( int j=0; j<subSize; j++ ) {
		            String subsetName = (String)subsets.get( j );
		            List subsetInsts = taEnum.getSubset( subsetName, true );
		            
		            int subsetInstsSize = subsetInsts.size();

		            for ( int k=0; k<subsetInstsSize; k++ ) {
		                TaEnum subSetInst = (TaEnum)subsetInsts.get( k );
		                if ( subSetInst.equals( dominst ) ) {
		                    enumSubsets.addSubset( subsetName );
		                    break;
		                }
		            }

		        }       

		        // An instance that belongs to no subset gets no subsets element at all, rather
		        // than an empty one.
		        if (enumSubsets.getSubsetCount()>0) {
		            enumInst.setSubsets( enumSubsets );
		        }
		    }
		    				
		    enumInstances.addInstances(enumInst);
		}
	
		((AnyEnum) helperEnum).setInstances(enumInstances);
	    }
		// Subset descriptions are written regardless of packInstances, and only when the list is
		// non-empty.
		List<EnumSubsetInfo> subsetInfo = taEnum.getSubsetInfo();
		if(subsetInfo != null && subsetInfo.size() > 0){
			EnumSubsetInfos subsetInfos = new EnumSubsetInfos();
			((AnyEnum) helperEnum).setSubsetInfos(subsetInfos);
			for (EnumSubsetInfo info : subsetInfo) {
				com.brivelio.ta.xmlTypes.castor.EnumSubsetInfo vSubsetInfos = new com.brivelio.ta.xmlTypes.castor.EnumSubsetInfo();
				vSubsetInfos.setName(info.getName());
				vSubsetInfos.setDescription(info.getDescription());
				vSubsetInfos.setEditable(info.isEditable());
				subsetInfos.addSubsetInfo(vSubsetInfos);
			}
		}
	    return helperEnum;

	} catch (Exception e) {
	    logger.error("<> packSpecificEnum() " + taEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_PACKING", taEnum));

	}
    }



    /**
     * packIntegrationEnum
     *   this method will pack an enum into an instance of the specified
     *  'specEnumClass' for integration purposes
     * 
     * @param taEnum
     * @param specEnumClass
     * @exception ServiceException
     * 
     * @return
     */
    public Object packIntegrationEnum(TaEnum taEnum, Class specEnumClass)
	    throws ServiceException {
	if (logger.isInfoEnabled())
	    logger.info(">> packIntegrationEnum(ta.kernel.Enum = " + taEnum
		    + " , class=" + specEnumClass + ")");

	try {
	    // Unlike packSpecificEnum, only the instance name is set; the full id, instances and
	    // subsets stay at the new helper's defaults.
	    Object helperEnum = specEnumClass.newInstance();
	    ((AnyEnum) helperEnum).setInstanceName(taEnum.getName());
	    return helperEnum;

	} catch (Exception e) {
	    logger.error("<> packSpecificEnum() " + taEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_PACKING", taEnum));

	}
    }

    /**
     * unpackEnumFullId
     * 
     * @param xmlEnum
     * @exception ServiceException
     * 
     * @return
     */
    public TaEnum unpackEnumFullId(String xmlEnum) throws ServiceException {
	if (logger.isInfoEnabled())
	    logger.info(">> unpackEnumFullId(xmlEnum =" + xmlEnum + ") ");

	if (logger.isInfoEnabled()) {
	    // At info level the current call stack is logged along with the input, showing which
	    // caller requested the unpack.
	    Throwable creationStack = new Throwable().fillInStackTrace();
	    logger.info("UnpackEnumFullId Stack for this :", creationStack);
	}
	
	try {

	    EnumFullID helperEnum = (EnumFullID) xmlTypeMapping.convertFromXml(
		    xmlEnum, EnumFullID.class);
	    // The result is built by Factory.createEnumFullId from the id alone; no other field is
	    // read from the XML.
	    return Factory.createEnumFullId(helperEnum.getContent()
		    .longValue());

	} catch (Exception e) {
	    logger.error("<> unpackEnumFullId() " + xmlEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_PACKING", xmlEnum));

	}
    }

    /**
     * unpackEnum
     * 
     * @param xmlEnum
     * @exception ServiceException
     * 
     * @return
     */
    public TaEnum unpackEnum(String xmlEnum) throws ServiceException {
	if (logger.isInfoEnabled())
	    logger.info(">> unpackEnum(xmlEnumFullId =" + xmlEnum + ") ");

	try {
	    // Uses the base AnyEnum class as the target helper type.
	    return unpackEnum(xmlEnum, AnyEnum.class);
	} catch (Exception e) {
	    logger.error("<> unpackEnum() " + xmlEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_UNPACKING", xmlEnum));

	}
    }

    /**
     * unpackEnum
     * 
     * @param xmlEnum
     * @param specificEnumHelper
     * @exception ServiceException
     * 
     * @return
     */
    public TaEnum unpackEnum(String xmlEnum, Class specificEnumHelper)
	    throws ServiceException {
	if (logger.isInfoEnabled())
	    logger.info(">> unpackEnum(xmlenum =" + xmlEnum
		    + " specClass is " + specificEnumHelper + ")");

	try {

	    // The given helper class decides which XML type the mapping reads, but the result must
	    // still be an AnyEnum for this cast.
	    AnyEnum helperEnum = (AnyEnum) xmlTypeMapping.convertFromXml(
		    xmlEnum, specificEnumHelper);
	    return unpackEnum(helperEnum);

	} catch (Exception e) {
	    logger.error("<> unpackEnum() " + xmlEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_UNPACKING", xmlEnum));

	}
    }

    /**
     * packEnum
     * 
     * @param taEnum
     * @param specificEnumHelper
     * @exception ServiceException
     * 
     * @return
     */
    public String packEnum(TaEnum taEnum, Class specificEnumHelper)
	    throws ServiceException {
	try {
	    // Same as the three-argument form with an empty root element name.
	    return packEnum(taEnum, "", specificEnumHelper);

	} catch (Exception e) {
	    logger.error("<> packEnum() " + taEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_PACKING", taEnum));

	}
    }

    /**
     * packEnum
     * 
     * @param taEnum
     * @param rootElem
     * @param specificEnumHelper
     * @exception ServiceException
     * 
     * @return
     */
    public String packEnum(TaEnum taEnum, String rootElem,
	    Class specificEnumHelper) throws ServiceException {
	if (logger.isInfoEnabled())
	    logger.info(">> packEnum(ta.kernel.Enum = " + taEnum
		    + " , rootElm =" + rootElem + ", Helperclass = "
		    + specificEnumHelper + ")");

	try {
	    // Packs with instances included, then serialises with the given root element.
	    Object specEnum = packSpecificEnum(taEnum, specificEnumHelper);

	    return xmlTypeMapping.convertToXML(specEnum, rootElem);

	} catch (Exception e) {
	    logger.error("<> packEnum() " + taEnum, e);
	    throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_PACKING", taEnum));

	}
    }

        /**
	 * unpack a helper enum
	 * @param helperEnum
	 * @return
	 * @throws ServiceException
	 */
	public TaEnum unpackEnum(AnyEnum helperEnum) throws ServiceException {
		if (logger.isInfoEnabled())
			logger.info(">> unpackEnum(xmlEnum = " + helperEnum + ")");

		try {
			TaEnum taEnum = null;
			// The enum to return is picked from the unpacked instances: by full id when the helper
			// carries one, otherwise by case-insensitive instance name.
			boolean enumFullIdSent = true;
	
			long fullId = 0;
			String instName = "";
	
			// first workout the full Id of the main enum we are trying to unpack 
			if (helperEnum.getFullid() != null) {
				fullId = helperEnum.getFullid().getContent().longValue();
			} // no full id sent, so match by instance name
			else {
				enumFullIdSent = false;
				instName = helperEnum.getInstanceName();
			}
	
			boolean isEditable = false;
			
			// isEditable defaults to false and the domain description to empty when absent; the
			// same two values are given to every instance built below.
			if ( helperEnum.hasIsEditable() ) {
			    isEditable = helperEnum.getIsEditable();
			}
			
			//get domain description
			String domDescription = "";
			if(helperEnum.getDomainDescription() != null) {
				domDescription = helperEnum.getDomainDescription();
			}
			
			// now try to get its actual instances
			EnumInstances enumInstances = helperEnum.getInstances();
	
			// Without an instances element the method returns null, because the returned enum is
			// only ever assigned from one of the instances.
			if (enumInstances != null) {
			    // These five collections are created once. The same objects are passed to every
			    // TaEnum built in the loop, and they are filled as the loop and the later
			    // subset-info step run.
			    ArrayList instances = new ArrayList();
			    ArrayList inactiveInstances = new ArrayList();
			    HashMap subsets = new HashMap();
			    HashMap inactiveSubsets = new HashMap();
			    List<EnumSubsetInfo> enumSubsetInfos = new LinkedList<EnumSubsetInfo>();
			    EnumSubsets allSubsets = helperEnum.getSubsets();
			    
			    // Each declared subset name starts with an empty list, so a subset with no active
			    // members still has a key in the map.
			    if ( allSubsets != null ) {
			        int numSubsets = allSubsets.getSubsetCount();
			        
			        for ( int x=0; x<numSubsets; x++ ) {
			            subsets.put( allSubsets.getSubset( x ), new ArrayList() );
			        }
			    }
			    
				EnumInstance [] enumInstArray = enumInstances.getInstances();
				int size = enumInstArray.length;
				for (int i = 0; i < size; i++) {
					long instFullId = enumInstArray[i].getFullId();
	
					// create the main enum if we have one, and we get a match
					DateTime startDateTmp = enumInstArray[i].getStartDate() == null ? DateTime
							.getLowDate()
							: new DateTime(enumInstArray[i].getStartDate());
					// A missing date becomes the low date, the same marker that packSpecificEnum
					// leaves out when packing.
					DateTime endDateTmp = enumInstArray[i].getEndDate() == null ? DateTime
							.getLowDate()
							: new DateTime(enumInstArray[i].getEndDate());
	
					// Any date that DateTime reports as low is replaced by getLowDate, so all such
					// dates share one canonical value.
					if (DateTime.isLowDate(startDateTmp)) {
						startDateTmp = DateTime.getLowDate();
					}
	
					if (DateTime.isLowDate(endDateTmp)) {
						endDateTmp = DateTime.getLowDate();
					}
	
					TaEnum dominst = new TaEnum(
							enumInstArray[i].getEnumName(),
							enumInstArray[i].getDomainName(),
							enumInstArray[i].getDomainId(), instFullId,
							enumInstArray[i].getOrder(),
							enumInstArray[i].getRetired(), startDateTmp,
							endDateTmp, isEditable, false, false, domDescription, instances,
							inactiveInstances, subsets, inactiveSubsets, enumSubsetInfos);
	
					// When full ids repeat, the last match wins. In name mode a second
					// case-insensitive match throws; that exception is caught below and rewrapped
					// as an unpacking ServiceException.
					if (enumFullIdSent && (instFullId == fullId)) {
						taEnum = dominst;
	
					} else {
						// otherwise try to match the instance by its name
						if (dominst.getName().equalsIgnoreCase(instName)) {
							if (taEnum != null) {
								throw new ServiceException(
										"Found more than one domain instances when matching Enum by Instance Name");
							}
							taEnum = dominst;
						}
					}

					EnumSubsets subSets = enumInstArray[i].getSubsets();
					if ( subSets != null ) {
					    String [] subSetArray = subSets.getSubset();
					    int subsize = subSetArray.length;
					    
					    for ( int j=0; j<subsize; j++ ) {					        
					        // Active instances are recorded under their subset names in subsets,
					        // inactive ones in inactiveSubsets. A subset name not declared at the
					        // enum level gets a new list the first time it is used.
					        if ( dominst.isActive() ) {
						        List subsetInstances = (List)subsets.get( subSetArray[j] );
						        if ( subsetInstances == null ) {
						            subsetInstances = new ArrayList();
							        subsets.put( subSetArray[j], subsetInstances );
						        }
						        subsetInstances.add( dominst );
						    }
						    else {
						        List subsetInstances = (List)inactiveSubsets.get( subSetArray[j] );
						        if ( subsetInstances == null ) {
						            subsetInstances = new ArrayList();
							        inactiveSubsets.put( subSetArray[j], subsetInstances );
						        }
						        subsetInstances.add( dominst );						        
						    }
					    }
					}
					
	                // Each instance goes into exactly one of the two shared lists, decided by
	                // isActive.
	                if ( dominst.isActive() ) {
	                    instances.add( dominst );
	                }
	                else {
	                    inactiveInstances.add( dominst );                    
	                }					
				}
				// Deal with the subsetinfo
				EnumSubsetInfos subsetInfos = helperEnum.getSubsetInfos();
				// Subset descriptions are added to the shared list only after every instance has
				// been built.
				if(subsetInfos != null){
					for(com.brivelio.ta.xmlTypes.castor.EnumSubsetInfo si : subsetInfos.getSubsetInfo()){
						EnumSubsetInfo subsetInfo = new EnumSubsetInfo(si.getName(), si.getDescription(),si.getEditable());
						enumSubsetInfos.add(subsetInfo);
					}
				}
				
			}
			// Null when no instance matched the full id or the name.
			return taEnum;
		} catch (Exception e) {
			logger.error("<> unpackEnum() " + helperEnum, e);
			throw new ServiceException(e, new LocalizedMessage(
					"MW_ERROR_UNPACKING", helperEnum));
		}
	}

	/**
     * unpackEnumFullId
     * 
     * @param helperEnum
     * @exception ServiceException
     * 
     * @return
     */
    public TaEnum unpackEnumFullId(EnumFullID helperEnum) throws ServiceException {
        try {
            // Builds the enum from the id alone, like the string overload but with no XML parsing
            // and no stack logging.
            return Factory.createEnumFullId(helperEnum.getContent()
		    .longValue());
        } catch (Exception e) {
            logger.error("<> unpackEnumFullId() " + helperEnum, e);
            throw new ServiceException(e, new LocalizedMessage(
		    "MW_ERROR_PACKING", helperEnum));

        }
    }
}
