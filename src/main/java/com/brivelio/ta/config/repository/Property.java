/*
 * Wraps one configuration property held in a generated XML binding object and exposes its single
 * typed value through paired typed getters and setters. Each getter checks that the matching field
 * of the value choice is present and otherwise throws a ConfigurationException built from a
 * localized "incorrect type" message. Each setter first passes a writability check, then stores
 * the value, validates the binding object where the setter calls validate, and records the change
 * in the session change history, clearing the field again on any failure. The type is inferred
 * from which field is filled, in a fixed order shared by setupPropertyType, getValueAsString and
 * copyPropertyValue. setInternalValue parses a string into the type already stored while lifting
 * the writability rule for that one write, and containsText runs a free-text search over the name,
 * description and rendered value.
 */
package com.brivelio.ta.config.repository;

import com.brivelio.ta.bo.Factory;
import com.brivelio.ta.configuration.ConfigurationException;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.xmlTypes.castor.AnyEnum;
import com.brivelio.ta.xmlTypes.castor.Propertytypes;
import com.brivelio.ta.xmlTypes.castor.PropertytypesChoice;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * Holds no value of its own: every read and write goes through cachedProp, so changes made through
 * the reference handed out by getInternalPropertyType are seen by the getters here. Each instance
 * refers to one category, which supplies the name used in messages and the writability flag
 * checked before each change.
 */
public class Property implements Cloneable, com.brivelio.ta.config.Property
{

  private static final Logger logger = Logger.getLogger(LogUtils.loggerName(Property.class.getName())); 

  /**
   * Message key passed to LocalizedMessage by every typed getter. The arguments are, in order, the
   * category name, the property name and a label for the requested type, e.g. {category name,
   * "timeout", "Integer"} when getInt on a property named timeout finds no integer.
   */
  private static String CFG_INCORRECT_PROPERTY_TYPE = "CFG_INCORRECT_PROPERTY_TYPE";

  /** The category.  The property knows what category it belongs to */
  private com.brivelio.ta.config.Category category;

  /** A cache of the 'xml property'   */
  private Propertytypes cachedProp;

  /**
   * Filled lazily by setupPropertyType on the first getPropertyType call that finds a value. Once
   * it is non-null, no code here recomputes it, so a later setter of a different type leaves the
   * reported type unchanged, and setInternalValue keeps parsing into the first type seen.
   */
  private PropertyType propertyType;

  /**
   * Set when the property is created as a default property; allows writing
   * even if the category is not writable
   */
  private boolean isDefaultPropValue = false;
  
  
  /**
   * Keeps track of when an internal property is being set
   */
  private boolean isInternalPropValue = false;


  /**
   * Creates a new instance of Property
   * 
   * @param prop
   * @param cat
   */
  public Property(Propertytypes prop, com.brivelio.ta.config.Category cat)
  {
    // Delegates with resynchronising false, so a string value in the supplied property goes
    // through environment-variable substitution.
    this(prop, cat,false);
  }


  /**
   * Creates a new instance of Property
   * 
   * @param prop
   * @param cat
   * @param resynchronising
   */
  public Property(Propertytypes prop, com.brivelio.ta.config.Category cat, boolean resynchronising)
  {
    super();
    
    
    
    // Both prop and its value choice are dereferenced here, so neither may be null unless
    // resynchronising. Only string values are substituted, and the rewritten text is stored back
    // into the passed-in binding object, so the caller's object sees the substituted string too.
    if(!resynchronising && prop.getPropertytypesChoice().getString()!=null)
    {
      // variables are only substituted for string properties
      prop.getPropertytypesChoice().setString(ConfigUtils.performEnvVarSubstitution(prop.getPropertytypesChoice().getString()));
    }
    
    
    // The binding object is kept by reference rather than rebuilt, so every later setter on this
    // Property changes that same object.
    cachedProp = prop;
    this.category = cat;
  }


/**
   * Creates a new instance of Property
   * 
   * @param cat
   * @param propertyName
   * @param defaultProp
   */
  public Property(com.brivelio.ta.config.Category cat, String propertyName, boolean defaultProp)
  {
    this.category = cat;
    // Starts from a fresh binding object with an empty value choice. Until a setter fills one
    // field, every typed getter throws and getPropertyType returns null.
    this.cachedProp = new Propertytypes();
    cachedProp.setName(propertyName);
    
    // Creating the empty choice up front lets the setters write straight into it without a null
    // check.
    cachedProp.setPropertytypesChoice(new PropertytypesChoice());
    
    // When true, checkIfWritableProperty lets writes through even if the category is not writable.
    this.isDefaultPropValue = defaultProp;
  }


