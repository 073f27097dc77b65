package com.brivelio.ta.services.marshall;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * A key used to provide lookup for Oid values in a HashMap 
 */
public final class OidKey {

	public OidKey(Oid key) {
		setKey(key);
	}
	
    /**
     * The hash is captured here. Re-keying an OidKey while it sits in a HashMap, or changing its
     * Oid's state, leaves it in the wrong bucket. A null oid throws NullPointerException.
     */
    public void setKey(Oid oid) {
        if (logger.isInfoEnabled()) {
            logger.info(">> setKey(oid = " + oid + ")");
        }
        
        this.key = oid;
        this.hashCode = key.hashCode();
    }
    
    public Oid getKey() {
        if (logger.isInfoEnabled()) {
            logger.info("<< Return getKey() : " + this.key);
        }
        return key;
    }
    
    /**
     * @return an int value hash code for this instance
     */
    public int hashCode() {
        return hashCode;
    }
    
    /**
     * @param object
     * 	 - an instance to compare with this object instance
     * @return a value of boolean indicating if this object is equal to a passed instance
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Compares exact classes. Equality then rests on Oid.equals, which must agree with
        // Oid.hashCode.
        if ((object == null) || (getClass() != object.getClass())) {
            return false;
        }
        OidKey other = (OidKey) object;
        return ((key.equals(other.key)));
    }
    
    private Oid key;
    private int hashCode;
    
    
    @Override
	public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb
        .append(" key:").append(key)
        .append(" hashCode:").append(hashCode);
        
        return sb.toString();
    }
    
    static final Logger logger =
            Logger.getLogger(
                    LogUtils.loggerName(
                            OidKey.class.getName()));
}
