package com.brivelio.ta.reservations;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.SqlResultSet;
import com.brivelio.ta.persistence.resources.PersistenceException;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.DateTimeFormat;
import com.brivelio.ta.util.SystemDateCache;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The ReservationHelper class. It contains the CRUD methods for the reservation table.
 */
public class ReservationHelper {

    private static final Logger LOG = Logger.getLogger(ReservationHelper.class);

    private static final String RESERVATION_TABLE = "TRESERVATION";
    private static final String LAST_UPDATE_DATE = "LASTUPDATEDATE";
    private static final String C_USER = "C_OSUSER_OWNER";
    private static final String I_USER = "I_OSUSER_OWNER";
    private static final String C_RESERVED_ENTITY = "C_BUSINESSENTITY_RESERVED";
    private static final String I_RESERVED_ENTITY = "I_BUSINESSENTITY_RESERVED";
    private static final String EXPIRY_DATE = "EXPIRYDATE";
    private static final String RESERVATION_TYPE = "RESERVATIONTYPE";

    private static final String AND = " AND ";
    private static final String OR = " OR ";

    /**
     * Assumes the cursor starts before the first row, and reads exactly size() rows. An empty
     * result gives an empty array.
     */
    private static Reservation[] mapResultSetToReservation(SqlResultSet resultSet) {
        int numberOfResults = resultSet.size();
        Reservation[] reservations = new Reservation[numberOfResults];
        for (int i = 0; i < numberOfResults; i++) {
            resultSet.next();
            Reservation token = new Reservation();
            token.setLastUpdateDate(resultSet.getDateTime(LAST_UPDATE_DATE));
            token.setC_user(resultSet.getInt(C_USER));
            token.setI_user(resultSet.getLong(I_USER));
            token.setC_reservedEntity(resultSet.getInt(C_RESERVED_ENTITY));
            token.setI_reservedEntity(resultSet.getLong(I_RESERVED_ENTITY));
            token.setExpiryDate(resultSet.getDateTime(EXPIRY_DATE));
            token.setReservationType(resultSet.getString(RESERVATION_TYPE));
            reservations[i] = token;
        }
        return reservations;
    }

    /**
     * Create an entity reservation.
     *
     * @param userOid the userOid value object.
     * @param type the type reservation.
     * @param c_reservedEntity the reserved entity class id.
     * @param i_reservedEntity the reserved entity index id.
     * @param expiryDate expiry date.
     * @return the new reservation, or null if the insert returned no empty result.
     * @throws ReservationConflictException if the insert fails.
     */
    static Reservation createReservation(Oid userOid, ReservationType type, int c_reservedEntity, long i_reservedEntity,
                                         DateTime expiryDate)
            throws ReservationConflictException {
        // The persistence service is chosen by the reserved entity's class id, and the insert runs
        // against that service's store.
        String service = Ta.getClassInformationManagerImpl().getPersistenceService(c_reservedEntity);
        DateTime now = SystemDateCache.getSystemDate(service);
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO TRESERVATION" + '(');
        sql.append(LAST_UPDATE_DATE + ',');
        sql.append(C_USER + ',');
        sql.append(I_USER + ',');
        sql.append(C_RESERVED_ENTITY + ',');
        sql.append(I_RESERVED_ENTITY + ',');
        sql.append(EXPIRY_DATE + ',');
        sql.append(RESERVATION_TYPE + ')');

        sql.append("VALUES" + " (");

        // The last update date is taken from that service's system date rather than the local
        // clock.
        sql.append(DateTimeFormat.toDBString(now, service) + ',');
        sql.append(userOid.getClassId() + ",");
        sql.append(userOid.getIndexId() + ",");
        sql.append(c_reservedEntity + ",");
        sql.append(i_reservedEntity + ",");
        sql.append(DateTimeFormat.toDBString(expiryDate, service) + ',');


        // The type's enum name is stored as a quoted string literal.
        sql.append('\'' + type.name() + '\'');
        sql.append(')');
        LOG.debug("placeReservation query: " + sql.toString());
        SqlResultSet result = null;
        try {
            result = QueryHelper.executeQuery(service, sql.toString());
        } catch (PersistenceException ex) {
            // Any persistence error, including a duplicate reservation row, surfaces as a
            // conflict.
            throw new ReservationConflictException(ex);
        }

        Reservation newReservation = null;
        // an empty result set means the insert went through
        if (result != null && result.size() == 0) {
            newReservation = new Reservation();
            newReservation.setLastUpdateDate(now);
            newReservation.setC_reservedEntity(c_reservedEntity);
            newReservation.setI_reservedEntity(i_reservedEntity);
            newReservation.setC_user(userOid.getClassId());
            newReservation.setI_user(userOid.getIndexId());
            newReservation.setExpiryDate(expiryDate);
            newReservation.setReservationType(type.name());
        }
        return newReservation;
    }

