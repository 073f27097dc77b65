package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

/**
 * A Person employed by a Company (the inverse side is Company.employees).
 */
@Entity
@UseDeprecatedNamingStrategy
public class Employee extends Person {

    public static final int CLASSID = 3006;

    private long employeeNumber;

    /**
     * Owning side of Company.employees.
     */
    @ManyToOne
    private Company employer;

    public long getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeNumber(long employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    /**
     * Assigns the field directly. A test sets it inside a nested transaction and checks that the
     * first name set one level down survives.
     */
    public void setEmployer(Company employer) {
        this.employer = employer;
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
