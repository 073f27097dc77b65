package com.brivelio.ta.persistence.services;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.classinformation.ClassInformationManagerImpl;
import com.brivelio.ta.enums.resources.EnumHelper;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.PersistenceManager;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A collection of static utility methods for getting, setting and generally manipulating the allocation of persistence requirements at the java level.
 * This collection of static methods is normally only used by the persistence service itself, and application should rarely have the need to call any of
 * the provided methods.
 */
public class PersistenceUtils {
  /** The Logger instance for this class. */
  static final Logger logger = Logger.getLogger(LogUtils.loggerName(PersistenceUtils.class.getName()));

  /** Default constructor for this utility class. */
  private PersistenceUtils() {
    super();
    // Throwing here means even a reflective call to the private constructor fails, so the class
    // can only be used through its static methods.
    throw new InternalError(); //we should never instantiate this class
  }

  /**
   * Gets the persistence service to which the specified class of business object is assigned. The exception specifies the phase of the persistence request
   * when the error occurred and the underlying cause of the failure.
   *
   * @param classId
   *            the classId of the db object who's persistence service is required
   * @return the persistence service assigned to the class of business object being operated on
   * @exception PersistenceException
   *                Thrown if there is a problem getting the persistence classId assigned to a class of db object for partition.
   */
  public static final IPersistence getPersistenceService(final int classId) throws PersistenceException {
    if (logger.isInfoEnabled()) {
      logger.info(">>getPersistenceService(int classId=" + classId + ")");
    }
    IPersistence getService;
    String serviceName = null;
    // Only enum class ids may take their service name from the request context; every other class
    // id always goes to the class information manager.
    if (EnumHelper.isEnumClassId(classId)) {
      // try the request context to see if the service was set for this enumId
      RequestContext requestContext = TaContext.getCurrentTaContext().getRequestContext();
      if (requestContext != null) {
        // A "Persistence" entry on the current request overrides the configured mapping for enums,
        // so two requests can route the same enum id to different services.
        serviceName = requestContext.getContextData("Persistence");
      }
      // if it was not specified on the context, look it up in the service list
      if (serviceName == null) {
        // getPersistenceServiceName repeats the request context check for enum ids, so when it is
        // reached here the context has already been found to hold nothing.
        serviceName = getPersistenceServiceName(classId);
      }
    } else {
      // get the class information manager to return the name of the persistence service
      serviceName = getPersistenceServiceName(classId);
    }
    // look up the persistence service by its name
    getService = getPersistenceService(serviceName);

    if (logger.isInfoEnabled()) {
      logger.info("<<getPersistenceService()," + "return=" + getService);
    }
    // return the persistence service
    return getService;
  }

  /**
   * Gets the persistence service to which the specified enum domain is assigned. The exception specifies the phase of the persistence request
   * when the error occurred and the underlying cause of the failure.
   *
   * @param domainId
   *            the domainId of the db object who's persistence service is required
   * @return the persistence service assigned to the domain, or null if no service name is assigned
   * @exception PersistenceException
   *                Thrown if there is a problem getting the persistence domainId assigned to a class of db object for partition.
   */
  public static final IPersistence getEnumPersistenceService(final int domainId) throws PersistenceException {
    if (logger.isInfoEnabled()) {
      logger.info(">>getEnumPersistenceService(int domainId=" + domainId + ")");
    }
    IPersistence getService = null;
    String serviceName = getEnumPersistenceServiceName(domainId);
    // A null name is not an error for enum domains; the caller gets null rather than an exception,
    // unlike the classId lookup.
    if (serviceName != null) {
      getService = getPersistenceService(serviceName);
    }
    if (logger.isInfoEnabled()) {
      logger.info("<<getEnumPersistenceService()," + "return=" + getService);
    }
    // return the persistence service
    return getService;
  }


  public static final IPersistence getPersistenceService(final String serviceName) {
    if (logger.isInfoEnabled()) {
      logger.info(">>getPersistenceService(String serviceName=" + serviceName + ")");
    }
    IPersistence ipers = null;
    try {
      // get an instance of the PersistenceManager
      ipers = PersistenceManager.getInstance().getPersistenceService(serviceName);
    } catch (PersistenceException pe) {
      final String extraInfo = "Exception thrown when trying to retrieve a persistence service-serviceName =" + serviceName;
      // The cause is kept and the service name is added to the message so the failing lookup can
      // be identified from the log.
      throw new PersistenceException(pe, new LocalizedMessage("PERSVR_CANNOT_GET_SERVICE", extraInfo));
    }
    return ipers;
  }

