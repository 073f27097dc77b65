/*
 * Reservation exception carrying only a message, which it passes up to ReservationException.
 */
package com.brivelio.ta.reservations;

public class TransientEntityReservationException extends ReservationException
{
    public TransientEntityReservationException(String msg)
    {
        super(msg);
    }
}
