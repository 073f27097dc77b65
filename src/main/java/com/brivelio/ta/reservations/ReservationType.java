package com.brivelio.ta.reservations;

/**
 * Enumeration of Valid Reservation Types.
 */
public enum ReservationType {

	/* Reservation that stops other users from committing the entity */
	EXCLUSIVE,

	/* Typically a longer reservation, e.g. for batch processes */
	BATCH,

	/* Shorter reservation held for Online service transactions */
	ONLINE,

	/* States all reservations to clear */
	ALL
}
