/*
 * Supplies the object IDs of a fallback user and a fallback department (OSGroup) in the target
 * database, which the import code maps onto imported users or departments that have no surrogate.
 * Each public getter reads its identifying values from the "DefaultValuesForCopyLiveImport"
 * property section, queries for a matching row, and creates and commits one when the query comes
 * back empty. Nothing is cached, so every call runs a query, and a call may write to the database
 * in its own workspace. Failures while creating or renaming roll that workspace back and surface
 * as DataMoveException.
 */
package com.brivelio.ta.datamove.imp;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityInternal;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.datamove.DataMoveException;
import com.brivelio.ta.datamove.common.DataMoveEventLog;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.LockFailException;
import com.brivelio.ta.security.TAAuthorisationSupport;
import com.brivelio.ta.security.bo.OSGroup;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * SecurityBODefaults - holds methods to return the
 * default OsUser or OsGroup, found in or created in the
 * database, for use when imported security information
 * cannot be resolved.
 */
public class SecurityBODefaults {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(SecurityBODefaults.class.getName()));

    /**
     * Read again on each call; the value is both the query key and, when the user has to be
     * created, its name and login ID.
     */
    private static String getDefaultUserID() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultUserID() - start");
        }
        String returnString = ApplicationPropertyReader.getReader().getString("DefaultValuesForCopyLiveImport", "DefaultUserID");
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultUserID() - end - return value=" + returnString);
        }
        return returnString;
    }
    /**
     * The department is found by its uniqueID field, not by its name, so this value alone decides
     * which row is the default.
     */
    private static String getDefaultDepartmentUniqueID() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultDepartmentUniqueID() - start");
        }
        String returnString = ApplicationPropertyReader.getReader().getString("DefaultValuesForCopyLiveImport", "DefaultDepartmentID");
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultDepartmentUniqueID() - end - return value=" + returnString);
        }
        return returnString;
    }
    /**
     * Used only as the wanted name: a found department whose name differs is renamed to this
     * value.
     */
    private static String getDefaultDepartmentName() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultDepartmentName() - start");
        }
        String returnString = ApplicationPropertyReader.getReader().getString("DefaultValuesForCopyLiveImport", "DefaultDepartmentName");
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultDepartmentName() - end - return value=" + returnString);
        }
        return returnString;
    }
    
    /**
     * Writes the uniqueID field by reflection, then keeps the entity's null flag in step with the
     * value so the field is treated as explicitly set, or as null, when saved.
     */
    private static void setUniqueIDOnDepartment(BusinessEntity department, Object newValue) throws IllegalArgumentException, IllegalAccessException {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("setUniqueIDOnDepartment(BusinessEntityImpl department=" + department + ", Object newValue=" + newValue + ") - start");
        }

        // Look up the field which uniquely identifies the BO
        Field boeField = BusinessEntityInternal.getDeclaredField(department, "uniqueID");
        // If the entity has no field called uniqueID, the method does nothing and raises no error.
        if (boeField != null) {
        // Allow access to this field
        boeField.setAccessible(true);
        // Now set it
        boeField.set(department, newValue);
        // A null value marks the field null instead of only storing null in it.
        if (newValue != null) {
            // Now we indicate that this field has been explicitly set
            BusinessEntityInternal.clearNull(department, "uniqueID");
                } else {
                // Now we indicate that this field is null
                BusinessEntityInternal.setNull(department, "uniqueID");
        }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("setUniqueIDOnDepartment(BusinessEntityImpl, Object) - end");
        }
    }
    
    /**
     * Returns the default department's OID, creating the department or correcting its name first
     * when needed.
     */
    public static Oid getDefaultDepartment() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultDepartment() - start");
        }

        OSGroup department = null;
        String defaultDepartmentUniqueID = getDefaultDepartmentUniqueID();
        String defaultDepartmentName = getDefaultDepartmentName();

        // Find the default department if it exists in the db and create one if it does not.
        Workspace ws = null;
        // Equality query on uniqueID; if several groups match, the first row in the result list is
        // used.
        Query qry = Factory.createQuery(OSGroup.CLASSID, "g0");
        qry.addWhere("uniqueID", Query.EQUAL, defaultDepartmentUniqueID);
        List l = Workspace.query(qry);

        // No deparment in the db?
        if (l.size() == 0) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Default Department not found in DB, creating one");
            }

            // A separate workspace, so the new department is saved and committed on its own within
            // this call.
            ws = Factory.createWorkspace();

            // A new department manages workflow but not security, and gets the department type
            // enum.
            department = (OSGroup) Factory.create(OSGroup.CLASSID);
            department.setManagesWorkflow(true);
            department.setManagesSecurity(false);
            department.setName(defaultDepartmentName);
            department.setType(Factory.createEnumFullId(TAAuthorisationSupport.DEPARTMENT_TYPE_FULLID));
            try {
                // The uniqueID is written on the object returned by getBoImpl, not on the OSGroup
                // handle, and this happens before the save.
                BusinessEntity depImpl = BusinessEntityInternal.getBoImpl(department);
                setUniqueIDOnDepartment(depImpl, defaultDepartmentUniqueID);
                ws.save(department);
                ws.commit();
                DataMoveEventLog.logDefaultDepartmentCreation(department);
            } catch (Exception e) {
                LOGGER.error("getDefaultDepartment()", e);
                // Any exception is caught, including from the reflective write, so a failed create
                // is rolled back and the import stops with a localized message.
                ws.rollback();
                throw new DataMoveException(e, new LocalizedMessage("DM_CANT_CREATE_DEFAUL_DEPARTMENT", department));
            }
        } else {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Found default Department in DB");
            }

            // The found department is not written unless its name needs changing below.
            department = (OSGroup) l.get(0);
        }
        
        // Ensure that the default department has the configured name
        if (!department.getName().equals(defaultDepartmentName)) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Default Department has different naem than configured, renaming");
            }

            // A just-created department already carries the configured name, so this rename
            // normally runs only for a found one; the lock is taken and committed before the name
            // is changed, so a lock failure aborts before setName.
            ws = Factory.createWorkspace();

            try {
                ws.lock(department);
                ws.commitLocks();
                department.setName(defaultDepartmentName);
                ws.save(department);
                ws.commit();
            } catch (Exception e) {
                LOGGER.error("getDefaultDepartment()", e);
                ws.rollback();
                throw new DataMoveException(e, new LocalizedMessage("DM_CANT_CREATE_DEFAUL_DEPARTMENT", department));
            }
        }

        // department is non-null here: it was either found or created, since a failed creation
        // throws.
        Oid returnOid = department.getOid();
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultDepartment() - end - return value=" + returnOid);
        }
        return returnOid;
    }
    
    /**
     * Returns the default user's OID, creating the user when no row has the configured userID;
     * unlike the department, an existing user's name is not checked or changed.
     */
    public static Oid getDefaultUser() {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultUser() - start");
        }

        OSUser user = null;
        String userID = getDefaultUserID();

        // Find the default user if it exists in the db and create one if it does not.

        Workspace ws = null;
        // Looks up by userID; with several matches the first one is used.
        Query qry = Factory.createQuery(OSUser.CLASSID, "u0");
        qry.addWhere("userID", Query.EQUAL, userID);
        List l = Workspace.query(qry);
                
        // No user in db?
        if (l.size() == 0) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Default User not found in DB, creating one");
            }

            ws = Factory.createWorkspace();
            user = (OSUser) Factory.create(OSUser.CLASSID);
            user.setName(userID);
            user.setUserID(userID);
            user.setUserEnabled(true);
            // A new user is enabled, has active account status and must change its password at
            // next logon; pwDays is 0.
            user.setPwDays(0);
            user.setChangePasswordNextLogon(true);
            TaEnum statusEnum  = Factory.createEnumFullId(TAAuthorisationSupport.ACTIVE);
            user.setAccountStatus(statusEnum);

            // Only LockFailException is turned into a DataMoveException after rollback; any other
            // unchecked exception from save or commit passes through unchanged.
            try {
                ws.save(user);
                ws.commit();
                DataMoveEventLog.logDefaultUserCreation(user);
            } catch (LockFailException e) {
                LOGGER.error("getDefaultUser()", e);
                ws.rollback();
                throw new DataMoveException(e, new LocalizedMessage("DM_CANT_CREATE_DEFAUL_USER", user));
            }
        } else {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Found default User in DB");
            }

            user = (OSUser) l.get(0);
        }
        // user is non-null here: it was either found or freshly saved.
        Oid returnOid = user.getOid();

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getDefaultUser() - end - return value=" + returnOid);
        }
        return returnOid;
    }
}
