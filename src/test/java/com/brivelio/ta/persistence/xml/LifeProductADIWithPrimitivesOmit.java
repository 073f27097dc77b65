/*
 * Has the same fields and setters as LifeProductADIWithPrimitives, plus altS. equals also compares
 * s. Because XStream neither writes nor reads s, a copy read back from XML holds the original s
 * only if it is restored by other means.
 */
package com.brivelio.ta.persistence.xml;

import com.brivelio.ta.test.garage.bo.Person;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

/**
 * Like LifeProductADIWithPrimitives, with XStream annotations: s is never written and altS is
 * written as s2.
 */
class LifeProductADIWithPrimitivesOmit implements IProduct {

  int i;
  char c;
  /**
   * XStreamOmitField leaves s out of the XML both when writing and when reading.
   */
  @XStreamOmitField
  String s;
  float f;
  double d;
  /**
   * The XML element is named s2; the Java field keeps the name altS.
   */
  @XStreamAlias("s2")
  String altS;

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

  public void setAltS(String altS) {
    this.altS = altS;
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
    LifeProductADIWithPrimitivesOmit other = (LifeProductADIWithPrimitivesOmit) obj;
    return i == other.i && c == other.c && f == other.f && d == other.d
        && XMLConverterIT.objectEquals(s, other.s) && XMLConverterIT.objectEquals(altS, other.altS);
  }

  @Override
  public int hashCode() {
    // The hash uses i alone, which is consistent with equals because equal objects share i.
    return i;
  }
}
