package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.util.List;

/**
 * A Person who owns cars (Car.owner and Car.testOwner point here).
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("CUSTOMR")
public class Customer extends Person {

    public static final int CLASSID = 3005;

    /**
     * Inverse of Car.owner.
     */
    @OneToMany(mappedBy = "owner")
    private List<Car> owns;

    /**
     * Inverse of Car.testOwner, kept apart from owns.
     */
    @OneToMany(mappedBy = "testOwner")
    private List<Car> testDBORelOwn;

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
