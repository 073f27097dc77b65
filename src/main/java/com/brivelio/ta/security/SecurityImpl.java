/*
 * Serves the ISecurity operations through one shared instance: user lookup, password change,
 * privilege and limit queries, event logging, disabling users, and login and logoff bookkeeping.
 * Most methods first resolve an OSUser, from an Oid or a user id, then either ask it a question or
 * change it inside a Workspace. The workspace writes in disableUser, processSilentLogin and
 * logoffUser follow a fixed order: lock the user, commitLocks, change fields, save, commit.
 * Operations start a Measurement on the STATS logger and stop it, often with the result, on the
 * normal path.
 */
package com.brivelio.ta.security;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.bo.InvalidOidException;
import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.dto.DataTransferObject;
import com.brivelio.ta.kernel.TaContext;
import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.kernel.User;
import com.brivelio.ta.persistence.EntityHelper;
import com.brivelio.ta.persistence.IPersistence;
import com.brivelio.ta.persistence.Query;
import com.brivelio.ta.persistence.QueryHelper;
import com.brivelio.ta.persistence.Workspace;
import com.brivelio.ta.persistence.resources.LockFailException;
import com.brivelio.ta.persistence.resources.LocksCollection;
import com.brivelio.ta.persistence.resources.WorkspaceException;
import com.brivelio.ta.persistence.services.PersistenceUtils;
import com.brivelio.ta.security.bo.OSSecuredAction;
import com.brivelio.ta.security.bo.OSSysParameters;
import com.brivelio.ta.security.bo.OSUser;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.util.BooleanHolder;
import com.brivelio.ta.util.DateTime;
import com.brivelio.ta.util.DoubleHolder;
import com.brivelio.ta.util.FloatHolder;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.LongHolder;
import com.brivelio.ta.util.Measurement;
import com.brivelio.ta.util.MoneyHolder;
import com.brivelio.ta.util.ShortHolder;
import com.brivelio.ta.util.StringHolder;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A singleton SecurityImpl class to implement ISecurity interface
 * 
 */
public class SecurityImpl implements ISecurity {

	/**
	 * Three log channels: ordinary tracing, statistics passed to Measurement, and an always-on one
	 * that logoffUser uses for an unknown id.
	 */
	private static final Logger logger = Logger.getLogger(LogUtils.loggerName(SecurityImpl.class.getName()));
	private static final Logger STATS = Logger.getLogger(LogUtils.loggerNameStats(SecurityImpl.class.getName()));
	private static final Logger loggerAlwaysLog = Logger.getLogger(LogUtils.loggerNameAlwaysOn(SecurityImpl.class.getName()));

	/**
	 * Name of the DataTransferObject field that disableUser reads to find the user.
	 */
	private static final String OID = "oid";

	/**
	 * Created eagerly at class load; with the constructor private, getInstance is the only way to
	 * reach it.
	 */
	private static final ISecurity INSTANCE = new SecurityImpl();

	/**
	 * The private default constructor for SecurityImpl
	 */
	private SecurityImpl() {
		if (logger.isInfoEnabled()) {
			logger.info(">>SecurityImpl()");
		}
	}

	/**
	 * Get the singleton Security object
	 * 
	 * @return The singleton Security object
	 */
	public static final ISecurity getInstance() {
		return INSTANCE;
	}

