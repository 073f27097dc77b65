package com.brivelio.ta.services.marshall;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A stream that can replace each Oid read with its local counterpart through resolveObject.
 * Substitution is off until oidMapping(true) is called.
 */
public class ObjectInputStream extends
        java.io.ObjectInputStream {
    
    static final Logger logger =
            Logger.getLogger(
                    LogUtils.loggerName(
                            ObjectInputStream.class.getName()));
    
    
    /** Construct from underlying stream with specific OidMapping instance
     * which will be used to map Oid objects read from the stream
     * to their local counterparts
     * @param in
     * @param oidMapping
     * @throws java.io.IOException
     * @throws java.io.StreamCorruptedException
     */
    public ObjectInputStream(
            InputStream in,
            OidMapping oidMapping)
    throws IOException, StreamCorruptedException {
        // super(in) reads and checks the serialization stream header. Construction therefore
        // blocks until the header arrives, and it throws StreamCorruptedException if the header is
        // invalid.
        super(in);
        
        this.oidMapping = oidMapping;
    }
    
    /**
     * Sets a flag indicating whether Oid objects should be mapped.
     * If this is turned on then any Oid objects will be mapped
     * from and remote server stored object to corresponding
     * objects in this containing client container.
     * @param enable if true then the Oid is mapped
     */
    public void oidMapping(boolean enable) {
        if(logger.isInfoEnabled()) {
            logger.info(
                    ">> oidMapping(enable = "
                    + enable
                    + ")");
        }
        
        // java.io.ObjectInputStream calls resolveObject only while this is enabled. Turning it on
        // under a security manager needs the enableSubstitution permission.
        this.enableResolveObject(enable);
    }
    
    protected Object resolveObject(
            Object obj)
    throws IOException {
        
        if(logger.isInfoEnabled()) {
            logger.info(
                    ">> resolveObject(obj = "
                    + obj  + ")");
        }
        
        
        // Only Oid instances are replaced. Every other object, and null, is returned unchanged.
        if (Oid.class.isInstance(obj)) {
            
            Oid oid = (Oid)obj;
            Oid localOid = null;
            
            try {
                localOid = oidMapping.getLocalOid(oid);
            } catch (ServiceException e) {
                if (logger.isEnabledFor(Level.INFO)) {
                    logger.info(e);
                }
                
                // resolveObject may only throw IOException, so the ServiceException is exposed
                // through the message and stack trace. No cause is set, so getCause() returns
                // null.
                throw new IOException() {
                    @Override
					public String getMessage() {
                        return e.getMessage();
                    }
                    @Override
					public void printStackTrace() {
                        e.printStackTrace();
                    }
                    @Override
                    public void printStackTrace(PrintStream s) {
                        e.printStackTrace(s);
                    }
                    @Override
					public void printStackTrace(PrintWriter s) {
                        e.printStackTrace(s);
                    }
                };
            }
            
            
            if (logger.isEnabledFor(Level.INFO)) {
                logger.info(" map received oid: "
                        + obj.toString()
                        + " to "
                        + localOid.toString());
            }
            
            
            if(logger.isInfoEnabled()) {
                logger.info(
                        "<< Return resolveObject() :"
                        + localOid);
            }
            
            // The returned Oid replaces the one read, wherever it is referenced in the object
            // graph.
            return localOid;
        }
        
        if(logger.isInfoEnabled()) {
            logger.info(
                    "<< Return resolveObject() :"
                    + obj);
        }
        
        return obj;
    }
    
    /**
     * Used to map server side Oid references into
     * locally stored objects.
     */
    private OidMapping oidMapping;
}
