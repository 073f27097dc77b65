package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.util.List;

import javax.validation.constraints.Size;

/**
 * A work order and the mechanics working on it; string4000 starts empty, not null.
 */
@Entity
@UseDeprecatedNamingStrategy
public class WorkOrder extends BusinessEntity {

    public static final int CLASSID = 3012;

    /**
     * Starts as "", so a newly committed work order stores an empty string. The tests read "" back
     * from String4000.
     */
    @Size(max = 4000, message = "The string4000 must be less than {max} characters")
    private String string4000 = "";

    /**
     * Defaults to 0, the value the tests expect in WorkNumber after the first commit.
     */
    private int workNumber;

    /**
     * Owning side; Mechanic.workOrders is mapped by it.
     */
    @ManyToMany
    private List<Mechanic> workers;

    public String getString4000() {
        return string4000;
    }

    public void setString4000(String string4000) {
        this.string4000 = string4000;
    }

    public int getWorkNumber() {
        return workNumber;
    }

    public void setWorkNumber(int workNumber) {
        this.workNumber = workNumber;
    }

    public @Deprecated Rel<Mechanic> getWorkers() {
        return RelRef.create(this, "workers");
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
