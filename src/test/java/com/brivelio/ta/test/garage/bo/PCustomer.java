package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.util.List;

/**
 * A Person who owns cars on a second ownership rel (Car.pOwner).
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("PCUSTOMR")
public class PCustomer extends Person {

    public static final int CLASSID = 3007;

    /**
     * Inverse of Car.pOwner. A car may have both an owner and a pOwner.
     */
    @OneToMany(mappedBy = "pOwner")
    private List<Car> powns;

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
