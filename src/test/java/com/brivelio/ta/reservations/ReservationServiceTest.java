/*
 * Exercises the ReservationService singleton against committed Car, Customer and Company entities.
 * It covers creating reservations of the EXCLUSIVE, ONLINE and BATCH types, the conflict and force
 * rules between them, and clearing by entity, owner, date and type. It also covers the query
 * methods, the concurrent-guard settings, the exclusive-reservation check made before commit, and
 * the equality and ordering of CAndIValue. Entities are created and committed inside
 * TransactionManager.create/commit before being reserved, and most reserve, clear and query calls
 * then run outside an open transaction. The service's settings are shared state:
 * clearTransactionStack resets them and recomputes EXPIRY_DATE1 and EXPIRY_DATE2 before every
 * test, and cleanReservations removes the reservations of the four users after every test, so
 * those users' reservations do not carry over into the next test.
 */
package com.brivelio.ta.reservations;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.BusinessEntityRefresher;
import com.brivelio.ta.bo.BusinessEntityUtils;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.test.TATestRunner;
import com.brivelio.ta.test.garage.bo.Address;
import com.brivelio.ta.test.garage.bo.Car;
import com.brivelio.ta.test.garage.bo.Company;
import com.brivelio.ta.test.garage.bo.Customer;
import com.brivelio.ta.transaction.TransactionManager;
import com.brivelio.ta.util.ClassIdCollection;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.StringUtils;
import com.brivelio.ta.util.SystemDateCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class ReservationServiceTest extends TATestRunner {

    /**
     * Class id in string form. The CAndIValue tests parse it with Integer.valueOf, and the
     * concurrent-guard test for a different class id passes it to ClassIdCollection, where the
     * test expects Company entities not to match it.
     */
    static final String OLCLAIM_CLASS_ID = "11605";

    static final int SECONDS_IN_A_MINUTE = 60;
    static final int DEFAULT_EXPIRY_MINUTES = 3;
    /**
     * 3 * 60 = 180 seconds. This is the expiry restored before every test by
     * setDefaultConfigurationSettings, and the nominal expiry that
     * assertReservationExistsAsExpected and assertDefaultConfigurationSettings compare against.
     */
    static final int DEFAULT_EXPIRY_SECONDS = DEFAULT_EXPIRY_MINUTES * SECONDS_IN_A_MINUTE;
    /**
     * Name of the persistence service passed to every clear and query call. The system date used
     * for expiry arithmetic is read instead from the service looked up for an entity's class id.
     */
    static final String PERSISTENCE_SERVICE = "Garage";
    /**
     * Recomputed before every test from the system date. EXPIRY_DATE1 is now + 180 s and
     * EXPIRY_DATE2 is now + 180 * 11 = 1980 s, so a reservation given the second date outlasts one
     * given the first by 1800 seconds; test_getReservations depends on that gap.
     */
    DateTime EXPIRY_DATE1;
    DateTime EXPIRY_DATE2;

    /**
     * Type used for explicit-user reservations unless a test names another. Stored reservations
     * keep the type as its name(), so assertions compare against DEFAULT_RESERVATION_TYPE.name().
     */
    static final ReservationType DEFAULT_RESERVATION_TYPE = ReservationType.BATCH;

    static final Logger LOG = Logger.getLogger(LogUtils.loggerName(ReservationServiceTest.class.getName()));

    /**
     * Fetched once in setupEnvironment and shared by every test. Its settings are mutated freely
     * by tests and put back by setDefaultConfigurationSettings before the next one.
     */
    private ReservationService reservationService;
    /**
     * testUser1 and testUser2 are OSUser records committed once per class and deleted in
     * clearUser. Their oids act as owners distinct from the context user.
     */
    private OSUser testUser1, testUser2;
    /**
     * defaultUser is the context user captured at class setup. anotherUser only carries an oid
     * derived from it and is used to act as a second context user.
     */
    private User defaultUser, anotherUser;
    private Address testAddress;

    @BeforeClass(alwaysRun = true)
    public void setupEnvironment() {
        clearTransactionStack();
        reservationService = ReservationService.getInstance();
        createUsers();
    }

    /**
     * Runs once after all tests. It repeats the clearTransactionStack step used at setup, then
     * deletes both OSUser records inside one create/commit pair. anotherUser and defaultUser are
     * not deleted here.
     */
    @AfterClass
    public void clearUser() {
        clearTransactionStack();
        TransactionManager.create();
        testUser1.delete();
        testUser2.delete();
        TransactionManager.commit();
    }

    /**
     * Builds the users inside one transaction. testUser1 and testUser2 get fixed user ids, and
     * defaultUser is whatever user the context holds at that moment.
     */
    public void createUsers() {
        TransactionManager.create();
        testUser1 = new OSUser();
        testUser1.setUserID("ReservationUser1");
        testUser2 = new OSUser();
        testUser2.setUserID("ReservationUser2");
        anotherUser = new User();
        anotherUser.setUserId("Another User");
        defaultUser = TaContext.getCurrentUser();
        // anotherUser copies defaultUser's class id and adds one to its index id. For example, a
        // default index id of 500 gives 501. Reservation ownership is compared by both ids, so
        // this oid counts as a different owner without creating a real user.
        Oid defaultUserOid = defaultUser.getOid();
        // generate another oid for another user.
        anotherUser.setOid(new Oid(false, false, defaultUserOid.getClassId(), defaultUserOid.getIndexId() + 1));

        // Commits the two OSUser objects so their oids can be used as reservation owners in every
        // test.
        TransactionManager.commit();
    }

    /**
     * Runs before every test and once from setupEnvironment. It clears transaction state and
     * replaces the shared testAddress with a fresh, unsaved Address. It then restores the default
     * service settings and recomputes both expiry dates, so tests that reuse testAddress or
     * EXPIRY_DATE1/2 always start from the same values.
     */
    @BeforeMethod
    public void clearTransactionStack() {
        TransactionManager.clear();
        String testAddressState = "Dublin";
        testAddress = new Address();
        testAddress.setCity(testAddressState);

        setDefaultConfigurationSettings();

        // Expiry dates are based on the system date cached for the persistence service of Car's
        // class id rather than the JVM clock. Each test that needs its own "now" repeats this
        // lookup.
        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        EXPIRY_DATE1 = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS);
        // 180 * 11 = 1980 seconds ahead, well past EXPIRY_DATE1, so a date filter can tell the two
        // apart.
        EXPIRY_DATE2 = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS * 11);
    }

    /**
     * Runs after every test and clears the reservations owned by each of the four user oids
     * through clearReservationsInternal. defaultUser was captured at class setup, so its
     * reservations are still cleared after a test has switched the context user to anotherUser.
     * Reservations owned by other users are not touched here.
     */
    @AfterMethod
    public void cleanReservations() {
        reservationService.clearReservationsInternal(testUser1.getOid(), (DateTime) null, PERSISTENCE_SERVICE);
        reservationService.clearReservationsInternal(testUser2.getOid(), (DateTime) null, PERSISTENCE_SERVICE);
        reservationService.clearReservationsInternal(defaultUser.getOid(), (DateTime) null, PERSISTENCE_SERVICE);
        reservationService.clearReservationsInternal(anotherUser.getOid(), (DateTime) null, PERSISTENCE_SERVICE);
    }

    /**
     * Commits an empty Car in its own transaction, so the car has a persistent oid before any
     * reservation is made on it. test_clearReservation_throwsException_whenEntityIsTransient
     * instead uses a Car that was never committed.
     */
    private Car createDummyCar() {
        TransactionManager.create();
        Car car = new Car();
        TransactionManager.commit();
        return car;
    }

    /**
     * Each car comes from its own create/commit pair, so n cars take n commits. The array keeps
     * creation order, and the clearing tests index into it.
     */
    private Car[] createDummyCars(int numberOfCars) {
        Car[] cars = new Car[numberOfCars];
        for (int i = 0; i < numberOfCars; i++) {
            cars[i] = createDummyCar();
        }
        return cars;
    }

    /**
     * A null name leaves the first name unset; the success transaction test relies on that. The
     * stolen-reservation test passes a name so it can later check that the stored value survived a
     * failed commit.
     */
    private Customer createDummyCustomer(String customerFirstName) {
        TransactionManager.create();
        Customer customer = new Customer();
        if (customerFirstName != null) {
            customer.setFirstName(customerFirstName);
        }
        TransactionManager.commit();
        return customer;
    }

    /**
     * Reserves a committed car for testUser1 with the BATCH type and an expiry 180 s after the
     * system date. It then reads the reservation back by entity and checks every stored field: the
     * owner's class and index ids, the type name, the reserved entity's class and index ids, and
     * the expiry through areDateTimesEquals.
     */
    @Test(enabled = true)
    public void createReservationTest() throws Exception {

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        DateTime expiryDate = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS);

        Car dummyCar = createDummyCar();
        Reservation createdReservation = reservationService.reserve(testUser1.getOid(), DEFAULT_RESERVATION_TYPE, dummyCar, expiryDate, false);

        Assert.assertNotNull(createdReservation);

        Reservation reservation = reservationService.getReservation(dummyCar);
        Assert.assertNotNull(reservation);
        Assert.assertEquals(reservation.getC_user(), testUser1.getOid().getClassId());
        Assert.assertEquals(reservation.getI_user(), testUser1.getOid().getIndexId());
        Assert.assertEquals(reservation.getReservationType(), DEFAULT_RESERVATION_TYPE.name());
        Assert.assertEquals(reservation.getC_reservedEntity(), dummyCar.getOid().getClassId());
        Assert.assertEquals(reservation.getI_reservedEntity(), dummyCar.getOid().getIndexId());
        Assert.assertTrue(reservation.getExpiryDate().areDateTimesEquals(expiryDate));
    }

    /**
     * The local testAddress shadows the field. The reservation is made on the address's local
     * concurrent guard but looked up by the company. The test therefore expects the guard, once
     * company.setAddress has run, to identify the company, and compares the two reservations with
     * the helper that ignores milliseconds.
     */
    @Test(enabled = true)
    public void reserve_Exclusive() throws Exception {
        TransactionManager.create();
        String testAddressState = "Dublin";
        Address testAddress = new Address();
        testAddress.setCity(testAddressState);
        String companyName = "Example Holdings";
        Company company = createTestCompany(companyName, testAddress);
        TransactionManager.commit();

        Reservation reservedCompanyAsConcurrentGuard = reservationService.reserve(ReservationType.EXCLUSIVE, testAddress.getLocalConcurrentGuard());

        Reservation retrievedReservation = reservationService.getReservation(company);

        assertReservationsAreEqualIgnoringMilliseconds(retrievedReservation, reservedCompanyAsConcurrentGuard);
    }

    /**
     * Same flow as reserve_Exclusive with the ONLINE type. The reservation made through the
     * address's guard must be the one found for the company.
     */
    @Test(enabled = true)
    public void reserve_Online() throws Exception {

        TransactionManager.create();
        String testAddressState = "Dublin";
        Address testAddress = new Address();
        testAddress.setCity(testAddressState);
        String companyName = "Example Holdings";
        Company company = createTestCompany(companyName, testAddress);
        TransactionManager.commit();

        Reservation reservedCompanyAsConcurrentGuard = reservationService.reserve(ReservationType.ONLINE, testAddress.getLocalConcurrentGuard());

        Reservation retrievedReservation = reservationService.getReservation(company);

        assertReservationsAreEqualIgnoringMilliseconds(retrievedReservation, reservedCompanyAsConcurrentGuard);
    }

    /**
     * Sets propertiesReadFromConfig to false before reserving and expects it to be true
     * afterwards, so a reserve call made with the flag off is expected to load the settings.
     * assertDefaultConfigurationSettings then expects the loaded values to equal the defaults that
     * setDefaultConfigurationSettings applies.
     */
    @Test(enabled = true)
    public void reserve_Batch_AndVerifyDefaultConfigSettings() throws Exception {

        reservationService.setPropertiesReadFromConfig(false);

        Assert.assertFalse(reservationService.isPropertiesReadFromConfig());

        TransactionManager.create();
        String testAddressState = "Dublin";
        Address testAddress = new Address();
        testAddress.setCity(testAddressState);
        String companyName = "Example Holdings";
        Company company = createTestCompany(companyName, testAddress);
        TransactionManager.commit();

        Reservation reservedCompanyAsConcurrentGuard = reservationService.reserve(ReservationType.BATCH, testAddress.getLocalConcurrentGuard());

        Reservation retrievedReservation = reservationService.getReservation(company);

        assertReservationsAreEqualIgnoringMilliseconds(retrievedReservation, reservedCompanyAsConcurrentGuard);

        assertDefaultConfigurationSettings();
        Assert.assertTrue(reservationService.isPropertiesReadFromConfig());
    }

    /**
     * testUser1 holds a BATCH reservation, and testUser2 then reserves ONLINE with force true,
     * using the same expiry. The row read back after each step must match the reservation just
     * returned, so after the forced call the stored reservation is testUser2's ONLINE one.
     */
    @Test(enabled = true)
    public void reserveBatch_reserveOnline_differentUser_ForceReservation_True_createsReservation() throws ReservationException {
        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        DateTime expiryDate = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS);

        Car dummyCar = createDummyCar();

        Reservation createdReservation = reservationService.reserve(testUser1.getOid(), DEFAULT_RESERVATION_TYPE, dummyCar, expiryDate, false);

        Reservation retrievedCreatedReservation = reservationService.getReservation(dummyCar);

        // Confirms the first reservation is stored before it is overridden, so the later
        // comparison proves a replacement rather than a first insert.
        assertReservationsAreEqualIgnoringMilliseconds(createdReservation, retrievedCreatedReservation);

        // Now testUser2 forces an online reservation over the batch reservation.
        Reservation forcedReservation = reservationService.reserve(testUser2.getOid(), ReservationType.ONLINE, dummyCar, expiryDate, true);

        Reservation retrievedForcedReservation = reservationService.getReservation(dummyCar);

        assertReservationsAreEqualIgnoringMilliseconds(forcedReservation, retrievedForcedReservation);
    }

    /**
     * The first reservation expires 180 s before the system date. The same owner then reserves the
     * same BATCH type without force, and the call must succeed.
     * reserveBatch_reserveBatch_Throws_ReservationConflictException shows an unexpired BATCH
     * reservation blocks a second one, so the past expiry is what lets this call through.
     */
    @Test(enabled = true)
    public void expiredReservationTest() throws ReservationException {

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        // now - 180 s, i.e. already expired when the reservation is stored.
        DateTime past = now.add(Calendar.SECOND, -DEFAULT_EXPIRY_SECONDS);

        DateTime expiryDate = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS);

        Car dummyCar = createDummyCar();

        Reservation expiredReservation = reservationService.reserve(testUser1.getOid(), DEFAULT_RESERVATION_TYPE, dummyCar, past, false);

        Assert.assertNotNull(expiredReservation);

        Reservation createdReservation = reservationService.reserve(testUser1.getOid(), DEFAULT_RESERVATION_TYPE, dummyCar, expiryDate, false);
        Assert.assertNotNull(createdReservation);
    }

    /**
     * The tests from here to reserveBatch_reserveBatch_Force_Creates_Reservation cover each pair
     * of first and second type on one committed company, both made by the current user with the
     * configured 180 s expiry. Without force, EXCLUSIVE after any type, ONLINE after EXCLUSIVE or
     * ONLINE, and BATCH after any type throw ReservationConflictException, while ONLINE after
     * BATCH succeeds. With force, every pair succeeds except ONLINE over EXCLUSIVE and BATCH over
     * EXCLUSIVE or ONLINE, which throw ReservationException.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void reserveExclusive_reserveExclusive_Throws_ReservationConflictException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        // The company is built on the shared testAddress that clearTransactionStack recreated for
        // this test.
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        Assert.assertNotNull(concurrentGuard);

        // Committing gives the company a persistent oid. The reserve calls after it run outside
        // any open transaction.
        TransactionManager.commit();

        Reservation exclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);

        // Checks that the owner is the current user, that the type is EXCLUSIVE, that the entity
        // ids match and that the expiry lies within a second of the system date plus 180 s. A
        // failure here fails the test before the conflicting call is reached.
        assertReservationExistsAsExpected(concurrentGuard, exclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());

        // Attempt another exclusive reservation on a Company lock.
        reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);
    }

    /**
     * An ONLINE reservation blocks a later EXCLUSIVE one by the same user when force is not given.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void reserveOnline_reserveExclusive_Throws_ReservationConflictException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        Assert.assertNotNull(concurrentGuard);

        TransactionManager.commit();

        Reservation onlineReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, onlineReservation, currentUser, ReservationType.ONLINE.name());

        // Attempt an exclusive reservation on a Company lock.
        reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);
    }

    /**
     * A BATCH reservation blocks a later EXCLUSIVE one by the same user when force is not given.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void reserveBatch_reserveExclusive_Throws_ReservationConflictException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        Assert.assertNotNull(concurrentGuard);

        TransactionManager.commit();

        Reservation batchReservation = reservationService.reserve(ReservationType.BATCH, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, batchReservation, currentUser, ReservationType.BATCH.name());

        // Attempt an exclusive reservation on a Company lock.
        reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);
    }

    /**
     * With force true, a second EXCLUSIVE reservation by the same user replaces the first instead
     * of throwing. The result still belongs to the current user, has the EXCLUSIVE type and
     * carries a fresh 180 s expiry.
     */
    @Test(enabled = true)
    public void reserveExclusive_reserveExclusive_Force_SameUser_CreatesReservation()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();

        Reservation exclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, exclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());

        // Attempt another exclusive reservation on a Company lock.
        Reservation forcedExclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard, true);

        // reserve has not thrown exception, but the reservation is as expected:
        assertReservationExistsAsExpected(concurrentGuard, forcedExclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());
    }

    /**
     * The first reservation is made with the current user's oid passed explicitly. testUser2 then
     * forces an EXCLUSIVE reservation, passing the system date itself as the expiry, and
     * ReservationException is expected, so force alone does not hand an exclusive reservation to a
     * different user. TestNG's expectedExceptions is also satisfied by any subclass of the named
     * class.
     */
    @Test(enabled = true, expectedExceptions = ReservationException.class)
    public void reserveExclusive_reserveExclusive_Force_DifferentUser_Throws_ReservationException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();

        Reservation exclusiveReservation = reservationService.reserve(currentUser.getOid(), ReservationType.EXCLUSIVE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, exclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());

        // Attempt another exclusive reservation on a Company lock.
        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);

        reservationService.reserve(testUser2.getOid(), ReservationType.EXCLUSIVE, concurrentGuard, now, true);
    }

    /**
     * Force lets the same user turn an ONLINE reservation into an EXCLUSIVE one. The stored
     * reservation then carries the EXCLUSIVE type and a fresh 180 s expiry.
     */
    @Test(enabled = true)
    public void reserveOnline_reserveExclusive_Force_Creates_Reservation()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();

        Reservation onlineReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, onlineReservation, currentUser, ReservationType.ONLINE.name());

        // Attempt an exclusive reservation on a Company lock.
        Reservation forcedExclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard, true);

        assertReservationExistsAsExpected(concurrentGuard, forcedExclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());
    }

    /**
     * Force lets the same user turn a BATCH reservation into an EXCLUSIVE one, with the same
     * checks as the ONLINE case above.
     */
    @Test(enabled = true)
    public void reserveBatch_reserveExclusive_Force_Creates_Reservation()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();

        Reservation batchReservation = reservationService.reserve(ReservationType.BATCH, concurrentGuard);
        assertReservationExistsAsExpected(concurrentGuard, batchReservation, currentUser, ReservationType.BATCH.name());

        // Attempt exclusive reservation on a Company lock.
        Reservation forcedExclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard, true);

        assertReservationExistsAsExpected(concurrentGuard, forcedExclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());
    }

    /**
     * An EXCLUSIVE reservation blocks a later ONLINE one by the same user when force is not given.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void reserveExclusive_reserveOnline_Throws_ReservationConflictException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation exclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, exclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());

        // Attempt an online reservation on a Company lock.
        reservationService.reserve(ReservationType.ONLINE, concurrentGuard);
    }

    /**
     * A second ONLINE reservation by the same user conflicts when force is not given.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void reserveOnline_reserveOnline_Throws_ReservationConflictException() throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation onlineReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, onlineReservation, currentUser, ReservationType.ONLINE.name());

        // Attempt another online reservation on a Company lock.
        reservationService.reserve(ReservationType.ONLINE, concurrentGuard);
    }

    /**
     * A BATCH reservation held by the current user is replaced by an ONLINE one without force. The
     * returned reservation must carry the ONLINE type, the same owner and a fresh 180 s expiry.
     */
    @Test(enabled = true)
    public void reserveBatch_reserveOnline_Creates_Reservation()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation batchReservation = reservationService.reserve(ReservationType.BATCH, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, batchReservation, currentUser, ReservationType.BATCH.name());

        // Attempt an online reservation on a Company lock.
        Reservation forcedExclusiveReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, forcedExclusiveReservation, currentUser, ReservationType.ONLINE.name());
    }

    /**
     * The local testAddress shadows the field. Even with force, the same user cannot turn an
     * EXCLUSIVE reservation into an ONLINE one, and ReservationException is expected.
     */
    @Test(enabled = true, expectedExceptions = ReservationException.class)
    public void reserveExclusive_reserveOnline_Force_Throws_ReservationException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String testAddressCity = "Dublin";
        Address testAddress = new Address();
        testAddress.setCity(testAddressCity);
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation exclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, exclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());

        // Attempt an online reservation on a Company lock.
        reservationService.reserve(ReservationType.ONLINE, concurrentGuard, true);
    }

    /**
     * With force, the same user may renew an ONLINE reservation with another ONLINE one, which
     * gets a fresh 180 s expiry.
     */
    @Test(enabled = true)
    public void reserveOnline_reserveOnline_Force_Creates_Reservation() throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation onlineReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, onlineReservation, currentUser, ReservationType.ONLINE.name());

        // Attempt another online reservation on a Company lock.
        Reservation forcedOnlineReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard, true);

        assertReservationExistsAsExpected(concurrentGuard, forcedOnlineReservation, currentUser, ReservationType.ONLINE.name());
    }

    /**
     * Force replaces the same user's BATCH reservation with an ONLINE one. This also works without
     * force, as reserveBatch_reserveOnline_Creates_Reservation shows.
     */
    @Test(enabled = true)
    public void reserveBatch_reserveOnline_Force_Creates_Reservation()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation batchReservation = reservationService.reserve(ReservationType.BATCH, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, batchReservation, currentUser, ReservationType.BATCH.name());

        // Attempt an online reservation on a Company lock.
        Reservation forcedExclusiveReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard, true);

        assertReservationExistsAsExpected(concurrentGuard, forcedExclusiveReservation, currentUser, ReservationType.ONLINE.name());
    }

    /**
     * An EXCLUSIVE reservation blocks a later BATCH one by the same user when force is not given.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void reserveExclusive_reserveBatch_Throws_ReservationConflictException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation exclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, exclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());

        // Attempt a batch reservation on a Company lock.
        reservationService.reserve(ReservationType.BATCH, concurrentGuard);
    }

    /**
     * An ONLINE reservation blocks a later BATCH one by the same user when force is not given.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void reserveOnline_reserveBatch_Throws_ReservationConflictException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation onlineReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, onlineReservation, currentUser, ReservationType.ONLINE.name());

        // Attempt a batch reservation on a Company lock.
        reservationService.reserve(ReservationType.BATCH, concurrentGuard);
    }

    /**
     * A second BATCH reservation by the same user conflicts when force is not given.
     * expiredReservationTest contrasts with this case, because there the first BATCH reservation
     * had already expired.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void reserveBatch_reserveBatch_Throws_ReservationConflictException() throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation batchReservation = reservationService.reserve(ReservationType.BATCH, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, batchReservation, currentUser, ReservationType.BATCH.name());

        // Attempt another batch reservation on a Company lock.
        reservationService.reserve(ReservationType.BATCH, concurrentGuard);
    }

    /**
     * Even with force, an EXCLUSIVE reservation cannot be turned into a BATCH one, and
     * ReservationException is expected.
     */
    @Test(enabled = true, expectedExceptions = ReservationException.class)
    public void reserveExclusive_reserveBatch_Force_Throws_ReservationException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation exclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, exclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());

        // Attempt a forced batch reservation on a Company lock.
        reservationService.reserve(ReservationType.BATCH, concurrentGuard, true);
    }

    /**
     * Even with force, an ONLINE reservation cannot be turned into a BATCH one, and
     * ReservationException is expected.
     */
    @Test(enabled = true, expectedExceptions = ReservationException.class)
    public void reserveOnline_reserveBatch_Force_Throws_ReservationException()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation onlineReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, onlineReservation, currentUser, ReservationType.ONLINE.name());

        // Attempt a forced batch reservation on a Company lock.
        reservationService.reserve(ReservationType.BATCH, concurrentGuard, true);
    }

    /**
     * With force, the same user may renew a BATCH reservation with another BATCH one.
     */
    @Test(enabled = true)
    public void reserveBatch_reserveBatch_Force_Creates_Reservation() throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation batchReservation = reservationService.reserve(ReservationType.BATCH, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, batchReservation, currentUser, ReservationType.BATCH.name());

        // Attempt another batch reservation on a Company lock.
        Reservation forcedBatchReservation = reservationService.reserve(ReservationType.BATCH, concurrentGuard, true);

        assertReservationExistsAsExpected(concurrentGuard, forcedBatchReservation, currentUser, ReservationType.BATCH.name());
    }

    /**
     * testUser1 holds a BATCH reservation, and testUser2 reserves ONLINE through the overload that
     * takes an expiry but no force flag. Unlike two BATCH reservations by different users in
     * conflictReservationTest, this succeeds, and the stored reservation becomes testUser2's.
     */
    @Test(enabled = true)
    public void reserveBatch_reserveOnline_differentUser_Creates_Reservation() throws Exception {

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        DateTime expiryDate = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS);

        Car dummyCar = createDummyCar();

        Reservation createdReservation = reservationService.reserve(testUser1.getOid(), DEFAULT_RESERVATION_TYPE, dummyCar, expiryDate, false);

        Reservation retrievedReservation = reservationService.getReservation(dummyCar);

        assertReservationsAreEqualIgnoringMilliseconds(createdReservation, retrievedReservation);

        Reservation differentUserReservation = reservationService.reserve(testUser2.getOid(), ReservationType.ONLINE, dummyCar, expiryDate);

        Reservation retrievedDifferentUserReservation = reservationService.getReservation(dummyCar);

        assertReservationsAreEqualIgnoringMilliseconds(differentUserReservation, retrievedDifferentUserReservation);
    }

    /**
     * Same as the previous test but with force true explicitly. The outcome is the same: the
     * stored row is testUser2's ONLINE reservation.
     */
    @Test(enabled = true)
    public void reserveBatch_reserveOnline_Force_differentUser_Creates_Reservation() throws Exception {

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        DateTime expiryDate = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS);

        Car dummyCar = createDummyCar();

        Reservation createdReservation = reservationService.reserve(testUser1.getOid(), DEFAULT_RESERVATION_TYPE, dummyCar, expiryDate, false);

        Reservation retrievedReservation = reservationService.getReservation(dummyCar);

        assertReservationsAreEqualIgnoringMilliseconds(createdReservation, retrievedReservation);

        Reservation differentUserReservation = reservationService.reserve(testUser2.getOid(), ReservationType.ONLINE, dummyCar, expiryDate, true);

        Reservation retrievedDifferentUserReservation = reservationService.getReservation(dummyCar);

        assertReservationsAreEqualIgnoringMilliseconds(differentUserReservation, retrievedDifferentUserReservation);
    }

    /**
     * The company and a new address are committed together, and the company is reserved EXCLUSIVE.
     * changeOid then gives the reserved company a transient oid whose index id is one higher, so
     * clearReservation on it must throw TransientEntityReservationException. Any other exception
     * escapes the catch and fails the test.
     */
    @Test(enabled = true)
    public void clearExclusiveReservation_throwsException_whenEntityIsTransient()
            throws Exception {

        TransactionManager.create();
        String testAddressState = "Dublin";
        Address transientAddress = new Address();
        transientAddress.setCity(testAddressState);
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, transientAddress);
        TransactionManager.commit();

        // The clone is taken before the oid change, so it keeps the committed oid and can still
        // find the original reservation at the end.
        Company concurrentGuardClone = (Company) concurrentGuard.clone();
        Reservation concurrentGuardReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);
        TransactionManager.create();
        // Make the reserved entity transient by giving it a transient oid.
        Oid newTransientOid = new Oid(false, true, concurrentGuard.getOid().getClassId(), concurrentGuard.getOid().getIndexId() + 1);
        Factory.getBusinessEntityManager().changeOid(concurrentGuard, newTransientOid);
        TransactionManager.commit();

        // The flag records that the expected exception was actually caught, because a
        // clearReservation call that returned normally would otherwise pass without any assertion
        // failing.
        boolean reservationExceptionThrown = false;
        try {
            reservationService.clearReservation(concurrentGuard);
        } catch (TransientEntityReservationException transientEntityReservationException) {
            Assert.assertTrue(transientEntityReservationException.getMessage().contains("Transient entities cannot be reserved."));
            reservationExceptionThrown = true;
        }
        Assert.assertTrue(reservationExceptionThrown);

        // The reservation stored under the old oid must be unchanged, so the rejected clear
        // removed nothing.
        Reservation retrievedConcurrentGuardReservation = reservationService.getReservation(concurrentGuardClone);
        assertReservationsAreEqualIgnoringMilliseconds(concurrentGuardReservation, retrievedConcurrentGuardReservation);

        // Cleanup.
        TransactionManager.create();
        // The address was committed with the company, so it is deleted here in its own
        // transaction.
        transientAddress.delete();
        TransactionManager.commit();
    }

    /**
     * Mirrors setDefaultConfigurationSettings: concurrent-guard reservation disabled, an empty
     * class id collection compared through its getAllClassIdsString form, force and batch mode
     * off, and an expiry of 180 s.
     */
    private void assertDefaultConfigurationSettings() {

        Assert.assertFalse(reservationService.isReserveConcurrentGuardEnabled());

        ClassIdCollection expectedConcurrentGuardClassIds = new ClassIdCollection("");
        Assert.assertEquals(reservationService.getConcurrentGuardClassIds().getAllClassIdsString(), expectedConcurrentGuardClassIds.getAllClassIdsString());

        Assert.assertFalse(reservationService.isConcurrentGuardForceReservation());
        Assert.assertFalse(reservationService.isConcurrentGuardBatchMode());
        Assert.assertEquals(DEFAULT_EXPIRY_SECONDS, reservationService.getExpiryTimeInSeconds());
        Assert.assertEquals("", "");
    }

    /**
     * Restores the settings every test starts from. The null check covers the first call from
     * setupEnvironment, which happens before the service field is assigned. Tests that change
     * these settings leave the reset to this method rather than undoing their own changes.
     */
    private void setDefaultConfigurationSettings() {

        if (reservationService != null) {
            reservationService.setReserveConcurrentGuardEnabled(false);
            reservationService.setConcurrentGuardClassIds(new ClassIdCollection(""));
            reservationService.setConcurrentGuardForceReservation(false);
            reservationService.setConcurrentGuardBatchMode(false);
            reservationService.setExpiryTimeInSeconds(DEFAULT_EXPIRY_SECONDS);
        }
    }

    /**
     * Company's class id is configured but concurrent-guard reservation is disabled, so
     * reserveConcurrentGuards must leave both companies unreserved and getReservation returns null
     * for each.
     */
    @Test
    public void reserveConcurrentGuardsDisabled() throws ReservationException {

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();

        Company concurrentGuard1 = (Company) concurrentGuardsForUpdate.get(0);
        Company concurrentGuard2 = (Company) concurrentGuardsForUpdate.get(1);

        reservationService.setReserveConcurrentGuardEnabled(false);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Company.CLASSID)));

        reservationService.reserveConcurrentGuards(concurrentGuardsForUpdate);

        Reservation retrievedConcurrentGuard1Reservation = reservationService.getReservation(concurrentGuard1);
        Assert.assertNull(retrievedConcurrentGuard1Reservation);
        Reservation retrievedConcurrentGuard2Reservation = reservationService.getReservation(concurrentGuard2);
        Assert.assertNull(retrievedConcurrentGuard2Reservation);
    }

    /**
     * The flag is set to false before the companies are created and to true after the batch-mode
     * setters, and it must still be true after the call. With the feature enabled, batch mode on
     * and Company's class id configured, both companies are reserved with the BATCH type.
     */
    @Test
    public void reserveConcurrentGuardsBatchMode_AndVerifyPropertiesSetFromConfiguration() throws ReservationException {

        reservationService.setPropertiesReadFromConfig(false);
        Assert.assertFalse(reservationService.isPropertiesReadFromConfig());

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();

        Company concurrentGuard1 = (Company) concurrentGuardsForUpdate.get(0);
        Company concurrentGuard2 = (Company) concurrentGuardsForUpdate.get(1);

        reservationService.setReserveConcurrentGuardEnabled(true);
        reservationService.setConcurrentGuardBatchMode(true);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Company.CLASSID)));
        reservationService.setPropertiesReadFromConfig(true);

        reservationService.reserveConcurrentGuards(concurrentGuardsForUpdate);

        Reservation retrievedConcurrentGuard1Reservation = reservationService.getReservation(concurrentGuard1);
        Assert.assertEquals(retrievedConcurrentGuard1Reservation.getReservationType(), ReservationType.BATCH.name());
        Reservation retrievedConcurrentGuard2Reservation = reservationService.getReservation(concurrentGuard2);
        Assert.assertEquals(retrievedConcurrentGuard2Reservation.getReservationType(), ReservationType.BATCH.name());

        Assert.assertTrue(reservationService.isPropertiesReadFromConfig());
    }

    /**
     * The feature is enabled and batch mode is on, but the only configured class id is
     * OLCLAIM_CLASS_ID rather than Company's. Neither company is reserved, so the class id filter
     * is applied before the reservation type matters.
     */
    @Test
    public void reserveConcurrentGuardsBatchModeDifferentClassIds() throws ReservationException {

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();

        Company concurrentGuard1 = (Company) concurrentGuardsForUpdate.get(0);
        Company concurrentGuard2 = (Company) concurrentGuardsForUpdate.get(1);

        reservationService.setReserveConcurrentGuardEnabled(true);
        reservationService.setConcurrentGuardBatchMode(true);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(OLCLAIM_CLASS_ID));

        reservationService.reserveConcurrentGuards(concurrentGuardsForUpdate);

        Reservation retrievedConcurrentGuard1Reservation = reservationService.getReservation(concurrentGuard1);
        Assert.assertNull(retrievedConcurrentGuard1Reservation);
        Reservation retrievedConcurrentGuard2Reservation = reservationService.getReservation(concurrentGuard2);
        Assert.assertNull(retrievedConcurrentGuard2Reservation);
    }

    /**
     * With batch mode off and Company's class id configured, reserveConcurrentGuards reserves both
     * companies with the ONLINE type instead of BATCH.
     */
    @Test
    public void reserveConcurrentGuardsOnlineMode() throws ReservationException {

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();

        Company concurrentGuard1 = (Company) concurrentGuardsForUpdate.get(0);
        Company concurrentGuard2 = (Company) concurrentGuardsForUpdate.get(1);

        reservationService.setReserveConcurrentGuardEnabled(true);
        reservationService.setConcurrentGuardBatchMode(false);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Company.CLASSID)));

        reservationService.reserveConcurrentGuards(concurrentGuardsForUpdate);

        Reservation retrievedConcurrentGuard1Reservation = reservationService.getReservation(concurrentGuard1);
        Assert.assertEquals(retrievedConcurrentGuard1Reservation.getReservationType(), ReservationType.ONLINE.name());
        Reservation retrievedConcurrentGuard2Reservation = reservationService.getReservation(concurrentGuard2);
        Assert.assertEquals(retrievedConcurrentGuard2Reservation.getReservationType(), ReservationType.ONLINE.name());
    }

    /**
     * An empty input list yields an empty map even with the flag true and Company's class id
     * configured.
     */
    @Test
    public void getReservedEntitiesToClear_noReservedEntities() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<>();

        reservationService.setPropertiesReadFromConfig(true);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Company.CLASSID)));

        Map<Oid, BusinessEntity> reservedEntitiesToClear = reservationService.getReservedEntitiesToClear(concurrentGuardsForUpdate);

        Assert.assertTrue(reservedEntitiesToClear.isEmpty());
    }

    /**
     * With the flag false the map is empty even for two committed companies. The class id
     * collection here is the empty default restored before the test.
     */
    @Test
    public void getReservedEntitiesToClear_propertiesReadFromConfigFalse() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();

        reservationService.setPropertiesReadFromConfig(false);

        Map<Oid, BusinessEntity> reservedEntitiesToClear = reservationService.getReservedEntitiesToClear(concurrentGuardsForUpdate);

        Assert.assertTrue(reservedEntitiesToClear.isEmpty());
    }

    /**
     * With the flag true and Company's class id configured, each company's oid maps to an entity.
     * That entity is passed through BusinessEntityUtils.getImpl before being compared with the
     * company object.
     */
    @Test
    public void getReservedEntitiesToClear_concurrentGuardClassId_Configured() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();

        Company concurrentGuard1 = (Company) concurrentGuardsForUpdate.get(0);
        Company concurrentGuard2 = (Company) concurrentGuardsForUpdate.get(1);

        reservationService.setPropertiesReadFromConfig(true);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Company.CLASSID)));

        Map<Oid, BusinessEntity> reservedEntitiesToClear = reservationService.getReservedEntitiesToClear(concurrentGuardsForUpdate);

        Assert.assertEquals(BusinessEntityUtils.getImpl(reservedEntitiesToClear.get(concurrentGuard1.getOid())), concurrentGuard1);
        Assert.assertEquals(BusinessEntityUtils.getImpl(reservedEntitiesToClear.get(concurrentGuard2.getOid())), concurrentGuard2);
    }

    /**
     * Only Address's class id is configured, so both companies are filtered out and the map is
     * empty.
     */
    @Test
    public void getReservedEntitiesToClear_concurrentGuardClassId_NotConfigured() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();
        reservationService.setPropertiesReadFromConfig(true);

        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Address.CLASSID)));

        Map<Oid, BusinessEntity> reservedEntitiesToClear = reservationService.getReservedEntitiesToClear(concurrentGuardsForUpdate);

        Assert.assertTrue(reservedEntitiesToClear.isEmpty());
    }

    /**
     * Both companies are first reserved through reserve(entity) by the current user.
     * reserveConcurrentGuards in batch mode without force then meets those reservations and must
     * throw ReservationConflictException; if it returned normally, the test would fail for lack of
     * the expected exception.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void reserveConcurrentGuardsBatchModeForceReservationFalse() throws ReservationException {

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();
        Company concurrentGuard1 = (Company) concurrentGuardsForUpdate.get(0);
        Company concurrentGuard2 = (Company) concurrentGuardsForUpdate.get(1);

        // Reserve each entity.
        reservationService.reserve(concurrentGuard1);
        reservationService.reserve(concurrentGuard2);

        Reservation retrievedConcurrentGuard1Reservation = reservationService.getReservation(concurrentGuard1);
        Assert.assertNotNull(retrievedConcurrentGuard1Reservation);
        Reservation retrievedConcurrentGuard2Reservation = reservationService.getReservation(concurrentGuard2);
        Assert.assertNotNull(retrievedConcurrentGuard2Reservation);

        reservationService.setReserveConcurrentGuardEnabled(true);
        reservationService.setConcurrentGuardBatchMode(true);
        reservationService.setConcurrentGuardForceReservation(false);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Company.CLASSID)));
        reservationService.setPropertiesReadFromConfig(true);

        // In batch mode, with ForceReservation false, this will throw a ReservationConflictException

        reservationService.reserveConcurrentGuards(concurrentGuardsForUpdate);
    }

    /**
     * The first reservations are ONLINE with a 180 s expiry. Force is then switched on with batch
     * mode still off. reserveConcurrentGuards must renew both as ONLINE with an expiry later than
     * the first, falling between now + 180 s and now + 185 s.
     */
    @Test
    public void reserveConcurrentGuardsNonBatchModeForceReservationTrue() throws ReservationException {

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();
        Company concurrentGuard1 = (Company) concurrentGuardsForUpdate.get(0);
        Company concurrentGuard2 = (Company) concurrentGuardsForUpdate.get(1);

        // Configure ReservationService to ONLINE (will create OnlineExpiryDate)
        // Then change the configuration to reserve with forceReservation.

        reservationService.setReserveConcurrentGuardEnabled(true);
        reservationService.setConcurrentGuardBatchMode(false);
        reservationService.setConcurrentGuardForceReservation(false);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Company.CLASSID)));
        reservationService.setExpiryTimeInSeconds(DEFAULT_EXPIRY_SECONDS);
        reservationService.setPropertiesReadFromConfig(true);

        reservationService.reserve(ReservationType.ONLINE, concurrentGuard1);
        reservationService.reserve(ReservationType.ONLINE, concurrentGuard2);

        Reservation retrievedConcurrentGuard1Reservation = reservationService.getReservation(concurrentGuard1);
        Assert.assertNotNull(retrievedConcurrentGuard1Reservation);
        Reservation retrievedConcurrentGuard2Reservation = reservationService.getReservation(concurrentGuard2);
        Assert.assertNotNull(retrievedConcurrentGuard2Reservation);

        reservationService.setReserveConcurrentGuardEnabled(true);
        reservationService.setConcurrentGuardBatchMode(false);
        reservationService.setConcurrentGuardForceReservation(true);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Company.CLASSID)));
        reservationService.setExpiryTimeInSeconds(DEFAULT_EXPIRY_SECONDS);
        reservationService.setPropertiesReadFromConfig(true);

        // "now" is read before the one-second sleep. The forced reservations are made at least a
        // second later, which puts their expiry near now + 181 s, inside the window asserted
        // below.
        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(concurrentGuard1.getClassId());
        DateTime now = SystemDateCache.getSystemDate(service);

        try {
            // The sleep gives the forced reservations a strictly later expiry than the first ones,
            // which the after() checks below require. An interrupt fails the test with the
            // exception's message.
            int delayBetweenStealingReservationMillis = 1000;
            Thread.sleep(delayBetweenStealingReservationMillis);
        } catch (InterruptedException e) {
            Assert.fail(e.getMessage());
        }
        reservationService.reserveConcurrentGuards(concurrentGuardsForUpdate);

        Reservation retrievedConcurrentGuard1ReservationAfterForceReserve = reservationService.getReservation(concurrentGuard1);
        Assert.assertEquals(retrievedConcurrentGuard1ReservationAfterForceReserve.getReservationType(), ReservationType.ONLINE.name());
        // For example, a system date of 10:00:00 gives a first expiry near 10:03:00, a window from
        // 10:03:00 to 10:03:05, and a forced expiry near 10:03:01 after the sleep.
        Assert.assertTrue(retrievedConcurrentGuard1ReservationAfterForceReserve.getExpiryDate().after(retrievedConcurrentGuard1Reservation.getExpiryDate()));
        Assert.assertTrue(retrievedConcurrentGuard1ReservationAfterForceReserve.getExpiryDate().between(now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS), now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS + 5)));

        Reservation retrievedConcurrentGuard2ReservationAfterForceReserve = reservationService.getReservation(concurrentGuard2);
        Assert.assertEquals(retrievedConcurrentGuard2ReservationAfterForceReserve.getReservationType(), ReservationType.ONLINE.name());
        Assert.assertTrue(retrievedConcurrentGuard2ReservationAfterForceReserve.getExpiryDate().after(retrievedConcurrentGuard2Reservation.getExpiryDate()));
        Assert.assertTrue(retrievedConcurrentGuard2ReservationAfterForceReserve.getExpiryDate().between(now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS), now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS + 5)));
    }

    /**
     * Both companies are reserved through reserve(entity) under the default settings, then
     * re-reserved by reserveConcurrentGuards in batch mode with force. The new reservations must
     * be BATCH and pass the leniency helper, which requires a short expiry that ends before the
     * replaced one.
     */
    @Test
    public void reserveConcurrentGuardsBatchModeForceReservationTrue() throws ReservationException {

        List<TaBusinessEntity> concurrentGuardsForUpdate = createCompanyConcurrentGuardsForUpdate();
        Company concurrentGuard1 = (Company) concurrentGuardsForUpdate.get(0);
        Company concurrentGuard2 = (Company) concurrentGuardsForUpdate.get(1);

        // Reserve each entity.
        reservationService.reserve(concurrentGuard1);
        reservationService.reserve(concurrentGuard2);

        Reservation retrievedConcurrentGuard1Reservation = reservationService.getReservation(concurrentGuard1);
        Assert.assertNotNull(retrievedConcurrentGuard1Reservation);
        Reservation retrievedConcurrentGuard2Reservation = reservationService.getReservation(concurrentGuard2);
        Assert.assertNotNull(retrievedConcurrentGuard2Reservation);

        reservationService.setReserveConcurrentGuardEnabled(true);
        reservationService.setConcurrentGuardBatchMode(true);
        reservationService.setConcurrentGuardForceReservation(true);
        reservationService.setConcurrentGuardClassIds(new ClassIdCollection(String.valueOf(Company.CLASSID)));
        reservationService.setPropertiesReadFromConfig(true);

        // "now" is read just before reserveConcurrentGuards, and the helper's window is anchored
        // on it.
        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(concurrentGuard1.getClassId());
        DateTime now = SystemDateCache.getSystemDate(service);

        reservationService.reserveConcurrentGuards(concurrentGuardsForUpdate);

        Reservation retrievedConcurrentGuard1ReservationAfterForceReserve = reservationService.getReservation(concurrentGuard1);
        Assert.assertEquals(retrievedConcurrentGuard1ReservationAfterForceReserve.getReservationType(), ReservationType.BATCH.name());
        assertExpiryDatesForConcurrentGuardBatchModeWithLeniencyForRuntime(now, retrievedConcurrentGuard1ReservationAfterForceReserve, retrievedConcurrentGuard1Reservation);

        Reservation retrievedConcurrentGuard2ReservationAfterForceReserve = reservationService.getReservation(concurrentGuard2);
        Assert.assertEquals(retrievedConcurrentGuard2ReservationAfterForceReserve.getReservationType(), ReservationType.BATCH.name());
        assertExpiryDatesForConcurrentGuardBatchModeWithLeniencyForRuntime(now, retrievedConcurrentGuard2ReservationAfterForceReserve, retrievedConcurrentGuard2Reservation);
    }

    /**
     * The forced BATCH reservation's expiry must come before the expiry of the reservation it
     * replaced. It must also fall between now + 4 s and now + 4 + 5 = now + 9 s. For example, now
     * = 10:00:00 gives a window from 10:00:04 to 10:00:09, while the replaced reservation, made
     * with the 180 s default, expires near 10:03:00.
     */
    private void assertExpiryDatesForConcurrentGuardBatchModeWithLeniencyForRuntime(DateTime now, Reservation retrievedConcurrentGuardReservationAfterForceReserve, Reservation retrievedConcurrentGuardReservation) {

        int expectedExpiryTimeNonConfigurable = 5;
        int executionWindowLeniancyInSeconds = 4;
        int secondDueToDateTimesMillis = 1;
        DateTime expiryDateLowerBound = now.add(Calendar.SECOND, executionWindowLeniancyInSeconds);
        DateTime expiryDateUpperBound = now.add(Calendar.SECOND, expectedExpiryTimeNonConfigurable + executionWindowLeniancyInSeconds);

        Assert.assertTrue(retrievedConcurrentGuardReservationAfterForceReserve.getExpiryDate().before(retrievedConcurrentGuardReservation.getExpiryDate()));
        Assert.assertTrue(retrievedConcurrentGuardReservationAfterForceReserve.getExpiryDate().between(expiryDateLowerBound, expiryDateUpperBound));
    }

    /**
     * Two BATCH reservations on the same car by different users without force: the second call
     * throws ReservationConflictException. The ONLINE-over-BATCH tests above show the second type
     * decides the outcome.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void conflictReservationTest() throws Exception {

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        DateTime expiryDate = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS);

        Car dummyCar = createDummyCar();

        Reservation createdReservation = reservationService.reserve(testUser1.getOid(), DEFAULT_RESERVATION_TYPE, dummyCar, expiryDate, false);

        Assert.assertNotNull(createdReservation);

        reservationService.reserve(testUser2.getOid(), DEFAULT_RESERVATION_TYPE, dummyCar, expiryDate, false);
    }

    /**
     * new Car() is never committed, so clearReservation receives a transient entity and must throw
     * TransientEntityReservationException.
     */
    @Test(enabled = true, expectedExceptions = TransientEntityReservationException.class)
    public void test_clearReservation_throwsException_whenEntityIsTransient()
            throws Exception {
        reservationService.clearReservation(new Car());
    }


    /**
     * A committed car that was never reserved: clearing it throws ReservationConflictException
     * rather than doing nothing.
     */
    @Test(enabled = true, expectedExceptions = ReservationConflictException.class)
    public void test_clearReservation_throwsException_whenReservationDoesNotExist()
            throws Exception {
        Car car = createDummyCar();
        reservationService.clearReservation(car);
    }

    /**
     * After an ONLINE reservation by the current user, the context user is switched to
     * anotherUser, whose oid differs only in its index id. clearReservation must then throw
     * ReservationConflictException with the different-owner message. The reservation must stay
     * exactly as it was; cleanReservations later removes it through defaultUser's oid.
     */
    @Test(enabled = true)
    public void test_clearReservation_throwsException_whenReservationBelongsToAnotherUser()
            throws Exception {

        TransactionManager.create();
        String testAddressState = "Dublin";
        Address testAddress = new Address();
        testAddress.setCity(testAddressState);
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);
        TransactionManager.commit();

        Reservation concurrentGuardReservation = reservationService.reserve(ReservationType.ONLINE, concurrentGuard);
        // Attempt to clear the reservation by another user.
        TaContext.getCurrentTaContext().setUser(anotherUser);

        // As in the transient test, the flag proves the catch ran, so a clearReservation call that
        // returned normally fails at the assertion below.
        boolean reservationExceptionThrown = false;
        try {
            reservationService.clearReservation(concurrentGuard);
        } catch (ReservationConflictException reservationConflictException) {
            Assert.assertTrue(reservationConflictException.getMessage().contains("Reservation belongs to a different user. It has been either only ever owned by the other user or stolen by the other user."));
            reservationExceptionThrown = true;
        }
        Assert.assertTrue(reservationExceptionThrown);

        Reservation retrievedConcurrentGuardReservation = reservationService.getReservation(concurrentGuard);
        assertReservationsAreEqualIgnoringMilliseconds(concurrentGuardReservation, retrievedConcurrentGuardReservation);
    }


    /**
     * An EXCLUSIVE reservation by the current user is removed by clearReservation, after which
     * getReservation returns null.
     */
    @Test
    public void clearReservation_SimpleHappyPath() throws ReservationException {

        TransactionManager.create();
        String testAddressState = "Dublin";
        Address testAddress = new Address();
        testAddress.setCity(testAddressState);
        String companyName = "Example Holdings";
        Company company = createTestCompany(companyName, testAddress);
        TransactionManager.commit();

        Reservation reservedCompanyAsConcurrentGuard = reservationService.reserve(ReservationType.EXCLUSIVE, company);

        Assert.assertNotNull(reservedCompanyAsConcurrentGuard);

        reservationService.clearReservation(company);

        Reservation companyReservation = reservationService.getReservation(company);

        Assert.assertNull(companyReservation);
    }

    /**
     * Two companies with the same name and address are committed together, then each is reserved
     * EXCLUSIVE. A single clearReservations call over the collection must remove both
     * reservations.
     */
    @Test
    public void clearReservations_SimpleHappyPath() throws ReservationException {

        TransactionManager.create();
        String testAddressState = "Dublin";
        Address testAddress = new Address();
        testAddress.setCity(testAddressState);
        String companyName = "Example Holdings";
        Company company1 = createTestCompany(companyName, testAddress);
        Company company2 = createTestCompany(companyName, testAddress);
        Collection<BusinessEntity> entities = new ArrayList<>();
        entities.add(company1);
        entities.add(company2);
        TransactionManager.commit();

        Reservation reservedCompany1AsConcurrentGuard = reservationService.reserve(ReservationType.EXCLUSIVE, company1);

        Assert.assertNotNull(reservedCompany1AsConcurrentGuard);

        Reservation reservedCompany2AsConcurrentGuard = reservationService.reserve(ReservationType.EXCLUSIVE, company2);

        Assert.assertNotNull(reservedCompany2AsConcurrentGuard);

        reservationService.clearReservations(entities);

        Reservation company1Reservation = reservationService.getReservation(company1);

        Assert.assertNull(company1Reservation);

        Reservation company2Reservation = reservationService.getReservation(company2);

        Assert.assertNull(company2Reservation);
    }

    /**
     * Cars 0 and 1 are reserved through reserve(entity), and cars 2 and 3 with explicit BATCH and
     * ONLINE types. After car 1 is cleared, isReserved must be false only at index 1, which is why
     * the expected value is i != 1.
     */
    @Test(enabled = true)
    public void test_clearReservation_deletesOnlyTheGivenReservation()
            throws Exception {

        Car[] cars = createDummyCars(4);
        reservationService.reserve(cars[0]);
        reservationService.reserve(cars[1]);
        reservationService.reserve(ReservationType.BATCH, cars[2]);
        reservationService.reserve(ReservationType.ONLINE, cars[3]);

        reservationService.clearReservation(cars[1]);

        for (int i = 0; i < cars.length; i++) {
            // The message names the car index and whether it should stay reserved, so a failure
            // points at the exact car.
            Assert.assertEquals(reservationService.isReserved(cars[i]), i != 1, "Car " + i + " should " + (i == 1 ? "not " : "") + "remain reserved.");
        }
    }

    /**
     * Cars 1 and 3 are cleared, one BATCH and one ONLINE. Arrays.asList(...).contains compares
     * with equals, so expectedToRemainReserved is true only for cars 0 and 2.
     */
    @Test(enabled = true)
    public void test_clearReservations_deletesOnlyTheGivenReservations()
            throws Exception {

        Car[] cars = createDummyCars(4);
        reservationService.reserve(ReservationType.BATCH, cars[0]);
        reservationService.reserve(ReservationType.BATCH, cars[1]);
        reservationService.reserve(ReservationType.ONLINE, cars[2]);
        reservationService.reserve(ReservationType.ONLINE, cars[3]);

        Collection<BusinessEntity> cleared = Arrays.asList(cars[1], cars[3]);
        reservationService.clearReservations(cleared);

        for (int i = 0; i < cars.length; i++) {
            boolean expectedToRemainReserved = !cleared.contains(cars[i]);
            Assert.assertEquals(reservationService.isReserved(cars[i]), expectedToRemainReserved, "Car " + i + " should " + (expectedToRemainReserved ? "" : "not ") + "remain reserved.");
        }
    }

    /**
     * reserveInternal stores reservations with a chosen owner and expiry. The current user's first
     * two expired an hour ago and the next two expire an hour ahead, while testUser1's four all
     * expire an hour ahead. clearReservations with only a service name must remove all four of the
     * current user's reservations, expired or not, and none of testUser1's.
     */
    @Test(enabled = true)
    public void test_clearReservations_deletesOnlyTheReservationsOwnedByTheCurrentUser()
            throws Exception {

        Car[] myCars = createDummyCars(4);
        Car[] otherUserCars = createDummyCars(4);

        Oid myUserOid = TaContext.getCurrentUser().getOid();
        Oid otherUserOid = testUser1.getOid();
        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        DateTime pastDateTime = now.add(Calendar.HOUR, -1);
        DateTime futureDateTime = now.add(Calendar.HOUR, 1);

        reservationService.reserveInternal(myUserOid, ReservationType.ONLINE, myCars[0], pastDateTime, false);
        reservationService.reserveInternal(myUserOid, ReservationType.ONLINE, myCars[1], pastDateTime, false);
        reservationService.reserveInternal(myUserOid, ReservationType.BATCH, myCars[2], futureDateTime, false);
        reservationService.reserveInternal(myUserOid, ReservationType.BATCH, myCars[3], futureDateTime, false);

        reservationService.reserveInternal(otherUserOid, ReservationType.ONLINE, otherUserCars[0], futureDateTime, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.ONLINE, otherUserCars[1], futureDateTime, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.BATCH, otherUserCars[2], futureDateTime, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.BATCH, otherUserCars[3], futureDateTime, false);

        // Called with no owner argument, so the current context user's oid decides which
        // reservations go.
        reservationService.clearReservations(PERSISTENCE_SERVICE);

        for (int i = 0; i < myCars.length; i++) {
            Assert.assertFalse(reservationService.isReserved(myCars[i]), "My car " + i + " should not remain reserved.");
        }
        for (int i = 0; i < otherUserCars.length; i++) {
            Assert.assertTrue(reservationService.isReserved(otherUserCars[i]), "Other users car " + i + " should remain reserved.");
        }
    }

    /**
     * The current user's two ONLINE reservations expired an hour before now and must be gone after
     * clearReservations(now, ...). The current user's two BATCH reservations and testUser2's four
     * all expire an hour after now and are on the kept side of the cut-off.
     */
    @Test(enabled = true)
    public void test_clearReservations_byDate_deletesOnlyTheExpiredReservationsOwnedByTheCurrentUser()
            throws Exception {

        Car[] reservationShouldGoCars = createDummyCars(2);
        Car[] reservationShouldRemainCars = createDummyCars(6);

        Oid myUserOid = TaContext.getCurrentUser().getOid();
        Oid otherUserOid = testUser2.getOid(); // Make sure they're unique

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        DateTime pastDateTime = now.add(Calendar.HOUR, -1);
        DateTime futureDateTime = now.add(Calendar.HOUR, 1);

        reservationService.reserveInternal(myUserOid, ReservationType.ONLINE, reservationShouldGoCars[0], pastDateTime, false);
        reservationService.reserveInternal(myUserOid, ReservationType.ONLINE, reservationShouldGoCars[1], pastDateTime, false);

        reservationService.reserveInternal(myUserOid, ReservationType.BATCH, reservationShouldRemainCars[0], futureDateTime, false);
        reservationService.reserveInternal(myUserOid, ReservationType.BATCH, reservationShouldRemainCars[1], futureDateTime, false);

        reservationService.reserveInternal(otherUserOid, ReservationType.ONLINE, reservationShouldRemainCars[2], futureDateTime, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.ONLINE, reservationShouldRemainCars[3], futureDateTime, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.BATCH, reservationShouldRemainCars[4], futureDateTime, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.BATCH, reservationShouldRemainCars[5], futureDateTime, false);

        // The cut-off passed is the same system date the expiry dates were computed from, so
        // "past" and "future" here mean one hour on either side of it.
        reservationService.clearReservations(now, PERSISTENCE_SERVICE);

        for (int i = 0; i < reservationShouldGoCars.length; i++) {
            Assert.assertFalse(reservationService.isReserved(reservationShouldGoCars[i]), "My expired reservation of car " + i + " should not exist.");
        }
        for (int i = 2; i < reservationShouldRemainCars.length; i++) {
            Assert.assertTrue(reservationService.isReserved(reservationShouldRemainCars[i]), (i < 2 ? "My valid" : "The other users") + " reservation of car " + i + " should still exist.");
        }
    }

    /**
     * Gives each of four committed cars one reservation with the given expiry: ONLINE and BATCH
     * for the current user, then ONLINE and BATCH for testUser1. A clear call can thus be checked
     * across both types and both owners at once, with cars 0 to 3 in that order.
     */
    private Car[] create4CarsWithReservationsOfDifferentTypesAndOwnedByDifferentUsers(DateTime expiryDate)
            throws ReservationException {
        Car[] cars = createDummyCars(4);
        Oid myUserOid = TaContext.getCurrentUser().getOid();
        Oid otherUserOid = testUser1.getOid(); // Make sure they're unique

        reservationService.reserveInternal(myUserOid, ReservationType.ONLINE, cars[0], expiryDate, false);
        reservationService.reserveInternal(myUserOid, ReservationType.BATCH, cars[1], expiryDate, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.ONLINE, cars[2], expiryDate, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.BATCH, cars[3], expiryDate, false);
        return cars;
    }

    /**
     * Scans every reservation stored for the persistence service and matches the reserved entity's
     * class and index ids. A reservation therefore counts here whether or not its expiry date has
     * passed, which lets the clearAllReservations tests tell "deleted" apart from "expired but
     * still stored".
     */
    private boolean isReservedRegardlessOfExpiryDate(BusinessEntity bo) {
        List<Reservation> allReservations = reservationService.getAllReservations(PERSISTENCE_SERVICE);
        for (Reservation reservation : allReservations) {
            if (reservation.getC_reservedEntity() == bo.getOid().getClassId() && reservation.getI_reservedEntity() == bo.getOid().getIndexId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expired reservations end one second before the system date and valid ones five minutes after
     * it. clearAllReservations with no date must remove the four expired ones of both owners and
     * types and keep the four valid ones.
     */
    @Test(enabled = true)
    public void test_clearAllReservations_noDateNoType_deletesOnlyTheExpiredNowReservationsOfBothTypesRegardlessOfOwnership()
            throws Exception {

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        DateTime pastDate = now.add(Calendar.SECOND, -1);
        DateTime futureDate = now.add(Calendar.MINUTE, 5);

        Car[] validReservationCars = create4CarsWithReservationsOfDifferentTypesAndOwnedByDifferentUsers(futureDate);
        Car[] expiredReservationCars = create4CarsWithReservationsOfDifferentTypesAndOwnedByDifferentUsers(pastDate);

        reservationService.clearAllReservations(PERSISTENCE_SERVICE);

        for (int i = 0; i < validReservationCars.length; i++) {
            Assert.assertTrue(isReservedRegardlessOfExpiryDate(validReservationCars[i]), "Valid reservation " + i + " should still exist.");
        }
        for (int i = 0; i < expiredReservationCars.length; i++) {
            Assert.assertFalse(isReservedRegardlessOfExpiryDate(expiredReservationCars[i]), "Expired reservation " + i + " should be gone.");
        }
    }

    /**
     * The cut-off is moved one month past the system date, with reservations one second before and
     * five minutes after it. All eight expire in the future by the system clock, so only the date
     * passed to clearAllReservations separates the four deleted from the four kept.
     */
    @Test(enabled = true)
    public void test_clearAllReservations_byFutureDateNoType_deletesOnlyTheExpiredThenReservationsOfBothTypesRegardlessOfOwnership()
            throws Exception {

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime nowTime = SystemDateCache.getSystemDate(service);
        DateTime now = nowTime.add(Calendar.MONTH, 1);
        DateTime pastDate = now.add(Calendar.SECOND, -1);
        DateTime futureDate = now.add(Calendar.MINUTE, 5);

        Car[] validReservationCars = create4CarsWithReservationsOfDifferentTypesAndOwnedByDifferentUsers(futureDate);
        Car[] expiredReservationCars = create4CarsWithReservationsOfDifferentTypesAndOwnedByDifferentUsers(pastDate);

        reservationService.clearAllReservations(now, PERSISTENCE_SERVICE);

        for (int i = 0; i < validReservationCars.length; i++) {
            Assert.assertTrue(isReservedRegardlessOfExpiryDate(validReservationCars[i]), "Valid reservation " + i + " should still exist.");
        }
        for (int i = 0; i < expiredReservationCars.length; i++) {
            Assert.assertFalse(isReservedRegardlessOfExpiryDate(expiredReservationCars[i]), "Expired reservation " + i + " should be gone.");
        }
    }

    /**
     * The cut-off is one month before the system date, so every reservation has already expired by
     * the system clock. The four expiring five minutes after the cut-off must still remain, which
     * shows the passed date, not the system date, decides what is removed.
     */
    @Test(enabled = true)
    public void test_clearAllReservations_byPastDateNoType_deletesOnlyTheExpiredThenReservationsOfBothTypesRegardlessOfOwnership()
            throws Exception {

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime nowTime = SystemDateCache.getSystemDate(service);
        DateTime now = nowTime.add(Calendar.MONTH, -1);
        DateTime pastDate = now.add(Calendar.SECOND, -1);
        DateTime futureDate = now.add(Calendar.MINUTE, 5);

        Car[] validReservationCars = create4CarsWithReservationsOfDifferentTypesAndOwnedByDifferentUsers(futureDate);
        Car[] expiredReservationCars = create4CarsWithReservationsOfDifferentTypesAndOwnedByDifferentUsers(pastDate);

        reservationService.clearAllReservations(now, PERSISTENCE_SERVICE);

        for (int i = 0; i < validReservationCars.length; i++) {
            Assert.assertTrue(isReservedRegardlessOfExpiryDate(validReservationCars[i]), "Valid reservation " + i + " should still exist.");
        }
        for (int i = 0; i < expiredReservationCars.length; i++) {
            Assert.assertFalse(isReservedRegardlessOfExpiryDate(expiredReservationCars[i]), "Expired reservation " + i + " should be gone.");
        }
    }

    /**
     * Valid BATCH, expired BATCH and expired ONLINE reservations are created once per owner.
     * clearAllReservations by BATCH type must remove only the expired BATCH pair, leaving the
     * valid BATCH pair and the expired ONLINE pair, with ownership ignored.
     */
    @Test(enabled = true)
    public void test_clearAllReservations_noDateByType_deletesOnlyTheExpiredThenReservationsOfThatTypeRegardlessOfOwnership()
            throws Exception {

        Car[] offlineValidReservationCars = createDummyCars(2);
        Car[] offlineExpiredReservationCars = createDummyCars(2);
        Car[] onlineExpiredReservationCars = createDummyCars(2);

        // Persistence service of the cars, used for the system date.
        String persistenceService = Ta.getClassInformationManagerImpl().getPersistenceService(offlineValidReservationCars[0].getClassId());
        final String service = persistenceService;
        DateTime service1now = SystemDateCache.getSystemDate(service);

        DateTime pastDate = service1now.add(Calendar.SECOND, -1);
        DateTime futureDate = service1now.add(Calendar.MINUTE, 5);

        Oid myUserOid = TaContext.getCurrentUser().getOid();
        Oid otherUserOid = testUser1.getOid(); // Make sure they're unique

        reservationService.reserveInternal(myUserOid, ReservationType.BATCH, offlineValidReservationCars[0], futureDate, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.BATCH, offlineValidReservationCars[1], futureDate, false);

        reservationService.reserveInternal(myUserOid, ReservationType.BATCH, offlineExpiredReservationCars[0], pastDate, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.BATCH, offlineExpiredReservationCars[1], pastDate, false);

        reservationService.reserveInternal(myUserOid, ReservationType.ONLINE, onlineExpiredReservationCars[0], pastDate, false);
        reservationService.reserveInternal(otherUserOid, ReservationType.ONLINE, onlineExpiredReservationCars[1], pastDate, false);

        // The action we are testing.
        reservationService.clearAllReservations(ReservationType.BATCH, PERSISTENCE_SERVICE);

        for (int i = 0; i < offlineValidReservationCars.length; i++) {
            Assert.assertTrue(isReservedRegardlessOfExpiryDate(offlineValidReservationCars[i]), "Valid reservation " + i + " should still exist.");
        }
        for (int i = 0; i < offlineExpiredReservationCars.length; i++) {
            Assert.assertFalse(isReservedRegardlessOfExpiryDate(offlineExpiredReservationCars[i]), "Expired offline reservation " + i + " should be gone.");
        }
        for (int i = 0; i < onlineExpiredReservationCars.length; i++) {
            Assert.assertTrue(isReservedRegardlessOfExpiryDate(onlineExpiredReservationCars[i]), "Expired online reservation " + i + " should still exist.");
        }
    }

    /**
     * A committed car that was never reserved has no reservation, so getReservation returns null
     * instead of throwing.
     */
    @Test(enabled = true)
    public void test_getReserved_when_notReserved()
            throws Exception {

        Car dummyCar = createDummyCar();
        Assert.assertNull(reservationService.getReservation(dummyCar));
    }

    /**
     * A reservation made for testUser1 is found by entity alone, whatever its owner.
     */
    @Test(enabled = true)
    public void test_getReserved_when_Reserved()
            throws Exception {

        Car dummyCar = createDummyCar();
        reservationService.reserve(testUser1.getOid(), DEFAULT_RESERVATION_TYPE, dummyCar, EXPIRY_DATE1, false);
        Assert.assertNotNull(reservationService.getReservation(dummyCar));
    }

    /**
     * testUser1 holds four reservations: cars 1 and 4 as BATCH, cars 2 and 3 as ONLINE, with car 3
     * reserved with force on a car that had no reservation. Car 4 expires at EXPIRY_DATE2 and the
     * others at EXPIRY_DATE1. testUser2 holds only car 5, so the counts below are 4, 2, 2 and 1
     * for testUser1 and 1 for testUser2.
     */
    @Test(enabled = true)
    public void test_getReservations()
            throws Exception {

        Oid user1Oid = testUser1.getOid();
        Oid user2Oid = testUser2.getOid();
        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        reservationService.reserve(user1Oid, DEFAULT_RESERVATION_TYPE, dummyCar1, EXPIRY_DATE1, false);
        reservationService.reserve(user1Oid, ReservationType.ONLINE, dummyCar2, EXPIRY_DATE1, false);
        reservationService.reserve(user1Oid, ReservationType.ONLINE, dummyCar3, EXPIRY_DATE1, true);
        reservationService.reserve(user1Oid, DEFAULT_RESERVATION_TYPE, dummyCar4, EXPIRY_DATE2, false);
        reservationService.reserve(user2Oid, DEFAULT_RESERVATION_TYPE, dummyCar5, EXPIRY_DATE1, false);

        Assert.assertEquals(reservationService.getReservations(null, null, user1Oid, PERSISTENCE_SERVICE).size(), 4);
        Assert.assertEquals(reservationService.getReservations(null, ReservationType.ONLINE, user1Oid, PERSISTENCE_SERVICE).size(), 2);
        Assert.assertEquals(reservationService.getReservations(null, DEFAULT_RESERVATION_TYPE, user1Oid, PERSISTENCE_SERVICE).size(), 2);
        // Car 1 is also BATCH for testUser1 but expires at EXPIRY_DATE1, 1800 s before
        // EXPIRY_DATE2, and is left out. Only car 4 matches, giving 1.
        Assert.assertEquals(reservationService.getReservations(EXPIRY_DATE2, DEFAULT_RESERVATION_TYPE, user1Oid, PERSISTENCE_SERVICE).size(), 1);
        Assert.assertEquals(reservationService.getReservations(null, null, user2Oid, PERSISTENCE_SERVICE).size(), 1);
    }

    /**
     * Both entities are reserved by the current user, then changed in a transaction that registers
     * them through addReservationsToClearOnCommit. After the commit neither is reserved. The
     * refresh and re-read from storage then confirm the new first name and registration were
     * stored.
     */
    @Test(enabled = true)
    public void test_transactionWithReservations_Success()
            throws Exception {

        Car dummyCar = createDummyCar();
        Customer dummyCustomer = createDummyCustomer(null);
        reservationService.reserve(dummyCustomer);
        reservationService.reserve(dummyCar);
        TransactionManager.create();
        String newText = "new text";
        dummyCustomer.setFirstName(newText);
        dummyCar.setRegistration(newText);
        TransactionManager.addReservationsToClearOnCommit(Arrays.asList((BusinessEntity) dummyCustomer, dummyCar));
        TransactionManager.commit();

        Assert.assertFalse(reservationService.isReserved(dummyCustomer));
        Assert.assertFalse(reservationService.isReserved(dummyCar));

        // Test that commit really happened.
        BusinessEntityRefresher.refresh(true, true);
        EntityHelper.read(dummyCustomer.getOid());
        EntityHelper.read(dummyCar.getOid());
        Assert.assertEquals(dummyCustomer.getFirstName(), newText);
        Assert.assertEquals(dummyCar.getRegistration(), newText);
    }

    /**
     * testUser2 forces an ONLINE reservation on the customer inside the open transaction, so the
     * commit must fail with WorkspaceException. Assert.fail throws an AssertionError, which this
     * catch does not swallow. After rollback, testUser2 still owns the customer and the current
     * user still holds the car. Re-reading shows neither change reached storage: the first name is
     * still the old text and the registration is still empty.
     */
    @Test(enabled = true)
    public void test_transactionWithReservations_StolenReservation()
            throws Exception {

        Car dummyCar = createDummyCar();
        Customer dummyCustomer = createDummyCustomer("old text");
        reservationService.reserve(dummyCustomer);
        reservationService.reserve(dummyCar);
        TransactionManager.create();
        String newText = "new text";
        dummyCustomer.setFirstName(newText);
        dummyCar.setRegistration(newText);

        // TestUser2 steals the customer reservation before commit.
        reservationService.reserve(testUser2.getOid(), ReservationType.ONLINE, dummyCustomer, EXPIRY_DATE1, true);
        TransactionManager.addReservationsToClearOnCommit(Arrays.asList((BusinessEntity) dummyCustomer, dummyCar));

        try {
            TransactionManager.commit();
            Assert.fail("Expected ReservationException as the reservation has been stolen by another user");
        } catch (WorkspaceException e) {
            TransactionManager.rollback();
            Assert.assertTrue(reservationService.isReserved(dummyCustomer, testUser2.getOid()), "TestUser2 should still own the reservation she stole.");
            Assert.assertTrue(reservationService.isReserved(dummyCar), "Current user should still own the reservation as commit has failed.");

            // Test that commit really did not happen.
            BusinessEntityRefresher.refresh(true, true);
            EntityHelper.read(dummyCustomer.getOid());
            EntityHelper.read(dummyCar.getOid());
            Assert.assertEquals(dummyCustomer.getFirstName(), "old text", "The BO should not change.");
            Assert.assertTrue(StringUtils.isEmpty(dummyCar.getRegistration()), "The BO should not change.");
        }
    }

    @Test(enabled = true)
    public void getDefaulExpirySeconds_when_concurrentGuardBatchMode_true() throws Exception {

        // In batch mode the default expiry is 3600 s, not the 180 s set by
        // setDefaultConfigurationSettings.
        int expectedDefaultExpirySeconds = 3600;
        reservationService.setConcurrentGuardBatchMode(true);
        int defaultExpirySeconds = reservationService.getDefaultExpirySeconds();
        Assert.assertEquals(defaultExpirySeconds, expectedDefaultExpirySeconds);
    }

    @Test(enabled = true)
    public void getDefaulExpirySeconds_when_concurrentGuardBatchMode_false() throws Exception {

        // With batch mode off, the default expiry is 180 s, matching the value set by
        // setDefaultConfigurationSettings before the test.
        int expectedDefaultExpirySeconds = 180;
        reservationService.setConcurrentGuardBatchMode(false);
        int defaultExpirySeconds = reservationService.getDefaultExpirySeconds();
        Assert.assertEquals(defaultExpirySeconds, expectedDefaultExpirySeconds);
    }

    /**
     * An exclusive reservation on a company is reserved for the current user. getAllReservations
     * with the system date and the EXCLUSIVE type returns it first; the two are compared only by
     * the reserved entity's index id.
     */
    @Test(enabled = true)
    public void getAllReservations_OneExclusiveReservation()
            throws Exception {

        TransactionManager.create();
        User currentUser = TaContext.getCurrentUser();
        String companyName = "Example Holdings";
        Company concurrentGuard = createTestCompany(companyName, testAddress);

        // prerequisites
        Assert.assertNotNull(concurrentGuard);

        // Test
        TransactionManager.commit();
        Reservation exclusiveReservation = reservationService.reserve(ReservationType.EXCLUSIVE, concurrentGuard);

        assertReservationExistsAsExpected(concurrentGuard, exclusiveReservation, currentUser, ReservationType.EXCLUSIVE.name());

        // Get all exclusive reservations.
        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        List<Reservation> exclusiveReservations = reservationService.getAllReservations(now, ReservationType.EXCLUSIVE, PERSISTENCE_SERVICE);
        Assert.assertEquals(exclusiveReservation.getI_reservedEntity(), exclusiveReservations.get(0).getI_reservedEntity());
    }

    /**
     * The first query must be empty, so no exclusive reservation may survive from an earlier test,
     * which cleanReservations ensures for these users. Afterwards all five exclusive reservations
     * are returned, whatever their owner, force flag or expiry date. Both EXPIRY_DATE1 and
     * EXPIRY_DATE2 lie after the "now" used for the query.
     */
    @Test(enabled = true)
    public void getAllReservations_MultipleExclusiveReservationsMultipleUsers()
            throws Exception {

        Oid user1Oid = testUser1.getOid();
        Oid user2Oid = testUser2.getOid();
        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        // Get All Exclusive Reservations - expected none so far
        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(Car.CLASSID);
        DateTime now = SystemDateCache.getSystemDate(service);
        List<Reservation> emptyExclusiveReservations = reservationService.getAllReservations(now, ReservationType.EXCLUSIVE, PERSISTENCE_SERVICE);
        Assert.assertTrue(emptyExclusiveReservations.isEmpty());

        reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar2, EXPIRY_DATE1, false);
        reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar3, EXPIRY_DATE1, true);
        reservationService.reserve(user2Oid, ReservationType.EXCLUSIVE, dummyCar4, EXPIRY_DATE2, false);
        reservationService.reserve(user2Oid, ReservationType.EXCLUSIVE, dummyCar5, EXPIRY_DATE1, false);

        // Get all exclusive reservations.
        List<Reservation> exclusiveReservations = reservationService.getAllReservations(now, ReservationType.EXCLUSIVE, PERSISTENCE_SERVICE);
        Assert.assertEquals(5, exclusiveReservations.size());
    }

    /**
     * Of the five cars in the oid set, four are reserved EXCLUSIVE by testUser1 and one by the
     * user passed as the one to exclude. Only the four held by other users come back.
     */
    @Test(enabled = true)
    public void getExclusivelyReservedByOtherUsers_ReturnsOtherUserReservationsOnly()
            throws Exception {

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        Map<Oid, TaBusinessEntity> bosToCommit = createPopulatedBusinessEntityMap(dummyCar1, dummyCar2, dummyCar3, dummyCar4, dummyCar5);

        Oid user1Oid = testUser1.getOid();
        Oid userIdToExclude = testUser2.getOid();

        Reservation exclusiveReservation1 = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        Assert.assertNotNull(exclusiveReservation1);
        Reservation exclusiveReservation2 = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar2, EXPIRY_DATE1, false);
        Assert.assertNotNull(exclusiveReservation2);
        Reservation exclusiveReservation3 = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar3, EXPIRY_DATE1, false);
        Assert.assertNotNull(exclusiveReservation3);
        Reservation exclusiveReservation4 = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar4, EXPIRY_DATE1, false);
        Assert.assertNotNull(exclusiveReservation4);
        Reservation exclusiveReservation5 = reservationService.reserve(userIdToExclude, ReservationType.EXCLUSIVE, dummyCar5, EXPIRY_DATE1, false);
        Assert.assertNotNull(exclusiveReservation5);

        List<Oid> exclusivelyReserved = reservationService.getExclusivelyReservedByOtherUsers(bosToCommit.keySet(), userIdToExclude);
        Assert.assertEquals(4, exclusivelyReserved.size());
    }

    /**
     * Only car 1 of the five is reserved, EXCLUSIVE by testUser1, so exactly one oid comes back.
     */
    @Test(enabled = true)
    public void getExclusivelyReservedByOtherUsers_SimpleHappyPath()
            throws Exception {

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        Map<Oid, TaBusinessEntity> bosToCommit = createPopulatedBusinessEntityMap(dummyCar1, dummyCar2, dummyCar3, dummyCar4, dummyCar5);

        Oid user1Oid = testUser1.getOid();
        Oid userIdToExclude = testUser2.getOid();

        Reservation exclusiveReservation = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        Assert.assertNotNull(exclusiveReservation);
        
        List<Oid> exclusivelyReserved = reservationService.getExclusivelyReservedByOtherUsers(bosToCommit.keySet(), userIdToExclude);
        Assert.assertEquals(1, exclusivelyReserved.size());
    }

    /**
     * An empty oid set gives an empty result even though car 1 is exclusively reserved by another
     * user.
     */
    @Test(enabled = true)
    public void getExclusivelyReservedByOtherUsers_NoBos()
            throws Exception {

        Car dummyCar1 = createDummyCar();

        Set<Oid> bosToCommit = new HashSet<Oid>();

        Oid user1Oid = testUser1.getOid();
        Oid userIdToExclude = testUser2.getOid();

        Reservation exclusiveReservation = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        Assert.assertNotNull(exclusiveReservation);

        List<Oid> exclusivelyReserved = reservationService.getExclusivelyReservedByOtherUsers(bosToCommit, userIdToExclude);
        Assert.assertTrue(exclusivelyReserved.isEmpty());
    }

    /**
     * Car 1 is held by testUser1 with an ONLINE reservation, which is not exclusive, so nothing is
     * returned.
     */
    @Test(enabled = true)
    public void getExclusivelyReservedByOtherUsers_NoExclusive()
            throws Exception {

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        Map<Oid, TaBusinessEntity> bosToCommit = createPopulatedBusinessEntityMap(dummyCar1, dummyCar2, dummyCar3, dummyCar4, dummyCar5);

        Oid user1Oid = testUser1.getOid();
        Oid userIdToExclude = testUser2.getOid();

        Reservation onlineReservation = reservationService.reserve(user1Oid, ReservationType.ONLINE, dummyCar1, EXPIRY_DATE1, false);
        Assert.assertNotNull(onlineReservation);

        List<Oid> exclusivelyReserved = reservationService.getExclusivelyReservedByOtherUsers(bosToCommit.keySet(), userIdToExclude);
        Assert.assertEquals(0, exclusivelyReserved.size());
    }

    /**
     * Car 5 is exclusively reserved but is not in the oid set, which holds only cars 1 to 4, so
     * the result is empty.
     */
    @Test(enabled = true)
    public void getExclusivelyReservedByOtherUsers_Exclusive_DifferentSetOfBOS()
            throws Exception {

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        Map<Oid, TaBusinessEntity> bosToCommit = new HashMap<Oid, TaBusinessEntity>();
        bosToCommit.put(dummyCar1.getOid(), dummyCar1);
        bosToCommit.put(dummyCar2.getOid(), dummyCar2);
        bosToCommit.put(dummyCar3.getOid(), dummyCar3);
        bosToCommit.put(dummyCar4.getOid(), dummyCar4);

        Oid user1Oid = testUser1.getOid();
        Oid userIdToExclude = testUser2.getOid();

        Reservation exclusiveReservation = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar5, EXPIRY_DATE1, false);
        Assert.assertNotNull(exclusiveReservation);

        List<Oid> exclusivelyReserved = reservationService.getExclusivelyReservedByOtherUsers(bosToCommit.keySet(), userIdToExclude);
        Assert.assertTrue(exclusivelyReserved.isEmpty());
    }

    /**
     * The five oids are joined into one comma-separated string. Splitting it on commas gives five
     * parts, one per oid.
     */
    @Test(enabled = true)
    public void getListOfOids()
            throws Exception {

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        Map<Oid, TaBusinessEntity> bosToCommit = createPopulatedBusinessEntityMap(dummyCar1, dummyCar2, dummyCar3, dummyCar4, dummyCar5);

        String listOfOids = reservationService.getListOfOids(new ArrayList<Oid>(bosToCommit.keySet()));

        Assert.assertEquals(listOfOids.split(",").length, 5);
    }

    /**
     * An empty list yields the empty string.
     */
    @Test(enabled = true)
    public void getListOfOids_NoEntities()
            throws Exception {

        Map<Oid, TaBusinessEntity> bosToCommit = new HashMap<Oid, TaBusinessEntity>();

        String listOfOids = reservationService.getListOfOids(new ArrayList<Oid>(bosToCommit.keySet()));

        Assert.assertEquals(listOfOids, "");
    }

    /**
     * CAndIValue is an inner class of ReservationService, so instances are created through the
     * service instance with reservationService.new. Two values built from the same class id and
     * index id are equal.
     */
    @Test(enabled = true)
    public void CandIValue_EqualsTrue() {

        int classId = Integer.valueOf(OLCLAIM_CLASS_ID);
        int indexId1 = 1;
        ReservationService.CAndIValue cAndIValue1 = reservationService.new CAndIValue(classId, indexId1);
        ReservationService.CAndIValue cAndIValue2 = reservationService.new CAndIValue(classId, indexId1);

        boolean equal = cAndIValue1.equals(cAndIValue2);
        Assert.assertTrue(equal);
    }

    /**
     * The same class id with index ids 1 and 2 makes equals false.
     */
    @Test(enabled = true)
    public void CandIValue_EqualsFalseDifferentIValue() {

        int classId = Integer.valueOf(OLCLAIM_CLASS_ID);
        int indexId1 = 1;
        int indexId2 = 2;
        ReservationService.CAndIValue cAndIValue1 = reservationService.new CAndIValue(classId, indexId1);
        ReservationService.CAndIValue cAndIValue2 = reservationService.new CAndIValue(classId, indexId2);

        boolean equal = cAndIValue1.equals(cAndIValue2);
        Assert.assertFalse(equal);
    }

    /**
     * The same index id with a different class id also makes equals false, so both ids take part
     * in equality.
     */
    @Test(enabled = true)
    public void CandIValue_EqualsFalseDifferentCValue() {

        int classId1 = Integer.valueOf(OLCLAIM_CLASS_ID);
        int classId2 = 11606;
        int indexId1 = 1;
        ReservationService.CAndIValue cAndIValue1 = reservationService.new CAndIValue(classId1, indexId1);
        ReservationService.CAndIValue cAndIValue2 = reservationService.new CAndIValue(classId2, indexId1);

        boolean equal = cAndIValue1.equals(cAndIValue2);
        Assert.assertFalse(equal);
    }

    /**
     * Under the same class id, equal index ids make compareTo return exactly 0.
     */
    @Test(enabled = true)
    public void CandIValue_compareToEquals() {

        int classId = Integer.valueOf(OLCLAIM_CLASS_ID);
        int indexId1 = 1;
        int indexId2 = 1;
        ReservationService.CAndIValue cAndIValue1 = reservationService.new CAndIValue(classId, indexId1);
        ReservationService.CAndIValue cAndIValue2 = reservationService.new CAndIValue(classId, indexId2);

        int equalsResult = cAndIValue1.compareTo(cAndIValue2);
        Assert.assertEquals(0, equalsResult);
    }

    /**
     * Under the same class id, index 1 compared with index 2 returns exactly -1, not just any
     * negative number.
     */
    @Test(enabled = true)
    public void CandIValue_compareToLessThan() {

        int classId = Integer.valueOf(OLCLAIM_CLASS_ID);
        int indexId1 = 1;
        int indexId2 = 2;
        ReservationService.CAndIValue cAndIValue1 = reservationService.new CAndIValue(classId, indexId1);
        ReservationService.CAndIValue cAndIValue2 = reservationService.new CAndIValue(classId, indexId2);

        int equalsResult = cAndIValue1.compareTo(cAndIValue2);
        Assert.assertEquals(-1, equalsResult);
    }

    /**
     * Under the same class id, index 2 compared with index 1 returns exactly 1.
     */
    @Test(enabled = true)
    public void CandIValue_compareToGreaterThan() {

        int classId = Integer.valueOf(OLCLAIM_CLASS_ID);
        int indexId1 = 2;
        int indexId2 = 1;
        ReservationService.CAndIValue cAndIValue1 = reservationService.new CAndIValue(classId, indexId1);
        ReservationService.CAndIValue cAndIValue2 = reservationService.new CAndIValue(classId, indexId2);

        int equalsResult = cAndIValue1.compareTo(cAndIValue2);
        Assert.assertEquals(1, equalsResult);
    }

    /**
     * Car 1 is in the concurrent-guard list and exclusively reserved by testUser1, while
     * bosToCommit is empty. The check must still throw, so the guard list is searched on its own.
     * With a single match, the message ends with car 1's oid string and nothing after it.
     */
    @Test(enabled = true)
    public void checkForExclusiveReservations_ThrowsReservationException_BasedOnConcurrentGuards() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<TaBusinessEntity>();

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();

        concurrentGuardsForUpdate.add(dummyCar1);
        concurrentGuardsForUpdate.add(dummyCar2);
        concurrentGuardsForUpdate.add(dummyCar3);

        Map<Oid, TaBusinessEntity> bosToCommit = new HashMap<Oid, TaBusinessEntity>();

        Oid user1Oid = testUser1.getOid();
        Reservation exclusiveReservation = null;
        try {
            exclusiveReservation = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        } catch (ReservationException e) {
            Assert.fail("Unable to create an Exclusive Reservation: " + e.getLocalizedMessage());
        }
        Assert.assertNotNull(exclusiveReservation);

        // The flag proves the exception was thrown, since a normal return would otherwise skip the
        // message check and pass silently.
        boolean exceptionThrown = false;
        try {
            reservationService.checkForExclusiveReservations(concurrentGuardsForUpdate, bosToCommit);
        } catch (ReservationException reservationException) {
            String exclusivelyReservedBOList = dummyCar1.getOid().toString();
            Assert.assertEquals(reservationException.getMessage(), "Business Entities to be committed are exclusively reserved. IDs are: " + exclusivelyReservedBOList);
            exceptionThrown = true;
        }
        Assert.assertTrue(exceptionThrown, "ReservationException must be thrown if an Exclusive Reservation exists for a different user.");
    }

    /**
     * The guard list is empty, and car 4, reserved EXCLUSIVE by testUser1, is one of the five
     * entities in bosToCommit. The check throws, and the message names car 4's oid alone.
     */
    @Test(enabled = true)
    public void checkForExclusiveReservations_ThrowsReservationException_BasedOnBOsToCommit() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<TaBusinessEntity>();

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        Map<Oid, TaBusinessEntity> bosToCommit = createPopulatedBusinessEntityMap(dummyCar1, dummyCar2, dummyCar3, dummyCar4, dummyCar5);

        Oid user1Oid = testUser1.getOid();
        Reservation exclusiveReservation = null;
        try {
            // Another user exclusively reserves one of the entities to be committed.
            exclusiveReservation = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar4, EXPIRY_DATE1, false);
        } catch (ReservationException e) {
            Assert.fail("Unable to create an Exclusive Reservation: " + e.getLocalizedMessage());
        }
        Assert.assertNotNull(exclusiveReservation);

        boolean exceptionThrown = false;
        try {
            reservationService.checkForExclusiveReservations(concurrentGuardsForUpdate, bosToCommit);
        } catch (ReservationException reservationException) {
            String exclusivelyReservedBOList = dummyCar4.getOid().toString();
            Assert.assertEquals(reservationException.getMessage(), "Business Entities to be committed are exclusively reserved. IDs are: " + exclusivelyReservedBOList);
            exceptionThrown = true;
        }
        Assert.assertTrue(exceptionThrown, "ReservationException must be thrown if an Exclusive Reservation exists for a different user.");
    }

    /**
     * As in the previous test, but with car 1 as the exclusively reserved entity in bosToCommit
     * and an empty guard list.
     */
    @Test(enabled = true)
    public void checkForExclusiveReservations_NoConcurrentGuards() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<TaBusinessEntity>();

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        Map<Oid, TaBusinessEntity> bosToCommit = createPopulatedBusinessEntityMap(dummyCar1, dummyCar2, dummyCar3, dummyCar4, dummyCar5);

        Oid user1Oid = testUser1.getOid();
        Reservation exclusiveReservation = null;
        try {
            exclusiveReservation = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        } catch (ReservationException e) {
            Assert.fail("Unable to create an Exclusive Reservation: " + e.getLocalizedMessage());
        }
        Assert.assertNotNull(exclusiveReservation);

        boolean exceptionThrown = false;
        try {
            reservationService.checkForExclusiveReservations(concurrentGuardsForUpdate, bosToCommit);
        } catch (ReservationException reservationException) {
            String exclusivelyReservedBOList = dummyCar1.getOid().toString();
            Assert.assertEquals(reservationException.getMessage(), "Business Entities to be committed are exclusively reserved. IDs are: " + exclusivelyReservedBOList);
            exceptionThrown = true;
        }
        Assert.assertTrue(exceptionThrown, "ReservationException must be thrown if an Exclusive Reservation exists for a different user.");
    }

    /**
     * Both inputs are empty, so testUser1's exclusive reservation on car 1 is never looked at and
     * no exception is thrown.
     */
    @Test(enabled = true)
    public void checkForExclusiveReservations_NoConcurrentGuards_NoBOs() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<TaBusinessEntity>();

        Car dummyCar1 = createDummyCar();

        Map<Oid, TaBusinessEntity> bosToCommit = new HashMap<Oid, TaBusinessEntity>();

        Oid user1Oid = testUser1.getOid();
        Reservation exclusiveReservation = null;
        try {
            exclusiveReservation = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        } catch (ReservationException e) {
            Assert.fail("Unable to create an Exclusive Reservation: " + e.getLocalizedMessage());
        }
        Assert.assertNotNull(exclusiveReservation);

        // No exception must be thrown
        try {
            reservationService.checkForExclusiveReservations(concurrentGuardsForUpdate, bosToCommit);
        } catch (ReservationException reservationException) {
            Assert.fail("ReservationException must NOT be thrown if bosToCommit is empty.");
        }
    }

    /**
     * bosToCommit is empty while the guard list holds car 1, which testUser1 holds EXCLUSIVE. The
     * check throws with car 1's oid, matching the guard-list case in the first check test.
     */
    @Test(enabled = true)
    public void checkForExclusiveReservations_NoBOsToCommit() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<TaBusinessEntity>();

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();

        concurrentGuardsForUpdate.add(dummyCar1);
        concurrentGuardsForUpdate.add(dummyCar2);
        concurrentGuardsForUpdate.add(dummyCar3);

        Map<Oid, TaBusinessEntity> bosToCommit = new HashMap<Oid, TaBusinessEntity>();

        Oid user1Oid = testUser1.getOid();
        Reservation exclusiveReservation = null;
        try {
            exclusiveReservation = reservationService.reserve(user1Oid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        } catch (ReservationException e) {
            Assert.fail("Unable to create an Exclusive Reservation: " + e.getLocalizedMessage());
        }
        Assert.assertNotNull(exclusiveReservation);

        boolean exceptionThrown = false;
        try {
            reservationService.checkForExclusiveReservations(concurrentGuardsForUpdate, bosToCommit);
        } catch (ReservationException reservationException) {
            String businessEntitiesForUpdate = dummyCar1.getOid().toString();
            Assert.assertEquals(reservationException.getMessage(), "Business Entities to be committed are exclusively reserved. IDs are: " + businessEntitiesForUpdate);
            exceptionThrown = true;
        }
        Assert.assertTrue(exceptionThrown, "ReservationException must be thrown if an Exclusive Reservation exists for a different user.");
    }

    /**
     * Car 1 sits in both inputs, but its exclusive reservation belongs to the current user, so no
     * exception is thrown. The check only reports reservations held by other users.
     */
    @Test(enabled = true)
    public void checkForExclusiveReservations_SameUser_NoReservationException() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<TaBusinessEntity>();

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        concurrentGuardsForUpdate.add(dummyCar1);
        concurrentGuardsForUpdate.add(dummyCar2);
        concurrentGuardsForUpdate.add(dummyCar3);

        Map<Oid, TaBusinessEntity> bosToCommit = createPopulatedBusinessEntityMap(dummyCar1, dummyCar2, dummyCar3, dummyCar4, dummyCar5);

        Oid currentUserOid = TaContext.getCurrentUser().getOid();
        Reservation exclusiveReservation = null;
        try {
            exclusiveReservation = reservationService.reserve(currentUserOid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        } catch (ReservationException e) {
            Assert.fail("Unable to create an Exclusive Reservation: " + e.getLocalizedMessage());
        }
        Assert.assertNotNull(exclusiveReservation);

        // No exception must be thrown
        try {
            reservationService.checkForExclusiveReservations(concurrentGuardsForUpdate, bosToCommit);
        } catch (ReservationException reservationException) {
            Assert.fail("ReservationException must NOT be thrown if an Exclusive Reservation exists for the same user.");
        }
    }

    /**
     * The guard list is empty, and car 1 in bosToCommit is exclusively reserved by the current
     * user, so no exception is thrown.
     */
    @Test(enabled = true)
    public void checkForExclusiveReservations_SameUser_NoBusinessEntitiesForUpdate() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<TaBusinessEntity>();

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        Map<Oid, TaBusinessEntity> bosToCommit = createPopulatedBusinessEntityMap(dummyCar1, dummyCar2, dummyCar3, dummyCar4, dummyCar5);

        Oid currentUserOid = TaContext.getCurrentUser().getOid();
        Reservation exclusiveReservation = null;
        try {
            exclusiveReservation = reservationService.reserve(currentUserOid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        } catch (ReservationException e) {
            Assert.fail("Unable to create an Exclusive Reservation: " + e.getLocalizedMessage());
        }
        Assert.assertNotNull(exclusiveReservation);

        // No exception must be thrown
        try {
            reservationService.checkForExclusiveReservations(concurrentGuardsForUpdate, bosToCommit);
        } catch (ReservationException reservationException) {
            Assert.fail("ReservationException must NOT be thrown if businessEntitiesForUpdate is empty.");
        }
    }

    /**
     * All five cars are in the guard list and bosToCommit is empty. Car 1's exclusive reservation
     * belongs to the current user, so no exception is thrown.
     */
    @Test(enabled = true)
    public void checkForExclusiveReservations_SameUser_NoBOsToCommit() {

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<TaBusinessEntity>();

        Car dummyCar1 = createDummyCar();
        Car dummyCar2 = createDummyCar();
        Car dummyCar3 = createDummyCar();
        Car dummyCar4 = createDummyCar();
        Car dummyCar5 = createDummyCar();

        concurrentGuardsForUpdate.add(dummyCar1);
        concurrentGuardsForUpdate.add(dummyCar2);
        concurrentGuardsForUpdate.add(dummyCar3);
        concurrentGuardsForUpdate.add(dummyCar4);
        concurrentGuardsForUpdate.add(dummyCar5);

        Map<Oid, TaBusinessEntity> bosToCommit = new HashMap<Oid, TaBusinessEntity>();

        Oid currentUserOid = TaContext.getCurrentUser().getOid();
        Reservation exclusiveReservation = null;
        try {
            exclusiveReservation = reservationService.reserve(currentUserOid, ReservationType.EXCLUSIVE, dummyCar1, EXPIRY_DATE1, false);
        } catch (ReservationException e) {
            Assert.fail("Unable to create an Exclusive Reservation: " + e.getLocalizedMessage());
        }
        Assert.assertNotNull(exclusiveReservation);

        // No exception must be thrown because bosToCommit is empty
        try {
            reservationService.checkForExclusiveReservations(concurrentGuardsForUpdate, bosToCommit);
        } catch (ReservationException reservationException) {
            Assert.fail("ReservationException must NOT be thrown if bosToCommit is empty.");
        }
    }

    /**
     * Checks the owner's class and index ids, the type name and the reserved entity's ids, then
     * the expiry against the system date read after the reservation was made. For example, a
     * reservation made at 10:00:00.2 expires at 10:03:00.2. A check at 10:00:00.5 gives bounds
     * 10:02:59.5 and 10:03:00.5, so the reservation must have been made within a second of the
     * check.
     */
    private void assertReservationExistsAsExpected(BusinessEntity entity, Reservation reservation, User user, String reservationType) {

        Assert.assertEquals(reservation.getC_user(), user.getOid().getClassId());
        Assert.assertEquals(reservation.getI_user(), user.getOid().getIndexId());
        Assert.assertEquals(reservation.getReservationType(), reservationType);
        Assert.assertEquals(reservation.getC_reservedEntity(), entity.getOid().getClassId());
        Assert.assertEquals(reservation.getI_reservedEntity(), entity.getOid().getIndexId());

        final String service = Ta.getClassInformationManagerImpl().getPersistenceService(entity.getClassId());
        DateTime now = SystemDateCache.getSystemDate(service);
        // Expiry date is between now + nominal expiry time - 1 second and now + nominal expiry time.
        int gracePeriodToCreateReservationsInTestsMax = 3 * 60;
        // Upper bound now + 180 s: the reservation cannot have been made after this read, so its
        // expiry cannot be later.
        DateTime expiryDateMax = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS);
        // Lower bound now + 179 s: this allows up to one second between the reserve call and this
        // read.
        DateTime expiryDateMin = now.add(Calendar.SECOND, DEFAULT_EXPIRY_SECONDS - 1);
        Assert.assertTrue(reservation.getExpiryDate().between(expiryDateMin, expiryDateMax));
    }

    /**
     * Compares every field two reservations should share. Both the expiry and the last update date
     * are compared with areDateTimesEquals, so a reservation read back from storage can be
     * compared with the object reserve returned.
     */
    private void assertReservationsAreEqualIgnoringMilliseconds(Reservation reservationA, Reservation reservationB) {

        Assert.assertEquals(reservationA.getC_user(), reservationB.getC_user());
        Assert.assertEquals(reservationA.getI_user(), reservationB.getI_user());
        Assert.assertEquals(reservationA.getReservationType(), reservationB.getReservationType());
        Assert.assertEquals(reservationA.getC_reservedEntity(), reservationB.getC_reservedEntity());
        Assert.assertEquals(reservationA.getI_reservedEntity(), reservationB.getI_reservedEntity());
        Assert.assertTrue(reservationA.getExpiryDate().areDateTimesEquals(reservationB.getExpiryDate()));
        Assert.assertTrue(reservationA.getLastUpdateDate().areDateTimesEquals(reservationB.getLastUpdateDate()));
    }

    /**
     * Builds an unsaved Company and does not open a transaction itself. Callers wrap it in
     * TransactionManager.create/commit, so the company is committed and has a persistent oid
     * before it is reserved.
     */
    private Company createTestCompany(String companyName, Address address) {

        Company company = new Company();
        company.setName(companyName);
        company.setAddress(address);
        return company;
    }

    /**
     * Commits two companies in one transaction: the first on the shared testAddress and the second
     * on a new Address. They are returned in creation order, which the tests rely on when casting
     * elements 0 and 1.
     */
    private List<TaBusinessEntity> createCompanyConcurrentGuardsForUpdate() {

        TransactionManager.create();
        String companyName1 = "Example Holdings";
        String companyName2 = "Managed Solutions C.";
        Company concurrentGuard1 = createTestCompany(companyName1, testAddress);
        Assert.assertNotNull(concurrentGuard1);

        String pembrokeRoadAddressCity = "Dublin";
        Address  pembrokeRoadAddress = new Address();
        pembrokeRoadAddress.setCity(pembrokeRoadAddressCity);
        Company concurrentGuard2 = createTestCompany(companyName2, pembrokeRoadAddress);
        Assert.assertNotNull(concurrentGuard2);

        TransactionManager.commit();

        List<TaBusinessEntity> concurrentGuardsForUpdate = new ArrayList<TaBusinessEntity>();
        concurrentGuardsForUpdate.add(concurrentGuard1);
        concurrentGuardsForUpdate.add(concurrentGuard2);
        return concurrentGuardsForUpdate;
    }

    /**
     * Keys the five entities by oid. For the five committed dummy cars this gives five entries,
     * and the tests pass the keySet as the oid set to getExclusivelyReservedByOtherUsers and
     * getListOfOids, or pass the map as bosToCommit to checkForExclusiveReservations.
     */
    Map<Oid, TaBusinessEntity> createPopulatedBusinessEntityMap(BusinessEntity businessEntity1, BusinessEntity businessEntity2,
            BusinessEntity businessEntity3, BusinessEntity businessEntity4, BusinessEntity businessEntity5) {

        Map<Oid, TaBusinessEntity> bosToCommit = new HashMap<Oid, TaBusinessEntity>();
        bosToCommit.put(businessEntity1.getOid(), businessEntity1);
        bosToCommit.put(businessEntity2.getOid(), businessEntity2);
        bosToCommit.put(businessEntity3.getOid(), businessEntity3);
        bosToCommit.put(businessEntity4.getOid(), businessEntity4);
        bosToCommit.put(businessEntity5.getOid(), businessEntity5);

        return bosToCommit;
    }
}
