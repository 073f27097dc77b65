package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToOne;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

/**
 * A part of a Car; a part may also be the steering wheel of a car.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("CARPART")
public class CarPart extends BusinessEntity {

    public static final int CLASSID = 3003;

    private String name;

    /**
     * Owning side; Car.parts is mapped by it.
     */
    @ManyToOne
    private Car car;

    /**
     * Inverse of Car.steeringWheel; the Car row holds the key.
     */
    @OneToOne(mappedBy = "steeringWheel")
    private Car wheelOf;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
