package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.util.List;

import javax.validation.constraints.Size;

/**
 * A motorcycle and the mechanics who service it.
 */
@Entity
@UseDeprecatedNamingStrategy
public class Motorcycle extends BusinessEntity {

    public static final int CLASSID = 3008;

    /**
     * A brand longer than 20 characters fails validation.
     */
    @Size(max = 20, message = "The brand must be less than {max} characters")
    private String brand;

    /**
     * Inverse of Mechanic.motorcycle.
     */
    @OneToMany(mappedBy = "motorcycle")
    private List<Mechanic> mechanics;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Rel view that the Mechanic(Motorcycle) constructor uses to add itself.
     */
    public @Deprecated Rel<Mechanic> getMechanics() {
        return RelRef.create(this, "mechanics");
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
