package com.brivelio.ta.persistence.resources.sql;

import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Exceptions specific to SQL-based persistence failures.
 */
public class PersistenceSQLException extends PersistenceException {

  // --------------------------------------------------
  // ----------------------- FIELDS -------------------
  // --------------------------------------------------

  /** The logger for this class. */
  private static final Logger LOGGER = Logger.getLogger(LogUtils
      .loggerName(PersistenceSQLException.class.getName()));

  // --------------------------------------------------
  // ------------------- CONSTRUCTORS -----------------
  // --------------------------------------------------

  /**
   * Creates a new PersistenceSQLException object.
   */
  public PersistenceSQLException() {
    // Every constructor logs at INFO, so an exception is logged when it is built, whether or not
    // it is ever thrown or caught.
    super();
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>PersistenceSQLException()");
    }
  }

  /**
   * Creates a new PersistenceSQLException object.
   * 
   * @param key
   */
  public PersistenceSQLException(String key) {
    // key is handed on unchanged to PersistenceException; this class adds nothing beyond the log
    // line.
    super(key);
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>PersistenceSQLException(String key=" + key + ")");
    }
  }

  /**
   * Creates a new PersistenceSQLException object.
   * 
   * @param msg
   */
  public PersistenceSQLException(LocalizedMessage msg) {
    super(msg);
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>PersistenceSQLException(LocalizedMessage msg=" + msg
          + ")");
    }
  }

  /**
   * Creates a new PersistenceSQLException object.
   * 
   * @param ex
   * @param key
   */
  public PersistenceSQLException(Exception ex, String key) {
    // The cause goes to the superclass first; the log line uses its toString, which includes its
    // message.
    super(ex, key);
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>PersistenceSQLException(Exception ex=" + ex
          + ", String key=" + key + ")");
    }
  }

  /**
   * Creates a new PersistenceSQLException object.
   * 
   * @param ex
   * @param msg
   */
  public PersistenceSQLException(Exception ex, LocalizedMessage msg) {
    super(ex, msg);
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info(">>PersistenceSQLException(Exception ex=" + ex
          + ", LocalizedMessage msg=" + msg + ")");
    }
  }
}
