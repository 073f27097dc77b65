/*
 * Smaller test product holding an Integer and the two date types. equals compares i directly and
 * both dates through the test's objectEquals helper. getBo always returns null, and
 * calculatePremium prints the object and returns a fixed 30.
 */
package com.brivelio.ta.persistence.xml;

import com.brivelio.ta.test.garage.bo.Person;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;

class LifeProductADIWithTaDates implements IProduct {

  Integer i;
  DateOnly dateOnly;
  DateTime dateTime;

  public Integer getI() {
    return i;
  }

  public void setI(Integer i) {
    this.i = i;
  }

  public DateOnly getDateOnly() {
    return dateOnly;
  }

  public void setDateOnly(DateOnly dateOnly) {
    this.dateOnly = dateOnly;
  }
  
  public DateTime getDateTime() {
    return dateTime;
  }

  public void setDateTime(DateTime dateTime) {
    this.dateTime = dateTime;
  }
  
  //Not requiring these fields in ADI...
  @Override
  public Person getBo() {
    // No Person is attached to this product, so the interface method returns null.
    return null;
  }

  @Override
  public double calculatePremium() {
    System.out.println("Calculating Premium of "+getClass().getName()+" : "+toString());
    return 30;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj != null && getClass().isAssignableFrom(obj.getClass())) {
      LifeProductADIWithTaDates other = (LifeProductADIWithTaDates)obj;
      // i.equals is invoked on this object's own field, so i must be non-null here or a
      // NullPointerException is thrown. The other object's i may be null and simply yields false.
      if( i.equals(other.getI()) &&
          XMLConverterIT.objectEquals(dateOnly , other.getDateOnly()) && 
          XMLConverterIT.objectEquals(dateTime , other.getDateTime())){
          
          return true;
        }
      
    }

    return false;
  }

  @Override
  public String toString() {
    // Both dates, including the DateTime, are formatted with DateOnly's short date formatter
    // rather than printed through their own toString.
    StringBuilder sb =new StringBuilder(getClass().getName())
      .append(":")
      .append("i=")
      .append(i)
      .append(",dateOnly=")
      .append(DateOnly.getShortDateFormatter().format(dateOnly))
      .append(",dateTime=").append(DateOnly.getShortDateFormatter().format(dateTime));
    return sb.toString();
  }
  
  
}
