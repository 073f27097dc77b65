/*
 * Defines the exception raised by the data export and import code and the string keys that pick
 * its message. A caller either passes a raw message, or passes a key, or wraps a key and detail
 * text in a LocalizedMessage. It can also add a causing exception. Each constructor only forwards
 * its arguments to TaException. For example, DataMoveContainer throws one built from
 * DM_INVALID_USAGE when its export-Oid map is set a second time.
 */
package com.brivelio.ta.datamove;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LocalizedMessage;

/**
 * Class is underlying exception class for all dataimport and dataexport exceptions
 */

public class DataMoveException extends TaException {

    /**
     * This constant's name differs from its string value, so match messages by the string value,
     * not by the constant name.
     */
    public static final String EXCEPTION_KEY_INSTANCE_NAME_MISMATCH =
        "DM_ENUM_INSTANCE_NAMES_DIFFER";
    /**
     * Holds the same string as DM_ENUM_ID_NOT_EXIST further down, so these two constants select
     * the same message and either one can be used.
     */
    public static final String
        EXCEPTION_KEY_ENUM_ID_NOT_EXIST =
        "DM_ENUM_ID_NOT_EXIST";
    public static final String DM_MARSHALLING_ERROR =
        "DM_MARSHALLING_ERROR";
    public static final String DM_INVALID_EXPORT_FILE =
        "DM_INVALID_EXPORT_FILE";
    public static final String DM_INVALID_CONFIG_FILE =
        "DM_INVALID_CONFIG_FILE";
    public static final String DM_EXPORT_BO_NOT_PERSISTENT =
        "DM_EXPORT_BO_NOT_PERSISTENT";
    /**
     * DataMoveContainer.setExportOidToImportBO raises this key with the detail
     * "this.exportOidToImportBO!=null" when the map was already set.
     */
    public static final String DM_INVALID_USAGE =
        "DM_INVALID_USAGE";
    public static final String DM_INVALID_STATE =
        "DM_INVALID_STATE";
    public static final String DM_NO_ENUM_DOMAIN =
        "DM_NO_ENUM_DOMAIN";
    public static final String DM_ENUM_ID_NOT_EXIST =
        "DM_ENUM_ID_NOT_EXIST";
    public static final String DM_ERROR_REGISTERING_LISTENER
        = "DM_ERROR_REGISTERING_LISTENER";
    public static final String DM_ENUM_NO_PERSISTENCE
        = "DM_ENUM_NO_PERSISTENCE";
    public static final String DM_IMPORT_ERROR
        = "DM_IMPORT_ERROR";
    public static final String DM_ROOT_OID_NOT_EXIST
        = "DM_ROOT_OID_NOT_EXIST";
    public static final String DM_MORE_ONE_SURROGATE
        = "DM_MORE_ONE_SURROGATE";
    public static final String DM_LISTENER_CLASS_CANNOT_BE_INSTANTIATED
        = "DM_LISTENER_CLASS_CANNOT_BE_INSTANTIATED";
    public static final String DM_PARENT_GROUP_DOES_NOT_EXIST_IN_DB
        = "DM_PARENT_GROUP_DOES_NOT_EXIST_IN_DB";
    public static final String DM_TO_HOLDER_REL_SHOULD_NOT_BE_EMPTY="DM_TO_HOLDER_REL_SHOULD_NOT_BE_EMPTY";
    public static final String DM_APP_BO_NO_ATTRIB_SEC_SURROGATE = "DM_APP_BO_NO_ATTRIB_SEC_SURROGATE";
    public static final String DM_NO_SUCH_SURROGATE_KEY = "DM_NO_SUCH_SURROGATE_KEY";
    public static final String DM_SURROGATE_KEY_NULL = "DM_SURROGATE_KEY_NULL";
    public static final String DM_CANT_CREATE_DEFAUL_USER = "DM_CANT_CREATE_DEFAUL_USER";
    public static final String DM_CANT_CREATE_DEFAUL_DEPARTMENT = "DM_CANT_CREATE_DEFAUL_DEPARTMENT";
    public static final String DM_COULD_NOT_GET_VALUE_FOR_ATTRIBUTE = "DM_COULD_NOT_GET_VALUE_FOR_ATTRIBUTE";
    public static final String DM_ONLY_ELEMENTS_ARE_ALLOWED_IN = "DM_ONLY_ELEMENTS_ARE_ALLOWED_IN";
    public static final String DM_ELEMENT_IS_EXPECTED_TO_CONTAIN_ATTRIBUTE = "DM_ELEMENT_IS_EXPECTED_TO_CONTAIN_ATTRIBUTE";
    public static final String DM_ELEMENT_IS_EXPECTED_INSIDE = "DM_ELEMENT_IS_EXPECTED_INSIDE";
    public static final String DM_INCORRECT_FORMAT_OF_TYPE_DATETIME = "DM_INCORRECT_FORMAT_OF_TYPE_DATETIME";
    public static final String DM_DID_NOT_RECOGNISE_TYPE_FOR_ATTRIBUTE = "DM_DID_NOT_RECOGNISE_TYPE_FOR_ATTRIBUTE";
    public static final String DM_DID_NOT_HAVE_RIGHTS_TO_ACCESS_ATTRIBUTE = "DM_DID_NOT_HAVE_RIGHTS_TO_ACCESS_ATTRIBUTE";
    public static final String DM_DID_NOT_FIND_ATTRIBUTE_INFORMATION_FOR_ATTRIBUTE = "DM_DID_NOT_FIND_ATTRIBUTE_INFORMATION_FOR_ATTRIBUTE";
    public static final String DM_ELEMENT_MUST_NOT_BE_EMPTY = "DM_ELEMENT_MUST_NOT_BE_EMPTY";
    public static final String DM_ELEMENT_HAS_INCORRECT_FORMAT = "DM_ELEMENT_HAS_INCORRECT_FORMAT";
    public static final String DM_ELEMENT_DOES_NOT_EXIST_CHECK_CONFIG = "EM_ELEMENT_DOES_NOT_EXIST_CHECK_CONFIG";
    public static final String DM_UNKNOWN_SUBSET_ELEMENT_WITH_FULLID ="DM_UNKNOWN_SUBSET_ELEMENT_WITH_FULLID";
    public static final String DM_ERROR_DEMARSHALLING_DATAMOVECONFIG = "DM_ERROR_DEMARSHALLING_DATAMOVECONFIG";
    public static final String DM_ERROR_MARSHALLING_DATAMOVECONFIG = "DM_ERROR_MARSHALLING_DATAMOVECONFIG";
    public static final String DM_ERROR_DEMARSHALLING_DATAMOVECONTAINER="DM_ERROR_DEMARSHALLING_DATAMOVECONTAINER";
    public static final String DM_ERROR_MARSHALLING_DATAMOVECONTAINER="DM_ERROR_MARSHALLING_DATAMOVECONTAINER";

    /**
     * Creates a new DataMoveException object.
     */
    public DataMoveException() { }

    /**
     * Creates a new DataMoveException object.
     *
     * @param message the exception message
     */
    public DataMoveException(String message) {
        // Takes plain message text and no key; the no-argument constructor above passes nothing,
        // so it leaves every field to TaException's own default.
        super(message);
    }

    /**
     * DataMoveContainer uses this form: the key and a detail string travel together inside one
     * LocalizedMessage.
     */
    public DataMoveException(LocalizedMessage msg) {
        super(msg);
    }

    /**
     * Creates a new DataMoveException object.
     *
     * @param e the cause
     * @param key the message key
     */
    public DataMoveException(Exception e, String key) {
        // Keeps e as the cause and hands key, normally one of the constants above, unchanged to
        // TaException.
        super(e, key);
    }

    /**
     * Same as the cause-and-key form, except that the message is a LocalizedMessage, so detail
     * text can go with the key.
     */
    public DataMoveException(Exception e, LocalizedMessage msg) {
        super(e, msg);
    }


}
