package com.brivelio.ta.services.marshall;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityContextImpl;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.BusinessEntityRef;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.InvalidOidException;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.RelImpl;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.dto.DtoArrayList;
import com.brivelio.ta.dto.DtoException;
import com.brivelio.ta.dto.DtoParser;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaContextException;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.UnionAllQuery;
import com.brivelio.ta.persistence.resources.DBTable;
import com.brivelio.ta.persistence.resources.QueryOrder;
import com.brivelio.ta.persistence.resources.RelJoinInformation;
import com.brivelio.ta.persistence.resources.RelQueryAdorner;
import com.brivelio.ta.persistence.resources.SqlResultSetImpl;
import com.brivelio.ta.persistence.resources.UnionAllQueryImpl;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.OidArrayList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides conversion from core types local to the service side to on the wire dto types and
 * vice versa, for core types such as enums, business objects etc.
 */
public class TypeMapping {
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(TypeMapping.class.getName()));
    /**
     * Entity dtos carry these keys in the same key space as the reflected field names.
     * unpackBusinessObject removes them before the fields are copied back.
     */
    public static final String DTO_ALIAS_PERS     = "DTO_ALIAS_PERS";
    public static final String DTO_ALIAS_ENTITY   = "DTO_ALIAS_ENTITY";
    public static final String DTO_ALIAS_CLASSID  = "DTO_ALIAS_CLASSID";
    public static final String DTO_ALIAS_INDEXID  = "DTO_ALIAS_INDEXID";
    public static final String DTO_OID_PERS       = "DTO_OID_PERS";
    public static final String DTO_OID_ENTITY     = "DTO_OID_ENTITY";
    public static final String DTO_OID_CLASSID    = "DTO_OID_CLASSID";
    public static final String DTO_OID_INDEXID    = "DTO_OID_INDEXID";
    protected IOidMapping oidMapping;
    /**
     * When false, entity field values go into the dto unconverted, and Oid fields are expected as
     * Oid objects rather than packed dtos.
     */
    private boolean dtoiseInternalBoObjects = true;

    /**
     * The pack and unpack methods here read the same constants, so each value is part of the wire
     * format on both sides.
     */
    protected static final String ENUM_NAME                         = "EN_NAME";
    protected static final String ENUM_DOMAIN_NAME                  = "EN_DNAME";
    protected static final String ENUM_DOMAIN_ID                    = "EN_DID";
    protected static final String ENUM_FULL_ID                      = "EN_FID";
    protected static final String ENUM_DORDER                       = "EN_DORD";
    protected static final String ENUM_SUBSET                       = "EN_SS";
    protected static final String ENUM_RETIRED                      = "EN_RETIRED";
    protected static final String ENUM_START_DATE                   = "EN_START_DATE";
    protected static final String ENUM_END_DATE                     = "EN_END_DATE";
    protected static final String ENUM_INSTANCES                    = "EN_INSTS";
    protected static final String ENUM_ISEDITABLE                   = "EN_ISEDIT";
    protected static final String ENUM_DOMAIN_DESCRIPTION           = "EN_DESC";
    protected static final String ENUM_ISALPHASORT                  = "EN_ISALPHASORT";
    protected static final String ENUM_ISDEFAULTFIRST               = "EN_ISDEFAULTFIRST";
    protected static final String MONEY_AMOUNT                      = "MN_AMT";
    protected static final String MONEY_CURRENCY_FULL_ID            = "MN_CNCYFID";
    protected static final String OID_CLASS_ID                      = "OID_CID";
    protected static final String OID_INDEX_ID                      = "OID_IXID";
    protected static final String OID_IS_PERSISTENT                 = "OID_PRS";
    protected static final String OID_IS_ENTITY                     = "OID_ENT";
    protected static final String DATETIME_TIME_IN_MILLIS           = "DT_MLS";
    protected static final String DBTABLE_NAME                      = "DBT_NAME";
    protected static final String DBTABLE_ALIAS                     = "DBT_ALIAS";
    protected static final String DBTABLE_CLASS_ID                  = "DBT_CLSID";
    protected static final String RELJOININFORMATION_ALIAS_TO_JOIN_TO = "RJINFO_ALIAS_JTO";
    protected static final String RELJOININFORMATION_ALIAS_BEING_GIVEN_TO_REL_BO = "RJINFO_ALIAS_RELBO";
    protected static final String RELJOININFORMATION_THIS_SIDE_CLASS_ID = "RJINFO_CLSID";
    protected static final String RELJOININFORMATION_THIS_SIDE_ROLE = "RLJINFO_SROLE";
    protected static final String RELQUERYADORNER_REL_JOINS         = "RQAD_RJNS";
    protected static final String RELQUERYADORNER_REL_QUERY_OWNER_ID = "RQAD_RQRY_OWID";
    protected static final String RELQUERYADORNER_REL_QUERY_REL_ROLE_NAME = "RQAD_RQRY_RNAME";
    protected static final String RELQUERYADORNER_REL_QUERY_ALIAS   = "RQAD_QRYALIAS";
    protected static final String QUERY_REL_QUERY_ADORNER           = "QRY_RQAD";
    protected static final String QUERY_FROM_FIELDS                 = "QRY_FROM";
    protected static final String QUERY_QUERY_FIELDS                = "QRY_QRY";
    protected static final String QUERY_ORDER_FIELDS_STRING_ORDER   = "QRY_ORDSTR";
    protected static final String QUERY_ORDER_FIELDS_OP_ORDER       = "QRY_ORDOP";
    protected static final String QUERY_ORDER_FIELDS_ALIAS          = "QRY_ORDALIAS";
    protected static final String QUERY_ORDER_FIELDS                = "QRY_ORDF";
    protected static final String QUERY_JOIN_FIELDS_JOIN_A_STRING   = "QRY_ORDF_JASTR";
    protected static final String QUERY_JOIN_FIELDS_JOIN_B_STRING   = "QRY_ORDF_JBSTR";
    protected static final String QUERY_JOIN_FIELDS_OP_INT          = "QRY_JFOPINT";
    protected static final String QUERY_JOIN_FIELDS                 = "QRY_JFIELDS";
    protected static final String QUERY_DISTINCT_QUERY              = "QRY_DTQRY";
    protected static final String QUERY_READ_OBJECTS                = "QRY_ROBJS";
    protected static final String QUERY_OVERWRIGHT_EXISTING_OBJECTS = "QRY_OWOBJS";
    protected static final String QUERY_COUNT_OBJECTS               = "QRY_CNTOBJS";
    protected static final String QUERY_RESTRICT_INHERITANCE        = "QRY_RCT_INHER";
    protected static final String QUERY_MAX_COUNT                   = "QRY_MAX_CNT";
    protected static final String UNIONALL_QUERY_MAX_COUNT          = "UNION_MAX_COUNT";
    protected static final String UNIONALL_QUERY_OUTERDISTINCT      = "UNION_QUERY_OUTERDISTINCT";
    protected static final String UNIONALL_QUERY_ALIAS              = "UNION_QUERY_ALIAS";
    protected static final String UNIONALL_QUERY_SUB_QUERIES        = "UNION_QUERY_SUB_QUERIES";
    protected static final String UNIONALL_QUERY_ORDERBY            = "UNIONALL_QUERY_ORDERBY";
    protected static final String SQLRESULTSET_COL_NAMES            = "SQLRSET_CNAMES";
    protected static final String SQLRESULTSET_COL_TYPES            = "SQLRSET_CTYPES";
    protected static final String SQLRESULTSET_DATA                 = "SQLRSET_DATA";
    protected static final String SQLRESULTSET_META_DATA            = "SQLRSET_MDATA";
    protected static final String USER_OID = "USR_OID";
    protected static final String USER_USER_ID = "USR_ID";
    protected static final String USER_USER_NAME = "USR_NAME";
    protected static final String USER_PASSWORD = "USR_PWORD";
    protected static final String USER_DEPT = "USR_DEPT";
    protected static final String USER_JOB_TITLE = "USR_JTITLE";
    protected static final String USER_LOGON_ATTEMPTS = "USR_LATMPTS";
    protected static final String USER_UNSUCCESSFUL_LOGONS = "USR_UNSUCLGNS";
    protected static final String USER_ENABLED = "USR_EN";
    protected static final String USER_LAST_LOGON = "USR_LSTLGN";
    protected static final String USER_CHANGE_PASSWORD = "USR_CHNGEPSS";

    protected static final String TYPE_BUSINESS_ENTITY              = "com.brivelio.ta.bo.BusinessEntity";
    protected static final String TYPE_MONEY                        = "com.brivelio.ta.kernel.Money";
    protected static final String TYPE_OID                          = "com.brivelio.ta.bo.Oid";
    protected static final String TYPE_DATE_TIME                    = "com.brivelio.ta.util.DateTime";
    protected static final String TYPE_ENUM                         = "com.brivelio.ta.kernel.Enum";
    protected static final String TYPE_QUERY                        = "com.brivelio.ta.persistence.Query";
    protected static final String TYPE_DBTABLE                      = "com.brivelio.ta.persistence.resources.DBTable";
    protected static final String TYPE_REL_JOIN_INFO                = "com.brivelio.ta.persistence.resources.RelJoinInformation";
    protected static final String TYPE_REL_QUERY_ADORNER            = "com.brivelio.ta.persistence.resources.RelQueryAdorner";
    protected static final String TYPE_BLOB                         = "com.brivelio.ta.types.TaBlob";

    /**
     * Constructer for the type mapping class.
     */
    public TypeMapping() {
        this(true); // default case is converting internal objects to dto's.
    }

    /**
     * @param dtoiseInternalBoObjs whether internal business object values are converted to dto's
     */
    public TypeMapping(boolean dtoiseInternalBoObjs) {
        this.dtoiseInternalBoObjects = dtoiseInternalBoObjs;
    }

    /**
     * Output object in string format.
     * @return the string representation of object
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" oidMapping:").append(oidMapping);
        sb.append(" dtoiseInternalBoObjects:").append(dtoiseInternalBoObjects);
        return sb.toString();
    }

    /**
     * @return true if internal business object values are converted to dto's
     */
    private boolean convertInternalBOobjsToDto() {
        return dtoiseInternalBoObjects;
    }

    /*
         Core Object mappings
    */

    /**
     * Serialize Core Business objects to Dto's
     * @param ref Business Entity to be packed
     * @return the data transfer object
     * @throws ServiceException
     */
    public final DataTransferObject packBusinessObject(BusinessEntityRef ref) throws ServiceException {
        if (logger.isInfoEnabled())
            logger.info(">>packBusinessObject(com.brivelio.ta.bo.BusinessEntityRef ref=" + (ref == null ? null : ref.getClass()) + ")");
        try {
            return toDataTransferObject(ref);
        } catch (DtoException e) {
            throw new ServiceException(e, "SRV_IO_ERROR");
        }
    }

    /**
     * Serialize Core Business objects to Dto's
     * @param oImpl Business Entity to be packed
     * @return the data transfer object
     * @throws ServiceException
     */
    public final DataTransferObject packBusinessObject(BusinessEntity oImpl) throws ServiceException {
        if (logger.isInfoEnabled())
            logger.info(">>packBusinessObject(com.brivelio.ta.bo.BusinessEntityImpl oImpl=" + oImpl + ")");
        try {
            // oImpl must not be null.
            return packBusinessObject(oImpl.ref());
        } catch (BOException e) {
            throw new ServiceException(e, "SRV_IO_ERROR");
        } catch (TaContextException e) {
            throw new ServiceException(e, "SRV_IO_ERROR");
        }
    }

    /**
     * Serialize Core Business objects to Dto's
     * @param o BusinessEntity, TaBusinessEntity or any other type that implements BusinessEntityRef.
     * @return the data transfer object
     * @throws ServiceException
     */
    public final DataTransferObject packBusinessObject(Object o) throws ServiceException {
        if (logger.isInfoEnabled())
            logger.info(">>packBusinessObject(Object o=" + o + ")");
        // This overload is chosen only when the static type is Object. A null argument gives a
        // null result.
        BusinessEntityRef ref = castToBusinessEntityRef(o);
        return packBusinessObject(ref);
    }

    /**
     * Marshall server side objects to client side.
     * @param boeList the BusinessEntityRef to be packed
     * @return packed list of DataTransferObjects
     * @throws ServiceException
     */
    public final List packBusinessObjectList(List boeList) throws ServiceException {
        if (logger.isInfoEnabled())
            logger.info(">>packBusinessObjectList(List boeList:size=" + (boeList == null ? 0 : boeList.size()) + ")");
        if (boeList == null) {
            return null;
        }
        int size = boeList.size();
        ArrayList dtoList = new ArrayList(size);
        // The first element alone decides the kind of list. When it is an Oid, every element is
        // cast to Oid, and the string marker "oids" is put at index 0 so the receiver can tell the
        // two kinds apart. Three oids give ["oids", dto, dto, dto], four entries. An empty list
        // gets no marker.
        if (size > 0 && boeList.get(0) instanceof Oid) {
            dtoList.add("oids");
            for (int i = 0; i < size; i++) {
                dtoList.add(packOid((Oid)boeList.get(i)));
            }
        } else {
            for (int i = 0; i < size; i++) {
                // Elements go through the Object overload, so both BusinessEntity and
                // BusinessEntityRef are accepted. A null element becomes a null entry, and any
                // other type raises ClassCastException.
                dtoList.add(packBusinessObject(boeList.get(i)));
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("<<packBusinessObjectList(List boeList) return =" + dtoList);
        }
        return dtoList;
    }

    /**
     * Cast to Business object reference
     * @param o object to cast
     * @return BusinessObjectRef
     * @throws ServiceException
     */
    public final BusinessEntityRef castToBusinessEntityRef(Object o) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> castToBusinessEntityRef(object = " + o + ")");
        }
        // BusinessEntityRef is tested before BusinessEntity, so an object that is both is returned
        // as it is, without calling ref().
        if (null == o) {
            if (logger.isInfoEnabled()) {
                logger.info("<< return castToBusinessEntityRef() : null");
            }
            return null;
        } else if (o instanceof BusinessEntityRef) {
            if (logger.isInfoEnabled()) {
                logger.info("<< return castToBusinessEntityRef() : " + o);
            }
            return (BusinessEntityRef)o;
        } else if (o instanceof BusinessEntity) {
            try {
                BusinessEntityRef retRef = ((BusinessEntity)o).ref();
                if (logger.isInfoEnabled()) {
                    logger.info("<< return castToBusinessEntityRef() : " + retRef);
                }
                return retRef;
            } catch (TaException e) {
                // A ServiceException from ref() passes through unchanged; any other TaException is
                // wrapped.
                if (e instanceof ServiceException) {
                    throw (ServiceException)e;
                } else {
                    throw new ServiceException(e,"SRV_IO_ERROR");
                }
            }
        } else {
            // Any other type fails with an unchecked ClassCastException, not a ServiceException.
            throw new ClassCastException(o.getClass().getName());
        }
    }

    /**
     * Converts BusinessEntity object to a DataTransferObject
     *
     * @param boRef BusinessEntity to convert
     * @return DataTransferObject for core object
     * @exception ServiceException, DtoException
     */
    public final DataTransferObject toDataTransferObject(BusinessEntityRef boRef) throws ServiceException, DtoException {
        if (logger.isInfoEnabled()) {
            logger.info(">> toDataTransferObject (boRef = " + boRef + ")");
        }
        if (boRef == null)
            return null;
        DataTransferObject dto = new DataTransferObject(11);
        BusinessEntity oImpl = BusinessEntityInternal.getBoImpl(boRef);
        assignState(oImpl, dto);
        Oid oid = oImpl.getOid();
        dto.addField(DTO_OID_PERS, oid.isPersistent());
        dto.addField(DTO_OID_ENTITY, oid.isEntity());
        dto.addField(DTO_OID_CLASSID, new Integer(oid.getClassId()));
        dto.addField(DTO_OID_INDEXID, new Long(oid.getIndexId()));
        if (logger.isEnabledFor(Level.INFO)) {
            StringBuffer msg = new StringBuffer("packing BusinessObject oid: ");
            msg.append(oid);
            logger.info(msg.toString());
            logger.info(oImpl.toString());
        }
        // The alias entries are added only when the mapping knows a remote alias for this oid.
        // unpackBusinessObject tests for them through DTO_ALIAS_PERS.
        Oid aliasOid = getRemoteAlias(oid);
        if (aliasOid != null) {
            if (logger.isEnabledFor(Level.INFO)) {
                StringBuffer msg = new StringBuffer("BusinessObjectMarshaller sending alias for ");
                msg.append(oid);
                msg.append(" is ");
                msg.append(aliasOid);
                logger.info(msg.toString());
            }
            dto.addField(DTO_ALIAS_PERS, aliasOid.isPersistent());
            dto.addField(DTO_ALIAS_ENTITY, aliasOid.isEntity());
            dto.addField(DTO_ALIAS_CLASSID, new Integer(aliasOid.getClassId()));
            dto.addField(DTO_ALIAS_INDEXID, new Long(aliasOid.getIndexId()));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return toDataTransferObject() : " + dto);
        }
        return dto;
    }

    /**
     * UnPacks TTaBusinessEntity to a Business Entity
     * @param dto TaBusinessEntity to unpack
     * @return Transient BusinessEntity
     * @exception ServiceException
     */
    public final BusinessEntityRef unpackBusinessObject(DataTransferObject dto) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> unpackBusinessObject(dto = " + dto + ")");
        }
        if (dto == null) {
            return null;
        }
        Oid remoteOid = null;
        try {
            // removeField takes the oid entries out of the caller's dto, so only entity field
            // values are left for the reflective copy. The same dto cannot be unpacked a second
            // time, because the missing entries would unbox null. All four oid keys are required.
            remoteOid = new Oid( ((Boolean)dto.removeField(DTO_OID_PERS)).booleanValue(),
                    ((Boolean)dto.removeField(DTO_OID_ENTITY)).booleanValue(),
                    ((Integer)dto.removeField(DTO_OID_CLASSID)).intValue(),
                    ((Long)dto.removeField(DTO_OID_INDEXID)).longValue());
        } catch (InvalidOidException e) {
            throw new ServiceException(e,"SRV_IO_ERROR");
        }

        // Alias entries are all or nothing. If DTO_ALIAS_PERS is present, the other three alias
        // keys must be present as well.
        Boolean persistent = (Boolean)dto.removeField(DTO_ALIAS_PERS);
        if (persistent != null) {
            Oid localAlias = null;
            try {
                localAlias = new Oid(persistent.booleanValue(),((Boolean)dto.removeField(DTO_ALIAS_ENTITY)).booleanValue(),
                                                             ((Integer)dto.removeField(DTO_ALIAS_CLASSID)).intValue(),
                                                             ((Long)dto.removeField(DTO_ALIAS_INDEXID)).longValue());
            } catch (InvalidOidException e) {
                throw new ServiceException(e,"SRV_IO_ERROR");
            }
            try {
                // This must run before the getLocalOid lookup below, so that the lookup is made
                // against the mapping with this alias restored.
                restoreAlias(remoteOid, localAlias);
            }
            catch (BOException e) {
                throw new ServiceException(e,"SRV_IO_ERROR");
            }
            catch (TaContextException e) {
                throw new ServiceException(e,"SRV_IO_ERROR");
            }
        }
        Oid oid = getOidMapping().getLocalOid(remoteOid);
        if (logger.isEnabledFor(Level.INFO)) {
            StringBuffer msg = new StringBuffer("oid: ");
            msg.append(oid);
            logger.info(msg.toString());
        }
        BusinessEntityRef boRef = null;
        try {
            // A ServiceException is rethrown as it is, so it is not wrapped a second time. Its
            // catch has to come before the TaException one.
            boRef = addToSessionBOContext(oid, dto);
        }
        catch (ServiceException e) {
            throw e;
        }
        catch (TaException e) {
            throw new ServiceException(e,"SRV_IO_ERROR");
        }
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("finished unpackingBusinessObject");
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return unpackBusinessObject() :" + boRef);
        }
        return boRef;
    }

    /**
     * UnPacks DtoArray to list Business Entites.
     * @param dtoArray DtoArray to unpack
     * @return List of Transient BusinessEntity
     * @exception ServiceException
     */
    public final List unpackBusinessObjectStream(DataTransferObject[] dtoArray) throws ServiceException {
        if (logger.isDebugEnabled()) {
            logger.debug(">> unpackBusinessObjectStream(dtoArray = " + dtoArray +")");
        }
        // dtoArray must not be null. Null elements give null entries in the list.
        int length = dtoArray.length;
        List boeList = new ArrayList(length);
        for (int i = 0; i < length; i++) {
            boeList.add(unpackBusinessObject(dtoArray[i]));
        }
        if (logger.isDebugEnabled()) {
            logger.debug("<< Return unpackBusinessObjectStream() : " + boeList);
        }
        return boeList;
    }

    /**
     * Packs enumeration without any values
       This is to avoid circular references when transferring
       Dto's client side.
     * @param o enumeration to pack
     * @return packed enumeration
     * @throws ServiceException
     */
    public final DataTransferObject packBEntityEnum(TaEnum o) throws ServiceException {
        if (logger.isInfoEnabled())
            logger.info(">>packBEntityEnum(Enum o=" + o + ")");
        try {
            DataTransferObject dtoEnum = null;
            if (o != null) {
                // Only the full id is sent, which keeps the dto free of the instance lists.
                dtoEnum = new DataTransferObject(1);
                dtoEnum.addField(ENUM_FULL_ID,new Long(o.getFullId()));
            }
            if (logger.isInfoEnabled()) {
                logger.info("<<packEnum(Enum o) return dto ="+dtoEnum);
            }
            return dtoEnum;
        }
        catch (TaException e) {
            throw new ServiceException(e,new LocalizedMessage("MW_ERROR_PACKING",o));
        }
    }

    /**
     * Builds Enumeration object from Dto containing only the object id.
     * @param dto
     * @return Enumeration
     * @throws ServiceException
     */
    public final TaEnum unpackBEntityEnum(DataTransferObject dto) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">>unpackBEntityEnum(dto =" + dto + ")");
        }
        try {
            TaEnum taEnum = null;
            if (dto != null) {
                DtoArrayList dtoInstances = (DtoArrayList) dto.getValue(ENUM_INSTANCES);
                long fullId = ((Long)dto.getValue(ENUM_FULL_ID)).longValue();
                taEnum = Factory.createEnumFullId(fullId);
            }
            return taEnum;
        }
        catch (BOException boe) {
            throw new ServiceException(boe,new LocalizedMessage("MW_ERROR_UNPACKING",dto));
        }
    }

    /**
     * Serialize Core Enum objects to Dto's
     * @param o Enumeration to pack
     * @return the data transfer object
     * @throws ServiceException
     */
    public final DataTransferObject packEnum(TaEnum o) throws ServiceException {
        if (logger.isInfoEnabled())
            logger.info(">>packEnum(Enum o=" + o + ")");
        try {
            DataTransferObject dtoEnum = null;
            if (o != null) {
                dtoEnum = new DataTransferObject(3);
                dtoEnum.addField(ENUM_FULL_ID,new Long(o.getFullId()));
                dtoEnum.addField(ENUM_ISEDITABLE, new Boolean(o.isEditable()));
                dtoEnum.addField(ENUM_DOMAIN_DESCRIPTION, o.getDomainDescription());
                dtoEnum.addField(ENUM_ISALPHASORT, o.isAlphaSort());
                dtoEnum.addField(ENUM_ISDEFAULTFIRST, o.isDefaultFirst());
                List instances = o.getInstances(true);
                List subsets = o.getSubsets();
                // The domain-level subset list is sent only when it is non-empty. unpackEnum seeds
                // its subset map from it.
                if (subsets != null && !subsets.isEmpty()) {
                    dtoEnum.addField(ENUM_SUBSET, subsets);
                }
                if (instances != null) {
                    int size = instances.size();
                    DtoArrayList dtoInstances = new DtoArrayList(size);
                    for (int i = 0; i < size; i++) {
                        TaEnum dominst = (TaEnum) instances.get(i);
                        DataTransferObject dto = new DataTransferObject();
                        dto.addField(ENUM_NAME,dominst.getName());
                        dto.addField(ENUM_DOMAIN_NAME,dominst.getDomainName());
                        dto.addField(ENUM_DOMAIN_ID,new Integer(dominst.getDomainId()));
                        dto.addField(ENUM_FULL_ID,new Long(dominst.getFullId()));
                        dto.addField(ENUM_DORDER, new Integer(dominst.getDOrder()));
                        dto.addField(ENUM_RETIRED,new Boolean(dominst.isRetired()));
                        // Dates are added as DateTime objects rather than packed with
                        // packDateTime, and unpackEnum casts them straight back.
                        dto.addField(ENUM_START_DATE, dominst.getStartDate());
                        dto.addField(ENUM_END_DATE, dominst.getEndDate());
                        if (subsets != null && !subsets.isEmpty()) {
                            //add subsets for this instance
                            int subSize = subsets.size();
                            // This scans every subset for every instance: 50 instances and 3
                            // subsets of 20 cost up to 3,000 equals calls. The break stops at the
                            // first match, so a subset name appears at most once per instance.
                            ArrayList substList = new ArrayList();
                            for (int k = 0; k < subSize; k++) {
                                String subsetName = (String) subsets.get(k);
                                List subsetInstances = o.getSubset(subsetName, true);
                                int substinstSize = subsetInstances.size();
                                for (int j = 0; j < substinstSize; j++) {
                                    TaEnum substinst = (TaEnum)subsetInstances.get(j);
                                    if (substinst.equals(dominst)) {
                                        substList.add(subsetName);
                                        break;
                                    }
                                }
                            }
                            dto.addField(ENUM_SUBSET, substList);
                        }
                        dtoInstances.add(dto);
                    }
                    dtoEnum.addField(ENUM_INSTANCES, dtoInstances);
                }
            }
            if (logger.isInfoEnabled()) {
                logger.info("<<packEnum(Enum o) return dto="+dtoEnum);
            }
            return dtoEnum;
        }
        catch (ServiceException e) {
            throw e;
        }
        catch (TaException e) {
            throw new ServiceException(e,new LocalizedMessage("MW_ERROR_PACKING",o));
        }
    }

    /**
     * UnPacks Dto to Enumerated object.
     * @param dto the enumerated object to be unpacked
     * @return the enumeration whose full id is held in the dto
     * @exception ServiceException
     */
    public final TaEnum unpackEnum(DataTransferObject dto) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">>unpackEnum(dto="+dto+")");
        }
       TaEnum taEnum = null;
        // This needs the flags written by packEnum, so a dto from packBEntityEnum fails when they
        // are unboxed. Without ENUM_INSTANCES, or when no instance has the dto's full id, the
        // result is null even for a non-null dto.
        if (dto != null) {
            DtoArrayList dtoInstances = (DtoArrayList) dto.getValue(ENUM_INSTANCES);
            long fullId = ((Long)dto.getValue(ENUM_FULL_ID)).longValue();
            boolean isEditable = ((Boolean)dto.getValue(ENUM_ISEDITABLE)).booleanValue();
            boolean isAlphaSort = ((Boolean)dto.getValue(ENUM_ISALPHASORT)).booleanValue();
            boolean isDefaultFirst = ((Boolean)dto.getValue(ENUM_ISDEFAULTFIRST)).booleanValue();
            String domDescription = (String)dto.getValue(ENUM_DOMAIN_DESCRIPTION);

            if (dtoInstances != null) {
                ArrayList instances = new ArrayList();
                ArrayList inactiveInstances = new ArrayList();
                HashMap subsets = new HashMap();
                HashMap inactiveSubsets = new HashMap();

                //Now make a list for each subset
                ArrayList allSubsets = (ArrayList) dto.getValue(ENUM_SUBSET);
                // Every domain subset is seeded with an empty active list, so it exists even with
                // no active members. Inactive subset lists appear only when an inactive member is
                // seen.
                if (allSubsets != null) {
                    int numSubsets = allSubsets.size();
                    for (int x = 0; x < numSubsets; x++) {
                        subsets.put(allSubsets.get(x), new ArrayList());
                    }
                }

                int size = dtoInstances.size();
                for (int i = 0; i < size; i++) {
                    DataTransferObject dtoInst = dtoInstances.getDataTransferObject(i);
                    long instFullId = ((Long)dtoInst.getValue(ENUM_FULL_ID)).longValue();
                    // Every instance gets the same four collections, and those collections are
                    // still being filled while this loop runs.
                    TaEnum dominst = new TaEnum((String) dtoInst.getValue(ENUM_NAME),
                                              (String) dtoInst.getValue(ENUM_DOMAIN_NAME),
                                              ((Integer)dtoInst.getValue(ENUM_DOMAIN_ID)).intValue(),
                                              instFullId,
                                              ((Integer)dtoInst.getValue(ENUM_DORDER)).intValue(),
                                              ((Boolean)dtoInst.getValue(ENUM_RETIRED)).booleanValue(),
                                              (DateTime)dtoInst.getValue(ENUM_START_DATE),
                                              (DateTime)dtoInst.getValue(ENUM_END_DATE),
                                              isEditable,
                                              isAlphaSort,
                                              isDefaultFirst,
                                              domDescription,
                                              instances,
                                              inactiveInstances,
                                              subsets,
                                              inactiveSubsets);

                    //For the current instance, determine
                    //if the id matches the instance being unpacked
                    if (instFullId == fullId) {
                        taEnum = dominst;
                    }

                    //Get a list of all the sets this id belongs to
                    ArrayList substList = (ArrayList)dtoInst.getValue(ENUM_SUBSET);
                    if (substList != null) {
                        int subSize = substList.size();
                        for (int j = 0; j < subSize; j++) {
                            if (dominst.isActive()) {
                                String subsetName = (String)substList.get(j);
                                List subsetInstances = (List) subsets.get(subsetName);
                                if (subsetInstances == null) {
                                    subsetInstances = new ArrayList();
                                    subsets.put(subsetName, subsetInstances);
                                }
                                subsetInstances.add(dominst);
                            } else {
                                String subsetName = (String)substList.get(j);
                                List subsetInstances = (List) inactiveSubsets.get(subsetName);
                                if (subsetInstances == null) {
                                    subsetInstances = new ArrayList();
                                    inactiveSubsets.put(subsetName, subsetInstances);
                                }
                                subsetInstances.add(dominst);
                            }
                        }
                    }

                    if (dominst.isActive()) {
                        instances.add(dominst);
                    } else {
                        inactiveInstances.add(dominst);
                    }
                }
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("<<unpackEnum(DataTransferObject dto) return="+taEnum);
        }
        return taEnum;
    }

    /**
     * Serialize Core Type Money to Dto
     * @param o Money to pack
     * @return a packed Dto
     * @throws ServiceException
     */
    public final DataTransferObject packMoney(Money o) throws ServiceException {
        if (logger.isInfoEnabled())
            logger.info(">>packMoney(com.brivelio.ta.kernel.Money o=" + o + ")");
        if (o == null) {
            return null;
        }
        DataTransferObject dto = new DataTransferObject(3);
        try {
            dto.addField(MONEY_AMOUNT,o.getAmount());
            TaEnum enumCurrency = o.getCurrency();
            // a missing currency is sent as full id 0
            if (enumCurrency == null) {
                dto.addField(MONEY_CURRENCY_FULL_ID,new Long(0));
            } else {
                dto.addField(MONEY_CURRENCY_FULL_ID,new Long(enumCurrency.getFullId()));
            }
        }
        catch (TaException e) {
            throw new ServiceException(e,new LocalizedMessage("MW_ERROR_PACKING",o));
        }
        if (logger.isInfoEnabled())
            logger.info("<<packMoney(com.brivelio.ta.kernel.Money o) return="+dto);
        return dto;
    }

    /**
     * UnPacks the Dto Money to a Money object
     * @param dto
     * @return a Money object
     * @throws ServiceException
     */
    public final Money unpackMoney(DataTransferObject dto) throws ServiceException {
        if (logger.isInfoEnabled())
            logger.info(">>unpackMoney(DataTransferObject =" + dto + ")");
        if (dto == null) {
            return null;
        }
        BigDecimal amt = (BigDecimal) dto.getValue(MONEY_AMOUNT);
        // packMoney always writes this key, with 0 when the currency was missing, and the value is
        // passed straight to Money.
        long currency = ((Long)dto.getValue(MONEY_CURRENCY_FULL_ID)).longValue();
        Money money = null;
        try {
            money = new Money(amt,currency);
        }
        catch (BOException e) {
            throw new ServiceException(e,new LocalizedMessage("MW_ERROR_PACKING",dto));
        }
        if (logger.isInfoEnabled())
            logger.info("<<unpackMoney(DataTransferObject ) return="+money);
        return money;
    }

    /**
     * Serialize Core Oid objects to Dto's
     * @param o Oid to be packed
     * @return the data transfer object
     * @throws ServiceException
     */
    public final DataTransferObject packOid(Oid o) throws ServiceException{
        if (logger.isInfoEnabled()) {
            logger.info(">>packOid(com.brivelio.ta.bo.Oid o=" + o + ")");
        }
        if (o == null) {
            return null;
        }
        DataTransferObject dto = new DataTransferObject(5);
        try {
            dto.addField(OID_CLASS_ID, new Integer(o.getClassId()));
            dto.addField(OID_INDEX_ID, new Long(o.getIndexId()));
            dto.addField(OID_IS_PERSISTENT, o.isPersistent());
            dto.addField(OID_IS_ENTITY, o.isEntity());
        }
        catch(TaException tae) {
            throw new ServiceException(tae,new LocalizedMessage("MW_ERROR_PACKING",o));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<<packOid(com.brivelio.ta.bo.Oid o) return="+dto);
        }
        return dto;
    }

    /**
     * UnPacks the Dto to an Oid object
     * @param dto the oid object to unpack
     * @return an Oid object
     * @throws ServiceException
     */
    public final Oid unpackOid(DataTransferObject dto) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">>unpackOid(DataTransferObject dto="+dto+")");
        }
        if(dto == null) {
            return null;
        }
        try {
            Oid oid = new Oid(((Boolean)dto.getValue(OID_IS_PERSISTENT)).booleanValue(),
                              ((Boolean)dto.getValue(OID_IS_ENTITY)).booleanValue(),
                              ((Integer)dto.getValue(OID_CLASS_ID)).intValue(),
                              ((Long)dto.getValue(OID_INDEX_ID)).longValue());
            if (logger.isInfoEnabled()) {
                logger.info("<<unpackOid(com.brivelio.ta.services.idl.Oid idlOid) return="+oid);
            }
             return oid;
        } catch (InvalidOidException e) {
            throw new ServiceException(e,"SRV_IO_ERROR");
        }
    }

    /**
     * getter method for oid mapping table, created on first use
     * @return the oid mapping
     */
    public synchronized IOidMapping getOidMapping() {
        // The mapping is created lazily under this instance's lock. Each TypeMapping keeps its own
        // mapping, so aliases restored through one instance are not seen through another unless a
        // subclass assigns oidMapping.
        if (oidMapping == null) {
            oidMapping = new OidMapping();
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return getOidMapping() : " + oidMapping);
        }
        return oidMapping;
    }

    /**
     * Get remote Oid from local Oid
     * @param localOid to be converted
     * @return remote Oid
     */
    protected final Oid getRemoteAlias(Oid localOid) {
        Oid retOid = getOidMapping().getRemoteAlias(localOid);
        if (logger.isInfoEnabled()) {
            logger.info("<< Return getRemotAlias() : " + retOid);
        }
        return retOid;
    }

    /**
     * Restores the local alias of a remote oid in the oid mapping.
     * @param remoteOid the remote oid to be restored
     * @param local the local oid
     * @return Oid the local oid being restore
     * @throws BOException, TaContextException, ServiceException
     */
    protected final Oid restoreAlias(Oid remoteOid, Oid local) throws BOException, TaContextException, ServiceException {
        Oid retOid = getOidMapping().restoreAlias(remoteOid, local, true);
        if (logger.isInfoEnabled()) {
            logger.info("<< Return restoreAlias(remoteOid = " + remoteOid
                        + ", Oid = " + local + " )  : " + retOid);
        }
        return retOid;
    }

    /**
     * Maps an incoming oid to its local oid
     * @param incomingOid the  oid to look up
     * @return Oid the local oid
     */
    protected final Oid asLocalOid(Oid incomingOid) throws ServiceException {
        Oid retOid = getOidMapping().getLocalOid(incomingOid);
        if (logger.isInfoEnabled()) {
            logger.info("<< Return asLoaclOid(incomingOid = " + incomingOid + ") :" + retOid);
        }
        return retOid;
    }

    /**
     * resolve a remote oid to a local Oid, restoring the alias if one is given
     * @param incoming
     * @param alias
     * @return Oid the local oid
     * @throws TaContextException
     * @throws ServiceException
     * @throws BOException
     */
    protected final Oid resolveToLocalOid(Oid incoming, Oid alias) throws TaContextException, ServiceException, BOException {
        if (logger.isInfoEnabled()) {
            logger.info(">> resolveToLocalOid(incoming " + incoming + " , alias = " + alias + ")");
        }
        // A given alias is restored into the mapping; without one, the incoming oid is only looked
        // up.
        boolean incomingAlias = alias != null;
        if (incomingAlias) {
            return restoreAlias(incoming, alias);
        } else {
            return asLocalOid(incoming);
        }
    }

    /**
     * pack a DateTime object to a Dto
     * @param o DateTime to pack
     * @return Dto
     * @throws ServiceException
     */
    public final DataTransferObject packDateTime(DateTime o) throws ServiceException{
        if (logger.isInfoEnabled()) {
            logger.info(">>packDateTime(DateTime o=" + o + ")");
        }
        // A null DateTime still yields a dto, one with no millisecond field, and unpackDateTime
        // turns that back into null.
        DataTransferObject dto = new DataTransferObject(1);
        try {
            if (o != null) {
                dto.addField(DATETIME_TIME_IN_MILLIS, new Long(o.getTimeInMillis()));
            }
        }
        catch(TaException tae) {
            throw new ServiceException(tae, new LocalizedMessage("MW_ERROR_PACKING",o));
        }
        if (logger.isInfoEnabled()) {
            logger.info(">>packDateTime(DateTime o) return="+dto);
        }
        return dto;
    }

    /**
     * Unpack a Dto to a DateTime object
     * @param dto Dto to unpack
     * @return DateTime object
     * @throws ServiceException
     */
    public final DateTime unpackDateTime(DataTransferObject dto) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">>unpackDateTime(DataTransferObject dto ="+dto+")");
        }
        DateTime dt = null;
        // Here dto must not be null, unlike in the other unpack methods. Only the instant in
        // milliseconds travels, so the result holds just new Date(millis).
        Long time = (Long)dto.getValue(DATETIME_TIME_IN_MILLIS);
        if (time != null) {
            dt = new DateTime(new Date(time.longValue()));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<<unpackDateTime(DataTRanferObject dto) return ="+dt);
        }
        return dt;
    }

    /**
     * Pack a DBTable object to a Dto
     * @param dbtable DBTable object
     * @return Dto
     * @throws ServiceException
     */
    public final DataTransferObject packDBTable(DBTable dbtable) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> packDBTable(DBTable " + dbtable +")");
        }
        DataTransferObject dto = new DataTransferObject(3);
        try {
            // dbtable must not be null.
            String name = dbtable.getName();
            String alias = dbtable.getAlias();
            int classid = dbtable.getClassID();
            // null strings are sent as empty strings
            if (name == null) {
                name = new String("");
            }
            if (alias == null) {
                alias = new String("");
            }
            dto.addField(DBTABLE_NAME, name);
            dto.addField(DBTABLE_ALIAS, alias);
            dto.addField(DBTABLE_CLASS_ID, new Integer(classid));
        } catch (TaException tae) {
            throw new ServiceException(tae,new LocalizedMessage("MW_ERROR_PACKING", dbtable));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< packDBTable() return =" + dto);
        }
        return dto;
    }

    /**
     * UnPacks Dto to a DBTable object
     * @param dto dbtable object the oid object to unpack
     * @return Dbtable object
     * @throws ServiceException
     */
    public final DBTable unpackDBTable(DataTransferObject dto) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> unpackDBTable(dto " + dto + ")");
        }
        // packDBTable always writes all three keys, so the name-only branch below is reached only
        // by dtos built elsewhere. Name and alias must be present, because their lengths are read.
        String name = (String) dto.getValue(DBTABLE_NAME);
        String alias = (String) dto.getValue(DBTABLE_ALIAS);
        Integer classId = (Integer) dto.getValue(DBTABLE_CLASS_ID);
        DBTable dbtable = null;
        if (classId != null) {
            dbtable = new DBTable(classId.intValue());
            if (name.length() > -1) {
                dbtable.setName(name);
            }
        } else if (name.length() > 0) {
            dbtable = new DBTable(name);
        }
        // An empty alias, which is how packDBTable sends a null one, is not set, so a null alias
        // round-trips as unset.
        if(alias.length() > 0 && dbtable != null) {
            dbtable.setAlias(alias);
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return unpackDBTable() :" + dbtable);
        }
        return  dbtable;
    }

    /**
     * Pack a relationship join information entity to a Dto
     * @param rji
     * @return Dto
     * @throws ServiceException
     */
    public final DataTransferObject packRelJoinInformation(RelJoinInformation rji) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> packRelJoinInfo(relJoinInfo =" + rji + ")");
        }
        DataTransferObject dto = new DataTransferObject(5);
        try {
            dto.addField(RELJOININFORMATION_ALIAS_TO_JOIN_TO, rji.getAliasToJoinTo());
            dto.addField(RELJOININFORMATION_ALIAS_BEING_GIVEN_TO_REL_BO, rji.getAliasBeingGivenToRelBo());
            dto.addField(RELJOININFORMATION_THIS_SIDE_CLASS_ID, new Integer(rji.getThisSideClassId()));
            dto.addField(RELJOININFORMATION_THIS_SIDE_ROLE, rji.getThisSideRole());
        } catch (TaException tae) {
            throw new ServiceException(tae,new LocalizedMessage("MW_ERROR_PACKING",rji));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return packRelJoinInfo() : " + dto);
        }
        return dto;
    }

    /**
     * UnPacks Dto to relationship join information entity
     * @param dto
     * @return relationship join information entity
     * @throws ServiceException
     */
    public final RelJoinInformation unpackRelJoinInformation(DataTransferObject dto) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> unpackRelJoinInfo(dto =" + dto + ")");
        }
        // The class id is required because it is unboxed; the three strings may be null.
        RelJoinInformation rji = new RelJoinInformation((String) dto.getValue(RELJOININFORMATION_ALIAS_TO_JOIN_TO),
                                                        (String) dto.getValue(RELJOININFORMATION_ALIAS_BEING_GIVEN_TO_REL_BO),
                                                        ((Integer) dto.getValue(RELJOININFORMATION_THIS_SIDE_CLASS_ID)).intValue(),
                                                        (String) dto.getValue(RELJOININFORMATION_THIS_SIDE_ROLE));
        if (logger.isInfoEnabled()) {
            logger.info("<< Return unpackRelJoinInfo() :"+ rji);
        }
        return rji;
    }

    /**
     * pack a relationship query adorner entity to a Dto
     * @param rqa
     * @return Dto
     * @throws ServiceException
     */
    public final DataTransferObject packRelQueryAdorner(RelQueryAdorner rqa) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> packRelQueryAdorner(relQueryAdorner =" + rqa + ")");
        }
        DataTransferObject dto = new DataTransferObject(5);
        try {
            List relJoins = rqa.getRelJoins();
            // The adorner's rel join list must not be null, even when it is empty.
            int sizeOfRelJoins = relJoins.size();
            DtoArrayList dtoRelJoins = new DtoArrayList(sizeOfRelJoins);
            for(int i = 0; i < sizeOfRelJoins; i++) {
                dtoRelJoins.add(packRelJoinInformation((RelJoinInformation)relJoins.get(i)));
            }
            dto.addField(RELQUERYADORNER_REL_JOINS,dtoRelJoins);
            // The owner oid is optional. It is packed with the OID_* keys of packOid, not the
            // DTO_OID_* keys used for entities.
            Oid relQoid = rqa.getRelQueryOwnerOid();
            if(relQoid != null) {
               dto.addField(RELQUERYADORNER_REL_QUERY_OWNER_ID, packOid(relQoid));
            }
            dto.addField(RELQUERYADORNER_REL_QUERY_REL_ROLE_NAME, rqa.getRelQueryRelRoleName());
            dto.addField(RELQUERYADORNER_REL_QUERY_ALIAS, rqa.getRelQueryAlias());
        } catch (TaException tae) {
            throw new ServiceException(tae,new LocalizedMessage("MW_ERROR_PACKING",rqa));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return packRelQueryAdorner() : " + dto);
        }
        return dto;
    }

    /**
     * unpack a Dto to a relationship query adorner entity
     * @param dto
     * @return relationship query adorner
     * @throws ServiceException
     */
    public final RelQueryAdorner unpackRelQueryAdorner(DataTransferObject dto) throws ServiceException{
        if (logger.isInfoEnabled()) {
            logger.info(">> unpackRelQueryAdorner(dto =" + dto + ")");
        }
        // The rel join list is required here; the owner oid is optional.
        DtoArrayList dtoRelJoins = (DtoArrayList)dto.getValue(RELQUERYADORNER_REL_JOINS);
        int sizeOfRelJoins = dtoRelJoins.size();
        ArrayList relJoins = new ArrayList(sizeOfRelJoins);
        for(int i = 0; i < sizeOfRelJoins; i++) {
            relJoins.add(unpackRelJoinInformation(dtoRelJoins.getDataTransferObject(i)));
        }
        DataTransferObject oidDto = (DataTransferObject)dto.getValue(RELQUERYADORNER_REL_QUERY_OWNER_ID);
        Oid oid = null;
        if(oidDto != null) {
            oid = unpackOid(oidDto);
        }
        RelQueryAdorner rqa = new RelQueryAdorner(relJoins,
                                oid,
                                (String)dto.getValue(RELQUERYADORNER_REL_QUERY_REL_ROLE_NAME),
                                (String)dto.getValue(RELQUERYADORNER_REL_QUERY_ALIAS));
       if (logger.isInfoEnabled()) {
            logger.info("<< Return unpackRelQueryAdorner() : " + rqa);
        }
        return rqa;
    }

    /**
     * Pack a Query object to a Dto
     * @param query to pack
     * @return Dto query
     * @throws ServiceException
     */
   public final DataTransferObject packQuery(Query query) throws ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> packQuery(Query = " + query + ")");
        }
        if (query == null) {
            return null;
        }
        // The query's RelQueryAdorner and where string must not be null: the adorner's rel joins
        // are read unconditionally, and new String(null) fails.
        DataTransferObject dto = new DataTransferObject(11);
        try {
             //add the rel. query adorner.
            dto.addField(QUERY_REL_QUERY_ADORNER, packRelQueryAdorner(query.getRelQueryAdorner()));

            //add all the from fields
            List fromFields = query.getFrom();
            int sizeOfList = fromFields.size();
            DtoArrayList fromFieldsDTOlist = new DtoArrayList(sizeOfList);
            for (int i = 0; i < sizeOfList; i++) {
                fromFieldsDTOlist.add(packDBTable((DBTable)fromFields.get(i)));
            }
            dto.addField(QUERY_FROM_FIELDS, fromFieldsDTOlist);

            //add query statement
            dto.addField(QUERY_QUERY_FIELDS, new String(query.getWhere()));

            //add all the order fields
            List orderFields = query.getOrderFields();
            sizeOfList = orderFields.size();
            DtoArrayList orderFieldsDTOlist = new DtoArrayList(sizeOfList);
            for (int i = 0; i < sizeOfList; i++) {
                QueryOrder ordField = (QueryOrder)orderFields.get(i);
                String strOrder = ordField.getColumnName();
                Integer op      = new Integer(ordField.getOp());
                String alias    = ordField.getTableAlias();
                DataTransferObject dtoOrdField = new DataTransferObject(3);
                dtoOrdField.addField(QUERY_ORDER_FIELDS_STRING_ORDER, strOrder);
                dtoOrdField.addField(QUERY_ORDER_FIELDS_OP_ORDER, op);
                dtoOrdField.addField(QUERY_ORDER_FIELDS_ALIAS, alias);
                orderFieldsDTOlist.add(dtoOrdField);
            }
            dto.addField(QUERY_ORDER_FIELDS, orderFieldsDTOlist);

            //add all the join fields
            List joinFields = query.getJoinFields();
            sizeOfList = joinFields.size();
            DtoArrayList joinFieldsDTOlist = new DtoArrayList(sizeOfList);
            for (int i = 0; i < sizeOfList; i++) {
                // Each join entry is a positional list: join A at 0, join B at 1 and the operator
                // Integer at 2.
                List jnField = (List)joinFields.get(i);
                String joinAstr = (String)jnField.get(0);
                String joinBstr = (String)jnField.get(1);
                Integer opInt   = (Integer)jnField.get(2);
                DataTransferObject dtoJnField = new DataTransferObject(3);
                dtoJnField.addField(QUERY_JOIN_FIELDS_JOIN_A_STRING, joinAstr);
                dtoJnField.addField(QUERY_JOIN_FIELDS_JOIN_B_STRING, joinBstr);
                dtoJnField.addField(QUERY_JOIN_FIELDS_OP_INT, opInt);
                joinFieldsDTOlist.add(dtoJnField);
            }
            dto.addField(QUERY_JOIN_FIELDS, joinFieldsDTOlist);

            //add remaining simple fields
            dto.addField(QUERY_MAX_COUNT,                   new Integer(query.getResultCount()));
            dto.addField(QUERY_DISTINCT_QUERY,              query.getDistinctQuery());
            dto.addField(QUERY_READ_OBJECTS,                query.getReadObjects());
            dto.addField(QUERY_OVERWRIGHT_EXISTING_OBJECTS, query.getOverwriteExistingObjects());
            dto.addField(QUERY_COUNT_OBJECTS,               query.getCountOnly());
            dto.addField(QUERY_RESTRICT_INHERITANCE,        query.getRestrictInheritance());
        } catch (TaException tae) {
            throw new ServiceException(tae,new LocalizedMessage("MW_ERROR_PACKING",query));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return packQuery() : " + dto);
        }
        return dto;
    }

    /**
     * Convert a Query object to a Dto
     * @param query Object to convert
     * @return Object Dto
     * @throws ServiceException
     */
    public final DataTransferObject packQueryObject(Query query) throws ServiceException {
        return packQuery(query);
    }

   /**
    * packs a UnionAll query example of a select * union all select *
    * @param unionAllQuery to pack
    * @return Dto to be transfered to the client.
    * @throws ServiceException
    */
  public final DataTransferObject packUnionAllQuery(UnionAllQuery unionAllQuery) throws ServiceException {
       if (logger.isInfoEnabled()) {
           logger.info(">> packUnionAllQuery(UnionAllQuery = " + unionAllQuery + ")");
       }
       if (unionAllQuery == null) {
           return null;
       }
       // Only UnionAllQueryImpl is accepted. Any other UnionAllQuery fails with a
       // ClassCastException, which is not wrapped.
       UnionAllQueryImpl unionallQueryImpl = (UnionAllQueryImpl)unionAllQuery;
       DataTransferObject dto = new DataTransferObject(4);

       //setup unionall objectness
       dto.addField(UNIONALL_QUERY_MAX_COUNT, new Integer(unionallQueryImpl.getResultCount()));
       dto.addField(UNIONALL_QUERY_OUTERDISTINCT,       unionallQueryImpl.getDistinctQuery());
       dto.addField(UNIONALL_QUERY_ALIAS,               unionallQueryImpl.getMainAlias());

       DtoArrayList queryArrayList = new DtoArrayList();
       List queries = unionAllQuery.getQueries();
       int sizeOfList = unionAllQuery.getQueries().size();
       for (int i = 0; i < sizeOfList; i++) {
           queryArrayList.add(packQuery((Query)queries.get(i)));
       }
       dto.addField(UNIONALL_QUERY_SUB_QUERIES, queryArrayList);

       //create the dto objects for the order by fields section
       List orderFields = unionAllQuery.getOrderFields();
       sizeOfList = orderFields.size();
       DtoArrayList orderFieldsDTOlist = new DtoArrayList(sizeOfList);
       // Order fields use the same keys and layout as in packQuery.
       for (int i=0; i<sizeOfList; i++)
       {
           QueryOrder ordField = (QueryOrder)orderFields.get(i);
           String strOrder = ordField.getColumnName();
           Integer op      = new Integer (ordField.getOp());
           String alias    = ordField.getTableAlias();
           DataTransferObject dtoOrdField = new DataTransferObject(3);
           dtoOrdField.addField(QUERY_ORDER_FIELDS_STRING_ORDER, strOrder);
           dtoOrdField.addField(QUERY_ORDER_FIELDS_OP_ORDER, op);
           dtoOrdField.addField(QUERY_ORDER_FIELDS_ALIAS, alias);
           orderFieldsDTOlist.add(dtoOrdField);
       }
       dto.addField(UNIONALL_QUERY_ORDERBY, orderFieldsDTOlist);

       if (logger.isInfoEnabled()) {
           logger.info("<< Return packUnionAllQuery() : " + dto);
       }
       return dto;
    }

    /**
     * Package a result set to a Dto
     * @param rSet result set to pack
     * @return DataTransferObject
     * @throws ServiceException
     */
    public final DataTransferObject packSqlResultSet(SqlResultSet rSet) throws ServiceException {
        if(logger.isInfoEnabled()) {
            logger.info(">> packSqlResultSet(rSetn = " + rSet + ") ");
        }
        if(rSet == null) {
            return null;
        }
        DataTransferObject dto = new DataTransferObject(5);
        try {
            List colNames = rSet.getColumns();
            dto.addField(SQLRESULTSET_COL_NAMES, colNames);
            List colTypes = rSet.getColTypes();
            dto.addField(SQLRESULTSET_COL_TYPES, colTypes);
            List data = rSet.getData();
            ArrayList metaData = new ArrayList();
            ArrayList dtoData = new ArrayList();
            for(int i = 0; i < data.size(); i++) {
                ArrayList rowData = (ArrayList) data.get(i);
                ArrayList dtoRow = new ArrayList();
                for(int j = 0; j < rowData.size(); j++) {
                    dtoRow.add(convertToOnWireFormat(rowData.get(j)));
                    // Column types come from the original values, before conversion. Row 0 appends
                    // one slot per column, possibly null, and later rows fill only slots that are
                    // still null. Each slot therefore ends up with the class name of the first
                    // non-null value in its column: a column holding null, 5, "x" records
                    // java.lang.Integer. Rows must be ArrayLists and no longer than the first row,
                    // or this lookup indexes past the list.
                    if(i == 0 || metaData.get(j) == null) {
                        // the first row adds the column type, later rows only fill in a missing one
                        String typeName = rowData.get(j) != null ? rowData.get(j).getClass().getName() : null;
                        if(i == 0) {
                            metaData.add(j, typeName);
                        } else {
                            metaData.set(j, typeName);
                        }
                    }
                }
                dtoData.add(dtoRow);
            }
            dto.addField(SQLRESULTSET_DATA, dtoData);
            dto.addField(SQLRESULTSET_META_DATA, metaData);
        } catch (TaException tae) {
            throw new ServiceException(tae, new LocalizedMessage("MW_ERROR_PACKING", rSet));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return packSqlResultSet() : " + dto);
        }
        return dto;
    }

    /**
     * UNpackage a Dto to a result set
     * @param dto
     * @return result set
     * @throws ServiceException
     */
    public final SqlResultSet unpackSqlResultSet(DataTransferObject dto) throws ServiceException {
        if(logger.isInfoEnabled()) {
            logger.info(">> unpackSqlResultSet(dto = " + dto + ")");
        }
        if(dto == null) {
            return null;
        }
        SqlResultSet rSet = null;
        try
        {
            ArrayList colNames = new ArrayList((List)dto.getValue(SQLRESULTSET_COL_NAMES));
            ArrayList colTypes = new ArrayList((List)dto.getValue(SQLRESULTSET_COL_TYPES));
            ArrayList metaData = (ArrayList)dto.getValue(SQLRESULTSET_META_DATA);
            ArrayList dtoData = (ArrayList) dto.getValue(SQLRESULTSET_DATA);
            ArrayList data = new ArrayList();
            for(int i = 0; i < dtoData.size(); i++) {
                ArrayList dtoRow = (ArrayList)dtoData.get(i);
                ArrayList row = new ArrayList();
                for(int j = 0; j < dtoRow.size(); j++) {
                    // Only non-null cells consult the column type. A column whose values were all
                    // null, and whose type slot is therefore null, never reaches Class.forName.
                    // Each recorded class must be loadable on this side, or the whole set fails
                    // with MW_ERROR_UNPACKING.
                    if(dtoRow.get(j) != null) {
                        java.lang.reflect.Type type = Class.forName((String)metaData.get(j));
                        row.add(convertFromOnWireFormat(dtoRow.get(j), (java.lang.Class)type));
                    } else {
                        row.add(null);
                    }
                }
                data.add(row);
            }
            rSet = new SqlResultSetImpl(colNames, colTypes, data);
            return rSet;
        } catch (ClassNotFoundException cnfe) {
            throw new ServiceException(cnfe, new LocalizedMessage("MW_ERROR_UNPACKING", dto));
        }
    }

    /**
     * Package a user object to a Dto
     * @param user
     * @return Dto user container
     * @throws ServiceException
     */
    public final DataTransferObject packUser(User user) throws ServiceException {
        if(logger.isInfoEnabled()) {
            logger.info(">> packUser(user = " + user + ") ");
        }
        if(user == null) {
            return null;
        }
        // The oid and the last logon are optional and are sent as nested dtos built by packOid and
        // packDateTime.
        DataTransferObject dto = new DataTransferObject(11);
        try {
            Oid oid = user.getOid();
            if(oid != null) {
                dto.addField(USER_OID, packOid(user.getOid()));
            }
            dto.addField(USER_USER_ID, user.getUserId());
            dto.addField(USER_USER_NAME, user.getName());
            dto.addField(USER_PASSWORD, user.getPassword());
            dto.addField(USER_DEPT, user.getDepartment());
            dto.addField(USER_JOB_TITLE, user.getJobTitle());
            dto.addField(USER_LOGON_ATTEMPTS, new Integer(user.getAttempts()));
            dto.addField(USER_UNSUCCESSFUL_LOGONS, new Integer(user.getUnsuccessful()));
            dto.addField(USER_ENABLED, user.getEnabled());
            DateTime dtime = user.getLastLogon();
            if(dtime != null) {
                dto.addField(USER_LAST_LOGON, packDateTime(dtime));
            }
            dto.addField(USER_CHANGE_PASSWORD, user.getChangePasswordNextLogon());
        } catch (TaException tae) {
            throw new ServiceException(tae, new LocalizedMessage("MW_ERROR_PACKING", user));
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return packUser() : " + dto);
        }
        return dto;
    }

    /**
     * UnPackage a Dto user to a user obj
     * @param dto User Dto
     * @return User object
     * @throws ServiceException
     */
    public final User unpackUser(DataTransferObject dto) throws ServiceException {
        if(logger.isInfoEnabled()) {
            logger.info(">> unpackUser(dto = " + dto +") ");
        }
        if(dto == null) {
            return null;
        }
        User user = new User();
        try {
            // The optional nested dtos are unpacked only when they are present.
            if(dto.getValue(USER_OID) != null) {
                user.setOid(unpackOid((DataTransferObject)dto.getValue(USER_OID)));
            }
            user.setUserId((String)dto.getValue(USER_USER_ID));
            user.setName((String)dto.getValue(USER_USER_NAME));
            user.setPassword((String)dto.getValue(USER_PASSWORD));
            user.setDepartment((String)dto.getValue(USER_DEPT));
            user.setJobTitle((String)dto.getValue(USER_JOB_TITLE));
            user.setAttempts((Integer)dto.getValue(USER_LOGON_ATTEMPTS));
            user.setUnsuccessful((Integer)dto.getValue(USER_UNSUCCESSFUL_LOGONS));
            user.setEnabled((Boolean)dto.getValue(USER_ENABLED));
            if(dto.getValue(USER_LAST_LOGON) != null) {
                user.setLastLogon(unpackDateTime((DataTransferObject)dto.getValue(USER_LAST_LOGON)));
            }
            user.setChangePasswordNextLogon((Boolean)dto.getValue(USER_CHANGE_PASSWORD));
        } catch (TaException tae) {
            throw new ServiceException(tae, new LocalizedMessage("MW_ERROR_UNPACKING", dto));
        }
        if(logger.isInfoEnabled()) {
            logger.info("<< Return unpackUser() : " + user);
        }
        return user;
    }

    /**
     * Convert a core domain object to its on the wire format
     * @param obj
     * @return Dto corresponding to the core object, or the object itself
     * @throws ServiceException
     * @throws TaException
     */
    public final Object convertToOnWireFormat(Object obj) throws ServiceException, TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">> convertToOnWireFormat() ");
        }
        // TaBusinessEntity is tested first. Types with no branch, including User, SqlResultSet,
        // UnionAllQuery and BusinessEntity values that are not TaBusinessEntity, are returned
        // unchanged and go on the wire as they are.
        if(obj instanceof TaBusinessEntity) {
            return packBusinessObject((TaBusinessEntity)obj);
        } else if (obj instanceof Oid) {
            return packOid((Oid) obj);
        } else if (obj instanceof com.brivelio.ta.util.DateTime) {
            return packDateTime((DateTime) obj);
        } else if (obj instanceof com.brivelio.ta.kernel.Money) {
            return packMoney((Money) obj);
        } else if (obj instanceof com.brivelio.ta.kernel.TaEnum) {
            return packEnum((TaEnum) obj);
        } else if (obj instanceof DBTable) {
            return packDBTable((DBTable) obj);
        } else if (obj instanceof RelJoinInformation) {
            return packRelJoinInformation((RelJoinInformation) obj);
        } else if (obj instanceof RelQueryAdorner) {
            return packRelQueryAdorner((RelQueryAdorner) obj);
        } else if (obj instanceof Query) {
            return packQuery((Query) obj);
        } else {
            return obj;
        }
    }

    /**
     * Convert from on the format object to a core domain object
     * @param onWire on the wire object to convert
     * @param theClass the core domain class
     * @return the associated core domain object
     * @throws ServiceException
     */
    public final Object convertFromOnWireFormat(Object onWire, Class theClass) throws
        ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> convertFromOnWireFormat() ");
        }
        if (onWire instanceof DataTransferObject) {
            // The declared class decides the conversion. When it is a supertype of
            // TaBusinessEntity, such as Object, a dto is taken for an entity only if it carries
            // DTO_OID_CLASSID, the key written by toDataTransferObject. Any dto matched by no
            // branch, including one declared as Query or User, is returned unchanged.
            if (TaBusinessEntity.class.isAssignableFrom(theClass)
                    || (theClass.isAssignableFrom(TaBusinessEntity.class)
                        && ((DataTransferObject) onWire).getValue(DTO_OID_CLASSID) != null)) {
                return unpackBusinessObject((DataTransferObject) onWire);
            } else if (Oid.class.isAssignableFrom(theClass)) {
                return unpackOid((DataTransferObject) onWire);
            } else if (TaEnum.class.isAssignableFrom(theClass)) {
                return unpackEnum((DataTransferObject) onWire);
            } else if (DateTime.class.isAssignableFrom(theClass)) {
                return unpackDateTime((DataTransferObject) onWire);
            } else if (Money.class.isAssignableFrom(theClass)) {
                return unpackMoney((DataTransferObject) onWire);
            } else if (DBTable.class.isAssignableFrom(theClass)) {
                return unpackDBTable((DataTransferObject) onWire);
            } else if (RelJoinInformation.class.isAssignableFrom(theClass)) {
                return unpackRelJoinInformation((DataTransferObject) onWire);
            } else if (RelQueryAdorner.class.isAssignableFrom(theClass)) {
                return unpackRelQueryAdorner((DataTransferObject) onWire);
            }
        }
        return onWire;
    }

    /**
     * Creates a core object and adds it to the currently
       bound context object.
     * @param oid of the new core object to create
     * @param serializedImpl the core object to add to the context
     * @return the reference to the new instance being created it core context
     * @throws BOException,TaContextException,ServiceException
     */
    protected final BusinessEntityRef addToSessionBOContext(Oid oid,
                                                       BusinessEntity serializedImpl) throws BOException, TaContextException, ServiceException {
        if (logger.isInfoEnabled()) {
            logger.info(">> addToSessionBOContext(Oid = " + oid + ", BusinessEntityimpl = " + serializedImpl + ")");
        }
        BusinessEntityContextImpl sessionBoc = TaContext.getSessionBOContext();
        BusinessEntityRef boRef = sessionBoc.getObject(oid);
        // An oid already known to the session context keeps its existing object, and that object's
        // state is overwritten from the incoming one. Otherwise the incoming instance itself, not
        // a copy, becomes the context's object.
        if (boRef == null) {
            BusinessEntityInternal.setOwnerBoContext(serializedImpl, sessionBoc);
            sessionBoc.add(serializedImpl);
            boRef = serializedImpl.ref();
                      // otherwise, this is an object transmitted before--
        } else {
            // update state of the existing object
            assignState(BusinessEntityInternal.getBoImpl(boRef),serializedImpl);
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return addToSessionBOContext() : " + boRef);
        }
        return boRef;
    }

    /**
     * Assign all the fields of the source business entity
     * to the destination business entity through reflection.
     * @param dest object to transfer to
     * @param source from which to transfer to
     * @exception ServiceException
     */
    private void assignState(BusinessEntity dest, BusinessEntity source) throws ServiceException {
        if (logger.isInfoEnabled()) {
           logger.info(">> assignState(dest = " + dest + ", source = " + source + ")");
        }
        // This check runs before the null checks, so two null arguments raise SRV_ASSIGN_STATE
        // rather than a null message.
        if (dest == source) {
            throw new ServiceException(new LocalizedMessage("SRV_ASSIGN_STATE", dest));
        }
        if (source == null) {
            throw new ServiceException("SRV_ASSIGN source is null");
        }
        if (dest == null) {
            throw new ServiceException("SRV_ASSIGN dest is null");
        }
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("assign state");
            logger.info("source: ");
            logger.info(asStringUseReflection(source));
            logger.info("dest: ");
            logger.info(dest.toString());
        }

        //Use reflection to traverse the class tree and copy over the state of each
        //the following policy is applied
        //For each declared field of the class if it is not transient or final assume its
        // state is serializable and copy state by value else if its a RelImpl it needs to be merged...
        // do nothing for static values....
        Class cls = dest.getClass();
        boolean leave = false;
        do {
            // Fields come from the destination's class chain but are read from the source, so the
            // source must be an instance of every class in that chain. Otherwise Field.get throws
            // an IllegalArgumentException, which is not caught here.
            Field[] flds = cls.getDeclaredFields();
            for (int i=0; i<flds.length; i++) {
                flds[i].setAccessible(true); // permissions override
                Class type = flds[i].getType();
                int modifiers = flds[i].getModifiers();
                // dont copy over Transient,Static *AND* final values...
                if (Modifier.isTransient(modifiers) == false &&
                    Modifier.isStatic(modifiers) == false &&
                    Modifier.isFinal(modifiers) == false) {
                    try {
                        Object value = flds[i].get(source);
                        // Only a field declared exactly as RelImpl is merged. A null source rel
                        // falls through to the plain set below and clears the destination's rel,
                        // unlike the dto-to-entity copy, which skips nulls.
                        if (type == com.brivelio.ta.bo.RelImpl.class && value != null) {
                            // for relationships we need to merge/assign state over from the
                            // source rel onto the destination rel...
                            RelImpl destRel = (RelImpl)flds[i].get(dest);
                            RelImpl srcRel = (RelImpl)value;
                            if (destRel == null) {
                                // The source rel object itself is moved to the destination, so its
                                // owner is reset before it is stored. Afterwards source and
                                // destination hold the same RelImpl instance.
                                srcRel.setOwner(dest);
                                flds[i].set(dest, srcRel);
                                // register the rel entries with the delete listeners
                                srcRel.registerEntriesWithBODeleteListeners();
                            } else {
                                // An existing destination rel keeps its identity and takes over
                                // the source's state instead of being replaced.
                                destRel.assignState(srcRel);
                                destRel.setOwner(dest);
                            }
                        } else {
                            flds[i].set(dest, value);
                        }
                    } catch (IllegalAccessException e) {
                        Object[] info = {flds[i].getName(), cls, dest};
                        throw new ServiceException(e, new LocalizedMessage("SRV_ILLEGAL_ACCESS", info));
                    }
                }
            }

            // The walk includes BusinessEntity's own fields and stops after them, so Object's
            // fields are never visited.
            if (cls == com.brivelio.ta.bo.BusinessEntity.class) {
                leave = true;
            }
            // move up the superclass chain
            cls = cls.getSuperclass();

        } while (leave == false);
        if (logger.isEnabledFor(Level.INFO)) {
                logger.info("assignState(), destination bo after state assigned:\n" + dest + "\n");
            }
     }

    /**
     * Creates a business entity in the session context and assigns the state of the dto to it.
     * @param oid the local oid of the business entity
     * @param dto the dto holding the state
     * @return the reference to the business entity
     * @throws TaException
     */
    protected final BusinessEntityRef addToSessionBOContext(Oid oid,
                                                        DataTransferObject dto) throws TaException {
        if (logger.isInfoEnabled()) {
            logger.info(">> addToSessionBOContext(oid = " + oid + ", dto = " + dto);
        }
        //Create session obo as a result of new imo being added to context...

        BusinessEntityRef boRef = (BusinessEntityRef)
            Factory.createInSessionBOContext(oid);

        // Fields are filled from the dto after the object is created in the session context, so
        // the returned ref points at the populated instance.
        assignState(dto, BusinessEntityInternal.getBoImpl(boRef));
        if (logger.isInfoEnabled()) {
            logger.info("<< return addToSessionBOContext() : " + boRef);
        }
        return boRef;

    }

    /**
     * Assign all the fields held in the source dto
     * to the destination business entity through reflection.
     * @param source Data transfer object to assign from
     * @param dest Business entity to assign values to
     * @throws ServiceException, BOException, TaContextException
     */
    private void assignState(DataTransferObject source, BusinessEntity dest) throws ServiceException, BOException, TaContextException {
        if (logger.isInfoEnabled()) {
            logger.info(">> assingState(souce = " + source + ", dest = " + dest + ")");
        }
        if (source == null) {
            throw new ServiceException("SRV_ASSIGN source is null");
        }
        if (dest == null) {
            throw new ServiceException("SRV_ASSIGN dest is null");
        }
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("assign state");
            logger.info("source: ");
            logger.info(source.toString());
            logger.info("dest: ");
            logger.info(dest.toString());
        }

        //Use reflection to traverse the class tree and copy over the state of each
        //the following policy is applied
        //For each declared field of the class if it is not transient or final assume its
        // state is serializable and copy state by value else if its a RelImpl it needs to be merged...
        // do nothing for static values....
        Class cls = dest.getClass();
        Object value = null;
        boolean leave = false;
        do {
            Field[] flds = cls.getDeclaredFields();

            //create a parser for each set of field objects
            DtoParser parser = new DtoParser();
            for (int i=0; i<flds.length; i++) {
                flds[i].setAccessible(true); // permissions override
                Class type = flds[i].getType();
                int modifiers = flds[i].getModifiers();
                // dont copy over Transient,Static *AND* final values...
                if (!Modifier.isTransient(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers))
                {
                    try {
                        // Keys are bare field names with no class prefix, so a field that hides a
                        // same-named field of a superclass shares one dto entry with it. A key
                        // that is absent or holds null leaves the destination field as it is.
                        value = source.getValue(flds[i].getName());
                        if (value != null) {
                            if (type == com.brivelio.ta.bo.RelImpl.class) {
                                // The rel's oid lists are mapped to local oids before the parser
                                // builds the rel on dest.
                                DataTransferObject srcDtoRel = restoreOidsInDtoRel((DataTransferObject)value);
                                parser.createRelFromDto(srcDtoRel,dest);
                            } else if (type == com.brivelio.ta.bo.Oid.class) {
                                Oid remoteOid;
                                // With conversion off, the value arrives as an Oid rather than a
                                // packed dto. Either way it is replaced by its local oid from the
                                // mapping.
                                if (convertInternalBOobjsToDto()) {
                                    remoteOid = unpackOid((DataTransferObject)value);
                                } else {
                                    remoteOid = (Oid)value;
                                }
                                Oid localOid = getOidMapping().getLocalOid(remoteOid);
                                flds[i].set(dest,localOid);
                            }
                            else {
                                if (convertInternalBOobjsToDto()) {
                                    Object convertedObj = value;
                                    // if the type is a server side Enum don't do a full unpack
                                    if (type == com.brivelio.ta.kernel.TaEnum.class){
                                        // This stays paired with packBEntityEnum on the packing
                                        // side, whose dto holds only ENUM_FULL_ID.
                                        convertedObj = unpackBEntityEnum((DataTransferObject)value);
                                    }
                                    else {
                                        convertedObj = convertFromOnWireFormat(value, type);
                                    }
                                    flds[i].set(dest, convertedObj);
                                }
                                else {
                                    flds[i].set(dest, value);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Every failure, including a ClassCastException from a value of the wrong
                        // shape, is reported as SRV_ILLEGAL_ACCESS naming the field and class.
                        Object[] info = {flds[i].getName(), cls, dest};
                        throw new ServiceException(e, new LocalizedMessage("SRV_ILLEGAL_ACCESS", info));
                    }
                }
            }
            if (cls == com.brivelio.ta.bo.BusinessEntity.class) {
                leave = true;
            }
            // move up the superclass chain
            cls = cls.getSuperclass();
        } while (!leave);
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("assignState(), destination bo after state assigned:\n" + dest + "\n");
        }
    }

    /**
     * Builds a copy of a relationship dto with its oids mapped to local oids.
     * @param value the relationship dto
     * @return the relationship dto with local oids
     * @throws ServiceException
     * @throws DtoException
     */
    private DataTransferObject restoreOidsInDtoRel(DataTransferObject value) throws  DtoException, ServiceException {

        if (logger.isInfoEnabled()) {
            logger.info(">> restoreOidsInDtoRel(value = " + value + ")");
        }
        OidArrayList additions = restoreOidsInList((OidArrayList) value.getValue("REL_ADDITIONS"));
        OidArrayList deletions = restoreOidsInList((OidArrayList) value.getValue("REL_DELETIONS"));
        OidArrayList current = restoreOidsInList((OidArrayList) value.getValue("REL_CURRENT"));

        // A new dto is built and the caller's relationship dto is left untouched.
        DataTransferObject relDto = new DataTransferObject(5);

        // The name and the need-to-read flag are copied unchanged; only the oid lists are mapped
        // to local oids.
        relDto.addField("REL_NAME", value.getValue("REL_NAME"));
       relDto.addField("REL_NEED_TO_READ", value.getValue("REL_NEED_TO_READ"));
        if (current != null) {
            relDto.addField("REL_CURRENT", current);
        }
        if (deletions != null) {
            relDto.addField("REL_DELETIONS", deletions);
        }
        if (additions != null) {
            relDto.addField("REL_ADDITIONS", additions);
        }
        if (logger.isInfoEnabled()) {
            logger.info("<< Return restoreOidsInDtoRel() :" + relDto);
        }
        return relDto;
    }

    /**
     * Maps each oid of the list to its local oid.
     * @param list the oids to map
     * @return the list of local oids, or null if the list is null or empty
     * @throws ServiceException
     */
    public OidArrayList restoreOidsInList(OidArrayList list) throws  ServiceException{
        if (logger.isDebugEnabled()) {
            logger.debug(">> restoreOidsInList(list = " + list);
        }
        OidArrayList restoredList = null;
        // An empty list is returned as null, the same as a missing one, so restoreOidsInDtoRel
        // leaves both out of the rebuilt dto. The order of the oids is kept.
        if (list != null && list.size() > 0) {
            int size = list.size();
            restoredList = new OidArrayList(size);
            for (int i = 0; i < size; i++) {
                Oid listOid = list.getOid(i);
                Oid localOid = getOidMapping().getLocalOid(listOid);
                if (logger.isDebugEnabled()) {
                    logger.debug("RestoreOidInList--" +listOid + "-->" +localOid);
                }
                restoredList.add(localOid);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("<< Return restoreOidsInList() : " + restoredList);
        }
        return restoredList;
    }

        /**
     * Assign all the fields of the source business entity
     * to the destination dto through reflection.
     * @param source Business entity to assign values from
     * @param dest Data transfer object to assign to
     * @throws ServiceException, DtoException
     */
    private final void assignState(BusinessEntity source, DataTransferObject dest) throws ServiceException, DtoException {
        if (logger.isInfoEnabled()) {
            logger.info(">> assignState(soource = " + source + ", dest = " + dest + ")");
        }
        if (source == null) {
            throw new ServiceException("SRV_ASSIGN source is null");
        }
        if (dest == null) {
            throw new ServiceException("SRV_ASSIGN dest is null");
        }
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("assign state");
            logger.info("source: ");
            logger.info(source.toString());
            logger.info("dest: ");
            logger.info(dest.toString());
        }

        //Use reflection to traverse the class tree and copy over the state of each
        //the following policy is applied
        //For each declared field of the class if it is not transient or final assume its
        // state is serializable and copy state by value else if its a RelImpl it needs to be merged...
        // do nothing for static values....
        Class cls = source.getClass();
        boolean leave = false;
        do {
            Field[] flds = cls.getDeclaredFields();
            DtoParser parser = new DtoParser();
            for (int i=0; i<flds.length; i++) {
                flds[i].setAccessible(true); // permissions override
                Class type = flds[i].getType();
                int modifiers = flds[i].getModifiers();
                // dont copy over Transient,Static *AND* final values...
                if (Modifier.isTransient(modifiers) == false &&
                    Modifier.isStatic(modifiers) == false &&
                    Modifier.isFinal(modifiers) == false)
               {
                    try {
                        Object value = flds[i].get(source);
                        // Null fields are left out of the dto entirely, so on unpacking the
                        // matching field keeps whatever value the destination already holds
                        // instead of being cleared.
                        if (value != null) {
                            if (type == com.brivelio.ta.bo.RelImpl.class) {
                                RelImpl srcRel = (RelImpl)value;
                                // Rels are stored under the rel's own name, not the field name,
                                // while the unpacking side looks each field up by its field name.
                                // A rel therefore round-trips only when its name equals the name
                                // of the field that holds it.
                                dest.addField(srcRel.getName(), parser.createDtoFromRel(srcRel,getOidMapping()));
                            } else {
                                try {
                                    if (convertInternalBOobjsToDto()) {
                                        // server side Enum fields are packed by id only
                                        Object marshalledValue = value;
                                        // This matches by exact declared type. Such a field
                                        // carries only the full id and is read back by
                                        // unpackBEntityEnum. unpackEnum would fail on it, because
                                        // it unboxes flags this dto lacks. A field declared as a
                                        // TaEnum subclass takes the full packEnum route instead.
                                        if (type == com.brivelio.ta.kernel.TaEnum.class){
                                            marshalledValue = packBEntityEnum((TaEnum)value);
                                        }
                                        else {
                                            marshalledValue = convertToOnWireFormat(value);
                                        }
                                        dest.addField(flds[i].getName(), marshalledValue);
                                    } else {
                                        dest.addField(flds[i].getName(), value);
                                    }
                                } catch (TaException tae) {
                                    // A conversion failure becomes a DtoException, which the catch
                                    // below wraps with the field name.
                                    throw new DtoException("DTO BusinessObject had trouble marshalling value : " + value + " Exception " + tae);
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        Object[] info = {flds[i].getName(), cls, dest};
                        throw new ServiceException(e, new LocalizedMessage("SRV_ILLEGAL_ACCESS", info));
                    } catch (DtoException e) {
                        Object[] info = {flds[i].getName(), cls, dest};
                        throw new ServiceException(e, new LocalizedMessage("SRV_ILLEGAL_ACCESS", info));
                    }
                }
            }
            if (cls == com.brivelio.ta.bo.BusinessEntity.class) {
                leave = true;
            }
            // move up the superclass chain
            cls = cls.getSuperclass();
        } while (leave == false);
        if (logger.isEnabledFor(Level.INFO)) {
            logger.info("assignState(), destination bo after state assigned:\n" + dest + "\n");
        }
     }

    /**
     * debug method to return an object as a string using reflection
     * as all bo impls extend core BusinessEntity.java can just use reflection to
     * get a string representation...
     * @param streamImpl object to report as a string
     * @return the string representation of the object
     */
    protected final String asStringUseReflection(BusinessEntity streamImpl) {
        if (logger.isInfoEnabled()) {
            logger.info(">> asStringUseReflection(streamImpl = " + streamImpl + ")");
        }
        // This is used for logging only. Fields that cannot be read are reported inline instead of
        // failing.
        StringBuffer asString = new StringBuffer();
        Class cls = streamImpl.getClass();
        boolean leave = false;
        do {
            Field[] flds = cls.getDeclaredFields();
            for (int i=0; i<flds.length; i++) {
                flds[i].setAccessible(true); // permissions override
                flds[i].getType();
                int modifiers = flds[i].getModifiers();
                // skip Transient, Static and final values
                if (Modifier.isTransient(modifiers) == false &&
                    Modifier.isStatic(modifiers) == false &&
                    Modifier.isFinal(modifiers) == false) {
                    try {
                        Object fieldObject = flds[i].get(streamImpl);
                        asString.append(flds[i].getName());
                        asString.append("[");
                        if (fieldObject != null) {
                            asString.append(fieldObject.toString());
                        } else {
                            asString.append("null");
                        }
                        asString.append("]");
                    } catch (IllegalAccessException e) {
                        // just report the field as (Exception) and continue...
                        asString.append(flds[i].getName()).append("[IllegalAccessException]");
                    }
                }
            }
            if (cls == com.brivelio.ta.bo.BusinessEntity.class) {
                leave = true;
            }
            // move up the superclass chain
            cls = cls.getSuperclass();
        } while (leave == false);
        if (logger.isInfoEnabled()) {
            logger.info("<< Return asStringUseReflection() : " + asString);
        }
        return asString.toString();
    }

    /**
     * Re-keys the map by the local oid of each client oid.
     * @param transientToPersistentOids map keyed by client oid
     * @return map keyed by local oid
     */
    public Map updateRemoteOidsForTransientToPersistentOids(Map transientToPersistentOids) {
        // Only the keys are translated; the values are kept. If two client oids map to the same
        // local oid, one entry replaces the other, and which one wins depends on HashMap iteration
        // order. The map must not be null.
        Map updatedTransientToPersistentOids = new HashMap();
        Iterator mapIter = transientToPersistentOids.keySet().iterator();
        while (mapIter.hasNext()) {
            Oid clientOid = (Oid)mapIter.next();
            Oid remoteOid = getOidMapping().getLocalOid(clientOid);
            updatedTransientToPersistentOids.put(remoteOid, transientToPersistentOids.get(clientOid));
        }
        return updatedTransientToPersistentOids;
    }
}
