/*
 * Presents a fixed list of WebDAV resources as one WebDAV collection named by directoryName. The
 * children are set at construction and returned unchanged. A GET is answered with an HTML table
 * built by sendContent, which walks the children and hands each row to
 * addDirectoryResourceToContent or addFileResourceToContent. Dates are the time of the call,
 * authorisation returns true, a child cannot be looked up by name, and property patches are only
 * logged.
 */
package com.brivelio.ta.dms.webdav.resources;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.XmlWriter;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
import com.bradmcevoy.http.webdav.PropPatchHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class WebDAVDirectoryResource extends WebDAVResource implements CollectionResource
{

  private static final Logger LOGGER = Logger.getLogger(WebDAVDirectoryResource.class);

  private static final String WEBDAV_DIRECTORY_CONTENTTYPE = "text/html";
  private static final String HTML = "html";
  private static final String BODY = "body";
  private static final String TABLE = "table";
  private static final String TR = "tr";
  private static final String TD = "td";
  private static final String HREF = "href";
  private static final String A = "a";
  private static final String FORWARD_SLASH = "/";
  private static final String EMPTY_STRING = "";
  
  /**
   * The list is held by reference, so getChildren and sendContent see any later changes the caller
   * makes to it.
   */
  private List<? extends WebDAVResource> resources;
  private String directoryName;
  
  public WebDAVDirectoryResource(List<? extends WebDAVResource> resources, String directoryName) 
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>WebDAVDirectoryResource(List<? extends WebDAVResource> resources = " + resources + ", String directoryName = " + directoryName + ")");
    }
    this.resources = resources;
    this.directoryName = directoryName;
  }
  
  @Override
  public List<? extends Resource> getChildren()
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<getChildren(), return = " + resources);
    }
    return resources;
  }

  @Override
  public String getContentType(String accepts)
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<getContentType(String accepts = " + accepts + "), return = " + WEBDAV_DIRECTORY_CONTENTTYPE);
    }
    return WEBDAV_DIRECTORY_CONTENTTYPE;
  }

  @Override
  public Date getCreateDate()
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>getCreateDate()");
    }
    
    // No date is stored, so each call returns the current time and two calls can give different
    // values.
    Date createDate = new Date();
    
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<getCreateDate(), return = " + createDate);
    }
    
    return createDate;
  }

  @Override
  public Date getModifiedDate()
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>getModifiedDate()");
    }
    
    Date modifiedDate = new Date();
    
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<getModifiedDate(), return = " + modifiedDate);
    }
    
    return modifiedDate;
  }

  @Override
  public String getName()
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<getName(), return = " + directoryName);
    }
    return directoryName;
  }

  @Override
  public boolean authorise(Request request, Request.Method method, Auth auth)
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>authorise(Request request = " + request + ", Method method = " + method + ", Auth auth =" + auth + ")");
    }
    // Returns true whatever the request, method or credentials.
    return Boolean.TRUE;
  }

  @Override
  public Resource child(String name)
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<child(String name = " + name + "), return = " + null);
    }
    // Callers must reach children through getChildren; a lookup by name throws.
    throw new UnsupportedOperationException("WebDAVDirectoryResource.child(String) should not be called- unexpected condition");
  }

  @Override
  public void sendContent(OutputStream out, Range range,
      Map<String, String> params, String contentType) throws IOException,
      NotAuthorizedException
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>sendContent(OutputStream out = " + out + ", Range range = " + range + ", Map<String, String> params = " + params + ", String contentType = " + contentType +")");
    }
    XmlWriter w = new XmlWriter(out);
    w.open(HTML);
    w.open(BODY);
    w.open(TABLE);

    // The table gets one row per child in list order, and an empty list yields an empty table.
    for (Resource r : getChildren()) { 
      // Nested collections get slash-wrapped link text and no date, and every other resource is
      // treated as a file.
      if (r instanceof WebDAVDirectoryResource) { 
        WebDAVDirectoryResource dirR = (WebDAVDirectoryResource)r; 
        addDirectoryResourceToContent(w, dirR, directoryName);
      }
      else { 
        addFileResourceToContent(w, r, directoryName);
      }
    }
    
    w.close(TABLE);
    w.close(BODY);
    w.close(HTML);
    w.flush();
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<sendContent( )");
    }
  }

  protected void addFileResourceToContent(XmlWriter w, Resource r, String parentDirName) {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>addFileResourceToContent(Resource = '"+ r.getName() +"','"+ parentDirName +"')");
    }
    w.open(TR);
    w.open(TD);
    // The href is the parent name, a slash, the child name and a slash, with only this directory's
    // own name prefixed rather than a full path: for directoryName docs and child a.txt the href
    // is docs/a.txt/ and the text is a.txt.
    w.begin(A).writeAtt(HREF, parentDirName + FORWARD_SLASH + r.getName() + FORWARD_SLASH).open().writeText(r.getName()).close();
    w.close(TD);
    // The second cell holds the date's toString text, and appending the empty string turns a null
    // date into the text null instead of throwing.
    w.begin(TD).open().writeText(r.getModifiedDate() + EMPTY_STRING).close();
    w.close(TR);
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<addFileResourceToContent( )");
    }
  }
  
  protected void addDirectoryResourceToContent(XmlWriter w, WebDAVDirectoryResource dirR, String parentDirName) {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>addDirectoryResourceToContent(DirResource = '"+ dirR.getName() +"','"+ parentDirName +"')");
    }
    w.open(TR);
    w.open(TD);
    // This uses the same href scheme as file rows, and the visible text for child sub in docs is
    // /sub/.
    w.begin(A).writeAtt(HREF, parentDirName + FORWARD_SLASH + dirR.getName() + FORWARD_SLASH).open().writeText(FORWARD_SLASH + dirR.getName() + FORWARD_SLASH).close();
    w.close(TD);
    // The empty cell keeps the date column aligned with the file rows.
    w.begin(TD).open().close();
    w.close(TR);
    if(LOGGER.isInfoEnabled()){
      LOGGER.info("<<addDirectoryResourceToContent( )");
    }
  }

  /**
   * Accepts a property patch without applying anything; only the log call runs.
   */
  @Override
  public void setProperties(PropPatchHandler.Fields props)
  {
    if(LOGGER.isInfoEnabled()){
      LOGGER.info(">>setProperties(Fields props =" + props + ")");
    }
  }

}