	/**
	 * Change the password of the specified user.
	 * 
	 * @param userId
	 *            The unique identifier of the user.
	 * @param oldPasswd
	 *            The old password.
	 * @param newPasswd
	 *            The new password.
	 * @param newPasswdConfirm
	 *            The confirmation of the new password.
	 * @return 0 if success, 5 if the user is locked, 9 if the new password
	 *         has been used, 10 if the specified user does not exist, or the
	 *         non-zero result of the password validation.
	 * @throws TaException
	 *             if internal exception occurs
	 */
	public short changePassword(String userId, String oldPasswd, String newPasswd, String newPasswdConfirm)
			throws TaException {
		// Passwords are masked in the trace; only the user id is logged in clear.
		if (logger.isInfoEnabled()) {
			logger.info(">> changePassword(" + "userId = " + userId + ", oldPasswd = ****, newPasswd = ****"
					+ ", newPasswdConfirm = ****)");
		}
		Measurement stats = Measurement.start(STATS, "changePassword", userId);
		short retValue = SUCCESS;
		try {
			// An unknown id ends the method here with USER_NOT_FOUND, before any validation is
			// done.
			OSUser osuser = TASecurity.getOSUserById(userId);
			if (osuser == null) {
				return USER_NOT_FOUND;
			}
			// Any nonzero code from Password.validateChangePassword is returned as is, so callers
			// can see the validator's codes as well as those listed in the Javadoc.
			short validationValue = Password.validateChangePassword(osuser.getUserID(), osuser.getPassword(),
					oldPasswd, newPasswd, newPasswdConfirm);
			if (validationValue != SUCCESS) {
				return validationValue;
			}
			// The existing-lock check runs only when the OSUser locking policy is 1 or 4; under
			// any other policy a held lock does not stop the change here.
			int lockPolicy = LocksCollection.getLockingPolicy(OSUser.CLASSID);
			if (lockPolicy == 1 || lockPolicy == 4) {
				IPersistence ipers = PersistenceUtils.getPersistenceService(OSUser.CLASSID);
				if (ipers.hasLock(osuser)) {
					return USER_LOCKED;
				}
			}
			Password passwdUtil = new Password();
			// The history check compares encrypted forms, so the new password goes through the
			// same encryption used when passwords are stored, keyed by the stored user id as the
			// old-password check is.
			String encryptedNewPasswd = passwdUtil.encrypt(osuser.getUserID(), newPasswd);
			// getSystemParameters runs a fresh query on each call, so the hold count used here and
			// in the update below is read from the stored OSSysParameters row at that moment. If
			// previousPassword reports a match, PASSWORD_PREVIOUS is returned and nothing is
			// changed.
			if (osuser.previousPassword(encryptedNewPasswd, getSystemParameters().getNoPasswordsToHold())) {
				return PASSWORD_PREVIOUS;
			}

			// The encrypted form is stored, not the plain password, and the same hold count is
			// passed along with it.
			osuser.updatePasswordAndHistory(encryptedNewPasswd, getSystemParameters().getNoPasswordsToHold());
		} catch (Exception e) {
			// Every exception raised in the block, TaException included, is logged at info and
			// then wrapped in a new TaException that carries its localized message.
			if (logger.isEnabledFor(Level.INFO)) {
				logger.info(e);
			}
			throw new TaException(e, e.getLocalizedMessage());
		}

		retValue = SUCCESS;
		
		Measurement.stop(stats);

		return retValue;

	}

