/*
 * Test product whose only state is a String array. Equality and hash go by the array's contents,
 * so a converted copy equals its original; bo and premium are fixed.
 */
package com.brivelio.ta.persistence.xml;

import com.brivelio.ta.test.garage.bo.Person;

import java.util.Arrays;

/**
 * A product holding a String array.
 */
class LifeProductADIWithArray implements IProduct {

  String[] strArr;

  public void setStrArr(String[] strArr) {
    this.strArr = strArr;
  }

  @Override
  public Person getBo() {
    return null;
  }

  @Override
  public double calculatePremium() {
    return 20;
  }

  @Override
  public boolean equals(Object obj) {
    // Accepts an instance of this class or of a subclass, then compares the arrays element by
    // element.
    return obj != null && getClass().isAssignableFrom(obj.getClass())
        && Arrays.equals(strArr, ((LifeProductADIWithArray) obj).strArr);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(strArr);
  }
}
