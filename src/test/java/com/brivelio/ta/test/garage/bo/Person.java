package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.Rel;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.util.List;

import javax.validation.constraints.Size;

/**
 * Person of the garage test model: names, insurance number, a parent/child rel and the cars
 * driven. Rel adders have empty bodies: EntityAspect's rel-setter advice updates the rel.
 */
@Entity
@UseDeprecatedNamingStrategy
public class Person extends BusinessEntity {

    public static final int CLASSID = 3009;

    /**
     * First and last names each allow up to 50 characters.
     */
    @Size(max = 50, message = "The firstName must be less than {max} characters")
    private String firstName;

    @Size(max = 50, message = "The lastName must be less than {max} characters")
    private String lastName;

    private long insuranNo;

    /**
     * Self rel: parent is the owning side and child is the inverse side.
     */
    @ManyToOne
    private Person parent;

    @OneToMany(mappedBy = "parent")
    private List<Person> child;

    /**
     * Inverse of Car.drivers.
     */
    @ManyToMany(mappedBy = "drivers")
    private List<Car> drives;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public long getInsuranNo() {
        return insuranNo;
    }

    public void setInsuranNo(long insuranNo) {
        this.insuranNo = insuranNo;
    }

    /**
     * Rel view built by name. getChildList returns the field itself instead.
     */
    public @Deprecated Rel<Person> getChild() {
        return RelRef.create(this, "child");
    }

    public List<Person> getChildList() {
        return child;
    }

    public void addChild(Person person) {
    }

    /**
     * Rel view of the cars this person drives.
     */
    public @Deprecated Rel<Car> getDrives() {
        return RelRef.create(this, "drives");
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
