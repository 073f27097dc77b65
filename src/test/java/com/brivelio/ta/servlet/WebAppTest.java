/*
 * Runs HTTP requests from the JDK client against the embedded Jetty. They check the filters'
 * answer to an anonymous AJAX call, the timing servlet's counter, and WebDAV PUT, GET, PROPFIND,
 * LOCK and UNLOCK on one document. The server is a static field that startWebApp starts once,
 * while the database rows are reset on every call. stopWebApp stops the server after the suite.
 * send and request build each call with BASIC credentials, using the same fixed password for both
 * users.
 */
package com.brivelio.ta.servlet;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.security.Password;
import org.eclipse.jetty.webapp.WebAppContext;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The web app of src/main/webapp in an embedded Jetty: its listener starts TA (unless the suite has already) with
 * the test configuration (test.properties), and requests go through its filters and servlets. Users webtest and
 * webtest2 log on to the container (BASIC, realm TA); the fixture enters them in TA and adds one DMS document.
 */
public class WebAppTest {

    private static final String DOC = "/ta/webdocs/notes-1201-900301.txt";
    /**
     * DAV lockinfo asking for an exclusive write lock; both users send the same body.
     */
    private static final String LOCK_BODY = "<?xml version=\"1.0\"?><D:lockinfo xmlns:D=\"DAV:\"><D:lockscope>"
            + "<D:exclusive/></D:lockscope><D:locktype><D:write/></D:locktype></D:lockinfo>";

    private static Server server;
    /**
     * Pinned to HTTP/1.1 so the client does not try a protocol upgrade on the plain connection.
     */
    private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    @BeforeClass
    public void startWebApp() throws Exception {
        // The fixture runs before the server check, so every call starts from fresh rows even when
        // Jetty is already up.
        fixture("INSERT INTO TOSUSER (C, I, FLAGS, USERID, UPPERNAME, NAME, USERENABLED, ACCOUNTSTATUS) VALUES"
                + " (1000, 900301, 'PE', 'webtest', 'WEBTEST', 'webtest', 1, 32032001),"
                + " (1000, 900302, 'PE', 'webtest2', 'WEBTEST2', 'webtest2', 1, 32032001)",
                "INSERT INTO TDMSDOCUMENT (C, I, FLAGS, FILENAME, TYPE, INTHIRDPARTYD, CREATIONDATE, LASTUPDATEDATE)"
                + " VALUES (1201, 900301, 'PE', 'notes.txt', 33920000, 0, NOW(), NOW())");
        // server is static, so a later call reuses the running Jetty instead of binding another
        // one.
        if (server != null) {
            return;
        }
        UserStore users = new UserStore();
        // Container users with role user; their names match the USERID values inserted above.
        users.addUser("webtest", new Password("pw"), new String[] {"user"});
        users.addUser("webtest2", new Password("pw"), new String[] {"user"});
        HashLoginService realm = new HashLoginService("TA");
        realm.setUserStore(users);
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/ta");
        // Parent-first class loading makes the web app share the test's classes and static state,
        // which is how timingServletCountsClientResponse can read TaServlet's counter.
        webApp.setParentLoaderPriority(true);
        webApp.getSecurityHandler().setLoginService(realm);
        // Port 0 lets the system pick a free port; request() resolves paths against
        // server.getURI(), so it picks up that port.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(webApp);
        server.start();
    }

    /** Stopping the web app terminates TA (contextDestroyed), so it runs once the suite is done. */
    @AfterSuite(alwaysRun = true)
    public void stopWebApp() throws Exception {
        // null when startWebApp never got that far.
        if (server != null) {
            server.stop();
        }
        // With no statements the fixture only deletes, leaving the database without the test rows.
        fixture();
    }

