// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.NotAuthorizedException;
import com.bradmcevoy.http.http11.auth.BasicAuthHandler;
import com.bradmcevoy.http.webdav.PropPatchHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves WebDAV (class 1 and 2) for the resources of a ResourceFactory: OPTIONS, GET, HEAD, PUT, PROPFIND
 * (depth 0 and 1), PROPPATCH, LOCK (new and refresh) and UNLOCK.
 */
public class HttpManager {

    private static final String ALLOW = "OPTIONS, GET, HEAD, PUT, PROPFIND, PROPPATCH, LOCK, UNLOCK";
    private static final String TOKEN_PREFIX = "opaquelocktoken:";
    private static final String XML_TYPE = "application/xml; charset=utf-8";
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ISO_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final ResourceFactory resourceFactory;
    private final List<BasicAuthHandler> authHandlers;
    private ApplicationConfig config;

    public HttpManager(ResourceFactory resourceFactory, List<BasicAuthHandler> authHandlers) {
        this.resourceFactory = resourceFactory;
        this.authHandlers = authHandlers;
    }

    /** Takes the servlet's configuration; the manager argument is the one being set up. */
    public void init(ApplicationConfig config, HttpManager manager) {
        this.config = config;
    }

    public ApplicationConfig getApplicationConfig() {
        return config;
    }

    public ResourceFactory getResourceFactory() {
        return resourceFactory;
    }

