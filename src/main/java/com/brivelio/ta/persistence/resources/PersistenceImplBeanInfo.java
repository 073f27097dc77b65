package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.resources.ResourceBeanInfo;
import com.brivelio.ta.util.LogUtils;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**<p>
 * Primary purpose: This class is to provide bean information about persistence impl.</p>
 */

public class PersistenceImplBeanInfo extends ResourceBeanInfo {
    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(PersistenceImplBeanInfo.class.getName()));

    /** The bean class this PersistenceImplBeanInfo relates to. */
    protected static final Class BEAN_CLASS = PersistenceImpl.class;

    /**
     * Return the PersistenceImpl class.
     *
     * @return Class the PersistenceImpl class that this PersistenceImplBeanInfo relates to.
     */
    protected Class getBeanClass()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getBeanClass(), return:" + BEAN_CLASS);
        }

        return BEAN_CLASS;
    }

    /**
     * Return a BeanDescriptor for the persistence resource.
     *
     * @return BeanDescriptor for the persistence resource.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd = new BeanDescriptor(BEAN_CLASS);

        // The display name comes from displayName(), so subclasses that override it change the
        // descriptor as well.
        bd.setDisplayName(displayName());

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getBeanDescriptor(), return:" + bd);
        }

        return bd;
    }

    /**
     * Get an array of any additional BeanInfo objects for this resource.
     *
     * @return always null.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getAdditionalBeanInfo(), return:null");
        }

        // Null means there is no extra BeanInfo to merge.
        return null;
    }

    /**
     * Get an array of PropertyDescriptor implementations for the resource primitive.
     *
     * @return PropertyDescriptor array for the resource primitive, or null on failure.
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
		try
		{
		    // The names must match accessor methods on PersistenceImpl, or introspection throws
		    // and the whole array is replaced by null.
		    PropertyDescriptor url = new PropertyDescriptor ("URL", BEAN_CLASS);
		    PropertyDescriptor user = new PropertyDescriptor ("USER", BEAN_CLASS);
 		    PropertyDescriptor password = new PropertyDescriptor ("PASSWORD", BEAN_CLASS);
		    PropertyDescriptor[] rv = new PropertyDescriptor[]
			{ url, user, password };
			
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getPropertyDescriptors(), return:" + Arrays.toString(rv));
        }

        return rv;
		}
		catch (IntrospectionException e)
		{
	        if (LOGGER.isEnabledFor(Level.ERROR))
	        {
	            LOGGER.error("Exception occurred while getting property descriptors.");
	            LOGGER.error(e);
	        }
	
	        if (LOGGER.isEnabledFor(Level.INFO))
	        {
	            LOGGER.info("<<getPropertyDescriptors(), return:null");
	        }
	
	        // A null return tells bean introspection to fall back to its default analysis rather
	        // than use an empty list.
	        return null;
		}
    }

    /**
     * Get an array of MethodDescriptor implementations for the resource primitive.
     *
     * @return MethodDescriptor array for the resource primitive, or null on failure.
     */
    public MethodDescriptor[] getMethodDescriptors()
    {
		try
		{
		    // Looked up by reflection; if PersistenceImpl has no public initialise(Properties),
		    // the lookup fails and null is returned.
		    MethodDescriptor initialise =
		        new MethodDescriptor(BEAN_CLASS.getMethod("initialise", new Class[] { Properties.class }));

		    	MethodDescriptor[] rv = new MethodDescriptor[]
		    	{ initialise };
		    	
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getgetMethodDescriptors(), return:" + Arrays.toString(rv));
        }

        return rv;
		}
		catch (Exception e)
		{
	        if (LOGGER.isEnabledFor(Level.ERROR))
	        {
	            LOGGER.error("Exception occurred while getting method descriptors.");
	            LOGGER.error(e);
	        }

	        if (LOGGER.isEnabledFor(Level.INFO))
	        {
	            LOGGER.info("<<getMethodDescriptors(), return:null");
	        }

	        return null;
		}
    }

    /**
     * Get display name for persistence resource.
     *
     * @return String Display name for the persistence resource.
     */
    public String displayName()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<displayName(), return:Persistence Resource");
        }

        return "Persistence Resource";
    }
}