    /**
     * This builds the shared DELETE that matches on the reserved entity class id and index id. The
     * callers may append further conditions to it.
     */
    private static StringBuilder createClearResrvationByCAndISQLBuilder(int entityClassId, long entityIndexId) {
        return new StringBuilder(
                "DELETE FROM TRESERVATION")
                .append(" WHERE ").append(C_RESERVED_ENTITY)
                .append('=').append(entityClassId)
                .append(AND).append(I_RESERVED_ENTITY).append('=').append(entityIndexId);
    }

    /**
     * Clear a reservation for a specific entity class id and index id.
     *
     * @param entityClassId The entity class id.
     * @param entityIndexId The entity index id.
     */
    static void clearReservation(int entityClassId, long entityIndexId) {
        String service = Ta.getClassInformationManagerImpl().getPersistenceService(entityClassId);
        StringBuilder sql = createClearResrvationByCAndISQLBuilder(entityClassId, entityIndexId);
        QueryHelper.executeQuery(service, sql.toString());
    }

    /**
     * Clear an expired reservation for a specific entity class id and index id.
     * @param entityClassId The entity class id.
     * @param entityIndexId The entity index id.
     */
    static void clearExpiredReservation(int entityClassId, long entityIndexId) {
        String service = Ta.getClassInformationManagerImpl().getPersistenceService(entityClassId);
        StringBuilder sql = createClearResrvationByCAndISQLBuilder(entityClassId, entityIndexId);
        // Only rows already past the service's current system date are removed. Reservations that
        // are still live stay in place.
        sql.append(AND);
        sql.append(EXPIRY_DATE).append('<').append(DateTimeFormat.toDBString(SystemDateCache.getSystemDate(service), service));
        QueryHelper.executeQuery(service, sql.toString());
    }

    /**
     * Generates a query that will remove all reservations for the provided user and belonging to the provided collection of reserved entities.
     *
     * @param user             the owner of the reservations.
     * @param reservedEntities the collection of entities for which reservations must be removed for.
     * @return the query as a string.
     */
    static String getClearReservationsSQL(Oid user, Collection<TaBusinessEntity> reservedEntities) {
        // The service is taken from the first entity, so the collection must not be empty. All
        // entities are assumed to live in that same service.
        String service = Ta.getClassInformationManagerImpl().getPersistenceService(reservedEntities.iterator().next().getClassId());
        StringBuilder sql = new StringBuilder("DELETE FROM TRESERVATION WHERE ");
        sql.append(C_USER).append('=').append(user.getClassId());
        sql.append(AND).append(I_USER).append('=').append(user.getIndexId());
        // Only reservations that have not yet expired are deleted.
        sql.append(AND).append(EXPIRY_DATE).append('>').append(DateTimeFormat.toDBString(SystemDateCache.getSystemDate(service), service));
        sql.append(AND).append('(');
        for (TaBusinessEntity entity : reservedEntities) {
            sql.append(C_RESERVED_ENTITY).append('=').append(entity.getOid().getClassId());
            sql.append(AND).append(I_RESERVED_ENTITY).append('=').append(entity.getOid().getIndexId());
            sql.append(OR);
        }
        // This drops the trailing " OR " left by the loop. For example, two entities give "(C=1
        // AND I=2 OR C=3 AND I=4)". Since AND binds tighter than OR, each pair stays grouped.
        sql.setLength(sql.length() - OR.length());
        sql.append(')');
        return sql.toString();
    }

    /**
     * @param expiryDate The date the reservation is still valid from.
     * @param reservationType The reservations type. Null assumes ALL.
     * @return the current reservations in the persistence store that have
     *         not expired.
     */
    static List<Reservation> getReservations(DateTime expiryDate, ReservationType reservationType, Oid user, String persistenceService) {
        StringBuilder query = createSelectQueryForExpiryDateAndReservationType(expiryDate, reservationType, persistenceService);

        if (user != null) {
            // The helper adds " Where " only when a date or type is given, so the keyword is added
            // here only when neither was. The user filter compares only the index id, not the
            // class id.
            if ((reservationType == null) && (expiryDate == null)) {
                query.append(" Where ");
            } else if ((reservationType != null) || (expiryDate != null)) {
                query.append(AND);
            }
            query.append(I_USER).append(" = ").append(user.getIndexId());
        }

        SqlResultSet result = QueryHelper.executeQuery(persistenceService, query.toString());
        Reservation[] reservations = mapResultSetToReservation(result);

        return Arrays.asList(reservations);
    }

