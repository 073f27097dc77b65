/*
 * Turns a WebDAV request URL into a resource, or null when there is none. A document URL becomes a
 * file resource on the document it names. The context root becomes a directory resource listing
 * documents. Both branches keep only documents that WebDAVHelper.accessibleViaWebDAV accepts, and
 * both get their DMS plug-in from dmsFor, which creates a new instance by reflection on each call.
 */
package com.brivelio.integration.dms.webdav.resources;

import com.bradmcevoy.http.MiltonServlet;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.dms.DMSDocument;
import com.brivelio.ta.dms.config.DMSConfigManager;
import com.brivelio.ta.dms.external.DMS;
import com.brivelio.ta.dms.external.DMSException;
import com.brivelio.ta.dms.webdav.helpers.WebDAVHelper;
import com.brivelio.ta.dms.webdav.resources.WebDAVDirectoryResource;
import com.brivelio.ta.dms.webdav.resources.WebDAVFileResource;
import com.brivelio.ta.dms.webdav.resources.WebDAVResource;
import com.brivelio.ta.dms.webdav.resources.WebDAVResourceFactory;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.resources.NoSuchPersistentObjectCheckedException;
import com.brivelio.ta.util.LocalizedMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Resources of the WebDAV context root, named by DocumentManagementSystem/WebDAV_Resource_Factory_Impl:
 * the root folder lists the DMSDocuments (at most WebDAV_WebFolder_Max_Number_Documents), and
 * &lt;root&gt;/&lt;prefix&gt;-&lt;class id&gt;-&lt;index id&gt;.&lt;ext&gt; is that document, served by the
 * BRIVELIO DMS plug-in, or by the third party one for a document held there. Other URLs are not found.
 */
public class WebDAVResourceFactoryImpl extends WebDAVResourceFactory {

    private static final Logger LOGGER = Logger.getLogger(WebDAVResourceFactoryImpl.class);

    /**
     * Message key for the DMSException raised when the configured plug-in class cannot be
     * instantiated; the class name is its argument.
     */
    private static final String DMS_EX_CREATE_DMS_FAILED = "DMS_EX_CREATE_DMS_FAILED";

    public WebDAVResource getWebDAVResource(String host, String url) {
        // WebDAVHelper classifies the URL. DOC and DOC_AS_PDF share one branch and differ only in
        // the PDF flag passed to the resource.
        WebDAVHelper.QueryType queryType = WebDAVHelper.getQueryType(url);
        switch (queryType) {
            case DOC:
            case DOC_AS_PDF:
                Oid oid = WebDAVHelper.getDocumentOid(url);
                DMSDocument document;
                try {
                    // A document that is no longer stored gives null, just as an unknown URL does,
                    // rather than an error.
                    document = Factory.read(oid);
                } catch (NoSuchPersistentObjectCheckedException e) {
                    return null;
                }
                if (!WebDAVHelper.accessibleViaWebDAV(document)) {
                    return null;
                }
                String name = url.substring(url.lastIndexOf('/') + 1);
                // The prefix is everything in the last path segment before the last separator,
                // class id, separator, index id sequence. For example, with "-" as the separator,
                // ".../Report-12-345.docx" gives the name "Report-12-345.docx" and the prefix
                // "Report".
                String prefix = name.substring(0, name.lastIndexOf(WebDAVHelper.WEBDAV_FILENAME_SEP + oid.getClassId()
                        + WebDAVHelper.WEBDAV_FILENAME_SEP + oid.getIndexId()));
                return new WebDAVFileResource(document, dmsFor(document),
                        queryType == WebDAVHelper.QueryType.DOC_AS_PDF, prefix);
            case PARENT_FOLDER:
                // The root path joins the servlet context path and the configured root, for
                // example "/app" and "/webdav" give "/app/webdav".
                String root = MiltonServlet.request().getContextPath()
                        + DMSConfigManager.getInstance().getWebDAVContextRoot();
                // Spaces are encoded so URI.create accepts the URL. Trailing slashes are dropped
                // before the path is compared, so "/app/webdav/" matches the root, while any
                // deeper folder gives null.
                if (!URI.create(url.replace(" ", "%20")).getPath().replaceAll("/+$", "").equals(root)) {
                    return null;
                }
                List<WebDAVFileResource> children = new ArrayList<WebDAVFileResource>();
                // Every DMSDocument is queried. The cap is checked inside the loop, so once the
                // children reach it the remaining documents are still iterated but skipped.
                for (DMSDocument document2 : QueryHelper.execute(QueryHelper.create(DMSDocument.class, "d"))) {
                    if (children.size() < DMSConfigManager.getInstance().getWebDAVwebfolderMaxNumberDocuments()
                            && WebDAVHelper.accessibleViaWebDAV(document2)) {
                        String fileName = document2.getFileName();
                        // Cuts the extension at the last dot, so "report.v2.pdf" gives
                        // "report.v2". A name with no dot is used whole before it is escaped.
                        String base = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
                        children.add(new WebDAVFileResource(document2, dmsFor(document2),
                                WebDAVHelper.escapeBadCharacters(base, false)));
                    }
                }
                // The folder takes the last segment of the root path as its name, for example
                // "webdav" for "/app/webdav".
                return new WebDAVDirectoryResource(children, root.substring(root.lastIndexOf('/') + 1));
            default:
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("getWebDAVResource(): no resource for " + url);
                }
                return null;
        }
    }

    /** The DMS plug-in holding the document, as configured. */
    private static DMS dmsFor(DMSDocument document) {
        DMSConfigManager config = DMSConfigManager.getInstance();
        // Third party documents use the third party plug-in class; every other document uses the
        // BRIVELIO class.
        String className = document.isInThirdPartyDMS()
                ? config.getPluginImplThirdPartyDMSClassname() : config.getPluginImplBrivelioDMSClassname();
        try {
            // Needs a no-argument constructor. Any failure here, including a class that does not
            // implement DMS, is wrapped in a DMSException.
            return (DMS) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new DMSException(e, new LocalizedMessage(DMS_EX_CREATE_DMS_FAILED, className));
        }
    }
}
