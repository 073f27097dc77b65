/*
 * Contract for an external document management system, in which each operation on a DMSDocument is
 * paired with a supports flag so that an adapter can report which features it offers. Most
 * operations take the acting user's name and may fail with DMSException, and document content
 * moves through InputStream and OutputStream.
 */
package com.brivelio.ta.dms.external;

import com.brivelio.ta.dms.DMSDocument;
import com.brivelio.ta.dms.DMSDocumentLock;

import java.io.InputStream;
import java.io.OutputStream;

public interface DMS
{
  public boolean supportsGetDMSName();
  public String getDMSName();
  
  public boolean supportsAdd();
  public String add(DMSDocument dmsDoc, String currentUser) throws DMSException;
  
  public boolean supportsDelete();
  public void delete(DMSDocument dmsDoc, String currentUser) throws DMSException;
  
  public boolean supportsHasAccess();
  public boolean hasAccess(DMSDocument dmsDoc, String currentUser) throws DMSException;
  
  public boolean supportsGet();
  public InputStream get(DMSDocument dmsDoc, String currentUser) throws DMSException;
  
  public boolean supportsGetExternalDocumentURL();
  public String getExternalDocumentURL(DMSDocument dmsDoc, String currentUser) throws DMSException;
  
  public boolean supportsConvertToPDF();
  public void convertToPDF(DMSDocument dmsDoc, String currentUser, OutputStream outputStream) throws DMSException;
  
  public boolean supportsUpdate();
  public void update(DMSDocument dmsDoc, InputStream updateStream, String currentUser) throws DMSException;
  
  /**
   * One flag covers all three lock calls below, and getCurrentLock takes no user.
   */
  public boolean supportsLocking();
  public DMSDocumentLock lock(DMSDocument dmsDoc, String currentUser) throws DMSException;
  public void unlock(DMSDocument dmsDoc, String currentUser) throws DMSException;
  public DMSDocumentLock getCurrentLock(DMSDocument dmsDoc) throws DMSException;

  public boolean supportsUpdateDocumentProperties();
  /**
   * The argument order differs here from the other operations: user first, document second.
   */
  public void updateDocumentProperties(String currentUser, DMSDocument dmsDoc) throws DMSException;
  
}
