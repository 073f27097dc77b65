/*
 * Test product with one int, char, String, float and double, each set through a setter. The fields
 * are compared one by one, so a converted copy can be checked against its original. toString lists
 * every field for assertion messages.
 */
package com.brivelio.ta.persistence.xml;

import com.brivelio.ta.test.garage.bo.Person;

/**
 * A product holding primitives and a String, used for plain conversions.
 */
class LifeProductADIWithPrimitives implements IProduct {

  int i;
  char c;
  String s;
  float f;
  double d;

  public void setI(int i) {
    this.i = i;
  }

  public void setC(char c) {
    this.c = c;
  }

  public void setS(String s) {
    this.s = s;
  }

  public void setF(float f) {
    this.f = f;
  }

  public void setD(double d) {
    this.d = d;
  }

  @Override
  public Person getBo() {
    return null;
  }

  @Override
  public double calculatePremium() {
    return 10;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !getClass().isAssignableFrom(obj.getClass())) {
      return false;
    }
    LifeProductADIWithPrimitives other = (LifeProductADIWithPrimitives) obj;
    // float and double are compared with ==, so a NaN field never matches itself, while 0.0
    // matches -0.0.
    return i == other.i && c == other.c && f == other.f && d == other.d
        && XMLConverterIT.objectEquals(s, other.s);
  }

  @Override
  public int hashCode() {
    // The hash uses i alone; objects that are equal share i, so it stays consistent with equals.
    return i;
  }

  @Override
  public String toString() {
    return getClass().getName() + ":i=" + i + ",c=" + c + ",s=" + s + ",f=" + f + ",d=" + d;
  }
}