  /**
   * Gets the name of the persistence classId to which the specified class of business object is assigned. The exception specifies the phase of the persistence request when
   * the error occurred and the underlying cause of the failure.
   *
   * @param classId
   *            the classId of the db object who's persistence service is required
   * @return the persistence classId assigned to the class of business object being operated on
   * @exception PersistenceException
   *                Thrown if there is a problem getting the persistence classId assigned to a class of db object for partition.
   */
  public static final String getPersistenceServiceName(final int classId) throws PersistenceException {
    if (logger.isInfoEnabled()) {
      logger.info(">>getPersistenceServiceName(int classId=" + classId + ")");
    }
    final String service;
    try {
      String persService = null;

      if (EnumHelper.isEnumClassId(classId)) {
        // try the request context to see if the service was set for this enumId
        RequestContext requestContext = TaContext.getCurrentTaContext().getRequestContext();
        if (requestContext != null) {
          persService = requestContext.getContextData("Persistence");
        }
      }

      // if it was not specified on the context, look it up in the service list
      if (persService == null) {
        // get the class information manager to return the name of the persistence service
        persService = Ta.getInstance().getClassInformationManagerImpl().getPersistenceService(classId);
      }
      // The value is assigned once inside the try so that it can be final and tested for null
      // after the catch blocks.
      service = persService;
    } catch (final PersistenceException e) {
      // PersistenceException is rethrown unchanged ahead of the TaException handler, so it is
      // never wrapped a second time.
      throw e;
    } catch (final TaException oe) {
      if (logger.isEnabledFor(Level.ERROR)) {
        logger.error("Exception in Workspace while trying to retrieve a persistence service name from a class ID", oe);
      }
      throw new PersistenceException(oe, new LocalizedMessage("CLSINFO_ID_NOT_MAPPED", new Integer(classId)));
    }

    // check for a null persistence classId. This shouldn't happen as an exception should be thrown if there is a
    // problem getting the service name.
    if (service == null) {
      // A classId with no mapped service is reported with the same message key as a lookup
      // failure, so this method never returns null.
      throw new PersistenceException(new LocalizedMessage("CLSINFO_ID_NOT_MAPPED", new Integer(classId)));
    }

    if (logger.isInfoEnabled()) {
      logger.info("<<getPersistenceServiceName()," + "return=" + service);
    }

    // return the persistence classId
    return service;
  }

  /**
   * Gets the name of the persistence service to which the specified enum domain is assigned. The exception specifies the phase of the persistence request when
   * the error occurred and the underlying cause of the failure.
   *
   * @param domainId
   *            the domainId of the db object who's persistence service is required
   * @return the persistence domainId assigned to the class of business object being operated on
   * @exception PersistenceException
   *                Thrown if there is a problem getting the persistence domainId assigned to a class of db object for partition.
   */
  public static final String getEnumPersistenceServiceName(final int domainId) throws PersistenceException {
    if (logger.isInfoEnabled()) {
      logger.info(">>getEnumPersistenceServiceName(int domainId=" + domainId + ")");
    }
    final String service;
    try {
      // get the class information manager to return the name of the persistence service
      service = Ta.getInstance().getClassInformationManagerImpl().getEnumPersistenceService(domainId);
    } catch (final PersistenceException e) {
      // Rethrown first so that it is not caught by the broader TaException handler below and
      // wrapped again.
      throw e;
    } catch (final TaException oe) {
      if (logger.isEnabledFor(Level.ERROR)) {
        logger.error("Exception in Workspace while trying to retrieve a persistence service name from a Domain ID.", oe);
      }
      // Unlike the classId lookup, a null result here is returned to the caller and not turned
      // into an exception.
      LocalizedMessage lm = new LocalizedMessage("CLSINFO_DOMAINID_NOT_MAPPED", new Integer(domainId));
      throw new PersistenceException(oe, lm);
    }
    if (logger.isInfoEnabled()) {
      logger.info("<<getEnumPersistenceServiceName()," + "return=" + service);
    }

    // return the persistence domainId
    return service;
  }

