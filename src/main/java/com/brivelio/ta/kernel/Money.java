package com.brivelio.ta.kernel;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.common.enums.TaEnumFactory;
import com.brivelio.ta.common.util.CommonLogUtils;
import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.enums.CurrencyType;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LocalizedRuntimeException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

@SuppressWarnings({"serial", "rawtypes"})
public class Money implements Serializable, Comparable
{   
    private static final Logger LOGGER = Logger.getLogger(CommonLogUtils.loggerName(Money.class.getName()));

	/**
	 * Property to determine whether MultiCurrency support is enabled.
	 */
    public static final String MULTICURRENCYSUPPORT_CATEGORY_NAME = 
        "MultiCurrencySupport";
    
    public static final String MULTICURRENCYSUPPORT_ENABLED_PROPERTY_NAME = 
        "Enabled";


	// Built through the private constructor so that a failure to resolve the default currency
	// during class loading is logged rather than stopping Money from loading.
	public static final Money DEFAULT_VALUE = new Money(0, false, 0);

    public static final String DEFAULT_AMOUNT = "0";

    public static final int CURRENCY_DOMAINID = 1050;
    
    private static final String   BO_MONEY_CURRENCYCODE_EXCEPTION                  = "BO_MONEY_CURRENCYCODE_EXCEPTION";
    private static final String   BO_MONEY_CREATEENUMID_EXCEPTION                   = "BO_MONEY_CREATEENUMID_EXCEPTION";
    private static final String   BO_MONEY_SETTING_CURRENCYCODE_EXCEPTION                   = "BO_MONEY_SETTING_CURRENCYCODE_EXCEPTION";

    private static final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;
    
    private static final int DEFAULT_SCALE = 2;
    
    //handle to amount of money in this currency
    private BigDecimal amount;

    //handle to currency instance
    private TaEnum currencyEnum;
    
    //handle to currency id
    private long currencyId;
    
    /**
     * Constructs a Money with unscaled value <base Amount> and
     * environment currency
     */
    public Money()
    {
 
        this(DEFAULT_AMOUNT);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(), value=" +   this);
    }
    
    /**
     * Constructor
     * @param theAmount
     */
    public Money(final String theAmount)
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(String inAmount=" + theAmount + ")");

