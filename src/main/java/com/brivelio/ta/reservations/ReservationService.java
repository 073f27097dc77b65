package com.brivelio.ta.reservations;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityUtils;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.configuration.utils.ApplicationPropertyReader;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.util.ClassIdCollection;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.SystemDateCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This is the Reservation Service class.
 * 
 * It is here where the majority of reservation work will be encapsulated.
 */
public class ReservationService {

	/* Private Attributes */
	private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ReservationService.class.getName()));

	/** The number of seconds in a minute. */
	private static final int SECONDS_IN_A_MINUTE = 60;

	/** The number of seconds before reservation expires. */
	private static final int DEFAULT_EXPIRY_SECONDS = 3 * SECONDS_IN_A_MINUTE;

	/** The number of seconds before reservation expires when concurrent guard is in batch mode. */
	private static final int DEFAULT_BATCH_MODE_EXPIRY_SECONDS = 60 * SECONDS_IN_A_MINUTE;

	// Begin Configuration Section
	private static final String RESERVATION_CONFIG_CATEGORY = "ReservationService";

	private static final String RESERVE_CONCURRENT_GUARD_ENABLED = "ReserveConcurrentGuardEnabled";

	private static final String CONCURRENT_GUARD_CLASS_IDS = "ConcurrentGuardClassIds";

	private static final String CONCURRENT_GUARD_FORCE_RESERVATION = "ConcurrentGuardForceReservation";

	private static final String CONCURRENT_GUARD_BATCH_MODE = "ConcurrentGuardBatchMode";

	private static final String EXPIRY_TIME_IN_SECONDS = "ExpiryTimeInSeconds";

	/**
	 * An empty list means no class id triggers a concurrent guard reservation.
	 */
	static final String DEFAULT_CLASSID_LIST = "";

	/* Configured Values */

	// If Reservations Are enabled.
	private boolean reserveConcurrentGuardEnabled;

	// The Class Ids that will trigger a Reservation.
	private ClassIdCollection concurrentGuardClassIds = null;

	// Whether or not to "take over" a reservation when a record has been locked.
	private boolean concurrentGuardForceReservation;

	// If reservations are used in Batch process.
	private boolean concurrentGuardBatchMode;

	// Time In Seconds for reservations to expire.
	private int expiryTimeInSeconds;

	// Has reservations Properties been read from configuration
	private boolean propertiesReadFromConfig;
	// End Configuration Section

	/* Enforce Singleton */
	private ReservationService() {

	}

	/* Enforce Singleton */
	private static class ReservationServiceHolder {
		static final ReservationService INSTANCE = new ReservationService();
	}

	/* Enforce Singleton */
	/**
	 * Returns the Singleton instance of this ReservationService.
	 * 
	 * @return The Singleton instance of our ReservationService.
	 */
	public static ReservationService getInstance() {
		return ReservationServiceHolder.INSTANCE;
	}

	/* Public Methods */
	/* reserve */
	/**
	 * Attempts to reserve the given Business Entity. Tries to reserve a BATCH reservation.
	 * 
	 * @param entity
	 *            The Business Entity we want to hold a reservation on. Accepts a BusinessEntity to enforce the business rule that
	 *            transient entities cannot be reserved. Although it would be possible to allow an Oid, a current user and the class
	 *            of a business entity to be passed in, the caller will need to manually handle the case where the entity for the
	 *            passed oid is transient.
	 * @return The Reservation object (persistent entity).
	 * @throws ReservationException
	 *             on reservation problems
	 */
	public Reservation reserve(BusinessEntity entity) throws ReservationException {

		// The single argument form places a BATCH reservation for the current user with the
		// default expiry and no force.
		return reserve(ReservationType.BATCH, entity);
	}

	/**
	 * Attempts to reserve the Business Entity of the given reservation type against the given OID.
	 * 
	 * @param type
	 *            The type of reservation we will be attempting to create
	 * @param entity
	 *            The Business Entity we want to hold a reservation on
	 * @return The created Reservation object instance
	 * @throws ReservationException
	 *             on reservation problems
	 */
	public Reservation reserve(ReservationType type, BusinessEntity entity) throws ReservationException {

		Oid userOid = TaContext.getCurrentUser().getOid();
		return reserve(userOid, type, entity);
	}

	/**
	 * Attempts to reserve the Business Entity of the given reservation type against the given OID.
	 * 
	 * @param type
	 *            The type of reservation we will be attempting to create
	 * @param entity
	 *            The Business Entity we want to hold a reservation on
	 * @param forceReservation
	 *            Indicates if a reservation can be forcefully placed on an entity which is already reserved.
	 * @return The created Reservation object instance
	 * @throws ReservationException
	 *             on reservation problems
	 * 
	 */
	public Reservation reserve(ReservationType type, BusinessEntity entity, boolean forceReservation) throws ReservationException {

		Oid userOid = TaContext.getCurrentUser().getOid();
		String service = Ta.getClassInformationManagerImpl().getPersistenceService(entity.getClassId());
		DateTime now = SystemDateCache.getSystemDate(service);

		// Expiry is the persistence service's system date plus the default expiry. For example,
		// now plus 180 seconds gives an expiry three minutes ahead.
		int defaultExpirySeconds = getDefaultExpirySeconds();

		// Work out the actual date of the reservation expiry.
		DateTime expiryDateTime = now.add(Calendar.SECOND, defaultExpirySeconds);

		return reserve(userOid, type, entity, expiryDateTime, forceReservation);
	}

	/**
	 * Attempts to reserve the Business Entity of the given reservation type against the given oid, using the default expiry
	 * period.
	 * 
	 * @param userOid
	 *            The user who will own the reservation
	 * @param type
	 *            The type of reservation we will be attempting to create
	 * @param entity
	 *            The Business Entity we want to hold a reservation on
	 * @return The Reservation object instance (persistent entity)
	 * @throws ReservationException
	 *             on reservation problems
	 */
	public Reservation reserve(Oid userOid, ReservationType type, BusinessEntity entity) throws ReservationException {
		String service = Ta.getClassInformationManagerImpl().getPersistenceService(entity.getClassId());
		DateTime now = SystemDateCache.getSystemDate(service);
		int defaultExpirySeconds = getDefaultExpirySeconds();

		// Work out the actual date of the reservation expiry.
		DateTime expiryTime = now.add(Calendar.SECOND, defaultExpirySeconds);

		return reserve(userOid, type, entity, expiryTime);
	}

	int getDefaultExpirySeconds() {
		// The default expiry seconds is three minutes
		// However if used in batch mode then the default is one hour
		int defaultExpirySeconds = this.concurrentGuardBatchMode ? DEFAULT_BATCH_MODE_EXPIRY_SECONDS : DEFAULT_EXPIRY_SECONDS;

		// Check if we have a configuration entry
		Property defaultExpirySecondsProperty = Config.getPropertyFromCategory(RESERVATION_CONFIG_CATEGORY, EXPIRY_TIME_IN_SECONDS);
		if (defaultExpirySecondsProperty != null) {
			// Found property. Try to extract default expiry seconds. If exception, go back to fixed default.
			try {
				// A configured ExpiryTimeInSeconds always overrides both defaults, whatever the
				// batch mode flag is.
				defaultExpirySeconds = defaultExpirySecondsProperty.getInt();
			} catch (ConfigurationException e) {
				// A property that is present but unreadable falls back to the three minute
				// default, even in batch mode where the default would otherwise be one hour.
				defaultExpirySeconds = DEFAULT_EXPIRY_SECONDS;
			}
		}
		return defaultExpirySeconds;
	}

	/**
	 * Attempts to reserve the Business Entity of the given reservation type against the given OID. Also sets the actual expiry
	 * date of the reservation. If a current reservation exists, then an exception is thrown.
	 * 
	 * @param userOid
	 *            The user who will own the reservation
	 * @param type
	 *            The type of reservation we will be attempting to create
	 * @param entity
	 *            The Business Entity we want to hold a reservation on
	 * @param expiryDate
	 *            Time the reservation will expire.
	 * @return The created Reservation object instance
	 * @throws ReservationException
	 *             on reservation problems
	 */
	public Reservation reserve(Oid userOid, ReservationType type, BusinessEntity entity, DateTime expiryDate)
			throws ReservationException {

		// Without force, any live reservation on the entity is a conflict, except that ONLINE may
		// still replace BATCH.
		return reserve(userOid, type, entity, expiryDate, false);

	}

	/**
	 * Attempts to reserve the Business Entity of the given reservation type against the given OID. Also sets the actual expiry
	 * date of the reservation. If a current reservation exists, then an exception is thrown unless the last parameter has been
	 * set. If set to true, then then the existing reservation is "stolen".
	 * 
	 * @param userOid
	 *            The user who will own the reservation
	 * @param type
	 *            The type of reservation we will be attempting to create
	 * @param entity
	 *            The Business Entity we want to hold a reservation on
	 * @param expiryDate
	 *            Time the reservation will expire.
	 * @param forceReservation
	 *            Indicates if a reservation can be forcefully placed on an entity which is already reserved.
	 * @return The created Reservation object instance
	 * @throws ReservationException
	 *             on reservation problems
	 * 
	 */
	public Reservation reserve(Oid userOid, ReservationType type, BusinessEntity entity, DateTime expiryDate, boolean forceReservation)
			throws ReservationException {
		// ALL names every reservation when clearing, so it cannot be the type of a forced
		// reservation.
		if (forceReservation && type == ReservationType.ALL) {
			throw new ReservationException("Can not force a reservation of type " + type.name());
		}

		return reserveInternal(userOid, type, entity, expiryDate, forceReservation);
	}

	/**
	 * Places the reservation according to its type. No refreshing of system date is performed here.
	 * 
	 * @param userOid
	 * @param type
	 * @param entity
	 * @param expiryDate
	 * @param force
	 * @return the reservation record
	 * @throws ReservationException
	 */
	Reservation reserveInternal(Oid userOid, ReservationType type, BusinessEntity entity, DateTime expiryDate, boolean force)
			throws ReservationException {

		// Read the Values from Configuration if required.
		if (!isPropertiesReadFromConfig()) {
			// Configuration is loaded lazily on first use. The flag is checked and set without
			// synchronization, so concurrent first calls may each read the configuration.
			setPropertiesFromConfiguration();
		}

		/* Prohibit transient entities from being reserved */
		verifyNotTransient(entity);

		Reservation reservation = null;
		int entityClassId = entity.getOid().getClassId();
		long entityIndexId = entity.getOid().getIndexId();

		/* Handle the reservation */
		switch (type) {

		case BATCH:
			// A reservation that isReserved reports as absent may still have an expired row. That
			// row is cleared before a new one is created for the same entity.
			if (!isReserved(entity)) {
				/* Clear off any expired reservation */
				ReservationHelper.clearExpiredReservation(entityClassId, entityIndexId);
				reservation = ReservationHelper.createReservation(userOid, type, entityClassId, entityIndexId, expiryDate);

			} else if (force) {
				reservation = createForcedReservation(userOid, type, expiryDate, entity);
			} else {
				throw new ReservationConflictException("Entity oid:" + entity.toString() + " already has a reservation in place");
			}
			break;
		case ONLINE:
			if (!isReserved(entity)) {
				/* Clear off any expired reservation */
				ReservationHelper.clearExpiredReservation(entityClassId, entityIndexId);
				reservation = ReservationHelper.createReservation(userOid, type, entityClassId, entityIndexId, expiryDate);

			} else if (force) {
				reservation = createForcedReservation(userOid, type, expiryDate, entity);
			} else {
				// The conflict branch assumes getReservation returns non-null here, because
				// isReserved has just reported a reservation for this entity.
				Reservation existingReservation = ReservationHelper.getReservation(entity);
				// Without force, ONLINE still replaces an existing BATCH reservation. It conflicts
				// with ONLINE or EXCLUSIVE.
				if (existingReservation.getReservationType().equals(ReservationType.BATCH.name())) {
					ReservationHelper.clearReservation(entityClassId, entityIndexId);
					reservation = ReservationHelper.createReservation(userOid, type, entityClassId, entityIndexId, expiryDate);
				} else {
					throw new ReservationConflictException("Entity oid:" + entity.toString()
							+ " already has a reservation in place");
				}
			}
			break;

		case EXCLUSIVE:
			if (!isReserved(entity)) {
				/* Clear off any expired reservation */
				ReservationHelper.clearExpiredReservation(entityClassId, entityIndexId);
				reservation = ReservationHelper.createReservation(userOid, type, entityClassId, entityIndexId, expiryDate);

			} else if (force) {
				reservation = createForcedReservation(userOid, type, expiryDate, entity);
			} else {
				throw new ReservationConflictException("Entity oid:" + entity.toString() + " already has a reservation in place");
			}
			break;

		// ALL, and any other type, reaches here and cannot be placed.
		default:
			throw new ReservationException("No support for reservation type " + type.name());

		}

		return reservation;
	}

	/**
	 * Every setting falls back to a default when absent: false for the flags, the empty class
	 * list, and 180 seconds for expiry. The read flag is set last, after all values are stored.
	 */
	public void setPropertiesFromConfiguration() {
		// Read in the configuration values and store for later use.
		// RESERVATION CONFIGURATION OPTIONS

		final ApplicationPropertyReader applicationPropertyReader = ApplicationPropertyReader.getReader();
		setReserveConcurrentGuardEnabled(applicationPropertyReader.getBoolean(RESERVATION_CONFIG_CATEGORY,
				RESERVE_CONCURRENT_GUARD_ENABLED, false));
		String concurrentGuardClassIdsCSVList = applicationPropertyReader.getString(RESERVATION_CONFIG_CATEGORY, CONCURRENT_GUARD_CLASS_IDS, DEFAULT_CLASSID_LIST);
		setConcurrentGuardClassIds(new ClassIdCollection(concurrentGuardClassIdsCSVList));
		setConcurrentGuardForceReservation(applicationPropertyReader.getBoolean(RESERVATION_CONFIG_CATEGORY,
				CONCURRENT_GUARD_FORCE_RESERVATION, false));
		setConcurrentGuardBatchMode(applicationPropertyReader.getBoolean(RESERVATION_CONFIG_CATEGORY,
				CONCURRENT_GUARD_BATCH_MODE, false));
		setExpiryTimeInSeconds(applicationPropertyReader.getInteger(RESERVATION_CONFIG_CATEGORY, EXPIRY_TIME_IN_SECONDS,
				DEFAULT_EXPIRY_SECONDS));

		if (LOGGER.isInfoEnabled()) {

			LOGGER.info("ReserveOnConcurrentGuardEnabled: " + reserveConcurrentGuardEnabled);
			LOGGER.info("ConcurrentGuard Classes used for Reservations: " + concurrentGuardClassIds.toString());
			LOGGER.info(CONCURRENT_GUARD_FORCE_RESERVATION + ": " + concurrentGuardForceReservation);
			LOGGER.info(CONCURRENT_GUARD_BATCH_MODE + ": " + concurrentGuardBatchMode);
			LOGGER.info(EXPIRY_TIME_IN_SECONDS + ": " + expiryTimeInSeconds);
		}
		setPropertiesReadFromConfig(true);

	}

	/**
	 * This method is used to handle forced reservations.
	 * 
	 * @param userOid
	 * @param type
	 * @param expiryDate
	 * @param entity
	 * @return
	 * @throws ReservationException
	 * @throws ReservationConflictException
	 */
	private Reservation createForcedReservation(Oid userOid, ReservationType type, DateTime expiryDate, BusinessEntity entity)
			throws ReservationException, ReservationConflictException {

		/* Forcing a BATCH or ONLINE reservation over a reservation of the same type is supported. */
		/* Forcing of a BATCH or ONLINE reservation on an extant EXCLUSIVE is not supported. */
		/* Forcing an ONLINE on an extant BATCH is supported, a BATCH on an extant ONLINE is not. */
		/* Forcing an ALL reservation is not supported */
		/* Forcing of an EXCLUSIVE reservation on an extant EXCLUSIVE is only supported for the same user. */
		Reservation existingReservation = ReservationHelper.getReservation(entity);
		// existingReservation is assumed non-null, since callers only reach this method after
		// isReserved has returned true.
		String existingReservationType = existingReservation.getReservationType();

		switch (type) {

		case BATCH:

			// BATCH may only take over another BATCH reservation.
			if (ReservationType.EXCLUSIVE.name().equals(existingReservationType)
					|| existingReservationType.equals(ReservationType.ONLINE.name())) {
				throw new ReservationException("No support for Batch Reservations stealing " + existingReservationType + " Reservations");
			}
			break;
		case ONLINE:

			if (ReservationType.EXCLUSIVE.name().equals(existingReservationType)) {
				throw new ReservationException("No support for Online Reservations stealing Exclusive Reservations");
			}
			break;

		case EXCLUSIVE:

			// The same user may replace any of their own reservations with an EXCLUSIVE one.
			// Another user's BATCH or ONLINE may also be taken over, but not another user's
			// EXCLUSIVE.
			if (existingReservation.getC_user() == userOid.getClassId() && existingReservation.getI_user() == userOid.getIndexId()) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Forcing an Exclusive Reservation on an Existing Reservation for the User: "
							+ existingReservation.getI_user());
				}
			} else if (ReservationType.EXCLUSIVE.name().equals(existingReservationType)) {
				throw new ReservationException("No support for Exclusive Reservations stealing other Exclusive Reservations");
			}
			
			break;

		default:
			throw new ReservationException("No support for reservation type " + type.name());

		}

		int entityClassId = entity.getOid().getClassId();
		long entityIndexId = entity.getOid().getIndexId();
		// The existing reservation is cleared before the new one is created, so each entity holds
		// one reservation at a time.
		ReservationHelper.clearReservation(entityClassId, entityIndexId);
		return ReservationHelper.createReservation(userOid, type, entityClassId, entityIndexId, expiryDate);
	}

	/**
	 * Prohibit transient entities from being reserved
	 * 
	 * @param entity
	 *            Business entity
	 */
	private void verifyNotTransient(BusinessEntity entity) throws TransientEntityReservationException {
		if (entity.isTransient()) {
			throw new TransientEntityReservationException("Transient entities cannot be reserved.");
		}
	}

	/**
	 * Clears the Reservation for the given Business Entity instance.
	 * 
	 * @param entity
	 *            The Business Entity instance of the reservation we want to clear
	 * @throws ReservationConflictException
	 *             Thrown if we try to clear the reservation when someone else owns it. Or if transient entity.
	 */
	public void clearReservation(BusinessEntity entity) throws ReservationConflictException, TransientEntityReservationException {
		clearReservationInternal(TaContext.getCurrentUser().getOid(), entity);
	}

	/**
	 * This specialized method will be used to clear down the last reservation. So don't perform a system date refresh here.
	 * 
	 * @param user
	 *            User we will be clearing the reservation for
	 * @param entity
	 *            Business entity
	 * @throws ReservationConflictException
	 *             Thrown if we try to clear the reservation when someone else owns it
	 */
	void clearReservationInternal(Oid user, BusinessEntity entity) throws ReservationConflictException,
			TransientEntityReservationException {
		/* Prohibit transient entities from being reserved. */
		verifyNotTransient(entity);

		// A null result covers three cases: the reservation was never placed, it was already
		// cleared, or it was taken over by another user and then cleared.
		Reservation reservation = getReservation(entity);
		if (reservation == null) {
			throw new ReservationConflictException(
					"Reservation not found. It has been either never placed or already cleared by this user or stolen and then cleared by another user.");
		}

		// Ownership needs both the class id and the index id of the user to match.
		if (reservation.getI_user() != user.getIndexId() || reservation.getC_user() != user.getClassId()) {
			throw new ReservationConflictException(
					"Reservation belongs to a different user. It has been either only ever owned by the other user or stolen by the other user.");
		}
		// The reservation is cleared using the entity ids stored on the reservation itself.
		ReservationHelper.clearReservation(reservation.getC_reservedEntity(), reservation.getI_reservedEntity());
	}

	/**
	 * Clears the Reservations for the given Business Entities
	 * 
	 * @param entities
	 *            The Collection of Business Entities of the reservation we want to clear
	 * @throws ReservationConflictException
	 *             Thrown if one of the entities was internally reserved by someone else
	 */
	public void clearReservations(Collection<BusinessEntity> entities) throws ReservationConflictException,
			TransientEntityReservationException {
		clearReservationsInternal(TaContext.getCurrentUser().getOid(), entities);
	}

	/**
	 * Clears the Reservations for the given Business Entities
	 * 
	 * @param user
	 *            User we will be clearing the reservations for
	 * @param entities
	 *            The Collection of Business Entities of the reservations we want to clear
	 * @throws ReservationConflictException
	 *             Thrown if one of the entities was internally reserved by someone else.
	 */
	void clearReservationsInternal(Oid user, Collection<BusinessEntity> entities) throws ReservationConflictException,
			TransientEntityReservationException {
		// Processing stops at the first transient entity or conflict. Reservations already cleared
		// earlier in the loop stay cleared.
		for (BusinessEntity entity : entities) {
			verifyNotTransient(entity);
			clearReservationInternal(user, entity);
		}
	}

	/**
	 * Expire all Reservations that have a Reservation Date older than the provided Date for the Current User OID
	 * 
	 * @param date
	 *            The Date to use to clear off all expired Reservations. If null is provided, then no comparisons are made with the
	 *            date.
	 * @param persistenceService
	 *            The persistence service
	 */
	public void clearReservations(DateTime date, String persistenceService) {
		clearReservationsInternal(TaContext.getCurrentUser().getOid(), date, persistenceService);
	}

	/**
	 * Clear all reservations for current user
	 * 
	 * @param persistenceService
	 *            The persistence service
	 */
	public void clearReservations(String persistenceService) {
		clearReservations((DateTime) null, persistenceService);
	}

	/**
	 * Expire all Reservations that have a Reservation Date older than the provided Date for the specified User OID.
	 * 
	 * @param user
	 *            The User whose Reservations to clear
	 * @param date
	 *            The Date to use to clear off all expired Reservations. If null is provided, then no comparisons are made with the
	 *            date.
	 * @param persistenceService
	 *            The persistence service
	 */
	void clearReservationsInternal(Oid user, DateTime date, String persistenceService) {
		// A null date asks for all of the user's reservations. Filtering by date happens below,
		// not in the query.
		Collection<Reservation> reservations = getReservations(null, user, persistenceService);
		for (Reservation reservation : reservations) {
			// A null date clears every reservation of the user. Otherwise only those expiring
			// strictly before the date are cleared.
			if (date == null || reservation.getExpiryDate().before(date)) {
				ReservationHelper.clearReservation(reservation.getC_reservedEntity(), reservation.getI_reservedEntity());
			}
		}
	}

	/**
	 * Clear reservations fast by assuming the required reservations exists, and the reservation can only be cleared by the current
	 * user
	 * 
	 * @param entities The entities to be cleared
	 * @return SQL
	 */
	public String getClearReservationsSQL(Collection<TaBusinessEntity> entities) {
		return ReservationHelper.getClearReservationsSQL(TaContext.getCurrentUser().getOid(), entities);
	}

	/**
	 * Clear all reservations.
	 * 
	 * @param persistenceService
	 *            The persistence service
	 */
	public void clearAllReservations(String persistenceService) {
		// Uses the current system date of the service, so only reservations that have expired by
		// now are in scope.
		clearAllReservations(SystemDateCache.getSystemDate(persistenceService), ReservationType.ALL, persistenceService);
	}

	/**
	 * Clear all reservations of the given type.
	 * 
	 * @param type
	 *            The reservation type to clear
	 * @param persistenceService
	 *            The persistence service
	 */
	public void clearAllReservations(ReservationType type, String persistenceService) {
		clearAllReservations(SystemDateCache.getSystemDate(persistenceService), type, persistenceService);
	}

	/**
	 * Clear all expired reservations.
	 * 
	 * @param date
	 *            The date from which to refer to if reservation has expired.
	 * @param persistenceService
	 *            The persistence service
	 */
	public void clearAllReservations(final DateTime date, String persistenceService) {
		clearAllReservations(date, ReservationType.ALL, persistenceService);
	}

	/**
	 * Clear all expired reservations of the given type.
	 * 
	 * @param date
	 *            The date from which to refer to if reservation has expired.
	 * @param type
	 *            The type of reservation to clear.
	 * @param persistenceService
	 *            The persistence service
	 */
	public void clearAllReservations(DateTime date, ReservationType type, String persistenceService) {
		ReservationHelper.clearAllReservations(date, type, persistenceService);
	}

	/**
	 * Checks whether the Business Entity specified by the given entity and user OID is reserved.
	 * 
	 * @param entity
	 *            The entity we want to hold a reservation on Accepts a BusinessEntity to enforce the business rule that transient
	 *            entities cannot be reserved. Although it would be possible to allow an OID, the caller will need to manually
	 *            handle the case where the passed oid is transient.
	 * @param userOid
	 *            The user who owns the reservation
	 * @return True if there is a reservation on this object, false otherwise.
	 */
	public boolean isReserved(BusinessEntity entity, Oid userOid) {
		return ReservationHelper.getReservation(entity, userOid) != null;
	}

	/**
	 * Checks whether the Business Entity specified by the given OID is reserved.
	 * 
	 * @param entity
	 *            The entity we want to hold a reservation on Accepts a BusinessEntity to enforce the business rule that transient
	 *            entities cannot be reserved. Although it would be possible to allow an OID, the caller will need to manually
	 *            handle the case where the passed oid is transient.
	 * @return True if there is a reservation on this object, false otherwise.
	 */
	public boolean isReserved(BusinessEntity entity) {
		return ReservationHelper.getReservation(entity) != null;
	}

	/**
	 * Gets any Reservations for the given Business Entity controlled by any user (if they exist).
	 * 
	 * @param entity
	 *            The entity to check reservation for. Accepts a BusinessEntity to enforce the business rule that transient entities
	 *            cannot be reserved. Although it would be possible to allow an OID, the caller will need to manually handle the
	 *            case where the passed oid is transient.
	 * @return The Reservation object instance, or null that does not exist
	 */
	public Reservation getReservation(BusinessEntity entity) {
		return ReservationHelper.getReservation(entity);
	}

	/**
	 * Returns a List of all Reservations controlled by the given User against the locked time specified, on the given
	 * persistence service
	 * 
	 * @param expiryDate
	 *            The date to expire reservations against
	 * @param user
	 *            The User whose Reservations to return. If null, the current user is used.
	 * @param persistenceService The persistence service
	 * @return The Collection of Reservations controlled by the User specified.
	 */
	List<Reservation> getReservations(DateTime expiryDate, Oid user, String persistenceService) {
		return getReservations(expiryDate, null, user, persistenceService);
	}
	
	/**
	 * Returns a List of all Reservations controlled by the Current User against the locked time specified, on the given
	 * persistence service
	 * 
	 * @param expiryDate
	 *            The date to expire reservations against
	 * @param persistenceService The persistence service
	 * @return The Collection of Reservations controlled by the User specified.
	 */
	public List<Reservation> getReservations(DateTime expiryDate, String persistenceService) {
		return getReservations(expiryDate, null, persistenceService);
	}


	/**
	 * Returns a List of all Reservations controlled by the Current User on the given persistence service
	 * 
	 * @param persistenceService The persistence service
	 * @return The List of Reservations controlled by the Current User.
	 */
	public List<Reservation> getReservations(String persistenceService) {
		return getReservations(null, null, persistenceService);
	}

	/**
	 * Returns a List of all Reservations controlled by the provided User against the locked time specified and reservation type
	 * provided.
	 * 
	 * @param expiryDate
	 *            The date to expire reservations against
	 * @param reservationType
	 *            The type of reservations We want to obtain.
	 * @param user
	 *            The User whose Reservations to return. If null passed in, then user will default to current user
	 * @param persistenceService The persistence service
	 * @return The List of Reservations controlled by the User specified.
	 */
	List<Reservation> getReservations(DateTime expiryDate, ReservationType reservationType, Oid user, String persistenceService) {

		/* Default the user to be the current user if null */
		if (null == user) {
			// A null user means the current user. Passing null straight to the helper instead
			// would return reservations for all users, as in getAllReservations.
			return ReservationHelper.getReservations(expiryDate, reservationType, TaContext.getCurrentUser().getOid(),
					persistenceService);
		} else {
			return ReservationHelper.getReservations(expiryDate, reservationType, user, persistenceService);
		}
	}

	/**
	 * 
	 * Returns a List of Reservations of any user against the locked time specified and reservation type provided.
	 * 
	 * @param expiryDate
	 *            The date to expire reservations against
	 * @param reservationType
	 *            The type of reservations We want to obtain.
	 * @param persistenceService The persistence service
	 * @return The List of Reservations.
	 */
	public List<Reservation> getAllReservations(DateTime expiryDate, ReservationType reservationType, String persistenceService) {
		return ReservationHelper.getReservations(expiryDate, reservationType, null, persistenceService);
	}

    /**
     * 
     * For a provided context, this will return all reservations, excluding those where the given user is the originator.
     * 
     * @param expiryDate
     *            The date to expire reservations against
     * @param reservationType
     *            The type of reservations We want to obtain.
     * @param userIdToExclude
     *            The user whose reservations are excluded
     * @param persistenceService The persistence service
     * @return The List of Reservations that are not controlled by the provided User.
     */
    public List<Reservation> getAllReservationsForOtherUsers(DateTime expiryDate, ReservationType reservationType, Oid userIdToExclude,
            String persistenceService) {
        return ReservationHelper.getReservationsForOtherUsers(expiryDate, reservationType, userIdToExclude, persistenceService);
    }
    
	/**
	 * 
	 * Returns a List of Reservations of any user of the reservation type provided.
	 * 
	 * @param reservationType
	 *            The type of reservation We want to obtain.
	 * @param persistenceService The persistence service
	 * @return The List of Reservations.
	 */
	public List<Reservation> getAllReservations(ReservationType reservationType, String persistenceService) {
		return getAllReservations(null, reservationType, persistenceService);
	}

	/**
	 * 
	 * Returns a List of Reservations of any user against the locked time specified.
	 * 
	 * @param expiryDate
	 *            The date to expire reservations against
	 * @param persistenceService The persistence service
	 * @return The List of Reservations.
	 */
	public List<Reservation> getAllReservations(DateTime expiryDate, String persistenceService) {
		return getAllReservations(expiryDate, null, persistenceService);
	}

	/**
	 * 
	 * Returns a List of Reservations of any user.
	 * 
	 * @param persistenceService The persistence service
	 * @return The List of Reservations.
	 */
	public List<Reservation> getAllReservations(String persistenceService) {
		return getAllReservations(null, null, persistenceService);
	}

	/*
	 * Reserves the given concurrent guards, but only those whose class ids are configured for reservations.
	 */
	public void reserveConcurrentGuards(List<TaBusinessEntity> concurrentGuards) throws ReservationException {

		// Check First so can leave as quickly as possible.
		if (!isPropertiesReadFromConfig()) {
			setPropertiesFromConfiguration();
		}

		// If reservations are enabled, then go ahead and reserve.
		if (isReserveConcurrentGuardEnabled()) {
			// Batch mode places BATCH reservations, and otherwise ONLINE ones.
			ReservationType reservationType = isConcurrentGuardBatchMode() ? ReservationType.BATCH : ReservationType.ONLINE;

			for (TaBusinessEntity concurrentGuard : concurrentGuards) {
				// If the Class id has been configured for lock/reservations then reserve them.
				if (getConcurrentGuardClassIds().containsClassId(concurrentGuard.getClassId())) {
					// Entities for reservations which used the CURRENT USER
					Oid userOid = TaContext.getCurrentUser().getOid();
					DateTime expiryDate = null;
					String service = Ta.getClassInformationManagerImpl().getPersistenceService(concurrentGuard.getClassId());
					DateTime now = SystemDateCache.getSystemDate(service);

					if (isConcurrentGuardBatchMode()) {
						// Concurrent Guards in Batch Mode hold short lived reservations, so they can be cleared by
						// subsequent locks.
						final int expirySecondsForConcurrentGuardBatchMode = 5;
						expiryDate = now.add(Calendar.SECOND, expirySecondsForConcurrentGuardBatchMode);
					} else {
						// Use Configured Value.
						expiryDate = now.add(Calendar.SECOND, getExpiryTimeInSeconds());
					}

					// The force flag comes from configuration, and the method throws on the first
					// conflict, leaving earlier guards in the list reserved.
					reserve(userOid, reservationType, BusinessEntityUtils.getImpl(concurrentGuard), expiryDate, isConcurrentGuardForceReservation());
				}
			}
		}
	}

	public boolean isReserveConcurrentGuardEnabled() {
		return reserveConcurrentGuardEnabled;
	}

	ClassIdCollection getConcurrentGuardClassIds() {
		return concurrentGuardClassIds;
	}

	boolean isConcurrentGuardForceReservation() {
		return concurrentGuardForceReservation;
	}

	public boolean isConcurrentGuardBatchMode() {
		return concurrentGuardBatchMode;
	}

	int getExpiryTimeInSeconds() {
		return expiryTimeInSeconds;
	}

	void setReserveConcurrentGuardEnabled(boolean reserveConcurrentGuardEnabled) {
		this.reserveConcurrentGuardEnabled = reserveConcurrentGuardEnabled;
	}

	void setConcurrentGuardForceReservation(boolean concurrentGuardForceReservation) {
		this.concurrentGuardForceReservation = concurrentGuardForceReservation;
	}

	void setConcurrentGuardBatchMode(boolean concurrentGuardBatchMode) {
		this.concurrentGuardBatchMode = concurrentGuardBatchMode;
	}

	void setConcurrentGuardClassIds(ClassIdCollection concurrentGuardClassIds) {
		this.concurrentGuardClassIds = concurrentGuardClassIds;
	}

	void setExpiryTimeInSeconds(int expiryTimeInSeconds) {
		this.expiryTimeInSeconds = expiryTimeInSeconds;
	}

	public boolean isPropertiesReadFromConfig() {
		return propertiesReadFromConfig;
	}

	void setPropertiesReadFromConfig(boolean propertiesReadFromConfig) {
		this.propertiesReadFromConfig = propertiesReadFromConfig;
	}

	/* Returns the Business Entities (specified by their Oids) that have an "exclusive" reservation held by another user. */
	public List<Oid> getExclusivelyReservedByOtherUsers(Set<Oid> bosToCommit, Oid userIdToExclude) {

		List<Oid> exclusivelyReservedBOs = new ArrayList<>();
		// An empty set returns an empty list without reading the system date or querying
		// reservations.
		if (!bosToCommit.isEmpty()) {

			// The persistence service is taken from the first oid only, so every oid in the set is
			// assumed to live on that same service. The iteration order of a set decides which oid
			// is first, so the set must not mix services.
			int classIdForPersistenceService = bosToCommit.iterator().next().getClassId();
			String persistenceName = Ta.getClassInformationManagerImpl().getPersistenceService(classIdForPersistenceService);
			DateTime now = SystemDateCache.getSystemDate(persistenceName);
			List<Reservation> exclusiveReservations = this.getAllReservationsForOtherUsers(now, ReservationType.EXCLUSIVE, userIdToExclude, persistenceName);
			
			// Build up a collection of the BOs with exclusive reservations that we also want to commit
			// Note that we need to take care of any CandIs that will match based on a simple equality match
			Set<CAndIValue> exclusiveReservationsCandIValues = getCandIValues(exclusiveReservations);
			// The lookup relies on equals and hashCode of CAndIValue matching on class id and
			// index id alone. Reservations and oids built separately still match when those two
			// values agree.
			if (!exclusiveReservationsCandIValues.isEmpty()) {
				for (Oid oid : bosToCommit) {
					CAndIValue cAndIValue = new CAndIValue(oid.getClassId(), oid.getIndexId());
					if (exclusiveReservationsCandIValues.contains(cAndIValue)) {
						exclusivelyReservedBOs.add(oid);
					}
				}

			}
		}
		return exclusivelyReservedBOs;
	}

	private Set<CAndIValue> getCandIValues(List<Reservation> exclusiveReservations) {
		Set<CAndIValue> cAndIValues = new HashSet<>();
		for (Reservation exclusiveReservation : exclusiveReservations) {
			cAndIValues.add(new CAndIValue(exclusiveReservation.getC_reservedEntity(),exclusiveReservation.getI_reservedEntity()));
		}
		return cAndIValues;
	}

	public String getListOfOids(List<Oid> oids) {
		
		String oidListWithoutTrailingComma ="";
		StringBuilder oidList = new StringBuilder();
		for (Oid oid : oids) {
			oidList.append(oid.toString()).append("," );
		}
		if (!oids.isEmpty()) {
			// Drops the trailing comma. This is done only for a non-empty list, and an empty list
			// gives an empty string.
			oidListWithoutTrailingComma = oidList.substring(0, oidList.length() -1);
		}
		return oidListWithoutTrailingComma;
		
	}
	
	class CAndIValue implements Comparable<CAndIValue> {
		int classId = 0;
		/**
		 * Ids of the reserved entity. Class and index together identify one entity.
		 */
		long indexId = 0;

		CAndIValue(int classId, long indexId) {
			this.classId = classId;
			this.indexId = indexId;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + classId;
			result = prime * result + (int) (indexId ^ (indexId >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CAndIValue other = (CAndIValue) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (classId != other.classId)
				return false;
			if (indexId != other.indexId)
				return false;
			return true;
		}

		private ReservationService getOuterType() {
			return ReservationService.this;
		}

		@Override
		public int compareTo(CAndIValue other) {
			if (this.equals(other)) {
				return 0;
			} else {
				// Ordering compares classId + indexId, so distinct values with equal sums compare
				// as neither smaller nor larger. For example (1, 4) and (2, 3) both sum to 5, yet
				// equals says they differ. This makes compareTo inconsistent with equals, so a
				// sorted set or map keyed on this class could merge distinct entries.
				long cAndISum = classId + indexId;
				long otherCAndISum = other.classId + other.indexId;
				return Long.compare(cAndISum, otherCAndISum);
			}
		}

	}


	public void checkForExclusiveReservations(List<TaBusinessEntity> businessEntitiesForUpdate, Map<Oid, TaBusinessEntity> bosToCommit) throws ReservationException {
		
		LOGGER.info("Checking for Exclusive Reservations");
		User currentUser = TaContext.getCurrentUser();
		
        Set<Oid> businessEntitiesForUpdateOids = new HashSet<>();
		for (TaBusinessEntity taBusinessEntity : businessEntitiesForUpdate) {
			businessEntitiesForUpdateOids.add(taBusinessEntity.getOid());
		}
		// Oids appearing in both inputs are counted once because they are collected into a set.
		businessEntitiesForUpdateOids.addAll(bosToCommit.keySet());
		List<Oid> exclusivelyReservedBOsByOtherUsers = getExclusivelyReservedByOtherUsers(businessEntitiesForUpdateOids, currentUser.getOid());

		// Determine if we have any exclusives that are to be updated or inserted and if so, then lets throw the Exception
		if (!exclusivelyReservedBOsByOtherUsers.isEmpty()) {

			// Determine the IDs of the exclusive business objects we cannot commit because of the reservations
			String exclusivelyReservedBOList = getListOfOids(exclusivelyReservedBOsByOtherUsers);
			
			// All conflicting oids are reported together, joined by commas.
			throw new ReservationException("Business Entities to be committed are exclusively reserved. IDs are: " + exclusivelyReservedBOList);
		}
		
	}

	public Map<Oid, BusinessEntity> getReservedEntitiesToClear(List<TaBusinessEntity> potentiallyReservedEntities) {
		Map<Oid, BusinessEntity> reservedEntitiesToClear = new HashMap<>();
		for (TaBusinessEntity taBusinessEntity : potentiallyReservedEntities) {
			// Before configuration has been read, nothing is returned, because the class id list
			// would still be null.
			if (isPropertiesReadFromConfig() && getConcurrentGuardClassIds().containsClassId(taBusinessEntity.getClassId())) {
			    reservedEntitiesToClear.put(taBusinessEntity.getOid(), BusinessEntityUtils.getImpl(taBusinessEntity));
			}
		}
		return reservedEntitiesToClear;
	}
 
}
