/*
 * Checked reservation exception for conflicts; both constructors pass their argument to
 * ReservationException.
 */
package com.brivelio.ta.reservations;

@SuppressWarnings("serial")
public class ReservationConflictException extends ReservationException {

    public ReservationConflictException(String message) {
        super(message);
    }

    public ReservationConflictException(Exception e) {
        super(e);
    }

}
