package com.brivelio.ta.services.marshall;

import com.brivelio.ta.bo.BOException;
import com.brivelio.ta.util.BooleanHolder;
import com.brivelio.ta.util.DateTimeHolder;
import com.brivelio.ta.util.DoubleHolder;
import com.brivelio.ta.util.EnumHolder;
import com.brivelio.ta.util.FloatHolder;
import com.brivelio.ta.util.IntegerHolder;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.LongHolder;
import com.brivelio.ta.util.MoneyHolder;
import com.brivelio.ta.util.ShortHolder;
import com.brivelio.ta.util.StringHolder;
import com.brivelio.ta.util.StringSequenceHolder;
import com.brivelio.ta.util.UserHolder;

import org.apache.log4j.Logger;

/**
 * This abstract TA class defines an interface for a Marshaller instance
 * which packs Holder values and creates new Holder instances.
 */
public abstract class Marshaller {
    
    /**
     * Only subclasses can create instances.
     */
    protected Marshaller() { 
        // construction performed in implementation sub-class
    }

   /**
    * Return a core value of the specified type based on the contents of the
    * specified Holder.
    * @param holder 
    * @return Boolean core value of type boolean
    */
    public boolean packBooleanHolder(BooleanHolder holder) {
        // holder must not be null; getValue is called for the result, and also for the log line
        // when INFO is on.
        if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return packBooleanholder(holder = "
                    + holder
                    + ") : " + holder.getValue());
        }

        return holder.getValue();
    }
    
    
    /**
     * Return a new instance of a Boolean Holder
     * @return the new boolean holder
     */
    public BooleanHolder createBooleanHolder() {
    	// Each create method returns a new holder on every call, never a shared one.
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createBooleanHolder() : new BooleanHolder() ");
        }
        return new BooleanHolder();
    }

    
    /**
     * Return a new instance of a DateTimeHolder
     * @return the new DateTimeHolder instance
     */
    public DateTimeHolder createDateTimeHolder() {
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createDateTimeHolder() : new DateTimeHolder() ");
        }
        return new DateTimeHolder();
    }    
    
    
    /**
     * Return a new instance of a FloatHolder
     * @return the new FloatHolder instance
     */
    public FloatHolder createDecimalHolder() {
    	// A "Decimal" value is held in a FloatHolder. The log line names createFloatHolder, so
    	// search logs by that name.
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createFloatHolder() : new FloatHolder() ");
        }
        return new FloatHolder();
    }
    
    
    /**
     * Create a new Enumerated Holder.
     * @return new EnumHolder instance
     */
    public EnumHolder createEnumHolder() {
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createEnumHolder() : new EnumHolder() ");
        }
        return new com.brivelio.ta.util.EnumHolder();
    }
    
    
    /**
     * Returns a DoubleHolder instance
     * @return new DoubleHolder
     */
    public DoubleHolder createLongDecimalHolder() {
    	// A "LongDecimal" value is held in a DoubleHolder.
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createLongDecimalHolder() : new DoubleHolder() ");
        }
        return new DoubleHolder();
    }
    
    
    /**
     * Create a new MoneyHolder
     * @return new MoneyHolder
     */
    public MoneyHolder createMoneyHolder() throws BOException{
    	// This is the only create method that declares BOException, so callers must handle it
    	// here.
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createMoneyHolder() : new MoneyHolder() ");
        }
        return new MoneyHolder();
    }
    
    
    /**
     * Create a new IntegerHolder
     * @return a new IntegerHolder
     */
    public com.brivelio.ta.util.IntegerHolder createSignedIntegerHolder() {
    	// A "SignedInteger" value maps to IntegerHolder.
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createSignedIntegerHolder() : new IntegerHolder() ");
        }
        return new com.brivelio.ta.util.IntegerHolder();
    }

    
    /**
     * Create a LongHolder instance
     * @return LongHolder instance
     */
    public LongHolder createSignedLongIntegerHolder() {
    	// A "SignedLongInteger" value maps to LongHolder.
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createSignedLongIntegerHolder() : new LongHolder() ");
        }
        return new LongHolder();
    }
    
    
    /**
     * Returns a ShortHolder instance
     * @return new ShortHolder instance
     */
    public ShortHolder createSignedShortIntegerHolder() {
    	// A "SignedShortInteger" value maps to ShortHolder.
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createSignedShortIntegerHolder() : new ShortHolder() ");
        }
        return new ShortHolder();
    }
    
    
    /**
     * Creates a StringHolder instance
     * @return a new StringHolder instance
     */
    public StringHolder createStringHolder() {
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createStringHolder() : new StringHolder() ");
        }
        return new StringHolder();
    }
    
    
    /**
     * Creates a StringSequenceHolder instance
     * @return a new StringSequenceHolder instance
     */
    public StringSequenceHolder createStringSequenceHolder() {
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createStringSequenceHolder() : new StringSequenceHolder() ");
        }
        return new StringSequenceHolder();
    }
    
    
    /**
     * Creates a User Holder instance
     * @return a new User Holder instance
     */
    public UserHolder createUserHolder() {
    	if (logger.isInfoEnabled()) {
            logger.info(
                    "<< Return createUserHolder() : new UserHolder() ");
        }
        return new UserHolder();
    }

    
    static final Logger logger =
            Logger.getLogger(LogUtils.loggerName(Marshaller.class.getName()));

}
