/*
 * Keeps one lock on a DMSDocument as a persistent business entity: the lock token id, the owner's
 * user id, the timeout in seconds, the issue date and the locked document. Plain getters and
 * setters read and write the fields. The document field is the owning side that
 * DMSDocument.documentLock maps by name.
 */
package com.brivelio.ta.dms;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;

import javax.validation.constraints.Size;

import org.apache.log4j.Logger;

/**
 * A lock on a DMSDocument, as taken through the DMS plug-in and reported to WebDAV clients as a
 * lock token.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("DMSDOCLK")
@Published
@MetaData
@Caption(description = "Document Management System document lock")
public class DMSDocumentLock extends BusinessEntity {

    /**
     * Statistics logger named through LogUtils.loggerNameStats from this class's name.
     */
    static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(DMSDocumentLock.class.getName()));

    /**
     * Fixed class id returned by getClassId.
     */
    public static final int CLASSID = 1202;

    /**
     * Token id, capped at 100 characters by validation.
     */
    @Caption(displayName = "LockID", description = "Lock token id ")
    @Size(max = 100, message = "The lockID must be less than {max} characters")
    private String lockID;

    /**
     * Owner's user id, capped at 100 characters.
     */
    @Caption(displayName = "LockOwner", description = "User id of the lock owner ")
    @Size(max = 100, message = "The lockOwner must be less than {max} characters")
    private String lockOwner;

    /** Seconds the lock lasts. */
    @Caption(displayName = "LockTimeout", description = "Lock timeout in seconds ")
    private long lockTimeout;

    /**
     * With lockTimeout this gives the lock's span; null until set.
     */
    @Caption(displayName = "IssueDate", description = "Date the lock was issued ")
    private DateTime issueDate;

    /**
     * Owning side of the lock relation; DMSDocument.documentLock maps to this field by its name.
     */
    @ManyToOne
    @Caption(displayName = "document", description = "Locks held on the document ")
    private DMSDocument document;

    /**
     * Marked Transient so it is not taken as a stored attribute.
     */
    @Transient
    static final long serialVersionUID = -2390577016523907118L;

    /**
     * Clears the references; lockTimeout keeps its Java default of 0.
     */
    public DMSDocumentLock() {
        super();
        this.lockID = null;
        this.lockOwner = null;
        this.issueDate = null;
        this.document = null;
    }

    public String getLockID() {
        return this.lockID;
    }

    public void setLockID(String lockID) {
        this.lockID = lockID;
    }

    public String getLockOwner() {
        return this.lockOwner;
    }

    public void setLockOwner(String lockOwner) {
        this.lockOwner = lockOwner;
    }

    public long getLockTimeout() {
        return this.lockTimeout;
    }

    public void setLockTimeout(long lockTimeout) {
        this.lockTimeout = lockTimeout;
    }

    public DateTime getIssueDate() {
        return this.issueDate;
    }

    public void setIssueDate(DateTime issueDate) {
        this.issueDate = issueDate;
    }

    /**
     * The relation reference is looked up by the field name, so "document" must match the field.
     */
    @Deprecated
    public Rel<DMSDocument> getDocument() {
        return RelRef.create(this, "document");
    }

    /**
     * Returns the referenced document itself, or null when none is set.
     */
    public DMSDocument getDocumentItem() {
        return this.document;
    }

    public void setDocument(DMSDocument document) {
        this.document = document;
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
