package com.brivelio.ta.datamove;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * Class holding the app BO attribute (C attribute Name and I or U attribute name) need to resolve the corresponding I or U attribute
 * using the corresponding C attribute when the I attribute is not set (surrogate key). This can be used for App BO's or relationship between any
 * two objects which are represented by BO's.
 */
public final class SecurityRelInfo {
    
    private static final Logger LOGGER = Logger
    .getLogger(LogUtils.loggerName(SecurityRelInfo.class.getName()));
    
	private int appBOClassID;
	private String cAttributeName=null;
	private String iAttributeName=null;
	
	/**
	 * The no-argument constructor leaves both attribute names null, and equals on such an instance
	 * throws NullPointerException. It is kept private so that callers must supply all three
	 * values.
	 */
	@SuppressWarnings("unused")
	private SecurityRelInfo()
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>SecurityRelInfo()");
        }		
	}
	
	public SecurityRelInfo(int appBOClassID,String cAttributeName,String iAttributeName)
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(">>SecurityRelInfo(appBOClassID=" + appBOClassID
                    + ", cAttributeName="
                    + cAttributeName
                    + ", iAttributeName=" + iAttributeName
                    + ")");
        }			
		this.appBOClassID = appBOClassID;
		this.cAttributeName = cAttributeName;
		this.iAttributeName = iAttributeName;
	}

	public int getAppBOClassID()
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getAppBOClassID(), return=" + appBOClassID);
        }	    
		return appBOClassID;
	}
	
	public String getCAttributeName()
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getCAttributeName(), return=" + cAttributeName);
        }	    
		return cAttributeName;
	}
	
	public String getIAttributeName()
	{
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("<<getIAttributeName(), return=" + iAttributeName);
        }	    
		return iAttributeName;
	}	
	
    @Override
    public boolean equals(Object obj)
    {
        // Compares exact classes rather than using instanceof, so a subclass instance is never
        // equal. The class is final, so the two checks give the same result here.
        if(obj == null || !obj.getClass().equals(getClass()))
            return false;

        SecurityRelInfo secRelInfo = (SecurityRelInfo) obj;

        // Calls equals on this object's names, so a null cAttributeName or iAttributeName here
        // throws, while null names on the other object just give false.
        return appBOClassID == secRelInfo.appBOClassID
        && cAttributeName.equals(secRelInfo.cAttributeName)
        && iAttributeName.equals(secRelInfo.iAttributeName);
    }
	
    @Override
    public int hashCode()
    {
        // Only the class ID is hashed. This stays consistent with equals, since equal objects
        // share an ID, but entries for one class fall into the same hash bucket.
        return appBOClassID;
    }
	
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(getClass().toString() + ":");
        sb.append(" appBOClassID=" + appBOClassID);
        sb.append(" cAttributeName=" + cAttributeName);
        sb.append(" iAttributeName=" + iAttributeName);
        return sb.toString();
    }

}
