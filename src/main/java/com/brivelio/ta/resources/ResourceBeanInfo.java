package com.brivelio.ta.resources;

import java.beans.BeanDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Base class providing information about a resource bean
 * using the Java Beans API.
 */
public abstract class ResourceBeanInfo extends SimpleBeanInfo 
{

	/**
	 *  Returns the BeanDescriptor of the associated Java Bean.
	 *
	 *  @see java.beans.BeanDescriptor#BeanDescriptor(Class)
	 *  @return the associated BeanDescriptor for the Java Bean
	 */
    public abstract BeanDescriptor getBeanDescriptor();
    
	/**
	 *  Returns the PropertyDescriptors of the associated Java Bean.
	 *
	 *  @see java.beans.PropertyDescriptor
	 *  @return the array of PropertyDescriptors for the Java Bean
	 */
    public abstract PropertyDescriptor[] getPropertyDescriptors();

	/**
	 *  Returns the MethodDescriptors of the associated Java Bean.
	 *
	 *  @return the array of MethodDescriptors for the Java Bean
	 */
    public abstract MethodDescriptor[] getMethodDescriptors();

	/**
	 *  Returns the associated Java Bean class for this BeanInfo class.
	 *
	 *  @return the associated Java Bean class
	 */
    protected abstract Class getBeanClass();
}
