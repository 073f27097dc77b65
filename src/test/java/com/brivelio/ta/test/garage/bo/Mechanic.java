package com.brivelio.ta.test.garage.bo;

import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;

import java.util.List;

import javax.validation.constraints.Size;

/**
 * An Employee who services a Motorcycle and works on WorkOrders.
 */
@Entity
@UseDeprecatedNamingStrategy
public class Mechanic extends Employee {

    public static final int CLASSID = 3013;

    /**
     * Email and rsi both fail validation beyond 20 characters.
     */
    @Size(max = 20, message = "The email must be less than {max} characters")
    private String email;

    @Size(max = 20, message = "The rsi must be less than {max} characters")
    private String rsi;

    @ManyToOne
    private Motorcycle motorcycle;

    /**
     * Inverse side of WorkOrder.workers.
     */
    @ManyToMany(mappedBy = "workers")
    private List<WorkOrder> workOrders;

    public Mechanic() {
        super();
    }

    /**
     * Creates a mechanic already assigned to the given motorcycle.
     */
    public Mechanic(Motorcycle motorcycle) {
        super();
        // The link is added through the motorcycle's mechanics rel rather than through this field.
        // A null motorcycle throws NullPointerException.
        motorcycle.getMechanics().add(this);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRsi() {
        return rsi;
    }

    public void setRsi(String rsi) {
        this.rsi = rsi;
    }

    public void setMotorcycle(Motorcycle motorcycle) {
        this.motorcycle = motorcycle;
    }

    @Override
    public int getClassId() {
        return CLASSID;
    }
}
