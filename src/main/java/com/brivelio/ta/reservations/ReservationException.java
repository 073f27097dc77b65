/*
 * Checked base exception for reservation failures, built from a message or from a wrapped cause.
 */
package com.brivelio.ta.reservations;

@SuppressWarnings("serial")
public class ReservationException extends Exception {
    /**
     * Set only by the message constructor; stays null after the other two.
     */
    String message;

    public ReservationException() {
    }

    public ReservationException(String message) {
        super(message);
        this.message = message;
    }

    public ReservationException(Exception e) {
        super(e);
    }

}