	public User getUserByOid(Oid userOid) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> getUserByOid(userOid = " + userOid + ")");
		}
		Measurement stats = Measurement.start(STATS, "getUserByOid", userOid);
		// Factory.create builds the object from the Oid. Only a persistent one is filled from the
		// database; otherwise the new object is converted as it is.
		OSUser osuser = (OSUser) Factory.create(userOid);
		// if the OSUser is persistent, read it from the database
		if (osuser.isPersistent()) {
			Workspace.read(osuser);
		}
		User retValue = TASecurity.createUserFromOSUser(osuser);
		Measurement.stop(stats,retValue);
		return retValue;

	}

	public User getUserById(String userId) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> getUserById(userId = " + userId + ")");
		}
		Measurement stats = Measurement.start(STATS, "getUserById", userId);
		OSUser osuser = TASecurity.getOSUserById(userId);
		// Unlike doesUserExist, a missing user is an error here, reported with the
		// SEC_UNABLE_TO_GETUSER message and the id.
		if (osuser == null) {
			LocalizedMessage lm = new LocalizedMessage("SEC_UNABLE_TO_GETUSER", userId);
			throw new TaException(lm);
		}
		User retValue = TASecurity.createUserFromOSUser(osuser);
		Measurement.stop(stats,retValue);
		return retValue;

	}

	public boolean hasPrivilege(Oid user, String securedAction) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> hasPrivilege(" + "user = " + user + ", securedAction = " + securedAction + ")");
		}
		Measurement stats = Measurement.start(STATS, "hasPrivilege", user, securedAction);
		// The user comes from Factory.create without the Workspace.read that getUserByOid does,
		// and the answer is whatever accessToAction returns with a null second argument.
		OSUser osuser = (OSUser) Factory.create(user);
		boolean retValue = osuser.accessToAction(securedAction, null);
		Measurement.stop(stats);
		return retValue;
	}

	// Get the privilege value corresponding to the user and the specified
	// action denoted by action name.
	public boolean getShortPrivilegeValue(Oid user, String securedAction, ShortHolder value) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> getShortPrivilegeValue(" + "user = " + user + ", securedAction = " + securedAction
					+ ", value = " + value + ")");
		}
		Measurement stats = Measurement.start(STATS, "getShortPrivilegeValue", user, securedAction, value);
		OSUser osuser = (OSUser) Factory.create(user);
		// The limit is written into the caller's holder and the boolean is returned separately.
		// The holder, not the boolean, is passed to Measurement.stop, as in the other typed
		// getters.
		boolean retValue = osuser.getShortLimit(securedAction, value, null);
		Measurement.stop(stats, value);
		return retValue;
	}

	public boolean getLongPrivilegeValue(Oid user, String securedAction, LongHolder value) throws TaException {

		if (logger.isInfoEnabled()) {
			logger.info(">> getLongPrivilegeValue(" + "user = " + user + ", securedAction = " + securedAction
					+ ", value = " + value + ")");
		}
		Measurement stats = Measurement.start(STATS, "getLongPrivilegeValue", user, securedAction, value);
		OSUser osuser = (OSUser) Factory.create(user);
		boolean retValue = osuser.getLongLimit(securedAction, value, null);
		Measurement.stop(stats, value);
		return retValue;
	}

	public boolean getFloatPrivilegeValue(Oid user, String securedAction, FloatHolder value) throws TaException {

		if (logger.isInfoEnabled()) {
			logger.info(">> getFloatPrivilegeValue(" + "user = " + user + ", securedAction = " + securedAction
					+ ", value = " + value + ")");
		}
		Measurement stats = Measurement.start(STATS, "getFloatPrivilegeValue", user, securedAction, value);
		OSUser osuser = (OSUser) Factory.create(user);
		boolean retValue = osuser.getFloatLimit(securedAction, value, null);
		Measurement.stop(stats, value);
		return retValue;
	}

	public boolean getDoublePrivilegeValue(Oid user, String securedAction, DoubleHolder value) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> getDoublePrivilegeValue(" + "user = " + user + ", securedAction = " + securedAction
					+ ", value = " + value + ")");
		}
		Measurement stats = Measurement.start(STATS, "getDoublePrivilegeValue", user, securedAction, value);
		OSUser osuser = (OSUser) Factory.create(user);

		boolean retValue = osuser.getDoubleLimit(securedAction, value, null);
		Measurement.stop(stats, value);
		return retValue;
	}

	public boolean getStringPrivilegeValue(Oid user, String securedAction, StringHolder value) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> getStringPrivilegeValue(" + "user = " + user + ", securedAction = " + securedAction
					+ ", value = " + value + ")");
		}
		Measurement stats = Measurement.start(STATS, "getStringPrivilegeValue", user, securedAction, value);
		OSUser osuser = (OSUser) Factory.create(user);
		boolean retValue = osuser.getStringLimit(securedAction, value, null);
		Measurement.stop(stats, value);
		return retValue;
	}

	public boolean getMoneyPrivilegeValue(Oid user, String securedAction, MoneyHolder value) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> getMoneyPrivilegeValue(" + "user = " + user + ", securedAction = " + securedAction
					+ ", value = " + value + ")");
		}
		Measurement stats = Measurement.start(STATS, "getMoneyPrivilegeValue", user, securedAction, value);
		OSUser osuser = (OSUser) Factory.create(user);
		boolean retValue = osuser.getMoneyLimit(securedAction, value, null);
		Measurement.stop(stats, value);
		return retValue;
	}

	public boolean getBoolPrivilegeValue(Oid user, String securedAction, BooleanHolder value) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> getBoolPrivilegeValue(" + "user = " + user + ", securedAction = " + securedAction
					+ ", value = " + value + ")");
		}
		Measurement stats = Measurement.start(STATS, "getBoolPrivilegeValue", user, securedAction, value);
		OSUser osuser = (OSUser) Factory.create(user);

		ShortHolder shortHolder = new ShortHolder();
		boolean retValue = osuser.getBoolLimit(securedAction, shortHolder, null);
		// Boolean limits are read as a short through a scratch ShortHolder and then mapped: 1
		// gives true, while 0 or any other value, for example 2, gives false.
		value.setValue(shortHolder.getValue() == 1);
		Measurement.stop(stats, value);
		return retValue;
	}

	public void logEvent(long eventId, String userId, String[] data) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> logEvent(" + "eventId = " + eventId + ", userId = " + userId + ", data = " + data + ")");
		}
		Measurement stats = Measurement.start(STATS, "logEvent", userId, data);
		// Delegates to TASecurity.logEvent and adds nothing beyond tracing and measurement.
		TASecurity.logEvent(eventId, userId, data);
		Measurement.stop(stats);
	}

	public void disableUser(DataTransferObject dtoUser) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> disableUser(" + "dtoUser = " + dtoUser + ")");
		}
		Measurement stats = Measurement.start(STATS, "disableUser", dtoUser);
		Workspace ws = Factory.createWorkspace();
		String stringOid = null;
		OSUser osuser = null;
		Oid userOid = null;

		// The Oid arrives in string form in the oid field of the DTO. A missing field raises
		// TaException, and an unparsable string rethrows the InvalidOidException after an error
		// log.
		Object value = dtoUser.getValue(OID);

		if (value != null) {
			stringOid = value.toString();

			try {
				userOid = Oid.valueOf(stringOid);
			} catch (InvalidOidException ioide) {
				if (logger.isEnabledFor(Level.ERROR)) {
					logger.error(">>Exception when trying to create an Oid from the String: " + stringOid);
				}
				throw ioide;
			}
		} else {
			throw new TaException("The DataTransferObject must contain a field called \"" + OID
					+ "\" containg a String representation of an user Oid.");
		}

		try {
			osuser = (OSUser) EntityHelper.find(userOid);
			// The lock is committed before the enabled flag changes, so the flag is set to false,
			// saved and committed only while this workspace holds the user.
			ws.lock(osuser);
			ws.commitLocks();
			osuser.setUserEnabled(false);
			ws.save(osuser);
			ws.commit();
		} catch (LockFailException lf) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(">>Exception in workspace when trying to save osuser: " + osuser);
			}
			ws.rollback();
			// A lock failure is rolled back and rethrown as a WorkspaceException carrying the
			// lock's key, so callers face one exception type. Other WorkspaceExceptions are rolled
			// back and rethrown unchanged.
			throw new WorkspaceException(lf, lf.getKey());
		} catch (WorkspaceException we) {
			if (logger.isEnabledFor(Level.ERROR)) {
				logger.error(">>Exception in workspace when trying to save osuser: " + osuser);
			}
			ws.rollback();
			throw we;
		}
		Measurement.stop(stats);
	}

	public boolean doesSecuredActionExist(String securedAction) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> doesSecuredActionExist(" + "securedAction = " + securedAction + ")");
		}
		Measurement stats = Measurement.start(STATS, "doesSecuredActionExist", securedAction);
		// Matches OSSecuredAction rows whose NAME equals the given name, with overwriting of
		// already loaded objects turned on. Any match, duplicates included, makes the result true.
		Query<OSSecuredAction> query = QueryHelper.create(OSSecuredAction.CLASSID, "t0");
		query.setOverwriteExistingObjects(Boolean.TRUE);
		query.addWhere("NAME", Query.EQUAL, securedAction);
		List<OSSecuredAction> results = QueryHelper.execute(query);
		boolean retValue = results.size() > 0;
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>doesSecuredActionExist(), return=" + retValue);
		}
		Measurement.stop(stats);
		return retValue;

	}

	public boolean doesUserExist(String userId) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> doesUserExist(" + "userId = " + userId + ")");
		}
		Measurement stats = Measurement.start(STATS, "doesUserExist", userId);
		OSUser osuser = TASecurity.getOSUserById(userId);
		// A null from the lookup simply means false; an unknown id raises no exception here.
		boolean retValue = osuser != null;
		if (logger.isEnabledFor(Level.INFO)) {
			logger.info(">>doesUserExist(), return=" + retValue);
		}
		Measurement.stop(stats);
		return retValue;
	}

	public void processSilentLogin(String userId, boolean setLastLoginAndLogEvent) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> processSilentLogin(" + "userId = " + userId + ", setLastLoginAndLogEvent = "
					+ setLastLoginAndLogEvent + ")");
		}
		Measurement stats = Measurement.start(STATS, "processSilentLogin", userId);
		// Precondition: the id must name an existing user, because the result is used below with
		// no null check.
		OSUser osUser = TASecurity.getOSUserById(userId);

		if (setLastLoginAndLogEvent) {

			// The event data is the area name, the stored user id and the LOGIN_MESSAGES entry
			// indexed by the SUCCESS code. The event is logged before the workspace save, so it is
			// recorded even if locking or saving then fails.
			String[] data = { "SECURITY", osUser.getUserID(), LOGIN_MESSAGES[SUCCESS] };
			TASecurity.logEvent(ISecurityEvents.SUCCESSFUL_LOGON, osUser.getUserID(), data);

			Workspace ws = Factory.createWorkspace();
			try {
				// The lock is committed before the dates change. Last logon becomes the system
				// date and last logoff is cleared, so the record shows an open session until
				// logoffUser sets it again.
				ws.lock(osUser);
				ws.commitLocks();
				osUser.setLastLogon(Ta.getSystemDate());
				osUser.setLastLogoff(null);
				ws.save(osUser);
				ws.commit();
			} catch (Exception e) {
				throw new TaException(e, e.getLocalizedMessage());
			}

			if (logger.isInfoEnabled()) {
				logger.info(">> processSilentLogin: User " + userId + " logged in successfully at "
						+ osUser.getLastLogon());
			}
		} else {
			// With the flag off nothing is written, and the log shows the previous last logon.
			if (logger.isInfoEnabled()) {
				logger.info(">> processSilentLogin: User " + userId
						+ " logged in successfully, not updating login date, " + osUser.getLastLogon());
			}
		}

		Measurement.stop(stats);
	}

	public void logoffUser(String userId) throws TaException {
		if (logger.isInfoEnabled()) {
			logger.info(">> logoffUser(userId = " + userId + ")");
		}
		Measurement stats = Measurement.start(STATS, "logoffUser", userId);

		// The logoff time is taken first, before the lookup and the locking, so it marks the
		// moment of the call.
		final DateTime logoffTime = Ta.getSystemDate();

		OSUser osUser = TASecurity.getOSUserById(userId);
		// An unknown id is not an error: it is logged on the always-on channel and the method
		// returns.
		if (osUser == null) {
			loggerAlwaysLog.info("Unable to find a valid user against provided User Id [" + userId + "]");
			return;
		}
		Workspace ws = Factory.createWorkspace();
		try {
			// Follows the same lock, commitLocks, change, save, commit order as the other writers.
			// Any failure is wrapped in TaException, and the logout event below is then not
			// logged.
			ws.lock(osUser);
			ws.commitLocks();
			osUser.setLastLogoff(logoffTime);
			ws.save(osUser);
			ws.commit();
		} catch (Exception e) {
			throw new TaException(e, e.getLocalizedMessage());
		}

		// Session id resolution tries the context's own SessionId first, then the one held by its
		// session, and keeps "anonymous" when there is no context or neither gives an id.
		String sessionIDStr = "anonymous";

		TaContext taContext = TaContext.getCurrentTaContext(false);

		if (taContext != null) {
			SessionId sessionId = taContext.getSessionId();

			if (sessionId != null && sessionId.getId() != null) {
				sessionIDStr = sessionId.getId();
			} else {
				if (taContext.getSession() != null) {
					sessionId = taContext.getSession().getSessionId();

					if (sessionId != null && sessionId.getId() != null) {
						sessionIDStr = sessionId.getId();

					}
				}
			}
		}

		// The event data holds the area, the user id, a fixed description and the resolved session
		// id.
		String[] data = { "SECURITY", osUser.getUserID(), "Logout/Session Termination", sessionIDStr };

		TASecurity.logEvent(ISecurityEvents.SESSION_LOGOUT, osUser.getUserID(), data);

		if (logger.isInfoEnabled()) {
			logger.info("User " + userId + " logged off successfully at " + osUser.getLastLogoff());
		}
		Measurement.stop(stats);
	}

	private OSSysParameters getSystemParameters() throws TaException {
		// Reads the OSSysParameters rows again and uses the first one; if none is found it throws
		// TaException rather than returning null.
		Query<OSSysParameters> query = QueryHelper.create(OSSysParameters.CLASSID, "sysparams");
		query.setOverwriteExistingObjects(Boolean.TRUE);
		List<OSSysParameters> results = QueryHelper.execute(query);

		if (results.size() < 1) {
			throw new TaException("Error: failed to get OSSysParameters");
		}
		return results.get(0);
	}

}
