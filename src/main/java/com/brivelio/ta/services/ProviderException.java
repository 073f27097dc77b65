package com.brivelio.ta.services;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Adds no state; each constructor passes its arguments unchanged to ServiceException.
 */
public class ProviderException extends ServiceException
    {
    // Type-safe logger
    static final Logger logger
                = Logger.getLogger(LogUtils.loggerName
                          (ProviderException.class.getName()));


    //=====================================================================
    // Construction
    //----------------------------

    /**
      *  Constructs an Provider Exception.
      */
    public ProviderException()
        { }


    /**
      *  Constructs an Provider Exception
      *  with the specified detail message.
      */
    public ProviderException(String msg)
        { super(msg); }


    /**
      *  Constructs an Provider Exception
      *  with the specified detail message.
      */
    public ProviderException(LocalizedMessage msg)
        { super(msg); }


    //=====================================================================
    // Construction.
    //----------------------------

    /**
      *  Constructs an Provider Exception
      *  with the specified cause and message key.
      */
      public ProviderException(Exception realEx, String userMsg)
           { super(realEx, userMsg); }


      /**
        *  Constructs an Provider Exception
        *  with the specified cause and detail message.
        */
        public ProviderException(Exception realEx, LocalizedMessage userMsg)
           { super(realEx, userMsg); }

    }
