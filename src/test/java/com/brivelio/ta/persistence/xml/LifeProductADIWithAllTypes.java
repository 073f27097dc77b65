/*
 * Test product whose fields cover a string, enum, boolean, long, blob, date, date-time, money,
 * decimal and XML value, so one instance carries a value of each of these kinds. Getters and
 * setters follow bean naming, including the odd getbDec and setbDec pair. equals compares every
 * field except the Person, and toString prints the same set of fields.
 */
package com.brivelio.ta.persistence.xml;

import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.test.garage.bo.Person;
import com.brivelio.ta.types.TaBlob;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;

import java.math.BigDecimal;

class LifeProductADIWithAllTypes implements IProduct {

  String s;
  TaEnum<?> e;
  boolean b;
  long l;
  TaBlob blob;
  DateTime dateTime;
  DateOnly dateOnly;
  Money m;
  BigDecimal bDec; 
  Xml xml;

  public String getS() {
    return s;
  }

  public void setS(String s) {
    this.s = s;
  }

  public TaEnum<?> getE() {
    return e;
  }

  public void setE(TaEnum<?> e) {
    this.e = e;
  }

  public boolean isB() {
    return b;
  }

  public void setB(boolean b) {
    this.b = b;
  }

  public long getL() {
    return l;
  }

  public void setL(long l) {
    this.l = l;
  }

  public TaBlob getBlob() {
    return blob;
  }

  public void setBlob(TaBlob blob) {
    this.blob = blob;
  }
  
  public DateTime getDateTime() {
    return dateTime;
  }

  public void setDateTime(DateTime dateTime) {
    this.dateTime = dateTime;
  }

  public DateOnly getDateOnly() {
    return dateOnly;
  }

  public void setDateOnly(DateOnly dateOnly) {
    this.dateOnly = dateOnly;
  }
  
  public Money getM() {
    return m;
  }

  public void setM(Money m) {
    this.m = m;
  }
  
  public BigDecimal getbDec() {
    return bDec;
  }

  public void setbDec(BigDecimal bDec) {
    this.bDec = bDec;
  }
  
  public Xml getXml() {
    return xml;
  }

  public void setXml(Xml xml) {
    this.xml = xml;
  }

  //Not requiring these fields in ADI...
  private Person bo;

  /**
   * The Person sits outside the compared state, so neither equals nor toString looks at it.
   */
  public Person getBo() {
    return bo;
  }

  public void setBo (Person bo) {
    this.bo = bo;
  }

  @Override
public double calculatePremium() {
    // Prints the object and returns a fixed premium of 50 whatever the field values are.
    System.out.println("Calculating Premium of "+getClass().getName()+" : "+toString());
    return 50;
  }

  @Override
  public boolean equals(Object obj) {
    // isAssignableFrom accepts obj of this class or any subclass. A null obj or one of an
    // unrelated class falls through to false.
    if (obj != null && getClass().isAssignableFrom(obj.getClass())) {
      LifeProductADIWithAllTypes other = (LifeProductADIWithAllTypes)obj;
      // The primitives b and l are compared with ==. Every object field goes through the test's
      // objectEquals helper. All ten checks must pass for a true result.
      if( XMLConverterIT.objectEquals (s, other.getS()) &&
          XMLConverterIT.objectEquals (e, other.getE()) && 
          b == other.isB () &&
          l == other.getL () &&
          XMLConverterIT.objectEquals (blob, other.getBlob ()) &&
          XMLConverterIT.objectEquals(dateTime, other.getDateTime ()) && 
          XMLConverterIT.objectEquals(dateOnly, other.getDateOnly ()) &&
          XMLConverterIT.objectEquals(m, other.getM())&& 
          XMLConverterIT.objectEquals(bDec, other.getbDec())&&
          XMLConverterIT.objectEquals(xml, other.getXml())){
          return true;
      }
      
      
    }
    return false;
  }

  @Override
  public String toString() {
    // A null enum or blob is printed as <null>, but null dates, money, decimal and XML print as an
    // empty quoted string. A null s is appended as the text null by StringBuilder.
    StringBuilder sb =new StringBuilder(getClass().getName())
      .append(":")
      .append("s=")
      .append(s)
      .append(",e=")
      .append(e != null ? e :"<null>")
      .append(",b=")
      .append(b)
      .append(",l=")
      .append(l)
      .append(",blob=\"")
      .append(blob != null ? blob :"<null>")
      .append("\"")
      .append(",dateTime=\"")
      .append(dateTime != null ? dateTime :"")
      .append("\"")
      .append(",dateOnly=\"")
      .append(dateOnly != null ? dateOnly :"")
      .append("\"")
      .append(",m=\"")
      .append(m != null ? m :"")
      .append("\"")
      .append(",bDec=\"")
      .append(bDec != null ? bDec :"")
      .append("\"")
      .append(",xml=\"")
      .append(xml != null ? xml :"")
      .append("\"");
    
    return sb.toString();
  }
  
  
}