    /** Removes the fixture's rows, then runs the given statements. */
    private static void fixture(String... inserts) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/ta", "ta", "ta");
                Statement s = c.createStatement()) {
            s.executeUpdate("DELETE FROM TOSUSER WHERE I IN (900301, 900302)");
            // Lock rows are removed before the document row, so a lock left behind by a failed
            // lock test is cleared too.
            s.executeUpdate("DELETE FROM TDMSDOCUMENTLOCK WHERE I_DMSDOC_DOCUMENTLOCK = 900301");
            s.executeUpdate("DELETE FROM TDMSDOCUMENT WHERE I = 900301");
            for (String insert : inserts) {
                s.executeUpdate(insert);
            }
        }
    }

    @Test
    public void filtersRefuseRequestWithoutUser() throws Exception {
        // A null user sends no Authorization header; the filter still answers 200, with a
        // reference to the authentication error page instead of a 401.
        HttpResponse<String> response = send(null, "GET", "/ta/ajax?requestType=calcClientsideTimeRequest", null);
        assertEquals(response.statusCode(), HttpServletResponse.SC_OK);
        assertEquals(response.headers().firstValue("Pragma").orElse(null), "no-cache");
        assertTrue(response.body().contains("/BrivelioAuthenticationError.jsp?errorid=1000&errormessage=getUserPrincipal"),
                response.body());
    }

    @Test
    public void timingServletCountsClientResponse() throws Exception {
        // The counter is static, so the check of exactly one more holds only if no other request
        // is counted meanwhile.
        long before = TaServlet.getWebRequestsCumlativeClientResponseTotal();
        HttpResponse<String> response = send("webtest", "GET", "/ta/ajax?requestType=calcClientsideTimeRequest"
                + "&thePageUri=/ta/page&serverProcessingExecuteTime=5&serverProcessingFinishTime="
                + System.currentTimeMillis() + "&requestMethod=GET&TaContextName=none&requestCorrelationID=1", null);
        assertEquals(response.statusCode(), HttpServletResponse.SC_OK);
        assertEquals(response.headers().firstValue("Cache-Control").orElse(null),
                "no-cache, no-store, must-revalidate, max-age=0");
        assertEquals(response.body(), "");
        assertEquals(TaServlet.getWebRequestsCumlativeClientResponseTotal(), before + 1);
    }

    @Test
    public void webdavServesDocument() throws Exception {
        assertEquals(send("webtest", "PUT", DOC, "first draft").statusCode(), HttpServletResponse.SC_NO_CONTENT);
        HttpResponse<String> get = send("webtest", "GET", DOC, null);
        assertEquals(get.statusCode(), HttpServletResponse.SC_OK);
        assertEquals(get.body(), "first draft");
        assertTrue(get.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));

        HttpResponse<String> list = send("webtest", "PROPFIND", "/ta/webdocs/", null);
        // 207 is the WebDAV Multi-Status answer to PROPFIND.
        assertEquals(list.statusCode(), 207);
        assertTrue(list.body().contains("<D:href>" + DOC + "</D:href>"), list.body());
        // Unlike /ta/ajax above, the WebDAV path answers 401 without credentials.
        assertEquals(send(null, "PROPFIND", "/ta/webdocs/", null).statusCode(), HttpServletResponse.SC_UNAUTHORIZED);
        // An instance number with no document row gives 404.
        assertEquals(send("webtest", "GET", "/ta/webdocs/notes-1201-999999.txt", null).statusCode(), HttpServletResponse.SC_NOT_FOUND);
    }

    /** A lock keeps other users from locking and writing the document until its owner unlocks it. */
    @Test
    public void webdavLockHoldsOffOtherUser() throws Exception {
        HttpResponse<String> lock = send("webtest", "LOCK", DOC, LOCK_BODY);
        assertEquals(lock.statusCode(), HttpServletResponse.SC_OK);
        // The token comes in angle brackets and is sent back unchanged in UNLOCK below.
        String token = lock.headers().firstValue("Lock-Token").orElse("");
        assertTrue(token.startsWith("<opaquelocktoken:"), token);

        // While webtest holds the lock, webtest2 can neither lock nor write.
        assertEquals(send("webtest2", "LOCK", DOC, LOCK_BODY).statusCode(), HttpServletResponse.SC_FORBIDDEN);
        assertEquals(send("webtest2", "PUT", DOC, "overwrite").statusCode(), HttpServletResponse.SC_FORBIDDEN);
        // The owner writes without sending the token back.
        assertEquals(send("webtest", "PUT", DOC, "second draft").statusCode(), HttpServletResponse.SC_NO_CONTENT);

        // Built by hand because send() cannot add the Lock-Token header.
        HttpRequest unlock = request("webtest", DOC).header("Lock-Token", token)
                .method("UNLOCK", HttpRequest.BodyPublishers.noBody()).build();
        assertEquals(client.send(unlock, HttpResponse.BodyHandlers.ofString()).statusCode(), HttpServletResponse.SC_NO_CONTENT);
        assertEquals(send("webtest", "GET", DOC, null).body(), "second draft");
        // Once unlocked, the other user can write again.
        assertEquals(send("webtest2", "PUT", DOC, "third draft").statusCode(), HttpServletResponse.SC_NO_CONTENT);
    }

    private HttpResponse<String> send(String user, String method, String path, String body) throws Exception {
        // A null body becomes an empty body, so GET, PROPFIND and LOCK share one path.
        HttpRequest.Builder builder = request(user, path).method(method, body == null
                ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpRequest.Builder request(String user, String path) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(server.getURI().resolve(path).toString()));
        if (user != null) {
            // BASIC credentials: Base64 of user:password in UTF-8.
            builder.header("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":pw").getBytes(StandardCharsets.UTF_8)));
        }
        return builder;
    }
}
