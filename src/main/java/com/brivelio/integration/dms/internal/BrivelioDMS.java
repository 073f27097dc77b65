/*
 * Keeps document content as plain files under a configured directory and manages each document's
 * locks as stored DMSDocumentLock records. get, update and hasAccess each resolve the file through
 * contentFile, which uses only the document's Oid. lock, unlock and getCurrentLock all read the
 * stored locks through locks() and judge their age with isExpired. lock and unlock make their
 * changes between createStandalone and commitStandalone. The supports methods that return false
 * pair with methods that throw UnsupportedOperationException.
 */
package com.brivelio.integration.dms.internal;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.dms.DMSDocument;
import com.brivelio.ta.dms.DMSDocumentLock;
import com.brivelio.ta.dms.config.DMSConfigManager;
import com.brivelio.ta.dms.external.DMS;
import com.brivelio.ta.dms.external.DMSException;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LocalizedMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * The BRIVELIO DMS on the file system: the content of a DMSDocument is the file
 * &lt;Brivelio_DMS_Storage_Location&gt;/&lt;class id&gt;-&lt;index id&gt;, and its WebDAV locks are
 * DMSDocumentLock records of the document, each lasting LockTimeout_Brivelio_DMS seconds.
 * Named by DocumentManagementSystem/Plugin_Impl_Brivelio_DMS.
 */
public class BrivelioDMS implements DMS {

    /**
     * Used only by update, to record where content was written and by whom.
     */
    private static final Logger LOGGER = Logger.getLogger(BrivelioDMS.class);

    private static final String DMS_NAME = "BRIVELIO";
    /**
     * Message key for the DMSException raised when the content file cannot be read or written; the
     * document's Oid is its argument.
     */
    private static final String DMS_EX_STORAGE_FAILED = "DMS_EX_STORAGE_FAILED";

    public boolean supportsGetDMSName() {
        return true;
    }

    public String getDMSName() {
        return DMS_NAME;
    }

    public boolean supportsAdd() {
        return false;
    }

    public String add(DMSDocument dmsDoc, String currentUser) {
        throw new UnsupportedOperationException("add");
    }

    public boolean supportsDelete() {
        return false;
    }

    public void delete(DMSDocument dmsDoc, String currentUser) {
        throw new UnsupportedOperationException("delete");
    }

    public boolean supportsHasAccess() {
        return true;
    }

    /** Any user may read a stored document; who may see it at all is the DMSSecurityManager's rule. */
    public boolean hasAccess(DMSDocument dmsDoc, String currentUser) {
        // Depends only on the content file: the result is true when it exists as a regular file,
        // so a document with no stored content gives false for every user.
        return contentFile(dmsDoc).isFile();
    }

    public boolean supportsGet() {
        return true;
    }

    public InputStream get(DMSDocument dmsDoc, String currentUser) throws DMSException {
        try {
            // The caller owns the returned stream and must close it; a missing file raises an
            // IOException here, which becomes a DMSException.
            return Files.newInputStream(contentFile(dmsDoc).toPath());
        } catch (IOException e) {
            throw new DMSException(e, new LocalizedMessage(DMS_EX_STORAGE_FAILED, dmsDoc.getOid().toString()));
        }
    }

    public boolean supportsGetExternalDocumentURL() {
        return false;
    }

    public String getExternalDocumentURL(DMSDocument dmsDoc, String currentUser) {
        throw new UnsupportedOperationException("getExternalDocumentURL");
    }

    public boolean supportsConvertToPDF() {
        return false;
    }

    public void convertToPDF(DMSDocument dmsDoc, String currentUser, OutputStream outputStream) {
        throw new UnsupportedOperationException("convertToPDF");
    }

    public boolean supportsUpdate() {
        return true;
    }