  /**
   * Creates a new instance of Property
   * 
   * @param cat
   * @param propertyName
   */
  public Property(com.brivelio.ta.config.Category cat, String propertyName)
  {
    // Same as the default-property constructor but with the flag left false, so writes follow the
    // category's writability alone.
    this.category = cat;
    this.cachedProp = new Propertytypes();
    cachedProp.setName(propertyName);
    
    cachedProp.setPropertytypesChoice(new PropertytypesChoice());        
    
  }
  
  
  /**
   * Copies this property, with its description and value, into the given category
   */
  public com.brivelio.ta.config.Property copy(com.brivelio.ta.config.Category cat)
  {
    // The copy starts with no default flag and no cached type. Its writability therefore follows
    // the target category alone, and its type is recomputed from the copied value.
    Property newProp = new Property(cat, getName());
    
    // setDescription runs the writability check against the target category, so copying into a
    // non-writable category throws here. A successful copy also records a description change in
    // the session history.
    newProp.setDescription(getDescription());
    
    PropertytypesChoice propValue = copyPropertyValue();
    
    // The copied choice replaces the empty one the constructor created. It goes in directly rather
    // than through a typed setter, so the value itself is neither validated nor recorded in the
    // history.
    newProp.cachedProp.setPropertytypesChoice(propValue);
    
    return newProp;      
    
  }
  
  
  
  /**
   * @return name
   */
  public String getName()
  {
    String returnString =cachedProp.getName();
    if (logger.isInfoEnabled()) {
      logger.info("<< getName() - return value="+returnString);
    }

    return returnString;
  }


