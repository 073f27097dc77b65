package com.brivelio.ta.util;

import com.brivelio.ta.common.util.CommonLogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Exception utilities provide helper methods to create exceptions or get information about the exception
 * 
 *
 */
public class ExceptionUtilities 
{
	/** Logger for this class */
	final static Logger logger = Logger.getLogger(CommonLogUtils.loggerName(ExceptionUtilities.class.getName()));
	
	/** The exception class */
	public static final String EXCEPTION_CLASS = "Exception Class";
	
	/** The localized message */
	public static final String LOCALIZED_MESSAGE = "Localized message";
	
	/** The Root cause id */
	public static final String ROOT_CAUSE_ID = "Root cause ID";
	
	/** The Ta specific information */
	public static final String TA_EXCEPTION_INFO = "Ta Exception info";

	/** The rootcausehost */
	public static final String ROOT_CAUSE_HOST = "Root cause host";
	
	/**
	 * Private constructor to prevent class being instantiated.
	 */
	private ExceptionUtilities()
	{
	}
	
	/**
	 * Creates an hashMap of exception information from the passed in parameter  
	 * 
	 * Divides the parameter string into substrings by ","
	 * Each substring is then divided on its first "=" - the part before is the key and the part after the value
	 * 
	 * @param exceptionInfo the string describing the exception
	 * @return HashMap exception information.
	 */
	public static HashMap getExceptionDetails(String exceptionInfo)
	{
		HashMap map = new HashMap();
		
		StringTokenizer stringTokenizer = new StringTokenizer(exceptionInfo, ",");
		
		while(stringTokenizer.hasMoreTokens())
		{
			String keyValuePair = stringTokenizer.nextToken();
			
			// A pair counts only if "=" is at position 1 or later. "=x" and "abc" are both
			// dropped. "a=b=c" becomes key "a" with value "b=c". A value cannot contain a comma,
			// because the string is split on commas first.
			if(keyValuePair.indexOf("=") > 0)
			{
				int index = keyValuePair.indexOf("=");
				
				map.put(keyValuePair.substring(0, index), keyValuePair.substring(index + 1));
			}
		}
		
		return map;
	}
	
	/**
	 * Creates an Exception based on the information in exceptionInfo.
	 * 
	 * @param t the Throwable to create the exception from
	 * @param exceptionInfo the information about the exception
	 * @return an exception based on the information in the exceptionInfo.
	 */
	public static Exception createException(Throwable t, String exceptionInfo)
	{
		// The class name is taken from before the first colon. "java.sql.SQLException: bad value"
		// gives the class "java.sql.SQLException" and the message " bad value", and the message is
		// trimmed later. Without a colon, or with one in position 0, the whole string is the class
		// name and the message is empty.
		int index = exceptionInfo.indexOf(":");
		String exeClass = null;
		String exeMessage = "";
		
		if (index > 0)
		{
			exeClass = exceptionInfo.substring(0, index);
			exeMessage = exceptionInfo.substring(index + 1);
		}
		else
		{
			exeClass = exceptionInfo;
		}
		
		return createException(t, exeClass, exeMessage);
	}
	
	/**
	 * Creates an Exception based on the information in exceptionInfo.
	 * 
	 * @param t the Throwable to create the exception from
	 * @param exeClass the name of the excepiton class 
	 * @param info information to pass to the new exception
	 * @return an exception based on the information in the exceptionInfo.
	 */
	public static Exception createException(Throwable t, String exeClass, String info)
	{
		if (logger.isInfoEnabled())  { 
			logger.info(">> createException(Throwable t = " + t + ", exeClass = " + exeClass +", info =" + info +")");
		}
		
		Class[] exceptionConstructorParams = new Class[]{Throwable.class, String.class};
		Exception returnException = null;
		Constructor exceptionConstructor = null;

		String trimInfo = null;
		
		// trim any whitespace from the string, even though some exceptions will handle
		// it for us (SQLException), it's probably better to do it here
		if (info != null)
		{
			trimInfo = info.trim();
		}

		// get constructor that takes throwable
		try
		{
			// Constructors are tried in this order: (Throwable, String), then (String), then
			// no-argument. Only a missing (Throwable, String) constructor moves on to the next
			// one. Any other failure, such as an unknown class, goes straight to the fallback.
			exceptionConstructor = Class.forName(exeClass).getConstructor(exceptionConstructorParams);
			returnException = (Exception) exceptionConstructor.newInstance(new Object[] {t, trimInfo});
		} 
		catch (NoSuchMethodException nsme)
		{
			// get constructor that takes String info
			try
			{
				exceptionConstructorParams = new Class[]{String.class};
				exceptionConstructor = Class.forName(exeClass).getConstructor(exceptionConstructorParams);
				returnException = (Exception) exceptionConstructor.newInstance(new Object[] {trimInfo});	
			}
			catch(Exception innerEx)
			{
				// get constructor that is a default constructor
				try
				{
					returnException = (Exception) Class.forName(exeClass).newInstance();
				}
				catch(Exception e) // not these methods either
				{
					// When every constructor fails, the original throwable is returned if it is an
					// Exception. Otherwise a RuntimeException is thrown.
					returnException = handleCreateException(t, innerEx, trimInfo);
				}
			}
			
		}
		catch(Exception e)
		{
			returnException = handleCreateException(t, e, info);
		}
		
		return returnException;
	}
	
	/**
	 * Handles exceptions in createException
	 * 
	 * @param originalException the original exception
	 * @param exception the exception thrown
	 * @param info the information to pass to the new exception
	 * @throws RuntimeException if the original exception is not Exception 
	 * @return Exception
	 */
	private static Exception handleCreateException(Throwable originalException, Exception exception, String info)
	throws RuntimeException
	{
		// A non-Exception throwable, such as an Error, cannot be returned as Exception, so the
		// failure is raised instead.
		if (originalException instanceof Exception)
		{
			return (Exception) originalException;
		}
		else
		{
			throw new RuntimeException(
					"original exception: " + originalException +
					", exception: " + exception +
					"info: " + info);
		}
	}
}
