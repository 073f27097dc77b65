/*
 * Test entity with class id 3002, holding a BigDecimal, a String and a boolean plus relations of
 * each cardinality. Customer appears twice as many-to-one (owner, testOwner), alongside PCustomer,
 * a one-to-one steering wheel, many-to-many drivers and two one-to-many lists mapped by car. Only
 * the three plain fields have accessors.
 */
package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.OneToOne;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.math.BigDecimal;
import java.util.List;

import javax.validation.constraints.Size;

/**
 * A car: owned by a Customer and a PCustomer, driven by Persons, made of CarParts.
 */
@Entity
@UseDeprecatedNamingStrategy
public class Car extends BusinessEntity {

    public static final int CLASSID = 3002;

    private BigDecimal mileage;

    @Size(max = 20, message = "The registration must be less than {max} characters")
    private String registration;

    private boolean stereo;

    @ManyToOne
    private Customer owner;

    @ManyToOne
    private PCustomer pOwner;

    @OneToOne
    private CarPart steeringWheel;

    /**
     * A second many-to-one to the same type as owner; it is a separate relation with its own
     * field.
     */
    @ManyToOne
    private Customer testOwner;

    @ManyToMany
    private List<Person> drivers;

    @OneToMany(mappedBy = "car")
    private List<CarPart> parts;

    /**
     * mappedBy names the car field on the other side, which CarDoor declares.
     */
    @OneToMany(mappedBy = "car")
    private List<CarDoor> doors;

    public BigDecimal getMileage() {
        return mileage;
    }

    public void setMileage(BigDecimal mileage) {
        this.mileage = mileage;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    /**
     * The boolean getter uses the get prefix, not is.
     */
    public boolean getStereo() {
        return stereo;
    }

    public void setStereo(boolean stereo) {
        this.stereo = stereo;
    }

    public void addParts(CarPart part) {
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
