package com.brivelio.ta.services;

import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

/**
 * Exception class to wrap an exception thrown from a remote invocation.
 *
 *
 */
public class RemoteException extends ServiceException
    {
        /**
         * Text captured at the remote side; may be null, in which case only the local trace
         * prints.
         */
        private String remoteStackTrace;


        // Type-safe logger
        static final Logger logger
                = Logger.getLogger(LogUtils.loggerName
                          (RemoteException.class.getName()));


        //=====================================================
        // Construction
        //-----------------------

        /**
          *  Constructs a RemoteException exception.
          * @param userMsg The user Message.
          * @param remoteStackTrace The stack trace at the server.
          */
        public RemoteException(LocalizedMessage userMsg,
        String remoteStackTrace)
        {

            super (userMsg);

            this.remoteStackTrace = remoteStackTrace;
        }


        //=====================================================
        // Operations
        //-----------------------

        /**
          *  Prints the stack trace for this exception to
          *  System.err, or the specified print stream, or
          *  print writer.
          *
          */
        public void  printStackTrace()
        {
            // Routes through the PrintStream overload so the remote trace is included on
            // System.err.
            printStackTrace(System.err);
        }


        /**
          *  Prints the stack trace for this exception to
          *  System.err, or the specified print stream, or
          *  print writer.
          *
          */
        public void printStackTrace(PrintStream s)
        {
             // The remote trace is printed before the local one, so the server side reads first.
             if(null != remoteStackTrace)
                    s.println(remoteStackTrace);
             super.printStackTrace(s);

        }


        /**
          *  Prints the stack trace for this exception to
          *  System.err, or the specified print stream, or
          *  print writer.
          *
          */
        public void printStackTrace(PrintWriter w)
        {
            if(null != remoteStackTrace)
                    w.println(remoteStackTrace);
                // Local trace always follows, whether or not a remote trace exists.
                super.printStackTrace(w);
            }


    }
