package com.brivelio.ta.services;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.session.SessionId;
import com.brivelio.ta.util.CollectionUtils;
import com.brivelio.ta.util.LogUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This object provides transient duration request processing information.
 * 
 * The request context represents the information about the current request
 * processing session: the current user, session and application, together
 * with a map of transient context data.
 * <p>
 * The RequestContext for the current request is held by a
 * RequestContextHolder object.
 * <p>
 * 
 */
public final class RequestContext implements Externalizable
{
    /**
     * A single logger shared by the outer class and both nested classes, so every getter in this
     * file logs under one category.
     */
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(RequestContext.class.getName()));

    /**
     * The user, session id and application make up the identity used by equals and hashCode;
     * contextData is left out of both.
     */
    private UserDetails user;
    private SessionId sessionId;
    private ApplicationDetails application;

    /** Transient context data for the request thread */
    private Map contextData = null;

    /**
     * This object represents the information about the user making the request
     * 
     * 
     */
    public static class UserDetails implements Externalizable
    {
        /** User Name */
        private String name;

        /** User OID */
        private Oid oid;

        
        /**
         *@param oid
         */
        public void setOid(Oid oid)
        {
            this.oid = oid;
        }

        

        /**
         *@param name as String
         */
        public void setName(String name)
        {
            this.name = name;
        }

        /**
         *@return oid
         */
        public Oid getOid()
        {
        	
        	// Each getter builds its log message only when INFO is enabled, so a disabled level
        	// costs no string concatenation.
        	if (logger.isEnabledFor(Level.INFO))
            {
        	logger.info("<< Return getOid() : "+oid );
            }
            return oid;
        }

        /**
         *@return User Name 
         */
        public String getName()
        {
        	if (logger.isEnabledFor(Level.INFO))
            {
        	logger.info("<< Return getName() : "+name );
            }
            return name;
        }

        /**
         *@return toString value of the object
         */
        public String toString()
        {
            // The text begins with Object.toString, so it carries the class name and identity hash
            // ahead of the field values.
            StringBuffer asString = new StringBuffer(super.toString());
            asString.append(" name[").append(name);
            asString.append("] oid[").append(oid);
            asString.append("]");
            return asString.toString();
        }

        /**
         * Equal when name and oid are equal.
         */
        public boolean equals(Object obj)
        {
            // Any argument that is not a UserDetails, null included, fails the cast or the later
            // call and lands in the catch, which returns false.
            try
            {
                UserDetails ud = (UserDetails)obj;
                // A null name matches only a null name on the other side, never an empty string.
                if (null == name)
                {
                    if (null != ud.getName())
                    {
                        return false;
                    }
                }
                else if (!name.equals(ud.getName()))
                {
                    return false;
                }
                // Once the names match, the result rests on the oid alone, with null matching only
                // null.
                if (null == oid)
                {
                    if (null != ud.getOid())
                    {
                        return false;
                    }
                    return true;
                }
                else if (oid.equals(ud.getOid()))
                {
                    return true;
                }
                return false;
            }
            catch (Exception e)
            {
                return false;
            }
        }

        /**
         *@return hashcode of name and oid
         */
        public int hashCode()
        {
            // This stays consistent with equals because it hashes the same two fields, and
            // Objects.hash accepts nulls.
            return Objects.hash(name, oid);
        }

        /* (non-Javadoc)
         * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
         */
        public void writeExternal(ObjectOutput out) throws IOException
        {
            // writeUTF throws NullPointerException on a null name, so a user without a name cannot
            // be written out.
            out.writeUTF(name);
            out.writeObject(oid);
        }

        /* (non-Javadoc)
         * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
         */
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // Fields must be read back in the order writeExternal wrote them: name first, then
            // oid.
            name = in.readUTF();
            oid = (Oid)in.readObject();
        }
    }

    /**
     * This object provides information about the requesting application.
     * 
     * <p>
     * 
     */
    public static class ApplicationDetails implements Externalizable
    {
        private String name;

        /** Host from which the application connection originates */
        private String host;

        /**
         *@param name
         */
        public void setName(String name)
        {
            this.name = name;
        }

        /**
         *@return name
         */
        public String getName()
        {
        	if (logger.isEnabledFor(Level.INFO))
            {
        	logger.info("<< Return getName() : "+name );
            }
            return name;
        }

        /**
         *@param host
         */
        public void setHost(String host)
        {
            this.host = host;
        }

        /**
         *@return host
         */
        public String getHost()
        {
        	if (logger.isEnabledFor(Level.INFO))
            {
        	logger.info("<< Return getHost() : "+host );
            }
            return host;
        }

        /**
         *@return toString value of the object
         */
        public String toString()
        {
            StringBuffer asString = new StringBuffer(super.toString());
            asString.append(" name[").append(name);
            asString.append("] host[").append(host).append("]");
            return asString.toString();
        }

        /**
         * Equal when name and host are equal.
         *@param obj
         *@return boolean
         */
        public boolean equals(Object obj)
        {
            // As in UserDetails, a null or foreign argument ends in the catch and gives false
            // rather than throwing.
            try
            {
                ApplicationDetails ad = (ApplicationDetails)obj;
                if (null == name)
                {
                    if (null != ad.getName())
                    {
                        return false;
                    }
                }
                else if (!name.equals(ad.getName()))
                {
                    return false;
                }
                if (null == host)
                {
                    if (null != ad.getHost())
                    {
                        return false;
                    }
                    return true;
                }

                if (host.equals(ad.getHost()))
                {
                    return true;
                }
                return false;
            }
            catch (Exception e)
            {
                return false;
            }
        }

        /**
         *@return hashcode of name and host
         */
        public int hashCode()
        {
            return Objects.hash(name, host);
        }

        /* (non-Javadoc)
         * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
         */
        public void writeExternal(ObjectOutput out) throws IOException
        {
            // writeUTF rejects null, so both name and host must be set before this object is
            // serialized.
            out.writeUTF(name);
            out.writeUTF(host);

        }

        /* (non-Javadoc)
         * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
         */
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // The read order mirrors writeExternal: name, then host.
            name = in.readUTF();
            host = in.readUTF();
        }
    }

    /**
     *@param user
     */
    public void setUser(UserDetails user)
    {
        this.user = user;
    }

    /**
     *@return user
     */
    public UserDetails getUser()
    {
    	
    	if (logger.isEnabledFor(Level.INFO))
        {
    	logger.info("<< Return getUser() : "+user );
        }
        return user;
    }

    /**
     *@param sessionId
     */
    public void setSessionId(SessionId sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     *@return sessionId
     */
    public SessionId getSessionId()
    {
    	
    	if (logger.isEnabledFor(Level.INFO))
        {
    	logger.info("<< Return getSessionId() : "+sessionId );
        }
        return sessionId;
    }

    /**
     *@return application object
     */
    public ApplicationDetails getApplication()
    {
    	
    	if (logger.isEnabledFor(Level.INFO))
        {
    	logger.info("<< Return getApplication() : "+application );
        }
        return application;
    }

    /**
     *@param application
     */
    public void setApplication(ApplicationDetails application)
    {
        this.application = application;
    }

    /**
     *@return toString value of the object
     */
    public String toString()
    {
        StringBuffer asString = new StringBuffer(super.toString());
        asString.append(" user[").append(user);
        asString.append("] sessionId[").append(sessionId);
        asString.append("] application[").append(application);
        asString.append("]");
        return asString.toString();
    }

    /**
     * Equal when user, application and sessionId are equal.
     */
    public boolean equals(Object obj)
    {
        // A null or non-RequestContext argument is caught and reported as not equal.
        try
        {
            RequestContext rc = (RequestContext)obj;
            if (null == user)
            {
                if (null != rc.getUser())
                {
                    return false;
                }
            }
            else if (!user.equals(rc.getUser()))
            {
                return false;
            }
            if (null == application)
            {
                if (null != rc.getApplication())
                {
                    return false;
                }
            }
            else if (!application.equals(rc.getApplication()))
            {
                return false;
            }
            // After user and application match, the answer depends only on sessionId, with null
            // matching only null.
            if (null == sessionId)
            {
                if (null != rc.getSessionId())
                {
                    return false;
                }
                return true;
            }
            else if (sessionId.equals(rc.getSessionId()))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Only user, application and sessionId are hashed, matching equals; changing contextData
        // does not move an instance between hash buckets.
        return Objects.hash(user, application, sessionId);
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The write order is user, sessionId, application, contextData, and readExternal must keep
        // exactly this order.
        out.writeObject(user);
        out.writeObject(sessionId);
        out.writeObject(application);
        // contextData goes out with the rest despite being described as transient, and may be
        // written as null.
        out.writeObject(contextData);
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        user = (UserDetails)in.readObject();
        sessionId = (SessionId)in.readObject();
        application = (ApplicationDetails)in.readObject();
        // contextData may come back null if it was null when written.
        contextData = (Map)in.readObject();
    }

    /**
     *  Returns an unmodifiable view of the transient map of application data
     *@return contexData
     */
    public Map getContextData()
    {
        // A null result means no data was ever added or set; the method does not return an empty
        // map in that case.
        if (contextData == null)
        {
            return null;
        }
        if (logger.isEnabledFor(Level.INFO))
        {
        logger.info("<< Return getContextData() : "+CollectionUtils.toStringMap(contextData) );
        }
        // Callers get a read-only view backed by the live map, so later calls to
        // addContextDataElement still show through it.
        return Collections.unmodifiableMap(contextData);
    }

    //  Reads from the transient map of application data
    /**
     * @param key
     * @return contextData
     */
    public String getContextData(String key)
    {
        if (contextData == null)
        {
            return null;
        }
        if (logger.isEnabledFor(Level.INFO))
        {
           logger.info("<< Return getContextData(key = "+key+") : "+contextData.get(key) );
        }
        // The cast assumes every value is a String; a map passed through setContextData holding
        // other types throws ClassCastException here.
        return (String)contextData.get(key);
    }

    // Adds to the transient map of application data
    /**
     *@param key  
     *@param value
     */
    public void addContextDataElement(String key, String value)
    {
    	
    	 if (logger.isEnabledFor(Level.INFO))
         {
    		 logger.info("<< setContextData( key = "+key+", value = "+value );
         }
        // The map is created lazily on the first add, so getContextData returns null until this
        // point.
        if (contextData == null)
        {
            contextData = new HashMap();
        }
        // Putting an existing key replaces its value, and HashMap also accepts a null key or
        // value.
        contextData.put(key, value);
    }

    // Replaces the transient map of application data
    /**
     *@param contextData
     */
    public void setContextData(Map contextData)
    {
        // The given map is stored by reference, not copied, so later changes by the caller show up
        // here and a null clears the data.
        this.contextData = contextData;
    }
}