  /**
   * @return a double
   */
  public double getDouble()
  {
    // A primitive double cannot be null, so presence comes from the has-flag rather than from the
    // value.
    if (cachedProp.getPropertytypesChoice().hasDouble())

{      
      double returndouble = cachedProp.getPropertytypesChoice().getDouble();
      if (logger.isInfoEnabled()) {
        logger.info("<< getDouble() - return value="+returndouble);
      }

      return returndouble;
    }
    else
    {
      
      Object[] args={category.getName(), cachedProp.getName(), "Double"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));
    }

}


  /**
   * @param val
   */
  public void setDouble(double val)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setDouble(val=" + val + ")");
    }
    // Runs before anything is touched, so a refused write leaves the stored value unchanged and
    // records no history.
    checkIfWritableProperty();

    try
    {
      cachedProp.getPropertytypesChoice().setDouble(val);
      // validate checks the whole binding object after the new value is stored. If validation or
      // the history record throws, the catch deletes the double, which loses any previous double
      // too: a property holding 1.5 whose new value fails validation afterwards makes getDouble
      // throw.
      cachedProp.validate();
      SessionConfigCache.addChangeHistory(">>> Added Double Value ["+val+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setDouble(double)",e);
      cachedProp.getPropertytypesChoice().deleteDouble();
      // Only the exception's string form goes into the new message; the stack trace survives only
      // in the error log written just above.
      throw new ConfigurationException(" Couldn't set Double value " + e);
    }

    if (logger.isInfoEnabled()) {
      logger.info("setDouble(val)");
    }

}


  /**
   * @return a BigDecimal
   */
  public BigDecimal getBigDecimal()
  {

    // BigDecimal is an object field, so absence shows as null rather than through a has-flag.
    if (cachedProp.getPropertytypesChoice().getBigDecimal() != null)
    {      
      BigDecimal returnBD = cachedProp.getPropertytypesChoice().getBigDecimal();
      if (logger.isInfoEnabled()) {
        logger.info("<< getBigDecimal() - return value="+returnBD);
      }

      return returnBD;
    }
    else
    {
      
      Object[] args={category.getName(), cachedProp.getName(), "BigDecimal"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));
    }

}


  /**
   * @param val
   */
  public void setBigDecimal(BigDecimal val)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setBigDecimal(val=" + val + ")");
    }

    checkIfWritableProperty();
    try
    {
      cachedProp.getPropertytypesChoice().setBigDecimal(val);
      cachedProp.validate();
      SessionConfigCache.addChangeHistory(">>> Added BigDecimal Value ["+val+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setBigDecimal(BigDecimal)",e);
      // Setting null is how object-valued fields are cleared, matching deleteDouble for primitive
      // fields.
      cachedProp.getPropertytypesChoice().setBigDecimal(null);
      throw new ConfigurationException(" Couldn't set BigDecimal value " + e);
    }
    if (logger.isInfoEnabled()) {
      logger.info("<< setBigDecimal(val)");
    }

  }


  /**
   * @return an int
   */
  public int getInt()
  {
    if (cachedProp.getPropertytypesChoice().hasInteger())
{      
      int returnint = cachedProp.getPropertytypesChoice().getInteger();
      if (logger.isInfoEnabled()) {
        logger.info("<< getInt() - return value="+returnint);
      }

      return returnint;
    }
    else
    {
      
      Object[] args={category.getName(), cachedProp.getName(), "Integer"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));
    }

}


  /**
   * @param val
   */
  public void setInt(int val)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setInt(val=" + val + ")");
    }

    checkIfWritableProperty();
    try
    {
      cachedProp.getPropertytypesChoice().setInteger(val);
      cachedProp.validate();
      SessionConfigCache.addChangeHistory(">>> Added Int Value ["+val+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setInt(int)",e);
      cachedProp.getPropertytypesChoice().deleteInteger();
      throw new ConfigurationException(" Couldn't set Int value " + e);
    }
    if (logger.isInfoEnabled()) {
      logger.info("setInt(val)");
    }

}


  /**
   * @return as string
   */
  public String getString()
  {
    // The string is read once and reused; only a null field counts as missing and throws.
    String ret = cachedProp.getPropertytypesChoice().getString();
    if (ret!=null)
    {
      if (logger.isInfoEnabled()) {
        logger.info("<< getString() - return value="+ret);
      }
      return ret;
    }
      
    Object[] args={category.getName(), cachedProp.getName(), "String"};
    throw new ConfigurationException(
        new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));

}


  /**
   * @param val
   */
  public void setString(String val)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setString(val=" + val + ")");
    }

    // No environment-variable substitution happens on this path; it runs only in the constructor
    // that takes an existing binding object.
    checkIfWritableProperty();
    try
    {
      cachedProp.getPropertytypesChoice().setString(val);
      cachedProp.validate();
      SessionConfigCache.addChangeHistory(">>> Added String Value ["+val+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    	logger.error("setString(String)",e);
      cachedProp.getPropertytypesChoice().setString(null);
      throw new ConfigurationException(" Couldn't set String value " + e);
    }
 
  }






  /**
   * @return a long
   */
  public long getLong()
  {
    if (cachedProp.getPropertytypesChoice().hasLong())
{
      long returnlong = cachedProp.getPropertytypesChoice().getLong();
      if (logger.isInfoEnabled()) {
        logger.info("<< getLong() - return value="+returnlong);
      }
      return returnlong;
    }
    else
    {
      Object[] args={category.getName(), cachedProp.getName(), "Long"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));
    }

}


  /**
   * @param val
   */
  public void setLong(long val)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setLong(val=" + val + ")");
    }

    checkIfWritableProperty();
    try
    {
      // Unlike the other setters, no validate call follows. The catch here therefore reacts only
      // to failures from storing the long or from recording the history.
      cachedProp.getPropertytypesChoice().setLong(val);

      SessionConfigCache.addChangeHistory(">>> Added Long Value ["+val+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setLong(long)",e);
      cachedProp.getPropertytypesChoice().deleteLong();
      throw new ConfigurationException(" Couldn't set long value" + e);
    }

}


  /**
   * @return a boolean
   */
  public boolean getBoolean()
  {
    if (cachedProp.getPropertytypesChoice().hasBoolean())
{
      boolean returnboolean = cachedProp.getPropertytypesChoice().getBoolean();
      if (logger.isInfoEnabled()) {
        logger.info("<< getBoolean() - return value="+returnboolean);
      }
      return returnboolean;
    }
    else
    {
      Object[] args={category.getName(), cachedProp.getName(), "Boolean"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));
    }

  }


  /**
   * @param value
   */
  public void setBoolean(boolean value)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setBoolean(value=" + value + ")");
    }

    checkIfWritableProperty();
    try
    {
      cachedProp.getPropertytypesChoice().setBoolean(value);

      cachedProp.validate();

      SessionConfigCache.addChangeHistory(">>> Added Boolean Value ["+value+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setBoolean(boolean)",e);
      cachedProp.getPropertytypesChoice().deleteBoolean();

      throw new ConfigurationException("Couldn't set boolean property");
    }

}




  /**
   * @return an enum
   */
  public TaEnum getEnum()
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> getEnum()");
    }

    // Enums are stored in marshalled form, and each call unpacks them through the enum marshaller
    // obtained from the Config singleton.
    AnyEnum taEnum = cachedProp.getPropertytypesChoice().getTaEnum();
    if (taEnum != null)
    {
      TaEnum returnEnum =Config.getInstance().getTypeMapping().getEnumMarshaller().unpackEnum(taEnum);

      if (logger.isInfoEnabled()) {
        logger.info("<< getEnum() - return value="+returnEnum);
      }
      return returnEnum;
    }
    else
    {
      Object[] args={category.getName(), cachedProp.getName(), "Enum"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));
    }

  }
  /**
   * @param taEnum
   */
  public void setEnum(TaEnum taEnum)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setEnum(enum=" + taEnum + ")");
    }

    checkIfWritableProperty();
    // Packing happens before the try block, so a marshaller failure propagates unwrapped and
    // leaves any stored enum in place. Only failures in storing, validation or history recording
    // clear it.
    AnyEnum marshalledEnum = Config.getInstance().getTypeMapping().getEnumMarshaller().packEnumasHelper(taEnum);
    try
    {
      cachedProp.getPropertytypesChoice().setTaEnum(marshalledEnum);

      cachedProp.validate();
      SessionConfigCache.addChangeHistory(">>> Added Enum Value ["+taEnum+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setEnum(Enum)",e);
      cachedProp.getPropertytypesChoice().setTaEnum(null);
      throw new ConfigurationException("Couldn't set Enum property " + e);
    }

  }


  /**
   * @return a float
   */
  public float getFloat()
  {
    if (cachedProp.getPropertytypesChoice().hasFloat())
{
      float returnfloat = cachedProp.getPropertytypesChoice().getFloat();
      if (logger.isInfoEnabled()) {
        logger.info("<< getFloat() - return value="+returnfloat);
      }
      return returnfloat;
    }
    else
    {
      Object[] args={category.getName(), cachedProp.getName(), "Float"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));
    }

}


  /**
   * @param val
   */
  public void setFloat(float val)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setFloat(val=" + val + ")");
    }

    checkIfWritableProperty();
    try
    {
      cachedProp.getPropertytypesChoice().setFloat(val);
      cachedProp.validate();
      SessionConfigCache.addChangeHistory(">>> Added Float Value ["+val+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setFloat(float)",e);
      cachedProp.getPropertytypesChoice().deleteFloat();

      throw new ConfigurationException("Couldn't set float property value");
    }

}


  /**
   * @return a Money
   */
  public Money getMoney()
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> getMoney()");
    }

    com.brivelio.ta.xmlTypes.castor.Money marshalledMoney = cachedProp.getPropertytypesChoice().getMoney();
    if (marshalledMoney != null)
    {
      // The unpacking goes through the money marshaller of the Config singleton on every call;
      // getValueAsString and containsText both reach the Money through this method.
      Money returnMoney = Config.getInstance().getTypeMapping().getMoneyMarshaller().unpackMoney(marshalledMoney);
      if (logger.isInfoEnabled()) {
        logger.info("<< getMoney() - return value="+returnMoney);
      }
      return returnMoney;
    }
    else
    {
      Object[] args={category.getName(), cachedProp.getName(), "Money"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));
    }

  }


  /**
   * @param val
   */
  public void setMoney(Money val)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setMoney(val=" + val + ")");
    }

    checkIfWritableProperty();
    // As with setEnum, packing runs outside the try block. On a validation failure the catch
    // clears the stored Money.
    com.brivelio.ta.xmlTypes.castor.Money marshalledMoney = Config.getInstance().getTypeMapping().getMoneyMarshaller().packMoneyasHelper(val);
    try
    {
      cachedProp.getPropertytypesChoice().setMoney(marshalledMoney);

      cachedProp.validate();

      SessionConfigCache.addChangeHistory(">>> Added Money Value ["+val+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setMoney(Money)",e);
      cachedProp.getPropertytypesChoice().setMoney(null);
      throw new ConfigurationException("Couldn't set Money property value");
    }

}


  /**
   * @return a short
   */
  public short getShort()
  {
    if (cachedProp.getPropertytypesChoice().hasShort())
{
      short returnshort = cachedProp.getPropertytypesChoice().getShort();
      if (logger.isInfoEnabled()) {
        logger.info("<< getShort() - return value="+returnshort);
      }
      return returnshort;
    }
    else
    {
      Object[] args={category.getName(), cachedProp.getName(), "Short"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));
    }

}


  /**
   * @param val
   */
  public void setShort(short val)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setShort(val=" + val + ")");
    }

    checkIfWritableProperty();
    try
    {
      cachedProp.getPropertytypesChoice().setShort(val);
      cachedProp.validate();
      SessionConfigCache.addChangeHistory(">>> Added Short Value ["+val+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setShort(short)",e);
      cachedProp.getPropertytypesChoice().deleteShort();
      throw new ConfigurationException("Couldn't set the Short value");
    }

}


  /**
   * @return a URL
   */
  public String getURL()
  {
    // URLs are held as plain strings and returned as stored, with no parsing here.
    String url = cachedProp.getPropertytypesChoice().getURL();
    if (url != null)
    {
      if (logger.isInfoEnabled()) {
        logger.info("<< getURL() - return value="+url);
      }
      return url;
    }
    else
    {
      Object[] args={category.getName(), cachedProp.getName(), "Url"};
      throw new ConfigurationException(
          new LocalizedMessage(CFG_INCORRECT_PROPERTY_TYPE, args));

    }

}


  /**
   * @param url
   */
  public void setURL(String url)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> setURL(url=" + url + ")");
    }

    checkIfWritableProperty();
    try
    {
      cachedProp.getPropertytypesChoice().setURL(url);
      cachedProp.validate();
      SessionConfigCache.addChangeHistory(">>> Added URL Value ["+url+"] to Property [" +this.getName() +"] in Category [" + category.getName() + "]");
    }
    catch (Exception e)
    {
      logger.error("setURL(String)",e);
      cachedProp.getPropertytypesChoice().setURL(null);
      throw new ConfigurationException(" Couldn't set URL property ");
    }

  }


  /**
   * @return the contents of any type as a string
   */
  public String getValueAsString()
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> getValueAsString()");
    }

    // The checks follow the same order as setupPropertyType, so the text comes from the field that
    // method would pick for the current value. For example, an integer 42 gives "42" and a boolean
    // true gives "true".
    PropertytypesChoice prop = cachedProp.getPropertytypesChoice();
    
    
    
    if (prop.hasBoolean()) {
      String returnString= Boolean.toString(prop.getBoolean());
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }

      return returnString;
    }
    if (prop.hasDouble()) {
      String returnString=Double.toString(prop.getDouble());
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }

      return returnString;
    }
    if (prop.hasFloat()) {
      String returnString= Float.toString(prop.getFloat());
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }

      return returnString;
    }
    if (prop.hasInteger()) {
      String returnString= Integer.toString(prop.getInteger());
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }

      return returnString;
    }
    if (prop.hasLong()) {
      String returnString= Long.toString(prop.getLong());
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }

      return returnString;
    }
    if (prop.hasShort()) {
      String returnString= Short.toString(prop.getShort());
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }

      return returnString;
    }

    // Money goes through getMoney so that the marshalled form is unpacked before toString is
    // called.
    if (prop.getMoney() != null) {
      Money theMoney = getMoney();
      String returnString= theMoney.toString();
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }
      return returnString;
    }

    if (prop.getString() != null) {
      String returnString= prop.getString();
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }
      return returnString;
    }

    if (prop.getURL() != null) {
      String returnString= prop.getURL();
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }
      return returnString;
    }

    // Enums render as their full id in decimal rather than by name. setInternalValue accepts this
    // same form back, and containsText searches enum names separately through enumContainsText.
    if (prop.getTaEnum() != null)
    {
      TaEnum taEnum = getEnum();
      String returnString= Long.toString(taEnum.getFullId());
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }
      return returnString;
    }

    if(prop.getBigDecimal() != null)
    {
      String returnString= prop.getBigDecimal().toString();
      if (logger.isInfoEnabled()) {
        logger.info("<< getValueAsString() - return value="+returnString);
      }
      return returnString;
    }
    
    if (logger.isInfoEnabled()) {
      logger.info("<< getValueAsString() - return value="+(String)null);
    }
    
    // With no field set the result is null, which containsText treats as no match on the value.
    return null;
  }
  

  
  
  
  
   /**
   * Check if the given free text is part of the properties description, value or name
   *
   * @return true if the freeTextSearch is a substring of the name, description or value
   */
  public boolean containsText(String freeTextSearch)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> containsText('"+freeTextSearch+"') ");
    }

    // The search text itself is never upper-cased, while the name, description and value are.
    // Letters therefore match only if the caller passes them in upper case: a name "timeout"
    // matches "TIME" ("TIMEOUT".indexOf gives 0) but not "time".
    boolean result = false;

    String description = getDescription();
    // Computed once before the checks. For enums it is the full id, and for money it is the
    // Money's toString.
    String value = getValueAsString();

    if (this.getName().toUpperCase().indexOf(freeTextSearch)!=-1)    {
      result = true;
    }
    else if (description!=null && description.toUpperCase().indexOf(freeTextSearch)!=-1)    {
      result = true;
    }
    else if (value!=null && value.toUpperCase().indexOf(freeTextSearch)!=-1)    {
      result = true;
    }
    else if (PropertyType.ENUM.equals(getPropertyType()))
    {
      // Reached only when the name, description and value all miss. Because the value already
      // covered the full id, this branch adds matches on the enum's name and domain name.
      TaEnum taEnum = this.getEnum();
      if (enumContainsText(taEnum, freeTextSearch))
      {
        result = true;
      }
    }
    else if (PropertyType.MONEY.equals(getPropertyType()))
    {
      // Adds the Money's display text and its currency enum to the toString form that the value
      // test already searched.
      Money moneyProp = this.getMoney();
      if (moneyProp.toDisplayText().toUpperCase().indexOf(freeTextSearch)!=-1)    {
        result = true;
      }
      else if (enumContainsText(moneyProp.getCurrency(), freeTextSearch)      )
      {
        result = true;
      }
    }
    if (logger.isInfoEnabled()) {
      logger.info("<< containsText result = "+result);
    }

    return result;
  }
  
  
  
  /**
   * Checks whether the enum's name, domain name or full id contains the given text
   */
  private boolean enumContainsText(TaEnum theTaEnum, String freeTextSearch)
  {
    if (logger.isInfoEnabled()) {
      logger.info(">> enumContainsText('"+freeTextSearch+"') ");
    }

    
    boolean result = false;
    
    // A null enum gives false instead of failing on getName.
    if (theTaEnum==null)
    {
      result=false;
    }
    else if (theTaEnum.getName().toUpperCase().indexOf(freeTextSearch)!=-1)    {
      result=true;
    }
    else  if (theTaEnum.getDomainName().toUpperCase().indexOf(freeTextSearch)!=-1)    {
      result=true;
    }
    else  if (Long.toString(theTaEnum.getFullId()).indexOf(freeTextSearch)!=-1)    {
      result=true;
    }
    if (logger.isInfoEnabled()) {
      logger.info("<< enumContainsText result = "+result);
    }

    return result;
  }
  
  
  
  /**
   * @return description
   */
  public String getDescription()
  {
    String returnString = cachedProp.getDescription();
    if (logger.isInfoEnabled()) {
      logger.info("<< getDescription() - return value="+returnString);
    }

    return returnString;
  }


  /**
   * Sets the property description
   */
  public void setDescription(String desc)
  {
    // Descriptions obey the same writability rule as values, and every change is recorded in the
    // session history.
    checkIfWritableProperty();
    cachedProp.setDescription(desc);

    SessionConfigCache.addChangeHistory(">>> Changed Desciprion to ["+desc+"] in Property [" +this.getName() +"] in Category [" + category.getName() + "]");
  }


  /**
   * @return the Category
   */
  public com.brivelio.ta.config.Category getCategory()
  {
    if (logger.isInfoEnabled()) {
      logger.info("<< getCategory() - return value="+category);
    }

    return category;
  }


  /**
   * This is a special get type to access internal information
   * 
   * @return the underlying xml property
   */
  public Propertytypes getInternalPropertyType()
  {
    // Returns the live binding object, so writes made through it skip the writability check,
    // validation and history recording.
    return cachedProp;
  }
  
  
  /**
   * @return The property type
   */  
  public PropertyType getPropertyType()
  {
    // While no field is set, setupPropertyType leaves the type null, and it runs again on the next
    // call.
    if (propertyType==null)
    {
      setupPropertyType();
    }
    return propertyType;
  }
  
  
  
  /**
   * Determines the property type from the value that is set
   */
  private void setupPropertyType()
  {
    // The first present field in this order wins, e.g. a choice holding both a boolean and a
    // string reports BOOLEAN. With no field filled, propertyType stays null.
    PropertytypesChoice prop = cachedProp.getPropertytypesChoice();
    
    if (prop.hasBoolean()) {
      propertyType=PropertyType.BOOLEAN;
    }
    else if (prop.hasDouble()) {
      propertyType=PropertyType.DOUBLE;
    }
    else if (prop.hasFloat()) {
      propertyType=PropertyType.FLOAT;
    }
    else if (prop.hasInteger()) {
      propertyType=PropertyType.INTEGER;
    }
    else if (prop.hasLong()) {
      propertyType=PropertyType.LONG;
    }
    else if (prop.hasShort()) {
      propertyType=PropertyType.SHORT;
    }
    else if (prop.getMoney() != null) {
      propertyType=PropertyType.MONEY;
    }
    else if (prop.getString()  != null) {
      propertyType=PropertyType.STRING;
    }
    else if (prop.getURL()  != null) {
      propertyType=PropertyType.URL;
    }
    else if (prop.getTaEnum()  != null)
    {
      propertyType=PropertyType.ENUM;
    }
    else if (prop.getBigDecimal()!=null)
    {
      propertyType = PropertyType.BIGDECIMAL;
    }
    
  }
  
  
  /**
   * Makes a copy of the property value
   */
  private PropertytypesChoice copyPropertyValue()
  {
    // Copies only the first present field, in the same order as setupPropertyType. Primitive
    // values are copied by value, while the Money, enum and BigDecimal objects are passed to the
    // new choice as the same references.
    PropertytypesChoice prop = cachedProp.getPropertytypesChoice();
    PropertytypesChoice newValue = new PropertytypesChoice();
    
    if (prop.hasBoolean())
    {
      newValue.setBoolean(prop.getBoolean());
    }
    else if (prop.hasDouble())
    {
      newValue.setDouble(prop.getDouble());
    }
    else if (prop.hasFloat())
    {
      newValue.setFloat(prop.getFloat());
    }
    else if (prop.hasInteger())
    {
      newValue.setInteger(prop.getInteger());
    }
    else if (prop.hasLong())
    {
      newValue.setLong(prop.getLong());
    }
    else if (prop.hasShort())
    {
      newValue.setShort(prop.getShort());
    }
    else if (prop.getMoney()!=null )
    {
      newValue.setMoney(prop.getMoney());
    }
    else if (prop.getString()!=null )
    {
      newValue.setString(prop.getString());
    }
    else if (prop.getURL()!=null )
    {
      newValue.setURL(prop.getURL());
    }
    else if (prop.getTaEnum()!=null )
    {
      newValue.setTaEnum(prop.getTaEnum());
    }
    else if (prop.getBigDecimal()!=null )
    {
      newValue.setBigDecimal(prop.getBigDecimal());
    }
    return newValue;
  }
  
  

  /**
   * Internal writes always pass. Otherwise a write is allowed when the category is writable or the
   * property was created as a default: in a non-writable category a default property accepts the
   * write, and a normal one throws.
   */
  private void checkIfWritableProperty()
  {
    if (!isInternalPropValue)
    {
      if (!category.writtable() && !isDefaultPropValue)
      {
        throw new ConfigurationException(" Can't change a non-writtable property");
      }
    }
  }
  

  
  /**
   * Parses the string into the type already stored and calls the matching setter, so validation
   * and history recording still apply. Dispatch relies on getPropertyType, which needs a value
   * already present.
   */
  protected void setInternalValue(String value)
  {
    try
    {
      // The flag is set before parsing and cleared in finally. A parse error, such as "abc" for an
      // integer property making Integer.valueOf throw NumberFormatException, or a setter failure
      // therefore still restores the normal writability check.
      isInternalPropValue = true;
      
      
      switch (getPropertyType().getId())
      {
      case PropertyType.MONEY_ID:
        // Money is parsed by Money's own string constructor.
        setMoney(new Money(value));
        break;
        
      case PropertyType.ENUM_ID:
        // Expects the decimal full id, the same form getValueAsString produces, so a value read
        // out as a string can be written back here.
        setEnum(Factory.createEnumFullId(Long.valueOf(value).longValue()));
        break;
      case PropertyType.INTEGER_ID:
        // Integer.valueOf accepts only decimal text within int range; "2147483648" throws before
        // setInt runs.
        setInt(Integer.valueOf(value).intValue());
        break;
      
      case PropertyType.DOUBLE_ID:
        setDouble(Double.valueOf(value).doubleValue());
        break;

      case PropertyType.FLOAT_ID:
        setFloat(Float.valueOf(value).floatValue());
        break;
      case PropertyType.LONG_ID:
        setLong(Long.valueOf(value).longValue());
        break;

      case PropertyType.SHORT_ID:
        setShort(Short.valueOf(value).shortValue());
        break;

      case PropertyType.STRING_ID:
        setString(value);
        break;

      case PropertyType.BOOLEAN_ID:
        // Boolean.valueOf yields true only for "true", ignoring case; any other text, including
        // "yes", stores false.
        setBoolean(Boolean.valueOf(value).booleanValue());
        break;

      case PropertyType.URL_ID:
        setURL(value);
        break;
       
        
      case PropertyType.BIGDECIMAL_ID:
        setBigDecimal(new BigDecimal(value));
        break;
        
      // A type id with no case here only logs a warning, and the stored value stays as it was.
      default:
        logger.warn("Unknown Property Type Id:"+getPropertyType().getId());
      }
    }
    finally
    {
      isInternalPropValue = false;
    }
    
  }
  
  
  
}
