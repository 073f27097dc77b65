/*
 * Extends the MX4J HTTP adaptor's XSLT processor so that unresolved requests ending in show.wsdl
 * or show.xsd are answered with the WSDL or schema of the service named by the serviceName request
 * variable. Any other name goes to the parent's not-found handling. The document is rendered into
 * memory before any status or header is written.
 */
package com.brivelio.ta.jmx;

import com.brivelio.ta.jmx.mbeans.Service2;
import com.brivelio.ta.jmx.mbeans.Services2Info;
import com.brivelio.ta.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import mx4j.tools.adaptor.http.HttpException;
import mx4j.tools.adaptor.http.HttpInputStream;
import mx4j.tools.adaptor.http.HttpOutputStream;
import mx4j.tools.adaptor.http.XSLTProcessor;

import org.apache.log4j.Logger;

/**
 * XSLT processor that also serves the WSDL and XSD documents of the services.
 */
public class Services2XSLTProcessor extends XSLTProcessor {


  private static final Logger  LOGGER = Logger.getLogger(LogUtils.loggerName(Services2XSLTProcessor.class.getName()));

  public Services2XSLTProcessor() {
    // Make sure mime types for xsd/wsdl are registered
    addMimeType(".xsd", "text/xml");
    addMimeType(".wsdl", "text/xml");
  }

  /**
   * Overridden to send the WSDL and XSD documents of a service.
   */
  @Override
  public String notFoundElement(String name, HttpOutputStream out, HttpInputStream in) throws IOException,
         HttpException {

      if (LOGGER.isInfoEnabled()) {
          LOGGER.info(">>notFoundElement(String path, HttpOutputStream out, HttpInputStream in)");
      }

      // only WSDL and XSD requests are handled here
      if (name.endsWith("show.wsdl") || name.endsWith("show.xsd")) {
          // If the lookup yields null, the call on service inside the try throws and is turned
          // into a 404.
          String serviceName = in.getVariable("serviceName");
          Service2 service = Services2Info.getService2(serviceName);

          try {
              // Buffering in memory means a rendering failure is caught before anything has been
              // sent, so the client gets a clean 404.
              ByteArrayOutputStream outArray = new ByteArrayOutputStream();
              BufferedOutputStream outBuffer = new BufferedOutputStream(outArray);
              // show.wsdl prints the WSDL; show.xsd prints the named schema when schemaName is
              // given, otherwise the whole schema.
              if (name.endsWith(".wsdl")) {
                  service.getService().printWSDL(outBuffer, null);
              } else {
                  String schemaName = in.getVariable("schemaName");
                  if (schemaName != null) {
                      service.getService().printXSD(outBuffer, schemaName);
                  } else {
                      service.getService().printSchema(outBuffer);
                  }
              }
              // Without this flush, bytes still held in the buffer would not reach outArray, and
              // the response could be cut short or empty.
              outBuffer.flush();
              out.setCode(HttpURLConnection.HTTP_OK);
              out.setHeader("Content-type", "text/xml");
              out.sendHeaders();
              outArray.writeTo(out);
              return null;
          } catch (Exception e) {
              throw new HttpException(HttpURLConnection.HTTP_NOT_FOUND, "file " + name + " not found");
          }
      }
      // Reached only for names not ending in show.wsdl or show.xsd.
      return super.notFoundElement(name, out, in);

  }

}