        // Throws NumberFormatException for a non-numeric string and NullPointerException for null,
        // before any currency is resolved.
        amount = new BigDecimal(theAmount);
        initMoney(amount);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(String inAmount=" + theAmount + "), value=" +   this);
    }
    
    /**
     * Constructor
     * @param theAmount
     * @param currency
     */
    public Money(final String theAmount, final TaEnum currency)
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(BigDecimal amount=" + theAmount +  "," + 
                    "Enum currency=" + currency + ")");
        amount = new BigDecimal(theAmount);
        initMoney(amount, currency);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(BigDecimal amount=, Enum currency=" + 
                currency + "), value=" +   this);
    }

    /**
     * Constructor
     * @param theAmount
     * @param theCurrencyId
     */
    public Money(final String theAmount, final long theCurrencyId) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(BigDecimal amount=" + theAmount + 
                    ", long currency=" + theCurrencyId + ")");
        
        amount = new BigDecimal(theAmount);
        TaEnum tempEnum = null;
        
        try
        {            
            // Any failure in the enum lookup, including an unknown id, is logged and rethrown as
            // MoneyException with the amount, id and cause text.
            tempEnum =(TaEnum) TaEnumFactory.createEnumFullId(theCurrencyId);
        } catch ( Exception ex)
        {
            LOGGER.error("Money(String amount=" + theAmount +
                ", long currency=" + theCurrencyId +  ") threw an exception,", ex);
            throw new MoneyException(new LocalizedMessage(BO_MONEY_CREATEENUMID_EXCEPTION,
                new Object[]{theAmount, theCurrencyId, ex.getMessage()}));
        }
        
        initMoney(amount, tempEnum);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(BigDecimal amount=" + theAmount + ", long currency=" +
                theCurrencyId + "), value=" +   this);
    }


    /**
     * Constructor
     * @param theAmount
     * @param currencyCode
     */
    public Money(final String theAmount, final String currencyCode) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(BigDecimal amount=" + theAmount + ", " + 
                    "String currencyCode=" + currencyCode + ")");
       
        amount = new BigDecimal(theAmount);
        TaEnum currency = getCurrencyEnum(currencyCode);
        initMoney(amount, currency);
        if(LOGGER.isEnabledFor(Level.INFO))                    
            LOGGER.info("<<Money(BigDecimal inAmount, String currencyCode), value=" +   this);
    }


    /**
     * Use scaleMoney(int scale) instead
     * returns a Money object with scale 2.(eg: 0.00, 3.20)
     * Use carefully if at all.
     * 
     * @return scaledMoney
     */
    
    public Money scaleMoney()
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>scaleMoney()"); 
        // Uses two decimal places; some currencies do not use two places, so a result at this
        // scale is not always valid for them.
        Money returnMoney = scaleMoney(DEFAULT_SCALE);           
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<scaleMoney(), value=" +   returnMoney);         
        return returnMoney;
    }
    
    /**
     * @param inAmount
     * 
     * @deprecated - use the constructor that takes a String
     */    
    @Deprecated
    public Money(double inAmount)
    {

        // Double.toString gives the shortest decimal form, so 0.1 becomes exactly 0.1 and not the
        // long binary expansion that new BigDecimal(0.1) would give.
        amount = new BigDecimal(Double.toString(inAmount));
        initMoney(amount);        
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(double inAmount), value=" +   this);  
    }

    /**
     * @param inAmount
     * @param currency
     * 
     * @deprecated - use the constructor that takes a String
     */
    @Deprecated
    public Money(double inAmount, long currency) throws MoneyException
    {
        amount = new BigDecimal(Double.toString(inAmount));
        
        TaEnum theCurrencyEnum = null;
        
        try
        {            
            theCurrencyEnum =(TaEnum) TaEnumFactory.createEnumFullId(currency);
        } catch ( Exception ex)
        {
            LOGGER.error("Money(double amount=" + amount +
                ", long currency=" + currency +  ") threw an exception,", ex);
            throw new MoneyException(new LocalizedMessage(BO_MONEY_CREATEENUMID_EXCEPTION,
                new Object[]{amount, currency, ex.getMessage()}));
        }        
    
        initMoney(amount, theCurrencyEnum);
        if(LOGGER.isEnabledFor(Level.INFO))                    
            LOGGER.info("<<Money(double inAmount, long currency), value=" +   this);
    }
    

    /**
     * Constructor
     * 
     * @param inAmount
     * 
     * @param currency
     * 
     * @deprecated
     */
    @Deprecated
    public Money(double inAmount, TaEnum currency)
    {
    
        amount = new BigDecimal(Double.toString(inAmount));
        initMoney(amount, currency);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(double inAmount, Enum currency), value=" +   this);
    }
    
    
    /**
     * Constructor
     * @param inAmount
     * @param currencyCode
     * @deprecated - use the constructor that takes BigDecimal
     */
    @Deprecated
    public Money(double inAmount, String currencyCode)
    {
        amount = new BigDecimal(Double.toString(inAmount));
       
        TaEnum currency = getCurrencyEnum(currencyCode);            
        initMoney(amount, currency);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(double inAmount, String currencyCode), value=" +   this);
    }
            
    /**
     * @param theAmount
     * 
     * @deprecated - use the constructor that takes a String
     */
    @Deprecated
    public Money(BigDecimal theAmount) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(BigDecimal amount)");
        
        initMoney(theAmount);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(BigDecimal amount), value=" +   this);        
    }
    
    /**
     * @param theAmount
     * @param currency
     * 
     * @deprecated
     */
    @Deprecated
    public Money(BigDecimal theAmount, TaEnum currency) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(BigDecimal amount=, Enum currency=" + currency + ")");
        
        initMoney(theAmount, currency);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(BigDecimal amount=, Enum currency=" + currency + "), value=" +   this);
    }

    /**
     * @param theAmount
     * @param theCurrencyId
     * 
     * @deprecated - use the constructor that takes a String
     */
    @Deprecated
    public Money(BigDecimal theAmount, long theCurrencyId) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(BigDecimal amount=" + theAmount + ", long currency=" + theCurrencyId + ")");
        
        TaEnum tempEnum = null;
        
        try
        {            
            tempEnum =(TaEnum) TaEnumFactory.createEnumFullId(theCurrencyId);
        } catch ( Exception ex)
        {
            LOGGER.error("Money(BigDecimal amount=" + theAmount +
                ", long currency=" + theCurrencyId +  ") threw an exception,", ex);
            throw new MoneyException(new LocalizedMessage(BO_MONEY_CREATEENUMID_EXCEPTION,
                new Object[]{theAmount, theCurrencyId, ex.getMessage()}));
        }
        
        initMoney(theAmount, tempEnum);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(BigDecimal amount=" + theAmount + ", long currency=" + theCurrencyId + "), value=" +   this);
    }

    /**
     * Constructor
     * @param inAmount
     * @param currencyCode
     * 
     * @deprecated
     */
    @Deprecated
    public Money(BigDecimal inAmount, String currencyCode) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(BigDecimal amount=" + inAmount + ", String currencyCode=" + currencyCode + ")");
       
        TaEnum currency = getCurrencyEnum(currencyCode);           
        initMoney(inAmount, currency);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(BigDecimal inAmount, String currencyCode), value=" +   this);
    }        
    
    /**
     * Constructor
     * 
     * @param theAmount
     */
    public Money(long theAmount) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(long amount)");
        
        initMoney(BigDecimal.valueOf(theAmount));
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(long amount), value=" +   this);
    }
    
    /**
     * Constructor
     * 
     * @param theAmount
     * @param currency
     */
    public Money(long theAmount, TaEnum currency) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(long amount=, Enum currency=" + currency + ")");

        initMoney(BigDecimal.valueOf(theAmount), currency);
        if(LOGGER.isEnabledFor(Level.INFO))                    
            LOGGER.info("<<Money(long amount=, Enum currency=" + currency + "), value=" +   this);
    }

    /**
     * Constructor
     * @param theAmount
     * @param theCurrencyId
     */
    public Money(long theAmount, long theCurrencyId) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(long amount=" + theAmount + ", "    + 
                    "long currency=" + theCurrencyId + ")");
        TaEnum tempEnum = null;
        
        try
        {            
            tempEnum =(TaEnum) TaEnumFactory.createEnumFullId(theCurrencyId);
        } catch ( Exception ex)
        {
            LOGGER.error("Money(long amount=" + theAmount +
                ", long currency=" + theCurrencyId +  ") threw an exception,", ex);
            throw new MoneyException(new LocalizedMessage(BO_MONEY_CREATEENUMID_EXCEPTION,
                new Object[]{theAmount, theCurrencyId, ex.getMessage()}));
        }        
    
        initMoney(BigDecimal.valueOf(theAmount), tempEnum);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(long amount=" + theAmount + ", "    + 
                    "long currency=" + theCurrencyId + "), value=" +   this);
    }    

    /**
     * Constructor
     * @param inAmount
     * @param currencyCode
     */
    public Money(long inAmount, String currencyCode) throws MoneyException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>Money(long amount=" + inAmount + ", String currencyCode=" + currencyCode + ")");
        
        TaEnum currency = getCurrencyEnum(currencyCode);                           
        initMoney(BigDecimal.valueOf(inAmount), currency);
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<Money(long inAmount, String currencyCode), value=" +   this);
    }

    /**
     * Special constructor used to build DEFAULT_VALUE.
     * 
     * @param i dummy argument
     * @param b dummy argument
     * @param x dummy argument to force usage of this constructor
     */
    private Money(int i, boolean b, int x)
    {
        try
        {
            // Same currency rule as the public constructors: the currency is left null if Ta is
            // not initialised.
            initMoney(BigDecimal.ZERO);
        }
        catch (LocalizedRuntimeException de)
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
                LOGGER.error("Unexpected exception setting Money.DEFAULT_VALUE", de);
        }
    }
    
    /**
     * Helper method setup the money object
     */
    private void initMoney(BigDecimal theAmount) throws LocalizedRuntimeException
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>initMoney(BigDecimal amount=" + theAmount + ")");
        amount = theAmount;
        
        //The default currency is only resolved once Ta is initialised.
        if (Ta.getInstance().isInitialised())
        {
            setCurrency((TaEnum) TaEnumFactory.createEnumDomainId(CURRENCY_DOMAINID));
        }
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<initMoney(BigDecimal amount=" + theAmount + ")");         
    }
    
    /**
     * Helper method setup the money object
     */
    private void initMoney(BigDecimal theAmount, TaEnum theCurrencyEnum) 
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>initMoney(BigDecimal amount=" + theAmount +
                    ", TaEnum currencyEnum=" + theCurrencyEnum + ")");
        
        amount = theAmount;
        setCurrency(theCurrencyEnum);        
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<initMoney(BigDecimal amount=" + theAmount +
                        ", TaEnum currencyEnum=" + theCurrencyEnum + ")");        
    }
    
    /**
     * returns a Money object with scale <scale>.(eg: 0.00, 3.20)
     * Use carefully if at all.
     * 
     * @param scale
     * @return scaledMoney
     */
    public Money scaleMoney(int scale)
    {
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info(">>scaleMoney(int scale=" + scale + ")");
        
        // HALF_UP rounds 2.345 to 2.35 and -2.345 to -2.35; the currency is copied, and scaling to
        // a smaller scale loses digits for good.
        BigDecimal roundedBigDecimal = getAmount().setScale(scale, DEFAULT_ROUNDING_MODE);
        Money returnMoney = new Money(roundedBigDecimal, getCurrency());        
        if(LOGGER.isEnabledFor(Level.INFO))
            LOGGER.info("<<scaleMoney(int scale=" + scale + "), value=" +   returnMoney);         
        return returnMoney;
    }

    /**
     * Add two moneys .
     */
    public Money add(Money augend) throws MoneyException
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">>add(augend=" + augend + ")");
        
        Money totalMoney = null;
        
        //Check for the okay to proceed the operation.
        checkMoneyOkForOperation(augend);
        
        //perform the operation
        BigDecimal totalAmount = amount.add(augend.getAmount());
        totalMoney = new Money(totalAmount, getCurrency());
        
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<<add(), return =" + totalMoney);
        
        return totalMoney;
    }

    /**
     * Validate the money object if the currency entity is the same.
     */
    private void checkMoneyOkForOperation(final Money otherMoney) throws MoneyException
    {
        // Check the argument.
        if (otherMoney == null)
        {
            throw new MoneyException(
                    new LocalizedMessage("CANNOT_PERFORM_NUL_MONEY"));
        }

        // Check if the currencies match
        if (!isCurrencySame(otherMoney))
        {
            Object[] info =
            {
               this, otherMoney
            };
            throw new MoneyException(new LocalizedMessage(
                    "CURRENCIES_NOT_SAME", info));
        }

    } // end of checkMoneyOkForOperation

    /**
     * Method that checks if the this object's currency matches the input
     * money's currency. Return true if they match else false.
     */
    public boolean isCurrencySame(final Money money1)
    {		
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>isCurrencySame(money1=" + money1);
        }
    
        boolean same = false;
     
        // Both sides must have a currency; a null currency or a null argument throws
        // NullPointerException here instead of returning false.
        long otherCurrency = money1.getCurrency().getFullId();
        long thisCurrency = this.getCurrency().getFullId();

        same = (thisCurrency == otherCurrency);
        
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<< isCurrencySame(), return=" + same);
        }
        return same;
    } // end of isCurrencySame
    
    /**
     * Subtracts two moneys.
     */
    public Money subtract(Money subtrahend) throws MoneyException
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">>subtract(subtrahend=" + subtrahend + ")");

        Money totalMoney = null;
        
        //Check for the okay to proceed the operation.
        checkMoneyOkForOperation(subtrahend);
        
        //perform the operation
        BigDecimal   totalAmount = amount.subtract(subtrahend.getAmount());
        totalMoney = new Money(totalAmount, getCurrency());
    
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<<subtract(), return =" + totalMoney);
        
        return totalMoney;
    }

    /**
     * Divides a money amount.
     * 
     * @param divisor value to divide the amount by
     * @param scale number of decimal places
     */
    public Money divide(BigDecimal divisor, int scale)
    {

        if(LOGGER.isInfoEnabled())
            LOGGER.info(">>divide(divisor=" + divisor + ",scale=" + scale+ ")");

        // The scale is fixed by the caller with HALF_UP, for example 10.00 / 3 at scale 2 gives
        // 3.33; a zero divisor throws ArithmeticException.
        BigDecimal newAmount =
            getAmount().divide(divisor, scale, DEFAULT_ROUNDING_MODE);
 
        // The result keeps this object's currency.
        Money result = new Money(newAmount, getCurrency());
        
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<<divide(), result=" + result);
        
        return result;
    }


    /**
     * Divides a money amount by another money
     * 
     * @param divisor money to divide the amount by
     * @param scale number of decimal places
     */
    public BigDecimal divide(Money divisor, int scale) throws MoneyException
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">>divide(divisor=" + divisor + ",scale=" + scale + ")");    
        
        //Check for the okay to proceed the operation.
        checkMoneyOkForOperation(divisor);

        // Returns a plain ratio with no currency; for example 10.00 / 4.00 at scale 3 gives 2.500.
        // A zero divisor amount throws ArithmeticException.
        BigDecimal newAmount =
            getAmount().divide(divisor.getAmount(), scale, DEFAULT_ROUNDING_MODE);
        
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<<divide(), result=" + newAmount);    
        
        return newAmount;
    }

    
     /**
     * multiplies a money amount.
     * 
     * @param multiplicand value to multiply the amount by
     * @param scale number of decimal places
     * @throws MoneyException
     */
    public Money multiply(BigDecimal multiplicand, int scale) throws MoneyException
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> multiply(multiplicand="
             					  + multiplicand
             					  + ",scale=" 
									+ scale
									+ ")");

        Money newMoney = null;
        BigDecimal newAmount  = null;
        BigDecimal answer= null;
    

        // The product is kept exact and rounded only once afterwards, so 1.005 * 1 at scale 2
        // gives 1.01 under HALF_UP.
        answer = getAmount().multiply(multiplicand);
        newAmount = answer.setScale(scale, DEFAULT_ROUNDING_MODE);
        newMoney = new Money(newAmount, getCurrency());
                                       
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< multiply(), return = " + newMoney);

        return newMoney;
    }

    /**
     * multiplies a money amount.
     * 
     * @param multiplicand value to multiply the amount by
     * @param scale number of decimal places
     * @throws MoneyException
     */
    public Money multiply(long multiplicand, int scale) throws MoneyException
    {
        return multiply(BigDecimal.valueOf(multiplicand), scale);
    }

    /**
     * multiplies a money amount.
     * 
     * @param multiplicand value to multiply the amount by
     * @param scale number of decimal places
     * @throws MoneyException
     */
    public Money multiply(int multiplicand, int scale) throws MoneyException
    {
        return multiply(BigDecimal.valueOf(multiplicand), scale);
    }

    
    
    /**
     * this methods checks to see if the object amount is greater than
     * incoming object amount
     * 
     */
    public boolean greaterThan(Money obj) throws MoneyException
    {

        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> greaterThan(Money obj=" + obj + ")");
    
        boolean answer = false;
        
        //Check for the okay to proceed the operation.
        checkMoneyOkForOperation(obj);
        
        answer = (this.compareTo(obj) > 0);
  
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< greaterThan(), return=" + answer);
            
        return answer;
    } 

    /**
     * this methods checks to see if the object amount is less than
     * incoming object amount
     * 
     * */
    public boolean lessThan(Money obj) throws MoneyException
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> lessThan(Money obj=" + obj + ")");
    
        boolean answer = false;
        
        //Check for the okay to proceed the operation.
        checkMoneyOkForOperation(obj);

        answer = this.compareTo(obj) < 0;
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< lessThan(), return=" + answer);
        
        return answer;
    }

    
    /**
     * returns the obj with lesser amount
     * 
     * */
    public Money min(Money obj) throws MoneyException
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> min(Money obj=" + obj + ")");
        
        Money answer     = null;
        
        //Check for the okay to proceed the operation.
        checkMoneyOkForOperation(obj);
        
        // On equal amounts lessThan is false, so the argument is returned.
        answer = this.lessThan(obj) ? this : obj;
        
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< min(), return=" + answer);
    
        return  answer;
    } 


    /**
     * returns the obj withh greater amount
     * 
     * */
    public Money max(Money obj) throws MoneyException
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> max(Money obj=" + obj + ")");
        
        Money answer     = null;
        //Check for the okay to proceed the operation.
        checkMoneyOkForOperation(obj);

        // On equal amounts greaterThan is false, so the argument is returned.
        answer = this.greaterThan(obj) ? this : obj;
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< max(), return=" + answer);
           
        return  answer;
    }
    
    /**
     * returns the absolute value of the money object
     * 
     * 
     */
    public Money abs()
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> abs()");
        
        // get the absolute value
        BigDecimal value = this.getAmount().abs();
         
        Money answer = new Money(value.toString(),getCurrency());
         
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< abs(), return=" + answer);
        
        return answer;
    }     

    public Money negate()
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> negate()");
        
        BigDecimal value = this.getAmount().negate();
        
        Money answer = new Money(value.toString(),getCurrency());
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< negate(), return=" + answer);
                    
        return answer;
    }    
    
    public boolean isZero()
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> isZero()");
       
        boolean isZero = false;
        isZero = (0 == this.getAmount().compareTo(BigDecimal.ZERO));
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< isZero(), return=" + isZero);
        
        return isZero;
    }
    
    public boolean isNegative()
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> isNegative()");
       
        boolean isNegative = false;
        // BigDecimal.compareTo returns only -1, 0 or 1, so testing against -1 matches every
        // negative amount.
        isNegative = (this.getAmount().compareTo(BigDecimal.ZERO) == -1);
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< isNegative(), return=" + isNegative);
        
        return isNegative;
    }
    
    public boolean isPositive()
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> isPositive()");
        
        boolean isPositive = false;
        int compare = this.getAmount().compareTo(BigDecimal.ZERO);
        isPositive = (compare == 1);
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< isPositive(), return=" + isPositive);
        
        return isPositive;
    }
    
    public boolean isGreaterEqualZero()
    {
        if(LOGGER.isInfoEnabled())
            LOGGER.info(">> isGreaterEqualZero()");
     
        boolean isNonNegative = false;
        int compare = this.getAmount().compareTo(BigDecimal.ZERO);
        isNonNegative = (compare == 0 || compare == 1);
        if(LOGGER.isInfoEnabled())
            LOGGER.info("<< isGreaterEqualZero(), return=" + isNonNegative);
        
        return isNonNegative;
    }
    
    /**
     * Method that returns the amount in BigDecimal
     */
    public BigDecimal getAmount()
    {
        return amount;
    }

    /**
     * Please do not use this method -  Set currency method does not contain
     * any validation check. Use Constructors to create Money objects.
     */
    void setCurrency(TaEnum<CurrencyType> theCurrencyEnum)
    {
    	// currencyId is read from the enum here, so a null enum throws NullPointerException and
    	// the two fields always move together.
    	currencyEnum = theCurrencyEnum;
        currencyId = currencyEnum.getFullId();
    }

    /**
     * This returns the currency entity for the money object.
     */
    public TaEnum<CurrencyType> getCurrency()
    {
        return currencyEnum;
    }

    /*
     * Get the Currency Code. Method that returns the currency code in String.
     */
    public String getCurrencyCode()
    {
        TaEnum currency = getCurrency();        
        try
        {     
            return currency.getName();
        } catch (Exception ex)
        {        
            throw new MoneyException(ex, BO_MONEY_CURRENCYCODE_EXCEPTION);
        }            
    }

     
    /**
     * @return int
     */
    @Override
    public int compareTo(Object obj)
    {
        // A non-Money argument throws ClassCastException and null throws NullPointerException;
        // this method does no currency-null check.
        final Money otherMoney = (Money) obj;

        final BigDecimal inAmount;

        // Different currencies are ordered by currency full id, so a.compareTo(b) and
        // b.compareTo(a) always have opposite signs.
        if (currencyEnum.getFullId() != otherMoney.getCurrency().getFullId())
        {
            // Wont proceed with comparison of money for different currencies.
            return Long.compare(currencyEnum.getFullId(), otherMoney.getCurrency().getFullId());
        } 
        inAmount = otherMoney.getAmount();
        return amount.compareTo(inAmount);
    } //End of compareTo();

    /**
     * String representation of Money.
     */
    @Override
    public String toString() 
    {
        // Output is the amount followed by the currency full id when one is set, for example
        // "12.50 1234"; valueOf parses this same layout back.
        StringBuilder buff = new StringBuilder(this.amount.toString());
        if (this.currencyEnum != null)
            buff.append(" ").append(this.currencyEnum.getFullId());
        return buff.toString();
    }
    
    
    /**
     * create a string representation of a given money object
     * @param theMoney
     * @return String representation of the money object
     */      
    public static String toString(Money theMoney)
    {
        return theMoney.toString();
    }
             
    
    /**
     * create a Money object from a string representation
     * @return the Money object
     */      
    public static Money valueOf(String str) throws MoneyException
    {
        StringTokenizer tok = new StringTokenizer(str, " ");
        int tokCount = tok.countTokens();
        
        // Accepts "amount" or "amount currencyId" separated by spaces, which is the layout
        // toString writes; any other token count is rejected.
        if (tokCount != 1 && tokCount != 2)
        {
            throw new LocalizedRuntimeException(
                    new LocalizedMessage("MONEY_STRING_FORMAT_ERROR", "cant"));
        }
                
        // The amount token is parsed directly as a BigDecimal, so "0.1" stays exactly 0.1.
        BigDecimal amount = new BigDecimal(tok.nextToken());
        if (tokCount == 1)
        {
            // With one token the currency falls back to the environment default, and stays unset
            // if Ta is not yet initialised.
            return new Money(amount);
        }
        else
        {
            long currency = Long.parseLong(tok.nextToken());
            return new Money(amount, currency);
        }
    }

    /**
     * String representation for display. This represents the
     * money amount, suffixed with its currency code when multi-currency
     * support is enabled.
     * @return Monetary amount as a String, optionally suffixed with its currency code.
     * e.g. "100.00 GBP" or "456.43 USD"
     */
    public String toDisplayText()
    {
        StringBuilder buff = new StringBuilder(this.amount.toString());
   		Config config = Config.getInstance();
                
	     boolean multicurrencyEnabled = false;
            Category category = config.getApplicationCategory(
                MULTICURRENCYSUPPORT_CATEGORY_NAME);
            if(category != null) {
	        Property property = category.getProperty(
	            Money.MULTICURRENCYSUPPORT_ENABLED_PROPERTY_NAME);
	        if(property != null) {
	        	multicurrencyEnabled = property.getBoolean();
	        }
            }
        	// The currency code is added only when the MultiCurrencySupport category and its
        	// Enabled property both exist and are true; otherwise the bare amount is shown.
        	if(multicurrencyEnabled){ 
        		 buff.append(' ').append(getCurrencyCode());
        	} 
        return buff.toString();
    }
    
    /**
     * Retrieve the TaEnum under CURRENCY_DOMAINID with its name start with "currencyCode"
     * @param currencyCode
     * @return currency enum
     */
    private TaEnum getCurrencyEnum(String currencyCode)
    {
        // Matching uses startsWith and returns the first hit in domain order, so a short or empty
        // code matches the first currency whose name begins with it.
        TaEnum moneyDomain = EnumCache.instance().getPersistentDomain(CURRENCY_DOMAINID);
        List moneyInstances = moneyDomain.getInstances();
        int size = moneyInstances.size();
        for (int i = 0; i < size; i++) {
            TaEnum inst = (TaEnum) moneyInstances.get(i);
            if (inst.getName().startsWith(currencyCode)) {
                return inst;
            }
        }
        // Reached when no currency name begins with the code; the constructors taking a code
        // propagate this.
        throw new MoneyException(new LocalizedMessage(
        		"BO_MONEY_FAILCREATE_CURRENCY_ENUM_EXCEPTION",
                new String[]
                {
                  currencyCode
                }));
    }
    
    @Override
    public boolean equals (Object obj)
     {
       boolean equals = false;
       
       // A non-Money argument throws ClassCastException and a null argument throws
       // NullPointerException; both land in the catch and give false.
       try
       {
        // Trying to compare two money objects
        Money mon = (Money) obj;
        
        // Currencies match when both are null or when equals holds; the null case can arise from
        // the no-argument amount constructors before Ta is initialised.
        boolean currencyTheSame = (currencyEnum == null && mon.currencyEnum == null) || 
                                  (currencyEnum != null && currencyEnum.equals(mon.currencyEnum));
        
        // compareTo ignores scale, so 1.5 and 1.50 in the same currency are equal here even though
        // BigDecimal.equals would say they differ.
        boolean amountTheSame = (amount.compareTo(mon.amount) == 0);
        
        equals = currencyTheSame && amountTheSame;
       }
       catch(Exception e)
       {
           // Something went wrong (usually a class cast problem)
           // So just return false 
           equals = false;
       }
       
       return equals;
     }


 	// The hash is the integer part of the amount only, so values that differ only in scale or
 	// currency share a hash; equals compares by compareTo, so 2.0 and 2.00 are equal and both hash
 	// to 2, which keeps the equals/hashCode contract.
 	@Override
 	public int hashCode() {
 		return amount.intValue();
 	}
    

	/**
	 * Verify that this money object is currency-compatible with o.
	 */
	public void validateAssignableTo(ObjectWithUniformCurrency o) throws MoneyException
	{
		// Check if currency is compatible
		if (!o.getUniformCurrency().equals(currencyEnum))
		{
			Object[] info =
			{
				currencyEnum.getName(), o.getUniformCurrency().getName()
			};
			throw new MoneyException(new LocalizedMessage(
					BO_MONEY_SETTING_CURRENCYCODE_EXCEPTION, info));
		}
	}

}
