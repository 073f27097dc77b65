package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.Partitioned;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

/**
 * A door of a Car, partitioned, with one field of each kind the class-information readers sort:
 * persistent, transient, static, static transient, system and association.
 */
@Entity
@UseDeprecatedNamingStrategy
@FKShortName("DOOR")
@Partitioned
public class CarDoor extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    public static final int CLASSID = 3010;

    /**
     * static final, so not a persistent field. It stands for the plain static kind.
     */
    public static final String MY_STATIC_ATTRIBUTE = "static";

    @Transient
    public static String MY_STATIC_TRANSIENT_ATTRIBUTE = "static transient";

    /**
     * The only ordinary persistent attribute.
     */
    private String colour;

    /** Not persisted; set by the caller for the life of the object. */
    @Transient
    private String myPlanID;

    /**
     * Association field; Car.doors is mapped by it.
     */
    @ManyToOne
    private Car car;

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getMyPlanID() {
        return myPlanID;
    }

    public void setMyPlanID(String myPlanID) {
        this.myPlanID = myPlanID;
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
