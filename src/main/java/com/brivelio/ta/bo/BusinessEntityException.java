/*
 * An entity-layer exception that can carry the business entity it concerns, for handlers to read
 * through getBo. Constructors given a ref unwrap it to the implementation object it points to.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.util.LocalizedMessage;

public class BusinessEntityException extends BOException {

    /**
     * Stays null for constructors that take no entity.
     */
    private BusinessEntity boImpl = null;

    public BusinessEntityException() {
    }

    public BusinessEntityException(String message) {
        super(message);
    }

    public BusinessEntityException(TaBusinessEntity boRef, String message) {
	super(message);
	// Any argument that is not an implementation object is cast to BusinessEntityRef and
	// unwrapped.
	if (boRef instanceof BusinessEntity) {
	    this.boImpl = (BusinessEntity)boRef;
	} else {
	    this.boImpl = ((BusinessEntityRef)boRef).getBoImpl();
	}
    }
    public BusinessEntityException(TaBusinessEntity boRef, LocalizedMessage message) {
	super(message);
	if (boRef instanceof BusinessEntity) {
	    this.boImpl = (BusinessEntity)boRef;
	} else {
	    this.boImpl = ((BusinessEntityRef)boRef).getBoImpl();
	}
    }
    public BusinessEntityException(BusinessEntity boImpl, String message) {
	super(message);
	this.boImpl = boImpl;
    }
    public BusinessEntityException(BusinessEntity boImpl, LocalizedMessage message) {
	super(message);
	this.boImpl = boImpl;
    }
	public BusinessEntityException(Exception e, String key) {
		super(e, key);
	}
	public BusinessEntityException(Exception e, LocalizedMessage msg) {
		super(e, msg);
	}
	public BusinessEntityException(LocalizedMessage msg) {
		super(msg);
	}
	/**
	 * @return Returns the bo.
	 */
	public BusinessEntity getBo() {
		return boImpl;
	}
}