    /**
     * Return all reservations with registered with
     * i_user != userIdToExclude and the provided expiry date
     * @param expiryDate The date the reservation is still valid from.
     * @param reservationType The reservations type. Null assumes ALL.
     * @return the current reservations in the persistence store that have
     *         not expired.
     */
    static List<Reservation> getReservationsForOtherUsers(DateTime expiryDate, ReservationType reservationType, Oid userIdToExclude, String persistenceService) {
        StringBuilder query = createSelectQueryForExpiryDateAndReservationType(expiryDate, reservationType, persistenceService);

        if (userIdToExclude != null) {
            // The same WHERE and AND joining is used as in getReservations. Excluding a user
            // matches on the index id only.
            if ((reservationType == null) && (expiryDate == null)) {
                query.append(" Where ");
            } else if ((reservationType != null) || (expiryDate != null)) {
                query.append(AND);
            }
            query.append(I_USER).append(" != ").append(userIdToExclude.getIndexId());
        }

        SqlResultSet result = QueryHelper.executeQuery(persistenceService, query.toString());
        Reservation[] reservations = mapResultSetToReservation(result);

        return Arrays.asList(reservations);
    }

    private static StringBuilder createSelectQueryForExpiryDateAndReservationType(
            DateTime expiryDate, ReservationType reservationType, String persistenceService) {
        StringBuilder query = new StringBuilder("select * from ");
        query.append(RESERVATION_TABLE);

        // A null date and a null type produce an unfiltered select of the whole table.
        if (expiryDate != null || reservationType != null) {
            query.append(" Where ");
        }

        if (expiryDate != null) {
            query.append(EXPIRY_DATE).append(" >= ").append(DateTimeFormat.toDBString(expiryDate, persistenceService));
        }

        if (reservationType != null) {
            if (expiryDate != null) {
                query.append(AND);
            }
            // The type is written with its toString inside quotes, unlike clearAllReservations,
            // which uses name().
            query.append(RESERVATION_TYPE).append(" = ").append("'" + reservationType + "'");
        }

        return query;
    }

    /**
     * @return The reservation for the provided entity if there is one, else null.
     */
    static Reservation getReservation(BusinessEntity entity) {
        String service = Ta.getClassInformationManagerImpl().getPersistenceService(entity.getClassId());

        StringBuilder query = new StringBuilder("select * from ");
        query.append(RESERVATION_TABLE);
        query.append(" Where ");
        query.append(C_RESERVED_ENTITY).append(" = ").append(entity.getOid().getClassId());
        query.append(AND).append(I_RESERVED_ENTITY).append(" = ").append(entity.getOid().getIndexId());
        query.append(AND).append(EXPIRY_DATE).append(" >= ").append(DateTimeFormat.toDBString(SystemDateCache.getSystemDate(service), service));

        SqlResultSet result = QueryHelper.executeQuery(service, query.toString());
        Reservation[] reservations = mapResultSetToReservation(result);

        // Only the first unexpired row is returned if several match.
        return reservations.length > 0 ? reservations[0] : null;

    }

    /**
     * @return The reservation for the provided entity and User if there is one, else null.
     */
    static public Reservation getReservation(BusinessEntity entity, Oid userOid) {
        String service = Ta.getClassInformationManagerImpl().getPersistenceService(entity.getClassId());

        StringBuilder query = new StringBuilder("select * from ");
        query.append(RESERVATION_TABLE);
        query.append(" Where ");
        query.append(C_RESERVED_ENTITY).append(" = ").append(entity.getOid().getClassId());
        query.append(AND).append(I_RESERVED_ENTITY).append(" = ").append(entity.getOid().getIndexId());
        query.append(AND).append(EXPIRY_DATE).append(" >= ").append(DateTimeFormat.toDBString(SystemDateCache.getSystemDate(service), service));
        // The owner is matched on the index id only.
        query.append(AND).append(I_USER).append(" = ").append(userOid.getIndexId());


        SqlResultSet result = QueryHelper.executeQuery(service, query.toString());
        Reservation[] reservations = mapResultSetToReservation(result);

        return reservations.length > 0 ? reservations[0] : null;
    }

    /**
     * Remove the reservations for the given dateTime and reservationType.
     */
    static public void clearAllReservations(DateTime date, ReservationType type, String persistenceService) {
        StringBuilder sql = new StringBuilder("DELETE FROM ");
        sql.append(RESERVATION_TABLE).append(" WHERE ");
        sql.append(EXPIRY_DATE).append('<');
        sql.append(DateTimeFormat.toDBString(date, persistenceService));
        // A null type or ALL deletes expired rows of every type.
        if (type != null && type != ReservationType.ALL) {
            sql.append(AND).append(RESERVATION_TYPE).append('=').append('\'').append(type.name()).append('\'');
        }
        QueryHelper.executeQuery(persistenceService, sql.toString());
    }
}
