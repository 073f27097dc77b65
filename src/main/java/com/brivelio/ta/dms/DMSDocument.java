/*
 * Keeps one DMS document as a persistent business entity: its file name and extension, its type
 * from the DMSDocumentType domain, whether a third party DMS holds the content, its creation date
 * and the locks on it. Plain getters and setters read and write the fields with no checks beyond
 * the Size limits. The lock relation can be read as the field's own list or, in the deprecated
 * form, as a relation reference looked up by field name. getClassId reports the fixed CLASSID.
 */
package com.brivelio.ta.dms;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.enums.DMSDocumentType;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;

/**
 * A document held in a document management system (the BRIVELIO DMS or a third party one), as
 * handed to the DMS plug-ins and served through WebDAV.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("DMSDOC")
@Published
@MetaData
@Caption(description = "Document Management System document")
public class DMSDocument extends BusinessEntity {

    /**
     * Statistics logger whose name LogUtils.loggerNameStats derives from this class's fully
     * qualified name.
     */
    static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(DMSDocument.class.getName()));

    /**
     * Fixed class id that getClassId returns for every instance of this entity.
     */
    public static final int CLASSID = 1201;

    /**
     * Validation rejects a file name longer than 500 characters; null passes the Size check.
     */
    @Caption(displayName = "FileName", description = "Original file name of the document ")
    @Size(max = 500, message = "The fileName must be less than {max} characters")
    private String fileName;

    /**
     * Extension as given by the DMS, if it gives one; WebDAVHelper falls back to the extension of
     * the file name otherwise.
     */
    @Caption(displayName = "FileExtension", description = "File extension given by the DMS ")
    @Size(max = 20, message = "The fileExtension must be less than {max} characters")
    private String fileExtension;

    /**
     * Document type as a TaEnum typed by DMSDocumentType; null until set.
     */
    @Caption(displayName = "Type", description = "Document type ")
    private TaEnum<DMSDocumentType> type;

    /**
     * Primitive, so a new document starts at false, meaning the content is not in the third party
     * DMS.
     */
    @Caption(displayName = "InThirdPartyDMS", description = "True when the content is held by the third party DMS ")
    private boolean inThirdPartyDMS;

    @Caption(displayName = "CreationDate", description = "Date the document was created ")
    private DateTime creationDate;

    /**
     * Inverse side of the relation: mappedBy names the document field of DMSDocumentLock, so
     * renaming that field breaks this mapping.
     */
    @OneToMany(mappedBy = "document")
    @Caption(displayName = "documentLock", description = "Locks held on the document ")
    private List<DMSDocumentLock> documentLock;

    /**
     * Oid of the persistent record that stands for a transient document, used to name it in
     * WebDAV. Only a transient document carries one, so it is not stored.
     */
    @Transient
    private transient Oid shadowDocumentOid;

    /**
     * Marked Transient, like shadowDocumentOid, so it is not taken as a stored attribute.
     */
    @Transient
    static final long serialVersionUID = 4419312586640930261L;

    /**
     * Clears every reference field; inThirdPartyDMS keeps its Java default of false.
     */
    public DMSDocument() {
        super();
        this.fileName = null;
        this.fileExtension = null;
        this.type = null;
        this.creationDate = null;
        this.documentLock = null;
        this.shadowDocumentOid = null;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return this.fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public TaEnum<DMSDocumentType> getType() {
        return this.type;
    }

    public void setType(TaEnum<DMSDocumentType> type) {
        this.type = type;
    }

    public boolean isInThirdPartyDMS() {
        return this.inThirdPartyDMS;
    }

    public void setInThirdPartyDMS(boolean inThirdPartyDMS) {
        this.inThirdPartyDMS = inThirdPartyDMS;
    }

    public DateTime getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Builds a relation reference from this entity and the field name, so the string must stay
     * equal to the documentLock field's name.
     */
    @Deprecated
    public Rel<DMSDocumentLock> getDocumentLock() {
        return RelRef.create(this, "documentLock");
    }

    /**
     * Returns the field itself rather than a copy, so changes to the list change this document;
     * null until the list is set or loaded.
     */
    public List<DMSDocumentLock> getDocumentLockList() {
        return this.documentLock;
    }

    /**
     * Null for a persistent document, which has no shadow record.
     */
    public Oid getShadowDocumentOid() {
        return this.shadowDocumentOid;
    }

    public void setShadowDocumentOid(Oid shadowDocumentOid) {
        this.shadowDocumentOid = shadowDocumentOid;
    }

    /**
     * Reports CLASSID, which stays the same for every instance.
     */
    @Override
    public int getClassId() {
        return CLASSID;
    }
}
