/*
 * Test contract: a product computes a premium and exposes a Person.
 */
package com.brivelio.ta.persistence.xml;

import com.brivelio.ta.test.garage.bo.Person;

interface IProduct {
	
	public double calculatePremium();
	
	public Person getBo();
}