    /** Answers one request. Exceptions thrown by resources are passed on to the caller. */
    public void process(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Request.Method method;
        try {
            method = Request.Method.valueOf(req.getMethod());
        } catch (IllegalArgumentException e) {
            resp.setHeader("Allow", ALLOW);
            resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        if (method == Request.Method.OPTIONS) {
            resp.setHeader("DAV", "1,2");
            resp.setHeader("MS-Author-Via", "DAV");
            resp.setHeader("Allow", ALLOW);
            resp.setContentLength(0);
            return;
        }
        String host = req.getHeader("Host") != null ? req.getHeader("Host") : req.getServerName();
        String url = URLDecoder.decode(req.getRequestURL().toString().replace("+", "%2B"), StandardCharsets.UTF_8);
        Resource r = resourceFactory.getResource(host, url);
        if (r == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Request request = new Request(req, method);
        Auth auth = null;
        BasicAuthHandler challenger = null;
        for (BasicAuthHandler h : authHandlers) {
            if (h.isCompatible(r)) {
                challenger = challenger == null ? h : challenger;
                auth = auth == null ? h.authenticate(r, req) : auth;
            }
        }
        if (!r.authorise(request, method, auth)) {
            refuse(resp, r, auth, challenger);
            return;
        }
        String redirect = r.checkRedirect(request);
        if (redirect != null) {
            resp.sendRedirect(redirect);
            return;
        }
        switch (method) {
            case GET:
            case HEAD:
                if (!(r instanceof GetableResource)) {
                    break;
                }
                try {
                    get(req, resp, (GetableResource) r, auth, method == Request.Method.GET);
                } catch (NotAuthorizedException e) {
                    refuse(resp, r, auth, challenger);
                }
                return;
            case PUT:
                if (!(r instanceof ReplaceableResource)) {
                    break;
                }
                long length = req.getContentLengthLong();
                ((ReplaceableResource) r).replaceContent(req.getInputStream(), length < 0 ? null : length);
                resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
            case PROPFIND:
                propFind(req, resp, r);
                return;
            case PROPPATCH:
                if (!(r instanceof PropPatchableResource)) {
                    break;
                }
                propPatch(req, resp, (PropPatchableResource) r);
                return;
            case LOCK:
                if (!(r instanceof LockableResource)) {
                    break;
                }
                lock(req, resp, (LockableResource) r);
                return;
            case UNLOCK:
                if (!(r instanceof LockableResource)) {
                    break;
                }
                ((LockableResource) r).unlock(tokenOf(req.getHeader("Lock-Token")));
                resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
                return;
            default:
        }
        // In this stub DELETE, MKCOL, MOVE, COPY and POST always end in 405, here or in the
        // unknown-method branch, whereas milton's own HttpManager passes them to its handlers.
        resp.setHeader("Allow", ALLOW);
        resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    /** 401 with a challenge when a handler could authenticate and the request had no accepted credentials, else 403. */
    private static void refuse(HttpServletResponse resp, Resource r, Auth auth, BasicAuthHandler challenger)
            throws IOException {
        if (auth == null && challenger != null) {
            resp.setHeader("WWW-Authenticate", challenger.getChallenge(r));
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        } else {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
    }

    private static void get(HttpServletRequest req, HttpServletResponse resp, GetableResource r, Auth auth,
            boolean withBody) throws IOException, NotAuthorizedException {
        String contentType = r.getContentType(req.getHeader("Accept"));
        if (contentType != null) {
            resp.setContentType(contentType);
        }
        Long length = r.getContentLength();
        if (length != null) {
            resp.setContentLengthLong(length);
        }
        Date modified = r.getModifiedDate();
        if (modified != null) {
            resp.setDateHeader("Last-Modified", modified.getTime());
        }
        Long maxAge = r.getMaxAgeSeconds(auth);
        if (maxAge != null && maxAge > 0) {
            resp.setHeader("Cache-Control", "max-age=" + maxAge);
        }
        if (withBody) {
            Map<String, String> params = new LinkedHashMap<>();
            req.getParameterMap().forEach((k, v) -> params.put(k, v.length > 0 ? v[0] : null));
            // Range is always null here, so a Range header is ignored and the whole content is
            // sent, while milton's GET handling answers a Range request with 206 and only the part
            // asked for.
            r.sendContent(resp.getOutputStream(), null, params, contentType);
        }
    }

    private static void propFind(HttpServletRequest req, HttpServletResponse resp, Resource r) throws IOException {
        byte[] body = req.getInputStream().readAllBytes();
        List<QName> wanted = null; // null: all properties (allprop, propname or no body)
        if (body.length > 0) {
            Element root = readXml(body);
            if (root == null) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "prop".equals(n.getLocalName())) {
                    wanted = new ArrayList<>();
                    for (Node p = n.getFirstChild(); p != null; p = p.getNextSibling()) {
                        if (p instanceof Element) {
                            wanted.add(new QName(p.getNamespaceURI(), p.getLocalName()));
                        }
                    }
                }
            }
        }
        String href = req.getRequestURI();
        if (r instanceof CollectionResource && !href.endsWith("/")) {
            href += "/";
        }
        resp.setStatus(207);
        resp.setContentType(XML_TYPE);
        XmlWriter w = new XmlWriter(resp.getOutputStream());
        w.writeXMLHeader();
        w.begin("D:multistatus").writeAtt("xmlns:D", "DAV:").open();
        writeResponse(w, r, href, wanted);
        // Depth 0 lists the resource alone; 1 and infinity list a collection's children too
        if (!"0".equals(req.getHeader("Depth")) && r instanceof CollectionResource) {
            for (Resource child : ((CollectionResource) r).getChildren()) {
                String name = URLEncoder.encode(child.getName(), StandardCharsets.UTF_8).replace("+", "%20");
                writeResponse(w, child, href + name + (child instanceof CollectionResource ? "/" : ""), wanted);
            }
        }
        w.close("D:multistatus");
        w.flush();
    }

    private static void writeResponse(XmlWriter w, Resource r, String href, List<QName> wanted) {
        Map<String, Consumer<XmlWriter>> props = liveProperties(r);
        Map<String, Consumer<XmlWriter>> found = wanted == null ? props : new LinkedHashMap<>();
        List<QName> missing = new ArrayList<>();
        if (wanted != null) {
            for (QName q : wanted) {
                Consumer<XmlWriter> value = "DAV:".equals(q.getNamespaceURI()) ? props.get(q.getLocalPart()) : null;
                if (value != null) {
                    found.put(q.getLocalPart(), value);
                } else {
                    missing.add(q);
                }
            }
        }
        w.open("D:response");
        w.open("D:href");
        w.writeText(href);
        w.close("D:href");
        if (!found.isEmpty()) {
            w.open("D:propstat");
            w.open("D:prop");
            found.forEach((name, value) -> {
                w.open("D:" + name);
                value.accept(w);
                w.close("D:" + name);
            });
            w.close("D:prop");
            status(w, "200 OK");
        }
        if (!missing.isEmpty()) {
            w.open("D:propstat");
            w.open("D:prop");
            missing.forEach(q -> emptyElement(w, q));
            w.close("D:prop");
            status(w, "404 Not Found");
        }
        w.close("D:response");
    }

    /** The DAV: properties the resource has, by local name; each writes its own value. */
    private static Map<String, Consumer<XmlWriter>> liveProperties(Resource r) {
        Map<String, Consumer<XmlWriter>> p = new LinkedHashMap<>();
        String name = r.getName();
        p.put("displayname", x -> x.writeText(name));
        p.put("resourcetype", x -> {
            if (r instanceof CollectionResource) {
                x.begin("D:collection").close();
            }
        });
        Date created = r instanceof PropFindableResource ? ((PropFindableResource) r).getCreateDate() : null;
        if (created != null) {
            p.put("creationdate", x -> x.writeText(ISO_DATE.format(created.toInstant())));
        }
        Date modified = r.getModifiedDate();
        if (modified != null) {
            p.put("getlastmodified", x -> x.writeText(HTTP_DATE.format(modified.toInstant())));
        }
        if (r instanceof GetableResource) {
            String type = ((GetableResource) r).getContentType(null);
            if (type != null) {
                p.put("getcontenttype", x -> x.writeText(type));
            }
            Long length = ((GetableResource) r).getContentLength();
            if (length != null) {
                p.put("getcontentlength", x -> x.writeText(length.toString()));
            }
        }
        String id = r.getUniqueId();
        if (id != null) {
            p.put("getetag", x -> x.writeText("\"" + id + "\""));
        }
        if (r instanceof LockableResource) {
            p.put("supportedlock", x -> {
                x.open("D:lockentry");
                x.open("D:lockscope");
                x.begin("D:exclusive").close();
                x.close("D:lockscope");
                x.open("D:locktype");
                x.begin("D:write").close();
                x.close("D:locktype");
                x.close("D:lockentry");
            });
            p.put("lockdiscovery", x -> {
                LockToken token = ((LockableResource) r).getCurrentLock();
                if (token != null) {
                    activeLock(x, token);
                }
            });
        }
        return p;
    }

    private static void activeLock(XmlWriter x, LockToken t) {
        LockInfo info = t.info;
        x.open("D:activelock");
        x.open("D:locktype");
        x.begin("D:write").close();
        x.close("D:locktype");
        x.open("D:lockscope");
        x.begin(info != null && info.scope == LockInfo.LockScope.SHARED ? "D:shared" : "D:exclusive").close();
        x.close("D:lockscope");
        x.open("D:depth");
        x.writeText(info != null && info.depth == LockInfo.LockDepth.INFINITY ? "infinity" : "0");
        x.close("D:depth");
        if (info != null && info.owner != null) {
            x.open("D:owner");
            x.writeText(info.owner);
            x.close("D:owner");
        }
        x.open("D:timeout");
        x.writeText(t.timeout == null ? "Infinite" : t.timeout.toString());
        x.close("D:timeout");
        x.open("D:locktoken");
        x.open("D:href");
        x.writeText(TOKEN_PREFIX + t.tokenId);
        x.close("D:href");
        x.close("D:locktoken");
        x.close("D:activelock");
    }

    private static void propPatch(HttpServletRequest req, HttpServletResponse resp, PropPatchableResource r)
            throws IOException {
        Element root = readXml(req.getInputStream().readAllBytes());
        if (root == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        PropPatchHandler.Fields fields = PropPatchHandler.parse(root);
        r.setProperties(fields);
        resp.setStatus(207);
        resp.setContentType(XML_TYPE);
        XmlWriter w = new XmlWriter(resp.getOutputStream());
        w.writeXMLHeader();
        w.begin("D:multistatus").writeAtt("xmlns:D", "DAV:").open();
        w.open("D:response");
        w.open("D:href");
        w.writeText(req.getRequestURI());
        w.close("D:href");
        w.open("D:propstat");
        w.open("D:prop");
        fields.setFields.forEach(f -> emptyElement(w, f.name));
        fields.removeFields.forEach(f -> emptyElement(w, f.name));
        w.close("D:prop");
        status(w, "200 OK");
        w.close("D:response");
        w.close("D:multistatus");
        w.flush();
    }

    /** LOCK with a lockinfo body takes a new lock; LOCK without a body refreshes the lock named in the If header. */
    private static void lock(HttpServletRequest req, HttpServletResponse resp, LockableResource r) throws IOException {
        byte[] body = req.getInputStream().readAllBytes();
        boolean refresh = body.length == 0;
        LockResult result;
        if (refresh) {
            result = r.refreshLock(tokenOf(req.getHeader("If")));
        } else {
            Element root = readXml(body);
            if (root == null) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            Node owner = root.getElementsByTagNameNS("DAV:", "owner").item(0);
            LockInfo info = new LockInfo(
                    root.getElementsByTagNameNS("DAV:", "shared").getLength() > 0
                            ? LockInfo.LockScope.SHARED : LockInfo.LockScope.EXCLUSIVE,
                    LockInfo.LockType.WRITE, owner == null ? null : owner.getTextContent().trim(),
                    "0".equals(req.getHeader("Depth")) ? LockInfo.LockDepth.ZERO : LockInfo.LockDepth.INFINITY);
            result = r.lock(LockTimeout.parseTimeout(req.getHeader("Timeout")), info);
        }
        if (!result.isSuccessful()) {
            resp.sendError(result.getFailureReason().status.code);
            return;
        }
        LockToken token = result.getLockToken();
        if (!refresh) {
            resp.setHeader("Lock-Token", "<" + TOKEN_PREFIX + token.tokenId + ">");
        }
        resp.setContentType(XML_TYPE);
        XmlWriter w = new XmlWriter(resp.getOutputStream());
        w.writeXMLHeader();
        w.begin("D:prop").writeAtt("xmlns:D", "DAV:").open();
        w.open("D:lockdiscovery");
        activeLock(w, token);
        w.close("D:lockdiscovery");
        w.close("D:prop");
        w.flush();
    }

    /** The token id in a Lock-Token or If header: "<opaquelocktoken:ID>" or "(<opaquelocktoken:ID>)". */
    private static String tokenOf(String header) {
        if (header == null) {
            return null;
        }
        int i = header.indexOf(TOKEN_PREFIX);
        String t = i >= 0 ? header.substring(i + TOKEN_PREFIX.length()) : header.replace("(", "").replace("<", "");
        int end = t.indexOf('>');
        return (end >= 0 ? t.substring(0, end) : t).trim();
    }

    private static void status(XmlWriter w, String status) {
        w.open("D:status");
        w.writeText("HTTP/1.1 " + status);
        w.close("D:status");
        w.close("D:propstat");
    }

    private static void emptyElement(XmlWriter w, QName q) {
        if (q.getNamespaceURI().isEmpty()) {
            w.begin(q.getLocalPart()).close();
        } else {
            w.begin("R:" + q.getLocalPart()).writeAtt("xmlns:R", q.getNamespaceURI()).close();
        }
    }

    /** Parses a request body (no DTDs); null when it is not well-formed XML. */
    private static Element readXml(byte[] body) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // report by exception only, nothing on stderr
            return builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }
}
