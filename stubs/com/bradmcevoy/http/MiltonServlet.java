// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

import com.bradmcevoy.http.http11.auth.BasicAuthHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The WebDAV servlet: hands each request to its HttpManager, keeping the request and response bound to the
 * thread meanwhile (request(), response()). Init parameters: resourceFactoryClass, authHandlerClasses
 * (comma-separated); a subclass may call init(String, String, List) itself instead.
 */
public class MiltonServlet implements Servlet {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
    private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<>();

    protected HttpManager httpManager;

    private ServletConfig config;

    public static HttpServletRequest request() {
        return REQUEST.get();
    }

    public static HttpServletResponse response() {
        return RESPONSE.get();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        this.config = config;
        String handlers = config.getInitParameter("authHandlerClasses");
        init(config.getInitParameter("resourceFactoryClass"), null,
                handlers == null ? new ArrayList<>() : Arrays.asList(handlers.trim().split("\\s*,\\s*")));
        httpManager.init(new ApplicationConfig(config), httpManager);
    }

    /**
     * Builds the HttpManager from class names: the resource factory and the authentication handlers (each a
     * BasicAuthHandler with a public no-arg constructor). The second parameter is unused (callers pass null).
     */
    protected void init(String resourceFactoryClassName, String notUsed, List<String> authHandlerClassNames)
            throws ServletException {
        try {
            ResourceFactory factory = (ResourceFactory) Class.forName(resourceFactoryClassName)
                    .getDeclaredConstructor().newInstance();
            List<BasicAuthHandler> handlers = new ArrayList<>();
            for (String name : authHandlerClassNames) {
                handlers.add((BasicAuthHandler) Class.forName(name).getDeclaredConstructor().newInstance());
            }
            httpManager = new HttpManager(factory, handlers);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ServletException("Cannot set up WebDAV with resource factory " + resourceFactoryClassName, e);
        }
    }

    @Override
    public ServletConfig getServletConfig() {
        return config;
    }

    @Override
    public String getServletInfo() {
        return "MiltonServlet";
    }

    @Override
    public void service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
        if (!(req instanceof HttpServletRequest) || !(resp instanceof HttpServletResponse)) {
            throw new ServletException("WebDAV needs an HTTP request");
        }
        REQUEST.set((HttpServletRequest) req);
        RESPONSE.set((HttpServletResponse) resp);
        try {
            httpManager.process((HttpServletRequest) req, (HttpServletResponse) resp);
        } finally {
            REQUEST.remove();
            RESPONSE.remove();
        }
    }

    @Override
    public void destroy() {
    }
}
