package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.util.List;

import javax.validation.constraints.Size;

/**
 * A company with an address and employees.
 */
@Entity
@UseDeprecatedNamingStrategy
public class Company extends BusinessEntity {

    public static final int CLASSID = 3004;

    /**
     * A name longer than 20 characters fails at commit. The tests use "test rolback too long name"
     * (26 characters) to trigger this.
     */
    @Size(max = 20, message = "The name must be less than {max} characters")
    private String name;

    @ManyToOne
    private Address address;

    @OneToMany(mappedBy = "employer")
    private List<Employee> employees;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Exposes the single address as a Rel. Tests add to it to set the address.
     */
    public @Deprecated Rel<Address> getAddress() {
        return RelRef.create(this, "address");
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Rel view over the employees. Adding through it links the employee to this company.
     */
    public @Deprecated Rel<Employee> getEmployees() {
        return RelRef.create(this, "employees");
    }

    public void removeEmployee(Employee employee) {
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