    public void update(DMSDocument dmsDoc, InputStream updateStream, String currentUser) throws DMSException {
        File file = contentFile(dmsDoc);
        try {
            // Creates the storage directory on the first write, so update works before the
            // configured location exists; an existing directory is left as it is.
            Files.createDirectories(file.getParentFile().toPath());
            // REPLACE_EXISTING lets a second update of the same document overwrite the earlier
            // content instead of failing with FileAlreadyExistsException; the input stream is read
            // to its end but not closed here.
            Files.copy(updateStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new DMSException(e, new LocalizedMessage(DMS_EX_STORAGE_FAILED, dmsDoc.getOid().toString()));
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("update(): " + dmsDoc.getOid() + " stored in " + file + " by " + currentUser);
        }
    }

    public boolean supportsLocking() {
        return true;
    }

    /**
     * Takes the lock for the user, or renews the one the user holds. Returns null while another
     * user holds a live lock.
     */
    public DMSDocumentLock lock(DMSDocument dmsDoc, String currentUser) {
        DMSDocumentLock current = getCurrentLock(dmsDoc);
        // Owners are compared case-insensitively, so "USER1" and "user1" count as the same user;
        // another user's live lock returns null before any transaction is opened.
        if (current != null && !currentUser.equalsIgnoreCase(current.getLockOwner())) {
            return null;
        }
        TransactionManager.createStandalone();
        // Renewing the user's own live lock keeps its lock ID, owner and document; only the
        // timeout and issue date are reset below.
        DMSDocumentLock lock = current;
        if (lock == null) {
            lock = new DMSDocumentLock();
            lock.setLockID(UUID.randomUUID().toString());
            lock.setLockOwner(currentUser);
            lock.setDocument(dmsDoc);
        }
        // The timeout is read from the configuration on every lock and renewal. For example, a
        // timeout of 600 with an issue date of now keeps the lock live for the next 600 seconds,
        // as isExpired judges it.
        lock.setLockTimeout(DMSConfigManager.getInstance().getLockTimeoutBrivelioDMS());
        lock.setIssueDate(new DateTime());
        TransactionManager.commitStandalone();
        return lock;
    }

    /** Removes the user's locks on the document, and any that have run out. */
    public void unlock(DMSDocument dmsDoc, String currentUser) {
        TransactionManager.createStandalone();
        for (DMSDocumentLock lock : locks(dmsDoc)) {
            // Expired locks are deleted whoever owns them, so each unlock also sweeps stale
            // records; live locks of other users stay.
            if (currentUser.equalsIgnoreCase(lock.getLockOwner()) || isExpired(lock)) {
                lock.delete();
            }
        }
        TransactionManager.commitStandalone();
    }

    /** The live lock on the document, or null. */
    public DMSDocumentLock getCurrentLock(DMSDocument dmsDoc) {
        // Returns the first unexpired lock in query order. lock() creates a new record only when
        // this finds none.
        for (DMSDocumentLock lock : locks(dmsDoc)) {
            if (!isExpired(lock)) {
                return lock;
            }
        }
        return null;
    }

    public boolean supportsUpdateDocumentProperties() {
        return false;
    }

    public void updateDocumentProperties(String currentUser, DMSDocument dmsDoc) {
        throw new UnsupportedOperationException("updateDocumentProperties");
    }

    /** The document's locks as stored now (those already in memory are read again). */
    static List<DMSDocumentLock> locks(DMSDocument dmsDoc) {
        Query<DMSDocumentLock> query = QueryHelper.create(dmsDoc, "l", "documentLock");
        // Because stored state replaces the cached state, isExpired judges the stored issue dates,
        // and locks deleted elsewhere do not appear.
        query.setOverwriteExistingObjects(true);
        return QueryHelper.execute(query);
    }

    static boolean isExpired(DMSDocumentLock lock) {
        // A lock with no issue date counts as expired. Multiplying by 1000L does the sum in long
        // arithmetic. Example: issued at 1,000,000 ms with a timeout of 600, the lock expires once
        // the clock passes 1,600,000 ms.
        return lock.getIssueDate() == null
                || lock.getIssueDate().getTime().getTime() + lock.getLockTimeout() * 1000L < System.currentTimeMillis();
    }

    private static File contentFile(DMSDocument dmsDoc) {
        // The name depends only on the Oid, so a document always maps to the same file. For
        // example, class id 12 and index id 345 give "12-345" in the storage location.
        Oid oid = dmsDoc.getOid();
        return new File(DMSConfigManager.getInstance().getBrivelioDMSStorageLocation(),
                oid.getClassId() + "-" + oid.getIndexId());
    }
}
