/*
 * Plain mutable holder for one reservation: the reserved entity, the owning user, the reservation
 * type, an expiry date and a last update date. Getters and setters read and store each field as
 * given, with no checks. toString prints every field in a fixed order.
 */
package com.brivelio.ta.reservations;

import com.brivelio.ta.util.DateTime;

public class Reservation {

    private DateTime lastUpdateDate;
    /**
     * The class id and index id are a pair that together identify the reserved entity. Both are 0
     * until set.
     */
    private int c_reservedEntity;
    private long i_reservedEntity;
    /**
     * The class id and index id are a pair that together identify the owning user. Both are 0
     * until set.
     */
    private int c_user;
    private long i_user;
    /**
     * Kept as free text rather than an enum, so any string is accepted, including null.
     */
    private String reservationType;
    /**
     * Stays null until set; nothing here compares it with the current date.
     */
    private DateTime expiryDate;

    public int getC_reservedEntity() {
        return c_reservedEntity;
    }

    public void setC_reservedEntity(int reservedEntityClassId) {
        this.c_reservedEntity = reservedEntityClassId;
    }

    public long getI_reservedEntity() {
        return i_reservedEntity;
    }

    public void setI_reservedEntity(long reservedEntityIndexId) {
        this.i_reservedEntity = reservedEntityIndexId;
    }

    public String getReservationType() {
        return reservationType;
    }

    public void setReservationType(String reservationType) {
        this.reservationType = reservationType;
    }

    public DateTime getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(DateTime expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getC_user() {
        return c_user;
    }

    public void setC_user(int userClassId) {
        this.c_user = userClassId;
    }

    public long getI_user() {
        return i_user;
    }

    public void setI_user(long userIndexId) {
        this.i_user = userIndexId;
    }

    public DateTime getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(DateTime lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    @Override
    public String toString() {
        return "Reservation [lastUpdateDate=" + lastUpdateDate + ", c_reservedEntity=" + c_reservedEntity
                + ", i_reservedEntity=" + i_reservedEntity + ", c_user=" + c_user + ", i_user=" + i_user
                + ", reservationType=" + reservationType + ", expiryDate=" + expiryDate + "]";
    }
}
