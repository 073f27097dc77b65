/*
 * Test entity with class id 3001, holding a city and a country of at most 32 characters each. It
 * has a one-to-many list of companies mapped by Company's address field. Its concurrency guard is
 * taken from that relation rather than from the field.
 */
package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.bo.RelRef;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.util.List;

import javax.validation.constraints.Size;

/**
 * A postal address of one or more companies.
 */
@Entity
@UseDeprecatedNamingStrategy
public class Address extends BusinessEntity {

    public static final int CLASSID = 3001;

    /**
     * {max} is replaced with 32 when the message is built.
     */
    @Size(max = 32, message = "The city must be less than {max} characters")
    private String city;

    @Size(max = 32, message = "The country must be less than {max} characters")
    private String country;

    @OneToMany(mappedBy = "address")
    private List<Company> companies;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /** The first company at this address guards it: reserving the address's guard reserves that company. */
    @Override
    public BusinessEntity getLocalConcurrentGuard() {
        // The relation is looked up by name, so the string must match the field name. With no
        // companies the address has no guard (null).
        List<Company> list = RelRef.create(this, "companies");
        return list.isEmpty() ? null : (BusinessEntity) list.get(0);
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
