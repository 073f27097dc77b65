package com.brivelio.ta.security;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.security.bo.OSUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Users of the security tests. Without a licence the program refuses to create an enabled user, so
 * the tests insert their users by SQL (through a connection of the started framework), behind that
 * check, with the password stored the way the program stores it (Password.encrypt(userId, pw)).
 */
public final class SecurityFixture {

	private SecurityFixture() {
	}

	/** Inserts (again) the active user with the given id; a null password stores none. */
	public static void insertUser(long id, String userId, String password) throws SQLException {
		// Removes any row and links left under this id by an earlier run, so the insert starts
		// from nothing.
		deleteUser(id);
		update("INSERT INTO TOSUSER (C, I, FLAGS, USERID, UPPERNAME, NAME, PASSWORD, USERENABLED, EXTERNALUSER, ISDELETED,"
				+ " ACCOUNTSTATUS, ATTEMPTS, UNSUCCESSFUL, MAXINACTIVEDA, PWEXPIRES, CHANGEPASSWOR, USERCREATED)"
				+ " VALUES (1000, ?, 'PE', ?, ?, ?, ?, 1, 0, 0, 32032001, 3, 0, 0, 0, 0, NOW())",
				id, userId, userId, userId, password == null ? null : new Password().encrypt(userId, password));
	}

	/** Deletes the user with its links to groups and profiles and to limits. */
	public static void deleteUser(long id) throws SQLException {
		// The links go before the user row. Both directions are matched because the user can be
		// either end of a link.
		update("DELETE FROM TOSPRIVILEGEHOLDERLINK WHERE (C_OSPVHOLD_FROM = 1000 AND I_OSPVHOLD_FROM = ?)"
				+ " OR (C_OSPVHOLD_TO = 1000 AND I_OSPVHOLD_TO = ?)", id, id);
		update("DELETE FROM ROSPVHOLDOSLIMITLIMITS WHERE C_FROM = 1000 AND I_FROM = ?", id);
		update("DELETE FROM TOSUSER WHERE I = ? AND C = 1000", id);
	}

	/**
	 * Binds the values in order to the ? placeholders (JDBC counts them from 1). The connection is
	 * handed back even when the statement fails.
	 */
	public static void update(String sql, Object... values) throws SQLException {
		Connection conn = Factory.getConnectionSupplier().getConnection(OSUser.CLASSID);
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
			// JDBC throws on commit() in auto-commit mode. Without the commit, other connections
			// would not see the row.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} finally {
			Factory.getConnectionSupplier().releaseConnection(conn);
		}
	}

	/** The first column of the first row, or null. */
	public static Object value(String sql, Object... values) throws SQLException {
		Connection conn = Factory.getConnectionSupplier().getConnection(OSUser.CLASSID);
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read. No row and a SQL NULL both give null.
				return rs.next() ? rs.getObject(1) : null;
			}
		} finally {
			Factory.getConnectionSupplier().releaseConnection(conn);
		}
	}
}