  /**
   * Sets the name of the persistence service to which the specified class of business object is assigned.
   *
   * @param classId
   *            the classId of the db object who's persistence service is required
   * @param persistenceService
   *            the persistence service assigned to the class of business object being operated on
   * @exception PersistenceException
   *                Thrown if there is a problem setting the persistence service assigned to a partition.
   */
  public static final void setPersistenceService(final int classId, final String persistenceService) throws PersistenceException {
    if (logger.isInfoEnabled()) {
      logger.info(">>setPersistenceService(int classId=" + classId + ", String persistenceService=" + persistenceService + ")");
    }
    try {
      // get the class information manager to set the name of the persistence service
      Ta.getInstance().getClassInformationManagerImpl().setPersistenceService(classId, persistenceService);
      //get the persistence to which this class is to be moved from
      IPersistence service = getPersistenceService(classId);
      // move the partitions containing specified class to the new Persistence Service
      if (null != service) {
        // The class information manager is updated before the service is looked up, so for
        // non-enum ids the lookup returns the newly assigned service rather than the previous one.
        service.setPersistenceService(classId, persistenceService);
      }
    } catch (final PersistenceException e) {
      throw e;
    } catch (final TaException oe) {
      final String extraInfo = "Exceptions while trying to set persistence service for " + "the partitions containing the specified classId-"
        + new Integer(classId);
      throw new PersistenceException(oe, new LocalizedMessage("CLSINFO_ID_NOT_MAPPED", extraInfo));
    }
  }

  /**
   * Sets the name of the persistence classId to which an enum belongs.
   *
   * @param enumId
   *            the enumId of the enum who's persistence service is required
   * @param persistenceService
   *            the persistence domainId assigned to the class of business object being operated on
   * @exception PersistenceException
   *                Thrown if there is a problem setting the persistence classId assigned to a partition.
   */
  public static final void setEnumPersistenceService(final int enumId, final String persistenceService) throws PersistenceException {
    if (logger.isInfoEnabled()) {
      logger.info(">>setEnumPersistenceService(int enumId=" + enumId + ", String persistenceService=" + persistenceService + ")");
    }
    try {
      // get the class information manager to set the name of the persistence service
      ClassInformationManagerImpl classInfo = Ta.getInstance().getClassInformationManagerImpl ();
      // A null service means no name is mapped for the enum yet; either way the mapping is added
      // unless that exact enum and service pair already exists.
      IPersistence service = getEnumPersistenceService(enumId);
      if (null != service) {
        // does our domain exist with specified persistence service
        if (!classInfo.lookUpEnumPersistenceService (enumId, persistenceService)) {
          // new domain so add to the
          classInfo.addToEnumPersistenceService (enumId, persistenceService);
        }
      } else {
        // no domain set with specified persistence so add
        classInfo.addToEnumPersistenceService (enumId, persistenceService);
      }

    } catch (final PersistenceException e) {
      throw e;
    } catch (final TaException oe) {
      final String extraInfo = "Exception while trying to set persistence service for the " + "partitions containing the specified enumId" + new Integer(enumId);
      throw new PersistenceException(oe, new LocalizedMessage("CLSINFO_ID_NOT_MAPPED", extraInfo));
    }
  }

  /**
   * Simplified utility method to be used internally by TA classes to identify the
   * value of an Persistence property for the Persistence service associated with the
   * supplied boClassId.
   */
  public static String getPersistenceProperty (int boClassID,
                                               String persistenceProperty) {
    // here we need to get the PS for the boClassID
    IPersistence persistenceService =
        PersistenceUtils.getPersistenceService (boClassID);
    // and use it to return the property value
    return getPersistenceProperty (persistenceService, persistenceProperty);
  }

  public static String getPersistenceProperty (String persistenceServiceName, String persistenceProperty) {
    IPersistence persistenceService =
        PersistenceUtils.getPersistenceService (persistenceServiceName);
    // and use it to return the property value
    return getPersistenceProperty (persistenceService, persistenceProperty);
  }

  public static String getPersistenceProperty (IPersistence persistenceService, String persistenceProperty) {
    // so get the Persistence Service to return the Persistence properties
    List perProps = persistenceService.getPersistenceProperties ();
    // The list holds alternating name and value entries, so an odd size would make the value read
    // past the last name fail.
    int persPropsSize = perProps.size ();
    // by default will return an emptyString for property value
    String perPropertyValue = "";
    // the properties are stored as alternating name/value entries
    for (int i = 0; i < persPropsSize; i += 2) {
      String propName = (String) perProps.get (i);
      // Only names are trimmed before comparing; values are returned exactly as stored.
      propName = propName.trim ();
      // There is no break, so when a name appears more than once the last matching value wins.
      // When nothing matches the result is the empty string, not null.
      if (propName.equals (persistenceProperty)) {
        perPropertyValue = (String) perProps.get (i + 1);
      }
    }
    return perPropertyValue;
  }
}
